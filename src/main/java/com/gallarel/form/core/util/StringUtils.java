/*
 * Converts names between hyphenated and camel-case forms. It also splits a string around start and
 * end marker strings, keeping each marked segment whole with its markers and any unmarked text as
 * separate items. The position helpers record the absolute index of each non-overlapping marker
 * occurrence.
 */
package com.gallarel.form.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	public static String hyphenNameToCamalName(String hyphenName)
	{
		// For example, "form-item-name" becomes "form" + "Item" + "Name" = "formItemName".
		String[] strs = hyphenName.split("-");
		String result = strs[0];
		for(int i=1;i<strs.length;i++)
		{
			result += org.apache.commons.lang.StringUtils.capitalize(strs[i]);
		}
		return result;
	}
	
	/**
	 * Each ASCII capital after index 0 starts a new part, and the parts are uncapitalized and
	 * joined with hyphens. For example, "formItemName" becomes "form-item-name", and "FormItem"
	 * becomes "form-item".
	 */
	public static String camalNameToHyphenName(String hyphenName) {
		List<String> list = new ArrayList<String>();
		int lastIndex = 0;
		for(int i = 0; i < hyphenName.length(); i++) {
			if(hyphenName.charAt(i) >= 'A' && hyphenName.charAt(i) <= 'Z' ) {
				if(i != 0) {
					list.add(org.apache.commons.lang.StringUtils.uncapitalize(hyphenName.substring(lastIndex, i)));
					lastIndex = i;
				} else {
					continue;
				}
			}
		}

		list.add(org.apache.commons.lang.StringUtils.uncapitalize(hyphenName.substring(lastIndex)));
		return org.apache.commons.lang.StringUtils.join(list, "-");
	}
	
	/**
	 * 以#START# 某些字符串#END#的方式作分隔符，如果有多个，则需要一一对应
	 * @param str
	 * @param startStr
	 * @param endStr
	 */
	public static List<String> split(String str, String startStr,String endStr)
	{
		//首先找到startStr
		List<Integer> startStrPositions= getStartPositions(str,startStr);
		List<Integer> endStrPositions= getEndPositions(str,endStr);
		// With zero or one start marker, no chunking is needed.
		if(startStrPositions.size()<=1)
		{
			return splitMostOneSperator(str,startStr,endStr);
		}
		else
		{
			List<String> result=new ArrayList();
			int start=0;
			// The string is cut just after each end marker, and each chunk is split alone. For
			// example, "a#S#x#E#b#S#y#E#c" gives the chunks "a#S#x#E#" and "b#S#y#E#", then the
			// remainder "c".
			for(int endPosition:endStrPositions)
			{
				String eachStr= str.substring(start,endPosition+endStr.length());
				List<String> temp=splitMostOneSperator(eachStr,startStr,endStr);
				result.addAll(temp);
				start=endPosition+endStr.length();
			}
			if(endStrPositions.get(endStrPositions.size()-1)<str.length())
			{
				//则把最后一个也放进去
				result.add(str.substring(endStrPositions.get(endStrPositions.size()-1)+endStr.length()));
			}
			return result;
		}
		
		
		
	}
	/**
	 * 分隔符最多只出现一个
	 * @param str
	 * @param startStr
	 * @param endStr
	 */
	protected static List<String> splitMostOneSperator(String str, String startStr,String endStr)
	{
		List<String> result=new ArrayList();
		//首先找到startStr
		if(str.indexOf(startStr)<0)
		{
			result.add(str);
			
			return result;
		}
		
		List<Integer> startStrPositions= getStartPositions(str,startStr);
		List<Integer> endStrPositions= getEndPositions(str,endStr);
		// Unequal marker counts throw IllegalArgumentException.
		if(startStrPositions.size()!=endStrPositions.size())
		{
			throw new IllegalArgumentException("\ufffd\ufffd\ufffd\ufffd\u0131\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u03f8\ufffd\u02bd\ufffd\ufffd"+startStr+"\ufffd\ufffd"+endStr+"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0521\ufffd");
		}
		//如果开始分隔符不为0，则说明前面有不需要的字符串
		for(int i=0;i<startStrPositions.size();i++)
		{
			// Text before the first start marker is kept as its own item.
			if(i==0&&startStrPositions.get(i)!=0)
			{
				String temp=str.substring(0, startStrPositions.get(i));
				result.add(temp);
			}
			// With the one marker pair this method expects, this adds one item. For example,
			// "a#S#x#E#" gives "a" and then "#S#x#E#".
			for(int j=i;j<startStrPositions.size();j++)
			{
				String tempStr=str.substring(startStrPositions.get(i)+startStr.length(),endStrPositions.get(j));
				result.add(startStr+tempStr+endStr);
			}
			
		}
		//是否还剩余后面的部分
		if(endStrPositions.get(endStrPositions.size()-1)+endStr.length()!=str.length())
		{
			result.add(str.substring(endStrPositions.get(endStrPositions.size()-1)+endStr.length()));
		}
		return result;
	}
	protected static List<Integer> getEndPositions(String str, String endStr) {
		List<Integer> endStrPositions = getStartPositions(str,endStr);
		return endStrPositions;
	}

	private static List<Integer> getStartPositions(String str, String startStr) {
		String subStartStr=str;
		List<Integer> startStrPositions= new ArrayList<Integer>();
		// The first call runs even when there is no occurrence, which leaves the list empty.
		do
		{
			subStartStr=indexAndReturnTrim(subStartStr,startStr,startStrPositions);
		}while(subStartStr.indexOf(startStr)>=0);
		return startStrPositions;
	}
	/**
	 * 在str中找到searchStr的位置,写入数组postion中,并且将剩余字符串返回
	 * 注意，因为是将剩余字符串返回，所以不会产生已经找到过的覆盖问题。
	 * @param str
	 * @param searchStr
	 * @param positions
	 */
	private static String indexAndReturnTrim(String str,String searchStr,List<Integer> positions)
	{
		int start=str.indexOf(searchStr);
		if(start<0)
		{
			return str;
		}
		else
		{
			// For example, searching "#E#" in "x#E#y#E#" records 1, and the remainder "y#E#" gives
			// 1+1+3=5.
			if(positions.size()==0)
			{
				positions.add(start);
			}
			else
			{
				// The position is the remainder's offset plus the previous position plus the search
				// string length. This equals the absolute index.
				positions.add(start+positions.get(positions.size()-1)+searchStr.length());
			}
			// Searching only the text after the match skips overlaps; for example, "aa" in "aaa"
			// records only index 0.
			return str.substring(start+searchStr.length());
		}
	}
}

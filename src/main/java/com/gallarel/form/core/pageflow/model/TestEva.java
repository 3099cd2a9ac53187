/*
 * Standalone runner that extracts a service name from an EL expression and prints it.
 * getServiceName first trims call arguments, then optionally keeps only the last
 * underscore-separated segment. It then applies one of two regexes depending on whether a dot
 * remains.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestEva 
{
	public static void main(String[] args) 
	{
		String expression = "#{_bbb_ffff_unext_Unext}";
		String value = getServiceName(expression,true);
        System.out.println("--------------------- the value is:"+value);
	}
	
	/**
	 * expression must be non-null, because the contains check after the guarded block dereferences
	 * it.
	 */
	public static String getServiceName(String expression,boolean line_first)
	{
		Matcher m = null;
		if(expression != null){
			if(expression.contains(preFix)){
				// Cuts at the first "(" and re-closes the braces, so "#{svc.run(x)}" becomes
				// "#{svc.run}".
				expression = expression.substring(0,expression.indexOf(preFix))+elSubFix;
			}
			if(line_first){
				int index = expression.lastIndexOf(line);
				if(index >-1){
					// Keeps the text after the last underscore and re-adds "#{": the sample
					// "#{_bbb_ffff_unext_Unext}" becomes "#{Unext}".
					expression = expression.substring(index+1);
					expression = elPreFix+expression;
				}
			}
		}
		// With a dot, capture stops at the first dot, "(" or "|"; without one, the whole trimmed
		// body is captured, giving "Unext" for the sample.
		if(expression.contains(".")){
			m = getMatcher(serviceNameP, expression);
		}else {
			m = getMatcher(serviceNameP2, expression);
		}
		if(m.find()) {
			return m.group(1); 
		}
		return "";
	}

	
	static Pattern serviceNameP2 = Pattern.compile( "#\\{\\s*(.*?)\\s*\\}" );
	/**
	 * The bracket is a character class, so it matches a dot, a "(" or a literal "|".
	 */
	static Pattern serviceNameP = Pattern.compile( "#\\{\\s*(.*?)[\\.||\\(].*\\s*\\}" );
	private static Matcher getMatcher(Pattern p, String params) {
		return p.matcher(params);
	}
	
	public static String preFix = "(";
	public static String line = "_";
	public static String subFix = ")";
	public static String elPreFix = "#{";
	public static String elSubFix = "}";
	public static String delimiter = ",";
	public static String placeholder = "@"; 
}

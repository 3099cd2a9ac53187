/*
 * Hides the argument part of an EL method expression by Base64-encoding it, and decodes it back.
 * smartEscape selects the span from the first "(" to the last ")". It replaces that span with
 * escape's output: the encoded PREFIX_FLAG followed by the encoded span. Characters from
 * escapeChars, among them the Base64 symbols +, / and =, are swapped for word tokens. unescape
 * swaps the tokens back and Base64-decodes the text.
 */
package com.gallarel.form.core.el;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * 用Base64编码EL方法表达式中括号内的参数部分，并替换编码结果中的特殊字符
 */
public class ElMethodExpressionEscaperBase64Impl implements ElMethodExpressionEscaper {

	/**
	 * Marker text whose Base64 form escape places in front of every encoded span.
	 */
	public static final String PREFIX_FLAG = "matrix-base64-code-";
	public static final String PREFIX_ES_FLAG = "";

	/**
	 * Character-to-token table; escape applies it forward and unescape applies it in reverse.
	 */
	private static final Map<String,String> escapeChars;
	
	static {
		escapeChars = new HashMap<String,String>();
		escapeChars.put("=", "__equalsign__");
		escapeChars.put("/", "__slash__");
		escapeChars.put("+", "__plus__");
		escapeChars.put("-", "__substract__");
		escapeChars.put("*", "__multiplicate__");
		escapeChars.put("&", "__jion__");
		escapeChars.put("|", "__verticalline__");
		escapeChars.put("%", "__percent__");
		escapeChars.put("!", "__exclamation__");
		escapeChars.put(">", "__greatethan__");
		escapeChars.put("<", "__lessthan__");
		escapeChars.put("?", "__question__");
		escapeChars.put(":", "__colon__");
	}

	@Override
	public boolean isEscapedMethodExpression(String escapedExp) {
		if(StringUtils.contains(escapedExp, PREFIX_ES_FLAG)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isOriginalMethodExpression(String originalExp) {
		// smartEscape encodes the arguments with their parentheses, so only an original keeps them
		if(StringUtils.contains(originalExp, "(") && StringUtils.contains(originalExp, ")")){
			return true;
		}
		return false;
	}

	protected String escape(String originalExp) {
		String result = originalExp;
		Base64 base = new Base64();
		byte[] bs1 = base.encode(PREFIX_FLAG.getBytes());
		// Both encoding here and decoding in unescape use the platform default charset, so a round
		// trip needs the same default on both sides.
		byte[] bs2 = base.encode(originalExp.getBytes());
		// The two encoded parts are joined with no separator before the token swap.
		result = new String(bs1) + new String(bs2);
		for (Map.Entry<String, String> each : escapeChars.entrySet()) {
			result = result.replace(each.getKey(), each.getValue());
		}
		return result;
	}

	@Override
	public String smartEscape(String originalExp) {
		int start,end;
		String temp,result = originalExp;

		// Example: in "#{bean.run(a,b)}" the span "(a,b)" is replaced; text without both
		// parentheses, or with ")" before "(", comes back unchanged.
		start = result.indexOf("(");
		end = result.lastIndexOf(")");
		if (start == -1 || end == -1)
			return result;
		if(start < end){
			temp = result.substring(start, end+1);
			result = result.replace(temp, escape(temp));
		}
		return result;
	}
	
	@Override
	public String unescape(String escapedExp) {
		String result;
		String pre, temp;
		byte[] bt;
		Base64 base = new Base64();
		if (!StringUtils.contains(escapedExp, PREFIX_ES_FLAG)) {
			throw new RuntimeException(escapedExp + " not a matrix el base64 escapted string.");
		}
		pre = StringUtils.substringBefore(escapedExp, PREFIX_ES_FLAG);
		temp = StringUtils.substringAfter(escapedExp, PREFIX_ES_FLAG);
		
		for (Map.Entry<String, String> each : escapeChars.entrySet()) {
			// The tokens are turned back into their characters before decoding, because the Base64
			// decoder expects its own alphabet.
			temp = temp.replace(each.getValue(), each.getKey());
		}
		bt = base.decode(temp.getBytes());
		result = escapedExp;
		result = pre + (new String(bt));
		return result;
	}

	/**
	 * Prints sample escape, smartEscape and unescape results to standard output.
	 */
	public static void main(String[] args) {
		ElMethodExpressionEscaperBase64Impl el = new ElMethodExpressionEscaperBase64Impl();
		
		System.out.println("prefix:"+el.escape(PREFIX_FLAG));
		String str = "hello \ufffd\u0439\ufffd#(=,;.";
		String ostr = el.escape(str);
		System.out.println(ostr);
		System.out.println(el.unescape(ostr));
		String s = "";
		String ss = el.escape(s);
		String ss1 = el.smartEscape(s);
		System.out.println("1:"+ss);
		String sss = el.unescape("2:"+ss);
		System.out.println("3:"+sss);
		System.out.println("4:"+el.unescape(ss1));
		System.out.println("6:"+el.escape("addErrorMessage(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd\ufffd\ufffd)"));
		System.out.println("7:"+el.unescape(""));
		System.out.println("8:"+el.smartEscape("_commonservice_infoservice_dbservice_DbService.executeQuery(select isMainJob from foundation.org.orgmodel.UserInDep set isMainJob=0 where orgDepartmentSequenceId='#{param.parentId}' && orgUserUserId='#{param.id}',null)"));
	}

}

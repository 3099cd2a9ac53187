/*
 * Escapes the argument part of an EL method expression by replacing each of a fixed set of
 * punctuation characters with a word token, without any encoding. smartEscape picks the span from
 * the first "(" to the last ")", the same way the Base64 variant does. unescape replaces every
 * token across the whole string. Detection of escaped text looks for the two parenthesis tokens.
 */
package com.gallarel.form.core.el;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ElMethodExpressionEscaperDefaultImpl implements ElMethodExpressionEscaper {

	/**
	 * Holds the twelve character-to-token pairs added in the constructor; all escaping and
	 * detection read from it.
	 */
	private EscapeCharacterpairs characterpairs;

	public ElMethodExpressionEscaperDefaultImpl() {
		super();
		characterpairs = new EscapeCharacterpairs();
		characterpairs.add("(", "__start_parenthesis__");// 相当于左括号
		characterpairs.add(")", "__end_parenthesis__");// 相当于右括号
		characterpairs.add("#", "__well_number__");
		characterpairs.add("{", "__start_brackets__");// 相当于左大括号
		characterpairs.add("}", "__end_brackets__");// 相当于右大括号

		characterpairs.add(".", "__dot__");// 相当于.
		characterpairs.add(",", "__comma__");// 相当于逗号
		characterpairs.add("'", "__single_quotes__");// 相当于单引号
		characterpairs.add("-", "__subtraction_sign__");// 相当于减号

		characterpairs.add("[", "__start_square_bracket__");// 相当于左方括号
		characterpairs.add("]", "__end_square_bracket__");// 相当于右方括号
		characterpairs.add(":", "__colon__");// 相当于冒号

	}

	/**
	 * Example: "(a,b)" becomes "__start_parenthesis__a__comma__b__end_parenthesis__". The tokens
	 * contain only letters and underscores, so the map's iteration order cannot change the result.
	 */
	protected String escape(String originalExp) {
		String result = originalExp;
		for (Map.Entry<String, String> en : characterpairs.getPairs().entrySet()) {
			result = result.replace(en.getKey(), en.getValue());
		}
		return result;
	}

	@Override
	public String smartEscape(String originalExp) {
		int start,end;
		String temp,result = originalExp;

		start = result.indexOf("(");//如果只有 "(" ,表达式为普通的表达式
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
		String result = escapedExp;
		for (Map.Entry<String, String> en : characterpairs.getPairs()
				.entrySet()) {
			// Any text matching a token is turned back into its character, whether or not escape
			// produced it.
			result = result.replace(en.getValue(), en.getKey());
		}
		return result;
	}

	/**
	 * 编码字符
	 * 
	 */
	class EscapeCharacterpairs {

		private Map<String, String> pairs = new HashMap<String, String>();

		public void add(String originalCharacter, String escapeCharacter) {
			pairs.put(originalCharacter, escapeCharacter);
		}

		public String getOriginalCharacter(String escapeCharacter) {
			// Tokens are all distinct, so inverting the map loses no pair; the inverted copy is
			// rebuilt on each call.
			Map<String, String> tempMap = MapUtils.invertMap(pairs);
			return tempMap.get(escapeCharacter);
		}

		public String getEscapeCharacter(String originalCharacter) {
			return pairs.get(originalCharacter);
		}

		public Map<String, String> getPairs() {
			return pairs;
		}

	}

	@Override
	public boolean isEscapedMethodExpression(String escapedExp) {
		// True when both parenthesis tokens occur, in either order.
		if(escapedExp.indexOf(characterpairs.getEscapeCharacter("("))> -1  
				&& (escapedExp.indexOf(characterpairs.getEscapeCharacter(")")) > -1) )
			return true;
		return false;
	}

	@Override
	public boolean isOriginalMethodExpression(String originalExp) {
		// True when both raw parentheses occur in either order, including ")(", which smartEscape
		// leaves unchanged.
		if(originalExp.indexOf("(")> -1 && originalExp.indexOf(")") > -1)
			return true;
		return false;
	}



}

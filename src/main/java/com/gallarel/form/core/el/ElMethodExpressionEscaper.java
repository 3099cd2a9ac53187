package com.gallarel.form.core.el;

/**
 * 这个类用于编码原始的EL表达式
 */
public interface ElMethodExpressionEscaper {

	/**
	 * 编码EL表达式
	 * @param originalExp
	 * @return
	 */
	String smartEscape(String originalExp);
	
	/**
	 * 解码 el表达式
	 * @param encodeExp
	 * @return
	 */
	String unescape(String encodeExp);
	
	/**
	 * 判断 字符串是否为 加工过的EL表达式
	 * @param escapedExp
	 * @return
	 */
	boolean isEscapedMethodExpression(String escapedExp);
	
	/**
	 * 判断 字符串是否为 原始的EL表达式
	 * @param originalExp
	 * @return
	 */
	boolean isOriginalMethodExpression(String originalExp);
}

/*
 * Replaces each "#{...}" segment of a string with the text of the value the default EL converter
 * returns for it, using an empty string for null. Null or empty input gives "", and
 * convertParaExpression returns its input unchanged.
 */
package com.gallarel.form.core.util;

import com.gallarel.form.core.el.ElExpressionObjectConverter;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.web.engine.util.CommonUtil;

public class StrExpressionHelper {
	public static String convertELExpression(String aExpression)
	{
		if(CommonUtil.isNullOrEmpty(aExpression))
		{
			return "";
		}
		int i = aExpression.indexOf("#{");
		if(i < 0){
			return aExpression;
		}else{
			// j becomes the absolute index of the first "}" after "#{". For "a#{x}b", i=1, the
			// relative index is 3, so j=4 and the expression is "#{x}". With no "}", j stays -1
			// and the loop does not run.
			int j = aExpression.substring(i).indexOf("}");
			if(j > 0){
				j = j + i;
			}
			if(i < 0 || j < 0){
				return aExpression;
			}else{
				while(i >= 0 && j >= 0){
					Object obj = "";
					String expression = aExpression.substring(i, j + 1).trim();
					ElExpressionObjectConverter elExpr = new ElExpressionObjectConverterDefaultImpl();
					obj = elExpr.toObject(expression);
					if(obj == null){
						obj = "";
					}
					// This replaces every copy of the same expression text at once. The loop then
					// restarts from the first remaining "#{", so a value that itself holds
					// "#{...}" is evaluated in turn.
					aExpression = org.apache.commons.lang.StringUtils.replace(aExpression, expression, "" + obj);
					i = aExpression.indexOf("#{");
					if(i < 0){
						return aExpression;
					}else{
						j = aExpression.substring(i).indexOf("}");
						if(j > 0){
							j = j + i;
						}
					}
				}
			}
		}
		return aExpression;
	}
	public static String convertParaExpression(String aExpression)
	{
		return aExpression;
	}
}

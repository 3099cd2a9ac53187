/*
 * Splits the first argument on any character of the second and returns the token at the 1-based
 * position given by the third, or null when the position is below 1 or past the last token.
 */
package com.gallarel.form.expr.function.impl.string;

import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;
import java.util.StringTokenizer;

/**
 * 提取字符串中某一子字符串
 * 参数string str:字符串
 * 		string split:分割字符
 * 		int postion:所要取出字符的位置
 */
public class GetElementOfStrFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";


	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		int count = args.size();
		if (count != 3) {
			throw new FunctionCallException(INVALID_ARGS);
		}
		String str = args.get(0).toString();
		String split = args.get(1).toString();
		String position = args.get(2).toString();
		// A position that is not an integer makes Integer.parseInt throw NumberFormatException,
		// which is not caught here.
		int i = Integer.parseInt(position);
		String returnStr = null;
		// delimiters are returned as tokens and counted in the position
		StringTokenizer token = new StringTokenizer(str, split, true);
		int k = 0;
		// The loop scans every token even after a match. Example: "a,b,c" split on "," yields a ,
		// b , c, so position 3 gives "b" and position 2 gives ",".
		while (token.hasMoreTokens()) {
			String temp = token.nextToken();
			k++;
			if (k == i) {
				returnStr = temp;
			}
		}
 		return returnStr;
	}

}

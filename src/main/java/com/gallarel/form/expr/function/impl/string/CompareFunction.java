/*
 * Compares the string forms of exactly two arguments with String.compareTo and returns the int:
 * negative, zero or positive. Example: "10" against "9" gives '1' minus '9' = -8, so numbers
 * compare as text.
 */
package com.gallarel.form.expr.function.impl.string;

import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class CompareFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	

	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		int count = args.size();
		// Together these tests accept a count of exactly two.
		if (count < 2
				|| count > 2) {
			throw new FunctionCallException(INVALID_ARGS);
		}
		String str1 = args.get(0).toString();
		String str2 = args.get(1).toString();
		return str1.compareTo(str2);
	}

}

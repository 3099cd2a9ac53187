/*
 * Expression function that stores the PotentialOwners object passed as its first argument in
 * PotentialOwnerHolder, and always returns null. At least one argument is required, and any extra
 * arguments are ignored.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.security.PotentialOwners;
import com.gallarel.extention.PotentialOwnerHolder;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class SetPotentialOwnersFunction extends AbstractBpelFunction implements IFunction {
	private static final String INVALID_ARGS = "invalid arguments";// 消息

	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		Object result = null;
		int numArgs = 0;
	
		numArgs = aArgs.size();
		// An empty argument list is the only input rejected with FunctionCallException.
		if (numArgs<1) {
			throw new FunctionCallException(INVALID_ARGS);
		}

		PotentialOwners owners = null;
		
		// An argument that is not a PotentialOwners causes a ClassCastException, which is printed
		// and swallowed, so the call still returns null. A null argument leaves the holder
		// unchanged.
		try {			
			owners = (PotentialOwners)aArgs.get(0);
			
			if(owners != null){
				PotentialOwnerHolder.setPotentialOwners(owners);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}

/*
 * Runs the first argument's text as one SQL statement on a connection from DBHelper and returns an
 * empty string. Any failure while creating or executing the statement becomes a
 * FunctionCallException that carries the cause's text.
 */
package com.gallarel.form.expr.function.impl.jdbc;

import com.gallarel.extention.DBHelper;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

public class ExecuteSqlFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "Matrix.ERROR_27";
	
	
	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		int numArgs = args.size();
		// Only the first argument is read and any extra ones are ignored; an empty list fails with
		// the INVALID_ARGS key.
		if (numArgs < 1) {
			throw new FunctionCallException(INVALID_ARGS);
		}		
		String sql = args.get(0).toString();
		context.getAbstractExecutor();
		Connection conn = DBHelper.getConnection();
		Statement st = null;
		try {
			st = conn.createStatement();
			// execute accepts queries and updates alike; any result set or update count it
			// produces is never read.
			st.execute(sql);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new FunctionCallException(ee.toString());
		} finally {
			// A failure while closing is swallowed, so it cannot replace the exception already
			// thrown from the catch block.
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) { }
		}	
		// Success yields "" rather than null.
		return "";
	}

}

/*
 * Runs the first argument as a SQL query through a prepared statement on a DBHelper connection and
 * returns the first column of the last row read, or null when no row comes back. Each row
 * overwrites the same array, so only the final row survives the loop. Failures surface as
 * FunctionCallException with the cause's text.
 */
package com.gallarel.form.expr.function.impl.jdbc;

import com.gallarel.extention.DBHelper;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

public class UniqQuerySqlFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";


	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		System.out.println("....................... the aArgs is:" + args);
		int numArgs = args.size();
		// At least one argument is needed; anything after the SQL text is ignored.
		if (numArgs < 1) {
			throw new FunctionCallException(INVALID_ARGS);
		}
		
		String sql = args.get(0).toString();
		context.getAbstractExecutor();
		Connection conn = DBHelper.getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		int count = 0;
		Object[] objs = (Object[]) null;
		try {
			st = conn.prepareStatement(sql);
			rs = st.executeQuery();
			ResultSetMetaData rsData = rs.getMetaData();
			// The column count sizes the per-row array; JDBC columns are 1-based, hence i + 1
			// below.
			count = rsData.getColumnCount();
			// Example: rows (7, 'a') then (9, 'b') leave objs = {9, 'b'}, so 9 is returned.
			while(rs.next()){
				objs = new Object[count];
				for (int i = 0; i < count; i++) {
					Object value = rs.getObject(i + 1);
					objs[i] = value;
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new FunctionCallException(ee.toString());
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) { }
		}
		// null comes back both when there were no rows and when the last row's first column is SQL
		// NULL.
		if (objs != null) {
			return objs[0];
		} else {
			return null;
		}
	}

}

/*
 * Maps a function name to a newly created database function object. One name yields an SQL
 * execution function and another a single-result query function. Any other name, including null,
 * raises UnresolvableException.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.jdbc.ExecuteSqlFunction;
import com.gallarel.form.expr.function.impl.jdbc.UniqQuerySqlFunction;

/**
 *	数据库函数上下文
 */
public class DBFunctionContext extends AbstractFunctionContext {
	public DBFunctionContext(){}
	
    public static final String JDBC_EXECUTE_SQL="executeSql";
    public static final String JDBC_QUERY_SQL="uniqQuerySql";
    public static final String JDBC_GETSEQUENCE="getSequence";
    
    /**
     * 根据函数名称获取函数
     * @param aLocalName
     * @return
     * @throws UnresolvableException
     */
	@Override
	public IFunction getFunction(String aLocalName) throws UnresolvableException{
		// Names are matched with exact, case-sensitive equals on the constant, so "executeSql"
		// resolves but "ExecuteSql" falls through and leaves this null.
		IFunction function=null;
	    if (JDBC_EXECUTE_SQL.equals(aLocalName)) {
	    	//执行sql
	    	function = new ExecuteSqlFunction();
	    }else if(JDBC_QUERY_SQL.equals(aLocalName)){
	    	//执行查询数据库函数
	    	function = new UniqQuerySqlFunction();
	    	
	    }
	    if(function != null) {
	    	return function;
	    }else {
	    	throw new UnresolvableException(formatFunctionNotFoundErrorMsg(aLocalName));
	    }
	}
	
}

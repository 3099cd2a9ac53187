/*
 * Resolves function names for department lookups: "getParentDepIdOfDep" yields a new
 * GetParentDepIdByDepFunction on each call, and any other name raises UnresolvableException.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.org.GetParentDepIdByDepFunction;

/**
 *	根据部门ID获取上级部门ID函数工厂
 */
public class DepFunctionContext extends AbstractFunctionContext {
	public DepFunctionContext(){}
	
	//根据级别获取上级部门ID
    public static final String GET_DEP_PARENTID_BYLEVEL="getParentDepIdByLevel";
    
    //根据部门ID获取上级部门ID
    public static final String GET_DEP_PARENTID="getParentDepIdOfDep";
    
    //根据用户ID，获取用户信息
    public static final String GET_USERNAMEBYID="getUserNameById";
    public static final String GET_DEPNAMEBYID="getDepNameById";
    public static final String GET_ROLENAMEBYID="getRoleNameById";
    
    /**
     * 根据函数名称获取函数
     * @param aLocalName
     * @return
     * @throws UnresolvableException
     */
	@Override
    public IFunction getFunction(String aLocalName) throws UnresolvableException{
		// The single if leaves this null for any unmatched name. That includes a null name, since
		// equals is called on the constant and returns false instead of failing, so control
		// reaches the throw below.
		IFunction function=null;
	    if (GET_DEP_PARENTID.equals(aLocalName)) {
	    	function = new GetParentDepIdByDepFunction();
	    } 
	    if(function != null) {
	    	return function;
	    }else {
	    	// The exception message comes from the inherited formatFunctionNotFoundErrorMsg, with
	    	// the requested name passed in.
	    	throw new UnresolvableException(formatFunctionNotFoundErrorMsg(aLocalName));
	    }
	}
	
}

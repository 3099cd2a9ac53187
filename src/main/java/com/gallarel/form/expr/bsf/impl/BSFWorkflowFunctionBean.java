package com.gallarel.form.expr.bsf.impl;

import com.gallarel.api.security.PotentialOwners;
import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the workflow functions to BSF scripts.
 * 
 */
public class BSFWorkflowFunctionBean extends BSFAbstractExtensionFunctionBean {

	/**
	 * Creates a new BSFWorkflowFunctionBean object.
	 * 
	 * @param aRunnerContext
	 *            the expression runner context to be used
	 * @param aTypeConverter
	 *            the type converter
	 */
	public BSFWorkflowFunctionBean(IExpressionRunnerContext aRunnerContext,
			IBSFTypeConverter aTypeConverter) {
		super(aRunnerContext, aTypeConverter);
	}

	/**
	 * Returns the namespace of the workflow functions.
	 * 
	 * @return the workflow function namespace
	 */
	protected String getNamespace() {
		return "http://www.huachuangpower.com/workflow";
	}

	/**
	 * Wrapper for getProcessDefId.
	 * 
	 * @return result data
	 */
	public Object getProcessDefId() {
		return callFunction("getProcessDefId", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getProcessInsId.
	 * 
	 * @return result data
	 */
	public Object getProcessInsId() {
		return callFunction("getProcessInsId", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getProcessInsData.
	 * 
	 * @return result data
	 */
	public Object getProcessInsData() {
		return callFunction("getProcessInsData", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getProcessInsVariable.
	 * 
	 * @return result data
	 */
	public Object getProcessInsVariable(Object arg) {
		List args = new ArrayList();
		args.add(arg);
		return callFunction("getProcessInsVariable", args);
	}
	
	/**
	 * Wrapper for updateProcessInsVariable. A null value is left out of the
	 * arguments.
	 */
	public void updateProcessInsVariable(String variableName,Object value) {
		List args = new ArrayList();
		args.add(variableName);
		if(value != null)
		{
			args.add(value);
		}
		callFunction("updateProcessInsVariable", args);
	}	
	
	
	/**
	 * Wrapper for getActivityInsId.
	 * 
	 * @return result data
	 */
	public Object getActivityInsId() {
		return callFunction("getActivityInsId", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getExecutionService.
	 * 
	 * @return result data
	 */
	public Object getExecutionService() {
		return callFunction("getExecutionService", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getActivityDefId.
	 * 
	 * @return result data
	 */
	public Object getActivityDefId() {
		return callFunction("getActivityDefId", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getFromTransitionId.
	 * 
	 * @return result data
	 */
	public Object getFromTransitionId() {
		return callFunction("getFromTransitionId", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getSelectedOutTDID.
	 * 
	 * @return result data
	 */
	public Object getSelectedOutTDID() {
		return callFunction("getSelectedOutTDID", Collections.EMPTY_LIST);
	}

	/**
	 * Wrapper for getProcessInsCreatorId.
	 * 
	 * @return result data
	 */
	public Object getProcessInsCreatorId() {
		return callFunction("getProcessInsCreatorId", Collections.EMPTY_LIST);
	}
	
	/**
	 * Wrapper for getProcessInsCreatorName.
	 * 
	 * @return result data
	 */
	public Object getProcessInsCreatorName() {
		return callFunction("getProcessInsCreatorName", Collections.EMPTY_LIST);
	}	
	
	/**
	 * Wrapper for setPotentialOwners.
	 * 
	 * @return result data
	 */
	public Object setPotentialOwners(PotentialOwners owners) {
		List args = new ArrayList();
		args.add(owners);
		return callFunction("setPotentialOwners", args);
	}	
}

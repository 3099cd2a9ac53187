package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the organization functions to BSF scripts.
 * 
 */
public class BSFOrgFunctionBean extends BSFAbstractExtensionFunctionBean {

  /**
   * Creates a new BSFOrgFunctionBean object.
   * 
   * @param aRunnerContext
   *          the expression runner context to be used
   * @param aTypeConverter
   *          the type converter
   */
  public BSFOrgFunctionBean(
      IExpressionRunnerContext aRunnerContext,
      IBSFTypeConverter aTypeConverter) {
    super(aRunnerContext, aTypeConverter);
  }

  /**
   * Returns the namespace of the organization functions.
   * 
   * @return the organization function namespace
   */
  protected String getNamespace() {
    return "http://www.huachuangpower.com/org";
  }

  /**
   * Wrapper for getUserNameById.
   * 
   * @return result data
   */
  public Object getUserNameById(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getUserNameById", args);
  }
  
  /**
   * Wrapper for getDepNameById.
   * 
   * @return result data
   */
  public Object getDepNameById(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getDepNameById", args);
  }
  
  /**
   * Wrapper for getRoleNameById.
   * 
   * @return result data
   */
  public Object getRoleNameById(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getRoleNameById", args);
  }
  
  /**
   * Wrapper for getParentOrgIdByLevel.
   * 
   * @return result data
   */
  public Object getParentOrgIdByLevel(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("getParentOrgIdByLevel", args);
  }  
}

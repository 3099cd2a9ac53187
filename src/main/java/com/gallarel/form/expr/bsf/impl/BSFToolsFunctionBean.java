package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the tool functions to BSF scripts.
 * 
 */
public class BSFToolsFunctionBean extends BSFAbstractExtensionFunctionBean {

  /**
   * Creates a new BSFToolsFunctionBean object.
   * 
   * @param aRunnerContext
   *          the expression runner context to be used
   * @param aTypeConverter
   *          the type converter
   */
  public BSFToolsFunctionBean(
      IExpressionRunnerContext aRunnerContext,
      IBSFTypeConverter aTypeConverter) {
    super(aRunnerContext, aTypeConverter);
  }

  /**
   * Returns the namespace of the tool functions.
   * 
   * @return the tool function namespace
   */
  protected String getNamespace() {
    return "http://www.huachuangpower.com/tools";
  }

  /**
   * Wrapper for add.
   * 
   * @return result data
   */
  public Object add() {
    return callFunction("add", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for divid.
   * 
   * @return result data
   */
  public Object divid() {
    return callFunction("divid", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for multiply.
   * 
   * @return result data
   */
  public Object multiply() {
    return callFunction("multiply", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for subtract.
   * 
   * @return result data
   */
  public Object subtract() {
    return callFunction("subtract", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for compare.
   * 
   * @return result data
   */
  public Object compare() {
    return callFunction("compare", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for execute.
   * 
   * @return result data
   */
  public Object execute() {
    return callFunction("execute", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for isNullOrEmptyObject.
   * 
   * @return result data
   */
  public Object isNullOrEmptyObject(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("isNullOrEmptyObject", args);
  }
  
  /**
   * Wrapper for isNotNullOrEmptyObject.
   * 
   * @return result data
   */
  public Object isNotNullOrEmptyObject(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("isNotNullOrEmptyObject", args);
  }
  
  /**
   * Wrapper for executeSql.
   * 
   * @return result data
   */
  public Object executeSql(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("executeSql", args);
  }
  
  /**
   * Wrapper for executeHql.
   * 
   * @return result data
   */
  public Object executeHql(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("executeHql", args);
  }
  
  /**
   * Wrapper for getSequence.
   * 
   * @return result data
   */
  public Object getSequence(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getSequence", args);
  }
    
  /**
   * Wrapper for getSizeOfList.
   * 
   * @return result data
   */
  public Object getSizeOfList(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getSizeOfList", args);
  }
  
  /**
   * Wrapper for getValueOfList.
   * 
   * @return result data
   */
  public Object getSizeOfList(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("getValueOfList", args);
  }
  
  /**
   * Wrapper for getValueOfList.
   * 
   * @return result data
   */
  public Object getValueOfList(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("getValueOfList", args);
  }
  
  /**
   * Wrapper for getSizeOfFormatStr.
   * 
   * @return result data
   */
  public Object getSizeOfFormatStr(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getSizeOfFormatStr", args);
  }
  
  /**
   * Wrapper for getRequestParameter.
   * 
   * @return result data
   */
  public Object getRequestParameter(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getRequestParameter", args);
  }
  
  /**
   * Wrapper for getRequestAttribute.
   * 
   * @return result data
   */
  public Object getRequestAttribute(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getRequestAttribute", args);
  }
  
  /**
   * Wrapper for getSessionAttribute.
   * 
   * @return result data
   */
  public Object getSessionAttribute(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getSessionAttribute", args);
  }
  
  /**
   * Wrapper for setRequestAttribute.
   * 
   * @return result data
   */
  public Object setRequestAttribute(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("setRequestAttribute", args);
  }
  
  /**
   * Wrapper for setSessionAttribute.
   * 
   * @return result data
   */
  public Object setSessionAttribute(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("setSessionAttribute", args);
  }
  
  /**
   * Wrapper for generateDataObject.
   * 
   * @return result data
   */
  public Object generateDataObject(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("generateDataObject", args);
  }
  
  /**
   * Wrapper for getValueOfFormatStr.
   * 
   * @return result data
   */
  public Object getValueOfFormatStr(Object arg1,Object arg2) {
    List args = new ArrayList();
    args.add(arg1);
    args.add(arg2);
    return callFunction("getValueOfFormatStr", args);
  }
}

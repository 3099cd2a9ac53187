package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the date functions to BSF scripts.
 * 
 */
public class BSFDateFunctionBean extends BSFAbstractExtensionFunctionBean {

  /**
   * Creates a new BSFDateFunctionBean object.
   * 
   * @param aRunnerContext
   *          the expression runner context to be used
   * @param aTypeConverter
   *          the type converter
   */
  public BSFDateFunctionBean(
      IExpressionRunnerContext aRunnerContext,
      IBSFTypeConverter aTypeConverter) {
    super(aRunnerContext, aTypeConverter);
  }

  /**
   * Returns the namespace of the date functions.
   * 
   * @return the date function namespace
   */
  protected String getNamespace() {
    return "http://www.huachuangpower.com/date";
  }

  /**
   * Wrapper for getCurrentDateTime.
   * 
   * @return result data
   */
  public Object getCurrentDateTime() {
    return callFunction("getCurrentDateTime", Collections.EMPTY_LIST);
  }
  
  /**
   * Wrapper for getYear.
   * 
   * @return result data
   */
  public Object getYear(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getYear", args);
  }
  
  /**
   * Wrapper for getMonth.
   * 
   * @return result data
   */
  public Object getMonth(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getMonth", args);
  }
  
  /**
   * Wrapper for getDay.
   * 
   * @return result data
   */
  public Object getDay(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getDay", args);
  }
  
  /**
   * Wrapper for getHours.
   * 
   * @return result data
   */
  public Object getHours(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getHours", args);
  }
  
  /**
   * Wrapper for getMinutes.
   * 
   * @return result data
   */
  public Object getMinutes(Object arg) {
    List args = new ArrayList();
    args.add(arg);
    return callFunction("getMinutes", args);
  }
}

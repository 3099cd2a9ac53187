/*
 * Evaluates expressions through the inherited BSF runner on the BeanShell engine, converting
 * results with a fresh default converter.
 */
package com.gallarel.form.expr.beanshell.impl;

import com.gallarel.form.expr.ExprException;
import com.gallarel.form.expr.IExpressionRunnerContext;
import com.gallarel.form.expr.bsf.impl.BSFExpressionRunner;
import com.gallarel.form.expr.bsf.impl.DefaultBSFTypeConverter;
import com.gallarel.form.expr.bsf.impl.IBSFTypeConverter;

public class BSHExpressionRunner extends BSFExpressionRunner {
  protected String getEngineType() {
    // Must match the engine name the parent registers before each eval.
    return "beanshell";
  }

  protected Object doConvertToJavaType(Object aNativeRval,
      java.lang.String aExpression, IExpressionRunnerContext aContext) throws ExprException {
    // Non-basic results, such as a Long, come back as their toString() text.
    return createBSFTypeConverter().convertToJavaType(aNativeRval, aContext);
  }

  public IBSFTypeConverter createBSFTypeConverter() {
    return new DefaultBSFTypeConverter();
  }
}

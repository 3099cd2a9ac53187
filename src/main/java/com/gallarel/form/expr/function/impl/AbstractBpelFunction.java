/*
 * Base class for IFunction implementations with two helpers: message keys come back unchanged, and
 * empty query selections are refused for any executor argument.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.IFunction;

/**
 * bpel抽象函数
 */
public abstract class AbstractBpelFunction implements IFunction {

  protected AbstractBpelFunction() {
  }
  
  protected static String getExternalizedString(String aKey){
    return  aKey;
  }
  //是否允许用户查询结构中选择空节点
  protected boolean isEmptyQuerySelectionAllowed(final AbstractExecutor aBpelObj){  
    return false;
  }
  

}

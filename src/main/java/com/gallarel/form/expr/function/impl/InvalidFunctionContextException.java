/*
 * Checked exception for a function context that cannot be used; its four constructors pass an
 * optional message and root cause straight to Exception.
 */
package com.gallarel.form.expr.function.impl;

public class InvalidFunctionContextException extends Exception {
  public InvalidFunctionContextException() {
    super();
  }
  
  public InvalidFunctionContextException(final String aInfo) {
    super(aInfo);
  }
  
  public InvalidFunctionContextException(final String aInfo, final Throwable aRootCause) {
    super(aInfo, aRootCause);
  }
  
  public InvalidFunctionContextException(final Throwable aRootCause) {
    super(aRootCause);
  }
}

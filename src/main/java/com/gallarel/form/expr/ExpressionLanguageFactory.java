package com.gallarel.form.expr;

import com.gallarel.form.expr.beanshell.impl.BSHExpressionRunner;

/**
 * Picks the expression runner for an expression language URI. The program knows BeanShell
 * ("urn:mbi-endpoints:expression-language:beanshell", also plain "beanshell").
 */
public class ExpressionLanguageFactory {
    public static final String BEANSHELL = "urn:mbi-endpoints:expression-language:beanshell";

    public IExpressionRunner createExpressionRunner(String expressionLanguage) {
        if (BEANSHELL.equals(expressionLanguage) || "beanshell".equalsIgnoreCase(expressionLanguage)) {
            return new BSHExpressionRunner();
        }
        throw new IllegalArgumentException("unsupported expression language: " + expressionLanguage);
    }
}

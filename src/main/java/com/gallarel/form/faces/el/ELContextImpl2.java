/*
 * Supplies the three parts an EL evaluation asks of its context: the resolver passed in at
 * construction, a function mapper that resolves nothing, and a variable mapper backed by a map
 * owned by this context.
 */
package com.gallarel.form.faces.el;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

/**
 * The EL context of one faces context: the application's resolver, no functions, and variables
 * in a plain map.
 */
public class ELContextImpl2 extends ELContext {
    private final ELResolver resolver;
    private final VariableMapper variableMapper = new VariableMapper() {
        // Held per instance, so variables set in one context are never seen by another.
        // setVariable returns the expression it replaced, or null if there was none.
        private final Map<String, ValueExpression> variables = new HashMap<String, ValueExpression>();

        public ValueExpression resolveVariable(String variable) {
            return variables.get(variable);
        }

        public ValueExpression setVariable(String variable, ValueExpression expression) {
            return variables.put(variable, expression);
        }
    };
    private final FunctionMapper functionMapper = new FunctionMapper() {
        // Returns null for every prefix and name, so an expression that calls a function finds no
        // method for it.
        public Method resolveFunction(String prefix, String localName) {
            return null;
        }
    };

    public ELContextImpl2(ELResolver resolver) {
        this.resolver = resolver;
    }

    public ELResolver getELResolver() {
        return resolver;
    }

    public FunctionMapper getFunctionMapper() {
        return functionMapper;
    }

    public VariableMapper getVariableMapper() {
        return variableMapper;
    }
}

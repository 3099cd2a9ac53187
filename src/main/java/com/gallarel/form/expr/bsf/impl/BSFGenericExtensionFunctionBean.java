/*
 * Lets scripts call any registered function by prefix or namespace and by name. call resolves the
 * first argument through the runner context's namespace mapping and passes the result, with the
 * arguments as a list, to the inherited callFunction.
 */
package com.gallarel.form.expr.bsf.impl;

import java.util.Arrays;

import com.gallarel.form.expr.BPELConstants;
import com.gallarel.form.expr.IExpressionRunnerContext;

/**
 * The "bpel" bean of scripts: calls any function by prefix (or namespace URI) and name, e.g.
 * bpel.call("tools", "isEmpty", new Object[]{x}).
 */
public class BSFGenericExtensionFunctionBean extends BSFAbstractExtensionFunctionBean {

    public BSFGenericExtensionFunctionBean(IExpressionRunnerContext aRunnerContext, IBSFTypeConverter aTypeConverter) {
        super(aRunnerContext, aTypeConverter);
    }

    protected String getNamespace() {
        return BPELConstants.M_NAMESPACE_URI;
    }

    public Object call(String prefixOrNamespace, String functionName, Object[] args) {
        // With no namespace context, or when the prefix does not resolve, the first argument
        // itself is used as the namespace URI, so a caller may also pass a full URI.
        String namespace = getRunnerContext().getNamespaceContext() == null ? null
                : getRunnerContext().getNamespaceContext().resolvePrefixToNamespace(prefixOrNamespace);
        // A null argument array becomes an empty list, so a function is never called with null
        // arguments.
        return callFunction(namespace == null ? prefixOrNamespace : namespace, functionName,
                args == null ? Arrays.asList() : Arrays.asList(args));
    }
}

package com.gallarel.form.expr.function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.gallarel.form.expr.BPELConstants;

/**
 * The function contexts by namespace URI: the built-in workflow, tools, org and db contexts, and
 * custom contexts loaded by class name (cleared again by clearCustomFunctions).
 */
public class FunctionContextContainer {
    private final IFunctionContextLocator locator;
    private final Map<String, IFunctionContext> standard = new ConcurrentHashMap<String, IFunctionContext>();
    private final Map<String, IFunctionContext> custom = new ConcurrentHashMap<String, IFunctionContext>();

    public FunctionContextContainer(IFunctionContextLocator locator) {
        this.locator = locator;
    }

    public void setWorkflowContext(IFunctionContext context) {
        standard.put(BPELConstants.WORKFLOW_NAMESPACE_URI, context);
    }

    public void setToolsContext(IFunctionContext context) {
        standard.put(BPELConstants.TOOLS_NAMESPACE_URI, context);
    }

    public void setOrgContext(IFunctionContext context) {
        standard.put(BPELConstants.ORG_NAMESPACE_URI, context);
    }

    public void setDBContext(IFunctionContext context) {
        standard.put(BPELConstants.DB_NAMESPACE_URI, context);
    }

    /** Loads a custom context and registers it under the namespace. */
    public IFunctionContext loadFunctionContext(String namespace, String location, String className)
            throws UnresolvableException {
        IFunctionContext context = locator.locate(location, className);
        if (namespace != null) {
            custom.put(namespace, context);
        }
        return context;
    }

    /** The context of the namespace (built-in first), or null. */
    public IFunctionContext getFunctionContext(String namespace) {
        if (namespace == null) {
            return null;
        }
        IFunctionContext context = standard.get(namespace);
        return context != null ? context : custom.get(namespace);
    }

    public void clearCustomFunctions() {
        custom.clear();
    }
}

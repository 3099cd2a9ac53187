package com.gallarel.form.expr;

import java.util.List;
import java.util.Set;

/**
 * Maps the function prefixes of expressions (tools, db, org ...) to namespace URIs.
 */
public interface INamespaceContext {

    String resolvePrefixToNamespace(String aPrefix);

    Set resolveNamespaceToPrefixes(String aNamespace);

    List getFunctionContextNamespaceList();
}

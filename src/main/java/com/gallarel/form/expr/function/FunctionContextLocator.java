/*
 * Creates a function context instance from a class name. The class is loaded through a default
 * class loader or, when a location is given, through a new URL class loader over that directory or
 * jar, which delegates to the default. Any failure in loading, instantiating or casting is wrapped
 * in UnresolvableException.
 */
package com.gallarel.form.expr.function;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Instantiates function context classes by name, through the default class loader or, when a
 * location is given, a class loader over that directory or jar.
 */
public class FunctionContextLocator implements IFunctionContextLocator {
    private ClassLoader defaultClassLoader = FunctionContextLocator.class.getClassLoader();

    public void setDefaultClassLoader(ClassLoader classLoader) {
        // A null loader is ignored, and the previous default is kept.
        if (classLoader != null) {
            this.defaultClassLoader = classLoader;
        }
    }

    public IFunctionContext locate(String location, String className) throws UnresolvableException {
        URLClassLoader urlLoader = null;
        try {
            ClassLoader loader = defaultClassLoader;
            // A blank location such as "  " counts as none, and a non-blank one is trimmed before
            // it becomes a file URL.
            if (location != null && location.trim().length() > 0) {
                urlLoader = new URLClassLoader(new URL[] { new File(location.trim()).toURI().toURL() }, defaultClassLoader);
                loader = urlLoader;
            }
            return (IFunctionContext) Class.forName(className, true, loader).newInstance();
        } catch (Exception e) {
            // The extra loader is closed only on failure; on success it stays open, because the
            // returned instance's class was loaded through it.
            if (urlLoader != null) {
                try {
                    urlLoader.close();
                } catch (IOException closeException) {
                    // A failure to close is attached to the original exception instead of
                    // replacing it.
                    e.addSuppressed(closeException);
                }
            }
            throw new UnresolvableException("cannot load function context " + className, e);
        }
    }
}

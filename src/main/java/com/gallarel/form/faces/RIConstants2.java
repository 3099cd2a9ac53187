/*
 * Holds shared constants: reusable empty Class and Object arrays and an attribute key string. The
 * private constructor prevents creating instances.
 */
package com.gallarel.form.faces;

/**
 * Constants shared by the faces implementation.
 */
public class RIConstants2 {
    public static final Class<?>[] EMPTY_CLASS_ARGS = new Class<?>[0];
    public static final Object[] EMPTY_METH_ARGS = new Object[0];
    public static final String FACES_CONTEXT_ATTR = "com.gallarel.form.faces.FacesContextImpl";

    private RIConstants2() {
    }
}

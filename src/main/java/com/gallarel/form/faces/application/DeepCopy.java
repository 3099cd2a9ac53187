package com.gallarel.form.faces.application;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies object graphs through Java serialization.
 */
public class DeepCopy {

    /** Reads back the object that was written into the buffer. */
    public static Object getFromCopy(FastByteArrayOutputStream fbos) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(fbos.getInputStream()) {
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /** A deep copy of a serializable object, or null when it cannot be copied. */
    public static Object copy(Object original) {
        try {
            FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(fbos);
            out.writeObject(original);
            out.flush();
            out.close();
            return getFromCopy(fbos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

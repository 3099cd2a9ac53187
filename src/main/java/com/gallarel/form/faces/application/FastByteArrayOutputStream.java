package com.gallarel.form.faces.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A byte buffer whose content can be read back without copying it.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {

    public FastByteArrayOutputStream() {
        super(4096);
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }
}

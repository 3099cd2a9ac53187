package com.gallarel.form.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An output stream that appends what is written, decoded as UTF-8, to a StringBuffer (on flush
 * and close).
 */
public class StringBufferOutputStream extends ByteArrayOutputStream {
    private final StringBuffer buffer;

    public StringBufferOutputStream(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public void flush() throws IOException {
        try {
            buffer.append(toString("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
        reset();
    }

    public void close() throws IOException {
        flush();
    }
}

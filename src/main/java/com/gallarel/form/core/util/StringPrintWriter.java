package com.gallarel.form.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter into a string; getString returns what was printed.
 */
public class StringPrintWriter extends PrintWriter {

    public StringPrintWriter() {
        super(new StringWriter());
    }

    public String getString() {
        flush();
        return out.toString();
    }
}

package com.gallarel.form.faces.renderkit.html_basic;

import java.io.StringWriter;

/**
 * An HTML writer that collects its output in memory; getContent returns what was written.
 */
public class StringResponseWriter2 extends HtmlResponseWriter2 {
    private final StringWriter buffer;

    public StringResponseWriter2() {
        this(new StringWriter());
    }

    private StringResponseWriter2(StringWriter buffer) {
        super(buffer, "text/html", "UTF-8");
        this.buffer = buffer;
    }

    public String getContent() {
        try {
            flush();
        } catch (java.io.IOException e) {
            // a StringWriter does not fail
        }
        return buffer.toString();
    }
}

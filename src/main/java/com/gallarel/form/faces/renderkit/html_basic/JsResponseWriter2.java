package com.gallarel.form.faces.renderkit.html_basic;

import java.io.StringWriter;

/**
 * Collects script output in memory; getContent returns what was written.
 */
public class JsResponseWriter2 extends HtmlResponseWriter2 {
    private final StringWriter buffer;

    public JsResponseWriter2() {
        this(new StringWriter());
    }

    private JsResponseWriter2(StringWriter buffer) {
        super(buffer, "text/javascript", "UTF-8");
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

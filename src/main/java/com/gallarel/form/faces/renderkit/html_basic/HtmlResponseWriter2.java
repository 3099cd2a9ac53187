/*
 * Streams HTML markup to a wrapped Writer. It keeps one piece of state: whether the last start tag
 * still lacks its closing '>'. startElement writes "<name" and leaves the tag open so
 * writeAttribute can append to it. Every content call (text, comment, raw write, flush, close,
 * endDocument or another startElement) first runs closeStartTag. endElement closes an empty
 * element whose tag is still open with " />" and gives other elements a full end tag. Text and
 * attribute values pass through escape.
 */
package com.gallarel.form.faces.renderkit.html_basic;

import java.io.IOException;
import java.io.Writer;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Writes HTML to a Writer: an open start tag is closed when content follows, attribute values
 * and text are escaped, and empty elements (input, br, img ...) get no end tag.
 */
public class HtmlResponseWriter2 extends MResponseWriter {
    private final Writer writer;
    private final String contentType;
    private final String encoding;
    /**
     * True from startElement until the first content is written; attributes may only be added
     * while it is true.
     */
    private boolean startTagOpen;
    /**
     * Name passed to the last startElement; endElement compares it to decide whether the
     * still-open tag can be self-closed.
     */
    private String openElement;

    public HtmlResponseWriter2(Writer writer, String contentType, String encoding) {
        this.writer = writer;
        // Null arguments fall back to text/html and UTF-8, and cloneWithWriter passes these
        // resolved values on.
        this.contentType = contentType == null ? "text/html" : contentType;
        this.encoding = encoding == null ? "UTF-8" : encoding;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharacterEncoding() {
        return encoding;
    }

    public void flush() throws IOException {
        closeStartTag();
        writer.flush();
    }

    public void close() throws IOException {
        closeStartTag();
        writer.close();
    }

    public void startDocument() throws IOException {
    }

    public void endDocument() throws IOException {
        closeStartTag();
        writer.flush();
    }

    /**
     * Resets the flag, so a second call writes nothing and callers may invoke it freely.
     */
    private void closeStartTag() throws IOException {
        if (startTagOpen) {
            writer.write('>');
            startTagOpen = false;
        }
    }

    private static boolean isEmptyElement(String name) {
        // Lower-casing makes the check case-insensitive, so "BR" and "br" are both empty; a null
        // name would throw here.
        String n = name.toLowerCase();
        return n.equals("input") || n.equals("br") || n.equals("img") || n.equals("hr") || n.equals("meta")
                || n.equals("link") || n.equals("col") || n.equals("area") || n.equals("base") || n.equals("param");
    }

    public void startElement(String name, MUIComponent componentForElement) throws IOException {
        if (name == null) {
            throw new NullPointerException();
        }
        closeStartTag();
        writer.write('<');
        writer.write(name);
        startTagOpen = true;
        openElement = name;
    }

    public void endElement(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException();
        }
        // Example: startElement("input"), writeAttribute("type", "text", null),
        // endElement("input") gives <input type="text" />.
        if (startTagOpen && name.equals(openElement) && isEmptyElement(name)) {
            writer.write(" />");
            startTagOpen = false;
            return;
        }
        closeStartTag();
        // An empty element whose start tag was already closed gets no end tag at all.
        if (!isEmptyElement(name)) {
            writer.write("</");
            writer.write(name);
            writer.write('>');
        }
    }

    public void writeAttribute(String name, Object value, String property) throws IOException {
        if (name == null) {
            throw new NullPointerException();
        }
        // Once content has closed the tag with '>', no attribute can be added, so this throws
        // instead of writing into the body.
        if (!startTagOpen) {
            throw new IllegalStateException("attribute " + name + " outside a start tag");
        }
        // A null value leaves the attribute out entirely.
        if (value == null) {
            return;
        }
        writer.write(' ');
        writer.write(name);
        if (value instanceof Boolean) {
            if (!((Boolean) value).booleanValue()) {
                return;
            }
            // Boolean.TRUE is written in the name="name" form, e.g. multiple="multiple".
            value = name;
        }
        writer.write("=\"");
        // Attribute escaping also turns double quotes into &quot;, so a value cannot end the
        // quoted attribute early.
        writer.write(escape(value.toString(), true));
        writer.write('"');
    }

    public void writeURIAttribute(String name, Object value, String property) throws IOException {
        // No URL encoding is done; a URI value gets the same escaping as any attribute.
        writeAttribute(name, value, property);
    }

    public void writeComment(Object comment) throws IOException {
        if (comment == null) {
            throw new NullPointerException();
        }
        closeStartTag();
        writer.write("<!--");
        // The comment text is written unescaped.
        writer.write(comment.toString());
        writer.write("-->");
    }

    public void writeText(Object text, String property) throws IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        closeStartTag();
        // Text escaping leaves double quotes as they are.
        writer.write(escape(text.toString(), false));
    }

    public void writeText(char[] text, int off, int len) throws IOException {
        // off and len follow the String constructor, which throws IndexOutOfBoundsException when
        // they fall outside the array.
        writeText(new String(text, off, len), null);
    }

    /**
     * The raw write methods close a pending start tag but do not escape.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
        closeStartTag();
        writer.write(cbuf, off, len);
    }

    public void write(String str) throws IOException {
        closeStartTag();
        writer.write(str);
    }

    public void write(int c) throws IOException {
        closeStartTag();
        writer.write(c);
    }

    public MResponseWriter cloneWithWriter(Writer writer) {
        // The clone shares content type and encoding but starts with no open tag.
        return new HtmlResponseWriter2(writer, contentType, encoding);
    }

    /**
     * Replaces <, > and & in both modes, and " only for attributes. Example: a<"b" becomes
     * a&lt;"b" as text and a&lt;&quot;b&quot; as an attribute. The 16 extra chars of capacity
     * leave room for a few entities.
     */
    static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append(attribute ? "&quot;" : "\"");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

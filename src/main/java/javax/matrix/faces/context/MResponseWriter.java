package javax.matrix.faces.context;

import java.io.IOException;
import java.io.Writer;

import javax.matrix.faces.component.MUIComponent;

/**
 * <p>
 * <strong>MResponseWriter</strong> is an interface that abstracts content
 * creator that is capable of rendering HTML content.
 * </p>
 * 
 * 
 */
public abstract class MResponseWriter extends Writer {

    /**
     * <p>
     * Return the content type for the response.
     * </p>
     * 
     * @return The content type of response.
     */
    public abstract String getContentType();

    /**
     * <p>
     * Return the character encoding for the response.
     * </p>
     * 
     * @return The character encoding of response.
     */
    public abstract String getCharacterEncoding();

    /**
     * @see java.io.Writer#flush
     */
    public abstract void flush() throws IOException;

    /**
     * <p>
     * Start the document. This indicates that content will now be written.
     * </p>
     * 
     * @exception IOException
     *                if an input/output error occurs
     * @exception MFacesException
     *                if invoked out of sequence
     */
    public abstract void startDocument() throws IOException;

    /**
     * <p>
     * End the document. Call to this method indicates all content has been
     * written.
     * </p>
     * 
     * @exception IOException
     *                if an input/output error occurs
     * @exception MFacesException
     *                if invoked out of sequence.
     */
    public abstract void endDocument() throws IOException;

    /**
     * <p>
     * This method is provided for use by {@link MRenderer} before it recurses
     * into child {@link MUIComponent}s. For example, any content generated here
     * wrapping the rendering of child elements, should be generated here by
     * calls to {@link #startElement}, {@link #writeAttribute} and
     * {@link #writeText} calls before any content is rendered by children.
     * </p>
     * <p>
     * Example:
     * 
     * <pre>
     *  encodeBegin(MFacesContext context, MUIComponent tableComponent)
     *  throws IOException {
     *      MResponseWriter writer = context.getResponseWriter();
     *      writer.startElement(&quot;table&quot;, tableComponent);
     *  
     *      ...
     *  }
     * 
     *  encodeEnd(MFacesContext context, MUIComponent tableComponent)
     *  throws IOException {
     *      MResponseWriter writer = context.getResponseWriter();
     *      writer.endElement(&quot;table&quot;);
     *  }
     * </pre>
     * 
     * The contract of this method is that, prior to calling a child
     * <code>MUIComponent</code>'s <code>encodeBegin(), encodeChildre()</code>,
     * or <code>encodeEnd()</code> methods for this <code>table</code>
     * component, the MResponseWriter will be in a state that all content
     * generated will appear directly inside the
     * <code>&lt;table&gt;&lt;/table&gt</code> elements.
     * </p>
     * 
     * @param name
     *            name
     * @param componentForElement
     *            componentForElement
     * @exception IOException
     *                if an input/output error occurs
     */
    public abstract void startElement(String name, MUIComponent componentForElement)
            throws IOException;

    /**
     * <p>
     * After calling {@link #startElement}, and the contents of the element have
     * been generated, <code>MRenderer</code>s should call
     * {@link #endElement(String)} with the same element name. @param name The
     * element name that was previously passed to {@link #startElement}. @throws
     * IOException @throws NullPointerException if <code>name</code> is
     * <code>null</code> @param name name
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void endElement(String name) throws IOException;

    /**
     * <p>
     * Write the specified attribute name and value. The name and value will be
     * escaped per the escaping rules for the markup language being written. @param
     * name The name of the attribute. @param value The value of the attribute.
     * @param @param name The name of the attribute.
     * 
     * @param value
     *            The value of the attribute.
     * @param property
     *            The name of the corresponding component's property
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void writeAttribute(String name, Object value, String property)
            throws IOException;

    /**
     * <p>
     * Write the specified attribute name and value. The name and value will be
     * escaped per the escaping rules for the markup language being written. Any
     * attribute specified as a URI attribute will have the value escaped
     * appropriately.
     * 
     * @param name
     *            The name of the attribute.
     * @param value
     *            The value of the attribute.
     * @param property
     *            The name of the corresponding component's property
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void writeURIAttribute(String name, Object value, String property)
            throws IOException;

    /**
     * <p>
     * Writes a comment with the specified text inside it. The text will be
     * escaped per the escaping rules for the markup language being written. @param
     * comment The text to include in the comment.
     * 
     * @param comment
     *            The text to include in the comment.
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void writeComment(Object comment) throws IOException;

    /**
     * <p>
     * Write the specified text. The text will be escaped per the escaping rules
     * for the markup language being written.
     * </p>
     * 
     * @param text
     *            The text to be written.
     * @param property
     *            The name of the corresponding component's value
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void writeText(Object text, String property) throws IOException;

    /**
     * <p>
     * Write the specified text. The text will be escaped per the escaping rules
     * for the markup language being written.
     * </p>
     * 
     * <p>
     * The default implementation simply calls <code>writeText(text, property);</code>
     * </p>
     * 
     * @param text
     *            The text to be written.
     * @param component
     *            The component being written, may be <code>null</code>
     * @param property
     *            The name of the corresponding component's value
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public void writeText(Object text, MUIComponent component, String property) throws IOException {
        // Drops the component, so subclasses that need it must override this method.
        writeText(text, property);
    }

    /**
     * <p>
     * Write the specified text. The amount of text is expressed by the specified
     * <code>len</code> argument. The text will be escaped according to the
     * escaping rules for the specific markup language being written.
     * </p>
     * 
     * @param text
     *            The text to be output
     * @param off
     *            the start offset in the character array at which the data is
     *            written
     * @param len
     *            the number of characters that will be written
     * 
     * @throws IOException
     *             if an input/output error occurs
     */
    public abstract void writeText(char text[], int off, int len) throws IOException;

    /**
     * <p>
     * Create and return a new instance of <code>MResponseWriter</code> that is
     * based on the target <code>MResponseWriter</code> instance, but with the
     * specified <code>writer</code> as the target for its output. The
     * <code>MResponseWriter</code> must not be cloned from an
     * <code>MResponseStream</code>-based <code>MResponseWriter</code>.
     * </p>
     * 
     * @param writer
     *            The <code>Writer</code> to which output should be directed.
     */
    public abstract MResponseWriter cloneWithWriter(Writer writer);
}

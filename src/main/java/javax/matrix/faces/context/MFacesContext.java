package javax.matrix.faces.context;

import java.util.Iterator;

import javax.el.ELContext;
import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.render.MRenderKit;

/**
 * <p>
 * The abstract FacesContext class.
 * </p>
 */
public abstract class MFacesContext {

    /**
     * <p>
     * Retrieve the Application.
     * </p>
     * 
     * @return The Application instance for this web application.
     */
    public abstract MApplication getApplication();

    /**
     * <p>
     * Returns an Iterator over client identifiers for which
     * <code>FacesMessage</code>s have been queued. Iteration order is the order
     * the FacesMessages were added.
     * </p>
     * 
     * @return An interator over client identifiers.
     */
    public abstract Iterator<String> getClientIdsWithMessages();

    /**
     * <p>
     * Return the ELContext for this FacesContext instance, taken from the
     * implementation stored in the request map.
     * </p>
     */
    public ELContext getELContext() {
        // Delegates to the context stored in the request map under this key, so an implementation
        // stored there must override this method, or the call recurses without end.
        MFacesContext context = null;
        // If nothing is stored under the key, or the request map lacks it, the method throws
        // rather than returning null; a stored object that is not an MFacesContext throws
        // ClassCastException.
        if (null != (context = ((MFacesContext) this.getExternalContext()
                .getRequestMap().get("com.gallarel.form.faces.FacesContextImpl")))) {
            return context.getELContext();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * <p>
     * Return an opaque implementation-specific object representing this
     * FacesContext instance.
     * </p>
     * 
     * @return the opaque implementation-specific object
     */
    public abstract MExternalContext getExternalContext();

    /**
     * <p>
     * Return the maximum <code>severity</code> of the
     * <code>Severities</code> in all the <code>FacesMessages</code> queued
     * without respect to client identifier. Null is returned if no messages
     * have been enqueued.
     * </p>
     * 
     * @return The maximum severity.
     */
    public abstract MFacesMessage.Severity getMaximumSeverity();

    /**
     * <p>
     * Returns an Iterator over all the <code>FacesMessages</code> queued.
     * Iteration order is the order the FacesMessages were added. If no
     * FacesMessages have been enqueued, return an Iterator with no elements.
     * </p>
     * 
     * @return An interator over all client identifiers.
     */
    public abstract Iterator<MFacesMessage> getMessages();

    /**
     * <p>
     * Returns an Iterator over all the <code>FacesMessages</code> queued for
     * the client identifier.
     * </p>
     * 
     * @param clientId
     *            The client identifier for which <code>FacesMesssages</code>
     *            should be returned.
     * @return An interator over client identifiers.
     */
    public abstract Iterator<MFacesMessage> getMessages(String clientId);

    /**
     * <p>
     * Return the <code>RenderKit</code> instance that our
     * <code>MViewHandler</code> looks up.
     * </p>
     * 
     * @return The RenderKit instance.
     */
    public abstract MRenderKit getRenderKit();

    /**
     * <p>
     * Return the <em>renderResponse</em> property.
     * </p>
     * 
     * @return The renderResponse property.
     * @see #renderResponse()
     */
    public abstract boolean getRenderResponse();

    /**
     * <p>
     * Return the <em>responseComplete</em> property.
     * </p>
     * 
     * @return The responseComplete property.
     * @see #responseComplete
     */
    public abstract boolean getResponseComplete();

    /**
     * <p>
     * Return the <code>ResponseStream</code> instance for this request.
     * </p>
     * 
     * @return The ResponseStream for this request.
     */
    public abstract MResponseStream getResponseStream();

    /**
     * <p>
     * Set the <code>ResponseStream</code> instance for this request.
     * </p>
     * 
     * @param responseStream
     *            The new instance to be set.
     */
    public abstract void setResponseStream(MResponseStream responseStream);

    /**
     * <p>
     * Return the <code>ResponseWriter</code> instance for this request.
     * </p>
     * 
     * @return The ResponseWriter for this request.
     */
    public abstract MResponseWriter getResponseWriter();

    /**
     * Separate writer for script output, paired with startJsWriter and closeJsWriter; getJsContent
     * returns what it collected.
     */
    public abstract MResponseWriter getJsWriter();

    /**
     * <p>
     * Set the <code>ResponseWriter</code> instance for this request.
     * </p>
     * 
     * @param responseWriter
     *            The new instance to be set.
     */
    public abstract void setResponseWriter(MResponseWriter responseWriter);

    /**
     * <p>
     * Return the root component that is associated with the response we are
     * creating (if any).
     * </p>
     * 
     * @return the root component that is associated with the response we are
     *         creating
     */
    public abstract MUIViewRoot getViewRoot();

    /**
     * <p>
     * Set the root component that is associated with the response we are
     * creating (if any).
     * </p>
     * 
     * @param root
     *            The new root component
     */
    public abstract void setViewRoot(MUIViewRoot root);

    /**
     * <p>
     * Queue a message to be sent to the view. <code>clientId</code> is defined
     * as follows:
     * 
     * <ul>
     * 
     * <li>If <code>null</code>, the message is considered relevant to the view
     * as a whole.</li>
     * 
     * <li>If non-<code>null</code>, the message is considered relevant to the
     * component with the specified <code>clientId</code>.</li>
     * 
     * </ul>
     * </p>
     * 
     * 
     * @param clientId
     *            The client identifier with which this message is associated
     * @param message
     *            The message to be enqueued
     */
    public abstract void addMessage(String clientId, MFacesMessage message);

    /**
     * <p>
     * Release any resources associated with this instance. After this method is
     * called, no method on this instance may be called.
     * </p>
     */
    public abstract void release();

    /**
     * <p>
     * Signal the JavaServer Faces implementation that, as soon as the current
     * phase of the request processing lifecycle has been completed, control
     * should be passed to the <em>render response</em> phase, bypassing any
     * phases that have not been executed yet.
     * </p>
     */
    public abstract void renderResponse();

    /**
     * <p>
     * Signal the JavaServer Faces implementation that the HTTP response for
     * this request has already been generated (such as an HTTP redirect), and
     * that the request processing lifecycle should be terminated as soon as the
     * current phase is completed.
     * </p>
     */
    public abstract void responseComplete();

    /**
     * One context per thread; a thread starts with null until setCurrentInstance is called.
     */
    private static ThreadLocal<MFacesContext> instance = new ThreadLocal<MFacesContext>() {
        protected MFacesContext initialValue() {
            return null;
        }
    };

    /**
     * Returns null on a thread where no context was set, so callers outside request handling must
     * check for null.
     */
    public static MFacesContext getCurrentInstance() {
        return instance.get();
    }

    /**
     * Protected, so only subclasses and this package can bind a context; the binding stays on a
     * pooled thread until it is set back to null.
     */
    protected static void setCurrentInstance(MFacesContext context) {
        instance.set(context);
    }

    /**
     * Begins capturing output in a temporary buffer; getTempContent reads what was captured.
     */
    public abstract void startTempWriter();

    public abstract void closeTempWriter();

    /**
     * Begins capturing script output; getJsContent reads it after closeJsWriter.
     */
    public abstract void startJsWriter();

    public abstract void closeJsWriter();

    public abstract String getTempContent();

    public abstract String getJsContent();
}

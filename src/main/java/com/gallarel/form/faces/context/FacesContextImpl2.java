/*
 * Per-request MFacesContext that holds the external context, view root, response stream and
 * writers, render-response flags and queued messages. The constructor rejects null arguments,
 * registers the instance in the thread local and in the request map, and fetches the render kit
 * factory. After release, which clears the state and request attributes, every method that calls
 * assertNotReleased throws IllegalStateException. Messages are grouped by client id in insertion
 * order and merged for whole-request queries. A temporary string writer and a JavaScript writer
 * can be switched in to capture output instead of the normal response writer.
 */
package com.gallarel.form.faces.context;

import com.gallarel.form.faces.el.ELContextImpl2;
import com.gallarel.form.faces.renderkit.html_basic.JsResponseWriter2;
import com.gallarel.form.faces.renderkit.html_basic.StringResponseWriter2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.application.MApplicationFactory;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseStream;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.render.MRenderKit;
import javax.matrix.faces.render.MRenderKitFactory;

/**
 * <B>FacesContextImpl</B> is an implementation of 
 * <code>MFacesContext</code>.
 *
 */

public class FacesContextImpl2 extends MFacesContext {

    //
    // Class Variables
    //
    private static final String FACESCONTEXT_IMPL_ATTR_NAME = "com.gallarel.form.faces.FacesContextImpl";

    private static Logger logger = Util2.getLogger("javax.enterprise.resource.webcontainer.jsf.context");


    // Private Instance Variables

    private boolean released;
    private MResponseStream responseStream = null;
    private MResponseWriter responseWriter = null;
    private MExternalContext externalContext = null;
    private MApplication application = null;
    private MUIViewRoot viewRoot = null;
    private ELContext elContext= null;
    private MRenderKitFactory rkFactory;
    /**
     * Cache of the last render kit and its id, reused by getRenderKit while the view root keeps
     * the same id.
     */
    private MRenderKit lastRk;
    private String lastRkId;
    /**
     * Created lazily by the first addMessage; null means no message was ever added. LinkedHashMap
     * keeps client ids in first-added order and accepts a null key.
     */
    private Map<String,List<MFacesMessage>> componentMessageLists;

    private boolean renderResponse = false;
    private boolean responseComplete = false;
/**
 * While isTempWriter is true, getResponseWriter returns tempWriter instead of responseWriter.
 */
private StringResponseWriter2 tempWriter;
private boolean isTempWriter;
private JsResponseWriter2 jsWriter;
private boolean isJsWriter;

    //
    // Constructors
    //

    public FacesContextImpl2() {
    }

    /**
    * <p>Construct an instance of this <code>MFacesContext</code> implementation.
    * This method will automatically call
    *  setCurrentInstance(this) to register it with
    * the thread local.</p>
    * @param ec ExternalComtext for this <code>MFacesContext</code>
    * @param lifecycle The Lifecycle used by this web application
    */
    public FacesContextImpl2(MExternalContext ec, MLifecycle lifecycle) {
	super();

	if (ec == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"ec"}));
        }

	if (lifecycle == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"lifecycle"}));
        }
	externalContext = ec;

	// Set ourselves in thread local
	this.setCurrentInstance(this);

	//store this FacesContextImpl instance in the request map
	if (this.externalContext.getRequestMap() != null)  {
	    // Lets later code find this context through the request map; release removes the entry
	    // again.
	    this.externalContext.getRequestMap().put(FACESCONTEXT_IMPL_ATTR_NAME, this);
	}

        // Looked up once per context and used by getRenderKit whenever the render kit id changes.
        rkFactory = (MRenderKitFactory)
            MFactoryFinder.getFactory("javax.matrix.faces.render.MRenderKitFactory");
    }
    
    //
    // MFacesContext Methods
    //

    public MExternalContext getExternalContext() {
        assertNotReleased();
        return externalContext;
    }

    public MApplication getApplication() {
        assertNotReleased();
	// The application is fetched from the factory only on the first call and cached afterwards.
	if (application != null){
	    return application;
	}
	
        MApplicationFactory aFactory = (MApplicationFactory)
            MFactoryFinder.getFactory("javax.matrix.faces.application.MApplicationFactory");
        application = aFactory.getApplication();
	assert(application != null);
	
        return application;
    }

    public ELContext getELContext() {
        assertNotReleased();
        if (elContext == null) {
            // Built once and cached, so the locale comes from the view root present at the first
            // call; a later setViewRoot does not change it.
            elContext = new ELContextImpl2(getApplication().getELResolver());
	    elContext.putContext(MFacesContext.class, this);
	    MUIViewRoot root = getViewRoot();
	    if (root != null) {
		elContext.setLocale(root.getLocale());
	    }
        }

        return elContext;
    }

    public Iterator<String> getClientIdsWithMessages() {
        assertNotReleased();
	Iterator<String> result = null;

    	if (componentMessageLists == null) {
    	    result = Collections.<String>emptyList().iterator();
    	} else {
    	    result = componentMessageLists.keySet().iterator();
    	}

        return result;
    }

    /**
     * Returns null when no message was ever added; otherwise starts at INFO and raises the result,
     * so messages INFO, ERROR, WARN give ERROR.
     */
    public MFacesMessage.Severity getMaximumSeverity() {
        assertNotReleased();
	MFacesMessage.Severity max = MFacesMessage.SEVERITY_INFO;
	MFacesMessage.Severity s;
	List messages;

        // if messageLists is null
	if (null == componentMessageLists) {
            return null;
	}

	messages = getMergedMessageLists();

	// go through each message.
	for (int i = 0, size = messages.size(); i < size; i++) {
	    s = ((MFacesMessage)messages.get(i)).getSeverity();
	    if (s.getOrdinal() > max.getOrdinal()) {
		max = s;
	    }
	    // Can't beat FATAL!
	    if (MFacesMessage.SEVERITY_FATAL.equals(max)) {
		break;
	    }
	}

	return max;
    }

    public Iterator<MFacesMessage> getMessages() {
        assertNotReleased();

	if (null == componentMessageLists) {
            List<MFacesMessage> emptyList = Collections.emptyList();
            return emptyList.iterator();
        }
	
	// mark all the clientIds as "displayed" so the message
	// won't be logged
	Map<String,Object> requestMap = getExternalContext().getRequestMap();
	// Clearing the pending set marks every client id's messages as displayed.
	if (requestMap.containsKey("com.gallarel.form.faces.clientIdMessagesNotDisplayed")) {
	    Set pendingClientIds =
		(Set) requestMap.get("com.gallarel.form.faces.clientIdMessagesNotDisplayed");
	    pendingClientIds.clear();
	}

	List<MFacesMessage> messages = getMergedMessageLists();

	return ((messages.size() > 0) ? messages.iterator()
            : Collections.<MFacesMessage>emptyList().iterator());
    }

    public Iterator<MFacesMessage> getMessages(String clientId) {
        assertNotReleased();


	Map requestMap = getExternalContext().getRequestMap();
	// Reading one client id's messages removes only that id from the pending set.
	Set pendingClientIds =
	    (Set) requestMap.get("com.gallarel.form.faces.clientIdMessagesNotDisplayed");
	if (null != pendingClientIds && !pendingClientIds.isEmpty()) {
	    pendingClientIds.remove(clientId);
	}

    	// Returns an empty iterator both when no messages exist at all and when this client id has
    	// none.
    	if (componentMessageLists == null) {
    	    List<MFacesMessage> emptyList =
		Collections.<MFacesMessage>emptyList();
    	    return emptyList.iterator();
    	}

    	List<MFacesMessage> list = componentMessageLists.get(clientId);

    	if (list == null) {
    	    List<MFacesMessage> emptyList = 
		Collections.<MFacesMessage>emptyList();
    	    return emptyList.iterator();
    	}

    	return list.iterator();
    }

    public MRenderKit getRenderKit() {
 	assertNotReleased();
   	MUIViewRoot vr = getViewRoot();
	
	if (vr == null) {
            return null;
	}

	String renderKitId = vr.getRenderKitId();

	if (renderKitId == null) {
	    return null;
	}

	// reuse the cached render kit while the id is unchanged
	if (renderKitId.equals(lastRkId)) {
	    return lastRk;
	}

	lastRk = rkFactory.getRenderKit(this, renderKitId);
	lastRkId = renderKitId;

	return lastRk;
    }

    public MResponseStream getResponseStream() {
        assertNotReleased();
	return responseStream;
    }

    public void setResponseStream(MResponseStream newResponseStream) {
        assertNotReleased();
	if (null == newResponseStream) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_RESPONSE_STREAM_ERROR", new Object[0]));
        }
	responseStream = newResponseStream;
    }

    @Override
    public MUIViewRoot getViewRoot() {
        assertNotReleased();
	return viewRoot;
    }

    @Override
    public void setViewRoot(MUIViewRoot root) {
        assertNotReleased();
	if (root == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"root"}));
	}

	viewRoot = root;
    }

    @Override
    public MResponseWriter getResponseWriter() {
        assertNotReleased();
        if(isTempWriter){
            return tempWriter;
        }else{
            return responseWriter;
        }
    }
    @Override
    public void startTempWriter() {
        // Each call starts a fresh buffer, discarding earlier captured text, and turns JavaScript
        // mode off, so getJsWriter also returns this buffer.
        this.tempWriter=new StringResponseWriter2();
        isTempWriter=true;
        isJsWriter=false;
    }
    @Override
    public void closeTempWriter() {
        // getTempContent returns null after this, so read the content before closing.
        isTempWriter=false;
        tempWriter=null;
    }
    @Override
    public String getTempContent() {
        if(tempWriter!=null){
            return tempWriter.getContent();
        }else{
            return null;
        }
    }
    /**
     * Does not clear temp mode; while both are on, getJsWriter prefers the JavaScript writer.
     */
    public void startJsWriter() {
        this.jsWriter=new JsResponseWriter2();
        isJsWriter=true;
    }
    public void closeJsWriter() {
        isJsWriter=false;
        jsWriter=null;
    }
    /**
     * Returns an empty string rather than null when no JavaScript writer is open.
     */
    public String getJsContent(){
        if(jsWriter!=null){
            return jsWriter.getContent();
        }else{
            return "";
        }
    }
    @Override
    public MResponseWriter getJsWriter(){
        // Chooses the JavaScript writer if active, else the temporary writer if active, else the
        // normal response writer.
        if(!isJsWriter && isTempWriter){
            return tempWriter;
        }else if(isJsWriter) {
            return jsWriter;
        }else{
            return responseWriter;
        }
    }
    
    public void setResponseWriter(MResponseWriter newResponseWriter) {
        assertNotReleased();
	if (null == newResponseWriter) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_RESPONSE_WRITER_ERROR", new Object[0]));
        }
	responseWriter = newResponseWriter;
    }

    public void addMessage(String clientId, MFacesMessage message) {
        assertNotReleased();
	
	if (message == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"message"}));
	}

	// A null clientId is stored as its own key and grouped like any other id.
	if (componentMessageLists == null) {
	    componentMessageLists = new LinkedHashMap<String, List<MFacesMessage>>();
	}

	// Locate the List of MFacesMessages for this specified clientId,
	// creating and registering a new ArrayList if needed
	List<MFacesMessage> list = componentMessageLists.get(clientId);

	if (list == null) {
	    list = new ArrayList<MFacesMessage>();
	    componentMessageLists.put(clientId, list);
	}

	// Add this message to the specified list
	list.add(message);

	if (logger.isLoggable(Level.FINE)) {
	    logger.fine("Adding Message[sourceId=" +
                           (clientId != null ? clientId : "<<NONE>>") +
                           ",summary=" +
                           message.getSummary() + ")");
	}
    }

    public void release() {

	// Request attributes are removed before externalContext is set to null, since they can no
	// longer be reached afterwards.
	externalContext.getRequestMap().remove(FACESCONTEXT_IMPL_ATTR_NAME);
	externalContext.getRequestMap().remove("com.gallarel.form.faces.clientIdMessagesNotDisplayed");
	released = true;
	externalContext = null;
	responseStream = null;
	responseWriter = null;
	componentMessageLists = null;
	renderResponse = false;
	responseComplete = false;
	viewRoot = null;
	setCurrentInstance(null);
    }

    /**
     * Flag that the response should be rendered.
     */
    public void renderResponse() {
        assertNotReleased();
	renderResponse = true;
    }

    /**
     * Flag that the response has been completed.
     */
    public void responseComplete() {
        assertNotReleased();
	responseComplete = true;
    }

    //
    // Other Methods
    //


    public boolean getRenderResponse() {
        assertNotReleased();
	return renderResponse;
    }

    public boolean getResponseComplete() {
        assertNotReleased();
	return responseComplete;
    }


    /**
     * Guards every public accessor that calls it; once release has run, those methods throw
     * IllegalStateException.
     */
    private void assertNotReleased() {
	if (released) {
	    throw new IllegalStateException();
	}
    }

    // Get a List of all MFacesMessages, in order
    private List<MFacesMessage> getMergedMessageLists() {
        // Messages come out grouped by client id in first-added order, then in add order within
        // each id: adding (a,m1), (b,m2), (a,m3) gives m1, m3, m2.
        List<MFacesMessage> mergedList = new ArrayList<MFacesMessage>();

        if (componentMessageLists != null) {
            // merge the MFacesMessages from the componentMessageLists.
            for (Iterator<List<MFacesMessage>> i = componentMessageLists.values().iterator(); i.hasNext();) {
        	List<MFacesMessage> list = i.next();
        	for (Iterator<MFacesMessage> ii = list.iterator(); ii.hasNext();) {
        	    mergedList.add(ii.next());
        	}
            }

            return mergedList;
        }
        else {
            return mergedList;
        }
    }
}

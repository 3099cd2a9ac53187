package com.gallarel.form.faces.context;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <B>FacesContextFactoryImpl</B> is the implementation of the factory class
 * that creates <code>MFacesContext</code> instances.
 *
 */
public class FacesContextFactoryImpl2 extends MFacesContextFactory {

    /** Creates a new instance of FacesContextFactoryImpl */
    public FacesContextFactoryImpl2() {
    }

    /**
     * Return a new <code>MFacesContext</code> instance for this request.
     *
     * @param context The servlet context for this web application
     * @param request Servlet request for this request
     * @param response Servlet response for this request
     * @param lifecycle The Lifecycle used by this web application
     *
     * @exception NullPointerException if <code>lifecycle</code> is <code>null</code>. 
     */
    @Override
    public MFacesContext getFacesContext(Object context,
        Object request,
        Object response,
        MLifecycle lifecycle) throws MFacesException {
        // Any failure of the null check is rethrown as NullPointerException, as the contract above
        // documents.
        try {
            Util2.parameterNonNull(lifecycle);
        } catch (Exception e) {
	    throw new NullPointerException (MessageUtils2.getExceptionMessageString ("com.gallarel.form.faces.FACES_CONTEXT_CONSTRUCTION_ERROR",
                new Object[0]));
        }
	if (null != context){
	    // Factory verification and default render kit setup run on every call until the servlet
	    // context holds this attribute. A null context skips this step.
	    if(null == ((ServletContext)context).getAttribute("com.gallarel.form.faces.OneTimeInitialization")){
		Util2.verifyFactoriesAndInitDefaultRenderKit((ServletContext)context);
	    }
	}
       // All three objects are cast to servlet types, so non-servlet arguments throw
       // ClassCastException. The new context registers itself as the current instance.
       return new FacesContextImpl2(new ExternalContextImpl2((ServletContext)context,
            (ServletRequest)request, (ServletResponse)response), lifecycle);
    }

}

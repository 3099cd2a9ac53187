package javax.matrix.faces.context;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.lifecycle.MLifecycle;

/**
 * <p>
 * <strong>MFacesContextFactory</strong> is a factory object that creates (if
 * needed) and returns new {@link MFacesContext} instances, which are
 * initialized for processing a specified request or response.
 * </p>
 * 
 * 
 */
public abstract class MFacesContextFactory {

    /**
     * <p>
     * Return a new {@link MFacesContext} instance appropriate for the
     * environment specified parameters, configured with the specified
     * {@link MLifecycle} instance.
     * </p>
     * 
     * @param context
     *            Environment-specific context object
     * @param request
     *            Environment-specific request object
     * @param response
     *            Environment-specific response object
     * @param lifecycle
     *            The {@link MLifecycle} instance to use in executing this
     *            request
     * 
     * @exception MFacesException
     *                if a {@link MFacesContext} instance cannot be constructed
     */
    public abstract MFacesContext getFacesContext(Object context, Object request, Object response,
            MLifecycle lifecycle) throws MFacesException;
}

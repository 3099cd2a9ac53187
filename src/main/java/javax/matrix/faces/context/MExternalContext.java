/*
 * Abstract view of the environment for one request. Implementations expose the application,
 * session and request scopes, request parameters, cookies and headers as maps, report the path
 * parts and the locale, and perform URL encoding, dispatch and redirect. MUIViewRoot.getLocale
 * reads getRequestLocale and falls back to the default locale when it returns null. Subclasses
 * supply every method, and the class itself holds no state.
 */
package javax.matrix.faces.context;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The servlet environment of one request, seen as maps.
 */
public abstract class MExternalContext {

    public abstract Object getContext();

    public abstract Object getRequest();

    public abstract Object getResponse();

    /**
     * Typed Object, like the context, request and response, so this class names no servlet type.
     */
    public abstract Object getSession(boolean create);

    public abstract Map<String, Object> getApplicationMap();

    public abstract Map<String, Object> getSessionMap();

    public abstract Map<String, Object> getRequestMap();

    public abstract Map<String, String> getRequestParameterMap();

    public abstract Map<String, String[]> getRequestParameterValuesMap();

    public abstract Iterator<String> getRequestParameterNames();

    public abstract Map<String, Object> getRequestCookieMap();

    public abstract Map<String, String> getRequestHeaderMap();

    public abstract String getRequestContextPath();

    public abstract String getRequestPathInfo();

    public abstract String getRequestServletPath();

    public abstract Locale getRequestLocale();

    public abstract String getInitParameter(String name);

    public abstract String encodeActionURL(String url);

    public abstract String encodeResourceURL(String url);

    public abstract void dispatch(String path) throws IOException;

    public abstract void redirect(String url) throws IOException;
}

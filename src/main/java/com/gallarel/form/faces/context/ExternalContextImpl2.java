/*
 * Adapts one servlet request, its response and the servlet context to the faces external context.
 * Attribute scopes go through a shared AttributeMap base, whose subclasses only say how to read,
 * write, delete and list a name, so map operations reach the container directly. The request map
 * and both parameter maps are built on first use and kept for this object's life. The application,
 * session, cookie and header maps are built anew on each call. When the request, response or
 * servlet context is missing or not HTTP, members fall back to null, an empty map or the unchanged
 * URL; dispatch and redirect are the exceptions.
 */
package com.gallarel.form.faces.context;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MExternalContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet environment of one request. The request, session and application maps write
 * through to the attributes. Without a request (start-up work) the request map is a plain map
 * and the parameter maps are empty.
 */
public class ExternalContextImpl2 extends MExternalContext {
    private final ServletContext servletContext;
    private final ServletRequest request;
    private final ServletResponse response;
    /**
     * Built on the first call and kept, so the same instance is returned for the rest of this
     * context's life. Without a request, that means the same plain map each time.
     */
    private Map<String, Object> requestMap;
    /**
     * Holds one value per name and is never written back to the request. It is separate from
     * parameterValuesMap, so a change in one is not seen in the other.
     */
    private Map<String, String> parameterMap;
    private Map<String, String[]> parameterValuesMap;

    public ExternalContextImpl2(ServletContext servletContext, ServletRequest request, ServletResponse response) {
        this.servletContext = servletContext;
        this.request = request;
        this.response = response;
    }

    public Object getContext() {
        return servletContext;
    }

    public Object getRequest() {
        return request;
    }

    public Object getResponse() {
        return response;
    }

    /**
     * Only an HTTP request has a session. With create false, this returns null rather than
     * starting one.
     */
    public Object getSession(boolean create) {
        if (!(request instanceof HttpServletRequest)) {
            return null;
        }
        return ((HttpServletRequest) request).getSession(create);
    }

    /** A live view of named attributes; subclasses say how to get, set, remove and list them. */
    private abstract static class AttributeMap extends AbstractMap<String, Object> {
        /**
         * Returns null for a missing name; get, put and remove all rely on that to report the
         * previous value.
         */
        abstract Object read(String key);

        abstract void write(String key, Object value);

        abstract void delete(String key);

        /**
         * Used only by entrySet, so size, iteration, keySet and values all go through it.
         */
        abstract Enumeration<String> names();

        /**
         * A null key reads as absent. Any other key is turned into its string form, so a
         * non-String key is looked up by its toString.
         */
        public Object get(Object key) {
            return key == null ? null : read(key.toString());
        }

        /**
         * Presence means a non-null value, so a name whose read yields null counts as absent.
         */
        public boolean containsKey(Object key) {
            return get(key) != null;
        }

        /**
         * Reads first so the previous value can be returned, as Map.put requires. For servlet
         * attributes, writing null removes the name.
         */
        public Object put(String key, Object value) {
            Object old = read(key);
            write(key, value);
            return old;
        }

        /**
         * Uses the same read-then-delete order as put; deleting an absent name is left to the
         * subclass.
         */
        public Object remove(Object key) {
            if (key == null) {
                return null;
            }
            Object old = read(key.toString());
            delete(key.toString());
            return old;
        }

        /**
         * The names are read into an ordered snapshot once per call, so later attribute changes do
         * not show up in an entry set already taken. AbstractMap derives size and isEmpty from
         * this, so each of those calls lists every attribute anew.
         */
        public Set<Map.Entry<String, Object>> entrySet() {
            final Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Enumeration<String> e = names(); e.hasMoreElements();) {
                String name = e.nextElement();
                copy.put(name, read(name));
            }
            return new AbstractSet<Map.Entry<String, Object>>() {
                public Iterator<Map.Entry<String, Object>> iterator() {
                    final Iterator<Map.Entry<String, Object>> it = copy.entrySet().iterator();
                    return new Iterator<Map.Entry<String, Object>>() {
                        private Map.Entry<String, Object> current;

                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        public Map.Entry<String, Object> next() {
                            current = it.next();
                            return current;
                        }

                        // Removes from the snapshot first, which throws if next has not been
                        // called, and only then deletes the attribute itself, keeping the two in
                        // step.
                        public void remove() {
                            it.remove();
                            delete(current.getKey());
                        }
                    };
                }

                public int size() {
                    return copy.size();
                }
            };
        }
    }

    /**
     * Without a servlet context, a new empty HashMap is returned each time, so anything put into
     * it is gone on the next call.
     */
    public Map<String, Object> getApplicationMap() {
        if (servletContext == null) {
            return new HashMap<String, Object>();
        }
        return new AttributeMap() {
            Object read(String key) {
                return servletContext.getAttribute(key);
            }

            void write(String key, Object value) {
                servletContext.setAttribute(key, value);
            }

            void delete(String key) {
                servletContext.removeAttribute(key);
            }

            Enumeration<String> names() {
                return servletContext.getAttributeNames();
            }
        };
    }

    /**
     * A missing or non-HTTP request gets a fresh empty HashMap on each call, so writes to it do
     * not persist.
     */
    public Map<String, Object> getSessionMap() {
        if (!(request instanceof HttpServletRequest)) {
            return new HashMap<String, Object>();
        }
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        return new AttributeMap() {
            Object read(String key) {
                // Reading never creates a session. With no session, every name reads as null and
                // the listing is empty.
                HttpSession session = httpRequest.getSession(false);
                return session == null ? null : session.getAttribute(key);
            }

            void write(String key, Object value) {
                // Writing is what creates the session, so the first put on a request without a
                // session starts one.
                httpRequest.getSession(true).setAttribute(key, value);
            }

            void delete(String key) {
                HttpSession session = httpRequest.getSession(false);
                if (session != null) {
                    session.removeAttribute(key);
                }
            }

            Enumeration<String> names() {
                HttpSession session = httpRequest.getSession(false);
                return session == null ? Collections.<String>emptyEnumeration() : session.getAttributeNames();
            }
        };
    }

    /**
     * Flags such as isNewRoot and isNavigated, which the navigation handler puts here, become
     * request attributes and are visible to servlets the request is forwarded to.
     */
    public Map<String, Object> getRequestMap() {
        if (requestMap == null) {
            // Start-up work has no request; the plain map then lives only in this object.
            if (request == null) {
                requestMap = new HashMap<String, Object>();
            } else {
                requestMap = new AttributeMap() {
                    Object read(String key) {
                        return request.getAttribute(key);
                    }

                    void write(String key, Object value) {
                        request.setAttribute(key, value);
                    }

                    void delete(String key) {
                        request.removeAttribute(key);
                    }

                    Enumeration<String> names() {
                        return request.getAttributeNames();
                    }
                };
            }
        }
        return requestMap;
    }

    /** Built once per request; page-flow assigns to "param." write into it for the request. */
    public Map<String, String> getRequestParameterMap() {
        // Takes one value per name. For a parameter sent several times, that is the first value,
        // as ServletRequest.getParameter gives.
        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
            if (request != null) {
                for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
                    String name = e.nextElement();
                    parameterMap.put(name, request.getParameter(name));
                }
            }
        }
        return parameterMap;
    }

    public Map<String, String[]> getRequestParameterValuesMap() {
        if (parameterValuesMap == null) {
            parameterValuesMap = new HashMap<String, String[]>();
            if (request != null) {
                // putAll copies only references, so the arrays are those of the container's map. A
                // new key added here does not reach the request.
                parameterValuesMap.putAll(request.getParameterMap());
            }
        }
        return parameterValuesMap;
    }

    /**
     * Names come from the cached map, so any names added by writes to that map are included.
     */
    public Iterator<String> getRequestParameterNames() {
        return getRequestParameterMap().keySet().iterator();
    }

    /**
     * Rebuilt on each call and read-only.
     */
    public Map<String, Object> getRequestCookieMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (request instanceof HttpServletRequest) {
            Cookie[] cookies = ((HttpServletRequest) request).getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    // When several cookies share a name, the first one in the request's array is
                    // kept. For example, two "lang" cookies give the map only the first.
                    if (!map.containsKey(cookie.getName())) {
                        map.put(cookie.getName(), cookie);
                    }
                }
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Built anew on each call and read-only. A header sent several times yields only its first
     * value, as getHeader returns.
     */
    public Map<String, String> getRequestHeaderMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            Set<String> seen = new HashSet<String>();
            for (Enumeration<String> e = httpRequest.getHeaderNames(); e.hasMoreElements();) {
                String name = e.nextElement();
                // The set makes sure each name is read once, even if the container's enumeration
                // repeats it.
                if (seen.add(name)) {
                    map.put(name, httpRequest.getHeader(name));
                }
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * This and the next two getters return null for a missing or non-HTTP request. The view
     * handler treats a null context path as empty.
     */
    public String getRequestContextPath() {
        return request instanceof HttpServletRequest ? ((HttpServletRequest) request).getContextPath() : null;
    }

    public String getRequestPathInfo() {
        return request instanceof HttpServletRequest ? ((HttpServletRequest) request).getPathInfo() : null;
    }

    public String getRequestServletPath() {
        return request instanceof HttpServletRequest ? ((HttpServletRequest) request).getServletPath() : null;
    }

    public Locale getRequestLocale() {
        return request == null ? null : request.getLocale();
    }

    public String getInitParameter(String name) {
        return servletContext == null ? null : servletContext.getInitParameter(name);
    }

    /**
     * A null URL is refused even when no encoding would take place. A non-HTTP response returns
     * the URL unchanged.
     */
    public String encodeActionURL(String url) {
        if (url == null) {
            throw new NullPointerException();
        }
        return response instanceof HttpServletResponse ? ((HttpServletResponse) response).encodeURL(url) : url;
    }

    public String encodeResourceURL(String url) {
        return encodeActionURL(url);
    }

    /**
     * Forwards within this request, so the response must not yet be committed, or the container
     * throws IllegalStateException. A ServletException is wrapped as MFacesException, while an
     * IOException passes through. A null request fails here.
     */
    public void dispatch(String path) throws IOException {
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        try {
            dispatcher.forward(request, response);
        } catch (ServletException e) {
            throw new MFacesException(e);
        }
    }

    /**
     * Needs an HTTP response; otherwise the cast throws ClassCastException.
     */
    public void redirect(String url) throws IOException {
        ((HttpServletResponse) response).sendRedirect(url);
    }
}

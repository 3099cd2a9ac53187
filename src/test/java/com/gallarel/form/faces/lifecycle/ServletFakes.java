/*
 * Builds dynamic-proxy fakes of a servlet request, a servlet response and a servlet context for
 * lifecycle tests. Each proxy handles the methods it needs by name and returns null for every
 * other method. The request serves a fixed parameter map, keeps attributes in a map of its own and
 * always reports a POST. The response sends all writing into the caller's StringWriter, so a test
 * can read the rendered page from that buffer. The servlet context only stores attributes.
 */
package com.gallarel.form.faces.lifecycle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test helper: a posted request with the given parameters, and a response writing into a buffer.
 */
public class ServletFakes {

    /**
     * The default path matches the view id that the lifecycle tests use.
     */
    public static HttpServletRequest request(Map<String, String> params) {
        return request("/order.form", params);
    }

    /** A POST to the servlet path (extension mapping: no path info). */
    public static HttpServletRequest request(final String servletPath, final Map<String, String> params) {
        // Each request gets its own attribute map, shared by the get, set, remove and name-listing
        // branches.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) {
                        String n = m.getName();
                        if (n.equals("getParameter")) {
                            // A name that is not in the map gives null, as for a missing request
                            // parameter.
                            return params.get(a[0]);
                        } else if (n.equals("getParameterNames")) {
                            return Collections.enumeration(params.keySet());
                        } else if (n.equals("getParameterMap")) {
                            // A new map is built on each call, with every value wrapped in a
                            // one-element array.
                            Map<String, String[]> map = new HashMap<String, String[]>();
                            for (Map.Entry<String, String> e : params.entrySet()) {
                                map.put(e.getKey(), new String[] { e.getValue() });
                            }
                            return map;
                        } else if (n.equals("getAttribute")) {
                            return attributes.get(a[0]);
                        } else if (n.equals("setAttribute")) {
                            attributes.put((String) a[0], a[1]);
                        } else if (n.equals("removeAttribute")) {
                            attributes.remove(a[0]);
                        } else if (n.equals("getAttributeNames")) {
                            return Collections.enumeration(attributes.keySet());
                        } else if (n.equals("getMethod")) {
                            return "POST";
                        } else if (n.equals("getContextPath")) {
                            return "/app";
                        } else if (n.equals("getPathInfo")) {
                            // Null path info together with the servlet path models extension
                            // mapping, such as *.form.
                            return null;
                        } else if (n.equals("getServletPath")) {
                            return servletPath;
                        } else if (n.equals("getLocale")) {
                            return Locale.ENGLISH;
                        }
                        return null;
                    }
                });
    }

    /** A response into the buffer; sendError(code) is written into it as "error code". */
    public static HttpServletResponse response(final StringWriter body) {
        // One writer is made per response, so every getWriter call writes into the same buffer.
        final PrintWriter writer = new PrintWriter(body);
        return (HttpServletResponse) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
                    // Kept per response proxy, so getContentType returns whatever was set last, or
                    // null if nothing was set.
                    private String contentType;

                    public Object invoke(Object proxy, Method m, Object[] a) {
                        String n = m.getName();
                        if (n.equals("getWriter")) {
                            return writer;
                        } else if (n.equals("getContentType")) {
                            return contentType;
                        } else if (n.equals("setContentType")) {
                            contentType = (String) a[0];
                        } else if (n.equals("sendError")) {
                            // Only the status code is written, and it is flushed at once so that
                            // it is visible in the buffer.
                            writer.print("error " + a[0]);
                            writer.flush();
                        } else if (n.equals("encodeURL")) {
                            // URLs come back unchanged, so rendered links can be compared as plain
                            // strings.
                            return a[0];
                        }
                        return null;
                    }
                });
    }

    public static ServletContext servletContext() {
        // Only getAttribute and setAttribute are handled; these are enough to record the one-time
        // initialisation flag.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (ServletContext) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) {
                        if (m.getName().equals("getAttribute")) {
                            return attributes.get(a[0]);
                        } else if (m.getName().equals("setAttribute")) {
                            attributes.put((String) a[0], a[1]);
                        }
                        return null;
                    }
                });
    }
}

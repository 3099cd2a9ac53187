/*
 * Drives MFacesServlet directly with servlet fakes, without a running server. Before each test,
 * init passes the servlet a ServletConfig built as a dynamic proxy. That proxy answers the fake
 * context for getServletContext and null for every other method. Each test then calls service with
 * a fake request for a .form path and a response that writes into a StringWriter.
 */
package com.gallarel.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import com.gallarel.form.core.pageflow.exception.PageFlowException;
import com.gallarel.form.faces.lifecycle.ServletFakes;

import org.junit.Before;
import org.junit.Test;

/**
 * Requests to <page>.form through the faces front controller.
 */
public class MFacesServletTest {
    private final MFacesServlet servlet = new MFacesServlet();

    @Before
    public void init() throws Exception {
        final ServletContext context = ServletFakes.servletContext();
        servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServletConfig.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) {
                        // Any other config call, such as an init parameter lookup, gets null, so
                        // the servlet runs with no init parameters.
                        return m.getName().equals("getServletContext") ? context : null;
                    }
                }));
    }

    @Test
    public void pageRequestCreatesItsPageBeanAndRenders() throws Exception {
        Map<String, String> none = Collections.emptyMap();
        HttpServletRequest request = ServletFakes.request("/pages/FormAction.form", none);
        StringWriter body = new StringWriter();
        servlet.service(request, ServletFakes.response(body));
        // The page bean is stored as a request attribute named after the page in the path,
        // "FormAction".
        assertNotNull(request.getAttribute("FormAction"));
        assertEquals("", body.toString());
    }

    /**
     * With no bean named noSuchBean and no error page configured, the exception escapes service
     * instead of being written to the response.
     */
    @Test(expected = PageFlowException.class)
    public void unknownPageBeanWithoutErrorPageFails() throws Exception {
        Map<String, String> none = Collections.emptyMap();
        servlet.service(ServletFakes.request("/pages/noSuchBean.form", none), ServletFakes.response(new StringWriter()));
    }
}

package com.gallarel.form.api;

import java.util.HashMap;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.engine.MFormExecutionImpl;
import com.gallarel.form.engine.foundation.MFormPropertiesImpl;
import com.gallarel.form.web.listener.SessionContextHolder;

/**
 * The static context of the current request: parameters, request and session attributes, the
 * logged-on user, the phase, the tenant, the form properties and the Spring services.
 * The request is the one SessionContextListener bound to the thread, else the one of the current
 * faces context. Without any request (start-up, tests) attributes live in a per-thread map.
 */
public class MFormContext {
    public static final String USER_KEY = "com.gallarel.form.api.MFormContext.USER";
    public static final String PHASE_KEY = "matrix_phaseId";
    public static final String TENANT_KEY = "tenantId";
    public static final String DEFAULT_TENANT_ID = "default";
    public static final String OUTTER_ORG_KEY = "com.gallarel.form.api.MFormContext.OUTTER_ORG";
    /** Phase used before anyone set one: implementation (3). */
    public static final int DEFAULT_PHASE = 3;

    private static volatile ApplicationContext applicationContext;
    private static final MFormExecutionService executionService = new MFormExecutionImpl();

    private static final ThreadLocal<Map<String, Object>> localRequest = new ThreadLocal<Map<String, Object>>() {
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };
    private static final ThreadLocal<Map<String, Object>> localSession = new ThreadLocal<Map<String, Object>>() {
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    /** Sets the Spring context that getService uses instead of the web application's one. */
    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        if (applicationContext != null) {
            return applicationContext;
        }
        ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
        if (context == null) {
            HttpServletRequest request = getRequest();
            if (request != null) {
                ServletContext servletContext = request.getServletContext();
                context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
            }
        }
        return context;
    }

    /** The Spring bean of that name, null when there is none; IllegalStateException when no Spring context is up. */
    public static Object getService(String name) {
        ApplicationContext context = getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("no Spring application context to look up service " + name);
        }
        // Callers fall back (e.g. to Class.forName) when a name is no bean: answer null for it.
        return context.containsBean(name) ? context.getBean(name) : null;
    }

    public static HttpServletRequest getRequest() {
        HttpServletRequest request = SessionContextHolder.getRequest();
        if (request != null) {
            return request;
        }
        MFacesContext facesContext = MFacesContext.getCurrentInstance();
        if (facesContext != null && facesContext.getExternalContext() != null
                && facesContext.getExternalContext().getRequest() instanceof HttpServletRequest) {
            return (HttpServletRequest) facesContext.getExternalContext().getRequest();
        }
        return null;
    }

    public static HttpSession getSession() {
        HttpServletRequest request = getRequest();
        return request == null ? null : request.getSession(true);
    }

    public static String getParameter(String name) {
        HttpServletRequest request = getRequest();
        if (request == null) {
            Object value = localRequest.get().get(name);
            return value == null ? null : value.toString();
        }
        return request.getParameter(name);
    }

    /** The parameter with single quotes doubled, for the places that paste it into SQL text. */
    public static String getSqlSafeParameter(String name) {
        String value = getParameter(name);
        return value == null ? null : value.replace("'", "''");
    }

    public static Object getRequestAttribute(String name) {
        HttpServletRequest request = getRequest();
        return request == null ? localRequest.get().get(name) : request.getAttribute(name);
    }

    public static void setRequestAttribute(String name, Object value) {
        HttpServletRequest request = getRequest();
        if (request == null) {
            localRequest.get().put(name, value);
        } else {
            request.setAttribute(name, value);
        }
    }

    public static Object getSessionAttribute(String name) {
        HttpSession session = getSession();
        return session == null ? localSession.get().get(name) : session.getAttribute(name);
    }

    public static void setSessionAttribute(String name, Object value) {
        HttpSession session = getSession();
        if (session == null) {
            localSession.get().put(name, value);
        } else {
            session.setAttribute(name, value);
        }
    }

    /** Forgets the per-thread attributes kept when there is no request. */
    public static void clearLocal() {
        localRequest.remove();
        localSession.remove();
    }

    public static MFUser getUser() {
        return (MFUser) getSessionAttribute(USER_KEY);
    }

    public static void setUser(MFUser user) {
        setSessionAttribute(USER_KEY, user);
    }

    public static int getPhaseId() {
        Object phase = getSessionAttribute(PHASE_KEY);
        return phase instanceof Integer ? ((Integer) phase).intValue() : DEFAULT_PHASE;
    }

    public static void setPhaseId(int phaseId) {
        setSessionAttribute(PHASE_KEY, Integer.valueOf(phaseId));
    }

    /** The tenant of the session, else the default tenant. */
    public static String getTenantId() {
        Object tenant = getSessionAttribute(TENANT_KEY);
        return tenant == null ? getDefaultTenantId() : tenant.toString();
    }

    public static String getDefaultTenantId() {
        return DEFAULT_TENANT_ID;
    }

    /** True when the users come from an outside organisation system (session flag). */
    public static boolean isOutterOrg() {
        return Boolean.TRUE.equals(getSessionAttribute(OUTTER_ORG_KEY));
    }

    public static MFormExecutionService getExecutionService() {
        return executionService;
    }

    public static MFormProperties getFormProperties() {
        return MFormPropertiesImpl.getInstance();
    }

    /** Form variables of the running form live in the request under their name. */
    public static Object getFormVariable(String name) {
        return getRequestAttribute(name);
    }

    public static void updateFormVariable(String name, Object value) {
        setRequestAttribute(name, value);
    }
}

package com.gallarel.form.web.filter;

import java.io.IOException;

import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Makes a faces context current for the requests it filters (the Struts actions, *.action, and the
 * servlets that ask RenderKitUtils.isMobile() for their request's user agent), as the form servlets do
 * for theirs: the office services that run as actions read their request and response from
 * MFacesContext.getCurrentInstance(). The context is released when the request ends.
 */
public class FacesContextFilter implements Filter {
	private ServletContext servletContext;

	public void init(FilterConfig config) {
		servletContext = config.getServletContext();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		MFacesContextFactory factory = (MFacesContextFactory) MFactoryFinder.getFactory(MFactoryFinder.FACES_CONTEXT_FACTORY);
		MLifecycleFactory lifecycles = (MLifecycleFactory) MFactoryFinder.getFactory(MFactoryFinder.LIFECYCLE_FACTORY);
		MFacesContext context = factory.getFacesContext(servletContext, request, response,
				lifecycles.getLifecycle(MLifecycleFactory.DEFAULT_LIFECYCLE));
		try {
			chain.doFilter(request, response);
		} finally {
			context.release();
		}
	}

	public void destroy() {
	}
}

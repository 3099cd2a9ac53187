/*
 * Runs FacesContextFilter, with fake servlet objects, around a chain whose only step is an archive
 * service call. It checks that the service writes its answer to the response of the filtered
 * request and that the faces context is gone once the filter returns.
 */
package com.gallarel.form.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarel.form.faces.lifecycle.ServletFakes;
import com.gallarel.office.archive.service.ArchiveService;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

public class FacesContextFilterTest {

	/** An office action that reads its request and response from the faces context answers its caller. */
	@Test
	public void actionAnswersThroughTheFacesContextOfItsRequest() throws Exception {
		final ServletContext servletContext = ServletFakes.servletContext();
		FacesContextFilter filter = new FacesContextFilter();
		// The filter is initialised with a config that gives only its name and the fake servlet
		// context.
		filter.init(new FilterConfig() {
			public String getFilterName() {
				return "facesContext";
			}

			public ServletContext getServletContext() {
				return servletContext;
			}

			public String getInitParameter(String name) {
				return null;
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		});
		StringWriter body = new StringWriter();
		filter.doFilter(ServletFakes.request("/archive/archive_isRepeatName.action", new HashMap<String, String>()),
				ServletFakes.response(body), new FilterChain() {
					public void doFilter(ServletRequest request, ServletResponse response) {
						// without a name to look for the answer is no
						new ArchiveService().isRepeatName();
					}
				});
		// The answer is read from the body that the fake response wrote into; a null current
		// instance afterwards shows that the filter released the context it set up.
		assertEquals("{'result':false}", body.toString());
		assertNull(MFacesContext.getCurrentInstance());
	}
}

package com.gallarel.form.core.web;

import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.core.page.BasePage;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.event.MPhaseEvent;
import javax.matrix.faces.event.MPhaseId;
import javax.matrix.faces.event.MPhaseListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitPageBeanPhaseListener implements MPhaseListener {
	protected Log logger = LogFactory.getLog(getClass());
	private static final long serialVersionUID = 1L;

	public void afterPhase(MPhaseEvent event) {
	}

	/**
	 * Runs before every phase; the call is made only for its side effect of creating the current
	 * page bean, and the result is discarded.
	 */
	public void beforePhase(MPhaseEvent event) {
		// 初始化pageBean: only a page view (<bean>.form through MFacesServlet) names one; the form
		// servlets set their own view root, and the view of a form (<form>.form) carries its form's
		// template id.
		MUIViewRoot root = event.getFacesContext().getViewRoot();
		if (root != null && root.getViewId() != null && root.getViewId().endsWith(".form") && root.getFormTId() == null)
			getPageBean(event);
	}

	private BasePage getPageBean(MPhaseEvent event) {
		return ElHelper.getCurrentPageBean(event.getFacesContext());
	}

	/**
	 * ANY_PHASE makes beforePhase fire for each lifecycle phase, so the page bean is requested
	 * repeatedly per request.
	 */
	public MPhaseId getPhaseId() {
		return MPhaseId.ANY_PHASE;
	}

}

package com.gallarel.form.engine.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.faces.context.ExternalContextImpl2;
import com.gallarel.form.faces.context.FacesContextImpl2;
import com.gallarel.form.faces.lifecycle.LifecycleImpl2;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.servlet.RunningProgram;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.Arrays;
import java.util.Collections;

import javax.matrix.faces.context.MFacesContext;

import org.apache.tuscany.sdo.util.SDOUtil;
import org.junit.Test;

public class WriteBackTriggerTest {

	/** A mapped date is copied as it is by the write-back triggers, and only arithmetic is computed. */
	@Test
	public void writeBackKeepsDatesAndComputesArithmetic() {
		assertEquals("2024-01-05", new FlowTriggerHelper().getCaculateResult("2024-01-05"));
		assertEquals("2024-01-05", new DataTriggerHelper().getCaculateResult("2024-01-05"));
		assertEquals(6, ((Number) new FlowTriggerHelper().getCaculateResult("2*3")).intValue());
	}

	/** A mapped word that is no formula is copied as it is by the pre-control and data triggers, not run as script. */
	@Test
	public void triggersCopyAWordAsItIs() {
		assertEquals("open", new BeforeControlHelper().getCaculateResult("open"));
		assertEquals("open", new DataTriggerHelperCopy().getCaculateResult("open"));
	}

	/** On a form with a file upload, a mapping of a plain field copies its value, and only the upload's mapping copies files. */
	@Test
	public void onlyTheFileUploadsMappingIsAFileCopy() {
		AuthorizationItem upload = new AuthorizationItem(), title = new AuthorizationItem();
		upload.setId("attach");
		upload.setType("fileUpload");
		title.setId("title");
		title.setType("input");
		FormModel model = new FormModel();
		model.setAuthorizationItems(Arrays.asList(upload, title));
		MFacesContext context = new FacesContextImpl2(new ExternalContextImpl2(null, null, null), new LifecycleImpl2());
		try {
			context.getExternalContext().getRequestMap().put(ActionConstants.FORM_MODEL, model);
			assertEquals(3, new DataTriggerHelperCopy().isFileProperty("#{mainEntityVar.title}"));
			assertEquals(1, new DataTriggerHelperCopy().isFileProperty("#{mainEntityVar.attach}"));
		} finally {
			context.release();
		}
	}

	/** A main-form text goes into a trigger's conditions and mapping formula as the text it is, a quote and braces included. */
	@Test
	public void mainFormTextGoesIntoConditionsAndFormulasAsItIs() throws Exception {
		RunningProgram.context();
		HelperContext sdo = SDOUtil.createHelperContext();
		sdo.getXSDHelper().define("<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='wb'><complexType name='Main'>"
				+ "<sequence><element name='name' type='string'/></sequence></complexType></schema>");
		DataObject main = sdo.getDataFactory().create("wb", "Main");
		FormVariable variable = new FormVariable();
		variable.setId("main");
		variable.setType("DataObject");
		FormModel model = new FormModel();
		model.setFormVariables(Collections.singletonList(variable));
		MFacesContext context = new FacesContextImpl2(new ExternalContextImpl2(null, null, null), new LifecycleImpl2());
		try {
			context.getExternalContext().getRequestMap().put(ActionConstants.FORM_MODEL, model);
			context.getExternalContext().getRequestMap().put("main", main);
			main.set("name", "O'Brien");
			assertTrue(DataTriggerHelper.getFlag(new ExpressionConvertHelper().getConditionResult("#{main.name} != 'Smith'")));
			main.set("name", "Issue #{12}");
			assertEquals("Issue #{12}", new ExpressionConvertHelper().getFormulaResult("#{main.name}", null, null, null, null, null));
			assertTrue(ExpressionHelper.getFlag(new ExpressionHelper().getConditionResult("#{main.name} != 'Issue 12'")));
		} finally {
			context.release();
		}
	}
}

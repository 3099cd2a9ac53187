package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.ByteArrayInputStream;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class FormContentHelperTest {

	private static final String FORM = "<form id=\"order\" name=\"Order\">"
			+ "<formVariables><formVariable id=\"orderEntityVar\" type=\"DataObject\" entity=\"office.order.Order\""
			+ " initType=\"autoLoad\" initValue=\"#{param.id}\"><testData/></formVariable></formVariables>"
			+ "<actions><action id=\"save\" name=\"Save\" type=\"custom\" success=\"done()\">"
			+ "<operations><operation name=\"save\" service=\"OrderService\" method=\"save\">"
			+ "<input><part name=\"order\" initType=\"DataObject\" toType=\"DataObject\" value=\"#{orderEntityVar}\"/></input>"
			+ "</operation></operations></action></actions>"
			+ "<view viewId=\"order\"><table><tr><td colspan=\"2\" onclick=\"go()\"><input id=\"pwd\" isSecret=\"true\"/></td>"
			+ "</tr></table></view>"
			+ "</form>";

	/**
	 * A stored form read for the runtime gives its variables, actions and view; written out and
	 * read again it gives the same.
	 */
	@Test
	public void runtimeFormSurvivesReadWriteRead() throws Exception {
		FormContentHelper helper = new FormContentHelper();
		FormModel model = helper.parseDocument(new ByteArrayInputStream(FORM.getBytes("UTF-8")), false);
		check(model);
		FormModel again = helper.parseDocument(helper.genDocument(model, false), false);
		check(again);
	}

	/** A form that shows the loading mask keeps it when the designer writes it out and reads it back. */
	@Test
	public void loadingFlagSurvivesTheDesignersWriteAndRead() throws Exception {
		FormContentHelper helper = new FormContentHelper();
		FormModel model = helper.parseDocument(new ByteArrayInputStream(FORM.replace("<view ", "<view isLoading=\"true\" ").getBytes("UTF-8")), true);
		assertTrue(model.getViewRoot().getIsLoading());
		FormModel again = helper.parseDocument(helper.genDocument(model, true), true);
		assertTrue(again.getViewRoot().getIsLoading());
	}

	/** The view's load script and styles are kept when the designer's helper writes the view alone and reads it back. */
	@Test
	public void viewSettingsSurviveTheDesignersViewDocument() throws Exception {
		MUIViewRoot view = DesignTimeCompHelper.parseViewRootContent(DocumentHelper.parseText(
				"<view viewId=\"order\" onLoad=\"init()\" style=\"color:red\" styleClass=\"wide\"/>").getRootElement());
		MUIViewRoot again = DesignTimeCompHelper.parseDocument(
				new ByteArrayInputStream(DesignTimeCompHelper.genDocument(view).asXML().getBytes("UTF-8")));
		assertEquals("init()", again.getOnLoad());
		assertEquals("color:red", again.getStyle());
		assertEquals("wide", again.getStyleClass());
	}

	/** Settings made in the designer on a vertical container and a title panel are written out and read back. */
	@Test
	public void layoutSettingsSurviveTheDesignersWriteAndRead() throws Exception {
		VerticalContainer box = new VerticalContainer();
		box.setDisplayId("vbox");
		VerticalContainer boxAgain = (VerticalContainer) DesignTimeCompHelper.parseElement(DesignTimeCompHelper.genElement(box, "VerticalContainer"));
		assertEquals("vbox", boxAgain.getDispalyId());
		MUIComponent panel = DesignTimeCompHelper.parseElement(DocumentHelper.parseText("<TitlePanel showFooterSpacer=\"true\"/>").getRootElement());
		UITitlePanel panelAgain = (UITitlePanel) DesignTimeCompHelper.parseElement(DesignTimeCompHelper.genElement(panel, "TitlePanel"));
		assertTrue(panelAgain.isShowFooterSpacer());
	}

	private static void check(FormModel model) {
		assertEquals("order", model.getId());
		FormVariable var = (FormVariable) model.getFormVariables().get(0);
		assertEquals("office.order.Order", var.getEntity());
		assertEquals("#{param.id}", var.getInitValue());
		FormEvent save = model.getAction("save");
		assertEquals("done()", save.getSuccessJS());
		Operation op = save.getOperations().get(0);
		assertEquals("OrderService", op.getService());
		assertEquals("#{orderEntityVar}", op.getInputs().get(0).getValue());
		assertEquals("order", model.getViewRoot().getViewId());
		MUIComponent td = model.getViewRoot().getChildren().get(0).getChildren().get(0).getChildren().get(0);
		assertTrue(td instanceof UITd);
		assertEquals(Integer.valueOf(2), ((UITd) td).getColspan());
		assertEquals("go()", ((UITd) td).getOnclick());
		// a literal given through the string twin sets the property itself
		assertTrue(((InputText) td.getChildren().get(0)).getIsSecret());
		// the id and the other attributes of the faces base classes are kept too
		assertEquals("pwd", td.getChildren().get(0).getId());
	}
}

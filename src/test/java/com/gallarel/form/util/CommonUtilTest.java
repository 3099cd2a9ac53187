package com.gallarel.form.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommonUtilTest {

	/** A form is a document form when one of its variables holds the document instance entity. */
	@Test
	public void docFormIsKnownByItsVariable() {
		FormModel model = new FormModel();
		List vars = new ArrayList();
		vars.add(variable("office.order.Order"));
		model.setFormVariables(vars);
		assertFalse(CommonUtil.isDocForm(model));
		vars.add(variable(CommonUtil.DOC_INSTANCE_ENTITY));
		assertTrue(CommonUtil.isDocForm(model));
		assertFalse(CommonUtil.isDocForm(null));
	}

	/** Placeholders with regular expression characters are replaced as plain text. */
	@Test
	public void replaceAllIsLiteral() {
		assertEquals("M_DEP = 'x' and M_DEP is not null", CommonUtil.replaceAll(
				"#{a.depId} = 'x' and #{a.depId} is not null", "#{a.depId}", "M_DEP"));
	}

	private static FormVariable variable(String entity) {
		FormVariable var = new FormVariable();
		var.setEntity(entity);
		return var;
	}
}

package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.form.FormModel;

import javax.matrix.faces.component.MUIViewRoot;

import org.junit.Test;

public class FormRefactorHelperTest {

	/**
	 * Renaming entity office.Person renames it in a form's script, and leaves the longer name
	 * office.PersonAddress and the other name officeXPerson as they are.
	 */
	@Test
	public void renamingAnEntityRenamesOnlyThatNameInAScript() {
		FormModel model = new FormModel();
		model.setViewRoot(new MUIViewRoot());
		Operation operation = new Operation();
		operation.setType("custom");
		operation.setContent("load('office.Person'); load('office.PersonAddress'); load('officeXPerson');");
		FormEvent event = new FormEvent();
		event.getOperations().add(operation);
		model.setInitEvent(event);
		new FormRefactorHelper().refactorFormEntity(model, "office.Person", "office.People");
		assertEquals("load('office.People'); load('office.PersonAddress'); load('officeXPerson');", operation.getContent());
	}
}

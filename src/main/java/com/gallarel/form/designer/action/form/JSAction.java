/*
 * Turns the event-handler properties of one designer component into a list of name and value
 * JSValue entries for a JS effects page. getList takes the component stored under COMPONENT_MODEL
 * in the session, or else the view root of the FORM_MODEL attribute. It then picks one fixed set
 * of handler names by component type. Each entry copies the getter's value at call time, and
 * nothing in this class writes entries back to the component. getNewComponent gives an empty
 * ActionSupport to the create flow inherited from CommonComponentAction.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.component.basic.JSValue;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.html.MHtmlGraphicImage;
import javax.matrix.faces.component.html.MHtmlOutputLabel;

/**
 * JS效果操作
 */
public class JSAction extends CommonComponentAction {
	/**
	 * Each new JS effect starts as an empty action support object.
	 */
	@Override
	protected MUIComponent getNewComponent() {
		return new ActionSupport();
	}
	

	@Override
	protected List getList() {
		// Builds the list fresh each call from the component's handler properties, so items are
		// views, not stored entries.
		List items = new ArrayList();

		// The session attribute must be a MUIComponentBase; any other stored type makes this cast
		// throw ClassCastException.
		MUIComponentBase component = (MUIComponentBase) getRequest()
				.getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
		// Without a component being edited, the root of the live form model, not its copy, is
		// used.
		if(component==null){
			// This reads FORM_MODEL, the live model, and not FORM_MODEL_COPY, which the sibling
			// actions use.
			FormModel model = (FormModel) getRequest().getSession().getAttribute(
					ActionConstants.FORM_MODEL);
			// If FORM_MODEL is missing from the session, model is null and this call throws
			// NullPointerException.
			component = model.getViewRoot();
		}
		// Order of checks matters: a component matching several types gets only the first matching
		// branch.
		if (component instanceof MUIInput) {
			// Inputs give six entries, in order: onclick, onblur, onchange, ondbclick, onfocus,
			// onselect. The page can therefore rely on each index, for example index 5 being
			// onselect.
			MUIInput inputComponent = (MUIInput) component;
			JSValue jsValue = new JSValue();
			jsValue.setJsName("onclick");
			jsValue.setValue(inputComponent.getOnclick());
			items.add(jsValue);
			
			jsValue = new JSValue();
			jsValue.setJsName("onblur");
			jsValue.setValue(inputComponent.getOnblur());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onchange");
			jsValue.setValue(inputComponent.getOnchange());
			items.add(jsValue);

			jsValue = new JSValue();
			// The entry is named "ondbclick" but holds the double-click handler value; names must
			// match what the page expects.
			jsValue.setJsName("ondbclick");
			jsValue.setValue(inputComponent.getOndblclick());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onfocus");
			jsValue.setValue(inputComponent.getOnfocus());
			items.add(jsValue);

			// Inputs expose onselect; commands below expose pre and post click handlers instead.
			jsValue = new JSValue();
			jsValue = new JSValue();
			jsValue.setJsName("onselect");
			jsValue.setValue(inputComponent.getOnselect());
			items.add(jsValue);
		} else if (component instanceof MUICommand) {
			// Commands give seven entries: the first five match the input branch, followed by
			// onpreclick at index 5 and onpostclick at index 6.
			MUICommand commandOne = (MUICommand) component;
			JSValue jsValue = new JSValue();
			jsValue.setJsName("onclick");
			jsValue.setValue(commandOne.getOnclick());
			items.add(jsValue);
			
			jsValue = new JSValue();
			jsValue.setJsName("onblur");
			jsValue.setValue(commandOne.getOnblur());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onchange");
			jsValue.setValue(commandOne.getOnchange());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("ondbclick");
			jsValue.setValue(commandOne.getOndblclick());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onfocus");
			jsValue.setValue(commandOne.getOnfocus());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue = new JSValue();
			// Pre-click and post-click handlers are offered only in this command branch.
			jsValue.setJsName("onpreclick");
			jsValue.setValue(commandOne.getOnpreclick());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue = new JSValue();
			jsValue.setJsName("onpostclick");
			jsValue.setValue(commandOne.getOnpostclick());
			items.add(jsValue);

		} else if (component instanceof MHtmlOutputLabel) {
			// Labels give four entries, onclick, onblur, ondbclick and onfocus. There is no
			// onchange, so here index 2 is ondbclick, unlike the input and command lists.
			MHtmlOutputLabel outputOne = (MHtmlOutputLabel) component;

			JSValue jsValue = new JSValue();
			jsValue.setJsName("onclick");
			jsValue.setValue(outputOne.getOnclick());
			items.add(jsValue);
			jsValue = new JSValue();
			jsValue.setJsName("onblur");
			jsValue.setValue(outputOne.getOnblur());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("ondbclick");
			jsValue.setValue(outputOne.getOndblclick());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onfocus");
			jsValue.setValue(outputOne.getOnfocus());
			items.add(jsValue);
		} else if (component instanceof MHtmlGraphicImage) {
			// Images give just two entries, onclick at index 0 and ondbclick at index 1.
			MHtmlGraphicImage imgOne = (MHtmlGraphicImage) component;

			JSValue jsValue = new JSValue();
			jsValue.setJsName("onclick");
			jsValue.setValue(imgOne.getOnclick());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("ondbclick");
			jsValue.setValue(imgOne.getOndblclick());
			items.add(jsValue);

		} else if (component instanceof Tree) {
			// Trees use camel-case names: onRemove, onMoveUp, onMoveDown, onDrop and onSelect,
			// five entries in that order.
			Tree tree = (Tree) component;

			JSValue jsValue = new JSValue();
			jsValue.setJsName("onRemove");
			jsValue.setValue(tree.getOnRemove());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onMoveUp");
			jsValue.setValue(tree.getOnMoveUp());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onMoveDown");
			jsValue.setValue(tree.getOnMoveDown());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onDrop");
			jsValue.setValue(tree.getOnDrop());
			items.add(jsValue);

			jsValue = new JSValue();
			jsValue.setJsName("onSelect");
			jsValue.setValue(tree.getOnSelect());
			items.add(jsValue);

		}else if (component instanceof DynamicTreeNode){
			// Dynamic tree nodes give three entries, onRemove, onDrop and onSelect, and have no
			// move-up or move-down handlers.
			DynamicTreeNode tree = (DynamicTreeNode)component;

			JSValue jsValue = new JSValue();
	        jsValue.setJsName("onRemove");
	        jsValue.setValue(tree.getOnRemove());
	        items.add(jsValue);
	          
	        jsValue = new JSValue();
	        jsValue.setJsName("onDrop");
	        jsValue.setValue(tree.getOnDrop());
	        items.add(jsValue);
	          
	        jsValue = new JSValue();
	        jsValue.setJsName("onSelect");
	        jsValue.setValue(tree.getOnSelect());
	        items.add(jsValue);
			
		}

		// Any component that matches none of the six branches yields an empty list rather than
		// null, so callers can iterate the result without a null check.
		return items;

	}
}

/*
 * Runs the whole-form editing cycle in the designer. create() builds a view root holding one
 * layout, and puts a Form inside it. edit() deep-copies the session form model into the
 * FORM_MODEL_COPY slot. editPart() then exposes that copy to the view as "var", and update() moves
 * the copy into the FORM_MODEL slot and removes the copy attribute. Because of this, edit() must
 * run before the other two. The role tree handlers hand role reordering to an org service.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.client.foundation.org.service.OrgService;
import com.gallarel.client.foundation.org.service.OrgServiceImpl;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.UIViewRoot;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.layout.UIAbsoluteLayout;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.form.FormModel;

import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIViewRoot;

/**
 * 表单操作
 */
public class FormAction extends AbstractComponentAction {

	@Override
	public MUIComponent create() {
		UIViewRoot root = new UIViewRoot();
		// relative
		String layout = this.getRequest().getParameter("layout");

		// A missing or blank "layout" means relative; any other value, such as "grid", gives an
		// absolute layout.
		if (layout == null || layout.trim().length() == 0) {
			layout = "relative";
		}

		if ("relative".equals(layout)) {
			UIRelativeLayout uiLayout = new UIRelativeLayout();
			root.getChildren().add(uiLayout);
		} else {
			UIAbsoluteLayout uiLayout = new UIAbsoluteLayout();
			root.getChildren().add(uiLayout);
		}
		Form form = new Form();
		// The form goes inside the layout just added as the root's only child, not directly under
		// the root.
		root.getChildren().get(0).getChildren().add(form);

		return root;
	}

	@Override
	public MUIComponent edit() {
		FormModel model = (FormModel) getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL);
		FormModel copy = cloneFormModel(model);

		getRequest().getSession().setAttribute(ActionConstants.FORM_MODEL_COPY,
				copy);
		// The result of edit is the session copy, not a return value.
		return null;
	}

	@Override
	public void editPart() {
		FormModel model = (FormModel) getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL_COPY);
		getRequest().setAttribute("var", model);

	}

	@Override
	public void update() {
		FormModel model = (FormModel) getRequest().getSession()
				.getAttribute(ActionConstants.FORM_MODEL_COPY);
		getRequest().getSession().setAttribute(ActionConstants.FORM_MODEL,
				model);
		getRequest().getSession().removeAttribute(
				ActionConstants.FORM_MODEL_COPY);
	}

	/**
	 * Clones by serializing the model into a byte buffer and reading it back through DeepCopy. Any
	 * exception is printed and the method returns null, so FORM_MODEL_COPY then holds null.
	 */
	private FormModel cloneFormModel(FormModel model) {
		try {
			Timestamp start = new Timestamp(System.currentTimeMillis());
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(model);
			out.flush();
			Timestamp end = new Timestamp(System.currentTimeMillis());
			start = new Timestamp(System.currentTimeMillis());
			FormModel copy = (FormModel) DeepCopy.getFromCopy(fbos);
			end = new Timestamp(System.currentTimeMillis());
			start = new Timestamp(System.currentTimeMillis());
			// After deserialization, the attribute values and descriptor maps of the whole view
			// tree are set again from the original tree.
			copyAttributes(model.getViewRoot(), copy.getViewRoot());
			end = new Timestamp(System.currentTimeMillis());
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 复制视图根及其子组件的attributesValue和descriptorMap
	 */
	private void copyAttributes(MUIViewRoot oldOne, MUIViewRoot newOne) {
		if (newOne == null || oldOne == null)
			return;
		newOne.setAttributesValue(oldOne.getAttributesValue());
		newOne.setDescriptorMap(oldOne.getDescriptorMap());
		// Recursion starts only when the new root has children.
		if (newOne.getChildCount() > 0) {
			copyChildAttributes(oldOne.getChildren(), newOne.getChildren());
		}
	}

	private void copyChildAttributes(List<MUIComponent> olds,
			List<MUIComponent> news) {
		// Old and new children are matched by position, so the new list must be at least as long
		// as the old one and in the same order, as a serialized copy is.
		for (int i = 0; i < olds.size(); i++) {
			MUIComponent oldCmp = olds.get(i);
			MUIComponent newCmp = news.get(i);
			((MUIComponentBase) newCmp).setDescriptorMap(((MUIComponentBase) oldCmp)
					.getDescriptorMap());
			((MUIComponentBase) newCmp).setAttributesValue(((MUIComponentBase) oldCmp)
					.getAttributesValue());
			if (newCmp.getChildCount() > 0) {
				copyChildAttributes(oldCmp.getChildren(), newCmp.getChildren());
			}
		}

	}

	public boolean removeTreeNode(MatrixClientTreeNode mtn,
			MatrixClientTreeNode parentNode, Tree tree) {
		boolean result = true;
		String id = mtn.getEntityId();
		// A node whose entity id is null or blank is rejected at once with false.
		if (id == null || id.trim().length() <= 0) {
			return false;
		}
		// Apart from a blank id, the result is false only if looking up the DataService throws.
		try {
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			String text = "aaa";
			text = text + "";

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean moveUpRoleTreeNode(MatrixClientTreeNode mtn,
			MatrixClientTreeNode previousmtn, MatrixClientTreeNode parentmtn,
			Tree tree) {

		// A new service instance is created on each call, and only the node's entity id is passed
		// on. The other nodes and the tree are not used.
		OrgService service = new OrgServiceImpl();
		return service.moveRoleUp(mtn.getEntityId());

	}

	public boolean moveDownRoleTreeNode(MatrixClientTreeNode mtn,
			MatrixClientTreeNode nextmtn, MatrixClientTreeNode parentmtn,
			Tree tree) {
		OrgService service = new OrgServiceImpl();
		return service.moveRoleDown(mtn.getEntityId());
	}

}

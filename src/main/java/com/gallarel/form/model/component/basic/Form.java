/*
 * Defines the form container component: the renderer type mirrors the family, the tag name follows
 * the global form type, and encodeAll writes the opening output, then the children, then the
 * closing output.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractForm;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.config.MatrixUIComponent;
import com.gallarel.form.util.CommonUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

@MatrixUIComponent(displayName="Form",family="matrix.faces.SmartClientForm",
	renderType="matrix.faces.SmartClientForm",
	name = "Form",
	parentType = "form")
public class Form extends AbstractForm {
	
	public Form() {
		// getFamily returns a constant here, so the renderer type becomes
		// matrix.faces.SmartClientForm.
		this.setRendererType(this.getFamily());
	}
	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientForm";
	}
	
	@MatrixUIAttribute
	private String lablePosition="";
	@MatrixUIAttribute
	private String parentId;

	
	@Override
	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			return "form";
		} else {
			return "Form";
		}
	}
	
	public String getLablePosition() {
		return lablePosition;
	}
	public void setLablePosition(String lablePosition) {
		this.lablePosition = lablePosition;
	}

	
	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(String parentId) {
		this.parentId=parentId;
	}
	
	@Override
	public void encodeAll(MFacesContext context) throws IOException {
		encodeBegin(context);
		// If the form does not render its own children, each child runs its own encodeAll, so
		// nested components get their full begin, children and end cycle.
		if(getRendersChildren()) {
			encodeChildren(context);
		} else {
			if (getChildCount() > 0) {
				Iterator kids =  getChildren().iterator();
					
				while (kids.hasNext()) {
					MUIComponent kid = (MUIComponent) kids.next();
					kid.encodeAll(context);
				}
			}
		}
		// Runs last so the closing output follows all child markup.
		encodeEnd(context);
	}	
}

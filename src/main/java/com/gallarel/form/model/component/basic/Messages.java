/*
 * Extends MHtmlMessages with annotated display settings and its own child encoding. encodeAll
 * writes the component's start, then its children, then its end, so the component's own output
 * surrounds the children's output. position, timeoutValue and displayImage start with preset
 * values that hold until a setter replaces them.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.html.MHtmlMessages;
import javax.matrix.faces.context.MFacesContext;

/*
 * 重写此类可以添加自定义组件属性
 */
public class Messages extends MHtmlMessages {
	@MatrixUIAttribute
	private String displayType;

	public Messages() {
		setRendererType("matrix.faces.Messages");
	}

	public String getFamily() {
		return "matrix.faces.Messages";
	}

	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			// The tag is Messages when isMatrixFormType() is true, otherwise the singular Message.
			return "Messages";
		} else {
			return "Message";
		}
	}

	@MatrixUIAttribute
	private String position = "float:right;bottom:35px;";

	@MatrixUIAttribute
	private int timeoutValue = 1000;

	@MatrixUIAttribute
	private Boolean displayImage = false;

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public Boolean getDisplayImage() {
		// Returns the field as is, so setDisplayImage(null) makes this getter return null despite
		// the false default.
		return displayImage;
	}

	public void setDisplayImage(Boolean displayImage) {
		this.displayImage = displayImage;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getTimeoutValue() {
		return timeoutValue;
	}

	public void setTimeoutValue(int timeoutValue) {
		this.timeoutValue = timeoutValue;
	}

	public void encodeAll(MFacesContext context) throws IOException {
		encodeBegin(context);
		// When the component renders its own children, encodeChildren handles them. Otherwise each
		// child encodes itself fully through encodeAll, which recurses down the tree.
		if (getRendersChildren()) {
			encodeChildren(context);
		} else {
			// Checking the count first means no iterator is built when there are no children.
			if (getChildCount() > 0) {
				Iterator kids = getChildren().iterator();
				while (kids.hasNext()) {
					MUIComponent kid = (MUIComponent) kids.next();
					kid.encodeAll(context);
				}
			}
		}
		encodeEnd(context);
	}
}

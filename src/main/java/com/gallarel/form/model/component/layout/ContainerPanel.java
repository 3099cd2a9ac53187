/*
 * Models a positioned container panel that renders its children and decides on each request
 * whether to draw itself. Most getters use a field that was set locally and otherwise evaluate the
 * matching value expression in the current EL context. encodeAll runs a visibility check unless
 * the panel's direct parent is a FormItem, then encodes the begin tag, the children and the end
 * tag. saveState and restoreState move every attribute through an 11-slot array in the same order.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.html.MHtmlPanelGroup;
import javax.matrix.faces.context.MFacesContext;

public class ContainerPanel extends MHtmlPanelGroup {
	@MatrixUIAttribute
	Boolean middle;
	@MatrixUIAttribute
	Boolean outDiv;

	@MatrixUIAttribute
	String left;

	@MatrixUIAttribute
	String top;
	@MatrixUIAttribute(elType = "Value")
	String url;
	@MatrixUIAttribute
	private String styleClass;

	@MatrixUIAttribute
	private Boolean overwrite;
	/**
	 * Not a tag attribute, so it is set only through its setter, yet it is still saved in slot 8
	 * of the state array.
	 */
	private String relativeFormUuid;

	@MatrixUIAttribute
	private Boolean isParent;

	/**
	 * saveState and restoreState both use this as the current state array. No other method reads
	 * it.
	 */
	private Object[] values;
	@MatrixUIAttribute(elType = "Value")
	Boolean isURLPanel;

	public ContainerPanel() {
		this.setRendererType("matrix.faces.ContainerPanel");

	}

	public String getFamily() {
		return "matrix.faces.Layout";
	}

	/**
	 * Returns a Boolean but never null: a missing field, a missing expression or a null expression
	 * result all give false. Once setMiddle sets the field, the expression is ignored.
	 */
	public Boolean getMiddle() {
		if (middle != null) {
			return middle;
		} else {
			ValueExpression powerExpression = getValueExpression("middle");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				Boolean ret = (Boolean) powerExpression.getValue(el);

				if (ret == null) {
					return false;
				} else {
					return ret;
				}
			}
		}

		return false;
	}

	public void setMiddle(boolean middle) {
		this.middle = middle;

	}

	/**
	 * Same fallback as getMiddle, with false for every case where nothing is set.
	 */
	public Boolean getOutDiv() {
		if (outDiv != null) {
			return outDiv;
		} else {
			ValueExpression powerExpression = getValueExpression("outDiv");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				Boolean ret = (Boolean) powerExpression.getValue(el);

				if (ret == null) {
					return false;
				} else {
					return ret;
				}
			}
		}

		return false;
	}

	public void setOutDiv(boolean value) {
		this.outDiv = value;

	}

	/**
	 * Returns null when neither the field nor an expression is present. An expression result that
	 * is not a String fails the cast.
	 */
	public String getLeft() {
		if (left != null) {
			return left;
		} else {
			ValueExpression powerExpression = getValueExpression("left");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}

		return null;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getTop() {
		if (top != null) {
			return top;
		} else {
			ValueExpression powerExpression = getValueExpression("top");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}

		return null;
	}

	public void setTop(String top) {
		this.top = top;

	}

	/**
	 * While the field is null, the url expression is evaluated again on every call.
	 */
	public String getUrl() {
		if (url != null) {
			return url;
		} else {
			ValueExpression powerExpression = getValueExpression("url");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}

		return null;
	}

	public void setUrl(String value) {
		this.url = value;

	}

	/**
	 * Looks the value up through getComponentValue, and a null result becomes false.
	 */
	public boolean getIsURLPanel() {
		if (this.isURLPanel != null) {
			return isURLPanel;
		}
		Object object = getComponentValue("isURLPanel");
		return object == null ? false : (Boolean) object;
	}

	public void setIsURLPanel(boolean isURLPanel) {
		this.isURLPanel = isURLPanel;
	}

	public String getStyleClass() {
		if (styleClass != null) {
			return styleClass;
		} else {
			ValueExpression powerExpression = getValueExpression("styleClass");

			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}

		return null;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * This class extends MHtmlPanelGroup rather than AbstractGeneralComponent, so it carries its
	 * own copy of the same lookup: evaluate the bound expression, or return null.
	 */
	protected Object getComponentValue(String propertyName) {
		ValueExpression powerExpression = getValueExpression(propertyName);
		if (powerExpression != null) {
			MFacesContext faces = getFacesContext();
			ELContext el = faces.getELContext();
			return powerExpression.getValue(el);
		}
		return null;
	}

	@Override
	public String getTagName() {
		return "ContainerPanel";
	}
	/**
	 * Overrides the whole encoding pass so the visibility decision is made before encodeBegin. A
	 * hidden panel writes nothing, and none of its children are visited.
	 */
	public void encodeAll(MFacesContext context) throws IOException {

		boolean rendered = true;
		MUIComponent parent = this.getParent();
		// components inside a form item are rendered without the visibility check
		if(!(parent instanceof FormItem)) {
			// The result is stored with setRendered, so the component's rendered flag reflects the
			// same decision afterwards.
			rendered=RenderKitUtils.isRenderCurrentComponent(context, this);
		 this.setRendered(rendered);
			if(!rendered) {
				return ;
			}
		}
		encodeBegin(context);
		// A renderer that handles children gets them all at once. Otherwise each child runs its
		// own encodeAll, so nested ContainerPanels make their own visibility check.
		if (getRendersChildren()) {
			encodeChildren(context);
		} else if (getChildCount() > 0) {
			MUIComponent component;
			Iterator kids = getChildren().iterator();
			while (kids.hasNext()) {
				component = (MUIComponent) kids.next();
				component.encodeAll(context);
			}
		}
		encodeEnd(context);
	}

	/**
	 * Plain accessor with no expression fallback. Null means the attribute was never set.
	 */
	public Boolean getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(Boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getRelativeFormUuid() {
		return relativeFormUuid;
	}

	public void setRelativeFormUuid(String relativeFormUuid) {
		this.relativeFormUuid = relativeFormUuid;
	}

	public Boolean getIsParent() {
		return isParent;
	}
	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	/**
	 * The slot order must match restoreState exactly: 0 holds the parent state, then slots 1 to 10
	 * hold middle, outDiv, left, top, url, styleClass, overwrite, relativeFormUuid, isParent and
	 * isURLPanel.
	 */
	public Object saveState(MFacesContext context) {
		values = new Object[11];
		values[0] = super.saveState(context);
		values[1] = middle;
		values[2] = outDiv;
		values[3] = left;
		values[4] = top;
		values[5] = url;
		values[6] = styleClass;
		values[7] = overwrite;
		values[8] = relativeFormUuid;
		values[9] = isParent;
		values[10] = isURLPanel;
		return values;
	}

	/**
	 * The casts expect the array built by saveState above. A shorter array, or one in a different
	 * order, throws during the restore.
	 */
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		middle = (Boolean) values[1];
		outDiv = (Boolean) values[2];
		left = (String) values[3];
		top = (String) values[4];
		url = (String) values[5];
		styleClass = (String) values[6];
		overwrite = (Boolean) values[7];
		relativeFormUuid = (String) values[8];
		isParent = (Boolean) values[9];
		isURLPanel = (Boolean) values[10];
	}


}

/*
 * Defines a diagram component holding an id, a type, a style and a toolbar flag, with its renderer
 * type and family both taken from static strings. Its getters return the stored fields directly,
 * with no value expression fallback, and the class defines no state saving of its own.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.component.MUIComponentBase;

public class Diagram extends MUIComponentBase {
	private static String renderType = "matrix.faces.Diagram";
	private static String family = "matrix.faces.Diagram";

	@MatrixUIAttribute
	private String diagramId;

	@MatrixUIAttribute
	private String type;

	@MatrixUIAttribute
	private String style;

	/**
	 * Boxed, so an unset toolbar flag reads as null rather than false.
	 */
	@MatrixUIAttribute
	private Boolean hasToolBar;

	public Diagram() {
		setRendererType(Diagram.renderType);
	}

	public String getTagName() {
		return "Diagram";
	}

	public String getFamily() {
		return family;
	}

	public String getDiagramId() {
		return diagramId;
	}

	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public Boolean getHasToolBar() {
		return hasToolBar;
	}

	public void setHasToolBar(Boolean hasToolBar) {
		this.hasToolBar = hasToolBar;
	}
}

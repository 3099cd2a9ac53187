package com.gallarel.form.model.component;

import java.io.Serializable;

/**
 * A component defined in the form settings (ExComponents): name, type, icon, hover text, design-time and runtime renderers, and whether it shows in the palette.
 */
public class UserDefinedComponent implements Serializable {
	private String name;
	private String type;
	private String icon;
	private String hover;
	private String dRender;
	private String rRender;
	private boolean palletitem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHover() {
		return hover;
	}

	public void setHover(String hover) {
		this.hover = hover;
	}

	public String getDRender() {
		return dRender;
	}

	public void setDRender(String dRender) {
		this.dRender = dRender;
	}

	public String getRRender() {
		return rRender;
	}

	public void setRRender(String rRender) {
		this.rRender = rRender;
	}

	public boolean isPalletitem() {
		return palletitem;
	}

	public void setPalletitem(boolean palletitem) {
		this.palletitem = palletitem;
	}

}

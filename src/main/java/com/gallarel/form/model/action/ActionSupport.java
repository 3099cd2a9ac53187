/*
 * A command component that uses the "matrix.faces.Action" renderer, reports the
 * "matrix.faces.Ajax" family and marks itself immediate. It carries an event name, a re-render
 * target, a partial-submit flag that defaults to true, and an action id.
 */
package com.gallarel.form.model.action;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.component.MUICommand;

public class ActionSupport extends MUICommand{

	@MatrixUIAttribute
	private String event;
	
	private String reRender;
	
	/**
	 * The constructor fixes the renderer type and the immediate flag, so every instance starts
	 * with both.
	 */
	public ActionSupport(){
		this.setRendererType("matrix.faces.Action");
		this.setImmediate(true);
	}
	
	public String getFamily() {
		return "matrix.faces.Ajax";
	}

	public String getTagName() {
		return "ActionSupport";
	}

	@MatrixUIAttribute
	private boolean partialSubmit =true;
	
	
	@MatrixUIAttribute
	private String actId;
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getReRender() {
		return reRender;
	}
	public void setReRender(String reRender) {
		this.reRender = reRender;
	}
}

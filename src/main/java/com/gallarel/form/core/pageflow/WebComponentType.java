/*
 * Two component kinds, each mapping to a suffix: PAGE gives form, FLOW gives flow.
 */
package com.gallarel.form.core.pageflow;

public enum WebComponentType {
	PAGE,FLOW;
	public String getSuffix(){
		switch(this){
		case PAGE:
			return "form";
		case FLOW:
			return "flow";
		default:
			return "";
		}
	}
}

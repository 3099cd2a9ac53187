/*
 * Checked exception with a message, thrown by the component actions' get, update and delete.
 */
package com.gallarel.flow.action;

public class FlowDesignerException extends Exception
{
	public FlowDesignerException(String msg){
		super(msg);
	}
}

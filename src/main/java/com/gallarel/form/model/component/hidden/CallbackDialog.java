/*
 * A hidden component written by the callback tag. It only carries two MatrixUIAttribute-marked
 * strings, a method and a target grid id, through plain getters and setters, and getFamily returns
 * null.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.component.MUIComponentBase;

public class CallbackDialog extends MUIComponentBase 
{
	@MatrixUIAttribute
	private String method;
	@MatrixUIAttribute
	private String targetGridId;
	
	@Override
	public String getFamily() 
	{
		return null;
	}

	@Override
	public String getTagName() 
	{
		return "callback";
	}

	public String getMethod() 
	{
		return method;
	}

	public void setMethod(String method) 
	{
		this.method = method;
	}

	public String getTargetGridId() 
	{
		return targetGridId;
	}

	public void setTargetGridId(String targetGridId) 
	{
		this.targetGridId = targetGridId;
	}

}

/*
 * Renders a relative layout as a div through the wrapping layout renderer, adding only the element
 * name and a null fixed-attribute map of its own.
 */
package com.gallarel.form.render.runtime.layout;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UIRelativeLayoutRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName(){
		return "div";
	}
	

	  public void encodeBegin(MFacesContext context, MUIComponent component)
	    throws IOException
	  {
		  // The method only delegates to the parent renderer.
		  super.encodeBegin(context, component);
	  }
	  
	  /**
	   * 用于将界面配置信息加载到渲染元素中，可用于增加额外的属性，如自定义属性，或者其他通过拼串的方式增加内容的属性。
	   * 
	   * @param component
	   * @return map
	   */
	  protected Map<String, String> getFixAttributes(MUIComponent component){
			return null;
	  }
}

/*
 * Renders an absolute layout as a div. If the component's style has no position, it prepends
 * position:absolute to the style attribute before the base layout renderer writes the start tag.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UIAbsoluteLayoutRenderer extends BasicLayoutRenderer {
	

	
	protected String getLocalName(){
		return "div";
	}
	
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		//针对绝对布局的元素，未设置定位时增加位置属性
		String position = RenderKitUtils.getComponentStyleAttr(component, "position");
		// For example, a style of "left:10px" becomes "position:absolute;left:10px", and a missing
		// style becomes "position:absolute;". The new value is stored back into the component's
		// attributes.
		if(FacesUtils.isEmpty(position)){
			Map<String,Object> attrs = component.getAttributes();
			if(attrs != null){
				Object object = attrs.get("style");
				//从内部增加统一的position:absolute属性代码。
				String style = "position:absolute;";
				if(object != null){
					style +=object.toString();
				}
				attrs.put("style", style);
			}
		}
	
		// The base renderer is called after the style attribute has been adjusted, so it sees the
		// updated value.
		super.encodeBegin(context, component);
	}
	
	/**
	 * 用于将界面配置信息加载到渲染元素中，可用于增加额外的属性，如自定义属性，或者其他通过拼串的方式增加内容的属性。
	 * 
	 * @param component
	 * @return map
	 */
	protected Map<String, String> getFixAttributes(MUIComponent component){
		// No fixed attributes are supplied for absolute layouts.
		return null;
	}
}

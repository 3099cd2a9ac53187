/*
 * Writes a component as a literal HTML element. encodeBegin opens a tag named by the component and
 * adds its non-blank attributes, and encodeEnd writes the matching closing tag. Both methods skip
 * components that are not rendered, and both skip Ajax requests, so the opening and closing tags
 * are always written together or not at all.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.model.component.basic.UIHtmlEle;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UIHtmleEleRenderer extends GroupRenderer2 {
	//忽略的样式属性
	List<String> styleExcludes;
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered){
			return;
		}
		if(!AjaxUtils.isAjaxRequest(context)){
			MResponseWriter writer = context.getResponseWriter();

			// 获取控件的基本属性
			UIHtmlEle ele = (UIHtmlEle)component;
			String tagName = ele.getTagName();
			writer.append("<" + tagName +" ");
			
			Map attributes = ele.getEleAttributes();
			// Attributes are written in the map's iteration order, each as key='value'. Entries
			// with a null or blank key, or a null or blank value, are skipped. For example,
			// {class:"box", title:""} writes only class='box'. A non-String key or value makes the
			// cast throw a ClassCastException.
			for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
				String key =  (String)iter.next();
				String value =  (String)attributes.get(key);
				if(key == null || key.trim().length() <1){
					continue;
				}
				if(value != null && value.trim().length() >0){
					writer.append(" "+key+"='");
					writer.append(value);
					writer.append("' ");
				}
			}
			writer.append(" >");
		}
	}

	/**
	 * The closing tag is written only when encodeBegin wrote the opening tag, that is for
	 * rendered components outside Ajax requests.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered || AjaxUtils.isAjaxRequest(context)){
			return;
		}
		UIHtmlEle ele = (UIHtmlEle)component;
		String tagName = ele.getTagName();
		MResponseWriter writer = context.getResponseWriter();
		writer.append("</"+tagName+"> ");
	}
}

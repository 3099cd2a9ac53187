/*
 * Renders the design-time view of a process-opinion component as a script call. It builds a fixed
 * HTML table showing a content header, a department and person line, and a date placeholder. That
 * table is the static contents of an isc.MDCustomComponent, which is then added to the visible
 * parent at the component's visible index. The same markup is written for every component, and
 * only the ids, tag name and layout position vary.
 */
package com.gallarel.office;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ProcessOpinionDRender extends BaseRenderer  {
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException{
		MResponseWriter writer = null;
		// Null context or component is rejected with a localized message before any output is
		// written.
		if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString
                ("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString
                ("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        writer = context.getResponseWriter();
        assert(writer != null);
		
		CustomComponent  customCom = (CustomComponent)component;		
		
		StringBuffer componentRender = new StringBuffer();
		// The markup uses only single quotes, because it is later placed inside a double-quoted
		// script string; a double quote here would end that string early.
		componentRender.append("<table style='width:100%;height:100%;min-height:72px;'>");
		componentRender.append("<tr>");
		componentRender.append("<td colspan='2' style='height:36px;' align='left'>意见内容</td>");
		componentRender.append("</tr>");
		componentRender.append("<tr>");
		componentRender.append("<td width='85%' style='height:36px;color: #0560a6;' align='right'>部门&nbsp;&nbsp;&nbsp;&nbsp;意见人</td>");
		componentRender.append("<td style='color: #0560a6;' align='right'>XXXX年XX月XX日</td>");
		componentRender.append("</tr>");
		componentRender.append("</table>");
		
		//这里的ID为了保证设计IDE下该组件唯一
		
		String clientId = customCom.getClientId(context);
		// The matrix id, derived from the client id, is used both as the script object's ID and as
		// the reference passed to addComponent.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDCustomComponent.create({");
		componentJS.append("ID:'"+itemID+"'");
		componentJS.append(",id:'"+clientId+"'");
		componentJS.append(",name:'"+clientId+"'");
		componentJS.append(",componentType:'"+component.getTagName()+"'");
		componentJS.append(",isMDComponent: true");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:'"+position+"'");
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"MDCustomComponent", "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"MDCustomComponent", "height");
		// Both branches write 96%, so the designer's default width is read but never changes the
		// output.
		if (width != null) {
			componentJS.append(",width:'96%'");
		} else {
			componentJS.append(",width:'96%'");
		}
		// Height is 72 on both branches, which matches the table's 72px minimum height.
		if (height != null) {
			componentJS.append(",height:"+72);
		} else {
			componentJS.append(",height:72");
		}
		componentJS.append(",contentsType:null");
		componentJS.append(",contents:\"" + componentRender.toString() + "\"");
		componentJS.append("});");
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		// The component is attached after it is created, which is why the creation script comes
		// first in the same output.
		componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");
		writer.write(componentJS.toString());
	}
}

/*
 * Writes a design-time statement that adds a section, rendered by
 * LayoutRenderHelper.renderSection, to the component's visible parent. A section whose direct
 * parent is a DataList is skipped. encodeEnd and encodeBeginWrap write nothing, and
 * isAbsoluteLayout only delegates to AddWrapLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SectionRenderer extends AddWrapLayoutRenderer {

	
	protected  String getLocalName(){
		return "div";
	}
	
	 
	protected  String getAddTagName(){
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		// A null context or component raises NullPointerException before any other check, with a
		// message from MessageUtils2 that names the missing parameter.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		// Only the direct parent is tested. When it is a DataList, the method returns before
		// fetching the writer, so nothing is written for this section.
		if(component.getParent() instanceof DataList ){  //FormData.dataList.section处理逻辑和普通的section是不同的。
			return;
		}
		writer = context.getResponseWriter();
		assert (writer != null);

		// Throws ClassCastException for any component that is not a Section.
		Section section = (Section)component;
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		StringBuffer componentJS = new StringBuffer();
		// The written fragment has the form parentID.addSection(section); where parentID comes
		// from the design-time visible tree.
		componentJS.append(parentID+".addSection(");
		componentJS.append(LayoutRenderHelper.renderSection(context,component));
		componentJS.append(");");
		writer.write(componentJS.toString());
		
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return super.isAbsoluteLayout(component);
	}
	
	 
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
		
	}


	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	
}

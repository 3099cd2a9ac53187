/*
 * Renders a toolbar as an x_panel div around its children on full page requests. encodeBegin and
 * encodeEnd both stop early when the request parameter matrix_view_flag is "true", when the render
 * check fails, or when the toolbar has no children. The opening div from beforeProcess and the
 * closing div from endProcess therefore follow matching conditions. When the toolbar sits in an
 * EditList that is a data list, encodeBegin checks that list's add and delete permissions and
 * hides the whole EditList when neither is granted.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarRenderer extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		@SuppressWarnings("unused")
		boolean isView = false;
		String viewFlag = context.getExternalContext()
				.getRequestParameterMap().get("matrix_view_flag");
		if ("true".equals(viewFlag)) {
		   return ;	
		} 

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}
		if (component.getParent() != null) {
			MUIComponent container = component.getParent();// ToolBar的父类可
															// 能是EditList
			if (container instanceof EditList) {
				EditList editList = (EditList) container;
				if (editList.isDataList()) {
					// The substring runs from index 0 over the trimmed length of the ID, so for an
					// ID without leading spaces it drops only trailing whitespace: "list1 " gives
					// "list1".
					String dataListId = editList.getId().substring(0,
							editList.getId().trim().length());
					// 根据datalistId动态获取添加按钮的权限表达式的结果
					boolean addFlag = RenderKitUtils.isRenderEditListFunction(
							context, dataListId + "_Add");
					// 根据datalistId动态获取删除按钮的权限表达式的结果
					boolean delFlag = RenderKitUtils.isRenderEditListFunction(
							context, dataListId + "_Delete");
					if (!addFlag && !delFlag) {
						// Hiding the EditList also makes endProcess skip the closing div, because
						// endProcess checks the EditList's rendered flag. The return keeps the
						// opening div from being written.
						editList.setRendered(false);
						return;
					}
				}
			}
		}

		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);// 前处理
		}

	}

	private void endProcess(MFacesContext context, MUIComponent component) {
		MResponseWriter writer = context.getResponseWriter();
		try {
			MUIComponent container = component.getParent();// ToolBar的父类可
			// 能是EditList
			if (container instanceof EditList) {
				EditList editList = (EditList) container;
				if (!editList.isRendered()) {
					return;// 不输出结束标签
				}
			}
			writer.write("</div>");

		} catch (IOException e) {
			// An IOException from the writer is rethrown unchecked because endProcess declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}

	}

	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {

		component.getChildren();
		String clientId = component.getId();
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		boolean isVertical = ((ToolBar) component).isVertical();
		if (component.getChildCount() == 0) {
			return;
		}

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");

		componentJS
				.append(" id=\"" + clientId + "\" ");

		// 增加宽度样式
		String style = RenderKitUtils.getComponentStyleAttr(component);
		if (style != null && style.trim().length() > 0) {

			// A default extent is added only when a style is set. A horizontal bar without a width
			// gains width:100%, and a vertical bar without a height gains height:100%. For
			// example, color:red on a horizontal bar becomes the final attribute style="border:
			// 0px;color:red;width:100%;".
			if (!isVertical) {
				String width = RenderKitUtils.getComponentStyleAttr(component,
						"width");
				if (FacesUtils.isEmpty(width)) {
					style += ";" + "width:100%;";
				}
			} else {
				String height = RenderKitUtils.getComponentStyleAttr(component,
						"height");
				if (FacesUtils.isEmpty(height)) {
					style += ";" + "height:100%;";
				}
			}

		}
		componentJS.append(" style=\"border: 0px;");
		if (style != null && style.trim().length() > 0) {
			componentJS.append(style);
		}
		componentJS.append("\" ");

		// A non-blank style class is appended after the fixed x_panel panel_color query-tools
		// classes.
		String cls = ((ToolBar) component).getStyleClass();
		if (cls != null && cls.trim().length() > 0) {
			componentJS.append("class=\"x_panel panel_color query-tools " + cls + "\">");
		} else {
			componentJS.append("class=\"x_panel panel_color query-tools\">");
		}

		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if (AjaxUtils.isAjaxRequest(context)) {
			return;
		}
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}

		boolean isView = false;
		String viewFlag = context.getExternalContext()
				.getRequestParameterMap().get("matrix_view_flag");
		if ("true".equals(viewFlag)) {
		   return ;	
		} 
		
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (component.getChildCount() == 0) {
				return;
			}
			endProcess(context, component);
		}
	}
}

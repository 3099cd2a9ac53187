/*
 * Renders a toolbar as a div holding an inline script that creates an isc.ToolStrip, with all
 * markup produced during encodeEnd. encodeBegin only checks the view flag and the rendered state.
 * Both phases stop early when the request parameter matrix_view_flag is "true", and ajax requests
 * produce no toolbar output. endProcess builds the div style, the ToolStrip options and a members
 * array from the rendered children. It delegates input-type children to getItemInfo and labels to
 * getLabelInfo, each of which returns an isc.MatrixHTMLFlow.create expression, and then writes the
 * finished string to the response writer in a single call.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.runtime.basic.OutputLabelRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 工具条控件
 *
 */
public class ToolBarRenderer extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		boolean isView = false;

		// Only the exact string "true" suppresses output; a missing parameter or any other value
		// lets rendering continue.
		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		if("true".equals(viewFlag)) {
			return;
		}

		// 继承这只不过去取值而已，并不真正渲染值
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		// The Boolean from isRenderCurrentComponent is unboxed by the comparison with false, so
		// the helper must return a non-null value here or a NullPointerException is thrown.
		if(rendered == false) return;

		// 工具条控件需要取值
		if(!AjaxUtils.isAjaxRequest(context)) {
			beforeProcess(context, component);
		}
	}

	private  void beforeProcess(MFacesContext context, MUIComponent component) {
		//添加menu信息暂不需要专门在渲染函数中添加
	}


	/**
	 * 渲染工具条的主体内容
	 * @throws IOException 
	 */
	private void endProcess(MFacesContext context , MUIComponent component
			) throws IOException {

		// The raw list is iterated below, and each element is cast to MUIComponent.
		List children = component.getChildren();

		//unique id :
		String clientId = component.getId();
		//matrix spec id 
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		//是否其为纵向排列
		boolean isVertical = ((ToolBar)component).isVertical();

		//控件DIV渲染
		StringBuffer componentJS = new StringBuffer();
		// The div id and the ToolStrip ID come from the toolbar's own getId(), while members are
		// identified through getClientId(context).
		componentJS.append("<div");
		// 为兼容DIV原接口，此处ID需要有所变化
		componentJS.append((" id=\"" + clientId +"_div"+"\" "));
		// A non-blank user style is kept and gets defaults appended for missing dimensions. For
		// example, a horizontal toolbar with style "color:red" and no width or height becomes
		// "color:red;width:100%;;height:28px;" and then gains ";overflow:hidden;" below.
		String style = RenderKitUtils.getComponentStyleAttr(component);
    	if (style != null && style.trim().length() > 0){
			if(!isVertical){
				String width = RenderKitUtils.getComponentStyleAttr(component,"width");
				if(FacesUtils.isEmpty(width)){
					style += ";width:100%;";
				}
				String height = RenderKitUtils.getComponentStyleAttr(component,"height");
				if(FacesUtils.isEmpty(height)){
					style += ";height:28px;";
				}
			} else {
				String height = RenderKitUtils.getComponentStyleAttr(component,"height");
				if(FacesUtils.isEmpty(height)){
					style += ";height:100%;";
				}
			}
		} else {
			// Without a user style, a fixed default is used; it already contains overflow:hidden,
			// so the check below adds nothing.
			if(!isVertical){
				style = "width:100%;height:28px;overflow:hidden;";
			} else {
				style = "height:100%;overflow:hidden;";
			}
		}
    	// This is a plain substring test on "overflow:", so it only appends for user styles that
    	// lack that exact text.
    	if(style.indexOf("overflow:") == -1){
    		style+=";overflow:hidden;";
    	}
		componentJS.append((" style=\"" + style + "\" "));
        componentJS.append(" >");
		componentJS.append("<script>");

		// The ToolStrip is sized to 100% of the div, so the div style above controls its real
		// size.
		componentJS.append("isc.ToolStrip.create({");
		//1.设计信息
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		componentJS.append(",width: \"100%\"");
		componentJS.append(",height: \"100%\"");
		componentJS.append(",position: \""+"relative"+"\"");

		// Align and overflow are emitted only when non-blank, and their values are placed verbatim
		// between double quotes.
		String align = ((ToolBar)component).getAlign();
		if(align!=null && align.trim().length()>0){
			componentJS.append(",align: \"" + align + "\"");
		}
		if(isVertical){
			componentJS.append(",vertical:true");
		}
		String overflow = ((ToolBar)component).getOverflow();
		if(overflow != null && overflow.trim().length()>0){
			componentJS.append(",overflow: \""+overflow+"\"");
		}
		//1.设计信息 end
		boolean isFirst = true;
		componentJS.append(",members: [ ");
		// Each child is checked for rendering on its own, and the comma goes before every rendered
		// child after the first.
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent subComponent = (MUIComponent) iter.next();
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, subComponent);
			if(rendered == false) continue;
			if(!isFirst){
				componentJS.append(",");
			}
			//TODO:字符串组合不够优雅；应采用数组组合
			if(subComponent instanceof ToolBarSeperator){
				// A separator becomes the string member "resizer" or "separator" depending on its
				// resizeable flag.
				if(((ToolBarSeperator)subComponent).isResizeable()){
					componentJS.append("\"resizer\"");
				}else{
					componentJS.append("\"separator\"");
				}
			}else if(subComponent instanceof ToolBarMenu){
				// Menus and items are appended unquoted, so the member is a script reference to
				// the object with that converted ID, not a string.
				String menuId = ((ToolBarMenu)subComponent).getClientId(context);
				//需转换成界面上识别的ID
				menuId = RenderKitUtils.getMatrixComponentID(menuId);
				componentJS.append(menuId);
			}else if(subComponent instanceof ToolBarItem) {
				//构造工具条子项输出内容
				String subClientId = subComponent.getClientId(context);
				String subItemID = RenderKitUtils.getMatrixComponentID(subClientId);
				componentJS.append(subItemID);
			}else if( subComponent instanceof CheckBox
					||subComponent instanceof CheckBoxGroup
					||subComponent instanceof DateTextBox
					||subComponent instanceof InputText
					||subComponent instanceof Radio
					||subComponent instanceof RadioGroup
					||subComponent instanceof NumberSpinner
					||subComponent instanceof ComboBox) {
				//构造工具条子项输出内容
				String info = getItemInfo(context, subComponent);
				// Input-type children are wrapped in a MatrixHTMLFlow expression built by
				// getItemInfo.
				componentJS.append(info);
			}else if( subComponent instanceof OutputLabel) {
				//构造工具条子项输出内容
				componentJS.append(getLabelInfo(context, subComponent));
			}

			// The flag is cleared after any rendered child, including types that match no branch
			// above and append nothing.
			isFirst = false;
		}
		componentJS.append(" ]");

		//2.渲染扩展属性
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		// Extension attributes are inserted right after the members array closes and before the
		// create call's object is closed.
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}
		componentJS.append(" });");
		//渲染添加到面板
		String addParentStr = RenderKitUtils.addToParentLayoutPanel(component, context);
		if(!FacesUtils.isEmpty(addParentStr)){
			componentJS.append(addParentStr);
		}

		//页面尺寸变化时重新调整工具条大小
		componentJS.append("isc.Page.setEvent(isc.EH.RESIZE,");
		componentJS.append("function(){");
		componentJS.append("isc.Page.setEvent(isc.EH.RESIZE,\"" + itemID + ".resizeTo(0,0);" + itemID + ".resizeTo('100%','100%');\",null);");
		componentJS.append("},isc.Page.FIRE_ONCE);");

		componentJS.append("</script>");
		componentJS.append("</div>");

		MResponseWriter writer = context.getResponseWriter();

		// The whole div and script are written at once, so nothing reaches the response until the
		// string is complete.
		writer.write(componentJS.toString());
	}


	/**
	 * 获取独立Label项
	 * 
	 *  注：其实对于这类通用的控件输出可以采用滤出方式接口，不采用硬编码的形式构造。
	 *  
	 * @param context
	 * @param component
	 * @return
	 */
	private String getLabelInfo(MFacesContext context, MUIComponent component) {
		// The label's HTMLFlow ID is the converted client id, unlike getItemInfo, which uses the
		// raw getId().
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		RenderKitUtils.getFormProxyId(component, context);

		StringBuffer divSB = new StringBuffer();
		// The contents value sits inside double quotes, so the generated HTML attributes use
		// single quotes.
		divSB.append("isc.MatrixHTMLFlow.create({ID:\"");
		divSB.append(itemID);
		divSB.append("\",contents:\"");
		// 根据其为什么类来确定整体的具体样式
		String componentName = component.getClass().getName().substring(component.getClass().getName().lastIndexOf(".")+1);

		divSB.append("<div ");
		divSB.append((" id='"+RenderKitUtils.getComponentDisplayId(itemID)+"' "));
		// 首先从组件的宽度开始模拟
		String width = RenderKitUtils.getComponentStyleAttr(component,"width");
		String style = "";
		if(!FacesUtils.isEmpty(width)){
			style = "width:" + width +";";
		}
		if(style.length() >0){
			// A top margin of 9px is added whether or not a width was found.
			divSB.append((" style='" + style +" margin-top:9px;"+ "' "));
		}else{
			divSB.append((" style='margin-top:9px;' "));
		}

		// 增加不同类的CSS
		String styleClass = (String) component.getAttributes().get("styleClass");
		// A styleClass attribute is appended after the generated class; otherwise only the
		// generated class is written.
		if(styleClass != null){
			divSB.append((" class='toolBarItem"+componentName+" "+styleClass+"'"));			
		}else{
			divSB.append((" class='toolBarItem"+componentName+"' "));
		}

		divSB.append(">");

		// 通过 Label Render 输出内容
		OutputLabelRenderer labelRender = new OutputLabelRenderer();
		// The label text comes from OutputLabelRenderer.getDisplayValue and is inserted verbatim
		// into the double-quoted contents.
		String value = labelRender.getDisplayValue(context, component);
		divSB.append(value);

		divSB.append("</div>");

		divSB.append("\"})");

		return divSB.toString();		
	}

	/**
	 * 获取工具条子项内容
	 * @param context FacesContext
	 * @param subComponent 子项控件内容
	 * @return Matrix Script代码
	 */
	private String getItemInfo(MFacesContext context, MUIComponent subComponent) {
		String clientId = subComponent.getClientId(context);
		// The form proxy id is written as the div's eventProxy attribute.
		String formProxyId = RenderKitUtils.getFormProxyId(subComponent, context);

		StringBuffer divSB = new StringBuffer();
		divSB.append("isc.MatrixHTMLFlow.create({ID:\"");
		// The raw component id becomes the HTMLFlow ID, while the div inside uses the display id
		// derived from the client id.
		divSB.append(subComponent.getId());
		divSB.append("\",contents:\"");
		divSB.append("<div id='");
		divSB.append(RenderKitUtils.getComponentDisplayId(clientId));
		divSB.append(("' eventProxy='"+formProxyId+"'"));
		// 根据其为什么类来确定整体的具体样式
		String componentName = subComponent.getClass().getName().substring(subComponent.getClass().getName().lastIndexOf(".")+1);
		divSB.append((" class='toolBarItem"+componentName+"' "));
		// 首先从组件的宽度开始模拟
		String width = RenderKitUtils.getComponentStyleAttr(subComponent,"width");
		String style = "";
		if(!FacesUtils.isEmpty(width)){
			// The width is written without a trailing semicolon because it is the only declaration
			// in this style.
			style = "width:" + width;
		}
		if(style.length() >0){
			divSB.append((" style='" + style +"' "));
		}
		// The div is emitted empty; the HTMLFlow only provides a placeholder with the id, class,
		// proxy and width.
		divSB.append("></div>");

		divSB.append("\"})");

		return divSB.toString();		
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		// Ajax requests return before any toolbar output is produced.
		if(AjaxUtils.isAjaxRequest(context)) {
			// ajax请求直接结束掉
			return;
		}
		boolean isView = false;

		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		if("true".equals(viewFlag)) {
			return;
		}

		if(!AjaxUtils.isAjaxRequest(context)) {
			//暂未对结束标记处处理可序列化问题
			endProcess(context, component);
		}


	}

}

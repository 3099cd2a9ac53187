/*
 * Renders a table cell as a td element. encodeBegin finds the nearest UITableLayout ancestor,
 * stores its border in an instance field, normalizes "border: none" in the cell style and writes
 * the start tag through the base renderer. It then writes &nbsp; for an empty cell on non-ajax
 * requests, or opens a relative wrapper div for a cell with children in an absolute layout, which
 * encodeEnd closes. The border and isStyle fields are renderer state that each encodeBegin call
 * overwrites.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UITdRenderer extends BasicLayoutRenderer {
	/**
	 * An alternative exclusion list that getExcludes returns when isStyle() is true.
	 */
	static String[] excludes2 = { "ch", "styleClass", "style", "onclick"};

	/**
	 * 是否加入style属性
	 */
	boolean isStyle;
	/**
	 * 边框
	 */
	int border;

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		// 只有父元素显示才给渲染出来
		Boolean rendered = ((UITd)component).isRendered();
		// A null rendered value lets encoding continue; only an explicit false skips the cell.
		if(rendered != null && !rendered) return;
		
		//基础样式边框等，首先确认其父类
		UITableLayout layout = this.findUITableLayout(component);
		setBorder(layout);
		setStyle(getBorder() > 0);
		String style = ((UITd)component).getStyle();
		if(style != null && style.trim().length() > 0){
			// For example, "border: none;color:red" becomes "border:none;color:red"; the pattern
			// contains no regex metacharacters, so replaceAll acts as a literal replace.
			if(style.indexOf("border: none")>=0){
				style = style.replaceAll("border: none", "border:none");
			}
			((UITd)component).setStyle(style);
		}
		super.encodeBegin(context, component);
		if(isStyle()){
			addPrefixCss(context , layout , component);
		}
		
		
		int count = component.getChildCount();
		
		if(count < 1){
			if (!AjaxUtils.isAjaxRequest(context)) {
				// An empty cell gets a non-breaking space as its content; ajax requests skip this
				// write.
				context.getResponseWriter().write("&nbsp;");
			}
		}else{
			//注意：此处待研究
			if(isAbsoluteLayout(component)){
				// Opens a relative wrapper inside the cell; encodeEnd writes the matching closing
				// div under the same child-count and absolute-layout checks.
				context.getResponseWriter().write("\n\t<div style=\"position: relative; height: 100%;width:100%;\"> ");				
			}
		}
		
		
	}
	
	/**
	 * 基本样式控制
	 * @param context
	 * @param layout
	 * @param component
	 */
	private void addPrefixCss( MFacesContext context ,UITableLayout layout , MUIComponent component ){
		context.getResponseWriter();
	}
	
	/**
	 * 获取样式
	 * @param layout
	 * @param component
	 * @return
	 */
	private String getClass( UITableLayout layout , MUIComponent component){
		String cl = "";
		layout.getStyleClass();
		return cl;
	}
	
	/**
	 * 获取样式
	 * @param layout
	 * @param component
	 * @return
	 */
	private String getStyle( UITableLayout layout , MUIComponent component){
		// For example, a border of 1 with no bordercolor produces
		// "border-width:1px;border-style:solid;border-color:black;", followed by the cell's own
		// style attribute.
		StringBuffer buffer = new StringBuffer(20);
		buffer.append("border-width:");
		buffer.append(this.getBorder());
		buffer.append("px;");
		buffer.append("border-style:");
		buffer.append(this.getBorderStyle(layout));
		buffer.append(";");
		buffer.append("border-color:");
		buffer.append(this.getBorderColor(layout));
		buffer.append(";");
		//避免后面cell取值样式重叠
		buffer.append(component.getAttributes().get("style"));
		
		return buffer.toString();
	}
	
	/**
	 * 获取border-style
	 * @param layout
	 * @return
	 */
	private String getBorderStyle( UITableLayout layout ){
		String defaultValue = "solid";
		
		return defaultValue;
	}
	
	/**
	 * 获取border-color
	 * @param layout
	 * @return
	 */
	private String getBorderColor( UITableLayout layout ){
		String defaultValue = "black";
		// The layout's bordercolor attribute, when present, replaces the "black" default through
		// toString().
		Object color = layout.getAttributes().get("bordercolor");
		if(color != null){
			defaultValue = color.toString();
		}
		return defaultValue;
	}

	
	/**
	 * 获取表格Layout
	 * @param component
	 * @return
	 */
	private UITableLayout findUITableLayout(MUIComponent component){
		UITableLayout layout = null;
		MUIComponent parent = component.getParent();
		// The walk stops at the nearest UITableLayout, so nested tables resolve to the innermost
		// enclosing one.
		while(parent != null){
			if(parent instanceof UITableLayout){
				layout = (UITableLayout)parent;
				break;
			}
			parent = parent.getParent();
		}
		return layout;
	}

	@Override
	protected String getLocalName() {
		return "td";
	}

	/**
	 * 单元格渲染时需要排除的属性；启用style时使用单元格自身的排除列表
	 */
	@Override
	protected String[] getExcludes() {
		// Chooses between the base exclusions and excludes2 depending on isStyle().
		if(!isStyle()){
			return super.getExcludes();
		}
		return excludes2;
	}
	
	public boolean isStyle() {
		return false;
	}
	public void setStyle(boolean isStyle) {
		this.isStyle = isStyle;
	}


	public static String[] getExcludes2() {
		return excludes2;
	}
	
	public int getBorder() {
		return border;
	}

	public void setBorder(UITableLayout layout) {
		try{
			// A layout border that is missing or not an integer leaves the field unchanged,
			// because the exception is caught and ignored.
			border = Integer.parseInt(layout.getBorder());
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		// 只有父元素显示才给渲染出来
		Boolean rendered = (Boolean) component.isRendered();
		// The same rendered check as encodeBegin keeps the start and end tags paired.
		if(rendered != null && !rendered) return;
		
		//注意：此处待研究
		if(component.getChildCount() > 0 && isAbsoluteLayout(component)){
			context.getResponseWriter().write("</div>\n\t");				
		}
		
		super.encodeEnd(context, component);
	}
}

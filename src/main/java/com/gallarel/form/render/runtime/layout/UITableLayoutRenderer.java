/*
 * Renders a table layout as a table element. encodeBegin writes the start tag through the base
 * layout renderer and, on non-ajax requests, adds a collapse class when the border is positive.
 * Because getRendersChildren returns true, this renderer encodes its own children. encodeChildren
 * first runs the base children pass, then the thead, tbody and tfoot facets in that order, and
 * finally the children with render type matrix.faces.Tr.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UITableLayoutRenderer extends BasicLayoutRenderer {
	
	/**
	 * Keeps the first two base exclusions and adds the table-only linecolor and realLine
	 * attributes; the base array must have at least two entries when this instance is created.
	 */
	String[] tableExcludes = { excludes[0], excludes[1], "linecolor", "realLine" };
	
	List<String> excludesStyleProperty;
	
	
	@Override
	protected String getLocalName(){
		return "table";
	}

	
	private void beforeEncodeProcess(MFacesContext context , MUIComponent component ){
		//此处表格不做宽度，高度设置 
		Map<String,Object> attrs = component.getAttributes();
	}
	
	
	private void filterWidthAndHeight(Map<String,Object> attrs){
		String style = getExpectStyleByExcludes(attrs,getExcludesStyleProperty());
		if(style!=null && style.length()>1){
			attrs.put("style", style);
		}
	}
	
	
	/**
	 * The list is built lazily on first use and holds "height" and "width".
	 */
	private List<String> getExcludesStyleProperty(){
		if(excludesStyleProperty == null){
			excludesStyleProperty =  new ArrayList<String>();
			excludesStyleProperty.add("height");
			excludesStyleProperty.add("width");
		}
		return excludesStyleProperty;
	}
	
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		// A null rendered value lets encoding continue; only an explicit false skips it.
		Boolean rendered = component.isRendered();
		if (rendered != null && !rendered) {
			return;
		}
		
		//TODO:就该表格渲染的位置，表格属性内部动作进行调整；
		if(isAbsoluteLayout(component)){
			beforeEncodeProcess(context , component);
		}
		
		// The base start tag is written first, so the class below is written after it on the same
		// response writer.
		super.encodeBegin(context, component);
		
		//表格(非Ajax方式)时，增加表格内部控件线段显示
		if(!AjaxUtils.isAjaxRequest(context)) {
			//有时候需要确定border属性；
			Map<String, Object> attrMap = component.getAttributes();
			Object object = attrMap.get("border");
			if(object != null){
				try{
					// For example, a border of "1" adds class layout_table_collapse, while "0"
					// adds nothing; a non-integer value such as "1px" throws and is silently
					// ignored.
					int border = Integer.parseInt(object.toString());
					if(border>0){
						writeAttribute(context.getResponseWriter(), "class", "layout_table_collapse");
					}
				}catch(Exception e){
					;
				}
			}
		}
	}
	
	
	  /**
	   * 获取指定名称的组件信息
	   * @param component
	   * @param facetName
	   * @return
	   */
	  private MUIComponent getFacet(MUIComponent component,String facetName) {
		  return component.getFacet(facetName);
	  }
	  
	
	  /**
	   * 此处对子项优化，分别渲染表头，表体，表尾
	   * 
	   */
	  public void encodeChildren(MFacesContext context, MUIComponent component)
	    throws IOException
	  {
		// The base children pass runs before the facets, so its output precedes thead, tbody and
		// tfoot.
		super.encodeChildren(context, component);
		
		  if (logger.isDebugEnabled()) {
		      logger.debug("begin cell UITableLayoutRenderer's method :encodeChildren.");
		  }
		  
		  MUIComponent headComponent = getFacet(component,"thead");
		  if(headComponent != null){
			  super.encodeRecursive(context, headComponent);
		  }
		  
		  MUIComponent bodyComponent = getFacet(component,"tbody");
		  if(bodyComponent != null){
			  super.encodeRecursive(context , bodyComponent);
		  }
		  
		  MUIComponent footComponent = getFacet(component,"tfoot");
		  if(footComponent != null){
			  super.encodeRecursive(context, footComponent);
		  }
		  
		  // Row children are encoded last, after all three facets.
		  super.encodeNamedRenderTypeChildren(context, component, "matrix.faces.Tr");
		  
		  if (logger.isDebugEnabled()) {
		      logger.debug("end cell UITableLayoutRenderer's method :encodeChildren.");
		  }
		  
	  }
	  
	  
      /**
       *  判定是否由渲染类处理子项，普通布局子项使用父类渲染定义渲染，但是表格一类特殊布局，为了能对子项进行诸如合并等操作，
       *   需要子项采用新的渲染模式；
       */
      public boolean getRendersChildren(){
		// Returning true makes this renderer responsible for encoding the children.
		return true;
      }
	
	/**
	 * 表格渲染时需要排除的属性
	 */
	@Override
	protected String[] getExcludes() {
		// This list replaces the base exclusions for table start tags.
		return tableExcludes;
	}

}

/*
 * Writes one script block that turns each Menu child of the rendered component into a JavaScript
 * object variable named after the menu's id. Each MenuItem becomes an entry holding its label,
 * both separator flags, an icon path and an action function that wraps the item's onclick code.
 * Nothing is written on Ajax requests, for a null component or for a component without children.
 * Icon paths are made absolute under the web application's context path.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class MenusRenderer extends BaseRenderer  {

	/** 
	* 编写菜单JS代码
	*/
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		HttpServletRequest request =  (HttpServletRequest)context.getExternalContext().getRequest();
		String contextPath =  request.getContextPath();
		// On an Ajax request no script is written, so these menu variables appear only on full
		// page renders.
		boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
		if(ajaxRequest){
			return;
		}
		MResponseWriter writer = context.getResponseWriter();

		if(component!=null)
		{
			List list = component.getChildren();
			if(list!=null)
			{
				if(list.size()>0){
					// The opening tag is written as soon as there is any child, so children that
					// are not Menus still yield an empty script element.
					writer.write("<script>");
					for(Iterator it= list.iterator();it.hasNext() ;  ){
						Object  comp = it.next();
						if(comp instanceof Menu ){
							Menu menu = (Menu)comp;
							String menuId= menu.getId();
							List children = menu.getChildren();
							if(children!=null){
								if(children.size()>0){
									// The menu id is used as a bare JavaScript variable name; a
									// menu with id ctxMenu yields var ctxMenu= {...};.
									writer.write("var "+menuId+"= {");
									for(Object item : children )
									{
										if(item instanceof MenuItem){
											MenuItem menuItem = (MenuItem) item;
											String menuItemId= menuItem.getId();
											String menuItemTitle = menuItem.getTitle();
											String menuItemIcon = menuItem.getCustomIcon();
											String menuItemAction = menuItem.getOnClick();
											// With context path /app, img/a.png and /img/a.png
											// both become /app/img/a.png, while /app/img/a.png is
											// left unchanged.
											if(!menuItemIcon.startsWith(contextPath)){
												if(menuItemIcon.startsWith("/")){
													menuItemIcon  = contextPath+menuItemIcon;
												}else{
													menuItemIcon =contextPath+"/"+menuItemIcon;
												}
											}
											boolean separator_before = true;
											boolean separator_after  = true;
											writer.write("'"+menuItemId+"':{");
											writer.write("'label':'"+escapeJs(menuItemTitle)+"',");
											writer.write("'separator_before':"+separator_before+",");
											writer.write("'separator_after':"+separator_after+",");
											writer.write("'icon':'"+menuItemIcon+"',");
											// The onclick text is inserted unescaped as the
											// function body, and the function receives a node
											// argument; a null onclick leaves the body empty.
											writer.write("'action':function(node){");
											if(menuItemAction != null){
												writer.write(menuItemAction);
											}
											writer.write("}");
											writer.write("}");
											if(!item.equals( children.get(children.size() - 1) )){
												writer.write(",");
											}
											

										}
										
									}
									writer.write("};");
								}
							}
						
						}
					}

					writer.write("</script>");
				}
			}
		}

	}

	/**
	 * Backslashes are escaped first so the later escapes are not doubled, which lets the text sit
	 * in a single-quoted JavaScript literal: it's becomes it\'s. A null title returns null.
	 */
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

}

/*
 * Renders a dropdown button whose list entries come from the component named by the item's menu
 * attribute, found by id in the view root. If that component is a Tree, TreeRenderHelper's output
 * is written ahead of the button markup. The component's Menu and MenuItem children become list
 * links that call each item's onclick. Nothing is written on Ajax requests.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.TreeRenderHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class ToolBarMenuRenderer extends BaseRenderer{
 
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	
		// Ajax requests get no output, so the dropdown appears only on full page renders.
		boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
		if(ajaxRequest){
			return;
		}
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
 
		ToolBarMenu item =(ToolBarMenu) component;
		
		MResponseWriter writer = context.getResponseWriter();
		/* 拿到菜单*/
		MUIComponent menuComponent = null;
		String menuId = item.getMenu();
		if(!FacesUtils.isEmpty(menuId))
		{	
			// An empty menu attribute skips the lookup, leaving the dropdown list empty.
			menuComponent =  FacesUtils.findComponentById(context.getViewRoot(), menuId);
		}
		StringBuffer componentJS = new StringBuffer();
		if(menuComponent!=null){
			// A Menu target adds nothing here; only a Tree target adds tree output before the
			// button.
			if(!(menuComponent instanceof Menu))
			{
				/*如果组件 是树*/
				if(menuComponent instanceof Tree){
					String content =TreeRenderHelper.renderTree(context,component,(Tree) menuComponent);
					componentJS.append(content);
				}
			}
		}
 
		String clientId = component.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId);

	 
				boolean isMenuButton =  item.getIsMenuButton();
		 
				componentJS.append("<div class=\"btn-group \">");
				componentJS.append("<button type=\"button\" class=\"btn btn-default toolBarItem\" id=\""+clientId+"\" "+
				 "data-toggle=\"dropdown\" aria-expanded=\"false\"");
				 
				boolean disabled = item.isDisabled();
				if(disabled){
					
					componentJS.append(" disabled=\"disabled"); 
					componentJS.append("\" "); 
				}
				String jsEvent =RenderKitUtils.renderISCAttributeForJSEventHtml5(context,component);
				if(!FacesUtils.isEmpty(jsEvent)){
					componentJS.append(" "+jsEvent);
				}
				componentJS.append(">");
				// A blank or null value writes no label, leaving only the caret.
				Object title = item.getValue();
				if(title!=null&&title.toString().trim().length()>0){
					 title = Messages.getResourceString(title.toString());
					componentJS.append(title);
				}
				componentJS.append(" <span class=\"caret\"></span>");
				componentJS.append(" <span class=\"sr-only\">Toggle Dropdown</span>");
				componentJS.append("</button>");
				//生成子菜单项：
				
				componentJS.append("<ul class=\"dropdown-menu\" role=\"menu\">");  
				if( menuComponent!=null ){
					List children = menuComponent.getChildren();
					if(children!=null&&children.size()>0){
						// Two shapes are read among the target's children: a Menu, each of whose
						// MenuItem children becomes an entry, or a MenuItem used directly. Other
						// children are skipped, and no deeper nesting is read.
						for(Iterator it = children.iterator();it.hasNext();){
							Object comp = it.next();
							if(comp instanceof Menu ){
								 Menu menu = (Menu)comp;
								List items = menu.getChildren();
								if(items!=null&&items.size()>0)
								{
									for(Object obj:items){
										if(obj instanceof MenuItem){
											MenuItem menuItem = (MenuItem) obj;
											menuItem.getId();
											String menuItemTitle = menuItem.getTitle();
											if(menuItemTitle!=null&&menuItemTitle.trim().length()>0){
												menuItemTitle =  Messages.getResourceString(menuItemTitle);
											}
											menuItem.getCustomIcon();
											//onclick内容应该是菜单里的引用外部的 函数
											String menuItemAction = menuItem.getOnClick();
 
											// A non-blank title is first resolved as a resource
											// key; a null onclick appears as the text null inside
											// the attribute.
											componentJS.append("<li><a href=\"javascript:void(0);\" onclick=\""+menuItemAction+"\">"+ menuItemTitle + "</a>");
											componentJS.append("</li>");
										}
									}
								}
								
							}
							else if(comp instanceof MenuItem){
								MenuItem menuItem = (MenuItem) comp;
								menuItem.getId();
								String menuItemTitle = menuItem.getTitle();
								if(menuItemTitle!=null&&menuItemTitle.trim().length()>0)
								{
									menuItemTitle =  Messages.getResourceString(menuItemTitle);
								}
								
								menuItem.getCustomIcon();
								String menuItemAction = menuItem.getOnClick();
 
								componentJS.append("<li><a href=\"javascript:void(0);\" onclick=\""+menuItemAction+"\">"+ menuItemTitle + "</a>");
								componentJS.append("</li>");
								
							}
						}
					}
					
				}			
				componentJS.append("</ul>");  
				componentJS.append("</div>");
		 
				writer.write(componentJS.toString());	
				 
				 // The extra closing div is written only for menu-button items whose parent is not
				 // a ToolBar; this method writes no matching opening div.
				 if(isMenuButton&&!(item.getParent() instanceof ToolBar )  ){
							writer.write("</div>");
						}
				 
	 
	}

}

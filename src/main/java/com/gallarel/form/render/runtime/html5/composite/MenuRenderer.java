/*
 * Produces client script for menus in two forms. endProcess writes an isc.Menu definition whose
 * data array comes from getSubItemInfos and getItemInfo, which recurse into referenced submenus.
 * encodeEnd, on non-Ajax requests without matrix_view_flag=true, uses convertMenus to write a
 * plain object keyed by item id whose actions look up jstree nodes. encodeBegin writes nothing and
 * only returns early.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MenuRenderer extends BaseRenderer{

	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        boolean isView = false;
        String viewFlag= context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
        if("true".equals(viewFlag)) return;
        if (!RenderKitUtils.isRenderCurrentComponent(context, component)) { return; }
        boolean isAjax = AjaxUtils.isAjaxRequest(context);
        if (isAjax) { return; }
	}

	@SuppressWarnings("unused")
	private void beforeProcess(MFacesContext context,
			MUIComponent  component) {

	}
	public void endProcess(MFacesContext context,
			MUIComponent  component) throws IOException {


		String clientId = component.getClientId(context);

		// A menu named as some item's submenu is emitted inside its parent's data by getItemInfo,
		// so it is not created on its own here.
		if(isSubMenu(context,context.getViewRoot(),clientId)){
			return;
		}

		List<MUIComponent> children = component.getChildren();
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		componentJS.append("isc.Menu.create({");
		componentJS.append("ID:\""+itemID+"\"");
		boolean autoDraw = ((Menu)component).isAutoDraw();
		if(autoDraw){
			componentJS.append(",autoDraw:true");
		}else{
			componentJS.append(",autoDraw:false");
		}
		boolean showShadow = ((Menu)component).isShowShadow();
		if(showShadow){
			componentJS.append(",showShadow:true");
			componentJS.append(",shadowDepth:10");
		}
		componentJS.append(",data: [ ");
		String subItemInfos = getSubItemInfos(context, children);
		componentJS.append(subItemInfos);
		componentJS.append(" ]");
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}
		componentJS.append(" });");
		componentJS.append("</script>");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	/**
	 * Depth-first search from the component that endProcess passes, the view root, for any
	 * MenuItem whose subMenuId equals menuId. Each child is checked itself and then its
	 * descendants, and an empty child list gives false.
	 */
	private boolean isSubMenu(MFacesContext context,MUIComponent  component,String menuId){
		List<MUIComponent> children = component.getChildren();
		if(children!=null && children.size()>0){
			for(Iterator<MUIComponent> it = children.iterator();it.hasNext();){
				MUIComponent ui = it.next();
				if(ui instanceof MenuItem){
					if(menuId.equals(((MenuItem)ui).getSubMenuId())){
						return true;
					}
				}
				if(isSubMenu(context,ui,menuId)){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}



	/**
	 * Joins the objects of MenuItem children with commas. Other child types are skipped without
	 * disturbing the commas, because isFirst only changes on a MenuItem. A separator item becomes
	 * {isSeparator: true} instead of a full object.
	 */
	private String getSubItemInfos(MFacesContext context, List<MUIComponent> children) {
		boolean isFirst = true;
		StringBuffer componentJS = new StringBuffer();
		for(Iterator<MUIComponent> iter = children.iterator();iter.hasNext();){
			MUIComponent subComponent = iter.next();
			if(subComponent instanceof MenuItem){
				if(!isFirst){
					componentJS.append(",");
				}
				MenuItem menuItem = (MenuItem)subComponent;
				if(menuItem.getIsSeperator()){
					componentJS.append("{isSeparator: true}");
				}else{
					String itemInfo = getItemInfo(context,subComponent);
					componentJS.append(itemInfo);
				}
				isFirst = false;
			}
		}
		return componentJS.toString();
	}

	private String getItemInfo(MFacesContext context,MUIComponent  component){
		component.getClientId(context);
		RenderKitUtils.getFormProxyId(component, context);
		MenuItem item = (MenuItem)component;
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("{");

		String title = item.getTitle();
		//国际化资源处理
		boolean isMultiLanguage = MFormContext.getFormProperties().isMultiLanguage();
		if(isMultiLanguage){
			title = Messages.getResourceString(item.getTitle());
		    if (FacesUtils.isEmpty(title)) {
		    	title = "";
		    }
		}
		componentJS.append("title:\""+title+"\"");

        // keyTitle is always looked up through Messages, whatever the multi-language setting, and
        // is written only when the result is non-blank.
        String keyTitle = Messages.getResourceString(item.getKeyTitle());
		if(keyTitle != null &&  keyTitle.trim().length() > 0){
			componentJS.append(",keyTitle:\""+keyTitle+"\"");
		}

		String onClick = item.getOnClick();
		if(onClick != null && onClick.trim().length() > 0){
			componentJS.append(",click:\""+onClick+"\"");
		}

        String customIcon = item.getCustomIcon();
        String iconClass = item.getIconClass();
        // customIcon wins over iconClass: a custom icon is encoded as a resource URL, while an
        // icon class is mapped to an image source.
        if(StringUtils.isNotEmpty(customIcon)){//高于iconClass
            componentJS.append(",icon:\""+RenderKitUtils.encodeResourceURL(context, customIcon)+"\"");
        }else if(!FacesUtils.isEmpty(iconClass)){
			componentJS.append(",icon:\""+ RenderKitUtils.getIconSRCFromClass(context,iconClass)+"\"");
		}

		boolean enabled = item.isEnable();
		if(!enabled){
			componentJS.append(",enabled: false");
		}

		String enableif = item.getEnableIf();
		if(enableif != null && enableif.trim().length() > 0){
			componentJS.append(",enableIf:\""+enableif+"\"");
		}

		boolean checked = item.getIsChecked();
		if(checked){
			componentJS.append(",checked: true");
		}

		String checkif = item.getCheckIf();
		if(checkif != null && checkif.trim().length() > 0){
			componentJS.append(",checkIf:\""+checkif+"\"");
		}

		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}

		// The referenced submenu is found anywhere in the view and inlined through
		// getSubItemInfos. An id that finds no component leaves out the submenu key.
		String subMenuId = item.getSubMenuId();
		if(subMenuId != null && subMenuId.trim().length() > 0){
			MUIComponent  subMenuComponent = FacesUtils.findComponentById(context.getViewRoot(), subMenuId);
			if(subMenuComponent != null){
				componentJS.append(", submenu: [");
				String subItemInfos = getSubItemInfos(context, subMenuComponent.getChildren());
				componentJS.append(subItemInfos);
				componentJS.append("]");
			}
		}
		componentJS.append("}");
		return componentJS.toString();
	}

	public void encodeEnd(MFacesContext context,MUIComponent  component) throws IOException {
		// Ajax requests and view-mode requests (matrix_view_flag=true) get no menu object.
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}
        boolean isView = false;

        String viewFlag= context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
        if("true".equals(viewFlag)) return;
        if (!AjaxUtils.isAjaxRequest(context)) {
        	convertMenus(context,component);
        }
	}

	@SuppressWarnings("unchecked")
	private void convertMenus(MFacesContext context, MUIComponent component) throws IOException{
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		MResponseWriter writer = context.getResponseWriter();
		// Only a Menu with at least one child produces output; otherwise not even the script tag
		// is written.
		if(component==null || !(component instanceof Menu)){
			return;
		}
		Menu menu=(Menu)component;
		String menuId = menu.getId();
		List<MenuItem> children=menu.getChildren();
		if(children==null||children.size()<=0){
			return;
		}
		writer.write("<script>");
		// The menu's id becomes a top-level JavaScript variable name, so it must be a valid
		// identifier.
		writer.write("var "+menuId+"= {");
		String contextPath = request.getContextPath();
		for(Object item:children){
			if(item instanceof MenuItem){
				MenuItem menuItem = (MenuItem)item;
				String menuItemId = menuItem.getId();
				String menuItemTitle = menuItem.getTitle();
				String menuItemIcon = menuItem.getCustomIcon();
				// Icons are placed under the context path unless they already start with it. With
				// context /app, both img/a.png and /img/a.png become /app/img/a.png. With an empty
				// context path every icon already matches and is left unchanged.
				if(menuItemIcon != null && !menuItemIcon.startsWith(contextPath)){
					if(menuItemIcon.startsWith("/")){
						menuItemIcon = contextPath + menuItemIcon;
					}else{
						menuItemIcon = contextPath + "/" + menuItemIcon;
					}
				}
				String menuItemAction = menuItem.getOnClick();
				// Both separator flags are fixed at true for every item.
				boolean separator_before = true;
				boolean separator_after = true;

				writer.write("'"+menuItemId+"':{");//id
				writer.write("'label':'"+StringEscapeUtils.escapeJavaScript(menuItemTitle)+"',");//标题
				writer.write("'separator_before':"+separator_before+",");//分隔线_前
				writer.write("'separator_after':"+separator_after+",");//分隔线_后
				writer.write("'icon':'"+menuItemIcon+"',");//图标
				writer.write("'action':function(target){");
				//除上移、下移外，将target替换为树节点的原始数据
				if( !("上移".equals(menuItemTitle) || "下移".equals(menuItemTitle))  ){
					writer.write("if(target){");
					writer.write("var matrix_treeId=document.getElementById('matrix_treeId').value;");
					writer.write("target=$('#'+matrix_treeId).jstree('get_node',target.reference[0]).original;");
					writer.write("}");
				}
				if(menuItemAction != null){
					writer.write(menuItemAction);
				}
				writer.write("}");
				writer.write("}");

				// A comma follows every MenuItem entry except one equal to the list's last child.
				if(!item.equals(children.get(children.size()-1))){
					writer.write(",");
				}
			}
		}
		writer.write("};");

		writer.write("</script>");
	}
}

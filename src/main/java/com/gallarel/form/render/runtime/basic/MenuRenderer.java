/*
 * Renders a Menu component as an inline script that creates an isc.Menu on the client. The script
 * is written only on non-Ajax requests, and never when the matrix_view_flag request parameter is
 * "true". encodeEnd calls endProcess, which skips any menu whose client id is named as a submenu
 * id by some MenuItem in the view tree, since that menu's items are written inside its parent's
 * item data instead. getSubItemInfos and getItemInfo call each other to build the data array, so
 * nested submenus become nested arrays. No state is kept between calls.
 */
package com.gallarel.form.render.runtime.basic;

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

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MenuRenderer extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// 设计视图情况下不进行渲染
		String viewFlag = context.getExternalContext()
				.getRequestParameterMap().get("matrix_view_flag");
		// Only the exact string "true" stops rendering; a missing parameter or any other value
		// lets it go on.
		if ("true".equals(viewFlag)) {
			return;
		}

		if (!RenderKitUtils.isRenderCurrentComponent(context, component)) {
			return;
		}
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
		if (!isAjaxRequest) {
			beforeProcess(context, component);
		}

	}

	private void beforeProcess(MFacesContext context, MUIComponent component) {

	}

	/**
	 * For a menu with ID "m1", autoDraw off, no shadow and two plain items, this writes
	 * <script>isc.Menu.create({ID:"m1",autoDraw:false,data: [ {title:"A"},{title:"B"} ]
	 * });</script>.
	 */
	public void endProcess(MFacesContext context, MUIComponent component)
			throws IOException {
		String clientId = component.getClientId(context);

		// A menu used as a submenu is skipped here because its items already appear inside the
		// parent item's submenu array.
		if (isSubMenu(context, context.getViewRoot(), clientId)) {
			return;
		}
		List children = component.getChildren();

		// start render scripts of menu
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		componentJS.append("isc.Menu.create({");
		componentJS.append("ID:\"" + itemID + "\"");

		// The casts to Menu assume the component is a Menu; any other type throws
		// ClassCastException.
		boolean autoDraw = ((Menu) component).isAutoDraw();
		if (autoDraw) {
			componentJS.append(",autoDraw:true");
		} else {
			componentJS.append(",autoDraw:false");
		}
		boolean showShadow = ((Menu) component).isShowShadow();
		// shadowDepth is fixed at 10 and is only written together with showShadow.
		if (showShadow) {
			componentJS.append(",showShadow:true");
			componentJS.append(",shadowDepth:10");
		}

		componentJS.append(",data: [ ");

		String subItemInfos = getSubItemInfos(context, children);
		componentJS.append(subItemInfos);
		componentJS.append(" ]");
		// render extetion attribute
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		// The extension text goes straight after the closing bracket of data with no separator
		// added here, so any leading comma has to come from the returned string.
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		componentJS.append(" });");

		componentJS.append("</script>");

		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	/**
	 * 判断menu是不是submenu
	 */
	private boolean isSubMenu(MFacesContext context, MUIComponent component,
			String menuId) {
		// Depth-first search from the given node that returns on the first MenuItem whose
		// subMenuId equals menuId. The children of a MenuItem are still searched when its own
		// subMenuId does not match.
		List children = component.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				MUIComponent ui = (MUIComponent) it.next();
				if (ui instanceof MenuItem) {
					MenuItem item = (MenuItem) ui;
					if (menuId.equals(item.getSubMenuId())) {
						return true;
					}
				}
				if (isSubMenu(context, ui, menuId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取菜单项子的项的数据信息
	 */
	private String getSubItemInfos(MFacesContext context, List children) {
		boolean isFirst = true;
		StringBuffer componentJS = new StringBuffer();

		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent subComponent = (MUIComponent) iter.next();
			// Non-MenuItem children are skipped and do not clear isFirst, so for [other, item,
			// item] the result is "{...},{...}" with no leading comma.
			if (!isFirst && subComponent instanceof MenuItem) {
				componentJS.append(",");
			}
			if (subComponent instanceof MenuItem) {
				MenuItem menuItem = ((MenuItem) subComponent);
				if (menuItem.getIsSeperator()) {
					componentJS.append("{isSeparator: true}");
				} else {
					String itemInfo = this.getItemInfo(context, subComponent);
					componentJS.append(itemInfo);
				}
				isFirst = false;
			}
		}
		return componentJS.toString();
	}

	/**
	 * 获取菜单项的属性信息的data
	 */
	private String getItemInfo(MFacesContext context, MUIComponent component) {
		String clientId = component.getClientId(context);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		MenuItem item = (MenuItem) component;
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("{");
		String title = item.getTitle();
		boolean isMultiLanguage = MFormContext.getFormProperties()
				.isMultiLanguage();
		// With multi-language on, the title is used as a resource key, and a missing translation
		// gives an empty title rather than the key itself.
		if (isMultiLanguage) {
			title = Messages.getResourceString(item.getTitle());
			if (FacesUtils.isEmpty(title)) {
				title = "";
			}
		}
		componentJS.append("title:\"" + StringEscapeUtils.escapeJavaScript(title) + "\"");
		// keyTitle always goes through the resource lookup, whatever the multi-language setting,
		// and is written only when it is non-blank.
		String keyTitle = Messages.getResourceString(item.getKeyTitle());
		if (keyTitle != null && keyTitle.trim().length() > 0) {
			componentJS.append(",keyTitle:\"" + keyTitle + "\"");
		}
		String onClick = item.getOnClick();
		if (onClick != null && onClick.trim().length() > 0) {
			// Values are escaped for JavaScript before being inserted between double quotes, so
			// a quote inside onClick, enableIf or checkIf stays part of the JS string.
			componentJS.append(",click:\"" + StringEscapeUtils.escapeJavaScript(onClick) + "\"");
		}

		String customIcon = item.getCustomIcon();
		String iconClass = item.getIconClass();
		// customIcon takes precedence: it is passed through encodeResourceURL, and iconClass is
		// only turned into an icon src when customIcon is empty.
		if (StringUtils.isNotEmpty(customIcon)) {
			componentJS.append(",icon:\"" + RenderKitUtils.encodeResourceURL(context, customIcon)
					+ "\"");
		} else if (!FacesUtils.isEmpty(iconClass)) {
			componentJS.append(",icon:\""
					+ RenderKitUtils.getIconSRCFromClass(context, iconClass)
					+ "\"");
		}
		boolean enabled = item.isEnable();
		// Only the non-default states are written, enabled: false and checked: true; the opposite
		// values are left out of the item.
		if (!enabled) {
			componentJS.append(",enabled: false");
		}
		String enableif = item.getEnableIf();
		if (enableif != null && enableif.trim().length() > 0) {
			componentJS.append(",enableIf:\"" + StringEscapeUtils.escapeJavaScript(enableif) + "\"");
		}
		boolean checked = item.getIsChecked();
		if (checked) {
			componentJS.append(",checked: true");
		}
		String checkif = item.getCheckIf();
		if (checkif != null && checkif.trim().length() > 0) {
			componentJS.append(",checkIf:\"" + StringEscapeUtils.escapeJavaScript(checkif) + "\"");
		}
		// render extetion attribute
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		String subMenuId = item.getSubMenuId();
		// The submenu is looked up by id from the view root. If no component matches, the item is
		// written without a submenu key.
		if (subMenuId != null && subMenuId.trim().length() > 0) {
			MUIComponent subMenuComponent = FacesUtils.findComponentById(context
					.getViewRoot(), subMenuId);
			if (subMenuComponent != null) {
				componentJS.append(", submenu: [");
				String subItemInfos = this.getSubItemInfos(context,
						subMenuComponent.getChildren());
				componentJS.append(subItemInfos);
				componentJS.append("]");
			}
		}

		componentJS.append("}");
		return componentJS.toString();
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		// Ajax requests write nothing at end. Full requests go on to the view-flag check and then
		// endProcess.
		if (AjaxUtils.isAjaxRequest(context)) {
			return;
		} else {

			// 设计视图情况下不进行渲染
			String viewFlag = context.getExternalContext()
					.getRequestParameterMap().get("matrix_view_flag");
			if ("true".equals(viewFlag)){
				return;
			}

			if (!AjaxUtils.isAjaxRequest(context)) {
				endProcess(context, component);
			}

		}

	}
}

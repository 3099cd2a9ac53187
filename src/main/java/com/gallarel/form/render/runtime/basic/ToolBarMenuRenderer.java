/*
 * Writes the client script that creates a toolbar menu button, and only on full (non-Ajax)
 * requests. It looks up the menu component named by the item's menu id in the view root. A Tree
 * target first has the output of TreeRenderHelper.renderTree placed in the script, then gets an
 * inline isc.Menu whose data is "<ownerID>_DS". A Menu target is referenced by its converted id. A
 * menu button outside a ToolBar is wrapped in a relatively positioned div that the script points
 * at through displayId. Other items become a ToolStripMenuButton. The remaining properties are
 * then appended in a fixed order before the object literal is closed.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.TreeRenderHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarMenuRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
		// Ajax requests get no output at all from this renderer, so the widget exists only from a
		// full-page render.
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}
		
		ToolBarMenu item = (ToolBarMenu) component;
		MResponseWriter writer = context.getResponseWriter();
		MUIComponent menuComponent = null;
		String menuId = item.getMenu();
		// menuComponent stays null when no menu id is set or the lookup finds nothing; in that
		// case the menu branch below adds no menu property.
		if (!FacesUtils.isEmpty(menuId)) {
			menuComponent = FacesUtils.findComponentById(context.getViewRoot(),
					menuId);
		}
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		// 菜单为树组件时先输出树的数据源脚本
		if (menuComponent != null && !(menuComponent instanceof Menu)) {
			if (menuComponent instanceof Tree) {
				String content = TreeRenderHelper.renderTree(context, component,
						(Tree) menuComponent);
				componentJS.append(content);
			}
		}

		String clientId = component.getClientId(context);
		// itemID is the script-side identifier derived from the client id; it names the created
		// widget and is the ID later used by the client.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		boolean isMenuButton = item.getIsMenuButton();
		if (isMenuButton) {
			componentJS.append("isc.MenuButton.create({");
			componentJS.append("ID:\"" + itemID + "\"");
			// 如果是MenuButton则检查父控件， 非分组控件则按照普通控件进行转换。
			if (!(item.getParent() instanceof ToolBar)) {
				StringBuffer divSB = new StringBuffer();
				divSB.append("<div");
				divSB.append(" id=\""
						+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");
				String style = RenderKitUtils.getComponentStyleAttr(component);
				if (FacesUtils.isEmpty(style)) {
					// A caller style without a position gets position:relative added,
					// since the script also sets position "relative" inside this div.
					style = "position:relative;";
				} else {
					String position = RenderKitUtils.getComponentStyleAttr(
							component, "position");
					if (FacesUtils.isEmpty(position)) {
						// For example, a style of "color:red" becomes
						// "color:red;position:relative;".
						style = style + ";position:relative;";
					}
				}
				divSB.append(" style=\"" + style + "\"");
				divSB.append(" class=\"matrixInline\"");
				divSB.append(">");
				writer.write(divSB.toString());
				// 组件的DisplayId转换为JS属性
				componentJS.append(",displayId:\""
						+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");
				componentJS.append(",position:\"relative\"");
				// 组件大小转换为JS属性
				String width = RenderKitUtils.getComponentSizeValue(component,
						"width");
				if (!FacesUtils.isEmpty(width)) {
					// Width and height are appended unquoted, so the value from
					// getComponentSizeValue goes into the script as a literal.
					componentJS.append(",width:" + width);
				}
				String height = RenderKitUtils.getComponentSizeValue(component,
						"height");
				if (!FacesUtils.isEmpty(height)) {
					componentJS.append(",height:" + height);
				}
			}
		} else {
			componentJS.append("isc.ToolStripMenuButton.create({");
			componentJS.append("ID:\"" + itemID + "\"");
		}
		// 转换disabled为JS属性
		boolean disabled = item.isDisabled();
		if (disabled) {
			componentJS.append(",disabled: true");
		}
		// 转换prompt为JS属性
		String prompt = item.getPrompt();
		if (prompt != null && prompt.trim().length() > 0) {
			// The prompt text is used as a resource key, and the looked-up string is what gets
			// quoted into the script.
			prompt = Messages.getResourceString(prompt);
			componentJS
					.append(",prompt: \"" + prompt + "\"");
		}
		// 转换title为JS属性
		Object title = item.getValue();
		if (title != null && title.toString().trim().length() > 0) {
			// The text form of the value is looked up as a resource key after the check.
			title = Messages.getResourceString(title.toString());
			componentJS.append(",title: \"" + title + "\"");
		}
		// 转换title style为JS属性
		String titleStyle = item.getTitleStyle();
		if (titleStyle != null && titleStyle.trim().length() > 0) {
			componentJS.append(",titleStyle: \"" + titleStyle + "\"");
		}
		// 转换Menu为JS属性
		String menu = item.getMenu();
		if (menu != null && menu.trim().length() > 0) {
			// The menu string only guards the branch; the kind of the resolved component decides
			// it. A menu id that resolves to nothing, or to something other than a Tree or Menu,
			// adds no menu property.
			if (menuComponent instanceof Tree) {
				String ownerId = item.getClientId(context);
				String ownerID = RenderKitUtils.getMatrixComponentID(ownerId);
				// menuId is reused here; for an ownerID of "btn1" the menu data refers to
				// "btn1_DS".
				menuId = ownerID + "_DS";
				componentJS.append(",menu:isc.Menu.create({data:" + menuId);
				String itemClick = item.getItemClick();
				if(!FacesUtils.isEmpty(itemClick)){
					// itemClick holds the name of a client function. For example, "onPick" yields
					// itemClick:function(item){onPick(item);}, which passes the clicked item
					// through.
					componentJS.append(",itemClick:function(item){" + itemClick + "(item);}");
				}
				componentJS.append("})");
			} else if (menuComponent instanceof Menu) {
				menuId = RenderKitUtils.getMatrixComponentID(menu);
				componentJS.append(",menu: \"" + menuId + "\"");
			}

		}
		
		// 转换state为JS属性
		String state = item.getState();
		if (state != null && state.trim().length() > 0) {
			componentJS.append(",state: \"" + state + "\"");
		}
				
		// 如果存在扩展属性则附加
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}

		componentJS.append(" });");
		componentJS.append("</script>");
		writer.write(componentJS.toString());

		// This closes the div under the same two conditions that opened it, keeping the markup
		// balanced.
		if (isMenuButton) {
			if (!(item.getParent() instanceof ToolBar)) {
				writer.write("</div>");
			}
		}
	}

}

/*
 * Builds a design-time JavaScript snippet that creates an isc.MDToolStripMenuButton for a toolbar
 * menu component, then registers it with isc.MH.addComponent under its visible parent at its
 * visible index. The menu attribute is first looked up in the view root. The button gets a menu
 * reference only when that lookup finds a Menu component. Prompt and value go through
 * Messages.getResourceString before being written as prompt and title. The whole snippet is sent
 * in a single write.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarMenuRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		ToolBarMenu item = (ToolBarMenu) component;
		MResponseWriter writer = context.getResponseWriter();
		// 获取 指定的menu实例
		MUIComponent menuComponent = null;
		// An empty menu id skips the lookup, which leaves menuComponent null, so the menu property
		// below is never written.
		String menuId = item.getMenu();
		if (!FacesUtils.isEmpty(menuId)) {
			menuComponent = FacesUtils.findComponentById(context.getViewRoot(),
					menuId);
		}

		StringBuffer componentJS = new StringBuffer();
		if (menuComponent != null && !(menuComponent instanceof Menu)) {
			boolean isTree = menuComponent instanceof Tree;

		}

		// 输出当前组件
		String clientId = component.getClientId(context);
		// ID holds the converted script identifier that the widget is registered under, and id and
		// name keep the raw client id. The same itemID is passed to addComponent at the end.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		componentJS.append("isc.MDToolStripMenuButton.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		boolean disabled = item.isDisabled();
		if (disabled) {
			componentJS.append(",disabled: true");
		}

		// 0、tip属性
		String prompt = item.getPrompt();
		// A null or whitespace-only prompt is left out of the config rather than written as an
		// empty string.
		if (prompt != null && prompt.trim().length() > 0) {
			prompt = Messages.getResourceString(prompt);
			componentJS.append(",prompt: \"" + prompt + "\"");
		}
		// 1、title属性
		Object OBJtitle = item.getValue();
		if (OBJtitle != null && OBJtitle.toString().trim().length() > 0) {
			String title = Messages.getResourceString((String)OBJtitle);
			componentJS.append(",title: \"" + title + "\"");
		}

		// 1、titleStyle属性
		String titleStyle = item.getTitleStyle();
		if (titleStyle != null && titleStyle.trim().length() > 0) {
			componentJS.append(",titleStyle: \"" + titleStyle + "\"");
		}

		// 3、menu属性
		String menu = item.getMenu();
		// A Tree target or an unresolved id writes no menu property. Only a resolved Menu emits
		// one, and it uses the menu's converted ID.
		if (menu != null && menu.trim().length() > 0 && !(menuComponent instanceof Tree)) {
			if (menuComponent instanceof Menu) {
				menuId = RenderKitUtils.getMatrixComponentID(menu);
				componentJS.append(",menu: \"" + menuId + "\"");
			}

		}

		// 4、state属性
		String state = item.getState();
		if (state != null && state.trim().length() > 0) {
			componentJS.append(",state: \"" + state + "\"");
		}
		// 种事件等设置
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute))
			componentJS.append(extAttribute);
		
		// Extension attributes are fragments of the create config, so they must be appended before
		// this closing brace.
		componentJS.append(" });");

		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// This follows the create call so that itemID already names a widget when it is added to
		// its parent.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());

	}



}

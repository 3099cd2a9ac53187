/*
 * Static helpers that turn layout components into JavaScript text for the form designer. Each
 * method reads component properties and appends entries to a StringBuffer. Attribute methods
 * return a list of object-literal entries that starts with ID or id and has no braces; the calling
 * renderer wraps it in its own create({...}). The render methods return complete objects or create
 * calls: renderTabPanel and renderSection place renderPanel output inside their own objects,
 * renderSection picks its children through getContentOfSection and getHeaderControlOfSection, and
 * renderUITd finds its table through findUITableLayout. Most methods end by appending the
 * component's extension attribute string as it is.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.component.layout.GridLayout;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Declares no fields, so every call builds its string from the component passed in and nothing
 * carries over between calls.
 */
public class LayoutRenderHelper
{

	/**
	 * Builds a tab definition object of the form {attributes, pane:<pane create call>} for the
	 * designer.
	 */
	public static String renderTabPanel(MFacesContext context,
			MUIComponent component)
	{
		StringBuffer tabPanelSB = new StringBuffer();
		tabPanelSB.append("{");
		// The attribute list starts without a comma, so the pane key that follows adds its own
		// leading comma.
		tabPanelSB.append(LayoutRenderHelper.renderTabPanelAttributes(context,
				component));
		tabPanelSB.append(",pane:");
		// renderPanel receives a TabPanel here. It therefore emits an MDHTMLPane for URL or frame
		// tabs and an MDPane with overflow and componentType otherwise.
		tabPanelSB.append(LayoutRenderHelper.renderPanel(context, component));
		tabPanelSB.append("}");
		return tabPanelSB.toString();
	}

	public static String renderTabPanelAttributes(MFacesContext context,
			MUIComponent component)
	{
		StringBuffer tabPanelSB = new StringBuffer();
		// The full client id is written as both id and name. Only renderPanel and the container
		// attribute methods also write the shorter matrix ID.
		String clientId = component.getClientId(context);
		TabPanel tabPanel = (TabPanel) component;
		// The title passes through the resource lookup first, so it can be a resource key or
		// literal text. The result goes between double quotes without the escaping that
		// renderSectionAttributes applies.
		String title = Messages.getResourceString(tabPanel.getTitle());
		if (FacesUtils.isEmpty(title))
		{
			// A non-breaking space keeps the tab header from collapsing when no title resolves
			// from the resource bundle.
			title = "&nbsp;"; // default title.
		}
		tabPanelSB.append("id:\"" + clientId + "\"");
		tabPanelSB.append(",name:\"" + clientId + "\"");
		tabPanelSB.append(",title: \"" + title + "\"");
		boolean canClose = tabPanel.isCanClose();
		// canClose and disabled are written only when true. A false value leaves the key out, so
		// the client-side default applies.
		if (canClose)
		{
			tabPanelSB.append(",canClose: true");
		}
		boolean disabled = tabPanel.isDisabled();
		if (disabled)
		{
			tabPanelSB.append(",disabled: true");
		}
		String prompt = Messages.getResourceString(tabPanel.getPrompt());
		// A prompt that resolves to null or only whitespace is omitted.
		if (prompt != null && prompt.trim().length() > 0)
		{
			tabPanelSB.append(",prompt: \"" + prompt + "\"");
		}
		String customIcon = tabPanel.getCustomIcon();
		String iconClass = tabPanel.getIconClass();
		// A custom icon URL takes precedence over an icon class; the class is only consulted when
		// no custom icon is set.
		if (StringUtils.isNotEmpty(customIcon))
		{
			// The custom icon is a resource path passed through encodeResourceURL, while an icon
			// class is mapped to an image source through getIconSRCFromClass.
			tabPanelSB.append(",icon:\""
					+ RenderKitUtils.encodeResourceURL(context, customIcon)
					+ "\"");
		}
		else if (!FacesUtils.isEmpty(iconClass))
		{
			tabPanelSB.append(",icon:\""
					+ RenderKitUtils.getIconSRCFromClass(context, iconClass)
					+ "\"");
		}
		// The extension text is appended right after the last entry with nothing added in between,
		// so it has to supply its own separator.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(tabPanel);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			tabPanelSB.append(extAttribute);
		}
		return tabPanelSB.toString();
	}

	/**
	 * Emits a create call for the pane behind a tab, border, title-panel content or section
	 * content component. Any other component type gets an MDPane with only the id, name and
	 * mparent values.
	 */
	public static String renderPanel(MFacesContext context,
			MUIComponent component)
	{
		StringBuffer panelSB = new StringBuffer();
		String clientId = component.getClientId(context);
		// paneID becomes the script variable (ID), while clientId fills the id, name and, further
		// down, mparent-related values.
		String paneID = RenderKitUtils.getMatrixComponentID(clientId);
		// Starts as false, so any component type not tested below takes the plain MDPane path.
		boolean isURLPanel = false;
		if (component instanceof TabPanel)
		{
			// A tab panel is treated as a URL pane when it is either a URL panel or a frame panel;
			// both produce an MDHTMLPane rather than an MDPane.
			isURLPanel = (((TabPanel) component).isURLPanel() || ((TabPanel) component)
					.isFramePanel());
		}
		else if (component instanceof BorderPanel)
		{
			isURLPanel = ((BorderPanel) component).getIsURLPanel();
		}
		else if (component instanceof PanelContent)
		{
			// A PanelContent is assumed to sit directly inside a UITitlePanel; the cast fails with
			// ClassCastException for any other parent.
			UITitlePanel titlePanel = (UITitlePanel) component.getParent();
			// The content pane becomes a URL pane only when the enclosing title panel has a
			// non-blank src.
			if (titlePanel.getSrc() != null
					&& titlePanel.getSrc().trim().length() > 0)
			{
				isURLPanel = true;
			}
		}
		else if (component instanceof SectionContent)
		{
			isURLPanel = ((SectionContent) component).getIsURLPanel();
		}
		if (isURLPanel)
		{
			// Exactly one of the four type branches below matches, because isURLPanel can only
			// become true for those same four types.
			String viewURL = "";
			panelSB.append("isc.MDHTMLPane.create({");
			panelSB.append("ID:\"" + paneID + "\"");
			panelSB.append(",id:\"" + clientId + "\"");
			panelSB.append(",name:\"" + clientId + "\"");

			if (component instanceof TabPanel)
			{
				TabPanel tabPanel = (TabPanel) component;
				// The tab's viewURL is passed through encodeResourceURL before being turned into a
				// contents fragment.
				viewURL = RenderKitUtils.encodeResourceURL(context, tabPanel
						.getViewURL());
				panelSB.append(",componentType:isc.MC.TabPanel");

			}
			else if (component instanceof BorderPanel)
			{
				BorderPanel borderPanel = (BorderPanel) component;
				viewURL = RenderKitUtils.encodeResourceURL(context,
						borderPanel.getViewURL());
				// A URL border pane still receives the full border attribute list, including
				// sizes, overflow and the resize bar, just like the plain pane.
				panelSB.append(LayoutRenderHelper
						.renderBorderPanelAttributes(borderPanel));
				panelSB.append(",componentType:isc.MC.BorderPanel");

			}
			else if (component instanceof PanelContent)
			{
				panelSB.append(",componentType:isc.MC.PanelContent");
				// A URL content pane inside a title panel reports that it cannot be updated in the
				// designer.
				panelSB.append(",enableToUpdate:function(){return false;}");
				// The URL comes from the parent title panel's src, which the type test above
				// already found to be non-blank.
				UITitlePanel titlePanel = (UITitlePanel) component.getParent();
				viewURL = RenderKitUtils.encodeResourceURL(context,
						titlePanel.getSrc());
			}
			else if (component instanceof SectionContent)
			{
				SectionContent sectionContent = (SectionContent) component;
				viewURL = RenderKitUtils.encodeResourceURL(context,
						sectionContent.getViewURL());
				panelSB.append(",componentType:isc.MC.SectionContent");
			}
			// The encoded URL is turned into a "contents:" fragment, which is empty for a blank
			// URL; the result is not appended to the pane definition here.
			viewURL = LayoutRenderHelper.getPanelContentURL(viewURL);
			if (viewURL != null)
			{
				viewURL.trim().length();
			}
		}
		else
		{
			panelSB.append("isc.MDPane.create({");
			panelSB.append("ID:\"" + paneID + "\"");
			panelSB.append(",id:\"" + clientId + "\"");
			panelSB.append(",name:\"" + clientId + "\"");

			if (component instanceof TabPanel)
			{
				TabPanel tabPanel = (TabPanel) component;
				// The tab's overflow is used when set; otherwise the pane is written with overflow
				// "hidden".
				if (!FacesUtils.isEmpty(tabPanel.getOverflow()))
				{
					panelSB
							.append(",overflow: \""
									+ tabPanel.getOverflow() + "\"");
				}
				else
					panelSB.append(",overflow: \"hidden\"");
				panelSB.append(",componentType:isc.MC.TabPanel");
			}
			else if (component instanceof BorderPanel)
			{
				BorderPanel borderPanel = (BorderPanel) component;
				panelSB.append(LayoutRenderHelper
						.renderBorderPanelAttributes(borderPanel));
				panelSB.append(",componentType:isc.MC.BorderPanel");

			}
			else if (component instanceof PanelContent)
			{
				panelSB.append(",componentType:isc.MC.PanelContent");
				UITitlePanel titlePanel = (UITitlePanel) component.getParent();
				// Margins for the content pane come from the enclosing title panel. Each one is
				// written only when it is set and greater than zero, so 0 or null leaves the
				// client default.
				Integer layoutBottomMargin = titlePanel.getLayoutBottomMargin();
				if (layoutBottomMargin != null && layoutBottomMargin > 0)
				{
					panelSB.append(",layoutBottomMargin:"
							+ layoutBottomMargin);
				}
				Integer layoutLeftMargin = titlePanel.getLayoutLeftMargin();
				if (layoutLeftMargin != null && layoutLeftMargin > 0)
				{
					panelSB.append(",layoutLeftMargin:" + layoutLeftMargin);
				}
				Integer layoutMargin = titlePanel.getLayoutMargin();
				if (layoutMargin != null && layoutMargin > 0)
				{
					panelSB.append(",layoutMargin:" + layoutMargin);
				}
				Integer layoutRightMargin = titlePanel.getLayoutRightMargin();
				if (layoutRightMargin != null && layoutRightMargin > 0)
				{
					panelSB.append(",layoutRightMargin:" + layoutRightMargin);
				}
				Integer layoutTopMargin = titlePanel.getLayoutTopMargin();
				if (layoutTopMargin != null && layoutTopMargin > 0)
				{
					panelSB.append(",layoutTopMargin:" + layoutTopMargin);
				}
			}
			else if (component instanceof SectionContent)
			{
				SectionContent sectionContent = (SectionContent) component;
				// A configured size is written without added quotes, while the "100%" fallback is
				// a quoted string. The size helper's result therefore appears exactly as returned.
				String width = RenderKitUtils
						.getComponentSizeValue(sectionContent, "width");
				if (width != null && width.trim().length() > 0)
				{
					panelSB.append(",width: " + width);
				}
				else
					panelSB.append(",width: \"100%\"");
				String height = RenderKitUtils.getComponentSizeValue(
						sectionContent, "height");
				if (height != null && height.trim().length() > 0)
				{
					panelSB.append(",height: " + height);
				}
				else
					panelSB.append(",height: \"100%\"");
				// The overflow for section content is read from its style attribute, not from an
				// overflow property. A missing value falls back to "hidden".
				if (!FacesUtils.isEmpty(RenderKitUtils.getComponentStyleAttr(
						sectionContent, "overflow")))
				{
					panelSB.append(",overflow: \""
							+ RenderKitUtils.getComponentStyleAttr(
									sectionContent, "overflow") + "\"");
				}
				else
					panelSB.append(",overflow: \"hidden\"");
				// Section content panes are always drawn without edges.
				panelSB.append(",showEdges:false");
				panelSB.append(",componentType:isc.MC.SectionContent");
			}
		}
		// For section content, mparent points at the section stack two levels up (content, then
		// section, then stack) rather than at the nearest visible parent, so the content registers
		// with the stack.
		if (component instanceof SectionContent)
		{
			SectionContent sectionContent = (SectionContent) component;
			MUIComponent mparent = sectionContent.getParent().getParent();
			String mparentID = RenderKitUtils.getMatrixComponentID(mparent
					.getClientId(context));
			panelSB
					.append(",mparent:\""
							+ mparentID + "\"");
		}
		else
		{
			// For every other pane type the parent is the nearest visible ancestor resolved for
			// design time, written here as a quoted string.
			String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
					context, component);
			panelSB.append(",mparent:\"" + parentID + "\"");
		}

		// Extension attributes come after mparent and before the closing braces, so they can
		// override earlier keys.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			panelSB.append(extAttribute);
		}
		// Every path above opens a create({ call, so this single closer balances both the URL and
		// the plain pane variants.
		panelSB.append("})");

		return panelSB.toString();
	}

	/**
	 * Every entry begins with a comma, so the result can follow an existing entry directly.
	 * Example: under a HorizontalContainer with width 200 this starts ",width: 200,height:
	 * \"100%\"".
	 */
	public static String renderBorderPanelAttributes(BorderPanel borderPanel)
	{
		StringBuffer attrSB = new StringBuffer();
		String width = RenderKitUtils.getComponentSizeValue(borderPanel,
				"width");
		String height = RenderKitUtils.getComponentSizeValue(borderPanel,
				"height");
		// Inside a horizontal container, only the width is taken from the component and the height
		// always fills the parent; in a vertical container the roles are swapped. Under any other
		// parent neither size is written.
		if (borderPanel.getParent() instanceof HorizontalContainer)
		{
			if (width != null && width.trim().length() > 0)
			{
				attrSB.append(",width: " + width);
			}
			attrSB.append(",height: \"100%\"");
		}
		else if (borderPanel.getParent() instanceof VerticalContainer)
		{
			if (height != null && height.trim().length() > 0)
			{
				attrSB.append(",height: " + height);
			}
			attrSB.append(",width: \"100%\"");
		}
		// The overflow is written quoted when set and defaults to "hidden", as for tab panes.
		if (!FacesUtils.isEmpty(borderPanel.getOverflow()))
		{
			attrSB.append(",overflow: \""
					+ borderPanel.getOverflow() + "\"");
		}
		else
			attrSB.append(",overflow: \"hidden\"");
		// is not the last child
		boolean isNotEndBorder = borderPanel.getParent().getChildren().indexOf(
				borderPanel) != borderPanel.getParent().getChildCount() - 1;
		// A panel whose own index differs from getChildCount() - 1 counts as "not last"; if the
		// panel is absent from the child list, indexOf gives -1 and it is also treated as not
		// last.
		if (isNotEndBorder && borderPanel.isShowResizeBar())
		{
			// Here showResizeBar is written as the quoted string "true", not as a boolean literal.
			// Example: the panel at index 2 of 3 children is last (2 == 3-1) and gets no resize
			// bar; the panel at index 0 does, if its flag is on.
			attrSB.append(",showResizeBar: \"true\"");
			String resizeBarTarget = borderPanel.getResizeBarTarget();
			// A resize bar target is written only together with the resize bar itself.
			if (!FacesUtils.isEmpty(resizeBarTarget))
			{
				attrSB.append(",resizeBarTarget:\"" + resizeBarTarget
						+ "\"");
			}
		}
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(borderPanel);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			attrSB.append(extAttribute);
		}
		// The border is appended after the extension attributes, so an extension border entry is
		// followed by this one.
		if (!FacesUtils.isEmpty(borderPanel.getBorder()))
		{
			attrSB.append(",border: \""
					+ borderPanel.getBorder() + "\"");
		}
		// Border panes are always drawn without edges.
		attrSB.append(",showEdges:false");
		return attrSB.toString();
	}

	public static String renderSection(MFacesContext context,
			MUIComponent component)
	{
		// The result is a section object such as {id:..., items:<pane create>, controls:[<control
		// create>]}. items and controls are present only when the matching children exist.
		StringBuffer sectionSB = new StringBuffer();
		sectionSB.append("{");
		sectionSB.append(LayoutRenderHelper.renderSectionAttributes(context,
				component));
		// Only the first SectionContent child is rendered; any further content children are
		// ignored.
		SectionContent sectionContent = getContentOfSection((Section) component);
		if (sectionContent != null)
		{
			// items receives a single create call, not an array.
			sectionSB.append(",items:");
			String contentInfo = LayoutRenderHelper.renderPanel(context,
					sectionContent);
			sectionSB.append(contentInfo);
		}
		// Likewise only the first HeaderControl child becomes a header control, wrapped in a
		// one-element controls array.
		HeaderControl headerControl = getHeaderControlOfSection((Section) component);
		if (headerControl != null)
		{
			sectionSB.append(",controls:[");
			String headerControlInfo = LayoutRenderHelper
					.renderHeaderControlOfSection(context, headerControl);
			sectionSB.append(headerControlInfo);
			sectionSB.append("]");
		}

		sectionSB.append("}");
		return sectionSB.toString();
	}

	/**
	 * The component must be a Section whose direct parent is a SectionStack; the casts below throw
	 * ClassCastException otherwise.
	 */
	public static String renderSectionAttributes(MFacesContext context,
			MUIComponent component)
	{
		StringBuffer sectionSB = new StringBuffer();
		String clientId = component.getClientId(context);
		// sectionID holds the same client id as clientId. It is the value passed to expandSection
		// in the mouse-over script.
		String sectionID = component.getClientId(context);
		Section section = (Section) component;
		String title = Messages.getResourceString(section.getTitle());
		if (FacesUtils.isEmpty(title))
		{
			title = "&nbsp;"; // default title.
		}
		sectionSB.append("id:\"" + clientId + "\"");
		sectionSB.append(",name:\"" + clientId + "\"");
		// Only the section title is JavaScript-escaped, so quotes in it do not end the string
		// literal.
		sectionSB.append(",title: \"" + StringEscapeUtils.escapeJavaScript(title) + "\"");
		boolean expanded = section.isExpanded();
		if (expanded)
		{
			// expanded is always written, true or false, unlike the flags that appear only when
			// set.
			sectionSB.append(",expanded: true");
		}
		else
		{
			sectionSB.append(",expanded: false");
		}
		// mouseOver:"ds1_stack.expandSection('ds1_stack_section1');"
		SectionStack sectionStack = (SectionStack) component.getParent();
		// The stack's matrix ID is the script variable used inside the mouse-over handler.
		String sectionStackID = RenderKitUtils
		.getMatrixComponentID(sectionStack.getClientId(context));
		boolean mouseOverExpanded = sectionStack.isMouseOverExpanded();
		if (mouseOverExpanded)
		{	
			// With mouse-over expansion, hovering a section header calls expandSection on the
			// stack's client object using the section's full client id.
			sectionSB.append(",mouseOver:\""+ sectionStackID+".expandSection('"  + sectionID+"')\"");
		}
		
		String customIcon = section.getCustomIcon();
		String iconClass = section.getIconClass();
		// The icon choice follows the same rule as tabs: the custom icon first, then the icon
		// class.
		if (StringUtils.isNotEmpty(customIcon))
		{
			sectionSB.append(",icon:\""
					+ RenderKitUtils.encodeResourceURL(context, customIcon)
					+ "\"");
		}
		else if (!FacesUtils.isEmpty(iconClass))
		{
			sectionSB.append(",icon:\""
					+ RenderKitUtils.getIconSRCFromClass(context, iconClass)
					+ "\"");
		}
		//add ext attribute.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			sectionSB.append(extAttribute);
		}
		
		return sectionSB.toString();
	}

	/**
	 * Returns the first HeaderControl child of the section, or null when there is none.
	 */
	public static HeaderControl getHeaderControlOfSection(Section section)
	{
		// Children are scanned in list order and the first match is returned, so the order of the
		// children decides which control is used.
		List children = section.getChildren();
		Iterator iter = children.iterator();

		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof HeaderControl)
			{
				HeaderControl headerControl = (HeaderControl) obj;
				return headerControl;
			}
		}
		return null;
	}

	public static String renderHeaderControlOfSection(MFacesContext context,
			HeaderControl headerControl)
	{
		StringBuffer controlSB = new StringBuffer();
		// itemID becomes the ID of the control pane, and the full client id fills id and name.
		String clientId = headerControl.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		// The control's mparent is the grandparent, the section stack, not the section itself.
		MUIComponent mparent = headerControl.getParent().getParent();
		String mparentID = RenderKitUtils.getMatrixComponentID(mparent
				.getClientId(context));
		// This emits a full create call without a trailing semicolon, because renderSection places
		// it inside a controls array.
		controlSB.append("isc.MDControlPane.create({");
		controlSB.append("ID:\"" + itemID + "\"");
		controlSB.append(",id:\"" + clientId + "\"");
		controlSB.append(",name:\"" + clientId + "\"");
		controlSB.append(",mparent:\"" + mparentID + "\"");

		String width = RenderKitUtils.getComponentStyleAttr(headerControl,
				"width");
		if (FacesUtils.isEmpty(width))
		{
			// The header control defaults to 300px wide when no width style is set.
			width = "300px";
		}
		// The width, default or configured, goes in single quotes. Example: no width style gives
		// width:'300px'.
		controlSB.append(",width:'" + width + "'");
		controlSB.append("})");
		return controlSB.toString();
	}

	/**
	 * Returns the first SectionContent child of the section, or null when there is none.
	 */
	public static SectionContent getContentOfSection(Section section)
	{
		// Same scan as for header controls: children in list order, first SectionContent wins.
		List children = section.getChildren();
		Iterator iter = children.iterator();

		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof SectionContent)
			{
				SectionContent content = (SectionContent) obj;
				return content;
			}
		}
		return null;
	}

	public static String renderTabContainerAttributes(MFacesContext context,
			TabContainer tabContainer)
	{
		// The container's matrix ID and client id are written as ID, id and name, in that order,
		// at the start of the list.
		String clientId = tabContainer.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id: \"" + clientId + "\"");
		componentJS.append(",name: \"" + clientId + "\"");
		// showTabPicker and showTabScroller are written here as true and then written again below
		// from the component's flags; in a JavaScript object literal the later duplicate key wins.
		componentJS.append(",showTabScroller: true");
		componentJS.append(",showTabPicker: true");
		componentJS.append(",isMDComponent: true");
		// position is the designer-wide form layout type, not a property of this container. Every
		// container attribute method here writes the same value.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");

		// The tab container is always centred.
		componentJS.append(",align: \"" + "center" + "\"");

		// Width and height come from the design-time defaults under the "MDTabContainer" key and
		// are written unquoted.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				tabContainer, "MDTabContainer", "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				tabContainer, "MDTabContainer",
				"height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);

		Integer paneMargin = tabContainer.getPaneMargin();
		// paneMargin is written only when it is greater than zero.
		if (paneMargin != null && paneMargin > 0)
		{
			componentJS.append(",paneMargin:" + paneMargin);
		}

		String tabBarPosition = tabContainer.getTabBarPosition();
		// Tab bar position and alignment are written only when not blank; otherwise the client
		// defaults apply.
		if (tabBarPosition != null && tabBarPosition.trim().length() > 0)
		{
			componentJS.append(",tabBarPosition: \"" + tabBarPosition + "\"");
		}

		String tabBarAlign = tabContainer.getTabBarAlign();
		if (tabBarAlign != null && tabBarAlign.trim().length() > 0)
		{
			componentJS.append(",tabBarAlign: \"" + tabBarAlign + "\"");
		}

		boolean showPaneContainerEdges = tabContainer
				.isShowPaneContainerEdges();
		// Pane container edges are always written explicitly, true or false.
		if (showPaneContainerEdges)
		{
			componentJS.append(",showPaneContainerEdges: true");
		}
		else
		{
			componentJS.append(",showPaneContainerEdges: false");
		}

		boolean showTabPicker = tabContainer.isShowTabPicker();
		if (!showTabPicker)
		{
			componentJS.append(",showTabPicker: false");
		}
		else
		{
			componentJS.append(",showTabPicker: true");
		}

		boolean showTabScroller = tabContainer.isShowTabScroller();
		if (!showTabScroller)
		{
			componentJS.append(",showTabScroller: false");
		}
		else
		{
			componentJS.append(",showTabScroller: true");
		}
		// The extension text comes last, so it can override any key written above.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(tabContainer);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		return componentJS.toString();
	}

	public static String renderHorizontalContainerAttributes(
			MFacesContext context,
			HorizontalContainer horizontalContainer)
	{
		String clientId = horizontalContainer.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();

		// The entry list starts with ID and has no leading comma, because the renderer places it
		// right after "create({".
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id: \"" + clientId + "\"");
		componentJS.append(",name: \"" + clientId + "\"");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");
		componentJS.append(",isMDComponent:true");
		// componentType is the container's tag name as a quoted string, unlike the isc.MC
		// constants used for panes.
		componentJS.append(",componentType: \"" + horizontalContainer.getTagName() + "\"");

		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				horizontalContainer, "MDHorizontalContainer",
				"width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				horizontalContainer, "MDHorizontalContainer",
				"height");
		// Sizes come from the designer defaults under the "MDHorizontalContainer" key and are
		// written unquoted.
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);

		// align and overflow are written only when set, with no fallback values.
		if (!FacesUtils.isEmpty(horizontalContainer.getAlign()))
		{
			componentJS.append(",align: \"" + horizontalContainer.getAlign() + "\"");
		}

		if (!FacesUtils.isEmpty(horizontalContainer.getOverflow()))
		{
			componentJS.append(",overflow: \""
					+ horizontalContainer.getOverflow() + "\"");
		}
		// Members are always centred across the layout axis, whatever align says.
		componentJS.append(",defaultLayoutAlign: \"center\"");

		Integer layoutBottomMargin = horizontalContainer
				.getLayoutBottomMargin();
		// Each margin is written only when it is set and positive. Example: layoutMargin 0 and
		// layoutTopMargin 4 give only ",layoutTopMargin:4".
		if (layoutBottomMargin != null && layoutBottomMargin > 0)
		{
			componentJS.append(",layoutBottomMargin:" + layoutBottomMargin);
		}

		Integer layoutLeftMargin = horizontalContainer.getLayoutLeftMargin();
		if (layoutLeftMargin != null && layoutLeftMargin > 0)
		{
			componentJS.append(",layoutLeftMargin:" + layoutLeftMargin);
		}

		Integer layoutMargin = horizontalContainer.getLayoutMargin();
		if (layoutMargin != null && layoutMargin > 0)
		{
			componentJS.append(",layoutMargin:" + layoutMargin);
		}

		Integer layoutRightMargin = horizontalContainer.getLayoutRightMargin();
		if (layoutRightMargin != null && layoutRightMargin > 0)
		{
			componentJS.append(",layoutRightMargin:" + layoutRightMargin);
		}

		Integer layoutTopMargin = horizontalContainer.getLayoutTopMargin();
		if (layoutTopMargin != null && layoutTopMargin > 0)
		{
			componentJS.append(",layoutTopMargin:" + layoutTopMargin);
		}

		// membersMargin follows the same rule: null or zero leaves the client spacing as it is.
		Integer membersMargin = horizontalContainer.getMembersMargin();
		if (membersMargin != null && membersMargin > 0)
		{
			componentJS.append(",membersMargin:" + membersMargin);
		}

		// The extension attributes are appended last.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(horizontalContainer);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		return componentJS.toString();
	}

	public static String renderVerticalContainerAttributes(
			MFacesContext context,
			VerticalContainer verticalContainer)
	{
		String clientId = verticalContainer.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();

		// Writes the same entries as the horizontal variant, except that isMDComponent and
		// componentType come before position.
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id: \"" + clientId + "\"");
		componentJS.append(",name: \"" + clientId + "\"");
		componentJS.append(",isMDComponent: true");
		componentJS.append(",componentType: \"" + verticalContainer.getTagName() + "\"");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");
		// The vertical container takes its designer default sizes from the horizontal container's
		// entry.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				verticalContainer, "MDHorizontalContainer",
				"width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				verticalContainer, "MDHorizontalContainer",
				"height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);

		// align and overflow are optional; only non-empty values are written.
		if (!FacesUtils.isEmpty(verticalContainer.getAlign()))
		{
			componentJS.append(",align: \"" + verticalContainer.getAlign() + "\"");
		}
		if (!FacesUtils.isEmpty(verticalContainer.getOverflow()))
		{
			componentJS.append(",overflow: \""
					+ verticalContainer.getOverflow() + "\"");
		}
		// Vertical containers also centre their members by default.
		componentJS.append(",defaultLayoutAlign: \"center\"");
		// The margins use the same rule as the horizontal container: positive values only.
		Integer layoutBottomMargin = verticalContainer.getLayoutBottomMargin();
		if (layoutBottomMargin != null && layoutBottomMargin > 0)
		{
			componentJS.append(",layoutBottomMargin:" + layoutBottomMargin);
		}
		Integer layoutLeftMargin = verticalContainer.getLayoutLeftMargin();
		if (layoutLeftMargin != null && layoutLeftMargin > 0)
		{
			componentJS.append(",layoutLeftMargin:" + layoutLeftMargin);
		}
		Integer layoutMargin = verticalContainer.getLayoutMargin();
		if (layoutMargin != null && layoutMargin > 0)
		{
			componentJS.append(",layoutMargin:" + layoutMargin);
		}
		Integer layoutRightMargin = verticalContainer.getLayoutRightMargin();
		if (layoutRightMargin != null && layoutRightMargin > 0)
		{
			componentJS.append(",layoutRightMargin:" + layoutRightMargin);
		}
		Integer layoutTopMargin = verticalContainer.getLayoutTopMargin();
		if (layoutTopMargin != null && layoutTopMargin > 0)
		{
			componentJS.append(",layoutTopMargin:" + layoutTopMargin);
		}
		Integer membersMargin = verticalContainer.getMembersMargin();
		if (membersMargin != null && membersMargin > 0)
		{
			componentJS.append(",membersMargin:" + membersMargin);
		}
		// The extension attributes are appended last.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(verticalContainer);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		return componentJS.toString();
	}

	public static String renderSectionStackAttributes(MFacesContext context,
			SectionStack sectionStack)
	{
		StringBuffer componentJS = new StringBuffer();

		String clientId = sectionStack.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");

		// Concatenating the boolean writes ",isMDComponent: true".
		componentJS.append(",isMDComponent: " + true);
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");

		// visibilityMode is first set to "multiple" and is overridden further down by 'mutex' when
		// the mode is null or mutex, since a later key replaces an earlier one.
		componentJS.append(",visibilityMode: \"multiple\"");

		// The height is read from the style attribute and written quoted. Without one the stack
		// gets "96%" height, and below, "90%" width.
		String height = RenderKitUtils.getComponentStyleAttr(sectionStack,
				"height");
		if (height != null && height.trim().length() > 0)
		{
			componentJS.append(",height: " + "\"" + height + "\"");
		}
		else
		{
			componentJS.append(",height: \"96%\"");
		}

		String width = RenderKitUtils.getComponentStyleAttr(sectionStack,
				"width");
		if (width != null && width.trim().length() > 0)
		{
			componentJS.append(",width: " + "\"" + width + "\"");
		}
		else
		{
			componentJS.append(",width: \"90%\"");

		}

		String border = sectionStack.getBorder();
		// A border is written only when it is not blank.
		if (border != null && border.trim().length() > 0)
		{
			componentJS.append(",border: \"" + border + "\"");
		}

		boolean animateMembers = sectionStack.isAnimateMembers();
		// Animation flags are written only when true.
		if (animateMembers)
		{
			componentJS.append(",animateMembers: true");
		}

		boolean animateSections = sectionStack.isAnimateSections();
		if (animateSections)
		{
			componentJS.append(",animateSections: true");
		}
		// Animation time defaults to 1; a positive configured value appended later replaces it.
		componentJS.append(",animateMemberTime: 1");

		// canTabToHeaders is written only when true.
		boolean canTabToHeaders = sectionStack.isCanTabToHeaders();
		if (canTabToHeaders)
		{
			componentJS.append(",canTabToHeaders: true"); 
		}

		Integer headerHeight = sectionStack.getHeaderHeight();
		// headerHeight is written only when positive.
		if (headerHeight != null && headerHeight > 0)
		{
			componentJS.append(",headerHeight: " + headerHeight.intValue());
		}

		Integer layoutBottomMargin = sectionStack.getLayoutBottomMargin();
		// Unlike the other margins, this bottom margin is written even when it is zero or
		// negative.
		if (layoutBottomMargin != null)
		{
			componentJS.append(",layoutBottomMargin: " + layoutBottomMargin.intValue());
		}

		boolean scrollSectionIntoView = sectionStack.isScrollSectionIntoView();
		if (scrollSectionIntoView)
		{
			componentJS.append(",scrollSectionIntoView: true");
		}

		String sectionHeaderClass = sectionStack.getSectionHeaderClass();
		// Any non-null header class is written, including an empty string.
		if (sectionHeaderClass != null)
		{
			componentJS.append(",sectionHeaderClass:\"" + sectionHeaderClass + "\"");
		}

		// Unlike the other methods, the extension attributes here come before visibilityMode and
		// animateMemberTime. Those two can therefore override an extension entry with the same
		// key.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(sectionStack);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		String visibilityMode = sectionStack.getVisibilityMode();

		// The match ignores case. Example: null or "MUTEX" adds 'mutex'; "multiple" or any other
		// string leaves the earlier "multiple" in place.
		if (visibilityMode == null
				|| "mutex".equalsIgnoreCase(visibilityMode))
		{
			componentJS.append(",visibilityMode:'mutex'");
		}

		Integer animateMemberTime = sectionStack.getAnimateMemberTime();
		// Example: animateMemberTime 300 adds ",animateMemberTime:300" after the default
		// ",animateMemberTime: 1". A null or 0 value leaves the 1.
		if (animateMemberTime != null && animateMemberTime > 0)
		{
			componentJS.append(",animateMemberTime:" + animateMemberTime);
		}

		return componentJS.toString();
	}

	public static String renderTitlePanelAttributes(MFacesContext context,
			UITitlePanel titlePanel)
	{
		StringBuffer componentJS = new StringBuffer();

		String clientId = titlePanel.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		// The list starts with ID, id, name, isMDComponent and the form layout position, as the
		// other attribute methods do.
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent: " + true);
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\""+position+"\"");

		// Info panels choose header, background and body styles from infoType; any unrecognised or
		// null type falls back to the default colour set.
		if (titlePanel.isInfoPanel())
		{

			String infoType = titlePanel.getInfoType();
			// Example: infoType "panel-info" gives headerStyle "windowHeader borderNo
			// panelInfoWindowBackground" and label style "H5windowHeaderText panelInfoText". A
			// null infoType takes the default branch.
			String styleName = "windowHeader borderNo ";
			String styleText = "H5windowHeaderText ";
			if ("panel-primary".equals(infoType))
			{
				styleName += "panelPrimaryWindowBackground";
				styleText += "panelPrimaryText";

			}
			else if ("panel-success".equals(infoType))
			{
				styleName += "panelSuccessWindowBackground";
				styleText += "panelSuccessText";
			}
			else if ("panel-info".equals(infoType))
			{
				styleName += "panelInfoWindowBackground";
				styleText += "panelInfoText";
			}
			else if ("panel-warning".equals(infoType))
			{
				styleName += "panelWarningWindowBackground";
				styleText += "panelWarningText";
			}
			else if ("panel-danger".equals(infoType))
			{
				styleName += "panelDangerWindowBackground";
				styleText += "panelDangerText";
			}
			else
			{ // default.
				styleName += "panelDefaultWindowBackground";
				styleText += "panelDefaultText";

			}
			componentJS.append(",headerStyle:\"" + styleName + "\"");
			componentJS.append(",headerLabelDefaults: " + "{styleName:"+"\""+styleText+"\""+"}");
		}
		else
		{
			// Only a collapsed, non-info panel adds borderBottomHeader to the header style.
			if (titlePanel.getIsCollapsed())
				componentJS.append(",headerStyle:\"H5windowHeader borderBottomHeader\"");
			else
				componentJS.append(",headerStyle:\"H5windowHeader\"");
			componentJS.append(",headerLabelDefaults: {styleName:\"H5windowHeaderText\"}");
		}
		// The header height is always the string "48", whatever the panel type.
		componentJS.append(",headerDefaults: {height:\"48\"}");
		

		if (!titlePanel.isInfoPanel())
		{
			// A non-info panel gets the same background style whether or not it is collapsed.
			if (titlePanel.getIsCollapsed())
				componentJS.append(",styleName:\"H5windowBackground borderNo\"");
			else
				componentJS.append(",styleName:\"H5windowBackground borderNo\"");// default.
		}
		else
		{
			String infoType = titlePanel.getInfoType();
			// The info panel background pairs the rounded-border class with the same colour suffix
			// chosen for its header. Example: "panel-danger" gives "H5windowBackground
			// borderRadiusBack panelDangerWindowBackground".
			String styleName = "H5windowBackground borderRadiusBack ";
			if ("panel-primary".equals(infoType))
				styleName += "panelPrimaryWindowBackground";
			else if ("panel-success".equals(infoType))
				styleName += "panelSuccessWindowBackground";
			else if ("panel-info".equals(infoType))
				styleName += "panelInfoWindowBackground";
			else if ("panel-warning".equals(infoType))
				styleName += "panelWarningWindowBackground";
			else if ("panel-danger".equals(infoType))
				styleName += "panelDangerWindowBackground";
			else
				// default.
				styleName += "panelDefaultWindowBackground";
			componentJS.append(",styleName:\"" + styleName + "\"");
		}
		// Every title panel gets a fixed margin of 5.
		componentJS.append(",margin: 5");
		// Height and width come from the style attributes. They are quoted and are omitted when
		// blank, with no fallback.
		String height = RenderKitUtils.getComponentStyleAttr(titlePanel,
				"height");
		if (height != null && height.trim().length() > 0)
		{
			componentJS.append(",height: " + "\"" + height + "\"");
		}
		String width = RenderKitUtils.getComponentStyleAttr(titlePanel, "width");
		if (width != null && width.trim().length() > 0)
		{
			componentJS.append(",width: " + "\"" + width + "\"");
		}
		String title = titlePanel.getTitle();
		// The title passes through the resource lookup. A blank result is still written, as an
		// empty string, so the key is always present.
		title = Messages.getResourceString(title);
		if (title != null && title.trim().length() > 0)
		{
			componentJS.append(",title: \"" + title + "\"");
		}
		else
			componentJS.append(",title: \"\"");

		// overflow, bodyColor and bodyStyle are written only when not blank.
		String overflow = titlePanel.getOverflow();
		if (overflow != null && overflow.trim().length() > 0)
		{
			componentJS.append(",overflow: \"" + overflow + "\"");
		}

		String bodyColor = titlePanel.getBodyColor();
		if (bodyColor != null && bodyColor.trim().length() > 0)
		{
			componentJS.append(",bodyColor: \"" + bodyColor + "\"");
		}

		String bodyStyle = titlePanel.getBodyStyle();
		if (bodyStyle != null && bodyStyle.trim().length() > 0)
		{
			// Example: bodyStyle "myBody" on a collapsed, non-info panel becomes "myBody canHide".
			// Info panels keep the user style unchanged.
			if(titlePanel.getIsCollapsed() && !titlePanel.isInfoPanel())
				bodyStyle+=" canHide";
			componentJS.append(",bodyStyle: \"" + bodyStyle + "\"");
		}
		else
		{
			if(titlePanel.getIsCollapsed() && !titlePanel.isInfoPanel())
				componentJS.append(",bodyStyle: \"H5windowBody canHide\"");
			else if ((!titlePanel.getIsCollapsed()) && (!titlePanel.isInfoPanel()))
				componentJS.append(",bodyStyle: \"H5windowBody borderHas\"");
			else 
				{
				// This branch handles info panels without a bodyStyle of their own. Example:
				// "panel-warning" gives "H5windowBody borderNo borderTopColorWarning".
				String infoType = titlePanel.getInfoType();
				String styleName = "H5windowBody borderNo ";
				if ("panel-primary".equals(infoType))
					styleName += "borderTopColorPrimary";
				else if ("panel-success".equals(infoType))
					styleName += "borderTopColorSuccess";
				else if ("panel-info".equals(infoType))
					styleName += "borderTopColorInfo";
				else if ("panel-warning".equals(infoType))
					styleName += "borderTopColorWarning";
				else if ("panel-danger".equals(infoType))
					styleName += "borderTopColorDanger";
				else
					// default.
					styleName += "borderTopColorDefault";
					componentJS.append(",bodyStyle: \""+styleName + "\"");
			 }
		}

		boolean animateMinimize = titlePanel.isAnimateMinimize();
		// animateMinimize is written only when false, so the client default stays in effect
		// otherwise.
		if (!animateMinimize)
		{
			componentJS.append(",animateMinimize: false");
		}

		// canDragReposition and the three button flags are always written as true or false.
		// showHeaderIcon and showTitle are written only when false.
		boolean canDragReposition = titlePanel.isCanDragReposition();
		if (canDragReposition)
		{
			componentJS.append(",canDragReposition: true");
		}
		else
			componentJS.append(",canDragReposition: false");

		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if (!showHeaderIcon)
		{
			componentJS.append(",showHeaderIcon:false");
		}

		boolean showTitle = titlePanel.isShowTitle();
		if (!showTitle)
		{
			componentJS.append(",showTitle:false");
		}

		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();
		if (!showMinimizeButton)
		{
			componentJS.append(",showMinimizeButton:false");
		}
		else
			componentJS.append(",showMinimizeButton:true");

		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();
		if (!showMaximizeButton)
		{
			componentJS.append(",showMaximizeButton:false");
		}else
			componentJS.append(",showMaximizeButton:true");

		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (!showCloseButton)
		{
			componentJS.append(",showCloseButton:false");
		}else
			componentJS.append(",showCloseButton:true");

		// canDragResize is written only when true, and showHeader only when false.
		boolean canDragResize = titlePanel.isCanDragResize();
		if (canDragResize)
		{
			componentJS.append(",canDragResize: true");
		}
		boolean showHeader = titlePanel.isShowHeader();
		if (!showHeader)
		{
			componentJS.append(",showHeader: false");
		}

		// The modal mask flag is always written. Its style is written only when non-empty.
		boolean showModalMask = titlePanel.showModalMask();
		if (!showModalMask)
		{
			componentJS
					.append(",showModalMask: false");
		}
		else
		{
			componentJS
					.append(",showModalMask: true");
		}

		String modalMaskStyle = titlePanel.getModalMaskStyle();
		if (!FacesUtils.isEmpty(modalMaskStyle))
		{
			componentJS.append(",modalMaskStyle: \"" + modalMaskStyle + "\"");
		}

		Integer modalMaskOpacity = titlePanel.getModalMaskOpacity();
		// modalMaskOpacity is passed to FacesUtils.isEmpty as an Integer; only a non-empty value
		// is written out unquoted.
		if (!FacesUtils.isEmpty(modalMaskOpacity))
		{
			// The opacity is written as a bare number, not as a string.
			componentJS.append(",modalMaskOpacity:" + modalMaskOpacity);
		}

		// isModal is written only when false.
		boolean isModal = titlePanel.isModal();
		if (!isModal)
		{
			componentJS.append(",isModal: false");
		}

		// showFooter is three-state: null leaves the client default in place.
		Boolean showFooter = titlePanel.isShowFooter();
		if (showFooter != null)
		{
			componentJS.append(",showFooter: " + showFooter);
		}

		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(titlePanel);
		if (!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		return componentJS.toString();
	}

	public static String renderContainerPanelAttributes(MFacesContext context,
			MUIComponent containerPanel)
	{
		// The parameter is a plain MUIComponent, so grid items and grid layouts use this method
		// too. The instanceof tests below choose how the size is written.
		StringBuffer componentJS = new StringBuffer();
		String clientId = containerPanel.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent: " + true);
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\""+position+"\"");

		// center the content of a container panel marked as middle
		if (containerPanel instanceof ContainerPanel && ((ContainerPanel) containerPanel).getMiddle())
		{
			componentJS.append(",align:\"center\"");
		}
		
		// GridItem is tested before GridLayout. A component that is neither gets the designer
		// default sizes.
		if (containerPanel instanceof GridItem)
		{
			GridItem gridItem = (GridItem) containerPanel;
			// percentage of a 24-column grid, less 2 for spacing
			double widthValue = ((double)gridItem.getColClass()/24)*100;
			widthValue = widthValue -2;
			// The default-locale number format is used, so the decimal separator follows the
			// server locale, and grouping may also appear for large values.
			NumberFormat widthFormat= NumberFormat.getNumberInstance() ;
			widthFormat.setMaximumFractionDigits(2);
			// The formatted value is wrapped in single quotes below, so the client receives a
			// string such as '23%' rather than a bare number.
			String width = widthFormat.format(widthValue) + "%"; //8.33%
			String height = null;
			// Only the width follows the grid; the height is the MDContainerPanel design-time
			// default, written unquoted.
			height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
					containerPanel, "MDContainerPanel", "height");
			componentJS.append(",width:" + "'"+width+"'");
			componentJS.append(",height:" + height);
		}else if (containerPanel instanceof GridLayout)
		{
			GridLayout gridLayout = (GridLayout) containerPanel;
			// The height is written as a bare pixel number and the width is always the quoted
			// '100%'.
			Integer height = gridLayout.getHeight();
			if (height == null)
			{
	            // A grid layout without an explicit height is 60 pixels high.
	            height = 60;
	        }
			
			componentJS.append(",width:"+            "'100%'");
			componentJS.append(",height:" + height);
		}
		else
		{
            String width = null;
            String height = null;
		    // For plain container panels both sizes are the MDContainerPanel design-time defaults,
		    // written unquoted.
		    width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
		            containerPanel, "MDContainerPanel", "width");
            height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
                    containerPanel, "MDContainerPanel", "height");
		
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		}
		return componentJS.toString();

	}

	public static String renderURLPanelOfContainerPanel(MFacesContext context,
			ContainerPanel containerPanel)
	{
		StringBuffer componentJS = new StringBuffer();
		// The result is a complete statement ending in ");" and meant to go inside addMember(...).
		// The contents entry comes first, so width starts with a comma and depends on a non-blank
		// url being present.
		componentJS.append("isc.MatrixHTMLFlow" + ".create({");
		componentJS.append(getPanelContentURL(containerPanel.getUrl()));
		String width = null;
		String height = null;
		width = RenderKitUtils
				.getComponentDefaultSizeForDesigntime(containerPanel,
						"MDContainerPanel",
						"width");
		// The HTML flow takes the same default sizes as the container panel that holds it.
		height = RenderKitUtils
				.getComponentDefaultSizeForDesigntime(containerPanel,
						"MDContainerPanel",
						"height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		componentJS.append("});");

		return componentJS.toString();
	}

	/**
	 * Returns an empty string for a null or blank URL, so callers can append the result
	 * unconditionally.
	 */
	public static String getPanelContentURL(String url)
	{
		StringBuffer urlSB = new StringBuffer();
		// Example: url "page.jsp" gives contents:"<span>url:page.jsp</span>". The url is inserted
		// as it is.
		if (url != null && url.trim().length() > 0)
		{
			urlSB.append("contents:\""
					+ "<span>"
					+ "url"
					+ ":" + url + "</span>\"");
		}
		return urlSB.toString();
	}

	public static String renderUITd(MFacesContext context, UITd td)
	{
		StringBuffer componentJS = new StringBuffer();
		String clientId = td.getClientId(context);
		// The result is a sequence of script statements: the MDTd create call, then the statements
		// that link the cell to its table, then optional size assignments.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		componentJS.append("isc.MDTd" + ".create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");

		componentJS.append(",isMDComponent:true");
		// displayId is clientId plus "_td". The getElementById calls below use the same id.
		componentJS.append(",displayId:\"" + clientId + "_td"+ "\"");
		componentJS.append(",position:\"relative\"");
		componentJS.append(",width:\"100%\"");
		componentJS.append(",height:\"100%\"");
		componentJS.append(",componentType:\"" + td.getTagName() + "\"");
		componentJS.append(",defaultLayoutAlign:\"center\"");

		String align = td.getAlign();
		if (align != null && align.trim().length() > 0)
		{
			componentJS.append(",align:" + "\"" + align + "\"");
		}
		String valign = td.getValign();
		// A non-blank valign adds a second defaultLayoutAlign after the fixed "center". Since the
		// later key wins, valign replaces it.
		if (valign != null && valign.trim().length() > 0)
		{
			componentJS.append(",defaultLayoutAlign:" + "\"" + valign + "\"");
		}

		// autoDraw is false, so the cell is not drawn by itself; it is added to the table through
		// addChild below.
		componentJS.append(",autoDraw:false");
		// td style
		String style = td.getStyle();
		if (style != null && style.trim().length() > 0){
			String tdStyle = "";
		// strip width and height from the td style
		    if(style.indexOf("width") != -1 || style.indexOf("height") != -1){
			// Example: style "width:50px;color:red" splits into two entries. Only "color:red" is
			// kept, giving ";color:red" and, after the padding is added,
			// ";color:red;padding:3px;".
			String []attrs = style.split(";");
			for(int i=0;i<attrs.length;i++){
				String attr = attrs[i];
				// The match is on the substring, so entries such as line-height or max-width are
				// also dropped.
				if(attr!=null && attr.indexOf("width")==-1 && attr.indexOf("height") == -1){
					tdStyle += ";"+attr;
				}
			}
		    }else{
		    	// A style without width or height is kept whole, with no leading semicolon.
		    	tdStyle = style;
		    }
		    // Every cell gets 3px padding, appended after the user style.
		    tdStyle+=";padding:3px;" ;
			componentJS.append(",tdStyle:"+"\""+tdStyle+"\"");
		}else{
			// With no style at all the cell still gets the 3px padding.
			componentJS.append(",tdStyle:"+"\"padding:3px;\"");
		}
		// td class
		String tdClass = td.getStyleClass();
		// The class is written only when it is not blank.
		if(tdClass != null && tdClass.trim().length() > 0){
			componentJS.append(",tdClass:"+"\""+ tdClass.toString()+"\"");
		}
		componentJS.append("});");
		// The cell must sit somewhere below a UITableLayout; if none is found, table is null and
		// the next line throws.
		UITableLayout table = findUITableLayout(td);
		String tableClientId = table.getClientId(context);
		String tableID = RenderKitUtils.getMatrixComponentID(tableClientId);
		// Linking takes three statements in order: set mparent, add the cell as a child, then
		// append it to mchildren. All of them refer to the table's script variable, so the table
		// must already exist when this runs.
		componentJS.append(itemID + ".mparent=" + tableID + ";");
		componentJS.append(tableID + ".addChild(" + itemID + ");");
		// The cell is appended at the end of the table's mchildren, so cells register in render
		// order.
		componentJS.append(tableID + ".mchildren.add(" + itemID + ","+ tableID
				+ ".mchildren.length);");
		
		// The width and height removed from tdStyle are applied instead to the td element, read
		// again from the component style.
		if(td.getStyle() != null && td.getStyle().trim().length() > 0){
			String width = RenderKitUtils.getComponentStyleAttr(td, "width");
			if (width != null && width.trim().length() > 0)
			{
		        // The size is set only if the td element already exists in the document when the
		        // script runs.
		        componentJS.append("if(document.getElementById(\'"+clientId+"_td"+"\'))"+
			              "{document.getElementById("
			              + "\'" + clientId + "_td\')" + ".style.width"
							+ "="+"\""+width +"\";"+ "}");
			}
			// The height follows the same pattern as the width: it is set only when non-blank and
			// only if the element is found.
			String height = RenderKitUtils.getComponentStyleAttr(td,
					"height");
			if (height != null && height.trim().length() > 0)
			{
		        componentJS.append("if(document.getElementById(\'"+clientId+"_td"+"\'))"+
			              "{document.getElementById("
			              + "\'" + clientId + "_td\')" + ".style.height" + "="+"\""+height +"\";"+"}");
			        
			}
		}
		return componentJS.toString();
	}

	/**
	 * Walks up the ancestors, starting from the parent, and returns the nearest UITableLayout, or
	 * null when the root is reached without one.
	 */
	public static UITableLayout findUITableLayout(MUIComponent component)
	{
		UITableLayout layout = null;
		// The search starts at the parent, so the component itself is never returned, even when it
		// is a UITableLayout.
		MUIComponent parent = component.getParent();
		while(parent!=null){
			if (parent instanceof UITableLayout)
			{
				layout = (UITableLayout) parent;
				break;
			}
			// The loop climbs one level each pass and stops at the first match or when getParent
			// returns null.
			parent = parent.getParent();
		}
		return layout;
	}
}

/*
 * On a full (non-Ajax) request for a component that is to be rendered, writes an inline script
 * that creates a client-side isc.SectionStack from the component's attributes and its Section
 * children. After creation, the script collapses the sections that are not expanded and may switch
 * the visibility mode and the animation time. Each Section is serialized by
 * LayoutRenderHelper.renderSection. The center wrapper methods open and close a div that has a
 * fixed style.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SectionStackRenderer extends AddWrapLayoutRenderer {
	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		// A component that is not rendered in this request gets no output at all.
		if (!rendered)
			return;
		// Unlike TabBarRenderer, super.encodeBegin is not called, so on Ajax requests this method
		// writes nothing.
		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);
		}

	}

	/**
	 * Opens the element named by getAddTagName, and endProcessComponentCenter closes the same
	 * name, so overriding getAddTagName keeps the pair matched.
	 */
	protected void beginProcessComponentCenter(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.startElement(this.getAddTagName(), component);
		writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer), this.builderAddTagStyle(component), "style");
	}

	protected void endProcessComponentCenter(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(this.getAddTagName());
	}

	/**
	 * The component is not read, so every instance gets the same
	 * "text-valign:center;position:relative" style.
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		String style = new StringBuffer("text-valign").append(":").append("center").append(";").append("position")
				.append(":").append("relative").toString();
		return style;
	}

	protected String getAddTagName() {
		return "div";
	}

	@SuppressWarnings("unchecked")
	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException {
		// The component must be a SectionStack, or this cast throws ClassCastException.
		SectionStack sectionStack = (SectionStack) component;
		List children = component.getChildren();
		List<Section> sections = new ArrayList<Section>();
		// Only Section children are kept, in child order, and the collapseSection indexes below
		// depend on that order.
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent uicom = (MUIComponent) iter.next();
			if (uicom instanceof Section) {
				sections.add((Section) uicom);
			}

		}

		String clientId = component.getClientId(context);
		// itemID serves both as the global JavaScript variable name and as the widget ID, so later
		// calls in the script refer to the widget through it.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		componentJS.append(" var ").append(itemID).append(" = ");
		componentJS.append("isc.SectionStack.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		// The widget starts in "multiple" mode and is set to "mutex" after creation unless another
		// visibility mode is configured.
		componentJS.append(",visibilityMode: \"multiple\"");

		String height = RenderKitUtils.getComponentStyleAttr(component, "height");
		// A blank or missing style height falls back to "96%", and a value such as "300px" becomes
		// height: "300px". Width is handled the same way with a "90%" default.
		if (height != null && height.trim().length() > 0) {
			componentJS.append(",height: \"" + height + "\"");
		} else {
			componentJS.append(",height: \"96%\"");
		}

		String width = RenderKitUtils.getComponentStyleAttr(component, "width");
		if (width != null && width.trim().length() > 0) {
			componentJS.append(",width: \"" + width + "\"");
		} else {
			componentJS.append(",width: \"90%\"");
		}

		String border = sectionStack.getBorder();
		if (border != null && border.trim().length() > 0) {
			componentJS.append(",border: \"" + border + "\"");
		}
		componentJS.append(",position: \"relative\"");

		boolean animateMembers = sectionStack.isAnimateMembers();
		if (animateMembers) {
			componentJS.append(",animateMembers: true");
		}
		boolean animateSections = sectionStack.isAnimateSections();
		if (animateSections) {
			componentJS.append(",animateSections: true");
		}
		// A fixed animation time of 1 goes into the config and is replaced after creation only
		// when a positive value is configured.
		componentJS.append(",animateMemberTime: 1");
		boolean canTabToHeaders = sectionStack.isCanTabToHeaders();
		if (canTabToHeaders) {
			componentJS.append(",canTabToHeaders: true");
		}

		Integer headerHeight = sectionStack.getHeaderHeight();
		// A header height is emitted only when it is positive, but any non-null bottom margin,
		// including zero, is emitted.
		if (headerHeight != null && headerHeight.intValue() > 0) {
			componentJS.append(",headerHeight: " + headerHeight.intValue());
		}

		Integer layoutBottomMargin = sectionStack.getLayoutBottomMargin();
		if (layoutBottomMargin != null) {
			componentJS.append(",layoutBottomMargin: " + layoutBottomMargin.intValue());
		}

		boolean scrollSectionIntoView = sectionStack.isScrollSectionIntoView();
		if (scrollSectionIntoView) {
			componentJS.append(",scrollSectionIntoView: true");
		}

		String sectionHeaderClass = sectionStack.getSectionHeaderClass();
		// Any non-null class is written, even an empty string.
		if (sectionHeaderClass != null) {
			componentJS.append(",sectionHeaderClass:\"" + sectionHeaderClass + "\"");
		}

		// With no Section children the sections property is left out. Three sections give
		// "sections: [s0,s1,s2 ]", with a comma only before the second and later entries.
		if (sections != null && sections.size() > 0) {
			componentJS.append(",sections: [");
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);
				String sectionInfo = LayoutRenderHelper.renderSection(context, sectionStack, section);
				if (i > 0) {
					componentJS.append(",");
				}
				componentJS.append(sectionInfo);
			}
			componentJS.append(" ]");
		}

		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			// The extension attribute text is appended verbatim after the other properties and
			// before the closing brace.
			componentJS.append(extAttribute);
		}

		componentJS.append(" });");
		// 创建后再关闭未展开的节点。
		if (sections != null && sections.size() > 0) {
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);
				// i is the section's position in the sections array passed to the widget, so a
				// collapsed second section yields collapseSection(1).
				if (!section.isExpanded()) {
					componentJS.append(itemID).append(".collapseSection(").append(i).append(");");
				}
			}
		}

		String visibilityMode = sectionStack.getVisibilityMode();
		// A null or case-insensitive "mutex" value gives mutex mode. Any other value leaves the
		// "multiple" mode from the config.
		if (visibilityMode == null) {
			componentJS.append(itemID).append(".setProperty('visibilityMode','mutex');");
		} else if ("mutex".equalsIgnoreCase(visibilityMode)) {
			componentJS.append(itemID).append(".setProperty('visibilityMode','mutex');");
		}

		Integer animateMemberTime = sectionStack.getAnimateMemberTime();
		// Only a positive value overrides the fixed time of 1.
		if (animateMemberTime != null && animateMemberTime.intValue() > 0) {
			componentJS.append(itemID).append(".setProperty('animateMemberTime',").append(animateMemberTime.intValue()).append(");");
		}

		componentJS.append("</script>");

		MResponseWriter writer = context.getResponseWriter();
		// The whole script is written as one string, in the position where encodeBegin is called.
		writer.write(componentJS.toString());

	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

		AjaxUtils.isAjaxRequest(context);

	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
		// Wrapping is delegated to RendererHelper with the flag set to true, as TabBarRenderer
		// does.
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}

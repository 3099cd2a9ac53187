/*
 * Base for layout renderers: the decode and encode hooks only reject null arguments with a
 * localized NullPointerException and log at fine levels, leaving markup to subclasses.
 * encodeRecursive walks a component tree, calling encodeBegin, then either the component's own
 * encodeChildren or a recursive walk of its children, then encodeEnd;
 * encodeNamedRenderTypeChildren runs that walk for the children of one renderer type. The other
 * helpers write attributes: pass-through attributes through RenderKitUtils, renamed attributes
 * from a name map, and the id only for explicitly named components, with attribute reads delegated
 * to RendererHelper.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public abstract class AbstractLayoutRenderer extends BaseRenderer {
	/**
	 * Static logger for this class; BasicLayoutRenderer declares its own logger field of another
	 * type, which hides this one inside that subclass.
	 */
	protected static final Logger logger = Util2
			.getLogger("javax.enterprise.resource.webcontainer.jsf.renderkit");

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Both arguments are checked before anything else, so subclasses that call super get the
		// same exception, whose message is looked up by key with the parameter name filled in.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}
	}

	/**
	 * Only validates and logs; a component whose rendered flag is false is logged and returned
	 * from, and each subclass still decides for itself whether to write anything.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// suppress rendering if "rendered" property on the component is
		// false.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding component "
					+ component.getId());
		}
		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId()
						+ " since " + "rendered attribute is set to false ");
			}
			return;
		}
	}

	/**
	 * Writes nothing; children are encoded by encodeRecursive or by the component itself.
	 */
	@Override
	public void encodeChildren(MFacesContext context, MUIComponent component)
			throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin childrens component "
					+ component.getId());
		}
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		// The end is logged before the rendered check, so a component that is not rendered still
		// gets this FINER entry.
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding component "
					+ component.getId());
		}

		// suppress rendering if "rendered" property on the component is
		// false.

		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId()
						+ " since " + "rendered attribute is set to false ");
			}
			return;
		}

	}

	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component) throws IOException {
		RenderKitUtils.renderPassThruAttributes(context, writer, component);
	}

	/**
	 * A null or empty excludes array falls back to the three-argument form, which excludes
	 * nothing.
	 */
	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component, String... excludes)
			throws IOException {
		if (excludes == null || excludes.length < 1) {
			renderPassThruAttributes(context, writer, component);
		} else {
			RenderKitUtils.renderPassThruAttributes(context, writer, component,
					excludes);
		}
	}

	/**
	 * Renders only the attributes named in attrs; a null or empty excludes list is replaced by an
	 * empty array, so RenderKitUtils always receives a non-null one.
	 */
	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component, String[] attrs,
			String... excludes) throws IOException {
		if (excludes == null || excludes.length < 1) {
			RenderKitUtils.renderPassThruAttributes(context, writer, component,
					attrs, new String[] {});
		} else {
			RenderKitUtils.renderPassThruAttributes(context, writer, component,
					attrs, excludes);
		}
	}

	/**
	 * Table layouts, rows, cells and toolbars must pass RenderKitUtils.isRenderCurrentComponent as
	 * well as their own rendered flag, while other components need only the flag; a skipped
	 * component's whole subtree is skipped with it.
	 */
	protected void encodeRecursive(MFacesContext context, MUIComponent component)
			throws IOException {
		if ((component instanceof UITableLayout) || (component instanceof UITr)
				|| (component instanceof ToolBar)
				|| (component instanceof UITd)) {
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
					component);
			if (!rendered) {
				return;
			}
			if (!component.isRendered()) {
				return;
			}
		} else {
			if (!component.isRendered()) {
				return;
			}
		}
		component.encodeBegin(context);
		// A component that renders its own children gets encodeChildren; otherwise each child is
		// walked here in order, so a parent's encodeBegin comes before its children and its
		// encodeEnd after them.
		if (!component.getRendersChildren()) {
			for (Iterator kids = getChildren(component); kids.hasNext();) {
				MUIComponent kid = (MUIComponent) kids.next();
				encodeRecursive(context, kid);
			}
		} else {
			component.encodeChildren(context);
		}
		component.encodeEnd(context);
	}

	/**
	 * Children whose renderer type does not match are skipped along with their subtrees; a null
	 * renderType walks every child.
	 */
	protected void encodeNamedRenderTypeChildren(MFacesContext context,
			MUIComponent component, String renderType) throws IOException {
		for (Iterator kids = getNamedRenderTypeChildren(component, renderType); kids
				.hasNext();) {
			MUIComponent kid = (MUIComponent) kids.next();
			encodeRecursive(context, kid);
		}
	}

	/**
	 * With no children an empty iterator is returned without touching the child list.
	 */
	protected Iterator getChildren(MUIComponent component) {
		int childCount = component.getChildCount();
		if (childCount > 0) {
			return component.getChildren().iterator();
		} else {
			List empty = Collections.emptyList();
			return empty.iterator();
		}
	}

	/**
	 * Filters into a new list sized to the child count, matching with renderType.equals, so a
	 * child with a null renderer type never matches. For three children of types A, B and A with
	 * renderType A, the first and third come back in their original order.
	 */
	protected Iterator getNamedRenderTypeChildren(MUIComponent component,
			String renderType) {
		int childCount = component.getChildCount();
		if (childCount > 0) {
			Iterator<MUIComponent> childrens = component.getChildren()
					.iterator();
			if (renderType == null) {
				return childrens;
			} else {
				ArrayList<MUIComponent> namedTypeChildrens = new ArrayList<MUIComponent>();
				namedTypeChildrens.ensureCapacity(childCount);
				MUIComponent childrenComponent;
				while (childrens.hasNext()) {
					childrenComponent = childrens.next();
					if (renderType.equals(childrenComponent.getRendererType())) {
						namedTypeChildrens.add(childrenComponent);
					}
					childrenComponent = null;
				}
				return namedTypeChildrens.iterator();
			}
		} else {
			List empty = Collections.emptyList();
			return empty.iterator();
		}
	}

	/**
	 * transferName maps a component attribute name to the name written out, e.g. styleClass to
	 * class; each value is read under its key, skipped when null, and written under the prefixed
	 * target name with the key as the property name.
	 */
	protected void writeTransferNameAttributes(
			Map<String, String> transferName, MResponseWriter writer,
			MUIComponent component) throws java.io.IOException {
		if (transferName == null || transferName.size() < 1) {
			return;
		}
		Map<String, Object> attrs = component.getAttributes();
		Set<String> keys = transferName.keySet();
		Iterator<String> iterator = keys.iterator();
		String key = "";
		String value = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			value = this.getAttibuteStringValue(attrs, key);
			if (value != null) {
				writer.writeAttribute(
						this.prefixAttribute(transferName.get(key), writer),
						value, key);
			}
		}
	}

	protected Object getAttributeObjectValue(Map<String, Object> attrs,
			String attributeName) {
		return RendererHelper.getAttributeObjectValue(attrs, attributeName);
	}

	protected int getAttributeIntValue(MUIComponent component,
			String attributeName) {
		return RendererHelper.getAttributeIntValue(component, attributeName);
	}

	protected String getAttibuteStringValue(Map<String, Object> attrs,
			String attributeName) {
		return RendererHelper.getAttibuteStringValue(attrs, attributeName);
	}

	/**
	 * The id is written only when shouldWriteIdAttribute accepts the component; a write failure is
	 * logged as a warning and rendering goes on.
	 */
	protected String writeIdAttributeIfNecessary(MFacesContext context,
			MResponseWriter writer, MUIComponent component) {
		String id = null;
		if (shouldWriteIdAttribute(component)) {
			try {
				String clientId = component.getClientId(context);
				writer.writeAttribute("id", clientId, "id");

			} catch (IOException e) {
				// If we're unable to write the attribute, log a
				// warning and continue on.
				if (logger.isLoggable(Level.WARNING)) {
					String message = MessageUtils2
							.getExceptionMessageString("com.gallarel.form.faces.CANT_WRITE_ID_ATTRIBUTE",
									new Object[] { e.getMessage() });
					logger.warning(message);
				}
			}
		}
		return id;
	}

	protected void writeAttribute(MResponseWriter writer, String attrName,
			String attrValue) {
		try {
			// The IOException is wrapped in an unchecked IllegalStateException so callers need no
			// throws clause; attrValue is also passed as the third argument.
			writer.writeAttribute(attrName, attrValue, attrValue);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

	}

	/**
	 * A null id, or one starting with j_id, is not written: panel1 gets an id attribute, j_id12
	 * does not.
	 */
	protected boolean shouldWriteIdAttribute(MUIComponent component) {
		String id;
		if (((id = component.getId()) != null)) {
			if (!id.startsWith("j_id")) {
				return true;
			}
		}
		return false;
	}

	public String prefixAttribute(String attrName, MResponseWriter writer) {
		return RenderKitUtils.prefixAttribute(attrName, writer);
	}

	protected String getAttribute(MUIComponent component, String attrName) {
		return RendererHelper.getAttribute(component, attrName);
	}
}

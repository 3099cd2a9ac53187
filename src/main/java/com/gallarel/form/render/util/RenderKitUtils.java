package com.gallarel.form.render.util;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.validator.ClientValidator;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIForm;
import javax.matrix.faces.component.MUISelectItem;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;
import javax.matrix.faces.validator.MValidator;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.MapContext;

/**
 * Helpers of the form renderers: the ids that the client scripts use for a component, the
 * decisions of the form security (rendered, editable, required, shown as text, default value) for
 * the current form, the select items of a component, style and size values, pass-through and event
 * attributes, and the markup and scripts shared by the run-time (HTML and HTML5) and design-time
 * renderers.
 */
public class RenderKitUtils {

	/** Event attributes that pass to the script components under their ISC names. */
	public static final String[] ISC_JS_EVENT_ATTRIBUTES = { "onblur", "onchange", "onclick", "ondblclick",
			"onfocus", "onkeydown", "onkeypress", "onkeyup", "onselect" };

	/** Event attributes that pass straight to HTML elements. */
	public static final String[] JS_EVENT_ATTRIBUTES = { "onblur", "onchange", "onclick", "ondblclick", "onfocus",
			"onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover",
			"onmouseup", "onselect" };

	private static final String[] PASS_THRU_ATTRIBUTES = { "accesskey", "alt", "dir", "lang", "size", "tabindex",
			"title", "onblur", "onchange", "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup",
			"onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "onselect" };

	private static final String[] BOOLEAN_ATTRIBUTES = { "disabled", "readonly" };

	private static final String REFRESH_COMPONENT_IDS = "REFRESH_COMPONENT_IDS";

	/** The components whose run-time renderers make a layout object under their script id, that a child is added to. */
	private static final List<String> LAYOUT_PANELS = Arrays.asList("HorizontalContainer", "VerticalContainer", "BorderPanel",
			"TabContainer", "TabPanel", "SectionStack", "SectionContent", "ToolBar", "UITitlePanel");

	private static final String AJAX_START = "====[";
	private static final String AJAX_END = "]====";

	// ------------------------------------------------------------------ ids

	/** The client id as a script identifier: every character that a name may not hold becomes "_". */
	public static String getMatrixComponentID(String clientId) {
		if (clientId == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(clientId.length());
		for (int i = 0; i < clientId.length(); i++) {
			char c = clientId.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '$' ? c : '_');
		}
		return sb.toString();
	}

	/** Id of the element that shows a component's value. */
	public static String getComponentDisplayId(String clientId) {
		return clientId + "_display";
	}

	/** Id of the i-th item of a group (radio or check box group). */
	public static String getGroupItemId(String clientId, String itemNum) {
		return clientId + "_" + itemNum;
	}

	/** Id of the design-time container that holds a form item. */
	public static String getContainerIdOfFormItemForDesigntime(String clientId) {
		return clientId + "_container";
	}

	/** Markup of the display element of a design-time form item (inside a double-quoted script string). */
	public static String getFormItemDisplayDivForDesigntime(String displayId) {
		return "<div id='" + displayId + "' style='width:100%;height:100%'></div>";
	}

	/** Markup that covers a design-time component, so that clicks select it instead of reaching its content. */
	public static String getComponentMaskForDesigntime() {
		return "<div style='position:absolute;left:0px;top:0px;width:100%;height:100%;z-index:1000'></div>";
	}

	/** The script id of the form that holds the component. */
	public static String getFormProxyId(MUIComponent component, MFacesContext context) {
		String formId = getFormId(component, context);
		return formId == null ? null : getMatrixComponentID(formId);
	}

	/** The client id of the form that holds the component, or null outside a form. */
	public static String getFormId(MUIComponent component, MFacesContext context) {
		MUIComponent parent = component;
		while (parent != null) {
			if (parent instanceof MUIForm) {
				return parent.getClientId(context);
			}
			parent = parent.getParent();
		}
		return null;
	}

	/** The template id of the form being rendered, from the view root or else the form model of the request. */
	public static String getCurFormTid(MFacesContext context) {
		MUIViewRoot root = null;
		if (context != null) {
			root = context.getViewRoot();
			if (root == null) {
				FormModel formModel = (FormModel) context.getExternalContext().getRequestMap()
						.get(ActionConstants.FORM_MODEL);
				if (formModel != null) {
					root = formModel.getViewRoot();
				}
			}
		}
		return root == null ? null : root.getFormTId();
	}

	/** Every component of the current view, depth first. */
	public static List getAllUIComponents(MFacesContext context) {
		List all = new ArrayList();
		MUIViewRoot root = context == null ? null : context.getViewRoot();
		if (root != null) {
			collect(root, all);
		}
		return all;
	}

	private static void collect(MUIComponent component, List all) {
		for (Iterator it = component.getChildren().iterator(); it.hasNext();) {
			MUIComponent child = (MUIComponent) it.next();
			all.add(child);
			collect(child, all);
		}
	}

	// ------------------------------------------------------------------ security and state

	private static boolean isDesignTime(MFacesContext context) {
		return context != null && context.getViewRoot() != null && context.getViewRoot().isDesignTime();
	}

	private static boolean isViewMode(MFacesContext context) {
		return context != null
				&& "true".equals(context.getExternalContext().getRequestParameterMap().get("matrix_view_flag"));
	}

	private static boolean isTrue(Object value) {
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : "true".equals(value);
	}

	/** Rendered when the component is and the form security shows it. */
	public static Boolean isRenderCurrentComponent(MFacesContext context, MUIComponent component) {
		if (!component.isRendered()) {
			return Boolean.FALSE;
		}
		if (isDesignTime(context) || component.getId() == null) {
			return Boolean.TRUE;
		}
		String formTid = getCurFormTid(context);
		if (formTid == null || !FormSecurityHelper.isSetSecurity(formTid, component.getId())) {
			return Boolean.TRUE;
		}
		return Boolean.valueOf(FormSecurityHelper.isRenderedComponent(context, formTid, component.getId()));
	}

	/** Editable by the form security, and not in a view-only request. */
	public static boolean isEditableCurrentComponent(MFacesContext context, MUIComponent component) {
		if (isDesignTime(context)) {
			return true;
		}
		if (isViewMode(context)) {
			return false;
		}
		String formTid = getCurFormTid(context);
		if (formTid == null || component.getId() == null
				|| !FormSecurityHelper.isSetSecurity(formTid, component.getId())) {
			return true;
		}
		return FormSecurityHelper.isEditableComponent(context, formTid, component.getId());
	}

	/** Editable by the form security and not disabled or read-only by its own settings. */
	public static boolean canEditableCurrentComponent(MFacesContext context, MUIComponent component) {
		Map attrs = component.getAttributes();
		if (isTrue(attrs.get("disabled")) || isTrue(attrs.get("readonly"))) {
			return false;
		}
		return isEditableCurrentComponent(context, component);
	}

	/** Required by its own setting or by the form security. */
	public static Boolean isRequiredCurrentComponent(MFacesContext context, MUIComponent component) {
		if (isTrue(component.getAttributes().get("required"))) {
			return Boolean.TRUE;
		}
		String formTid = getCurFormTid(context);
		if (isDesignTime(context) || formTid == null || component.getId() == null
				|| !FormSecurityHelper.isSetSecurity(formTid, component.getId())) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(FormSecurityHelper.isRequiredComponent(context, formTid, component.getId()));
	}

	/** Shown as text: in a view-only request, or when the form security says so. */
	public static Boolean isToTextCurrentComponent(MFacesContext context, MUIComponent component) {
		if (isDesignTime(context)) {
			return Boolean.FALSE;
		}
		if (isViewMode(context)) {
			return Boolean.TRUE;
		}
		String formTid = getCurFormTid(context);
		if (formTid == null || component.getId() == null
				|| !FormSecurityHelper.isSetSecurity(formTid, component.getId())) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(FormSecurityHelper.isToTextComponent(context, formTid, component.getId()));
	}

	/** Whether the form security gives the component its default value. */
	public static Boolean isDefaultValue(MFacesContext context, MUIComponent component) {
		String formTid = getCurFormTid(context);
		if (formTid == null || component.getId() == null) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(FormSecurityHelper.isDefaultValue(context, formTid, component.getId()));
	}

	/** Whether the form security holds a setting for the component in the current form. */
	public static boolean hasSetAuthInfo(MFacesContext context, String componentId) {
		String formTid = getCurFormTid(context);
		return formTid != null && componentId != null && FormSecurityHelper.isSetSecurity(formTid, componentId);
	}

	/** Whether the form security sets the component to its default value, in place of the value it is bound to. */
	public static boolean isAuthedDefaultValue(MFacesContext context, MUIComponent component) {
		String formTid = getCurFormTid(context);
		if (formTid == null || component.getId() == null
				|| !FormSecurityHelper.isSetSecurity(formTid, component.getId())) {
			return false;
		}
		return FormSecurityHelper.isDefaultValue(context, formTid, component.getId());
	}

	/** The component's default value as text, or null. */
	public static String getDefaultValue(MFacesContext context, MUIComponent component) {
		Object value = component.getAttributes().get("defaultValue");
		return value == null ? null : value.toString();
	}

	/** In an Ajax request only the components named in REFRESH_COMPONENT_IDS are refreshed. */
	public static boolean isRefreshCurrentComponent(MFacesContext context, MUIComponent component) {
		if (!AjaxUtils.isAjaxRequest(context)) {
			return true;
		}
		Object ids = context.getExternalContext().getRequestMap().get(REFRESH_COMPONENT_IDS);
		if (ids == null) {
			ids = context.getExternalContext().getRequestParameterMap().get(REFRESH_COMPONENT_IDS);
		}
		if (ids == null) {
			return false;
		}
		return Arrays.asList(ids.toString().split(",")).contains(component.getId());
	}

	/** Whether an operation of an edit list (its id plus "_Add" or "_Delete") is shown by the form security. */
	public static boolean isRenderEditListFunction(MFacesContext context, String operationId) {
		String formTid = getCurFormTid(context);
		if (formTid == null || !FormSecurityHelper.isSetSecurity(formTid, operationId)) {
			return true;
		}
		return FormSecurityHelper.isRenderedComponent(context, formTid, operationId);
	}

	/** A render condition: empty or "true" renders; otherwise the expression must evaluate to true. */
	public static boolean checkCondition(String condition) {
		if (condition == null || condition.trim().length() == 0 || "true".equalsIgnoreCase(condition.trim())) {
			return true;
		}
		if ("false".equalsIgnoreCase(condition.trim())) {
			return false;
		}
		try {
			Object result = new JexlBuilder().create().createExpression(condition).evaluate(new MapContext());
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			return false;
		}
	}

	/** HTML5 output: the request asks for it (mHtml5Flag=true) and the form is not set to the smartClient output. */
	public static boolean isHtml5(MFacesContext context) {
		if (context == null
				|| (context.getViewRoot() != null && "smartClient".equals(context.getViewRoot().getRenderType()))) {
			return false;
		}
		Object flag = context.getExternalContext().getRequestParameterMap().get("mHtml5Flag");
		if (flag == null) {
			flag = context.getExternalContext().getRequestMap().get("mHtml5Flag");
		}
		return "true".equals(flag == null ? null : flag.toString());
	}

	private static String getUserAgent() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (context == null || !(context.getExternalContext().getRequest() instanceof HttpServletRequest)) {
			return "";
		}
		String agent = ((HttpServletRequest) context.getExternalContext().getRequest()).getHeader("User-Agent");
		return agent == null ? "" : agent;
	}

	public static boolean isMobile() {
		String agent = getUserAgent();
		return agent.contains("Mobile") || agent.contains("Android") || agent.contains("iPhone")
				|| agent.contains("iPad");
	}

	public static boolean isIphoneMobile() {
		String agent = getUserAgent();
		return agent.contains("iPhone") || agent.contains("iPad");
	}

	/**
	 * Writes the error messages of an Ajax request to the response and tells the caller to skip
	 * rendering; false when the request is no Ajax request or has no errors.
	 */
	public static boolean handleAjaxLogicError(MFacesContext context, ServletRequest request, ServletResponse response) {
		if (!AjaxUtils.isAjaxRequest(context)) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator it = context.getMessages(); it.hasNext();) {
			MFacesMessage message = (MFacesMessage) it.next();
			if (message.getSeverity() != null && message.getSeverity().compareTo(MFacesMessage.SEVERITY_ERROR) >= 0) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(message.getSummary());
			}
		}
		if (sb.length() == 0) {
			return false;
		}
		writeAjaxError(response, sb.toString());
		return true;
	}

	public static void handleAjaxLogicError(MFacesContext context, ServletRequest request, ServletResponse response,
			Exception e) {
		writeAjaxError(response, e.getMessage() == null ? e.toString() : e.getMessage());
	}

	private static void writeAjaxError(ServletResponse response, String message) {
		try {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.write(AJAX_START + "<script>alert(\"" + convertSpecialCharacter(message) + "\");</script>" + AJAX_END);
			out.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ select items

	/**
	 * The items of a select component: each MUISelectItem child, and the data of each SelectItems
	 * child (a code list, a custom query or a page variable) with its label and value properties.
	 */
	public static List<MSelectItem> getSelectItems(MFacesContext context, MUIComponent component,
			CommonDBServiceProxy proxy) {
		List<MSelectItem> items = new ArrayList<MSelectItem>();
		for (Iterator it = component.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof MUISelectItem) {
				MUISelectItem item = (MUISelectItem) child;
				items.add(new MSelectItem(item.getItemValue(), item.getItemLabel()));
			} else if (child instanceof SelectItems) {
				SelectItems selectItems = (SelectItems) child;
				if (!SelectItems.ITEM_TYPE_PAGEVAR.equals(selectItems.getDataType()) && proxy != null) {
					proxy.getSelectItemsData(selectItems);
				}
				Object value = selectItems.getValue();
				if (value instanceof List) {
					for (Iterator dit = ((List) value).iterator(); dit.hasNext();) {
						Object data = dit.next();
						Object itemValue = property(data, selectItems.getItemValue());
						Object label = property(data, selectItems.getItemLabel());
						items.add(new MSelectItem(itemValue, label == null ? null : label.toString()));
					}
				}
			}
		}
		return items;
	}

	private static Object property(Object data, String name) {
		if (data == null || name == null) {
			return data;
		}
		if (data instanceof DataObject) {
			DataObject obj = (DataObject) data;
			return obj.getType().getProperty(name) == null ? null : obj.get(name);
		}
		if (data instanceof Map) {
			return ((Map) data).get(name);
		}
		if (data instanceof MSelectItem) {
			return name.toLowerCase().contains("label") ? ((MSelectItem) data).getLabel() : ((MSelectItem) data).getValue();
		}
		return data;
	}

	/** The selected values of a component: a String[] as is, a collection or a comma separated text split. */
	public static String[] getComponentSelectedValues(MFacesContext context, MUIComponent component) {
		Object value = component.getAttributes().get("value");
		if (value == null) {
			return null;
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			String[] result = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				result[i] = values[i] == null ? null : values[i].toString();
			}
			return result;
		}
		if (value instanceof List) {
			return getComponentSelectedValues(((List) value).toArray());
		}
		String text = value.toString();
		return text.length() == 0 ? new String[0] : text.split(",");
	}

	private static String[] getComponentSelectedValues(Object[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] == null ? null : values[i].toString();
		}
		return result;
	}

	/** The labels of the selected values, joined by the separator (", " when none is set). */
	public static String convertToTextString(String[] values, List<MSelectItem> items, String separator) {
		if (values == null) {
			return "";
		}
		String sep = separator == null ? ", " : separator;
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (value == null || value.length() == 0) {
				continue;
			}
			String label = value;
			if (items != null) {
				for (MSelectItem item : items) {
					if (item.getValue() != null && value.equals(item.getValue().toString())) {
						label = item.getLabel();
						break;
					}
				}
			}
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(label);
		}
		return sb.toString();
	}

	/** The items as a script object from value to label. */
	public static String convertItemsToValueMap(List<MSelectItem> items) {
		StringBuilder sb = new StringBuilder("{");
		if (items != null) {
			for (MSelectItem item : items) {
				if (sb.length() > 1) {
					sb.append(",");
				}
				sb.append("\"").append(convertSpecialCharacter(String.valueOf(item.getValue()))).append("\":\"")
						.append(convertSpecialCharacter(item.getLabel() == null ? "" : item.getLabel())).append("\"");
			}
		}
		return sb.append("}").toString();
	}

	/** The item values as a script array. */
	public static String convertItemsToValueArray(List<MSelectItem> items) {
		StringBuilder sb = new StringBuilder("[");
		if (items != null) {
			for (MSelectItem item : items) {
				if (sb.length() > 1) {
					sb.append(",");
				}
				sb.append("\"").append(convertSpecialCharacter(String.valueOf(item.getValue()))).append("\"");
			}
		}
		return sb.append("]").toString();
	}

	// ------------------------------------------------------------------ text

	/** Escapes a value for a double- or single-quoted script string. */
	public static String convertSpecialCharacter(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '<':
				sb.append("\\x3C");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Escapes a cell value of an HTML5 grid: script escapes plus HTML escapes of the markup characters. */
	public static String convertSpecialCharacterForHtml5Grid(String value) {
		if (value == null) {
			return null;
		}
		return convertSpecialCharacter(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/** Spaces as non-breaking spaces and line breaks as <br>, so that text keeps its layout. */
	public static String convertPlaceToNBSP(String value) {
		if (value == null) {
			return null;
		}
		return value.replace(" ", "&nbsp;").replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** Replaces ${name} with the system property, else the environment variable, of that name. */
	public static String resolvePlaceholders(String text) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = System.getProperty(m.group(1));
			if (value == null) {
				value = System.getenv(m.group(1));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group(0) : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ------------------------------------------------------------------ urls

	private static String contextPath(MFacesContext context) {
		String path = context == null ? null : context.getExternalContext().getRequestContextPath();
		return path == null ? "" : path;
	}

	/** A path of the web application with the context path in front. */
	public static String encodeContextPathURL(MFacesContext context, String url) {
		if (url == null) {
			return null;
		}
		return contextPath(context) + (url.startsWith("/") ? url : "/" + url);
	}

	/** A resource URL: absolute URLs stay, paths of the application get the context path once. */
	public static String encodeResourceURL(MFacesContext context, String url) {
		if (url == null || url.startsWith("http:") || url.startsWith("https:") || url.startsWith("data:")) {
			return url;
		}
		String contextPath = contextPath(context);
		if (contextPath.length() > 0 && url.startsWith(contextPath + "/")) {
			return url;
		}
		return encodeContextPathURL(context, url);
	}

	/** The image of an icon class. */
	public static String getIconSRCFromClass(MFacesContext context, String iconClass) {
		return encodeContextPathURL(context, "resource/images/icons/" + iconClass + ".png");
	}

	// ------------------------------------------------------------------ style and size

	/** The style of the component. */
	public static String getComponentStyleAttr(MUIComponent component) {
		Object style = component == null ? null : component.getAttributes().get("style");
		return style == null ? null : style.toString();
	}

	/** The value of one style property of the component, e.g. "width" of "width:100px;" gives "100px". */
	public static String getComponentStyleAttr(MUIComponent component, String name) {
		return getComponentStyleAttr(getComponentStyleAttr(component), name);
	}

	/** The value of one property of the style, or of the component's style when the style is null. */
	public static String getComponentStyleAttr(MUIComponent component, String style, String name) {
		return getComponentStyleAttr(style != null ? style : getComponentStyleAttr(component), name);
	}

	/** The value of one property of a style text, or null. */
	public static String getComponentStyleAttr(String style, String name) {
		if (style == null || name == null) {
			return null;
		}
		for (String part : style.split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return part.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** A size of the component as a script value (see convertSizeValue): its style property, else its attribute of that name. */
	public static String getComponentSizeValue(MUIComponent component, String name) {
		String value = getComponentStyleAttr(component, name);
		if (value == null || value.length() == 0) {
			Object attr = component.getAttributes().get(name);
			value = attr == null ? null : attr.toString();
		}
		return convertSizeValue(value);
	}

	/** A numeric attribute of the component without its unit, e.g. "120px" gives "120"; null when unset. */
	public static String getComponentNumberValue(MUIComponent component, String name) {
		Object attr = component.getAttributes().get(name);
		if (attr == null || attr.toString().trim().length() == 0) {
			return null;
		}
		String value = attr.toString().trim();
		return value.endsWith("px") ? value.substring(0, value.length() - 2) : value;
	}

	/** A size as a script value: plain and pixel numbers bare, anything else (e.g. "100%") quoted. */
	public static String convertSizeValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String v = value.trim();
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		return v.matches("\\d+(\\.\\d+)?") ? v : "'" + v + "'";
	}

	/** ",width:..." (or height) of a form item for the script, or "" when the item sets none. */
	public static String getFormItemSize(MUIComponent component, String name) {
		String value = getComponentSizeValue(component, name);
		return value == null ? "" : "," + name + ":" + value;
	}

	/** A design-time size as a script value: the component's own, else full width and the editor's height. */
	public static String getComponentDefaultSizeForDesigntime(MUIComponent component, String editorType, String name) {
		String value = component == null ? null : getComponentSizeValue(component, name);
		if (value != null) {
			return value;
		}
		if ("width".equals(name)) {
			return "'100%'";
		}
		String type = editorType == null ? "" : editorType;
		if (type.contains("TextArea") || type.contains("RichText") || type.contains("ListBox")
				|| type.contains("Container") || type.contains("List") || type.contains("Html")
				|| type.contains("Custom")) {
			return "100";
		}
		return "22";
	}

	/** "left:..;top:.." of a component that is placed absolutely, for its div; "" otherwise. */
	public static String getComponentDivPositionStyle(MUIComponent component) {
		String style = getComponentStyleAttr(component);
		if (!"absolute".equals(getComponentStyleAttr(style, "position"))) {
			return "";
		}
		StringBuilder sb = new StringBuilder("position:absolute;");
		for (String name : new String[] { "left", "top" }) {
			String value = getComponentStyleAttr(style, name);
			if (value != null) {
				sb.append(name).append(":").append(value).append(";");
			}
		}
		return sb.toString();
	}

	/** ",left:..,top:.." of a component that is placed absolutely, for its script; "" otherwise. */
	public static String renderComponentPositionProperty(MUIComponent component) {
		String style = getComponentStyleAttr(component);
		if (!"absolute".equals(getComponentStyleAttr(style, "position"))) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String name : new String[] { "left", "top" }) {
			String value = convertSizeValue(getComponentStyleAttr(style, name));
			if (value != null) {
				sb.append(",").append(name).append(":").append(value);
			}
		}
		return sb.toString();
	}

	/** The component's extension attributes (script properties that the designer lets a user add), with a leading comma. */
	public static String renderComponentExtetionAttribute(MUIComponent component) {
		Object ext = component.getAttributes().get("extentionAttribute");
		if (ext == null || ext.toString().trim().length() == 0) {
			return "";
		}
		String text = ext.toString().trim();
		return text.startsWith(",") ? text : "," + text;
	}

	/** ",panelId:.." naming the script id of the component's form, so the item joins that form's values. */
	public static String renderPanelIdForComponent(MFacesContext context, MUIComponent component) {
		String formProxyId = getFormProxyId(component, context);
		return formProxyId == null ? "" : ",panelId:\"" + formProxyId + "\"";
	}

	/** Whether one of the component's validators also checks in the browser. */
	public static boolean hasClientValidator(MEditableValueHolder component) {
		MValidator[] validators = component.getValidators();
		if (validators != null) {
			for (MValidator validator : validators) {
				if (validator instanceof ClientValidator) {
					return true;
				}
			}
		}
		return false;
	}

	/** The client validators of the component as a script array, or "" without validators. */
	public static String renderValidatorForComponent(MFacesContext context, MUIComponent component) {
		Object list = component.getAttributes().get("validatorList");
		if (!(list instanceof List) || ((List) list).isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Iterator it = ((List) list).iterator(); it.hasNext();) {
			Object validator = it.next();
			if (validator instanceof ClientValidator) {
				String script = ((ClientValidator) validator).renderValidateScript(context, component);
				if (script != null && script.length() > 0) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append(script);
				}
			}
		}
		sb.append("]");
		return sb.length() == 2 ? "" : sb.toString();
	}

	// ------------------------------------------------------------------ attributes and events

	/** The ISC name of an event attribute, e.g. "onclick" gives "click" and "onchange" gives "changed". */
	public static String getISCAttributeName(String event) {
		if (event == null) {
			return null;
		}
		String name = event.startsWith("on") ? event.substring(2) : event;
		if ("change".equals(name)) {
			return "changed";
		}
		if ("dblclick".equals(name) || "dbclick".equals(name)) {
			return "doubleClick";
		}
		if (name.startsWith("key")) {
			return "key" + Character.toUpperCase(name.charAt(3)) + name.substring(4);
		}
		return name;
	}

	/** The HTML5 name of an event attribute: the attribute without "on", e.g. "onclick" gives "click". */
	public static String getISCAttributeNameForHtml5(String event) {
		return event != null && event.startsWith("on") ? event.substring(2) : event;
	}

	/** The component's event scripts as ISC properties joined by commas, e.g. "click:function(){...}" (callers add the leading comma). */
	public static String renderISCAttributeForJSEvent(MFacesContext context, MUIComponent component) {
		return renderISCAttributeForJSEvent(context, component, ISC_JS_EVENT_ATTRIBUTES);
	}

	public static String renderISCAttributeForJSEvent(MFacesContext context, MUIComponent component, String[] events) {
		StringBuilder sb = new StringBuilder();
		Map attrs = component.getAttributes();
		for (String event : events) {
			Object script = attrs.get(event);
			if (script != null && script.toString().trim().length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(getISCAttributeName(event))
						.append(":function(form,item,value){").append(script).append("}");
			}
		}
		return sb.toString();
	}

	/** The component's event scripts as HTML attributes, e.g. " onclick=\"...\"". */
	public static String renderISCAttributeForJSEventHtml5(MFacesContext context, MUIComponent component) {
		return renderISCAttributeForJSEventHtml5(context, component, new String[0]);
	}

	/** The same, but for the events left out (a button writes its own onclick). */
	public static String renderISCAttributeForJSEventHtml5(MFacesContext context, MUIComponent component,
			String[] leftOut) {
		StringBuilder sb = new StringBuilder();
		Map attrs = component.getAttributes();
		for (String event : JS_EVENT_ATTRIBUTES) {
			if (Arrays.asList(leftOut).contains(event)) {
				continue;
			}
			Object script = attrs.get(event);
			if (script != null && script.toString().trim().length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(event).append("=\"").append(script.toString().replace("\"", "&quot;"))
						.append("\"");
			}
		}
		return sb.toString();
	}

	/** The named attributes of the component as ISC properties joined by commas (callers add the leading comma). */
	public static String renderISCPassThruAttributes(MFacesContext context, MResponseWriter writer,
			MUIComponent component, String[] names) {
		StringBuilder sb = new StringBuilder();
		Map attrs = component.getAttributes();
		for (String name : names) {
			Object value = attrs.get(name);
			if (value == null || value.toString().length() == 0) {
				continue;
			}
			sb.append(sb.length() > 0 ? "," : "");
			if (name.startsWith("on")) {
				sb.append(getISCAttributeName(name)).append(":function(form,item,value){").append(value).append("}");
			} else if (value instanceof Boolean || value instanceof Number) {
				sb.append(name).append(":").append(value);
			} else {
				sb.append(name).append(":\"").append(convertSpecialCharacter(value.toString())).append("\"");
			}
		}
		return sb.toString();
	}

	/** The pass-through attributes of a group item, as for a single item. */
	public static String renderISCPassThruGroupAttributes(MFacesContext context, MResponseWriter writer,
			MUIComponent component, String[] names) {
		return renderISCPassThruAttributes(context, writer, component, names);
	}

	/** Script that applies the component's style and style class to its display element in an Ajax refresh. */
	public static void renderISCPassThruAttributesForAjax(MFacesContext context, MResponseWriter writer,
			MUIComponent component) throws IOException {
		writeISCStyleForAjax(context, component, writer);
	}

	/** Script that sets the given attributes of the component's element in an Ajax refresh. */
	public static void renderPassThruAttributesForAjax(MResponseWriter writer, MUIComponent component, String elementId)
			throws IOException {
		Map attrs = component.getAttributes();
		StringBuilder sb = new StringBuilder();
		for (String name : PASS_THRU_ATTRIBUTES) {
			Object value = attrs.get(name);
			if (value != null && value.toString().length() > 0) {
				sb.append("e.setAttribute('").append(name).append("','").append(convertSpecialCharacter(value.toString()))
						.append("');");
			}
		}
		if (sb.length() > 0) {
			writer.write("<script>(function(){var e=document.getElementById('" + elementId + "');if(e){" + sb + "}})();</script>");
		}
	}

	public static void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component)
			throws IOException {
		renderPassThruAttributes(context, writer, component, PASS_THRU_ATTRIBUTES, null);
	}

	public static void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component,
			String[] excludes) throws IOException {
		renderPassThruAttributes(context, writer, component, PASS_THRU_ATTRIBUTES, excludes);
	}

	/** Writes each named attribute that the component sets and that is not excluded ("styleClass" as "class"). */
	public static void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component,
			String[] names, String[] excludes) throws IOException {
		List exclude = excludes == null ? new ArrayList() : Arrays.asList(excludes);
		Map attrs = component.getAttributes();
		for (String name : names) {
			if (exclude.contains(name)) {
				continue;
			}
			Object value = attrs.get(name);
			if (value == null || value.toString().length() == 0 || Boolean.FALSE.equals(value)) {
				continue;
			}
			writer.writeAttribute(prefixAttribute("styleClass".equals(name) ? "class" : name, writer), value, name);
		}
	}

	/** Writes disabled and readonly when the component sets them. */
	public static void renderStyleBooleanAttributes(MResponseWriter writer, MUIComponent component) throws IOException {
		Map attrs = component.getAttributes();
		for (String name : BOOLEAN_ATTRIBUTES) {
			if (isTrue(attrs.get(name))) {
				writer.writeAttribute(name, name, name);
			}
		}
	}

	/** The attribute name as the writer's markup spells it (XHTML and HTML both use lower case). */
	public static String prefixAttribute(String attrName, MResponseWriter writer) {
		return attrName == null ? null : attrName.toLowerCase();
	}

	// ------------------------------------------------------------------ display markup

	/** Markup of the element that shows a form item's value; hidden when the item is not rendered. */
	public static String renderDisplayDivForFormItem(MFacesContext context, MUIComponent component, Boolean rendered) {
		return renderStartDisplayDivForFormItem(context, component, rendered)
				+ renderEndDisplayDivForFormItem(context, component, rendered);
	}

	public static String renderDisplayDivForFormItem(MFacesContext context, MUIComponent component) {
		return renderDisplayDivForFormItem(context, component, isRenderCurrentComponent(context, component));
	}

	public static String renderStartDisplayDivForFormItem(MFacesContext context, MUIComponent component,
			Boolean rendered) {
		String displayId = getComponentDisplayId(component.getClientId(context));
		StringBuilder sb = new StringBuilder("<div id=\"").append(displayId).append("\"");
		if (rendered != null && !rendered.booleanValue()) {
			sb.append(" style=\"display:none\"");
		}
		return sb.append(">").toString();
	}

	public static String renderEndDisplayDivForFormItem(MFacesContext context, MUIComponent component,
			Boolean rendered) {
		return "</div>";
	}

	/** Markup of the element that shows the i-th item of a group, with the item's width. */
	public static String renderDisplayDivForGroupItem(MFacesContext context, MUIComponent component, String itemNum,
			String width) {
		String displayId = getComponentDisplayId(getGroupItemId(component.getClientId(context), itemNum));
		StringBuilder sb = new StringBuilder("<div id=\"").append(displayId).append("\" style=\"display:inline-block;");
		if (width != null && width.length() > 0) {
			sb.append("width:").append(width).append(width.matches("\\d+") ? "px;" : ";");
		}
		return sb.append("\"></div>").toString();
	}

	/** Writes a value shown as text: the display text, and a hidden input that keeps the value for the submit. */
	public static void writeISCToTextContent(MFacesContext context, String displayValue, String value,
			MUIComponent component, String clientId) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		String style = getComponentStyleAttr(component);
		Object styleClass = component.getAttributes().get("styleClass");
		StringBuilder sb = new StringBuilder("<span id=\"").append(getComponentDisplayId(clientId)).append("\"");
		if (style != null && style.length() > 0) {
			sb.append(" style=\"").append(style).append("\"");
		}
		if (styleClass != null && styleClass.toString().length() > 0) {
			sb.append(" class=\"").append(styleClass).append("\"");
		}
		sb.append(">").append(displayValue == null ? "" : displayValue).append("</span>");
		sb.append("<input type=\"hidden\" id=\"").append(clientId).append("\" name=\"").append(clientId)
				.append("\" value=\"").append(value == null ? "" : value.replace("\"", "&quot;")).append("\"/>");
		writer.write(sb.toString());
	}

	/** Ajax script that shows a value as text in the display element and keeps the value in the hidden input. */
	public static String writeISCToTextContentAjax(String value, String displayValue, String clientId, String style,
			String styleClass) {
		return "<script>(function(){var d=document.getElementById('" + getComponentDisplayId(clientId) + "');if(d){d.innerHTML='"
				+ convertSpecialCharacter(displayValue == null ? "" : displayValue) + "';"
				+ styleScript("d", style, styleClass) + "}var v=document.getElementById('" + clientId
				+ "');if(v){v.value='" + convertSpecialCharacter(value == null ? "" : value) + "';}})();</script>";
	}

	/** Ajax script that shows a value as text in the display element. */
	public static String writeToTextContentAjax(String value, String clientId, String style, String styleClass) {
		return writeISCToTextContentAjax(value, value, clientId, style, styleClass);
	}

	/** Ajax script that shows the values of a group as text in the group's display element. */
	public static String writeISCToTextContentForGroupAjax(String value, String displayValue, String groupDivId,
			String groupId, String style, String styleClass) {
		return "<script>(function(){var d=document.getElementById('" + groupDivId + "');if(d){d.innerHTML='"
				+ convertSpecialCharacter(displayValue == null ? "" : displayValue) + "';"
				+ styleScript("d", style, styleClass) + "}var v=document.getElementById('" + groupId
				+ "');if(v){v.value='" + convertSpecialCharacter(value == null ? "" : value) + "';}})();</script>";
	}

	private static String styleScript(String var, String style, String styleClass) {
		StringBuilder sb = new StringBuilder();
		if (style != null && style.length() > 0) {
			sb.append(var).append(".style.cssText='").append(convertSpecialCharacter(style)).append("';");
		}
		if (styleClass != null && styleClass.length() > 0) {
			sb.append(var).append(".className='").append(convertSpecialCharacter(styleClass)).append("';");
		}
		return sb.toString();
	}

	/** Ajax script that applies the component's style and style class to its display element. */
	public static void writeISCStyleForAjax(MFacesContext context, MUIComponent component, MResponseWriter writer)
			throws IOException {
		String displayId = getComponentDisplayId(component.getClientId(context));
		Object styleClass = component.getAttributes().get("styleClass");
		writeStyleForAjax(writer, getComponentStyleAttr(component), displayId);
		writeStyleClassForAjax(writer, styleClass == null ? null : styleClass.toString(), displayId);
	}

	public static void writeStyleForAjax(MResponseWriter writer, String style, String elementId) throws IOException {
		if (style != null && style.length() > 0) {
			writer.write("<script>(function(){var d=document.getElementById('" + elementId + "');if(d){"
					+ styleScript("d", style, null) + "}})();</script>");
		}
	}

	public static void writeStyleClassForAjax(MResponseWriter writer, String styleClass, String elementId)
			throws IOException {
		if (styleClass != null && styleClass.length() > 0) {
			writer.write("<script>(function(){var d=document.getElementById('" + elementId + "');if(d){"
					+ styleScript("d", null, styleClass) + "}})();</script>");
		}
	}

	/** Opens a block of an Ajax response; closed by writeAjaxEnd. */
	public static void writeAjaxStart(MResponseWriter writer) throws IOException {
		writer.write(AJAX_START);
	}

	public static void writeAjaxEnd(MResponseWriter writer) throws IOException {
		writer.write(AJAX_END);
	}

	// ------------------------------------------------------------------ query buttons

	/**
	 * Script run before a query button submits: it resets the page number of each data grid of the
	 * button's form to the first page, so that a new query starts on page one.
	 */
	public static String getClickJSForQueryDataGrid(MFacesContext context, MUIComponent button) {
		MUIComponent form = button;
		while (form != null && !(form instanceof MUIForm)) {
			form = form.getParent();
		}
		StringBuilder sb = new StringBuilder();
		if (form != null) {
			List all = new ArrayList();
			collect(form, all);
			for (Iterator it = all.iterator(); it.hasNext();) {
				MUIComponent c = (MUIComponent) it.next();
				if ("matrix.faces.DataGrid".equals(c.getRendererType())) {
					sb.append("var _pn=document.getElementById('").append(c.getClientId(context))
							.append("_cur_page_num');if(_pn){_pn.value='1';}");
				}
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ design time

	/** The nearest ancestor that the designer draws: one with a renderer that is visibled (a query form is not). */
	private static MUIComponent getVisibleParent(MUIComponent component) {
		MUIComponent parent = component.getParent();
		while (parent != null && !(parent instanceof MUIViewRoot) && !(parent instanceof MUIForm)
				&& (parent.getRendererType() == null
						|| parent instanceof MUIComponentBase && !((MUIComponentBase) parent).isVisibled())) {
			parent = parent.getParent();
		}
		return parent;
	}

	/** The script id of the design-time parent of the component: the nearest rendered ancestor, else the designer's content. */
	public static String getVisibledParentIDForDesigntime(MFacesContext context, MUIComponent component) {
		MUIComponent parent = getVisibleParent(component);
		if (parent == null || parent instanceof MUIViewRoot || parent instanceof MUIForm) {
			return "MMatrixDesignerContent";
		}
		return getMatrixComponentID(parent.getClientId(context));
	}

	/** The place of the component among the rendered children of its parent. */
	public static int getVisibledIndexForDesigntime(MFacesContext context, MUIComponent component) {
		MUIComponent parent = component.getParent();
		if (parent == null) {
			return 0;
		}
		int index = 0;
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
			MUIComponent child = (MUIComponent) it.next();
			if (child == component) {
				return index;
			}
			if (child.getRendererType() != null) {
				index++;
			}
		}
		return index;
	}

	/** The index in the parent's children of the child that stands at the given place among the rendered ones. */
	public static int convertVisibledIndexToModelIndexForDesigntime(MFacesContext context, MUIComponent parent,
			int visibledIndex) {
		int visible = 0;
		int i = 0;
		for (Iterator it = parent.getChildren().iterator(); it.hasNext(); i++) {
			MUIComponent child = (MUIComponent) it.next();
			if (child.getRendererType() != null) {
				if (visible == visibledIndex) {
					return i;
				}
				visible++;
			}
		}
		return i;
	}

	/** Script that adds the component to its parent at its place, where the parent is a layout panel (a table cell is none). */
	public static String addToParentLayoutPanel(MUIComponent component, MFacesContext context) {
		MUIComponent parent = getVisibleParent(component);
		if (parent == null || !LAYOUT_PANELS.contains(parent.getClass().getSimpleName())) {
			return "";
		}
		int[] index = { 0 };
		countPlacedBefore(parent, component, index);
		return "isc.MH.addComponent(" + getVisibledParentIDForDesigntime(context, component) + ","
				+ getMatrixComponentID(component.getClientId(context)) + "," + index[0] + ");";
	}

	/**
	 * Counts in index the rendered components that the parent holds before the component, those of the ancestors that
	 * getVisibleParent passes over (a query form) among them, in page order; true once the component is reached.
	 */
	private static boolean countPlacedBefore(MUIComponent parent, MUIComponent component, int[] index) {
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
			MUIComponent child = (MUIComponent) it.next();
			if (child == component) {
				return true;
			}
			if (child.getRendererType() != null && !(child instanceof MUIComponentBase && !((MUIComponentBase) child).isVisibled())) {
				index[0]++;
			} else if (countPlacedBefore(child, component, index)) {
				return true;
			}
		}
		return false;
	}

	/** The design-time script of a form item: its container, the item of the given editor type in it, and its place in the parent. */
	public static String encodeFormItemForDesigntime(MFacesContext context, MUIComponent component, String editorType) {
		String clientId = component.getClientId(context);
		String itemID = getMatrixComponentID(clientId);
		String containerId = getContainerIdOfFormItemForDesigntime(clientId);
		String containerID = getMatrixComponentID(containerId);
		String displayId = getComponentDisplayId(containerId);
		String type = editorType == null ? "TextItem" : editorType;
		String width = getComponentDefaultSizeForDesigntime(component, type, "width");
		String height = getComponentDefaultSizeForDesigntime(component, type, "height");
		StringBuilder js = new StringBuilder();
		js.append("isc.MDFormItem.create({ID:'").append(containerID).append("',id:'").append(containerId)
				.append("',name:'").append(containerId).append("',isMDComponent:true,componentType:'")
				.append(component.getTagName()).append("',resizeFrom:['L','R','BR','B'],width:").append(width)
				.append(",height:").append(height).append(",contents:\"")
				.append(getFormItemDisplayDivForDesigntime(displayId)).append("\"});");
		js.append("isc.MH.form.addField(isc.FormItem.create({ID:'").append(itemID).append("',name:'").append(clientId)
				.append("',id:'").append(clientId).append("',displayId:'").append(displayId)
				.append("',position:'relative',width:'100%',height:").append(height).append(",editorType:'")
				.append(type).append("',canFocus:false,autoDraw:false");
		js.append(renderComponentExtetionAttribute(component));
		js.append("}));");
		js.append(containerID).append(".component=").append(itemID).append(";");
		js.append(itemID).append(".mcontainer=").append(containerID).append(";");
		js.append("isc.MH.addComponent(").append(getVisibledParentIDForDesigntime(context, component)).append(",")
				.append(containerID).append(",").append(getVisibledIndexForDesigntime(context, component)).append(");");
		return js.toString();
	}
}

/*
 * Renders a combo box as an HTML5 select, either enhanced with the select2 plugin or turned into
 * an editable select, and decodes the submitted value back onto the component. It also supports
 * cascading combo boxes, where a child names its parent through relationId. Each child's option
 * list is filtered by an SQL-style condition built from the parent's value, using prefix and
 * length rules for "similar"/"unsimilar" codes or property equality otherwise. encodeBegin picks
 * the editable or normal path. On a cascade ajax request it emits script that rebuilds the options
 * of the changed combo's children, recursing depth-first through renderComboBoxOptionDS or
 * renderComboBoxValueMap. Per-render state is kept on the components themselves
 * (relationCondition, firstValue, sometimes defaultValue) and in the request map ("curentRow",
 * "matrix_rowIndexvar"). A parent must therefore be rendered, and its firstValue set, before any
 * child rendered with isRoot false reads it.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.abstracts.AbstractComboBox;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.validator.DoubleRangeValidator;
import com.gallarel.form.model.validator.EmailValidator;
import com.gallarel.form.model.validator.JSFunctionValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.LongRangeValidator;
import com.gallarel.form.model.validator.MobileTelephoneValidator;
import com.gallarel.form.model.validator.PostCodeValidator;
import com.gallarel.form.model.validator.PrecisionValidator;
import com.gallarel.form.model.validator.RegexpValidator;
import com.gallarel.form.render.abstracts.AbstractComboRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;
import com.opensymphony.xwork2.validator.Validator;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MValueHolder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no fields of its own; everything it shares between methods lives on the rendered
 * components or in the request and parameter maps of the context.
 */
public class ComboBoxRenderer extends AbstractComboRenderer {
	/**
	 * Copies the request parameter named by the client id into the submitted value; a component
	 * that is not an MUIInput, or whose parameter is absent from the request, keeps whatever
	 * submitted value it already had.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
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
			logger.log(Level.FINER, "Begin decoding component " +
					component.getId());
		}

		if (!(component instanceof MUIInput)) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("No decoding necessary since the component "
								+ component.getId() +
										" is not an instance or a sub class of UIInput");
			}
			return;
		}
		String clientId = component.getClientId(context);
		assert (clientId != null);
		Map<String, String> paramMap = context.getExternalContext()
				.getRequestParameterMap();

		// The key may be missing entirely (for example when the browser does not submit the
		// field); in that case setSubmittedValue is not called at all, which differs from
		// submitting an empty value.
		if (paramMap.containsKey(clientId)) {
			String value = paramMap.get(clientId);
			// Whitespace-only input such as "   " is turned into null, so the component sees
			// "nothing selected" rather than a blank string.
			if (value != null
					&& ((value.trim().length() == 0) || "".equalsIgnoreCase(value))) {
				value = null;
			}
			setSubmittedValue(component, value);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("new value after decoding" +
						value);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component "
					+ component.getId());
		}
	}// end of decode(MFacesContext context, MUIComponent component)

	/**
	 * Casts to ComboBox, so any other component type fails with ClassCastException; the edit-item
	 * flag alone chooses between the editable-select markup and the normal select2 markup.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		ComboBox comboBox = (ComboBox) component;
		if (comboBox.getIsEditItem()) {
			encodeBeginEditItem(context, component);
		} else {
			encodeBeginNormal(context, component);
		}
	}

	/**
	 * Has three outcomes. A cascade ajax request (matrix_main_combobox_id present) writes only
	 * option-rebuild script for the changed combo. A plain ajax refresh writes script that
	 * re-populates this combo and toggles readonly. A full page render writes the div/select
	 * markup to the response writer and the select2 set-up script to the JS writer.
	 */
	public void encodeBeginNormal(MFacesContext context,MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		ComboBox comboBox = (ComboBox) component;
		// 清空SelectItems的条件
		for (MUIComponent kid : component.getChildren()) {
			if (kid instanceof SelectItems) {
				SelectItems mItems = (SelectItems) kid;
				if ((component instanceof AbstractComboBox)
						|| (component instanceof DataCell)) {
					mItems.setQueryCondition(null);
				}
			}
		}
		String clientId = comboBox.getClientId(context);
		String relationId = comboBox.getRelationId();
		Integer digit = comboBox.getDigit();
		Integer levelDigit = comboBox.getLevelDigit();
		// Components not named in the current ajax refresh produce no output at all.
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			// matrix_main_combobox_id names the combo whose change started the cascade; only that
			// combo writes script, and every other refreshed combo returns without output when the
			// parameter is present.
			String mainId = context.getExternalContext()
					.getRequestParameterMap().get("matrix_main_combobox_id");
			if (!FacesUtils.isEmpty(mainId)) {
				if (clientId.equalsIgnoreCase(mainId)) {
					RenderKitUtils.writeAjaxStart(jsWriter);
					// The option source decides the script form: a data source assigns JSON test
					// data and rebinds the data source, while a value map rewrites the select's
					// option elements directly.
					if (isOptionDS(comboBox)) {// 如果DataSource
						StringBuffer ds = new StringBuffer();
						String topClientId = clientId;
						String initFlag = context
								.getExternalContext()
								.getRequestParameterMap().get(
										topClientId + "_initflag");
						// An "<clientId>_initflag" of "true" re-renders this combo as root
						// together with all its descendants; otherwise only the children are
						// rebuilt from this combo's current value.
						if (initFlag != null
								&& "true".equalsIgnoreCase(initFlag)) {
							renderComboBoxOptionDS(ds, context, comboBox,
									true, true);
						} else {
							// 如果父亲值变化，渲染子类
							List children = getRelationChildrenComboBox(
									context, comboBox);
							String comboBoxRelationAjax = context
									.getExternalContext()
									.getRequestParameterMap().get(
											"comboBoxRelationAjax");
							String datalistId = context
									.getExternalContext()
									.getRequestParameterMap().get("datalistId");
							// When the change came from a row of an entity cell
							// (comboBoxRelationAjax "true" and no datalistId), the parent value is
							// read from the DataObject stored under "curentRow" in the request
							// map, using the component id as property name; that entry must be
							// present.
							if ("true".equals(comboBoxRelationAjax)
									&& FacesUtils.isEmpty(datalistId)) {
								// 在EntityCell中，有comboBox级联，则获取到此对象
								DataObject rowData = (DataObject) context
										.getExternalContext().getRequestMap()
										.get("curentRow");
								comboBox.setFirstValue(rowData.getString(comboBox
										.getId()));
							} else {
								// firstValue must be stored before the loop below, because each
								// child rendered with isRoot false reads its parent's firstValue
								// to build its filter condition.
								comboBox.setFirstValue(getCurrentValue(context,
										comboBox));
							}
							

							// Each direct child is rendered as non-root with isRenderChild true,
							// so the recursion also reaches grandchildren, in depth-first order.
							if (children != null && children.size() > 0) {
								for (int i = 0; i < children.size(); i++) {
									MUIComponent subComponent = (MUIComponent) children
											.get(i);
									renderComboBoxOptionDS(
											ds,
											context,
											(AbstractComboBox) subComponent,
											false, true);
								}
							}
						}
						jsWriter.write(ds.toString());
					} else {// 如果ValueMap
						// Value-map counterpart of the branch above, with the same init-flag and
						// parent-value rules.
						StringBuffer vm = new StringBuffer();
						String topClientId = clientId;
						String initFlag = context
								.getExternalContext()
								.getRequestParameterMap().get(
										topClientId + "_initflag");
						if (initFlag != null
								&& "true".equalsIgnoreCase(initFlag)) {
							renderComboBoxValueMap(vm, context, comboBox, true,
									true);
						} else {
							// 如果父亲值变化，渲染子类
							List children = getRelationChildrenComboBox(
									context, comboBox);
							String comboBoxRelationAjax = context
									.getExternalContext()
									.getRequestParameterMap().get(
											"comboBoxRelationAjax");
							String datalistId = context
									.getExternalContext()
									.getRequestParameterMap().get("datalistId");
							// Same row-context rule as the data-source branch: the value comes
							// from "curentRow" rather than from the component's own current value.
							if ("true".equals(comboBoxRelationAjax)
									&& FacesUtils.isEmpty(datalistId)) {
								// 在EntityCell中，有comboBox级联，则获取到此对象
								DataObject rowData = (DataObject) context
										.getExternalContext().getRequestMap()
										.get("curentRow");
								comboBox.setFirstValue(rowData.getString(comboBox
										.getId()));
							} else {
								comboBox.setFirstValue(getCurrentValue(context,
										comboBox));
							}
							
							// Children are rebuilt in the order returned by
							// getRelationChildrenComboBox, each writing its own script into the
							// same buffer.
							if (children != null && children.size() > 0) {
								for (int i = 0; i < children.size(); i++) {
									MUIComponent subComponent = (MUIComponent) children
											.get(i);
									renderComboBoxValueMap(vm, context,
											(AbstractComboBox) subComponent,
											false, true);
								}
							}
						}
						jsWriter.write(vm.toString());
					}
					RenderKitUtils.writeAjaxEnd(jsWriter);
				}
				// Reached for both the matching and the non-matching combo, so a cascade request
				// never falls through to the normal refresh below.
				return;
			}

		}
		// default mode rendering
		String itemID = component.getClientId(context);
		// Several values read here are computed for every path even though only some branches use
		// them.
		String itemName = comboBox.getName();
		String formID = RenderKitUtils.getFormId(comboBox, context);
		String formProxyID = RenderKitUtils.getFormProxyId(component, context);
		String currentValue = getCurrentValue(context, component);
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		Boolean showFilterEditor = comboBox.getShowFilterEditor();
		Integer col = (Integer) component.getAttributes().get("col");

		// A plain ajax refresh: all output is script wrapped by writeAjaxStart/writeAjaxEnd, and
		// no HTML is rewritten.
		if (AjaxUtils.isAjaxRequest(context)) {
			RenderKitUtils.writeAjaxStart(jsWriter);
			// In text mode the current value is shown as its label; getMSelectItems includes the
			// empty item, so an empty value can still find a label.
			if (toText != null && toText) {
				List<MSelectItem> newKids = getMSelectItems(context, comboBox);
				String style = (String) component.getAttributes().get("style");
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						currentValue, getLabelValue(currentValue, newKids),
						clientId, style, styleClass));
			} else {
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);
				// The combo is rebuilt as root without children (isRenderChild false), so
				// dependent combos keep their current options on a plain refresh.
				if (isOptionDS(comboBox)) {// 使用DS渲染
					StringBuffer ds = new StringBuffer();
					renderComboBoxOptionDS(ds, context, comboBox, true, false);
					jsWriter.write(ds.toString());
				} else {// 使用valueMap渲染
					StringBuffer vm = new StringBuffer();
					renderComboBoxValueMap(vm, context, comboBox, true, false);
					jsWriter.write(vm.toString());
				}

				// Three end states: editable and canEdit removes readonly; editable but not
				// canEdit adds readonly; not editable adds readonly without re-enabling. In each
				// case the attribute is applied to both the wrapper div and the select.
				if (!disabled) {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").disabled=false;");
					boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
							component);
					if (!canEdit) {
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_div\").setAttribute('readonly', 'true');");
						jsWriter.write("document.getElementById(\"" + itemID
								+ "\").setAttribute('readonly', 'true');");
					} else {
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_div\").removeAttribute(\"readonly\");");
						jsWriter.write("document.getElementById(\"" + itemID
								+ "\").removeAttribute(\"readonly\");");
					}
				} else {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "_div\").setAttribute('readonly', 'true');");
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").setAttribute('readonly', 'true');");
				}
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			// Full page render; getDefaultValue may derive a level-specific default from the top
			// combo of a cascade and may store it on this component.
			String defaultValue = getDefaultValue(context, comboBox);
			String fields = null;
			String styleClass = (String) component.getAttributes().get(
					"styleClass");
			String style = (String) component.getAttributes().get("style");
			// Shows the current value when it is non-empty or when there is no default; only an
			// empty current value with a non-empty default shows the default, e.g. current "" and
			// default "A" displays the label of "A".
			if (toText != null && toText) {
				List<MSelectItem> kids = getMSelectItems(context, comboBox);
				String displayValue = "";
				if (currentValue != null && !"".equals(currentValue)
						|| defaultValue == null || "".equals(defaultValue)) {
					RenderKitUtils.writeISCToTextContent(context,
							getLabelValue(currentValue, kids), currentValue,
							component, clientId);
					return;
				} else {
					displayValue = defaultValue;
					RenderKitUtils.writeISCToTextContent(context,
							getLabelValue(displayValue, kids), displayValue,
							component, clientId);
					return;
				}
			} else {
				String dataValueMap = itemID + "_VM";
				String dataSource = itemID + "_DS";
				String dataSourceTestData = itemID + "_DS_TD";
				String myValueIcons = itemID + "_VIS";
				Boolean myShowIcon = comboBox.getShowIcon();
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
						component);
				StringBuffer html5Str = new StringBuffer();
				// The wrapper div carries the grid width: a "col" attribute of 4 yields "col-xs-12
				// col-md-4", and no attribute yields full width.
				html5Str.append("<div id=\"" + itemID
						+ "_div\" class=\"input-group default-width  ");
				if (col != null) {
					html5Str.append("col-xs-12 ").append("col-md-" + col + " ");
				} else {
					html5Str.append("col-xs-12 col-md-12 ");
				}
				boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
						context, component);
				// A required component gets the "required" class on the div here and a bare
				// required attribute on the select further down.
				if (isRequired) {
					if (styleClass != null && styleClass.trim().length() != 0) {
						styleClass = styleClass + " required ";
					} else {
						styleClass = "required ";
					}
				}
				if (!FacesUtils.isEmpty(styleClass)) {
					html5Str.append(styleClass + " ");
				}
				html5Str.append("\" ");
				html5Str.append("style=\"display: inline-table; vertical-align: middle;  ");
				// An unrendered component is still written out, only hidden with display: none.
				if (rendered == false) {
					html5Str.append(" display: none; ");
				}
				if (style != null && style.trim().length() > 0
						&& !"null".equals(style.trim())) {
					html5Str.append(style);
				}
				html5Str.append(" \" ");
				if (!canEdit) {
					html5Str.append("readonly=\"true ");
					html5Str.append("\" ");
				}

				html5Str.append("> ");

				// The select's id and name both equal the client id, which is the request
				// parameter decode reads back.
				html5Str
						.append("<select class=\"form-control\" id=\"" + itemID
								+ "\" " + "name=\"" + itemID
								+ "\" tabindex=\"-1\" ");
				html5Str.append("style=\" ");
				html5Str.append("width:100%;");
				html5Str.append("height:100%;");
				html5Str.append("\" ");

				if (isRequired) {
					html5Str.append("required ");
				}

				if (!canEdit) {
					html5Str.append("readonly=\"true");
					html5Str.append("\" ");
				}
				String onblur = comboBox.getOnblur();
				String onclick = comboBox.getOnclick();
				String ondbclick = comboBox.getOndbclick();
				String onfocus = comboBox.getOnfocus();
				// Event handler attributes are written only when set; the configured ondbclick
				// value is emitted under the HTML name ondblclick.
				if (onblur != null && !onblur.equals("")) {
					html5Str.append(" onblur=\"" + onblur + "\" ");
				}
				if (onclick != null && !onclick.equals("")) {
					html5Str.append(" onclick=\"" + onclick + "\" ");
				}
				if (ondbclick != null && !ondbclick.equals("")) {
					html5Str.append(" ondblclick=\"" + ondbclick + "\" ");// 双击事件
				}
				if (onfocus != null && !onfocus.equals("")) {
					html5Str.append(" onfocus=\"" + onfocus + "\" ");
				}
				// HTML5 validators.
				outValidations(comboBox, html5Str, itemID);

				// A non-null "matrix_rowIndexvar" in the request map means rendering inside a
				// repeated row; the cascade call then receives initFlag false instead of true.
				String rowIndexVar = (String) context.getExternalContext()
								.getRequestMap().get(
										"matrix_rowIndexvar");
				boolean initFlag = true;
				if (rowIndexVar != null) {
					initFlag = false;
				}

				html5Str
						.append(ComponentValidatorHelper
								.getComponentValidatorsHtml(comboBox));
				// The onchange attribute is built from two parts: the cascade ajax call, when one
				// applies, followed by the user's own onchange script.
				html5Str.append("onchange=\"");
				// For a top combo, getDataListOfChildComboBox returns null when no combo depends
				// on it (no cascade call is written), "" when its first child is not inside a
				// DataList, or the DataList's client id otherwise.
				if (FacesUtils.isEmpty(relationId)) {
					String dataListId = getDataListOfChildComboBox(context, comboBox);
					if (dataListId != null) {
						// comboBox有相关联的子comboBox，此comboBox位于datalist中
						if (dataListId.trim().length() > 0) {
							// A combo counts as inside a DataList when the component three levels
							// above it (parent, then two more getParent steps) is a DataList; the
							// same test is used for the child.
							boolean isInDataList = false;
							MUIComponent parent = comboBox.getParent();
							if (parent != null) {
								for (int i = 0; i < 2; i++) {
									parent = parent.getParent();
									if (parent == null) {
										break;
									}
								}
								if (parent != null
										&& parent instanceof DataList) {
									isInDataList = true;
								}
							}
							// The DataList id is passed as a third argument only when the child
							// sits in a DataList and this combo does not.
							if (!isInDataList) {
								html5Str
										.append("Matrix.comboBoxRelationAjaxSend('")
										.append(clientId).append("','")
										.append(initFlag)
										.append("','")
										.append(dataListId).append("');");
							} else {
								html5Str
										.append("Matrix.comboBoxRelationAjaxSend('")
										.append(clientId).append("','")
										.append(initFlag).append("');");
							}
						} else {
							html5Str.append("Matrix.comboBoxRelationAjaxSend('")
									.append(clientId).append("','")
									.append(initFlag).append("');");
						}
					}
				} else {
					// A combo that is itself a child always sends the cascade call, so its own
					// children can be refreshed in turn.
					html5Str.append("Matrix.comboBoxRelationAjaxSend('")
							.append(clientId).append("','")
							.append(initFlag).append("');");
				}
				String onchange = comboBox.getOnchange();
				if (StringUtils.isNotEmpty(onchange)) {
					html5Str.append(onchange);
				}
				html5Str.append("\"");

				// Remaining JS event attributes are rendered here, excluding onchange, which has
				// already been written above.
				String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(
						context, component,new String[]{"onchange"});
				if (!FacesUtils.isEmpty(jsEvent)) {
					html5Str.append(" " + jsEvent);
				}

				html5Str.append(" >");
				// The relation condition is computed on the component before the options are
				// fetched; this applies to children and to any combo with digit or levelDigit
				// configured.
				if ((relationId != null && relationId.trim().length() > 0)
						|| digit != null || levelDigit != null) {
					setComboBoxRelationCondition(context, comboBox, true);
				}
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				// Selection falls back to the default value only when the current value is null or
				// blank.
				if ((currentValue == null || currentValue.trim().length() <= 0)
						&& (defaultValue != null && defaultValue.trim().length() > 0)) {
					currentValue = defaultValue;
				}
				// The empty item has no value attribute, so its text is submitted; with no label
				// that text is "", which decode turns into null.
				if (comboBox.getAddEmptyItem()) {
					String label = comboBox.getEmptyItemLabel();
					if (label == null) {
						label = "";
					}
					html5Str.append("<option>" + label + "</option>");
				}
				if (kids != null && kids.size() > 0) {
					for (Iterator iter = kids.iterator(); iter.hasNext();) {
						MSelectItem item = (MSelectItem) iter.next();
						// Option values are cast to String, so an item with a non-String value
						// throws ClassCastException here.
						String optionValue = (String) item.getValue();
						String optionText = item.getLabel();
						if (optionText != null) {
							optionText = Messages.getResourceString(optionText);
						}
						html5Str.append("<option id=\"" + optionValue + "\" "
								+ "name=\"" + optionValue + "\" " + "value=\""
								+ optionValue + "\"");
						// Selection uses exact, case-sensitive equality with the current value;
						// the label is first passed through Messages.getResourceString.
						if (optionValue.equals(currentValue)) {
							html5Str.append(" selected >");
						} else {
							html5Str.append(">");
						}
						html5Str.append(optionText);
						html5Str.append("</option>");
					}
				}
				html5Str.append("</select>");

				html5Str.append("</div> \n");
				// HTML goes to the response writer, while everything built below goes to the
				// separate JS writer.
				writer.write(html5Str.toString());

				String placeholder = comboBox.getHint();

				StringBuffer componentJS = new StringBuffer();
				componentJS.append("<script>");
				componentJS.append("$(document).ready(function() {");
				componentJS.append("$(\"#" + itemID + "\").select2({");

				Boolean isAjaxData = comboBox.getIsAjaxData();
				// With ajax data, select2 fetches options from the server as the user types,
				// starting after one character.
				if (isAjaxData) {
					String formTid = context.getViewRoot().getFormTId();
					String dataSourceIdByUrl = comboBox.getDataSourceId();
					String idField = comboBox.getIdField();
					String keyField = comboBox.getKeyField();
					if (formTid == null) {
						formTid = "";
					}
					componentJS.append("ajax : {");
					String url = "";

					String getDataUrl = comboBox.getGetDataUrl();
					// A configured getDataUrl is used as is (adding a JSONP callback when
					// cross-domain); otherwise the form's own loadData command is called with the
					// data source id as the component to refresh and the form tid ("" when the
					// view has none).
					if (getDataUrl != null && getDataUrl.trim().length() > 0) {
						url = "url: '" + getDataUrl + "',";
						componentJS.append(url);
						if (comboBox.getIsCrossDomain()) {
							componentJS.append("jsonp: \"callback\",");
						}
					} else {
						componentJS.append("url : webContextPath+"
                                + "'/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&matrix_command_id=loadData&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS="
                                + dataSourceIdByUrl + ","
								+ "&matrix_form_tid=" + formTid + "',");
					}

					componentJS.append("dataType : 'json',");
					componentJS.append("delay : 250,");
					// Each request sends the typed term as keyword, the configured idField and
					// keyField, and select2's page number.
					componentJS.append("data : function(params) {");
					componentJS.append("return {");
					componentJS.append("keyword : params.term,");
					componentJS.append("idField : '" + idField + "',");
					componentJS.append("keyField : '" + keyField + "',");
					componentJS.append("page : params.page");
					componentJS.append("};");
					componentJS.append("},");
					componentJS.append("processResults : function(data, params) {");
					String processData = comboBox.getProcessData();
					// A processData function, when set, receives the raw response. By default the
					// response must carry data.value and data.total_count, in pages of 30: page 2
					// with total_count 75 gives 60 < 75, so more is true; page 3 gives 90 < 75, so
					// more is false.
					if (processData != null && processData.trim().length() > 0) {
						componentJS.append("return " + processData
								+ "(data,params);");
					} else {
						componentJS.append("params.page = params.page || 1;");
						componentJS.append("return {");
						componentJS.append("results : data.value,");
						componentJS.append("pagination : {");
						componentJS.append("more : (params.page * 30) < data.total_count");
						componentJS.append("}");
						componentJS.append("};");
					}
					componentJS.append("},");
					componentJS.append("cache : true");
					componentJS.append("},");

					// The identity escapeMarkup makes select2 insert labels as HTML without
					// escaping.
					componentJS.append("escapeMarkup : function(markup) {");
					componentJS.append("return markup;");
					componentJS.append("},");
					componentJS.append("minimumInputLength : 1,");
				}
				// The placeholder comes from the component's hint; without a hint an empty
				// placeholder string is written.
				componentJS.append("placeholder:'");
				if (placeholder != null && placeholder.trim().length() > 0) {
					componentJS.append(placeholder);
				}
				componentJS.append("',");

				// 1 shows select2's search box whenever at least one result exists; -1 hides it
				// entirely.
				componentJS.append("minimumResultsForSearch: ");
				if (showFilterEditor != null && showFilterEditor) {
					componentJS.append("1");
				} else {
					componentJS.append("-1");
				}
				// Clearing the selection is offered only when an empty item exists to fall back
				// to.
				if (comboBox.isAddEmptyItem()) {
					componentJS.append(",");
					componentJS.append("allowClear: true");
				}
				componentJS.append("})");

				componentJS.append("; ");

				componentJS.append("});");

				// A top combo with no dependents that uses a data source gets its data-source
				// script appended here; combos in a cascade receive theirs through the cascade
				// requests instead.
				if (FacesUtils.isEmpty(relationId)) {
					boolean hasChild = hasChildOfComboBox(context, comboBox);
					// 无子comboBox且使用DataSource时，输出数据源
					if (!hasChild) {
						if (isOptionDS(comboBox)) {
							renderComboBoxOptionDS(componentJS, context,
									comboBox, true, false);
						}
					}
				} else {
					hasChildOfComboBox(context, comboBox);
				}

				componentJS.append("</script>");
				// Appended after the closing tag, so the JS-function validators form their own
				// script block.
				outJSFunctionValidator(comboBox, componentJS, itemID);
				jsWriter.write(componentJS.toString());
			}
		}
	}

	/**
	 * Translates the validator list into HTML5 attributes on the select (pattern,
	 * maxlength/minlength, data-errormessage, and a custom marker attribute). Attributes are
	 * written in list order, and null entries are skipped.
	 */
	private void outValidations(ComboBox comboBox, StringBuffer html5Str, String itemID) {
		List<Validator> validators = comboBox.getValidatorList();
		if (validators != null && validators.size() > 0) {
			Iterator it = validators.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj == null) {
					continue;
				}
				// Writes "numberRange,max,min", dropping max when it is not positive and min when
				// it is negative; max 100 and min 0 gives "numberRange,100.0,0.0", because doubles
				// print with a decimal part.
				if (obj instanceof DoubleRangeValidator) {
					DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) obj;
					double maxLarge = doubleRangeValidator.getMaxValue();
					double minLarge = doubleRangeValidator.getMinValue();
					html5Str.append("pattern=\"numberRange,");
					if (maxLarge > 0) {
						html5Str.append(maxLarge);
					}
					html5Str.append(",");
					if (minLarge >= 0) {
						html5Str.append(minLarge);
					}
					html5Str.append("\" ");
					String precisionMessage = doubleRangeValidator
							.getErrorMessage();
					if (precisionMessage != null
							&& precisionMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(precisionMessage);
						html5Str.append("\" ");
					}
				}
				// Long form of the range pattern: max 10 and min -1 gives "numberRange,10,".
				if (obj instanceof LongRangeValidator) {
					LongRangeValidator longRangeValidator = (LongRangeValidator) obj;
					Long maxLong = longRangeValidator.getMaxValue();
					Long minLong = longRangeValidator.getMinValue();
					html5Str.append("pattern=\"numberRange,");
					if (maxLong > 0) {
						html5Str.append(maxLong);
					}
					html5Str.append(",");
					if (minLong >= 0) {
						html5Str.append(minLong);
					}
					html5Str.append("\" ");
					String precisionMessage = longRangeValidator
							.getErrorMessage();
					if (precisionMessage != null
							&& precisionMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(precisionMessage);
						html5Str.append("\" ");
					}
				}
				// maxlength is written only when positive, but minlength is written for any value
				// of zero or more, so a minimum of 0 still yields minlength="0".
				if (obj instanceof LengthValidator) {
					LengthValidator lengthValidator = (LengthValidator) obj;
					int maxLength = lengthValidator.getMaxLength();
					int minLength = lengthValidator.getMinLength();
					if (maxLength > 0) {
						html5Str.append("maxlength=\"");
						html5Str.append(maxLength);
						html5Str.append("\" ");
					}
					if (minLength >= 0) {
						html5Str.append("minlength=\"");
						html5Str.append(minLength);
						html5Str.append("\" ");
					}
				}
				// The email pattern is written only when the validator has a name; the error
				// message is written independently of that.
				if (obj instanceof EmailValidator) {
					EmailValidator emailValidator = (EmailValidator) obj;
					String emailPatternName = emailValidator.getName();
					if (emailPatternName != null
							&& emailPatternName.trim().length() > 0) {
						html5Str.append("pattern =\"");
						String rule = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
						// On a real ajax request every backslash in the rule is doubled, e.g. \w
						// becomes \\w, before the rule goes into the markup.
						if (AjaxUtils
								.isRealAjaxRequest(MFacesContext
										.getCurrentInstance())) {
							rule = rule.replaceAll("\\\\", "\\\\\\\\");
						}
						html5Str.append(rule);
						html5Str.append("\" ");
					}
					String errorMessage = emailValidator.getErrorMessage();
					if (errorMessage != null
							&& errorMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(errorMessage);
						html5Str.append("\" ");
					}
				}
				// The mobile pattern accepts 11 digits starting with 13, 14, 15 or 18, e.g.
				// "13912345678".
				if (obj instanceof MobileTelephoneValidator) {
					MobileTelephoneValidator phoneValidator = (MobileTelephoneValidator) obj;
					String phonePatternName = phoneValidator.getName();
					if (phonePatternName != null
							&& phonePatternName.trim().length() > 0) {
						html5Str.append("pattern =\"");
						html5Str
								.append("^(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}$");
						html5Str.append("\" ");
					}
					String phoneMessage = phoneValidator.getErrorMessage();
					if (phoneMessage != null && phoneMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(phoneMessage);
						html5Str.append("\" ");
					}
				}
				if (obj instanceof PrecisionValidator) {
					PrecisionValidator precisionValidator = (PrecisionValidator) obj;
					int precision = precisionValidator.getPrecision();
					if (precision > 0) {
						html5Str.append("pattern =\"");
						// The precision pattern requires a dot and exactly that many decimals:
						// precision 2 accepts "3.14" and ".50" but rejects "3" and "3.1".
						String rule = "^\\d*\\.\\d{" + precision + "}$";
						if (AjaxUtils
								.isRealAjaxRequest(MFacesContext
										.getCurrentInstance())) {
							rule = rule.replaceAll("\\\\", "\\\\\\\\");
						}
						html5Str.append(rule);
						html5Str.append("\" ");
					}
					String precisionMessage = precisionValidator
							.getErrorMessage();
					if (precisionMessage != null
							&& precisionMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(precisionMessage);
						html5Str.append("\" ");
					}
				}
				if (obj instanceof RegexpValidator) {
					RegexpValidator regExpValidator = (RegexpValidator) obj;
					String value = regExpValidator.getRegexp();
                    // Backslash doubling is applied before the emptiness check, so the same
                    // escaped string is both tested and written.
                    if(value != null && AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())){
                    	value = value.replaceAll("\\\\", "\\\\\\\\");
                    }
					String regExpMessage = regExpValidator.getErrorMessage();
					if (value != null && value.trim().length() > 0) {
						html5Str.append("pattern =\"");
						html5Str.append(value);
						html5Str.append("\" ");
					}
					if (regExpMessage != null
							&& regExpMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(regExpMessage);
						html5Str.append("\" ");
					}
				}
				// The postcode rule is six digits; it is emitted only when the validator has a
				// name.
				if (obj instanceof PostCodeValidator) {
					PostCodeValidator postCodeValidator = (PostCodeValidator) obj;
					String value = postCodeValidator.getName();
					String postCodeMessage = postCodeValidator.getErrorMessage();
					if (value != null && value.trim().length() > 0) {
						html5Str.append("pattern =\"");
						String rule = "^\\d{6}$";
						if (AjaxUtils
								.isRealAjaxRequest(MFacesContext
										.getCurrentInstance())) {
							rule = rule.replaceAll("\\\\", "\\\\\\\\");
						}
						html5Str.append(rule);
						html5Str.append("\" ");
					}
					if (postCodeMessage != null
							&& postCodeMessage.trim().length() > 0) {
						html5Str.append("data-errormessage=\"");
						html5Str.append(postCodeMessage);
						html5Str.append("\" ");
					}
				}
				if (obj instanceof JSFunctionValidator) {
					JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
					String method = jsFunctionValidator.getFunctionName();
					if (method != null && method.trim().length() > 0) {
						// The marker attribute name is the function name joined to the item id,
						// matching the jQuery validation method that outJSFunctionValidator
						// registers under the same name.
						html5Str.append(" " + method + itemID + "='true' ");
					}
				}
			}
		}
	}

	/**
	 * A non-empty optionDataSource id selects data-source rendering everywhere; otherwise options
	 * come from the value map built out of select items.
	 */
	private boolean isOptionDS(AbstractComboBox comboBox) {
		if (!FacesUtils.isEmpty(comboBox.getOptionDataSource())) {
			return true;
		}
		return false;
	}

	/**
	 * Appends script that sets the "<id>_DS_TD" test data, binds "<id>_DS" as the option data
	 * source (and picker data source, when a picker exists) and sets the select's value. It
	 * records firstValue for the children and, when isRenderChild is set, recurses into them.
	 */
	private void renderComboBoxOptionDS(StringBuffer ds, MFacesContext context,
			AbstractComboBox comboBox, boolean isRoot, boolean isRenderChild)
			throws IOException {
		String clientId = comboBox.getClientId(context);
		String itemID = clientId;
		String dataSourceId = itemID + "_DS";
		String dsTestDataId = itemID + "_DS_TD";

		String currentValue = getCurrentValue(context, comboBox);
		// The default value replaces a null current value only on full page renders; an ajax
		// refresh keeps the empty value.
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (currentValue == null) {
				if (!FacesUtils.isEmpty(comboBox.getDefaultValue())) {
					currentValue = comboBox.getDefaultValue();
				}
			}
		}
		String dsId = comboBox.getOptionDataSource();

		DataSource dataSource = null;

		// The data source is looked up by id in the view root; a missing or non-DataSource
		// component raises IllegalArgumentException.
		MUIComponent ui = FacesUtils.findComponentById(context.getViewRoot(),
				dsId);
		if (ui instanceof DataSource) {
			dataSource = (DataSource) ui;
		}
		if (dataSource == null) {
			throw new IllegalArgumentException(MessageUtils2
					.getExceptionMessageString("optionDataSource is not exist for comboBox["+clientId+"]",
							new Object[] { "context" }));
		}

		// 获取DS的TESTDATA
		String testData = dataSource.getTestData();
		// Without static test data, rows are queried with the relation condition. A child whose
		// condition is empty gets "[]", so it shows nothing until its parent has a value.
		if (testData == null || testData.trim().length() == 0) {

			setComboBoxRelationCondition(context, comboBox, isRoot);
			String queryCondition = comboBox.getRelationCondition();
			String td = "[]";
			if (FacesUtils.isEmpty(comboBox.getRelationId())) {
				td = dataSource.getDataJsonForGrid(context, queryCondition);
			} else {
				if (!FacesUtils.isEmpty(queryCondition)) {
					td = dataSource.getDataJsonForGrid(context, queryCondition);
				}
			}
			testData = td;
			ds.append(dsTestDataId + "=" + testData + ";");
		} else {
			ds.append(dsTestDataId + "=" + testData + ";");
		}

		// These assignments refer to global JS variables named by the client id plus suffix, which
		// the page must already define.
		ds.append(dataSourceId + ".testData=" + dsTestDataId + ";");

		ds.append(itemID + ".optionDataSource=" + dataSourceId + ";");
		ds.append("if(" + itemID + ".pickList)" + itemID + ".pickList"
				+ ".setDataSource(" + dataSourceId + ");");

		String firstValue = null;

		// firstValue starts as the value field of the first data row only; it is later replaced by
		// the current value where that one is chosen.
		List dataList = dataSource.getData();
		if (dataList != null && dataList.size() > 0) {
			for (Iterator it = dataList.iterator(); it.hasNext();) {
				DataObject firstData = (DataObject) it.next();
				firstValue = firstData.getString(comboBox.getValueField());
				break;
			}
		}
		// The init flag is read under the top combo's client id, so every combo in one cascade
		// follows the same flag.
		String topClientId = comboBox.getClientId(context);
		AbstractComboBox topComboBox = getTopComboBox(context, comboBox);
		if (topComboBox != null) {
			topClientId = topComboBox.getClientId(context);
		}
		String initFlag = context.getExternalContext()
				.getRequestParameterMap().get(topClientId + "_initflag");
		// Priority for the shown value: init flag plus a current value, then a root's current
		// value, then a child's first row when showFirstItem is true; otherwise null. Values are
		// escaped for JavaScript before being quoted.
		if (initFlag != null && "true".equalsIgnoreCase(initFlag)
				&& !FacesUtils.isEmpty(currentValue)) {
			ds.append("document.getElementById(\"" + itemID + "\").value='"
					+ StringEscapeUtils.escapeJavaScript(currentValue) + "';");
			firstValue = currentValue;
		} else {
			if (isRoot) {
				// 当设置默认值的时候，以默认值为显示值，优先。
				if (!FacesUtils.isEmpty(currentValue)) {
					ds.append("document.getElementById(\"" + itemID
							+ "\").value='" + StringEscapeUtils.escapeJavaScript(currentValue) + "';");
					firstValue = currentValue;
				} else {

					ds.append("document.getElementById(\"" + itemID
							+ "\").value=null;");
				}
			} else {
				if (comboBox.getShowFirstItem() != null
						&& comboBox.getShowFirstItem()) {
					if (firstValue != null) {
						ds.append("document.getElementById(\"" + itemID
								+ "\").value='" + StringEscapeUtils.escapeJavaScript(firstValue) + "';");
					} else {
						ds.append("document.getElementById(\"" + itemID
								+ "\").value=null;");
					}
				} else {
					ds.append("document.getElementById(\"" + itemID
							+ "\").value=null;");
				}
			}
		}

		// Stored on the component so that children rendered next with isRoot false filter on this
		// value.
		comboBox.setFirstValue(firstValue);
		if (isRenderChild) {
			List children = getRelationChildrenComboBox(context, comboBox);
			if (children != null && children.size() > 0) {
				for (Iterator it = children.iterator(); it.hasNext();) {
					MUIComponent subCom = (MUIComponent) it.next();
					renderComboBoxOptionDS(ds, context,
							(AbstractComboBox) subCom, false, isRenderChild);
				}
			}
		}
	}

	/**
	 * Value-map version of the data-source renderer. It builds the item list (empty for a child
	 * without a relation condition), writes script that replaces the select's options and sets its
	 * value, records firstValue, and optionally recurses into children.
	 */
	private void renderComboBoxValueMap(StringBuffer vm, MFacesContext context,
			AbstractComboBox comboBox, boolean isRoot, boolean isRenderChild)
			throws IOException {
		setComboBoxRelationCondition(context, comboBox, isRoot);
		List<MSelectItem> newKids = new ArrayList<MSelectItem>();
		MSelectItem firstItem = null;
		if (FacesUtils.isEmpty(comboBox.getRelationId())) {
			List<MSelectItem> kids = new ArrayList<MSelectItem>();
			kids = RenderKitUtils.getSelectItems(context, comboBox,
					CommonDBServiceProxy.getInstance());
			// An empty item with value "" goes first and becomes firstItem, which makes
			// showFirstItem select the blank entry.
			if (comboBox.isAddEmptyItem()) {
				if (comboBox.getEmptyItemLabel() == null) {
					firstItem = new MSelectItem("", "");
					newKids.add(firstItem);
				} else {
					firstItem = new MSelectItem("", comboBox
							.getEmptyItemLabel());
					newKids.add(firstItem);
				}

				for (int i = 0; i < kids.size(); i++) {
					newKids.add(kids.get(i));

				}
			} else {
				// Without an empty item the first real option becomes firstItem, and an empty list
				// leaves it null.
				if (kids.size() > 0) {
					firstItem = kids.get(0);
				}
				newKids = kids;
			}
		} else {
			if (!FacesUtils.isEmpty(comboBox.getRelationCondition())) {
				List<MSelectItem> kids = new ArrayList<MSelectItem>();
				kids = RenderKitUtils.getSelectItems(context, comboBox,
						CommonDBServiceProxy.getInstance());
				if (comboBox.isAddEmptyItem()) {
					if (comboBox.getEmptyItemLabel() == null) {
						firstItem = new MSelectItem("", "");
						newKids.add(firstItem);
					} else {
						firstItem = new MSelectItem("", comboBox
								.getEmptyItemLabel());
						newKids.add(firstItem);
					}
					for (int i = 0; i < kids.size(); i++) {
						newKids.add(kids.get(i));
					}
				} else {
					if (kids.size() > 0) {
						firstItem = kids.get(0);
					}
					newKids = kids;
				}
			}
		}
		String itemID = comboBox.getClientId(context);
		String dataValueMap = itemID + "_VM";
		String currentValue = getCurrentValue(context, comboBox);
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (currentValue == null) {
				String defaultValue = comboBox.getDefaultValue();
				if (!FacesUtils.isEmpty(defaultValue)) {
					currentValue = defaultValue;
				}
			}
		}
		// Two parallel JS arrays are emitted: option holds one-key objects {value: label}, and
		// array comes from convertItemsToValueArray; the loop looks up each label through the
		// entry at the same index.
		String displayValueMap = RenderKitUtils.convertItemsToValueArray(newKids);
		StringBuffer valueMap = new StringBuffer();
		if (newKids != null) {
			valueMap.append("[");
			boolean first = true;
			for (Iterator it = newKids.iterator(); it.hasNext();) {
				Object itemObj = it.next();
				if (itemObj != null && itemObj instanceof MSelectItem) {
					MSelectItem selectItem = (MSelectItem) itemObj;
					// Items with a null value are left out of the option array; values are trimmed
					// and, like labels, escaped for JavaScript.
					if (selectItem.getValue() == null) {
						continue;
					}
					if (!first) {
						valueMap.append(",");
					}
					valueMap.append("{'"
							+ StringEscapeUtils.escapeJavaScript(selectItem.getValue().toString().trim()) + "':"
							+ "'" + StringEscapeUtils.escapeJavaScript(selectItem.getLabel()) + "'}");
					if (first) {
						first = false;
					}
				}
			}
			valueMap.append("]");
		}
		String firstValue = null;

		// Existing options are cleared through innerHTML before new Option objects are added.
		vm.append("var x=document.getElementById(\"" + itemID + "\");");
		vm.append("if(x)");
		vm.append("x.innerHTML = \"\";");
		vm.append("var option = " + valueMap.toString() + ";");
		vm.append("var array = " + displayValueMap.toString() + ";");
		// The loop has no upper bound and ends at the first undefined entry of option.
		vm.append("for(var i = 0; i > -1; i++) {");
		vm.append("if(option[i] == undefined) {");
		vm.append("break;");
		vm.append("}");
		vm.append("x.options.add(new Option(option[i][array[i]], array[i]));");

		vm.append("}");
		String topClientId = comboBox.getClientId(context);
		AbstractComboBox topComboBox = getTopComboBox(context, comboBox);
		if (topComboBox != null) {
			topClientId = topComboBox.getClientId(context);
		}
		String initFlag = context.getExternalContext()
				.getRequestParameterMap().get(topClientId + "_initflag");
		// Same priority as the data-source renderer, except that a root with no current value also
		// honours showFirstItem; the first item's value is written unescaped.
		if (initFlag != null && "true".equalsIgnoreCase(initFlag)
				&& !FacesUtils.isEmpty(currentValue)) {
			vm.append("document.getElementById(\"" + itemID
					+ "\").value='" + StringEscapeUtils.escapeJavaScript(currentValue) + "';");
			firstValue = currentValue;
		} else {
			if (isRoot) {
				if (!FacesUtils.isEmpty(currentValue)) {
					vm.append("document.getElementById(\"" + itemID
							+ "\").value='" + StringEscapeUtils.escapeJavaScript(currentValue) + "';");
					firstValue = currentValue;
				} else if (comboBox.getShowFirstItem() != null) {
					if (comboBox.getShowFirstItem()) {
						if (firstItem != null) {
							vm.append("document.getElementById(\"" + itemID
									+ "\").value='" + firstItem.getValue()
									+ "';");
							firstValue = firstItem.getValue().toString();
						} else {
							vm.append("document.getElementById(\"" + itemID
									+ "\").value=null;");
						}
					} else {
						vm.append("document.getElementById(\"" + itemID
								+ "\").value=null;");
					}
				} else {
					vm.append("document.getElementById(\"" + itemID
							+ "\").value=null;");
				}
			} else {
				if (comboBox.getShowFirstItem() != null
						&& comboBox.getShowFirstItem()) {
					if (firstItem != null) {
						vm.append("document.getElementById(\"" + itemID
								+ "\").value='" + firstItem.getValue() + "';");
						firstValue = firstItem.getValue().toString();
					} else {
						vm.append("document.getElementById(\"" + itemID
								+ "\").value=null;");
					}
				} else {
					vm.append("document.getElementById(\"" + itemID
							+ "\").value=null;");
				}
			}
		}

		Boolean showIcon = comboBox.getShowIcon();
		if (showIcon != null && showIcon) {
			String valueIcons = comboBox.getValueIcons();
			FacesUtils.isEmpty(valueIcons);
		}
		// firstValue stays null unless a value was actually chosen above, so children of a combo
		// showing nothing get an empty parent value.
		comboBox.setFirstValue(firstValue);
		if (isRenderChild) {
			List children = getRelationChildrenComboBox(context, comboBox);
			String datalistId = context.getExternalContext()
					.getRequestParameterMap().get("datalistId");
			// With a datalistId parameter each child is rendered once per row of its DataList, and
			// the request map is primed for each row before the recursive call.
			if(datalistId != null && datalistId.trim().length() > 0) {
				if (children != null && children.size() > 0) {
					for (int k = 0; k < children.size(); k++) {
						MUIComponent subCom = (MUIComponent) children.get(k);
						DataList dataList = null;
						
						// The DataList is the component three levels above the child, the same
						// ancestry test used in encodeBeginNormal.
						MUIComponent parent = subCom.getParent();
						if (parent != null) {
							for (int i = 0; i < 2; i++) {
								parent = parent.getParent();
								if (parent == null) {
									break;
								}
							}
							if (parent != null && parent instanceof DataList) {
								dataList = (DataList) parent;
							}
						}
						
						
						List list = (List) dataList.getValue();
						
						// "<datalistId>_rows" must hold a comma list with at least one entry per
						// DataList row, e.g. "0,1,2" for three rows; entry i becomes the value of
						// the row index variable for row i.
						String dataListRows = context
								.getExternalContext()
								.getRequestParameterMap()
								.get(datalistId +
										"_rows");
						String[] rowNumbers =  dataListRows.split(",");
						for (int i = 0; i < list.size(); i++) {
							String rowNumber = rowNumbers[i];
							DataObject curObj = (DataObject) list
									.get(i);
							// "curentRow", "matrix_rowIndexvar" and the row index variable are
							// overwritten for every row and are left holding the last row's values
							// afterwards.
							context.getExternalContext()
									.getRequestMap().put("curentRow",
											curObj);
							context.getExternalContext()
									.getRequestMap().put("matrix_rowIndexvar",
											dataList.getRowIndexVar());
							context.getExternalContext()
									.getRequestMap().put(
											dataList.getRowIndexVar(), rowNumber);
							renderComboBoxValueMap(vm, context,
									(AbstractComboBox) subCom, false,
									isRenderChild);
						}
					}
				}
			} else {
				if (children != null && children.size() > 0) {
					for (int k = 0; k < children.size(); k++) {
						MUIComponent subCom = (MUIComponent) children.get(k);
						renderComboBoxValueMap(vm, context,
								(AbstractComboBox) subCom, false, isRenderChild);
					}
				}
			}
			
		}
	}

	/**
	 * Tells whether the top combo's default value is a code deeper than the top level, in which
	 * case children may derive their own defaults from it. Configuration errors in digit,
	 * levelDigit or placeHolder throw RuntimeException.
	 */
	private boolean isAllDefaultValue(MFacesContext context,
			AbstractComboBox comboBox) {
		String defaultValue = comboBox.getDefaultValue();
		if (!FacesUtils.isEmpty(defaultValue)) {
			String relationType = comboBox.getRelationType();
			Integer digit = comboBox.getDigit();
			Integer levelDigit = comboBox.getLevelDigit();
			String clientId = comboBox.getClientId(context);
			if (AbstractComboBox.RELATION_TYPE_SIMILAR
					.equals(relationType)) {
				if (digit != null && digit > 0) {
					if (levelDigit == null || levelDigit <= 0) {
						throw new RuntimeException(MessageUtils2
								.getExceptionMessageString(
										"levelDigit is required when relationType is "
												+ AbstractComboBox.RELATION_TYPE_SIMILAR
												+ " of comboBox[" + clientId
												+ "]",
										new Object[] { "context" }));
					} else {
						if (levelDigit > digit) {
							throw new RuntimeException(
									MessageUtils2
											.getExceptionMessageString(
													"levelDigit must be less than digit when relationType is "
															+ AbstractComboBox.RELATION_TYPE_SIMILAR
															+ " of comboBox["
															+ clientId + "]",
													new Object[] { "context" }));
						}

						String placeHolder = comboBox.getPlaceHolder();
						if (FacesUtils.isEmpty(placeHolder)) {
							throw new RuntimeException(
									MessageUtils2
											.getExceptionMessageString(
													"placeHolder is required when relationType is "
															+ AbstractComboBox.RELATION_TYPE_SIMILAR
															+ " and current component  of comboBox["
															+ clientId + "]",
													new Object[] { "context" }));
						} else {
							// Similar type: the default counts as deeper when it does not end with
							// the padding. With digit 6, levelDigit 2 and placeHolder "0" the
							// padding is "0000": "110000" gives false and "110100" gives true.
							String placeValue = generatePlaceHolder(
									placeHolder, digit - levelDigit);
							if (!FacesUtils.isEmpty(placeValue)) {
								if (!defaultValue.endsWith(placeValue)) {
									return true;
								}
							}

						}
					}
				}
			} else if (AbstractComboBox.RELATION_TYPE_UNSIMILAR
					.equals(relationType)) {
				// Unsimilar type: any default longer than levelDigit counts as deeper, e.g.
				// levelDigit 2 and default "1101" gives true.
				if (defaultValue.trim().length() > levelDigit) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Cuts the default value down to this combo's level, using the summed levelDigit of all
	 * ancestors. The default must be at least levelDigit plus the ancestors' digits long, or
	 * substring throws.
	 */
	private String getDefaultValueForCurrentLevel(MFacesContext context,
			AbstractComboBox comboBox) {
		String defaultValue = comboBox.getDefaultValue();
		String relationType = comboBox.getRelationType();
		String result = null;
		if (!FacesUtils.isEmpty(defaultValue)) {
			result = defaultValue;
			Integer digit = comboBox.getDigit();
			Integer levelDigit = comboBox.getLevelDigit();
			String clientId = comboBox.getClientId(context);
			if (AbstractComboBox.RELATION_TYPE_SIMILAR
					.equals(relationType)) {
				if (digit != null && digit > 0) {
					if (levelDigit == null || levelDigit <= 0) {
						throw new RuntimeException(MessageUtils2
								.getExceptionMessageString(
										"levelDigit is required when relationType is "
												+ AbstractComboBox.RELATION_TYPE_SIMILAR
												+ " of comboBox[" + clientId
												+ "]",
										new Object[] { "context" }));
					} else {
						if (levelDigit > digit) {
							throw new RuntimeException(
									MessageUtils2
											.getExceptionMessageString(
													"levelDigit must be less than digit when relationType is "
															+ AbstractComboBox.RELATION_TYPE_SIMILAR
															+ " of comboBox["
															+ clientId + "]",
													new Object[] { "context" }));
						}

						String placeHolder = comboBox.getPlaceHolder();
						// 相对的默认值
						int parentLevelDigit = getRelationParentLevelDigit(
								context, comboBox);
						if (FacesUtils.isEmpty(placeHolder)) {
							throw new RuntimeException(
									MessageUtils2
											.getExceptionMessageString(
													"placeHolder is required when relationType is "
															+ AbstractComboBox.RELATION_TYPE_SIMILAR
															+ " and current component  of comboBox["
															+ clientId + "]",
													new Object[] { "context" }));
						} else {
							// Similar example with digit 6, placeHolder "0" and default "110105":
							// the top (levelDigit 2, ancestors 0) gets "11"+"0000" = "110000", and
							// its child (levelDigit 2, ancestors 2) gets "1101"+"00" = "110100".
							String placeValue = generatePlaceHolder(
									placeHolder, digit
											- (levelDigit + parentLevelDigit));
							String valuePrefix = defaultValue.substring(0,
									levelDigit + parentLevelDigit);
							if (!FacesUtils.isEmpty(placeValue)) {
								result = valuePrefix + placeValue;
							} else {
								result = valuePrefix;
							}

						}

					}
				}
			} else if (AbstractComboBox.RELATION_TYPE_UNSIMILAR
					.equals(relationType)) {
				// Unsimilar keeps only the prefix without padding: from default "110105", the top
				// with levelDigit 2 gets "11", and a child with levelDigit 2 under it gets "1101".
				int parentLevelDigit = getRelationParentLevelDigit(context,
						comboBox);
				result = defaultValue.substring(0,
						levelDigit + parentLevelDigit);
			}
		}

		return result;
	}

	/**
	 * Resolves the default to show. A top combo with children gets its own default cut to its
	 * level; other combos with their own default keep it as is. A child without one inherits from
	 * the top combo when the top's default is deeper than the top level.
	 */
	private String getDefaultValue(MFacesContext context,
			AbstractComboBox comboBox) {
		String defaultValue = RenderKitUtils.getDefaultValue(context, comboBox);
		String relationId = comboBox.getRelationId();
		if (!FacesUtils.isEmpty(defaultValue)) {
			if (FacesUtils.isEmpty(relationId)) {
				boolean hasChild = hasChildOfComboBox(context, comboBox);
				if (hasChild) {
					return getDefaultValueForCurrentLevel(context, comboBox);
				} else {
					return defaultValue;
				}
			} else {
				return defaultValue;
			}
		} else {
			if (!FacesUtils.isEmpty(relationId)) {
				AbstractComboBox topComboBox = getTopComboBox(context,
						comboBox);
				if (topComboBox != null) {
					if (isAllDefaultValue(context, topComboBox)) {
						// The inherited default is written onto the component, so it persists for
						// later calls on the same component instance.
						comboBox.setDefaultValue(topComboBox.getDefaultValue());
						return getDefaultValueForCurrentLevel(context, comboBox);
					}
				}
			}
		}

		return defaultValue;
	}

	/**
	 * Walks relationId links upward and returns the highest combo reached, or the combo itself
	 * when it has no relationId.
	 */
	private AbstractComboBox getTopComboBox(MFacesContext context,
			AbstractComboBox comboBox) {
		String relationId = comboBox.getRelationId();
		AbstractComboBox topComboBox = comboBox;
		if (!FacesUtils.isEmpty(relationId)) {
			if (!FacesUtils.isEmpty(relationId)) {
				MUIComponent uic = null;
				// The walk stops when a lookup finds nothing, when the found combo has no
				// relationId, or when the found component is an MUIInput, so the last combo
				// reached is the result.
				do {
					uic = FacesUtils.findComponentById(context.getViewRoot(),
							topComboBox.getRelationId());
					if (uic == null) {
						break;
					}
					if (uic instanceof AbstractComboBox) {
						topComboBox = (AbstractComboBox) uic;
						if (FacesUtils.isEmpty(((AbstractComboBox) uic)
								.getRelationId())) {
							break;
						}
					}
					if (uic instanceof MUIInput) {
						break;
					}
				} while (true);
			}
		}

		return topComboBox;
	}

	private String getValueIconsByItems(List items) {
		StringBuffer valueIcons = new StringBuffer();
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				Object itemObj = it.next();
				if (itemObj instanceof MSelectItem) {
					MSelectItem sItem = (MSelectItem) itemObj;
					if (valueIcons.length() > 0) {
						valueIcons.append(",");
					}
					// Each value maps to itself, e.g. items A and B give {"A":"A","B":"B"}; an
					// empty list gives "{}".
					valueIcons.append("\"" + sItem.getValue() + "\"");
					valueIcons.append(":\"" + sItem.getValue() + "\"");
				}
			}
		}
		return ("{" + valueIcons.toString().trim() + "}");
	}

	/**
	 * Recomputes comboBox.relationCondition, resetting it to null first so a condition from an
	 * earlier render never survives. A child filters on its parent's value; a top combo with
	 * children gets a level condition built with no parent value.
	 */
	private void setComboBoxRelationCondition(MFacesContext context,
			AbstractComboBox comboBox, boolean isRoot) {
		comboBox.setRelationCondition(null);
		String relationId = comboBox.getRelationId();
		if (!FacesUtils.isEmpty(relationId)) {
			MUIComponent parentCom = FacesUtils.findComponentById(context
					.getViewRoot(), relationId);
			if (parentCom != null && parentCom instanceof AbstractComboBox) {
				AbstractComboBox parentComboBox = (AbstractComboBox) parentCom;
				String parentValue = null;
				// As root, the parent value is read live from the request or component. As
				// non-root (inside a cascade), it is the parent's firstValue, which was just set
				// when the parent was rendered.
				if (isRoot) {
					boolean isMainToSub = false;
					String rowIndexVar = (String) context
							.getExternalContext().getRequestMap().get(
									"matrix_rowIndexvar");
					// In a repeated row, a parent outside any DataList is read from the request
					// parameter named by its plain id, not its client id.
					if (rowIndexVar != null) {

						boolean isInDataList = false;
						MUIComponent parent = parentComboBox.getParent();
						if (parent != null) {
							for (int i = 0; i < 2; i++) {
								parent = parent.getParent();
								if (parent == null) {
									break;
								}
							}
							if (parent != null
									&& parent instanceof DataList) {
								isInDataList = true;
							}
						}
						if (!isInDataList) {
							String parentId = parentComboBox.getId();
							// 获取当前的值
							parentValue = context
									.getExternalContext()
									.getRequestParameterMap().get(parentId);
							if (parentValue == null
									|| parentValue.trim().length() == 0) {
								if (parentComboBox instanceof MValueHolder) {
									Object parentComValue = ((MValueHolder) parentComboBox)
											.getValue();
									if (parentComValue != null) {
										parentValue = parentComValue
												.toString();
									}
									// When a default is configured it replaces the parent's
									// component value, even when that value is non-null.
									if (!FacesUtils
											.isEmpty(parentComboBox
													.getDefaultValue())) {
										parentValue = parentComboBox
												.getDefaultValue();
									}
								}
							}
						} else {
							// Outside that case the parent's current value is used, falling back
							// to its default only on full page renders.
							parentValue = getCurrentValue(context, parentComboBox);
							if (!AjaxUtils.isAjaxRequest(context)) {
								if (parentValue == null) {
									if (!FacesUtils.isEmpty(parentComboBox
											.getDefaultValue())) {
										parentValue = parentComboBox
												.getDefaultValue();
									}
								}
							}
						}
					} else {
						parentValue = getCurrentValue(context, parentComboBox);
						if (!AjaxUtils.isAjaxRequest(context)) {
							if (parentValue == null) {
								if (!FacesUtils.isEmpty(parentComboBox
										.getDefaultValue())) {
									parentValue = parentComboBox
											.getDefaultValue();
								}
							}
						}
					}
				} else {
					// 获取之用于展示给用户看的值
					parentValue = parentComboBox.getFirstValue();
				}

				if (!FacesUtils.isEmpty(parentValue)) {
					String relationProperty = comboBox.getRelationProperty();
					if (!FacesUtils.isEmpty(relationProperty)) {
						if (isOptionDS(comboBox)) {
							// 产生查询条件
							comboBox
									.setRelationCondition(generateRelationConditionForDS(
											context, comboBox, parentValue));
						} else {
							comboBox
									.setRelationCondition(generateRelationConditionForValueMap(
											context, comboBox, parentValue));
						}
					} else {
						comboBox.setRelationCondition(null);
					}
				} else {
					String relationProperty = comboBox.getRelationProperty();
					// With no parent value and a relationProperty set, the condition " 0 <> 0 "
					// matches no row, so the child shows no options.
					if (!FacesUtils.isEmpty(relationProperty)) {
						// 父亲没有值的时候，做一个非查询条件
						comboBox.setRelationCondition(" 0 <> 0 ");
					} else {
						comboBox.setRelationCondition(null);
					}
				}

			}
		} else {
			// Only a top combo that has children and whose relationType is set and is not the
			// property type gets a level condition; a missing relationProperty is then a
			// configuration error.
			boolean hasChild = hasChildOfComboBox(context, comboBox);
			String relationType = comboBox.getRelationType();
			if (hasChild && relationType != null
					&& !AbstractComboBox.RELATION_TYPE_PROPERTY
							.equals(relationType)) {
				// 有子comboBox
				String clientId = comboBox.getClientId(context);
				String relationProperty = comboBox.getRelationProperty();
				if (!FacesUtils.isEmpty(relationProperty)) {
					if (AbstractComboBox.RELATION_TYPE_SIMILAR
							.equals(relationType)) {
						// 生成similar查询条件
						comboBox.setRelationCondition(generateSimilarCondition(
								context, comboBox, null));
					} else if (AbstractComboBox.RELATION_TYPE_UNSIMILAR
							.equals(relationType)) {// 不相似
						// 生成不相似的查询条件
						comboBox.setRelationCondition(generateUnSimilarCondition(
								context, comboBox, null));
					}
				} else {
					throw new RuntimeException(
							MessageUtils2
									.getExceptionMessageString(
											"relationProperty is required when comboBox["
													+ clientId + "] is relation",
											new Object[] { "context" }));
				}
			} else {
				// 无子comboBox--------不做处理
			}
		}
	}

	/**
	 * Repeats placeHolder digit times, e.g. ("0", 3) gives "000"; a digit of zero or less gives
	 * "", and an empty placeHolder gives null.
	 */
	private String generatePlaceHolder(String placeHolder, int digit) {
		String value = null;
		if (!FacesUtils.isEmpty(placeHolder)) {
			value = "";
			for (int i = 0; i < digit; i++) {
				value += placeHolder;
			}
			return value;
		} else {
			return value;
		}
	}

	// Doubles single quotes so a value cannot close the SQL string literal it is placed in.
	private String escapeQuotes(String value) {
		// For example O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds a condition for "similar" codes, which all have the same length digit and mark lower
	 * levels with trailing placeholders. digit must be positive, and levelDigit positive and not
	 * above digit, otherwise RuntimeException.
	 */
	private String generateSimilarCondition(MFacesContext context,
			AbstractComboBox comboBox, String parentValue) {
		String condition = null;
		String clientId = comboBox.getClientId(context);
		String relationProperty = comboBox.getRelationProperty();
		Integer digit = comboBox.getDigit();
		Integer levelDigit = comboBox.getLevelDigit();
		if (digit != null && digit > 0) {
			if (levelDigit == null || levelDigit <= 0) {
				throw new RuntimeException(
						MessageUtils2
								.getExceptionMessageString(
										"levelDigit is required when relationType is "
												+ AbstractComboBox.RELATION_TYPE_SIMILAR
												+ " of comboBox[" + clientId
												+ "]", new Object[] { "context" }));
			} else {
				if (levelDigit > digit) {
					throw new RuntimeException(
							MessageUtils2
									.getExceptionMessageString(
											"levelDigit must be less than digit when relationType is "
													+ AbstractComboBox.RELATION_TYPE_SIMILAR
													+ " of comboBox["
													+ clientId + "]",
											new Object[] { "context" }));
				}

				String placeHolder = comboBox.getPlaceHolder();
				if (!FacesUtils.isEmpty(parentValue)) {

					int parentLevelDigit = getRelationParentLevelDigit(
							context, comboBox);
					String valuePrefix = parentValue.substring(0,
							parentLevelDigit);
					// Example: property code, digit 6, levelDigit 2, ancestors' digits 2 and
					// parent "110000" give " code LIKE '11%' AND LENGTH(code)=6 AND code<>'110000'
					// AND code LIKE '%00'".
					condition = " " + relationProperty + " LIKE '" + escapeQuotes(valuePrefix)
							+ "%' AND LENGTH(" + relationProperty + ")="
							+ digit;
					// 条件：本身不等于父亲comboBox的值
					condition += " AND " + relationProperty + "<>'"
							+ escapeQuotes(parentValue) + "'";
					if (!FacesUtils.isEmpty(placeHolder)) {
						String placeValue = generatePlaceHolder(placeHolder,
								digit - (levelDigit + parentLevelDigit));
						if (!FacesUtils.isEmpty(placeValue)) {
							condition += " AND " + relationProperty
									+ " LIKE '%" + placeValue + "'";
						}
					}
				} else {
					// Without a parent value (top level) placeHolder is mandatory; digit 6 and
					// levelDigit 2 give " code LIKE '%0000' AND LENGTH(code)=6".
					if (FacesUtils.isEmpty(placeHolder)) {
						throw new RuntimeException(
								MessageUtils2
										.getExceptionMessageString(
												"placeHolder is required when relationType is "
														+ AbstractComboBox.RELATION_TYPE_SIMILAR
														+ " and current component "
														+ " of comboBox["
														+ clientId + "]",
												new Object[] { "context" }));
					} else {
						String placeValue = generatePlaceHolder(placeHolder,
								digit - levelDigit);
						if (!FacesUtils.isEmpty(placeValue)) {
							condition = " " + relationProperty + " LIKE '%"
									+ placeValue + "' AND LENGTH("
									+ relationProperty + ")=" + digit;
						} else {
							condition = " LENGTH(" + relationProperty + ")="
									+ digit;
						}
					}

				}
			}
		} else {

			throw new RuntimeException(
					MessageUtils2
							.getExceptionMessageString(
									"digit is required when relationType is "
											+ AbstractComboBox.RELATION_TYPE_SIMILAR
											+ " of comboBox[" + clientId + "]",
									new Object[] { "context" }));
		}

		return condition;
	}

	/**
	 * Builds a condition for "unsimilar" codes, whose length grows by levelDigit per level. With
	 * parent "11", ancestors' digits 2 and levelDigit 2 it gives " code LIKE '11%' AND
	 * LENGTH(code)=4"; with no parent it gives " LENGTH(code)=2".
	 */
	private String generateUnSimilarCondition(MFacesContext context,
			AbstractComboBox comboBox, String parentValue) {
		String condition = null;
		String clientId = comboBox.getClientId(context);
		String relationProperty = comboBox.getRelationProperty();
		Integer levelDigit = comboBox.getLevelDigit();
		if (levelDigit != null && levelDigit > 0) {

			if (!FacesUtils.isEmpty(parentValue)) {
				int parentLevelDigit = getRelationParentLevelDigit(context,
						comboBox);
				condition = " " + relationProperty + " LIKE '" + escapeQuotes(parentValue)
						+ "%' AND LENGTH(" + relationProperty + ")="
						+ (parentLevelDigit + levelDigit);
			} else {
				condition = " LENGTH(" + relationProperty + ")=" + levelDigit;
			}
		} else {
			throw new RuntimeException(
					MessageUtils2
							.getExceptionMessageString(
									"levelDigit is required when relationType is "
											+ AbstractComboBox.RELATION_TYPE_UNSIMILAR
											+ " of comboBox[" + clientId + "]",
									new Object[] { "context" }));
		}
		return condition;
	}

	/**
	 * Condition for a value-map child. Similar/unsimilar types delegate to the builders above. The
	 * property type (or a blank type) compares the property with the parent value, looked up on
	 * the entity of a custom SelectItems child, and returns null for an empty parent value.
	 */
	private String generateRelationConditionForValueMap(MFacesContext context,
			AbstractComboBox comboBox, String parentValue) {
		String condition = null;
		String clientId = comboBox.getClientId(context);
		String relationType = comboBox.getRelationType();
		String relationProperty = comboBox.getRelationProperty();
		if (!FacesUtils.isEmpty(relationProperty)) {
			if (!FacesUtils.isEmpty(relationType)
					&& !AbstractComboBox.RELATION_TYPE_PROPERTY
							.equals(relationType)) {
				if (AbstractComboBox.RELATION_TYPE_SIMILAR
						.equals(relationType)) {
					// 生成similar查询条件
					condition = generateSimilarCondition(context, comboBox,
							parentValue);
				} else if (AbstractComboBox.RELATION_TYPE_UNSIMILAR
						.equals(relationType)) {// 不相似
					// 生成不相似的查询条件
					condition = generateUnSimilarCondition(context, comboBox,
							parentValue);
				}
			} else {
				// property 型，符合条件时，才产生查询条件，
				if (FacesUtils.isEmpty(parentValue)) {
					return condition;
				}
				// 获得可选项列表中的对象
				List cats = comboBox.getChildren();
				// If several custom SelectItems children exist, the last one determines the
				// condition.
				for (Iterator it = cats.iterator(); it.hasNext();) {
					MUIComponent kid = (MUIComponent) it.next();
					if (kid instanceof SelectItems) {
						SelectItems matrixSelects = (SelectItems) kid;
						if (matrixSelects.getDataType().equals("custom")) {
							
							// 1获取查询对象
							String entity = getEntityOfSelectItems(matrixSelects);
							// 2查询对象的属性类型
							String typeName = getFieldTypeName(entity, comboBox
									.getRelationProperty());
							String relationPro = comboBox.getRelationProperty();
							// Properties of query objects are qualified with the alias "o.", e.g.
							// "deptId" becomes "o.deptId".
							if(isQueryObject(entity)) {
								relationPro = "o." + relationPro;
							}
							// 3生成条件
							condition = generateCondition(relationPro, typeName, parentValue);

						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException(
					MessageUtils2
							.getExceptionMessageString(
									"relationProperty is required when comboBox["
											+ clientId + "] is relation",
									new Object[] { "context" }));
		}

		return condition;
	}

	/**
	 * True when FormContainer's query-entity map has the entity name as a key.
	 */
	private boolean isQueryObject(String entityName) {
		boolean isQueryObj = FormContainer.getInstance().getQueryEntityPros()
				.containsKey(entityName);
		if (isQueryObj) {
			return true;
		}
		return false;
	}

	/**
	 * Sums levelDigit over every ancestor in the relation chain: a grandchild under parents with 2
	 * and 2 gets 4, and a top combo gets 0. The walk stops at the first ancestor without
	 * relationId or at a non-combo lookup result.
	 */
	private Integer getRelationParentLevelDigit(MFacesContext context,
			AbstractComboBox comboBox) {
		Integer levelDigit = 0;
		String relationId = comboBox.getRelationId();
		if (!FacesUtils.isEmpty(relationId)) {
			while (true) {
				MUIComponent uic = FacesUtils.findComponentById(context
						.getViewRoot(), comboBox.getRelationId());
				if (uic instanceof AbstractComboBox) {
					levelDigit += ((AbstractComboBox) uic).getLevelDigit();
					if (FacesUtils.isEmpty(((AbstractComboBox) uic)
							.getRelationId())) {
						break;
					} else {
						comboBox = (AbstractComboBox) uic;
					}
				} else {
					break;
				}
			}
		}

		return levelDigit;
	}

	/**
	 * Condition for a data-source child. An empty parent value gives null (no filter at all),
	 * unlike the " 0 <> 0 " set when the parent value is missing. The property type looks up the
	 * type on the data source's entity, with no "o." prefix.
	 */
	private String generateRelationConditionForDS(MFacesContext context,
			AbstractComboBox comboBox, String parentValue) {
		
		String condition = null;
		
		String relationType = comboBox.getRelationType();

		if (!FacesUtils.isEmpty(parentValue)) {// 父亲的值为空，则子的无查询条件
			if (!FacesUtils.isEmpty(relationType)
					&& !AbstractComboBox.RELATION_TYPE_PROPERTY
							.equals(relationType)) {
				if (AbstractComboBox.RELATION_TYPE_SIMILAR
						.equals(relationType)) {
					// 生成similar查询条件
					condition = generateSimilarCondition(context,
							comboBox,
							parentValue);
				} else if (AbstractComboBox.RELATION_TYPE_UNSIMILAR
						.equals(relationType)) {// 不相似
					// 生成不相似的查询条件
					condition = generateUnSimilarCondition(context,
							comboBox, parentValue);
				}

			} else {
				// property 型，符合条件时，才产生查询条件，
				String dsId = comboBox.getOptionDataSource();
				DataSource dataSource = null;
				MUIComponent ui = FacesUtils.findComponentById(context
						.getViewRoot(), dsId);
				if (ui instanceof DataSource) {
					dataSource = (DataSource) ui;
				}
				if (dataSource == null) {
					throw new RuntimeException(
							MessageUtils2
									.getExceptionMessageString(
											"optionDataSource is not exist for comboBox["+comboBox.getClientId(context)+"]",
											new Object[] { "context" }));
				}
				// 1获取查询对象
				String entity = dataSource.getEntity();
				// 2查询对象的属性类型
				String typeName = getFieldTypeName(entity, comboBox
						.getRelationProperty());
				// 3生成条件
				condition = generateCondition(comboBox.getRelationProperty(), typeName,parentValue);
			}

		}

		return condition;
	}

	/**
	 * Formats property=value by the field's type. For example ("age","int","42") gives "age=42"
	 * and ("name","string","O'Neil") gives "name='O''Neil'". Numeric types throw
	 * NumberFormatException for non-numeric text, booleans are false unless the text is "true" in
	 * any case, and unmatched types give null.
	 */
	private String generateCondition(String propertyName, String typeName,
			String value) {
		String foreignCondition = null;
		if (DataObjectHelper.isType(typeName, new String[] { "string" })) {
			foreignCondition = propertyName + "='" + escapeQuotes(value) + "'";
		} else if (DataObjectHelper.isDouble(typeName)) {
			if (value instanceof String) {
				foreignCondition = propertyName + "=" + Double.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isLong(typeName)) {
			if (value instanceof String) {
				foreignCondition = propertyName + "=" + Long.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isFloat(typeName)) {
			if (value instanceof String) {
				foreignCondition = propertyName + "=" + Float.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isBoolean(typeName)) {
			if (value instanceof String) {
				foreignCondition =propertyName + "=" + Boolean.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isInt(typeName)) {
			if (value instanceof String) {
				foreignCondition = propertyName + "=" + Integer.valueOf(value.toString());
			}
		}
		return foreignCondition;
	}

	/**
	 * Finds the entity behind a custom code catalog by joining MCode to MCustomCode on the code
	 * UUID for the catalog id. Returns the first row as text, or null when nothing matches.
	 */
	private String getEntityOfSelectItems(SelectItems matrixSelects) {
		String entity = null;
		DataService dbService = (DataService) SpringAdapter
				.getBean("DataService");
		StringBuffer sql = new StringBuffer(100);
		sql
				.append(
						"select mcc.entity from com.gallarel.form.model.MCode mc,com.gallarel.form.model.MCustomCode mcc where mc.uuid=mcc.codeUUID and mc.id='")
				.append(matrixSelects.getCatalogId()).append("'");
		List entitys = dbService.queryList(sql.toString(), null);
		if (entitys != null && entitys.size() > 0 && entitys.get(0) != null) {
			entity = entitys.get(0).toString();
		}
		return entity;
	}

	/**
	 * Resolves a dotted path one segment at a time, e.g. "dept.name" takes the type of dept and
	 * then the type of its name property. It returns the last type's name and throws
	 * RuntimeException for an unknown segment.
	 */
	private String getFieldTypeName(String entity, String fieldName) {
		Type parent = DataObjectHelper.getDataObjectOfEntity(entity).getType();
		String[] properties = fieldName.split("\\.");
		Type type = null;
		for (String property : properties) {
			Property propertyType = parent.getProperty(property);
			if (propertyType == null) {
				throw new RuntimeException("there is no property :" + property
						+ " of " + parent);
			}
			type = propertyType.getType();
			parent = type;
		}
		return type.getName();
	}

	/**
	 * A child is recognised only when its relationId equals this combo's client id exactly; any
	 * such combo found in the component list returns true.
	 */
	private boolean hasChildOfComboBox(MFacesContext context,
			AbstractComboBox comboBox) {
		String clientId = comboBox.getClientId(context);
		List allUIComponents = RenderKitUtils.getAllUIComponents(context);
		if (allUIComponents != null && allUIComponents.size() > 0) {
			Iterator it = allUIComponents.iterator();
			while (it.hasNext()) {
				Object uc = it.next();
				if (uc instanceof AbstractComboBox) {
					AbstractComboBox combobox = (AbstractComboBox) uc;
					if (clientId.equals(combobox.getRelationId())) {
						return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Only the first dependent combo found decides the result: the client id of its DataList, ""
	 * when it is not in one, and null when no combo depends on this one.
	 */
	private String getDataListOfChildComboBox(MFacesContext context,
			AbstractComboBox comboBox) {
		String clientId = comboBox.getClientId(context);
		List allUIComponents = RenderKitUtils.getAllUIComponents(context);
		if (allUIComponents != null && allUIComponents.size() > 0) {
			Iterator it = allUIComponents.iterator();
			while (it.hasNext()) {
				Object uc = it.next();
				if (uc instanceof AbstractComboBox) {
					AbstractComboBox combobox = (AbstractComboBox) uc;
					if (clientId.equals(combobox.getRelationId())) {
						MUIComponent parent = combobox.getParent();
						if (parent != null) {
							for (int i = 0; i < 2; i++) {
								parent = parent.getParent();
								if (parent == null) {
									break;
								}
							}
							if (parent != null && parent instanceof DataList) {
								return parent.getClientId(context);
							} else {
								return "";
							}
						}
						return "";
					}
				}
			}

		} else {
			return null;
		}
		return null;
	}

	/**
	 * Collects every combo whose relationId equals this combo's client id, in component-list
	 * order; the result is never null, only empty.
	 */
	private List getRelationChildrenComboBox(MFacesContext context,
			AbstractComboBox comboBox) {
		String clientId = comboBox.getClientId(context);
		List children = new ArrayList();
		List allUIComponents = RenderKitUtils.getAllUIComponents(context);
		if (allUIComponents != null && allUIComponents.size() > 0) {
			Iterator it = allUIComponents.iterator();
			while (it.hasNext()) {
				Object uc = it.next();
				if (uc instanceof AbstractComboBox) {
					AbstractComboBox combobox = (AbstractComboBox) uc;
					if (clientId.equals(combobox.getRelationId())) {
						children.add(combobox);
					}
				}
			}
		} else {
			return children;
		}
		return children;
	}

	/**
	 * Option list for label lookups in text mode, with the empty item (value "") in front when
	 * configured.
	 */
	private List<MSelectItem> getMSelectItems(MFacesContext context,
			AbstractComboBox comboBox) {
		List<MSelectItem> kids = new ArrayList<MSelectItem>();
		List<MSelectItem> newKids = new ArrayList<MSelectItem>();
		kids = RenderKitUtils.getSelectItems(context, comboBox,
				CommonDBServiceProxy.getInstance());
		if (comboBox.isAddEmptyItem()) {
			if (comboBox.getEmptyItemLabel() == null) {
				newKids.add(new MSelectItem("", ""));
			} else {
				newKids.add(new MSelectItem("", comboBox.getEmptyItemLabel()));
			}
		}
		if (kids != null && kids.size() > 0) {
			newKids.addAll(kids);
		}
		return newKids;
	}

	/**
	 * Intentionally empty: all markup and script are written in encodeBegin.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	/**
	 * Returns "" for an empty value, the label of the first item whose value equals it, or null
	 * when none matches; because equals is used, a non-String item value never matches.
	 */
	private String getLabelValue(String currentValue, List<MSelectItem> kids) {
		if (StringUtils.isEmpty(currentValue)) {
			return "";
		}
		for (Iterator iterator = kids.iterator(); iterator.hasNext();) {
			MSelectItem item = (MSelectItem) iterator.next();
			if (item.getValue().equals(currentValue)) {
				return item.getLabel();
			}

		}
		return null;
	}

	/**
	 * Variant of the value-map renderer that writes select2-style {id, text} objects, separated by
	 * commas but without brackets, and uses a single space as the empty item's value. Values and
	 * labels are not escaped, firstValue is always stored as null, and children are rendered
	 * through renderComboBoxValueMap.
	 */
	private void renderComboBoxData(StringBuffer vm, MFacesContext context,
			AbstractComboBox comboBox, boolean isRoot, boolean isRenderChild)
			throws IOException {
		setComboBoxRelationCondition(context, comboBox, isRoot);
		List<MSelectItem> newKids = new ArrayList<MSelectItem>();
		MSelectItem firstItem = null;
		if (FacesUtils.isEmpty(comboBox.getRelationId())) {
			List<MSelectItem> kids = new ArrayList<MSelectItem>();
			kids = RenderKitUtils.getSelectItems(context, comboBox,
					CommonDBServiceProxy.getInstance());
			if (comboBox.isAddEmptyItem()) {
				if (comboBox.getEmptyItemLabel() == null) {
					firstItem = new MSelectItem(" ", "");
					newKids.add(firstItem);
				} else {
					firstItem = new MSelectItem(" ", comboBox
							.getEmptyItemLabel());
					newKids.add(firstItem);
				}

				for (int i = 0; i < kids.size(); i++) {
					newKids.add(kids.get(i));

				}
			} else {
				if (kids.size() > 0) {
					firstItem = kids.get(0);
				}
				newKids = kids;
			}
		} else {
			if (!FacesUtils.isEmpty(comboBox.getRelationCondition())) {
				List<MSelectItem> kids = new ArrayList<MSelectItem>();
				kids = RenderKitUtils.getSelectItems(context, comboBox,
						CommonDBServiceProxy.getInstance());
				if (comboBox.isAddEmptyItem()) {
					if (comboBox.getEmptyItemLabel() == null) {
						firstItem = new MSelectItem(" ", "");
						newKids.add(firstItem);
					} else {
						firstItem = new MSelectItem(" ", comboBox
								.getEmptyItemLabel());
						newKids.add(firstItem);
					}
					for (int i = 0; i < kids.size(); i++) {
						newKids.add(kids.get(i));
					}
				} else {
					if (kids.size() > 0) {
						firstItem = kids.get(0);
					}
					newKids = kids;
				}
			}
		}
		String itemID = comboBox.getClientId(context);
		String dataValueMap = itemID + "_VM";
		String currentValue = getCurrentValue(context, comboBox);
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (currentValue == null) {
				String defaultValue = comboBox.getDefaultValue();
				if (!FacesUtils.isEmpty(defaultValue)) {
					currentValue = defaultValue;
				}
			}
		}
		String displayValueMap = RenderKitUtils.convertItemsToValueArray(newKids);
		if (newKids != null) {
			boolean first = true;
			for (Iterator it = newKids.iterator(); it.hasNext();) {
				Object itemObj = it.next();
				if (itemObj != null && itemObj instanceof MSelectItem) {
					MSelectItem selectItem = (MSelectItem) itemObj;
					if (selectItem.getValue() == null) {
						continue;
					}
					if (!first) {
						vm.append(",");
					}
					vm.append("{id:'" + selectItem.getValue().toString() + "',"
							+ "'text':'" + selectItem.getLabel() + "'}");
					if (first) {
						first = false;
					}
				}
			}
		}
		String firstValue = null;

		Boolean showIcon = comboBox.getShowIcon();
		if (showIcon != null && showIcon) {
			String valueIcons = comboBox.getValueIcons();
			FacesUtils.isEmpty(valueIcons);
		}
		comboBox.setFirstValue(firstValue);
		if (isRenderChild) {
			List children = getRelationChildrenComboBox(context, comboBox);
			if (children != null && children.size() > 0) {
				for (Iterator it = children.iterator(); it.hasNext();) {
					renderComboBoxValueMap(vm, context,
							(AbstractComboBox) it.next(), false, isRenderChild);
				}
			}
		}
	}

	/**
	 * Editable-select version. A visible select named "<id>_editSelect" lets the user pick or type
	 * a value, and a hidden input carrying the client id holds what decode reads. An ajax refresh
	 * here only toggles readonly and never rebuilds the options.
	 */
	private void encodeBeginEditItem(MFacesContext context, MUIComponent component)
	throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		
		ComboBox comboBox = (ComboBox) component;
		
		String clientId = comboBox.getClientId(context);
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
		}
		// default mode rendering
		String itemID = component.getClientId(context);
		String itemName = comboBox.getName();
		String formID = RenderKitUtils.getFormId(comboBox, context);
		String formProxyID = RenderKitUtils.getFormProxyId(component, context);
		String currentValue = getCurrentValue(context, component);
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		Boolean showFilterEditor = comboBox.getShowFilterEditor();
		Integer col = (Integer) component.getAttributes().get("col");
		
		if (AjaxUtils.isAjaxRequest(context)) {
			RenderKitUtils.writeAjaxStart(jsWriter);
			if (toText != null && toText) {
				List<MSelectItem> newKids = getMSelectItems(context, comboBox);
				String style = (String) component.getAttributes().get("style");
				String styleClass = (String) component.getAttributes().get("styleClass");
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						currentValue, getLabelValue(currentValue, newKids),
						clientId, style, styleClass));
			} else {
				String styleClass = (String) component.getAttributes().get("styleClass");
				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);
				if (!disabled) {
					boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
							component);
					if (!canEdit) {
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_div\").setAttribute('readonly', 'true');");
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_editSelect\").setAttribute('readonly', 'true');");
					} else {
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_div\").removeAttribute(\"readonly\");");
						jsWriter.write("document.getElementById(\"" + itemID
								+ "_editSelect\").removeAttribute(\"readonly\");");
					}
				} else {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "_div\").setAttribute('readonly', 'true');");
					jsWriter.write("document.getElementById(\"" + itemID
							+ "_editSelect\").setAttribute('readonly', 'true');");
				}
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			String defaultValue = getDefaultValue(context, comboBox);
			String styleClass = (String) component.getAttributes().get("styleClass");
			String style = (String) component.getAttributes().get("style");
			if (toText != null && toText) {
				List<MSelectItem> kids = getMSelectItems(context, comboBox);
				String displayValue = "";
				if (currentValue != null && !"".equals(currentValue)
						|| defaultValue == null || "".equals(defaultValue)) {
					RenderKitUtils.writeISCToTextContent(context,
							getLabelValue(currentValue, kids), currentValue,
							component, clientId);
					return;
				} else {
					displayValue = defaultValue;
					RenderKitUtils.writeISCToTextContent(context,
							getLabelValue(displayValue, kids), displayValue,
							component, clientId);
					return;
				}
			} else {
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
						component);
				StringBuffer html5Str = new StringBuffer();
				html5Str.append("<div id=\"" + itemID
						+ "_div\" class=\"input-group default-width  ");
				if (col != null) {
					html5Str.append("col-md-" + col + " ");
				} else {
					html5Str.append("col-md-12 ");
				}
				boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
						context, component);
				if (isRequired) {
					if (styleClass != null && styleClass.trim().length() != 0) {
						styleClass = styleClass + " required ";
					} else {
						styleClass = "required ";
					}
				}
				if (!FacesUtils.isEmpty(styleClass)) {
					html5Str.append(styleClass + " ");
				}
				html5Str.append("\" ");
				html5Str.append("style=\"display: inline-table; vertical-align: middle;  ");
				if (rendered == false) {
					html5Str.append(" display: none; ");
				}
				if (style != null && style.trim().length() > 0
						&& !"null".equals(style.trim())) {
					html5Str.append(style);
				}
				html5Str.append(" \" ");
				if (!canEdit) {
					html5Str.append("readonly=\"true ");
					html5Str.append("\" ");
				}
				
				html5Str.append("> ");
				
				html5Str
				.append("<select class=\"form-control\" id=\"" + itemID + "_editSelect"
						+ "\" " + "name=\"" + itemID + "_editSelect"
						+ "\" tabindex=\"-1\" ");
				html5Str.append("style=\" ");
				html5Str.append("width:100%;");
				html5Str.append("height:100%;");
				html5Str.append("\" ");
				// Unlike the normal select, a non-editable component here also gets the disabled
				// attribute.
				if (disabled) {
					html5Str.append("disabled=\"disabled");
					html5Str.append("\" ");
				}
				if (isRequired) {
					html5Str.append("required ");
				}
				
				if (!canEdit) {
					html5Str.append("readonly=\"true");
					html5Str.append("\" ");
				}
				
				outValidations(comboBox, html5Str, itemID + "_editSelect");
				String rowIndexVar = (String) context.getExternalContext()
				.getRequestMap().get(
						"matrix_rowIndexvar");
				boolean initFlag = true;
				if (rowIndexVar != null) {
					initFlag = false;
				}
				
				html5Str
				.append(ComponentValidatorHelper
						.getComponentValidatorsHtml(comboBox));
				String onchange = comboBox.getOnchange();
				
				html5Str.append(" >");
				
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				if ((currentValue == null || currentValue.trim().length() <= 0)
						&& (defaultValue != null && defaultValue.trim().length() > 0)) {
					currentValue = defaultValue;
				}
				if (comboBox.getAddEmptyItem()) {
					String label = comboBox.getEmptyItemLabel();
					if (label == null) {
						// Without a label the empty item shows a non-breaking space, while its
						// value stays "".
						label = "&nbsp;";
					}
					html5Str.append("<option value=\"\">" + label + "</option>");
				}
				String initSelectValue = "";
				boolean flag = false;
				if (kids != null && kids.size() > 0) {
					for (Iterator iter = kids.iterator(); iter.hasNext();) {
						MSelectItem item = (MSelectItem) iter.next();
						String optionValue = (String) item.getValue();
						String optionText = item.getLabel();
						if (optionText != null) {
							optionText = Messages.getResourceString(optionText);
						}
						html5Str.append("<option id=\"" + optionValue + "\" "
								+ "name=\"" + optionValue + "\" " + "value=\""
								+ optionValue + "\"");
						if (optionValue.equals(currentValue)) {
							html5Str.append(" selected >");
							flag = true;
						} else {
							html5Str.append(">");
						}
						// initSelectValue takes the current value as soon as at least one option
						// exists; with no options it stays "".
						initSelectValue = currentValue == null ? "" : currentValue;
						html5Str.append(optionText);
						html5Str.append("</option>");
					}
				}
				html5Str.append("</select>");
				
				html5Str.append("</div> \n");
				// The hidden input is written empty; the ready script below fills it with
				// initSelectValue.
				html5Str.append("<input id=\"" +itemID+ "\" " + "type=\"hidden\" " + "name=\"" + itemID + "\" " + "value=\"\" />");
				writer.write(html5Str.toString());
				
				
				StringBuffer componentJS = new StringBuffer();
				componentJS.append("<script>");
				componentJS.append("$(document).ready(function() {");
				componentJS.append("$('#" + itemID+"').val(\""+StringEscapeUtils.escapeJavaScript(initSelectValue)+"\");");
				componentJS.append("$(\"#"+itemID+"_editSelect\").editableSelect({");
				componentJS.append("filter: false, ");
				componentJS.append("effects: 'fade',");
				componentJS.append("duration: 200");
				// Picking from the list copies the value attribute of the selected list entry into
				// the hidden input before the user's onchange script runs.
				componentJS.append("}).on('select.editable-select',function(e,li){");
				componentJS.append("$('#" + itemID+"').val($('li.selected').attr('value'));");
				if(onchange != null && onchange.trim().length() > 0) {
					componentJS.append(onchange);
				}
				componentJS.append("});");

				// Typing copies the raw text into the hidden input, so free text that matches no
				// option is still submitted.
				componentJS.append("$('#" + itemID+"_editSelect').on('input propertychange', function(e) {");
				componentJS.append("$('#" + itemID+"').val($(this).val());");
				componentJS.append("})");
				componentJS.append("; ");
				// When no option matched the current value, the value is placed in the editable
				// field as a JavaScript string so it remains visible.
				if(!flag) {
					// a value not among the options is written as a JS string literal
					String initJsValue = initSelectValue == null ? "null" : "\"" + StringEscapeUtils.escapeJavaScript(initSelectValue) + "\"";
					componentJS.append("$(\"#"+itemID+"_editSelect\").val("+initJsValue+")");
				}
				componentJS.append("});");

				componentJS.append("</script>");
				outJSFunctionValidator(comboBox, componentJS, itemID);
				jsWriter.write(componentJS.toString());
			}
		}
	}

	/**
	 * Registers one jQuery validation method per JS-function validator, named function name plus
	 * item id to match the attribute from outValidations. Each method delegates to the global
	 * function with (value, element) and uses the validator's message; the script tags are written
	 * whenever the list is non-empty.
	 */
	private void outJSFunctionValidator(ComboBox comboBox,
			StringBuffer componentJS, String itemID) {
		List<Validator> validators = comboBox.getValidatorList();
		if (validators != null && validators.size() > 0) {
			componentJS.append("<script>");
			Iterator it = validators.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj == null || !(obj instanceof JSFunctionValidator)) {
					continue;
				}
				JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
				String method = jsFunctionValidator.getFunctionName();
				String message = jsFunctionValidator.getErrorMessage();
				if (method != null && method.trim().length() > 0) {
					componentJS.append("$.validator.addMethod('").append(method + itemID).append("',function(value,element,params){");
					componentJS.append("return "+method+"(value,element);");
					componentJS.append("},'"+message+"');");
				}
			}
			componentJS.append("</script>");
		}
	}
}

/*
 * Converts a QueryList component tree (query form, data grid, action buttons, merge headers and
 * hidden cells) to JSON text appended to a caller-supplied StringBuffer, and rebuilds such a tree
 * from a json-lib JSONObject. On the writing side, convertQueryList2Json writes the top-level
 * object and calls convertQueryForm2Json and convertDataGrid2Json, which call the per-child
 * writers. Action items go to FormActionJsonHelper, data cells to DataCellJsonHelper, and the
 * "fields" member comes from QueryListFieldsHelper. Reading runs the other way:
 * convertJson2QueryList creates the QueryList, calls convertJson2QueryForm, convertJson2DataGrid
 * and the per-item readers, and adds each built component to its parent's children. The class
 * holds no state between calls, and every writer depends only on the buffer's current end.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.MergeHeader;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Converts a QueryList component tree to a hand-built JSON string and back. Apart from the list
 * name, values are appended as they are, without escaping, so a quote or backslash inside any
 * other string property yields invalid JSON.
 */
public class QueryListJsonHelper {

	/**
	 * Appends one complete JSON object for the list in a fixed order: key, type, name, options,
	 * QueryForm, DataGrid, actions, the optional MergeHeaders, then fields. The component id must
	 * be non-null, because endsWith is called on it directly. The QueryForm and DataGrid children
	 * are dereferenced without a null check in the nested writers, so both must exist. Defaulted
	 * ids further down (actions, merge headers, data row) are built from the raw id, not from the
	 * stripped key.
	 */
	public void convertQueryList2Json(StringBuffer formStr, QueryList queryList) {
		formStr.append("{");
		formStr.append("\"key\":");
		formStr.append("\"");
		String id = queryList.getId();
		// Nine is the length of "QueryList". For example, "userQueryList" (13 characters) keeps
		// substring(0, 4), which is "user". An id that is exactly "QueryList" gives an empty key,
		// and an id without the suffix is used unchanged.
		if(id.endsWith("QueryList")){
			id = id.substring(0, id.length()-9);
		}
		formStr.append(id);
		formStr.append("\"");

		// type
		formStr.append(",\"type\":");
		formStr.append("\"QueryList\"");
		// name
		formStr.append(",\"name\":");
		formStr.append("\"");
		// Only this value goes through escapeJson. A null name comes back as null, and
		// StringBuffer appends it as the four letters null between the quotes.
		formStr.append(escapeJson(queryList.getName()));
		formStr.append("\"");

		// options
		formStr.append(",\"options\": {");

		// The options id repeats the stripped key rather than the raw component id, so for
		// "userQueryList" both key and options.id are "user".
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(id);
		formStr.append("\"");

		// queryContainerType
		String queryContainerType = queryList.getQueryContainerType();
		// Throughout the writers, a string option is written only when it is non-null and not
		// blank after trimming. The trim is used only for the test, so leading and trailing spaces
		// stay in the written value.
		if (queryContainerType != null && queryContainerType.trim().length() > 0) {
			formStr.append(",\"queryContainerType\":");
			formStr.append("\"");
			formStr.append(queryList.getQueryContainerType());
			formStr.append("\"");
		}

		// tableClass
		String tableClass = queryList.getTableClass();
		if (tableClass != null && tableClass.trim().length() > 0) {
			formStr.append(",\"tableClass\":");
			formStr.append("\"");
			formStr.append(queryList.getTableClass());
			formStr.append("\"");
		}

		// tableStyle
		String tableStyle = queryList.getTableStyle();
		if (tableStyle != null && tableStyle.trim().length() > 0) {
			formStr.append(",\"tableStyle\":");
			formStr.append("\"");
			formStr.append(queryList.getTableStyle());
			formStr.append("\"");
		}

		// desc
		String desc = queryList.getDesc();
		if (desc != null && desc.trim().length() > 0) {
			formStr.append(",\"desc\":");
			formStr.append("\"");
			formStr.append(desc);
			formStr.append("\"");
		}

		// dynamicPagingStep
		Integer dynamicPagingStep = queryList.getDynamicPagingStep();
		// Integer and Boolean options are appended without quotes, as JSON numbers and literals.
		// They are left out entirely when null, so the reader keeps the model's own default for
		// them.
		if (dynamicPagingStep != null) {
			formStr.append(",\"dynamicPagingStep\":");
			formStr.append(dynamicPagingStep);
		}

		// colNumber
		Integer colNumber = queryList.getColNumber();
		if (colNumber != null) {
			formStr.append(",\"colNumber\":");
			formStr.append(colNumber);
		}

		Boolean showNumberPaging = queryList.getShowNumberPaging();
		if (showNumberPaging != null) {
			formStr.append(",\"showNumberPaging\":");
			formStr.append(showNumberPaging);
		}

		// valueClass
		String valueClass = queryList.getValueClass();
		if (valueClass != null && valueClass.trim().length() > 0) {
			formStr.append(",\"valueClass\":");
			formStr.append("\"");
			formStr.append(valueClass);
			formStr.append("\"");
		}

		// valueStyle
		String valueStyle = queryList.getValueStyle();
		if (valueStyle != null && valueStyle.trim().length() > 0) {
			formStr.append(",\"valueStyle\":");
			formStr.append("\"");
			formStr.append(valueStyle);
			formStr.append("\"");
		}

		// pageEnable
		String pageEnable = queryList.getPageEnableStr();
		// pageEnable is written as a quoted string. On the way back, convertJson2QueryList stores
		// "false" only for the exact text false and "true" for anything else, including an empty
		// string.
		if (pageEnable != null && pageEnable.trim().length() > 0) {
			formStr.append(",\"pageEnable\":");
			formStr.append("\"");
			formStr.append(pageEnable);
			formStr.append("\"");
		}
		// showDynamicPaging, defaults to true
		String showDynamicPaging = queryList.getShowDynamicPagingStr();
		// This member is written every time and without quotes, so a non-empty stored string must
		// already be a JSON literal such as true or false. A null or empty value is written as
		// true. The reader sets the flag only when the text equals "true" ignoring case.
		formStr.append(",\"showDynamicPaging\":");
		if (!CommonUtil.isNullOrEmpty(showDynamicPaging)) {
			formStr.append(showDynamicPaging);
		} else {
			formStr.append(true);
		}

		// dynamicPagingStartNum
		Integer dynamicPagingStartNum = queryList.getDynamicPagingStartNum();
		if (dynamicPagingStartNum != null) {
			formStr.append(",\"dynamicPagingStartNum\":");
			formStr.append(dynamicPagingStartNum);
		}

		// showAllData
		Boolean showAllData = queryList.getShowAllData();
		if (showAllData != null) {
			formStr.append(",\"showAllData\":");
			formStr.append(showAllData);
		}

		// showPaging
		Boolean showPaging = queryList.getShowPaging();
		if (showPaging != null) {
			formStr.append(",\"showPaging\":");
			formStr.append(showPaging);
		}

		// labelClass
		String labelClass = queryList.getLabelClass();
		if (labelClass != null && labelClass.trim().length() > 0) {
			formStr.append(",\"labelClass\":");
			formStr.append("\"");
			formStr.append(labelClass);
			formStr.append("\"");
		}

		// labelStyle
		String labelStyle = queryList.getLabelStyle();
		if (labelStyle != null && labelStyle.trim().length() > 0) {
			formStr.append(",\"labelStyle\":");
			formStr.append("\"");
			formStr.append(labelStyle);
			formStr.append("\"");
		}

		// isUnit
		Boolean isUnit = queryList.getIsUnit();
		if (isUnit != null) {
			formStr.append(",\"isUnit\":");
			formStr.append(isUnit);
		}

		// actionClass
		String actionClass = queryList.getActionClass();
		if (actionClass != null && actionClass.trim().length() > 0) {
			formStr.append(",\"actionClass\":");
			formStr.append("\"");
			formStr.append(actionClass);
			formStr.append("\"");
		}

		// actionStyle
		String actionStyle = queryList.getActionStyle();
		if (actionStyle != null && actionStyle.trim().length() > 0) {
			formStr.append(",\"actionStyle\":");
			formStr.append("\"");
			formStr.append(actionStyle);
			formStr.append("\"");
		}

		// dataProcessor
		String dataProcessorClass = queryList.getDataProcessor();
		if (dataProcessorClass != null && dataProcessorClass.trim().length() > 0) {
			formStr.append(",\"dataProcessor\":");
			formStr.append("\"");
			formStr.append(dataProcessorClass);
			formStr.append("\"");
		}

		// topLocation
		Boolean topLocation = queryList.getTopLocation();
		if (topLocation != null) {
			formStr.append(",\"topLocation\":");
			formStr.append(topLocation);
		}

		// showTotalStatus
		Boolean showTotalStatus = queryList.getShowTotalStatus();
		if (showTotalStatus != null) {
			formStr.append(",\"showTotalStatus\":");
			formStr.append(showTotalStatus);
		}

		// showGoText
		Boolean showGoText = queryList.getShowGoText();
		if (showGoText != null) {
			formStr.append(",\"showGoText\":");
			formStr.append(showGoText);
		}

		Boolean pagination = queryList.getPagination();
		if (pagination != null) {
			formStr.append(",\"pagination\":");
			formStr.append(pagination);
		}

		// render
		String render = queryList.getRenderedStr();
		if (render != null && render.trim().length() > 0) {
			// The rendered string is written under the key "renderedStr". This is also the key
			// convertJson2QueryList reads at the end of its options branch.
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(render);
			formStr.append("\"");
		}

		// dynamicPagingLevel
		int dynamicPagingLevel = queryList.getDynamicPagingLevel();
		// dynamicPagingLevel and bottomLocation come from primitive getters, so unlike the options
		// above they are written every time, even at 0 or false.
		formStr.append(",\"dynamicPagingLevel\":");
		formStr.append(dynamicPagingLevel);

		// bottomLocation
		boolean bottomLocation = queryList.getBottomLocation();
		formStr.append(",\"bottomLocation\":");
		formStr.append(bottomLocation);

		// This closes options. Every nested member written after it begins with a comma, because
		// key, type and name already sit in the enclosing object.
		formStr.append("}");

		// queryForm
		this.convertQueryForm2Json(formStr, queryList);

		// DataGrid
		this.convertDataGrid2Json(formStr, queryList);

		// actionList
		ActionButtons actions = queryList.getActionButtons();
		// The actions object is written even when getActionButtons() returns null. In that case it
		// gets a derived id and an empty list, e.g. "orderQueryList" gives the id
		// "orderQueryListActions".
		formStr.append(",\"actions\": {");
		String actionId = actions != null ? actions.getId() : null;
		if (CommonUtil.isNullOrEmpty(actionId)) {
			actionId = queryList.getId() + "Actions";
		}
		// id
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(actionId);
		formStr.append("\"");

		// type
		formStr.append(",\"type\":");
		formStr.append("\"ActionButtons\"");

		// name
		String actionsName = actions != null ? actions.getName() : null;
		if (actionsName != null && actionsName.trim().length() > 0) {
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(actionsName);
			formStr.append("\"");
		}

		formStr.append(",\"list\": [");
		// mtFirst puts a comma before every child except the first, so the separator does not
		// depend on how many children there are.
		boolean mtFirst = true;
		if (actions != null) {
			for (int i = 0; i < actions.getChildren().size(); i++) {
				MUIComponent item = actions.getChildren().get(i);
				if (!mtFirst) {
					formStr.append(",");
				}
				mtFirst = false;
				// A fresh FormActionJsonHelper is created for each child. It appends that child's
				// object straight into the same buffer, so it must write exactly one JSON value. A
				// ToolBarItem is tested first, so a subclass of both types is written as a
				// ToolBarItem.
				FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
				if (item instanceof ToolBarItem) {
					formActionJsonHelper.convertToolBarItem2Json(formStr, (ToolBarItem) item);
				} else if (item instanceof CommandButton) {
					formActionJsonHelper.convertCommandButton2Json(formStr, (CommandButton) item);
				} else if (item instanceof ToolBarSeperator) {
					formActionJsonHelper.convertToolBarSeperator2Json(formStr, (ToolBarSeperator) item);
				}
			}
		}
		formStr.append("]");

		formStr.append("}");

		// MergeHeaders
		MergeHeaders MergeHeaders = queryList.getMergeHeaders();
		// Merge headers are written only when the component exists. A blank id falls back to the
		// raw list id plus "HD", e.g. "orderQueryListHD".
		if (MergeHeaders != null) {
			formStr.append(",\"MergeHeaders\": {");
			String mergeHeaderId = MergeHeaders.getId();
			if (CommonUtil.isNullOrEmpty(mergeHeaderId)) {
				mergeHeaderId = queryList.getId() + "HD";
			}

			// id
			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(mergeHeaderId);
			formStr.append("\"");

			// type
			formStr.append(",\"type\":");
			formStr.append("\"MergeHeaders\"");

			// name
			String MergeHeadersName = MergeHeaders.getName();
			if (MergeHeadersName != null && MergeHeadersName.trim().length() > 0) {
				formStr.append(",\"name\":");
				formStr.append("\"");
				formStr.append(MergeHeadersName);
				formStr.append("\"");
			}

			formStr.append(",\"list\": [");
			boolean hds = true;
			if (MergeHeaders != null) {
				for (int i = 0; i < MergeHeaders.getChildren().size(); i++) {
					// Every child is cast to MergeHeader, so any other child type here throws
					// ClassCastException.
					MergeHeader mergeHd = (MergeHeader) MergeHeaders.getChildren().get(i);
					if (!hds) {
						formStr.append(",");
					}
					hds = false;

					// type is written first, so the optional id and the members after it can
					// begin with a comma.
					formStr.append("{");
					// type
					formStr.append("\"type\":");
					formStr.append("\"MergeHeader\"");

					// id
					String hdId = mergeHd.getId();
					// Unlike the list, form and grid ids, a blank merge header id is not
					// defaulted; the member is simply left out.
					if (hdId != null && hdId.trim().length() > 0) {
						formStr.append(",\"id\":");
						formStr.append("\"");
						formStr.append(hdId);
						formStr.append("\"");
					}

					// name
					String hName = mergeHd.getName();
					if (hName != null && hName.trim().length() > 0) {
						formStr.append(",\"name\":");
						formStr.append("\"");
						formStr.append(hName);
						formStr.append("\"");
					}

					// title
					String title = mergeHd.getTitle();
					if (title != null && title.trim().length() > 0) {
						formStr.append(",\"title\":");
						formStr.append("\"");
						formStr.append(title);
						formStr.append("\"");
					}

					// colSpan
					Integer colSpan = mergeHd.getColSpan();
					if (colSpan != null) {
						formStr.append(",\"colSpan\":");
						formStr.append(colSpan);
					}

					// startColNumber
					Integer startColNumber = mergeHd.getStartColNumber();
					if (startColNumber != null) {
						formStr.append(",\"startColNumber\":");
						formStr.append(startColNumber);
					}

					formStr.append("}");
				}
			}
			formStr.append("]");

			formStr.append("}");
		}

		// fields
		QueryListFieldsHelper helper = new QueryListFieldsHelper();
		// QueryListFieldsHelper builds this text from the same grid and form that were written
		// above. It is appended as-is, so it must itself be one complete JSON value.
		String fieldsStr = helper.buildJsonField(queryList.getDataGrid(), queryList.getQueryForm());
		formStr.append(",\"fields\":");
		formStr.append(fieldsStr);

		// This closes the top-level object opened at the start of the method, after fields as its
		// last member.
		formStr.append("}");
	}

	/**
	 * Writes the "QueryForm" member with a leading comma, so it must follow at least one member of
	 * the enclosing object. A blank form id falls back to the raw list id plus "QueryForm", which
	 * is also the default dataProvider text in convertDataGrid2Json. currentPageNumber is taken
	 * from the QueryList, while convertJson2QueryForm stores it back on the QueryForm.
	 */
	@SuppressWarnings("unchecked")
	public void convertQueryForm2Json(StringBuffer formStr, QueryList queryList) {
		QueryForm queryForm = queryList.getQueryForm();
		formStr.append(",\"QueryForm\":{");

		// id
		String queryFormId = queryForm.getId();
		if (CommonUtil.isNullOrEmpty(queryFormId)) {
			queryFormId = queryList.getId() + "QueryForm";
		}
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(queryFormId);
		formStr.append("\"");

		// name
		String qfName = queryForm.getName();
		if (qfName != null && qfName.trim().length() > 0) {
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(qfName);
			formStr.append("\"");
		}

		// type
		formStr.append(",\"type\":");
		formStr.append("\"QueryForm\"");

		// count
		Boolean count = queryForm.getCount();
		if (count != null) {
			formStr.append(",\"count\":");
			formStr.append(count);
		}

		// entity
		String entity = queryForm.getEntity();
		if (entity != null && entity.trim().length() > 0) {
			formStr.append(",\"entity\":");
			formStr.append("\"");
			formStr.append(entity);
			formStr.append("\"");
		}

		// queryListDefId
		String queryListDefId = queryForm.getQueryListDefId();
		if (queryListDefId != null && queryListDefId.trim().length() > 0) {
			formStr.append(",\"queryListDefId\":");
			formStr.append("\"");
			formStr.append(queryListDefId);
			formStr.append("\"");
		}

		// currentPageNumber
		Integer currentPageNumber = queryList.getCurrentPageNumber();
		if (currentPageNumber != null) {
			formStr.append(",\"currentPageNumber\":");
			formStr.append(currentPageNumber);
		}

		// perPageCount
		Integer perPageCount = queryForm.getPerPageCount();
		if (perPageCount != null) {
			formStr.append(",\"perPageCount\":");
			formStr.append(perPageCount);
		}

		Boolean noDuplicationResult = queryForm.getNoDuplicationResult();
		if (noDuplicationResult != null) {
			formStr.append(",\"noDuplicationResult\":");
			formStr.append(noDuplicationResult);
		}

		// The form's type is written under "entityType", because "type" already holds the constant
		// "QueryForm". convertJson2QueryForm does not read entityType and sets the type to "sdo"
		// instead.
		String type = queryForm.getType();
		if (type != null && type.trim().length() > 0) {
			formStr.append(",\"entityType\":");
			formStr.append("\"");
			formStr.append(type);
			formStr.append("\"");
		}

		String hiddenItem = queryForm.getHiddenItemStr();
		// hiddenItem is written every time, unquoted, and defaults to false when blank. The reader
		// parses it with getBoolean and stores the result as the text "true" or "false", so the
		// stored string must be a JSON boolean literal.
		if (hiddenItem == null || hiddenItem.trim().length() == 0) {
			hiddenItem = "false";
		}
		formStr.append(",\"hiddenItem\":");
		formStr.append(hiddenItem);

		Boolean autoLoadData = queryForm.getAutoLoadData();
		if (autoLoadData != null) {
			formStr.append(",\"autoLoadData\":");
			formStr.append(autoLoadData);
		}

		Boolean isQueryCached = queryForm.getIsQueryCached();
		if (isQueryCached != null) {
			formStr.append(",\"isQueryCached\":");
			formStr.append(isQueryCached);
		}

		formStr.append(",\"list\":[");
		boolean isFirst = true;
		// Children are written in their stored order. QueryField, QueryCondition and DataSortItem
		// each go to their own writer, and convertJson2QueryForm later tells them apart by their
		// "type" member.
		List list = queryForm.getChildren();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			MUIComponent subItem = (MUIComponent) iter.next();
			if (!isFirst) {
				formStr.append(",");
			}
			isFirst = false;
			if (subItem instanceof QueryField) {
				QueryField queryField = (QueryField) subItem;
				this.convertQueryField2Json(formStr, queryField);
			} else if (subItem instanceof QueryCondition) {
				QueryCondition queryCondition = (QueryCondition) subItem;
				this.convertQueryCondition2Json(formStr, queryCondition);
			} else if (subItem instanceof DataSortItem) {
				DataSortItem dataSortItem = (DataSortItem) subItem;
				this.convertDataSortItem2Json(formStr, dataSortItem);
			}
		}

		formStr.append("]");

		formStr.append("}");
	}

	/**
	 * Writes one query field object. The id is written every time, as an empty string when it is
	 * null or blank. SelectItems children add their members to this same object instead of a
	 * nested one.
	 */
	public void convertQueryField2Json(StringBuffer formStr, QueryField queryField) {
		formStr.append("{");

		// id
		String id = queryField.getId();
		formStr.append("\"id\":");
		formStr.append("\"");
		if (id != null && id.trim().length() > 0) {
			formStr.append(id);
		}
		formStr.append("\"");

		// name
		String name = queryField.getName();
		if (name != null && name.trim().length() > 0) {
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(name);
			formStr.append("\"");
		}

		// type
		formStr.append(",\"type\":");
		formStr.append("\"QueryField\"");

		// displayLabel
		String displayLabel = queryField.getDisplayLabel();
		if (displayLabel != null && displayLabel.trim().length() > 0) {
			formStr.append(",\"displayLabel\":");
			formStr.append("\"");
			formStr.append(displayLabel);
			formStr.append("\"");
		}

		// editorType
		String editorType = queryField.getEditorType();
		if (editorType != null && editorType.trim().length() > 0) {
			formStr.append(",\"editorType\":");
			formStr.append("\"");
			formStr.append(editorType);
			formStr.append("\"");
		}

		// propertyName
		String valueExpressionStr = queryField.getPropertyName();
		if (valueExpressionStr != null && valueExpressionStr.trim().length() > 0) {
			formStr.append(",\"propertyName\":");
			formStr.append("\"");
			formStr.append(valueExpressionStr);
			formStr.append("\"");
		}

		// operator
		String operator = queryField.getOperator();
		if (operator != null && operator.trim().length() > 0) {
			formStr.append(",\"operator\":");
			formStr.append("\"");
			formStr.append(operator);
			formStr.append("\"");
		}

		// isInterval
		Boolean isInterval = queryField.getIsInterval();
		if (isInterval != null) {
			formStr.append(",\"isInterval\":");
			formStr.append(isInterval);
		}

		// isLike
		Boolean isLike = queryField.getIsLike();
		if (isLike != null) {
			formStr.append(",\"isLike\":");
			formStr.append(isLike);
		}

		// likeType
		String likeType = queryField.getLikeType();
		if (likeType != null && likeType.trim().length() > 0) {
			formStr.append(",\"likeType\":");
			formStr.append("\"");
			formStr.append(likeType);
			formStr.append("\"");
		}

		// valid
		String valid = queryField.getValidStr();
		// valid is appended without quotes, unlike in convertQueryCondition2Json, so the stored
		// text must itself be a JSON value such as an object or a literal.
		if (valid != null && valid.trim().length() > 0) {
			formStr.append(",\"valid\":");
			formStr.append(valid);
		}

		// format
		String format = queryField.getFormat();
		if (format != null && format.trim().length() > 0) {
			formStr.append(",\"format\":");
			formStr.append("\"");
			formStr.append(format);
			formStr.append("\"");
		}

		// defaultValue
		String defaultValue = queryField.getDefaultValue();
		if (defaultValue != null && defaultValue.trim().length() > 0) {
			formStr.append(",\"defaultValue\":");
			formStr.append("\"");
			formStr.append(defaultValue);
			formStr.append("\"");
		}

		// labelStyleClass
		String labelStyleClass = queryField.getLabelStyleClass();
		if (labelStyleClass != null && labelStyleClass.trim().length() > 0) {
			formStr.append(",\"labelStyleClass\":");
			formStr.append("\"");
			formStr.append(labelStyleClass);
			formStr.append("\"");
		}

		// style
		String style = queryField.getStyle();
		if (style != null && style.trim().length() > 0) {
			formStr.append(",\"style\":");
			formStr.append("\"");
			formStr.append(style);
			formStr.append("\"");
		}

		// styleClass
		String styleClass = queryField.getStyleClass();
		if (styleClass != null && styleClass.trim().length() > 0) {
			formStr.append(",\"styleClass\":");
			formStr.append("\"");
			formStr.append(styleClass);
			formStr.append("\"");
		}

		// labelStyle
		String labelStyle = queryField.getLabelStyle();
		if (labelStyle != null && labelStyle.trim().length() > 0) {
			formStr.append(",\"labelStyle\":");
			formStr.append("\"");
			formStr.append(labelStyle);
			formStr.append("\"");
		}

		// dataType
		List children = queryField.getChildren();
		// The members of each SelectItems child are merged into the field object itself.
		// convertJson2QueryField rebuilds at most one SelectItems from these keys.
		if (children != null && children.size() > 0) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems sitem = (SelectItems) obj;

					String catalogId = sitem.getCatalogId();
					String catalogName = sitem.getCatalogName();
					String dataType = sitem.getDataType();

					String sEntity = sitem.getEntity();
					// A null value stays null, so no variable member is written for it.
					String variable = sitem.getValue() != null ? sitem.getValue() + "" : null;
					String itemLabel = sitem.getItemLabel();
					String itemValue = sitem.getItemValue();

					if (dataType != null) {
						formStr.append(",\"dataType\":");
						formStr.append("\"");
						formStr.append(dataType);
						formStr.append("\"");
					}

					// A "pageVar" dataType writes the bound value expression as codeValue, then
					// entity, variable, label and value. "code" and "custom" write only the
					// catalog id and name. Any other dataType writes dataType alone.
					if ("pageVar".equals(dataType)) {

						// codeValue
						ValueExpression ve = sitem.getValueExpression("value");
						// codeValue is written only when an expression is bound under "value", and
						// its expression text is copied verbatim.
						if (ve != null) {
							formStr.append(",\"codeValue\":");
							formStr.append("\"");
							formStr.append(ve.getExpressionString());
							formStr.append("\"");
						}

						if (sEntity != null && sEntity.trim().length() > 0) {
							formStr.append(",\"itemEntity\":");
							formStr.append("\"");
							formStr.append(sEntity);
							formStr.append("\"");
						}

						if (variable != null && variable.trim().length() > 0) {
							formStr.append(",\"variable\":");
							formStr.append("\"");
							formStr.append(variable);
							formStr.append("\"");
						}

						if (itemLabel != null && itemLabel.trim().length() > 0) {
							formStr.append(",\"itemLabel\":");
							formStr.append("\"");
							formStr.append(itemLabel);
							formStr.append("\"");
						}

						if (itemValue != null && itemValue.trim().length() > 0) {
							formStr.append(",\"itemValue\":");
							formStr.append("\"");
							formStr.append(itemValue);
							formStr.append("\"");
						}
					} else if ("code".equals(dataType) || "custom".equals(dataType)) {

						if (catalogId != null && catalogId.trim().length() > 0) {
							formStr.append(",\"catalogId\":");
							formStr.append("\"");
							formStr.append(catalogId);
							formStr.append("\"");
						}

						if (catalogName != null && catalogName.trim().length() > 0) {
							formStr.append(",\"catalogName\":");
							formStr.append("\"");
							formStr.append(catalogName);
							formStr.append("\"");
						}
					}
				}
			}
		}

		formStr.append("}");
	}

	/**
	 * Writes one condition object. A null or blank id becomes "", so the id member is written
	 * every time and the members after it can begin with a comma.
	 */
	public void convertQueryCondition2Json(StringBuffer formStr, QueryCondition queryCondition) {
		formStr.append("{");

		// id
		String id = queryCondition.getId();
		if (id == null || id.trim().length() == 0) {
			id = "";
		}
		if (id != null) {
			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(id);
			formStr.append("\"");
		}

		// name
		String name = queryCondition.getName();
		if (name != null && name.trim().length() > 0) {
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(name);
			formStr.append("\"");
		}

		// type
		formStr.append(",\"type\":");
		formStr.append("\"QueryCondition\"");

		// value
		String valueStr = queryCondition.getValue();
		// Unlike the field writer, valid is quoted here. convertJson2QueryCondition reads both
		// value and valid back with getString.
		if (valueStr != null && valueStr.trim().length() > 0) {
			formStr.append(",\"value\":");
			formStr.append("\"");
			formStr.append(valueStr);
			formStr.append("\"");
		}

		// valid
		String valid = queryCondition.getValidStr();
		if (valid != null && valid.trim().length() > 0) {
			formStr.append(",\"valid\":");
			formStr.append("\"");
			formStr.append(valid);
			formStr.append("\"");
		}

		formStr.append("}");
	}

	/**
	 * A sort item has no id. Its constant type is written first so that both optional members can
	 * begin with a comma.
	 */
	public void convertDataSortItem2Json(StringBuffer formStr, DataSortItem dataSortItem) {
		formStr.append("{");

		// type
		formStr.append("\"type\":");
		formStr.append("\"DataSortItem\"");

		// orderFieldName
		String orderFieldName = dataSortItem.getOrderFieldName();
		if (orderFieldName != null && orderFieldName.trim().length() > 0) {
			formStr.append(",\"orderFieldName\":");
			formStr.append("\"");
			formStr.append(orderFieldName);
			formStr.append("\"");
		}

		// orderDirection
		String orderDirection = dataSortItem.getOrderDirection();
		if (orderDirection != null && orderDirection.trim().length() > 0) {
			formStr.append(",\"orderDirection\":");
			formStr.append("\"");
			formStr.append(orderDirection);
			formStr.append("\"");
		}

		formStr.append("}");
	}

	/**
	 * Writes the "DataGrid" member with a leading comma, holding options, DataRow and HiddenCells.
	 * A blank id becomes the raw list id plus "DataGrid", and a blank name copies the id. For
	 * example, "orderQueryList" with neither set gives id and name "orderQueryListDataGrid".
	 * getDataGrid() and getDataRow() must both return non-null values.
	 */
	@SuppressWarnings("unchecked")
	public void convertDataGrid2Json(StringBuffer formStr, QueryList queryList) {
		DataGrid dataGrid = queryList.getDataGrid();
		formStr.append(",\"DataGrid\":{");

		// id
		String id = dataGrid.getId();
		// name
		String name = dataGrid.getName();
		if (CommonUtil.isNullOrEmpty(id)) {
			id = queryList.getId() + "DataGrid";
		}

		if (CommonUtil.isNullOrEmpty(name)) {
			name = id;
		}
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(id);
		formStr.append("\"");

		// type
		formStr.append(",\"type\":");
		formStr.append("\"DataGrid\"");

		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(name);
		formStr.append("\"");

		formStr.append(",\"options\": {");

		// startLineNumber
		int optionsStart = formStr.length();
		Integer startLineNumber = dataGrid.getStartLineNumber();
		// startLineNumber is the first member in options and has no leading comma. When it is
		// absent, the leading comma of the next member is removed once options is complete.
		if (startLineNumber != null) {
			formStr.append("\"startLineNumber\":");
			formStr.append(startLineNumber);
		}

		// initData
		Boolean initData = dataGrid.getInitData();
		if (initData != null) {
			formStr.append(",\"initData\":");
			formStr.append(initData);
		}

		// canCustomFilter
		Boolean canCustomFilter = dataGrid.getCanCustomFilter();
		if (canCustomFilter != null) {
			formStr.append(",\"canCustomFilter\":");
			formStr.append(canCustomFilter);
		}

		// allowRowSpanning
		Boolean allowRowSpanning = dataGrid.getAllowRowSpanning();
		if (allowRowSpanning != null) {
			formStr.append(",\"allowRowSpanning\":");
			formStr.append(allowRowSpanning);
		}

		// canExpandMultipleRecords
		Boolean canExpandMultipleRecords = dataGrid.getCanExpandMultipleRecords();
		if (canExpandMultipleRecords != null) {
			formStr.append(",\"canExpandMultipleRecords\":");
			formStr.append(canExpandMultipleRecords);
		}

		// canAutoFitFields
		Boolean canAutoFitFields = dataGrid.getCanAutoFitFields();
		if (canAutoFitFields != null) {
			formStr.append(",\"canAutoFitFields\":");
			formStr.append(canAutoFitFields);
		}

		// autoFetchData
		Boolean autoFetchData = dataGrid.getAutoFetchData();
		if (autoFetchData != null) {
			formStr.append(",\"autoFetchData\":");
			formStr.append(autoFetchData);
		}

		// showLineNumber
		Boolean showLineNumber = dataGrid.getShowLineNumber();
		if (showLineNumber != null) {
			formStr.append(",\"showLineNumber\":");
			formStr.append(showLineNumber);
		}

		// entity
		String entity = dataGrid.getEntity();
		if (entity != null && entity.trim().length() > 0) {
			formStr.append(",\"entity\":");
			formStr.append("\"");
			formStr.append(entity);
			formStr.append("\"");
		}

		// selectionType
		String selectionType = dataGrid.getSelectionTypeStr();
		if (selectionType != null && selectionType.trim().length() > 0) {
			formStr.append(",\"selectionType\":");
			formStr.append("\"");
			formStr.append(selectionType);
			formStr.append("\"");
		}

		// extentionAttribute
		String extentionAttribute = dataGrid.getExtentionAttribute();
		if (extentionAttribute != null && extentionAttribute.trim().length() > 0) {
			formStr.append(",\"extentionAttribute\":");
			formStr.append("\"");
			formStr.append(extentionAttribute);
			formStr.append("\"");
		}

		// cellClick
		String cellClick = dataGrid.getCellClick();
		if (cellClick != null && cellClick.trim().length() > 0) {
			formStr.append(",\"cellClick\":");
			formStr.append("\"");
			formStr.append(cellClick);
			formStr.append("\"");
		}

		// showHeader
		String showHeader = dataGrid.getShowHeaderStr();
		// showHeader is written as a quoted string. The reader passes the same key to
		// setShowHeaderStr and, through getBoolean, to setShowHeader. json-lib's getBoolean
		// accepts the quoted text "true" or "false", but other text makes it throw.
		if (showHeader != null && showHeader.trim().length() > 0) {
			formStr.append(",\"showHeader\":");
			formStr.append("\"");
			formStr.append(showHeader);
			formStr.append("\"");
		}

		// selectsData
		String selectsData = dataGrid.getSelectsDataEL();
		if (selectsData != null && selectsData.trim().length() > 0) {
			formStr.append(",\"selectsData\":");
			formStr.append("\"");
			formStr.append(selectsData);
			formStr.append("\"");
		}

		// selectData
		String selectData = dataGrid.getSelectDataEL();
		if (selectData != null && selectData.trim().length() > 0) {
			formStr.append(",\"selectData\":");
			formStr.append("\"");
			formStr.append(selectData);
			formStr.append("\"");
		}

		// cellDoubleClick
		String cellDoubleClick = dataGrid.getCellDoubleClick();
		if (cellDoubleClick != null && cellDoubleClick.trim().length() > 0) {
			formStr.append(",\"cellDoubleClick\":");
			formStr.append("\"");
			formStr.append(cellDoubleClick);
			formStr.append("\"");
		}

		// recordClick
		String recordClick = dataGrid.getRecordClick();
		if (recordClick != null && recordClick.trim().length() > 0) {
			formStr.append(",\"recordClick\":");
			formStr.append("\"");
			formStr.append(recordClick);
			formStr.append("\"");
		}

		// recordDoubleClick
		String recordDoubleClick = dataGrid.getRecordDoubleClick();
		if (recordDoubleClick != null && recordDoubleClick.trim().length() > 0) {
			formStr.append(",\"recordDoubleClick\":");
			formStr.append("\"");
			formStr.append(recordDoubleClick);
			formStr.append("\"");
		}

		// selectionAppearance
		String selectionAppearance = dataGrid.getSelectionAppearance();
		if (selectionAppearance != null && selectionAppearance.trim().length() > 0) {
			formStr.append(",\"selectionAppearance\":");
			formStr.append("\"");
			formStr.append(selectionAppearance);
			formStr.append("\"");
		}

		// canSelectAllStr
		String canSelectAll = dataGrid.getCanSelectAllStr();
		if (canSelectAll != null && canSelectAll.trim().length() > 0) {
			formStr.append(",\"canSelectAll\":");
			formStr.append("\"");
			formStr.append(canSelectAll);
			formStr.append("\"");
		}

		// canSort
		Boolean canSort = dataGrid.getCanSort();
		if (canSort != null) {
			formStr.append(",\"canSort\":");
			formStr.append(canSort);
		}

		// canExpandRecords
		Boolean canExpandRecords = dataGrid.getCanExpandRecords();
		if (canExpandRecords != null) {
			formStr.append(",\"canExpandRecords\":");
			formStr.append(canExpandRecords);
		}

		// exportHeader
		Boolean exportHeader = dataGrid.getExportHeader();
		if (exportHeader != null) {
			formStr.append(",\"exportHeader\":");
			formStr.append(exportHeader);
		}

		// dataProvider
		String dataProvider = dataGrid.getDataProvider();
		// A blank dataProvider defaults to the raw list id plus "QueryForm", e.g.
		// "orderQueryListQueryForm". This matches the QueryForm's id only when that id was
		// defaulted too. Because this member is written unconditionally, options always has at
		// least one member.
		if ((dataProvider == null || dataProvider.trim().length() < 1)) {
			dataProvider = queryList.getId() + "QueryForm";
		}
		formStr.append(",\"dataProvider\":");
		formStr.append("\"");
		formStr.append(dataProvider);
		formStr.append("\"");

		// canEdit
		Boolean canEdit = dataGrid.getCanEdit();
		if (canEdit != null) {
			formStr.append(",\"canEdit\":");
			formStr.append(canEdit);
		}

		// style
		String style = dataGrid.getStyle();
		if (style != null && style.trim().length() > 0) {
			formStr.append(",\"style\":");
			formStr.append("\"");
			formStr.append(style);
			formStr.append("\"");
		}

		// showRollOver
		Boolean showRollOver = dataGrid.getShowRollOver();
		if (showRollOver != null) {
			formStr.append(",\"showRollOver\":");
			formStr.append(showRollOver);
		}

		// canResizeLinerNumber
		Boolean canResizeLinerNumber = dataGrid.getCanResizeLinerNumber();
		if (canResizeLinerNumber != null) {
			formStr.append(",\"canResizeLinerNumber\":");
			formStr.append(canResizeLinerNumber);
		}

		// showCustomSetting
		Boolean showCustomSetting = dataGrid.getShowCustomSetting();
		if (showCustomSetting != null) {
			formStr.append(",\"showCustomSetting\":");
			formStr.append(showCustomSetting);
		}

		// perPageCount
		Integer perPageCount = dataGrid.getPerPageCount();
		if (perPageCount != null) {
			formStr.append(",\"perPageCount\":");
			formStr.append(perPageCount);
		}

		// When startLineNumber was skipped, the character at optionsStart is the comma of the next
		// member, since dataProvider always follows. For example, with only initData true before
		// dataProvider, the buffer after the brace reads ,"initData":true and deleteCharAt removes
		// that first comma.
		if (startLineNumber == null && formStr.length() > optionsStart) {
			formStr.deleteCharAt(optionsStart);
		}
		formStr.append("}");

		// The DataRow member sits inside the DataGrid object after options, and
		// convertJson2DataGrid looks it up there.
		DataRow dataRow = dataGrid.getDataRow();
		formStr.append(",\"DataRow\": {");

		// id
		String dataRowId = "";
		// dataRowId starts empty, so this test passes every time. The written id is the raw list
		// id plus "DataRow", whatever id the row itself holds.
		if (CommonUtil.isNullOrEmpty(dataRowId)) {
			dataRowId = queryList.getId() + "DataRow";
		}
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(dataRowId);
		formStr.append("\"");

		// type
		formStr.append(",\"type\":");
		formStr.append("\"DataRow\"");

		// name
		if (dataRow.getName() != null && dataRow.getName().trim().length() > 0) {
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(dataRow.getName());
			formStr.append("\"");
		}

		// Each cell object is produced by DataCellJsonHelper.convert2Json into the shared buffer.
		// convertJson2DataGrid takes each entry's cell from the first element of its "list" array,
		// so the two sides must agree on that shape.
		formStr.append(",\"DataCells\": [");
		boolean childFirst = true;
		for (int i = 0; i < dataRow.getChildren().size(); i++) {
			MUIComponent subComponent = dataRow.getChildren().get(i);
			if (!childFirst) {
				formStr.append(",");
			}
			childFirst = false;
			// Children that are not DataCell objects are skipped by the writer.
			if (subComponent instanceof DataCell) {
				DataCellJsonHelper cellJsonHelper = new DataCellJsonHelper();
				cellJsonHelper.convert2Json((DataCell) subComponent, formStr);
			}
		}
		formStr.append("]");

		formStr.append("}");

		// The HiddenCells object is written every time, inside the DataGrid object, and stays as
		// an empty {} when getHiddenCells() is null. A blank id or name falls back to the fixed
		// text "hiddenCells001".
		formStr.append(",\"HiddenCells\": {");
		boolean hiddenFirst = true;
		HiddenCells hiddenCells = queryList.getHiddenCells();

		if (hiddenCells != null) {
			String hlId = hiddenCells.getId();
			if (CommonUtil.isNullOrEmpty(hlId)) {
				hlId = "hiddenCells001";
			}

			String hlName = hiddenCells.getName();
			if (CommonUtil.isNullOrEmpty(hlName)) {
				hlName = "hiddenCells001";
			}

			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(hlId);
			formStr.append("\"");

			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(hlName);
			formStr.append("\"");

			formStr.append(",\"HiddenCell\": [");
			if (hiddenCells != null) {
				for (int i = 0; i < hiddenCells.getChildren().size(); i++) {
					// Every child is cast to HiddenCell, so any other child type here throws
					// ClassCastException.
					HiddenCell hditem = (HiddenCell) hiddenCells.getChildren().get(i);
					if (!hiddenFirst) {
						formStr.append(",");
					}
					hiddenFirst = false;

					formStr.append("{");
					formStr.append("\"id\":");
					formStr.append("\"");
					String hiddenCellId = hditem.getId();
					// Id, name and propertyName are appended without a null check. A null value
					// appears as the text null inside the quotes, and the reader stores that text
					// as-is.
					formStr.append(hiddenCellId);
					formStr.append("\"");

					formStr.append(",\"name\":");
					formStr.append("\"");
					formStr.append(hditem.getName());
					formStr.append("\"");

					formStr.append(",\"propertyName\":");
					formStr.append("\"");
					formStr.append(hditem.getPropertyName());
					formStr.append("\"");

					ValueExpression valueEx = hditem.getValueExpression("value");
					if (valueEx != null) {
						String value = valueEx.getExpressionString();
						if (value != null && value.trim().length() > 0) {
							formStr.append(",\"value\":");
							formStr.append("\"");
							formStr.append(value);
							formStr.append("\"");
						}
					}

					// defaultValue is written every time, as "" when null, while value is written
					// only when an expression with non-blank text is bound.
					formStr.append(",\"defaultValue\":");
					formStr.append("\"");
					if (hditem.getDefaultValue() != null) {
						formStr.append(hditem.getDefaultValue());
					}
					formStr.append("\"");

					formStr.append("}");
				}
			}
			formStr.append("]");
		}
		formStr.append("}");

		// This closes the DataGrid object opened at the start of the method.
		formStr.append("}");
	}

	/**
	 * Builds a QueryField from one element of QueryForm.list. The name lookup that is discarded
	 * returns an empty string when the "name" key is absent, so name is optional here.
	 */
	public QueryField convertJson2QueryField(JSONObject item) {
		QueryField queryField = new QueryField();
		item.optString("name");

		if (item.containsKey("id")) {
			String id = item.getString("id");
			queryField.setId(id);
		}

		if (item.containsKey("name")) {
			queryField.setName(item.getString("name"));
		}

		if (item.containsKey("displayLabel")) {
			queryField.setDisplayLabel(item.getString("displayLabel"));
		}

		if (item.containsKey("editorType")) {
			queryField.setEditorType(item.getString("editorType"));
		}

		if (item.containsKey("propertyName")) {
			queryField.setPropertyName(item.getString("propertyName"));
		}

		if (item.containsKey("operator")) {
			queryField.setOperator(item.getString("operator"));
		}

		if (item.containsKey("isInterval")) {
			queryField.setIsInterval(item.getBoolean("isInterval"));
		}

		if (item.containsKey("isLike")) {
			queryField.setIsLike(item.getBoolean("isLike"));
		}

		if (item.containsKey("isLike")) {
			queryField.setIsLike(item.getBoolean("isLike"));
		}

		if (item.containsKey("likeType")) {
			queryField.setLikeType(item.getString("likeType"));
		}

		if (item.containsKey("valid")) {
			queryField.setValidStr(item.getString("valid"));
		}

		if (item.containsKey("format")) {
			queryField.setFormat(item.getString("format"));
		}

		if (item.containsKey("defaultValue")) {
			queryField.setDefaultValue(item.getString("defaultValue"));
		}

		if (item.containsKey("labelStyleClass")) {
			queryField.setLabelStyleClass(item.getString("labelStyleClass"));
		}

		if (item.containsKey("style")) {
			queryField.setStyle(item.getString("style"));
		}

		if (item.containsKey("styleClass")) {
			queryField.setStyleClass(item.getString("styleClass"));
		}

		if (item.containsKey("labelStyle")) {
			queryField.setLabelStyle(item.getString("labelStyle"));
		}

		// The SelectItems child is created only when a dataType key exists. Catalog and pageVar
		// keys without a dataType are ignored.
		if (item.containsKey("dataType")) {
			String dataType = item.getString("dataType");
			SelectItems selectItems = new SelectItems();
			selectItems.setDataType(dataType);

			if (item.containsKey("codeValue")) {
				item.getString("codeValue");
				selectItems.setDataType(dataType);
			}

			// The "variable" text becomes the SelectItems value. This is the value the writer
			// turns back into "variable" with sitem.getValue().
			if (item.containsKey("variable")) {
				String variable = item.getString("variable");
				selectItems.setValue(variable);
			}

			if (item.containsKey("itemEntity")) {
				String itemEntity = item.getString("itemEntity");
				selectItems.setEntity(itemEntity);
			}

			if (item.containsKey("itemLabel")) {
				String itemLabel = item.getString("itemLabel");
				selectItems.setItemLabel(itemLabel);
			}

			if (item.containsKey("itemValue")) {
				String itemValue = item.getString("itemValue");
				selectItems.setItemValue(itemValue);
			}

			// 系统代码项
			if (item.containsKey("catalogId")) {
				String catalogId = item.getString("catalogId");
				selectItems.setCatalogId(catalogId);

			}

			if (item.containsKey("catalogName")) {
				String catalogName = item.getString("catalogName");
				selectItems.setCatalogName(catalogName);
			}

			// The single SelectItems is added as a child of the field, which is where
			// convertQueryField2Json looks for it.
			queryField.getChildren().add(selectItems);
		}
		return queryField;
	}

	/**
	 * json-lib's getString throws a JSONException when the key is absent. Unlike
	 * convertJson2QueryField, which uses optString, this method therefore requires every condition
	 * object to carry a name.
	 */
	public QueryCondition convertJson2QueryCondition(JSONObject item) {
		QueryCondition queryCondition = new QueryCondition();
		item.getString("name");

		if (item.containsKey("id")) {
			String id = item.getString("id");
			queryCondition.setId(id);
		}

		if (item.containsKey("name")) {
			queryCondition.setName(item.getString("name"));
		}

		if (item.containsKey("value")) {
			queryCondition.setValue(item.getString("value"));
		}

		if (item.containsKey("valid")) {
			queryCondition.setValidStr(item.getString("valid"));
		}
		return queryCondition;
	}

	/**
	 * Reads only the two ordering keys. The "type" member has already been used by
	 * convertJson2QueryForm to choose this reader.
	 */
	public DataSortItem convertJson2DataSortItem(JSONObject item) {
		DataSortItem dataSortItem = new DataSortItem();

		if (item.containsKey("orderFieldName")) {
			String orderFieldName = item.getString("orderFieldName");
			dataSortItem.setOrderFieldName(orderFieldName);
		}

		if (item.containsKey("orderDirection")) {
			dataSortItem.setOrderDirection(item.getString("orderDirection"));
		}

		return dataSortItem;
	}

	/**
	 * Rebuilds a QueryList from one object written by convertQueryList2Json. Both "key" and "name"
	 * are required, because getString throws when either is missing. The key becomes the id
	 * unchanged, so an id written as "orderQueryList" (key "order") comes back as "order".
	 */
	public QueryList convertJson2QueryList(FormModel formModel, JSONObject item) {

		String id = item.getString("key");
		String name = item.getString("name");

		String entity = null;
		List formVariables = formModel.getFormVariables();
		String mainEntity = "";
		// Scans every form variable, and the last match wins in each branch. A variable id
		// starting with the key sets entity. Any other id ending with "EntityVar" sets mainEntity.
		// Each variable's id must be non-null.
		for (Iterator iter = formVariables.iterator(); iter.hasNext();) {
			FormVariable formVariable = (FormVariable) iter.next();
			if (formVariable.getId().startsWith(id)) {
				entity = formVariable.getEntity();
			} else if (formVariable.getId().endsWith("EntityVar")) {
				mainEntity = formVariable.getEntity();
			}
		}
		if (entity == null && !CommonUtil.isNullOrEmpty(mainEntity) && mainEntity.lastIndexOf(".") >= 0) {
			// The package of mainEntity is reused and the key becomes the class name. For example,
			// "com.x.Main" with key "order" gives "com.x.order". When mainEntity contains no dot,
			// nothing is derived. The computed entity is not used further
			// in this method.
			entity = mainEntity.substring(0, mainEntity.lastIndexOf(".")) + "." + id;
		}

		QueryList dataList = new QueryList();

		dataList.setId(id);
		dataList.setName(name);

		// QueryForm, DataGrid, actions and MergeHeaders are nested in this branch, so they are
		// read only when an "options" key exists, even though they sit on the top-level item.
		if (item.containsKey("options")) {
			JSONObject options = item.getJSONObject("options");

			if (options.containsKey("queryContainerType")) {
				dataList.setQueryContainerType(options.getString("queryContainerType"));
			}

			// The writer emits "tableClass"; the older "tableCls" key is still accepted. When
			// neither is present, the value defaults to "query_form_content".
			if (options.containsKey("tableClass")) {
				dataList.setTableClass(options.getString("tableClass"));
			} else if (options.containsKey("tableCls")) {
				dataList.setTableClass(options.getString("tableCls"));
			} else {
				dataList.setTableClass("query_form_content");
			}

			if (options.containsKey("tableStyle")) {
				dataList.setTableStyle(options.getString("tableStyle"));
			}

			if (options.containsKey("desc")) {
				dataList.setDesc(options.getString("desc"));
			}

			if (options.containsKey("valueStyle")) {
				dataList.setValueStyle(options.getString("valueStyle"));
			}

			if (options.containsKey("valueClass")) {
				dataList.setValueClass(options.getString("valueClass"));
			}

			if (options.containsKey("dynamicPagingStep")) {
				dataList.setDynamicPagingStep(options.getInt("dynamicPagingStep"));
			}

			if (options.containsKey("colNumber")) {
				dataList.setColNumber(options.getInt("colNumber"));
			}

			if (options.containsKey("showNumberPaging")) {
				dataList.setShowNumberPaging(options.getBoolean("showNumberPaging"));
			}

			if (options.containsKey("pageEnable")) {
				String pageEnableStr = options.getString("pageEnable");
				// Only the exact text false stays "false". Any other value, including "False" or
				// an empty string, is stored as "true".
				if ("false".equals(pageEnableStr)) {
					dataList.setPageEnableStr("false");
				} else {
					dataList.setPageEnableStr("true");
				}
			}

			// Every option from dynamicPagingStartNum through showGoText sits inside this block.
			// They are read only when the object has a showDynamicPaging key, and the actionClass
			// and showGoText defaults apply only then as well.
			if (options.containsKey("showDynamicPaging")) {
				if (options.containsKey("showDynamicPaging")) {
					String showDynamicPaging = options.getString("showDynamicPaging");
					// Only the text true, ignoring case, sets the flag. A value of false leaves
					// whatever default the QueryList already has.
					if ("true".equalsIgnoreCase(showDynamicPaging)) {
						dataList.setShowDynamicPaging(options.getBoolean("showDynamicPaging"));
					}
				}

				if (options.containsKey("dynamicPagingStartNum")) {
					dataList.setDynamicPagingStartNum(options.getInt("dynamicPagingStartNum"));
				}

				if (options.containsKey("showAllData")) {
					dataList.setShowAllData(options.getBoolean("showAllData"));
				}

				if (options.containsKey("showPaging")) {
					dataList.setShowPaging(options.getBoolean("showPaging"));
				}

				if (options.containsKey("labelClass")) {
					dataList.setLabelClass(options.getString("labelClass"));
				}

				if (options.containsKey("labelStyle")) {
					dataList.setLabelStyle(options.getString("labelStyle"));
				}

				if (options.containsKey("isUnit")) {
					dataList.setIsUnit(options.getBoolean("isUnit"));
				}

				// A missing actionClass falls back to "query_form_toolbar", in the same way
				// tableClass falls back to "query_form_content" above.
				if (options.containsKey("actionClass")) {
					dataList.setActionClass(options.getString("actionClass"));
				} else {
					dataList.setActionClass("query_form_toolbar");
				}

				if (options.containsKey("actionStyle")) {
					dataList.setActionStyle(options.getString("actionStyle"));
				}

				if (options.containsKey("topLocation")) {
					// topLocation is compared as text. The writer emits an unquoted boolean, which
					// getString returns as "true" or "false", so only true maps to true.
					String topLocation = options.getString("topLocation");
					if ("true".equals(topLocation)) {
						dataList.setTopLocation(true);
					} else {
						dataList.setTopLocation(false);
					}
				}

				if (options.containsKey("showTotalStatus")) {
					dataList.setShowTotalStatus(options.getBoolean("showTotalStatus"));
				}

				if (options.containsKey("dynamicPagingLevel")) {
					dataList.setDynamicPagingLevel(options.getInt("dynamicPagingLevel"));
				}

				if (options.containsKey("bottomLocation")) {
					dataList.setBottomLocation(options.getBoolean("bottomLocation"));
				}

				// When the key is absent, showGoText defaults to true.
				if (options.containsKey("showGoText")) {
					dataList.setShowGoText(options.getBoolean("showGoText"));
				} else {
					dataList.setShowGoText(true);
				}
			}
			// 设置queryForm
			if (item.containsKey("QueryForm")) {
				// The QueryForm object is a sibling of "options" in the top-level item, not a
				// member of it. It is added to the list's children before the DataGrid and
				// actions.
				JSONObject subItem = item.getJSONObject("QueryForm");
				QueryForm queryForm = convertJson2QueryForm(subItem);
				dataList.getChildren().add(queryForm);
			}

			if (options.containsKey("dataProcessor")) {
				dataList.setDataProcessor(options.getString("dataProcessor"));
			}

			if (options.containsKey("pagination")) {
				dataList.setPagination(options.getBoolean("pagination"));
			}

			if (item.containsKey("DataGrid")) {
				JSONObject subItem = item.getJSONObject("DataGrid");
				DataGrid dataGrid = this.convertJson2DataGrid(subItem);
				dataList.getChildren().add(dataGrid);
			}

			// actions
			if (item.containsKey("actions")) {
				ActionButtons actionButtons = new ActionButtons();
				JSONObject subItem = item.getJSONObject("actions");

				if (subItem.containsKey("id")) {
					actionButtons.setId(subItem.getString("id"));
				}

				if (subItem.containsKey("name")) {
					actionButtons.setName(subItem.getString("name"));
				}

				// getJSONArray throws when "list" is missing, so an actions object needs a list,
				// which may be empty. Each entry must carry a type. Only "ToolBarSeperator" builds
				// a separator, and every other type, including entries written from a
				// CommandButton, is rebuilt as a ToolBarItem.
				JSONArray toolBarItems = subItem.getJSONArray("list");
				if (toolBarItems != null && toolBarItems.size() > 0) {
					for (int k = 0; k < toolBarItems.size(); k++) {
						JSONObject actionObj = toolBarItems.getJSONObject(k);
						if ("ToolBarSeperator".equals(actionObj.getString("type"))) {
							FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
							ToolBarSeperator toolBarSeperator = formActionJsonHelper.convertJson2ToolBarSeperator(
									formModel, actionObj);
							actionButtons.getChildren().add(toolBarSeperator);
						} else {
							FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
							ToolBarItem toolBarItem = formActionJsonHelper.convertJson2ToolBarItem(formModel, actionObj);
							actionButtons.getChildren().add(toolBarItem);
						}
					}
				}
				dataList.getChildren().add(actionButtons);
			}

			if (item.containsKey("MergeHeaders")) {
				MergeHeaders headers = new MergeHeaders();
				JSONObject subItem = item.getJSONObject("MergeHeaders");

				if (subItem.containsKey("id")) {
					headers.setId(subItem.getString("id"));
				}

				if (subItem.containsKey("name")) {
					headers.setName(subItem.getString("name"));
				}

				// Each entry becomes a MergeHeader. Optional keys are copied only when present,
				// and colSpan and startColNumber are read as ints.
				JSONArray toolBarItems = subItem.getJSONArray("list");
				if (toolBarItems != null && toolBarItems.size() > 0) {
					for (int k = 0; k < toolBarItems.size(); k++) {
						JSONObject hdObj = toolBarItems.getJSONObject(k);
						MergeHeader header = new MergeHeader();
						if (hdObj.containsKey("id")) {
							header.setId(hdObj.getString("id"));
						}
						if (hdObj.containsKey("name")) {
							header.setName(hdObj.getString("name"));
						}
						if (hdObj.containsKey("title")) {
							header.setTitle(hdObj.getString("title"));
						}
						if (hdObj.containsKey("colSpan")) {
							header.setColSpan(hdObj.getInt("colSpan"));
						}
						if (hdObj.containsKey("startColNumber")) {
							header.setStartColNumber(hdObj.getInt("startColNumber"));
						}
						headers.getChildren().add(header);
					}
				}
				dataList.getChildren().add(headers);
			}
			if (item.containsKey("options")) {
				JSONObject props = item.getJSONObject("options");
				// renderedStr is read last, after the child components have been added. The outer
				// options branch already ensures the key exists.
				if (props.containsKey("renderedStr")) {
					dataList.setRenderedStr(props.getString("renderedStr"));
				}
			}
		}
		return dataList;
	}

	/**
	 * Builds a DataGrid whose type is set to "sdo". Each option is copied only when its key is
	 * present. Besides the keys convertDataGrid2Json writes, it also accepts allDataEL,
	 * canResizeFields and showSortArrow. HiddenCells is looked up on the same grid object, which
	 * is where the writer places it.
	 */
	@SuppressWarnings("unchecked")
	private DataGrid convertJson2DataGrid(JSONObject item) {
		DataGrid dataGrid = new DataGrid();
		dataGrid.setType("sdo");
		if (item.containsKey("id")) {
			dataGrid.setId(item.getString("id"));
		}
		if (item.containsKey("name")) {
			dataGrid.setName(item.getString("name"));
		}

		if (item.containsKey("options")) {
			JSONObject options = item.getJSONObject("options");

			if (options.containsKey("perPageCount")) {
				dataGrid.setPerPageCount(options.getInt("perPageCount"));
			}

			if (options.containsKey("initData")) {
				dataGrid.setInitData(options.getBoolean("initData"));
			}

			if (options.containsKey("exportHeader")) {
				dataGrid.setExportHeader(options.getBoolean("exportHeader"));
			}

			if (options.containsKey("canExpandRecords")) {
				dataGrid.setCanExpandRecords(options.getBoolean("canExpandRecords"));
			}

			if (options.containsKey("style")) {
				dataGrid.setStyle(options.getString("style"));
			}

			if (options.containsKey("canEdit")) {
				dataGrid.setCanEdit(options.getBoolean("canEdit"));
			}

			if (options.containsKey("canSort")) {
				dataGrid.setCanSort(options.getBoolean("canSort"));
			}

			if (options.containsKey("canSelectAll")) {
				dataGrid.setCanSelectAllStr(options.getString("canSelectAll"));
			}

			if (options.containsKey("showLineNumber")) {
				dataGrid.setShowLineNumber(options.getBoolean("showLineNumber"));
			}

			if (options.containsKey("canExpandMultipleRecords")) {
				dataGrid.setCanExpandMultipleRecords(options.getBoolean("canExpandMultipleRecords"));
			}

			if (options.containsKey("allDataEL")) {
				dataGrid.setAllDataEL(options.getString("allDataEL"));
			}

			if (options.containsKey("entity")) {
				dataGrid.setEntity(options.getString("entity"));
			}

			if (options.containsKey("showRollOver")) {
				dataGrid.setShowRollOver(options.getBoolean("showRollOver"));
			}

			if (options.containsKey("showHeader")) {
				dataGrid.setShowHeaderStr(options.getString("showHeader"));
			}

			if (options.containsKey("canResizeFields")) {
				dataGrid.setCanResizeFields(options.getBoolean("canResizeFields"));
			}

			if (options.containsKey("canResizeLinerNumber")) {
				dataGrid.setCanResizeLinerNumber(options.getBoolean("canResizeLinerNumber"));
			}

			if (options.containsKey("showCustomSetting")) {
				dataGrid.setShowCustomSetting(options.getBoolean("showCustomSetting"));
			}

			if (options.containsKey("allowRowSpanning")) {
				dataGrid.setAllowRowSpanning(options.getBoolean("allowRowSpanning"));
			}

			if (options.containsKey("canAutoFitFields")) {
				dataGrid.setCanAutoFitFields(options.getBoolean("canAutoFitFields"));
			}

			if (options.containsKey("showSortArrow")) {
				dataGrid.setShowSortArrow(options.getString("showSortArrow"));
			}

			if (options.containsKey("selectionType")) {
				dataGrid.setSelectionTypeStr(options.getString("selectionType"));
			}

			if (options.containsKey("cellClick")) {
				dataGrid.setCellClick(options.getString("cellClick") + "");
			}
			if (options.containsKey("selectsData")) {
				dataGrid.setSelectsDataEL(options.getString("selectsData"));
			}

			if (options.containsKey("selectData")) {
				dataGrid.setSelectDataEL(options.getString("selectData"));
			}

			if (options.containsKey("showHeader")) {
				dataGrid.setShowHeader(options.getBoolean("showHeader"));
			}

			if (options.containsKey("extentionAttribute")) {
				dataGrid.setExtentionAttribute(options.getString("extentionAttribute"));
			}

			if (options.containsKey("cellDoubleClick")) {
				dataGrid.setCellDoubleClick(options.getString("cellDoubleClick") + "");
			}

			if (options.containsKey("recordClick")) {
				dataGrid.setRecordClick(options.getString("recordClick") + "");
			}
			if (options.containsKey("recordDoubleClick")) {
				dataGrid.setRecordDoubleClick(options.getString("recordDoubleClick") + "");
			}

			if (options.containsKey("canSort")) {
				dataGrid.setCanSort(options.getBoolean("canSort"));
			}

			if (options.containsKey("selectionAppearance")) {
				dataGrid.setSelectionAppearance(options.getString("selectionAppearance"));
			}

			if (options.containsKey("dataProvider")) {
				dataGrid.setDataProvider(options.getString("dataProvider"));
			}

			if (options.containsKey("startLineNumber")) {
				dataGrid.setStartLineNumber(options.getInt("startLineNumber"));
			}
		}
		// 设置DataRow
		if (item.containsKey("DataRow")) {
			JSONObject dataRowObj = item.getJSONObject("DataRow");
			DataRow dataRow = new DataRow();
			if (dataRowObj.containsKey("id")) {
				dataRow.setId(dataRowObj.getString("id"));
			}

			if (dataRowObj.containsKey("name")) {
				dataRow.setName(dataRowObj.getString("name"));
			}

			if (dataRowObj.containsKey("DataCells")) {
				JSONArray subItems = dataRowObj.getJSONArray("DataCells");
				for (int k = 0; k < subItems.size(); k++) {
					// each entry wraps its cell as the first element of "list"
					JSONArray subList = ((JSONObject) subItems.get(k)).getJSONArray("list");
					// An entry whose "list" is empty contributes no cell. getJSONArray throws if
					// an entry has no "list" key at all.
					if (subList != null && subList.size() > 0) {
						JSONObject cellItem = (JSONObject) subList.get(0);
						DataCellJsonHelper cellJsonHelper = new DataCellJsonHelper();
						DataCell cell = cellJsonHelper.convert2Cell(cellItem);
						dataRow.getChildren().add(cell);
					}
				}
			}

			// Hidden cells are read only inside the DataRow branch. The HiddenCells component is
			// added to the grid's children before the DataRow, so the grid ends with HiddenCells
			// and then DataRow.
			if (item.containsKey("HiddenCells")) {
				HiddenCells hiddCellsObj = new HiddenCells();
				dataGrid.getChildren().add(hiddCellsObj);

				JSONObject hiddenCells = item.getJSONObject("HiddenCells");
				if (hiddenCells.containsKey("id")) {
					hiddCellsObj.setId(hiddenCells.getString("id"));
				}

				if (hiddenCells.containsKey("name")) {
					hiddCellsObj.setName(hiddenCells.getString("name"));
				}

				if (hiddenCells.containsKey("HiddenCell")) {
					JSONArray hiddenList = hiddenCells.getJSONArray("HiddenCell");

					if (hiddenList != null && hiddenList.size() > 0) {
						for (int n = 0; n < hiddenList.size(); n++) {
							JSONObject hiddenItemObj = hiddenList.getJSONObject(n);
							HiddenCell hiddenCell = new HiddenCell();
							if (hiddenItemObj.containsKey("id")) {
								hiddenCell.setId(hiddenItemObj.getString("id"));
							}

							if (hiddenItemObj.containsKey("name")) {
								hiddenCell.setName(hiddenItemObj.getString("name"));
							}

							if (hiddenItemObj.containsKey("propertyName")) {
								hiddenCell.setPropertyName(hiddenItemObj.getString("propertyName"));
							}

							if (hiddenItemObj.containsKey("defaultValue")) {
								hiddenCell.setDefaultValue(hiddenItemObj.getString("defaultValue"));
							}

							// The stored value is the plain text of "value". The writer had
							// produced it from the bound expression string.
							if (hiddenItemObj.containsKey("value")) {
								hiddenCell.setValue(hiddenItemObj.getString("value"));
							}

							hiddCellsObj.getChildren().add(hiddenCell);
						}
					}
				}
			}
			dataGrid.getChildren().add(dataRow);
		}
		return dataGrid;
	}

	/**
	 * Builds a QueryForm whose type is set to "sdo". currentPageNumber and pagination are stored
	 * on the form itself. hiddenItem is parsed as a boolean and kept as the text "true" or
	 * "false".
	 */
	@SuppressWarnings("unchecked")
	private QueryForm convertJson2QueryForm(JSONObject item) {
		QueryForm dataList = new QueryForm();
		dataList.setType("sdo");
		// id
		if (item.containsKey("id")) {
			dataList.setId(item.getString("id"));
		}
		if (item.containsKey("name")) {
			dataList.setName(item.getString("name"));
		}
		// currentPageNumber
		if (item.containsKey("currentPageNumber")) {
			dataList.setCurrentPageNumber(item.getInt("currentPageNumber"));
		}
		// perPageCount
		if (item.containsKey("perPageCount")) {
			dataList.setPerPageCount(item.getInt("perPageCount"));
		}
		// count
		if (item.containsKey("count")) {
			dataList.setCount(item.getBoolean("count"));
		}
		// noDuplicationResult
		if (item.containsKey("noDuplicationResult")) {
			dataList.setNoDuplicationResult(item.getBoolean("noDuplicationResult"));
		}
		// hiddenItem
		if (item.containsKey("hiddenItem")) {
			dataList.setHiddenItemStr(item.getBoolean("hiddenItem") + "");
		}
		// pagination
		if (item.containsKey("pagination")) {
			dataList.setPagination(item.getBoolean("pagination"));
		}

		if (item.containsKey("isQueryCached")) {
			dataList.setIsQueryCached(item.getBoolean("isQueryCached"));
		}

		if (item.containsKey("autoLoadData")) {
			dataList.setAutoLoadData(item.getBoolean("autoLoadData"));
		}

		if (item.containsKey("entity")) {
			dataList.setEntity(item.getString("entity"));
		}

		if (item.containsKey("queryListDefId")) {
			dataList.setQueryListDefId(item.getString("queryListDefId"));
		}

		// 设置children
		JSONArray list = item.getJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject subItem = list.getJSONObject(i);
				String type = subItem.getString("type");
				if ("QueryField".equals(type)) {
					QueryField queryField = this.convertJson2QueryField(subItem);
					dataList.getChildren().add(queryField);
				} else if ("QueryCondition".equals(type)) {
					QueryCondition queryCondition = this.convertJson2QueryCondition(subItem);
					dataList.getChildren().add(queryCondition);
				} else if ("DataSortItem".equals(type)) {
					DataSortItem dataSortItem = this.convertJson2DataSortItem(subItem);
					dataList.getChildren().add(dataSortItem);
				}
			}

			return dataList;
		}
		return dataList;
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again. For example, a"b\c becomes a\"b\\c. A null input returns null.
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

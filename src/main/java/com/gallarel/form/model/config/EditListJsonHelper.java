/*
 * Converts an EditList component tree to JSON text, and builds an EditList back from a parsed JSON
 * object. The writer appends key, flags, options, columns, hidden cells and actions straight into
 * the caller's StringBuffer. It hands each DataCell to DataCellJsonHelper and each toolbar item to
 * FormActionJsonHelper. The reader resolves the entity from the form model's variables. It then
 * assembles a QueryForm with a hidden relation filter, a DataGrid that reads from that query form,
 * a DataRow of cells, hidden cells and action buttons. Both directions share one id rule: the JSON
 * key drops the "EditList" suffix, and the component id gets it back unless designType is 1.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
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
 * Keeps no fields, so one instance can serve any number of calls; each conversion creates fresh
 * cell and action helpers as it goes.
 */
public class EditListJsonHelper
{
	/**
	 * Builds the JSON text by hand into formStr; string values are written between quotes, with the
	 * name, description and EL values escaped, and optional string fields are written only when non-blank.
	 */
	public void convertEditList2Json(StringBuffer formStr, EditList editList)
	{
		// Opens the outer object that the final append closes; every nested object and array below
		// must be closed in the same order for the text to parse.
		formStr.append("{");

		//key
		formStr.append("\"key\":");
		formStr.append("\"");
		String id = editList.getId();
		// Strips the 8-character suffix for the key, e.g. "orderEditList" becomes "order";
		// convertJson2EditList appends the suffix again when rebuilding.
		if(id.endsWith("EditList"))
			id = id.substring(0,id.length() - 8);
		formStr.append(id);
		formStr.append("\"");

		//type
		formStr.append(",\"type\":");
		formStr.append("\"EditList\"");

		//name
		formStr.append(",\"name\":");
		formStr.append("\"");
		// A null name passes through escapeJson unchanged and StringBuffer writes it as the text
		// null, so the value becomes the quoted string "null".
		formStr.append(escapeJson(editList.getName()));
		formStr.append("\"");
		
		//entity
		formStr.append(",\"entity\":");
		formStr.append("\"");
		// A null entity is written as an empty string rather than being omitted; the entity is not
		// escaped.
		formStr.append(editList.getEntity() != null ? editList.getEntity() : "");
		formStr.append("\"");

		//allDataEL
		String allDataEL = editList.getAllDataEL();
		// Optional strings are skipped when null or only whitespace, so the reader leaves its own
		// defaults in place for them.
		if(allDataEL != null && allDataEL.trim().length() > 0)
		{
			formStr.append(",\"allDataEL\":");
			formStr.append("\"");
			formStr.append(escapeJson(allDataEL));
			formStr.append("\"");
		}

		//relationId
		String relationId = editList.getRelationId();
		if(relationId != null && relationId.trim().length() > 0)
		{
			formStr.append(",\"relationId\":");
			formStr.append("\"");
			// relationId, relationValue and orderId are appended without escapeJson, unlike name,
			// desc and the EL strings.
			formStr.append(relationId);
			formStr.append("\"");
		}
		
		//relationValue
		String relationValue = editList.getRelationValue();
		if(relationValue != null && relationValue.trim().length() > 0)
		{
			formStr.append(",\"relationValue\":");
			formStr.append("\"");
			formStr.append(relationValue);
			formStr.append("\"");
		}
		
		//desc
		String desc = editList.getDesc();
		if(desc != null && desc.trim().length() > 0)
		{
			formStr.append(",\"desc\":");
			formStr.append("\"");
			formStr.append(escapeJson(desc));
			formStr.append("\"");
		}

		//orderId
		String orderId = editList.getOrderId();
		if(orderId != null && orderId.trim().length() > 0)
		{
			formStr.append(",\"orderId\":");
			formStr.append("\"");
			formStr.append(orderId);
			formStr.append("\"");
		}
		
		//showLineNumber
		Boolean showLineNumber = editList.getShowLineNumber();
		// Boolean flags are written as bare true/false literals and left out entirely when null.
		if(showLineNumber != null)
		{
			formStr.append(",\"showLineNumber\":");
			formStr.append(showLineNumber);
		}
		
		//showCheckBox
		Boolean showCheckBox = editList.getShowCheckBox();
		if(showCheckBox != null)
		{
			formStr.append(",\"showCheckBox\":");
			formStr.append(showCheckBox);
		}
		
		//showLeftIcon
		Boolean showLeftIcon = editList.getShowLeftIcon();
		if(showLeftIcon != null)
		{
			formStr.append(",\"showLeftIcon\":");
			formStr.append(showLeftIcon);
		}

		//designType
		Integer designType = editList.getDesignType();
		// A missing designType becomes 1 when the context phase id is 2 or 3, and 0 otherwise; the
		// value is always written, so the reader always finds the key.
		if(designType == null && (MFormContext.getPhaseId() == 2 || MFormContext.getPhaseId() == 3))
		{
			designType = 1;
		}
		if(designType == null)
			designType = 0;
		formStr.append(",\"designType\":");
		formStr.append(designType);
		
		//options
		formStr.append(",\"options\": {");

		//id
		formStr.append("\"id\":");
		formStr.append("\"");
		// Restores the component id from the stripped key. For example, "order" with designType 0
		// gives "orderEditList", and with designType 1 stays "order".
		if(id.endsWith("EditList") || ( 1 == designType))
			formStr.append(id);
		else
			formStr.append(id + "EditList");
		formStr.append("\"");

		//mid
		formStr.append(",\"mid\":");
		formStr.append("\"");
		// mid carries the unmodified component id, whichever way options.id was formed.
		formStr.append(editList.getId());
		formStr.append("\"");

		//name
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(escapeJson(editList.getName()));
		formStr.append("\"");

		//renderedStr
		String renderedStr = editList.getRenderedStr();
		if(renderedStr != null && renderedStr.trim().length() > 0)
		{
			formStr.append(",\"renderedStr\":");
			formStr.append("\"");
			formStr.append(escapeJson(renderedStr));
			formStr.append("\"");
		}
		
		// Closes the options object before the columns array starts.
		formStr.append("}");
		
		
		//columns
		formStr.append(",\"columns\": [");
		List formComps = editList.getChildren();
		boolean isFirst = true;
		
		DataRow dataRow = editList.getDataRow();
		// Walks the DataRow's children and skips anything that is not a DataCell; the comma goes
		// before every DataCell after the first, so skipped children leave no stray separators.
		for(int n = 0;n < dataRow.getChildren().size();n++)//DataCell是放在DataRow中的
		{
			MUIComponent subComponent = dataRow.getChildren().get(n);
			
			if(!isFirst && subComponent instanceof DataCell)
				formStr.append(",");		
				
			if (subComponent instanceof DataCell)
			{
				DataCellJsonHelper cellJsonHelper = new DataCellJsonHelper();
				cellJsonHelper.convert2Json((DataCell)(subComponent), formStr);
				
				isFirst = false;
			}
		}
		
		formStr.append("]");
		
		
		//HiddenCells
		formStr.append(",\"HiddenCells\": {");
		boolean isFirstHiddenCell = true;
		
		HiddenCells hiddenCells = editList.getHiddenCells();
		
		// Blank id or name falls back to the fixed value "hiddenCells001".
		String hiddenCellsId = hiddenCells.getId();
		if(CommonUtil.isNullOrEmpty(hiddenCellsId))
			hiddenCellsId = "hiddenCells001";
		
		String hiddenCellsName = hiddenCells.getName();
		if(CommonUtil.isNullOrEmpty(hiddenCellsName))
			hiddenCellsName = "hiddenCells001";
		
		formStr.append("\"id\":");
		formStr.append("\"");
		formStr.append(hiddenCellsId);
		formStr.append("\"");
		
		formStr.append(",\"name\":");
		formStr.append("\"");
		formStr.append(hiddenCellsName);
		formStr.append("\"");
		
		formStr.append(",\"HiddenCell\": [");
		
		

		if(hiddenCells != null)
		{
			for(int n = 0;n < hiddenCells.getChildren().size();n++)
			{
				// Each child is cast to HiddenCell, so a child of any other type throws
				// ClassCastException.
				HiddenCell hiddenCell = (HiddenCell)hiddenCells.getChildren().get(n);
				
				if(!isFirstHiddenCell)
					formStr.append(",");
				isFirstHiddenCell = false;
				
				formStr.append("{");

				//id
				formStr.append("\"id\":");
				formStr.append("\"");
				String hiddenCellItemId = hiddenCell.getId();
				
				formStr.append(hiddenCellItemId);
				formStr.append("\"");
				
				//name
				formStr.append(",\"name\":");
				formStr.append("\"");
				formStr.append(hiddenCell.getName());
				formStr.append("\"");
				
				//propertyName
				formStr.append(",\"propertyName\":");
				formStr.append("\"");
				formStr.append(hiddenCell.getPropertyName());
				formStr.append("\"");
				
				
				//value
				ValueExpression valueEx = hiddenCell.getValueExpression("value");
				
				if(valueEx != null)
				{
					String value = valueEx.getExpressionString();
					
					if(value != null && value.trim().length() > 0)
					{
						formStr.append(",\"value\":");
						formStr.append("\"");
						formStr.append(value);
						formStr.append("\"");
					}
				}
				
				//defaultValue
				if(hiddenCell.getDefaultValue() != null && hiddenCell.getDefaultValue().trim().length() > 0)
				{
					formStr.append(",\"defaultValue\":");
					formStr.append("\"");
					formStr.append(hiddenCell.getDefaultValue());
					formStr.append("\"");
				}

				// Closes one hidden-cell object; the array and the HiddenCells object are closed
				// after the loop.
				formStr.append("}");
			}
		}
		
		formStr.append("]");
		
		formStr.append("}");

		ActionButtons actionButtons = editList.getActionButtons();
		//actions
		formStr.append(",\"actions\": {");

		String actionsId = actionButtons.getId();
		if(actionsId != null && actionsId.trim().length() > 0)
		{
			formStr.append("\"id\":");
			formStr.append("\"");
			formStr.append(actionsId);
			// The comma sits after the id because "type" always follows it, so the object is valid
			// whether or not an id was written.
			formStr.append("\",");
		}

		formStr.append("\"type\":");
		formStr.append("\"ActionButtons\"");

		String actionsName = actionButtons.getName();
		if(actionsName != null && actionsName.trim().length() > 0)
		{
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(actionsName);
			formStr.append("\"");
		}

		formStr.append(",\"list\": [");
		
		boolean isFirstAction = true;
		if(actionButtons != null)
		{
			for(int n = 0;n < actionButtons.getChildren().size();n++)
			{
				// Each child is cast to ToolBarItem, and its JSON is appended by
				// FormActionJsonHelper directly into the same buffer.
				ToolBarItem toolBarItem = (ToolBarItem)actionButtons.getChildren().get(n);
				
				if(!isFirstAction)
					formStr.append(",");
				isFirstAction = false;
				
				FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
				formActionJsonHelper.convertToolBarItem2Json(formStr, toolBarItem);
			}
		}
		
		formStr.append("]");

		formStr.append("}");

		// Closes the outer object opened at the start.
		formStr.append("}");
	}

	private static String escapeJson(String value)
	{
		if(value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < value.length();i++)
		{
			char c = value.charAt(i);
			if(c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if(c < 0x20)
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public EditList convertJson2EditList(FormModel formModel, JSONObject item)
	{
		// key and name are read unconditionally; every other field is optional and guarded by
		// containsKey.
		String id = item.getString("key");
		String name = item.getString("name");
		String entity = null;
		int designType = 0;
		if(item.containsKey("designType"))
		{
			Object designTypeObj = item.get("designType");
			// A designType that is null or equals the text "null" is ignored, leaving 0.
			if(designTypeObj != null && !designTypeObj.equals("null"))
			{
				designType = item.getInt("designType");
			}
		}
		EditList dataList = new EditList();
		if(designType != 1)
		{
			// For any designType but 1, the entity comes from the form variables. A variable whose
			// id starts with the key wins, the last such match if there are several. Otherwise the
			// last variable ending in "EntityVar" supplies mainEntity.
			List formVariables = formModel.getFormVariables();
			String mainEntity = "";
			
			Iterator iter = formVariables.iterator();
			while(iter.hasNext())
			{
				FormVariable formVariable = (FormVariable)iter.next();
				
				if(formVariable.getId().startsWith(id))
				{
					entity = formVariable.getEntity();
				}
				else if(formVariable.getId().endsWith("EntityVar"))
				{
					mainEntity = formVariable.getEntity();
				}
			}
	
			if(entity == null && mainEntity != null && mainEntity.trim().length() > 0)
			{
				// Replaces the last segment of the main entity with the key, e.g. mainEntity
				// "a.b.Order" and key "item" give "a.b.item".
				entity = mainEntity.substring(0,mainEntity.lastIndexOf(".")) + "." + id;
			}
		}
		else
		{
			if(designType == 1 && item.containsKey("entity"))
			{
				// With designType 1 the entity is taken only from the JSON, and stays null if
				// absent.
				entity = item.getString("entity");
			}
		}
		
		
		// Same suffix rule as the writer, so key "order" round-trips to id "orderEditList" and
		// back.
		if(id.endsWith("EditList") || ( 1 == designType))
			dataList.setId(id);
		else
			dataList.setId(id + "EditList");
		dataList.setName(name);
		dataList.setActionClass("query_form_toolbar");
		dataList.setTableClass("query_form_content");
		// designType is stored on the component only when present, so the writer's phase-based
		// default applies to lists built without it.
		if(item.containsKey("designType"))
		{
			Object designTypeObj1 = item.get("designType");
			if(designTypeObj1 != null && !designTypeObj1.equals("null"))
			{
				int designType1 = item.getInt("designType");
				dataList.setDesignType(designType1);
			}
		}
		//relationId
		String relationId = "";
		if(item.containsKey("relationId"))
		{
			relationId = item.getString("relationId");
			dataList.setRelationId(relationId);
		}
		//desc
		if(item.containsKey("desc"))
		{
			String desc = item.getString("desc");
			dataList.setDesc(desc);
		}
		//relationValue
		String relationValue = "";
		if(item.containsKey("relationValue"))
		{
			relationValue = item.getString("relationValue");
			dataList.setRelationValue(relationValue);
		}
		//orderId
		String orderId = "";
		if(item.containsKey("orderId"))
		{
			orderId = item.getString("orderId");
			dataList.setOrderId(orderId);
		}
		
		//QueryForm
		QueryForm queryForm = dataList.getQueryForm();
		// Fixed query settings: id key+"QF", page 1, 20 rows per page, with counting, pagination
		// and caching off.
		queryForm.setType("sdo");
		queryForm.setId(id + "QF");
		queryForm.setCurrentPageNumber(1);
		queryForm.setPerPageCount(20);
		queryForm.setCount(false);
		queryForm.setNoDuplicationResult(false);
		queryForm.setHiddenItem(false);
		queryForm.setPagination(false);
		queryForm.setIsQueryCached(false);
		
		if(designType != 1)
			queryForm.setAutoLoadDataStr("#{param.mFlowBizId != null}");
		
		queryForm.setEntity(entity);
		dataList.getChildren().add(queryForm);
		
		// hidden field filtering the rows by the relation property
		QueryField queryField = new QueryField();
		// The hidden field filters with equal on the relationId property against relationValue.
		queryField.setDefaultValue(relationValue);
		queryField.setOperator("equal");
		queryField.setIsInterval(false);
		queryField.setId(id + "Field");
		queryField.setIsLike(false);
		queryField.setPropertyName(relationId);
		queryField.setEditorType("inputHidden");
		
		queryForm.getChildren().add(queryField);
		
		
		//DataGrid
		DataGrid dataGrid = dataList.getDataGrid();
		dataGrid.setType("sdo");
		dataGrid.setPerPageCount(20);
		// Grid ids derive from the key, e.g. "orderGrid" for key "order".
		dataGrid.setId(id + "Grid");
		dataGrid.setInitData(true);
		dataGrid.setExportHeader(true);
		dataGrid.setCanExpandRecords(true);
		dataGrid.setStyle("width:100%;height:100%;");
		dataGrid.setCanEdit(true);
		dataGrid.setCanSort(true);
		dataGrid.setShowLineNumber(true);
		dataGrid.setCanExpandMultipleRecords(false);
		
		// Defaults to "#{orderAllListVar}" for key "order"; an allDataEL in the JSON replaces it
		// below.
		dataGrid.setAllDataEL("#{" + id + "AllListVar}");
		dataGrid.setEntity(entity);
		
		dataGrid.setName(item.getString("name"));
		dataGrid.setShowRollOver(true);
		dataGrid.setCanResizeFields(true);
		dataGrid.setShowCustomSetting(true);
		dataGrid.setAllowRowSpanning(false);
		dataGrid.setCanAutoFitFields(false);
		dataGrid.setShowSortArrow("none");
		dataGrid.setSelectionType("single");
		dataGrid.setStartLineNumber(1);
		// Points the grid at the query form created above by its id, key+"QF".
		dataGrid.setDataProvider(id + "QF");
		if(item.containsKey("allDataEL"))
			dataGrid.setAllDataEL(item.getString("allDataEL"));
		
		//showLineNumber
		if(item.containsKey("showLineNumber"))
		{
			Boolean showLineNumber = item.getBoolean("showLineNumber");
			// These flags go on the EditList itself, while the grid's own showLineNumber is always
			// set to true above.
			dataList.setShowLineNumber(showLineNumber);
		}
		//showCheckBox
		if(item.containsKey("showCheckBox"))
		{
			Boolean showCheckBox = item.getBoolean("showCheckBox");
			dataList.setShowCheckBox(showCheckBox);
		}
		//showLeftIcon
		if(item.containsKey("showLeftIcon"))
		{
			Boolean showLeftIcon = item.getBoolean("showLeftIcon");
			dataList.setShowLeftIcon(showLeftIcon);
		}
		
		dataList.getChildren().add(dataGrid);
		
		//DataRow
		DataRow dataRow = dataList.getDataRow();
		// The row is named from the raw key, e.g. "orderRow", and placed under the grid so the
		// cells added next belong to it.
		dataRow.setId(item.getString("key") + "Row");
		dataRow.setName(item.getString("key") + "Row");
		
		dataGrid.getChildren().add(dataRow);
		
		//columns
		JSONArray subItems = item.getJSONArray("columns");
		for(int k = 0;k < subItems.size();k++)
		{
			// Only the first entry of each column's list becomes a cell; columns with a missing or
			// empty list produce nothing.
			JSONArray subList = ((JSONObject)subItems.get(k)).getJSONArray("list");
			
			if(subList != null && subList.size() > 0)
			{
				JSONObject cellItem = (JSONObject)subList.get(0);
				
				DataCellJsonHelper cellJsonHelper = new DataCellJsonHelper();
				DataCell cell = cellJsonHelper.convert2Cell(cellItem);
				if(designType != 1)
				{
					// For designType other than 1, every cell is forced editable and bound as a
					// property, whatever the JSON said.
					cell.setCanEdit(true);
					cell.setIsProperty(true);
				}
						
				dataRow.getChildren().add(cell);
			}
		}	
		
		
		// A HiddenCells container is always attached to the grid, even when the JSON has no
		// HiddenCells key.
		HiddenCells hiddCellsObj = new HiddenCells();
		dataGrid.getChildren().add(hiddCellsObj);
			
		//HiddenCells
		if(item.containsKey("HiddenCells"))
		{
			JSONObject hiddenCells = item.getJSONObject("HiddenCells");
			
			if(hiddenCells.containsKey("id"))
				hiddCellsObj.setId(hiddenCells.getString("id"));
			
			if(hiddenCells.containsKey("name"))
				hiddCellsObj.setName(hiddenCells.getString("name"));
			
			JSONArray hiddenList = hiddenCells.getJSONArray("HiddenCell");
			
			if(hiddenList != null && hiddenList.size() > 0)
			{
				for(int n = 0;n < hiddenList.size();n++)
				{
					// Each hidden-cell field is copied only if present, so absent keys leave
					// HiddenCell defaults.
					JSONObject hiddenItemObj = hiddenList.getJSONObject(n);
					
					HiddenCell hiddenCell = new HiddenCell();
					
					if(hiddenItemObj.containsKey("id"))
						hiddenCell.setId(hiddenItemObj.getString("id"));
					
					if(hiddenItemObj.containsKey("name"))
						hiddenCell.setName(hiddenItemObj.getString("name"));
					
					if(hiddenItemObj.containsKey("propertyName"))
						hiddenCell.setPropertyName(hiddenItemObj.getString("propertyName"));
					
					if(hiddenItemObj.containsKey("defaultValue"))
						hiddenCell.setDefaultValue(hiddenItemObj.getString("defaultValue"));
					
					if(hiddenItemObj.containsKey("value"))
						hiddenCell.setValue(hiddenItemObj.getString("value"));
					
					hiddCellsObj.getChildren().add(hiddenCell);
					
				}
			}
		}
		
		//actions
		if(item.containsKey("actions"))
		{
			JSONObject subItem = item.getJSONObject("actions");
			
			// ActionButtons is created and attached only when the JSON has an actions object.
			ActionButtons actionButtons = new ActionButtons();
			if(subItem.containsKey("id"))
				actionButtons.setId(subItem.getString("id"));
			if(subItem.containsKey("name"))
				actionButtons.setName(subItem.getString("name"));

			JSONArray toolBarItems = subItem.getJSONArray("list");
			if(toolBarItems != null && toolBarItems.size() > 0)
			{
				for(int k = 0;k < toolBarItems.size();k++)
				{
					JSONObject actionObj = toolBarItems.getJSONObject(k);
	
					//转换
					FormActionJsonHelper formActionJsonHelper = new FormActionJsonHelper();
					// The form model is passed along so FormActionJsonHelper can resolve each
					// action against it.
					ToolBarItem toolBarItem = formActionJsonHelper.convertJson2ToolBarItem(formModel, actionObj);
					
					actionButtons.getChildren().add(toolBarItem);
	
				}
			}
			dataList.getChildren().add(actionButtons);
		}

		//options
		if(item.containsKey("options"))
		{
			JSONObject props = item.getJSONObject("options");
			// renderedStr is the only option read back; the id, mid and name under options are
			// ignored.
			if(props.containsKey("renderedStr"))
				dataList.setRenderedStr(props.getString("renderedStr"));
		}
		
		// Children are ordered as query form, grid, then actions if any; the data row and hidden
		// cells hang under the grid.
		return dataList;
	}	
}

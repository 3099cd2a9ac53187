/*
 * Answers Ajax requests from a data grid whose select cells are chained, so that the options of
 * one cell depend on another cell's value in the same record. When the request names this cell as
 * the changed main cell, encodeBegin reads the edited record (as JSON), an init flag and a row
 * index from request parameters keyed by the grid's client id. It stores them in instance fields
 * that every helper reads and updates. It then walks the cells whose relationId points back along
 * the chain and builds a query condition for each from its parent's value. It loads that cell's
 * select items and appends JavaScript calls that reset value maps and edit values on the client
 * grid.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.util.DataObjectHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataCellRenderer extends BaseRenderer {
	private static Log logger = LogFactory.getLog("PageView");
	/**
	 * Edited record taken from the request; clearing a cell's value here makes its descendants see
	 * an empty parent later in the same walk.
	 */
	private JSONObject currentRecord = null;
	/**
	 * True only when the request's init flag is exactly "true"; then the root cell's own map is
	 * rendered and rendered cells keep their values.
	 */
	private boolean isInit;
	private String dataGridId = null;
	/**
	 * Stays null when the request has no row index, in which case the script receives the text
	 * "null".
	 */
	private Integer rowIndex = null;

	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}
		// Non-Ajax requests and requests that do not refresh this component write nothing.
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			Map parameterMap = context.getExternalContext().getRequestParameterMap();
			DataCell dataCell = (DataCell) component;
			DataGrid dataGrid = getDataGrid(context, dataCell);
			if (dataGrid == null) {
				return;
			}
			// Must be set before the parameter lookups below and before
			// getRelationChildrenDataCell, which finds the grid by this id.
			setDataGridId(dataGrid.getClientId(context));

			String mainCellId = (String) parameterMap.get(dataGridId + "_datacell_relation_select_main_id");
			if (FacesUtils.isEmpty(mainCellId)) {
				return;
			}
			String clientId = dataCell.getClientId(context);
			// Every cell in the grid may run this method, but only the cell the request names as
			// main writes script.
			if (!clientId.equals(mainCellId)) {
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("begin DataCell relation select encodeBegin");
			}
			String recordValue = (String) parameterMap.get(dataGridId + "_datacell_relation_record_value");

			// An empty record parameter leaves currentRecord as it already was.
			if (!FacesUtils.isEmpty(recordValue)) {
				setCurrentRecord(JSONObject.fromObject(recordValue));
			}
			if (currentRecord == null) {
				return;
			}
			String initFlag = (String) parameterMap.get(dataGridId + "_datacell_relation_initflag");
			setInit("true".equals(initFlag));

			String rowIndex = (String) parameterMap.get(dataGridId + "_datacell_relation_row_index");
			// A non-numeric row index makes parseInt throw NumberFormatException.
			if (!FacesUtils.isEmpty(rowIndex)) {
				setRowIndex(Integer.parseInt(rowIndex));
			}
			StringBuffer vm = new StringBuffer();

			// Init branch: clear the client value when the main cell itself has none, then render
			// the main cell as root, which also recurses into its descendants.
			if (isInit()) {
				String topValue = this.getPropertyValue(dataCell.getPropertyName());
				if (FacesUtils.isEmpty(topValue)) {
					vm.append(
							RenderKitUtils.getMatrixComponentID(getDataGridId()) + ".setEditValue(" + getRowIndex() + ",'"
									+ dataCell.getPropertyName() + "',null);");
				}
				this.renderRelationSelectValueMap(context, dataCell, vm, true);
			} else {
				// Change branch: the main cell's own map is left as is and each direct child is
				// rendered, recursing further down.
				List children = getRelationChildrenDataCell(context, dataCell);
				if (children == null || children.size() <= 0) {
					return;
				}
				for (Iterator it = children.iterator(); it.hasNext();) {
					DataCell dc = (DataCell) it.next();
					this.renderRelationSelectValueMap(context, dc, vm, false);
				}
			}
			// When no call was appended, nothing is written.
			if (vm.length() > 0) {
				MResponseWriter writer = context.getResponseWriter();
				writeAjaxStart(writer);
				writer.write(vm.toString());
				writeAjaxEnd(writer);
			}
		}
	}

	/**
	 * Appends script for one cell, then recurses depth-first, so a parent's calls precede its
	 * children's. Example chain province→city→district on a province change: city gets a map
	 * filtered by the province value and its value is cleared; district then reads an empty city
	 * value and receives an empty map and a null value.
	 */
	private void renderRelationSelectValueMap(MFacesContext context, DataCell dc, StringBuffer vm, boolean isRoot) {
		String dataGridID = RenderKitUtils.getMatrixComponentID(getDataGridId());

		String parentValue = getParentValue(context, dc);
		setDataCellRelationCondition(context, dc, parentValue);
		// Only a cell with no relationId and at least one child counts as top, so an empty parent
		// value never blocks its map.
		boolean isTopDataCell = isTopDataCell(context, getDataGrid(context, dc), dc);
		boolean isRenderValueMap = true;
		// A dependent cell whose parent is empty gets an empty map without querying items.
		if (!isTopDataCell) {
			if (FacesUtils.isEmpty(parentValue)) {
				this.setPropertyValue(dc.getPropertyName(), null);
				vm.append(dataGridID + ".setEditorValueMap('" + dc.getPropertyName() + "',{});");
				vm.append(dataGridID + ".setEditValue(" + getRowIndex() + ",'" + dc.getPropertyName() + "',null);");
				isRenderValueMap = false;
			}
		}

		if (isRenderValueMap) {
			List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
			if (kids == null || kids.size() == 0) {
				this.setPropertyValue(dc.getPropertyName(), null);
				vm.append(dataGridID + ".setEditorValueMap('" + dc.getPropertyName() + "');");
				vm.append(dataGridID + ".setEditValue(" + getRowIndex() + ",'" + dc.getPropertyName() + "',null);");
			} else {
				String valueMap = RenderKitUtils.convertItemsToValueMap(kids);
				vm.append(
						dataGridID + ".setEditorValueMap('" + dc.getPropertyName() + "'," + valueMap + ");");
				// Outside init, or below the root, the old choice is dropped in both the record
				// and the client, since it may not match the new options.
				if (!isInit() && !isRoot) {
					vm.append(dataGridID + ".setEditValue(" + getRowIndex() + ",'" + dc.getPropertyName() + "',null);");
					this.setPropertyValue(dc.getPropertyName(), null);
				}
			}
		}
		List children = getRelationChildrenDataCell(context, dc);
		if (children != null && children.size() > 0) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				DataCell relationDC = (DataCell) it.next();
				this.renderRelationSelectValueMap(context, relationDC, vm, false);
			}
		}
	}

	/**
	 * The condition is reset first so one from an earlier request never carries over; every cell
	 * in the walk, the top cell included, needs a relationProperty or this throws.
	 */
	private void setDataCellRelationCondition(MFacesContext context, DataCell dc, String parentValue) {
		dc.setRelationCondition(null);
		String relationProperty = dc.getRelationProperty();
		if (!FacesUtils.isEmpty(relationProperty)) {
			dc.setRelationCondition(generateRelationCondition(context, dc, parentValue));
		} else {
			throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("relationProperty is required when DataCell[" + dc.getPropertyName() + "] is relation",
					new Object[] { "context" }));
		}
	}

	/**
	 * Property type, or none: equality on relationProperty, typed by the entity of a SelectItems
	 * child (the last one wins; none gives null). Similar and unsimilar types build code-prefix
	 * conditions; any other type gives null.
	 */
	private String generateRelationCondition(MFacesContext context, DataCell dc, String parentValue) {

		String condition = null;
		String relationType = dc.getRelationType();
		String relationProperty = dc.getRelationProperty();
		if (FacesUtils.isEmpty(relationType) || DataCell.RELATION_TYPE_PROPERTY.equals(relationType)) {
			List kids = dc.getChildren();
			for (Iterator iterator = kids.iterator(); iterator.hasNext();) {
				MUIComponent kid = (MUIComponent) iterator.next();
				if (kid instanceof SelectItems) {
					SelectItems matrixSelects = (SelectItems) kid;
					String typeName = getFieldTypeName(matrixSelects.getEntity(), relationProperty);
					condition = generateCondition(relationProperty, typeName, parentValue);
				}
			}
		} else if (DataCell.RELATION_TYPE_SIMILAR.equals(relationType)) {
			condition = generateSimilarCondition(context, dc, parentValue);
		} else if (DataCell.RELATION_TYPE_UNSIMILAR.equals(relationType)) {
			condition = generateUnSimilarCondition(context, dc, parentValue);
		}
		return condition;
	}

	/**
	 * Similar codes all have length digit and share the parent's leading characters. Example:
	 * digit 6, levelDigit 2, ancestors' levelDigits summing to 2, parent "110000", placeHolder
	 * "0": prefix "11", fill length 6-(2+2)=2, condition LIKE '11%' AND LENGTH=6 AND <>'110000'
	 * AND LIKE '%00'.
	 */
	private String generateSimilarCondition(MFacesContext context, DataCell dc, String parentValue) {
		String condition = null;
		String relationProperty = dc.getRelationProperty();
		Integer digit = dc.getDigit();
		Integer levelDigit = dc.getLevelDigit();
		if (digit != null && digit > 0) {
			if (levelDigit != null && levelDigit > 0) {
				// levelDigit equal to digit is allowed; only a larger value throws.
				if (levelDigit > digit) {
					throw new RuntimeException(MessageUtils2.getExceptionMessageString(
							"levelDigit must be less than digit when relationType is " + DataCell.RELATION_TYPE_SIMILAR + " of DataCell[" + dc.getPropertyName() + "]",
							new Object[] { "context" }));
				}
				String placeHolder = dc.getPlaceHolder();
				if (!FacesUtils.isEmpty(parentValue)) {
					int parentLevelDigit = getRelationParentLevelDigit(context, dc);
					// The parent value must be at least parentLevelDigit characters long, or
					// substring throws.
					String valuePrefix = parentValue.substring(0, parentLevelDigit);

					condition = " " + relationProperty + " LIKE '" + escapeSqlLiteral(valuePrefix) + "%' AND LENGTH(" + relationProperty + ")="
							+ digit;
					condition = condition + " AND " + relationProperty + "<>'" + escapeSqlLiteral(parentValue) + "'";
					if (!FacesUtils.isEmpty(placeHolder)) {
						// When the remaining length is zero or negative the fill is empty and no
						// suffix clause is added.
						String placeValue = generatePlaceHolder(placeHolder, digit - (levelDigit + parentLevelDigit));
						if (!FacesUtils.isEmpty(placeValue)) {
							condition = condition + " AND " + relationProperty + " LIKE '%" + placeValue + "'";
						}
					}
				} else {
					// With no parent value, a placeHolder is required. Example: digit 6,
					// levelDigit 2, placeHolder "0" gives LIKE '%0000' AND LENGTH=6.
					if (FacesUtils.isEmpty(placeHolder)) {
						throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR
								+ " and current component  of DataCell[" + dc.getPropertyName() + "]", new Object[] { "context" }));
					}
					String placeValue = generatePlaceHolder(placeHolder, digit - levelDigit);
					if (!FacesUtils.isEmpty(placeValue)) {
						condition = " " + relationProperty + " LIKE '%" + placeValue + "' AND LENGTH(" + relationProperty + ")="
								+ digit;
					} else {
						condition = " LENGTH(" + relationProperty + ")=" + digit;
					}
				}
			} else {
				throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR + " of DataCell["
						+ dc.getPropertyName() + "]", new Object[] { "context" }));
			}
		} else {
			throw new RuntimeException(MessageUtils2.getExceptionMessageString(
					"digit is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR + " of DataCell[" + dc.getPropertyName() + "]", new Object[] { "context" }));
		}
		return condition;
	}

	/**
	 * Unsimilar codes extend the parent's full code by this cell's levelDigit characters. Example:
	 * parent "11", ancestors' levelDigits summing to 2, own levelDigit 2 gives LIKE '11%' AND
	 * LENGTH=4; with no parent value, only LENGTH=levelDigit is used, matching first-level codes.
	 */
	private String generateUnSimilarCondition(MFacesContext context, DataCell dc, String parentValue) {
		String condition = null;
		String relationProperty = dc.getRelationProperty();
		Integer levelDigit = dc.getLevelDigit();
		if (levelDigit != null && levelDigit > 0) {
			if (!FacesUtils.isEmpty(parentValue)) {
				int parentLevelDigit = getRelationParentLevelDigit(context, dc);
				condition = " " + relationProperty + " LIKE '" + escapeSqlLiteral(parentValue) + "%' AND LENGTH(" + relationProperty + ")="
						+ (parentLevelDigit + levelDigit);
			} else {
				condition = " LENGTH(" + relationProperty + ")=" + levelDigit;
			}
		} else {
			throw new RuntimeException(MessageUtils2.getExceptionMessageString(
					"levelDigit is required when relationType is " + DataCell.RELATION_TYPE_UNSIMILAR + " of DataCell[" + dc.getPropertyName() + "]", new Object[] { "context" }));
		}
		return condition;
	}

	/**
	 * String types are quoted with embedded quotes doubled; numeric and boolean types are parsed
	 * and reprinted, so a non-numeric value for a numeric type throws NumberFormatException. A
	 * null value or an unmatched type gives null.
	 */
	private String generateCondition(String propertyName, String typeName, String value) {
		String foreignCondition = null;
		if (DataObjectHelper.isType(typeName, new String[] { "string" })) {
			if (value != null)
				foreignCondition = propertyName + "='" + escapeSqlLiteral(value) + "'";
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
				foreignCondition = propertyName + "=" + Boolean.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isInt(typeName)) {
			if (value instanceof String) {
				foreignCondition = propertyName + "=" + Integer.valueOf(value.toString());
			}
		}

		return foreignCondition;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Repeats placeHolder digit times, e.g. "0" and 3 give "000"; a count of zero or less gives
	 * "", an empty placeHolder gives null.
	 */
	private String generatePlaceHolder(String placeHolder, int digit) {
		String value = null;
		if (!FacesUtils.isEmpty(placeHolder)) {
			value = "";
			for (int i = 0; i < digit; i++) {
				value = value + placeHolder;
			}
		}
		return value;
	}

	/**
	 * Starts at dc's relation parent, so the parent's own levelDigit is counted. Example:
	 * district→city(2)→province(2) gives 4; a cell without relationId gives 0. The walk stops at a
	 * cell with no relationId or an id that is not a DataCell.
	 */
	private Integer getRelationParentLevelDigit(MFacesContext context, DataCell dc) {
		Integer levelDigit = Integer.valueOf(0);
		String relationId = dc.getRelationId();
		if (!FacesUtils.isEmpty(relationId)) {
			// Sum the level digits of all ancestors in the relation chain.
			do {
				MUIComponent uic = FacesUtils.findComponentById(context.getViewRoot(), dc.getRelationId());

				if (!(uic instanceof DataCell)) {
					break;
				}
				levelDigit = Integer.valueOf(levelDigit + ((DataCell) uic).getLevelDigit());
				if (FacesUtils.isEmpty(((DataCell) uic).getRelationId())) {
					break;
				}
				dc = (DataCell) uic;
			} while (true);
		}
		return levelDigit;
	}

	/**
	 * Follows a dotted path through the entity's types, e.g. "dept.code" resolves dept, then code
	 * within its type, and returns the last type's name; an unknown segment throws.
	 */
	private String getFieldTypeName(String entity, String fieldName) {
		Type parent = com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfEntity(entity).getType();
		String[] properties = fieldName.split("\\.");
		Type type = null;
		for (String property : properties) {
			Property propertyType = parent.getProperty(property);
			if (propertyType == null) {
				throw new RuntimeException("there is no property :" + property + " of " + parent);
			}
			type = propertyType.getType();
			parent = type;
		}
		return type.getName();
	}

	/**
	 * Nearest DataGrid ancestor, or null when the cell sits outside any grid.
	 */
	private DataGrid getDataGrid(MFacesContext context, DataCell dc) {
		for (MUIComponent parent = dc.getParent(); parent != null; parent = parent.getParent()) {
			if ((parent instanceof DataGrid)) {
				return (DataGrid) parent;
			}
		}
		return null;
	}

	/**
	 * Collects cells in the grid's DataRow children whose relationId equals dc's client id. It
	 * finds the grid by dataGridId, so it returns an empty list before encodeBegin sets it. Each
	 * row child is cast to DataCell, so rows must hold only cells.
	 */
	private List getRelationChildrenDataCell(MFacesContext context, DataCell dc) {
		List children = new ArrayList();
		DataGrid dataGrid = null;
		if (!FacesUtils.isEmpty(getDataGridId())) {
			dataGrid = (DataGrid) FacesUtils.findComponentById(context.getViewRoot(), getDataGridId());
		}
		if (dataGrid != null) {
			String clientId = dc.getClientId(context);

			List rows = dataGrid.getChildren();
			if (rows != null && rows.size() > 0) {
				for (Iterator it = rows.iterator(); it.hasNext();) {
					Object obj = it.next();
					if (!(obj instanceof DataRow)) {
						continue;
					}
					DataRow dw = (DataRow) obj;
					List cells = dw.getChildren();
					if (cells == null || cells.size() <= 0) {
						continue;
					}
					for (Iterator it2 = cells.iterator(); it2.hasNext();) {
						DataCell dc2 = (DataCell) it2.next();

						if (clientId.equals(dc2.getRelationId())) {
							children.add(dc2);
						}
					}
				}
			}
		}
		return children;
	}

	/**
	 * The parent's value is read from currentRecord under the parent's property name, not from the
	 * component; null when there is no relationId, no such component, or no value.
	 */
	private String getParentValue(MFacesContext context, DataCell dc) {
		String relationId = dc.getRelationId();
		if (!FacesUtils.isEmpty(relationId)) {
			DataCell uic = (DataCell) FacesUtils.findComponentById(context.getViewRoot(), relationId);

			if (uic != null) {
				return getPropertyValue(uic.getPropertyName());
			}
		}
		return null;
	}

	/**
	 * Only keys already in the record are changed; an absent property is not added.
	 */
	private void setPropertyValue(String propertyName, Object value) {
		if (currentRecord != null) {
			if (currentRecord.has(propertyName)) {
				currentRecord.put(propertyName, value);
				setCurrentRecord(currentRecord);
			}
		}
	}

	private String getPropertyValue(String propertyName) {
		if (currentRecord != null) {
			// A JSON null counts as no value; other values are returned by getString as text.
			if (currentRecord.has(propertyName) && !(currentRecord.get(propertyName) instanceof JSONNull)) {
				return currentRecord.getString(propertyName);
			}
		}
		return null;
	}

	/**
	 * True only when the cell depends on no other cell and at least one cell depends on it.
	 */
	public static boolean isTopDataCell(MFacesContext context, DataGrid dataGrid, DataCell dc) {
		String relationId = dc.getRelationId();
		if (!FacesUtils.isEmpty(relationId)) {
			return false;
		}
		boolean hasChildren = hasRelationChildrenDataCell(context, dataGrid, dc);
		if (hasChildren) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the grid directly rather than looking it up by id, skips non-cell children, and stops
	 * at the first match.
	 */
	public static boolean hasRelationChildrenDataCell(MFacesContext context, DataGrid dataGrid, DataCell dc) {
		List rows = dataGrid.getChildren();
		String clientId = dc.getClientId(context);
		if (rows != null && rows.size() > 0) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				MUIComponent mui = (MUIComponent) it.next();
				if (!(mui instanceof DataRow)) {
					continue;
				}
				List cells = mui.getChildren();
				if (cells == null || cells.size() <= 0) {
					continue;
				}
				for (Iterator it2 = cells.iterator(); it2.hasNext();) {
					MUIComponent mui2 = (MUIComponent) it2.next();
					if (mui2 instanceof DataCell) {
						if (clientId.equals(((DataCell) mui2).getRelationId())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public JSONObject getCurrentRecord() {
		return currentRecord;
	}

	public void setCurrentRecord(JSONObject currentRecord) {
		this.currentRecord = currentRecord;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public String getDataGridId() {
		return dataGridId;
	}

	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}
}

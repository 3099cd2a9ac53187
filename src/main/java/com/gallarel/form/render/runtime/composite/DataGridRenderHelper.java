/*
 * Turns a grid component tree and its data provider into JavaScript object-literal text for the
 * client grid: column definitions, row records, custom filter fields and merged header spans. Row
 * building first loads data through loadDataForDataGrid, which applies filter, sort and page-size
 * request parameters to a QueryForm provider. It then publishes each record in request scope as
 * "record", so cell expressions such as #{record.name} resolve against that row. A per-thread map
 * keyed "<gridClientId>_<cellClientId>" holds each cell's select items: buildJsonField fills it,
 * buildJSonData reuses and extends it for digital_dict labels, and getFieldsForCustomFilter only
 * reads it, so one of the first two must run on the thread before the third. Keys are written
 * unquoted and values may be script calls, so the output is script text rather than strict JSON.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.DataObjectHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataGridNodeType;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.MergeHeader;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.support.db.DBFunctionAdapter;
import com.gallarel.form.render.support.db.DBFunctionAdapterFactory;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MSelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataGridRenderHelper {

	/**
	 * Request-scope attribute name for the current row. buildJSonData and buildJSonDataForTreeGrid
	 * put each record under it before evaluating expressions such as #{record.<propertyName>}, so
	 * any expression evaluated while a row is being written sees that row.
	 */
	private static final String ROW_VAR = "record";
	/**
	 * Key used for a cell with no propertyName, followed by its 1-based column counter, so the
	 * third counted cell of a row becomes "col3".
	 */
	private static final String DEFAULT_COL_PREFIX = "col";
	/**
	 * Suffix of the extra key written for digital_dict cells: a cell on "status" also gets
	 * "status_dict_label", holding the matching option label.
	 */
	private static final String CELL_DICT_LABEL_SUFFIX = "_dict_label";
	/**
	 * Attribute names written into column definitions by appendEditorType, appendFieldType and
	 * appendValueMap.
	 */
	private static final String EDITOR_TYPE = "editorType";
	private static final String FIELD_TYPE = "type";
	private static final String VALUEMAP = "valueMap";

	private static Log logger = LogFactory.getLog("PageView");

	/**
	 * Values written for the "type" attribute. appendFieldType picks among text, boolean, date and
	 * float, and a datetime cell is sent with the same "date" string as a date cell.
	 */
	private static final String FIELD_TYPE_TEXT = "text";
	private static final String FIELD_TYPE_BOOLEAN = "boolean";
	private static final String FIELD_TYPE_INTEGER = "integer";
	private static final String FIELD_TYPE_FLOAT = "float";
	private static final String FIELD_TYPE_DATE = "date";
	private static final String FIELD_TYPE_DATETIME = "date";
	private static final String FIELD_TYPE_TIME = "time";
	private static final String FIELD_TYPE_SEQUENCE = "sequence";
	private static final String FIELD_TYPE_LINK = "link";
	private static final String FIELD_TYPE_IMAGE = "image";
	private static final String FIELD_TYPE_ICON = "icon";
	private static final String FIELD_TYPE_BINARY = "binary";
	private static final String FIELD_TYPE_IMAGEFILE = "imageFile";
	private static final String FIELD_TYPE_SUMMARY = "summary";

	/**
	 * Holds, for the current thread, a map from "<gridClientId>_<cellClientId>" to that cell's
	 * list of MSelectItem, so option lists fetched while building columns can be reused for
	 * digital_dict labels and filter value maps without another query.
	 */
	private static final ThreadLocal<Map> cellDictMapLocal = new ThreadLocal<Map>();

	private static void setCellDictMap(Map cellDictMap) {
		if (cellDictMapLocal != null) {
			cellDictMapLocal.set(cellDictMap);
		}
	}

	/**
	 * Returns null when no map has been set on this thread; callers that read entries from it must
	 * run after initCellDictMap.
	 */
	private static Map getCellDictMap() {
		if (cellDictMapLocal.get() != null) {
			return cellDictMapLocal.get();
		} else {
			return null;
		}
	}

	/**
	 * Creates the map only when the thread has none, so entries stored by an earlier call on the
	 * same thread stay available.
	 */
	private static void initCellDictMap() {
		if (cellDictMapLocal.get() == null) {
			setCellDictMap(new HashMap());
		}
	}

	/**
	 * Returns the provider's data, loading it only when there is none yet. A non-empty list
	 * already on the provider is returned untouched, so the request's filter, sort and page-size
	 * parameters take effect only on the first load. With autoLoadData off and no data, nothing is
	 * queried and whatever getData holds is returned, possibly null.
	 */
	public static List loadDataForDataGrid(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {

		if (dataProvider.getData() != null
				&& ((List) dataProvider.getData()).size() > 0) {
			// already is exist,cache it!
			// 已经存在则返回!!!!!!!!!!!!!!!!!!!!!!!!!
			return (List) dataProvider.getData();
		}
		if (dataProvider.isAutoLoadData()) {
			// The owner, select items and query fields are set before the filter and order are
			// read from the request, and all of this happens before loadData, so the query runs
			// with them.
			if (dataProvider instanceof QueryForm) {
				((QueryForm) dataProvider).setOwner(dataGrid);
				List querySelectItems = dataGrid.getQuerySelectItems();
				((QueryForm) dataProvider)
						.setQuerySelectItems(querySelectItems);
				List allQueryFields = dataGrid.getAllQueryFields();
				((QueryForm) dataProvider).setAllQueryFields(allQueryFields);
				// load filter
				setFilterConditionForQueryForm(context, dataGrid,
						(QueryForm) dataProvider);
				// load order
				setOrderPropertyForQueryForm(context, dataGrid,
						(QueryForm) dataProvider);
			}

			// Page size sent by the client as "<gridClientId>_dynamic_perpage_count". Blank values
			// and the literal "undefined" are ignored; a non-numeric value throws
			// NumberFormatException.
			String dynamicPerPageObj = context.getExternalContext()
					.getRequestParameterMap().get(
							dataGrid.getClientId(context)
									+ "_dynamic_perpage_count");
			if (dynamicPerPageObj != null
					&& dynamicPerPageObj.trim().length() > 0
					&& !"undefined".equals(dynamicPerPageObj)) {
				int perPage = Integer.parseInt(dynamicPerPageObj.toLowerCase());
				// -1 asks for every row in one query, a positive count sets the page size, and
				// zero or any other negative keeps the provider's setting.
				if (perPage == -1) {
					dataProvider.setQueryAll(true);
				} else if (perPage > 0) {
					dataProvider.setPerPageCount(perPage);
				}

			}

			dataProvider.loadData();
			List datas = (List) dataProvider.getData();
			// If a page beyond the first comes back empty, for example page 5 after its last rows
			// were deleted, the provider steps back to page 4 and reloads once; it does not step
			// back further if that page is empty too.
			if (dataProvider.getCurrentPageNumber() > 1
					&& datas.size() == 0) {
				// 当前页没有数据时退回到上一页重新加载
				dataProvider.setCurrentPageNumber(dataProvider
						.getCurrentPageNumber() - 1);
				dataProvider.loadData();
			}

		}
		return (List) dataProvider.getData();
	}

	/**
	 * Returns row records as "[...]" script text. When test data is enabled in the form properties
	 * and the provider is a QueryForm, the stored test data is returned instead, wrapped in
	 * brackets unless already bracketed, or "[]" when absent; in that case nothing is loaded and
	 * no dictionary work is done.
	 */
	public static String buildJSonData(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		boolean isTestDataEnable = (Boolean) MFormContext.getFormProperties()
				.isTestDataEnable();
		if (isTestDataEnable && dataProvider instanceof QueryForm) {
			// means test data
			String testData = ((QueryForm) dataProvider).getTestData();
			if (testData != null) {
				if (testData.trim().startsWith("[")
						&& testData.trim().endsWith("]")) {
					return testData;
				} else {
					return "[" + testData + "]";
				}
			} else {
				return "[]";
			}

		}

		// The dictionary map must exist before rows are written, so digital_dict cells can cache
		// their option lists in it.
		initCellDictMap();
		StringBuilder sb = new StringBuilder(50000);

		// The returned list is not used here; the rows are read back from the provider by the
		// private overload.
		loadDataForDataGrid(context, dataGrid, dataProvider);
		buildJSonData(context, dataGrid, dataProvider, sb);
		// 自定义初始加载
		if ("treeGrid".equals(dataGrid.getRenderType())) {
			// 表示是treegrid，需要初始加载第二层数据
			// 自定义查询不支持初始加载！！！！！
			boolean isCustomLoad = false;
			if (dataProvider instanceof QueryForm) {
				String dataProcessor = ((QueryForm) dataProvider)
						.getDataProcessor();
				if (!FacesUtils.isEmpty(dataProcessor)) {
					isCustomLoad = true;
				}
			}
			// Tree grids with an initLevel of 2 or more get their lower levels appended to the
			// same buffer right after the top level, unless the QueryForm has a dataProcessor.
			// initLevel is reset to 0 only after the recursion, because buildJSonDataForTreeGrid
			// compares each level against it; the reset keeps later calls from preloading again.
			if (!isCustomLoad) {
				List dataList = (List) dataProvider.getData();
				if (dataList != null && dataList.size() > 0) {
					Integer initLevel = dataGrid.getInitLevel();
					if (initLevel != null && initLevel >= 2) {
						buildJSonDataForTreeGrid(context, dataGrid,
								dataProvider, sb, 2);
						// 初始化加载之后就置为0
						dataGrid.setInitLevel(0);
					}
				}
			}
		}

		return "[" + sb.toString() + "]";
	}

	/**
	 * Loads and appends child rows for every record of the current level, then recurses one level
	 * deeper while levelNum stays within initLevel. With initLevel 3, level 2 children are
	 * appended for each top record, level 3 for each of those, and level 4 returns at once. Only
	 * QueryForm providers load children; other providers add nothing.
	 */
	private static void buildJSonDataForTreeGrid(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider, StringBuilder sb,
			int levelNum) {

		if (levelNum > dataGrid.getInitLevel()) {
			return;
		}
		List dataList = (List) dataProvider.getData();
		if (dataList != null && dataList.size() > 0) {
			for (Object obj : dataList) {
				Object data = obj;
				if (dataProvider instanceof QueryForm) {
					// 设置查询过滤参数
					QueryForm queryForm = (QueryForm) dataProvider;
					// The filter list is replaced by an empty one and refilled from the request
					// for each record, so conditions added for earlier records do not pile up.
					queryForm
							.setFilterCondtions(new ArrayList<QueryItem>());

					// load filter
					setFilterConditionForQueryForm(context, dataGrid,
							(QueryForm) dataProvider);
					MFacesContext.getCurrentInstance().getExternalContext()
							.getRequestMap().put(ROW_VAR, data);
					// The record's primary key, read through the published row, becomes the
					// foreign key value that the next load filters on; a record whose key is null
					// gets no children.
					Object valueObj = context.getApplication()
							.evaluateExpressionGet(
									context,
									"#{" + ROW_VAR + "."
											+ dataGrid.getPrimaryKey() + "}",
									Object.class);
					if (valueObj != null) {

						String foreignKeyValue = valueObj.toString();
						// 设置父节点的ID
						dataGrid
								.setForeignKeyValue(foreignKeyValue);
						((QueryForm) dataProvider).setOwner(dataGrid);
						dataProvider.loadData();
						buildJSonData(context, dataGrid, dataProvider, sb);
						List dataList2 = (List) dataProvider.getData();
						if (dataList2 != null && dataList2.size() > 0) {
							buildJSonDataForTreeGrid(context, dataGrid,
									dataProvider, sb, levelNum + 1);
						}
					}

				}
			}
			return;
		}
	}

	/**
	 * Appends one object literal per non-null record, separated by commas. Each object holds the
	 * DataRow cell values, then HiddenCells values, then for editable grids the record properties
	 * returned by the data object helper for the used property names, then the tree-grid icon and
	 * isFolder, and enabled:false for disabled rows. Returns without writing when there are no
	 * rows.
	 */
	private static void buildJSonData(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider, StringBuilder sb) {
		List dataList = (List) dataProvider.getData();
		if (dataList == null || dataList.size() <= 0) {
			return;
		}

		Map cellDictMap = getCellDictMap();

		int startNum = 1;
		for (Object obj : dataList) {
			if (obj == null) {
				continue;
			}
			Object data = obj;
			MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestMap().put(ROW_VAR, data);
			// row
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("{");

			for (MUIComponent uc : dataGrid.getChildren()) {
				if (uc instanceof DataRow) {
					// cell
					int j = startNum;
					for (MUIComponent child : uc.getChildren()) {
						if (child instanceof DataCell) {
							DataCell dc = (DataCell) child;

							Object valueKey = null;
							// 设置过滤权限，是否显示该Cell的数据
							Boolean rendered = (Boolean) dc.getAttributes()
									.get("rendered");
							// A rendered attribute of false leaves the key out of the row
							// entirely, so no comma is written for it either.
							if (rendered != null && rendered == false) {
								continue;
							}

							// A comma is needed unless this is the first key of the current
							// record, which is the case when the last character is the record's
							// opening brace.
							if (sb.length() > 1) {
								if (!"{".equals(sb.substring(sb.length() - 1))) {
									sb.append(",");
								}

							}

							String keyName = dc.getPropertyName();

							if (keyName != null) {
								boolean isProperty = dc.isProperty();
								// Property cells read their value from the published record
								// through #{record.<propertyName>}, so a dotted name walks nested
								// properties. Other cells use their own value, which may be an
								// expression evaluated against the same record. SDO DataObject
								// values are written as an empty string and get no dict label.
								if (isProperty) {
									if (logger.isWarnEnabled()) {
										// A value expression on a property cell is not used for
										// the row data, hence the warning.
										if (dc.getValueExpression("value") != null) {
											logger.warn("the cell isProperty() is true,so you should not set its value to :"
													+ dc.getValue());
										}
									}

									Object v = null;
									if (StringUtils.isNotEmpty(keyName)) {
										v = context
												.getApplication()
												.evaluateExpressionGet(
														context,
														"#{" + ROW_VAR + "."
																+ keyName + "}",
														Object.class);
										// 对象类型不处理！
										if (v instanceof DataObject) {
											appendJsonData(sb, keyName, null,
													dc);
										} else {
											appendJsonData(sb, keyName, v, dc);
											// for digital_dict type！！！!
											valueKey = v;
										}
									}
								} else {
									if (StringUtils.isNotEmpty(keyName)) {
										if (dc.getValue() instanceof DataObject) {
											appendJsonData(sb, keyName, null,
													dc);
										} else {
											appendJsonData(sb, keyName,
													dc.getValue(), dc);
											valueKey = dc.getValue();
										}
									}
								}
							} else {
								// A cell with no propertyName gets the key colN with an empty
								// value and, since valueKey stays null, no dict label.
								if (logger.isWarnEnabled()) {
									logger.warn("the "
											+ j
											+ "th column(id:"
											+ dc.getId()
											+ ")'s propertyName is null.");
								}
								appendJsonData(sb, DEFAULT_COL_PREFIX + j,
										null, dc);
							}

							// For digital_dict cells with a value, the option list is fetched once
							// per grid and cell and cached in the thread map; an empty fetch is
							// not cached, so it is tried again on the next row. The label key
							// holds the label of a matching option, or the raw value when none
							// matches. Matching uses equals, so an Integer 1 does not match an
							// option value of "1".
							if ("digital_dict".equals(dc.getDisplayType())) {
								String key = dataGrid.getClientId(context)
										+ "_" + dc.getClientId(context);
								// find label!!!
								// 找到对应valueKey的lable
								if (valueKey != null && cellDictMap != null) {
									if (cellDictMap.get(key) == null) {
										List kids = RenderKitUtils
												.getSelectItems(context, dc,
														CommonDBServiceProxy
																.getInstance());
										if (kids != null && kids.size() > 0) {
											cellDictMap
													.put(dataGrid
																.getClientId(context)
																+ "_"
																+ dc.getClientId(context),
															kids);
										}
									}

									boolean isSet = false;
									List dictSelectItems = (List) cellDictMap
											.get(key);
									if (dictSelectItems != null
											&& dictSelectItems.size() > 0) {
										for (Object selectObj : dictSelectItems) {
											MSelectItem selectItem = (MSelectItem) selectObj;
											if (valueKey.equals(selectItem
													.getValue())) {
												if (StringUtils
														.isNotEmpty(keyName)) {
													sb.append(",")
															.append(keyName)
															.append(CELL_DICT_LABEL_SUFFIX)
															.append(":'")
															.append(RenderKitUtils.convertSpecialCharacter(String.valueOf(selectItem
																	.getLabel())))
															.append("'");
												} else {
													sb.append(",")
															.append(DEFAULT_COL_PREFIX)
															.append(j)
															.append(CELL_DICT_LABEL_SUFFIX)
															.append(":'")
															.append(RenderKitUtils.convertSpecialCharacter(String.valueOf(selectItem
																	.getLabel())))
															.append("'");
												}
												isSet = true;
											}
										}

										if (!isSet) {
											// 没有命中value，使用原始值即可
											if (StringUtils.isNotEmpty(keyName)) {
												sb.append(",")
														.append(keyName)
														.append(CELL_DICT_LABEL_SUFFIX)
														.append(":'")
														.append(RenderKitUtils.convertSpecialCharacter(valueKey.toString()))
														.append("'");
											} else {
												sb.append(",")
														.append(DEFAULT_COL_PREFIX)
														.append(j)
														.append(CELL_DICT_LABEL_SUFFIX)
														.append(":'")
														.append(RenderKitUtils.convertSpecialCharacter(valueKey.toString()))
														.append("'");
											}
										}
									}
								}
							}

							j++;
						}
					}

				} else if (uc instanceof HiddenCells) {
					// hidden cells
					for (MUIComponent child : uc.getChildren()) {
						// Hidden cells add their value to every record, whether or not they were
						// marked rendered; each key is preceded by a comma unless it is the first
						// in the record.
						if (child instanceof HiddenCell) {
							HiddenCell dc = (HiddenCell) child;
							if (sb.charAt(sb.length() - 1) != '{') {
								sb.append(",");
							}
							appendJsonData(sb, dc.getPropertyName(),
									dc.getValue(), child);
						}
					}
				}

			}
			// find hidden field
			if (isEditGrid(context, dataGrid, dataGrid)) {
				// Only editable grids get the extra properties. usedProperties lists the names
				// already tied to cells; each entry of the map the helper returns is written with
				// no cell attached, so number patterns and digital_dict array handling do not
				// apply to these values.
				if (sb.length() > 0) {
					// 只有在编辑的时候才需要处理

					List<String> usedProperties = findUsedProperties(dataGrid);

					Map<String, Object> excludes = new HashMap<String, Object>();

					if (usedProperties.size() > 0) {
						excludes = DataObjectHandlerHelper.get(dataProvider)
								.getProperties(data, usedProperties);
					}
					for (Map.Entry<String, Object> entry : excludes.entrySet()) {
						sb.append(",");
						appendJsonData(sb, entry.getKey(), entry.getValue(),
								null);
					}
				}
			}

			// For tree grids, the first DataGridNodeType whose expression is true for this record
			// supplies the node icon and folder flag; when none matches there is no icon and the
			// node is a folder.
			if ("treeGrid".equals(dataGrid.getRenderType())) {
				String icon = getIconOfTreeGridNode(context, dataGrid);
				if (!FacesUtils.isEmpty(icon)) {
					sb.append(",icon:\"").append(icon).append("\"");
				}
				boolean isFolder = isFolderOfTreeGridNode(context, dataGrid);
				if (isFolder) {
					sb.append(",isFolder:true");
				} else {
					sb.append(",isFolder:false");
				}
			}

			// disabledExpression is evaluated per record, with the record still published in
			// request scope.
			boolean disabled = isDisabledOfDataGridData(context, dataGrid);
			if (disabled) {
				sb.append(",enabled:false");
			}
			sb.append("}");

		}

	}

	/**
	 * Wraps the expression as #{...}; a null result means enabled, and a non-Boolean result throws
	 * ClassCastException.
	 */
	private static boolean isDisabledOfDataGridData(MFacesContext context,
			DataGrid dataGrid) {

		String disabledExp = dataGrid.getDisabledExpression();
		if (!FacesUtils.isEmpty(disabledExp)) {
			Object value = context.getApplication().evaluateExpressionGet(
					context, "#{" + disabledExp + "}", Object.class);
			if (value != null) {
				return (Boolean) value;
			}
		}
		return false;
	}

	/**
	 * Returns the icon of the matching node type as a resource URL, but only when that node type
	 * has an id.
	 */
	private static String getIconOfTreeGridNode(MFacesContext context,
			DataGrid dataGrid) {

		DataGridNodeType nodeType = getDataGridNodeType(context, dataGrid);
		if (nodeType != null) {
			if (!FacesUtils.isEmpty(nodeType.getId())) {
				return RenderKitUtils.encodeResourceURL(context,
						nodeType.getIcon());
			}
		}

		return null;
	}

	private static boolean isFolderOfTreeGridNode(MFacesContext context,
			DataGrid dataGrid) {

		DataGridNodeType nodeType = getDataGridNodeType(context, dataGrid);
		if (nodeType != null) {
			return nodeType.isFolder();
		}
		return true;
	}

	/**
	 * Checks DataGridNodeType children in order and returns the first whose typeExpression
	 * evaluates to true for the published record, or null. A non-Boolean result throws
	 * ClassCastException.
	 */
	private static DataGridNodeType getDataGridNodeType(MFacesContext context,
			DataGrid dataGrid) {

		// 只有树形结构才有节点图标
		for (Object obj : dataGrid.getChildren()) {
			if (obj instanceof DataGridNodeType) {
				DataGridNodeType nodeType = (DataGridNodeType) obj;

				Object value = context.getApplication().evaluateExpressionGet(
						context,
						"#{" + nodeType.getTypeExpression() + "}",
						Object.class);
				if (value != null) {
					if ((Boolean) value) {
						return nodeType;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds a valid equality filter item on key; the operator is "equal" whatever the field type.
	 */
	public static QueryItem constructRelatedQueryField(QueryForm queryForm,
			String key, String value) {

		QueryItem field = new QueryItem();
		field.setKey(key);

		field.setValue(value);
		field.setValid("true");
		field.setOperator("equal");

		return field;
	}

	/**
	 * Uses the given operator when it is not blank. Otherwise the field type decides: string
	 * fields get "like", all others "equal". The type lookup throws for a key that is not a
	 * property path of the form's data object.
	 */
	private static QueryItem constructQueryField(QueryForm queryForm,
			String key, String value, String operator) {

		QueryItem field = new QueryItem();
		field.setKey(key);

		field.setValue(value);
		field.setValid("true");

		if (operator != null && (operator.trim().length() > 0)) {
			field.setOperator(operator);
		} else {
			String typeName = getQueryFieldTypeName(queryForm, key);
			if (DataObjectHelper.isType(typeName,
					new String[] { "string" })) {

				field.setOperator("like");
			} else {
				field.setOperator("equal");
			}
		}

		return field;
	}

	/**
	 * Follows a dotted path through SDO types and returns the last segment's type name. For
	 * "owner.name" it looks up owner on the root type, then name on owner's type. A missing
	 * segment throws RuntimeException.
	 */
	private static String getQueryFieldTypeName(QueryForm queryForm,
			String field) {
		Type parent = queryForm.getDataObject().getType();
		String[] properties = field.split("\\.");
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
	 * Same walk as getQueryFieldTypeName, but it answers false instead of throwing, also when the
	 * form has no data object; constructAdvancedFilter uses it to drop criteria on unknown fields.
	 */
	private static boolean isQueryFieldPath(QueryForm queryForm, String field) {
		if (queryForm.getDataObject() == null) {
			return false;
		}
		Type parent = queryForm.getDataObject().getType();
		for (String property : field.split("\\.")) {
			if (parent == null) {
				return false;
			}
			Property propertyType = parent.getProperty(property);
			if (propertyType == null) {
				return false;
			}
			parent = propertyType.getType();
		}
		return true;
	}

	/**
	 * Reads the filter from request parameter "<gridId>_mfilter", keyed by the component id rather
	 * than the client id. The value is either a bare array, treated as basicFilter, or an object
	 * with basicFilter and/or advancedFilter. Basic criteria become QueryItems on the form's
	 * filter list; advanced criteria become one condition string stored on the form and in the
	 * session attribute "_advancedFilter_". When the parameter is missing or blank, nothing
	 * changes, the session attribute included.
	 */
	private static void setFilterConditionForQueryForm(MFacesContext context,
			DataGrid dataGrid, QueryForm queryForm) {

		// bean.renderer.firstToolbar_mfilter='[{fieldName: "participant.owner.id",operator: "equals",value: "299e3042-9db4-4004-9f68-aaf600a67fc6"}]'

		String filterKey = dataGrid.getId() + "_mfilter";

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();

		String filters = requestParameterMap.get(filterKey);

		if (filters != null && filters.trim().length() > 0) {

			filters = filters.trim();

			// A bare array such as [{fieldName:"code",value:"7"}] is wrapped as
			// {basicFilter:[...]} so both forms go through the same parsing.
			if (filters.startsWith("[") && filters.endsWith("]")) {
				if (MFormContext.getParameter("configUUID") != null){
					MFormContext.getParameter("configUUID").trim().length();
				}
					filters = "{basicFilter:" + filters + "}";
			}

			// Text that is not a valid JSON object makes fromObject throw.
			JSONObject jsonObject = JSONObject.fromObject(filters);
			if (jsonObject.has("basicFilter")) {
				JSONArray criteriaArray = jsonObject
						.getJSONArray("basicFilter");
				if (criteriaArray != null && criteriaArray.size() > 0) {
					for (Iterator it = criteriaArray.iterator(); it.hasNext();) {
						JSONObject criteria = (JSONObject) it.next();
						String fieldName = null;
						String operator = null;
						String value = null;
						if (criteria.has("fieldName")) {
							fieldName = criteria.getString("fieldName");
						}
						if (criteria.has("operator")) {
							operator = criteria.getString("operator");
						}
						if (criteria.has("value")) {
							value = criteria.getString("value");
						}

						// Criteria with a blank field name or blank value are skipped; a missing
						// operator is left to constructQueryField's type-based default.
						if (fieldName != null && fieldName.trim().length() > 0
								&& value != null
								&& value.trim().length() > 0
								&& !"".equals(value)) {

							QueryItem field = constructQueryField(queryForm,
									fieldName, value, operator);
							queryForm.getFilterConditions().add(field);
						}
					}

				}
			}

			HttpServletRequest request = (HttpServletRequest) context
					.getExternalContext().getRequest();
			// getSession() creates a session when none exists, so every request carrying a filter
			// has one afterwards.
			HttpSession session = request.getSession();
			// The session attribute is cleared to "" whenever a filter parameter is present
			// without a non-empty advancedFilter array, so an earlier advanced filter does not
			// stay in the session.
			if (jsonObject.has("advancedFilter")) {
				JSONArray criteriaArray = jsonObject
						.getJSONArray("advancedFilter");
				if (criteriaArray != null && criteriaArray.size() > 0) {
					queryForm.setAdvancedFilterJSONArray(criteriaArray);
					// All top-level criteria share one buffer, so a second top-level group is
					// joined by its own operator and a second top-level leaf by AND.
					StringBuffer advancedFilter = new StringBuffer();
					for (Iterator it = criteriaArray.iterator(); it.hasNext();) {
						JSONObject criteria = (JSONObject) it.next();
						constructAdvancedFilter(queryForm, criteria,
								advancedFilter);
					}
					session.setAttribute("_advancedFilter_",
							advancedFilter.toString());
					queryForm.setAdvancedFilter(advancedFilter.toString());
				} else {
					session.setAttribute("_advancedFilter_", "");
				}

			} else {
				session.setAttribute("_advancedFilter_", "");
			}

		}

		return;

	}

	/**
	 * Appends one criterion to the condition text, recursing into groups. A node whose
	 * _constructor is "AdvancedCriteria" opens "(1=1", appends its children and closes ")". Leaves
	 * are always joined with " AND "; a group's operator only sets the word in front of the group
	 * itself, OR unless it reads AND in any case, and no word is placed before a group that starts
	 * the buffer or follows "(". Example: a group holding one leaf on a numeric age with value 3
	 * yields "(1=1 AND  <alias> <op> 3 )".
	 */
	private static void constructAdvancedFilter(QueryForm queryForm,
			JSONObject filter, StringBuffer advancedFilter) {
		if (filter != null) {
			boolean isAdvanced = false;
			if (filter.has("_constructor")
					&& "AdvancedCriteria".equals(filter.get("_constructor"))) {
				// is advanced filter
				isAdvanced = true;
			}
			if (isAdvanced) {
				if (filter.has("criteria")) {
					JSONArray criteriaArray = filter.getJSONArray("criteria");
					// An empty criteria array adds nothing, not even the parentheses.
					if (criteriaArray != null && criteriaArray.size() > 0) {
						if (advancedFilter.length() > 0
								&& !advancedFilter.toString().endsWith("(")) {
							String operator = "OR";
							if (filter.has("operator")) {
								if ("AND".equalsIgnoreCase(filter
										.getString("operator").trim())) {
									operator = "AND";
								}
							}
							advancedFilter.append(" " + operator + " ");
						}
						advancedFilter.append("(");
						advancedFilter.append("1=1");
						for (Iterator it = criteriaArray.iterator(); it
								.hasNext();) {
							JSONObject criteria = (JSONObject) it.next();
							constructAdvancedFilter(queryForm, criteria,
									advancedFilter);
						}
						advancedFilter.append(")");
					}
				}

			} else {
				String fieldName = null;
				String operator = null;
				String value = null;
				if (filter.has("fieldName")) {
					fieldName = filter.getString("fieldName");
				}
				if (filter.has("operator")) {
					operator = filter.getString("operator");
				}
				if (filter.has("value")) {
					value = filter.getString("value");
				}

				if (fieldName != null && fieldName.trim().length() > 0
						&& operator != null && operator.length() > 0) {

					// iContains from the client is treated as a like match.
					if ("iContains".equals(operator)) {
						operator = "like";
					}

					// Criteria on fields that are not property paths of the form's data object are
					// dropped with nothing appended.
					if (!isQueryFieldPath(queryForm, fieldName)) {
						return;
					}

					QueryItem field = new QueryItem();
					field.setKey(fieldName);
					field.setOperator(operator);

					// isNull and notNull need no value and are written as "<alias> <op>"; every
					// other operator needs a non-blank value or the criterion is dropped.
					if (!("isNull".equals(operator) || "notNull"
							.equals(operator))) {
						if (value != null && value.trim().length() > 0) {
							// The length before the joining " AND " is kept so that text can be
							// removed again if a date value fails to parse.
							int filterLength = advancedFilter.length();
							if (advancedFilter.length() > 0
									&& !advancedFilter.toString()
											.endsWith("(")) {
								advancedFilter.append(" AND ");
							}

							// Operators without "like" format the value by field type. Strings are
							// quoted with single quotes doubled. Dates must parse as yyyy-MM-dd,
							// else the criterion is removed; they are then converted by the
							// entity's database adapter, with false passed only when the mapped
							// operator is "<=". Any other type is written bare when it parses as a
							// number, such as 12.5, and quoted otherwise, such as 'abc'.
							if (!operator.contains("like")) {
								String typeName = getQueryFieldTypeName(
										queryForm, fieldName);
								if (DataObjectHelper.isType(typeName,
										new String[] { "string" })) {

									value = "'"
											+ value.replace("'", "''") + "'";
								} else if (DataObjectHelper.isDate(typeName)) {
									// Date oracle mysql sqlserver 不支持?进行转换
									DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory
											.getDBFunctionAdapter(queryForm
													.getEntity());
									try {
										DateFormator.instance().parse(
												"yyyy-MM-dd", value);
									} catch (Exception e) {
										advancedFilter.setLength(filterLength);
										return;
									}
									// >,>=,=始终为起始值yyyy-MM-dd 00:00:00
									// <,<=始终为起始值yyyy-MM-dd 23:59:59
									// 需要注意的是after和before分别问为晚于和早于
									if ("<=".equals(QueryFormPrepareBuilder.operatorMap
											.get(field.getOperator()))) {
										value = dbAdapter.getDateTime(value,
												false);
									} else {
										value = dbAdapter.getDateTime(value,
												true);
									}
								} else {
									try {
										new BigDecimal(value.trim());
										value = value.trim();
									} catch (NumberFormatException e) {
										value = "'"
												+ value.replace("'", "''") + "'";
									}
								}
								advancedFilter.append(" ")
										.append(field.getAliasKey())
										.append(" ")
										.append(QueryFormPrepareBuilder.operatorMap
														.get(field.getOperator()))
										.append(" ").append(value).append(" ");
							} else {

								// Like operators put wildcards inside the quotes: "like" gives
								// '%v%', "%like" gives 'v%', "like%" gives '%v', and any other
								// operator containing "like" gives 'v'. Single quotes in the value
								// are doubled.
								if (operator.equalsIgnoreCase("like")) {
									value = "'%"
											+ value.replace("'", "''") + "%'";
								} else if (operator.equalsIgnoreCase("%like")) {
									value = "'"
											+ value.replace("'", "''") + "%'";
								} else if (operator.equalsIgnoreCase("like%")) {
									value = "'%"
											+ value.replace("'", "''") + "'";
								} else {
									value = "'"
											+ value.replace("'", "''") + "'";
								}

								advancedFilter.append(" ")
										.append(field.getAliasKey())
										.append(" ")
										.append(QueryFormPrepareBuilder.operatorMap
														.get(field.getOperator()))
										.append(" ").append(value).append(" ");
							}

						}
					} else {
						if (advancedFilter.length() > 0
								&& !advancedFilter.toString().endsWith("(")) {
							advancedFilter.append(" AND ");
						}
						advancedFilter
								.append(" ")
								.append(field.getAliasKey())
								.append(" ")
								.append(QueryFormPrepareBuilder.operatorMap
										.get(field.getOperator())).append(" ");
					}

				}
			}
		}
	}

	/**
	 * A non-blank "<gridId>_msort_attr" request parameter is handed to resetOrder; otherwise the
	 * form's order is left as it is.
	 */
	private static void setOrderPropertyForQueryForm(MFacesContext context,
			DataGrid dataGrid, QueryForm queryForm) {
		String sortKey = dataGrid.getId() + "_msort_attr";

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();

		String sortAttr = requestParameterMap.get(sortKey);

		if (sortAttr != null && sortAttr.trim().length() > 0) {
			queryForm.resetOrder(sortAttr);
		}

		return;

	}

	/**
	 * Writes "key:value" with the key unquoted and trimmed. Dots become underscores, so
	 * "owner.name" is written as owner_name, the same name appendJsonField gives the column; a key
	 * starting with a dot is left as is because indexOf must be above 0.
	 */
	private static void appendJsonData(StringBuilder sb, String keyName,
			Object value, MUIComponent dataCell) {
		// 属性路径中的点转换为下划线
		if (keyName.indexOf(".") > 0) {
			keyName = keyName.replace('.', '_');
		}

		String result = convertValue(value, dataCell);
		sb.append(keyName.trim());
		sb.append(":");
		sb.append(result); // value

	}

	/**
	 * Turns a value into script text. null gives ''. Dates become a new Date(...) call built from
	 * the server calendar's fields, whose zero-based month matches the script Date constructor;
	 * milliseconds are dropped. Numbers and booleans are written bare, except a Double or Float on
	 * a DataCell with a formatPattern, which is formatted and quoted: 1234.5 with "#,##0.00" gives
	 * '1,234.50'. Everything else, BigDecimal included, goes through convertSpecialCharacter and
	 * is quoted.
	 */
	private static String convertValue(Object value, MUIComponent dataCell) {
		String valueStr = "''";
		if (value == null) {
			return valueStr;
		}

		if (value instanceof Date) {
			// 浏览器会自动进行时区处理，所以需要空出来数字进行自动处理
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) value);
			StringBuffer newValue = new StringBuffer();
			newValue.append("new Date(");
			newValue.append(c.get(GregorianCalendar.YEAR));
			newValue.append(",");
			newValue.append(c.get(GregorianCalendar.MONTH));
			newValue.append(",");
			newValue.append(c.get(GregorianCalendar.DAY_OF_MONTH));
			newValue.append(",");
			newValue.append(c.get(GregorianCalendar.HOUR_OF_DAY));
			newValue.append(",");
			newValue.append(c.get(GregorianCalendar.MINUTE));
			newValue.append(",");
			newValue.append(c.get(GregorianCalendar.SECOND));
			newValue.append(")");
			valueStr = newValue.toString();
		} else if (value instanceof Integer || value.getClass().equals(int.class) ||
				value instanceof Long || value.getClass().equals(long.class) ||
				value instanceof Float || value.getClass().equals(float.class) ||
				value instanceof Double || value.getClass().equals(double.class) ||
				value instanceof Boolean || value.getClass().equals(boolean.class)) {
			valueStr = value + ""; // no need to addding ''
			if(value != null && dataCell instanceof DataCell && (value instanceof Double || value instanceof Float)){
				String formatPattern = ((DataCell)dataCell).getFormatPattern();
				if(!FacesUtils.isEmpty(value) && (formatPattern != null && formatPattern.trim().length() > 0)){
					DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
					valueStr = "'" + decimalFormat.format(new BigDecimal(valueStr)) + "'";
				}
			}
		} else {
			String v = RenderKitUtils.convertSpecialCharacter(value.toString());
			boolean flag = false;
			// A digital_dict cell whose text contains commas becomes an array of its trimmed
			// non-blank parts, so "a, b,,c" gives ['a','b','c'].
			if (v.indexOf(",") != -1) {
				if (dataCell != null) {
					if (dataCell instanceof DataCell) {
						if ("digital_dict"
								.equals(((DataCell) dataCell).getDisplayType())) {
							String[] vs = v.split(",");
							StringBuffer newValue = new StringBuffer();
							newValue.append("[");
							for (int i = 0; i < vs.length; i++) {
								if (vs[i] != null && vs[i].trim().length() > 0) {
									if (i != 0) {
										newValue.append(",");
									}
									newValue.append("'");
									newValue.append(vs[i].trim());
									newValue.append("'");
								}
							}
							newValue.append("]");
							valueStr = newValue.toString();
							flag = true;
						}

					}
				}
			}
			if (!flag) {
				valueStr = "'" + v + "'";
			}
		}
		return valueStr;
	}

	/**
	 * Editability comes from RenderKitUtils for the component passed; callers in this class pass
	 * the grid itself.
	 */
	public static boolean isEditGrid(MFacesContext context,
			MUIComponent component, DataGrid dataGrid) {
		boolean isEditable = false;
		isEditable = RenderKitUtils.isEditableCurrentComponent(context,
				component);
		return isEditable;
	}

	/*
	 * find data used property
	 */
	private static List<String> findUsedProperties(DataGrid dataGrid) {
		// Collects trimmed property names of rendered property DataCells and of every HiddenCell,
		// each name once, in grid order. Any exception while reading a cell, such as a null
		// propertyName, is caught and that cell is left out.
		List<String> usedProperties = new ArrayList<String>();
		for (MUIComponent uc : dataGrid.getChildren()) {
			if (uc instanceof DataRow) {
				for (MUIComponent child : uc.getChildren()) {
					if (child instanceof DataCell) {
						DataCell dc = (DataCell) child;

						Boolean rendered = (Boolean) dc.getAttributes().get(
								"rendered");
						if (rendered != null && rendered == false) {
							continue;
						}
						try {
							if (dc.isProperty()) {
								if (!usedProperties.contains(dc
										.getPropertyName().trim())) {
									usedProperties.add(dc.getPropertyName()
											.trim());
								}
							}
						} catch (Exception e) {

						}
					}
				}
			} else if (uc instanceof HiddenCells) {
				for (MUIComponent child : uc.getChildren()) {
					if (child instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) child;
						try {

							if (!usedProperties.contains(dc.getPropertyName()
									.trim())) {
								usedProperties.add(dc.getPropertyName().trim());
							}
						} catch (Exception e) {

						}
					}
				}
			}

		}

		if (logger.isDebugEnabled()) {
			logger.debug("object used property is :" + usedProperties);
		}
		return usedProperties;
	}

	/**
	 * Returns "" unless showLineNumber is true; otherwise a row-number column named MRowNum that
	 * cannot be sorted, exported, edited or filtered and is frozen. The title passes through the
	 * resource lookup and falls back to "&nbsp;", and width defaults to 45. Each number is
	 * grid.startLineNumber plus rowNum, so numbering continues across pages, and a blank shows
	 * until startLineNumber is set.
	 */
	private static String getLineNumberField(DataGrid dataGrid) {
		StringBuffer lineNumSB = new StringBuffer();

		Boolean showLineNum = dataGrid.getShowLineNumber();
		if (showLineNum != null && showLineNum) {
			lineNumSB.append("{");
			String lineNumberTitle = dataGrid.getLineNumberTitle();
			// 加入系统资源文件
			lineNumberTitle = Messages.getResourceString(lineNumberTitle);
			if (FacesUtils.isEmpty(lineNumberTitle)) {
				lineNumberTitle = "&nbsp;";
			}
			lineNumSB.append("title:\"").append(lineNumberTitle).append("\"");
			lineNumSB.append(",name:\"").append("MRowNum").append("\"");
			lineNumSB.append(",canSort:").append(false);
			lineNumSB.append(",canExport:").append(false);

			boolean canDragResize = dataGrid.getCanResizeLinerNumber();
			if (canDragResize) {
				lineNumSB.append(",canDragResize:").append(true);
			} else {
				lineNumSB.append(",canDragResize:").append(false);
			}

			lineNumSB.append(",showDefaultContextMenu:").append(false);
			lineNumSB.append(",autoFreeze:").append(true);
			lineNumSB.append(",autoFitEvent:'none'");
			String lineNumberAlign = dataGrid.getLineNumberAlign();
			if (!FacesUtils.isEmpty(lineNumberAlign)) {
				lineNumSB.append(",align:\"").append(lineNumberAlign)
						.append("\"");
			}
			String width = dataGrid.getLineNumberWidth();
			if (!FacesUtils.isEmpty(width)) {
				lineNumSB.append(",width:")
						.append(RenderKitUtils.convertSizeValue(width));
			} else {
				lineNumSB.append(",width:45");
			}
			String height = dataGrid.getLineNumberHeight();
			if (!FacesUtils.isEmpty(height)) {
				lineNumSB.append(",height:").append(
						RenderKitUtils.convertSizeValue(height));
			}

			lineNumSB.append(",canEdit:false");
			lineNumSB.append(",canFilter:false");
			lineNumSB.append(",autoFitWidth:false");
			// 编号取当前页起始号！
			lineNumSB.append(",formatCellValue:function(value, record, rowNum, colNum,grid){if(grid.startLineNumber==null)return '&nbsp;';return grid.startLineNumber+rowNum;}");

			lineNumSB.append("}");
		}
		return lineNumSB.toString();
	}

	/**
	 * Returns the column definitions as "[...]", with the line-number column first when shown.
	 * Columns come from getAllDataCellOfDataGrid. The dictionary map is ensured here and
	 * appendJsonField stores each cell's select items in it, so calling this before buildJSonData
	 * on the same thread lets rows reuse those lists.
	 */
	public static String buildJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		StringBuilder fieldsStr = new StringBuilder(50000);

		initCellDictMap();
		String lineNumStr = getLineNumberField(dataGrid);
		fieldsStr.append(lineNumStr);

		List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);

		if (allDataCell != null && allDataCell.size() > 0) {
			int j = 1;
			for (DataCell dc : allDataCell) {

				// Cells the render kit does not render are skipped before the comma and before j
				// advances.
				boolean isRender = RenderKitUtils.isRenderCurrentComponent(
						context, dc);
				if (!isRender) {
					continue;
				}
				
				if (fieldsStr.length() > 0) {
					fieldsStr.append(",");
				}
				
				Boolean rendered = dc.isRendered();
				if (rendered != null && rendered == false) {
					continue;
				}
				// DataView grids get the shorter DataView definition instead of the full grid
				// column.
				if (dataGrid instanceof DataView) {
					appendJsonFieldForDataView(context, (DataView) dataGrid,
							dataProvider, fieldsStr, dc, j);
				} else {
					appendJsonField(context, dataGrid, dataProvider, fieldsStr,
							dc, j);
				}

				// j counts columns written, so colN names and freezeColumnCount refer to positions
				// among these columns, the line-number column not counted.
				j++;
			}
		}

		return "[" + fieldsStr.toString() + "]";

	}

	/**
	 * Writes one column object: the title through the resource lookup, the cell's client id as
	 * matrixCellId and the field name, followed by optional attributes only when they are set.
	 * Editor and type attributes, relation handlers, a value map or formatter, extension
	 * attributes and validators come last.
	 */
	private static void appendJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc, int index) {
		stringBuilder.append("{");

		String title = dc.getTitle();
		// 资源文件支持
		title = Messages.getResourceString(title);
		if (FacesUtils.isEmpty(title)) {
			title = "&nbsp;";
		}

		stringBuilder.append("title:\"");
		stringBuilder.append(title);
		stringBuilder.append("\"");
		stringBuilder.append(",matrixCellId:\"");
		stringBuilder.append(dc.getClientId(context));
		stringBuilder.append("\"");

		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;
			// Dots become underscores, matching the keys appendJsonData writes into row records.
			fieldName = fieldName.replace('.', '_');
			stringBuilder.append(",name:\"");
			stringBuilder.append(fieldName);
			stringBuilder.append("\"");
		} else {
			// null
			stringBuilder.append(",name:\"");
			stringBuilder.append(DEFAULT_COL_PREFIX);
			stringBuilder.append(index);
			stringBuilder.append("\"");
		}

		// A cell that is not a property is a display-only column: it is never sortable,
		// filterable, exportable or editable, and never marked required.
		boolean isProperty = dc.isProperty();
		Boolean canSort = dc.getCanSort();
		// 主要考虑内嵌组件的数据列，比如下拉框之类的组件时，数据列不是属性而是假字段,只需要显示用吧罗了～
		if (!isProperty || (canSort != null && !canSort.booleanValue())) {
			stringBuilder.append(",canSort:").append(false);
		}
		String emptyCellValue = dc.getEmptyCellValue();
		if (!FacesUtils.isEmpty(emptyCellValue)) {
			stringBuilder.append(",emptyCellValue:\"").append(emptyCellValue)
					.append("\"");
		}

		Boolean canFilter = dc.getCanFilter();
		if (!isProperty || (canFilter != null && !canFilter.booleanValue())) {
			stringBuilder.append(",canFilter:").append(false);
		}
		// 可编辑
		if (isProperty && isEditGrid(context, dataGrid, dataGrid)
				&& dc.isEditable()) {
			// 当前页头字段可编辑！！！！
			if (RenderKitUtils.canEditableCurrentComponent(context, dc)) {
				stringBuilder.append(",canEdit:").append(true);
			} else {
				stringBuilder.append(",canEdit:").append(false);
			}
		} else {
			stringBuilder.append(",canEdit:").append(false);
		}
		Boolean required = dc.getRequired();
		if (isProperty && (required != null && required.booleanValue())) {
			stringBuilder.append(",required:").append(true);
		}

		// 默认值！！！
		String defaultValue = dc.getDefaultValue();
		if (!FacesUtils.isEmpty(defaultValue)) {
			stringBuilder.append(",defaultValue:\"").append(defaultValue)
					.append("\"");
		}

		Boolean showHover = dc.getShowHover();
		if (showHover != null && showHover) {
			stringBuilder.append(",showHover:").append(true);
			String prompt = dc.getPrompt();
			if (!FacesUtils.isEmpty(prompt)) {
				stringBuilder.append(",prompt:\"").append(prompt).append("\"");
			}

			String hoverHTML = dc.getHoverHTML();
			if (!FacesUtils.isEmpty(hoverHTML)) {
				stringBuilder.append(",hoverHTML:\"").append(hoverHTML)
						.append("\"");
			}

		} else if (showHover != null && !showHover) {
			stringBuilder.append(",showHover:").append(false);
		}

		// When the grid allows freezing, null counting as allowed, a column is frozen if the cell
		// says so or its position is within freezeColumnCount; with a count of 2 the first two
		// data columns are frozen.
		Boolean canFreezeFields = dataGrid.getCanFreezeFields();
		if (canFreezeFields == null || canFreezeFields) {
			// 有许可才需要查看是否可冻结
			Boolean frozen = dc.getFrozen();
			if (frozen != null && frozen) {
				stringBuilder.append(",frozen:").append(true);
			} else {
				Integer freezeColumnCount = dataGrid.getFreezeColumnCount();
				if (freezeColumnCount != null && freezeColumnCount >= index) {
					stringBuilder.append(",frozen:").append(true);
				}
			}
		}

		// autoFitWidth is written only when set, so the client default applies otherwise.
		Boolean autoFitWidth = dc.getAutoFitWidth();
		if (autoFitWidth != null && autoFitWidth) {
			stringBuilder.append(",autoFitWidth:").append(true);
		}else if(autoFitWidth != null && !autoFitWidth){
			stringBuilder.append(",autoFitWidth:").append(false);
		}

		Boolean canExport = dc.getCanExport();
		// 主要考虑内嵌组件的数据列，比如下拉框之类的组件时，数据列不是属性而是假字段,只需要显示用吧罗了～
		if (!isProperty || (canExport != null && !canExport.booleanValue())) {
			stringBuilder.append(",canExport:").append(false);
		}

		Boolean canHide = dc.getCanHide();
		if (canHide != null && !canHide.booleanValue()) {
			stringBuilder.append(",canHide:").append(false);
		}

		Boolean canDragResize = dc.getCanDragResize();
		if (canDragResize != null && !canDragResize.booleanValue()) {
			stringBuilder.append(",canDragResize:").append(false);
		}

		boolean allowRowSpanning = dc.getAllowRowSpanning();
		if (allowRowSpanning) {
			stringBuilder.append(",allowRowSpanning:").append(true);
		}

		String operator = dc.getOperator();
		if (!FacesUtils.isEmpty(operator)) {
			stringBuilder.append(",operator:\"").append(operator).append("\"");
		}

		// Width and height from RenderKitUtils are written unquoted.
		String width = RenderKitUtils.getComponentSizeValue(dc, "width");
		if (!FacesUtils.isEmpty(width)) {
			stringBuilder.append(",width:").append(width);
		}
		String height = RenderKitUtils.getComponentSizeValue(dc, "height");
		if (!FacesUtils.isEmpty(height)) {
			stringBuilder.append(",height:").append(height);
		}
		String align = dc.getAlign();
		if (!FacesUtils.isEmpty(align)) {
			stringBuilder.append(",align:\"").append(align).append("\"");
		}

		Boolean showGridSummary = dc.getShowGridSummary();
		if (showGridSummary != null) {
			stringBuilder.append(",showGridSummary:").append(showGridSummary);
		}

		Boolean showGroupSummary = dc.getShowGroupSummary();
		if (showGroupSummary != null) {
			stringBuilder.append(",showGroupSummary:")
					.append(showGroupSummary);
		}

		String summaryTitle = dc.getSummaryTitle();
		if (!FacesUtils.isEmpty(summaryTitle)) {
			stringBuilder.append(",summaryTitle:\"").append(summaryTitle)
					.append("\"");
		}

		// A bracketed summaryFunction such as "['sum','avg']" is written as a literal array; any
		// other value, such as "sum", is written as a quoted name.
		String summaryFunction = dc.getSummaryFunction();
		if (!FacesUtils.isEmpty(summaryFunction)) {
			if (summaryFunction.startsWith("[")
					&& summaryFunction.endsWith("]")) {
				stringBuilder.append(",summaryFunction:")
						.append(summaryFunction);
			} else {
				stringBuilder.append(",summaryFunction:\"")
						.append(summaryFunction).append("\"");
			}
		}

		String summaryValueTitle = dc.getSummaryValueTitle();
		if (!FacesUtils.isEmpty(summaryValueTitle)) {
			stringBuilder.append(",summaryValueTitle:\"")
					.append(summaryValueTitle).append("\"");
		}

		// getGridSummary and getGroupSummary name client functions; each is wrapped so the grid
		// calls name(records, field).
		String getGridSummary = dc.getGetGridSummary();
		if (!FacesUtils.isEmpty(getGridSummary)) {
			stringBuilder
					.append(",getGridSummary:")
					.append("function(records, field){")
					.append("return ")
					.append(getGridSummary)
					.append("(records, field);")
					.append("}");
		}

		String getGroupSummary = dc.getGetGroupSummary();
		if (!FacesUtils.isEmpty(getGroupSummary)) {
			stringBuilder
					.append(",getGroupSummary:")
					.append("function(records, field){")
					.append("return ")
					.append(getGroupSummary)
					.append("(records, field);")
					.append("}");
		}

		String customFunc = dc.getCustomComponentFunction();
		if (!FacesUtils.isEmpty(customFunc)) {
			//实现编辑状态，自定义组件常用功能编写
			 stringBuilder.append(",customComponentFunction:\"")
			 				.append(customFunc).append("\"");
		}
		// Editor and field type are written only for property cells.
		if (isProperty) {
			appendEditorType(context, dataGrid, dataProvider, stringBuilder,
					dc);
			appendFieldType(context, dataGrid, dataProvider, stringBuilder, dc);
		}
		List<MSelectItem> kids = new ArrayList<MSelectItem>();
		// 增加树形选择关联时的函数
		StringBuffer relationJS = new StringBuffer();
		String relationId = dc.getRelationId();
		// A top cell, with no relationId and at least one dependent, gets isTopCell, a changed
		// handler that resets the dependent cells' value maps, and a getEditorValueMap that asks
		// the grid for the top cell's map. A dependent cell that has dependents of its own gets
		// only the changed handler.
		boolean isTopDataCell = isTopDataCell(context, dataGrid, dc);
		if (isTopDataCell) {
			relationJS.append(",isTopCell:true");
			relationJS
					.append(",changed:")
					.append("function(form,item,value){")
					.append("item.grid.resetRelationCellValueMap(item.rowNum,item.colNum,value);}");

			// 表示是从顶级节点单元格获取值得到的！
			relationJS
					.append(",getEditorValueMap:")
					.append("function(values, field, grid){return grid.getTopCellValueMap(values,field);}");
		} else if (hasRelationChildrenDataCell(context, dataGrid, dc)) {
			relationJS
					.append(",changed:")
					.append("function(form,item,value){")
					.append("item.grid.resetRelationCellValueMap(item.rowNum,item.colNum,value);}");
		}

		// append to builder
		stringBuilder.append(relationJS);

		// digital_dict
		kids = RenderKitUtils.getSelectItems(context, dc,
				CommonDBServiceProxy.getInstance());
		// Select items are fetched for every column, not only digital_dict ones, and stored in the
		// thread map when non-empty, replacing any earlier list under the same key.
		if (kids != null && kids.size() > 0) {
			getCellDictMap().put(
					dataGrid.getClientId(context) + "_"
							+ dc.getClientId(context), kids);
		}
		// Only one formatter is written, in this order of precedence: an explicit formatCellValue
		// function, the digital_dict value map, the Custom_Type condition formatter, then
		// formatStyle.
		String formatCellValue = dc.getFormatCellValue();
		if (!FacesUtils.isEmpty(formatCellValue)) {
			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){")
					.append("return ")
					.append(formatCellValue)
					.append("(value,record, rowNum, colNum,grid)")
					.append(";}");
		} else if ("digital_dict".equals(dc.getDisplayType())) {
			if (kids != null && kids.size() > 0) {
				appendValueMap(dc, stringBuilder, kids);
			}
		} else if ("Custom_Type".equals(dc.getDisplayType())) {
			// 自定义类型！
			StringBuilder displayStr = new StringBuilder("[");
			// Each DataCellDisplayType child becomes one object for Matrix.conditionFormatter.
			// Text containing "record" or already in single quotes is written raw as client
			// script; other text is quoted, so an _alt of "Open" becomes _alt:'Open' while
			// record.title stays as written.
			for (MUIComponent cc : dc.getChildren()) {
				if (cc instanceof DataCellDisplayType) {
					DataCellDisplayType displayType = (DataCellDisplayType) cc;
					if (displayStr.length() > 1) {
						displayStr.append(",");
					}
					displayStr.append("{");

					if (displayType.getValue() != null) {
						// The value expression is evaluated on the server and cast to String, so a
						// non-String result throws ClassCastException; a null result is written as
						// null.
						String _value = (String) context
								.getApplication()
								.evaluateExpressionGet(context,
										displayType.getValue(), Object.class);
						if (_value != null
								&& (_value.indexOf("record") < 0 && !(_value
										.startsWith("'") && _value
										.endsWith("'")))) {
							_value = "'" + _value.trim() + "'";
						}
						displayStr.append("_value:").append(_value);
					} else {
						displayStr.append("_value:").append("''");
					}

					if (displayType.getLink() != null) {
						// The link is not evaluated as an expression here; unescapeJava turns
						// escapes such as a doubled backslash into one character before the link
						// is wrapped in double quotes when needed.
						String rawLink = displayType.getLink();
						String _link = rawLink;
						// 避免出现双反斜杠
						_link = StringEscapeUtils.unescapeJava(rawLink);
						if (_link.indexOf("record") != -1) {
							displayStr.append(",_link:").append(_link);
						} else if (_link.startsWith("'") && _link.endsWith("'")) {
							displayStr.append(",_link:").append(_link);
						} else {
							displayStr.append(",_link:").append("\"" + _link + "\"");
						}
					}
					// The condition is evaluated and written raw, so it must yield script text;
					// without one the entry is written with a condition of true.
					if (displayType.getCondition() != null) {
						String _condition = (String) context
								.getApplication()
								.evaluateExpressionGet(context,
										displayType.getCondition(),
										Object.class);
						displayStr.append(",_condition:").append(_condition);
					} else {
						displayStr.append(",_condition:").append("true");
					}
					if (displayType.getActionSourceId() != null) {
						String _actionSourceId = (String) context
								.getApplication().evaluateExpressionGet(
										context,
										displayType.getActionSourceId(),
										Object.class);
						if (_actionSourceId.indexOf("record") != -1) {
							displayStr.append(",_actionSourceId:").append(
									_actionSourceId);
						} else if (_actionSourceId.startsWith("'")
								&& _actionSourceId.endsWith("'")) {
							displayStr.append(",_actionSourceId:").append(
									_actionSourceId);
						} else {
							displayStr.append(",_actionSourceId:").append("'" + _actionSourceId + "'");
						}
					}
					if (displayType.getParams() != null) {
						String _params = (String) context.getApplication()
								.evaluateExpressionGet(context,
										displayType.getParams(), Object.class);
						displayStr.append(",_params:").append(_params);
					}
					if (displayType.getType() != null) {
						if (displayType.getType().startsWith("'")
								&& displayType.getType().endsWith("'")) {
							displayStr.append(",_type:").append(displayType.getType());
						} else {
							displayStr.append(",_type:").append("'" + displayType.getType() + "'");
						}
					}

					if (displayType.getAlt() != null) {
						if (displayType.getAlt().indexOf("record") != -1) {
							displayStr.append(",_alt:").append(
									displayType.getAlt());
						} else if (displayType.getAlt().startsWith("'")
								&& displayType.getAlt().endsWith("'")) {
							displayStr.append(",_alt:").append(
									displayType.getAlt());
						} else {
							displayStr.append(",_alt:").append("'" + displayType.getAlt() + "'");
						}
					}
					displayStr.append("}");
				}
			}
			displayStr.append("]");
			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){")
					.append("return Matrix.conditionFormatter(value,")
					.append(displayStr)
					.append(",record, rowNum, colNum,grid)")
					.append(";}");
			stringBuilder.append(",displayType:\"").append("Custom_Type")
					.append("\"");
		} else if (StringUtils.isNotEmpty(dc.getFormatStyle())) {
			String formatPattern = dc.getFormatPattern();
			// A 12-hour "hh:mm" in the pattern is sent as "HH:mm", so "yyyy-MM-dd hh:mm" becomes
			// "yyyy-MM-dd HH:mm". The style and pattern are quoted as given.
			if (formatPattern != null && formatPattern.indexOf("hh:mm") >= 0) {
				// 12小时制，需要改为24小时制
				formatPattern = formatPattern.replace("hh:mm", "HH:mm");
			}

			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){return Matrix.formatter(value,")
					.append("'" + dc.getFormatStyle() + "'").append(",")
					.append("'" + formatPattern + "'")
					.append(", record, rowNum, colNum,grid)").append(";}");
		}

		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if (!FacesUtils.isEmpty(extAttribute)) {
			stringBuilder.append(extAttribute);
		}
		// 验证信息
		String validators = RenderKitUtils
				.renderValidatorForComponent(context, dc);
		// Validators from the render kit are attached as given when there are any.
		if (!FacesUtils.isEmpty(validators)) {
			stringBuilder.append(",validators:").append(validators);
		}

		stringBuilder.append("}");
	}

	/**
	 * Same rule as DataCellRenderer.isTopDataCell: no relationId of its own and at least one
	 * DataCell pointing at it.
	 */
	public static boolean isTopDataCell(MFacesContext context,
			DataGrid dataGrid, DataCell dc) {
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
	 * Scans only the direct DataRow children of the grid and returns true at the first DataCell
	 * whose relationId equals dc's client id.
	 */
	public static boolean hasRelationChildrenDataCell(MFacesContext context,
			DataGrid dataGrid, DataCell dc) {
		List rows = dataGrid.getChildren();
		String clientId = dc.getClientId(context);
		if (rows != null && rows.size() > 0) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				MUIComponent mui = (MUIComponent) it.next();
				if (mui instanceof DataRow) {
					List cells = mui.getChildren();
					if (cells != null && cells.size() > 0) {
						// has cell
						for (Iterator it2 = cells.iterator(); it2.hasNext();) {
							MUIComponent cell = (MUIComponent) it2.next();
							if (cell instanceof DataCell) {
								String relationId = ((DataCell) cell)
										.getRelationId();
								if (clientId.equals(relationId)) {
									// 父级cellId
									return true;
								}
							} // end DataCell
						} // end for cells
					} // end mui rows children size

				} // end DataRow
			} // end for all children of datagrid

		}

		return false;
	}

	/**
	 * DataView columns carry only name, type, formatter and extension attributes. The property
	 * named by tileProperty becomes an image field whose URL prefix has placeholders resolved and
	 * the context path added. Unlike the grid version, Custom_Type links are evaluated as
	 * expressions, _value is written unquoted, the condition formatter gets only the record after
	 * its list, and formatStyle passes the pattern unchanged with no row arguments.
	 */
	private static void appendJsonFieldForDataView(MFacesContext context,
			DataView dataView, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc, int index) {
		stringBuilder.append("{");

		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;
			fieldName = fieldName.replace('.', '_');
			stringBuilder.append("name:\"").append(fieldName).append("\"");
		} else {
			// null
			stringBuilder.append("name:\"").append(DEFAULT_COL_PREFIX)
					.append(index).append("\"");
		}

		boolean isProperty = dc.isProperty();

		if (isProperty && propertyName != null) {
			if (propertyName.equals(dataView.getTileProperty())) {
				// image type
				stringBuilder.append(",type:'image'");

				// image prefix
				if (dataView.getImageURLPrefix() != null) {
					stringBuilder
							.append(",imageURLPrefix:'")
							.append(RenderKitUtils.encodeContextPathURL(
									context,
									RenderKitUtils.resolvePlaceholders(dataView
											.getImageURLPrefix()))).append("'");
				}
			} else {
				appendFieldType(context, dataView, dataProvider, stringBuilder,
						dc);
			}
		}

		// formatCell
		String formatCellValue = dc.getFormatCellValue();
		if (!FacesUtils.isEmpty(formatCellValue)) {
			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){")
					.append("return ")
					.append(formatCellValue)
					.append("(value,record, rowNum, colNum,grid)")
					.append(";}");
		} else if ("digital_dict".equals(dc.getDisplayType())) {
			List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, dc,
					CommonDBServiceProxy.getInstance());
			if (kids != null && kids.size() > 0) {
				appendValueMap(dc, stringBuilder, kids);
			}
		} else if ("Custom_Type".equals(dc.getDisplayType())) {
			// 自定义类型！
			StringBuilder displayStr = new StringBuilder(200);
			displayStr.append("[");
			for (MUIComponent cc : dc.getChildren()) {
				if (cc instanceof DataCellDisplayType) {
					DataCellDisplayType displayType = (DataCellDisplayType) cc;
					if (displayStr.length() > 1) {
						displayStr.append(",");
					}
					displayStr.append("{");

					if (displayType.getValue() != null) {
						String _value = (String) context
								.getApplication()
								.evaluateExpressionGet(context,
										displayType.getValue(), Object.class);
						displayStr.append("_value:").append(_value);
					}
					if (displayType.getLink() != null) {
						String _link = (String) context.getApplication()
								.evaluateExpressionGet(context,
										displayType.getLink(), Object.class);

						if (_link.indexOf("record") != -1) {
							displayStr.append(",_link:").append(_link);
						} else if (_link.startsWith("'") && _link.endsWith("'")) {
							displayStr.append(",_link:").append(_link);
						} else {
							displayStr.append(",_link:").append("'" + _link + "'");
						}
					}
					if (displayType.getCondition() != null) {
						String _condition = (String) context
								.getApplication().evaluateExpressionGet(
										context, displayType.getCondition(),
										Object.class);
						displayStr.append(",_condition:").append(_condition);
					} else {
						displayStr.append(",_condition:").append("true");
					}

					if (displayType.getActionSourceId() != null) {
						String _actionSourceId = (String) context
								.getApplication().evaluateExpressionGet(
										context,
										displayType.getActionSourceId(),
										Object.class);
						if (_actionSourceId.indexOf("record") != -1) {
							displayStr.append(",_actionSourceId:").append(
									_actionSourceId);
						} else if (_actionSourceId.startsWith("'")
								&& _actionSourceId.endsWith("'")) {
							displayStr.append(",_actionSourceId:").append(
									_actionSourceId);
						} else {
							displayStr.append(",_actionSourceId:").append(
									"'" + _actionSourceId + "'");
						}
					}
					if (displayType.getParams() != null) {
						String _params = (String) context.getApplication()
								.evaluateExpressionGet(context,
										displayType.getParams(), Object.class);
						displayStr.append(",_params:").append(_params);
					}
					if (displayType.getType() != null) {
						if (displayType.getType().startsWith("'")
								&& displayType.getType().endsWith("'")) {
							displayStr.append(",_type:").append(displayType.getType());
						} else {
							displayStr.append(",_type:").append("'" + displayType.getType() + "'");
						}
					}
					if (displayType.getAlt() != null) {
						if (displayType.getAlt().indexOf("record") != -1) {
							displayStr.append(",_alt:").append(
									displayType.getAlt());
						} else if (displayType.getAlt().startsWith("'")
								&& displayType.getAlt().endsWith("'")) {
							displayStr.append(",_alt:").append(
									displayType.getAlt());
						} else {
							displayStr.append(",_alt:").append("'" + displayType.getAlt() + "'");
						}
					}
					displayStr.append("}");
				}
			}
			displayStr.append("]");
			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){")
					.append("return Matrix.conditionFormatter(value,")
					.append(displayStr).append(",record)").append(";}");
			stringBuilder.append(",displayType:\"").append("Custom_Type")
					.append("\"");
		} else if (StringUtils.isNotEmpty(dc.getFormatStyle())) {
			stringBuilder
					.append(",formatCellValue:")
					.append("function(value, record, rowNum, colNum,grid){return Matrix.formatter(value,")
					.append("'" + dc.getFormatStyle() + "'").append(",")
					.append("'" + dc.getFormatPattern() + "'").append(")")
					.append(";}");
		}

		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if (!FacesUtils.isEmpty(extAttribute)) {
			stringBuilder.append(extAttribute);
		}

		stringBuilder.append("}");
	}

	/**
	 * Writes the options as a map from quoted value to quoted label under both valueMap and
	 * displayValueMap. With addEmptyItem an empty value is put first, labelled with emptyItemLabel
	 * or left blank: options 1 Yes and 0 No with label "--" give {'':'--','1':'Yes','0':'No'}.
	 */
	private static void appendValueMap(DataCell dc,
			StringBuilder stringBuilder, List<MSelectItem> kids) {

		List<MSelectItem> newKids = new ArrayList<MSelectItem>();
		MSelectItem firstItem = null;
		if (dc.isAddEmptyItem()) {
			if (dc.getEmptyItemLabel() == null) {
				firstItem = new MSelectItem("", "");
				newKids.add(firstItem);
			} else {
				firstItem = new MSelectItem("", dc.getEmptyItemLabel());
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

		StringBuilder valueMap = new StringBuilder(200);
		StringBuilder displayValueMap = new StringBuilder(200);
		valueMap.append("[");
		displayValueMap.append("{");

		for (MSelectItem item : newKids) {
			if (displayValueMap.length() > 1) {
				displayValueMap.append(",");
			}
			displayValueMap.append("'").append(item.getValue()).append("'")
					.append(":").append("'").append(item.getLabel()).append("'");

			if (valueMap.length() > 1) {
				valueMap.append(",");
			}
			valueMap.append("'").append(item.getValue()).append("'");

		}

		displayValueMap.append("}");
		valueMap.append("]");

		stringBuilder.append(",").append(VALUEMAP).append(":")
				.append(displayValueMap.toString());
		stringBuilder.append(",displayValueMap:").append(
				displayValueMap.toString());


	}

	/**
	 * Writes editorType for property cells, returning early unless the grid is editable or the
	 * cell can be filtered. ComboBox maps to select, MultiFilteringSelect to select with
	 * multiple:true, the user and department selectors to Text, any other non-empty editor name is
	 * passed on, and an empty one writes nothing.
	 */
	private static void appendEditorType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc) {

		if (dc.isProperty()) {
			if (!(isEditGrid(context, dataGrid, dataGrid) && isEditGridCell(
					context, dc, dc)) && !isCanFilterCell(dataGrid, dc)) {
				return;
			}

			String editor = dc.getEditor();
			if ("ComboBox".equals(editor)) {
				stringBuilder.append(",").append(EDITOR_TYPE).append(":")
						.append("'").append("select").append("'");
			}else if ("MultiFilteringSelect".equals(editor)) {
				//多选
				stringBuilder.append(",").append(EDITOR_TYPE).append(":")
						.append("'").append("select").append("'");
				stringBuilder.append(",multiple:true");
			}else if ("SingleUserSelect".equals(editor) || "MultiUserSelect".equals(editor)
					|| "SingleDepSelect".equals(editor) || "MultiDepSelect".equals(editor)) {
				stringBuilder.append(",").append(EDITOR_TYPE).append(":")
						.append("'").append("Text").append("'");
			}else {
				if (StringUtils.isNotEmpty(editor)) {
					stringBuilder.append(",").append(EDITOR_TYPE).append(":")
							.append("'").append(editor).append("'");
				}
			}
		}
	}

	/**
	 * A cell is filterable unless the grid's showFilterEditor or the cell's canFilter is
	 * explicitly false; null counts as allowed.
	 */
	private static boolean isCanFilterCell(DataGrid dataGrid, DataCell dc) {
		Boolean showFilterEditor = dataGrid.getShowFilterEditor();
		if (showFilterEditor != null) {
			if (!showFilterEditor) {
				return false;
			}
		}
		Boolean canFilter = dc.getCanFilter();
		if (canFilter != null
				&& !canFilter) {
			return false;
		}
		return true;
	}

	/**
	 * Chooses the helper by provider type, "javabean" or "sdo"; any other type is logged and
	 * throws RuntimeException.
	 */
	public static DataObjectHandlerHelper getDataObjectHelper(
			DataProvider provider) {
		if ("javabean".equals(provider.getType())) {
			return new JavaBeanDataObjectHelper(provider);
		} else if ("sdo".equals(provider.getType())) {
			return new SdoDataObjectHelper(provider);
		}
		if (logger.isErrorEnabled()) {
			logger.error("not support provider type:" + provider.getType());
		}
		throw new RuntimeException("not support provider type:"
				+ provider.getType());
	}

	/**
	 * Maps propertyType, ignoring case: boolean gives 'boolean', date and datetime give 'date',
	 * number gives 'float', and anything else, null included, gives 'text'. The helper is created
	 * first, so a provider type other than javabean or sdo throws before anything is written.
	 */
	private static void appendFieldType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc) {
		DataObjectHandlerHelper helper = getDataObjectHelper(dataProvider);
		boolean isBooleanPropertye = false;
		if (dc.getPropertyName() != null && dc.getPropertyName().contains(".")) {
			// cascade property
		}

		if (isBooleanPropertye
				|| "boolean".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",").append(FIELD_TYPE).append(":")
					.append("'").append(FIELD_TYPE_BOOLEAN).append("'");
		} else if ("date".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",").append(FIELD_TYPE).append(":")
					.append("'").append(FIELD_TYPE_DATE).append("'");
		} else if ("datetime".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",").append(FIELD_TYPE).append(":")
					.append("'").append(FIELD_TYPE_DATETIME).append("'");
		} else if ("number".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",").append(FIELD_TYPE).append(":")
					.append("'").append(FIELD_TYPE_FLOAT).append("'");
		} else {
			stringBuilder.append(",").append(FIELD_TYPE).append(":")
					.append("'").append(FIELD_TYPE_TEXT).append("'");
		}

	}

	/**
	 * Any colspan above zero counts, so a colspan of 1 is reported as a span too.
	 */
	public static boolean isCellSpan(DataCell dc) {
		int colSpan = dc.getColspan();
		if (colSpan > 0) {
			return true;
		}
		return false;
	}

	private static boolean isEditGridCell(MFacesContext context,
			MUIComponent component, DataCell cell) {
		String reqPath = context.getExternalContext().getRequestPathInfo();
		String dataCellPath = component.getId();
		boolean isEditable = true;
		return isEditable;
	}

	/**
	 * Collects field names over every DataRow, not only the first: property cells by name, cells
	 * without a name as colN, and each HiddenCell's name. A named cell that is not a property adds
	 * nothing but still advances the counter, and rendered flags are not checked.
	 */
	public static List<String> getAllFieldsOfDataGrid(DataGrid dataGrid) {
		List<String> fields = new ArrayList<String>();
		for (MUIComponent ui : dataGrid.getChildren()) {
			if (ui instanceof DataRow) {

				int j = 1;
				for (MUIComponent uc : ui.getChildren()) {
					if (uc instanceof DataCell) {
						DataCell dc = (DataCell) uc;

						String keyName = dc.getPropertyName();
						if (keyName != null) {
							if (dc.isProperty()) {
								fields.add(keyName);
							}
						} else {
							fields.add(DEFAULT_COL_PREFIX + j);
						}

						j++;
					}
				}
			} else if (ui instanceof HiddenCells) {
				// hidden cells
				for (MUIComponent child : ui.getChildren()) {
					if (child instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) child;
						fields.add(dc.getPropertyName());
					}
				}
			}
		}

		return fields;
	}

	/**
	 * Like getAllFieldsOfDataGrid, but it keeps every named cell, property or not, and leaves out
	 * hidden cells; getHeaderSpansJS indexes this list with 1-based column numbers.
	 */
	public static List<String> getAllDisplayColNamesOfDataGrid(
			DataGrid dataGrid) {
		List<String> fields = new ArrayList<String>();
		for (MUIComponent ui : dataGrid.getChildren()) {
			if (ui instanceof DataRow) {

				int j = 1;
				for (MUIComponent uc : ui.getChildren()) {
					if (uc instanceof DataCell) {
						DataCell dc = (DataCell) uc;
						String keyName = dc.getPropertyName();
						if (keyName != null) {
								fields.add(keyName);
						} else {
							fields.add(DEFAULT_COL_PREFIX + j);
						}
						j++;
					}
				}
			}
		}

		return fields;
	}

	/**
	 * mergeHeaders反应到json中的格式
	 * @param dataGrid
	 * @return String
	 */
	public static String getHeaderSpansJS(DataGrid dataGrid) {
		// Returns null when there are no merge headers. Each MergeHeader lists the names of
		// columns startColNumber through startColNumber+colSpan-1, cut off at the last column:
		// start 2 and span 3 over [a,b,c,d] give ['b','c','d'], over [a,b,c] only ['b','c']. When
		// no child is a MergeHeader the result is "", not null.
		MergeHeaders mergeHeaders = dataGrid.getMergeHeaders();
		if(mergeHeaders == null || mergeHeaders.getChildCount() == 0){
			return null;
		}
		List fields = getAllDisplayColNamesOfDataGrid(dataGrid);

		StringBuffer headerSpansSB = new StringBuffer();
		Iterator iter = mergeHeaders.getChildren().iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof MergeHeader){
				MergeHeader mergeHeader = (MergeHeader)obj;
				if(headerSpansSB.length() > 0){
					headerSpansSB.append(",");
				}
				headerSpansSB.append("{");
				headerSpansSB.append("title:\"").append(mergeHeader.getTitle())
						.append("\"");
				headerSpansSB.append(",fields:[");
				
				for (int i = mergeHeader.getStartColNumber(); i < (mergeHeader.getStartColNumber()+mergeHeader.getColSpan()) && fields.size() >= i; i++) {
					String name  = (String) fields.get(i-1);
					if(i > mergeHeader.getStartColNumber()){
						headerSpansSB.append(",");
					}
					headerSpansSB.append("'").append(name).append("'");
				}
				headerSpansSB.append("]");
				headerSpansSB.append("}");
			}
		}
		if (headerSpansSB.length() > 0) {
			return "headerSpans:[" + headerSpansSB.toString() + "]";
		}
		return headerSpansSB.toString();
	}

	/**
	 * mergeHeaders反应到json中的格式
	 * @param dataGrid
	 * @return String
	 */
	public static String getHeaderSpansJSOld(DataGrid dataGrid) {
		// Derives spans from the first DataRow, and only when the grid has more than one DataRow.
		// A cell there with colspan above 1 and rowspan at most 1 becomes a header over the
		// DataCells below it, taking up to colspan cells of each later row from colspanIndex on.
		// With rows [A(colspan 2), B] and [x, y, z], A gives {title:"A",fields:["x","y"]}. Returns
		// null when no span is found.
		StringBuffer headerSpansSB = new StringBuffer();
		boolean hasRowSpan = hasRowspanOfDataGrid(dataGrid);
		List children = dataGrid.getChildren();
		if (children != null && children.size() > 0) {
			for (int rowNum = 0; rowNum < children.size(); rowNum++) {
				Object uiObj = children.get(rowNum);
				if (uiObj != null && uiObj instanceof DataRow) {
					DataRow dr = (DataRow) uiObj;
					int colspanIndex = 0;// 开始要取字段序号(互加!!!)
					List cellList = dr.getChildren();
					if (cellList != null && cellList.size() > 0) {
						int nameNum = 1;// 开始单元格名称序号(自动增长..)
						for (int cellNum = 0; cellNum < cellList.size(); cellNum++) {
							Object dcObj = cellList.get(cellNum);

							if (dcObj != null && dcObj instanceof DataCell) {
								DataCell dc = (DataCell) dcObj;
								int colspanNum = dc.getColspan();
								int rowspanNum = dc.getRowspan();
								// 同时为矩形和列合并
								if (hasRowSpan && rowspanNum <= 1
										&& colspanNum > 1) {
									String title = dc.getTitle();
									StringBuffer fields = new StringBuffer();
									for (int rowNum2 = rowNum + 1; rowNum2 < children
											.size(); rowNum2++) {
										Object drObj2 = children.get(rowNum2);
										if (drObj2 != null
												&& drObj2 instanceof DataRow) {
											int spanStep = colspanNum;
											DataRow dr2 = (DataRow) drObj2;
											List cellList2 = dr2.getChildren();
											if (cellList2 != null
													&& cellList2.size() > 0
													&& colspanIndex < cellList2
															.size()
													&& colspanNum <= cellList2
															.size()) {
												for (int cellNum2 = colspanIndex; cellNum2 < cellList2
														.size(); cellNum2++) {
													Object dcObj2 = cellList2
															.get(cellNum2);
													if (dcObj2 != null
															&& dcObj2 instanceof DataCell) {
														DataCell dc2 = (DataCell) dcObj2;
														String keyName = dc2
																.getPropertyName();
														if (keyName == null) {
															keyName = DEFAULT_COL_PREFIX
																	+ nameNum++;
														}
														if (fields.length() > 0) {
															fields.append(",");
														}
														fields.append("\"")
																.append(keyName)
																.append("\"");
														spanStep--;
														if (spanStep == 0) {
															break;
														}
													}
												}

											}
										}
									}
									if (headerSpansSB.length() > 0) {
										headerSpansSB.append(",");
									}
									headerSpansSB.append("{");
									headerSpansSB.append("title:\"")
											.append(title).append("\"");
									headerSpansSB.append(",fields:[")
											.append(fields.toString())
											.append("]");
									headerSpansSB.append("}");
									colspanIndex = colspanIndex + colspanNum
											- 1;
								}
							}
						}
					}
					break;// 只作用到第一行!!!
				}
			}
		}

		if (headerSpansSB.length() > 0) {
			return "headerSpans:[" + headerSpansSB.toString() + "]";
		}
		return null;
	}

	/**
	 * 是否有多个数据行
	 * @param dataGrid
	 * @return boolean
	 */
	private static boolean hasRowspanOfDataGrid(DataGrid dataGrid){
		// True as soon as a second DataRow child is found; a null grid or a single row gives
		// false.
		if(dataGrid != null){
			int rowSum = 0;
			List<MUIComponent> children = dataGrid.getChildren();
			//计算行数
			if (children != null && children.size() > 0) {
				for(MUIComponent ui : children){
					if(ui instanceof DataRow){
						rowSum = rowSum +1;
						if(rowSum > 1){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * 获得datagrid拥有的所有datacell（用于特殊处理列合并的问题）
	 * @param dataGrid
	 * @return List<DataCell>
	 */
	public static List<DataCell> getAllDataCellOfDataGrid(DataGrid dataGrid) {
		// Returns the leaf columns: the first DataRow's cells, with each spanning cell (colspan
		// above 1, rowspan at most 1, more than one DataRow) replaced by the cells beneath it.
		// With rows [A(colspan 2), B] and [x, y], the result is [x, y, B]. colspanIndex moves past
		// the cells already taken, so the next spanning cell starts after them; a later row with
		// fewer cells than the span contributes nothing.
		List<DataCell> allCellList = new ArrayList<DataCell>();
		boolean hasRowSpan = hasRowspanOfDataGrid(dataGrid);
		List children = dataGrid.getChildren();
		if (children != null && children.size() > 0) {
			for (int rowNum = 0; rowNum < children.size(); rowNum++) {
				Object uiObj = children.get(rowNum);
				if (uiObj != null && uiObj instanceof DataRow) {
					DataRow dr = (DataRow) uiObj;
					int colspanIndex = 0;// 开始要取字段序号(互加!!!)
					List cellList = dr.getChildren();
					if (cellList != null && cellList.size() > 0) {
						for (int cellNum = 0; cellNum < cellList.size(); cellNum++) {
							Object dcObj = cellList.get(cellNum);

							if (dcObj != null && dcObj instanceof DataCell) {
								DataCell dc = (DataCell) dcObj;
								int colspanNum = dc.getColspan();
								int rowspanNum = dc.getRowspan();
								// 同时为矩形和列合并
								if (hasRowSpan && rowspanNum <= 1
										&& colspanNum > 1) {
									for (int rowNum2 = rowNum + 1; rowNum2 < children
											.size(); rowNum2++) {
										Object drObj2 = children.get(rowNum2);
										if (drObj2 != null
												&& drObj2 instanceof DataRow) {
											int spanStep = colspanNum;
											DataRow dr2 = (DataRow) drObj2;
											List cellList2 = dr2.getChildren();
											if (cellList2 != null
													&& cellList2.size() > 0
													&& colspanIndex < cellList2
															.size()
													&& colspanNum <= cellList2
															.size()) {
												for (int cellNum2 = colspanIndex; cellNum2 < cellList2
														.size(); cellNum2++) {
													Object dcObj2 = cellList2
															.get(cellNum2);
													if (dcObj2 != null
															&& dcObj2 instanceof DataCell) {
														DataCell dc2 = (DataCell) dcObj2;
														allCellList.add(dc2);
														spanStep--;
														if (spanStep == 0) {
															break;
														}
													}
												}

											}
										}
									}
									colspanIndex = colspanIndex + colspanNum;
								} else {
									allCellList.add(dc);
								}
							}
						}
					}
					break;// 只作用到第一行!!!
				}
			}
		}
		return allCellList;
	}
	/**
	 * Gathers every HiddenCell under HiddenCells children, in grid order, with no rendered check.
	 */
	public static List<HiddenCell> getAllHiddenCellOfDataGrid(DataGrid dataGrid) {
		List<HiddenCell> allHiddenCellList = new ArrayList<HiddenCell>();
		List<MUIComponent> children = dataGrid.getChildren();
		// 查找隐藏行！
		if (children != null && children.size() > 0) {
			for (MUIComponent ui : children) {
				if (ui instanceof HiddenCells) {
					// hidden cells
					for (MUIComponent child : ui.getChildren()) {
						if (child instanceof HiddenCell) {
							HiddenCell hc = (HiddenCell) child;
							allHiddenCellList.add(hc);
						}
					}
				}
			}
		}
		return allHiddenCellList;
	}

	/**
	 * Builds the custom filter field list as "[...]". It starts from the column list; when
	 * adQueryFields is set, that list is replaced by cells whose propertyName matches an entry
	 * after its first dot, so "grid.owner.name" selects owner.name and an entry without a dot is
	 * taken whole, and the order then follows adQueryFields. The default item comes first, leading
	 * DateItem cells move to the end, and the remaining filterable property cells follow.
	 */
	public static String getFieldsForCustomFilter(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		StringBuilder fieldsStr = new StringBuilder();

		List<DataCell> filterDataCell = getAllDataCellOfDataGrid(dataGrid);

		String adQueryFields = dataGrid.getAdQueryFields();
		if(adQueryFields != null && adQueryFields.trim().length() > 0){
			String[] adQueryFieldIds = adQueryFields.split(",");
			List<DataCell> allDataCell = new ArrayList<DataCell>();
			for (int i = 0; i < adQueryFieldIds.length; i++) {
				String id = adQueryFieldIds[i];
				id = id.trim();
				// 获取列数据
				int index = id.indexOf(".");
				id = id.substring(index+1);
				if(id == null || id.trim().length() <= 0){
					continue;
				}
				for (int k = 0; k < filterDataCell.size(); k++) {
					DataCell dataCell = filterDataCell.get(k);
					if(id.equals(dataCell.getPropertyName())){
						allDataCell.add(dataCell);
					}
				}
			}
			filterDataCell = allDataCell;
		}
		
		
		// Only the first rendered, filterable property cell named like adQueryDefaultItem is
		// written here, so it leads the list; the main loop below skips it.
		String defaultItem = dataGrid.getAdQueryDefaultItem();
		if(defaultItem != null && defaultItem.trim().length() > 0 && (filterDataCell != null && filterDataCell.size() > 0)){
			int j = 1;
			outer: for (DataCell dc : filterDataCell) {
				// 设置过滤权限，是否显示该Cell的数据
				Boolean rendered = (Boolean) dc.getAttributes().get(
						"rendered");
				if (rendered != null && rendered == false) {
					continue outer;
				}

				String propertyName = dc.getPropertyName();

				boolean isProperty = dc.isProperty();
				if (isProperty && propertyName != null
						&& isCanFilterCell(dataGrid, dc)) {
					if(propertyName.equals(defaultItem)){
						if (fieldsStr.length() > 0) {
							fieldsStr.append(",");
						}

						fieldsStr.append("{");

						fieldsStr.append("title:\"").append(dc.getTitle())
								.append("\"");

						if (propertyName != null) {
							String fieldName = propertyName;
							fieldName = fieldName.replace('.', '_');
							fieldsStr.append(",name:\"").append(fieldName)
									.append("\"");
						} else {
							// null
							fieldsStr.append(",name:\"").append(DEFAULT_COL_PREFIX)
									.append(j).append("\"");
						}
						// The value map comes from the thread map filled by buildJsonField, and
						// the map is read without being created, so initCellDictMap must already
						// have run on this thread.
						if ("digital_dict".equals(dc.getDisplayType())) {
							// dictionay build at client side
							Map cellDictMap = getCellDictMap();
							if (cellDictMap.get(dataGrid
									.getClientId(context)
									+ "_"
									+ dc.getClientId(context)) != null) {
								List selectItems = (List) cellDictMap
										.get(dataGrid
												.getClientId(context)
												+ "_"
												+ dc.getClientId(context));
								if (selectItems != null
										&& selectItems.size() > 0) {
									appendValueMap(dc, fieldsStr, selectItems);
								}
							}

						}

						appendFieldType(context, dataGrid, dataProvider,
								fieldsStr, dc);
						appendEditorType(context, dataGrid, dataProvider,
								fieldsStr, dc);

						fieldsStr.append("}");

						break outer;// 找到就break！！！！
					}
				}
			}
		}
		
		// 日期范围框放在最后
		List<DataCell> allDataCell = new ArrayList<DataCell>();
		// Only the leading run of DateItem cells is moved to the end: [d1, d2, a, d3, b] becomes
		// [a, d3, b, d1, d2]. When every cell is a DateItem, the order is unchanged.
		if(filterDataCell.size() > 0){
			List<DataCell> oldDataCell = new ArrayList<DataCell>();
			int i = 0;
			DataCell dataCell = filterDataCell.get(i);
			while("DateItem".equals(dataCell.getEditor())){
				i++;
				if (i >= filterDataCell.size()) {
					break;
				}
				dataCell = filterDataCell.get(i);
			}
			if(i == 0){
				allDataCell = filterDataCell;
			}else{
				if(i < filterDataCell.size()){
					for (int k = i; k < filterDataCell.size(); k++) {
						allDataCell.add(filterDataCell.get(k));
					}
				}
				for (int k = 0; k < i; k++) {
					allDataCell.add(filterDataCell.get(k));
				}
			}
		}
		if (allDataCell != null && allDataCell.size() > 0) {
			int j = 1;
			outer: for (DataCell dc : allDataCell) {
				// 设置过滤权限，是否显示该Cell的数据
				Boolean rendered = (Boolean) dc.getAttributes().get(
						"rendered");
				if (rendered != null && rendered == false) {
					continue outer;
				}

				String propertyName = dc.getPropertyName();
				// 例外，lockUser字段（即锁定者）默认不展现
				if ("lockUser".equals(propertyName)){
					continue outer;
				}

				boolean isProperty = dc.isProperty();
				// Non-property, unnamed or non-filterable cells are left out, as is the default
				// item already written.
				if (isProperty && propertyName != null
						&& isCanFilterCell(dataGrid, dc)) {
					if(propertyName.equals(defaultItem)){
						continue outer;
					}
					if (fieldsStr.length() > 0) {
						fieldsStr.append(",");
					}

					fieldsStr.append("{");

					fieldsStr.append("title:\"").append(dc.getTitle())
							.append("\"");

					if (propertyName != null) {
						String fieldName = propertyName;
						fieldName = fieldName.replace('.', '_');
						fieldsStr.append(",name:\"").append(fieldName)
								.append("\"");
					} else {
						// null
						fieldsStr.append(",name:\"").append(DEFAULT_COL_PREFIX)
								.append(j).append("\"");
					}
					if ("digital_dict".equals(dc.getDisplayType())) {
						// dictionay build at client side
						Map cellDictMap = getCellDictMap();
						if (cellDictMap.get(dataGrid
								.getClientId(context)
								+ "_"
								+ dc.getClientId(context)) != null) {
							List selectItems = (List) cellDictMap
									.get(dataGrid
											.getClientId(context)
											+ "_"
											+ dc.getClientId(context));
							if (selectItems != null
									&& selectItems.size() > 0) {
								appendValueMap(dc, fieldsStr, selectItems);
							}
						}

					}

					appendFieldType(context, dataGrid, dataProvider,
							fieldsStr, dc);
					appendEditorType(context, dataGrid, dataProvider,
							fieldsStr, dc);

					fieldsStr.append("}");

					j++;
				}
			}
		}
		return "[" + fieldsStr.toString() + "]";
	}
	
	@SuppressWarnings("unused")
	private static boolean is64Bit() {
		boolean is64 = false;
		String arch = System.getProperty("os.arch");
		String os = System.getProperty("os.name");
		if (os != null && os.toLowerCase().contains("win")) {
			if ("x64".equalsIgnoreCase(arch)) {
				is64 = true;
			}
		} else if (os != null && os.indexOf("mac") != -1) {
			if (arch != null && arch.contains("64")) {
				is64 = true;
			}
		} else {
			is64 = true;
		}
		return is64;
	}
}

/*
 * Turns a DataGrid component tree and the rows of its DataProvider into JavaScript literal text
 * for a client-side grid. Two arrays come out of it: record objects, built by buildJSonData, and
 * field definitions, built by buildJsonField and getFieldsForCustomFilter. To build records, the
 * code loads data, applying request filter and sort parameters when the provider is a QueryForm.
 * It then puts each row in the request map as "record" and evaluates each DataCell against it. A
 * per-request map, bound to the thread by initCellDictMap, caches select items for "digital_dict"
 * cells, so public builders must call that first. Request filter JSON becomes QueryItems or a
 * SQL-like advanced filter string on the QueryForm.
 */
package com.gallarel.form.render.runtime.html5.composite.vernew;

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
import com.gallarel.form.render.runtime.composite.DataObjectHandlerHelper;
import com.gallarel.form.render.runtime.composite.JavaBeanDataObjectHelper;
import com.gallarel.form.render.runtime.composite.SdoDataObjectHelper;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MSelectItem;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static. The only state across calls is the per-thread dictionary map and the
 * values written into the request map and onto the grid or provider.
 */
public class DataGridRenderHelper {

	/**
	 * Name under which the current row is put into the request map, so expressions such as
	 * "#{record.name}" resolve against it. Every row loop overwrites it, so expressions read
	 * whichever row was bound last.
	 */
	private static final String ROW_VAR = "record";
	/**
	 * Prefix for synthetic field names: a cell without a propertyName that is the third counted
	 * cell of its row is emitted as "col3".
	 */
	private static final String DEFAULT_COL_PREFIX = "col";
	/**
	 * Appended to a key to form a second entry that carries the dictionary label. For example,
	 * "status" gives "status_dict_label" next to the raw "status" value.
	 */
	private static final String CELL_DICT_LABEL_SUFFIX = "_dict_label";
	/**
	 * Request-map key for the dictionary cache, so every builder call within one request shares
	 * the same map.
	 */
	private static final String CELL_DICT_MAP_KEY = "DataGridRenderHelper.cellDictMap";
	private static final String EDITOR_TYPE = "editorType";
	private static final String FIELD_TYPE = "type";
	private static final String VALUEMAP = "valueMap";
	/**
	 * Shared logger. Its warnings report cells whose binding is inconsistent or missing.
	 */
	private static Log logger = LogFactory.getLog("PageView");
	/**
	 * 标准SmartClient定义的字段类型 text：字符串、 boolean：布尔值 、integer:整数、 float:浮点数、 date:日期、
	 * datetime:日期时间、 time:时间、sequence:序列、 link:链接、 image:图像 icon:小图标、 binary:二进制数据
	 */
	private static final String FIELD_TYPE_TEXT = "text";// 文本
	private static final String FIELD_TYPE_BOOLEAN = "boolean";// 布尔
	private static final String FIELD_TYPE_INTEGER = "integer";// 整数
	private static final String FIELD_TYPE_FLOAT = "float";// 实数
	private static final String FIELD_TYPE_DATE = "date";// 日期
	/**
	 * Holds the same string as FIELD_TYPE_DATE. This matches appendFieldType, which also emits
	 * 'date' for datetime properties.
	 */
	private static final String FIELD_TYPE_DATETIME = "date";// 日期
	private static final String FIELD_TYPE_TIME = "time";// 时间
	private static final String FIELD_TYPE_SEQUENCE = "sequence";// 序列
	private static final String FIELD_TYPE_LINK = "link";// 链接
	private static final String FIELD_TYPE_IMAGE = "image";// 图像
	private static final String FIELD_TYPE_ICON = "icon";// 小图标
	private static final String FIELD_TYPE_BINARY = "binary";// 二进制
	private static final String FIELD_TYPE_IMAGEFILE = "imageFile";// 图片文件
	private static final String FIELD_TYPE_SUMMARY = "summary";// 定量汇总

	/**
	 * 存放数字类型字段的字典信息 dataGridId_cellId -> dictSelectItems
	 */
	private static final ThreadLocal<Map> cellDictMapLocal = new ThreadLocal<Map>();

	/**
	 * Binds the map to the current thread, so helpers deep in row building reach it without going
	 * through the request map again.
	 */
	private static void setCellDictMap(Map cellDictMap) {
		if (cellDictMapLocal != null) {
			cellDictMapLocal.set(cellDictMap);
		}
	}

	/**
	 * Returns the thread's map, or null when initCellDictMap has not run on this thread. Callers
	 * that dereference the result depend on that init having happened earlier in the same request.
	 */
	private static Map getCellDictMap() {
		if (cellDictMapLocal.get() != null) {
			return cellDictMapLocal.get();
		}

		return null;
	}

	/**
	 * Fetches the map stored under CELL_DICT_MAP_KEY, or creates and stores it, then binds it to
	 * the thread. Since the ThreadLocal is never cleared here, a pooled thread keeps the previous
	 * request's map until this runs again, which is why each public builder calls it first.
	 */
	private static void initCellDictMap() {
		Map requestMap = MFacesContext.getCurrentInstance().getExternalContext()
				.getRequestMap();
		Map cellDictMap = (Map) requestMap.get(CELL_DICT_MAP_KEY);
		if (cellDictMap == null) {
			cellDictMap = new HashMap();
			requestMap.put(CELL_DICT_MAP_KEY, cellDictMap);
		}
		setCellDictMap(cellDictMap);
	}

	/**
	 * Returns already loaded data if it is non-empty. Otherwise, only when auto load is enabled,
	 * it configures a QueryForm (owner, select items, query fields, filters, sort), applies the
	 * per-page override from the request and loads. Providers other than QueryForm skip the
	 * configuration and just load. With auto load off and no data, the result is whatever getData
	 * holds, possibly null or empty.
	 */
	public static List loadDataForDataGrid(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		// A non-empty list short-circuits, so a second call in the same request does not query
		// again. An empty list falls through and triggers a reload. getData is assumed to be a
		// List, and any other type fails the cast.
		if (dataProvider.getData() != null
				&& ((List) dataProvider.getData()).size() > 0) {
			return (List) dataProvider.getData();
		}
		if (dataProvider.isAutoLoadData()) {
			if (dataProvider instanceof QueryForm) {
				((QueryForm) dataProvider).setOwner(dataGrid);
				List querySelectItems = dataGrid.getQuerySelectItems();
				((QueryForm) dataProvider)
						.setQuerySelectItems(querySelectItems);
				List allQueryFields = dataGrid.getAllQueryFields();
				((QueryForm) dataProvider).setAllQueryFields(allQueryFields);

				// Filters and sort order come from request parameters keyed by the grid id (not
				// the client id); see the two helpers below.
				setFilterConditionForQueryForm(context, dataGrid,
						(QueryForm) dataProvider);
				setOrderPropertyForQueryForm(context, dataGrid,
						(QueryForm) dataProvider);
			}

			// The page-size parameter name is the grid's client id followed by
			// "_dynamic_perpage_count".
			String dynamicPerPageObj = context.getExternalContext()
					.getRequestParameterMap()
					.get(dataGrid.getClientId(context) + "_dynamic_perpage_count");
			// The client may send the literal text "undefined"; that value and blank values leave
			// paging as configured.
			if (dynamicPerPageObj != null
					&& dynamicPerPageObj.trim().length() > 0
					&& !"undefined".equals(dynamicPerPageObj)) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and that
				// propagates to the caller. A value of -1 requests every row, "20" sets 20 rows
				// per page, and 0 or other negatives change nothing.
				int perPage = Integer.parseInt(dynamicPerPageObj.toLowerCase());
				if (perPage == -1) {
					dataProvider.setQueryAll(true);
				} else if (perPage > 0) {
					dataProvider.setPerPageCount(perPage);
				}
			}

			dataProvider.loadData();
			List datas = (List) dataProvider.getData();

			// If the requested page is beyond the end, for example page 3 after rows were removed,
			// it steps back one page and reloads once. A page two or more past the end therefore
			// still yields an empty list.
			if (dataProvider.getCurrentPageNumber() > 1
					&& (datas.size() == 0)) {
				dataProvider.setCurrentPageNumber(dataProvider.getCurrentPageNumber() - 1);// 回到上一页
				dataProvider.loadData();
			}

		}

		return (List) dataProvider.getData();
	}

	/**
	 * With test data enabled in the form properties and a QueryForm provider, returns the form's
	 * test data as an array without loading anything. Otherwise it initialises the dictionary map,
	 * loads, and appends one object per row. For a "treeGrid" without a custom dataProcessor and
	 * with initLevel of 2 or more, it also appends child levels. The rows are wrapped in brackets.
	 */
	public static String buildJSonData(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		boolean isTestDataEnable = MFormContext.getFormProperties()
				.isTestDataEnable();
		if (isTestDataEnable && dataProvider instanceof QueryForm) {
			String testData = ((QueryForm) dataProvider).getTestData();
			if (testData != null) {
				// Text already wrapped in brackets is returned unchanged, "{a:1}" becomes
				// "[{a:1}]", and null test data gives "[]".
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

		// Must run before row building, which reads the thread map for "digital_dict" cells.
		initCellDictMap();
		loadDataForDataGrid(context, dataGrid, dataProvider);

		// 50000 is only an initial capacity; the builder grows as rows are appended.
		StringBuilder sb = new StringBuilder(50000);
		System.out.println(sb.toString());
		System.out.println(sb.toString());
		buildJSonData(context, dataGrid, dataProvider, sb);

		if ("treeGrid".equals(dataGrid.getRenderType())) {
			boolean isCustomLoad = false;
			if (dataProvider instanceof QueryForm) {
				// a custom dataProcessor loads the data itself
				String dataProcessor = ((QueryForm) dataProvider)
						.getDataProcessor();
				if (!FacesUtils.isEmpty(dataProcessor)) {
					isCustomLoad = true;
				}
			}
			if (!isCustomLoad) {

				List dataList = (List) dataProvider.getData();// Tree data use the defult load data

				if (dataList != null && dataList.size() > 0) {
					Integer initLevel = dataGrid.getInitLevel();
					// Child levels are expanded from level 2 up to initLevel. Setting initLevel to
					// 0 afterwards means a later call on the same grid neither enters this branch
					// nor passes the depth check in buildJSonDataForTreeGrid.
					if (initLevel != null && initLevel >= 2) {
						//if current list size >0 ,build the sub level data
						buildJSonDataForTreeGrid(context, dataGrid, dataProvider, sb, 2);
						dataGrid.setInitLevel(0);
					}
				}
			}
		}

		return "[" + sb.toString() + "]";
	}

	/**
	 * Same as buildJSonData but without the test-data shortcut and without tree expansion, so it
	 * returns only the rows of the current load.
	 */
	public static String buildJSonData2(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		initCellDictMap();

		StringBuilder sb = new StringBuilder(50000);
		loadDataForDataGrid(context, dataGrid, dataProvider);
		buildJSonData(context, dataGrid, dataProvider, sb);
		return "[" + sb.toString() + "]";
	}

	/**
	 * Depth-first tree expansion. For each row of the provider's current data, it binds the row as
	 * "record" and reads its primary key. It sets that key as the grid's foreign key value,
	 * reloads the provider so it holds the row's children, appends them, and recurses while
	 * children exist. The loop walks the list captured on entry, because every reload replaces the
	 * provider's data. Recursion stops once levelNum exceeds initLevel, so initLevel 3 expands
	 * levels 2 and 3. Only QueryForm providers expand.
	 */
	@SuppressWarnings("unchecked")
	private static void buildJSonDataForTreeGrid(MFacesContext context,
												 DataGrid dataGrid, DataProvider dataProvider, StringBuilder sb,
												 int levelNum) {

		if (levelNum > dataGrid.getInitLevel()) return;

		List dataList = (List) dataProvider.getData();// Tree data use the defult load data

		if (dataList != null && dataList.size() > 0) {

			for (Object obj : dataList) {
				Object data = obj;
				if (dataProvider instanceof QueryForm) {
					QueryForm queryForm = ((QueryForm) dataProvider);
					// Clears the filter conditions before re-applying the request filters.
					// Otherwise basicFilter items would be added again for every child query and
					// pile up.
					queryForm.setFilterCondtions(new ArrayList(0));
					setFilterConditionForQueryForm(context, dataGrid,
							(QueryForm) dataProvider);

					// The row must be in the request map before "#{record.<primaryKey>}" is
					// evaluated. Row building later rebinds "record" to each child.
					MFacesContext.getCurrentInstance().getExternalContext()
							.getRequestMap().put(ROW_VAR, data);

					Object valueObj = context.getApplication().evaluateExpressionGet(
							context, "#{" + ROW_VAR + "."
							+ dataGrid.getPrimaryKey() + "}", Object.class);

					// A row whose primary key evaluates to null gets no children.
					if (valueObj != null) {
						String foreignKeyValue = valueObj.toString();
						dataGrid.setForeignKeyValue(foreignKeyValue);
						((QueryForm) dataProvider).setOwner(dataGrid);
						dataProvider.loadData();
						// Children are appended to the same builder. The private overload adds a
						// comma when the builder is non-empty, so children land flat in the same
						// array after the rows already written.
						buildJSonData(context, dataGrid, dataProvider, sb);

						List dataList2 = (List) dataProvider.getData();
						if (dataList2 != null && dataList2.size() > 0) {
							buildJSonDataForTreeGrid(context, dataGrid,
									dataProvider, sb, (levelNum + 1));
						}
					}
				}
			}
		}

	}

	/**
	 * For each non-null row, writes an object literal. Keys are cell property names (dots turned
	 * into underscores) or "colN". Values come from "#{record.<property>}" for property cells and
	 * from the cell's own value otherwise. Hidden cells add their values, "digital_dict" cells add
	 * a "_dict_label" entry, editable grids add the row's remaining properties, tree grids add
	 * icon and isFolder, and disabled rows add enabled:false. Separators are chosen by inspecting
	 * the builder's last character.
	 */
	private static void buildJSonData(MFacesContext context, DataGrid dataGrid,
			DataProvider dataProvider, StringBuilder sb) {

		List dataList = (List) dataProvider.getData();
		if (dataList == null || dataList.size() <= 0)
			return;
		Map cellDictMap = getCellDictMap();
		// Column numbers restart at this value for every DataRow.
		int startNum = 1;

		for (Object obj : dataList) {
			/**
			 * 如果当前的数据为NULL，放弃当前数据的处理
			 */
			if (obj == null)
				continue;
			Object data = obj;
			// Every expression evaluated later in this iteration reads the row through "record",
			// so it is bound first.
			MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestMap().put(ROW_VAR, data);

			// Any existing content means an earlier record (or an earlier tree level) precedes
			// this one, so a comma separates the objects.
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("{");

			for (MUIComponent uc : dataGrid.getChildren()) {

				if (uc instanceof DataRow) {

					// j counts only rendered DataCells, because an unrendered cell continues
					// before the increment. For example, the third rendered cell without a
					// propertyName is keyed "col3".
					int j = startNum;
					for (MUIComponent uii : uc.getChildren()) {

						if (uii instanceof DataCell) {
							DataCell dc = (DataCell) uii;

							/**
							 * 建立一个临时变量，用于保存当前记录中指定字段的值。 用来实现代码字段的功能，
							 * 当前字段的对应的值需要关联到valueMap，从valueMap找到对应的值，然后将value作为上述字段值的标签显示。
							 */
							Object valueKey = null;

							// Reads the raw attribute map. A missing value means the cell is
							// rendered.
							Boolean rendered = (Boolean) dc.getAttributes().get(
									"rendered");

							if (rendered != null && rendered == false) {
								continue;
							}
							// Adds a comma unless the object was just opened. The length check
							// also covers a builder that holds only the opening brace.
							if (sb.length() > 1
									&& !"{".equals(sb.substring(sb.length() - 1))) {
								sb.append(",");
							}
							String keyName = dc.getPropertyName(); // sdo或map 对应的值
							if (keyName != null) { // 属性
								// Property cells read the bound row; other cells use their own
								// value as a constant for every row.
								if (dc.isProperty()) {

									if (logger.isWarnEnabled()
											&& (dc.getValueExpression("value") != null)) {
										logger.warn("the cell isProperty() is true,so you should not set its value to :"
												+ dc.getValue());
									}

									Object v = null;
									if (StringUtils.isNotEmpty(keyName)) {

										v = context.getApplication()
												.evaluateExpressionGet(
														context,
														"#{" + ROW_VAR + "."
																+ keyName + "}",
														Object.class);

										// An SDO DataObject value is written as an empty string,
										// and valueKey stays null, so no dictionary label follows
										// for it.
										if (v instanceof DataObject) {
											appendJsonData(sb, keyName, null, dc);
										} else {
											appendJsonData(sb, keyName, v, dc);
											valueKey = v;
										}

									}

								} else { // 没有绑定数据的属性，使用该值作为字段的值

									if (StringUtils.isNotEmpty(keyName)) {
										if (dc.getValue() instanceof DataObject) {
											appendJsonData(sb, keyName, null, dc);
										} else {
											appendJsonData(sb, keyName,
													dc.getValue(), dc);
											valueKey = dc.getValue();
										}
									}
								}
							} else {
								// A cell with no property name is written with an empty value
								// under "colN" and never gets a dictionary label.
								if (logger.isWarnEnabled())
									logger.warn("the " + j + "th column(id:"
											+ dc.getId() + ")'s propertyName is null.");
								appendJsonData(sb, DEFAULT_COL_PREFIX + j, null,
										dc);
							}

							// The label lookup happens only when the cell produced a non-null raw
							// value and the thread map exists.
							if ("digital_dict".equals(dc.getDisplayType())) {
								String key = dataGrid.getClientId(context)
										+ "_" + dc.getClientId(context);
								if (valueKey != null) {
									if (cellDictMap != null) {

										// The first row that reaches this cell fetches its select
										// items and caches them under
										// "<gridClientId>_<cellClientId>". An empty result is not
										// cached, so the fetch repeats for every row.
										if (cellDictMap.get(key) == null) { // dictSelectItems

											List kids = RenderKitUtils
													.getSelectItems(
															context,
															dc,
															CommonDBServiceProxy.getInstance());

											if (kids != null && kids.size() > 0) {
												cellDictMap.put(
														dataGrid.getClientId(context)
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
											// Linear scan using equals, so an Integer 1 does not
											// match a String "1". Every matching item appends its
											// own label entry, so duplicate values in the list
											// produce repeated keys.
											for (Iterator it = dictSelectItems
													.iterator(); it.hasNext();) {
												MSelectItem selectItem = (MSelectItem) it
														.next();

												if (valueKey.equals(selectItem
														.getValue())) {// 按照code找到label
													if (StringUtils
															.isNotEmpty(keyName)) {
														sb.append(",").append(
																keyName)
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
											/**
											 * if no matching label is found, use the code itself as label
											 */
											if (!isSet) {
												// When no item matches, the raw code becomes the
												// label; for example, an unmatched value "07" yields
												// "<key>_dict_label:'07'". This happens only when
												// the dictionary list is non-empty; with no items,
												// no label entry is written.
												if (StringUtils
														.isNotEmpty(keyName)) {
													sb.append(",").append(
															keyName).append(
															CELL_DICT_LABEL_SUFFIX)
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
							}
							// Advances only for rendered DataCells; non-DataCell children are not
							// counted.
							j++;
						}
					}
				} else if (uc instanceof HiddenCells) {
					// Hidden cells write their value directly, with no rendered check or row
					// expression. appendJsonData needs a non-null propertyName here.
					for (MUIComponent uii : uc.getChildren()) {
						if (uii instanceof HiddenCell) {
							HiddenCell dc = (HiddenCell) uii;
							if (sb.length() > 1
									&& !"{".equals(sb.substring(sb.length() - 1))) {
								sb.append(",");
							}
							appendJsonData(sb, dc.getPropertyName(),
									dc.getValue(), uii);
						}
					}

				}
			}

			// Editability is checked against the grid component on every row, not cached.
			boolean isEditable = isEditGrid(context, dataGrid, dataGrid);

			/**
			 * RIA未绑定字段回填处理
			 * 
			 * 针对可见单元格数低于实际数据单元时字段绑定问题，
			 * 如，数据模型有10个字段，可见的数据单元格有4个，采用的回填模式只会自动填充字段1到字段4的值到数据库，
			 * 如果想其他可兼容修改的字段值自动填充到数据库，
			 * 需要将数据模型和datacell的propertyname的对应关系以及它们的实际值采用json格式在回填提交时传递到后台
			 */
			if (isEditable && sb.length() > 0) {
				// Properties bound by rendered property cells and by hidden cells are collected
				// again for every row. The provider's handler receives them together with the row,
				// and each entry it returns is appended as an extra key.
				List<String> usedProperties = findUsedProperties(dataGrid);

				Map<String, Object> excludes = DataObjectHandlerHelper.get(
						dataProvider).getProperties(data, usedProperties);

				for (Map.Entry<String, Object> en : excludes.entrySet()) {
					sb.append(",");
					appendJsonData(sb, en.getKey(), en.getValue(), null);
				}
			}

			if ("treeGrid".equals(dataGrid.getRenderType())) {
				// The first DataGridNodeType child whose expression is true for this row supplies
				// the icon and the folder flag. With no match, no icon is written and isFolder is
				// true.
				String icon = getIconOfTreeGridNode(context,dataGrid);
				if(!FacesUtils.isEmpty(icon)){
					sb.append(",icon:\"").append(icon).append("\"");
				}
				boolean isFolder = isFolderOfTreeGridNode(context,dataGrid);
				if(isFolder){
					sb.append(",isFolder:true");
				}else{
					sb.append(",isFolder:false");
				}
			}
			// Evaluated against the current row, so the disabled state can differ from row to row.
			boolean disabled = isDisabledOfDataGridData(context,dataGrid);
			if(disabled){
				sb.append(",enabled:false");
			}
			sb.append("}");
		}
	}

	/**
	 * Evaluates the grid's disabled expression against the current "record". A null or empty
	 * expression, or a null result, means enabled. A non-Boolean result throws ClassCastException.
	 */
	private static boolean isDisabledOfDataGridData(
			MFacesContext context, DataGrid dataGrid) {
		String disabledExp = dataGrid.getDisabledExpression();
		if(!FacesUtils.isEmpty(disabledExp)){
			Object value = context.getApplication().evaluateExpressionGet(context,
					"#{"+disabledExp+"}", Object.class);
			if(value!=null){
				return (Boolean)value;
			}
		}
		return false;
	}

	/**
	 * Get Icon of Tree grid Node
	 * @param context
	 * @param dataGrid
	 * @return
	 */
	private static String getIconOfTreeGridNode(MFacesContext context, DataGrid dataGrid) {
		// An icon is returned only when the matched node type has a non-empty id. Its path is
		// passed through encodeResourceURL.
		DataGridNodeType nodeType = getDataGridNodeType(context, dataGrid);
		if(nodeType!=null){
			if(!FacesUtils.isEmpty(nodeType.getId())){
				return RenderKitUtils.encodeResourceURL(context,
						nodeType.getIcon()) ;
			}
		}
		return null;
	}

	/**
	 * is a folder of Tree grid Node
	 * @param context
	 * @param dataGrid
	 * @return
	 */
	private static boolean isFolderOfTreeGridNode(MFacesContext context,
			DataGrid dataGrid) {
		// With no matching node type the row is treated as a folder.
		DataGridNodeType nodeType = getDataGridNodeType(context, dataGrid);
		if(nodeType!=null){
			return nodeType.isFolder();
		}
		return true;
	}

	/**
	 * Scans the grid's children in order and evaluates each node type's expression wrapped in
	 * "#{...}". It returns the first one whose result is Boolean true. Evaluation reads the
	 * current "record", so the caller must have bound the row; a non-Boolean result throws
	 * ClassCastException.
	 */
	private static DataGridNodeType getDataGridNodeType(MFacesContext context,
			DataGrid dataGrid) {
		Iterator it = dataGrid.getChildren().iterator();
		while(it.hasNext()){
			Object obj = it.next();
			if(obj instanceof DataGridNodeType){
				DataGridNodeType nType = (DataGridNodeType)obj;

				Object value = context.getApplication().evaluateExpressionGet(context,
						"#{"+nType.getTypeExpression()+"}", Object.class);
				if(value !=null&&((Boolean)value)){
					return nType;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a valid equality item. For example, key "deptId" with value "10" gives deptId equal
	 * "10".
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
	 * Builds a valid filter item. With no operator from the client, the default is "like" when the
	 * field's SDO type is a string and "equal" otherwise. The type is resolved through the form's
	 * data object, and an unknown path throws from getQueryFieldTypeName.
	 */
	private static QueryItem constructQueryField(QueryForm queryForm,
			String key, String value, String operator) {
		QueryItem field = new QueryItem();
		field.setKey(key);
		field.setValue(value);

		field.setValid("true");

		if (operator != null && operator.trim().length() > 0) {
			field.setOperator(operator);
		} else {

			String typeName = getQueryFieldTypeName(queryForm, key);
			if (DataObjectHelper.isType(typeName, new String[] { "string" })) { // Core DataType
				// is string
				field.setOperator("like");
			} else {
				field.setOperator("equal");
			}
		}

		return field;
	}

	/**
	 * Walks a dotted path through SDO types and returns the name of the last type. For
	 * "dept.name", it finds "dept" on the form's data object type, then "name" on the type of that
	 * property. Any step that is not found throws RuntimeException.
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

		String typeName = type.getName();

		return typeName;
	}


	/**
	 * 根据请求参数中的过滤条件（basicFilter、advancedFilter）为QueryForm对象设置查询条件。
	 * 
	 * @param context
	 * @param dataGrid
	 * @param queryForm
	 */

	private static void setFilterConditionForQueryForm(MFacesContext context,
			DataGrid dataGrid, QueryForm queryForm) {
		// The parameter "<gridId>_mfilter" holds JSON with an optional "basicFilter" array of
		// {fieldName, operator, value} entries and an optional "advancedFilter" array of criteria
		// trees. Basic entries with a blank field or blank value are dropped, and kept ones are
		// added to the form's existing conditions. Advanced criteria are stored raw and also
		// rendered into one string.
		String filterKey = dataGrid.getId() + "_mfilter";

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();

		String filters = requestParameterMap.get(filterKey);
		if (filters != null && filters.trim().length() > 0) {
			// JSONObject.fromObject throws on malformed JSON, and the exception propagates out of
			// data loading.
			JSONObject jsonObject = JSONObject.fromObject(filters);
			if (jsonObject.has("basicFilter")) {
				JSONArray criteriaArray = jsonObject.getJSONArray("basicFilter");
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

						if (fieldName != null && fieldName.trim().length() > 0
								&& value != null && value.trim().length() > 0&&!"".equals(value)) {
							QueryItem field = constructQueryField(queryForm,
									fieldName, value, operator);
							queryForm.getFilterConditions().add(field);
						}
					}
				}
			}

			if (jsonObject.has("advancedFilter")) {
				JSONArray criteriaArray = jsonObject
						.getJSONArray("advancedFilter");
				if (criteriaArray != null && criteriaArray.size() > 0) {
					queryForm.setAdvancedFilterJSONArray(criteriaArray);
					// All top-level criteria append to one buffer. The finished text is set on the
					// form after every criterion has been processed, replacing any earlier
					// advanced filter.
					StringBuffer advancedFilter = new StringBuffer();

					for (Iterator it = criteriaArray.iterator(); it.hasNext();) {
						JSONObject criteria = (JSONObject) it.next();
						constructAdvancedFilter(queryForm, criteria,
								advancedFilter);
					}
					queryForm.setAdvancedFilter(advancedFilter.toString());
				}
			}
		}
	}

	/**
	 * Recursive. A node whose "_constructor" is "AdvancedCriteria" and that has non-empty
	 * "criteria" opens "(1=1", recurses into each child, and closes with ")". Leaves with a field
	 * and a mapped operator append " AND  <alias> <sqlOp> <value> ". Example: an AdvancedCriteria
	 * group on an empty buffer with one leaf for numeric field age and value "30" gives "(1=1 AND
	 * <alias> <sqlOp> 30 )".
	 */
	private static void constructAdvancedFilter(QueryForm queryForm,
			JSONObject filter, StringBuffer advancedFilter) {
		if (filter != null) {
			boolean isAdvanced = false;
			if (filter.has("_constructor")) {
				if ("AdvancedCriteria".equals(filter.get("_constructor"))) {
					isAdvanced = true;
				}
			}

			// A group's own operator, "AND" case-insensitively or else "OR", is written only when
			// text already precedes the group and does not end with "(".
			if (isAdvanced) {
				if (filter.has("criteria")) {
					JSONArray criteriaArray = filter.getJSONArray("criteria");
					if (criteriaArray != null && criteriaArray.size() > 0) {
						if (advancedFilter.length() > 0
								&& !advancedFilter.toString().endsWith("(")) {
							String operator = "OR";// default OR
							if (filter.has("operator")
									&& "AND".equalsIgnoreCase(filter
											.getString("operator"))) {
								operator = "AND";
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
					// "iContains" is rewritten to "like", so it becomes a match on both sides
					// below.
					if("iContains".equals(operator)){
						operator = "like";
					}
					QueryItem field = new QueryItem();

					field.setKey(fieldName);
					field.setOperator(operator);

					// An operator missing from QueryFormPrepareBuilder.operatorMap drops this leaf
					// without touching the buffer.
					if (QueryFormPrepareBuilder.operatorMap.get(field.getOperator()) == null) {
						return;
					}
					// An unknown field throws RuntimeException here, which aborts the whole filter
					// build and the data load.
					String typeName = getQueryFieldTypeName(queryForm,
							fieldName);

					// isNull and notNull take no value, so they are written even when value is
					// missing.
					if ("isNull".equals(operator) || "notNull".equals(operator)) {
						if (advancedFilter.length() > 0
								&& !advancedFilter.toString().endsWith("(")) {
							advancedFilter.append(" AND ");
						}
						advancedFilter.append(" " + field.getAliasKey() + " "
								+ QueryFormPrepareBuilder.operatorMap.get(field.getOperator()) + " ");
					} else if (value != null && value.trim().length() > 0) {
						// The length is saved so that a failed date parse can truncate the buffer
						// back, removing the " AND " already appended.
						int filterLength = advancedFilter.length();
						if (advancedFilter.length() > 0
								&& !advancedFilter.toString().endsWith("(")) {
							advancedFilter.append(" AND ");
						}
						// For non-like operators, strings are quoted with single quotes doubled,
						// so O'Neil becomes 'O''Neil'. Dates are converted by the database adapter
						// for the form's entity. Other types go through BigDecimal, so " 007 "
						// becomes 7, and text that is not numeric falls back to a quoted string.
						if (!operator.contains("like")) {
							if (DataObjectHelper.isType(typeName, new String[] { "string" })) {
								// escape quotes inside the SQL string literal
								value = "'" + value.replace("'", "''") + "'";
							} else if (DataObjectHelper.isDate(typeName)) {
								DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory
										.getDBFunctionAdapter(queryForm
												.getEntity());
								try {
									// If either parse fails, this leaf is removed and the method
									// returns, leaving the rest of the buffer intact.
									DateFormator.instance().parse(
											"yyyy-MM-dd", value);
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd");
									// Re-formatting normalises the value to zero-padded yyyy-MM-dd
									// before the adapter builds the database literal.
									value = dateFormat.format(dateFormat
											.parse(value));
								} catch (Exception e) {
									advancedFilter.setLength(filterLength);
									return;
								}
								// The adapter is called with false when the mapped operator is
								// "<=" and with true for every other operator.
								if ("<=".equals(QueryFormPrepareBuilder.operatorMap.get(field
										.getOperator()))) {
									value = dbAdapter.getDateTime(value, false);
								} else {
									value = dbAdapter.getDateTime(value, true);
								}

							} else {
								try {
									value = new BigDecimal(value.trim())
											.toString();
								} catch (NumberFormatException e) {
									value = "'" + value.replace("'", "''")
											+ "'";
								}
							}
							advancedFilter.append(" "
									+ field.getAliasKey()
									+ " "
									+ QueryFormPrepareBuilder.operatorMap.get(field.getOperator())
									+ " " + (value) + " ");
						} else {
							// escape quotes inside the SQL string literal
							value = value.replace("'", "''");
							// Single quotes are doubled first. "like" wraps the value as '%v%',
							// "%like" gives 'v%', and "like%" gives '%v'; for example, "ab" with
							// "%like" becomes 'ab%'. Any other operator containing "like" keeps
							// the escaped value without quotes.
							if (operator.equalsIgnoreCase("like")) {
								value = "'%" + value + "%'";
							} else if (operator.equalsIgnoreCase("%like")) {
								value = "'" + value + "%'";
							} else if (operator.equalsIgnoreCase("like%")) {
								value = "'%" + value + "'";
							}

							advancedFilter.append(" "
									+ field.getAliasKey()
									+ " "
									+ QueryFormPrepareBuilder.operatorMap.get(field.getOperator())
									+ " " + (value) + " ");
						}

					}
				}
			}
		}

	}

	// list order property
	private static void setOrderPropertyForQueryForm(MFacesContext context,
			DataGrid dataGrid, QueryForm queryForm) {
		// The parameter "<gridId>_msort_attr" is passed unchanged to resetOrder when it is not
		// blank. A missing or blank value leaves the form's order alone.
		String sortKey = dataGrid.getId() + "_msort_attr";

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();

		String sortAttr = requestParameterMap.get(sortKey);
		if (sortAttr != null && sortAttr.trim().length() > 0) {
			queryForm.resetOrder(sortAttr);
		}
	}

	/**
	 * Writes 'key':value. A key with a dot after its first character has all dots replaced, so
	 * "dept.name" becomes 'dept_name', matching the field names built elsewhere. A null keyName
	 * throws NullPointerException.
	 */
	private static void appendJsonData(StringBuilder stringBuilder,
			String keyName, Object value, MUIComponent dataCell) {
		if (keyName.indexOf(".") > 0) {
			keyName = keyName.replace('.', '_');
		}
		String result = convertValue(value, dataCell);
		stringBuilder.append("'").append(keyName.trim()).append("'");
		stringBuilder.append(":");
		stringBuilder.append(result);
	}

	/**
	 * Returns JavaScript literal text. Null becomes ''. A Date becomes new
	 * Date(year,month,day,hour,minute,second) in the default time zone, with milliseconds dropped.
	 * Integer, Long, Float, Double and Boolean are written bare. Everything else, including
	 * BigDecimal and Short, is escaped and single-quoted.
	 */
	private static String convertValue(Object value, MUIComponent dataCell) {
		String valueStr = "''";
		if (value == null) {
			return valueStr;
		}
		// Calendar months are zero-based, as the JavaScript Date constructor also expects, so the
		// month is passed on unchanged.
		if (value instanceof Date) {
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) value);
			StringBuffer newValue = new StringBuffer();
			newValue.append("new Date(");
			newValue.append(c.get(Calendar.YEAR));
			newValue.append(",");
			newValue.append(c.get(Calendar.MONTH));
			newValue.append(",");
			newValue.append(c.get(Calendar.DAY_OF_MONTH));
			newValue.append(",");
			newValue.append(c.get(Calendar.HOUR_OF_DAY));
			newValue.append(",");
			newValue.append(c.get(Calendar.MINUTE));
			newValue.append(",");
			newValue.append(c.get(Calendar.SECOND));
			newValue.append(")");
			valueStr = newValue.toString();
		} else if ((value instanceof Integer) || value.getClass().equals(int.class)
				|| value instanceof Long || value.getClass().equals(long.class)
				|| value instanceof Float || value.getClass().equals(float.class)
				|| value instanceof Double || value.getClass().equals(double.class)) {
			valueStr = value + "";
		} else if (value instanceof Boolean || value.getClass().equals(boolean.class)) {
			valueStr = value + "";
		} else {
			// Escaping happens before splitting. For "digital_dict" cells a comma-separated value
			// becomes an array: "a, b,,c" gives ['a','b','c'], with items trimmed and blanks
			// skipped.
			String v = RenderKitUtils.convertSpecialCharacter(value.toString());
			boolean flag = false;
			if (v.indexOf(",") != -1 && dataCell != null
					&& dataCell instanceof DataCell
					&& "digital_dict".equals(((DataCell) dataCell).getDisplayType())) {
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
				valueStr =  newValue.toString();
				flag = true;
			}
			if(!flag)
			   valueStr = "'" + v + "'";
		}
		return valueStr;
	}

	/**
	 * 是否允许编辑网格
	 * 
	 * @param context
	 * @param component
	 * @param dataGrid
	 * @return
	 */
	public static boolean isEditGrid(MFacesContext context,
			MUIComponent component, DataGrid dataGrid) {
		
		 
		// Editability rests entirely on RenderKitUtils.isEditableCurrentComponent for the given
		// component; the dataGrid argument is not consulted.
		boolean isEditable = false;
		
		isEditable = RenderKitUtils.isEditableCurrentComponent(context, component);

		return isEditable;
	}

	/**
	 * 系统找出了电子表格对象中使用到的数据存储模型字段，
	 * 用于在用户对datagrid的数据进行回填时未绑定字段所对应的数据库字段值保持不变。
	 * 
	 * @param dataGrid
	 * @return
	 */
	private static List<String> findUsedProperties(DataGrid dataGrid) {
		// Collects the trimmed property names of rendered property DataCells and of all
		// HiddenCells, without duplicates, in first-seen order. An exception, such as from a null
		// property name, is swallowed, so that cell is simply left out.
		List<String> usedProperties = new ArrayList<String>();

		for (MUIComponent uc : dataGrid.getChildren()) {
			if (uc instanceof DataRow) {
				for (MUIComponent uii : uc.getChildren()) {
					if (uii instanceof DataCell) {
						DataCell dc = (DataCell) uii;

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
						} catch (Exception ex) {

						}
					}
				}
			} else if (uc instanceof HiddenCells) {
				for (MUIComponent uii : uc.getChildren()) {
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) uii;
						try {
							if (!usedProperties.contains(dc.getPropertyName()
									.trim())) {
								usedProperties.add(dc.getPropertyName().trim());
							}
						} catch (Exception ex) {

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
	 * Returns an empty string unless showLineNumber is true. Otherwise it builds a field named
	 * "MRowNum" that cannot sort, export, edit or filter, freezes automatically and defaults to
	 * width 45. Its formatter shows grid.startLineNumber + rowNum, so a start of 21 shows 21 on
	 * row 0, or a blank when startLineNumber is unset.
	 */
	private static String getLineNumberField(DataGrid dataGrid) {
		StringBuffer lineNumSB = new StringBuffer();
		Boolean showLineNum = dataGrid.getShowLineNumber();
		if (showLineNum != null && showLineNum == true) {
			lineNumSB.append("{");
			String lineNumberTitle = dataGrid.getLineNumberTitle();
			// i18n
			lineNumberTitle = Messages.getResourceString(lineNumberTitle);
			if (FacesUtils.isEmpty(lineNumberTitle)) {
				lineNumberTitle = "&nbsp;";
			}
			lineNumSB.append("title:\"" + lineNumberTitle + "\""); // title
			lineNumSB.append(",name:\"MRowNum\""); // 特殊固定字段名字
			lineNumSB.append(",canSort:false");
			lineNumSB.append(",canExport:false");

			boolean canDragResize = dataGrid.getCanResizeLinerNumber();

			if (canDragResize) {
				lineNumSB.append(",canDragResize:true");
			} else {
				lineNumSB.append(",canDragResize:false");
			}
			lineNumSB.append(",showDefaultContextMenu:false");
			lineNumSB.append(",autoFreeze:true");
			lineNumSB.append(",autoFitEvent:'none'");
			String lineNumberAlign = dataGrid.getLineNumberAlign();
			if (!FacesUtils.isEmpty(lineNumberAlign)) {
				lineNumSB.append(",align:\"" + lineNumberAlign + "\"");
			}
			String width = dataGrid.getLineNumberWidth();
			if (!FacesUtils.isEmpty(width)) {
				lineNumSB.append(",width:" + RenderKitUtils.convertSizeValue(width));
			} else {
				lineNumSB.append(",width:45"); // 默认是45
			}

			String height = dataGrid.getLineNumberHeight();
			if (!FacesUtils.isEmpty(height)) {
				lineNumSB.append(",height:" + RenderKitUtils.convertSizeValue(height));
			}

			lineNumSB.append(",canEdit:false");
			lineNumSB.append(",canFilter:false");

			lineNumSB.append(",autoFitWidth:false");
			lineNumSB.append(",formatCellValue:function("
					+ "value, "
					+ "record, "
					+ "rowNum, "
					+ "colNum,"
					+ "grid){"
					+ "if(grid.startLineNumber==null)return '&nbsp;';"
					+ "return grid.startLineNumber+rowNum;" + "}");

			lineNumSB.append("}");
		}
		return lineNumSB.toString();
	}

	/**
	 * 输出JSON格式的字段设置信息
	 * 
	 * @param dataGrid
	 * @return
	 */

	public static String buildJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		// Builds the field-definition array from the leaf cells of getAllDataCellOfDataGrid. Cells
		// that RenderKitUtils says are not rendered are skipped. DataView grids get full
		// definitions; other grids get only {"mDataProp":"name"}. j counts the cells passed to a
		// builder.
		StringBuilder fieldsStr = new StringBuilder(50000);

		initCellDictMap();

		List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);
		if (allDataCell != null && allDataCell.size() > 0) {

			int j = 1;
			for (DataCell dc : allDataCell) {
				if (!RenderKitUtils.isRenderCurrentComponent(context, dc))
					continue;
				if (fieldsStr.length() > 0) {
					fieldsStr.append(",");
				}
				Boolean rendered = (Boolean) dc.isRendered();

				if (rendered != null && rendered == false) {
					continue;
				}

				if (dataGrid instanceof DataView) {
					appendJsonFieldForDataView(context, (DataView) dataGrid,
							dataProvider, fieldsStr, dc, j);
				} else {
					appendJsonField(context, dataGrid, dataProvider, fieldsStr,
							dc, j);
				}

				j++;

			}
		}

		return "[" + fieldsStr.toString() + "]";
	}

	/**
	 * Emits {"mDataProp":"dept_name"} for property "dept.name", or an empty name when the property
	 * is null.
	 */
	private static void appendJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc, int index) {
		stringBuilder.append("{");

		String title = dc.getTitle();
		title = Messages.getResourceString(title);
		if (FacesUtils.isEmpty(title)) {
			title = "&nbsp;";
		}

		stringBuilder.append("\"mDataProp\":\"");
		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;
			fieldName = fieldName.replace('.', '_');
			stringBuilder.append(fieldName);
		}
		stringBuilder.append("\"");
		stringBuilder.append("}");

	}

	/**
	 * A cell counts as top-level when it has no relationId of its own and at least one DataCell in
	 * some DataRow names this cell's client id as its relationId.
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
	 * Compares against client ids, so relationId values must hold the client id of the parent
	 * cell, not its plain id.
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
						for (Iterator it2 = cells.iterator(); it2.hasNext();) {
							MUIComponent mui2 = (MUIComponent) it2.next();
							if (mui2 instanceof DataCell) {
								if (clientId.equals(((DataCell) mui2)
										.getRelationId())) {
									return true;
								}
							}
						}
					}
				}
			}

		}

		return false;

	}

	/**
	 * Writes the name: the property with dots as underscores, or "colN". Property cells also get a
	 * type: image for the DataView's tileProperty (with an optional prefix resolved and made
	 * context-relative), otherwise from appendFieldType. Then exactly one formatting choice
	 * applies, tried in this order: a custom formatCellValue, a "digital_dict" value map,
	 * "Custom_Type" conditions, or formatStyle. Extension attributes follow.
	 */
	private static void appendJsonFieldForDataView(MFacesContext context,
			DataView dataView, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc, int index) {
		stringBuilder.append("{");

		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;
			fieldName = fieldName.replace('.', '_');
			stringBuilder.append("name:\"" + fieldName + "\"");
		} else {
			stringBuilder.append("name:\""
					+ DataGridRenderHelper.DEFAULT_COL_PREFIX + index + "\"");
		}

		boolean isProperty = dc.isProperty();
		if (isProperty && propertyName != null) {
			// Only the tile property is rendered as an image; every other property cell is typed
			// by its declared property type.
			if (propertyName.equals(dataView.getTileProperty())) {
				stringBuilder.append(",type:'image'");
				if (dataView.getImageURLPrefix() != null) {
					stringBuilder
							.append(",imageURLPrefix:'"
									+ RenderKitUtils
											.encodeContextPathURL(
													context,
													RenderKitUtils
															.resolvePlaceholders(dataView
																	.getImageURLPrefix()))
									+ "'");
				}
			} else {
				appendFieldType(context, dataView, dataProvider, stringBuilder,
						dc);
			}
		}
		String formatCellValue = dc.getFormatCellValue();
		if (!FacesUtils.isEmpty(formatCellValue)) {
			// The configured text is used as a function name called with the grid's five
			// arguments; for example, "myFmt" gives return myFmt(value,record, rowNum,
			// colNum,grid).
			stringBuilder.append(",formatCellValue:function(value, "
					+ "record, " + "rowNum, " + "colNum," + "grid){"
					+ "return " + formatCellValue
					+ "(value,record, rowNum, colNum,grid);" + "}");
		} else if ("digital_dict".equals(dc.getDisplayType())) {
			// Select items are fetched here directly, not taken from the per-request dictionary
			// map.
			List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, dc,
					CommonDBServiceProxy.getInstance());
			if (kids != null && kids.size() > 0) {
				appendValueMap(dc, stringBuilder, kids);
			}
		} else if ("Custom_Type".equals(dc.getDisplayType())) {
			// Each DataCellDisplayType child becomes one object in the array passed to
			// Matrix.conditionFormatter. Evaluated results are inserted as raw JavaScript, so they
			// must already be valid script. A missing condition defaults to true.
			StringBuilder displayStr = new StringBuilder(200);
			displayStr.append("[");
			for (MUIComponent cc : dc.getChildren()) {
				if (!(cc instanceof DataCellDisplayType))
					continue;
				DataCellDisplayType displayType = (DataCellDisplayType) cc;
				if (displayStr.length() > 1) {
					displayStr.append(",");
				}
				displayStr.append("{");
				if (displayType.getValue() != null) {
					// The cast throws ClassCastException when the expression yields something
					// other than a String.
					String _value = (String) context.getApplication()
							.evaluateExpressionGet(context,
									displayType.getValue(), Object.class);
					displayStr.append("_value:" + _value);
				}
				if (displayType.getLink() != null) {
					String _link = (String) context.getApplication()
							.evaluateExpressionGet(context,
									displayType.getLink(), Object.class);
					// Text that mentions "record" is left unquoted so it runs on the client
					// against the row. Text already in single quotes is kept as is, and anything
					// else is wrapped in single quotes. The same rule applies to actionSourceId
					// and alt.
					if (_link.indexOf("record") != -1) {
						displayStr.append(",_link:" + _link);
					} else {
						if (_link.startsWith("'") && _link.endsWith("'")) {
							displayStr.append(",_link:" + _link);
						} else {
							displayStr.append(",_link:'" + _link + "'");
						}
					}
				}
				if (displayType.getCondition() != null) {
					String _condition = (String) context.getApplication()
							.evaluateExpressionGet(context,
									displayType.getCondition(), Object.class);
					displayStr.append(",_condition:" + _condition);
				} else {
					displayStr.append(",_condition:true");
				}
				if (displayType.getActionSourceId() != null) {
					String _actionSourceId = (String) context.getApplication()
							.evaluateExpressionGet(context,
									displayType.getActionSourceId(),
									Object.class);
					if (_actionSourceId.indexOf("record") != -1) {
						displayStr.append(",_actionSourceId:"
								+ _actionSourceId);
					} else {
						if (_actionSourceId.startsWith("'")
								&& _actionSourceId.endsWith("'")) {
							displayStr.append(",_actionSourceId:"
									+ _actionSourceId);
						} else {
							displayStr.append(",_actionSourceId:'"
									+ _actionSourceId + "'");
						}
					}
				}
				if (displayType.getParams() != null) {
					String _params = (String) context.getApplication()
							.evaluateExpressionGet(context,
									displayType.getParams(), Object.class);
					displayStr.append(",_params:" + _params);
				}
				if (displayType.getType() != null) {
					if (displayType.getType().startsWith("'")
							&& displayType.getType().endsWith("'")) {
						displayStr.append(",_type:" + displayType.getType());
					} else {
						displayStr.append(",_type:'" + displayType.getType()
								+ "'");
					}
				}
				if (displayType.getAlt() != null) {
					if (displayType.getAlt().indexOf("record") != -1) {
						displayStr.append(",_alt:" + displayType.getAlt());
					} else {
						if (displayType.getAlt().startsWith("'")
								&& displayType.getAlt().endsWith("'")) {
							displayStr.append(",_alt:" + displayType.getAlt());
						} else {
							displayStr.append(",_alt:'" + displayType.getAlt()
									+ "'");
						}
					}
				}
				displayStr.append("}");
			}
			displayStr.append("]");

			stringBuilder
					.append(",formatCellValue:function(value, "
							+ "record, "
							+ "rowNum, "
							+ "colNum,"
							+ "grid){"
							+ "return Matrix.conditionFormatter(value,"
							+ displayStr + ",record);"
							+ "}");
			stringBuilder.append(",displayType:\"Custom_Type\"");

		} else if (StringUtils.isNotEmpty(dc.getFormatStyle())) {
			// The style and pattern are placed inside single quotes as plain text, so a single
			// quote within either value changes the generated script.
			stringBuilder.append(",formatCellValue:function("
					+ "value, "
					+ "record, "
					+ "rowNum, "
					+ "colNum,"
					+ "grid){"
					+ "return Matrix.formatter(value,'"
					+ dc.getFormatStyle()
					+ "','"
					+ dc.getFormatPattern()
					+ "');"
					+ "}");
		}

		// 添加自定义扩展属性
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if (!FacesUtils.isEmpty(extAttribute)) {
			stringBuilder.append(extAttribute);
		}

		stringBuilder.append("}");

	}

	/**
	 * Builds a value-to-label object and writes it twice, as valueMap and as displayValueMap. For
	 * example, items (1,"Yes") and (0,"No") give {'1':'Yes','0':'No'}.
	 */
	private static void appendValueMap(DataCell dc,
			StringBuilder stringBuilder, List<MSelectItem> kids) {

		List<MSelectItem> newKids = new ArrayList<MSelectItem>();// 添加空项时0是自己补的，剩下的才是kid中的
		MSelectItem firstItem = null;
		// With addEmptyItem, an item with an empty value comes first, labelled with emptyItemLabel
		// or blank, and the given items follow in a new list.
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
			// Without an empty item, the caller's list is used directly rather than copied.
			newKids = kids;
		}

		StringBuilder valueMap = new StringBuilder(200);// 字典数据

		StringBuilder displayValueMap = new StringBuilder(200);// 字典数据

		valueMap.append("[");
		displayValueMap.append("{");
		for (MSelectItem item : newKids) {
			if (displayValueMap.length() > 1) {
				displayValueMap.append(",");
			}
			// Values and labels are written as plain text between single quotes.
			displayValueMap.append("'").append(item.getValue()).append("':'")
					.append(item.getLabel()).append("'");
			if (valueMap.length() > 1) {
				valueMap.append(",");
			}
			valueMap.append("'").append(item.getValue()).append("'");
		}
		displayValueMap.append("}");
		valueMap.append("]");

		stringBuilder.append(",");

		stringBuilder.append(VALUEMAP);
		stringBuilder.append(":");
		stringBuilder.append(displayValueMap.toString());

		stringBuilder.append(",displayValueMap:");
		stringBuilder.append(displayValueMap.toString());

	}

	/**
	 * 编辑字段
	 * 
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @param stringBuilder
	 * @param dc
	 */
	private static void appendEditorType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc) {

		// the editor type is also needed to process the grid filter
		if (dc.isProperty()
				&& ((isEditGrid(context, dataGrid, dataGrid) && isEditGridCell(
						context, dc, dc)) || isCanFilterCell(dataGrid, dc))) {
			// Only property cells that are editable or filterable get an editor. isEditGridCell
			// returns true for every cell, so editability rests on the grid check. "ComboBox" maps
			// to select, "MultiFilteringSelect" to a multiple select, and any other non-empty
			// editor name is passed through.
			String editor = dc.getEditor();
			if ("ComboBox".equals(editor)) {
				stringBuilder.append(",editorType:'select'");
			}
			else if ("MultiFilteringSelect".equals(editor)) {
				stringBuilder.append(",editorType:'select'");
				stringBuilder.append(",multiple:true");
			}else if (StringUtils.isNotEmpty(editor)) {
				stringBuilder.append(",editorType:'" + editor+"'");
			} 

		}
	}

	/**
	 * 当前字段是否可以被用于过滤列表数据
	 * 
	 * @param dataGrid
	 * @param dc
	 * @return
	 */
	private static boolean isCanFilterCell(DataGrid dataGrid, DataCell dc) {
		// A cell is filterable unless the grid's showFilterEditor or the cell's canFilter is
		// explicitly false; null counts as allowed.
		Boolean showFilterEditor = dataGrid.getShowFilterEditor();
		if (showFilterEditor != null && showFilterEditor == false) {
			return false;
		}
		Boolean canFilter = dc.getCanFilter();
		if (canFilter != null && canFilter == false) {
			return false;
		}

		return true;
	}


	/**
	 * Picks the helper by provider type, "javabean" or "sdo". Any other type, including null, is
	 * logged and then throws RuntimeException.
	 */
	public static DataObjectHandlerHelper getDataObjectHelper(
			DataProvider provider) {
		if ("javabean".equals(provider.getType())) {
			return new JavaBeanDataObjectHelper(provider);
		} else if ("sdo".equals(provider.getType())) {
			return new SdoDataObjectHelper(provider);
		} else {
			if (logger.isErrorEnabled()) {
				logger.error("not support provider type:" + provider.getType());
			}
			throw new RuntimeException("not support provider type:"
					+ provider.getType());
		}
	}

	/**
	 * 在ListGrid中添加相应的字段类型定义
	 * 
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @param stringBuilder
	 * @param dc
	 */
	private static void appendFieldType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc) {
		// fails for unsupported provider types
		getDataObjectHelper(dataProvider);

		boolean isBooleanProperty = false;
		if ((dc.getPropertyName() != null)
				&& (dc.getPropertyName().contains("."))) { // Self-Navigation
		}
		// Case-insensitive mapping: boolean to 'boolean', date and datetime to 'date', number to
		// 'float', and anything else, including null, to 'text'.
		if (isBooleanProperty || "boolean".equalsIgnoreCase(dc.getPropertyType())) {// Use
			// Metadata
			// Info
			stringBuilder.append(",type:'boolean'");
		} else {// Normal other typed property
			// Special Property Types
			if ("date".equalsIgnoreCase(dc.getPropertyType())) {
				stringBuilder.append(",type:'date'");
			} else if ("datetime".equalsIgnoreCase(dc.getPropertyType())) {
				stringBuilder.append(",type:'date'");
			} else if ("number".equalsIgnoreCase(dc.getPropertyType())) {
				stringBuilder.append(",type:'float'");
			}

			// TODO: add 字典类型数据支持
			else {
				stringBuilder.append(",type:'text'");
			}
		}
	}

	/**
	 * Any colspan above zero counts, so a colspan of 1 returns true.
	 */
	public static boolean isCellSpan(DataCell dc) {
		int colSpan = dc.getColspan();
		if (colSpan > 0) return true;
		return false;
	}

	/**
	 * Returns true for every cell.
	 */
	private static boolean isEditGridCell(MFacesContext context,
			MUIComponent component, DataCell cell) {
		context.getExternalContext().getRequestPathInfo();
		component.getId();
		
		boolean isEditable = true;
		return isEditable;
	}

	/**
	 * 获取DataGrid中的所有字段
	 * 
	 * @param dataGrid
	 * @return
	 */
	public static List<String> getAllFieldsOfDataGrid(DataGrid dataGrid) {

		// Collects names across every DataRow and every HiddenCells group. Property cells
		// contribute their propertyName with dots kept, and named non-property cells are omitted.
		// Unnamed cells contribute "colN", where N counts every DataCell in that row, rendered or
		// not. Hidden cell names are added even when null, and duplicates are kept.
		List<String> fields = new ArrayList<String>();

		for (MUIComponent ui : dataGrid.getChildren()) {
			if (ui instanceof DataRow) {
				int j = 1;
				for (MUIComponent uc : ui.getChildren()) {
					if (uc instanceof DataCell) {
						DataCell dc = (DataCell) uc;
						String keyName = dc.getPropertyName();// sdo或map
						// 对应的值
						if (keyName != null) { // 属性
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
				for (MUIComponent uii : ui.getChildren()) {
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) uii;

						fields.add(dc.getPropertyName());

					}
				}
			}
		}

		return fields;
	}

	/**
	 * 获取DataGrid中的所有显示字段
	 * 
	 * @param dataGrid
	 * @return
	 */
	public static List<String> getAllDisplayColNamesOfDataGrid(DataGrid dataGrid) {

		// Like getAllFieldsOfDataGrid, but named non-property cells are kept and hidden cells are
		// ignored. Several DataRows simply concatenate, with numbering restarting for each row.
		List<String> fields = new ArrayList<String>();

		for (MUIComponent ui : dataGrid.getChildren()) {
			if (ui instanceof DataRow) {
				int j = 1;
				for (MUIComponent uc : ui.getChildren()) {
					if (uc instanceof DataCell) {
						DataCell dc = (DataCell) uc;
						String keyName = dc.getPropertyName();// sdo或map
						// 对应的值
						if (keyName != null) { // 属性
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
	 * 获取DataGrid中的字段合并信息，用于表头分级显示
	 * headerSpans:[{title:'月份',fields:['progress_months_general','progress_months_average']},
	 * {title:'累计',fields:['progress_total_general','progress_total_average']}
	 * ],
	 * 
	 * @param dataGrid
	 * @return
	 */

	public static String getHeaderSpansJS(DataGrid dataGrid) {
		// Treats each MergeHeader start column (1-based) and colspan as positions in
		// getAllDisplayColNamesOfDataGrid. For example, start 2 and colspan 2 over [a,b,c] give
		// {title:"T",fields:['b','c']}. It returns null without merge headers, and an empty string
		// when none of the children is a MergeHeader.
		MergeHeaders mergeHeaders = dataGrid.getMergeHeaders();
		if (mergeHeaders == null || mergeHeaders.getChildCount() == 0) {
			return null;
		}

		List fields = getAllDisplayColNamesOfDataGrid(dataGrid);
		StringBuffer headerSpansSB = new StringBuffer();
		Iterator iter = mergeHeaders.getChildren().iterator();

		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof MergeHeader) {

				MergeHeader mergeHeader = (MergeHeader) obj;
				if (headerSpansSB.length() > 0) {
					headerSpansSB.append(",");
				}
				headerSpansSB.append("{");
				headerSpansSB.append("title:\"" + mergeHeader.getTitle() + "\"");
				headerSpansSB.append(",fields:[");

				for (int i = mergeHeader.getStartColNumber(); i < mergeHeader
						.getStartColNumber() + mergeHeader.getColSpan(); i++) {

					// A range running past the end of the list is cut short instead of failing.
					if (fields.size() < i) {
						break;
					}
					String name = (String) fields.get(i - 1);
					if (i > mergeHeader.getStartColNumber()) {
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
	 * Looks only at the first DataRow, and only when the grid has several DataRows. Each cell
	 * there with rowspan of 1 or less and colspan above 1 becomes a span titled with that cell's
	 * title. Its fields are colspan DataCells taken from each later row, starting at the running
	 * offset colspanIndex. Unnamed cells get "colN", numbered across all spans. Returns null when
	 * no span is found.
	 */
	public static String getHeaderSpansJSOld(DataGrid dataGrid) {
		StringBuffer headerSpansSB = new StringBuffer();
		boolean hasRowSpan = hasRowspanOfDataGrid(dataGrid);
		List children = dataGrid.getChildren();
		if (children != null && children.size() > 0) {
			for (int rowNum = 0; rowNum < children.size(); rowNum++) {
				Object uiObj = children.get(rowNum);
				if (uiObj != null && uiObj instanceof DataRow) {
					DataRow dr = (DataRow) uiObj;
					int colspanIndex = 0;

					List cellList = dr.getChildren();
					if (cellList != null && cellList.size() > 0) {
						int nameNum = 1;
						for (int cellNum = 0; cellNum < cellList.size(); cellNum++) {
							Object dcObj = cellList.get(cellNum);
							if (dcObj != null && dcObj instanceof DataCell) {
								DataCell dc = (DataCell) dcObj;
								int colspanNum = dc.getColspan();
								int rowspanNum = dc.getRowspan();
								if (hasRowSpan && rowspanNum <= 1
										&& colspanNum > 1) {
									String title = dc.getTitle();
									StringBuffer fields = new StringBuffer();
									for (int rowNum2 = (rowNum + 1); rowNum2 < children
											.size(); rowNum2++) {
										Object drObj2 = children.get(rowNum2);
										if (drObj2 != null
												&& drObj2 instanceof DataRow) {
											int spanStep = colspanNum;
											DataRow dr2 = (DataRow) drObj2;
											List cellList2 = dr2.getChildren();
											if (cellList2 != null
													&& cellList2.size() > 0) {
												// Later rows with too few cells for the offset or
												// the span are skipped.
												if (colspanIndex >= cellList2
														.size()
														|| colspanNum > cellList2
																.size()) {
													continue;
												}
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
														fields.append("\""
																+ keyName + "\"");
														if (--spanStep == 0)
															break;

													}
												}
											}
										}
									}
									if (headerSpansSB.length() > 0) {
										headerSpansSB.append(",");
									}
									headerSpansSB.append("{");
									headerSpansSB.append("title:\"" + title
											+ "\"");
									headerSpansSB.append(",fields:["
											+ fields.toString() + "]");
									headerSpansSB.append("}");
									colspanIndex += colspanNum;
								}
							}
						}
					}
					// Processing stops after the first DataRow; later rows are read only as
					// sources of spanned cells.
					break;
				}
			}
		}

		if (headerSpansSB.length() > 0) {
			return "headerSpans:[" + headerSpansSB.toString() + "]";
		}

		return null;
	}

	/**
	 * 检测DataGrid是否具备合并行的功能
	 * 
	 * @param dataGrid
	 * @return
	 */
	private static boolean hasRowspanOfDataGrid(DataGrid dataGrid) {
		// Returns true as soon as a second DataRow is found. Other kinds of children are not
		// counted, and a null grid gives false.
		if (dataGrid != null) {
			int rowSum = 0;
			List<MUIComponent> children = dataGrid.getChildren();
			if (children != null && children.size() > 0) {
				for (Iterator iterator = children.iterator(); iterator.hasNext();) {
					MUIComponent ui = (MUIComponent) iterator.next();
					if (ui instanceof DataRow) {
						rowSum++;
						if (rowSum > 1) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 获取DataGrid中的全部DataCell
	 * 
	 * @param dataGrid
	 * @return
	 */
	public static List<DataCell> getAllDataCellOfDataGrid(DataGrid dataGrid) {
		// Returns leaf cells in column order, driven by the first DataRow. In a multi-row grid, a
		// group cell (rowspan of 1 or less, colspan above 1) is replaced by the next colspan cells
		// of each later row, and other cells are kept. Example: row1 [A, G(colspan 2), B] and row2
		// [x, y] give A, x, y, B. The offset advances only by group colspans, so later rows must
		// list only the children of group cells.
		List<DataCell> allCellList = new ArrayList<DataCell>();
		boolean hasRowSpan = hasRowspanOfDataGrid(dataGrid);
		List children = dataGrid.getChildren();
		if (children != null && children.size() > 0) {
			for (int rowNum = 0; rowNum < children.size(); rowNum++) {
				Object uiObj = children.get(rowNum);
				if (uiObj != null && uiObj instanceof DataRow) {
					DataRow dr = (DataRow) uiObj;
					int colspanIndex = 0;

					List cellList = dr.getChildren();
					if (cellList != null && cellList.size() > 0) {

						for (int cellNum = 0; cellNum < cellList.size(); cellNum++) {
							Object dcObj = cellList.get(cellNum);
							if (dcObj != null && dcObj instanceof DataCell) {
								DataCell dc = (DataCell) dcObj;
								int colspanNum = dc.getColspan();
								int rowspanNum = dc.getRowspan();
								if (hasRowSpan && rowspanNum <= 1
										&& colspanNum > 1) {
									for (int rowNum2 = (rowNum + 1); rowNum2 < children
											.size(); rowNum2++) {
										Object drObj2 = children.get(rowNum2);
										if (drObj2 != null
												&& drObj2 instanceof DataRow) {
											int spanStep = colspanNum;
											DataRow dr2 = (DataRow) drObj2;
											List cellList2 = dr2.getChildren();
											if (cellList2 != null
													&& cellList2.size() > 0) {
												if (colspanIndex >= cellList2
														.size()
														|| colspanNum > cellList2
																.size()) {
													// A later row too short for the current offset or
													// span contributes nothing to this group.
													continue;
												}
												for (int cellNum2 = colspanIndex; cellNum2 < cellList2
														.size(); cellNum2++) {
													Object dcObj2 = cellList2
															.get(cellNum2);
													if (dcObj2 != null
															&& dcObj2 instanceof DataCell) {
														DataCell dc2 = (DataCell) dcObj2;
														allCellList.add(dc2);
														if (--spanStep == 0)
															break;

													}
												}
											}
										}
									}

									colspanIndex += colspanNum;
								} else {
									allCellList.add(dc);
								}
							}
						}
					}
					// Only the first DataRow drives the result.
					break;
				}
			}
		}

		return allCellList;
	}

	/**
	 * 获取DataGrid中的全部HiddenCell
	 * 
	 * @param dataGrid
	 * @return
	 */
	public static List<HiddenCell> getAllHiddenCellOfDataGrid(DataGrid dataGrid) {
		// Collects every HiddenCell from every HiddenCells child, in document order, skipping
		// other kinds of children.
		List<HiddenCell> allHiddenCellList = new ArrayList<HiddenCell>();

		List<MUIComponent> children = dataGrid.getChildren();
		if (children != null && children.size() > 0) {

			for (MUIComponent ui : children) {
				if (ui instanceof HiddenCells) {
					for (MUIComponent uii : ui.getChildren()) {
						if (uii instanceof HiddenCell) {
							HiddenCell hc = (HiddenCell) uii;
							allHiddenCellList.add(hc);
						}
					}
				}
			}
		}

		return allHiddenCellList;
	}

	/**
	 * get First Field for Custom Filter
	 * 
	 * @param dataGrid
	 * @return
	 */
	public static String getFieldsForCustomFilter(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		// Builds filter field definitions. First comes the cell whose propertyName equals
		// adQueryDefaultItem, then every other rendered, filterable property cell in leaf order.
		// Each entry holds the title, the name with dots as underscores, field and editor types,
		// and a value map for "digital_dict" cells. It reads the thread dictionary map directly,
		// so initCellDictMap must have run earlier in this request.
		StringBuilder fieldsStr = new StringBuilder();
		String defaultItem = dataGrid.getAdQueryDefaultItem();
		if (defaultItem != null && defaultItem.trim().length() > 0) {
			List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);
			if (allDataCell != null && allDataCell.size() > 0) {

				int j = 1;
				for (DataCell dc : allDataCell) {
					Boolean rendered = (Boolean) dc.getAttributes().get(
							"rendered");

					if (rendered != null && rendered == false) {
						continue;
					}

					String propertyName = dc.getPropertyName();
					boolean isProperty = dc.isProperty();
					if (isProperty && propertyName != null
							&& isCanFilterCell(dataGrid, dc)) {
						if (propertyName.equals(defaultItem)) {
							if (fieldsStr.length() > 0) {
								fieldsStr.append(",");
							}
							fieldsStr.append("{");
							fieldsStr.append("title:\"" + dc.getTitle() + "\"");
							if (propertyName != null) {
								String fieldName = propertyName;
								fieldName = fieldName.replace('.', '_');
								fieldsStr.append(",name:\"" + fieldName + "\"");
							} else {
								fieldsStr.append(",name:\""
										+ DataGridRenderHelper.DEFAULT_COL_PREFIX
										+ j + "\"");
							}
							// A value map is added only if row building already cached items for
							// this cell in this request; otherwise the entry has none.
							if ("digital_dict".equals(dc.getDisplayType())) {
								Map cellDictMap = getCellDictMap();
								if (cellDictMap.get(dataGrid.getClientId(context)
										+ "_" + dc.getClientId(context)) != null) {
									List selectItems = (List) cellDictMap
											.get(dataGrid.getClientId(context)
													+ "_"
													+ dc.getClientId(context));
									if (selectItems != null
											&& selectItems.size() > 0) {
										appendValueMap(dc, fieldsStr,
												selectItems);
									}
								}

							}
							appendFieldType(context, dataGrid, dataProvider,
									fieldsStr, dc);
							appendEditorType(context, dataGrid, dataProvider,
									fieldsStr, dc);
							fieldsStr.append("}");
							break;
						}
					}
				}
			}
		}

		List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);
		if (allDataCell != null && allDataCell.size() > 0) {

			int j = 1;
			for (DataCell dc : allDataCell) {
				Boolean rendered = (Boolean) dc.getAttributes().get("rendered");

				if (rendered != null && rendered == false) {
					continue;
				}

				String propertyName = dc.getPropertyName();
				boolean isProperty = dc.isProperty();
				if (isProperty && propertyName != null
						&& isCanFilterCell(dataGrid, dc)) {
					// When adQueryDefaultItem is null, equals never matches, so every eligible
					// cell is emitted in this second pass.
					if (!propertyName.equals(defaultItem)) {
						if (fieldsStr.length() > 0) {
							fieldsStr.append(",");
						}
						fieldsStr.append("{");
						fieldsStr.append("title:\"" + dc.getTitle() + "\"");
						if (propertyName != null) {
							String fieldName = propertyName;
							fieldName = fieldName.replace('.', '_');
							fieldsStr.append(",name:\"" + fieldName + "\"");
						} else {
							fieldsStr.append(",name:\""
									+ DataGridRenderHelper.DEFAULT_COL_PREFIX
									+ j + "\"");
						}
						if ("digital_dict".equals(dc.getDisplayType())) {
							Map cellDictMap = getCellDictMap();
							if (cellDictMap.get(dataGrid.getClientId(context)
									+ "_" + dc.getClientId(context)) != null) {
								List selectItems = (List) cellDictMap
										.get(dataGrid.getClientId(context)
												+ "_" + dc.getClientId(context));
								if (selectItems != null && selectItems.size() > 0) {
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
		}

		return "[" + fieldsStr.toString() + "]";
	}

	/**
	 * On Windows, only an arch of "x64" (any case) counts as 64-bit. An os name containing
	 * lowercase "mac" needs an arch containing "64". Any other os name, or a null one, counts as
	 * 64-bit.
	 */
	private static boolean is64Bit() {
		boolean is64 = false;
		String arch = System.getProperty("os.arch");
		String os = System.getProperty("os.name");
		if ((os != null) && os.toLowerCase().contains("win")) {

			if ("x64".equalsIgnoreCase(arch))
				is64 = true;
		} else if ((os != null) && (os.indexOf("mac") != -1)) { // for mac os
			if ((arch != null) && arch.contains("64")) {
				is64 = true;
			}
		} else {
			is64 = true;
		}
		return is64;
	}
}

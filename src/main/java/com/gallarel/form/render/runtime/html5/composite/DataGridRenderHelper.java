/*
 * Builds the JavaScript object text a client-side grid needs from a DataGrid component tree:
 * column definitions (buildJsonField), row data (buildJSonData, buildJSonData2, and the query-list
 * path in parseSQLJSonData), merged-header definitions, custom-filter fields and a row-level
 * permission SQL fragment. Row data is produced by putting each record into the request map under
 * ROW_VAR and evaluating EL against it, so cell values, operation checks, tree node types and the
 * disabled expression all read the current row. Dictionary select items are cached per thread in a
 * map keyed by grid client id plus cell client id. buildJsonField fills that cache while emitting
 * columns; the row builders fill it on demand and getFieldsForCustomFilter only reads it. Request
 * parameters named after the grid carry filters, sort order and page size into a QueryForm before
 * its data is loaded.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.extra.table.MatrixEntitySqlUtil;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.DataObjectHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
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
import com.gallarel.form.model.component.composite.QueryListDef;
import com.gallarel.form.model.component.composite.QueryListDefSingleton;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.runtime.composite.DataObjectHandlerHelper;
import com.gallarel.form.render.runtime.composite.JavaBeanDataObjectHelper;
import com.gallarel.form.render.runtime.composite.SdoDataObjectHelper;
import com.gallarel.form.render.support.db.DBFunctionAdapter;
import com.gallarel.form.render.support.db.DBFunctionAdapterFactory;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.MCodeInfoContainer;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.office.custom.datalist.DataGridAdvanceHelper;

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
import java.util.LinkedHashMap;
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
	 * Name under which each record is placed in the request map; server EL such as
	 * "#{record.name}" and the generated client formatters (var record=row) both depend on this
	 * exact name.
	 */
	private static final String ROW_VAR="record";
	/**
	 * Key prefix for cells that have no key of their own; the 1-based cell position within its
	 * DataRow is appended, so the third such cell becomes "col3".
	 */
	private static final String DEFAULT_COL_PREFIX="col";

	/**
	 * Suffix of the label key written for a dictionary cell without a key name, giving for example
	 * "col2_dict_label".
	 */
	private static final String CELL_DICT_LABEL_SUFFIX = "_dict_label";
	
	private static final String EDITOR_TYPE = "editorType";

	private static final String FIELD_TYPE = "type";
	private static final String VALUEMAP = "valueMap"; 

	private static Log logger = LogFactory.getLog("PageView");
	
	/**
	 * Type names for client field definitions; of these, appendFieldType uses only the boolean and
	 * date constants, and writes the number and datetime mappings as literals.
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
	 * Property names (prefixed "o." for entity queries) and column names (prefixed "MO." for
	 * query-list definitions) for business type, department and organization; the
	 * convert*Condition methods pick one of each pair by their isQueryDef flag.
	 */
	private static final String BIZ_TYPE_ID = "mBizType";
	private static final String BIZ_TYPE_COLUMN = "M_BIZ_TYPE";
	private static final String DEP_ID = "mDepId";
	private static final String DEP_COLUMN = "M_DEP_ID";
	private static final String ORG_ID = "mOrgId";
	private static final String ORG_COLUMN = "M_ORG_ID";
	// cellDictMap 使用 ThreadLocal 保存
	private ThreadLocal<Map> cellDictMapLocal = new ThreadLocal<Map>();
	/**
	 * The cache lives in a ThreadLocal, so requests handled on different threads keep separate
	 * dictionary maps even when they share one helper instance.
	 */
	private void setCellDictMap(Map cellDictMap) {
		if (cellDictMapLocal != null) {
			cellDictMapLocal.set(cellDictMap);
		}
	}
	
	/**
	 * Returns null until initCellDictMap has run on the current thread; the row builders test for
	 * null, but appendJsonField and getFieldsForCustomFilter dereference the result, so they must
	 * run after an initCellDictMap on the same thread.
	 */
	private Map getCellDictMap() {
		if (cellDictMapLocal.get() != null) {
			return cellDictMapLocal.get();
		} else {
			return null;
		}
	}
	
	/**
	 * Keeps an existing map, so select items cached by buildJsonField remain visible to a later
	 * buildJSonData or getFieldsForCustomFilter on the same thread.
	 */
	private void initCellDictMap() {
		if (cellDictMapLocal.get() == null) {
			setCellDictMap(new HashMap());
		}
	}

	
	
	/**
	 * 加载数据，支持动态每页记录数
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @return
	 */
	public static List loadDataForDataGrid(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider){
		// Data already held by the provider is returned as is when the list is non-empty, so
		// request filters, sorting and page size are not applied to it; an empty list falls
		// through and is reloaded.
		if(dataProvider.getData()!=null){
			if(((List)dataProvider.getData()).size() >0){
				return (List)dataProvider.getData();
			}
		}
		
		// Only an auto-loading provider is configured and loaded here; otherwise whatever getData
		// holds, possibly null, is returned unchanged.
		if(dataProvider.isAutoLoadData()){
			
			
			// The QueryForm gets its owning grid and query fields before the filters are read,
			// because filter construction resolves each field's type through the form's data
			// object.
			if(dataProvider instanceof QueryForm ){
				((QueryForm)dataProvider).setOwner(dataGrid);
				List querySelectItems=dataGrid.getQuerySelectItems();
				((QueryForm)dataProvider).setQuerySelectItems(querySelectItems);
				List allQueryFields=dataGrid.getAllQueryFields();
				((QueryForm)dataProvider).setAllQueryFields(allQueryFields);
				// 获取页面提交的查询条件
				setFilterConditionForQueryForm(context,dataGrid,(QueryForm)dataProvider);
				// 设置主字段排序顺序
				setOrderPropertyForQueryForm(context, dataGrid,(QueryForm)dataProvider);
				
			}
			
			
			// 动态每页显示数
			 String dynamicPerPageObj = context.getExternalContext().getRequestParameterMap().get(dataGrid.getClientId(context)+"_dynamic_perpage_count");
			 // The parameter named "<grid client id>_dynamic_perpage_count" controls paging: -1
			 // loads every row, a positive number becomes the page size, and 0 or other negatives
			 // leave the provider as it was. A non-numeric value makes parseInt throw
			 // NumberFormatException.
			 if(dynamicPerPageObj!=null && dynamicPerPageObj.trim().length()>0 && !"undefined".equals(dynamicPerPageObj)){
				int perPage = Integer.parseInt(dynamicPerPageObj.toLowerCase());
				
				if(perPage==-1){
					dataProvider.setQueryAll(true);
				}else if(perPage > 0){
					dataProvider.setPerPageCount(perPage);
				}
			 }
			
			 dataProvider.loadData();
			 List datas = (List)dataProvider.getData();
			 // When the requested page comes back empty, for example page 3 of a result that now
			 // fits in two pages, the page number steps back by one and the data is reloaded once.
			 // Only one step back is taken, so a page two or more past the end still returns an
			 // empty list.
			 if(dataProvider.getCurrentPageNumber()>1 && datas.size()==0){
				 dataProvider.setCurrentPageNumber(dataProvider.getCurrentPageNumber()-1);
				 dataProvider.loadData();
			 }
		}
		return (List)dataProvider.getData();
	}
	
	/**
	 * Loads the data, then chooses between the query-list path, used when the QueryForm names a
	 * queryListDefId, and the component-tree path with optional tree-grid expansion.
	 */
	public String buildJSonData(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider){
		// The dictionary cache must exist before rows are built, because the row builders skip
		// dictionary labels when getCellDictMap returns null.
		initCellDictMap();
		loadDataForDataGrid(context,dataGrid,dataProvider);
		
		StringBuilder sb2=new StringBuilder(50000);
		
		if(dataProvider instanceof QueryForm){
			QueryForm query=(QueryForm)dataProvider;
			if(!FacesUtils.isEmpty(query.getQueryListDefId())){
				QueryListDef queryListDef=QueryListDefSingleton.getInstance().getQueryDef(query.getQueryListDefId());
				// parseSQLJSonData returns the finished "[...]" text itself, so query-list grids
				// never reach the tree-grid expansion below.
				return parseSQLJSonData(context, dataGrid, dataProvider, queryListDef, sb2);
			}
		}
	
		
		buildJSonData(context, dataGrid, dataProvider, sb2);
		
		// Tree grids whose QueryForm has no custom dataProcessor and whose initLevel is at least 2
		// get their child levels appended to the same flat array, starting at level 2.
		boolean isTreeGrid="treeGrid".equals(dataGrid.getRenderType());
		if(isTreeGrid){
			boolean isCustomLoad=false;
			if(dataProvider instanceof QueryForm){
				String dataProcessor=((QueryForm)dataProvider).getDataProcessor();
				if(!FacesUtils.isEmpty(dataProcessor)){
					isCustomLoad=true;
				}
			}
			
			if(!isCustomLoad){
				List dataList=(List)dataProvider.getData();
				if (dataList != null && dataList.size() > 0) {
					Integer initLevel=dataGrid.getInitLevel();
					if(initLevel!=null && initLevel>=2){
						buildJSonDataForTreeGrid(context, dataGrid, dataProvider, sb2,2);
						// After the preload, initLevel 0 makes the initLevel>=2 test fail on later
						// calls for this grid, so the child levels are expanded once.
						dataGrid.setInitLevel(0);//默认加载全部(不包含Lazy加载部分)
					}
				}
			}
			
		}
		
		// sb2 holds comma-joined row objects; the brackets turn them into a JavaScript array
		// literal.
		return "[" + sb2.toString() + "]";
	}
	
	
	/**
	 * 解析datagrid通过sql（拖拽）方式生成的数据
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @param queryListDef
	 * @param sb2
	 * @return
	 */
	private String parseSQLJSonData(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,QueryListDef queryListDef,StringBuilder sb2){

		// Rows on this path are maps keyed by cell id, read with map.get, instead of beans read
		// through EL as in the private buildJSonData. The DataService bean is needed for the
		// per-field EntityProperty lookups further down.
		List<Map> dataList=(List)dataProvider.getData();
		int startNum=1;
		DataService dataService=(DataService) SpringAdapter.getBean("DataService");
		if(dataList!=null && dataList.size()>0){
			Map cellDictMap=getCellDictMap();
			
			for(Map map:dataList){
				// A null row is skipped before its separator is written, so no empty slot appears
				// in the array.
				if(map==null) continue;
				
				if(sb2.length()>0){
					sb2.append(",");
				}
				sb2.append("{");
				
				int index=0;
				for(MUIComponent uc:dataGrid.getChildren()){
					if(uc instanceof DataRow){
						
						int j=startNum;
						for(MUIComponent uii:uc.getChildren()){
							if(uii instanceof DataCell){
								DataCell dc=(DataCell)uii;
								
								Object valueKey=null;
								
								// A cell whose rendered attribute is explicitly false is skipped
								// before j++, so later keyless cells are numbered without it: with
								// the third cell hidden, a keyless fourth cell is written as col3.
								Boolean rendered=(Boolean) dc.getAttributes().get("rendered");
								if(rendered!=null && rendered==false){
									continue;
								}
								
								// A comma is added unless the buffer ends in "{" or ","; entries
								// written by appendJsonData and the dictionary label code carry no
								// trailing comma, while Custom_Type operation flags do.
								if(sb2.length()>1){
									if(!"{".equals(sb2.substring(sb2.length()-1)) && !sb2.toString().endsWith(",")){
										sb2.append(",");
									}
								}

								String keyName=dc.getId();
								String propName=dc.getPropertyName();
								// On this path the key is the cell id; a cell without one is
								// written as col<j> with the empty value ''.
								if(keyName==null){//[自动默认值]
									if(logger.isWarnEnabled()){
										logger.warn("the " + j + "th column(id:" + dc.getId() + ")'s propertyName is null.");
									}
									appendJsonData(sb2,DEFAULT_COL_PREFIX+j,null,dc);
								}else{
									if(dc.isProperty()){
										Object v=map.get(keyName);
										if(logger.isWarnEnabled()){
											if(dc.getValueExpression("value")!=null){
												logger.warn("the cell isProperty() is true,so you should not set its value to :" + v);
											}
										}
										if(StringUtils.isNotEmpty(keyName)){
											// A nested DataObject value can't be written as a
											// scalar, so it becomes ''. For a dictionary cell
											// nothing is written at all, and because valueKey
											// stays null the label step below is skipped too,
											// leaving the key absent from the row.
											if(v instanceof DataObject){
												
												if(!"digital_dict".equals(dc.getDisplayType())){
													appendJsonData(sb2,keyName,null,dc);
												}
												
											}else{
												// For a dictionary cell with a value, the raw code
												// is not written here; the dictionary block below
												// writes the label under the same key. A null value
												// is still written as '' so the key exists.
												if(v==null || !"digital_dict".equals(dc.getDisplayType())){
													appendJsonData(sb2,keyName,v,dc);
												}
												if(v!=null){
													valueKey=v;
												}
											}
										}
									}else{
										if(StringUtils.isNotEmpty(keyName)){
											Object v =map.get(keyName);
											
											if(v instanceof DataObject){
												appendJsonData(sb2,keyName,null,dc);
											}else{
												appendJsonData(sb2,keyName,v,dc);
												valueKey=v;
											}
										}
									}
								}
								
								// Select items are fetched once per thread and grid/cell key; only
								// a non-empty result is cached, so a dictionary that returns no
								// items is queried again for every row.
								if("digital_dict".equals(dc.getDisplayType())){
									String key=dataGrid.getClientId(context)+"_"+dc.getClientId(context);
									if(valueKey!=null && cellDictMap!=null){
										
										if(cellDictMap.get(key)==null){
											List kids=RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
											if(kids!=null && kids.size()>0){
												cellDictMap.put(dataGrid.getClientId(context)+"_"+dc.getClientId(context), kids);
											}
										}
										
										boolean isSet=false;
										List dictSelectItems=(List)cellDictMap.get(key);
										if(dictSelectItems!=null && dictSelectItems.size() >0){
											
											boolean flag = false;
											// A ComboBox value with a comma after its first
											// character is treated as multi-valued; because the
											// test is indexOf>0, a value that starts with a comma
											// is not.
											if("ComboBox".equals(dc.getEditor())){
												if(valueKey != null ){
													if(valueKey.toString().indexOf(",")>0){
														flag = true;
													}
												}
											}
											
											// Each comma-separated code is matched against the
											// items and the resolved labels are joined by spaces:
											// codes "1,3" with labels A for 1 and C for 3 give "A
											// C". Codes with no item are dropped, and if none
											// matches nothing is written here and the fallback
											// below writes the raw value.
											if(flag || "MultiFilteringSelect".equals(dc.getEditor())
													 || "CheckboxGroup".equals(dc.getEditor())){
												StringBuffer disValue = new StringBuffer();
												String[] keys = (valueKey+"").split(",");
												for (int i = 0; i < keys.length; i++) {
													String keyStr = keys[i];
													for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
														MSelectItem selectItem = (MSelectItem) it.next();
														if((keyStr+"").equals(selectItem.getValue())){
															if(i>0){
																disValue.append(" ");
															}
															if(StringUtils.isNotEmpty(keyName)){
																String label = selectItem.getLabel();
																if(label != null){
																	label = Messages.getResourceString(label);
																}
																disValue.append(RenderKitUtils.convertSpecialCharacterForHtml5Grid(label));
															}
														   isSet=true;
														}
													}
												}
												if(isSet){
													sb2.append("\"" + keyName + "\":\"" + disValue + "\"");
												}
											}else{
												// A single value takes the label of the first item
												// whose value equals the code's string form; the
												// label is resolved as a resource key, then
												// converted by convertSpecialCharacterForHtml5Grid
												// before it is quoted.
												for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
													MSelectItem selectItem = (MSelectItem) it.next();
													if((valueKey+"").equals(selectItem.getValue())){
														String selectItemlabel = selectItem.getLabel();
														if(selectItemlabel != null){
															selectItemlabel = RenderKitUtils.convertSpecialCharacterForHtml5Grid(Messages.getResourceString(selectItemlabel));
														}
														if(StringUtils.isNotEmpty(keyName)){
															sb2.append("\"" + keyName + "\":\"" + selectItemlabel + "\"");
														}else{
															// Without a key name the label gets its own key,
															// col<j> plus the dict label suffix, with its own
															// leading comma.
															sb2.append(",\"col" + j + CELL_DICT_LABEL_SUFFIX + "\":\"" + selectItemlabel + "\"");
														}
														isSet=true;
														break; 
													}
												}
											}
											
											// With items but no matching code, the raw value is
											// written single-quoted under the same key, so the
											// client shows the code itself.
											if(!isSet){
												if(StringUtils.isNotEmpty(keyName)){
													sb2.append("'" + keyName + "':'" + RenderKitUtils.convertSpecialCharacterForHtml5Grid(valueKey + "") + "'");
												}else{
													sb2.append(",col" + j + "_dict_label" + ':' + "'" + RenderKitUtils.convertSpecialCharacterForHtml5Grid(valueKey + "") + "'");
												}
											}
										}
										
									}
								}
								
								j++;
							}
						}
						
					}else if(uc instanceof HiddenCells){
						for(MUIComponent uii:uc.getChildren()){
							if(uii instanceof HiddenCell){
								HiddenCell dc=(HiddenCell)uii;
								Object v = map.get(dc.getId());
								
								if(sb2.length()>1){
									if(!"{".equals(sb2.substring(sb2.length()-1)) && !sb2.toString().endsWith(",")){
										sb2.append(",");
									}
								}
								
								appendJsonData(sb2,dc.getPropertyName(),v,uii);
							}
						}
					}
				}
				
				
				// When the query-list definition is bound to a form, every field of
				// getTable2FieldMap is appended after the cells. Each field runs one HQL lookup of
				// its EntityProperty by mid and entity id, and is formatted by the EntityProperty
				// overload of convertValue under the trimmed mid as key.
				if(!FacesUtils.isEmpty(queryListDef.getFormId())){
					LinkedHashMap<String,List> tableMap=QueryListDefSingleton.getInstance().getTable2FieldMap();
					for(Map.Entry<String,List> entry :tableMap.entrySet()){
						String tableName=entry.getKey();
						String root = MatrixEntitySqlUtil.getInstance(null).getRootAlias(tableName);
						List<JSONObject> entityPropertys = entry.getValue();
						for(JSONObject jsonObject:entityPropertys){
							String hqlSub = "from EntityProperty where mid='" + jsonObject.getString("id") + "' and entityUuid =(select o.uuid from EntityInfo o where o.mid='"+ jsonObject.getString("entityId") + "')";
							EntityProperty entityProperty = (EntityProperty) dataService.queryObject(hqlSub, null);
							
							Object v =map.get(entityProperty.getMid());
							String result = convertValue(v,entityProperty);
							sb2.append(",'").append(entityProperty.getMid().trim()).append("'");
							sb2.append(":");
							sb2.append(result);
							
							
						}
					}
				}
				
				
				
				
				// A true disabledExpression marks the row with enabled:false; otherwise no enabled
				// key is written.
				boolean disabled=isDisabledOfDataGridData(context,dataGrid);
				if(disabled){
					sb2.append(",enabled:false");
				}
				
				sb2.append("}");
			}
		}
		
		// The brackets wrap the caller's buffer; buildJSonData returns this string directly.
		return "[" + sb2.toString() + "]";
	}
	
	
	/**
	 *  build json data only
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @return String
	 */
	public String buildJSonData2(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider){
		// Builds only the current page's rows from the component tree, with no query-list path and
		// no tree-grid expansion.
		initCellDictMap();
		StringBuilder sb=new StringBuilder(50000);
		
		loadDataForDataGrid(context,dataGrid,dataProvider);
		
		buildJSonData(context, dataGrid, dataProvider, sb);
		
		return "[" + sb.toString() + "]";
		
	}

	
	
	private void buildJSonDataForTreeGrid(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,StringBuilder sb,int levelNum){
		// Stops once the level passes initLevel: with initLevel 3, levels 2 and 3 are loaded and
		// the call for level 4 returns at once.
		if(levelNum>(dataGrid.getInitLevel())){
			return;
		}
		
		List dataList=(List)dataProvider.getData();
		if (dataList != null && dataList.size() > 0) {
			for (Object obj:dataList) {
				Object data=obj;
				if(dataProvider instanceof QueryForm){
					QueryForm queryForm=(QueryForm)dataProvider;
					// The filter list is replaced by an empty one before the request filters are
					// added again, so conditions don't pile up across the reload of each node.
					queryForm.setFilterCondtions(new ArrayList<QueryItem>());
					setFilterConditionForQueryForm(context,dataGrid,(QueryForm)dataProvider);
					MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(ROW_VAR, data);
					// The node key is read as "#{record.<primaryKey>}" with the current record in
					// the request map; a null key skips that node's children.
					Object valueObj=context.getApplication().evaluateExpressionGet(context, "#{"+ROW_VAR+"."+dataGrid.getPrimaryKey()+"}", Object.class);
					if(valueObj!=null){
						String foreignKeyValue=valueObj.toString();
						dataGrid.setForeignKeyValue(foreignKeyValue);
						((QueryForm)dataProvider).setOwner(dataGrid);
						dataProvider.loadData();
						buildJSonData(context, dataGrid, dataProvider, sb);
						List dataList2=(List)dataProvider.getData();
						if(dataList2!=null && dataList2.size()>0){
							// Recursion continues only while children are found, so leaf nodes end
							// their branch before initLevel is reached.
							buildJSonDataForTreeGrid(context, dataGrid, dataProvider, sb,levelNum+1);
						}
					}
				}
				
				
			}
		}
		
	}
	
	private String getDicValue(String keyName,String valueKey,DataGrid dataGrid,MFacesContext context,DataCell dc,Map cellDictMap){
		String displayValue = null;
		
		if("digital_dict".equals(dc.getDisplayType())){
			String key=dataGrid.getClientId(context)+"_"+dc.getClientId(context);
			if(valueKey!=null && cellDictMap!=null){
				if(cellDictMap.get(key)==null){
					List kids=RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
					if(kids!=null && kids.size()>0){
						
						cellDictMap.put(dataGrid.getClientId(context)+"_"+dc.getClientId(context), kids);
					}
				}
				boolean isSet=false;
				List dictSelectItems=(List)cellDictMap.get(key);
				if(dictSelectItems!=null && dictSelectItems.size() >0){
					for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
						MSelectItem selectItem = (MSelectItem) it.next();
						if((valueKey+"").equals(selectItem.getValue())){
							if(StringUtils.isNotEmpty(keyName)){
								displayValue = selectItem.getLabel();
							}else{
								displayValue = selectItem.getLabel();
							}
							isSet=true;
						}
					}
					
					if(!isSet){
						displayValue = valueKey+"";
					}
				}
				
			}
		}
		if(displayValue != null){
			displayValue = Messages.getResourceString(displayValue);
		}
		return displayValue;
	}
	
	
	
	
	
	
	/**
	 * Every row passes through the same steps: put the record into the request map, write each
	 * rendered cell of every DataRow, write every HiddenCell, then add tree-node and disabled
	 * flags.
	 */
	private void buildJSonData(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,StringBuilder sb2){
		List dataList=(List)dataProvider.getData();
		int startNum=1;
		if(dataList!=null && dataList.size()>0){
			Map cellDictMap=getCellDictMap();
			
			for(Object obj:dataList){
				if(obj==null) continue;
				Object data=obj;
				// The record must be in the request map before any cell is written, because cell
				// values, operation checks, node-type expressions and the disabled expression are
				// evaluated against "record".
				MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(ROW_VAR, data);
				if(sb2.length()>0){
					sb2.append(",");
				}
				sb2.append("{");
				
				for(MUIComponent uc:dataGrid.getChildren()){
					if(uc instanceof DataRow){
						
						int j=startNum;
						for(MUIComponent uii:uc.getChildren()){
							if(uii instanceof DataCell){
								DataCell dc=(DataCell)uii;
								
								Object valueKey=null;
								
								Boolean rendered=(Boolean) dc.getAttributes().get("rendered");
								if(rendered!=null && rendered==false){
									continue;
								}
								
								if(sb2.length()>1){
									if(!"{".equals(sb2.substring(sb2.length()-1)) && !sb2.toString().endsWith(",")){
										sb2.append(",");
									}
								}
								
								// Custom_Type cells first write one boolean per child operation,
								// "<child id>":true or false from FormSecurityHelper, each with a
								// trailing comma; the column formatter reads them back as
								// record.<child id>.
								if("Custom_Type".equals(dc.getDisplayType())){
									//设置自定义操作信息(显示和可用）
									String ftid=RenderKitUtils.getCurFormTid(context);
									for(MUIComponent cc:dc.getChildren()){
										boolean isDisplay = FormSecurityHelper.isRenderOperation(context,ftid,cc.getId(),dataGrid.getId(),ROW_VAR);
										sb2.append(
												"\"" + cc.getId() + "\":" + isDisplay + ","
												);
									}
								}
								
								// The JSON key is the cell id, while property cells take their
								// value from propertyName; appendJsonData decides the final key.
								String keyName=dc.getId();
								String propName=dc.getPropertyName();
								if(keyName==null){//[自动默认值]
									if(logger.isWarnEnabled()){
										logger.warn("the " + j + "th column(id:" + dc.getId() + ")'s propertyName is null.");
									}
									appendJsonData(sb2,DEFAULT_COL_PREFIX+j,null,dc);
								}else{
									if(dc.isProperty()){
										if(logger.isWarnEnabled()){
											if(dc.getValueExpression("value")!=null){
												logger.warn("the cell isProperty() is true,so you should not set its value to :" + dc.getValue());
											}
										}
										 
										Object v=null;
										if(StringUtils.isNotEmpty(keyName)){
											// Property values come from
											// "#{record.<propertyName>}", so a dotted name like
											// "dept.name" walks nested properties of the current
											// record.
											v=context.getApplication().evaluateExpressionGet(context, "#{"+ROW_VAR+'.'+propName+"}", Object.class);
											if(v instanceof DataObject){
												
												if(!"digital_dict".equals(dc.getDisplayType())){
													appendJsonData(sb2,keyName,null,dc);
												}
												
											}else{
												if(v==null || !"digital_dict".equals(dc.getDisplayType())){
													appendJsonData(sb2,keyName,v,dc);
												}
												if(v!=null){
													valueKey=v;
												}
											}
										}
									}else{
										if(StringUtils.isNotEmpty(keyName)){
											
											// Non-property cells use dc.getValue(); the record is
											// already in the request map, so a value expression on
											// the cell can refer to the current row.
											if(dc.getValue() instanceof DataObject){
												appendJsonData(sb2,keyName,null,dc);
											}else{
												appendJsonData(sb2,keyName,dc.getValue(),dc);
												valueKey=dc.getValue();
											}
										}
									}
								}
								
								// The dictionary lookup repeats the rules of parseSQLJSonData: a
								// per-thread cache keyed by grid and cell client id, space-joined
								// labels for multi-valued editors, and the raw code when nothing
								// matches.
								if("digital_dict".equals(dc.getDisplayType())){
									String key=dataGrid.getClientId(context)+"_"+dc.getClientId(context);
									if(valueKey!=null && cellDictMap!=null){
										
										if(cellDictMap.get(key)==null){
											List kids=RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
											if(kids!=null && kids.size()>0){
												
												cellDictMap.put(dataGrid.getClientId(context)+"_"+dc.getClientId(context), kids);
											}
										}
										
										boolean isSet=false;
										List dictSelectItems=(List)cellDictMap.get(key);
										if(dictSelectItems!=null && dictSelectItems.size() >0){
											
											boolean flag = false;
											if("ComboBox".equals(dc.getEditor())){
												if(valueKey != null ){
													if(valueKey.toString().indexOf(",")>0){
														flag = true;
													}
												}
											}
											
											if(flag || "MultiFilteringSelect".equals(dc.getEditor())
													 || "CheckboxGroup".equals(dc.getEditor())){
												StringBuffer disValue = new StringBuffer();
												String[] keys = (valueKey+"").split(",");
												for (int i = 0; i < keys.length; i++) {
													String keyStr = keys[i];
													for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
														MSelectItem selectItem = (MSelectItem) it.next();
														if((keyStr+"").equals(selectItem.getValue())){
															if(i>0){
																disValue.append(" ");
															}
															if(StringUtils.isNotEmpty(keyName)){
																String label = selectItem.getLabel();
																if(label != null){
																	label = Messages.getResourceString(label);
																}
																disValue.append(RenderKitUtils.convertSpecialCharacterForHtml5Grid(label));
															}
														   isSet=true;
														}
													}
												}
												if(isSet){
													sb2.append("\"" + keyName + "\":\"" + disValue + "\"");
												}
											}else{
												for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
													MSelectItem selectItem = (MSelectItem) it.next();
													if((valueKey+"").equals(selectItem.getValue())){
														String selectItemlabel = selectItem.getLabel();
														if(selectItemlabel != null){
															selectItemlabel = RenderKitUtils.convertSpecialCharacterForHtml5Grid(Messages.getResourceString(selectItemlabel));
														}
														if(StringUtils.isNotEmpty(keyName)){
															sb2.append("\"" + keyName + "\":\"" + selectItemlabel + "\"");
														}else{
															sb2.append(",\"col" + j + CELL_DICT_LABEL_SUFFIX + "\":\"" + selectItemlabel + "\"");
														}
														isSet=true;
														break; 
													}
												}
											}
											
											if(!isSet){
												if(StringUtils.isNotEmpty(keyName)){
													sb2.append("'" + keyName + "':'" + RenderKitUtils.convertSpecialCharacterForHtml5Grid(valueKey + "") + "'");
												}else{
													sb2.append(",col" + j + "_dict_label" + ':' + "'" + RenderKitUtils.convertSpecialCharacterForHtml5Grid(valueKey + "") + "'");
												}
											}
										}
										
									}
								}
								
								j++;
							}
						}
						
					}else if(uc instanceof HiddenCells){
						for(MUIComponent uii:uc.getChildren()){
							if(uii instanceof HiddenCell){
								HiddenCell dc=(HiddenCell)uii;
								if(sb2.length()>1){
									if(!"{".equals(sb2.substring(sb2.length()-1)) && !sb2.toString().endsWith(",")){
										sb2.append(",");
									}
								}
								
								// Hidden cells are written through appendJsonData with
								// propertyName as the fallback key, which is used when the cell's
								// id is null or starts with "HiddenCell".
								appendJsonData(sb2,dc.getPropertyName(),dc.getValue(),uii);
							}
						}
					}
				}
				
				// Tree rows get an icon from the first DataGridNodeType whose expression is true,
				// and isFolder from that type; with no matching type isFolder is true.
				boolean isTreeGrid="treeGrid".equals(dataGrid.getRenderType());
				if(isTreeGrid){
					
					String icon=getIconOfTreeGridNode(context, dataGrid);
					if(!FacesUtils.isEmpty(icon)){
						sb2.append(",icon:\"" + icon + "\"");
					}
					
					boolean isFolder=isFolderOfTreeGridNode(context,dataGrid);
					if(isFolder){
						sb2.append(",isFolder:true");
					}else{
						sb2.append(",isFolder:false");
					}
				}
				
				// Evaluated after the record was put in the request map, so the disabled
				// expression can refer to the current row.
				boolean disabled=isDisabledOfDataGridData(context,dataGrid);
				if(disabled){
					sb2.append(",enabled:false");
				}
				
				sb2.append("}");
			}
		}
	}
	
	private static boolean isDisabledOfDataGridData(MFacesContext context,DataGrid dataGrid){
		String disabledExp=dataGrid.getDisabledExpression();
		if(!FacesUtils.isEmpty(disabledExp)){
			// The expression is wrapped in #{...}; a non-null result must be a Boolean or the cast
			// throws ClassCastException, while a null result counts as enabled.
			Object value=context.getApplication().evaluateExpressionGet(context, "#{"+disabledExp+"}", Object.class);
			if(value!=null){
				return (Boolean)value;
			}
		}
		return false;
	}
	
	
	private static String getIconOfTreeGridNode(MFacesContext context,DataGrid dataGrid){
		DataGridNodeType nodeType=getDataGridNodeType(context,dataGrid);
		// An icon is written only when the matching type has a non-empty id; its path goes through
		// encodeResourceURL.
		if(nodeType!=null && !FacesUtils.isEmpty(nodeType.getId())){
			return RenderKitUtils.encodeResourceURL(context, nodeType.getIcon());
		}
		return null;
	}
	
	private static boolean isFolderOfTreeGridNode(MFacesContext context,DataGrid dataGrid){
		DataGridNodeType nodeType=getDataGridNodeType(context,dataGrid);
		if(nodeType!=null){
			return nodeType.isFolder();
		}
		// Without a matching node type every row is treated as a folder.
		return true;
	}
	
	private static DataGridNodeType getDataGridNodeType(MFacesContext context,DataGrid dataGrid){
		
		// Children are tested in order and the first type whose typeExpression evaluates to TRUE
		// wins, so earlier node types take priority over later ones.
		for(Object obj:dataGrid.getChildren()){
			if(obj instanceof DataGridNodeType){
				DataGridNodeType type=(DataGridNodeType)obj;
				Object value=context.getApplication().evaluateExpressionGet(context, "#{"+type.getTypeExpression()+"}", Object.class);
				
				if(value!=null){
					if((Boolean)value){
						return type;
					}
				}
			}
		}
		return null;
	}
	
	
	public static QueryItem constructRelatedQueryField(QueryForm queryForm,String key,String value){
		// Builds an equality filter item marked valid "true".
		QueryItem field=new QueryItem();
		field.setKey(key);
		field.setValue(value);
		field.setValid("true");
		field.setOperator("equal");

		return field;
	}
	
	private static QueryItem constructQueryField(QueryForm queryForm,String key,String value,String operator){
		QueryItem field=new QueryItem();
		field.setKey(key);
		field.setValue(value);
		field.setValid("true");
		
		// Without an explicit operator, string fields get "like" and all other types "equal";
		// resolving the type throws RuntimeException for an unknown field.
		if(operator!=null && operator.trim().length()>0){
			field.setOperator(operator);
		}else{
			String typeName=getQueryFieldTypeName(queryForm,key);
			if(DataObjectHelper.isType(typeName, new String[]{"string"})){
				field.setOperator("like");
			}else{
				field.setOperator("equal");
			}
		}

		return field;
	}
	
	private static String getQueryFieldTypeName(QueryForm queryForm,String field){
		// Walks a dotted path through the form's SDO types: for "dept.name" it reads dept's type,
		// then the name property's type, and returns that last type's name. An unknown segment
		// throws RuntimeException.
		Type parent=queryForm.getDataObject().getType();
		String[] properties=field.split("\\.");
		Type type=null;
		for(String property:properties){
			Property propertyType=parent.getProperty(property);
			if(propertyType==null){
				throw new RuntimeException("there is no property :" + property + " of " + parent);
			}
			type=propertyType .getType();
			parent=type;
		}

		return type.getName();
	}
	
	
	
	
	
	// 获取页面提交的基本查询条件和高级查询条件
	private static void setFilterConditionForQueryForm(MFacesContext context,DataGrid dataGrid,QueryForm queryForm) {
		
		// Filters arrive in the parameter "<grid id>_mfilter", built from getId, while the
		// page-size parameter uses the client id.
		String filterKey = dataGrid.getId() + "_mfilter";
		
		Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		String filters = requestParameterMap.get(filterKey);
		
		if(filters!=null && filters.trim().length()>0){
			
			filters = filters.trim();
			// A value that doesn't start with "{", such as a bare JSON array, is wrapped as
			// {advancedFilter: ...}, so a plain array is read as advanced criteria.
			if(!filters.startsWith("{") ){
				filters = "{advancedFilter:"+filters + "}";
			}
			
			JSONObject jsonObject = JSONObject.fromObject(filters);
			// 获取基本查询条件
			if(jsonObject.has("basicFilter")){
				JSONArray criteriaArray = jsonObject.getJSONArray("basicFilter");
				if(criteriaArray!=null && criteriaArray.size() > 0){
					for(Iterator it = criteriaArray.iterator();it.hasNext();){
						JSONObject criteria = (JSONObject) it.next();
						String fieldName = null;
						String operator = null;
						String value = null;
						if(criteria.has("fieldName")){
							fieldName = criteria.getString("fieldName");
						}
						if(criteria.has("operator")){
							operator = criteria.getString("operator");
						}
						if(criteria.has("value")){
							value = criteria.getString("value");
						}
						
						// A basic criterion needs a non-blank fieldName and value; accepted items
						// are appended to the form's existing filter list rather than replacing
						// it.
						if(fieldName!=null && fieldName.trim().length()>0 && value!=null && value.trim().length()>0 && !"".equals(value)){
							QueryItem field=constructQueryField(queryForm,fieldName,value,operator);
							
							queryForm.getFilterConditions().add(field);
						}
						
					}
				}
				
			}
			
			// 获取高级查询条件
			HttpSession session = ((HttpServletRequest)context.getExternalContext().getRequest()).getSession();
			
			// Advanced SQL is stored both on the form and in the session attribute
			// "_advancedFilter_"; an absent or empty advancedFilter removes the attribute. A
			// request without any filter parameter leaves the session untouched.
			if(jsonObject.has("advancedFilter")){
				
				JSONArray criteriaArray = jsonObject.getJSONArray("advancedFilter");
				//构建高级查询语句
				String connector = "";//上一个条件的关系运算符号
				if(criteriaArray!=null && criteriaArray.size() > 0){
					queryForm.setAdvancedFilterJSONArray(criteriaArray);
					StringBuffer advancedFilter = new StringBuffer();
					//遍历高级查询条件，生成对应的查询SQL语句，放置到Session中
					for(Iterator it = criteriaArray.iterator();it.hasNext();){
						JSONObject criteria = (JSONObject) it.next();
						// Each criterion's "connector" joins it to the next one, so the first
						// criterion gets "" and the last connector is never used; getString throws
						// JSONException when a criterion lacks "connector".
						constructAdvancedFilter(queryForm,criteria,advancedFilter,connector);
						connector = toSqlConnector(criteria.getString("connector"));
					}
					
					session.setAttribute("_advancedFilter_", advancedFilter.toString());
					queryForm.setAdvancedFilter(advancedFilter.toString());
				}else{
					session.removeAttribute("_advancedFilter_");
				}
			}else{
				session.removeAttribute("_advancedFilter_");
			}
		}

	}
	
	/**
	 * 构建高级查询语句
	 * @param filter
	 * @param advancedFilter
	 */
	private static void constructAdvancedFilter(QueryForm queryForm,JSONObject filter,StringBuffer advancedFilter){
		// Nested criteria use this overload, so conditions inside a group are always joined with
		// AND.
		constructAdvancedFilter(queryForm,filter,advancedFilter," AND ");
	}
	
	/**
	 * 构建高级查询语句
	 * @param filter
	 * @param advancedFilter
	 * @param connector
	 */
	private static void constructAdvancedFilter(QueryForm queryForm, JSONObject filter,StringBuffer advancedFilter,String connector){
		
		if(filter==null){
			return;
		}
		// toSqlConnector normalizes the joiner; "" and null pass through unchanged, which is safe
		// only because nothing is appended before the first condition.
		connector = toSqlConnector(connector);
		// 若该条件是高级条件查询
		boolean isAdvanced = false;
		// A group writes "(1=1", then each sub-criterion, then ")". With sub-criteria a=1 and b=2
		// this gives "(1=1 AND  a = 1  AND  b = 2 )". The group is joined to earlier text by its
		// own operator, OR unless it says AND, and the connector argument is ignored for groups.
		if(filter.has("_constructor") && "AdvancedCriteria".equals(filter.get("_constructor"))){
			isAdvanced = true;
		}
		if(isAdvanced){
			if(filter.has("criteria")){
				JSONArray criteriaArray = filter.getJSONArray("criteria");
				if(criteriaArray!=null && criteriaArray.size() > 0){
					
					// No joiner is written when the buffer is empty or a group was just opened, so
					// the first condition never starts with AND or OR.
					if(advancedFilter.length()>0  && !advancedFilter.toString().endsWith("(")){
						// 构建查询语句
						String operator = "OR";
						//关系运算符，or,and等
						if(filter.has("operator") && "AND".equalsIgnoreCase(filter.getString("operator").trim())){
							operator = "AND";
						}
						advancedFilter.append(" ").append(operator).append(" ");
					}
					advancedFilter.append("(");
					advancedFilter.append("1=1");
					
					for(Iterator it = criteriaArray.iterator();it.hasNext();){
						JSONObject criteria = (JSONObject) it.next();
						constructAdvancedFilter(queryForm,criteria,advancedFilter);
					}
					
					
					advancedFilter.append(")");
				}
			}
		}else{
			String fieldName = null;
			String operator = null;
			String value = null;
			if(filter.has("fieldName")){
				fieldName = filter.getString("fieldName");
			}
			if(filter.has("operator")){
				operator = filter.getString("operator");
			}
			if(filter.has("value")){
				value = filter.getString("value");
			}
			
			// A leaf needs fieldName and operator; iContains is treated as like, and a value is
			// required for every operator except isNull and notNull.
			if(fieldName!=null && fieldName.trim().length()>0 && operator!=null && operator.length()>0){
				// iContains,like 
				if("iContains".equals(operator)){
					operator = "like";
				}
				
				// An operator that is neither a key nor a value of
				// QueryFormPrepareBuilder.operatorMap drops the criterion without adding anything
				// to the SQL.
				if(!QueryFormPrepareBuilder.operatorMap.containsKey(operator)
						&& !QueryFormPrepareBuilder.operatorMap.containsValue(operator)){
					return;
				}
				
				// The type is resolved before anything is appended, so an unknown field throws
				// RuntimeException and leaves the buffer unchanged.
				String typeName=getQueryFieldTypeName(queryForm,fieldName);
				
				// 构建查询语句
				QueryItem field=new QueryItem();
				field.setKey(fieldName);
				field.setOperator(operator);
				
				//判断操作符是否是空值 isNull、notNull,空值时不需要判断是否value
				if(!"isNull".equals(operator) && !"notNull".equals(operator)){
					if(value!=null && value.trim().length()>0){
						// 转义单引号，防止SQL注入
						value = value.replace("'", "''");
						// The length is saved before the joiner is added, so a date that fails to
						// parse as yyyy-MM-dd can truncate back and leave no dangling AND or OR.
						int filterLength = advancedFilter.length();
						if(advancedFilter.length()>0  && !advancedFilter.toString().endsWith("(")){
							advancedFilter.append(connector);
						}
						
						// 非like运算符时按字段类型处理值
						if(!operator.contains("like")){
							if(DataObjectHelper.isType(typeName, new String[]{"string"})){
								value = "'"+value+"'";
							}else if(DataObjectHelper.isDate(typeName)){
								DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory.getDBFunctionAdapter(queryForm.getEntity());
								try {
									DateFormator.instance().parse("yyyy-MM-dd", value);
								} catch (Exception e) {
									advancedFilter.setLength(filterLength);
									return;
								}
								// The adapter's second argument is false when the operator maps to
								// "<=" and true for every other operator.
								if("<=".equals(QueryFormPrepareBuilder.operatorMap.get(field.getOperator()))){
									value = dbAdapter.getDateTime(value, false);
								}else{
									value = dbAdapter.getDateTime(value, true);
								}
							}else if(!isPlainLiteral(value)){
								value = "'"+value+"'";
							}
							
							// An operator given as a map key is translated to its SQL form; one
							// that matched as a map value is used as given.
							String realoperator = operator;
							if( QueryFormPrepareBuilder.operatorMap.containsKey(field.getOperator())){
								realoperator = QueryFormPrepareBuilder.operatorMap.get(field.getOperator());
							}
							
							advancedFilter.append(" ").append(field.getAliasKey()).append(" ").append(realoperator).append(" ").append(value).append(" ");
						}else{
							
							// like '%?%'
							if(operator.equalsIgnoreCase("like")){
								value = "'%"+value+"%'";
							// like '?%'
							} else if(operator.equalsIgnoreCase("%like")){
								value = "'"+value+"%'";
							// like '%?'
							} else if(operator.equalsIgnoreCase("like%")){
								value = "'%"+value+"'";
							}
							advancedFilter.append(" ").append(field.getAliasKey()).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(field.getOperator())).append(" ").append(value).append(" ");
						}
					}
				}else{
					// isNull and notNull write only the alias and the mapped operator, with no
					// value.
					if(advancedFilter.length()>0  && !advancedFilter.toString().endsWith("(")){
						advancedFilter.append(connector);
					}
					
					advancedFilter.append(" ").append(field.getAliasKey()).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(field.getOperator())).append(" ");
				}	
				
			}
		}
	}
	
	
	private static String toSqlConnector(String connector){
		// Null or blank is returned unchanged, any case of OR becomes " OR ", and every other
		// value becomes " AND ".
		if(connector==null || connector.trim().length()==0){
			return connector;
		}
		if("OR".equalsIgnoreCase(connector.trim())){
			return " OR ";
		}
		return " AND ";
	}
	
	private static boolean isPlainLiteral(String value){
		// true and false in any case, and anything BigDecimal can parse ("12", "-3.5", "1E3"),
		// count as plain literals and are written without quotes.
		String v = value.trim();
		if("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)){
			return true;
		}
		try {
			new BigDecimal(v);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	// 设置主字段排序顺序
	@SuppressWarnings("unchecked")
	private static void setOrderPropertyForQueryForm(MFacesContext context, DataGrid dataGrid, QueryForm queryForm) {
		// The sort parameter is "<grid id>_msort_attr"; a blank value leaves the form's order as
		// it was.
		String sortKey = dataGrid.getId() + "_msort_attr";
		Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		String sortAttr = requestParameterMap.get(sortKey);
		if(sortAttr!=null && sortAttr.trim().length()>0){
			queryForm.resetOrder(sortAttr);
		}
	}

	/**
	 * Writes 'key':value. Dots in the key become underscores only when the first dot is past
	 * position 0. A non-null id that doesn't start with "HiddenCell" takes precedence over
	 * keyName. Single-quoted keys make the output a JavaScript literal rather than strict JSON.
	 */
	@SuppressWarnings("unchecked")
	private static void appendJsonData(StringBuilder sb2, String keyName,
			Object value, MUIComponent dataCell) {
	
		if(keyName.indexOf(".")>0){
			keyName=keyName.replace('.', '_');
		}
		
		String result = convertValue(value,dataCell);
		if(dataCell.getId()!=null && !dataCell.getId().startsWith("HiddenCell")){
			sb2.append("'" + dataCell.getId().trim() + "'");
		}else{
			sb2.append("'" + keyName.trim() + "'");
		}
		
		sb2.append(":");
		sb2.append(result);
	}
	
	/**
	 * Null becomes ''. Dates are formatted with the cell's formatPattern, or a default pattern
	 * when that is blank. Numbers and booleans are written unquoted, and any other value is
	 * converted with convertSpecialCharacterForHtml5Grid, trimmed and single-quoted.
	 */
	private static String convertValue(Object value,MUIComponent dataCell){
		String valueStr="''";
		if(value==null ){
			return valueStr;
		}
		if (value instanceof Date) {
			GregorianCalendar _gc = new GregorianCalendar();
			String datePattern = "yyyy-MM-dd HH:mm:ss";
			
			if(dataCell instanceof DataCell){
				datePattern = ((DataCell)dataCell).getFormatPattern();
				if(datePattern == null || datePattern.trim().length()==0){
					datePattern="yyyy年MM月dd日";
				}
				// 如果格式化类前面是hh，则改为大写
				if(datePattern!=null && datePattern.indexOf(" hh:mm:ss") > 0){
					datePattern = datePattern.replaceAll(" hh:mm:ss", " HH:mm:ss");
				}
			}
			
			valueStr = "'" + DateFormator.instance().format(datePattern,(Date) value) + "'";
		} else if (value instanceof Integer || value.getClass().equals(Integer.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Long || value.getClass().equals(Long.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Float || value.getClass().equals(Float.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Double || value.getClass().equals(Double.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Boolean || value.getClass().equals(Boolean.TYPE)) {
			valueStr = String.valueOf(value);
		} else {
			String v=RenderKitUtils.convertSpecialCharacterForHtml5Grid(value.toString());
			v = v.trim();
			
			// 多选字段，从后台读上来的数据模拟成['1','2','3'] 这样的数据给grid控件处理
			boolean flag = false;
			// A dictionary cell holding a comma list becomes an array with blank parts dropped:
			// "1, 2,,3" splits into "1", " 2", "" and "3" and is written as ['1','2','3'].
			if(v.indexOf(",")!=-1 && dataCell!=null 
					&& dataCell instanceof DataCell && "digital_dict".equals(((DataCell)dataCell).getDisplayType())){
				String[] vs =  v.split(",");
				StringBuffer newValue = new StringBuffer();
				newValue.append("[");
				for (int i = 0; i < vs.length; i++) {
					if(vs[i] != null && vs[i].trim().length()>0){
						if(i!=0){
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
			
			if(!flag){
				valueStr = "'" + v + "'";
			}
		}
		
		// Double或Float 应用 格式化参数整理值
		if(value!=null && dataCell!=null && dataCell instanceof DataCell){
			if(value instanceof Double || value instanceof Float){
				String formatPattern = ((DataCell)dataCell).getFormatPattern();
				if(!FacesUtils.isEmpty(value) && formatPattern!=null && formatPattern.trim().length()>0){
					DecimalFormat df1=new DecimalFormat(formatPattern);
					valueStr = "'" + df1.format(new BigDecimal(valueStr)) + "'";
				}
			}
		}
		return valueStr;
	}
	
	public static boolean isEditGrid(MFacesContext context,MUIComponent component,DataGrid dataGrid){
		boolean isEditable=false;
		
		//editable当前元件值，对应于表达式
		isEditable=RenderKitUtils.isEditableCurrentComponent(context,component);
		
		return isEditable;
	}
	
	private static List<String> findUsedProperties(DataGrid dataGrid){
			List<String> usedProperties=new ArrayList<String>();
			for(MUIComponent uc:dataGrid.getChildren()){
				if(uc instanceof DataRow){
					for(MUIComponent uii:uc.getChildren()){
						if(uii instanceof DataCell){
							DataCell dc=(DataCell)uii;
							
							Boolean rendered=(Boolean) dc.getAttributes().get("rendered");
							if(rendered!=null && rendered==false){
								continue;
							}
							
							try{
								if(dc.isProperty() && !usedProperties.contains(dc.getPropertyName().trim())){
									usedProperties.add(dc.getPropertyName().trim());
								}
						    }catch(Exception e){}
							
						}
					}
					
				}else if(uc instanceof HiddenCells){
					for(MUIComponent uii:uc.getChildren()){
						if(uii instanceof HiddenCell){
							HiddenCell dc=(HiddenCell)uii;
							try{
								if(!usedProperties.contains(dc.getPropertyName().trim())){
									usedProperties.add(dc.getPropertyName().trim());
								}
						    }catch(Exception e){}
						}
					}
				}
			}
			
			if(logger.isDebugEnabled())
				logger.debug("object used property is :" + usedProperties);
			
			return usedProperties;
	}
	
	private static String getClientId(MUIComponent component, MFacesContext context){
		// Returns the escaped client id, so it can be used inside the jQuery selector built below.
		return FacesUtils.getEscapedClientId(component, context);
	}
	
	/**
	 * 获取显示序号多列的json数据
	 * 
	 * @param context
	 * @param dataGrid
	 * @return
	 */
	private static String getLineNumberField(MFacesContext context,
			DataGrid dataGrid) {
		// The table element id is "<escaped grid client id>_table", which the generated formatter
		// uses to read the grid's paging options.
		String clientId = getClientId(dataGrid, context);
		String tableId = clientId + "_table";
		// 序号，固定宽度为8
		StringBuffer lineNumSB = new StringBuffer();
		Boolean showLineNum =  dataGrid.getShowLineNumber();
		if(showLineNum != null && showLineNum){
			lineNumSB.append("{");
			String lineNumberTitle = dataGrid.getLineNumberTitle();
			lineNumberTitle = Messages.getResourceString(lineNumberTitle);
			// The title is resolved as a resource first; an empty result falls back to the default
			// text.
			if(FacesUtils.isEmpty(lineNumberTitle)){
				lineNumberTitle = "序号";
			}
			lineNumSB.append("title:\"" + lineNumberTitle +"\"");
			lineNumSB.append(", width:'8px', formatter : function(value, row, index) { ");
			lineNumSB.append(" var page = $(\"#" + tableId
					+ "\").bootstrapTable(\"getOptions\"); ");
			// Row numbers continue across pages: page size 10, page 3, row index 0 gives
			// 10*(3-1)+0+1 = 21.
			lineNumSB
					.append(" return page.pageSize * (page.pageNumber - 1) + index + 1; ");
			lineNumSB.append("}");
			lineNumSB.append("}");
		}
		return lineNumSB.toString();
	}
	
	/**
	 * Columns are emitted in order: the checkbox column, the line-number column, the cell columns
	 * (only when the global field map is empty), then query-list extra fields.
	 */
	public String buildJsonField(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider){
		
		StringBuilder fieldsStr=new StringBuilder(50000);
		initCellDictMap();
		//checkbox单列的json数据
		if(!"none".equals(dataGrid.getSelectionType())){
			// Only the checkbox appearance produces a column definition; other appearances return
			// "" and add nothing.
			String checkStr = getCheckOrRadioStr(dataGrid);
			fieldsStr.append(checkStr);
		}
		//序号多列的json数据
		if(dataGrid.getShowLineNumber()){
			if(fieldsStr.length()>0){
				fieldsStr.append(",");
			}
			String lineNumStr = getLineNumberField(context, dataGrid);
			fieldsStr.append(lineNumStr);
		}
		//自定义字段
		LinkedHashMap<String, JSONObject> fieldMap = QueryListDefSingleton.getInstance().getFieldMap();
		if(fieldMap == null || fieldMap.size() == 0){
			List<DataCell> allDataCell=getAllDataCellOfDataGrid(dataGrid);
			if(allDataCell!=null && allDataCell.size()>0){
				int j=1;
				
				for(DataCell dc:allDataCell){
					
					if(!RenderKitUtils.isRenderCurrentComponent(context, dc)){
						continue;
					}
					
					if(fieldsStr.length()>0){
						fieldsStr.append(",");
					}
					
					Boolean rendered=(Boolean) dc.isRendered();
					if(rendered!=null && rendered==false){
						continue;
					}
					
					// DataView grids get name-based field definitions; other grids get title and
					// field definitions.
					if(dataGrid instanceof DataView){
						appendJsonFieldForDataView(context, (DataView) dataGrid, dataProvider, fieldsStr, dc, j);
					}else{
						appendJsonField(context, dataGrid, dataProvider, fieldsStr, dc, j);
					}
					
					// j counts only emitted columns and is the fallback index passed to the
					// DataView builder for cells without a property name.
					j++;
				}
			}
			
			
		}
		
		if(dataProvider instanceof QueryForm){
			QueryForm queryForm=(QueryForm)dataProvider;
	
			if(!FacesUtils.isEmpty(queryForm.getQueryListDefId())){
				appendJsonExtField(context,dataGrid,dataProvider,fieldsStr,fieldMap);
							
			}
		}
		
		return "[" + fieldsStr.toString() + "]";
	}
	
	
	/**
	 * Appends the query-list columns. Each field-map key equal to a rendered cell's client id uses
	 * that cell's definition; every other key becomes a column built from EntityProperty metadata
	 * loaded by HQL.
	 */
	private void appendJsonExtField(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,StringBuilder fieldsStr,LinkedHashMap<String, JSONObject> fieldMap){
		
		DataService dataService=(DataService) SpringAdapter.getBean("DataService");
		
		QueryForm queryForm=(QueryForm)dataProvider;
		
		QueryListDef queryListDef=QueryListDefSingleton.getInstance().getQueryDef(queryForm.getQueryListDefId());
		// Nothing is added when the query-list definition has no form id or the field map is
		// empty.
		if(FacesUtils.isEmpty(queryListDef.getFormId())){
			return;
		}
		
		if(fieldMap.size()==0){
			return;
		}

		List<DataCell> allDataCell=getAllDataCellOfDataGrid(dataGrid);
		
		for(Map.Entry<String,JSONObject> entry:fieldMap.entrySet()){
			JSONObject jsonObject=entry.getValue();
			String field=entry.getKey();
			if(appendDataCellField(allDataCell,fieldsStr,context,dataGrid,dataProvider,field)){
				continue;
			}
			String hqlSub = "from EntityProperty where mid='" + jsonObject.getString("id") + "' and entityUuid =(select o.uuid from EntityInfo o where o.mid='"+ jsonObject.getString("entityId") + "')";
			EntityProperty entityProperty = (EntityProperty) dataService.queryObject(hqlSub, null);
		    
			if (fieldsStr.length() > 0) {
				fieldsStr.append(",");
			}
			fieldsStr.append("{");
			// The property name is resolved as a resource key, and an empty title becomes "&nbsp;"
			// so the header cell isn't blank.
			String title = entityProperty.getName();
			title = Messages.getResourceString(title);
			if(FacesUtils.isEmpty(title)){
				title="&nbsp;";
			}
			fieldsStr.append("title:\"");
			fieldsStr.append(title);
			fieldsStr.append("\"");
			fieldsStr.append(",field:\"");
			fieldsStr.append(entityProperty.getMid());
			fieldsStr.append("\"");
			
			fieldsStr.append(",sortable:true,clickToSelect:true");
			
			//editor view type
			if (11 == entityProperty.getUiType()) {//select
				fieldsStr.append(",editorType:\"select\"");
			}else if(22 == entityProperty.getUiType()){//multi
				fieldsStr.append(",editorType:\"select\"");
				fieldsStr.append(",multiple:true");
			}else {
				fieldsStr.append(",editorType:\"Text\"");
			}
			//date,float,text	
			if (6 == entityProperty.getType()) {//boolean
				fieldsStr.append(",type:\"boolean\"");
			} else if (7 == entityProperty.getType()) {
				fieldsStr.append(",type:\"date\"");
			} else if (10 == entityProperty.getType()) {
				fieldsStr.append(",type:\"date\"");
			} else if (2 == entityProperty.getType() || 4== entityProperty.getType() || 5== entityProperty.getType()) {
				fieldsStr.append(",type:\"float\"");
			} else {
				fieldsStr.append(",type:\"text\"");
			}
			fieldsStr.append("}");
		}
		
	}
	
	
	private boolean appendDataCellField(List<DataCell> allDataCell,StringBuilder fieldsStr,MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,String field){
		
		// Returns true after appending the definition of the first rendered cell whose client id
		// equals the field name; false means the caller must build the column itself.
		if(allDataCell==null || allDataCell.size()==0){
			return false;
		}
		
		int j=1;
		for(DataCell dc:allDataCell){
			if(!RenderKitUtils.isRenderCurrentComponent(context, dc)){
				continue;
			}
			
			Boolean rendered=(Boolean) dc.isRendered();
			if(rendered!=null && rendered==false){
				continue;
			}
			
			String id=dc.getClientId(context);
			if(field.equals(id)){
				if(fieldsStr.length()>0){
					fieldsStr.append(",");
				}
				appendJsonField(context, dataGrid, dataProvider, fieldsStr, dc, j);
				j++;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取多选框的内容
	 * @param dataGrid
	 * @return
	 */
	public static String getCheckOrRadioStr(DataGrid dataGrid){
		
		// Only the "checkbox" appearance yields {checkbox:true}; every other appearance, radio
		// included, yields an empty string.
		StringBuffer checkStr = new StringBuffer();
		
		String selectionAppearance = dataGrid.getSelectionAppearance();
		
		//获取显示模式：checkbox
		if("checkbox".equals(selectionAppearance)){
			checkStr.append("{");
			checkStr.append("checkbox:true");
			checkStr.append("}");
		}
		
		return checkStr.toString();
	}
	
	private void appendJsonField(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,StringBuilder stringBuilder,DataCell dc,int index){
	
		// The title is resolved as a resource with "&nbsp;" as the empty fallback, and the field
		// is the cell's client id.
		stringBuilder.append("{");
		String title=dc.getTitle();
		title = Messages.getResourceString(title);
		if(FacesUtils.isEmpty(title)){
			title="&nbsp;";
		}
		stringBuilder.append("title:\"");
		stringBuilder.append(title);
		stringBuilder.append("\"");
		stringBuilder.append(",field:\"");
		stringBuilder.append(dc.getClientId(context));
		stringBuilder.append("\"");
		
		boolean isProperty=dc.isProperty();
		Boolean canSort=dc.getCanSort();
		// Only property cells can sort, and only when canSort is unset or true.
		if(isProperty && (canSort==null || canSort)){
			stringBuilder.append(",sortable:true");
		}else{
			stringBuilder.append(",sortable:false");
		}
		stringBuilder.append(",clickToSelect:true");
		
		// colspan and rowspan are written only for positive values; width and height from
		// getComponentSizeValue are written unquoted.
		Integer colSpan=dc.getColspan();
		if(colSpan!=null && colSpan>0){
			stringBuilder.append(",colspan:");
			stringBuilder.append(colSpan);
			stringBuilder.append("");
		}
		Integer rowspan=dc.getRowspan();
		if(rowspan!=null && rowspan>0){
			stringBuilder.append(",rowspan:");
			stringBuilder.append(rowspan);
			stringBuilder.append("");
		}
		
		String cls=dc.getStyleClass();
		if(!FacesUtils.isEmpty(cls)){
			stringBuilder.append(",class:\"");
			stringBuilder.append(cls);
			stringBuilder.append("\"");
		}
		String width = RenderKitUtils.getComponentSizeValue(dc,"width");
		if(!FacesUtils.isEmpty(width)){
			stringBuilder.append(",width:" + width);
		}
		String height = RenderKitUtils.getComponentSizeValue(dc,"height");
		if(!FacesUtils.isEmpty(height)){
			stringBuilder.append(",height:" + height);
		}
		String align=dc.getAlign();
		if(!FacesUtils.isEmpty(align)){
			stringBuilder.append(",align:\"" + align + "\"");
		}
		
		// Editor and data type are emitted only for property cells.
		if(isProperty){
			appendEditorType(context,dataGrid,dataProvider,stringBuilder,dc);
			appendFieldType(context,dataGrid,dataProvider,stringBuilder,dc);
		}
		
		
		// 字典字段，值下拉列表
		List<MSelectItem> kids=new ArrayList<>();
		// The select items are cached under "<grid client id>_<cell client id>", so the row
		// builders and getFieldsForCustomFilter reuse them without another query; each call
		// overwrites the cached list.
		kids=RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
		if(kids!=null && kids.size()>0){
			getCellDictMap().put(dataGrid.getClientId(context)+"_"+dc.getClientId(context), kids);
		}
		
		
		
		// Formatter precedence: formatCellValue first, then dictionary cells (no formatter, since
		// the row JSON already carries the label), then Custom_Type, then formatStyle.
		String formatCellValue=dc.getFormatCellValue();
		if(!FacesUtils.isEmpty(formatCellValue)){
			stringBuilder.append(",formatter:function(value,row,index){ var record=row; var rowNum=index;var colNum;var grid;return " + formatCellValue + "(value,record, rowNum, colNum,grid);}");
		}else if("digital_dict".equals(dc.getDisplayType())){
			// 字典字段不设置formatter
		}else if("Custom_Type".equals(dc.getDisplayType())){
			//自定义类型
			StringBuilder displayStr=new StringBuilder("[");
			for(MUIComponent cc:dc.getChildren()){
				if(!(cc instanceof DataCellDisplayType)){
					continue;
				}
				DataCellDisplayType displayType = (DataCellDisplayType) cc;
				if(displayStr.length() > 1){
					displayStr.append(",");
				}
				displayStr.append("{");
				if(displayType.getValue() != null){
					// The evaluated value is quoted unless it mentions "record" or is already
					// single-quoted: "Edit" becomes 'Edit', while "record.name" stays a JavaScript
					// expression over the row.
					String _value =(String)context.getApplication().evaluateExpressionGet(context, displayType.getValue(), Object.class);
					if(_value!= null && (_value.indexOf("record") < 0) &&
							!(_value.startsWith("'") && _value.endsWith("'"))){
						_value = "'" + _value.trim() + "'";
					}
					displayStr.append("_value:" + _value);
				}else{
					displayStr.append("_value:''");
				}
				if(displayType.getLink() != null){
					String _link =  displayType.getLink();
					
					// Java escape sequences in the link are unescaped first, so a configured \"
					// becomes a plain quote in the script.
					_link = StringEscapeUtils.unescapeJava(_link);
					
					if(_link.indexOf("record") != -1){
						displayStr.append(",_link:" + _link);
					}else if(!(_link.startsWith("'") && _link.endsWith("'"))){
						displayStr.append(",_link:" + "\"" +_link+"\"");
					}else{
						displayStr.append(",_link:" + _link);
					}
				}
				// _adCondition points at record.<display type id>, which is the boolean
				// buildJSonData writes for each Custom_Type child operation, linking server-side
				// permission checks to the client formatter.
				displayStr.append(",_adCondition:record."+displayType.getId());
				if(displayType.getCondition() != null){//该配置条件可用
					String _condition = (String)context.getApplication().evaluateExpressionGet(context, displayType.getCondition(), Object.class);
					displayStr.append(",_condition:" + _condition);
				}else{
					displayStr.append(",_condition:true");
				}
				
				if(displayType.getActionSourceId() != null){
					String _actionSourceId = (String) context.getApplication().evaluateExpressionGet(context, displayType.getActionSourceId(), Object.class);
					if(_actionSourceId.indexOf("record") != -1)
						displayStr.append(",_actionSourceId:" + _actionSourceId);
					else if(!(_actionSourceId.startsWith("'") && _actionSourceId.endsWith("'"))){
						displayStr.append(",_actionSourceId:'" + _actionSourceId + "'");
					}else{
						displayStr.append(",_actionSourceId:" + _actionSourceId);
					}
				}
				if(displayType.getParams() != null){
					String _params = (String)context.getApplication().evaluateExpressionGet(context, displayType.getParams(), Object.class);
					displayStr.append(",_params:" + _params);
				}
				if(displayType.getType() != null){
					if(displayType.getType().startsWith("'") && displayType.getType().endsWith("'"))
						displayStr.append(",_type:" + displayType.getType());
					else{
						displayStr.append(",_type:'" + displayType.getType() + "'");
					}
				}
				if(displayType.getAlt() != null){
					if(displayType.getAlt().indexOf("record") != -1)
						displayStr.append(",_alt:" + displayType.getAlt());
					else if(!(displayType.getAlt().startsWith("'") && displayType.getAlt().endsWith("'")))
						displayStr.append(",_alt:'" + displayType.getAlt() + "'");
					else{
						displayStr.append(",_alt:" + displayType.getAlt());
					}
				}
				displayStr.append("}");
			}
			displayStr.append("]");
			// The array of display options is embedded in the formatter, and
			// Matrix.conditionFormatter receives it with the value, row and index.
			stringBuilder.append(",formatter:function(value, row,index){var record=row; var rowNum=index;var colNum;var grid;return Matrix.conditionFormatter(value," + displayStr + ", row,index);}");
			stringBuilder.append(",displayType:\""+"Custom_Type"+"\"");
		}else if(StringUtils.isNotEmpty(dc.getFormatStyle())){
			// Date cells get no client formatter; their values are already formatted on the server
			// by convertValue.
			if(!"date".equals(dc.getFormatStyle())){
				stringBuilder.append(",formatter:function(value, row,index){var record=row; var rowNum=index;var colNum;var grid;return Matrix.formatter(value,'" + dc.getFormatStyle() + "','" + dc.getFormatPattern() + "', row,index);}");
			}
		}
		
		
		
		stringBuilder.append("}");
		
	}
	
	public static boolean isTopDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		// A cell is top-level only when it has no relationId and some other cell points at it; a
		// cell with neither relation is not top-level.
		String relationId=dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId)){
			return false;
		}
		boolean hasChildren=hasRelationChildrenDataCell(context,dataGrid,dc);
		if(hasChildren){
			return true;
		}
		return false;
	}
	
	public static boolean hasRelationChildrenDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		// Scans every DataCell of every DataRow and returns true at the first whose relationId
		// equals this cell's client id.
		List rows=dataGrid.getChildren();
		String clientId=dc.getClientId(context);
		if(rows!=null && rows.size()>0){
			for(Iterator it=rows.iterator();it.hasNext();){
				MUIComponent mui=(MUIComponent)it.next();
				if(mui instanceof DataRow){
					List cells=mui.getChildren();
					if(cells!=null && cells.size()>0){
						for(Iterator it2=cells.iterator();it2.hasNext();){
							MUIComponent mui2=(MUIComponent)it2.next();
							if(mui2 instanceof DataCell){
								String relationId=((DataCell)mui2).getRelationId();
								if(clientId.equals(relationId)){
									return true;
								}
							}
						}
						
					}
				}
			}
			
			return false;
		}
		return false;
		
	}
	
	private static void appendJsonFieldForDataView(MFacesContext context,
			DataView dataView, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc, int index) {
		
		// DataView fields use name: the property name with dots replaced by underscores, or
		// col<index> when the cell has no property name.
		stringBuilder.append("{");
		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;
			fieldName = fieldName.replace('.', '_');
			stringBuilder.append("name:\"" + fieldName
					+ "\"");
		} else {
			stringBuilder.append("name:\"" + "col"
					+ index + "\"");
		}

		boolean isProperty = dc.isProperty();
		if (isProperty) {
			if (propertyName != null) {
				// The tile property becomes an image field, and its URL prefix is resolved for
				// placeholders and prefixed with the context path.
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
					appendFieldType(context, dataView, dataProvider,
							stringBuilder, dc);
				}
			}
		}

		String formatCellValue = dc.getFormatCellValue();
		if (!FacesUtils.isEmpty(formatCellValue)) {
			stringBuilder
					.append(",formatter:function(value, row,index){var record=row; var rowNum=index;var colNum;var grid;return "
							+ formatCellValue + "(value,row, index);}");
		} else if ("digital_dict".equals(dc.getDisplayType())) {
			// Dictionary cells query their select items here on every call instead of using the
			// per-thread cache, and write them as a value map.
			List<MSelectItem> kids=RenderKitUtils.getSelectItems(context, dc, CommonDBServiceProxy.getInstance());
			if (kids != null && kids.size() > 0) {
				appendValueMap(dc, stringBuilder, kids);
			}
		}else if("Custom_Type".equals(dc.getDisplayType())){
			//自定义类型
			StringBuilder displayStr=new StringBuilder(200);
			displayStr.append("[");
			for(MUIComponent cc:dc.getChildren()){
				if(!(cc instanceof DataCellDisplayType)){
					continue;
				}
				DataCellDisplayType displayType = (DataCellDisplayType) cc;
				if(displayStr.length() > 1){
					displayStr.append(",");
				}
				displayStr.append("{");
				if(displayType.getValue() != null){
					String _value =(String)context.getApplication().evaluateExpressionGet(context, displayType.getValue(), Object.class);
					displayStr.append("_value:" + _value);
				}
				if(displayType.getLink() != null){
					// Here the link is evaluated as an expression and quoted when it neither
					// mentions "record" nor is already single-quoted.
					String _link =(String)context.getApplication().evaluateExpressionGet(context, displayType.getLink(), Object.class);
					if(_link.indexOf("record") != -1)
						displayStr.append(",_link:" + _link);
					else if(!(_link.startsWith("'") && _link.endsWith("'")))
						displayStr.append(",_link:'" + _link + "'");
					else{
						displayStr.append(",_link:" + _link);
					}
				}
				if(displayType.getCondition() != null){
					String _condition = (String)context.getApplication().evaluateExpressionGet(context, displayType.getCondition(), Object.class);
					displayStr.append(",_condition:" + _condition);
				}else{
					displayStr.append(",_condition:true");
				}
				if(displayType.getActionSourceId() != null){
					String _actionSourceId = (String) context.getApplication().evaluateExpressionGet(context, displayType.getActionSourceId(), Object.class);
					if(_actionSourceId.indexOf("record") != -1)
						displayStr.append(",_actionSourceId:" + _actionSourceId);
					else if(!(_actionSourceId.startsWith("'") && _actionSourceId.endsWith("'")))
						displayStr.append(",_actionSourceId:'" + _actionSourceId + "'");
					else{
						displayStr.append(",_actionSourceId:" + _actionSourceId);
					}
				}
				if(displayType.getParams() != null){
					String _params = (String)context.getApplication().evaluateExpressionGet(context, displayType.getParams(), Object.class);
					displayStr.append(",_params:" + _params);
				}
				if(displayType.getType() != null){
					if(displayType.getType().startsWith("'") && displayType.getType().endsWith("'"))
						displayStr.append(",_type:" + displayType.getType());
					else{
						displayStr.append(",_type:'" + displayType.getType() + "'");
					}
				}
				if(displayType.getAlt() != null){
					if(displayType.getAlt().indexOf("record") != -1)
						displayStr.append(",_alt:" + displayType.getAlt());
					else if(!(displayType.getAlt().startsWith("'") && displayType.getAlt().endsWith("'")))
						displayStr.append(",_alt:'" + displayType.getAlt() + "'");
					else{
						displayStr.append(",_alt:" + displayType.getAlt());
					}
				}
				displayStr.append("}");
			}
			displayStr.append("]");
			stringBuilder.append(",formatter:function(value,row,index){ var record=row; var rowNum=index;var colNum;var grid;return Matrix.conditionFormatter(value," + displayStr + ", row,index);}");
			stringBuilder.append(",displayType:\""+"Custom_Type"+"\"");
		} else if (StringUtils.isNotEmpty(dc.getFormatStyle())) {
			// This formatter passes only the value, style and pattern, without the row and index
			// that appendJsonField passes.
			stringBuilder
					.append(",formatter:function(value, row,index){var record=row; var rowNum=index;var colNum;var grid;return Matrix.formatter(value,'"
							+ dc.getFormatStyle() + "','"
							+ dc.getFormatPattern() + "');}");
		}

		// Extension attributes are appended verbatim, so they must already carry their own leading
		// comma.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if (!FacesUtils.isEmpty(extAttribute)) {
			stringBuilder.append(extAttribute);
		}
		stringBuilder.append("}");
	}
	
	private static void appendValueMap(DataCell dc,StringBuilder stringBuilder,List<MSelectItem> kids){
		List<MSelectItem> newKids=new ArrayList<MSelectItem>();
		MSelectItem firstItem=null;
		
		// With addEmptyItem, an item with value "" and the empty-item label (or "") is placed
		// before the real items.
		if(dc.isAddEmptyItem()){
			if(dc.getEmptyItemLabel()==null){
				firstItem=new MSelectItem("","");
				newKids.add(firstItem);
			}else{
				firstItem=new MSelectItem("",dc.getEmptyItemLabel());
				newKids.add(firstItem);
			}
			
			for(int i=0;i<kids.size();i++){
				newKids.add( kids.get(i));
			}
		}else{
			if( (kids.size()>0)){
				firstItem=kids.get(0);
			}
			newKids=kids;
		}
		
		StringBuilder valueMap=new StringBuilder(200);
		StringBuilder displayValueMap=new StringBuilder(200);
		valueMap.append("[");
		displayValueMap.append("{");
		
		// Items (1,A) and (2,B) give {'1':'A','2':'B'}, which is written both as valueMap and as
		// displayValueMap.
		for(MSelectItem item:newKids){
			if(displayValueMap.length()>1)
				displayValueMap.append(",");
			displayValueMap.append("'");
			displayValueMap.append(item.getValue());
			displayValueMap.append("':'");
			displayValueMap.append(item.getLabel());
			displayValueMap.append("'");
			
			if(valueMap.length()>1)
				valueMap.append(",");
			valueMap.append("'");
			valueMap.append(item.getValue());
			valueMap.append("'");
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
	
	private static void appendEditorType(MFacesContext context, DataGrid dataGrid,DataProvider dataProvider, StringBuilder stringBuilder,DataCell dc) {
		
		if (!(dc.isProperty())) {
			return;
		} else {
			
			// An editor is written when the grid and cell are editable, or when the cell can be
			// filtered; && binds before ||, so filterable cells of a read-only grid still get
			// editors.
			if (isEditGrid(context, dataGrid, dataGrid) && isEditGridCell(context, dc, dc)
					|| isCanFilterCell(dataGrid, dc)) {
				String editor = dc.getEditor();
				// ComboBox maps to select, MultiFilteringSelect to select with multiple:true, and
				// any other non-empty editor name is passed through.
				if ("ComboBox".equals(editor)) {
					stringBuilder.append(",editorType:\"select\"");
				} else if ("MultiFilteringSelect".equals(editor)) {
					stringBuilder.append(",editorType:\"select\"");
					stringBuilder.append(",multiple:true");
				} else {
					if (StringUtils.isNotEmpty(editor)) {
						stringBuilder.append(",editorType:\""
								+ editor + "\"");
					}
				}
			}
		}
	}
	
	
	private static boolean isCanFilterCell(DataGrid dataGrid,DataCell dc){
		// Filtering is on by default and off only when the grid's showFilterEditor or the cell's
		// canFilter is explicitly false.
		Boolean showFilterEditor=dataGrid.getShowFilterEditor();
		if(showFilterEditor!=null && showFilterEditor==false){
			return false;
		}
		
		Boolean canFilter=dc.getCanFilter();
		if(canFilter!=null && canFilter==false){
			return false;
		}
		
		return true;
	}
	
	public static DataObjectHandlerHelper getDataObjectHelper(DataProvider provider) {
		// Only the "javabean" and "sdo" provider types have helpers; any other type is logged and
		// throws RuntimeException.
		if ("javabean".equals(provider.getType())) {
			return new JavaBeanDataObjectHelper(provider);
		} else if ("sdo".equals(provider.getType())) {
			return new SdoDataObjectHelper(provider);
		} else {
			if (logger.isErrorEnabled()) {
				logger.error("not support provider type:" +
						provider.getType());
			}
			throw new RuntimeException("not support provider type:" +
					provider.getType());
		}
	}
	
	private static void appendFieldType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,
			StringBuilder stringBuilder, DataCell dc) {
		boolean isBooleanProperty = false;

		// The type comes from the cell's propertyType, compared case-insensitively: boolean, date
		// and datetime map to boolean and date, number to float, and anything else to text.
		if (isBooleanProperty
				|| FIELD_TYPE_BOOLEAN.equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'boolean'");
			
		} else if (FIELD_TYPE_DATE.equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'date'");
		} else if ("datetime".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'date'");
		} else if ("number".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'float'");
		} else {
			stringBuilder.append(",type:'text'");
		}
	}
	
	
	public static boolean isCellSpan(DataCell dc){
		// A positive colspan marks a spanning cell; getColspan is unboxed to int.
		int colSpan=dc.getColspan();
		if(colSpan>0){
			return true;
		}
		return false;
	}
	
	private static boolean isEditGridCell(MFacesContext context,MUIComponent component,DataCell cell){
		String uri=context.getExternalContext().getRequestPathInfo();
		String componentId=component.getId();
		
		boolean isEditable=true;
		return isEditable;
	}
	
	
	
	/**
	 * Keyless cells are named col<j> with j restarting in each DataRow; non-property cells with a
	 * name are left out, and every hidden cell adds its property name.
	 */
	public static List<String> getAllFieldsOfDataGrid(DataGrid dataGrid){
		List<String> fields=new ArrayList<>();
		for(MUIComponent ui:dataGrid.getChildren()){
			if(ui instanceof DataRow){
				int j=1;
				for(MUIComponent uc:ui.getChildren()){ 
					if(uc instanceof DataCell){
						DataCell dc=(DataCell)uc;
						String keyName=dc.getPropertyName();
						if(keyName==null){//[自动默认值]
							fields.add(DEFAULT_COL_PREFIX+j);
						}else{
							if(dc.isProperty()){
								fields.add(keyName);
							}
						}
						
						j++;
					}
				}
				
			}else if(ui instanceof HiddenCells){
				for(MUIComponent uii:ui.getChildren()){
					if(uii instanceof HiddenCell){
						HiddenCell dc=(HiddenCell)uii;
						fields.add(dc.getPropertyName());
					}
				}
			}
		}
		return fields;
	}
	
	/**
	 * 获取所有显示的列字段集合
	 */
	public static List<String> getAllDisplayColNamesOfDataGrid(DataGrid dataGrid){
		// Unlike getAllFieldsOfDataGrid, every DataCell is listed, property or not, and hidden
		// cells are excluded; getHeaderSpansJS indexes this list by display position.
		List<String> fields=new ArrayList<String>();
		for(MUIComponent ui:dataGrid.getChildren()){
			// 主表字段
			if(ui instanceof DataRow){
				int j=1;
				for(MUIComponent uc:ui.getChildren()){ 
					if(uc instanceof DataCell){
						DataCell dc=(DataCell)uc;
						String keyName=dc.getPropertyName();
						if(keyName!=null){
							fields.add(keyName);
						}else{
							fields.add(DEFAULT_COL_PREFIX+j);
						}
						
						j++;
					}
				}
				
			}
			
			// 子表字段暂不支持
			
		}
		return fields;
	}
	
	/** 
	 * 获取合并表头JSON
	 */
	public static String getHeaderSpansJS(DataGrid dataGrid){
		
		// Returns null when there are no merge headers, "" when none of the children is a
		// MergeHeader, and otherwise "headerSpans:[...]".
		MergeHeaders mergeHeaders = dataGrid.getMergeHeaders();
		if(mergeHeaders == null || mergeHeaders.getChildCount()==0){
			return null;
		}
		
		List fields=getAllDisplayColNamesOfDataGrid(dataGrid);
		
		StringBuffer headerSpansSB = new StringBuffer();
		
		for (Iterator iter = mergeHeaders.getChildren().iterator(); iter
				.hasNext();) {
			Object obj = iter.next();
			if(obj instanceof MergeHeader){
				MergeHeader mergeHeader = (MergeHeader)obj;
				if(headerSpansSB.length()>0){
					headerSpansSB.append(",");
				}
				headerSpansSB.append("{");
				headerSpansSB.append("title:\""+mergeHeader.getTitle()+"\"");
				headerSpansSB.append(",fields:[");
				// Columns are 1-based: start 2 with span 3 takes display positions 2, 3 and 4,
				// i.e. list indexes 1 to 3; positions past the end of the list are skipped.
				for (int i = mergeHeader.getStartColNumber(); i < mergeHeader.getStartColNumber()+mergeHeader.getColSpan(); i++) {
					if(fields.size()>=i){
						String name = (String) fields.get(i-1);
						// The comma is decided by position rather than by buffer content, so a
						// title-only entry never starts its field list with a comma.
						if(i>mergeHeader.getStartColNumber()){
							headerSpansSB.append(",");
						}
						headerSpansSB.append("'");
						headerSpansSB.append(name);
						headerSpansSB.append("'");
					}
				}
				headerSpansSB.append("]");
				headerSpansSB.append("}");
			}
		}
		
		if(headerSpansSB.length()>0){
			return "headerSpans:[" + headerSpansSB.toString() + "]";
		}
		return headerSpansSB.toString();
	}
	
	/** 
	 * 获取合并表头JSON
	 */
	public String getMergeHeaderSpansJS(DataGrid dataGrid){
		
		// Produces header-row cells with title, centered alignment and colspan only; it returns
		// null when there are no merge headers or no display columns.
		MergeHeaders mergeHeaders = dataGrid.getMergeHeaders();
		if(mergeHeaders == null || mergeHeaders.getChildCount()==0){
			return null;
		}
		
		List fields=getAllDisplayColNamesOfDataGrid(dataGrid);
		
		if(fields.size()==0){
			return null;
		}
		
		StringBuffer headerSpansSB = new StringBuffer();
		
		
		for (Iterator iter = mergeHeaders.getChildren().iterator(); iter
				.hasNext();) {
			Object obj = iter.next();
			if(obj instanceof MergeHeader){
				MergeHeader mergeHeader = (MergeHeader)obj;
				if(headerSpansSB.length()>0){
					headerSpansSB.append(",");
				}
				headerSpansSB.append("{");
				
				
				// A missing title becomes "&nbsp", so the merged header cell still renders.
				if(mergeHeader.getTitle()!=null){
					headerSpansSB.append("title:\""+mergeHeader.getTitle()+"\"");
				}else{
					headerSpansSB.append("title:\"&nbsp\"");
				}
				headerSpansSB.append(",halign:\"center\"");
				headerSpansSB.append(",align:\"center\"");
				headerSpansSB.append(",colspan:"+mergeHeader.getColSpan());
				headerSpansSB.append("}");
			
			}
		}
		
		if(headerSpansSB.length()>0){
			return "[" + headerSpansSB.toString() + "]";
		}
		return headerSpansSB.toString();
	}

	
	public static String getHeaderSpansJSOld(DataGrid dataGrid){
		StringBuffer headerSpansSB = new StringBuffer();
		// Only the first DataRow is scanned. Each of its cells with colspan above 1 and rowspan at
		// most 1 collects the names of the next colspan cells of each later row, starting at
		// colspanIndex. Rows [A rowspan 2, B colspan 2] and [b1, b2] give
		// headerSpans:[{title:"B",fields:["b1","b2"]}].
		boolean hasRowSpan=hasRowspanOfDataGrid(dataGrid);
		
		List children=dataGrid.getChildren();
		if(children!=null && children.size()>0){
			for(int rowNum=0;rowNum<children.size();rowNum++){
				Object uiObj=children.get(rowNum);
				if(uiObj==null || !(uiObj instanceof DataRow)){
					continue;
				}
				
				DataRow dr=(DataRow)uiObj;
				
				int colspanIndex=0;
				List cellList=dr.getChildren();
				if(cellList!=null && cellList.size()>0){
					int nameNum=1;
					for(int cellNum=0;cellNum<cellList.size();cellNum++){
						Object dcObj=cellList.get(cellNum);
						if(dcObj==null || !(dcObj instanceof DataCell)){
							continue;
						}
						DataCell dc=(DataCell)dcObj;
						int colspanNum=dc.getColspan();
						int rowspanNum=dc.getRowspan();
						
						if(!hasRowSpan || rowspanNum>1 || colspanNum<=1){
							continue;
						}
						// 要寻找子字段
						String title=dc.getTitle();
						StringBuffer fields=new StringBuffer();
						for(int rowNum2=rowNum+1;rowNum2<children.size();rowNum2++){
							Object drObj2=children.get(rowNum2);
							if(drObj2==null || !(drObj2 instanceof DataRow)){
								continue;
							}
							
							
							int spanStep=colspanNum;
							
							DataRow dr2=(DataRow)drObj2;
							List cellList2=dr2.getChildren();
							if(cellList2!=null && cellList2.size()>0){
								
								if(colspanIndex>=cellList2.size()){
									continue;
								}
								
								if(colspanNum>cellList2.size()){
									continue;
								}
								
								for(int cellNum2=colspanIndex;cellNum2<cellList2.size();cellNum2++){
									Object dcObj2=cellList2.get(cellNum2);
									if(dcObj2==null || !(dcObj2 instanceof DataCell)){
										continue;
									}
									DataCell dc2=(DataCell)dcObj2;
									String keyName=dc2.getPropertyName();
									if(keyName==null){//[自动默认值]
										keyName=DEFAULT_COL_PREFIX+(nameNum++);
									}
									if(fields.length()>0){
										fields.append(',');
									}
									fields.append("\"").append(keyName).append("\"");
									if(--spanStep==0){
										break;
									}
								}
							}
						}
						
						if(headerSpansSB.length()>0){
							headerSpansSB.append(',');
						}
						
						headerSpansSB.append("{");
						headerSpansSB.append("title:\"").append(title).append("\"");
						headerSpansSB.append(",fields:[").append(fields.toString()).append("]");
						headerSpansSB.append("}");
						
						// colspanIndex advances only past spanning cells, so sub-cells in later
						// rows are matched from position 0 onward for the first spanning header.
						colspanIndex+=colspanNum;
					}
					
				}
				break;//only 1st row
			}
		}
		
		if(headerSpansSB.length()>0){
			return "headerSpans:[" + headerSpansSB.toString() + "]";
		}
		return null;
	}
	
	private static boolean hasRowspanOfDataGrid(DataGrid dataGrid){
		// Despite its name, this returns true as soon as the grid has more than one DataRow,
		// whatever the rowspan values.
		if(dataGrid!=null){
			int rowSum=0;
			List<MUIComponent> children=dataGrid.getChildren();
			if(children!=null && children.size()>0){
				for(MUIComponent ui:children){
					if(ui instanceof DataRow){
						if((++rowSum)>1){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Flattens a multi-row header into leaf columns: rows [A rowspan 2, B colspan 2] and [b1, b2]
	 * give [A, b1, b2]. With a single DataRow its cells are returned as they are, and later rows
	 * contribute only through spanning cells of the first row.
	 */
	public static List<DataCell> getAllDataCellOfDataGrid(DataGrid dataGrid){
		List<DataCell> allCellList=new ArrayList<DataCell>();
		
		boolean hasRowSpan=hasRowspanOfDataGrid(dataGrid);
		
		List children=dataGrid.getChildren();
		if(children!=null && children.size()>0){
			for(int rowNum=0;rowNum<children.size();rowNum++){
				Object uiObj=children.get(rowNum);
				if(uiObj==null || !(uiObj instanceof DataRow)){
					continue;
				}
				
				DataRow dr=(DataRow)uiObj;
				
				int colspanIndex=0;
				List cellList=dr.getChildren();
				if(cellList!=null && cellList.size()>0){
					for(int cellNum=0;cellNum<cellList.size();cellNum++){
						Object dcObj=cellList.get(cellNum);
						if(dcObj==null || !(dcObj instanceof DataCell)){
							continue;
						}
						DataCell dc=(DataCell)dcObj;
						int colspanNum=dc.getColspan();
						int rowspanNum=dc.getRowspan();
						
						// 默认可以直接添加默认值字段
						
						if(!hasRowSpan || rowspanNum>1 || colspanNum<=1){
							allCellList.add(dc);
							continue;
						}
						// 要寻找子字段
						for(int rowNum2=rowNum+1;rowNum2<children.size();rowNum2++){
							Object drObj2=children.get(rowNum2);
							if(drObj2==null || !(drObj2 instanceof DataRow)){
								continue;
							}
							int spanStep=colspanNum;
							DataRow dr2=(DataRow)drObj2;
							List cellList2=dr2.getChildren();
							if(cellList2!=null && cellList2.size()>0){
								
								if(colspanIndex>=cellList2.size()){
									continue;
								}
								
								if(colspanNum>cellList2.size()){
									continue;
								}
								
								for(int cellNum2=colspanIndex;cellNum2<cellList2.size();cellNum2++){
									Object dcObj2=cellList2.get(cellNum2);
									if(dcObj2==null || !(dcObj2 instanceof DataCell)){
										continue;
									}
									DataCell dc2=(DataCell)dcObj2;
									allCellList.add(dc2);
									
									if(--spanStep==0){
										break;
									}
								}
							}
						}
						colspanIndex+=colspanNum;
						
					}
					
				}else{
					// A first DataRow without cells ends the scan with an empty list.
					return allCellList;
				}
				break;//only 1st row
			}
		}else{
			return allCellList;
		}
		return allCellList;
	}
	
	

	public static List<HiddenCell> getAllHiddenCellOfDataGrid(DataGrid dataGrid){
		// Collects the HiddenCell children of every HiddenCells group, in component order.
		List<HiddenCell> allHiddenCellList=new ArrayList<HiddenCell>();
		
		List<MUIComponent> children=dataGrid.getChildren();
		if(children!=null && children.size()>0){
			for(MUIComponent ui:children){
				if(ui instanceof HiddenCells){
					for(MUIComponent uii:ui.getChildren()){
						if(uii instanceof HiddenCell){
							HiddenCell hc=(HiddenCell)uii;
							allHiddenCellList.add(hc);
						}
					}
				}
			}
		}else{
			return allHiddenCellList;
		}
		return allHiddenCellList;
	}
	
	
	/**
	 * Emits filter field definitions: the cell whose propertyName equals adQueryDefaultItem comes
	 * first, then every other filterable, rendered property cell in column order.
	 */
	public String getFieldsForCustomFilter(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider){
		
		StringBuilder fieldsStr=new StringBuilder();
		
		String defaultItem=dataGrid.getAdQueryDefaultItem();
		if(defaultItem!=null && defaultItem.trim().length()>0){
			List<DataCell> allDataCell=getAllDataCellOfDataGrid(dataGrid);
			if(allDataCell!=null && allDataCell.size()>0){
				int j=1;
				
				for(DataCell dc:allDataCell){
					
					Boolean rendered=(Boolean) dc.getAttributes().get("rendered");
					if(rendered!=null && rendered==false){
						continue;
					}
					
					String propertyName=dc.getPropertyName();
					boolean isProperty=dc.isProperty();
					
					if(!isProperty || propertyName==null || !isCanFilterCell(dataGrid, dc) || !propertyName.equals(defaultItem)){
						continue;
					}
					
					if(fieldsStr.length()>0){
						fieldsStr.append(",");
					}
					
					fieldsStr.append("{");
					fieldsStr.append("title:\"" + dc.getTitle() + "\"");
					
					if(propertyName!=null){
						String fieldName=propertyName;
						fieldName=fieldName.replace('.', '_');
						fieldsStr.append(",name:\"" + fieldName + "\"");
					}else{
						fieldsStr.append(",name:\"" + "col" + j + "\"");
					}
					
					if("digital_dict".equals(dc.getDisplayType())){
						// Dictionary value maps come only from the per-thread cache, so
						// buildJsonField (or another builder that calls initCellDictMap) must have
						// run first on this thread.
						Map cellDictMap=getCellDictMap();
						if(cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context))!=null){
							List selectItems=(List)cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context));
							
							if(selectItems!=null && selectItems.size()>0){
								appendValueMap(dc,fieldsStr,selectItems);
							}
							
						}
					}
					
					appendFieldType(context, dataGrid, dataProvider, fieldsStr, dc);
				
					appendEditorType(context, dataGrid, dataProvider, fieldsStr, dc);
					
					fieldsStr.append("}");
					
					// Only the first cell matching the default item is emitted; the second loop
					// excludes it by name so it doesn't appear twice.
					break;
				}
			}
		}
			

		List<DataCell> allDataCell=getAllDataCellOfDataGrid(dataGrid);
		if(allDataCell!=null && allDataCell.size()>0){
			int j=1;
			
			for(DataCell dc:allDataCell){
				
				Boolean rendered=(Boolean) dc.getAttributes().get("rendered");
				if(rendered!=null && rendered==false){
					continue;
				}
				
				String propertyName=dc.getPropertyName();
				boolean isProperty=dc.isProperty();
				
				if(!isProperty || propertyName==null || !isCanFilterCell(dataGrid, dc) || propertyName.equals(defaultItem)){
					continue;
				}
				
				if(fieldsStr.length()>0){
					fieldsStr.append(",");
				}
				
				fieldsStr.append("{");
				fieldsStr.append("title:\"" + dc.getTitle() + "\"");
				
				if(propertyName!=null){
					String fieldName=propertyName;
					fieldName=fieldName.replace('.', '_');
					fieldsStr.append(",name:\"" + fieldName + "\"");
				}else{
					fieldsStr.append(",name:\"" + "col" + j + "\"");
				}
				
				if("digital_dict".equals(dc.getDisplayType())){
					Map cellDictMap=getCellDictMap();
					if(cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context))!=null){
						List selectItems=(List)cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context));
						
						if(selectItems!=null && selectItems.size()>0){
							appendValueMap(dc,fieldsStr,selectItems);
						}
						
					}
				}
				
				appendFieldType(context, dataGrid, dataProvider, fieldsStr, dc);
				
				appendEditorType(context, dataGrid, dataProvider, fieldsStr, dc);
				
				
				fieldsStr.append("}");
				
				j++;
			}
		}
		
		return "[" + fieldsStr.toString() + "]";
	}
	
	/**
	 * Builds a permission condition for the current user and form from MF_DATA_SECURITY: one
	 * AND-joined condition per security group, with groups joined by OR. It returns null when the
	 * user has no groups or no rule matches, and "" when the first rule's weight is null.
	 */
	public static String appendDataAuthCondition(QueryForm qf, Map fieldMap) {
		// 联系数据库获取主body权限数据
		DataService dataService=(DataService) SpringAdapter.getBean("DataService");
		MFUser user=MFormContext.getUser();
		FormModel model=(FormModel)MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List groups=user.getSecurityGroups();
		if(groups.size()==0)
			return null;
		boolean isQueryDef=false;
		if(!FacesUtils.isEmpty(qf.getQueryListDefId())){
			isQueryDef=true;
		}
		List param=new ArrayList();
		param.add(model.getId());
		StringBuffer stringBuffer=new StringBuffer(200);
		// One ? placeholder per security group; the parameters are the form id followed by every
		// group id in order.
		stringBuffer.append("SELECT M_GROUP_UUID,M_QUERY_WEIGHT,M_BUSSINESS_AUTH_TYPE,M_BUSSINESS_AUTH_VAL,M_DEP_AUTH_TYPE,M_DEP_AUTH_VAL,M_COM_AUTH_TYPE,M_COM_AUTH_VAL,M_CONDITION_KEY,M_CONDITION_VALUE FROM MF_DATA_SECURITY MD LEFT JOIN MF_SECURITY_GROUP MG ON MD.M_GROUP_UUID=MG.M_UUID WHERE M_FORM_DEF_ID=? AND M_GROUP_UUID in (");
		for(Object obj:groups){
			if(groups.get(0)!=obj)
				stringBuffer.append(",");
			stringBuffer.append("?");
			param.add(obj.toString());
		}
		stringBuffer.append(") ORDER BY M_QUERY_WEIGHT");
		List dataAuth = dataService.querySqlList(stringBuffer.toString(), param.toArray(new Object[param.size()]), null);
		if(dataAuth==null || dataAuth.size()==0)
			return null;
			
		Map<String,String> bussCondition=new HashMap<String,String>();
		Map<String,String> depCondition=new HashMap<String,String>();
		Map<String,String> comCondition=new HashMap<String,String>();
		Map<String,String> advCondition=new HashMap<String,String>();
			
		// Rows are ordered by weight, and only rows sharing the first row's weight are used; the
		// loop stops at the first row whose weight differs. The weight is read as either
		// BigDecimal or Integer.
		int queryWeight=0;
		if(((Object[])dataAuth.get(0))[1]==null)
			return "";
		else if(((Object[])dataAuth.get(0))[1]!=null){
			if(((Object[])dataAuth.get(0))[1] instanceof BigDecimal)
				queryWeight=((BigDecimal)((Object[])dataAuth.get(0))[1]).intValue();
			else
				queryWeight=(Integer)((Object[])dataAuth.get(0))[1];
		}
		for(Object obj:dataAuth){
			Object[] authArr=(Object[])obj;
			int num=0;
			if(authArr[1] instanceof BigDecimal)
				num=((BigDecimal)authArr[1]).intValue();
			else
				num=(Integer)authArr[1];
			if(queryWeight!=num)
				break;
			//业务权限条件
			if("1".equals(authArr[2].toString()))
				bussCondition.clear();
			else
				bussCondition.put(authArr[0].toString(),convertBussCondition(authArr[3],isQueryDef));
			//部门权限条件
			if("1".equals(authArr[4].toString()))
				depCondition.clear();
			else{
				int type=0;
				if(authArr[4] instanceof BigDecimal)
					type=((BigDecimal)authArr[4]).intValue();
				else
					type=(Integer)authArr[4];
				depCondition.put(authArr[0].toString(),convertDepCondition(type, authArr[5],user,isQueryDef));
			}
			//公司权限条件
			if("1".equals(authArr[6].toString()))
				comCondition.clear();
			else{
				int type=0;
				if(authArr[6] instanceof BigDecimal)
					type=((BigDecimal)authArr[6]).intValue();
				else
					type=(Integer)authArr[6];
				comCondition.put(authArr[0].toString(),convertComCondition(type, authArr[7],user,isQueryDef));
			}
			//高级权限条件
			if(authArr[8]!=null)
				advCondition.put(authArr[0].toString(),convertAdvCondition(authArr[8],qf,model.getId(),fieldMap,isQueryDef));
		}
		// Each group's conditions are joined by AND and groups by "OR"; with a business value x
		// and one user department d1 the group part reads " o.mBizType='x'  AND  o.mDepId = 'd1'
		// ".
		StringBuffer conditionBuffer=new StringBuffer(300);
		for(Object obj:dataAuth){
			Object[] authArr=(Object[])obj;
			StringBuffer strBuffer=new StringBuffer(100);
			if(bussCondition.get(authArr[0])!=null)
				strBuffer.append(" ").append(bussCondition.get(authArr[0])).append(" ");
			if(depCondition.get(authArr[0])!=null){
				if(strBuffer.length()>0)
					strBuffer.append(" AND ");
				strBuffer.append(" ").append(depCondition.get(authArr[0])).append(" ");
			}
			if(comCondition.get(authArr[0])!=null){
				if(strBuffer.length()>0)
					strBuffer.append(" AND ");
				strBuffer.append(" ").append(comCondition.get(authArr[0])).append(" ");
			}
			if(advCondition.get(authArr[0])!=null){
				if(strBuffer.length()>0)
					strBuffer.append(" AND ");
				strBuffer.append(" ").append(advCondition.get(authArr[0])).append(" ");
			}
			if(strBuffer.length()>0){
				if(conditionBuffer.length()>0)
					conditionBuffer.append("OR");
				conditionBuffer.append(strBuffer);
			}
		}
		return conditionBuffer.toString();
	}
	
    /**
     * The value is single-quoted as stored, against MO.M_BIZ_TYPE for query-list definitions and
     * o.mBizType otherwise.
     */
    private static String convertBussCondition(Object val,boolean isQueryDef){
    	if(val==null)
    		return null;
    	StringBuffer stringBuffer=new StringBuffer(30);
    	if(isQueryDef)
    		stringBuffer.append("MO.").append(BIZ_TYPE_COLUMN);
    	else
    		stringBuffer.append("o.").append(BIZ_TYPE_ID);
    	stringBuffer.append("='").append(val).append("'");
    	return stringBuffer.toString();
    }

    private static String convertDepCondition(int type,Object val,MFUser user,boolean isQueryDef){
    	StringBuffer stringBuffer=new StringBuffer(30);
    	if(isQueryDef)
    		stringBuffer.append("MO.").append(DEP_COLUMN);
    	else
    		stringBuffer.append("o.").append(DEP_ID);
    	// Type 2 takes the stored comma list: one value gives "= 'v'", several give "IN
    	// ('a','b')".
    	if(2==type){
    		if(val==null)
    			return null;
    		String valStr=val.toString();
    		String[] valArr=valStr.split(",");
    		if(valArr.length!=1){
    			stringBuffer.append(" IN (");
    			for(String str:valArr){
    				if(str!=valArr[0])
    					stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    			stringBuffer.append(")");
    		}else
    			stringBuffer.append(" = '").append(valArr[0]).append("'");
    	}else if(3==type){//本部门及其下级部门
    		// The user's departments plus the SEQUENCE_ID values of MF_ORG_DEP rows whose
    		// PARENT_ID is one of them, with ORG_TYPE=2, form a single IN list; a user without
    		// departments gets "".
    		List deps=user.getDepIds();
    		if(deps.size()==0)
    			return "";
    		DataService dataService=(DataService) SpringAdapter.getBean("DataService");
    		StringBuffer subDataSql=new StringBuffer(200);
    		subDataSql.append("SELECT SEQUENCE_ID FROM MF_ORG_DEP WHERE PARENT_ID in (");
    		for(String str:(List<String>)deps){
    			if(str!=deps.get(0))
    				subDataSql.append(",");
    			subDataSql.append("'").append(str).append("'");	
    		}
    		subDataSql.append(") AND ORG_TYPE=2");
    		List subData=dataService.querySqlList(subDataSql.toString(), null, null);
    		stringBuffer.append(" in (");
    		for(String str:(List<String>)deps){
    			if(str!=deps.get(0))
    				stringBuffer.append(",");
    			stringBuffer.append("'").append(str).append("'");	
    		}
    		if(subData!=null)
    			for(Object str:subData){
    				stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    		stringBuffer.append(")");
    	}else if(4==type){
    		// Type 4 restricts to the user's own departments, using = for one and IN for several;
    		// a user without departments gets "".
    		List deps=user.getDepIds();
    		if(deps.size()==0)
    			return "";
    		if(deps.size()!=1){
    			stringBuffer.append(" IN (");
    			for(String str:(List<String>)deps){
    				if(str!=deps.get(0))
    					stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    			stringBuffer.append(")");
    		}else
    			stringBuffer.append(" = '").append(deps.get(0)).append("'");
    	}
    	return stringBuffer.toString();
    }	

    /**
     * Same structure as convertDepCondition, applied to the organization column and the user's org
     * ids, with ORG_TYPE=1 in the child lookup.
     */
    private static String convertComCondition(int type,Object val,MFUser user,boolean isQueryDef){
    	StringBuffer stringBuffer=new StringBuffer(30);
    	if(isQueryDef)
    		stringBuffer.append("MO.").append(ORG_COLUMN);
    	else
    		stringBuffer.append("o.").append(ORG_ID);
    	if(2==type){
    		if(val==null)
    			return null;
    		String valStr=val.toString();
    		String[] valArr=valStr.split(",");
    		if(valArr.length!=1){
    			stringBuffer.append(" IN (");
    			for(String str:valArr){
    				if(str!=valArr[0])
    					stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    			stringBuffer.append(")");
    		}else
    			stringBuffer.append(" = '").append(valArr[0]).append("'");
    	}else if(3==type){
    		DataService dataService=(DataService) SpringAdapter.getBean("DataService");
    		List orgs=user.getOrgIds();
    		if(orgs.size()==0)
    			return "";
    		StringBuffer subDataSql=new StringBuffer(200);
    		subDataSql.append("SELECT SEQUENCE_ID FROM MF_ORG_DEP WHERE PARENT_ID in (");
    		for(String str:(List<String>)orgs){
    			if(str!=orgs.get(0))
    				subDataSql.append(",");
    			subDataSql.append("'").append(str).append("'");	
    		}
    		subDataSql.append(") AND ORG_TYPE=1");
    		List subData=dataService.querySqlList(subDataSql.toString(), null, null);
    		stringBuffer.append(" in (");
    		for(String str:(List<String>)orgs){
    			if(str!=orgs.get(0))
    				stringBuffer.append(",");
    			stringBuffer.append("'").append(str).append("'");	
    		}
    		if(subData!=null)
    			for(Object str:subData){
    				stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    		stringBuffer.append(")");
    	}else if(4==type){
    		List orgs=user.getOrgIds();
    		if(orgs.size()==0)
    			return "";
    		if(orgs.size()!=1){
    			stringBuffer.append(" IN (");
    			for(String str:(List<String>)orgs){
    				if(str!=orgs.get(0))
    					stringBuffer.append(",");
    				stringBuffer.append("'").append(str).append("'");
    			}
    			stringBuffer.append(")");
    		}else
    			stringBuffer.append(" = '").append(orgs.get(0)).append("'");
    	}
    	return stringBuffer.toString();
    }

    private static String convertAdvCondition(Object val,QueryForm queryForm,String formId,Map fieldMap,boolean isQueryDef){
    	if(val==null)
    		return null;
    	// Advanced conditions are built by DataGridAdvanceHelper.addSysQueryField from the stored
    	// condition key, the form id and the field map.
    	return DataGridAdvanceHelper.addSysQueryField(queryForm, formId, val.toString(),fieldMap);
    }
    
    private static boolean is64Bit(){
        boolean is64 = false;
        String arch = System.getProperty("os.arch");
        String os = System.getProperty("os.name");
        if (os != null && os.toLowerCase().contains("win")) {
            if ("x64".equalsIgnoreCase(arch)) {
                is64 = true;
            }
        } else if (os != null && os.indexOf("mac") != -1) {// MacOS系统的判断
            if(arch != null && arch.contains("64")){
                is64 = true;
            }
        } else {
        	// 如果以上两个都不是，暂且假定为64位系统
        	is64 = true;
        }
        return is64;
    }
    
    /**
     * With non-empty options, the value is translated into its dictionary label(s) and quoted;
     * otherwise it is formatted like the cell overload, but with the property's displayFormat as
     * the pattern.
     */
    @SuppressWarnings("unchecked")
	private static String convertValue(Object value,EntityProperty property){
		String valueStr="''";
		if(value==null ){
			return valueStr;
		}
		
		String options = property.getOptions();
		
		// 有选项时进行字典查询
		if(!FacesUtils.isEmpty(options)){
			DataService dataService=(DataService) SpringAdapter.getBean("DataService");
			
	        List dictSelectItems = new ArrayList();
	        
	        String itemLable = "name";
	        String itemValue = "id";
	        
	        // The code is the text between the first "(" and the last character: options "X(abc)"
	        // give code "abc".
	        int startIndex = options.indexOf("(");
			if(startIndex > 0 && options.trim().endsWith("")){
				String code = options.substring(startIndex+1, options.length()-1);
				
				// 系统字典内容
				if(options.indexOf("基本代码") >= 0){
					dictSelectItems = MCodeInfoContainer.getInstance().getMCodesByParentId(code);
				} else{
					DataObject mCode = MCodeInfoContainer.getInstance().getMCodeById(code);
					if(mCode != null){
						
						Object[] paras={mCode.getString("uuid")};
						List items=dataService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID=?",paras);
						
						DataObject cusItem = (DataObject) (items.get(0));
						if(cusItem != null){
							String filter = cusItem.getString("filter");
							// A filter that doesn't already begin with "where " or "WHERE " gets "
							// where " prepended before it is appended to the entity query.
							if(filter!=null && filter.trim().length()>0 && !filter.startsWith("where ") && !filter.startsWith("WHERE ")){
								filter = " where " + filter.trim();
							}
							
							//需要匹配的实体
							String entity=cusItem.getString("entity");
							itemLable=cusItem.getString("itemLable");
							itemValue=cusItem.getString("itemValue");
							
							dictSelectItems = dataService.queryList(" from " + entity + " " + StringUtils.defaultString(filter),null);
						}
					}
				}
			}
			
			StringBuffer disValue = new StringBuffer();
			// A value with a comma after its first character is split and its labels are
			// space-joined; codes without a match are dropped. If nothing matches the result is
			// '', not the raw value as in the cell path.
			if(value.toString().indexOf(",")>0){
				String[] keys = (value+"").split(",");
				for (int i = 0; i < keys.length; i++) {
					String keyStr = keys[i];
					for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {

						DataObject dataObject = (DataObject) it.next();
						if((keyStr+"").equals(dataObject.getString(itemValue))){
							if(i>0){
								disValue.append(" ");
							}
	
							String label = dataObject.getString(itemLable);
							if(label != null){
								label = Messages.getResourceString(label);
							}
							disValue.append(label);
						}
					}
				}
			}else{
				
				for (Iterator it = dictSelectItems.iterator(); it.hasNext();) {
					DataObject dataObject = (DataObject) it.next();
					if((value+"").equals(dataObject.getString(itemValue))){
						
						String label = dataObject.getString(itemLable);
						if(label != null){
							label = Messages.getResourceString(label);
						}
						disValue.append(label);
						break;
					}
				}
			}
			
			// The joined label text is converted with convertSpecialCharacterForHtml5Grid and
			// single-quoted; the method returns here, so dictionary fields skip the date and
			// number formatting below.
			valueStr = "'"+RenderKitUtils.convertSpecialCharacterForHtml5Grid(disValue.toString())+"'";
			return valueStr;
		} 
		
		
		
		
		
		
		if (value instanceof Date) {
			GregorianCalendar _gc = new GregorianCalendar();
			String datePattern = "yyyy-MM-dd HH:mm:ss";
			
			// The property's displayFormat replaces the initial pattern; a blank format falls back
			// to the default pattern, and " hh:mm:ss" is switched to 24-hour form.
			datePattern = property.getDisplayFormat();
			if(datePattern == null || datePattern.trim().length()==0){
				datePattern="yyyy年MM月dd日";
			}
			// 如果格式化类前面是hh，则改为大写
			if(datePattern!=null && datePattern.indexOf(" hh:mm:ss") > 0){
				datePattern = datePattern.replaceAll(" hh:mm:ss", " HH:mm:ss");
			}
			
			valueStr = "'" + DateFormator.instance().format(datePattern,(Date) value) + "'";
		} else if (value instanceof Integer || value.getClass().equals(Integer.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Long || value.getClass().equals(Long.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Float || value.getClass().equals(Float.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Double || value.getClass().equals(Double.TYPE)) {
			valueStr = String.valueOf(value);
		} else if (value instanceof Boolean || value.getClass().equals(Boolean.TYPE)) {
			valueStr = String.valueOf(value);
		} else {
			String v=RenderKitUtils.convertSpecialCharacterForHtml5Grid(value.toString());
			v = v.trim();
			
			boolean flag = false;
			valueStr = "'" + v + "'";
		}
		
		// Double或Float 应用 格式化参数整理值
		if(value!=null ){
			// Double and Float values are reformatted with displayFormat through DecimalFormat
			// when it is set, the same way the cell overload uses formatPattern.
			if(value instanceof Double || value instanceof Float){
				String formatPattern = property.getDisplayFormat();
				if(!FacesUtils.isEmpty(value) && formatPattern!=null && formatPattern.trim().length()>0){
					DecimalFormat df1=new DecimalFormat(formatPattern);
					valueStr = "'" + df1.format(new BigDecimal(valueStr)) + "'";
				}
			}
		}
		return valueStr;
	}
	
}

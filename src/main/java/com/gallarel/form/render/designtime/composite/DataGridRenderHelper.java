/*
 * Turns a DataGrid component tree and its DataProvider into JavaScript object-literal strings for
 * a client-side grid: column field definitions, row data arrays and the field list for a custom
 * filter editor. Before any rows are read, loadDataForDataGrid applies request parameters to a
 * QueryForm provider: filter JSON under "<id>_mfilter", a sort attribute under "<id>_msort_attr"
 * and a page size under "<clientId>_dynamic_perpage_count". Advanced filter criteria are turned
 * recursively into a where-clause string stored on the QueryForm. Column definitions come from the
 * header cells that getAllDataCellOfDataGrid flattens out of multi-row headers. The dictionary map
 * is a static field that buildJSonData and buildJsonField replace and getFieldsForCustomFilter
 * reads, so every caller shares it.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataGridNodeType;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.support.db.DBFunctionAdapter;
import com.gallarel.form.render.support.db.DBFunctionAdapterFactory;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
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

public class DataGridRenderHelper {
	/**
	 * Request-map key that holds the current row object, so EL such as #{record.<primaryKey>} can
	 * read the row's values.
	 */
	private static final String ROW_VAR="record";
	/**
	 * Prefix for columns that have no property name; the third cell of a row without a name is
	 * called "col3".
	 */
	private static final String DEFAULT_COL_PREFIX = "col";
	private static final String CELL_DICT_LABEL_SUFFIX = "_dict_label";
	
	private static final String EDITOR_TYPE="editorType";

	private static final String FIELD_TYPE = "type";
	private static final String VALUEMAP = "valueMap";
	/**
	 * Logs the used property list at debug level and unsupported provider types at error level.
	 */
	private static Log logger = LogFactory.getLog("PageView");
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
	 * Keyed by "<gridClientId>_<cellClientId>", with lists of MSelectItem as values.
	 * getFieldsForCustomFilter reads it for digital_dict cells. buildJSonData and buildJsonField
	 * each replace it with a new empty map.
	 */
	private static Map cellDictMap = new HashMap();
	
	/**
	 * Prepares and loads the provider's rows, then returns getData(). Nothing is applied unless
	 * isAutoLoadData is true; otherwise the provider's current data is returned unchanged. A
	 * QueryForm is linked to the grid and given the grid's query item lists, then the request
	 * filter and sort are applied before the page-size parameter is read.
	 */
	public static List loadDataForDataGrid(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		StringBuilder newValue = new StringBuilder();
        if(dataProvider.isAutoLoadData()){
			if(dataProvider instanceof QueryForm){
				((QueryForm)dataProvider).setOwner(dataGrid);
				List querySelectItems = dataGrid.getQuerySelectItems();
				((QueryForm)dataProvider).setQuerySelectItems(querySelectItems);
				List allQueryFields = dataGrid.getAllQueryFields();
				((QueryForm)dataProvider).setAllQueryFields(allQueryFields);
				setFilterConditionForQueryForm(context, dataGrid, (QueryForm)dataProvider);
				setOrderPropertyForQueryForm(context, dataGrid, (QueryForm)dataProvider);
			}
			
            //for dynamic page count
			String dynamicPerPageObj = context.getExternalContext().getRequestParameterMap().get(dataGrid.getClientId(context)+"_dynamic_perpage_count");
			// A value of -1 switches to querying every row and a positive value sets the page
			// size. Zero and other negative values are ignored. A non-numeric value throws
			// NumberFormatException from parseInt.
			if(dynamicPerPageObj!=null&&dynamicPerPageObj.trim().length()>0){
				int perPage = Integer.parseInt(dynamicPerPageObj.toLowerCase());
				if(perPage==-1){
					dataProvider.setQueryAll(true);
				}else if(perPage>0){
					dataProvider.setPerPageCount(perPage);
				}
			}
			
        	List datas = (List)dataProvider.getData();
        	// An empty page past the first, for example page 3 after its last row was removed,
        	// steps back exactly one page and reloads. getData() must return a List at this point.
        	if(dataProvider.getCurrentPageNumber()>1&&datas.size()==0){
        		dataProvider.setCurrentPageNumber(dataProvider.getCurrentPageNumber()-1);
				dataProvider.loadData();
			}
		}	
		return (List)dataProvider.getData();
	}

	
	/**
	 * Resets the dictionary map, loads the data, then appends into sb through the private
	 * overload. The result is wrapped in square brackets. Empty or whitespace-only content gives
	 * "[]".
	 */
	public static String buildJSonData(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		cellDictMap = new HashMap();

		StringBuilder sb = new StringBuilder();

		loadDataForDataGrid(context, dataGrid, dataProvider);

		buildJSonData(context, dataGrid, dataProvider, sb);

		// Child rows are expanded only for the "treeGrid" render type, and only when the QueryForm
		// has no dataProcessor set.
		if("treeGrid".equals(dataGrid.getRenderType())){
			boolean isCustomLoad= false;
			if(dataProvider instanceof QueryForm){
				String dataProcessor = ((QueryForm)dataProvider).getDataProcessor();
				if(!FacesUtils.isEmpty(dataProcessor)){
					isCustomLoad = true;
				}
			}
			if(!isCustomLoad){//默认加载
				List dataList = (List)dataProvider.getData();
				if (dataList != null && dataList.size() > 0) {
					Integer initLevel = dataGrid.getInitLevel();
					// Expansion starts at level 2 and goes down to initLevel. Setting initLevel to
					// 0 afterwards makes the condition fail on any later call with the same grid,
					// so the tree is expanded only once.
					if(initLevel!=null&&initLevel>=2){
						buildJSonDataForTreeGrid(context,dataGrid, dataProvider, sb,2);
						dataGrid.setInitLevel(0);
					}
				}							
			}
		}
      
		
		String  str = sb.toString();

		if (str.trim().length() > 0) {
			return ("[" + str + "]");
		} else {
			return "[]";
		}

	}
	
	/**
	 * Depth-first expansion of tree rows. For each row of the current data, the row's primary key
	 * is evaluated and stored on the grid as the foreign key. Then the provider reloads, its rows
	 * are appended, and the method recurses one level deeper. With initLevel 3, a call at level 2
	 * loads children and the recursive call at level 3 loads grandchildren; level 4 returns at
	 * once.
	 */
	private static void buildJSonDataForTreeGrid(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,StringBuilder sb,int levelNum){
		
		// The recursion stops once the requested level is deeper than the grid's initLevel.
		if(levelNum>dataGrid.getInitLevel()){
			return;
		}
		
		List dataList = (List)dataProvider.getData();
		if (dataList != null && dataList.size() > 0) {
			
			Iterator iterator = dataList.iterator();
			while(iterator.hasNext()){
				Object data=iterator.next();
				if(dataProvider instanceof QueryForm){
					QueryForm queryForm = (QueryForm)dataProvider;
					
					// Filter conditions are appended, not replaced, by
					// setFilterConditionForQueryForm. Clearing them first keeps each child query
					// from collecting the request filters once per earlier row.
					queryForm.setFilterCondtions(new ArrayList());
					
					setFilterConditionForQueryForm(context, dataGrid, (QueryForm)dataProvider);
					// The row is published under the "record" request key so the primary-key
					// expression on the next step resolves against it.
					MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(ROW_VAR,data);
					Object valueObj = context.getApplication().evaluateExpressionGet(context,"#{"+ROW_VAR+"."+dataGrid.getPrimaryKey()+"}",Object.class); 
					// A row whose primary key evaluates to null gets no children loaded.
					if(valueObj!=null){
						
						String foreignKeyValue = valueObj.toString();
						// The parent key is stored on the grid, and the grid is then attached
						// again as the QueryForm owner before the children load.
						dataGrid.setForeignKeyValue(foreignKeyValue);
						
						((QueryForm)dataProvider).setOwner(dataGrid);
						
						//forTreeGridChildren
						dataProvider.loadData();
						buildJSonData(context, dataGrid, dataProvider, sb);
						
						List dataList2 = (List)dataProvider.getData();
						// The method recurses only when the child query returned rows, so leaf
						// rows end the descent early.
						if (dataList2 != null && dataList2.size() > 0) {
							buildJSonDataForTreeGrid(context,dataGrid, dataProvider, sb,levelNum+1);
						}
					}
					
				}

				
			}	
		}
		
	}
	
	private static void buildJSonData(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider, StringBuilder sb) {
	}

	/**
	 * Evaluates the grid's disabled expression wrapped as #{...}. An empty expression or a null
	 * result gives false. A non-Boolean result throws ClassCastException.
	 */
	private static boolean isDisabledOfDataGridData(MFacesContext context,
			DataGrid dataGrid) {
		String disabledExp = dataGrid.getDisabledExpression();
		if(!FacesUtils.isEmpty(disabledExp)){
			Object value = context.getApplication().evaluateExpressionGet(context,"#{"+disabledExp+"}",Object.class); 
			if(value!=null){
				return (Boolean)value;
			}
		}
		return false;
	}

	/**
	 * Returns the resource-encoded icon URL of the matching node type. Returns null when no node
	 * type matches or the match has an empty id.
	 */
	private static String getIconOfTreeGridNode(MFacesContext context,
			DataGrid dataGrid) {
		DataGridNodeType nodeType =getDataGridNodeType(context,dataGrid);
		if(nodeType!=null&&!FacesUtils.isEmpty(nodeType.getId())){
			return RenderKitUtils.encodeResourceURL(context, nodeType.getIcon());
		}
		return null;
	}

	/**
	 * When no node type matches, the node is treated as a folder, because the fallback is true.
	 */
	private static boolean isFolderOfTreeGridNode(MFacesContext context,
			DataGrid dataGrid) {

		DataGridNodeType nodeType =getDataGridNodeType(context,dataGrid);
		if(nodeType!=null){
			return nodeType.isFolder();
		}
		return true;
	}

	/**
	 * Walks the grid's children in order and returns the first DataGridNodeType whose type
	 * expression evaluates to Boolean true. The evaluation sees the current request state, such as
	 * the row under "record". Null results are skipped, and a non-Boolean result throws
	 * ClassCastException.
	 */
	private static DataGridNodeType getDataGridNodeType(MFacesContext context,
			DataGrid dataGrid) {
		Iterator it = dataGrid.getChildren().iterator();
		while(it.hasNext()){
			Object obj=it.next();
			if(obj instanceof DataGridNodeType){
				DataGridNodeType nodeTypeCandidate = (DataGridNodeType)obj;
				Object value = context.getApplication().evaluateExpressionGet(context,"#{"+nodeTypeCandidate.getTypeExpression()+"}",Object.class); 
				if(value!=null){
					if((Boolean)value){
						return nodeTypeCandidate;
					}
				}
			}
			
		}
		return null;
	}

	/**
	 * Builds an enabled equality condition key = value. The valid flag is the string "true", not a
	 * boolean.
	 */
	public static QueryItem constructRelatedQueryField(QueryForm queryForm , String key , String value){
		QueryItem field = new QueryItem();
		field.setKey(key);
		field.setValue(value);
		field.setValid("true");
		field.setOperator("equal");
		return field;
	}
	
	/**
	 * An explicit non-blank operator is used as given. Otherwise the property type decides: a
	 * string-typed key such as "name" gets "like", and any other type gets "equal". Resolving the
	 * type throws for an unknown property path.
	 */
	private static QueryItem constructQueryField(QueryForm queryForm , String key , String value , String operator){
		QueryItem field = new QueryItem();
		field.setKey(key);
		field.setValue(value);
		field.setValid("true");
		if(operator!=null&&operator.trim().length()>0){
			field.setOperator(operator);
		}else{
			String typeName = getQueryFieldTypeName(queryForm,key);
			if(DataObjectHelper.isType(typeName,new String[]{"string"})){
				field.setOperator("like");
			}else{
				field.setOperator("equal");
			}
		}
		return field;
	}


	/**
	 * Resolves a dotted path through the SDO types, starting from the query form's data object.
	 * For "customer.address.city", the path looks up customer on the root type, address on
	 * customer's type and city on address's type, then returns the last type's name. An unknown
	 * segment throws RuntimeException naming the segment and its parent type.
	 */
	private static String getQueryFieldTypeName(QueryForm queryForm,
			String field) {
	    Type parent = queryForm.getDataObject().getType();
		Type type = null;
	    String[] properties = field.split("\\.");
	    
		for(String property:properties){
			Property propertyType = parent.getProperty(property);
	        if(propertyType!=null){
	            type = propertyType.getType();
	        }else{
	            throw new RuntimeException("there is no property :"+property+" of "+parent);
	        }
			parent = type;
		}
		
		return type.getName();
	}


	/**
	 * Reads the JSON filter posted under "<gridId>_mfilter", which uses getId and not the client
	 * id. Its shape is {"basicFilter":[{fieldName,operator,value}],"advancedFilter":[...]}.
	 * Malformed JSON makes the json-lib parser throw.
	 */
	private static void setFilterConditionForQueryForm(MFacesContext context,DataGrid dataGrid,final QueryForm queryForm){
    	String filterKey = dataGrid.getId()+"_mfilter";
    	Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
    	String filters = requestParameterMap.get(filterKey);
    	if(filters!=null&&filters.trim().length()>0){
    		JSONObject jsonObject = JSONObject.fromObject(filters);
    		if(jsonObject.has("basicFilter")){
    			JSONArray criteriaArray = jsonObject.getJSONArray("basicFilter");
    			if(criteriaArray!=null&&criteriaArray.size()>0){
    				Iterator it = criteriaArray.iterator();
        			while(it.hasNext()){
        				JSONObject criteria = (JSONObject)it.next();
        				String fieldName= null;
        				String operator = null;
        				String value = null;
        				if(criteria.has("fieldName")){
        					fieldName=criteria.getString("fieldName");
        				}
        				if(criteria.has("operator")){
        					operator=criteria.getString("operator");
        				}
        				if(criteria.has("value")){
        					value=criteria.getString("value");
        				}
        				// A basic criterion is kept only when both fieldName and value are
        				// non-blank. The operator is optional and is chosen by constructQueryField
        				// when it is missing.
        				if(fieldName!=null&&fieldName.trim().length()>0&&value!=null&&value.trim().length()>0){
        					QueryItem field = constructQueryField(queryForm, fieldName, value,operator);
        					queryForm.getFilterConditions().add(field);
        				}
        				
        			}
    			}
			}

    		if(jsonObject.has("advancedFilter")){
    			JSONArray criteriaArray = jsonObject.getJSONArray("advancedFilter");
    			if(criteriaArray!=null&&criteriaArray.size()>0){
    				// The raw criteria array is kept on the query form next to the generated
    				// clause text.
    				queryForm.setAdvancedFilterJSONArray(criteriaArray);
    				StringBuffer advancedFilter = new StringBuffer();
    				Iterator it = criteriaArray.iterator();
        			while(it.hasNext()){
        				JSONObject criteria = (JSONObject)it.next();
        				// Each top-level criterion appends into the same buffer. Their joins are
        				// decided inside constructAdvancedFilter from what the buffer already
        				// holds.
        				constructAdvancedFilter(queryForm, criteria,advancedFilter);
        			}
        			// The generated clause replaces any advanced filter text already set on the
        			// query form.
        			queryForm.setAdvancedFilter(advancedFilter.toString());
    			}
			}
    		
		
    		
    	}
	
    	
	}
	
	/**
	 * Recursively appends one criterion to the clause buffer. A node whose _constructor is
	 * "AdvancedCriteria" is a group: its children are wrapped in parentheses, and its own operator
	 * joins the group to any text before it. Anything else is a leaf: fieldName, operator, value.
	 * Leaves are always joined with AND. For an "or" group holding age greaterThan 30 and name
	 * iContains o'b, the buffer gets "(" then the age condition, " AND ", a like condition on
	 * '%o''b%', then ")".
	 */
	private static void constructAdvancedFilter(QueryForm queryForm,JSONObject filter,StringBuffer advancedFilter){
		if(filter!=null){
			boolean isAdvanced = false;
			if(filter.has("_constructor")){
				Object _constructor = filter.get("_constructor");
				if("AdvancedCriteria".equals(_constructor)){
					isAdvanced=true;
				}
			}
			if(isAdvanced){
				if(filter.has("criteria")){
					JSONArray criteriaArray = filter.getJSONArray("criteria");
					if(criteriaArray!=null&&criteriaArray.size()>0){
						// No join word is written at the very start or right after an opening
						// parenthesis. A group's join is "AND" only when its operator equals AND
						// ignoring case; any other value or a missing operator gives "OR".
						if(advancedFilter.length()>0&&!advancedFilter.toString().endsWith("(")){
							String operator = "OR";
							if(filter.has("operator")){
								if("AND".equalsIgnoreCase(filter.getString("operator"))){
									operator="AND";
								}
							}
							advancedFilter.append(" "+operator+" ");
						}
						advancedFilter.append("(");
						Iterator it = criteriaArray.iterator();
	        			while(it.hasNext()){
	        				JSONObject criteria = (JSONObject)it.next();
	        				constructAdvancedFilter(queryForm, criteria,advancedFilter);
	        			}
	        			advancedFilter.append(")");
					}
				}
			}else{
				String join = "";
				if(advancedFilter.length()>0&&!advancedFilter.toString().endsWith("(")){
					join = " AND ";
				}
				String fieldName= null;
				String operator = null;
				String value = null;
				if(filter.has("fieldName")){
					fieldName=filter.getString("fieldName");
				}
				if(filter.has("operator")){
					operator=filter.getString("operator");
				}
				if(filter.has("value")){
					value=filter.getString("value");
				}
				// A leaf without a field name or operator adds nothing.
				if(fieldName!=null&&fieldName.trim().length()>0&&operator!=null&&operator.length()>0){
					
					if("iContains".equals(operator)){
						operator = "like";
					}
					
					// The result is discarded; the call only makes an unknown property path throw
					// before anything is appended.
					getQueryFieldTypeName(queryForm,fieldName);

					QueryItem field = new QueryItem();
					field.setKey(fieldName);
					field.setOperator(operator);

					// isNull and notNull are written without a value. The operator text comes from
					// QueryFormPrepareBuilder.operatorMap.
					if("isNull".equals(operator)||"notNull".equals(operator)){
						advancedFilter.append(join+" "+field.getAliasKey()+" "+QueryFormPrepareBuilder.operatorMap.get(field.getOperator())+" ");
					}else if(value!=null&&value.trim().length()>0){
						if(!operator.contains("like")){
							String typeName = getQueryFieldTypeName(queryForm,fieldName);
							if(DataObjectHelper.isType(typeName,new String[]{"string"})){
								// escape quotes so the value stays inside the SQL literal
								value = "'"+value.replace("'", "''")+"'";
							}else if(DataObjectHelper.isDate(typeName)){
								DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory.getDBFunctionAdapter(queryForm.getEntity());
								try {
									DateFormator.instance().parse("yyyy-MM-dd", value);
								} catch (Exception e) {
									// An unparseable date ends only this leaf's call, so an
									// enclosing group goes on with its other criteria.
									return;
								}
								value = dbAdapter.getDateTime(value,true);
							}else{
								// Types that are neither string nor date are formatted by
								// toSqlLiteral.
								value = toSqlLiteral(value);
							}
							advancedFilter.append(join+" "+field.getAliasKey()+" "+QueryFormPrepareBuilder.operatorMap.get(field.getOperator())+" "+value+" ");
						}else{
							// escape quotes so the value stays inside the SQL literal
							value = value.replace("'", "''");
							// Wildcard placement follows the operator name: "like" gives '%v%',
							// "%like" gives 'v%', and "like%" gives '%v'.
							if(operator.equalsIgnoreCase("like")){
								value = "'%"+value+"%'";
							}else if(operator.equalsIgnoreCase("%like")){
								value = "'"+value+"%'";
							}else if(operator.equalsIgnoreCase("like%")){
								value = "'%"+value+"'";
							}
							advancedFilter.append(join+" "+field.getAliasKey()+" "+QueryFormPrepareBuilder.operatorMap.get(field.getOperator())+" "+value+" ");
						}
					}
	
					
				}
			}
			

		}
	}
	

	/**
	 * Writes a value as a clause literal. Text that BigDecimal accepts is returned trimmed and
	 * unquoted, so " 12.50 " becomes 12.50 and "1e3" stays 1e3. true or false in any case is also
	 * unquoted. Anything else is quoted with embedded single quotes doubled, using the untrimmed
	 * value.
	 */
	private static String toSqlLiteral(String value){
		String v = value.trim();
		try {
			new BigDecimal(v);
			return v;
		} catch (NumberFormatException e) {
		}
		if("true".equalsIgnoreCase(v)||"false".equalsIgnoreCase(v)){
			return v;
		}
		return "'"+value.replace("'", "''")+"'";
	}

	/**
	 * Passes the raw "<gridId>_msort_attr" parameter to resetOrder. A missing or blank parameter
	 * leaves the current order unchanged.
	 */
	private static void setOrderPropertyForQueryForm(MFacesContext context,DataGrid dataGrid,final QueryForm queryForm){
    	String sortKey = dataGrid.getId()+"_msort_attr";
    	Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
    	String sortAttr = requestParameterMap.get(sortKey);
    	if(sortAttr!=null&&sortAttr.trim().length()>0){
			queryForm.resetOrder(sortAttr);
		}
	}
	
	/**
	 * Writes key:value without any separator, so the caller adds commas. Dots in the key become
	 * underscores, so "dept.name" with value Sales becomes dept_name:'Sales'.
	 */
	private static void appendJsonData(StringBuilder sb, String keyName,
			Object value,MUIComponent dataCell) {

		keyName = StringUtils.replace(keyName, ".", "_");

		String result = convertValue(value,dataCell);

		sb.append(keyName.trim());
		sb.append(":");
		sb.append(result);

	}

	/**
	 * Null becomes '' (an empty JavaScript string). A Date becomes a JavaScript new Date(...) call
	 * from the calendar fields in the JVM default time zone; Calendar.MONTH is zero-based, like
	 * the JavaScript constructor's month argument. Integer, Long, Float, Double and Boolean are
	 * written bare. Everything else, including BigDecimal, is quoted after
	 * RenderKitUtils.convertSpecialCharacter.
	 */
	private static String convertValue(Object value,MUIComponent dataCell) {
		String valueStr = "''";
		if (value!=null) {
			if (value instanceof Date) {
				GregorianCalendar c = new GregorianCalendar();
				c.setTime((Date) value);
				valueStr = "new Date(" + c.get(Calendar.YEAR) + ","
						+ c.get(Calendar.MONTH) + "," + c.get(Calendar.DATE)
						+ "," + c.get(Calendar.HOUR_OF_DAY) + ","
						+ c.get(Calendar.MINUTE) + "," + c.get(Calendar.SECOND)
						+ ")";
			} else if (value instanceof Integer || value.getClass().equals(int.class)
					|| value instanceof Long || value.getClass().equals(long.class) || value instanceof Float
					|| value.getClass().equals(float.class) || value instanceof Double
					|| value.getClass().equals(double.class) || value instanceof Boolean
					|| value.getClass().equals(boolean.class)) {
				valueStr = value + "";
			} else {
				String v = RenderKitUtils.convertSpecialCharacter(value.toString());
				boolean flag = false;
				// A digital_dict cell whose text holds a comma becomes an array of quoted trimmed
				// parts, so "1,2" gives ['1','2'].
				if(v.indexOf(",")!=-1&&dataCell!=null&&dataCell instanceof DataCell&&"digital_dict".equals(((DataCell)dataCell).getDisplayType())){
					String[] vs = v.split(",");
					StringBuffer newValue = new StringBuffer();
					newValue.append("[");
					for(int i=0;i<vs.length;i++){
						if(vs[i]!=null&&vs[i].trim().length()>0){
							if(i!=0){
								newValue.append(",");
							}
							newValue.append("'"+vs[i].trim()+"'");
						}
					}
					newValue.append("]");
					valueStr=newValue.toString();
					flag=true;
				}
				if(!flag){
					valueStr = "'"+v+"'";
				}
				
			}
		}
		return valueStr;
	}

	public static boolean isEditGrid(MFacesContext context,
			MUIComponent component, DataGrid dataGrid) {

		String path = context.getExternalContext().getRequestPathInfo();
		String id = component.getId();
		boolean isEditable;
		
		
			isEditable = true ;

		return isEditable;

	}

	/**
	 * Collects distinct trimmed property names from rendered property DataCells in DataRows, plus
	 * from every HiddenCell. The rendered check does not apply to hidden cells. The rendered
	 * attribute must be a non-null Boolean, or unboxing throws. Exceptions from a single cell's
	 * property name are swallowed and that cell is skipped.
	 */
	private static List<String> findUsedProperties(DataGrid dataGrid) {

		List<String> usedProperties = new ArrayList<String>();
		for (MUIComponent uc : dataGrid.getChildren()) {
			if (uc instanceof DataRow) {
				for (MUIComponent uii : uc.getChildren()) {
					if (uii instanceof DataCell) {
						DataCell dc = (DataCell) uii;
						
						Boolean rendered = (Boolean) dc.getAttributes().get("rendered");
						if(!rendered){
							continue;
						}
						
						try {
							if (dc.isProperty()&& !usedProperties.contains(dc.getPropertyName().trim())){
								usedProperties.add(dc.getPropertyName().trim());
							}
						} catch (Exception e) {
						}
					}
				}
			} else if (uc instanceof HiddenCells) {
				for (MUIComponent uii : uc.getChildren()) {
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) uii;
						try {
							if (!usedProperties.contains(dc.getPropertyName().trim()))
								usedProperties.add(dc.getPropertyName().trim());
						} catch (Exception e) {
						}
					}
				}
			}
		}

		if(logger.isDebugEnabled()){
			logger.debug("object used property is :"+usedProperties);
		}
		
		return usedProperties;
	}

	
	/**
	 * Returns an empty string unless showLineNumber is true. Otherwise it builds a frozen,
	 * non-sortable, non-editable and non-exportable field named MRowNum that is 45 wide by
	 * default. Its title is resolved through Messages and falls back to &nbsp;.
	 */
	private static String getLineNumberField(DataGrid dataGrid) {
		StringBuffer lineNumSB = new StringBuffer();
		Boolean showLineNum = dataGrid.getShowLineNumber();
		if (showLineNum != null && showLineNum) {
			lineNumSB.append("{");
			String lineNumberTitle = dataGrid.getLineNumberTitle();
			lineNumberTitle=Messages.getResourceString(lineNumberTitle);
			if (FacesUtils.isEmpty(lineNumberTitle)) {
				lineNumberTitle = "&nbsp;";
			}
			lineNumSB.append("title:\""+lineNumberTitle+"\"");
			lineNumSB.append(",name:\"MRowNum\"");
			lineNumSB.append(",canSort:false");
			lineNumSB.append(",canExport:false");
			
			boolean canDragResize = dataGrid.getCanResizeLinerNumber();
			if(canDragResize){
				lineNumSB.append(",canDragResize:true");
			}else{
				lineNumSB.append(",canDragResize:false");
			}
			
			lineNumSB.append(",showDefaultContextMenu:false");
			lineNumSB.append(",autoFreeze:true"); 
			
			lineNumSB.append(",autoFitEvent:'none'");
			
			String lineNumberAlign = dataGrid.getLineNumberAlign();
			if (!FacesUtils.isEmpty(lineNumberAlign)) {
				lineNumSB.append(",align:\""+lineNumberAlign+"\"");
			}
			
			String width = dataGrid.getLineNumberWidth();
			if (!FacesUtils.isEmpty(width)) {
				lineNumSB.append(",width:"+RenderKitUtils.convertSizeValue(width));
			}else{
				lineNumSB.append(",width:45");
			}
			
			String height = dataGrid.getLineNumberHeight();
			if (!FacesUtils.isEmpty(height)) {
				lineNumSB.append(",height:"+RenderKitUtils.convertSizeValue(height));
			}
			
			lineNumSB.append(",canEdit:false");
			lineNumSB.append(",canFilter:false");
			
			lineNumSB.append(",autoFitWidth:false");
			
			// The client shows grid.startLineNumber plus the row number, and &nbsp; until
			// startLineNumber is set.
			lineNumSB.append(",formatCellValue:function(value, record, rowNum, colNum,grid){if(grid.startLineNumber==null)return '&nbsp;';return grid.startLineNumber+rowNum;}");
			
			
			lineNumSB.append("}");
		}
		return lineNumSB.toString();
	}
	
	/**
	 * Produces the column list: the line-number field first, when enabled, then one object per
	 * header cell from getAllDataCellOfDataGrid. The dictionary map is replaced first. The comma
	 * test on the buffer length means no leading comma appears when the line-number field is
	 * empty.
	 */
	public static String buildJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {
		StringBuilder fieldsStr = new StringBuilder();
		cellDictMap = new HashMap();
		String lineNumStr = getLineNumberField(dataGrid);
		fieldsStr.append(lineNumStr);
		// 支持行合并
		List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);
		if (allDataCell != null && allDataCell.size() > 0) {
			// j is the 1-based position in the flattened header list. It names unnamed columns and
			// is compared with freezeColumnCount.
			int j = 1;
			for (DataCell dc : allDataCell) {
				if (fieldsStr.length() > 0) {
					fieldsStr.append(",");
				}
				// A DataView gets the reduced field form with name and image settings only.
				if (dataGrid instanceof DataView) {
					appendJsonFieldForDataView(context, (DataView)dataGrid, dataProvider, fieldsStr, dc, j);
				}else{
					appendJsonField(context, dataGrid, dataProvider, fieldsStr, dc, j);
				}
				j++;

			}
		}
		String fields = fieldsStr.toString();
		if(fields.trim().length()>0){
			return "["+fields+"]";
		}else{
			return "[]";
		}
		
	}
	
	/**
	 * Writes one column object. Its name is the property name with dots turned into underscores,
	 * or col<index>. String options are written between double quotes as given, and Boolean
	 * options are written only when set, except canEdit, which is always written.
	 */
	private static void appendJsonField(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,StringBuilder stringBuilder, DataCell dc,int index) {
		stringBuilder.append("{");
		//标题
		String title = dc.getTitle();
		title=Messages.getResourceString(title);
		if (FacesUtils.isEmpty(title)) {
			title = "&nbsp;";
		}

		stringBuilder.append("title:\"" + title + "\"");
		
		stringBuilder.append(",matrixCellId:\""+ dc.getClientId(context) + "\"");
		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;

			fieldName = StringUtils.replace(fieldName, ".", "_");
			
			stringBuilder.append(",name:\"" + fieldName + "\"");
		} else {
			stringBuilder.append(",name:\"" +DataGridRenderHelper.DEFAULT_COL_PREFIX
					+ index + "\"");
		}

		boolean isProperty = dc.isProperty();
		
		//是否允许排序
		Boolean canSort = dc.getCanSort();
		// Cells that are not bound to a property can never be sorted, filtered or exported,
		// whatever their own flags say.
		if(!isProperty||(canSort!=null&&!canSort)){
			stringBuilder.append(",canSort:false");
		}
		
		String emptyCellValue=dc.getEmptyCellValue();
		if (!FacesUtils.isEmpty(emptyCellValue)) {
			stringBuilder.append(",emptyCellValue:\""+emptyCellValue+"\"");
		}
		
		Boolean canFilter = dc.getCanFilter();
		if(!isProperty||(canFilter!=null&&!canFilter)){
			stringBuilder.append(",canFilter:false");
		}
		
		// Editing needs a property cell, an editable grid and a cell that is editable itself.
		if(isProperty&&isEditGrid(context, dataGrid, dataGrid)&&dc.isEditable()){
			stringBuilder.append(",canEdit:true");
		}else{
			stringBuilder.append(",canEdit:false");
		}
		
		Boolean required = dc.getRequired();
		if(isProperty&&required!=null&&required){
			stringBuilder.append(",required:true");
		}
		
		String defaultValue=dc.getDefaultValue();
		if (!FacesUtils.isEmpty(defaultValue)) {
			stringBuilder.append(",defaultValue:\""+defaultValue+"\"");
		}
		
		Boolean showHover = dc.getShowHover();
		if(showHover!=null&&showHover){
			stringBuilder.append(",showHover:true");	
			String prompt=dc.getPrompt();
			if (!FacesUtils.isEmpty(prompt)) {
				stringBuilder.append(",prompt:\""+prompt+"\"");
			}
			String hoverHTML=dc.getHoverHTML();
			if (!FacesUtils.isEmpty(hoverHTML)) {
				stringBuilder.append(",hoverHTML:\""+hoverHTML+"\"");
			}
		}else if(showHover!=null&&!showHover){
			stringBuilder.append(",showHover:false");
		}
		
		Boolean canFreezeFields = dataGrid.getCanFreezeFields();
		// A null canFreezeFields on the grid counts as allowed. A column freezes when its cell
		// says so, or when its 1-based index is within freezeColumnCount. With a count of 2, the
		// first two data columns freeze; the line-number field has its own autoFreeze and is not
		// counted.
		if(canFreezeFields==null||canFreezeFields){
			Boolean frozen = dc.getFrozen();
			if(frozen!=null&&frozen){
				stringBuilder.append(",frozen:true");
			}else{
				Integer freezeColumnCount = dataGrid.getFreezeColumnCount();
				if(freezeColumnCount!=null&&freezeColumnCount>=index){
					stringBuilder.append(",frozen:true");
				}
			}
		}
		
		Boolean autoFitWidth = dc.getAutoFitWidth();
		if(autoFitWidth!=null&&autoFitWidth){
			stringBuilder.append(",autoFitWidth:true");	
		}else if(autoFitWidth!=null&&!autoFitWidth){
			stringBuilder.append(",autoFitWidth:false");
		}
		
		String type = dc.getType();
		if(type!=null&&type.trim().length()>0){
			// Any non-blank type value is written as "summary", not as its own text.
			stringBuilder.append(",type:\"summary\"");
		}
		
		String recordSummaryFunction = dc.getRecordSummaryFunction();
		if(recordSummaryFunction!=null&&recordSummaryFunction.trim().length()>0){
			stringBuilder.append(",recordSummaryFunction:\""+recordSummaryFunction+"\"");
		}
		
		
		
		Boolean canExport = dc.getCanExport();
		if(!isProperty||(canExport!=null&&!canExport)){
			stringBuilder.append(",canExport:false");
		}
		
		Boolean canHide = dc.getCanHide();
		if(canHide!=null&&!canHide){
			stringBuilder.append(",canHide:false");
		}
		
		Boolean canDragResize = dc.getCanDragResize();
			if(canDragResize!=null&&!canDragResize){
				stringBuilder.append(",canDragResize:false");
			}
		
		boolean allowRowSpanning = dc.getAllowRowSpanning();
		if(allowRowSpanning){
			stringBuilder.append(",allowRowSpanning:true");
		}
		
		String operator = dc.getOperator();
		if(!FacesUtils.isEmpty(operator)){
			stringBuilder.append(",operator:\""+operator+"\"");
		}

		String width = RenderKitUtils.getComponentSizeValue(dc, "width");
		if (!FacesUtils.isEmpty(width)) {
			stringBuilder.append(",width:"+width);
		}
		
		String align = dc.getAlign();
		if (!FacesUtils.isEmpty(align)) {
			stringBuilder.append(",align:\""+align+"\"");
		}
		
		Boolean showGridSummary = dc.getShowGridSummary();
		if (showGridSummary!=null) {
			stringBuilder.append(",showGridSummary:"+showGridSummary);
		}
		
		Boolean showGroupSummary = dc.getShowGroupSummary();
		if (showGroupSummary!=null) {
			stringBuilder.append(",showGroupSummary:"+showGroupSummary);
		}
		
		String summaryTitle = dc.getSummaryTitle();
		if (!FacesUtils.isEmpty(summaryTitle)) {
			stringBuilder.append(",summaryTitle:\""+summaryTitle+"\"");
		}
		
		String summaryFunction = dc.getSummaryFunction();
		if (!FacesUtils.isEmpty(summaryFunction)) {
			// A value in square brackets is written bare as a JavaScript array. Anything else is
			// written as a quoted string.
			if(summaryFunction.startsWith("[")&&summaryFunction.endsWith("]")){
				stringBuilder.append(",summaryFunction:"+summaryFunction);
			}else{
				stringBuilder.append(",summaryFunction:\""+summaryFunction+"\"");
			}
		}
		
		String summaryValueTitle = dc.getSummaryValueTitle();
		if (!FacesUtils.isEmpty(summaryValueTitle)) {
			stringBuilder.append(",summaryValueTitle:\""+summaryValueTitle+"\"");
		}
		
		String getGridSummary = dc.getGetGridSummary();
		if (!FacesUtils.isEmpty(getGridSummary)) {
			// The configured name is wrapped as a function call, so "calcTotal" becomes
			// function(records, field){return calcTotal(records, field);}.
			stringBuilder.append(",getGridSummary:function(records, field){return "+getGridSummary+"(records, field);}");
		}
		
		String getGroupSummary = dc.getGetGroupSummary();
		if (!FacesUtils.isEmpty(getGroupSummary)) {
			stringBuilder.append(",getGroupSummary:function(records, field){return "+getGroupSummary+"(records, field);}");
		}

		String customFunc=dc.getCustomComponentFunction();
		if (!FacesUtils.isEmpty(customFunc)) {
			stringBuilder.append(",customComponentFunction:\""+customFunc+"\"");
		}
		
		// Extension attributes are appended just as RenderKitUtils returns them, with no separator
		// added here.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if(!FacesUtils.isEmpty(extAttribute)){
			stringBuilder.append(extAttribute);
		}
		
		stringBuilder.append("}");		
	}

	/**
	 * A cell counts as top-level only when it has no relationId of its own and at least one
	 * DataRow cell names its client id as relationId.
	 */
	public static boolean isTopDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		String relationId = dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId)){
			return false;
		}
		boolean hasChildren = hasRelationChildrenDataCell(context, dataGrid, dc);
		if(hasChildren){
			return true;
		}
		return false;
	}
	
	/**
	 * Compares this cell's client id with the relationId of every DataCell in every DataRow child.
	 * HiddenCells and other children are not scanned.
	 */
	public static boolean hasRelationChildrenDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		List rows = dataGrid.getChildren();
		String clientId = dc.getClientId(context);
		if(rows!=null&&rows.size()>0){
			Iterator it = rows.iterator();
			while(it.hasNext()){
				MUIComponent mui = (MUIComponent)it.next();
				if(mui instanceof DataRow){
					List cells = mui.getChildren();
					if(cells!=null&&cells.size()>0){
						Iterator it2 = cells.iterator();
						while(it2.hasNext()){
							MUIComponent mui2 = (MUIComponent)it2.next();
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
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * Field form for DataView: only the name, plus image settings for the tile property, then
	 * extension attributes.
	 */
	private static void appendJsonFieldForDataView(MFacesContext context,
			DataView dataView, DataProvider dataProvider,StringBuilder stringBuilder, DataCell dc,int index) {
		stringBuilder.append("{");

		String propertyName = dc.getPropertyName();
		if (propertyName != null) {
			String fieldName = propertyName;

			fieldName = StringUtils.replace(fieldName, ".", "_");
			
			stringBuilder.append("name:\"" + fieldName + "\"");
		} else {
			stringBuilder.append("name:\"" +DataGridRenderHelper.DEFAULT_COL_PREFIX
					+ index + "\"");
		}

		boolean isProperty = dc.isProperty();
		
		if(isProperty&&propertyName!=null&&propertyName.equals(dataView.getTileProperty())){
			stringBuilder.append(",type:'image'");
			String imageURLPrefix=dataView.getImageURLPrefix();
			if(!FacesUtils.isEmpty(imageURLPrefix)){
				stringBuilder.append(",imageURLPrefix:'"+RenderKitUtils.encodeResourceURL(context, imageURLPrefix)+"'");
			}else{
				// With no prefix configured, a JavaScript expression is written that refers to a
				// page variable webContextPath, rather than a string literal.
				stringBuilder.append(",imageURLPrefix:webContextPath+'/matrix/resource/images/dataview/'");
			}
		}
		
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dc);
		if(!FacesUtils.isEmpty(extAttribute)){
			stringBuilder.append(extAttribute);
		}
		
		stringBuilder.append("}");		
	}
	
	
	/**
	 * Writes ,valueMap:{...} from select items. The length test skips the comma before the first
	 * entry, since the buffer then holds only "{". Items (1,Yes) and (0,No) give
	 * {'1':'Yes','0':'No'}.
	 */
	private static void appendValueMap(StringBuilder stringBuilder,List<MSelectItem> kids){
		StringBuilder valueMap = new StringBuilder();
		valueMap.append("{");
		for(MSelectItem item : kids){
			if(valueMap.length()>1){
				valueMap.append(",");
			}
			valueMap.append("'"+item.getValue()+"':'"+item.getLabel()+"'");
		}
		valueMap.append("}");
		stringBuilder.append(",valueMap:"+valueMap.toString());
	}
	
	/**
	 * Adds an editorType only for property cells that are editable or filterable. "ComboBox" is
	 * written as comboBox, any other non-empty editor is passed through, and an empty editor adds
	 * nothing.
	 */
	private static void appendEditorType(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider,StringBuilder stringBuilder, DataCell dc) {
		boolean isProperty = dc.isProperty();
		if(isProperty&&((isEditGrid(context, dataGrid, dataGrid)&&isEditGridCell(context,dc,dc))||(isCanFilterCell(dataGrid, dc)))){
			String editor = dc.getEditor();
			if("ComboBox".equals(editor)){
				stringBuilder.append(",editorType:'comboBox'");
			}else if(StringUtils.isNotEmpty(editor)){
				stringBuilder.append(",editorType:'"+editor+"'");
			}


		}		
	}
	
	/**
	 * Filtering is denied only by an explicit false, either on the grid's showFilterEditor or on
	 * the cell's canFilter. Null counts as allowed.
	 */
	private static boolean isCanFilterCell(DataGrid dataGrid, DataCell dc){
		Boolean showFilterEditor = dataGrid.getShowFilterEditor();
		if(showFilterEditor!=null&&!showFilterEditor){
			return false;
		}
		Boolean canFilter = dc.getCanFilter();
		if(canFilter!=null&&!canFilter){
			return false;
		}
		return true;
		
	}
	
	/**
	 * Picks the helper by exact, case-sensitive provider type: "javabean" or "sdo". Any other
	 * type, including null, is logged and throws RuntimeException.
	 */
	public static DataObjectHandlerHelper getDataObjectHelper(final DataProvider provider){
		if("javabean".equals(provider.getType())){
			return new JavaBeanDataObjectHelper(provider);
		}else if("sdo".equals(provider.getType())){
			return new SdoDataObjectHelper(provider);
		}else{
			if(logger.isErrorEnabled())
				logger.error("not support provider type:"+provider.getType());
			throw new RuntimeException("not support provider type:"+provider.getType());
		}
	}
	
	/**
	 * The provider helper decides whether the property is boolean only for null or undotted
	 * property names. Dotted paths rely on the cell's propertyType alone. Checks run in this order
	 * and ignore case: boolean, date, datetime (both written as 'date'), number as 'float', image
	 * and summary. Anything else becomes 'text'. An unsupported provider type throws before
	 * anything is appended.
	 */
	private static void appendFieldType(MFacesContext context,DataGrid dataGrid,DataProvider dataProvider,StringBuilder stringBuilder,DataCell dc){
		DataObjectHandlerHelper dataObjectHelper = getDataObjectHelper(dataProvider);
		boolean isBooleanPropertye=false;
		if(dc.getPropertyName()==null||(!dc.getPropertyName().contains("."))){
			isBooleanPropertye = dataObjectHelper.isBooleanProperty(dc.getPropertyName());
		}
		
		if (isBooleanPropertye||"boolean".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'boolean'");
		}
		else if ("date".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'date'");	
		}else if ("datetime".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'date'");	
		}
		else if ("number".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'float'");
		}
		else if ("image".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'image'");
		}
		else if ("summary".equalsIgnoreCase(dc.getPropertyType())) {
			stringBuilder.append(",type:'summary'");
		}else{
			stringBuilder.append(",type:'text'");
		}
	}

	/**
	 * Any positive colspan counts, including 1. Zero or a negative value does not.
	 */
	public static boolean isCellSpan(DataCell dc) {
		  int colSpan=dc.getColspan();
		  if(colSpan>0){
			  return true;
		  }
		return false;
	}

	private static boolean isEditGridCell(MFacesContext context,
			MUIComponent component, DataCell cell) {
		String path = context.getExternalContext().getRequestPathInfo();
		String id = component.getId();
		boolean isEditable;
		
		isEditable = true ;
		
			return isEditable;

	}
	
	/**
	 * Lists bound fields from DataRows and HiddenCells in child order, duplicates included. A
	 * named cell is listed only when it is a property cell, and an unnamed cell becomes col<j>. j
	 * counts every DataCell in its row and restarts at 1 in each DataRow. Hidden cell names are
	 * added as returned.
	 */
	public static List<String> getAllFieldsOfDataGrid(DataGrid dataGrid){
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
						}else{
							fields.add(DEFAULT_COL_PREFIX + j);
						}
						
						j++;
					}
	
				}
			}else if(ui instanceof HiddenCells){
				for (MUIComponent uii : ui.getChildren()) {
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell) uii;
						fields.add(dc.getPropertyName());
					}
				}
			}
		}
		return fields;
	};
	
	/**
	 * 查出所有显示列对应的属性,由于行合并,此处和getAllFieldsOfDataGrid方法区分
	 * @param dataGrid
	 * @return
	 */
	public static List<String> getAllDisplayColNamesOfDataGrid(DataGrid dataGrid){
		// Unlike getAllFieldsOfDataGrid, a named cell is listed whether or not it is a property
		// cell, and hidden cells are left out.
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
						}else{
							fields.add(DEFAULT_COL_PREFIX + j);
						}
						j++;
					}
	
				}
			}
		}
		return fields;
	};

	public static String	getHeaderSpansJS(DataGrid dataGrid){
		MergeHeaders mergeHeaders=dataGrid.getMergeHeaders();
		if(mergeHeaders==null||mergeHeaders.getChildCount()==0){
			return null;
		}
	    return null;
	}
	
	
	
	
	/**
	 * 判断表头 是否有行合并
	 * @param dataGrid
	 * @return
	 */
	private static boolean hasRowspanOfDataGrid(DataGrid dataGrid){
		if(dataGrid!=null){
			int rowSum = 0;
			List<MUIComponent> children = dataGrid.getChildren();
			if(children!=null&&children.size()>0){
				for(MUIComponent ui : children){
					if(ui instanceof DataRow){
						rowSum++;
						if(rowSum>1){
							return true;
						}
					}
				}
			}
		}else{
			return false;
		}
		return false;
	}

	
	
	
	
	
	/**
	 * 获得所有的表头数据单元，按照多行编号从上向下，从左向右，对其进行编号；解析的时候按照编号顺序进行解析
	 * @param dataGrid
	 * @return
	 */
	public static List<DataCell> getAllDataCellOfDataGrid(DataGrid dataGrid){
		List<DataCell> allCellList = new ArrayList<DataCell>();
		// 行合并要特殊处理
		boolean hasRowSpan = hasRowspanOfDataGrid(dataGrid);
		List children = dataGrid.getChildren();
		if(children!=null&&children.size()>0){
			for(int rowNum=0;rowNum<children.size();rowNum++){
				Object uiObj = children.get(rowNum);
				if(uiObj!=null&&uiObj instanceof DataRow){
					DataRow dr = (DataRow)uiObj;
					int colspanIndex = 0;   //colspanIndex为行合并下一要判断执行行合并的行对应的头数据单元下标（指定行合并的数据单元在其它行的下标）
					List cellList = dr.getChildren();
					if(cellList!=null&&cellList.size()>0){
						for(int cellNum=0;cellNum<cellList.size();cellNum++){
							Object dcObj = cellList.get(cellNum);
							if(dcObj!=null&&dcObj instanceof DataCell){
								DataCell dc = (DataCell)dcObj;
								int colspanNum = dc.getColspan();
								int rowspanNum = dc.getRowspan();
								if(hasRowSpan&&rowspanNum<=1&&colspanNum>1){
									// 行被合并，需要继续向下读取合并后行的单元格
									rowNumLoop : for(int rowNum2=rowNum+1;rowNum2<children.size();rowNum2++){
										Object drObj2 = children.get(rowNum2);
										int spanStep = colspanNum;  // 重新初始化spanStep为合并数单元数，每找到
										if(drObj2!=null&&drObj2 instanceof DataRow){
											DataRow dr2 = (DataRow)drObj2;
											List cellList2 = dr2.getChildren();
											// 合并单元格的索引超过单元格的大小，不进行合并
											if(cellList2!=null&&cellList2.size()>0&&colspanIndex<cellList2.size()&&colspanNum<=cellList2.size()){
												cellLoop : for(int cellNum2=colspanIndex;cellNum2<cellList2.size();cellNum2++){
													Object dcObj2 = cellList2.get(cellNum2);
													if(dcObj2!=null&&dcObj2 instanceof DataCell){
														DataCell dc2 = (DataCell)dcObj2;
														allCellList.add(dc2);
														if(--spanStep==0){
															break cellLoop;  // 找到合并的单元格个数时，停止此行单元格的轮询，去处理其它行
														}
													}
												}
											}
										}
									}
									colspanIndex+=colspanNum;
								}else{
									allCellList.add(dc);
								}
							}
						}
					}
					// Later DataRows contribute only through the group headers of the first one.
					return allCellList;
				}
			}
		}else{
			return allCellList;
		}
		return allCellList;
	}
	
	
	/**
	 * 获取所有隐藏列单元格
	 * @param dataGrid
	 * @return
	 */
	public static List<HiddenCell> getAllHiddenCellOfDataGrid(DataGrid dataGrid){
		List<HiddenCell> allHiddenCellList = new ArrayList<HiddenCell>();
		List<MUIComponent> children = dataGrid.getChildren();
		if(children!=null&&children.size()>0){
			for(MUIComponent ui : children){
				if(ui instanceof HiddenCells){
					for(MUIComponent uii : ui.getChildren()){
						if(uii instanceof HiddenCell){
							HiddenCell hc = (HiddenCell)uii;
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
	 * build json fields for custom filter
	 * @param context
	 * @param dataGrid
	 * @param dataProvider
	 * @return
	 */
	public static String getFieldsForCustomFilter(MFacesContext context,
			DataGrid dataGrid, DataProvider dataProvider) {

		StringBuilder fieldsStr = new StringBuilder();

		List<DataCell> allDataCell = getAllDataCellOfDataGrid(dataGrid);
		if (allDataCell != null && allDataCell.size() > 0) {
			int j = 1;
			for (DataCell dc : allDataCell) {
				
				Boolean rendered = (Boolean) dc.getAttributes().get("rendered");
				if(!rendered){
					continue;
				}
				
				String propertyName = dc.getPropertyName();
				boolean isProperty = dc.isProperty();
				if (isProperty&&propertyName != null && isCanFilterCell(dataGrid, dc)) {
					if (fieldsStr.length() > 0) {
						fieldsStr.append(",");
					}
					fieldsStr.append("{");
					//标题
					fieldsStr.append("title:\"" + dc.getTitle() + "\"");
					
					if (propertyName != null) {
						String fieldName = propertyName;

						fieldName = StringUtils.replace(fieldName, ".", "_");
						
						fieldsStr.append(",name:\"" + fieldName + "\"");
					} else {
						fieldsStr.append(",name:\"" +DEFAULT_COL_PREFIX
								+ j + "\"");
					}
					
					// Dictionary entries are looked up under the grid and cell client ids joined
					// by an underscore. A missing or empty list adds no valueMap.
					if("digital_dict".equals(dc.getDisplayType())&&cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context))!=null){
						List selectItems=(List)cellDictMap.get(dataGrid.getClientId(context)+"_"+dc.getClientId(context));
						if(selectItems!=null&&selectItems.size()>0){
							appendValueMap(fieldsStr,selectItems);
						}
					}
					
					appendFieldType(context, dataGrid, dataProvider,fieldsStr, dc);
					appendEditorType(context,dataGrid,dataProvider,fieldsStr,dc);

					fieldsStr.append("}");
					j++;

				}

			}
		}
		String fields = fieldsStr.toString();
		if(fields.trim().length()>0){
			return "["+fields+"]";
		}else{
			return "[]";
		}
		
	}
}

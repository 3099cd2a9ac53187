/*
 * Builds and runs the list query behind a data grid that is fed by a QueryForm, then stores the
 * rows and the total count back on that form. loadDataForQueryForm takes the query-list definition
 * from QueryListDefSingleton and gathers the select list from the grid's rendered cells. It takes
 * the FROM clause from appendExtTable and the WHERE text from the caller's condition,
 * data-authority rules, the tree-grid key, the form's own conditions and the request filters.
 * queryData wraps that SQL for paging, binds parameters through getQueryParameters and reads each
 * row back by column position. Column order in the SELECT and the read order in queryData must
 * stay the same, and placeholder order must match binding order.
 */
package com.gallarel.form.model.component.data;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.data.MServiceItemHelperInterface;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.DataObjectHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryListDef;
import com.gallarel.form.model.component.composite.QueryListDefSingleton;
import com.gallarel.form.render.runtime.html5.composite.DataGridRenderHelper;
import com.gallarel.form.render.support.db.DBFunctionAdapter;
import com.gallarel.form.render.support.db.DBFunctionAdapterFactory;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.mybatis.MyBatisThreadContext;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stateless apart from the two service handles below, which are looked up once per instance; every
 * call rebuilds its SQL from the form, the definition singleton and the current request.
 */
public class QueryListDefDataProcessor implements DataProcessor{
	/**
	 * Logs each final data statement in queryData under the "MatrixSQL" category.
	 */
	private static final org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory
	.getLog("MatrixSQL");
	/**
	 * Compared case-insensitively with the form properties' database type to choose ROWNUM paging
	 * (two bounds) over a trailing LIMIT offset,count.
	 */
	private static final String ORACLE_DB = "Oracle";
	/**
	 * Appended to the grid id to name the request parameter that carries service-item criteria as
	 * a JSON array; both appendExtTable and getAdvancedFilter read that parameter.
	 */
	private static final String SERVICE_FILTER_FIELD_SUFFIX = "_servicequery";
	/**
	 * Used by getColumn(JSONObject) and getQueryFieldTypeName to run HQL lookups of EntityProperty
	 * rows.
	 */
	DataService dataService = (DataService)MFormContext.getService("DataService");
	/**
	 * Resolves the table name and column name for service-item criteria that carry no tableName or
	 * entityId.
	 */
	MServiceItemHelperInterface serviceItemHelperInterface = (MServiceItemHelperInterface)MFormContext.getService("MServiceItemHelperInterface");
	/**
	 * Together with the suffix below, builds the message thrown when a field id has no column,
	 * e.g. "Unknown column 'AMOUNT' in  defined fields".
	 */
	private static final String QUERY_FIELD_EXCEPTION_PREFIX = "Unknown column '";
	private static final String QUERY_FIELD_EXCEPTION_SUFFIX = "' in  defined fields";
	public void QueryListDefDataProcessor(){
		
	}
	/**
	 * A null condition means no extra WHERE fragment from the caller.
	 */
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}
	
	/**
	 * Any provider that is not a QueryForm is ignored. The cache flag is raised just before the
	 * load and cleared right after it, so it only covers this one query.
	 */
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if(qf.isQueryCached()){//是否需要缓存结果提供多个look table获取数据
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(false);
			}
		}
	}


	/**
	 * Steps run in a fixed order: tree-grid key, definition lookup, WHERE parts, select columns,
	 * joins, ordering, then execution. The advanced filter is built before appendExtFields adds
	 * extension ids to fieldMap, so filters can only name main-definition fields or fields
	 * resolved some other way.
	 */
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		boolean listGridFlag = true;
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		String sqlId = qf.getSqlId();
		// The MyBatis thread key is set only for a non-blank sql id; otherwise whatever key the
		// thread already holds is left as it is.
		if (sqlId != null && sqlId.trim().length() > 0) {
			MyBatisThreadContext.setKey(sqlId);
		}
		Object owner = qf.getOwner();
		String fkCondition = null;
		DataGrid dataGrid = null;
		if (owner != null && owner instanceof DataGrid) {
			dataGrid = (DataGrid) owner;
			// For a tree grid, a known parent key value becomes an equality QueryItem in the
			// form's filter conditions, so it is rendered and bound like any other form condition.
			// Without a value, only root rows are selected through "<fk> IS NULL".
			if("MatrixTreeGrid".equals(dataGrid.getGridRenderType())){
				String fk = dataGrid.getForeignKey();
				String fkValue = dataGrid.getForeignKeyValue();
				if(!FacesUtils.isEmpty(fkValue)){
					QueryItem field = new QueryItem();
					field.setKey(fk);
					field.setValue(fkValue);
					field.setValid("true");
					field.setOperator("equal");
					qf.getFilterConditions().add(field);
				}else{
					fkCondition = fk+" IS NULL ";
				}
			}
			// listGridFlag turns false only for a DataGrid whose render type is set, is not
			// "grid", and which is not a DataView; a false flag forces the unpaged branch below.
			if (dataGrid.getRenderType() == null
					|| "grid".equals(dataGrid.getRenderType())
					|| owner instanceof DataView) {
				listGridFlag = true;
			} else {
				listGridFlag = false;
			}
		}
		//只获取控件表所定义的哪些列
		QueryListDef queryListDef = QueryListDefSingleton.getInstance().getQueryDef(qf.getQueryListDefId());
		// Keys are upper-cased field ids and values are column expressions ready for SQL;
		// getColumn(String, Map) and isFieldDisabled rely on that upper-case keying.
		Map fieldMap = queryListDef.getSelectInfos();
		DataService ds = (DataService) SpringAdapter.getBean("DataService");
		// Extension field ids, matched by exact case. A cell whose id is in neither this map nor
		// fieldMap is left out of the query without error.
		LinkedHashMap<String, JSONObject> validateFieldMap = QueryListDefSingleton.getInstance().getFieldMap();
		// Parts are joined with AND in this order: caller condition, data-authority condition in
		// parentheses, tree root test, form conditions, advanced filter. For example, caller "a=1"
		// and authority "b=2" give "a=1 AND (b=2)".
		StringBuffer strCondition = new StringBuffer(100);
		if (!CommonUtil.isNullOrEmpty(otherQueryCondition)) {
			strCondition.append(otherQueryCondition);
		}
		String dataAuthCondition = DataGridRenderHelper.appendDataAuthCondition(qf,fieldMap);
		if (!CommonUtil.isNullOrEmpty(dataAuthCondition)) {
			if (strCondition.length() > 0) {
				strCondition.append(" AND (").append(dataAuthCondition).append(")");
			} else {
				strCondition.append("(").append(dataAuthCondition).append(")");
			}
		}
		if (!CommonUtil.isNullOrEmpty(fkCondition)) {
			if (strCondition.length() > 0) {
				strCondition.append(" AND ").append(fkCondition);
			} else {
				strCondition.append(fkCondition);
			}
		}
		// Its "?" placeholders are filled later by getQueryParameters, which rebuilds the same
		// condition map, so both must list the conditions in the same order.
		String queryCondition = getQueryString(  qf,  queryListDef);
		if (!CommonUtil.isNullOrEmpty(queryCondition)) {
			if (strCondition.length() > 0) {
				strCondition.append(" AND ").append(queryCondition);
			} else {
				strCondition.append(queryCondition);
			}
		}
		String advancedFilter = getAdvancedFilter(context,dataGrid,qf,fieldMap);
		if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
			if(advancedFilter.indexOf("00:00:00")>0){
				advancedFilter.replaceAll("00:00:00", "00:00");
			}
			if (strCondition.length() > 0) {
				strCondition.append(" AND ").append(advancedFilter);
			} else {
				strCondition.append(advancedFilter);
			}
		}

		// The data query and countSql share one FROM text and one WHERE text, so the count
		// reflects the same filter as the rows.
		StringBuffer sql = new StringBuffer("SELECT ");
		StringBuffer fieldBuffer = new StringBuffer();
		StringBuffer countSql = new StringBuffer("SELECT COUNT(1) ");
		StringBuffer sortSql = new StringBuffer();
		StringBuffer associationBuffer = new StringBuffer();
		// Columns are added in child order: cells of each DataRow, then each HiddenCells group.
		// Cells that are explicitly not rendered are skipped, and DataCells that are not
		// properties are skipped too. queryData walks the grid the same way to read values by
		// position, so a change here must be made there as well.
		for(MUIComponent uc : dataGrid.getChildren()){
			if (uc instanceof DataRow) {
				for(MUIComponent uii : uc.getChildren()){
					if (uii instanceof DataCell) {
						DataCell dc = (DataCell)uii;
						Boolean rendered = dc.isRendered();
						if(rendered!=null&&rendered==false || !dc.isProperty()){
							continue;
						}
						String fieldId = dc.getClientId(context);
						String column = null;
						// A field that passes isFieldDisabled only through the extension map still
						// needs a column in fieldMap; without one the lookup returns empty and the
						// unknown-column exception is thrown.
						if (!FacesUtils.isEmpty(fieldId)&&!isFieldDisabled(validateFieldMap,fieldMap,fieldId)) {
							column = getColumn(fieldId,fieldMap);
		                	if(FacesUtils.isEmpty(column)){
		                		throw new RuntimeException(QUERY_FIELD_EXCEPTION_PREFIX+fieldId+QUERY_FIELD_EXCEPTION_SUFFIX);
		                	}
		                	if(fieldBuffer.length()>0)fieldBuffer.append(",");
		                	fieldBuffer.append(column);
						}
					}
				}
			} else if(uc instanceof HiddenCells) {
				for(MUIComponent uii : uc.getChildren()){
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell)uii;
						Boolean rendered = dc.isRendered();
						if(rendered!=null&&rendered==false){
							continue;
						}
						String fieldId = dc.getClientId(context);
						String column =  null;
						if (!FacesUtils.isEmpty(fieldId)&&!isFieldDisabled(validateFieldMap,fieldMap,fieldId)) {
							column = getColumn(fieldId,fieldMap);
		                	if(FacesUtils.isEmpty(column)){
		                		throw new RuntimeException(QUERY_FIELD_EXCEPTION_PREFIX+fieldId+QUERY_FIELD_EXCEPTION_SUFFIX);
		                	}
		                	if(fieldBuffer.length()>0)fieldBuffer.append(",");
		                	fieldBuffer.append(column);
						}
					}
				}
			}
		}
		//自定义扩展字段
		appendExtFields(queryListDef,fieldBuffer,fieldMap);
		// Fills associationBuffer with the main tables and every LEFT JOIN; the same text is used
		// by both statements.
		appendExtTable(dataGrid.getId(),context,queryListDef,associationBuffer);
		sql.append(fieldBuffer).append(" FROM ");
		countSql.append(" FROM ");
		sql.append(associationBuffer);
		countSql.append(associationBuffer);
		// WHERE is added only when some condition exists; otherwise both statements scan the full
		// join.
		if(strCondition.length()>0){
			sql.append(" where ");
			sql.append(strCondition);
			countSql.append(" where ");
			countSql.append(strCondition);
		}

		boolean isdefault=false;
		// Sort comes from request parameters. Any order other than asc or desc, case-insensitive,
		// becomes empty, which leaves the database default direction.
		String sortName = MFormContext.getParameter("sort");
		String sortOrder = MFormContext.getParameter("order");
		if(!"asc".equalsIgnoreCase(sortOrder)&&!"desc".equalsIgnoreCase(sortOrder)){
			sortOrder = "";//只允许asc/desc
		}
		if(sortName==null||sortName.trim().length()==0){
			isdefault = true;//没有点击列表头排序
		}
		// The form's default order applies only when no sort column was sent. A clicked column
		// goes through getFieldId, is upper-cased and is mapped through fieldMap. For example,
		// sort=c1 whose cell has property "name" gives " order by " plus the column for "NAME",
		// then the direction.
		if(StringUtils.isNotEmpty(sql.toString())&&StringUtils.isNotEmpty(qf.getOrderString())&&isdefault){//查询控件的自动排序
			sql.append(" order by ");
			sql.append(qf.getOrderString());
		}else if(StringUtils.isNotEmpty(sql.toString())&&!isdefault){
			String fieldId = getFieldId(sortName,dataGrid);
			sql.append(" order by "+fieldMap.get(fieldId.toUpperCase())+ " "+sortOrder+ " ");//表单点击排序
		}
		List listData = null;
		// Only the paged branch keeps the total from the count query. The unpaged branch
		// overwrites it with the number of rows read, and queryAll also sets the page size to that
		// number and the page to 1.
		if (qf.getPagination() && listGridFlag && !qf.isQueryAll()) {
			listData = queryData(sql.toString(),countSql.toString(), qf, context,true,fieldMap);
		} else {
			listData = queryData(sql.toString(),countSql.toString(), qf, context,false,fieldMap);
			if(listData!=null){
				qf.setTotalCount(listData.size());
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}else{
				qf.setTotalCount(0);
			}
		}
		// The rows go into a new ArrayList; when listData is null the form gets an empty list
		// rather than null.
		ArrayList result = new ArrayList();
		if(listData!=null){
			result.addAll(listData);
		}
		qf.setData(result);	
	}
	/**
	 * Skipped when the definition has no form id or the singleton has no extension tables. Each
	 * property is resolved by getColumn(JSONObject), which throws rather than return null. Each
	 * column is selected as alias.column and recorded in fieldMap under the property id as given,
	 * so later steps such as isFieldDisabled can find it.
	 */
	private void appendExtFields(QueryListDef queryListDef,
			StringBuffer fieldBuffer,Map fieldMap) {
		if(FacesUtils.isEmpty(queryListDef.getFormId()) )	return;

		LinkedHashMap<String,List> tableMap = QueryListDefSingleton.getInstance().getTable2FieldMap();
		if(tableMap.size()==0)	return;
		JSONArray parents = queryListDef.getParentTables();
		for (Map.Entry<String, List> entry : tableMap.entrySet()) {
			String tableName = entry.getKey();
			String alias = getRootAlias(tableName);
			List<JSONObject>  entityPropertys = entry.getValue();
			for(JSONObject jsonObject : entityPropertys){
				String column =  getColumn(jsonObject,fieldMap);
				if(column!=null){
					if(fieldBuffer.length()>0)fieldBuffer.append(",");
                	fieldBuffer.append(alias).append(".").append(column);
                	fieldMap.put(jsonObject.getString("id"), alias+"."+column);
				}
			}	
		}
	}
	/**
	 * The first main table opens the FROM clause and later ones are LEFT JOINed on their stored
	 * association. Extension tables follow: a parent table joins on its fk column, others join on
	 * M_F_ID to the main key, with an M_STATUS test unless the definition's status is 2. Tables
	 * named by request filters are joined on M_BIZ_ID. Service-item tables are joined on the
	 * configured association.
	 */
	private void appendExtTable(String DataGridId, MFacesContext context,
			QueryListDef queryListDef, StringBuffer associationBuffer) {
		LinkedHashMap<String,List> tableMap = QueryListDefSingleton.getInstance().getTable2FieldMap();
	    String filterKey = DataGridId+"_mfilter";
	    Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
	    String filters = requestParameterMap.get(filterKey);
	    String serviceFilterKey = DataGridId+SERVICE_FILTER_FIELD_SUFFIX;
	    String serviceFilters = requestParameterMap.get(serviceFilterKey);
		JSONArray parents = queryListDef.getParentTables();
		JSONArray maintables = queryListDef.getMainTables();
		if(maintables!=null){
			int length = maintables.size();
			for(int i=0;i<length;i++){
				JSONObject jsonObject = (JSONObject) maintables.get(i);
				// fromInfo and association are inserted verbatim, so each must already be valid
				// SQL text such as "T_ORDER o" and "o.ID=d.ORDER_ID".
				if(i==0){
					associationBuffer.append(jsonObject.getString("fromInfo"));
				}else{
					associationBuffer.append(" LEFT JOIN ").append(jsonObject.getString("fromInfo")).append(" ON ").append(jsonObject.getString("association"));
				}
			}
		}

		if(tableMap.size()>0){
			for (Map.Entry<String, List> entry : tableMap.entrySet()) {
				String tableName = entry.getKey();
				String alias = getRootAlias(tableName);
				if(isParentTable(parents,tableName)){
					// Example: parent table "T_P" with fkColumn "MAIN_ID", definition alias "m"
					// and pk "ID" gives " LEFT JOIN T_P TP_ ON TP_.MAIN_ID=m.ID".
					associationBuffer.append(" LEFT JOIN ").append(tableName).append(" ").append(alias);
					associationBuffer.append(" ON ").append(alias).append(".").append(getParentFk(parents,tableName)).append("=").append(queryListDef.getAlias()).append(".").append(queryListDef.getPk());
					continue;
				}
				associationBuffer.append(" LEFT JOIN ").append(tableName).append(" ").append(alias);
				associationBuffer.append(" ON ").append(alias).append(".").append("M_F_ID").append("=").append(queryListDef.getAlias()).append(".").append(queryListDef.getPk());
				if(queryListDef.getStatus()!=2){
					associationBuffer.append(" AND ").append(alias).append(".").append("M_STATUS").append("= ").append(queryListDef.getStatus());
				}
			}
		}
		//将查询表单数据作为子表关联过滤条件
		if(filters!=null&&filters.trim().length()>0){
			JSONArray criteriaArray = JSONArray.fromObject(filters);
			Iterator it = criteriaArray.iterator();
			while(it.hasNext()){
				JSONObject criteria = (JSONObject)it.next();
				String tableName = criteria.getString("tableName");
				// Table names from the request must be letters, digits or underscores before they
				// are concatenated into the join; anything else aborts the query.
				if(!FacesUtils.isEmpty(tableName)&&!tableName.matches("\\w+")){
					throw new RuntimeException("Invalid table name: "+tableName);
				}
				if(!FacesUtils.isEmpty(tableName)&&!tableMap.containsKey(tableName)){
					String alias = getRootAlias(tableName);
					// A plain substring test on the join text: any existing text containing the
					// name followed by a space, including a longer name ending in it, counts as
					// already joined.
					if(associationBuffer.indexOf(tableName+" ")!=-1)continue;//有相同的表所以关联
					if(isParentTable(parents,tableName)){
						associationBuffer.append(" LEFT JOIN ").append(tableName).append(" ").append(alias);
						associationBuffer.append(" ON ").append(alias).append(".").append(getParentFk(parents,tableName)).append("=").append(queryListDef.getAlias()).append(".").append(queryListDef.getPk());
						continue;
					}
					associationBuffer.append(" LEFT JOIN ").append(tableName).append(" ").append(alias);
					associationBuffer.append(" ON ").append(alias).append(".").append("M_BIZ_ID").append("=").append(queryListDef.getAlias()).append(".").append(queryListDef.getPk());
				}
			}
		}
		//将查询表单数据作为serviceItem关联过滤条件
		if(serviceFilters!=null&&serviceFilters.trim().length()>0){
			JSONArray serviceFilterArray = JSONArray.fromObject(serviceFilters);
			Iterator it = serviceFilterArray.iterator();
			while(it.hasNext()){
				JSONObject criteria = (JSONObject)it.next();
				String tableName = serviceItemHelperInterface.getTableName(criteria);
				if(!FacesUtils.isEmpty(tableName)&&!tableMap.containsKey(tableName)){
					String alias = getRootAlias(tableName);
					if(associationBuffer.indexOf(tableName+" ")!=-1)continue;//有相同的表所以关联
					// A service-item join cannot be built without an association expression on the
					// definition, so its absence is reported as an error rather than producing an
					// ON clause with no condition.
					if(queryListDef.getRelServiceItemAssociation()==null){
						throw new RuntimeException("relServiceItemAssociation no defined");
					}
					associationBuffer.append(" LEFT JOIN ").append(tableName).append(" ").append(alias).append(" ON ");
					if(queryListDef.getRelServiceItemType()!=null&&queryListDef.getRelServiceItemType().trim().length()>0){//发起单据和流程单据都有关联字段的情况 例如 服务发起单据关联服务流程单据的情况
						associationBuffer.append(alias).append(".").append("c_order_or_work_id").append("=").append(queryListDef.getRelServiceItemAssociation())
						.append(" AND ").append("c_biz_type").append("=").append(queryListDef.getRelServiceItemType());
						continue;
					}
					//发起单据和流程单据只有一个关联ID字段的情况
					associationBuffer.append(alias).append(".").append("C_RBZ_ID").append("=").append(queryListDef.getRelServiceItemAssociation());
				}
			}
		}
	}
	/**
	 * Linear scan by tableName; a null or empty parent list means no table is a parent.
	 */
	private boolean isParentTable(JSONArray parents,String tableName) {
		if(parents==null||parents.size()==0)	return false;
		for(int i=0;i<parents.size();i++){
			JSONObject jsonObject = parents.getJSONObject(i);
			if(tableName.equals(jsonObject.getString("tableName"))){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the fkColumn of the first entry with this tableName, or "" when none matches; the
	 * callers here call it only after isParentTable returned true.
	 */
	private String getParentFk(JSONArray parents,String tableName) {
		for(int i=0;i<parents.size();i++){
			JSONObject jsonObject = parents.getJSONObject(i);
			if(tableName.equals(jsonObject.getString("tableName"))){
				return jsonObject.getString("fkColumn");
			}
		}
		return "";
	}
	/**
	 * 把DD数据字典对应的英文名称和java里表对象建立映射关系
	 */
	protected String getDBObject(String namespace, String localeName) {
		String result = "";
		String str = namespace.replace("http://", "");
		str = str.replace("/", ".");
		result = str + "." + localeName;
		return result;
	}
	/**
	 * 在dataGrid中按cell的id查找对应的propertyName，找不到时返回name
	 */
	protected String getFieldId(String name,DataGrid dataGrid) {
		for(MUIComponent uc : dataGrid.getChildren()){
			if (uc instanceof DataRow) {
				for(MUIComponent uii : uc.getChildren()){
					if (uii instanceof DataCell) {
						DataCell dc = (DataCell)uii;
						if(name.equals(dc.getId()))
							return dc.getPropertyName();
					}
				}
			}else if(uc instanceof HiddenCells){
				for(MUIComponent uii : uc.getChildren()){
					if (uii instanceof HiddenCell) {
						HiddenCell dc = (HiddenCell)uii;			
						if(name.equals(dc.getId()))
							return dc.getPropertyName();
					}
				}
			}
		}
		return name;
	}
	/**
	 * Rebuilds the condition map. If the form lists query fields in order, each listed name pulls
	 * forward the first key containing that name followed by a space. putAll then adds the
	 * remaining keys, and keys already present keep their earlier position. Example: keys "o.b =
	 * ?" and "o.a = ?" with order "a" become a then b. Values equal to "ora_instr" are dropped,
	 * and every "matrix_condition" is removed from the result.
	 */
	private  Object[]  getQueryParameters(QueryForm qf){
		QueryFormPrepareBuilder builder=new QueryFormPrepareBuilder(qf);
		Map<String, Object> prepareQueryConditionMap = builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryFieldsOrder = qf.getQueryFieldsByOrder();
		if(queryFieldsOrder!=null&&queryFieldsOrder.trim().length()>0){
			String[] orderFields = queryFieldsOrder.split(",");
			Map<String,Object> sortConditionMap = new LinkedHashMap<String,Object>();
			for(int i=0;i<orderFields.length;i++){
				String keyName = orderFields[i];
				if(keyName!=null&&keyName.trim().length()>0){
					 for (Iterator iter = prepareQueryConditionMap.keySet().iterator(); iter.hasNext();) {
						 String itemStr = (String)iter.next();
			                if(itemStr.indexOf(keyName+" ")>=0){
			                	sortConditionMap.put(itemStr, prepareQueryConditionMap.get(itemStr));
			                	break;
			                }
			            }
				}
			}
			sortConditionMap.putAll(prepareQueryConditionMap);//未列入排序的条件按原顺序追加在后
			builder.setQueryConditionMap(sortConditionMap);
			prepareQueryConditionMap = sortConditionMap;
		}
		List  values=new  ArrayList();
		for (Iterator iter = prepareQueryConditionMap.values().iterator(); iter.hasNext();) {
			Object value=iter.next();
			if(value != null && value instanceof String && "ora_instr".equals(value)){
				continue;
			}
			values.add(value);
		}
		List prepareQueryConditionList=new ArrayList();
		CollectionUtils.addAll(prepareQueryConditionList, values.iterator());
		// List.remove(Object) removes only the first match, so the loop repeats until none remain.
		while (prepareQueryConditionList != null && prepareQueryConditionList.contains("matrix_condition")) {
			prepareQueryConditionList.remove("matrix_condition");
		}
		return  prepareQueryConditionList.toArray();
	}
	
	/**
	 * Binds parameters in the same order getQueryString placed its conditions. "ora_instr" values
	 * are skipped entirely, and "matrix_condition" values are kept aside without taking a
	 * placeholder index. Paging adds two more indexes at the end. Example: page 3 with 20 per page
	 * gives startIndex 40, bound as 60 then 40 for the ROWNUM wrapper, or 40 then 20 for LIMIT.
	 */
	private  void  getQueryParameters(QueryForm qf,PreparedStatement stmt,boolean pagination) throws  SQLException{
		QueryFormPrepareBuilder builder=new QueryFormPrepareBuilder(qf);
		Map<String, Object> prepareQueryConditionMap = builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		String queryFieldsOrder = qf.getQueryFieldsByOrder();
		if(queryFieldsOrder!=null&&queryFieldsOrder.trim().length()>0){
			String[] orderFields = queryFieldsOrder.split(",");
			Map<String,Object> sortConditionMap = new LinkedHashMap<String,Object>();
			for(int i=0;i<orderFields.length;i++){
				String keyName = orderFields[i];
				if(keyName!=null&&keyName.trim().length()>0){
					 for (Iterator iter = prepareQueryConditionMap.keySet().iterator(); iter.hasNext();) {
						 String itemStr = (String)iter.next();
			                if(itemStr.indexOf(keyName+" ")>=0){
			                	sortConditionMap.put(itemStr, prepareQueryConditionMap.get(itemStr));
			                	break;
			                }
			            }
				}
			}
			sortConditionMap.putAll(prepareQueryConditionMap);//未列入排序的条件按原顺序追加在后
			builder.setQueryConditionMap(sortConditionMap);
			prepareQueryConditionMap = sortConditionMap;
		}
		int j=0;
		List  values=new  ArrayList();
		for (Iterator iter = prepareQueryConditionMap.values().iterator(); iter.hasNext();) {
			Object value=iter.next();
			if(value != null && value instanceof String && "ora_instr".equals(value)){
				continue;
			}
			values.add(value);
			if(value != null && value instanceof String && "matrix_condition".equals(value)){
				continue;
			}
			j++;
			stmt.setObject(j,value);
		}
		if(pagination){
			String dbType = MFormContext.getFormProperties().getDbType();
			int startIndex = (qf.getCurrentPageNumber()-1)*qf.getPerPageCount();
			if(ORACLE_DB.equalsIgnoreCase(dbType)){
				j++;
				stmt.setInt(j, (startIndex+qf.getPerPageCount()));
				j++;
				stmt.setInt(j, startIndex);
			}else{
				j++;
				stmt.setInt(j, startIndex);
				j++;
				stmt.setInt(j, qf.getPerPageCount());
			}
		}
	}
	/**
	 * Keeps only condition keys that start with "o." and rewrites the "o.<field>" part to the
	 * mapped column. For example, "o.name like ?" with NAME mapped to "t.C_NAME" becomes "t.C_NAME
	 * like ?". Each kept key must contain a space after the field name, and that field must be
	 * present in the definition's select map.
	 */
	private String getQueryString(QueryForm qf,QueryListDef queryListDef) {
		QueryFormPrepareBuilder builder=new QueryFormPrepareBuilder(qf);
		Map<String, Object> queryConditionMap = new LinkedHashMap<String, Object>();
		Map<String, Object> prepareQueryConditionMap = builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
		Map<String,String> fieldMap = queryListDef.getSelectInfos();
		for (Map.Entry<String, Object> entry : prepareQueryConditionMap.entrySet()) {
			Object obj =entry.getValue();
			String key =entry.getKey();
			if(key.startsWith("o.")){
				String oldField = key.substring(2, key.indexOf(" "));
				String oldFieldhasPrefix = key.substring(0,key.indexOf(" "));
				String field = key.replace(oldFieldhasPrefix,fieldMap.get(oldField.trim().toUpperCase()));
				queryConditionMap.put(field, obj);
			}
		}
		String queryFieldsOrder = qf.getQueryFieldsByOrder();
		if(queryFieldsOrder!=null&&queryFieldsOrder.trim().length()>0){
			String[] orderFields = queryFieldsOrder.split(",");
			Map<String,Object> sortConditionMap = new LinkedHashMap<String,Object>();
			for(int i=0;i<orderFields.length;i++){
				String keyName = orderFields[i];
				if(keyName!=null&&keyName.trim().length()>0){
					 for (Iterator iter = queryConditionMap.keySet().iterator(); iter.hasNext();) {
						 String itemStr = (String)iter.next();
			                if(itemStr.indexOf(keyName+" ")>=0){
			                	sortConditionMap.put(itemStr, queryConditionMap.get(itemStr));
			                	break;
			                }
			            }
				}
			}
			// Unlisted conditions keep their original relative order after the listed ones,
			// because putAll leaves already-inserted keys where they are.
			sortConditionMap.putAll(queryConditionMap);//未列入排序的条件按原顺序追加在后
			builder.setQueryConditionMap(sortConditionMap);
			queryConditionMap = sortConditionMap;
		}

		String queryStr = null;
		// A query-object form lets the builder assemble the condition from its own map, which
		// setQueryConditionMap updated above; otherwise the condition is built from the rewritten
		// keys.
		if (qf.isQueryObject()) {
			queryStr = builder.assembleQueryConditionForQueryObject();
		} else {
			queryStr = builder.assembleQueryConditionItems(queryConditionMap.keySet());
		}
		return queryStr;
	}
	/**
	 * Adds the paging wrapper when asked, runs the data query, maps each row, then runs the count
	 * query with the same parameters but no paging and stores the count on the form. A
	 * SQLException surfaces as a RuntimeException wrapping it, and closing errors are rethrown
	 * with only their message.
	 */
	private List queryData(String baseSql, String countSql ,QueryForm qf, MFacesContext context, boolean pagination,Map mainTablefield) {
		StringBuffer sql = new StringBuffer(1000);
		
		List listData = null;
		if (listData == null) {
			listData = new ArrayList();
		}
		Object owner = qf.getOwner();
		DataGrid dataGrid = null;
		if(owner !=null && owner instanceof DataGrid) {
			dataGrid = (DataGrid) owner;	
		}
		// Oracle paging nests the query twice so ROWNUM can bound both ends, giving "ROWNUM <=
		// end" inside and "ROWNO > start" outside; other databases get "LIMIT ?,?".
		if(pagination){
			String dbType = MFormContext.getFormProperties().getDbType();
			if(ORACLE_DB.equalsIgnoreCase(dbType)){
				sql.append("SELECT * FROM ( ");
				sql.append("SELECT INNER_TABLE_ALIAS.*,ROWNUM AS ROWNO FROM ( ");
				sql.append(baseSql);
				sql.append(" ) INNER_TABLE_ALIAS WHERE ROWNUM <= ? ) OUTER_TABLE_ALIAS WHERE OUTER_TABLE_ALIAS.ROWNO > ?");
			}else{
				sql.append(baseSql).append(" LIMIT ?,?");
			}
		}else{
			sql.append(baseSql);
		}
		java.sql.Connection conn = DBHelper.getConnection();
		java.sql.PreparedStatement stmt =null;
		java.sql.ResultSet rs =null;
		java.sql.PreparedStatement countStmt = null;
		java.sql.ResultSet countRs =null;
		LinkedHashMap<String,List> tableMap = QueryListDefSingleton.getInstance().getTable2FieldMap();
		LinkedHashMap<String, JSONObject> validateFieldMap = QueryListDefSingleton.getInstance().getFieldMap();
		// Result columns are 1-based, so i is reset per row and pre-incremented before each read.
		int i=0;
		try {
		    log.info(sql);
			System.out.println(sql);
			stmt = conn.prepareStatement(sql.toString());
			getQueryParameters(qf,stmt,pagination);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Map<String,Object> rowMap = new HashMap<String,Object>(20);
				i=0;
				// Mirrors the select-list walk in loadDataForQueryForm cell by cell, so each value
				// is read from the column that cell contributed and stored under the cell's client
				// id.
				for(MUIComponent uc : dataGrid.getChildren()){
					if (uc instanceof DataRow) {
						for(MUIComponent uii : uc.getChildren()){
							if (uii instanceof DataCell) {
								DataCell dc = (DataCell)uii;
								Boolean rendered = dc.isRendered();
								if(rendered!=null&&rendered==false || !dc.isProperty()){
									continue;
								}
								String fieldId = dc.getClientId(context);
								if (!isFieldDisabled(validateFieldMap,mainTablefield,fieldId)&&!FacesUtils.isEmpty(fieldId)) {
							            i++;
							            rowMap.put(fieldId,rs.getObject(i));
								}
							}
						}
					} else if(uc instanceof HiddenCells) {
						for(MUIComponent uii : uc.getChildren()){
							if (uii instanceof HiddenCell) {
								HiddenCell dc = (HiddenCell)uii;
								Boolean rendered = dc.isRendered();
								if(rendered!=null&&rendered==false){
									continue;
								}
								String fieldId = dc.getClientId(context);
								if (!isFieldDisabled(validateFieldMap,mainTablefield,fieldId)) {
					                	i++;
					                	rowMap.put(fieldId,rs.getObject(i));
								}
							}
						}
					}
				}
				// Extension values follow the cell values, read in the same LinkedHashMap order
				// appendExtFields used, and are keyed by property id.
				for (Map.Entry<String, List> entry : tableMap.entrySet()) {
					String tableName = entry.getKey();
					String alias = getRootAlias(tableName);
					List<JSONObject>  entityPropertys = entry.getValue();
					for(JSONObject jsonObject : entityPropertys){
						 String propertyId = jsonObject.getString("id");
						 i++;
						 rowMap.put(propertyId,rs.getObject(i));
					}	
				}
				listData.add(rowMap);
			}
			// The count uses countSql, which has the same WHERE text; binding with pagination
			// false supplies only the condition values.
			countStmt =conn.prepareStatement(countSql);
			getQueryParameters(qf, countStmt, false);
			countRs = countStmt.executeQuery();
			int count = 0;
			if(countRs.next()){
				count = countRs.getInt(1);
			}
			qf.setTotalCount(count);
		}catch(SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}  finally {
		
			// 关闭JDBC对象
			try{
			if (stmt != null) {
				stmt.close();
			}
			if (countStmt != null) {
				countStmt.close();
			}
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		return listData;
	}

    /**
     * A field counts as enabled when its upper-cased id is a key of the main field map or its
     * exact id is a key of the extension map; for example, "amount" matches a main key "AMOUNT"
     * but only an extension key "amount".
     */
    private boolean isFieldDisabled(LinkedHashMap<String, JSONObject> validateFieldMap,
    		Map mainTableField, String fieldId) {
    	if(mainTableField.containsKey(fieldId.toUpperCase()) || validateFieldMap.containsKey(fieldId)){
    		return false;
    	}
    	return true;
    }

    /**
     * Reads two request parameters named after the grid id. Ordinary criteria are appended first,
     * then service-item criteria, into one buffer. Each criterion's connector is validated and
     * used to join the next criterion, so the first criterion never gets a leading connector. The
     * text is also stored on the form, and the ordinary part in the session under
     * "_advancedFilter_".
     */
    private String getAdvancedFilter(MFacesContext context,DataGrid dataGrid,QueryForm queryForm,Map fieldMap){
	    String filterKey = dataGrid.getId()+"_mfilter";	
	    String serviceFilterKey = dataGrid.getId()+SERVICE_FILTER_FIELD_SUFFIX;
	    Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
	    String filters = requestParameterMap.get(filterKey);
	    String serviceFilters = requestParameterMap.get(serviceFilterKey);
	    
	    StringBuffer advancedFilter = new StringBuffer();
	    if(filters != null && filters.trim().length() > 0) {
	    		filters = filters.trim();
	    		// A bare JSON array, anything not starting with "{", is wrapped as the
	    		// advancedFilter member, so both an array and an object are accepted.
	    		if(!filters.startsWith("{"))filters = "{advancedFilter:"+filters+"}";
	    		JSONObject jsonObject = JSONObject.fromObject(filters);
	    		HttpSession session = ((HttpServletRequest)context.getExternalContext().getRequest()).getSession();
	    		if(jsonObject.has("advancedFilter")) {
		    		JSONArray criteriaArray = jsonObject.getJSONArray("advancedFilter");
		    		String connector ="";
		    		if(criteriaArray != null && criteriaArray.size() > 0) {
		    			queryForm.setAdvancedFilterJSONArray(criteriaArray);
		    			Iterator it = criteriaArray.iterator();
		    			while(it.hasNext()){
		    				JSONObject criteria = (JSONObject)it.next();
		    				// Criteria without a non-empty id are skipped and do not change the
		    				// connector for the next criterion.
		    				if(criteria.containsKey("id") && !FacesUtils.isEmpty(criteria.getString("id"))){
		    					constructAdvancedFilter(queryForm,criteria,advancedFilter,connector,fieldMap);
		    					connector = checkConnector(criteria.getString("connector"));	
		    				}
		    			}
		    			//将查询条件放到session中
		    			session.setAttribute("_advancedFilter_", advancedFilter.toString());
		    			queryForm.setAdvancedFilter(advancedFilter.toString());
		    		}else{
		    			// The session copy is removed when the filter parameter has no criteria,
		    			// so a stale filter from an earlier request does not linger.
		    			session.removeAttribute("_advancedFilter_");
		    		}	
	    		}else{
	    			session.removeAttribute("_advancedFilter_");
	    		}
	    }
	    if(serviceFilters!=null&&serviceFilters.trim().length()>0){
	    	serviceFilters = serviceFilters.trim();
			JSONArray criteriaArray = JSONArray.fromObject(serviceFilters);
    		HttpSession session = ((HttpServletRequest)context.getExternalContext().getRequest()).getSession();
    		String connector ="";
    		if(criteriaArray != null && criteriaArray.size() > 0) {
    			// Replaces any criteria array stored above with the service-item criteria.
    			queryForm.setAdvancedFilterJSONArray(criteriaArray);
    			Iterator it = criteriaArray.iterator();
    			while(it.hasNext()){
    				JSONObject criteria = (JSONObject)it.next();
    				constructServiceFilter(queryForm,criteria,advancedFilter,connector,fieldMap);
    				connector = checkConnector(criteria.getString("connector"));	
    			}
    			queryForm.setAdvancedFilter(advancedFilter.toString());
    		}
			
	    }
	    return advancedFilter.toString();
	   
    }
    
    /**
     * Appends one criterion to the filter buffer with the given connector. isNull and notNull need
     * no value. Any other operator needs a non-blank value, whose single quotes are doubled before
     * it is placed inline. A date that fails to parse or format checks is dropped silently. A
     * non-string, non-date value or an unknown operator aborts the query.
     */
    private void constructAdvancedFilter(QueryForm queryForm,
			JSONObject filter,StringBuffer advancedFilter,String connector,Map fieldMap) {
		if(filter != null) {
			boolean isAdvanced = false;
			String fieldName  = null;
			String operator = null;
			String value = null;
			if(filter.has("id")) {
					fieldName = getColumn(filter,fieldMap) ;
			}
			if(filter.has("operator")) {
				operator = filter.getString("operator");
			}
			if(filter.has("value")) {
				value = filter.getString("value");
			}
			if(fieldName != null && fieldName.trim().length() > 0) {
				if(operator != null && operator.length() > 0) {
					if("iContains".equals(operator))operator="like";
					if("isNull".equals(operator) || "notNull".equals(operator)){
						if(advancedFilter.length() > 0&&!advancedFilter.toString().endsWith("(")) {
							advancedFilter.append(connector);
						}
						advancedFilter.append(" ").append(fieldName).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(operator)).append(" ");
					}else if(value != null && value.trim().length() > 0) {
						value = value.replace("'", "''");//转义单引号
						// Saved before the connector is written, so a dropped date criterion also
						// drops its connector.
						int filterLength = advancedFilter.length();
						if(advancedFilter.length() > 0&&!advancedFilter.toString().endsWith("(")) {
							advancedFilter.append(connector);
						}
						// "like" wraps the value on both sides, "%like" adds the wildcard after
						// it, and any other operator containing "like" adds it before. For
						// example, "ab" becomes '%ab%', 'ab%' or '%ab'.
						if(operator.contains("like")) {
							if("like".equalsIgnoreCase(operator)){//全模糊
								value = "'%" + value + "%'";
							}else if("%like".equalsIgnoreCase(operator)){//前模糊
								value = "'" + value + "%'";
							}else{//后模糊
								value = "'%" + value + "'";
							}
							advancedFilter.append(" ").append(fieldName).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(operator)).append(" ").append(value).append(" ");
						}else{
							String typeName = getQueryFieldTypeName(queryForm,filter);
							// The value's type comes from entity metadata or the form's data
							// object; string types are quoted, dates go through the database
							// adapter, and every other type must be an optionally negative run of
							// word characters or dots, e.g. "-12.5".
							if(DataObjectHelper.isType(typeName,new String[]{"string"})) {
								value = "'" + value + "'";
							} else if(DataObjectHelper.isDate(typeName)){
								DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory.getDBFunctionAdapter(queryForm.getEntity());
								try{//当含有时间格式，使其不合法时返回
									DateFormator.instance().parse("yyyy-MM-dd", value);
								}catch(Exception ex){
									advancedFilter.setLength(filterLength);
									return;
								}
								// Beyond parsing, the raw text may hold only digits, whitespace,
								// colons, dots and hyphens, with no "--", before it is handed to
								// the adapter.
								if(!value.trim().matches("[\\d\\s:.\\-]+")||value.contains("--")){
									advancedFilter.setLength(filterLength);
									return;
								}
								if("<=".equals(QueryFormPrepareBuilder.operatorMap.get(operator))){//当时间id为小于等于，表示的是结束时间
									value = dbAdapter.getDateTime(value, false);
								}else{
									value = dbAdapter.getDateTime(value, true);
								}
							}else if(!value.trim().matches("-?[\\w.]+")){
								throw new RuntimeException("Unsupported value: "+value);
							}
							// A key of operatorMap is translated to its value; a string that is
							// already one of the map's values is used as is; anything else is
							// rejected.
							String realoperator = operator;
							if(QueryFormPrepareBuilder.operatorMap.containsKey(operator)){
								realoperator = QueryFormPrepareBuilder.operatorMap.get(operator);
							}else if(!QueryFormPrepareBuilder.operatorMap.containsValue(operator)){
								throw new RuntimeException("Unsupported operator: "+operator);
							}
							advancedFilter.append(" ").append(fieldName).append(" ").append(realoperator).append(" ").append(value).append(" ");
						}
					}
				}
			}	
		}
	}
    /**
     * Same construction and checks as constructAdvancedFilter. Service-item criteria usually lack
     * tableName and entityId, so getColumn resolves them through the service-item helper and
     * returns the table alias plus the column.
     */
    private void constructServiceFilter(QueryForm queryForm,
  			JSONObject filter,StringBuffer advancedFilter,String connector,Map fieldMap) {
  		if(filter != null) {
  			boolean isAdvanced = false;
  			String fieldName  = null;
  			String operator = null;
  			String value = null;
  			if(filter.has("id")) {
  					fieldName = getColumn(filter,fieldMap) ;
  			}
  			if(filter.has("operator")) {
  				operator = filter.getString("operator");
  			}
  			if(filter.has("value")) {
  				value = filter.getString("value");
  			}
  			if(fieldName != null && fieldName.trim().length() > 0) {
  				if(operator != null && operator.length() > 0) {
  					if("iContains".equals(operator))operator="like";
  					if("isNull".equals(operator) || "notNull".equals(operator)){
  						if(advancedFilter.length() > 0&&!advancedFilter.toString().endsWith("(")) {
  							advancedFilter.append(connector);
  						}
  						advancedFilter.append(" ").append(fieldName).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(operator)).append(" ");
  					}else if(value != null && value.trim().length() > 0) {
  						value = value.replace("'", "''");//转义单引号
  						int filterLength = advancedFilter.length();
  						if(advancedFilter.length() > 0&&!advancedFilter.toString().endsWith("(")) {
  							advancedFilter.append(connector);
  						}
  						if(operator.contains("like")) {
  							if("like".equalsIgnoreCase(operator)){//全模糊
  								value = "'%" + value + "%'";
  							}else if("%like".equalsIgnoreCase(operator)){//前模糊
  								value = "'" + value + "%'";
  							}else{//后模糊
  								value = "'%" + value + "'";
  							}
  							advancedFilter.append(" ").append(fieldName).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(operator)).append(" ").append(value).append(" ");
  						}else{
  							String typeName = getQueryFieldTypeName(queryForm,filter);
  							if(DataObjectHelper.isType(typeName,new String[]{"string"})) {
  								value = "'" + value + "'";
  							} else if(DataObjectHelper.isDate(typeName)){
  								DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory.getDBFunctionAdapter(queryForm.getEntity());
  								try{//当含有时间格式，使其不合法时返回
  									DateFormator.instance().parse("yyyy-MM-dd", value);
  								}catch(Exception ex){
  									advancedFilter.setLength(filterLength);
  									return;
  								}
  								if(!value.trim().matches("[\\d\\s:.\\-]+")||value.contains("--")){
  									advancedFilter.setLength(filterLength);
  									return;
  								}
  								if("<=".equals(QueryFormPrepareBuilder.operatorMap.get(operator))){//当时间id为小于等于，表示的是结束时间
  									value = dbAdapter.getDateTime(value, false);
  								}else{
  									value = dbAdapter.getDateTime(value, true);
  								}
  							}else if(!value.trim().matches("-?[\\w.]+")){
  								throw new RuntimeException("Unsupported value: "+value);
  							}
  							String realoperator = operator;
  							if(QueryFormPrepareBuilder.operatorMap.containsKey(operator)){
  								realoperator = QueryFormPrepareBuilder.operatorMap.get(operator);
  							}else if(!QueryFormPrepareBuilder.operatorMap.containsValue(operator)){
  								throw new RuntimeException("Unsupported operator: "+operator);
  							}
  							advancedFilter.append(" ").append(fieldName).append(" ").append(realoperator).append(" ").append(value).append(" ");
  						}
  					}
  				}
  			}	
  		}
  	}
    /**
     * Resolves a criterion to a column and never returns empty; failure throws the unknown-column
     * exception. If either tableName or entityId is present, both must be, since getString is
     * called on both. When both are non-blank, EntityProperty is looked up by id and entity;
     * uiType 23 to 26 try id+"ID" then id+"_ID". Otherwise the same suffixes, then the plain id,
     * are tried in the field map. Example: id "DEPT", uiType "24" and a key "DEPT_ID" resolve on
     * the second try.
     */
    private String getColumn(JSONObject jsonObject,Map map){
    	String column = null;
    	String uiType = jsonObject.containsKey("uiType")?jsonObject.getString("uiType"):"";
    	String fieldName = jsonObject.getString("id");
		// Criteria with neither key are treated as service items; categoryId, itemType, version
		// and id must all be present for the lookup.
		if (jsonObject.containsKey("tableName")  || jsonObject.containsKey("entityId")) {
			if(jsonObject.getString("tableName").trim().length()>0&&jsonObject.getString("entityId").trim().length()>0){
				String hqlSub = "from EntityProperty where mid=? and entityUuid =(select o.uuid from EntityInfo o where o.mid=?)";//增强版条件取值
        		if("23".equals(uiType) || "24".equals(uiType) || "25".equals(uiType) || "26".equals(uiType)){
        			String fieldId = new StringBuilder(fieldName).append("ID").toString();
					EntityProperty entityProperty = (EntityProperty)dataService.queryObject(hqlSub, new Object[]{fieldId,jsonObject.getString("entityId")});
					if(entityProperty == null){
						fieldId = new StringBuilder(fieldName).append("_ID").toString();
						entityProperty = (EntityProperty)dataService.queryObject(hqlSub, new Object[]{fieldId,jsonObject.getString("entityId")});
					}
					if(entityProperty != null){
						column =  entityProperty.getColName().toUpperCase();
					}
				}else{
					EntityProperty entityProperty = (EntityProperty)dataService.queryObject(hqlSub, new Object[]{fieldName,jsonObject.getString("entityId")});
					column =  entityProperty.getColName().toUpperCase();
				}
			}else{
				if("23".equals(uiType) || "24".equals(uiType) || "25".equals(uiType) || "26".equals(uiType)){
        			String fieldId = new StringBuilder(fieldName).append("ID").toString();
				    column = getColumn(fieldId,map) ;
				    if(FacesUtils.isEmpty(column)) {
				    	fieldId = new StringBuilder(fieldName).append("_ID").toString();
						column = getColumn(fieldId,map) ;
						
					}
				    if(FacesUtils.isEmpty(column)) {
						column = getColumn(fieldName,map) ;
					}
				}else{
					column = getColumn(jsonObject.getString("id"),map) ;
				}
			}
		} else {//增强版本号条件取值
			String table = serviceItemHelperInterface.getTableName(jsonObject);
			String alias = getRootAlias(table);
			column = serviceItemHelperInterface.getServiceItemField(jsonObject.getString("categoryId"),jsonObject.getInt("itemType"),jsonObject.getInt("version"),jsonObject.getString("id"));
			if(!FacesUtils.isEmpty(column)){
				column = new StringBuilder(alias).append(".").append(column).toString();
			}
		}
		if(FacesUtils.isEmpty(column)) {
			throw new RuntimeException(QUERY_FIELD_EXCEPTION_PREFIX+jsonObject.getString("id")+QUERY_FIELD_EXCEPTION_SUFFIX);
		}
		return column;
    }
    /**
     * The map is keyed by upper-cased ids, so lookups are case-insensitive for the caller; the
     * result is null when the id is absent.
     */
    private String getColumn(String field,Map map){
    	return (String) map.get(field.toUpperCase());
    }
    /**
     * Needs an entityId member. With a non-blank entityId and id, the type comes from the entity
     * property's stored type. Otherwise the dotted id is walked through the form's data object
     * type, e.g. "order.customer.name" ends at the type of "name"; a missing step throws naming
     * the property and its parent type.
     */
    @SuppressWarnings("deprecation")
	private String getQueryFieldTypeName(QueryForm queryForm,JSONObject jsonObject) {
    	if(jsonObject.getString("entityId").trim().length() > 0 && jsonObject.getString("id").trim().length() > 0) {
    		String hqlSub = "from EntityProperty where mid=? and entityUuid =(select o.uuid from EntityInfo o where o.mid=?)";
    		EntityProperty entityProperty = (EntityProperty)dataService.queryObject(hqlSub,new Object[]{jsonObject.getString("id"),jsonObject.getString("entityId")});
    		return DataType.getDsTypeValue(entityProperty.getType());
	    }
		Type parent = queryForm.getDataObject().getType();
		String[] properties = jsonObject.getString("id").split("\\.");
		Type type = null;
		for (String property : properties) {
			Property propertyType = parent.getProperty(property);
			if (propertyType == null) {
				throw new RuntimeException("there is no property :"
						+ property + " of " + parent);
			}
			type = propertyType.getType();
			parent = type;
		}
		return type.getName();
	}
    /**
     * Accepts null, empty text, or one and/or in any case surrounded only by spaces and
     * parentheses, such as " and (" or ") OR "; anything else aborts the query. Accepted text is
     * returned unchanged and later inserted verbatim.
     */
    private String checkConnector(String connector){
    	if(connector!=null&&!connector.matches("(?i)[\\s()]*(and|or)?[\\s()]*")){
    		throw new RuntimeException("Unsupported connector: "+connector);
    	}
    	return connector;
    }
    /**
     * Removes every underscore and appends one, e.g. "T_ORDER_EXT" becomes "TORDEREXT_"; names
     * that differ only by underscores therefore get the same alias.
     */
    private String  getRootAlias(String table){
    	 table = table.replace("_","");	
    	 return new StringBuilder(table).append('_').toString();
    }
}

/*
 * Models a query form component that turns user input and configured filters into a
 * query-condition string, ordered parameters and an ORDER BY clause, and loads result rows through
 * a data processor chosen at run time. Most attributes are read in three steps: an explicitly set
 * field wins, then an EL value binding of the same name, then a fixed default.
 * QueryFormPrepareBuilder does the condition building; this class reorders its output with
 * queryFieldsByOrder and strips marker values before handing parameters out. getQueryString and
 * getQueryParameters must apply the same reordering so placeholders and values line up. saveState
 * and restoreState carry a subset of the attributes across requests in a fixed-slot array.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DataProcessorProxy;
import com.gallarel.form.model.component.data.DefaultDataProcessor;
import com.gallarel.form.model.component.data.QueryFilter;
import com.gallarel.form.model.component.data.QueryListDefDataProcessor;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.runtime.html5.composite.Html5DefaultDataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.cfg.Configuration;

/**
 * Acts as the DataProvider a data processor reads from: it supplies entity, paging, sort,
 * conditions and parameters, and receives the loaded rows back through setData and setTotalCount.
 */
public class QueryForm extends MUIComponentBase implements DataProvider {
	/**
	 * Alias that sort strings are built around: getDataSortType prefixes field names with "o." and
	 * replaceTableAlias removes it again.
	 */
	public static final String TABLE_ALIAS = "o";

	public static void main(String[] args) {
		System.out.println(33);
	}
	
	public QueryForm() {
		setRendererType(family);
	}

	@Override
	public boolean isVisibled() {
		return false;
	}

	private static String family = "matrix.faces.QueryForm";
	
	/**
	 * Null means no page has been set; getCurrentPageNumber then reports page 1.
	 */
	@MatrixUIAttribute
	private Integer currentPageNumber;

	@MatrixUIAttribute
	private Integer perPageCount = 20;

	/**
	 * Parsed sort entries; setDataSortType appends to this list, so callers that replace the order
	 * must clear it first, as both resetOrder overloads do.
	 */
	private List<DataSortItem> dataSortType = new ArrayList<DataSortItem>();

	@MatrixUIAttribute
	String entity;

	@MatrixUIAttribute
	private Boolean noDuplicationResult;
	@MatrixUIAttribute
	private Boolean pagination;
	@MatrixUIAttribute
	private Boolean count;
	private Boolean autoLoadData;
	@MatrixUIAttribute
	private String dataProcessor;
	// 查询列表是否需要查询缓存；默认不缓存，true表示使用缓存
	@MatrixUIAttribute
	private Boolean isQueryCached;
	@MatrixUIAttribute
	private String sqlId;
	
	private Integer totalCount;

	@MatrixUIAttribute
	String type = "sdo";

	@MatrixUIAttribute
	private String style;
	private Collection data = new ArrayList();
	private List querySelectInfos;
	private Object owner = null;
	private Boolean hiddenItem;
	@MatrixUIAttribute
	private Boolean queryAll = false;

	/**
	 * Holds QueryItem objects; getBasicFilters casts each element to QueryItem, so anything else
	 * here fails with a ClassCastException.
	 */
	private List filterConditions = new ArrayList();
	private String advancedFilter;
	/**
	 * Lazy caches built by QueryFormPrepareBuilder; an empty list counts as not built, so it is
	 * rebuilt on the next read.
	 */
	private List queryFormFilters = null;
	private List basicFilters = null; // queryItem

	private JSONArray advancedFilterJSONArray;
	private List allQueryFields;

	private String methodName;
	/**
	 * Bound under the attribute name "autoLoadData" as an EL value, separately from the Boolean
	 * autoLoadData field that isAutoLoadData reads first.
	 */
	@MatrixUIAttribute(attrName = "autoLoadData", elType = "Value")
	private String autoLoadDataStr;
	@MatrixUIAttribute(attrName = "hiddenItem", elType = "Value")
	private String hiddenItemStr;
	/**
	 * Scratch array reused by saveState and restoreState; slot positions are fixed and must match
	 * between the two methods.
	 */
	private Object[] values;
	private String testData;
	@MatrixUIAttribute
	private String queryFieldsByOrder;
	@MatrixUIAttribute
	private String queryListDefId;
	
	
	
	public String getAutoLoadDataStr() {
		return autoLoadDataStr;
	}

	public void setAutoLoadDataStr(String value) {
		this.autoLoadDataStr = value;
	}
	

	public String getHiddenItemStr() {
		return hiddenItemStr;
	}

	public void setHiddenItemStr(String value) {
		this.hiddenItemStr = value;
	}

	/**
	 * An empty or blank entity is never a query object. For a form of type "platform" in phase 2,
	 * the entity's Hibernate mapping is looked up and the answer depends on whether its table name
	 * starts with "_mb_"; in every other case the entity must be a key of the container's
	 * query-entity map. The result decides both how getQueryString assembles conditions and
	 * whether getQueryParameters returns anything.
	 */
	public boolean isQueryObject() {
		boolean isQueryObj = false;
		if(getEntity() == null || getEntity().trim().length() == 0) {
			return isQueryObj;
		}
		String formType = MFormContext.getFormProperties().getType();
		
		boolean isDepPhase = (MFormContext.getPhaseId() == 2);
		//平台表单并且是部署时，才把查询对象作为查询对象，其他情况下按传统处理
		if ("platform".equalsIgnoreCase(formType) && isDepPhase) {
			// Assumes the DAS configuration has a class mapping for the entity; a missing mapping
			// would fail with a NullPointerException here.
			Configuration conf = DASAgent
					.getDASService().getConfiguration(getEntity());
			String tableName = conf.getClassMapping(getEntity()).getTable()
					.getName();
			if (tableName.startsWith("_mb_")) {
				isQueryObj = true;
			}

		} else {
			isQueryObj = FormContainer.getInstance().getQueryEntityPros()
					.containsKey(getEntity());
		}
		return isQueryObj;
	}

	/**
	 * Built once by the builder and then returned from the cache; if the build yields no filters,
	 * the next call builds again.
	 */
	public List getQueryFormFilters() {
		if (queryFormFilters == null || queryFormFilters.size() == 0) {
			queryFormFilters = new ArrayList();
			QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(this);
			builder.buildQueryFilters(this, queryFormFilters);
		}
		return queryFormFilters;
	}

	public QueryFilter getQueryFilterOfQueryForm(String key) {
		return getQueryFilter(getQueryFormFilters(), key);
	}

	/**
	 * Converts each QueryItem in filterConditions into a QueryFilter, dropping items for which the
	 * builder returns null; the result stays cached until it is empty.
	 */
	public List getBasicFilters() {
		// 确保返回的是queryItem，而非某些特殊的QueryFilter，如QueryFormTimePartFilter
		if (basicFilters == null || basicFilters.size() == 0) {
			basicFilters = new ArrayList();
			QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(this);
			if (filterConditions != null && filterConditions.size() > 0) {
				Iterator it = filterConditions.iterator();
				while (it.hasNext()) {
					QueryFilter filter = builder.createQueryFilter((QueryItem) it
							.next());
					if (filter != null) {
						basicFilters.add(filter);
					}
				}
			}
		}
		return basicFilters;
	}

	public QueryFilter getQueryFilterOfBasicFilter(String key) {
		return getQueryFilter(getBasicFilters(), key);
	}

	/**
	 * Linear search returning the first filter whose key equals the given key; an empty key or an
	 * empty or null list gives null without scanning.
	 */
	private QueryFilter getQueryFilter(List filters, String key) {
		if (FacesUtils.isEmpty(key) || filters == null
				|| filters.size() <= 0) {
			return null;
		}
		Iterator it = filters.iterator();
		while (it.hasNext()) {
			QueryFilter filter = (QueryFilter) it.next();
			if (key.equals(filter.getKey())) {
				return filter;
			}
		}
		return null;
	}

	public void clearAdvancedFilterJSONArray() {
		this.advancedFilterJSONArray = null;
	}

	public void setAdvancedFilterJSONArray(
			JSONArray advancedFilterJSONArray) {
		this.advancedFilterJSONArray = advancedFilterJSONArray;
	}

	public JSONArray getAdvancedFilterJSONArray() {
		return advancedFilterJSONArray;
	}

	public void loadData() {
		loadData(null);
	}

	/**
	 * Chooses the processor in this order: a named dataProcessor found as a registered
	 * DataProcessor service; otherwise the same name loaded as a class and wrapped in a
	 * DataProcessorProxy that calls methodName on it; with no name, a QueryListDefDataProcessor
	 * when queryListDefId is set under HTML5, Html5DefaultDataProcessor for other HTML5 forms, and
	 * DefaultDataProcessor for smart-client rendering. An empty extra condition selects the
	 * one-argument loadData.
	 */
	@Override
	public void loadData(String otherQueryCondition) {
		DataProcessor processor = null;

		if (dataProcessor != null && dataProcessor.trim().length() > 0) {
			Object service = MFormContext.getService(dataProcessor);
			// A service that exists but is not a DataProcessor is ignored, and the name is then
			// treated as a class name.
			if (service != null && (service instanceof DataProcessor)) {
				processor = (DataProcessor) service;
			} else {
				processor = new DataProcessorProxy();
				try {
					// Needs a public no-argument constructor; any failure to load or instantiate
					// is rethrown as IllegalStateException carrying the processor name.
					service = Class.forName(dataProcessor).newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot create data processor " + dataProcessor, e);
				}
				((DataProcessorProxy) processor).setProcessor(service);
				((DataProcessorProxy) processor).setMethodName(methodName);
			}
		} else {
			if(!isSmartClientRender()) {
				if (!FacesUtils.isEmpty(this.queryListDefId)) {
					processor = new QueryListDefDataProcessor();
				} else {
					processor = new Html5DefaultDataProcessor();
				}
			} else {
				processor = new DefaultDataProcessor();
			}
		}
		if (processor != null) {
			if (FacesUtils.isEmpty(otherQueryCondition)) {
				processor.loadData(this);
			} else {
				processor.loadData(this, otherQueryCondition);
			}
		}
	}
	
	/**
	 * Any render kit other than HTML5 counts as smart client; under HTML5, the FormModel stored in
	 * the request map under ActionConstants.FORM_MODEL decides through its render type, so that
	 * attribute must be present for HTML5 requests.
	 */
	private boolean isSmartClientRender() {
		boolean isHtml5 = RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance());
		if(!isHtml5) {
			return true;
		}
		FormModel formModel = (FormModel) MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		if("smartClient".equals(formModel.getRenderType()))
			return true;
		return false;
	}

	public String getDataProcessor() {
		if (dataProcessor != null) {
			return dataProcessor;
		}
		ValueExpression _ve = getValueExpression("dataProcessor");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setDataProcessor(String dataProcessor) {
		this.dataProcessor = dataProcessor;
	}

	public String getStyle() {
		if (style != null) {
			return style;
		}
		ValueExpression _ve = getValueExpression("style");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getFamily() {
		return family;
	}

	public int getCurrentPageNumber() {
		if (currentPageNumber == null) {
			return 1;
		}
		return currentPageNumber.intValue();
	}

	public Collection getData() {
		if (data != null) {
			return data;
		}
		ValueExpression _ve = getValueExpression("data");
		if (_ve != null) {
			return (Collection) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getType() {
		if (type != null) {
			return type;
		}

		ValueExpression _ve = getValueExpression("type");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	/**
	 * The field starts at 20 and setPerPageCount takes an int, so the field is normally non-null
	 * and the binding and fallback are reached only if it was restored as null.
	 */
	public int getPerPageCount() {
		if (perPageCount != null) {
			return perPageCount.intValue();
		}
		ValueExpression _ve = getValueExpression("perPageCount");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return 20;
	}

	public int getTotalCount() {
		if(totalCount != null) {
			return totalCount.intValue();
		}
		ValueExpression _ve = getValueExpression("totalCount");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	public List<DataSortItem> getDataSortTypeList() {
		if (dataSortType != null) {
			return dataSortType;
		}
		ValueExpression _ve = getValueExpression("dataSortType");
		if (_ve != null) {
			return (List) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getEntity() {
		if (entity != null) {
			return entity;
		}
		ValueExpression _ve = getValueExpression("entity");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public boolean getNoDuplicationResult() {
		if (noDuplicationResult != null) {
			return noDuplicationResult.booleanValue();
		}

		ValueExpression _ve = getValueExpression("noDuplicationResult");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return false;
	}

	public boolean getPagination() {
		if (pagination != null) {
			return pagination.booleanValue();
		}

		ValueExpression _ve = getValueExpression("pagination");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return false;
	}

	public boolean getCount() {
		if (count != null) {
			return count.booleanValue();
		}

		ValueExpression _ve = getValueExpression("count");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return false;
	}
	
	public Boolean getAutoLoadData() {
		return isAutoLoadData();
	}

	/**
	 * Unlike the other flags, the default with no field and no binding is true, so data loads
	 * automatically unless switched off. A bound value is compared as text, so Boolean.TRUE and
	 * the string "TRUE" both give true, while null gives false.
	 */
	public boolean isAutoLoadData() {
		if (this.autoLoadData != null) {
			return this.autoLoadData.booleanValue();
		}

		ValueExpression _ve = getValueExpression("autoLoadData");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if (result == null) {
				return false;
			}

			return ("true".equalsIgnoreCase(result + ""));
		}

		return true;
	}

	public void setAutoLoadData(Boolean auto) {
		this.autoLoadData = auto;
	}

	public void setNoDuplicationResult(boolean noDuplicationResult) {
		this.noDuplicationResult = noDuplicationResult;
	}

	/**
	 * Same text comparison as isAutoLoadData, but with no field and no binding the default is
	 * false, so caching is off by default.
	 */
	public boolean getIsQueryCached() {
		if (this.isQueryCached != null) {
			return this.isQueryCached.booleanValue();
		}

		ValueExpression _ve = getValueExpression("isQueryCached");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if (result == null) {
				return false;
			}

			return ("true".equalsIgnoreCase(result + ""));
		}

		return false;
	}
	
	public boolean isQueryCached() {
		return getIsQueryCached();
	}

	public void setIsQueryCached(boolean isQueryCached) {
		this.isQueryCached = isQueryCached;
	}

	public void setPagination(boolean pagination) {
		this.pagination = pagination;
	}

	public void setCount(boolean count) {
		this.count = count;
	}

	public List getFilterConditions() {
		return filterConditions;
	}

	public void setFilterCondtions(List filterConditions) {
		this.filterConditions = filterConditions;
	}

	public DataObject getDataObject() {
		return DataObjectHelper.getDataObjectOfEntity(getEntity());
	}

	/**
	 * 找到父组件为QueryForm的子组件
	 */
	private MUIComponent getQueryFormBySubComponent(MUIComponent sub) {
		if (sub.getParent() instanceof QueryForm) {
			return sub;
		} else {
			return getQueryFormBySubComponent(sub);
		}

	}

	// ** setter *//
	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	/**
	 * Null is replaced by an empty list so that later reads of the data never see null from this
	 * setter.
	 */
	public void setData(Collection data) {
		if (data == null) {
			data = new ArrayList();
		}
		this.data = data;
	}

	/**
	 * Accepts only a DataObject of the list type checked below and copies its "list" property into
	 * a new list, so later changes to the DataObject do not reach the rows held here.
	 */
	public void setData(DataObject data) {
		if (!("http://com/alnerex/dasservice".equals(data.getType().getURI())
				&& "List".equals(data.getType().getName()))) {
			String msg = "QueryForm.setData(DataObject data) must access "
					+ "http://com/alnerex/dasservice"
					+ "：List type DataObject,"
					+ "but this param is :" + data.getType().getURI() + ":"
					+ data.getType().getName();
			throw new IllegalArgumentException(msg);
		}

		List<DataObject> result = new ArrayList<DataObject>();
		result.addAll(data.getList("list"));

		this.data = result;
	}

	public void setPerPageCount(int count) {
		this.perPageCount = count;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDataSortTypeList(List<DataSortItem> dataSortType) {
		this.dataSortType = dataSortType;
	}

	/**
	 * <taglib> <tag> <description>按一交多排序</description>
	 * <attribute-name>dataSortType</attribute-name> <attribute-class>
	 * java.lang.String</attribute-class>
	 * <value>age asc,orderNumber desc</value> </tag> </taglib>
	 * 
	 * @param strDataSortType
	 *            逗号分隔的"字段名 排序方向"列表
	 */
	public void setDataSortType(String strDataSortType) {
		if (StringUtils.isEmpty(strDataSortType)) {
			return;
		}
		String[] strDataSortTypes = strDataSortType.trim().split(",");
		for (String type : strDataSortTypes) {
			DataSortItem sortType = new DataSortItem();
			String[] orderDirectionAndorderFieldName = type.split(" ");
			if (orderDirectionAndorderFieldName == null
					|| orderDirectionAndorderFieldName.length < 2) {
				continue;
			}

			sortType.setOrderFieldName(orderDirectionAndorderFieldName[0]
					.trim());
			sortType.setOrderDirection(sortType
					.convertOrderDirection(orderDirectionAndorderFieldName[1]
							.trim()));

			dataSortType.add(sortType);
		}
	}

	/**
	 * 获取排序所在字段定义 字段名 排序方向 字段名 排序方向 ...
	 * 
	 * "sort" , "o.id" 表示 o.id + " " + "order", "asc" 表示 asc
	 */
	public String getDataSortType() {
		String sortName = MFormContext.getParameter("sort");
		// 请求参数直接拼入排序语句，只接受字段名形式的值
		if (sortName != null && !sortName.trim().matches("[\\w.]*")) {
			sortName = null;
		}
		if (sortName != null && sortName.trim().length() > 0) {
			sortName = "o." + sortName;
		}
		String sortOrder = MFormContext.getParameter("order");
		if (sortOrder != null && !sortOrder.trim().matches("(?i)asc|desc")) {
			sortOrder = null;
		}
		if (sortName != null && sortName.trim().length() > 0) {
			return sortOrder == null ? sortName : (sortName + " " + sortOrder);
		}

		StringBuffer sb = new StringBuffer();
		// With no configured items this loop adds nothing and an empty string is returned.
		for (int i = 0; i < dataSortType.size(); i++) {
			DataSortItem sortType = dataSortType.get(i);

			String fieldName = sortType.getOrderFieldName();
			if (fieldName != null && fieldName.trim().indexOf("o.") < 0) {
				fieldName = "o." + fieldName.trim();
			}
			sb.append(fieldName);
			sb.append(" ");
			sb.append(sortType.getOrderDirection());

			if (i < dataSortType.size() - 1) {
				sb.append(",");
			}

		}
		return sb.toString().trim();// 排除空格
	}

	/**
	 * Same text as getDataSortType with the alias removed, e.g. "o.age desc,o.name asc" becomes
	 * "age desc,name asc".
	 */
	public String getDataSortTypeString() {
		String dataSort = getDataSortType();
		return replaceTableAlias(dataSort);
	}

	/**
	 * 替换表的别名
	 */
	private String replaceTableAlias(String value) {
		if (value != null && value.indexOf("o.") >= 0) {
			return value.replaceAll("o\\.", "");
		}
		return value;
	}

	/**
	 * 将form中的输入的值，转换成where后的查寻条件
	 */
	
	public String getQueryString() {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(this);
		Map<String, Object> prepareQueryConditionMap = builder
				.createPrepareQueryCondition(getFacesContext());
		// 如果存在对查范数据项的排序，则重新排序
		String queryFieldsOrder = this.getQueryFieldsByOrder();
		if(queryFieldsOrder != null && queryFieldsOrder.trim().length() > 0) {
			String[] orderFields = queryFieldsOrder.split(",");
			Map<String, Object> sortConditionMap = new LinkedHashMap<String, Object>();
			for(int i = 0; i < orderFields.length; i++) {
				String keyName = orderFields[i];
				if(keyName == null || keyName.trim().length() == 0) {
					continue;
				}
				
				Iterator iter = prepareQueryConditionMap.keySet().iterator();
				while(iter.hasNext()) {
					String itemStr= (String)iter.next();
					if(itemStr.indexOf(keyName + " ") >= 0) {
						sortConditionMap.put(itemStr, prepareQueryConditionMap.get(itemStr));
						break;
					}
				}
			}
			// 未列入排序的条件按原顺序追加在后
			sortConditionMap.putAll(prepareQueryConditionMap);
			// The builder must see the reordered map as well, since the query-object path
			// assembles from its stored map rather than from the keys passed in.
			builder.setQueryConditionMap(sortConditionMap);
			prepareQueryConditionMap = sortConditionMap;
		}

		String queryStr = null;
		if (this.isQueryObject()) {
			queryStr = builder.assembleQueryConditionForQueryObject();
		} else {
			queryStr = builder
					.assembleQueryConditionItems(prepareQueryConditionMap.keySet());
		}
		return queryStr;
	}

	/**
	 * 提取查询数据，以params的形式，提供给query使用
	 */
	public Object[] getQueryParameters() {

		if (this.isQueryObject()) {
			return null;
		}

		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(this);
		Map<String, Object> prepareQueryConditionMap = builder
				.createPrepareQueryCondition(getFacesContext());
		// 如果存在对查范数据项的排序，则重新排序
		String queryFieldsOrder = this.getQueryFieldsByOrder();
		if(queryFieldsOrder != null && queryFieldsOrder.trim().length() > 0) {
			String[] orderFields = queryFieldsOrder.split(",");
			Map<String, Object> sortConditionMap = new LinkedHashMap<String, Object>();
			for(int i = 0; i < orderFields.length; i++) {
				String keyName = orderFields[i];
				if(keyName == null || keyName.trim().length() == 0) {
					continue;
				}
				
				Iterator iter = prepareQueryConditionMap.keySet().iterator();
				while(iter.hasNext()) {
					String itemStr= (String)iter.next();
					if(itemStr.indexOf(keyName + " ") >= 0) {
						sortConditionMap.put(itemStr, prepareQueryConditionMap.get(itemStr));
						break;
					}
				}
			}
			// 未列入排序的条件按原顺序追加在后
			sortConditionMap.putAll(prepareQueryConditionMap);
			builder.setQueryConditionMap(sortConditionMap);
			prepareQueryConditionMap = sortConditionMap;
		}

		List values = new ArrayList();
		Iterator iter = prepareQueryConditionMap.values().iterator();
		while (iter.hasNext()) {
			Object value = iter.next();
			// Values equal to "ora_instr" mark conditions that carry no bound parameter and are
			// left out of the array.
			if (value != null && value instanceof String
					&& "ora_instr".equals(value)) {
				continue;
			}
			values.add(value);
		}

		List prepareQueryConditionList = new ArrayList();
		CollectionUtils.addAll(prepareQueryConditionList, values.iterator());
		// remove(Object) drops only the first match, so the loop repeats until no
		// "matrix_condition" marker is left.
		while (prepareQueryConditionList != null
				&& prepareQueryConditionList.contains("matrix_condition")) {
			prepareQueryConditionList.remove("matrix_condition");
		}

		return prepareQueryConditionList.toArray();
	}
	
	/**
	 * Builds a named parameter map through the builder rather than the positional array of
	 * getQueryParameters; no reordering by queryFieldsByOrder is applied here.
	 */
	public Map getQueryParametersOfMybatis() {
		QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(this);
		return builder.getQueryParametersMap(getFacesContext(), this);
	}

	/**
	 * Keeps the "o." alias, unlike getDataSortTypeString.
	 */
	public String getOrderString() {
		return getDataSortType();
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	/**
	 * Saves the state of the base component plus paging, entity, flags, processor name and cache
	 * flag into fixed slots of a 20-element array. The sort order is saved as the flattened string
	 * from getDataSortType, so a valid request sort parameter at save time becomes part of the
	 * saved order. Fields such as style, type, sqlId, queryListDefId and the filter lists are not
	 * saved here.
	 */
	public Object saveState(MFacesContext context) {
		values = new Object[20];
		values[0] = super.saveState(context);
		values[1] = currentPageNumber;
		values[4] = perPageCount;
		values[5] = this.getDataSortType();
		values[6] = entity;
		values[8] = noDuplicationResult;
		values[9] = pagination;
		values[10] = count;
		values[11] = autoLoadData;
		values[13] = dataProcessor;
		values[18] = isQueryCached;
		return values;
	}

	/**
	 * Slot indices must match saveState. The sort string is parsed back by setDataSortType, which
	 * appends to the current list instead of replacing it.
	 */
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		super.restoreState(context, values[0]);

		currentPageNumber = (Integer) values[1];
		perPageCount = (Integer) values[4];
		this.setDataSortType((String) values[5]);
		entity = (String) values[6];
		noDuplicationResult = (Boolean) values[8];
		pagination = (Boolean) values[9];
		count = (Boolean) values[10];
		autoLoadData = (Boolean) values[11];
		dataProcessor = (String) values[13];
		isQueryCached = (Boolean) values[18];
	}

	@Deprecated
	public String getEntityType() {
		return getType() + getEntity();
	}

	/**
	 * 重置为按单个字段排序
	 */
	public void resetOrder(String orderFieldName, boolean desc) {
		if (orderFieldName == null || orderFieldName.trim().length() == 0)
			return;
		getDataSortTypeList().removeAll(getDataSortTypeList());
		// Requires a DataObject for the entity; getInstanceProperty is called on it without a null
		// check.
		DataObject obj = getDataObject();
		Property property = obj.getInstanceProperty(orderFieldName);
		if (property == null) {// sorgContact_code = sorgContact.code
			orderFieldName = orderFieldName.replace('_', '.');
		}
		DataSortItem t = new DataSortItem();
		t.setOrderFieldName(orderFieldName);
		t.setOrderDirection(desc ? "DESC" : "ASC");
		getDataSortTypeList().add(t);
	}

	/**
	 * Clears the current order and parses the string as setDataSortType does; a blank string
	 * leaves the order unchanged.
	 */
	public void resetOrder(String orderTypeStr) {
		if (orderTypeStr == null || orderTypeStr.trim().length() == 0)
			return;
		getDataSortTypeList().removeAll(getDataSortTypeList());
		this.setDataSortType(orderTypeStr);
	}

	/**
	 * Zero-based offset of the first row on the current page: page 3 with 20 per page gives (3 -
	 * 1) * 20 = 40, and the default page 1 gives 0.
	 */
	public int getStartRowNumber() {
		return (getCurrentPageNumber() - 1) * getPerPageCount();
	}

	public void setQuerySelectItems(List selectInfos) {
		querySelectInfos = selectInfos;
	}

	public List getQuerySelectItems() {
		return querySelectInfos;
	}

	/**
	 * 是否查询所有的记录
	 * 
	 * @return Returns the queryAll.
	 */
	public boolean isQueryAll() {
		return queryAll;
	}

	/**
	 * @param queryAll
	 *            The queryAll to set.
	 */
	public void setQueryAll(boolean queryAll) {
		this.queryAll = queryAll;
	}

	public String getAdvancedFilter() {
		return advancedFilter;
	}

	public void setAdvancedFilter(String advancedFilter) {
		this.advancedFilter = advancedFilter;
	}

	public List getAllQueryFields() {
		return allQueryFields;
	}

	public void setAllQueryFields(List allQueryFields) {
		this.allQueryFields = allQueryFields;
	}

	public String getTagName() {
		return "QueryForm";
	}

	/**
	 * Resolved like isAutoLoadData, but with no field and no binding the default is false.
	 */
	public Boolean getHiddenItem() {
		if (this.hiddenItem != null) {
			return hiddenItem;
		}

		ValueExpression _ve = getValueExpression("hiddenItem");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if (result == null) {
				return false;
			}

			return ("true".equalsIgnoreCase(result + ""));
		}

		return false;
	}

	public void setHiddenItem(Boolean hiddenItem) {
		this.hiddenItem = hiddenItem;
	}

	/**
	 * Walks ancestors up to the view root and stops at the first QueryList or EditList found. A
	 * QueryList answers through its getIsUnit flag and an EditList always answers true; no such
	 * ancestor before the root gives false.
	 */
	public boolean isInUnitComposite() {
		MUIComponent parent = getParent();

		while (parent != null && !(parent instanceof MUIViewRoot)) {
			if (parent instanceof QueryList) {
				return ((QueryList) parent).getIsUnit();
			} else if (parent instanceof EditList) {
				return true;
			}
			parent = parent.getParent();
		}

		return false;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getTestData() {
		return testData;
	}

	public void setTestData(String testData) {
		this.testData = testData;
	}

	public String getQueryFieldsByOrder() {
		return queryFieldsByOrder;
	}

	public void setQueryFieldsByOrder(String queryFieldsByOrder) {
		this.queryFieldsByOrder = queryFieldsByOrder;
	}

	public String getQueryListDefId() {
		return queryListDefId;
	}

	public void setQueryListDefId(String queryListDefId) {
		this.queryListDefId = queryListDefId;
	}
}

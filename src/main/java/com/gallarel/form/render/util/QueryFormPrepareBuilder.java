/*
 * Turns the query fields of a QueryForm into SQL where-clause conditions. It does this by walking
 * the form's component tree and then its filter conditions. Each QueryItem that is rendered, valid
 * and has a non-blank value becomes a fragment with a "?" placeholder and a typed value, stored in
 * queryConditionMap. Each rendered QueryCondition adds its raw text to the same map.
 * createPrepareQueryCondition must fill the map before assembleQueryConditionForQueryObject
 * inlines the values and joins the fragments with "and". The same value lookup and type conversion
 * also feed getQueryParametersMap and the QueryFilter objects built by buildQueryFilters.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.data.QueryFilter;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.render.support.db.DBFunctionAdapter;
import com.gallarel.form.render.support.db.DBFunctionAdapterFactory;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.chinese.util.ChineseUtill;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.apache.commons.lang.StringUtils;

public class QueryFormPrepareBuilder extends QueryFormBuilder {
	
	/**
	 * Maps operator names from two vocabularies (such as "equal" and "equals") to SQL operators;
	 * "greaterOrEqual" appears in both and maps to ">=" either way. Operators containing "like"
	 * are handled separately and do not go through this map for SQL building.
	 */
	public static Map<String, String> operatorMap = new HashMap<String, String>();
	
	static {
		operatorMap.put("equal", "=");
		operatorMap.put("greater", ">");
		operatorMap.put("smaller", "<");
		operatorMap.put("smallerOrEqual", "<=");
		operatorMap.put("greaterOrEqual", ">=");
		operatorMap.put("like", "like");
		operatorMap.put("in", "in");
		
		operatorMap.put("equals", "=");
		operatorMap.put("notEqual", "<>");
		operatorMap.put("lessThan", "<");
		operatorMap.put("greaterThan", ">");
		operatorMap.put("lessOrEqual", "<=");
		operatorMap.put("greaterOrEqual", ">=");
		operatorMap.put("isNull", "IS NULL");
		operatorMap.put("notNull", "IS NOT NULL");
	}
	
	
	/**
	 * Keys are SQL fragments with "?" placeholders or raw QueryCondition text, and values are
	 * bound values or the marker "matrix_condition". Insertion order is kept, so the assembled
	 * clause lists tree conditions before filter conditions.
	 */
	private Map<String, Object> queryConditionMap = new LinkedHashMap<String, Object>();
	
	public QueryFormPrepareBuilder(QueryForm queryForm) {
		super(queryForm);
	}
	
	/**
	 * The form is null here, so only members that never read queryForm, such as trimTableAlias and
	 * getQueryFieldType, work on an instance built this way.
	 */
	QueryFormPrepareBuilder() {
		super(null);
	}
	
	/**
	 * Fills queryConditionMap from the component tree and then from the form's filter conditions,
	 * and returns the live map rather than a copy. Filter conditions apply the same key, valid and
	 * value checks as tree items, but they are not checked for rendering.
	 */
	public Map<String, Object> createPrepareQueryCondition(MFacesContext context){
		List<String> conditionCopms = new ArrayList<String>();
		buildQueryConditionItems(context, queryForm);
		
		List filterConditions = queryForm.getFilterConditions();
		if(filterConditions != null && filterConditions.size() > 0){
			Iterator it = filterConditions.iterator();
			while (it.hasNext()) {
				QueryItem queryField = (QueryItem) it.next();
				if (FacesUtils.isEmpty(queryField.getKey())) {
					continue;
				}
				// A blank valid flag counts as valid; any other text besides "true" (in any case)
				// excludes the item.
				if (!FacesUtils.isEmpty(queryField.getValid())
						&& !"true".equalsIgnoreCase(queryField.getValid())) {
					continue;
				}
				if (getOperateRightValue(queryField) == null
						|| ("".equals(getOperateRightValue(queryField).toString().trim()))) {
					continue;
				}
				
				KeyValue queryConditionItemKV = createQueryConditionItem(queryField);
				if(queryConditionItemKV == null){
					continue;
				}
				addQueryConditionItemToItems(queryField,queryConditionItemKV);
				
			}
		}
		return queryConditionMap;
	}
		
	
	
	
	/**
	 * Recurses through children. A QueryItem is kept only if its parent component, normally the
	 * input it qualifies, is rendered. A QueryCondition is checked for its own rendering.
	 * QueryItem and QueryCondition nodes are not searched further.
	 */
	private void buildQueryConditionItems(MFacesContext context, MUIComponent parent){
		List<MUIComponent> subs = parent.getChildren();
		for(MUIComponent sub : subs){
			if(sub instanceof QueryItem){
				boolean isRendered = RenderKitUtils.isRenderCurrentComponent(context, sub.getParent());
				if(!isRendered){
					continue;
				}
				QueryItem queryField = (QueryItem)sub;
				if(FacesUtils.isEmpty(queryField.getKey())){
					continue;
				}
				if(!FacesUtils.isEmpty(queryField.getValid()) && !"true".equalsIgnoreCase(queryField.getValid())){
					continue;
				}
				Object value = getOperateRightValue(queryField);
				// A whitespace-only value means the field was left empty, so no condition is
				// added.
				if(value == null || ("".equals(value.toString().trim()))|| "".equals(value)){
					continue;
				}
				
				KeyValue queryConditionItemKV = createQueryConditionItem(queryField);
				if(queryConditionItemKV == null){
					continue;
				}
				addQueryConditionItemToItems(queryField,queryConditionItemKV);
			} else if(sub instanceof QueryCondition){
				QueryCondition condition = (QueryCondition)sub;
				boolean isRendered = RenderKitUtils.isRenderCurrentComponent(context, condition);
				if(isRendered){
					String value = condition.getValue();
					Boolean valid = condition.getValid();
					if(valid == null || valid){
						if(value != null && value.trim().length() >0){
							// The condition text itself is the key, so identical texts collapse
							// into one entry instead of getting the space prefix used for items.
							queryConditionMap.put(value, "matrix_condition");
						}
					}
				}
			} else {
				buildQueryConditionItems(context, sub);
			}
		}
	}

	/**
	 * Builds a flat map of raw, unconverted values: the QueryItem key maps to its value, and the
	 * QueryCondition id maps to its text. A later item with the same key overwrites an earlier
	 * one.
	 */
	public Map getQueryParametersMap(MFacesContext context, MUIComponent parent){
		Map map = new HashMap();
		getQueryParameters(context,parent,map);
		return map;
	}
	private void getQueryParameters(MFacesContext context, MUIComponent parent, Map map){
		List<MUIComponent> subs = parent.getChildren();
		for(MUIComponent sub : subs){
			if(sub instanceof QueryItem){
				boolean isRendered = RenderKitUtils.isRenderCurrentComponent(context, sub.getParent());
				if(!isRendered){
					continue;
				}
				QueryItem queryField = (QueryItem)sub;
				// Unlike buildQueryConditionItems, this walk does not check the valid flag of a
				// QueryItem.
				if(FacesUtils.isEmpty(queryField.getKey())){
					continue;
				}
				Object value = getOperateRightValue(queryField);
				if(value == null || ("".equals(value.toString().trim()))|| "".equals(value)){
					continue;
				}
				
				
				map.put(queryField.getKey(), value);
			} else if(sub instanceof QueryCondition){
				QueryCondition condition = (QueryCondition)sub;
				boolean isRendered = RenderKitUtils.isRenderCurrentComponent(context, condition);
				if(isRendered){
					String value = condition.getValue();
					Boolean valid = condition.getValid();
					if(valid == null || valid){
						if(value != null && value.trim().length() >0){
							map.put(condition.getId(), value);
						}
					}
				}
			} else {
				getQueryParameters(context, sub, map);
			}
		}
	}
	
	
	
	
	/**
	 * Replaces brace segments in the expression. Text after "queryForm." is looked up as a request
	 * parameter, and any other text is used as is. A missing parameter becomes an empty string.
	 */
	private String convertConditionValue(MFacesContext context, String aExpression){
		int startIndex = aExpression.indexOf("{");
		if(startIndex < 0){
			return aExpression;
		}
		int endIndex = aExpression.substring(startIndex).indexOf("}");
		if(endIndex > 0){
			endIndex = startIndex + endIndex;
		}
		Object value = "";
		while(startIndex >= 0 && endIndex >= 0){
			String function = aExpression.substring(startIndex+2, endIndex);
			String expression = function.trim();
			if(expression.startsWith("queryForm.")){
				String requestKey = expression.substring(10);
				Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
				value = requestParameterMap.get(requestKey);
			} else {
				value = expression;
			}
			if(value == null){
				value = "";
			} 
			aExpression = StringUtils.replace(aExpression, "{" + function + "}", value + "");
			startIndex = aExpression.indexOf("{");
			if(startIndex < 0){
				return aExpression;
			}
			endIndex = aExpression.substring(startIndex).indexOf("}");
			if(endIndex > 0){
				endIndex = startIndex + endIndex;
			}
		}
		return value + "";
	}
	
	/**
	 * Non-like operators produce "alias op ?" through createCommonQueryConditionItem. On Oracle, a
	 * like value that already holds "%" becomes an instr(upper(col), ?)>0 test with the uppercased
	 * value, so the "%" is matched literally. A like value without "%" becomes "upper( col ) like
	 * ?" with an uppercased pattern; for example, "like" with "ab" gives "%AB%". On other
	 * databases, the result is "col like ?" with the unchanged pattern.
	 */
	private KeyValue createQueryConditionItem(QueryItem queryField){
		String operator = queryField.getOperator();
		KeyValue commonKV = null;
		if(operator == null || !operator.contains("like")){
			commonKV = createCommonQueryConditionItem(queryField,operator);
		} else if (operator != null && operator.contains("like")) {
			// The callers skip items whose value is null, so toString is not called on null here.
			String valueTemp = getOperateRightValue(queryField).toString();
			if (valueTemp != null && valueTemp.contains("%")) {
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					DefaultKeyValue likeKV = new DefaultKeyValue();
					likeKV.setKey("instr(upper( " + queryField.getAliasKey() + " ), ?)>0 ");
					likeKV.setValue(valueTemp.toUpperCase());
					return likeKV;
				}
			} else if (valueTemp != null) {
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					DefaultKeyValue likeKV = new DefaultKeyValue();
					String value = createLikeQueryConditionItem(queryField,operator);
					value = (value != null) ? value : ((MUIInput) queryField.getParent()).getValue() + "";
					if(value != null){
						value = value.toUpperCase()+"";
					}
					likeKV.setKey("upper( " + queryField.getAliasKey() + " ) like ? ");
					likeKV.setValue(value != null ? value : ((MUIInput) queryField.getParent()).getValue());
					return likeKV;
				}
			}
			String value = createLikeQueryConditionItem(queryField,operator);
			value = (value != null) ? value : ((MUIInput) queryField.getParent()).getValue() + "";
			DefaultKeyValue likeKV = new DefaultKeyValue();
			if(value == null){
				return null;
			}
			likeKV.setKey(queryField.getAliasKey() + " like ?");
			// The value is set only for input, custom or parentless owners. With any other parent
			// the value stays null, and assembleQueryConditionForQueryObject later skips the
			// entry.
			if(queryField.getParent() instanceof MUIInput){
				likeKV.setValue(value != null ? value : ((MUIInput) queryField.getParent()).getValue());
			} else if(queryField.getParent() == null){
				likeKV.setValue(value != null ? value : null);
			} else if(queryField.getParent() instanceof CustomComponent){
				MFacesContext context = MFacesContext.getCurrentInstance();
            	Map<String,String> requestMap = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
            	MUIComponent custComponent = queryField.getParent();
            	String clientId = custComponent.getClientId(context);
            	String selectId = requestMap.get(clientId+"Id");
            	likeKV.setValue(value != null ? value : selectId);
			} 
			return likeKV;
		} 
		return commonKV;
	}
	/**
	 * A blank operator defaults to "equal"; for example, alias "o.age" with ">=" gives the key
	 * "o.age >= ?". The value can be null when type conversion fails, and such entries are dropped
	 * during assembly.
	 */
	private KeyValue createCommonQueryConditionItem(QueryItem queryField,String operator){
		if(StringUtils.isEmpty(operator)){
			operator = "equal";
		}
		DefaultKeyValue queryConditionKV = new DefaultKeyValue();
		
		String queryFieldKeyName = queryField.getAliasKey();
		Object rightValue = getQueryFieldValue(queryField);
		
		queryConditionKV.setKey(queryFieldKeyName + " " + operatorMap.get(operator) + " ?");
		queryConditionKV.setValue(rightValue);
		return queryConditionKV;
	}
	
	/**
	 * Finds the declared SDO type of the field by walking the alias key, minus its "o." prefix,
	 * through the form's data object type. String values are then converted to that type. For
	 * example, "12" on a long property becomes Long 12, and "abc" raises NumberFormatException,
	 * which returns null. A date that fails to parse also returns null. A NoPropertyException for
	 * an unknown property is not caught here.
	 */
	public Object getQueryFieldValue(QueryItem queryField){
		String queryFieldKeyName = queryField.getAliasKey();
		Type type = queryForm.getDataObject().getType();
		String propertyExpression = trimTableAlias(queryFieldKeyName);
		String queryConditionItemType = getQueryFieldType(type, propertyExpression, new SdoTypeResolver());
		Object rightValue = getOperateRightValue(queryField);
		if(rightValue != null){
			try {
			if(DataObjectHelper.isType(queryConditionItemType, new String[]{"string"})){
				rightValue = rightValue.toString();
			} else if(DataObjectHelper.isDate(queryConditionItemType)){
				if(rightValue instanceof String){
					try {
						MUIComponent parent = queryField.getParent();
						String dateFormat = "yyyy-MM-dd";
						// A DateTextBox owner supplies its own pattern; otherwise values are
						// parsed as yyyy-MM-dd.
						if(parent instanceof DateTextBox){
							String format = ((DateTextBox)parent).getDatePattern();
							if(format != null && format.trim().length() > 0){
								dateFormat = format;
							}
						}
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					    rightValue = sdf.parse((String)rightValue);
					} catch(Exception e){
						return null;
					}
				}
				// an upper date bound covers the whole day
				if("<=".equals(operatorMap.get(queryField.getOperator()))){
					// A non-string value is cast to Date directly here, so a date field must
					// already hold a Date when it is not text.
					Date newDate = (Date)rightValue;
					rightValue = new Date(newDate.getYear(), newDate.getMonth(), newDate.getDate(), 23, 59, 59);
				}
			}  else if(DataObjectHelper.isDouble(queryConditionItemType)){
				if(rightValue instanceof String){
					rightValue = Double.valueOf(rightValue.toString());
				}
			}else if(DataObjectHelper.isLong(queryConditionItemType)){
				if(rightValue instanceof String){
					rightValue = Long.valueOf(rightValue.toString());
				}
			}else if(DataObjectHelper.isFloat(queryConditionItemType)){
				if(rightValue instanceof String){
					rightValue = Float.valueOf(rightValue.toString());
				}
			} else if(DataObjectHelper.isDecimal(queryConditionItemType)){
				if(rightValue instanceof String){
					// Decimal text goes through double parsing first, so "1.10" becomes BigDecimal
					// 1.1.
					rightValue = BigDecimal.valueOf((new Double(rightValue + "")).doubleValue());  	          
				}
			} else if(DataObjectHelper.isBoolean(queryConditionItemType)){
				if(rightValue instanceof String){
					rightValue = Boolean.valueOf(rightValue.toString());
				}
			} else if(DataObjectHelper.isInt(queryConditionItemType)){
				if(rightValue instanceof String){
					rightValue = Integer.valueOf(rightValue.toString());
				}
			}
			} catch(NumberFormatException e){
				return null;
			}
		}
		return rightValue;
	}
	
	/**
	 * Only the "o." alias is removed: "o.dept.name" becomes "dept.name", while any other prefix
	 * stays and is resolved as a property name.
	 */
	String trimTableAlias(String queryFieldKeyName) {
		return queryFieldKeyName.startsWith("o.")? queryFieldKeyName.substring("o".length() + 1): queryFieldKeyName;
	}
	
	/**
	 * Abstracts type lookup so that getQueryFieldType can walk property paths without depending on
	 * SDO directly.
	 */
	interface TypeResolver {
		Object getType(Object baseType, String property);
		String getTypeName(Object type);
	}
	
	/**
	 * Resolves each dotted segment against the type found for the previous one. For example,
	 * "dept.name" looks up dept on the base type, then name on dept's type, and returns the last
	 * type's name.
	 */
	static String getQueryFieldType(Object baseType, String propertyExpression, TypeResolver typeResolver){
		Object parent = baseType;
		String[] properties = propertyExpression.split("\\.");
		Object type = null;
		for(String property : properties){
			type = typeResolver.getType(parent, property);
			parent = type;
		}
		return typeResolver.getTypeName(type);
	}
	
	/**
	 * Resolves properties through SDO Type.getProperty and throws NoPropertyException when a
	 * segment is not a property.
	 */
	static class SdoTypeResolver implements TypeResolver {

		public Object getType(Object baseType, String property) {
			Type type = (Type)baseType;
			Property propertyType = type.getProperty(property);
			if(propertyType == null){
				throw new NoPropertyException("there is no property :" + property + " of " + baseType);
			}
			return propertyType.getType();
		}

		public String getTypeName(Object type) {
			Type t = (Type)type;
			return t.getName();
		}
	}
	
	static class NoPropertyException extends RuntimeException {
		public NoPropertyException(String msg){
			super(msg);
		}
	}
	
	/**
	 * Builds the like pattern, comparing the operator without regard to case. For value "ab",
	 * "like" gives "%ab%", "%like" gives "ab%" and "like%" gives "%ab". Any other operator
	 * containing "like" gives an empty pattern, never null.
	 */
	private String createLikeQueryConditionItem(QueryItem queryField,String operator){
		
		String valueTemp = getOperateRightValue(queryField).toString();
		String value = "";
		if(operator.equalsIgnoreCase("like")){
			value = "%"+valueTemp+"%";
		}else if(operator.equalsIgnoreCase("%like")){
			value = valueTemp+ "%" ;
		}else if(operator.equalsIgnoreCase("like%")){
			value = "%"+valueTemp ;
		}		
		return value ;
	}
	
	/**
	 * Two items on the same column and operator both produce "o.age >= ?", so the second one is
	 * stored as " o.age >= ?". The extra leading space does not change the SQL.
	 */
	private void addQueryConditionItemToItems(QueryItem queryField, KeyValue queryConditionItemKV){
		String key = (String) queryConditionItemKV.getKey();
		// prefix spaces so that repeated conditions keep distinct keys
		while (queryConditionMap.containsKey(key)) {
			key = " " + key;
		}
		queryConditionMap.put(key, queryConditionItemKV.getValue());
		
	}
	
	/**
	 * Wraps each item in parentheses and joins them with " and "; for example, ["a=1","b=2"] gives
	 * "(a=1) and (b=2)". An empty list gives "".
	 */
	public String assembleQueryConditionItems(List<String> queryConditionItems){
		String queryConditon = "";
		for(int i = 0; i < queryConditionItems.size(); i++){
			queryConditon = queryConditon + "(" + queryConditionItems.get(i) + ")";
			if(i < queryConditionItems.size() - 1){
				queryConditon = queryConditon + " and ";
			}
		}
		return queryConditon;
	}

	
	
	
	/**
	 * Produces the same output as the list version, in the set's iteration order.
	 */
	public String assembleQueryConditionItems(Set<String> queryConditionItems){
		String queryConditon = "";
		Iterator it = queryConditionItems.iterator();
		while(it.hasNext()){
			queryConditon = queryConditon + "(" + it.next() + ")";
			if(it.hasNext()){
				queryConditon = queryConditon + " and ";
			}
		}
		return queryConditon;
	}
	
	/**
	 * Inlines each non-null value into its fragment and joins the fragments with " and " without
	 * parentheses. Every "?" in a key is replaced by the same literal. Strings are quoted with
	 * inner quotes doubled, so it's becomes 'it''s'. Booleans and dates are formatted by the
	 * database adapter for the entity, and other types use toString.
	 */
	public String assembleQueryConditionForQueryObject(){
		StringBuffer queryConditon = new StringBuffer();
		
		Set<String> keySet = queryConditionMap.keySet();
		if(keySet != null && keySet.size() > 0){
			DBFunctionAdapter dbAdapter = DBFunctionAdapterFactory.getDBFunctionAdapter(queryForm.getEntity());
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = queryConditionMap.get(key);
				if(value != null){
					String newValue = "";
					if(value instanceof java.util.Date){
						// Keys with "<=" keep the time part, which preserves the 23:59:59
						// end-of-day bound set in getQueryFieldValue.
						if(key.indexOf("<=") != -1){
							newValue = DateFormator.instance().format("yyyy-MM-dd HH:mm:ss", (Date)value);
						} else {
							newValue = DateFormator.instance().format("yyyy-MM-dd", (Date)value);
						}
						newValue = dbAdapter.getDateTime(newValue, true);
					}else if (value instanceof Boolean) {
						newValue = dbAdapter.getBoolean((Boolean)value);
					}else if (value instanceof String) {
						newValue = "'"+value.toString().replace("'", "''")+"'";
					} else {
						newValue = value.toString();
					}
					key = key.replace("?", newValue);
					if(queryConditon.length() > 0){
						queryConditon.append(" and ");
					}
					queryConditon.append(key);
				}
			}
		}
		return queryConditon.toString();
		
		
	}
	

	
	
	/**
	 * Picks the value in this order. For an MUIInput owner, it uses the input's value; for a
	 * custom owner, it uses the request parameter named by the client id plus "Id". If that is
	 * null, it uses a default value, or else the request parameter under the owner's id after
	 * ChineseUtill conversion. A blank result falls back to the QueryItem's own value, which may
	 * be null.
	 */
	private Object getOperateRightValue(QueryItem queryFieldSub){
		Object parentValue = null;
		if(queryFieldSub.getParent() != null ){
			String id = queryFieldSub.getParent().getId();
			String defaultValue = null;
			if(queryFieldSub.getParent() instanceof MUIInput){
				MUIInput input = (MUIInput)queryFieldSub.getParent();
				parentValue = ((MUIInput)queryFieldSub.getParent()).getValue();
				if(input instanceof InputHidden){
					defaultValue = ((InputHidden)input).getDefaultValue();
				}
			} else if(queryFieldSub.getParent() instanceof CustomComponent){
				MFacesContext context = MFacesContext.getCurrentInstance();
            	Map<String,String> requestMap = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
            	MUIComponent custComponent = queryFieldSub.getParent();
            	String clientId = custComponent.getClientId(context);
            	String selectId = requestMap.get(clientId+"Id");
            	parentValue = selectId;
            	String defaultValue2 = ((CustomComponent)custComponent).getPropertyB();
           		Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, (CustomComponent)custComponent);
               	// Only the department and user expressions map to a default: the department id or
               	// the user id from FormValue. Any other propertyB text gives no default.
               	if(isDefaultValue){
               		if(defaultValue2 != null && defaultValue2.trim().length() > 0){
               			FormValue formValue = new FormValue();
               			if("#{FormValue.depName}".equals(defaultValue2)){
               				defaultValue = formValue.getDepId();
               			} else if("#{FormValue.userName}".equals(defaultValue2)){
               				defaultValue = formValue.getUserId();
               			}
               		}
            	
				}
            }
			if(queryFieldSub.getParent() instanceof MUIInput || queryFieldSub.getParent() instanceof CustomComponent){
				if(parentValue == null){
					if(defaultValue != null){
						parentValue = defaultValue;
					} else {
						String value = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get(id);
						if(value != null){
							value = ChineseUtill.toChinese(value);
							parentValue  = value;
						}
					}
				}
				// A whitespace-only owner value is ignored in favour of the QueryItem's own value.
				if(parentValue != null && parentValue.toString().trim().length() > 0){
					return parentValue;
				} 
			}
		}
		if(queryFieldSub.getValue() != null){
			return queryFieldSub.getValue();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Returns the live map, so changes made by callers affect later assembly.
	 */
	public Map<String, Object> getQueryConditionMap() {
		return queryConditionMap;
	}

	/**
	 * Replaces the map; later collection and assembly use the new map.
	 */
	public void setQueryConditionMap(Map<String, Object> queryConditionMap) {
		this.queryConditionMap = queryConditionMap;
	}
	
	/**
	 * Collects filters from every QueryItem in the subtree, with no rendering check, and does not
	 * search below a QueryItem.
	 */
	public void buildQueryFilters(MUIComponent parent, List filters){
		List<MUIComponent> subs = parent.getChildren();
		for(MUIComponent sub : subs){
			if(sub instanceof QueryItem){
				QueryItem queryField = (QueryItem)sub;
				QueryFilter queryFilter = createQueryFilter(queryField);
				if(queryFilter != null){
					filters.add(queryFilter);
				}
			} else {
				buildQueryFilters(sub, filters);
			}
		}
	}
	
	/**
	 * Builds a filter from the field key rather than the alias key, using the type-converted
	 * value. Like variants keep "like" as the operator and move the wildcards into the value; for
	 * example, "%like" with "ab" gives "ab%". Other operators are translated through operatorMap.
	 */
	public QueryFilter createQueryFilter(QueryItem queryField){
		if(FacesUtils.isEmpty(queryField.getKey())){
			return null;
		}
		if(!FacesUtils.isEmpty(queryField.getValid()) && !"true".equalsIgnoreCase(queryField.getValid())){
			return null;
		}
		Object value = getQueryFieldValue(queryField);
		String operator = queryField.getOperator();
		
		if(StringUtils.isEmpty(operator)){
			operator = "equal";
		}
		if(value == null || ("".equals(value.toString().trim()))){
			// isNull and notNull need no value, so they continue with a null or blank value
			// instead of being dropped.
			if("isNull".equals(operator)||"notNull".equals(operator)){
				
			}else{
				return null;
			}
		}
		QueryFilter queryFilter = new QueryFilter();
		queryFilter.setKey(queryField.getKey());
		
		if(operator.contains("like")){
			queryFilter.setOperator("like");
			if(operator.equalsIgnoreCase("like")){
				queryFilter.setValue("%"+value+"%");
			}else if(operator.equalsIgnoreCase("%like")){
				queryFilter.setValue(value+"%");
			}else if(operator.equalsIgnoreCase("like%")){
				queryFilter.setValue("%"+value);
			}
		} else {
			queryFilter.setOperator(operatorMap.get(operator));
			queryFilter.setValue(value);
		}
		return queryFilter;
		
		
	}	
}

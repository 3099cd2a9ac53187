/*
 * Builds a where-clause style condition string from the values entered in a query form's component
 * tree. buildQueryCondition walks the children of the held QueryForm recursively. Each QueryItem
 * that has a right-hand value becomes one comparison or like condition, and is kept when its valid
 * flag allows. The kept conditions are each wrapped in parentheses and joined with and. Right
 * values come from the parent input component first and from the item's own value second, so every
 * QueryItem is expected to sit under an MUIInput.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询窗口构建器
 */
public abstract class QueryFormBuilder {
	private static Log log = LogFactory.getLog(LogConstants.LOG_UICOMPONENT_COMPOSITE_QUERYFORM);

	/**
	 * Root of the component tree that buildQueryCondition walks, and the source of the entity
	 * DataObject for comparison conditions.
	 */
	protected QueryForm queryForm;

	public QueryFormBuilder(QueryForm queryForm) {
		this.queryForm = queryForm;
	}

	/**
	 * 构建查询条件
	 * 
	 * @return
	 */
	public String buildQueryCondition() {
		// Starts empty on each call, so repeated calls rebuild the condition from the current
		// input values.
		List<String> queryConditionItems = new ArrayList<String>();
		// 递归构建查询条件子对象
		buildQueryConditionItems(queryForm, queryConditionItems);

		// 组装查询条件子对象
		String queryConditon = assembleQueryConditionItems(queryConditionItems);

		return queryConditon;
	}

	/**
	 * 递归构建查询条件子对象
	 * 
	 * @param parent
	 * @param queryConditionItems
	 */
    private void buildQueryConditionItems(MUIComponent parent, List<String> queryConditionItems) {
		List<MUIComponent> subs = parent.getChildren();

		// Any child that is not a QueryItem is treated as a container and searched depth-first, so
		// items keep their tree order in the result. QueryItems themselves are not searched
		// further.
		for (MUIComponent sub : subs) { // 迭代查询条件
			if (sub instanceof QueryItem) {
				QueryItem queryField = (QueryItem) sub;

				// 右值为空时跳过该查询条件
				if (getOperateRightValue(queryField) == null) {
					continue;
				}

				// 创建查询条件子对象
				String queryConditionStr = createQueryConditionItem(queryField);

				// 组装查询条件到queryConditionItems中
				addQueryConditionItemToItems(queryField, queryConditionStr, queryConditionItems);
			} else {
				buildQueryConditionItems(sub, queryConditionItems);
			}
		}
	}

	/**
	 * 根据查询组件创建查询条件子对象
	 * 
	 * @param queryField 查询组件
	 * @return 查询条件子对象
	 */
	private String createQueryConditionItem(QueryItem queryField) {
		String queryConditionItem = "";
		String operator = queryField.getOperator();
		
		// A null operator leaves the condition as an empty string, which is still added and
		// assembled as ().
		if (operator != null && !operator.contains("like")) {	// 如果是比较型的查询条件子对像
			queryConditionItem = createCommonQueryConditionItem(queryField, operator);
		} else if (operator != null && operator.contains("like")) {
			String value = createLikeQueryConditionItem(queryField, operator);
			// For like operators, the percent signs are stripped from the operator and the pattern
			// follows it, e.g. key name, operator %like and value ab give name like  'ab%' .
			queryConditionItem = queryField.getAliasKey()+" "+operator.replace("%", "")+" "+(value != null ? value : ((MUIInput)queryField.getParent()).getValue());
		}
		return queryConditionItem;
	}

	/**
	 * 如果是比较型的查询条件子对像
	 * 
	 * @param queryField
	 * @param operator
	 * @return
	 */
	private String createCommonQueryConditionItem(QueryItem queryField, String operator) {
		String queryFieldKeyName = queryField.getAliasKey();
		String[] queryFieldKeyNameItems= queryFieldKeyName.split("\\.");
		// 得到实体
		DataObject dataObject = queryForm.getDataObject();
		// 得到查询条件子项的类型
		String queryConditionItemType =  getQueryFieldType(queryFieldKeyNameItems, dataObject, queryFieldKeyName, 0);
		String rightValue = String.valueOf(getOperateRightValue(queryField));
		// Comparisons are written with no spaces around the operator, and a right value that
		// NumberUtils.isNumber rejects is quoted, e.g. age > 18 gives age>18 and name = bob gives
		// name='bob'.
		if("String".equals(queryConditionItemType) || !NumberUtils.isNumber(rightValue)){
			rightValue = toQuotedLiteral(rightValue);
		}else if("Date".equals(queryConditionItemType)){
			
		}
		return queryFieldKeyName + operator + rightValue;
	}

	/**
	 * Wraps a value in single quotes and doubles any embedded quote, e.g. it's becomes 'it''s'.
	 */
	private static String toQuotedLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static String queryFieldType2(QueryForm queryForm, String queryConditionItem) {
		DataObject dataObject = queryForm.getDataObject();
		return "";
	}

	private static String getQueryFieldType1(DataObject o, String queryConditionItem) {
		return "";
	}

	private static String getQueryFieldType(String[] queryFieldKeyNameItems, DataObject dataObject, String queryFieldKeyName, int i) {
		i=i+1;
		Iterator it = dataObject.getType().getProperties().iterator();
		while (it.hasNext()) {
			it.next();
		}
		return null;
	}

	/**
	 * 如果是Like型的查询条件
	 * 
	 * @param queryField
	 * @param operator
	 * @return
	 */
	private String createLikeQueryConditionItem(QueryItem queryField, String operator) {
		// 单引号转义，防止拼接的条件被截断
		String valueTemp = getOperateRightValue(queryField).toString().replace("'", "''");
		String value = "";
		// The operator picks where the wildcard goes: like gives %v%, %like gives v%, and like%
		// gives %v. Any other operator containing like, such as not like, leaves the pattern empty
		// and yields ''.
		if (operator.equals("like")) {
			value = "%" + valueTemp + "%";
		} else if (operator.equals("%like")) {
			value = valueTemp + "%";
		} else if (operator.equals("like%")) {
			value = "%" + valueTemp;
		}
		if (value != null) {
			value = " '" + value + "' ";
		}
		return value;
	}

	/**
	 * 将查询条件子对象添加到queryConditionItems集合中
	 * 
	 * @param queryField
	 * @param queryConditionStr
	 * @param queryConditions
	 */
	private void addQueryConditionItemToItems(QueryItem queryField, String queryConditionStr, List<String> queryConditions) {
		// Only items whose valid flag is null, empty or exactly true are kept. Any other value,
		// such as false, drops the condition that was already built.
		if (queryField.getValid() == null || 
				(queryField.getValid() != null && queryField.getValid().equals("true")) || 
				(queryField.getValid() != null && queryField.getValid().equals(""))) {
			queryConditions.add(queryConditionStr);
		}
	}

	/**
	 * 组装查询条件子对象到一个字符串
	 * 
	 * @param queryConditionItems
	 * @return
	 */
	private String assembleQueryConditionItems(List<String> queryConditionItems) {
		String queryConditon = "";
		// Each item is parenthesised and items are joined with and, e.g. a=1 and b='x' give (a=1)
		// and (b='x'). An empty list gives an empty string.
		for (int i = 0; i < queryConditionItems.size(); i++) {
			queryConditon += "(" + queryConditionItems.get(i) + ")";
			if (i < queryConditionItems.size() - 1) {
				queryConditon += " and ";
			}
		}
		return queryConditon;
	}

	/**
	 * 得到操作的右值
	 * 
	 * @param queryFieldSub
	 * @return
	 */
	private Object getOperateRightValue(QueryItem queryFieldSub) {
		Object rightValue = null;
		// The parent MUIInput's value is cast to String and preferred; the item's own value is
		// used only when that is empty. Null is returned when both are empty, which makes the
		// caller skip the item. A parent that is not an MUIInput, or a non-String value, throws
		// ClassCastException.
		if (StringUtils.isNotEmpty((String) ((MUIInput) queryFieldSub.getParent()).getValue())) {
			rightValue = ((MUIInput) queryFieldSub.getParent()).getValue();
		} else {
			if (StringUtils.isNotEmpty(queryFieldSub.getValue())) {
				rightValue = queryFieldSub.getValue();
			}
		}
		return rightValue;
	}

}

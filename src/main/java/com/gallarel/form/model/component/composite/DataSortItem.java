/*
 * Holds one sort condition as a component with two annotated string attributes: a field name and a
 * direction. The nested enum lists the two directions and builds a fresh map from each to a
 * display label. convertOrderDirection normalizes a direction string to upper case so it can match
 * the enum names.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import javax.matrix.faces.component.MUIComponentBase;

import org.apache.commons.lang.StringUtils;

public class DataSortItem extends MUIComponentBase implements Serializable {

	// 排序方向
	@MatrixUIAttribute
	private String orderDirection;
	// 排序字段名称
	@MatrixUIAttribute
	private String orderFieldName;

	public enum OrderDirection {
		ASC, DESC;

		/**
		 * Builds a new EnumMap on each call, so callers may change the result freely; iteration
		 * follows enum order, ASC then DESC.
		 */
		public static Map<OrderDirection, String> getOrderDirectionMap() {
			EnumMap<OrderDirection, String> orderDirectionEnumMap = new EnumMap<OrderDirection, String>(OrderDirection.class);
			orderDirectionEnumMap.put(ASC, "正排序");
			orderDirectionEnumMap.put(DESC, "反排序");
			return orderDirectionEnumMap;
		}
	}

	public String getOrderDirection() {
		return orderDirection;
	}

	public void setOrderDirection(String orderDirection) {
		this.orderDirection = orderDirection;
	}

	public String getOrderFieldName() {
		return orderFieldName;
	}

	public void setOrderFieldName(String orderFieldName) {
		this.orderFieldName = orderFieldName;
	}

	/**
	 * Trims and then upper-cases, so " asc " becomes ASC; a null argument throws
	 * NullPointerException at trim before StringUtils is reached.
	 */
	public String convertOrderDirection(String ascOrDesc) {
		return StringUtils.upperCase(ascOrDesc.trim());
	}

	private static String family = "matrix.faces.DataSortType";

	public String getFamily() {
		return family;
	}

	public String getTagName() {
		return "DataSortItem";
	}
}

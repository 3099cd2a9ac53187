/*
 * Turns the primary-key metadata of an XsdClass into serialized key descriptions. buildCompositePk
 * copies a key-flagged Property into a ComplexPrimaryKeyValue and appends it to a composite key.
 * buildColumnsOfKey emits one not-null Column for a single id, or one per composite-key entry.
 * Column types pass through getColumnType, which maps Hibernate type names with XSDTypeUtil. The
 * two private list helpers wrap ListMatchUtils results into plain Property lists.
 */
package com.gallarel.form.entity.models.utils;

import com.gallarel.form.entity.models.ComplexPrimaryKey;
import com.gallarel.form.entity.models.ComplexPrimaryKeyValue;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.serialize.Column;
import com.gallarel.form.entity.models.serialize.Key;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class IdSerializationConverter {
	/**
	 * Properties without the primary-key flag are skipped, so calling this for every property of a
	 * class collects only the key parts; the xsd argument is not read.
	 */
	public static void buildCompositePk(XsdClass xsd,Property property,ComplexPrimaryKey compositeId) throws IllegalAccessException, InvocationTargetException {
		if (property.isPrimaryKey()) {
			compositeId.getList().add(buildComplexPrimaryKeyValue(property));
		}
	}
	private static ComplexPrimaryKeyValue buildComplexPrimaryKeyValue(Property property) throws IllegalAccessException, InvocationTargetException {
		ComplexPrimaryKeyValue cpk = new ComplexPrimaryKeyValue();
		// BeanUtils.copyProperties(dest, orig) copies each readable source property to the
		// same-named writable target property, so field names must line up between Property and
		// ComplexPrimaryKeyValue.
		BeanUtils.copyProperties(cpk, property);
		return cpk;
	}
	private static List<Property> getSubtractProperties(List<? extends Property> aList,List<? extends Property> bList){
		List<Property> models = new ArrayList<Property>();
		org.apache.commons.collections.CollectionUtils.addAll(models, ListMatchUtils.subtract(aList, bList).iterator());
		return models;
	}
	private static List<Property> getIntersectionProperties(List<? extends Property> aList,List<? extends Property> bList) {
		List<Property> models = new ArrayList<Property>();
		org.apache.commons.collections.CollectionUtils.addAll(models, ListMatchUtils.intersectionNoDuplication(aList, bList).iterator());
		return models;
	}
	public static String getColumnType(String typeName){
		// Null and empty names are returned unchanged, which keeps hibernateType2XsdType from ever
		// being called with null.
		if (typeName == null || typeName.equals("")) {
			return typeName;
		}
		// For example, "xsd:int" stays "xsd:int" and "integer" becomes "xsd:int"; an unknown name
		// comes back as given.
		if (typeName.startsWith("xsd")) {
			return typeName;
		}
		return XSDTypeUtil.hibernateType2XsdType(typeName);
	}
	public static Key buildColumnsOfKey(XsdClass xsd) throws IllegalAccessException, InvocationTargetException {
		Key id = new Key();
		// A single id takes priority: the composite branch runs only when getId() is null.
		if (xsd.getId() == null) {
			int i = 1;
			if (xsd == null || xsd.getCompositeId() == null) {
				return id;
			}
			for (Property p : xsd.getCompositeId().getList()) {
				Column column = new Column();
				column.setNot_null(true);
				column.setColumnType(getColumnType(p.getType().getName()));
				// Each column name is the upper-cased table name plus "_" plus the key's column
				// name, so table "order" with column "ID" gives "ORDER_ID".
				column.setName(xsd.getTableName().toUpperCase() + "_" + p.getColumnName());
				id.getColumns().add(column);
			}
			return id;
		}

		Column column = new Column();
		column.setNot_null(true);
		column.setColumnType(getColumnType(xsd.getId().getType().getName()));
		column.setName(xsd.getTableName().toUpperCase() + "_" + xsd.getId().getColumnName());
		id.getColumns().add(column);
		return id;
	}
}

/*
 * Prepares an XsdClassRootModel for visual editing. buildVisualPK turns each class's single or
 * composite primary key into ordinary Property entries flagged as primary keys, then clears the id
 * and the composite id. transformToVisualModel converts property types to XSD names, links each
 * property back to its class, and fills in missing class file locations with the root file's
 * directory. The key conversion has to run first, because it adds the properties that the later
 * loop visits.
 */
package com.gallarel.form.entity.models.utils;

import com.gallarel.form.entity.models.ComplexPrimaryKey;
import com.gallarel.form.entity.models.ComplexPrimaryKeyValue;
import com.gallarel.form.entity.models.PrimaryKey;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.PropertyType;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.entity.models.serialize.Column;
import com.gallarel.form.entity.models.serialize.KeyMany2One;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class ModelAdapter {
	private static boolean buildConnFlag = false;
	private static void buildConnectionToID() {
	}
	/**
	 * The model is rewritten in place, and every class ends with a null id and compositeId, so
	 * running this again on the same root finds no keys left to convert.
	 */
	private static void buildVisualPK(XsdClassRootModel root) throws IllegalAccessException, InvocationTargetException {
		for (XsdClass xsd : root.getXsdClasses()) {
			if (xsd.getId() !=null) {
				boolean isRef = false;
				if (!isRef) {
					PrimaryKey pk = xsd.getId();
					Property property = new Property();
					// The key's fields are copied by name with BeanUtils, then the column name and
					// primary-key flag are set explicitly. A separate PrimaryKey copy is kept on
					// the property so the key details survive after the id is cleared below.
					BeanUtils.copyProperties(property, pk);
					property.setColumnName(pk.getColumnName());
					property.setPrimaryKey(true);
					PrimaryKey pkProperty = new PrimaryKey();
					BeanUtils.copyProperties(pkProperty, xsd.getId());
					property.setPkProperty(pkProperty);
					property.setParentClass(xsd);
					xsd.getProperties().add(property);
				}
			}else if(xsd.getCompositeId() != null){
				ComplexPrimaryKey cpk = xsd.getCompositeId();
				List<Property> temp = xsd.getProperties() == null?new ArrayList<Property>():xsd.getProperties();
				if (cpk.getList() != null) {
					boolean isRef = false;
					if (!isRef) {
						for (ComplexPrimaryKeyValue cpkValue : cpk.getList()) {
							Property property = new Property();
							BeanUtils.copyProperties(property, cpkValue);
							property.setPrimaryKey(true);
							temp.add(property);
						}
					}
				}
				if (cpk.getKlist() != null) {
					// Each column of every many-to-one key part becomes its own key property,
					// taking its name, column name, length, not-null flag and type from the
					// Column.
					for (KeyMany2One keyM2O : cpk.getKlist()) {
						for (Column column : keyM2O.getColumns()) {
							boolean isRef = false;
							if (!isRef) {
								Property property = new Property();
								property.setPrimaryKey(true);
								property.setName(column.getPropertyName());
								property.setColumnName(column.getName());
								property.setLength(column.getLength());
								property.setNotNull(column.isNot_null());
								PropertyType type = new PropertyType();
								type.setName(column.getColumnType());
								property.setType(type);
								temp.add(property);
							}
							
						}
					}
					xsd.setProperties(temp);
				}
				
				
				
			}
			// Both key fields are cleared for every class, whichever branch ran, so later code
			// sees keys only as flagged properties.
			xsd.setId(null);
			xsd.setCompositeId(null);
		}
	}
	public static void transformToVisualModel(XsdClassRootModel root) throws IllegalAccessException, InvocationTargetException{
		buildVisualPK(root);
		// Backslashes are normalised so the directory can be cut at the last '/', e.g.
		// C:\models\a.xml gives "C:/models". The location must contain at least one separator, or
		// substring receives -1 and throws.
		String dsLocation = root.getFileLocation().replace('\\', '/');
		String xsdFileLocation = dsLocation.substring(0, dsLocation.lastIndexOf('/'));
		for (XsdClass xsd : root.getXsdClasses()) {
			xsd.changeHibernateType2XsdType();
			for (Property p : xsd.getProperties()) {
				p.setParentClass(xsd);
			}
			String location = xsd.getFileLocation();
			// Only blank locations are filled, so a class that already names its own location
			// keeps it.
			if (location == null || location.trim().length() == 0) {
				xsd.setFileLocation(xsdFileLocation);
			}
			
		}
	}
}

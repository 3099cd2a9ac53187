/*
 * Builds an XsdClass description of an entity from its EntityInfo and property list. It first
 * derives a namespace from the entity's qualified name, then maps the key properties to either a
 * composite id or a single generated id, and finally appends every non-key property. Each property
 * type is rendered by getDataTypeValue, either as a data-source type name or as an "xsd:"-prefixed
 * schema type, depending on isDS. Lengths are copied only for type codes listed by
 * getHasLengthPropertyType.
 */
package com.gallarel.form.entity;

import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.entity.models.ComplexPrimaryKey;
import com.gallarel.form.entity.models.ComplexPrimaryKeyValue;
import com.gallarel.form.entity.models.PrimaryKey;
import com.gallarel.form.entity.models.PrimaryKeyGenerator;
import com.gallarel.form.entity.models.PrimaryKeyGeneratorParam;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.PropertyType;
import com.gallarel.form.entity.models.XsdClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityHelper {
	
	/**
	 * Type codes, held as strings, whose properties carry a length; callers compare them with
	 * property.getType()+"", so an Integer code of 9 matches the entry "9".
	 */
	private List getHasLengthPropertyType()
	{
		List lengthArray = new ArrayList();
		lengthArray.add("1");
		lengthArray.add("2");
		lengthArray.add("3");
		lengthArray.add("4");
		lengthArray.add("5");
		lengthArray.add("9");
		return lengthArray;
	}
	
	
	
	public XsdClass convertXsdClass(EntityInfo entityInfo,List properties,boolean isDS){
		// 判断是否有长度的属性类型
		List lengthArray = getHasLengthPropertyType();
		
		XsdClass xsdCls = new XsdClass();
		xsdCls.setCacheType(entityInfo.getCacheType());
		xsdCls.setLazy("false");
		xsdCls.setTableName(entityInfo.getTableName());
		//设置命名空间
		String entity = entityInfo.getEntity();
		int index=entity.lastIndexOf(".");
		entity = entity.substring(0, index);
		entity = entity.replace(".", "/");
		entity = "http://"+entity;
		xsdCls.setNamespace(entity);
		xsdCls.setTargetNamespace(entity);
		xsdCls.setName(entityInfo.getMid());
		Map<String, String> nameSpaces = new HashMap<String, String>();
		nameSpaces.put("xsd", "http://www.w3.org/2001/XMLSchema");
		nameSpaces.put("tns", entity);
		xsdCls.setNamspaces(nameSpaces);
		// Key properties are gathered first so that their count decides between a composite id
		// (more than one), a single id (exactly one) or no id at all (none).
		List keyItems = new ArrayList();
		for (Iterator iter = properties.iterator(); iter.hasNext();) {
			EntityProperty property = (EntityProperty) iter.next();
			if (property.getIsKey()) {
				keyItems.add(property);
			}
		}
		
		//设置主键
		if (keyItems.size() > 1) {
			// 复合主键
			ComplexPrimaryKey compositeKey = new ComplexPrimaryKey();
			// Each key part is added both to the composite id and to the general property list, so
			// it appears in both places.
			xsdCls.setCompositeId(compositeKey);
			for (Iterator iter = keyItems.iterator(); iter.hasNext();) {
				EntityProperty property = (EntityProperty) iter.next();
				ComplexPrimaryKeyValue pkValue = new ComplexPrimaryKeyValue();
				pkValue.setName(property.getMid());
				pkValue.setColumnName(property.getColName());
				PropertyType type = new PropertyType();
				Integer dataType = property.getType();
				if (dataType != null) {
					type.setName(getDataTypeValue(dataType,isDS));
				}
				pkValue.setType(type);
				pkValue.setPrimaryKey(true);
				if(property.getType()!=null&&lengthArray.contains(property.getType()+""))
				{
					pkValue.setLength(property.getLength());
				}
				compositeKey.getList().add(pkValue);
				xsdCls.getProperties().add(pkValue);
				
			}
		} else if (keyItems.size() == 1) {
			// 单主键
			EntityProperty property = (EntityProperty) keyItems.get(0);
			// With a single key, the generator class is the entity's key strategy; only the
			// "sequence" strategy gets a parameter holding the sequence name.
			PrimaryKey pk = new PrimaryKey();
			PrimaryKeyGenerator generator = new PrimaryKeyGenerator();
			generator.set_class(entityInfo.getKeyStrategy());
			if ("sequence".equals(entityInfo.getKeyStrategy())) {
				if (generator.getParam() == null) {
					PrimaryKeyGeneratorParam param = new PrimaryKeyGeneratorParam();
					generator.setParam(param);
				}
				generator.getParam().setName(entityInfo.getSequenceName());
			}
			pk.setGenerator(generator);
			pk.setColumnName(property.getColName());
			xsdCls.setId(pk);
			Property p = new Property();
			p.setName(property.getMid());
			p.setColumnName(property.getColName());
			PropertyType type = new PropertyType();
			Integer dataType = property.getType();
			if (dataType != null) {
				type.setName(getDataTypeValue(dataType,isDS));
			}
			p.setType(type);
			// The key property keeps a link to its PrimaryKey and is flagged as primary, unlike
			// the plain properties added later.
			p.setPkProperty(pk);
			p.setPrimaryKey(true);
			if (property.getType() != null && lengthArray.contains(property.getType() + "")) {
				p.setLength(property.getLength());
			}
			xsdCls.getProperties().add(p);
		}
		
		// Second pass: key properties are skipped because they were already added above; in DS
		// mode, properties not marked as columns are dropped as well.
		for (Iterator iter = properties.iterator(); iter.hasNext();) {
			EntityProperty property = (EntityProperty) iter.next();
			if(isDS&&!property.getIsCol())
				continue;
			if(property.getIsKey())
				continue;
			Property p = new Property();
			p.setName(property.getMid());
			p.setColumnName(property.getColName());
			PropertyType type = new PropertyType();
			Integer dataType = property.getType();
			if (dataType != null) {
				type.setName(getDataTypeValue(dataType,isDS));
			}
			p.setType(type);
			if (property.getType() != null && lengthArray.contains(property.getType() + "")) {
				p.setLength(property.getLength());
			}
			xsdCls.getProperties().add(p);
			
		}
		return xsdCls;
	}
	
	
	/**
	 * The Integer type is unboxed here; callers check it for null first. The "xsd:" prefix matches
	 * the "xsd" namespace registered in convertXsdClass.
	 */
	private String getDataTypeValue(int type, boolean isDs) {
		if (isDs) {
			return DataType.getDsTypeValue(type);
		} else {
			return "xsd:" + DataType.getXsdTypeValue(type);
		}
	}
	
	

}

/*
 * Turns an entity description and its property list into an XsdClass: namespace and name come from
 * the entity, key properties become either a composite id or a single id with a generator, and the
 * remaining properties follow as plain properties. Key properties enter the property list first,
 * then the rest in input order. The isDS flag picks the type-name mapping and also drops
 * non-column properties from the plain pass.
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

/**
 * 实体辅助工具
 */
public class EntityHelper {
	/**
	 * 取得有数据长度的Id是列表
	 */
	private List getHasLengthPropertyType(){
		// Type codes are held as strings because callers test contains(getType().toString()); only
		// properties whose type code is listed get their length copied.
		List lengthArray = new ArrayList();
		lengthArray.add("1");
		lengthArray.add("2");
		lengthArray.add("3");
		lengthArray.add("4");
		lengthArray.add("5");
		lengthArray.add("9");
		
		return lengthArray;
	}
	/**
	 * 配置实体并输出xsdClass
	 */
	public XsdClass convertXsdClass(EntityInfo entityInfo,List properties,boolean isDS){
		List lengthArray = this.getHasLengthPropertyType();
		//序列化的对象定义
		XsdClass xsdCls = new XsdClass();
		xsdCls.setCacheType(entityInfo.getCacheType());
		xsdCls.setLazy("false");
		xsdCls.setTableName(entityInfo.getTableName());
		EntityProperty property = null;
		String entity = entityInfo.getEntity();
		int index = entity.lastIndexOf(".");
		entity = entity.substring(0,index);
		entity = entity.replace(".", "/");
		entity = "http://"+entity;
		xsdCls.setNamespace(entity);
		xsdCls.setTargetNamespace(entity);
		
		String name = entityInfo.getMid();
		xsdCls.setName(name);
		Map<String,String> nameSpaces = new HashMap<String,String>();
		// This xsd prefix matches the "xsd:" that getDataTypeValue puts on non-DS type names.
		nameSpaces.put("xsd", "http://www.w3.org/2001/XMLSchema");
		nameSpaces.put("tns", entity);
		xsdCls.setNamspaces(nameSpaces);
		// Collected first so the key count decides the id form: more than one means composite,
		// exactly one means a single id, and none means no id is set at all.
		List keyItems = new ArrayList();
		for(Iterator iter = properties.iterator();iter.hasNext();){
			property = (EntityProperty) iter.next();
			if(property.getIsKey()){
				keyItems.add(property);
			}
		}
		if(keyItems.size() > 1){
			//复合键
			ComplexPrimaryKey compositeKey = new ComplexPrimaryKey();
			xsdCls.setCompositeId(compositeKey);
			for(Iterator iter = keyItems.iterator();iter.hasNext();){
				EntityProperty embeddedProperty = (EntityProperty) iter.next();
				ComplexPrimaryKeyValue pkValue = new ComplexPrimaryKeyValue();
				pkValue.setName(embeddedProperty.getMid());
				pkValue.setColumnName(embeddedProperty.getColName());
				PropertyType type = new PropertyType();
				Integer dataType = embeddedProperty.getType();
				// A null type code leaves the PropertyType without a name and keeps
				// getDataTypeValue's int parameter from unboxing null.
				if(dataType != null){
					type.setName(this.getDataTypeValue(dataType, isDS));
				}
				pkValue.setType(type);
				pkValue.setPrimaryKey(true);
				if(embeddedProperty.getType() != null && lengthArray.contains(embeddedProperty.getType().toString())){
					pkValue.setLength(embeddedProperty.getLength());
				}
				// Each key part goes both into the composite key and into the ordinary property
				// list.
				compositeKey.getList().add(pkValue);
				xsdCls.getProperties().add(pkValue);
			}
		}
		else if(keyItems.size() == 1){
			property = (EntityProperty) keyItems.get(0);
			PrimaryKey pk = new PrimaryKey();
			PrimaryKeyGenerator generator = new PrimaryKeyGenerator();
			// The key strategy string is passed through as the generator class; only "sequence"
			// also gets a parameter carrying the sequence name.
			generator.set_class(entityInfo.getKeyStrategy());
            if("sequence".equals(entityInfo.getKeyStrategy())){
                // Creates a parameter only when the generator has none, so getParam() is not null
                // on the next line.
                if(generator.getParam() == null){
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
			if(dataType != null){
				type.setName(this.getDataTypeValue(dataType, isDS));
			}
			p.setType(type);
			p.setPkProperty(pk);
			p.setPrimaryKey(true);
			if(property.getType() != null && lengthArray.contains(property.getType().toString())){
				p.setLength(property.getLength());
			}
			xsdCls.getProperties().add(p);
		}

		for(Iterator iter = properties.iterator();iter.hasNext();){
			property = (EntityProperty) iter.next();
			// In DS mode non-column properties are dropped here, but key properties were already
			// added above whatever getIsCol says.
			if(isDS && !property.getIsCol()){
				continue;
			}
			// Key properties were handled above, so skipping them keeps each from being added
			// twice.
			if(property.getIsKey()){
				continue;
			}
			Property p = new Property();
			p.setName(property.getMid());
			p.setColumnName(property.getColName());
			PropertyType type = new PropertyType();
			Integer dataType = property.getType();
			if(dataType != null){
				type.setName(this.getDataTypeValue(dataType, isDS));
			}
			p.setType(type);
			if(property.getType() != null && lengthArray.contains(property.getType().toString())){
				p.setLength(property.getLength());
			}
			xsdCls.getProperties().add(p);
		}
		return xsdCls;
	}
	/**
	 * DS mode returns the DS type name unchanged; otherwise the XSD type name gets the prefix, so
	 * a returned name N becomes "xsd:N".
	 */
	private String getDataTypeValue(int type,boolean isDs){
		if(isDs){
			return DataType.getDsTypeValue(type);
		}else{
			return "xsd:" + DataType.getXsdTypeValue(type);
		}
	}
	
}

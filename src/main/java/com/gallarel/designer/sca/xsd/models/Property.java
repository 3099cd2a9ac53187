/*
 * Models one element inside a complex type's sequence: its name, type, occurrence bounds,
 * description, free-form comment, length and owning class. ModelUtil fills it while parsing and
 * reads it back when writing. getTypeIndex uses the parent class's schema to turn the type's
 * prefix into a namespace.
 */
package com.gallarel.designer.sca.xsd.models;

import com.alnerex.designer.sca.assemble.model.BaseModel;

import java.util.List;

/**
 * 类属性
 * 
 */
public class Property extends BaseModel {
	/**
	 * name:属性名
	 */
	String name;
	/**
	 * type：属性类型
	 */
	PropertyType type;

	/**
	 * maxOccurs：最大出现的次数
	 */
	String maxOccurs;
	/**
	 * minOccurs：最少出现的次数
	 */
	String minOccurs;
	/**
	 * desc:属性描述 <annotoation><documentation>...</documentation></annotation>
	 */
	String desc;

	/**
	 * Free-form note stored in the annotation after the desc text; ModelUtil escapes its line
	 * breaks and tabs when writing.
	 */
	String comment;
	/**
	 * 父类
	 */
	BaseClass parentClass;
	/**
	 * 属性长度
	 */
	Integer length;

	/**
	 * Used by ModelUtil, which sets name, bounds, type and parent afterwards.
	 */
	public Property() {

	}

	/**
	 * Builds its own PropertyType from the full type string and links that type back to this
	 * property, so both sides of the link are set from the start.
	 */
	public Property(String name, String desc, String minOccurs,
			String maxOccurs, String typeStr, BaseClass pClass) {
		PropertyType pt = new PropertyType();
		pt.setName(typeStr);
		pt.setProperty(this);
		this.type = pt;
		this.name = name;
		this.desc = desc;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.parentClass = pClass;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		// desc must not be null because equals is called on it; an equal value returns early.
		if(desc.equals(this.desc)){
			return;
		}
		String oldDesc = this.desc;
		this.desc = desc;
	}

	public void setMinAndMaxOccurs(String min, String max) {
		setMinOccurs(min);
		setMaxOccurs(max);
	}

	public String getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(String maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public String getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(String minOccurs) {
		this.minOccurs = minOccurs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if(name.equals(this.name)){
			return;
		}
		String oldName = this.name;
		this.name = name;
	}

	public BaseClass getParentClass() {
		return parentClass;
	}

	public void setParentClass(BaseClass parentClass) {
		this.parentClass = parentClass;
	}

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	/**获得Schema所有类型中该属性类型的序号
	 * 
	 * @param allTypes: Schema中的所有类型
	 * @return
	 */
	public int getTypeIndex(List<XsdTypeInfo> allTypes) {
		// A namespace is resolved only for non-simple types, through the parent class's schema
		// prefix map; simple types are matched against the XML Schema namespace instead.
		String namespace = null;
		if (!getType().isSimpleType()) {
			namespace = getParentClass().getSchema().getNamspaces().get(
					getType().getPrefix());
		}
		int value = 0;
		for (XsdTypeInfo t : allTypes) {
			if (getType().isSimpleType()
					? t.getTargetNamespace().equals(
							"http://www.w3.org/2001/XMLSchema")
							&& t.getTypeName().equals(getType().getTypeName())
					: t.getTargetNamespace().equals(namespace) && t
							.getTypeName().equals(getType().getTypeName())) {
				break;
			}
			// Counts the entries before the first match, so the result is the match's position,
			// and with no match it equals allTypes.size(). Example: types [A, B, C] with a match
			// at B give 1.
			value++;
		}
		return value;
	}
	
	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}

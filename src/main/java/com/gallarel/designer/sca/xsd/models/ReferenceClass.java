/*
 * A class defined in another schema file and brought in by include or import; it takes the loaded
 * file's main class data, points each property at itself as parent, and keeps the schemaLocation
 * text used to reach it.
 */
package com.gallarel.designer.sca.xsd.models;

/**
 * 外部的被引用的类
 * 
 * 
 */
public class ReferenceClass extends BaseClass {
	String schemaLocation;
	
	public ReferenceClass(MainClass mainClass){
		this.setDesc(mainClass.getDesc());
		this.setName(mainClass.getName());
		this.setProperties(mainClass.getProperties());
		this.setSchema(mainClass.getSchema());
		this.setNamespace(mainClass.getNamespace());
		for(Property p:mainClass.getProperties()){
			p.setParentClass(this);
		}
	}
	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

}

/*
 * The schema's own complex type, which adds index-based insertion and removal on the property list
 * it inherits.
 */
package com.gallarel.designer.sca.xsd.models;

/**
 * 主类
 * 
 * 
 */
public class MainClass extends BaseClass {
	public void removeProperty(Property property) {
		getProperties().remove(property);
	}

	public void addProperty(int index, Property property){
		getProperties().add(index, property);
	}
	
}

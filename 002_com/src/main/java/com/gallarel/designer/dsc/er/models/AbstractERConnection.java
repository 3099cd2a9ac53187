/*
 * Models a link between two XsdClass entities in the ER designer, carrying a foreign-key name, a
 * Property-to-Property map, a cascade setting, a parent-id flag and the name and description of a
 * foreign-key entity property. Source and target must be set before their getters are called,
 * since both getters throw when the field is null. Of the property-sheet style methods, only the
 * foreign-key name can be read and written by ID, and writing it goes through setForeignKeyName so
 * a change event is fired.
 */
package com.gallarel.designer.dsc.er.models;

import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AbstractERConnection extends AbstractGraphicalBaseModel implements Serializable  {
	protected String foreignKeyName="";	
	
	/**
	 * setReferences swaps in the caller's map and getReferences returns the held map itself, so
	 * changes made through either are shared.
	 */
	protected Map<Property, Property> references=new HashMap<Property, Property>();
	
	public static final String MODEL_FOREIGN_KEY_NAME = "model_foreign_key_name";	
	public static final String MODEL_FOREIGN_KEY_MAPPING = "model_foreign_key_mapping";
	
  	protected  XsdClass source; 
  	protected XsdClass target;	
  	protected String cascade;
  	protected boolean hasParentId=true;
  	protected String fkEntityPropertyName;
  	protected String fkEntityPropertyDesc;
  	
  	public AbstractERConnection(){
  		int i = references.size();
  	}
  	/**
  	 * Throws a RuntimeException instead of returning null, so a caller gets a non-null result only
  	 * after setSource has been given a non-null model; getTarget works the same way for the
  	 * target.
  	 */
  	public XsdClass getSource() {
  		if(source==null)  {
  			RuntimeException e =new RuntimeException("连线源是空的");
  			throw e;
  		}
  	  return source;
  	}
  	public XsdClass getTarget() {
  		if(target==null)  {
  			RuntimeException e =new RuntimeException("连线目标是空的");
  			throw e;
  		}
  	  return target;
  	}
  	public void setSource(XsdClass model) {
  		this.source=model;
  	}
  	public void setTarget(XsdClass model) {
  		this.target=model;
  	}
	public Object getEditableValue()
	{
		return this;
	}
	
	 
	/**
	 * The event carries a null old value, so listeners see only the new name.
	 */
	public void setForeignKeyName(String foreignKeyName) {
		 
		this.foreignKeyName = foreignKeyName;
		this.firePropertyChange(MODEL_FOREIGN_KEY_NAME, null, foreignKeyName);
	}
	public String getForeignKeyName() {		
		return this.foreignKeyName;
	}
	
	public Map<Property,Property> buildReferences(){
		
		return null;
	}
	
	public void setReferences(Map<Property,Property> references){
		this.references=references;
	}
	private boolean isReferenceExist(Property targetProperty) {
		boolean bResult = false;
		Iterator<Map.Entry<Property, Property>> itr = references.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<Property,Property> entry = itr.next();
			if (entry.getKey()==targetProperty){
				bResult=true;
				break;
			}
		}
		return bResult;
	}
	
	 
	/**
	 * Only MODEL_FOREIGN_KEY_NAME yields a value; any other ID, MODEL_FOREIGN_KEY_MAPPING
	 * included, gives null.
	 */
	public Object getPropertyValue(Object propertyId)
	{
		if(propertyId==MODEL_FOREIGN_KEY_NAME)
			return this.getForeignKeyName();
		else 	
			return null;
	}
	 
	public boolean isPropertySet(Object propertyId)
	{
		if(propertyId==MODEL_FOREIGN_KEY_NAME)
			return true;		
		else
			return false;
	}
	 
	public void resetPropertyValue(Object propertyId) {}
	 
	/**
	 * Other IDs are ignored, and for the handled ID the value must be a String or null, or the
	 * cast throws ClassCastException.
	 */
	public void setPropertyValue(Object propertyId, Object value)
	{
		if(propertyId==MODEL_FOREIGN_KEY_NAME)
		{
			this.setForeignKeyName((String) value);
		} 
	}
	

	 

	public Map<Property,Property> getReferences(){
		return references;
	}
	
	/**
	 * Stores "none" on the first read while unset, so later reads, and reads after
	 * setCascade(null), also give "none".
	 */
	public String getCascade() {
		if(cascade==null)
			cascade="none";
		return cascade;
	}
	public void setCascade(String cascade) {
		this.cascade = cascade;
	}
	public String getFkEntityPropertyName() {
		return fkEntityPropertyName;
	}
	public void setFkEntityPropertyName(String fkEntityPropertyName) {
		this.fkEntityPropertyName = fkEntityPropertyName;
	}
	public String getFkEntityPropertyDesc() {
		return fkEntityPropertyDesc;
	}
	public void setFkEntityPropertyDesc(String fkEntityPropertyDesc) {
		this.fkEntityPropertyDesc = fkEntityPropertyDesc;
	}
	public boolean isHasParentId() {
		return hasParentId;
	}
	public void setHasParentId(boolean hasParentId) {
		this.hasParentId = hasParentId;
	}
}

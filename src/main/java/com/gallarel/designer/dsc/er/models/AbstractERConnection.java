/*
 * Connection model between a source and a target XsdClass, carrying a foreign key name, a map from
 * foreign key property to referenced property, a cascade setting, and a foreign key property name
 * and description. The foreign key name is the only value exposed through the id-based property
 * methods, and setting it fires a change event.
 */
package com.gallarel.designer.dsc.er.models;

import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AbstractERConnection extends AbstractGraphicalBaseModel  implements Serializable{
    
    /**外键名*/
    protected String foreignKeyName = ""; //$NON-NLS-1$
    
    /** 外键与引用字段的映射 */
    protected  Map<Property, Property> references = new HashMap<Property, Property>();
    
    /** 外键标识*/
    public static final String MODEL_FOREIGN_KEY_NAME = "model_foreign_key_name";
    
    public static final String MODEL_FOREIGN_KEY_MAPPING = "model_foreign_key_mapping";
    
    /**源头*/
    protected XsdClass source;
    
    /**目标*/
    protected XsdClass target;
    
    /** 级联操作参数 */
    protected String cascade;
    
    protected boolean hasParentId = true;
    
    /** 外键属性名 */
    protected String fkEntityPropertyName;
    /** 外键属性描述 */
    protected String fkEntityPropertyDesc;
    
    public AbstractERConnection() {
        references.size();
    }

    /**
     * Throws RuntimeException rather than returning null, so callers must set the source before
     * reading it; getTarget behaves the same way.
     */
    public XsdClass getSource() {
        if(source == null)
            throw new RuntimeException("连线源是空的");
        return source;
    }

    public XsdClass getTarget() {
        if(target == null)
            throw new RuntimeException("连线目标是空的");
        return target;
    }

    public void setSource(XsdClass model) {
        source = model;
    }

    public void setTarget(XsdClass model) {
        target = model;
    }
    
    public Object getEditableValue() {
        return this;
    }
    
    /**
     * Reports the change under MODEL_FOREIGN_KEY_NAME through the inherited firePropertyChange,
     * passing null as the old value rather than the previous name.
     */
    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
        firePropertyChange(MODEL_FOREIGN_KEY_NAME, null, foreignKeyName);
    }
    
    public String getForeignKeyName() {
        return foreignKeyName;
    }
    
    public Map<Property, Property> buildReferences()
    {
        
        return null;
    }
    
    /**
     * @param references 要设置的 references
     */
    public void setReferences(Map<Property, Property> references)
    {
        // Replaces the map instance, so later edits the caller makes to that map show up here, and
        // getReferences hands out the same live map.
        this.references = references;
    }
    
    private boolean isReferenceExist(Property targetProperty)
    {
        for (Map.Entry<Property, Property> entry : references.entrySet())
        {
            if(entry.getKey() == targetProperty){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compares id by reference, so only the MODEL_FOREIGN_KEY_NAME constant, or an equal string
     * literal which Java interns, matches; any other id gives null.
     */
    public Object getPropertyValue(Object id) {
        if (id == MODEL_FOREIGN_KEY_NAME) {
            return getForeignKeyName();
        }
        return null;
    }
    
    /**
     * Reports only the foreign key name as set, matched by reference as in getPropertyValue.
     */
    public boolean isPropertySet(Object id) {
        if (id == MODEL_FOREIGN_KEY_NAME) {
            return true;
        }
        return false;
    }
    
    /**
     * Casts value to String, so a non-String value for this id throws ClassCastException; other
     * ids are ignored.
     */
    public void setPropertyValue(Object id, Object value) {
        if (id == MODEL_FOREIGN_KEY_NAME) {
            setForeignKeyName((String) value);
        } 
    }
    
    public void resetPropertyValue(Object id) {
    }
    
    public Map<Property, Property> getReferences(){
        return references;
    }

    /**
     * Lazily replaces a null cascade with "none" and stores it, so after the first read the field
     * is no longer null.
     */
    public String getCascade()
    {
        if(null == cascade) cascade = "none";
        return cascade;
    }

    public void setCascade(String cascade)
    {
        this.cascade = cascade;
    }

    /**
     * get 外键属性名
     * @return 外键属性名 String
     */
    public String getFkEntityPropertyName()
    {
        return fkEntityPropertyName;
    }

    /**
     * 外键属性名
     * @param fkEntityPropertyName 外键属性名
     */
    public void setFkEntityPropertyName(String fkEntityPropertyName)
    {
        this.fkEntityPropertyName = fkEntityPropertyName;
    }

    /**
     * get 外键属性描述
     * @return 外键属性描述 String
     */
    public String getFkEntityPropertyDesc()
    {
        return fkEntityPropertyDesc;
    }

    /**
     * 外键属性描述
     * @param fkEntityPropertyDesc 外键属性描述
     */
    public void setFkEntityPropertyDesc(String fkEntityPropertyDesc)
    {
        this.fkEntityPropertyDesc = fkEntityPropertyDesc;
    }

    public boolean isHasParentId()
    {
        return hasParentId;
    }

    public void setHasParentId(boolean hasParentId)
    {
        this.hasParentId = hasParentId;
    }
}

/*
 * Holds one column type entry: a name, a logical name, a qualified name, whether a size applies,
 * and a java.sql.Types code. Only the qualified name can change after construction, through
 * setQName.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.form.entity.table.IColumnType;

import java.io.Serializable;

public class ColumnType implements IColumnType, Serializable {
    
    private String name;
    private String logicalName;
    private boolean supportSize;
    private int type;
    private String qName;

    public ColumnType(String name, String logicalName, String qName, boolean supportSize, int type) {
        this.name = name;
        this.logicalName = logicalName;
        this.qName = qName;
        this.supportSize = supportSize;
        this.type = type;
    }
    
    public String getName() {
        return name;
    }
    public String getLogicalName() {
        return logicalName;
    }
    public boolean supportSize() {
        return supportSize;
    }
    public int getType() {
        return type;
    }
    
    /**
     * Renders as the logical name then the name, e.g. "type_bigint - xsd:long".
     */
    public String toString(){
        return getLogicalName() + " - " + getName();
    }

    public String getQName() {
        return qName;
    }

    public void setQName(String name) {
        qName = name;
    }
}

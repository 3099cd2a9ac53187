/*
 * Describes a column type by name, logical name, size support and type code.
 */
package com.gallarel.form.entity.table;

/**
 * 列类型定义
 */
public interface IColumnType {
    public String getName();
    public String getLogicalName();
    public boolean supportSize();
    public int getType();
}

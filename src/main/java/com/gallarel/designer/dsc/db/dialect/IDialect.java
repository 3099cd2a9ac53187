package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.form.entity.table.IColumnType;

/**
 * 数据库类型接口
 */
public interface IDialect {
    
    /**
     * 根据jdbc类型取字段类型
     */
    public IColumnType getColumnType(int type);
    
    
    /**
     * 取全部字段类型
     */
    public IColumnType[] getColumnTypes();

}

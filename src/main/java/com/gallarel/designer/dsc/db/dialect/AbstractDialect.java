package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.form.entity.table.IColumnType;

/**
 * A dialect over a fixed table of column types; a JDBC type code is looked up in that table.
 */
public abstract class AbstractDialect implements IDialect {
    private IColumnType[] columnTypes;

    protected AbstractDialect(IColumnType[] columnTypes) {
        this.columnTypes = columnTypes;
    }

    /**
     * The first entry with the given java.sql.Types code, or null when the table has none.
     */
    public IColumnType getColumnType(int type) {
        for (IColumnType t : columnTypes) {
            if (t.getType() == type)
                return t;
        }
        return null;
    }

    public IColumnType[] getColumnTypes() {
        return columnTypes;
    }
}

/*
 * Dialect whose column types are supplied by the caller.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.form.entity.table.IColumnType;

public class XSDDialects extends AbstractDialect{
    public XSDDialects(IColumnType[] types) {
        super(types);
    }

}

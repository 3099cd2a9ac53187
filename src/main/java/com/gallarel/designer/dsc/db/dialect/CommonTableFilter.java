/*
 * Table filter that lets everything through: the list-taking filterTable and filterTableName
 * return the very list they were given, unfiltered.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.designer.dsc.er.models.TableModel;

import java.util.List;

public class CommonTableFilter extends TableFilter{
    private static final String[] TABLE_TYPES = null;
    
    public CommonTableFilter(){
        super();
    }
    
    public CommonTableFilter(List<TableModel> tables) {
        super(tables);
    }
    @Override
    public List<TableModel> filterTable() {
        return null;
    }

    @Override
    public String[] getTableTypes() {
        return TABLE_TYPES;
    }

    /**
     * Returns the argument itself rather than a copy, so edits to the result change the caller's
     * list.
     */
    @Override
    public List<TableModel> filterTable(List<TableModel> tables)
    {
        return tables;
    }

    @Override
    public List<String> filterTableName(List<String> tableNames)
    {
        return tableNames;
    }

}

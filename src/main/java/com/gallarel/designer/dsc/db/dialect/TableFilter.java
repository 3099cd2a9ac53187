/*
 * Base for table filters: it holds an optional table list, set by the constructor, for the
 * no-argument filterTable, and declares filters over table models and names plus the table types
 * to report.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.designer.dsc.er.models.TableModel;

import java.util.List;

public abstract class TableFilter {
    
    protected List<TableModel> tables;
    
    public TableFilter(){
    }
    
    public TableFilter(List<TableModel> tables) {
        this.tables = tables;
    }
    
    public abstract List<TableModel> filterTable();
    public abstract List<TableModel> filterTable(List<TableModel> tables);
    public abstract List<String> filterTableName(List<String> tableNames);
    
    public abstract String[] getTableTypes();
}

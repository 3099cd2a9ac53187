/*
 * Drops tables and names whose lower-cased name begins with "bin$" and reports TABLE and VIEW as
 * the table types. filterTable() reads the list given to the constructor, while the other two
 * filter methods work on the list passed in and return a new list.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.designer.dsc.er.models.TableModel;

import java.util.ArrayList;
import java.util.List;

public class OracleTableFilter extends TableFilter {
    private static final String FLASH_BACK_TABLE_PREFIX = "bin$";
    private static final String[] TABLE_TYPES = {
        "TABLE",
        "VIEW",
    };
    
    public OracleTableFilter() {
    }
    
    public OracleTableFilter(List<TableModel> tables) {
        super(tables);
    }
    
    public List<TableModel> filterTable() {
        List<TableModel> result = new ArrayList<TableModel>();
        // With the no-argument constructor, tables stays null, so this loop needs the list
        // constructor to have been used.
        for (TableModel t : tables) {
            // Lower-casing first makes the prefix test case-insensitive, e.g. "BIN$X1" is dropped
            // while "BINS" is kept.
            if (!t.getTableName().toLowerCase().startsWith(FLASH_BACK_TABLE_PREFIX)) {
                result.add(t);
            }
        }
        return result;
    }

    public String[] getTableTypes() {
        return TABLE_TYPES;
    }

    @Override
    public List<TableModel> filterTable(List<TableModel> tables) {
        List<TableModel> result = new ArrayList<TableModel>();
        for (TableModel t : tables) {
            if (!t.getTableName().toLowerCase().startsWith(FLASH_BACK_TABLE_PREFIX)) {
                result.add(t);
            }
        }
        return result;
    }
    
    @Override
    public List<String> filterTableName(List<String> tableNames)
    {
        List<String> result = new ArrayList<String>();
        for (String t : tableNames) {
            if (!t.toLowerCase().startsWith(FLASH_BACK_TABLE_PREFIX)) {
                result.add(t);
            }
        }
        return result;
    }
}

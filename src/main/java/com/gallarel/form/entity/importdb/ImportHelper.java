/*
 * Wraps DatabaseInfo for callers. Each method builds a fresh DatabaseInfo on the given connection
 * and sets its schema, then lists table names, finds one table's basic model, or fills in that
 * model's columns; the first two methods also turn views on. loadTableModel chains the last two:
 * it finds the table by case-insensitive name, then reads its columns with an XSDDialect. The
 * first two methods wrap failures in RuntimeException, while loadTableInfo prints the trace and
 * returns the model as it was.
 */
package com.gallarel.form.entity.importdb;

import com.gallarel.designer.dsc.db.dialect.XSDDialect;
import com.gallarel.designer.dsc.er.models.TableModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ImportHelper {
    /**
     * With a non-blank name, keeps the table names that contain it, ignoring case; for example,
     * stu keeps DEMO2_STUDENT. With a null or blank name, the full list comes back.
     */
    public List loadTableNamesByFilter(Connection conn, String schema,
            String name) {

        List result = new ArrayList();

        try {
            DatabaseInfo dbInfo = new DatabaseInfo(conn);
            List<String> schemas = dbInfo.getDataBaseSchemas();
            dbInfo.setSchema(schema);
            dbInfo.enableView(true);

            List<String> tableNames = dbInfo.loadTablesName();

            if (name != null && name.trim().length() > 0) {
                for (String t : tableNames) {
                    if (name == null
                            || name.trim().length() == 0
                            || t.toLowerCase()
                                    .indexOf(name.toLowerCase()) >= 0) {
                        result.add(t);
                    }
                }

                return result;
            } else {
                return tableNames;
            }
        } catch (Exception e) {
            throw new RuntimeException("load table names error", e);
        }
    }

    /**
     * Loads every table and view of the schema, then returns the first one whose name equals
     * tableName ignoring case, or null when none does.
     */
    public TableModel getTableBasicInfo(Connection conn, String schema,
            String tableName) {
        try {
            DatabaseInfo dbInfo = new DatabaseInfo(conn);
            List<String> schemas = dbInfo.getDataBaseSchemas();

            dbInfo.setSchema(schema);
            dbInfo.enableView(true);

            List<TableModel> tables = dbInfo.loadTables();

            for (TableModel t : tables) {
                if (t.getTableName().equalsIgnoreCase(tableName)) {
                    return t;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("get table info error:" + e.getMessage(), e);
        }

        System.out.println("-------no suitable table");

        return null;
    }

    public TableModel loadTableModel(Connection conn, String schema,
            String name) {
        TableModel model = getTableBasicInfo(conn, schema, name);
        if (model == null) {
            return null;
        }
        System.out.println("--------- the return model is:" + model);
        model = loadTableInfo(conn, schema, model);

        return model;
    }

    public TableModel loadTableInfo(Connection conn, String schema,
            TableModel model) {
        try {
            DatabaseInfo dbInfo = new DatabaseInfo(conn);
            dbInfo.setSchema(schema);
            dbInfo.getTableInfo(model, new XSDDialect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}

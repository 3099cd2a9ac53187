/*
 * Reads JDBC metadata from an open connection to list tables and views, to fill a TableModel with
 * column models, and to turn foreign keys among a given set of XsdClass objects into Bag
 * collections. getTableInfo, loadTablesName and loadTables first store the database product name,
 * and the isOracle and isMSSQL checks and the choice of table filter depend on that stored name.
 * The catalog and schema fields are shared by every metadata query on the instance. loadTables and
 * loadTablesName turn empty values into null and write that back, so later calls on the same
 * instance see null.
 */
package com.gallarel.form.entity.importdb;

import com.gallarel.designer.dsc.db.dialect.CommonTableFilter;
import com.gallarel.designer.dsc.db.dialect.IDialect;
import com.gallarel.designer.dsc.db.dialect.OracleTableFilter;
import com.gallarel.designer.dsc.db.dialect.TableFilter;
import com.gallarel.designer.dsc.er.models.TableModel;
import com.gallarel.form.entity.models.serialize.Bag;
import com.gallarel.form.entity.models.serialize.Column;
import com.gallarel.form.entity.models.serialize.Key;
import com.gallarel.form.entity.models.serialize.One2Many;
import com.gallarel.form.entity.models.serialize.SerializableHibernateCollection;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.table.ColumnModel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DatabaseInfo {
    /**
     * Null until getTableInfo, loadTablesName, loadTables or getTableComments stores the metadata
     * product name; isMSSQL and isOracle dereference it, so they need one of those calls first.
     */
    private String productName = null;
    /**
     * These names are compared with productName by exact, case-sensitive equality, while Microsoft
     * and Oracle are detected by a case-insensitive substring instead.
     */
    public final String POSTGRESQL = "PostgreSQL";
    public final String DB2 = "DB2";
    public final String MYSQL = "MySQL";
    public final String HSQLDB = "HSQL Database Engine";
    public final String DERBY = "Apache Derby";
    /**
     * Passed as given to getPrimaryKeys, getColumns and the imported and exported key lookups;
     * only the table loaders replace an empty value with null.
     */
    private String catalog = "";
    private String schema = "";
    private Connection conn = null;
    private boolean enableView = true; // 是否支持获取视图对象

    /**
     * Leaves catalog and schema as empty strings until a setter or a table loader changes them.
     */
    public DatabaseInfo(Connection conn)
            throws InstantiationException, IllegalAccessException {
        this.conn = conn;
    }

    public DatabaseInfo(Connection conn, String catalog, String schema)
            throws InstantiationException, IllegalAccessException {
        this.catalog = catalog;
        this.schema = schema;
        this.conn = conn;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void enableView(boolean b) {
        enableView = b;
    }

    /**
     * Builds the table's ColumnModel array from three sources: a SELECT * on the table supplies
     * ResultSetMetaData for the auto-increment flag, getPrimaryKeys gives the key column names,
     * and getColumns gives name, type, size, nullability and remarks. The columns are stored on
     * the table only after the finally block, so an SQLException leaves the model unchanged.
     */
    public void getTableInfo(TableModel table, IDialect dialect)
            throws SQLException {
        ArrayList<ColumnModel> list = new ArrayList<ColumnModel>();
        DatabaseMetaData meta = conn.getMetaData();

        productName = meta.getDatabaseProductName();
        setCommentReport();
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        ResultSet pkSet = null;
        ResultSet columns = null;
        ResultSet keys = null;
        try {
        // A non-blank schema is trimmed and prefixed to the table name in the SELECT, while the
        // metadata calls below receive the schema as it stands.
        if (schema != null && schema.trim().length() > 0) {
            rs = stmt.executeQuery("SELECT * FROM " + schema.trim() + "."
                    + table.getTableName());
        } else {
            rs = stmt.executeQuery("SELECT * FROM " + table.getTableName());
        }

        // The rows of this query are never read; only its metadata is used, to look up
        // auto-increment by column position.
        ResultSetMetaData rm = rs.getMetaData();
        // Key names are collected before getColumns is read so each column can be matched against
        // them as it is built.
        pkSet = meta.getPrimaryKeys(catalog, schema,
                table.getTableName());
        List pkSetValues = new ArrayList();

        while (pkSet.next()) {
            String colName = pkSet.getString("COLUMN_NAME");

            pkSetValues.add(colName);
        }

        // Closed here and again in finally; under JDBC, closing a ResultSet that is already closed
        // has no effect.
        pkSet.close();

        columns = meta.getColumns(catalog, schema,
                table.getTableName(), "%");
        while (columns.next()) {
            ColumnModel column = new ColumnModel();

            column.setColumnName(columns.getString("COLUMN_NAME"));
            column.setColumnCode(columns.getString("COLUMN_NAME"));
            // DATA_TYPE is a java.sql.Types code, which the dialect maps to the ColumnModel type.
            column.setColumnType(dialect.getColumnType(columns
                    .getInt("DATA_TYPE")));
            column.setSize(columns.getInt("COLUMN_SIZE"));
            // Only the exact value NO sets not-null; any other value stores false.
            column.setNotNull(columns.getString("IS_NULLABLE").equals("NO"));
            column.setDescription(columns.getString("REMARKS"));

            // Matching against key names is exact and case-sensitive, and stops at the first hit.
            Iterator iter = pkSetValues.iterator();

            while (iter.hasNext()) {
                String value = (String) iter.next();

                if (column.getColumnName().equals(value)) {
                    column.setPrimaryKey(true);

                    break;
                }
            }

            // The position is found by exact name; when the SELECT labels the column differently,
            // 0 comes back and the auto-increment flag keeps the ColumnModel default.
            int rmIndex = getResultSetMetaDataIndex(rm,
                    column.getColumnName());

            if (rmIndex > 0) {
                column.setAutoIncrement(rm.isAutoIncrement(rmIndex));
            }

            list.add(column);
        }

        columns.close();

        // Primary keys are read a second time and the flag is set on each column whose name
        // matches exactly; setting it again on an already marked column changes nothing.
        keys = meta.getPrimaryKeys(catalog, schema,
                table.getTableName());

        while (keys.next()) {
            String columnName = keys.getString("COLUMN_NAME");

            for (int i = 0; i < list.size(); i++) {
                ColumnModel column = list.get(i);

                if (column.getColumnName().equals(columnName)) {
                    column.setPrimaryKey(true);
                }
            }
        }

        } finally {
            // Each result set opened above is closed here even when a query throws, and the
            // statement is closed last.
            if (pkSet != null) {
                pkSet.close();
            }
            if (columns != null) {
                columns.close();
            }
            if (keys != null) {
                keys.close();
            }
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        }
        // The array keeps the order in which getColumns returned the columns.
        table.setColumns(list.toArray(new ColumnModel[list
                .size()]));
    }

    /**
     * Returns the 1-based JDBC position of the first column whose name equals columnName, or 0
     * when none does. For a SELECT * over columns ID and NAME, NAME gives 2 and a missing name
     * gives 0.
     */
    private static int getResultSetMetaDataIndex(ResultSetMetaData rm,
            String columnName) throws SQLException {
        for (int i = 1; i <= rm.getColumnCount(); i++) {
            if (rm.getColumnName(i).equals(columnName))
                return i;
        }
        return 0;
    }

    /**
     * For each class, reads the imported keys of its table and groups them by FK_NAME, keeping
     * only keys whose primary and foreign tables are both in the list. Each imported key whose
     * foreign and primary table are the same becomes a Bag appended to that class's
     * self-relationship bags. Exported keys are then grouped the same way into targetKeysMap.
     */
    public void setForeignKeys(List<XsdClass> xsdClazz) throws SQLException {
        // 先得到xsd表，组成一个XsdClass索引map
        Map<String, XsdClass> xsdClassMap = new HashMap<String, XsdClass>();

        // Keyed by table name; when two classes share a table name, the later one is kept.
        for (XsdClass o : xsdClazz) {
            xsdClassMap.put(o.getTableName(), o);
        }

        DatabaseMetaData meta = conn.getMetaData();

        for (XsdClass xsd : xsdClazz) {
            // Maps column name to property within the current class, used to resolve this class's
            // side of each key.
            Map<String, Property> xsdClassPropertyMap = new HashMap<String, Property>();

            for (Property p : xsd.getProperties()) {
                xsdClassPropertyMap.put(p.getColumnName(), p);
            }

            // keyName:Map[key=>'fkTable':fkTable,key=>'pkTable':pkTable,key=>'fkColumn':fkColumn,key=>'pkColumn':pkColumn,key=>'references':Map[Propety:Property]]
            ResultSet rs = meta
                    .getImportedKeys(catalog, schema, xsd.getTableName());
            // One entry per constraint name. A two-column key FK_A gives two rows; the second row
            // reuses the entry, so fkColumn and pkColumn stay those of the first row while
            // references gets both pairs.
            HashMap<String, Map<String, Object>> sourceKeysMap = new HashMap<String, Map<String, Object>>();

            while (rs.next()) {
                // 根据result里数据，获取到一个可供Hibernate 拼keys&references的结构对象
                String pkTable = rs.getString("PKTABLE_NAME");
                String pkColumn = rs.getString("PKCOLUMN_NAME");
                String fkTable = rs.getString("FKTABLE_NAME");
                String fkColumn = rs.getString("FKCOLUMN_NAME");
                String keyName = rs.getString("FK_NAME");

                // 如果xsd列表里没有键值及其关联键值，则不增加外键关系
                if (xsdClassMap.get(pkTable) == null
                        || xsdClassMap.get(fkTable) == null) {
                    continue;
                }

                if (sourceKeysMap.get(keyName) == null) {
                    Map<String, Object> entry = new HashMap<String, Object>();

                    entry.put("fkTable", fkTable);
                    entry.put("pkTable", pkTable);
                    entry.put("pkColumn", pkColumn);
                    entry.put("fkColumn", fkColumn);
                    entry.put("references", new HashMap<Property, Property>());
                    sourceKeysMap.put(keyName, entry);
                }

                Map<Property, Property> references = (Map<Property, Property>) (sourceKeysMap
                        .get(keyName).get("references"));

                // references maps the referenced property of the primary table to the referencing
                // property of this class; either side is null when no property has that column
                // name.
                references.put(getPropertyByColumnName(xsdClassMap
                        .get(pkTable).getProperties(), pkColumn),
                        xsdClassPropertyMap.get(fkColumn));
            }

            rs.close();

            // 注入外键，子类bag注入
            // xsd的自注入bag
            List<SerializableHibernateCollection> bags = xsd.getSelfRelationshipBags();

            for (Iterator<Map.Entry<String, Map<String, Object>>> ite = sourceKeysMap
                    .entrySet().iterator(); ite.hasNext();) {
                Map.Entry<String, Map<String, Object>> entry = ite.next();
                Map<String, Object> foreignKeyEntryMap = entry.getValue();
                Map<Property, Property> references = (Map<Property, Property>) foreignKeyEntryMap
                        .get("references");

                // 自注入（自注入一般是子，父相同属性）
                if (foreignKeyEntryMap.get("fkTable").equals(
                        foreignKeyEntryMap.get("pkTable"))) {
                    SerializableHibernateCollection bag = new Bag();

                    // 自注入的bag，指定类型
                    bag.setCollection_type("com.gallarel.dataservice.hibernate.MatrixBagCollectionType");

                    // 设置bag的key
                    if (bag.getKey() == null) {
                        bag.setKey(new Key());

                        if (bag.getKey().getColumns() == null
                                || bag.getKey().getColumns().size() == 0) {
                            List<Column> columns = new ArrayList<Column>();

                            columns.add(new Column());
                            bag.getKey().setColumns(columns);
                        }
                    }

                    // Because fkTable is this class's own table, the lookup gives the class being
                    // processed, unless another class with the same table name replaced it in the
                    // map.
                    XsdClass xsd1 = xsdClassMap.get(foreignKeyEntryMap
                            .get("fkTable"));

                    // bag.name设置
                    bag.setParentPropertyName("parent"
                            + StringUtils.uncapitalize(xsd1.getName()));
                    bag.setParentPropertyDesc("父" + xsd1.getDesc());
                    bag.setName(StringUtils.uncapitalize(xsd1.getName() + "s"));
                    bag.setSubPropertyDesc("子" + xsd1.getName());
                    // Not inverse with cascade all: the Hibernate collection side writes the key
                    // column and cascades all operations to the children.
                    bag.setInverse(false);
                    bag.setCascade("all");

                    // bag.key.column
                    bag.getKey().getColumns().get(0)
                            .setName((String) foreignKeyEntryMap
                                    .get("fkColumn"));

                    if (bag.getOne2Many() == null) {
                        bag.setOne2Many(new One2Many());
                    }

                    // The one-to-many target is the same class, giving a parent-children tree on
                    // one table.
                    bag.getOne2Many().setClassFullName(xsd1.getFullName());
                    // 添加bag到自注入bag列表
                    bags.add(bag);
                }
            }

            // xsd的外键bag
            HashMap<String, Map<String, Object>> targetKeysMap = new HashMap<String, Map<String, Object>>();

            // Exported keys are foreign keys in other tables that point at this table, so
            // references here map this class's property to the property of the referencing class.
            rs = meta.getExportedKeys(catalog, schema, xsd.getTableName());

            while (rs.next()) {
                // 根据result里数据，获取到一个可供Hibernate 拼keys&references的结构对象
                String pkTable = rs.getString("PKTABLE_NAME");
                String pkColumn = rs.getString("PKCOLUMN_NAME");
                String fkTable = rs.getString("FKTABLE_NAME");
                String fkColumn = rs.getString("FKCOLUMN_NAME");
                String keyName = rs.getString("FK_NAME");

                // 如果xsd列表里没有键值及其关联键值，则不增加外键关系
                if (xsdClassMap.get(pkTable) == null
                        || xsdClassMap.get(fkTable) == null) {
                    continue;
                }

                if (targetKeysMap.get(keyName) == null) {
                    Map<String, Object> entry = new HashMap<String, Object>();

                    entry.put("fkTable", fkTable);
                    entry.put("pkTable", pkTable);
                    entry.put("pkColumn", pkColumn);
                    entry.put("fkColumn", fkColumn);
                    entry.put("references", new HashMap<Property, Property>());
                    targetKeysMap.put(keyName, entry);
                }

                Map<Property, Property> references = (Map<Property, Property>) targetKeysMap
                        .get(keyName).get("references");

                references.put(
                        xsdClassPropertyMap.get(pkColumn),
                        getPropertyByColumnName(xsdClassMap.get(fkTable)
                                .getProperties(), fkColumn));
            }

            rs.close();

            // xsd的bag
            List<SerializableHibernateCollection> externalbags = new ArrayList<SerializableHibernateCollection>();

            for (Iterator<Map.Entry<String, Map<String, Object>>> ite = targetKeysMap
                    .entrySet().iterator(); ite.hasNext();) {
                Map.Entry<String, Map<String, Object>> entry = ite.next();
                Map<String, Object> foreignKeyEntryMap = entry.getValue();

                // 自注入（自注入一般是子，父相同属性）
                if (foreignKeyEntryMap.get("fkTable").equals(
                        foreignKeyEntryMap.get("pkTable"))) {
                    continue;
                }

            }
        }
    }

    /**
     * Returns the names of tables, of views when enableView is set, and of Oracle synonyms, in the
     * current catalog and schema, after the filter's filterTableName pass.
     */
    public List loadTablesName() throws SQLException {
        List list = new ArrayList();

        TableFilter filter = new CommonTableFilter();
        DatabaseMetaData meta = conn.getMetaData();

        productName = meta.getDatabaseProductName();

        if (isMSSQL() && catalog != null && catalog.length() == 0) {
            catalog = "";
        }

        // A catalog or schema set to null by a setter or by an earlier call of this method stays
        // null.
        catalog = (catalog == null || catalog.length() == 0) ? null : catalog;
        schema = (schema == null || schema.length() == 0) ? null : schema;
        // Oracle gets its own filter, which supplies both the table types requested and the name
        // filtering at the end.
        if (isOracle()) {
            filter = new OracleTableFilter();
        }

        ResultSet tables = meta.getTables(catalog, schema, "%",
                filter.getTableTypes());

        while (tables.next()) {
            String t = tables.getString("TABLE_TYPE");

            // Rows of any type that the filter requests but that is not accepted here are dropped.
            if ("TABLE".equals(t)
                    || ("VIEW".equals(t) && enableView == true)
                    || (isOracle() && "SYNONYM".equals(t))) {
                // JDBC matches column labels case-insensitively, so table_name reads the
                // TABLE_NAME column.
                list.add(tables.getString("table_name"));
            }
        }

        tables.close();

        return filter.filterTableName(list);
    }

    /**
     * Builds one TableModel per table, and per view when enableView is set. Name and code come
     * from TABLE_NAME, and description and logical name from REMARKS. Unlike loadTablesName, it
     * keeps no synonyms and returns the list without any filterTableName pass.
     */
    public List loadTables() throws SQLException {
        List list = new ArrayList();
        TableFilter filter = new CommonTableFilter();
        DatabaseMetaData meta = conn.getMetaData();
        // 取用数据库表导注信息的标示
        productName = meta.getDatabaseProductName();
        setCommentReport(); // 判断oracle
        // This method checks for null, so it can run again after the fields have been nulled.
        if (isMSSQL() && catalog != null && catalog.length() == 0) {
            catalog = null;
        }
        if (isOracle()) {
            filter = new OracleTableFilter();
        }
        // In JDBC, null leaves catalog and schema out of the getTables search, and the fields keep
        // null for later calls.
        catalog = (catalog != null && catalog.length() != 0) ? catalog : null;
        schema = (schema != null && schema.length() != 0) ? schema : null;
        ResultSet tables = meta.getTables(catalog, schema, "%",
                filter.getTableTypes());

        while (tables.next()) {
            String t = tables.getString("TABLE_TYPE");
            if ("TABLE".equals(t) || ("VIEW".equals(t) && enableView)) {
                TableModel tm = new TableModel();
                tm.setTableName(tables.getString("TABLE_NAME"));
                tm.setTableCode(tables.getString("TABLE_NAME"));
                tm.setDescription(tables.getString("REMARKS"));
                tm.setLogicalName(tables.getString("REMARKS"));

                // 如果是视图，则参数为view
                if (t.equals("VIEW")) {
                    // Tables keep the TableModel default type.
                    tm.setType("view");
                }

                list.add(tm);
            }
        }
        tables.close();
        return list;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isPostgreSQL() {
        return POSTGRESQL.equals(productName);
    }

    public boolean isMySQL() {
        return MYSQL.equals(productName);
    }

    public boolean isHSQLDB() {
        return HSQLDB.equals(productName);
    }

    public boolean isDerby() {
        return DERBY.equals(productName);
    }

    public boolean isDB2() {
        return DB2.equals(productName);
    }

    /**
     * Case-insensitive substring test for microsoft; throws NullPointerException while productName
     * is still null.
     */
    public boolean isMSSQL() {
        if (productName.toLowerCase().indexOf("microsoft") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive substring test for oracl, so any product name containing Oracle matches.
     */
    public boolean isOracle() {
        if (productName.toLowerCase().indexOf("oracl") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the REMARKS of the first row getTables gives for the table name, or an empty string
     * when there is none. It also refreshes productName and writes null back to the schema field
     * when that field is empty.
     */
    private String getTableComments(DatabaseMetaData dmd, String catalog,
            String schemaPattern, String tableName)
            throws NullPointerException, SQLException {

        if (dmd == null) {
            throw new NullPointerException();
        }

        String result = "";
        productName = dmd.getDatabaseProductName();
        if (isMSSQL() && catalog.length() == 0) {
            catalog = null;
        }
        catalog = (catalog != null && catalog.length() != 0) ? catalog : null;
        schema = (schema != null && schema.length() != 0) ? schema : null;
        ResultSet rs = dmd.getTables(catalog, schemaPattern, tableName,
                new String[] { "1" });
        if (rs.next()) {
            result = rs.getString("REMARKS");
        }
        return result;
    }

    /**
     * Reads column 1 of each getSchemas row, which JDBC defines as TABLE_SCHEM. On SQLException it
     * prints the trace and returns the names read so far.
     */
    public List<String> getDataBaseSchemas() {
        List<String> schemas = new ArrayList<String>();

        try {
            DatabaseMetaData dbmd = conn.getMetaData();
            ResultSet resultSet = dbmd.getSchemas();
            while (resultSet.next()) {
                String tableName = resultSet.getString(1);
                schemas.add(tableName);
            }
            resultSet.close();
            return schemas;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return schemas;
    }

    /**
     * Linear search by exact table name; null when none matches.
     */
    private XsdClass getXsd(List<XsdClass> xsdClazz, String tableName) {
        for (XsdClass xsd : xsdClazz) {
            if (xsd.getTableName().equals(tableName)) {
                return xsd;
            }
        }

        return null;
    }

    /**
     * Returns the first property whose column name equals columnName exactly, or null when none
     * does; setForeignKeys stores that null as a references key or value.
     */
    private Property getPropertyByColumnName(List<Property> properties,
            String columnName) {
        for (Property property : properties) {
            if (property.getColumnName().equals(columnName)) {
                return property;
            }
        }

        return null;
    }

    /**
     * Evaluating isOracle throws NullPointerException if productName has not been set, so callers
     * store productName first.
     */
    private void setCommentReport() {
        boolean b = isOracle();
    }

}

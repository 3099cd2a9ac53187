/*
 * Table or view model with names, a code, a description, an ordered column array, a set of method
 * indexes, and labels for entity methods. Column lookups and moves match columns by column code,
 * except getColumn, which matches by column name, and the moves reorder the array in place.
 */
package com.gallarel.designer.dsc.er.models;

import com.gallarel.form.entity.table.ColumnModel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <strong>表模型</strong>
 */
public class TableModel extends AbstractNavigatorBaseModel
{
    private String tableName = ""; //$NON-NLS-1$
    
    private String logicalName = ""; //$NON-NLS-1$
    
    private String tableCode = ""; //$NON-NLS-1$
    
    private String description = ""; //$NON-NLS-1$
    
    /**
     * Compared against "view" in getMethodIndexes; a null type there throws NullPointerException.
     */
    private String type = "table"; //"table", "view" //$NON-NLS-1$ //$NON-NLS-2$
    
    private ColumnModel[] columns = new ColumnModel[0];
    
    /**
     * LinkedHashSet keeps the indexes in insertion order.
     */
    private Set<Integer> methodIndexes = new LinkedHashSet<Integer>();
    
    public static final String P_TABLE_NAME = "p_table_name"; //$NON-NLS-1$
    
    public static final String P_LOGICAL_NAME = "p_logical_name"; //$NON-NLS-1$
    
    public static final String P_COLUMNS = "p_columns"; //$NON-NLS-1$
    
    public static final String P_CONSTRAINT = "p_constraint";
    
    public static final String METHOD_SAVE = "save (创建实体)"; //创建实体
    
    public static final String METHOD_REMOVE = "remove (删除实体)";//删除实体
    
    public static final String METHOD_UPDATE = "update (保存实体)";//保存实体
    
    public static final String METHOD_SAVEORUPDATE = "saveOrUpdate (创建或保存实体)";//创建或保存实体
    
    public static final String METHOD_FINDBYID = "findById (根据ID查询实体)"; //根据ID查询实体
    
    public static final String METHOD_REMOVEBYID = "removeById (根据ID删除实体)";//根据ID删除实体
    
    public static final String[] TO_CREATE_METHODS = new String[]{
        METHOD_SAVE, //创建实体
        METHOD_REMOVE, //删除实体
        METHOD_UPDATE,//保存实体
        METHOD_SAVEORUPDATE,//创建或保存实体
        METHOD_FINDBYID, //根据ID查询实体
        METHOD_REMOVEBYID,//根据ID删除实体
    };
    
    
    /**
     * The ternary binds looser than ||, so logicalName is returned when it is non-empty or when
     * description is null; otherwise description is returned. For example, logicalName "" with
     * description "Orders" gives "Orders", and logicalName "" with description null gives "".
     */
    public String getLogicalName()
    {
        return (logicalName != null && !logicalName.equals(""))
               || (description == null) ? logicalName : description;
    }
    
    public void setLogicalName(String logicalName)
    {
        this.logicalName = logicalName;
    }
    
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    
    public String getTableName()
    {
        return tableName;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * Replaces a null description with "" and stores it, so this never returns null.
     */
    public String getDescription()
    {
        if (description == null) description = ""; //$NON-NLS-1$
        return description;
    }
    
    public void setColumns(ColumnModel[] columns)
    {
        this.columns = columns;
    }
    
    public ColumnModel[] getColumns()
    {
        return columns;
    }
    
    /**
     * Matches by column name, not code. It returns null when nothing matches, and a column with a
     * null name throws NullPointerException.
     */
    public ColumnModel getColumn(String columnName)
    {
        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].getColumnName().equals(columnName))
            {
                return columns[i];
            }
        }
        return null;
    }
    
    /**
     * Only P_TABLE_NAME, matched by reference, is handled here; P_LOGICAL_NAME, P_COLUMNS and
     * P_CONSTRAINT give null.
     */
    public Object getPropertyValue(Object id)
    {
        if (id == P_TABLE_NAME) { return getTableName(); }
        return null;
    }
    
    public boolean isPropertySet(Object id)
    {
        if (id == P_TABLE_NAME) { return true; }
        return false;
    }
    
    public void setPropertyValue(Object id, Object value)
    {
        if (id == P_TABLE_NAME)
        {
            setTableName((String)value);
        }
    }
    
    public String getTableCode()
    {
        return tableCode;
    }
    
    public void setTableCode(String tableCode)
    {
        this.tableCode = tableCode;
    }
    
    /**
     * For a view, a new empty set is returned on each call, so additions to it are lost and the
     * stored indexes stay hidden.
     */
    public Set<Integer> getMethodIndexes() {
        if(type.equals("view")) { return new LinkedHashSet<Integer>();}
        return methodIndexes;
    }

    public void setMethodIndexes(Set<Integer> methodIndexes) {
        this.methodIndexes = methodIndexes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public String getMETHOD_SAVE() {
        return METHOD_SAVE;
    }

    public String getMETHOD_REMOVE() {
        return METHOD_REMOVE;
    }

    public String getMETHOD_UPDATE() {
        return METHOD_UPDATE;
    }

    public String getMETHOD_SAVEORUPDATE() {
        return METHOD_SAVEORUPDATE;
    }

    public String getMETHOD_FINDBYID() {
        return METHOD_FINDBYID;
    }

    public String getMETHOD_REMOVEBYID() {
        return METHOD_REMOVEBYID;
    }

    /**
     * 取选择列在列集合中的位置
     * @param column
     * @return
     */
    public int getIndexOfColumn(ColumnModel column){
        // Matches by column code, so a different object with the same code counts as found.
        for (int i = 0; i < columns.length; i++) {
            if (column.getColumnCode().equals(columns[i].getColumnCode())) return i;
        }
        throw new RuntimeException("当前列没有被选择！");
    }
    
    /**
     * 取某列的前一列
     * @param column
     * @return
     */
    public ColumnModel getPrevious(ColumnModel column){
        // Returns null when the column is first or has no match; the i != 0 test keeps index -1
        // from being read.
        for (int i = 0; i < columns.length; i++) {
            if (column.getColumnCode().equals(columns[i].getColumnCode()) && i != 0)
                return columns[i - 1];
        }
        return null;
    }
    
    /**
     * 某列的后一列
     * @param column
     * @return
     */
    public ColumnModel getNext(ColumnModel column){
        // Returns null when the column is last or not found; the bound test keeps i + 1 inside the
        // array.
        for (int i = 0; i < columns.length; i++) {
            if (column.getColumnCode().equals(columns[i].getColumnCode()) && i != columns.length - 1)
                return columns[i + 1];
        }
        return null;
    }

    /**
     * 上移列
     * @param column
     */
    public void moveUpColumn(ColumnModel column) {
        // Throws RuntimeException through getIndexOfColumn if no column has this code. Otherwise
        // it swaps with the previous slot, e.g. [a, b, c] moving c gives [a, c, b]. The passed
        // object, not the array's own element, is written in, and the first column stays put.
        int i = getIndexOfColumn(column);
        if (i >0) {
            columns[i] = columns[i - 1];
            columns[i - 1] = column;
        }
    }
    
    /**
     * 下移列
     * @param column
     */
    public void moveDownColumn(ColumnModel column) {
        // Mirror of moveUpColumn: [a, b, c] moving a gives [b, a, c], the last column stays put,
        // and an unknown code throws.
        int i = getIndexOfColumn(column);
        if (i < columns.length - 1) {
            columns[i] = columns[i + 1];
            columns[i + 1] = column;
        }
    } 
}

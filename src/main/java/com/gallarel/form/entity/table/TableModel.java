/*
 * Models a database table or view as an ordered array of columns plus a set of integer method
 * indexes, with string constants naming the candidate methods. Column lookup by name, position
 * queries and in-place reordering all walk the same array, and reordering relies on
 * getIndexOfColumn to find the column by its code first. The type field switches getMethodIndexes
 * between the stored set and an empty one for views.
 */
package com.gallarel.form.entity.table;

import com.gallarel.form.entity.models.AbstractBaseModel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 数据库表
 */
public class TableModel extends AbstractBaseModel {
	private String tableName = "";// 表名
	private String logicalName = "";// 逻辑名称
	private String tableCode = "";// 表代号
	private String description = "";// 表描述
	private String type = "table";// table/view
	private ColumnModel[] columns = new ColumnModel[] {};// 列
	/**
	 * Insertion-ordered set, returned directly by getMethodIndexes unless the type is "view".
	 */
	private Set<Integer> methodIndexes = new LinkedHashSet<Integer>();

	public static final String P_TABLE_NAME = "p_table_name";// 表名
	public static final String P_LOGICAL_NAME = "p_logical_name";// 逻辑名称
	public static final String P_COLUMNS = "p_columns";
	public static final String P_CONSTRAINT = "p_constraint";
	public static final String METHOD_SAVE = "save (创建实体)";
	public static final String METHOD_REMOVE = "remove (删除实体)";
	public static final String METHOD_UPDATE = "update (保存实体)";
	public static final String METHOD_SAVEORUPDATE = "saveOrUpdate (创建或保存实体)";
	public static final String METHOD_FINDBYID = "findById (根据ID查询实体)";
	public static final String METHOD_REMOVEBYID = "removeById (根据ID删除实体)";
	public static final String[] TO_CREATE_METHODS = new String[] {
			METHOD_SAVE, METHOD_REMOVE, METHOD_UPDATE, METHOD_SAVEORUPDATE,
			METHOD_FINDBYID, METHOD_REMOVEBYID };// 待选方法

	/**
	 * Falls back to description when the logical name is null or empty, e.g. logicalName "" with
	 * description "orders" yields "orders"; if description is also null, the original logicalName
	 * is returned.
	 */
	public String getLogicalName() {
		if ((logicalName == null || logicalName.equals(""))
				&& description != null){
			return description;
		}
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		// Stores "" in place of null, so later calls, including getLogicalName, see an empty
		// string.
		if (description == null)
			description = "";
		return description;
	}

	public void setColumns(ColumnModel[] columns) {
		this.columns = columns;
	}

	public ColumnModel[] getColumns() {
		return columns;
	}

	public ColumnModel getColumn(String columnName) {
		// Compares by column name and returns the first match, or null when none matches or the
		// array is empty.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getColumnName().equals(columnName))
				return columns[i];
		}
		return null;
	}

	public Object getPropertyValue(Object id) {
		// The id is compared by reference, so only the P_TABLE_NAME constant itself (or an
		// identical interned literal) matches.
		if (id == P_TABLE_NAME)
			return getTableName();
		else
			return null;
	}

	public boolean isPropertySet(Object id) {
		if (id == P_TABLE_NAME)
			return true;
		else
			return false;
	}

	public void setPropertyValue(Object id, Object value) {
		if (id == P_TABLE_NAME)
			setTableName((String) value);
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public Set<Integer> getMethodIndexes() {
		// A view gets a fresh empty set on each call, so changes to it never reach the stored
		// indexes.
		if (type.equals("view"))
			return new LinkedHashSet<Integer>();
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

	public int getIndexOfColumn(ColumnModel column) {
		// Matches by column code rather than name or identity.
		for (int i = 0; i < columns.length; i++)
			if (column.getColumnCode().equals(columns[i].getColumnCode()))
				return i;
		// Not found throws, so the move methods also throw for a column absent from the array.
		throw new RuntimeException("当前列没有被选择！");
	}

	public ColumnModel getPrevious(ColumnModel column) {
		// Returns null both for the first column and for a column not in the array.
		for (int i = 0; i < columns.length; i++)
			if (column.getColumnCode().equals(columns[i].getColumnCode()) && i != 0)
				return columns[i - 1];
		return null;
	}

	public ColumnModel getNext(ColumnModel column) {
		for (int i = 0; i < columns.length; i++)
			if (column.getColumnCode().equals(columns[i].getColumnCode()) && i != columns.length - 1)
				return columns[i + 1];
		return null;
	}

	public void moveUpColumn(ColumnModel column) {
		// Swaps in place, e.g. [a,b,c] with b gives [b,a,c]; the first column stays put.
		int i = getIndexOfColumn(column);
		if (i > 0) {
			columns[i] = columns[i - 1];
			columns[i - 1] = column;
		}
	}

	public void moveDownColumn(ColumnModel column) {
		int i = getIndexOfColumn(column);
		// Swaps with the following column; the last column stays put, and the caller's array is
		// changed directly.
		if (i < columns.length - 1) {
			columns[i] = columns[i + 1];
			columns[i + 1] = column;
		}
	}
}

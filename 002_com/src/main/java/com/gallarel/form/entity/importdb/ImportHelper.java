/*
 * Looks up tables and views in a database schema through DatabaseInfo and builds TableModel
 * objects from them. loadTableModel finds a table's basic model with getTableBasicInfo, then
 * passes it to loadTableInfo, which fills in details using an XSDDialect. Each call builds a new
 * DatabaseInfo on the given connection and selects the schema first. Errors are printed and not
 * rethrown, so callers get an empty list, null or the unchanged model instead.
 */
package com.gallarel.form.entity.importdb;

import com.gallarel.designer.dsc.db.dialect.XSDDialect;
import com.gallarel.designer.dsc.er.models.TableModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ImportHelper{
	
	/**
	 * Returns all table and view names in the schema when name is null or blank; otherwise returns
	 * only names containing name, ignoring case (for example "ord" matches "CUST_ORDERS"). Any
	 * exception yields an empty list.
	 */
	public List loadTableNamesByFilter(Connection conn,String schema,String name){
		List result=new ArrayList();
		try {
			DatabaseInfo dbInfo=new DatabaseInfo(conn);
			dbInfo.getDataBaseSchemas();
			dbInfo.setSchema(schema);
			dbInfo.enableView(true);
			List<String> tableNames=dbInfo.loadTablesName();
			if(name!=null&&name.trim().length()>0){
				for(String t : tableNames){
					if(name!=null&&name.trim().length()==0){
						result.add(t);
						continue;
					}
					if(t.toLowerCase().indexOf(name.toLowerCase())>=0){
						result.add(t);
					}
				}
				return result;
			}
			return tableNames;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Scans every loaded table and returns the first whose name equals tableName ignoring case;
	 * returns null when none matches or loading fails.
	 */
	public  TableModel getTableBasicInfo(Connection conn,String schema,String tableName){
		try {
			DatabaseInfo dbInfo=new DatabaseInfo(conn);
			dbInfo.getDataBaseSchemas();
			dbInfo.setSchema(schema);
			dbInfo.enableView(true);
			List<TableModel> tables=dbInfo.loadTables();
			for(TableModel t : tables){
				if(t.getTableName().equalsIgnoreCase(tableName)){
					return t;
				}
			}
		} catch (Exception e) {
			System.out.println("get table info error:"+e.getMessage());
			e.printStackTrace();
		}
		System.out.println("-------no suitable table");
		return null;
	}
	
	
	/**
	 * Returns null when no table matches, so loadTableInfo is only reached with an existing model.
	 */
	public TableModel loadTableModel(Connection conn,String schema,String name){
		TableModel model=getTableBasicInfo(conn,schema,name);
		if(model==null){
			return null;
		}
		System.out.println("--------- the return model is:"+model);	
		model=loadTableInfo(conn,schema,model);
		return model;
	}
	
	/**
	 * Fills the given model in place; the same model is returned even when getTableInfo throws, so
	 * callers cannot tell failure from success by the result.
	 */
	public TableModel loadTableInfo(Connection conn,String schema,TableModel model){
		try {
			DatabaseInfo dbInfo=new DatabaseInfo(conn);
			dbInfo.setSchema(schema);
			dbInfo.getTableInfo(model, new XSDDialect());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

}

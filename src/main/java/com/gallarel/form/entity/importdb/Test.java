/*
 * Exercises the import helpers by hand against an HSQLDB server. main opens a connection, lists
 * schemas and table names, loads one table model and prints its column count, and always closes
 * the connection in finally. getConnection loads the HSQLDB driver and prints the reason and
 * returns null when the driver or the connection cannot be obtained.
 */
package com.gallarel.form.entity.importdb;

import com.gallarel.designer.dsc.er.models.TableModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

public class Test {
	 public static void main(String args[]) {
	  Connection connection = null;
	  try {
	   connection = getConnection();
	   DatabaseInfo dbInfo=new DatabaseInfo(connection);
		List<String> schemas=dbInfo.getDataBaseSchemas();
		ImportHelper helper =new ImportHelper();
		// Schema DEMO with a null name returns every table name in that schema.
		List<String> tableNames=helper.loadTableNamesByFilter(connection, "DEMO", null);
		TableModel table=helper.loadTableModel(connection, "PUBLIC", "DEMO2_STUDENT");
		// table is null when DEMO2_STUDENT is not found; the NullPointerException that follows is
		// then reported by the catch below.
		System.out.println(".............. cols is:"+table.getColumns().length);
	  } catch (Exception e) {
	   // A null connection from getConnection surfaces here as an exception from the first
	   // metadata call.
	   e.printStackTrace();
	  } finally {
	   try {
	    if (connection != null) {
	     connection.close();
	    }
	   } catch (SQLException e) {
	    System.out.println("Problem closing connection" + e);
	   }
	  }

	 }

	 public static Connection getConnection() {
	  Connection connection = null;
	  String connectionURL = "jdbc:hsqldb:hsql://localhost:9001/matrixDB";
	  try {
	   // Get a connection
	   Class.forName("org.hsqldb.jdbcDriver");

	   try {
	    connection = DriverManager.getConnection(connectionURL, "sa", "");
	   } catch (SQLException e) {
	    System.out.println("Problem getting connection" + e);
	   }
	  } catch (ClassNotFoundException e) {
	   System.out.println("Couldn't find driver" + e);
	  }
	  return connection;
	 }
	}

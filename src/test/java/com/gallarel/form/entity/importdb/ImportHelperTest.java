/*
 * Checks that ImportHelper reads table names and column metadata from a live MariaDB database.
 * Each test gets a fresh connection and a freshly created probe table in the set-up method, and
 * the tear-down method drops the table and closes the connection. The probe table has three
 * columns, so the expected key, auto-increment, not-null, size and type values can be traced to
 * the CREATE TABLE statement. The tests then ask ImportHelper about that table through the same
 * connection.
 */
package com.gallarel.form.entity.importdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.designer.dsc.er.models.TableModel;
import com.gallarel.form.entity.table.ColumnModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs MariaDB on 127.0.0.1:3306, database test, user root without password. */
public class ImportHelperTest {

	/**
	 * Opened in createTable and closed in dropTable, so each test owns one connection for its
	 * whole run.
	 */
	private Connection conn;

	@Before
	public void createTable() throws Exception {
		conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		Statement st = conn.createStatement();
		// Dropping first lets CREATE TABLE succeed even if an earlier run stopped before its
		// tear-down.
		st.execute("DROP TABLE IF EXISTS p3_import_probe");
		st.execute("CREATE TABLE p3_import_probe (id INT AUTO_INCREMENT PRIMARY KEY, "
				+ "title VARCHAR(40) NOT NULL, note TEXT)");
		st.close();
	}

	@After
	public void dropTable() throws Exception {
		Statement st = conn.createStatement();
		st.execute("DROP TABLE IF EXISTS p3_import_probe");
		st.close();
		conn.close();
	}

	/** Importing a table reads its columns with key, auto increment, not-null, size and type. */
	@Test
	public void loadsTableWithColumns() throws Exception {
		ImportHelper helper = new ImportHelper();
		// The filter is upper case and only part of the name, so this passes only if the name
		// filter matches case-insensitively on a fragment.
		assertTrue(helper.loadTableNamesByFilter(conn, "test", "IMPORT_PROBE").contains("p3_import_probe"));

		// The upper-case name must still find the table, and getTableName is expected to give back
		// the stored lower-case name.
		TableModel table = helper.loadTableModel(conn, "test", "P3_IMPORT_PROBE");
		assertEquals("p3_import_probe", table.getTableName());
		assertEquals(3, table.getColumns().length);
		ColumnModel id = table.getColumn("id");
		assertTrue(id.isPrimaryKey());
		assertTrue(id.isAutoIncrement());
		ColumnModel title = table.getColumn("title");
		assertTrue(title.isNotNull());
		// The 40 comes from VARCHAR(40), and the column is expected to map to the xsd:string type.
		assertEquals(40, title.getSize());
		assertEquals("xsd:string", title.getColumnType().getName());
	}

	/** With no schema chosen the tables of the connection's database are listed. */
	@Test
	public void listsTablesWithoutSchema() {
		// A null schema is expected to fall back to the database named in the connection URL, here
		// test.
		assertTrue(new ImportHelper().loadTableNamesByFilter(conn, null, "IMPORT_PROBE").contains("p3_import_probe"));
	}

	@Test
	public void unknownTableGivesNull() {
		// A table that does not exist gives null, not an exception.
		assertNull(new ImportHelper().loadTableModel(conn, "test", "p3_no_such_table"));
	}
}

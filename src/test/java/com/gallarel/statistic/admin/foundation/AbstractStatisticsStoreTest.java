/*
 * Integration test of AbstractStatisticsStore against a running MariaDB "test" schema on the local
 * host. setUp creates the six metadata tables if they are absent, then inserts one diagram, one
 * dimension with two items, one measure and the link between diagram and measure. Every inserted
 * id is built from the random key d, so rows from other runs in the same tables are not read or
 * deleted. The single test reads these rows back through the store, and tearDown deletes them
 * again by the same key.
 */
package com.gallarel.statistic.admin.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The statistics store reads a diagram with its dimensions, items (in item order) and measures (MariaDB, database test). */
public class AbstractStatisticsStoreTest {

	private Connection conn;
	/**
	 * JUnit 4 creates a new instance for each test method, so each test gets a fresh key; the rows
	 * use d, d + "-dim", d + "-i1", d + "-i2", d + "-m" and d + "-dm".
	 */
	private final String d = UUID.randomUUID().toString();

	/**
	 * Binds params by position starting at index 1, so the n-th argument fills the n-th "?", then
	 * runs the statement as an update.
	 */
	private void exec(String sql, Object... params) throws Exception {
		PreparedStatement st = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			st.setObject(i + 1, params[i]);
		}
		st.executeUpdate();
		st.close();
	}

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		// IF NOT EXISTS lets reruns reuse the tables, and the tables are never dropped; the column
		// names must match the ones the store queries, spellings included.
		exec("CREATE TABLE IF NOT EXISTS MS_STATISTICS_DIAGRAM (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255), ALIAS VARCHAR(255),"
				+ " DESCRIPTION TEXT, LAST_MODIFIED_DATE DATETIME, IS_REFRESH INT, DURATION_TIME INT, EXPRESSIONS TEXT,"
				+ " EXPRESSIONS_ID TEXT, DYNAMIC_CONDITITON TEXT, DYNAMIC_CONDITITON_ID TEXT, TYPE INT, COLOR_STYLE INT, MAIN_TABLE VARCHAR(255))");
		exec("CREATE TABLE IF NOT EXISTS MS_DIMENSION (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255), DESCRIPTION TEXT,"
				+ " IS_RESTRAIN_CONDITION INT, DIAGRAM_ID VARCHAR(64))");
		exec("CREATE TABLE IF NOT EXISTS MS_DIMENSION_ITEM (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255), SETUP_MODE INT,"
				+ " TABLE_NAME VARCHAR(255), ENTITY_PRO_ID VARCHAR(255), ENTITY_PRO_TYPE INT, NUMBER_INTERVAL DOUBLE, DATE_INTERVAL INT,"
				+ " DAY_COUNT INT, IS_STATISTICS_ITEM INT, DIMENSION_ID VARCHAR(64), ITEM_INDEX INT)");
		// This table gets no rows here, so the store reads the items of this test without any
		// subitems.
		exec("CREATE TABLE IF NOT EXISTS MS_DIMENSION_SUBITEM (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255), DESCRIPTION TEXT,"
				+ " DIMENSION_ITEM_ID VARCHAR(64), SUBITEM_CONDITION TEXT, SUBITEM_CONDITION_ID TEXT, CREATED_DATE DATETIME, SUBITEM_INDEX INT)");
		exec("CREATE TABLE IF NOT EXISTS MS_MEASURE (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255), ENTITY_PRO_ID VARCHAR(255),"
				+ " ENTITY_PRO_TYPE INT, TABLE_NAME VARCHAR(255), COMPUTE_WAY INT, RESULT_COMPUTE_FORMULA TEXT, RESULT_FORMAT VARCHAR(255),"
				+ " RESULT_UNIT VARCHAR(255), TEMPLATE_ID VARCHAR(255))");
		exec("CREATE TABLE IF NOT EXISTS MS_DIAGRAM_MEASURE (ID VARCHAR(64) PRIMARY KEY, DIAGRAM_ID VARCHAR(64), MEASURE_ID VARCHAR(64), MEASURE_INDEX INT)");
		exec("INSERT INTO MS_STATISTICS_DIAGRAM (ID, NAME, TYPE, COLOR_STYLE, MAIN_TABLE) VALUES (?, 'sales', 2, 1, 't_order')", d);
		exec("INSERT INTO MS_DIMENSION (ID, NAME, IS_RESTRAIN_CONDITION, DIAGRAM_ID) VALUES (?, 'by region', 1, ?)", d + "-dim", d);
		String item = "INSERT INTO MS_DIMENSION_ITEM (ID, NAME, SETUP_MODE, ENTITY_PRO_ID, DIMENSION_ID, ITEM_INDEX) VALUES (?, ?, 1, ?, ?, ?)";
		// The item with ITEM_INDEX 2 is inserted before the item with index 1, so a store that
		// returned rows in insertion order would give "city" first and the test would fail.
		exec(item, d + "-i2", "city", "city", d + "-dim", 2);
		exec(item, d + "-i1", "region", "region", d + "-dim", 1);
		exec("INSERT INTO MS_MEASURE (ID, NAME, ENTITY_PRO_ID, TABLE_NAME, COMPUTE_WAY) VALUES (?, 'amount', 'amount', 't_order', 2)", d + "-m");
		// MEASURE_INDEX 0 makes this the only measure of the diagram, which is why the test
		// expects a list of size 1.
		exec("INSERT INTO MS_DIAGRAM_MEASURE (ID, DIAGRAM_ID, MEASURE_ID, MEASURE_INDEX) VALUES (?, ?, ?, 0)", d + "-dm", d, d + "-m");
	}

	@After
	public void tearDown() throws Exception {
		// Deletes link and child rows before their parents, each by its key from d, so rows of
		// other runs stay untouched.
		exec("DELETE FROM MS_DIAGRAM_MEASURE WHERE DIAGRAM_ID = ?", d);
		exec("DELETE FROM MS_MEASURE WHERE ID = ?", d + "-m");
		exec("DELETE FROM MS_DIMENSION_ITEM WHERE DIMENSION_ID = ?", d + "-dim");
		exec("DELETE FROM MS_DIMENSION WHERE DIAGRAM_ID = ?", d);
		exec("DELETE FROM MS_STATISTICS_DIAGRAM WHERE ID = ?", d);
		conn.close();
	}

	@Test
	public void readsDiagramWithOrderedDimensionItemsAndMeasures() {
		AbstractStatisticsStore store = new AbstractStatisticsStore();
		StatisticsDiagram diagram = store.getStatisticsDiagram(d, conn);
		assertEquals("sales", diagram.getName());
		// TYPE was stored as 2, and the getter returns an Integer, so the assertion compares boxed
		// values.
		assertEquals(Integer.valueOf(2), diagram.getType());
		// getDimensions returns an untyped collection, so its elements must be cast.
		Dimension dimension = (Dimension) diagram.getDimensions().iterator().next();
		assertEquals("by region", dimension.getName());
		Iterator items = dimension.getDimensionItems().iterator();
		assertEquals("region", ((DimensionItem) items.next()).getName());
		assertEquals("city", ((DimensionItem) items.next()).getName());
		List<Measure> measures = store.getMeasuresOfDiagramId(d, conn);
		assertEquals(1, measures.size());
		assertEquals("amount", measures.get(0).getEntityProId());
		// An id with no row gives null from the store rather than an exception.
		assertNull(store.getStatisticsDiagram(d + "-none", conn));
	}
}

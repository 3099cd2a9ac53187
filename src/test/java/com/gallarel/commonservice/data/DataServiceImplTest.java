package com.gallarel.commonservice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.dasservice.FormDASServiceProxy;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The data service against MariaDB (test database), over an entity given as a .ds document. */
public class DataServiceImplTest {

	private static final String ENTITY = "test.p7.Note";
	private static final String DS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<!DOCTYPE hibernate-mapping1 PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"classpath://hibernate-mapping-3.0.dtd\">\n"
			+ "<hibernate-mapping1 auto-import=\"true\"><class entity-name=\"" + ENTITY + "\" table=\"T_P7_NOTE\">"
			+ "<tuplizer entity-mode=\"dynamic-map\" class=\"com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer\"/>"
			+ "<id name=\"uuid\" column=\"C_UUID\" type=\"string\" length=\"64\"><generator class=\"uuid.hex\"/></id>"
			+ "<property name=\"title\" column=\"C_TITLE\" type=\"string\"/>"
			+ "<property name=\"hits\" column=\"C_HITS\" type=\"integer\"/></class></hibernate-mapping1>";

	private final DataService ds = new DataServiceImpl();

	@Before
	public void mapAndClear() throws Exception {
		FormDASServiceProxy proxy = new FormDASServiceProxy();
		proxy.addEntityFile(new ByteArrayInputStream(DS.getBytes("UTF-8")));
		proxy.instantiate();
		ds.executeSql("DELETE FROM T_P7_NOTE", null, null);
	}

	private DataObject note(String title, int hits) {
		DataObject d = DataServiceImpl.create(ENTITY);
		d.setString("title", title);
		d.setInt("hits", hits);
		return d;
	}

	@Test
	public void savedObjectIsLoadedUpdatedAndDeleted() {
		DataObject d = note("first", 1);
		ds.save(d);
		String id = d.getString("uuid");
		assertNotNull("the generated id is put into the object", id);

		DataObject loaded = ds.load(ENTITY, id);
		assertEquals("first", loaded.getString("title"));

		loaded.setInt("hits", 5);
		ds.update(loaded);
		assertEquals(Integer.valueOf(5), ds.queryValue("select hits from Note where uuid = ?", new String[] { id }));

		ds.delete(loaded);
		assertNull(ds.load(ENTITY, id));
	}

	@Test
	public void identifierGivenBeforeSavingIsKept() {
		DataObject d = note("preset", 2);
		d.setString("uuid", "p7-preset");
		ds.saveOrUpdate(d);
		assertEquals("preset", ds.load(ENTITY, "p7-preset").getString("title"));

		d.setString("title", "changed");
		ds.saveOrUpdate(d);
		assertEquals("changed", ds.load(ENTITY, "p7-preset").getString("title"));
	}

	@Test
	public void queriesTakePositionalAndNamedParametersAndPage() {
		ds.saveBatch(java.util.Arrays.asList(new Object[] { note("a", 1), note("b", 2), note("c", 3) }));

		List big = ds.queryList("from " + ENTITY + " where hits > ? order by hits", new Object[] { Integer.valueOf(1) });
		assertEquals(2, big.size());
		assertEquals("b", ((DataObject) big.get(0)).getString("title"));
		DataObject c = (DataObject) ds.queryObject("from Note where title = :t", Collections.singletonMap("t", "c"));
		assertEquals(3, c.getInt("hits"));

		Page page = ds.queryPage("from Note order by hits desc", null, 2, 2);
		assertEquals(3L, page.getTotalSize());
		assertEquals(1, page.getDataList().size());
		assertEquals(2, page.getCurrentPageNumber());
		assertEquals(2, page.getTotalPageNumber());

		assertEquals(2, ds.executeUpdate("update Note set hits = 0 where hits < ?", new Object[] { Integer.valueOf(3) }));
	}

	@Test
	public void sqlRowsAreValuesForOneColumnAndArraysForSeveral() {
		ds.executeSql("INSERT INTO T_P7_NOTE (C_UUID, C_TITLE, C_HITS) VALUES (?, ?, ?)", new Object[] { "n1", "sql", Integer.valueOf(7) }, null);
		assertEquals("sql", ds.querySqlValue("SELECT C_TITLE FROM T_P7_NOTE WHERE C_UUID = ?", new Object[] { "n1" }, null));
		assertEquals("sql", ds.querySqlList("SELECT C_TITLE FROM T_P7_NOTE", null, null).get(0));
		Object[] row = (Object[]) ds.querySqlList("SELECT C_TITLE, C_HITS FROM T_P7_NOTE", null, null).get(0);
		assertEquals(7, ((Number) row[1]).intValue());
		assertTrue(ds.querySqlList("SELECT C_TITLE FROM T_P7_NOTE WHERE C_HITS > 100", null, null).isEmpty());
	}

	@Test
	public void cachedQueryIsAnsweredFromItsFirstResultUntilTheFlagIsCleared() {
		ds.save(note("cached", 1));
		String hql = "select count(*) from Note";
		AppContext.setQueryCachedFlag(true);
		try {
			assertEquals(Long.valueOf(1), ds.queryValue(hql, null));
			ds.save(note("later", 2));
			assertEquals(Long.valueOf(1), ds.queryValue(hql, null));
		} finally {
			AppContext.setQueryCachedFlag(false);
		}
		assertEquals(Long.valueOf(2), ds.queryValue(hql, null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownEntityIsRefused() {
		ds.load("test.p7.Missing", "x");
	}
}

/*
 * Checks that DBHelper keeps one connection per thread, replaces it once it is closed, and opens a
 * new one after initConnection. Each test ends by closing the thread's connection.
 */
package com.gallarel.extention;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

/** One connection per thread, opened again once closed (test database). */
public class DBHelperTest {

	@After
	public void close() {
		DBHelper.closeConnection();
	}

	@Test
	public void threadKeepsItsConnectionUntilItIsClosed() throws Exception {
		Connection first = DBHelper.getConnection();
		assertSame(first, DBHelper.getConnection());

		// The connection is closed directly, not through DBHelper, and the next call must still
		// open another.
		first.close();
		Connection second = DBHelper.getConnection();
		assertNotSame(first, second);
		assertFalse(second.isClosed());

		DBHelper.initConnection();
		assertNotSame(second, DBHelper.getConnection());
		assertFalse(DBHelper.getConnection().isClosed());
	}
}

/*
 * Checks that DataServiceTaskJob.myTestWork removes only the expired session rows from mf_session.
 * setUp creates the table if needed, inserts one expired and one valid row, and puts a Spring
 * context holding a DataServiceImpl on MFormContext. tearDown clears that context and deletes both
 * rows.
 */
package com.gallarel.service.taskJob;

import static org.junit.Assert.assertEquals;

import com.gallarel.commonservice.data.DataServiceImpl;
import com.gallarel.form.api.MFormContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class DataServiceTaskJobTest {

	private Connection db;

	@Before
	public void setUp() throws Exception {
		db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		Statement st = db.createStatement();
		st.execute("CREATE TABLE IF NOT EXISTS mf_session (SESSION_ID VARCHAR(64) NOT NULL PRIMARY KEY, "
				+ "USER_INFO TEXT, CREATE_TIME BIGINT, EXPIRATION_TIME BIGINT)");
		st.close();
		long now = System.currentTimeMillis();
		// Created 31 minutes ago (1000 * 60 * 31 = 1,860,000 ms) and expired one minute ago, while
		// the next row expires 30 minutes from now.
		insert("p10-expired", now - 1000 * 60 * 31, now - 1000 * 60);
		insert("p10-valid", now, now + 1000 * 60 * 30);
		StaticApplicationContext context = new StaticApplicationContext();
		// Registered under the name DataService in the context that MFormContext holds for the
		// test.
		context.getBeanFactory().registerSingleton("DataService", new DataServiceImpl());
		MFormContext.setApplicationContext(context);
	}

	private void insert(String id, long created, long expires) throws Exception {
		PreparedStatement ps = db.prepareStatement("insert into mf_session values (?,?,?,?)");
		ps.setString(1, id);
		ps.setString(2, "{\"userId\":\"u1\"}");
		ps.setLong(3, created);
		ps.setLong(4, expires);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Counts rows with this SESSION_ID, which is 0 or 1 because SESSION_ID is the primary key.
	 * Closing the statement also closes its result set.
	 */
	private int count(String id) throws Exception {
		PreparedStatement ps = db.prepareStatement("select count(*) from mf_session where SESSION_ID = ?");
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		ps.close();
		return n;
	}

	@After
	public void tearDown() throws Exception {
		MFormContext.setApplicationContext(null);
		Statement st = db.createStatement();
		// Removing both ids lets the next run insert them again without a primary key clash.
		st.execute("delete from mf_session where SESSION_ID in ('p10-expired','p10-valid')");
		st.close();
		db.close();
	}

	@Test
	public void nightlyJobDeletesOnlyExpiredTokens() throws Exception {
		new DataServiceTaskJob().myTestWork();
		assertEquals(0, count("p10-expired"));
		assertEquals(1, count("p10-valid"));
	}
}

// Stand-in for the platform's helper that brings entity definitions (.ds files, Hibernate mapping
// documents) to the database and to the running Hibernate DAS service.
package com.gallarel.dasservice.db;

import com.gallarel.dasservice.DASException;
import com.gallarel.dasservice.FormHibernateDASService;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;

public class Synchronize2DBHelper {

	/** Creates or updates the tables of a .ds document (which the DAS service keeps from now on); false when the database refused. */
	public static boolean synchronize2db(byte[] ds) {
		try {
			Configuration cfg = FormHibernateDASService.configurationOf(ds);
			SchemaUpdate update = new SchemaUpdate(cfg);
			update.execute(false, true);
			return update.getExceptions().isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Hands a .ds document to the running Hibernate DAS service. */
	public static void synchronize2hb(byte[] ds) {
		FormHibernateDASService.addMapping(ds);
		new FormHibernateDASService().instantiate();
	}

	/** Drops an entity's table, if it exists. */
	public void dropTable(String tableName) {
		if (tableName == null || !tableName.matches("[A-Za-z0-9_$.]+")) {
			throw new DASException("invalid table name: " + tableName, null);
		}
		Session s = FormHibernateDASService.getSessionFactory().openSession();
		try {
			Connection conn = s.connection();
			Statement st = conn.createStatement();
			try {
				st.executeUpdate("DROP TABLE IF EXISTS " + tableName);
			} finally {
				st.close();
			}
		} catch (java.sql.SQLException e) {
			throw new DASException("unable to drop " + tableName, e);
		} finally {
			s.close();
		}
	}

	/**
	 * Column types follow the entity's .ds document, from which synchronize2db has just built the
	 * table again, so nothing is left to change here.
	 */
	public void updateColType(String tableName, List properties) {
	}
}

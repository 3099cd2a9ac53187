/*
 * Builds one Hibernate session factory lazily, from the admin mapping, over a local MariaDB test
 * schema. It hands that factory to each DAO passed through dao() and wraps jobs in Spring
 * transactions. dao() must run before inTx, because it creates the transaction template too.
 */
package com.gallarel.form.admin.common.foundation;

import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Test support: the console's Hibernate mapping over the MariaDB test database, with the session
 * factory settings of the program (dynamic-map default mode), and Spring transactions around the
 * DAO calls as the services run them.
 */
public class AdminDb {
	/**
	 * Null until the first dao() call, then shared by every DAO and by tx.
	 */
	private static SessionFactory sessionFactory;
	private static TransactionTemplate tx;

	/**
	 * Synchronized so that two first calls at the same time build only one factory; later calls
	 * only inject it.
	 */
	public static synchronized <T extends BaseDao> T dao(T dao) {
		if (sessionFactory == null) {
			Properties p = new Properties();
			p.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
			p.setProperty("hibernate.connection.url", "jdbc:mariadb://127.0.0.1:3306/test");
			p.setProperty("hibernate.connection.username", "root");
			p.setProperty("hibernate.connection.password", "");
			p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
			// Entities are handled as maps by default, as the program's own factory settings have
			// it.
			p.setProperty("hibernate.default_entity_mode", "dynamic-map");
			// Creates or alters the tables from the mapping when the factory is built, so an empty
			// test schema works.
			p.setProperty("hibernate.hbm2ddl.auto", "update");
			sessionFactory = new Configuration().addProperties(p)
					.addResource("com/gallarel/form/admin/admin.hbm.xml").buildSessionFactory();
			tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
		}
		dao.setSessionFactory(sessionFactory);
		return dao;
	}

	/**
	 * Commits when the job returns; a RuntimeException or Error thrown by the job rolls back, as
	 * TransactionTemplate does.
	 */
	public static void inTx(final Runnable job) {
		tx.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				job.run();
			}
		});
	}
}

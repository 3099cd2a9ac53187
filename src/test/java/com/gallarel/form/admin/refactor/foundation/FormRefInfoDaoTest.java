package com.gallarel.form.admin.refactor.foundation;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.admin.refactor.model.FormRefInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The refactoring references of a form, kept through the console's Hibernate mapping in MariaDB
 * (test database), in a Spring transaction as the services run them.
 */
public class FormRefInfoDaoTest {
	private static SessionFactory sessionFactory;
	private static TransactionTemplate tx;
	private static FormRefInfoDao dao = new FormRefInfoDao();

	@BeforeClass
	public static void setUp() {
		Properties p = new Properties();
		p.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
		p.setProperty("hibernate.connection.url", "jdbc:mariadb://127.0.0.1:3306/test");
		p.setProperty("hibernate.connection.username", "root");
		p.setProperty("hibernate.connection.password", "");
		p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
		p.setProperty("hibernate.default_entity_mode", "dynamic-map");
		p.setProperty("hibernate.hbm2ddl.auto", "update");
		sessionFactory = new Configuration().addProperties(p)
				.addResource("com/gallarel/form/admin/admin.hbm.xml").buildSessionFactory();
		tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
		dao.setSessionFactory(sessionFactory);
	}

	@AfterClass
	public static void tearDown() {
		sessionFactory.close();
	}

	private static FormRefInfo ref(String formId, String value, int type) {
		FormRefInfo ref = new FormRefInfo();
		ref.setFormId(formId);
		ref.setFormUuid(formId + "-uuid");
		ref.setRefValue(value);
		ref.setRefType(type);
		return ref;
	}

	private static void inTx(final Runnable job) {
		tx.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				job.run();
			}
		});
	}

	@Test
	public void savedReferencesAreFoundByValueAndTypeAndDeletedByForm() {
		final String form = "p8test_" + System.nanoTime();
		inTx(new Runnable() {
			public void run() {
				dao.saveBatch(Arrays.asList(ref(form, form + "_tbl", FormRefInfo.ENTITY_REF_TYPE),
						ref(form, form + "_tbl", FormRefInfo.FORM_REF_TYPE)));
			}
		});
		final List[] found = new List[2];
		inTx(new Runnable() {
			public void run() {
				found[0] = dao.getRefsByValueAndType(form + "_tbl", FormRefInfo.ENTITY_REF_TYPE);
				dao.deleteByFormId(form);
				found[1] = dao.getRefsByValueAndType(form + "_tbl", FormRefInfo.ENTITY_REF_TYPE);
			}
		});
		assertEquals(1, found[0].size());
		assertEquals(form + "-uuid", ((FormRefInfo) found[0].get(0)).getFormUuid());
		assertEquals(0, found[1].size());
	}
}

// Stand-in for the platform's MyBatis holder: one SqlSessionFactory over this machine's database
// (the settings file's database), to which the program adds its mapper documents.
package com.gallarel.mybatis;

import com.gallarel.dasservice.FormHibernateDASService;

import java.util.Properties;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class MyBatisUtil {

	private static SqlSessionFactory factory;

	public static synchronized SqlSessionFactory getSqlSessionFactory() {
		if (factory == null) {
			Properties p = FormHibernateDASService.getSettings();
			PooledDataSource ds = new PooledDataSource(p.getProperty("db.driver"), p.getProperty("db.url"),
					p.getProperty("db.user"), p.getProperty("db.password"));
			Configuration cfg = new Configuration(new Environment("default", new JdbcTransactionFactory(), ds));
			factory = new SqlSessionFactoryBuilder().build(cfg);
		}
		return factory;
	}
}

// Stand-in for the platform's MyBatis holder: one SqlSessionFactory over this machine's database
// (the settings file's database), to which the program adds its mapper documents. It holds from the start
// the platform's own query objects (PLATFORM_QUERIES): their selects and their types, on the class path.
package com.gallarel.mybatis;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.dasservice.FormHibernateDASService;

import java.io.InputStream;
import java.util.Properties;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class MyBatisUtil {

	private static SqlSessionFactory factory;

	/** The platform's query objects: foundation/org/UserHasRoleQuery_mybatis.xml and .xsd (RoleHasUserlProcessor). */
	private static final String[] PLATFORM_QUERIES = { "foundation/org/UserHasRoleQuery" };

	public static synchronized SqlSessionFactory getSqlSessionFactory() {
		if (factory == null) {
			Properties p = FormHibernateDASService.getSettings();
			PooledDataSource ds = new PooledDataSource(p.getProperty("db.driver"), p.getProperty("db.url"),
					p.getProperty("db.user"), p.getProperty("db.password"));
			Configuration cfg = new Configuration(new Environment("default", new JdbcTransactionFactory(), ds));
			factory = new SqlSessionFactoryBuilder().build(cfg);
			ClassLoader loader = MyBatisUtil.class.getClassLoader();
			for (String query : PLATFORM_QUERIES) {
				InputStream select = loader.getResourceAsStream(query + "_mybatis.xml");
				new XMLMapperBuilder(select, cfg, query + "_mybatis.xml", cfg.getSqlFragments()).parse();
				DASHelper.defineType(loader.getResourceAsStream(query + ".xsd"));
			}
		}
		return factory;
	}
}

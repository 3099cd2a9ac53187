package com.gallarel.form.admin.common.foundation;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

/**
 * Base of the console's DAOs: Hibernate access to the console's mapped classes with positional
 * HQL parameters, bound in list order.
 */
public class BaseDao {
	@Resource(name = "sessionFactory")
	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * The session of the running transaction (a new one outside of it), in POJO mode, since the
	 * console's model classes are plain beans.
	 */
	public Session getSession() {
		Session session = SessionFactoryUtils.getSession(sessionFactory, true);
		return session.getEntityMode() == EntityMode.POJO ? session : session.getSession(EntityMode.POJO);
	}

	private Query createQuery(String hql, List params) {
		Query query = getSession().createQuery(hql);
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
		}
		return query;
	}

	/** First result of the query, or null when there is none. */
	public Object queryHql(String hql, List params) {
		List list = createQuery(hql, params).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	public List queryListHql(String hql, List params) {
		Matcher from = FROM.matcher(hql);
		if (from.find() && !maps(from.group(1))) {
			// an entity that an administrator defines (office data): the data service maps it and gives DataObjects
			return ((DataService) MFormContext.getService("DataService")).queryList(hql, params);
		}
		return createQuery(hql, params).list();
	}

	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([\\w.]+)");

	/** Whether the console's mappings hold the entity, named in full or by its class's simple name. */
	private boolean maps(String entity) {
		for (Object name : sessionFactory.getAllClassMetadata().keySet()) {
			if (name.equals(entity) || ((String) name).endsWith("." + entity)) {
				return true;
			}
		}
		return false;
	}

	/** Runs an HQL update or delete; returns the number of rows touched. */
	public int updateHql(String hql, List params) {
		return createQuery(hql, params).executeUpdate();
	}

	/** Runs a native SQL update or delete with positional parameters. */
	public int updateSql(String sql, List params) {
		SQLQuery query = getSession().createSQLQuery(sql);
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
		}
		return query.executeUpdate();
	}

	public void save(Object object) {
		getSession().save(object);
	}

	public void saveOrUpdate(Object object) {
		getSession().saveOrUpdate(object);
	}
}

// Stand-in for the platform's data service (not served by any registry), registered in Spring as
// "DataService". It hands the work on to Hibernate 3.6 (entities mapped by entity-name through the
// DAS service's mapping documents), JDBC on MariaDB (SQL through the Hibernate session) and Tuscany
// SDO for the DataObjects. Every call runs in its own session and transaction.
package com.gallarel.commonservice.data;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.dasservice.FormHibernateDASService;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.mybatis.MyBatisUtil;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service("DataService")
public class DataServiceImpl implements DataService {

	/**
	 * One unit of work on a session of its own; writes are committed, failures rolled back. Inside a
	 * transaction of the application's Spring context (the console's services), the session works on
	 * that transaction's connection, so that it sees the rows the transaction wrote, and the transaction
	 * commits or rolls back.
	 */
	private interface Work {
		Object run(Session s, EntityDataConverter c);
	}

	private Object inSession(Work work) {
		SessionFactory sf = FormHibernateDASService.getSessionFactory();
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			Session s = sf.openSession(DataSourceUtils.getConnection((DataSource) SpringContextHolder.getBean("dataSource")));
			try {
				Object r = work.run(s, new EntityDataConverter(sf));
				s.flush();
				return r;
			} finally {
				s.close();
			}
		}
		Session s = sf.openSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			Object r = work.run(s, new EntityDataConverter(sf));
			s.flush();
			tx.commit();
			return r;
		} catch (RuntimeException e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			s.close();
		}
	}

	/** A new DataObject of the entity: of the type its XSD defined, else of one made from its mapping. */
	public static DataObject create(String entityName) {
		return TextDataObject.create(new EntityDataConverter(FormHibernateDASService.getSessionFactory()).typeOf(entityName));
	}

	public DataObject load(final String entityName, final Object id) {
		if (id == null) {
			return null;
		}
		return (DataObject) inSession(new Work() {
			public Object run(Session s, EntityDataConverter c) {
				ClassMetadata md = s.getSessionFactory().getClassMetadata(entityName);
				if (md == null) {
					throw new IllegalArgumentException("unknown entity: " + entityName);
				}
				Object key = EntityDataConverter.coerce(md.getIdentifierType().getReturnedClass(), id);
				return c.out(s.get(entityName, (Serializable) key));
			}
		});
	}

	private static final int SAVE = 0, UPDATE = 1, SAVE_OR_UPDATE = 2, DELETE = 3;

	/** Writes one object: a DataObject by its entity map, anything else as a mapped object. */
	private void write(Session s, EntityDataConverter c, Object data, int how) {
		if (data == null) {
			return;
		}
		if (!(data instanceof DataObject)) {
			if (how == SAVE) s.save(data);
			else if (how == UPDATE) s.update(data);
			else if (how == SAVE_OR_UPDATE) s.saveOrUpdate(data);
			else s.delete(data);
			return;
		}
		DataObject d = (DataObject) data;
		Map m = c.toMap(d);
		String entityName = (String) m.get(EntityDataConverter.TYPE_KEY);
		ClassMetadata md = s.getSessionFactory().getClassMetadata(entityName);
		Serializable id = EntityDataConverter.idOf(md, m);
		if (id == null && md.getIdentifierPropertyName() != null) {
			m.remove(md.getIdentifierPropertyName());
		}
		if (how == SAVE) {
			insert(s, d, entityName, m, id);
		} else if (how == UPDATE) {
			s.update(entityName, m);
		} else if (how == SAVE_OR_UPDATE) {
			if (id == null || s.get(entityName, id) == null) {
				insert(s, d, entityName, m, id);
			} else {
				s.merge(entityName, m);
			}
		} else {
			Object old = id == null ? null : s.get(entityName, id);
			if (old != null) {
				s.delete(entityName, old);
			}
		}
	}

	/** A new row: under the identifier the object already has, else under one Hibernate generates. */
	private static void insert(Session s, DataObject d, String entityName, Map m, Serializable id) {
		if (id != null) {
			s.replicate(entityName, m, ReplicationMode.EXCEPTION);
		} else {
			setId(s, d, entityName, s.save(entityName, m));
		}
	}

	/** Puts the identifier Hibernate generated into the DataObject that was saved. */
	private static void setId(Session s, DataObject d, String entityName, Serializable id) {
		String idName = s.getSessionFactory().getClassMetadata(entityName).getIdentifierPropertyName();
		commonj.sdo.Property p = idName == null ? null : d.getType().getProperty(idName);
		if (p != null && id != null) {
			d.set(p, EntityDataConverter.coerce(p.getType().getInstanceClass(), id));
		}
	}

	private void writeAll(final Collection list, final int how) {
		if (list == null || list.isEmpty()) {
			return;
		}
		inSession(new Work() {
			public Object run(Session s, EntityDataConverter c) {
				for (Object o : list) {
					write(s, c, o, how);
				}
				return null;
			}
		});
	}

	public void save(Object data) {
		writeAll(Collections.singletonList(data), SAVE);
	}

	public void update(Object data) {
		writeAll(Collections.singletonList(data), UPDATE);
	}

	public void saveOrUpdate(Object data) {
		writeAll(Collections.singletonList(data), SAVE_OR_UPDATE);
	}

	public void delete(Object data) {
		writeAll(Collections.singletonList(data), DELETE);
	}

	public void saveBatch(List dataList) {
		writeAll(dataList, SAVE);
	}

	public void updateBatch(List dataList) {
		writeAll(dataList, UPDATE);
	}

	public void saveOrUpdateBatch(List dataList) {
		writeAll(dataList, SAVE_OR_UPDATE);
	}

	public void deleteBatch(List dataList) {
		writeAll(dataList, DELETE);
	}

	public void updateDataList(final List saveOrUpdateList, final List deleteList) {
		inSession(new Work() {
			public Object run(Session s, EntityDataConverter c) {
				if (saveOrUpdateList != null) {
					for (Object o : saveOrUpdateList) {
						write(s, c, o, SAVE_OR_UPDATE);
					}
				}
				if (deleteList != null) {
					for (Object o : deleteList) {
						write(s, c, o, DELETE);
					}
				}
				return null;
			}
		});
	}

	/** Objects handed out are already apart from any session; mapped objects are let go by the DAS session. */
	public void detach(Object data) {
		new FormHibernateDASService().detach(data);
	}

	/** Every call commits its own work, so nothing is left to flush. */
	public void flush(String dsName) {
	}

	/** Binds null, an array or list of "?" values, or a map of named values. */
	private static void bind(Query q, Object params) {
		if (params == null) {
			return;
		}
		if (params instanceof Map) {
			for (Iterator it = ((Map) params).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				Object v = e.getValue();
				if (v instanceof Collection) {
					q.setParameterList((String) e.getKey(), (Collection) v);
				} else if (v instanceof Object[]) {
					q.setParameterList((String) e.getKey(), (Object[]) v);
				} else {
					q.setParameter((String) e.getKey(), v);
				}
			}
			return;
		}
		Object[] values = params instanceof Collection ? ((Collection) params).toArray()
				: params instanceof Object[] ? (Object[]) params : new Object[] { params };
		for (int i = 0; i < values.length; i++) {
			q.setParameter(i, values[i]);
		}
	}

	private static final ThreadLocal<Map<String, List>> QUERY_CACHE = new ThreadLocal<Map<String, List>>();

	/**
	 * true: from now on a query the thread repeats is answered from its first result; false: the
	 * thread's cached results are dropped.
	 */
	public static void cacheQueries(boolean cached) {
		if (!cached) {
			QUERY_CACHE.remove();
		} else if (QUERY_CACHE.get() == null) {
			QUERY_CACHE.set(new java.util.HashMap<String, List>());
		}
	}

	private List list(final boolean sql, final String query, final Object params, final int first, final int max) {
		Map<String, List> cache = QUERY_CACHE.get();
		String key = null;
		if (cache != null) {
			key = sql + "|" + query + "|" + (params instanceof Object[] ? Arrays.deepToString((Object[]) params) : String.valueOf(params))
					+ "|" + first + "|" + max;
			List hit = cache.get(key);
			if (hit != null) {
				return new ArrayList(hit);
			}
		}
		List rows = (List) inSession(new Work() {
			public Object run(Session s, EntityDataConverter c) {
				List found = sql ? null : queryObjectRows(s, c, query, params, first, max);
				if (found != null) {
					return found;
				}
				Query q = sql ? s.createSQLQuery(query) : s.createQuery(query);
				bind(q, params);
				if (first > 0) {
					q.setFirstResult(first);
				}
				if (max > 0) {
					q.setMaxResults(max);
				}
				List out = new ArrayList();
				for (Object r : q.list()) {
					out.add(c.out(r));
				}
				return out;
			}
		});
		if (cache != null) {
			cache.put(key, new ArrayList(rows));
		}
		return rows;
	}

	/** "[select o | select count(*)] from Entity [as o] filter", the form in which the program queries a query object. */
	private static final Pattern QUERY_OBJECT = Pattern.compile("(?is)\\s*(?:select\\s+(count\\(\\*\\)|\\w+)\\s+)?from\\s+([\\w.]+)(?:\\s+as\\s+\\w+)?(.*)");

	/**
	 * A query object is an entity with no mapping but the MyBatis selects the program loaded for it
	 * (getList-Name, getCount-Name): its select runs with the text after the entity name as ${filter}
	 * and the query's named values as parameters; its rows come as DataObjects of the entity's type, its
	 * count as one value. null where the query names no query object.
	 */
	private static List queryObjectRows(Session session, EntityDataConverter c, String hql, Object params, int first, int max) {
		Matcher m = QUERY_OBJECT.matcher(hql);
		if (!m.matches() || session.getSessionFactory().getClassMetadata(m.group(2)) != null) {
			return null;
		}
		String id = "com.gallarel.mybatis.DataMapper." + (m.group(1) != null && m.group(1).toLowerCase().startsWith("count") ? "getCount-" : "getList-")
				+ EntityDataConverter.localOf(m.group(2));
		SqlSessionFactory factory = MyBatisUtil.getSqlSessionFactory();
		if (!factory.getConfiguration().hasStatement(id)) {
			return null;
		}
		Map values = params instanceof Map ? new HashMap((Map) params) : new HashMap();
		values.put("filter", m.group(3));
		SqlSession s = factory.openSession();
		try {
			List rows = s.selectList(id, values, new RowBounds(first, max > 0 ? max : RowBounds.NO_ROW_LIMIT));
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i) instanceof Map) {
					((Map) rows.get(i)).put(EntityDataConverter.TYPE_KEY, m.group(2));
					rows.set(i, c.toDataObject((Map) rows.get(i)));
				}
			}
			return rows;
		} finally {
			s.close();
		}
	}

	private int execute(final boolean sql, final String query, final Object params) {
		return ((Integer) inSession(new Work() {
			public Object run(Session s, EntityDataConverter c) {
				Query q = sql ? s.createSQLQuery(query) : s.createQuery(query);
				bind(q, params);
				return Integer.valueOf(q.executeUpdate());
			}
		})).intValue();
	}

	public List queryList(String hql, Object params) {
		return list(false, hql, params, 0, 0);
	}

	public List queryList2(String hql, Object params, int startRow, int rowCount) {
		return list(false, hql, params, startRow, rowCount);
	}

	public Object queryObject(String hql, Object params) {
		List l = list(false, hql, params, 0, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public Object queryValue(String hql, Object params) {
		return queryObject(hql, params);
	}

	public Page queryPage(String hql, Object params, int startRow, int rowCount) {
		List rows = list(false, hql, params, startRow, rowCount);
		int total;
		String countHql = countQuery(hql);
		if (countHql != null) {
			Object n = queryObject(countHql, params);
			total = n == null ? 0 : ((Number) n).intValue();
		} else {
			total = list(false, hql, params, 0, 0).size();
		}
		return new PageVO(rows, startRow, rowCount, total);
	}

	/** "select count(*)" over the query's from-clause, without its order; null where the query has a projection of its own that needs all rows counted. */
	static String countQuery(String hql) {
		String q = hql.trim();
		String lower = q.toLowerCase();
		int order = lower.lastIndexOf(" order by ");
		if (order > 0) {
			q = q.substring(0, order);
			lower = lower.substring(0, order);
		}
		if (lower.indexOf(" group by ") >= 0 || lower.indexOf("distinct") >= 0) {
			return null;
		}
		if (lower.startsWith("from ")) {
			return "select count(*) " + q;
		}
		if (lower.startsWith("select ")) {
			int from = lower.indexOf(" from ");
			return from < 0 ? null : "select count(*)" + q.substring(from);
		}
		return null;
	}

	public int executeUpdate(String hql, Object params) {
		return execute(false, hql, params);
	}

	public int executeDelete(String hql, Object params) {
		return execute(false, hql, params);
	}

	public List querySqlList(String sql, Object params, String dsName) {
		return list(true, sql, params, 0, 0);
	}

	public Object querySqlValue(String sql, Object params, String dsName) {
		List l = list(true, sql, params, 0, 1);
		if (l.isEmpty()) {
			return null;
		}
		// the first row: one value for one column, else the row's values
		return l.get(0);
	}

	public int executeSql(String sql, Object params, String dsName) {
		return execute(true, sql, params);
	}
}

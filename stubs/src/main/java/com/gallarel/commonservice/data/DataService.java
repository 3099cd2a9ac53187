// Stand-in for the platform's data service API (not served by any registry): SDO DataObjects of named
// entities, HQL on entity names and plain SQL. The Spring bean "DataService" implements it.
// Parameters ("params") may be null, an Object[] / String[] / List for "?" placeholders, or a Map of
// named parameters; dsName names a data source (only the default one exists here).
package com.gallarel.commonservice.data;

import com.gallarel.app.api.Page;

import commonj.sdo.DataObject;

import java.util.List;

public interface DataService {

	/** The object of the entity with this identifier, or null. */
	DataObject load(String entityName, Object id);

	void save(Object data);

	void update(Object data);

	void saveOrUpdate(Object data);

	void delete(Object data);

	void saveBatch(List dataList);

	void updateBatch(List dataList);

	void saveOrUpdateBatch(List dataList);

	void deleteBatch(List dataList);

	/** Saves or updates the first list and deletes the second, in one transaction. */
	void updateDataList(List saveOrUpdateList, List deleteList);

	/** Lets go of an object, so that later changes to it are written only by an explicit update. */
	void detach(Object data);

	void flush(String dsName);

	List queryList(String hql, Object params);

	/** One page of rows: the first row is 0-based. */
	List queryList2(String hql, Object params, int startRow, int rowCount);

	/** The first row, or null. */
	Object queryObject(String hql, Object params);

	/** The first value, or null. */
	Object queryValue(String hql, Object params);

	Page queryPage(String hql, Object params, int startRow, int rowCount);

	int executeUpdate(String hql, Object params);

	int executeDelete(String hql, Object params);

	/** Rows of a SQL query: a value per row for one column, an Object[] per row otherwise. */
	List querySqlList(String sql, Object params, String dsName);

	Object querySqlValue(String sql, Object params, String dsName);

	int executeSql(String sql, Object params, String dsName);
}

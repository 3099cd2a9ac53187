/*
 * Service contract for query settings (QuerySetInfo) and their Options: CRUD, tree-style child
 * lookups, reordering by swapping two entries, option copy and delete by type, and checks on ids,
 * names and publish state. QueryServiceImpl implements it by delegating to QueryDao.
 */
package com.gallarel.form.admin.custom.queryset.service;

import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;

import java.util.List;

public interface QueryService{
	
	 public void addQuery(QuerySetInfo ql);

	 public void addOption(Options op);
	
	 public QuerySetInfo getListById(String uuid);

	 public List<QuerySetInfo> getAllList(String fromId);
	
	 public void update(QuerySetInfo object);

	 public void delete(String uuid);

	 public List<QuerySetInfo> getAuthCodesByParentId(String id);

	 /**
	  * datatype selects which kind of option rows to return for the uuid. deleteOp takes the same
	  * pair.
	  */
	 public List<Options> getOptionById(String uuid, int datatype);

	 void deleteOp(String uuid, int datatype);

	 public String getUUID();
	 
	 public String getFtId(String uuid);

	 public void copyOption(String manyuuid , String newuuid);

	 public boolean validateId(QuerySetInfo  codeBean);
	
	 public void updateCode(QuerySetInfo dataObject);
	
	 public String addCode(QuerySetInfo dataObject);
	
	 public void deleteByUuid(String uuid);
	
	 public List<QuerySetInfo> getCodesByParentId(String uuid);
	
	 public QuerySetInfo getCodeById(String uuid);
	
	 /**
	  * Both ids must resolve to entries with an order value, or the implementation returns false.
	  */
	 public boolean moveUpNodeById(String id, String firstId);
	
	 public boolean moveDownNodeById(String id, String followId);

	 public boolean queryHasPublshVersion(String uuid);
	 
	 public Integer getIndex(String catalogId);
	 
	 public boolean validateName(String catalogId, String queryName);
}

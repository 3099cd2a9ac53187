/*
 * Spring service over QueryDao for query settings and their options. Most methods forward straight
 * to the DAO. The logic here is in reordering, which swaps the corder values of two entries and
 * saves both, and in deletion, which removes an entry's children depth-first before the entry
 * itself. Class-level @Transactional puts each public call in one transaction.
 */
package com.gallarel.form.admin.custom.queryset.service;

import com.gallarel.form.admin.custom.queryset.foundation.QueryDao;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class QueryServiceImpl implements QueryService{
	
	/**
	 * Injected by bean name, so a QueryDao bean must be registered as "QueryDao".
	 */
	@Resource(name="QueryDao")
	  QueryDao queryDao;

	
	
	/**
	 * Copies options from the manyuuid entry to the newuuid entry, all inside the DAO.
	 */
	public void copyOption(String manyuuid , String newuuid){
		queryDao.copyOption(manyuuid , newuuid);
	}




	@Override
	public boolean queryHasPublshVersion(String uuid) {
		return queryDao.queryHasPublishVersion(uuid);	
	}




	/**
	 * The identifier comes from the DAO instead of being generated in Java.
	 */
	@Override
	public String getUUID() {
		return queryDao.getUUID();
		
	}




	@Override
	public void deleteOp(String uuid, int type) {
		 queryDao.deleteOp(uuid,type);
	}




	@Override
	public List<Options> getOptionById(String uuid, int datatype) {
		return queryDao.getOptionById(uuid,datatype);
	}




	@Override
	public void addOption(Options op) {
		queryDao.addOptions(op);
	}
	  
	  /**
	   * True only for an empty, non-null result list. Both a non-empty list and null give false.
	   */
	  public boolean validateId(QuerySetInfo  codeBean){
		  
		  List list = queryDao.getCodeByIdAndTId(codeBean);
		  if(list != null && list.size() == 0) {
			  return true;
		  }else if(list != null && list.size() > 0) {
			  return false;
		  }
		  return false;
	  }
	  
	public void updateCode(QuerySetInfo  dataObject) {
		queryDao.update(dataObject);
	  }
	  /**
	   * Inserts without assigning corder, so the order is whatever the caller put on the bean. The
	   * uuid is read back from the bean after the DAO call.
	   */
	  public String addCode(QuerySetInfo  dataObject) {
		  queryDao.addCode(dataObject);
		  return dataObject.getUuid();
	  }
	  public void deleteByUuid(String id) {
		  QuerySetInfo dobj = null;
		  QuerySetInfo curNode = queryDao.getCodeById(id);
		  List<QuerySetInfo> curList = queryDao.getCodesByParentId();
		  for (int i = 0; i < curList.size(); i++) {
			  dobj = curList.get(i);
			  curList.set(i, dobj);
			  queryDao.updateBatch(dobj);
		  }  
		  
		  // Removes the entry and its whole subtree through recurDelete.
		  this.recurDelete(id);
	  }
	  
	  /**
	   * Swaps corder between the two entries and saves both with a full update. For example, cur 4
	   * and pre 3 become cur 3 and pre 4. If either entry or either corder is null, nothing is
	   * written and the result is false.
	   */
	  public boolean moveUpNodeById(String id, String firstId) {
		  
		  QuerySetInfo curNode = queryDao.getCodeById(id);
		  QuerySetInfo preNode = queryDao.getCodeById(firstId);
		  System.out.println(">>>>>>>>>>>>>>>>>>>>>>>has got these two node");
		  if (curNode != null && preNode != null) {
			  System.out.println(">>>>>>>>>>>>>>>>>>>change order");
			  Integer curNodeIndex = curNode.getCorder();
			  Integer proNodeIndex = preNode.getCorder();
			  
			  
			  if(curNodeIndex!= null && proNodeIndex!=null){
				  curNode.setCorder(proNodeIndex);
				  preNode.setCorder(curNodeIndex);
				  
				  queryDao.update(curNode);
				  queryDao.update(preNode);
				  return true;
			  }
		  }
		  return false;
	  }
	  
	  /**
	   * Same swap as moveUpNodeById, paired with the following entry instead of the preceding one.
	   */
	  public boolean moveDownNodeById(String id, String followId) {
		  QuerySetInfo curNode = queryDao.getCodeById(id);
		  QuerySetInfo afterNode = queryDao.getCodeById(followId);
		  if (curNode != null && afterNode != null) {
			  
			  Integer curNodeIndex = curNode.getCorder();
			  Integer proNodeIndex = afterNode.getCorder();
			  
			  
			  if(curNodeIndex!= null && proNodeIndex!=null){
				  curNode.setCorder(proNodeIndex);
				  afterNode.setCorder(curNodeIndex);
				  
				  queryDao.update(curNode);
				  queryDao.update(afterNode);
				  return true;
			  }
		  }
		  return false;
	  }
	  
	  public List getCodesByParentId(String parentId) {
		  List list = null;
		  list = queryDao.getCodesByParentId();
		  return list;
	  }
	  
	  public QuerySetInfo getCodeById(String id){
		  QuerySetInfo node = null;
		  node = queryDao.getCodeById(id);
		  return node;
	  }
	  
	  /**
	   * Children are found with getAuthCodesByParentId and deleted first, recursively, before this
	   * uuid is removed with delete.
	   */
	  private void recurDelete(String uuid){
		  QuerySetInfo child = null;
		  String childUuid = null;
		  List<QuerySetInfo> childList = null;
		  childList = queryDao.getAuthCodesByParentId(uuid);
		  int len;
		  if(childList!=null&&(len = childList.size()) > 0){		 
			  for(int i  = 0; i < len; i++){
				  child = childList.get(i);				  
				  childUuid = child.getUuid();
				  recurDelete(childUuid);			  
			  }
		  }		
		  queryDao.delete(uuid);	
	  }

	public List<QuerySetInfo> getAuthCodesByParentId(String id) {
	    return queryDao.getAuthCodesByParentId(id);
	}




	@Override
	public void addQuery(QuerySetInfo ql) {
		queryDao.addQuery(ql);
	}

	@Override
	public List<QuerySetInfo> getAllList(String fromId) {
		return queryDao.getAllList(fromId);
	}




	@Override
	public void update(QuerySetInfo object) {
		queryDao.update(object);
	}




	@Override
	public void delete(String uuid) {
		queryDao.delete(uuid);	
	}




	@Override
	public QuerySetInfo getListById(String uuid) {
		return queryDao.getListById(uuid);
	}




	public QueryDao getQueryDao() {
		return queryDao;
	}




	public void setQueryDao(QueryDao queryDao) {
		this.queryDao = queryDao;
	}




	public String getFtId(String uuid) {
		return queryDao.getFtId(uuid);
	}
	
	/**
	 * Returns the DAO's Integer unchanged, so the result may be null.
	 */
	@Override
	public Integer getIndex(String catalogId) {
		return queryDao.getIndex(catalogId);
	}




	/**
	 * The boolean comes from the DAO's check of queryName within the given catalog.
	 */
	@Override
	public boolean validateName(String catalogId, String queryName) {
		return queryDao.validateName(catalogId,queryName);
	}
	
	

	
}

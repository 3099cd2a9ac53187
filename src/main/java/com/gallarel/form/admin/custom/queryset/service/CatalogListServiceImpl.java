/*
 * Spring service that manages catalog nodes as an ordered tree through CatalogDao. addCode gives a
 * new node the next index under its parent. deleteByUuid shifts later siblings down one index and
 * then deletes the node's subtree depth-first. The move methods swap the stored indexes of two
 * nodes. Most other methods pass straight through to the DAO.
 */
package com.gallarel.form.admin.custom.queryset.service;

import com.gallarel.form.admin.custom.queryset.foundation.CatalogDao;
import com.gallarel.form.admin.custom.queryset.model.Catalog;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogListServiceImpl implements CatalogListService{
	
	/**
	 * Injected by bean name, so a CatalogDao bean must be registered under exactly this name.
	 */
	@Resource(name="CatalogDao")
	  CatalogDao catalogDao;
	
	  
	  /**
	   * Returns true only when the DAO returns an empty list. A non-empty list returns false, and
	   * so does a null list.
	   */
	  public boolean validateId(Catalog  codeBean){
		  List list = catalogDao.getCodeByIdAndTId(codeBean);
		  if(list != null && list.size() == 0) {
			  return true;
		  }else if(list != null && list.size() > 0) {
			  return false;
		  }
		  return false;
	  }
	  
	
	
	public void updateCode(Catalog  dataObject) {
		catalogDao.update(dataObject);
	  }
	  /**
	   * The new index is the current sibling count. For example, siblings at 0, 1 and 2 give the
	   * new node 3, and no siblings give 0. This relies on existing indexes being contiguous from
	   * zero.
	   */
	  public String addCode(Catalog  dataObject) {
		  String type = String.valueOf(dataObject.getType());
		  String codeUuid = null;
		  String parentId = dataObject.getParentId();
		  List codes = catalogDao.getCodesByParentId(parentId);
		  // new node is appended after its existing siblings
		  int order = 0;
		  if (codes != null && codes.size() > 0) {
			  order = codes.size();
		  }
		  dataObject.setIndex(order);
		  catalogDao.addCode(dataObject);
		  // Returns the uuid read back from the bean after the insert, so the DAO must fill it in.
		  return dataObject.getUuid();
	  }
	  /**
	   * The id must name an existing node, because its parent and index are read without a null
	   * check. For example, with siblings at 0 to 3 and index 1 deleted, the siblings at 2 and 3
	   * become 1 and 2. Every sibling, changed or not, is written through updateBatch.
	   */
	  public void deleteByUuid(String id) {
		  Catalog dobj = null;
		  Catalog curNode = catalogDao.getCodeById(id);
		  String parentId = curNode.getParentId();
		  int curOrder = curNode.getIndex();
		  List<Catalog> curList = catalogDao.getCodesByParentId(parentId);
		  // close the gap left by the removed node among its siblings
		  for (int i = 0; i < curList.size(); i++) {
			  dobj = curList.get(i);
			  int listOrder = dobj.getIndex();
			  if (curOrder < listOrder) {
				  listOrder--;
			  }
			  dobj.setIndex(listOrder);
			  curList.set(i, dobj);
			  catalogDao.updateBatch(dobj);
		  }  
		  
		  // Runs after the renumbering and deletes the node together with all its descendants.
		  this.recurDelete(id);
	  }
	  
	  /**
	   * Swaps the two nodes' index values. For example, cur 2 and pre 1 become cur 1 and pre 2. It
	   * does not check that the nodes are siblings or adjacent. It returns false and writes
	   * nothing if either node is missing.
	   */
	  public boolean moveUpNodeById(String id, String firstId) {
		  
		  Catalog curNode = catalogDao.getCodeById(id);
		  Catalog preNode = catalogDao.getCodeById(firstId);
		  System.out.println(">>>>>>>>>>>>>>>>>>>>>>>has got these two node");
		  if (curNode != null && preNode != null) {
			  System.out.println(">>>>>>>>>>>>>>>>>>>change order");
			  int curNodeOrder = curNode.getIndex();
			  curNode.setIndex(preNode.getIndex());
			  preNode.setIndex(curNodeOrder);
			  catalogDao.updateBatch(curNode);
			  catalogDao.updateBatch(preNode);
			  return true;
		  }
		  return false;
	  }
	  
	  /**
	   * Mirror of moveUpNodeById using the following node. The swap and the missing-node result
	   * are the same.
	   */
	  public boolean moveDownNodeById(String id, String followId) {
		  Catalog curNode = catalogDao.getCodeById(id);
		  Catalog afterNode = catalogDao.getCodeById(followId);
		  if (curNode != null && afterNode != null) {
			  int curNodeOrder = curNode.getIndex();
			  curNode.setIndex(afterNode.getIndex());
			  afterNode.setIndex(curNodeOrder);
			  catalogDao.updateBatch(curNode);
			  catalogDao.updateBatch(afterNode);
			  return true;
		  }
		  return false;
	  }
	  
	  public List getCodesByParentId(String parentId) {
		  List list = null;
		  list = catalogDao.getCodesByParentId(parentId);
		  return list;
	  }
	  
	  public Catalog getCodeById(String id){
		  Catalog node = null;
		  node = catalogDao.getCodeById(id);
		  return node;
	  }
	  
	  /**
	   * Deletes children before their parent, recursing to any depth, so no row is left pointing
	   * at a deleted parent.
	   */
	  private void recurDelete(String uuid){
		  Catalog child = null;
		  String childUuid = null;
		  String type = "";
		  List<Catalog> childList = null;
		  childList = catalogDao.getCodesByParentId(uuid);
		  int len;
		  if(childList!=null&&(len = childList.size()) > 0){		 
			  for(int i  = 0; i < len; i++){
				  child = childList.get(i);				  
				  childUuid = child.getUuid();
				  type = String.valueOf(child.getType());
				  recurDelete(childUuid);			  
			  }
		  }		
		  catalogDao.deleteCodeById(uuid);	
	  }

	public List<Catalog> getAuthCodesByParentId(String id) {
	    return catalogDao.getAuthCodesByParentId(id);
	}




	
	@Override
	public List<Catalog> getAllList() {
		return catalogDao.getAllList();
	}




	@Override
	public void update(Catalog object) {
		catalogDao.update(object);
	}




	@Override
	public void delete(String uuid) {
		catalogDao.delete(uuid);	
	}




	@Override
	public Catalog getListById(String uuid) {
		return catalogDao.getListById(uuid);
	}




	/**
	 * Accessor pair that lets the DAO be set by hand, for example outside the Spring container.
	 */
	public CatalogDao getCatalogDao() {
		return catalogDao;
	}
	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}
	
	
}

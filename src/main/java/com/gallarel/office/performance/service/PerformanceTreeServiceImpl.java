/*
 * Implements the tree service by passing each call to an injected PerformanceTreeDao and adding
 * sibling ordering on top, where each node holds an "index" among the children of its "parentId".
 * addCode places a new node after its existing siblings. deleteByUuid closes the gap its node
 * leaves and then removes the whole subtree, children first. The two move methods exchange index
 * values between two nodes. The class-level @Transactional runs each public method in one Spring
 * transaction, so the sibling updates and subtree deletes of one call commit or roll back
 * together.
 */
package com.gallarel.office.performance.service;

import com.gallarel.office.performance.foundation.PerformanceTreeDao;

import commonj.sdo.DataObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PerformanceTreeServiceImpl implements PerformanceTreeService{

	/**
	 * Spring injects the bean named PerformanceTreeDao here, and setUtilizationTreeDao can replace
	 * it.
	 */
	@Resource(name = "PerformanceTreeDao")
	PerformanceTreeDao utilizationTreeDao;

	/**
	 * 验证ID是否唯一
	 * @param codeBean
	 * @return
	 */
	public boolean validateId(DataObject codeBean) {
		// Returns true only when the DAO gives back a non-null empty list, meaning no record
		// matches the bean. A null result counts as not unique.
		List list = utilizationTreeDao.getCodeByIdAndTId(codeBean);
		if(list != null && list.size() == 0){
			return true;
		}else if(list != null && list.size()>0){
			return false;
		}
		return false;
	}
	/**
	 * 修改名称备注
	 * @param codeBean
	 */
	public void updateCode(DataObject codeBean) {
		utilizationTreeDao.update(codeBean);
		
	}

	/**
	 * 添加
	 * @param codeBean
	 */
	public String addCode(DataObject codeBean) {
		codeBean.getInt("type");
		String codeId = null;
		String parentId = codeBean.getString("parentId");
		// The new node's index is the current sibling count. With three siblings indexed 0, 1 and
		// 2 it gets 3, and with no siblings or a null list it gets 0.
		List codes = utilizationTreeDao.getCodesByParentId(parentId);
		int order = 0;
		if(codes != null && codes.size()>0){
			order = codes.size();
		}
		codeBean.setInt("index", order);
		utilizationTreeDao.addCode(codeBean);
		// The uuid is read from the bean after the DAO call, so this returns whatever value the
		// bean holds once it has been saved.
		return codeBean.getString("uuid");
	}
	/**
	 * 根据uuid删除
	 * @param uuid
	 */
	public void deleteByUuid(String uuid) {
		//调整兄弟节点顺序
		DataObject curNode = null;
		String parentId = null;
		int curOrder;
		List<DataObject> curList;
		// An unknown uuid makes the whole call a no-op.
		curNode = utilizationTreeDao.getCodeById(uuid);
		if(curNode == null){
			return;
		}
		parentId = curNode.getString("parentId");
		curOrder = curNode.getInt("index");
		curList = utilizationTreeDao.getCodesByParentId(parentId);
		DataObject dobj = null;
		// Every sibling is written back through updateBatch, the deleted node included, but only
		// those ranked after it are decremented. For indexes 0,1,2,3 and a deleted node at 1, the
		// list becomes 0,1,1,2. Once the node is removed, the rest read 0,1,2 with no gap.
		for(int i = 0; i< curList.size();i++){
			dobj = curList.get(i);
			int listOrder = dobj.getInt("index");
			if(curOrder < listOrder){
				listOrder--;
			}
			dobj.setInt("index", listOrder);
			curList.set(i, dobj);
			
			utilizationTreeDao.updateBatch(dobj);
		}

		// Runs after the reindexing and removes the node together with all its descendants.
		recurDelete(uuid);
	}
	/**
	 * 交换顺序
	 * @param entityId
	 * @param preEntityId
	 */
	public boolean moveUpNodeById(String entityId, String preEntityId) {
		DataObject curNode = utilizationTreeDao.getCodeById(entityId);
		DataObject preNode = utilizationTreeDao.getCodeById(preEntityId);
		 
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>has got these two node");
		// If either id finds no node, the method returns false and changes nothing. Otherwise the
		// two index values are exchanged, so 4 and 3 become 3 and 4.
		if(curNode != null && preNode != null){
			System.out.println(">>>>>>>>>>>>>>>>>>>change order");
			int curNodeOrder = curNode.getInt("index");
			curNode.setInt("index", preNode.getInt("index"));
			preNode.setInt("index", curNodeOrder);

			return true;
		}
		return false;
	}
	/**
	 * 与后一个节点交换顺序
	 * @param entityId
	 * @param afterEntityId
	 * @return
	 */
	public boolean moveDownNodeById(String entityId, String afterEntityId) {
		DataObject curNode = utilizationTreeDao.getCodeById(entityId);
		DataObject afterNode = utilizationTreeDao.getCodeById(afterEntityId);
		// Same swap as moveUpNodeById, with the following node instead of the preceding one;
		// returns false if either id finds no node.
		if(curNode != null && afterNode != null){
			int curNodeOrder = curNode.getInt("index");
			curNode.setInt("index", afterNode.getInt("index"));
			afterNode.setInt("index", curNodeOrder);

			return true;
		}
		return false;
	
	}
	
	/**
	 * 根据父节点获取所有子节点
	 * @param parentId
	 * @return
	 */
	public List getCodesByParentId(String parentId) {
		List list = null;
		list = utilizationTreeDao.getCodesByParentId(parentId);
		return list;
	}
	/**
	 * 根据UUID获取节点
	 * @param uuid
	 * @return
	 */
	public  DataObject getCodeById(String uuid) {
		DataObject node = null;
		node = utilizationTreeDao.getCodeById(uuid);
		return node;
	}
	
	/**
	 * 递归删除树节点
	 * @param uuid
	 */
	private void recurDelete(String uuid) {

		String childUuid = null;
		List<DataObject> childList = null;

		// all children, those the current user has no access to included, so none is left behind
		childList = utilizationTreeDao.getSubCatalogListByParentUuid(uuid);
		int len;
		// Depth first: each child's subtree is deleted before the child, and every child before
		// this node, so descendants always go before their ancestors.
		if(childList != null && (len = childList.size()) > 0){
			for(int i = 0; i < len; i++){
				DataObject child = childList.get(i);
				childUuid = child.getString("uuid");
				child.getInt("type");
				recurDelete(childUuid);
			}
		}
		
		utilizationTreeDao.deleteCodeById(uuid);
	}

	/**
	 * 根据父节点获取节点列表
	 */
	public List<DataObject> getAuthCodesByParentId(String parentId) {
		
		return utilizationTreeDao.getAuthCodesByParentId(parentId);
		
	}
	/**
	 * 获取所有树列表
	 */
	public List<DataObject> getAllList() {
		return utilizationTreeDao.getAllList();
	}

	public void update(DataObject object) {
		utilizationTreeDao.update(object);

	}

	/**
	 * Passes straight to the DAO, without the sibling reindexing or subtree removal that
	 * deleteByUuid performs.
	 */
	public void delete(String uuid) {
		utilizationTreeDao.delete(uuid);

	}
	public PerformanceTreeDao getUtilizationTreeDao() {
		return utilizationTreeDao;
	}
	public void setUtilizationTreeDao(PerformanceTreeDao utilizationTreeDao) {
		this.utilizationTreeDao = utilizationTreeDao;
	}

	public DataObject getListById(String uuid) {
		return utilizationTreeDao.getListById(uuid);
	}

}

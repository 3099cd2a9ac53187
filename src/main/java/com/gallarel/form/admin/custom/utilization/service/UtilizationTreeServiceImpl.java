/*
 * Implements the catalog tree service on top of one injected DAO, keeping sibling nodes ordered by
 * an index that starts at zero. Adding appends a node after its parent's existing children,
 * deleting closes the gap among the siblings and then removes the node's whole subtree, and moving
 * swaps index values between two nodes. The class-level @Transactional makes each public method
 * run in a Spring transaction, so a delete's reindexing and removals commit or roll back together.
 */
package com.gallarel.form.admin.custom.utilization.service;

import com.gallarel.form.admin.custom.utilization.foundation.UtilizationTreeDao;
import com.gallarel.form.admin.custom.utilization.model.UtilizationTree;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @descrition 实用功能目录树实现
 */
@Service
@Transactional
public class UtilizationTreeServiceImpl implements UtilizationTreeService {

	/**
	 * Injected by the bean name UtilizationTreeDao; it can also be replaced through
	 * setUtilizationTreeDao.
	 */
	@Resource(name = "UtilizationTreeDao")
	UtilizationTreeDao utilizationTreeDao;
	
	/**
	 * Returns true only when the DAO gives back a non-null, empty list of matches; any match, or a
	 * null list, gives false.
	 */
	public boolean validateId(UtilizationTree codeBean) {
		List list = utilizationTreeDao.getCodeByIdAndTId(codeBean);
		if (list != null && list.size() == 0) {
			return true;
		} else if (list != null && list.size() > 0){
			return false;
		} else {
			return false;
		}
	}
	
	public void updateCode(UtilizationTree dataObject) {
		utilizationTreeDao.update(dataObject);
	}

	
	/**
	 * The new node's index is the number of children its parent already has: with children at 0, 1
	 * and 2 it gets 3, and with none it gets 0. The uuid returned is read from the object after
	 * the DAO call, so it is whatever value the insert left there.
	 */
	public String addCode(UtilizationTree dataObject) {
		int order;
		dataObject.getType();
		String codeUuid = null;
		String parentId = dataObject.getParentId();
		List codes = utilizationTreeDao.getCodesByParentId(parentId);
		if (codes != null && codes.size() > 0) {
			order = codes.size();
		} else {
			order = 0;
		}
		dataObject.setIndex(order);
		utilizationTreeDao.addCode(dataObject);
		codeUuid = dataObject.getUuid();
		return codeUuid;

	}
	
	/**
	 * The node must be loaded first because its parent and index are needed before it is removed;
	 * an id that finds no node fails at getParentId with a NullPointerException.
	 */
	public void deleteByUuid(String uuid) {
		UtilizationTree dobj = null;
		UtilizationTree curNode = utilizationTreeDao.getCodeById(uuid);
		String parentId = curNode.getParentId();
		int curOrder = curNode.getIndex();
		List<UtilizationTree> curList = utilizationTreeDao.getCodesByParentId(parentId);
		// 后面的兄弟节点序号前移一位
		for (int i = 0; i < curList.size(); i++) {
			dobj = curList.get(i);
			int listOrder = dobj.getIndex();
			// Only siblings after the deleted one move up: deleting index 1 from 0..3 turns 2 into
			// 1 and 3 into 2. Every sibling, changed or not, including the node being removed, is
			// still passed to updateBatch.
			if (curOrder < listOrder) {
				listOrder = listOrder - 1;
			}
			dobj.setIndex(listOrder);
			curList.set(i, dobj);
			utilizationTreeDao.updateBatch(dobj);
		}
		recurDelete(uuid);
	}
	
	/**
	 * Swaps the two index values on the loaded objects, so 4 and 3 become 3 and 4, and returns
	 * true; if either id finds no node nothing changes and it returns false. Neither node is
	 * passed back to the DAO in this method.
	 */
	public boolean moveUpNodeById(String entityId, String preEntityId) {
		UtilizationTree curNode = utilizationTreeDao.getCodeById(entityId);
		UtilizationTree preNode = utilizationTreeDao.getCodeById(preEntityId);
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>has got these two node");
		if (curNode != null && preNode != null) {
			System.out.println(">>>>>>>>>>>>>>>>>>>change order");
			int curNodeOrder = curNode.getIndex();
			curNode.setIndex(preNode.getIndex());
			preNode.setIndex(curNodeOrder);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Mirror of moveUpNodeById using the following sibling: the same swap, and the same false
	 * result when either node is missing.
	 */
	public boolean moveDownNodeById(String entityId, String afterEntityId) {
		UtilizationTree curNode = utilizationTreeDao.getCodeById(entityId);
		UtilizationTree afterNode = utilizationTreeDao.getCodeById(afterEntityId);
		if (curNode != null && afterNode != null) {
			int curNodeOrder = curNode.getIndex();
			curNode.setIndex(afterNode.getIndex());
			afterNode.setIndex(curNodeOrder);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the DAO's list unchanged, typed as a raw List.
	 */
	public List getCodesByParentId(String parentId) {
		List list = null;
		list = utilizationTreeDao.getCodesByParentId(parentId);
				return list;
	}
	
	public UtilizationTree getCodeById(String uuid) {
		UtilizationTree node = null;
		node = utilizationTreeDao.getCodeById(uuid);
		return node;
	}
	
	// 先递归删除所有子节点，再删除本节点
	private void recurDelete(String uuid) {
		String childUuid = null;
		UtilizationTree child = null;
		List<UtilizationTree> childList = null;
		childList = utilizationTreeDao.getCodesByParentId(uuid);
		int len;
		// A null or empty child list ends the recursion, so a leaf goes straight to
		// deleteCodeById.
		if (childList != null && (len = childList.size()) > 0) {
			for (int i = 0; i < len; i++) {
				child = childList.get(i);
				childUuid = child.getUuid();
				child.getType();
				recurDelete(childUuid);
			}
		}
		utilizationTreeDao.deleteCodeById(uuid);
	}
	
	
	public List<UtilizationTree> getAuthCodesByParentId(String parentId) {
		return utilizationTreeDao.getAuthCodesByParentId(parentId);
	}

	@Override
	public List<UtilizationTree> getAllList() {
		return utilizationTreeDao.getAllList();
	}

	@Override
	public void update(UtilizationTree object) {
		utilizationTreeDao.update(object);
	}

	@Override
	public void delete(String uuid) {
		utilizationTreeDao.delete(uuid);
	}

	@Override
	public UtilizationTree getListById(String uuid) {
		return utilizationTreeDao.getListById(uuid);
	}

	public UtilizationTreeDao getUtilizationTreeDao() {
		return utilizationTreeDao;
	}

	public void setUtilizationTreeDao(UtilizationTreeDao utilizationTreeDao) {
		this.utilizationTreeDao = utilizationTreeDao;
	}


}

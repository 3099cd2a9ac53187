/*
 * Handles the code tree: validation lookups, adding, updating, deleting and reordering nodes, all
 * delegated to CodeDao inside one Spring transaction per call. Nodes carry a parentUUID, a type
 * and an "order" that numbers them among their siblings from 0. A node of type 3 also owns a
 * custom-code record in CustomCodeDao, linked by its uuid, which is created and deleted together
 * with the node. Each change ends by stamping the current time on the "root" row of M_CODE.
 */
package com.gallarel.form.admin.code.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.code.action.form.CodeBean;
import com.gallarel.form.admin.code.action.form.CustomCodeBean;
import com.gallarel.form.admin.code.foundation.CodeDao;
import com.gallarel.form.admin.code.foundation.CustomCodeDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 代码服务接口实现类
 */
@Service
@Transactional
public class CodeServiceImpl implements CodeService {
	
	/** 代码Dao */
	@Resource(name="codeDao1")
	CodeDao codeDao;
	
	/**
	 * Holds the custom-code records that nodes of type 3 own; addCode, deleteByUuid and
	 * recurDelete keep them in step with the nodes.
	 */
	@Resource(name="customCodeDao")
	CustomCodeDao customCodeDao;
	
	/**
	 * 树节点验证通过ID
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	@Override
	public boolean validateId(CodeBean codeBean){	
		// Passes only when the DAO returns a non-null empty list; a null list also gives false.
		// checkName and validateName use the same rule.
		List list = codeDao.getCodeByIdAndTId(codeBean);
		if(list != null && list.size() == 0){
			return true;
		}else if(list!= null && list.size() > 0){
			return false;
		}
		return false;
	}
	
	/**
	 * 检查节点名称是否重名
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	public boolean checkName(CodeBean codeBean){
		List list = codeDao.getCodeByCheckName(codeBean);
		if(list != null && list.size() == 0){
			return true;
		}else if(list!= null && list.size() > 0){
			return false;
		}
		return false;
	}
	
	/**
	 * 树节点验证通过名称
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	@Override
	public boolean validateName(CodeBean codeBean){
		List list = codeDao.getCodeByIdAnName(codeBean);
		if(list != null && list.size() == 0){
			return true;
		}else if(list!= null && list.size() > 0){
			return false;
		}
		return false;
	}
	
	/**
	 * 更新选中节点
	 * @param node
	 */
	@Override
	public void updateCode(DataObject node){
		codeDao.update(node);
		updateLastUpdateDate();
	}
	/**
	 * <p>Functional Area: 添加节点
	 * @param node
	 * @return String
	 */
	@Override
	public String addCode(DataObject node){
		// A new node is placed after its existing siblings: with siblings at orders 0, 1 and 2,
		// count is 3, so the node gets order 3.
		int type = node.getInt("type");
		int count = 0;
		String parentId = node.getString("parentUUID");
		String codeUuid=null;
		
		List codes = codeDao.getCodesByParentId(parentId);		
		if(codes != null && codes.size() > 0){
			count = codes.size() ;
		}	
		node.setInt("order", count);		
		codeDao.addCode(node);
		if(type == 3){		
			DataObject codeNode = DataObjectHelper.getDataObjectOfEntity(CustomCodeBean.ENTITY_NAME);
			// The uuid is read after codeDao.addCode, so it is whatever value the node holds once
			// that call returns.
			codeUuid =node.getString("uuid");				
			codeNode.setString("codeUUID", codeUuid);			
			customCodeDao.saveCode(codeNode);
		}
		updateLastUpdateDate();	
		return node.getString("uuid");
	}
	
	/**
	 * <p>Functional Area: 根据UUID删除节点
	 * @param uuid
	 */
	public void deleteByUuid(String uuid){
		DataObject dobj = null;
		// The node must exist, because its fields are read without a null check.
		DataObject curNode = codeDao.getCodeById(uuid);
		String parentId = curNode.getString("parentUUID");
		int    curOrder = curNode.getInt("order");
		//读取兄弟节点,并修改顺序
		List curList = codeDao.getCodesByParentId(parentId);
		for(int i=0; i<curList.size(); i++){
			dobj       = (DataObject)curList.get(i);
			int  listOrder = dobj.getInt("order");
			if(curOrder < listOrder) listOrder--;
			dobj.setInt("order", listOrder);
			curList.set(i, dobj);
		}
		codeDao.updateBatch(curList);
		// The top node's custom record is removed here, and recurDelete removes the records of its
		// descendants.
		if(curNode.getInt("type") == 3){
			customCodeDao.deleteByCodeUuid(uuid);
		}
		recurDelete(uuid);
		updateLastUpdateDate();
	}
	/**
	 * 上移节点
	 * @param entityId, preEntityId
	 * @return boolean 
	 */
	public boolean moveUpNodeById(String entityId, String preEntityId) {		
		DataObject curNode = codeDao.getCodeById(entityId);
		DataObject preNode = codeDao.getCodeById(preEntityId);	
		// The time stamp is written before the null check, so it changes even when the method
		// returns false.
		updateLastUpdateDate();
		
		if(curNode == null || preNode == null){
			return false;
		}

		System.out.println(">>>>>>>>>>>>>>>>>>>change order");
		int curNodeOrder = curNode.getInt("order");
		// Swaps the order values of the two loaded nodes. The call does not check that they are
		// siblings or next to each other.
		curNode.setInt("order", preNode.getInt("order"));
		preNode.setInt("order", curNodeOrder);
		return true;
	}

	/**
	 * 下移节点
	 * @param entityId, afterEntityId
	 * @return boolean 
	 */
	public boolean moveDownNodeById(String entityId, String afterEntityId) {
		DataObject curNode = codeDao.getCodeById(entityId);
		DataObject afterNode = codeDao.getCodeById(afterEntityId);
		// The stamp runs before the null check here as well.
		updateLastUpdateDate();
		if(curNode == null || afterNode == null){
			return false;
		}

		int curNodeOrder = curNode.getInt("order");
		curNode.setInt("order", afterNode.getInt("order"));
		afterNode.setInt("order", curNodeOrder);
		return true;
	}

	/**
	 * 根据父节点的Id取子节点列表集合，并排序
	 * @param parentId
	 * @return List
	 */
	public List getCodesByParentId(String parentId) {
		List list = null;
		list = codeDao.getCodesByParentId(parentId);
		return list;
	}

	/**
	 * 根据节点编号取节点
	 * @param uuid
	 * @return DataObject
	 */
	public DataObject getCodeById(String uuid) {
		DataObject node = null;
		node = codeDao.getCodeById(uuid);
		return node;
	}
	
	/**
	 * 递归删除节点及其子节点
	 * @param uuid
	 */
	private void recurDelete(String uuid){
		List  childList = null;
		String childUuid = null;
		// Works depth first, so every descendant row is deleted before the row of its parent.
		childList  = codeDao.getCodesByParentId(uuid);
		if(childList != null && childList.size() > 0 ){
			int len = childList.size();		
			for(int i=0;i<len;i++){
				DataObject child = (DataObject)childList.get(i);
				childUuid = child.getString("uuid");	
				int type =child.getInt("type");
				recurDelete(childUuid);
				
				// A child's custom record is deleted only after its whole subtree has been
				// deleted.
				if(type == 3 )
				{
					customCodeDao.deleteByCodeUuid(childUuid);	
				}
			}	
		}	
		codeDao.deleteCodeById(uuid);
	}	

	public CodeDao getCodeDao() {
		return codeDao;
	}

	public void setCodeDao(CodeDao codeDao) {
		this.codeDao = codeDao;
	}
	
	/**
	 * The DataService is looked up by name on each call. The stamp is the current time in
	 * milliseconds on the row whose M_UUID is 'root'.
	 */
	private void updateLastUpdateDate(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		dataService.executeSql("update M_CODE set M_LAST_UPDATE_TIME="+System.currentTimeMillis()+" where M_UUID='root'", null, null);
	}

}

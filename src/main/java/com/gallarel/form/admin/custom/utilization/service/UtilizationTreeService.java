/*
 * Declares operations on catalog tree nodes: lookups by uuid or parent id, adding a node and
 * returning its id, updates, two delete methods, an id-uniqueness check, and moving a node past a
 * neighbour.
 */
package com.gallarel.form.admin.custom.utilization.service;

import com.gallarel.form.admin.custom.utilization.model.UtilizationTree;

import java.util.List;

/**
 * @descrition 实用功能目录树接口
 */
public interface UtilizationTreeService {

	public UtilizationTree getListById(String uuid);

	public List<UtilizationTree> getAllList();

	public void update(UtilizationTree object);

	public void delete(String uuid);

	public List<UtilizationTree> getAuthCodesByParentId(String parentId);

	/**
	 * A true result means no existing node matches, so the id can be used.
	 */
	public boolean validateId(UtilizationTree codeBean);

	public void updateCode(UtilizationTree dataObject);

	public String addCode(UtilizationTree dataObject);

	public void deleteByUuid(String uuid);

	public List<UtilizationTree> getCodesByParentId(String parentId);

	public UtilizationTree getCodeById(String uuid);

	/**
	 * Each move takes the node to move first and the neighbour it trades places with second; false
	 * means the move did not happen.
	 */
	public boolean moveUpNodeById(String entityId, String preEntityId);
	
	public boolean moveDownNodeById(String entityId, String afterEntityId);

}

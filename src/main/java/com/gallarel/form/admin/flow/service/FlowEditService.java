/*
 * Service contract for the flow editor. It returns department tree nodes as Department objects,
 * returns node permission and calendar data as strings, and returns security groups and
 * department, role and user lists as SDO DataObject values.
 */
package com.gallarel.form.admin.flow.service;

import com.gallarel.form.admin.flow.model.Department;

import commonj.sdo.DataObject;

import java.util.List;

public interface FlowEditService {
	//获取树的后台数据
	public Department getCatalogByUuid(String uuid);
	
	public List<Department> getSubCatalogByUuid(String uuid, int type, String rootCode);
	
	//获取节点的权限数据
	public String getActivityNodeAuthData(String processType);
	
	public String getActivityNodeCalendarData();
	
	public  List<Department> getSubCatalog(String entityId);
	
	/**
	 * Returns one SDO DataObject for the given process type, not a list.
	 */
	public DataObject getSecurityGroup(String processType);
	
	public List<DataObject> getAllDepList();
	
	public List<DataObject> getAllRoleList();
	
	public List<DataObject> getAllUserList();
	
	
}

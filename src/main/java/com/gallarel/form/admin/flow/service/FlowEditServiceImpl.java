/*
 * Spring-managed implementation of FlowEditService that forwards each call to the injected
 * flowEditDao. The class-level @Transactional gives each method a transaction, except the one
 * method marked NOT_SUPPORTED.
 */
package com.gallarel.form.admin.flow.service;

import com.gallarel.form.admin.flow.foundation.FlowEditDao;
import com.gallarel.form.admin.flow.model.Department;

import commonj.sdo.DataObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FlowEditServiceImpl implements FlowEditService{
    
    /**
     * Injected by bean name, so a bean registered as flowEditDao must exist.
     */
    @Resource(name="flowEditDao")
	FlowEditDao  flowEditDao;
    
    public Department getCatalogByUuid(String uuid){
    return flowEditDao.getCatalogByUuid(uuid);
    }
    
    /**
     * NOT_SUPPORTED runs this method without a transaction, suspending any transaction the caller
     * already has.
     */
    @Transactional(propagation=Propagation.NOT_SUPPORTED)
	public List<Department> getSubCatalogByUuid(String uuid, int type, String rootCode){
		// Calls the same DAO query as getSubCatalog, but hands the DAO's result back unchanged,
		// including an empty list.
		return flowEditDao.getSubCatalog(uuid);
    }
	
	public String getActivityNodeAuthData(String processType){
		return flowEditDao.getActivityNodeAuthData(processType);
	}
	
	public String getActivityNodeCalendarData(){
		return flowEditDao.getActivityNodeCalendarData();
	}
	
	public  List<Department> getSubCatalog(String entityId){
		List<Department> depList = flowEditDao.getSubCatalog(entityId);
		// A null result and an empty result both come back as null, so callers test for null and
		// never get an empty list.
		if(depList!=null&&depList.size()>0){
			return depList;
		}
		return null;
	}
	
	public DataObject getSecurityGroup(String processType){
		return flowEditDao.getSecurityGroup(processType);
	}
	
	public List<DataObject> getAllDepList(){
		return flowEditDao.getAllDeps();
	}
	
	public List<DataObject> getAllRoleList(){
		return flowEditDao.getAllRoles();
	}
	
	public List<DataObject> getAllUserList(){
		return flowEditDao.getAllUsers();
	}

}

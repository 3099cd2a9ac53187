/*
 * Transactional Spring service that implements QueryUserService by passing every call straight to
 * QueryUserDao. It adds no checks and does not change any result.
 */
package com.gallarel.form.admin.flow.service;

import com.gallarel.form.admin.flow.foundation.QueryUserDao;

import commonj.sdo.DataObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class QueryUserServiceImpl implements QueryUserService {
	@Resource
	QueryUserDao userDao;
	
	public String getAllUserDataList(){
		return userDao.getAllUserDataList();
	}
	
	public String getUserDataListBySeqId(String sequenceId){
		return userDao.getUserDataLIstBySeqId(sequenceId);
	}
	
	public List<DataObject> getUserDataListByEntityId(String entityId){
		return userDao.getUserDataListByEntityId(entityId);
	}
	
	/**
	 * The two arguments go to the DAO in the order they arrive, in the interface's condition1 and
	 * condition2 slots.
	 */
	public List<DataObject> getUserInfoByCondition(String type, String codition){
		return userDao.getUserInfoByCondition(type, codition);
	}
}

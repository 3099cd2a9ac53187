/*
 * Stores and updates FormRefInfo rows, each recording that a form points at another form, an
 * entity or a control through a refValue and a refType. Lookups and bulk deletes are HQL strings
 * with positional "?" parameters, bound in list order through BaseDao's queryListHql and
 * updateHql. Saves and updates go through the current Hibernate Session. The refactor service
 * finds rows by old value and type, then rewrites or deletes them.
 */
package com.gallarel.form.admin.refactor.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.refactor.model.FormRefInfo;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("formRefInfoDao")
public class FormRefInfoDao extends BaseDao{
	
	/**
	 * 根据云表和类型获取云表下面的引用
	 * @param refValue		用于标识引用的项目的值，如实体是表明，表单是表单的Id
	 * @param type			引用类别
	 * @return
	 */
	public List<FormRefInfo> getRefsByValueAndType(String refValue,int type){
		List<FormRefInfo> refList = null;
		String hql = "from FormRefInfo fri where fri.refValue = ? and fri.refType = ? ";
		// The list order is the binding order: index 0 fills the first "?" with refValue and index
		// 1 fills the refType "?". The list is raw because it holds a String and an autoboxed
		// Integer.
		List params = new ArrayList();
		params.add(0,refValue);
		params.add(1,type);
		
		refList = queryListHql(hql, params);
		return refList;
	} 
	
	public void saveFormRefInfo(FormRefInfo formRefInfo){
		Session session = getSession();
		session.save(formRefInfo);
	}
	/**
	 * 批量添加表单配置引用的其他表单、实体、控件
	 * @param refInfoList
	 */
	public void saveBatch(List<FormRefInfo> refInfoList){
		// A null list is skipped and an empty list saves nothing. Each element is saved on its own
		// through the same session.
		if(refInfoList != null){
			Session session = getSession();
			for(FormRefInfo formRefInfo:refInfoList){
				session.save(formRefInfo);
			}
		}
	}
	/**
	 * 根据表单id删除相应的表单与表单、表单与实体、表单与控件等引用关系
	 * @param formId
	 */
	public void deleteByFormId(String formId){
		// A bulk HQL delete removes matching rows in the database without loading them as objects
		// first.
		String hql = "delete FormRefInfo fri where fri.formId = ? ";
		List<String> params = new ArrayList<String>();
		params.add(0,formId);
		updateHql(hql, params);
	}
	/**
	 * 根据表单uuid删除相应的表单与表单、表单与实体、表单与控件等引用关系
	 * @param formUuid
	 */
	public void deleteByFormUuid(String formUuid){
		String hql = "delete FormRefInfo fri where fri.formUuid = ? ";
		List<String> params = new ArrayList<String>();
		params.add(0,formUuid);
		updateHql(hql, params);
	}
	
	/**
	 * 根据云表UUID和引用类型删除引用信息
	 * @param formUuid
	 * @param type
	 */
	public void deleteRefsByFormUuidAndType(String formUuid,int type){
		String hql = "delete FormRefInfo fri where fri.formUuid = ? and fri.refType = ? ";
		// The list is raw for the same reason as in getRefsByValueAndType: it mixes a String uuid
		// and an Integer type.
		List params = new ArrayList();
		params.add(0,formUuid);
		params.add(1,type);
		updateHql(hql, params);
	}
    /**
     * 实体或表单Id或UUID变更后更新表单的引用表
     * @param formRefInfo
     */
	public void updateRef(FormRefInfo formRefInfo){
		Session session = getSession();
		session.update(formRefInfo);
	}
}

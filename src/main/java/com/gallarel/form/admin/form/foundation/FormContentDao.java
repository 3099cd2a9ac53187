/*
 * Hibernate DAO for form content rows, and for copying a form's security setup to another form. A
 * copy uses the three finder methods to read the source form's scopes, scope items and
 * permissions. saveScope creates each new scope and returns its uuid, which must then be passed to
 * saveNewFormSecScopeItem and saveNewFormSecurity so the copies hang under the new scope. All
 * writes go through the current session from BaseDao, so they commit with the caller's
 * transaction. getStoreTypeByUuid is the only method that reads through a native SQL query.
 */
package com.gallarel.form.admin.form.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 表单访问类 操作表单对应的form_content表，包括模板的新增、修改等操作
 * 
 */
@Repository("formContentDao")
public class FormContentDao extends BaseDao {

	public void addFormContent(FormContent formContent) {
		getSession().save(formContent);
	}
	
	public void deleteFormContentByFormUuid(String formUuid) {
		// Positional parameters: the list order must match the order of the ? placeholders in the
		// HQL.
		List params = new ArrayList();
		String hql = "delete FormContent fc where fc.formUuid = ?";
		// Adding at index 0 to an empty list is the same as appending.
		params.add(0, formUuid);
		// A bulk HQL delete runs straight against the table and does not pass through session
		// cascades.
		updateHql(hql, params);
	}
	
	public void deleteFormContentsByNodeUuid(String nodeUuid) {
		List params = new ArrayList();
		String hql = "delete FormContent fc where fc.nodeUuid = ?";
		params.add(0, nodeUuid);
		updateHql(hql, params);
	}
	
	// 根据uuid获取formContent对象
	public FormContent getFormContentByUuid(String uuid) {
		FormContent formContent = null;
		// Session.load never returns null. It may return an uninitialised proxy that throws when
		// first read if no row has this uuid.
		formContent = (FormContent) getSession().load(FormContent.class, uuid);
		return formContent;
	}
	
	// 根据formUuid获取formContent对象
	public FormContent getFormContentByFormUuid(String formUuid) {
		FormContent formContent = null;
		List params = new ArrayList();
		String hql = "from FormContent fc where fc.formUuid =?";
		params.add(0, formUuid);
		formContent = (FormContent)queryHql(hql, params);
		return formContent;
	}

	// 更新formContent对象
	public void updateFormContent(FormContent formContent) {
		// saveOrUpdate inserts a transient object and updates one that already has an identifier.
		getSession().saveOrUpdate(formContent);
	}
	
	/**
	 * 根据模板Uuid，查找模板下所有安全域
	 * @param formUuid 
	 * @return 指定表单的安全域集合 
	 */
	public List<FormSecurityScope> getSourceFormSecScope(String formUuid) {
	    String hql = "from FormSecurityScope fs where fs.formUuid = ?" ;
	    List params = new ArrayList();
        params.add(formUuid);
        
        // Returns every scope of the form. The loop over this result that copies the scopes
        // belongs to the caller.
        return queryListHql(hql,params);
	}

	/** 
	 * 根据安全域Uuid，查找安全域下的所有ScopeItem
	 * @param sourceScopeUuid 安全域Uuid 
	 * @return 安全域Item集合 
	 */
	public List<FormSecurityScopeItem> getSourceFormSecScopeItem(String sourceScopeUuid) {
        String hql = "from FormSecurityScopeItem fssi where fssi.scopeUuid = ?";
        List params = new ArrayList();
        params.add(sourceScopeUuid);
        
        return queryListHql(hql,params);
    }
	
	/**
	 * 根据表单Uuid和安全域Uuid，查找相应的权限信息
	 * @param sourceFormUuid 表单Uuid
	 * @param sourceScopeUuid 安全域Uuid
	 * @return 权限信息集合
	 */
	public List<FormSecurity> getSourceFormSecurity(String sourceFormUuid,String sourceScopeUuid) {
        String hql = "from FormSecurity fss where fss.formUuid = ? and fss.scopeUuid = ?";
        List params = new ArrayList();
        params.add(sourceFormUuid);
        params.add(sourceScopeUuid);
        
        return queryListHql(hql,params);
    }
	
	/**
	 * 根据新生成的安全域Uuid，将scope下的所有ScopeItem数据复制一遍生成相应的ScopeItem信息
	 * @param sourceFormSecScopeItemList 安全域Item信息
	 * @param scopeUuid 新生成的安全域Uuid
	 */
	public void saveNewFormSecScopeItem(List<FormSecurityScopeItem> sourceFormSecScopeItemList,String scopeUuid) {
	    // An empty source list saves nothing.
	    for (FormSecurityScopeItem scopeItem : sourceFormSecScopeItemList) {
            // A fresh object is built rather than re-saving the source item, so the source row
            // stays as it was and a separate row is written. Only scopeUuid differs from the
            // source.
            FormSecurityScopeItem scoItem = new FormSecurityScopeItem();
            scoItem.setScopeUuid(scopeUuid);
            scoItem.setUserId(scopeItem.getUserId());
            scoItem.setDepId(scopeItem.getDepId());
            scoItem.setRoleId(scopeItem.getRoleId());
            scoItem.setPdId(scopeItem.getPdId());
            scoItem.setAdId(scopeItem.getAdId());
            scoItem.setDesc(scopeItem.getDesc());
            scoItem.setType(scopeItem.getType());
            scoItem.setUserName(scopeItem.getUserName());
            scoItem.setDepName(scopeItem.getDepName());
            scoItem.setRoleName(scopeItem.getRoleName());
            scoItem.setPdName(scopeItem.getPdName());
            scoItem.setAdName(scopeItem.getAdName());
            
            getSession().save(scoItem);
        }
    }
	/**
	 * 根据新生成的安全域Uuid、表单Uuid,将安全域下的所有权限复制一边生成相应的安全域权限
	 * @param sourceFormSecurityList 安全域权限集合
	 * @param newFormUuid 新的表单Uuid
	 * @param scopeUuid 新生成的安全域Uuid
	 */
	public void saveNewFormSecurity(List<FormSecurity> sourceFormSecurityList,String newFormUuid, String scopeUuid) {
	    for (FormSecurity security : sourceFormSecurityList) {
            // formUuid and scopeUuid are replaced with the new ones. The component id and the
            // business, display, edit and required flags are copied as they are.
            FormSecurity newSec = new FormSecurity();
            newSec.setComponentId(security.getComponentId());
            newSec.setFormUuid(newFormUuid);
            newSec.setIsBusOper(security.getIsBusOper());
            newSec.setIsDisplay(security.getIsDisplay());
            newSec.setIsEdit(security.getIsEdit());
            newSec.setIsRequired(security.getIsRequired());
            newSec.setScopeUuid(scopeUuid);
            newSec.setScopeUuid(scopeUuid);
            getSession().save(newSec);
        }
    }
	
	/**
	 * 保存新的安全域信息
	 * @param srcScope 资源安全域信息
	 * @param newFormUuid 新的表单Uuid
	 * @return 新生成的安全域Uuid
	 */
	public String saveScope(FormSecurityScope srcScope,String newFormUuid) {
		// Only formUuid, desc and name are set on the new scope.
		FormSecurityScope scope = new FormSecurityScope();
		scope.setFormUuid(newFormUuid);
		scope.setDesc(srcScope.getDesc());
		scope.setName(srcScope.getName());
		getSession().save(scope);
		// Hibernate save assigns the generated identifier to the entity, so the uuid is readable
		// right after save.
		return scope.getUuid();
	}
	
	public Integer getStoreTypeByUuid(String Uuid) {
		Integer value = null;
		// Native SQL on MF_TMPL_FORM, reading the first column of the matching rows.
		List values = getSession().createSQLQuery(" select M_STORE_TYPE from MF_TMPL_FORM where M_UUID=?").setString(0, Uuid).list();
		// Returns null when no row matches or the column is null. Otherwise the value is parsed
		// from its string form, so a numeric value printing as "3" yields 3.
		if(!values.isEmpty()){
			if(values.get(0) != null){
				value = Integer.parseInt(values.get(0).toString());
			}
		}
		return value;
	}
}

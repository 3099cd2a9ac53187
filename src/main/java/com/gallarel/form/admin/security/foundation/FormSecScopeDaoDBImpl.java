/*
 * Keeps security scopes as FormSecurityScope entities through HQL queries and the BaseDao session.
 * Lookups bind ids taken from the scope object or from SecFileInfo, while save and update hand the
 * entity straight to the session.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("formSecScopeDaoDB")
public class FormSecScopeDaoDBImpl extends BaseDao implements FormSecScopeDao {
	/**
	 * 根据scopeName和表单定义id查出结果
	 * @return int
	 */
	public int getSeScopeNumsByName(FormSecurityScope formSecurityScope, 
			String modulePath, boolean isUpdate) {
		String formTid = formSecurityScope.getFormUuid();
		String scopeName = formSecurityScope.getName();
		String hql = "";
		List resultList = null;
		// The params are positional, so their order must follow the ? placeholders: name first,
		// then formUuid, then the uuid added on update.
		hql = "from FormSecurityScope fss where fss.name = ? and fss.formUuid= ? ";
		List params = new ArrayList();
		params.add(0, scopeName);
		params.add(1, formTid);
		// On update the scope's own row is excluded, so keeping an unchanged unique name yields 0
		// instead of 1.
		if(isUpdate){
			hql += "and fss.uuid != ? ";
			params.add(formSecurityScope.getUuid());
		}
		resultList = queryListHql(hql, params);
		// A null result list is treated as no matches.
		if(resultList == null){
			return 0;
		}
		return resultList.size();
	}

	/**
	 * 添加
	 */
	public void save(FormSecurityScope formSecurityScope, SecFileInfo secFileInfo) {
		getSession().save(formSecurityScope);
	}

	/**
	 * 更新
	 */
	public void update(FormSecurityScope formSecurityScope, String modulePath) {
		getSession().update(formSecurityScope);
	}

	/**
	 * 删除
	 */
	public void delete(SecFileInfo secFileInfo) {
		// The uuid placeholder is bound to getScopeName, so callers must put the scope's uuid into
		// the scopeName field of SecFileInfo.
		String hql = "delete FormSecurityScope fst where fst.uuid =?" ;
		List params = new ArrayList();
		params.add(0, secFileInfo.getScopeName());
		updateHql(hql, params);
	}

	/**
	 * 根据uuid获取总域
	 */
	public FormSecurityScope getSecurityScope(FormSecurityScope fss, SecFileInfo secFileInfo) {
		List params = new ArrayList();
		String hql = "from FormSecurityScope fss where fss.uuid =? " ;
		params.add(0, fss.getUuid());
		// Only the uuid of fss selects the row; secFileInfo takes no part in this lookup.
		return (FormSecurityScope) queryHql(hql, params);
	}

	/**
	 * 根据ftid获取所有的属于此表单的总域
	 * @param secFileInfo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<FormSecurityScope> getSecScopeListByFid(SecFileInfo secFileInfo) {
		String formUuid = secFileInfo.getFormId();
		List<FormSecurityScope> scopes = null;
		List params = new ArrayList();
		// Matches every scope whose formUuid equals the formId carried by SecFileInfo.
		String hql = "from FormSecurityScope fss where fss.formUuid =? " ;
		params.add(0, formUuid);
		scopes = queryListHql(hql, params);
		return scopes;
	}
}

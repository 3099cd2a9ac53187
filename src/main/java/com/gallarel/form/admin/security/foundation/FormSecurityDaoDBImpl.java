/*
 * Reads and writes form security rules through the Hibernate session from BaseDao, using HQL with
 * positional parameters. getFormSecurityByScopeUuid loads the rules of one scope. It then runs one
 * more query per rule to fetch that rule's operate sets and packs them into a JSON-style string
 * stored on the rule. deleteByScopeUuid deletes the operate sets of every rule in a scope before
 * deleting the rules themselves. getFormUuid and getFtid both go through queryHql, which picks the
 * matching FormInfo with the highest version.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * 用于数据库保存方式的实现类
 *
 */
@Repository("formSecurityDaoDB")
public class FormSecurityDaoDBImpl extends BaseDao implements FormSecurityDao {

	@Override
	public List<FormSecurity> getFormSecurityByScopeUuid(SecFileInfo secFileInfo) {
		// The scope name carried by the file info is the value matched against scopeUuid.
		String scopeUuid = secFileInfo.getScopeName();
		List<FormSecurity> formSecList = null;
		List<FormSecurityOperateSet> formSecOpList = null;
		List params = new ArrayList();
		String hql = "from FormSecurity fs where fs.scopeUuid=?";
		String opHql="from FormSecurityOperateSet fos where fos.securityUuid=?";
		params.add(0, scopeUuid);
		formSecList = this.queryListHql(hql, params);
		for (int i = 0; i < formSecList.size(); i++) {
			StringBuffer controlSet=new StringBuffer();
			FormSecurity fst=formSecList.get(i);
			List opParams=new ArrayList();
			opParams.add(0, fst.getUuid());
			// Operate sets point at their rule through securityUuid, so each rule costs one extra
			// query.
			formSecOpList=this.queryListHql(opHql, opParams);
			// A rule with no operate sets gets an empty control set string, not "{}".
			if(formSecOpList!=null&&formSecOpList.size()>0){
				controlSet.append("{");
				for (int j = 0; j < formSecOpList.size(); j++) {
					FormSecurityOperateSet fos=formSecOpList.get(j);
						// Keys carry the operate set's position, so two sets give ifCondition_0,
						// genre_0, isRequired_0, ifCondition_1, genre_1, isRequired_1 in one flat
						// object.
						controlSet.append("\""+"ifCondition_" +j+"\"");
						controlSet.append(":");
						// A null condition is turned into the quoted text "null", because
						// escapeJsonString returns null and string concatenation prints it.
						controlSet.append("\""+escapeJsonString(fos.getCondition())+"\"");
						
						controlSet.append(",");
						
						controlSet.append("\""+"genre_" +j+"\"");
						controlSet.append(":");
						controlSet.append("\""+fos.getConditionSecurity()+"\"");
						controlSet.append(",");
						
						controlSet.append("\""+"isRequired_" +j+"\"");
						controlSet.append(":");
						// isRequired is written as a bare true or false, without quotes.
						controlSet.append(fos.isRequired()+"");
						
						// 判断是否需要添加逗号
						if (j != formSecOpList.size() - 1) {
							controlSet.append(",");
						}
				}
				
				
				controlSet.append("}");
			}
			fst.setControlSet(controlSet.toString());
		}
		return formSecList;
	}

	@Override
	public void save(FormSecurity formSecurity) {
		this.getSession().save(formSecurity);
	}

	@Override
	public void update(FormSecurity formSecurity) {
		this.getSession().update(formSecurity);
	}
	
	@Override
	public void deleteByScopeUuid(String scopeUuid) {
		List params = new ArrayList();
		params.add(0, scopeUuid);
		
		String uuidHql = "select fs.uuid from FormSecurity fs where fs.scopeUuid=?";
		
		String hql = "delete FormSecurity fs where fs.scopeUuid=?";
		String hql_2 = "delete FormSecurityOperateSet fo where fo.securityUuid=?";
		
		List list = null;
		
		List uuidParams = new ArrayList();
		uuidParams.add(0, scopeUuid);
		// Rule uuids are collected first because operate sets are tied to rules, not to the scope.
		list = this.queryListHql(uuidHql, uuidParams);
		
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List param = new ArrayList();
				param.add(0, list.get(i));
				
				this.updateHql(hql_2, param);
			}
		}
		
		// The scope's rules are deleted only after each of their operate sets has been deleted.
		this.updateHql(hql, params);
	}
	
	@Override
	public void delete(String uuid) {
		// Deletes just the FormSecurity row with this uuid and issues no delete on
		// FormSecurityOperateSet.
		List params = new ArrayList();
		String hql = "delete FormSecurity fs where fs.uuid=?";
		params.add(0, uuid);
		this.updateHql(hql, params);
	}

	@Override
	public void saveFormSecList2File(List<FormSecurity> fsList,
			SecFileInfo secInfo) {
		
	}

	@Override
	public String getFormUuid(String catalogId) {
		// The subquery maps the catalog entry to its mid, so every form version with that mid
		// matches; queryHql then picks the highest version.
		String hql = "from FormInfo fi where fi.mid=(select ci.mid from CatalogInfo ci where ci.uuid = ?) order by version desc";
        List params = new ArrayList();
        params.add(0,catalogId);
        FormInfo formInfo = queryHql(hql, params);
        String formUuid = null;
        if (formInfo != null) {
			formUuid = formInfo.getUuid();
		}
		return formUuid;
	}

	@Override
	public FormInfo queryHql(String hql, List params) {
		Object  obj = null;
        Session session = this.getSession();
        Query query = session.createQuery(hql);

        // Values bind by index in list order, so params.get(0) fills the first ?.
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                query.setParameter(i, params.get(i));
            }
        }

        List list = query.list();
        FormInfo formInfo = null;
        int version = 0;
        // 多条记录时取版本号最大的
        if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				// Every row must be a FormInfo entity; a query that selects scalar values would
				// fail on this cast.
				FormInfo info = (FormInfo) list.get(i);
				if (info.getVersion() > version) {
					version = info.getVersion();
					formInfo = info;
				}
			}
			return formInfo;
		}
        else if (list.size() == 1) {
            formInfo = (FormInfo) list.get(0);
        } 
        return formInfo;
	}

	@Override
	public String getFtid(String formUuid) {
		String hql = "from FormInfo fi where fi.uuid=?";
        List params = new ArrayList();
        params.add(0,formUuid);
        FormInfo formInfo = queryHql(hql, params);
        String ftid = null;
        // Stays null when no form has this uuid.
        if (formInfo != null) {
			ftid = formInfo.getFtid();
		}
		return ftid;
	}

	@Override
	public void saveOpterate(FormSecurityOperateSet formSecurityOperateSet) {
		this.getSession().save(formSecurityOperateSet);
	}

	private static String escapeJsonString(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: C:\a becomes C:\\a and say "hi" becomes say \"hi\".
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}

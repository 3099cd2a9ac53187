/*
 * Looks up form details for data-in mapping. getFtId runs raw SQL through DataService to fetch the
 * template id of the newest row for a form id. getFormName queries CatalogInfo through HQL on the
 * inherited BaseDao helpers. Both wrap any failure in a RuntimeException, so callers see no
 * checked exceptions.
 */
package com.gallarel.form.admin.custom.datainmapping.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("DataInMappingDao")
public class DataInMappingDao extends BaseDao {

	public String getFtId(String formId) {
		final DataService dataService = (DataService) MFormContext.getService("DataService");
		String ftId = null;
		try {
			// 转义单引号，防止SQL注入
			String safeFormId = formId == null ? null : formId.replace("'", "''");
			// The subquery picks the max m_created_date for the same id, so only the most recently
			// created template row's m_ftid is read.
			String sql = "select m_ftid from mf_tmpl_form where m_id='" + safeFormId + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + safeFormId + "')";
			ftId = (String) dataService.querySqlValue(sql, null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return ftId;
	}
	
	public void delete(String uuid){
		
	}

	public String getFormName(String formId) {
		getSession();
		String formName = null;
		try {
			String hql = "from CatalogInfo where mid=? and type=?";
			List params = new ArrayList();
			params.add(0, formId);
			params.add(1, Integer.valueOf(14));
			CatalogInfo cata = (CatalogInfo) queryHql(hql, params);
			// No matching catalog entry leaves the name null.
			if (cata != null) {
				formName = cata.getName();
			}
		} catch (Exception e) {
            throw new RuntimeException(e);
		}
		return formName;
	}
}

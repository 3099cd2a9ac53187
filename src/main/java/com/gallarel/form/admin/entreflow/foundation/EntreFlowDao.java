/*
 * Reads organisation roles and catalog or form records for the flow editor. The role lookups build
 * HQL strings with quote-doubled ids and run them through the DataService fetched from
 * MFormContext on each call. The catalog and form lookups bind their id as a parameter to
 * BaseDao's queryHql. No state is shared between calls.
 */
package com.gallarel.form.admin.entreflow.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class EntreFlowDao extends BaseDao {
	public List<DataObject> getSubRoleList(String rootId) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// Doubling single quotes keeps rootId inside one HQL literal, e.g. O'Brien becomes
		// O''Brien. Rows are ordered by role type first, then by index within each type.
		String hql = "from foundation.org.Role where parentId = '"+escapeHql(rootId)+"'"
				+" order by isRoleType asc, roleIndex asc"  ;
		return dataService.queryList(hql, null);
	}
	
	/**
	 * Orders DataObjects by their integer isRoleType, ascending, and equal types compare as 0.
	 */
	class ASCComparator implements Comparator<DataObject>{
		public int compare(DataObject cata1, DataObject cata2){
			
			int index1 = cata1.getInt("isRoleType");
			int index2 = cata2.getInt("isRoleType");

			if(index1>index2){
				return 1;
			}else if(index1<index2){
				return -1;
			}else{
				return 0;
			}
		}
	}
	
	public DataObject getRootInfo(String rootId) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		return (DataObject)dataService.queryObject("from foundation.org.Role where roleId='"+escapeHql(rootId)+"'",null);
	}

	/**
	 * A null value returns null, which string concatenation writes into the query as the text
	 * null, e.g. parentId = 'null'.
	 */
	private String escapeHql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	@SuppressWarnings("unchecked")
	public CatalogInfo getCatalogInfo(String rootEntityId ){
		String hql = "from CatalogInfo ci where ci.mid=?";
		List params = new ArrayList();
		// The id fills the single ? placeholder at index 0 instead of being concatenated into the
		// HQL.
		params.add(0, rootEntityId);
		CatalogInfo root = (CatalogInfo)queryHql(hql, params);
		// Both branches return root unchanged, so a missing catalog comes back as null.
		if(root!=null){
			return root;
		}else{
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public FormInfo getFormCatalog(String componentId ){
		String hql = "from FormInfo fi where fi.mid = ?";
		List params = new ArrayList();
		params.add(0, componentId);
		FormInfo catalog = (FormInfo)queryHql(hql, params);
		if(catalog!=null){
			return catalog;
		}else{
			return null;
		}
	}


}

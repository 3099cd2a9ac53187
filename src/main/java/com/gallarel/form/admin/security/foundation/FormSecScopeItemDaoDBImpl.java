/*
 * Persists scope items as FormSecurityScopeItem entities with HQL through BaseDao. The duplicate
 * check builds its query from the item's type. The listing method fills in display names for items
 * that carry an adId: role or department names come from the identity service, the process name
 * from the catalog table, and activity names from the template service. All of these services are
 * reached through the MFExecutionService kept in the session.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.api.MFExecutionService;
import com.gallarel.engine.foundation.domain.ActivityTmplVO;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("formSecScopeItemDaoDB")
public class FormSecScopeItemDaoDBImpl extends BaseDao implements
		FormSecScopeItemDao {
	/**
	 * 根据fssi.type  根据查出的实体的不同,判断是否与数据库中已存在的有重复
	 * @param formSecurityScopeItem
	 */
	public FormSecurityScopeItem getRepeatedScopeItem(FormSecurityScopeItem formSecurityScopeItem, 
			SecFileInfo secFileInfo) {
		FormSecurityScopeItem queryScopeItem = null;
		String uuid = formSecurityScopeItem.getUuid();	//子域Uuid
		String scopeUuid = formSecurityScopeItem.getScopeUuid();
		int type = formSecurityScopeItem.getType();
		
		StringBuffer hqlBuf = new StringBuffer();
		List params = new ArrayList();
		// Each type adds its own id columns: type 1 compares userId, 2 depId, 3 roleId, 4 depId
		// and roleId, and 5 pdId and adId. Any other type matches on scope and type alone.
		hqlBuf.append("from FormSecurityScopeItem fssi where fssi.scopeUuid = ? and fssi.type=? ");
		params.add(scopeUuid);
		params.add(type);
		String hql ;
		switch(type){
		case 1 :
			hqlBuf.append("and fssi.userId =? ");
			params.add(formSecurityScopeItem.getUserId());
			break;
		case 2 :
			hqlBuf.append("and fssi.depId =? ");
			params.add(formSecurityScopeItem.getDepId());
			break;
		case 3 :
			hqlBuf.append("and fssi.roleId =? ");
			params.add(formSecurityScopeItem.getRoleId());
			break;
		case 4 :
			hqlBuf.append("and fssi.depId =? and fssi.roleId =?");
			params.add(formSecurityScopeItem.getDepId());
			params.add(formSecurityScopeItem.getRoleId());
			break;
		case 5 :
			hqlBuf.append("and fssi.pdId =? and fssi.adId =?");
			params.add(formSecurityScopeItem.getPdId());
			params.add(formSecurityScopeItem.getAdId());
			break;	
		}
		// An item with a non-blank uuid is excluded from the match, so editing it does not report
		// the item as its own duplicate. A null or blank uuid is compared against all rows.
		if(uuid != null && uuid.trim().length() > 0){
			hqlBuf.append(" and fssi.uuid !=? ");
			params.add(uuid);
		}
		hql = hqlBuf.toString();
		// A non-null result is the stored item that clashes with the given one.
		queryScopeItem = (FormSecurityScopeItem)queryHql(hql,params);
		
		return queryScopeItem;
	}
	
	/**
	 * 根据uuid取子域
	 */
	public FormSecurityScopeItem getSecScopeItemByUuid(String uuid, SecFileInfo secFileInfo) {
		FormSecurityScopeItem fssi = null;
		String hql = "from FormSecurityScopeItem fssi where fssi.uuid = ?";
		List params = new ArrayList();
		params.add(0, uuid);
		fssi =  (FormSecurityScopeItem) queryHql(hql, params);
		return fssi;

	}

	/**
	 * 添加
	 */
	public void add(FormSecurityScopeItem fssi, SecFileInfo secFileInfo) {
		getSession().save(fssi);		
	}

	/**
	 * 更新
	 */
	public void update(FormSecurityScopeItem fssi, SecFileInfo secFileInfo) {
		getSession().update(fssi);	
		
	}

	/**
	 * 根据sutuid删除
	 * @param saUUid
	 */
	public void deleteByScopeUuid(String saUUid) {
		// Removes every item of one scope in a single bulk HQL statement.
		String hql = "delete FormSecurityScopeItem fssi where fssi.scopeUuid = ?";
		List params = new ArrayList();
		params.add(0, saUUid);
		updateHql(hql, params);
	}

	/**
	 * 根据uuid删除
	 * @param uuid
	 */
	public void delete(String uuid, SecFileInfo secFileInfo) {
		String hql = "delete FormSecurityScopeItem fssi where fssi.uuid = ?";
		List params = new ArrayList();
		params.add(0, uuid);
		updateHql(hql, params);	
	}

	/**
	 * 按scopeName查出所有子域
	 */
	@SuppressWarnings("unchecked")
	public List getScopeItemsBySUuid(SecFileInfo secFileInfo) {
		// The service is read from the session attribute ExecutionService and is only used for
		// items that have an adId.
		MFExecutionService service = (MFExecutionService) SessionContextHolder
				.getSession().getAttribute("ExecutionService");
		// The scope uuid to match is taken from the scopeName field of SecFileInfo.
		String scopeUuid = secFileInfo.getScopeName();
		String hql = "from FormSecurityScopeItem fssi where fssi.scopeUuid = ?";
		List params = new ArrayList();
		// Caches activity templates by pdId for this call only. As a result,
		// getActivityTmplsByPDID runs once per distinct process even when many items share it.
		HashMap actTmpls = new HashMap();
		params.add(0, scopeUuid);
		 List scopeItems =  queryListHql(hql, params);
		List<ActivityTmplVO> list;
		for (int i = 0;i<scopeItems.size();i++) {
			FormSecurityScopeItem item = (FormSecurityScopeItem) scopeItems.get(i);
            //有节点id时表示流程权限，需要设置名称
			if(!(item.getAdId() == null || item.getAdId().trim().length() <= 0)){	
				list = (List) actTmpls.get(item.getPdId());
				// Type 3 items get a roleName and type 2 items a depName, each looked up for a
				// single id. A null or empty id gives an empty name without calling the service.
				if(item.getType() == 3){
					List roleIds = new ArrayList();
					String roleId = item.getRoleId();
					roleIds.add(roleId);
					if(roleId!=null && !roleId.isEmpty()){
						Map roleIdAndNameMap = service.getIdentityService().getRoleIdAndNameMap(
								roleIds);
						item.setRoleName((String) roleIdAndNameMap.get(item.getRoleId()));
					}else{
						item.setRoleName("");
					}
				}else if(item.getType() == 2){
					List depIds = new ArrayList();
					String depId = item.getDepId();
					depIds.add(depId);
					if(depId!=null && !depId.isEmpty()){
						Map depIdAndNameMap = service.getIdentityService().getDepIdAndNameMap(depIds);
						item.setDepName((String) depIdAndNameMap.get(item.getDepId()));
					}else{
						item.setDepName("");
					}
				}
				
				if(list == null){
					list = service.getTemplateService().getActivityTmplsByPDID(item.getPdId());
					actTmpls.put(item.getPdId(), list);
				}
				List<ActivityTmplVO> dataList = (List) actTmpls.get(item.getPdId());
				String pdId = item.getPdId();
				List paramTemp = new ArrayList();
				paramTemp.add(0, pdId);
				// The process name is read from the first CatalogInfo row whose mid equals the
				// pdId and whose type is 17. This query runs once per item with an adId and is not
				// cached.
				String hqlTemp = "from CatalogInfo ci where ci.mid = ? and ci.type =17";
				List queryListHql = queryListHql(hqlTemp,paramTemp);
				// If that catalog entry is missing, this item is kept without process and activity
				// names.
				if(queryListHql == null || queryListHql.size()==0){
					continue;
				}
				if (queryListHql != null && queryListHql.size() > 0) {
					CatalogInfo catalogInfo = (CatalogInfo) queryListHql.get(0);
					String pdName = catalogInfo.getName();
					for (int x = 0; x < scopeItems.size(); x++) {
						item.setPdName(pdName);
					}
					// adName comes from the template whose adid equals the item's adId; if several
					// match the last one wins, and if none match adName is left unchanged.
					for (int j = 0; j < dataList.size(); j++) {
						ActivityTmplVO at = dataList.get(j);
						if (item.getAdId().equals(at.getAdid())) {
							item.setAdName(at.getName());
						}

					}
				}
			}
		}
		return scopeItems;
	}
}

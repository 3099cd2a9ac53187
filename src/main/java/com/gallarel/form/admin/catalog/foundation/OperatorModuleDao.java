/*
 * Reads and deletes catalog, form, logic, entity and form-security records through HQL. Most
 * lookups take a list of mids or uuids and build an "in (...)" clause with one positional "?" per
 * element, plus a matching parameter list, then pass both to the inherited queryListHql.
 * Single-row lookups go through queryHql and cast its result, and deletes go through updateHql.
 * Several methods chain: scopes from getSecScopeItemList feed getSecSubScopeItemList and
 * getSecurityList, forms from getFormListByMids feed getFormContentList, and getEntityInfo calls
 * getCurCatalogPath. No instance state is kept, so calls share only the database.
 */
package com.gallarel.form.admin.catalog.foundation;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.hibernate.Query;
import org.springframework.stereotype.Repository;

/**
 * Registered with Spring under the bean name "OperatorDao" rather than the class name, so
 * injection by name must use that string. The warning suppression covers the raw List parameter
 * lists passed to the inherited query helpers.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
@Repository("OperatorDao")
public class OperatorModuleDao extends BaseDao{
	
	/**
	 * 数据库中获取当前目录
	 * @param uuid
	 * @return
	 */
	public CatalogInfo getCatalogModuleInfo(String uuid){
		// Same query as getOldCatalogModule(String). The queryHql result is cast to CatalogInfo
		// without a check.
		String hql = "from CatalogInfo where uuid = ?";
		List params = new ArrayList();
		params.add(uuid);
		return (CatalogInfo)queryHql(hql, params);
	}
	
	/**
	 * 获取数据库中获取子目录
	 * @param uuid
	 * @return List
	 */
	public List<CatalogInfo> getSubCatalogInfo(String uuid) {
		// Only direct children come back, because the match is on parentUuid; grandchildren need
		// further calls.
		String hql = "from CatalogInfo where parentUuid = ?";
		List params = new ArrayList();
		params.add(uuid);
		return queryListHql(hql, params);
	}
	
	/**
	 * 获取数据库中与新应用表单相同mid且版本号为1的表单
	 * @param formMidList
	 * @return List
	 */
	public List<FormInfo> getNewFormListByMids(List<String> formMidList) {
		// A null or empty list returns null rather than an empty list, so callers must null-check
		// the result.
		if(formMidList != null && formMidList.size() > 0){
		    StringBuffer sql = new StringBuffer();
		    List params = new ArrayList();
		    sql.append("from FormInfo where mid in (");
		     // Adds one "?" per mid and the mid itself to params in the same order. A comma
		     // follows while fewer params than mids have been added, so ["a","b","c"] yields
		     // "(?,?,?)" with params a, b, c.
		     for(String mid :formMidList){
		    	 sql.append("?");
			     params.add(mid);
			     if(params.size() < formMidList.size()){
			    	 sql.append(","); 
			     }
		      }
		     sql.append(")");
		     // Keeps only rows whose version is 1, unlike getFormListByMids, which returns every
		     // version of each mid.
		     sql.append(" and version = 1");
		    return queryListHql(sql.toString(),params);
		}
		return null;
	}
	
	/**
	 * 获取数据库中与新应用逻辑相同mid的逻辑
	 * @param logicMidList
	 * @return List
	 */
	public List<LogicInfo> getLogicListByMids(List<String> logicMidList) {
		// Same placeholder construction as getNewFormListByMids but with no version filter, so
		// every LogicInfo with a listed mid is returned.
		if(logicMidList != null && logicMidList.size() > 0){
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql.append("from LogicInfo where mid in (");
			for(String mid :logicMidList){
				sql.append("?");
				params.add(mid);
				if(params.size() < logicMidList.size()){
					sql.append(","); 
				}
			}
			sql.append(")");
			return queryListHql(sql.toString(),params);
			}
		return null;
	}
	
	/**
	 * 获取数据库中与当前实体mid相同的内容
	 * @param entityMidList
	 * @return List
	 */
	public List<EntityInfo> getEntityListByMids(List<String> entityMidList) {
		if( entityMidList != null && entityMidList.size() > 0){
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql.append("from EntityInfo where mid in (");
			for(String mid : entityMidList){
				sql.append("?");
				params.add(mid);
				if(params.size() < entityMidList.size()){
					sql.append(","); 
				}
			}
			sql.append(")");
			return queryListHql(sql.toString(),params);
		}
		return null;
	}
	
	/**
	 * 根据parentUuid获取当前目录路径
	 * @param parentUuid
	 * @return String path
	 */
	public String getCurModulePath(String parentUuid) {
		// path always starts empty. In the non-root branch it therefore becomes just the catalog's
		// mid, e.g. "sales". In the root branch it becomes the root mid followed by a dot, e.g.
		// "app.".
		String path = "";
		 String sql = "from CatalogInfo ci where ci.uuid = ?";
		 List params = new ArrayList();
		 params.add(parentUuid);
		 // In both branches the catalog looked up is the one whose uuid equals parentUuid. Its
		 // result is dereferenced directly, so a null from queryHql throws NullPointerException.
		 if(!"root".equals(parentUuid)){
			 CatalogInfo  catalog = (CatalogInfo) queryHql(sql, params);
				parentUuid = catalog.getParentUuid();
				String mid = catalog.getMid();
				if("".equals(path)){
						path = mid;
				}else{
						path= mid +"."+ path;
				}
		 }else{
			 CatalogInfo  catalog = (CatalogInfo) queryHql(sql, params);
			 String rootMid = catalog.getMid();
			path= rootMid +"."+ path;
		 }
		 return path;
	}
	
	/**
	 * 获取实体定义
	 * @param entityList
	 * @return List
	 */
	public List<EntityContent> getEntityContentList(List<EntityInfo> entityList) {
		StringBuffer str = new StringBuffer();
		// Entity uuids become the bound parameters. The comma is skipped for an element that
		// equals the list's last element under EntityInfo.equals.
		if(entityList != null && entityList.size() > 0){
			List params = new ArrayList();
			str.append("(");
			for(EntityInfo entityInfo : entityList){
				str.append("?");
				params.add(entityInfo.getUuid());
				if(!entityInfo.equals(entityList.get(entityList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			// Only the placeholder string is concatenated into the HQL; the uuids stay bound
			// parameters.
			String hql = "from EntityContent" + " where entityUuid in " + str.toString();
			return queryListHql(hql, params);
		}
		return null;
	}
	
	/**
	 * 获取数据库中的表单主表信息
	 * @param formMidList
	 * @return List
	 */
	public List<FormInfo> getFormListByMids(List<String> formMidList) {
		if(formMidList != null && formMidList.size() > 0){
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql.append("from FormInfo where mid in (");
			 for(String mid : formMidList){
				 sql.append("?");
				 params.add(mid);
				 if(params.size() < formMidList.size()){
					 sql.append(","); 
				 }
			  }
			 sql.append(")");
			return queryListHql(sql.toString(),params);
		}
		return null;
	}

	/**
	 * 获取数据库中的表单定义
	 * @param formList
	 * @return List
	 */
	public List<FormContent> getFormContentList(List<FormInfo> formList) {
		if(formList != null && formList.size() > 0){
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql.append("from FormContent where formUuid in (");
			// The comma is index-based: it is added after every position except the last, so three
			// forms give "(?,?,?)".
			for(int i=0;i < formList.size();i++){
				FormInfo form = formList.get(i);
				sql.append("?");
				params.add(form.getUuid());
				if(i <(formList.size()-1)){
					sql.append(","); 
				 }
				
			}
			sql.append(")");
			// Ordering by formUuid keeps the content rows of one form next to each other.
			sql.append(" order by formUuid");
			return queryListHql(sql.toString(),params);
		}
		return null;
	}
	
	/**
	 * 根据表单uuid获取数据库中的表单定义
	 * @param lastNewForm
	 * @return FormContent
	 */
	public FormContent getLastNewContent(FormInfo lastNewForm) {
		FormContent formContent = null;
		// A null form yields null without querying.
		if(lastNewForm != null){
			String hql = "from FormContent where formUuid = ?";
			List params = new ArrayList();
			params.add(lastNewForm.getUuid());
			formContent =(FormContent) queryHql(hql, params);
		}
		return formContent;
	}

	/**
	 * 获取数据库中的对应的范围项
	 * @param formUuidList 原目录下表单uuid集合
	 * @return List<FormSecurityScope> 返回范围项集合
	 */
	public List<FormSecurityScope> getSecScopeItemList(List<String> formUuidList) {
		// Collects every security scope of the given forms. The returned scopes are the input that
		// getSecSubScopeItemList and getSecurityList expect.
		if(formUuidList!=null && formUuidList.size()>0){
			//获取所有表单的范围项
			StringBuffer sql = new StringBuffer();
			List params = new ArrayList();
			sql.append("from FormSecurityScope fss where fss.formUuid in (");
			for(String formUuid :formUuidList){
				sql.append("?");
				params.add(formUuid);
				if(params.size() < formUuidList.size()){
					sql.append(","); 
				}
			}
			sql.append(")");
			return this.queryListHql(sql.toString(),params);
		}
		return null;
	}

	/**
	 * 获取数据库中对应的次范围项
	 * @param scopeItemList 范围项集合
	 * @return List
	 */
	public List<FormSecurityScopeItem> getSecSubScopeItemList(List<FormSecurityScope> scopeItemList) {
		StringBuffer hql=new StringBuffer();
		if(scopeItemList!=null && scopeItemList.size()>0){
			//根据范围项UUID获取次范围项
			List params=new ArrayList();
			hql.append("from FormSecurityScopeItem where scopeUuid in ");
			hql.append("(");
			// Each scope's own uuid is bound, because scope items point at their scope through
			// scopeUuid.
			for(FormSecurityScope scopeItem :scopeItemList){
				hql.append("?");
				params.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					hql.append(","); 
				}
			}
			hql.append(")");
			return queryListHql(hql.toString(),params);
		}
		return null;
	}

	/**
	 * 获取数据库中范围项对应的权限信息
	 * @param scopeItemList
	 * @return
	 */
	public List<FormSecurity> getSecurityList(List<FormSecurityScope> scopeItemList) {
		StringBuffer hql=new StringBuffer();
		if(scopeItemList!=null && scopeItemList.size()>0){
			//根据范围项信息，获取权限信息
			List params=new ArrayList();
			// Permissions are matched to scopes by scopeUuid, using the same placeholder list as
			// getSecSubScopeItemList.
			hql.append("from FormSecurity where scopeUuid in ");
			hql.append("(");
			for(FormSecurityScope scopeItem :scopeItemList){
				hql.append("?");
				params.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					hql.append(","); 
				}
			}
			hql.append(")");
			return queryListHql(hql.toString(),params);
		}
		return null;
	}
	
	/**
	 * 获取目录路径
	 * @param parentUuid
	 * @param catalogInfo
	 * @return String
	 */
	public String getCurCatalogPath(String parentUuid, CatalogInfo catalogInfo) {
		//获取父目录的mid
		String hql = "from CatalogInfo where uuid=?";
		// Result is "<parent mid>.<catalog mid>", so parent "sys" and catalog "order" give
		// "sys.order". The parent is looked up by uuid and dereferenced without a null check.
		List param = new ArrayList();
		param.add(parentUuid);
		CatalogInfo catalog  = (CatalogInfo) queryHql(hql, param);
		return catalog.getMid()+"."+catalogInfo.getMid();
	}

	public void deleteModuleAndSubModule(String oldModuleUuid) {
		String deleteModule = "delete from CatalogInfo where uuid=?";
		String deleteSubModule = "delete from CatalogInfo where parentUuid = ?";
		
		List params1 = new ArrayList();
		params1.add(oldModuleUuid);
		
		List params2 = new ArrayList();
		params2.add(oldModuleUuid);
		
		// Children are deleted before the module row. Only rows whose parentUuid is the module
		// uuid are removed, so deeper descendants are not touched here.
		updateHql(deleteSubModule, params2);
		updateHql(deleteModule, params1);
	}
	
	/**
	 * 根据父目录uuid,获取数据库中类型为14至17的子目录
	 * @param parentUuid
	 */
	public List<CatalogInfo> getChildrenByParentUuid(String parentUuid){
		// Uses the Hibernate session directly with a literal type list, binding parentUuid at
		// index 0 via setString.
		Query query =getSession().createQuery("from CatalogInfo where parentUuid = ? and type in (14,15,16,17)");
		query.setString(0, parentUuid);
		return query.list();
	}

	public List<FormInfo> getVersionListByNodeUuid(String nodeUuid)  {
		List<FormInfo> list = null;
		// Versions come back newest first because of the descending order on version.
		String hql = "from FormInfo fi where fi.nodeUuid = ? order by fi.version desc";
		List params = new ArrayList();
		params.add(0,nodeUuid);
		list = queryListHql(hql,params);
		return list;
	}

	public void deleteVersionListByNodeUuid(String nodeUuid) {
		// Removes every FormInfo version under the node at once. deleteFormContentsByNodeUuid
		// clears FormContent rows by the same nodeUuid.
		String hql = "delete FormInfo fi where fi.nodeUuid = ?";
		List params = new ArrayList();
		params.add(0,nodeUuid);
		updateHql(hql,params);
	}
	
	public void deleteFormContentsByNodeUuid(String nodeUuid)   {
		List params = new ArrayList();
		String hql="delete FormContent fc where fc.nodeUuid = ?";
		params.add(0,nodeUuid);
		updateHql(hql,params);
	}

	public void deleteByFormId(String formId) {
		String hql="delete FormRefInfo fri where fri.formId = ? ";
		List<String> params = new ArrayList<String>();
		params.add(0,formId);
	    updateHql(hql,params);	
	}
	


	public LogicInfo getLogicInfoByMid(String mid,String tenantId) {
		// Both mid and tenantId must match, bound in that order.
		String hql="from LogicInfo where mid=? and tenantId=?";
		List list=new ArrayList();
		list.add(0, mid);
		list.add(1, tenantId);
		return (LogicInfo)queryHql(hql, list);
		
	}

	public void deleteLogicInfoByMid(String mid,String tenantId) {
		List params=new ArrayList();
		params.add(0, mid);
		params.add(1, tenantId);
		String hql="delete LogicInfo where mid=? and tenantId=?";
		updateHql(hql,params);
	}

	// LogicContent is matched by logicUuid, so the LogicInfo uuid has to be read before
	// deleteLogicInfoByMid removes the row that holds it.
	public void deleteContentByLogicUuid(String logicUuid) {
		String hql="delete LogicContent where logicUuid = ?";
		List params=new ArrayList();
		params.add(0,logicUuid);
		updateHql(hql, params);
		
	}
	

	/**
	 * 通过全路径获取实体信息实体
	 * @param entityPath
	 * @return
	 */
	public EntityInfo getEntityInfoByFullName(String entityPath) {
		// The tenant comes from the current context via CommonUtil rather than from a parameter.
		// The entity field is matched exactly against the full path.
		String tenantId=CommonUtil.getCurTenantId();
		EntityInfo entityInfo = null;
		String hql = "from EntityInfo ei where ei.entity=? and ei.tenantId=?";
		List conditions = new ArrayList();
		conditions.add(0, entityPath);
		conditions.add(1, tenantId);
		entityInfo = (EntityInfo)queryHql(hql, conditions);
		return entityInfo;
	}

	/**
	 * 通过uuid删除EntityInfo信息
	 * @param uuid
	 */
	public void deleteEntityByUuid(String uuid) {
		List params = new ArrayList();
		params.add(0,uuid);
		String hql = "delete EntityInfo where uuid = ? ";
		updateHql(hql,params);
	}

	/**
	 * 通过uuid删除EntityProperty信息
	 * @param entityUUID
	 */
	public void deleteProperties(String entityUUID) {
		List params = new ArrayList();
		params.add(0,entityUUID);
		// Runs the same delete on EntityProperty by entityUuid as deleteOldEntityProperty.
		String hql = "delete EntityProperty where entityUuid = ? ";
		updateHql(hql,params);
	}

	/** 
	 * 删除EntityContent信息
	 */
	public void deleteContentByEntityUuid(String entityUuid) {
		List list = new ArrayList();
		String hql="delete EntityContent ec where ec.entityUuid = ?";
		list.add(0,entityUuid);
		updateHql(hql, list);
	}
	/**
	 * 获取EntityInfo集合
	 * @param children 目录下的所有子目录
	 * @param uuid 目录uuid
	 * @param catalogInfo 目录信息
	 * @return 当前目录的实体信息集合
	 */
	public List<EntityInfo> getEntityInfo(List<CatalogInfo> children,
			String uuid, CatalogInfo catalogInfo) {
		// Returns an empty list, never null, whether children is null, empty, or nothing matches.
		List<EntityInfo> curModOldentityList = new ArrayList<EntityInfo>();
		if(children != null && children.size() > 0){
			StringBuffer str = new StringBuffer();
			List params = new ArrayList();
			str.append("(");
			//获取所有子目录下对应的实体信息
			for(CatalogInfo catalog : children){
				// Child catalogs' mids, not their uuids, are bound, since EntityInfo rows are
				// matched here by mid.
				str.append("?");
				params.add(catalog.getMid());
				if(!catalog.equals(children.get(children.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String hql="from EntityInfo where mid in" + str.toString();
			List<EntityInfo> oldEntityInfoList = queryListHql(hql,params);
			// Dotted path of the current catalog, built from the parent uuid and the catalog's own
			// mid. It filters the entities below.
			String curModulePath = this.getCurCatalogPath(uuid,catalogInfo);
			
			//循环，根据实体路径所包含的当前目录路径，获取当前目录下的实体
			if(oldEntityInfoList != null && oldEntityInfoList.size() > 0){
				for(EntityInfo oldEntityInfo : oldEntityInfoList){
					// Substring test on the entity path. With curModulePath "sys.order",
					// "sys.order.Item" is kept and "sys.user.Role" is dropped.
					if( oldEntityInfo.getEntity().contains(curModulePath)){
						curModOldentityList.add(oldEntityInfo);
					}
				}
				return curModOldentityList;
			}
			return curModOldentityList;
		}
		return curModOldentityList;
	}
	
	/**
	 * 通过oldModuleUuid获取CatalogInfo对象
	 */
	public CatalogInfo getOldCatalogModule(String oldModuleUuid) {
		String hql = "from CatalogInfo where uuid = ?";
		List params = new ArrayList();
		params.add(oldModuleUuid);
		return (CatalogInfo)queryHql(hql, params);
	}

	/**
	 * 删除原实体描述
	 */
	public void deleteOldEntityProperty(String uuid) {
		// Same statement as deleteProperties.
		String sql = "delete from EntityProperty where entityUuid = ?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(sql, params);
	}

	public CatalogInfo getModuleNodeByParentUuid(String uuid,
			Document document) {
		// The XPath "//module" finds module elements anywhere in the document. Only the first
		// one's moduleId is used, and an empty result throws IndexOutOfBoundsException.
		List<Element> sElements = document.selectNodes("//module");
		String id=sElements.get(0).attribute("moduleId").getStringValue();
		// The catalog must sit directly under uuid and carry the moduleId as its mid.
		String sql = "from CatalogInfo ci where ci.parentUuid = ? and ci.mid= ?";
		List params = new ArrayList();
		params.add(0,uuid);
		params.add(1,id);
		return (CatalogInfo)queryHql(sql, params);
	}

	public List<FormInfo> getFormInfoListByUuid(List<String> oldUuidList) {
		StringBuffer str=new StringBuffer();
		
		// size() is called on the list, so it must be non-null; an empty list returns null.
		if(oldUuidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			
			for(String uuid:oldUuidList){
				
				
				str.append("?");
				params.add(uuid);
				
				if(params.size() < oldUuidList.size()){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from FormInfo fi where fi.uuid in "+str.toString();
			return queryListHql(sql, params);
		}
		
		return null;
	}

	public List<EntityInfo> getEntityInfoListByUuid(List<String> entityInfoUuidList) {
		StringBuffer str=new StringBuffer();
		List<EntityInfo> entityInfoList=null;
		
		// The comma rule compares each uuid with the last one, and an empty list returns null like
		// the other list lookups.
		if(entityInfoUuidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			
			for(String mid:entityInfoUuidList){
				
				
				str.append("?");
				params.add(mid);
				
				if(!mid.equals(entityInfoUuidList.get(entityInfoUuidList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from EntityInfo ei where ei.uuid in "+str.toString();
			entityInfoList= queryListHql(sql, params);
			return entityInfoList;
		}else{
			entityInfoList=null;
			return entityInfoList;
		}
		
		
	}

	public List<FormContent> getFormContentListByformUuid(
			List<String> formInfoUuidList) {
		StringBuffer str=new StringBuffer();
		
		if(formInfoUuidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			
			for(String uuid:formInfoUuidList){
				
				
				str.append("?");
				params.add(uuid);
				
				if(params.size() < formInfoUuidList.size()){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from FormContent fc where fc.formUuid in "+str.toString();
			return queryListHql(sql, params);
		}
		return null;
		
	}

	public List<EntityContent> getEntityContentListByEntityUuid(
			List<String> entityInfoUuidList) {
		StringBuffer str=new StringBuffer();
		
		if(entityInfoUuidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			
			for(String uuid:entityInfoUuidList){
				
				
				str.append("?");
				params.add(uuid);
				
				// A comma follows each uuid that is not equal to the list's last uuid.
				if(!uuid.equals(entityInfoUuidList.get(entityInfoUuidList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from EntityContent ec where ec.entityUuid in "+str.toString();
			return queryListHql(sql, params);
		}
		return null;
		
	}

	// Returns just the uuid of the matching child catalog, or null when queryHql yields nothing.
	public String getOldCatalogModule(String uuid, String moduleId) {
		String hql="from CatalogInfo where parentUuid=? and mid=?";
		List params=new ArrayList();
		params.add(0, uuid);
		params.add(1, moduleId);
		CatalogInfo oldCatalogModule = (CatalogInfo) queryHql(hql, params);
		String oldModuleUuid=null;
		if(oldCatalogModule!=null){
			oldModuleUuid= oldCatalogModule.getUuid();
		}
		return oldModuleUuid;
	}

	public List<String> getOldEntityInfoUuid(List<String> entityInfoMidList) {
		StringBuffer str=new StringBuffer();
		
		if(entityInfoMidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			
			for(String mid:entityInfoMidList){
				
				
				str.append("?");
				params.add(mid);
				
				if(!mid.equals(entityInfoMidList.get(entityInfoMidList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from EntityInfo ec where ec.mid in "+str.toString();
			// Matching entities are reduced to their uuids in the order the query returns them. No
			// match gives an empty list, while an empty input list gives null.
			List<EntityInfo> oldEntityContentList = queryListHql(sql, params);
			List<String> uuidList=new ArrayList<String>();
			for(EntityInfo entity: oldEntityContentList){
				uuidList.add(entity.getUuid());
			}
			return uuidList;
		}
		return null;
	}
	
	/**
	 * 删除原权限信息
	 * @param formUuid
	 */
	public void deleteOldSecurity(String formUuid){
		// Order matters: permissions go first, then scope items found through the form's scopes,
		// then the scopes themselves. Deleting the scopes earlier would leave their items
		// unreachable by the lookup below.
		String delSec="delete from FormSecurity where formUuid = ?";
		List params0=new ArrayList();
		params0.add(formUuid);
		updateHql(delSec, params0);
		
		String scopeUuidListHql="from FormSecurityScope where formUuid = ?";
		// params0 is reused because the permission delete, this scope query and the final scope
		// delete all filter on the same formUuid.
		List<FormSecurityScope> scopeItemList=queryListHql(scopeUuidListHql, params0);
		if(scopeItemList!=null &&scopeItemList.size()>0){
			StringBuffer str=new StringBuffer();
			List params2=new ArrayList();
			str.append("(");
			for(FormSecurityScope scopeItem:scopeItemList){
				str.append("?");
				params2.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String delSubScope="delete from FormSecurityScopeItem where scopeUuid in " +str.toString();
			updateHql(delSubScope, params2);
			
		}
		String delScope="delete from FormSecurityScope where formUuid = ?";
		updateHql(delScope,params0);
	}
	
	// Removes only the permission rows tying that form to one scope, leaving the scope and its
	// items in place.
	public void deleteFormSec(String formUuid, String scopeUuid) {
		String sql = "delete from FormSecurity fssi where fssi.formUuid = ? and fssi.scopeUuid = ?";
		List params = new ArrayList();
		params.add(formUuid);
		params.add(scopeUuid);
		updateHql(sql,params);
	}

	

	public void deleteSubScopeItem(String scopeUuid) {
		String sql = "delete from FormSecurityScopeItem fss where fss.scopeUuid = ? ";
		List params = new ArrayList();
		params.add(scopeUuid);
		updateHql(sql,params);
	}

	public List<EntityProperty> getPropertiesByEntityId(String entityUuid) {
		String hql = "from EntityProperty where entityUuid = ?";
		List params = new ArrayList();
		params.add(entityUuid);
		return queryListHql(hql, params);
	}
	
	public EntityContent getEntityByUuidAndType(String entityUuid, int type) {
		String hql = "from EntityContent where entityUuid = ? and type=?";
		List params = new ArrayList();
		params.add(0,entityUuid);
		// type is boxed to Integer when added to the raw parameter list.
		params.add(1,type);
		return (EntityContent)this.queryHql(hql,params);
	}

	/**
	 * 根据表单mid获取数据中表单相关信息
	 * @param catalogFormMid
	 * @return
	 */
	public List<FormInfo> getFormInfoListByMid(String catalogFormMid) {
		String hql = "from FormInfo where mid = ?";
		List params = new ArrayList();
		params.add(catalogFormMid);
		List<FormInfo> formInfoList = queryListHql(hql,params);
		// An empty result is turned into null, so callers see null both for no rows and for a null
		// query result.
		if(formInfoList != null && formInfoList.size()>0){
			return formInfoList;
			}
		return null;
	}
	
	/**
	 * 新应用目录  在数据中的父目录中最大索引值
	 * @param uuid 父目录uuid
	 * @return 最大索引值加1
	 */
	public int getCurModulePositionInParentCata(String uuid) {
		// All children are loaded and scanned in memory to find the largest index.
		String hql = "from CatalogInfo where parentUuid = ? ";
		List params = new ArrayList();
		params.add(0,uuid);
		List<CatalogInfo> catalogList = queryListHql(hql, params);
		 // 初始索引
		int index = 0;
		// index starts at 0 and keeps the largest value, so children with indexes 2, 5 and 3 give
		// 6. No children give 1, as do children whose indexes are all 0 or below.
		if(catalogList != null && catalogList.size() > 0){
			for(CatalogInfo catalog : catalogList){
				//依次获取每个数据库的索引
				//构建索引比较操作，用于寻找最大索引
				if(catalog.getIndex() > index){
					index = catalog.getIndex();
				}
			}
			
		}
		return (index+1) ;
	}
	/**
	 * 批量获取目录
	 * @param uuids
	 * @return
	 */
	public List<CatalogInfo> getCatalogInfoByIds(List<String> uuids) {
		String getCatalogInfoByIdHql  = "from CatalogInfo where uuid in (:uuids)";
		// The whole uuid list is bound to the named parameter :uuids with setParameterList instead
		// of building positional placeholders.
		return this.getSession().createQuery(getCatalogInfoByIdHql).setParameterList("uuids", uuids).list();
	}

	public String getMaxVersion(String formMid) {
		String getMaxFormVersion = "select max(version) from FormInfo where mid =? ";
		List<String> params = new ArrayList<String>();
		params.add(formMid);
		Object maxFormVerObj = this.queryHql(getMaxFormVersion, params);
		// The max(version) value is cast to Integer and turned into its decimal string, so 3
		// becomes "3".
		return ((Integer)maxFormVerObj).toString();
	}

	public List<EntityInfo> getEntityInfoListByMid(List<String> entityInfoMidList) {
		StringBuffer str = new StringBuffer();
		if(entityInfoMidList.size()>0){
			List params=new ArrayList();
			str.append("(");
			for(String mid:entityInfoMidList){
				str.append("?");
				params.add(mid);
				if(!mid.equals(entityInfoMidList.get(entityInfoMidList.size()-1))){
					str.append(","); 
				}
			}
			str.append(")");
			String sql="from EntityInfo ec where ec.mid in "+str.toString();
			return queryListHql(sql, params);
		}
		return null;
	}

	public List<CatalogInfo> getCatalogListByMids(List<String> Mids, int type) {
		// Starts as an empty list, so an empty Mids list returns empty rather than null. Otherwise
		// the query result replaces it.
		List<CatalogInfo> oldcatalogList=new ArrayList<CatalogInfo>();
		StringBuffer str = new StringBuffer();
		if(Mids.size()>0){
			List params=new ArrayList();
			str.append("(");
			for(int i=0;i<Mids.size();i++){
				String mid=Mids.get(i);
				str.append("?");
				params.add(mid);
				if(i!=Mids.size()-1){
					str.append(","); 
				}
			}
			str.append(")");
			// The int type is appended straight into the HQL text, while the mids stay bound
			// parameters.
			String sql="from CatalogInfo ec where ec.mid in "+str.toString()+" and type="+type;
			oldcatalogList = queryListHql(sql, params);
			
		}
		return oldcatalogList;
	}
	
	
}

/*
 * Reads and bulk-deletes catalog, form, logic, entity and form-security records through HQL, and
 * resolves catalog nodes from a dom4j document by the mid of its first rootCatalog or module
 * element. Nearly every query goes through BaseDao: queryHql for a single row cast to the entity
 * type, queryListHql for lists and updateHql for bulk deletes. getChildrenByParentUuid is the
 * exception and builds a query on the session directly. List lookups turn their input into an IN
 * clause of positional placeholders and return null, not an empty list, when the input is empty.
 * The class holds no state, but deleteOldSecurity must delete its tables in a set order.
 */
package com.gallarel.form.admin.catalog.foundation;

import com.gallarel.form.admin.catalog.model.CatalogAuth;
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
 * Registered as a Spring repository bean named OperatorContentDao. The class declares no fields,
 * so each call depends only on its arguments and on the session BaseDao supplies.
 */
@Repository("OperatorContentDao")
public class OperatorContentDao extends BaseDao {
	
	/**
	 * 得到当前导出的容器信息
	 * @param uuid 容器的主键
	 * @return 返回容器信息
	 */
	public CatalogInfo getCurContentInfoByUuid(String uuid){
		// The queryHql result is cast to CatalogInfo, so the query must select whole CatalogInfo
		// rows. getCatalogModuleInfo, getCatalogByUuid, getRootCatalogByUuid and getCatalogInfo
		// run the same primary-key lookup.
		String hql = "from CatalogInfo where uuid = ?";
		List<String> params = new ArrayList<String>();
		// Calling add(0, x) on an empty list is the same as add(x). Placeholders bind in list
		// order, starting at index 0.
		params.add(0, uuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}
	
	/**
	 * 得到当前选中容器的子容器信息
	 * @param uuid 当前选择容器的主键
	 * @return  返回当前选择容器的子容器信息
	 */
	public List<CatalogInfo> getCurContentChildrenByUuid(String uuid){
		// Only direct children are returned, one level down. getSubCatalogInfo, getSubCatalogList
		// and getSubCatalogListByParentUuid run the same query.
		String hql = "from CatalogInfo where parentUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(0, uuid);
		return this.queryListHql(hql, params);
	}
	
	
	/**
	 * 获得导出的子节点容器
	 * @param childrenUuidList 导出容器的子容器列表
	 * @return 导出容器的全部子容器列表
	 */
	public List<CatalogInfo> getChildrenByUuids(List<String> childrenUuidList){
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null before iterating. The input holds parent uuids, so the result holds the direct
		// children of every listed catalog together.
		if(childrenUuidList!=null&&childrenUuidList.size()>0){
			StringBuffer str = new StringBuffer();
			List<String> params = new ArrayList<String>();
			str.append("(");
			// The comma is left out after the last element.
			for(String uuid:childrenUuidList){
				str.append("?");
				params.add(uuid);
				// For ["a","b","c"], params grows to sizes 1, 2 and 3. A comma is written only
				// while params is still shorter than the list, which gives "(?,?,?)" bound to a, b
				// and c.
				if(params.size()<childrenUuidList.size()){
					str.append(",");
				}
			}
			str.append(")");
			
			// The concatenation gives "parentUuid in(?,?,?)", and HQL accepts it without a space
			// before the parenthesis.
			String hql = "from CatalogInfo where parentUuid in"+str.toString();
			return this.queryListHql(hql, params);
		}else{
			return null;
		}
	}
	
	/**
	 * 获取元数据分类模块(App)基本信息
	 * @param uuid 容器模块（App）的主键
	 * @return 返回Module的基本信息
	 */
	public CatalogInfo getCatalogModuleInfo(String uuid){
		String hql ="from CatalogInfo where uuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}
	
	/**
	 * 获取该元数据分类模块(App)的下级目录信息
	 * @param uuid 分类模块（App）的主键
	 * @return 返回该分类模块(App)的下级目录信息
	 */
	public List<CatalogInfo> getSubCatalogInfo(String uuid){
		String hql = "from CatalogInfo where parentUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		return this.queryListHql(hql, params);
	}
	
	
	
	/**
	 * 获取当前菜单分类所在文件中路径，以便于后续解析
	 * @param parentUuid 父容器的主键
	 * @param catalogInfo 当前容器的信息
	 * @return 获取当前菜单分类所在文件中路径
	 */
	public String getCurCatalogPath(String parentUuid,CatalogInfo catalogInfo){
		String hql = "from CatalogInfo where uuid=?";
		List<String> param = new ArrayList<String>();
		param.add(parentUuid);
		// parentUuid must identify an existing catalog, because the result is dereferenced on the
		// next line without a null check. For example, a parent with mid "app" and a current
		// catalog with mid "orders" give the path "app.orders".
		CatalogInfo catalog = (CatalogInfo) this.queryHql(hql, param);
		
		//拼装当前容器在文件包中的路径
		return catalog.getMid()+"."+catalogInfo.getMid();
	}
	
	/**
	 * 获取与目录关联的已发布过的最新表单列表
	 * @param formMidList 表单mid的列表
	 * @return 返回与目录关联的已发布过的最新表单列表
	 */
	public List<FormInfo> getNewFormListByMids(List<String> formMidList){
		// Prints this marker to standard output on every call, including calls with empty input.
		System.out.println("*******************query last new has publish************************");
		if(formMidList!=null&&formMidList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from FormInfo where mid in (");
			for(String mid : formMidList){
				sql.append("?");
				params.add(mid);
				if(params.size()<formMidList.size()){
					sql.append(",");
				}
			}
			sql.append(")");
			//已发布
			sql.append(" and version = 1");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}
	
	/**
	 * 获取目录所关联的所有的逻辑
	 * @param logicMidList 逻辑mid的列表
	 * @return 返回目录所关联的所有的逻辑
	 */
	public List<LogicInfo> getLogicListByMids(List<String> logicMidList){
		// No version filter is applied, so every LogicInfo row carrying one of the mids is
		// returned.
		System.out.println("*******************query all has publish************************");
		if(logicMidList!=null&&logicMidList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from LogicInfo where mid in (");
			for(String mid : logicMidList){
				sql.append("?");
				params.add(mid);
				if(params.size()<logicMidList.size()){
					sql.append(",");
				}
			}
			sql.append(")");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}


	/**
	 * A null form returns null without running a query. Otherwise the content row is matched on
	 * the form's uuid and the single result is cast to FormContent.
	 */
	public FormContent getLastNewContent(FormInfo lastNewForm) {
		FormContent formContent = null;
		if (lastNewForm != null) {
			String hql = "from FormContent where formUuid = ?";
			List<String> params = new ArrayList<String>();
			params.add(lastNewForm.getUuid());
			formContent = (FormContent) this.queryHql(hql, params);
		}
		return formContent;
	}

	/**
	 * 根据entity的mid列表，获取数据模型列表
	 * @param entityMidList 数据模型mid列表
	 * @return 返回根据entityMidList得到的数据模型列表
	 */
	public List<EntityInfo> getEntityListByMids(List<String> entityMidList) {
		// Follows the same null-or-empty rule as the other list lookups: no query is run and null
		// is returned.
		if(entityMidList!=null&&entityMidList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from EntityInfo where mid in (");
			for(String mid:entityMidList){
				sql.append("?");
				params.add(mid);
				if(params.size()<entityMidList.size()){
					sql.append(",");
				}
			}
			sql.append(")");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}


	/**
	 * 根据formMidList的列表，获取其下属所有的根据formMid的列表得到所有的FormList
	 * @param formMidList formMid列表
	 * @return 返回根据formMidList的列表得到所有的formList数据
	 */
	public List<FormInfo> getFormListByMids(List<String> formMidList) {
		// No version filter is applied, so every stored version of each mid is returned, not just
		// version 1 as in getNewFormListByMids.
		if(formMidList!=null&&formMidList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from FormInfo where mid in (");
			for(String mid:formMidList){
				sql.append("?");
				params.add(mid);
				if(params.size()<formMidList.size()){
					sql.append(",");
				}
			}
			sql.append(")");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}

	/**
	 * 获取某目录下的子目录
	 * @param catalog 某该目录
	 * @return 返回某该目录的子目录
	 */
	public List<CatalogInfo> getSubCatalogList(CatalogInfo catalog) {
		
		String hql = "from CatalogInfo where parentUuid = ?";
		List<String> params = new ArrayList<String>();
		// catalog must not be null, because its uuid is read directly.
		params.add(0, catalog.getUuid());
		return this.queryListHql(hql, params);
	}


	/**
	 * 根据表单列表，获取其下所有的表单内容
	 * @param formList 表单列表
	 * @return 该列表表单下的所有的表单内容
	 */
	public List<FormContent> getFormContentList(List<FormInfo> formList) {
		if(null!=formList&&formList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from FormContent where formUuid in (");
			
			// The comma is decided by index here rather than by params size. A comma follows each
			// element except the one at position size-1, so two forms give "(?,?)".
			for(int i=0;i<formList.size();i++){
				FormInfo form = formList.get(i);
				sql.append("?");
				params.add(form.getUuid());
				if(i<(formList.size()-1)){
					sql.append(",");
				}
			}
			sql.append(")");
			// Ordering by formUuid keeps all content rows of one form next to each other in the
			// returned list.
			sql.append(" order by formUuid");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}


	/**
	 * 根据formUuidList列表获得关联所有的FormScopeScopeItem列表
	 * @param formUuidList 表单id的列表
	 * @return 返回所需的FormScopeScopeItem列表
	 */
	public List<FormSecurityScope> getSecScopeItemList(
			List<String> formUuidList) {
		if(formUuidList!=null&&formUuidList.size()>0){
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("from FormSecurityScope fss where fss.formUuid in (");
			for(String formUuid:formUuidList){
				sql.append("?");
				params.add(formUuid);
				// A comma is written unless the current value equals the list's last entry. For
				// example, ["x","y"] gives "(?,?)", with the comma written after x only.
				if(!formUuid.equals(formUuidList.get(formUuidList.size()-1))){
					sql.append(",");
				}
			}
			sql.append(")");
			return this.queryListHql(sql.toString(), params);
		}else{
			return null;
		}
	}


	/**
	 * 根据FormScopeScopeItem列表，获取下属的子项
	 * @param scopeItemList FormScopeScopeItem列表
	 * @return 返回下属的子项列表
	 */
	public List<FormSecurityScopeItem> getSecSubScopeItemList(
			List<FormSecurityScope> scopeItemList) {
		// The buffer is created before the null check but is filled only when at least one scope
		// is given.
		StringBuffer hql = new StringBuffer();
		
		if(null!=scopeItemList&&scopeItemList.size()>0){
			List<String> params = new ArrayList<String>();
			
			hql.append("from FormSecurityScopeItem where scopeUuid in ");
			
			hql.append("(");
			
			// Each scope contributes its uuid as one placeholder. The comma check compares each
			// scope object with the last one using equals.
			for(FormSecurityScope scopeItem:scopeItemList){
				hql.append("?");
				params.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					hql.append(",");
				}
			}
			
			hql.append(")");
			
			// The items of all given scopes come back from a single query, in no specified order.
			List<FormSecurityScopeItem> subScopeItemList = this.queryListHql(hql.toString(), params);
			
			return subScopeItemList;
		}else{
			return null;
		}
		
	}

	/**
	 * 根据安全项列表查询其所有的安全定义列表
	 * @param scopeItemList 安全项列表
	 * @return 返回所有的安全定义列表
	 */
	public List<FormSecurity> getSecurityList(List<FormSecurityScope> scopeItemList) {
		// Builds the same scope-uuid IN list as getSecSubScopeItemList, but selects FormSecurity
		// rows instead of scope items.
		StringBuffer hql = new StringBuffer();
		
		if(null!=scopeItemList&&scopeItemList.size()>0){
			List<String> params = new ArrayList<String>();
			
			hql.append("from FormSecurity where scopeUuid in ");
			
			hql.append("(");
			
			for(FormSecurityScope scopeItem:scopeItemList){
				hql.append("?");
				params.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					hql.append(",");
				}
			}
			
			hql.append(")");
			
			List<FormSecurity> securityList = this.queryListHql(hql.toString(), params);
			
			return securityList;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据entity列表，查找entityContent
	 * @param entityList 数据定义列表
	 * @return 返回与数据定义列表相关联的 entityContent的内容列表
	 */
	public List<EntityContent> getEntityContentList(List<EntityInfo> entityList){
		// Null or empty input returns null. Otherwise each entity's uuid becomes one placeholder,
		// and the comma is skipped only for the entity equal to the list's last element.
		StringBuffer str = new StringBuffer();
		if(entityList!=null&&entityList.size()>0){
			List<String> params = new ArrayList<String>();
			str.append("(");
			for(EntityInfo entityInfo:entityList){
				str.append("?");
				params.add(entityInfo.getUuid());
				if(!entityInfo.equals(entityList.get(entityList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
			String hql = "from EntityContent where entityUuid in "+str.toString();
			return this.queryListHql(hql, params);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据entityUuid以及type查找entityContent
	 * @param entityUuid 模型uuid
	 * @param type 内容的类型
	 * @return 返回符合条件的entityContent
	 */
	public EntityContent getEntityByUuidAndType(String entityUuid,int type){
		String hql = "from EntityContent where entityUuid = ? and type=?";
		// A raw List lets a String and an int share one parameter list. Index 0 binds entityUuid
		// and index 1 binds type.
		List params = new ArrayList();
		params.add(0, entityUuid);
		params.add(1, type);
		return (EntityContent) this.queryHql(hql, params);
	}


	/**
	 * 根据菜单Uuid获取该菜单下的子菜单模块列表
	 * @param uuid 菜单分类的主键
	 * @return 返回该菜单分类的子菜单模块列表
	 */
	public List<CatalogInfo> getChildrenByParentUuid(
			String uuid) {
		// Builds a Hibernate Query on the current session instead of using the BaseDao helpers.
		// Only children whose type is one of the four listed codes are returned.
		Query query = this.getSession().createQuery(
				"from CatalogInfo where parentUuid = ? and type in (14,15,16,17)");
		// setString binds the single zero-based placeholder, the same positional style the helper
		// lists use.
		query.setString(0, uuid);
		
		// 元数据的子菜单模块的列表
		return query.list();
	}


	/**
	 * 删除旧的元数据分类模块以及其下级子模块
	 * @param oldModuleUuid 需要被删除的旧模块主键值
	 */
	public void deleteModuleAndSubModule(String oldModuleUuid) {
		// Deletes the module row and its direct children. Deeper descendants are matched by
		// neither statement.
		String deleteModule = "delete from CatalogInfo where uuid=?";
		String deleteSubModule = "delete from CatalogInfo where parentUuid = ?";
		List<String> params = new ArrayList<String>();
		List<String> params1 = new ArrayList<String>();
		
		params.add(oldModuleUuid);
		params1.add(oldModuleUuid);
		
		// The children are deleted before the module itself. The two parameter lists hold the same
		// uuid, one for each updateHql call.
		this.updateHql(deleteSubModule, params);
		this.updateHql(deleteModule, params1);
	}


	/**
	 * 根据entityUuid，删除旧的EntityProperty
	 * @param uuid 旧已存在的Entity的主键值
	 */
	public void deleteOldEntityProperty(String uuid) {
		// Runs the same bulk delete as deleteProperties: every property row whose entityUuid
		// matches.
		String sql = "delete from EntityProperty where entityUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		this.updateHql(sql, params);
	}


	/**
	 * 删除表单安全范围下的数据
	 * @param formUuid 表单的主键值
	 * @param scopeUuid 表单范围的主键
	 */
	public void deleteFormSec(String formUuid,String scopeUuid) {
		// Deletes only the security rows that match both the form and the scope. Other scopes of
		// the same form keep their rows.
		String sql = "delete from FormSecurity fssi where fssi.formUuid = ? and fssi.scopeUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(formUuid);
		params.add(scopeUuid);
		this.updateHql(sql, params);
	}


	/**
	 * 删除表单安全范围下的范围项
	 * @param scopeUuid 安全范围的主键
	 */
	public void deleteSubScopeItem(String scopeUuid) {
		// Deletes the items of one scope. The FormSecurityScope row itself and its FormSecurity
		// rows stay.
		String sql = "delete from FormSecurityScopeItem fss where fss.scopeUuid = ? ";
		List<String> params = new ArrayList<String>();
		params.add(scopeUuid);
		this.updateHql(sql, params);
	}


	/**
	 * 根据节点的Uuid，查找到其下所有的表单版本，按版本号倒序排列
	 * @param nodeUuid 表单的nodeuuid
	 * @return 返回根据表单的nodeuuid，查询得到的其下所有的表单版本
	 */
	public List<FormInfo> getVersionListByNodeUuid(String nodeUuid) {
		List<FormInfo> list = null;
		// Versions are sorted highest first, so get(0) of a non-empty result is the newest version
		// of the node.
		String hql = "from FormInfo fi where fi.nodeUuid = ? order by fi.version desc";
		List<String> params = new ArrayList<String>();
		params.add(0, nodeUuid);
		list = this.queryListHql(hql, params);
		return list;
	}
	

	/**
	 * 根据旧的节点Uuid,删除该节点下所有的表单版本
	 * @param nodeUuid 旧版本需要被删除的节点Uuid
	 */
	public void deleteVersionListByNodeUuid(String nodeUuid) {
		// HQL allows a bulk delete without "from". Every version sharing the node uuid is removed
		// in one statement.
		String hql = "delete FormInfo fi where fi.nodeUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(0, nodeUuid);
		this.updateHql(hql, params);
		
	}
	
	/**
	 * 根据节点Uuid,删除该旧表单所有的FormContent
	 * @param nodeUuid 旧表单中已存在的节点主键
	 */
	public void deleteFormContentsByNodeUuid(String nodeUuid) {
		List<String> params = new ArrayList<String>();
		// Content rows are matched by nodeUuid rather than formUuid, so the contents of all
		// versions of the node are removed together.
		String hql = "delete FormContent fc where fc.nodeUuid = ?";
		params.add(0,nodeUuid);
		this.updateHql(hql, params);
	}




	/**
	 * 根据formId，删除FormRefInfo的信息
	 * @param formId 表单的id
	 */
	public void deleteByFormId(String formId) {
		// The entity name appears only inside the HQL string, so FormRefInfo needs no import here.
		String hql = "delete FormRefInfo fri where fri.formId = ? ";
		List<String> params = new ArrayList<String>();
		params.add(0,formId);
		this.updateHql(hql, params);
	}


	/**
	 * 根据逻辑模块的MID,得到逻辑模块本身的信息
	 * @param mid 逻辑模块的编号
	 * @param tenantId 当前租用的租户id号
	 * @return 返回逻辑模块的全部信息
	 */
	public LogicInfo getLogicInfoByMid(String mid, String tenantId) {
		// The lookup is scoped to a tenant: a row with the same mid under another tenant is not
		// matched. The single result is cast to LogicInfo.
		String hql = "from LogicInfo where mid=? and tenantId=?";
		List<String> list = new ArrayList<String>();
		list.add(0,mid);
		list.add(1,tenantId);
		return (LogicInfo) this.queryHql(hql, list);
	}


	/**
	 * 根据mid和租户Id，删除逻辑模块的信息
	 * @param mid 逻辑模块的编号
	 * @param tenantId 当前租户的Id
	 */
	public void deleteLogicInfoByMid(String mid, String tenantId) {
		List<String> params = new ArrayList<String>();
		params.add(0,mid);
		params.add(1,tenantId);
		// The tenantId condition confines the delete to the given tenant's rows for that mid.
		String hql = "delete LogicInfo where mid=? and tenantId=?";
		this.updateHql(hql, params);
	}


	/**
	 * 根据逻辑模块的UUID, 删除该逻辑对象对应的LogicContent的内容
	 * @param logicUuid 逻辑模块对象的主键号
	 */
	public void deleteContentByLogicUuid(String logicUuid) {
		// Removes every LogicContent row linked to the logic uuid. The LogicInfo row is deleted
		// separately by deleteLogicInfoByMid.
		String hql = "delete LogicContent where logicUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(0,logicUuid);
		this.updateHql(hql, params);
	}


	/**
	 * 根据包名+细分虚拟表名，查询当前租户下已存在的数据模型
	 * @param entityPath 相对于包名的细分模型名称
	 * @return 根据包名+细分虚拟表名，返回已存在的数据模型
	 */
	public EntityInfo getEntityInfoByFullName(String entityPath) {
		// The tenant id comes from CommonUtil.getCurTenantId() rather than from a parameter, so
		// the result depends on the calling context. entityPath is compared with the entity field.
		String tenantId = CommonUtil.getCurTenantId();
		EntityInfo entityInfo= null;
		String hql = "from EntityInfo ei where ei.entity=? and ei.tenantId=?";
		List<String> conditions = new ArrayList<String>();
		conditions.add(0,entityPath);
		conditions.add(1,tenantId);
		entityInfo = (EntityInfo) this.queryHql(hql, conditions);
		return entityInfo;
	}
	
	/**
	 * 根据模型的主键，删除Entity
	 * @param uuid 数据模型的主键
	 */
	public void deleteEntityByUuid(String uuid){
		List<String> params = new ArrayList<String>();
		params.add(0,uuid);
		// Deletes only the EntityInfo row. Its properties and content are removed by
		// deleteProperties and deleteContentByEntityUuid.
		String hql = "delete EntityInfo where uuid = ? ";
		this.updateHql(hql, params);
	}
	
	/**
	 * 根据数据Uuid,删除ENTITYProperty下所有与模型Uuid相关的属性
	 * @param entityUUID 数据模型的主键
	 */
	public void deleteProperties(String entityUUID){
		List<String> params = new ArrayList<String>();
		params.add(0,entityUUID);
		String hql = "delete EntityProperty where entityUuid = ? ";
		this.updateHql(hql, params);
	}


	/**
	 * 根据模型uuid删除EntityContent 下所有内容
	 * @param entityUuid 模型的主键
	 */
	public void deleteContentByEntityUuid(String entityUuid) {
		List<String> list = new ArrayList<String>();
		String hql ="delete EntityContent ec where ec.entityUuid = ?";
		list.add(0,entityUuid);
		this.updateHql(hql, list);
	}


	/**
	 * 根据导出模块的父模块的id,获取导出模块当前的节点信息
	 * @param uuid 当前模块父模块的ID
	 * @param document 维护的模型文件
	 * @return 返回当前预导出模块的当前的节点信息
	 */
	public CatalogInfo getCatalogNodeByUuid(String uuid,Document document) {
		// The mid comes from the first rootCatalog element anywhere in the document. The document
		// must contain one with a mid attribute, otherwise get(0) throws or the null attribute is
		// dereferenced.
		List<Element> sElements = document.selectNodes("//rootCatalog");
		String id = sElements.get(0).attribute("mid").getStringValue();
		// Finds the child of uuid whose mid equals the document's root mid, and casts the single
		// result to CatalogInfo.
		String sql = "from CatalogInfo ci where ci.parentUuid = ? and ci.mid= ?";
		List<String> params = new ArrayList<String>();
		params.add(0, uuid);
		params.add(1, id);
		return (CatalogInfo) this.queryHql(sql, params);
	}


	/**
	 * 根据目录主键，查找该目录信息
	 * @param oldUuid 主键属性
	 * @return 返回该主键对应的目录信息
	 */
	public CatalogInfo getCatalogByUuid(String oldUuid) {
		String hql = "from CatalogInfo where uuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(0,oldUuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}


	/**
	 *  根据主键值，获得该主键值主导的所有的表单列表
	 * @param oldUuidList 表单的主键值列表
	 * @return 返回由该主键值主导的所有的表单列表
	 */
	public List<FormInfo> getFormInfoListByUuid(List<String> oldUuidList) {
		StringBuffer str = new StringBuffer();
		//这里的formInfoList可能有多个数据
		List<FormInfo> oldFormList;
		// oldUuidList must not be null, because size() is called on it directly. An empty list
		// returns null.
		if(oldUuidList.size()>0){
			List<String> params = new ArrayList<String>();
			
			str.append("(");
			
			for(String uuid:oldUuidList){
				str.append("?");
				params.add(uuid);
				if(params.size()<oldUuidList.size()){
					str.append(",");
				}
			}
			
			str.append(")");
			
			String sql = "from FormInfo fi where fi.uuid in "+str.toString();
			
			oldFormList = this.queryListHql(sql, params);
			
			return oldFormList;
		}else{
			return null;
		}
	}


	/**
	 * 删除旧的表单所有的安全项，包括与安全相关的所有的表格
	 * @param formUuid 旧表单的ID
	 */
	public void deleteOldSecurity(String formUuid) {
		// Security rows are deleted first. After that, the scopes must be read before they are
		// deleted, because their uuids select the scope items. Deleting the scopes first would
		// leave no way to find those items.
		String delSec = "delete from FormSecurity where formUuid = ?";
		List<String> params0 = new ArrayList<String>();
		params0.add(formUuid);
		this.updateHql(delSec, params0);
		
		String scopeUuidListHql = "from FormSecurityScope where formUuid = ?";
		// Reuses params0, whose only entry is formUuid, for the single placeholder of this query.
		List<FormSecurityScope>  scopeItemList = this.queryListHql(scopeUuidListHql, params0);
		if(null!=scopeItemList&&scopeItemList.size()>0){
			StringBuffer str = new StringBuffer();
			List<String> params2 = new ArrayList<String>();
			str.append("(");
			for(FormSecurityScope scopeItem:scopeItemList){
				str.append("?");
				params2.add(scopeItem.getUuid());
				if(!scopeItem.equals(scopeItemList.get(scopeItemList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
			
			// Removes the items of every scope of this form in one bulk delete.
			String delSubScope = "delete from FormSecurityScopeItem where scopeUuid in "+str.toString();
			this.updateHql(delSubScope, params2);
		}
		
		// Scope rows are deleted last, once nothing else needs their uuids.
		String delScope = "delete from FormSecurityScope where formUuid = ?";
		
		this.updateHql(delScope, params0);
		
	}


	/**
	 * 根据表单的主键值，查找由该值为主导的其所拥有的所有的表单内容列表
	 * @param formInfoUuidList 表单的主键uuid值
	 * @return 返回表单内容列表
	 */
	public List<FormContent> getFormContentListByformUuid(
			List<String> formInfoUuidList) {
		StringBuffer str = new StringBuffer();
		List<FormContent> oldFormContentList;
		// formInfoUuidList must not be null, because size() is called on it directly. An empty
		// list returns null, and otherwise a comma follows each uuid but the last.
		if(formInfoUuidList.size()>0){
			List<String> params = new ArrayList<String>();
			
			str.append("(");
			
			for(String uuid:formInfoUuidList){
				str.append("?");
				params.add(uuid);
				if(params.size()<formInfoUuidList.size()){
					str.append(",");
				}
			}
			
			str.append(")");
			
			String sql = "from FormContent fc where fc.formUuid in "+str.toString();
			
			oldFormContentList = this.queryListHql(sql, params);
			
			return oldFormContentList;
		}else{
			return null;
		}
	}


	/**
	 * 根据模型的主键uuid，查找其下所有的模型列表
	 * @param entityInfoUuidList 模型的主键uuid列表
	 * @return 模型列表
	 */
	public List<EntityInfo> getEntityInfoListByUuid(
			List<String> entityInfoUuidList) {
		StringBuffer str = new StringBuffer();
		List<EntityInfo> entityInfoList = null;
		// entityInfoUuidList must not be null. An empty list returns null without a query.
		if(entityInfoUuidList.size()>0){
			List<String> params = new ArrayList<String>();
			
			str.append("(");
			
			for(String mid:entityInfoUuidList){
				str.append("?");
				params.add(mid);
				// A comma is written unless this uuid equals the list's last entry, so ["u1","u2"]
				// gives "(?,?)".
				if(!mid.equals(entityInfoUuidList.get(entityInfoUuidList.size()-1))){
					str.append(",");
				}
			}
			
			str.append(")");
			
			String sql = "from EntityInfo ei where ei.uuid in "+str.toString();
			
			entityInfoList = this.queryListHql(sql, params);
			
			return entityInfoList;
		}else{
			entityInfoList = null;
			return entityInfoList;
		}
	}


	/**
	 * 根据模型的mid，查找mid下所有的数据模型列表
	 * @param entityInfoMidList 模型mid列表
	 * @return 根据模型mid主导的所有的数据模型列表
	 */
	public List<EntityInfo> getEntityInfoListByMid(	List<String> entityInfoMidList) {
		StringBuffer str = new StringBuffer();
		List<EntityInfo> oldEntityContentList;
		// entityInfoMidList must not be null. Matching is by mid, so every EntityInfo row sharing
		// one of those mids is returned.
		if(entityInfoMidList.size()>0){
			List<String> params = new ArrayList<String>();
			str.append("(");
			for(String mid:entityInfoMidList){
				str.append("?");
				params.add(mid);
				if(!mid.equals(entityInfoMidList.get(entityInfoMidList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
			
			String sql = "from EntityInfo ec where ec.mid in "+str.toString();
			
			oldEntityContentList = this.queryListHql(sql, params);
			
			return oldEntityContentList;
		}else{
			return null;
		}
	}


	/**
	 * 根据数据模型对象的属性uuid,查找其下的所有的数据模型属性
	 * @param entityUuid 模型的uuid属性表示
	 * @return 返回其下面的所有的属性列表
	 */
	public List<EntityProperty> getPropertiesByEntityId(String entityUuid) {
		String hql = "from EntityProperty where entityUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(entityUuid);
		return this.queryListHql(hql, params);
	}


	/**
	 * 根据表单对象的entityUuid得到其下的所有的entityContent
	 * @param entityInfoUuidList 表单对象的entityUuid
	 * @return 返回所需的EntityContent
	 */
	public List<EntityContent> getEntityContentListByEntityUuid(List<String> entityInfoUuidList) {
		StringBuffer str = new StringBuffer();
		List<EntityContent> oldEntityContentList;
		// entityInfoUuidList must not be null. Each uuid is matched against
		// EntityContent.entityUuid, and an empty list returns null.
		if(entityInfoUuidList.size()>0){
			List<String> params = new ArrayList<String>();
			
			str.append("(");
			
			for(String uuid:entityInfoUuidList){
				str.append("?");
				params.add(uuid);
				if(!uuid.equals(entityInfoUuidList.get(entityInfoUuidList.size()-1))){
					str.append(",");
				}
			}
			
			str.append(")");
			
			String sql = "from EntityContent ec where ec.entityUuid in "+str.toString();
			
			oldEntityContentList = this.queryListHql(sql, params);
			
			return oldEntityContentList;
		}else{
			return null;
		}
	}


	/**
	 * 根据根目录的Uuid得到根目录的信息
	 * @param uuid 根目录的主键
	 * @return 返回根目录的信息
	 */
	public CatalogInfo getRootCatalogByUuid(
			String uuid) {
		String hql = "from CatalogInfo where uuid=?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}


	/**
	 * 删除旧的目录
	 * @param oldUuid 旧的目录的主键
	 */
	public void deleteSubCatalog(String oldUuid) {
		String hql = "delete from CatalogInfo where uuid=?";
		List<String> params = new ArrayList<String>();
		params.add(oldUuid);
		this.updateHql(hql, params);
		
	}


	/**
	 * 根据父目录Uuid获取子节点
	 * @param uuid 父目录的Uuid
	 * @return 返回子目录列表
	 */
	public List<CatalogInfo> getSubCatalogListByParentUuid(
			String uuid) {
		String hql = "from CatalogInfo where parentUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		return this.queryListHql(hql, params);
	}


	/** The uuid of the module of that code in the catalog parentUuid, or null. */
	public String getOldCatalogModule(String parentUuid, String moduleId) {
		String hql = "from CatalogInfo where parentUuid=? and mid=?";
		List<String> params = new ArrayList<String>();
		params.add(0,parentUuid);
		params.add(1,moduleId);
		// If no catalog under parentUuid has this mid, oldModuleUuid stays null and null is
		// returned.
		CatalogInfo oldCatalogModule = (CatalogInfo) this.queryHql(hql, params);
		String oldModuleUuid = null;
		if(oldCatalogModule!=null){
			oldModuleUuid = oldCatalogModule.getUuid();
		}
		
		return oldModuleUuid;
	}


	/**
	 * 根据父节点的主键，得到当前模块的基本信息
	 * @param uuid 父节点的主键
	 * @param document 维护的模型文件
	 * @return 返回当前模块的基本信息
	 */
	public CatalogInfo getModuleNodeByParentUuid(
			String uuid, Document document) {
		// Works like getCatalogNodeByUuid but takes the mid from the first module element. The
		// document must contain one with a mid attribute.
		List<Element> sElements = document.selectNodes("//module");
		String id = sElements.get(0).attribute("mid").getStringValue();
		String sql = "from CatalogInfo ci where ci.parentUuid = ? and ci.mid= ?";
		List<String> params = new ArrayList<String>();
		params.add(0, uuid);
		params.add(1, id);
		return (CatalogInfo) this.queryHql(sql, params);
	}


	/**
	 * Looks up by mid alone with no tenant condition, unlike getEntityInfoByFullName. The single
	 * result is cast to EntityInfo.
	 */
	public EntityInfo getEntityByMid(String mid) {
		String hql = "from EntityInfo where mid = ?";
		List<String> params = new ArrayList<String>();
		params.add(mid);
		return (EntityInfo) this.queryHql(hql, params);
	}


	/**
	 * 根据当前模块的属性ID，得到当前模块的权限
	 * @param uuid 当前模块的属性ID
	 * @return 返回当前模块的权限
	 */
	public CatalogAuth getCatalogAuthByCataUuid(String uuid) {
		// The single result for the catalog uuid is cast to CatalogAuth.
		String hql = "from CatalogAuth where catalogUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(uuid);
		return (CatalogAuth) this.queryHql(hql, params);
	}


	/**
	 * 删除旧的CataLogAuth
	 * @param oldUuid 分类目录的主键
	 */
	public void deleteSubCatlaogAuth(String oldUuid) {
		// Removes every CatalogAuth row linked to that catalog uuid.
		String hql = "delete from CatalogAuth where catalogUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(oldUuid);
		this.updateHql(hql, params);
	}


	/**
	 * Runs the same primary-key lookup as getCatalogByUuid.
	 */
	public CatalogInfo getCatalogInfo(String oldUuid) {
		String hql = "from CatalogInfo where uuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(oldUuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}


	/**
	 * mid is bound first and parentUuid second, matching the placeholder order in the HQL.
	 */
	public CatalogInfo getCatalogByMid(String mid, String parentUuid) {
		String hql = "from CatalogInfo where mid = ? and parentUuid = ?";
		List<String> params = new ArrayList<String>();
		params.add(0,mid);
		params.add(1,parentUuid);
		return (CatalogInfo) this.queryHql(hql, params);
	}


	/**
	 * Writes nothing and returns the number of direct children of parentUuid. Three children give
	 * 3, and an empty or null result gives 0.
	 */
	public int setCurCataPositionInParentCata(String parentUuid) {
		String hql = "from CatalogInfo where parentUuid = ? ";
		List<String> params = new ArrayList<String>();
		params.add(0, parentUuid);
		List<CatalogInfo> catalogList = this.queryListHql(hql, params);
		int index = 0;
		if(catalogList!=null&&catalogList.size()>0){
			index = catalogList.size();
		}
		return index;
	}
	
	/**
	 * 返回指定表单的最大版本号
	 * @param formMid 表单mid
	 * @return 返回版本号
	 */
	public String getMaxVersion(String formMid){
		String getMaxFormVersion = "select max(version) from FormInfo where mid =? ";
		List<String> params = new ArrayList<String>();
		params.add(formMid);
		Object maxFormVerObj = this.queryHql(getMaxFormVersion, params);
		// max over no matching rows yields null, so null is returned. Otherwise the Integer is
		// turned into text: stored versions 1, 2 and 5 give "5". The cast requires version to be
		// mapped as an Integer.
		return maxFormVerObj == null ? null : ((Integer)maxFormVerObj).toString();
	}
}

/*
 * Moves a form's authority settings between database rows and an XML document. The query methods
 * load a form's scopes, scope sub-items and per-component settings. The add methods then write
 * them into the authority root that addRootElement builds, attaching sub-items and authorize items
 * under scopeItem elements found by uuid. saveScopeAndOther goes the other way: it replaces the
 * form's scope rows, then for each new scope replaces its sub-item and setting rows with ones
 * parsed from scopeItem elements matched by name. copyFormSecurity duplicates all three kinds of
 * rows onto another form, remapping scope uuids through a map.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.foundation.SecurityBaseDao;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.api.MFormContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Repository;
import org.xml.sax.SAXException;

/**
 * Registered as the bean formSecurityHandleDao; save, saveOrUpdate, queryListHql and updateHql are
 * inherited from SecurityBaseDao.
 */
@Repository("formSecurityHandleDao")
public class FormSecurityHandleDaoImpl extends SecurityBaseDao implements
		FormSecurityHandleDao {

	
	private FormSecurityHelper formSecurityHelper = new FormSecurityHelper();
	
	/**
	 * 描述： 为第一次查询的为权限配置添加xml元素
	 */
	public void addRootElement(Document doc, String formUuid) {
		//添加一个根元素
		Element root = doc.addElement("authority");
		//添加一个权限注释
		root.addComment("表单授权配置文件 注释区");
		//添加一个表单的id
		root.addAttribute("fid", formUuid);
		//添加一个权限域
		root.addElement("authScopeItems");
	}

	/**
	 * 描述： 获取指定uuid的权限域配置信息集合
	 */
	public List<FormSecurityScope> getSecScopeList(String formUuid) {
		String hql ="from FormSecurityScope fss where fss.formUuid = ?";
		List params = new ArrayList();
		params.add(formUuid);
		DataService ds = (DataService)MFormContext.getService("DataService");
		// The form uuid is bound to the single placeholder rather than concatenated into the
		// query.
		return queryListHql(hql, params);
	}

	/**
	 * 描述：添加权限域
	 */
	public void addScopeElement(List<FormSecurityScope> scopes, Document doc) {
		// Scopes go to the static helper in list order; an empty list leaves doc unchanged.
		for(FormSecurityScope scope:scopes){
			FormSecurityHelper.addSecurityScope(scope, doc);
		}
	}

	/**
	 * 描述：获取权限域子项配置信息集合
	 */
	public List<FormSecurityScopeItem> getSecScopeItemList(String formUuid) {
		
		// The subquery collects every scope uuid of the form, so items of all its scopes come back
		// in one list, with no ordering clause.
		String hql = "from FormSecurityScopeItem fssi where fssi.scopeUuid in(select fss.uuid from FormSecurityScope fss where fss.formUuid= ?)";
		List params = new ArrayList();
		params.add(formUuid);
		return queryListHql(hql, params);
	}

	/**
	 * 描述： 添加权限域子项
	 */
	public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist, Document document) {
		for (FormSecurityScopeItem fssi : scopeItemlist) {
			Element scopeSub = null;
			int subType = fssi.getType();
			String scopeName = fssi.getScopeUuid();
			// A scopeItem whose uuid attribute equals the item's scope uuid must already be in the
			// document, so scopes have to be added before their sub-items.
			Element scopeItem = (Element) document.selectSingleNode("//scopeItem[@uuid='"+scopeName+"']");
			Element scopeSubItem = scopeItem.addElement("scopeSubItem");
			// The type is stored as text, e.g. 4 becomes "4", and convertSubElement2Obj parses it
			// back with Integer.parseInt.
			scopeSubItem.addAttribute("type", Integer.toString(subType));
			addScopeSubDetailByType(scopeSubItem, fssi, subType);
		}
	}
	
	/**
	 * 描述： 根据权限域子项的类型，添加权限域子项的详细信息 
	 * @param scopeSubItem
	 * @param fssi
	 * @param subType
	 */
	private void addScopeSubDetailByType(Element scopeSubItem,FormSecurityScopeItem fssi,int subType){
		Element scopeSub = null;
		// Types map to children as 1 user, 2 dept, 3 role, 4 dept plus role, 5 process plus
		// activity; any other type leaves scopeSubItem with only its type attribute.
		// convertSubElement2Obj reads the same layout, so the two must change together.
		if (subType == 1) {

			scopeSub = scopeSubItem.addElement("user");
			scopeSub.addAttribute("id", fssi.getUserId());
			scopeSub.addAttribute("name", fssi.getUserName());

		} else if (subType == 2) {

			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", fssi.getDepId());
			scopeSub.addAttribute("name", fssi.getDepName());
		} else if (subType == 3) {

			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id",fssi.getRoleId());
			scopeSub.addAttribute("name", fssi.getRoleName());
		} else if (subType == 4) {
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", fssi.getDepId());
			scopeSub.addAttribute("name", fssi.getDepName());
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", fssi.getRoleId());
			scopeSub.addAttribute("name",fssi.getRoleName());
		} else if (subType == 5) {

			scopeSub = scopeSubItem.addElement("process");
			scopeSub.addAttribute("id", fssi.getPdId());
			scopeSub.addAttribute("name", fssi.getPdName());
			scopeSub = scopeSubItem.addElement("activity");
			scopeSub.addAttribute("id", fssi.getAdId());
			scopeSub.addAttribute("name", fssi.getAdName());
		}
	}
	/**
	 * 描述： 获取权限的配置信息的集合
	 */
	public List<FormSecurity> getSecurityList(String formUuid) {
		// 转义单引号，防止HQL注入
		String hql = "from FormSecurity fs where fs.formUuid='"+String.valueOf(formUuid).replace("'", "''")+"'";
		// Unlike the other queries here, this one goes through the DataService looked up from
		// MFormContext, with the literal built above and no parameter list; String.valueOf turns a
		// null uuid into the text null.
		DataService ds = (DataService)MFormContext.getService("DataService");
		return ds.queryList(hql, null);
	}

	/**
	 * 描述： 添加权限的配置信息<br>
	 * 假设以前存在权限配置信息，需要删除
	 */
	public void saveSecMsg(List<FormSecurity> fsList, String scopeName,	Document document) {
		// A null list leaves the document untouched, while an empty list still creates or empties
		// the authorize element.
		if(fsList == null){
			return;
		}
		// scopeName is matched against the uuid attribute here and against each entry's scope uuid
		// below, so callers pass a scope uuid in it.
		Element scopeItem = (Element) document.selectSingleNode("//scopeItem[@uuid='"+scopeName+"']");		
		Element authorize = scopeItem.element("authorize");
		// Reusing and emptying an existing authorize element keeps one authorize per scopeItem
		// across repeated calls.
		if(authorize == null){
			authorize = scopeItem.addElement("authorize");
		}else{
			//删除以前的所有元素
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (FormSecurity fs : fsList) {
			String scopeUuid = fs.getScopeUuid();
			// Entries of other scopes are skipped, so the whole form's list can be passed once per
			// scope.
			if(scopeUuid.equals(scopeName)){
				authorizeSub = authorize.addElement("authorizeItem");
				authorizeSub.addAttribute("comId",fs.getComponentId());
				authorizeSub.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
				authorizeSub.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
				authorizeSub.addAttribute("isRequired",Integer.toString(fs.getIsRequired()));
				// isBusOper is written under the attribute name isDefault, which is where the
				// private getSecurityList reads it back from.
				authorizeSub.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
			}
		}
	}
	
	/**
	 * 描述： 删除该元素下的所有子元素
	 * @param element
	 */
	private  void deleteSubElement(Element element){
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while (iters.hasNext()) {
			child = iters.next();
			element.remove(child);
		}
	}
	/**
	 * 描述： 根据指定的输入流，构建xml文档对象
	 */
	public  Document getDocument(InputStream file){
		Document document = null;
        SAXReader reader = new SAXReader(); 
        try {
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(file);
		} catch (DocumentException e) {
			// A failed read or a rejected feature leaves document null, and that null is what the
			// caller receives.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * 描述： 保存权限域及其子项和权限配置信息
	 */
	public void saveScopeAndOther(String formUuid, List<FormSecurityScope> scopeList,Document document) {
		// Scopes are saved first so each has a uuid before its sub-items and settings are stored
		// under it. Those children are looked up in the document by scope name, so two scopes
		// sharing a name draw from the same elements.
		List<FormSecurityScope> list = handleScope(formUuid, scopeList);
		for(FormSecurityScope scope: list){
			String scopeUuid = scope.getUuid();
			String scopeName = scope.getName();
			//处理子项的配置信息
			handleScopeSubItem(scopeName,scopeUuid, document);
			//处理安全配置信息
			handleSecurity(formUuid, scopeUuid, scopeName, document);
		}
		
	}
	
	/**
	 * 描述： 处理权限域的配置信息
	 * @param formUuid
	 * @param scopeList
	 * @return
	 */
	private List<FormSecurityScope> handleScope(String formUuid, List<FormSecurityScope> scopeList){
		List<FormSecurityScope> list = new ArrayList<FormSecurityScope>();
		String sql = "delete from FormSecurityScope fs where fs.formUuid = ?";
		List params = new ArrayList();
		params.add(formUuid);
		// Every existing scope row of the form is deleted before the given scopes are saved again,
		// so the form ends up with exactly scopeList.
		updateHql(sql, params);
		for(FormSecurityScope scope:scopeList){
			scope.setFormUuid(formUuid);
			// saveScopeAndOther reads getUuid from each scope returned here, so the uuid must be
			// set by the time save returns.
			saveScope(scope);
			list.add(scope);
		}
		return list;
	}
	
	/**
	 * 描述： 添加权限域子项的配置信息
	 * @param scopeName
	 * @param scopeUuid
	 * @param document
	 */
	private void handleScopeSubItem(String scopeName,String scopeUuid,Document document){
		//添加新的权限子项
		List<FormSecurityScopeItem> scopeSubList = getScopeSubList(scopeName, document);
		// Parsing has already run, so a bad type attribute throws before the existing rows for
		// this scope are removed.
		String sql = "delete from FormSecurityScopeItem fss where fss.scopeUuid = ? ";	
		List params = new ArrayList();
		params.add(scopeUuid);
		updateHql(sql, params);
		for(FormSecurityScopeItem scopeSub:scopeSubList){
			//添加uuid
			scopeSub.setScopeUuid(scopeUuid);
			//添加新的对象
			saveOrUpdate(scopeSub);
		}
	}
	
	/**
	 * 描述：处理权限
	 * @param formUuid
	 * @param scopeUuid
	 * @param scopeName
	 * @param document
	 */
	private void handleSecurity(String formUuid,String scopeUuid,String scopeName,Document document){
		//删除以前存在的信息
		String sql = "delete from FormSecurity fssi where fssi.formUuid = ? and fssi.scopeUuid = ?";
		List params = new ArrayList();
		params.add(formUuid);
		params.add(scopeUuid);
		// Here the delete runs before the document is parsed, so a non-numeric isDisplay, isEdit
		// or isRequired throws after the old rows are gone.
		updateHql(sql, params);
		//保存新的信息
		List<FormSecurity> securityList = getSecurityList(scopeName, document);
		for(FormSecurity security:securityList){
			security.setFormUuid(formUuid);
			security.setScopeUuid(scopeUuid);
			//添加新的对象
			saveOrUpdate(security);
		}
	}
	
	/**
	 * 描述：根据权限域uuid查询该权限域的所有权限域子项的配置信息
	 * @param scopeUuid
	 * @return
	 */
	private List<FormSecurityScopeItem> queryAllScopeSubItemByScopeId(String scopeUuid){
		String sql = "from FormSecurityScopeItem fssi where fssi.scopeUuid=?";
		List params = new ArrayList();
		params.add(scopeUuid);
		return queryListHql(sql, params);
	}
	/**
	 * 描述： 根据表单和权限域uuid查询权限
	 * @param formUuid
	 * @param scopeUuid
	 * @return
	 */
	private List<FormSecurity> queryAllSecurityByFidAndScopeId(String formUuid,String scopeUuid){
		String sql = "from FormSecurity fss where fss.scopeUuid =? and fss.formUuid = ?";
		List params = new ArrayList();
		// Parameters bind in list order, so scopeUuid comes first to match the first placeholder.
		params.add(scopeUuid);
		params.add(formUuid);
		return queryListHql(sql, params);
	}
	
	/**
	 * 描述： 获取权限域子项的配置信息集合
	 * @param scopeName
	 * @param document
	 * @return
	 */
	private List<FormSecurityScopeItem> getScopeSubList(String scopeName,Document document){
		
		List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
		FormSecurityScopeItem fssi = null;
		// Matching here is by the name attribute, unlike addSecScopeSub, which matches by uuid; no
		// match gives an empty list.
		List<Element> subScopeList = document.selectNodes("//scopeItem[@name='"+scopeName+"']/scopeSubItem");
		for(Element subElement:subScopeList){
			fssi = convertSubElement2Obj(subElement);
			//添加权限域的名称
			fssi.setScopeName(scopeName);
			formSecItemList.add(fssi);
		}
		return formSecItemList;
	}
	
	/**
	 * 描述： 将元素转化为权限子项
	 * @param subScopeElement
	 * @return
	 */
	private FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement){
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
		// A missing or non-numeric type throws from parseInt; numbers outside 1 to 5 return an
		// item with no fields set, type included.
		int subType = Integer.parseInt(type);
		if (subType == 1) {
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			// A missing child element leaves those fields unset rather than failing.
			if(userElement !=null){
				fssi.setUserId(userElement.attributeValue("id"));
				fssi.setUserName(userElement.attributeValue("name"));
			}
			
		}else if (subType == 2) {
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if(deptElement !=null){
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
			}
			
		}else if(subType==3){
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if(roleElement !=null){
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		}else if(subType == 4){
			fssi.setType(4);
			Element deptElement = subScopeElement.element("dept");
			if(deptElement !=null){
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
			}
			Element roleElement = subScopeElement.element("role");
			if(roleElement !=null){
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		}else if(subType ==5){
			fssi.setType(5);
			Element processElement = subScopeElement.element("process");
			if(processElement !=null){
				fssi.setPdId(processElement.attributeValue("id"));
				fssi.setPdName(processElement.attributeValue("name"));
			}
			Element activityElement = subScopeElement.element("activity");
			if(activityElement !=null){
				fssi.setAdId(activityElement.attributeValue("id"));
				fssi.setAdName(activityElement.attributeValue("name"));
			}			
		}
		return fssi;
	}
	
	/**
	 * 描述： 获取指定权限域名称的权限配置信息集合
	 * @param scopeName
	 * @param document
	 * @return
	 */
	private List<FormSecurity> getSecurityList(String scopeName,Document document){
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		// With no matching authorizeItem elements, fsList comes back empty from either branch.
		List<Element> securityList = document.selectNodes("//scopeItem[@name='"+scopeName+"']/authorize/authorizeItem");
		FormSecurity fs = null;
		if(securityList != null){
			for(Element fsItem:securityList){
				fs = new FormSecurity();
				fs.setComponentId(fsItem.attributeValue("comId"));
				// isDisplay, isEdit and isRequired must be present and numeric or parseInt throws.
				// isDefault is optional, and when it is absent or blank isBusOper keeps the value
				// a new FormSecurity starts with.
				fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
				fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
				fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
				String isDefault = fsItem.attributeValue("isDefault");
				if(isDefault!=null &&(isDefault.trim().length()>0)){
					fs.setIsBusOper(Integer.parseInt(isDefault));
				}
				fsList.add(fs);
			}
			return fsList;
		}else{
			return fsList;
		}
		
	}

	/**
	 * 描述： 保存权限域的配置信息
	 * @param scope
	 */
	public void saveScope(FormSecurityScope scope){
		// A plain save of a new row, used by both handleScope and copyFormSecurity, which then
		// read the row's uuid.
		save(scope);
	}
	
	/**
	 * 描述： 根据表单uuid获取所有的权限域
	 * @param formUuid
	 * @return
	 */
	public List queryAllScopeByFid(String formUuid){
		String sql = "from FormSecurityScope fs where fs.formUuid=?";
		List params = new ArrayList();
		params.add(formUuid);
		// Returns a raw List of the form's FormSecurityScope rows.
		return queryListHql(sql, params);
	}

	/**
	 * 描述： 将原表单的权限配置复制到目标表单
	 */
	public void copyFormSecurity(String formUuid, String targetFormUuid) {
		//获取原表单权限域
		List<FormSecurityScope> scopeList = getSecScopeList(formUuid);
		//获取原表单权限域子项
		List<FormSecurityScopeItem> scopeItemList = getSecScopeItemList(formUuid);
		//获取原表单安全配置
		List<FormSecurity> securityList = getSecurityList(formUuid);
		//权限域uuid,key：原表单权限域uuid，value：新表单权限域uuid
		HashMap<String,String> scopeIdMap = new HashMap<String,String>();
		// Saving every new scope first puts each old-to-new uuid pair into scopeIdMap before any
		// child row is copied.
		List<FormSecurityScope> list = new ArrayList<FormSecurityScope>();
		//保存新表单权限域
		for (FormSecurityScope scope : scopeList) {
			FormSecurityScope newScope = new FormSecurityScope();
			newScope.setFormUuid(targetFormUuid);
			newScope.setName(scope.getName());
			newScope.setDesc(scope.getDesc());
			saveScope(newScope);
			scopeIdMap.put(scope.getUuid(), newScope.getUuid());//保存原表权限域的Uuid和新表权限域的Uuid，下面保存权限域子项和安全配置的时候用到
			list.add(newScope);
		}
		//保存权限域子项和安全配置
		for(FormSecurityScope scope: list){
			String scopeUuid = scope.getUuid();
			String scopeName = scope.getName();
			for(FormSecurityScopeItem scopeSub:scopeItemList){
				// A child belongs to this new scope when its old scope uuid maps to it. For
				// example, if old scope A was saved as B, the map holds A to B, and an item whose
				// scope is A is copied under B. Each child list is scanned once per new scope.
				if(scopeUuid.equals(scopeIdMap.get(scopeSub.getScopeUuid()))){
					//添加新的对象
					FormSecurityScopeItem newScopeSub = new FormSecurityScopeItem();
					newScopeSub.setScopeUuid(scopeUuid);
					newScopeSub.setType(scopeSub.getType());					
					newScopeSub.setUserId(scopeSub.getUserId());
					newScopeSub.setDepId(scopeSub.getDepId());
					newScopeSub.setRoleId(scopeSub.getRoleId());
					newScopeSub.setPdId(scopeSub.getPdId());
					newScopeSub.setAdId(scopeSub.getAdId());
					newScopeSub.setDesc(scopeSub.getDesc());
					newScopeSub.setUserName(scopeSub.getUserName());
					newScopeSub.setDepName(scopeSub.getDepName());
					newScopeSub.setRoleName(scopeSub.getRoleName());
					newScopeSub.setPdName(scopeSub.getPdName());
					newScopeSub.setAdName(scopeSub.getAdName());
					newScopeSub.setScopeName(scopeSub.getScopeName());
					saveOrUpdate(newScopeSub);
				}
			}
			for(FormSecurity security:securityList){
				if(scopeUuid.equals(scopeIdMap.get(security.getScopeUuid()))){
					//添加新的对象
					FormSecurity newSecurity = new FormSecurity();
					newSecurity.setFormUuid(targetFormUuid);
					newSecurity.setComponentId(security.getComponentId());
					newSecurity.setScopeUuid(scopeUuid);
					newSecurity.setIsDisplay(security.getIsDisplay());
					newSecurity.setIsEdit(security.getIsEdit());
					newSecurity.setIsRequired(security.getIsRequired());
					newSecurity.setIsBusOper(security.getIsBusOper());
					// Unlike the XML round trip in this class, the copy also carries controlSet.
					newSecurity.setControlSet(security.getControlSet());
					saveOrUpdate(newSecurity);
				}
			}
		}
		
	}

}

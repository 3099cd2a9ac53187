/*
 * Reads and edits a form authorization XML file with dom4j. The root authority element carries a
 * fid attribute and holds authScopeItems, whose scopeItem children each have a name, a desc, an
 * authorize list of authorizeItem flags per component, and scopeSubItem entries typed 1 to 5.
 * Every scope lookup goes through findScopeItems, which matches the name attribute anywhere in the
 * document, so writes target the first match while reads gather children from every match. The
 * usual order is: initSecurityDocument creates the file, getDocument loads it, the add, update and
 * delete methods change the in-memory Document, and writeToFile persists it; only updateSecScope
 * and deleteSecScopeByName write on their own. getFormSecurityInfoByPath turns a file into runtime
 * maps of scopes and of per-component authorization.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 表单授权帮助类
 */
public class FormSecurityHelper {

	/**
	 * 把路径下的的“\”换成“*”
	 * 
	 * @param absolutePath
	 * @return
	 */
	public static String getTempAbsPath(String absolutePath) {
		// Turns each backslash into '*', e.g. C:\app\mod becomes C:*app*mod; convertTempAbsPath
		// reverses this, and getSecXmlFullPath applies that reversal when a module path contains
		// '*'. Null is returned as is.
		if(absolutePath!=null){
			absolutePath = absolutePath.replaceAll("\\\\", "*");
		}
		return absolutePath;
	}

	/**
	 * 把路径下的“*”换成“\”
	 * 
	 * @param tempAbsPath
	 * @return
	 */
	public static String convertTempAbsPath(String tempAbsPath) {
		if(tempAbsPath!=null){
			// The pattern \\* matches a literal asterisk, and the replacement \\\\ yields one
			// backslash because replaceAll also treats backslash as an escape in the replacement;
			// C:*app*mod becomes C:\app\mod.
			tempAbsPath = tempAbsPath.replaceAll("\\*", "\\\\");
		}
		return tempAbsPath;
	}
	
	/**
	 * 保存(或修改)授权信息
	 * 
	 * @param fsList
	 * @param scopeName
	 * @param document
	 */
	public void saveSecMsg(List<FormSecurity> fsList, String scopeName, Document document) {
		// A null list leaves the document untouched, whereas an empty list still clears the
		// existing authorizeItems below.
		if (fsList == null) {
			return;
		}
		// Writes go to the first scopeItem with this name, and the scope must exist, because
		// findScopeItem returns null when none matches.
		Element scopeItem = findScopeItem(document, scopeName);
		Element authorize = scopeItem.element("authorize");
		if (authorize == null) {
			authorize = scopeItem.addElement("authorize");
		} else {
			// Replacing rather than appending keeps one authorizeItem per submitted entry, so
			// saving twice does not duplicate rows, unlike formAuthorize.
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (FormSecurity fs : fsList) {
			authorizeSub = authorize.addElement("authorizeItem");
			authorizeSub.addAttribute("comId", fs.getComponentId());
			authorizeSub.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
			authorizeSub.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
			authorizeSub.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
			// The business-operation flag is stored under the attribute name isDefault, which
			// getSecurityList and getSecurityList2 read back.
			authorizeSub.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
		}
	}

	/**
	 * 获取本权描述名下的授权列表
	 * 
	 * @param scopeName
	 * @param document
	 */
	@SuppressWarnings("unchecked")
	public List<FormSecurity> getSecurityList(String scopeName, Document document) {
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		// Collects authorizeItems from every scopeItem with this name, so repeated scope names
		// merge here even though saveSecMsg writes only to the first.
		List<Element> securityList = findAuthorizeItems(document, scopeName);
		FormSecurity fs = null;
		if (securityList != null) {
			for (Element fsItem : securityList) {
				fs = new FormSecurity();
				fs.setComponentId(fsItem.attributeValue("comId"));
				// isDisplay, isEdit and isRequired must be present and numeric; Integer.parseInt
				// throws NumberFormatException on a missing (null) or non-numeric value.
				fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
				fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
				fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
				String isDefault = fsItem.attributeValue("isDefault");
				// isDefault is optional: when it is absent or blank, isBusOper keeps whatever
				// value FormSecurity starts with.
				if(isDefault!=null && isDefault.trim().length()>0){
					fs.setIsBusOper(Integer.parseInt(isDefault));
				}
				fsList.add(fs);
			}
		} else {
			return fsList;
		}

		return fsList;
	}

	/**
	 * 追加项
	 * 
	 * @param fssi
	 * @param document
	 */
	public void addSecScopeSub(FormSecurityScopeItem fssi, Document document) {
		Element scopeSub = null;
		int subType = fssi.getType();
		// The item's scopeUuid is matched against the scopeItem name attribute, not against its
		// uuid attribute.
		String scopeName = fssi.getScopeUuid();
		Element scopeItem = findScopeItem(document, scopeName);
		// The new scopeSubItem goes to the end, so its position index equals the previous count of
		// sub-items; a type outside 1..5 leaves it with only the type attribute.
		Element scopeSubItem = scopeItem.addElement("scopeSubItem");
		scopeSubItem.addAttribute("type", Integer.toString(subType));
		addScopeSubDetailByType(scopeSubItem, fssi, subType);
	}

	/**
	 * 获取指定作用域的子选项列表
	 * 
	 * @param scopeName
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
		List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
		FormSecurityScopeItem fssi = null;
		List<Element> subScopeList = findScopeSubItems(document, scopeName);
		int i = 0;//子元素索引
		for (Element subElement : subScopeList) {
			fssi = convertSubElement2Obj(subElement);
			fssi.setScopeUuid(scopeName);
			// Uuid is the zero-based position across all scopeItems with this name, e.g. three
			// sub-items get 0, 1 and 2. updateSubScope and deleteSubScopeByIndex take that same
			// position, so after a delete the later items shift down by one and uuids handed out
			// earlier no longer point at the same item.
			fssi.setUuid(Integer.toString(i));
			formSecItemList.add(fssi);
			i++;
		}
		return formSecItemList;
	}

	@SuppressWarnings("unchecked")
	public void updateSubScope(FormSecurityScopeItem fssi, Document document) {
		// 子元素索引
		String indexStr = fssi.getUuid();
		// The uuid is the position assigned by getScopeSubList; a non-numeric value throws
		// NumberFormatException, and a negative or out-of-range index changes nothing.
		int index = Integer.parseInt(indexStr);
		String scopeName = fssi.getScopeUuid();

		List<Element> subScopeList = findScopeSubItems(document, scopeName);
		Element subSecItem = null;
		Element subSecItemDetail = null;
		for (int i = 0; i < subScopeList.size(); i++) {
			if (i == index) {
				subSecItem = subScopeList.get(i);
				int subType = fssi.getType();
				// The type attribute must already exist because it is dereferenced directly; it is
				// rewritten first so the element's type matches the details re-added below.
				subSecItem.attribute("type").setValue(Integer.toString(subType));
				// All old detail children are dropped before re-adding, so switching from type 4
				// (dept and role) to type 1 leaves only the user child.
				deleteSubElement(subSecItem);
				addScopeSubDetailByType(subSecItem, fssi, subType);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void deleteSubScopeByIndex(int index, String scopeName, Document document) {
		// 父元素作用域
		Element secScopeElement = findScopeItem(document, scopeName);

		List<Element> subScopeList = findScopeSubItems(document, scopeName);
		Element subSecItem = null;
		for (int i = 0; i < subScopeList.size(); i++) {
			if (i == index) {
				subSecItem = subScopeList.get(i);
				secScopeElement.remove(subSecItem);
			}
		}
	}

	/**
	 * 按名称查找作用域元素列表
	 * 
	 * @param document
	 * @param scopeName
	 * @return
	 */
	private static List<Element> findScopeItems(Document document, String scopeName) {
		List<Element> result = new ArrayList<Element>();
		// String.valueOf turns a null name into the text "null", so a null argument matches only a
		// scopeItem whose name attribute is literally that string instead of throwing.
		String name = String.valueOf(scopeName);
		// //scopeItem searches the whole document, not only /authority/authScopeItems, and the
		// results keep document order.
		for (Object node : document.selectNodes("//scopeItem")) {
			Element ele = (Element) node;
			if (name.equals(ele.attributeValue("name"))) {
				result.add(ele);
			}
		}
		return result;
	}

	private static Element findScopeItem(Document document, String scopeName) {
		List<Element> items = findScopeItems(document, scopeName);
		// Returns the first match in document order, or null when no scopeItem has the name.
		return items.isEmpty() ? null : items.get(0);
	}

	private static List<Element> findScopeSubItems(Document document, String scopeName) {
		List<Element> result = new ArrayList<Element>();
		for (Element scopeItem : findScopeItems(document, scopeName)) {
			// Only direct scopeSubItem children are taken, concatenated scope by scope; the
			// sub-item position indexes refer to this combined order.
			for (Object child : scopeItem.elements("scopeSubItem")) {
				result.add((Element) child);
			}
		}
		return result;
	}

	private static List<Element> findAuthorizeItems(Document document, String scopeName) {
		List<Element> result = new ArrayList<Element>();
		for (Element scopeItem : findScopeItems(document, scopeName)) {
			// Walks every authorize child (addSecurityScope creates one) and gathers its
			// authorizeItem children; a scope without authorize yields an empty list, never null.
			for (Object authorize : scopeItem.elements("authorize")) {
				for (Object item : ((Element) authorize).elements("authorizeItem")) {
					result.add((Element) item);
				}
			}
		}
		return result;
	}

	/**
	 * 删除指定元素的子元素
	 * 
	 * @param element
	 */
	private void deleteSubElement(Element element) {
		// elementIterator yields only element children, so text and comment nodes directly under
		// the element are kept.
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while (iters.hasNext()) {
			child = iters.next();
			element.remove(child);
		}
	}

	/**
	 * 将子元素按照类型转换为其所对应的对象
	 * 
	 * @param subScopeElement
	 * @return
	 */
	public FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement) {
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
		// A missing or non-numeric type attribute throws NumberFormatException; a number outside
		// 1..5 returns an item whose type was never set.
		int subType = Integer.parseInt(type);
		if (subType == 1) {// 按用户授权
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			if (userElement != null) {
				fssi.setUserId(userElement.attributeValue("id"));
				fssi.setUserName(userElement.attributeValue("name"));
			}

		} else if (subType == 2) {// 按部门授权
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if (deptElement != null) {
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
			}
		} else if (subType == 3) {// 按角色授权
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if (roleElement != null) {
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		} else if (subType == 4) {// 按岗位授权
			fssi.setType(4);
			// Type 4 reads the same dept and role children that types 2 and 3 use separately,
			// matching the layout addScopeSubDetailByType writes.
			Element deptElement = subScopeElement.element("dept");
			if (deptElement != null) {
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
			}
			Element roleElement = subScopeElement.element("role");
			if (roleElement != null) {
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		} else if (subType == 5) {// 按节点授权
			fssi.setType(5);
			// Either the process or the activity child may be missing, in which case its id and
			// name stay unset.
			Element processElement = subScopeElement.element("process");
			if (processElement != null) {
				fssi.setPdId(processElement.attributeValue("id"));
				fssi.setPdName(processElement.attributeValue("name"));
			}
			Element activityElement = subScopeElement.element("activity");
			if (activityElement != null) {
				fssi.setAdId(activityElement.attributeValue("id"));
				fssi.setAdName(activityElement.attributeValue("name"));
			}
		}
		return fssi;
	}

	/**
	 * 追加子元素
	 * 
	 * @param scopeSubItem
	 * @param fssi
	 * @param subType
	 */
	private void addScopeSubDetailByType(Element scopeSubItem, FormSecurityScopeItem fssi, int subType) {
		Element scopeSub = null;
		// Each branch mirrors one branch of convertSubElement2Obj and convertSubElement2Obj2, so
		// element and attribute names here must stay in step with both readers.
		if (subType == 1) {// 按用户授权
			scopeSub = scopeSubItem.addElement("user");
			scopeSub.addAttribute("id", fssi.getUserId());
			scopeSub.addAttribute("name", fssi.getUserName());

		} else if (subType == 2) {// 按部门授权
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", fssi.getDepId());
			scopeSub.addAttribute("name", fssi.getDepName());
		} else if (subType == 3) {// 按角色授权
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", fssi.getRoleId());
			scopeSub.addAttribute("name", fssi.getRoleName());
		} else if (subType == 4) {// 按岗位授权
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", fssi.getDepId());
			scopeSub.addAttribute("name", fssi.getDepName());
			// scopeSub is reassigned so the role attributes land on the second child and not on
			// dept.
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", fssi.getRoleId());
			scopeSub.addAttribute("name", fssi.getRoleName());
		} else if (subType == 5) {// 按节点授权
			scopeSub = scopeSubItem.addElement("process");
			scopeSub.addAttribute("id", fssi.getPdId());
			scopeSub.addAttribute("name", fssi.getPdName());
			scopeSub = scopeSubItem.addElement("activity");
			scopeSub.addAttribute("id", fssi.getAdId());
			scopeSub.addAttribute("name", fssi.getAdName());
		}
	}

	/**
	 * 获取xml Document
	 * 
	 * @param xmlFile
	 * @return
	 */
	public Document getDocument(String xmlFile) {
		Document document = null;
		SAXReader reader = new SAXReader();
		// 禁止加载外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser rejects a feature, the error is only printed and reading still goes
			// ahead with the parser's default settings.
			e.printStackTrace();
		}
		InputStream input = null;
		// A missing or malformed file is only printed and the method returns null, so callers must
		// check the result before calling getRootElement.
		try {
			input = new FileInputStream(xmlFile);
			document = reader.read(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			// Once opened, the stream is closed whether or not parsing succeeded.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return document;
	}

	/**
	 * 获取xml绝对路径
	 * 
	 * @param secFileInfo
	 * @return
	 */
	public static String getSecXmlFullName(SecFileInfo secFileInfo) {
		// Joins the module path, \form and the auth file name derived from the form id; e.g.
		// modulePath D:*app*mod gives D:\app\mod\form\ followed by that name.
		String xmlFullPath = getSecXmlFullPath(secFileInfo);
		String formUuid = secFileInfo.getFormId();
		String xmlFullName = xmlFullPath + "\\" + DCommonUtil.getFormAuthFileNameByDid(formUuid);
		// trim removes only whitespace at the start and end of the whole path.
		return xmlFullName.trim();
	}

	public static String getSecXmlFullName(String fullPath, String formId) {
		// Unlike the SecFileInfo overload, this neither converts '*' back to backslashes nor
		// trims, so fullPath must already be a real directory path.
		return fullPath + "\\" + DCommonUtil.getFormAuthFileNameByDid(formId);
	}

	/**
	 * 获取xml路径
	 * 
	 * @param secFileInfo
	 * @return
	 */
	public static String getSecXmlFullPath(SecFileInfo secFileInfo) {
		String modulePath = secFileInfo.getModulePath();
		// Only a path carrying '*', as getTempAbsPath produces, is converted; a path with real
		// backslashes passes unchanged, and a null modulePath throws NullPointerException here.
		if(modulePath.contains("*")){
			modulePath = convertTempAbsPath(modulePath);
		}
		// The separator is written as a backslash, the same Windows-style form that getTempAbsPath
		// and convertTempAbsPath round-trip.
		String xmlFullPath = modulePath + "\\form";
		return xmlFullPath.trim();
	}

	/**
	 * 获取document中所有权限作用域列表
	 * 
	 * @param document
	 * @return
	 */
	public List<FormSecurityScope> getSecurityScopeList(Document document) {
		List<FormSecurityScope> fssList = new ArrayList<FormSecurityScope>();
		FormSecurityScope fss = null;
		// formId comes from the root fid attribute written by initSecurityDocument and is copied
		// onto every scope.
		String formId = document.getRootElement().attributeValue("fid");
		List<Element> sElements = document.selectNodes("//scopeItem");
		String scopeName = null;
		if (sElements != null && sElements.size() > 0) {
			for (Element ele : sElements) {
				fss = new FormSecurityScope();
				// Every scopeItem needs a name attribute; otherwise attribute("name") returns null
				// and getStringValue throws.
				scopeName = ele.attribute("name").getStringValue();
				fss.setName(scopeName);
				// The uuid is set to the name, and updateSecScope looks scopes up by that uuid, so
				// it carries the old name during a rename.
				fss.setUuid(scopeName);
				fss.setFormUuid(formId);
				Element descEle = ele.element("desc");
				if (descEle != null) {
					// getTextTrim also collapses inner whitespace, while getSecScopeById returns
					// the raw text.
					fss.setDesc(descEle.getTextTrim());
				}

				fssList.add(fss);

			}
		} else {
			return fssList;
		}
		return fssList;
	}

	/**
	 * 初始化xml中的授权信息(创建一个授权文件)
	 * 
	 * @param formId
	 * @param fileName
	 * @throws IOException
	 */
	public static void initSecurityDocument(String formId, String fileName) throws IOException {
		// Creates the structure every other method expects: a root authority element with fid and
		// an empty authScopeItems container for addSecurityScope to append to.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("authority");
		root.addComment("表单授权配置文件 注释区");
		root.addAttribute("fid", formId);

		root.addElement("authScopeItems");
		// An existing file at fileName is overwritten, so calling this for a form that is already
		// configured discards its scopes.
		writeToFile(document,fileName);
	}

	/**
	 * 添加作用域
	 * 
	 * @param secScope
	 * @param document
	 */
	public static void addSecurityScope(FormSecurityScope secScope, Document document) {
		Element root = document.getRootElement();
		// Requires the authScopeItems container from initSecurityDocument; no name check is made,
		// so adding a name that already exists leaves lookups resolving to the earlier scopeItem.
		Element authScopeItems = root.element("authScopeItems");
		Element scopeItem = authScopeItems.addElement("scopeItem");
		scopeItem.addAttribute("uuid", secScope.getUuid());
		scopeItem.addAttribute("name", secScope.getName());
		// desc and authorize are always created, desc left empty when no description is given;
		// nothing is written here, so the caller persists the change with writeToFile.
		Element descEle = scopeItem.addElement("desc");
		if (secScope.getDesc() != null) {
			descEle.addText(secScope.getDesc());
		}
		scopeItem.addElement("authorize");
	}

	/**
	 * 表单授权
	 * 
	 * @param formSecurityList
	 * @param scopeName
	 * @param document
	 */
	public static void formAuthorize(List<FormSecurity> formSecurityList, String scopeName, Document document) {
		Element root = document.getRootElement();
		// Targets the first scopeItem with this name, whose authorize child must exist;
		// addSecurityScope creates it.
		Element scopeItem = findScopeItem(document, scopeName);
		Element authorize = scopeItem.element("authorize");
		// Entries are appended without clearing, so calling this twice for the same component
		// gives two authorizeItems, and getSecurityList2 then keeps the later one under its
		// scopeName_comId key.
		for (FormSecurity fs : formSecurityList) {
			Element authorizeItem = authorize.addElement("authorizeItem");
			authorizeItem.addAttribute("comId", fs.getComponentId());
			authorizeItem.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
			authorizeItem.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
			authorizeItem.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
			authorizeItem.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
		}
	}

	/**
	 * 根据名称唯一确定权限作用域
	 * 
	 * @param scopeName
	 *            权限作用域名称
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static FormSecurityScope getSecScopeById(String scopeName, Document document) {
		FormSecurityScope fss = null;
		// The lookup matches the name attribute; null is returned when no scope has it, and the
		// result's uuid is left unset.
		Element scopeItem = findScopeItem(document, scopeName);
		if (scopeItem != null) {
			fss = new FormSecurityScope();
			fss.setFormUuid(document.getRootElement().attributeValue("fid"));
			fss.setName(scopeItem.attributeValue("name"));
			Element descEle = scopeItem.element("desc");
			if (descEle != null) {
				// getText keeps surrounding whitespace, unlike the trimmed text
				// getSecurityScopeList returns.
				fss.setDesc(descEle.getText());
			}
		}
		return fss;
	}

	/**
	 * 根据作用域uuid更新作用域
	 * 
	 * @param fss
	 * @param document
	 * @param fileName
	 */
	public void updateSecScope(FormSecurityScope fss, Document document, String fileName) {
		// fss.getUuid() holds the current name (getSecurityScopeList sets uuid to name), while
		// getName() holds the new one; e.g. uuid A with name B renames scope A to B.
		Element scopeItem = findScopeItem(document, fss.getUuid());
		scopeItem.attribute("name").setValue(fss.getName());
		Element descEle = scopeItem.element("desc");
		// A null description leaves the stored desc as it is, while an empty string clears its
		// text.
		if (fss.getDesc() != null) {
			if (descEle != null) {
				descEle.setText(fss.getDesc());
			} else {
				scopeItem.addElement("desc").setText(fss.getDesc());
			}
		}
		// Persists at once, unlike the add methods, which leave writing to the caller.
		writeToFile(document, fileName);
	}

	/**
	 * 根据作用域名称删除作用域
	 * 
	 * @param scopeName
	 * @param document
	 * @param fileName
	 */
	public void deleteSecScopeByName(String scopeName, Document document, String fileName) {
		Element scopeItem = findScopeItem(document, scopeName);
		if (scopeItem != null) {
			// Only a scopeItem directly under /authority/authScopeItems is removed; the file is
			// rewritten even when nothing matched.
			Element scopeItems = (Element) document.selectSingleNode("/authority/authScopeItems");
			scopeItems.remove(scopeItem);
		}
		writeToFile(document,fileName);
	}

	/**
	 * 把document对象写入文件
	 * 
	 * @param document
	 * @param fileName
	 */
	public static void writeToFile(Document document, String fileName) {
		XMLWriter writer = null;// 声明写XML的对象
		OutputStream out = null;
		java.io.Writer outWriter=null;
		BufferedWriter bufWriter = null;
		try {
			// FileOutputStream truncates an existing file at once, so a failure during writing can
			// leave it partly written. Errors are printed and passed to the caller as unchecked exceptions.
			out = new FileOutputStream(fileName);
			outWriter = new OutputStreamWriter(out,"utf-8");
			bufWriter = new BufferedWriter(outWriter);
			// Pretty printing indents the output, and setNewLineAfterDeclaration(false) controls
			// the line break after the XML declaration.
			OutputFormat outputFormat=OutputFormat.createPrettyPrint();
			outputFormat.setNewLineAfterDeclaration(false);
			writer = new XMLWriter(bufWriter,outputFormat);
			writer.write(document);
			// flush pushes the buffered text down to the file before the streams are closed.
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				// Closing bufWriter also closes the OutputStreamWriter and file stream beneath it;
				// writer.close() then closes the same chain again.
				if (bufWriter != null) {
					bufWriter.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public FormSecurityInfo getFormSecurityInfoByPath(String secFilePath) {
		// getDocument returns null for a missing or unreadable file, so secFilePath must point to
		// an existing, well-formed file.
		Document document = getDocument(secFilePath);
		FormSecurityInfo secus = new FormSecurityInfo("form");
		// Scopes are keyed by name and authorizations by scopeName_componentId, in two separate
		// maps built from the same document.
		HashMap<String,AuthorizationScope> scopeMap=getSecurityScopeList2(document);
		secus.setScopes(scopeMap);
		HashMap<String,AuthorizationInfo> authMap=getSecurityAuthList2(document);
		secus.setAuthorizationInfos(authMap);
		return secus;
	}

	/**
	 * 获取document中所有权限作用域列表
	 * 
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,AuthorizationScope> getSecurityScopeList2(Document document) {
		HashMap<String,AuthorizationScope> authScopeMap = new HashMap<String,AuthorizationScope>();
		AuthorizationScope authScope = null;
		String formId = document.getRootElement().attributeValue("fid");
		List<Element> sElements = document.selectNodes("//scopeItem");
		String scopeName = null;
		if (sElements != null && sElements.size() > 0) {
			for (Element ele : sElements) {
				authScope = new AuthorizationScope();
				scopeName = ele.attribute("name").getStringValue();
				authScope.setName(scopeName);
				authScope.setUuid(scopeName);
				authScope.setFormTid(formId);
				
				List<AuthorizationScopeItem> subItems=getScopeSubList2(scopeName, document);
				authScope.setItems(subItems);
				// Keyed by name, so a repeated name keeps only the last scopeItem's entry, though
				// its items already include the sub-items of every scopeItem with that name
				// through getScopeSubList2.
				authScopeMap.put(scopeName, authScope);
			}
		} else {
			return authScopeMap;
		}
		return authScopeMap;
	}

	/**
	 * 获取document中所有作用域的授权信息
	 * 
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,AuthorizationInfo> getSecurityAuthList2(Document document) {
		HashMap<String,AuthorizationInfo> authMap = new HashMap<String,AuthorizationInfo>();
		AuthorizationScope authScope = null;
		String formId = document.getRootElement().attributeValue("fid");
		List<Element> sElements = document.selectNodes("//scopeItem");
		String scopeName = null;
		if (sElements != null && sElements.size() > 0) {
			for (Element ele : sElements) {
				authScope = new AuthorizationScope();
				scopeName = ele.attribute("name").getStringValue();
				// Each scopeItem adds its entries into the shared authMap; a name that appears
				// twice is processed twice and writes the same keys again.
				getSecurityList2(scopeName, document,authMap);
			}
		} else {
			return authMap;
		}
		return authMap;
	}
	
	/**
	 * 获取本权描述名下的授权信息，以“作用域名_组件id”为键放入map
	 * 
	 * @param scopeName
	 * @param document
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	public void getSecurityList2(String scopeName, Document document,Map map) {
		List<AuthorizationInfo> fsList = new ArrayList<AuthorizationInfo>();
		List<Element> securityList = findAuthorizeItems(document, scopeName);
		AuthorizationInfo fs = null;
		if (securityList != null) {
			for (Element fsItem : securityList) {
				fs = new AuthorizationInfo();
				fs.setComponentId(fsItem.attributeValue("comId"));
				// Flags become booleans by comparing with 1, so 0, 2 or any other number means
				// false; isRequired is not read into this runtime object.
				fs.setDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")) == 1);
				fs.setEditable(Integer.parseInt(fsItem.attributeValue("isEdit")) == 1);
				String isDefault = fsItem.attributeValue("isDefault");
				// A missing or blank isDefault gives false without parsing: isDefault="" gives
				// false and isDefault="1" gives true.
				fs.setBusEnable(isDefault != null && isDefault.trim().length() > 0 && Integer.parseInt(isDefault) == 1);
				// Key example: scope editor and comId title give editor_title; the same comId
				// twice in one scope keeps the later entry.
				map.put(scopeName+"_"+fs.getComponentId(), fs);
			}
		} 
	}

	
	/**
	 * 获取指定作用域的子选项列表
	 * 
	 * @param scopeName
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<AuthorizationScopeItem> getScopeSubList2(String scopeName, Document document) {
		List<AuthorizationScopeItem> formSecItemList = new ArrayList<AuthorizationScopeItem>();
		AuthorizationScopeItem fssi = null;
		List<Element> subScopeList = findScopeSubItems(document, scopeName);
		int i = 0;//子元素索引
		for (Element subElement : subScopeList) {
			fssi = convertSubElement2Obj2(subElement);
			fssi.setScopeUuid(scopeName);
			// Uses the same zero-based positions as getScopeSubList, so the indexes agree between
			// the two item types.
			fssi.setUuid(Integer.toString(i));
			formSecItemList.add(fssi);
			i++;
		}
		return formSecItemList;
	}
	/**
	 * 将子元素按照类型转换为其所对应的对象
	 * 
	 * @param subScopeElement
	 * @return
	 */
	public AuthorizationScopeItem convertSubElement2Obj2(Element subScopeElement) {
		AuthorizationScopeItem fssi = new AuthorizationScopeItem();
		String type = subScopeElement.attributeValue("type");
		// Same type layout as convertSubElement2Obj, but only ids are copied; the name attributes
		// are not read, and a type outside 1..5 leaves type unset.
		int subType = Integer.parseInt(type);
		if (subType == 1) {// 按用户授权
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			if (userElement != null) {
				fssi.setUserId(userElement.attributeValue("id"));
			}

		} else if (subType == 2) {// 按部门授权
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if (deptElement != null) {
				fssi.setDepId(deptElement.attributeValue("id"));
			}
		} else if (subType == 3) {// 按角色授权
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if (roleElement != null) {
				fssi.setRoleId(roleElement.attributeValue("id"));
			}
		} else if (subType == 4) {// 按岗位授权
			fssi.setType(4);
			Element deptElement = subScopeElement.element("dept");
			if (deptElement != null) {
				fssi.setDepId(deptElement.attributeValue("id"));
			}
			Element roleElement = subScopeElement.element("role");
			if (roleElement != null) {
				fssi.setRoleId(roleElement.attributeValue("id"));
			}
		} else if (subType == 5) {// 按节点授权
			fssi.setType(5);
			Element processElement = subScopeElement.element("process");
			if (processElement != null) {
				fssi.setPdid(processElement.attributeValue("id"));
			}
			Element activityElement = subScopeElement.element("activity");
			if (activityElement != null) {
				fssi.setAdid(activityElement.attributeValue("id"));
			}
		}
		return fssi;
	}
}

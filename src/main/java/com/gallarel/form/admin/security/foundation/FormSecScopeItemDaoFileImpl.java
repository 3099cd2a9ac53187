/*
 * Keeps scope items as entries of a named scope in the per-form XML file handled by
 * FormSecurityHelper. An item's position in the list returned by getScopeSubList, written as a
 * decimal string, serves as its uuid. The lookup, delete and duplicate-check methods all parse or
 * compare that index. Changes are made on a loaded dom4j Document, and add, delete and update then
 * write it back with writeToFile.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

import org.dom4j.Document;
import org.springframework.stereotype.Repository;

@Repository("formSecScopeItemDaoFile")
public class FormSecScopeItemDaoFileImpl implements FormSecScopeItemDao {
	private FormSecurityHelper formSecurityHelper = new FormSecurityHelper();

	/**
	 * 根据fssi.type  根据查出的实体的不同,判断是否与数据库中已存在的有重复
	 * @param formSecurityScopeItem
	 */
	public FormSecurityScopeItem getRepeatedScopeItem(FormSecurityScopeItem formSecurityScopeItem, SecFileInfo secFileInfo) {
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		String scopeName = secFileInfo.getScopeName();
		int tempType ;
		int targetType = formSecurityScopeItem.getType();
		String uuid = formSecurityScopeItem.getUuid();	
		tempType = 0;
		// Candidates are the items of the scope named in SecFileInfo, not of the item's own
		// scopeUuid.
		List<FormSecurityScopeItem> formSecurityItemList = formSecurityHelper.getScopeSubList(scopeName, document);
		FormSecurityScopeItem tempFssi = null;
		for(int i = 0; i < formSecurityItemList.size(); i++){
			tempFssi = formSecurityItemList.get(i);
			tempType = tempFssi.getType();
			// The entry whose index equals uuid is the one being edited and is skipped; for
			// example, uuid "2" skips only the third entry. A null uuid matches no index.
			if(Integer.toString(i).equals(uuid) || targetType != tempType){//相同或类型不同的话直接跳过
				continue;
			}
			// The argument's id fields for its type must be non-null because equals is called on
			// them. Types other than 1 to 5 never match, so the result is then null.
			switch (targetType) {
			case 1:
				if (formSecurityScopeItem.getUserId().equals(tempFssi.getUserId()))
					return tempFssi;
				continue;
			case 2:
				if (formSecurityScopeItem.getDepId().equals(tempFssi.getDepId()))
					return tempFssi;
				continue;
			case 3:
				if (formSecurityScopeItem.getRoleId().equals(tempFssi.getRoleId()))
					return tempFssi;
				continue;
			case 4:
				if (formSecurityScopeItem.getDepId().equals(tempFssi.getDepId()) && formSecurityScopeItem.getRoleId().equals(tempFssi.getRoleId()))
					return tempFssi;
				continue;
			case 5:
				if (formSecurityScopeItem.getPdId().equals(tempFssi.getPdId()) && formSecurityScopeItem.getAdId().equals(tempFssi.getAdId()))
					return tempFssi;
				continue;
			}
		}
		return null;
	}

	public void add(FormSecurityScopeItem fssi, SecFileInfo secFileInfo) {
		String scopeName = fssi.getScopeUuid();
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		// The item is added to the loaded document, which is then written back to the same file.
		formSecurityHelper.addSecScopeSub(fssi, document);
		FormSecurityHelper.writeToFile(document, xmlFile);
	}

	public void delete(String uuid, SecFileInfo secFileInfo) {
		String scopeName = secFileInfo.getScopeName();
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		// uuid must be a decimal index into the scope's item list; a non-numeric value throws
		// NumberFormatException.
		formSecurityHelper.deleteSubScopeByIndex(Integer.parseInt(uuid), scopeName, document);
		FormSecurityHelper.writeToFile(document, xmlFile);
	}

	public void deleteByScopeUuid(String saUUid) {
	}

	public List<FormSecurityScopeItem> getScopeItemsBySUuid(
			SecFileInfo secFileInfo) {
		// Items come back in file order, so each position is the index the other methods accept as
		// uuid.
		return getScopeSubListBySName(secFileInfo);
	}

	public FormSecurityScopeItem getSecScopeItemByUuid(String index,
			SecFileInfo secFileInfo) {
		String scopeName = secFileInfo.getScopeName();
		FormSecurityScopeItem fssi;
		List<FormSecurityScopeItem> subScopeList = getScopeSubListBySName(secFileInfo);
		// index must be within the scope's item list; for example, "0" gives the first item. The
		// item is then stamped with the scope name as scopeUuid and with its index as uuid, so a
		// later update or delete can address it again.
		fssi = subScopeList.get(Integer.parseInt(index));
		fssi.setScopeUuid(scopeName);
		fssi.setUuid(index);
		return fssi;
	}

	public void update(FormSecurityScopeItem fssi, SecFileInfo secFileInfo) {
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		// Which entry changes is left to updateSubScope, working from the fields of fssi; the
		// document is then written back.
		formSecurityHelper.updateSubScope(fssi, document);
		FormSecurityHelper.writeToFile(document, xmlFile);
	}	

	private List<FormSecurityScopeItem> getScopeSubListBySName(
			SecFileInfo secFileInfo) {
		Document document;
		String scopeName = secFileInfo.getScopeName();
		List<FormSecurityScopeItem> fssList = null;
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);	
		document = formSecurityHelper.getDocument(xmlFile);
		fssList =  formSecurityHelper.getScopeSubList(scopeName, document);
		return fssList;
	}

}

/*
 * Routes each scope-item operation to one of three stores: the file DAO when CommonUtil reports
 * phase 2, otherwise the form's _sec.xml document when storeType equals 2, otherwise the database
 * DAO. In the XML branch the file path is built from the module path, and the document is loaded,
 * changed through FormSecurityHelper and written back. There, an item's uuid is its list index
 * inside the named scope. The phase is read anew on every call, so one instance can switch stores
 * between calls.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.foundation.FormSecScopeItemDao;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.servlet.FormPathContent;

import java.util.List;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormSecScopeItemServiceImpl implements FormSecScopeItemService {

	/* 表单范围子项的数据库访问接口 */
	@Resource(name = "formSecScopeItemDaoDB")
	FormSecScopeItemDao formSecScopeItemDaoDB;

	// 安全范围的子项的文件访问接口
	@Resource(name = "formSecScopeItemDaoFile")
	FormSecScopeItemDao formSecScopeItemDaoFile;

	/**
	 * Per-instance helper for the XML branch; writeToFile is called statically instead.
	 */
	private FormSecurityHelper formSecurityHelper;// Helper class

	public FormSecScopeItemServiceImpl() {
		this.formSecurityHelper = new FormSecurityHelper();
	}

	public boolean isRepeated(FormSecurityScopeItem formSecurityScopeItem,
			SecFileInfo secFileInfo) {
		// 判断当前工作阶段
		int curPhase = CommonUtil.getCurPhase();
		FormSecurityScopeItem queryScopeItem = null;
		// Duplicate detection ignores storeType: outside phase 2 it always asks the database DAO,
		// even for items kept in _sec.xml.
		if (curPhase == 2)
			queryScopeItem = formSecScopeItemDaoFile.getRepeatedScopeItem(
					formSecurityScopeItem, secFileInfo);
		else
			queryScopeItem = formSecScopeItemDaoDB.getRepeatedScopeItem(
					formSecurityScopeItem, secFileInfo);
		if (queryScopeItem != null)
			return true;
		else
			return false;
	}

	public void deleteSecScopeItemByUuid(String uuid, SecFileInfo secFileInfo,
			Integer storeType) {
		// 判断当前工作阶段
		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 2)
			formSecScopeItemDaoFile.delete(uuid, secFileInfo);
		else {
			// Integer.valueOf(2).equals avoids unboxing, so a null storeType falls through to the
			// database branch instead of throwing.
			if (Integer.valueOf(2).equals(storeType)) {
				// scope items are kept in the form's _sec.xml file, uuid is the item index
				String scopeName = secFileInfo.getScopeName();
				String modulePath = secFileInfo.getModulePath();
				String baseName = FormPathContent.entityToUrl(modulePath, 1);
				Document document = null;
				document = formSecurityHelper.getDocument(baseName + "_sec.xml");
				// uuid must parse as an int, or NumberFormatException is thrown before the
				// document is written.
				formSecurityHelper.deleteSubScopeByIndex(Integer.parseInt(uuid),
						scopeName, document);
				FormSecurityHelper.writeToFile(document, baseName + "_sec.xml");
			} else {
				// The database DAO gets null for secFileInfo and relies on uuid alone.
				formSecScopeItemDaoDB.delete(uuid, null);
			}
		}
	}

	public List getSecScopeItemsBySUuid(SecFileInfo secFileInfo,
			Integer storeType) {
		// 判断当前工作阶段
		List scopeItems = null;
		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 2)
			scopeItems = formSecScopeItemDaoFile.getScopeItemsBySUuid(
					secFileInfo);
		else {
			if (Integer.valueOf(2).equals(storeType)) {
				// scope items are kept in the form's _sec.xml file
				String scopeName = secFileInfo.getScopeName();
				String modulePath = secFileInfo.getModulePath();
				String baseName = FormPathContent.entityToUrl(modulePath, 1);
				Document document = null;
				document = formSecurityHelper.getDocument(baseName + "_sec.xml");
				scopeItems = formSecurityHelper.getScopeSubList(scopeName,
						document);
			} else {
				scopeItems = formSecScopeItemDaoDB
						.getScopeItemsBySUuid(secFileInfo);
			}
		}
		return scopeItems;
	}

	public FormSecurityScopeItem getSecScopeItemByUuid(String uuid,
			SecFileInfo secFileInfo, Integer storeType) {
		// 判断当前工作阶段
		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 2) {
			return formSecScopeItemDaoFile.getSecScopeItemByUuid(uuid,
					secFileInfo);
		} else {
			if (Integer.valueOf(2).equals(storeType)) {
				// scope items are kept in the form's _sec.xml file, uuid is the item index
				String scopeName = secFileInfo.getScopeName();
				List<FormSecurityScopeItem> fssList = null;
				String modulePath = secFileInfo.getModulePath();
				String baseName = FormPathContent.entityToUrl(modulePath, 1);
				Document document = null;
				document = formSecurityHelper.getDocument(baseName + "_sec.xml");
				fssList = formSecurityHelper.getScopeSubList(scopeName, document);
				// Index lookup: uuid "1" in a three-item scope returns the second item, while a
				// non-numeric uuid or one past the end of the list throws.
				FormSecurityScopeItem fssi = fssList.get(Integer
						.parseInt(uuid));
				// Stamps the scope name and index onto the item, so the returned item carries the
				// location it was read from.
				fssi.setScopeUuid(scopeName);
				fssi.setUuid(uuid);
				return fssi;
			} else {
				return formSecScopeItemDaoDB.getSecScopeItemByUuid(uuid, null);
			}
		}
	}

	public String addSecScopeItem(FormSecurityScopeItem fssi,
			SecFileInfo secFileInfo, Integer storeType) {
		// 判断当前工作阶段
		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 2) {
			formSecScopeItemDaoFile.add(fssi, secFileInfo);
			// Phase 2 reports no identifier to the caller.
			return null;
		} else {
			if (Integer.valueOf(2).equals(storeType)) {
				// scope items are kept in the form's _sec.xml file; the new item's index is returned
				String modulePath = secFileInfo.getModulePath();
				String baseName = FormPathContent.entityToUrl(modulePath, 1);
				Document document = null;
				document = formSecurityHelper.getDocument(baseName + "_sec.xml");
				formSecurityHelper.addSecScopeSub(fssi, document);
				FormSecurityHelper.writeToFile(document, baseName + "_sec.xml");
				// Re-reads the scope through this service, which takes the same XML branch because
				// storeType is still 2. It returns the last index as a string: three items after
				// the add gives "2".
				List secScopeItems = this.getSecScopeItemsBySUuid(secFileInfo,
						storeType);
				return (secScopeItems.size() - 1) + "";
			} else {
				formSecScopeItemDaoDB.add(fssi, null);
				// Returns fssi's uuid as it stands after the DAO add.
				return fssi.getUuid();
			}
		}
	}

	public void updateScopeItem(FormSecurityScopeItem fssi,
			SecFileInfo secFileInfo, Integer storeType) {
		// 判断当前工作阶段
		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 2) {
			formSecScopeItemDaoFile.update(fssi, secFileInfo);
		} else if (Integer.valueOf(2).equals(storeType)) {
			// scope items are kept in the form's _sec.xml file, uuid is the item index
			String baseName = FormPathContent.entityToUrl(secFileInfo.getModulePath(), 1);
			Document document = formSecurityHelper.getDocument(baseName + "_sec.xml");
			// Only fssi and the document are passed, so fssi must carry its own scope and index,
			// as items returned by getSecScopeItemByUuid do.
			formSecurityHelper.updateSubScope(fssi, document);
			FormSecurityHelper.writeToFile(document, baseName + "_sec.xml");
		} else {
			formSecScopeItemDaoDB.update(fssi, null);
		}
	}
}

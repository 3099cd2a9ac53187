/*
 * Stores security scopes in a per-form XML file handled by FormSecurityHelper. Each method
 * resolves the file path, loads the file as a dom4j Document, and then reads or changes scope
 * elements. The path comes from SecFileInfo, except in the count and update methods, which build
 * it from modulePath converted by convertTempAbsPath plus a form folder and the form uuid. Here
 * scopes are identified by name, and getSecScopeListByFid is the only method that creates a
 * missing folder or file.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.springframework.stereotype.Repository;

@Repository("formSecScopeDaoFile")
public class FormSecScopeDaoFileImpl implements FormSecScopeDao {
	/**
	 * Instance used for the helper's non-static methods; the static ones are called through the
	 * class.
	 */
	private FormSecurityHelper formSecurityHelper = new FormSecurityHelper();

	public void delete(SecFileInfo secFileInfo) {
		String scopeName = secFileInfo.getScopeName();
		String formId = secFileInfo.getFormId();
		// The scope to remove is chosen by the name in SecFileInfo. Unlike save, no writeToFile
		// call is made here; deleteSecScopeByName receives the file name instead.
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		formSecurityHelper.deleteSecScopeByName(scopeName, document, xmlFile);
	}

	public int getSeScopeNumsByName(FormSecurityScope formSecurityScope,
			String modulePath, boolean isUpdate) {
		String formUuid = formSecurityScope.getFormUuid();
		String scopeName = formSecurityScope.getName();
		modulePath = FormSecurityHelper.convertTempAbsPath(modulePath);
		// Builds the converted module path plus a form folder, then getSecXmlFullName adds the
		// file name for this form uuid.
		String secFullPath = modulePath + "\\form";
		String xmlFullName = FormSecurityHelper.getSecXmlFullName(secFullPath, formUuid);
		Document docuemnt = formSecurityHelper.getDocument(xmlFullName);
		List<FormSecurityScope> fssList = null;
		fssList = formSecurityHelper.getSecurityScopeList(docuemnt);
		int count = 0;
		// A null or empty scope list means no scope can share the name.
		if(fssList==null || fssList.size() == 0){
			return 0;
		}
		FormSecurityScope fss = null;
		for(Iterator<FormSecurityScope> iterator = fssList.iterator();iterator.hasNext();){
			fss = iterator.next();
			// Names are compared exactly with equals, so scopes that differ only in letter case
			// are counted as different names.
			if(fss.getName().equals(scopeName))count++;
		}
		// On update the edited scope is still in the file and matches its own name, so one match
		// is taken off. For example, 3 matches give 2, and 1 or 0 matches give 0.
		if (isUpdate) {
			if (count <= 1) {
				return 0;
			} else {
				return count - 1;
			}
		} else {
			return count;
		}

	}

	public List<FormSecurityScope> getSecScopeListByFid(SecFileInfo secFileInfo) {
		String formUuid = secFileInfo.getFormId();
		List<FormSecurityScope> fssList = new ArrayList<FormSecurityScope>();
		String secFullPath = FormSecurityHelper.getSecXmlFullPath(secFileInfo);
		File secPath = new File(secFullPath);
		File targetFile = null;
		String xmlFullName = FormSecurityHelper.getSecXmlFullName(secFullPath, formUuid);
		try {
			// When the folder or file has to be created, the new file is initialized but not read
			// back, so the empty list is returned.
			if (secPath.exists()) {// 路径存在
				targetFile = new File(xmlFullName);
				if (targetFile.exists()) {// 文件存在,表示已经有权限设置文件存在
					Document docuemnt = formSecurityHelper
							.getDocument(xmlFullName);
					fssList = formSecurityHelper
							.getSecurityScopeList(docuemnt);
				} else {
					// 文件不存在,表示之前没有设置过权限,创建文件，并且初始化文件．
					targetFile.createNewFile();
					FormSecurityHelper.initSecurityDocument(formUuid,
							xmlFullName);
				}
			} else {
				// 路径不存在，先创建路径,再创建文件,再初始化文件
				secPath.mkdirs();
				targetFile = new File(xmlFullName);
				targetFile.createNewFile();
				FormSecurityHelper.initSecurityDocument(formUuid, xmlFullName);
			}

			return fssList;
		} catch (IOException e) {
			// If creating the file fails, the error is printed and the list built so far, which is
			// still empty in that case, is returned.
			e.printStackTrace();
			return fssList;
		}

	}

	public FormSecurityScope getSecurityScope(FormSecurityScope fss, SecFileInfo secFileInfo) {
		String scopeName = secFileInfo.getScopeName();
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		// The fss argument is replaced. The scope is looked up by the scope name from SecFileInfo,
		// which getSecScopeById receives.
		fss = FormSecurityHelper.getSecScopeById(scopeName, document);
		return fss;
	}

	public void save(FormSecurityScope formSecurityScope, SecFileInfo secFileInfo) {
		String formId = secFileInfo.getFormId();
		String xmlFullName = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document = null;
		document = formSecurityHelper.getDocument(xmlFullName);
		// The scope is added to the loaded document, and then the whole document is written back
		// under the same file name.
		FormSecurityHelper.addSecurityScope(formSecurityScope, document);
		FormSecurityHelper.writeToFile(document, xmlFullName);
	}

	public void update(FormSecurityScope formSecurityScope, String modulePath) {
		String formId = formSecurityScope.getFormUuid();
		
		// The path is built the same way as in getSeScopeNumsByName, so both methods resolve to
		// the same file for a form.
		String xmlFilePath = FormSecurityHelper.convertTempAbsPath(modulePath);
		
		xmlFilePath = xmlFilePath + "\\form";
		String xmlFile = FormSecurityHelper.getSecXmlFullName(xmlFilePath, formId);
		Document document;
		document = formSecurityHelper.getDocument(xmlFile);
		formSecurityHelper.updateSecScope(formSecurityScope, document, xmlFile);
	}
	
}

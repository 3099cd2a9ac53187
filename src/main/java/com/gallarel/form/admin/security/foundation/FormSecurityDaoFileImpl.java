/*
 * Keeps form security rules in an XML file rather than in the database, handing path building,
 * parsing and element handling to FormSecurityHelper. Reading and saving both resolve the file
 * from the SecFileInfo, load it as a dom4j Document and work on the scope named there. Saving
 * writes the changed document back to the same path.
 */
package com.gallarel.form.admin.security.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.info.SecFileInfo;

import java.util.List;

import org.dom4j.Document;
import org.springframework.stereotype.Repository;

/**
 * 用于文件xml文件保存方式的实现类
 *
 */
@Repository("formSecurityDaoFile")
public class FormSecurityDaoFileImpl extends BaseDao implements FormSecurityDao {
	/**
	 * Set in an instance initializer, so each DAO instance holds its own helper; path building and
	 * writing are static calls.
	 */
	private FormSecurityHelper formSecurityHelper;

	{
		formSecurityHelper = new FormSecurityHelper();
	}

	@Override
	public List<FormSecurity> getFormSecurityByScopeUuid(
			SecFileInfo secFileInfo) {
		String scopeName = secFileInfo.getScopeName();
		List<FormSecurity> fsList = null;
		String xmlFile = FormSecurityHelper.getSecXmlFullName(secFileInfo);
		Document document = this.formSecurityHelper.getDocument(xmlFile);
		// The scope name selects which scope's rules are read from the loaded document.
		fsList = this.formSecurityHelper.getSecurityList(scopeName, document);
		return fsList;
	}

	@Override
	public void saveFormSecList2File(List<FormSecurity> fsList,
			SecFileInfo secInfo) {
		String scopeName = secInfo.getScopeName();
		String xmlFile= FormSecurityHelper.getSecXmlFullName(secInfo);
		Document document = this.formSecurityHelper.getDocument(xmlFile);
		this.formSecurityHelper.saveSecMsg(fsList, scopeName, document);
		// The document is written back to the path it was read from, after the scope's rules are
		// put into it.
		FormSecurityHelper.writeToFile(document, xmlFile);
	}

	@Override
	public void save(FormSecurity formSecurity) {
	}

	@Override
	public void update(FormSecurity formSecurity) {
	}
	
	@Override
	public void delete(String uuid) {
	}

	@Override
	public void deleteByScopeUuid(String scopeUuid) {
		
	}

	@Override
	public String getFormUuid(String catalogId) {
		
		return null;
	}

	@Override
	public void saveOpterate(FormSecurityOperateSet formSecurityOperateSet) {
		
	}

	@Override
	public String getFtid(String formUuid) {
		return null;
	}

}

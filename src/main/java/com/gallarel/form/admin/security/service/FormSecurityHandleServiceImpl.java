/*
 * Exports a form's security settings as UTF-8 XML bytes and imports them back, with the XML
 * building, parsing and persisting done through FormSecurityHandleDao. Export adds a root element
 * for the form, then scope elements, then member items, then grants for each scope; members and
 * grants are skipped when the form has no scopes. Import parses the stream, turns every scopeItem
 * element into a new scope for the target form, and passes those scopes together with the whole
 * document to the DAO to save.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.security.foundation.FormSecurityHandleDao;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作权限实体(导入导出)
 */
@Service
@Transactional
public class FormSecurityHandleServiceImpl implements FormSecurityHandleService {

	/**
	 * Injected, but both service methods overwrite it with the bean looked up from MFormContext
	 * under the same name before they use it.
	 */
	@Resource(name = "formSecurityHandleDao")
	FormSecurityHandleDao formSecurityHandleDao;

	/**
	 * 导出权限信息
	 */
	@Override
	public byte[] exportModelToDocument(String formUuid) {
		boolean flag = false;
		formSecurityHandleDao = (FormSecurityHandleDao) MFormContext
				.getService("formSecurityHandleDao");

		Document doc = DocumentHelper.createDocument();
		// The root element is added first, and the later add calls append to the same document.
		formSecurityHandleDao.addRootElement(doc, formUuid);

		List<FormSecurityScope> scopes = formSecurityHandleDao
				.getSecScopeList(formUuid);
		if (scopes != null && scopes.size() > 0) {
			formSecurityHandleDao.addScopeElement(scopes, doc);

			List<FormSecurityScopeItem> scopeItemList = formSecurityHandleDao
					.getSecScopeItemList(formUuid);
			if (scopeItemList != null && scopeItemList.size() > 0) {
				formSecurityHandleDao.addSecScopeSub(scopeItemList, doc);
			}

			List<FormSecurity> fsList = formSecurityHandleDao
					.getSecurityList(formUuid);
			if (fsList != null && fsList.size() > 0) {
				// The whole grant list is passed once per scope, together with that scope's uuid.
				for (FormSecurityScope scope : scopes) {
					String scopeName = scope.getUuid();
					formSecurityHandleDao.saveSecMsg(fsList, scopeName, doc);
				}
			}
		}

		// The document is pretty-printed into a string and then encoded as UTF-8; on IOException
		// the error is printed and null is returned.
		StringWriter out = new StringWriter();
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, outputFormat);
		byte[] xml = null;
		try {
			writer.write(doc);
			writer.close();
			xml = out.toString().getBytes("utf-8");

		} catch (IOException e) {
			e.printStackTrace();
		}

		return xml;
	}

	/**
	 * 导入xml文件
	 */
	@Override
	public void importDocumentToModel(String formUuid,String formName, InputStream input) {
		formSecurityHandleDao = (FormSecurityHandleDao) MFormContext
				.getService("formSecurityHandleDao");
		Document document = formSecurityHandleDao.getDocument(input);
		// Only the scopes are built here; member items and grants stay in the document, which is
		// handed whole to saveScopeAndOther.
		List<FormSecurityScope> scopeList = getSecurityScopeList(document,
				formUuid);

		formSecurityHandleDao.saveScopeAndOther(formUuid, scopeList, document);
	}

	/**
	 * Builds unsaved scopes from every scopeItem element anywhere in the document, taking the name
	 * from the name attribute, desc from an optional desc child, and the form uuid from the target
	 * form. Returns an empty list when no element matches.
	 */
	private List<FormSecurityScope> getSecurityScopeList(Document document,
			String formUuid) {
		List<FormSecurityScope> fssList = new ArrayList<FormSecurityScope>();
		FormSecurityScope fss = null;
		document.getRootElement().attributeValue("fid");
		String xPath_scope = "//scopeItem";
		List<Element> sElements = (List<Element>) document
				.selectNodes(xPath_scope);
		String scopeName = null;
		String scopeUuid = null;
		if (sElements != null && sElements.size() > 0) {
			for (Element ele : sElements) {
				fss = new FormSecurityScope();
				// A scopeItem without a name attribute makes attribute() return null, and
				// getStringValue then throws NullPointerException.
				scopeName = ele.attribute("name")
						.getStringValue();
				scopeUuid = UUID.randomUUID().toString();
				fss.setName(scopeName);
				fss.setFormUuid(formUuid);
				Element descEle = ele.element("desc");
				if (descEle != null) {
					fss.setDesc(descEle.getTextTrim());
				}
				fssList.add(fss);
			}
		} else {
			return fssList;
		}
		return fssList;
	}

	public FormSecurityHandleDao getFormSecurityHandleDao() {
		return formSecurityHandleDao;
	}

	public void setFormSecurityHandleDao(
			FormSecurityHandleDao formSecurityHandleDao) {
		this.formSecurityHandleDao = formSecurityHandleDao;
	}
}

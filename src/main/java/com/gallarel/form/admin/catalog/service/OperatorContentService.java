/*
 * Declares the contract for moving catalog content as XML: exporting to an HTTP response,
 * importing from an uploaded stream, and helpers that add dom4j elements for catalog, form and
 * security data to a Document.
 */
package com.gallarel.form.admin.catalog.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Export returns nothing; its only output channel is the HttpServletResponse passed in.
 */
public interface OperatorContentService {

	void exportContentModelXml(String tenantId,String compId, HttpServletResponse response, HttpServletRequest request);

	 
	/**
	 * Takes the upload stream and its file name, along with tenant, account and catalog ids, and
	 * returns a String.
	 */
	String importModule(InputStream inputStream, String fileName,String tenantId, String account,String catalogId, HttpServletRequest req);

	
	
	/**
	 * Root builders return an Element, while the security helpers return void and so act only
	 * through the Document they are given.
	 */
	Element addRootElement(Document doc, CatalogInfo catalogInfo);

	Element addAuthRootElement(Document doc, FormInfo formInfo);

	void saveSecMsg(List<FormSecurity> fsList, String scopeName, Document document);

	void addSecurityScope(FormSecurityScope secScope, Document document);

	void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist, Document document);
}

package com.gallarel.form.admin.catalog.service;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Export returns nothing; its only output channel is the HttpServletResponse passed in.
 */
public interface OperatorContentService {

	void exportContentModelXml(String tenantId,String compId, HttpServletResponse response, HttpServletRequest request);

	 
	String importModule(InputStream inputStream, String fileName,String tenantId, String account,String catalogId, HttpServletRequest req);

	
	
}

/*
 * Deletes catalog rows and their related records through the platform DataService, building HQL
 * strings from caller-supplied entity names and uuids. delete forwards to
 * deleteCatalogAndChildren. That method turns the uuids into a quoted IN list with getCondition,
 * validates the entity name with checkEntityName, then issues two bulk deletes. deleteSubTemplate
 * and deleteSubItems walk parent-child chains recursively, and each queries its children before
 * deleting, so descendants are removed first.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.Iterator;
import java.util.List;

public class SubjectTermService {

	public void delete(List<DataObject> catalogs, String entity) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		deleteCatalogAndChildren(catalogs, entity);
	}

	/**
	 * A null or empty list does nothing. Only rows whose uuid or parentId is in the list are
	 * removed, so rows two levels down stay. Templates are then removed when their parentId is one
	 * of the listed uuids. The entity check runs before the first delete, so a bad name throws
	 * with nothing deleted.
	 */
	private void deleteCatalogAndChildren(List<DataObject> catalogs, String entity) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if(catalogs!=null && catalogs.size() > 0) {
			String str = getCondition(catalogs);
			checkEntityName(entity);
			
			String query = "delete from "+entity+" where uuid in "+str + " or parentId in " +str;
			
			String queryTemplate = "delete from office.document.common.DocTemplateBO where parentId in "+str;
			
			dataService.executeDelete(query, null);
			
			dataService.executeDelete(queryTemplate, null);
		}
	}

	/**
	 * Example: uuids a and b'c give ('a','b''c'). Each single quote is doubled so it stays inside
	 * the HQL string literal. A comma follows every element that does not equal the list's last
	 * element.
	 */
	private String getCondition(List<DataObject> catalogs) {
		StringBuffer str = new StringBuffer();
		str.append("(");
		for(DataObject re : catalogs) {
			String parentId = re.getString("uuid");
			if(parentId != null) parentId = parentId.replace("'", "''");
			str.append("'");
			str.append(parentId);
			str.append("'");
			
			if(!re.equals(catalogs.get(catalogs.size()-1))) {
				str.append(",");
			}
		}
		str.append(")");
		
		return str.toString();
	}

	/**
	 * Accepts only dot-separated Java identifiers such as office.document.common.DocTemplateBO,
	 * because the name is concatenated straight into the delete query.
	 */
	private void checkEntityName(String entity) {
		if(entity == null || entity.length() == 0) {
			throw new IllegalArgumentException("Invalid entity name: " + entity);
		}
		// The -1 limit keeps trailing empty parts, so names like a. or a..b reach the empty-part
		// check and are rejected.
		for(String part : entity.split("\\.", -1)) {
			if(part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				throw new IllegalArgumentException("Invalid entity name: " + entity);
			}
			for(int i = 1; i < part.length(); i++) {
				if(!Character.isJavaIdentifierPart(part.charAt(i))) {
					throw new IllegalArgumentException("Invalid entity name: " + entity);
				}
			}
		}
	}

	/**
	 * Depth-first: each child template found by parentId is processed before this template's
	 * FlowSecurity row and the templates whose mBizId matches it are deleted.
	 */
	private void deleteSubTemplate(String templateId) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String queryStr = "from office.document.common.DocTemplateBO where parentId='"+templateId+"'";
		List subTemplates = dataService.queryList(queryStr, null);
		Iterator iter = subTemplates.iterator();
		while(iter.hasNext()) {
			DataObject subTemplate = (DataObject)iter.next();
			deleteSubTemplate(subTemplate.getString("uuid"));
		}
		String deleteAccessHql = "delete from office.document.common.FlowSecurity where uuid='"+templateId+"'";
		dataService.executeDelete(deleteAccessHql, null);
		String deleteSubtemplatesHql = "delete from office.document.common.DocTemplateBO where mBizId='"+templateId+"'";
		dataService.executeDelete(deleteSubtemplatesHql, null);
	}
	
	/**
	 * Recurses on each child's uuid before deleting this level, so the deepest rows go first. The
	 * row whose uuid equals parentId is not itself deleted.
	 */
	private void deleteSubItems(String parentId, String entityName) {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String queryStr = "from "+entityName+" where parentId='"+parentId+"'";
		List subItems = dataService.queryList(queryStr, null);
		Iterator iter = subItems.iterator();
		while(iter.hasNext()) {
			DataObject subItem = (DataObject)iter.next();
			deleteSubItems(subItem.getString("uuid"), entityName);
		}
		String deleteSubitemsHql = "delete from "+entityName+" where parentId='"+parentId+"'";
		dataService.executeDelete(deleteSubitemsHql, null);
	}
}

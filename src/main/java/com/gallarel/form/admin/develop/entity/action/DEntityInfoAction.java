/*
 * Web action for browsing entity and query-object definitions. Callers set the string fields
 * through the setters and then call one handler. That handler reads the fields, asks
 * DEntityInfoService for data, stores the result as a request attribute and returns a view name.
 * An entityType of "1" selects the entity views and any other non-blank value selects the
 * query-object views; a blank entityType makes the three type-dependent handlers return null.
 * Prototype scope gives each request its own instance, so the fields hold one request's values.
 */
package com.gallarel.form.admin.develop.entity.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.entity.service.DEntityInfoService;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class DEntityInfoAction extends BaseAction {
	@Resource
	private DEntityInfoService dEntityInfoService;
	/**
	 * Kept as a string: "1" selects entity views, any other value selects query-object views, and
	 * loadBOPropList parses it as an int.
	 */
	private String entityType;
	private String entityId;
	private String moduleId;
	/**
	 * Full name of the model to load, compared with XsdClass.getFullName in the service and used
	 * as the key into the service-folder map for query-object content.
	 */
	private String entityPath;
	/**
	 * Module path that the service resolves to a folder on disk before scanning it for models.
	 */
	private String moduleClsPath;
	
	/**
	 * Only chooses the main page view and loads no data, e.g. entityType "1" gives
	 * mainEntityBrowse and "2" gives mainQueryObjBrowse.
	 */
	public String getBObjectMainPage() {
		if(entityType==null||entityType.trim().length()==0) {
			return null;
		}
		
		if(Integer.toString(1).equals(entityType)) {
			return "mainEntityBrowse";
		} else {
			return "mainQueryObjBrowse";
		}
	}
	
	public String loadBasicMsg() {
		if(entityType==null||entityType.trim().length()==0) {
			return null;
		}
		
		EntityInfo entityInfo = null;
		// The service parses entityType again as an int, so a non-numeric value throws there; a
		// null result is still stored and the view is still returned.
		entityInfo = dEntityInfoService.getEntityInfoById(entityPath, entityType, moduleClsPath);
		
		request.setAttribute("entityInfo", entityInfo);
		
		if(Integer.toString(1).equals(entityType)) {
			return "entityBrowse";
		} else {
			return "queryObjectBrowse";
		}
	}
	
	public String loadBOPropList() {
		// A blank entityType returns null. A non-numeric entityType makes parseInt throw
		// NumberFormatException.
		if(entityType==null||entityType.trim().length()==0) {
			return null;
		}
		
		int eType = Integer.parseInt(entityType);
		List<EntityProperty> props = dEntityInfoService.getEntityPropList(entityPath,moduleClsPath, eType);
		
		// The property list reaches the page as JSON text under propertyListJson.
		String propListJson = CommonUtil.objListToJson(props);
		
		request.setAttribute("propertyListJson", propListJson);
		if(1==eType) {
			return "listEntityPropBrowse";
		} else {
			return "listQueryObjPropBrowse";
		}
		
	}
	
	/**
	 * Does not check entityType; any exception from reading the mapping file is printed and turned
	 * into the error view.
	 */
	public String loadQueryObjContent() {
		try {
			String contentStr = dEntityInfoService.parseQueryObjContent(entityPath,moduleClsPath);
			
			request.setAttribute("contentStr", contentStr);
			return "queryObjContentBrowse";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public DEntityInfoService getDEntityInfoService() {
		return dEntityInfoService;
	}

	public void setDEntityInfoService(DEntityInfoService entityInfoService) {
		this.dEntityInfoService = entityInfoService;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}

	public String getModuleClsPath() {
		return moduleClsPath;
	}

	public void setModuleClsPath(String moduleClsPath) {
		this.moduleClsPath = moduleClsPath;
	}
	
	
}

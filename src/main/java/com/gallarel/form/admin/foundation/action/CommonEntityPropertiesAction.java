/*
 * Answers a request for an entity's property list. It reads the list through one of two services,
 * chosen by the current phase, and stores it in the request attribute data for the view
 * getEntityProperties. On failure it returns error with an exception attribute.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.entity.service.DEntityInfoService;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityInfoService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class CommonEntityPropertiesAction extends BaseAction{
	@Resource
	EntityPropertyService entityPropertyService;
	@Resource
	EntityInfoService entityInfoService;
	@Resource
	DEntityInfoService dEntityInfoService = null;
	
	private String entityId;
	
	public String getEntityProperties() {
		List<EntityProperty> list = null;
		EntityInfo entityInfo = null;
		try {
			int curPhase = CommonUtil.getCurPhase();
			// phase 2 reads properties through the develop-phase entity service
			if(2==curPhase){
				String moduleId = request.getParameter("moduleId");	
				String entityTypeStr = request.getParameter("entityType");
				// The entity type defaults to 3 when the parameter is absent or blank. A
				// non-numeric value throws NumberFormatException, which the general handler below
				// turns into error.
				int entityType = 3;
				if(entityTypeStr!=null&&entityTypeStr.trim().length()>0){
					entityType = Integer.parseInt(entityTypeStr);
				}
				list = dEntityInfoService.getEntityPropList(entityId, moduleId, entityType);
			}else{
				// Outside phase 2, entityId holds an entity path. It is resolved to the entity's
				// uuid before the properties are read with the flag false.
				entityInfo = entityInfoService.getEntityInfoByEntityPath(entityId);			
				String entityUuid = entityInfo.getUuid();	
				list = entityPropertyService.getPropertiesByEntityId(entityUuid,false);		
			}								
		}catch(NullPointerException e){
			e.printStackTrace();
			request.setAttribute("exception", "获取数据异常，检查系统中是否存在该实体，实体全路径:<br>"+entityId);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		request.setAttribute("data", list);
		return "getEntityProperties";
	}
	
	public EntityPropertyService getEntityPropertyService() {
		return entityPropertyService;
	}
	public void setEntityPropertyService(EntityPropertyService entityPropertyService) {
		this.entityPropertyService = entityPropertyService;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public DEntityInfoService getDEntityInfoService() {
		return dEntityInfoService;
	}

	/**
	 * The parameter has the same name as the entityInfoService field, but this setter assigns only
	 * dEntityInfoService.
	 */
	public void setDEntityInfoService(DEntityInfoService entityInfoService) {
		dEntityInfoService = entityInfoService;
	}
}

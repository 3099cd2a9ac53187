/*
 * Shows and updates the basic information of an entity as a prototype-scoped Struts2 action, using
 * the request and response inherited from BaseAction. The two load methods fetch an EntityInfo by
 * path or by uuid, put it into the request and pick the view from its type: 1 selects the entity
 * views, 2 or 3 the query object views, and any other value returns null. updateEntityInfo builds
 * a new EntityInfo from the bound fields and rejects duplicate names before updating. It then
 * records the change for mid and writes a text status to the response.
 */
package com.gallarel.form.admin.entity.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityUtil;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.service.EntityInfoService;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EntityInfoAction extends BaseAction {
	@Resource
	private EntityInfoService entityInfoService;
	
	@Resource
	private CatalogService catalogService;
	
	private String tenantId;
	private String uuid;
	private String mid;
	private String name;
	private String desc;
	private Timestamp createdDate;
	private Timestamp lastModifiedDate;
	private String lastModifiedUser;
	private String createdUser;
	//实体状态
	private Integer state;
	//版本状态
	private Integer phase;
	private String tableName;
	private String cacheType;
	private String sequenceName;
	private String keyStrategy;
	private Integer type;
	private String nameEchoMessage;
	private String parentNodeId;
	private String entity;
	private String dsName;
	private Integer storeType;

	/**
	 * The entity path comes from the "entityPath" request parameter rather than a bound field, and
	 * tenantId is refreshed from the current tenant.
	 */
	public String loadMainPage() {
		String entityPath = request.getParameter("entityPath");
		tenantId=CommonUtil.getCurTenantId();
		EntityInfo entityInfo = entityInfoService.getEntityInfoByEntityPath(entityPath);
		// A missing entity shows the shared error view, with "对象" ("object") as the message.
		if(entityInfo == null) {
			request.setAttribute("errorMsg", "对象");
			return "formOrEntityError";
		}
		String entityName = entityInfo.getDsName();
		// A blank data source name is replaced with the default for display only, because nothing
		// is saved here.
		if (entityName == null || entityName.trim().length()==0) {
			entityName = EntityUtil.getDefaultDsName();
			entityInfo.setDsName(entityName);
		}
		request.setAttribute("entityInfo", entityInfo);
		
		int objType = entityInfo.getType();
		if(objType == 1) {
			return "entityObjectMain";
		}else if(objType == 2 || objType ==3 ) {
					return "queryObjectMain";
				}
		
		// Types other than 1, 2 and 3 render no view.
		return null;
	}
	
	/**
	 * Same lookup and type dispatch as loadMainPage, but by the bound uuid and into the basic
	 * message views.
	 */
	public String loadBasicMsgPage() {
		EntityInfo entityInfo = entityInfoService.getEntityByUuid(uuid);
		if(entityInfo == null) {
			request.setAttribute("errorMsg", "对象");
			return "formOrEntityError";
		}
		request.setAttribute("entityInfo", entityInfo);
		int objType = entityInfo.getType();
		if(objType == 1) {
			return "entityBasicMsg";
		}else if(objType == 2 || objType ==3 ) {
					return "queryObjBasicMsg";
		}
		return null;
	}

   public String loadProperties(){
	return null;	
	}
	/**
	 * Creation date and user come from the request as bound, while the last modified date and user
	 * are taken from the current context.
	 */
	public String updateEntityInfo() {
		EntityInfo entityInfo = new EntityInfo();
		entityInfo.setUuid(this.uuid);
		entityInfo.setName(this.name);
		entityInfo.setCacheType(this.cacheType);
		entityInfo.setCreatedDate(createdDate);
		entityInfo.setCreatedUser(createdUser);
		entityInfo.setDesc(desc);
		entityInfo.setSequenceName(sequenceName);
		entityInfo.setKeyStrategy(keyStrategy);
		entityInfo.setLastModifiedDate(CommonUtil.getCurTimestamp());
		entityInfo.setLastModifiedUser(CommonUtil.getCurUser());
		entityInfo.setMid(mid);
		entityInfo.setPhase(this.phase);
		entityInfo.setTenantId(this.tenantId);
		entityInfo.setState(this.state);
		entityInfo.setTableName(tableName);
		entityInfo.setType(type);
		entityInfo.setEntity(entity);
		entityInfo.setStoreType(storeType);
		// A blank data source name is left unset on the new record.
		if(dsName != null && dsName.trim().length()>0 ) {
			entityInfo.setDsName(dsName);
		}
		// The duplicate name check runs before any write, so a clash changes nothing.
		boolean isRepeat = entityInfoService.validEntityNameIsRepeat(entityInfo);
		if (isRepeat) {
			// The "name duplicated, please re-enter" text goes into the request, and the field is
			// then reset to "", so only the request attribute carries it. The entityBasicMsg view
			// is returned whatever the type.
			nameEchoMessage = "名称重复，请重新输入!";
			request.setAttribute("nameEchoMessage",nameEchoMessage);
			nameEchoMessage = "";
			request.setAttribute("entityInfo", entityInfo);
			return "entityBasicMsg";
		}
        try {
        	// The encoding has to be set before getWriter, because the writer's charset is fixed
        	// once it is obtained.
        	response.setCharacterEncoding("utf-8");
			PrintWriter out = response.getWriter();
		    entityInfo.setLastModifiedDate(CommonUtil.getCurTimestamp());
		    entityInfoService.updateEntityInfo(entityInfo);
		    // The change is recorded for mid only after the update returns without throwing.
		    catalogService.recordChanges(mid);
		    out.print("更新成功!");
            
        } catch (IOException e) {
		    e.printStackTrace();
		    request.setAttribute("exception", e);
		    return "error";
		}
        // Null result because the "update succeeded" text is already in the response.
        return null;
	}

	public EntityInfoService getEntityInfoService() {
		return entityInfoService;
	}

	public void setEntityInfoService(EntityInfoService entityInfoService) {
		this.entityInfoService = entityInfoService;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getPhase() {
		return phase;
	}

	public void setPhase(Integer phase) {
		this.phase = phase;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getKeyStrategy() {
		return keyStrategy;
	}

	public void setKeyStrategy(String keyStrategy) {
		this.keyStrategy = keyStrategy;
	}

	public String getNameEchoMessage() {
		return nameEchoMessage;
	}

	public void setNameEchoMessage(String nameEchoMessage) {
		this.nameEchoMessage = nameEchoMessage;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public Integer getStoreType() {
		return storeType;
	}

	public void setStoreType(Integer storeType) {
		this.storeType = storeType;
	}

}

/*
 * Handles admin requests for an entity's property definitions: opening the property page, listing
 * the properties as grid data, saving or synchronizing the edited grid rows, and deleting all of
 * an entity's properties. Request values reach the fields through the setters, and prototype scope
 * gives each lookup its own instance, so the methods read entityUuid, entityType, createdUser,
 * mid0, isSynTable and entity from fields rather than arguments. Save and sync read the same
 * posted row text, turn it into EntityProperty objects through addProForList, and hand the list to
 * EntityPropertyService. Most methods write script text framed by "====[" and "]====" straight to
 * the response and return null, so no view is rendered.
 */
package com.gallarel.form.admin.entity.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.form.admin.entity.service.EntityInfoService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 实体项action
 */
@Controller
@Scope("prototype")
public class EntityPropertyAction extends BaseAction{
	@Resource
	private EntityPropertyService entityPropertyService;
	@Resource private EntityContentService entityContentService;
	@Resource private EntityInfoService entityInfoService;
	@Resource private CatalogService catalogService;
	
	/**
	 * Bound request values; entityType arrives as text and is parsed with Integer.parseInt
	 * wherever a branch depends on it, with 1, 2 and 3 as the values the code checks.
	 */
	private String entityUuid, entityType, defineId;
	private String uuid, id, name, desc, colName;
	private Integer type, length, precision;
	private boolean isRequired;
	private Integer uiType, uiExtType;
	private String defaultValue, calculate;
	private Integer state, index;
	private boolean isKey, isCol;
	private Integer phase;
	private String proEntityUuid;
	private Timestamp createdDate;
	/**
	 * Passed to the page as the property's mid and to catalogService.recordChanges after a save.
	 */
	private String mid0;
	private String createdUser;
	private Timestamp publishedDate;
	private String publishedUser;
	
	/**
	 * Sets the name of the posted rows parameter, so the default reads "MDataGrid0_data_rows";
	 * getProperties writes the MDataGrid0 name directly instead of using this field.
	 */
	private String gridListId = "MDataGrid0";
	/**
	 * Decides which success message synPropsContent writes and is passed through to the service's
	 * sync call.
	 */
	private boolean isSynTable;
	private String entity;
	
	public String loadUploadEntityXmlPage(){
		
		return "loadUploadEntityXmlPage";
	}
	/**
	 * 删除实体所有项配置信息
	 */
	public String deleteAllProperties(){
		PrintWriter out = null;
		try{
			out = response.getWriter();
			entityPropertyService.deletePropsByEntityUuid(entityUuid);
			out.print("true");
		}catch(Exception e){
			try{
				out = response.getWriter();
				out.print("false");
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询实体项配置信息
	 */
	public String loadEntityProPage(){
		// The page model is built and stored before entityType is parsed, so a null or non-numeric
		// entityType throws NumberFormatException after the attribute is already set.
		EntityProperty entityPro = new EntityProperty();
		entityPro.setEntityUuid(entityUuid);
		entityPro.setPhase(phase);
		entityPro.setCreatedUser(createdUser);
		entityPro.setPublishedUser(publishedUser);
		entityPro.setEntityType(entityType);
		entityPro.setMid(mid0);
		request.setAttribute("entityPro", entityPro);
		// Types 2 and 3 share the query-object view, type 1 opens the entity view, and any other
		// number returns null.
		int enType = Integer.parseInt(entityType);
		if(enType==2||enType==3){
			return "loadQueryObjProLabel";
		}else if(enType==1){
			return "loadEntityProLabel";
		}else
			return null;
	}
	
	/**
	 * get实体项列表
	 */
	public String getProperties(){
		try{
			PrintWriter out = response.getWriter();
			// The false flag is passed as is to the service; the serialized list becomes the
			// argument of the grid's setData call.
			List<EntityProperty> list = entityPropertyService.getPropertiesByEntityId(entityUuid, false);
			String jsonData = CommonUtil.objListToJson(list);
			out.print("====[MDataGrid0.setData(" + jsonData + ");]====");
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return null;
	}
	
	/**
	 * 同步表或者模型
	 */
	@SuppressWarnings("unchecked")
	public String synPropsContent(){
		// The encoding must be set before getWriter is called, or it does not apply to the Chinese
		// messages written below.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = null;
		try{
			out = response.getWriter();
			int eType = Integer.parseInt(entityType);
			// The parameter holds comma-separated JSON objects without brackets, for example
			// {"name":"a"},{"name":"b"}, which the bracket wrap below turns into a two-element
			// array; a missing or blank value leaves saveList empty, and the service is still
			// called with it.
			String addData = request.getParameter(gridListId + "_data_rows");
			List<EntityProperty> saveList = new ArrayList<EntityProperty>();
			if(addData!=null && addData.trim().length()>0){
				String addJson = "[" + addData + "]";
				saveList = addProForList(addJson, eType);
			}
			// The service's boolean chooses the message; with success, isSynTable true reports a
			// table sync and false a model sync.
			boolean isSynSuccess = entityPropertyService.synPropsContent(entityUuid, saveList, eType, isSynTable, entity);
			if(isSynSuccess){
				if(isSynTable){
					out.print("====[infoMsg(\"同步表成功！\");]====");
				}else{
					out.print("====[infoMsg(\"同步模型成功！\");]====");
				}
			}else {
				out.print("====[warnMsg(\"同步失败！\");]====");
			}
		}catch(Exception e){
			try{
				out = response.getWriter();
				out.print("====[warnMsg(\"同步失败！\");]====");
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			e.printStackTrace();
			request.setAttribute("exception", e.getMessage());
			return "error";
		}
		return null;
	}
	
	/**
	 * 保存实体项配置信息
	 */
	@SuppressWarnings("unchecked")
	public String saveProperties(){
		// Only IOException is caught, so a bad entityType or an exception from either service
		// propagates to the caller.
		response.setCharacterEncoding("utf-8");
		try{
			int eType = Integer.parseInt(entityType);
			PrintWriter out = response.getWriter();
			String addData = request.getParameter(gridListId + "_data_rows");
			List<EntityProperty> saveList = new ArrayList<EntityProperty>();
			if(addData!=null && addData.trim().length()>0){
				String addJson = "[" + addData + "]";
				saveList = addProForList(addJson, eType);//将字符串转为对象数据
			}
			entityPropertyService.saveProperties(entityUuid, saveList, eType, entity);
			// Runs only after saveProperties returned without throwing.
			catalogService.recordChanges(mid0);	
			out.print("====[infoMsg(\"保存成功！\");]====");
		}catch(IOException e){
			e.printStackTrace();
			// The negative status is the only error signal; no message is written.
			response.setStatus(-100);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private List<EntityProperty> addProForList(String json, int entityType){
		List<EntityProperty> list = CommonUtil.jsonListToObj(json, EntityProperty.class);
		// Read once for the defaulting and column-name checks; new rows below call getCurPhase
		// again.
		int curPhase = CommonUtil.getCurPhase();
		for(int i=0; i<list.size(); i++){
			EntityProperty pro = list.get(i);
			String uuid = pro.getUuid();
			if(pro.getPhase()==null) pro.setPhase(curPhase);
			// Only for entity type 1 in phase 4, a blank column name is generated from the row's
			// mid; the value is stored in the action's colName field as well as on the row, so
			// getColName afterwards returns the last name read or generated.
			if(entityType==1 && curPhase==4){//缺少物理字段名时生成
				colName = pro.getColName();
				if(colName==null || colName.trim().length()==0){
					colName = CommonUtil.getCusPhaseColName(pro.getMid());
					pro.setColName(colName);
				}
			}
			// Query-type entities (2 and 3) get their UI type from the data type: type 7 gives UI
			// type 2, any other gives 1.
			if (entityType == 3||
					entityType == 2) {
				//按数据类型设置ui类型
				int type = pro.getType();
				if(type==7)
					pro.setUiType(2);
				else
					pro.setUiType(1);
			}			
			// A null uuid and a blank uuid both mark a new row and get entityUuid, createdUser,
			// the current timestamp and the current phase; a non-blank uuid keeps its other
			// values. Every branch leaves the row with a null uuid.
			if(uuid==null){//新增
				pro.setPhase(CommonUtil.getCurPhase());
				pro.setEntityUuid(entityUuid);
				pro.setCreatedUser(createdUser);
				pro.setCreatedDate(CommonUtil.getCurTimestamp());
			}else if(uuid.trim().length()==0){
				pro.setUuid(null);
				pro.setEntityUuid(entityUuid);
				pro.setCreatedUser(createdUser);
				pro.setCreatedDate(CommonUtil.getCurTimestamp());
				pro.setPhase(CommonUtil.getCurPhase());
			}else{
				pro.setUuid(null);
			}
			// The index follows the posted order, so the third row gets 2.
			pro.setIndex(i);
			list.set(i, pro);
		}
		return list;
	}
	

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getEntityUuid() {
		return entityUuid;
	}
	
	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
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
	
	public String getColName() {
		return colName;
	}
	
	public void setColName(String colName) {
		this.colName = colName;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCalculate() {
		return calculate;
	}
	
	public void setCalculate(String calculate) {
		this.calculate = calculate;
	}

	public boolean getIsRequired() {
		return isRequired;
	}
	
	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	
	public boolean getIsKey() {
		return isKey;
	}
	
	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}

	public boolean getIsCol() {
		return isCol;
	}
	
	public void setIsCol(boolean isCol) {
		this.isCol = isCol;
	}
	
	public String getProEntityUuid() {
		return proEntityUuid;
	}
	
	public void setProEntityUuid(String proEntityUuid) {
		this.proEntityUuid = proEntityUuid;
	}
	
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getCreatedUser() {
		return createdUser;
	}
	
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
	
	public Timestamp getPublishedDate() {
		return publishedDate;
	}
	
	public void setPublishedDate(Timestamp publishedDate) {
		this.publishedDate = publishedDate;
	}
	
	public String getPublishedUser() {
		return publishedUser;
	}
	
	public void setPublishedUser(String publishedUser) {
		this.publishedUser = publishedUser;
	}
	
	public String getDefineId() {
		return defineId;
	}
	
	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}
	
	public String getGridListId() {
		return gridListId;
	}
	/**
	 * Changing this renames the parameter that saveProperties and synPropsContent read.
	 */
	public void setGridListId(String gridListId) {
		this.gridListId = gridListId;
	}
	
	public EntityPropertyService getEntityPropertyService() {
		return entityPropertyService;
	}
	public void setEntityPropertyService(EntityPropertyService entityPropertyService) {
		this.entityPropertyService = entityPropertyService;
	}
	
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getUiType() {
		return uiType;
	}

	public void setUiType(Integer uiType) {
		this.uiType = uiType;
	}

	public Integer getUiExtType() {
		return uiExtType;
	}

	public void setUiExtType(Integer uiExtType) {
		this.uiExtType = uiExtType;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Integer getPhase() {
		return phase;
	}
	public void setPhase(Integer phase) {
		this.phase = phase;
	}
	public String getEntityType(){
		return entityType;
	}
	public void setEntityType(String entityType){
		this.entityType = entityType;
	}
	public EntityContentService getEntityContentService() {
		return entityContentService;
	}
	public void setEntityContentService(EntityContentService entityContentService) {
		this.entityContentService = entityContentService;
	}
	public EntityInfoService getEntityInfoService() {
		return entityInfoService;
	}
	public void setEntityInfoService(EntityInfoService entityInfoService) {
		this.entityInfoService = entityInfoService;
	}

	public boolean getIsSynTable() {
		return isSynTable;
	}

	public void setIsSynTable(boolean isSynTable) {
		this.isSynTable = isSynTable;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
	public String getMid0() {
		return mid0;
	}
	public void setMid0(String mid0) {
		this.mid0 = mid0;
	}
}

/*
 * Helpers for the form designer's admin pages that read the form model and data-source map held in
 * the HTTP session and reshape property lists for display. The two filter methods drop hidden or
 * uiType-excluded properties from a list, and the second also renames the five system fields.
 * getEntityProps turns stored EntityProperty lists into PropertyBasicInfo objects, and
 * getFormDataSource builds a map from a FormModel by querying FormInfoService for the entities its
 * variables reference. The session readers need an active request bound to SessionContextHolder.
 */
package com.gallarel.form.admin.custom.helper;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.custom.trigger.model.FormulaItems;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Registered as a prototype-scoped Spring bean, so each lookup gets a new instance; the class has
 * no fields, and its static helpers work without an instance.
 */
@Controller
@Scope("prototype")
public class CommonHelper {
	/**
	 * 过滤隐藏和服务器接受的字段
	 * @param properties
	 * @return
	 */
	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties){
		// The input list is never modified; kept properties go into a new list in their original
		// order, and a null input throws.
		List<PropertyBasicInfo> newPros = new ArrayList<PropertyBasicInfo>();
		for(int i=0;i<properties.size();i++){
			PropertyBasicInfo property = properties.get(i);
			String editorType = property.getEditorType();
			// A property is dropped when it uses the InputHidden editor, unless its mid is mBizId,
			// or when its uiType is 12; e.g. a hidden mBizId field is kept while a hidden
			// createUser field is dropped.
			if(("InputHidden".equals(editorType) && !"mBizId".equals(property.getMid())) ||
					property.getUiType() == 12){
			}else{
				newPros.add(property);
			}
		}
		return newPros;
	}
	/**
	 * 过滤隐藏和服务器接受的字段，将创建人、创建时间、主键、最后修改人、最后修改时间的名字等同于系统内制分好的名字
	 * @param properties
	 * @return
	 */
	public List<PropertyBasicInfo> filtField2(List<PropertyBasicInfo> properties){
		List<PropertyBasicInfo> newPros = new ArrayList<PropertyBasicInfo>();
		for(int i=0;i<properties.size();i++){
			PropertyBasicInfo property = properties.get(i);
			// The five system fields are matched by mid before the hidden check, so they are kept
			// even when hidden.
			String editorType = property.getEditorType();
			//创建人
			if("createUser".equals(property.getMid())){
				// setName changes the caller's object in place, so the new display name shows
				// wherever that same property object is used.
				property.setName("记录创建人");
				newPros.add(property);
			}else if("mBizId".equals(property.getMid())){//主键
				property.setName("业务主键");
				newPros.add(property);
			}else if("createDate".equals(property.getMid())){//创建时间
				property.setName("记录创建时间");
				newPros.add(property);
			}else if("lastModifyUser".equals(property.getMid())){//最后修改人
				property.setName("记录最后修改人");
				newPros.add(property);
			}else if("lastModifyDate".equals(property.getMid())){//最后修改时间
				property.setName("记录最后修改时间");
				newPros.add(property);
			}else if(("InputHidden".equals(editorType) && !"mBizId".equals(property.getMid())) ||
					property.getUiType() == 12 || property.getUiType()==29){//隐藏、子表子表隐藏字段
			}else{
				// Every other property is kept unchanged unless it is hidden or has uiType 12 or
				// 29; uiType 29 is dropped here, although filtField keeps it.
				newPros.add(property);
			}
		}
		return newPros;
	}
	/**
	 * 根据entity获得PropertyBasicInfo集合
	 * @param entityVar
	 * @return
	 */
	public static List getEntityProps(String entityVar){
		// The DataSourceModel session attribute must be present, because the overload reads the
		// map without a null check.
		Map<String,List> map = (Map<String,List>)SessionContextHolder.getRequest().getSession().getAttribute("DataSourceModel");
		return getEntityProps(entityVar, map);
	}
	/**
	 * Converts each EntityProperty stored under entityVar into a new PropertyBasicInfo; the list's
	 * elements must be EntityProperty or the cast fails.
	 */
	public static List getEntityProps(String entityVar,Map<String,List> map){
		List<EntityProperty> list = map.get(entityVar);
		List props = new ArrayList();
		// An unknown entity variable yields an empty list rather than null.
		if(list==null){//查找不到直接返回
			return props;
		}
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			EntityProperty eProp = (EntityProperty)iter.next();
			PropertyBasicInfo prop = new PropertyBasicInfo();
			prop.setMid(eProp.getMid());
			prop.setName(eProp.getName());
			prop.setColName(eProp.getColName());
			prop.setDefaultValue(eProp.getColName());
			// The boolean isCol flag becomes 1 for true and 0 for false.
			prop.setIsCol(eProp.getIsCol()?1:0);
			prop.setLength(eProp.getLength());
			prop.setType(eProp.getType());
			prop.setUiType(eProp.getUiType());
			props.add(prop);
		}
		return props;
	}
	/**
	 * 获取triggerModels
	 * @return
	 */
	public List<FormTrigger> getTriggerModels() {
		// Needs a form model in the session; a null or empty trigger list is replaced by a new
		// list stored back on the model, so items added to the returned list reach the model.
		FormModel formModel = getFormModel();
		List<FormTrigger> triggerList = formModel.getTriggers();
		if(triggerList != null && triggerList.size() > 0){
			return triggerList;
		}else{
			triggerList = new ArrayList<FormTrigger>();
			formModel.setTriggers(triggerList);
			return triggerList;
		}
	}

	public List<FormulaItems> getFormulaItems() {
		HttpSession session = SessionContextHolder.getSession();
		List<FormulaItems> formulaItems = (List<FormulaItems>) session.getAttribute("formulaItems");
		// Unlike getTriggerModels, the empty fallback list is not put into the session, so items
		// added to it are not kept.
		if(formulaItems != null && formulaItems.size() > 0){
			return formulaItems;
		}else{
			return new ArrayList<FormulaItems>();
		}
	}
	public static FormModel getFormModel() {
		// Returns the working copy stored under FORM_MODEL_COPY, or null when the session has
		// none.
		return (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
	}
	/**
	 * 获取表单数据源
	 * @param model
	 * @return
	 */
	public static Map getFormDataSource(FormModel model){
		FormInfoService formInfoService = SpringContextHolder.getApplicationContext().getBean(FormInfoService.class);
		// A null model gives an empty map, though the bean lookup above has already run.
		if(model==null){
			return new HashMap();
		}
		String fdid = model.getId();
		Map<String,List> map = new HashMap<String,List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		// RootTreeNode holds a one-element list with the form's catalog entry, which is added even
		// when the form has no variables.
		map.put("RootTreeNode", rootList);
		List<FormVariable> formVars = model.getFormVariables();
		if(formVars!=null && formVars.size()>0){
			// The form id maps to the form's own variable list.
			map.put(fdid, formVars);
			List<String> entityList = new ArrayList<String>();
			for (FormVariable formVar : formVars) {
				entityList.add(formVar.getEntity());
			}
			// Builds a quoted, comma-separated list in parentheses from the variables' entity
			// names, e.g. entities a and b give ('a','b'); duplicate names are kept.
			StringBuffer condition = new StringBuffer();
			if (entityList != null && entityList.size() > 0) {
				condition.append("(");
				for (int i = 0; i < entityList.size(); i++) {
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if (i < entityList.size() - 1) {
						condition.append(",");
					}
				}
				condition.append(")");
			}
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			Map<String ,List<EntityProperty>> propertyMap = new HashMap<String ,List<EntityProperty>>();
			if(entityInfoList !=null && entityInfoList.size()>0){
				// Groups properties by matching entityUuid to each entity's uuid, keyed by the
				// entity path; an entity with no matching property gets no entry. Every property
				// is compared against every entity.
				for(EntityInfo entity:entityInfoList){
					List<EntityProperty>  list = new ArrayList<EntityProperty>(); 
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if(proList!=null && proList.size()>0){
						boolean isMachProperty = false;
						for(EntityProperty property:proList){
							if(uuid.equals(property.getEntityUuid())){
								property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						if(isMachProperty){
							propertyMap.put(entityPath, list);
						}
					}
				}
				// Each variable id then maps to its entity's property list, so two variables on
				// the same entity share one list object, and a variable whose entity has no
				// properties gets no entry.
				for (FormVariable formVar : formVars) {
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList!=null && propertyList.size()>0)
						map.put(mid, propertyList);
				}
				return map;
			}else{
				return map;
			}
		}else{
			return map;
		}
	}
}

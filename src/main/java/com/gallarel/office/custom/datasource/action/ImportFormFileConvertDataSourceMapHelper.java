/*
 * Rebuilds a form's data-source map when a form is imported under a new mid, rewriting its
 * variables and entity-property metadata from oldMid to newMid. convertDataSourceMap2Latest is the
 * only public entry point. It gathers the entities named by the new model's variables into an HQL
 * IN list, loads their EntityInfo and EntityProperty rows through DataService, copies them, and
 * groups the copied properties by entity. It then derives new variables, fills the map, and
 * rewrites each variable's entity to a dotted catalog path. Catalog paths come from walking
 * CatalogInfo parent links up to "root"; old and new maps then go to
 * FormModelUtils.convertFormModel.
 */
package com.gallarel.office.custom.datasource.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportFormFileConvertDataSourceMapHelper {
	/**
	 * Returns the new data-source map and, as a side effect, replaces newModel's variable list.
	 * Its keys are "RootTreeNode" (the new form's catalog), newMid (the rebuilt variables), each
	 * rebuilt variable id (its entity's properties) and "isRefer" (all rebuilt variable ids).
	 * oldModel supplies the old data sources and its name for renaming list variables.
	 */
	public static Map convertDataSourceMap2Latest(FormModel oldModel,
			FormModel newModel, String oldMid, String newMid) {
		// oldDatasource 存放的是原表单的数据源
		// newDatasource 存放的是新表单的数据源
		Map newDatasources = new HashMap();
		// The new model's id is the fdid used to find its catalog entry, so newModel is
		// dereferenced here before any null check.
		String fdid = newModel.getId();
		
		FormInfoService formInfoService = (FormInfoService)MFormContext.getService("formInfoService");
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		newDatasources.put("RootTreeNode", rootList);

		// 根据表单的变量获取实体的元数据
		if (newModel != null && newDatasources != null) {
			List<FormVariable> formVariables = newModel.getFormVariables();
			if (formVariables != null && formVariables.size() > 0
					&& newDatasources != null) {
				// Yields a quoted, comma-separated list such as ('base.a','base.b'), which
				// getEntityInfos and getEntityProperties append after "in".
				String condition = getFilterCondition(formVariables);
				if (condition != null && condition.trim().length() > 0) {
					// 构建实体，属性的对应的map(1：M)
					// 获取实体信息集合
					List<EntityInfo> entityInfos = getEntityInfos(condition);
					// Field-by-field copies, so the mid rewrite below changes these copies rather
					// than the objects the query returned.
					List<EntityInfo> entityInfosCopy = new ArrayList<EntityInfo>();
					for (EntityInfo entityInfo : entityInfos) {
						EntityInfo entityInfoCopy = new EntityInfo();
						entityInfoCopy.setCacheType(entityInfo.getCacheType());
						entityInfoCopy.setCreatedDate(entityInfo.getCreatedDate());
						entityInfoCopy.setCreatedUser(entityInfo.getCreatedUser());
						entityInfoCopy.setDesc(entityInfo.getDesc());
						entityInfoCopy.setDsName(entityInfo.getDsName());
						entityInfoCopy.setEntity(entityInfo.getEntity());
						entityInfoCopy.setKeyStrategy(entityInfo.getKeyStrategy());
						entityInfoCopy.setLastModifiedDate(entityInfo.getLastModifiedDate());
						entityInfoCopy.setLastModifiedUser(entityInfo.getLastModifiedUser());
						entityInfoCopy.setMid(entityInfo.getMid());
						entityInfoCopy.setName(entityInfo.getName());
						entityInfoCopy.setPhase(entityInfo.getPhase());
						entityInfoCopy.setSequenceName(entityInfo.getSequenceName());
						entityInfoCopy.setState(entityInfo.getState());
						entityInfoCopy.setStoreType(entityInfo.getStoreType());
						entityInfoCopy.setTableName(entityInfo.getTableName());
						entityInfoCopy.setTenantId(entityInfo.getTenantId());
						entityInfoCopy.setType(entityInfo.getType());
						entityInfoCopy.setUuid(entityInfo.getUuid());
						entityInfosCopy.add(entityInfoCopy);
					}
					// 获取属性信息
					List<EntityProperty> entityProperties = getEntityProperties(condition);
					// As with entities, properties are copied before their mid is rewritten.
					List<EntityProperty> entityPropertiesCopy = new ArrayList<EntityProperty>();
					for (EntityProperty entityProperty : entityProperties) {
						EntityProperty entityPropertyCopy = new EntityProperty();
						entityPropertyCopy.setCalculate(entityProperty.getCalculate());
						entityPropertyCopy.setColName(entityProperty.getColName());
						entityPropertyCopy.setCreatedDate(entityProperty.getCreatedDate());
						entityPropertyCopy.setCreatedUser(entityProperty.getCreatedUser());
						entityPropertyCopy.setDefaultValue(entityProperty.getDefaultValue());
						entityPropertyCopy.setDesc(entityProperty.getDesc());
						entityPropertyCopy.setDisplayFormat(entityProperty.getDisplayFormat());
						entityPropertyCopy.setEnabled(entityProperty.getEnabled());
						entityPropertyCopy.setEntityType(entityProperty.getEntityType());
						entityPropertyCopy.setEntityUuid(entityProperty.getEntityUuid());
						entityPropertyCopy.setIndex(entityProperty.getIndex());
						entityPropertyCopy.setIsCol(entityProperty.getIsCol());
						entityPropertyCopy.setIsKey(entityProperty.getIsKey());
						entityPropertyCopy.setIsRequired(entityProperty.getIsRequired());
						entityPropertyCopy.setIsSystemCol(entityProperty.getIsSystemCol());
						entityPropertyCopy.setLength(entityProperty.getLength());
						entityPropertyCopy.setMid(entityProperty.getMid());
						entityPropertyCopy.setName(entityProperty.getName());
						entityPropertyCopy.setOptions(entityProperty.getOptions());
						entityPropertyCopy.setPhase(entityProperty.getPhase());
						entityPropertyCopy.setPrecision(entityProperty.getPrecision());
						entityPropertyCopy.setProEntityName(entityProperty.getProEntityName());
						entityPropertyCopy.setProEntityUuid(entityProperty.getProEntityUuid());
						entityPropertyCopy.setPublishedDate(entityProperty.getPublishedDate());
						entityPropertyCopy.setPublishedUser(entityProperty.getPublishedUser());
						entityPropertyCopy.setState(entityProperty.getState());
						entityPropertyCopy.setType(entityProperty.getType());
						entityPropertyCopy.setUiExtType(entityProperty.getUiExtType());
						entityPropertyCopy.setUiType(entityProperty.getUiType());
						entityPropertyCopy.setUuid(entityProperty.getUuid());
						entityPropertiesCopy.add(entityPropertyCopy);
					}
					// 第一次构建属性集合的关系
					Map<String, List<EntityProperty>> entityProMap = new HashMap<String, List<EntityProperty>>();
					if (formVariables != null && formVariables.size() > 0) {
						for (FormVariable formVar : formVariables) {
							String entity = formVar.getEntity();
							EntityInfo curEntityInfo = null;
							if (entityInfosCopy != null && entityInfosCopy.size() > 0) {
								for (EntityInfo entityInfo : entityInfosCopy) {
									// The first EntityInfo whose entity string equals the
									// variable's entity is used. When none matches, the variable
									// gets no entry in entityProMap.
									if (!(entity.equals(entityInfo.getEntity())))
										continue;
									curEntityInfo = entityInfo;
									break;
								}
							}
							List<EntityProperty> pros = new ArrayList<EntityProperty>();
							if (curEntityInfo != null) {
								String uuid = curEntityInfo.getUuid();
								if (entityPropertiesCopy != null
										&& entityPropertiesCopy.size() > 0) {
									for (EntityProperty pro : entityPropertiesCopy) {
										if (!(uuid.equals(pro.getEntityUuid())))
											continue;
										// 全部替换，如果原来的mid 和 newMid 一样的话不会受影响，如果不一样的话，会替换
										pro.setMid(pro.getMid().replace(oldMid, newMid));
										pros.add(pro);
									}
								}
								// Keyed by the variable's original entity string, which
								// constructNewFormVars carries over unchanged, so the lookup below
								// still matches.
								entityProMap.put(entity, pros);
							}
						}
					}
					// 保存新变量集合的关系
					List isReferList = new ArrayList();
					// Built from the original variables before the model's list is cleared further
					// down.
					List<FormVariable> curFormVariables = constructNewFormVars(
							formVariables, oldMid, newMid, newModel, oldModel);
					if (curFormVariables != null && curFormVariables.size() > 0) {
						// The rebuilt variables are stored under newMid only when at least one
						// exists.
						newDatasources.put(newMid, curFormVariables);
						for (FormVariable curFormVar : curFormVariables) {
							// This lookup must run before updateEntityInFormVars, which overwrites
							// each entity with a catalog path that no longer matches the
							// entityProMap keys.
							if (entityProMap != null
									&& entityProMap.containsKey(curFormVar.getEntity())) {
								newDatasources.put(curFormVar.getId(), entityProMap
										.get(curFormVar.getEntity()));
							}
							// isRefer collects every rebuilt variable id, whether or not
							// properties were found for it.
							isReferList.add(curFormVar.getId());
						}
					}
					// 替换变量的实体路径
					updateEntityInFormVars(curFormVariables, oldMid, newMid);
					// Clearing empties the list that formVariables refers to; the rebuilt list
					// then takes its place.
					newModel.getFormVariables().clear();
					newModel.setFormVariables(curFormVariables);
					if (isReferList != null && isReferList.size() > 0) {
						newDatasources.put("isRefer", isReferList);
					}
				}
			}
		}

		// 构建新的datasource
		StringBuffer pathStr = new StringBuffer();
		// Starts from the parent of the type-14 catalog row whose mid is newMid, so the path names
		// the catalog entries above that row.
		String curFormParentUuid = getCurFormParentUuid(newMid);
		String path = getEntityPath(pathStr, curFormParentUuid);
		Map oldDatasources = CommonHelper.getFormDataSource(oldModel);

		FormModelUtils util = new FormModelUtils();
		// convertFormModel receives both maps and the dotted path, and the same newDatasources
		// instance is returned afterwards.
		util.convertFormModel(oldModel, newModel, oldDatasources, newDatasources, path, oldMid, newMid);

		return newDatasources;
	}

	/**
	 * Overwrites each variable's entity with a dotted catalog path. DataObject variables get path
	 * plus newMid, and List variables get path plus their id with "REF" and the AllListVar suffix
	 * removed. Any other type, or a List id without AllListVar, gets an empty string. E.g. path
	 * "P" and id "B_itemsREFAllListVar" give "B_itemsAllListVar", then "P.B_items".
	 */
	private static void updateEntityInFormVars(List<FormVariable> curFormVariables, String oldMid, String newMid) {
		for (FormVariable formVar : curFormVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			// The path depends only on newMid, so every iteration computes the same value.
			String curFormParentUuid = getCurFormParentUuid(newMid);
			String path = "";
			StringBuffer pathStr = new StringBuffer();
			// 获取末级目录路径 映射一个 表单
			path = getEntityPath(pathStr, curFormParentUuid);
			// A dot separates path and name only when the path is non-empty; an empty path leaves
			// the bare name.
			if (!"".equals(path)) {
				path = path + ".";
			}
			String newEntityPath = "";
			if ("DataObject".equals(type)){
				newEntityPath = path+newMid;
			}else if("List".equals(type)){
				String formVarId = formVar.getId();
				if(formVarId.contains("REF"))
					formVarId = formVarId.replace("REF","");	
				// RAllListVar is tested first because it also ends with AllListVar; stripping only
				// AllListVar would leave a trailing R.
				if(formVarId.endsWith("RAllListVar")){
					newEntityPath = path+formVarId.replace("RAllListVar","");
				}else if(!formVarId.endsWith("RAllListVar") && formVarId.endsWith("AllListVar")){
					newEntityPath = path+formVarId.replace("AllListVar","");
				}
					
			}
			formVar.setEntity(newEntityPath);
		}

	}

	/**
	 * Loads every property whose owning EntityInfo has an entity in the condition list, using a
	 * subquery on EntityInfo.uuid.
	 */
	private static List<EntityProperty> getEntityProperties(String condition) {
		String hql1 = "from EntityProperty ep where ep.entityUuid in(select ei.uuid from EntityInfo ei where ei.entity in"
				+ condition + ")";
		List<EntityProperty> entityProperties = getDataService().queryList(hql1,
				null);
		return entityProperties;
	}

	/**
	 * Looks up the catalog row with this mid and type 14 and returns its parentUuid, or null when
	 * no row matches.
	 */
	private static String getCurFormParentUuid(String newMid) {
		String hql = "from CatalogInfo ci where ci.mid='" + escapeLiteral(newMid)
				+ "' and ci.type=14";
		CatalogInfo catalogInfo = (CatalogInfo) getDataService().queryObject(
				hql, null);
		if (catalogInfo != null) {
			return catalogInfo.getParentUuid();
		}
		return null;
	}

	/**
	 * 
	 * [一句话描述方法的作用]：构建路径 '基础数据.测试目录.测试'
	 * 
	 * @param pathStr
	 * @return String
	 */
	private static String getEntityPath(StringBuffer pathStr, String id) {
		// pathStr carries the path built so far from the leaf upward. Each call puts the current
		// catalog's mid in front, then recurses on its parent until the id is "root". For the
		// documented example the buffer becomes "测试", then "测试目录.测试", then "基础数据.测试目录.测试".
		String pathSoFar = pathStr.toString();
		if ("root".equals(id))
			return pathStr.toString();
		// The buffer is cleared only after its old contents are saved in pathSoFar, so the current
		// mid can go in front of them.
		pathStr.delete(0, pathStr.toString().length());
		String hql = "from CatalogInfo ci where ci.uuid='" + escapeLiteral(id) + "'";
		// Each parentUuid in the chain must resolve to a stored catalog row until "root" is
		// reached, because the row's mid is read directly.
		CatalogInfo catalogInfo = (CatalogInfo) getDataService().queryObject(
				hql, null);
		pathStr.append(catalogInfo.getMid());
		if (pathSoFar != null && pathSoFar.trim().length() > 0) {
			if (pathSoFar != null && pathSoFar.trim().length() > 0) {
				pathStr.append(".");
				pathStr.append(pathSoFar);
			}

		}
		// The recursive result is ignored; the shared buffer holds the final path, which the outer
		// return reads.
		getEntityPath(pathStr, catalogInfo.getParentUuid());
		return pathStr.toString();
	}

	/**
	 * The service is looked up by name on every call.
	 */
	private static DataService getDataService() {
		return (DataService) MFormContext.getService("DataService");
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted HQL literal, e.g. a'b becomes a''b.
	 * A null value is returned as null and concatenates as the text "null".
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static List<EntityInfo> getEntityInfos(String condition) {
		// E.g. from EntityInfo where entity in('base.a','base.b').
		String hql = "from EntityInfo where entity in" + condition;
		return getDataService().queryList(hql, null);
	}

	// 构建新的变量集合
	private static List<FormVariable> constructNewFormVars(
			List<FormVariable> formVariables, String oldMid, String newMid,
			FormModel model, FormModel oldModel) {
		// Builds one new variable per input, in the same order, with the entity copied unchanged.
		// In each id, every occurrence of oldMid becomes newMid. DataObject ids become newMid plus
		// "EntityVar", and List ids lose every "REF" and gain "AllListVar" if it is missing. E.g.
		// oldMid "A", newMid "B" and List id "A_itemsREF" give "B_itemsAllListVar".
		List<FormVariable> curFormVariables = new ArrayList<FormVariable>();
		for (FormVariable formVar : formVariables) {
			FormVariable newFormVar = new FormVariable();
			String formVarId = formVar.getId();
			if (formVarId != null && formVarId.trim().length() > 0)
				formVarId = formVarId.replace(oldMid, newMid);
			String type = formVar.getType();
			String entity = formVar.getEntity();
			// Every variable needs a non-null entity, which is dereferenced here.
			String suffix = entity.substring(0, entity.lastIndexOf(".") + 1);
			String newEntityPath = "";
			if ("DataObject".equals(type)) {
				formVarId = newMid + "EntityVar";
			} else if ("List".equals(type)) {
				if (formVarId.contains("REF"))
					formVarId = formVarId.replace("REF", "");
				if (!formVarId.endsWith("AllListVar"))
					formVarId = formVarId + "AllListVar";
			}

			newFormVar.setDesc(formVar.getDesc());
			newFormVar.setEntity(formVar.getEntity());
			newFormVar.setId(formVarId);
			newFormVar.setInitType(formVar.getInitType());
			newFormVar.setInitValue(formVar.getInitValue());
			String varName = null;
			// DataObject variables are named the new model name plus 主表. List variables take their
			// old name with the old model name replaced by the new one. Other types are left
			// without a name set.
			if (formVarId.endsWith("EntityVar")
					&& "DataObject".equals(type)) {
				newFormVar.setName(model.getName() + "主表");
			} else if ("List".equals(type)) {
				varName = formVar.getName().replace(oldModel.getName(),
						model.getName());
				if (formVarId.endsWith("AllListVar")
						&& !formVarId.endsWith("RAllListVar"))
					newFormVar.setName(varName);
				else
					newFormVar.setName(varName);

			}

			newFormVar.setType(formVar.getType());
			curFormVariables.add(newFormVar);
		}

		return curFormVariables;
	}

	/**
	 * [一句话描述方法的作用]： ('base.test_base_01','base.TEST_TREE_1')
	 * 
	 * @param formVariables
	 * @return String
	 */
	private static String getFilterCondition(List<FormVariable> formVariables) {
		// Wraps each variable's escaped entity in single quotes inside parentheses. A comma
		// follows every entry whose variable id differs from the last variable's id. E.g. ids v1
		// and v2 with entities base.a and base.b give ('base.a','base.b'); duplicate entities are
		// repeated.
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		for (FormVariable formVar : formVariables) {
			buffer.append("'");
			buffer.append(escapeLiteral(formVar.getEntity()));
			buffer.append("'");
			if (!(formVar.getId().equals(formVariables.get(
					formVariables.size() - 1).getId()))) {
				buffer.append(",");
			}
		}
		buffer.append(")");
		return buffer.toString();
	}
}

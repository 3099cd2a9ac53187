/*
 * Data helpers for forms bound to workflow processes. clearFormData nulls every main-object field
 * that a user at the process's start activity could not have filled, then saves the object; it
 * keeps a field when getCanEditComIds (security scopes matching the process definition and start
 * activity), the form's formula ids, its data-in-mapping source properties, or getDefaultItemIds
 * marks it. getDefaultItemIds and getExecutionService read the current MFacesContext's request and
 * session maps, so they only work inside a faces request whose request map holds the form model.
 * clearInMappingItems finds fields that pre-deduction formulas of triggered target forms depend
 * on, clears the mapped source properties on the loaded data, and saves each loaded object or list
 * once.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FlowFormHelper {
	
	/**
	 * 清除不可见字段数据
	 * @param context
	 * @param subModel
	 * @throws MFormException 
	 */
	public void clearFormData(MFacesContext context, FormModel subModel, DataObject mainData) throws MFormException {
		String mBizId = MFormContext.getParameter("mFlowBizId");
		// A null main object returns before any process lookup or save.
		if (mainData == null) {
			return ;
		}
		// The piid process instance supplies the template package and process definition, and from
		// these the start activity id; editability is then judged at the start activity, whatever
		// activity the instance is currently at.
		String piid = MFormContext.getParameter("piid");
		MFExecutionService executionService = getExecutionService();
		ProcessInstance procIns = executionService.getProcessInsById(piid);
		WorkflowPackage pkg = null;
		pkg = executionService.getTemplateService().getPkgTemplate(procIns.getPtid());
		String startAdid = pkg.getWorkflowProcess(procIns.getPdid()).getStartActivityDID();
		
		List props = mainData.getType().getProperties();
		Set editComIds = this.getCanEditComIds(context, subModel.getFtid(), procIns.getPdid(), startAdid, props);
		
		Set caculateIds = new HashSet();
		List formulas = subModel.getFormulas();
		for (Iterator iter = formulas.iterator(); iter.hasNext();) {
			FormulaItems formula = (FormulaItems) iter.next();
			String id = formula.getId();
			caculateIds.add(id);
		}
		Set selectMappingIds = new HashSet();
		List inMappings = subModel.getInMappings();
		for (Iterator iter = inMappings.iterator(); iter.hasNext();) {
			DataInMapping inMapping = (DataInMapping) iter.next();
			List<DataMapping> dataMappings = inMapping.getPropetyList();
			for (Iterator iter2 = dataMappings.iterator(); iter2.hasNext();) {
				DataMapping dataMapping = (DataMapping) iter2.next();
				// The source side of the mapping is used: "mainVar.amount" keeps "amount", while
				// an id with no dot, or one starting with a dot, adds nothing.
				String toId = dataMapping.getFromId();
				if (toId != null) {
					int index = toId.indexOf(".");
					if (index > 0) {
						toId = toId.substring(index + 1);
						selectMappingIds.add(toId);
					}
				}
			}
		}
		// 获取默认数据项id
		Set defaultIds = this.getDefaultItemIds();
		
		// A property is only cleared when it is in none of the four sets, and mBizId is never
		// cleared.
		for (Iterator iter2 = props.iterator(); iter2
				.hasNext();) {
			Property property = (Property) iter2.next();
			String name = property.getName();
			boolean isNumber = false;
			boolean isText = false;
			boolean isSelectUser = false;
			MUIComponent com = FacesUtils.findComponentById(subModel.getViewRoot(), name);
			if (com instanceof NumberSpinner) {
				isNumber = true;
			} else if (com instanceof CustomComponent) {
				CustomComponent cusCom = (CustomComponent) com;
				if ("userSelect".equals(cusCom.getCustomType())) {
					isSelectUser = true;
				}
			} else if (com instanceof DataCell) {
				if ("Spinner".equals(((DataCell) com).getEditor())) {
					isNumber = true;
				}
			}
			
			if (!editComIds.contains(name) 
					&& !caculateIds.contains(name)
					&& !selectMappingIds.contains(name)
					&& !defaultIds.contains(name)) {
				
				if (!"mBizId".equals(name)) {
					// 如果不可见，则将此字段置空
					mainData.set(name, null);
					// Clearing an "xxxId" property also clears its sibling "xxx" when the type
					// declares it, so clearing "deptId" also clears "dept".
					if (name.endsWith("Id")) {
						String name2 = name.substring(0, name.length() - 2);
						if (mainData.getType().getProperty(name2) != null) {
							mainData.set(name2, null);
						}
					}
				}
			}
		}
		// The whole main object is saved, even when no property was cleared.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		dataService.saveOrUpdate(mainData);
	}

	/**
	 * Returns the component ids flagged with isBusOper 1 in the first valid security scope of the
	 * current form, at the start activity of the process named by the pdid parameter. The result
	 * is empty when the request map has no main entity object or no valid scope is found.
	 */
	public Set getDefaultItemIds() {
		Set ids = new HashSet();
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String mFlowBizId = (String) paramMap.get("mFlowBizId");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject formData = null;
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> variables = model.getFormVariables();
		Object data = null;
		String entityName = "";
		for (FormVariable variable : variables) {
			// The first DataObject variable whose id ends with "EntityVar" counts as the main
			// object, and its value only decides whether the lookup runs.
			if (variable.getId().endsWith("EntityVar") && "DataObject".equals(variable.getType())) {	// 主对象变量
				formData = (DataObject) context.getExternalContext().getRequestMap().get(variable.getId());
				break;
			}
		}
		if (formData != null) {
			String formTId = RenderKitUtils.getCurFormTid(context);
			FormSecurityInfo securityInfo = FormSecurityHelper.getFormSecurityInfo(formTId);
			Connection conn = DBHelper.getConnection();
			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			String pdid = MFormContext.getParameter("pdid");
			String startAdid = null;
			// If the process template cannot be loaded, the exception is ignored and startAdid
			// stays null when passed to getValidScopeIds2.
			try {
				WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);
				startAdid = process.getStartActivityDID();
			} catch (Exception e) {
			}
			Set validScopeIds = FormSecurityHelper.getValidScopeIds2(MFacesContext.getCurrentInstance(), securityInfo, formTId, startAdid);
			if (validScopeIds != null && validScopeIds.size() > 0) {
				// Only one scope is used; with several valid scopes, which one comes first depends
				// on the set's iteration order.
				String scopeId = (String) validScopeIds.iterator().next();
				// Single quotes in scopeId are doubled before it is placed inside the HQL string
				// literal.
				String hql = "from FormSecurity fssi where fssi.scopeUuid = '" + escapeHqlLiteral(scopeId) + "'";
				List scopeItems = dataService.queryList(hql, null);
				for (Iterator iter = scopeItems.iterator(); iter.hasNext();) {
					FormSecurity secItem = (FormSecurity) iter.next();
					int isDefault = secItem.getIsBusOper();
					if (isDefault == 1) {
						String componentId = secItem.getComponentId();
						ids.add(componentId);
					}
				}
				return ids;
			}
		}
		return ids;
	}
	
	/**
	 * 获取可编辑的控件id
	 * @param context
	 * @param formTid
	 * @param pdid
	 * @param adid
	 * @param props
	 * @return
	 */
	private Set getCanEditComIds(MFacesContext context, String formTid, String pdid, String adid, List props) { 
		// A scope is valid only through a flow-activity item whose pdid and adid both equal the
		// arguments, so a null pdid or adid matches no scope.
		Set canEditItemIds = new HashSet();
		MFormContext.getUser();
		FormSecurityHelper helper = new FormSecurityHelper();
		FormSecurityInfo securityInfo = FormContainer.getInstance().getFormSecurityInfo(formTid);
		Set validScopeIds = new HashSet();
		// Missing security info gives an empty map, which leaves no valid scope and so makes every
		// property editable below.
		Map scopes = securityInfo == null ? new HashMap() : securityInfo.getScopes();
		for (Iterator iter = scopes.values().iterator(); iter.hasNext();) {
			AuthorizationScope scope = (AuthorizationScope) iter.next();
			List items = scope.getItems();
			for(Iterator iter2 = items.iterator(); iter2.hasNext();) {
				AuthorizationScopeItem item = (AuthorizationScopeItem) iter2.next();
				if (item.getType() == AuthorizationScopeItem.FLOWACT_TYPE) {
					if (pdid != null && pdid.equals(item.getPdid())) {
						if (adid != null && adid.equals(item.getAdid())) {
							validScopeIds.add(item.getScopeUuid());
						}
					}
				}
			}
		}
		if (validScopeIds.isEmpty()) {
			// no security set for the activity: every field is editable, as the runtime shows it
			for (Iterator iter = props.iterator(); iter.hasNext();) {
				canEditItemIds.add(((Property) iter.next()).getName());
			}
		}
		Iterator iter1 = validScopeIds.iterator();
		while (iter1.hasNext()) {
			String scopeId = (String) iter1.next();
			for (Iterator iter2 = props.iterator(); iter2
					.hasNext();) {
				Property property = (Property) iter2.next();
				String name = property.getName();
				// Authorizations are keyed by scope id, "_" and property name, so scope "s1" and
				// property "title" give "s1_title".
				String fullId = scopeId + "_" + name;
				AuthorizationInfo auInfo = securityInfo
						.getAuthorizationInfo(fullId);
				// A property without an authorization counts as editable. One marked not editable
				// still counts when its condition set is non-empty, and being editable in any
				// valid scope is enough because results are unioned.
				if (auInfo != null && !auInfo.isEditable()) {
					if (auInfo != null && !auInfo.isEditable() && auInfo.getConditionSet() != null
					&& auInfo.getConditionSet().size() > 0) {
						canEditItemIds.add(name);
					}
					continue;
				} else {
					canEditItemIds.add(name);
				}
			}
		}
		
		return canEditItemIds;
	}

	/**
	 * 获取主对象数据
	 * @param model
	 * @param uuid
	 * @return
	 * @throws MFormException 
	 */
	public DataObject getMainObj(FormModel model, String uuid) throws MFormException {
		// The entity name comes from the last DataObject variable ending in "EntityVar", since the
		// loop does not stop at the first match.
		DataObject mainObj = null;
		List<FormVariable> formVars = model.getFormVariables();
		String entityName = "";
		String mainFormVarId = "";
		boolean iscurSub = false;
		String targetVar = "";
		for (FormVariable variable : formVars) {
			if ("DataObject".equals(variable.getType()) 
					&& variable.getId().endsWith("EntityVar")) {
				entityName = variable.getEntity();
			}
		}
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if (entityName == null || entityName.trim().length() == 0) {
			// Without such a variable, the flow business record with this uuid decides: type 1
			// maps to the document-instance entity, and any other type leaves the name blank, so
			// null is returned.
			DataObject flowBizObj = dataService.load("office.flow.MoFlowBizInfo", uuid);
			int type = flowBizObj.getInt("type");
			if (type == 1) {	// 公文实例
				entityName = "office.document.common.DocInstanceBO";
			}
		}
		// A blank entity name means no main object can be loaded.
		if (entityName == null || entityName.trim().length() == 0) {
			return null;
		}
		mainObj = dataService.load(entityName, uuid);
		return mainObj;
	}
	
	/**
	 * Doubles every single quote, so "a'b" becomes "a''b"; null is returned unchanged.
	 */
	private static String escapeHqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Reads the service from the session map under "ExecutionService" and returns null when it is
	 * absent.
	 */
	private MFExecutionService getExecutionService() {
		final Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MFExecutionService service = (MFExecutionService) map.get("ExecutionService");
		return service;
	}
	
	/**
	 * 清空数据接入字段录入的数据
	 * @param model
	 * @param mBizId
	 */
	public void clearInMappingItems(final FormModel model, String mBizId) {
		// The form id is taken from the formId request parameter.
		String formId = MFormContext.getParameter("formId");
		this.clearInMappingItems(model, mBizId, formId);
		
	}
	
	/**
	 * 清空数据接入字段录入的数据
	 * @param model
	 * @param mBizId
	 */
	public void clearInMappingItems(final FormModel model, String mBizId, String formId) {
		List inMappings = model.getInMappings();
		List<FormVariable> formVars = model.getFormVariables();
		final MFacesContext executionContext = MFacesContext.getCurrentInstance();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List dynamicProIds = new ArrayList();
		List<FormTrigger> triggers = new ArrayList<FormTrigger>();
		try {
			// Triggers come from the latest model for formId, not from the model argument. A null
			// model returns with no changes, and a lookup exception is printed and leaves the
			// trigger list empty, so nothing is cleared.
			final FormModel curModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			if (curModel == null) {
				return ;
			}
			triggers = curModel.getTriggers();
		} catch (MFormException e1) {
			e1.printStackTrace();
		}
		// Only triggers with beforeControl "true" count. In each target form, the first
		// pre-deduction formula's dependencyPro is searched in the elseResult text of every
		// formula with setType "0", and each match's id is collected. For example, dependencyPro
		// "mainVar.amount" found in formula f2's elseResult adds "f2". "continue loop" then moves
		// to the next trigger, so later pre-deduction formulas of the same form are ignored.
		loop : for (FormTrigger trigger : triggers) {
			if ("true".equals(trigger.getBeforeControl())) {
				String targetFormId = trigger.getTargetFormId();
				try {
					final FormModel targetModel = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);
					List<FormulaItems> formulaList = targetModel.getFormulas();
					for (Iterator iterator = formulaList.iterator(); iterator
							.hasNext();) {
						FormulaItems formula = (FormulaItems) iterator.next();
						String id = formula.getId();
						boolean preDeduction = formula.isPreDeduction();
						if (preDeduction) {
							String dependencyPro = formula.getDependencyPro();
							int index = dependencyPro.indexOf(".");
							for (FormulaItems formula2 : formulaList) {
								FormulaModel formulaModel = formula2.getFormulaModel();
								if ("0".equals(formulaModel.getSetType())) {
									String value = formulaModel.getElseResult();
									if (value != null && value.indexOf(dependencyPro) >= 0) {
										String proId = formula2.getId();
										dynamicProIds.add(proId);
									}
								}
							}
							continue loop;
						}
					}
				} catch (MFormException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Nothing is loaded or saved unless at least one formula id was collected.
		if (dynamicProIds != null && dynamicProIds.size() > 0) {
			// 动态更新条件时，清空相关的字段
			final Map map = new HashMap();
			for (Iterator iter = inMappings.iterator(); iter.hasNext();) {
				DataInMapping mapping = (DataInMapping) iter.next();
				// Only mappings of type "0" or "1" are considered.
				if (!"0".equals(mapping.getMappingType()) && !"1".equals(mapping.getMappingType())) {
					continue;
				}
				List<DataMapping> propertyList = mapping.getPropetyList();
				if (propertyList != null && propertyList.size() > 0) {
					String gridId = "";
					for (int h = 0; h < propertyList.size(); h ++) {
						DataMapping dataMapping = propertyList.get(h);
						String fromId = dataMapping.getFromId();
						String toId = dataMapping.getToId();
						// Both ids are expected in "var.prop" form, and index 1 is the property
						// part.
						String[] fromIdArr = fromId.split("\\.");
						String[] toIdArr = toId.split("\\.");
						String fromProName = fromIdArr[1];
						String toProNam = toIdArr[1];
						// The full target id is compared with the collected formula ids, and on a
						// match the source property is cleared: "subVar.price" clears "price" on
						// subVar's data.
						if (dynamicProIds.contains(toId)) {
							// 数据接入与动态值
							String varId = fromIdArr[0];
							String propId = fromProName;
							for (Iterator iter2 = formVars.iterator(); iter2
									.hasNext();) {
								FormVariable formVariable = (FormVariable) iter2
										.next();
								if (varId != null && varId.equals(formVariable.getId())) {
									if ("DataObject".equals(formVariable.getType())) {
										DataObject mainObj = (DataObject) map.get(formVariable.getId());
										if (mainObj == null) {
											// A DataObject variable is loaded with mBizId as its
											// key, detached, and then has the property nulled.
											mainObj = dataService.load(formVariable.getEntity(), mBizId);
											dataService.detach(mainObj);
										}
										if (mainObj != null) {
											map.put(formVariable.getId(), mainObj);
											mainObj.set(propId, null);
										}
										// Skips the list handling below for DataObject variables.
										continue;
									}
									List list = (List) map
											.get(formVariable.getId());
									if (list == null) {
										// Any other variable is treated as child rows whose rBizId
										// equals mBizId, queried once and each row detached.
										list = dataService.queryList(" from "
												+ formVariable.getEntity()
												+ " where rBizId='" + escapeHqlLiteral(mBizId)
												+ "' ", null);
										for (Iterator iter3 = list.iterator(); iter3
												.hasNext();) {
											DataObject dObj = (DataObject) iter3
													.next();
											dataService.detach(dObj);
										}
									}
									if (list != null) {
										map.put(formVariable.getId(), list);
										for (Iterator iter3 = list.iterator(); iter3
												.hasNext();) {
											DataObject subData = (DataObject) iter3
													.next();
											subData.set(propId, null);
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Single objects are saved with saveOrUpdate and lists with saveOrUpdateBatch.
			for (Iterator iter2 = map.keySet().iterator(); iter2.hasNext();) {
				String key = (String) iter2.next();
				Object obj = map.get(key);
				if (obj instanceof DataObject) {
					dataService.saveOrUpdate(obj);
				} else if (obj instanceof List) {
					List list  = (List) obj;
					if (list != null) {
						dataService.saveOrUpdateBatch(list);
					}
				}
			}
		}
	}
}

/*
 * Rewrites a form model in place so that it points at a new business entity name. Each string
 * field that can hold the old name oldMid has every occurrence replaced with newMid through
 * replaceStr, and entity class names in the component tree are also moved into the package given
 * by path. convertFormModel works through hidden inputs, authorization items, the component tree
 * (walked recursively by handleSubComponent), validations, the union key, data-in mappings,
 * formulas and triggers, all read from newModel. It also replaces whatever the submit-init event
 * held with the single load operation that addSubmitEvent builds.
 */
package com.gallarel.form.designer.util;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName:FormModelUtils
 * @Description: 表单造数器的FormModel对象的辅助工具类
 * 
 */
public class FormModelUtils {

	/**
	 * @Title:convertFormModel
	 * @Description: 将旧的FormModel对象转换为新的FormModel对象
	 * @param oldModel
	 *            : 旧的FormModel对象
	 * @param newModel
	 *            : 新的FormModel对象
	 * @param oldDatasources
	 *            :旧的数据源信息
	 * @param newDatasources
	 *            ：新的数据源信息
	 * @param path
	 *            ：新的表单业务实体所在的包名，例如：com.gallarel.form.test
	 * @param oldMid
	 *            ：原表单的业务实体名称，例如：Leave
	 * @param newMid
	 *            ：造数器表单的业务实体名称
	 */
	public void convertFormModel(FormModel oldModel, FormModel newModel, Map<String, List> oldDatasources, Map<String, List> newDatasources, String path, String oldMid, String newMid) {

		// Every list read from newModel here and below is iterated without a null check, so each
		// must be non-null, even when empty.
		List inputHiddens = newModel.getInputHiddens();
		Iterator iter = inputHiddens.iterator();
		while (iter.hasNext()) {
			InputHidden item = (InputHidden) iter.next();
			String value = (String) item.getValue();
			if (value != null && value.trim().length() > 0) {
				value = replaceStr(value, oldMid, newMid);
				((MUIInput) item).setValue(value);
			}
		}
		// Both the id and the name of each authorization item are renamed; for example, with
		// Leave→X the id "Leave_edit" becomes "X_edit".
		List authItems = newModel.getAuthorizationItems();
		Iterator authIter = authItems.iterator();
		while (authIter.hasNext()) {
			AuthorizationItem item = (AuthorizationItem) authIter.next();
			String authId = item.getId();
			if (authId != null && authId.trim().length() > 0) {
				authId = replaceStr(authId, oldMid, newMid);
				item.setId(authId);
			}
			String authName = item.getName();
			if (authName != null && authName.trim().length() > 0) {
				authName = replaceStr(authName, oldMid, newMid);
				item.setName(authName);
			}
		}
		// Starts the recursive walk from the view root; the root's own fields are not rewritten,
		// only its descendants.
		handleSubComponent(newModel.getViewRoot(), path, oldMid, newMid);
		List<FormVariable> variables = newModel.getFormVariables();
		String entityPath = null;
		// If several variables match, the last one in list order wins; if none match, entityPath
		// stays null and the load operation gets a null entityname input.
		for (FormVariable curFormVar : variables) {
			if (curFormVar.getEntity() != null && curFormVar.getId().endsWith("EntityVar")) {
				entityPath = curFormVar.getEntity();
			}
		}

		newModel.getSubmitInitEvent();
		// Clearing first leaves exactly one operation in the submit-init event, bound to newMid +
		// "EntityVar"; for example, newMid "X" gives "XEntityVar".
		newModel.getSubmitInitEvent().getOperations().clear();
		Operation operation = this.addSubmitEvent(newMid + "EntityVar", entityPath);
		newModel.getSubmitInitEvent().getOperations().add(operation);

		// convert validation
		List<Validation> validationList = newModel.getValidations();
		for (Validation validation : validationList) {
			String adValidation = validation.getAdValidation();
			if (adValidation != null && adValidation.trim().length() > 0) {
				// Only non-blank validation text is rewritten; blank or null values are kept as
				// they are.
				adValidation = replaceStr(adValidation, oldMid, newMid);
				validation.setAdValidation(adValidation);
			}
		}

		// convert:unionPK
		String unionPk = newModel.getUnionPK();
		if (unionPk != null && unionPk.trim().length() > 0) {
			// A union key such as "Leave.id,Leave.code" becomes "X.id,X.code" when Leave→X,
			// because every occurrence is replaced, not just the first.
			unionPk = replaceStr(unionPk, oldMid, newMid);
			newModel.setUnionPK(unionPk);
		}

		// Convert Datain
		List<DataInMapping> dataInMappingList = newModel.getInMappings();
		for (DataInMapping dataInMapping : dataInMappingList) {
			String triggerName = dataInMapping.getTriggerProName();
			if (triggerName != null && triggerName.trim().length() > 0) {
				triggerName = replaceStr(triggerName, oldMid, newMid);
				dataInMapping.setTriggerProName(triggerName);
			}
			String popupCondition = dataInMapping.getPopupCondition();
			if (popupCondition != null && popupCondition.trim().length() > 0) {
				popupCondition = replaceStr(popupCondition, oldMid, newMid);
				dataInMapping.setPopupCondition(popupCondition);
			}
			String formId = dataInMapping.getFormId();
			// formId is passed through without a guard; this is harmless, because replaceStr hands
			// back null or blank input unchanged.
			formId = replaceStr(formId, oldMid, newMid);
			dataInMapping.setFormId(formId);

			List<DataMapping> conditionList = dataInMapping.getConditionList();
			// Both ends of each condition mapping are renamed, so pairs that refer to each other
			// still match after the rename.
			for (DataMapping dataMapping : conditionList) {
				String dataMapping_formId = dataMapping.getFromId();
				dataMapping_formId = replaceStr(dataMapping_formId, oldMid, newMid);
				dataMapping.setFromId(dataMapping_formId);

				String toId = dataMapping.getToId();
				toId = replaceStr(toId, oldMid, newMid);
				dataMapping.setToId(toId);
			}

			List<DataMapping> propetyList = dataInMapping.getPropetyList();
			// Property mappings get the same from/to rewrite as the condition mappings above.
			for (DataMapping dataMapping : propetyList) {
				String dataMapping_formId = dataMapping.getFromId();
				dataMapping_formId = replaceStr(dataMapping_formId, oldMid, newMid);
				dataMapping.setFromId(dataMapping_formId);

				String toId = dataMapping.getToId();
				toId = replaceStr(toId, oldMid, newMid);
				dataMapping.setToId(toId);
			}
		}

		// convert formula
		List<FormulaItems> formulaList = newModel.getFormulas();
		for (FormulaItems formulaItem : formulaList) {
			String id = formulaItem.getId();
			// The id and dependencyPro are rewritten unconditionally, which relies on replaceStr's
			// handling of null and blank values.
			id = replaceStr(id, oldMid, newMid);
			formulaItem.setId(id);

			String formula = formulaItem.getFormula();
			if (formula != null && formula.trim().length() > 0) {
				formula = replaceStr(formula, oldMid, newMid);
				formulaItem.setFormula(formula);
			}
			String dependencyPro = formulaItem.getDependencyPro();
			dependencyPro = replaceStr(dependencyPro, oldMid, newMid);
			formulaItem.setDependencyPro(dependencyPro);

			// Every formula item must carry a formula model, since getElseResult is called on it
			// directly.
			FormulaModel formulaModel = formulaItem.getFormulaModel();
			String elseResult = formulaModel.getElseResult();
			if (elseResult != null && elseResult.trim().length() > 0) {
				elseResult = replaceStr(elseResult, oldMid, newMid);
				formulaModel.setElseResult(elseResult);
			}
			List<IfModel> ifList = formulaModel.getIfList();
			// A null if-list is skipped, so a formula with only an else result still converts.
			if (ifList != null) {
				Iterator ifIter = ifList.iterator();
				while (ifIter.hasNext()) {
					IfModel ifModel = (IfModel) ifIter.next();
					String ifCondition = ifModel.getIfCondition();
					if (ifCondition != null && ifCondition.trim().length() > 0) {
						ifCondition = replaceStr(ifCondition, oldMid, newMid);
						ifModel.setIfCondition(ifCondition);
					}
					String result = ifModel.getIfResult();
					if (result != null && result.trim().length() > 0) {
						result = replaceStr(result, oldMid, newMid);
						ifModel.setIfResult(result);
					}
				}
			}
		}

		// 自定义触发器
		List<FormTrigger> triggerList = newModel.getTriggers();
		for (FormTrigger formTrigger : triggerList) {
			String targetFormId = formTrigger.getTargetFormId();
			// The target form id, plus the from id, to id and non-blank condition of every mapping
			// in both copy lists, are renamed in the same way.
			targetFormId = replaceStr(targetFormId, oldMid, newMid);
			formTrigger.setTargetFormId(targetFormId);

			List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
			for (DataMapping dataMapping : conditionCopyList) {

				String dataMapping_formId = dataMapping.getFromId();
				dataMapping_formId = replaceStr(dataMapping_formId, oldMid, newMid);
				dataMapping.setFromId(dataMapping_formId);

				String toId = dataMapping.getToId();
				toId = replaceStr(toId, oldMid, newMid);
				dataMapping.setToId(toId);

				String condition = dataMapping.getCondition();
				if (condition != null && condition.trim().length() > 0) {
					condition = replaceStr(condition, oldMid, newMid);
					dataMapping.setCondition(condition);
				}
			}
			List<DataMapping> copyList = formTrigger.getCopyList();
			// The plain copy list gets the same three-field rewrite as the condition copy list
			// above.
			for (DataMapping dataMapping : copyList) {

				String dataMapping_formId = dataMapping.getFromId();
				dataMapping_formId = replaceStr(dataMapping_formId, oldMid, newMid);
				dataMapping.setFromId(dataMapping_formId);

				String toId = dataMapping.getToId();
				toId = replaceStr(toId, oldMid, newMid);
				dataMapping.setToId(toId);

				String condition = dataMapping.getCondition();
				if (condition != null && condition.trim().length() > 0) {
					condition = replaceStr(condition, oldMid, newMid);
					dataMapping.setCondition(condition);
				}
			}
		}
	}

	/**
	 * Builds a service operation that calls load on DataService with two String inputs:
	 * entityname, set to entityPath, and id, taken from the request parameter mFlowBizId. The
	 * DataObject it returns is bound to the EL expression #{formVarName}.
	 */
	public Operation addSubmitEvent(String formVarName, String entityPath) {
		Operation operation = new Operation();
		operation.setName("load");
		operation.setService("DataService");
		operation.setMethodName("load");
		operation.setType("service");
		// The condition is an EL expression over the request parameters mFlowBizId and piid, kept
		// as plain text here.
		operation.setCondition("#{param.mFlowBizId!=null and param.piid!=''}");
		List inputs = new ArrayList();
		InputPO input = new InputPO();
		input.setName("entityname");
		input.setType("String");
		input.setToType("String");
		input.setValue(entityPath);
		inputs.add(input);

		input = new InputPO();
		input.setName("id");
		input.setType("String");
		input.setToType("String");
		input.setValue("#{param.mFlowBizId}");
		inputs.add(input);
		operation.setInputs(inputs);

		ReturnPO returnPO = new ReturnPO();
		returnPO.setType("DataObject");
		// A trailing dot is dropped before wrapping; for example, "XEntityVar." (11 chars) is
		// trimmed, cut to substring(0, 10) = "XEntityVar", and gives "#{XEntityVar}". The check
		// runs on the untrimmed value, so "XEntityVar. " with a trailing space is left unchanged.
		if (formVarName != null && formVarName.endsWith(".")) {
			formVarName = formVarName.trim();
			formVarName = formVarName.substring(0, formVarName.trim().length() - 1);
		}
		returnPO.setValue("#{" + formVarName + "}");
		operation.setReturnPO(returnPO);
		return operation;
	}

	/**
	 * @Title:handleSubComponent
	 * @Description:递归处理控件树上的控件
	 * @param component
	 *            :控件树根
	 * @param path
	 *            ：新的表单业务实体所在的包名，例如：com.gallarel.form.test
	 * @param oldMid
	 *            ：原表单的业务实体名称，例如：Leave
	 * @param newMid
	 *            ：造数器表单的业务实体名称
	 */
	private void handleSubComponent(MUIComponent component, String path, String oldMid, String newMid) {
		// Handles only the direct children of component, choosing the fields to rewrite by each
		// child's type, and then recurses into any child that has children. The input and
		// custom-component branches end in continue, which skips the later type checks and the
		// recursion for those children.
		List children = component.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			// handle subcom
			// id和value配置；输入控件和自定义控件不再处理其子控件
			if (subCom instanceof MUIInput && !(subCom instanceof DataCell)) {
				String id = ((MUIInput) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((MUIInput) subCom).setId(id);
				}
				String value = (String) ((MUIInput) subCom).getValue();
				if (value != null && value.trim().length() > 0) {
					value = replaceStr(value, oldMid, newMid);
					((MUIInput) subCom).setValue(value);
				}
				continue;
			} else if (subCom instanceof CustomComponent) {
				String type = ((CustomComponent) subCom).getCustomType();
				// Only these listed custom types get their id and propertyA renamed; custom
				// components of any other type are left as they are and are still not descended
				// into.
				if ("userSelect".equals(type) || "usersSelect".equals(type) || "depSelect".equals(type) || "depsSelect".equals(type) || "singleFile".equals(type) || "multiFile".equals(type)
						|| "relativeArchive".equals(type)) {
					String id = ((CustomComponent) subCom).getId();
					if (id != null && id.trim().length() > 0) {
						id = replaceStr(id, oldMid, newMid);
						((CustomComponent) subCom).setId(id);
					}
					String propertyA = ((CustomComponent) subCom).getPropertyA();
					if (propertyA != null && propertyA.trim().length() > 0) {
						propertyA = replaceStr(propertyA, oldMid, newMid);
						((CustomComponent) subCom).setPropertyA(propertyA);
					}
				}
				continue;
			} else if (subCom instanceof OutputLabel) { // OutputLabel
				String id = ((OutputLabel) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((OutputLabel) subCom).setId(id);
				}
				String name = ((OutputLabel) subCom).getName();
				if (name != null && name.trim().length() > 0) {
					name = replaceStr(name, oldMid, newMid);
					((OutputLabel) subCom).setName(name);
				}
			}

			// EditList迭代器：
			if (subCom instanceof EditList) {
				String id = ((EditList) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((EditList) subCom).setId(id);
				}
				String entity = ((EditList) subCom).getEntity();
				if (entity != null && entity.trim().length() > 0) {
					entity = replaceStr(entity, oldMid, newMid);
					// The name is renamed first and then given the new package; for example, with
					// Leave→X and path "com.gallarel.form.test", "com.old.Leave" becomes
					// "com.gallarel.form.test.X". A name with no dot gives index -1, so the whole
					// name is appended after path.
					int index = entity.lastIndexOf(".");
					entity = path + "." + entity.substring(index + 1);
					((EditList) subCom).setEntity(entity);
				}
			}

			// queryFrom迭代器
			if (subCom instanceof QueryForm) {
				// QueryForm has only its entity rewritten; its id is not touched.
				String entity = ((QueryForm) subCom).getEntity();
				if (entity != null && entity.trim().length() > 0) {
					entity = replaceStr(entity, oldMid, newMid);
					int index = entity.lastIndexOf(".");
					entity = path + "." + entity.substring(index + 1);
					((QueryForm) subCom).setEntity(entity);
				}
			}

			// dataGrid迭代器
			if (subCom instanceof DataGrid) {
				// A data grid has its id, name, entity and allDataEL rewritten, with the entity
				// moved into the package given by path in the same way as for EditList.
				String id = ((DataGrid) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((DataGrid) subCom).setId(id);
				}
				String name = ((DataGrid) subCom).getName();
				if (name != null && name.trim().length() > 0) {
					name = replaceStr(name, oldMid, newMid);
					((DataGrid) subCom).setName(name);
				}
				String entity = ((DataGrid) subCom).getEntity();
				if (entity != null && entity.trim().length() > 0) {
					entity = replaceStr(entity, oldMid, newMid);
					int index = entity.lastIndexOf(".");
					entity = path + "." + entity.substring(index + 1);
					((DataGrid) subCom).setEntity(entity);
				}
				String allDataEL = ((DataGrid) subCom).getAllDataEL();
				if (allDataEL != null && allDataEL.trim().length() > 0) {
					allDataEL = replaceStr(allDataEL, oldMid, newMid);
					((DataGrid) subCom).setAllDataEL(allDataEL);
				}
			}

			// dataCell迭代器
			if (subCom instanceof DataCell) {
				// DataCell is an MUIInput, but the first branch excludes it, so it reaches this
				// point, has its id and propertyName renamed, and still has its children visited.
				String id = ((DataCell) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((DataCell) subCom).setId(id);
				}
				String propertyName = ((DataCell) subCom).getPropertyName();
				if (propertyName != null && propertyName.trim().length() > 0) {
					propertyName = replaceStr(propertyName, oldMid, newMid);
					((DataCell) subCom).setPropertyName(propertyName);
				}
			}

			// dataList 迭代器
			if (subCom instanceof DataList) {
				String id = ((DataList) subCom).getId();
				if (id != null && id.trim().length() > 0) {
					id = replaceStr(id, oldMid, newMid);
					((DataList) subCom).setId(id);
				}
				String entityType = ((DataList) subCom).getEntityType();

				if (entityType != null && entityType.trim().length() > 0) {
					// Under the non-blank guard, StringUtils.replace has the same effect that
					// replaceStr would have.
					entityType = StringUtils.replace(entityType, oldMid, newMid);
					int index = entityType.lastIndexOf(".");
					entityType = path + "." + entityType.substring(index + 1);
					((DataList) subCom).setEntityType(entityType);
				}
				String value = (String) ((DataList) subCom).getValue();
				if (value != null && value.trim().length() > 0) {
					value = replaceStr(value, oldMid, newMid);
					((DataList) subCom).setValueStr(value);
				}
			}

			/**
			 * 处理工具栏按钮的onclick属性
			 */
			if (subCom instanceof ToolBarItem && subCom.getParent().getParent() instanceof EditList) {
				String onclick = ((ToolBarItem) subCom).getOnclick();
				if (onclick != null) {
					onclick = StringUtils.replace(onclick, oldMid, newMid);
					((ToolBarItem) subCom).setOnclick(onclick);
				}
			}

			if (subCom instanceof ToolBarItem && subCom.getParent().getParent() instanceof DataList) {
				String onclick = ((ToolBarItem) subCom).getOnclick();
				if (onclick != null) {
					onclick = StringUtils.replace(onclick, oldMid, newMid);
					((ToolBarItem) subCom).setOnclick(onclick);
				}
			}

			// Recursion depth follows the depth of the component tree, and each child is visited
			// once per call.
			if (subCom.getChildCount() > 0) {
				handleSubComponent(subCom, path, oldMid, newMid);
			}
		}
	}

	/**
	 * Creates an Object-typed EL value expression from the current faces context, so this needs a
	 * current context instance to exist when it is called.
	 */
	private ValueExpression createValueExpression(String expStr) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		return context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), expStr, Object.class);
	}

	/**
	 * @Title:replaceStr
	 * @Description:查找str中所有子字符串，并用toStr字符替换
	 * @param str
	 *            :原字符串
	 * @param fromStr
	 *            :需替换的字符
	 * @param toStr
	 *            ：替换为的字符
	 */
	public String replaceStr(String str, String fromStr, String toStr) {
		// Null or whitespace-only input is returned as it is, which lets callers pass values
		// through without guarding them.
		if (str == null || str.trim().length() == 0) {
			return str;
		}

		// commons-lang StringUtils.replace swaps every non-overlapping occurrence and returns the
		// text unchanged when fromStr is null or empty or toStr is null; for example,
		// "LeaveEntityVar.name" with Leave→X gives "XEntityVar.name".
		str = StringUtils.replace(str, fromStr, toStr);
		return str;
	}

	/**
	 * Unlike replaceStr, this uses String.replace, so a null fromStr or toStr throws a
	 * NullPointerException whenever str is non-blank.
	 */
	public String replaceEntityStr(String str, String fromStr, String toStr) {
		if (str == null || str.trim().length() == 0) {
			return str;
		}
		StringBuffer returnStr = new StringBuffer();		
		// Only the part before the first dot is renamed; for example "Leave.name" with Leave→X
		// gives "X.name". A string with no dot is all entity name and renamed whole; one that
		// starts with a dot is returned as it is.
		if (str.indexOf(".") > 0) {
			String beginStr = str.substring(0, str.indexOf(".")).replace(fromStr, toStr);
			String endStr = str.substring(str.indexOf("."));
			returnStr.append(beginStr);
			returnStr.append(endStr);
		} else {
			returnStr.append(str.indexOf(".") < 0 ? str.replace(fromStr, toStr) : str);
		}		
		return returnStr.toString();
	}

}

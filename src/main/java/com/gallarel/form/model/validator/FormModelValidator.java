/*
 * Checks a form model before use, collecting errors and warnings and returning them in a
 * FormValidationResult. validateModel runs the form-level checks, then hands the view root to
 * validateComponent, which walks the component tree depth-first. At each node it picks one check
 * by the first matching component type, then recurses into the node's children. The errors list,
 * the warnings list and an entity-to-properties cache are created once per validateModel call and
 * shared by every recursive call, so messages come out in tree order and each entity's properties
 * are fetched at most once per run. getInfo turns a component or a plain label into a
 * ValidateInfo.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.component.MUIViewRoot;

public class FormModelValidator {
	/**
	 * Builds the two lists and the property cache, runs the checks, and wraps the lists in a
	 * result whose error flag is set when any error was recorded.
	 */
	public FormValidationResult validateModel(FormModel model) {
		MUIViewRoot root = model.getViewRoot();
		List errors = new ArrayList();
		List warns = new ArrayList();
		if (model.getEnableForm() && CommonUtil.isNullOrEmpty(model.getFormId())) {
			errors.add(getInfo("表单", ERROR, "缺少表单编码"));
		}
		// The main-table check runs only when getCurPhase returns 4; other values skip it
		// entirely.
		int curPhase = com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase();
		if (curPhase == 4) {
			boolean isExistMainVar = false;
			List variables = model.getFormVariables();
			Iterator iter = variables.iterator();
			while (iter.hasNext()) {
				FormVariable variable = (FormVariable) iter.next();
				// Any one form variable whose id ends with "EntityVar" satisfies the check, and
				// duplicates change nothing; an empty variable list fails it.
				if (variable.getId().endsWith("EntityVar")) {
					isExistMainVar = true;
				}
			}
			if (!isExistMainVar) {
				// This finding goes to the warnings list even though it is labelled with the ERROR
				// type, so it does not set the result's error flag.
				warns.add(getInfo("表单", ERROR, "数据源缺少主表定义"));
			}
		}
		HashMap entitys = new HashMap();
		validateComponent(model, root, errors, warns, entitys);
		FormValidationResult result = new FormValidationResult();
		result.setErrors(errors);
		result.setWarns(warns);
		return result;
	}

	/**
	 * The else-if chain means a component gets only the checks of the first type it matches, so a
	 * type tested earlier hides later branches for its subclasses. The children are visited
	 * afterwards whichever branch ran.
	 */
	public void validateComponent(FormModel model, MUIComponent component, List errors, List warns, HashMap entitys) {
		if ((component instanceof QueryList)) {
			String entity = ((QueryList) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
		} else if ((component instanceof EditList)) {
			String entity = ((EditList) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
		} else if ((component instanceof EditForm)) {
			String entity = ((EditForm) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
		} else if ((component instanceof QueryView)) {
			String entity = ((QueryView) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
		} else if ((component instanceof DataView)) {
			String entity = ((DataView) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
			// A DataView needs an entity, a tile property and an image URL prefix; each one that
			// is missing adds its own error.
			String titleProperty = ((DataView) component).getTileProperty();
			if (CommonUtil.isNullOrEmpty(titleProperty)) {
				errors.add(getInfo(component, ERROR, "缺少tile列属性名设置"));
			}
			String imgPrefix = ((DataView) component).getImageURLPrefix();
			if (CommonUtil.isNullOrEmpty(imgPrefix)) {
				errors.add(getInfo(component, ERROR, "缺少图片前缀设置"));
			}
		} else if ((component instanceof DataGrid)) {
			DataGrid dataGrid = (DataGrid) component;
			String entity = dataGrid.getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
			// A grid with no data row, or a data row with no children, only warns, while a missing
			// entity is an error.
			if ((dataGrid.getDataRow() == null) || (dataGrid.getDataRow().getChildCount() == 0)) {
				warns.add(getInfo(component, WARN, "缺少数据项"));
			}
		} else if ((component instanceof QueryForm)) {
			String entity = ((QueryForm) component).getEntity();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
		} else if ((component instanceof DataList)) {
			DataList dataList = (DataList) component;
			if (CommonUtil.isNullOrEmpty(dataList.getRowIndexVar())) {
				errors.add(getInfo(component, ERROR, "缺少行号对应变量声明"));
			}
		} else if ((component instanceof DynamicTreeNode)) {
			// A dynamic tree node reports each of its four required settings separately, so one
			// node can add up to four errors.
			String entity = ((DynamicTreeNode) component).getEntityType();
			if (CommonUtil.isNullOrEmpty(entity)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象属性"));
			}
			String entityId = ((DynamicTreeNode) component).getEntityId();
			if (CommonUtil.isNullOrEmpty(entityId)) {
				errors.add(getInfo(component, ERROR, "缺少业务对象主键属性"));
			}
			String relationPro = ((DynamicTreeNode) component).getRelationProperty();
			if (CommonUtil.isNullOrEmpty(relationPro)) {
				errors.add(getInfo(component, ERROR, "缺少关联编码属性"));
			}
			String rootId = ((DynamicTreeNode) component).getRootEntityId();
			if (CommonUtil.isNullOrEmpty(rootId)) {
				errors.add(getInfo(component, ERROR, "缺少树根节点值"));
			}
		} else if ((component instanceof MUISelectOne)) {
			MUISelectOne one = (MUISelectOne) component;
		} else if ((component instanceof MUISelectMany)) {
			MUISelectMany many = (MUISelectMany) component;
		} else if ((component instanceof DataCell)) {
			DataCell dataCell = (DataCell) component;
			// Only cells marked as property cells need a property name; other cells pass
			// regardless.
			if ((dataCell != null) && (dataCell.getIsProperty())
					&& (CommonUtil.isNullOrEmpty(dataCell.getPropertyName()))) {
				errors.add(getInfo(component, ERROR, "缺少关联属性设置"));
			}
		} else if ((component instanceof FormEvent)) {
			FormEvent formEvent = (FormEvent) component;
			List ops = formEvent.getOperations();
			Iterator opIter = ops.iterator();
			while (opIter.hasNext()) {
				Operation op = (Operation) opIter.next();
				// An operation is incomplete only when both its service name and its location are
				// empty; either one alone is enough. The message names the event's parent
				// component, because the operation itself is not a component.
				if ((CommonUtil.isNullOrEmpty(op.getServiceName()))
						&& (CommonUtil.isNullOrEmpty(op.getLocation()))) {
					errors.add(getInfo("操作[所属组件:" + formEvent.getParent().getId() + "]", ERROR, "属性配置不完整"));
				}
			}
		} else if ((component instanceof MUIInput)) {
			MUIInput input = (MUIInput) component;
			// An input with no value binding warns unless it has a QueryField child, since query
			// items are allowed to be unbound.
			if (input.getValue() == null) {
				if (!isQueryItem(input)) {
					warns.add(getInfo(component, WARN, "未做值绑定"));
				}
			} else if (input.getValue() != null) {
				// The value is cast to String and trimmed; only values wrapped in "#{" and "}" are
				// inspected, and literal values pass without checks.
				String elStr = (String) input.getValue();
				elStr = elStr.trim();
				if ((elStr.startsWith("#{")) && (elStr.endsWith("}"))) {
					// strip the "#{" and "}" around the EL expression
					elStr = elStr.substring(2);
					elStr = elStr.substring(0, elStr.length() - 1);

					// For "#{order.customer.name}" the inner text is "order.customer.name", index
					// is 5 and var is "order". An expression with no dot, or one that starts with
					// a dot, is not checked further.
					int index = elStr.indexOf(".");
					if (index > 0) {
						String var = elStr.substring(0, index);
						// Bindings to "rowData" are skipped, since that name is not looked up
						// among the form variables.
						if (!"rowData".equals(var)) {
							List formVariables = model.getFormVariables();
							FormVariable formVariable = null;
							boolean isExist = false;
							String entity = "";
							Iterator iter = formVariables.iterator();
							while (iter.hasNext()) {
								FormVariable variableObj = (FormVariable) iter.next();
								if (var.equals(variableObj.getId())) {
									formVariable = variableObj;
									entity = variableObj.getEntity();
									isExist = true;
									break;
								}

							}

							// An unknown variable leaves entity as "", so the property check below
							// is skipped for it.
							if (!isExist) {
								warns.add(getInfo(component, WARN, "绑定的变量不是表单变量:" + input.getValue()));
							}
							if ((CommonUtil.isZR()) && (entity != null) && (entity.trim().length() > 0)) {
								// Only the first property segment is checked: for
								// "order.customer.name" pName becomes "customer".
								String pName = elStr.substring(index + 1);
								if (pName.indexOf(".") > 0) {
									pName = pName.substring(0, pName.indexOf("."));
								}
								// entity properties are cached per entity name
								List properties = (List) entitys.get(entity);
								// A cache miss asks the form store for the entity's properties and
								// stores them under the entity name, so later inputs bound to the
								// same entity reuse the list.
								if (properties == null) {
									FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
									properties = formStore.getEntityPropsByName(entity);
									entitys.put(entity, properties);
								}
								isExist = false;
								Iterator propIter = properties.iterator();
								while (propIter.hasNext()) {
									PropertyBasicInfo p = (PropertyBasicInfo) propIter.next();
									// The match compares each property's getMid value with the
									// segment, case-sensitively.
									if (p.getMid().equals(pName)) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									warns.add(getInfo(component, WARN, "绑定的变量属性不存在:" + input.getValue()));
								}
							}
						}
					}
				}
			}
		}
		// Non-component children are skipped; only MUIComponent children are validated
		// recursively.
		if (component.getChildCount() > 0) {
			Iterator iter = component.getChildren().iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if ((obj instanceof MUIComponent)) {
					validateComponent(model, (MUIComponent) obj, errors, warns, entitys);
				}
			}
		}
	}

	/**
	 * Returns true as soon as any direct child is a QueryField; deeper descendants are not
	 * examined.
	 */
	private boolean isQueryItem(MUIInput component) {
		List children = component.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if ((obj instanceof QueryField)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Labels the message with the component's id and name, and maps WARN to the warning label and
	 * every other type value to the error label.
	 */
	private ValidateInfo getInfo(MUIComponent component, int type, String msg) {
		StringBuffer comInfo = new StringBuffer();
		comInfo.append("组件[编码:");
		comInfo.append(component.getId());
		comInfo.append(",");
		comInfo.append("名称:");
		comInfo.append(component.getName());
		comInfo.append("]");
		return new ValidateInfo(comInfo.toString(), type == WARN ? "警告" : "错误", msg);
	}

	private ValidateInfo getInfo(String comInfo, int type, String msg) {
		return new ValidateInfo(comInfo.toString(), type == WARN ? "警告" : "错误", msg);
	}

	/**
	 * The two severity codes are public, static and not final, so any code can reassign them;
	 * getInfo compares against the current value of WARN.
	 */
	public static int ERROR = 2;
	public static int WARN = 1;
}

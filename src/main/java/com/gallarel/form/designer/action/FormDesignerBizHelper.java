/*
 * Edits the form model stored in the session under ActionConstants.FORM_MODEL while a form is
 * being designed. It adds, updates and deletes the data cells in an edit list's grid row, updates
 * or removes input components, and strips inputs bound to a form variable. It also rebuilds the
 * model's authorization items and appends a load operation to the submit init event. The methods
 * read the model from the session rather than taking it as a parameter, so a model must be stored
 * there first; addSubmitEvent checks a request attribute before the session. Components are found
 * by id with ComponentUtil.findComponentById over the view root, and deleteEditComponent,
 * deleteMainObj and deleteSubObj all end in deleteComponent, which detaches a component from its
 * parent.
 */
package com.gallarel.form.designer.action;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.DataType;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.util.CommonUtil;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;

public class FormDesignerBizHelper {

	/**
	 * Appends one new editable DataCell for a property to the end of the edit list's data row. The
	 * property id serves as both the cell id and its property name, and the display name as both
	 * name and title. Nothing happens when the id does not resolve to an EditList.
	 */
	public static void addDataCell(String editListId, String propId, String propName, int propType, int editorType,
			String defaultValue, boolean isRequired, String format, String options) {

		// The model is read again on each call and must be present, since getViewRoot() is called
		// on it.
		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);

		// An id ending in the 10-character suffix AllListVar is mapped to the matching edit list
		// id, so ordersAllListVar becomes ordersEditList.
		if (editListId != null && editListId.endsWith("AllListVar")) {
			editListId = editListId.substring(0, editListId.trim().length() - 10) + "EditList";
		}

		MUIComponent component = ComponentUtil.findComponentById(model.getViewRoot(), editListId);

		if (component == null || !(component instanceof EditList)) {
			return;
		}

		EditList editList = (EditList) component;
		DataGrid dataGrid = editList.getDataGrid();
		DataRow dataRow = dataGrid.getDataRow();

		// Create dataCell
		DataCell dataCell = new DataCell();
		dataCell.setId(propId);
		dataCell.setName(propName);
		dataCell.setPropertyName(propId);
		dataCell.setPropertyType(DataType.getDataType(propType));
		dataCell.setEditor(DataType.getEditorType(editorType));
		dataCell.setTitle(propName);
		dataCell.setIsProperty(true);
		dataCell.setCanEdit(true);
		dataCell.setDefaultValue(defaultValue);
		dataCell.setRequired(isRequired);
		// A pattern containing yyyy marks a date format and any other non-blank pattern a number
		// format, so yyyy-MM-dd gives date and #,##0.00 gives number. A blank format leaves both
		// style and pattern unset.
		if (format != null && format.trim().length() > 0) {
			if (format.indexOf("yyyy") >= 0) {
				dataCell.setFormatStyle("date");
			} else {
				dataCell.setFormatStyle("number");
			}
			dataCell.setFormatPattern(format);
		}
		if (options != null && options.trim().length() > 0) {
			options = options.trim();
			// The catalog id is the text after the first opening parenthesis, up to but excluding
			// the last character, so Status(abc) yields abc. A parenthesis at index 0, or none at
			// all, adds no select items.
			int startIndex = options.indexOf("(");
			if (startIndex > 0 && options.trim().endsWith("")) {
				String code = options.substring(startIndex + 1, options.length() - 1);
				SelectItems selectItems = new SelectItems();
				selectItems.setCatalogId(code);
				// Options containing this marker text bind to a code catalog; anything else binds
				// to a custom catalog.
				if (options.indexOf("基本代码") >= 0) {
					selectItems.setDataType("code");
				} else {
					selectItems.setDataType("custom");
				}
				dataCell.getChildren().add(selectItems);
			}
		}
		dataRow.getChildren().add(dataCell);

	}

	/**
	 * Removes every cell in the edit list's data row whose property name equals propId, so
	 * duplicates go too. An unknown id or an unmatched property leaves the row unchanged.
	 */
	public static void deleteDataCell(String editListId, String propId) {

		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);

		if (editListId != null && editListId.endsWith("AllListVar")) {
			editListId = editListId.substring(0, editListId.trim().length() - 10) + "EditList";
		}

		MUIComponent component = ComponentUtil.findComponentById(model.getViewRoot(), editListId);

		if (component == null || !(component instanceof EditList)) {
			return;
		}

		EditList editList = (EditList) component;
		DataGrid dataGrid = editList.getDataGrid();
		DataRow dataRow = dataGrid.getDataRow();
		// Kept cells are copied to a new list and the row is refilled afterwards, which avoids
		// removing from the child list while iterating it. Every child of the row is cast to
		// DataCell.
		List newDataCells = new ArrayList();
		DataCell dataCell;
		for (Iterator iter = dataRow.getChildren().iterator(); iter.hasNext();) {
			dataCell = (DataCell) iter.next();
			if (!propId.equals(dataCell.getPropertyName())) {
				newDataCells.add(dataCell);
			}

		}
		// Clearing and then re-adding keeps the remaining cells in their original order.
		dataRow.getChildren().clear();
		dataRow.getChildren().addAll(newDataCells);

	}

	/**
	 * Rewrites only the first cell whose property name equals propId; later duplicates are not
	 * touched. The cell id, property name and canEdit flag keep their values. A blank format or
	 * options argument keeps the cell's existing formatting or select items rather than clearing
	 * them.
	 */
	public static void updateDataCell(String editListId, String propId, String propName, int propType, int editorType,
			String defaultValue, boolean isRequired, String format, String options) {

		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);

		if (editListId != null && editListId.endsWith("AllListVar")) {
			editListId = editListId.substring(0, editListId.trim().length() - 10) + "EditList";
		}

		MUIComponent component = ComponentUtil.findComponentById(model.getViewRoot(), editListId);

		if (component == null || !(component instanceof EditList)) {
			return;
		}

		EditList editList = (EditList) component;
		DataGrid dataGrid = editList.getDataGrid();
		DataRow dataRow = dataGrid.getDataRow();

		DataCell dataCell;
		for (Iterator iter = dataRow.getChildren().iterator(); iter.hasNext();) {
			dataCell = (DataCell) iter.next();

			// propId is dereferenced here, so it must not be null.
			if (!propId.equals(dataCell.getPropertyName())) {
				continue;
			}

			// Update DataCell
			dataCell.setPropertyType(DataType.getDataType(propType));
			dataCell.setEditor(DataType.getEditorType(editorType));
			dataCell.setTitle(propName);
			dataCell.setName(propName);
			dataCell.setIsProperty(true);
			dataCell.setDefaultValue(defaultValue);
			dataCell.setRequired(isRequired);

			if (format != null && format.trim().length() > 0) {
				if (format.indexOf("yyyy") >= 0) {
					dataCell.setFormatStyle("date");
				} else {
					dataCell.setFormatStyle("number");
				}
				dataCell.setFormatPattern(format);
			}
			if (options != null && options.trim().length() > 0) {
				options = options.trim();
				int startIndex = options.indexOf("(");
				if (startIndex > 0 && options.trim().endsWith("")) {
					String code = options.substring(startIndex + 1, options.length() - 1);
					SelectItems selectItems = new SelectItems();
					selectItems.setCatalogId(code);
					if (options.indexOf("基本代码") >= 0) {
						selectItems.setDataType("code");
					} else {
						selectItems.setDataType("custom");
					}
					// At most one existing SelectItems child is removed. The break right after
					// remove means the iterator is never advanced over the changed list. The new
					// items are then appended at the end of the children.
					List childs = dataCell.getChildren();
					for (Iterator iter2 = childs.iterator(); iter2.hasNext();) {
						Object obj = iter2.next();
						if (obj instanceof SelectItems) {
							dataCell.getChildren().remove(obj);
							break;
						}
					}
					dataCell.getChildren().add(selectItems);
				}
			}
			break;
		}
	}

	/**
	 * Changes name, default value and required flag only when the id resolves to an MUIInput. A
	 * missing component, or one of another type, is ignored because instanceof is false for null.
	 */
	public static void updateEditComponent(String componentId, String name, String defaultValue, boolean isRequired) {

		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);

		MUIComponent component = ComponentUtil.findComponentById(model.getViewRoot(), componentId);

		if (component instanceof MUIInput) {
			MUIInput inputComp = (MUIInput) component;
			// Update attribute
			inputComp.setName(name);
			inputComp.setDefaultValue(defaultValue);
			inputComp.setRequired(isRequired);
		}

	}

	/**
	 * Detaches the component from its parent's child list; an id that is not found is a no-op. The
	 * found component must have a parent, since getParent() is dereferenced.
	 */
	public static void deleteComponent(String componentId) {

		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);

		MUIComponent component = ComponentUtil.findComponentById(model.getViewRoot(), componentId);

		if (component == null) {
			return;
		}

		MUIComponent parent = component.getParent();
		parent.getChildren().remove(component);

	}

	/**
	 * Walks the subtree below parentCom and deletes each MUIInput whose value, as a string, starts
	 * with prefix; for example, the prefix #{order. matches an input bound to #{order.amount}.
	 * Non-input children are searched recursively, while inputs are not descended into, and
	 * parentCom itself is never matched.
	 */
	public static void deleteEditComponent(MUIComponent parentCom, String prefix) {

		if (parentCom == null) {
			return;
		}

		List children = parentCom.getChildren();
		// Matching ids are collected first and deleted after the loop, so the child list is not
		// changed while it is iterated. Deletion goes through deleteComponent, which searches the
		// session model's view root by id.
		List newDataCells = new ArrayList();

		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof MUIInput) {
				MUIInput inputComp = (MUIInput) component;
				if (inputComp != null && inputComp.getValue() != null && inputComp.getValue().toString().startsWith(prefix)) {
					newDataCells.add(inputComp.getId());
				}

			} else {
				deleteEditComponent(component, prefix);
			}
		}
		for (Iterator iter = newDataCells.iterator(); iter.hasNext();) {
			deleteComponent((String) iter.next());
		}

	}

	/**
	 * Removes inputs bound to properties of the given form variable; formVarId order gives the
	 * prefix #{order..
	 */
	public static void deleteMainObj(String formVarId) {
		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);
		MUIViewRoot root = model.getViewRoot();
		deleteMainObjProp(root, "#{" + formVarId + ".");
	}

	/**
	 * Scans the subtree of each child of component in turn; those direct children are searched
	 * below but never matched themselves.
	 */
	public static void deleteMainObjProp(MUIComponent component, String formVarPre) {
		List children = component.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent item = (MUIComponent) iter.next();
			deleteEditComponent(item, formVarPre);
		}
	}

	public static void deleteSubObj(String objId) {
		deleteComponent(objId);
	}

	/**
	 * Replaces the model's authorization items with a fresh list built, in order, from the
	 * components collected by handleSubComponent. Edit lists and data lists produce two items
	 * each, with ids suffixed _Add and _Delete, so grid1 gives grid1_Add and grid1_Delete. Every
	 * other collected component gives one item under its own id.
	 */
	public static void initAuthItems() {
		FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);
		List authItems = new ArrayList();
		List list = new ArrayList();

		handleSubComponent(model.getViewRoot(), list);

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			MUIComponent component = (MUIComponent) iter.next();

			// This item is used only by the final branch; the EditList and DataList branches
			// replace it before adding anything.
			AuthorizationItem item = new AuthorizationItem();
			item.setId(component.getId());
			if (component instanceof EditList) {
				item = new AuthorizationItem();
				item.setId(component.getId() + "_Add");
				item.setType(component.getRendererType());
				item.setName("[重复表]添加" + component.getName());
				authItems.add(item);
				item = new AuthorizationItem();
				item.setType(component.getRendererType());
				item.setId(component.getId() + "_Delete");
				item.setName("[重复表]删除" + component.getName());
				authItems.add(item);

			} else if (component instanceof DataList) {
				item = new AuthorizationItem();
				item.setId(component.getId() + "_Add");
				item.setType(component.getRendererType());
				item.setName("[重复节]添加" + component.getName());
				authItems.add(item);
				item = new AuthorizationItem();
				item.setType(component.getRendererType());
				item.setId(component.getId() + "_Delete");
				item.setName("[重复节]删除" + component.getName());
				authItems.add(item);

			} else {
				// Names get a repeating-table prefix for data cells and a repeating-section prefix
				// for inputs bound to #{rowData., and for custom components bound to it or nested
				// in a DataList. Tab panels use their title instead of a name.
				if (component instanceof DataCell) {
					item.setName("[重复表]" + component.getName());
				} else if (component instanceof MUIInput) {
					MUIInput input = (MUIInput) component;
					if (input.getValue() != null && input.getValue().toString().startsWith("#{rowData.")) {
						item.setName("[重复节]" + component.getName());
					} else {
						item.setName(component.getName());
					}
				} else if (component instanceof CustomComponent) {
					CustomComponent input = (CustomComponent) component;
					if (input.getPropertyA() != null && input.getPropertyA().toString().startsWith("#{rowData.")) {
						item.setName("[重复节]" + component.getName());
					} else {
						boolean isInRepeatSection = isInRepeatSection(component);
						if (isInRepeatSection) {
							item.setName("[重复节]" + component.getName());
						} else {
							item.setName(component.getName());
						}

					}

				} else if (component instanceof TabPanel) {
					item.setName(((TabPanel) component).getTitle());
				} else {
					item.setName(component.getName());
				}
				item.setType(component.getRendererType());
				authItems.add(item);
			}
		}

		model.setAuthorizationItems(authItems);
	}

	// 判断是否在重复节
	private static boolean isInRepeatSection(MUIComponent component) {
		// Climbs the parent chain: the first DataList ancestor gives true, and reaching the view
		// root or a null parent gives false.
		MUIComponent parent = component.getParent();
		if (parent == null || parent instanceof MUIViewRoot) {
			return false;
		}
		if (!(parent instanceof DataList)) {
			return isInRepeatSection(parent);
		} else {
			return true;
		}
	}

	/**
	 * Works depth-first, in child order, appending to list the components that get authorization
	 * items. Inputs, data cells, buttons, form items and the listed custom types are added without
	 * looking inside. Edit lists, data lists, tab panels and layout containers are added and then
	 * searched. Any other component with children is searched without being added.
	 */
	private static void handleSubComponent(MUIComponent component, List list) {
		List children = component.getChildren();
		MUIComponent subCom;
		String type;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			subCom = (MUIComponent) iter.next();

			if (subCom instanceof MUIInput || subCom instanceof DataCell || subCom instanceof CommandButton) {
				list.add(subCom);
				continue;
			}

			if (subCom instanceof FormItem) {
				list.add(subCom);
				continue;
			}

			// Custom components of other types are not added here and fall through to the
			// remaining checks.
			if (subCom instanceof CustomComponent) {
				type = ((CustomComponent) subCom).getCustomType();
				if ("userSelect".equals(type) || "usersSelect".equals(type) || "depSelect".equals(type) || "depsSelect".equals(type)
						|| "singleFile".equals(type) || "multiFile".equals(type) || "flowComment".equals(type)
						|| "relativeArchive".equals(type)) {
					list.add(subCom);
					continue;
				}
			}

			// A row whose view flag is the string false is added, but with no continue it still
			// falls through, so its children are searched by the later checks.
			if (subCom instanceof UITr) {
				if ("false".equals(((UITr) subCom).getIsViewEnable())) {
					list.add(subCom);
				}
			}

			if (subCom instanceof EditList) {
				list.add(subCom);
				handleSubComponent(subCom, list);
				continue;
			}

			if (subCom instanceof DataList) {
				list.add(subCom);
				handleSubComponent(subCom, list);
				continue;
			}

			if (subCom instanceof TabPanel) {
				list.add(subCom);
				handleSubComponent(subCom, list);
				continue;
			}
			if (subCom instanceof UITitlePanel || subCom instanceof PanelContent || subCom instanceof TabContainer
					|| subCom instanceof ContainerPanel) {
				list.add(subCom);
				// Continue to find all subcomponent.
				handleSubComponent(subCom, list);
				continue;
			}

			if (subCom.getChildCount() > 0) {
				handleSubComponent(subCom, list);
			}
		}
	}

	/**
	 * Appends to the submit init event an operation that calls DataService.load with the entity
	 * name and the mFlowBizId request parameter. It stores the returned data object in the form
	 * variable, so formVarName order gives #{order}. The operation carries a condition on the
	 * request parameters.
	 */
	public static void addSubmitEvent(String formVarName, String entityPath) {
		Operation operation = new Operation();
		operation.setName("load");
		operation.setService("DataService");
		operation.setMethodName("load");
		operation.setType("service");
		operation.setCondition("#{param.mFlowBizId!=null and param.piid!=''}");

		List inputs = new ArrayList();
		InputPO input = new InputPO();
		input.setName("entityname");
		input.setType("String");
		input.setToType("String");
		FormModel model = null;
		// The model comes from the request attribute model if present, otherwise from the Struts
		// ActionContext session. One of them must hold it, because the last statement dereferences
		// model.
		FormModel model1 = (FormModel) MFormContext.getRequestAttribute("model");
		if (model1 != null) model = model1;
		else {
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			if (isContainFormModel) model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		// For document forms, the caller's entity path is replaced by the fixed document instance
		// class.
		if (CommonUtil.isDocForm(model)) {
			entityPath = "office.document.common.DocInstanceBO";
		}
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
		returnPO.setValue("#{" + formVarName + "}");
		operation.setReturnPO(returnPO);

		model.getSubmitInitEvent().addOperation(operation);
	}

}

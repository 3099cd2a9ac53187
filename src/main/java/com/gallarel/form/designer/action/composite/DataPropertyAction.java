/*
 * Serves the form designer's property picker for the composite component kept in the session under
 * COMPOSITE_MODEL, and turns picked entity properties into child components of that composite.
 * list() works out the entity name, loads its properties either by parsing the entity's XSD (phase
 * 2) or from the "matrixFormStore" service, hides properties the composite already shows, and
 * stores the result in the "data" request attribute. postCreate() reads the JSON "selectItems"
 * request parameter. For an EditForm it builds one EditField per item, with a typed input child;
 * for other composites it appends DataCells to the list from getCellList. Both methods expect the
 * composite to be in the session before they are called.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.RichText;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.render.designtime.composite.JsonHelper;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

/**
 * getType accepts only PropertyBasicInfo models, and getNewComponent builds nothing, since
 * children are built from the submitted selection in postCreate.
 */
public class DataPropertyAction extends AbstractMixedAction {

	@Override
	protected MUIComponent getNewComponent() {
		return null;
	}

	@Override
	protected boolean getType(Object model) {
		return model instanceof PropertyBasicInfo;
	}

	@Override
	public void list() {
		// A non-blank "entity" parameter wins; the session composite is read only when it is
		// missing or blank, so otherwise component stays null and the filtering further down is
		// skipped.
		String entity = getRequest().getParameter("entity");
		List properties = new ArrayList();

		MUIComponent component = null;

		if (entity == null || entity.trim().length() == 0) {
			component = (MUIComponent) getRequest().getSession()
					.getAttribute(ActionConstants.COMPOSITE_MODEL);
			if (component instanceof QueryList) {
				QueryForm queryForm = ((QueryList) component).getQueryForm();
				if (queryForm != null) {
					entity = queryForm.getEntity();
				}
			} else if (component instanceof QueryView) {
				QueryForm queryForm = ((QueryView) component).getQueryForm();
				if (queryForm != null) {
					entity = queryForm.getEntity();
				}
			} else if (component instanceof EditList) {
				QueryForm queryForm = ((EditList) component).getQueryForm();
				if (queryForm != null) {
					entity = queryForm.getEntity();
				}
			} else if (component instanceof EditForm) {
				entity = ((EditForm) component).getEntity();
				((EditForm) component).getEditFields();
			} else if (component instanceof DataGrid) {
				entity = ((DataGrid) component).getEntity();
			} else if (component instanceof Tree) {
				// For a Tree the entity comes from the currently edited component under
				// COMPONENT_MODEL, cast to DynamicTreeNode; component is reassigned, so later
				// instanceof checks see the node rather than the Tree.
				component = (MUIComponent) getRequest().getSession()
						.getAttribute(ActionConstants.COMPONENT_MODEL);
				entity = ((DynamicTreeNode) component).getEntityType();
			}
		}
		if (!CommonUtil.isNullOrEmpty(entity)) {
			if (com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() == 2) {
				try {
					// Traced with "a.b.C.D": entityFullName is "a.b.C.D" and moduleClsPath is
					// "a.b", with the last two dot segments stripped. With fewer than two dots,
					// lastIndexOf gives -1, substring throws, and the catch below leaves
					// properties empty.
					String moduleClsPath = entity;
					int index = entity.lastIndexOf(".");
					String entityFullName = entity;
					entity = entity.substring(0, index);
					index = entity.lastIndexOf(".");
					String entityPackage = entity.substring(0, index);
					String entityClsName = entityPackage.substring(entityPackage
							.lastIndexOf(".") + 1);
					int moduleIndex = moduleClsPath.lastIndexOf(".");
					moduleClsPath = moduleClsPath.substring(0, moduleIndex);
					moduleIndex = moduleClsPath.lastIndexOf(".");
					moduleClsPath = moduleClsPath.substring(0, moduleIndex);
					List list = DCommonUtil.parseXsd2EntityPropList(entityFullName,
							moduleClsPath);
					Iterator iter = list.iterator();
					PropertyBasicInfo basicInfo = null;
					while (iter.hasNext()) {
						EntityProperty p = (EntityProperty) iter.next();
						basicInfo = new PropertyBasicInfo();
						basicInfo.setColName(p.getColName());
						basicInfo.setMid(p.getMid());
						// A non-blank description is preferred over the raw name as the label
						// shown to the designer.
						if(p.getDesc() !=null && p.getDesc().trim().length()>0){
							basicInfo.setName(p.getDesc());
						}else{
							basicInfo.setName(p.getName());
						}
						basicInfo.setType(p.getType());
						basicInfo.setUiType(p.getUiType());
						// The boolean column flag is stored as 1 or 0.
						basicInfo.setIsCol(p.getIsCol()?1:0);
						properties.add(basicInfo);
					}

				} catch (Exception e) {
					// Any failure is only printed, so the list keeps whatever entries were added
					// before it.
					e.printStackTrace();
				}
			} else {
				// 获取实体的属性
				FormStore formStore = (FormStore) MFormContext
						.getService("matrixFormStore");
				// Outside phase 2, the properties come ready-made from the form store service.
				properties = formStore.getEntityPropsByName(entity);
				// In phase 4 on an EditForm, the first entry whose mid is "mBizId" is removed. The
				// loop breaks right after the removal so the iterator is never advanced past a
				// structural change, which would throw ConcurrentModificationException.
				if (component instanceof EditForm
						&& com.gallarel.form.admin.common.utils.CommonUtil
								.getCurPhase() == 4) {
					// 过滤mBizId
					Iterator iter = properties.iterator();
					PropertyBasicInfo basicInfo = null;
					while (iter.hasNext()) {
						basicInfo = (PropertyBasicInfo) iter.next();
						if ("mBizId".equals(basicInfo.getMid())) {
							properties.remove(basicInfo);
							break;
						}
					}

				}
			}
		}

		// Only EditForm and EditList are filtered. The ids of properties already placed are
		// collected, and any property whose mid is among them is dropped. Example: mids {name,
		// age, id} with one edit field for "name" gives data {age, id}.
		if (component instanceof EditForm || component instanceof EditList) {
			Set ids = new HashSet();

			if (component instanceof EditForm) {
				List editFields = ((EditForm) component).getEditFields();
				Iterator iter = editFields.iterator();
				while (iter.hasNext()) {
					EditField editField = (EditField) iter.next();
					String id = editField.getPropertyId();
					ids.add(id);
				}

				// Outside phase 4, hidden cells of the form also count as placed properties.
				if (com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() != 4) {
					List hiddenCells = ((EditForm) component).getHiddenCells()
							.getChildren();
					Iterator hiddenIter = hiddenCells.iterator();
					while (hiddenIter.hasNext()) {
						HiddenCell hiddenCell = (HiddenCell) hiddenIter.next();
						String id = hiddenCell.getPropertyName();
						ids.add(id);
					}
				}
			} else if (component instanceof EditList) {
				// Data cell ids can be matched against mids because createDataCellWithProperties
				// sets each cell's id to the property mid.
				List dataCells = ((EditList) component).getDataGrid()
						.getDataRow().getChildren();

				Iterator iter = dataCells.iterator();
				while (iter.hasNext()) {
					DataCell dataCell = (DataCell) iter.next();
					String id = dataCell.getId();
					ids.add(id);
				}

				if(((EditList) component).getHiddenCells() != null){
					List hiddenCells = ((EditList) component).getHiddenCells().getChildren();
					Iterator hiddenIter = hiddenCells.iterator();
					while (hiddenIter.hasNext()) {
						HiddenCell hiddenCell = (HiddenCell) hiddenIter.next();
						String id = hiddenCell.getPropertyName();
						ids.add(id);
					}
				}
			}

			List newPros = new ArrayList();
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				PropertyBasicInfo property = (PropertyBasicInfo) iter.next();
				if (!ids.contains(property.getMid())) {
					newPros.add(property);
				}
			}
			getRequest().setAttribute("data", newPros);
		} else {
			// Every other composite, and a null component, gets the full property list.
			getRequest().setAttribute("data", properties);
		}
	}

	/**
	 * Returns the live child list of the composite's data row (or the EditForm's edit fields), so
	 * callers add cells into the model itself. With no composite in the session, or an unknown
	 * type, a fresh empty list is returned, and anything added to it is lost.
	 */
	private List getCellList() {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map sessionMap = ctx.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) sessionMap
				.get(ActionConstants.COMPOSITE_MODEL);

		DataRow dataRow = null;
		if (component instanceof QueryList) {
			dataRow = ((QueryList) component).getDataRow();
			return dataRow.getChildren();
		} else if (component instanceof QueryView) {
			dataRow = ((QueryView) component).getDataRow();
			return dataRow.getChildren();
		} else if (component instanceof EditList) {
			dataRow = ((EditList) component).getDataRow();
			return dataRow.getChildren();
		} else if (component instanceof EditForm) {
			return ((EditForm) component).getEditFields();
		} else if (component instanceof DataGrid) {
			dataRow = ((DataGrid) component).getDataRow();
			return dataRow.getChildren();
		}
		return new ArrayList();
	}

	@Override
	public void postCreate() {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map sessionMap = ctx.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) sessionMap
				.get(ActionConstants.COMPOSITE_MODEL);

		if (component instanceof EditForm) {
			Map requestMap = ctx.getExternalContext()
					.getRequestParameterMap();
			// "selectItems" carries a JSON list of maps keyed by mid, name, editorType,
			// defaultValue, length and the like, one per picked property.
			String key = "selectItems";
			String value = (String) requestMap.get(key);
			List itemsList = JsonHelper.getPropertiesFromJsonString(value);
			Map m;
			EditField editField;
			Iterator iter = itemsList.iterator();
			while (iter.hasNext()) {
				m = (Map) iter.next();
				editField = createEditFieldWithProperties(m);
				// Without a configured page variable, phase 4 uses "mEntityVar". Otherwise the
				// simple class name of the entity is used with its first letter lowercased:
				// "com.x.Person" gives "person", so property "age" binds to "#{person.age}".
				String pageVar = ((EditForm) component).getPageVarName();
				if (CommonUtil.isNullOrEmpty(pageVar)) {
					if(MFormContext.getPhaseId() == 4){
						pageVar = "mEntityVar";
					}else{
						int index = ((EditForm) component).getEntity()
								.lastIndexOf(".");
						pageVar = ((EditForm) component).getEntity().substring(index + 1);
						pageVar = new StringBuilder(pageVar.substring(0, 1)
								.toLowerCase()).append(pageVar.substring(1))
								.toString();
					}
				}
				String valueEpr = "#{" + pageVar
						+ "." + editField.getPropertyId()
						+ "}";
				String defaultValue = editField.getDefaultValue();
				MUIComponent inputComponent = null;
				// The editor type picks the input class. Most inputs receive a non-blank default
				// value; unknown types leave inputComponent null.
				if ("Text".equals(editField.getEditorType())) {
					inputComponent = new InputText();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((InputText) inputComponent).setDefaultValue(defaultValue);
					}
				} else if ("DateItem".equals(editField.getEditorType())) {
					inputComponent = new DateTextBox();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((DateTextBox) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("TimeItem".equals(editField.getEditorType())) {
					inputComponent = new TimeField();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((TimeField) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("Checkbox".equals(editField.getEditorType())) {
					// Checkbox and Radio take the field name as their label and ignore the default
					// value.
					inputComponent = new CheckBox();
					((CheckBox) inputComponent)
							.setLabelValue(editField.getName());
				} else if ("Radio".equals(editField.getEditorType())) {
					inputComponent = new Radio();
					((Radio) inputComponent).setLabelValue(editField.getName());
				} else if ("CheckboxGroup".equals(editField.getEditorType())) {
					inputComponent = new CheckBoxGroup();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((CheckBoxGroup) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("RadioGroup".equals(editField.getEditorType())) {
					inputComponent = new RadioGroup();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((RadioGroup) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("Spinner".equals(editField.getEditorType())) {
					inputComponent = new NumberSpinner();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((NumberSpinner) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("ComboBox".equals(editField.getEditorType())) {
					inputComponent = new ComboBox();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((ComboBox) inputComponent).setDefaultValue(defaultValue);
					}
				} else if ("ListBox".equals(editField.getEditorType())) {
					inputComponent = new ListBox();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((ListBox) inputComponent).setDefaultValue(defaultValue);
					}
				} else if ("MultiFilteringSelect".equals(editField
						.getEditorType())) {
					inputComponent = new MultiFilteringSelect();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((MultiFilteringSelect) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("TextArea".equals(editField.getEditorType())) {
					inputComponent = new InputTextArea();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((InputTextArea) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if ("PopupSelect".equals(editField.getEditorType())) {
					inputComponent = new PopupSelectDialog();
				} else if ("InputHidden".equals(editField.getEditorType())) {
					// A hidden editor is rewritten to "Text" on the field itself and gets a plain
					// InputText.
					editField.setEditorType("Text");
					inputComponent = new InputText();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((InputText) inputComponent).setDefaultValue(defaultValue);
					}
				} else if ("RichText".equals(editField.getEditorType())) {
					inputComponent = new RichText();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((RichText) inputComponent)
								.setDefaultValue(defaultValue);
					}
				} else if("FileUpload".equals(editField.getEditorType())){
					inputComponent = new FileUpload();
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						((FileUpload) inputComponent)
								.setDefaultValue(defaultValue);
					}
					
				}
				// Only a recognised editor type gets an input, numbering and an id, but the field
				// is added to the form in every case.
				if (inputComponent != null) {
					Integer length = editField.getLength();
					// sizing by length is switched off, so the input always spans the full width
					length = null;
					if (length != null && length.intValue() > 0) {
						if (inputComponent instanceof AbstractInputText) {
							((AbstractInputText) inputComponent)
									.setLength(length);
						}
						// Widths are bucketed: up to 200 gives 200px, 201–300 gives 300px,
						// anything larger gives 320px, so 250 becomes "width:300px;". A TextArea
						// then overrides this with 95%.
						if (length <= 200) {
							length = 200;
						} else if (length > 200 && length <= 300) {
							length = 300;
						} else if (length > 300) {
							length = 320;
						}
						((MUIInput) inputComponent).setStyle("width:" + length + "px;");
						if("TextArea".equals(editField.getEditorType())){
							((MUIInput) inputComponent).setStyle( "width:95%;");
						}
					} else {
						((MUIInput) inputComponent).setStyle("width:100%;");
					}
					HttpSession session = (HttpSession) ctx
							.getExternalContext().getSession(
									false);
					// The number suffix is the larger of the session counter and the number found
					// in the composite, so session "3" and composite "5" yield "5". The input's id
					// is the property id, and of the two setName calls the later one wins, so the
					// input is named after the field and its value is the expression built above.
					String numberStr = ComponentUtil.getNewComponentNumber(
							session, ((MUIInput) inputComponent).getTagName());
					String numberStr2 = ComponentUtil.getValidComponentNumber(
							component, ((MUIInput) inputComponent).getTagName());
					if (numberStr2 != null
							&& Integer.valueOf(numberStr2) > Integer
									.valueOf(numberStr)) {
						numberStr = numberStr2;
					}
					((MUIInput) inputComponent).setId(editField.getPropertyId());
					((MUIInput) inputComponent).setName(((MUIInput) inputComponent).getTagName() + numberStr);
					((MUIInput) inputComponent).setName(editField.getName());
					((MUIInput) inputComponent).setValue(valueEpr);

					// The EditField is numbered the same way by its own tag name, so its id is the
					// tag name followed by the larger number.
					numberStr = ComponentUtil.getNewComponentNumber(session,
							editField.getTagName());
					numberStr2 = ComponentUtil.getValidComponentNumber(component,
							editField.getTagName());
					if (numberStr2 != null
							&& Integer.valueOf(numberStr2) > Integer
									.valueOf(numberStr)) {
						numberStr = numberStr2;
					}
					editField.setId(editField.getTagName() + numberStr);
					editField.getChildren().add(inputComponent);
				}

				((EditForm) component).getChildren().add(editField);
			}
		} else {
			// Non-EditForm composites get DataCells appended straight into the list returned by
			// getCellList.
			List cells = getCellList();
			// isQueryList starts true, so QueryList, QueryView and DataGrid all get read-only
			// cells; only an EditList makes them editable.
			boolean isQueryList = true;
			if (component instanceof QueryList) {
				isQueryList = true;
			} else if (component instanceof EditList) {
				isQueryList = false;
			}

			Map requestMap = ctx.getExternalContext()
					.getRequestParameterMap();
			String key = "selectItems";
			String value = (String) requestMap.get(key);
			List itemsList = JsonHelper.getPropertiesFromJsonString(value);

			Map m;
			DataCell dataCell;
			Iterator iter = itemsList.iterator();
			while (iter.hasNext()) {
				m = (Map) iter.next();
				dataCell = createDataCellWithProperties(m);
				dataCell.setCanEdit(!isQueryList);
				cells.add(dataCell);
			}
		}
	}

	/**
	 * Scans only direct children and returns on the first EditField whose property id equals id;
	 * id must be non-null because equals is called on it.
	 */
	private boolean checkEditFieldExist(MUIComponent component, String id) {
		List list = component.getChildren();
		Iterator iter = list.iterator();
		MUIComponent child;
		while (iter.hasNext()) {
			child = (MUIComponent) iter.next();
			if (child instanceof EditField && id.equals(((EditField) child).getPropertyId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every element is cast to DataCell, so the list must hold only DataCells; id must be
	 * non-null.
	 */
	private boolean checkDataCellExist(List list, String id) {
		Iterator iter = list.iterator();
		MUIComponent child;
		while (iter.hasNext()) {
			child = (MUIComponent) iter.next();
			if (id.equals(((DataCell) child).getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each cell starts as a sortable "text_type" property cell, and keys not handled below are
	 * ignored. Example: {mid:"age", name:"Age", isCol:"0"} gives id and property name "age", name
	 * and title "Age", and isProperty false.
	 */
	private DataCell createDataCellWithProperties(Map<String, String> properties) {
		DataCell dataCell = new DataCell();
		dataCell.setIsProperty(true);
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			dataCell.setDisplayType("text_type");
			dataCell.setCanSort(true);
			if ("mid".equals(key)) {
				dataCell.setId(value);
				dataCell.setPropertyName(value);
			} else if ("name".equals(key)) {
				dataCell.setName(entry.getValue());
				dataCell.setTitle(value);
			} else if ("isCol".equals(key)) {
				// Only an isCol of exactly "0" (after trimming) marks the cell as not a property;
				// any other value, including null, keeps it one.
				if (value != null && "0".equals(value.trim())) {
					dataCell.setIsProperty(false);
				} else {
					dataCell.setIsProperty(true);
				}
			} else if ("propertyType".equals(key)) {
				dataCell.setPropertyType(value);
			} else if ("editorType".equals(key)) {
				dataCell.setEditor(value);
			}
		}
		return dataCell;
	}

	/**
	 * Example: {mid:"age", name:"Age", editorType:"Spinner", length:"20"} gives property id "age",
	 * name, label and property name "Age", editor "Spinner" and length 20.
	 */
	private EditField createEditFieldWithProperties(Map<String, String> properties) {
		EditField editField = new EditField();
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if ("mid".equals(key)) {
				editField.setPropertyId(value);
			} else if ("name".equals(key)) {
				editField.setName(value);
				editField.setDisplayLabel(value);
				editField.setPropertyName(value);
			} else if ("propertyType".equals(key)) {
				// the property type is not applied to edit fields
			} else if ("editorType".equals(key)) {
				editField.setEditorType(value);
			} else if ("defaultValue".equals(key)) {
				editField.setDefaultValue(value);
			} else if ("length".equals(key)) {
				// A blank length is skipped, while a non-numeric one makes Integer.valueOf throw
				// NumberFormatException.
				if(value != null && value.trim().length() > 0){
					editField.setLength(Integer.valueOf(value));
				}
			}
		}
		return editField;
	}

}

/*
 * Designer action for the EditField cells of an EditForm, where the EditForm is the composite
 * stored in the session under COMPOSITE_MODEL. getNewComponent builds a numbered blank field, and
 * postCreate builds a field with its editor from request parameters and appends it unless one with
 * the same propertyId already exists. edit and editEditor pick a field by the zero-based rowNum
 * parameter and store it, or its first child editor, in the session SUBCOMPONENT_MODEL map under a
 * type name plus suffix. getSubComponent and complete later read that map back using the
 * COMPONENT_TYPE request parameter, so one of the edit calls must come first in the same session.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

public class EditFieldAction extends AbstractMixedAction {

	@Override
	protected MUIComponent getNewComponent() {
		// The number used is the larger of the session counter and the number derived from the
		// existing composite; for example, a counter of "3" and a derived "5" give the id
		// tagName+"5" and a name ending in 5.
		EditField dataCell = new EditField();
		
		String numberStr = ComponentUtil.getNewComponentNumber(getRequest()
				.getSession(), dataCell.getTagName());

		Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) sessionMap.get(ActionConstants.COMPOSITE_MODEL);

		String validNumberStr = ComponentUtil.getValidComponentNumber(component, dataCell.getTagName());

		// A null derived number leaves the counter value in place; otherwise both strings are
		// compared as integers.
		if (validNumberStr != null) {
			if (Integer.valueOf(validNumberStr).intValue() > Integer.valueOf(
					numberStr).intValue()) {
				numberStr = validNumberStr;
			}
		}
		dataCell.setId(dataCell.getTagName() + numberStr);

		// The display name is a fixed prefix plus the same number, so the id and the name share
		// one suffix.
		dataCell.setName("数据项" + numberStr);

		return dataCell;
	}



	@Override
	protected boolean getType(Object obj) {
		return obj instanceof EditField;
	}

	@Override
	protected List getFullList() {
		// Reads the composite from the HTTP session attribute, the same one getNewComponent and
		// postCreate read through the faces session map, so it must already be stored, for example
		// by EditFormAction.create.
		MUIComponent component = (MUIComponent) getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		return component.getChildren();
	}
	
	
	@Override
	public MUIComponent edit () {
		getRequest().getParameter("level");
		// rowNum is a zero-based index into getList() and must parse as an integer.
		String rowNumStr = getRequest().getParameter("rowNum");
		
		int rowNum = Integer.valueOf(rowNumStr);
		
		List children = getList();
		
		MUIComponent component = (MUIComponent) children.get(rowNum);
		
		
		// The map is created on first use and written back each time; because the key is the type
		// plus a suffix, a later edit of the same type replaces the earlier entry.
		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			map = new HashMap();
		}
		String componentType = getComponentType();
		map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, component);
		
		// The request attribute "var" hands the selected component to the page that renders it.
		getRequest().setAttribute("var", component);
		
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, map);
		
		return component;
		
	}
	
	
	/**
	 * Works like edit, but it stores the field's first child, which is its editor, under that
	 * editor's own tag name, and also makes it the session COMPONENT_MODEL; a field with no
	 * children leaves the session unchanged.
	 */
	public void editEditor() {
		String rowNumStr = getRequest().getParameter("rowNum");
		
		int rowNum = Integer.valueOf(rowNumStr);
		
		List children = getList();
		
		EditField editField = (EditField) children.get(rowNum);
		
		List subChildren = editField.getChildren();
		
		if (subChildren == null || subChildren.size() == 0) {
			return;
		}
		MUIComponent component = (MUIComponent) subChildren.get(0);
		
		Map map = (Map) getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null) {
			map = new HashMap();
		}
		String componentType = component.getTagName();
		map.put(componentType + ActionConstants.SUBCOMPONETN_SUFFIX, component);
		
		getRequest().setAttribute("var", component);
		
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, map);
		//将当前的编辑器组件放到session中，保存使用
		getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, component);
	}

	
	@Override
	protected MUIComponent getSubComponent() {
		// Returns null when the map is absent or has no entry for the COMPONENT_TYPE parameter
		// plus the suffix; for example, type "InputText" finds what editEditor stored for an
		// editor with that tag name.
		Object obj = super.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map)obj;
			String subItemKey = getRequest().getParameter(ActionConstants.COMPONENT_TYPE) + ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent)subItemObj;
			}
		}
		return null;
	}
	
	
	@Override
	public void postCreate() {

		
		// The composite is cast to EditForm further down, so it must be an EditForm.
		Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) sessionMap.get(ActionConstants.COMPOSITE_MODEL);
		
		Map requestMap = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

		String propertyId = (String) requestMap.get("propertyId");
		String propertyName = (String) requestMap.get("propertyName");
		String displayLabel = (String) requestMap.get("displayLabel");
		String editorType = (String) requestMap.get("editorType");
		String readonly = (String) requestMap.get("readonly");
		String rowSpan = (String) requestMap.get("rowSpan");
		String colSpan = (String) requestMap.get("colSpan");
		String startRow = (String) requestMap.get("startRow");
		String endRow = (String) requestMap.get("endRow");
		
		EditField editField = new EditField();
		editField.setPropertyId(propertyId);
		editField.setPropertyName(propertyName);
		editField.setDisplayLabel(displayLabel);
		editField.setEditorType(editorType);
		// The flags are set only when the parameter is exactly "true"; any other value keeps the
		// field's default.
		if ("true".equals(readonly)) {
			editField.setReadonly(true);
		}
		if ("true".equals(startRow)) {
			editField.setStartRow(true);
		}
		if ("true".equals(endRow)) {
			editField.setEndRow(true);
		}
		// Spans are parsed only when they are non-blank, and a value that fails to parse is
		// ignored, keeping the default.
		if (rowSpan != null && rowSpan.trim().length() > 0) {
			try {
				editField.setRowSpan(Integer.parseInt(rowSpan));
			} catch (Exception e) {}
		}
		if (colSpan != null && colSpan.trim().length() > 0) {
			try {
				editField.setColSpan(Integer.parseInt(colSpan));
			} catch (Exception e) {}
		}

		MUIComponent editor = null;
		
		// The editor class is chosen by an exact, case-sensitive match on editorType; DateItem
		// also gets a fixed year-month-day pattern.
		if ("Text".equals(editField.getEditorType())) {
			editor = new InputText();
		} else if ("DateItem".equals(editField.getEditorType())) {
			editor = new DateTextBox();
			
			((DateTextBox) editor).setDatePattern("yyyy年MM月dd日");
			
		} else if ("TimeItem".equals(editField.getEditorType())) {
			editor = new TimeField();
		} else if ("Checkbox".equals(editField.getEditorType())) {
			editor = new CheckBox();
		} else if ("Radio".equals(editField.getEditorType())) {
			editor = new Radio();
		} else if ("CheckBoxGroup".equals(editField.getEditorType())) {
			editor = new CheckBoxGroup();
		} else if ("RadioGroup".equals(editField.getEditorType())) {
			editor = new RadioGroup();
		} else if ("Spinner".equals(editField.getEditorType())) {
			editor = new NumberSpinner();
		} else if ("ComboBox".equals(editField.getEditorType())) {
			editor = new ComboBox();
		} else if ("MultiFilteringSelect".equals(editField.getEditorType())) {
			editor = new MultiFilteringSelect();
		} else if ("TextArea".equals(editField.getEditorType())) {
			editor = new InputTextArea();
		} else if ("PopupSelect".equals(editField.getEditorType())) {
			editor = new PopupSelectDialog();
		}
		
		((MUIInput) editor).setName(propertyName);
		((MUIInput) editor).setId(propertyId);
		((MUIInput) editor).setStyle("width:100%;");		

		// An explicit page variable name wins; if it is empty, the name is the last segment of the
		// entity name with its first letter in lower case, so "com.x.Order" gives "order".
		String pageVar = ((EditForm)component).getPageVarName();
		
		if (CommonUtil.isNullOrEmpty(pageVar)) {
			int index = ((EditForm)component).getEntity().lastIndexOf(".");
			if (index > 0) {
				pageVar = ((EditForm)component).getEntity().substring( index + 1);
				
				pageVar = pageVar.substring(0, 1).toLowerCase() + pageVar.substring(1);
			}
			
		}
		
		// For propertyId "amount" and page variable "order", this builds "#{order.amount}".
		String value = "#{" + pageVar + "." + editField.getPropertyId() + "}";
		((MUIInput) editor).setValue(value);
		
		// The editor is attached before the duplicate check, so a duplicate field is still fully
		// built but is not added.
		editField.getChildren().add(editor);
		if (component instanceof EditForm) {
			// Fields are unique by propertyId among the EditField children, and other child types
			// are ignored.
			boolean isExist = checkEditFieldExist(component, editField.getPropertyId());
			if (!isExist) {
				((EditForm)component).getChildren().add(editField);
			}
		}
	}

	/**
	 * Scans only the direct children; id is dereferenced, so it must not be null.
	 */
	private boolean checkEditFieldExist(MUIComponent component, String id) {
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent child = (MUIComponent) iter.next();
			if (child instanceof EditField) {
				if (id.equals(((EditField)child).getPropertyId())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Replaces the EditField at position rowNum, counted among EditField children only, with the
	 * component stored in the map. The +1 makes the target one-based to match count. For example,
	 * with children [ActionButtons, EF, EF] and rowNum 1, the target is 2 and list index 2 is
	 * replaced. If no field matches, nothing changes.
	 */
	public void complete() {
		MUIComponent sub = getSubComponent();
		Object obj = super.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map)obj;
			String subItemKey = getRequest().getParameter(ActionConstants.COMPONENT_TYPE) + ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				MUIComponent composite = (MUIComponent) getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
				if (composite instanceof EditForm) {
					List children = ((EditForm) composite).getChildren();

					String rowNumStr = getRequest().getParameter("rowNum");
					int rowNum = Integer.valueOf(rowNumStr);
					rowNum ++ ;
					int count = 0;
					if (rowNumStr != null) {
						for (int i=0; i<children.size(); i ++) {
							Object child = children.get(i);
							if (child instanceof EditField) {
								count ++;
								
								if (rowNum == count) {
									children.remove(i);
									children.add(i, subItemObj);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
}

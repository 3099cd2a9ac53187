/*
 * Builds the EditForm composite for the form designer and stores it in the session under
 * COMPOSITE_MODEL, where EditFieldAction reads it. create first tries a template resource and
 * takes the first EditForm found in its parsed view tree. When the phase id is 4 and an id
 * parameter is given, it fills in id, name and entity and adds one EditField with a bound editor
 * for each qualifying entity property from the session DataSourceModel map. When no template is
 * found, it builds a two-column default form with style classes and an ActionButtons child.
 * editPart exposes the result of FormDesignerHelper.cloneComponent on the stored composite as the
 * request attribute "var".
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.DataType;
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
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

public class EditFormAction extends CompositeAction {
	
	/**
	 * Depth-first search: it returns the first direct child that is an EditForm; otherwise it
	 * descends into the first child that has children and returns whatever that search yields, so
	 * later siblings are not visited.
	 */
	private EditForm getEditForm  (MUIComponent component) {
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (subCom instanceof EditForm) {
				return (EditForm) subCom;
			} else {
				if (subCom.getChildCount() > 0) {
					return getEditForm(subCom);
				}
			}
		}
		return null;
	}
	
	@Override
	public MUIComponent create () {

		// This instance is kept when the template parse throws, because the exception is only
		// printed.
		EditForm editForm = new EditForm();

		//创建EditForm初始类型数据
		String fileName = "template/editform-template.xml";
		
		FormContentHelper helper = new FormContentHelper();
        
		// The context class loader is tried first; the fallback uses Class.getResourceAsStream,
		// which resolves a name without a leading slash relative to this class's package.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream in = classLoader.getResourceAsStream(fileName);

		if (in == null) {
			in = this.getClass().getResourceAsStream(fileName);
		}
		if (in != null) {
			try {
				FormModel model = null;
				model = helper.parseDocument(in, true);
				MUIViewRoot root = model.getViewRoot();
				editForm = getEditForm(root);
			} catch (Exception e) {
				System.out.println("Error parse document for create EditForm , init file is:#" + fileName );
				e.printStackTrace();
			}
			
			String id = super.getRequest().getParameter("id");
			String entityId = id;
			// "AllListVar" is 10 characters long, so "orderAllListVar" becomes "order" and the
			// component id becomes "orderEditList".
			if (entityId != null && entityId.endsWith("AllListVar")) {
				entityId = entityId.substring(0, (entityId.trim().length()-10));
			}
			if (MFormContext.getPhaseId() == 4 && id != null
					&& id.trim().length() > 0) {
				String name = super.getRequest().getParameter("name");
				String entity = super.getRequest().getParameter("entity");
				String formVar = super.getRequest().getParameter("formvar");
				String componentID = entityId + "EditList";
				editForm.setId(componentID);
				editForm.setName(name);
				editForm.setEntity(entity);
				HttpSession session = (HttpSession) MFacesContext
						.getCurrentInstance().getExternalContext().getSession(
								false);
				// The DataSourceModel map is keyed both by form model id, giving a list of
				// FormVariable, and by variable id, giving a list of EntityProperty.
				FormModel model = (FormModel) SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);
				Map map = (Map) session.getAttribute("DataSourceModel");
				List formVars = (List) map.get(model.getId());
				Iterator iter = formVars.iterator();
				while (iter.hasNext()) {
					FormVariable formVariable = (FormVariable) iter.next();
					
					// A form variable whose id matches the request id overrides the name
					// parameter; if several match, the last one wins.
					if (id != null && id.equals(formVariable.getId())) {
						editForm.setName(formVariable.getName());
					}
				}
				if (map.containsKey(id)) {

					List<EntityProperty> props = (List) map.get(id);
					if (props != null && props.size() > 0) {
						for (EntityProperty pro : props) {
							// Only properties with uiType 27 or 28, or with any uiType other than
							// 20 whose getIsCol is true, get a field.
							if (pro.getUiType().intValue() == 27 || pro.getUiType().intValue() == 28 || (pro.getUiType().intValue() != 20 && pro.getIsCol())) {
								
								//数据项
								DataCell dataCell = new DataCell();
								dataCell.setId(pro.getMid());
								dataCell.setName(pro.getName());
								dataCell.setIsProperty(true);
								dataCell.setTitle(pro.getName());
								dataCell.setPropertyName(pro.getMid());
								dataCell.setCanEdit(true);
								dataCell.setPropertyType(DataType.getDataType(pro.getType()));
								dataCell.setEditor(DataType.getEditorType(pro.getUiType()));
								dataCell.setDefaultValue(pro.getDefaultValue());
								dataCell.setRequired(pro.getIsRequired());
								if (pro.getUiType() == 2) {
									dataCell.setFormatPattern("yyyy年MM月dd日");
								}
							
								//初始化editField，记录字段内容，生成标签内容
								String propertyId = pro.getMid();
								String propertyName = pro.getName();
								String displayLabel = pro.getName();
								String editorType = DataType.getEditorType(pro.getUiType());
								String rowSpan = null;
								String colSpan = null;
								String startRow = null;
								String endRow = null;
								
								EditField editField = new EditField();
								editField.setPropertyId(propertyId);
								editField.setPropertyName(propertyName);
								editField.setDisplayLabel(displayLabel);
								editField.setEditorType(editorType);
								if ("true".equals(startRow)) {
									editField.setStartRow(true);
								}
								if ("true".equals(endRow)) {
									editField.setEndRow(true);
								}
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

								MUIComponent component = null;
								
								// The editor choice is the same as in EditFieldAction.postCreate,
								// but no width style is set here.
								if ("Text".equals(editField.getEditorType())) {
									component = new InputText();
								} else if ("DateItem".equals(editField.getEditorType())) {
									component = new DateTextBox();
									
									((DateTextBox) component).setDatePattern("yyyy年MM月dd日");
									
								} else if ("TimeItem".equals(editField.getEditorType())) {
									component = new TimeField();
								} else if ("Checkbox".equals(editField.getEditorType())) {
									component = new CheckBox();
								} else if ("Radio".equals(editField.getEditorType())) {
									component = new Radio();
								} else if ("CheckBoxGroup".equals(editField.getEditorType())) {
									component = new CheckBoxGroup();
								} else if ("RadioGroup".equals(editField.getEditorType())) {
									component = new RadioGroup();
								} else if ("Spinner".equals(editField.getEditorType())) {
									component = new NumberSpinner();
								} else if ("ComboBox".equals(editField.getEditorType())) {
									component = new ComboBox();
								} else if ("MultiFilteringSelect".equals(editField.getEditorType())) {
									component = new MultiFilteringSelect();
								} else if ("TextArea".equals(editField.getEditorType())) {
									component = new InputTextArea();
								} else if ("PopupSelect".equals(editField.getEditorType())) {
									component = new PopupSelectDialog();
								}
								
								((MUIInput) component).setName(propertyName);
								((MUIInput) component).setId(propertyId);

								// The first property to run this finds the page variable empty,
								// derives it from the entity's last segment plus "EntityVar"
								// ("com.x.Order" gives "orderEntityVar") and stores it on the
								// form; later properties and EditFieldAction.postCreate then reuse
								// the stored name.
								String pageVar = editForm.getPageVarName();
								
								if (CommonUtil.isNullOrEmpty(pageVar)) {
									int index = editForm.getEntity().lastIndexOf(".");
									if (index > 0) {
										pageVar = editForm.getEntity().substring( index + 1);
										
										pageVar = pageVar.substring(0, 1).toLowerCase() + pageVar.substring(1) + "EntityVar";
										editForm.setPageVarName(pageVar);
									}
									
								}
								
								
								
								String valueEpr = "#{" + pageVar + "." + editField.getPropertyId() + "}";
								
								((MUIInput) component).setValue(valueEpr);
								
								editField.getChildren().add(component);
								// Fields are appended after any children that came from the
								// template.
								editForm.getChildren().add(editField);
								
							}
						}
					}
				}
			} else {
				// Without phase id 4 and a non-blank id, only the basic info is set on the
				// template form.
				super.initBasicInfo(editForm);
			}
			// In phase id 4, the template's action buttons are emptied, so getActionButtons must
			// return a component.
			if (MFormContext.getPhaseId() == 4) {
				editForm.getActionButtons().getChildren().clear();
			}
			
			// Registers the form's component ids in the session; getIsUnit must be non-null here,
			// and this runs before the override below.
			ComponentUtil.initTotalComponentIdsOfSession(editForm, editForm.getIsUnit().booleanValue());
			
		} else {
			//创建基本的属性
			super.initBasicInfo(editForm);
			// Fallback defaults used when the template resource is missing.
			editForm.setColNumber(2);
			editForm.setEditable(true);
			
			//创建默认的显示样式
			editForm.setTableClass("maintain_form_content");
			editForm.setLabelClass("maintain_form_label2");
			editForm.setValueClass("maintain_form_input2");
			editForm.setActionClass("maintain_form_command");
			
			ActionButtons buttons = new ActionButtons();
			super.initBasicInfo(buttons);
			editForm.getChildren().add(buttons);
		}
		
		// Applies after either branch, so in this mode the stored form is always a unit.
		if (CommonUtil.isMatrixFormType()) {
			editForm.setIsUnit(true);
		}
		
		// EditFieldAction and editPart both read the composite back from this attribute.
		getRequest().getSession().setAttribute(ActionConstants.COMPOSITE_MODEL, editForm);
		return editForm;
	}
	
	@Override
	public void editPart() throws FormDesignerException{
		// Throws FormDesignerException if create has not stored a composite in this session.
		MUIComponent component = (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		if (component==null) {
			throw new FormDesignerException("invalid component");
		}
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);
		getRequest().setAttribute("var", copy);
	}
	
	
}

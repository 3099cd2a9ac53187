/*
 * Handles designer requests for composite components (edit forms, query lists, query views and
 * edit lists), keeping the component being edited in the session under COMPOSITE_MODEL. edit()
 * looks the component up by id and stores a clone in session and request, and editPart() later
 * exposes a fresh clone of that session copy, so edit() must run first. redraw() builds a script
 * that flags an update, removes the old component from the page, runs a type-specific converter,
 * replaces the model entry for non-unit components, renders the result and clears the flag.
 * delete() removes the component through the superclass and then, in phase 4, drops the form
 * variables it referenced.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.engine.DefaultValueContainer;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.EditFormConverter;
import com.gallarel.form.model.config.EditListConverter;
import com.gallarel.form.model.config.QueryListConverter;
import com.gallarel.form.model.config.QueryViewConverter;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 
 * 此类是两维界面设计器的操作Action，负责组件属性的编辑操作。 定义与两维界面设计器页面的交互。
 * 
 */

public class CompositeAction extends AbstractComponentAction {

	/**
	 * Throws when the session holds no composite, for example when edit() has not run yet or its
	 * session slot was cleared; otherwise the result of FormDesignerHelper.cloneComponent is
	 * exposed to the page as "var".
	 */
	public void editPart() throws FormDesignerException {
		MUIComponent component = (MUIComponent) this.getRequest().getSession()
				.getAttribute(ActionConstants.COMPOSITE_MODEL);
		if (component == null)
			throw new FormDesignerException("invalid component");
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);
		this.getRequest().setAttribute("var", copy);
	}

	// 编辑
	public MUIComponent edit() throws FormDesignerException {
		// Blank ids are rejected before lookup, so an id of "  " trims to length 0 and fails here.
		if (this.getComponentId() == null
				|| this.getComponentId().trim().length() == 0)
			throw new FormDesignerException("invalid component id");
		MUIComponent component = this.getComponentById(this.getComponentId());
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);
		this.getRequest().setAttribute("var", copy);
		// Both session slots are cleared first, so a sub-component map left by an earlier
		// DataCellAction edit does not carry over to this component.
		this.getRequest().getSession().setAttribute(
				ActionConstants.COMPOSITE_MODEL, null);
		this.getRequest().getSession().setAttribute(
				ActionConstants.SUBCOMPONENT_MODEL, null);
		// The client id as it is now is recorded as the old id, so redraw() can still find the
		// rendered element on the page after edits change the id.
		copy.setOldId(copy.getClientId(getContext()));
		this.getRequest().getSession().setAttribute(
				ActionConstants.COMPOSITE_MODEL, copy);
		List dValues = DefaultValueContainer.getInstance().getDefaultValues();
		this.getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		return copy;
	}

	// 复合组件先移除页面上原有的组件，再经转换器处理后重新输出。
	public void redraw() {
		// resultSB collects the JavaScript returned as the action result, and its pieces run in
		// order: set the update flag, remove the old component, render the new one, delete the
		// flag.
		StringBuffer resultSB = new StringBuffer();
		// 首先取出当前组件。
		MUIComponent component = this.getTempComponent();
		// 取属于它本身的id。不是新的
		String clientId = component.getOldId();
		// 取出matrixMappingID。树变更的时候需要。
		String componentID = RenderKitUtils.getMatrixComponentID(clientId);
		resultSB.append("isc.MH.isUpdateAction=true;");

		// componentID is concatenated without quotes, so the script receives exactly the text
		// returned by getMatrixComponentID.
		resultSB.append("isc.MH.removeComponent(" + componentID + ");");
		// 然后取出对应的Model
		component = this.getComponentById(this.getComponentId());

		MUIComponent com1 = FormDesignerHelper.cloneComponent(component);

		if (com1 instanceof EditForm) {
			EditFormConverter converter = new EditFormConverter();
			// isUnit is read from the EditForm before convert replaces com1 with the converted
			// tree.
			boolean isUnit = ((EditForm) com1).getIsUnit();
			com1 = converter.convert((EditForm) FormDesignerHelper
					.cloneComponent(com1), null);
			
			ComponentUtil.initTotalComponentIdsOfSession(com1, isUnit);

			// Only non-unit components replace the old model entry through resetComponent; unit
			// components are rendered but the model is left as it was.
			if (!isUnit) {
				MUIComponent oldCom = this.getComponentById(this
						.getComponentId());
				this.resetComponent(oldCom, com1);
			}
		} else if (com1 instanceof QueryList) {
			boolean isUnit = ((QueryList) com1).getIsUnit();
			// DataSortItem children of the query form are gathered before conversion and re-added
			// to the converted tree's QueryForm afterwards, so sort settings survive conversion.
			List sortItems = new ArrayList();
			if (!isUnit) {
				this.getComponentById(this.getComponentId());

				List childs = ((QueryList) com1).getQueryForm().getChildren();
				Iterator iter = childs.iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof DataSortItem) {
						sortItems.add((MUIComponent) obj);
					}
				}
			}

			QueryListConverter converter = new QueryListConverter();
			com1 = converter.convert((QueryList) com1);
			ComponentUtil.initTotalComponentIdsOfSession(com1, isUnit);

			if (!isUnit) {
				// 设置排序
				QueryForm queryForm = getQueryForm(com1);
				// If the converted tree has no QueryForm, the gathered sort items are not re-added
				// anywhere.
				if (queryForm != null) {
					Iterator iter = sortItems.iterator();
					while (iter.hasNext()) {
						Object obj = iter.next();
						queryForm.getChildren().add((MUIComponent) obj);
					}
				}

				MUIComponent oldCom = this.getComponentById(this
						.getComponentId());
				this.resetComponent(oldCom, com1);
			}

		} else if (com1 instanceof QueryView) {
			boolean isUnit = ((QueryView) com1).getIsUnit();

			QueryViewConverter converter = new QueryViewConverter();
			// For a QueryView, newCom is used only to reset the model, while com1, the unconverted
			// clone, is what gets rendered below.
			MUIComponent newCom = converter.convert((QueryView) com1);
			if (!isUnit) {
				MUIComponent oldCom = this.getComponentById(this
						.getComponentId());
				this.resetComponent(oldCom, newCom);
			}
		} else if (com1 instanceof EditList) {
			// 页面中存在多个编辑表格时，整体重新加载。
			FormModel model = (FormModel) super.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			 List editLists = new ArrayList();
			 this.getEditLists(model.getViewRoot(), editLists);
			 if (editLists.size() > 1){
				 resultSB.append("Matrix.showMask();");
				 resultSB.append(" isc.MH.reloadComponent();");
				 resultSB.append(" delete isc.MH.isUpdateAction;");
				 resultSB.append("Matrix.hideMask();");
				 setResult(resultSB.toString());
				 return;
			 }
			 
			EditListConverter converter = new EditListConverter();
			converter.setDesignTime(true);
			 converter.convert((EditList)com1);
		}
		
		
		// If writing fails, a failure message from getAjaxHandleResult is appended after the
		// removal script in place of the component markup.
		try {
			resultSB.append(this.writeComponent(com1));
		} catch (IOException e) {
			resultSB.append(FormDesignerUtils.getAjaxHandleResult(false,
					"修改组件属性失败！"));
			e.printStackTrace();
		}

		if (resultSB != null && resultSB.length() > 0) {
			resultSB.append(" delete isc.MH.isUpdateAction;");
			this.setResult(resultSB.toString());
		}

	}
	
	/**
	 * Collects EditList instances depth-first into editLists, but does not descend into an
	 * EditList, so lists nested inside another EditList are not counted.
	 */
	private void getEditLists(MUIComponent component, List editLists){
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if (obj instanceof EditList){
				editLists.add(obj);
			}else if (obj instanceof MUIComponent){
				this.getEditLists((MUIComponent)obj, editLists);
			}
		}
	}

	
	/**
     * 删除组件
     * 删除组件相应的FormVariable
     */
    public void delete() throws FormDesignerException {
    	super.delete();
    	
    	// The superclass removes the component first, and getTempComponent then supplies the
    	// component whose variables are dropped.
    	MUIComponent component = this.getTempComponent();
    	
    	FormModel model = (FormModel) super.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
    	// Variable cleanup runs only when the phase id is 4; in any other phase the form variables
    	// are left untouched.
    	if (MFormContext.getPhaseId() == 4){
    		if (component instanceof EditForm){
    			String variable = ((EditForm)component).getPageVarName();
    			if (variable != null)
    				this.deleteFormVariable(model, variable);
    		}else if (component instanceof EditList){
    			// An EditList refers to two variables, an all-data EL and a deleted-data EL, and
    			// each one that is non-null is removed.
    			String allVar = ((EditList)component).getAllDataEL();
    			String delVar = ((EditList)component).getDeleteDataEL();
    			if (allVar != null)
    				this.deleteFormVariable(model, allVar);
    			if (delVar != null)
    				this.deleteFormVariable(model, delVar);
    		}
    	}

    }
    /**
     * Removes only the first FormVariable whose name equals variableId; an unknown id leaves the
     * list unchanged, and later entries with the same name remain.
     */
    private void deleteFormVariable(FormModel formModel, String variableId){
    	List formVariables = formModel.getFormVariables();
    	FormVariable formVariable = null;
    	Iterator iter = formVariables.iterator();
    	while(iter.hasNext()){
    		FormVariable variableObj = (FormVariable) iter.next();
    		if (variableId.equals(variableObj.getName())){
    			formVariable = variableObj;
    			break;
    		}
    	}
    	if (formVariable != null)
    		formVariables.remove(formVariable);
    }
    
    /**
     * Searches the children depth-first and returns the first QueryForm in child order, or null
     * when the subtree has none.
     */
    private QueryForm getQueryForm(MUIComponent component) {
		List childs = component.getChildren();
		Iterator iter = childs.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof QueryForm) {
				return (QueryForm) obj;
			} else {
				QueryForm found = getQueryForm((MUIComponent) obj);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

/*
 * Walks a form model's component tree depth first to collect or rewrite the references it holds.
 * getFormReferences and handleComponent gather entity ids and included form ids into sets the
 * caller supplies. The update methods rewrite matching entity ids or service ids in place and
 * return nothing. Each walk starts at the view root's children and recurses through every child
 * that is an MUIComponent, visiting a component before its children. A component's entity is read
 * and written through the same ordered chain of type checks, so the first matching type decides
 * which getter and setter apply.
 */
package com.gallarel.form.model.refactor;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.abstracts.AbstractSelectItems;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

/**
 * Stateless holder of static helpers; every method acts only on the FormModel or components passed
 * in.
 */
public class RefactorHelper {
	
	/**
	 * Results go into the two sets, so callers pass in the sets to fill; because they are sets, an
	 * entity or form referenced many times appears once.
	 */
	public static void getFormReferences(FormModel formModel, Set formIds,
			Set entityIds) {
		if (formIds == null) {
			formIds = new HashSet();
		}
		if (entityIds == null) {
			entityIds = new HashSet();
		}
		List<FormVariable> variables = formModel.getFormVariables();
		for (FormVariable formVariable : variables) {
			// Only variables whose type is exactly "DataObject" count, and their entity is added
			// as returned, without the blank check that component entities receive.
			if ("DataObject".equals(formVariable.getType())) {
				entityIds.add(formVariable.getEntity());
			}
		}
		// Children of the root that are not components are skipped; each component child starts
		// its own recursive walk.
		MUIViewRoot viewRoot = formModel.getViewRoot();
		List children = viewRoot.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				handleComponent((MUIComponent) obj, formIds, entityIds);
			}
		}
	}

	/**
	 * Adds this component's entity and included form id, if any, then recurses into its children,
	 * so the whole subtree under a root child is covered.
	 */
	private static void handleComponent(MUIComponent component, Set formIds, Set entityIds) {
		String entity = null;
		// If a class extends more than one of the listed types, the earliest matching branch here
		// supplies the entity.
		if (component instanceof AbstractComposite){		// 组合字段
			entity = ((AbstractComposite) component).getEntity();
		}else if (component instanceof AbstractSelectItems){	// 列表级联字段
			entity = ((AbstractSelectItems) component).getEntity();
		}else if (component instanceof FileUpload){	// 文档字段
			entity = ((FileUpload) component).getEntity();
		}else if (component instanceof MultiFileUpload){	// 文档字段
			entity = ((MultiFileUpload) component).getEntity();
		}else if (component instanceof DataGrid){			// 子列表
			entity = ((DataGrid) component).getEntity();
		}else if (component instanceof QueryForm){			// 查询表单
			entity = ((QueryForm) component).getEntity();
		}else if (component instanceof DataSource){			// 隐藏字段
			entity = ((DataSource) component).getEntity();
		}else if (component instanceof QueryForm){			// 查询表单
			entity = ((QueryForm) component).getEntity();
		}
		// A null or whitespace-only entity such as "  " is ignored; otherwise the value is stored
		// untrimmed.
		if (entity != null && entity.trim().length() > 0){
			entityIds.add(entity);
		}
		// Checked apart from the entity chain, so one component can contribute both an entity and
		// a form id.
		if (component instanceof IncludeForm){
			String formId = ((IncludeForm) component).getFormDid();
			if (formId != null && formId.trim().length() > 0){
				formIds.add(formId);
			}			
		}
		// Same recursion rule as at the root: only MUIComponent children are visited.
		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof MUIComponent) {
					handleComponent((MUIComponent) obj, formIds, entityIds);
				}
			}			
		}
	}

	public static void updateFormFormRef(FormModel formModel, String oldFormId, String newFormId) {
		
	}

	/**
	 * Sets every included form whose form id equals oldFormId to newFormId, and children are
	 * visited after the component itself.
	 */
	private static void updateComponentFormRef(MUIComponent component, String oldFormId, String newFormId) {
		if (component instanceof IncludeForm){
			String formId = ((IncludeForm) component).getFormDid();
			if (formId != null && formId.equals(oldFormId)){
				((IncludeForm) component).setFormDid(newFormId);
			}			
		}
		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof MUIComponent) {
					updateComponentFormRef((MUIComponent) obj, oldFormId, newFormId);
				}
			}			
		}
	}
	
	/**
	 * Replaces oldEntity with newEntity on every component in the view tree; form variables are
	 * not touched, so a variable's entity keeps the old id.
	 */
	public static void updateFormEntityRef(FormModel formModel, String oldEntity, String newEntity) {
		// UI中所有涉及到属性面板设置数据类型的字段进行引用更新
		MUIViewRoot viewRoot = formModel.getViewRoot();
		List children = viewRoot.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				updateComponentEntityRef((MUIComponent) obj, oldEntity, newEntity);
			}
		}
	}

	/**
	 * 通过组件引用更新引用
	 * 
	 * @param component
	 * @param oldEntity
	 * @param newEntity
	 */
	private static void updateComponentEntityRef(MUIComponent component, String oldEntity, String newEntity) {
		String entity = null;
		if (component instanceof AbstractComposite){		// 组合字段
			entity = ((AbstractComposite) component).getEntity();
		}else if (component instanceof AbstractSelectItems){	// 列表级联字段
			entity = ((AbstractSelectItems) component).getEntity();
		}else if (component instanceof FileUpload){	// 文档字段
			entity = ((FileUpload) component).getEntity();
		}else if (component instanceof MultiFileUpload){	// 文档字段
			entity = ((MultiFileUpload) component).getEntity();
		}else if (component instanceof DataGrid){			// 子列表
			entity = ((DataGrid) component).getEntity();
		}else if (component instanceof QueryForm){			// 查询表单
			entity = ((QueryForm) component).getEntity();
		}else if (component instanceof DataSource){			// 隐藏字段
			entity = ((DataSource) component).getEntity();
		}else if (component instanceof QueryForm){			// 查询表单
			entity = ((QueryForm) component).getEntity();
		}
		// The comparison is exact and case sensitive; a component without an entity never matches,
		// and a null oldEntity matches nothing. Example: entity "order" with oldEntity "Order"
		// stays unchanged.
		if (entity != null && entity.equals(oldEntity)){
			// This setter chain mirrors the getter chain above, so the value is written back
			// through the same type that supplied it.
			if (component instanceof AbstractComposite){		// 组合字段
				((AbstractComposite) component).setEntity(newEntity);
			}else if (component instanceof AbstractSelectItems){	// 列表级联字段
				((AbstractSelectItems) component).setEntity(newEntity);
			}else if (component instanceof FileUpload){	// 文档字段
				((FileUpload) component).setEntity(newEntity);
			}else if (component instanceof MultiFileUpload){	// 文档字段
				((MultiFileUpload) component).setEntity(newEntity);
			}else if (component instanceof DataGrid){			// 子列表
				((DataGrid) component).setEntity(newEntity);
			}else if (component instanceof QueryForm){			// 查询表单
				((QueryForm) component).setEntity(newEntity);
			}else if (component instanceof DataSource){			// 隐藏字段
				((DataSource) component).setEntity(newEntity);
			}else if (component instanceof QueryForm){			// 查询表单
				((QueryForm) component).setEntity(newEntity);
			}
		}
		// Each child is compared on its own entity, so a rewrite on the parent has no effect on
		// whether a child changes.
		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof MUIComponent) {
					updateComponentEntityRef((MUIComponent) obj, oldEntity, newEntity);
				}
			}			
		}
	}
	
	/**
	 * Replaces the service id oldLogicId with newLogicId in the init event, then the submit init
	 * event, then every action, then every command component's event.
	 */
	public static void updateFormLogicRef(FormModel formModel, String oldLogicId, String newLogicId) {
		// 初始化事件中进行引用检查
		FormEvent initEvent = formModel.getInitEvent();
		// A missing event is skipped, but an existing event's operation list is iterated directly.
		if (initEvent != null){
			List<Operation> operations = initEvent.getOperations();
			for (Operation operation : operations) {
				if (operation.getService() != null && operation.getService().equals(oldLogicId)){
					operation.setService(newLogicId);
				}
			}			
		}
		// 提交初始化事件中进行引用检查
		FormEvent submitInitEvent = formModel.getSubmitInitEvent();
		if (submitInitEvent != null){
			List<Operation> operations = submitInitEvent.getOperations();
			for (Operation operation : operations) {
				if (operation.getService() != null && operation.getService().equals(oldLogicId)){
					operation.setService(newLogicId);
				}
			}			
		}
		// 在每个Action中进行引用检查
		List actions = formModel.getActions();
		// Each element of the action list is cast to FormEvent; any other element type would throw
		// ClassCastException.
		for (Iterator iter = actions.iterator(); iter.hasNext();) {
			FormEvent formEvent = (FormEvent)iter.next();
			List<Operation> operations = formEvent.getOperations();
			for (Operation operation : operations) {
				// Operations with no service are left alone; matching uses exact equals, so a null
				// oldLogicId changes nothing.
				if (operation.getService() != null && operation.getService().equals(oldLogicId)){
					operation.setService(newLogicId);
				}
			}			
		}
		// 视图中引用检查
		MUIViewRoot viewRoot = formModel.getViewRoot();
		List children = viewRoot.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				updateComponentLogicRef((MUIComponent) obj, oldLogicId, newLogicId);
			}
		}
	}

	/**
	 * 更新组件的逻辑引用
	 * 
	 * @param component
	 * @param oldLogicId
	 * @param newLogicId
	 */
	private static void updateComponentLogicRef(MUIComponent component, String oldLogicId, String newLogicId) {
		// Only command components carry an event here; other components are passed through only to
		// reach their children.
		if (component instanceof MUICommand){
			FormEvent formEvent = ((MUICommand)component).getFormEvent();
			if (formEvent != null){
				List<Operation> operations = formEvent.getOperations();
				for (Operation operation : operations) {
					if (operation.getService() != null && operation.getService().equals(oldLogicId)){
						operation.setService(newLogicId);
					}
				}
			}
		}
		// Recurses so that commands nested at any depth are updated.
		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof MUIComponent) {
					updateComponentLogicRef((MUIComponent) obj, oldLogicId, newLogicId);
				}
			}			
		}
	}
}

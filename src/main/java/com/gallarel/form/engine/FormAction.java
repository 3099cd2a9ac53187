/*
 * Backs form pages with handlers that run configured form events and act on data grids and trees.
 * The page hooks initForm and initSubmitForm, and the command handlers doAction and exeAction,
 * each fetch the "formActionExecutor" service. They pass it a FormEvent taken from the request's
 * FormModel or from the current command. Grid handlers find the target DataGrid from request
 * parameters, then either run an ActionSupport child bound to that grid or act on the grid's
 * QueryForm data provider or the DataService. Tree handlers delegate to a new TreeServiceImpl
 * created on each call.
 */
package com.gallarel.form.engine;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tree.TreeService;
import com.gallarel.commonservice.tree.TreeServiceImpl;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.form.core.page.BasePage;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.FormRuntimeHelper;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FormAction extends BasePage {
	/**
	 * Runs the model's init event when one is set. Any Throwable, including one caused by a
	 * missing model attribute, is printed with its cause and logged when MDebugger logging is on,
	 * but never rethrown, so the caller carries on normally.
	 */
	public void initForm(){
		try {
			// get the form model
			Map requestAttrMap = this.getExternalContext().getRequestMap(); 
			// The model is expected in the request map under ActionConstants.FORM_MODEL and is
			// dereferenced without a null check.
			FormModel model = (FormModel)requestAttrMap.get(ActionConstants.FORM_MODEL);
			if(model.getInitEvent() == null)
				return ;
			
			IFormActionExecutor actionExecutor = (IFormActionExecutor)MFormContext.getService("formActionExecutor");
			actionExecutor.execute(model.getInitEvent());
			
			if(MFacesContext.getCurrentInstance() != null) {
				return ;
			}
		} catch(Throwable e) {
			e.printStackTrace();
			if(e.getCause() != null) {
				e.getCause().printStackTrace();
			}
			if (MDebugger.isLogEnable())
				MDebugger.logException(e);
		}
		return ;
	}
	
	/**
	 * this is called by the form,it will be called after submit.
	 */
	public void initSubmitForm(){
		try {
			// get the form model
			Map requestAttrMap = this.getExternalContext().getRequestMap(); 
			FormModel model = (FormModel)requestAttrMap.get(ActionConstants.FORM_MODEL);
			
			String refreshComIds = this.getExternalContext().getRequestParameterMap().get("REFRESH_COMPONENT_IDS");
			
			// Skips the submit init event when the request names components to refresh, so partial
			// refresh requests don't rerun it. For example, a REFRESH_COMPONENT_IDS of "grid1:"
			// skips the event, while a missing or all-blank value lets it run.
			if(model.getSubmitInitEvent() == null || (refreshComIds!=null&&refreshComIds.trim().length()>0))
				return ;
			
			IFormActionExecutor actionExecutor = (IFormActionExecutor)MFormContext.getService("formActionExecutor");
			actionExecutor.execute(model.getSubmitInitEvent());
			
		} catch(Throwable e) {
			e.printStackTrace();
			if(e.getCause() != null) {
				e.getCause().printStackTrace();
			}
			if (MDebugger.isLogEnable())
				MDebugger.logException(e);
		}
	}
	
	/**
	 * Runs the event of the command that triggered the request and returns a navigation outcome.
	 * On failure, ajax requests rethrow the Throwable while other requests get
	 * PageFlowEngine.handleException()'s outcome. On success, non-ajax requests take
	 * PageFlowEngine.exeTransit()'s outcome and ajax requests get null.
	 */
	public String doAction() throws Throwable {
		PageFlowEngine flowEngine = new PageFlowEngine();
		
		IFormActionExecutor actionExecutor = (IFormActionExecutor)MFormContext.getService("formActionExecutor");
		try {
			MUICommand command = FormRuntimeHelper.getCurCommand();
			// Without a current command no event runs, but the transition step below still
			// happens.
			if(command != null)
				actionExecutor.execute(command.getFormEvent());
		} catch(Throwable e) {
			if(e instanceof InvocationTargetException) {
				((InvocationTargetException) e).getTargetException().printStackTrace();
			} else {
				e.printStackTrace();
			}
			if (MDebugger.isLogEnable())
				MDebugger.logException(e);
			MessageContainer messageContainer = MessageHelper.getMessageContainer();
			
			boolean isAjaxRequest = AjaxUtils.isAjaxRequest(MFacesContext.getCurrentInstance());
			if(isAjaxRequest) {
				throw e;
			} else {
				return flowEngine.handleException();
			}
		}
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(MFacesContext.getCurrentInstance());
		if(!isAjaxRequest) {
		    return flowEngine.exeTransit();
		} else { 
		    return null;
		}
	}
	
	/**
	 * Unlike doAction, this returns nothing and swallows every failure, setting the message
	 * container's error flag instead, so callers detect errors through that flag. The command is
	 * not null-checked, so a null command lands in the same catch.
	 */
	public void exeAction() {
	    
		IFormActionExecutor actionExecutor = (IFormActionExecutor)MFormContext.getService("formActionExecutor");
		try {
			MUICommand command = FormRuntimeHelper.getCurCommand();
			actionExecutor.execute(command.getFormEvent());
		} catch(Throwable e) {
			MessageContainer messageContainer = MessageHelper.getMessageContainer();
			messageContainer.setErrorFlag(true);
			e.printStackTrace();
			if (MDebugger.isLogEnable())
				MDebugger.logException(e);
		}
	}
	
	
	/**
	 * Runs the event of the grid's child action bound to "selectGrid" when one exists and
	 * otherwise does nothing; the selects list is not read.
	 */
	public void selectGrid(List selects) {
		DataGrid dataGrid = this.getDataGrid();
		ActionSupport actionSupport = this
				.getActionSupport(dataGrid, "selectGrid");
		if (actionSupport != null) {
			this.executeFormEvent(actionSupport);
			return;
		}

	}
	
	/**
	 * A child ActionSupport bound to "onDelete" replaces the default delete: when present only its
	 * event runs, otherwise the selected rows go to DataService.deleteBatch.
	 */
	public void deleteGrid(List selects) {
		DataGrid dataGrid = this.getDataGrid();
		ActionSupport actionSupport = this.getActionSupport(dataGrid,
				"onDelete");
		if (actionSupport != null) {
			this.executeFormEvent(actionSupport);
			return;
		}

		DataService dbService = (DataService) MFormContext.getService("DataService");
		dbService.deleteBatch(selects);
	}
	
	/**
	 * sort the datagrid data
	 * 
	 */
	public void sortGrid() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
        String refreshIds = (String)paramMap.get("REFRESH_COMPONENT_IDS");
        
        //refreshIds=GridId:;
        String gridId = refreshIds.substring(0,refreshIds.length()-1);
        DataGrid dataGrid = (DataGrid)this.findUIComponent(gridId);

		String queryFormId = dataGrid.getDataProvider();
		
        // A grid with no QueryForm data provider has nothing to re-sort, so the request is
        // ignored.
        if(queryFormId==null||queryFormId.trim().length()<=0)
        		return;

		QueryForm qf = (QueryForm) this.findUIComponent(queryFormId);

		String EVENT_SORT_ATTR = "_GridEventSortAttr";
		// The sort field is read from the parameter named by the grid's escaped client id followed
		// by "_GridEventSortAttr" and is handed trimmed to QueryForm.resetOrder.
		String tempAttr = (String) paramMap.get(FacesUtils
				.getEscapedClientId(dataGrid, context)
				+ EVENT_SORT_ATTR);
		String fieldName = tempAttr.trim();
		qf.resetOrder(fieldName);
	}
	
	/**
	 * Resolves the grid that the grid handlers act on from the OP_GRID_ID request parameter;
	 * callers dereference the result without a null check.
	 */
	private DataGrid getDataGrid() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();

		String gridId = (String) paramMap.get("OP_GRID_ID");
		DataGrid dataGrid = (DataGrid) this.findUIComponent(gridId);
		return dataGrid;
	}
	
	/**
	 * handle the paging operator
	 *
	 */
	public void pageGrid(Integer page) {
		DataGrid dataGrid = this.getDataGrid();

		String dataProvider = dataGrid.getDataProvider();
		// Paging only applies when the grid is fed by a QueryForm; a blank provider id or any
		// other component type leaves the request without effect.
		if(dataProvider == null || dataProvider.trim().length()<=0){
			return ;
		}
		
		MUIComponent component = this.findUIComponent(dataProvider);
		if(component != null && component instanceof QueryForm) {
			QueryForm queryForm = (QueryForm)component;
			((QueryForm)component).setCurrentPageNumber(page);
		}
	}
	
	public String queryGrid(){
		DataGrid dataGrid = this.getDataGrid();

		String queryFormId = dataGrid.getDataProvider();
		if(queryFormId == null || queryFormId.trim().length() <= 0)
			return null;

		QueryForm qf = (QueryForm) this.findUIComponent(queryFormId);
		// A new query restarts at page 1 so its results are not shown from the previous page
		// position.
		qf.setCurrentPageNumber(1);
		
		return null;
	}
	
	/**
	 * New and updated rows are merged into one update list, and deleted rows form a separate list.
	 * Each list comes from evaluating one of the grid's EL expressions, and a blank expression or
	 * a non-List result adds nothing.
	 */
	public void saveGrid(){
		DataGrid dataGrid = this.getDataGrid();
		
		List updateList = new ArrayList();
		//newData
		String newDataEL = dataGrid.getNewDataEL();
		ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();
		Object data = null;
		if(newDataEL != null && newDataEL.trim().length() > 0) {
			data = elConverter.toObject(newDataEL);
			if(data != null && data instanceof List) {
				updateList.addAll((List)data);
			}
		}
		
		//updateData
		String updateDataEL = dataGrid.getUpdateDataEL();
		if(updateDataEL != null && updateDataEL.trim().length() > 0) {
			data = elConverter.toObject(updateDataEL);
			if(data != null && data instanceof List) {
				updateList.addAll((List)data);
			}
		}
		
		List delData = new ArrayList();
		//deleteData
		String delDataEL = dataGrid.getDeleteDataEL();
		if(delDataEL != null && delDataEL.trim().length() > 0) {
			data = elConverter.toObject(delDataEL);
			if(data != null && data instanceof List) {
				delData.addAll((List)data);
			}
		}
		
		DataService dbService = (DataService) MFormContext.getService("DataService");
		// Both lists go in a single call even when empty, e.g. 2 new rows and 1 updated row give
		// an update list of 3.
		dbService.updateDataList(updateList,delData);

	}
	
	/**
	 * Each tree handler builds its own TreeServiceImpl; loadChildren forwards the node arguments,
	 * while remove, move up, move down and drop pass only the Tree.
	 */
	public List loadChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn) {
		TreeService treeService = new TreeServiceImpl();
		return treeService.loadChildren(mtn,tree,dtn);
	}
	
	public boolean removeTreeNode(MatrixClientTreeNode mtn, MatrixClientTreeNode parentmtn, Tree tree) {
		TreeService treeService = new TreeServiceImpl();
		return treeService.removeTreeNode(tree);
	}
	
	public boolean moveUpTreeNode(MatrixClientTreeNode mtn, MatrixClientTreeNode previousmtn, 
			MatrixClientTreeNode parentmtn, Tree tree) {
		TreeService treeService = new TreeServiceImpl();
		return treeService.moveUp(tree);
	}
	
	public boolean moveDownTreeNode(MatrixClientTreeNode mtn, MatrixClientTreeNode nextmtn, 
			MatrixClientTreeNode parentmtn, Tree tree) {
		TreeService treeService = new TreeServiceImpl();
		return treeService.moveDown(tree);
	}
	
	public boolean dropTreeNode(MatrixClientTreeNode mtn, MatrixClientTreeNode sourceparentmtn, 
			MatrixClientTreeNode destparentmtn, Tree tree) {
		TreeService treeService = new TreeServiceImpl();
		return treeService.dropTreeNode(tree);
	}
	
	/**
	 * Node selection has no server-side handling here and always reports false.
	 */
	public boolean selectTreeNode(MatrixClientTreeNode mtn) {
		return false;
	}
	
	/**
	 * Scans the component's direct children for ActionSupport entries whose action string equals
	 * actionStr. The loop doesn't stop at a match, so the last matching child wins, and null means
	 * none is bound.
	 */
	private ActionSupport getActionSupport(MUIComponent component,
			String actionStr) {
		ActionSupport actionSupport = null;
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ActionSupport) {
				ActionSupport action = (ActionSupport) obj;
				if (actionStr.equals(action.getActionStr())) {
					actionSupport = action;
				}
			}
		}
		return actionSupport;
	}

	/**
	 * Errors from a bound grid action are printed and set the message container's error flag.
	 */
	private void executeFormEvent(ActionSupport actionSupport) {
		FormEvent formEvent = actionSupport.getFormEvent();

		IFormActionExecutor actionExecutor = (IFormActionExecutor) MFormContext
				.getService("formActionExecutor");
		try {
			// Failures are neither logged through MDebugger nor rethrown, so the grid handler that
			// called this returns normally.
			actionExecutor.execute(formEvent);
		} catch (Throwable e) {
			MessageHelper.getMessageContainer().setErrorFlag(true);
			e.printStackTrace();
		}
	}
}

/*
 * Merges a child form model into the parent form it names, so the child renders with the parent's
 * layout while keeping its own panels flagged overwrite. mergeSubAndParentFormContent is the entry
 * point: it gathers those panels, substitutes them by id into a clone of the parent's component
 * tree, folds model-level content in through mergeFormContents, and then replaces the child's root
 * children with the cloned tree. Both steps work on copies made by cloneFormModel rather than on
 * the parent model passed in. The request is fetched from the current MFacesContext on every
 * merge, so a faces request must be active.
 */
package com.gallarel.form.model.config;

import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.hidden.HiddenItems;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class FormModelRuntimeHelper {
	
	/**
	 * 合并子表单和父表单的部分内容
	 */
	public void mergeSubAndParentFormContent(FormModel subModel,
			FormModel parentModel) {
		subModel.getViewRoot().getChildren();
		// Only direct children of the root are checked. A blank parentId means nothing is
		// inherited, so the method returns with the model unchanged.
		Form form = this.getForm(subModel.getViewRoot());
		String parentId = form.getParentId();
		if (parentId == null || parentId.trim().length() == 0) {
			return;
		}
		List<ContainerPanel> overwritePanels = new ArrayList();
		// Collects the outermost panels with overwrite set; panels nested inside one travel with
		// it and are not listed on their own.
		this.getOverwritePanels(subModel.getViewRoot(), overwritePanels);
		HashMap<String, ContainerPanel> panelMap = new HashMap();
		Iterator iter = overwritePanels.iterator();
		while (iter.hasNext()) {
			ContainerPanel panel = (ContainerPanel) iter.next();
			// Keyed by id; if two overwrite panels share an id, the later one in tree order wins.
			panelMap.put(panel.getId(), panel);
		}
		FormContentHelper helper = new FormContentHelper();
		FormModel cloneParentModel = helper.cloneFormModel(parentModel);
		MUIViewRoot parentRoot = cloneParentModel.getViewRoot();
		// A sub panel with id X takes the place of the parent clone's panel with id X, keeping the
		// parent's layout order.
		this.replaceOverwritePanels(parentRoot, panelMap);
		// Gets the original parentModel and clones it again, so this merge uses a second copy, not
		// the tree holding the swapped panels.
		this.mergeFormContents(subModel, parentModel);
		MUIViewRoot subRoot = subModel.getViewRoot();
		// After this, sub components survive only if they sit inside an overwrite panel already
		// placed in the parent clone.
		subRoot.getChildren().clear();
		subRoot.getChildren().addAll(parentRoot.getChildren());
	}
	
	/**
	 * Strings are joined parent first, lists gain parent entries, and single settings fall back to
	 * the parent only when formModel has none.
	 */
	private void mergeFormContents(FormModel formModel, FormModel parentModel) {
		FormContentHelper helper = new FormContentHelper();
		// Parent entries added to formModel, and the hidden items emptied later, belong to this
		// copy rather than the caller's model.
		parentModel = helper.cloneFormModel(parentModel);
		String formLabelPosition = formModel.getViewRoot().getForm().getLablePosition();
		String parentLabelPosition =parentModel.getViewRoot().getForm().getLablePosition();
		if(formLabelPosition == null && parentLabelPosition != null) {
			formModel.getViewRoot().getForm().setLablePosition(parentLabelPosition);
		}
		// Joined without a separator, parent first: parent "a.css;" and sub "b.css;" give
		// "a.css;b.css;".
		formModel.setCssSrc(parentModel.getCssSrc() + formModel.getCssSrc());
		formModel.setJsSrc(parentModel.getJsSrc() + formModel.getJsSrc());
		formModel.setRefResources(parentModel.getRefResources() + formModel.getRefResources());
		if (parentModel.getValidations().size() > 0) {
			formModel.getValidations().addAll(parentModel.getValidations());
		}
		if (formModel.getUnionPK() == null || formModel.getUnionPK().trim().length() == 0) {
			formModel.setUnionPK(parentModel.getUnionPK());
		}
		if (parentModel.getFormulas().size() > 0) {
			formModel.getFormulas().addAll(parentModel.getFormulas());
		}
		
		// Parent script comes first: parent "p()" and sub "s()" yield "p();s()".
		if(!CommonUtil.isNullOrEmpty(parentModel.getOnLoad())) {
			if(!CommonUtil.isNullOrEmpty(formModel.getOnLoad())) {
				formModel.setOnLoad(parentModel.getOnLoad() + ";" + formModel.getOnLoad());
			}else {
				formModel.setOnLoad(parentModel.getOnLoad());
			}
		}
		
		if(parentModel.getIsMulti()){
			formModel.setIsMulti(true);
		}
		
		// Parent variables come first and win on an id clash: parent [a, b] and sub [b, c] give
		// [a, b from the parent, c].
		if(parentModel.getFormVariables().size() > 0){			
			List<FormVariable> totalVariables = new ArrayList<FormVariable>();
			totalVariables.addAll(parentModel.getFormVariables());
			Set<String> ids = new HashSet<String>();			
			for (Iterator iterator = parentModel.getFormVariables().iterator(); iterator.hasNext();) {
				FormVariable formVariable = (FormVariable) iterator.next();
				ids.add(formVariable.getId());
			}
			
			for (Iterator iterator1 = formModel.getFormVariables().iterator(); iterator1.hasNext();) {
				FormVariable formVariable = (FormVariable) iterator1.next();
				if(!ids.contains(formVariable.getId())){
					totalVariables.add(formVariable);
				}
			}
			formModel.setFormVariables(totalVariables);
		}
		//处理initEvent
		if(parentModel.getInitEvent() != null && parentModel.getInitEvent().getOperations().size() > 0) {
			FormEvent formEvent = formModel.getInitEvent();
			// A new event made here is set on formModel when the sub form has no init event.
			if(formEvent == null) {
				formEvent = new FormEvent();
				formModel.setInitEvent(formEvent);
			}
				
			if(parentModel.getInitEvent() != null) {
				List<Operation> totalOps = new ArrayList<Operation>();
				totalOps.addAll(formEvent.getOperations());
				totalOps.addAll(parentModel.getInitEvent().getOperations());
				formEvent.getOperations().clear();
				formEvent.getOperations().addAll(totalOps);
			}
		}
		//处理submitEvent
		if(parentModel.getSubmitInitEvent() != null && parentModel.getSubmitInitEvent().getOperations().size() > 0) {
			FormEvent formEvent = formModel.getSubmitInitEvent();
			if(formEvent == null) {
				formEvent = new FormEvent();
				formModel.setSubmitInitEvent(formEvent);
			}
				
			if(parentModel.getSubmitInitEvent() != null) {
				List<Operation> totalOps = new ArrayList<Operation>();
				totalOps.addAll(formEvent.getOperations());
				totalOps.addAll(parentModel.getSubmitInitEvent().getOperations());
				formEvent.getOperations().clear();
				formEvent.getOperations().addAll(totalOps);
			}
		}
		//处理Others
		if(parentModel.getActions() != null && parentModel.getActions().size() > 0){
			List<FormEvent> allActions = new ArrayList<FormEvent>();
			allActions.addAll(parentModel.getActions());
			List<FormEvent> actions = formModel.getActions();
			if(actions != null){
				allActions.addAll(actions);
			}
			formModel.setActions(allActions);
		}
		FormModelRuntimeHelper.mergeHiddenItems(formModel, parentModel);
		
		//权限相关逻辑
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		// Items already on the request, when present, replace formModel's own list as the base of
		// the merge.
		List<AuthorizationItem> authItems = (List<AuthorizationItem>) request.getAttribute(FormConstants.MATRIX_FORM_AUTH_ITEMS);	
		if(authItems == null){
			authItems = formModel.getAuthorizationItems();
		}

		List<AuthorizationItem> subAuthItems = parentModel.getAuthorizationItems();
		
		// When the parent has items, the list becomes parent items then base items, and their ids,
		// with duplicates collapsed, go to the auth keys attribute.
		if(subAuthItems != null &&subAuthItems.size() > 0){
			List<AuthorizationItem> allItems = new ArrayList();
			allItems.addAll(subAuthItems);
			allItems.addAll(authItems);
			formModel.setAuthorizationItems(allItems);

			HashSet<String> authItemKeys = new HashSet<String>();
			if(allItems != null && allItems.size() > 0){
				for (Iterator iter = allItems.iterator(); iter.hasNext();) {
					AuthorizationItem item = (AuthorizationItem) iter.next();
					authItemKeys.add(item.getId());
				}
			}
			request.setAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS, authItemKeys);
		}
		
		//合并
		if(CommonUtil.isNullOrEmpty(parentModel.getFtid()) || CommonUtil.isNullOrEmpty(formModel.getFtid()))
			return;
		// Reached only when both models have a template id. Four fixed form ids always start from
		// a fresh object for formModel's template id.
		FormSecurityInfo secus = (FormSecurityInfo) request.getAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
		if("FlowFrame".equals(formModel.getId()) || "CreateProcess".equals(formModel.getId()) 
				|| "CreateSynProcess".equals(formModel.getId()) || "AppSetCommonPage".equals(formModel.getId())){
			secus = new FormSecurityInfo(formModel.getFormTId());//重新赋值
		}else {
			// With nothing on the request, the cached template info is copied; if the cache has
			// none either, secus stays null.
			if(secus == null){
				// A new object with copied maps is made so later putAll calls do not change the
				// cached template's instance or its maps.
				FormSecurityInfo cachedSecus = FormContainer.getInstance().getFormSecurityInfo(formModel.getFtid());
				if(cachedSecus != null){
					secus = new FormSecurityInfo(cachedSecus.getFormTid());
					secus.setAuthorizationInfos(cachedSecus.getAuthorizationInfos() == null ? null : new HashMap(cachedSecus.getAuthorizationInfos()));
					secus.setScopes(cachedSecus.getScopes() == null ? null : new HashMap(cachedSecus.getScopes()));
				}
			}
		}
		
		//子表单安全数据重新从数据库读取
		FormSecurityInfo subSecus = FormContainer.getInstance().getFormSecurityInfo(parentModel.getFtid());
		// On a cache miss the parent security is loaded from the store, cached and merged.
		if(subSecus == null){
			FormStore formStore = (FormStore)SpringAdapter.getBean("matrixFormStore");
			FormSecurityInfo secInfo = new FormSecurityInfo(parentModel.getFtid());			
			// The casts need the store to return HashMap instances; any other Map type throws
			// ClassCastException here.
			Map scopes = formStore.getFormSecScopeByFTID(parentModel.getFtid());
			Map infos = formStore.getFormAuthorizationInfosByFTID(parentModel.getFtid());
			secInfo.setScopes((HashMap)scopes);
			secInfo.setAuthorizationInfos((HashMap)infos);
			FormContainer.getInstance().setFormSecurityInfo(secInfo);		
			subSecus = secInfo;
		}
		
		// Parent entries overwrite formModel entries with the same key. Scopes merge only when
		// both maps exist.
		if(subSecus != null && secus != null){
			if(secus.getScopes() != null && subSecus.getScopes() != null)
				secus.getScopes().putAll(subSecus.getScopes());
			
			secus.getAuthorizationInfos().putAll(subSecus.getAuthorizationInfos());
		}
		// Stored even when secus is null, which under the servlet API removes any earlier value
		// for this key.
		request.setAttribute(FormConstants.MATRIX_FORM_SEC_INFOS, secus);	
	}
	
	/**
	 * Checks the direct children first; failing that it descends only into the first child and
	 * returns that search's result, so later siblings' subtrees are never searched.
	 */
	private static HiddenItems getHiddenItemsOfModel(MUIComponent component){
		List<MUIComponent> list = component.getChildren();
		for (Iterator iterator = list.iterator(); iterator.hasNext();){
			Object obj = iterator.next();
			if(obj instanceof HiddenItems)
				return (HiddenItems) obj;
		}
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();){
			Object obj = iterator.next();
			if(obj instanceof MUIComponent) {
				return getHiddenItemsOfModel((MUIComponent)obj);
			}
		}
		return null;
	}
	
	/**
	 * subModel here is the cloned parent. For input hiddens, dialogs and data sources its children
	 * go ahead of formModel's, e.g. parent [p] and main [m] become [p, m].
	 */
	private static void mergeHiddenItems(FormModel formModel,FormModel subModel) {		
		HiddenItems mainHIs = getHiddenItemsOfModel(formModel.getViewRoot());
		if(mainHIs == null){
			mainHIs = new HiddenItems();
			formModel.getViewRoot().getChildren().add(mainHIs);
		}
		HiddenItems subHIs = getHiddenItemsOfModel(subModel.getViewRoot());
		if(subHIs == null)
			return;
		
		if(subHIs.getInputHiddens().getChildCount() > 0){
			List inputHiddens = new ArrayList();
			inputHiddens.addAll(subHIs.getInputHiddens().getChildren());
			inputHiddens.addAll(mainHIs.getInputHiddens().getChildren());
			mainHIs.getInputHiddens().getChildren().clear();
			mainHIs.getInputHiddens().getChildren().addAll(inputHiddens);
		}	
		

		if(subHIs.getDialogs().getChildCount() > 0){
			List dialogs = new ArrayList();
			dialogs.addAll(subHIs.getDialogs().getChildren());
			dialogs.addAll(mainHIs.getDialogs().getChildren());
			mainHIs.getDialogs().getChildren().clear();
			mainHIs.getDialogs().getChildren().addAll(dialogs);
		}	
		
		if(subHIs.getDataSources().getChildCount() > 0){
			List dataSources = new ArrayList();
			dataSources.addAll(subHIs.getDataSources().getChildren());
			dataSources.addAll(mainHIs.getDataSources().getChildren());
			mainHIs.getDataSources().getChildren().clear();
			mainHIs.getDataSources().getChildren().addAll(dataSources);
		}	
		
		// Empties the clone's HiddenItems once its entries have been added to formModel's lists.
		subHIs.getChildren().clear();
	}
	
	/**
	 * Walks a snapshot of the children while setting entries of the live list by index; set keeps
	 * the size, so indexes stay aligned. A replaced panel is not descended into.
	 */
	private void replaceOverwritePanels(MUIComponent base,Map panels) {
		List list = base.getChildren();
		List<MUIComponent> children = new ArrayList();
		children.addAll(list);
		for(int i = 0; i < children.size();i++) {
			MUIComponent uc = children.get(i);
			if(uc instanceof ContainerPanel){
				ContainerPanel panel = (ContainerPanel) uc;
				String panelId = panel.getId();
				if(panels.containsKey(panelId)){
					base.getChildren().set(i,(MUIComponent) panels.get(panelId));
				}else{
					this.replaceOverwritePanels(uc, panels);
				}
			}else
			{
				this.replaceOverwritePanels(uc, panels);
			}
		}
	}
	
	private void getOverwritePanels(MUIComponent base,List panels)
	{
		List<MUIComponent> list = base.getChildren();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			MUIComponent uc = (MUIComponent) iterator.next();
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				if (panel.getOverwrite()) {
					panels.add(panel);
				} else {
					this.getOverwritePanels(uc, panels);
				}
			} else {
				this.getOverwritePanels(uc, panels);
			}
		}
	}
	
	/**
	 * Returns null when no direct child of the root is a Form; deeper components are not examined.
	 */
	private Form getForm(MUIViewRoot root) {
		Form form = null;
		for (int i = 0; i < root.getChildren().size(); i++) {
			MUIComponent comp = root.getChildren().get(i);
			if (comp instanceof Form) {
				form = (Form) comp;
				break;
			}
		}
		return form;
	}
}

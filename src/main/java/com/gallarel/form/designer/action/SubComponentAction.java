/*
 * Works on a child of the component held in the session under COMPONENT_MODEL, located with
 * FacesUtils.findComponentById. get finds the child named by getItemId, clones it and files the
 * clone in the session's SUBCOMPONENT_MODEL map under getKey. update repeats that lookup. delete
 * detaches the child named by getComponentId from its parent, and create yields null.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.HashMap;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class SubComponentAction extends AbstractComponentAction {

	@Override
	public MUIComponent create() {
		return null;
	}

	@Override
	public MUIComponent get() throws FormDesignerException {
		MUIComponent com = (MUIComponent) super
				.getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (com == null) {
			throw new FormDesignerException("invalid component");
		}
		MUIComponent subCom = null;
		// A null or blank item id skips the search, leaving subCom null, so the call ends with the
		// invalid component exception.
		if(getItemId()!=null && getItemId().trim().length()>0){
			subCom=FacesUtils.findComponentById(com, getItemId());
		}
		if (subCom == null) {
			throw new FormDesignerException("invalid component");
		}
		// The editing copy goes into the session's map of sub-components, under its type's key as
		// the other actions keep it, so that changes stay apart from the live tree until they are
		// committed.
		MUIComponent copy=FormDesignerHelper.cloneComponent(subCom);		
		// An existing map is reused, and a new one is created otherwise; setAttribute then stores
		// it in both cases.
		Map map = (Map) getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (map == null)
			map = new HashMap();
		map.put(getKey(), copy);
		super
		.getRequest().getSession()
		.setAttribute(ActionConstants.SUBCOMPONENT_MODEL,map);
		
		return copy;
	}

	@Override
	public void update() throws FormDesignerException {
		MUIComponent com = (MUIComponent) super
				.getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (com == null) {
			throw new FormDesignerException("invalid component");
		}

		MUIComponent subCom = null;
		if(getItemId()!=null && getItemId().trim().length()>0){
			subCom=FacesUtils.findComponentById(com, getItemId());
		}
		if (subCom == null) {
			throw new FormDesignerException("invalid component");
		}
		
		MUIComponent tempCom = getSubComponent();
		
		com=tempCom;		
	}

	@Override
	public void delete() throws FormDesignerException {
		MUIComponent com = (MUIComponent) super
				.getRequest().getSession()
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (com == null) {
			throw new FormDesignerException("invalid component");
		}
		// Unlike get and update, delete finds its target by getComponentId rather than getItemId.
		MUIComponent subCom = FacesUtils.findComponentById(com, getComponentId());
		if (subCom == null) {
			throw new FormDesignerException("invalid component");
		}
		subCom.getParent().getChildren().remove(subCom);
	}
	
}

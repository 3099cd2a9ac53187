/*
 * Manages QueryField entries of the composite model held in the session, which live as children of
 * a QueryForm. getNewComponent builds a field with default editor, operator and validity.
 * getFullList finds or creates the QueryForm that holds the fields. create and edit wrap the
 * inherited steps and pass the composite's entity, plus a composite type marker, to the page as
 * request attributes.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class QueryFieldAction extends AbstractMixedAction{
	protected MUIComponent getNewComponent(){
		QueryField queryField = new QueryField();
		String numberStr = ComponentUtil.getNewComponentNumber(
				getRequest().getSession(), queryField.getTagName());
		
		Map applicationMap = MFacesContext.getCurrentInstance()
		.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) applicationMap
		.get(ActionConstants.COMPOSITE_MODEL);
		
		// The number is the larger of the session counter and the number
		// ComponentUtil.getValidComponentNumber reports for the composite, e.g. counter "3" and
		// reported "7" give "7"; both must parse as integers or valueOf throws.
		String numberStr2 = ComponentUtil.getValidComponentNumber(component, queryField.getTagName());
		if(numberStr2 != null){
			if(Integer.valueOf(numberStr2) > Integer.valueOf(numberStr)){
				numberStr = numberStr2;
			}
		}
		
		queryField.setId(queryField.getTagName() + numberStr);
		queryField.setName("查询项" + numberStr);
		// New fields default to an "input" editor with an "equal" operator and are marked valid.
		queryField.setEditorType("input");
		queryField.setOperator("equal");
		queryField.setValid(true);
		return queryField;
	}
	
	protected boolean getType(Object result){
		return result instanceof QueryField;
	}
	
	/**
	 * A QueryForm created here is attached to the composite, so fields added to it stay in the
	 * model.
	 */
	protected List getFullList(){
		MUIComponent component = (MUIComponent)this.getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List children = new ArrayList();
		if(component instanceof QueryList){
			QueryForm newOne = ((QueryList)component).getQueryForm();
			if(newOne==null){
				newOne = new QueryForm();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("QueryForm" + numberStr);
				component.getChildren().add(newOne);
				
			}
			return newOne.getChildren();
		}else if(component instanceof QueryView){
			QueryForm newOne = ((QueryView)component).getQueryForm();
			if(newOne==null){
				newOne = new QueryForm();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("QueryForm" + numberStr);
				component.getChildren().add(newOne);
			}
			return newOne.getChildren();
		}else if(component instanceof QueryForm){
			return component.getChildren();
		}else if(component instanceof EditList){
			QueryForm newOne = ((EditList)component).getQueryForm();
			if(newOne==null){
				newOne = new QueryForm();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("QueryForm" + numberStr);
				component.getChildren().add(newOne);
			}
			return newOne.getChildren();
		}
		return children;
	}
	
	/**
	 * Assumes the inherited create returns a QueryField, as the cast in the EditList branch
	 * requires.
	 */
	public MUIComponent create(){
		MUIComponent component = super.create();
		String entity = "";
		MUIComponent composite = (MUIComponent)getRequest().getSession().getAttribute(
				ActionConstants.COMPOSITE_MODEL);
		// Only EditList sets the "type" attribute here; for query composites the page receives
		// just the entity.
		if (composite instanceof QueryList) {
			entity = ((QueryList) composite).getEntity();
		}else if(composite instanceof QueryView){
			entity = ((QueryView) composite).getEntity();
		}else if(composite instanceof EditList){
			entity = ((EditList) composite).getEntity();
			((QueryField)component).setEditorType("inputHidden");
			getRequest().setAttribute("type", "EditList");
		}
		// A composite of any other type leaves entity as the empty string, which is still set as
		// an attribute; only a null entity is skipped.
		if(entity!=null)
			getRequest().setAttribute("entity", entity);
		return component;
	}
	
	/**
	 * Unlike create, every recognised composite here also sets a "type" attribute naming it.
	 */
	public MUIComponent edit(){
		MUIComponent component = super.edit();
		String entity = "";
		MUIComponent composite = (MUIComponent)getRequest().getSession().getAttribute(
				ActionConstants.COMPOSITE_MODEL);
		if (composite instanceof QueryList) {
			entity = ((QueryList) composite).getEntity();
			getRequest().setAttribute("type", "QueryList");
		}else if(composite instanceof QueryView){
			entity = ((QueryView) composite).getEntity();
			getRequest().setAttribute("type", "QueryView");
		}else if(composite instanceof EditList){
			entity = ((EditList) composite).getEntity();
			((QueryField)component).setEditorType("inputHidden");
			getRequest().setAttribute("type", "EditList");
		}
		if(entity!=null)
			getRequest().setAttribute("entity", entity);
		return component;
	}
}

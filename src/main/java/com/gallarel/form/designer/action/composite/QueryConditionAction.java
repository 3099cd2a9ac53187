/*
 * Manages QueryCondition entries, which live as children of a QueryForm in the composite model
 * held in the session. getNewComponent numbers each condition from a session counter and marks it
 * valid. getFullList finds the QueryForm for QueryList, QueryView and EditList composites,
 * creating and attaching one when absent, and uses a QueryForm composite's own children directly.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class QueryConditionAction extends AbstractMixedAction{
	protected MUIComponent getNewComponent(){
		// The id is the tag name plus the session counter's number, and the same number is
		// appended to the display name.
		QueryCondition queryCondition = new QueryCondition();
		String numberStr = ComponentUtil.getNewComponentNumber(
				getRequest().getSession(), queryCondition.getTagName());
		queryCondition.setId(queryCondition.getTagName() + numberStr);
		queryCondition.setName("组合查询项" + numberStr);
		queryCondition.setValid(true);
		return queryCondition;
	}
	
	protected boolean getType(Object result){
		return result instanceof QueryCondition;
	}
	
	/**
	 * Every branch returns a live child list, except the fallback for other composites, which is
	 * an unattached empty list.
	 */
	protected List getFullList(){
		MUIComponent component = (MUIComponent)this.getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List children = new ArrayList();
		if(component instanceof QueryList){
			QueryForm newOne = ((QueryList)component).getQueryForm();
			// A missing QueryForm is numbered from the session counter and added to the
			// composite's children before its list is returned.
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
			// When the composite is itself a QueryForm, conditions go straight into its children.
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
}

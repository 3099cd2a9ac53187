/*
 * Manages MergeHeader entries of a QueryList or EditList in the composite model held in the
 * session. getNewComponent gives each new entry an id and name built from a session counter for
 * its tag name. getFullList returns the list those entries live in, creating and attaching a
 * MergeHeaders container on first use.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.MergeHeader;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.config.ComponentUtil;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class MergeHeaderAction extends AbstractMixedAction{
	protected MUIComponent getNewComponent(){
		// The session counter's number is shared by the id (tag name plus number) and the display
		// name.
		MergeHeader mergeHeader = new MergeHeader();
		String numberStr = ComponentUtil.getNewComponentNumber(
				getRequest().getSession(), mergeHeader.getTagName());
		mergeHeader.setId(mergeHeader.getTagName() + numberStr);
		mergeHeader.setName("合并项" + numberStr);
		return mergeHeader;
	}
	
	protected boolean getType(Object result){
		return result instanceof MergeHeader;
	}
	
	/**
	 * Any other composite gets a new unattached list, so entries added there are not kept in the
	 * model.
	 */
	protected List getFullList(){
		MUIComponent component = (MUIComponent)this.getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
		List children = new ArrayList();
		if(component instanceof QueryList){
			MergeHeaders newOne = ((QueryList)component).getMergeHeaders();
			// A missing container gets its own numbered id and name, is added as a child of the
			// list composite, and its children are returned so additions land in the model.
			if(newOne==null){
				newOne = new MergeHeaders();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("MergeHeaders" + numberStr);
				((QueryList)component).getChildren().add(newOne);
			}
			return newOne.getChildren();
		}else if(component instanceof EditList){
			MergeHeaders newOne = ((EditList)component).getMergeHeaders();
			if(newOne==null){
				newOne = new MergeHeaders();
				String numberStr = ComponentUtil.getNewComponentNumber(
						getRequest().getSession(), newOne.getTagName());
				newOne.setId(newOne.getTagName() + numberStr);
				newOne.setName("MergeHeaders" + numberStr);
				((EditList)component).getChildren().add(newOne);
			}
			return newOne.getChildren();
		}
		return children;
	}
}

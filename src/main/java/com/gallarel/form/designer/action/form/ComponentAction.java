/*
 * Offers the form's components for authorization and turns the chosen ones into
 * AuthorizationItems. select walks the view root of the session form model and collects the
 * input-like components. It drops those whose id already has an item in the session form model
 * copy and puts the rest on the request as data. postCreate then reads the grid selection posted
 * back, parses it from JSON and appends one new item per selected row to the copy's authorization
 * items.
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.render.designtime.composite.JsonHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;

public class ComponentAction extends CommonComponentAction {
	
	@Override
	protected MUIComponent getNewComponent() {
		// The inherited create path stages a new MenuItem.
		return new MenuItem();
	}

	private boolean isExist(List list, String id) {
		// Linear scan by id; null entries are skipped and a null id never matches.
		AuthorizationItem item = null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			item = (AuthorizationItem) iter.next();
			if (item == null) {
				continue;
			}
			if (id != null && id.equals(item.getId())) {
				return true;
			}
		}
		return false;
	}

	public void select() {
		List availableComs = new ArrayList();
		List coms = new ArrayList();
		// Candidates come from the form model, while the existing items are read from the form
		// model copy.
		FormModel formModel = (FormModel) this.getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		MUIViewRoot root = formModel.getViewRoot();
		handleSubComponent(root, coms);
		
		formModel = (FormModel) this.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
	
		List authItems = formModel.getAuthorizationItems();
		// With no existing items, every collected component is offered.
		if(authItems!=null && authItems.size()>0){
			MUIComponent com = null;
			for(Iterator iter = coms.iterator();iter.hasNext();){
				com = (MUIComponent)iter.next();
				if(!isExist(authItems,com.getId())){
					availableComs.add(com);
				}
			}
		}else{
			availableComs.addAll(coms);
		}
		getRequest().setAttribute("data", availableComs);
	}
	
	
	private void handleSubComponent(MUIComponent component,List list){
		// Depth-first: input, command, EditField and DataCell components are collected and not
		// descended into, while any other component with children is searched further.
		List children = component.getChildren();
		MUIComponent subCom = null;
		for(Iterator iter = children.iterator();iter.hasNext();){
			subCom = (MUIComponent)iter.next();
			if(subCom instanceof MUIInput || subCom instanceof DataCell||
					subCom instanceof MUICommand || subCom instanceof EditField){
				if(subCom instanceof DataCell){
					// A DataCell whose isProperty is null or true is collected itself; otherwise
					// its DataCellDisplayType children are collected in its place.
					if(((DataCell) subCom).getIsProperty()==null||((DataCell) subCom).getIsProperty()){
						list.add(subCom);
					}else{
						List subItems = ((DataCell) subCom).getChildren();
						for(Iterator iter2 = subItems.iterator();iter2.hasNext();){
							Object subItem = iter2.next();
							if(subItem instanceof DataCellDisplayType){
								list.add(subItem);
							}
						}
					}
				}else{
					list.add(subCom);
				}
			}else{
				// An EditList is collected and also searched, so the inputs inside it are
				// collected after it.
				if(subCom instanceof EditList){
					list.add(subCom);
				}
				if(subCom.getChildCount()>0){
					handleSubComponent(subCom,list);
				}
			}
		}
	}
	
	@Override
	public void postCreate() {
		Map sessionMap = MFacesContext.getCurrentInstance().getExternalContext()
				.getSessionMap();
		FormModel formModel = (FormModel)sessionMap.get(ActionConstants.FORM_MODEL_COPY);
		Map requestMap = MFacesContext.getCurrentInstance()
		.getExternalContext().getRequestParameterMap();
		// The selections arrive as a JSON string in the DataGrid0_selections request parameter,
		// and each parsed row is a map of property names to values.
		String key = "DataGrid0_selections";
		String value = (String)requestMap.get(key);
		List maps = JsonHelper.getPropertiesFromJsonString(value);
		AuthorizationItem item = null;
		for(Iterator iter = maps.iterator();iter.hasNext();){
			Map<String,String> m = (Map<String,String>)iter.next();
			item = createAuthItemWithProperties(m);
			// The copy's getAuthorizationItems must return a non-null list here, since items are
			// added to it directly.
			formModel.getAuthorizationItems().add(item);
		}
	}

	private Set getAuthItemKeys(FormModel formModel) {
		Set set = new HashSet();
		List items = formModel.getAuthorizationItems();
		AuthorizationItem item = null;
		for(Iterator iter = items.iterator();iter.hasNext();){
			item = (AuthorizationItem)iter.next();
			if(item.getId()!=null&&item.getId().trim().length()>0){
				set.add(item.getId());
			}
		}
		return set;
	}
	
	private AuthorizationItem createAuthItemWithProperties(Map<String,String> properties){
		// Only the id, name and tagName keys are read, with tagName becoming the type; any other
		// key is ignored, and a missing key leaves its field unset.
		AuthorizationItem item = new AuthorizationItem();
		Map.Entry<String,String> en  = null;
		for(Iterator<Map.Entry<String, String>>iter = properties.entrySet().iterator();iter.hasNext();){
			en = iter.next();
			
			String key = en.getKey();
			String value = en.getValue();
			if("id".equals(key)){
				item.setId(value);
			}else if("name".equals(key)){
				item.setName(en.getValue());
			}else if("tagName".equals(key)){
				item.setType(value);
			}
		}
		return item;
	}
}

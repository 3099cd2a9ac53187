/*
 * Provides menu-item editing for the designer. New entries are MenuItem instances, and the list
 * being edited is the children of the Menu stored in the session under COMPONENT_MODEL. editItems
 * has to run first: it picks that menu by row index from the form model copy's menus and then
 * hands off to the inherited list().
 */
package com.gallarel.form.designer.action.form;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class MenuItemAction extends CommonComponentAction {

    protected MUIComponent getNewComponent(){
        return new MenuItem();
    }
    
    /**
     * get the children of the menu stored in the session
     */
    protected List getList(){
      Menu menu = (Menu)getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
      List menuItems = menu.getChildren();
      if(menuItems == null){
          menuItems = new ArrayList();
      }
      return menuItems;
    }

    public void editItems(){
        String rowNumStr = getRequest().getParameter("rowNum");
        // rowNum must be a numeric parameter. Integer.valueOf throws NumberFormatException on a
        // missing or non-numeric value, and menus.get throws if the index is outside the list.
        int rowNum = Integer.valueOf(rowNumStr);
        FormModel model = (FormModel)getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL_COPY);
        List menus = model.getMenus();
        MUIComponent component = (MUIComponent)menus.get(rowNum);
        getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL,component);
        this.list();
    }
}

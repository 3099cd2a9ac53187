/*
 * Moves a query form's DataSortItem children, in child order, into its sort type list and returns
 * the same form instance.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.QueryForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

public class QueryFormConverter
{
    public MUIComponent convert(QueryForm queryForm)
    {
        List sortItems = new ArrayList();
        
        Iterator iter = queryForm.getChildren().iterator();
        while(iter.hasNext())
        {
            Object obj = iter.next();
            if(obj instanceof DataSortItem)
            {
                sortItems.add(obj);
            }
        }
        
        // With no sort items, the form's existing sort type list is left as it was.
        if(sortItems.size()>0)
        {
            queryForm.setDataSortTypeList(sortItems);
        }
        
        return queryForm;
    }
}

/*
 * Supplies the form designer's actions for data sort items, which are the ordering entries held as
 * children of a composite's query form. The composite being edited is read from the session under
 * COMPOSITE_MODEL. select offers one candidate sort item per property of the query form's entity.
 * postCreate turns the rows chosen on the client into sort items and appends them to the list that
 * getFullList returns. getType and getNewComponent let the inherited action code recognise and
 * create DataSortItem instances.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.render.designtime.composite.JsonHelper;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class DataSortItemAction extends AbstractMixedAction
{
    /**
     * The number comes from ComponentUtil for the sort item's tag name in this session, so the id
     * is the tag name followed by that number and the name is a fixed label followed by the same
     * number.
     */
    @Override
    protected MUIComponent getNewComponent()
    {
        DataSortItem item = new DataSortItem();
        String numberStr = ComponentUtil.getNewComponentNumber(getRequest().getSession(), item.getTagName());
        item.setId(item.getTagName() + numberStr);
        item.setName("排序项" + numberStr);
        return item;
    }
    
    /**
     * Builds one candidate sort item per property of the entity bound to the composite's query
     * form and stores the list in request attribute "data"; with no query form, or a null or empty
     * entity name, the list stays empty.
     */
    public void select() {
        MUIComponent component = 
            (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
        List<PropertyBasicInfo> properties = new ArrayList<PropertyBasicInfo>();
        
        String entity = null;
        
        QueryForm queryForm = ((AbstractComposite)component).getQueryForm();
        if (queryForm != null)
        {
            entity = queryForm.getEntity();
        }
        
        List<DataSortItem> selectItems = new ArrayList<DataSortItem>();
        if (!CommonUtil.isNullOrEmpty(entity))
        {
            // In phase 2 the properties are parsed from the entity's schema through DCommonUtil;
            // in any other phase they are read from the matrixFormStore service.
            if (com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() == 2)
            {
                // 取模块路径
            	String moduleClsPath = entity;//packager.generate.model.dds.EXPT1001
            	// Tracing entity "p.q.m.E": the first cut gives "p.q.m" and the second gives
            	// "p.q", and moduleClsPath is cut the same way, so the module path is the entity
            	// name without its last two segments; a name with fewer than two dots makes
            	// substring throw StringIndexOutOfBoundsException.
            	int index = entity.lastIndexOf(".");
            	String entityFullName = entity;//packager.generate.model.dds.EXPT1001
            	entity = entity.substring(0,index);//packager.generate.model.dds
            	index = entity.lastIndexOf(".");
            	String modelRealName  = entity.substring(0,index);//packager.generate.model
            	String packRealName = modelRealName.substring(modelRealName.lastIndexOf(".")+1);
            	//根据实体的构建全名获取到模块包的名称
            	index = moduleClsPath.lastIndexOf(".");
            	moduleClsPath = moduleClsPath.substring(0,index);//packager.generate.model.dds
            	index = moduleClsPath.lastIndexOf(".");
            	moduleClsPath = moduleClsPath.substring(0,index);//packager.generate.model
            	List<EntityProperty> list = DCommonUtil.parseXsd2EntityPropList(entityFullName, moduleClsPath);
            	for (Iterator iter = list.iterator();iter.hasNext(); ) {
					EntityProperty p = (EntityProperty) iter.next();
					// The property's mid sets both the mid and the name of the basic info.
					PropertyBasicInfo basicInfo = new PropertyBasicInfo();
					basicInfo.setColName(p.getColName());
					basicInfo.setMid(p.getMid());
					basicInfo.setName(p.getMid());
					basicInfo.setType(p.getType());
					properties.add(basicInfo);
				}
            }
            else
            {
                FormStore formStore =
                    (FormStore)MFormContext.getService("matrixFormStore");
                
                properties = formStore.getEntityPropsByName(entity);
                
            }

            // Each candidate takes the property's mid as its order field and always starts in
            // ascending order.
            for (Iterator iter = properties.iterator(); iter.hasNext();) {
                PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();

                DataSortItem sortItem = new DataSortItem();
                sortItem.setOrderFieldName(basicInfo.getMid());
                sortItem.setOrderDirection("ASC");
                selectItems.add(sortItem);
            }
        }
                
        getRequest().setAttribute("data", selectItems);
    }

    @Override
    protected boolean getType(Object obj)
    {
        return obj instanceof DataSortItem;
    }

    /**
     * When the composite is itself a QueryForm, its own children are returned; otherwise the
     * children of its query form are returned, and a new empty list when it has none. postCreate
     * appends new sort items to whatever list this returns.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List getFullList()
    {
        MFacesContext context = MFacesContext.getCurrentInstance();
        Map sessionMap = context.getExternalContext().getSessionMap();
        Object obj = sessionMap.get(ActionConstants.COMPOSITE_MODEL);
        MUIComponent component = (MUIComponent)obj;
        List children = new ArrayList();
        if (component instanceof QueryForm)
        {
            return ((QueryForm)component).getChildren();
        }
        
        QueryForm queryForm = ((AbstractComposite)component).getQueryForm();
        if (queryForm != null)
        {
            children = queryForm.getChildren();            
        }        
        return children;
    }

    /**
     * Turns each row the client selected into a sort item and appends it, in selection order, to
     * the list from getFullList.
     */
    @SuppressWarnings("unchecked")
    @Override
	public void postCreate()
    {
        MFacesContext context = MFacesContext.getCurrentInstance();
        Map sessionMap = context.getExternalContext().getSessionMap();
        Object obj = sessionMap.get(ActionConstants.COMPOSITE_MODEL);
        MUIComponent component = (MUIComponent)obj;

        List cells = getFullList();
        
        boolean isQueryList = true;
        if (component instanceof QueryList)
        {
            isQueryList = true;
        }
        else if (component instanceof EditList)
        {
            isQueryList = false;
        }
        
        // The selections arrive as a JSON string in the fixed request parameter
        // DataGrid0_selections, and JsonHelper turns it into one property map per selected row.
        Map requestMap = context.getExternalContext().getRequestParameterMap();
        String key = "DataGrid0_selections";
        String value = (String)requestMap.get(key);
        
        List<Map<String, String>> propertiesList = JsonHelper.getPropertiesFromJsonString(value);
        for (Map<String, String> props : propertiesList)
        {
            DataSortItem sortItem = createSortItemWithProperties(props);
            cells.add(sortItem);
        }        
    }
    
    /**
     * Only the keys orderFieldName and orderDirection are read and any other key is ignored; a
     * missing key leaves that field of the new item at its default.
     */
    private DataSortItem createSortItemWithProperties(Map<String, String> properties)
    {
        DataSortItem sortItem = new DataSortItem();
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            if ("orderFieldName".equals(key))
            {
                sortItem.setOrderFieldName(value);
            }
            else if ("orderDirection".equals(key))
            {
                sortItem.setOrderDirection(entry.getValue());
            }
        }
        return sortItem;
    }
}

/*
 * Delivers a page change from a paginator to its listeners. The requested page number is read from
 * the request parameter named by getPageKey and passed as the single argument to the listener's
 * method expression. The paginator and its data grid are then appended to REFRESH_COMPONENT_IDS.
 */
package com.gallarel.form.model.component.event;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataPaginator;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;

public class PaginateEvent extends MFacesEvent {

private static final long serialVersionUID = 1L;

    public PaginateEvent(MUIComponent component) {
        super(component);
    }

    @Override
    public boolean isAppropriateListener(MFacesListener listener) {
        if (listener instanceof PaginateListener) {
            return true;
        }
        return false;
    }

    /**
     * Assumes the listener is a PaginateListener, which isAppropriateListener guarantees when the
     * framework filters with it.
     */
    public void processListener(MFacesListener listener) {

        MFacesContext context = MFacesContext.getCurrentInstance();
        DataPaginator paginator = (DataPaginator)getSource();
        
        String pageStr = getPageKey(context, paginator);
        
        Map<String, String> paramMap = context.getExternalContext().getRequestParameterMap();
        // When no page parameter was posted, no method is invoked and nothing is queued for
        // refresh.
        if (paramMap.get(pageStr) != null) {
            // A non-integer value throws NumberFormatException here, before any method is called.
            int page = Integer.parseInt(paramMap.get(pageStr));
            PaginateListener plistener = (PaginateListener)listener;

            //invoke消息
            plistener.getMethodExpression().invoke(
                    context.getELContext(),
                    new Object[] {page});
            //刷新
            String refreshComponentIds = (String) context.getExternalContext().
            getRequestMap().get("REFRESH_COMPONENT_IDS");
            if(refreshComponentIds == null){
                refreshComponentIds = paginator.getId()+","+paginator.getDataGridComponent().getId()+",";
            }else{
                // Adds both ids, e.g. "a," becomes "a,pager1,grid1,", so the grid is redrawn with
                // the new page.
                refreshComponentIds += paginator.getId()+","+paginator.getDataGridComponent().getId()+",";
            }
            context.getExternalContext().getRequestMap().put("REFRESH_COMPONENT_IDS",refreshComponentIds);
        }
    }
    
    /**
     * Public so that the same key, escaped client id plus "_page", can be built wherever the page
     * parameter is produced or read.
     */
    public static String getPageKey(MFacesContext context, DataPaginator paginator){
        return FacesUtils.getEscapedClientId(paginator, context) + "_page";
    }
}

/*
 * An event raised on a data grid that, when delivered to a grid listener of the same type, reads
 * that grid's request parameters and calls the listener's bound method expression. Each parameter
 * key is the grid's escaped client id plus one of the suffixes below. Sort calls the method with
 * no arguments. Select, update and delete first turn the posted strings into objects through the
 * data provider's helper. After handling, the grid id is appended to the request-scoped
 * REFRESH_COMPONENT_IDS list, and select, update and delete also record a result flag in the
 * session.
 */
package com.gallarel.form.model.component.event;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.RIConstants2;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.render.runtime.composite.DataObjectHandlerHelper;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;

import org.apache.commons.lang.StringUtils;

/**
 * 负责对DataGrid执行自定义的Action操作
 */
public class DataGridEvent extends MFacesEvent {

    private static final long serialVersionUID = 1L;

    /**
     * DataGrid的EventType类型的参数后缀
     */
    public static final String EVENT_TYPE_SUFFIX = "_GridEventType";

    /**
     * 请求参数中用户点击的列名称的后缀
     */
    public static final String EVENT_SORT_ATTR = "_GridEventSortAttr";

    /**
     * 请求参数中用户点击列的排序方向的后缀
     */
    public static final String EVENT_SORT_DESC = "_GridEventSortDesc";

    /**
     * 请求参数中用户选中对象的值的后缀
     */
    public static final String EVENT_SELECT_OBJECT = "_GridEventSelectObject";

    /**
     * Suffixes for the posted updated and deleted objects, read only by the UPDATE branch.
     */
    public static final String EVENT_UPDATE_OBJECT = "_GridEventUpdateObject";
    public static final String EVENT_DELETE_OBJECT = "_GridEventDeleteObject";

    /**
     * Set at construction; processListener only runs listeners whose type matches it.
     */
    private DataGridEventType type;

    /**
     * The type decides which of the same source's listeners react; a SORT event ignores SELECT
     * listeners even on the same grid.
     */
    public DataGridEvent(MUIComponent component, DataGridEventType type) {
        super(component);
        this.type = type;
    }

    /**
     * Only grid listeners receive this event; their type is filtered later in processListener, not
     * here.
     */
    @Override
    public boolean isAppropriateListener(MFacesListener listener) {
        return (listener instanceof DataGridListener);
    }

    @Override
    public void processListener(MFacesListener listener) {
        DataGridListener dgListener = (DataGridListener) listener;
        // A listener with no bound method does nothing, so the refresh list and session flag are
        // left untouched.
        if(dgListener.getMethodExpression() == null) {
            return;
        }
        // Enum identity comparison; a listener whose type was changed through its setter after
        // registration is matched by its current type.
        if(dgListener.getType() != type) {
            return;
        }

        // The source must be a DataGrid or this cast throws ClassCastException.
        DataGrid dataGrid = (DataGrid) getSource();

        MFacesContext context = MFacesContext.getCurrentInstance();
        Map paramMap = context.getExternalContext().getRequestParameterMap();

        // Null when no earlier handler in this request has added ids; each branch below then
        // starts a new list.
        String refreshComponentIds = (String) context.getExternalContext().
              getRequestMap().get("REFRESH_COMPONENT_IDS");
        // The branch taken depends on the listener's type, which matches the event's type here.
        switch(dgListener.getType()){
            case SORT:
                // For a grid whose escaped client id is "g1", the key read is
                // "g1_GridEventSortAttr".
                String tempAttr = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid,
                      context) + EVENT_SORT_ATTR);
                // A missing or empty sort attribute skips the call, but the grid is still queued
                // for refresh below.
                if (StringUtils.isNotEmpty(tempAttr)) {
                    tempAttr = tempAttr.trim();
                    Class[] params = RIConstants2.EMPTY_CLASS_ARGS;
                    // The sort column is not passed to the method; only the fixed empty argument
                    // array is.
                    dgListener.getMethodExpression().invoke(
                          MFacesContext.getCurrentInstance().getELContext(), params);
                } else {
                    String isRenderData = (String)context.getExternalContext().getSessionMap().get("matrix_render_flag"+dataGrid.getId());
                    if("true".equals(isRenderData)){
                    }
                }
                // Ids are comma-terminated, so an existing "a," becomes "a,g1," and a null list
                // becomes "g1,".
                if(refreshComponentIds == null){
                    refreshComponentIds = dataGrid.getId()+",";
                }else{
                    refreshComponentIds = refreshComponentIds + dataGrid.getId()+",";
                }
                context.getExternalContext().getRequestMap().put("REFRESH_COMPONENT_IDS",refreshComponentIds);
                // Records which grid was sorted, in request scope only.
                context.getExternalContext().getRequestMap().put("SORT_DATAGRID",dataGrid.getId());
                break;
            case SELECT:
                //select page object
                String selectedObject = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid,
                        context) + EVENT_SELECT_OBJECT);
                // Without a posted selection nothing is invoked, flagged or refreshed.
                if(selectedObject != null){
                    // "fail" is written before the call so that it stays in the session if
                    // buildModifiedObjects or invoke throws.
                    context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "fail");
                    
                    // The grid's data provider component must be a DataProvider; its helper parses
                    // the posted string.
                    DataObjectHandlerHelper doHelper = DataObjectHandlerHelper.get((DataProvider)dataGrid.getDataProviderComponent());
                    dgListener.getMethodExpression().invoke(
                            MFacesContext.getCurrentInstance().getELContext(), new Object[]{doHelper.buildModifiedObjects(selectedObject)});
                    context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "success");
                    
                    if(refreshComponentIds == null){
                        refreshComponentIds = dataGrid.getId()+",";
                    }else{
                        refreshComponentIds = refreshComponentIds + dataGrid.getId()+",";
                    }
                    context.getExternalContext().getRequestMap().put("REFRESH_COMPONENT_IDS",refreshComponentIds);
                }
                break;
            // Unlike select and delete, this branch always writes the flag and queues the refresh,
            // even when a parameter is missing.
            case UPDATE:
                //update and delete object event
                String updateedObject = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid,
                        context) + EVENT_UPDATE_OBJECT);
                String deletedObject = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid,
                        context) + EVENT_DELETE_OBJECT);
                
                context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "fail");
                
                DataObjectHandlerHelper doHelper = DataObjectHandlerHelper.get((DataProvider)dataGrid.getDataProviderComponent());
                // The method is invoked only when both the updated and deleted strings were
                // posted, with updated objects first and deleted second.
                if(updateedObject != null && deletedObject != null){
                    dgListener.getMethodExpression().invoke(
                      MFacesContext.getCurrentInstance().getELContext(), new Object[]{doHelper.buildModifiedObjects(updateedObject),doHelper.buildModifiedObjects(deletedObject)});
                }
                // Written whether or not the call above ran.
                context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "success");
                
                if(refreshComponentIds == null){
                    refreshComponentIds = dataGrid.getId()+",";
                }else{
                    refreshComponentIds = refreshComponentIds + dataGrid.getId()+",";
                }
                context.getExternalContext().getRequestMap().put("REFRESH_COMPONENT_IDS",refreshComponentIds);
                break;
            // Reads the selection parameter, not the delete suffix, so the deleted objects are the
            // ones posted as selected.
            case DELETE:
                //delete on select list.
                //select page object
                String deleteObject = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid,
                        context) + EVENT_SELECT_OBJECT);
                if(deleteObject != null){
                    context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "fail");
                    // Reuses the variable declared in the UPDATE case, since all cases share one
                    // switch block scope.
                    doHelper = DataObjectHandlerHelper.get((DataProvider)dataGrid.getDataProviderComponent());
                    dgListener.getMethodExpression().invoke(
                            MFacesContext.getCurrentInstance().getELContext(), new Object[]{doHelper.buildModifiedObjects(deleteObject)});
                    context.getExternalContext().getSessionMap().put("matrix_grid_event_result", "success");
                    
                    if(refreshComponentIds == null){
                        refreshComponentIds = dataGrid.getId()+",";
                    }else{
                        refreshComponentIds = refreshComponentIds + dataGrid.getId()+",";
                    }
                    context.getExternalContext().getRequestMap().put("REFRESH_COMPONENT_IDS",refreshComponentIds);
                }
                break;
            default:
                break;
        }
    }
}

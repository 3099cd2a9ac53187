/*
 * Adapts an arbitrary processor object to the form data-loading contract. For a QueryForm it packs
 * entity, page, paging settings and the combined query and advanced-filter condition into a
 * QueryFormContext. If the processor implements DataProcessor, the form goes straight to it and
 * the context is left unused; otherwise getDatas calls the configured method, loadData by default,
 * by reflection with the context and the returned list is stored on the form. Providers other than
 * QueryForm are ignored, and without a processor the reflective path catches the failure and the
 * form gets an empty list.
 */
package com.gallarel.form.model.component.data;

import com.gallarel.api.QueryFormContext;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.model.component.composite.QueryForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataProcessorProxy extends AbstractDataProcessor {
    /**
     * Target object; it may implement DataProcessor or just expose a one-argument method named by
     * methodName.
     */
    private Object processor;
    /**
     * Name of the method called by reflection; blank means loadData, and that default is written
     * back to this field on first use.
     */
    private String methodName;

    /**
     * Same as the two-argument loadData without the extra condition, except that the reflective
     * branch sets only the data and not the total count.
     */
    public void loadDate(Object dataProvider) {
        if (dataProvider instanceof QueryForm) {
            QueryForm queryForm = (QueryForm) dataProvider;
            QueryFormContext queryFormContext = new QueryFormContext();
            queryFormContext.setEntity(queryForm.getEntity());
            queryFormContext.setCurrentPage(queryForm.getCurrentPageNumber());
            queryFormContext.setPagination(queryForm.getPagination());
            queryFormContext.setPerPageCount(queryForm.getPerPageCount());
            queryFormContext.setQueryForm(queryForm);
            String queryCondition = queryForm.getQueryString();
            String advancedFilter = queryForm.getAdvancedFilter();
            if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
                if (!CommonUtil.isNullOrEmpty(queryCondition)) {
                    // Example: query a=1 and advanced filter b=2 give a=1 AND ( b=2 ).
                    queryCondition += " AND ( "
                        + advancedFilter
                        + " ) ";
                } else {
                    queryCondition = advancedFilter;
                }
            }
            queryFormContext.setQueryCondition(queryCondition);
            if (this.processor instanceof DataProcessor) {
                ((DataProcessor) this.processor).loadData(dataProvider);
            } else {
                List datas = this.getDatas(queryFormContext);
                queryForm.setData(datas);
            }
        }
    }

    public void loadData(Object dataProvider, String otherQueryCondition) {
        if (dataProvider instanceof QueryForm) {
            QueryForm queryForm = (QueryForm) dataProvider;
            QueryFormContext queryFormContext = new QueryFormContext();
            queryFormContext.setEntity(queryForm.getEntity());
            queryFormContext.setCurrentPage(queryForm.getCurrentPageNumber());
            queryFormContext.setPagination(queryForm.getPagination());
            queryFormContext.setPerPageCount(queryForm.getPerPageCount());
            queryFormContext.setQueryForm(queryForm);
            String queryCondition = queryForm.getQueryString();
            String advancedFilter = queryForm.getAdvancedFilter();
            if (!CommonUtil.isNullOrEmpty(advancedFilter)) {
                if (!CommonUtil.isNullOrEmpty(queryCondition)) {
                    queryCondition += " AND ( "
                        + advancedFilter
                        + " ) ";
                } else {
                    queryCondition = advancedFilter;
                }
            }
            // The extra condition is ANDed last, in parentheses, after the advanced filter.
            if (!CommonUtil.isNullOrEmpty(otherQueryCondition)) {
                if (!CommonUtil.isNullOrEmpty(queryCondition)) {
                    queryCondition += " AND ( "
                        + otherQueryCondition
                        + " ) ";
                } else {
                    queryCondition = otherQueryCondition;
                }
            }
            queryFormContext.setQueryCondition(queryCondition);
            // A DataProcessor target receives the form itself and builds its own condition; the
            // extra condition is forwarded only when it is non-empty.
            if (this.processor instanceof DataProcessor && CommonUtil.isNullOrEmpty(otherQueryCondition)) {
                ((DataProcessor) this.processor).loadData(dataProvider);
            } else if (this.processor instanceof DataProcessor) {
                ((DataProcessor) this.processor).loadData(dataProvider, otherQueryCondition);
            } else {
                // The reflective method may fill the context's data list and total count; a data
                // list set there takes precedence over the returned list.
                List datas = this.getDatas(queryFormContext);
                queryForm.setTotalCount(queryFormContext.getTotalCount());
                queryForm.setData(queryFormContext.getDataList() != null ? queryFormContext.getDataList() : datas);
            }
        }
    }

    /**
     * getDeclaredMethods covers only methods declared on the processor's own class, not inherited
     * ones. Every method with the matching name is invoked with the context as its single argument
     * and the last successful result wins; a wrong signature, an access failure or a non-List
     * return is caught and printed, leaving the previous list. A null processor ends in the outer
     * catch, so the result is then an empty list.
     */
    private List getDatas(QueryFormContext queryFormContext) {
        List list = new ArrayList();
        try {
            Class computerClass = this.processor.getClass();
            Method[] methods = computerClass.getDeclaredMethods();
            if (this.methodName == null || this.methodName.trim().length() == 0) {
                this.methodName = "loadData";
            }
            for (Method method : methods) {
                if (method.getName().equals(this.methodName)) {
                    try {
                        Object params[] = new Object[1];
                        params[0] = queryFormContext;
                        list = (List) method.invoke(this.processor, params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setProcessor(Object obj) {
        this.processor = obj;
    }

    public void setMethodName(String value) {
        this.methodName = value;
    }
}

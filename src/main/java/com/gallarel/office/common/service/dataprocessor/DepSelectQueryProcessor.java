/*
 * Builds the list of chosen departments for a QueryForm from the request parameter sequenceIds,
 * which is split on semicolons. loadData acts only on a QueryForm and sets the query-cached flag
 * when the form asks for it. loadDataForQueryForm then fetches the whole list without paging and
 * sets the total, collapsing to a single page in query-all mode. For each id, queryAllDeps looks
 * up the department name in a separate DataService call and wraps the id and name in a SelectDeps
 * data object.
 */
package com.gallarel.office.common.service.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class DepSelectQueryProcessor implements DataProcessor {

    public void DepSelectQueryProcessor() {
    }

    public void loadData(Object dataProvider) {
        loadData(dataProvider, null);
    }

    public void loadData(Object dataProvider, String condition) {
        // A null provider or one that is not a QueryForm is ignored.
        if(dataProvider != null && dataProvider instanceof QueryForm) {
            QueryForm qf = (QueryForm)dataProvider;
            if(qf.isQueryCached())
                AppContext.setQueryCachedFlag(true);
            loadDataForQueryForm(qf);
        }
    }

    private void loadDataForQueryForm(QueryForm qf) {
        List listData = null;
        // 进行查询
        listData = queryAllDeps(qf);
        // There is no paged path here, so the total is always the size of the full list.
        if(listData != null) {
            qf.setTotalCount(listData.size());
            
            if(qf.isQueryAll()) {
                qf.setPerPageCount(listData.size());
                qf.setCurrentPageNumber(1);
            }
            
        }else{
            qf.setTotalCount(0);
        }

        if(listData == null)
            listData = new ArrayList();
        
        ArrayList result = new ArrayList();
        
        result.addAll(listData);
        
        qf.setData(result);
    }
    
    /**
     * Returns an empty list when sequenceIds is null or empty. Results keep the order of the ids,
     * e.g. A;B gives A and then B.
     */
    private List queryAllDeps(QueryForm qf){
        List<DataObject> list = new ArrayList<DataObject>();
        DataService ds = (DataService)MFormContext.getService("DataService");
        String sequenceIds = MFormContext.getParameter("sequenceIds");
        // The null check comes second, which still works because "".equals(null) is false.
        if(!"".equals(sequenceIds) && sequenceIds != null){
            String[] ids = sequenceIds.split(";");
            if(ids.length > 0){
                for (int i = 0; i < ids.length; i++) {
                    DataObject dbo=DataObjectHelper.getDataObjectOfEntity("office.common.selorg.SelectDeps");
                    StringBuffer hql = new StringBuffer("select depName from foundation.org.Department");
                    hql.append(" where ");
                    hql.append(" sequenceId='" + ids[i].replace("'", "''") + "'");
                    dbo.setString("sequenceId", ids[i]);
                    // Runs one query per id, so N ids cost N round trips; the id is stored as
                    // received and only the lookup text has its quotes doubled.
                    dbo.setString("depName",(String)ds.queryValue(hql.toString(),null));
                    list.add(dbo);
                }
            }
        }
        return list;
    }
}

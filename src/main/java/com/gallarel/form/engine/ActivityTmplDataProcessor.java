/*
 * Fills a QueryForm with the activity templates of one process definition, found by the "pdid"
 * request parameter through the ProcessDefMgr service. loadData acts only on QueryForm providers.
 * It may raise the application query-cache flag, then loadDataForQueryForm fetches the list
 * through queryActTmpls. It writes the row count, paging fields and a new list holding the rows
 * back onto the form.
 */
package com.gallarel.form.engine;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.process.processdef.ProcessDefMgr;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

public class ActivityTmplDataProcessor implements DataProcessor {

  public void TaskDataProcessor(){
  
  }
	
  @Override
  public void loadData(Object dataProvider) {
	  // Delegates with a null condition, so both overloads share one path.
	  loadData(dataProvider,null);
  }

  @Override
  public void loadData(Object dataProvider, String condition) {
    // A null provider or any other type leaves everything unchanged.
    if (dataProvider != null && dataProvider instanceof QueryForm) {
      QueryForm qf = (QueryForm) dataProvider;
      // The flag is only raised here, never cleared.
      if (qf.isQueryCached())
    	  AppContext.setQueryCachedFlag(true);
      loadDataForQueryForm(qf, condition);
    }
  }

  private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
    List listData = null;
    listData = queryActTmpls(qf);
    // Example: 25 templates with queryAll set give total 25, 25 rows per page and page 1, so all
    // rows show on one page.
    if (listData != null) {
      qf.setTotalCount(listData.size());
      if (qf.isQueryAll()) {
        qf.setPerPageCount(listData.size());
        qf.setCurrentPageNumber(1);
      }
    } else {
      // A null list still leaves the form consistent: total 0 and, below, an empty data list.
      qf.setTotalCount(0);
    }

    // Copying into a new list means the form never receives null data.
    ArrayList result = new ArrayList();
    if (listData != null)
      result.addAll(listData);
    qf.setData(result);
  }

  private List queryActTmpls(QueryForm qf) {

	  
		  MExternalContext context = MFacesContext.getCurrentInstance().getExternalContext();
		  ProcessDefMgr processDefMgr=null;
		  processDefMgr=(ProcessDefMgr)MFormContext.getService("ProcessDefMgr");
		  qf.getStartRowNumber();
          qf.getPerPageCount();
          
	    try {
	      this.getQueryString(qf);
	      this.getOrderString(qf);
	      
	      // The id comes from the current request and is passed on as is, even when the parameter
	      // is absent.
	      String pdid=context.getRequestParameterMap().get("pdid");
	      List resultObj = processDefMgr.getActivityTemplatesByPDID(pdid);
	      return resultObj;
	    } catch (Exception e) {
	      e.printStackTrace();
	      throw new RuntimeException(e);
	    }
  }

  private String getQueryString(QueryForm qf) {
    String queryString = "";
    return queryString;
  }

  private String getOrderString(QueryForm qf) {
    String orderString = "";
    return orderString;
  }

  private static HashMap columnMapping = new HashMap();
}

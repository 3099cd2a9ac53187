/*
 * Supplies a QueryForm with the activities of the process instance named by the request's piid.
 * The list is read through the session's ExecutionService and then filtered. loadData checks the
 * provider, sets the query-cached flag if needed and hands off to loadDataForQueryForm. That
 * method gets the rows from queryActivityList, sets the counts and stores a fresh list on the
 * form. Each kept activity becomes an office.flow.ActivityQuery DataObject holding only adid and
 * activityName.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.AppContext;
import com.gallarel.engine.foundation.domain.ActivityInstanceVO;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.context.MFacesContext;

public class ActivityDataProcessor implements DataProcessor {
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}
	public void loadData(Object dataProvider, String condition) {
		// Any provider that is not a QueryForm, including null, is ignored silently. The condition
		// argument is passed along but queryActivityList does not read it.
		if(dataProvider!=null&&dataProvider instanceof QueryForm){
			QueryForm qf=(QueryForm)dataProvider;
			
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf,condition);
		}
	}
	
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition){
		List listData = null;
		listData=queryActivityList(qf);
		if(listData!=null)
		{
			// A null list, which comes from a blank piid or a caught exception, gives a total of 0
			// and an empty data list. With queryAll, the whole result fits on page 1.
			qf.setTotalCount(listData.size());
			if(qf.isQueryAll()){
				qf.setPerPageCount(listData.size());
				qf.setCurrentPageNumber(1);
			}
		}else{
			qf.setTotalCount(0);
		}
		ArrayList result=new ArrayList();
		if(listData!=null){
			result.addAll(listData);
		}
		qf.setData(result);
	}
	public List queryActivityList(QueryForm qf) {		
		List<ActivityInstanceVO> list = new ArrayList<ActivityInstanceVO>();
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String piid = (String)paramMap.get("piid");	
		String adid = (String)paramMap.get("adid");
		Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		MFExecutionService service = (MFExecutionService)map.get("ExecutionService");
		try {
			if(piid!=null && piid.trim().length()>0)
				list = service.getActivityInsesByProcInsId(piid);
			else return null;
			// Repeats are removed as follows: for each i, j scans from the end down to i+1 and
			// marks later entries with the same adid. Only the earliest entry for each adid is
			// kept. Example: adids [A, B, A, C] mark the entry at position 2.
			Set delAiids = new HashSet();
			//删除重复的活动,同一活动只保留列表中最先出现的节点
			for(int i=0; i<list.size()-1; i++){
				for(int j=list.size()-1; j>i; j--){
					if(list.get(j).getAdid().equals(list.get(i).getAdid())) delAiids.add(list.get(j).getAiid());
				}
			}
			// Activities whose start mode value is 1 are also dropped, as is any activity whose
			// adid equals the request's adid. Continuing the example with request adid C, the
			// result is [A, B].
			for(int i=0; i<list.size(); i++){
				if(list.get(i).getStartMode().getValue()==1) delAiids.add(list.get(i).getAiid());
				else if(adid.equals(list.get(i).getAdid()))  delAiids.add(list.get(i).getAiid());
			}
			List resultObj = new ArrayList();
			Iterator it = list.iterator();
			while(it.hasNext()) {
				ActivityInstanceVO act = (ActivityInstanceVO)it.next();
				if(!delAiids.contains(act.getAiid())){
					DataObject actInsDO = this.convertActivity(act);
					resultObj.add(actInsDO);
				}			
			}			
			return resultObj;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	private DataObject convertActivity(ActivityInstanceVO act) {
        DataObject actDO = DataObjectHelper.getDataObjectOfEntity("office.flow.ActivityQuery");
        actDO.set("adid", act.getAdid());
        actDO.set("activityName", act.getActivityName());
        return actDO;
	}
}

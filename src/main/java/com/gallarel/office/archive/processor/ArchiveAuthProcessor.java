/*
 * Loads the DocPower authorization records for the business id in the request parameter "mBizId"
 * into a QueryForm. loadData acts only on QueryForm providers and sets the app-wide cached-query
 * flag when the form asks for it. It then hands off to loadDataForQueryForm, which fetches rows
 * through queryArchiveAuth and fills in the total count and paging. Before returning,
 * queryArchiveAuth rebuilds each record's areaName from the current user, department and role
 * names listed in areaIds and saves any record whose stored name differs. It then queries again,
 * so the form shows the saved values.
 */
package com.gallarel.office.archive.processor;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAuthProcessor implements DataProcessor{

	/**
	 * Delegates with a null condition; the condition argument is passed down but never read by
	 * loadDataForQueryForm.
	 */
	public void loadData(Object dataProvider) {

		this.loadData(dataProvider, null);
		
	}

	public void loadData(Object dataProvider, String condition) {

		// Any provider that is not a QueryForm, including null, is ignored without error.
		if (dataProvider != null && dataProvider instanceof QueryForm) {

			QueryForm qf = (QueryForm)dataProvider;

			if (qf.isQueryCached()) {

				AppContext.setQueryCachedFlag(true);
			}

			this.loadDataForQueryForm(qf, condition);
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition){
		List listData = null;
		// Rows are fetched only when pagination is off or query-all is on; with pagination on and
		// query-all off, listData stays null, the form gets an empty list and its total count is
		// not set here.
		if (!qf.getPagination() || qf.isQueryAll()) {

			listData=queryArchiveAuth(qf);

			if (listData != null){

				qf.setTotalCount(listData.size());

				// Query-all puts everything on one page, e.g. 7 rows gives 7 per page and page 1.
				if (qf.isQueryAll()) {

					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}
			else{

				qf.setTotalCount(0);
			}
		}
		// Null is turned into an empty list so setData always receives a fresh, non-null
		// ArrayList.
		if(listData == null){

			listData = new ArrayList();
		}

		List result = new ArrayList();

		result.addAll(listData);

		qf.setData(result);
	}
	private List queryArchiveAuth(QueryForm qf){
		DataService dataService = (DataService) MFormContext.getService("DataService");

		String mBizId = MFormContext.getParameter("mBizId");
		// escape quotes so the request parameter cannot break out of the HQL literal
		String safeBizId = mBizId == null ? null : mBizId.replace("'", "''");
		// If the parameter is absent, safeBizId is null and string concatenation puts the text
		// null inside the quotes.
		List<DataObject> resultObj = dataService.queryList("from office.archive.document.DocPower where mBizId = '"+safeBizId+"'", null);
		// 解决根据人名、部门、角色名的变更而名称没跟着变化的问题
		if(resultObj!=null && resultObj.size()>0){
			for(DataObject dataObject : resultObj){
				String uuid = (String)dataObject.get("uuid");
				String areaIds = (String)dataObject.get("areaIds");
				String areaName = (String)dataObject.get("areaName");
				if (areaIds!=null&&areaIds.trim().length()>0) {
					// areaIds holds ';'-separated "id:type" entries, where type 1 is a user, 2 a
					// department and 3 a role; e.g. "u1:1;d9:2" becomes the user name, then "、",
					// then the department name.
					String[] secInfoIds = areaIds.split(";");
					StringBuffer authName = new StringBuffer();
					if (secInfoIds!=null&&secInfoIds.length>0) {
						for (int i = 0 ;i<secInfoIds.length ; i++) {
							String secInfos = secInfoIds[i];
							if(secInfos.contains(":")){
								// A non-numeric type makes Integer.valueOf throw
								// NumberFormatException, which aborts the whole load; entries
								// without ':' add no name.
								int secType = Integer.valueOf(secInfos.split(":")[1]);
								String ids = secInfos.split(":")[0].replace("'", "''");

								if (secType==1) {
									String userName = (String)dataService.querySqlValue("select user_name from mf_org_user where user_id = '"+ids+"'", null, null);
									// StringBuffer.append of a null lookup result appends the text
									// "null".
									authName.append(userName);
								}else if (secType==2) {
									String deptName = (String)dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id = '"+ids+"'", null, null);
									authName.append(deptName);
								}else if (secType==3) {
									String roleName = (String)dataService.querySqlValue("select role_name from mf_org_role where role_id = '"+ids+"'", null, null);
									authName.append(roleName);
								}
							}
							// The separator follows every entry but the last, even one that added
							// no name, so there are always entries minus one separators.
							if (i != secInfoIds.length-1) {
								authName.append("、");
							}
						}
					}
					// Only records whose rebuilt name differs are written back, so unchanged rows
					// cause no update.
					if(!authName.toString().equals(areaName)){
						dataObject.set("areaName", authName.toString());
						dataService.update(dataObject);
					}
				}
			}
		}
		//不修正，直接查询结果
		resultObj = dataService.queryList("from office.archive.document.DocPower where mBizId = '"+safeBizId+"'", null);
		// The returned list is the second query's result, reflecting the updates made above.
		return resultObj;
	}
}

/*
 * Loads a paged track list for a QueryForm through DefaultDataProcessor and decorates each row
 * with current task holders, a deadline and an expiry mark. Open tasks are read by direct SQL on
 * wf_ins_task for the rows' process instances and tied to rows by exattributea equal to the row
 * uuid. Holder names come from one identity lookup over all matched users. Flow business info is
 * loaded by the rows' uuids into a map keyed by its uuid. Rows then read that map by mFlowBizId
 * for deadline fields. The one-argument loadData prints and swallows any exception.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackDataProcessor implements DataProcessor {

	@Override
	public void loadData(Object dataProvider) {
		// A failure part-way leaves the form with whatever data and fields were set before the
		// exception.
		try {
			loadData(dataProvider,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void loadData(Object dataProvider, String condition) {
		if(dataProvider != null && dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm)dataProvider;
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}

			DefaultDataProcessor processor = new DefaultDataProcessor();
			String scenario = MFormContext.getParameter("mIsPortal");
			// Pagination is forced on before the default load, so only the current page is
			// decorated.
			qf.setPagination(true);
			processor.loadData(qf);

			DataService ds = (DataService)MFormContext.getService("DataService");
			List<DataObject> data = (List<DataObject>)qf.getData();
			List list = new ArrayList();
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			Set piids = new HashSet();

			for(int i = 0;i < data.size();i++){
				DataObject t = data.get(i);
				piids.add(t.getString("piid"));
			}
			StringBuffer strBuffer = new StringBuffer();
			// Same filter as in DocumentDataProcessor: non-status-3 tasks of the distinct process
			// instance ids, e.g. "status<>3 and ( process_ins_id='A' ) ".
			strBuffer.append("status<>3");

			if(piids != null && piids.size() >0){
				int count = 0;
				strBuffer.append(" and (");
				Iterator it = piids.iterator();
				while(it.hasNext()){
					String piId =(String)it.next();
					if(count > 0){
						strBuffer.append(" or ");
					}
					strBuffer.append(" process_ins_id='").append(piId).append("'");
					count++;
				}
				strBuffer.append(" ) ");
			}

			Set<String> usersSet = new HashSet<String>();
			// Each result row is an Object[] in select order: [0] is exattributea and [1] is
			// user_id.
			List undoTasks = ds.querySqlList("select exattributea,user_id from wf_ins_task where " + strBuffer.toString(),null,null);
			for(int i = 0;i < data.size();i++){
				DataObject obj = data.get(i);
				Set<String> taskUsers = new HashSet<String>();
				for(int j = 0;j < undoTasks.size();j++){
					Object[] object = (Object[])undoTasks.get(j);
					// A task belongs to a row when its exattributea equals the row uuid. usersSet
					// gathers every such user across all rows for the single name lookup below.
					if(obj.getString("uuid").equals(object[0])){
						taskUsers.add(object[1].toString());
						usersSet.add(object[1].toString());
					}
				}
			}
			List usersList = new ArrayList();
			usersList.addAll(usersSet);
			Map map = service.getIdentityService().getUserIdAndNameMap(usersList);
			// Example: row uuids u1 and u2 give "o.uuid ='u1' or o.uuid ='u2'".
			StringBuffer filter = new StringBuffer();
			if(data != null && data.size() > 0){
				for(int i =0;i < data.size();i++){
					filter.append("o.uuid ='");
					DataObject obj = data.get(i);
					String mFlowBizId = obj.getString("uuid");
					filter.append(mFlowBizId);
					filter.append("'");
					if(i < data.size() - 1){
						filter.append(" or ");
					}
				}
			}


			Map bizInfoMap = new HashMap();
			if(data != null && data.size() > 0){
				String queryStatusHql = "from office.flow.MoFlowBizInfo o where " + filter.toString();
				List queryFlowList = ds.queryList(queryStatusHql.toString(),null);
				for(int i =0;i < queryFlowList.size();i++){
					Map bizMap = new HashMap();
					DataObject obj = (DataObject)queryFlowList.get(i);
					String mFlowBizId = obj.getString("uuid");
					int flowStatus = obj.getInt("flowStatus");
					// bizInfoMap is keyed by the business info uuid.
					bizInfoMap.put(mFlowBizId,obj);
				}

				for(DataObject obj:data){
					if(obj.getString("piid") != null && obj.getString("piid") != ""){
						String mFlowBizId = obj.getString("mFlowBizId");
						boolean isExist = false;
						DataObject bizObj = (DataObject)bizInfoMap.get(mFlowBizId);
						String uuid = obj.getString("uuid");
						int flowStatus = obj.getInt("flowStatus");
						if(flowStatus != 2){
							isExist = true;
						}
					}
				}

				for(DataObject obj:data){
					if(obj.getString("piid") != null && obj.getString("piid") != ""){
						String mFlowBizId = obj.getString("mFlowBizId");
						boolean isExist = false;
						DataObject bizObj = (DataObject)bizInfoMap.get(mFlowBizId);
						String uuid = obj.getString("uuid");
						int flowStatus = obj.getInt("flowStatus");
						// Only rows with a piid and flowStatus 2 get taskUsers; other rows keep
						// whatever taskUsers they already had.
						if(flowStatus != 2){
							isExist = true;
						}
						if(! isExist){
							Set<String> taskUsers = new HashSet<String>();
							String displayNames = "";
							for(int i =0;i < undoTasks.size();i++){
								Object[] object = (Object[])undoTasks.get(i);
								// Holders are matched by row uuid; ids without a non-blank name
								// are skipped, and when no name remains the row shows 已结束.
								if(uuid.equals(object[0])){
									String userId = object[1].toString();
									String userName = (String)map.get(userId);
									if(userName != null && userName.trim().length() >0){
										if(displayNames.length() > 0){
											displayNames = displayNames + "、";
										}
										displayNames = displayNames + userName;
									}
								}
							}

							if(displayNames.trim().length() ==0){
								displayNames = "已结束";
							}
							obj.setString("taskUsers",displayNames);
						}
					}
				}
				for(DataObject obj:data){
					String mFlowBizId = obj.getString("mFlowBizId");
					boolean isExist = false;
					// The lookup uses the row's mFlowBizId; with no entry the row keeps deadline 无
					// and gets no expiry check.
					DataObject bizObj = (DataObject)bizInfoMap.get(mFlowBizId);
					String uuid = obj.getString("uuid");
					int flowStatus = obj.getInt("flowStatus");
					String deadline = "无";
					if(bizObj != null){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						int deadlineType = bizObj.getInt("deadlineType");
						String deadlineValue = bizObj.getString("deadlineValue");
						java.util.Date expiredTime = bizObj.getDate("expiredTime");
						// Same deadline rules as DocumentDataProcessor, read from the business
						// info: e.g. type 1 with value "8" gives "8小时".
						if( deadlineType == 4){
							if(expiredTime != null){
								deadline = sdf.format(expiredTime);
							}
						}else{
							if(deadlineValue != null && deadlineValue != "" && deadlineValue.trim().length() != 0){
								String deadlineUnit = "";
								if(deadlineType == 1){
									deadlineUnit = "小时";
								}else if(deadlineType ==2 ){
									deadlineUnit = "天";
								}else if(deadlineType ==3 ){
									deadlineUnit = "个月";
								}
								deadline = deadlineValue + deadlineUnit;
							}
						}
						//过期任务label标注

						Timestamp curTime = new Timestamp(System.currentTimeMillis());
						// isExpired is set to 1 only for running rows (flowStatus 2) whose expiry
						// is before now; nothing here sets it back to 0.
						if(flowStatus == 2 && expiredTime != null){
							if(expiredTime.before(curTime)){
								obj.setInt("isExpired",1);
							}
						}
					}
					obj.setString("deadline",deadline);
					int isAttach = 0;
					uuid = obj.getString("mFlowBizId");
					// isAttach is always written as 0.
					obj.setInt("isAttach",isAttach);
				}

			}
		}
	}

}

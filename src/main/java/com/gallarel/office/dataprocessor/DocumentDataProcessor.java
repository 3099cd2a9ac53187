/*
 * Loads query-form rows through DefaultDataProcessor, then adds to each row who currently holds
 * its workflow task and a readable deadline. It gathers the distinct piid values of the loaded
 * rows and builds one task filter from them. It runs a single task query through the session's
 * MFExecutionService and matches the results to rows in memory. Each row with a piid gets
 * taskUsers. Every row gets processDeadline and isHasAttach, and the rebuilt list replaces the
 * form data.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.Task;
import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公文查阅
 *
 */
public class DocumentDataProcessor implements DataProcessor{

	@Override
	public void loadData(Object dataProvider) {
		loadData(dataProvider,null);
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		// Any provider that is not a QueryForm is left untouched.
		if(dataProvider != null && dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm)dataProvider;
			// Copies the form's cached-query setting into the AppContext flag before the default
			// load runs.
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}

			DefaultDataProcessor processor = new DefaultDataProcessor();

			// The default processor fills qf.getData(); everything after this post-processes those
			// rows.
			processor.loadData(qf);

			DataService ds = (DataService)MFormContext.getService("DataService");
			List<DataObject> data = (List<DataObject>)qf.getData();

			List list = new ArrayList();
			// Reads the execution service from the session attribute "ExecutionService", so the
			// session must have it set.
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			// A set keeps each process instance id once in the filter, even when several rows
			// share it.
			Set piids = new HashSet();
			for(int i = 0;i < data.size();i++){
				DataObject item = data.get(i);
				piids.add(item.getString("piid"));
			}
			StringBuffer strBuffer = new StringBuffer();
			// Example: piids {A, B} give "status<>3 and ( process_ins_id='A' or
			// process_ins_id='B' ) "; with no rows the filter stays "status<>3".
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
			// One query serves every row; rows and tasks are then paired in the nested loop below.
			List<Task> undoTasks = service.queryTasks(strBuffer.toString(),null,false);

			int status = 1;  //1:已结束 2：待办
			for(DataObject obj:data){
				if(obj.getString("piid") != null && obj.getString("piid") != ""){
					// status is reset for each row, so an earlier row's match does not carry over.
					status = 1;
					Set<String> taskUsers = new HashSet<String>();
					// A row becomes status 2 as soon as any task has its piid; the set names a
					// user once even when they hold several tasks.
					for(Task task2 : undoTasks){
						if(obj.getString("piid").equals(task2.getPiid())){
							taskUsers.add(task2.getUserId());
							status = 2;
						}
					}

					String displayNames = "";
					if(status == 2){
						List<String> usersList = new ArrayList<String>();
						usersList.addAll(taskUsers);
						// Resolves all holders in one call; names are joined with 、 in the map's
						// value order, e.g. two holders give "NameA、NameB".
						Map map = service.getIdentityService().getUserIdAndNameMap(usersList);

						Collection collection = map.values();
						Iterator it = collection.iterator();
						while (it.hasNext()) {
							Object userName = it.next();
							if(displayNames.length() > 0){
								displayNames = displayNames + "、";
							}
							displayNames = displayNames + userName.toString();
						}
					}else{
						// A row with a piid but no matching task is labelled 已结束.
						displayNames = "已结束";
					}
					obj.setString("taskUsers",displayNames);
				}
				// Rows without a piid skip taskUsers but still get a deadline.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String deadline = "无";
				int deadlineType = obj.getInt("deadlineType");
				String deadlineValue = obj.getString("deadlineValue");
				java.util.Date expiredTime = obj.getDate("expiredTime");
				// Type 4 shows the formatted expiry time. Other types show the value followed by a
				// unit: 1 hours, 2 days, 3 months, and any other type no unit. Example: type 2
				// with value "5" gives "5天". The result stays 无 when there is nothing to show.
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
				int isAttach = 0;
				String uuid = obj.getString("uuid");
				obj.setString("processDeadline",deadline);

				// isHasAttach is always written as 0.
				obj.setInt("isHasAttach",isAttach);
				list.add(obj);
			}
			// The new list holds the same DataObjects in their loaded order.
			qf.setData(list);
		}
	}
}

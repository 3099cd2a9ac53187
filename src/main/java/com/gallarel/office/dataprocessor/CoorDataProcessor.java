/*
 * Post-processes a QueryForm of flow records. DefaultDataProcessor loads the rows first. All their
 * piids are then gathered into one task query, and each row gains taskUsers, isExpired, deadline
 * and isAttach fields. Task users are found by matching each row's piid against the single task
 * list fetched from the session's ExecutionService. Those user ids are turned into display names
 * through the identity service. The enriched rows replace the form's data in their original order.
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

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoorDataProcessor implements DataProcessor
{
	public CoorDataProcessor()
	{
	}

	public void loadData(Object dataProvider)
	{
		loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition)
	{
		if(dataProvider != null && (dataProvider instanceof QueryForm))
		{
			QueryForm qf = (QueryForm)dataProvider;
			if(qf.isQueryCached())
				AppContext.setQueryCachedFlag(true);
			// The default processor fills qf's data first. Its rows are read back here as the
			// input list for this processor.
			DefaultDataProcessor processor = new DefaultDataProcessor();
			processor.loadData(qf);
			DataService ds = (DataService)MFormContext.getService("DataService");
			Collection cl = (List)qf.getData();
			Collection<DataObject> data = cl;
			Collection<DataObject> list = new ArrayList<DataObject>();
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			
			// Collecting the piids into a set removes duplicates, so each process instance appears
			// only once in the task condition.
			Set piids = new HashSet();
			for(Iterator it=data.iterator();it.hasNext();){
				DataObject t = (DataObject)it.next();
				piids.add(t.getString("piid"));
			}
			
			StringBuffer strBuffer=new StringBuffer();
			// The condition is built as follows: with piids p1 and p'2 it becomes "status<>3 and (
			// process_ins_id='p1' or process_ins_id='p''2' ) ". With no rows it is just
			// "status<>3".
			strBuffer.append("status<>3");
			if (piids!=null && piids.size()>0){
				int count = 0;
				strBuffer.append(" and (");
				for (Iterator it= piids.iterator();it.hasNext();){
					String piId = (String)it.next();
					if (count>0){
						strBuffer.append(" or ");
					}
					// 转义单引号，防止拼接条件被篡改
					strBuffer.append(" process_ins_id='"+String.valueOf(piId).replace("'", "''")+"'");
					count++;
				}
				strBuffer.append(" ) ");
			}
			List<Task> undoTasks = service.queryTasks(strBuffer.toString(), (String)null, false);
			int status = 1; 
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				DataObject obj = (DataObject)iterator.next();
				// Rows without a piid get no taskUsers value. For the others, status is reset to 1
				// each time and becomes 2 if any fetched task carries the same piid.
				if (obj.getString("piid")!=null &&obj.getString("piid")!=""){
					status = 1;
					Set<String> taskUsers = new HashSet<String>();
						for(Iterator it = undoTasks.iterator(); it.hasNext();){
								Task task = (Task)it.next();
								if(obj.getString("piid").equals(task.getPiid())) {		
									taskUsers.add(task.getUserId());
									status = 2;//running
									}
						}
					/*status: 1--已结束，  2--进行中*/
					String displayNames="";
					// Names come from the user-id-to-name map values and are joined with "、". A
					// user holding several tasks is listed once because the ids are kept in a set.
					if (status==2) {
						List<String> usersList = new ArrayList<String>();
						usersList.addAll(taskUsers);
						Map map = service.getIdentityService().getUserIdAndNameMap(usersList);
						Collection collection = map.values();
						for(Iterator it = collection.iterator(); it.hasNext();){
							Object userName = it.next();
							if (displayNames.length()>0){
								displayNames += "、";
							}
							displayNames += userName.toString();
						}
					}else{
						displayNames = "已结束";
					}
					
					obj.setString("taskUsers", displayNames);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String deadline = "无";
				int deadlineType = obj.getInt("deadlineType");
				String deadlineValue = obj.getString("deadlineValue");
				Date expiredTime = obj.getDate("processExpiredTime");

				Date startTime = obj.getDate("startTime");
				Date completedTime = obj.getDate("completedTime");
				int flowStatus = obj.getInt("flowStatus");
				Timestamp curTime = new Timestamp(System.currentTimeMillis());

				// isExpired is set only in three cases. It is 1 when flowStatus is 2 and the
				// expiry lies after start and before now, or when flowStatus is 3 and the expiry
				// is before completion. It is 2 when flowStatus is 3 and the expiry is null or
				// after completion. Otherwise the field is left untouched.
				if(flowStatus == 2 && expiredTime!=null && expiredTime.after(startTime) && expiredTime.before(curTime)){
					obj.setInt("isExpired", 1);
				} else if(flowStatus == 3 && expiredTime!=null && expiredTime.before(completedTime)) {
					obj.setInt("isExpired", 1);
				} else if(flowStatus == 3 && (expiredTime == null || expiredTime.after(completedTime))) {
					obj.setInt("isExpired", 2);
				}
				// deadlineType 4 shows the expiry time as yyyy-MM-dd HH:mm. Types 1, 2 and 3
				// append 小时, 天 or 个月 to deadlineValue. Example: type 2 with value "3" gives "3天".
				// Other types show the bare value.
				if(deadlineType == 4) {
					if(expiredTime != null) {
						deadline = sdf.format(expiredTime);
					}
				}
				else if(deadlineValue != null && deadlineValue != "" && deadlineValue.trim().length()!=0) {
					String deadlineUnit = "";
					if(deadlineType == 1) {
						deadlineUnit = "小时";
					}
					else if(deadlineType == 2) {
						deadlineUnit = "天";
					}
					else if(deadlineType == 3) {
						deadlineUnit = "个月";
					}
						
					deadline = deadlineValue + deadlineUnit;
				}
				int isAttach = 0;//附件标志
				obj.getString("uuid");
				// A null expiry time overrides the text built above, so such rows always show "无".
				// isAttach is written as 0 for every row.
				if(expiredTime == null) {
					deadline = "无";
				}
				obj.setString("deadline", deadline);
				obj.setInt("isAttach", isAttach);
				list.add(obj);
			}
			qf.setData(list);	
		}
	}
}

package com.gallarel.office.performance.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
	MFExecutionService executionService = (MFExecutionService) SessionContextHolder
			.getSession().getAttribute("ExecutionService");
	public String countFlow(){
    	
    	int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		java.util.List listData = null;
		int startPage = 1;
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		/*从请求中获取参数*/
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		String pageSizeStr = request
				.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");// 初始化的时候pageSizeStr=0，此时默认为10
		if ("0".equals(pageSizeStr)) {
			pageSizeStr = null;
		}
		/*当前页码*/
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		/*页面大小输入时，页面大小*/
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = (curPageNum - 1) * pageSize;
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			if("0".equals(statisType)){
				unionId = request.getParameter("depId");
			}else{
				unionId = request.getParameter("userId");
			}
			DataService dataService = (DataService) MFormContext
    				.getService("DataService");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	Timestamp startTime = Timestamp.valueOf(start);
	    	Calendar calendar = new GregorianCalendar();  
	    	try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动 
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			if("0".equals(type)){
				StringBuffer sql = new StringBuffer();
				Object[] params = new Object[3];
				params[0] = unionId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')"
						+ " AND ");
				if("0".equals(statisType)){
					sql.append("C_STARTER_DEP_ID=? ");
				}else{
					sql.append("C_STARTER_ID=? ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				listData = dataService.querySqlList(sql.toString(),params,null);
				StringBuffer sql2 = new StringBuffer();
				sql2.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql2.append("C_TYPE='3' ");
				}else{
					sql2.append("C_TYPE='1' ");
				}
				sql2.append("AND ");
				if("0".equals(statisType)){
					sql2.append("C_STARTER_DEP_ID=? ");
				}else{
					sql2.append("C_STARTER_ID=? ");
				}
				sql2.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				List issused = dataService.querySqlList(sql2.toString(),params,null);
				StringBuffer sql3 = new StringBuffer();
				sql3.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE)"
						+ " OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where "
						+ "wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql3.append("C_TYPE='3' ");
				}else{
					sql3.append("C_TYPE='1' ");
				}
				sql3.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') AND ");
				if("0".equals(statisType)){
					sql3.append("C_STARTER_DEP_ID=? ");
				}else{
					sql3.append("C_STARTER_ID=? ");
				}
				sql3.append("AND wf_ins_process.STARTED_DATE> ? AND wf_ins_process.STARTED_DATE < ? group by wf_ins_process.PROCESS_DEF_ID");
				List overdue = dataService.querySqlList(sql3.toString(),params,null);
				StringBuffer sql4 = new StringBuffer();
				sql4.append("select COUNT(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql4.append("C_TYPE='3' ");
				}else{
					sql4.append("C_TYPE='1' ");
				}
				sql4.append("AND (C_STATUS='2' OR C_STATUS='1') AND ");
				if("0".equals(statisType)){
					sql4.append("C_STARTER_DEP_ID=? ");
				}else{
					sql4.append("C_STARTER_ID=? ");
				}
				sql4.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				List backlog = dataService.querySqlList(sql4.toString(),params,null);
				
				if (listData != null && listData.size() > 0) {

					Page flowPage = new PageVO(listData, 0,
							listData.size(), listData.size());

					curPageNum = flowPage.getCurrentPageNumber();

					totalPageNum = flowPage.getTotalPageNumber();

					pageSize = flowPage.getPageSize();

					totalSize = flowPage.getTotalSize();

				}
				for(int i=0;i<listData.size();i++){
					Object[] o = (Object[])listData.get(i);
					Object o1 = issused.get(i);
					Object o2 = overdue.get(i);
					Object o3 = backlog.get(i);
					str.append("{'title':'");
					str.append(o[0]);
					str.append("',");
					str.append("'send':'");
					str.append(o[1]);
					str.append("',");
					str.append("'issused':'");
					str.append(o1);
					str.append("',");
					str.append("'overdue':'");
					str.append(o2);
					str.append("',");
					str.append("'backlog':'");
					if(o3!=null){
						str.append(o3);
					}else{
						str.append("-");
					}
					if(i!=listData.size()-1){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}

		}
		str.append("]");
		try {
			StringBuffer resultSB = null;
			if (isAjaxRequest()) {// 异步请求处理

				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('")
						.append(escapeJsString(dataGridId)).append("').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',")
				.append(curPageNum).append(",").append(totalPageNum)
				.append(",").append(pageSize)
				.append(",'DataGrid001',").append(totalSize)
				.append(");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',")
				.append(curPageNum).append(",").append(totalPageNum)
				.append(",").append(pageSize)
				.append(",'DataGrid001',").append(totalSize)
				.append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			} else {
				// 初始化
				request.setAttribute("str", str);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "flowList";
    }
 
    public String pencountFlow(){
    	String flowType = request.getParameter("flowType");
		request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String depId = request.getParameter("depId");
		StringBuilder fullStr = new StringBuilder();
		if(start!=null&&!start.equals("")){
    		start += " 00:00:00";
    	}
    	if(end!=null&&!end.equals("")){
    		end += " 00:00:00";
    	}
    	fullStr.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List listData = new ArrayList();
			DataService dataService = (DataService) MFormContext
    				.getService("DataService");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	Timestamp startTime = Timestamp.valueOf(start);
	    	Calendar calendar = new GregorianCalendar();
	    	try {
				calendar.setTime(sdf.parse(end));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动 
			Timestamp endTime = Timestamp.valueOf(sdf.format(calendar.getTime()));
			Object[] params = new Object[4];
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			params[3] = depId;
			StringBuilder sql = new StringBuilder();
			sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE,"
					+ "USER_ID,RECEIVED_DATE,LAST_MODIFIED_DATE,EXPIRED_DATE,PROCESS_TMPL_ID,ACTIVITY_DEF_ID,C_STARTER_ID,"
					+ "C_STATUS from  wf_ins_task,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID  AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_DEF_ID=? AND C_START_TIME> ? AND C_START_TIME < ? AND C_PUB_DEP_ID=? ");
			listData = dataService.querySqlList(sql.toString(),params,null);
	    	StringBuffer str = new StringBuffer();
			StringBuffer term = new StringBuffer();
			Page flowPage = new PageVO(listData, 0,listData.size(), listData.size());
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for(int i=0;i<listData.size();i++){
				StringBuilder strb = new StringBuilder();
				Object[] objects = (Object[])listData.get(i);
				long redTime = 0;
				// only tasks that are past their expiry date are listed
				if(objects[10]!=null){
					try{
						Long exT=null;
						Long expiredTime=sdf.parse(objects[10].toString()).getTime();
						if(objects[9]!=null){
							Long lastTime=sdf.parse(objects[9].toString()).getTime();
							if(lastTime>expiredTime){
								exT=executionService.getCalendarService()
										.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(lastTime));
							}else{
								continue;
							}
							if (exT < 1) {
								continue;
							}
						}else{
							long currT=new Date().getTime();
							if(currT>expiredTime){
							}else{
								continue;
							}
						}
					}catch(ParseException e){
						e.printStackTrace();
					}
				}else{
					continue;
				}
				String ptid = objects[11].toString();
				String adid = objects[12].toString();
				try{
					Long expiredTime=sdf.parse(objects[10].toString()).getTime();
					Long rTime=sdf.parse(objects[8].toString()).getTime();
					if(objects[10]!=null){
						long expTime=expiredTime;
						redTime=expiredTime-rTime;
					}
				}catch(Exception e){}
				strb.append("{'title':'");
				strb.append(objects[0]);
				strb.append("',");
				strb.append("'templateId':'");
				strb.append(objects[2]);
				strb.append("',");
				strb.append("'term':'");
				getDurationValue(strb,ptid,adid,piid);
				strb.append("',");
				strb.append("'runTime':'");
				if(objects[3]==null){
				}else{
					strb.append(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
				}
				strb.append("',");
				Object[] id = new Object[1];
				id[0] = objects[7];
				String name = (String) dataService.querySqlValue(user,id,null);
				strb.append("'username':'");
				strb.append(name);
				strb.append("',");
				Object[] id1 = new Object[1];
				id1[0] = objects[13];
				String name1 = (String) dataService.querySqlValue(user,id1,null);
				strb.append("'starter':'");
				strb.append(name1);

				strb.append("',");
				strb.append("'startDate':'");
				if(objects[8]!=null){
					strb.append(df.format(objects[8]));
				}
				strb.append("',");
				strb.append("'completeDate':'");
				if(objects[9]!=null){
					strb.append(df.format(objects[9]));
				}
				strb.append("',");
				strb.append("'isover':'");
				if(objects[14]!=null){
					strb.append(("3".equals(objects[14].toString())?"是":"否"));
				}
				strb.append("',");
				strb.append("'overTime':'");
				try{
					Long expiredTime=sdf.parse(objects[10].toString()).getTime();
					Long rTime=sdf.parse(objects[8].toString()).getTime();
					if(objects[10]!=null){
						try{
							Long exT=null;
							if(rTime>expiredTime){
								Timestamp ts = getExpiredValue2(strb,ptid,adid,piid,new Timestamp(rTime));
								if(ts!=null){
									if(objects[9]!=null){
										if(ts.getTime()>=sdf.parse(objects[9].toString()).getTime()){
											continue;
										}
									}
								}
								expiredTime = ts.getTime();
							}
							if(objects[9]!=null){
								Long lastTime=sdf.parse(objects[9].toString()).getTime();
								if(lastTime>expiredTime){
									exT=executionService.getCalendarService()
											.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(lastTime));
								}
							}else{
								long currT=new Date().getTime();
								if(currT>expiredTime){
									 exT=executionService.getCalendarService()
											.getWorkTimeDuration("calendar",new Timestamp(expiredTime), new Timestamp(currT));
								}
							}
							if(exT==null||exT<=0){
								strb.append("-");
							}else {
								strb.append(dateSub(exT + ""));
							}
						}catch(ParseException e){
							e.printStackTrace();
						}
					}else{
						strb.append("-");
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
				strb.append("',");
				strb.append("'piid':'");
				strb.append(objects[1]);
				if(i!=listData.size()-1){
					strb.append("'},");
				}else{
					strb.append("'}");
				}
				fullStr.append(strb.toString());
			}
			
		}
		fullStr.append("]");
		request.setAttribute("str", fullStr);
		return "h5PenFlow";
    }
    	private static String escapeJsString(String value) {
    		if (value == null) {
    			return null;
    		}
    		StringBuilder sb = new StringBuilder(value.length());
    		for (int i = 0; i < value.length(); i++) {
    			char c = value.charAt(i);
    			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
    					|| c == '&' || c == '/' || c < 0x20 || c == '\u2028' || c == '\u2029') {
    				sb.append(String.format("\\u%04x", (int) c));
    			} else {
    				sb.append(c);
    			}
    		}
    		return sb.toString();
    	}
    	private void getDurationValue(StringBuilder str,String ptid, String adid ,String pdid){
    		WorkflowPackage pkg = null;
    		try{
    			DataService dataService = (DataService) MFormContext
        				.getService("DataService");
    			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
    			String countStr = dataService.querySqlValue(sql, new Object[] { ptid }, null)+"";
    			int count = Integer.valueOf(countStr);
    			if (count == 0) {// 模板不存在
    				str.append("-");
    				return;
    			}
    			pkg = executionService.getTemplateService().getPkgTemplate(ptid);
    		}catch(Exception e){
    			e.printStackTrace();
    			str.append("-");
    			return;
    		}
    		WorkflowProcess process =(WorkflowProcess)pkg.getWorkflowProcesses().get(pdid);
    		Activity activity= process.getActivity(adid);
    		if(activity.getDeadLineInfo()!=null){
    			String durationValue = activity.getDeadLineInfo().getDurationValue();
    			int unitType =activity.getDeadLineInfo().getUnitType().getValue();
    			if(durationValue!=null && !"".equals(durationValue) && !"null".equals(durationValue)){
    				if(unitType==1){
    					str.append(durationValue+"天");
    				}else if(unitType==2){
    					str.append(durationValue+"小时");
    				}else if(unitType==3){
    					str.append(durationValue+"分");
    				}else{
    					str.append(durationValue);
    				}
    			}else{
    				str.append("-");
    			}
    		}else{
    			str.append("-");
    		}
    	}
    	private Timestamp getExpiredValue2(StringBuilder str,String ptid, String adid ,String pdid,Timestamp startTime){
    		WorkflowPackage pkg = null;
    		try{
    			DataService dataService = (DataService) MFormContext
        				.getService("DataService");
    			String sql = "select count(*) from wf_tmpl_process where process_tid=?";
    			String countStr = dataService.querySqlValue(sql, new Object[] { ptid }, null)+"";
    			int count = Integer.valueOf(countStr);
    			if (count == 0) {// 模板不存在
    				str.append("-");
    				return null;
    			}
    			pkg = executionService.getTemplateService().getPkgTemplate(ptid);
    		}catch(Exception e){
    			e.printStackTrace();
    			str.append("-");
    			return null;
    		}
    		WorkflowProcess process =(WorkflowProcess)pkg.getWorkflowProcesses().get(pdid);
    		Activity activity= process.getActivity(adid);
    		if(activity.getDeadLineInfo()!=null){
    			String durationValue = activity.getDeadLineInfo().getDurationValue();
    			int unitType =activity.getDeadLineInfo().getUnitType().getValue();
    			if(durationValue!=null && !"".equals(durationValue) && !"null".equals(durationValue)){
    				// durations are converted to minutes; a day counts as 8 working hours
    				if(unitType==1){
    					long dayduration = new Double(new Double(durationValue) * 8 * 60)
								.longValue();
    					return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, dayduration);
    				}else if(unitType==2){
    					long hourduration = new Double(new Double(durationValue) * 60)
								.longValue();
						return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, hourduration);
    				}else if(unitType==3){
    					long minuteduration = new Double(new Double(durationValue))
								.longValue();

						return executionService.getCalendarService()
								.getTimeByCalendarAndLength("calendar", startTime, minuteduration);
    				}else{
    					return null;
    				}
    			}else{
    				str.append("-");
    			}
    		}
    		return null;
		}
}

package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {

	/**
	 * 点击统计中的流程数，则列出流程相关数据
	 */
	public String countFlow() {
        int curPageNum = 1;//当前页码
		int totalPageNum = 0;//总页数
		int pageSize = 10;//当页默认页显示数据量
		Long totalSize = Long.parseLong("0");//数据库中分页总数据
        int startPage = 1;		
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");//每页分页数量
        if("0".equals(pageSizeStr)){
        	pageSizeStr = null;
        }
		if(curPageNumStr != null && curPageNumStr.length() > 0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr != null && pageSizeStr.trim().length() > 0){
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
        startPage = (curPageNum - 1) * pageSize;

		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");	
		
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		if(start != null && !start.equals("")){
			start = start + " 00:00:00";
		}
		
		if(end != null && !end.equals("")){
			end = end + " 00:00:00";
		}
		
		
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start != null && !start.isEmpty() && end != null && !end.isEmpty()){
			if("0".equals(statisType)){
				unionId = request.getParameter("depId");	
			}else{
				unionId = request.getParameter("userId");
			}		
			// unionId is concatenated into the SQL below, so its quotes are escaped
			if(unionId != null){
				unionId = unionId.replace("'", "''");
				if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					unionId = unionId.replace("\\", "\\\\");
				}
			}
			
			DataService dataService = (DataService) MFormContext.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(start!=null && start.trim().length()==16){
				start=start+":00";
			}
			if(end!=null && end.trim().length()==16){
				end=end+":00";
			}
			Date startDate = null;
			try {
				startDate = sdf.parse(start);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp startTime = new Timestamp(startDate.getTime());
			new GregorianCalendar();
			Date endDate = null;
			try {
				endDate = sdf.parse(end);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp endTime = new Timestamp(endDate.getTime());
			if("0".equals(type)){
				StringBuffer sql = new StringBuffer(); //发起流程数
				Object[] params = {startTime,endTime};
				sql.append("select t.PROCESS_NAME,COUNT(b.C_PUB_DEP_ID),t.PROCESS_DEF_ID,d.DEP_NAME,b.C_PUB_DEP_ID from  wf_ins_process t,mo_flow_biz_info b,mf_org_dep d where d.SEQUENCE_ID=b.C_PUB_DEP_ID AND b.C_PIID=t.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append(" b.C_TYPE='3' ");
				}else{
					sql.append(" b.C_TYPE='1' ");
				}
				sql.append(" AND (b.C_STATUS='2' OR b.C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql.append(" AND b.C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql.append(" AND b.C_STARTER_ID='" + unionId + "' ");
				}
				sql.append(" AND b.C_START_TIME > ? AND b.C_START_TIME < ? AND t.PROCESS_DEF_ID<>'defaultFlow' group by t.PROCESS_NAME,b.C_PUB_DEP_ID,t.PROCESS_DEF_ID,d.DEP_NAME  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> listData = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer(); //发起并完成流程数
				sql_1.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID  AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1.append(" AND  C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1.append(" AND  C_STARTER_ID='" + unionId + "' ");
				}
				sql_1.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> issused = dataService.querySqlList(sql_1.toString(), params, null);
				StringBuffer sql_2 = new StringBuffer(); //逾期流程数
				StringBuffer sql_2_sum = new StringBuffer(); 
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_2.append("select sum(case when ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < sysdate AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_2.append("select sum(case when ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < now() AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				}
				sql_2_sum.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				if("0".equals(flowType)){
					sql_2.append(" C_TYPE='3' ");
					sql_2_sum.append(" C_TYPE='3' ");
				}else{
					sql_2.append(" C_TYPE='1' ");
					sql_2_sum.append(" C_TYPE='1' ");
				}
				sql_2.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				sql_2_sum.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_2.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
						sql_2_sum.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_2.append(" AND C_STARTER_ID='" + unionId + "' ");
					sql_2_sum.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_2.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_2_sum.append(" AND ((mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE  AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < sysdate AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_2_sum.append(" AND ((mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < now() AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				}
				List<?> overdue = dataService.querySqlList(sql_2.toString(), params, null);
				StringBuffer sql_5 = new StringBuffer(); //逾期任务数
				StringBuffer sql_5_sum = new StringBuffer();
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_5.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_5.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				}
				sql_5_sum.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				if("0".equals(flowType)){
					sql_5.append(" C_TYPE='3' ");
					sql_5_sum.append(" C_TYPE='3' ");
				}else{
					sql_5.append(" C_TYPE='1' ");
					sql_5_sum.append(" C_TYPE='1' ");
				}
				sql_5.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				sql_5_sum.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_5.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
						sql_5_sum.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_5.append(" AND C_STARTER_ID='" + unionId + "' ");
					sql_5_sum.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_5.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_5_sum.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_5_sum.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				}
				dataService.querySqlList(sql_5.toString(), params, null);
				StringBuffer sql_3 = new StringBuffer(); //待办事宜数
				sql_3.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_3.append(" C_TYPE='3' ");
				}else{
					sql_3.append(" C_TYPE='1' ");
				}
				sql_3.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> backlog = dataService.querySqlList(sql_3.toString(), params, null);
				
				if(listData != null && listData.size()>0){
					Page test = new PageVO(listData,0,listData.size(),listData.size());
					curPageNum = test.getCurrentPageNumber();
					totalPageNum = test.getTotalPageNumber();
					pageSize = test.getPageSize();
					totalSize = test.getTotalSize();
				}
				
				for(int i=0;i<listData.size();i++){
					Object[] o_1 = (Object[]) listData.get(i);  //发起流程数
					Object o_2 = issused.get(i);    //发起并完成流程数
					Object o_3 = overdue.get(i);    //逾期流程数
					Object o_5 = backlog.get(i);    //待办事宜数					
					str.append("{'title':'");
					str.append(o_1[0]);
					str.append("',");
					str.append("'depName':'");
					str.append(o_1[3]);
					str.append("',");
					str.append("'depId':'");
					str.append(o_1[4] != null ? o_1[4] : "-");
					str.append("',");
					str.append("'send':'");
					str.append(o_1[1]);
					str.append("',");
					str.append("'piid':'");
					str.append(o_1[2]);
					str.append("',");
					str.append("'issused':'");
					str.append(o_2);
					str.append("',");
					str.append("'overdue':'");
					str.append(o_3);
					str.append("',");
					str.append("'backlog':'");
				    if(o_5 != null) {
				    	str.append(o_5);
				    } else {
				    	str.append("-");
				    }
					
					if(i != (listData.size() -1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}else{
				String templetId = request.getParameter("templetId");
				// templetId is concatenated into the SQL below, so its quotes are escaped
				if(templetId != null){
					templetId = templetId.replace("'", "''");
					if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
						templetId = templetId.replace("\\", "\\\\");
					}
				}
				String sql = "select c_flow_uuid from mo_doc_template where c_uuid='" + templetId + "'";
				templetId = (String)dataService.querySqlValue(sql, null, null);
				
				Object[] params = {startTime,endTime,templetId};
				
				StringBuffer sql_1 = new StringBuffer(); //发起流程数
				sql_1.append("select p.PROCESS_NAME,COUNT(p.PROCESS_INS_ID),d.DEP_NAME,p.PROCESS_DEF_ID,b.C_PUB_DEP_ID from wf_ins_process p,mo_flow_biz_info b,mf_org_dep d  where b.C_PIID=p.PROCESS_INS_ID AND b.C_STARTER_DEP_ID=d.SEQUENCE_ID AND ");
				if("0".equals(flowType)){
					sql_1.append(" b.C_TYPE='3' ");
				}else{
					sql_1.append(" b.C_TYPE='1' ");
				}
				sql_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				sql_1.append(" AND (b.C_STATUS='2' OR b.C_STATUS='3' OR b.C_STATUS='4' OR b.C_STATUS='5')  ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1.append(" AND b.C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1.append(" AND b.C_STARTER_ID='" + unionId + "' ");
				}
				
				sql_1.append(" AND p.STARTED_DATE> ? AND p.STARTED_DATE < ? AND p.PROCESS_DEF_ID=?  group by p.PROCESS_NAME,b.C_PUB_DEP_ID,p.PROCESS_DEF_ID,d.DEP_NAME ORDER BY p.PROCESS_NAME,b.C_PUB_DEP_ID");
				List<?> listData = dataService.querySqlList(sql_1.toString(), params, null);
				StringBuffer sql_1_1 = new StringBuffer(); //发起并完成流程数
				sql_1_1.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_1_1.append(" C_TYPE='3' ");
				}else{
					sql_1_1.append(" C_TYPE='1' ");
				}
				sql_1_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1_1.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1_1.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_1_1.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID,PROCESS_DEF_ID  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> issused = dataService.querySqlList(sql_1_1.toString(), params, null);
				StringBuffer sql_3_1 = new StringBuffer(); //逾期流程数
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_3_1.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_3_1.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if("0".equals(flowType)){
					sql_3_1.append(" C_TYPE='3'  ");
				}else{
					sql_3_1.append(" C_TYPE='1' ");
				}
				sql_3_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3_1.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3_1.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3_1.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=? group by wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID,wf_ins_process.PROCESS_DEF_ID  ORDER BY wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID");
				List<?> overdue = dataService.querySqlList(sql_3_1.toString(), params, null);
				StringBuffer sql_3_2 = new StringBuffer(); //逾期任务数
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_3_2.append("select sum(case when ((wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < wf_ins_process.LAST_MODIFIED_DATE) OR (wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_3_2.append("select sum(case when ((wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < wf_ins_process.LAST_MODIFIED_DATE) OR (wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where  C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if("0".equals(flowType)){
					sql_3_2.append(" C_TYPE='3'  ");
				}else{
					sql_3_2.append(" C_TYPE='1' ");
				}
				sql_3_2.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3_2.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3_2.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3_2.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=? group by wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID,wf_ins_process.PROCESS_DEF_ID  ORDER BY wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID");
				dataService.querySqlList(sql_3_2.toString(), params, null);
				
				StringBuffer sql_2 = new StringBuffer(); //待办事宜数
				sql_2.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append(" C_TYPE='3' ");
				}else{
					sql_2.append(" C_TYPE='1' ");
				}
				sql_2.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_2.append(" AND  C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_2.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_2.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID,PROCESS_DEF_ID  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> backlog = dataService.querySqlList(sql_2.toString(), params, null);
				
				for(int i=0;i<listData.size();i++){
					Object[] o_1 = (Object[]) listData.get(i);
					Object o_1_1 = issused.get(i);
					Object o_1_2 = overdue.get(i);
					Object o_1_4 = backlog.get(i);
					
					str.append("{'title':'");
					str.append(o_1[0]!= null ? o_1[0] : "-");
					str.append("',");
					str.append("'depName':'");
					str.append(o_1[2]!= null ? o_1[2] : "-");
					str.append("',");
					str.append("'piid':'");
					str.append(templetId);
					str.append("',");
					str.append("'send':'");
					str.append(o_1[1]!= null ? o_1[1] : "-");
					str.append("',");
					str.append("'issused':'");
					//发起并完成流程数
					str.append(o_1_1!= null ? o_1_1 : "-");
					//逾期流程数
					str.append("',");
					str.append("'overdue':'");
					str.append(o_1_2!= null ? o_1_2 : "-");
					//待办事宜数
					str.append("',");
					str.append("'backlog':'");
					str.append(o_1_4!= null ? o_1_4 : "-");					
					
					if(i != (listData.size() -1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}
		}
		str.append("]");
		try{
         StringBuffer resultSB = null;
         if(isAjaxRequest()){
          PrintWriter out = response.getWriter();
          resultSB = new StringBuffer();
          resultSB.append(writeAjaxStart());
          resultSB.append("Matrix.getMatrixComponentById('" + escapeJsString(dataGridId) + "').setData(");
          resultSB.append(str);
          resultSB.append(");");
          resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
          resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
          resultSB.append(writeAjaxEnd());
          out.write(resultSB.toString());
          
          request.setAttribute("curPageNum",curPageNum);
          request.setAttribute("totalPageNum",totalPageNum);
          request.setAttribute("pageSize",pageSize);
          request.setAttribute("totalSize",totalSize);
          return null;
         }
         
         request.setAttribute("str",str);
         request.setAttribute("curPageNum",curPageNum);
         request.setAttribute("totalPageNum",totalPageNum);
         request.setAttribute("pageSize",pageSize);
         request.setAttribute("totalSize",totalSize);
        }catch(Exception e){
      	  e.printStackTrace();
        }
        
		return "h5FlowList";
	}

	/**
	 * 将文本转义为可放入JavaScript单引号字符串中的形式
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	

	}

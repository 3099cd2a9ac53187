package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@SuppressWarnings("rawtypes")
@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {

  
	/* 
	 * 分页导出流程实例各节点的处理情况
	 * */
	
	public void exportEfficiency(){
		
		int curPageNum = 1;
		int totalPageNum = 0;
		/* pageSize表示每页显示记录的个数 */
		int pageSize = 10;
		Long allSize = Long.valueOf(Long.parseLong("0"));
		int startPage = 1;
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		String pagedPara =request.getParameter("QueryField002");
		String pageSizeStr = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = ((curPageNum - 1)) * pageSize;
		String piid = request.getParameter("piid");		
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		start = start+" 00:00:00";
		end = end+" 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(piid!=null && !piid.isEmpty()){
			List list = null;
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql_1.append( " PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ?  limit " + startPage+","+pageSize);
			Object[] params_1 = new Object[3];
			params_1[0] = piid;
			params_1[1] = startTime;
			params_1[2] = endTime;
			list = dataService.querySqlList(sql_1.toString(), params_1,null);
			List<ExportModel> export = new ArrayList<ExportModel>();
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				ExportModel mo = new ExportModel();
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					mo.setStarter(name);
				}else{
					mo.setStarter("-");
				}
				str.append("',");
				str.append("'title':'");
				mo.setTitle(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					mo.setStauts("已办");
				}else{
					mo.setStauts("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							mo.setTerm(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							mo.setTerm(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							mo.setTerm(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				if(o[8]==null || o[8].toString().isEmpty()){
					mo.setOverTime("-");
				}else{
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				export.add(mo);
			}
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter","处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			String sheetName="超时穿透查询";
			ExportExcel ex = new ExportExcel();
			ex.excelExport(export, titleMap, sheetName, this.response);
			
		}
		
		
		
	}
	
	
	/*
	 * 查询流程实例各节点的处理情况，拼成JSON字符串放入request
	 */
	public String priPenComprehensive(){
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String depId = request.getParameter("depId");

		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List list = new ArrayList();
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfOld = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = start+" 00:00:00";
			end = end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql = new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params = new Object[3];		
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			list = dataService.querySqlList(sql.toString(), params,null);
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					str.append(name);
				}
				str.append("',");
				str.append("'title':'");
				str.append(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							str.append(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							str.append(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							str.append(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				if(o[8]==null || o[8].toString().isEmpty()){
					str.append("-");
				}else{
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				if(i!=list.size()-1){
					str.append("'},");	
				}else{
					str.append("'}");
				}
			}
		}
		str.append("]");
		request.setAttribute("str", str);
		return "priPenComprehensive";
	}
	
	/*
	 * 导出流程实例各节点的处理情况
	 */
	public void exportComprehensiveNode(){
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");

		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start!=null && !start.isEmpty() && end!=null && !end.isEmpty()){
			List list = new ArrayList();
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat sdfOld = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = start+" 00:00:00";
			end = end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql = new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params = new Object[3];		
			params[0] = piid;
			params[1] = startTime;
			params[2] = endTime;
			list = dataService.querySqlList(sql.toString(), params,null);
			List<ExportModel> export = new ArrayList<ExportModel>();
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				ExportModel mo = new ExportModel();
				Object[] o = (Object[]) list.get(i);
				Object[] id = new Object[1];
				id[0]=o[0].toString();
				String name = (String) dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name!=null && !name.isEmpty()){
					mo.setStarter(name);
				}else{
					mo.setStarter("-");
				}
				str.append("',");
				str.append("'title':'");
				mo.setTitle(o[1].toString());
				str.append("',");
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					mo.setStauts("已办");
				}else{
					mo.setStauts("待办");
				}
				str.append("',");
				str.append("'receive':'");
				if(o[3]!=null) {
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				str.append("'complete':'");
				if(o[4]!=null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				str.append("'runTime':'");
				if(o[7]!=null){
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				str.append("'term':'");
				if(o[5]!=null){
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6]!=null){
							mo.setTerm(o[6]+"小时");
						}
					}else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							mo.setTerm(o[6]+"天");
						}
					}else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							mo.setTerm(o[6]+"月");
						}
					}
				}	
				str.append("',");
				str.append("'overTime':'");
				if(o[8]==null || o[8].toString().isEmpty()){
					mo.setOverTime("-");
				}else{
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}
				export.add(mo);
			}
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter","处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			String sheetName="超时穿透查询";
			ExportExcel ex = new ExportExcel();
			ex.excelExport(export, titleMap, sheetName, this.response);
		}
	}
	
	/**
	 * 将请求参数str包装成JSON写回响应
	 */
	public String h5CountFlow(){
		String str = request.getParameter("str");
		try {
			PrintWriter out = response.getWriter();
			JSONObject object =new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

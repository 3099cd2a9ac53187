package com.gallarel.office.performance.action;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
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

@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
	
	/**
	 * 	查询出的流程超时穿透列表。（导出Excel）
	 * @throws UnsupportedEncodingException
	 */
	public  void exportOverTime () throws UnsupportedEncodingException{
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		String complete = request.getParameter("complete"); //是否办结
		String notFinish = request.getParameter("notFinish"); //是否未办结
		String cutout = request.getParameter("cutout");
		
		String sqlIn ="(";
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
			//是否办结
			if("1".equals(complete)){
				sqlIn+="STATUS='3'";
			}
			//是否未办结
			if("1".equals(notFinish)){
				if("1".equals(complete)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='2'";
			}
			if("1".equals(cutout)){
				if("1".equals(complete) || "1".equals(notFinish)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='4'";
			}
			
			if(!sqlIn.endsWith("(")){
				sqlIn+=") AND ";
				sql.append(sqlIn);
			}
			
			sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			
			List<ExportModel> export = new ArrayList<ExportModel>();
			for(int i = 0; i < list.size(); i ++){
				ExportModel mo = new ExportModel();
				
				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(name); 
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
				if(o[3] != null){					
					mo.setReceive(o[3].toString());
				}else{
					mo.setReceive("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					mo.setComplete(o[4].toString());
				}else{
					mo.setComplete("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					mo.setRunTime(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					mo.setRunTime("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						mo.setTerm(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						mo.setTerm(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						mo.setTerm(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					mo.setOverTime(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					mo.setOverTime("-");
				}
				
				export.add(mo);
			}
			
			Map<String, String> titleMap = new LinkedHashMap<String, String>();
			titleMap.put("starter", "处理人");
			titleMap.put("title", "节点权限");
			titleMap.put("stauts", "处理状态");
			titleMap.put("receive", "发起/接收时间");
			titleMap.put("complete", "处理时间");
			titleMap.put("runTime", "处理时长");
			titleMap.put("term", "处理期限");
			titleMap.put("overTime", "超时时长");
			
			String sheetName = "超时穿透查询";
			ExportExcel ex = new ExportExcel();
			ex.excelExport(export, titleMap, sheetName, response);
       }
	}		

	/**
	 * 	查询出的流程超时穿透列表。（直接查看）
	 * @throws UnsupportedEncodingException
	 */
	public  String priOverTime () throws UnsupportedEncodingException{

		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		String complete = request.getParameter("complete"); //是否办结
		String notFinish = request.getParameter("notFinish"); //是否未办结
		String cutout = request.getParameter("cutout");
		
		String sqlIn ="(";
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
			//是否办结
			if("1".equals(complete)){
				sqlIn+="STATUS='3'";
			}
			//是否未办结
			if("1".equals(notFinish)){
				if("1".equals(complete)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='2'";
			}
			if("1".equals(cutout)){
				if("1".equals(complete) || "1".equals(notFinish)){
					sqlIn+=" OR ";
				}
				sqlIn+="STATUS='4'";
			}
			
			if(!sqlIn.endsWith("(")){
				sqlIn+=") AND ";
				sql.append(sqlIn);
			}
			
			sql.append("PROCESS_INS_ID=?  AND  C_START_TIME> ? AND C_START_TIME < ? ");
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			for(int i = 0; i < list.size(); i ++){
				
				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){					
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		
		return "priOverTime";
	}
	
	public String h5CountEfficiency(){
		String str = request.getParameter("str");
		PrintWriter out = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str);
			
			out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return null;
	}
	/**
	 * 	查询出的流程效率列表。（分页）
	 * @throws UnsupportedEncodingException
	 */
	public  String countEfficiency () throws UnsupportedEncodingException{
		//查询分页所需参数
		int curPageNum = 1; //当前页码
		int totalPageNum = 0; //总页码
		int pageSize = 10; //每页显示的数据量
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		// 设置分页查询页面的编码格式
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// 获取分页查询的，每一个dataGrid ID
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");// 当前请求页码
		String queryField = request.getParameter("QueryField002");// 查询字段
		String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
		
		if ("0".equals(pageSizeStr)) {
			pageSizeStr = null;
		}
		
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = (curPageNum - 1) * pageSize;
		
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间
		
		start = start + " 00:00:00";
		end = end + " 00:00:00";
		start = start.replace("/", "-");
		end = end.replace("/", "-");
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql.append(" PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			//分页所需参数
			sql.append("" + " limit "+startPage+","+pageSize);

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			Page comprePage = null;
			comprePage = new PageVO(list, 0, list.size(), list.size());
			curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";

			for(int i = 0; i < list.size(); i ++){

				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){
					String ss =o[3].toString();
					str.append(ss.substring(0, ss.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					String ss =o[4].toString();
					str.append(ss.substring(0, ss.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		return "h5Efficiencynode";
	}
	/**
	 * 	查询出的流程效率列表。
	 * @throws UnsupportedEncodingException
	 */
	public  String priEfficiency () throws UnsupportedEncodingException{
		//查询分页所需参数
		int curPageNum = 1; //当前页码
		int totalPageNum = 0; //总页码
		int pageSize = 10; //每页显示的数据量
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		// 设置分页查询页面的编码格式
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// 获取分页查询的，每一个dataGrid ID
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");// 当前请求页码
		String queryField = request.getParameter("QueryField002");// 查询字段
		String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
		
		if ("0".equals(pageSizeStr)) {
			pageSizeStr = null;
		}
		
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = (curPageNum - 1) * pageSize;
		
		String piid = request.getParameter("piid");
		String start = request.getParameter("startTime");	// 开始时间
		String end = request.getParameter("endTime");	// 结束时间

		start = start + " 00:00:00";
		end = end + " 00:00:00";
		
		SimpleDateFormat mtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		
		if (piid != null && !piid.isEmpty()) {
		
			List list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			
			Timestamp startTime = Timestamp.valueOf(start); //开始日期
			Timestamp endTime = Timestamp.valueOf(end);  // 结束日期
			
			StringBuffer sql = new StringBuffer();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH "
					+ " from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql.append(" PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ?  ");

			list = dataService.querySqlList(sql.toString(), new Object[]{piid, startTime, endTime}, null);
			
			Page comprePage = null;
			comprePage = new PageVO(list, 0, list.size(), list.size());
			curPageNum = comprePage.getCurrentPageNumber();
			totalPageNum = comprePage.getTotalPageNumber();
			pageSize = comprePage.getPageSize();
			totalSize = comprePage.getTotalSize();
			
			String user = "Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for(int i = 0; i < list.size(); i ++){

				Object[] o = (Object[]) list.get(i);
				
				String name = (String) dataService.querySqlValue(user, new Object[]{o[0].toString()}, null);
				str.append("{'starter':'");
				if(name != null && !name.isEmpty()){
					str.append(escapeJs(name));
				}

				str.append("',");
				
				str.append("'title':'");
				str.append(escapeJs(o[1].toString()));
				str.append("',");
				
				str.append("'stauts':'");
				if("3".equals(o[2].toString())){
					str.append("已办");
				}else{
					str.append("待办");
				}
				str.append("',");
				
				str.append("'receive':'");
				if(o[3] != null){
					str.append(o[3]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4] != null){
					str.append(o[4]);
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7] != null){					
					str.append(dateSub(Math.round(Double.parseDouble(o[7].toString()))+""));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'term':'");
				if(o[5] != null){//小时
					if(Integer.parseInt(o[5].toString())==1){
						if(o[6] != null)
						str.append(o[6]+"小时");
					}else if(Integer.parseInt(o[5].toString())==2){//天
						if(o[6] != null)
						str.append(o[6]+"天");
					}else if(Integer.parseInt(o[5].toString())==3){//月
						if(o[6] != null)
						str.append(o[6]+"月");
					}
				}
				str.append("',");
				
				str.append("'overTime':'");
				if(o[8] != null && !o[8].toString().isEmpty()){
					str.append(dateSub(Math.round(Double.parseDouble(o[8].toString()))+""));
				}else{
					str.append("-");
				}

				if(i != list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
        }
		
		str.append("]");
		
		request.setAttribute("str", str);
		return "priEfficiency";
	}

	private static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

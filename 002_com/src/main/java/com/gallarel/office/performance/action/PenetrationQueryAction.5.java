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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <p>超时穿透查询action</p>
 * 
 */
@Controller
@Scope("prototype")
public class PenetrationQueryAction extends BaseAction {
	/**
	 * 导出综合超时流程报表
	 */
	@SuppressWarnings("unchecked")
	public void exportComprehensive(){
		DecimalFormat df = new DecimalFormat("#.##"); 
		//设置默认页面相关信息
		int curPageNum = 1,totalPageNum = 0,pageSize = 10 , startPage = 1; 
		Long totalSize = Long.parseLong("0");
		response.setContentType("text/html;charset=utf-8"); 
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumber = request.getParameter("brpageDataGrid001_page");
		String queryParam = request.getParameter("QueryField002");
		String perpageCount = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if ("0".equals(perpageCount)) {
			perpageCount = null;
		}
		if(curPageNumber != null && curPageNumber.length() > 0){
			curPageNum = Integer.parseInt(curPageNumber.trim());
		} 
		if(perpageCount != null && !perpageCount.trim().equals("")){
			pageSize = Integer.parseInt(perpageCount.trim());
		}
		startPage = (curPageNum-1)*pageSize;
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			start=start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			try {	
				Object[] params=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ?   limit "+startPage+","+pageSize
				);
				listData=dataService.querySqlList(sql.toString(), params, null);
				StringBuffer txt = new StringBuffer();		
				StringBuffer str2 = new StringBuffer();	
				Page comprePage = new PageVO(listData, 0, listData.size(), listData.size());
				curPageNum = comprePage.getCurrentPageNumber();
				totalPageNum = comprePage.getTotalPageNumber();
				pageSize = comprePage.getPageSize();
				totalSize = comprePage.getTotalSize();

				//存放export对象
				List<ExportModelofCompre> export = new ArrayList<ExportModelofCompre>();
				
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);

					ExportModelofCompre mo = new ExportModelofCompre();
		
					str.append("{'title':'");
					mo.setTitle( objects[0].toString());
					
					str.append("'refreTime':'");
					if(objects[5]==null||objects[5].equals("")){
					}
						else if(Integer.parseInt(objects[5].toString())==1){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"小时");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==2){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"天");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==3){
							if(objects[6]!=null){
								mo.setRefreTime(objects[6]+"月");
							}
						}		
					str.append("',");
					
					str.append("'runTime':'");
					if(objects[3]!=null){
						mo.setRunTime(dateSub(""+Math.round(Double.parseDouble(objects[3].toString()))));
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (objects[5]==null||objects[3]==null||"0".equals(objects[3].toString())) {
						
					}else if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*30*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}		
					str.append("',");
					str.append("'overTime':'");
					if(objects[4]!=null){
						mo.setOverTime(dateSub(""+Math.round(Double.parseDouble(objects[4].toString()))));
					}else{
						mo.setOverTime("-");
					}
					
					export.add(mo);
				}
				Map<String,String> titleMap=new LinkedHashMap<String,String>();
				titleMap.put("title", "流程标题");
				titleMap.put("runTime", "运行时长");
				titleMap.put("efficiency", "运行效率");
				titleMap.put("refreTime", "流程期限");
				titleMap.put("overTime", "超时时长");
				String sheetName = "超时穿透查询";
				ExportExcel ex= new ExportExcel();
				ex.excelExport(export, titleMap, sheetName, response);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@SuppressWarnings("unchecked")
	public String pricomprehensive(){
		DecimalFormat df = new DecimalFormat("#.##"); 
		int curPageNum = 1,totalPageNum = 0,pageSize = 10 , startPage = 1; 
		Long totalSize = Long.parseLong("0");
		response.setContentType("text/html;charset=utf-8"); 
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumber = request.getParameter("brpageDataGrid001_page");
		String queryParam = request.getParameter("QueryField002");
		String perpageCount = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if ("0".equals(perpageCount)) {
			perpageCount = null;
		}
		if(curPageNumber != null && curPageNumber.length() > 0){
			curPageNum = Integer.parseInt(curPageNumber.trim());
		} 
		if(perpageCount != null && !perpageCount.trim().equals("")){
			pageSize = Integer.parseInt(perpageCount.trim());
		}
		startPage = (curPageNum-1)*pageSize;
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		str.append("[");
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			start=start+" 00:00:00";
			end=end + " 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			if("0".equals(type)){
				Object[] params=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,C_PIID,C_PLATE_ID,C_WORK_DURATION,C_OVER_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE from  wf_ins_process,mo_flow_biz_info where  C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=? AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				listData=dataService.querySqlList(sql.toString(), params, null);
				StringBuffer txt = new StringBuffer();		
				StringBuffer str2 = new StringBuffer();	
				Page comprePage = new PageVO(listData, 0, listData.size(), listData.size());
				curPageNum = comprePage.getCurrentPageNumber();
				totalPageNum = comprePage.getTotalPageNumber();
				pageSize = comprePage.getPageSize();
				totalSize = comprePage.getTotalSize();
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);
		
					str.append("{'title':'");
					str.append(objects[0]);
					str.append("',");
					
					str.append("'templateId':'");
					str.append(objects[2]);
					str.append("',");	
					
					str.append("'refreTime':'");
					if(objects[5]==null||objects[5].equals("")){
					}
						else if(Integer.parseInt(objects[5].toString())==1){
							if(objects[6]!=null){
								str.append(objects[6]+"小时");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==2){
							if(objects[6]!=null){
								str.append(objects[6]+"天");
							}
						}
						else if(Integer.parseInt(objects[5].toString())==3){
							if(objects[6]!=null){
								str.append(objects[6]+"月");
							}
						}		
					str.append("',");
					
					str.append("'runTime':'");
					if(objects[3]!=null){
						str.append(dateSub(""+Math.round(Double.parseDouble(objects[3].toString()))));
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (objects[5]==null||objects[3]==null||"0".equals(objects[3].toString())) {
						
					}else if(Integer.parseInt(objects[5].toString())==1){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==2){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}
					else if(Integer.parseInt(objects[5].toString())==3){
						if(objects[6]!=null){
							str.append(df.format(Integer.parseInt(objects[6].toString())*30*24*60/Double.parseDouble(objects[3].toString()))+"%");
						}
					}		
					str.append("',");
					str.append("'overTime':'");
					if(objects[4]!=null){
						str.append(dateSub(""+Math.round(Double.parseDouble(objects[4].toString()))));
					}else{
						str.append("-");
					}
	
					str.append("',");
					str.append("'piid':'");
					str.append(objects[1]);
					if(i!=listData.size()-1){
						str.append("'},");
					}else{
						str.append("'}");

					}			
				}
			}
		}
		str.append("]");
		
		/*判断不同请求进行不同响应*/
		try{
			StringBuffer resultSB = null;
			if(isAjaxRequest()){
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('"+escapeJavaScript(dataGridId)+"').setData(");
				resultSB.append(str);
				resultSB.append(");");
			    resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," +curPageNum+","+totalPageNum+","+pageSize+",'DataGrid001',"+totalSize+");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," +curPageNum+","+totalPageNum+","+pageSize+",'DataGrid001',"+totalSize+");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			}else{
				request.setAttribute("str", str);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "priList";
	}
	public String h5PenComprehensive() {
		String str=request.getParameter("str");
		try {
			PrintWriter out=response.getWriter();
			JSONObject object=new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 综合查询超时流程
	 */
	public String penComprehensive(){
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String piid = request.getParameter("piid");
		String templetId = request.getParameter("templetId");
		StringBuilder str = new StringBuilder();
		str.append("[");
		if(start==null||start.isEmpty()||(end==null||end.isEmpty())){
			
		}
		else {
			List listData = new ArrayList();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			start=start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			StringBuilder sql=new StringBuilder();
			sql.append("select EXECUTOR,ACTIVITY_NAME,STATUS,RECEIVED_DATE,COMPLETED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,WORK_DURATION,EXATTRIBUTEH  from  wf_ins_activity,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if("0".equals(flowType)){
				sql.append("C_TYPE='3' ");
			}else{
				sql.append("C_TYPE='1' ");
			}
			sql.append("AND PROCESS_INS_ID=? AND C_START_TIME> ? AND C_START_TIME < ? ");
			Object[] params=new Object[3];
			params[0]=piid;
			params[1]=startTime;
			params[2]=endTime;
			List list=dataService.querySqlList(sql.toString(), params, null);
			String user="Select USER_NAME from MF_ORG_USER where USER_ID=?";
			for (int i = 0; i < list.size(); i++) {
				Object[] o=(Object[])list.get(i);
				Object[] id=new Object[1];
				id[0]=o[0].toString();
				String name=(String)dataService.querySqlValue(user, id, null);
				str.append("{'starter':'");
				if(name==null||name.isEmpty()){
					
				}else{
					str.append(name);
				}str.append("',");
				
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
				if(o[3]!=null){
					String receiveTime=o[3].toString();
					str.append(receiveTime.substring(0, receiveTime.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'complete':'");
				if(o[4]!=null){
					String completeTime=o[4].toString();
					str.append(completeTime.substring(0, completeTime.length()-5));
				}else{
					str.append("-");
				}
				str.append("',");
				
				str.append("'runTime':'");
				if(o[7]!=null){
					str.append(dateSub(""+Math.round(Double.parseDouble(o[7].toString()))));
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
					}
					else if(Integer.parseInt(o[5].toString())==2){
						if(o[6]!=null){
							str.append(o[6]+"天");
						}
					}
					else if(Integer.parseInt(o[5].toString())==3){
						if(o[6]!=null){
							str.append(o[6]+"月");
						}
					}
				}
				
				str.append("',");
				str.append("'overTime':'");
				if(o[8]!=null&&!o[8].toString().isEmpty()){
					str.append(dateSub(""+Math.round(Double.parseDouble(o[8].toString()))));
				}else{
					str.append("-");
				}
				if(i!=list.size()-1){
					str.append("'},");
				}else{
					str.append("'}");
				}
			}
		}
		str.append("]");
		request.setAttribute("flowType", flowType);
		request.setAttribute("type", type);
		request.setAttribute("startTime", start);
		request.setAttribute("endTime", end);
		request.setAttribute("piid", piid);
		request.setAttribute("str", str);
		return "h5PenList";
	}
	
	private static String escapeJavaScript(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
}

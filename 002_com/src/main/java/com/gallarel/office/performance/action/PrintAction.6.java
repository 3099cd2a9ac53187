package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@SuppressWarnings({ "unchecked", "rawtypes" })
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction {

	/**
	 * 综合分析导出
	 */
	public void exportSynergetic() {
	    DecimalFormat df = new DecimalFormat("#.##");
		String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		HashMap<String, String> map = new HashMap<String, String>();
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_size = new StringBuffer();
		List<ExportCompreExcel> export = new ArrayList<ExportCompreExcel>();
		if (!start.isEmpty() && (end != null) && !end.isEmpty()) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			List templateList = dataService.querySqlList(temSql, null, null);
			for (int i = 0; i < templateList.size(); i++) {
				Object[] tem = (Object[]) templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				// the end month runs up to the last minute of that month
				Calendar calender = Calendar.getInstance();
				calender.setTime(sdfp.parse(end.concat("01000000")));
				calender.add(Calendar.MONTH, 1);
				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// 按类型
			if ("0".equals(type)) {
				Object params[] = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from "
						+ " wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? "
						+ " group by C_PLATE_ID order by COUNT(1) desc");
				sql_size.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  "
						+ "wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_size.append("C_TYPE='3' ");
				} else {
					sql_size.append("C_TYPE='1' ");
				}
				sql_size.append("AND STARTED_DATE> ? AND STARTED_DATE < ? "
						+ " group by C_PLATE_ID ");
				List data = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from "
						+ " wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND C_PLATE_ID=? "
						+ " AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND C_PLATE_ID=? "
						+ " AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) "
						+ "AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from "
						+ "mo_doc_template where C_UUID=?");
				for (int i = 0; i < data.size(); i++) {
					Object[] objects = (Object[]) data.get(i);
					ExportCompreExcel compreExcel = new ExportCompreExcel();
					Object params_2[] = new Object[3];
					params_2[0] = objects[2];
					params_2[1] = startTime;
					params_2[2] = endTime;
					Object templetId [] = new Object[1];
					templetId [0] = objects[2];
					Object value_2 = dataService.querySqlValue(sql_2.toString(), params_2, null);
					Object[] dateRefe = (Object[]) dataService.querySqlValue(sql_3.toString(), templetId, null);
					compreExcel.setTemplateName(map.get(objects[2]));
					compreExcel.setCallCount(objects[1].toString());
					if ((dateRefe != null) &&(dateRefe[0] != null) && !dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "小时");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "天");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00") ? dateRefe[1].toString().substring(0,dateRefe[1].toString().length() - 3) 
										: dateRefe[1];
								compreExcel.setReferenceTime(dateRefe[1] + "月");
							}
						}
					}
					if ((objects[3] != null) && (!"0".equals(objects[3].toString()))) {
						compreExcel.setRaverageRunLength(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
					}
					if (objects[3] != null && (!"0".equals(objects[3].toString()))
							&& dateRefe != null && dateRefe[0] != null && !dateRefe[0].equals("")) {
						if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) ((Double.parseDouble(dateRefe[1]
										.toString()) * 60 * 60) / Double.parseDouble(objects[3]
										.toString())));
							}
						} else if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (Double.parseDouble(dateRefe[1]
										.toString())*24*60*60) / Double.parseDouble(objects[3]
										.toString()));
							}
						} else if (dateRefe != null && dateRefe[0] != null
								&& Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (Double.parseDouble(dateRefe[1]
										.toString())*30*24*60*60) / Double.parseDouble(objects[3]
										.toString()));
							}
						}
					}
					compreExcel.setTimeOut(value_2.toString());
					compreExcel
							.setOvertimeRate(df.format(((Double.parseDouble(value_2.toString()) / Double
									.parseDouble(objects[1].toString())) * 100))+ "%");
					if(objects[4] != null){
						compreExcel.setAverageTimelong(dateSub(Math.round(Double.parseDouble(objects[4].toString()))+""));
					}else{
						compreExcel.setAverageTimelong("-");
					}
					export.add(compreExcel);
				}
			} else {
				String templetId = request.getParameter("templetId");
				Object params[] = new Object[3];
				params[0] = templetId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID IN (select C_UUID from mo_doc_template where C_PARENT_UUID=?) " + " AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID") ;
				Object[] o = (Object[]) dataService.querySqlValue(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=? " + " AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=? "
						+ " AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				Object[] value_1 = (Object[]) dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				Object[] templetIds = new Object[1] ;
				templetIds[0] = templetId ;
				Object[] dateRefe = (Object[]) dataService.querySqlValue(sql_3.toString(), templetIds, null);
				if (o != null) {
					ExportCompreExcel compreExcel = new ExportCompreExcel();
					compreExcel.setTemplateName(map.get(templetId));
					if(o != null){
						compreExcel.setCallCount(o[1].toString());
					}
					if ((dateRefe != null) && !dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "小时");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "天");
							}
						} else if ((dateRefe != null) && Integer.parseInt(dateRefe[0].toString()) == 3) {
							if (dateRefe[1] != null) {
								compreExcel.setReferenceTime(dateRefe[1] + "月");
							}
						}
					}
					if (o[3] != null) {
						compreExcel.setRaverageRunLength(o[3].toString());
					}
					if ((dateRefe != null) && !dateRefe[0].equals("")) {
						if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (123));
							}
						} else if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								compreExcel.setAverageEfficiency((double) (123));
							}
						} else if ((dateRefe != null)
								&& Integer.parseInt(dateRefe[0].toString()) == 3) {
							compreExcel.setAverageEfficiency((double) (123));
						}
					}
					if (value_2 != null &&  value_2.equals(0)) {
						compreExcel.setTimeOut(value_2.toString());
					}

					if (o != null) {
						compreExcel.setOvertimeRate(df.format(
										(Double.parseDouble(value_2.toString()) / Double
												.parseDouble(o[1]
														.toString()))) + "%");
					}
					if(o[4] != null){
						compreExcel.setAverageTimelong(dateSub(Math.round(Double.parseDouble(o[4].toString()))+""));
					}else{
						compreExcel.setAverageTimelong("-");
					}
					export.add(compreExcel);
				}
			}
			
		}
		
		Map<String, String> titleMap = new LinkedHashMap<String, String>();
		titleMap.put("templateName", "模板流程");
		titleMap.put("callCount", "调用次数");
		titleMap.put("referenceTime", "基准时长");
		titleMap.put("raverageRunLength", "平均运行时长");
		titleMap.put("averageEfficiency", "运行效率");
		titleMap.put("timeOut","超时次数");
		titleMap.put("overtimeRate", "超时率");
		titleMap.put("averageTimelong", "平均超时时长");
		String sheetName = "综合分析";
		ExportExcel ex = new ExportExcel();
		String fileUuid = ex.exportSynergetic(export, titleMap, sheetName, response);
		
		try {
			PrintWriter out = response.getWriter();
			out.write(fileUuid+"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 根据fileUuid获取fileInfo
	 */
	public void getFileInfoByUuid() {
		response.setContentType("text/html");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String fileUuid = request.getParameter("fileUuid");
		String mFlowBizId = request.getParameter("mFlowBizId");
		
		DataObject obj = dataService.load("office.common.attach.FileBO", fileUuid);
		String fiType = obj.getString("fileType");
		String fileSize = obj.getString("fileSize");
		String uuid = obj.getString("uuid");
		String fiName = obj.getString("fileName");
		
		JSONArray array = new JSONArray();
		Map map = new HashMap();
		map.put("fileType",fiType);
		map.put("fileName",fiName);
		map.put("fileSize",fileSize);
		map.put("uuid",uuid);
		array.add(map);
		
		obj.setString("mFlowBizId", mFlowBizId);
		dataService.saveOrUpdate(obj);
		
		try {
			PrintWriter out = response.getWriter();
			out.write(array +"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PrintAction extends BaseAction {

	/**
	 * Builds the flow statistics rows from several SQL queries and writes them
	 * back as an Ajax response or as request attributes.
	 */
	public String countFlow() {
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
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
		String pageSizeStr = request.getParameter(dataGridId
				+ "_brpageDataGrid001_dynamic_perpage_count");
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
		String depId = null;
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");
		String start = request.getParameter("startTime"), end = request.getParameter("endTime");
		if (start!=null&&!start.equals("")) {
			start += " 00:00:00";
		}
		if (end!=null&&!end.equals("")) {
			end += " 00:00:00";
		}
		StringBuilder flowData = new StringBuilder();
		flowData.append("[");
		if (start != null && !start.isEmpty() && end!=null && !end.isEmpty()) {
			if ("0".equals(statisType)) {// 按部门统计
				depId = request.getParameter("depId");
				unionId = depId;
			} else {// 按个人统计
				String userId = request.getParameter("userId");
				unionId = userId;
			}
			// the starter condition is bound as the first parameter of every query when present
			boolean filterByStarter = !"0".equals(statisType) || (unionId != null && !"root".equals(unionId));
			DataService dataService = (DataService) MFormContext.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);

			if ("0".equals(type)) {// 按流程模版统计
				StringBuffer listSql = new StringBuffer();
				Object[] params = filterByStarter ? new Object[] { String.valueOf(unionId), startTime, endTime }
						: new Object[] { startTime, endTime };
				listSql.append("select PROCESS_NAME,COUNT(C_PUB_DEP_ID),PROCESS_DEF_ID,DEP_NAME,C_PUB_DEP_ID from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					listSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					listSql.append(" C_TYPE='1' ");
				}
				listSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						listSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					listSql.append(" AND C_STARTER_ID=? ");
				}
				listSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,PROCESS_DEF_ID,DEP_NAME,C_PUB_DEP_ID ");
				List listData = dataService.querySqlList(listSql.toString(), params, null);

				// 已发
				StringBuffer issusedSql = new StringBuffer();
				issusedSql
						.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID  AND ");
				if ("0".equals(flowType)) {// 公文流程
					issusedSql.append("C_TYPE='3' ");
				} else {// 工作流程
					issusedSql.append("C_TYPE='1' ");
				}
				issusedSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						issusedSql.append(" AND  C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					issusedSql.append(" AND  C_STARTER_ID=? ");
				}
				issusedSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				List issused = dataService.querySqlList(issusedSql.toString(), params, null);

				// 逾期件
				StringBuffer overdueSql = new StringBuffer();
				StringBuffer overdueSumSql = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties() .getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				}
				overdueSumSql
						.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				if ("0".equals(flowType)) {// 公文流程
					overdueSql.append(" C_TYPE='3' ");
					overdueSumSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					overdueSql.append(" C_TYPE='1' ");
					overdueSumSql.append(" C_TYPE='1' ");
				}
				overdueSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				overdueSumSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						overdueSql.append(" AND C_STARTER_DEP_ID=? ");
						overdueSumSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					overdueSql.append(" AND C_STARTER_ID=? ");
					overdueSumSql.append(" AND C_STARTER_ID=? ");
				}
				overdueSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSumSql.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSumSql.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				}
				List overdue = dataService.querySqlList(overdueSql.toString(), params, null);
				// 在办件数
				StringBuffer backlogSql = new StringBuffer();
				backlogSql
						.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_task,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					backlogSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					backlogSql.append(" C_TYPE='1' ");
				}
				backlogSql.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						backlogSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					backlogSql.append(" AND C_STARTER_ID=? ");
				}
				backlogSql.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ");
				List backlog = dataService.querySqlList(backlogSql.toString(), params, null);
				if (listData != null && listData.size() > 0) {
					Page flowPage = new PageVO(listData, 0,
							listData.size(), listData.size());
					curPageNum = flowPage.getCurrentPageNumber();
					totalPageNum = flowPage.getTotalPageNumber();
					pageSize = flowPage.getPageSize();
					totalSize = flowPage.getTotalSize();
				}
				for (int i = 0; i < listData.size(); i++) {
					Object[] res = (Object[]) listData.get(i);
					Object issusedRes = issused.get(i);
					Object overdueRes = overdue.get(i);
					Object backlogRes = backlog.get(i);
					flowData.append("{'title':'");
					flowData.append(res[0]);
					flowData.append("',");
					flowData.append("'depName':'");
					flowData.append(res[3]);
					flowData.append("',");
					flowData.append("'depId':'");
					flowData.append(res[4]!=null?res[4]:"-");
					flowData.append("',");
					flowData.append("'send':'");
					flowData.append(res[1]);
					flowData.append("',");
					flowData.append("'piid':'");
					flowData.append(res[2]);
					flowData.append("',");
					flowData.append("'issused':'");
					flowData.append(issusedRes);
					flowData.append("',");
					flowData.append("'overdue':'");
					flowData.append(overdueRes);
					flowData.append("',");
					flowData.append("'backlog':'");
					if (backlogRes!=null) {
						flowData.append(backlogRes);
					} else {
						flowData.append("-");
					}
					if (i != listData.size() - 1) {
						flowData.append("'},");
					} else {
						flowData.append("'}");
					}
				}

			} else {// 按流程实例统计
				String templetId = request.getParameter("templetId");
				Object[] params = filterByStarter ? new Object[] { String.valueOf(unionId), startTime, endTime, templetId }
						: new Object[] { startTime, endTime, templetId };
				StringBuffer listSql = new StringBuffer();
				listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					listSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					listSql.append(" C_TYPE='1' ");
				}
				listSql
						.append(" AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						listSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					listSql.append(" AND C_STARTER_ID=? ");
				}
				listSql.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List listData = dataService.querySqlList(listSql.toString(),
						params, null);

				// 已发
				StringBuffer issusedSql = new StringBuffer();
				issusedSql
						.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					issusedSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					issusedSql.append(" C_TYPE='1' ");
				}
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						issusedSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					issusedSql.append(" AND C_STARTER_ID=? ");
				}
				issusedSql
						.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List issused = dataService.querySqlList(issusedSql.toString(),
						params, null);

				// 逾期件
				StringBuffer overdueSql = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties() .getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if ("0".equals(flowType)) {// 公文流程
					overdueSql.append(" C_TYPE='3'  ");
				} else {// 工作流程
					overdueSql.append(" C_TYPE='1' ");
				}
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						overdueSql.append(" AND C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					overdueSql.append(" AND C_STARTER_ID=? ");
				}
				overdueSql
						.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=?");
				List overdue = dataService.querySqlList(overdueSql.toString(),
						params, null);
				
				// 在办件数
				StringBuffer backlogSql = new StringBuffer();
				backlogSql
						.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {// 公文流程
					backlogSql.append(" C_TYPE='3' ");
				} else {// 工作流程
					backlogSql.append(" C_TYPE='1' ");
				}
				backlogSql.append(" AND (C_STATUS='2' OR C_STATUS='1') ");
				if ("0".equals(statisType)) {// 按部门统计
					if (unionId != null && !"root".equals(unionId)) {
						backlogSql.append(" AND  C_STARTER_DEP_ID=? ");
					}
				} else {// 按个人统计
					backlogSql.append(" AND C_STARTER_ID=? ");
				}
				backlogSql
						.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");
				List backlog = dataService.querySqlList(backlogSql.toString(),
						params, null);
				for (int i = 0; i < listData.size(); i++) {
					Object[] res = (Object[]) listData.get(i);
					Object issusedRes = issused.get(i);
					Object overdueRes = overdue.get(i);
					Object backlogRes = backlog.get(i);
					flowData.append("{'title':'");
					flowData.append(res[0]!=null?res[0]:"-");
					flowData.append("',");
					flowData.append("'depName':'");
					flowData.append(res[2]!=null?res[2]:"-");
					flowData.append("',");
					flowData.append("'piid':'");
					flowData.append(escapeJsString(templetId));
					flowData.append("',");
					flowData.append("'send':'");
					flowData.append(res[1]!=null?res[1]:"-");
					flowData.append("',");
					flowData.append("'issused':'");
					flowData.append(issusedRes!=null?issusedRes:"-");
					flowData.append("',");
					flowData.append("'overdue':'");
					flowData.append(overdueRes!=null?overdueRes:"-");
					flowData.append("',");
					flowData.append("'backlog':'");
					if (backlogRes!=null) {
						flowData.append(backlogRes);
					} else {
						flowData.append("-");
					}
					if (i != listData.size() - 1) {
						flowData.append("'},");
					} else {
						flowData.append("'}");
					}
				}

			}

		}
		flowData.append("]");
		try {
			StringBuffer resultSB = null;
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
				resultSB.append(flowData);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + ","+ totalPageNum + ","+ pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + ","+ totalPageNum + ","+ pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			}
			request.setAttribute("str", flowData);
			request.setAttribute("curPageNum", curPageNum);
			request.setAttribute("totalPageNum", totalPageNum);
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("totalSize", totalSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "flowPrint";
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}


}

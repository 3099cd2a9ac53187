/*
 * Serves the survey screens: it saves questions through InvestigationManager, deletes one
 * submitted result, closes or reopens a survey, and lists who has or has not voted. Each public
 * method reads request parameters, works through the DataService taken from MFormContext or the
 * organization store, and writes its answer straight to the response. SQL and HQL are built by
 * string concatenation, so every user value passes through escapeLiteral first. JSON for the voter
 * list is assembled by hand, with text values passed through escapeJson.
 */
package com.gallarel.office.investigation.action;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.investigation.service.InvestigationManager;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope means Spring creates a new instance each time the bean is looked up.
 */
@Controller
@Scope("prototype")
public class InvestigationAction extends BaseAction{

	/**
	 * Injected by Spring, so the setter below is not needed for wiring.
	 */
	@Resource
	private InvestigationManager investigationManager;

	public InvestigationManager getInvestigationManager() {
		return investigationManager;
	}

	public void setInvestigationManager(InvestigationManager investigationManager) {
		this.investigationManager = investigationManager;
	}
	
	/**
	 * The parentId parameter is copied into a request attribute before the manager runs, so both
	 * the manager and whatever renders "success" can read it.
	 */
	public String saveInvestigationQuestion(){
		String parentId=request.getParameter("parentId");
		request.setAttribute("parentId", parentId);
		investigationManager.saveInvestigationQuestion(request);
		
		return "success";
	}
	
	/**
	 * 转义字符串字面量中的引号和反斜杠
	 */
	private static String escapeLiteral(Object value) {
		// Backslashes are doubled and single quotes are doubled, so O'Brien becomes O''Brien and
		// a\b becomes a\\b. A null value becomes the text null through String.valueOf.
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 转义JSON字符串中的特殊字符
	 */
	private static String escapeJson(String s) {
		// A null input returns null, and the callers then concatenate it between quotes, so a null
		// name is output as "null".
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 参与问卷调查删除评论
	 */
	public void deleteInvesComment(){
		DataService ds = (DataService) MFormContext.getService("DataService");
        String uuid=request.getParameter("uuid");
		// If uuid is blank, nothing is written to the response.
		if (uuid != null && uuid.trim().length() > 0) {
			String deleteHql="delete from comprehensive.survery.surverymodule.InvestigationResultBO where uuid='"+escapeLiteral(uuid)+"'";
			int delete=ds.executeDelete(deleteHql, null);
			try {
				// The success flag is written only when exactly one row was deleted; otherwise the
				// writer is closed with an empty body.
				if(delete == 1){
					response.getWriter().write("{'result':true}");
				}
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 结束调查
	 */
	public void overInvestigation(){
		String invesInfoId=request.getParameter("uuid");
		DataService ds = (DataService) MFormContext.getService("DataService");
		// Closing a survey sets its end time to now and isOverInves to 1; if the id is blank or no
		// record is found, the response stays empty.
		if(invesInfoId != null && invesInfoId.trim().length() > 0){
			DataObject invesInfo=ds.load("comprehensive.survery.surverymodule.SurveryInfoBo", invesInfoId);
			if(invesInfo != null){
				invesInfo.set("endTime", new Date());
				invesInfo.set("isOverInves", 1);
				ds.update(invesInfo);
				try {
					response.getWriter().write("{'result':true}");
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 开始调查,更改结束时间
	 */
	public void startInvestigation(){
		String invesInfoId=request.getParameter("invesInfoId");
		String endTime=request.getParameter("endTime");
		DataService ds = (DataService) MFormContext.getService("DataService");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			if(invesInfoId != null && invesInfoId.trim().length() > 0){
				DataObject invesInfo=ds.load("comprehensive.survery.surverymodule.SurveryInfoBo", invesInfoId);
				if(invesInfo != null){
					if(endTime != null && endTime.length() > 0){
						try {
							// endTime is expected in epoch milliseconds, so "5000" becomes a
							// Timestamp five seconds after the epoch. A value that does not parse
							// is only logged, and the survey is still reopened with its old end
							// time.
							Long time=Long.valueOf(endTime);
							invesInfo.set("endTime", new Timestamp(time));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// isOverInves 0 marks the survey as open again, undoing what overInvestigation
					// sets.
					invesInfo.set("isOverInves", 0);
					ds.update(invesInfo);
					out.write("{'result':true}");
					out.close();
				}
			}
		} catch (IOException e) {
			out.write("{'result':false}");
			out.close();
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 展示已经投过票的人
	 */
	public void showSurveryVote(){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String invesInfoId=request.getParameter("invesInfoId");//投票id
		request.setAttribute("invesInfoId", invesInfoId);
		
		String inputUserName=request.getParameter("userName");
		String inputDepName=request.getParameter("depName");
		//分页
		int pageSize = 10;
		int start = 0;
		String offset = request.getParameter("offset");//offset这个参数近似于：每一页的起始编号
		String limit = request.getParameter("limit");
		if (offset != null && offset.trim().length() > 0) {
			start = Integer.parseInt(offset.trim());
		}
		if (limit != null && limit.trim().length() > 0) {
			pageSize = Integer.parseInt(limit.trim());
		}
		int pageIndex = (start / pageSize) + 1;
		StringBuffer strBuffertwo = new StringBuffer();
		if(invesInfoId != null && invesInfoId.trim().length() > 0){
			// The unpaged query exists only to count matches: its list size becomes "total", which
			// is sent as a quoted string.
			StringBuffer totalSql=new StringBuffer();
			totalSql.append("select a.C_USER_ID,a.C_JOIN_DATE,b.USER_NAME,c.DEP_ID,d.DEP_NAME ");
			totalSql.append("from MO_INVESTIGATION_RESULT_BO a,mf_org_user b,MF_USER_IN_ORG c,MF_ORG_DEP d ");
			totalSql.append("where a.C_USER_ID = b.USER_ID and a.C_USER_ID = c.USER_ID and c.DEP_ID = d.SEQUENCE_ID ");
			totalSql.append("and a.C_INVES_INFO_ID = '"+escapeLiteral(invesInfoId)+"' and a.C_RESULT is not null ");
			
			if(inputUserName != null && inputUserName.trim().length() > 0){
				totalSql.append("and b.USER_NAME like '%"+escapeLiteral(inputUserName)+"%'");
			}
			if(inputDepName != null && inputDepName.trim().length() > 0){
				totalSql.append("and d.DEP_NAME like '%"+escapeLiteral(inputDepName)+"%'");
			}
			
			// Grouping by user id keeps one row per voter even when the user has several result
			// rows or belongs to several departments.
			totalSql.append("group by a.C_USER_ID ");
			totalSql.append("order by a.C_JOIN_DATE desc ");
			List totaList=dataService.querySqlList(totalSql.toString(), null, null);
					
			StringBuffer limitSql=new StringBuffer();
			limitSql.append("select a.C_USER_ID,a.C_JOIN_DATE,b.USER_NAME,c.DEP_ID,d.DEP_NAME ");
			limitSql.append("from MO_INVESTIGATION_RESULT_BO a,mf_org_user b,MF_USER_IN_ORG c,MF_ORG_DEP d ");
			limitSql.append("where a.C_USER_ID = b.USER_ID and a.C_USER_ID = c.USER_ID and c.DEP_ID = d.SEQUENCE_ID ");
			limitSql.append("and a.C_INVES_INFO_ID = '"+escapeLiteral(invesInfoId)+"' and a.C_RESULT is not null ");
			
			if(inputUserName != null && inputUserName.trim().length() > 0){
				limitSql.append("and b.USER_NAME like '%"+escapeLiteral(inputUserName)+"%' ");
			}
			if(inputDepName != null && inputDepName.trim().length() > 0){
				limitSql.append("and d.DEP_NAME like '%"+escapeLiteral(inputDepName)+"%' ");
			}
			
			limitSql.append("group by a.C_USER_ID ");
			limitSql.append("order by a.C_JOIN_DATE desc ");
			limitSql.append("limit "+start+","+pageSize);
			List list=dataService.querySqlList(limitSql.toString(), null, null);
					
			strBuffertwo.append("{");
				strBuffertwo.append("\"total\":");
				strBuffertwo.append("\""+totaList.size()+"\"");
				strBuffertwo.append(",");
				strBuffertwo.append("\"rows\":[");
				if(list != null && list.size() > 0){
					for (int i = 0; i < list.size(); i++) {
						// Each row comes back in select order: index 0 user id, 1 join date, 2
						// user name, 3 department id, 4 department name.
						Object[] value = (Object[]) list.get(i);
						String userId = (String) value[0];
						String userName = (String) value[2];
						Date date = (Date) value[1];
						String joinDate = df.format(date);
						String depName = (String) value[4];
						
						strBuffertwo.append("{");
						strBuffertwo.append("\"userId\"");
						strBuffertwo.append(":");
						strBuffertwo.append("\"" + escapeJson(userId) + "\"");
						strBuffertwo.append(",");
						strBuffertwo.append("\"userName\"");
						strBuffertwo.append(":");
						strBuffertwo.append("\"" + escapeJson(userName) + "\"");
						strBuffertwo.append(",");
						strBuffertwo.append("\"joinDate\"");
						strBuffertwo.append(":");
						strBuffertwo.append("\"" + joinDate + "\"");
						strBuffertwo.append(",");
						strBuffertwo.append("\"depName\"");
						strBuffertwo.append(":");
						strBuffertwo.append("\"" + escapeJson(depName) + "\"");
						
						strBuffertwo.append("}");
						strBuffertwo.append(",");
					}
					// Removes the comma after the last row object; this step is skipped when the
					// page is empty, so the output has no stray character.
					strBuffertwo.deleteCharAt(strBuffertwo.length() - 1);
				}
		}
       strBuffertwo.append("]}");
       PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(strBuffertwo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ajax 展示未投票的人
	 * 思路：
	 * 	公开人员  减去 已投票人员
	 */
	public void showNotVote(){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List userList = new ArrayList();
		String invesInfoId=request.getParameter("invesInfoId");//投票id
		if(invesInfoId != null && invesInfoId.trim().length() > 0){
			// publicDepId holds entries separated by semicolons, each written as "ids:type". For
			// example, "u1;d7:2;r3:3;d7,r3:4" names a user, a department, a role, and a
			// department-and-role pair.
			String publicDepId=(String) dataService.queryValue("select publicDepId from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId = '"+escapeLiteral(invesInfoId)+"'", null);
			if(publicDepId != null && publicDepId.trim().length() > 0){
				String[] secInfoIds=publicDepId.split(";");
				if(secInfoIds != null && secInfoIds.length > 0){
					Connection orgConn = DBHelper.getConnection();
					// 获取到组织机构的接口
					 IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
						for (int i = 0; i < secInfoIds.length; i++) {
							String secInfos = secInfoIds[i];
							// An entry without a colon keeps type 1 and is taken as a single user
							// id.
							int secType = 1;
							String ids = "";
							if(secInfos.contains(":")){
								secType = Integer.valueOf(secInfos.split(":")[1]);
								ids = secInfos.split(":")[0];
							}else{
								ids = secInfos;
							}
							
							switch(secType){
								case 1: {
									userList.add(ids);
									break;
								}
								case 2:{
									List userIds = new ArrayList();
									// The department id "root" stands for the whole organization,
									// so every UserInOrg row contributes its userId.
									if(ids.equals("root")){
										List users = dataService.queryList("from foundation.org.UserInOrg o", null);
										Iterator iter = users.iterator();
										while(iter.hasNext()){
											DataObject user = (DataObject)iter.next();
											String userId = user.getString("userId");
											userIds.add(userId);
										}
									}else{
										// 1 获取用户ids
										userIds = orgStore.getUserIdsInDep(ids,orgConn);
									}
									userList.addAll(userIds);
									break;
								}
								case 3:{
									List userIds2 = orgStore.getUserIdsWithRole(ids, null, orgConn);
									userList.addAll(userIds2);
									break;
								}
								case 4:{
									// A type 4 entry must hold "depId,roleId". Only users in that
									// department who also have that role are added.
									List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
									userList.addAll(userIds3);
									break;
								}
							}
							
							
						}
						
						// Voters are found without the name and department filters and without
						// paging, because every voter must be subtracted from the audience.
						StringBuffer limitSql=new StringBuffer();
						limitSql.append("select a.C_USER_ID,a.C_JOIN_DATE,b.USER_NAME,c.DEP_ID,d.DEP_NAME ");
						limitSql.append("from MO_INVESTIGATION_RESULT_BO a,mf_org_user b,MF_USER_IN_ORG c,MF_ORG_DEP d ");
						limitSql.append("where a.C_USER_ID = b.USER_ID and a.C_USER_ID = c.USER_ID and c.DEP_ID = d.SEQUENCE_ID ");
						limitSql.append("and a.C_INVES_INFO_ID = '"+escapeLiteral(invesInfoId)+"' and a.C_RESULT is not null ");
						limitSql.append("group by a.C_USER_ID ");
						limitSql.append("order by a.C_JOIN_DATE desc ");
						List list=dataService.querySqlList(limitSql.toString(), null, null);
					if(list != null && list.size() > 0){
						for (int i = 0; i < list.size(); i++) {
							Object[] value = (Object[]) list.get(i);
							String userId = (String) value[0];
							if(userList.contains(userId)){
								// removeAll with a singleton drops every copy of the voter, which
								// matters when several entries reached the same user.
								userList.removeAll(Collections.singleton(userId));
							}
						}
					}
				}
			}
		}
		StringBuilder userStr=new StringBuilder();
		for (Object userId : userList) {
			// Names are looked up one query per remaining user. Each is appended followed by a
			// comma, and the last comma is trimmed below, giving plain text such as "Ann,Bob".
			String userName = (String) dataService.queryValue(
					"select userName from foundation.org.User where userId = '"
							+ escapeLiteral(userId) + "'", null);
			userStr.append(userName);
			userStr.append(",");
		}
		if(userStr.length() > 0){
			userStr.deleteCharAt(userStr.length()-1);
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			// The response is plain comma-separated text rather than JSON, and it is empty when
			// the survey has no audience or everyone has voted.
			out.write(userStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Renders a meeting receipt panel as one HTML string. It holds a stylesheet link, inline script
 * for hover popups, switching between the view and reply rows, and posting the current user's
 * reply, followed by a two-row table. The meeting id comes from the mBizId request parameter and
 * is quoted into HQL queries for the invitee rules, the meeting record and the receipt records.
 * Invitee rules are expanded into user ids through the organization store and deduplicated. Each
 * user is then sorted into attend, decline, undecided or no-reply groups by the attitude on their
 * receipt. Opening the panel also saves a viewed receipt for the current user if they have none,
 * and nothing is written when the meeting record is missing.
 */
package com.gallarel.office;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Has no fields, so each call works only from the request, the session and the database.
 */
public class ReceiptRRender extends BaseRenderer {

	/**
	 * Doubles single quotes so the value can sit inside a '...' HQL literal, so O'Neil becomes
	 * O''Neil. Null stays null, and string concatenation later turns it into the text null.
	 */
	private static String hqlLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * String.valueOf turns null into the text null instead of throwing. The ampersand is replaced
	 * first so that the entities added by the later replacements are not escaped again: "<a&b>"
	 * becomes "&lt;a&amp;b&gt;".
	 */
	private static String escapeHtml(Object v) {
		String s = String.valueOf(v);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Builds the whole panel into one buffer and writes it once at the end. That write sits inside
	 * the meetObj != null branch, so a missing meeting record produces no output, not even the
	 * script.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<link rel=stylesheet type=\"text/css\" href=\"css/receipt.css\" title=\"receipt\">");
		componentJS.append("<script type=\"text/javascript\">");
		// Id of the popup that mouseOver opened last, so opening another popup first hides that
		// one.
		componentJS.append("var divObjId;");
		componentJS
				.append("function mouseOver(obj,divId,count){");
		componentJS.append("if(divObjId != null && divObjId != divId){");
		componentJS.append("\tdocument.getElementById(divObjId).style.display='none';");
		componentJS.append("\t}  ");
		// The count arrives as a quoted string such as '0', and the loose comparison '0' != 0 is
		// false, so an empty group never opens its popup.
		componentJS.append("\tif(count !=0 && count != null){");
		componentJS.append("       document.getElementById(divId).style.display='block';");
		componentJS.append("\t    divObjId = divId;");
		componentJS.append("\t\t    }");
		componentJS.append("}");
		
		// Set to true by showDiv while the pointer is inside a popup, so mouseOut on the label
		// leaves that popup open.
		componentJS
		.append("var flag = false;"); 
		componentJS.append("function mouseOut(divId){");
		componentJS.append("\tif(!flag){");
		componentJS.append("    \tdocument.getElementById(divId).style.display = \"none\";");
		componentJS.append(" }");
		componentJS.append("}");
		componentJS
		.append("function leaveDiv(obj){");
		componentJS
		.append("\tobj.style.display=\"none\";");  
		componentJS.append("}");
		// Hides the popup after 100 ms through setTimeout's extra argument and clears flag
		// straight away.
		componentJS
		.append("function hideDiv(obj){");  
		componentJS
		.append("\tsetTimeout(leaveDiv,100,obj);");  
		componentJS
		.append("\tflag = false;"); 
		componentJS.append("}");		
		
		componentJS
		.append("function showDiv(obj){");  
		componentJS
		.append("\tobj.style.display=\"block\";");  
		componentJS
		.append("\tflag = true;"); 
		componentJS.append("}");
		// show and hide swap which of the showReplyTR and replyTR rows is visible. show reveals
		// the view row.
		componentJS.append("function show(){");
		componentJS.append("document.getElementById('showReplyTR').style.display=\"\";");
		componentJS.append("document.getElementById('replyTR').style.display=\"none\";");
		componentJS.append("}");
		componentJS.append("function hide(){");
		componentJS.append("document.getElementById('showReplyTR').style.display=\"none\";");
		componentJS.append("document.getElementById('replyTR').style.display=\"\";");
		componentJS.append("}");
		// Reads the checked feedbackFlag radio, which stays undefined if none is checked. It also
		// reads the feedback textarea and the elements with ids mBizId, startId and startName,
		// posts them, and closes the window when the request calls back.
		componentJS.append("function subOpinion(){");
		componentJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
		componentJS.append("var temp = document.getElementsByName(\"feedbackFlag\");");
		componentJS.append("for(var i=0;i<temp.length;i++)");
		componentJS.append(" {");
		componentJS.append("if(temp[i].checked)");
		componentJS.append("var feedbackFlag = temp[i].value;");
		componentJS.append("}");
		componentJS.append("var feedback = document.getElementById('feedback').value;");
		componentJS.append("var mBizId = document.getElementById('mBizId').value;");
		componentJS.append("var startId = document.getElementById('startId').value;");
		componentJS.append("var startName = document.getElementById('startName').value;");
		componentJS.append("var newData = \"{'feedbackFlag':'\"+feedbackFlag;");
		componentJS.append(" newData+=\"','feedback':'\"+feedback;");
		componentJS.append(" newData+=\"','mBizId':'\"+mBizId;");
		componentJS.append(" newData+=\"','startId':'\"+startId;");
		componentJS.append(" newData+=\"','startName':'\"+startName;");
		componentJS.append("newData+=\"'}\";");
		// webContextPath is a page global, and the form id is read from the matrix_form_tid
		// element.
		componentJS.append("  var url = webContextPath+'/matrix.rform?matrix_send_request=true&matrix_user_command=saveOrUpdateOpinion&matrix_form_tid='+ftid;");
		componentJS.append(" var synJson = {'feedbackFlag':feedbackFlag,'feedback':feedback,'mBizId':mBizId,'startId':startId,'startName':startName};");
		componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");
		componentJS.append("window.close();");
		componentJS.append("});");
		componentJS.append("}");		
		componentJS.append("</script>");
		componentJS.append("<body scroll=\"no\" class=\"precss-scroll-bg border-right border-top\" style=\"height:100%\" onload=\"\">");
		
		componentJS.append("<table width=\"100%\" id=\"signAreaTable\" class=\"border-left\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		componentJS.append("<tr>");
		// The same id matches the mBizId column of the rule and receipt records and the uuid of
		// the meeting record.
		String mBizId = MFormContext
				.getParameter("mBizId");
		// Quoted once and reused in every query that embeds the meeting id.
		String qBizId = hqlLiteral(mBizId);
		String hql = "from office.meeting.meetingmodule.MeetingSecurityBO where mBizId='"
				+ qBizId + "' ";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		// Each MeetingSecurityBO row is one invitee rule, and its type decides how it expands into
		// user ids.
		List list = dataService.queryList(hql, null);
		List userList = new ArrayList();
		// One connection serves every organization lookup in the loop. The finally block closes it
		// even when a lookup throws, and a failed close is only printed.
		Connection orgConn = DBHelper.getConnection();
		try {
			for (int i = 0; i < list.size(); i++) {
				DataObject obj = (DataObject) list.get(i);
				int type = obj.getInt("type");
				String userId = obj.getString("userId");
				String depId = obj.getString("depId");
				String roleId = obj.getString("roleId");
				DataService ds = (DataService) MFormContext
						.getService("DataService");
				IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
				// Type 1 is a single user, type 2 a department (the department id root means every
				// UserInOrg row), type 3 a role, and type 4 a department combined with a role. Any
				// other type adds nothing.
				if (type == 1) {
					userList.add(userId);
				} else if (type == 2) {
					if (depId.equals("root")) {
						List users = ds.queryList(
								"from foundation.org.UserInOrg o", null);
						Iterator iter = users.iterator();
						while (iter.hasNext()) {
							DataObject user = (DataObject) iter.next();
							String userId1 = user.getString("userId");
							userList.add(userId1);
						}
					} else {
						userList.addAll(orgStore.getUserIdsInDep(depId, orgConn));
					}
				} else if (type == 3) {
					userList.addAll(orgStore.getUserIdsWithRole(roleId, null,
							orgConn));
				}else if (type == 4) {
					userList.addAll(orgStore
							.getUserIdsInDepAndRole(depId, roleId, orgConn));
				} 
			}
		} finally {
			try {
				orgConn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Removes duplicate ids pairwise. The inner loop runs from the end backward, so removing
		// index j never shifts an element that is still waiting to be compared. For example,
		// [a,b,a,a] with m=0 drops index 3 and then index 2, leaving [a,b].
		for (int m = 0; m < userList.size() - 1; m++) {
			for (int j = userList.size() - 1; j > m; j--) {
				if (userList.get(j).equals(userList.get(m))) {
					userList.remove(j);
				}
			}
		}
		// The set holds the same ids, but it iterates in hash order, so people are listed in that
		// order. Its size is the invitee count used for the no-reply total.
		HashSet hs = new HashSet();
		for (int i = 0; i < userList.size(); i++) {
			hs.add(userList.get(i));
		}
		
		String meetHql = "from office.meeting.meetingmodule.MeetingAppBO where uuid='"+qBizId+"'"; 
		DataObject meetObj = (DataObject)dataService.queryObject(meetHql, null);
		
		if(meetObj!=null){
			// The placeholder 无 is shown when telephone or meetthings is null.
			String telephone = meetObj.getString("telephone")==null?"无":meetObj.getString("telephone");
			String meetthings = meetObj.getString("meetthings")==null?"无":meetObj.getString("meetthings");
			int publicStatus = meetObj.getInt("publishStatus");
			String meetCatlog = meetObj.getString("meetCatlog");
			String compereId = meetObj.getString("compereId");
			String compere = meetObj.getString("compere");
			String recordorId = meetObj.getString("recordorId");
			String recordor = meetObj.getString("recordor");
			String joinPeople = meetObj.getString("joinPeople");
			String endTime = meetObj.getString("endTime");
		// For category 2, the leader and guest blocks are written straight after the opening row
		// tag, before the first cell.
		if("2".equals(meetCatlog)){
			String leader = meetObj.getString("joinLeader");
			String joinGuest = meetObj.getString("joinGuest");			
			componentJS.append("<b>参会领导:</b>");
			if(leader!=null && leader.trim().length() > 0){
				componentJS.append("<div style=\"word-break:break-all;\">" + escapeHtml(leader)  + "</div>");
			}			
		componentJS.append("<br>");
			componentJS.append("<b>嘉宾:</b>");
			componentJS.append("<br>");
			if(joinGuest!=null && joinGuest.trim().length() > 0){
				componentJS.append("<div style=\"word-break:break-all;\">" + escapeHtml(joinGuest)  + "</div>");
			}	
			componentJS.append("<br>");
		}
		
		
		
		String receHql = "from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"'";
		List reList = dataService.queryList(receHql, null);
		int par=0;
		int unpar=0;
		int dd=0;
		int unrece=0;
		// Counts distinct userId values per attitude (1, 2 and 3), so several receipts from one
		// user count once.
		String parHql = "select count(distinct userId) from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and attitude = '1'";
		String unparHql = "select count(distinct userId) from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and attitude = '2'";
		String ddHql = "select count(distinct userId) from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and attitude = '3'";
		// Each count query runs once for the null check and again for the value, and a null result
		// counts as 0.
		par = dataService.queryValue(parHql,null)!=null?Integer.parseInt(dataService.queryValue(parHql,null).toString()):0;
		unpar = dataService.queryValue(unparHql, null)!=null? Integer.parseInt(dataService.queryValue(unparHql, null).toString()):0;
		dd = dataService.queryValue(ddHql, null)!=null?Integer.parseInt(dataService.queryValue(ddHql, null).toString()):0;
		// The count is invitees minus replies, so 10 invitees with 4 attending, 1 declining and 2
		// undecided leave 3. The three reply counts cover every receipt row for the meeting,
		// whether or not its user is an invitee.
		unrece = hs.size()-par-unpar-dd;
		componentJS.append("\t<td height=\"25\" valign=\"top\" nowrap=\"nowrap\" class=\"sign-button-bg\">");
		componentJS.append("<div id=\"buttonshowReply\" onclick=\"show();\" class=\"sign-button-M-sel\">查看</div>");
		
		// 当前时间早于会议结束时间时才显示回执按钮
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Formatting and then parsing drops the seconds, so now has the same minute precision as
		// endTime, which is parsed with the same pattern.
		String now = sdf.format(new Date());
		Date nowTime=null;
		Date meetingEndTime=null;
		try {
			nowTime = sdf.parse(now);
			// A null endTime stays null. If parsing fails, the error is printed and meetingEndTime
			// stays null, which hides the reply button.
			meetingEndTime  = endTime == null ? null : sdf.parse(endTime); 
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The reply button appears only for a meeting with publishStatus 1 when now is strictly
		// before the end. With an end of 10:30 and a current time of 10:30, it is hidden.
		if(publicStatus==1){
			if(meetingEndTime != null && nowTime.compareTo(meetingEndTime)<0){				
				componentJS.append("<div id=\"buttonreply\" onclick=\"hide();\" class=\"sign-button-M\">回执</div>");
			}
		}
		
		componentJS.append("</td>");
		componentJS.append("</tr>");
		//显示		
		componentJS.append("<tr id=\"showReplyTR\" style=\"\" valign=\"top\">");
		componentJS.append("<td>");
		componentJS.append("<div id=\"scrollListDiv1\" style=\"width: 100%; height:100%; overflow: auto; padding-left: 10px;\" class=\"margin_t_10\">");
		componentJS.append("<div>");
		componentJS.append("<div>");
		componentJS.append("<b class=\"margin_r_5\">与会人员:</b>");
		componentJS.append("</div>");
		
		// People are listed by walking the deduplicated set.
		Iterator it = hs.iterator();
		List parlist = new ArrayList();
		List unparlist = new ArrayList();
		List ddlist = new ArrayList();
		List unrecelist = new ArrayList();
		// Looks up the current user's own receipt whatever its isView value, to prefill the reply
		// form.
		String hhql = "from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and userId='"+MFormContext.getUser().getUserId()+"'" ;
		Object objs = dataService.queryObject(hhql, null);
		// A first-time viewer gets the attend radio preselected and an empty opinion.
		String defaultAttitude = "1";
		String defaultOpinion = "";
		// This receipt is saved before the loop below, and it is marked viewed with no attitude,
		// so later renders list this user as viewed with no reply.
		if(objs==null){
			DataObject obj = DataObjectHelper
					.getDataObjectOfEntity("office.meeting.meetingmodule.MeetReceiptBO");
			obj.set("userId", MFormContext.getUser().getUserId());
			obj.set("userName", MFormContext.getUser().getUserName());
			obj.set("isView", 1);// 0 未浏览 1已浏览
			obj.set("mBizId", mBizId);
			dataService.save(obj); 
		}else{
			DataObject obj = (DataObject)objs;
			// A stored receipt with a null attitude leaves every radio unchecked.
			defaultAttitude = obj.getString("attitude");
			defaultOpinion = obj.getString("opinion");
		}
		while(it.hasNext()){
			String s=(String) it.next();
			// Only receipts with isView=1 count here. Any other receipt is shown the same way as
			// having none.
			String ahql = "from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and userId='"+s+"' and isView=1" ;
			DataObject obj = (DataObject)dataService.queryObject(ahql, null);
			String name="";
			String nameHql = "from foundation.org.User where userId='"+s+"'";
			DataObject nameObj = (DataObject)dataService.queryObject(nameHql, null);
			// The name stays empty when no User row matches the id.
			if(nameObj!=null) name = nameObj.getString("userName");
			// Both unviewed users and viewed users without a reply go into unrecelist, so the
			// no-reply popup lists both groups.
			if(obj==null){
				componentJS.append("<div class=\"margin_t_5\">");
				componentJS.append("<span title=\"未查看\" class=\"ico16 unviewed_16\" style=\"cursor:default;\"></span>");
				componentJS.append("<span style=\"cursor:pointer;\">"+name);
				componentJS.append("</span>");
				componentJS.append("</div>");
				unrecelist.add(name);
			}else{
				String attitude = obj.getString("attitude");
				if("1".equals(attitude)){//0未回执,1参加,2不参加,3待定
					componentJS.append("<div class=\"margin_t_5\">");
					componentJS.append("<span title=\"参加\" class=\"ico16 participate_16\" style=\"cursor:default;\"></span>");
					componentJS.append("<span style=\"cursor:pointer;\">"+name);
					componentJS.append("</span>");
					componentJS.append("</div>");
					parlist.add(name);
				}else if("2".equals(attitude)){
					componentJS.append("<div class=\"margin_t_5\">");
					componentJS.append("<span title=\"不参加\" class=\"ico16 unparticipate_16\" style=\"cursor:default;\"></span>");
					componentJS.append("<span style=\"cursor:pointer;\">"+name);
					componentJS.append("</span>");
					componentJS.append("</div>");
					unparlist.add(name);
				}else if("3".equals(attitude)){
					componentJS.append("<div class=\"margin_t_5\">");
					componentJS.append("<span title=\"待定\" class=\"ico16 determined_16\" style=\"cursor:default;\"></span>");
					componentJS.append("<span style=\"cursor:pointer;\">"+name);
					componentJS.append("</span>");
					componentJS.append("</div>");
					ddlist.add(name);
				}else{
					componentJS.append("<div class=\"margin_t_5\">");
					componentJS.append("<span title=\"未回执\" class=\"ico16 viewed_16\" style=\"cursor:default;\"></span>");
					componentJS.append("<span style=\"cursor:pointer;\">"+name);
					componentJS.append("</span>");
					componentJS.append("</div>");
					unrecelist.add(name);
				}
			}
			
		}
		
		componentJS.append("</div>");
		componentJS.append("<div class=\"margin_t_10\">");
		// Each label passes its count as a quoted string to mouseOver, and a count of 0 keeps its
		// popup closed.
		componentJS.append("<div id=\"f1\" class=\"margin_r_5\" onmouseover=\"mouseOver(this,'flag1','"+par+"')\" onmouseout=\"mouseOut('flag1');\">");
		componentJS.append("参加");
		componentJS.append(par+"人");
		componentJS.append("</div>");
		// Only the attend popup is left out when its group is empty. The other three popups are
		// always written, hidden.
		if(par>0){
		//第一个标签
		componentJS.append("<div onmouseout=\"hideDiv(this)\" onmouseover=\"showDiv(this)\" style=\"position: relative; display: none; width: 115px; height: 110px; z-index: 3; border: 1px solid rgb(0, 0, 0); overflow: auto; background-color: rgb(255, 255, 255);\" id=\"flag1\">");
		// Names are appended in the order the set walk added them.
		for(int i=0;i<parlist.size();i++){
			componentJS.append(parlist.get(i));
			componentJS.append("<br>");
		}
		componentJS.append(" </div>");
		}
		//第二个标签
		componentJS.append("<div id=\"f2\" class=\"margin_t_5 margin_r_5\" onmouseover=\"mouseOver(this,'flag2','"+unpar+"')\" onmouseout=\"mouseOut('flag2');\">");
		componentJS.append("<label style=\"color:#ff0000\">");
		componentJS.append("不参加");
		componentJS.append(unpar+"人");
		componentJS.append("</label>");
		componentJS.append("</div>");
		componentJS.append("<div onmouseout=\"hideDiv(this)\" onmouseover=\"showDiv(this)\" style=\"position:relative;display:none; width:115px; height:110px; z-index:3; background-color:#ffffff;border:1px solid #000000;overflow:auto;filter:progid:DXImageTransform.Microsoft.Shadow(color=#aaaa99,direction=155,strength=6)\" id=\"flag2\">");
		for(int i=0;i<unparlist.size();i++){
			componentJS.append(unparlist.get(i));
			componentJS.append("<br>");
		}
		componentJS.append(" </div>");
		componentJS.append("<div id=\"f3\" class=\"margin_t_5 margin_r_5\" onmouseover=\"mouseOver(this,'flag3','"+dd+"')\" onmouseout=\"mouseOut('flag3');\">");
		componentJS.append("待定");
		componentJS.append(dd+"人");
		componentJS.append("</div>");
		componentJS.append("<div onmouseout=\"hideDiv(this)\" onmouseover=\"showDiv(this)\" style=\"position:relative;display:none; width:115px; height:110px; z-index:3; background-color:#ffffff;border:1px solid #000000;overflow:auto;filter:progid:DXImageTransform.Microsoft.Shadow(color=#aaaa99,direction=155,strength=6)\" id=\"flag3\">");
		for(int i=0;i<ddlist.size();i++){
			componentJS.append(ddlist.get(i));
			componentJS.append("<br>");
		}
		componentJS.append("</div>");
		componentJS.append("<div id=\"f4\" class=\"margin_t_5 margin_r_5\" onmouseover=\"mouseOver(this,'flag4','"+unrece+"')\" onmouseout=\"mouseOut('flag4');\">");
		componentJS.append("未回执");
		componentJS.append(unrece+"人");
		componentJS.append("</div>");
		componentJS.append(" <div onmouseout=\"hideDiv(this)\" onmouseover=\"showDiv(this)\" style=\"position:relative;display:none; width:115px; height:110px; z-index:3; background-color:#ffffff;border:1px solid #000000;overflow:auto;filter:progid:DXImageTransform.Microsoft.Shadow(color=#aaaa99,direction=155,strength=6)\" id=\"flag4\">");
		
		MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");   
		service.getIdentityService().getUserIdAndNameMap(unrecelist); 
		List names = new ArrayList();
		for(int i=0;i<unrecelist.size();i++){ 
			componentJS.append( unrecelist.get(i));
			componentJS.append("<br>");
		}
		componentJS.append(" </div>");
		componentJS.append("</div>");
		
		componentJS.append("<div class=\"margin_t_10\">");
		componentJS.append("<div>");
		componentJS.append("<b>主持人:</b>");
		componentJS.append("<div class=\"margin_t_5\">");
		// The host's icon uses the same attitude mapping as the participant list, but it ignores
		// isView, so any receipt from the host is judged by its attitude alone.
		String ahql = "from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and userId='"+compereId+"'" ;
		DataObject attCom  = (DataObject)dataService.queryObject(ahql, null);
		if(attCom == null){
			componentJS.append("<span title=\"未查看\" class=\"ico16 unviewed_16\" style=\"cursor:default;\"></span>");
		}else if("1".equals(attCom.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"参加\" class=\"ico16 participate_16\" style=\"cursor:default;\"></span>");
		}else if("2".equals(attCom.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"不参加\" class=\"ico16 unparticipate_16\" style=\"cursor:default;\"></span>");
		}else if("3".equals(attCom.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"待定\" class=\"ico16 determined_16\" style=\"cursor:default;\"></span>");
		}else{
			componentJS.append("<span title=\"未回执\" class=\"ico16 viewed_16\" style=\"cursor:default;\"></span>");
		}				
		componentJS.append("<span style=\"cursor:pointer;\">");
		componentJS.append(escapeHtml(compere));// 会议主持人
		componentJS.append("</span>");
		componentJS.append(" </div>");
		componentJS.append("</div>");
		componentJS.append("</div>");
		componentJS.append("<div class=\"margin_t_10\">");
		componentJS.append("<div>");
		componentJS.append("<b>记录人:</b>");
		componentJS.append("<div id=\"recorderDiv\" class=\"margin_t_5\">");
		// The query string is reused for the recorder, with the same icon mapping as the host.
		ahql = "from office.meeting.meetingmodule.MeetReceiptBO where mBizId='"+qBizId+"' and userId='"+recordorId+"'" ;
		DataObject attRec  = (DataObject)dataService.queryObject(ahql, null);
		if(attRec == null){
			componentJS.append("<span title=\"未查看\" class=\"ico16 unviewed_16\" style=\"cursor:default;\"></span>");
		}else if("1".equals(attRec.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"参加\" class=\"ico16 participate_16\" style=\"cursor:default;\"></span>");
		}else if("2".equals(attRec.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"不参加\" class=\"ico16 unparticipate_16\" style=\"cursor:default;\"></span>");
		}else if("3".equals(attRec.getString("attitude"))){//0未回执,1参加,2不参加 3待定
			componentJS.append("<span title=\"待定\" class=\"ico16 determined_16\" style=\"cursor:default;\"></span>");
		}else{
			componentJS.append("<span title=\"未回执\" class=\"ico16 viewed_16\" style=\"cursor:default;\"></span>");
		}		
		componentJS.append("<span style=\"cursor:pointer;\">");
		componentJS.append(escapeHtml(recordor));
		componentJS.append("</span>");
		componentJS.append("</div>");
		componentJS.append("</div>");
		componentJS.append("</div>");
		
		componentJS.append("<div class=\"margin_t_10\">");
		componentJS.append("<div>");
		componentJS.append("<b>会议用品:</b>");
		componentJS.append(escapeHtml(meetthings));
		componentJS.append("</div>");
		componentJS.append("</div>");
		componentJS.append("<div class=\"margin_t_10\">");
		
		componentJS.append("</div>");
		componentJS.append("<br>");
		componentJS.append("<br>");
		componentJS.append("<b>会议分类:</b>");
		// Category 2 is shown as an important meeting, and any other value, including null, as a
		// normal one.
		if("2".equals(meetCatlog)){
			componentJS.append("重要会议");
		}else{
			componentJS.append("普通会议");
		}
		componentJS.append("<br>");
		componentJS.append("<br>");
		componentJS.append("<b>联系电话:</b>");
		componentJS.append("\t<div style=\"word-break:break-all;\">"+escapeHtml(telephone)+"</div><br>");
		
		componentJS.append("</div>");
		componentJS.append("</td>");
		componentJS.append("</tr>");	
		
		//回执			
		componentJS.append("<tr id=\"replyTR\" style=\"display:none\" valign=\"top\">");
		componentJS.append("<td>");
		componentJS.append("<div id=\"scrollListDiv2\" style=\"width:100%; overflow-y: auto; padding-left:10px\" class=\"margin_t_10\">");
		componentJS.append("<table width=\"60%\" cellpadding=\"0\" cellspacing=\"0\">");
		componentJS.append("<tr>");
		componentJS.append("<td><b>我的回执:</b></td>");
		componentJS.append("</tr>");
		componentJS.append("<tr class=\"margin_t_5\">");
		componentJS.append("<td>");
		componentJS.append("<label for=\"radio1\"> ");
		// Each radio is checked only when defaultAttitude matches its value, so at most one starts
		// checked.
		if("1".equals(defaultAttitude)){
		componentJS.append("<input type=\"radio\" id=\"radio1\" name=\"feedbackFlag\" value=\"1\" checked />");
		}else{
			componentJS.append("<input type=\"radio\" id=\"radio1\" name=\"feedbackFlag\" value=\"1\"/>");
		}
		componentJS.append("参加 ");
		componentJS.append("</label> ");
		componentJS.append("<label for=\"radio2\">");
		if("2".equals(defaultAttitude)){
		componentJS.append("<input type=\"radio\" id=\"radio2\" name=\"feedbackFlag\" value=\"2\" checked /> ");
		}else{
			componentJS.append("<input type=\"radio\" id=\"radio2\" name=\"feedbackFlag\" value=\"2\"/> ");
		}
		componentJS.append("不参加 ");
		componentJS.append("</label> ");
		componentJS.append("<label for=\"radio3\">\t");
		if("3".equals(defaultAttitude)){
		componentJS.append("<input type=\"radio\" id=\"radio3\" name=\"feedbackFlag\" value=\"3\" checked /> "); 
		}else{
			componentJS.append("<input type=\"radio\" id=\"radio3\" name=\"feedbackFlag\" value=\"3\" /> ");
		}
		componentJS.append("待定 ");
		componentJS.append("</label> ");
		
		componentJS.append("<br>");
		componentJS.append("</td>");
		componentJS.append("</tr>");			
		componentJS.append("<tr class=\"margin_t_5\">");
		componentJS.append("<td valign=\"top\">");
		// A stored receipt can carry a null opinion, and replacing it keeps the textarea from
		// showing the text null.
		if(defaultOpinion==null) defaultOpinion="";
		componentJS.append("<textarea style=\"width:265px;height:180px;\" id=\"feedback\" name=\"feedback\" rows=\"5\" cols=\"80\" style=\"word-break:break-all;word-wrap:break-word;\">"+defaultOpinion+"</textarea>");
		componentJS.append("<br />");
		componentJS.append("<div style=\"color: green\">");
		// The 1200-character limit is only displayed text, and nothing in this method checks the
		// length.
		componentJS.append("不超过1200个字");
		componentJS.append("</div>");
		componentJS.append("</td>");
		componentJS.append("</tr>");	
		//按钮 
		componentJS.append("<tr>");
		componentJS.append("<td>");
		componentJS.append("<div align=\"right\">");
			// The confirm button calls subOpinion, which posts the reply and then closes the
			// window.
			componentJS.append("<input onclick=\"subOpinion();\" type=\"button\" value=\"确定\" class=\"button-default_emphasize\"/>");
		componentJS.append("</div>");
		componentJS.append("</td>");
		componentJS.append("</tr>");
		componentJS.append("</table>");
		componentJS.append("</div>");
		componentJS.append("</td>");
		componentJS.append("</tr>");
		componentJS.append("</table>");
		componentJS.append("</body>");
		// This is the single write of the built markup, and it runs only when the meeting record
		// was found.
		writer.write(componentJS.toString());
		}
		
	}

}

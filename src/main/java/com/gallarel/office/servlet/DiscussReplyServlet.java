/*
 * Adds, edits, deletes and pins replies on a discussion, then sends the user to the discussion
 * detail page. The `type` parameter selects the action: 1 adds, 2 edits, 3 deletes. A non-empty
 * `isTop` pins a reply, and it is checked after the type branches. All actions share the
 * DataService from MFormContext, the current user and the discussion record loaded at the start.
 * Adding and deleting also update that record's reply count and recompute which page to open; the
 * mobile flag picks the mobile or desktop page.
 */
package com.gallarel.office.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DiscussReplyServlet extends HttpServlet {

	/**
	 * GET requests go through the same handling as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		
		// Set before the first getParameter call so that Chinese text in title and content decodes
		// as UTF-8.
		request.setCharacterEncoding("UTF-8");
		boolean flag = RenderKitUtils.isMobile();
		String suuid = request.getParameter("uuid");// 讨论的uuid
		String type = request.getParameter("type");
		String replyId = request.getParameter("replyId");
		String isTop = request.getParameter("isTop");
		String sanonymous =  request.getParameter("isAnonymous1");
		// curPage becomes startRow and defaults to 1. Edit and pin pass it on unchanged, while add
		// and delete recompute it; a non-numeric value throws NumberFormatException.
		String parameter=request.getParameter("curPage");
		int startRow = 1;
		if(parameter !=null){
			startRow = Integer.parseInt(parameter);
		}
		// 获取框架服务 
		DataService ds = (DataService) MFormContext.getService("DataService");
		// 获取当前用户
		MFUser user = MFormContext.getUser();
		String replyer = null;
		String userId = user.getUserId();
		//获取讨论的信息
		StringBuffer discuss = new StringBuffer();
		// The HQL is built by concatenation. quote doubles single quotes, so ab'c becomes ab''c
		// inside the literal.
		discuss.append("from comprehensive.discuss.discussmodule.DiscussInfoBO where uuid='");
		discuss.append(quote(suuid));
		discuss.append("'");
		// Loaded once and used by add and delete for replyCounts, the board (column), the title
		// and the starter.
		DataObject discussInfos = (DataObject)ds.queryObject(discuss.toString(),null);
		//添加回复
		if("1".equals(type)){//人员回复
			// For anonymous replies, attachment rows keyed by the same replyId also get their
			// creator set to the anonymous name, matching the reply's replyer.
			if ("1".equals(sanonymous)) {//匿名情况
				replyer = "匿名人员";
				StringBuffer shql = new StringBuffer("from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='");
				shql.append( quote(replyId) ).append("'");
				DataObject fileInfo=(DataObject)ds.queryObject(shql.toString(), null);
				if(fileInfo!= null){
					fileInfo.setString("creator", "匿名人员");
					ds.update(fileInfo);
				}
			}else{
				replyer = user.getUserName();
			}
			String stitle = request.getParameter("title");
			String topicContent = request.getParameter("topicContent");
			String isQuot = request.getParameter("isQuot");
			String sQuotId = request.getParameter("quotId");
			String quotType = request.getParameter("quotType");
			
			// Reply text is stored as UTF-8 bytes in replyContent.
			byte[] contentType = topicContent.getBytes("UTF-8");
			
			Date date = new Date();
			
			// Finds the highest cOrder among all ReplyDiscussBO rows, not just this discussion's.
			// The new reply takes max+1, for example 41 becomes 42, or 0 when no reply exists.
			String MaxObjHql = "from comprehensive.discuss.discussmodule.ReplyDiscussBO where cOrder=(select max(cOrder) from comprehensive.discuss.discussmodule.ReplyDiscussBO)";
			DataObject maxObj = (DataObject) ds.queryObject(MaxObjHql, null);
			
			DataObject obj = CommonServiceHelper.createDataObject("comprehensive.discuss.discussmodule.ReplyDiscussBO");
			// The reply uuid comes from the client's replyId, the same key that links its
			// attachment rows.
			obj.setString("uuid", replyId);
			obj.setString("mBizId", suuid);
			obj.setString("title", stitle);
			obj.setString("replyer", replyer);
			
			obj.setDate("replyDate", date);
			obj.setBytes("replyContent", contentType);
			obj.setString("replyerId", userId);
			obj.setString("isQuot", isQuot);
			obj.setString("quotId", sQuotId);
			obj.setString("quotType", quotType);
			obj.setInt("isDelete", 0);
			// New replies start unpinned, with isTop 0.
			obj.setInt("isTop", 0);
			if (maxObj == null) {
				obj.setInt("cOrder", 0);
			} else {
				int maxIndex = maxObj.getInt("cOrder");
				obj.setInt("cOrder", maxIndex + 1);
			}
			// Integer.parseInt throws NumberFormatException if isAnonymous1 is null or
			// non-numeric.
			obj.setInt("isAnonymous", Integer.parseInt(sanonymous));
			ds.save(obj);
			
			//回复次数的改变
			Integer replyCounts = discussInfos.getInt("replyCounts");
			replyCounts = replyCounts + 1;
			discussInfos.setInt("replyCounts", replyCounts);
			ds.update(discussInfos);
			//分页跳转
				StringBuffer discusshql = new StringBuffer("from comprehensive.discuss.discussmodule.DiscussBoardBO where uuid='");
				discusshql.append(quote(discussInfos.getString("column")));
				discusshql.append("'");
				DataObject infos = (DataObject)ds.queryObject(discusshql.toString(), null);
				int order = infos.getInt("descType");
					//顺序
					if( order == 0 ){
						//回复列表详细信息
						StringBuffer newsCommentsHql = new StringBuffer("from comprehensive.discuss.discussmodule.ReplyDiscussBO where mBizId='");
						newsCommentsHql.append(quote(suuid)).append("' and isDelete=0");
						List<DataObject> newsCommentList = ds.queryList(newsCommentsHql.toString(), null);
						// In ascending order, jump to the last page of 20 non-deleted replies. For
						// example, 40 replies give page 2, 41 give page 3, and 0 give 0. In
						// descending order the newest reply is on page 1.
						if ( newsCommentList.size()%20 == 0) {
							startRow = newsCommentList.size()/20;
						}else {
							startRow = newsCommentList.size()/20+1;
						}
					//逆序显示
					}else{
						startRow = 1;
					}
					//讨论发起人接收信息时，发送通知
					if(discussInfos.getBoolean("isAcceptInfo")){
						MessageHelper helper=new MessageHelper();
						String strUrl="office/discuss/discussDetileInfo.jsp?uuid="+suuid;
						String content=replyer+"回复了您"+discussInfos.getString("title")+"的信息";
						helper.addUserMessage(discussInfos.getString("starterId"), discussInfos.getString("starter"), "新消息通知", strUrl, content, suuid, 20);
					}
					
			
			if(flag){
				// A redirect makes the browser issue a new GET. Edit, delete and pin instead
				// forward within the same request.
				response.sendRedirect("mobile/discuss-detailInfo.jsp?uuid="+suuid+"&startRow="+startRow);
			}else{
				response.sendRedirect("office/discuss/discussDetileInfo.jsp?uuid="+suuid+"&startRow="+startRow);
			}
		}
		//修改回复
		if("2".equals(type)){
			String content = request.getParameter("content");
			byte[] contentType = content.getBytes("UTF-8");
			Date date = new Date();
			StringBuffer replyDiscuss = new StringBuffer();
			replyDiscuss.append("from comprehensive.discuss.discussmodule.ReplyDiscussBO where uuid='");
			replyDiscuss.append(quote(replyId));
			replyDiscuss.append("'");
			DataObject replyInfo = (DataObject)ds.queryObject(replyDiscuss.toString(),null);
			// Only the reply's own author changes it; for anyone else the page is forwarded with
			// nothing updated.
			if(userId.equals(replyInfo.getString("replyerId"))){
			replyInfo.setBytes("replyContent", contentType);
			replyInfo.setDate("replyDate", date);
			ds.update(replyInfo);
			}
			if(flag){
				// startRow is still the curPage value here.
				request.getRequestDispatcher("mobile/discuss-detailInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
			}else{
				request.getRequestDispatcher("office/discuss/discussDetileInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
			}
		}
		//删除回复
		if("3".equals(type)){
			StringBuffer replyDiscuss = new StringBuffer();
			replyDiscuss.append("from comprehensive.discuss.discussmodule.ReplyDiscussBO where uuid='");
			replyDiscuss.append(quote(replyId));
			replyDiscuss.append("'");
			DataObject replyInfo = (DataObject)ds.queryObject(replyDiscuss.toString(),null);
			// Runs only for the author and only while the reply is not yet deleted, so the count
			// is decremented once. It is a soft delete: the row stays but drops out of lists
			// filtered on isDelete=0.
			if(userId.equals(replyInfo.getString("replyerId")) && replyInfo.getInt("isDelete") == 0){
			replyInfo.setInt("isDelete", 1);
			//回复次数的改变
			Integer replyCounts = discussInfos.getInt("replyCounts");
			replyCounts = replyCounts - 1;
			discussInfos.setInt("replyCounts", replyCounts);
			ds.update(replyInfo);
			ds.update(discussInfos);
			
			//删除讨论附件表内容
			StringBuffer hql = new StringBuffer("delete from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='");
			hql.append(quote(replyId)).append("'");
			ds.executeDelete(hql.toString(), null);
			}
			//分页跳转
				StringBuffer discusshql = new StringBuffer("from comprehensive.discuss.discussmodule.DiscussBoardBO where uuid='");
				discusshql.append(quote(discussInfos.getString("column")));
				discusshql.append("'");
				DataObject infos = (DataObject)ds.queryObject(discusshql.toString(), null);
				int order = infos.getInt("descType");
					//顺序显示
					if( order == 0 ){
						//回复列表详细信息
						StringBuffer newsCommentsHql = new StringBuffer("from comprehensive.discuss.discussmodule.ReplyDiscussBO where mBizId='");
						newsCommentsHql.append(quote(suuid)).append("' and isDelete=0");
						List<DataObject> newsCommentList = ds.queryList(newsCommentsHql.toString(), null);
						if (newsCommentList.size()%20 == 0) {
							startRow = newsCommentList.size()/20;
						}else {
							startRow = newsCommentList.size()/20+1;
						}
					//逆序显示
					}else{
						startRow = 1;
					}
					
			if(flag){
				request.getRequestDispatcher("mobile/discuss-detailInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
			}else{
				request.getRequestDispatcher("office/discuss/discussDetileInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
			}
		}
		
		//置顶回复
		if(isTop!=null&&!isTop.equals("")){
			StringBuffer replyDiscuss = new StringBuffer();
			replyDiscuss.append("from comprehensive.discuss.discussmodule.ReplyDiscussBO where uuid='");
			replyDiscuss.append(quote(replyId));
			replyDiscuss.append("'");
			DataObject  replyInfo=(DataObject)ds.queryObject(replyDiscuss.toString(), null);
			
			// Takes the largest isTop over all replies and gives this reply max+1, so the latest
			// pin ranks highest. For example, a max of 3 gives 4.
			String MaxTopObjHql = "from comprehensive.discuss.discussmodule.ReplyDiscussBO where isTop =(select max(isTop) from comprehensive.discuss.discussmodule.ReplyDiscussBO)";
			DataObject maxTopObj = (DataObject) ds.queryObject(MaxTopObjHql, null);
			if (maxTopObj == null) {
				replyInfo.setInt("isTop",0);
			}else{
				Integer ialltop = maxTopObj.getInt("isTop");
				ialltop = ialltop +1;
				replyInfo.setInt("isTop",ialltop);
			}
			ds.update(replyInfo);
			
			
				if(flag){
					request.getRequestDispatcher("mobile/discuss-detailInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
				}else{
					request.getRequestDispatcher("office/discuss/discussDetileInfo.jsp?uuid="+suuid+"&startRow="+startRow).forward(request, response);
				}
		}
	}

	/**
	 * Doubles each single quote for use inside an HQL string literal; null stays null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

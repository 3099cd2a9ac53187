/*
 * Cancels a discussion upload by deleting each DiscussFileBO record whose mBizId matches the
 * request parameter and whose creator is the current user, then answers with an empty JSON object.
 * GET requests are handled the same as POST.
 */
package com.gallarel.office.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CancelFileServlet extends HttpServlet {
	

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request, response);
	}

	/**
	 * 取消上传文件的servlet
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		DataService ds = (DataService) MFormContext.getService("DataService");
		String mBizId = request.getParameter("mBizId");
		// mBizId is spliced into the HQL text with each single quote doubled, so O'Brien becomes
		// O''Brien and stays inside the literal. A missing parameter appends the text null. The
		// creator is bound as a parameter, and null is bound when there is no logged-in user.
		StringBuffer hql = new StringBuffer("from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='");
		// 转义单引号，防止HQL注入
		hql.append(mBizId == null ? null : mBizId.replace("'", "''"));
		// 只取消当前用户自己上传的附件
		hql.append("' and creator=?");
		MFUser user = MFormContext.getUser();
		List<DataObject> files = ds.queryList(hql.toString(), new Object[]{user == null ? null : user.getUserId()});
		// 数据库删除
		ds.deleteBatch(files);

		// The reply is "{}" whether or not any record matched.
		String jsonStr = "{}";
		Writer out = response.getWriter();
		out.write(jsonStr);

	}

}

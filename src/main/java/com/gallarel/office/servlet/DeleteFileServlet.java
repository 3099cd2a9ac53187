/*
 * Deletes one discussion attachment by uuid, limited to rows the current user created, then
 * returns the attachments still stored for the same mBizId as an array literal. Both request
 * values are spliced into HQL with single quotes doubled, while the creator is bound as a query
 * parameter. GET requests are handled as POST.
 */
package com.gallarel.office.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteFileServlet extends HttpServlet{
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request, response);
	}

	/**
	 * 删除附件，并将剩余附件的数据转换为JSON字符串
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String deleteFileUuid = request.getParameter("uuid");
		String mBizId = request.getParameter("mBizId");

		DataService ds = (DataService) MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer(
				"delete from comprehensive.discuss.discussmodule.DiscussFileBO where uuid='");
		// 转义单引号，防止HQL注入
		hql.append(deleteFileUuid == null ? null : deleteFileUuid.replace("'", "''"));
		// 只删除当前用户自己上传的附件
		hql.append("' and creator=?");
		MFUser user = MFormContext.getUser();

		// 数据库删除
		ds.executeDelete(hql.toString(), new Object[]{user == null ? null : user.getUserId()});

		// The listing is not filtered by creator, so it returns every remaining attachment of the
		// mBizId, including those uploaded by other users.
		hql = new StringBuffer(
		"from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='");
		hql.append(mBizId == null ? null : mBizId.replace("'", "''"));
		hql.append("'");

		StringBuffer jsonStr = new StringBuffer("[");
		// 获取从数据库中过来的数据集合
		List<DataObject> files = ds.queryList(hql.toString(), null);

		if (files != null && files.size() > 0) {
			for (DataObject file : files) {

				String uuid = file.getString("uuid");
				String fileName = file.getString("fileName");
				String fileSize = file.getString("fileSize");
				String fileType = file.getString("fileType");

				// Keys and values are wrapped in single quotes, so each value goes through escape
				// first. A null field appends the text null.
				jsonStr.append("{'uuid':'").append(escape(uuid));
				jsonStr.append("','fileName':'").append(escape(fileName));
				jsonStr.append("','fileSize':'").append(escape(fileSize));
				jsonStr.append("','fileType':'").append(escape(fileType));
				jsonStr.append("'},");
			}

			// 防止JSON字符串的拼接错误，最后一个逗号必须去掉
			jsonStr.deleteCharAt(jsonStr.toString().length() - 1);
		}

		jsonStr.append("]");
		jsonStr.toString();

		PrintWriter out = response.getWriter();

		out.write(jsonStr.toString());
	}

	/**
	 * Backslashes are doubled first so the backslashes added later for quotes and line breaks are
	 * not doubled again. For example, a'b becomes a\'b, and a line break becomes \n.
	 */
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
}

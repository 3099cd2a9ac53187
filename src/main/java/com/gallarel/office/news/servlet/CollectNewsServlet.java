/*
 * Toggles the current user's bookmark of a news item. If a SelfCollectFile record already exists
 * for the given mBizId and user, it is deleted; otherwise a new one is created from the News
 * record's name. GET and POST both go to the same handler, and no response body is written.
 */
package com.gallarel.office.news.servlet;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CollectNewsServlet  extends HttpServlet {
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getParameter("collection");
		String mBizId = request.getParameter("mBizId");
		// escape quotes so the id cannot break out of the HQL literal
		String escapedId = mBizId == null ? null : mBizId.replace("'", "''");
		Object curUser = CommonUtil.getCurUser();
		// The current user's string form, escaped, is what gets compared with the stored userId.
		String escapedUser = curUser == null ? null : curUser.toString().replace("'", "''");
		
		DataService ds = (DataService) MFormContext.getService("DataService");
		String hql1 = "from office.archive.document.SelfCollectFile where mBizId='"+escapedId+"' and userId='"+escapedUser+"'";
		DataObject existing = (DataObject)ds.queryObject(hql1, null);
		if(existing != null){
			String hql = "delete from office.archive.document.SelfCollectFile where mBizId='"+escapedId+"' and userId='"+escapedUser+"'";
			ds.executeDelete(hql, null);
		}else{
			// The load uses the raw mBizId as its key. When no News record exists, nothing is
			// saved and the request has no effect.
			DataObject obj = ds.load("office.info.news.News",mBizId);			
			DataObject newObj = CommonServiceHelper.createDataObject("office.archive.document.SelfCollectFile");
			if(obj != null){
				newObj.set("archiveName", obj.getString("name"));
				// The new record stores the unescaped id and the user object itself, which are the
				// values the lookup above compares in escaped form.
				newObj.set("mBizId", mBizId);
				newObj.set("userId", CommonUtil.getCurUser());
				newObj.set("createDate", new Timestamp(new Date().getTime()));
				newObj.set("collectionType", 1);
				ds.save(newObj);
			}
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.service(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.service(request, response);
	}
	
}

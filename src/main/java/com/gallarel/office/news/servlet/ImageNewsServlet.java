/*
 * Streams the stored image of one image news item, found by the mBizId request parameter, as the
 * raw response body. The News record must exist with imgNews = 1. The ImageFile record with the
 * same mBizId then gives the fileUuid that is read from the news/image folder under the upload
 * path.
 */
package com.gallarel.office.news.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.archive.servlet.ArchiveFileCommonUtil;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageNewsServlet extends HttpServlet {

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getParameter("args");
		String mBizId = request.getParameter("mBizId");
		// escape quotes so the id cannot break out of the HQL literal
		String escapedId = mBizId == null ? null : mBizId.replace("'", "''");
		
		String hql = "from office.info.news.News where imgNews = 1 and uuid='"+escapedId+"'";
		DataService ds = (DataService)MFormContext.getService("DataService");
		DataObject imgNews = (DataObject) ds.queryObject(hql, null);
		// If either record is missing, the response is left empty.
		if(imgNews!=null){
		imgNews.getString("name");
		imgNews.getString("uuid");
		//获取图片
		String fileHql ="from office.info.news.ImageFile where mBizId = '"+escapedId+"'";
		DataObject file = (DataObject) ds.queryObject(fileHql, null);
		byte[] content =null;
		if(file!=null){
			String filePath = MFormContext.getFormProperties().getFileUploadPath();
			// Every '$' is stripped from the configured upload path before the folder path is
			// built.
			filePath = filePath.replace("$", "");
			File files =new File (filePath+"/news/image/");
			// Reading the bytes is handed to ArchiveFileCommonUtil with the folder and the file
			// uuid. The bytes are then written to the response, flushed, and the stream is closed.
			content = ArchiveFileCommonUtil.getFileContent(files, file.getString("fileUuid"));
			OutputStream os = response.getOutputStream();
        	os.write(content);
        	os.flush();
        	os.close();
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

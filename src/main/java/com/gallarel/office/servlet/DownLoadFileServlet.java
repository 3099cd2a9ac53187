/*
 * Streams a stored file to the client as an attachment download. With isDispatchDoc=true it looks
 * up the document by filename prefix in the doc_process directory under the upload path. Otherwise
 * it loads a record by entity name and uuid. It uses the record's content bytes, or reads the file
 * from an entity-specific subdirectory of the upload path. Exceptions are printed and swallowed,
 * so a failure ends with an empty response.
 */
package com.gallarel.office.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownLoadFileServlet extends HttpServlet {

	/**
	 * Because service(HttpServletRequest, HttpServletResponse) is overridden, the container's
	 * dispatch reaches this method directly rather than doGet or doPost.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			
			DataService ds = (DataService) MFormContext.getService("DataService");
			
			//判断是否是下载相关公文文件
			String isDispatchDoc = request.getParameter("isDispatchDoc");
			// Only the exact value "true" selects the document path.
			if(isDispatchDoc!=null&&isDispatchDoc.trim().length()>0&&"true".equals(isDispatchDoc)){
				String mBizId = request.getParameter("mFlowBizId");
				downLoadDispatchDoc(mBizId,request,response);
				return;
			}
			
			
			String uuid = request.getParameter("uuid");
			String entityName = request.getParameter("entityName");
			// entityName is spliced into HQL unquoted, so only dotted Java-identifier names
			// continue; anything else ends with an empty response.
			if (!isEntityName(entityName)) {
				return;
			}
			String hql = "from " + entityName + " where uuid= '" + quote(uuid) + "'";
			
			String lastName = "";
			
			DataObject data = (DataObject) ds.queryObject(hql, null);

			// A missing record returns with no body.
			if (data == null) {
				return;
			}

			byte[] content = data.getBytes("content");
			
			String fileName = data.getString("fileName");
			
			String fileUUID = data.getString("uuid");
			
			String fileType = "";

			if (fileName == null) {
				fileName = uuid;
			}
			lastName = fileName;

			// 如果content为空，从文件上传目录下按实体类型对应的子目录读取文件
			if (content == null) {

				MFormProperties properties = MFormContext.getFormProperties();
				FileInputStream in = null;
				if (properties != null) {

					String filePath = properties.getFileUploadPath();
					if(filePath!=null&&filePath.trim().length()>0){
						if(filePath.startsWith("$")){
							filePath  = filePath.replace("$", "");
						}
						if(!filePath.endsWith("/")){
							filePath = filePath + "/";
						}
					}
					
					// Four entities pick a subdirectory and the download name. Any other entity
					// reads from the upload root with an empty fileType and keeps the
					// fileName-based name.
					if ("office.info.news.newsImage".equals(entityName)) {
						fileType = data.getString("type");
						filePath += "news/";
						lastName = data.getString("imageName");
					} else if ("office.info.notice.NoticeFile".equals(entityName)) {
						fileType = data.getString("fileType");
						filePath += "notice/";
						lastName = data.getString("fileName");
					} else if ("office.common.attach.FileBO".equals(entityName)) {
						fileType = data.getString("fileType");
						filePath += "survey/";
						lastName = data.getString("fileName");
					} else if ("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entityName)) {
						fileType = data.getString("fileType");
						filePath += "discuss/";
						lastName = data.getString("fileName");
					}
					
					in = new FileInputStream(filePath + fileUUID+"."+fileType);
					try {
					// 将输入流转成字节数组
					if (in != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int n;
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks, so the whole file is held in memory.
						while ((n = in.read(buffer)) != -1) {
							bos.write(buffer, 0, n);
						}
						in.close();
						bos.close();
						content = bos.toByteArray();
					}
					} finally {
						in.close();
					}

				}
			}

			// Empty or missing content sends no response body.
			if(content == null || content.length<=0){
				return;
			}
			response.setContentType("x-unknown-content-type");
			// This call replaces the content type set on the line above.
			response.setContentType("text/octet-stream;charset=utf-8");
			// The name is URL-encoded as UTF-8 so non-ASCII names fit in the header; URLEncoder
			// turns spaces into '+'.
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(lastName, "UTF-8"));
			OutputStream os = null;
			try {
				os = response.getOutputStream();
				if (content != null) {
					os.write(content);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
					os = null;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}
	
	/**
	 * 
	 * 描述：下载公文
	 * 
	 */
	private void downLoadDispatchDoc(String bizId,HttpServletRequest request, HttpServletResponse response){
		// A blank id ends with an empty response.
		if(bizId == null|| bizId.trim().length() <=0){
			return;
		}
		byte[] content = getBytesFromFile(bizId);
		// The download name is always the id plus ".doc", whatever the matched file is called.
		String fileName = bizId+".doc";
		if(content == null){
			return;
		}
		response.setContentType("x-unknown-content-type");
		response.setContentType("text/octet-stream;charset=utf-8");
		try {
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		OutputStream os = null;
		try {
			os = response.getOutputStream();
			if (content != null) {
				os.write(content);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
				os = null;
			}
		}
	}
	
	/**
	 * 
	 * 描述：获取相应doc文件的字节流
	 * 
	 */
	private byte[] getBytesFromFile(String mBizId){
		String filePath = getDocFilePath();
		byte[] ret = null;
		// If the upload path is empty, this resolves to "/doc_process".
		File files = new File(filePath+"/" + "doc_process");
		if(files.exists()){
			File[] fileArr = files.listFiles();
			if(fileArr!=null&&fileArr.length>0){
				for(int i=0;i<fileArr.length;i++){
					File file = fileArr[i];
					String fileName = file.getName();
					// Prefix match: every matching file is read, and ret keeps the last one read.
					// File.listFiles gives no guaranteed order.
					if(fileName.startsWith(mBizId)){
						try {
							FileInputStream in  = new FileInputStream(file);
							try {
							ByteArrayOutputStream out=new ByteArrayOutputStream(4096);
							byte[] buffer=new byte[4096];  
							int n=0;
							while((n=in.read(buffer))!=-1){
								out.write(buffer,0,n);
							}
							in.close();
							out.close();
							ret = out.toByteArray();
							} finally {
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * 描述：获取公文文本目录
	 * 
	 */
	private static String getDocFilePath() {
		// Removes every '$' but, unlike the service path, adds no trailing slash; the caller
		// appends "/".
		String filePath = MFormContext.getFormProperties().getFileUploadPath();
		if(filePath==null||filePath.trim().length()==0){
			return "";
		}
		filePath = filePath.replace("$", "");
		return filePath;
	}

	/**
	 * For example, "office.info.notice.NoticeFile" passes, but "a..b", "a." and "1a" fail. The -1
	 * limit keeps trailing empty parts so that "a." is rejected.
	 */
	private static boolean isEntityName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Doubles each single quote for use inside an HQL string literal; null stays null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * GET and POST both delegate to service.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

}

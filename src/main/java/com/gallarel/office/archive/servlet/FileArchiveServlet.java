/*
 * Sends an archive attachment's bytes back through the MsgObj message object for a LOADFILE
 * request. RECORDID is matched against the relativeId of ArchiveFile rows, and stored fileContent
 * is used when present. When it is absent, or no row matches, the file is looked up on disk by
 * RECORDID in the archivefile folder under the upload path. Other OPTION values get no response
 * body, and GET only flushes and closes the writer. A failure sends status 500 if the response is
 * not yet committed.
 */
package com.gallarel.office.archive.servlet;

import DBstep.iMsgServer2015;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileArchiveServlet extends HttpServlet {
	/**
	 * MsgObj and the request fields are instance state shared across requests, which is why
	 * service is synchronized.
	 */
	private iMsgServer2015 MsgObj = new iMsgServer2015();
	String mOption;// LoadFile || SaveFile
	String mUserName;
	String mRecordID;
	String mFileName;
	String mFileType;
	byte[] mFileBody;
	int mFileSize = 0;
	String mFilePath;

	protected synchronized void service(HttpServletRequest Request,
			HttpServletResponse Response) throws ServletException, IOException {
		mFilePath = Request.getSession().getServletContext().getRealPath("");
		try {

			if (Request.getMethod().equalsIgnoreCase("POST")) {
				DataService dataService=(DataService)MFormContext.getService("DataService");
				MsgObj.setSendType("JSON");
				MsgObj.Load(Request);
				// FILETYPE "1" maps to ".doc" and "2" maps to ".xls". Other values are used as
				// sent in the download name.
				mFileType = MsgObj.GetMsgByName("FILETYPE");//1  2
				if("1".equals(mFileType))
					mFileType="."+"doc";
				else if("2".equals(mFileType))
					mFileType="."+"xls";
				mFileName = MsgObj.GetMsgByName("FILENAME");
				mRecordID = MsgObj.GetMsgByName("RECORDID");
				mOption = MsgObj.GetMsgByName("OPTION");
				mUserName = MsgObj.GetMsgByName("USERNAME");
				MFUser user = MFormContext.getUser();
				if (mUserName == null && "".equals(mUserName))
					mUserName = user.getUserName();

				if (mOption.equalsIgnoreCase("LOADFILE")) {
					byte[] content = null;
					// An empty or missing RECORDID skips both lookups and sends an empty body.
					if(mRecordID!=null && mRecordID.length()>0){
						String hql = "from office.archive.document.ArchiveFile where relativeId = '"+mRecordID.replace("'", "''")+"'";
						DataObject arcDocObj = (DataObject) dataService.queryObject(hql, null);
						if(arcDocObj != null){
							content = arcDocObj.getBytes("fileContent");
							if(content == null){
								MFormProperties formProperties = MFormContext.getFormProperties();
								String filePath = formProperties.getFileUploadPath();
								// The upload path is normalised the same way in both branches, so
								// "$/data/upload" becomes "/data/upload/archivefile". replace
								// removes every '$', not only a leading one.
								if(filePath.startsWith("$"))
									filePath = filePath.replace("$", "");
								if(!filePath.endsWith("/")){
									filePath = filePath + "/";
								}
								filePath = filePath + "archivefile";
								File file = new File(filePath);
								// The disk search uses RECORDID rather than the row's uuid, so it
								// finds a file whose name contains the relative id.
								content = ArchiveFileCommonUtil.getFileContent(file, mRecordID);
							}
						}else{
							MFormProperties formProperties = MFormContext.getFormProperties();
							String filePath = formProperties.getFileUploadPath();
							if(filePath.startsWith("$"))
								filePath = filePath.replace("$", "");
							if(!filePath.endsWith("/")){
								filePath = filePath + "/";
							}
							filePath = filePath + "archivefile";
							File file = new File(filePath);
							content = ArchiveFileCommonUtil.getFileContent(file, mRecordID);
						}
					}
					// content can still be null here only when RECORDID was empty, because
					// getFileContent itself always returns an array.
					if (content == null)
						content = new byte[0];
					MsgObj.setFileContentStream(new ByteArrayInputStream(content));
					mFileBody = MsgObj.MsgFileBody();
					MsgObj.MsgTextClear();
					Response.setContentType("text/octet-stream;charset=utf-8");
					Response.setContentLength(mFileBody.length);
					// The attachment name is RECORDID plus the mapped extension, URL-encoded. A
					// RECORDID of "undefined" or an empty one gets no name header.
					if(mRecordID != null && !"undefined".equals(mRecordID)&&mRecordID.length() > 0)//设置导出文件名
						Response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(mRecordID+mFileType, "UTF-8"));
					Response.getOutputStream().write(mFileBody, 0, mFileBody.length);
					Response.getOutputStream().flush();
					Response.getOutputStream().close();
				}
			}

			if (Request.getMethod().equalsIgnoreCase("GET")) {
				System.out.println("get："+"方式");
				Response.getWriter().flush();
				Response.getWriter().close();
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// sendError is allowed only before the response is committed. Once the body has been
			// sent, the error is just printed.
			if (!Response.isCommitted())
				Response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}

/*
 * Serves and stores document bodies exchanged through the MsgObj message object. A POST is loaded
 * into MsgObj, its named fields are copied into instance fields, and OPTION picks the branch.
 * LOADFILE reads the ArchiveDoc row whose mBizId equals RECORDID and sends its content as an
 * attachment. SAVEFILE writes the received body into that row, or creates the row if it does not
 * exist. GET requests only flush and close the writer, and exceptions are printed without setting
 * an error status.
 */
package com.gallarel.office.archive.servlet;

import DBstep.iMsgServer2015;

import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveWordServlet extends HttpServlet {
	/**
	 * MsgObj and the fields below are shared by every request to this servlet instance. service is
	 * synchronized so only one request at a time fills and reads them.
	 */
	private iMsgServer2015 MsgObj = new iMsgServer2015();
	String mOption;// LoadFile || SaveFile
	String mUserName;
	String mRecordID;
	String mFileName;
	String mFileType;
	String mHisVerFlag;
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
				// FILETYPE "1" becomes ".doc" and "2" becomes ".xls". Any other value is kept as
				// sent and later appended to the download name.
				mFileType = MsgObj.GetMsgByName("FILETYPE");//1  2
				if("1".equals(mFileType))
					mFileType="."+"doc";
				else if("2".equals(mFileType))
					mFileType="."+"xls";
				mHisVerFlag = MsgObj.GetMsgByName("HISVERFLAG");
				mFileName = MsgObj.GetMsgByName("FILENAME");
				mRecordID = MsgObj.GetMsgByName("RECORDID");
				mOption = MsgObj.GetMsgByName("OPTION");
				mUserName = MsgObj.GetMsgByName("USERNAME");
				MFUser user = MFormContext.getUser();
				// A missing or empty USERNAME falls back to the logged-in user's name.
				if (mUserName == null || "".equals(mUserName))
					mUserName = user.getUserName();

				// A null OPTION makes this call throw, and the outer catch prints the error.
				if (mOption.equalsIgnoreCase("LOADFILE")) {
					byte[] content = new byte[0];
					// An empty or missing RECORDID skips the query and sends an empty body.
					if(mRecordID!=null && mRecordID.length()>0){
						String hql = "from office.archive.document.ArchiveDoc where mBizId = '"+mRecordID.replace("'", "''")+"'";
						// HISVERFLAG "1" limits the match to rows with hisVerFlag set to 1.
						if (mHisVerFlag != null && mHisVerFlag.trim().length() > 0 && "1".equals(mHisVerFlag)) {
							hql = hql+" and hisVerFlag=1";
						}
						DataObject arcDocObj = (DataObject) dataService.queryObject(hql, null);
						if(arcDocObj != null){
							content = arcDocObj.getBytes("content");
							if(content == null)
								content = new byte[0];
						}else{
							content = new byte[0];
						}
					}
					MsgObj.setFileContentStream(new ByteArrayInputStream(content));
					mFileBody = MsgObj.MsgFileBody();
					MsgObj.MsgTextClear();
					Response.setContentType("text/octet-stream;charset=utf-8");
					Response.setContentLength(mFileBody.length);
					// A RECORDID of "A1" with FILETYPE "1" gives the URL-encoded attachment name
					// A1.doc. The literal "undefined" gets no name header.
					if(mRecordID != null && !"undefined".equals(mRecordID)&&mRecordID.length() > 0)//设置导出文件名
						Response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(mRecordID+mFileType, "UTF-8"));
					Response.getOutputStream().write(mFileBody, 0, mFileBody.length);
					Response.getOutputStream().flush();
					Response.getOutputStream().close();
				} else if (mOption.equalsIgnoreCase("SAVEFILE")) {
					InputStream input = MsgObj.getFileContentStream();
					mFileBody = MsgObj.MsgFileBody();
					MsgObj.toByteArray(input);
					
					// String.valueOf turns a null RECORDID into "null", so the lookup still runs.
					String hql = "from office.archive.document.ArchiveDoc where mBizId = '"+String.valueOf(mRecordID).replace("'", "''")+"'";
					DataObject dataObj = (DataObject) dataService.queryObject(hql, null);
					// An existing row keeps its other columns and only its content is replaced.
					// Otherwise a new row is created with the record id and the current time.
					if(dataObj != null){//更新对象
						dataObj.set("content",mFileBody);
						dataService.update(dataObj);
					}else{//新增对象
						DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveDoc");
						data.set("mBizId", mRecordID);
						data.set("createDate", new Timestamp(new Date().getTime()));
						data.set("content", mFileBody);
						dataService.save(data);
					}
					MsgObj.MsgTextClear();
					MsgObj.Send(Response);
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
		}
	}
	
}

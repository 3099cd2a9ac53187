/*
 * Downloads one archive, identified by the uuid request parameter, together with its body and
 * attached files. The archive info row supplies the name and type. For type 4 the body comes from
 * disk; otherwise it comes from the ArchiveDoc row, with disk as a fallback. Each attached
 * ArchiveFile row adds an entry under a file/ prefix. All parts are gathered in a name-to-bytes
 * map. One entry is streamed as a plain attachment, and any other count is sent as a zip named
 * after the archive title. The archive's download counter is then raised by one.
 */
package com.gallarel.office.archive.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @descript 此类用于根据档案的uuid值,从档案的正文和附件表中下载档案.
 * 档案名称为archiveName
 */
public class DownLoadArcServlet extends HttpServlet {
	
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String uuid = request.getParameter("uuid");
		// Without a uuid, or when no archive info row matches, nothing is written to the response.
		if(uuid != null){
			// Doubling single quotes keeps the uuid one quoted literal in every query built below.
			String safeUuid = uuid.replace("'", "''");
			String hql = "from office.archive.document.ArchiveInsInfo where uuid = '"+safeUuid+"'";
			DataService dataService=(DataService)MFormContext.getService("DataService");
			DataObject archiveInfo = (DataObject) dataService.queryObject(hql,null);
			if(archiveInfo != null){
				List<DataObject> list = new ArrayList<DataObject>();
				Map<String,byte[]> dataMap = new HashMap<String,byte[]>();
				
				String archiveName = archiveInfo.getString("archiveName");
				String archiveTitle = "";
				// The title is the name up to its first dot, so "report.v2.doc" gives "report".
				// This title names the zip file.
				if(archiveName.contains("."))
					archiveTitle = archiveName.substring(0, archiveName.indexOf("."));
				else
					archiveTitle = archiveName;
				int type = archiveInfo.getInt("type");
				int archiveType = archiveInfo.getInt("archiveType");
				String contentHql = "";
				byte[] content = null;
				String filePath = MFormContext.getFormProperties().getFileUploadPath();
				filePath = filePath.replace("$", "");
				// Disk fallbacks look in the archivefile folder under the configured upload path,
				// with every '$' removed from that path.
				File file = new File(filePath+ArchiveFileCommonUtil.ARCHIVE_FILE_PATH);
				// For type 4 the body is always read from disk by the archive uuid, and the name
				// is used as stored.
				if(archiveType == 4){
					content = ArchiveFileCommonUtil.getFileContent(file, uuid);
					dataMap.put(archiveName, content);
				}else{
					contentHql = "from office.archive.document.ArchiveDoc where mBizId = '"+safeUuid+"'";
					DataObject contentInfo = (DataObject) dataService.queryObject(contentHql,null);
					
					if(contentInfo != null){
						content = contentInfo.getBytes("content");
						// A row without stored content falls back to a disk file named with the
						// ArchiveDoc row's own uuid, not the archive uuid.
						if(content == null){
							content = ArchiveFileCommonUtil.getFileContent(file, contentInfo.getString("uuid"));
						}
					}
					// With no ArchiveDoc row the body is left out and only attachments are sent.
					if(content != null){
						// A name without a dot gets an extension from the type: 1 gives .doc, 2
						// gives .xls and 3 gives .html. Other types keep the bare name.
						if(!archiveName.contains(".")){
							switch(archiveType){
								case 1 :
									archiveName = archiveName + ".doc";
									break;
								case 2 :
									archiveName = archiveName + ".xls";
									break;
								case 3 :
									archiveName = archiveName + ".html";
									break;
							}
						}
						// Map keys are file names, so a later part with the same name replaces an
						// earlier one.
						dataMap.put(archiveName, content);
					}
				}
				
				String fileHql = "from office.archive.document.ArchiveFile where relativeId = '"+safeUuid+"'";
				List<DataObject> fileList = (List<DataObject>) dataService.queryList(fileHql,null);
				if(fileList!=null && fileList.size()>0){
					for(DataObject fileInfo : fileList){
						Map<String,byte[]> fileMap = new HashMap<String,byte[]>();
						String fileName = fileInfo.getString("fileName");
						String fileType = fileInfo.getString("fileType");
						// An attachment "minutes" of type "pdf" becomes file/minutes.pdf. The
						// prefix becomes a folder inside the zip and is stripped for a single
						// download.
						if(!fileName.contains("."))
							fileName = fileName +"."+ fileType;
						fileName = "file/"+fileName;
						byte[] fileContent = fileInfo.getBytes("fileContent");
						
						if(fileContent == null){
							// getFileContent never returns null, so after this fallback the entry
							// is always added. If no disk file matched, it holds the notice text
							// bytes.
							fileContent = ArchiveFileCommonUtil.getFileContent(file, fileInfo.getString("uuid"));
						}
						if(fileContent != null){
							dataMap.put(fileName, fileContent);
						}
					}
				}
				if(dataMap != null){
					//存在多个附件的情况
					if(dataMap.size() == 1){
						downLoadFileFormDB(response,dataMap);
					}else{
						downLoadToZipFormDB(response, dataMap, archiveTitle);
					}
					int downLoadTimes = archiveInfo.getInt("downLoadTimes");
					// coalesce treats a null counter as 0, so the first download stores 1. The
					// update runs after the response body has been written.
					String updateHql = "update office.archive.document.ArchiveInsInfo set downLoadTimes = coalesce(downLoadTimes,0) + 1 where uuid = '"+safeUuid+"'";
					dataService.executeUpdate(updateHql, null);
				}
			}
		}
	}
	
	/*******归档文件下载多个时,将所有文件压缩到zip包中*******/
	private void downLoadToZipFormDB(HttpServletResponse response,
			Map<String, byte[]> dataMap,String zipTitle) {
		// Writes each map entry as one zip entry in the response body, copying through a 1 KB
		// buffer.
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(response.getOutputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		InputStream contentInput;
		byte[] content = new byte[1024];
		// HashMap key order is unspecified, so the entry order inside the zip can vary between
		// downloads.
		Iterator it = dataMap.keySet().iterator();
		while(it.hasNext()){
			String fileName = (String)it.next();
			contentInput = new ByteArrayInputStream(dataMap.get(fileName));
			try{
				ZipEntry ze = new ZipEntry(fileName);// 新建一个文件流并写入数据 
				// putNextEntry closes the previous entry before starting this one, so entries need
				// no separate closing.
				zip.putNextEntry(ze);
				response.setContentType("text/octet-stream;charset=utf-8");
				response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(zipTitle+".zip", "UTF-8"));
				int len;
				while ((len = contentInput.read(content)) != -1) {
					zip.write(content, 0, len);
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		try {
			// Closing finishes the zip's central directory and also closes the response stream.
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the single map entry as the whole response body, named by its key without the file/
	 * prefix.
	 */
	private void downLoadFileFormDB(HttpServletResponse response,
			Map<String, byte[]> dataMap) throws UnsupportedEncodingException {
		InputStream contentInput;
		Iterator it = dataMap.keySet().iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			byte[] file = dataMap.get(name);
			contentInput = new ByteArrayInputStream(file);
			if(name.contains("/"))
				name = name.substring(name.indexOf("/")+1);
			byte[] content = new byte[1024];
			response.setContentType("text/octet-stream;charset=utf-8");
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(name, "utf-8"));
			
			OutputStream out = null;
			try {
				out = response.getOutputStream();
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int len;
			try {
				while ((len = contentInput.read(content)) != -1) {
					out.write(content, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(out != null){
					try {
						// The response stream is closed after this entry, which matches the caller
						// passing a map with exactly one entry.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET and POST both route into the same service handler.
		service(request, response);
	}
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

}

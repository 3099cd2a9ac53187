/*
 * Handles file records that are looked up through the data service: it checks an upload's size,
 * previews a stored file, deletes a record together with its file on disk, or downloads a file
 * from disk or from a byte property. doPost reads the "type" parameter and hands
 * "validateFileSize" and "viewFile" to their own methods; any other type deletes when it equals
 * "delete" and downloads otherwise. Entity and id-property names from the request go through
 * isUnsafeName before they are placed in the query text. Paths for delete, viewFile and download
 * go through isOutsideFileRoots before the disk is touched.
 */
package com.gallarel.form.servlet;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.fileinput.servlet.FileInputServlet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

/**
 * 文件删除、预览、下载
 * 
 */
@SuppressWarnings("serial")
public class UploadFileHelperServlet extends HttpServlet {
	/**
	 * 1.验证上传文件大小限制
	 * 2.预览文件
	 * 3.删除文件
	 * 4.从硬盘或数据库下载文件
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		try {
			// The value of type picks the action; any value other than the two early ones and
			// "delete", including null, falls through to the download branch.
			String type = request.getParameter("type");
			// pluginType only changes the delete reply: "fileinput" gets a JSON answer carrying
			// the file name.
			String pluginType = request.getParameter("pluginType"); // fileinput
			// check upload file size
			if ("validateFileSize".equals(type)) {
				validateUploadFileSize(request, response);
				return;
			} else if ("viewFile".equals(type)) {
				viewFile(request, response);
				return;
			}
			String id = request.getParameter("id");
			String idValue = request.getParameter("idValue");
			String entity = request.getParameter("entity");
			String name = request.getParameter("name");
			String mappingType = request.getParameter("mappingType");
			String contents = request.getParameter("contents");
			String storeType = request.getParameter("storeType");
			String filePath = request.getParameter("filePath");

			if (filePath != null && filePath.trim().length() > 0) {
				// URLDecoder.decode without a charset uses the platform default encoding.
				filePath = URLDecoder.decode(filePath);
			} else {
				// With no filePath parameter the flow folder under the upload root is used, e.g.
				// "$/data/up" becomes "/data/up/flow/"; the trailing slash matters because file
				// names are appended with no separator.
				filePath = MFormContext.getFormProperties().getFileUploadPath();
				if (filePath.startsWith("$")) {
					filePath = filePath.substring(1);
				}
				filePath = filePath + "/" + "flow" + "/";
			}

			DataService ds = null;
			ds = (DataService) MFormContext.getService("DataService");

			DataObject dataObject = null;
			try {
				// The entity must resolve to a data object definition; when it does not, or the
				// lookup throws, the request ends with an empty response.
				dataObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dataObject == null)
				return;

			// 实体名和属性名直接拼入查询语句,只允许合法的标识符
			if (isUnsafeName(entity) || isUnsafeName(id))
				return;

			// The query is built from entity and id and binds idValue as its only parameter, so
			// the record is the one whose id property equals idValue.
			DataObject fileObject = (DataObject) ds
					.queryObject(
							" from " + entity + " o where o." + id + " = ?",
							new Object[] { idValue });

			if (fileObject != null) {
				// Both name and mappingType are property names from the request; if a property
				// holds null, toString throws and the outer catch ends the request.
				String fileName = fileObject.get(name).toString();
				String fileType = fileObject.get(mappingType).toString();

				if ("delete".equals(type)) // delete
				{
					if ("file".equals(storeType)) {
						// delete file on disk
						if (filePath != null && filePath.trim().length() > 0) {
							// The disk name is the record id plus its stored type, e.g.
							// "/data/up/flow/" + "42" + "." + "pdf"; a filePath sent without a
							// trailing separator yields a name like "flow42.pdf".
							File file = new File(filePath + idValue + "."
									+ fileType);
							// The file is removed only when it is a regular file inside the
							// allowed roots.
							if (file.exists() && file.isFile()
									&& !isOutsideFileRoots(getServletContext(), file.getPath())) {
								file.delete();
							}
							file = null;
						}
						// The record is deleted even when the disk file was absent or outside the
						// roots.
						ds.delete(fileObject);
					} else if ("db".equals(storeType)) {
						ds.delete(fileObject);
					}
					// For a storeType other than "file" or "db" nothing is deleted, but the
					// fileinput reply is still sent.
					if ("fileinput".equals(pluginType)) {
						FileInputServlet.printJson(response, fileName);
					}
					return;
				}
				// download file
				else {
					if (fileObject != null) {
						if ("file".equals(storeType)) {
							String filePathAndName = "";
							// Discussion files take the first candidate path directly, with none
							// of the fallback search below.
							if (entity
									.equals("comprehensive.discuss.discussmodule.DiscussFileBO")) {
								filePathAndName = filePath + idValue + "."
										+ fileType;
							} else {
								if (filePath == null
										|| filePath.trim().length() == 0) {
									filePath = MFormContext.getFormProperties()
											.getFileUploadPath();
									if (filePath.startsWith("$")) {
										filePath = filePath.substring(1);
									}
									filePath = filePath + "/flow/";
								}
								filePathAndName = filePath + idValue + "."
										+ fileType;
								// Candidates are tried in order until one exists; for id 42, type
								// docx and folder "/data/up/flow/" the order is flow/42.docx,
								// flow/42.doc, archivefile/42.docx, archivefile/42.doc under the
								// upload root, then a last guess in the notice or file folder.
								File file = new File(filePathAndName);
								if (!file.exists() || !file.isFile()) {
									// A docx record is also looked for under the .doc extension.
									if ("docx".equals(fileType)) {
										filePathAndName = filePath + idValue
												+ ".doc";
										file = new File(filePathAndName);
									}

									if (!file.exists() || !file.isFile()) {
										filePathAndName = getUploadRoot();
										filePathAndName = filePathAndName
												+ "/archivefile/" + idValue
												+ "." + fileType;
										file = new File(filePathAndName);
										if (!file.exists() || !file.isFile()) {
											if ("docx".equals(fileType)) {
												filePathAndName = getUploadRoot()
														+ "/archivefile/"
														+ idValue + ".doc";
											}

											file = new File(filePathAndName) ;
											
											// The notice or file folder is the final choice and is
											// not checked for existence; a missing file is
											// reported by downloadFileFromHD.
											if (!file.exists()
													|| !file.isFile()) {
												if ("office.info.notice.NoticeFile".equals(entity)) {
													filePathAndName = getUploadRoot()
															+ "/notice/"
															+ idValue
															+ "."
															+ fileType;

												} else {
													filePathAndName = getUploadRoot()
															+ "/file/"
															+ idValue
															+ "."
															+ fileType;
												}
											}
										}
									}
								}
							}
							// A path that resolves outside the roots ends the request with an
							// empty response.
							if (isOutsideFileRoots(getServletContext(), filePathAndName))
								return;
							downloadFileFromHD(fileName, filePathAndName,
									response);
							return;
						} else if ("db".equals(storeType)) {
							// contents names the property holding the file bytes when storeType is
							// "db".
							byte[] fileContent = fileObject
									.getBytes(contents);
							downloadFileFromDB(fileName, fileType,
									fileContent, response);
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including a missing property or a failed query, is only printed, and
			// the client gets whatever was already written.
			ex.printStackTrace();
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		// GET requests take exactly the same path as POST.
		doPost(request, response);
	}

	/**
	 * Accepts only names that start with a letter, "_" or "$" followed by letters, digits, "_",
	 * "$" or "."; so "office.info.notice.NoticeFile" passes and "id = 1 or" fails. Null is not
	 * reported as unsafe.
	 */
	private static boolean isUnsafeName(String value) {
		return value != null && !value.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
	}

	/**
	 * The configured upload path may carry a leading "$", which is removed here, e.g. "$/data/up"
	 * gives "/data/up".
	 */
	private static String getUploadRoot() {
		String root = MFormContext.getFormProperties().getFileUploadPath();
		if (root.startsWith("$")) {
			root = root.substring(1);
		}
		return root;
	}

	/**
	 * Whether a file lies outside the two folders that the upload components store files in: the
	 * upload folder of the settings, and the web application's folder (its WEB-INF aside), against
	 * which a component's own root path without "$" is resolved.
	 */
	public static boolean isOutsideFileRoots(ServletContext context, String path) throws IOException {
		// Canonical paths resolve "..", so "/data/up/../etc/x" compares as "/data/etc/x" and no
		// longer sits under the upload root.
		String file = new File(path).getCanonicalPath();
		// The separator is appended so that a sibling such as "/data/upload2" does not count as
		// lying under "/data/up".
		if (file.startsWith(new File(getUploadRoot()).getCanonicalPath() + File.separator))
			return false;
		String web = context.getRealPath("/");
		web = web == null ? null : new File(web).getCanonicalPath() + File.separator;
		// When the container gives no real path for "/", every file outside the upload root is
		// treated as outside.
		return web == null || !file.startsWith(web) || file.startsWith(web + "WEB-INF");
	}

	private String getShowFileContent(byte[] content, String fileType, String fileName, String uuid,
			String webContextPath) {
		ByteArrayInputStream buf = null;
		String str = "";
		// Empty content returns an empty string without looking at the type.
		if (content.length > 0) {
			buf = new ByteArrayInputStream(content);
			fileType = fileType.toLowerCase();
			// Types are matched by substring after lowercasing, so "JPG" and "jpeg" both take the
			// image branch, whose bytes are decoded as UTF-8 text.
			if (fileType.contains("png") || fileType.contains("jpg")
					|| fileType.contains("gif")) {
				try {
					str = new String(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (fileType.contains("pdf")) {
				
				try {
					PDDocument pdfdocument = null;
					// PDF text is extracted by parsing the bytes, stripping the text into a writer
					// over a byte buffer, and decoding that buffer as UTF-8.
					PDFParser parser = new PDFParser(new ByteArrayInputStream(
							content));
					parser.parse();
					pdfdocument = parser.getPDDocument();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(out);
					
					PDFTextStripper stripper = new PDFTextStripper();
					stripper.writeText(pdfdocument.getDocument(), writer);
					// Closing the writer flushes its buffered characters into out before the bytes
					// are read.
					writer.close();
					byte[] contents = out.toByteArray();
					str = new String(contents, "utf-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Any other type returns a message saying preview of this format is not supported.
				String link ="对不起,不支持该文件格式的预览" ;
				str = link ;
			}
		}
		return str;
	}

	private void viewFile2(HttpServletRequest request,
			HttpServletResponse response) {
		String idValue = request.getParameter("idValue");
		String entity = request.getParameter("entity");
		String name = request.getParameter("name");
		String mappingType = request.getParameter("mappingType");
		String contents = request.getParameter("contents");
		String storeType = request.getParameter("storeType");
		String filePath = request.getParameter("filePath");

		if (filePath != null && filePath.trim().length() > 0) {
			filePath = URLDecoder.decode(filePath);
		}

		DataService ds = null;
		ds = (DataService) AppContext.getService("DataService");

		try {
			// Unlike viewFile, the record is loaded directly by entity name and id value, and the
			// disk path gets a "/" between folder and id.
			DataObject fileObject = ds.load(entity, idValue);
			if (fileObject == null)
				return;

			String fileName = fileObject.get(name).toString();
			String fileType = fileObject.get(mappingType).toString();
			if (fileObject != null) {
				if ("file".equals(storeType)) {
					if (filePath != null && filePath.trim().length() > 0) {
						String fullPath = filePath + "/" + idValue + "."
								+ fileType;
						// Only disk-stored files with a filePath parameter are written back;
						// otherwise the response stays empty.
						writeBackContent(fileName, fileType, fullPath, response);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void viewFile(HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("id");
		String idValue = request.getParameter("idValue");
		String entity = request.getParameter("entity");
		String name = request.getParameter("name");
		String mappingType = request.getParameter("mappingType");
		String contents = request.getParameter("contents");
		String storeType = request.getParameter("storeType");
		String filePath = request.getParameter("filePath");

		if (filePath != null && filePath.trim().length() > 0) {
			filePath = URLDecoder.decode(filePath);
		}

		DataService ds = null;
		ds = (DataService) MFormContext.getService("DataService");

		try {
			// 实体名和属性名直接拼入查询语句,只允许合法的标识符
			if (isUnsafeName(entity) || isUnsafeName(id))
				return;

			// Same lookup as doPost, but filePath has no default here: without it nothing is
			// written.
			DataObject fileObject = (DataObject) ds.queryObject(" from "
					+ entity + " o where o." + id + "=?",
					new Object[] { idValue });
			if (fileObject == null)
				return;

			String fileName = fileObject.get(name).toString();
			String fileType = fileObject.get(mappingType).toString();
			if (filePath != null && filePath.trim().length() > 0) {
				String fullPath = filePath + "/" + idValue + "." + fileType;
				// The path is checked against the allowed roots before any bytes are read.
				if (!isOutsideFileRoots(getServletContext(), fullPath))
					writeBackContent(fileName, fileType, fullPath, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeBackContent(String fileName, String fileType, String filePath,
			HttpServletResponse response) throws IOException {
		// 转化为小写比较
		if (fileType != null) {
			fileType = fileType.toLowerCase();
		}
		
		File file = new File(filePath);
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try{
			if (file.exists()) {
				bis = new BufferedInputStream(new FileInputStream(filePath));
	
				// Image types are streamed raw without a content type; "jpeg" and "bmp" are
				// matched here too.
				if (fileType.contains("png") || fileType.contains("jpg")
						|| fileType.contains("gif") || fileType.contains("bmp")
						|| fileType.contains("jpeg")) {
					bos = new BufferedOutputStream(response.getOutputStream());
					byte[] buff = new byte[2048];
					int bytesRead;
					while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
						bos.write(buff, 0, bytesRead);
					}
				} else if (fileType.contains("pdf")) {
					// PDF is streamed with an explicit application/pdf content type so the browser
					// can display it inline.
					response.setHeader("Content-type", "application/pdf");
					bos = new BufferedOutputStream(response.getOutputStream());
					byte[] buff = new byte[2048];
					int bytesRead;
					while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
						bos.write(buff, 0, bytesRead);
					}
				} else {
					// Other types get a message saying preview of this type is not supported,
					// written as text.
					String link = "对不起,不支持该文件类型的预览";
					response.getWriter().write(link);
				}
			} else {
				// A missing file gets a message naming the file and saying it no longer exists.
				response.getWriter().write("文件'" + fileName + "'已不存在!");
			}
		} finally{
			// Both streams are closed in the finally block, so they are released even if the copy
			// throws.
			if(bis!=null)bis.close();
			if(bos!=null)bos.close();
		}
		
	}

	/**
	 * Copies the input to the output in 1024-byte chunks and closes both streams, so the caller
	 * must not use either afterwards.
	 */
	private void writeBytes(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int length = -1;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		out.close();
	}

	/*
	 * 从DB读取文档保存
	 */
	public void downloadFileFromDB(String fileName, String fileType, byte[] content,
			HttpServletResponse response) throws Exception {
		// The bytes are sent as a download with a generic content type regardless of fileType.
		response.setContentType("x-unknown-content-type");
		response.setCharacterEncoding("GB2312");
		response.setHeader(
				"Content-Disposition",
				"attachment;filename=\""
						+ (new String(fileName.getBytes("GB2312"),"ISO8859_1")) + "\";");
		OutputStream os = null;
		try{
			os = response.getOutputStream();
			// A null content array throws here and is only printed; the stream is still closed in
			// finally.
			os.write(content);
			os.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(os!=null){
				try{
					os.close();
				}catch(Exception e){}
				os = null;
			}
		}
	}

	/* 从磁盘读取文档下载 */
	public void downloadFileFromHD(String fileName, String filePathAndName,
			HttpServletResponse response) throws Exception {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		ByteArrayOutputStream byteArrOutputStream = null;
		try {
			// If the file cannot be opened this throws before inputStream is assigned, which is
			// how the catch below tells a missing file from a later failure.
			inputStream = new BufferedInputStream(new FileInputStream(filePathAndName));
			response.setContentType("multipart/form-data");
			response.setCharacterEncoding("GB2312");
			response.setHeader("Content-Disposition", "attachment;filename=\""
					+ (new String(fileName.getBytes("GB2312"),"ISO8859_1")) + "\";");
			byteArrOutputStream = new ByteArrayOutputStream();
			outputStream = new BufferedOutputStream(response.getOutputStream());
			
			byte[] buffer = new byte[4096];
			int read = 0;
			// The whole file is buffered in memory and then written to the response in a single
			// write.
			while ((read = inputStream.read(buffer)) != -1) {
				byteArrOutputStream.write(buffer, 0, read);
			}
			outputStream.write(byteArrOutputStream.toByteArray());
		}catch(Exception e){
			e.printStackTrace();
			// Only a failure to open the file produces the not-found message; failures after
			// headers are set are only printed.
			if(inputStream==null){
				response.setContentType("text/html;charset=UTF-8");
				response.getWriter().write("文件'" + fileName + "'已不存在!");
			}
		}finally{
			if(byteArrOutputStream!=null){
				try{
					byteArrOutputStream.close();
				}catch(Exception e){}
				byteArrOutputStream = null;
			}
			if(outputStream!=null){
				try{
					outputStream.close();
				}catch(Exception e){}
				outputStream = null;
			}
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(Exception e){}
				inputStream = null;
			}
		}
	}


	// 是否超过上传文件允许大小
	private void validateUploadFileSize(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String filePath = request.getParameter("filePath");
		String maxSizeStr = request.getParameter("maxSize");
		// A missing or blank filePath or maxSize returns without writing anything.
		if (filePath == null || filePath.trim().length() == 0
				|| maxSizeStr == null || maxSizeStr.trim().length() == 0) {
			return;
		}
		filePath = URLDecoder.decode(filePath, "UTF-8");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			// available() on a freshly opened file stream is taken as the file size in bytes.
			int sizeInt = fis.available();
			double sizeDouble = Double.parseDouble(sizeInt + "");
			// 换算成MB
			double fileSize = (sizeDouble / 1024) / 1024;
			double maxSize = Double.parseDouble(maxSizeStr);
			if (fileSize <= maxSize) {
				response.getWriter().write("true");
			} else {
				response.getWriter().write("false");
			}
		} catch (Exception e) {
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception e){
				}
				fis = null;
			}
		}
	}

	private void writeLocalFileContent(String fileName, String fileType, String filePath,
			HttpServletResponse response) throws IOException {
		// 转化为小写比较
		if (fileType != null) {
			fileType = fileType.toLowerCase();
		}
		BufferedOutputStream bos;
		File file = new File(filePath);
		if (file.exists()) {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
					filePath));
			// Types are tested in order by substring, so "docx" takes the doc branch, "xlsx" the
			// xls branch and "pptx" the ppt branch.
			if (fileType.contains("png") || fileType.contains("jpg")
					|| fileType.contains("gif")) {
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else if (fileType.contains("pdf")) {
				response.setHeader("Content-type", "application/pdf");
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else if (fileType.contains("doc")) {
				response.setHeader("Content-type", "application/msword");
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else if (fileType.contains("txt") || fileType.contains("html")) {
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else if (fileType.contains("xls")) {
				response.setHeader("Content-type", "application/vnd.ms-excel");
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else if (fileType.contains("ppt")) {
				response.setHeader("Content-type", "appication/powerpoint");
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff, 0, bytesRead);
				}
				bos.close();
				response.getWriter().flush();
				response.getWriter().close();
			} else {
				// Unsupported types get an HTML link that calls downLoadFile in the parent page
				// instead of the file content.
				String link = "<div style='z-index:999999px'><a style='text-decoration:none;' href='javascript:parent.downLoadFile();'>"
						+ fileName + "</a></div>";
				response.getWriter().write(link);
			}
		} else {
			// A missing file gets the same not-found message as writeBackContent.
			response.getWriter().write("文件'" + fileName + "'已不存在!");
		}
	}

	private void writeDBFileContent(String fileName, String fileType, byte[] content,
			HttpServletResponse response) throws IOException {
		BufferedOutputStream bos;
		// 转化为小写比较
		if (fileType != null) {
			fileType = fileType.toLowerCase();
		}

		// Same type branches as writeLocalFileContent, but the bytes come from the given array and
		// are written in one call.
		if (fileType.contains("png") || fileType.contains("jpg")
				|| fileType.contains("gif")) {
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		}
		else if (fileType.contains("pdf")) {
			response.setHeader("Content-type", "application/pdf");
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		} else if (fileType.contains("doc")) {
			response.setHeader("Content-type", "application/msword");
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		} else if (fileType.contains("txt") || fileType.contains("html")) {
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		} else if (fileType.contains("xls")) {
			response.setHeader("Content-type", "application/vnd.ms-excel");
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		} else if (fileType.contains("ppt")) {
			response.setHeader("Content-type", "appication/powerpoint");
			bos = new BufferedOutputStream(response.getOutputStream());
			bos.write(content);
			bos.close();
			response.getWriter().flush();
			response.getWriter().close();
		} else {
			// Unmatched types get a message saying the current file cannot be previewed.
			String link = "当前文件无法预览!";
			response.getWriter().write(link);
		}
	}

}

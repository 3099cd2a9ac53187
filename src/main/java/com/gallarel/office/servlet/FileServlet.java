/*
 * Serves attachment files and attachment lists for SDO entities, choosing the action from the
 * "type" request parameter. GET requests go to doPost. doPost either checks a file's size against
 * a megabyte limit, or resolves the entity's DataObject type, loads one file record through the
 * DataService, and then does one of three things. It writes a JSON list of file entries, deletes
 * the record and writes the refreshed list, or streams the record's content. Content comes from
 * disk through downloadFileFromHD or from a byte column through downloadFileFromDB. Exceptions are
 * caught and printed, and the response keeps whatever had already been written.
 */
package com.gallarel.office.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.servlet.UploadFileHelperServlet;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 下载文件用的serivlet
 */
public class FileServlet extends HttpServlet {
	/**
	 * 构造函数
	 */
	public FileServlet() {

	}

	/**
	 * 关闭函数
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted HQL string literal, e.g.
	 * O'Neil becomes O''Neil. Null is returned as null, and string concatenation then turns it
	 * into the text null.
	 */
	private static String escapeHql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 验证上传文件的大小
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private  void validateUploadFileSize(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String filePath = request.getParameter("filePath");
		String maxSizeStr = request.getParameter("maxSize");
		// If either parameter is missing or blank, the method returns without writing anything, so
		// the caller gets an empty body rather than "true" or "false".
		if (filePath == null || filePath.trim().length()  <= 0 || maxSizeStr == null || maxSizeStr.trim().length() <= 0) {
			return;
		}
		// The path arrives URL-encoded and is decoded as UTF-8 before the file is opened.
		filePath = URLDecoder.decode(filePath, "UTF-8");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			// The size in bytes is taken from available() on the freshly opened stream.
			int sizeInt =  fis.available();
			double sizeDouble = Double.parseDouble(sizeInt + "");//文件的大小
			// Converts bytes to megabytes, e.g. 3,145,728 bytes / 1024 / 1024 = 3.0; with maxSize
			// "3" the comparison below writes "true", because equality counts as within the limit.
			double fileSize = sizeDouble / 1024 / 1024;//文件大小的MB数量
			// maxSize is read as a decimal number of megabytes; a non-numeric value makes
			// parseDouble throw, the catch swallows it, and nothing is written.
			double maxSize = Double.parseDouble(maxSizeStr);//最大值
			if (fileSize <= maxSize) {//如果文件小于或等于maxSize
				response.getWriter().write("true");
			} else {//如果文件大于maxSize
				response.getWriter().write("false");
			}
		} catch (Exception e) {
		} finally {
			// The stream is closed whether or not the check succeeded, and close errors are
			// ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
				fis = null;
			}
		}
	}
	
	/**
	 * 响应GET请求
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests follow exactly the same dispatch as POST.
		doPost(request, response);
	}

	/**
	 * 从数据库下载文件
	 * @param fileName
	 * @param fileType
	 * @param content
	 * @param response
	 * @throws Exception
	 */
	public void downloadFileFromDB(String fileName, String fileType, byte[] content, HttpServletResponse response) throws Exception {
		// The content type is not a registered MIME type, and together with the attachment
		// disposition below it makes the response a file download.
		response.setContentType("x-unknown-content-type");
		response.setCharacterEncoding("GB2312");
		// The file name is encoded to GB2312 bytes and then reread as ISO-8859-1, so each byte
		// maps to one header character and the header carries the raw GB2312 bytes.
		response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(fileName.getBytes("GB2312"), "ISO8859_1") + "\";");
		OutputStream os = null;
		try {
			os = response.getOutputStream();
			// Null content still produces a response with the download headers and an empty body.
			if(content != null){
				os.write(content);
			}
			os.flush();
		} catch (Exception e) {
			// Write failures are printed, not rethrown, so the caller cannot tell whether the
			// download completed.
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
	 * 下载文件
	 * @param fileName
	 * @param filePathAndName
	 * @param response
	 * @throws Exception
	 */
	public void downloadFileFromHD(String fileName, String filePathAndName, HttpServletResponse response) throws Exception {
		// Reads the whole file into memory before writing any of it, so the response body is sent
		// in one write.
		InputStream inputStream = null;
		OutputStream outputStream = null;
		ByteArrayOutputStream byteArrOutputStream = null;
		try {
			response.setContentType("x-unknown-content-type");	//这种类型指定了download默认行为。即用户点击超链接后，系统自动选择相应的应用程序并启动保存下载的文件
			response.setCharacterEncoding("GB2312");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(fileName.getBytes("GB2312"), "ISO8859_1") + "\";");
			// The headers are set before the file is opened; if the file is missing, the exception
			// is printed and the client gets the headers with an empty body.
			inputStream = new BufferedInputStream(new FileInputStream(filePathAndName));
			byteArrOutputStream = new ByteArrayOutputStream();
			outputStream = new BufferedOutputStream(response.getOutputStream());
			byte[] buffer = new byte[4096];
			int read = 0;
		    // Copies the file in 4096-byte chunks until read returns -1 at end of file.
		    while( ( read = inputStream.read( buffer) )!= -1 ){
		    	byteArrOutputStream.write(buffer,0, read);
		    }
			outputStream.write(byteArrOutputStream.toByteArray());
			byteArrOutputStream.flush();
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed on its own, with close errors ignored, so a failure closing
			// one still lets the others close.
			if(byteArrOutputStream != null){
				try {
					byteArrOutputStream.close();
				} catch (Exception e) {
				}
				byteArrOutputStream = null;
			}
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (Exception e) {
				}
				outputStream = null;
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
				}
				inputStream = null;
			}
		}
	}

	 /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to post.
     *  规范MIME类型，打开下载程序个后台下载文件
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
      * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// text/html is the default; the download helpers replace it with their own content type.
		response.setContentType("text/html");
		PrintWriter out = null;
		try {
			String type = request.getParameter("type");// 操作类型：validateFileSize,fresh,opinionFresh,delete
			// 获取文件信息的各个参数
			if ("validateFileSize".equals(type)) {
				// The size check needs no entity metadata, so it returns before any of the lookup
				// below.
				this.validateUploadFileSize(request, response);
				return;
			}
			String id = request.getParameter("id");// entity对象上文件主键对应的属性
			String relativeId = request.getParameter("relativeId");
			String idValue = request.getParameter("idValue");// 文件主键的具体值
			String namespaceURI = request.getParameter("namespaceURI");// 文件所在类的命名空间
			String localPart = request.getParameter("localPart");// 文件所在类的名称
			String name = request.getParameter("name");// 文件名称属性的名称
			String mappingType = request.getParameter("mappingType");// 文件类型属性的名称
			String contents = request.getParameter("contents");// 文件内容属性的名称
			String storeType = request.getParameter("storeType");// 文件存储类型(file,db)
			String filePath = request.getParameter("filePath");// 文件硬盘存在存放的路径
			String entity = request.getParameter("entity");// entity全路径名称
			String meetType = request.getParameter("meetType");//讨论区附件类型
			String mProperty = request.getParameter("mProperty");// 主体业务bizId在文件主对象中字段名
			// This is an indirect lookup: mProperty names another request parameter, e.g.
			// mProperty=bizId reads the value of parameter bizId.
			String mFlowBizId = request.getParameter(mProperty);// 流程时的主体关联流程业务bizId
			if (filePath != null && filePath.trim().length() > 0) {
				// The one-argument decode uses the platform default charset, unlike the UTF-8
				// decode in the size check.
				filePath = URLDecoder.decode(filePath);
			}
			DataObject dataObject = null;
			String entityname = "";
			if (entity != null && entity.trim().length() > 0) {
				entityname = entity;
			} else {
				entityname = namespaceURI.replaceAll("http://", "");
				entityname = entityname.replace("/", ".") + "." + localPart;
			}
			try {
				if (entity != null && entity.trim().length() > 0) {
					// A given entity name uses the form helper's entity lookup, and otherwise the
					// XSD namespace and local part are used; any lookup failure is swallowed and
					// leaves dataObject null.
					dataObject = com.gallarel.form.util.DataObjectHelper.getDataObjectOfEntity(entityname);
				} else {
					dataObject = com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfXsd(namespaceURI, localPart);
				}
			} catch (Exception e) {

			}
			// 如果dataobject 为null，直接返回
			if (dataObject == null) {
				return;
			}
			DataService ds = (DataService) MFormContext.getService("DataService");
			DataObject fileObject = null;
			// id must name a property of the entity type; an unknown name gives a null property
			// and the next line throws into the outer catch.
			Property property = dataObject.getType().getProperty(id);
			String fileURI = property.getType().getURI(); // 文件对象的命名空间和名称
			// relativeId is used only when idValue is absent altogether; an empty idValue still
			// goes to the id branch.
			if (idValue == null && relativeId != null && relativeId.trim().length() > 0) {
				fileObject = (DataObject) ds.queryObject(" from " + entityname + " o where o.relativeId='" + escapeHql(relativeId) + "'", null);
			} else {
				// id is inserted as a property name without escaping, and only the value is quoted
				// and escaped.
				fileObject = (DataObject) ds.queryObject(" from " + entityname + " o where o." + id + "='" + escapeHql(idValue) + "'", null);
			}
			// The listing branches write JSON but do not return, so execution continues to the
			// record handling below.
			if ("fresh".equals(type)) {//刷新读取，根据业务表上的bizId读取所有文件
				out = response.getWriter();
				String hql = "";
				// 读取数据时带上type为“1”，也就是正文
				// 判断entity是否包含.mainType属性
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
				// mProperty is put into the HQL as a property path, so it must look like an
				// identifier or dotted path, e.g. "bizId" or "main.bizId"; otherwise the request
				// ends with nothing written.
				if (mProperty == null || !mProperty.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					return;
				}
				// There are three query shapes. Entities with a mainType property are limited to
				// mainType=1 and ordered by cOrder. Discussion files are filtered by meetType. All
				// others are ordered by createdDate.
				if(dobj.getType().getProperty("mainType")!=null){
					hql = "from "+entity+" where "+mProperty+"='" + escapeHql(mFlowBizId) + "' and mainType=1 order by cOrder asc";
				}else if("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity)){
					hql = "from "+entity+" where " + mProperty + "='" + escapeHql(mFlowBizId) + "' and type='"+escapeHql(meetType)+"' ";
				} else{
					hql = "from "+entity+" where " + mProperty + "='" + escapeHql(mFlowBizId) + "' order by createdDate asc";
				}
				if(!"".equals(hql)){
					List list = dataService.queryList(hql, null);
					int n=0;
					JSONArray array = new JSONArray();
					if (list != null && list.size() > 0) {
						n = list.size();
						for (int i = 0; i < list.size(); i++) {
							Map map = new HashMap();
							String fiType = "";
							String fileSize = "";
							String fiName = "";
							DataObject obj = (DataObject) list.get(i);
							// News images store type, size and name in different columns, and they
							// are mapped to the same JSON keys as other entities.
							if ("office.info.news.newsImage".equals(entity)) {
								 fiType = obj.getString("type");
								 fileSize = obj.getString("size");
								 fiName = obj.getString("imageName");
							}else{
								fiType = obj.getString("fileType");
								fileSize = obj.getString("fileSize");
								fiName = obj.getString("fileName");
							}
							
							String uuid = obj.getString("uuid");
							map.put("fileType", fiType);
							map.put("fileName", fiName);
							map.put("fileSize", fileSize);
							map.put("uuid", uuid);
							array.add(map);
						}
					}
					// Writes an array of objects with fileType, fileName, fileSize and uuid; with
					// no matching rows it writes [].
					out.write(array.toString());
				}
			}
			// This listing uses mainType=3 and applies only to entities with a mainType property;
			// for any other entity hql stays empty and nothing is written.
			if ("opinionFresh".equals(type)) {//刷新读取，根据业务表上的bizId读取所有文件
				out = response.getWriter();
				String hql = "";
				// 读取数据时带上type为“3”，也就是签报
				// 判断entity是否包含.mainType属性
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
				if (mProperty == null || !mProperty.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					return;
				}
				if(dobj.getType().getProperty("mainType")!=null){
					hql = "from "+entity+" where "+mProperty+"='" + escapeHql(mFlowBizId) + "' and mainType=3 order by cOrder asc";
				}
				if(!"".equals(hql)){
					List list = dataService.queryList(hql, null);
					int n=0;
					JSONArray array = new JSONArray();
					if (list != null && list.size() > 0) {
						n = list.size();
						for (int i = 0; i < list.size(); i++) {
							Map map = new HashMap();
							DataObject obj = (DataObject) list.get(i);
							String fiType = obj.getString("fileType");
							String fileSize = obj.getString("fileSize");
							String uuid = obj.getString("uuid");
							String fiName = obj.getString("fileName");
							map.put("fileType", fiType);
							map.put("fileName", fiName);
							map.put("fileSize", fileSize);
							map.put("uuid", uuid);
							array.add(map);
						}
					}
					out.write(array.toString());
				}
			}
			// Everything below runs only when the record from the id or relativeId query was
			// found.
			if (fileObject != null) {
				String fileName = "";
				String fileType = "";
				String newsMBizId = "";
				// News images use fixed column names, and their mBizId is fetched here so the list
				// can be refreshed after a delete.
				if ("office.info.news.newsImage".equals(entity)) {
					fileType = fileObject.getString("type");
					fileName = fileObject.getString("imageName");
					DataService dataService = (DataService) MFormContext.getService("DataService");
					newsMBizId = (String)dataService.queryValue("select mBizId from office.info.news.newsImage where uuid = '" + escapeHql(idValue) + "'", null);
				}else{
					// name and mappingType are column names given by the request; a null value in
					// either column throws into the outer catch.
					fileName = fileObject.get(name).toString();
					fileType = fileObject.get(mappingType).toString();
				}
				// The stored file is named by the id value plus the extension, e.g. idValue "a1b2"
				// with fileType "pdf" gives "a1b2.pdf". It is appended to filePath with no
				// separator, so filePath must end in one.
				String fileAllName = idValue;
				if (fileType != null && fileType.trim().length() > 0) {
					fileAllName += "." + fileType;
				}
				// 如果是删除操作
				if ("delete".equals(type)) {
					out = response.getWriter();
					// 只有登录用户才能删除附件，讨论区附件只能由上传者本人删除
					MFUser user = MFormContext.getUser();
					// Deleting requires a logged-in user; for discussion attachments that user's
					// id must also equal the record's creator.
					boolean mayDelete = user != null && (!"comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity) || user.getUserId().equals(fileObject.getString("creator")));
					// If storeType is neither file nor db, or permission is missing, nothing is
					// deleted, but the current list is still written below.
					if ("file".equals(storeType) && mayDelete) {
						if (filePath != null && filePath.trim().length() > 0) {
							File file = new File(filePath + fileAllName);
							// The disk file is removed only if it is a regular file inside the
							// configured file roots; the record is deleted even when there is no
							// file on disk.
							if (file.exists() && file.isFile() && !UploadFileHelperServlet.isOutsideFileRoots(getServletContext(), file.getPath())) {
								file.delete();
							}
							file = null;
						}
						ds.delete(fileObject);
					} else if ("db".equals(storeType) && mayDelete) {
						ds.delete(fileObject);
					}
					DataService dataService = (DataService) MFormContext.getService("DataService");
					String hql = "";
					// 读取数据时带上type为“1”，也就是正文
					// 判断entity是否包含.mainType属性
					DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
					// Rebuilds the attachment list after the delete with the same three shapes as
					// the fresh branch, except that mainType entities are ordered by createdDate
					// and news images are keyed by the fetched mBizId.
					if(dobj.getType().getProperty("mainType")!=null){
						hql = "from "+entity+" where "+mProperty+"='" + mFlowBizId + "' and mainType=1 order by createdDate asc";
					}else if("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity)){
						hql = "from "+entity+" where " + mProperty + "='" + mFlowBizId + "' and type='"+meetType+"' order by createdDate asc";
					}else if("office.info.news.newsImage".equals(entity)){
						hql = "from "+entity+" where " + mProperty + "='" + newsMBizId + "' order by createdDate asc";
					}else{
						hql = "from "+entity+" where " + mProperty + "='" + mFlowBizId + "' order by createdDate asc";
					}
					List list = dataService.queryList(hql, null);
					int n=0;
					JSONArray array = new JSONArray();
					if (list != null && list.size() > 0) {
						n = list.size();
						for (int i = 0; i < list.size(); i++) {
							Map map = new HashMap();
							DataObject obj = (DataObject) list.get(i);
							String fiType = "";
							String fileSize = "";
							String fiName = "";
							if ("office.info.news.newsImage".equals(entity)) {
								 fiType = obj.getString("type");
								 fileSize = obj.getString("size");
								 fiName = obj.getString("imageName");
							}else{
								fiType = obj.getString("fileType");
								fileSize = obj.getString("fileSize");
								fiName = obj.getString("fileName");
							}
							String uuid = obj.getString("uuid");
							map.put("fileType", fiType);
							map.put("fileName", fiName);
							map.put("fileSize", fileSize);
							map.put("uuid", uuid);
							array.add(map);
						}
					}
					// The client receives the list as it stands after the delete, in the same JSON
					// shape as the fresh branch.
					out.write(array.toString());
					
					
				} else {
					if (fileObject != null) {
						if ("file".equals(storeType)) {
							// The combined path is checked against the allowed file roots before
							// reading; if the check fails, the response stays empty.
							if (filePath != null && filePath.trim().length() > 0 && !UploadFileHelperServlet.isOutsideFileRoots(getServletContext(), filePath + fileAllName)) {
								String filePathAndName = filePath + fileAllName;
								this.downloadFileFromHD(fileName, filePathAndName, response);
							}
							return;
						} else if ("db".equals(storeType)) {
							// contents names the byte column holding the file body.
							byte[] fileContent = fileObject.getBytes(contents);
							this.downloadFileFromDB(fileName, fileType, fileContent, response);
							return;
						}
					} else {
						return;
					}
				}
			} else {
				return;
			}
		} catch (Exception ex) {
			// Any exception from lookup, query or output ends the request after printing, with no
			// error status set.
			ex.printStackTrace();
			return;
		}
	}

	public void refresh() {
	}

	/**
	 * 初始化函数<br>
	 * 该函数在创建第一个实例的时候调用<br>
	 * 如果存在swing或AWT，则不要在该函数中初始化swing和AWT组件
	 */
	public void init() throws ServletException {
	}

}

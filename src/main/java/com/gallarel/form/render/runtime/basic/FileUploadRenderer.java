/*
 * Renders a single-file upload field, turns its multipart submission into a MatrixFile submitted
 * value, and checks the component's mapping attributes. decode finds the multipart wrapper under
 * the current request, validates the upload, and then either writes the bytes into the directory
 * built by getFilePath or keeps them in memory. encodeBegin writes client script for deleting,
 * validating and resetting the file input, plus a table that shows the stored file loaded through
 * CommonDBServiceProxy above an upload row. On ajax requests encodeAjaxResponseValue rebuilds only
 * the cell that shows the stored file. Every element id and script function name starts with the
 * component's client id, so the markup and the script must use the same prefix.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.FileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class FileUploadRenderer extends BaseRenderer {
	/**
	 * Message key for the delete icon's alt text; when the lookup returns null, a literal default
	 * is used instead.
	 */
	private String deleteButtonTitleKey = "matrix_uploadFile_deleteButtonTitle";

	/**
	 * 获取文件路径
	 * 
	 * @param context
	 * @param component
	 * @return
	 */
	private String getFilePath(MFacesContext context, MUIComponent component) {
		// Builds the storage directory, always ending in a separator, and creates it if it is
		// missing. The component root path wins over the form-wide upload path. A root starting
		// with "$" is used as a file-system path without that character, and any other root is
		// mapped through ServletContext.getRealPath. For example, root "$/data/up" with sub path
		// "img" gives "/data/up/img/".
		FileUpload uploadFileBase = (FileUpload) component;
		String rootPath = uploadFileBase.getFileRootPath();
		if (rootPath == null || rootPath.trim().length() == 0) {
		    rootPath=MFormContext.getFormProperties().getFileUploadPath();
		}
		rootPath=RenderKitUtils.resolvePlaceholders(rootPath);
		String subPath = uploadFileBase.getFileSubPath();
		// Placeholders are resolved in both parts before they are joined, so a placeholder can
		// stand for either part.
		subPath=RenderKitUtils.resolvePlaceholders(subPath);
		
		if (rootPath != null && rootPath.trim().length() !=0) {
			if (!rootPath.startsWith("$")) {
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath(rootPath);
			} else {
				rootPath = rootPath.substring(1);
			}
			if (subPath != null && subPath.trim().length() > 0) {
				// A "/" is added only when neither side already has a separator at the join, so
				// "a/" plus "b" gives "a/b" and not "a//b".
				if(!rootPath.endsWith("\\")&&!rootPath.endsWith("/")&&!subPath.startsWith("\\")&&!subPath.startsWith("/")){
				   subPath = "/" + subPath;
				}
				rootPath = rootPath + subPath;
			}
		} else {
			// Without any root, the sub path is resolved against the web application; with neither
			// part set, the "/upload/" folder of the web application is used.
			if (subPath != null && subPath.trim().length() > 0) {
				if(!subPath.startsWith("\\")&&!subPath.startsWith("/")){
				   subPath = "/" + subPath;
				}
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath(subPath);
			} else {
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath("/upload/");
			}
		}
		if(!rootPath.endsWith("\\")&&!rootPath.endsWith("/")){
		   rootPath=rootPath+"/";
		}
		// A failure to create the directories is only printed, so the path is returned even if the
		// directory does not exist.
		try {
			File baseFile = new File(rootPath);
			if (!baseFile.exists()) {
				baseFile.mkdirs();
			}
			baseFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootPath;
	}

	/**
	 * Escapes a file name for HTML. Quotes, backslash, CR and LF are escaped as well, because the
	 * same name is also placed inside a double-quoted JavaScript string in the ajax response. A
	 * null name gives "", and "a<b" gives "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append("&#10;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

    @Override
	public void decode(MFacesContext context, MUIComponent component) {
		// The MatrixFile starts empty; if no multipart wrapper is found, this empty file still
		// becomes the submitted value.
		MatrixFile file = new MatrixFile();
		try {
			FileUpload uploadFileBase = (FileUpload) component;
			if (context.getExternalContext().getRequest() instanceof ServletRequest) {
				ServletRequest multipartRequest = (ServletRequest) context
						.getExternalContext().getRequest();
				// Peels servlet request wrappers until a MultipartRequestWrapper appears; a
				// wrapper of any other kind ends the search with null.
				while (multipartRequest != null
						&& !(multipartRequest instanceof MultipartRequestWrapper)) {
					if (multipartRequest instanceof HttpServletRequestWrapper) {
						multipartRequest = ((HttpServletRequestWrapper) multipartRequest)
								.getRequest();
					} else {
						multipartRequest = null;
					}
				}
				if (multipartRequest != null) {
					MultipartRequestWrapper mpReq = (MultipartRequestWrapper) multipartRequest;
					uploadFileBase.validateUploadFile(context, mpReq);
					// Any queued faces message, not only one from this component, stops decoding
					// before setSubmittedValue, so the previous submitted value is kept.
					if (context.getMessages() != null
							&& context.getMessages().hasNext()) {

						return;
					}
					// The file input is named with the client id in encodeBegin, so the same id
					// finds the uploaded part here.
					String paramName = uploadFileBase.getClientId(context);
					FileItem fileItem = mpReq.getFileItem(paramName);
					if (fileItem != null) {
						String name = fileItem.getName();
						// An empty file input sends a part with a blank name; this returns without
						// a submitted value.
						if (name == null || name.trim().length() == 0) {

							return;
						}
						// Drops a Windows-style directory prefix, so "C:\docs\a.txt" gives
						// "a.txt"; a name without a backslash stays whole.
						name = name.substring(name.lastIndexOf("\\") + 1);
						String fileType = "";
						// The type is the text after the last dot, so "report.tar.gz" gives "gz"
						// and "README" gives "".
						if (name.indexOf(".") != -1) {
							fileType = name
									.substring(name.lastIndexOf(".") + 1);
						}
						Long fileSize = fileItem.getSize();
						file.setName(name);
						file.setLength(fileSize);
						file.setType(fileType);
						String annexType = uploadFileBase.getAnnexType();
						if (annexType != null && annexType.trim().length() > 0) {
							// A type outside the allowed list returns silently, with no message
							// and no submitted value.
							if (!isAllowedType(annexType, fileType)) {

								return;
							}
						}
						// The random UUID is both the MatrixFile id and, for file storage, the
						// stored file name, so the original name lives only in the MatrixFile.
						String uuid = UUID.randomUUID().toString();
						file.setId(uuid);
						if ("file".equals(uploadFileBase.getStoreType())) {
							String filePath = getFilePath(context, component);
							// a page that the server would run is not stored
							if (com.gallarel.form.render.runtime.html5.basic.FileUploadRenderer.isServerPage((ServletContext) context.getExternalContext().getContext(), filePath, fileType)) {
								uploadFileBase.setValid(false);
								String messageStr = fileType + Messages.getResourceString("matrix_uploadFile_typeText1");
								context.addMessage("", new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr, messageStr));
								return;
							}
							// The stored path is directory plus UUID plus "." and the type, for
							// example "/data/up/img/<uuid>.png"; without a type no dot is added.
							String fileName = filePath + uuid;
							if (fileType != null && fileType.trim().length() > 0) {
								fileName = fileName + "." + fileType;
							}
							File newFile = new File(fileName);
							if (newFile.exists()) {
								newFile.delete();
							}
							newFile.createNewFile();

							// A write failure is reported through MessageHelper, but decoding goes
							// on and the file metadata is still submitted.
							try {
								try {
									fileItem.write(newFile);
								} catch (IOException ex) {
									MessageHelper.addMsg(323);
									ex.printStackTrace();
								}
							} finally {
								newFile = null;
							}
						} else if ("db".equals(uploadFileBase.getStoreType())) {
							byte[] contents = fileItem.get();
							file.setContents(contents);
						} else {
							byte[] contents = fileItem.get();
							file.setContents(contents);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other exception is reported the same way, and the possibly half-filled file is
			// still submitted below.
			MessageHelper.addMsg(323);
			e.printStackTrace();
		}
		setSubmittedValue(component, file);
	}

	/**
	 * annexType is split on every run of characters other than letters, digits and underscore, so
	 * "jpg, png;gif" allows "jpg", "png" and "gif". The match is case-sensitive ("PNG" does not
	 * match "png"), and a blank type is never allowed.
	 */
	private static boolean isAllowedType(String annexType, String fileType) {
		if (fileType == null || fileType.trim().length() == 0) {
			return false;
		}
		String[] types = annexType.split("[^A-Za-z0-9_]+");
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(fileType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only MUIInput components hold a submitted value; for other components the value is dropped.
	 */
	public void setSubmittedValue(MUIComponent component, Object value) {
		if (component instanceof MUIInput) {
			((MUIInput) component).setSubmittedValue(value);
		}
	}

	/**
	 * 方法描述：生成文件上传控件的HTML以及Script
	 * @param context
	 * @param component
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		FileUpload uploadFileBase = (FileUpload) component;

		String uploadFileId = uploadFileBase.getClientId(context);
		String filePrefix = uploadFileId;
		// With an empty type string the validator returns at once, so no attribute check runs
		// here.
		validateUploadFileBaseAttribute(uploadFileBase, "");
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		String contentPath = context.getExternalContext()
				.getRequestContextPath();

		// 判断是否是ajax的请求
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
		// On ajax requests no new markup is written; the script from encodeAjaxResponseValue,
		// written between the ajax markers, replaces the contents of the existing file cell.
		if (isAjaxRequest) {
			// 判断当前组件是否需要刷新到客户端
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			writeAjaxStart(jsWriter);
			String ajaxValue = "";
			// 生成文件上传控件的ajax响应值
			ajaxValue = encodeAjaxResponseValue(context, uploadFileBase);
			jsWriter.write(ajaxValue);
			writeAjaxEnd(jsWriter);
		} else { // 非ajax请求
			String comId = uploadFileId;
			String annexType = uploadFileBase.getAnnexType();
			if (annexType == null) {
				annexType = ""; // 默认为允许所有文件类型
			}
			// A null annex size becomes 0, which turns off the client-side size check and shows 0
			// in the limit text.
			long annexSize = 0;
			if(uploadFileBase.getAnnexSize()!=null){
				annexSize= uploadFileBase.getAnnexSize();
			}
			jsWriter.write("<script>");
			// 客户端删除文件函数
			jsWriter.write("function " + filePrefix
					+ "delView(rowId,fileId)");
			jsWriter.write("{");
			// The delete request carries the same mapping parameters as the download link, with
			// type "delete" and the file id as idValue.
			jsWriter.write("RPCManager.sendRequest({httpMethod:\"POST\",");
			jsWriter
					.write("actionURL:'"
							+ contentPath
							+ "/uploadFileHelperServlet',");
			jsWriter.write("params:{entity:'"
					+ uploadFileBase.getEntity() + "',name:'"
					+ uploadFileBase.getFileName() + "',id:'"
					+ uploadFileBase.getFileId() + "',mappingType:'"
					+ uploadFileBase.getType()
					+ "',type:'delete',idValue:fileId");
			// Contents go with the request only for database storage (null or "db"), and the file
			// path only for "file" storage, mirroring how decode stores files.
			if (uploadFileBase.getStoreType() == null
					|| "db".equals(uploadFileBase.getStoreType())) {
				jsWriter.write(",contents:'"
						+ uploadFileBase.getContents() + "'");
			}
			jsWriter
					.write(",storeType:'" + uploadFileBase.getStoreType()
							+ "'");
			if ("file".equals(uploadFileBase.getStoreType())) {
				jsWriter.write(",filePath:'"
						+ (URLEncoder
								.encode(getFilePath(context, component))) + "'");
			}
			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write(");");

			// After the request is sent, the row with the given id is removed from the view table
			// and the upload row is shown again, so a new file can be chosen.
			jsWriter.write("var tabObj = document.getElementById(\""
					+ filePrefix + "fileBaseViewTab"
					+ "\");");

			jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
			jsWriter
					.write("if(tabObj.tBodies[0].rows[j].id==rowId){");
			jsWriter.write("tabObj.deleteRow(j);");
			jsWriter.write("break;");
			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write("document.getElementById(\""
					+ filePrefix + "uploadFileBaseTabTr0\").style.cssText=\"display:block\";");
			jsWriter.write("}");
			// 选择文件，触发onchange事件
			jsWriter.write("function "
					+ filePrefix + "validateUploadFile(target,vId,maxSize){");
			jsWriter.write("var vObj = document.getElementById(vId);");
			jsWriter.write("var filePath = vObj.value;");
			jsWriter
					.write("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");
			// Type checking runs in the browser against the same annexType string; on failure, the
			// input is rebuilt to clear the chosen file and a warning is shown.
			jsWriter.write("if(!Matrix.validateUploadFileType(vId,'"
					+ annexType + "')){");
			jsWriter.write(filePrefix + "restoreUploadFileBase();");
			jsWriter.write("isc.warn(fileType+'"
					+ ((Messages
							.getResourceString("matrix_uploadFile_typeText1")) + "');"));
			jsWriter.write("}");
			// The size check is written only when a positive limit is set.
			if(annexSize>0){
			   jsWriter.write("Matrix.validateFileSize(target,vId, maxSize);");
			}
			jsWriter.write("}");

			jsWriter.write("function " + filePrefix
					+ "showMessage(msg){");
			jsWriter.write("isc.warn(msg);");
			jsWriter.write("}");

			jsWriter.write("function "
					+ filePrefix + "restoreUploadFileBase(){");
			// Replaces the span contents with a new file input that has the same id, name and
			// onChange, which clears the selection and keeps validation wired up.
			jsWriter
					.write("document.getElementById('span"
							+ comId
							+ "').innerHTML=\"<input type='file' id ='"
							+ comId
							+ "' name ='"
							+ comId
							+ "' onChange='"
							+ filePrefix
							+ "validateUploadFile(this,\\\""
							+ comId
							+ "\\\", " + annexSize + ")'>\";");
			jsWriter.write("}");
			jsWriter.write("isc.Page.setEvent(\"load\",");
			// Runs once on page load and hides the file cell when it is empty, so no blank cell
			// shows before any file exists.
			jsWriter.write("\"if(document.getElementById('"+ filePrefix + "fileBaseFileTd')&&document.getElementById('"+filePrefix  +"fileBaseFileTd').innerHTML==''){document.getElementById('"+ filePrefix + "fileBaseFileTd').style.cssText='display:none;border-width:0px;';}\",isc.Page.FIRE_ONCE);");
			jsWriter.write("</script>");

			writer.startElement("div", component);
			writer.writeAttribute("style", uploadFileBase.getStyle(), null);

			writer.startElement("table", component);
			writer.writeAttribute("border", "0", null);
			writer.writeAttribute("id", filePrefix + "uploadFileBaseTab", null);
			writer.writeAttribute("cellpadding", "0", null);
			writer.writeAttribute("cellspacing", "0", null);
			writer.writeAttribute("style", "width:100%", null);

			writer.startElement("tbody", component);
			writer.startElement("tr", component);
			writer.writeAttribute("id", filePrefix + "fileBaseFileTr1",
					null);

			writer.startElement("td", component);
			writer
					.writeAttribute("id", filePrefix + "fileBaseFileTd",
							null);
			writer.writeAttribute("style", "border-width:0px;hight:0px;", null);
			writer.writeAttribute("align", "left", null);
			// Loads the stored file from the component's mapping; null means nothing is stored, so
			// only the upload row is shown.
			MatrixFile file = CommonDBServiceProxy.getInstance()
					.getUploadFileBaseData(uploadFileBase);
			if (file != null) {
				writer.startElement("table", component);
				writer.writeAttribute("id", filePrefix + "fileBaseViewTab",
						null);
				writer.writeAttribute("border", "0", null);
				writer.writeAttribute("style", "width:100%;", null);
				writer.writeAttribute("align", "left", null);
				writer.writeAttribute("cellpadding", "0", null);
				writer.writeAttribute("cellspacing", "0", null);
				writer.startElement("tbody", component);
				writer.startElement("tr", component);
				writer.writeAttribute("id", "view" + file.getId(), null);

				writer.startElement("td", component);
				writer.writeAttribute("style", "border-width:0px", null);
				writer.writeAttribute("align", "left", null);
				writer.writeAttribute("width", "80%", null);
				// The download link points to the same helper servlet with type "downLoad" and the
				// same mapping parameters as the delete request.
				if (uploadFileBase.isDownload()) {
					writer.startElement("a", component);
					String downloadUrl = contentPath
							+ "/uploadFileHelperServlet?";
					downloadUrl += "entity="
							+ uploadFileBase.getEntity();
					downloadUrl += "&name="
							+ uploadFileBase.getFileName();
					downloadUrl += "&mappingType="
							+ uploadFileBase.getType();
					if (uploadFileBase.getStoreType() == null
							|| "db".equals(uploadFileBase.getStoreType())) {
						downloadUrl += "&contents="
								+ uploadFileBase.getContents();
					}
					downloadUrl += "&id=" + uploadFileBase.getFileId();
					downloadUrl += "&idValue=" + file.getId();
					downloadUrl += "&type=downLoad";
					downloadUrl += "&storeType="
							+ uploadFileBase.getStoreType();
					if ("file".equals(uploadFileBase.getStoreType())) {
						downloadUrl += ("&filePath="
								+ URLEncoder.encode(getFilePath(
										context, component)) + "");
					}
					writer.writeAttribute("href", downloadUrl, null);
					writer.write(escapeHtml(file.getName()));
					writer.endElement("a");
				} else {
					writer.write(escapeHtml(file.getName()));
				}
				// The delete icon calls delView with the row id "view" plus the file id, which
				// matches the id of the row written above.
				if (uploadFileBase.isDelete()
						&& !uploadFileBase.isToText()) { // 只读形式展现时不显示删除按钮
					writer.startElement("img", component);
					writer.writeAttribute("valign", "bottom", null);
					writer.writeAttribute("STYLE", "cursor:hand", null);
					writer
							.writeAttribute(
									"src",
									contentPath
											+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png",
									null);
					String delTitle = Messages
							.getResourceString(deleteButtonTitleKey);
					if (delTitle == null) {
						delTitle = "删除";
					}
					writer.writeAttribute("alt", delTitle, null);
					writer.writeAttribute("border", "0", null);
					writer.writeAttribute("onClick", filePrefix + "delView("
							+ "'view" + file.getId() + "','" + file.getId()
							+ "')", null);
					writer.endElement("img");
				}
				writer.endElement("td");
				writer.endElement("tr");
				writer.endElement("tbody");
				writer.endElement("table");
			}
			writer.endElement("td");
			writer.endElement("tr");
			// In read-only text mode the upload row is left out entirely, so only the stored file
			// remains.
			if (!uploadFileBase.isToText()) { // 只读形式展现时不显示上传控件
				writer.startElement("tr", component);
				// When a file is already stored, the upload row starts hidden and only delView
				// shows it again, so the component holds one file at a time.
				if (file != null) {
					writer.writeAttribute("style", "display:none;", null);
				}
				writer.writeAttribute("id", filePrefix + "uploadFileBaseTabTr0",
						null);
				writer.startElement("td", component);
				writer.writeAttribute("style", "border-width:0px", null);
				writer.startElement("table", component);
				writer.writeAttribute("border", "0", null);
				writer.startElement("tr", component);
				writer.startElement("td", component);
				writer.writeAttribute("style", "border-width:0px", null);
				writer.startElement("span", component);
				writer.writeAttribute("id", "span" + comId, null);
				writer.startElement("input", component);
				writer.writeAttribute("id", comId, null);
				writer.writeAttribute("name", comId, null);
				writer.writeAttribute("type", "file", null);
				writer.writeAttribute("onChange", filePrefix
						+ "validateUploadFile(this,'" + comId + "',"
						+ annexSize +")", null);
				writer.endElement("input");
				writer.endElement("span");
				writer.endElement("td");
				writer.endElement("tr");
				// The hint shows the max size, its unit and the allowed types from message keys;
				// an empty annexType shows an empty type list.
				if (uploadFileBase.isDisplayMsg()) {
					writer.startElement("tr", component);
					writer.startElement("td", component);
					writer.startElement("FONT", component);
					writer.writeAttribute("color", "red", null);

					writer
							.write("("
									+ Messages.getResourceString("matrix_uploadFile_max")
									+ annexSize
									+ Messages.getResourceString("matrix_uploadFile_unit")
									+ ","
									+ Messages.getResourceString("matrix_uploadFile_type")
									+ annexType + ")");
					writer.endElement("FONT");
					writer.endElement("td");
					writer.endElement("tr");
				}
				writer.endElement("table");
				writer.endElement("td");
				writer.endElement("tr");
			}
			writer.endElement("tbody");
			writer.endElement("table");
			writer.endElement("div");
		}
	}

	public Object getConvertedValue(MFacesContext context,
			MUIComponent component, Object submittedValue)
			throws MConverterException {
		// The submitted value is not passed on; the converter is always called with an empty
		// string.
		return new FileUploadConverter().getAsObject(context, component, "");
	}

	/**
	 * Builds the same view table as encodeBegin, but as an HTML string inside a double-quoted
	 * JavaScript string. That is why attributes use single quotes and the onclick quotes are
	 * escaped as \".
	 */
	public String encodeAjaxResponseValue(MFacesContext context,
			FileUpload uploadFileBase) {
		StringBuffer ajaxValue = new StringBuffer();
		StringBuffer fileBuffer = new StringBuffer();
		String contentPath = context.getExternalContext()
				.getRequestContextPath();
		String uploadFileId = uploadFileBase.getClientId(context);
		String filePrefix = uploadFileId;
		MatrixFile file = CommonDBServiceProxy.getInstance()
				.getUploadFileBaseData(uploadFileBase);
		if (file != null) {
			fileBuffer
					.append("<table id='"
							+ filePrefix
							+ "fileBaseViewTab' border='0' align='left' cellpadding='0' cellspaceing='0'>");
			fileBuffer.append("<tbody>");
			fileBuffer.append("<tr id='view" + file.getId() + "'>");
			fileBuffer
					.append("<td style='border-width:0px;' align='left' width='80%' >");
			if (uploadFileBase.isDownload()) {
				String downloadUrl = contentPath
						+ "/uploadFileHelperServlet?";
				downloadUrl += "entity="
						+ uploadFileBase.getEntity();
				downloadUrl += "&name=" + uploadFileBase.getFileName();
				downloadUrl += "&mappingType="
						+ uploadFileBase.getType();
				if (uploadFileBase.getStoreType() == null
						|| "db".equals(uploadFileBase.getStoreType())) {
					downloadUrl += "&contents="
							+ uploadFileBase.getContents();
				}
				downloadUrl += "&id=" + uploadFileBase.getFileId();
				downloadUrl += "&idValue=" + file.getId();
				downloadUrl += "&type=downLoad";
				downloadUrl += "&storeType=" + uploadFileBase.getStoreType();
				if ("file".equals(uploadFileBase.getStoreType())) {
					downloadUrl += "&filePath="
							+ URLEncoder.encode(getFilePath(context, uploadFileBase));
				}
				fileBuffer.append("<a href='" + downloadUrl + "' >");
				fileBuffer.append(escapeHtml(file.getName()));
				fileBuffer.append("</a>");
			} else {
				fileBuffer.append(escapeHtml(file.getName()));
			}
			fileBuffer.append("</td>");
			fileBuffer.append("<td style='border-width:0px;'>");
			if (uploadFileBase.isDelete()
					&& !uploadFileBase.isToText()) { // 只读形式展现时不显示删除按钮
				fileBuffer
						.append("<img valign='bottonm' style='cursor:hand' src='"
								+ contentPath
								+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' ");
				String delTitle = Messages
						.getResourceString(deleteButtonTitleKey);
				if (delTitle == null) {
					delTitle = "删除";
				}
				fileBuffer.append("alt='" + delTitle
						+ "' border='0' onclick=\\\"" + filePrefix
						+ "delView('view" + file.getId() + "','"
						+ file.getId() + "')\\\" align='left'/>");
			}
			fileBuffer.append("</td>");
			fileBuffer.append("</tr>");
			fileBuffer.append("</tbody>");
			fileBuffer.append("</table>");
			// With a file, the cell is shown and its innerHTML is replaced; each step first checks
			// that the cell exists.
			ajaxValue.append("if(document.getElementById('" + filePrefix
					+ "fileBaseFileTd'))");
			ajaxValue.append("document.getElementById('" + filePrefix
					+ "fileBaseFileTd').style.cssText='display:block;"
					+ "border-width:0px;';");
			ajaxValue.append("if(document.getElementById('" + filePrefix
					+ "fileBaseFileTd'))");
			ajaxValue.append("document.getElementById('" + filePrefix
					+ "fileBaseFileTd').innerHTML=\""
					+ fileBuffer.toString() + "\";");
		} else {
			// Without a file, the cell is hidden and emptied, which matches the page-load hiding
			// of an empty cell.
			ajaxValue.append("if(document.getElementById('" + filePrefix
					+ "fileBaseFileTd'))");
			ajaxValue.append("document.getElementById('" + filePrefix
					+ "fileBaseFileTd').style.cssText='display:none;"
					+ "border-width:0px;';");
			ajaxValue.append("if(document.getElementById('" + filePrefix
					+ "fileBaseFileTd'))");
			ajaxValue.append("document.getElementById('" + filePrefix
					+ "fileBaseFileTd').innerHTML='';");
		}
		if (ajaxValue.length() > 0) {
			return ajaxValue.toString();
		}
		return "";
	}

	/**
	 * Checks mapping attributes only for type "encode" or "decode"; null, blank or any other type
	 * returns at once. For example, "encode" with a download component and a blank entity throws
	 * because of the entity check.
	 */
	public static void validateUploadFileBaseAttribute(
			FileUpload uploadFileBase, String type) {
		if (type == null) {
			return;
		}
		if (type.trim().length() == 0) {
			return;
		}
		if (!(type.equals("encode") || type.equals("decode"))) {
			return;
		}
		// Only encoding needs the file id, because the id column names the stored record in the
		// rendered links and requests.
		if (type.equals("encode")) {
			if (uploadFileBase.getFileId() == null
					|| uploadFileBase.getFileId().trim().length() == 0) {
				throw new RuntimeException(
						"The fileId of UploadFileBase not null!");
			}
		}

		if (type.equals("decode") || uploadFileBase.isDownload()) {
			if (uploadFileBase.getEntity() == null
					|| uploadFileBase.getEntity().trim().length() == 0) {
				throw new RuntimeException(
						"The entity of UploadFileBase not null!");
			}
		}

		if (uploadFileBase.getFileName() == null
				|| uploadFileBase.getFileName().trim().length() == 0) {
			throw new RuntimeException("The name of UploadFileBase not null!");
		}
		if (uploadFileBase.getLength() == null
				|| uploadFileBase.getLength().trim().length() == 0) {
			throw new RuntimeException("The length of UploadFileBase not null!");
		}
		// Blank contents are an error only for database storage (null or "db"). When contents are
		// given, the mapping type must be set as well.
		if (uploadFileBase.getContents() == null
				|| uploadFileBase.getContents().trim().length() == 0) {
			if (uploadFileBase.getStoreType() == null
					|| "db".equals(uploadFileBase.getStoreType())) {
				throw new RuntimeException(
						"The contents of UploadFileBase not null!");
			}
		} else {
			if (uploadFileBase.getType() == null
					|| uploadFileBase.getType().trim().length() == 0) {
				throw new RuntimeException("The type of UploadFileBase not null!");
			}
		}
	}

	/**
	 * Builds a query selecting the id and name columns of the entity, turns it into table and
	 * column names through convertHql, and runs it through DataService.
	 */
	private List getFileList(MultiFileUpload uploadFile) {
		String entityName = uploadFile.getEntity();
		String fileId = uploadFile.getFileId();
		String fileName = uploadFile.getFileName();
		uploadFile.getType();
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		StringBuffer hql = new StringBuffer();
		hql.append("select ");
		hql.append(fileId);
		hql.append(" ,");
		hql.append(fileName);
		hql.append(" ");
		hql.append(" from ");
		hql.append(entityName);
		String sql = convertHql(entityName, hql.toString());
		return dataService.querySqlList(sql, null, null);
	}

	/**
	 * Rewrites a simple HQL select into SQL using the Hibernate mapping. The entity name, then
	 * each property followed by a space, then the identifier are each replaced at their first
	 * occurrence. For example, "select id ,name  from Doc" becomes "select id ,name  from T_DOC ",
	 * then "select id ,NAME  from T_DOC ", then "select ID ,NAME  from T_DOC ".
	 */
	private String convertHql(String entityName, String hql) {
		if (hql == null) {
			return hql;
		}
		DASAgent.getFormDASService();
		// The "&" prefix asks Spring for the factory bean itself instead of the SessionFactory it
		// produces, which is needed to reach the Configuration.
		LocalSessionFactoryBean configBean = (LocalSessionFactoryBean) SpringAdapter
				.getBean("&sessionFactory");
		Configuration configuration = configBean.getConfiguration();
		PersistentClass persistentClass = configuration
				.getClassMapping(entityName);
		String tableName = persistentClass.getTable().getName();
		int entityIndex = hql.indexOf(entityName);
		hql = hql.substring(0, entityIndex) + tableName + " "
				+ hql.substring(entityIndex + entityName.length());
		Iterator propertyIterator = persistentClass.getPropertyIterator();
		HashMap colNames = new HashMap();
		while (propertyIterator.hasNext()) {
			Property property = (Property) propertyIterator.next();
			String propertyName = property.getName();
			Iterator colIter = property.getColumnIterator();
			// Only the first column of each property is used; the break leaves the loop after one
			// column.
			while (colIter.hasNext()) {
				Column col = (Column) colIter.next();
				col.getName();
				colNames.put(propertyName, col.getName());
				String name = propertyName + " ";
				int colIndex = hql.indexOf(name);
				if (colIndex >= 0) {
					hql = hql.substring(0, colIndex) + col.getName() + " "
							+ hql.substring(colIndex + name.length());
				}
				break;
			}
		}
		Property identifierProperty = persistentClass.getIdentifierProperty();
		Iterator keyIterator = identifierProperty.getColumnIterator();
		while (keyIterator.hasNext()) {
			Column col = (Column) keyIterator.next();
			col.getName();
			String name = identifierProperty.getName() + " ";
			// The identifier is searched without its trailing space but replaced as if the space
			// followed, so the match must be followed by exactly one character that is dropped.
			int colIndex = hql.indexOf(identifierProperty.getName());
			if (colIndex >= 0) {
				hql = hql.substring(0, colIndex) + col.getName() + " "
						+ hql.substring(colIndex + name.length());
			}
		}
		return hql;
	}
}

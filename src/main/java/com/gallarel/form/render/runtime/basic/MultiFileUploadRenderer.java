/*
 * Renders and decodes a multi-file upload form component. On submit, decode finds the multipart
 * request wrapper beneath any request wrappers and keeps each file field whose name starts with
 * the component's client id plus its file-id separator. It turns those uploads into MatrixFile
 * objects, writing them to disk under getFilePath when the store type is "file" and holding their
 * bytes otherwise; the list becomes the submitted value. A full render from encodeBegin emits
 * prefixed JavaScript helpers and an HTML table with the stored files, their download and delete
 * links, and a growable set of file inputs; an ajax refresh emits only the script from
 * encodeAjaxResponseValue that rewrites the stored-file cell. Element ids built from that same
 * prefix tie the script, the markup and the decoded field names together, and the ajax path reads
 * stored files with native SQL built by convertHql from the entity's Hibernate mapping.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.model.validator.ClientValidator;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.MultiFileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.validator.MValidator;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Keeps no fields; every method works from the component's attributes and the faces context, so
 * one instance can serve many components.
 */
public class MultiFileUploadRenderer extends BaseRenderer {

	/**
	 * Falls back to a built-in label when the resource bundle has no entry for the add button;
	 * getDeleteButtonTitle does the same for the delete icon's alt text.
	 */
	private String getAddButtonTitle() {
		String addTitle = Messages.getResourceString("matrix_uploadFile_addButtonTitle");
		if (addTitle == null) {
			addTitle = "添加";
		}
		return addTitle;
	}

	private String getDeleteButtonTitle() {
		String delTitle = Messages.getResourceString("matrix_uploadFile_deleteButtonTitle");
		if (delTitle == null) {
			delTitle = "删除";
		}
		return delTitle;
	}

	/**
	 * Resolves the directory where uploaded files are stored, always returning it with a trailing
	 * separator and creating it on disk if absent. A root starting with "$" is a literal
	 * file-system path with the "$" removed; any other root, or a sub path used alone, is mapped
	 * through ServletContext.getRealPath relative to the web application. Example: root
	 * "$/data/att" with sub path "forms" gives "/data/att/forms/"; no root and no sub path give
	 * the real path of "/upload/".
	 */
	private String getFilePath(MFacesContext context, MUIComponent component) {
		MultiFileUpload uploadFile = (MultiFileUpload) component;
		String rootPath = uploadFile.getFileRootPath();
		// A blank component root falls back to the form-wide upload path from the form properties.
		if (rootPath == null || rootPath.trim().length() == 0) {
			rootPath = MFormContext.getFormProperties().getFileUploadPath();
		}
		rootPath = RenderKitUtils.resolvePlaceholders(rootPath);

		String subPath = uploadFile.getFileSubPath();
		subPath = RenderKitUtils.resolvePlaceholders(subPath);

		if (rootPath != null && rootPath.trim().length() != 0) {
			if (!rootPath.startsWith("$")) {
				rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath(rootPath);
			} else {
				rootPath = rootPath.substring(1);
			}
			if (subPath != null && subPath.trim().length() > 0) {
				// A single "/" is inserted only when neither side already has a separator, so "/a"
				// plus "b" becomes "/a/b", while "/a/" plus "b" is simply joined to "/a/b".
				if (!rootPath.endsWith("\\") && !rootPath.endsWith("/") && !subPath.startsWith("\\") && !subPath.startsWith("/")) {
					subPath = "/" + subPath;
				}
				rootPath = new StringBuilder(rootPath).append(subPath).toString();
			}
		} else {
			if (subPath != null && subPath.trim().length() > 0) {
				if (!subPath.startsWith("\\") && !subPath.startsWith("/")) {
					subPath = "/" + subPath;
				}
				// Without a root, the sub path is made context-relative with a leading "/" before
				// getRealPath resolves it.
				rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath(subPath);
			} else {
				rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath("/upload/");
			}
		}

		// getRealPath returns null when the container cannot map the path to the file system; the
		// default "/upload/" folder is then tried instead.
		if (rootPath == null) {
			rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath("/upload/");
		}
		// Callers append a file name straight onto the result, so a trailing separator is required
		// here.
		if (!rootPath.endsWith("\\") && !rootPath.endsWith("/")) {
			rootPath = new StringBuilder(rootPath).append("/").toString();
		}
		// mkdirs creates missing parent folders as well, so the later createNewFile in decode
		// finds the directory in place.
		File baseFile = new File(rootPath);
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
		baseFile = null;

		return rootPath;
	}

	/**
	 * Builds the submitted value as a list of MatrixFile, one per non-empty file field of this
	 * component. Without a multipart wrapper in the request the list stays empty; if any faces
	 * message exists after validation the method returns without setting a submitted value at all;
	 * an exception part way through queues message 323 and still submits the files collected so
	 * far.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		MultiFileUpload uploadFile = (MultiFileUpload) component;
		List<MatrixFile> returnList = new ArrayList<MatrixFile>();
		MultipartRequestWrapper mpReq;
		try {

			if (context.getExternalContext().getRequest() instanceof ServletRequest) {
				ServletRequest multipartRequest = (ServletRequest) context.getExternalContext().getRequest();
				// Peels servlet request wrappers one layer at a time until the multipart wrapper
				// is found; a request that is neither that wrapper nor an
				// HttpServletRequestWrapper ends the search with null.
				while (multipartRequest != null && !(multipartRequest instanceof MultipartRequestWrapper)) {
					if (multipartRequest instanceof HttpServletRequestWrapper) {
						multipartRequest = ((HttpServletRequestWrapper) multipartRequest).getRequest();
					} else {
						multipartRequest = null;
					}
				}
				if (multipartRequest != null) {
					mpReq = (MultipartRequestWrapper) multipartRequest;
					uploadFile.validateUploadFile(context, mpReq);
					// Every queued message in the context counts, not only those for this
					// component, so an error raised earlier in the request for another component
					// also stops the upload from being read.
					if (context.getMessages() == null || !context.getMessages().hasNext()) {

						Map fileItems = mpReq.getFileItems();
						// The rendered inputs are named this prefix plus a row number, prefix+"0"
						// for the server-rendered row and prefix+"1" onward for rows added in the
						// browser, so only fields starting with it belong to this component.
						String filePrefix = new StringBuilder(uploadFile.getClientId(context)).append(uploadFile.getFileIdSeparator()).toString();
						Iterator iter = fileItems.values().iterator();

						while (iter.hasNext()) {
							FileItem fileItem = (FileItem) iter.next();
							if (fileItem != null) {
								String fieldName = fileItem.getFieldName();
								// indexOf(...)==0 is a starts-with test; a field that merely
								// contains the prefix further in is ignored.
								if (fieldName != null && fieldName.trim().length() != 0 && fieldName.indexOf(filePrefix) == 0) {
									String name = fileItem.getName();
									// An empty file name means the input was left blank, so no
									// MatrixFile is made for it.
									if (name != null && name.trim().length() != 0) {
										// Strips a Windows-style directory sent with the name:
										// "C:\docs\a.txt" becomes "a.txt". The extension is the
										// text after the last dot, so "x.tar.gz" gives "gz", and a
										// name without a dot leaves the type null.
										name = name.substring(name.lastIndexOf("\\") + 1);
										String fileType = null;
										if (name.indexOf(".") != -1) {
											fileType = name.substring(name.lastIndexOf(".") + 1);
										}
										Long fileSize = fileItem.getSize();

										MatrixFile file = new MatrixFile();
										file.setName(name);
										file.setLength(fileSize);
										file.setType(fileType);
										// The random UUID is the file's id and, for file storage,
										// also its name on disk, so two uploads with the same
										// original name never overwrite each other.
										String uuid = UUID.randomUUID().toString();
										file.setId(uuid);

										// The store type decides where the bytes go: "file" writes
										// them to disk, while "db", any other value or null keeps
										// them in memory on the MatrixFile.
										if ("file".equals(uploadFile.getStoreType())) {

											// The storage folder is resolved again for each file
											// and created if needed.
											String filePath = getFilePath(context, component);
											// a page that the server would run is not stored
											if (com.gallarel.form.render.runtime.html5.basic.FileUploadRenderer.isServerPage((ServletContext) context.getExternalContext().getContext(), filePath, fileType)) {
												// The rejected file is skipped with continue but the
												// loop goes on, so the other files are still
												// collected; the component is marked invalid and an
												// error naming the extension is queued.
												uploadFile.setValid(false);
												String messageStr = fileType + Messages.getResourceString("matrix_uploadFile_typeText1");
												context.addMessage("", new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr, messageStr));
												continue;
											}
											// Disk name is folder + UUID + "." + extension, for
											// example ".../upload/<uuid>.txt"; with no extension
											// only the UUID is used.
											String fileName = new StringBuilder(filePath).append(uuid).toString();
											if (fileType != null && fileType.trim().length() > 0) {
												fileName = new StringBuilder(fileName).append(".").append(fileType).toString();
											}
											File newFile = new File(fileName);
											// A file already at that name is removed first so the
											// write starts from an empty file.
											if (newFile.exists()) {
												newFile.delete();
											}
											newFile.createNewFile();
											try {
												fileItem.write(newFile);
											} catch (IOException ex) {
												// A failed write queues message 323; the MatrixFile
												// is still added to the list below, without
												// contents.
												MessageHelper.addMsg(323);
												ex.printStackTrace();

											} finally {
												newFile = null;
											}
										} else if ("db".equals(uploadFile.getStoreType())) {
											byte[] contents = fileItem.get();
											file.setContents(contents);
										} else {
											byte[] contents = fileItem.get();
											file.setContents(contents);
										}
										returnList.add(file);
									}
								}
							}
						}
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			MessageHelper.addMsg(323);
			e.printStackTrace();
		}
		
		// Reached after a full read, when the request is not multipart, or after a caught
		// exception; in each case the list gathered so far, possibly empty, becomes the submitted
		// value.
		this.setSubmittedValue(component, returnList);

	}

	/**
	 * Only MUIInput components can hold a submitted value; for any other component the value is
	 * dropped.
	 */
	public void setSubmittedValue(MUIComponent component, Object value) {
		if (component instanceof MUIInput) {
			((MUIInput) component).setSubmittedValue(value);
		}
	}

	/**
	 * Writes nothing when the component is not to be rendered. An ajax request that refreshes this
	 * component receives only the script rewriting the stored-file cell, wrapped by writeAjaxStart
	 * and writeAjaxEnd; other ajax requests receive nothing. A full request writes JavaScript
	 * helpers to the script writer and the markup to the response writer.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

		if (!rendered) {
			return;
		}

		MultiFileUpload uploadFile = (MultiFileUpload) component;
		String uploadFileId = uploadFile.getClientId(context);
		// Every id below starts with this prefix: prefix+"0" is the first file input,
		// prefix+"cod0" its table row and prefix+"fileTd" the cell holding stored files, and the
		// generated functions and decode look them up by these exact names.
		String filePrefix = new StringBuilder(uploadFileId).append(uploadFile.getFileIdSeparator()).toString();
		String firstFileId = new StringBuilder(filePrefix).append("0").toString();
		String fileTd = new StringBuilder(filePrefix).append("fileTd").toString();
		String firstCodId = new StringBuilder(filePrefix).append("cod0").toString();

		validateUploadFileAttribute(uploadFile, "");

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		String contentPath = context.getExternalContext().getRequestContextPath();

		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			this.writeAjaxStart(jsWriter);

			String ajaxValue = "";
			ajaxValue = encodeAjaxResponseValue(context, uploadFile);

			jsWriter.write(ajaxValue);

			writeAjaxEnd(jsWriter);
		} else {
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);

			jsWriter.write("<script>");

			// annexSize defaults to 16 when unset and is passed to the client size check; a null
			// annexNum becomes 0, which the generated addCondition reads as no limit on rows.
			long annexSize = 16;
			if (uploadFile.getAnnexSize() != null) {
				annexSize = uploadFile.getAnnexSize();
			}
			jsWriter.write("var " + filePrefix + "annexNum =" + (uploadFile.getAnnexNum() == null ? 0 : uploadFile.getAnnexNum()) + ";");
			jsWriter.write("var " + filePrefix + "annexSize =" + annexSize + ";");

			String annexType = uploadFile.getAnnexType();
			if (annexType == null) {
				// Default list of allowed extensions passed to Matrix.validateUploadFileType when
				// the component sets none.
				annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pptx,pdf,xls,xlsx,mpp";
			}
			jsWriter.write("var " + filePrefix + "annexType ='" + annexType + "';");
			// maxTest counts the file-input rows shown and starts at 1 for the server-rendered
			// row; newIndex supplies the next row number, so added rows are numbered 1, 2, 3 even
			// after deletions.
			jsWriter.write("var " + filePrefix + "maxTest =1;");
			jsWriter.write("var " + filePrefix + "newIndex =1;");
			// firstFile and firstCodId track the row that carries no delete icon; when that row is
			// deleted, firstFile turns true so the next added row takes its place without an icon.
			jsWriter.write("var " + filePrefix + "firstFile = false;");

			jsWriter.write("var " + filePrefix + "firstCodId = '" + firstCodId + "';");
			jsWriter.write("var " + filePrefix + "delRowId = '';");

			jsWriter.write("function " + filePrefix + "addCondition()");

			jsWriter.write("{");
			// With annexNum 3, maxTest goes from 1 to 2 on the first click and from 2 to 3 on the
			// second; the third click finds 3<3 false and shows the limit warning instead.
			jsWriter.write("if(" + filePrefix + "annexNum==0 || " + filePrefix + "maxTest<" + filePrefix + "annexNum){");

			jsWriter.write(new StringBuilder(filePrefix).append("maxTest++;").toString());
			jsWriter.write("var tbl = document.getElementById(\"" + filePrefix + "conditionTab\");");
			jsWriter.write("var rowIndex = tbl.tBodies[0].rows.length;");
			jsWriter.write("var nextRow = " + filePrefix + "newIndex++;");
			jsWriter.write("var row = tbl.tBodies[0].insertRow(rowIndex);");

			jsWriter.write("row.setAttribute('id', '" + filePrefix + "cod'+nextRow);");

			jsWriter.write("var celObj1=row.insertCell(0);");
			jsWriter.write("celObj1.align=\"center\";");
			jsWriter.write("celObj1.style.border=\"0px;\";");
			jsWriter.write("celObj1.setAttribute('style','border-width:0px;');");
			// The new input's id and name are prefix plus row number, the same pattern decode uses
			// to pick this component's fields, and its change handler runs the type and size
			// check.
			jsWriter.write("celObj1.innerHTML=\"<input type='file' id ='" + filePrefix + "\" + nextRow + \"' name ='" + filePrefix
					+ "\" + nextRow + \"' size=30 onChange=" + filePrefix + "validateUploadFile(this,'" + filePrefix + "\" + nextRow + \"'," + filePrefix
					+ "annexSize)>\";");

			jsWriter.write("var celObj4=row.insertCell(1);");
			jsWriter.write("celObj4.style.border=\"0px;\";");
			jsWriter.write("celObj4.setAttribute('style','border-width:0px;');");
			jsWriter.write("celObj4.align=\"center\";");

			// maxTest==1 after the increment means this is the only row left, which happens when
			// every earlier row was deleted.
			jsWriter.write("if(" + filePrefix + "maxTest==1 || " + filePrefix + "firstFile){");
			jsWriter.write("celObj4.innerHTML=\"&nbsp;\";");
			jsWriter.write(new StringBuilder(filePrefix).append("firstFile = false;").toString());
			jsWriter.write(new StringBuilder(filePrefix).append("firstCodId = '").append(filePrefix).append("cod'+nextRow;").toString());
			jsWriter.write("}else{");
			jsWriter.write("celObj4.innerHTML=\"&nbsp;<img valign='bottom' STYLE='cursor:hand' src='" + contentPath
					+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' alt='" + getDeleteButtonTitle() + "' border='0' onClick=" + filePrefix
					+ "delCondition('" + filePrefix + "cod\"+nextRow+\"')>\";");
			jsWriter.write("}");
			jsWriter.write("}else{");

			jsWriter.write(new StringBuilder(filePrefix).append("showMessage('").append(Messages.getResourceString("matrix_uploadFile_numText1"))
					.append((uploadFile.getAnnexNum() == null ? 0 : uploadFile.getAnnexNum())).append(Messages.getResourceString("matrix_uploadFile_numText2")).append("');").toString());

			jsWriter.write("}");

			jsWriter.write("return false;}");

			jsWriter.write("function " + filePrefix + "delCondition(rowId)");
			jsWriter.write("{");
			// Deleting the row recorded as first sets firstFile so the next added row becomes
			// first again.
			jsWriter.write("if(rowId==" + filePrefix + "firstCodId)" + filePrefix + "firstFile = true;");
			jsWriter.write("if(" + filePrefix + "maxTest>0){");
			jsWriter.write(new StringBuilder(filePrefix).append("maxTest--;").toString());
			jsWriter.write("}");
			jsWriter.write("var tabObj = document.getElementById(\"" + filePrefix + "conditionTab\");");
			jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
			jsWriter.write("if(tabObj.tBodies[0].rows[j].id==rowId){");
			jsWriter.write("tabObj.deleteRow(j);");
			jsWriter.write("break;");
			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write("}");

			jsWriter.write("function " + filePrefix + "showMessage(msg){");
			jsWriter.write("isc.warn(msg);");
			jsWriter.write("}");

			// Checks a chosen file. On an extension outside annexType it warns, removes that row
			// and adds an empty one in its place so the rejected choice is not submitted; the size
			// check is emitted only if annexSize was positive at render time.
			jsWriter.write("function " + filePrefix + "validateUploadFile(target,vId,maxSize){");
			jsWriter.write("var vObj = document.getElementById(vId);");
			jsWriter.write("var filePath = vObj.value;");
			jsWriter.write("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");

			// Derives the row id from the input id: input prefix+"2" maps to row prefix+"cod2".
			jsWriter.write("var fileIndex =  vId.replace(\"" + filePrefix + "\",\"\");");
			jsWriter.write("var delRowId = \"" + filePrefix + "cod\"+fileIndex;");

			jsWriter.write(new StringBuilder(filePrefix).append("delRowId = delRowId;").toString());

			jsWriter.write("if(!Matrix.validateUploadFileType(vId," + filePrefix + "annexType)){");

			jsWriter.write(new StringBuilder(filePrefix).append("showMessage(fileType+'").append(Messages.getResourceString("matrix_uploadFile_typeText1")).append("');").toString());
			jsWriter.write(new StringBuilder(filePrefix).append("delCondition(delRowId);").toString());
			jsWriter.write(new StringBuilder(filePrefix).append("addCondition();").toString());

			jsWriter.write("return false;");
			jsWriter.write("}");

			if (annexSize > 0) {
				jsWriter.write("Matrix.validateFileSize(target,vId, maxSize);");
			}
			jsWriter.write("}");

			// Asks uploadFileHelperServlet to delete one stored file, then removes its row from
			// viewTab; once viewTab is empty, the whole prefix+"fileTr1" row holding it is removed
			// too. The request carries the entity, the field names, the store type and either the
			// contents field name or the encoded storage folder.
			jsWriter.write("function " + filePrefix + "delView(rowId,fileId)");

			jsWriter.write("{");
			jsWriter.write("RPCManager.sendRequest({httpMethod:\"POST\",");
			jsWriter.write("actionURL:'" + contentPath + "/uploadFileHelperServlet',");
			jsWriter.write("params:{entity:'" + uploadFile.getEntity() + "',name:'" + uploadFile.getFileName() + "',id:'" + uploadFile.getFileId()
					+ "',mappingType:'" + uploadFile.getType() + "',type:'delete',idValue:fileId");
			// A null store type is treated like "db" here, as in validateUploadFileAttribute,
			// which then demands a contents field.
			if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
				jsWriter.write(",contents:'" + uploadFile.getContents() + "'");
			}
			jsWriter.write(",storeType:'" + uploadFile.getStoreType() + "'");
			if ("file".equals(uploadFile.getStoreType())) {
				jsWriter.write(",filePath:'" + URLEncoder.encode(getFilePath(context, component)) + "'");
			}

			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write(");");

			jsWriter.write("var tabObj = document.getElementById(\"" + filePrefix + "viewTab\");");
			jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
			jsWriter.write("if(tabObj.tBodies[0].rows[j].id==rowId){");

			jsWriter.write("tabObj.deleteRow(j);");
			jsWriter.write("break;");
			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write("if(tabObj.tBodies[0].rows.length==0){");

			jsWriter.write("var tabObj1 = document.getElementById(\"" + filePrefix + "fileTab" + "\");");
			jsWriter.write("for(j=0;j<=tabObj1.tBodies[0].rows.length;j++){");
			jsWriter.write("if(tabObj1.tBodies[0].rows[j].id==\"" + filePrefix + "fileTr1\"){");
			jsWriter.write("tabObj1.deleteRow(j);");
			jsWriter.write("break;");
			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write("}");

			jsWriter.write("}");

			// Requests a download of one stored file from the same servlet as delView, but sends
			// the file's id value as id and leaves out mappingType and idValue.
			jsWriter.write("function " + filePrefix + "downLoadMatrixFile(fileId)");
			jsWriter.write("{");
			jsWriter.write("RPCManager.sendRequest({httpMethod:\"POST\",");
			jsWriter.write("actionURL:'" + contentPath + "/uploadFileHelperServlet',");
			jsWriter.write("params:{entity:'" + uploadFile.getEntity() + "',name:'" + uploadFile.getFileName() + "',id:fileId,type:'downLoad'");

			if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
				jsWriter.write(",contents:'" + uploadFile.getContents() + "'");
			}
			jsWriter.write(",storeType:'" + uploadFile.getStoreType() + "'");
			if ("file".equals(uploadFile.getStoreType())) {
				jsWriter.write(",filePath:'" + URLEncoder.encode(getFilePath(context, component)) + "'");
			}

			jsWriter.write("}");
			jsWriter.write("}");
			jsWriter.write(");");
			jsWriter.write("}");

			// Once the page loads, the stored-file cell is hidden if it rendered empty, so an
			// empty list takes no space.
			jsWriter.write("isc.Page.setEvent(\"load\",");
			jsWriter.write(
					"\"if(document.getElementById('" + fileTd + "')&&document.getElementById('" + fileTd + "').innerHTML==''){document.getElementById('" + fileTd
					+ "').style.cssText='display:none;border-width:0px;';}\",isc.Page.FIRE_ONCE);");
			jsWriter.write("</script>");

			writer.startElement("div", component);
			writer.writeAttribute("id", new StringBuilder(uploadFile.getClientId(context)).append("Div").toString(), null);
			writer.writeAttribute("style", uploadFile.getStyle(), null);

			writer.startElement("table", component);
			writer.writeAttribute("border", "0", null);
			writer.writeAttribute("id", new StringBuilder(filePrefix).append("fileTab").toString(), null);
			writer.startElement("tbody", component);

			// When the component is editable and required, a hidden input marked comType
			// "checkFile" carries the first file input's id and the prefix; it gets a fresh random
			// id on each render.
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
			if (canEdit && isRequired) {
				writer.startElement("input", component);
				writer.writeAttribute("id", UUID.randomUUID().toString(), null);
				writer.writeAttribute("comType", "checkFile", null);
				writer.writeAttribute("fileId", firstFileId, null);
				writer.writeAttribute("filePrefix", filePrefix, null);
				writer.writeAttribute("title", component.getName(), null);
				writer.writeAttribute("style", "display:none", null);
				writer.endElement("input");
			}

			boolean isExistFile = false;
			// The fileTr1 row and fileTd cell are written whenever displayData is on, even with no
			// stored files, so delView and the ajax refresh can find them.
			if (uploadFile.isDisplayData()) {

				// Stored files arrive here as MatrixFile objects, while the ajax path reads rows
				// of id and name through getFileList.
				List fileList = CommonDBServiceProxy.getInstance().getUploadFileData(uploadFile);
				if (fileList.size() > 0) {
					// isExistFile later keeps the required attribute off the first input, so a
					// component that already has stored files does not demand a new upload.
					isExistFile = true;
				}

				writer.startElement("tr", component);
				writer.writeAttribute("id", new StringBuilder(filePrefix).append("fileTr1").toString(), null);
				writer.startElement("td", component);
				writer.writeAttribute("id", fileTd, null);
				writer.writeAttribute("style", "border-width:0px;hight:0px;", null);
				writer.writeAttribute("align", "left", null);
				if (fileList != null && fileList.size() > 0) {
					writer.startElement("table", component);
					writer.writeAttribute("id", new StringBuilder(filePrefix).append("viewTab").toString(), null);
					writer.writeAttribute("border", "0", null);
					writer.writeAttribute("align", "left", null);
					writer.writeAttribute("width", "100%", null);
					writer.writeAttribute("cellpadding", "0", null);
					writer.writeAttribute("cellspacing", "0", null);
					writer.startElement("tbody", component);
					Iterator iter = fileList.iterator();
					while (iter.hasNext()) {
						MatrixFile file = (MatrixFile) iter.next();
						writer.startElement("tr", component);
						// Row id "view" + file id matches the first argument the delete icon
						// passes to delView.
						writer.writeAttribute("id", "view" + file.getId(), null);
						writer.startElement("td", component);
						writer.writeAttribute("style", "border-width:0px", null);
						writer.writeAttribute("align", "left", null);
						if (uploadFile.isDownload()) {
							writer.startElement("a", component);
							// Link parameters: the entity, the name, mapping type and id field
							// names, the file's id value, the store type, and either the contents
							// field (null or "db" store) or the URL-encoded storage folder ("file"
							// store).
							String downloadUrl = new StringBuilder(contentPath).append("/uploadFileHelperServlet?").toString();
							downloadUrl = new StringBuilder(downloadUrl).append("entity=").append(uploadFile.getEntity()).toString();
							downloadUrl = new StringBuilder(downloadUrl).append("&name=").append(uploadFile.getFileName()).toString();
							downloadUrl = new StringBuilder(downloadUrl).append("&mappingType=").append(uploadFile.getType()).toString();
							if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
								downloadUrl = new StringBuilder(downloadUrl).append("&contents=").append(uploadFile.getContents()).toString();
							}
							downloadUrl = new StringBuilder(downloadUrl).append("&id=").append(uploadFile.getFileId()).toString();
							downloadUrl = new StringBuilder(downloadUrl).append("&idValue=").append(file.getId()).toString();
							downloadUrl = new StringBuilder(downloadUrl).append("&type=downLoad").toString();
							downloadUrl = new StringBuilder(downloadUrl).append("&storeType=").append(uploadFile.getStoreType()).toString();
							if ("file".equals(uploadFile.getStoreType())) {
								downloadUrl = new StringBuilder(downloadUrl).append("&filePath=").append(URLEncoder.encode(getFilePath(context, component))).toString();
							}

							writer.writeAttribute("href", downloadUrl, null);
							writer.write(escapeHtml(file.getName()));
							writer.endElement("a");
						}else{
							writer.write(escapeHtml(file.getName()));
						}
						// The delete icon needs all three: an editable component, isDelete on and
						// isToText off.
						if (canEdit) {
							if (uploadFile.isDelete()) {
								if (!uploadFile.isToText()) {
									writer.startElement("img", component);
									writer.writeAttribute("valign", "bottom", null);
									writer.writeAttribute("STYLE", "cursor:hand", null);
									writer.writeAttribute("src", new StringBuilder(contentPath)
											.append("/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png").toString(), null);
									writer.writeAttribute("alt", getDeleteButtonTitle(), null);
									writer.writeAttribute("border", "0", null);
									writer.writeAttribute("onClick", new StringBuilder(filePrefix).append("delView('view").append(file.getId()).append("','").append(file.getId()).append("')")
											.toString(), null);
									writer.endElement("img");
								}
							}
						}

						writer.endElement("td");
						writer.endElement("tr");
					}
					writer.endElement("tbody");
					writer.endElement("table");
				}
				writer.endElement("td");
				writer.endElement("tr");
			}

			// The upload area, with its first input, the add button and the limits note, appears
			// only when editable, isUploadAgain is on and isToText is off.
			if (canEdit) {
				if (uploadFile.isUploadAgain()) {
					if (!uploadFile.isToText()) {
						writer.startElement("tr", component);
						writer.startElement("td", component);
						writer.writeAttribute("style", "border-width:0px", null);
						writer.startElement("table", component);
						writer.writeAttribute("id", new StringBuilder(filePrefix).append("conditionTab").toString(), null);
						writer.writeAttribute("border", "0", null);
						writer.writeAttribute("width", "100%", null);
						writer.writeAttribute("align", "center", null);
						writer.writeAttribute("cellpadding", "0", null);
						writer.writeAttribute("cellspacing", "0", null);
						writer.startElement("tbody", component);

						writer.startElement("tr", component);
						writer.writeAttribute("id", firstCodId, null);
						writer.startElement("td", component);
						writer.writeAttribute("style", "border-width:0px", null);
						writer.writeAttribute("align", "center", null);

						writer.startElement("input", component);
						writer.writeAttribute("id", firstFileId, null);
						writer.writeAttribute("name", firstFileId, null);
						writer.writeAttribute("type", "file", null);

						// The native required attribute is set only when the component is required
						// and no stored file was listed above.
						if (uploadFile.isRequired() && !isExistFile) {
							writer.writeAttribute("required", "true", null);
							writer.writeAttribute("title", component.getName(), null);
						}
						// The first input passes the literal annexSize number, while rows added in
						// the browser pass the prefix+annexSize variable; both hold the same
						// value.
						writer.writeAttribute("onchange", filePrefix + "validateUploadFile(this,'" + firstFileId + "', " + annexSize + ")", null);
						writer.writeAttribute("size", "30", null);
						writer.endElement("input");
						writer.endElement("td");
						writer.endElement("tr");
						writer.endElement("tbody");
						writer.endElement("table");
						writer.endElement("td");
						writer.endElement("tr");

						writer.startElement("tr", component);
						writer.startElement("td", component);
						writer.writeAttribute("style", "border-width:0px", null);

						jsWriter.write("<script>");

						jsWriter.write("isc.Button.create({");
						// The button's ID goes through getMatrixComponentID; clicking it runs the
						// prefixed addCondition.
						jsWriter.write("ID:\"" + RenderKitUtils.getMatrixComponentID(new StringBuilder(filePrefix).append("addButton").toString()) + "\"");
						jsWriter.write(",position:\"relative\"");
						jsWriter.write(",name:\"" + filePrefix + "addButton\"");
						jsWriter.write(",title:\"" + getAddButtonTitle() + "\"");
						jsWriter.write(",click:\"" + filePrefix + "addCondition();\"");
						jsWriter.write("});");
						jsWriter.write("</script>");

						if (uploadFile.isDisplayMsg()) {
							writer.startElement("FONT", component);
							writer.writeAttribute("color", "red", null);

							// Each limit is printed only if the component itself sets it; the
							// script defaults for size and type are not shown here.
							if (uploadFile.getAnnexSize() != null || uploadFile.getAnnexType() != null) {
								if (uploadFile.getAnnexSize() != null) {
									writer.write("(" + Messages.getResourceString("matrix_uploadFile_max") + uploadFile.getAnnexSize()
											+ Messages.getResourceString("matrix_uploadFile_unit"));
								}
								if (uploadFile.getAnnexType() != null) {
									writer.write("," + Messages.getResourceString("matrix_uploadFile_type") + uploadFile.getAnnexType() + ")");
								}
							}
							writer.endElement("FONT");
						}
						writer.endElement("td");
						writer.endElement("tr");
					}
				}
			}

			writer.endElement("tbody");
			writer.endElement("table");
			writer.endElement("div");
		}
	}

	/**
	 * 通过MultiFileUploadConverter转换提交数据
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue) throws MConverterException {
		return new MultiFileUploadConverter().getAsObject(context, component, "");
	}

	/**
	 * Returns the script that replaces the contents of the existing-file cell on an ajax refresh,
	 * or "" when displayData is off. The prefix here is built from getClientId(), as in the full
	 * render, so the element ids match.
	 */
	public String encodeAjaxResponseValue(MFacesContext context, MultiFileUpload uploadFile) {
		StringBuffer ajaxValue = new StringBuffer();
		StringBuffer fileBuffer = new StringBuffer();
		String uploadFileId = uploadFile.getClientId(context);
		String filePrefix = uploadFileId + uploadFile.getFileIdSeparator();
		String fileTd = new StringBuilder(filePrefix).append("fileTd").toString();

		String contentPath = context.getExternalContext().getRequestContextPath();
		if (uploadFile.isDisplayData()) {
			// getFileList returns raw rows: element 0 is the id value and element 1 the file name.
			List fileList = getFileList(uploadFile);
			if (fileList != null && fileList.size() > 0) {

				// The markup is built as text because the returned script inserts it through
				// innerHTML.
				fileBuffer.append("<table id=" + filePrefix + "viewTab border='0' align='left' cellpadding='0' cellspacing='0' >");
				fileBuffer.append("<tbody>");
				Iterator iter = fileList.iterator();
				while (iter.hasNext()) {
					Object[] file = (Object[]) iter.next();
					String fileId = (String) file[0];
					String fileName = escapeHtml((String) file[1]);
					fileBuffer.append("<tr id='view" + fileId + "'>");
					fileBuffer.append("<td style='border-width:0px;' align='left' >");
					if (uploadFile.isDownload()) {
						String downloadUrl = new StringBuilder(contentPath).append("/uploadFileHelperServlet?").toString();
						downloadUrl = new StringBuilder(downloadUrl).append("entity=").append(uploadFile.getEntity()).toString();
						downloadUrl = new StringBuilder(downloadUrl).append("&name=").append(uploadFile.getFileName()).toString();
						downloadUrl = new StringBuilder(downloadUrl).append("&mappingType=").append(uploadFile.getType()).toString();
						if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
							downloadUrl = new StringBuilder(downloadUrl).append("&contents=").append(uploadFile.getContents()).toString();
						}
						downloadUrl = new StringBuilder(downloadUrl).append("&id=").append(uploadFile.getFileId()).toString();
						downloadUrl = new StringBuilder(downloadUrl).append("&idValue=").append(fileId).toString();
						downloadUrl = new StringBuilder(downloadUrl).append("&type=downLoad").toString();
						downloadUrl = new StringBuilder(downloadUrl).append("&storeType=").append(uploadFile.getStoreType()).toString();
						if ("file".equals(uploadFile.getStoreType())) {
							downloadUrl = new StringBuilder(downloadUrl).append("&filePath=").append(URLEncoder.encode(getFilePath(context, uploadFile))).toString();
						}
						fileBuffer.append("<a href='" + downloadUrl + "' >");
						fileBuffer.append(fileName);
						fileBuffer.append("</a>");
					} else {
						fileBuffer.append(fileName);
					}
					if (uploadFile.isDelete()) {
						if (!uploadFile.isToText()) {
							fileBuffer.append("<img valign='bottonm' style='cursor:hand' src='" + contentPath
									+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' ");
							// The onclick value is written as \" so it survives inside the
							// double-quoted JavaScript string the table is wrapped in below; other
							// attributes use single quotes for the same reason.
							fileBuffer.append("alt='" + getDeleteButtonTitle() + "' border='0' onclick=\\\"" + filePrefix + "delView('view" + fileId
									+ "','" + fileId + "')\\\" />");
						}
					}

					fileBuffer.append("</td>");
					fileBuffer.append("</tr>");
				}
				fileBuffer.append("</tbody>");
				fileBuffer.append("</table>");

				// Shows the cell and replaces its contents; each statement is guarded so the
				// script does nothing when the cell is not on the page.
				ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
				ajaxValue.append("document.getElementById('" + fileTd + "').style.cssText='display:block;border-width:0px;';");
				ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
				ajaxValue.append("document.getElementById('" + fileTd + "').innerHTML=\"" + fileBuffer.toString() + "\";");
			} else {
				// With no stored files the cell is hidden and emptied, matching the page-load rule
				// of the full render.
				ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
				ajaxValue.append("document.getElementById('" + fileTd + "').style.cssText='display:none;border-width:0px;';");
				ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
				ajaxValue.append("document.getElementById('" + fileTd + "').innerHTML='';");
			}
		}

		if (ajaxValue.length() > 0) {
			return ajaxValue.toString();
		} else {
			return "";
		}
	}

	// 文件名会拼进HTML与JS字符串，需转义
	private static String escapeHtml(String text) {
		// Null passes through unchanged. "&" is replaced first so the entities added by later
		// replacements are not escaped twice: "a<b&c" becomes "a&lt;b&amp;c".
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Checks the component's configuration for a phase and throws a RuntimeException naming the
	 * first missing attribute. A null, blank or unknown type returns without any check. "encode"
	 * requires fileId; "decode", or either type with download on, requires entity; both then
	 * require name and length, require contents when the store type is null or "db", and require
	 * type whenever contents is set.
	 */
	public static void validateUploadFileAttribute(MultiFileUpload uploadFile, String type) {
		if (type == null) {
			return;
		}
		if (type.trim().length() == 0 || !(type.equals("encode") || type.equals("decode"))) {
			return;
		}

		if (type.equals("encode")) {
			if (uploadFile.getFileId() == null || uploadFile.getFileId().trim().length() == 0) {
				throw new RuntimeException("The fileId of UploadFile not null!");
			}
		}
		if (type.equals("decode") || uploadFile.isDownload()) {
			if (uploadFile.getEntity() == null || uploadFile.getEntity().trim().length() == 0) {
				throw new RuntimeException("The entity of UploadFile not null!");
			}
		}
		if (uploadFile.getFileName() == null || uploadFile.getFileName().trim().length() == 0) {
			throw new RuntimeException("The name of UploadFile not null!");
		}

		if (uploadFile.getLength() == null || uploadFile.getLength().trim().length() == 0) {
			throw new RuntimeException("The length of UploadFile not null!");
		}

		if (uploadFile.getContents() == null || uploadFile.getContents().trim().length() == 0) {
			if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
				throw new RuntimeException("The contents of UploadFile not null!");
			}
		} else {
			if (uploadFile.getType() == null || uploadFile.getType().trim().length() == 0) {
				throw new RuntimeException("The type of UploadFile not null!");
			}
		}
	}

	/**
	 * Reports whether any of the component's validators is a ClientValidator, stopping at the
	 * first one found.
	 */
	private boolean hasClientValidator(MultiFileUpload component) {
		boolean result = false;
		for (MValidator v : component.getValidators()) {
			if (v instanceof ClientValidator) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Lists stored files for the ajax refresh by selecting the fileId and fileName properties of
	 * the configured entity, translating that to table and column names with convertHql and
	 * running it as native SQL with no parameters. Every row of the table is returned.
	 */
	private List getFileList(MultiFileUpload uploadFile) {
		String entityName = uploadFile.getEntity();
		String fileId = uploadFile.getFileId();
		String fileName = uploadFile.getFileName();
		uploadFile.getType();

		DataService dataService = (DataService) MFormContext.getService("DataService");

		StringBuffer hql = new StringBuffer();
		hql.append("select ");
		hql.append(fileId);
		hql.append(" ,");
		hql.append(fileName).append(" ");
		hql.append(" from ");
		hql.append(entityName);

		String sql = convertHql(entityName, hql.toString());

		return dataService.querySqlList(sql, null, null);

	}

	/**
	 * Rewrites an HQL-style query into SQL using the Hibernate mapping of entityName; a null query
	 * is returned as is. The "&sessionFactory" bean name asks Spring for the
	 * LocalSessionFactoryBean itself rather than the SessionFactory it builds, which gives access
	 * to the Configuration. Each replacement is a plain text substitution of the first match.
	 */
	private String convertHql(String entityName, String hql) {
		if (hql == null) {
			return hql;
		}
		DASAgent.getFormDASService();
		LocalSessionFactoryBean configBean = (LocalSessionFactoryBean) SpringAdapter.getBean("&sessionFactory");
		Configuration conf = configBean.getConfiguration();
		PersistentClass pCls = conf.getClassMapping(entityName);
		String tableName = pCls.getTable().getName();
		// The first occurrence of the entity name becomes the table name followed by a space.
		int index = hql.indexOf(entityName);
		hql = new StringBuilder(hql.substring(0, index)).append(tableName).append(" ").append(hql.substring(index + entityName.length())).toString();

		// For each mapped property that has a column, the first "name " followed by a space
		// becomes that column's name; a property with several columns uses only the first.
		Iterator pIte = pCls.getPropertyIterator();
		HashMap colNames = new HashMap();
		while (pIte.hasNext()) {
			Property property = (Property) pIte.next();

			String pName = property.getName();

			Iterator colIter = property.getColumnIterator();
			if (colIter.hasNext()) {
				Column col = (Column) colIter.next();
				col.getName();

				colNames.put(pName, col.getName());
				String name = new StringBuilder(pName).append(" ").toString();
				int index2 = hql.indexOf(name);
				if (index2 >= 0) {
					hql = new StringBuilder(hql.substring(0, index2)).append(col.getName()).append(" ").append(hql.substring(index2 + name.length())).toString();
				}
			}
		}

		// getPropertyIterator leaves out the identifier, so the id property is mapped here.
		// Example: entity Attachment on table T_ATT, id "id" on ATT_ID and property fileName on
		// FILE_NAME turn "select id ,fileName  from Attachment" into "select ATT_ID ,FILE_NAME
		// from T_ATT ".
		Property identifierProperty = pCls.getIdentifierProperty();
		Iterator kIte = identifierProperty.getColumnIterator();
		while (kIte.hasNext()) {
			Column col = (Column) kIte.next();
			col.getName();

			String name = new StringBuilder(identifierProperty.getName()).append(" ").toString();
			int index2 = hql.indexOf(name);
			if (index2 >= 0) {
				hql = new StringBuilder(hql.substring(0, index2)).append(col.getName()).append(" ").append(hql.substring(index2 + name.length())).toString();
			}
		}

		return hql;
	}
}

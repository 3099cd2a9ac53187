/*
 * Defines a file upload input component whose attributes (size limit, allowed type, storage type,
 * file paths, and flags for delete, download, text conversion and viewing) are exposed to the
 * renderer set in the constructor. Some getters fall back to a bound value expression, others
 * return only the local field. validateUploadFile adds up the sizes of the multipart items that
 * belong to this component, matched by client id or client id plus "_file_", and marks the
 * component invalid with an error message when the total in megabytes exceeds annexSize. Values
 * are not compared for changes, and listeners passed to addValueChangeListener are not registered.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MValueChangeListener;

import org.apache.commons.fileupload.FileItem;

public class FileUpload extends MUIInput {
	@MatrixUIAttribute
	private String fileId;
	@MatrixUIAttribute
	private Long annexSize;
	@MatrixUIAttribute
	private String annexType;
	@MatrixUIAttribute
	private Boolean displayMsg;
	@MatrixUIAttribute
	private String entity;
	@MatrixUIAttribute(elType="Value")
	private String value;
	
	private String mappingObj;
	@MatrixUIAttribute
	private String fileName;
	@MatrixUIAttribute
	private String length;
	@MatrixUIAttribute
	private String contents;
	@MatrixUIAttribute
	private String type;

	@MatrixUIAttribute(elType="Value")
	private String queryCondition;
	@MatrixUIAttribute
	private String storeType;
	@MatrixUIAttribute(elType="Value")
	private String fileRootPath;
	@MatrixUIAttribute(elType="Value")
	private String fileSubPath;
	@MatrixUIAttribute
	private String relationId;
	@MatrixUIAttribute 
	private String relationValue;
	
	/**
	 * 保存方式：保存文件信息到数据库
	 */
	public static final String SAVE_TYPE_DB = "db";
	/**
	 * 保存方式：保存文件信息到硬盘
	 */
	public static final String SAVE_TYPE_HD = "file";
	
	/**
	 * The renderer type set here and the family from getFamily use the same name.
	 */
	public FileUpload() {
		super();
		setRendererType("matrix.faces.UploadFileBase");
	}
	@Override
	public String getFamily() {
		return "matrix.faces.UploadFileBase";
	}
	@Override
	public String getTagName() {
		// Which of the two tag names is returned depends on the form type reported by CommonUtil
		// at call time.
		if (CommonUtil.isMatrixFormType()){
			return "fileUpload";
		}else{
			return "UploadFileBase";
		}
	}
	/**
	 * Multipart field names for this component are its client id alone or the client id followed
	 * by this separator and a suffix; validateUploadFile uses that to pick its own files.
	 */
	private final String fileIdSeparator = "_file_";
	
	@MatrixUIAttribute
	private Boolean delete;
	@MatrixUIAttribute
	private Boolean toText;
	@MatrixUIAttribute
	private Boolean download;
	/**
	 * 是否立即显示原文
	 */
	@MatrixUIAttribute
	private Boolean showView;
	@MatrixUIAttribute
	private String style;

	/**
	 * Field first, then a non-null expression result; otherwise the field is returned, which is
	 * null at that point. getFileSubPath and getFileRootPath resolve the same way.
	 */
	public String getStoreType() {
		if (this.storeType != null) {
			return this.storeType;
		}

		ValueExpression _ve = getValueExpression("storeType");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result!=null){
				return (String)result;
			}
		}
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public String getFileSubPath() {
		if (this.fileSubPath != null) {
			return this.fileSubPath;
		}

		ValueExpression _ve = getValueExpression("fileSubPath");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result!=null){
				return (String)result;
			}
		}
		return fileSubPath;
	}
	public void setFileSubPath(String fileSubPath) {
		this.fileSubPath = fileSubPath;
	}
	public String getFileRootPath() {
		if (this.fileRootPath != null) {
			return this.fileRootPath;
		}

		ValueExpression _ve = getValueExpression("fileRootPath");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result!=null){
				return (String)result;
			}
		}
		return fileRootPath;
	}
	public void setFileRootPath(String fileRootPath) {
		this.fileRootPath = fileRootPath;
	}
	public String getMappingObj() {
		return mappingObj;
	}
	public void setMappingObj(String mappingObj) {
		this.mappingObj = mappingObj;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getEntity() {
		if (this.entity != null) {
			return this.entity;
		}

		ValueExpression _ve = getValueExpression("entity");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String name) {
		this.fileName = name;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	
	/**
	 * Returns only the local field; no value expression is consulted here.
	 */
	@Override
	public String getValue() {
		 
		return value;
	}
   
     
	public void setValue(String value) {

		this.value = value;
	}
	
	

	public Boolean getDisplayMsg() {
		return isDisplayMsg();
	}
	
	/**
	 * Unset means false; no value expression is read for this flag.
	 */
	public Boolean isDisplayMsg() {
		if (this.displayMsg != null) {
			return this.displayMsg;
		}

		return false;
	}
	
	public void setDisplayMsg(Boolean displayMsg) {
		this.displayMsg = displayMsg;
	}
	
	/**
	 * Empty body, so a listener passed here is never added.
	 */
	public  void addValueChangeListener(MValueChangeListener listener){
		 
	}
	public Long getAnnexSize() {
		return annexSize;
	}
	public void setAnnexSize(Long annexSize) {
		this.annexSize = annexSize;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String id) {
		this.fileId = id;
	}
	public Boolean getDelete() {
		return isDelete();
	}
	/**
	 * A set field wins. A bound expression gives false for null, otherwise Boolean.parseBoolean of
	 * its text, ignoring case: "TRUE" gives true, "yes" gives false. With neither, delete is
	 * allowed by default.
	 */
	public Boolean isDelete() {
		if (this.delete != null) {
			return this.delete;
		}

		ValueExpression _ve = getValueExpression("delete");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result==null)
				return false;
			else
				return Boolean.parseBoolean(result.toString());
		}
		return true;
	}
	public void setDelete(Boolean flag) {
		this.delete = flag;
	}
	/**
	 * Same resolution as isDelete, but defaults to false when neither field nor expression is set.
	 */
	public Boolean isToText() {
		if (this.toText != null) {
			return this.toText;
		}

		ValueExpression _ve = getValueExpression("toText");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result==null)
				return false;
			else
				return Boolean.parseBoolean(result.toString());
		}
		return false;
	}
	@Override
	public void setToText(Boolean isToText) {
		this.toText = isToText;
	}
	public Boolean getDownload() {
		return isDownload();
	}
	/**
	 * Same resolution as isDelete, defaulting to true.
	 */
	public Boolean isDownload() {
		if (this.download != null) {
			return this.download;
		}

		ValueExpression _ve = getValueExpression("download");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result==null)
				return false;
			else
				return Boolean.parseBoolean(result.toString());
		}
		return true;
	}
	public void setDownload(Boolean flag) {
		this.download = flag;
	}
	
	public Boolean getShowView() {
		return isShowView();
	}
	/**
	 * Same resolution as isDelete, defaulting to true.
	 */
	public Boolean isShowView() {
		if (this.showView != null) {
			return this.showView;
		}

		ValueExpression _ve = getValueExpression("showView");
		if (_ve != null) {
			Object result = _ve.getValue(getFacesContext().getELContext());
			if(result==null)
				return false;
			else
				return Boolean.parseBoolean(result.toString());
		}
		return true;
	}
	public void setShowView(Boolean flag) {
		this.showView = flag;
	}
	public String getQueryCondition() {
		if (this.queryCondition != null) {
			return this.queryCondition;
		}

		ValueExpression _ve = getValueExpression("queryCondition");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	public void setQueryCondition(String queryCondition) {
		this.queryCondition = queryCondition;
	}
	/**
	 * Reports every pair as different, whatever the previous and new values are.
	 */
	protected boolean compareValues(Object previous, Object value) {
		
		return false;
	}
	public String getAnnexType() {
		return annexType;
	}
	public void setAnnexType(String annexType) {
		this.annexType = annexType;
	}
	/**
	 * @return Returns the style.
	 */
	@Override
	public String getStyle() {
		if (this.style != null) {
			return this.style;
		}

		ValueExpression _ve = getValueExpression("style");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	/**
	 * @param style
	 *            The style to set.
	 */
	@Override
	public void setStyle(String style) {
		this.style = style;
	}
	
	
	private Object[] values;
	
	 
	/**
	 * Does nothing without a request wrapper or a size limit. Sizes are summed in megabytes and
	 * compared with annexSize strictly: two items of 3,145,728 and 1,048,576 bytes give 3.0 + 1.0
	 * = 4.0, which fails a limit of 3 but passes a limit of 4.
	 */
	public void validateUploadFile(MFacesContext context, MultipartRequestWrapper mpReq) {
		// 根据上传文件总大小（兆）是否超出限值来设置错误信息
		if(mpReq==null || this.annexSize==null) return ;
		
		Map fileItems = mpReq.getFileItems();
		String filePrefix = this.getClientId(context) ;
		double sumSize = 0;
		FileItem fileItem;
		// Null items and items with a blank field name are skipped.
		for(Iterator iter = fileItems.values().iterator();iter.hasNext();){
			fileItem = (FileItem) iter.next();
			if(fileItem==null) continue;
			String fieldName = fileItem.getFieldName();
			if(fieldName!=null && fieldName.trim().length()!=0){
				//只取和自己相关的值
				if(fieldName.equals(filePrefix) || fieldName.startsWith(filePrefix + fileIdSeparator)){ 
					Long fileSize = fileItem.getSize() ;
					// Bytes are turned into a double and divided by 1024 twice, so 1,572,864 bytes
					// count as 1.5.
					double sizeInMb = (Double.parseDouble(fileSize.toString()))/1024/1024;
					sumSize = sumSize + sizeInMb ;
				}
			}
		}	
		
		if(sumSize>this.annexSize){ 
			// The limit is substituted into the resource text, and the error message is added
			// under an empty client id.
			this.setValid(false);
			
			String messageStr = Messages.getResourceString("matrix_uploadFile_maxText", new String[]{this.annexSize+""});
			MFacesMessage message = 
					  new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr,messageStr);
			context.addMessage("", message);
		}
		
	} 
	public String getFileIdSeparator() { return fileIdSeparator; } 
	public String getRelationId() { return relationId; }
	public void setRelationId(String relationId) { this.relationId = relationId; }
	public String getRelationValue() { return relationValue; }
	public void setRelationValue(String relationValue) { this.relationValue = relationValue; }


}

/*
 * Enforces the upload size limit set on FileUpload and MultiFileUpload components. A single
 * upload's value is checked directly, and a multi upload's value must be a List whose entries are
 * each checked. Sizes are read from each DataObject through the property named by the component's
 * length attribute. The limit is given in megabytes. Nothing is checked on the client.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.config.MatrixValidator;

import commonj.sdo.DataObject;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidatorException;

/**
 * 附件验证.
 * 
 * 
 */
@MatrixValidator(id = "uploadFileValidator", description = "upload file validator", displayName = "upload file validator")
public class UploadFileValidator extends BaseValidator {

	/**
	 * 校验方法具体实现
	 * @param context faces上下文对象
	 * @param component 要校验的组件
	 * @param value 要校验的值
	 */
	public void validate(MFacesContext context, MUIComponent component, Object value) throws MValidatorException {		
		if (context == null || component == null)
			throw new NullPointerException();
		if(value==null)
			return;
		MUIComponent upload = component;
		if(upload!=null){
	
			long maximumSize=0;
			// Components that are neither FileUpload nor MultiFileUpload fall through with no
			// check.
			if(upload instanceof FileUpload){
				maximumSize=((FileUpload)upload).getAnnexSize();
				String lengthAttr = ((FileUpload) upload).getLength();
				this.validateSize(context, component, value, lengthAttr, maximumSize);
			}else if(upload instanceof MultiFileUpload){	
				maximumSize=((MultiFileUpload)upload).getAnnexSize();
				// The cast requires a List value for multi uploads; an empty list checks nothing.
				List files = (List)value;
				String lengthAttr;
				lengthAttr = ((MultiFileUpload) upload).getLength();
				if(files!=null && files.size()>0){
					for(Iterator i=files.iterator();i.hasNext();){
						Object file=i.next();					
						this.validateSize(context, component, file, lengthAttr,maximumSize);
					}
				}
			}
		
		}
	}
	
	/**
	 * Skips the check when the limit is zero or negative, the value is not a DataObject, or the
	 * read size is not positive. Example: annexSize 2 gives 2*1024*1024 = 2097152 bytes, so a size
	 * of 3000000 throws with the limit 2 as the message argument, while 2097152 itself passes.
	 */
	private void validateSize(MFacesContext context, MUIComponent component,Object value,String lengthAttr,long maximumSize){
		if (maximumSize>0 && value != null && value instanceof DataObject) {			
			long size=((DataObject)value).getLong(lengthAttr);
					if(maximumSize>0 && size>0){
						// maximumSize 以MB为单位
						if(maximumSize*1024*1024<size)
						throw new MValidatorException(getFaceMessage(context, component, "matrix.faces.validator.file.SIZE",maximumSize));
					}
		
		}
	}

	/**
	 * 在页面渲染组件的脚本
	 */
	public String renderValidateScript(MFacesContext context, MUIComponent component) {
		// Returns null rather than a script, so callers must handle a missing client rule.
		return null;
	}

}

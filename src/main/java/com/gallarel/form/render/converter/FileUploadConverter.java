/*
 * Turns a single uploaded file into an SDO DataObject for the component's bound entity.
 * getAsObject reads the MatrixFile held as the component's submitted value and ignores the
 * submittedValue string argument. It then validates the component through FileUploadRenderer and
 * copies the file's id, name, length, contents and type into properties whose names come from the
 * component's attributes. When both relationId and relationValue are set, relationValue is
 * evaluated as an expression and stored under relationId. getAsString returns null, so this
 * converter only works in the decode direction.
 */
package com.gallarel.form.render.converter;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.runtime.basic.FileUploadRenderer;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverter;

public class FileUploadConverter implements MConverter {

    @Override
    public Object getAsObject(MFacesContext facesContext, MUIComponent uiComponent, String submittedValue) {
        FileUpload uploadFileBase = (FileUpload) uiComponent;
        MatrixFile mFile = (MatrixFile) uploadFileBase.getSubmittedValue();
        
        // A missing file yields null, so no DataObject is built and attribute validation never
        // runs.
        if(mFile == null)
        	return null;
        
        String fieldName = mFile.getName();
        // A null or empty file name counts as no upload, such as a form posted with the file
        // picker left blank, and also returns null.
        if (fieldName == null || "".equals(fieldName)) {
			return null;
		}
        String fileType = mFile.getType();
        Long fileSize = mFile.getLength();
        byte[] contents = mFile.getContents();
        
        // Validation runs only once a named file is present, after the file's fields have been
        // read.
        FileUploadRenderer.validateUploadFileBaseAttribute(uploadFileBase, "decode");

        DataObject fileObject = DataObjectHelper.getDataObjectOfEntity(uploadFileBase.getEntity());
        // These property-name checks only print a message; execution always goes on to the set
        // call with the same name.
        if (uploadFileBase.getFileId() == null || uploadFileBase.getFileId().trim().length() == 0) {
            System.out.println("ERROR:invalid file id property:" + uploadFileBase.getFileId());
        }
        fileObject.set(uploadFileBase.getFileId(), mFile.getId());
        if (uploadFileBase.getFileName() == null || uploadFileBase.getFileName().trim().length() == 0) {
            System.out.println("ERROR:invalid file name property:" + uploadFileBase.getFileName());
        }
        fileObject.set(uploadFileBase.getFileName(), fieldName);
        // Length is optional: it is copied only when the component names a length property.
        if (uploadFileBase.getLength() != null) {
            fileObject.set(uploadFileBase.getLength(), fileSize);
        }
        
        // A null store type counts as "db", so the bytes go into the DataObject; any other store
        // type, e.g. "file", leaves contents out and stores only id, name, length and type.
        if (uploadFileBase.getStoreType() == null || "db".equals(uploadFileBase.getStoreType())) {

            if(uploadFileBase.getContents() == null ){
                System.out.println("ERROR:invalid file content property:" + uploadFileBase.getContents());
            }
            
        	fileObject.set(uploadFileBase.getContents(), contents);
        }

        if (uploadFileBase.getType() == null) {
            System.out.println("ERROR:invalid file type property:" + uploadFileBase.getType());
        }
        fileObject.set(uploadFileBase.getType(), fileType);
        FileUpload component = (FileUpload) uiComponent;
        
        // Both relationId and relationValue must be non-empty; the instanceof test always holds
        // here because uiComponent was already cast to FileUpload.
        if(uiComponent instanceof FileUpload && (!CommonUtil.isNullOrEmpty(component.getRelationId()) && !CommonUtil.isNullOrEmpty(component.getRelationValue()))){
        	String relationId = component.getRelationId();
        	String relationValue = component.getRelationValue();
        	Object value = getValueOfEL(relationValue,component,facesContext);
        	fileObject.set(relationId, value);
        }
        
        return fileObject;
    }

    /**
     * Returns null for every value; no string form is produced for rendering.
     */
    public String getAsString(MFacesContext facesContext, MUIComponent uiComponent, Object value) {
        return null;
    }
    
    /**
     * 获取值
     * @param el
     * @param component
     * @param context
     * @return
     */
    private Object getValueOfEL(String el, MUIComponent component,
            MFacesContext context) {
        Object value = null;
        // The component and context parameters are not consulted; the expression is evaluated
        // solely by the registry's shared ExpressionConverter.
        ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
        value = converter.getValue(el);
        return value;
    }


}

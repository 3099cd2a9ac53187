/*
 * Turns a multi-file upload into a list of DataObjects, one for each named file in the component's
 * submitted list. Null items and items with empty names are skipped, so the list may be shorter
 * than the input or empty. Component attributes are validated through MultiFileUploadRenderer
 * once, before the first kept file. Each kept file gets its id, name, length and type copied, plus
 * contents under the "db" or null store type and a relation value when one is configured. Unlike
 * the single-file converter, no property-name checks are made and length is always set.
 */
package com.gallarel.form.render.converter;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.runtime.basic.MultiFileUploadRenderer;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverter;

public class MultiFileUploadConverter implements MConverter {

    @Override
    public Object getAsObject(MFacesContext facesContext, MUIComponent uiComponent, String submittedValue) {
        MultiFileUpload uploadFile = (MultiFileUpload) uiComponent;
        // The submitted value is cast unchecked to a list of MatrixFile; a null submitted value
        // makes the loop below throw NullPointerException.
        List<MatrixFile> items = (List) uploadFile.getSubmittedValue();
        List<DataObject> returnList = new ArrayList<DataObject>();
        // flag ensures validation runs once. For [null, file named "", a.txt, b.txt], validation
        // runs on a.txt only and two DataObjects come back. If every item is skipped, validation
        // never runs and an empty list is returned.
        boolean flag = true;
        for(MatrixFile item : items)
        {
        	if(item == null)
        		continue;
        	
        	String fieldName = item.getName();
            if (fieldName == null || "".equals(fieldName)) {
    			continue;
    		}
            String fileType = item.getType();
            Long fileSize = item.getLength();
            byte[] contents = item.getContents();
            
            if(flag)
            {
            	MultiFileUploadRenderer.validateUploadFileAttribute(uploadFile, "decode");
            	flag = false;
            }

            // Each file gets a fresh DataObject from the entity, so list entries share no state.
            DataObject fileObject = DataObjectHelper.getDataObjectOfEntity(uploadFile.getEntity());
            fileObject.set(uploadFile.getFileId(), item.getId());
            fileObject.set(uploadFile.getFileName(), fieldName);
            fileObject.set(uploadFile.getLength(), fileSize);  
            // Contents are stored only when store type is null or "db"; any other store type keeps
            // just the metadata.
            if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
            	fileObject.set(uploadFile.getContents(), contents);
            }
            fileObject.set(uploadFile.getType(), fileType);
            MultiFileUpload component = (MultiFileUpload) uiComponent;
            // The relation expression is evaluated again for each file, so each entry receives
            // whatever the converter returns at that moment.
            if(uiComponent instanceof MultiFileUpload && (!CommonUtil.isNullOrEmpty(component.getRelationId()) && !CommonUtil.isNullOrEmpty(component.getRelationValue()))){
            	String relationId = component.getRelationId();
            	String relationValue = component.getRelationValue();
            	Object value = getValueOfEL(relationValue,component,facesContext);
            	fileObject.set(relationId, value);
            }
            returnList.add(fileObject);
        }       
        return returnList;
    }

    /**
     * Returns null for any value; this converter only decodes.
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
        // The component and context parameters are ignored; only the registry's
        // ExpressionConverter evaluates the expression.
        ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
        value = converter.getValue(el);
        return value;
    }


}

/*
 * Emits the design-time script for an included-form component in a single write to the response
 * writer. The first call creates an isc.MDIncludeForm object with its ids, tag name, layout
 * position, default size, and either a content URL or placeholder HTML. The second call adds that
 * object to its visible parent at its visible index. A set formTid decides the content first;
 * otherwise the shape of formDid picks between a URL carrying the design flag and a placeholder.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class IncludeFormRenderer extends BaseRenderer {

    public IncludeFormRenderer() {
        super();
    }

    /**
     * Context is checked before component, and either one being null raises NullPointerException
     * with a message built from the same key, naming the missing parameter.
     */
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer=null;
        if (context == null ) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString(
                    "com.sun.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "context" } ));            
        }
        if (component == null ) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString(
                    "com.sun.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "component" } ));
        }
        writer = context.getResponseWriter();
        assert(writer != null);
        // The cast fails for any component that is not an IncludeForm. ID holds the script name
        // derived from the client id, while id and name carry the raw client id.
        IncludeForm includeForm = (IncludeForm)component;
        String clientId = includeForm.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDIncludeForm.create({");
        componentJS.append("ID:\"" + itemID + "\"");
        componentJS.append(",id:\"" + clientId + "\"");
        componentJS.append(",name:\"" + clientId + "\"");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        componentJS.append(",isMDComponent: true");
        
        String position = FormDesignerHelper.getFormLayoutType();//先获取本component的layout的position标识
        componentJS.append(",position:\"" + position + "\"");  
        
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDIncludeForm", "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDIncludeForm", "height");
		// Both sizes go in without quotes, so the strings returned by the size lookup become
		// script source as they are.
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);    
        
		
		String formDid = includeForm.getFormDid();
		String formTid = includeForm.getFormTid();
		// A set formTid wins over formDid: it is URL-encoded and passed to matrix.rform as
		// matrix_form_tid, with the design flag added after '&'.
		if(!CommonUtil.isNullOrEmpty(formTid)) {
			formTid = RenderKitUtils.encodeResourceURL(context, formTid);
			componentJS.append(",contentsURL:\"matrix.rform?matrix_form_tid=" + formTid + "&"
					+ ActionConstants.DESIGN_FLAG + "=true\""); 
		}else{
			// The tests below read the raw getFormDid value, while the URLs use the encoded copy.
			// For example, "a.jsp?x=1" has '?' past index 0 and gets "&flag=true". "b.rform" gets
			// "?flag=true". "c" or "?x" matches neither test and shows a placeholder that names
			// only the component.
			formDid = RenderKitUtils.encodeResourceURL(context, formDid);
			//编码为空或为表达式时，显示占位内容
			if(includeForm.getFormDid()==null||  (includeForm.getFormDid().startsWith("#{") && includeForm.getFormDid().endsWith("}"))){
				// A null did, or an expression of the form #{...}, shows placeholder HTML with the
				// name and did instead of loading a URL.
				componentJS.append(",contentsType:null");
				componentJS.append(",contents:\"<div style='width:100%;height:100%;text-align:center;vertical-align:middle;' >子表单:" + includeForm.getName() + ",编码:" + includeForm.getFormDid() + "</div>\"");
			} else if(includeForm.getFormDid().indexOf("?")>0){
				componentJS.append(",contentsURL:\"" + formDid + "&"
						+ ActionConstants.DESIGN_FLAG + "=true\""); 
			}else if(includeForm.getFormDid().indexOf(".rform")>0){
				componentJS.append(",contentsURL:\"" + formDid + "?"
						+ ActionConstants.DESIGN_FLAG + "=true\"");	
			} else{
				componentJS.append(",contentsType:null");
				componentJS.append(",contents:\"<div style='width:100%;height:100%;text-align:center;vertical-align:middle;' >子表单:" + includeForm.getName() + "</div>\"");
			}
		}

        
        //必须加上
        componentJS.append("});");
       

        // The parent id and index come from the design-time visibility helpers, so the add call
        // places the object among its visible siblings.
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        //将组件添加到父组件的指定位置
        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
   
        writer.write(componentJS.toString());
    }
}

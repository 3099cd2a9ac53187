/*
 * Renders a range-slider component in the form designer as a fixed placeholder image rather than a
 * live slider. encodeBegin does all the work: it builds one JavaScript string that creates an
 * image object, attaches it to its visible parent at the visible index, and defers drawing until
 * page load. encodeEnd only repeats the argument checks. The component's client ID is used for the
 * script's id and name, and a value derived from it is used for the ID and as the identifier in
 * the later calls.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InputRangeSlider;
import com.gallarel.form.render.abstracts.AbstractImageRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Class Name InputRangeSliderRender
 */

public class InputRangeSliderRender extends AbstractImageRenderer {
    
    /**
     * Global logger.
     */
    private static Log loggerM = LogFactory.getLog("PageView"); 
    
    public InputRangeSliderRender(){
        
    }
    
    /**
     * All output comes from encodeBegin, so this method only validates its arguments and writes
     * nothing.
     */
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException{
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
    }
    
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer = null;
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        writer = context.getResponseWriter();
        
        
        // With assertions disabled a null writer is not caught here and fails at the final write
        // instead.
        assert writer != null;
        // A component of any other type throws ClassCastException here.
        InputRangeSlider rangeSlider = (InputRangeSlider) component;
        String clientId = rangeSlider.getClientId(context);
        // itemID names the created object and is later passed as a bare script identifier, so the
        // same value must be used in every call below.
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        // The slider is always shown by this one image; the non-empty check below always passes
        // for it.
        String src = "/resource/images/form/designer/component/inputRangeSlider.png";
        
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDImg.create({");
        componentJS.append("ID:\"" + itemID + "\"");
        componentJS.append(",id:\"" + clientId + "\"");
        componentJS.append(",name:\"" + clientId + "\"");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\"" + position + "\"");
        // The path goes through encodeResourceURL so the emitted src resolves against the running
        // context.
        if(src != null && src.trim().length() > 0){
            componentJS.append(",src:\"" +
                    RenderKitUtils.encodeResourceURL(context, src) + "\"");
        }
            
        // A configured width such as "250" becomes ",width:250"; an empty value falls back to
        // ",width:400".
        String width = RenderKitUtils.getComponentSizeValue(component, "width");
        if(!FacesUtils.isEmpty(width)){
            componentJS.append(",width:" + width);
        }else{
            componentJS.append(",width:400");
        }
        
        // Height is fixed, so the config always carries ",height:60" whatever the component's size
        // settings.
        String height = "60";
        if(!FacesUtils.isEmpty(height)){
            componentJS.append(",height:" + height);
        }
        // A non-empty style class is passed as the image's baseStyle; otherwise none is set.
        String styleClass = ((InputRangeSlider)component).getStyleClass();
        if(!FacesUtils.isEmpty(styleClass)){
            componentJS.append(",baseStyle :\"" + styleClass + "\"");
        }
        
        // The create call is closed before the attach call so the object named by itemID already
        // exists when addComponent refers to it.
        componentJS.append("});");
        
        // Parent and index come from the visible layout at design time, placing the image where
        // the designer shows it among its siblings.
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        componentJS.append("isc.MH.addComponent(" + parentID + ","
                + itemID + "," + index + ");");
        // Drawing is deferred to the page load event and fires once, so the image is drawn after
        // the page and its parent are available.
        componentJS.append("isc.Page.setEvent(\"load\",");
        componentJS.append("\"Matrix.autoDrawISCImg(" + itemID
                + ")\",isc.Page.FIRE_ONCE);");
        
        writer.write(componentJS.toString());
    }
    
   
}

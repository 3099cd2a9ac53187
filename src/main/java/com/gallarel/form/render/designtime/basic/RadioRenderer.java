/*
 * Emits design-time script for a single radio: an MDFormItem container of fixed 25px height, an
 * isc.FormItem with editorType RadioItem titled with the radio's label, a two-way link between
 * them, and the container's insertion under its visible parent at its visible index. encodeBegin
 * builds all of this inline. encodeBegin2 instead checks both arguments for null and hands the
 * whole job to RenderKitUtils.encodeFormItemForDesigntime with the tag name. getEndTextToRender
 * writes nothing, so no closing text follows the script.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.render.abstracts.AbstractRadioRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Radio Renderer
 */
public class RadioRenderer extends AbstractRadioRenderer {

	/**
	 * Shared by every instance and logs under the "PageView" category.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");
	   
	@Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {	
		
		MResponseWriter writer = context.getResponseWriter();
        assert(writer != null);
        Radio radio = (Radio) component;        
        
        String styleClass = (String) component.getAttributes().get("styleClass");
        String itemValue = (String) component.getAttributes().get("itemValue");
        String groupId = (String) component.getAttributes().get("groupId");
        
        // The check applies only when groupId is non-empty and itemValue is null or empty; an
        // ungrouped radio passes whatever its itemValue is.
        if (StringUtils.isNotEmpty(groupId)&&StringUtils.isEmpty(itemValue)) {
            if (loggerM.isErrorEnabled()) {
        	    loggerM.error("itemValue is must input when groupId is not empty!");
        	    throw new java.lang.RuntimeException("itemValue is must input when groupId is not empty!");
            }
        }
        
        String clientId = radio.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		// The name defaults to the client id, making an ungrouped radio its own group; with a
		// groupId, every radio sharing it emits the same name and id, which is what joins them
		// into one group.
		String radioName = clientId;
		if (!FacesUtils.isEmpty(groupId)) {
			radioName = groupId;
		}else {
			itemValue = "true";
		}
		
		// containerId is the wrapper's designer id and containerID its script variable form, made
		// by the same conversion used for itemID.
		String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        
        String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		// Width comes from the "RadioItem" defaults and is appended unquoted; the height looked up
		// here is replaced on the next step.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RadioItem","width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RadioItem","height");
        
		// The value carries its own quotes because height is appended unquoted below, giving
		// height:'25px' in the script.
		height ="'25px'"; //固定radioItem height='25px'
        
        
        StringBuffer componentJS = new StringBuffer();
        // The container is created first, because the linking statements after the item's creation
        // refer to containerID by name.
        componentJS.append("isc.MDFormItem.create({");
        componentJS.append("ID:'"+containerID+"'");
        componentJS.append(",id:'"+containerId+"'");
        componentJS.append(",name:'"+containerId+"'");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",width:"+width);
        componentJS.append(",height:"+height);
        componentJS.append(",componentType:\""+component.getTagName()+"\"");
        // The placeholder markup comes from the shared RenderKitUtils helper, keyed by the same
        // displayId the item receives.
        componentJS.append(",contents:\""+RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId)+"\"");
        String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");
        componentJS.append("});");       
        
        
        componentJS.append("isc.MH.form.addField(");
    	componentJS.append("isc.FormItem.create({");                    		
        componentJS.append("ID:'"+itemID+"'");        
        componentJS.append(",name:'"+radioName+"'");
        // The title is the radio's label placed inside single quotes, so the label text becomes
        // part of the script literal.
        componentJS.append(",title:'"+radio.getLabelValue()+"'");
        componentJS.append(",id:'"+radioName+"'");
        componentJS.append(",displayId:'"+displayId+"'");
        componentJS.append(",position:'relative'");
        componentJS.append(",width:'100%'");
        componentJS.append(",height:'100%'");
        
        componentJS.append(",editorType:'RadioItem'");
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
		// groupId is emitted only when non-empty, matching the name choice above.
		if (!FacesUtils.isEmpty(groupId)) {
			componentJS.append(",groupId:\""+groupId+"\"");
		}
		
		// Extension attributes are appended verbatim after all fixed item properties.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute); 
		}        
        
		// The first brace closes the FormItem config and the next line closes the addField call.
		componentJS.append("})");		
		componentJS.append(");");
		
		//建立container和item的关系
        componentJS.append(containerID+".component="+itemID+";");
		
        // Completes the two-way link between container and item; it must follow both create
        // statements.
        componentJS.append(itemID+".mcontainer="+containerID+";");
        
		// The visible parent and the index among visible siblings decide where the container is
		// inserted.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		
		componentJS.append("isc.MH.addComponent("+parentID+","+containerID+","+index+");");
		
        writer.write(componentJS.toString());
		
	}	
  
	/**
	 * Writes nothing; the radio's whole output is the script from encodeBegin.
	 */
	@Override
	public void getEndTextToRender(MFacesContext context, MUIComponent component,
			String currentValue) throws IOException {

	}
	
	
    /**
     * An alternative to encodeBegin that is not an override, so the framework only reaches it
     * through an explicit call.
     */
    public void encodeBegin2(MFacesContext context, MUIComponent component)
	throws IOException {
		
		if (context == null) {
		    throw new NullPointerException(
			MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
		    throw new NullPointerException(
			MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		MResponseWriter writer = context.getResponseWriter();
        
		StringBuffer componentJS = new StringBuffer();
		
		// The tag name is passed as the type argument; TimeFieldRenderer passes null here instead.
		componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component,component.getTagName()));	

		writer.write(componentJS.toString());
		
	}

}

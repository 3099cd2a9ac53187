/*
 * Emits, at design time, one block of client-side script for a radio group. The script builds a
 * resizable MDFormItem container and adds an isc.FormItem with editorType RadioItem to the
 * designer form. It then links the two objects to each other and places the container under its
 * visible parent at its visible index. encodeBegin derives every identifier from the component's
 * client id through RenderKitUtils, so the container, item and display div ids stay consistent.
 * renderItems writes nothing, so all output comes from the single write at the end of encodeBegin.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* RadioGroup Renderer
*/
public class RadioGroupRenderer extends AbstractGroupRenderer {

	/**
	 * Shared by every instance and logs under the "PageView" category.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");
	
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {		
		
		MResponseWriter writer = context.getResponseWriter();
        assert(writer != null);
        RadioGroup radioGroup = (RadioGroup) component;        
        
        String styleClass = (String) component.getAttributes().get("styleClass");
        String itemValue = (String) component.getAttributes().get("itemValue");
        String groupId = (String) component.getAttributes().get("groupId");
        
        // The check applies only when groupId is non-empty and itemValue is null or empty, so an
        // ungrouped radio group passes whatever its itemValue is.
        if (StringUtils.isNotEmpty(groupId)&&StringUtils.isEmpty(itemValue)) {
        	if (loggerM.isErrorEnabled()) {
        		loggerM.error("itemValue is must input when groupId is not empty!");
        		throw new java.lang.RuntimeException("itemValue is must input when groupId is not empty!");
        	}
        }
        
        // itemID is the script variable name of the radio item, derived from the client id; the
        // container gets its own id pair below.
        String clientId = radioGroup.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		// The radio name defaults to the client id, so an ungrouped component stands alone; a
		// non-empty groupId replaces it, and radios sharing a groupId then emit the same name and
		// id.
		String radioName = clientId;
		if (!FacesUtils.isEmpty(groupId)) {
			radioName = groupId;
		}else {
			itemValue = "true";
		}
		
		// containerId is the designer id of the wrapper and containerID its script variable form,
		// made by the same getMatrixComponentID conversion used for the item.
		String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        
        String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		// Default sizes are looked up for the "RadioItem" type and appended without quotes below,
		// so they must already be valid script literals.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RadioItem","width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RadioItem","height");
        StringBuffer componentJS = new StringBuffer();
        // The container is created first as its own statement, because the statements after the
        // item's creation refer to containerID by name.
        componentJS.append("isc.MDFormItem.create({");
        componentJS.append("ID:'"+containerID+"'");
        componentJS.append(",id:'"+containerId+"'");
        componentJS.append(",name:'"+containerId+"'");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",width:"+width);
        componentJS.append(",height:"+height);
        componentJS.append(",resizeFrom:['L','R','BR','B']");//设置组件可以被拉伸       
        componentJS.append(",componentType:\""+component.getTagName()+"\"");
        // The container's contents is the dashed placeholder div built below, whose id is
        // displayId; the item is given the same displayId further down.
        componentJS.append(",contents:\""+getFormItemDisplayDivForDesigntime(displayId)+"\"");
        String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");
        componentJS.append("});");       
        
        
        // The item is added to the designer form and fills its container at 100% by 100% with
        // relative position.
        componentJS.append("isc.MH.form.addField(");
    	componentJS.append("isc.FormItem.create({");                    		
        componentJS.append("ID:'"+itemID+"'");        
        componentJS.append(",name:'"+radioName+"'");
        componentJS.append(",id:'"+radioName+"'");
        // The title is a fixed string, not a label read from the component.
        componentJS.append(",title:'单选框组'");
        componentJS.append(",displayId:'"+displayId+"'");
        componentJS.append(",position:'relative'");
        componentJS.append(",width:'100%'");
        componentJS.append(",height:'100%'");
        
        componentJS.append(",editorType:'RadioItem'");
        // autoDraw:false keeps the item from drawing itself on creation; it is placed when the
        // container is added to its parent.
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
		if (!FacesUtils.isEmpty(groupId)) {
			componentJS.append(",groupId:\""+groupId+"\"");
		}        
        
		// Extension attributes are appended verbatim inside the item's property list, after all
		// fixed properties.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute); 
		}
		componentJS.append("})");
		
		// Closes the addField call opened before isc.FormItem.create.
		componentJS.append(");");
		
		//建立container和item的关系
        componentJS.append(containerID+".component="+itemID+";");
		
        // The back reference from item to container completes the two-way link; both statements
        // must come after both create statements, because they read both variables.
        componentJS.append(itemID+".mcontainer="+containerID+";");
        
        
		// The visible parent and the index among visible siblings decide where the designer
		// inserts the container.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);		
		componentJS.append("isc.MH.addComponent("+parentID+","+containerID+","+index+");");
		
        writer.write(componentJS.toString());
		
	}
    
    @Override
    protected void renderItems(MFacesContext context, MUIComponent component,
			MResponseWriter writer, MSelectItem curItem, int itemNumber) throws IOException {
		
	}
    
    /**
     * Builds the placeholder div with single-quoted attributes so the markup can sit inside the
     * double-quoted contents value of the container.
     */
    private String getFormItemDisplayDivForDesigntime(String displayId){
		StringBuffer strb = new StringBuffer();
		strb.append("<div ");
		strb.append("id='"+displayId+"' ");
		strb.append("style='width:100%;height:100%;border:1px dashed #ababab' ");
		strb.append("class='"+"matrixInline"+"'>");
		strb.append("</div>");
		return strb.toString();
	}
}

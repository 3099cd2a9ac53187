/*
 * Writes design-time JavaScript that puts a popup-select form item on a form editor canvas.
 * encodeBegin, the override, hands all of the work to RenderKitUtils.encodeFormItemForDesigntime
 * and passes the component's tag name. encodeBegin2 builds the script itself. It makes an HTML
 * table holding a display div and a read-only TextItem button with an icon. It embeds that table
 * as the contents of an isc.MDPopupSelectDialog container, registers an isc.FormItem with
 * isc.MH.form, links the container and the item to each other, and adds the container to its
 * visible parent. Each call uses fresh buffers, so no state passes between calls.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;
import com.gallarel.form.util.FormResourceHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Holds no fields, so one instance can render any number of components.
 */
public class DepsSelectDRender extends BaseRenderer {

    /**
     * Builds the whole script in buffers and writes it once at the end, so an exception from any
     * helper leaves nothing written to the response.
     */
    public void encodeBegin2(MFacesContext context, MUIComponent component)
            throws IOException {

    	MResponseWriter writer=null;
    	// Checked before anything else because getClientId needs the context.
    	if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                              new Object[] {"context"}));
        }
        if (component == null) {
          throw new NullPointerException(MessageUtils2
                  .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                            new Object[] {"component"}));
        }
        String clientId = component.getClientId(context);
        
        // Every id comes from clientId; for example, clientId "f1" gives buttonId "f1_button", and
        // the display and script ids come from that through the same helpers.
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        String containerId=RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        String displayId=RenderKitUtils.getComponentDisplayId(clientId);
        String buttonId=clientId+"_button";
        String buttonID=RenderKitUtils.getMatrixComponentID(buttonId);
        String buttonDisplayId=RenderKitUtils.getComponentDisplayId(buttonId);
        
        // The container is sized like a TextItem, and these values go into the script unquoted.
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem", "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem", "height");
        
    	 StringBuffer componentJS = new StringBuffer();
         StringBuffer contents=new StringBuffer();
         // The cast throws ClassCastException unless the component is a CustomComponent.
         CustomComponent pupupSelectDialog = (CustomComponent) component;
         writer = context.getResponseWriter();
         contents.append(RenderKitUtils.getComponentMaskForDesigntime());
         // The markup uses only single quotes so the fragment stays valid inside the double-quoted
         // contents value of the container script.
         contents.append("<table id='"+clientId+"_table' style='width:100%;height:30px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
         contents.append("<tr>");
         contents.append("<td style='padding:0;width:100%;height:100%;'>");
         contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
         contents.append("</td>");
         contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
         contents.append("<div id='" + buttonDisplayId+ "'");           
         contents.append(" style='position:relative;width:100%;vertical-align:middle;'");
         contents.append(" class='" + "matrixInline" + "'>");
         contents.append("<script> isc.TextItem.create({");
         contents.append("ID:'"+buttonID+"',name:'"+buttonId+"',");
         contents.append("editorType:'TextItem',displayId:'"+buttonDisplayId+"',");
         contents.append("width:'100%',height:'100%',position:'relative',");
         contents.append("canEdit:false,autoDraw:true});");
         // The Java literal produces <\/script>, which keeps an enclosing HTML script block from
         // ending here, while inside the JavaScript string it still reads as </script>.
         contents.append("isc.MH.form.addField("+buttonID+");<\\/script>");
         String src="";      
         // The {0} placeholder in the skin path is passed to getSkinResource unchanged.
         src=FormResourceHelper.getInstance().getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
         contents.append("<img src='"+src+"'/></div>");
         
         
         contents.append("</td>");
         contents.append("</tr>");
         contents.append("</table>");
        // The container is created before the item because the item is linked to it afterwards by
        // its ID.
        componentJS.append("isc.MDPopupSelectDialog.create({");
        componentJS.append("ID:'"+containerID+"'");
        componentJS.append(",id:'"+containerId+"'");
        componentJS.append(",name:'"+containerId+"'");      
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'"+component.getTagName()+"'");
        componentJS.append(",width:"+width);
        componentJS.append(",height:"+height);
        componentJS.append(",contents:\""+contents+"\"");
        String position=FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\""+position+"\"");
        
        
        componentJS.append("});");   
        
        componentJS.append("isc.MH.form.addField(");
        componentJS.append("isc.FormItem.create({");
        componentJS.append("ID:'"+itemID+"'");
        componentJS.append(",name:'"+clientId+"'");
        componentJS.append(",id:'"+clientId+"'");     
        componentJS.append(",displayId:'"+displayId+"'");
        
        componentJS.append(",position:'relative'");
        componentJS.append(",width:'100%'");
        componentJS.append(",height:'100%'");
        componentJS.append(",editorType:'TextItem'");
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
        String extAttribute=RenderKitUtils.renderComponentExtetionAttribute(component);
        // The helper's text is appended right after autoDraw with no separator, so it must begin
        // with a comma to keep the object literal valid.
        if(!FacesUtils.isEmpty(extAttribute)) componentJS.append(extAttribute);
        componentJS.append("})");
        componentJS.append(");");

        // These references can be set only after both objects exist, which is why they come after
        // both create calls.
        componentJS.append(containerID+".component="+itemID+";");
        componentJS.append(itemID+".mcontainer="+containerID+";");
              
         

        // The parent and index are counted among visible components, and it is the container, not
        // the inner item, that is placed there.
        String parentID=RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
        int index=RenderKitUtils.getVisibledIndexForDesigntime(context,component);
        componentJS.append("isc.MH.addComponent("+parentID+","+ containerID+","+index+");");

    	writer.write(componentJS.toString());
        

        
    }

    /**
     * Used by the framework in place of encodeBegin2; it checks the same null preconditions and
     * then delegates.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                              new Object[] {"context"}));
        }
        if (component == null) {
          throw new NullPointerException(MessageUtils2
                  .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                            new Object[] {"component"}));
        }
        MResponseWriter writer=context.getResponseWriter();
        StringBuffer componentJS = new StringBuffer();
        // The tag name tells the helper which kind of form item to encode.
        componentJS.append(RenderKitUtils.
              encodeFormItemForDesigntime(context, component,component.getTagName()));
    	writer.write(componentJS.toString());
    }
}

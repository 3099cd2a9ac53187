/*
 * Builds the designer preview of the related archive field as one script string. The HTML placed
 * in the container has a mask, a table with a cell for the display div and a button cell. That
 * button cell holds an ImgButton script, a read-only TextItem script added to Mform0, and a query
 * image. The HTML becomes the contents of an isc.MDPopupSelectDialog container. A FormItem is then
 * added to isc.MH.form, the container and the item are linked to each other, and the container,
 * not the item, is registered under the visible parent at its visible index.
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

public class RelatArchiveDRender extends BaseRenderer {

	@Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
    	MResponseWriter writer=null;
        if (context==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        String clientId=component.getClientId(context);
        String itemID=RenderKitUtils.getMatrixComponentID(clientId);
        // The container gets its own client id and a converted ID, both derived from the item's
        // client id, so each preview has two widgets: the outer container and the inner form item.
        String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        String displayId=RenderKitUtils.getComponentDisplayId(clientId);
        // Button ids are made by adding "_button" to the client id, then converted the same way as
        // the item's ids.
        String buttonId = clientId+"_button";
        String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
        String buttonDisplayId=RenderKitUtils.getComponentDisplayId(buttonId);
         String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "TextItem", "width");
         // Height is fixed at 24 while width uses the TextItem default; the inner table is 22px
         // tall.
         String height = "24";
        
        StringBuffer componentJS = new StringBuffer();
        StringBuffer contents=new StringBuffer();
        // The cast throws ClassCastException if the component is not a CustomComponent.
        CustomComponent pupupSelectDialog=(CustomComponent)component;
        writer=context.getResponseWriter();

        
        // The mask is placed first, ahead of the table.
        contents.append(RenderKitUtils.getComponentMaskForDesigntime());
        
      //TextItem position,display DIV.
        contents.append("<table id='" + clientId + "_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
		contents.append("<tr>");
					
			//TextItem
				contents.append("<td style='padding:0;width:" +88+ "%;height:100%;'>");
				contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
				
				contents.append("</td>");
			
			//exButtons area.
				contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
				// This div's id is the button display id, which the ImgButton below receives as
				// its displayId.
				contents.append("<div id='"+buttonDisplayId+"' style='position:relative;width:100%;height:100%;vertical-align:middle;' class='"+"matrixInline"+"'>");
				
				contents.append("<script>isc.ImgButton.create({");
				contents.append("ID:'"+buttonID+"',");
				contents.append("name:'"+buttonId+"',");
				contents.append("displayId:'"+buttonDisplayId+"',");
				contents.append("showDisabled:false,showDisabledIcon:false,showDown:false,showDownIcon:false,showRollOver:false,showRollOverIcon:false,position:'relative',width:16,height:16,");
				contents.append("src:'[skin]/images/matrix/actions/query.png'});</script>");
				
				// The TextItem is assigned to a page-global variable and added to Mform0 in the
				// same script block at 190.
				contents.append("<script> var popupSelectDialogRelatArchive=isc.TextItem.create({");

				contents.append("ID:'"+itemID+"_text',name:'"+clientId+"_text',");
				contents.append("editorType:'TextItem',displayId:'"+displayId+"',");

				contents.append("width:'100%',height:'100%',position:'relative',");
				contents.append("canEdit:false,autoDraw:true});");
				

			    contents.append("Mform0.addField(popupSelectDialogRelatArchive);</script>");
				
				
				String src = "";
				// The image path is resolved through FormResourceHelper from a skin-relative path
				// containing a {0} placeholder, unlike the ImgButton at 179, which passes "[skin]"
				// to the widget.
				src = FormResourceHelper.getInstance().getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
				contents.append("<img src='"+src+"'/>");
				
				contents.append("</div>");
				
				contents.append("</td>");
		//end td.
		contents.append("</tr>");
		
		contents.append("</table>");
        
        // The container is created with the container ids, not the item ids, so the FormItem below
        // can point at it through mcontainer.
        componentJS.append("isc.MDPopupSelectDialog.create({");
        componentJS.append("ID:'" + containerID + "'");
        componentJS.append(",id:'" + containerId + "'");
        componentJS.append(",name:'" + containerId + "'");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        
        componentJS.append(",width:" + width);
        componentJS.append(",height:" + height);
        
        // Every attribute in the HTML is single-quoted so that the markup can be embedded in this
        // double-quoted string.
        componentJS.append(",contents:\"" + contents + "\"");
        String position=FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
        componentJS.append("});");
        
        // The real form item is a FormItem with editorType TextItem that cannot take focus and is
        // not auto-drawn; it shows through the display div inside the container's contents.
        componentJS.append("isc.MH.form.addField(");
        componentJS.append("isc.FormItem.create({");
        componentJS.append("ID:'" + itemID + "'");
        componentJS.append(",name:'" + clientId + "'");
    	componentJS.append(",id:'" + clientId + "'");
    	componentJS.append(",displayId:'" + displayId + "'");
        componentJS.append(",position:'relative'");
        
        componentJS.append(",width:'100%'");
        componentJS.append(",height:'100%'");
        
        componentJS.append(",editorType:'TextItem'");
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
        String extAttribute=RenderKitUtils.renderComponentExtetionAttribute(component);
        // The extension text is appended as is, between ",autoDraw:false" and the closing "})", so
        // it has to supply its own leading comma to keep the object literal valid.
        if (!FacesUtils.isEmpty(extAttribute)) {
            componentJS.append(extAttribute);
        }
        componentJS.append("})");
        componentJS.append(");");
        
        // Links both ways: the container's component is the item, and the item's mcontainer is the
        // container.
        componentJS.append(containerID+".component="+itemID+";");
        componentJS.append(itemID+".mcontainer="+containerID+";");

        String parentID=RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index=RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        // The container, not the inner item, is what goes under the visible parent.
        componentJS.append("isc.MH.addComponent(" + parentID + "," + containerID + "," + index + ");");
        writer.write(componentJS.toString());

    }

}

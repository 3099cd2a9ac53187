/*
 * Builds one complete HTML property page as a string and passes it to setResult as this action's
 * result. The page loads the isc client library, skin, styles and project scripts. It then sets up
 * the client form Mform001 with one text item and defines componentId and parentId from this
 * action's getters. Edits go through updateAttribute to isc.MH, and save calls the parent window's
 * isc.MH and hides its MDPropertyWindow, so the page expects to run in a frame of a page that
 * defines both.
 */
package com.gallarel.form.designer.action;

public class PropertyAction extends AbstractComponentAction {
	public void showProperties(){
		// Fragments are appended in document order, so the order of these calls is the order of
		// markup and scripts in the page.
		StringBuffer propertyJS=new StringBuffer();
		
		// isomorphicDir is set as a page global before any library script runs, because the isc
		// library reads it to find its own files.
		propertyJS.append("<html><head><SCRIPT>var webContextPath='/formconsole';</SCRIPT>");
		propertyJS.append("<SCRIPT>var isomorphicDir='/formconsole/resource/isomorphic/';</SCRIPT>");
		// Plain script tags run in order, so ISC_Core must come before the other modules, and the
		// project scripts after them can use what the modules define.
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_Core.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_Foundation.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_Containers.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_Grids.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_Forms.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/system/modules/ISC_DataBinding.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/js/matrixSmartClient.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/js/matrix.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/date.js'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/js/matrixTransition.js'></SCRIPT>");

		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/skins/EnterpriseBlue/load_skin.js'></SCRIPT>");
		propertyJS.append("<link rel='stylesheet' href='/formconsole/resource/css/matrix.css' type='text/css'/>");
		propertyJS.append("<link rel='stylesheet' href='/formconsole/resource/css/matrixTransition.css' type='text/css'/>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/isomorphic/locales/frameworkMessages_zh_CN.properties'></SCRIPT>");
		propertyJS.append("<SCRIPT SRC='/formconsole/resource/js/matrix_core.js'></SCRIPT>");

		
		propertyJS.append("</head>");
		propertyJS.append("<body>");
		// Mform001 is created before the form element whose eventProxy names it, and its only
		// field is drawn, through displayId, into the hidden div written just below.
		propertyJS.append("<script> var Mform001=isc.MatrixForm.create({ID:\"Mform001\",name:\"Mform001\",position:\"absolute\",action:\"/formconsole/Logon.rform\",fields:[{name:'form001_hidden_text',width:0,height:0,displayId:'form001_hidden_text_div'}]});</script><form id=\"form001\" name=\"form001\" eventProxy=\"Mform001\" method=\"post\" action=\"/formconsole/Logon.rform\" style=\"margin:0px;\" enctype=\"application/x-www-form-urlencoded\">");
		propertyJS.append("<input type=\"hidden\" name=\"form001\" value=\"form001\" />");
		propertyJS.append("<div type=\"hidden\" id=\"form001_hidden_text_div\" name=\"form001_hidden_text_div\" style=\"position:absolute;width:0;height:0;z-index:-9999999999;top:0;left:0;display:none;\"></div>");
		propertyJS.append("<input type=\"hidden\" name=\"javax.matrix.faces.ViewState\" id=\"javax.matrix.faces.ViewState\" value=\"[Ljava.lang.Object;@1579d44\" />");
		propertyJS.append("<input type=\"hidden\" id=\"matrix_current_page_id\" name=\"matrix_current_page_id\" value=\"Logon\" />");
		// The text item draws into input001_div and is added to Mform001. Its blur handler sends
		// the value to updateAttribute as width, and that function is looked up only when blur
		// fires, after the later script has defined it.
		propertyJS.append("<div id=\"TestLayout\" jsId=\"TestLayout\" style=\"position:relative;\"><div id=\"input001_div\" eventProxy=\"Mform001\" class=\"matrixInline\" style=\"\"></div><script> var input001=isc.TextItem.create({ID:\"Minput001\",name:\"input001\",editorType:\"TextItem\",displayId:\"input001_div\",position:\"relative\",blur:function(form, item){alert(item.getValue());updateAttribute('width',item.getValue());},changed:function(form, item, value){}});Mform001.addField(input001);</script></div>");
		// Escaping keeps any quote, backslash, angle bracket or line break from ending the
		// single-quoted literal or the script element, and the browser reads the escapes back as
		// the original characters.
		propertyJS.append("<script>var componentId='"+escapeJsString(String.valueOf(getComponentId()))+"';");
		propertyJS.append("var parentId='"+escapeJsString(String.valueOf(getParentComId()))+"';");
		
		propertyJS.append("var componentIndex=0;");
		propertyJS.append("function updateAttribute(attrName,attrValue){isc.MH.resetComponentProperty(componentId,attrName,attrValue);}");
		propertyJS.append("function save(){parent.isc.MH.updateComponent();parent.MDPropertyWindow.hide();}");

		propertyJS.append("</script>");
			
		//default button
		propertyJS.append("<div><input type='button' value='确认' onclick='save();'></div>");
		// initComplete is set and the form redrawn only after every field exists, and the resize
		// handler redraws it again on each window resize.
		propertyJS.append("</form><script>Mform001.initComplete=true;Mform001.redraw();isc.Page.setEvent(isc.EH.RESIZE,\"Mform001.redraw()\",null);</script></body>");
		propertyJS.append("	</html>");
		
		setResult(propertyJS.toString());

	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '-' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}

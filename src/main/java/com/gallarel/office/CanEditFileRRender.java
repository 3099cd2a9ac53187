/*
 * Renders a form component's attachment list for the rows of a configured entity that are linked
 * to the current form value. Component properties A, B and C supply the entity name, the linking
 * property and a meeting type. encodeBegin queries those rows and writes one HTML block: a
 * stylesheet of file-type icons, a script with deleteFile and download functions, and a div with
 * one entry per file. After a delete, the script rebuilds that div from the servlet's reply, so
 * its markup mirrors the server-side loop. escapeHtml and escapeJs have script twins that are
 * applied in the same order.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class CanEditFileRRender extends BaseRenderer {
	/**
	 * Accumulates style, script and markup in one buffer and writes it with a single call at the
	 * end, so an exception from the query or a cast leaves nothing written by this method.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		// The request is taken from the current faces instance rather than from the context
		// argument; it supplies the context path used in both servlet URLs and the view flag read
		// below.
		HttpServletRequest request = (HttpServletRequest)MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		String webContextPath = request.getContextPath();
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		CustomComponent component2 = (CustomComponent) component;
		String entity;
		entity = component2.getPropertyA();
		String mid = component2.getPropertyB();
		// Example: an upload path of "/data/up" gives "/data/up/flow/", which the replaceAll turns
		// into "//data//up//flow//"; substring(1) then yields "/data//up//flow//", which is
		// embedded unencoded in the download URL.
		String filePath = MFormContext.getFormProperties().getFileUploadPath() + "/flow/";
		filePath = filePath.replaceAll("/", "//");
		filePath = filePath.substring(1);
		String meetType = component2.getPropertyC();
		String piid = MFormContext.getParameter("piid");
		request.getParameterNames();
		request.getParameter("readArchiveFlag");
		// Only the literal "true" counts as the view flag below; a missing parameter is null and
		// behaves like any other non-"true" value.
		String user = request.getParameter("matrix_view_flag");
		request.getParameter("from");
		DataService ds = (DataService) MFormContext.getService("DataService");
		boolean addFile = true;
		// Publishes the flag as a request attribute for the rest of the request; its local value
		// also feeds the delete-icon condition further down.
		MFormContext.setRequestAttribute("addFile", addFile);
		// Classes defined here serve both the server-built rows and the rows rebuilt by script.
		// ico18 gives every icon its 16-pixel box, the type classes add only a background image,
		// and affix_del_16 draws the delete control.
		componentJS.append("<style>");
		componentJS.append(" .attachmentShowDelete {");
		componentJS.append("border: solid 1px #E0E0E0;");

		componentJS.append(" background: #FFF;");
		componentJS.append("}");
		componentJS.append(".line_height180 {");
		componentJS.append("  line-height: 180%;");
		componentJS.append("}");
		componentJS.append(".margin_t_5 {");
		componentJS.append("  margin-top: 5px;");
		componentJS.append("}");
		componentJS.append(".margin_r_5 {");
		componentJS.append("  margin-right: 5px;");
		componentJS.append("}");
		componentJS.append(".ico17 {");
		componentJS.append("  display: inline-block;");
		componentJS.append("vertical-align: middle;");
		componentJS.append(" height: 16px;");
		componentJS.append("  width: 16px;");
		componentJS.append("line-height: 16px;");
		componentJS.append("  cursor: pointer;");
		componentJS.append(" _overflow: hidden;");
		componentJS.append("}");
		componentJS.append(".align_left {");
		componentJS.append("  text-align: left;");
		componentJS.append("}");
		componentJS.append(".align_right {");
		componentJS.append("  text-align: right;");
		componentJS.append("");
		componentJS.append("}");
		componentJS.append(".affix_del_16 {");
		componentJS.append(" display: inline-block;");
		componentJS.append("  vertical-align: middle;");
		componentJS.append("  height: 16px;");
		componentJS.append("  width: 16px;");
		componentJS.append("  line-height: 16px;");
		componentJS.append("  background: url(resource/images/deletex.png) no-repeat;");
		componentJS.append("  cursor:pointer;");
		componentJS.append("}");
		componentJS.append(".ico18{");
		componentJS.append("display: inline-block;");
		componentJS.append("vertical-align: middle;");
		componentJS.append("height: 16px;");
		componentJS.append(" width: 16px;");
		componentJS.append("line-height: 16px;");
		componentJS.append(" background: url(image/icon16.png) no-repeat;");
		componentJS.append(" cursor: pointer;");
		componentJS.append("}");
		componentJS.append("\t.affix_16 {");
		componentJS.append("  background: url(resource/images/attach.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".clearfix {");
		componentJS.append(" zoom: 1;");
		componentJS.append("display: block;");
		componentJS.append("_height: 1px;");
		componentJS.append("}");
		componentJS.append(".margin_t_10 {");
		componentJS.append("margin-top: 10px;}");
		componentJS.append(".txt_16 {");
		componentJS.append(" background: url(resource/images/txt.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".xml_16 {");
		componentJS.append(" background: url(resource/images/xml.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".jpg_16{");
		componentJS.append(" background: url(resource/images/jpg.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".png_16{");
		componentJS.append(" background: url(resource/images/png.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".gif_16{");
		componentJS.append(" background: url(resource/images/gif.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".html_16{");
		componentJS.append(" background: url(resource/images/html.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".ppt_16{");
		componentJS.append(" background: url(resource/images/ppt.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".file_16 {");
		componentJS.append(" background: url(resource/images/file.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".exe_16{");
		componentJS.append(" background: url(resource/images/exe.png) no-repeat;");
		componentJS.append("\t}");
		componentJS.append(".xls_16, .xlsx_16{");
		componentJS.append(" background: url(resource/images/execl.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".pdf_16{");
		componentJS.append(" background: url(resource/images/pdf.png) no-repeat;");
		componentJS.append("}");
		componentJS.append(".doc_16, .docx_16{");
		componentJS.append(" background: url(resource/images/word.png) no-repeat;");
		componentJS.append("\t}");
		componentJS.append("</style>");
		componentJS.append(" <script>");

		// Client-side counterpart of escapeHtml, covering the same five characters so that
		// script-built rows are escaped the same way as server-built ones.
		componentJS.append("function escapeAttachText(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');}");
		// Client-side counterpart of escapeJs; the doubled backslashes in the Java literal become
		// a regex matching one backslash and replacements such as \x27 in the emitted script.
		componentJS.append("function escapeJsText(s){return String(s).replace(/\\\\/g,'\\\\\\\\').replace(/'/g,'\\\\x27').replace(/\"/g,'\\\\x22').replace(/\\r/g,'\\\\r').replace(/\\n/g,'\\\\n');}");
		componentJS.append("function deleteFile(uuid,fileName){");
		// The file name is shown in quotes in a confirmation dialog, and the request is built and
		// sent only from inside the dialog's callback under its condition.
		componentJS.append("Matrix.confirm(\"确定要删除\"+\"\\\"\"+fileName+\"\\\"\"+\"吗？\",function(value){if(!value){");

		// The linking value is read from the live form item rather than from the rendered request,
		// so it reflects what the form holds when the user deletes.
		componentJS.append("var midValue = Matrix.getFormItemValue('" + mid + "');");
		// Builds a single-quoted object literal for isc.JSON.decode. The values of name, id,
		// contents and mappingType are column names for the servlet, not data. mProperty carries
		// the linking property's name, and a key with that same name carries its current value.
		componentJS.append("var newData = \"{'idValue':'\"+uuid;");
		componentJS.append(" newData+=\"','entity':'" + entity + "'\";");
		componentJS.append("newData+=\",'name':'fileName'\";");
		componentJS.append("newData+=\",'id':'uuid'\";");
		componentJS.append("newData+=\",'contents':'fileContent'\";");
		componentJS.append("newData+=\",'mappingType':'fileType'\";");
		componentJS.append("newData+=\",'type':'delete'\";");
		componentJS.append("newData+=\",'storeType':'db'\";");
		componentJS.append("newData+=\",'mProperty':'" + mid + "'\";");
		componentJS.append("newData+=\",'meetType':'" + meetType + "'\";");
		componentJS.append("newData+=\",'" + mid + "':'\"+midValue;");
		componentJS.append("newData+=\"'}\";");
		componentJS.append("  var url = \"" + webContextPath + "/FileServlet\";");
		componentJS.append(" var synJson = isc.JSON.decode(newData);");
		componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");
		componentJS.append(" var arr = data.data;");
		// The reply's data field is evaluated into an array of file records with fileName, uuid,
		// fileType and fileSize. An empty string clears the list and returns before the length
		// check.
		componentJS.append(" var obj=eval(arr);");
		componentJS.append("   if(arr==\"\"){");
		componentJS.append("   document.getElementById(\"attach_div001\").innerHTML=\"\";");
		componentJS.append("   return;");
		componentJS.append("   }");
		componentJS.append(" if(obj.length>0){");
		componentJS.append(" var n = obj.length;");
		componentJS.append("   var html = \" <table class='line_height180'>\"  ;");
		componentJS.append(" html+=\"<tr>\";");
		componentJS.append(" html+=\"<td valign=\\\"top\\\" nowrap=\\\"nowrap\\\" class=\\\"align_right\\\">\";" );
		componentJS.append(" html+=\"  <div>   <span class=\\\"ico18 affix_16\\\"></span>\";");
		// The count shown in brackets is the number of records the servlet returned after the
		// delete.
		componentJS.append("html+=\" <span id=\\\"fileCount\\\">  (\"+n+\")</span></div></td>\";");
		componentJS.append(" html+=\" <td   vertical-align=\\\"inherit\\\" class=\\\"align_left\\\">\";" );
		componentJS.append("for(var i=0;i<obj.length;i++){ ");
		componentJS.append("var name = obj[i].fileName;");
		componentJS.append("var uuid = obj[i].uuid;");
		componentJS.append("var type = obj[i].fileType;");
		componentJS.append("var size = obj[i].fileSize;");
		componentJS.append("html+=\"<div class='attachmentShowDelete' style=\\\"float: left;  height: 26px;  line-height: 26px;\\\" nowrap>\";");
		// Same thirteen extensions as the server loop; any other type falls back to the generic
		// file icon.
		componentJS.append(" if(\"xml\"==type||\"doc\"==type||\"pdf\"==type||\"docx\"==type||\"exe\"==type||\"png\"==type||\"jpg\"==type||\"gif\"==type||\"html\"==type||\"ppt\"==type||\"xls\"==type||\"xlsx\"==type||\"txt\"==type){");
		componentJS.append("html+=\"<span class=\\\"ico18 \"+type+\"_16 margin_r_5\\\"></span>\";" );
		componentJS.append("}");
		componentJS.append("else{");
		componentJS.append("html+=\"<span class=\\\"ico18 file_16 margin_r_5\\\"></span>\";");
		componentJS.append("}");
		// uuid and name are JS-escaped and then HTML-escaped, the same order as the server side,
		// because they sit in a script string inside an attribute. The visible name and size get
		// HTML escaping only.
		componentJS.append("html+=\" <span>  <a style=\\\"font-size:12px;color:#757575;text-decoration:none;\\\" href=\\\"javascript:download('\"+escapeAttachText(escapeJsText(uuid))+\"')\\\">\"+escapeAttachText(name)+\"(\"+escapeAttachText(size)+\"B)</a></span>\";" );
		componentJS.append(" html+=\"<span class=\\\"affix_del_16\\\" onclick=\\\"deleteFile('\"+escapeAttachText(escapeJsText(uuid))+\"','\"+escapeAttachText(escapeJsText(name))+\"')\\\">\";" );
		componentJS.append("  html+=\" </span> </div>  \";");
		componentJS.append("}");
		componentJS.append(" html+=\" </td>   </tr>   </table>\";");
		componentJS.append(" document.getElementById(\"attach_div001\").innerHTML=html;  ");
		componentJS.append("}else{");
		componentJS.append("document.getElementById(\"attach_div001\").innerHTML=\"\";");
		componentJS.append("}");
		componentJS.append("\u00a0 });");
		componentJS.append("  }})");
		componentJS.append("   }");
		// Navigates the page to the helper servlet rather than using an async request. The table
		// and column names are passed as parameters along with the uuid, and storeType=file,
		// whereas delete sends storeType=db.
		componentJS.append("  function download(uuid){");
		componentJS.append(" window.location.href = \"" + webContextPath + "/uploadFileHelperServlet?filePath="+ filePath + "&entity=" + entity + "&name=fileName&mappingType=fileType&contents=fileContent&id=uuid&idValue=\"+uuid+\"&type=downLoad&storeType=file\";");
		componentJS.append(" }\u00a0");
		componentJS.append("</script>");
		MFormContext.getParameter(mid);
		String hql = "";
        String mFlowBizId = MFormContext.getParameter(mid);
        // escape quotes so the request value cannot break out of the HQL literal
        if (mFlowBizId != null) {
        	mFlowBizId = mFlowBizId.replace("'", "''");
        }
        // The query has three shapes. If the entity's type has a mainType property, only rows with
        // mainType=1 are listed. The discuss-file entity is also filtered by the meeting type. All
        // other entities are filtered only by the linking value. Each shape orders rows by
        // createdDate ascending.
        DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
        if(dobj !=null && dobj.getType().getProperty("mainType")!=null){
        	hql = "from " + entity + " where " + mid + "='" + mFlowBizId + "' and mainType=1 order by createdDate asc ";
        }else if("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity)){
        	hql = "from " + entity + " where " + mid + "='" + mFlowBizId + "' and type='"+meetType+"' order by createdDate asc";
        }else{
        	hql = "from " + entity + " where " + mid + "='" + mFlowBizId + "' order by createdDate asc";
        }
		// A null or empty result still emits the empty attach_div001 container, which deleteFile
		// later fills or clears by id.
		List list = ds.queryList(hql, null);
		componentJS.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" >");
		componentJS.append("<tr>");
		componentJS.append("<td>"); 
		componentJS.append(" <div id=\"attach_div001\">");
		if (null != list && list.size() > 0) {
			componentJS.append(" <table class='line_height180'>"); 
			componentJS.append("<tr>");
			

			componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");

			// file icon,file count
			componentJS.append(" <div>");
			componentJS.append("<span class=\"ico18 affix_16\">");
			componentJS.append("  </span>");
			// The count is the size of the query result, for example (3) for three linked rows.
			componentJS.append(" <span id=\"fileCount\">  (" + list.size()+ ")</span></div></td>");
			// add file area
			componentJS.append(" <td   vertical-align=\"inherit\" class=\"align_left\">");

			for (int i = 0; i < list.size(); i++) {
				DataObject obj = (DataObject) list.get(i);
				componentJS.append("<div class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px;\" nowrap>");

				String fileType = "";
				String fileSize = "";
				String fileName = "";
				// News images store type, size and name under different property names from the
				// other entities, so those three values are read separately.
				if ("office.info.news.newsImage".equals(entity)) {
					fileType = obj.getString("type");
					fileSize = obj.getString("size");
					fileName = obj.getString("imageName");
				} else {
					fileType = obj.getString("fileType");
					fileSize = obj.getString("fileSize");
					fileName = obj.getString("fileName");
				}

				// A null or unknown fileType matches none of the equals checks and gets file_16.
				// For example, "pdf" becomes the class pdf_16, whose background is defined in the
				// stylesheet above.
				if ("xml".equals(fileType) || "doc".equals(fileType)
						|| "pdf".equals(fileType) || "docx".equals(fileType)
						|| "exe".equals(fileType) || "png".equals(fileType)
						|| "jpg".equals(fileType) || "gif".equals(fileType)
						|| "html".equals(fileType) || "ppt".equals(fileType)
						|| "xls".equals(fileType) || "xlsx".equals(fileType)
						|| "txt".equals(fileType)) {
					componentJS.append("<span class=\"ico18 " + fileType+ "_16 margin_r_5\"></span>");
				} else {
					componentJS.append("<span class=\"ico18 file_16 margin_r_5\"></span>");
				}
				// A null name or size from the row is passed through as null by escapeHtml, and
				// string concatenation then prints the text "null".
				componentJS.append(" <span>  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" href=\"javascript:download('"+ escapeHtml(escapeJs(obj.getString("uuid"))) + "')\">" + escapeHtml(fileName) + "("+ escapeHtml(fileSize) + "B)</a></span>");

				// With a piid parameter, the delete icon appears if the view flag is not "true",
				// if addFile is set, or if piid is blank. Since addFile is assigned true above,
				// every row gets it in that case. Without piid, only the view flag decides.
				if (null != piid) {
					if (!("true".equals(user)) || addFile
							|| piid.trim().length() == 0) {
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteFile('"+ escapeHtml(escapeJs(obj.getString("uuid"))) + "','" + escapeHtml(escapeJs(fileName))+ "')\">");
						componentJS.append(" </span>");
					}
				} else {
					if (!("true".equals(user))) {
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteFile('"+ escapeHtml(escapeJs(obj.getString("uuid"))) + "','" + escapeHtml(escapeJs(fileName))+ "')\">");
						componentJS.append(" </span>");
					}
				}
				componentJS.append("</div>");
			}
			componentJS.append("</td>");
			componentJS.append("</tr>");
			componentJS.append("</table>");
		}
		componentJS.append("</div>");
		componentJS.append("</td>");
		componentJS.append("</tr>");
		componentJS.append("</table>");
		writer.write(componentJS.toString());

	}

	/**
	 * Returns null for null input; otherwise replaces &, <, >, " and ' with entities. For example,
	 * a<b becomes a&lt;b. Output length grows by up to five characters per input character.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Makes text safe inside a single- or double-quoted JS string literal by escaping backslash,
	 * both quotes and CR/LF. For example, O'Neil becomes O\x27Neil, which escapeHtml then leaves
	 * unchanged. Other characters pass through, and null input returns null.
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// Backslash must be doubled here, or an input ending in a backslash would escape the
			// closing quote of the emitted string.
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}

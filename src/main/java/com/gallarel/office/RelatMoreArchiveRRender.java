/*
 * Renders, on full page loads only, an inline block of CSS, two JavaScript functions and an HTML
 * table listing the related-document records (FileBO rows) tied to the current flow business
 * record. encodeBegin reads a form item name from the component, picks one of three HQL queries
 * from request parameters, and writes one div per record with a view link and, when the view flags
 * allow, a delete icon. The ids written into the markup (doc_div001, docFileCount, doctd,
 * doc_<uuid>) are the ones the emitted deleteDocFile script edits after a delete, so markup and
 * script must change together. The escape helpers prepare values for HQL, HTML and JavaScript.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class RelatMoreArchiveRRender extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext mfaces, MUIComponent comp) throws IOException {
		// Ajax requests produce no output, so the style, scripts and list are written only when
		// the full page is rendered.
		if (AjaxUtils.isAjaxRequest(mfaces)) {
			return;
		}
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext()
		.getRequest();
		String basePath = request.getContextPath();
		
		MResponseWriter writer = mfaces.getResponseWriter();			
		// All output is collected in this buffer and written with one call at the end, so nothing
		// reaches the writer if a query throws first.
		StringBuffer componentJS = new StringBuffer();
		CustomComponent custComp     = (CustomComponent) comp;
		// Name of the form item holding the flow business id; the script reads that item's value
		// in the browser, and the server reads the same name as a request parameter before
		// querying.
		String mid=custComp.getPropertyB();
		String filePath = MFormContext.getFormProperties().getFileUploadPath()+"/flow/";
		filePath = filePath.replaceAll("/", "//");
		filePath = filePath.substring(1);
		// piid matters here only by presence and blankness: it decides which delete rule applies
		// to each entry.
		String piid = MFormContext.getParameter("piid");
		request.getParameterNames();
		String readArchiveFlag = request.getParameter("readArchiveFlag");
		String viewFlag = request.getParameter("matrix_view_flag");
		String from = request.getParameter("from");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		boolean addRelatedFile = true;
		//附加列表删除的样式
		componentJS.append("<style>");
		// Classes used by the markup below: attachmentShowDelete boxes each entry, ico18 draws the
		// sprite icon, affix_del_16 the delete icon, align_left and align_right place the two
		// cells.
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
		// Asks for confirmation, then posts the record uuid, the current value of the mid form
		// item and the deleteDocFileById command to matrix.rform; the reply's data is taken as the
		// remaining count, where 0 empties doc_div001 and any other number updates the counter and
		// removes the div doc_<uuid> from doctd.
		componentJS.append("function deleteDocFile(uuid,title){");
		componentJS.append("Matrix.confirm(\"您确定不再关联\"+\"\\\"\"+title+\"\\\"\"+\"吗？\",function(value){if(value){");
		componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"');");
		componentJS.append("var url = webContextPath+'/matrix.rform?matrix_send_request=true&matrix_form_tid='+document.getElementById(\"matrix_form_tid\").value; ");
		componentJS.append("var newData = \"{'uuid':'\"+uuid+\"'," +
				"'entityName':'office.common.attach.FileBO','mFlowBizId':'\"+midValue+\"','matrix_user_command':'deleteDocFileById'}\";");
		componentJS.append("var synJson = isc.JSON.decode(newData);");		
		componentJS.append("Matrix.sendRequest(url,synJson,function(data){");
		componentJS.append("count = data.data;");
		componentJS.append("if(count==0)");
		componentJS.append("document.getElementById('doc_div001').innerHTML=\"\";"); 
		componentJS.append("else{");
		componentJS.append("document.getElementById('docFileCount').innerHTML=\"(\"+count+\")\"; ");
		componentJS.append("elId=\"doc_\"+uuid;");
		componentJS.append("document.getElementById(\"doctd\").removeChild(document.getElementById(elId)); ");
		componentJS.append("}");
		componentJS.append("\u00a0 });");
		componentJS.append("\u00a0 }});");
		componentJS.append("}");
		// Link target for each entry; forwards the business id and subType written into the link
		// to the page function clicked.
		componentJS.append("function lookRelatedDoc(piid,subType){");
		componentJS.append("clicked(piid,subType);");
		componentJS.append("}");
		componentJS.append("</script>");
		
		// Server-side value of the mid form item, used as the flow business id in the queries
		// below.
		String midValue = MFormContext.getParameter(mid);
		//开始组件,附加文件列表
		componentJS.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" >");
		componentJS.append("<tr>");
		componentJS.append("<td>");
		String hql2 = "";
		String modelType = MFormContext.getParameter("modelType");
		// A non-blank modelType narrows mainType 2 records by type; otherwise subType 4 lists
		// records whose mBizId equals the invesInfoId parameter, with no mainType filter, and
		// anything else lists the mainType 2 records of the flow business id. Each query orders
		// oldest first by createdDate.
		if(modelType != null && modelType.trim().length() > 0){
			hql2 = "from office.common.attach.FileBO where mFlowBizId ='"+escapeHql(midValue)+ "' and mainType=2 and type='"+escapeHql(modelType)+"' order by createdDate asc ";
		}else{
			String curSubType = request.getParameter("subType");
			if("4".equals(curSubType)){
				String value = request.getParameter("invesInfoId");
				hql2 = "from office.common.attach.FileBO where mBizId ='"+escapeHql(value)+ "' order by createdDate asc ";
			}else{
				hql2 = "from office.common.attach.FileBO where mFlowBizId ='"+escapeHql(midValue)+ "' and mainType=2 order by createdDate asc ";
			}
		}
		List list2 = dataService.queryList(hql2, null);
		componentJS.append(" <div id=\"doc_div001\">");
		// With no records only the empty doc_div001 wrapper is written.
		if(list2!=null&&list2.size()>0){
		    componentJS.append(" <table class='line_height180'>");
		    componentJS.append("<tr>");
		    componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");
		    componentJS.append(" <div>");
		    componentJS.append("<span class=\"ico18\">");
		    componentJS.append("  </span>");
		    // Shows the record count, e.g. "(3)"; deleteDocFile replaces it with the count
		    // returned by the server.
		    componentJS.append(" <span id=\"docFileCount\">  ("+list2.size()+")</span></div></td>");
			componentJS.append(" <td  id=\"doctd\" vertical-align=\"inherit\" class=\"align_left\">");
			 for(int i = 0 ;i<list2.size();i++){
				 DataObject obj = (DataObject)list2.get(i);
				 // The id doc_<uuid> is what deleteDocFile removes after a successful delete.
				 componentJS.append("<div id=\"doc_" + obj.getString("uuid") + "\" class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px;\" nowrap>");
					// subType 3, 1 and 2 each get their own offset into the ico18 sprite.
					int subType = obj.getInt("subType");
					if(subType==3){
						componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"  style=\"background-position: -192px -656px;\">");
					}else if(subType==1){
						componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -208px -656px;\">");
					}else if(subType==2){
						componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -96px -688px;\">");
					}
					componentJS.append("  </span>");
					// The link passes the record's mBizId and subType to lookRelatedDoc and shows
					// the HTML-escaped file name.
					componentJS.append(" <span>  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" href=\"javascript:lookRelatedDoc('"+obj.getString("mBizId")+"','"+obj.getInt("subType")+"');\">"+escapeHtml(obj.getString("fileName"))+"</a></span>");
					// With a piid parameter, && binds tighter than ||, so the delete icon appears
					// when not in view mode with addRelatedFile set, when piid is blank, or when
					// from is resend; e.g. piid "P1", matrix_view_flag "true" and from "resend"
					// still show it. Without piid it appears unless the view flag or
					// readArchiveFlag is "true".
					if(piid!=null){
						//非查看时可删除
						if(!"true".equals(viewFlag)&&addRelatedFile || piid.trim().length()==0 || "resend".equals(from)){
							// The name goes into a JS string inside an HTML attribute, so it is
							// JS-escaped first and HTML-escaped second; O'Neil becomes O\'Neil,
							// then O\&#39;Neil, the browser decodes the attribute back to O\'Neil
							// and the script sees O'Neil.
							componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteDocFile('" + obj.getString("uuid") + "','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
							componentJS.append(" </span>");
						}
					}else if(!"true".equals(viewFlag)&&!"true".equals(readArchiveFlag)){
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteDocFile('" + obj.getString("uuid") + "','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
						componentJS.append(" </span>");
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
		//结束
		writer.write(componentJS.toString());

	}

	// HQL 字符串中的单引号转义
	private static String escapeHql(String value) {
		// String.valueOf turns null into the text "null"; doubling each quote keeps the value
		// inside its quoted HQL literal, e.g. a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	// HTML 文本及属性中的特殊字符转义
	private static String escapeHtml(String value) {
		// & is replaced first so the entities added by later replacements are not escaped again;
		// null becomes "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	// JS 字符串中的特殊字符转义
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled in turn.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

}

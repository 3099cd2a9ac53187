/*
 * Writes, on non-Ajax requests, one HTML block that lists a form's attachments and related
 * documents, preceded by inline CSS and JavaScript for deleting, downloading and opening them.
 * encodeBegin reads the component's three properties and several request parameters. It builds HQL
 * strings for the DataService, renders one row of markup per returned record, and collects
 * everything in a single buffer that is written once at the end. An authorization group looked up
 * by authId sets two flags that, with the view, archive, piid and firstTime parameters, decide
 * which rows get a delete icon. On a first load with no results, both lists fall back to records
 * keyed by mBizId, and related-document rows found that way are saved again under the current
 * business id.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * Renderer for a CustomComponent; encodeBegin produces all of its output, and the three static
 * escapers below are used while building it.
 */
public class FileRRender extends BaseRenderer{

	//转义HQL字符串字面量中的单引号
	private static String escapeHql(String value){
		// Doubles each single quote so the value stays inside the quoted HQL literal it is
		// concatenated into; e.g. O'Neil becomes O''Neil. Null is returned as null, which string
		// concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	//HTML文本及属性值转义
	private static String escapeHtml(String value){
		// Null is returned unchanged, so a caller that concatenates the result writes the text
		// null.
		if(value == null) return null;
		// The initial capacity is only a lower bound; each replaced character makes the buffer
		// grow.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			// Replaces the five characters that matter in HTML text and in single- or
			// double-quoted attributes; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
			switch(c){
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

	//JavaScript字符串字面量转义
	private static String escapeJs(String value){
		// Null is returned unchanged, as in escapeHtml.
		if(value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the CSS, the script and the lists in that order into one buffer. The Ajax check
	 * returns before any work, so partial requests get no output from this component.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (AjaxUtils.isAjaxRequest(context)) {
			return;
		}


		// The request is taken from the current faces context instance rather than from the
		// context argument.
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();

		String webContextPath = request.getContextPath();

		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		CustomComponent customComponent = (CustomComponent)component;
		// PropertyA names the entity used in every HQL query and sent to the servlets. PropertyB
		// names both the property that holds the business id and the request parameter and form
		// item that carry its value.
		String entity = customComponent.getPropertyA();
		String mid = customComponent.getPropertyB();

		// Upload subfolder: "/discuss/" for the discuss file entity, "/flow/" for every other
		// entity.
		String endPath = "/flow/";		
		if("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity))
			endPath = "/discuss/";
		
		// Worked example: an upload path of /upload gives /upload/flow/; doubling every slash
		// gives //upload//flow//; dropping the first character gives /upload//flow//.
		String filePath = MFormContext.getFormProperties().getFileUploadPath() + endPath;
		filePath = filePath.replaceAll("/","//");
		filePath = filePath.substring(1);
		// PropertyC is passed in the delete payload and, for the discuss entity only, used as the
		// type filter in the attachment query.
		String meetType = customComponent.getPropertyC();
		// Whether piid is null or not selects which of two rules decides the delete icons further
		// down.
		String piid = MFormContext.getParameter("piid");
		
		request.getParameterNames(); 

		// These three parameters are only ever compared to the literals "true" and "resend", so
		// any other value, or an absent one, counts as false.
		String readArchiveFlag = request.getParameter("readArchiveFlag"); 
		String viewFlag = request.getParameter("matrix_view_flag"); 
		String from = request.getParameter("from"); 
		DataService dataService = (DataService)MFormContext.getService("DataService");

		
		// Both flags stay false in archive view mode, or when no authorization group or baseCode
		// is found.
		boolean addFile=false;
		boolean addRelatedFile=false;
		
		// Permissions are read unless viewFlag and readArchiveFlag are both "true".
		if(!("true".equals(viewFlag)&&"true".equals(readArchiveFlag))){
			String authId = request.getParameter("authId");
			StringBuffer hql2 = new StringBuffer("from office.document.support.ProcessAuthorizationGroup where uuid='"+escapeHql(authId)+"'");
			DataObject authObj = (DataObject)dataService.queryObject(hql2.toString(), null);
			if(authObj!=null){
				String baseCode = authObj.getString("baseCode");
				if(baseCode!=null&&baseCode.trim().length()>0){
					// baseCode is a comma-separated list compared entry by entry with exact
					// equality; e.g. "01,05,06" sets both flags, while " 05" with a space sets
					// neither.
					String[] operation = baseCode.split(",");
					for(int i=0;i<operation.length;i++){
						if("05".equals(operation[i])){  //添加附件
							addFile = true;
						}else if("06".equals(operation[i])){  //添加相关文档
							addRelatedFile = true;
						}
					}
				}
			}
		}
		
		// addFile is also published as a request attribute.
		MFormContext.setRequestAttribute("addFile", addFile);

		//先出删除附件的js，然后再出查询到的附件
		componentJS.append("<style>");

		// CSS for the icon spans; class names built at run time as type + "_16" must match the
		// rules defined here.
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
		// Client-side counterpart of escapeHtml, applied to the names and sizes the servlet
		// returns after a delete.
		componentJS.append("function encodeAttachText(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');}");
		// Client-side JS escaping of backslash, single quote, CR and LF, applied before
		// encodeAttachText in rebuilt delete buttons, the same order the server uses.
		componentJS.append("function encodeAttachJs(s){return String(s).replace(/\\\\/g,'\\\\\\\\').replace(/'/g,\"\\\\'\").replace(/\\r/g,'\\\\r').replace(/\\n/g,'\\\\n');}");
		// deleteFile asks for confirmation with the file name in the message. If an element with
		// id mHtml5Flag exists, value is forced to true and the deletion proceeds whatever the
		// answer.
		componentJS.append("function deleteFile(uuid,fileName){");
		componentJS.append("Matrix.confirm(\"\u786e\u5b9a\u8981\u5220\u9664\"+\"'\"+fileName+\"'\"+\"\u5417\uff1f\",function(value){if(document.getElementById('mHtml5Flag'))value = true;if(value){");

		// On a resend, the business id is read from the form item whose name is mid with "2"
		// appended.
		if("resend".equals(from)){
			componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"2');");
		}else
			componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"');");
		// Builds a single-quoted, JSON-like string for isc.JSON.decode. It tells FileServlet to
		// delete the entity row whose uuid is given, with the column mappings, storage path and
		// meetType, and the current business id under the key named by mid.
		componentJS.append("var newData = \"{'idValue':'\"+uuid;");
		componentJS.append(" newData+=\"','entity':'" + entity + "'\";");
		componentJS.append("newData+=\",'name':'fileName'\";");
		componentJS.append("newData+=\",'id':'uuid'\";");
		componentJS.append("newData+=\",'contents':'fileContent'\";");
		componentJS.append("newData+=\",'mappingType':'fileType'\";");
		componentJS.append("newData+=\",'type':'delete'\";");
		componentJS.append("newData+=\",'storeType':'file'\";");
		componentJS.append("newData+=\",'filePath':'"+filePath+"'\";");
		componentJS.append("newData+=\",'mProperty':'"+mid+"'\";");
		componentJS.append("newData+=\",'meetType':'"+meetType+"'\";");
		componentJS.append("newData+=\",'"+mid+"':'\"+midValue;");
		componentJS.append("newData+=\"'}\";");

		componentJS.append("  var url = \""+webContextPath+"/FileServlet\";");
		componentJS.append(" var synJson = isc.JSON.decode(newData);");
		// The callback takes data.data. An empty string clears the attachment container; otherwise
		// the array is used to rebuild the same markup the server renders below, with the count
		// and one div per file.
		componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");        //回调函数
		componentJS.append(" var arr = data.data;");
		componentJS.append(" var obj=eval(arr);");
		componentJS.append("   if(arr==\"\"){");
		componentJS.append("   document.getElementById(\"attach_div001\").innerHTML=\"\";");
		componentJS.append("   return;");
		componentJS.append("   }");
		componentJS.append(" if(obj.length>0){");
		componentJS.append(" var n = obj.length;");
		componentJS.append("   var html = \" <table class='line_height180'>\"  ;");
		componentJS.append(" html+=\"<tr>\";");
		componentJS.append(" html+=\"<td valign=\\\"top\\\" nowrap=\\\"nowrap\\\" class=\\\"align_right\\\">\";");
		componentJS.append(" html+=\"  <div>   <span class=\\\"ico18 affix_16\\\"></span>\";");
		componentJS.append("html+=\" <span id=\\\"fileCount\\\">  (\"+n+\")</span></div></td>\";");
		componentJS.append(" html+=\" <td   vertical-align=\\\"inherit\\\" class=\\\"align_left\\\">\";");
		componentJS.append("for(var i=0;i<obj.length;i++){ ");
		componentJS.append("var name = obj[i].fileName;");
		componentJS.append("var uuid = obj[i].uuid;");
		componentJS.append("var type = obj[i].fileType;");
		componentJS.append("var size = obj[i].fileSize;");
		componentJS.append("html+=\"<div class='attachmentShowDelete' style=\\\"float: left;  height: 26px;  line-height: 26px;\\\" nowrap>\";");
		// Types in this list get an icon class named after the type; all others get the generic
		// file icon.
		componentJS.append(" if(\"xml\"==type||\"doc\"==type||\"pdf\"==type||\"docx\"==type||\"exe\"==type||\"png\"==type||\"jpg\"==type||\"gif\"==type||\"html\"==type||\"ppt\"==type||\"pptx\"==type||\"xls\"==type||\"xlsx\"==type||\"txt\"==type){");
		componentJS.append("html+=\"<span class=\\\"ico18 \"+type+\"_16 margin_r_5\\\"></span>\";");
		componentJS.append("}");
		componentJS.append("else{");
		componentJS.append("html+=\"<span class=\\\"ico18 file_16 margin_r_5\\\"></span>\";");
		componentJS.append("}");							
		componentJS.append("html+=\" <span>  <a style=\\\"font-size:12px;color:#757575;text-decoration:none;\\\" href=\\\"javascript:download('\"+uuid+\"')\\\">\"+encodeAttachText(name)+\"(\"+encodeAttachText(size)+\"B)</a></span>\";");
		// Each rebuilt row gets a delete icon; the permission flags used on the server are not
		// consulted here.
		componentJS.append(" html+=\"<span class=\\\"affix_del_16\\\" onclick=\\\"deleteFile('\"+uuid+\"','\"+encodeAttachText(encodeAttachJs(name))+\"')\\\">\";");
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


		componentJS.append("  function download(uuid){");
		// Download navigates the whole window to uploadFileHelperServlet with the same path,
		// entity and column mappings as delete, plus the row uuid and type=downLoad.
		componentJS.append(" window.location.href = \""+webContextPath+"/uploadFileHelperServlet?filePath="+filePath+"&entity="+entity+"&name=fileName&mappingType=fileType&contents=fileContent&id=uuid&idValue=\"+uuid+\"&type=downLoad&storeType=file\";");
		componentJS.append(" }\u00a0");


		//删除文档
		componentJS.append("function deleteDocFile(uuid,title){");
		// deleteDocFile uses the same confirmation and mHtml5Flag pattern as deleteFile, but
		// removes a related-document link rather than a file.
		componentJS.append("Matrix.confirm(\"\u60a8\u786e\u5b9a\u4e0d\u518d\u5173\u8054\"+\"'\"+title+\"'\"+\"\u5417\uff1f\",function(value){if(document.getElementById('mHtml5Flag'))value=true;if(value){");
		if("resend".equals(from)){
			componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"2');");
		}else
			componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"');");
		// Reads a client-side webContextPath variable instead of embedding the server's value, and
		// sends the form's tid from the hidden matrix_form_tid field.
		componentJS.append("var url = webContextPath+'/matrix.rform?matrix_send_request=true&matrix_form_tid='+document.getElementById(\"matrix_form_tid\").value; ");
		componentJS.append("var newData = \"{'uuid':'\"+uuid+\"','entityName':'office.common.attach.FileBO','mFlowBizId':'\"+midValue+\"','matrix_user_command':'deleteDocFileById'}\";");
		componentJS.append("var synJson = isc.JSON.decode(newData);");
		componentJS.append("Matrix.sendRequest(url,synJson,function(data){");
		// The response is the remaining count: 0 empties doc_div001; otherwise the count is
		// updated and the div with id doc_<uuid> is removed from doctd, matching the ids rendered
		// below.
		componentJS.append("count = data.data;");
		componentJS.append("if(count==0)");
		componentJS.append("document.getElementById(\"doc_div001\").innerHTML=\"\";");
		componentJS.append("else{");
		componentJS.append("document.getElementById('docFileCount').innerHTML=\"(\"+count+\")\"; ");
		componentJS.append("elId=\"doc_\"+uuid;");
		componentJS.append("document.getElementById(\"doctd\").removeChild(document.getElementById(elId)); ");
		componentJS.append("}");
		componentJS.append("\u00a0 });");
		componentJS.append("\u00a0 }});");
		componentJS.append("}");
		//查看相关文档
		componentJS.append("function lookRelatedDoc(piid,subType){");
		// The first argument receives the row's mBizId, as written by the link below.
		componentJS.append("clicked(piid,subType);");
		componentJS.append("}");

		componentJS.append("</script>");

		// This value is the key for the related-document queries, which can differ from mFlowBizId
		// for the news image entity.
		String midValue = MFormContext.getParameter(mid);
		String hql = "";

		String mFlowBizId = "";
		// News image rows are keyed by the uuid parameter; every other entity uses the parameter
		// named by mid.
		if("office.info.news.newsImage".equals(entity)){
			mFlowBizId =  MFormContext.getParameter("uuid");
		}else{
			mFlowBizId = MFormContext.getParameter(mid);
		}

			
		DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
		// If the entity's type has a mainType property, only mainType=1 rows are listed, ordered
		// by cOrder. Related documents are the mainType=2 rows queried further down.
		if(dobj != null && dobj.getType().getProperty("mainType") != null){
			hql = "from "+ entity + " where "+mid+"='" + escapeHql(mFlowBizId) + "' and mainType=1 order by cOrder asc ";
		}else{
			if("comprehensive.discuss.discussmodule.DiscussFileBO".equals(entity)){
				// The discuss entity is additionally filtered by meetType.
				hql = "from "+ entity + " where "+mid+"='" + escapeHql(mFlowBizId) + "' and type='"+meetType+"' order by createdDate asc";
			}
			else{
				hql = "from "+ entity + " where "+mid+"='" + escapeHql(mFlowBizId) + "' order by createdDate asc ";
			}
		}

		String mBizId = MFormContext.getParameter("mBizId"); 

		MFormContext.getParameter("isInitLoad"); 
		// firstTime "1" enables both mBizId fallbacks and, when piid is null, hides attachment
		// delete icons.
		String firstTime = MFormContext.getParameter("firstTime");
		//附件查询
		List<DataObject> list =  dataService.queryList(hql, null);
		// Used only to generate fresh uuids for the related documents saved in the fallback below.
		FormValue formValue = new FormValue();
		//首次加载且未查到附件时，按mBizId关联查询附件
		if(list.size()==0&&"1".equals(firstTime)){
			String hqlFromMBizId = "from "+ entity + " where "+mid+"='" + escapeHql(mBizId) + "'" + ((dobj != null && dobj.getType().getProperty("mainType") != null) ? " and mainType=1" : "") + " order by createdDate asc" ;
			list =  dataService.queryList(hqlFromMBizId, null);
		}

		// Outer table: the first row holds attach_div001, which deleteFile's callback replaces,
		// and the second holds doc_div001 for related documents.
		componentJS.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" >");
		componentJS.append("<tr>");

		componentJS.append("<td>");
		componentJS.append(" <div id=\"attach_div001\">");
		if( list!=null && list.size()>0 ) {
			componentJS.append(" <table class='line_height180'>");
			componentJS.append("<tr>");
			componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");
			componentJS.append(" <div>");
			componentJS.append("<span class=\"ico18 affix_16\">");
			componentJS.append("  </span>");			
			componentJS.append(" <span id=\"fileCount\">  ("+list.size()+")</span></div></td>");
			componentJS.append(" <td   vertical-align=\"inherit\" class=\"align_left\">");
			for (int i = 0; i < list.size(); i++) {
				DataObject obj = list.get(i);

				componentJS.append("<div class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px;\" nowrap>");
				
				String fileType = "";
				String fileSize = "";
				String fileName = "";
				
				// News image rows store type, size and name under different column names.
				if("office.info.news.newsImage".equals(entity)){
					fileType = obj.getString("type");
					fileSize = obj.getString("size");
					fileName = obj.getString("imageName");
				}else{
					fileType = obj.getString("fileType");
					fileSize = obj.getString("fileSize");
					fileName = obj.getString("fileName");
				}
				
				// Known types get a type_16 class; e.g. "pdf" gives "ico18 pdf_16 margin_r_5", and
				// "zip" gives the file_16 icon.
				if("xml".equals(fileType)||"doc".equals(fileType)||"pdf".equals(fileType)||"docx".equals(fileType)||"exe".equals(fileType)||"png".equals(fileType)||"jpg".equals(fileType)||"gif".equals(fileType)||"html".equals(fileType)||
						"ppt".equals(fileType)||"xls".equals(fileType)||"xlsx".equals(fileType)||"txt".equals(fileType)){
					componentJS.append("<span class=\"ico18 "+fileType+"_16 margin_r_5\"></span>");
				}else{
					componentJS.append("<span class=\"ico18 file_16 margin_r_5\"></span>");
				}
				
				// The uuid goes in as stored, while the name and size are HTML-escaped.
				componentJS.append(" <span>"+"  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" href=\"javascript:download('"+obj.getString("uuid")+"')\">"+escapeHtml(fileName)+"("+escapeHtml(fileSize)+"B)</a></span>");
				
				// With piid present, the icon appears outside view mode when addFile is granted or
				// piid is blank. With piid absent, it appears unless in view mode, reading the
				// archive, or on a first load.
				if(piid!=null){
					if(!"true".equals(viewFlag)&&(addFile || piid.trim().length()==0)){
						// The name is JS-escaped and then HTML-escaped because it sits in a
						// single-quoted JS string inside a double-quoted onclick attribute; O'Neil
						// becomes O\'Neil, then O\&#39;Neil, which the browser decodes back to
						// O\'Neil.
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteFile('"+obj.getString("uuid")+"','"+escapeHtml(escapeJs(fileName))+"')\">");
						componentJS.append(" </span>");
					}
				}else{
					if(!"true".equals(viewFlag)&&!"true".equals(readArchiveFlag)&&!"1".equals(firstTime)){
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteFile('"+obj.getString("uuid")+"','"+escapeHtml(escapeJs(fileName))+"')\">");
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

		//========相关文档

		componentJS.append("<tr>");
		componentJS.append("<td>");

		String hql2 = "";
		String modelType = MFormContext.getParameter("modelType");
		// A non-blank modelType restricts related documents to mainType=2 rows whose type equals
		// it.
		if(modelType != null && modelType.trim().length()>0) {
			hql2 = "from office.common.attach.FileBO where mFlowBizId ='" + escapeHql(midValue) + "' and mainType=2 and type='"+escapeHql(modelType)+"' order by createdDate asc ";
		}else{
			String curSubType = request.getParameter("subType");			
			// For subType "4", related documents are keyed by the invesInfoId parameter through
			// mBizId, with no mainType filter.
			if("4".equals(curSubType)){
				String value = request.getParameter("invesInfoId");
				hql2 = "from office.common.attach.FileBO where mBizId ='" + escapeHql(value) + "' order by createdDate asc ";
			}
			else
				hql2 = "from office.common.attach.FileBO where mFlowBizId ='" + escapeHql(midValue) + "' and mainType=2 order by createdDate asc ";
		}

		List<DataObject> list2 =  dataService.queryList(hql2, null);		
		//相关文档查询
		if(list2.size()==0&&"1".equals(firstTime)){
			String hqlFromMBizId = "from "+ entity + " where "+mid+"='" + escapeHql(mBizId) + "' and mainType=2 order by createdDate asc" ;
			list2 =  dataService.queryList(hqlFromMBizId, null);
			if(list2.size()>0){
				for(DataObject dataObject:list2){
					// The object is detached from the data service before its key fields are
					// changed and it is saved.
					dataService.detach(dataObject);					
					dataObject.setString(mid, mFlowBizId);
					dataObject.set("creator", MFormContext.getUser().getUserId());
					dataObject.set("uuid",formValue.getUUID());
					dataObject.set("createdDate", new Timestamp(new Date().getTime()));
					dataService.save(dataObject);
				}
			}
		}
		componentJS.append(" <div id=\"doc_div001\">");
		if( list2!=null && list2.size()>0 ) {
			componentJS.append(" <table class='line_height180'>");
			componentJS.append("<tr>");
			componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");
			componentJS.append(" <div>");
			componentJS.append("<span class=\"ico18\">");
			componentJS.append("  </span>");			
			componentJS.append(" <span id=\"docFileCount\">  ("+list2.size()+")</span></div></td>");
			// The doctd id is the parent that deleteDocFile removes rows from.
			componentJS.append(" <td  id=\"doctd\" vertical-align=\"inherit\" class=\"align_left\">");
			for (int i = 0; i < list2.size(); i++) {
				DataObject obj = list2.get(i);
				// The id doc_<uuid> is the element that deleteDocFile looks up by elId.
				componentJS.append("<div id=\"doc_"+obj.getString("uuid")+"\" class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px;\" nowrap>");

				// subType selects a background-position offset on the ico18 sprite for values 1, 2
				// and 3; any other value uses no offset.
				int subType = obj.getInt("subType");
				if(subType==3){
					componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"  style=\"background-position: -192px -656px;\">");
				}else if(subType==1){
					componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -208px -656px;\">");
				}else if(subType==2){
					componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -96px -688px;\">");
				}else{
					componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\">");
				}			

				componentJS.append("  </span>");
				// The link passes the row's mBizId and subType to lookRelatedDoc; the title is
				// HTML-escaped.
				componentJS.append(" <span>"+"  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" href=\"javascript:lookRelatedDoc('"+obj.getString("mBizId")+"','"+obj.getInt("subType")+"');\">"+escapeHtml(obj.getString("fileName"))+"</a></span>");
				if(piid!=null){
					// Unlike attachments, a blank piid or a resend shows the icon even in view
					// mode. Otherwise the icon needs addRelatedFile outside view mode. With piid
					// absent, firstTime is not checked.
					if((!"true".equals(viewFlag)&&addRelatedFile) || piid.trim().length()==0 || "resend".equals(from)){
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteDocFile('"+obj.getString("uuid")+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
						componentJS.append(" </span>");
					}
				}else{
					if(!"true".equals(viewFlag)&&!"true".equals(readArchiveFlag)){
						componentJS.append(" <span class=\"affix_del_16\" onclick=\"deleteDocFile('"+obj.getString("uuid")+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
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
		// The whole buffer is written in one call; nothing is written before this point.
		writer.write(componentJS.toString());
	}
}

/*
 * Renders one HTML fragment for an archive record: its attachment list, its related-document list,
 * and the CSS and JavaScript that let the browser open, download and delete those entries. The
 * service method first checks an authorization group to decide whether the user may add files. It
 * then appends styles, client helpers, attachment rows from ArchiveFile and related rows from
 * FileBO into a single buffer, which it writes out as UTF-8. For each related row, lookRelatedDoc
 * picks a viewer URL through getLookUrl, getLookUrl1, getArchiveLookUrlByFlow or getArchiveUrl,
 * and each of these returns an empty string when its lookups find nothing. The escape helpers are
 * applied where service places record values inside HQL literals, HTML text and inline script
 * strings.
 */
package com.gallarel.office.archive.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields, so each request rebuilds the whole fragment from scratch. Each lookup helper
 * fetches the DataService itself rather than sharing an instance.
 */
public class QueryShowArchiFileServlet extends HttpServlet {
	
	/**
	 * Reads authId, matrix_view_flag and from from the request, and piid and relativeId through
	 * MFormContext. The ids written here (attach_div001, fileCount, doc_div001, docFileCount,
	 * doctd and doc_<uuid>) are the hooks that the emitted script rewrites after a delete.
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String webContextPath=request.getContextPath();
		 StringBuffer componentJS=new StringBuffer();
		 String entity="office.archive.document.ArchiveFile";
		 String mid="relativeId";//公文的uuid
		 // piid decides which deletion rule applies further down: null, blank and non-blank each
		 // lead to different outcomes.
		 String piid=MFormContext.getParameter("piid");
		 String viewFlag=request.getParameter("matrix_view_flag");
		 String from=request.getParameter("from");
		 DataService dataService = (DataService)MFormContext.getService("DataService");
		 boolean addFile=false;
		 // The permission lookup runs only outside view mode, so when matrix_view_flag is "true"
		 // addFile always stays false.
		 if(!"true".equals(viewFlag)){
		 String authId=request.getParameter("authId");//权限id
	     // escapeHql doubles single quotes so the id can sit inside the quoted HQL literal.
	     StringBuffer hql2=new StringBuffer("from office.document.support.ProcessAuthorizationGroup where uuid='"+escapeHql(authId)+"'");
		    DataObject obj2=(DataObject)dataService.queryObject(hql2.toString(), null);
			    if(obj2!=null){
			    	String baseCode=obj2.getString("baseCode");
			    	if(baseCode!=null&&!baseCode.trim().equals("")){
			    		// Codes are compared exactly, without trimming. For example, baseCode
			    		// "01,05" sets addFile, while "01, 05" does not, because its second piece
			    		// is " 05".
			    		String[] operation=baseCode.split(",");
			    		for(int i=0;i<operation.length;i++){
			    			if("05".equals(operation[i])){//有附件新建权限
			    				addFile=true;
			    				break;
			    			}
			    		}
			    	}
			    }
		 }
		    // Publishes the flag as a Boolean request attribute for other components handling the
		    // same request.
		    MFormContext.setRequestAttribute("addFile", Boolean.valueOf(addFile));
			// The inline stylesheet serves both the server-rendered rows and the rows the script
			// rebuilds. The type classes only shift the background-position of the icon image set
			// by ico18.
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
			componentJS.append(".images_16, .jpg_16, .gif_16, .png_16 {");
			componentJS.append("  background-position: -112px -656px;");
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
			componentJS.append("  background: url(image/control_icon.png) no-repeat;");
			componentJS.append("  background-position: -48px -272px;");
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
			componentJS.append(" background-position: -64px 0;");
			componentJS.append("}");
			componentJS.append(".clearfix {");
			componentJS.append(" zoom: 1;");
			componentJS.append("display: block;");
			componentJS.append("_height: 1px;");
			componentJS.append("}");
			componentJS.append(".margin_t_10 {");
			componentJS.append("margin-top: 10px;}");
			componentJS.append(".txt_16 {");
			componentJS.append("background-position: -96px -656px;");
			componentJS.append("}");
			componentJS.append(".xml_16 {");
			componentJS.append(" background-position: -240px -672px;");
			componentJS.append("}");
			componentJS.append(".images_16, .jpg_16, .gif_16, .png_16{");
			componentJS.append("  background-position: -112px -656px;");
			componentJS.append("}");
			componentJS.append(".rar_16, .zip_16 {");
			componentJS.append("background-position: -256px -656px;");
			componentJS.append("}");
			componentJS.append(".file_16 {");
			componentJS.append("background-position: -128px -880px;");
			componentJS.append("}");
			componentJS.append(".exe_16{");
			componentJS.append("  background-position: -240px -656px;");
			componentJS.append("\t}");
			componentJS.append(".xls_16, .xlsx_16{");
			componentJS.append("background-position: -48px -656px;");
			componentJS.append("}");
			componentJS.append(".pdf_16{");
			componentJS.append(" background-position: -64px -656px;");
			componentJS.append("}");
			componentJS.append(".doc_16, .docx_16{");
			componentJS.append("\t  background-position: 0 -656px;");
			componentJS.append("\t}");
			
			componentJS.append("</style>");
			componentJS.append("<script type='text/javascript' src='resource/html5/js/jquery.min.js'></script>");
			componentJS.append("<script type='text/javascript' src='form/admin/main/js/layer.min.js'></script>");
			// escHtml and escJs mirror the Java escapeHtml and escapeJs, so rows rebuilt in the
			// browser are escaped the same way as the rows rendered on the server.
			componentJS.append(" <script>");
			componentJS.append("function escHtml(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');}");
			// Backslashes are doubled in the Java literal so that the emitted script receives
			// single-escaped regexes and replacements. For example, its first replace turns one
			// backslash into two.
			componentJS.append("function escJs(s){return String(s).replace(/\\\\/g,'\\\\\\\\').replace(/'/g,\"\\\\'\").replace(/\"/g,'\\\\\"').replace(/\\r/g,'\\\\r').replace(/\\n/g,'\\\\n');}");
			
			// Opens the URL in an iframe dialog on the top window. It appends operation=display
			// with an ampersand, which works because every non-empty URL built by the helpers
			// below already contains a query string.
			componentJS.append("function lookDoc(forwardUrl){");
			componentJS.append("forwardUrl=forwardUrl+\"&operation=display\";");
			componentJS.append("top.layer.open({");
			componentJS.append("id:'lookDoc',");
			
			componentJS.append("type : 2,");
			componentJS.append("title : ['查看文档信息'],");
			componentJS.append("shadeClose: false,");
			componentJS.append("area : [ '95%', '90%' ],");
			componentJS.append("content : forwardUrl");
			componentJS.append("});");
			componentJS.append("}");
			
			// Asks for confirmation, posts a delete request for the ArchiveFile row to
			// FileServlet, and redraws attach_div001 from the file list the server sends back.
			componentJS.append("function deleteFile(uuid,fileName){");
			componentJS.append("Matrix.confirm(\"确定要删除\"+\"\\\"\"+fileName+\"\\\"\"+\"吗？\",function(value){if(value){");
			    // With from=resend the current document id is read from form item relativeId2
			    // instead of relativeId. The choice is made on the server, so the emitted script
			    // contains only one of the two lines.
			    if("resend".equals(from)){
			    	componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"2');");
			    }else{
			     componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"');");//当前公文uuid
			    }
	            // The payload is a single-quoted pseudo-JSON string decoded by isc.JSON.decode.
	            // Its fields tell FileServlet which ArchiveFile properties hold the name, id,
	            // content and type, and mProperty names the link column.
	            componentJS.append("var newData = \"{'idValue':'\"+uuid;");
	            componentJS.append(" newData+=\"','entity':'"+entity+"'\";");
	            componentJS.append("newData+=\",'name':'fileName'\";");
	            componentJS.append("newData+=\",'id':'uuid'\";");
	            componentJS.append("newData+=\",'contents':'fileContent'\";");
	            componentJS.append("newData+=\",'mappingType':'fileType'\";");
	            componentJS.append("newData+=\",'type':'delete'\";");
	            componentJS.append("newData+=\",'storeType':'db'\";");
	            componentJS.append("newData+=\",'mProperty':'"+mid+"'\";");
	            componentJS.append("newData+=\",'"+mid+"':'\"+midValue;");
	            componentJS.append("newData+=\"'}\";");
	            componentJS.append("  var url = \""+webContextPath+"/FileServlet\";");
				componentJS.append(" var synJson = isc.JSON.decode(newData);");
					componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");
					componentJS.append(" var arr = data.data;");
					// The returned data is evaluated into an array of file records. An empty array
					// clears the container instead of drawing a table.
					componentJS.append(" var obj=eval(arr);");
					    componentJS.append(" if(obj.length>0){");
					    componentJS.append(" var n = obj.length;");
	                    // Rebuilds the attachment table from fileName, uuid, fileType and fileSize
	                    // of each returned record, with the count in the fileCount span.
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
						// Uses the same thirteen-type whitelist as the server side. Only these
						// values become part of a class name; any other type falls back to
						// file_16.
						componentJS.append(" if(\"xml\"==type||\"doc\"==type||\"pdf\"==type||\"docx\"==type||\"exe\"==type||\"png\"==type||\"jpg\"==type||\"gif\"==type||\"rar\"==type||\"zip\"==type||\"xls\"==type||\"xlsx\"==type||\"txt\"==type){");
						componentJS.append("html+=\"<span class=\\\"ico18 \"+type+\"_16 margin_r_5\\\"></span>\";");
						componentJS.append("}");
						componentJS.append("else{");
						componentJS.append("html+=\"<span class=\\\"ico18 file_16 margin_r_5\\\"></span>\";");
						componentJS.append("}");
						// Escapes with escJs first and escHtml second, because the browser decodes
						// the attribute's entities before running the script. For example, the
						// uuid a'b becomes a\'b, then a\&#39;b, and the attribute decodes back to
						// a\'b for the script.
						componentJS.append("html+=\" <span>  <a style=\\\"font-size:12px;color:#757575;text-decoration:none;\\\" href=\\\"javascript:download('\"+escHtml(escJs(uuid))+\"')\\\">\"+escHtml(name)+\"(\"+escHtml(size)+\"B)</a></span>\";");
				        componentJS.append(" html+=\"<span style=\\\"display:none;\\\" class=\\\"affix_del_16\\\" onclick=\\\"deleteFile('\"+escHtml(escJs(uuid))+\"','\"+escHtml(escJs(name))+\"')\\\">\";");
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
			// The entity and column mapping are fixed on the server when the page is rendered, so
			// only the uuid is supplied at click time.
			componentJS.append("  function download(uuid){");
			componentJS.append(" window.location.href = \""+webContextPath+"/uploadFileHelperServlet?entity="+entity+"&name=fileName&mappingType=fileType&contents=fileContent&id=uuid&idValue=\"+uuid+\"&type=downLoad&storeType=file\";");
			componentJS.append(" }\u00a0");
			// Removes a related-document link rather than a file. It posts deleteDocFileById to
			// matrix.rform with the form's matrix_form_tid and expects the number of remaining
			// links in return.
			componentJS.append("function deleteDocFile(uuid,title){");
			componentJS.append("Matrix.confirm(\"您确定不再关联\"+\"\\\"\"+title+\"\\\"\"+\"吗？\",function(value){if(value){");
			if("resend".equals(from)){
		    	componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"2');");
		    }else{
		     componentJS.append("var midValue = Matrix.getFormItemValue('"+mid+"');");//当前公文uuid
		    }
			componentJS.append("var url = webContextPath+'/matrix.rform?matrix_send_request=true&matrix_form_tid='+document.getElementById(\"matrix_form_tid\").value; ");
			componentJS.append("var newData = \"{'uuid':'\"+uuid+\"','entityName':'office.common.attach.FileBO','mFlowBizId':'\"+midValue+\"','matrix_user_command':'deleteDocFileById'}\";");
            componentJS.append("var synJson = isc.JSON.decode(newData);");
            componentJS.append("Matrix.sendRequest(url,synJson,function(data){");
            componentJS.append("count = data.data;");
            // A count of 0 empties doc_div001. Otherwise the counter is updated and only the
            // element doc_<uuid> is removed from the doctd cell, which depends on the ids written
            // by the related-document loop below.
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
			componentJS.append("</script>");
		  // midValue and mFlowBizId read the same relativeId parameter. The first keys the
		  // related-document query and the second keys the attachment query.
		  String midValue=MFormContext.getParameter(mid);
		    String hql="";
		    String mFlowBizId=MFormContext.getParameter(mid);
		    // The entity's declared type decides the filters, not a loaded row. If ArchiveFile
		    // declares mainType, attachments are limited to mainType=1 and the FileBO query below
		    // to mainType=2.
		    DataObject dobj = DataObjectHelper.getDataObjectOfEntity(entity);
		    if(dobj.getType().getProperty("mainType")!=null){//有mainType字段
		     hql="from "+entity+" where "+mid+"='"+escapeHql(mFlowBizId)+"' and mainType=1 order by createdDate asc ";
		    }
		    else {
			 hql="from "+entity+" where "+mid+"='"+escapeHql(mFlowBizId)+"' order by createdDate asc";
		    }
			// Rows arrive ordered by createdDate ascending, which is the display order. A null or
			// empty list leaves attach_div001 empty.
			List list=dataService.queryList(hql, null);
			componentJS.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" >");
			componentJS.append("<tr>");
			componentJS.append("<td>");
			componentJS.append(" <div id=\"attach_div001\">");
			if(list!=null&&list.size()>0)
			{
			componentJS.append("<font face='Times New Roman' size='3'>附件:</font><br>");
			componentJS.append(" <table class='line_height180'>");
			componentJS.append("<tr>");
			componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");
			componentJS.append(" <div>");
			componentJS.append("<span class=\"ico18 affix_16\">");
			componentJS.append("  </span>");
			// This count span is the one the client script rewrites after a deletion.
			componentJS.append(" <span id=\"fileCount\">  ("+list.size()+")</span></div></td>");
			componentJS.append(" <td   vertical-align=\"inherit\" class=\"align_left\">");
			   for(int i=0;i<list.size();i++){
				DataObject obj=(DataObject) list.get(i);				
				componentJS.append("<div class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px; margin-left:3px;\" nowrap>");
				String fileType=obj.getString("fileType");
			// Only whitelisted values are concatenated into the class attribute, so the unescaped
			// fileType never reaches the markup otherwise. For example, "docx" yields docx_16,
			// while "pptx" yields file_16.
			if("xml".equals(fileType)||"doc".equals(fileType)||"pdf".equals(fileType)||"docx".equals(fileType)||"exe".equals(fileType)||"png".equals(fileType)||"jpg".equals(fileType)||"gif".equals(fileType)||"rar".equals(fileType)||"zip".equals(fileType)||"xls".equals(fileType)||"xlsx".equals(fileType)||"txt".equals(fileType))
				componentJS.append("<span class=\"ico18 "+fileType+"_16 margin_r_5\"></span>");
		    else 
		      componentJS.append("<span class=\"ico18 file_16 margin_r_5\"></span>");
				
				// The uuid sits in a JavaScript string inside an href, so it gets escapeJs and
				// then escapeHtml. The name and size are plain HTML text and need only escapeHtml.
				componentJS.append(" <span>  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" href=\"javascript:download('"+escapeHtml(escapeJs(obj.getString("uuid")))+"')\">"+escapeHtml(obj.getString("fileName"))+"("+escapeHtml(obj.getString("fileSize"))+"B)</a></span>");
				// With a piid present, the control is written unless all of these hold: view mode,
				// no add permission, a non-blank piid and a from other than resend. Because
				// addFile is false in view mode, there only a blank piid or from=resend still
				// writes it. For example, view flag true, piid "p1" and no from give no control.
				// Without a piid, only view mode hides it.
				if(piid!=null)//流程状态下
				{
					if(!"true".equals(viewFlag)||addFile||piid.trim().length()==0||"resend".equals(from)){//没有查看状态||文档处理流程并且可以新增||填写状态
				// The delete control is emitted with display:none and carries the escaped uuid and
				// file name that deleteFile needs.
				componentJS.append(" <span style=\"display:none;\" class=\"affix_del_16\" onclick=\"deleteFile('"+escapeHtml(escapeJs(obj.getString("uuid")))+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"')\">");
				componentJS.append(" </span>");
					}
				 }
				else
				{
				 if(!"true".equals(viewFlag)){
					 componentJS.append(" <span style=\"display:none;\" class=\"affix_del_16\" onclick=\"deleteFile('"+escapeHtml(escapeJs(obj.getString("uuid")))+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"')\">");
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
			//关联文档
			componentJS.append("<tr>");
			componentJS.append("<td>");
			// Related documents are FileBO rows whose mFlowBizId equals the current document id.
			String hql2="";
			if(dobj.getType().getProperty("mainType")!=null){
			 hql2="from office.common.attach.FileBO where mFlowBizId ='"+escapeHql(midValue)+"' and mainType=2 order by createdDate asc ";
			}else{
			hql2="from office.common.attach.FileBO where mFlowBizId ='"+escapeHql(midValue)+"' order by createdDate asc ";
			}	
			List list2=dataService.queryList(hql2, null);
			componentJS.append(" <div id=\"doc_div001\">");
			if(list2!=null&&list2.size()>0)
			{
			componentJS.append("<font face='Times New Roman' size='3'>关联附件:</font><br>");
			componentJS.append(" <table class='line_height180'>");
			componentJS.append("<tr>");
			componentJS.append("<td valign=\"top\" nowrap=\"nowrap\" class=\"align_right\">");
			componentJS.append(" <div>");
			componentJS.append("<span class=\"ico18\">");
			componentJS.append("  </span>");
			componentJS.append(" <span id=\"docFileCount\">  ("+list2.size()+")</span></div></td>");
			componentJS.append(" <td  id=\"doctd\" vertical-align=\"inherit\" class=\"align_left\">");
			   for(int i=0;i<list2.size();i++){
				DataObject obj=(DataObject) list2.get(i);				
				// deleteDocFile later removes this wrapper by its doc_<uuid> id. The uuid is
				// HTML-escaped here because it is only an attribute value, not script.
				componentJS.append("<div id=\"doc_"+escapeHtml(obj.getString("uuid"))+"\" class='attachmentShowDelete' style=\"float: left;  height: 26px;  line-height: 26px; margin-left:3px;\" nowrap>");
				String mBizId=obj.getString("mBizId");
				// subType is read as an int and handed to lookRelatedDoc as its decimal string;
				// for example, 2 becomes "2".
				int subType=obj.getInt("subType");
				String forwardUrl = lookRelatedDoc(mBizId,String.valueOf(subType));
				// The context path is prepended only to a non-empty URL, so a record without a
				// viewer keeps an empty string and gets no link below.
				if(forwardUrl!=null&&forwardUrl.trim().length()>0)
					forwardUrl = webContextPath + forwardUrl;
				
				// The icon's inline background position is chosen for subType 1, 2 or 3.
				if(subType==3)
				componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"  style=\"background-position: -192px -656px;\">");
				else{
			     if(subType==1)
				 componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -208px -656px;\">");
				 else if(subType==2)
			     componentJS.append("<span id=\"doc_span"+i+"\" class=\"ico18 margin_r_5\"   style=\"background-position: -96px -688px;\">");				   
				   }
				componentJS.append("  </span>");
	          	
		        // The whole URL is passed to lookDoc, escaped for a script string inside an
		        // attribute.
		        if(forwardUrl!=null&&forwardUrl.trim().length()>0)
				componentJS.append(" <span>  <a style=\"font-size:12px;color:#757575;text-decoration:none;\" onclick=\"lookDoc('"+escapeHtml(escapeJs(forwardUrl))+"');\">"+escapeHtml(obj.getString("fileName"))+"</a></span>");
				// Applies the same visibility rule as the attachment rows, here to the
				// deleteDocFile control.
				if(piid!=null)//流程状态
				{
				if(!"true".equals(viewFlag)||addFile||piid.trim().length()==0||"resend".equals(from)){//没有查看状态||文档处理流程并且可以新增||填写状态
					componentJS.append(" <span style=\"display:none;\" class=\"affix_del_16\" onclick=\"deleteDocFile('"+escapeHtml(escapeJs(obj.getString("uuid")))+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
					componentJS.append(" </span>");
				}
				}
				else
				{
					if(!"true".equals(viewFlag)){//没有查看状态
						componentJS.append(" <span style=\"display:none;\" class=\"affix_del_16\" onclick=\"deleteDocFile('"+escapeHtml(escapeJs(obj.getString("uuid")))+"','"+escapeHtml(escapeJs(obj.getString("fileName")))+"');\">");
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
			
			// The encoding is set before getWriter is first called, so the Chinese labels are
			// written as UTF-8. Closing the writer ends the response body.
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html;charset=UTF-8"); 
			response.getWriter().write(componentJS.toString());
			response.getWriter().close();	
	}
	/**
	 * Both doGet and doPost hand over to service, so GET and POST produce the same fragment.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}
	
	/**
	 * 转义HQL字符串常量中的单引号
	 */
	private static String escapeHql(String value) {
		// Doubles each single quote so the value fits in a quoted HQL literal; for example, O'Hara
		// becomes O''Hara. A null value is returned as null, and string concatenation then puts
		// the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes; for
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The 16 spare characters absorb a few
	 * replacements before the builder grows.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
	 * Backslash-escapes the characters that would end or break a quoted JavaScript string,
	 * including CR and LF. For example, a\b'c becomes a\\b\'c. Escaping the backslash keeps an
	 * input backslash from pairing with an inserted one.
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * For subType "2" the value is taken as an ArchiveInsInfo uuid: mainType 2 follows
	 * relativeArcId into getLookUrl, mainType 1 goes through getArchiveLookUrlByFlow, and any
	 * other mainType or a missing record gives "". Every other subType goes straight to getLookUrl
	 * with the value unchanged.
	 */
	private String lookRelatedDoc(String piid,String subType) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String url = "";
		if("2".equals(subType)){
			String arcHql = "from office.archive.document.ArchiveInsInfo where uuid='"+piid+"'";
			DataObject archiveInfo = (DataObject) dataService.queryObject(arcHql, null);
			if(archiveInfo!=null){
				int mainType = archiveInfo.getInt("mainType");
				if(mainType==2){
					piid = archiveInfo.getString("relativeArcId");
					url += getLookUrl(piid,subType);
				}else if (mainType==1){
					url += getArchiveLookUrlByFlow(archiveInfo);
				}
			}
		}else{
			url += getLookUrl(piid,subType);
		}
		return url;
	}
	/**
	 * 获取查看地址
	 * @param piid
	 * @param subType
	 * @return
	 */
	private String getLookUrl(String piid,String subType){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String url = "";
		// A blank id or subType returns "" without querying.
		if(piid==null||piid.trim().length()<=0||subType==null||subType.trim().length()<=0){
			return url;
		}
		// The flow record whose piid matches supplies the uuid that the viewer URLs use as mBizId.
		String hql = "from office.flow.MoFlowBizInfo where piid='"+piid+"'";
		DataObject dobj = (DataObject) dataService.queryObject(hql, null);
		if(dobj!=null){
			String mBizId = dobj.getString("uuid");
			String flowSubType = dobj.getString("subType");
			// SubType "3" routes on the record's own subType: "2" goes to the news page, "1" to
			// the note page, and anything else to getLookUrl1. SubTypes "1" and "2" always use
			// getLookUrl1, "4" and "5" map to news and note, and any other subType gives "".
			if("3".equals(subType)){
				if("2".equals(flowSubType)){
					url = "/mobile/news.jsp?mBizId=" + mBizId;
				}else if("1".equals(flowSubType)){
					url = "/mobile/note.jsp?mBizId=" + mBizId;
				}else{
					url += getLookUrl1(mBizId);
				}
				
			}else if("1".equals(subType)||"2".equals(subType)){
				url += getLookUrl1(mBizId);
			}else if("4".equals(subType)||"5".equals(subType)){
				if("4".equals(subType)){
					url = "/mobile/news.jsp?mBizId=" + mBizId;
				}else{
					url = "/mobile/note.jsp?mBizId=" + mBizId;
				}
			}
		}else{
			// When no flow record exists, only subTypes "4" and "5" still produce a URL, using the
			// given value itself as mBizId.
			if(dobj==null&&"4".equals(subType)){
				url = "/mobile/news.jsp?mBizId=" + piid;
			}else if (dobj==null&&"5".equals(subType)){
				url = "/mobile/note.jsp?mBizId=" + piid;
			}
		}
		return url;
		
	}
	/**
	 * Builds the mobile view URL for a flow record loaded by uuid, taking formId and pdid from its
	 * template. It returns "" for a blank id or a missing record.
	 */
	private String getLookUrl1(String mBizId){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String url = "";
		if(mBizId == null || mBizId.trim().length() <= 0){
			return url;
		}
		String hql = "from office.flow.MoFlowBizInfo where uuid='"+mBizId+"'";
		DataObject dobj = (DataObject) dataService.queryObject(hql, null);
		if(dobj==null){
			return url;
		}
		String moFlowBizId = dobj.getString("uuid");
		String plateId = dobj.getString("plateId");
			
		String formId = "";
		String type = dobj.getString("type");
		String piid = dobj.getString("piid");
		// pdid starts as the request value and is kept unless a rule below replaces it.
		String pdid = MFormContext.getParameter("pdid");
		String adid = MFormContext.getParameter("adid");
		int wordType = 0;
		int isCustom = 1;
		// Without a plateId, the editor form and the default flow are used. With a loaded
		// template, a contained form wins, word types 1 and 2 use WordPage, anything else uses the
		// editor form, and flowUuid replaces pdid. If the template does not load, formId stays
		// empty and pdid keeps the request value.
		if(plateId==null||plateId.trim().length()==0){
			formId = "CkeditorList";
			pdid = "defaultFlow";
		}else{
			hql = "from office.document.common.DocTemplateBO where mBizId='"+plateId+"'";
			DataObject object = null;
			object = (DataObject)dataService.queryObject(hql, null);
			if(object != null){
				int isContainForm = object.getInt("isContainForm");
				wordType = object.getInt("wordType");
				isCustom = object.getInt("mobileform");
				if(isContainForm==1){
					String formUuid = object.getString("formUuid");
					formId = formUuid;
				}else if (wordType == 1 || wordType == 2) {
					formId = "WordPage";
				} else {
					formId = "CkeditorList";
				}
				pdid = object.getString("flowUuid");
			}
		}
		// A mobileform of 2 adds _mobile to both fdid and formId. For example, isContainForm 0,
		// wordType 1 and mobileform 2 give fdid=WordPage_mobile&formId=WordPage_mobile.
		if(isCustom==2){
			url = "/mobile/viewItem.jsp?fdid=" + formId + "_mobile" + "&formId=" + formId + "_mobile" + "&piid=" + piid + "&mBizId=" 
					+ mBizId + "&pdid=" + pdid + "&isMobile=true&matrix_view_flag=true";
		}else{
			url = "/mobile/viewItem.jsp?fdid=" + formId + "&formId=" + formId + "&piid=" + piid + "&mBizId=" 
					+ mBizId + "&pdid=" + pdid + "&isMobile=true&matrix_view_flag=true";
		}
		
		return url;
	}
	/**
	 * 获取流程的查看地址
	 * @param archiveInfo
	 * @return
	 */
	private String getArchiveLookUrlByFlow(DataObject archiveInfo){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// With no mBizId, or when no flow record loads for it, getArchiveUrl builds a reader URL.
		// A loaded flow with a loaded template gives a ViewForm.rform URL, while a loaded flow
		// whose template fails to load leaves "".
		String mBizId = archiveInfo.getString("mBizId");
		String url = "";
		if(mBizId==null||mBizId.length()<=0){
			int archiveType = archiveInfo.getInt("archiveType");
			String formId = "";
			String archiveUuid = archiveInfo.getString("uuid");
			String parentId = archiveInfo.getString("parentId");
			url = getArchiveUrl(archiveType,archiveUuid,parentId);
		}else{
			String hql1 = "from office.flow.MoFlowBizInfo where uuid='"+mBizId+"'";
			DataObject flowInfo = dataService.load("office.flow.MoFlowBizInfo", mBizId);
			if(flowInfo != null){
				String plateId = flowInfo.getString("plateId");
				String piid = flowInfo.getString("piid");
				DataObject templateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
				if(templateInfo != null){
					String formId = templateInfo.getString("formUuid");
					String flowId = templateInfo.getString("flowUuid");
					String wordType = templateInfo.getString("wordType");
					// An empty formUuid falls back to the editor form. wordType is appended as the
					// string the template stores.
					if(formId==null||formId.trim().length()==0){
						formId = "CkeditorList";
					}
					url = "/ViewForm.rform?formId="+formId + "&mFlowBizId=" + mBizId + "&mBizId=" + plateId + "&piid=" + piid
							+ "&pdid="+ flowId + "&wordType=" + wordType +"&matrix_view_flag=true&isInitLoad=1";
				}
			}
			else{
				int archiveType = archiveInfo.getInt("archiveType");
				String formId = "";
				String archiveUuid = archiveInfo.getString("uuid");
				String parentId = archiveInfo.getString("parentId");
				url = getArchiveUrl(archiveType,archiveUuid,parentId);
			}
		}
		return url;
	}
	/**
	 * 获取文档归档的查看地址
	 * @param archiveType
	 * @param archiveUuid
	 * @param parentId
	 * @return
	 */
	private String getArchiveUrl(int archiveType,String archiveUuid,String parentId){
		// Always returns a ReadArchivePage URL, even when formId stays empty.
		String url = "";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String formId = "";
		// Picks the reader form by archiveType: 1 and 2 give ReadOfficePage, 3 gives HtmlSubForm,
		// 4 depends on the attached file, and any other value leaves formId empty.
		switch (archiveType) {
		case 1:
		case 2:
		{
			formId = "ReadOfficePage";
			break;
		}
		case 3:
			formId = "HtmlSubForm";
			break;
		case 4:
			//判断附件类型
			String hql1 = "from office.archive.document.ArchiveFile where relativeId='"+archiveUuid+"'";
			// For type 4, the single ArchiveFile record that queryObject returns decides the form.
			// contains() also matches docx, xlsx and pptx, and a missing record or type selects
			// ReadFileArchivePage.
			DataObject fileArchiveInfo = (DataObject) dataService.queryObject(hql1, null);
			String fileType = fileArchiveInfo==null?null:fileArchiveInfo.getString("fileType");
			if(fileType!=null&&(fileType.contains("doc")||fileType.contains("xls")||fileType.contains("ppt"))){
				formId = "ReadOfficePage";
			}else{
				formId = "ReadFileArchivePage";
			}
			break;
		default:
			break;
		}
		// The comment and download flags come from the archive type named by parentId. If that
		// record does not load, both stay empty strings but are still appended.
		DataObject archiveTypeInfo = dataService.load("office.archive.document.ArciveType", parentId);
		String commentAble = "";
		String isDownLoad = "";
		if(archiveTypeInfo != null){
			commentAble = archiveTypeInfo.getString("openComment");
			isDownLoad = archiveTypeInfo.getString("downLoad");
		}
		// uuid and relativeId both carry archiveUuid. The fixed parameters saveFlag=read,
		// viewFlag=true and iframewindowid=MainDialog follow them.
		url =  "/ReadArchivePage.rform?formId=" + formId
				+"&uuid="+ archiveUuid + "&relativeId="+ archiveUuid +"&parentId="
				+ parentId;
		url = url + "&saveFlag=read&fileArcType=&viewFlag=true&iframewindowid=MainDialog&commentAble=" + commentAble + "&isDownLoad=" + isDownLoad;
		return url;
	}
}

/*
 * Builds the side panel of a workflow form page as one server-side string of CSS, inline
 * JavaScript and HTML table rows, then writes it to the response. Ajax requests get nothing, and
 * HTML5 requests are handed to Html5FlowPageRRender.html5Code. The classic path reads request
 * parameters and uses DataService to load a draft Comment, a ProcessAuthorizationGroup, and
 * ProcessOperation, FileBO and CommentsTemplates records. These decide which toolbar buttons,
 * attitude radios, opinion box, attachments, checkboxes and action buttons appear. After either
 * path a concurrency check may add a confirm script. Three private helpers escape text for HQL
 * literals, HTML and JavaScript strings.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * 流程公共UI
 */
@SuppressWarnings("rawtypes")
public class FlowPageRRender extends BaseRenderer {

	/**
	 * Does all rendering in encodeBegin, in one pass. The HTML5 branch and the classic branch are
	 * exclusive, but the "form in use by another user" check at the end runs after both. Only an
	 * Ajax request skips everything, including that check.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// An Ajax round trip returns before any output, so neither the panel nor the concurrency
		// warning is written for it.
		if(AjaxUtils.isAjaxRequest(context)){
			return ;
		}
		// For HTML5 the whole panel comes from Html5FlowPageRRender.html5Code. Control then falls
		// through to the concurrency check below the else block.
		if (RenderKitUtils.isHtml5(context)) {
			Html5FlowPageRRender.html5Code(context, component);
		} else {
			context.getExternalContext().getRequestParameterMap();
			// 获取环节名字
			HttpServletRequest httpServletRequest = (HttpServletRequest) MFacesContext
					.getCurrentInstance().getExternalContext().getRequest();
			// actName comes from a request attribute, not a parameter. It is used twice: in the
			// bold header label of the first row and in the hidden activityName input written
			// last. If the attribute is absent, string concatenation writes the text null in both
			// places.
			String actName = (String) httpServletRequest
					.getAttribute("actName");

			// assignType switches whole sections. With "4" or "5", the advanced toolbar row, both
			// dashed dividers and the archive checkbox are left out. With "4" alone, the
			// common-phrase link, the opinion text area and the attachment rows are also left out,
			// and the button row offers only a submit button titled 完成. A missing parameter (null)
			// behaves like any other value, because "4".equals(null) is false.
			String assignType = httpServletRequest.getParameter("assignType");

			MResponseWriter writer = context.getResponseWriter();
			// Everything below is appended to componentJS and written in a single call near the
			// end of the else block. An exception thrown part-way through therefore leaves none of
			// this block in the response.
			StringBuffer componentJS = new StringBuffer();

			// These page-wide CSS classes are used by markup further down. arrow_2_r and arrow_2_l
			// are the expand and collapse arrows, hr_heng with margin_t_10 draws the dashed
			// dividers, and affix_16 is the upload icon next to the attachment counter.
			componentJS.append("<style>");
			componentJS.append(".toolStrip{");
			componentJS.append("display: inline-block;");
			componentJS.append("  position: relative;");
			componentJS.append("left: 0px;");
			componentJS.append("top: 0px;");
			componentJS.append("  background: #F6F6F6;");
			componentJS.append("  overflow: visible;");
			componentJS.append("  z-index: 200198;");
			componentJS.append("cursor: default;");
			componentJS.append("border:0;");
			componentJS.append("box-shadow: none;");
			componentJS.append("");
			componentJS.append("}");
			// hr_heng START
			componentJS.append(".hr_heng {");
			componentJS.append("display: block;");
			componentJS.append(" overflow: hidden;");
			componentJS.append(" height: 0;");
			componentJS.append("line-height: 0;");
			componentJS.append("border-top:1px dashed #cccccc;");
			componentJS.append("border-bottom: solid 1px #FFF;");
			componentJS.append(" border-left: 0;");
			componentJS.append("border-right: 0;");
			componentJS.append("font-size: 0;");
			componentJS.append("}");
			// hr_heng END
			// margin_t_10 START
			componentJS.append(".margin_t_10 {");
			componentJS.append(" margin-top: 10px;");
			componentJS.append("}");
			// margin_t_10 END
			// arrow_2_r START
			componentJS.append(".arrow_2_r {");
			componentJS.append("  display: inline-block;");
			componentJS.append("vertical-align: middle;");
			componentJS.append("height: 16px;");
			componentJS.append(" width: 16px;");
			componentJS.append("line-height: 16px;");
			componentJS
					.append("background: url(image/control_icon.png) no-repeat;");
			componentJS.append("background-position: -96px 0;");
			componentJS.append("}");
			// arrow_2_r END
			// arrow_2_l START
			componentJS.append(".arrow_2_l{");
			componentJS.append("  display: inline-block;");
			componentJS.append("vertical-align: middle;");
			componentJS.append("height: 16px;");
			componentJS.append(" width: 16px;");
			componentJS.append("line-height: 16px;");
			componentJS
					.append("background: url(image/control_icon.png) no-repeat;");
			// arrow_2_l uses the same sprite image as arrow_2_r and differs only in its background
			// offset, -80px here against -96px there.
			componentJS.append("background-position: -80px 0;");
			componentJS.append("}");
			// arrow_2_l END
			// icon16 START
			componentJS.append(".icon16{");
			componentJS.append("display: inline-block;");
			componentJS.append("vertical-align: middle;");
			componentJS.append("  height: 16px;");
			componentJS.append(" width: 16px;");
			componentJS.append("line-height: 16px;");
			componentJS
					.append(" background: url(image/control_icon.png) no-repeat;");
			componentJS.append("cursor: pointer;");
			componentJS.append("}");
			componentJS.append("");
			componentJS.append("");
			componentJS.append("#div3_div{");
			componentJS.append("position: fixed;");
			componentJS.append("position: absolute;");
			componentJS.append("right: 100px;");
			componentJS.append("bottom: 200px;");
			componentJS.append("width: 160px;");
			componentJS.append("height: 200px;");
			componentJS.append("z-index: 9999;");
			componentJS.append("border: 1px solid #CCC;");
			componentJS.append("background-color: #F9F9F9;");
			componentJS.append("border: 1px solid #333;");
			componentJS.append("}");
			componentJS.append("#a:hover {");
			componentJS.append("background-color: #8dc8fb;");
			componentJS.append("}");
			componentJS.append("	.affix_16 {");
			componentJS.append(" background: url(resource/images/attach.png) no-repeat;");
			componentJS.append("}");
			componentJS.append("</style>");

			componentJS.append("<script type=\"text/javascript\">");

			// isBlank returns true for undefined (it skips straight to the final return), for null
			// and for the empty string. Otherwise it scans character by character and returns
			// false at the first character that is not an ordinary space. So "   " is blank, while
			// "  a" and a lone tab are not.
			componentJS.append("function isBlank(str){ ");
			componentJS.append("if(typeof(str)!=\"undefined\"){");
			componentJS.append("if(str==null ||str==''){");
			componentJS.append("return true;");
			componentJS.append("}");
			componentJS.append("for(i=0;i<str.length;i++){");
			componentJS.append("if(str.substring(i,i+1)!=' '){");
			componentJS.append("return false;");
			componentJS.append("break;");
			componentJS.append("}");
			componentJS.append("}");
			componentJS.append("}");
			componentJS.append("return true;");
			componentJS.append("}");
			// setOpinion
			componentJS.append("function setOpinion(m){");
			// setOpinion(m) inserts a common phrase into the opinion text area. If the area is
			// blank it replaces the content with m, otherwise it appends m on a new line. For
			// example, "同意" plus m="请办理" becomes "同意\n请办理". The Java literal \\n emits the JS
			// escape \n inside the single-quoted string.
			componentJS
					.append("var oldq = Matrix.getFormItemValue('right_inputTextArea001');");
			componentJS.append("if(isBlank(oldq))");
			// setFormItemValue
			componentJS
					.append("Matrix.setFormItemValue('right_inputTextArea001',m);");
			componentJS
					.append("else  Matrix.setFormItemValue('right_inputTextArea001',oldq+'\\n'+m);");
			componentJS.append("}");
			// showPopup
			componentJS.append("function showPopup(){");
			// getElementById comlanguage
			componentJS.append("var popcontent = document.getElementById(\"comlanguage001\"); ");
			// showPopup guards against a missing comlanguage001 element, because that popup is
			// only emitted when at least one comment template exists. hidePopup below has no
			// guard, and in this renderer it is only called from handlers inside the popup itself.
			componentJS.append("if(popcontent)popcontent.style.display=\"block\";");
			componentJS.append("}");
			// hidePopup
			componentJS.append("function hidePopup(){     ");
			// getElementById comlanguage
			componentJS.append("var popcontent = document.getElementById(\"comlanguage001\"); ");
			componentJS.append("popcontent.style.display=\"none\";");
			componentJS.append("}  ");
			// goback
			componentJS.append("function goback(){");
			// 操作dom元素
			componentJS.append("div1_div.style.display=\"none\";");
			componentJS.append("div2_div.style.display='';");
			// goback collapses the panel: it hides div1_div, shows the narrow div2_div strip and
			// shrinks MHorizontalContainer001Panel2 to 20 pixels. goback2 reverses this and sets
			// the width back to 300. Both rely on element ids being reachable as global names and
			// on a page object with that container name.
			componentJS.append("MHorizontalContainer001Panel2.setWidth(20);");
			componentJS.append("}");
			// goback2
			componentJS.append("function goback2(){");
			componentJS.append("div2_div.style.display=\"none\";");
			componentJS.append("div1_div.style.display='';");
			componentJS.append("MHorizontalContainer001Panel2.setWidth(300);");
			componentJS.append("}");
			// js code end
			componentJS.append("</script>");

			// div1_div start
			componentJS
					.append("<div id=\"div1_div\" style=\"width: 100%; height: 100%;overflow:auto;\">");
			// right_table001 receives every row of the expanded panel. deleteAttachment looks up
			// this id in the parent document so it can delete the attachment row once the last
			// file is gone.
			componentJS
					.append("<table id=\"right_table001\" class=\"tableLayout\" style=\"width: 100%; /* height: 100%;*/\">");

			// tr1 /
			componentJS.append("<tr id=\"right_tr002\">");
			componentJS
					.append("<td id=\"right_td002\" style=\"height:20px;text-align:left;\"  colspan=\"2\">");
			componentJS
					.append("<div id=\"right_image001_div\" class=\"matrixInline\"");
			componentJS
					.append("	style=\"width: 20px; height: 20px;; overflow: hidden;\">");
			// Clicking the right-arrow in the header row calls goback(), which switches to the
			// collapsed div2_div strip.
			componentJS.append("<span class=\"arrow_2_r \" onclick=\"goback()\"></span>");
			componentJS.append("</div>");
			componentJS.append("	<label id=\"right_label001\" name=\"right_label001\"");
			componentJS.append(" id=\"right_label001\">");
			componentJS.append("<strong>" + actName + "</strong>");
			componentJS.append("</label>");
			// tr1 \

			// add Opinion
			String aiid = MFormContext.getParameter("aiid");
			String adid = MFormContext.getParameter("adid");
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			String userId = MFormContext.getUser().getUserId();
			// Loads the current user's unsubmitted draft (isSubmit=0) for this activity instance
			// (aiid) and definition (adid). The order by puts the most recently updated draft
			// first, and queryObject yields one object or null. aiid and adid go through
			// escapeHql, so a'b becomes a''b inside the quoted literal.
			DataObject comment = (DataObject) dataService
					.queryObject(
							" from foundation.flow.Comment where aiid='"
									+ escapeHql(aiid) + "' and  adid='" + escapeHql(adid)
									+ "' and userId='" + userId
									+ "' and isSubmit=0 order by lastupdateDate desc ", null);
			// Both values default to empty strings so the page also renders when there is no
			// draft. An empty subjectValue later selects the default attitude radio, and an empty
			// contentValue leaves the text area empty.
			String contentValue = "";
			String subjectValue = "";
			if (comment != null) {
				contentValue = comment.getString("contentValue");
				contentValue = RenderKitUtils
						.convertSpecialCharacter(contentValue);
				subjectValue = comment.getString("subjectValue");
			}

			// authId names the ProcessAuthorizationGroup that sets which controls this user gets.
			// It is read from the servlet request here, while the concurrency check later reads
			// the same name through MFormContext.getParameter.
			String authId = httpServletRequest.getParameter("authId");

			StringBuffer authGroupHql = new StringBuffer(
					"from office.document.support.ProcessAuthorizationGroup where uuid='"
							+ escapeHql(authId) + "'");
			DataObject authGroup = (DataObject) dataService.queryObject(
					authGroupHql.toString(), null);
			// All three "opinion required" flags default to false. If no authorization group is
			// found, the generated validateIsMust therefore never demands a comment, and every row
			// inside the authGroup block is omitted.
			boolean executeOpinion = false;
			boolean cancelOpinion = false;
			boolean disagreeOpinion = false;

			if (authGroup != null) {
				executeOpinion = authGroup.getBoolean("executeOpinion");
				cancelOpinion = authGroup.getBoolean("cancelOpinion");
				disagreeOpinion = authGroup.getBoolean("disagreeOpinion");
				// attitudeShow picks the radio set. baseCode and advCode are comma-separated
				// operation codes: advCode feeds the top toolbar, and baseCode decides the
				// opinion, checkbox and button rows below it.
				String attitudeShow = authGroup.getString("attitudeShow");
				String baseCode = authGroup.getString("baseCode");
				String advCode = authGroup.getString("advCode");

				// Besides excluding assignType 4 and 5, this whole toolbar row depends on advCode
				// being non-blank. A blank advCode still produces the row, holding an empty
				// ToolStrip (the else branch) so the strip's 28-pixel height is kept.
				if (!"4".equals(assignType) && !"5".equals(assignType)) {
					if (null != advCode && advCode.trim().length() > 0) {
						componentJS
								.append("	<tr id=\"right_tr001\" style=\"height:20px;\">");
						componentJS
								.append("<td id=\"right_td001\" style=\"width: 100%;text-align:left;\" colspan=\"2\">");
						// split does not trim. "14, 19" gives "14" and " 19", and " 19" matches
						// neither an excluded code nor any click mapping, so it would get a button
						// without a handler.
						String[] codes = advCode.split(",");

						// codes 32, 34-38 are not shown in the toolbar
						int length = codes.length;
						// Two passes keep filtered exactly as long as the codes that survive
						// exclusion: the first pass counts, the second copies in order. For
						// example, "14,32,19,35,15" gives length 3 and filtered [14,19,15].
						for (int k = 0; k < codes.length; k++) {
							if (codes[k].equals("32") || codes[k].equals("34")
									|| codes[k].equals("35")
									|| codes[k].equals("36")
									|| codes[k].equals("37")
									|| codes[k].equals("38"))
								length--;
						}
						int pIndex = 0;
						String[] filtered = new String[length];
						for (int j = 0; j < codes.length; j++) {
							if (codes[j].equals("32") || codes[j].equals("34")
									|| codes[j].equals("35")
									|| codes[j].equals("36")
									|| codes[j].equals("37")
									|| codes[j].equals("38"))
								continue;
							filtered[pIndex++] = codes[j];
						}

						// There are three outcomes. For 1 to 3 codes, every button goes on the
						// strip. Above 3, the first three go on the strip and the rest go into a
						// "更多....." drop-down menu. When every code is excluded (length 0),
						// neither branch runs and the table cell stays empty.
						if (length <= 3 && length > 0) {
							for (int j = 0; j < filtered.length; j++) {
								// Each code is resolved to a ProcessOperation record by its code.
								// The record's name becomes the button title, and its image path,
								// prefixed with ../, becomes the icon.
								StringBuffer operationHql = new StringBuffer(
										"from office.document.support.ProcessOperation");
								operationHql.append(" where code='"
										+ filtered[j] + "'");
								DataObject operation = (DataObject) dataService
										.queryObject(operationHql.toString(),
												null);
								String authorName = operation.getString("name");
								String image = operation.getString("image");
								componentJS.append("<script>");
								// ToolStripButton//new
								componentJS
										.append("isc.ToolStripButton.create( {");
								// Button ids are Mright_toolBarItem00 followed by j+1, so 001 to
								// 003. The members list of the ToolStrip below names these
								// variables directly, so the list written for each length must
								// match the buttons actually created.
								componentJS.append("ID : \"Mright_toolBarItem00"
										+ (j + 1) + "\",");
								// icon
								componentJS.append("icon : \"../" + image
										+ "\",");
								componentJS.append("	title : \"" + authorName
										+ "\",");
								componentJS.append("showDisabledIcon : false,");
								componentJS.append("	showDownIcon : false");
								componentJS.append("	});");
								// end function
								// transfer start
								if ("14".equals(filtered[j])) {
									// Click mapping: 14 opens the transfer dialog, 19 runs
									// gobackTask, 15 the add-view dialog, 16 the add-assist
									// dialog, 18 the appointed go-back dialog, 39 shows the
									// TransNoticeDialog window, 17 cancelProcess, and 40
									// terminateProcess. Any other code still gets a button, but
									// with no click handler. The called functions must exist on
									// the page.
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openTransferTaskDialog();};");
									// goBack start
								} else if ("19".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("gobackTask();};");
									// addView start
								} else if ("15".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("openAddViewDialog();};");
									// addAssist start
								} else if ("16".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openAddAssistDialog();};");
									// appointGoBack start
								} else if ("18".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openAppointGobackDialog();};");
									// notice start
								} else if ("39".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("Matrix.showWindow('TransNoticeDialog');};");
									// cancel start
								} else if ("17".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("cancelProcess();};");
									// terminate start
								} else if ("40".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("terminateProcess();};");
								}
								componentJS.append("</script>");
							}
							// Mtoolbar001
							componentJS
									.append("	<div id=\"right_toolBar001_div\"");
							componentJS
									.append(" style=\"width: 100%; height: 28px; overflow: hidden;background:#F0F6F8;\">");
							componentJS.append("<script>");
							// ToolStrip
							componentJS
									.append("	isc.ToolStrip.create( {");
							componentJS.append("	ID : \"Mright_toolBar001\",");
							componentJS.append("	displayId : \"right_toolBar001_div\",");
							componentJS.append("	height : \"100%\",");
							componentJS.append("position : \"relative\",");

							// Only lengths 1 to 3 reach this branch, so exactly one of these three
							// members lists is written. The three-button list ends with a
							// separator, the shorter ones do not.
							if (length == 1) {
								componentJS
										.append("	members : [ Mright_toolBarItem001]");
							}
							if (length == 2) {
								componentJS
										.append("	members : [ Mright_toolBarItem001, \"separator\", Mright_toolBarItem002]");
							}
							if (length == 3) {
								componentJS
										.append("	members : [ Mright_toolBarItem001, \"separator\", Mright_toolBarItem002, \"separator\", Mright_toolBarItem003, \"separator\"]");
							}
							componentJS.append("});");
							// end function
							// Mtoolbar 001 end
							componentJS.append("	</script>");
							componentJS.append("</div>");
						} else if (length > 3) {
							// The overflow case creates only the first three buttons here, with
							// the same ids, titles and click mapping as the short case. Codes from
							// index 3 onward go to the menu.
							for (int j = 0; j < 3; j++) {
								StringBuffer operationHql = new StringBuffer(
										"from office.document.support.ProcessOperation");
								operationHql.append(" where code='"
										+ filtered[j] + "'");
								DataObject operation = (DataObject) dataService
										.queryObject(operationHql.toString(),
												null);
								String authorName = operation.getString("name");
								String image = operation.getString("image");
								componentJS.append("	<script>");
								componentJS
										.append("isc.ToolStripButton.create( {");
								componentJS.append("ID : \"Mright_toolBarItem00"
										+ (j + 1) + "\",");
								componentJS.append("icon : \"../" + image
										+ "\",");
								componentJS.append("	title : \"" + authorName
										+ "\",");
								componentJS.append("showDisabledIcon : false,");
								componentJS.append("showDownIcon : false");
								componentJS.append("});");
								// transfer start
								if ("14".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openTransferTaskDialog();};");
									// goBack start
								} else if ("19".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("gobackTask();};");
									// addView start
								} else if ("15".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("openAddViewDialog();};");
									// addAssist start
								} else if ("16".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openAddAssistDialog();};");
									// appointGoBack start
								} else if ("18".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("openAppointGobackDialog();};");
									// cancel start
								} else if ("17".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS.append("cancelProcess();};");
									// notice start
								} else if ("39".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("Matrix.showWindow('TransNoticeDialog');};");
									// terminate start
								} else if ("40".equals(filtered[j])) {
									componentJS.append("Mright_toolBarItem00"
											+ (j + 1) + ".click=function(){");
									componentJS
											.append("terminateProcess();};");
								}
								componentJS.append("</script>");
							}
							// Mtoolbar001
							// Mright_toolBar001
							componentJS
									.append("	<div id=\"right_toolBar001_div\"");
							componentJS
									.append(" style=\"width: 100%; height: 28px; overflow: hidden;\">");
							// The "更多....." menu button refers to its menu by the ID string
							// Mright_menu001. The Menu itself is created in the script block after
							// this ToolStrip.
							componentJS.append("	<script>");
							// ToolStripMenuButton//new
							componentJS
									.append("	isc.ToolStripMenuButton.create( {");
							componentJS.append("ID : \"Mright_toolBarMenu001\",");
							componentJS.append("	title : \"更多.....\",");
							componentJS.append("	align:\"right\",");
							componentJS.append("	menu : \"Mright_menu001\"");
							componentJS.append("});");
							// ToolStrip//new
							componentJS.append("isc.ToolStrip.create( {");
							componentJS.append("	ID : \"Mright_toolBar001\",");
							componentJS.append("displayId : \"right_toolBar001_div\",");
							componentJS.append("height : \"100%\",");
							componentJS.append("position : \"relative\",");
							// append new
							componentJS.append("	members : [ Mright_toolBarItem001, \"separator\", Mright_toolBarItem002, \"separator\",");
							componentJS.append("Mright_toolBarItem003,Mright_toolBarMenu001 ]");
							componentJS.append("});");
							componentJS.append("</script>");
							componentJS.append("</div>");
							if (length > 3) {
								componentJS.append("	<script>");
								// arr is declared with var at top level of its script block, so it
								// is a page global. The per-code script blocks below push into it,
								// and the final block copies it into the menu.
								componentJS.append(" var arr=[];");
								// new Menu
								componentJS.append("isc.Menu.create({");
								componentJS.append("ID:\"Mright_menu001\",");
								componentJS.append("autoDraw:false,");
								componentJS.append("showShadow:true,");
								componentJS.append("shadowDepth:10,");
								componentJS.append(" });");
								componentJS.append(" </script>");
								// 循环添加其他代办操作
								for (int j = 3; j < filtered.length; j++) {
									// Each overflow code gets its own script block. For example,
									// advCode "14,19,15,16,17" puts 14, 19 and 15 on the strip and
									// 16 and 17 in the menu.
									StringBuffer operationHql = new StringBuffer(
											"from office.document.support.ProcessOperation");
									operationHql.append(" where code='"
											+ filtered[j] + "'");
									DataObject operation = (DataObject) dataService
											.queryObject(
													operationHql.toString(),
													null);
									String authorName = operation
											.getString("name");
									String image = operation.getString("image");
									componentJS.append("	<script>");
									// Each menu item's click is the string "preTransfer(code);"
									// with the code written as a bare number. preTransfer compares
									// with ==, so "14" becomes preTransfer(14) and matches
									// code==14.
									componentJS.append("var member ={title:\""
											+ authorName + "\",icon:\"../" + image
											+ "\",click:\"preTransfer("
											+ filtered[j] + ");\"};");
									componentJS.append("arr.add(member);");
									// Every overflow block redefines preTransfer with an identical
									// body, so whichever definition is last is equivalent to the
									// others. The code list mirrors the toolbar mapping, and an
									// unlisted code does nothing.
									componentJS.append("function preTransfer(code){");

									// transfer start
									componentJS.append("if(code==14)");
									componentJS.append("openTransferTaskDialog();");
									// goBack
									componentJS.append("else if(code==19)");
									componentJS.append("gobackTask();");
									// addView
									componentJS.append("else if(code==15)");
									componentJS.append("openAddViewDialog();");
									// addAssist
									componentJS.append("else if(code==16)");
									componentJS.append("openAddAssistDialog();");
									// appointGoBack
									componentJS.append("else if(code==18)");
									componentJS
											.append("openAppointGobackDialog();");
									// cancel
									componentJS.append("else if(code==17)");
									componentJS.append("cancelProcess();");
									// terminate start
									componentJS.append("else if(code==40)");
									componentJS.append("terminateProcess();");
									// sendNotice
									componentJS.append("else if(code==39)");
									componentJS
											.append("Matrix.showWindow('TransNoticeDialog');");

									componentJS.append("}");

									componentJS.append(" </script>");
								}
								// After all member objects are pushed, this loop hands each one to
								// Mright_menu001.addData, filling the drop-down in advCode order.
								componentJS.append("<script>");
								componentJS
										.append("for(var i=0;i<arr.length;i++)");
								// Mright_menu001 menu
								componentJS.append("Mright_menu001.addData(arr[i]);");
								componentJS.append(" </script>");

							}
						}
					} else {
						// Fallback when advCode is null or blank: an empty ToolStrip with the same
						// ids, so the row keeps its height.
						componentJS
								.append("<div id=\"right_toolBar001_div\"");
						componentJS
								.append(" style=\"width: 100%; height: 28px; overflow: hidden;\">");
						componentJS.append("<script>");
						// ToolStrip
						componentJS.append("isc.ToolStrip.create( {");
						componentJS.append("ID : \"Mright_toolBar001\",");
						componentJS.append("displayId : \"right_toolBar001_div\",");
						componentJS.append("width : \"100%\",");
						componentJS.append("height : \"100%\",");
						componentJS.append("	position : \"relative\",");
						componentJS.append("});");
						componentJS.append("</script>");
						componentJS.append("</div>");
					}
					componentJS.append("</td>");
					componentJS.append("</tr>");
				}
				// The first dashed divider has the same assignType rule as the toolbar row but
				// does not depend on advCode.
				if (!"4".equals(assignType) && !"5".equals(assignType)) {
					componentJS.append("<tr id=\"right_tr003\">");
					componentJS
							.append("<td id=\"right_td003\" colspan=\"2\" style=\"height:20px;\">");
					componentJS.append("<div class=\"hr_heng margin_t_10\">&nbsp;</div>");
					// Mcontainer003
					componentJS.append("</td>");
					componentJS.append("</tr>");
				}
				// add searchInfo
				// tr4 /
				componentJS
						.append("	<tr id=\"right_tr004\" style=\"height:20px;\">");

				// attitudeShow "all" gives the codes 1, 2 and 3, shown as 已阅, 同意 and 不同意.
				// "agreeAndDis" gives 2 and 3. Any other value, null included, leaves the list
				// empty, and then no radio cell is written.
				List mNames = new ArrayList();
				if ("all".equals(attitudeShow)) {
					mNames.add("1");
					mNames.add("2");
					mNames.add("3");
				} else if ("agreeAndDis".equals(attitudeShow)) {
					mNames.add("2");
					mNames.add("3");
				}

				if (mNames != null && mNames.size() > 0) {
					componentJS
							.append("	<td id=\"right_td004\"  style=\"height:20px;text-align:left;\">");
					componentJS.append("<span id=\"radioGroup001_div\"");
					componentJS
							.append(" style=\"width: 200px; height: 200px;\">");
					componentJS
							.append("<table border=\"0\"");
					componentJS
							.append(" style=\"margin: 0px; padding: 0px; display: inline; width: 200px; height: 200px;\"");
					componentJS.append(" cellspacing=\"0\" cellpadding=\"0\">");
					componentJS.append("	<tbody>");
					componentJS.append("<tr>");

					// The title falls to 不同意 for anything other than "1" or "2". Since only "1" to
					// "3" are ever added, that means code 3.
					for (int k = 0; k < mNames.size(); k++) {
						String objs = (String) mNames.get(k);
						String title = "";
						if ("1".equals(objs)) {
							title = "已阅";
						} else if ("2".equals(objs)) {
							title = "同意";
						} else {
							title = "不同意";
						}
						componentJS.append("<td");
						componentJS
								.append(" style=\"padding-left: 2px; padding-top: 2px; border-style: none; width: 76px;; height: 22px;\">");
						// Each option gets its own container div radioGroup001_k_div and its own
						// RadioItem. All share the name and groupId radioGroup001, so Mform0
						// treats them as one field whose value is the option code. validateIsMust
						// reads it by that name.
						componentJS
								.append("<div id=\"radioGroup001_" + k + "_div\""
										+ " eventProxy=\"Mform0\">");
						// div end
						componentJS.append("</div>");
						// script start
						componentJS.append("	<script> ");
						componentJS.append("var radioGroup001_" + k
								+ "=isc.RadioItem.create({");
						componentJS.append("ID:\"MradioGroup001_" + k + "\",");
						componentJS.append("name:\"radioGroup001\",");
						componentJS.append("editorType:\"RadioItem\",");
						componentJS.append("displayId:\"radioGroup001_" + k
								+ "_div\",");
						componentJS.append("	value:\"" + objs + "\",");
						componentJS.append("title:\"" + title + "\",");
						componentJS.append("position:\"relative\",");
						componentJS.append("	groupId:\"radioGroup001\",");
						componentJS.append("autoDraw:false});");
						componentJS.append("	Mform0.addField(radioGroup001_"
								+ k + ");");
						// script end
						componentJS.append("	</script>");
						// radioGroup001_k end
						if (k == (mNames.size() - 1)) {
							// radioGroup001 start
							componentJS.append("	<script>");
							// The default is written only after the last radio has been added to
							// Mform0, so every option already exists. With no saved attitude,
							// agreeAndDis selects 2 (同意) and all selects 1 (已阅). A saved value is
							// spliced in literally, so subjectValue "3" writes
							// setValue("radioGroup001",3).
							if ("".equals(subjectValue)) {
								if ("agreeAndDis".equals(attitudeShow)) {
									componentJS
											.append("Mform0.setValue(\"radioGroup001\",2);");
								} else if ("all".equals(attitudeShow)) {
									componentJS
											.append("Mform0.setValue(\"radioGroup001\",1);");
								}
								// radioGroup001 end
							} else {
								componentJS
										.append("Mform0.setValue(\"radioGroup001\","
												+ subjectValue + ");");
								// radioGroup001 end
							}
							componentJS.append("</script>");
						}
						// td End
						componentJS.append("</td>");
					}
					componentJS.append("</tr>");
					componentJS.append("</tbody>");
					componentJS.append("</table>");
					componentJS.append("</span>");
					componentJS.append("	</td>");
				}

				// baseCode
				if (null != baseCode && baseCode.trim().length() > 0) {
					// baseCode is sorted by code: 03 adds the opinion box, 09 the common-phrase
					// link (only together with 03), 07 the tracking checkbox, and 08 the archive
					// checkbox. 22 and 30 are only recorded. Every other code goes into otherCodes
					// in its original order for the action-button row.
					String[] baseCodes = baseCode.split(",");
					boolean containsAtti = false;
					boolean containsComm = false;
					boolean containsOpin = false;
					boolean containsTrac = false;
					boolean containsDouc = false;
					boolean containsTrans = false;
					// 基本操作项剩余操作
					List otherCodes = new ArrayList();
					for (int j = 0; j < baseCodes.length; j++) {
						if ("22".equals(baseCodes[j])) {
							containsAtti = true;
						} else if ("09".equals(baseCodes[j])) {
							containsComm = true;
						} else if ("03".equals(baseCodes[j])) {
							containsOpin = true;
						} else if ("07".equals(baseCodes[j])) {
							containsTrac = true;
						} else if ("08".equals(baseCodes[j])) {
							containsDouc = true;
						} else if ("30".equals(baseCodes[j])) {
							containsTrans = true;
						} else {
							otherCodes.add(baseCodes[j]);
						}
					}
					// The 常用语 link sits in the same row as the attitude radios. It needs both 03
					// and 09 and is hidden for assignType 4. Clicking it calls showPopup, which
					// does nothing visible when no templates were found.
					if (containsOpin && containsComm&&!"4".equals(assignType)) {
						componentJS
								.append("<td align=\"right\" id=\"right_td010\"  style=\"height:20px;width:40px;\">");
						componentJS
								.append("<a id=\"right_link001\" name=\"right_link001\"");
						componentJS
								.append(" style=\"width: 50%; height: 22px; cursor: pointer;\"");
						componentJS.append(" onclick=\"showPopup();\">常用语</a>");
						componentJS.append("	</td>");
					}
					// This closes the row opened as right_tr004, which holds the radios and the
					// optional link. It is written inside the baseCode block, so with a blank
					// baseCode the row is not closed here.
					componentJS.append("	</tr>");
					// tr5 /
					// add opinion
					if (containsOpin&&!"4".equals(assignType)) {
						// The opinion text area is named right_inputTextArea001. setOpinion and
						// validateIsMust both read it by that name, so renaming it breaks the
						// common phrases and the mandatory-opinion check.
						componentJS.append("	<tr id=\"right_tr005\" >");
						componentJS
								.append("<td id=\"right_td005\" style=\"height:200px;\" colspan=\"2\">");
						componentJS
								.append("<div id=\"right_inputTextArea001_div\" eventProxy=\"Mform0\"");
						componentJS
								.append("	class=\"matrixInline\" style=\"height: 200px;width:100%;\">");
						// div end
						componentJS.append("</div>");
						// script begain
						componentJS.append("	<script>");
						// right_inputTextArea001 start
						componentJS
								.append(" var right_inputTextArea001=isc.TextAreaItem.create({");
						componentJS.append("ID:\"Mright_inputTextArea001\",");
						componentJS.append(" name:\"right_inputTextArea001\",");
						componentJS.append(" editorType:\"TextAreaItem\",");
						componentJS
								.append(" displayId:\"right_inputTextArea001_div\",");
						componentJS.append(" position:\"relative\",");

						// search START
						// 意见栏 1000 字
						componentJS.append(" height:200,");
						// Newlines in the draft are turned into the two characters \n so the value
						// stays on one line inside the double-quoted JS string. For example, "a" +
						// newline + "b" is written as a\nb and the browser reads it back as two
						// lines.
						contentValue = contentValue.replace("\n", "\\n");
						componentJS.append(" value:\""
								+ contentValue
								+ "\",");
						componentJS
								.append(" changed:function(form, item, value, oldValue){");
						componentJS.append("debugger;");
						// The changed handler adds the lengths of the new and the previous value
						// and compares the sum with 1000. With 600 characters before and 500
						// after, the sum is 1100, so it alerts and returns false.
						componentJS.append("var valLength = (value+oldValue).length;");
						componentJS.append("if(valLength > 1000){");
						componentJS.append("	alert('字数超出限制，请输入少于1000个字符，或者使用附件保存！');");
						componentJS.append("return false;");
						componentJS.append("}");
						componentJS.append("},");
						// search End
						componentJS.append(" autoDraw:true,width:\"100%\"});");
						componentJS.append(" Mform0.addField(right_inputTextArea001);");
						// right_inputTextArea001 end
						// script end
						componentJS.append(" </script>");
						componentJS.append("</td>");
						componentJS.append("</tr>");
					}

					// The attachment area follows the opinion box and has the same condition: code
					// 03 present and assignType not 4. Its inline CSS maps file extensions to icon
					// classes such as pdf_16 and doc_16. xls/xlsx share one image, and so do
					// doc/docx.
					if (containsOpin&&!"4".equals(assignType)) {
						componentJS
								.append("<tr id=\"attach_tr001\">");
						componentJS
								.append("<td>");
						componentJS.append("<style>");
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
						componentJS.append("	}");

						componentJS.append(".xls_16, .xlsx_16{");
						componentJS.append(" background: url(resource/images/execl.png) no-repeat;");
						componentJS.append("}");

						componentJS.append(".pdf_16{");
						componentJS.append(" background: url(resource/images/pdf.png) no-repeat;");
						componentJS.append("}");

						componentJS.append(".doc_16, .docx_16{");
						componentJS.append(" background: url(resource/images/word.png) no-repeat;");
						componentJS.append("	}");

						componentJS.append("</style>");
						// query opinion(附件)
						List<DataObject> opinionList = dataService
								.queryList(
										"from office.common.attach.FileBO where mainType=3 and mFlowBizId='"
												+ escapeHql(aiid)
												+ "' and creator='"
												+ MFormContext.getUser()
														.getUserId() + "'"
										, null);
						// The list holds opinion attachments (mainType=3) that the current user
						// uploaded for this activity instance. Its size is the initial counter in
						// attachmentNumberDiv, which deleteAttachment decrements in the browser
						// after each deletion.
						int opinionSize = 0;
						opinionSize = opinionList.size();
						// DIV1 start
						componentJS
								.append("<div class=\"clearfix margin_t_10\" id=\"attachmentAndDoc\">");
						componentJS.append("<span style=\"float:left;\">");
						componentJS.append("<div style=\"display: inline;\">");
						componentJS
								.append("<a title=\"上传附件\" class=\"margin_r_5\" href=\"javascript:addOpinionFile();\">");
						componentJS
								.append("<span class=\"ico18 affix_16\"></span>");
						componentJS.append("</a>");
						componentJS.append("(<span id=\"attachmentNumberDiv\">"
								+ opinionSize + "</span>)");
						componentJS.append("</div>");
						componentJS.append("</span>");
						componentJS.append("</div>");
						// DIV1 end
						componentJS.append("</td>");
						componentJS.append("</tr>");

						// The servlet URL is built from the request's context path. A context path
						// of /app gives /app/FileServlet, and the root context gives /FileServlet.
						String webContextPath = httpServletRequest
								.getContextPath();
						// shanchuyijian
						componentJS.append("<script>");
						// deleteAttachment asks for confirmation and then builds a delete request
						// as a single-quoted JSON-like string. isc.JSON.decode turns it into an
						// object, which is posted to FileServlet with the file uuid, the FileBO
						// entity and aiid as mFlowBizId. The page changes happen only in the
						// response callback.
						componentJS.append("function deleteAttachment(uuid,fileName){");
						componentJS.append("Matrix.confirm(\"确定要删除\"+\"\\\"\"+fileName+\"\\\"\"+\"吗？\",function(value){if(value){");
						componentJS.append("var aiid = Matrix.getFormItemValue(\"aiid\");");
						componentJS.append("var newData = \"{'idValue':'\"+uuid;");
						componentJS.append(" newData+=\"','entity':'office.common.attach.FileBO'\";");
						componentJS.append("newData+=\",'name':'fileName'\";");
						componentJS.append("newData+=\",'id':'uuid'\";");
						componentJS.append("newData+=\",'contents':'fileContent'\";");
						componentJS.append("newData+=\",'mappingType':'fileType'\";");
						componentJS.append("newData+=\",'type':'delete'\";");
						componentJS.append("newData+=\",'storeType':'db'\";");
						componentJS.append("newData+=\",'mProperty':'mFlowBizId'\";");
						componentJS.append("newData+=\",'mFlowBizId':'\"+aiid;");
						componentJS.append("newData+=\"'}\";");
						componentJS.append("  var url = \""
								+ webContextPath
								+ "/FileServlet\";");
						componentJS.append(" var synJson = isc.JSON.decode(newData);");
						componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");
						// The callback reads the counter text, subtracts one, and writes it back.
						// In both branches it removes the block attachmentDiv_ plus uuid. When the
						// count reaches 0 it also deletes the attach_tr002 row of right_table001
						// through parent.document; for a page that is not in a frame, parent is
						// the window itself.
						componentJS.append("var count = document.getElementById(\"attachmentNumberDiv\").innerHTML;");
						componentJS.append("count=count-1;");
						componentJS.append("document.getElementById('attachmentNumberDiv').innerHTML=\""
								+ "" + "\"+count+\"" + "\"; ");
						componentJS.append("elId=\"attachmentDiv_\"+uuid;");
						componentJS.append("if(count==0){");
						componentJS
								.append("document.getElementById(\"attachmentArea\").removeChild(document.getElementById(elId)); ");
						componentJS.append("     var tab=parent.document.getElementById('right_table001');");
						componentJS.append("  var n=parent.document.getElementById('attach_tr002').rowIndex;");
						componentJS.append("tab.deleteRow(n);");
						componentJS.append("}");
						componentJS.append("else{");
						componentJS.append("document.getElementById(\"attachmentArea\").removeChild(document.getElementById(elId)); ");
						componentJS.append("}");
						componentJS.append("});");
						componentJS.append("");
						componentJS.append("");
						componentJS.append("");
						componentJS.append("");
						componentJS.append("");
						componentJS.append("");
						componentJS.append("}});");
						componentJS.append("}");
						componentJS.append("</script>");
						// The attach_tr002 row and the attachmentArea div exist only when at least
						// one attachment was found. deleteAttachment's removeChild calls depend on
						// both.
						if (opinionList != null && opinionList.size() > 0) {
							// arrt002
							componentJS.append("<tr id=\"attach_tr002\">");
							componentJS
									.append("<td>");
							// div2
							componentJS
									.append("<div id=\"attachmentArea\" style=\"overflow:auto;\">");
							for (int i = 0; i < opinionList.size(); i++) {
								DataObject attachment = opinionList.get(i);
								String fileName = attachment
										.getString("fileName");
								long fileSize = attachment.getLong("fileSize");
								String uuid = attachment.getString("uuid");

								// inline start
								String fileType = attachment
										.getString("fileType");
								// Each block's id is attachmentDiv_ plus the file uuid, which
								// deleteAttachment uses to remove it. The delete span passes the
								// file name through escapeJs and then escapeHtml, because it sits
								// in a JS string inside an HTML attribute.
								componentJS
										.append("<div id=\"attachmentDiv_"
												+ uuid
												+ "\" class=\"attachment_block attachmentShowDelete\" style=\"float:left;height: 26px;  line-height: 26px;\">");
								// Only these lower-case extensions get a matching icon class. For
								// example, "pdf" gives "ico18 pdf_16 margin_r_5", while "PDF" or
								// "zip" falls back to file_16, since equals is case-sensitive. The
								// link text shows the name and raw size, such as a.txt(2048)B.
								if ("xml".equals(fileType)
										|| "doc".equals(fileType)
										|| "pdf".equals(fileType)
										|| "docx".equals(fileType)
										|| "exe".equals(fileType)
										|| "png".equals(fileType)
										|| "jpg".equals(fileType)
										|| "gif".equals(fileType)
										|| "html".equals(fileType)
										|| "ppt".equals(fileType)
										|| "xls".equals(fileType)
										|| "xlsx".equals(fileType)
										|| "txt".equals(fileType))
									componentJS
											.append("<span class=\"ico18 "
													+ fileType
													+ "_16 margin_r_5\"></span>");
								else
									componentJS
											.append("<span class=\"ico18 file_16 margin_r_5\"></span>");
								// inline end
								// ms_faUrl start
								componentJS
										.append("<a href=\"javascript:download('"
												+ uuid
												+ "')\" title=\""
												+ escapeHtml(fileName)
												+ "\" style=\"font-size:12px;color:#757575;\">"
												+ escapeHtml(fileName)
												+ "("
												+ fileSize
												+ ")B</a>");
								// ms_faUrl end
								componentJS
										.append("<span class=\"affix_del_16\" title=\"删除\" onclick=\"deleteAttachment('"
												+ uuid
												+ "','"
												+ escapeHtml(escapeJs(fileName))
												+ "')\"><span>");
								componentJS.append("</div>");
							}
							// div2
							componentJS.append("</div>");
							componentJS.append("</td>");
							componentJS.append("</tr>");
						}
						componentJS.append("</td>");
						componentJS.append("</tr>");
					}
					// The second divider is left out for assignType 4 and 5, just like the first.
					if (!"4".equals(assignType)&&!"5".equals(assignType)) {
						componentJS.append("	<tr id=\"right_tr008\">");
						componentJS
								.append("<td id=\"right_td008\" colspan=\"2\" style=\"height:20px;\">");
						componentJS.append("<div class=\"hr_heng margin_t_10\">&nbsp;</div>");
						componentJS.append("</td>");
						componentJS.append("</tr>");
					}
					// trac
					if (containsTrac) {
						// The tracking checkbox (跟踪) depends only on code 07 and appears for every
						// assignType.
						componentJS.append("<tr id=\"right_tr006\">");
						// right_td006
						componentJS
								.append("<td id=\"right_td006\"  style=\"height:20px;text-align:left;\" colspan=\"2\"> ");
						componentJS
								.append("<div id=\"right_checkBox001_div\" eventProxy=\"Mform0\"");
						componentJS
								.append(" class=\"matrixInline\" ></div>");
						// script
						componentJS.append("<script>");
						// CheckboxItem
						// right_checkBox001
						componentJS
								.append(" var right_checkBox001=isc.CheckboxItem.create({");
						componentJS.append(" ID:\"Mright_checkBox001\",");
						componentJS.append(" name:\"right_checkBox001\",");
						componentJS.append(" title:'跟踪',");
						componentJS.append(" editorType:\"CheckboxItem\",");
						componentJS.append(" displayId:\"right_checkBox001_div\",");
						// valueMap maps the empty string to unchecked and "true" to checked. The
						// setValue right after addField starts it unchecked with ''.
						componentJS.append("valueMap:{'':false,\"true\":true},");
						componentJS.append(" position:\"relative\",");
						componentJS.append(" autoDraw:false,");
						componentJS.append("height:25,");
						componentJS.append("	 title:\"跟踪\"});");
						// CheckboxItem
						componentJS.append(" Mform0.addField(right_checkBox001);");
						componentJS.append("	 Mform0.setValue(\"right_checkBox001\",'');");
						componentJS.append("</script>");
						componentJS.append("</td>");
						// trac
						componentJS.append("	</tr>");
					}

					// The archive-after-processing checkbox (处理后归档) needs code 08 and is hidden
					// for assignType 4 and 5. It follows the same valueMap and initial-value
					// pattern as the tracking checkbox.
					if(containsDouc&&!"4".equals(assignType)&&!"5".equals(assignType)){
						// container011
						componentJS.append("	<tr id=\"right_tr007\" >");
						// doc
						componentJS
								.append("	<td id=\"right_td007\" style=\"height:20px;text-align:left;\" colspan=\"2\"> ");
						componentJS
								.append("<div id=\"right_checkBox002_div\" eventProxy=\"Mform0\"");
						componentJS
								.append("	class=\"matrixInline\"></div>");
						// script
						componentJS.append("	<script> ");
						componentJS
								.append("var right_checkBox002=isc.CheckboxItem.create({");
						// right_checkBox002 START
						componentJS.append("ID:\"Mright_checkBox002\",");
						componentJS.append("	name:\"right_checkBox002\",");
						componentJS.append("title:'处理后归档',");
						componentJS.append("editorType:\"CheckboxItem\",");
						componentJS.append("	displayId:\"right_checkBox002_div\",");
						componentJS.append("	valueMap:{'':false,\"true\":true},");
						componentJS.append("	position:\"relative\",");
						componentJS.append("	autoDraw:false,");
						componentJS.append("	height:25,");
						componentJS.append("title:\"处理后归档\"});");
						componentJS.append("	Mform0.addField(right_checkBox002);");
						componentJS.append("Mform0.setValue(\"right_checkBox002\",'');");
						componentJS.append("</script>");
						componentJS.append("</td>");
						// container011
						componentJS.append("</tr>");
					}

					// add otherCodes
					if (null != otherCodes && otherCodes.size() > 0) {
						// container010
						componentJS.append("<tr id=\"right_tr009\">");
						// This row right-aligns the action buttons in otherCodes order. Every code
						// in otherCodes triggers a ProcessOperation lookup, but only 01 and 02
						// produce a button.
						componentJS
								.append("	<td id=\"right_td009\"  style=\"height:30px;\" colspan=\"2\" align=\"right\">");
						// 查询 其他代办权限
						for (int m = 0; m < otherCodes.size(); m++) {
							StringBuffer operationHql = new StringBuffer(
									"from office.document.support.ProcessOperation");
							operationHql
									.append(" where code='"
											+ otherCodes.get(m) + "'");
							DataObject operation = (DataObject) dataService
									.queryObject(operationHql.toString(), null);
							String authorName = operation.getString("name");
							String image = operation.getString("image");
							if (!"4".equals(assignType)) {
								// Container ids use the loop index m, while button ids use the
								// code. For otherCodes ["01","02"], the containers are
								// right_button000_div and right_button001_div and the buttons are
								// right_Mbutton0001b and right_Mbutton0002b.
								if ("01".equals(otherCodes.get(m)) || "02".equals(otherCodes.get(m))) {
									// 添加按钮 START
									componentJS
											.append("<div id=\"right_button00" + m
													+ "_div\" class=\"matrixInline\"");
									componentJS
											.append("style=\"position: relative;width: 100px; height: 30px; margin-left: 10px;\">");
									componentJS.append("	<script>");
									// Button
									componentJS
											.append("isc.Button.create( {");
									componentJS
											.append("ID : \"right_Mbutton00"
													+ otherCodes.get(m) + "b\",");
									// button
									componentJS
											.append("name : \"right_button00"
													+ otherCodes.get(m) + "b\",");
									if ("4".equals(assignType)) {
										componentJS
												.append("title : \""
														+ "完成" + "\",");
									} else {
										componentJS
												.append("title : \""
														+ authorName + "\",");
									}

									componentJS
											.append("displayId : \"right_button00"
													+ m + "_div\",");
									componentJS.append("position : \"absolute\",");
									componentJS.append("top : 0,");
									componentJS.append("left : 0,");
									componentJS.append("width : \"100%\",");
									componentJS.append("height : \"100%\",");
									componentJS.append("icon : \"../" + image + "\",");
									componentJS.append("showDisabledIcon : false,");
									componentJS.append("showDownIcon : false,");
									componentJS.append("showRollOverIcon : false");
									componentJS.append("});");

									// save start
									if ("01".equals(otherCodes.get(m)) && !"4".equals(assignType)){
										// save
										componentJS
										.append("right_Mbutton00"
												+ otherCodes.get(m)
												+ "b.click=function(){");
										
										// Save (code 01) shows the page mask and runs saveTask
										// through eval, with no validation first.
										componentJS.append("Matrix.showMask();");
										componentJS.append("var x = eval(\"saveTask();\");");
										componentJS.append("}");
									}
									// submit start
									else if ("02".equals(otherCodes.get(m))) {
										// The submit id is written literally as
										// right_Mbutton0002b, which matches the id generated for
										// code "02". The button is disabled first so a second
										// click cannot start another submit. If Mform0 fails
										// validation it is re-enabled and the handler returns.
										// Otherwise the mask is shown, submitTask runs, and the
										// button is re-enabled when submitTask returns.
										componentJS.append("right_Mbutton0002b.click=function(){");
										componentJS.append("right_Mbutton0002b.disable();");
										componentJS.append("if(!Mform0.validate()){right_Mbutton0002b.enable();return;}");
										componentJS.append("Matrix.showMask();");
										componentJS.append("var x = eval(\"submitTask();\");");
										componentJS.append("right_Mbutton0002b.enable();");
										componentJS.append("}");
									}
									componentJS.append("</script>");
									// 按钮end
									componentJS.append("</div>");
								}
							} else {
								// With assignType 4 only code 02 gets a button. Its title is fixed
								// to 完成, and its handler shows the mask and calls submitTask with
								// no validation and no disable step.
								if ("02".equals(otherCodes.get(m))) {
									// 添加按钮 START
									componentJS
											.append("<div id=\"right_button00"
													+ m
													+ "_div\" class=\"matrixInline\"");
									componentJS
											.append("style=\"position: relative;width: 100px; height: 30px; margin-left: 10px;\">");
									componentJS.append("	<script>");
									// Button
									componentJS
											.append("isc.Button.create( {");
									componentJS
											.append("ID : \"right_Mbutton00"
													+ otherCodes.get(m)
													+ "b\",");
									// button
									componentJS
											.append("name : \"right_button00"
													+ otherCodes.get(m)
													+ "b\",");
									componentJS.append("title : \"完成\",");
									componentJS
											.append("displayId : \"right_button00"
													+ m + "_div\",");
									componentJS.append("position : \"absolute\",");
									componentJS.append("top : 0,");
									componentJS.append("left : 0,");
									componentJS.append("width : \"100%\",");
									componentJS.append("height : \"100%\",");
									componentJS.append("icon : \"../" + image
											+ "\",");
									componentJS.append("showDisabledIcon : false,");
									componentJS.append("showDownIcon : false,");
									componentJS.append("showRollOverIcon : false");
									componentJS.append("});");

									
									// submit start
									
										componentJS
												.append("right_Mbutton00"
														+ otherCodes.get(m)
														+ "b.click=function(){");
										componentJS.append("Matrix.showMask();");
										componentJS
												.append("var x = eval(\"submitTask();\");");
										componentJS.append("}");
									
									componentJS.append("</script>");
									// 按钮end
									componentJS.append("</div>");
								}
							}
						}
						componentJS.append("</td>");
						// container010
						componentJS.append("</tr>");
					}
				}
			}
			// table001 end
			componentJS.append("	</table>");
			// div1_div end
			componentJS.append("</div>");
			// 合并之后处理意见展示框
			componentJS
					.append("<div id=\"div2_div\" style=\"width: 100%; height: 100%; display: none;\">");
			// div2_div is the collapsed strip, hidden at first. Its one cell stacks the label 处理意见
			// one character per line, and a click anywhere on it calls goback2 to expand the panel
			// again.
			componentJS
					.append("<table id=\"table002\" bgcolor=\"#F6F6F6\"");
			componentJS
					.append(" style=\"width: 100%; height: 100%;\">");
			componentJS.append("<tr id=\"right_tr013\">");
			componentJS.append("<td id=\"right_td037\"");
			componentJS
					.append(" style=\"width: 100%; text-align: center; vertical-align: center;\"");
			componentJS.append(" onclick=\"goback2();\">");
			// Mimage002
			componentJS.append("<span class=\"arrow_2_l\"></span>");
			componentJS.append("	<label id=\"right_label003\" name=\"right_label003\"");
			componentJS.append("	id=\"right_label003\">");
			componentJS.append("	<br />");
			componentJS.append("	</label>");
			componentJS.append("	<label id=\"right_label004\" name=\"right_label004\"");
			componentJS.append("	id=\"right_label004\">");
			componentJS.append("处");
			componentJS.append("<br />");
			componentJS.append("理");
			componentJS.append("<br />");
			componentJS.append("意");
			componentJS.append("<br />");
			componentJS.append("见");
			componentJS.append("</label>");
			// Mcontainer013
			componentJS.append("</td>");
			componentJS.append("</tr>");
			componentJS.append("</table>");
			// div2_div
			componentJS.append("</div>");

			componentJS.append("<script>");
			// validateIsMust(operatorType) returns false when a required opinion is blank and true
			// otherwise. The three Java booleans are spliced in as the literals true or false. For
			// example, with executeOpinion set, the script contains if(true){ inside the '2'
			// branch.
			componentJS.append("function validateIsMust(operatorType){");
			componentJS.append("var mustFlag = true;");

			// Nothing is checked unless the opinion text area's container exists, which makes
			// validateIsMust return true. A jQuery result object is truthy even when empty, so the
			// disagree check runs whenever the text area exists.
			componentJS.append("var attiElement = $(\"#radioGroup001_div\");");
			componentJS.append("var commentElement = $(\"#right_inputTextArea001_div\");");
			// commentElement
			componentJS.append("if(commentElement.length>0){");
			// comment
			componentJS.append("var comment = Matrix.getFormItemValue('right_inputTextArea001');");
			// Disagree rule: with disagreeOpinion set and radio value '3' (不同意), a blank comment
			// makes the result false, whatever operatorType is.
			componentJS.append("if(attiElement){");
			// atti
			componentJS.append("var atti = Mform0.getValue('radioGroup001');");
			// if start
			componentJS.append("if(" + disagreeOpinion + "){");
			// atti start
			componentJS.append("if('3'==atti){");
			// comment start
			componentJS.append("if(isBlank(comment)){");
			componentJS.append("mustFlag = false;");
			// comment end
			componentJS.append("}");
			// atti end
			componentJS.append("}");
			// if end
			componentJS.append("}");
			// attiElement end
			componentJS.append("}");

			// operatorType == 1 start
			// cancelOpinion start
			componentJS.append("if('1'==operatorType){");
			// operatorType '1' follows cancelOpinion and '2' follows executeOpinion. For example,
			// executeOpinion true, operatorType '2' and comment "   " give isBlank true, so the
			// function returns false.
			componentJS.append("if(" + cancelOpinion + "){");
			// comment start
			componentJS.append("if(isBlank(comment)){");
			componentJS.append("mustFlag = false;");
			// comment end start
			componentJS.append("}");
			// cancelOpinion if end
			componentJS.append("}");
			// operatorType == 1 end
			componentJS.append("}");
			// executeOpinion start
			componentJS.append("else if('2'==operatorType){");
			componentJS.append("if(" + executeOpinion + "){");
			// comment start
			componentJS.append("if(isBlank(comment)){");
			componentJS.append("mustFlag = false;");
			// comment end
			componentJS.append("}");
			// executeOpinion if end
			componentJS.append("}");
			// operatorType == 2 end
			componentJS.append("}");
			// commentElement end
			componentJS.append("}");
			componentJS.append("return mustFlag;");
			// function
			componentJS.append("}");
			componentJS.append("</script>");

			// Loads active templates (flag=1): shared ones (type=2) and the current user's own
			// (type=1), highest cOrder first. The userId is the same value used in the draft query
			// above.
			String templatesHql = "from office.document.support.CommentsTemplates where flag=1 and (type=2 or ( type=1 and userId='"+MFormContext.getUser().getUserId()+"')) order by cOrder desc";
			List<DataObject> templates = dataService.queryList(templatesHql, null);
			//常用意见
			if(templates!=null&&templates.size()>0){
				// The popup's CSS and markup are written only when at least one template exists.
				// Otherwise comlanguage001 is absent, and showPopup's null check keeps the 常用语
				// link from failing.
				int mbuffer = 20*templates.size()+10;
				//常用意见
				componentJS.append("<style>");
				componentJS.append(" .comlanguage {");
				componentJS.append("  height: 200px;");
				componentJS.append("  background: #FFF;");
				componentJS.append(" border: solid 1px #808080;");
				componentJS.append(" position: absolute;");
				componentJS.append(" z-index: 1000;");
				componentJS.append(" left: 0;");
				componentJS.append(" top: 0;");
				componentJS.append("display: none;");
				componentJS.append("}");
				componentJS.append(".comlanguage_list {");
				componentJS.append("  border-bottom: solid 1px #CCC;");
				componentJS.append(" height: 163px;");
				componentJS.append("overflow: auto;");

				componentJS
						.append("}");
				componentJS
						.append(".comlanguage .comlanguage_list a {");
				componentJS.append("overflow: hidden;");
				componentJS.append(" font-size: 12px;");
				componentJS
						.append("  color: #111;");
				componentJS.append(" border-bottom: 1px solid #ECEEEB;");
				componentJS.append(" padding: 10px 5px;");
				componentJS.append(" display: block;");
				componentJS.append("}");
				componentJS.append(".comlanguage_list a:hover {");
				componentJS.append("  background: #42b3e5;");
				componentJS.append(" color: #FFF;");
				componentJS.append("	}");
				componentJS
						.append("	a:hover {");
				componentJS.append("  color: #318ed9;");
				componentJS.append("	}");
				componentJS.append("	a {");
				componentJS.append(" color: #296fbe;");
				componentJS.append("}");
				componentJS
						.append("	a {");
				componentJS.append(" text-decoration: none;");
				componentJS
						.append(" cursor: pointer;");
				componentJS.append("}");
				componentJS
						.append("	input, button, select, textarea, a {");
				componentJS.append("outline: none;");
				componentJS.append("	}");

				componentJS
						.append(".comlanguage_btn {");
				componentJS.append("  padding: 5px;");
				componentJS
						.append("  background: #EEE;");
				componentJS.append("}");
				componentJS.append(".clearfix {");
				componentJS.append(" zoom: 1;");
				componentJS
						.append("display: block;");
				componentJS.append("}");
				componentJS.append("	.clearfix:after {");
				componentJS.append(" content: \".\";");
				componentJS.append(" display: block;");
				componentJS.append("height: 0;");
				componentJS.append("clear: both;");
				componentJS.append("visibility: hidden;");
				componentJS.append("}");
				componentJS
						.append("	body, div, dl, dt, dd, pre, code, form, input, button, textarea, p, th, td, ul, li {");
				componentJS.append(" margin: 0;");
				componentJS.append(" padding: 0;");
				componentJS.append(" padding: 0;");
				componentJS
						.append(" font-family: \"Microsoft YaHei\",SimSun,Arial,Helvetica,sans-serif;");
				componentJS.append("}");
				componentJS.append(".left {");
				componentJS.append(" float: left;");
				componentJS.append("}");
				componentJS
						.append(".common_button, .form_btn {");
				componentJS.append(" font-size: 12px;");
				componentJS.append("border: 1px solid #CCC;");
				componentJS.append(" color: #111;");
				componentJS.append(" background: #EAEAEA;");
				componentJS.append("border-radius: 5px;");
				componentJS.append(" white-space: nowrap;");
				componentJS
						.append(" overflow: hidden;");
				componentJS.append("text-overflow: ellipsis;");
				componentJS.append(" max-width: 91px;");
				componentJS.append("display: inline-block;");
				componentJS.append(" padding: 0 10px;");
				componentJS.append("line-height: 24px;");
				componentJS.append("height: 24px;");
				componentJS
						.append("vertical-align: middle;");
				componentJS.append("display: inline-block;");
				componentJS.append("}");
				componentJS.append(".right {");
				componentJS.append("  float: right;");
				componentJS.append("	}");
				componentJS.append("</style>");
				// The popup starts hidden. showPopup sets it to block, and it hides again when the
				// mouse leaves it or when 关闭 is clicked.
				componentJS.append("<div  onmouseleave=\"hidePopup()\" id=\"comlanguage001\" class=\"comlanguage\" style=\"display:none;top:66px;position: fixed;position:absolute;width: 200px; right:55px;z-index: 9999;bottom: 200px; \">");
				componentJS.append("<div class=\"comlanguage_list\">");
				componentJS.append("");
				componentJS.append("");
				componentJS.append("");
				componentJS.append("");
				for(int n=0;n<templates.size();n++){
					// The template text is escaped with escapeJs and then escapeHtml, because it
					// sits inside a single-quoted JS string inside an HTML attribute. For example,
					// O'K becomes O\'K and then O\&#39;K. The browser decodes the attribute back
					// to O\'K, and the JS string yields O'K. The visible text and its title only
					// need escapeHtml.
					componentJS.append(" <a onclick=\"setOpinion('"+escapeHtml(escapeJs(templates.get(n).getString("content")))+"');\">");
					componentJS.append("	"+(n+1)+".<span title=\""+escapeHtml(templates.get(n).getString("content"))+"\">"+escapeHtml(templates.get(n).getString("content"))+"</span></a>");
				}
				componentJS.append("</div>");
				componentJS.append("<div class=\"clearfix comlanguage_btn\">");
				componentJS.append("<span class=\"left\">");
				componentJS.append("</span>");
				componentJS.append("<span class=\"right\">");
				componentJS.append("<a class=\"common_button common_button_gray comLanguage_close right\" href='javascript:hidePopup();'>关闭</a>");
				componentJS.append(" </span>");
				componentJS.append("</div>");
				componentJS.append("</div>");
			
			}

			// The hidden activityName input carries the same actName shown in the header, as a
			// form value.
			componentJS
					.append("<input type=\"hidden\" id=\"activityName\" name=\"activityName\" value=\""
							+ actName + "\"/> ");
			// The one write of the whole classic panel. The order of the appended blocks above is
			// the order of the page's DOM and script execution.
			writer.write(componentJS.toString());

		}
		// 如果表单正由其他用户操作，则弹出提示框
		new FlowBizConcurrentHelper();
		// The concurrency check runs for both the HTML5 and the classic path. It uses piid as the
		// process instance and authId to decide whether to check at all.
		String piid = MFormContext.getParameter("piid");
		String authItemId = MFormContext.getParameter("authId");
		String authItemId1 = "4028846f5a6a1a50015a6d9c1f8705e8";
		String authItemId2 = "4028846f596f9ce60159784f153c001a";
		// For the two fixed authId values the check is skipped entirely. For any other value,
		// including null, checkStatus(piid) is consulted.
		if(!authItemId1.equals(authItemId)  && !authItemId2.equals(authItemId)){
			String userName = FlowBizConcurrentHelper.checkStatus(piid);
			if(userName!=null&&userName.trim().length()>0){
				MResponseWriter writer = context.getResponseWriter();
				// A non-blank user name from checkStatus produces a confirm dialog naming that
				// user. Its callback closes the window whatever the answer.
				writer.write("<script>Matrix.confirm('当前表单由 ["+userName+"]正在操作，请稍后再进入处理，谢谢！',function(value){window.close()});</script>");
			}
		}
	}

	/**
	 * escapeHql doubles single quotes so the value stays inside an HQL '...' literal, so O'Neil
	 * becomes O''Neil. A null input is returned as null, and string concatenation then writes the
	 * text null into the query.
	 */
	private static String escapeHql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the & of the entities added for <, >, " and ' would
		// be escaped again. For example, <a&b> becomes &lt;a&amp;b&gt;.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// The backslash is doubled first, so the backslashes added for quotes are not doubled
		// again. For example, a\b'c becomes a\\b\'c. Both quote kinds are escaped, so the result
		// works in single- or double-quoted JS strings, and CR and LF become \r and \n so the
		// string stays on one line.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}

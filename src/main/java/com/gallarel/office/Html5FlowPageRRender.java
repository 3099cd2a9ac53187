/*
 * Builds the HTML, CSS and inline script for a collapsible processing-opinion side panel in a
 * workflow form, and writes it to the response in one call. It reads the activity name and
 * assignType from the servlet request and loads the current user's newest unsubmitted comment for
 * the aiid/adid pair. It also loads the ProcessAuthorizationGroup named by authId; that record's
 * advCode, attitudeShow and baseCode decide which parts are appended: operation buttons, attitude
 * radios, opinion textarea, attachment list, checkboxes and bottom buttons. Three private helpers
 * prepare values before they are spliced into query, HTML or JavaScript text. The generated script
 * functions find elements by fixed ids such as right_inputTextArea001, radioGroup001,
 * comlanguage001, div1_div and div2_div, so renaming an id means changing every string that uses
 * it.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state and has only static members, so each render depends only on the request, the form
 * context and the queried records.
 */
public class Html5FlowPageRRender {

	/**
	 * Appends every fragment to one buffer and writes that buffer once at the end, so the page
	 * text appears in exactly the order of the appends. When no authorization group matches
	 * authId, the three must-fill flags stay false. In that case only the header row, the
	 * collapsed strip, the validation script, the phrase popup and the hidden activity input are
	 * emitted. The context must supply a response writer.
	 */
	public static void html5Code(MFacesContext context, MUIComponent component) throws IOException {
		context.getExternalContext().getRequestParameterMap();
		
		// The cast assumes a servlet environment; any other request type raises ClassCastException
		// before any output is built.
		HttpServletRequest request = (HttpServletRequest)MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		
		
		// actName is read as a request attribute, while assignType comes from the query
		// parameters. The values "4" and "5" of assignType switch off large parts of the panel
		// further down, with "4" hiding the most.
		String actName = (String) request.getAttribute("actName");
		String assignType=request.getParameter("assignType");
		
		MResponseWriter writer = context.getResponseWriter();

		// The buffer gets page CSS first, then the shared script functions, then the expanded
		// panel (div1_div), then the collapsed strip (div2_div), and last the validation script,
		// the phrase popup and the hidden input.
		StringBuffer componentJS = new StringBuffer();
		
		//样式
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
		componentJS.append(".margin_t_10 {");
		componentJS.append(" margin-top: 10px;");
		componentJS.append("}");
		componentJS.append(".arrow_2_r {");
		componentJS.append("  display: inline-block;");
		componentJS.append("vertical-align: middle;");
		componentJS.append("height: 16px;");
		componentJS.append(" width: 16px;");
		componentJS.append("line-height: 16px;");
		componentJS.append("background: url(image/control_icon.png) no-repeat;");
		componentJS.append("background-position: -96px 0;");
		componentJS.append("}");

		componentJS.append(".arrow_2_l{");
		componentJS.append("  display: inline-block;");
		componentJS.append("vertical-align: middle;");
		componentJS.append("height: 16px;");
		componentJS.append(" width: 16px;");
		componentJS.append("line-height: 16px;");
		componentJS.append("background: url(image/control_icon.png) no-repeat;");
		componentJS.append("background-position: -80px 0;");
		componentJS.append("}");
		
		componentJS.append(".icon16{");
		componentJS.append("display: inline-block;");
		componentJS.append("vertical-align: middle;");
		componentJS.append("  height: 16px;");
		componentJS.append(" width: 16px;");
		componentJS.append("line-height: 16px;");
		componentJS.append(" background: url(image/control_icon.png) no-repeat;");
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
		
		
		
		
		// js
		componentJS.append("<script type=\"text/javascript\">");
		// Returns true for undefined, null, the empty string, or text made only of space
		// characters. An undefined argument skips the inner checks and falls through to the final
		// return true. Only ' ' counts as blank, so "  " gives true but a string of tabs gives
		// false, as does " a".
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
		// Puts a phrase into the opinion textarea. An empty or blank area takes the phrase as is;
		// otherwise the phrase goes on a new line, so existing "ok" plus "done" becomes
		// "ok\ndone". The doubled backslash in the Java literal makes the emitted JavaScript
		// contain the \n escape.
		componentJS.append("function setOpinion(m){\n");
		componentJS.append("var oldq = Matrix.getFormItemValue('right_inputTextArea001');\n");
		componentJS.append("if(isBlank(oldq))\n");
		componentJS.append("Matrix.setFormItemValue('right_inputTextArea001',m);\n");
		componentJS.append("else  Matrix.setFormItemValue('right_inputTextArea001',oldq+'\\n'+m);\n");
		componentJS.append("}");
		componentJS.append("function showPopup(){");
		componentJS.append("var popcontent = document.getElementById(\"comlanguage001\"); ");
		componentJS.append("if(popcontent)popcontent.style.display=\"block\";");
		componentJS.append("}");
		componentJS.append("function hidePopup(){     ");
		componentJS.append("var popcontent = document.getElementById(\"comlanguage001\"); ");
		componentJS.append("popcontent.style.display=\"none\";");
		componentJS.append("}  ");
		// Collapses the panel. It hides div1_div, shows the div2_div strip, shrinks Panel2 to 20px
		// pushed right by a 98.5% margin, and widens Panel1 to 100%. div1_div and div2_div are
		// reached as globals through the browser's id-named element access.
		componentJS.append("function goback(){");
		componentJS.append("div1_div.style.display=\"none\";");
		componentJS.append("div2_div.style.display='';");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.width=\"20px\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.marginLeft = \"98.5%\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.background = \"white\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.zIndex = \"99999\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.position = \"relative\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel1\").style.width=\"100%\";");
		componentJS.append("}");
		// Reverses goback. Panel2 goes back to 300px with a margin of calc(100% - 300px), and
		// Panel1 gets the same calc width, so the two panels together still fill the row.
		componentJS.append("function goback2(){");
		componentJS.append("div2_div.style.display=\"none\";");
		componentJS.append("div1_div.style.display='';");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.width=\"300px\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel2\").style.marginLeft=\"calc(100% - 300px)\";");
		componentJS.append("document.getElementById(\"HorizontalContainer001Panel1\").style.width=\"calc(100% - 300px)\";");
		componentJS.append("}");
		
		
		componentJS.append("</script>");
		
		
		// Opens the expanded panel and right_table001. All rows built below go into this table,
		// and deleteAttachment later finds the same table by id to drop the attachment row.
		componentJS.append("<div id=\"div1_div\" style=\"width: 100%; height: 100%;overflow:auto;    background-color: rgb(246, 246, 246);\">");
		componentJS.append("<table id=\"right_table001\" class=\"tableLayout\" style=\"width: 100%; /* height: 100%;*/\">");
		
		
	
		componentJS.append("<tr id=\"right_tr002\">");
		// The header row spans both columns. Its arrow icon calls goback to collapse the panel,
		// and the bold label shows the activity name.
		componentJS.append("<td id=\"right_td002\" style=\"height: 20px;text-align: left;padding-top: 5px;\" "
				+ " colspan=\"2\">");
		componentJS.append("<div id=\"right_image001_div\" class=\"matrixInline\"");
		componentJS.append("	style=\"width: 20px; height: 20px;; overflow: hidden;\">");
		componentJS.append("<span class=\"arrow_2_r \" onclick=\"goback()\"></span>");
		componentJS.append("</div>");
		componentJS.append("	<label id=\"right_label001\" name=\"right_label001\"");
		componentJS.append(" id=\"right_label001\" style=\"vertical-align: middle;\">");
		componentJS.append("<strong>" + actName + "</strong>");
		componentJS.append("</label>");
		componentJS.append("</td>");
		componentJS.append("</tr>");
		// aiid and adid come from the form context parameters, not the servlet request. Together
		// with the user id they identify the draft comment and, further down, the attachments.
		String aiid = MFormContext.getParameter("aiid");
		String adid = MFormContext.getParameter("adid");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String userId = MFormContext.getUser().getUserId();
		// Restricts the query to unsubmitted rows (isSubmit=0) ordered newest first, so the single
		// object returned is meant to be the latest draft. Each value passes through hqlLiteral so
		// that its quotes stay inside the quoted literal.
		DataObject comment = (DataObject) dataService.queryObject(" from foundation.flow.Comment where aiid='" + hqlLiteral(aiid) + "' and"
				+ " adid='" + hqlLiteral(adid) + "' and userId='" + hqlLiteral(userId) + "' and isSubmit=0 order by lastupdateDate desc ", null);
		String contentValue = "";
		String subjectValue = "";
		if(comment != null){
			contentValue = comment.getString("contentValue");
			subjectValue = comment.getString("subjectValue");
		}
		if(contentValue == null){
			contentValue = "";
		}
		
		//从流程授权组中获得操作及意见相关配置
		String authId = request.getParameter("authId");
		// authId picks the ProcessAuthorizationGroup record. That record supplies the must-fill
		// flags and the three code lists that drive the rest of the panel.
		StringBuffer hql2 = new StringBuffer("from office.document.support.ProcessAuthorizationGroup where uuid='" + hqlLiteral(authId) + "'");
		DataObject obj2 = (DataObject) dataService.queryObject(hql2.toString(), null);
		// These flags are later written into validateIsMust as the JavaScript literals true or
		// false. When no group is found, all three stay false and the validation never returns
		// false.
		boolean executeOpinion = false;
		boolean cancelOpinion = false;
		boolean disagreeOpinion = false;
		if (obj2 != null) {
			executeOpinion = obj2.getBoolean("executeOpinion");
			cancelOpinion = obj2.getBoolean("cancelOpinion");
			disagreeOpinion = obj2.getBoolean("disagreeOpinion");
			String attitudeShow = obj2.getString("attitudeShow");
			String baseCode = obj2.getString("baseCode");
			String advCode = obj2.getString("advCode");
			
			//显示处理相关操作
			if(!"4".equals(assignType) && !"5".equals(assignType)){
				if (advCode != null && advCode.trim().length() > 0) {
					componentJS.append("	<tr id=\"right_tr001\" style=\"height:20px;\">");
					componentJS.append("<td id=\"right_td001\" style=\"width: 100%;text-align:left;\" colspan=\"2\">");
					String[] advCodes = advCode.split(",");
					//统计需要显示的操作个数，去掉编码32、34至38的操作
					int length = advCodes.length;
					for (int k = 0; k < advCodes.length; k++) {
						if (advCodes[k].equals("32") || advCodes[k].equals("34")
								||advCodes[k].equals("35") || advCodes[k].equals("36")
								||advCodes[k].equals("37")||advCodes[k].equals("38")) {
							length--;
						}
					}
					String[] shownCodes = new String[length];
					for (int j = 0, i = 0; j < advCodes.length; j++) {
						if (advCodes[j].equals("32") || advCodes[j].equals("34")
								||advCodes[j].equals("35") || advCodes[j].equals("36")
								||advCodes[j].equals("37")||advCodes[j].equals("38")) {
							continue;
						} else {
							shownCodes[i++] = advCodes[j];
						}
					}
					// Chooses the layout by count. One to three visible codes all become buttons;
					// more than three become three buttons plus a dropdown for the rest; zero
					// visible codes leave an empty toolbar div. Four visible codes, for example,
					// give three buttons and one menu item.
					if(length <= 3 && length >0){
						componentJS.append("	<div id=\"right_toolBar001_div\"");
						componentJS.append(" style=\"width: 100%; \">");
						for (int j = 0; j < shownCodes.length; j++) {
							// 根据p[j]查询处理方式以及图片
							StringBuffer hql3 = new StringBuffer("from office.document.support.ProcessOperation");
							hql3.append(" where code='" + shownCodes[j] + "'");
							// Looks up the operation record for the code to get its display name
							// and icon path.
							DataObject obj3 = (DataObject) dataService.queryObject(hql3.toString(), null);
							String authorName = obj3.getString("name");
							String image = obj3.getString("image");
							// j runs from 0 to 2 in both button branches, so the ids are always
							// toolBarItem000 to toolBarItem002.
							componentJS.append("<button type=\"button\"  id=\"toolBarItem00" + j + "\" "
									+ "class=\"btn  btn-default toolBarItem\" style=\" \" type=\"button\"");
							if ("14".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openTransferTaskDialog()\"");
							} else if ("19".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("gobackTask();\"");
							} else if ("15".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openAddViewDialog();\"");
							} else if ("16".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openAddAssistDialog();\"");
							} else if ("18".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openAppointGobackDialog();\"");
							} else if ("17".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("cancelProcess();\"");
							}else if ("39".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("Matrix.showWindow('TransNoticeDialog');\"");
							}else if ("40".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("terminateProcess();\"");
							}

							// The icon path from the operation record is resolved one directory
							// above the current page.
							componentJS.append("><i  style=\"background-image:url(../" + image + ");\"></i>");
							componentJS.append(authorName);
							componentJS.append("</button>");
						}
						componentJS.append("</div>");
						
					} else if (length > 3) {
						// The more-than-three branch renders shownCodes[0..2] as buttons, exactly
						// as above.
						componentJS.append("	<div id=\"right_toolBar001_div\"");
						componentJS.append(" style=\"width: 100%; \">");
						// 循环前三个
						for (int j = 0; j < 3; j++) {
							// 根据p[j]查询处理方式以及图片
							StringBuffer hql3 = new StringBuffer("from office.document.support.ProcessOperation");
							hql3.append(" where code='" + shownCodes[j] + "'");
							DataObject obj3 = (DataObject) dataService.queryObject(hql3.toString(), null);
							String authorName = obj3.getString("name");
							String image = obj3.getString("image");
							componentJS.append("<button type=\"button\"  id=\"toolBarItem00" + j + "\" "
									+ "class=\"btn  btn-default toolBarItem\" style=\" \" type=\"button\"");
							if ("14".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openTransferTaskDialog()\"");
							} else if ("19".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("gobackTask();\"");
							} else if ("15".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openAddViewDialog();\"");
							} else if ("16".equals(shownCodes[j])) {
							
								componentJS.append("onclick=\" ");
								componentJS.append("openAddAssistDialog();\"");
							} else if ("18".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("openAppointGobackDialog();\"");
							} else if ("17".equals(shownCodes[j])) {
								
								componentJS.append("onclick=\" ");
								componentJS.append("cancelProcess();\"");
							}else if ("39".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("Matrix.showWindow('TransNoticeDialog');\"");
							}else if ("40".equals(shownCodes[j])) {
								componentJS.append("onclick=\" ");
								componentJS.append("terminateProcess();\"");
							}

							componentJS.append("><i  style=\"background-image:url(../" + image + ");\"></i>");
							componentJS.append(authorName);
							componentJS.append("</button>");
						}
						if(length > 3){
						// 剩下的写在更多中
						componentJS.append("<div class=\"btn-group\">");
						componentJS.append("<button data-toggle=\"dropdown\" id=\"right_menu001\""
								+ " class=\"btn btn-default toolBarItem dropdown-toggle\" type=\"button\" aria-expanded=\"false\">更多 <span class=\"caret\"></span>");
						componentJS.append("</button>");
						componentJS.append("<ul role=\"menu\" class=\"dropdown-menu\">");
						// Menu items start at index 3. Each code is written as a bare numeric
						// literal in preTransfer(...), so "14" arrives as the number 14 and
						// matches the loose == comparisons in that function.
						for (int j = 3; j < shownCodes.length; j++) {
							// 根据p[j]查询处理方式以及图片
							StringBuffer hql3 = new StringBuffer("from office.document.support.ProcessOperation");
							hql3.append(" where code='" + shownCodes[j] + "'");
							DataObject obj3 = (DataObject) dataService.queryObject(hql3.toString(), null);
							String authorName = obj3.getString("name");
							obj3.getString("image");
							componentJS.append("<li><a href=\"javascript:void(0);\" onclick=\"preTransfer(" + shownCodes[j]
									+ ");\">" + authorName + "</a></li>");
						}
						componentJS.append("</ul>");
						componentJS.append("</div>");
						componentJS.append("</div>");
						
						//更多按钮的方法
						componentJS.append("	<script>");
						componentJS.append("function preTransfer(code){");
						componentJS.append("if(code==14)");
						componentJS.append("openTransferTaskDialog();");
						componentJS.append("else if(code==19)");
						componentJS.append("gobackTask();");
						componentJS.append("else if(code==15)");
						componentJS.append("openAddViewDialog();");
						componentJS.append("else if(code==16)");
					
						componentJS.append("openAddAssistDialog();");
						componentJS.append("else if(code==18)");
						componentJS.append("openAppointGobackDialog();");
						componentJS.append("else if(code==17)");
						componentJS.append("cancelProcess();");
						componentJS.append("else if(code==39)");
						componentJS.append("Matrix.showWindow('TransNoticeDialog');");
						componentJS.append("else if(code==40)");
						componentJS.append("terminateProcess();");
						componentJS.append("}");
						componentJS.append(" </script>");
							}

						}
					} else {
					// When every code was filtered out, this branch still emits
					// right_toolBar001_div as an empty div.
					componentJS.append(
							"<div id=\"right_toolBar001_div\">");
								componentJS.append("</div>");
						
					}
					componentJS.append("</td>");
					componentJS.append("</tr>");
				}
			
			
			//显示处理意见相关配置
			if(!"4".equals(assignType) && !"5".equals(assignType)){
			componentJS.append("<tr id=\"right_tr003\">");
			componentJS.append("<td id=\"right_td003\" colspan=\"2\">");
			componentJS.append("<div class=\"hr_heng margin_t_10\">&nbsp;</div>");
			componentJS.append("</td>");
			componentJS.append("</tr>");
			}
			componentJS.append("	<tr id=\"right_tr004\" style=\"height:20px;\">");
			// attitudeShow "all" offers values 1, 2 and 3, and "agreeAndDis" offers 2 and 3. Any
			// other value, null included, leaves the list empty, and then no radio cell is
			// written.
			List mNames=new ArrayList();
			if("all".equals(attitudeShow)){
			  mNames.add("1");
			  mNames.add("2");
			  mNames.add("3");
			}else if("agreeAndDis".equals(attitudeShow)){
				mNames.add("2");
				mNames.add("3");	
			}
			if(mNames != null && mNames.size() > 0){
				componentJS.append("	<td id=\"right_td004\""
						+ "  style=\"height:20px;text-align:left;\">");
				componentJS.append("<span id=\"radioGroup001_div\"");
				componentJS.append(" style=\"width: 200px; height: 200px;\"><table border=\"0\"");
				componentJS.append(" style=\"margin: 0px; padding: 0px; display: inline; width: 200px; height: 200px;\"");
				componentJS.append(" cellspacing=\"0\" cellpadding=\"0\">");
				componentJS.append("	<tbody>");
				componentJS.append("<tr>");
			// Each attitude value gets its own cell holding a radio button and its label. Value
			// "3" gets a 76px cell and the others get 66px. Values other than "1" and "2", which
			// here can only be "3", take the third label.
			for(int k=0;k<mNames.size();k++){
				String objs=(String) mNames.get(k);
				String title="";
				if ("1".equals(objs)) {
					title = "已阅";
				} else if ("2".equals(objs)) {
					title = "同意";
				} else {
					title = "不同意";
				}
				componentJS.append("<td");
				if("3".equals(objs)){
				componentJS.append(" style=\"padding-left: 2px; padding-top: 2px; border-style: none; width: 76px; height: 22px;\">");
				}else{
				componentJS.append(" style=\"padding-left: 2px; padding-top: 2px; border-style: none; width: 66px; height: 22px;\">");	
				}
				componentJS.append("<div id=\"radioGroup001_" + k + "_div\" eventProxy=\"Mform0\">");
				componentJS.append("</div>");
				componentJS.append("<div id=\"radioGroup001_" + k + "_div\" eventProxy=\"Mform0\">");
				componentJS.append("</div>");
				// The radio id uses the position k, not the value. With "agreeAndDis", for
				// example, the value-2 radio is radioGroup001_0.
				componentJS.append("<input type=\"radio\" class=\"box\" id=\"radioGroup001_" + k + "\" "
						+ "name=\"radioGroup001\" value=\"" + objs + "\" />&nbsp<label style=\"color:black;font-weight:normal\">" + title + "</label>");
				
				// The preselect script is written once, after the last radio, so every input
				// already exists when it runs. A saved subjectValue wins: a draft with "3", for
				// example, checks value 3. Without one, "agreeAndDis" checks 2 and "all" checks 1.
				if(k == mNames.size() - 1){
					componentJS.append("\t<script>");
					if(subjectValue == null || "".equals(subjectValue)){
					if("agreeAndDis".equals(attitudeShow)){
					componentJS.append("$(\"input[name='radioGroup001'][value=2]\").attr(\"checked\",true);");
					}else if("all".equals(attitudeShow)){
					componentJS.append("$(\"input[name='radioGroup001'][value=1]\").attr(\"checked\",true);");
					}	
					}
					else{
					componentJS.append("$(\"input[name='radioGroup001'][value="+subjectValue+"]\").attr(\"checked\",true);");
				}
					componentJS.append("</script>");
				}
				componentJS.append( "</td>");
			}
			
			componentJS.append("</tr>");
			componentJS.append("</tbody>");
			componentJS.append("</table>");
			componentJS.append("</span>");
			componentJS.append("	</td>");
			}
			
			// Sorts the baseCode parts. 22, 09, 03, 07, 08 and 30 set flags, and every other part
			// goes into list and later becomes a bottom button. Matching is exact text, so "9"
			// does not count as "09".
			if(baseCode != null && baseCode.trim().length() > 0){
				
				String[] base = baseCode.split(",");
				boolean containsAtti = false;
				boolean containsComm = false;
				boolean containsOpin = false;
				boolean containsTrac = false;
				boolean containsDouc = false;
				boolean containsTrans = false;
				List list = new ArrayList();
				for(int j = 0; j < base.length;j++){
					if ("22".equals(base[j])) {
						containsAtti  = true;
					}else if("09".equals(base[j])){
						containsComm = true;
					}else if ("03".equals(base[j])) {
						containsOpin =true;
					}else if ("07".equals(base[j])) {
						containsTrac = true;
					}else if ("08".equals(base[j])) {
						containsDouc = true;
					}else if ("30".equals(base[j])) {
						containsTrans = true;
					}else{
						list.add(base[j]);
					}
					
				}
			
				// The link that opens the phrase popup needs both codes 03 and 09 and is hidden
				// for assignType "4".
				if(containsOpin && containsComm){
					
					if(!"4".equals(assignType)){
						componentJS.append("<td align=\"right\" id=\"right_td010\"  style=\"height:20px;\">");
						componentJS.append(
						"<a id=\"right_link001\" name=\"right_link001\"");
						componentJS.append(" style=\"width: 50%; height: 22px; cursor: pointer;padding: 0px 5px;\"");
						componentJS.append(" onclick=\"showPopup();\">常用语</a>");
						componentJS.append("	</td>");
					}
				
				}
				componentJS.append("	</tr>");
				
				// The textarea starts with the escaped draft content. setOpinion writes to it and
				// validateIsMust reads it, both through the id right_inputTextArea001.
				if(containsOpin && !"4".equals(assignType)){
				componentJS.append("	<tr id=\"right_tr005\" >");
				componentJS.append("<td id=\"right_td005\" style=\"height:200px;\" colspan=\"2\">");
				componentJS.append("<div id=\"right_inputTextArea001_div\" class=\"col-md-12 input-group matrixInline\" ");
				componentJS.append(" style=\"height: 200px;width:100%;padding: 0px 5px;\">");
				
				componentJS.append("<textarea id=\"right_inputTextArea001\" name=\"right_inputTextArea001\" "
						+ " class=\"form-control \" style=\" width:100%;height:400px;resize:none;\" >");
				componentJS.append(htmlEscape(contentValue));
				componentJS.append("</textarea>");
				componentJS.append(" </div>");
				componentJS.append("</td>");
				componentJS.append("</tr>");
				}
				
				
				//附件处理
			    if(containsOpin && !"4".equals(assignType)){
				componentJS.append("<tr id=\"attach_tr001\">");
				componentJS.append("<td>");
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
				// Counts FileBO records with mainType=3 whose mFlowBizId is this aiid and whose
				// creator is the current user. The count is shown in attachmentNumberDiv, which
				// the delete script decrements.
				List opinionList = dataService.queryList("from office.common.attach.FileBO where mainType=3 and mFlowBizId='"
						+ hqlLiteral(aiid) + "' and creator='"+hqlLiteral(MFormContext.getUser().getUserId())+"'", null);
				int opinionSize = 0;
				opinionSize = opinionList.size();
				
				componentJS.append("<div class=\"clearfix margin_t_10\" id=\"attachmentAndDoc\">");
				componentJS.append("<span style=\"float:left;\">");
				componentJS.append("<div style=\"display: inline;\">");
				componentJS.append("<a title=\"上传附件\" class=\"margin_r_5\" href=\"javascript:addOpinionFile();\">");
				componentJS.append("<span class=\"ico18 affix_16\"></span>");
				componentJS.append("</a>");
				componentJS.append("(<span id=\"attachmentNumberDiv\">" 
				+ opinionSize+"</span>)");
				componentJS.append("</div>");
				componentJS.append("</span>");
				
			
				componentJS.append(
						"</div>");
				componentJS.append("</td>");
				componentJS.append("</tr>");
				
				//删除操作
				String webContextPath = request.getContextPath();//webapp路径
			
				componentJS.append("<script>");
				// The delete body runs when the Matrix.confirm callback value is falsy. It builds
				// a single-quoted object string naming the FileBO entity, the uuid and the aiid as
				// mFlowBizId, with type delete. It decodes that string with isc.JSON.decode and
				// posts it to the FileServlet under the web context path.
				componentJS.append("function deleteAttachment(uuid,fileName){");
					componentJS.append(
					"Matrix.confirm(\"确定要删除\"+\"\\\"\"+fileName+\"\\\"\"+\"吗？\",function(value){if(!value){");
				componentJS.append( "var aiid = Matrix.getFormItemValue(\"aiid\");");
					componentJS.append(
					"var newData = \"{'idValue':'\"+uuid;");
				componentJS.append(" newData+=\"','entity':'office.common.attach.FileBO'\";");
				componentJS.append(
					"newData+=\",'name':'fileName'\";");
				componentJS.append(
					"newData+=\",'id':'uuid'\";");
					componentJS.append(
					"newData+=\",'contents':'fileContent'\";");
					componentJS.append(
					"newData+=\",'mappingType':'fileType'\";");
					componentJS.append(
					"newData+=\",'type':'delete'\";");
				componentJS.append(
						"newData+=\",'storeType':'db'\";");
				componentJS.append(
						"newData+=\",'mProperty':'mFlowBizId'\";");
				componentJS.append(
						"newData+=\",'mFlowBizId':'\"+aiid;");
				componentJS.append("newData+=\"'}\";");
				componentJS.append("  var url = \""
					+ webContextPath + "/FileServlet\";");
				componentJS.append(" var synJson = isc.JSON.decode(newData);");
				componentJS.append("\u00a0 Matrix.sendRequest(url,synJson,function(data){");
				// innerHTML is a string, and subtracting 1 turns it into a number, so "2" becomes
				// 1 and the result is written back as text.
				componentJS.append("var count = document.getElementById(\"attachmentNumberDiv\").innerHTML;");
				componentJS.append("count=count-1;");
				componentJS.append("document.getElementById('attachmentNumberDiv').innerHTML=\"\"+count+\"\"; ");
				componentJS.append("elId=\"attachmentDiv_\"+uuid;");
				// When the last attachment goes, the block is removed and the whole attach_tr002
				// row is deleted, looked up through parent.document. Otherwise only the block
				// attachmentDiv_<uuid> is removed.
				componentJS.append("if(count==0){");	
				componentJS.append("document.getElementById(\"attachmentArea\").removeChild(document.getElementById(elId)); ");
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
			componentJS.append("}});");
			componentJS.append("}");
			componentJS.append("</script>");
			// The list row is emitted only when at least one attachment exists. Each block's id,
			// attachmentDiv_<uuid>, is the elId that deleteAttachment removes.
			if(opinionList != null && opinionList.size()>0){
				componentJS.append("<tr id=\"attach_tr002\">");
				componentJS.append("<td>");
				componentJS.append("<div id=\"attachmentArea\" style=\"overflow:auto;\">");
				for (int i = 0; i < opinionList.size(); i++) {
					DataObject obj = (DataObject) opinionList.get(i);
					String fileName = obj.getString("fileName");
					long fileSize = obj.getLong("fileSize");
					String uuid = obj.getString("uuid");
					String fileType = obj.getString("fileType");
					componentJS.append("<div id=\"attachmentDiv_" +uuid
							+ "\" class=\"attachment_block attachmentShowDelete\" style=\"float:left;height: 26px;"
							+ "  line-height: 26px;\">");
					
					
					// Known extensions use their own icon class and anything else uses file_16:
					// "pdf" gives pdf_16 and "zip" gives file_16. The comparison is
					// case-sensitive, so "PDF" also falls back to file_16.
					if("xml".equals(fileType) || "doc".equals(fileType) || "pdf".equals(fileType)||"docx".equals(fileType)
							||"exe".equals(fileType)||"png".equals(fileType)||"jpg".equals(fileType)||"gif".equals(fileType)||"html".equals(fileType)
							||"ppt".equals(fileType)||"xls".equals(fileType)||"xlsx".equals(fileType)||"txt".equals(fileType)){
					
					componentJS.append("<span class=\"ico18 " +fileType+"_16 margin_r_5\"></span>");
					}else{
					
					componentJS.append("<span class=\"ico18 file_16 margin_r_5\"></span>");
					}
					// The raw byte count is printed before a B suffix, so a fileSize of 2048 shows
					// as (2048)B.
					componentJS.append("<a href=\"javascript:download('"+uuid+"')\" title=\"" +
							htmlEscape(fileName)+"\" style=\"font-size:12px;color:#757575;\">" + htmlEscape(fileName)+"("+fileSize+")B</a>");
					// The file name sits in a JavaScript string inside an HTML attribute, so
					// jsEscape runs first and htmlEscape wraps its result. For O'Neil.txt,
					// jsEscape gives O\'Neil.txt and htmlEscape gives O\&#39;Neil.txt. The browser
					// decodes the attribute back to O\'Neil.txt before the script parses it.
					componentJS.append("<span class=\"affix_del_16\" title=\"删除\" onclick=\"deleteAttachment('"+uuid+"','"+htmlEscape(jsEscape(fileName))+"')\"><span>");
					componentJS.append("</div>");
					
				}
				componentJS.append("</div>");
				componentJS.append("</td>");
				componentJS.append("</tr>");
			}
				componentJS.append(
						"</td>");
				componentJS.append("</tr>");	
			}
			
			
			// A second divider follows the opinion area; like the first, it is left out for
			// assignType "4" and "5".
			if(!"4".equals(assignType) && !"5".equals(assignType)){
			componentJS.append("	<tr id=\"right_tr008\">");
			componentJS.append("<td id=\"right_td008\" colspan=\"2\">");
			componentJS.append("<div class=\"hr_heng margin_t_10\">&nbsp;</div>");
			componentJS.append("</td>");
			componentJS.append("</tr>");
		}
			// The tracking checkbox (code 07) has no assignType check, so it also appears for "4"
			// and "5".
			if(containsTrac){
			componentJS.append("<tr id=\"right_tr006\">");
			componentJS.append("<td id=\"right_td006\"  style=\"height:20px;text-align:left;\" colspan=\"2\"> ");
			componentJS.append("<input type=\"checkbox\" class=\"box\" id=\"right_checkBox001\" name=\"right_checkBox001\" value=\"true\" />&nbsp<label style=\"color:black;font-weight:normal\">跟踪</label>");
			componentJS.append("</td>");
			componentJS.append("	</tr>");
			}
			// The archive checkbox (code 08) is hidden for assignType "4" and "5".
			if(containsDouc && !"4".equals(assignType) && !"5".equals(assignType)){
				componentJS.append("	<tr id=\"right_tr007\" >");
				componentJS.append("	<td id=\"right_td007\" style=\"height:20px;text-align:left;\" colspan=\"2\"> ");
				componentJS.append("<input type=\"checkbox\" class=\"box\" id=\"right_checkBox002\" name=\"right_checkBox002\" value=\"true\" />&nbsp<label style=\"color:black;font-weight:normal\">处理后归档</label>");
				componentJS.append("</td>");
				componentJS.append("</tr>");
			}
			
			// Turns the leftover baseCode parts into bottom buttons, looking up each one's name.
			// For assignType other than "4", only 01 (saveTask) and 02 (submitTask) produce a
			// button, labelled with the operation name. For "4", only 02 produces one, with a
			// fixed label. baseCode "03,01,02", for example, gives right_button000_div for save
			// and right_button001_div for submit.
			if(list != null && list.size()>0){

			componentJS.append("<tr id=\"right_tr009\">");
			componentJS.append("	<td id=\"right_td009\" colspan=\"2\" align=\"right\" style=\"padding-right: 5px;\">");
			for(int m =0;m<list.size();m++){

				StringBuffer hql7 = new StringBuffer("from office.document.support.ProcessOperation");
				hql7.append(" where code='" + list.get(m) + "'");
				DataObject objss = (DataObject) dataService.queryObject(hql7.toString(), null);
				String authorName = objss.getString("name");
				objss.getString("image");
				if(!"4".equals(assignType)){
				if("01".equals(list.get(m)) || "02".equals(list.get(m))){
						componentJS.append(	"<div id=\"right_button00" + m + "_div\" class=\"x-btn ok-btn\"");
						componentJS.append("style=\"width: 80px;margin-left: 5px\" ");
						if("01".equals(list.get(m)) && !"4".equals(assignType)){
							componentJS.append("onclick=\"saveTask();\"");							
					      }else if("02".equals(list.get(m))){
						    componentJS.append("onclick=\"submitTask();\"");	
						  }
						componentJS.append(" >");
						if("4".equals(assignType)){
						componentJS.append("<span>完成</span>");
						}else{
						componentJS.append(authorName);
						}
						componentJS.append("</div>");
				}
			}else{
				if("02".equals(list.get(m))){
					componentJS.append(	"<div id=\"right_button00" + m + "_div\" class=\"x-btn ok-btn\"");
					componentJS.append("style=\"width: 80px;\" ");
					componentJS.append("onclick=\"submitTask();\"");
					componentJS.append(" >");
					componentJS.append("<span>完成</span>");
					componentJS.append("</div>");
							}
			 	}
			}
			componentJS.append("</td>");
			componentJS.append("</tr>");
			
			}
		}
		}
		// Closes right_table001 and div1_div whether or not the group record was found.
		componentJS.append("	</table>");
		componentJS.append("</div>");
		
		
	
		
		// The collapsed strip starts hidden and is shown by goback. Clicking its cell calls
		// goback2 to expand again, and the <br/> tags stack the label characters vertically.
		componentJS.append("<div id=\"div2_div\" style=\"width: 100%; height: 100%; display: none;\">");
		componentJS.append("<table id=\"table002\" bgcolor=\"#F6F6F6\"");
		componentJS.append(" style=\"width: 100%; height: 100%;\">");
		componentJS.append("<tr id=\"right_tr013\">");
		componentJS.append("<td id=\"right_td037\"");
		componentJS.append(" style=\"width: 100%; text-align: center; vertical-align: center;\"");
		componentJS.append(" onclick=\"goback2();\">");
		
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
		componentJS.append("</td>");
		componentJS.append("</tr>");
		componentJS.append("</table>");
		componentJS.append("</div>");
		//验证意见是否是必填的
		componentJS.append("<script>");
		// Returns false when the comment is blank and any one of these holds: disagreeOpinion is
		// set and radio value 3 is checked; operatorType is '1' and cancelOpinion is set;
		// operatorType is '2' and executeOpinion is set. For example, executeOpinion true,
		// operatorType '2' and comment "  " give false. A jQuery result is truthy even when empty.
		// So if no textarea was rendered, .val() is undefined, isBlank treats it as blank, and any
		// set flag yields false.
		componentJS.append("function validateIsMust(operatorType){");
		componentJS.append("var mustFlag = true;");
		componentJS.append("var attiElement = $(\"input[name='radioGroup001']\");");
		componentJS.append("var commentElement = $(\"#right_inputTextArea001\");");
		componentJS.append("if(commentElement){");
		componentJS.append("var comment = $('#right_inputTextArea001').val();");
		componentJS.append("if(attiElement){");
		componentJS.append("if("+disagreeOpinion+"){");
		componentJS.append("var atti =$(\"input[name='radioGroup001']:checked\").val(); ");
		componentJS.append("if('3'==atti){");
		componentJS.append("if(isBlank(comment)){");
		componentJS.append("mustFlag = false;");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("if('1'==operatorType){");
		componentJS.append("if("+cancelOpinion+"){");
		componentJS.append("if(isBlank(comment)){");
		componentJS.append("mustFlag = false;");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("else if('2'==operatorType){");
		componentJS.append("if("+executeOpinion+"){");
		componentJS.append("if(isBlank(comment)){");
		componentJS.append("mustFlag = false;");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("}");
		componentJS.append("return mustFlag;");
		componentJS.append("}");
		componentJS.append("</script>");
		
		
		//获取常用语
		String hql9 = "from office.document.support.CommentsTemplates where flag=1 and (type=2 or ( type=1 and userId='" + MFormContext.getUser().getUserId() + "')) order by cOrder desc";
		List<DataObject> list2 = dataService.queryList(hql9, null);
		if (list2 != null && list2.size() > 0) {
			int mbuffer = list2.size() * 20 + 10;
			// This style block is emitted only when phrases exist. It includes page-wide selectors
			// for links, body, form controls and table cells, so the page styling changes with
			// whether any phrase was found.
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
			componentJS.append("}");
			componentJS.append(".comlanguage .comlanguage_list a {");
			componentJS.append("overflow: hidden;");
			componentJS.append(" font-size: 12px;");
			componentJS.append("  color: #111;");
			componentJS.append(" border-bottom: 1px solid #ECEEEB;");
			componentJS.append(" padding: 10px 5px;");
			componentJS.append(" display: block;");
			componentJS.append("}");
			componentJS.append(".comlanguage_list a:hover {");
			componentJS.append("  background: #42b3e5;");
			componentJS.append(" color: #FFF;");
			componentJS.append("	}");
			componentJS.append("	a:hover {");
			componentJS.append("  color: #318ed9;");
			componentJS.append("	}");
			componentJS.append("	a {");
			componentJS.append(" color: #296fbe;");
			componentJS.append("}");
			componentJS.append("	a {");
			componentJS.append(" text-decoration: none;");
			componentJS.append(" cursor: pointer;");
			componentJS.append("}");
			componentJS.append("	input, button, select, textarea, a {");
			componentJS.append("outline: none;");
			componentJS.append("	}");
			componentJS.append(".comlanguage_btn {");
			componentJS.append("  padding: 5px;");
			componentJS.append("  background: #EEE;");
			componentJS.append("}");
			componentJS.append(".clearfix {");
			componentJS.append(" zoom: 1;");
			componentJS.append("display: block;");
			componentJS.append("}");
			componentJS.append("	.clearfix:after {");
			componentJS.append(" content: \".\";");
			componentJS.append(" display: block;");
			componentJS.append("height: 0;");
			componentJS.append("clear: both;");
			componentJS.append("visibility: hidden;");
			componentJS.append("}");
			componentJS.append("	body, div, dl, dt, dd, pre, code, form, input, button, textarea, p, th, td, ul, li {");
			componentJS.append(" margin: 0;");
			componentJS.append(" padding: 0;");
			componentJS.append(" padding: 0;");
			componentJS.append(" font-family: \"Microsoft YaHei\",SimSun,Arial,Helvetica,sans-serif;");
			componentJS.append("}");
			componentJS.append(".left {");
			componentJS.append(" float: left;");
			componentJS.append("}");
			componentJS.append(".common_button, .form_btn {");
			componentJS.append(" font-size: 12px;");
			componentJS.append("border: 1px solid #CCC;");
			componentJS.append(" color: #111;");
			componentJS.append(" background: #EAEAEA;");
			componentJS.append("border-radius: 5px;");
			componentJS.append(" white-space: nowrap;");
			componentJS.append(" overflow: hidden;");
			componentJS.append("text-overflow: ellipsis;");
			componentJS.append(" max-width: 91px;");
			componentJS.append("display: inline-block;");
			componentJS.append(" padding: 0 10px;");
			componentJS.append("line-height: 24px;");
			componentJS.append("height: 24px;");
			componentJS.append("vertical-align: middle;");
			componentJS.append("display: inline-block;");
			componentJS.append("}");
			componentJS.append(".right {");
			componentJS.append("  float: right;");
			componentJS.append("	}");
			componentJS.append("</style>");
			// The popup starts hidden. The phrase link calls showPopup to open it, and leaving it
			// with the mouse or pressing the close link calls hidePopup.
			componentJS.append("<div  onmouseleave=\"hidePopup()\" id=\"comlanguage001\" class=\"comlanguage\" "+ 
					"style=\"display:none;top:66px;position: fixed;position:absolute;width: 200px; "+
					"right:55px;z-index: 9999;bottom: 200px; \">");
			componentJS.append("<div class=\"comlanguage_list\">");
			componentJS.append("");
			componentJS.append("");
			componentJS.append("");
			componentJS.append("");
			for (int n = 0; n < list2.size(); n++) {
				componentJS.append(" <a onclick=\"setOpinion('" + htmlEscape(jsEscape(list2.get(n).getString("content"))) + "');\">");
				componentJS.append("	" + (n + 1) + ".<span title=\"" + htmlEscape(list2.get(n).getString("content")) + "\">" + htmlEscape(list2.get(n).getString("content")) + "</span></a>");
			}
			componentJS.append("</div>");
			componentJS.append("<div class=\"clearfix comlanguage_btn\">");
			componentJS.append("<span class=\"left\">");
			componentJS.append("</span>");
			componentJS.append("<span class=\"right\">");
			componentJS.append(
					"<a class=\"common_button common_button_gray comLanguage_close right\" href='javascript:hidePopup();'>关闭</a>");
			componentJS.append(" </span>");
			componentJS.append("</div>");
			componentJS.append("</div>");
		}
		
		
		// A hidden activityName input repeats the activity name so that a form submit sends it
		// along.
		componentJS.append("<input type=\"hidden\" id=\"activityName\" name=\"activityName\" value=\"" + actName + "\"/> ");

		// This is the only write, so nothing reaches the response until the whole fragment has
		// been built.
		writer.write(componentJS.toString());
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted HQL literal: O'Brien becomes
	 * O''Brien. String.valueOf turns a null argument into the text null.
	 */
	private static String hqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Replaces & first so that the entities added by the later replacements are not escaped a
	 * second time. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null argument
	 * becomes the text null.
	 */
	private static String htmlEscape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Doubles backslashes first so the backslashes added by the later replacements stay single. It
	 * also escapes both quote kinds and CR/LF, so a line break becomes the two characters \n.
	 * Angle brackets become \x3c and \x3e, so text such as </script> is emitted as
	 * \x3c/script\x3e.
	 */
	private static String jsEscape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c").replace(">", "\\x3e");
	}
}

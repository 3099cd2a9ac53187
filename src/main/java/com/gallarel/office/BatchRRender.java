/*
 * Renders a batch-handling dialog as one HTML fragment made of styles, client-side script
 * functions, a radio group, an opinion text area, a popup of comment templates and two buttons.
 * The radio options and the templates come from two DataService HQL queries, and everything else
 * is fixed text. All markup is collected in one buffer and written once at the end. On the client,
 * picking a template appends its text to the text area. Confirming posts form0's fields with the
 * batchDeal command and the form tid, then refreshes the parent window's DataGrid001 and closes
 * the dialog.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.render.abstracts.BaseRenderer;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class BatchRRender extends BaseRenderer {

	/**
	 * Builds the whole fragment in componentJS and writes it only at the last step, so if a query
	 * throws first, nothing at all reaches the writer.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)	throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		// The script's isBlank returns true for null, an empty string, a string of only spaces, or
		// an undefined argument; for " a" it returns false at i=1. setOpinion uses it so that with
		// "agree" already in the text area, picking "ok" gives "agree\nok", while an empty area
		// just gets "ok". The Java "\\n" emits \n into the JS source, which JS reads as a newline.
		componentJS
		.append("<style>"

				+" .comlanguage {"
				+"  height: 200px;"
				+"  background: #FFF;"
				+" border: solid 1px #808080;"
				+" position: absolute;"
				+" z-index: 1000;"
				+" top: 0;"
				+"display: none;"
				+"}"
				+".comlanguage_list {"
				+"  border-bottom: solid 1px #CCC;"
				+" height: 163px;"
				+"overflow: auto;"
				+"}"
				+".comlanguage_list a:hover {"
				+"  background: #42b3e5;"
				
				+" color: #FFF;"
				+"	}"
				+".comlanguage .comlanguage_list a {"
				+"overflow: hidden;"
				+" font-size: 12px;"
				+"  color: #111;"
				+" border-bottom: 1px solid #ECEEEB;"
				+" padding: 10px 5px;"
				+" display: block;"
				+"}"
				+"	a:hover {"
				+"  color: #318ed9;"
				+"	}"
				+"	a {"
				+" color: #296fbe;"
				+"}"
				+"	a {"
				+" text-decoration: none;"
				+" cursor: pointer;"
				+"}"
				+"	input, button, select, textarea, a {"
				
				+"outline: none;"
				+"	}"
				+".comlanguage_btn {"

				+"  padding: 5px;"
				+"  background: #EEE;"
				+"}"
				+".clearfix {"
				+" zoom: 1;"
				+"display: block;"
				+"}"
				+"	.clearfix:after {"
				+" content: \".\";"
				+" display: block;"
				+"height: 0;"
				+"clear: both;"
				+"visibility: hidden;"
				+"}"

				+"	body, div, dl, dt, dd, pre, code, form, input, button, textarea, p, th, td, ul, li {"
				+" margin: 0;"
				+" padding: 0;"
				+" padding: 0;"
				+" font-family: \"Microsoft YaHei\",SimSun,Arial,Helvetica,sans-serif;"
				+"}"
				+".left {"
				+" float: left;"
				+"}"
				+".common_button, .form_btn {"
				+" font-size: 12px;"
				+"border: 1px solid #CCC;"
				+" color: #111;"
				+" background: #EAEAEA;"
		

				+"border-radius: 5px;"
				+" white-space: nowrap;"
				+" overflow: hidden;"
				+"text-overflow: ellipsis;"
				+" max-width: 91px;"
				+"display: inline-block;"
				+" padding: 0 10px;"
				+"line-height: 24px;"
				+"height: 24px;"
				+"vertical-align: middle;"
				+"display: inline-block;"
				+"}"
		
				+".right {"
				+"  float: right;"
				+"	}"
				+"</style>")
				.append("<script type=\"text/javascript\">")
				.append("function isBlank(str){ ").append("if(typeof(str)!=\"undefined\"){")
				.append("if(str==null ||str==''){").append("return true;").append("}")
				.append("for(i=0;i<str.length;i++){")
				.append("if(str.substring(i,i+1)!=' '){").append("return false;").append("break;")
				.append("}").append("}")

				.append("}").append("return true;").append("}")
				.append("function setOpinion(m){")
				.append("var oldq = Matrix.getFormItemValue('right_inputTextArea001');")
				.append("if(isBlank(oldq))").append("Matrix.setFormItemValue('right_inputTextArea001',m);")
				.append("else  Matrix.setFormItemValue('right_inputTextArea001',oldq+'\\n'+m);").append("}")

				.append("function showPopup(){").append("var popcontent = document.getElementById(\"comlanguage001\"); ")
				.append("if(popcontent)popcontent.style.display=\"block\";").append("}")
				.append("function hidePopup(){     ")
				.append("var popcontent = document.getElementById(\"comlanguage001\"); ")
				.append("popcontent.style.display=\"none\";").append("}  ")
				.append("function batchTask(){")
				.append("var ftid = document.getElementById(\"matrix_form_tid\").value;")
				.append("  var data =\"{'matrix_user_command':'batchDeal','matrix_form_tid':'\"+ftid+\"'}\";")
				.append("  var url = webContextPath+'/matrix.rform?matrix_send_request=true';")

				.append("  var synJson = Matrix.formToObject('form0');")
				.append("synJson['matrix_user_command']='batchDeal';")
				.append("synJson['matrix_form_tid']=ftid;").append(" Matrix.sendRequest(url,synJson, function(data){")
				.append("parent.Matrix.refreshDataGridData('DataGrid001');")
				.append("Matrix.closeWindow(); }); ").append("}")
				.append("function cancel(){").append("Matrix.closeWindow();").append("}").append("</script>")

				.append("<div id=\"div1_div\" style=\"width: 100%; height: 100%;overflow:auto;\">")
				.append("<table id=\"right_table001\" class=\"tableLayout\" style=\"width: 100%; /* height: 100%;*/\">")
				.append("	<tr id=\"right_tr004\" style=\"height:20px;\">");

		// The service is looked up by name and cast, and both later queries run through it.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
			StringBuilder attitudeHql = new StringBuilder();
			// Only the first matching code's uuid is used below, so further codes with id
			// 'attitude' are ignored.
			attitudeHql.append("from com.gallarel.form.model.MCode where id='attitude' ");
			List<DataObject> attitudeCodes = dataService.queryList(attitudeHql.toString(), null);

			// When no such code exists, the whole radio cell is left out, but the link cell that
			// follows is still written.
			if(attitudeCodes!=null&&attitudeCodes.size()>0){
				StringBuilder namesHql = new StringBuilder("from com.gallarel.form.model.MCode where parentUUID='");
				// Options are the child codes of that code, with ids 4 and 5 excluded from the
				// query.
				namesHql.append(attitudeCodes.get(0).getString("uuid")).append("' and id not in(4,5)");
				List<DataObject> names=dataService.queryList(namesHql.toString(), null);//自定义批办单选组的选项名称
				//自定义批办单选组
				componentJS
					.append("	<td id=\"right_td004\"  style=\"height:20px;\">")
						.append("<span id=\"radioGroup001_div\"")
						.append(" style=\"width: 200px; height: 200px;\"><table border=\"0\"")
						.append(" style=\"margin: 0px; padding: 0px; display: inline; width: 200px; height: 200px;\"")
						.append(" cellspacing=\"0\" cellpadding=\"0\">")
						.append("	<tbody>").append("<tr>");
		
						if(names!=null&&names.size()>0){
		
						// Index k makes each option's div id and JS variable unique: k=0 gives
						// radioGroup001_0_div and radioGroup001_0. All options share name and
						// groupId radioGroup001, so they behave as one group.
						for(int k=0;k<names.size();k++){
							DataObject objs = names.get(k);
							componentJS.append("<td")
							.append(" style=\"padding-left: 2px; padding-top: 2px; border-style: none;; width: 66px;; height: 22px;\">")
							.append("<div id=\"radioGroup001_" + k + "_div\" eventProxy=\"Mform0\">")
		
	
							.append("</div>").append("	<script> ").append("var radioGroup001_" + k + "=isc.RadioItem.create({")
							.append("ID:\"MradioGroup001_" + k + "\",")
	
							.append("name:\"radioGroup001\",").append("editorType:\"RadioItem\",")
							.append("displayId:\"radioGroup001_" + k + "_div\",")
							.append("	value:\"" + escapeJs(objs.getString("id")) + "\",")
							.append("title:\"" + escapeJs(objs.getString("name")) + "\",")
							.append("position:\"relative\",")
							.append("	groupId:\"radioGroup001\",").append("autoDraw:false});")
	
							.append("	Mform0.addField(radioGroup001_" + k + ");").append("	</script>");
	
	
							// The preset is emitted once, after the last option has been added to
							// Mform0, so it runs only when every field is registered; it sets the
							// group's value to 1.
							if(k==names.size()-1){
								componentJS.append("	<script>")
								.append("Mform0.setValue(\"radioGroup001\",1);")
								.append("</script>");
							}
							componentJS.append("</td>");
						}
						componentJS
						.append("</tr>").append("</tbody>").append("</table>").append("</span>")
	
	
						.append("	</td>");
	
					}
			}
				
			// This link calls showPopup, which opens the template list built further down.
			componentJS
			.append("<td align=\"right\" id=\"right_td010\"  style=\"height:20px;width:40px;\">")
			.append("<a id=\"right_link001\" name=\"right_link001\"").append(" style=\"width: 50%; height: 22px; cursor: pointer;\"")
			.append(" onclick=\"showPopup();\">常用语</a>")
	
			.append("	</td>")
	
			// 意见
			.append("	<tr id=\"right_tr005\" >").append("<td id=\"right_td005\" style=\"height:200px;\" colspan=\"2\">")
	
			.append("<div id=\"right_inputTextArea001_div\" eventProxy=\"Mform0\"")
			.append("	class=\"matrixInline\" style=\"height: 200px;width:100%;\"></div>")
	
			.append("	<script>")
			.append(" var right_inputTextArea001=isc.TextAreaItem.create({")
			.append("ID:\"Mright_inputTextArea001\",").append(" name:\"right_inputTextArea001\",")
			.append(" editorType:\"TextAreaItem\",").append(" displayId:\"right_inputTextArea001_div\",")
			.append(" position:\"relative\",").append(" height:\"100%\",").append(" value:\"\",")
			.append(" autoDraw:true,width:\"100%\"});")
			.append(" Mform0.addField(right_inputTextArea001);").append(" </script>").append("</td>")
			.append("</tr>");
		
		// quotes in the user id are doubled so they cannot end the HQL literal
		String userId = String.valueOf(MFormContext.getUser().getUserId()).replace("'", "''");
		// Picks templates with flag 1 that are shared (type 2) or belong to the current user (type
		// 1), with the highest cOrder first.
		String hqls = "from office.document.support.CommentsTemplates where flag=1 and (type=2 or ( type=1 and userId='"+userId+"')) order by cOrder desc";
		List<DataObject> tmList =dataService.queryList(hqls, null);
		
		// The popup is rendered only when templates exist; otherwise showPopup finds no element
		// and its null check makes the link do nothing.
		if(tmList!=null&&tmList.size()>0){
			int mbuffer= tmList.size()*20+10;
			
			// Starts hidden; showPopup displays it, and leaving it with the mouse or using the
			// close link hides it again.
			componentJS.append("<div  onmouseleave=\"hidePopup()\" id=\"comlanguage001\" class=\"comlanguage\" style=\"display:none;top:10px;position: fixed;position:absolute;width: 200px; right:55px;z-index: 9999;bottom: 200px; \">");
			componentJS.append("<div class=\"comlanguage_list\">");
			componentJS.append("");
			componentJS.append("");
			componentJS.append("");
			componentJS.append("");
			for(int n=0;n<tmList.size();n++){
				String content = tmList.get(n).getString("content");
				componentJS.append(" <a onclick=\"setOpinion('"+escapeJs(content)+"');\">");
				// Entries are numbered from 1 in query order.
				componentJS.append("	"+(n+1)+".<span title=\""+escapeHtml(content)+"\">"+escapeHtml(content)+"</span></a>");
					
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
		// The button row spans both columns; the first button runs batchTask and the second runs
		// cancel, which only closes the window.
		componentJS.append("<tr id=\"right_tr009\">")
		.append("	<td id=\"right_td009\"  style=\"height:30px;\" colspan=\"2\" align=\"right\">")
		.append("<div id=\"right_button001_div\" class=\"matrixInline\"")
		.append("style=\"position: relative;width: 100px; height: 30px; margin-left: 10px;\">")
		.append("	<script>").append("isc.Button.create( {").append("ID : \"right_Mbutton001b\",")
		.append("name : \"right_button001b\",").append("title : \"确定\",")
		.append("displayId : \"right_button001_div\",").append("position : \"absolute\",")
		.append("top : 0,").append("left : 0,").append("width : \"100%\",").append("height : \"100%\",")
		.append("showDisabledIcon : false,").append("showDownIcon : false,")
		.append("showRollOverIcon : false").append("});").append("right_Mbutton001b.click=function(){")
		.append("batchTask();};").append("</script>").append("</div>")
		.append("<div id=\"right_button002_div\" class=\"matrixInline\"")
		.append("style=\"position: relative;width: 100px; height: 30px; margin-left: 10px;\">")
		.append("	<script>").append("isc.Button.create( {").append("ID : \"right_Mbutton002b\",")
		.append("name : \"right_button002b\",").append("title : \"取消\",")
		.append("displayId : \"right_button002_div\",").append("position : \"absolute\",")
		.append("top : 0,").append("left : 0,").append("width : \"100%\",").append("height : \"100%\",")
		.append("showDisabledIcon : false,").append("showDownIcon : false,")
		.append("showRollOverIcon : false").append("});").append("right_Mbutton002b.click=function(){")
		.append("cancel();};").append("</script>").append("</div>")

		.append("</td>")

		.append("</tr>");

		componentJS.append("</table>").append("</div>");
		// The single write of the complete fragment.
		writer.write(componentJS.toString());

	}

	// escapes text for a single-quoted JS string placed inside a double-quoted HTML attribute
	private static String escapeJs(String value) {
		// A null input yields null, which the string concatenations at the call sites render as
		// the text "null".
		if(value==null){
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		for(char c : value.toCharArray()){
			if(c=='\''||c=='"'||c=='\\'||c=='<'||c=='>'||c=='&'||c<0x20){
				escaped.append(String.format("\\u%04x", (int) c));
			}else{
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	// escapes text for HTML element content and quoted attributes
	private static String escapeHtml(String value) {
		// A null input yields null, as in escapeJs.
		if(value==null){
			return null;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}

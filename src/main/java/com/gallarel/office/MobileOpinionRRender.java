/*
 * Renders a bottom-docked opinion panel for a mobile form, driven by the authorization group
 * record found for the request. The record decides three things: whether the opinion textarea, the
 * common-phrase dropdown and the attitude radios appear; which actions need a non-blank comment;
 * and which attitude options are offered. encodeBegin always emits the CSS and the helper script,
 * adds the panel markup only when something is permitted, and writes everything through the
 * response writer in one call at the end. The permission flags are inlined as literal true/false
 * into the generated validateIsMust function, so the client check uses the values read at render
 * time. OKFun copies the textarea into #mobile_opinion and hides the panel; NOFun only hides it.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.render.abstracts.BaseRenderer;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class MobileOpinionRRender extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		// Everything is accumulated here and written once at the end, so nothing reaches the
		// writer before the database lookups finish.
		StringBuffer componentJS = new StringBuffer();
		MResponseWriter writer = context.getResponseWriter();
		//意见、常用语权限
		boolean containsOpin=false;
		boolean commonLanguage=false;
		//文字必填权限，默认不填
		boolean executeOpinion =false;
		boolean cancelOpinion =false;
		boolean disagreeOpinion =false;
		//态度显示
		String attitudeShow="notShow";
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String piid = MFormContext.getParameter("piid");
		String authId = (String)MFormContext.getRequestAttribute("authId");
		// A missing or blank authId is replaced by a fixed group id, so the non-empty check below
		// always passes and the lookup always runs.
		if(null==authId||authId.trim().length()==0){
			authId="402881e950a3ba910150a3e264a20031";
		}
		if (authId != null && authId.trim().length() > 0) {
			DataObject obj = (DataObject)dataService.queryObject("from office.document.support.ProcessAuthorizationGroup where uuid = '" + authId + "'", null);
			// If no record matches, the defaults above stay in force.
			if(obj != null) {
				executeOpinion = obj.getBoolean("executeOpinion");
				cancelOpinion = obj.getBoolean("cancelOpinion");
				disagreeOpinion =  obj.getBoolean("disagreeOpinion");
				// Only "notShow", "all" and "agreeAndDis" are handled below; any other value, null
				// included, still counts as shown but yields a radio container with no options.
				attitudeShow =  obj.getString("attitudeShow");
				String baseCode = obj.getString("baseCode");
				//此处只取 意见 03  常用语 09
				if(baseCode != null && baseCode.trim().length()>0){
					// baseCode is a comma-separated code list split without trimming, so
					// "01,03,09" sets both flags while "01, 03" does not match "03".
					String[] codes = baseCode.split(",");
					for(String code : codes){
						if("03".equals(code)) {
							containsOpin=true;
							break;
						};
					}
					for(String code : codes){
						if("09".equals(code)) {
							commonLanguage=true;
							break;
						};
					}
				}
			}
		}
		componentJS.append("<style>");
		componentJS.append("#div1_div{");
		componentJS.append("z-index:9999999;");
		componentJS.append("bottom:0px;");
		componentJS.append("width:100%;");
		componentJS.append("position:fixed;");
		componentJS.append("height:330px;");
		componentJS.append("display:none;");
		componentJS.append("left:0px");
		componentJS.append("}");
		componentJS.append(".mask{");
		componentJS.append("pointer-events:none;");
		componentJS.append("opacity: 0.25;");
		componentJS.append("}");
		componentJS.append(".top{");
		componentJS.append("height: 42px;");
		componentJS.append("width: 100%;");
		componentJS.append("line-height: 40px;");
		componentJS.append("}");
		componentJS.append(".main{");
		componentJS.append("height: calc(100% - 82px);");
		componentJS.append("width: 100%;");
		componentJS.append("padding: 0 6px;");
		componentJS.append("}");
		componentJS.append(".buttom{");
		componentJS.append("height: 40px;");
		componentJS.append("width: 100%;");
		componentJS.append("padding: 4px 0px;");
		componentJS.append("z-index: 999999;");
		componentJS.append("cursor: default;");
		componentJS.append("text-align: right;");
		componentJS.append("position: fixed;");
		componentJS.append("bottom: 0px;");
		componentJS.append("left: 0px;  ");
		componentJS.append("text-align: center;");
		componentJS.append("}");
		componentJS.append("</style>");
		componentJS.append("<script>");
		componentJS.append("$(function(){");
		// radioGroup001_0 is always the first rendered option, so the default attitude is "1" for
		// "all" and "2" for "agreeAndDis".
		componentJS.append("$(\"input:radio[id='radioGroup001_0']\").iCheck('check');");
		componentJS.append("});");
		// Inserts value at the caret, replacing any selection. The hidden field is synced before
		// the insert, so it only catches up when OKFun runs. With text "ab", caret at 1 and value
		// "X", the result is "aXb" and the caret moves to 3. With an empty textarea the caret
		// lands right after the value.
		componentJS.append("function setOpinion(value){");
		componentJS.append("$('#mobile_opinion').val($('#right_inputTextArea001').val());");
        componentJS.append("var obj = document.getElementById('right_inputTextArea001');");
    	componentJS.append("if(document.selection){");
        componentJS.append("var sel = document.selection.createRange(); ");
        componentJS.append("sel.text = value; ");
    	componentJS.append("}else if(typeof obj.selectionStart === 'number' && typeof obj.selectionEnd === 'number'){"); 
    	componentJS.append("var startPos = obj.selectionStart;");
    	componentJS.append("endPos = obj.selectionEnd;");
    	componentJS.append("cursorPos = startPos;"); 
       	componentJS.append("tmpStr = obj.value;"); 
        componentJS.append("if(tmpStr == ''){"); 
        componentJS.append("cursorPos += value.length;"); 
        componentJS.append("obj.value = value + tmpStr.substring(endPos, tmpStr.length); "); 
        componentJS.append("}else{"); 
        componentJS.append("obj.value = tmpStr.substring(0, startPos) + value + tmpStr.substring(endPos, tmpStr.length);"); 
        componentJS.append("cursorPos += value.length+1; "); 
        componentJS.append("}");
        componentJS.append("obj.selectionStart = obj.selectionEnd = cursorPos; ");
        componentJS.append("}");
        componentJS.append("obj.focus();");
        componentJS.append("}");
		componentJS.append("function OKFun(){");
		componentJS.append("$('#mobile_opinion').val($('#right_inputTextArea001').val());");
		componentJS.append("document.getElementById('div1_div').style.display=\"none\";");
		componentJS.append("}");
		componentJS.append("function NOFun(){");
		componentJS.append("document.getElementById('div1_div').style.display=\"none\";");
		componentJS.append("}");
		//判断意见是否必须录入
		componentJS.append("function validateIsMust(){");
		componentJS.append("var optType = '1';");
		componentJS.append("if(document.getElementById('optType')){");
		componentJS.append("optType=document.getElementById('optType').value;");
		componentJS.append("}");
        componentJS.append("var mustFlag = true;");
        componentJS.append("var attiElement = $(\"#radioGroup001_div\");");
        componentJS.append("var commentElement = $(\"#right_inputTextArea001\");");
        // A jQuery object is truthy even when it matches nothing, so both of these checks always
        // pass.
        componentJS.append("if(commentElement){");
        componentJS.append("var comment = $(\"#right_inputTextArea001\").val();");
        componentJS.append("if(attiElement){");
        componentJS.append("var atti =$('input:radio[name=\"radioGroup001\"]:checked').val();");
        // The Java boolean is concatenated in, producing "if(true){" or "if(false){" in the page.
        componentJS.append("if("+disagreeOpinion+"){");
        componentJS.append("if('3'==atti){");
        componentJS.append("if(isBlank(comment)){");
        componentJS.append("mustFlag = false;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("if('5'==optType || '6'==optType || '2'==optType || '4'==optType){");
        componentJS.append("if("+cancelOpinion+"){");
        componentJS.append("if(isBlank(comment)){");
        componentJS.append("mustFlag = false;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("else if('1'==optType){");
        componentJS.append("if("+executeOpinion+"){");
        componentJS.append("if(isBlank(comment)){");
        componentJS.append("mustFlag = false;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("return mustFlag;");
		componentJS.append("}");
		// Undefined, null, an empty string and a string of only spaces all count as blank. Only
		// the space character is skipped, so a string holding just a tab or a newline is not
		// blank.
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
		componentJS.append("</script>");
		boolean isDisplay=false;
		// The panel is built only when attitudes are shown or the opinion code is granted; the
		// dropdown alone never triggers it, because it also requires the opinion code.
		if(!"notShow".equals(attitudeShow)||containsOpin||((containsOpin&&commonLanguage))){
		componentJS.append("<div id=\"div1_div\" style=\"width: 100%;background-color:#f2f2f2;\">");
		    componentJS.append("<div class=\"top\">");
		    // Attitude radios are offered only when the request carries a piid.
		    if(piid!=null&&piid.trim().length()>0){//有关联主文件
			if (!"notShow".equals(attitudeShow)) {// 是否显示态度单选框
				isDisplay=true;				
				List<String> mNames = new ArrayList<>();
				if("all".equals(attitudeShow)){
					mNames.add("1");
					mNames.add("2");
					mNames.add("3");
				}else if("agreeAndDis".equals(attitudeShow)){
					mNames.add("2");
					mNames.add("3");
				}
				componentJS.append("<div id=\"radioGroup001_div\" style=\"float: left;\">");
				if (mNames != null && mNames.size() > 0) {
					for (int k = 0; k < mNames.size(); k++) {
						String name = mNames.get(k);
						String title = "";
						// Value "3" (不同意) is the one validateIsMust checks against
						// disagreeOpinion.
						if ("1".equals(name)) {
							title = "已阅";
						} else if ("2".equals(name)) {
							title = "同意";
						} else {
							title = "不同意";
						}
						// Ids follow the loop index, not the option value, which is why the ready
						// handler can always target the _0 id.
						componentJS.append("&nbsp;&nbsp;&nbsp;&nbsp;<input id=\"radioGroup001_" + k
								+ "\" name=\"radioGroup001\" type=\"radio\" value=\"" + name
								+ "\" class=\"box\" style=\"margin:0px\">"
								+ title + "&nbsp;&nbsp;&nbsp;&nbsp;");
					}
				}
				componentJS.append("</div>");
			}
		}
			// The dropdown needs both the opinion and the common-phrase codes, since its entries
			// are inserted into the textarea.
			if (containsOpin&&commonLanguage) {
				// 显示常用语
				isDisplay=true;
				componentJS.append("<div style=\"float: right;right: 50px;\">");
				        componentJS.append("<ul class=\"nav navbar-nav navbar-right\" style=\"margin: 0px;\">");
							componentJS.append(	"<li class=\"dropdown\">");
								componentJS.append("<a href=\"#\" class=\"dropdown-toggle\" data-toggle=\"dropdown\" role=\"button\" aria-haspopup=\"true\" aria-expanded=\"false\"><sapn style=\"font-size: 14px;font-weight: bold;color:rgb(22, 105, 171);\">常用语</sapn> <span class=\"caret\"></span></a>");
								componentJS.append("<ul class=\"dropdown-menu\" style=\"overflow: auto;height: 260px;width: 200px;\">");
								// Selects active templates (flag=1) that are either shared
								// (type=2) or personal (type=1) to the current user, ordered by
								// cOrder descending.
								String hql = "from office.document.support.CommentsTemplates where flag=1 and (type=2 or ( type=1 and userId='"+MFormContext.getUser().getUserId()+"')) order by cOrder desc";
								List<DataObject> list = dataService.queryList(hql, null);
								for (int n = 0; n < list.size(); n++) {
									// The content sits in a single-quoted JS string inside a
									// double-quoted attribute. It is escaped for JS first, then
									// for HTML, because the browser decodes the attribute before
									// parsing the script. For example, It's becomes It\'s and then
									// It\&#39;s, which the browser decodes back to It\'s.
									componentJS.append(	"<li><a href=\"#\" onclick=\"setOpinion('"+escapeHtml(escapeJs(list.get(n).getString("content")))+"')\">"+escapeHtml(list.get(n).getString("content"))+"</a></li>");
								}
								componentJS.append("</ul>");
							componentJS.append("</li>");
						componentJS.append("</ul>");
				componentJS.append("</div>");
			}
			componentJS.append("</div>");
			// Without this textarea, setOpinion, OKFun and validateIsMust find no element to read
			// from.
			if(containsOpin){
				componentJS.append("<div class=\"main\">");
					componentJS.append("<textarea id=\"right_inputTextArea001\" name=\"right_inputTextArea001\" class=\"form-control\" style=\"resize: none;padding: 5px;height:100%;width:100%;\"></textarea>");
				componentJS.append("</div>");
				}
			// When neither the radios nor the dropdown were emitted, the top bar shrinks to 5px.
			// The height reserved outside the text area then drops from 82px to 47px.
			if(!isDisplay){
				//隐藏态度常用语bar
				componentJS.append("<script>");
				componentJS.append("$('.top').css('height','5px');");
				componentJS.append("$('.main').css('height','calc(100% - 47px)');");
				componentJS.append("</script>");
			}
			componentJS.append("<div class=\"buttom\">");
				componentJS.append("<div class=\"x-btn ok-btn\" style=\"margin:0 10px;\" onclick=\"OKFun();\"><span>确认</span></div>");
				componentJS.append("<div class=\"x-btn cancel-btn\" onclick=\"NOFun();\"><span>取消</span></div>");
			componentJS.append("</div>");
		componentJS.append("</div>");
		}
		writer.write(componentJS.toString());
	}

	/**
	 * String.valueOf turns null into the text "null", so a null value is rendered as that word
	 * instead of failing.
	 */
	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (char c : v.toCharArray()) {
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
	 * Backslashes are escaped in the same pass as the quotes, so the added escapes are never
	 * doubled. U+2028 and U+2029 are escaped because they end a line inside a JS string literal.
	 */
	private static String escapeJs(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (char c : v.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case 0x2028: sb.append("\\u2028"); break;
				case 0x2029: sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}

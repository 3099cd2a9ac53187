/*
 * Builds an HTML fragment listing the related documents (FileBO rows with mainType 2) of one flow
 * business id, each with an icon chosen from its file extension and a link that opens a view URL.
 * getRelatedJS queries the rows and, per row, calls lookRelatedDoc, which prefixes the request
 * context path to a URL built one of two ways: subType 2 records are looked up as archive entries
 * and routed through getLookUrl or through getArchiveLookUrlByFlow and getArchiveUrl, all other
 * records go through getLookUrl. Each method fetches DataService itself, so every row costs
 * further queries.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RelatedDocument {
	
	public String getRelatedJS(String mFlowBizId){
		StringBuffer relatedJS = new StringBuffer();
		//附加列表的样式
		relatedJS.append("<style>");
		relatedJS.append(".margin_t_5 {");
		relatedJS.append("  margin-top: 5px;");
		relatedJS.append("}");
		relatedJS.append(" .ico16 {");
		relatedJS.append("display: inline-block;");
		relatedJS.append("vertical-align: middle;");
		relatedJS.append("height: 16px;");
		relatedJS.append("width: 16px;");
		relatedJS.append("line-height: 16px;");
		relatedJS.append("background: url(image/icon16.png) no-repeat;");
		relatedJS.append("cursor: pointer;");
		relatedJS.append("}");

		relatedJS.append(".margin_r_5 {");
		relatedJS.append("margin-right: 5px;");
		relatedJS.append("}");
		
		relatedJS.append("</style>");
		relatedJS.append("<script type=\"text/javascript\" src=\"resource/js/office.js\"></script>");
		relatedJS.append("<script>");
		// The script function receives a URL already built on the server and only opens it.
		relatedJS.append("function lookRelatedDoc(forwardUrl){");
		relatedJS.append("openCtpWindow({'url':forwardUrl});");
		relatedJS.append("}"); 
		relatedJS.append("</script>");
		relatedJS.append("");
	
		// "".endsWith(x) is true only for an empty x, so this catches null or empty ids; the
		// placeholder is then escaped and quoted like any id, so the query compares it as a
		// literal string.
		if(null==mFlowBizId||"".endsWith(mFlowBizId)){//没有取到业务对象主键的情况
			mFlowBizId="1 and 1=2";
		}
		String hql2="from office.common.attach.FileBO where mFlowBizId ='"+escapeHql(mFlowBizId)+ "' and mainType=2 order by createdDate asc ";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List list=dataService.queryList(hql2, null);
		if(list!=null&&list.size()>0){
			relatedJS.append("<div id=\"attachmentTRshowAttFile\" class=\"margin_t_5\">");
			for(int i = 0 ;i<list.size();i++){
				DataObject obj = (DataObject)list.get(i);
				String fileName = obj.getString("fileName");
				String id = obj.getString("uuid");
				String mBizId = obj.getString("mBizId");
				String fileType = "";
				// The type is everything from the first dot, e.g. "plan.v2.docx" gives ".v2.docx",
				// which contains ".doc" and gets doc.png; a name starting with a dot or without
				// one keeps an empty type and gets file.png.
				if(fileName.indexOf(".")>0)
					fileType = fileName.substring(fileName.indexOf("."));
				String img = "image/";
				if(fileType.contains(".jpg")||fileType.contains(".jpeg")||fileType.contains(".png")){
					img += "jpg.png";
				}else{
					if(fileType.contains(".doc"))
						img += "doc.png";
					else if(fileType.contains(".xls"))
						img += "xls.png";
					else if(fileType.contains(".txt"))
						img += "txt.png";
					else if(fileType.contains(".xml"))
						img += "xml.png";
					else if(fileType.contains(".ppt"))
						img += "ppt.png";
					else if(fileType.contains(".pdf"))
						img += "pdf.png";
					else
						img += "file.png";
				}
				int subType = obj.getInt("subType");
				// The record's mBizId is passed as lookRelatedDoc's piid argument.
				String url = lookRelatedDoc(mBizId, subType);
				// subType 3, 1 and 2 each get a different background offset.
				if(subType==3){
					relatedJS.append("<span id=\"doc_span"+i+"\"   style=\"background-position: -192px -656px;\">");
				}else if(subType==1){
					relatedJS.append("<span id=\"doc_span"+i+"\"    style=\"background-position: -208px -656px;\">");
				}else if(subType==2){
					relatedJS.append("<span id=\"doc_span"+i+"\"    style=\"background-position: -96px -688px;\">");
				}
				relatedJS.append(" <span>  <a style=\"text-decoration:none;\" href=\"javascript:lookRelatedDoc('"+url+"');\"><img src='"+img+"'/>"+escapeHtml(fileName)+"</a></span>");
				relatedJS.append("  </span>");
			}
			relatedJS.append("</div>");
		}
		return relatedJS.toString();
	}
	
	/**
	 * Returns "" when piid is null or no MoFlowBizInfo has that piid. Otherwise the template named
	 * by plateId picks the form: its formUuid when isContainForm is 1, else WordPage for wordType
	 * 1 or 2, else CkeditorList, with its flowUuid as pdid; without plateId it uses CkeditorList
	 * and defaultFlow, and a plateId with no template leaves formId and pdid empty.
	 */
	private String getLookUrl(String piid){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String url = "";
		if(piid!=null){
			String hql = "from office.flow.MoFlowBizInfo where piid='"+escapeHql(piid)+"'";
			DataObject dobj = (DataObject)dataService.queryObject(hql, null);
			if(dobj==null){
				return url;
			}
			String mFlowBizId = dobj.getString("uuid");
			String plateId =dobj.getString("plateId");
			String formId="";
			String pdid = "";
			int wordType = 0;
			if(plateId!=null&&plateId.trim().length()!=0){
				String hql2 = "from office.document.common.DocTemplateBO where mBizId='"+escapeHql(plateId)+"'";
				DataObject object = (DataObject)dataService.queryObject(hql2, null);
				if(object != null){
					int isContainForm = object.getInt("isContainForm");
					wordType = object.getInt("wordType");
					if(isContainForm==1){//取表单id
						String formUuid = object.getString("formUuid");
						formId = formUuid;
					}else{
						if(wordType ==1 || wordType == 2){
							formId = "WordPage";
						}else{
							formId = "CkeditorList";
						}
					}
					pdid = object.getString("flowUuid");
				}				
			}else{//传来的发文plateId为空的情况
				formId = "CkeditorList";
				pdid = "defaultFlow";//默认流程
			}
			// Example: plateId "T1" whose template has isContainForm 0 and wordType 2 gives
			// formId=WordPage&mBizId=T1, with the flow record's own uuid as mFlowBizId.
			url = "/ViewForm.rform?formId="+formId+"&mBizId="+plateId+"&mFlowBizId="+mFlowBizId+"&pdid="+pdid+"&isInitLoad=1&matrix_view_flag=true";
			
		}
		return url;
	}
	
	/**
	 * For subType 2 the id is read as an ArchiveInsInfo uuid: an archive with mainType 2 hands its
	 * relativeArcId to getLookUrl, other archives go to getArchiveLookUrlByFlow, and a missing
	 * archive leaves only the context path.
	 */
	public String lookRelatedDoc(String piid, int subType){
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		HttpServletRequest request = SessionContextHolder.getRequest();
		// Every result starts with the context path, e.g. "/app" followed by
		// "/ViewForm.rform?...".
		String url=request.getContextPath();
		if(subType==2){//档案
			String arcHql = "from office.archive.document.ArchiveInsInfo where uuid='"+escapeHql(piid)+"'";
			DataObject archiveInfo = (DataObject)dataService.queryObject(arcHql, null);
			if(archiveInfo!=null){
				int mainType = archiveInfo.getInt("mainType");
				if(mainType==2){//发文归档的,获取piid
					piid = archiveInfo.getString("relativeArcId");
					url+=getLookUrl(piid);
				}else{
					url+=getArchiveLookUrlByFlow(archiveInfo);
				}
			}
		}else{
			url+=getLookUrl(piid);
		}
		return url;
	}
	/**
	 * 根据档案信息得到查看url
	 * @param archiveInfo
	 * @return
	 */
	private String getArchiveLookUrlByFlow(DataObject archiveInfo){
		// The archive's mBizId is loaded as a MoFlowBizInfo key; if found, its template supplies
		// form and flow ids, a blank formUuid falls back to CkeditorList, and a missing template
		// leaves the URL empty. An empty mBizId or a missing flow record falls back to
		// getArchiveUrl.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String mBizId = archiveInfo.getString("mBizId");
		String url="";
		if(mBizId!=null&&mBizId.length()>0){
			String hql = "from office.flow.MoFlowBizInfo where uuid='"+escapeHql(mBizId)+"'";
			DataObject flowInfo = dataService.load("office.flow.MoFlowBizInfo", mBizId);
			if(flowInfo!=null){
				String plateId = flowInfo.getString("plateId");
				String piid = flowInfo.getString("piid");
				String adid = flowInfo.getString("adid");
				String aiid = flowInfo.getString("aiid");
				DataObject templateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
				if(templateInfo!=null){
					String formId = templateInfo.getString("formUuid");
					String flowId = templateInfo.getString("flowUuid");
					String wordType = templateInfo.getString("wordType");
					if(formId==null||formId.trim().length()==0){
						formId = "CkeditorList";
					}
					url = "/ViewForm.rform?formId="+formId+"&mFlowBizId="+mBizId+"&mBizId="+plateId+"&piid="+piid +"&pdid="+flowId+"&wordType="+wordType+"&matrix_view_flag=true&isInitLoad=1";
				}
			}else{//没有流程信息时，走档案查看页面
				int archiveType = archiveInfo.getInt("archiveType");
				String archiveUuid = archiveInfo.getString("uuid");
				String parentId = archiveInfo.getString("parentId");
				url = this.getArchiveUrl(archiveType, archiveUuid, parentId);
			}
		}else{
			int archiveType = archiveInfo.getInt("archiveType");
			String archiveUuid = archiveInfo.getString("uuid");
			String parentId = archiveInfo.getString("parentId");
			url = this.getArchiveUrl(archiveType, archiveUuid, parentId);
		}
		return url;
	}
	/**
	 * 得到档案url
	 * @param archiveType
	 * @param archiveUuid
	 * @param parentId
	 * @return
	 */
	private String getArchiveUrl(int archiveType,String archiveUuid,String parentId){
		String url="";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String formId="";
		// archiveType 1 and 2 open ReadOfficePage and 3 HtmlSubForm; 4 checks the ArchiveFile row,
		// where types containing doc, xls or ppt (docx too) open ReadOfficePage and others
		// ReadFileArchivePage. Other types, or type 4 without a file row, leave formId empty.
		switch(archiveType){
			case 1:
			case 2:
				formId = "ReadOfficePage";
				break;
			case 3:
				formId = "HtmlSubForm";
				break;
			case 4://文件档
				String hql1 = "from office.archive.document.ArchiveFile where relativeId='"+escapeHql(archiveUuid)+"'";
				DataObject fileArchiveInfo = (DataObject)dataService.queryObject(hql1, null);
				if(fileArchiveInfo==null){
					break;
				}
				String fileType = fileArchiveInfo.getString("fileType");
				if(fileType.contains("doc")||fileType.contains("xls")||fileType.contains("ppt")){
					formId = "ReadOfficePage";
				}else{
					formId = "ReadFileArchivePage";
				}
				break;
		}
		// The archive category under parentId supplies the comment and download flags; both stay
		// empty when it is not found.
		DataObject archiveTypeInfo = dataService.load("office.archive.document.ArciveType", parentId);
		String commentAble="";
		String isDownLoad="";
		if(archiveTypeInfo!=null){
			commentAble = archiveTypeInfo.getString("openComment");
			isDownLoad = archiveTypeInfo.getString("downLoad");
		}
		url = "/ReadArchivePage.rform?formId="+formId+"&uuid="+archiveUuid+"&relativeId="+archiveUuid+"&parentId="+parentId;

        url+="&saveFlag=read";
        url+="&fileArcType=";
        url+= "&viewFlag=true";//查看标识
        url+="&iframewindowid=MainDialog&commentAble="+commentAble+"&isDownLoad="+isDownLoad;//是否可以评论、下载
		return url;
	}

	// HQL 字符串中的单引号转义
	private static String escapeHql(String value) {
		// null becomes the text "null"; each quote is doubled to stay inside the quoted HQL
		// literal.
		return String.valueOf(value).replace("'", "''");
	}

	// 页面输出文本的HTML转义
	private static String escapeHtml(String value) {
		// Unlike escapeHql, null yields an empty string, so a missing name shows nothing; & goes
		// first so added entities are not escaped twice.
		if(value==null){
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	
}

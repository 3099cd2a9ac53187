/*
 * Renders a news or notice detail page by filling a Velocity template with record data loaded
 * through the DataService. The merged text is written after a fixed doctype, html and meta prefix.
 * service reads the request parameters and resolves a template name. It builds a file-based engine
 * rooted at WEB-INF/vm and hands it to one of three renderers: a session-fed preview, the notice
 * view for type "1", or the news view for type "2". The view renderers also write back, recording
 * a first read per user and bumping the record's view counter. Helpers build the attachment, print
 * and favourite HTML fragments.
 */
package com.gallarel.office.servlet;

import com.quaralin.platform.constants.WebAppConsts;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.logon.filter.UserLogonFilter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.RelatedDocument;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.VelocityViewServlet;

/**
 * service is overridden for every request method and builds its own engine per call rather than
 * going through the parent view servlet's handling.
 */
public class CustomerVelocityServlet extends VelocityViewServlet {
	static final long serialVersionUID = 1L;

	public void service(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		// mBizId is the record key; the literal value "Preview" switches to the session-based
		// preview path instead.
		String mBizId = request.getParameter("mBizId");
		String type = request.getParameter("type");
		// A status of "2" makes both view renderers take the body from the ProcessDoc row whose
		// procInsId equals mBizId, when such a row exists.
		String curStatus = request.getParameter("status");
		String webContextPath = ((HttpServletRequest) request).getContextPath();
		// Absolute application address plus context path; it is the base for the download and
		// favourite URLs and is exposed to templates as webContextPathAll.
		String webContextPathAll = WebAppConsts.getWebAppAddress()
				+ webContextPath;
		String templateName = request.getParameter("name");

		// An explicit non-blank name parameter wins; otherwise the name comes from the style
		// stored for the record, which may be "", and the renderers then fall back to their
		// default template.
		if (templateName == null || templateName.trim().length() == 0) {
			templateName = getCurTemplateName(type, mBizId);
		}
		
		// A new engine is created and initialised on every request, so template lookups start
		// fresh for each call with these UTF-8 settings.
		VelocityEngine ve = new VelocityEngine(); 
		Properties p = new Properties(); 
		p.setProperty("input.encoding", "UTF-8");
		p.setProperty("output.encoding", "UTF-8");
		
		// The class resource URL points at a package directory under WEB-INF/classes; everything
		// after WEB-INF is cut so templates load from WEB-INF/vm. Example:
		// /app/WEB-INF/classes/com/x/ gives /app/WEB-INF and the loader path /app/WEB-INF/vm.
		String urls = UserLogonFilter.class.getResource("").toString();
		URI uri=null;
		String path1=null;
		String path2=null;
		int index=0;
		String path=null;
		try {
			// Going through URI decodes percent escapes such as %20, which the raw URL string
			// would keep.
			uri = new URI(urls.toString());
			path1 = uri.getPath();

			System.out.println("========================== the path1 is:"+path1);
			index=path1.indexOf("WEB-INF");
			path2=path1.substring(0,index)+"WEB-INF";

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		index=urls.indexOf("WEB-INF");
		path=path2;
 	
		p.setProperty("file.resource.loader.path", path+"/vm");
		String content2 = "";
		// first, initialize the engine
		try {
			// An initialisation failure is only printed; later getTemplate calls then throw inside
			// the renderers, whose catches leave the body empty.
			ve.init(p);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Types "1" and "2" are exclusive, so at most one view renderer runs; any other type
		// leaves content2 empty and only the fixed prefix is sent.
		boolean isNotice = IsNotice(type);
		boolean isNews = IsNews(type);
		// Preview is checked before type and serves both kinds; the template still depends on type
		// through getCurTemplateName.
		if (mBizId != null && "Preview".equals(mBizId)) {
			HttpSession session = ((HttpServletRequest) request).getSession();
			content2 = getNoticePreview(templateName, ve, mBizId,
					webContextPathAll, type, curStatus, session);
		} else {
			if (isNotice) {
				content2 = getNoticeViewInfo(templateName, ve, mBizId,
						webContextPathAll, type, curStatus);
			}
			if (isNews) {
				content2 = getNewsViewInfo(templateName, ve, mBizId,
						webContextPathAll, type, curStatus);
			}
		}
		// The encoding is set before getWriter is first called, which it must be to affect the
		// writer.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write("<!DOCTYPE HTML>");
		response.getWriter().write("<html>");
		response.getWriter().write(
				"<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
		response.getWriter().write(content2);

	}

	/**
	 * Loads the template (news.vm by default), builds the attachment block, loads the News row by
	 * mBizId, records a read, bumps the counter and merges. A missing News row returns a fixed
	 * busy message; an exception while filling or merging leaves "".
	 */
	private String getNewsViewInfo(String templateName, VelocityEngine ve,
			String mBizId, String webContextPath, String type, String curStatus) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Template t = null;
		VelocityContext ctx = new VelocityContext();
		String content2 = "";
		// The literal text "null" counts as no name, the same as null or an empty string.
		if (templateName != null && templateName.length() != 0
				&& !"null".equals(templateName)) {
			try {
				t = ve.getTemplate(templateName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				t = ve.getTemplate("news.vm");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// 取得文件名称：
		String queryFileHql = "from office.info.news.newsImage where mBizId = ?";
		// Image rows are matched on mBizId, the same key used to load the News row further down.
		List<DataObject> fileList = dataService.queryList(queryFileHql, new Object[] { mBizId });

		// 把图片发送到前台去
		StringBuffer str = new StringBuffer();
		str.append("<div style='width:100%;height:100%;border 1px red solid;'>");
		str.append("<span style='width:100%;height:100%;'>");
		for (DataObject file : fileList) {
			String fileName = file.getString("imageName");
			String fileType = file.getString("type");
			// Rows with no type, including the text "null", are skipped entirely and get no link.
			if (fileType == null || "null".equals(fileType)) {
				continue;
			}
			String uuid = file.getString("uuid");
			// A name without a dot gets the type as extension, so "report" with type "pdf" becomes
			// "report.pdf"; names already holding a dot stay as they are.
			if (fileName != null && fileName.length() > 0) {
				if (!fileName.contains(".")) {
					fileName = fileName + ".";
					fileName = fileName + fileType;
				}
			}
			String img = "";
			// Icons are chosen by substring on the lowercased type, in order: "DOCX" gives doc.png
			// and "xlsx" gives xls.png, while "jpeg" matches no image key and falls through to
			// file.png.
			if (fileType != null && fileType.length() > 0) {
				fileType = fileType.toLowerCase();
				if (fileType.contains("jpg") || fileType.contains("png")
						|| fileType.contains("gif")) {
					img = "image/jpg.png";
				} else if (fileType.contains("doc")) {
					img = "image/doc.png";
				} else if (fileType.contains("xls")) {
					img = "image/xls.png";
				} else if (fileType.contains("html") || fileType.contains("xml")) {
					img = "image/html.png";
				} else {
					img = "image/file.png";
				}
			}
			// The link calls the downLoad script written below with the row uuid and the entity
			// name the download servlet reads from.
			str.append("<a href=javascript:downLoad('" + uuid
					+ "','office.info.news.newsImage') style='margin-right:3px;'>");
			str.append("<img src='" + img
					+ "' style='background-color:#f0f0f0;'/>");
			if (fileName != null) {
				// The file name is HTML-escaped before entering the markup; the uuid fallback is
				// appended as it is.
				str.append(StringEscapeUtils.escapeHtml(fileName));
			} else {
				str.append(uuid + "." + fileType);
			}
			str.append("</a>");
		}
		str.append("</span>");
		// 获取资料外链
		RelatedDocument relativeFiles = new RelatedDocument();
		// Related-document markup, when present, sits inside the same outer div after the
		// attachment links.
		String relativeFileHtml = relativeFiles.getRelatedJS(mBizId);
		if (relativeFileHtml != null && relativeFileHtml.length() > 0) {
			str.append(relativeFileHtml);
		}
		str.append("</div>");

		// downLoad builds an absolute DownLoadFileServlet URL and navigates the window to it; the
		// onload handler clears the display style of the elements with ids attachmentTr and
		// attachment2Tr so they show.
		str.append("<script type='text/javascript'>");
		str.append("function downLoad(uuid,entity){");
		str.append("var url =\"" + webContextPath
				+ "/DownLoadFileServlet?uuid=\"+uuid+\"&entityName=\"+entity;");
		str.append("window.location.href=url;}");
		str.append("window.onload=function(){");
		str.append("document.getElementById('attachmentTr').style.display='';");
		str.append("document.getElementById('attachment2Tr').style.display='';}");
		str.append("</script>");

		// 判断该新闻是否已被收藏
		DataObject obj = dataService.load("office.info.news.News", mBizId);
		if (obj == null) {
			return "服务器忙,请稍后再试...";
		}
		// A SelfCollectFile row carrying this mBizId marks the item as collected, which sets the
		// initial favourite link text.
		DataObject collectObj = (DataObject) dataService.queryObject(
				"from office.archive.document.SelfCollectFile where mBizId=?",
				new Object[] { mBizId });
		boolean hasCollect = false;
		if (collectObj != null) {
			hasCollect = true;
		}
		// The query view is keyed by the loaded row's own uuid and supplies the publisher and
		// department names; with no view row both stay "".
		String relativeId = obj.getString("uuid");
		String queryHql = "from office.info.news.NewsQueryInfo where o.C_UUID=#{uuid}";

		DataObject queryNews = (DataObject) dataService.queryObject(queryHql,
				Collections.singletonMap("uuid", relativeId));
		String pubName = "";
		String pubDepName = "";
		if (queryNews != null) {
			pubName = queryNews.getString("pubName");
			pubDepName = queryNews.getString("pubDepName");
		}

		obj.getInt("collection");
		String name = obj.getString("name");
		obj.getString("pubDep");
		String pubCode = obj.getString("pubCode");
		Date time = obj.getDate("time");
		String summary = obj.getString("abstractInfo");
		String keyWord = obj.getString("keyWord");
		byte[] content = obj.getBytes("content");
		// 从ProcessDoc中获取内容
		if ("2".equals(curStatus)) {
			// With status "2" a found ProcessDoc row replaces the News content; otherwise the News
			// content stays.
			String contentHql = "from office.document.common.ProcessDoc where procInsId =?";
			DataObject object = (DataObject) dataService.queryObject(
					contentHql, new Object[] { mBizId });
			if (object != null) {
				content = object.getBytes("content");
			}
		}
		String auditor = obj.getString("auditor");
		String auditTime = obj.getString("auditDate");

		// 是否显示发布人的姓名
		boolean showPublisher = obj.getBoolean("publicer");

		// 记录阅读信息
		boolean recordReadInfo = obj.getBoolean("recordReadInfo");
		String readInfoLink = "";
		// Only the first view by a user creates a ReadInfoBO row; later views find it and write
		// nothing.
		if (recordReadInfo) {
			DataObject readInfo = (DataObject) dataService.queryObject(
					"from office.info.notice.ReadInfoBO where userId=? and relaUuid=?",
					new Object[] { MFormContext.getUser().getUserId(), mBizId });
			if (readInfo == null) {
				readInfo = DataObjectHelper
						.getDataObjectOfEntity("office.info.notice.ReadInfoBO");
				readInfo.set("relaUuid", mBizId);
				readInfo.set("userId", MFormContext.getUser().getUserId());
				readInfo.set("userName", MFormContext.getUser().getUserName());
				readInfo.set("readDate", new Timestamp(new Date().getTime()));
				readInfo.set("type", 2);//新闻的type是2
				dataService.save(readInfo);
			}
			// 只有发布人或审核人才有阅读信息链接
			String loginName = MFormContext.getUser().getUserName();
			// The link appears when the user name equals the publisher name from the query view or
			// the auditor field.
			if (loginName.equals(pubName) || loginName.equals(auditor)) {
				readInfoLink = "<a style='float:right;margin-left:20px;' target='_self' onclick='read(\""
						+ mBizId
						+ "\",\""
						+ type
						+ "\");'>"
						+ "阅读信息</a>";
			}
		}
		// News always passes true for both flags, so its print link is always rendered.
		String printStr = renderPrintComponent(true, true);
		String contentStr = "";
		if (content != null && content.length > 0) {
			// The bytes are decoded with the platform default charset, not the UTF-8 set on the
			// engine.
			contentStr = new String(content);
		}

		String publisherName = "";
		// The displayed publisher comes from the User row whose userId equals pubCode, not from
		// the query view name used for the read-link check.
		if (pubCode != null && pubCode.length() > 0) {
			String hql = "from foundation.org.User where userId = ?";
			DataObject user = (DataObject) dataService.queryObject(hql, new Object[] { pubCode });
			if (user != null) {
				publisherName = user.getString("userName");
			}
		}
		// 取到点击数进行自增操作
		int counts = obj.getInt("counts");
		counts++;
		// The database increments counts itself, treating null as 0, while the page shows the
		// loaded value plus one: a stored 5 is shown as 6 and stored as 6.
		String updateHql = "update office.info.news.News set counts=coalesce(counts,0)+1"
				+ " where uuid = ?";
		dataService.executeUpdate(updateHql, new Object[] { mBizId });
		try {
			ctx.put("name", name);
			// When the publisher is hidden the template still receives pubName, set to "", so the
			// reference renders blank.
			if (showPublisher) {
				ctx.put("pubName", publisherName);
			} else {
				ctx.put("pubName", "");
			}
			ctx.put("printStr", printStr);
			ctx.put("pubDep", pubDepName == null ? "" : pubDepName);
			ctx.put("abstract", summary == null ? "" : summary);
			ctx.put("keyWord", keyWord == null ? "" : keyWord);
			if (contentStr != null) {
				ctx.put("content", contentStr);
			}
			// Times render as a four-digit year, month and day, then a 24-hour time to the minute.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ctx.put("time", time == null ? "" : sdf.format(time));
			ctx.put("counts", counts);
			ctx.put("file", str.toString());
			ctx.put("auditor", auditor == null ? "" : auditor);
			ctx.put("auditTime", auditTime == null ? "" : auditTime);
			// Only news pages get the favourite widget; the notice context has no collect value.
			ctx.put("collect", renderCollection(webContextPath, mBizId,
					hasCollect));
			ctx.put("readInfoLink", readInfoLink);
			ctx.put("webContextPathAll", webContextPath);
			StringWriter writer = new StringWriter();
			// If no template could be loaded t is null, the merge throws, and the catch leaves
			// content2 as "".
			t.merge(ctx, writer);
			content2 = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content2;
	}

	// 得到通知的内容
	private String getNoticeViewInfo(String templateName, VelocityEngine ve,
			String mBizId, String webContextPath, String type, String curStatus) {
		// Follows the news path with template.vm as default and notice entity names, adding a
		// column name lookup and a switch to docTemplate.vm when the body holds a flow business
		// id.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Template t = null;
		VelocityContext ctx = new VelocityContext();
		String content2 = "";
		if (templateName != null && templateName.length() != 0
				&& !"null".equals(templateName)) {
			try {
				t = ve.getTemplate(templateName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				t = ve.getTemplate("template.vm");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Names come from the query view keyed directly by mBizId, whereas news keys it by the
		// loaded row's uuid.
		String queryHql = "from office.info.notice.noticeQueryInfo where o.c_uuid=#{uuid}";

		DataObject queryNotice = (DataObject) dataService.queryObject(queryHql,
				Collections.singletonMap("uuid", mBizId));
		String pubName = "";
		String pubDepName = "";
		if (queryNotice != null) {
			pubName = queryNotice.getString("pubName");
			pubDepName = queryNotice.getString("pubDepName");

		}
		DataObject obj = dataService
				.load("office.info.notice.notice", mBizId);
		String flowBizUUID = " ";
		byte[] content = null;
		if (obj != null) {
			content = obj.getBytes("content");
			if (content != null) {
				flowBizUUID = new String(content);

			}
		}
		// A missing notice row returns the busy message before any read record or counter update
		// is written.
		if(obj==null){
			return "服务器忙,请稍后再试...";
		}
		String name = obj.getString("name");
		obj.getString("pubDep");
		String plateUuid = obj.getString("uuid");
		String noticePubName = obj.getString("pubName");
		String status = obj.getString("status");
		Date pubDate = obj.getDate("pubDate");
		String area = obj.getString("area");
		String auditor = obj.getString("auditor");
		String auditTime = obj.getString("auditDate");
		// This publicer flag is replaced by the publisher flag just before the context is filled,
		// and only that later value decides pubCode.
		boolean showPublisher = obj.getBoolean("publicer");
		boolean isPrint = obj.getBoolean("print");
		if (queryNotice != null) {
			queryNotice.getString("columnName");
		}
		boolean read = obj.getBoolean("read");
		String noticePlateName = "";
		// 从ProcessDoc中获取内容
		if ("2".equals(curStatus)) {
			String contentHql = "from office.document.common.ProcessDoc where procInsId =?";
			DataObject object = (DataObject) dataService.queryObject(
					contentHql, new Object[] { mBizId });
			if (object != null) {
				content = object.getBytes("content");
			}
		}
		
		// The column name is read from MO_COLUMN using the notice's own uuid; a blank or missing
		// result leaves it "".
		if (plateUuid != null && plateUuid.trim().length() > 0) {
			String sql = "SELECT C_NAME FROM MO_COLUMN WHERE C_UUID=?";
			Object plateName = dataService.querySqlValue(sql, new Object[] { plateUuid }, null);
			if (plateName != null && plateName.toString().trim().length() > 0) {
				noticePlateName = plateName.toString();
			}
		}
		// 记录阅读信息
		String readInfoLink = "";
		// Same read-once rule as news, stored with type 1.
		if (read) {
			DataObject readInfo = (DataObject) dataService.queryObject(
					"from office.info.notice.ReadInfoBO where userId=? and relaUuid=?",
					new Object[] { MFormContext.getUser().getUserId(), mBizId });
			if (readInfo == null) {
				readInfo = DataObjectHelper
						.getDataObjectOfEntity("office.info.notice.ReadInfoBO");
				readInfo.set("relaUuid", mBizId);
				readInfo.set("userId", MFormContext.getUser().getUserId());
				readInfo.set("userName", MFormContext.getUser().getUserName());
				readInfo.set("readDate", new Timestamp(new Date().getTime()));
				readInfo.set("type", 1);
				dataService.save(readInfo);
			}
			// 只有发布人或审核人才有阅读信息链接
			String loginName = MFormContext.getUser().getUserName();

			if (loginName.equals(pubName) || loginName.equals(auditor)) {
				readInfoLink = "<a style='float:right;margin-left:10px;' target='_self' onclick='read(\""
						+ mBizId
						+ "\",\""
						+ type
						+ "\");'>"
						+ "阅读信息</a>";
			}
		}
		boolean isNotice = true;
		// For notices the print link appears only when the record's print flag is set.
		String printStr = renderPrintComponent(isPrint, isNotice);
		// A notice with no area is shown under a fixed default organisation label.
		if (area == null) {
			area = "组织机构";
		}

		// 获取资料外链
		RelatedDocument relativeFiles = new RelatedDocument();
		String relativeFileHtml = relativeFiles.getRelatedJS(mBizId);

		// 取得文件名称：
		String queryFileHql = "from office.info.notice.NoticeFile where mBizId = ?";
		List<DataObject> fileList = dataService.queryList(queryFileHql, new Object[] { mBizId });

		// 把图片发送到前台去
		StringBuffer str = new StringBuffer();
		str.append("<div style='width:100%;height:100%;border 1px red solid;'>");
		str.append("<span style='width:100%;height:100%;'>");
		// Unlike news, rows with no type are kept; the type is treated as "" for icon matching,
		// which gives file.png.
		for (DataObject file : fileList) {
			String fileName = file.getString("fileName");
			String fileType = file.getString("fileType");
			String uuid = file.getString("uuid");
			if (fileName != null && !fileName.contains(".")) {
				fileName = fileName + ".";
				fileName = fileName + fileType;
			}
			String img = "";
			fileType = fileType == null ? "" : fileType.toLowerCase();
			if (fileType.contains("jpg") || fileType.contains("png")
					|| fileType.contains("gif")) {
				img = "image/jpg.png";
			} else if (fileType.contains("doc")) {
				img = "image/doc.png";
			} else if (fileType.contains("xls")) {
				img = "image/xls.png";
			} else if (fileType.contains("html") || fileType.contains("xml")) {
				img = "image/html.png";
			} else {
				img = "image/file.png";
			}
			str.append("<a href=javascript:downLoad('" + uuid
					+ "','office.info.notice.NoticeFile') style='margin-right:3px;'>");
			str.append("<img src='" + img
					+ "' style='background-color:#f0f0f0;'/>");
			if (fileName != null) {
				str.append(StringEscapeUtils.escapeHtml(fileName));
			} else {
				str.append(uuid + "." + fileType);
			}
			str.append("</a>");
		}
		str.append("</span>");
		if (relativeFileHtml != null && relativeFileHtml.length() > 0) {
			str.append(relativeFileHtml);
		}
		str.append("</div>");

		str.append("<script type='text/javascript'>");
		str.append("function downLoad(uuid,entity){");
		str.append("var url =\"" + webContextPath
				+ "/DownLoadFileServlet?uuid=\"+uuid+\"&entityName=\"+entity;");
		str.append("window.location.href=url;}");
		str.append("window.onload=function(){");
		str.append("document.getElementById('attachmentTr').style.display='';");
		str.append("document.getElementById('attachment2Tr').style.display='';}");
		str.append("</script>");

		// 取到点击数进行自增操作
		int readTimes = obj.getInt("readTimes");
		readTimes++;
		// The new count is computed here and written as a literal, so a loaded 7 is stored and
		// shown as 8.
		String updateHql = "update office.info.notice.notice set readTimes="
				+ readTimes + " where mBizId = ?";
		dataService.executeUpdate(updateHql, new Object[] { mBizId });
		try {
			// This publisher attribute, not the publicer flag read earlier, decides whether the
			// notice's pubName is shown as pubCode.
			showPublisher = obj.getBoolean("publisher");
			ctx.put("name", name);
			ctx.put("status", status);
			if (showPublisher) {
				ctx.put("pubCode", noticePubName);
			} else {
				ctx.put("pubCode", "");
			}
			ctx.put("pubDep", pubDepName == null ? "" : pubDepName);
			ctx.put("area", area);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (pubDate != null) {
				ctx.put("pubDate", sdf.format(pubDate));
			} else {
				ctx.put("pubDate", "");
			}
			ctx.put("readTimes", readTimes);
			if (content != null) {
				// The body bytes use the platform default charset. When the length check below
				// matches a 36-character id, the MoFlowBizInfo row's type enters the context and
				// docTemplate.vm replaces any template chosen earlier.
				String flowBizId = new String(content);
				// 内容长度与UUID相同时视为流程业务ID，改用公文模板
				if (flowBizId != null
						&& flowBizId.trim().length() == "8be62d02-28db-4575-b5ee-af615f595970"
								.length()) {
					ctx.put("flowBizId", flowBizId);
					String getTypeHql = "from office.flow.MoFlowBizInfo where uuid=?";
					DataObject object = (DataObject) dataService.queryObject(
							getTypeHql, new Object[] { flowBizId });
					Integer flowType = object.getInt("type");
					ctx.put("type", flowType);
					t = ve.getTemplate("docTemplate.vm");
				}
				// The decoded body text, or the flow id when it matched, is what the template
				// receives as content.
				ctx.put("content", flowBizId);

			} else {
				ctx.put("content", "");
			}
			ctx.put("file", str.toString());
			ctx.put("printStr", printStr);
			ctx.put("auditor", auditor == null ? "" : auditor);
			ctx.put("columnName", noticePlateName == null ? "" : noticePlateName);
			ctx.put("auditTime", auditTime == null ? "" : auditTime);
			ctx.put("readInfoLink", readInfoLink);
			ctx.put("webContextPathAll", webContextPath);
			StringWriter writer = new StringWriter();
			t.merge(ctx, writer);
			content2 = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content2;

	}

	/**
	 * Renders without touching the database: placeholder values fill every key either view
	 * template reads, and the body comes from the noticeNewsContent session attribute.
	 */
	private String getNoticePreview(String templateName, VelocityEngine ve,
			String mBizId, String webContextPath, String type, String curStatus,
			HttpSession session) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Template t = null;
		VelocityContext ctx = new VelocityContext();
		String content2 = "";
		if (templateName != null && templateName.length() != 0
				&& !"null".equals(templateName)) {
			try {
				t = ve.getTemplate(templateName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				t = ve.getTemplate("template.vm");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		try {
			ctx.put("name", "预览");
			ctx.put("status", "");
			ctx.put("pubCode", MFormContext.getUser().getUserName());
			ctx.put("keyWord", "预览");
			ctx.put("pubDep", "");
			ctx.put("pubDate", "未发布");
			ctx.put("readTimes", 0);
			ctx.put("area", "");
			ctx.put("counts", 0);
			ctx.put("time", "未发布");
			ctx.put("abstract", "预览");
			ctx.put("pubName", MFormContext.getUser().getUserName());
			// The attribute is consumed and reset to "", so reloading the preview shows an empty
			// body until it is set again.
			ctx.put("content", session.getAttribute("noticeNewsContent"));
			session.setAttribute("noticeNewsContent", "");
			ctx.put("file", "");
			ctx.put("printStr", "");
			ctx.put("collect", "预览");
			ctx.put("auditor", "");
			ctx.put("columnName", "预览");
			ctx.put("auditTime", 0);
			ctx.put("readInfoLink", "");
			ctx.put("webContextPathAll", webContextPath);
			StringWriter writer = new StringWriter();
			t.merge(ctx, writer);
			content2 = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content2;
	}

	/**
	 * Only the exact value "2" counts; values such as " 2" or "02" do not.
	 */
	private boolean IsNews(String type) {
		if (type != null && type.trim().length() > 0 && "2".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Only the exact value "1" counts as a notice.
	 */
	private boolean IsNotice(String type) {
		if (type != null && type.trim().length() > 0 && "1".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a template file name, or "" when type is blank or unknown or the query finds
	 * nothing; the caller then falls back to the renderer's default.
	 */
	private String getCurTemplateName(String type, String bizId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// 根据type和mBizId获取当前的模板路径
		if (type != null && type.trim().length() > 0) {
			// 如果参数是预览的话，直接取默认的模板
			if (bizId != null && "Preview".equals(bizId)) {
				// Previews skip the database: type "2" gives news.vm, "1" gives template.vm, and
				// any other type gives "".
				String style = "";
				if ("2".equals(type)) {
					style = "news.vm";
				} else if ("1".equals(type)) {
					style = "template.vm";
				}
				return style;
			}
			String hql = "";
			Object obj = null;
			// Notices go from the notice row with this mBizId to the column sharing its uuid; news
			// goes from the News row with this uuid to the template whose uuid is that row's
			// mBizId.
			if ("1".equals(type)) {
				hql = "select noticeStyle from office.info.notice.noticeColumn where uuid in"
						+ " (select uuid from office.info.notice.notice where mBizId=?)";
			} else if ("2".equals(type)) {
				hql = "select newsStyle from office.info.news.newsTemplate "
						+ "where uuid in (select mBizId from office.info.news.News where uuid=?)";
			}
			if (hql.trim().length() > 0) {
				obj = dataService.queryValue(hql, new Object[] { bizId });
				if (obj != null) {

					//判断传过来的是否是移动端的，如果是的话修改模板的路径
					//移动端模板名为：原模板名_mobile.vm
					boolean b = RenderKitUtils.isMobile();
					if (b) {
						// Only the text before the first dot is kept, so news.vm becomes
						// news_mobile.vm and a.b.vm becomes a_mobile.vm.
						String str=obj.toString().substring(0, obj.toString().indexOf("."));
						StringBuffer sb=new StringBuffer();
						sb.append(str);
						sb.append("_mobile.vm");
						return sb.toString();
					}else{
						return obj.toString();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Returns "" unless both flags are true; the link calls a print1 script function.
	 */
	public String renderPrintComponent(boolean isPrint, boolean isNotice) {
		StringBuffer str = new StringBuffer();
		if (isNotice && isPrint) {
			str.append("<div style='float:right;margin-right:20px;'>");
			str.append("<a href=javascript:print1(); style='text-decoration:none;'>打&nbsp;印</a>");
			str.append("</div>");
		}
		return str.toString();
	}

	/**
	 * The anchor text starts from the stored state, and the script flips it after each successful
	 * reply.
	 */
	private String renderCollection(String webContextPath, String mBizId,
			boolean hasCollect) {
		StringBuffer str = new StringBuffer();
		str.append("<div id='collection' style='float:right;'>");
		if (hasCollect) {
			str.append("<a id='coll' href=javascript:collection(); style='text-decoration:none;'>取消收藏</a>");
		} else {
			str.append("<a id='coll' href=javascript:collection(); style='text-decoration:none;'>收藏</a>");
		}
		str.append("</div>");
		str.append("<script>");
		str.append("function collection(){");
		str.append("var xmlHttp = null;");
		// The ActiveXObject branch covers browsers that lack XMLHttpRequest.
		str.append("if (window.XMLHttpRequest)");
		str.append("{");
		str.append("xmlHttp=new XMLHttpRequest(); }");
		str.append("else{");
		str.append("xmlHttp=new ActiveXObject('Microsoft.XMLHTTP');}");
		// The request sends collection=false with the mBizId; only a 200 status is checked, and
		// the reply body is not read.
		str.append("xmlHttp.open('get','" + webContextPath
				+ "/CollectNewsServlet?collection=false&mBizId=" + mBizId
				+ "');");
		str.append("xmlHttp.send(null);");
		str.append("xmlHttp.onreadystatechange = function () {");
		str.append("if (xmlHttp.readyState == 4 && xmlHttp.status == 200) {");
		str.append("var innerText = document.getElementById('coll').innerText;");
		str.append("if('收藏'==innerText){document.getElementById('coll').innerText='取消收藏';}");
		str.append("else{document.getElementById('coll').innerText='收藏';}");
		str.append("}");
		str.append("}");
		str.append("}");
		str.append("</script>");
		return str.toString();
	}
}

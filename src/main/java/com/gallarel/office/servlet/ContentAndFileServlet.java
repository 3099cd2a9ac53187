/*
 * Renders a news item or notice as a standalone HTML page: its stored content followed by download
 * links for its attachments. service picks the entity by the isNotice parameter, loads the content
 * bytes and the attachment rows matching the uuid as mBizId, and hands both to getShowHTML, which
 * builds the page. doGet and doPost both route to the overridden service, so GET and POST behave
 * the same.
 */
package com.gallarel.office.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内容和附件的展示页面
 * 
 */
public class ContentAndFileServlet extends HttpServlet {

	private static final long serialVersionUID = 6642478564600623846L;

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		/**** 获取参数并得到DataService *****/
		DataService ds = (DataService) MFormContext.getService("DataService");
		// uuid selects the record, and isNotice selects its kind: "0" for news, "1" for notice.
		String uuid = request.getParameter("uuid");
		String isNotice = request.getParameter("isNotice");
		String str = "";

		if (uuid != null && uuid.trim().length() > 0) {

			if ("0".equals(isNotice)) {

				// A missing record leaves content null, so the page then shows the attachments
				// only.
				DataObject news = ds.load("office.info.news.News", uuid);
				byte[] content = null;
				if (news != null) {
					content = news.getBytes("content");
				}

				// 获得对应的附件信息（转义单引号，防止HQL注入）
				String hql = new StringBuilder(
						"from office.info.news.newsImage where mBizId = '")
						.append(uuid.replace("'", "''")).append("'").toString();
				List<DataObject> newsFileList = ds.queryList(hql, null);

				str = getShowHTML(content, newsFileList, isNotice, request);

			} else if ("1".equals(isNotice)) {

				DataObject notice = ds.load("office.info.notice.notice", uuid);
				byte[] content = null;
				if (notice != null) {
					content = notice.getBytes("content");
				}

				// 获得对应的附件信息（转义单引号，防止HQL注入）
				String hql = new StringBuilder(
						"from office.info.notice.NoticeFile where mBizId = '")
						.append(uuid.replace("'", "''")).append("'").toString();
				List<DataObject> noticeFileList = ds.queryList(hql, null);

				str = getShowHTML(content, noticeFileList, isNotice, request);

			}

		}

		// A blank uuid, or an isNotice other than "0" or "1", leaves str empty. In that case
		// nothing is written and no content type is set here.
		if (!"".equals(str)) {
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write(str);
		}
	}

	/**
	 * isNotice decides which column names the attachment rows are read with and which entity the
	 * links name. Any value other than "0" is handled as a notice.
	 */
	private String getShowHTML(byte[] content, List<DataObject> fileList,
			String isNotice, HttpServletRequest request) {

		String webContextPath = request.getContextPath();
		StringBuffer str = new StringBuffer();
		str.append(
				"<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>")
				.append("<html><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>")
				.append("<head>").append("</head>")
				.append("<body style='background:#fafafa;'>")
				.append("<div style='width:95%;height:100%;margin:0 auto;background:white;'>");

		if (content != null && content.length > 0) {
			str.append("<div style='width:100%;margin:0 auto; '>");
			// The bytes are decoded with the platform default charset and inserted into the page
			// as raw HTML.
			String contentStr = new String(content);
			str.append(contentStr);
			str.append("</div>");

			str.append("<br>");
		}

		if (fileList != null && fileList.size() > 0) {
			str.append("<label style='margin-top:5px;'><b>附件：</b></label><br>");
			str.append("<div style='width:100%;margin:0 auto;margin-top:5px;'>");

			for (DataObject file : fileList) {
				// 文件名
				String fileName = "";
				// 文件类型
				String fileType = "";

				String mbizid = file.getString("mBizId");
				String uuid = file.getString("uuid");

				String entity = "";
				if ("0".equals(isNotice)) {
					fileName = file.getString("ImageName");
					fileType = file.getString("type");

					// 表名
					entity = "office.info.news.newsImage";

				} else {
					fileName = file.getString("fileName");
					fileType = file.getString("fileType");

					entity = "office.info.notice.NoticeFile";
				}
				// 添加后缀名
				if (fileName != null && fileName.trim().length() > 0
						&& !fileName.contains(".")) {
					fileName = new StringBuilder(fileName)
							.append(".").append(fileType).toString();
				}

				String img = "";
				// 根据后缀名显示不同图片
				if (fileType != null && fileType.length() > 0) {
					fileType = fileType.toLowerCase();
					if (fileType.contains("jpg") || fileType.contains("png")
							|| fileType.contains("gif")) {
						img = "image/jpg.png";
					} else if (fileType.contains("doc")) {
						img = "image/doc.png";
					} else if (fileType.contains("xls")) {
						img = "image/xls.png";
					} else if (fileType.contains("html")
							|| fileType.contains("xml")) {
						img = "image/html.png";
					} else {
						img = "image/file.png";
					}
				}

				// Each link calls downLoad with the attachment's uuid and the entity name of its
				// table, which together tell the download servlet where to look.
				str.append(
						new StringBuilder(
								"<span style='height:20px;'><a href=javascript:downLoad('")
								.append(uuid)
								.append("','").append(entity)
								.append("') style='height:20px;margin-right:3px;text-decoration:none;line-height:20px;'>")
								.toString());
				str.append(new StringBuilder(
						"<img src='")
						.append(img)
						.append("' style='vertical-align: middle;height:20px;background-color:#f0f0f0;line-height:20px;'/>")
						.toString());

				// The name is HTML-escaped. When it is null, the link text falls back to
				// uuid.type.
				if (fileName != null) {
					str.append(escapeHtml(fileName));
				} else {
					str
							.append(uuid + "." + fileType);
				}
				str.append("</a></span>");

				// The downLoad script is emitted once per attachment. Every copy is identical, so
				// whichever one the browser keeps sends the page to DownLoadFileServlet under the
				// web context path with uuid and entityName.
				str.append("<script type='text/javascript'>")
						.append("function downLoad(uuid,entity){")
						.append(new StringBuilder(
								"var url =\"").append(webContextPath).append("/DownLoadFileServlet?uuid=\"+uuid+\"&entityName=\"+entity;")
						.toString()).append("window.location.href=url;}")
						.append("</script>");

			}
			str.append("</div>");
		}

		str.append("</div></body></html>");

		return str.toString();
	}

	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes with
	 * entities, so a<b becomes a&lt;b. s must not be null.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}
}

/*
 * Writes the newest image news items (imgNews = 1, newest time first) as object texts with name,
 * uuid and up to 500 characters of content. The objects are joined by ';' and are not wrapped in
 * an array. Each field passes through escapeJson so that quotes, backslashes and control
 * characters stay inside their string.
 */
package com.gallarel.office.news.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageNewsNameServlet extends HttpServlet {

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getParameter("args");
		
		String hql = "from office.info.news.News where imgNews = 1 order by time desc";
		DataService ds = (DataService)MFormContext.getService("DataService");
		List<DataObject> imgNewsList = (List<DataObject>) ds.queryList(hql, null);
		StringBuffer buffer = new StringBuffer();
		// When the query returns null, nothing is written to the response.
		if(imgNewsList!=null){
			// at most the five newest image news
			int count = Math.min(5, imgNewsList.size());
			for(int i=0;i<count;i++){
				String name = imgNewsList.get(i).getString("name");
				String uuid = imgNewsList.get(i).getString("uuid");
				// Content bytes are decoded with the platform default charset. Double quotes
				// become single quotes, and text longer than 500 characters is then cut to its
				// first 500. Empty or missing content leaves contentText null.
				byte[] content = imgNewsList.get(i).getBytes("content");
				String contentText =null;
				if(content!=null&&content.length>0){
					 contentText = new String(content);
					if(contentText.contains("\"")){
						contentText = contentText.replaceAll("\"", "'");
					}
					if(contentText.length() > 500){
						contentText = contentText.substring(0,500);
					}
				}
				// A null field comes back null from escapeJson, and string concatenation then
				// writes the text null inside the quotes, e.g. "content":"null".
				buffer.append("{\"name\":\""+escapeJson(name)+"\","+"\"uuid\":\""+escapeJson(uuid)+"\",\"content\":\""+escapeJson(contentText)+"\"}");
				// The separator goes only between items, so three items give {…};{…};{…}.
				if(i<count-1){
				buffer.append(";");
				}
			}
			response.getWriter().write(buffer.toString());
		}
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.service(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.service(request, response);
	}
}

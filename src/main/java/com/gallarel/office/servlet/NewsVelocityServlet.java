/*
 * Renders one news article as an HTML page. service loads the office.info.news.News record named
 * by the uuid parameter and looks up the publisher's user name. It then increments the stored view
 * counter and merges the fields into news.vm, loaded from /WEB-INF/vm by a Velocity engine created
 * for each request. The merged output is written after a doctype and a UTF-8 meta tag.
 */
package com.gallarel.office.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.VelocityViewServlet;

public class NewsVelocityServlet extends VelocityViewServlet {
	static final long serialVersionUID = 1L;
	@Override
	public void init(ServletConfig config) throws ServletException{
		try {
			// Exceptions from the parent initialisation are printed and not propagated.
			super.init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() throws ServletException {
		try {
			super.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overriding the generic service method means every request method is handled here, bypassing
	 * the parent's request processing.
	 */
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {

		String uuid = request.getParameter("uuid");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load("office.info.news.News", uuid);
		String name = obj.getString("name");
		String pubDep = obj.getString("pubDep");
		String pubCode = obj.getString("pubCode");
		Date time = obj.getDate("time");
		String summary = obj.getString("abstract");
		String keyWord = obj.getString("keyWord");
		byte[] content = obj.getBytes("content");
		String contentStr = "";
		if(content!=null&&content.length>0){
			// The stored content bytes are decoded with the platform default charset.
			contentStr = new String(content);
		}
		String publisherName = "";
		if(pubCode!=null&&pubCode.length()>0){
			String hql = "from foundation.org.User where userId = ?";
			DataObject user = (DataObject) dataService.queryObject(hql, new Object[] { pubCode });
			// A publisher code with no matching user makes this throw before the counter is
			// updated.
			publisherName = user.getString("userName");
		}
		// The shown count matches the update below, e.g. a stored count of 41 displays 42 and the
		// row becomes 42; coalesce makes a null count start from 0 in the database.
		int clickNum = obj.getInt("counts") + 1;
		String updateHql = "update office.info.news.News set counts=coalesce(counts,0)+1 where uuid = ?";
		dataService.executeUpdate(updateHql, new Object[] { uuid });
		
		try {
			// The engine is built on every request, with templates read from the web application's
			// real /WEB-INF/vm directory.
			VelocityEngine ve = new VelocityEngine();
			Properties p = new Properties();
			p.setProperty("input.encoding", "UTF-8");
			p.setProperty("output.encoding", "UTF-8");
			p.setProperty("file.resource.loader.path", getServletContext().getRealPath("/WEB-INF/vm"));
			ve.init(p);

			Template t = ve.getTemplate("news.vm");
			VelocityContext ctx = new VelocityContext();
			ctx.put("name", name);
			ctx.put("pubName", publisherName);
			ctx.put("pubDep", pubDep==null?"":pubDep);
			ctx.put("abstract", summary==null?"":summary);
			ctx.put("keyWord", keyWord==null?"":keyWord);
			ctx.put("content", contentStr);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ctx.put("time", time == null ? "" : sdf.format(time));
			ctx.put("counts", clickNum);

			StringWriter writer = new StringWriter();
			t.merge(ctx, writer);
			String content2 = writer.toString();

			System.out.println("============ the content is:" + content2);
			response.setCharacterEncoding("UTF-8");
			// The doctype, html tag and charset meta are written ahead of the template output, so
			// news.vm supplies only the rest of the page.
			response.getWriter().write("<!DOCTYPE HTML>");
			response.getWriter().write("<html>");
			response.getWriter().write("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
			response.getWriter().write(content2);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
}

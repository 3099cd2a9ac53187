/*
 * Keeps a parameter string in the HTTP session between two requests. Type 1 stores jsonStr1 under
 * KGBParamString and answers ok. Any other type reads the stored value back as JSON text,
 * replacing each CR-LF pair with the two-character escapes \r\n, or writes an empty body if
 * nothing was stored.
 */
package com.quaralin.oa.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KGBSservlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    //后台拿到前台传递过来的值
	String jsonStr1=request.getParameter("jsonStr1");
	String type = request.getParameter("type");
	String message = "";
	if ("1".equals(type)) {
		request.getSession().setAttribute("KGBParamString", jsonStr1);
		message = "ok";
	    response.getWriter().write(message);
	}else {
		message =(String) request.getSession().getAttribute("KGBParamString");
		message = message == null ? "" : message.replace("\r\n","\\r\\n");
		response.setContentType("application/json; charset=utf-8");
		PrintWriter out = response.getWriter();
		try {
			out.write(message);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			out.close();
		}
	}
}

}

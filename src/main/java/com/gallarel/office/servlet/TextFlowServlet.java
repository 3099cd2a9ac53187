/*
 * Streams the stored content bytes of the office.document.common.ProcessDoc record named by
 * mFlowBizId, read through MFormContext rather than from the request object. POST is handled the
 * same as GET. Nothing is written when the id is empty, the record is missing or its content is
 * null.
 */
package com.gallarel.office.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TextFlowServlet extends HttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		String mFlowBizId = MFormContext.getParameter("mFlowBizId");
		System.out.println(mFlowBizId);
		if(mFlowBizId != null && !"".equals(mFlowBizId)){
			DataObject dataObj = dataService.load("office.document.common.ProcessDoc", mFlowBizId);
			if(dataObj!=null){
				byte[] bytes = dataObj.getBytes("content");
				if(bytes !=null){
					
					OutputStream os = response.getOutputStream();
					// The bytes are written exactly as stored; setting the character encoding here
					// does not convert them.
					response.setCharacterEncoding("gb2312");
					os.write(bytes);
					os.flush();
					os.close();
				}
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);

	}
}

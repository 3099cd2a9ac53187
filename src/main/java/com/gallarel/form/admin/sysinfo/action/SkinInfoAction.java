/*
 * Prototype-scoped controller whose two actions write JSON to the response. loadSkinInfo reads the
 * skin stored for the fixed "mbpm" record. saveSkinInfo stores the request's skin parameter,
 * copies it into the session and reports success or failure.
 */
package com.gallarel.form.admin.sysinfo.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.sysinfo.service.SysInfoService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class SkinInfoAction extends BaseAction
{
	@Resource
	SysInfoService sysInfoService;	

	private static String escapeJson(String value)
	{
		if (value == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void loadSkinInfo()
	{
		String uuid = "mbpm";
		String skin = this.sysInfoService.loadSkinInfo(uuid);
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append("\"uuid\":\"" + uuid + "\"");
		result.append(",\"skin\":\"" + escapeJson(skin) + "\"");
		result.append("}");

		PrintWriter out =null;

		 try
		 {
			 out = this.response.getWriter();
			 out.write(result.toString());
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
		 }

		 out.close();
	}
	
	public void saveSkinInfo() 
	{
		String uuid = "mbpm";
		String skin = this.request.getParameter("skin");
		// Any exception from the save turns the message into "fail". The session attribute is set
		// only after the save returns normally.
		String saveMessgae = "success";
		try
		{
			this.sysInfoService.saveSkinInfo(uuid, skin);
			request.getSession().setAttribute("skin", skin);
		}
		catch (Exception e)
		{
			saveMessgae = "fail";
			e.printStackTrace();
		}
		
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append("\"saveMessgae\":\"" + saveMessgae + "\"");
		result.append("}");

		PrintWriter out =null;

		 try
		 {
			 out = this.response.getWriter();
			 out.write(result.toString());
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
		 }

		 out.close();
		
	}
}

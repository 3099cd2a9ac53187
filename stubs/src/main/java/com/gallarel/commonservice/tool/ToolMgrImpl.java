// Stand-in for the platform's tool service, registered in Spring as "ToolMgr": the reply goes to the
// response of the Struts action, or else of the form request, that runs on this thread; DataObjects
// become JSON objects.
package com.gallarel.commonservice.tool;

import com.opensymphony.xwork2.ActionContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts2.ServletActionContext;
import org.springframework.stereotype.Service;

@Service("ToolMgr")
public class ToolMgrImpl implements ToolMgr {

	private void write(String contentType, String data) {
		// outside a Struts action (a form's request) there is no action context
		HttpServletResponse response = ActionContext.getContext() == null ? null : ServletActionContext.getResponse();
		if (response == null && MFacesContext.getCurrentInstance() != null) {
			response = (HttpServletResponse) MFacesContext.getCurrentInstance().getExternalContext().getResponse();
		}
		if (response == null) {
			throw new IllegalStateException("no HTTP response on this thread");
		}
		response.setContentType(contentType);
		try {
			PrintWriter out = response.getWriter();
			out.write(data == null ? "" : data);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void outputData(String data) {
		write("text/html;charset=UTF-8", data);
	}

	public void outputData(JSONArray data) {
		write("text/html;charset=UTF-8", data == null ? null : data.toString());
	}

	public void responseJsonData(String json) {
		write("application/json;charset=UTF-8", json);
	}

	/** The set values of a DataObject's plain properties as a JSON object; dates as "yyyy-MM-dd HH:mm:ss". */
	public String converteDataObjectToJson(DataObject data) {
		JSONObject json = new JSONObject();
		if (data == null) {
			return json.toString();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Object o : data.getType().getProperties()) {
			Property p = (Property) o;
			if (p.isMany() || !p.getType().isDataType() || !data.isSet(p)) {
				continue;
			}
			Object v = data.get(p);
			if (v instanceof java.util.Date) {
				v = format.format((java.util.Date) v);
			}
			json.put(p.getName(), v == null ? "" : v);
		}
		return json.toString();
	}
}

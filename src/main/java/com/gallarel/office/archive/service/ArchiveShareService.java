/*
 * Replaces the share permissions of one archive from a JSON array sent in the request. Existing
 * share rows for the archive uuid are deleted first. Then one share row is built per array
 * element, holding the element's name, id and integer type plus the archive and archive type
 * uuids. All of these rows are saved in one batch. A success flag is written to the response only
 * after that batch save, and any exception is printed with nothing written.
 */
package com.gallarel.office.archive.service;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ArchiveShareService extends BaseAction{
	
	public void shareArchive(){
		PrintWriter pw = null;
		try{
			MFacesContext ctx = MFacesContext.getCurrentInstance();
			HttpServletResponse response = (HttpServletResponse) ctx
					.getExternalContext().getResponse();
			HttpServletRequest request = (HttpServletRequest) ctx
					.getExternalContext().getRequest();
			pw = response.getWriter();
			DataService dataService=(DataService)MFormContext.getService("DataService");
			String archiveUuid = request.getParameter("archiveUuid");
			String archiveTypeUuid = request.getParameter("archiveTypeUuid");
			String auth = request.getParameter("auth");
			// Without an auth parameter nothing is deleted or written.
			if(auth != null && auth.trim().length() > 0){
				// Deleting first makes the saved list replace the archive's shares instead of
				// adding to them. An auth of "[]" therefore clears them and writes no result.
				String delHql = "delete from office.archive.document.ShareAuthBO where relativeUuid = '"+String.valueOf(archiveUuid).replace("'", "''")+"'";
				dataService.executeDelete(delHql,null);
				List<DataObject> list = new ArrayList<DataObject>();
				JSONArray json = JSONArray.fromObject(auth);
				if(json != null && json.size() > 0){
					for(int i=0;i<json.size();i++){
						JSONObject obj = json.getJSONObject(i);
						String authName = obj.getString("authName");
						String authId = obj.getString("authId");
						String authType = obj.getString("authType");
						DataObject authObject = CommonServiceHelper.createDataObject("office.archive.document.ShareAuthBO");
						authObject.set("authName", authName);
						authObject.set("authId", authId);
						// authType must hold an integer string, for example "2". Otherwise
						// Integer.valueOf throws, and the catch prints the error after the delete
						// has already run.
						authObject.set("authType", Integer.valueOf(authType));
						authObject.set("relativeUuid", archiveUuid);
						authObject.set("archiveTypeUuid", archiveTypeUuid);
						list.add(authObject);
					}
					dataService.saveBatch(list);
					pw.write("{'result':true}");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Persists attachment records through DataService and serves them back to the page. saveFiles and
 * saveOpinionFiles stamp each given DataObject with the next display order (max cOrder in its
 * group plus one), a creation time, a mainType and, in some cases, a creator before saving it.
 * saveProcessFiles rebuilds all mainType 2 rows of one flow business id from a JSON list in the
 * request. initDocumentFile lists those rows as JSON, and the two delete methods remove one row by
 * uuid and output how many remain. Each entity name passes the entityName check before it is
 * concatenated into a query, and each interpolated string value passes through escape.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FileService
{
	/** Doubles single quotes so a value can sit inside a quoted query literal. */
	private static String escape(String value)
	{
		// Null passes through unchanged; for example O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/** Accepts only a dotted sequence of Java identifiers as an entity name. */
	private static String entityName(String name)
	{
		// Null or empty input is rejected before any query text is built.
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("entityName");
		// Limit -1 keeps trailing empty parts, so "a.b." yields a final empty part that the loop
		// rejects instead of dropping it silently.
		String[] parts = name.split("\\.", -1);
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i];
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0)))
				throw new IllegalArgumentException("entityName");
			for (int j = 0; j < part.length(); j++)
			{
				char c = part.charAt(j);
				// Ignorable characters are rejected even though isJavaIdentifierPart accepts them.
				// For example "office.common.attach.FileBO" passes, while "FileBO;x" fails on the
				// semicolon.
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))
					throw new IllegalArgumentException("entityName");
			}
		}
		return name;
	}

	public void saveFiles(List fileList, String entityName)
	{
		if (fileList == null || fileList.size()==0) return;
		// Validated once before the loop because the name is concatenated into every query below.
		entityName = entityName(entityName);
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String hql;
		// kept across iterations: a null max reuses the previous value
		int maxOrder = 0;
		for (int i = 0; i < fileList.size(); i++)
		{		
			DataObject data = (DataObject) fileList.get(i);
			// The max is queried again for each item because items in one list may belong to
			// different groups.
			hql = "select max(cOrder) as maxOrder from " + entityName;
			
			// The group filter depends on the entity: ArchiveFile groups by relativeId, FileBO by
			// mFlowBizId.
			if("office.archive.document.ArchiveFile".equals(entityName))
				hql += " where relativeId ='"+escape(data.getString("relativeId"))+"'"; 	
			if("office.common.attach.FileBO".equals(entityName))
				hql += " where mFlowBizId='"+escape(data.getString("mFlowBizId"))+"'"; 	

			hql += " and mainType=1";
			
			// max over an empty group is null in SQL. For the first item maxOrder is still 0 in
			// that case, so it gets cOrder 1.
			Object maxOrderValue = dataService.queryObject(hql, null);
			if (maxOrderValue != null)
			{
				// The value is parsed through its string form, so any numeric result type works as
				// long as it prints as a plain integer.
				maxOrder = Integer.parseInt(String.valueOf(maxOrderValue));
			}
			data.setInt("cOrder", (maxOrder + 1));
			data.set("createdDate", new Timestamp(System.currentTimeMillis()));
			data.setInt("mainType", 1);
			
			// Only FileBO records get a creator here; other entities are saved without one.
			if("office.common.attach.FileBO".equals(entityName))
			data.set("creator", MFormContext.getUser().getUserId());
			
			dataService.save(data);
		}
	}
	/**
	 * Works like saveFiles, but it always groups by mFlowBizId plus the caller's mainType, and it
	 * sets the creator for every entity.
	 */
	public void saveOpinionFiles(List fileList, String entityName,int mainType)
	{
		if (fileList == null || fileList.size()==0) return;
		entityName = entityName(entityName);
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String hql;
		// kept across iterations: a null max reuses the previous value
		int maxOrder = 0;
		for (int i = 0; i < fileList.size(); i++)
		{		
			DataObject data = (DataObject) fileList.get(i);
			hql = "select max(cOrder) as maxOrder from " + entityName;
			hql += " where mFlowBizId='"+escape(data.getString("mFlowBizId"))+"'"; 
			hql += " and mainType="+mainType;
			
			Object maxOrderValue = dataService.queryObject(hql, null);
			if (maxOrderValue != null)
			{
				maxOrder = Integer.parseInt(String.valueOf(maxOrderValue));
			}
			data.setInt("cOrder", (maxOrder + 1));
			data.set("createdDate", new Timestamp(System.currentTimeMillis()));
			data.setInt("mainType", mainType);
			data.set("creator", MFormContext.getUser().getUserId());
			dataService.save(data);
		}
	}
	/**
	 * Reads modelType, mFlowBizId, flag and list from the current HTTP request; the entity name
	 * comes from the caller.
	 */
	public void saveProcessFiles(String entityName)
	{
	    DataService dataService=
	              (DataService) MFormContext.getService("DataService");
	    
	    MFacesContext context = MFacesContext.getCurrentInstance();
	    HttpServletRequest request = (HttpServletRequest) context
	            .getExternalContext().getRequest();
	  String modelType=  request.getParameter("modelType");
	  String mFlowBizId=  request.getParameter("mFlowBizId");

	  String flag = request.getParameter("flag");
	  JSONArray jArray = null;
	  // When flag is present, list arrives as a single string, and all double quotes are removed
	  // from it before parsing.
	  if (flag != null) {
		  String list = request.getParameter("list");
		  list = list.replace("\"", "");
		  jArray = JSONArray.fromObject(list);
	  } else {
		// Without flag, each repeated list parameter becomes one array element.
		String[] list = request.getParameterValues("list");
	    jArray = JSONArray.fromObject(list);
	  }
	    
	    // An empty list leaves the existing rows untouched, because the delete runs only when at
	    // least one item arrives.
	    if(jArray!=null&&jArray.size()>0)
	    {
	        entityName = entityName(entityName);
	        // Deleting the whole mainType 2 group first makes the list replace the stored rows
	        // rather than add to them.
	        dataService.executeDelete("delete from "+entityName+" where mFlowBizId='"+escape(mFlowBizId)+"' and mainType=2", null);

	        int size=jArray.size();
	        for(int i=0;i<jArray.size();i++)
	        {
	              JSONObject obj=(JSONObject)jArray.get(i);
	              String subType=obj.getString("type");
	              String mBizId=obj.getString("elementId");
	              String title=obj.getString("title");
	              
	              String hql= "select max(cOrder) as maxOrder from " + entityName;
	              hql+=" where mFlowBizId='"+escape(mFlowBizId)+"' and mainType=2";
	              Object aao = dataService.queryObject(hql, null);
	              // Reset for every item, so a null max gives cOrder 1. After the delete above,
	              // the first item normally starts at 1.
	              int  maxOrder=0;
	              if (aao != null)
	              {
		              maxOrder=Integer.parseInt(String.valueOf(aao));
	              }
	              
	              // A fresh entity instance with a random UUID, so saveOrUpdate inserts a new row
	              // for each item.
	              DataObject objDO= DataObjectHelper.getDataObjectOfEntity(entityName);
	              String uuid=UUID.randomUUID().toString();
	              objDO.setString("uuid", uuid);
	              objDO.setInt("mainType", 2);
	              objDO.setString("mFlowBizId", mFlowBizId);
		          // The item's type must be a numeric string; otherwise Integer.parseInt throws
		          // and the remaining items are not saved.
		          objDO.setInt("subType", Integer.parseInt(subType));
	              objDO.setInt("cOrder", maxOrder+1);
	              objDO.set("createdDate",new java.sql.Timestamp(System.currentTimeMillis()));
	              objDO.set("creator", MFormContext.getUser().getUserId());
	              objDO.setString("mBizId", mBizId);
	              objDO.setString("fileName", title);
	              objDO.setString("type", modelType);
	              dataService.saveOrUpdate(objDO);
	        } 
	    }
	}
	/**
	 * Reads entityName and mFlowBizId from the form parameters. It outputs the mainType 2 rows of
	 * that business id as a JSON array of maps with subType, fileName, uuid and mBizId. A blank
	 * mFlowBizId produces no output at all.
	 */
	public void initDocumentFile() throws Exception {
	    DataService dataService=
	              (DataService) MFormContext.getService("DataService");
	    String entityName=entityName(MFormContext.getParameter("entityName"));
	    
	    String mFlowBizId=MFormContext.getParameter("mFlowBizId");
	    if(mFlowBizId==null||mFlowBizId.trim().length()==0) {
	    } else {
	        List list=dataService.queryList("from "+entityName+" where mainType=2 and mFlowBizId='"+escape(mFlowBizId)+"'", null);
	        int n=0;
	        JSONArray array=new JSONArray();
	        if(list!=null&&list.size()>0)
	        {
	            n=list.size();
	            for (int i = 0; i < list.size(); i++) {
                    Map map=new HashMap();
                    DataObject obj=(DataObject)list.get(i);
                    String subType=obj.getString("subType");
                    String uuid=obj.getString("uuid");
                    String fiName=obj.getString("fileName");
                    String mBizId=obj.getString("mBizId");
                    map.put("subType", subType);
                    map.put("fileName", fiName);
                    map.put("uuid", uuid);
                    map.put("mBizId", mBizId);
                    array.add(map);
                }
	        }
	        ToolMgr toolMgr=
	            (ToolMgr) MFormContext.getService("ToolMgr");
	        // Concatenation calls the array's toString, which yields JSON text; no rows gives
	        // "[]".
	        toolMgr.outputData(array+"");
	    }
	    
	    
	}
	
	/**
	 * Deletes the row with the given uuid, then counts the mainType 2 rows left for mFlowBizId and
	 * outputs that count as text, for example "0" when none remain. A missing or invalid
	 * entityName throws before anything is deleted.
	 */
	public void deleteDocFile() throws Exception
	{
	    String entityName=entityName(MFormContext.getParameter("entityName"));
	    String uuid=MFormContext.getParameter("uuid");
	    
	    DataService dataService=
	                (DataService) MFormContext.getService("DataService");
	    dataService.executeDelete("delete from "+entityName+" where uuid='"+escape(uuid)+"'", null);
	    
	    String mFlowBizId=MFormContext.getParameter("mFlowBizId");
	    int n=0;
        List list=dataService.queryList("from "+entityName+" where mFlowBizId='"+escape(mFlowBizId)+"' and mainType=2", null);
        if(list!=null&&list.size()>0)
        {
            n=list.size();
        }
        ToolMgr toolMgr=
            (ToolMgr) MFormContext.getService("ToolMgr");
        toolMgr.outputData(n+"");
	}
	
	/**
	 * Does exactly what deleteDocFile does, with the same parameters, delete and count output.
	 */
	public void deleteDocFileById() throws Exception
	{
	    String entityName=entityName(MFormContext.getParameter("entityName"));
	    String uuid=MFormContext.getParameter("uuid");
	    
	    DataService dataService=
	                (DataService) MFormContext.getService("DataService");
	    dataService.executeDelete("delete from "+entityName+" where uuid='"+escape(uuid)+"'", null);
	    
	    String mFlowBizId=MFormContext.getParameter("mFlowBizId");
	    int n=0;
        List list=dataService.queryList("from "+entityName+" where mFlowBizId='"+escape(mFlowBizId)+"' and mainType=2", null);
        if(list!=null&&list.size()>0)
        {
            n=list.size();
        }
        ToolMgr toolMgr=
            (ToolMgr) MFormContext.getService("ToolMgr");
        toolMgr.outputData(n+"");
	}
}

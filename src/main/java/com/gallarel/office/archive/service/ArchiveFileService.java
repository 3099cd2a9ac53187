/*
 * Saves each uploaded file record in a list as a new row through the data service. Each row gets
 * the next display order number, a creation timestamp, a relative id and a main type of 1. Order
 * numbers come from a max query over the target entity, narrowed to one relativeId when the entity
 * is the archive file type. The current faces context must exist, because the request and response
 * are taken from it.
 */
package com.gallarel.office.archive.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArchiveFileService {
	
	public  void saveArchiveFiles(List fileList,String entityName){
		MFacesContext ctx = MFacesContext.getCurrentInstance();
  		HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();
        HttpServletResponse response =(HttpServletResponse)ctx.getExternalContext().getResponse();
        response.setCharacterEncoding(request.getCharacterEncoding());
        DataObject obj ;
        String fileName;
        String fileType;
        byte[] content;
        int cOrder =0;
        // A null or empty list returns before the data service is fetched, so nothing is saved.
        if(fileList==null || fileList.size()==0)
        	return;
        DataService dataService=(DataService)MFormContext.getService("DataService");
        Iterator it = fileList.iterator();
        while(it.hasNext()){
        	obj = (DataObject)it.next();
        	fileName=obj.getString("fileName");
            fileType=obj.getString("fileType");
            content = obj.getBytes("fileContent");
            String path1 = request.getSession().getServletContext().getRealPath("");
            String hql = "select max(cOrder) as maxOrder from "+entityName;
            if("office.archive.document.ArchiveFile".equals(entityName))
            	hql = hql + " where relativeId ='"+String.valueOf(obj.getString("relativeId")).replace("'", "''")+"'";
            Object o = dataService.queryObject(hql,null);
	        // A null max, as for an entity with no rows yet, gives order 1; a max of 3 gives order
	        // 4.
	        if(o!=null)
	        	cOrder=Integer.parseInt(String.valueOf(o));
	        else
	        	cOrder=0;
	        obj.setInt("cOrder", cOrder+1);
	        obj.set("createdDate", new Timestamp(System.currentTimeMillis()));
	        // An empty relativeId is replaced by the record's own uuid. A null relativeId does not
	        // equal the empty string, so it is written back unchanged.
	        if("".equals(obj.getString("relativeId")))
	        	obj.set("relativeId", obj.getString("uuid"));
	        else
	        	obj.set("relativeId", obj.getString("relativeId"));
	        obj.setInt("mainType", 1);
	        dataService.save(obj);
        }
	}
	
}

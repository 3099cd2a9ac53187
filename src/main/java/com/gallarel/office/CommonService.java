/*
 * Holds server-side helpers for office forms. They reorder records by swapping their integer
 * cOrder with the nearest neighbour, set a status property, save records with an appended cOrder
 * and replace news image rows. They also write form-opening parameters for a workflow item to the
 * HTTP response. Every public method fetches DataService from MFormContext on each call, and the
 * class has no fields, so calls share no state. Methods that splice an entity name into HQL run it
 * through checkEntityName first, and string values quoted inside query text go through escapeSql.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动功能 上移 ，下移 disable  enable  save 
 */
public class CommonService {

	//转义字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside one quoted HQL or SQL string
		// literal, e.g. O'Neil becomes O''Neil; null passes through unchanged.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	//校验实体名称为合法的限定名
	private static void checkEntityName(String entityName) {
		// Accepts only dot-separated Java identifiers; null or empty fails here, and the valid
		// flag in the loop condition keeps charAt from running on null.
		boolean valid = entityName != null && entityName.length() > 0;
		boolean segmentStart = true;
		// segmentStart marks the first character of each segment, which must pass
		// isJavaIdentifierStart; later characters must pass isJavaIdentifierPart or be a dot.
		// Trace: office.info passes; a..b fails on the second dot, which is tested as a segment
		// start; 1a fails at once.
		for (int i = 0; valid && i < entityName.length(); i++) {
			char c = entityName.charAt(i);
			if (segmentStart) {
				valid = Character.isJavaIdentifierStart(c);
				segmentStart = false;
			} else if (c == '.') {
				segmentStart = true;
			} else {
				valid = Character.isJavaIdentifierPart(c);
			}
		}
		// segmentStart still true at the end means the name ended with a dot (e.g. office.), so an
		// empty last segment also throws.
		if (!valid || segmentStart) {
			throw new IllegalArgumentException("Invalid entity name: " + entityName);
		}
	}
	
	//下移
	public  boolean moveDown(String uuid, String entityName, String parentId) {
		// The entity name is spliced unquoted into every query below, so it is validated before
		// any lookup.
		checkEntityName(entityName);
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		// An unknown uuid yields false without touching the table.
		if(obj == null) return false;
		int curIndex = obj.getInt("cOrder");
		String MaxObjHql;
		String NextObjHql;
		// A non-empty parentId limits both the bound and the neighbour to siblings with that
		// parentId; null or empty uses the whole table.
		if (parentId != null && !"".equals(parentId)) {			
			MaxObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select max(cOrder) from " + entityName + " where parentId='" + escapeSql(parentId) + "')";
			NextObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select min(cOrder) from " + entityName + " where cOrder>" + curIndex + " and parentId='" + escapeSql(parentId) + "')";
		} else {
			MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
			NextObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + " where cOrder>" + curIndex + ")";
		}

		DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
		int maxIndex = maxObj.getInt("cOrder");
		// Already at the largest cOrder in scope, so there is no row below to swap with.
		if(curIndex == maxIndex) return false;

		// The neighbour is the row with the smallest cOrder greater than the current one; with
		// orders 2, 3, 5 and the current row at 3, it is the row at 5.
		DataObject NextObj = (DataObject) dataService.queryObject(NextObjHql, null);
		String nextUuid = NextObj.getString("uuid");
		if (obj != null && NextObj != null) {
			int index = obj.getInt("cOrder");
			int nextIndex = NextObj.getInt("cOrder");
			StringBuffer hql = new StringBuffer();
			hql.append("UPDATE " + entityName + " SET cOrder="); 
			hql.append(index);
			hql.append(" WHERE uuid='");
			hql.append(escapeSql(nextUuid));
			hql.append("' ");
			// Swap step one gives the neighbour this row's order; in the example above the
			// neighbour goes from 5 to 3.
			int result = dataService.executeUpdate(hql.toString(), null);
			// Only when exactly one row changed does this row take the neighbour's old order (3
			// becomes 5); otherwise nothing more is written and the method returns false.
			if (result == 1) {
				hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder="); 
				hql.append(nextIndex);
				hql.append(" WHERE uuid='");
				hql.append(escapeSql(uuid));
				hql.append("'");
				dataService.executeUpdate(hql.toString(), null); 
				return true;
			}
		}
		return false;
	}
	
	//上移
	public boolean moveUp (String uuid,String entityName,String parentId) {
		// Mirrors moveDown with the direction reversed: the bound is the minimum cOrder and the
		// neighbour is the row with the largest cOrder below the current one.
		checkEntityName(entityName);
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		if(obj == null) return false;
		int curIndex = obj.getInt("cOrder");
		String MinObjHql;
		String PreObjHql;		
		if (parentId != null && !"".equals(parentId)) {
			PreObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select max(cOrder) from " + entityName + " where cOrder<" + curIndex + " and parentId='" + escapeSql(parentId) + "')";
			MinObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select min(cOrder) from " + entityName + " where parentId='" + escapeSql(parentId) + "')";
		} else {
			MinObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
			PreObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + " where cOrder<" + curIndex + ")";   					
		}			

		DataObject MinObj = (DataObject) dataService.queryObject(MinObjHql, null);
		int minIndex = MinObj.getInt("cOrder");
		// The row already holds the smallest cOrder in scope, so it cannot move up.
		if(curIndex == minIndex) return false;

		// With orders 1, 4, 6 and the current row at 4, the neighbour is the row at 1; after the
		// swap it holds 4 and this row holds 1.
		DataObject preObj = (DataObject) dataService.queryObject(PreObjHql, null);
		String preUuid = preObj.getString("uuid");
		if (obj != null && preObj != null) {
			int index = obj.getInt("cOrder");
			int preIndex = preObj.getInt("cOrder");
			StringBuffer hql = new StringBuffer();
			hql.append("UPDATE " + entityName + " SET cOrder=");
			hql.append(index);
			hql.append(" WHERE uuid='");
			hql.append(escapeSql(preUuid));
			hql.append("' ");
			// The second update runs only when this first one changed exactly one row.
			int result = dataService.executeUpdate(hql.toString(), null);
			if (result == 1) {
				hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder="); 
				hql.append(preIndex);
				hql.append(" WHERE uuid='");
				hql.append(escapeSql(uuid));
				hql.append("'");
				dataService.executeUpdate(hql.toString(), null); 
				return true;
			}
		}
		return false;
	}
	 
	//下移(mBizId)
	public boolean moveUpMBizId (String uuid,String entityName,String parentId) {
		// Moves the row down the same way moveDown does, but rows are identified by the mBizId
		// column: the neighbour is read and updated by its mBizId, and the uuid argument is
		// matched against mBizId in the final update, while the initial load passes uuid to
		// DataService.load.
		checkEntityName(entityName);

		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		int curIndex = obj.getInt("cOrder");
		String MaxObjHql;
		String NextObjHql;
		if (parentId != null && !"".equals(parentId)) {
			MaxObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select max(cOrder) from " + entityName + " where parentId='" + escapeSql(parentId) + "')";
			NextObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select min(cOrder) from " + entityName + " where cOrder>" + curIndex + " and parentId='" + escapeSql(parentId) + "')";
		} else {
			MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
			NextObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + " where cOrder>" + curIndex + ")";
		}

		DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
		int maxIndex = maxObj.getInt("cOrder");
		// Returns false when the row already has the highest cOrder in scope.
		if(curIndex == maxIndex) return false;

		DataObject NextObj = (DataObject) dataService.queryObject(NextObjHql, null);
		String nextUuid = NextObj.getString("mBizId");
		if (obj != null && NextObj != null) {
			int index = obj.getInt("cOrder");
			int nextIndex = NextObj.getInt("cOrder");
			StringBuffer hql = new StringBuffer();
			hql.append("UPDATE " + entityName + " SET cOrder="); 
			hql.append(index);
			hql.append(" WHERE mBizId='");
			hql.append(escapeSql(nextUuid));
			hql.append("' ");
			// Neighbour first, then this row; the second update depends on the first matching
			// exactly one mBizId.
			int result = dataService.executeUpdate(hql.toString(), null);
			if (result == 1) {
				hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder=");
				hql.append(nextIndex);
				hql.append(" WHERE mBizId='");
				hql.append(escapeSql(uuid));
				hql.append("'");
				dataService.executeUpdate(hql.toString(), null); 
				return true;
			}
		}
		return false;
	}

	//上移(mBizId)
	public boolean moveDownMBizId (String uuid,String entityName,String parentId) {
		// Moves the row up the same way moveUp does, keyed by mBizId as in moveUpMBizId: the
		// neighbour is the row with the largest cOrder below the current one.
		checkEntityName(entityName);

		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		int curIndex = obj.getInt("cOrder");
		String MinObjHql;
		String PreObjHql;		
		if (parentId != null && !"".equals(parentId)) {
			PreObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select max(cOrder) from " + entityName + " where cOrder<" + curIndex + " and parentId='" + escapeSql(parentId) + "')";
			MinObjHql = "from " + entityName + " where parentId='" + escapeSql(parentId) + "' and cOrder=(select min(cOrder) from " + entityName + " where parentId='" + escapeSql(parentId) + "')";
		} else {
		    MinObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
			PreObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + " where cOrder<" + curIndex + ")";   					
		}			

		DataObject MinObj = (DataObject) dataService.queryObject(MinObjHql, null);
		int minIndex = MinObj.getInt("cOrder");
		// At the smallest cOrder in scope there is no row above, so the result is false.
		if(curIndex == minIndex) return false;

		DataObject preObj = (DataObject) dataService.queryObject(PreObjHql, null);
		String preUuid = preObj.getString("mBizId");
		if (obj != null && preObj != null) {
			int index = obj.getInt("cOrder");
			int preIndex = preObj.getInt("cOrder");
			StringBuffer hql = new StringBuffer();
			hql.append("UPDATE " + entityName + " SET cOrder=");
			hql.append(index);
			hql.append(" WHERE mBizId='");
			hql.append(escapeSql(preUuid));
			hql.append("' ");
			// The neighbour takes this row's cOrder first, and only a single matched row lets this
			// row take the neighbour's.
			int result = dataService.executeUpdate(hql.toString(), null);
			if (result == 1) {
				hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder="); 
				hql.append(preIndex);
				hql.append(" WHERE mBizId='");
				hql.append(escapeSql(uuid));
				hql.append("'");
				dataService.executeUpdate(hql.toString(), null); 
				return true;
			}
		}
		return false;
	}   
	
	
	//档案类型上移
	public  boolean moveUpArchiveLib(){
		
		// Both rows come from the request parameters lastUuid and nextUuid, so the client decides
		// which two ArciveType records trade places; the swap itself is symmetric.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String lastUuid = request.getParameter("lastUuid");
		String nextUuid = request.getParameter("nextUuid");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// If either parameter is missing nothing is changed, yet the method still returns true, as
		// it does on every path that does not throw.
		if(lastUuid!=null&&nextUuid!=null){
			DataObject lastData = dataService.load("office.archive.document.ArciveType", lastUuid);
			DataObject nextData = dataService.load("office.archive.document.ArciveType", nextUuid);
			int lastIndex = lastData.getInt("cOrder");
			int nextIndex = nextData.getInt("cOrder");
			// Swaps the values read above: with lastIndex 2 and nextIndex 3, lastData gets 3 and
			// nextData gets 2; each is then written by its own update call.
			lastData.set("cOrder", nextIndex);
			nextData.set("cOrder", lastIndex);
			dataService.update(lastData);
			dataService.update(nextData);
		}
		return true;
	}
	//档案类型下移
	public boolean moveDownArchiveLib() {
		// Runs the same steps as moveUpArchiveLib, so the effect depends only on which two ids the
		// client sends.
		DataService dataService = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String lastUuid = request.getParameter("lastUuid");
		String nextUuid = request.getParameter("nextUuid");
		// Missing parameters skip the swap but still return true.
		if(lastUuid!=null&&nextUuid!=null){
			DataObject lastData = dataService.load("office.archive.document.ArciveType", lastUuid);
			DataObject nextData = dataService.load("office.archive.document.ArciveType", nextUuid);
			int lastIndex = lastData.getInt("cOrder");
			int nextIndex = nextData.getInt("cOrder");		
			lastData.set("cOrder", nextIndex);
			nextData.set("cOrder", lastIndex);
			dataService.update(lastData);
			dataService.update(nextData);
		}
		return true;
	}

	
	
	//enable方法
	public void enable(String entityName,String uuid,String property) {
		
		// Loads the record by uuid and writes the integer 1 into the named property; entityName
		// goes only to load, not into query text, and is not passed through checkEntityName.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject data = dataService.load(entityName, uuid);
		data.set(property, 1);
		dataService.update(data);
	}

	//disable方法
	public void disable(String entityName,String uuid,String property){
		
		// Counterpart of enable: same load and update, writing 2 instead of 1.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject data = dataService.load(entityName, uuid);
		data.set(property, 2);
		dataService.update(data);	
	}	
	
	//批量存储文件
	public void saveFiles(List fileList,String mBizid) {
		// A null or empty list returns early, so existing newsImage rows for mBizid are left in
		// place.
		if (fileList == null || fileList.size() == 0) {
			return;
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// Each element is stamped with mBizid; the delete inside the loop uses the same filter
		// every time, so all newsImage rows for mBizid are gone before saveBatch writes the list,
		// replacing the old set.
		for (Iterator it = fileList.iterator(); it.hasNext();) {
			DataObject o = (DataObject)it.next();
			o.setString("mBizId", mBizid);
			String sql = "delete from office.info.news.newsImage where mBizId='" + escapeSql(mBizid) + "'";
			dataService.executeDelete(sql, null);
		}
		// Written in one batch only after all deletes have run.
		dataService.saveBatch(fileList);
	}
	
	//保存图片
    public void saveImage(DataObject obj,String mBizId){
    	// Nothing is deleted or saved for a null object.
    	if(obj == null || "".equals(obj)){
    		return;
    	}
    	DataService data = (DataService)MFormContext.getService("DataService");
    	obj.setString("mBizId",mBizId);
    	// Removes any newsImage row with this object's uuid before saving, so the object replaces
    	// a stored row with the same uuid.
    	String sql = "delete from office.info.news.newsImage where uuid='" + escapeSql(obj.getString("uuid")) + "'";
    	data.executeDelete(sql,null);
    	data.save(obj);
    }
    
    
    //往库中保存一个DataObject，基于mBizId
    public  void saveOrUpdateIndex1(DataObject obj,String entityName) {
    	// Insert or update is decided by mBizId: null or empty means a new row that is appended to
    	// the end of the cOrder sequence.
    	checkEntityName(entityName);

    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String uuid = obj.getString("mBizId");
    	if (uuid == null || "".equals(uuid)) {
    		// The minimum query only tests whether the entity has any row; its result is not
    		// otherwise used.
    		String minObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
    		DataObject minObj = (DataObject) dataService.queryObject(minObjHql, null);
    		int index;
    		// The first row gets 0; otherwise max plus one, e.g. existing orders 0, 1, 7 give 8,
    		// so gaps are kept rather than filled. The sequence spans the whole entity, not one
    		// parentId.
    		if (minObj == null) {
    			index = 0;
    		} else {
    			String MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
    			DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
    			int maxIndex = maxObj.getInt("cOrder");
    			index = maxIndex + 1;
    		}
    		obj.set("cOrder", index);
    		dataService.save(obj);
    	} else {
    		// A non-empty mBizId counts as an existing row, which is updated as given with cOrder
    		// left as the object carries it.
    		dataService.update(obj);
    	}
    }
    
    
    //往库中保存一个DataObject，基于uuid
    public  void saveOrUpdateIndex(DataObject obj,String entityName) {
    	// Same insert-or-update steps as saveOrUpdateIndex1, but the choice depends on the uuid
    	// property instead of mBizId.
    	checkEntityName(entityName);

    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String uuid = obj.getString("uuid");
    	if (uuid == null || "".equals(uuid)) {
    		String minObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
    		DataObject minObj = (DataObject) dataService.queryObject(minObjHql, null);
    		int index;
    		// An empty entity gives 0, else the largest cOrder across the whole entity plus one.
    		if (minObj == null) {
    			index = 0;
    		} else {
    			String MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
    			DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
    			int maxIndex = maxObj.getInt("cOrder");
    			index = maxIndex + 1;
    		}
    		obj.set("cOrder", index);
    		dataService.save(obj);
    	} else {
    		dataService.update(obj);
    	}
    }    
    
    
    //保存树节点，新增时type设为2并追加排序号
    public  void saveOrUpdateTreeIndex(DataObject obj,String entityName,int type) {
    	// Like saveOrUpdateIndex, keyed on uuid; on insert it also sets the type property to 2
    	// before the save, while updates keep whatever type the object carries.
    	checkEntityName(entityName);

    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String uuid = obj.getString("uuid");
    	if (uuid == null || "".equals(uuid)) {
    		String minObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
    		DataObject minObj = (DataObject) dataService.queryObject(minObjHql, null);
    		int index;
    		if (minObj == null){
    			index = 0;
    		} else {
    			String MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
    			DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
    			int maxIndex = maxObj.getInt("cOrder");
    			index = maxIndex + 1;
    		}
    		obj.set("type", 2);
    		obj.set("cOrder", index);
    		dataService.save(obj);
    	} else {
    		dataService.update(obj);
    	}
    }    
    
    //根据flowBizId输出打开表单所需的参数，无流程信息时输出hasFlow=false
    public void getReadFormArgs1() {
    	// Writes a reply to the current HTTP response for the flowBizId request parameter; a
    	// missing or blank parameter writes nothing at all.
    	MFacesContext context = MFacesContext.getCurrentInstance();
    	HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
    	HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
    	String flowBizId = request.getParameter("flowBizId");
    	DataService dataService = (DataService)MFormContext.getService("DataService");
    	if(flowBizId != null && flowBizId.trim().length() > 0){
    		// No MoFlowBizInfo record leads to the hasFlow false reply at the end.
    		DataObject flowBizInfo = dataService.load("office.flow.MoFlowBizInfo", flowBizId);
    		if(flowBizInfo != null){
    			String piid = flowBizInfo.getString("piid");
    			String plateId = flowBizInfo.getString("plateId");
    			// Picks the task row with the latest received_date for this flow item; the select
    			// list fixes the array indices used below: 0 process_def_id, 1 process_tmpl_id, 2
    			// activity_def_id.
    			String hql = "select process_def_id,process_tmpl_id,activity_def_id from wf_ins_task where exAttributeA = '" + escapeSql(flowBizId) + "' and received_date= (select max(received_date) from wf_ins_task where exAttributeA='" + escapeSql(flowBizId) + "')";
    			Object list = dataService.querySqlValue(hql,null,null);
    			Object[] arr = (Object[])list;
    			// A null result means no task row, answered with result false.
    			if(arr != null){
    				String ptid = arr[1].toString();
    				String adid = arr[2].toString();
    				String pdid = arr[0].toString();
    				// Authorization item of the current activity within its template; authId stays
    				// empty when none is found.
    				String hql1 = "select auth_item_id from wf_tmpl_activity where process_tid='" + escapeSql(ptid) + "' and activity_did='" + escapeSql(adid) + "'";
    				Object obj = dataService.querySqlValue(hql1,null,null);
    				String authId = "";
    				if(obj != null){
    					authId = obj.toString();
    				}
    				// formId comes from the document template named by plateId, empty if none is
    				// loaded.
    				DataObject plate = dataService.load("office.document.common.DocTemplateBO",plateId);
    				String formId = "";
    				if(plate != null){
    					formId = plate.getString("formUuid");
    				}
    				try{
    					PrintWriter out = response.getWriter();
    					// Single-quoted key-value text such as {'pdid':'p1','formId':'f1',...};
    					// closing the writer ends the body, and write errors are only printed, so
    					// callers see no failure.
    					out.write("{'pdid':'" + pdid + "','formId':'" + formId + "','plateId':'" + plateId + "','piid':'" + piid + "','authId':'" + authId + "'}");
    					out.close();
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			} else {
    				try{
    					PrintWriter out = response.getWriter();
    					out.write("{'result':'false'}");
    					out.close();
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		} else {
    			// Reply when flowBizId names no MoFlowBizInfo record.
    			try{
    				PrintWriter out = response.getWriter();
    				out.write("{'hasFlow':'false'}");
    				out.close();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}

    }


    //根据flowBizId输出打开表单所需的参数
    public void getReadFormArgs() {
    	// Same as getReadFormArgs1 except when no MoFlowBizInfo record is found: then nothing is
    	// written instead of the hasFlow reply.
    	MFacesContext context = MFacesContext.getCurrentInstance();
    	HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
    	HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
    	String flowBizId = request.getParameter("flowBizId");
    	DataService dataService =(DataService)MFormContext.getService("DataService");
    	if(flowBizId != null && flowBizId.trim().length() > 0){
    		DataObject flowBizInfo = dataService.load("office.flow.MoFlowBizInfo", flowBizId);
    		if(flowBizInfo != null){
    			String piid = flowBizInfo.getString("piid");
    			String plateId = flowBizInfo.getString("plateId");
    			// Latest task row by received_date; indices 0 to 2 below follow the select list
    			// order.
    			String hql = "select process_def_id,process_tmpl_id,activity_def_id from wf_ins_task where exAttributeA = '" + escapeSql(flowBizId) + "' and received_date= (select max(received_date) from wf_ins_task where exAttributeA='" + escapeSql(flowBizId) + "')";  
    			Object list = dataService.querySqlValue(hql,null,null);
    			Object[] arr = (Object[])list;
    			// Without a task row the reply is result false.
    			if(arr != null){
    				String ptid = arr[1].toString();
    				String adid = arr[2].toString();
    				String pdid = arr[0].toString();
    				String hql1 = "select auth_item_id from wf_tmpl_activity where process_tid='" + escapeSql(ptid) + "' and activity_did='" + escapeSql(adid) + "'";  
    				Object obj = dataService.querySqlValue(hql1,null,null);
    				String authId = "";
    				if(obj != null){
    					authId = obj.toString();
    				}
    				DataObject plate = dataService.load("office.document.common.DocTemplateBO",plateId);
    				String formId = "";
    				if(plate != null){
    					formId = plate.getString("formUuid");
    				}
    				try{
    					PrintWriter out = response.getWriter();
    					// Output format matches getReadFormArgs1; exceptions from the writer are
    					// printed and swallowed.
    					out.write("{'pdid':'" + pdid + "','formId':'" + formId + "','plateId':'" + plateId + "','piid':'" + piid + "','authId':'" + authId + "'}");
    					out.close();
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			} else {
    				try{
    					PrintWriter out = response.getWriter();
    					out.write("{'result':'false'}");
    					out.close();
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}
    	}

    }

}

/*
 * Runs server-side operations for discussion boards (DiscussBoardBO), topics (DiscussInfoBO),
 * replies and attached files through the form context's DataService and the current request.
 * Boards and topics carry an integer cOrder: new records get the current maximum plus one, and the
 * move methods swap the cOrder of two records. Saving a board or a topic deletes and rebuilds its
 * AuthorityBO rows from a semicolon-separated scope string, and saving a topic also sends a
 * message to every user that scope resolves to. Deletion cascades from boards to topics to files
 * and replies, removing authority and message rows along the way. The top and essence flags are
 * set by bulk HQL updates over a comma-separated uuid parameter.
 */
package com.gallarel.office.discuss.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 话题service
 *
 */
public class DiscussService {
	
	
	/**
	 * 保存附件
	 * @param list 待保存的文件
	 * @param entityName 实体名
	 * @param type 类型
	 */
	public void saveFiles(List list,String entityName,String type){
		// A null or empty list does nothing. Each DataObject is stamped with the current time, the
		// current user's id and the given type, then saved one at a time. entityName is not read.
		if(list != null && list.size() != 0){
			DataService dataService = (DataService)MFormContext.getService("DataService");
			Iterator it = list.iterator();
			while(it.hasNext()){
				DataObject o = (DataObject) it.next();
				o.set("createdDate",new Timestamp(System.currentTimeMillis()));
				o.set("creator",MFormContext.getUser().getUserId());
				o.set("type",type);
				dataService.save(o);
			}
		}
	}
	
	
	/**
	 * 保存回复附件
	 * @param list 待保存的文件
	 */
	public void saveReplyFiles(List list, String entityName,String type) {
		// The follow-up file query uses the first element's mBizId, so only files sharing that
		// parent appear in the output.
		if(list != null && list.size() != 0){
			DataService ds = (DataService) MFormContext.getService("DataService");
			String mBizId = ((DataObject)list.get(0)).getString("mBizId");
			Iterator it = list.iterator();
			while (it.hasNext()) {
				DataObject o = (DataObject) it.next();
				o.set("createdDate", new Timestamp(System.currentTimeMillis()));
				o.set("creator", MFormContext.getUser().getUserId());
				o.set("type", type);
				ds.save(o);
			}

			// Lists every DiscussFileBO of that parent, oldest first, not only the files just
			// saved. The result is a single-quoted array such as
			// [{'uuid':'a',...},{'uuid':'b',...}].
			StringBuffer jsonStr = new StringBuffer("[");
			StringBuffer hql = new StringBuffer(
					"from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='");
			hql.append(mBizId);
			hql.append("' order by createdDate");
			List<DataObject> files = ds.queryList(hql.toString(), null);
			for (DataObject o : files) {
				String uuid = o.getString("uuid");
				String fileName = o.getString("fileName");
				String fileSize = o.getString("fileSize");
				String fileType = o.getString("fileType");
				jsonStr.append("{'uuid':'");
				jsonStr.append(uuid);
				jsonStr.append("','fileName':'");
				jsonStr.append(escapeJs(fileName));
				jsonStr.append("','fileSize':'");
				jsonStr.append(fileSize);
				jsonStr.append("','fileType':'");
				jsonStr.append(escapeJs(fileType));
				jsonStr.append("'}");
				jsonStr.append(",");
			}
			// Drops the comma after the last object, so "[{a},{b}," becomes "[{a},{b}". If the
			// query returned no rows, the opening "[" would be the character removed.
			jsonStr.deleteCharAt(jsonStr.toString().length() - 1);
			jsonStr.append("]");
			// The page reads the built array from the request attribute "jsonStr".
			MFormContext.setRequestAttribute("jsonStr", jsonStr.toString());

		}
	}

	/**
	 * 前移
	 */
	public void moveUp(){
		
		// Swaps the cOrder of two DiscussInfoBO records named by the curUuid and preUuid request
		// parameters.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		
		String curIndex = "";
		String preIndex = "";
		DataService dataService = (DataService) MFormContext
		.getService("DataService");
		
		// Both ids must be non-blank; otherwise the method returns before loading anything.
		if(!(curUuid != null && curUuid.trim().length() > 0 && preUuid != null && preUuid.trim().length() > 0)){
			return;
		}
		DataObject curObj = dataService.load("comprehensive.discuss.discussmodule.DiscussInfoBO", curUuid);
		DataObject preObj = dataService.load("comprehensive.discuss.discussmodule.DiscussInfoBO", preUuid);
		
		// A record that fails to load, or one with a null cOrder, leaves its index empty. The
		// check below then returns early, so neither record is updated.
		Object curOrder = curObj != null ? curObj.get("cOrder") : null;
		if(curOrder != null){
			curIndex = curOrder.toString();
		}
		
		Object preOrder = preObj != null ? preObj.get("cOrder") : null;
		if(preOrder != null){
			preIndex = preOrder.toString();
		}
		
		
		if(!(curIndex != null && curIndex.trim().length() > 0 && preIndex != null && preIndex.trim().length() > 0)) {
			return;
		}
		
		// Example: cur has cOrder 3 and pre has 5. Afterwards pre holds 3 and cur holds 5, so the
		// pair trade places. The indexes were captured as strings before either set call, which
		// keeps the swap correct.
		preObj.set("cOrder", Integer.valueOf(curIndex));
		curObj.set("cOrder", Integer.valueOf(preIndex));

		dataService.update(preObj);
		dataService.update(curObj);
	}
	
	
	/**
	 * 后移
	 */
	public void moveDown() {

		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");

		String curIndex = "";
		String nextIndex = "";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		// Mirrors moveUp with nextUuid: blank ids, missing records or null orders all end the call
		// before any update.
		if (!(curUuid != null && curUuid.trim().length() > 0 && nextUuid != null && nextUuid
				.trim().length() > 0)) {
			return;
		}
		DataObject curObj = dataService.load("comprehensive.discuss.discussmodule.DiscussInfoBO", curUuid);
		DataObject nextObj = dataService.load("comprehensive.discuss.discussmodule.DiscussInfoBO", nextUuid);

		Object curOrder = curObj != null ? curObj.get("cOrder") : null;
		if (curOrder != null) {
			curIndex = curOrder.toString();
		}

		Object nextOrder = nextObj != null ? nextObj.get("cOrder") : null;
		if (nextOrder != null) {
			nextIndex = nextOrder.toString();
		}

		if (!(curIndex != null && curIndex.trim().length() > 0
				&& nextIndex != null && nextIndex.trim().length() > 0)) {
			return;
		}

		// Example: cur has cOrder 2 and next has 4. Next becomes 2 and cur becomes 4, moving cur
		// one slot later.
		nextObj.set("cOrder", Integer.valueOf(curIndex));
		curObj.set("cOrder", Integer.valueOf(nextIndex));

		dataService.update(nextObj);
		dataService.update(curObj);
	}
	
	
	
	
	/**
	 * 讨论区上移
	 */
	public void moveUpDiscuss(){
		// Swaps cOrder between two DiscussBoardBO records named by curUuid and preUuid. Only null
		// parameters are filtered out here; the orders are read as strings and parsed back with
		// Integer.valueOf.
		DataService  service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
		.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
	    if(curUuid != null && preUuid != null){
	    	DataObject curObj = service.load("comprehensive.discuss.discussmodule.DiscussBoardBO", curUuid);
	    	String curOrder = curObj.getString("cOrder");
	    	DataObject preObj = service.load("comprehensive.discuss.discussmodule.DiscussBoardBO", preUuid);
	    	String preOrder = preObj.getString("cOrder");
	    	// curOrder and preOrder were read before either set, so updating cur first does not
	    	// disturb the value written to pre.
	    	curObj.set("cOrder", Integer.valueOf(preOrder));
	    	service.update(curObj);
	    	preObj.set("cOrder", Integer.valueOf(curOrder));
	    	service.update(preObj);
	    }
	    
	}
	
	/**
	 * Same swap as moveUpDiscuss, using the nextUuid parameter; the local preObj holds the next
	 * board.
	 */
	public void moveDownDiscuss(){
		DataService  service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
		.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
	    if(curUuid != null && nextUuid != null){
	    	DataObject curObj = service.load("comprehensive.discuss.discussmodule.DiscussBoardBO", curUuid);
	    	String curOrder = curObj.getString("cOrder");
	    	
	    	DataObject preObj = service.load("comprehensive.discuss.discussmodule.DiscussBoardBO", nextUuid);
	    	String nextOrder = preObj.getString("cOrder");
	    	curObj.set("cOrder", Integer.valueOf(nextOrder));
	    	service.update(curObj);
	    	preObj.set("cOrder", Integer.valueOf(curOrder));
	    	service.update(preObj);
	    }
	    
	}

	
	/**
	 * An optString of "1" updates obj as it is. Any other value, including a missing parameter,
	 * saves obj as a new record placed after the highest cOrder in entityName.
	 */
	public void saveOrUpdate1(String entityName,DataObject obj) {
		System.out.println("--------------");
		String optString = MFormContext.getParameter("optString");
		System.out.println(optString);
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String uuid = obj.getString("uuid");
		
		
		if("1".equals(optString)){
			dataService.update(obj);
		}else{
			// Selects the row whose cOrder equals the table maximum. Example: a maximum of 7 gives
			// the new record 8. An empty table returns null, so the first record gets 0.
			String MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
			DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
			int curIndex = 0;
			if(maxObj != null){
				int maxIndex = maxObj.getInt("cOrder");
				curIndex = maxIndex + 1;
			}
			obj.set("cOrder", curIndex);
			dataService.save(obj);
		}
		
	}
	
	
	
	/**
	 * 保存或者更新讨论区
	 */
	public void saveOrUpdate(String entityName,DataObject obj) {
		
		// checkBox001 set to "1" or "true" makes isDepPlate true; every other value, including
		// absence, makes it false.
		String isDepPlate = MFormContext.getParameter("checkBox001");
		if("1".equals(isDepPlate) || "true".equals(isDepPlate)){
			obj.set("isDepPlate", true);
		}else{
			obj.set("isDepPlate", false);
		}
		System.out.println("--------------");
		String optString = MFormContext.getParameter("optString");
		
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String uuid = obj.getString("uuid");
		
		System.out.println("uuid:" + uuid + ",optstring:" + optString);
		
		// On update, all AuthorityBO rows for this uuid are deleted so the scope can be rebuilt
		// from adminId below. If adminId is empty, no rows are added back.
		if("1".equals(optString)){
			dataService.update(obj);
			
			String deletehql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='" + uuid + "'";
			dataService.executeDelete(deletehql, null);
		    
		} else {
			// A new board is appended after the current maximum cOrder, in the same way as in
			// saveOrUpdate1.
			String MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
			
			DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
			int curIndex = 0;
			if(maxObj != null){
				int maxIndex = maxObj.getInt("cOrder");
				curIndex = maxIndex + 1;
			}
			obj.set("cOrder", curIndex);
			dataService.save(obj);
		}
		
		String adminId = MFormContext.getParameter("adminId");
		
		// Reads uuid again after the save or update instead of reusing the value read earlier.
		String id = obj.getString("uuid");
		if(adminId != null && adminId.length() > 0){
			// mainType 1 is written on every authority row built for a board.
			List secDataList = getSecInfoList(id,adminId,1);
			dataService.saveBatch(secDataList);
		}
		
	}
	
	/**
	 * Turns a semicolon-separated scope string into one AuthorityBO per entry, each linked to id
	 * through mBizId. An entry is "ids" (type 1) or "ids:type". Example: "u1;d9:2;d3,r5:4" yields
	 * a user row, a department row and a department-plus-role row.
	 */
	private List getSecInfoList(String id, String allIds,int mainType) {
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {

			List userList = new ArrayList();
			Connection orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject("comprehensive.officesupplies.suppliesmodule.AuthorityBO");
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				// The text after the colon is parsed as the type. A non-numeric type throws
				// NumberFormatException and aborts the whole list.
				if (secInfos.contains(":")) {
					secType = Integer
							.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				newObject.set("type", secType);
				newObject.set("mainType", mainType);
				// Type 1 fills userId, 2 fills depId, 3 fills roleId and 4 fills both. Any other
				// number leaves only type, mainType and mBizId set.
				switch (secType) {
				case 1:
					newObject.set("userId", ids);
					userList.add(ids);
					break;
				case 2:
					newObject.set("depId", ids);
					List userIds = orgStore.getUserIdsInDep(ids, orgConn);

					userList.addAll(userIds);
					break;
				case 3:
					newObject.set("roleId", ids);
					List userIds2 = orgStore.getUserIdsWithRole(ids,
							null, orgConn);
					userList.addAll(userIds2);
					break;
				case 4:
					// Type 4 expects "depId,roleId". An entry without a comma throws
					// ArrayIndexOutOfBoundsException on index 1.
					newObject.set("depId", ids
							.split(",")[0]);
					newObject.set("roleId", ids
							.split(",")[1]);
					List userIds3 = orgStore
							.getUserIdsInDepAndRole(ids
									.split(",")[0], ids
									.split(",")[1], orgConn);
					userList.addAll(userIds3);
				default:
					break;
				}

				newObject.set("mBizId", id);
				dataList.add(newObject);
			}

		}
		return dataList;
	}
	
	/**
	 * For each object, deletes the AuthorityBO rows whose mBizId equals its uuid. The objects
	 * themselves are not deleted.
	 */
	public void deleteAuthority(List deleteList){
		if(deleteList != null && deleteList.size() != 0){
			for (int i = 0; i < deleteList.size(); i++) {
				DataObject obj = (DataObject) deleteList.get(i);
				String uuid = obj.getString("uuid");
				System.out.println(uuid);
				String deleteHql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='" + uuid + "'";
				DataService dataService = (DataService) MFormContext
						.getService("DataService");
				dataService.executeDelete(deleteHql, null);
			}
		}
	}

	
	/**
	 * 保存讨论区
	 * @param uuid
	 * @param content
	 * @throws UnsupportedEncodingException 
	 */
	public void saveOrUpdateDiscuss(String uuid, String content) throws UnsupportedEncodingException{
		// Does nothing unless the request carries a non-blank column parameter, which holds the
		// uuid of the topic's board.
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		String column = MFormContext.getParameter("column");
		if(column != null && column.trim().length() > 0){
			//查询该讨论区下的讨论的排序字段的最大值
			String hql = "select max(cOrder) from comprehensive.discuss.discussmodule.DiscussInfoBO where column = '" + escapeHql(column) + "'";
			Object maxIndexObj = dataService.queryValue(hql, null);
			int curIndex = 0;
			if(maxIndexObj != null){
				Integer maxOrder = Integer.parseInt(maxIndexObj.toString());
				curIndex = maxOrder.intValue() + 1;
			}
			
			// The topic must already exist under this uuid. Content is stored as UTF-8 bytes, and
			// null or empty content becomes a zero-length array.
			DataObject obj = dataService.load("comprehensive.discuss.discussmodule.DiscussInfoBO", uuid);
			byte[] c = null;
			if(content!=null && content.length()>0){
				c = content.getBytes("UTF-8");
			}else{
				c = new byte[0];
			}
			obj.set("content", c);
			obj.set("cOrder", curIndex);
			dataService.update(obj);
			
			String allIds = obj.getString("discussScopeId");
			String title = obj.getString("title");
			String isPost = obj.getString("isPost");
			// Old authority rows are removed before the rebuild, so each save leaves exactly the
			// rows built from the current scope.
			String deletehql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='" + uuid + "'";
			dataService.executeDelete(deletehql, null);
			if(allIds != null && allIds.length() > 0){
				// This four-argument overload also notifies the resolved users and purges old
				// messages, unlike the board version.
				List secDataList = getSecInfoList(uuid,allIds,title,isPost);
				
				dataService.saveBatch(secDataList);
				
			}else{
				//默认权限为机构根
				List secDataList = getSecInfoList(uuid, CommonUtil.getOrgRootAuthId(), title, isPost);
				dataService.saveBatch(secDataList);
			}
		}
		
	}
	
	/**
	 * Parses the scope entries like the three-argument overload but writes no mainType. It then
	 * resolves every entry to user ids, removes duplicates, sends each user one message about
	 * topic id, and purges old message rows.
	 */
	private List getSecInfoList(String id, String allIds,String titleName,String isPost) {
		DataService ds = (DataService)MFormContext.getService("DataService");
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {

			List userList = new ArrayList();
			Connection orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject("comprehensive.officesupplies.suppliesmodule.AuthorityBO");
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if (secInfos.contains(":")) {
					secType = Integer
							.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				newObject.set("type", secType);
				
				switch (secType) {
				case 1:
					newObject.set("userId", ids);
					userList.add(ids);
					break;
				case 2:
					newObject.set("depId", ids);
					List userIds = new ArrayList();
					// The department id "root" stands for every user: it collects the userId of
					// each foundation.org.UserInOrg row instead of asking the identity store.
					if(ids.equals("root")){
						 List users = ds.queryList("from foundation.org.UserInOrg o", null);
						 Iterator iter = users.iterator();
						 while(iter.hasNext()){
						 DataObject user=(DataObject)iter.next();
						 String userId = user.getString("userId");
						 userIds.add(userId);
						   }
					}else{
					  userIds = orgStore.getUserIdsInDep(ids, orgConn);
					}

					userList.addAll(userIds);
					break;
				case 3:
					newObject.set("roleId", ids);
					List userIds2 = orgStore.getUserIdsWithRole(ids,
							null, orgConn);
					userList.addAll(userIds2);
					break;
				case 4:
					newObject.set("depId", ids
							.split(",")[0]);
					newObject.set("roleId", ids
							.split(",")[1]);
					List userIds3 = orgStore
							.getUserIdsInDepAndRole(ids
									.split(",")[0], ids
									.split(",")[1], orgConn);
					userList.addAll(userIds3);
				default:
					break;
				}
                 
				
				newObject.set("mBizId", id);
				
				dataList.add(newObject);
			}
            
			//对消息提醒人员去重
			for(int m=0;m<userList.size()-1;m++){
			   for(int j=userList.size()-1;j>m;j--){
			     if(userList.get(j).equals(userList.get(m))){
			       userList.remove(j);
			    	  }
			       }
			   }
			// The identity service comes from the ExecutionService stored in the HTTP session.
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			Map mapping = service.getIdentityService().getUserIdAndNameMap(userList); 
			MessageHelper helper = new MessageHelper();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = sdf.format(new Date()); 
			StringBuffer url = new StringBuffer();
			// The link opens the topic detail page for this uuid with isClick=1.
			url.append("office/discuss/discussDetileInfo.jsp?");
			url.append("uuid=" + id);
			url.append("&isClick=1");
			FormValue formValue = new FormValue();
			// Example: a top department named D and a topic titled T give the title D发起讨论:《T》.
			String title = formValue.getTopDepName() + "发起讨论:" + "《" + titleName + "》";
			
			
			String startName = MFormContext.getUser().getUserName();
			// A null isPost throws NullPointerException here, because equals is called on it.
			if(isPost.equals("true")){//如果启动是匿名人员，系统会对身份保密
				startName = "匿名";
			}

			for(Object userId:userList){
					mapping.get(userId);
			        // The message ref id is the topic uuid, which deleteDiscuss later uses to
			        // remove these messages.
			        helper.addUserMessage((String)userId, startName, title, url.toString(), title, id, 5);//type讨论区=5
			}
			
			//清除过期消息30天
			String dbType = MFormContext.getFormProperties().getDbType();
			// Oracle subtracts dates in days using sysdate. Other databases compare the formatted
			// current time with created_date through datediff. Both branches purge types 1, 2, 4,
			// 5 and 6 for all users, not only this topic's messages.
			if("Oracle".equalsIgnoreCase(dbType)){
				ds.executeSql("delete from wf_ins_message_info where (c_type=1 or c_type=2 or c_type=4 or c_type=5 or c_type=6) and (sysdate - created_date >= 30) ", null, null);
			}else{
				ds.executeSql("delete from wf_ins_message_info where (c_type=1 or c_type=2 or c_type=4 or c_type=5 or c_type=6) and ((select datediff('" + now + "',created_date) AS DiffDate) >= 30 ) ", null, null);
			}
			
		}
		return dataList;
		
	     
	}
	
	
	
	/**
	 * 动态添加第一张讨论区给左侧菜单
	 */
	public void getFirstBoardId(){
		// Finds the highest-cOrder board the current user has an authority row for and writes
		// {'column':'<uuid>'} to the response. If there is no such board, nothing is written.
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		
		StringBuffer hql = new StringBuffer();
		String sql = generateCriteria2(userId, depId, roleId, position);
		hql.append("from comprehensive.discuss.discussmodule.DiscussBoardBO ");
		// The authority subquery is filtered by the OR-ed user, department, role and position
		// conditions from generateCriteria2.
		hql.append("where cOrder = (select max(cOrder) from comprehensive.discuss.discussmodule.DiscussBoardBO where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " + sql + ") order by cOrder desc)");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
		if(firstObj != null){
			String uuid = firstObj.getString("uuid");
			if(uuid != null && uuid.length() > 0){
				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
				HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
				// The response charset follows the request's. If getWriter fails, the stack trace
				// is printed and nothing is written.
				response.setCharacterEncoding(request.getCharacterEncoding());
				PrintWriter out = null;
				try{
					out = response.getWriter();
				}catch (IOException e){
					e.printStackTrace();
					return;
				}
				out.write("{'column':'" + uuid + "'}");
				out.close();
			}
		}
		
	}
	
	
	/**
	 * 权限判断条件
	 * @param userId 用户id
	 * @param depId 部门id
	 * @param roleId 角色id
	 * @param position 岗位id
	 * @return
	 * @throws MFFoundationException
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position)
    throws MFFoundationException
    {
        // Builds a where-fragment matching AuthorityBO rows for this user. Ignoring spaces, userId
        // u1 with depId [d1] and empty roles and positions gives ( ( userId='u1' AND type=1 ) OR (
        // depId='d1' AND type=2 ) ). All three lists must be non-null.
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        StringBuffer sql = new StringBuffer();
        sql.append(" ( ( userId ='" + userId + "' AND type =1");
        sql.append(" ) ");
        StringBuffer groupCriteria = new StringBuffer();
        for(int i = 0; i < depId.size(); i++)
        {
            String depid = (String)depId.get(i);
            if(groupCriteria.length() > 0)
                groupCriteria.append(" OR ");
            groupCriteria.append(" ( depId ='" + depid + "' AND type =2");
            groupCriteria.append(" ) ");
        }

        StringBuffer titleCriteria = new StringBuffer();
        for(int i = 0; i < totalRoleIds.size(); i++)
        {
            String roleId1 = (String)totalRoleIds.get(i);
            if(titleCriteria.length() > 0)
                titleCriteria.append(" OR ");
            titleCriteria.append(" ( roleId ='" + roleId1 + "' AND type=3");
            titleCriteria.append(" ) ");
        }

        StringBuffer positionCriteria = new StringBuffer();
        for(int i = 0; i < position.size(); i++)
        {
            // Each position element must be an MFRole. It contributes its limit department and
            // role as a type-4 condition.
            MFRole postion1 = (MFRole)position.get(i);
            if(positionCriteria.length() > 0)
                positionCriteria.append(" OR ");
            positionCriteria.append(" ( depId ='" + postion1.getLimitDepId() + "' AND roleId='" + postion1.getRoleId() + "' AND type =4 ");
            positionCriteria.append(" ) ");
        }

        // Each group is added only when it has entries, so an empty list adds no dangling OR.
        if(depId.size() >= 1)
        {
            sql.append(" OR ");
            sql.append(groupCriteria.toString());
        }
        if(totalRoleIds.size() >= 1)
        {
            sql.append(" OR ");
            sql.append(titleCriteria.toString());
        }
        if(positionCriteria.length() > 0)
        {
            sql.append(" OR ");
            sql.append(positionCriteria.toString());
        }
        sql.append(" ) ");
		System.out.println("******************************************************");
		System.out.println(sql);
		System.out.println("******************************************************");
        return sql.toString();
    }
	
	
	
	
	
	/**
	 * 删除讨论区相关的讨论，包括权限，讨论的回复，讨论的附件等
	 * @param list 讨论区数据list
	 */
	public void deleteRelated(List<DataObject> list){
		// For each board in the list, removes the board's authority rows, then every topic whose
		// column is the board uuid, through deleteDiscuss. This method does not delete the board
		// rows themselves.
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		deleteAuthority(list);
		
		for(DataObject obj : list){
			String uuid = obj.getString("uuid");
			List<DataObject> discussInfos = new ArrayList<DataObject>();
			String queryHql = "from comprehensive.discuss.discussmodule.DiscussInfoBO where column='" + uuid + "'";
			discussInfos = ds.queryList(queryHql, null);
			if(discussInfos != null && discussInfos.size() > 0){
				deleteDiscuss(discussInfos);
			}
		}
		

	}
	
	
	/**
	 * 删除讨论,包括附件，讨论启动者对该讨论设置的查看权限，讨论的回复即回复的附件
	 * @param discussInfos 讨论数据list
	 */
	public void deleteDiscuss(List<DataObject> discussInfos){
		// The order of deletion is: authority rows, then for each topic its message rows, files
		// and replies (through deleteReply), and finally all topics in one batch. A blank uuid
		// skips the message delete, but the file and reply queries still run.
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		deleteAuthority(discussInfos);
		String uuid = "";
		for(DataObject obj : discussInfos){
			uuid = obj.getString("uuid");
			//删除讨论消息提醒
			if(uuid != null && uuid.trim().length() > 0){
				ds.executeSql("delete from wf_ins_message_info where ref_id ='" + uuid + "'", null, null);
			}
			List<DataObject> discussFiles = new ArrayList<DataObject>();
			String queryFile = "from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='" + uuid + "'";
			discussFiles = ds.queryList(queryFile, null);
			ds.deleteBatch(discussFiles);
			
			List<DataObject> replyInfos = new ArrayList<DataObject>();
			String queryHql = "from comprehensive.discuss.discussmodule.ReplyDiscussBO where mBizId='" + uuid + "'";
			replyInfos = ds.queryList(queryHql, null);
			if(replyInfos != null && replyInfos.size() > 0){
				deleteReply(replyInfos);
			}
			
		}
		ds.deleteBatch(discussInfos);
		
	}
	
	
	/**
	 * 删除回复信息及附件
	 * @param replyInfos 回复数据list
	 */
	public void deleteReply(List<DataObject> replyInfos){
		// Deletes each reply's files before deleting all replies in one batch.
		DataService ds = (DataService) MFormContext.getService("DataService");
		for(DataObject obj : replyInfos){
			String uuid = obj.getString("uuid");
			List<DataObject> replyFiles = new ArrayList<DataObject>();
			String queryFile = "from comprehensive.discuss.discussmodule.DiscussFileBO where mBizId='" + uuid + "'";
			replyFiles = ds.queryList(queryFile, null);
			if(replyFiles != null && replyFiles.size() > 0){
				ds.deleteBatch(replyFiles);
			}
		}
		ds.deleteBatch(replyInfos);
		
	}
	
	
	/**
	 * 讨论置顶
	 */
	public void setTop(String entityName) throws Exception{
		// uuids is a comma-separated list of topics and column is their board. The request fails
		// when the current top count plus the requested count exceeds the board's topNum. Example:
		// limit 3 with 2 already on top and 2 requested gives 4 > 3, so the output is fail with
		// maxTopNum 3 and topNum 2.
		DataService ds = (DataService) MFormContext.getService("DataService");
		String uuids = MFormContext.getParameter("uuids");//多个uuid采用逗号隔开
		String column = MFormContext.getParameter("column");
		StringBuffer jsonStr = new StringBuffer("{'result':");
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		// If column names no board, getMaxTopNum throws NullPointerException before any output is
		// written.
		int maxTopNum = getMaxTopNum(column);
		int topNum = getHasTop(entityName, column);
		if(uuids!=null && uuids.length()>0){
			String[] uuidArr = uuids.split(",");
			if(topNum+uuidArr.length > maxTopNum){
				jsonStr.append("'fail','maxTopNum':'");
				jsonStr.append(maxTopNum);
				jsonStr.append("','topNum':'");
				jsonStr.append(topNum);
				jsonStr.append("'}");
			}else{
				String uuidStr = getCondition(uuidArr);
				if(uuidStr != null){
					String hql = "update " + entityName + " set top=1 where uuid in " + uuidStr;
					ds.executeUpdate(hql, null);
					jsonStr.append("'success'}");
				}
			}			
		}else{
			// The possible outputs are {'result':'success'}, {'result':'null'} when no uuids are
			// given, and the fail object built above.
			jsonStr.append("'null'}");
		}
		toolMgr.outputData(jsonStr.toString());
	}
	
	/**
	 * Builds an HQL in-list with each value escaped. Example: ["x","y'z"] gives ('x','y''z'). A
	 * null or empty array returns null, and callers then skip the update.
	 */
	private String getCondition(String[] uuidArr){
		if(uuidArr!=null && uuidArr.length>0){
			StringBuffer str = new StringBuffer();
			str.append("(");
			for (int i = 0; i < uuidArr.length; i++) {
				String uuid = uuidArr[i];
				str.append("'");
				str.append(escapeHql(uuid));
				str.append("'");
				if (i < uuidArr.length - 1) {
					str.append(",");
				}
			}
			str.append(")");
			return str.toString();
		}
		return null;
	}
	
	/**
	 * Doubles backslashes and single quotes, so O'Neil becomes O''Neil; null is returned
	 * unchanged.
	 */
	private static String escapeHql(String s){
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}
	
	private static String escapeJs(String s){
		if(s == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < s.length(); i++){
			char ch = s.charAt(i);
			switch(ch){
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取讨论区最大置顶数
	 */
	private int getMaxTopNum(String column){
		// Reads topNum from the board whose uuid is column; a missing board makes obj null and
		// throws NullPointerException.
		DataService ds = (DataService)MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer("from comprehensive.discuss.discussmodule.DiscussBoardBO where uuid='");
		hql.append(escapeHql(column));
		hql.append("'");
		DataObject obj = (DataObject)ds.queryObject(hql.toString(), null);
		return obj.getInt("topNum");
	}
	
	
	/**
	 * 获取相应讨论区现状置顶数目
	 */
	private int getHasTop(String entityName,String column){
		// Counts the rows of entityName in this board that have top='1' by loading them all and
		// taking the list size.
		DataService ds = (DataService)MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer("from ");
		hql.append(entityName);
		hql.append(" where column='");
		hql.append(escapeHql(column));
		hql.append("' and top='1'");
		List<DataObject> list = ds.queryList(hql.toString(), null);
		return list.size();
	}
	
	
	/**
	 * 取消置顶，与取消精华
	 */
	public void cancelTop(String entityName){
		// Clears both top and essence on every listed uuid. A missing or empty uuids parameter
		// does nothing.
		DataService ds = (DataService) MFormContext.getService("DataService");
		String uuids = MFormContext.getParameter("uuids");//多个uuid采用逗号隔开
		if(uuids!=null && uuids.length()>0){			
			String[] uuidArr = uuids.split(",");
			String uuidStr = getCondition(uuidArr);
			if(uuidStr!=null){
				String hql = "update " + entityName + " set top=0,essence=0 where uuid in " + uuidStr;
				ds.executeUpdate(hql, null);
			}
		}
	}
	
	
	
	/**
	 * 取消精华，或设为精华
	 */
	public void manageEssence(String entityName){
		// A type of "0" clears essence and "1" sets it; any other value leaves every row
		// unchanged.
		DataService ds = (DataService) MFormContext.getService("DataService");
		String uuids = MFormContext.getParameter("uuids");//多个uuid采用逗号隔开
		String type = MFormContext.getParameter("type");//操作方式，0为取消精华,1为设置精华
		if(uuids!=null && uuids.length()>0){			
			String[] uuidArr = uuids.split(",");
			String uuidStr = getCondition(uuidArr);
			if(uuidStr!=null){
				if("0".equals(type)){
					String hql = "update " + entityName + " set essence=0 where uuid in " + uuidStr;
					ds.executeUpdate(hql, null);
				}
				if("1".equals(type)){
					String hql = "update " + entityName + " set essence=1 where uuid in " + uuidStr;
					ds.executeUpdate(hql, null);
				}
			}
		}
	}
}

/*
 * Maintains news plates (newsTemplate rows), news items and the rows that tie plates and news to
 * users, departments, roles and positions. Request values come from MFormContext or the servlet
 * request, ids are quoted into HQL "in" lists by getCondition and escapeLiteral, and every write
 * goes through DataService. Display order is kept in cOrder: new rows take the current maximum
 * plus one, and the move methods swap the values of two rows. getSecInfoList writes access rows
 * with type codes 1 to 4, and generateCriteria2 builds a filter over those same codes, which the
 * getFirstNewsPlate methods use to find the plates the current user may see. Cancelling news also
 * removes its workflow instance through the execution service held in the session.
 */
package com.gallarel.office.news.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.SystemException;

/**
 * Holds no fields, so each method fetches DataService and its request values itself. Calls depend
 * on each other only through the rows they leave in the database.
 */
public class PlateNewsService {

	/**
	 * Saves or updates a plate, then replaces its access rows. The checkbox value "1" or "true"
	 * sets isDepPlate to true, and any other value, including a missing one, sets it to false. A
	 * missing or empty uuid means insert: cOrder becomes the largest existing value plus one, so a
	 * maximum of 7 gives 8, and an empty table gives 0. The allIds argument is overwritten by the
	 * request parameter of the same name.
	 */
	public void saveOrUpdateNewsPlate(String entityName,DataObject obj,String allIds){
		String isDepPlate = MFormContext.getParameter("checkBox001");;
		if("1".equals(isDepPlate) || "true".equals(isDepPlate)){
			obj.set("isDepPlate", true);
		}else{
			obj.set("isDepPlate", false);
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String uuid = obj.getString("uuid");
		if(uuid == null || uuid.length()<=0){
			String MaxObjHql = "from "
					+ entityName
					+ " where cOrder=(select max(cOrder) from "
					+ entityName
					+ ")";
				// maxObj is null when the entity has no rows, which leaves curIndex at 0.
				DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql, null);
				int curIndex = 0;
				if(maxObj!=null){
					int maxIndex = maxObj.getInt("cOrder");
					curIndex = maxIndex + 1;
				}
				obj.set("cOrder", curIndex);
			dataService.save(obj);
		}else{
			dataService.update(obj);
		}
		allIds = MFormContext.getParameter("allIds");
		// Read after the save or update, so it picks up any uuid the save set on obj; the new
		// access rows are keyed by this value.
		String id = obj.getString("uuid");
		if ((allIds != null) && (allIds.length() > 0))
	    {
	      // Old access rows are deleted before the new set is saved, so the stored rows follow the
	      // latest allIds list rather than adding to it.
	      String deletehql = "delete from office.archive.document.documentDetail where mBizId='"
	        + escapeLiteral(uuid) + "'";
	      dataService.executeDelete(deletehql, null);
	      List<DataObject> secDataList = getSecInfoList(id, allIds);
	      dataService.saveBatch(secDataList);
	    }
	}

	/**
	 * Deletes plates given as comma-separated uuids. Their access rows in documentDetail go first,
	 * then the plates themselves. A null or empty argument does nothing.
	 */
	public void deleteNewsPlateAndAuths(String uuids)
	  {
	    String hql;
	    DataService dataService = (DataService)MFormContext.getService("DataService");
	    if ((uuids != null) && (uuids.length() > 0)) {
	      String[] uuidArr = uuids.split(",");
	      String str = getCondition(uuidArr);
	      String deletehql = "delete from office.archive.document.documentDetail " + "where mBizId in " + str + "";
	      dataService.executeDelete(deletehql, null);
	      hql = "delete from office.info.news.newsTemplate "
	        + "where uuid in " + str;
	      dataService.executeDelete(hql, null);
	    }
	  }
	
	/**
	 * Withdraws published items named in the mBizIds parameter. Each one gets status 0 and a null
	 * auditDate. Then, for each id that has a MoFlowBizInfo row with a process id, the process
	 * instance is removed, the flow record is reset to flowStatus 1 with no piid, and its track
	 * rows and workflow message rows are deleted.
	 */
	public void cancelPulish(String entityName){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mBizIds = MFormContext.getParameter("mBizIds");
		if(mBizIds!=null && mBizIds.trim().length()>0){
			String[] uuidArr = mBizIds.split(",");
			String uuidStr = getCondition(uuidArr);
			if(uuidStr!=null){
				String hql = "update "
				+ entityName
				+ " set status=0,auditDate=null where uuid in "
				+ uuidStr;
			dataService.executeUpdate(hql, null);
			}
			// Flow rows are looked up by the same uuid as the news row, so an item with no
			// MoFlowBizInfo row is only reset by the update above.
			for(int i=0;i<uuidArr.length;i++){
				String uuid = uuidArr[i];
				DataObject dataObj = (DataObject)dataService.queryObject(" from office.flow.MoFlowBizInfo where uuid ='"+escapeLiteral(uuid)+"'", null);
				if(dataObj !=null){
					String piid = dataObj.getString("piid");
			        MFExecutionService service = getExecutionService();
			        if((piid!=null)&&(piid.trim().length()>0))
			        {
			          ProcessInstance procIns = service.getProcessInsById(piid);
			          // Only an instance whose status value is 2 is terminated before deletion;
			          // instances in any other status are deleted directly.
			          if (procIns.getStatus().getValue() == 2) {
			            service.terminateProcessIns(piid);
			          }
			          service.deleteProcessInstance(piid);
			          dataObj.setString("piid", null);
			          dataObj.setInt("flowStatus", 1);
			          dataService.update(dataObj);
			          dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + escapeLiteral(uuid) + "'", null);
			          dataService.executeSql("delete from wf_ins_message_info where ref_id ='" + escapeLiteral(uuid) + "'", null, null);
			        }
				}
			}
		}
		// Runs even when no ids were given, so every call clears the session's mBizId.
		MFormContext.setSessionAttribute("mBizId", ""); 
	}
	
	
	
	/**
	 * Single-item version of cancelPulish. It also clears time, and afterwards it messages the
	 * process starter. The flow row is loaded before the status update. The message goes out only
	 * when the flow row has a non-empty piid, because it sits inside that branch.
	 */
	public void cancelOneNews(String entityName,String mBizId){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		 DataObject mFlowBizInfo = (DataObject)dataService.queryObject(" from office.flow.MoFlowBizInfo where uuid ='"+escapeLiteral(mBizId)+"'", null);
		String hql =  "update "
			+ entityName
			+ " set status=0,time=null, auditDate=null where uuid ='"
			+ escapeLiteral(mBizId)
			+ "'";
		dataService.executeUpdate(hql, null);
		if(mFlowBizInfo !=null){
			String piid = mFlowBizInfo.getString("piid");
	        MFExecutionService service = getExecutionService();
	        if((piid!=null)&&(piid.trim().length()>0))
	        {
	          ProcessInstance procIns = service.getProcessInsById(piid);
	          // Same rule as in cancelPulish: only status value 2 leads to termination before the
	          // delete.
	          if (procIns.getStatus().getValue() == 2) {
	            service.terminateProcessIns(piid);
	          }
	          service.deleteProcessInstance(piid);
	          mFlowBizInfo.setString("piid", null);
	          mFlowBizInfo.setInt("flowStatus", 1);
	          dataService.update(mFlowBizInfo);
	          dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + escapeLiteral(mBizId) + "'", null);
	          //给流程发起人发退回消息
	          String starterId = procIns.getStarter();
	          String url = "foundation/message_infoMessage.action?readMessage=true";
	  		  String title = MFormContext.getUser().getUserName()+"退回新闻《" +mFlowBizInfo.getString("title")+"》";
	  		  String comment = MFormContext.getParameter("right_inputTextArea001");
	  		  // A blank or missing comment is replaced by fixed placeholder text, so the message
	  		  // body always has a reason part.
	  		  if(comment==null || comment.trim().length()==0){
	  			comment = "无";	 
	  		  }
	  		  String content = title+"  请到新闻管理里重新处理.\n\r退回意见："+comment;
	  		  MessageHelper messageHelper = new MessageHelper();
	  		  // Sent with an empty reference id and message type 0, while sendNewsMessage uses the
	  		  // news uuid and type 2.
	  		  messageHelper.addUserMessage(starterId, MFormContext.getUser().getUserName(), title, url,
	  		  			 		content, "", 0);
		  		  
		  		  }
		}
	}
	
	
	/**
	 * Sets status 2 on the plates named by the comma-separated uuids. It does nothing for a null
	 * or empty argument, or when the list yields no ids.
	 */
	public void stopNewsPlate(String uuids){
		if((uuids != null) && (uuids.length() > 0)){
			String[] uuidArr = uuids.split(",");
			String str = getCondition(uuidArr);
			if((str != null) && (str.length() > 0)){
				String hql = "update from office.info.news.newsTemplate set status = 2 where uuid in "
				+ str;
				DataService dataService = (DataService)MFormContext.getService("DataService");
				dataService.executeUpdate(hql, null);
			}
		}
	}
	
	/**
	 * Same insert-or-update rule as saveOrUpdateNewsPlate, without the checkbox and access rows. A
	 * non-empty uuid means update. Otherwise cOrder is the maximum plus one, or 0 for an empty
	 * table.
	 */
	public void saveOrUpdateNewTemplate(DataObject obj, String entityName){
		String uuid = obj.getString("uuid");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if((uuid != null) && (uuid.length() > 0)){
			dataService.update(obj);
		}else{
			String MaxObjHql = "from "
			  + entityName
			  + " where cOrder=(select max(cOrder) from "
			  + entityName
			  + ")";
			DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql, null);
			int curIndex = 0;
			if(maxObj != null){
				int maxIndex = maxObj.getInt("cOrder");
				curIndex = maxIndex + 1;
			}
			obj.set("cOrder", Integer.valueOf(curIndex));
			dataService.save(obj);
		}
	}
	
	/**
	 * Builds an HQL "in" list with each id quoted and escaped: {"a","b'c"} gives ('a','b''c').
	 * Returns null for a null or zero-length array; for example, the input "," splits into no
	 * elements.
	 */
	private String getCondition(String[] uuidArr)
	  {
	    if ((uuidArr != null) && (uuidArr.length > 0)) {
	      StringBuffer str = new StringBuffer();
	      str.append("(");
	      // The comma is skipped only after the last index, so one id gives ('a') with no trailing
	      // separator.
	      String[] uuids = uuidArr; int length = uuidArr.length; for (int i = 0; i < length; i++) { String uuid = uuids[i];
	        str.append("'");
	        str.append(escapeLiteral(uuid));
	        str.append("'");
	        if (i < length - 1) {
	          str.append(",");
	        }
	      }
	      str.append(")");
	      return str.toString();
	    }
	    return null;
	  }
	
	/**
	 * Doubles each single quote so the value stays inside a quoted literal: O'Neil becomes
	 * O''Neil. A null stays null, which string concatenation then renders as "null".
	 */
	private static String escapeLiteral(String value)
	  {
	    return value == null ? null : value.replace("'", "''");
	  }
	
	/**
	 * Turns allIds into documentDetail rows for one plate. Entries are separated by semicolons,
	 * and each entry is either "ids:type" or a bare id, which defaults to type 1. For example,
	 * "u1;d1:2;d2,r2:4" gives a user row, a department row, and a row with both depId d2 and
	 * roleId r2. A type outside 1 to 4 produces a row with only type and mBizId.
	 */
	private List<DataObject> getSecInfoList(String id, String allIds)
	  {
	    String[] secInfoIds = allIds.split(";");
	    List dataList = new ArrayList();
	    if ((secInfoIds != null) && (secInfoIds.length > 0))
	    {
	      for (int i = 0; i < secInfoIds.length; i++)
	      {
	        DataObject newObject = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
	        String secInfos = secInfoIds[i];
	        int secType = 1;
	        String ids = "";
	        if (secInfos.contains(":"))
	        {
	          // Only the first two colon-separated parts are read. A non-numeric type throws
	          // NumberFormatException and stops the whole batch before anything is saved.
	          secType = Integer.valueOf(secInfos.split(":")[1]).intValue();
	          ids = secInfos.split(":")[0];
	        }
	        else {
	          ids = secInfos;
	        }
	        newObject.set("type", Integer.valueOf(secType));
	        switch (secType) {
	        case 1:
	          newObject.set("userId", ids);
	          break;
	        case 2:
	          newObject.set("depId", ids);
	          break;
	        case 3:
	          newObject.set("roleId", ids);
	          break;
	        case 4:
	          // Type 4 expects "dep,role". An entry without a comma throws
	          // ArrayIndexOutOfBoundsException here.
	          newObject.set("depId", ids.split(",")[0]);
	          newObject.set("roleId", ids.split(",")[1]);
	          break;
	        default:
	          break;
	        }

	        newObject.set("mBizId", id);
	        dataList.add(newObject);
	      }
	      return dataList;
	    }
	    return dataList;
	  }

	
	
	/**
	 * Sets top to 0 for the comma-separated ids in the "uuids" parameter. New news gets top 1 in
	 * saveOrUpdateNews, the same value cancelFocus writes back.
	 */
	public void setFocus(String entityName) throws ParseException{
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mBizIds = MFormContext.getParameter("uuids");
		if(mBizIds!=null && mBizIds.length()>0){
			String[] uuidArr = mBizIds.split(",");
			String uuidStr = getCondition(uuidArr);
			if(uuidStr!=null){
				String hql = "update "
				+ entityName
				+ " set top=0 where uuid in "
				+ uuidStr;
			dataService.executeUpdate(hql, null);
			}
	  }
	}

	/**
	 * Reverse of setFocus: top goes back to 1 for the listed ids.
	 */
	public void cancelFocus(String entityName){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mBizIds = MFormContext.getParameter("uuids");
		if(mBizIds!=null && mBizIds.length()>0){
			String[] uuidArr = mBizIds.split(",");
			String uuidStr = getCondition(uuidArr);
			if(uuidStr!=null){
				String hql = "update "
				+ entityName
				+ " set top=1 where uuid in "
				+ uuidStr;
			dataService.executeUpdate(hql, null);
			}
	  }
	}
	
	/**
	 * Returns a news item's content as text. It returns "" for a missing uuid, a missing row or
	 * null content.
	 */
	public String getNoticeContent(String uuid){
		byte[] c = null;
		if(uuid!=null && uuid.length()>0){
		String hql = "from office.info.news.News where uuid = '"
		+ escapeLiteral(uuid)
		+ "'";
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject data = (DataObject)dataService.queryObject(hql, null);
		if(data!=null){
		   c = data.getBytes("content");
		   // Decoded with the platform default charset. saveOrUpdateNews encodes the same way, so
		   // the text round-trips only while that charset stays the same.
		   return (c == null) ? "" : new String(c);
			}
		}
		return "";
	}
	
	/**
	 * Saves a news item. isTempSave equal to "false" publishes it: status "1" and auditDate set to
	 * now. Any other value, including null, stores status "0". flag "add" inserts the item with
	 * cOrder set to the maximum plus one and zeroed counters; any other flag updates it. Published
	 * items trigger sendNewsMessage.
	 */
	public void saveOrUpdateNews(DataObject img, DataObject newsObj, String content, String flag,String isTempSave){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String uuid = newsObj.getString("uuid");
		String title = newsObj.getString("name");
		if(isTempSave!=null && "false".equals(isTempSave)){
			newsObj.set("status", "1");
			newsObj.set("auditDate", new Timestamp(new Date().getTime()));
		}else{
			newsObj.set("status", "0");
		}
		// Content is replaced only when non-empty, so a blank editor value leaves the stored bytes
		// untouched on update.
		if(content!=null && content.length()>0){
			byte[] c = content.getBytes();
			newsObj.set("content",c);
		}
		String status = newsObj.getString("status");
		if(!"add".equals(flag)){
			if(status.equals("1")){
				// On update the message is sent before the row is written, using the uuid already
				// on newsObj.
				sendNewsMessage(uuid, title);
			}
			dataService.update(newsObj);
		}else{
			String MaxObjHql = "from office.info.news.News where cOrder=(select max(cOrder) from office.info.news.News)";
			DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql, null);
			int curIndex = 0;
			if(maxObj!=null){
				int maxIndex = maxObj.getInt("cOrder");
				curIndex = maxIndex + 1;
			}
			newsObj.set("cOrder", curIndex);
			newsObj.set("top", 1);
			newsObj.set("collection", 0);
			newsObj.set("counts", 0);
			newsObj.set("isFilePosition",0);
			newsObj.set("time",new Timestamp(new Date().getTime()));
			dataService.save(newsObj);
			// On insert the message is sent after save, so the uuid read here is whatever the save
			// left on newsObj.
			if(status.equals("1")){
				sendNewsMessage(newsObj.getString("uuid"), title);
			}
			// Image handling exists only on the insert path. Any ImageFile rows already tied to
			// this id are deleted first, so at most the one passed in remains linked.
			boolean isImgNews = newsObj.getBoolean("imgNews");
			if(isImgNews && img!=null){
				String id = newsObj.getString("uuid");
				img.setString("mBizId", id);
				String hql = "delete from office.info.news.ImageFile where mBizId = '"
				+ escapeLiteral(id) + "'";
				dataService.executeDelete(hql, null);
				img.set("createDate", new Timestamp(new Date().getTime()));
				dataService.save(img);
			}
		}
		uuid = newsObj.getString("uuid");
	}
	/**
	 * Notifies every user listed in UserInOrg about a news item. Duplicate user ids are removed,
	 * then one message is added per remaining user. The message links to the item and, when the
	 * matching plate has one, its newsStyle.
	 */
	public void sendNewsMessage(String uuid,String titleName){
		DataService dataService=(DataService)MFormContext.getService("DataService");
		List userList=new ArrayList();
		List userIds = new ArrayList();
		List users=dataService.queryList("from foundation.org.UserInOrg o", null);
		for (Iterator iter = users.iterator(); iter.hasNext();) {
			DataObject user=(DataObject) iter.next();			
			String userId=user.getString("userId");	
			userIds.add(userId);
		}
		userList.addAll(userIds);
		// Removes duplicates in place while keeping first occurrences: [a,b,a,c,b] becomes
		// [a,b,c]. The inner loop runs from the end toward m, so removing index j never shifts an
		// element it has yet to check.
		for (int m = 0; m < userList.size() - 1; m++) {
			for (int j = userList.size() - 1; j > m; j--) {  
			        if (userList.get(j).equals(userList.get(m))) {  
			            userList.remove(j);
			        }
			 }  	
		}
		// Finds the plate through the News row whose mBizId equals the given uuid. When no plate
		// matches, name stays null and is left out of the link.
		String hql="from office.info.news.newsTemplate c where c.uuid=(select n.uuid from office.info.news.News n where mBizId='"+escapeLiteral(uuid)+"')";
		DataObject newPlate=(DataObject)dataService.queryObject(hql, null);
		String name = null;
		if(newPlate!=null){
			name=newPlate.getString("newsStyle");
		}
		// Read from the same session attribute that getExecutionService reads through the faces
		// session map.
		MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");	
		service.getIdentityService().getUserIdAndNameMap(userList);
		MessageHelper helper=new MessageHelper();	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		sdf.format(new Date());
		FormValue formValue=new FormValue();
		// The title combines the top department name from FormValue, fixed text and the news title
		// in book-title brackets.
		String title=formValue.getTopDepName()+"发布新闻 : "+"《"+titleName+"》";
		StringBuffer url=new StringBuffer();
		url.append("CustomerVelocityServlet?");
		url.append("mBizId="+uuid);
		if(name!=null){
			url.append("&name="+name);	
		}
		url.append("&type=2");
		url.append("&matrix_view_flag=true");
		// Each message carries the news uuid as reference and type 2, and uses the title as both
		// subject and body.
		for (Iterator iterator = userList.iterator(); iterator.hasNext();) {
			String userId=(String) iterator.next();
			helper.addUserMessage(userId, MFormContext.getUser().getUserName(),
						 		title, url.toString(),
						 		title, uuid, 2);
		}
	}
	
	/**
	 * Returns document content for an id. It first tries a ProcessDoc row with that id; non-empty
	 * content from there is also stored in the request attribute htmlContent. Only when no
	 * ProcessDoc row exists does it fall back to the News row, and it returns "" when neither has
	 * content.
	 */
	public String getNewsContent(String uuid){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mFlowBizId = uuid;
		String result = "";
		if (mFlowBizId != null && !mFlowBizId.equals("")) {
			DataObject dataObj = dataService.load("office.document.common.ProcessDoc", mFlowBizId);
			if (dataObj != null) {
				byte[] bytes = dataObj.getBytes(("content"));
				if (bytes != null) {
					result = new String(bytes);
					if (result != null && result.length() > 0) {
						MFormContext.setRequestAttribute("htmlContent", result);
					}
				}
			}else{
				DataObject data = dataService.load("office.info.news.News", uuid);
				if(data!=null){
					byte[] content = data.getBytes("content");
					String str = "";
					if(content!=null){
						str = new String(content);
					}
					return str;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Answers an AJAX request with the flow id of the plate named by parentId, as
	 * {'flowId':'...'}, or an empty flowId when the plate has none. Nothing is written when
	 * parentId is blank or no plate exists.
	 */
	public void getTemplateId(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String parentId = MFormContext.getParameter("parentId");
		if(parentId!=null && parentId.trim().length()>0){
			DataObject data = dataService.load("office.info.news.newsTemplate", parentId);
			if(data!=null){
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			// Must run before getWriter, because the servlet writer takes its encoding when it is
			// created.
			response.setCharacterEncoding(request.getCharacterEncoding());
			Writer writer = null;
			try
		      {
				    String flowId = data.getString("flow");
		            writer = response.getWriter();	            
		            if( flowId!=null && flowId.trim().length()>0){
		            	writer.write("{'flowId':'" + flowId + "'}");
		            }else{
						writer.write("{'flowId':''}");
			        }
		            writer.close();
		        }
		        catch (IOException e)
		        {
		          e.printStackTrace();
		        }
			}
		}
	}
	
	
	/**
	 * Returns the fixed value "1" without any lookup.
	 */
	public String getFirstNewsPlateUuid(){
		return "1";
	}
	
	
	/**
	 * Finds the first plate the current user may see and returns its flow id. Access rows matching
	 * the user, department, role or position filter give plate ids. Those plates are loaded sorted
	 * by cOrder ascending, and the lowest one wins. Returns "" when nothing matches.
	 */
	public String  getFirstNewsPlateFlowId(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		
		StringBuffer  initSql = new StringBuffer();
		String auth = this.generateCriteria2(userId,depId,roleId,position);
		String authHql = "from office.archive.document.documentDetail where "
	     + auth;
	    List<DataObject> dataList = dataService.queryList(authHql, null);
	    List<DataObject> authDatas = null;
	    if(dataList!=null && dataList.size()>0){
	    	String str = this.getIdsStr(dataList);
	    	if(str!=null && str.length()>0){
	    		String allAuthHql = "from office.info.news.newsTemplate where uuid in "
	    		+ str
			    + " Order By cOrder asc";
	    		authDatas = dataService.queryList(allAuthHql, null);
	    	}
	    }
	    
	    if(authDatas!=null && authDatas.size()>0){
	    	DataObject data = authDatas.get(0);
	    	return data.getString("flow");
	    }
	    return "";
	}
	
	/**
	 * Same plate lookup as getFirstNewsPlateFlowId, but it writes {'days':'...'} to the response
	 * through ToolMgr. It always returns null, and writes nothing when the user can see no plate.
	 */
	public String getFirstNewsPlateFocusDays(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		
		StringBuffer  initSql = new StringBuffer();
		String auth = this.generateCriteria2(userId,depId,roleId,position);
		String authHql = "from office.archive.document.documentDetail where "
	     + auth;
	    List<DataObject> dataList = dataService.queryList(authHql, null);
	    List<DataObject> authDatas =null;
	    if(dataList!=null && dataList.size()>0){
	    	String str = this.getIdsStr(dataList);
	    	if(str!=null && str.length()>0){
	    		String allAuthHql = "from office.info.news.newsTemplate where uuid in "
	    		+ str
			    + " Order By cOrder asc";
	    		authDatas = dataService.queryList(allAuthHql, null);
	    	}
	    }
	    
	    if(authDatas!=null && authDatas.size()>0){
	    	DataObject data = authDatas.get(0);
	    	String days = data.getString("days");
	    	ToolMgr tool = (ToolMgr)MFormContext.getService("ToolMgr");
	    	tool.responseJsonData("{'days':'"+days+"'}");
	    }
        return null;
	}
	
	/**
	 * Builds an "in" list from the mBizId of each row, for example rows p1 and p2 give
	 * ('p1','p2'). Returns null for a null or empty list.
	 */
	private String getIdsStr(List<DataObject> dataList){
		if(dataList!=null && dataList.size()>0){
			StringBuffer str = new StringBuffer();
			str.append("(");
			for(DataObject data : dataList){
				String mBizId = data.getString("mBizId");
				str.append("'");
				str.append(mBizId);
				str.append("'");
				// The separator is omitted when the current row equals the list's last element.
				if(!data.equals(dataList.get(dataList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
			return str.toString();
		}
		return null;
	}
	
	/**
	 * Deletes news items given as comma-separated uuids, together with their stored files.
	 * ImageFile rows are matched to files in the upload path's news/image folder by fileUuid.
	 * newsImage rows are matched to plain files directly under news/ by their own uuid. The
	 * matching files are deleted, then those rows, and finally the News rows.
	 */
	public void deleteNews(String uuids) throws SystemException{
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if(uuids!=null && uuids.length()>0){
			String[] uuidArr = uuids.split(",");
			String str = getCondition(uuidArr);
			String hql1 = "from office.info.news.ImageFile where mBizId in "
			+ str;
			List<DataObject> list = dataService.queryList(hql1, null);
			//删除本地文件
			String filePath = MFormContext.getFormProperties().getFileUploadPath();
	    	// Every "$" is stripped from the configured upload path before it is used as a
	    	// directory.
	    	filePath = filePath.replace("$", "");
	    	File imgFiles = new File(filePath+"/news/image/");
	    	if(imgFiles!=null){
	    		Map<String,File> map1 = new HashMap<String,File>();
	    		// listFiles returns null when the folder does not exist or cannot be read; the
	    		// guard then skips file deletion, but the rows are still removed.
	    		File[] imgFileList = imgFiles.listFiles();
	    		if(imgFileList!=null && imgFileList.length>0){
	    			for(File f : imgFileList){
		    			String name = f.getName();
		    			if(name.contains(".")){
		    				// Files are keyed by the name before the first dot: "ab12.tar.gz" maps
		    				// to "ab12". Two files with the same base name keep only the last one
		    				// listed.
		    				name = name.substring(0, name.indexOf("."));
		    			}
		    			map1.put(name, f);
		    		}
	    		}
	    		if(list!=null && list.size()>0){
	    			for(DataObject obj : list){
		    			String uuid = obj.getString("fileUuid");
		    			if(map1.containsKey(uuid)){
		    				File f = map1.get(uuid);
		    				if(f!=null){
		    					f.delete();
		    				}
		    			}
		    		}
	    		}
	    	}
			dataService.deleteBatch(list);
			String fileHql = "from office.info.news.newsImage where mBizId in "
			+ str;
			File files = new File(filePath+"/news/");
	    	if(files!=null){
	    		Map<String,File> map2 = new HashMap<String,File>();
	    		File[] fileList = files.listFiles();
	    		if(fileList!=null && fileList.length>0){
	    			for(File f : fileList){
	    				// Only regular files count, so the image subfolder itself is never a
	    				// match.
	    				if(f.isFile()){
	    					String name = f.getName();
			    			if(name.contains(".")){
			    				name = name.substring(0, name.indexOf("."));
			    			}
			    			map2.put(name, f);
	    				}
		    		}
	    		}
	    		List<DataObject> fileLists = dataService.queryList(fileHql, null);
	    		if(fileLists!=null && fileLists.size()>0){
	    			for(DataObject obj : fileLists){
		    			String uuid = obj.getString("uuid");
		    			if(map2.containsKey(uuid)){
		    				File f = map2.get(uuid);
		    				if(f!=null){
		    					f.delete();
		    				}
		    			}
		    		}
	    		}
	    		
	    		dataService.deleteBatch(fileLists);
	    	}
			String hql = "delete from office.info.news.News where uuid in "
			+ str;
			dataService.executeDelete(hql, null);
		}
	}
	
	/**
	 * Reads the execution service from the "ExecutionService" session entry and returns null when
	 * that entry is absent. The cancel methods then fail at their first call on it.
	 */
	private MFExecutionService getExecutionService() {
	    Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
	    return (MFExecutionService)map.get("ExecutionService");
	  }
	
	
	
	/**
	 * Swaps cOrder between the rows named by curUuid and preUuid: 5 and 4 become 4 and 5. Both ids
	 * must name existing News rows, and the method does nothing unless both parameters are
	 * present.
	 */
	public void moveUpNews(){
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if(curUuid!=null && preUuid!=null){
			DataObject curData = dataService.load("office.info.news.News", curUuid);
			DataObject preData = dataService.load("office.info.news.News", preUuid);
			int curIndex = curData.getInt("cOrder");
			int preIndex = preData.getInt("cOrder");
			curData.set("cOrder", preIndex);
			preData.set("cOrder", curIndex);
			dataService.update(curData);
			dataService.update(preData);
		}
	}
	/**
	 * Mirror of moveUpNews using nextUuid. The two rows exchange their cOrder values and are
	 * updated one after the other.
	 */
	public void moveDownNews(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		if(curUuid!=null && nextUuid!=null){
			DataObject curData = dataService.load("office.info.news.News", curUuid);
			DataObject nextData = dataService.load("office.info.news.News", nextUuid);
			int curIndex = curData.getInt("cOrder");
			int nextIndex = nextData.getInt("cOrder");
			curData.set("cOrder", nextIndex);
			nextData.set("cOrder", curIndex);
			dataService.update(curData);
			dataService.update(nextData);
		}
	}
	
	/**
	 * Attaches uploaded file rows to parentId, stamps createdDate on each, and saves them in one
	 * batch. Nothing happens when parentId is null or empty or the list is empty.
	 */
	public void saveNewsLocalFile(List<DataObject> fileList,String parentId){
		if(null != parentId && !"".equals(parentId)){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if(fileList != null && fileList.size()>0){	
			for(DataObject file : fileList){
				file.set("mBizId", parentId);
				file.set("createdDate", new Timestamp(new Date().getTime()));
			}
			dataService.saveBatch(fileList);
		   }
		}
	}
	
	/**
	 * Reports whether a news item has newsImage rows, as {'result':'true'} or {'result':'false'}.
	 * A missing, empty or literal "null" mBizId writes no response at all.
	 */
	public void queryNewsFile(){
		String mBizId = MFormContext.getParameter("mBizId");
		if(mBizId!=null && mBizId.length()>0 && !"null".equals(mBizId)){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String hql = "select count(*) from office.info.news.newsImage where mBizId = '"
		+ escapeLiteral(mBizId)
		+ "'";
		List list = dataService.queryList(hql, null);
		Object result = null;
		String num = "";
		if(list!=null && list.size()>0){
			result = list.get(0);
			if(result !=null){
				num = result.toString();
			}
		}
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer writer = null;
		try{
            writer = response.getWriter();	            
            // Only the exact count "0" gives false. An empty query result leaves num as "", which
            // also answers true.
            if( "0".equals(num)){
            	writer.write("{'result':'false'}");
            }else{
            	writer.write("{'result':'true'}");
	        }
            writer.close();
	    }catch (IOException e){
	          e.printStackTrace();
        }
	}
	}
	
		
	/**
	 * Builds the access filter matched against documentDetail rows. The user id matches type 1,
	 * each department type 2, each role type 3, and each position, as an MFRole with a limit
	 * department and role, type 4; every alternative is joined by OR. For example, user u1 and
	 * department d1 give ( ( userId ='u1' AND type =1 ) OR ( depId ='d1' AND type =2 ) ). All
	 * three lists must be non-null.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position)
  	   throws MFFoundationException
  	{
  	  List totalRoleIds = new ArrayList();
  	  totalRoleIds.addAll(roleId);
  	  StringBuffer sql = new StringBuffer();
  	  sql.append(" ( ( userId ='" + userId + "' AND type =1");
  	  sql.append(" ) ");
  	  StringBuffer groupCriteria = new StringBuffer();
  	  for (int i = 0; i < depId.size(); i++) {
  	    String depid = (String)depId.get(i);
  	    if (groupCriteria.length() > 0) {
  	      groupCriteria.append(" OR ");
  	    }
  	    groupCriteria.append(" ( depId ='" + depid + "' AND type =2");
  	    groupCriteria.append(" ) ");
  	  }
  	  StringBuffer titleCriteria = new StringBuffer();
  	  for (int i = 0; i < totalRoleIds.size(); i++) {
  	    String roleId1 = (String)totalRoleIds.get(i);
  	    if (titleCriteria.length() > 0) {
  	      titleCriteria.append(" OR ");
  	    }
  	    titleCriteria.append(" ( roleId ='" + roleId1
  	      + "' AND type=3");
  	    titleCriteria.append(" ) ");
  	  }
  	  StringBuffer positionCriteria = new StringBuffer();
  	  for (int i = 0; i < position.size(); i++) {
  	    MFRole postion1 = (MFRole)position.get(i);
  	    if (positionCriteria.length() > 0) {
  	      positionCriteria.append(" OR ");
  	    }
  	    positionCriteria.append(" ( depId ='" + postion1.getLimitDepId()
  	      + "' AND roleId='" + postion1.getRoleId() + "' AND type =4 ");
  	    positionCriteria.append(" ) ");
  	  }
  	  // Each group is added only when it has entries, so an empty list never leaves a dangling OR.
  	  if (depId.size() >= 1) {
  	    sql.append(" OR ");
  	    sql.append(groupCriteria.toString());
  	  }
  	  if (totalRoleIds.size() >= 1) {
  	    sql.append(" OR ");
  	    sql.append(titleCriteria.toString());
  	  }
  	  if (positionCriteria.length() > 0) {
  	    sql.append(" OR ");
  	    sql.append(positionCriteria.toString());
  	  }
  	  sql.append(" ) ");
  	  return sql.toString();
  	}
	
	
	
	/**
	 * Files the news items in newsId under the archive node positionId. Each item gets a new
	 * ArchiveInsInfo row that points back to it, and the items are then flagged isFilePosition=1.
	 * The target is looked up as an ArciveType first, then as an ArchiveInsInfo. The flag update
	 * and the "true" response run whenever matching news exist, even if neither lookup found a
	 * row.
	 */
	public void save2SelectedPosition(){
		DataService ds = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
	    String positionId = request.getParameter("positionId");
	    String newsIds = request.getParameter("newsId");
	    if(positionId!=null && positionId.trim().length()>0 && newsIds!=null && newsIds.trim().length()>0){
	    	String[] newsIdArr = newsIds.split(",");
	    	String condition = this.getCondition(newsIdArr);
	    	DataObject position1 = ds.load("office.archive.document.ArciveType", positionId);
	    	DataObject position2 = null;
	    	if(position1 == null){
	    		position2 = ds.load("office.archive.document.ArchiveInsInfo", positionId);
	    	}
	    	List<DataObject> newsList = ds.queryList("from office.info.news.News where uuid in " + condition, null);
	    	if(newsList!=null && newsList.size()>0){
	    		for(DataObject news : newsList){
	    			String uuid = UUID.randomUUID().toString();
	    			//查询当前文档最大的cOrder，依次累加插入
	    			String hql = "select max(cOrder) from office.archive.document.ArchiveInsInfo";
	    			// Re-queried on each pass, so once the previous row has been saved the next
	    			// one gets the following number: a maximum of 10 gives 11, then 12.
	    			Object orderObj = ds.queryObject(hql, null);
	    			int index = 0;
	    			if(orderObj!=null){
	    				// Going through String.valueOf accepts whatever numeric type max()
	    				// returns; no rows leaves index at 0.
	    				index = Integer.valueOf(String.valueOf(orderObj));
	    			}
	    			if(news!=null){
	    				if(position1 != null || position2 != null){
	    					DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo"); 
	    					data.set("archiveName", news.getString("name"));
	    					data.set("uuid", uuid);
	    					data.set("parentId",positionId);
	    					data.set("relativeArcId", news.getString("uuid"));
	    					data.set("type", 3);
	    					data.set("archiveType",3);
	    					data.set("status", 1);   				
	    					data.set("creatorId", CommonUtil.getCurUser());
	    					data.set("createDate", new Timestamp(new Date().getTime()));
	    					data.set("downLoadTimes",0);
	    					data.set("collectTimes",0);
	    					data.set("recTimes", 0);
	    					data.set("readTimes", 0);
	    					data.set("mainType",2);
	    					data.set("subType",4);
	    					data.set("deleteFlag",0);
	    				    index++;
	    				    data.set("cOrder", Integer.valueOf(index));	
	    					ds.save(data);
	    				}
	    			}
	    		}
	    		String hql = "update office.info.news.News set isFilePosition = 1 where uuid in "
    			+ condition;
    			ds.executeUpdate(hql, null);
	    		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
				toolMgr.responseJsonData("true");
	    	}
	    }
	}
	

	/**
	 * Swaps cOrder between two NewsTemp rows named by curUuid and preUuid. The values are read as
	 * strings and parsed back, so a row whose cOrder is null throws NumberFormatException before
	 * anything is updated.
	 */
	public void moveUpNewsTemplate(){
		DataService service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		if(curUuid == null || preUuid == null){
			return;
		}
		DataObject curObj = service.load("office.info.news.NewsTemp", curUuid);
		String curOrder = curObj.getString("cOrder");
		DataObject preObj = service.load("office.info.news.NewsTemp", preUuid);
		String preOrder = preObj.getString("cOrder");
		curObj.set("cOrder", Integer.valueOf(preOrder));
		service.update(curObj);
		preObj.set("cOrder", Integer.valueOf(curOrder));
		service.update(preObj);
	}
	
	/**
	 * Mirror of moveUpNewsTemplate with nextUuid; the current row is updated before the
	 * neighbouring one.
	 */
	public void moveDownNewsTemplate(){
		DataService service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		if(curUuid == null || nextUuid == null){
			return;
		}
		DataObject curObj = service.load("office.info.news.NewsTemp", curUuid);
		String curOrder = curObj.getString("cOrder");
		DataObject nextObj = service.load("office.info.news.NewsTemp", nextUuid);
		String nextOrder = nextObj.getString("cOrder");
		curObj.set("cOrder", Integer.valueOf(nextOrder));
		service.update(curObj);
		nextObj.set("cOrder", Integer.valueOf(curOrder));
		service.update(nextObj);
	}
	
	/**
	 * Same swap for plates (newsTemplate rows), keeping the order that getFirstNewsPlateFlowId
	 * sorts on.
	 */
	public void moveUpNewsPlate(){
		DataService service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		if(curUuid == null || preUuid == null){
			return;
		}
		DataObject curObj = service.load("office.info.news.newsTemplate", curUuid);
		String curOrder = curObj.getString("cOrder");
		DataObject preObj = service.load("office.info.news.newsTemplate", preUuid);
		String preOrder = preObj.getString("cOrder");
		curObj.set("cOrder", Integer.valueOf(preOrder));
		service.update(curObj);
		preObj.set("cOrder", Integer.valueOf(curOrder));
		service.update(preObj);
	}
	
	/**
	 * Plate swap with the following row, named by nextUuid. Missing parameters return without
	 * changes.
	 */
	public void moveDownNewsPlate(){
		DataService service = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		if(curUuid == null || nextUuid == null){
			return;
		}
		DataObject curObj = service.load("office.info.news.newsTemplate", curUuid);
		String curOrder = curObj.getString("cOrder");
		DataObject nextObj = service.load("office.info.news.newsTemplate", nextUuid);
		String nextOrder = nextObj.getString("cOrder");
		curObj.set("cOrder", Integer.valueOf(nextOrder));
		service.update(curObj);
		nextObj.set("cOrder", Integer.valueOf(curOrder));
		service.update(nextObj);
	}
	
}

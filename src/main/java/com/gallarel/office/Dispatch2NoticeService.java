/*
 * Publishes a dispatched flow document as a notice. dispatch2Notice reads the flow record named by
 * the mFlowBizId request parameter. For type "1" it saves a notice, then saveNoticeArea and
 * getSecInfoList turn the areaUuid recipient spec into documentDetail visibility rows and message
 * each resolved user. Finally the flow's main attachments are copied into the notice folder with
 * NoticeFile records. The result reaches the client as a short status string through ToolMgr.
 */
package com.gallarel.office;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class Dispatch2NoticeService{
	
	/**
	 * Reports hasNoId for a blank mFlowBizId, formData when no flow record exists, system when
	 * anything in the try block throws, and true otherwise. It also reports true when the type is
	 * not "1" and nothing is published. The catch removes nothing written before the failure.
	 */
	public void dispatch2Notice(){
		String mFlowBizId = MFormContext.getParameter("mFlowBizId");
		String plateId = MFormContext.getParameter("plateId");
		String areaName = MFormContext.getParameter("areaName");
		String areaId = MFormContext.getParameter("areaUuid");
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		
		try {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			if(mFlowBizId != null && mFlowBizId.trim().length() > 0){
				DataObject formData = dataService.load("office.flow.MoFlowBizInfo", mFlowBizId);
				DataObject docFormData = dataService.load("office.document.common.DocInstanceBO", mFlowBizId);
				
				if(formData != null){
					String type = formData.getString("type");
					String mBizId = formData.getString("uuid");
					String title = "";
					// Both entities share the id mFlowBizId; the document instance's title is used
					// when that entity exists.
					if(docFormData != null){
						title = docFormData.getString("title");
					}else{
						title = formData.getString("title");
					}
					String subjectItems = formData.getString("subjectItems");
					MFUser curUser = MFormContext.getUser();
					String pubName = curUser.getUserName();
					String pubId = curUser.getUserId();
					List depIds = curUser.getDepIds();
					String pubDep = null;
					String pubDepName = null;
					// Only the user's first department is used as the publisher department, and
					// its fields are set on the notice only when its name is also found.
					if(depIds!= null && depIds.size() > 0){
						pubDep = (String) depIds.get(0);
						String hql = "select depName from foundation.org.Department where sequenceId='"+quoteLiteral(pubDep)+"'";
						Object obj = dataService.queryObject(hql, null);
						if(obj != null){
							pubDepName = obj.toString();
						}
					}
					// The flow record's uuid is kept to find its attachments, while the notice
					// itself gets a new random mBizId.
					if("1".equals(type) && mBizId != null && mBizId.trim().length() > 0){
						HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
						String webContextPath = request.getContextPath();
						String majorUnit = formData.getString("majorUnit");
						DataObject data = CommonServiceHelper.createDataObject("office.info.notice.notice");
						String newMBizId = UUID.randomUUID().toString();
						String url = webContextPath+"/DownLoadFileServlet?mFlowBizId="+mFlowBizId+"&isDispatchDoc=true";
						String contentStr =	"<a href='"+url+"'>"+title+"</a>";
						//--------------------save notice
						data.set("mBizId",newMBizId);
						data.set("name",title);
						data.set("pubCode",pubId);
						data.set("pubName",pubName);
						data.set("status",1);
						data.set("print",false);
						if(pubDep != null && pubDepName != null){
							data.set("pubDep",pubDep);
							data.set("pubDepName",pubDepName);
						}
						// Order is one past the highest cOrder among notices whose uuid equals
						// plateId, the same uuid given to this notice; e.g. a maximum of 4 gives
						// 5. A null result leaves cOrder unset.
						String orderHql = "select max(cOrder) from office.info.notice.notice where uuid ='"+quoteLiteral(plateId)+"'";
						Object order = dataService.queryObject(orderHql, null);
						if(order != null){
							data.set("cOrder",Integer.valueOf(order.toString())+1);
						}
						data.set("area",areaName);
						data.set("time",new Timestamp(new Date().getTime()));
						data.set("pubDate",new Timestamp(new Date().getTime()));
						data.set("top",1);
						data.set("publisher",true);
						data.set("auditDate",new Timestamp(new Date().getTime()));
						data.set("isFilePosition",0);
						data.set("read",true);
						data.set("readTimes",0);
						data.set("uuid",plateId);
						data.set("content",mFlowBizId.getBytes());
						dataService.saveOrUpdate(data);
						
						// Rows come back unsaved and keyed by newMBizId, after the messages were
						// already sent, and are stored in one batch only when there is at least
						// one.
						List<DataObject> secDataList = saveNoticeArea(areaId, newMBizId,mFlowBizId, title);
						if(secDataList != null && secDataList.size() > 0){
							dataService.saveBatch(secDataList);
						}
						
						//--------------------save noticeFile
						String fileHql = "from office.common.attach.FileBO where mFlowBizId='"+quoteLiteral(mBizId)+"' and mainType=1";
						List fileList = dataService.queryList(fileHql, null);
						if(fileList != null && fileList.size() > 0){
							String uploadPath = MFormContext.getFormProperties().getFileUploadPath().replace("$", "");
							Iterator it = fileList.iterator();
							while(it.hasNext()){
								DataObject fileDataObj = (DataObject) it.next();
								String fileType = fileDataObj.getString("fileType");
								String endName="";
								if(fileType !=null && !"".equals(fileType)){
									endName = "." + fileType;
								}
								// Copies go from <upload>/flow/<FileBO uuid>.<fileType> to
								// <upload>/notice/<new uuid>.<fileType>, with no extension when
								// fileType is empty; any $ is removed from the upload path first.
								File file = new File(uploadPath+"/flow/"+fileDataObj.getString("uuid")+endName);
								File noticeDirFile = new File(uploadPath+"/notice");
								String newUuid = UUID.randomUUID().toString();
								if(!noticeDirFile.exists()){
									noticeDirFile.mkdirs();
								}
								File newFile = null;
								newFile = new File(noticeDirFile+"/"+newUuid+endName);
								if(!newFile.exists()){
									newFile.createNewFile();
									FileInputStream fileIn = null;
									FileOutputStream fileOut = null;
									try {
										fileIn = new FileInputStream(file);
										fileOut = new FileOutputStream(newFile);
										byte[] b = new byte[1024];
										int num = 0;
										while ((num = fileIn.read(b)) != -1){
											fileOut.write(b, 0, num);
										}
									} catch (FileNotFoundException e) {
										// A missing source is only logged, leaving an empty target
										// file; the NoticeFile below is still saved because its
										// content is taken from the stored FileBO bytes.
										e.printStackTrace();
									} finally{
										if(fileIn != null){
											fileIn.close();
										}
										if(fileOut != null){
											fileOut.close();
										}
									}
								}
								// The NoticeFile reuses the disk copy's uuid and links to the
								// notice through its mBizId.
								DataObject noticeFile = CommonServiceHelper.createDataObject("office.info.notice.NoticeFile");
								noticeFile.set("fileName", fileDataObj.getString("fileName"));
								noticeFile.set("fileSize", fileDataObj.getLong("fileSize"));
								noticeFile.set("fileType", fileDataObj.getString("fileType"));
								noticeFile.set("content", fileDataObj.getBytes("fileContent"));
								noticeFile.set("mBizId", data.getString("mBizId"));
								noticeFile.set("createdDate", fileDataObj.getDate("createdDate"));
								noticeFile.set("uuid", newUuid);
								dataService.save(noticeFile);
							}
						}
					}
					toolMgr.outputData("true");
				}else{
					toolMgr.outputData("formData");
				}
			}else{
				toolMgr.outputData("hasNoId");
			}
		} catch (Exception e) {
			try {
				toolMgr.outputData("system");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	/**
	 * Doubles single quotes for use inside a quoted HQL literal, e.g. O'Neil becomes O''Neil; null
	 * stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * With a non-empty spec, detail rows already keyed by the notice id are deleted first; a null
	 * or empty spec falls back to the id from CommonUtil.getOrgRootAuthId.
	 */
	private List<DataObject> saveNoticeArea(String allIds, String uuid,String mFlowBizId,String titleName) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List<DataObject> secDataList = null;
		if (allIds != null && allIds.length() > 0) {
			String deletehql = "delete from office.archive.document.documentDetail where mBizId='"+uuid+"'";
			dataService.executeDelete(deletehql, null);
			secDataList=getSecInfoList(uuid,allIds,mFlowBizId,titleName);
		} else {
			secDataList=getSecInfoList(uuid,CommonUtil.getOrgRootAuthId(),mFlowBizId,titleName);
		}
		return secDataList;
	}
	/**
	 * Each ';'-separated entry is "ids:type", or bare ids meaning type 1; e.g. "d7:2;u3" yields a
	 * department row for d7 and a user row for u3. A non-numeric type throws NumberFormatException
	 * to the caller. A type outside 1 to 4 still yields a row holding only type and mBizId.
	 */
	private List<DataObject> getSecInfoList(String id,String allIds,String mFlowBizId,String titleName) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		List userList = new ArrayList();
		Connection orgConn = DBHelper.getConnection();
		IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
		if(secInfoIds != null && secInfoIds.length>0){
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if(secInfos.contains(":")){
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				}else{
					ids = secInfos;
				}
				newObject.set("type", secType);
				switch(secType){
					case 1:
						newObject.set("userId", ids);	
						userList.add(ids);
						break;	
					case 2:
						newObject.set("depId", ids);
						List userIds;
						// The id root expands to every userId in UserInOrg instead of asking the
						// identity store.
						if(ids.equals("root")){
							userIds = new ArrayList();
							List users = dataService.queryList("from foundation.org.UserInOrg o", null);
							Iterator iter = users.iterator();
							while(iter.hasNext()){
								DataObject user = (DataObject)iter.next();
								String userId = user.getString("userId");
								userIds.add(userId);
							}
						}else{
							userIds = orgStore.getUserIdsInDep(ids,orgConn);
						}
						userList.addAll(userIds);
						break;
					case 3:
						newObject.set("roleId", ids);
						List userIds2 = orgStore.getUserIdsWithRole(ids,null,orgConn);
						userList.addAll(userIds2);
						break;
					case 4:
						// The ids must be "depId,roleId"; without a comma, reading index 1 throws
						// ArrayIndexOutOfBoundsException.
						newObject.set("depId", ids.split(",")[0]);
						newObject.set("roleId", ids.split(",")[1]);	
						List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1],orgConn);
						userList.addAll(userIds3);
						break;
				}
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
		}
		// remove duplicate user ids
		for(int m=0;m<userList.size()-1;m++){	   
		    // Removing later copies from the end keeps each user's first occurrence in order, e.g.
		    // [u1,u2,u1] becomes [u1,u2].
		    for(int j=userList.size()-1;j>m;j--){		   
		     if(userList.get(j).equals(userList.get(m))){
		     userList.remove(j);		   
		    }
		   }
		}
		MessageHelper helper = new MessageHelper();		
		StringBuffer url = new StringBuffer();
		url.append("/WordEditPage.rform?type=1&isInitLoad=1");		
		url.append("&flowBizId="+mFlowBizId);
		url.append("&isShowFile=1");		
		FormValue formValue = new FormValue();
		// The title joins the top department name, a fixed label and the notice title in 《》; the
		// link opens WordEditPage for this flow id with files shown.
		String title=formValue.getTopDepName()+"发布公告 : "+ "《" + titleName + "》";
		// Each distinct user gets one message from the current user, keyed by the notice id.
		for (Object userId : userList) {
			helper.addUserMessage((String) userId, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 1);
		}
		return dataList;
	}
	
}

/*
 * Backs an archive module in which folders and documents are ArchiveInsInfo records linked upward
 * by parentId, and the chain ends at a library key held as mBizId in ArciveType. Document content
 * lives in ArchiveDoc rows and attachments in ArchiveFile rows. The class also handles the recycle
 * bin, subscriptions, recommendations, favourites, recent reads, comments, sharing (ShareAuthBO)
 * and per-library permissions (documentDetail and DocPower). Methods build HQL or SQL text and run
 * it through a DataService looked up from MFormContext. Many read their inputs from the current
 * request and write a single-quoted JSON-like reply to the response writer. Sibling order is kept
 * in cOrder, which new rows mostly get as the current maximum plus one.
 */
package com.gallarel.office.archive.service;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.common.CommonHelper;
import com.gallarel.office.common.oplog.AuditInfoHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Holds no per-request fields. Every method works only from its arguments, the current request,
 * the current user from MFormContext and the DataService.
 */
public class ArchiveService extends BaseAction{
	/**
	 * The seven constants 0 to 6 are the message kinds that sendMessage2Follower switches on to
	 * choose a title. They only need to stay distinct from one another.
	 */
	private static final int ARC_CATA_NEW = 0;
	private static final int ARC_CATA_RE_NAME = 1;
	
	private static final int ARCHIVE_NEW = 2;
	private static final int ARCHIVE_UPDATE = 3;
	private static final int ARC_RE_NAME = 4;
	
	private static final int MOVE_ARCHIVE = 5;
	private static final int DEL_ARCHIVE  = 6;
	
	/**
	 * Looks up the service again on every call instead of caching it, so callers always get what
	 * MFormContext currently provides.
	 */
	private DataService getDataService(){
		return (DataService)MFormContext.getService("DataService");
	}
	
	/**
	 * 获取文档所在位置
	 * @param uuid
	 * @param flag
	 * @return
	 */
	public String getCurPosition(String uuid,String flag){
		// Builds a breadcrumb of the form fixed label plus "-Library-Folder-Document". It starts
		// from a document or folder uuid, or from a library uuid when flag is "type".
		String curPosition="";
		List<String> nodeList = new ArrayList<String>();
		if(!"type".equals(flag)){
			
			//flag 用来标识当前uuid 为分类还是归档文档
			String subTypeUuid = null;//记录当前文档的归档分类的id
			// Climbs the parentId chain, adding each node's name from leaf to root. The loop stops
			// at the first id that does not load as an ArchiveInsInfo, and subTypeUuid then holds
			// that id, which is used as the library key.
			while(uuid != null){
				DataObject dataObj = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
				if(dataObj != null){
					uuid = dataObj.getString("parentId");
					subTypeUuid = uuid;
					nodeList.add(dataObj.getString("archiveName"));
				}else{
					uuid = null;
				}
			}
			
			//根据归档分类id,获取归档目录名称
			DataObject dataObj = getDataService().load("office.archive.document.ArciveType", subTypeUuid);
			String name = dataObj.getString("name");
			nodeList.add(name);
		}
		else{
			//如果是归档目录的uuid
			DataObject dataObj = getDataService().load("office.archive.document.ArciveType", uuid);
			if(dataObj != null){
				curPosition = "-"+dataObj.getString("name");
			}
		}
		
		//拼接当前位置字符串
		if(nodeList != null && nodeList.size()>0){
			// Each pass prepends the name and then a dash, which turns the leaf-first list into a
			// root-first path. For [D, F, L]: "-D", then "-F-D", then "-L-F-D".
			for(String node : nodeList){
				curPosition = node+curPosition;
				curPosition = "-"+curPosition;
			}
		}
		// The fixed Chinese label comes before the whole path, so the result is never empty, even
		// when nothing was found.
		curPosition = "文档中心" + curPosition;
		return curPosition;
	}
	
	/**
	 * 返回当前用户下一级所有的文档操作权限
	 * @return
	 * {'addAble':'','editAble':'','deleteAble':'','baseInfoAble':'','detailInfoAble':'',
	 * 'downLoadAble':'','printDocAble':'','commentAble':'',...}
	 */
	public String getAllOperatAuths(String uuid,String flag){//flag 用来标识uuid ，是文档的还是分类的
		// Finds the library that a node belongs to, using the same parent walk as getCurPosition.
		// For flag "type" the uuid is taken as the library itself. parentId ends up as the last
		// parentId seen, which is the library key for a normal chain.
		String parentId = null;
		if(!"type".equals(flag)){
			
			//flag 用来标识当前uuid 为分类还是归档文档
			while(uuid != null){
				DataObject dataObj = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
				if(dataObj != null){
					uuid = dataObj.getString("parentId");
					parentId = uuid;
				}else{
					uuid = null;
				}
			}
		}else{
			// With flag "type" the caller passes the library key directly, so no walk is needed.
			parentId = uuid;
		}
		/***************************以上代码是为了获取当前对象的上级节点id记录在parentId中*******************/
		String result = null;
		
		/***************************以下代码是为了获取每一个部分的权限********************************/
		/***************************1.基本的增删改******************************/
		
		//获取当前用户的部门和角色信息
		String curUserId = this.getCurUser().getUserId();
		List<String> curUserDepIds = this.getCurUser().getTotalDepIds();
		List<String> curUserRoleIds = this.getCurUser().getTotalRoleIds();
		
		//将部分信息加入到查询语句中
		String depIdStr = this.getDepIdStr(curUserDepIds);
		String roleIdStr = this.getRoleIdStr(curUserRoleIds);
		
		// A null flag skips all permission work, and the method returns null. The query matches
		// documentDetail rows that grant this library to the user directly, or to any of the
		// user's departments or roles.
		if(flag != null){
			String secHql = "from office.archive.document.documentDetail where (userId = '"+curUserId+"'";
			if(depIdStr != null){
				secHql += " or depId in "+depIdStr;
			}
			if(roleIdStr != null){
				secHql += " or roleId in "+roleIdStr;
			}
			secHql += ") and mBizId='"+parentId+"'";
			List<DataObject> ArcTypeSecList = this.getDataService().queryList(secHql, null);
			// Collects the uId of every matching detail row as "('a','b')". DocPower rows are
			// keyed by the same value, because saveOrUpdateArchiveLibrary writes the DocPower uuid
			// into each detail's uId.
			StringBuffer uIds = new StringBuffer();//用以来操作将符合条件的上级节点的id 存入备用
			if(ArcTypeSecList != null && ArcTypeSecList.size() >0){ //上级节点在权限表中存在，且该用户所有权了权限
				uIds.append("(");
				for(DataObject archiveType:ArcTypeSecList){
					uIds.append("'");
					uIds.append(archiveType.getString("uId"));
					uIds.append("'");
					if(!archiveType.equals(ArcTypeSecList.get(ArcTypeSecList.size()-1))){
						uIds.append(",");
					}
				}
				uIds.append(")");
			}
			
			//根据上面的上级id 获取操作权限
			List<DataObject> archiveTypeAuthList = null;
			// The DocPower query runs only when at least one detail row matched. Otherwise
			// archiveTypeAuthList stays null and the method returns null.
			String hql ="from office.archive.document.DocPower where mBizId = '"+parentId+"'";
			if(uIds != null && uIds.length()>0){
				hql += " and uuid in "+uIds;
				archiveTypeAuthList = this.getDataService().queryList(hql, null);
			}
			// Each flag starts as "0" and can only be raised to "1". Later rows never lower a
			// flag.
			String addAble = "0";
			String editAble = "0";
			String deleteAble = "0";
			String baseInfoAble = "0";
			String detailInfoAble = "0";
			String downLoadAble = "0";
			String printDocAble = "0";
			String commentAble = "0";
			// The rows are merged as a union of rights. If the first row's value is anything other
			// than "false", the flag becomes "1" at once. If the first row's value is "false", the
			// flag becomes "1" only when a later row holds a different value. Example: add values
			// false, false gives "0"; false, true gives "1"; true, false gives "1".
			if(archiveTypeAuthList != null && archiveTypeAuthList.size()>0){//上级节点的权限表中有数据，并获取到了权限数据
				//说明存在多条权限，那么就需要对权限进行叠加
				DataObject auth0 = archiveTypeAuthList.get(0);
				String add = auth0.getString("add");
				String edit = auth0.getString("edit");
				String delete = auth0.getString("delete");
				String baseInfo = auth0.getString("baseInfo");
				String detailInfo = auth0.getString("detailInfo");
				String downLoad = auth0.getString("downLoad");
				String printDoc = auth0.getString("printDoc");
				String comment = auth0.getString("comment");
				// The loop starts at index 0, so the first row is compared with itself. That
				// comparison can only raise a flag through the "not false" branch.
				for(int i = 0;i<archiveTypeAuthList.size();i++){
					DataObject auth = archiveTypeAuthList.get(i);
					if("0".equals(addAble) && "false".equals(add)){
						if(!add.equals(auth.getString("add"))){
							addAble = "1";
						}
					}else{
						addAble = "1";
					}
					
					if("0".equals(editAble) && "false".equals(edit)){
						if(!edit.equals(auth.getString("edit"))){
							editAble = "1";
						}
					}else{
						editAble = "1";
					}
					
					if("0".equals(deleteAble) && "false".equals(delete)){
						if(!delete.equals(auth.getString("delete"))){
							deleteAble = "1";
						}
					}else{
						deleteAble = "1";
					}
					
					if("0".equals(baseInfoAble) && "false".equals(baseInfo)){
						if(!baseInfo.equals(auth.getString("baseInfo"))){
							baseInfoAble = "1";
						}
					}else{
						baseInfoAble = "1";
					}
					
					if("0".equals(detailInfoAble) && "false".equals(detailInfo)){
						if(!detailInfo.equals(auth.getString("detailInfo"))){
							detailInfoAble = "1";
						}
					}else{
						detailInfoAble = "1";
					}
					
					if("0".equals(downLoadAble) && "false".equals(downLoad)){
						if(!downLoad.equals(auth.getString("downLoad"))){
							downLoadAble = "1";
						}
					}else{
						downLoadAble = "1";
					}
					
					if("0".equals(printDocAble) && "false".equals(printDoc)){
						if(!printDoc.equals(auth.getString("printDoc"))){
							printDocAble = "1";
						}
					}else{
						printDocAble = "1";
					}
					
					if("0".equals(commentAble) && "false".equals(comment)){
						if(!comment.equals(auth.getString("comment"))){
							commentAble = "1";
						}
					}else{
						commentAble = "1";
					}
				}
				
				//获取扩展权限
				String htmlAble = "0";
				String execlAble = "0";
				String officeAble = "0";
				String newFileAble = "0";
				String upLoadDoc = "0";
				String operLogAble = "0";
				String allowComment = "0";
				String newAuditAble = "0";
				String reNameAble = "0";
				String hisVersionAble = "0";
				String downLoadLogAble = "0";
				String readLogAble = "0";
				String updateAuditAble = "0";
				String queryTypeHql = "from office.archive.document.ArciveType where mBizId = '"+parentId+"'";
				DataObject dataObject = (DataObject)this.getDataService().queryObject(queryTypeHql, null);
				// These values are passed on exactly as stored, apart from openComment.
				if(dataObject != null){
					htmlAble = dataObject.getString("html");
					execlAble = dataObject.getString("excel");
					officeAble = dataObject.getString("office");
					newFileAble = dataObject.getString("newFile");
					upLoadDoc = dataObject.getString("upload");
					operLogAble = dataObject.getString("operationLog");
					allowComment = dataObject.getString("openComment");
					newAuditAble = dataObject.getString("newApproval");
					reNameAble = dataObject.getString("reName");
					hisVersionAble = dataObject.getString("recordHistory");
					downLoadLogAble = dataObject.getString("downLoad");
					readLogAble = dataObject.getString("readLog");
					updateAuditAble = dataObject.getString("editApprove");
					// Only openComment is turned from "true" into "1". The other extension flags
					// keep their stored text, such as "true" or "false".
					if("true".equals(allowComment)){
						allowComment = "1";
					}
				}
				// The keys and values use single quotes, so the reply is a JavaScript-style object
				// literal rather than strict JSON.
				result = "{'addAble':'"+addAble+"','editAble':'"+editAble+"',"+
				"'deleteAble':'"+deleteAble+"','baseInfoAble':'"+baseInfoAble+"',"+
				"'detailInfoAble':'"+detailInfoAble+"','downLoadAble':'"+downLoadAble+"',"+
				"'printDocAble':'"+printDocAble+"','commentAble':'"+commentAble+"',"+
				"'htmlAble':'"+htmlAble+"',"+"'execlAble':'"+execlAble+"',"+
				"'officeAble':'"+officeAble+"',"+"'newFileAble':'"+newFileAble+"',"+
				"'upLoadDoc':'"+upLoadDoc+"',"+"'operLogAble':'"+operLogAble+"',"+
				"'allowComment':'"+allowComment+"',"+"'newAuditAble':'"+newAuditAble+"',"+
				"'reNameAble':'"+reNameAble+"',"+"'hisVersionAble':'"+hisVersionAble+"',"+
				"'downLoadLogAble':'"+downLoadLogAble+"',"+"'readLogAble':'"+readLogAble+"',"+
				"'updateAuditAble':'"+updateAuditAble+"'}";
				
				return result;
			}
		}
		// Reached with null when flag is null or when no DocPower rows were found for the user.
		return result;
	}

	/**
	 * Turns role ids into a quoted HQL list. For example ["r1","r2"] becomes "('r1','r2')". A null
	 * or empty list returns null, and the caller then leaves out the role clause.
	 */
	private String getRoleIdStr(List<String> curUserRoleIds) {
		StringBuffer roleIdStr = new StringBuffer();
		if(curUserRoleIds != null && curUserRoleIds.size()>0){
			roleIdStr.append("(");
			for(String roleId:curUserRoleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(curUserRoleIds.get(curUserRoleIds.size()-1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
		}else{
			return null;
		}
		
		return roleIdStr.toString();
	}

	/**
	 * Builds the department-id list in the same "('a','b')" form. It returns null for a null or
	 * empty list, so the caller leaves out the department clause.
	 */
	private String getDepIdStr(List<String> curUserDepIds) {
		StringBuffer depIds = new StringBuffer();
		if(curUserDepIds != null && curUserDepIds.size()>0){
			depIds.append("(");
			for(String depId:curUserDepIds){
				depIds.append("'");
				depIds.append(depId);
				depIds.append("'");
				if(!depId.equals(curUserDepIds.get(curUserDepIds.size()-1))){
					depIds.append(",");
				}
			}
			depIds.append(")");
		}else{
			return null;
		}
		return depIds.toString();
	}

	/**
	 * The current user comes from MFormContext. getAllOperatAuths calls this three times in a row.
	 */
	private MFUser getCurUser(){
		return MFormContext.getUser();
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted literal. For example O'Neil
	 * becomes O''Neil. Null is returned unchanged.
	 */
	private String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 保存文档历史版本
	 */
	public void recordHistory() {
		// Makes a history snapshot of a document. The current content row (hisVerFlag 0) is copied
		// into a new ArchiveDoc with the same mBizId and hisVerFlag 1, and the current row is left
		// untouched. Nothing happens when the uuid parameter is blank, the document does not exist
		// or no current content row exists.
		String uuid = MFormContext.getParameter("uuid");
		if(uuid != null && uuid.trim().length()>0){
			DataObject archive = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
			if(archive != null){
				// Reads only the live content row. Earlier snapshots carry hisVerFlag 1 and are
				// not matched here.
				DataObject archiveDoc = (DataObject)getDataService()
						.queryObject("from office.archive.document.ArchiveDoc where mBizId = '"+uuid+"' and hisVerFlag = 0", null);
				if(archiveDoc != null){
					DataObject hisVersion = CommonServiceHelper.createDataObject("office.archive.document.ArchiveDoc");
					hisVersion.set("mBizId", uuid);
					hisVersion.set("hisVerFlag", 1);
					hisVersion.set("content", archiveDoc.getBytes("content"));
					hisVersion.set("creatorId", getCurUser().getUserId());
					hisVersion.set("creatorName", getCurUser().getUserName());
					hisVersion.set("lastModifyDate", new Timestamp(new Date().getTime()));
					hisVersion.set("createDate", new Timestamp(new Date().getTime()));
					getDataService().save(hisVersion);
				}
			}
		}
	}
	/**
	 * 判断是否显示查看历史版本按钮
	 * @return true,显示查看历史版本按钮
	 */
	public boolean showHisVersionButton() {
		// Returns true when at least one snapshot (hisVerFlag 1) exists for the document.
		// getHisCount counts the same rows.
		String uuid = MFormContext.getParameter("uuid");
		if(uuid != null && uuid.trim().length()>0){
			String hql = "from office.archive.document.ArchiveDoc where mBizId = '"+uuid+"' and hisVerFlag = 1";
			List dataList = getDataService().queryList(hql, null);
			if(dataList != null && dataList.size()>0){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	/**
	 * 保存归档文件或分类信息，重命名归档文件或分类，保存归档文档内容
	 * @param archiveObj
	 * @param content
	 * @param saveFlag 是否为重命名
	 * @param operateLogAble
	 */
	public void saveOrUpdateArchiveAndContent(DataObject archiveObj, String content, String saveFlag, String operateLogAble) {
		
		//---记录操作日志---
		String operArcLogDesc = "";
		//---------------
		MFUser curUser= MFormContext.getUser();
		// Saves a folder or a document. Records with type "2" are folders: they are renamed when
		// the uuid already loads and created otherwise. For documents, saveFlag chooses the
		// action: "reName" changes only the name, "update" changes the stored record and its
		// content, and any other value, including null, creates a new record. An audit entry is
		// written at the end.
		String curUserId = curUser.getUserId();
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		// A non-blank operLogAble request parameter overrides the operateLogAble argument.
		String operLogAble = request.getParameter("operLogAble");
		if(operLogAble != null && operLogAble.trim().length()>0){
			operateLogAble = operLogAble;
		}
		if(archiveObj != null){
			// The folder path checks existence by loading the incoming uuid. A missing record
			// means a new folder.
			if("2".equals(archiveObj.getString("type"))){//归档分类
				String messageFlag = "0";//0表示新增，1表示重命名
				String uuid = archiveObj.getString("uuid");//找不到记录则说明是新增
				DataObject archiveFolder = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
				// Only the new name is copied onto the loaded record that is updated. The modifier
				// fields are set on the incoming object, which this branch does not save.
				if(archiveFolder != null){
					operArcLogDesc = "重命名文档夹"+archiveObj.getString("archiveName");

					String reName = archiveObj.getString("archiveName");
					archiveFolder.set("archiveName", reName);
					archiveObj.set("modiforId", curUserId);
					archiveObj.set("modifyDate", new Timestamp(new Date().getTime()));
					getDataService().update(archiveFolder);
				}else{
					//获取当前cOrder 的索引
					String indexHql = " from  office.archive.document.ArchiveInsInfo where  cOrder = "
						+"(select max(cOrder) from office.archive.document.ArchiveInsInfo where parentId='"
						+archiveObj.getString("parentId")+"')" +
						" and parentId='"+archiveObj.getString("parentId")+"'";
					// Finds the sibling whose cOrder equals the largest cOrder under the same
					// parent, and places the new folder after it. Siblings at 0, 1 and 4 give 5. A
					// parent with no children gives 0.
					DataObject dataObj = (DataObject)this.getDataService().queryObject(indexHql, null);
					int index = 0;
					if(dataObj != null){
						// One more than the current maximum puts the new node last in sibling
						// order.
						index = dataObj.getInt("cOrder")+1;
					}
					
					archiveObj.set("cOrder", index);
					archiveObj.set("deleteFlag", 0);
					archiveObj.set("modiforId", curUserId);
					archiveObj.set("modifyDate", new Timestamp(new Date().getTime()));
					operArcLogDesc = "新增了文档夹"+archiveObj.getString("archiveName");

					getDataService().save(archiveObj);
				}
			}else{//归档文件保存
				// Every document save except "reName" recomputes the size and may write the
				// content.
				if(!"reName".equals(saveFlag)){//编辑或新增时需要保存内容
					String uuid = archiveObj.getString("uuid");
					archiveObj.set("modiforName", curUser.getUserName());
					archiveObj.set("modiforId", curUserId);
					archiveObj.set("modifyDate", new Timestamp(new Date().getTime()));
					String hql  = "from office.archive.document.ArchiveDoc where mBizId = '"+uuid+"'";
					DataObject contentObject = (DataObject)this.getDataService().queryObject(hql, null);
					// The size is in kilobytes, rounded to at most two decimals by "#.##". For
					// example 1500 characters gives 1.46484375, stored as 1.46. When content is
					// given, the size counts characters, not encoded bytes.
					float len = 0;
					
					if(content != null){
						len = (float) (content.length()/1024.0);
						DecimalFormat df = new DecimalFormat("#.##");
						archiveObj.set("archiveSize", Float.parseFloat(df.format(len)));
					}else{
						DecimalFormat df = new DecimalFormat("#.##");
						// With no new content, the size comes from the stored content bytes, or 0
						// if no content row exists.
						byte[] docContent = contentObject != null ? contentObject.getBytes("content") : new byte[0];
						len = (float) (docContent.length/1024.0);
						archiveObj.set("archiveSize", Float.parseFloat(df.format(len)));
					}
					archiveObj.set("deleteFlag", 0);
					archiveObj.set("mainType", 1);
					archiveObj.set("status", 1);
					
					// Anything other than "update" here means a new document, which gets the next
					// cOrder among its siblings.
					if(!"update".equals(saveFlag)){
						//获取当前cOrder 的索引
							String indexHql = " from  office.archive.document.ArchiveInsInfo where  cOrder = "
								+"(select max(cOrder) from office.archive.document.ArchiveInsInfo where parentId='"
								+archiveObj.getString("parentId")+"')" +
								" and parentId='"+archiveObj.getString("parentId")+"'";
							DataObject dataObj = (DataObject)this.getDataService().queryObject(indexHql, null);
							int index = 0;
							if(dataObj != null){
								index = dataObj.getInt("cOrder")+1;
							}	
						archiveObj.set("cOrder", index);
						archiveObj.set("createorName", curUser.getUserName());
						operArcLogDesc = "新增了文档"+archiveObj.getString("archiveName");

						getDataService().save(archiveObj);
						
					}else{//更新归档文件
						// An update changes the stored record rather than archiveObj. Name,
						// modifier, size and status fields are copied across, and len is the size
						// computed above.
						DataObject oldData = getDataService().load("office.archive.document.ArchiveInsInfo", archiveObj.getString("uuid"));
						if(oldData != null){
							oldData.set("archiveName", archiveObj.getString("archiveName"));
							oldData.set("modiforName",curUser.getUserName());
							oldData.set("modiforId", curUserId);
							oldData.set("modifyDate", new Timestamp(new Date().getTime()));
							//更新文档的内容大小信息
							DecimalFormat df = new DecimalFormat("#.##");
							oldData.set("archiveSize", Float.parseFloat(df.format(len)));
							oldData.set("deleteFlag", 0);
							oldData.set("mainType", 1);
							oldData.set("status", 1);
						}
						operArcLogDesc = "更新了文档"+archiveObj.getString("archiveName");
						
						getDataService().update(oldData);
					}

					
					//保存内容
					int type = archiveObj.getInt("type");
					int archiveType = archiveObj.getInt("archiveType");
					byte[] htmlContent = null;
					// Encoded with the platform default charset. getArchiveContent decodes with
					// the same default, so both must run on JVMs with the same setting.
					if(content != null){
						htmlContent = content.getBytes();
					}else{
						htmlContent = new byte[0];
					}
					// Updates the content row found earlier by mBizId if there is one, and
					// otherwise creates it with hisVerFlag 0 as the live version.
					if(type == 1 && archiveType==3){//html新增时需要保存内容
						if(contentObject != null){//内容已经存在了
							contentObject.set("content", htmlContent);
							getDataService().update(contentObject);
						}else{
							DataObject contentObj = CommonServiceHelper.createDataObject("office.archive.document.ArchiveDoc");
							contentObj.set("mBizId", uuid);
							contentObj.set("hisVerFlag", 0);
							contentObj.set("creatorId", this.getCurUser().getUserId());
							contentObj.set("creatorName", this.getCurUser().getUserName());
							contentObj.set("content", htmlContent);
							getDataService().save(contentObj);
						}
					}
				}else if("reName".equals(saveFlag)){//重命名归档文件
					// Rename loads the stored record and changes only archiveName.
					String uuid = archiveObj.getString("uuid");
					String reName = archiveObj.getString("archiveName");
					DataObject oldArchive = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
					oldArchive.set("archiveName", reName);
					operArcLogDesc = "重命名文档"+archiveObj.getString("archiveName");

					getDataService().update(oldArchive);
				}
			}
		}
		

		// The audit entry is written for "1" or "true". The description stays empty if none of the
		// branches above set it.
		if(operateLogAble != null && operateLogAble.trim().length()>0 && ("1".equals(operateLogAble) 
				|| "true".equals(operateLogAble))){
			recordOperateArchiveLog(operArcLogDesc);
		}
		
	}
	/**
	 * 新增或重命名归档分类是判断名称是否重复
	 */
	public String isRepeatName(){
		// Checks whether a name is already taken. It writes {'result':true} when no ArchiveInsInfo
		// row has that name under the given parentId. It writes false when such a row exists or
		// the name is blank. Exceptions are only printed.
		PrintWriter out = null;
		try{
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			// The response uses the request's character encoding, so non-ASCII names are echoed
			// back in the same encoding.
			response.setCharacterEncoding(request.getCharacterEncoding());
			out = response.getWriter();
			//查询参数
			String parentId = request.getParameter("parentId");
			
			String type = request.getParameter("parentNodeId");
			String name = request.getParameter("name");
			
			// The name and parent are bound as parameters instead of being joined into the text.
			String sql = "select C_UUID from mo_archive_ins_info where C_ARCHIVE_NAME = ? and C_BIZ_ID = ?";
			if(name != null && name.trim().length()>0){
				Object obj = this.getDataService().querySqlValue(sql, new Object[]{name, parentId}, null);
				if(obj == null){
					out.write("{'result':true}");
				}else{
					out.write("{'result':false}");
				}
			}else{
				out.write("{'result':false}");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 删除归档目录的时候，对应的操作
	 * @param archiveTypeUuid
	 */
	public void delArcTypeRelativeHandleArchive(String archiveTypeUuid){
		// Removes libraries together with everything filed under them. The keys come from the
		// argument or, when it is null, from the archiveTypeUuids request parameter.
		if(archiveTypeUuid == null){
			archiveTypeUuid = MFormContext.getParameter("archiveTypeUuids"); 
		}
		
		// The input looks like "('u1','u2')". Brackets, quotes and whitespace are stripped and the
		// rest is split on commas, so it becomes [u1, u2] and is bound as the typeIds list.
		if(archiveTypeUuid != null){
			//分类的uuid形如('uuid1','uuid2')，作为参数列表绑定
			Map<String, Object> typeIds = Collections.<String, Object>singletonMap("typeIds",
					Arrays.asList(archiveTypeUuid.replaceAll("[()'\\s]", "").split(",")));
			//删除当前文档分类下的权限
			String sqlSecurity  = "delete from mo_archive_security where C_M_BIZ_ID in (:typeIds)";
			// The security rows, library rows and shares are removed before the documents are
			// gathered. None of these steps depends on the order.
			this.getDataService().executeSql(sqlSecurity, typeIds, null);
			
			//删除归档分类
			String sql = "delete from office.archive.document.ArciveType where mBizId in (:typeIds)";
			this.getDataService().executeDelete(sql, typeIds);
			
			//删除共享分类所对应的共享
			String shareDeleteHql = "delete from office.archive.document.ShareAuthBO where archiveTypeUuid in (:typeIds)";
			this.getDataService().executeDelete(shareDeleteHql, typeIds);
			//查询当前分类下的所有归档文档
			String hql = "from office.archive.document.ArchiveInsInfo where parentId in (:typeIds)";
			// Finds the direct children of the libraries. getArchivesInCurArcType then walks down
			// every folder level from them.
			List<DataObject> list = this.getDataService().queryList(hql, typeIds);
			if(list != null && list.size()>0){
				StringBuffer str = new StringBuffer();

				//获取当前目录下所有关于文档的uuid
				getArchivesInCurArcType(list,str);
				// str ends with a comma after every id. The comma is cut off and the list is
				// wrapped, so "'a','b'," becomes "('a','b')".
				if(str!=null && str.toString().trim().length()>0 && str.toString().endsWith(",")){
					String result = str.toString().substring(0, str.toString().length()-1);
					result = "("+result+")";
					//删除所有归档文档
					String delHql = "delete from office.archive.document.ArchiveInsInfo where uuid in "+result;
					this.getDataService().executeDelete(delHql, null);
					
					// Attachments, content rows and child records are removed by relation before
					// the records themselves. The list already holds every descendant.
					String delFileHql = "delete from office.archive.document.ArchiveFile where relativeId in "+result;
					String delDocHql = "delete from office.archive.document.ArchiveDoc where mBizId	in "+result;
					String subHql = "delete from office.archive.document.ArchiveInsInfo where parentId in "+result;
					String hql2 = "delete from office.archive.document.ArchiveInsInfo where uuid in "+result;
					
					this.getDataService().executeDelete(delFileHql, null);
					this.getDataService().executeDelete(delDocHql, null);
					this.getDataService().executeDelete(subHql, null);
					this.getDataService().executeDelete(hql2, null);
					
				
				}
			}
			String DeleteHql = "delete from office.archive.document.ArciveType where mBizId in (:typeIds)";
			this.getDataService().executeDelete(DeleteHql, typeIds);
			
		}
	}
	/**
	 * @param list 归档文件列表
	 * @param str  获取当前分类下的所有归档文档
	 */
	private void getArchivesInCurArcType(List<DataObject> list,StringBuffer str) {
		// Walks the tree one level at a time. Every node's uuid is appended as "'uuid',", the
		// folders (type "2") are collected, and the call repeats on all children of those folders.
		// It stops at a level with no folders. Example: folder F with document D gives "'F','D',".
		List<DataObject> list1 = new ArrayList<DataObject>();
		for(DataObject obj:list){
			str.append("'");
			str.append(obj.getString("uuid"));
			str.append("'");
			str.append(",");
			String type = obj.getString("type");
			if("2".equals(type)){//目录
				list1.add(obj);
			}
		}
		// Only folders can have children, so documents do not start another query.
		if(list1 != null && list1.size()>0){//存在目录,则递归即可
			String uuids = "(";
			for(DataObject obj:list1){
				String nodeId = obj.getString("uuid");
				uuids +="'";
				uuids +=nodeId;
				uuids +="'";
				if(!obj.equals(list1.get(list1.size()-1))){
					uuids +=",";
				}
			}
			uuids +=")";
			if(uuids != null && uuids !="()"){
				String hql = "from office.archive.document.ArchiveInsInfo where parentId in "+uuids;
				List<DataObject> result = this.getDataService().queryList(hql, null);
				getArchivesInCurArcType(result, str);
			}
		}
	}


	/**
	 * 将选中的归档文档标记为删除，并放入回收站
	 */
	public void modifyDeleteFlag(){
		
		//获取传递到后台的uuid字符串
		String uuids = escapeSql(MFormContext.getParameter("uuids"));
		// Soft-deletes documents and puts them in the recycle bin. The comma-separated uuids have
		// their quotes doubled before they are placed in the queries.
		String operateLogAble = MFormContext.getParameter("operateLogAble");
		//---记录操作日志---
		String desc = "";
		//---------------
		MFUser curUser = MFormContext.getUser();
		List<String> uuidList = new ArrayList<String>();
		if(uuids != null){
			// Splitting even an empty string yields one element, so the list below is never empty.
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
			if(uuidArr != null && uuidArr.length>0){
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
					uuidList.add(uuid);
				}
				str.append(")");
				
				//修改删除标志
				String hql = "update office.archive.document.ArchiveInsInfo set deleteFlag=1 where uuid in "+str.toString()+" or parentId in "+str.toString();
				// Sets deleteFlag on the selected records and on their direct children only.
				// Deeper descendants are not changed.
				this.getDataService().executeUpdate(hql, null);
				
				//删除共享表对应的共享信息
				String shareDeleteHql = "delete from office.archive.document.ShareAuthBO where relativeUuid in "+str.toString();
				// Shares of the deleted items are removed outright. restore does not bring them
				// back.
				this.getDataService().executeDelete(shareDeleteHql, null);
				
				//将文档信息加入到回收站
				//获取删除文档的信息
				List<DataObject> archivesList = this.getDataService().queryList("from office.archive.document.ArchiveInsInfo where uuid in "+str.toString(), null);
				// Builds the audit text from the names joined by a full-width comma, followed by a
				// fixed suffix.
				StringBuffer nameStr = new StringBuffer();
				if(archivesList != null && archivesList.size()>0){
					for(DataObject archive:archivesList){
						nameStr.append(archive.getString("archiveName"));
						if(!archive.equals(archivesList.get(archivesList.size()-1))){
							nameStr.append("，");
						}
					}
				}
				desc = nameStr.toString()+"被删除了!";
				//过滤已在回收站中的文档的uuid
				List<DataObject> dataList = this.getDataService().queryList("from office.archive.document.RecycleBin where arcUuid in "+str.toString(),null);
				// Ids that already have a RecycleBin row are dropped, so deleting twice does not
				// create duplicate bin entries.
				StringBuffer ids = new StringBuffer();
				if(dataList != null && dataList.size() >0){
					// If every selected id is already in the bin, ids stays empty and no bin rows
					// are written.
					for(DataObject data:dataList){
						if(uuidList.contains(data.getString("arcUuid"))){
							uuidList.remove(data.getString("arcUuid"));
						}
					}
					if(uuidList != null && uuidList.size()>0){
						ids.append("(");
						for(String uuid:uuidList){
							ids.append("'");
							ids.append(uuid);
							ids.append("'");
							if(!uuid.equals(uuidList.get(uuidList.size()-1))){
								ids.append(",");
							}
						}
						ids.append(")");
					}
				}else{
					ids = str;
				}
				// With no existing bin rows, the original quoted list is used unchanged.
				if(ids != null && ids.toString().trim().length()>0){
					List<DataObject> archiveList = this.getDataService().queryList("from office.archive.document.ArchiveInsInfo where uuid in "+ids.toString(), null);
					List<DataObject> dustBinList = new ArrayList<DataObject>();
					if(archiveList != null && archiveList.size()>0){
						//查询当前用户最大的cOrder 值
						String hql1 = "select max(cOrder) from office.archive.document.RecycleBin where userId = '"+curUser.getUserId()+"'";
						// Bin order continues from this user's highest cOrder. A maximum of 7 and
						// two new items gives 8 and 9.
						Object obj = this.getDataService().queryObject(hql1, null);
						int index = 0;
						if(obj != null){
							index = Integer.valueOf(String.valueOf(obj));
						}
						// All new bin rows are saved in one batch after the loop.
						for(DataObject archive:archiveList){
							index++;
							DataObject newData = CommonServiceHelper.createDataObject("office.archive.document.RecycleBin");
							newData.setString("userId", curUser.getUserId());
							newData.setDate("date", new Timestamp(new Date().getTime()));
							newData.setString("arcUuid",archive.getString("uuid"));
							newData.setString("arcName", archive.getString("archiveName"));
							newData.setInt("cOrder", index);
							dustBinList.add(newData);
						}
						this.getDataService().saveBatch(dustBinList);
					}
				}
			}
		}
		// Unlike saveOrUpdateArchiveAndContent, only the exact value "1" turns on the audit entry
		// here.
		if(operateLogAble != null && operateLogAble.trim().length()>0 && "1".equals(operateLogAble)){
			recordOperateArchiveLog(desc);
		}
	}
	/**
	 * 从删除回收站恢复归档文档
	 *
	 * @param uuids
	 */
	public void restore(String uuids){
		
		// Undoes modifyDeleteFlag. It clears deleteFlag on the selected records and their direct
		// children, and removes their bin rows.
		if(uuids != null){
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
			if(uuidArr != null && uuidArr.length>0){
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
				
				//修改删除标志
				String hql = "update office.archive.document.ArchiveInsInfo set deleteFlag=0 where uuid in "+str.toString()+" or parentId in "+str.toString();
				// Like the soft delete, this reaches only one level of children through parentId.
				this.getDataService().executeUpdate(hql, null);
				
				//从回收站中清理数据
				String hql1 = "delete from office.archive.document.RecycleBin where arcUuid in "+str.toString();
				// Removing the bin rows takes the items out of the recycle bin list.
				this.getDataService().executeDelete(hql1, null);
			}else{
				return;
			}
		}else{
			return;
		}
	}
	
	/**
	 * 清空回收站
	 * @param uuids
	 */
	public void clearAllDustBin(String uuids){
		// Deletes recycle-bin items for good: their bin rows, attachments, content, direct
		// children and the records themselves.
		if(uuids != null){
			// An empty string still yields one element, so the deletes run with "('')".
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
				
				//从回收站中清空数据
				String hql = "delete from office.archive.document.RecycleBin where arcUuid in "+str.toString();
				// The bin rows go first, then related data, then the records.
				this.getDataService().executeDelete(hql, null);
				
				//将数据删除
				String delFileHql = "delete from office.archive.document.ArchiveFile where relativeId in "+str.toString();
				String delDocHql = "delete from office.archive.document.ArchiveDoc where mBizId	in "+str.toString();
				String subHql = "delete from office.archive.document.ArchiveInsInfo where parentId in "+str.toString();
				String hql2 = "delete from office.archive.document.ArchiveInsInfo where uuid in "+str.toString();
				
				// Children are matched by parentId only, so only direct children are removed.
				this.getDataService().executeDelete(delFileHql, null);
				this.getDataService().executeDelete(delDocHql, null);
				this.getDataService().executeDelete(subHql, null);
				this.getDataService().executeDelete(hql2, null);
				
		}
	}
	/**
	 * 彻底删除
	 * @param uuids
	 */
	public void deleteSelection(String uuids){
		// Runs the same permanent deletion as clearAllDustBin for the given comma-separated uuids.
		if(uuids != null){
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
				
				//从回收站中清空数据
				String hql1 = "delete from office.archive.document.RecycleBin where arcUuid in "+str.toString();
				this.getDataService().executeDelete(hql1, null);
				
				//将数据删除
				String delFileHql = "delete from office.archive.document.ArchiveFile where relativeId in "+str.toString();
				String delDocHql = "delete from office.archive.document.ArchiveDoc where mBizId	in "+str.toString();
				String subHql = "delete from office.archive.document.ArchiveInsInfo where parentId in "+str.toString();
				String hql = "delete from office.archive.document.ArchiveInsInfo where uuid in "+str.toString();
				
				this.getDataService().executeDelete(delFileHql, null);
				this.getDataService().executeDelete(delDocHql, null);
				this.getDataService().executeDelete(subHql, null);
				this.getDataService().executeDelete(hql, null);
				
		}
	}
	
	/**
	 * 保存与我相关的归档文档
	 */
	public void setConcern(){
		// Subscribes the current user to a document. The reply is {'result':false} if a
		// subscription already exists, true once one is saved, and '' if the document does not
		// exist. Nothing is written when the uuid parameter is blank.
		String uuid = MFormContext.getParameter("uuid");
		String result = "{'result':''}";
		if(uuid != null && uuid.trim().length()>0){
			//查询是否已经被关注
			DataObject concern = (DataObject)getDataService().queryObject("from office.archive.document.ArchiveSubscibe where arcUuid = '"+uuid+"' and userId = '"+MFormContext.getUser().getUserId()+"'", null);
			// An existing subscription row means the user already follows this document, so
			// nothing is saved.
			if(concern != null){
				result = "{'result':false}";
			}else{
				DataObject archive = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
				if(archive != null){
					MFUser curUser = MFormContext.getUser();
					// Subscription order is per user. It starts at 0 and otherwise is the user's
					// highest cOrder plus one.
					int index = 0;
					String hql = "select max(cOrder) from office.archive.document.ArchiveSubscibe where userId = '"+curUser.getUserId()+"'";
					Object obj = this.getDataService().queryObject(hql, null);
					if(obj != null){
						index = Integer.valueOf(String.valueOf(obj))+1;
					}
					DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveSubscibe");
					data.setString("userId", curUser.getUserId());
					data.setString("arcUuid", uuid);
					data.setString("arcName", archive.getString("archiveName"));
					data.setInt("cOrder", index);
					getDataService().save(data);
					result = "{'result':true}";
				}
			}
			//获取当前的response
			PrintWriter writer = null;
			// The reply is written and the writer closed, even when no row was saved.
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			response.setCharacterEncoding(request.getCharacterEncoding());
			
			try {
				writer = response.getWriter();
				writer.write(result);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * 从与我相关的列表中删除归档文档
	 * @param uuids
	 */
	public void cancelConcern(String uuids){
		// Deletes subscription rows for the listed documents. The delete has no userId condition,
		// so it removes the rows of every user who follows them.
		if(uuids != null){
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
				
				// arcUuid is matched against the quoted list, with no further filter.
				String hql = "delete from office.archive.document.ArchiveSubscibe where arcUuid in "+str.toString();
				this.getDataService().executeDelete(hql, null);
				
		}
	}
	
	
	/**
	 * 获取父节点为root下的所有节点的uuid
	 * @return
	 */
	private List<String> getRootList() {
		// Returns the mBizId of each library whose parent is 'root', or null when there are none.
		// getConcernedUserId stops climbing at these ids.
		String hql  = "from office.archive.document.ArciveType where parent = 'root'";
		List<DataObject> dataList = this.getDataService().queryList(hql, null);
		List<String> uuidList  = new ArrayList<String>();
		if(dataList != null && dataList.size()>0){
			for(DataObject data:dataList){
				uuidList.add(data.getString("mBizId"));
			}
			// A non-empty list is returned. An empty result becomes null instead.
			return uuidList;
		}else{
			return null;
		}
	}
	/**
	 * 发送消息给关注该文档的各个相关人员
	 * @param obj
	 * @param reName
	 * @param flag
	 */
	private void  sendMessage2Follower(DataObject obj,String reName,int flag){
		// Notifies subscribers of a document and of its ancestor folders. A title is built for the
		// message kind in flag and a read link is attached. One Message row is saved per collected
		// user id.
		if(obj != null){
			String uuid = obj.getString("uuid");
			List<String> userIdList = new ArrayList<String>();
			
			//根据归档文档的uuid查询到所以关注该文档的人,将人员信息放入userIdList中
			String hql = "from office.archive.document.ArchiveSubscibe where arcUuid='"+uuid+"'";
			// A null root list makes getConcernedUserId return at once, so no one is notified.
			List<String> rootList = getRootList();
			getConcernedUserId(uuid,userIdList,rootList);
			
			String messageTitle = "";
			String name  = obj.getString("archiveName");
			// The cases match the seven class constants. Any other flag leaves the title empty,
			// but the messages are still sent.
			switch(flag){
			case ARC_CATA_NEW:{
				messageTitle = "新建《"+name+"》文档夹";
			}
				break;
			case ARC_CATA_RE_NAME:{
				messageTitle = "文档夹《"+name+"》重命名为《"+reName+"》";
			}
				break;
			case ARCHIVE_NEW:{
				messageTitle = "新建《"+name+"》文档";
			}
				break;
			case ARCHIVE_UPDATE:{
				messageTitle = "文档《"+name+"》已经修改";
			}
				break;
			case ARC_RE_NAME:{
				messageTitle = "文档《"+name+"》重命名为《"+reName+"》";
			}
				break;
			case MOVE_ARCHIVE:{
				// For a move, the new parent's name is looked up first as a library and then as a
				// folder record.
				String parentId = obj.getString("parentId");
				String hql1 = "from office.archive.document.ArciveType where mBizId = '"+parentId+"'";
				String hql2 = "from office.archive.document.ArchiveInsInfo where uuid='"+parentId+"'";
				//获取当前归档分类节点
				DataObject parentNode = (DataObject)getDataService().queryObject(hql1, null);
				String folder = "";
				if(parentNode != null){
					folder = parentNode.getString("name");
				}else{
					// Used when the parent is a folder and not a library.
					parentNode = (DataObject)getDataService().queryObject(hql2, null);
					folder = parentNode.getString("archiveName");
				}
				
				messageTitle = "《"+name+"》已移动至"+folder+"下";
			}
				break;
			case DEL_ARCHIVE:{
				messageTitle = "《"+name+"》已删除";
			}
				break;
			}	
			
			//获取可以打开当前文档的url
			String url = getReadArchiveUrl(obj);
			// New messages are created as unread and without a reminder.
			int isRead = 0;
			int isRemind = 0;
			if(userIdList != null && userIdList.size()>0){
				List<DataObject> dataList = new ArrayList<DataObject>();
				// userIdList keeps duplicates, so a user who follows both a document and its
				// folder gets two messages.
				for(String userId:userIdList){
					DataObject msg = DataObjectHelper.getDataObjectOfEntity("com.gallarel.client.foundation.message.model.Message");
					msg.setString("userId", userId);
					msg.setString("subjectValue", messageTitle);
					msg.setString("contentValue", messageTitle);
					msg.setInt("isReaded", isRead);
					msg.setInt("isRemind", isRemind);
					msg.setDate("createdDate", new Date());
					msg.setString("urlValue", url);
					dataList.add(msg);
				}
				this.getDataService().saveBatch(dataList);
			}
		}
	}
	
	/**
	 * 获取可以打开阅读当前文档的url
	 * @param obj
	 * @return
	 */
	private String getReadArchiveUrl(DataObject obj) {
		// Chooses how a document is opened. mainType 1 is a filed document, 2 is a flow archive,
		// and any other value gives no link. Null or blank always becomes "".
		String url = null;
		if(obj != null){
			int mainType = obj.getInt("mainType");
			String piid = obj.getString("relativeId");
			// The switch has no default, so any other mainType leaves url null, which is then
			// turned into "".
			switch(mainType){
				case 1://归档文档
					url = getArchiveLookUrlByFlow(obj);
					break;
				case 2://流程归档
					url = getLookUrl(piid);
					break;
				
			}
		}
		// Callers can put the result straight into a message without checking for null.
		if(url != null && url.trim().length()>0){
			return url;
		}
		return "";
	}
	/**
	 * 获取归档文档url
	 * @param archiveInfo
	 * @return
	 */
	private String getArchiveLookUrlByFlow(DataObject archiveInfo) {
		// A document pushed in by a flow has its mBizId set to a MoFlowBizInfo key. It then opens
		// through the flow's template form. Otherwise it falls back to getArchiveUrl.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		//获取mbizId,检查是否由流程推送的归档文档
		String mBizId = archiveInfo.getString("mBizId");
		String url = "";
		// A blank mBizId means the document was filed directly and not by a flow.
		if(mBizId != null && mBizId.length()>0){//由流程推送的文档
			String hql = "from office.flow.MoFlowBizInfo where uuid='"+mBizId+"'";
			DataObject flowInfo = dataService.load("office.flow.MoFlowBizInfo", mBizId);
			if(flowInfo != null){//归档文档有对于的流程实例id
				String plateId = flowInfo.getString("plateId");
				String piid = flowInfo.getString("piid");
				DataObject templateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
				if(templateInfo != null){//归档文档存在模板id
					String formId  = templateInfo.getString("formUuid");
					String flowId = templateInfo.getString("flowUuid");
					String wordType = templateInfo.getString("wordType");
					// A template with no form falls back to a default form id.
					if(formId == null || formId.trim().length()==0){
						formId = "CkeditorList";
					}
					url = "/ViewForm.rform?formId="+formId+"&mFlowBizId="+mBizId+"&mBizId="+plateId+"&piid="+piid
							+"&pdid="+flowId+"&wordType="+wordType+"&matrix_view_flag=true&isInitLoad=1";
				}
			}else{
				// An mBizId that matches no flow record is handled like a directly filed document.
				int archiveType = archiveInfo.getInt("archiveType");
				String formId = "";
				String archiveUuid = archiveInfo.getString("uuid");
				String parentId = archiveInfo.getString("parentId");
					url = getArchiveUrl(archiveType, archiveUuid, parentId);
			}
	
		}else{
			int archiveType = archiveInfo.getInt("archiveType");
			String formId = "";
			String archiveUuid = archiveInfo.getString("uuid");
			String parentId = archiveInfo.getString("parentId");
				url = getArchiveUrl(archiveType, archiveUuid, parentId);
		}
		return url;
	}
	/**
	 * 根据文档参数返回归档文档的url
	 * @param archiveType
	 * @param archiveUuid
	 * @param parentId
	 * @return
	 */
	private String getArchiveUrl(int archiveType, String archiveUuid,
			String parentId) {
		// Builds the read link for a filed document. archiveType chooses the form: 1 or 2 for the
		// office reader, 3 for the HTML view, and 4 depends on the attachment's file type.
		String url = "";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String formId = "";
		// Any archiveType outside 1 to 4 leaves formId empty, but a URL is still built.
		switch(archiveType){
		case 1:
		case 2:
			formId = "ReadOfficePage";
			break;
		case 3:
			formId = "HtmlSubForm";
			break;
		// Attachments depend on the stored file type, and formId stays empty if no ArchiveFile row
		// exists.
		case 4:
			String hql1 = "from office.archive.document.ArchiveFile where relativeId='"+archiveUuid+"'";
			DataObject fileArchiveInfo = (DataObject)dataService.queryObject(hql1, null);
			if(fileArchiveInfo != null){
				String fileType = fileArchiveInfo.getString("fileType");
				// The check is case-sensitive here, unlike getFileArcType. "docx" or "xls" open in
				// the office reader, while "pdf" or "DOC" open as a plain file.
				if(fileType.contains("doc") || fileType.contains("xls") || fileType.contains("ppt")){//文件型办公文档
					formId =  "ReadOfficePage";
				}else{//附件型文档
					formId = "ReadFileArchivePage";
				}
			}
			break;
		}
		// The comment and download flags come from the parent as a library. For a document inside
		// a nested folder the parent is not a library, so both flags become empty.
		DataObject archiveTypeInfo = dataService.load("office.archive.document.ArciveType", parentId);
		String commentAble = "";
		String isDownLoad = "";
		if(archiveTypeInfo != null){
			commentAble = archiveTypeInfo.getString("openComment");
			isDownLoad = archiveTypeInfo.getString("downLoad");
		}
		url = "/ReadArchivePage.rform?formId="+formId+"&uuid="+archiveUuid+"&relativeId="+archiveUuid
				+"&parentId="+parentId;
		url = url+"&saveFlag=read&fileArcType=&viewFlag=true&iframewindowid=MainDialog&commentAble="+commentAble+
				"&isDownLoad="+isDownLoad;
		return url;
	}


	/**
	 * 根据流程实例id获取查阅文档的路径
	 * @param piid
	 * @return
	 */
	private String getLookUrl(String piid) {

		// Builds the view link for a flow archive from its process-instance id. A null piid gives
		// "".
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String url =  "";
		// The MoFlowBizInfo row found for this piid supplies the business key and template.
		if(piid != null){
			String hql = "from office.flow.MoFlowBizInfo where piid='"+piid+"'";
			DataObject dobj = (DataObject)dataService.queryObject(hql, null);
			
			String mFlowBizId = dobj.getString("uuid");
			String plateId = dobj.getString("plateId");
			String formId = "";
			String pdid = "";
			int wordType = 0;
			// With no template, a default form and a fixed process definition id are used.
			if(plateId == null || plateId.trim().length() ==0){
				formId = "CkeditorList";
				pdid = "testflow";
			}else{
				String hql2 = "from office.document.common.DocTemplateBO where mBizId='"+plateId+"'";
				DataObject object = (DataObject)dataService.queryObject(hql2, null);
				// A template with its own form uses that form. Otherwise wordType 1 or 2 picks the
				// Word page and any other value picks the default editor.
				if(object != null){
					int isContainForm = object.getInt("isContainForm");
					wordType = object.getInt("wordType");
					if(isContainForm ==1 ){
						String formUuid = object.getString("formUuid");
						formId = formUuid;
					}else{
						if(wordType == 1 || wordType == 2){
							formId = "WordPage";
						}else{
							formId = "CkeditorList";
						}
					}
					pdid = object.getString("flowUuid");
				}
			}
			// If the template record is missing, formId and pdid stay empty in the link.
			url = "/ViewForm.rform?formId="+formId+"&mBizId="+plateId+"&mFlowBizId="+mFlowBizId+"&pdid="+pdid+"&isInitLoad=1&matrix_view_flag=true";
		}
		return url;
	}
	
	/**
	 * 根据文档uuid获取所有关注该文档的用户id
	 * @param uuid
	 * @param userIdList
	 * @param rootList
	 */
	private void getConcernedUserId(String uuid,List<String> userIdList,List<String> rootList){
		//如果当前uuid是root 节点下的节点则停止
		if(rootList != null && rootList.size()>0){
			// Collects subscribers from this node up to, but not including, its library. Example:
			// document D in folder F in library L yields the followers of D and F, then stops when
			// the uuid equals L.
			if(!rootList.contains(uuid)){
					String hql1 = "from office.archive.document.ArchiveSubscibe where arcUuid='"+uuid+"'";
					//查询到所有关注该节点的用户列表
					List<DataObject> curArcConcernedList = this.getDataService().queryList(hql1, null);
					// Every subscription row adds its userId, even when that user is already in
					// the list.
					if(curArcConcernedList != null && curArcConcernedList.size()>0){
						for(DataObject curArcConcern:curArcConcernedList){
							userIdList.add(curArcConcern.getString("userId"));
						}
					}
					
					//查询到当前文档节点，并拿到当前节点的父节点
					String hql = "from office.archive.document.ArchiveInsInfo where uuid = '"+uuid+"'";
					DataObject curArc = (DataObject)this.getDataService().queryObject(hql, null);
					// Climbing stops when the node is missing or its parentId is blank.
					if(curArc != null){//文档节点存在
						String parentId = curArc.getString("parentId");
						if(parentId != null && parentId.trim().length()>0){
							//递归将当前uuid 替换为父级id 继续执行
							getConcernedUserId(parentId, userIdList, rootList);
						}
					}else{//文档节点不存在了
						return;
					}
					
				}else{
					return;
				}
		}else{
			return;
		}
		
	
	}
	/**
	 * 从当前目录移动归档文档到新目录下面
	 * @param parentId
	 * @param uuids
	 */
	public void moveArc2NewCata(String parentId,String uuids)
	{
		
		// Moves the listed records under a new parent. They are appended after the target's
		// current last child in the order of the query result.
		if(uuids != null && parentId != null){
			// Split always yields at least one element, so the "in" list is built even for an
			// empty string.
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
			if(uuidArr != null && uuidArr.length>0){
				//组装查询字符串
				str.append("(");
				for(int i=0;i<uuidArr.length;i++){
					String uuid=uuidArr[i];
					str.append("'");
					str.append(uuid);
					str.append("'");
					if(i<uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
			}
			
			// Only records that actually exist are moved. Unknown ids are simply not returned by
			// the query.
			String queryHql = "from office.archive.document.ArchiveInsInfo where uuid in "+str.toString();
			List<DataObject> objList = this.getDataService().queryList(queryHql, null);
			if(objList != null && objList.size()>0){
				boolean isAdmin  = false;//是否是管理员操作
				List<DataObject> newList = new ArrayList<DataObject>();
					//设置cOrder 的索引
					String indexHql = "from  office.archive.document.ArchiveInsInfo where  cOrder = "
						+"(select max(cOrder) from office.archive.document.ArchiveInsInfo where parentId='"
						+parentId+"')" +
						" and parentId='"+parentId+"'";
					// Numbering starts after the target's highest cOrder. A target at 3 with two
					// items moved in gives 4 and 5. An empty target starts at 0.
					DataObject maxObj = (DataObject)this.getDataService().queryObject(indexHql, null);
					int num = 0;
					if(maxObj != null){
						num = maxObj.getInt("cOrder")+1;
					}
					// All moved records are written in a single batch update.
					for(DataObject obj:objList){
						obj.set("cOrder", num++);
						obj.set("parentId", parentId);
						newList.add(obj);
					}
					getDataService().updateBatch(newList);
				for(DataObject object:newList){
					
				}
					
			}
		}
	}
	/**
	 * 直接获取归档文档的内容
	 * @param uuid
	 * @param hisVerFlag
	 * @return
	 */
	public String getArchiveContent(String uuid, String hisVerFlag){
		// Returns document content as text and also stores it in the "htmlContent" session
		// attribute. A blank uuid or a missing row returns null.
		if(uuid == null || uuid.length()<=0){
			return null;
		}else{
			String hql = "from office.archive.document.ArchiveDoc where mBizId = '"+uuid+"'";
			// By default the uuid is the document key (mBizId). With hisVerFlag "1" it is the uuid
			// of a snapshot row itself.
			if(hisVerFlag != null && hisVerFlag.trim().length()>0){
				if("1".equals(hisVerFlag)){
					hql = "from office.archive.document.ArchiveDoc where uuid = '"+uuid+"'";
					hql += " and hisVerFlag=1";
				}
			}
			DataObject obj = (DataObject)this.getDataService().queryObject(hql, null);
			if(obj != null){
				// The bytes are decoded with the platform default charset, matching how
				// saveOrUpdateArchiveAndContent encoded them.
				byte[] content = obj.getBytes("content");
				String str = new String(content);
				MFormContext.setSessionAttribute("htmlContent", str);
				return str;
			}else{
				return null;
			}
		}
	}
	public boolean hasFiles(String uuid){
		// Returns true when at least one ArchiveFile row refers to this uuid through relativeId.
		String hql  = "from office.archive.document.ArchiveFile where relativeId='"+uuid+"'";
		List objList = this.getDataService().queryList(hql, null);
		if(objList != null && objList.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 调整归档文档到上一级别
	 * @param curUuid
	 * @param preUuid
	 */
	public void moveArchiveUp(String curUuid,String preUuid){
		// Swaps the cOrder values of a record and the one before it. Both arguments are
		// overwritten by the curUuid and preUuid request parameters.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		// Whatever the caller passed is ignored from this point on.
		curUuid = request.getParameter("curUuid");
		preUuid = request.getParameter("preUuid");
		
		if(curUuid != null && preUuid != null){
			DataObject curObj = this.getDataService().load("office.archive.document.ArchiveInsInfo", curUuid);
			String curOrder = curObj.getString("cOrder");
			
			DataObject preObj = this.getDataService().load("office.archive.document.ArchiveInsInfo", preUuid);
			String preOrder = preObj.getString("cOrder");
			
			//交换当前记录和上个记录的cOrder
			curObj.set("cOrder", Integer.valueOf(preOrder));
			// Example: current 5 and previous 4 become 4 and 5. The two updates are separate
			// calls.
			this.getDataService().update(curObj);
			
			preObj.set("cOrder", Integer.valueOf(curOrder));
			this.getDataService().update(preObj);
		}
	}
	
	/**
	 * 调整归档文档到下一级别
	 * @param curUuid
	 * @param nextUuid
	 */
	public void moveArchiveDown(String curUuid,String nextUuid){
		// Mirror of moveArchiveUp. It swaps cOrder with the next record, and the ids come from the
		// curUuid and nextUuid request parameters.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		curUuid = request.getParameter("curUuid");
		nextUuid = request.getParameter("nextUuid");
		
		if(curUuid != null && nextUuid != null){
			DataObject curObj = this.getDataService().load("office.archive.document.ArchiveInsInfo", curUuid);
			String curOrder = curObj.getString("cOrder");
			
			DataObject nextObj = this.getDataService().load("office.archive.document.ArchiveInsInfo", nextUuid);
			String nextOrder = nextObj.getString("cOrder");
			
			//交换当前记录和下个记录的cOrder
			curObj.set("cOrder", Integer.valueOf(nextOrder));
			this.getDataService().update(curObj);
			
			nextObj.set("cOrder", Integer.valueOf(curOrder));
			this.getDataService().update(nextObj);
		}
	}
	
	/**
	 * Adds one to readTimes and returns the new value. For example 7 becomes 8. The record must
	 * exist.
	 */
	public int addReadNumber(String uuid){
		DataObject data = this.getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
		int curReadNum = data.getInt("readTimes")+1;
		data.set("readTimes", curReadNum);
		this.getDataService().update(data);
		return curReadNum;
	}
	/**
	 * 保存推荐信息，并进行消息推送
	 * @param dataObj
	 * @param beReferIds
	 * @param beReferNames
	 */
	public void recommendToUsers(DataObject dataObj,
			String beReferIds, String beReferNames){
		
		// Records a recommendation of a document to users, and notifies them. Earlier
		// recommendations of this document to the same users are removed first, so each recipient
		// keeps only the latest one. recTimes is raised by one even when no recipients are given.
		if(dataObj != null){
			if(beReferIds != null && beReferIds.length()>0){	
				
				//先删除其他推荐信息
				deleteNotFirstReco(beReferIds,dataObj.getString("mBizId"));
				
				// The ids and names are split on commas and paired by position, so beReferNames
				// needs at least as many entries as beReferIds.
				String[] idNameArr = beReferIds.split(",");
				String[] namesStr = beReferNames.split(",");
				List<String> namesArr = new ArrayList<String>();
				List<String> idsArr = new ArrayList<String>();
				if(idNameArr != null){
					for(int i = 0;i<idNameArr.length;i++){
						idsArr.add(idNameArr[i]);
						namesArr.add(namesStr[i]);
					}
				}
				
				// Messages and recommendation rows are created only when the document exists.
				DataObject archive = this.getDataService().load("office.archive.document.ArchiveInsInfo", dataObj.getString("mBizId"));
				if(archive != null){
					//进行消息推送,推送给相关用户
					propelMsg2Users( idsArr, namesArr, dataObj);
					
					//保存推荐信息到推荐信息表中
					List<DataObject> objList = new ArrayList<DataObject>();
					MFUser curUser = MFormContext.getUser();
					// One ArchiveRecoInfo row per recipient, each holding the current user as
					// referee and the shared description.
					for(int i = 0;i<idsArr.size();i++ ){
						String id = idsArr.get(i);
						String name = namesArr.get(i);
						DataObject recData = CommonServiceHelper.createDataObject("office.archive.document.ArchiveRecoInfo");
						recData.set("mBizId",dataObj.getString("mBizId"));
						recData.set("refereeName", curUser.getUserName());
						recData.set("refereeId",curUser.getUserId());
						recData.set("beRefereeName",name);
						recData.set("beRefereeId", id);
						recData.set("referDesc", dataObj.getString("referDesc"));
						recData.set("referDate",new Timestamp(new Date().getTime()));
						recData.set("archiveName", archive.getString("archiveName"));
						objList.add(recData);
					}
					this.getDataService().saveBatch(objList);
				}
			}
			//更新推荐次数
			String uuid = dataObj.getString("mBizId");
			// The counter is raised once per call, not once per recipient.
			DataObject data = this.getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
			if(data != null){
				int recTimes = data.getInt("recTimes")+1;
				data.set("recTimes", recTimes);
				this.getDataService().update(data);
			}
		}
	}
	/**
	 * 进行消息推送
	 * @param idsArr
	 * @param namesArr
	 * @param dataObj 
	 */
	private void propelMsg2Users(List<String> idsArr, List<String> namesArr, DataObject dataObj) {
		// Sends each recommended user a message that links to the document's read page. Nothing is
		// sent when the id list is empty or the document cannot be loaded.
		DataService ds = (DataService)MFormContext.getService("DataService");
		if(idsArr != null && idsArr.size()>0){
			if(dataObj != null){
				String archiveUuid = dataObj.getString("mBizId");
				if(archiveUuid != null && archiveUuid.trim().length()>0){
					DataObject archive = ds.load("office.archive.document.ArchiveInsInfo", archiveUuid);
					if(archive != null){
						int mainType = archive.getInt("mainType");
						String formId = "";
						String uuid = "";
						// The form is chosen only for mainType 1. Otherwise uuid and formId stay
						// empty in the link.
						if(mainType == 1){//归档文档
							uuid = archiveUuid;
							int archiveType = archive.getInt("archiveType");
								
								//根据文档类型判断查看文档的formId
								switch(archiveType){
									case 1:
									case 2:
										formId = "ReadOfficePage";
										break;
									case 3:
										formId = "HtmlSubForm";
										break;
									default:formId = "ReadFileArchivePage";
								}
							
						}
						//获取当前文档的父节点
						String sql_parentId = "select M_ARCHIVE_TYPE_UUID from MO_SHARE_AUTH_BO where M_RELATIVE_UUID = ?";
						// The library id is taken from a share row whose relativeUuid is the
						// document's parent. Without such a row, parentId is null and the link
						// carries "null".
						Object[] params = new Object[1];
						params[0] = archive.getString("parentId");
						String parentId = (String)ds.querySqlValue(sql_parentId, params, null);
						
						//获取当前文档的权限
						String queryTypeHql = "from office.archive.document.ArciveType where mBizId = '"+parentId+"'";
						DataObject auth = (DataObject)ds.queryObject(queryTypeHql, null);
						
						MFUser curUser = MFormContext.getUser();
						String userName = curUser.getUserName();
						String commentAble = null;
						String downLoad = null;
						if(auth != null){
							commentAble = auth.getString("openComment");
							downLoad = auth.getString("downLoad");
						}
						// This path has no leading slash, unlike the link built by getArchiveUrl.
						String path = "";
						path += "ReadArchivePage.rform";
						path += "?viewFlag=true&saveFlag=read&iframewindowid=MainDialog&parentId="+parentId+"&uuid="+
								uuid+"&relativeId="+uuid+"&formId="+formId+"&isDownLoad="+downLoad+"&commentAble="+commentAble;
						String title = archive.getString("archiveName");
						List<DataObject> dataList = new ArrayList<DataObject>();
						// Each message is unread and without a reminder, with the document name as
						// subject and the sender's name attached.
						for(int i = 0;i<idsArr.size();i++){
							String id = idsArr.get(i);
							DataObject msgData = CommonServiceHelper.createDataObject("com.gallarel.client.foundation.message.model.Message");
							msgData.set("subjectValue", title);
							msgData.set("userId", id);
							msgData.set("userName", userName);
							msgData.set("urlValue", path);
							msgData.set("isReaded", (short)0);
							msgData.set("isRemind", (short)0);
							msgData.set("createdDate", new Timestamp(new Date().getTime()));
							dataList.add(msgData);
						}
						ds.saveBatch(dataList);
					}
				}
			}
		}
	}
	
	/**
	 * 根据mbizid 和当前被推荐的人，删除不是第一次推荐的推荐信息
	 * @param beReferIds 
	 * @param uuid
	 */
	private void deleteNotFirstReco(String beReferIds,
			String uuid) {
		// Deletes earlier ArchiveRecoInfo rows for this document whose recipient is in the
		// comma-separated list. Nothing is deleted when the list is blank.
		if(beReferIds !=null && beReferIds.trim().length()>0){
			DataService ds = (DataService)MFormContext.getService("DataService");
			String[] idsArr = beReferIds.split(",");
			String idsStr = getIdsStr(idsArr);
			// getIdsStr returns "('a','b')", so the condition reads "in('a','b')".
			String hql = "delete from office.archive.document.ArchiveRecoInfo where mBizId = '"+uuid+"'";
			if(idsStr != null && idsStr.length()>0){
				hql += " and beRefereeId in"+idsStr;
			}
			ds.executeDelete(hql, null);
			
		}
	}
	/**
	 * 拼接id字符串
	 * @param idsArr
	 * @return
	 */
	private String getIdsStr(String[] idsArr) {
		// Joins ids into a quoted list. ["a","b"] becomes "('a','b')", and a null or empty array
		// gives null.
		if(idsArr != null && idsArr.length>0){
			StringBuffer str = new StringBuffer();
			str.append("(");
			for(int i=0;i<idsArr.length;i++){
				String id=idsArr[i];
				str.append("'");
				str.append(id);
				str.append("'");
				if(i<idsArr.length-1){
					str.append(",");
				}
			}
			str.append(")");
			return str.toString();
		}else{
			return null;
		}
		
	}
	
	/**
	 * 保存收藏
	 */
	public String collect(){
		// Adds the document to the current user's favourites and writes {'collectFlag':'true'}. It
		// writes 'false' when the favourite already exists or when uuid or name is missing.
		String uuid = MFormContext.getParameter("uuid");
		String name = MFormContext.getParameter("name");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer writer = null;
		
		//判断该文档是否被当前用户收藏过了
		
		String hql = "from office.archive.document.SelfCollectFile where mBizId = '"+uuid+"' and userId='"+userId+"'";
		// The duplicate check runs before the parameters are checked, so the query may run with a
		// null uuid.
		DataObject oldData = (DataObject)this.getDataService().queryObject(hql, null);
		if(oldData == null){
			if(uuid != null && name != null){
			//保存收藏的文件信息
			DataObject data = CommonServiceHelper.createDataObject("office.archive.document.SelfCollectFile");
			data.set("mBizId", uuid);
			data.set("archiveName", name);
			data.set("userId", userId);
			data.set("createDate", new Timestamp(new Date().getTime()));
			this.getDataService().save(data);
			
			//更新收藏次数
			DataObject arcInfo = this.getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
			// collectTimes rises only when a new favourite was saved.
			if(arcInfo != null){
				int collectTimes = arcInfo.getInt("collectTimes")+1;
				arcInfo.set("collectTimes", collectTimes);
				this.getDataService().update(arcInfo);
			}
			
			try {
				writer = response.getWriter();
				writer.write("{'collectFlag':'true'}");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		}
		// Reached for an existing favourite or for missing parameters.
		try {
			writer = response.getWriter();
			writer.write("{'collectFlag':'false'}");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * 上传附件
	 * @param fileList
	 * @param parentId
	 * @param saveFlag
	 * @param flowTempId
	 */
	public void uploadFileArchive(List<DataObject> fileList,String parentId,String saveFlag,String flowTempId){
		// Creates one archive record per uploaded file, with type 1 and archiveType 4, under
		// parentId.
		if(fileList != null && fileList.size()>0){
			Iterator it = fileList.iterator();
			while(it.hasNext()){
				// Each file gets a fresh record, whose key is set at the end of the loop from the
				// file object's own uuid.
				DataObject object = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo");
				DataObject fileObj = (DataObject)it.next();
				byte[] bytes = fileObj.getBytes("fileContent");
				String fileName = fileObj.getString("fileName");
				String fileType = fileObj.getString("fileType");
				long fileSize = fileObj.getLong("fileSize");
				MFUser user = MFormContext.getUser();
				String userId = user.getUserId();
				object.set("archiveName", fileName);
				object.set("type", 1);
				object.set("archiveType", 4);
				object.set("creatorId", userId);
				object.set("modiforId", userId);
				object.set("modifyDate", new Timestamp(new Date().getTime()));
				object.set("createDate", new Timestamp(new Date().getTime()));
				
				//设置文档大小
				DecimalFormat df = new DecimalFormat("#.##");
				// The size is in kilobytes with at most two decimals. 2048 bytes gives 2.0.
				float len = (float) (fileSize/1024.0);
				object.set("archiveSize", Float.parseFloat(df.format(len)));
				object.set("parentId", parentId);
				
				//文档主类型
				object.set("mainType", 1);
				
				//设置删除标志
				object.set("deleteFlag", 0);
				
				// A non-empty flowTempId marks the record with status 0 and stores it as mBizId.
				// Otherwise status is 1.
				String flowBizId = flowTempId;
				if(flowBizId != null && flowBizId.length()>0){
					object.set("status", 0);
				}else{
					object.set("status", 1);
				}
				if(flowTempId != null && flowTempId.trim().length()>0){
					object.set("mBizId", flowTempId);
				}
				// For "update", cOrder is not set here, so saveOrUpdate gets no new position for
				// the record.
				if(!"update".equals(saveFlag)){
					//获取当前cOrder 的索引
					String indexHql = " from  office.archive.document.ArchiveInsInfo where  cOrder = "
						+"(select max(cOrder) from office.archive.document.ArchiveInsInfo where parentId='"
						+parentId+"')" +
						" and parentId='"+parentId+"'";
					DataObject dataObj = (DataObject)this.getDataService().queryObject(indexHql, null);
					int index = 0;
					if(dataObj != null){
						index = dataObj.getInt("cOrder")+1;
					}
					object.set("cOrder", index);
				}
				// The file object's uuid becomes the record key, which lets saveOrUpdate match an
				// existing record on update.
				object.set("uuid", fileObj.getString("uuid"));
				getDataService().saveOrUpdate(object);
			}
		}
	}
	/**
	 * 根据归档文档的id 获取归档文档的类型，用于判断加载默认文档类型
	 */
	public void getFileArcType(){
		// Writes the lowercased file type of a document's attachment when it looks like an office
		// file. Otherwise it writes ''. Nothing is written when the uuid is blank or no
		// ArchiveFile row exists.
		String uuid = MFormContext.getParameter("uuid");
		if(uuid != null && uuid.length()>0){
			String hql = "from office.archive.document.ArchiveFile where relativeId = '"+uuid+"'";
			DataObject data = (DataObject)this.getDataService().queryObject(hql, null);
			if(data != null){
				// The type is lowercased before the check, so "DOCX" matches here, but
				// getArchiveUrl would not match it.
				String fileType = data.getString("fileType").toLowerCase();
				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
				HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
				response.setCharacterEncoding(request.getCharacterEncoding());
				Writer  writer = null;
				// The check is a substring match, so "docx", "xlsx" and "pptx" all count as office
				// types.
				if(fileType.contains("doc") || fileType.contains("xls") || fileType.contains("ppt")){
					try {
						writer = response.getWriter();
						writer.write("{'fileArcType':'"+fileType+"'}");
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					try {
						writer = response.getWriter();
						writer.write("{'fileArcType':''}");
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
					
			}
		}
		
	}
	
	/**
	 * 根据模板id获取模板信息
	 */
	public void getFlowAuditArgs1(){
		// Writes a template's form id, process definition id and wordType, using the template key
		// from the uuid parameter. Nothing is written unless both form and flow ids are present.
		String flowTempId = MFormContext.getParameter("uuid");
		DataObject data = this.getDataService().load("office.document.common.DocTemplateBO", flowTempId);
		if(data != null){
			String formId = data.getString("formUuid");
			String flowId = data.getString("flowUuid");
			String wordTemp = data.getString("wordType");
			// A template missing either id gives no response body at all.
			if(formId != null && formId.length()>0 && flowId != null && flowId.length()>0){
				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
				HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
				response.setCharacterEncoding(request.getCharacterEncoding());
				Writer  writer = null;
				try {
					writer = response.getWriter();
					writer.write("{'formId':'"+formId+"','pdid':'"+flowId+"','wordTemp':'"+wordTemp+"'}");
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	/**
	 * 根据模板id获取模板信息
	 * @param flowTempId
	 * @return
	 */
	public String getFlowAuditArgs(String flowTempId){
		// Returns the same literal as getFlowAuditArgs1 instead of writing it. It returns "" when
		// the template is missing or has an incomplete form or flow id.
		DataObject data = this.getDataService().load("office.document.common.DocTemplateBO", flowTempId);
		if(data != null){
			String formId = data.getString("formUuid");
			String flowId = data.getString("flowUuid");
			String wordTemp = data.getString("wordType");
			if(formId != null && formId.length()>0 && flowId != null && flowId.length()>0){
				return "{'formId':'"+formId+"','pdid':'"+flowId+"','wordTemp':'"+wordTemp+"'}";
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	/**
	 * 获取当前归档文档的详细信息
	 */
	public void getArchiveDetailInfo(){
		// Writes the main attributes of a document, or {'result':false} when the uuid does not
		// load. The writer is not closed here.
		String uuid = MFormContext.getParameter("uuid");
		DataObject data = this.getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer writer = null;
		if(data != null){
			try {
				writer = response.getWriter();
				int type = data.getInt("type");
				int status = data.getInt("status");
				int archiveType = data.getInt("archiveType");
				String parentId = data.getString("parentId");
				String flowBizId = data.getString("mBizId");
				int mainType = data.getInt("mainType");
				String relativeArcId = data.getString("relativeArcId");
				
				// The numeric fields are unquoted and the text fields are quoted. A null text
				// field comes out as the text null.
				String result = "{'type':"+type+",'status':"+status+",'archiveType':"+archiveType+",'parentId':'"+parentId+"'"+
						",'flowBizId':'"+flowBizId+"','mainType':"+mainType+",'relativeArcId':'"+relativeArcId+"'}";
				writer.write(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A missing record gives a fixed false reply.
			try {
				writer =  response.getWriter();
				writer.write("{'result':false}");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取查看归档文档所需的参数
	 */
	public void getDetailArchiveArgs(){
		// Writes what the client needs to open a document. An attachment document (archiveType 4)
		// is described by its lowercased file type, and any other document by its type fields.
		String uuid = MFormContext.getParameter("uuid");
		DataObject data = getDataService().load("office.archive.document.ArchiveInsInfo", uuid);
		if(data != null){
			int archiveType = data.getInt("archiveType");
			int mainType = data.getInt("mainType");
			int subType = data.getInt("subType");
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			response.setCharacterEncoding(request.getCharacterEncoding());
			Writer  writer = null;
			// Any non-attachment document sends an empty fileType.
			if(archiveType != 4){//非附件形式归档文档
				String result = "{'archiveType':'"+archiveType+"','fileType':'"+
							"','mainType':'"+mainType+"','subType':'"+subType+"','relativeId':'"+uuid+"'}";
				try {
					writer =  response.getWriter();
					writer.write(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else{//附件形式归档文档
				// An attachment without an ArchiveFile row writes nothing, and writer stays null.
				String hql = "from office.archive.document.ArchiveFile where relativeId = '"+uuid+"'";
				DataObject arcFile = (DataObject)getDataService().queryObject(hql, null);
				if(arcFile != null){
					String fileType = arcFile.getString("fileType").toLowerCase();
					String result = "{'fileType':'"+fileType+"','archiveType':'4','relativeId':'"+uuid+"'}";
					try {
						writer =  response.getWriter();
						writer.write(result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The writer is closed only when one of the branches above opened it.
			try {
				if(writer != null){
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 保存或更新归档分类信息
	 * @param entityName
	 * @param list
	 * @param objs
	 */
	@SuppressWarnings("unchecked")
	public void saveOrUpdateArchiveLibrary(String entityName, List<DataObject> list, DataObject objs){
		// Creates or updates a library and rebuilds its permissions. A non-empty mBizId means an
		// update: its detail and DocPower rows are deleted first. A new library goes to the end of
		// the root list. Each "、"-separated area name, paired with the ";"-separated id entry at
		// the same position, then becomes one DocPower row plus its documentDetail rows.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		objs.set("isSystemDef", 0);
			DataService dataService = (DataService)MFormContext.getService("DataService");
			String mBizId = objs.getString("mBizId");
			String operArcLogDesc = "";
			String areaName = request.getParameter("areaName");
			String areaIds = request.getParameter("areaIds");
			String archiveTypeName = objs.getString("name");
			// Deleting the old permission rows first means the request's area list fully replaces
			// them.
			if(mBizId != null && mBizId.length()>0)
			{
				String detailHql = "delete from office.archive.document.documentDetail where mBizId ='"+mBizId+"'";
				String powerHql = "delete from office.archive.document.DocPower where mBizId='"+mBizId+"'";
				//删除id对应的子节点
				dataService.executeDelete(detailHql,null);
				dataService.executeDelete(powerHql,null);
				objs.set("seperManaCate", false);
				dataService.update(objs);
				operArcLogDesc = "更新了文档库"+archiveTypeName;

			}
			else
			{
				// A new library's cOrder is the largest cOrder in the whole entity plus one. For a
				// library, parent 'root' is what getRootList and the tree queries look for.
				String hql =  "from " + entityName + " where cOrder=("+
					"select max(cOrder) from " + entityName + ")";
				DataObject data = (DataObject)dataService.queryObject(hql, null);
				int index = 0;
				if(data != null){
					index = data.getInt("cOrder")+1;
				}
				objs.set("seperManaCate", false);
				objs.set("cOrder", index);
				objs.set("parent", "root");
				dataService.save(objs);
				operArcLogDesc = "新增了文档库"+archiveTypeName;
				
			}
			dataService.flush("office.archive.document.documentDetail");
			// Read again after the save, so a newly created library uses its key from here on.
			mBizId = objs.getString("mBizId");

			// With no area ids, the library is left with no permission rows.
			if(areaIds != null && !areaIds.equals("")){
				// The names are split on "、" and the ids on ";", the same separators
				// editArchiveOnload uses when it joins them.
				String[] listNames = areaName.split("、");
				String[] listareaIds = areaIds.split(";");
				for (int i = 0; i < listNames.length; i++) 
				{
					//添加权限信息到数据表
					String authUuid = UUID.randomUUID().toString();
					String areaIdNew = listareaIds[i].substring(0, listareaIds[i].length());
					// Each grant gets a random uuid. That uuid is also stored as uId on every
					// detail row, which is how getAllOperatAuths links documentDetail to DocPower.
					String insertSql = "insert into mo_doc_power values ('"+authUuid+"','"
									+escapeSql(listNames[i])+"',1,1,1,1,1,'"+mBizId+"',1,1,1,'"+escapeSql(listareaIds[i])+"')";
					dataService.executeSql(insertSql, null, null);
					dataService.flush("office.archive.document.documentDetail");
					//保存信息安全分组
					List<DataObject> secInfoList = getSecInfoList(mBizId,authUuid,areaIdNew);
					// One documentDetail row for each principal listed in this area's id entry.
					dataService.saveOrUpdateBatch(secInfoList);
				}
			}
	}
	/**
	 * 记录操作文档的日志
	 * @param operArcLogDesc
	 */
	private void recordOperateArchiveLog( String operArcLogDesc) {
		// Saves one audit entry with the given description through AuditInfoHelper.
		AuditInfoHelper ah = new AuditInfoHelper();
		ah.saveAudit(operArcLogDesc);
	}

	/**
	 * 获取ip地址
	 */
	public String getIpAddress() {
		// Returns the address of the server's own host, not the client's. It returns null if the
		// host cannot be resolved.
		String ip = null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	/**
	 * 获取安全信息列表
	 * @param id 归档目录主键
	 * @param uuid 权限uuid
	 * @param allIds 安全信息ids
	 * @return
	 */
	private List<DataObject> getSecInfoList(String id, String uuid, String allIds) {
		// Turns a ";"-separated principal list into documentDetail rows tied to library id and
		// grant uuid. An entry without ":" is a user. "x:N" is type N. Example: "u1" sets userId
		// u1 with type 1, "d1:2" sets depId d1 with type 2, and "d1,r1:4" sets depId d1 and roleId
		// r1 with type 4.
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if(secInfoIds != null && secInfoIds.length>0){
			for(int i = 0;i<secInfoIds.length;i++){
				//判断当前元素的类型
				DataObject newObject = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
				String secInfos = secInfoIds[i];
				int secType = 1;//默认为用户类型
				String ids = "";//用于存储具体的属性值
				// The part after ":" must be an integer, or Integer.valueOf throws.
				if(secInfos.contains(":")){//不为用户类型
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				}else{
					ids = secInfos;
				}
				newObject.set("type", secType);
				// These type codes are the same ones generateCriteria2 matches against. A type
				// outside 1 to 4 sets only the type field.
				switch(secType){
					case 1: newObject.set("userId", ids);break;
					case 2:newObject.set("depId", ids);break;
					case 3:newObject.set("roleId", ids);break;
					case 4:newObject.set("depId", ids.split(",")[0]);newObject.set("roleId", ids.split(",")[1]);break;
				}
				// Every row points to the library and to the DocPower grant.
				newObject.set("mBizId", id);
				newObject.set("uId", uuid);
				dataList.add(newObject);
			}
			return dataList;
		}else{
			return dataList;
		}
		
	}
	/**
	 * 获取目录树某分类下的第一个节点的uuid
	 */
	public void getTreeFirstSubCatalogUuid(){

		// Writes the first root library, in cOrder order, that the current user has a permission
		// row for. Libraries flagged seperManaCate are skipped. When none qualifies, all four
		// values are empty.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		MFUser curUser =  MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> roleIds = curUser.getTotalRoleIds();
		List<String> depIds = curUser.getTotalDepIds();
		List<String> position = curUser.getPositions();
		// The condition matches detail rows for the user, the user's departments, roles and
		// positions, using the type codes 1 to 4.
		String str = generateCriteria2(userId, depIds, roleIds, position);//获取查询子串
		String sql = "from office.archive.document.ArciveType where mBizId in(select mBizId from office.archive.document.documentDetail where " +
				str+") and parent='root' order by cOrder asc";
		List<DataObject>  dataList = dataService.queryList(sql, null);
		String uuid = "";//为归档分类的主键
		String parentId = "";//对应的归档流程主键
		String updateFlowTempId = "";//更新流程主键
		String operationLog = "";//是否记录操作日志
		if(dataList != null && dataList.size()>0){//当前用户对该归档文档具有权限,则获取归档文档id
			// seperManaCate counts as set when stored as "1" or "true".
			for(DataObject data:dataList){
				String seperManaCate = data.getString("seperManaCate");
				if("1".equals(seperManaCate) || "true".equals(seperManaCate)){
					continue;
				}else{
					uuid = data.getString("mBizId");
					parentId = data.getString("flowTemplateId"); 
					updateFlowTempId= data.getString("updateFlowTempId");
					operationLog    = data.getString("operationLog");
					break;
				}
			}  
		}
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer  writer = null;
		// The flowTemplateId of the library is sent under the key parentId.
		String result = "{'uuid':'"+uuid+"','parentId':'"+parentId+"'"+",'updateFlowTempId':'"+updateFlowTempId+"','operationLog':'"
							+operationLog+"'}";
		try {
			writer = response.getWriter();
			writer.write(result);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 加载当前点击节点下面的子节点的列表
	 */
	public void loadClickSubCataList(){
		// Describes a clicked library for the client. If the user has a permission row on it, its
		// flow and log settings are returned. Otherwise the method checks for a share on the
		// library for the user, and then for a share on the clicked node or any of its ancestors.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		// Both parameters have their quotes doubled before they go into the queries.
		String uuid  = escapeSql(request.getParameter("uuid"));
		String mBizId = escapeSql(request.getParameter("mBizId"));
		DataService dataService = (DataService) MFormContext.getService("DataService");
		MFUser curUser =  MFormContext.getUser();
		String userId  = curUser.getUserId();
		List<String> roleIds = curUser.getTotalRoleIds();
		List<String> depIds  = curUser.getTotalDepIds();
		List<String> position = curUser.getPositions();
		// Uses the condition builder from CommonHelper, not the static generateCriteria2 in this
		// class.
		String str = CommonHelper.generateCriteria2(curUser);
		String sql = "from office.archive.document.ArciveType where mBizId in(select mBizId from office.archive.document.documentDetail where " +
				str+") and parent='root' and mBizId='"+uuid+"' order by cOrder asc";
		List<DataObject>  dataList = dataService.queryList(sql, null);
		String parentId = "";
		String updateFlowTempId = "";
		String operationLog = "";
		String isShare = "false";
		String hasDWOrXMAuth = "false";
		//分享的权限
		String addShare ="";
		String editShare = "";
		String deleteShare = "";
		String shareUuid = "";
		// Only the first match is used. The uuid filter means at most one library is expected.
		if(dataList != null && dataList.size()>0){
			DataObject first = dataList.get(0);
			uuid = first.getString("mBizId");
			parentId = first.getString("flowTemplateId"); 
			updateFlowTempId= first.getString("updateFlowTempId");
			operationLog = first.getString("operationLog");
			isShare = "false";
			// These two specific library keys set hasDWOrXMAuth to true.
			if("danweiwendang".equals(uuid)||"xiangmuwendang".equals(uuid)){
				hasDWOrXMAuth = "true";
			}
		}else{
			//分享是否存在分享信息，置为可见
			String curUserAuthStr = getCurUserAuthStr();
			// The share lookup matches any of the user's id, role ids, department ids or
			// organisation id.
			String hql1 = "from office.archive.document.ShareAuthBO where archiveTypeUuid='"+uuid+"'" +
			" and authId in ("+curUserAuthStr+")";
			DataObject obj = (DataObject)dataService.queryObject(hql1, null);
			if(obj != null){//分享信息存在
				isShare = "true";
				// A share on the library supplies the same settings that a permission row would.
				String hql = "from office.archive.document.ArciveType where mBizId = '"+uuid+"'";
				DataObject archiveType = (DataObject)dataService.queryObject(hql, null);
				parentId = archiveType.getString("flowTemplateId");
				updateFlowTempId = archiveType.getString("updateFlowTempId");
				operationLog = archiveType.getString("operationLog");
			}
			// A null mBizId skips the node-level share check, so the share flags stay empty.
			if(mBizId != null){
				StringBuffer hql2 = new StringBuffer();
				StringBuffer filter = new StringBuffer();//保存下层节点向上级节点的查询字符串
				filter.append("relativeUuid = '"+mBizId+"'");
				hql2.append("from office.archive.document.ShareAuthBO where ");
				//查询与当前节点向上之间所有关联节点的分享信息
				int status = 1;//当前节点参数
				// Builds a chain of "relativeUuid = ..." conditions for the node and each
				// ancestor, so a share granted on any of them counts.
				StringBuffer filterList = getAllParentId(filter, mBizId,status);//返回所有在父级目录中的共享
				hql2.append("("+filterList+")");
				hql2.append("and authId in ("+curUserAuthStr+")");
				DataObject obj2 = (DataObject)dataService.queryObject(hql2.toString(), null);
				// The add, edit and delete rights come from the first share row found.
				if(obj2 != null){//对应的分享是存在的
					addShare = obj2.getString("add");
					editShare = obj2.getString("edit");
					deleteShare = obj2.getString("delete");
					shareUuid = obj2.getString("uuid");
				}
			}
		}
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer  writer = null;

		String result = "{'uuid':'"+uuid+"','parentId':'"+parentId+"'"+",'updateFlowTempId':'"+updateFlowTempId+"','operationLog':'"
							+operationLog+"','isShare':'"+isShare+"','hasDWOrXMAuth':'"+hasDWOrXMAuth+"'"+",'addShare':'"+addShare+"','editShare':'"+editShare+"','deleteShare':'"+deleteShare+"'}";
		try {
			writer = response.getWriter();
			writer.write(result);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取所有当前节点相关在数据表中的共享信息
	 * @return
	 */
	private StringBuffer getAllParentId(StringBuffer filter, String mBizId,int status) {
		// Adds one "or relativeUuid = 'parent'" per ancestor, climbing through C_BIZ_ID. Example:
		// node N with parent F, and F with parent L that has no row, gives "relativeUuid = 'N' or
		// relativeUuid = 'F' or relativeUuid = 'L'".
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String parentId = (String)dataService.querySqlValue("select C_BIZ_ID from mo_archive_ins_info where C_UUID = ?", new Object[]{mBizId}, null);
		// Climbing stops at the first id that has no row or has a blank parent. The filter object
		// is changed in place and returned.
		if(parentId != null  && parentId.trim().length()>0){//父级节点不为空
			filter.append(" or ");
			filter.append("relativeUuid = '"+parentId+"'");
			getAllParentId(filter, parentId,2);
		}else{
			//返回所有目录
			return filter;
		}
		
		return filter;
	}
	//获取归档文件(夹)的父节点
	public void getParentNode(){
 		// With flag set, writes the immediate parent of nodeId, or "root" if there is none.
 		// Without flag, writes the topmost ancestor as entityId.
 		DataService dataService = (DataService) MFormContext.getService("DataService");
 		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		String nodeId = request.getParameter("nodeId");
		String flag  = request.getParameter("flag");
		String resultJson = "";
		// Any non-blank flag asks for only one level up.
		if(flag != null && flag.trim().length()>0){//获取二级父节点
			String parentNodeId = (String)dataService.querySqlValue("select C_BIZ_ID from mo_archive_ins_info where C_UUID = ?",new Object[]{nodeId},null);
			if(parentNodeId == null){//父级节点不存在
				parentNodeId = "root";
			}
			resultJson = "{'parentNodeId':'"+parentNodeId+"'}";
		}else{
			// getFirstParentId climbs to the id that has no parent row.
			resultJson =getFirstParentId(nodeId);
		}
		Writer writer = null;
		try {
			writer = response.getWriter();
			writer.write(resultJson);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	//递归获取最上一级父节点
	private String getFirstParentId(String nodeId){
		// Follows C_BIZ_ID upward until an id has no row or a blank parent, and returns that id as
		// {'entityId':id}. For D in F in L this returns L. An id with no row is returned as
		// itself.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String result="";
		String parentId = (String)dataService.querySqlValue("select C_BIZ_ID from mo_archive_ins_info where C_UUID = ?",new Object[]{nodeId},null);
		if(parentId != null && parentId.trim().length()>0){//存在父节点
			return getFirstParentId(parentId);
		}else{//不存在父节点
			
			result = "{'entityId':'"+nodeId+"'}";
			return result;
		}
	}
	//递归获取最上一级父节点
	private String getFirstParentId2(String nodeId){
		// Same climb as getFirstParentId, but returns the bare id, which getShareByUuid uses as
		// the library key.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String result="";
		String parentId = (String)dataService.querySqlValue("select C_BIZ_ID from mo_archive_ins_info where C_UUID = ?",new Object[]{nodeId},null);
		if(parentId != null && parentId.trim().length()>0){//存在父节点
			return getFirstParentId2(parentId);
		}else{//不存在父节点
			result = nodeId;
			return result;
		}
	}
	public void getShareByUuid(){
		// Writes the current user's rights on a node. If the user has a permission row on the
		// node's library, isAdminAuth is 'true'. Otherwise the add, edit and delete flags come
		// from a share on this exact node. Ancestors are not checked here, unlike
		// loadClickSubCataList.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		String uuid = MFormContext.getParameter("uuid");
		// The top of the parent chain is the library key for the permission check.
		String libraryId = getFirstParentId2(uuid);//归档目录的id
		MFUser curUser =  MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> roleIds = curUser.getTotalRoleIds();
		List<String> depIds = curUser.getTotalDepIds();
		List<String> position = curUser.getPositions();
		String addShare = "";
		String editShare = "";
		String deleteShare  = "";
		String shareUuid = "";
		String result = "";
		Writer writer = null;
		String str = CommonHelper.generateCriteria2(curUser);
		String sql = "from office.archive.document.ArciveType where mBizId in(select mBizId from office.archive.document.documentDetail where " +
		str+") and parent='root' and mBizId='"+libraryId+"' order by cOrder asc";
		List<DataObject> dataList = dataService.queryList(sql, null);
		// With a permission row, shareUuid is sent empty.
		if(dataList != null && dataList.size()>0){//当前用户具有管理员权限
			result = "{'shareUuid':'"+shareUuid+"','isAdminAuth':'true'}";
		}else{
			// Neither a permission row nor a share on the node leaves result empty, and an empty
			// body is written.
			String curUserAuthStr = getCurUserAuthStr();
			String hql1 = "from office.archive.document.ShareAuthBO where relativeUuid='"+uuid+"'" +
			" and authId in ("+curUserAuthStr+")";
			DataObject obj = (DataObject)dataService.queryObject(hql1, null);
			if(obj != null){//分享信息存在
				addShare = obj.getString("add");
				editShare = obj.getString("edit");
				deleteShare = obj.getString("delete");
				shareUuid = obj.getString("uuid");
				result = "{'addShare':'"+addShare+"','editShare':'"+editShare+"','deleteShare':'"+deleteShare+"','isAdminAuth':'false'}";
			}
			
		}
		try {
			writer =  response.getWriter();
			writer.write(result);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	
	}


	/**
	 * Builds the quoted list of ids that a share may be granted to: user, roles, departments and
	 * organisation. Example: user u, roles r1 and r2, department d1, organisation o gives
	 * "'u','r1','r2','d1','o'". If all are missing it returns "".
	 */
	private String getCurUserAuthStr() {
		//获取当前用户的基本信息
		//当前用户
		MFUser user = MFormContext.getUser();
		//用户id
		String userId = user.getUserId();
		//用户角色id
		List roleList = user.getTotalRoleIds();
		//用户部门id
		List depList = user.getTotalDepIds();
		//用户单位信息id
		String orgId = user.getOrgId();
		
		//组装以上这几个信息
		StringBuffer str = new StringBuffer();
		// Each later group adds a leading comma only when something came before it, so the list
		// never starts with a comma.
		if(userId != null && userId.trim().length()>0){
			str.append("'");
			str.append(userId);
			str.append("'");
		}
		// Inside a group, the comma is left out after an element equal to the last one.
		if(roleList != null && roleList.size()>0){
			if(str != null && str.toString().length()>0){
				str.append(",");
			}
			for(Object obj:roleList){
				String roleId = (String)obj;
				str.append("'");
				str.append(roleId);
				str.append("'");
				if(!obj.equals(roleList.get(roleList.size()-1))){
					str.append(",");
				}
			}
		}
		if(depList != null && depList.size()>0){
			if(str != null && str.toString().length()>0){
				str.append(",");
			}
			for(Object obj:depList){
				String depId = (String)obj;
				str.append("'");
				str.append(depId);
				str.append("'");
				if(!obj.equals(depList.get(depList.size()-1))){
					str.append(",");
				}
			}
		}
		// The organisation id is added last, as a single entry.
		if(orgId != null && orgId.trim().length()>0){
			if(str != null && str.toString().length()>0){
				str.append(",");
			}
			str.append("'");
			str.append(orgId);
			str.append("'");
		}
		
		return str.toString();
	}
	
	public void getLookArgs(){
		// Writes the template key, form id, process instance id and wordType needed to view a flow
		// archive. Nothing is written when flowBizId is blank or does not load.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String flowBizId = MFormContext.getParameter("flowBizId");
		DataObject flowBizInfo = null;
		if(flowBizId != null && flowBizId.length()>0){	
			flowBizInfo = dataService.load("office.flow.MoFlowBizInfo", flowBizId);
		}
		DataObject templateInfo = null;
		String formId = "";
		int wordType = 0;
		// The template and form are resolved only when the flow record exists.
		if(flowBizInfo != null){//需要流程的绝大多数数据
			String templateId = flowBizInfo.getString("plateId");
			if(templateId != null && templateId.length()>0){
				templateInfo = dataService.load("office.document.common.DocTemplateBO", templateId);
				if(templateInfo != null){
					formId = templateInfo.getString("formUuid");
					wordType = templateInfo.getInt("wordType");
					int isContainForm = templateInfo.getInt("isContainForm");
					wordType = templateInfo.getInt("wordType");
					// A template with its own form uses that form. Otherwise wordType 1 or 2 picks
					// the Word page and any other value picks the default editor.
					if(isContainForm ==1 ){
						String formUuid = templateInfo.getString("formUuid");
						formId = formUuid;
					}else{
						if(wordType == 1 || wordType == 2){
							formId = "WordPage";
						}else{
							formId = "CkeditorList";
						}
					}
				}
			}
			String piid = flowBizInfo.getString("piid");
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			response.setCharacterEncoding(request.getCharacterEncoding());
			Writer writer = null;
			// An empty, null or literal "null" form id becomes the default editor form.
			if(formId == null || "null".equals(formId) || formId.trim().length()==0){
				formId = "CkeditorList";
			}
			String result = "{'plateId':'"+templateId+"','formId':'"+formId+"','piid':'"+piid+"'"+",'wordType':'"+wordType+"'}";
			try {
				writer =  response.getWriter();
				writer.write(result);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Writes the number of history snapshots of a document as {'count':'n'}. Nothing is written
	 * when there are none or the uuid is blank.
	 */
	public void getHisCount(){
		String uuid = MFormContext.getParameter("uuid");
		if(uuid != null && uuid.trim().length()>0){
			String hql = "from office.archive.document.ArchiveDoc where mBizId = '"+uuid+"' and hisVerFlag=1";
			List<DataObject> dataList = this.getDataService().queryList(hql, null);
			if(dataList != null && dataList.size()>0){
				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
				HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
				response.setCharacterEncoding(request.getCharacterEncoding());
				Writer writer = null;
				String result = "{'count':'"+dataList.size()+"'}";
				try {
					writer =  response.getWriter();
					writer.write(result);
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Prepares a flow-driven update of a document. The reply carries the update template's form
	 * and flow ids, or empty ids when the template or uuid is missing. result is 'true' in both
	 * cases.
	 */
	public void reStartFlow2Update() {
		String result = "{'result':'true','formId':'','flowId':''}";
		Writer writer = null;
		DataService ds  = (DataService)MFormContext.getService("DataService");
		String updateFlowTempId = MFormContext.getParameter("updateFlowTempId");
		DataObject flowTempData = ds.load("office.document.common.DocTemplateBO", updateFlowTempId);
		// The template key comes from the updateFlowTempId parameter.
		if(flowTempData != null){//获取到了关联的流程更新模板
			String formId = flowTempData.getString("formUuid");
			String flowId = flowTempData.getString("flowUuid");
			String mFlowBizId = MFormContext.getParameter("uuid");
			if(mFlowBizId != null && mFlowBizId.trim().length()>0){//业务数据主键不为空
				//判断是否记录历史版本
				String parentId = MFormContext.getParameter("parentId");
				DataObject archiveType = ds.load("office.archive.document.ArciveType", parentId);
				boolean recordHistory = false;
				// A missing library, or one that does not keep history, skips the snapshot.
				if(archiveType != null){
					recordHistory  = archiveType.getBoolean("recordHistory");
				}
				
				// The live ProcessDoc row (hisVerFlag 0) is copied to a new row with hisVerFlag 1
				// and a random mBizId. The live row is left unchanged.
				if(recordHistory){//记录历史数据
					String docHql = "from office.document.common.ProcessDoc where procInsId ='"+mFlowBizId+"'" +
							" and hisVerFlag=0";
					DataObject docData = (DataObject)ds.queryObject(docHql, null);
					
					String uuid = UUID.randomUUID().toString();
					DataObject dataObject = CommonServiceHelper.createDataObject("office.document.common.ProcessDoc");
					if(docData != null){
						dataObject.set("mBizId", uuid);
						dataObject.set("hisVerFlag", 1);
						dataObject.set("procInsId",  docData.get("procInsId"));
						dataObject.set("content", docData.get("content"));
						dataObject.set("procNodeId", docData.getString("procNodeId"));
						MFUser curUser = MFormContext.getUser();
						dataObject.set("creatorId", docData.getString("creatorId"));
						dataObject.set("lastModifyDate", new Timestamp(new Date().getTime()));
						dataObject.set("modifierId", curUser.getUserId());
						dataObject.set("lastModifyDate", new Timestamp(new Date().getTime()));
						ds.save(dataObject);
					}
				}
				// Ids are returned whenever the template and uuid exist, whether or not a snapshot
				// was made.
				result = "{'result':'true','formId':'"+formId+"','flowId':'"+flowId+"'}";
			}
		}
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		try {
			writer =  response.getWriter();
			writer.write(result);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the HQL condition that matches documentDetail rows granted to a principal. Type 1
	 * matches the user, 2 a department, 3 a role, and 4 a department-role pair taken from each
	 * position. Example with user u and department d1 only: "( ( userId ='u' AND type =1 ) OR ( (
	 * depId ='d1' AND type =2 ) ) )". All three lists must be non-null, and position entries must
	 * be MFRole objects.
	 */
	@SuppressWarnings("unchecked")
	public static String generateCriteria2(String userId, List depId,
			List roleId, List position) throws MFFoundationException {
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();

		// The user clause is always present, so the result is valid even with no departments,
		// roles or positions.
		sql.append(" ( ( userId ='" + userId +"' AND type =1");

		sql.append(" ) ");

		StringBuffer groupCriteria = new StringBuffer();

		// Clauses within each group are joined with OR, and each group is added only when it is
		// non-empty.
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depId.get(i)
					+ "' AND type =2");
			groupCriteria.append(" ) ");
		}

		StringBuffer titleCriteria = new StringBuffer();

		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='"
					+ totalRoleIds.get(i) + "' AND type=3");
			titleCriteria.append(" ) ");
		}
		StringBuffer positionCriteria = new StringBuffer();

		// Each position contributes its limiting department together with its role, so both must
		// match.
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='" + mfRole.getLimitDepId()
					+ "' AND roleId='" + mfRole.getRoleId()
					+ "' AND type =4 ");
			positionCriteria.append(" ) ");
		}

		// The groups are ORed onto the user clause, so any one match is enough.
		if (depId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}

		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}

		// The closing bracket matches the opening " ( " of the user clause.
		sql.append(" ) ");

		return sql.toString();
	}
	/**
	 * Saves a comment on a document. Blank comments are ignored.
	 */
	public void saveComment() {
		String uuid  = MFormContext.getParameter("uuid");
		String comment = MFormContext.getParameter("comment");
		DataService ds = (DataService)MFormContext.getService("DataService");
		if(comment != null && comment.trim().length()>0){
			MFUser curUser = MFormContext.getUser();
			String userId = curUser.getUserId();
			String userName = curUser.getUserName();
			DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveComment");
			data.set("mBizId", uuid);
			data.set("content", comment);
			data.set("commentorId", userId);
			data.set("commentorName", userName);
			// cOrder is the largest value across all comments plus one, not per document. The
			// first comment ever gets 0.
			String hql = "from office.archive.document.ArchiveComment where cOrder=(select max(cOrder) from office.archive.document.ArchiveComment)";
			DataObject obj = (DataObject)ds.queryObject(hql, null);
			int index = 0;
			if(obj != null){
				index = obj.getInt("cOrder") +1;
			}
			data.set("cOrder", index);
			ds.save(data);
		}
	}
	
	
	/**
	 * Files flow items into the archive as linked records. With a flag parameter, "list" is one
	 * JSON array string. Without it, the repeated "list" values are wrapped into an array.
	 */
	public void saveRelativeArchive(){
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String flag = request.getParameter("flag");
		JSONArray jsonArray = null;
		// Any non-null flag, even an empty one, selects the single-string form.
		if(flag!=null){
			String list = request.getParameter("list");
			 jsonArray = JSONArray.fromObject(list) ;
		}else{
			String[] list = request.getParameterValues("list");
			 jsonArray = JSONArray.fromObject(list) ;
		}
		if(jsonArray!=null && jsonArray.size()>0){
			DataService ds = (DataService)MFormContext.getService("DataService");
			// The numbering continues from the largest cOrder in the whole ArchiveInsInfo table,
			// not per parent.
			String hql  = "select max(cOrder) from office.archive.document.ArchiveInsInfo";
			Object obj = ds.queryObject(hql, null);
			int index = 0;
			if(obj != null){
				index = Integer.valueOf(String.valueOf(obj));
			}
			MFUser curUser = MFormContext.getUser();
			String userId = curUser.getUserId();
			List<DataObject> dataList = new ArrayList<DataObject>();
			for(int i = 0;i<jsonArray.size();i++){
				JSONObject jsonObj = (JSONObject)jsonArray.get(i);
				String uuid = UUID.randomUUID().toString();
				String relativeId = jsonObj.getString("elementId");//流程实例id
				String subType = jsonObj.getString("type");
				String relatvieArcId = "";
				// Type "7" stores elementId directly as the related id. Any other type maps
				// elementId, as a process instance id, to its MoFlowBizInfo key.
				if(subType.equals("7")){
					relatvieArcId = relativeId;
				}else{
					String uuidHql = "select uuid from office.flow.MoFlowBizInfo where piid='"+relativeId+"'";
					relatvieArcId = (String)ds.queryObject(uuidHql, null);
				}
				String title = jsonObj.getString("title");
				String parentId = jsonObj.getString("parentId");//父节点id
				DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo");
				data.set("archiveName", title);
				data.set("uuid", uuid);
				data.set("parentId", parentId);
				data.set("relativeArcId", relatvieArcId);
				data.set("type", 1);
				data.set("archiveType", 3);
				data.set("status", 1);
				data.set("creatorId", userId);
				data.set("createDate", new Timestamp(new Date().getTime()));
				data.set("downLoadTimes", 0);
				data.set("collectTimes", 0);
				data.set("recTimes", 0);
				data.set("readTimes", 0);
				data.set("mainType", 2);
				data.set("deleteFlag", 0);
				data.set("subType", Integer.valueOf(subType));
				// The index is incremented before use, so a maximum of 10 gives 11, 12 and so on.
				index++;
				data.set("cOrder", index);
				dataList.add(data);
			}
			ds.saveBatch(dataList);
		}
		  	// Replies "true" even when the list was empty and nothing was saved.
		  	ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
	        toolMgr.responseJsonData("true");

	}
	/**
	 * Counts the current user's recent-read rows. It returns 0 when there are none.
	 */
	private int getRecentReadNum(String userId) {
		DataService dataService = this.getDataService();
		List dataList = dataService.queryList(
				"from office.archive.document.RecentRead where userId = '" + userId
						+ "'", null);
		int num = 0;
		if(dataList != null && dataList.size()>0){
			num  = dataList.size();
		}
		return num;
	}
	/**
	 * Adds a document to the user's recent reads. At most ten rows are kept per user. A document
	 * already in the list is left alone, and its date is not refreshed.
	 */
	public void recordReadInfo(){
		String arcUuid  = MFormContext.getParameter("archiveUuid");
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		Boolean isReadArcEcho =IsEcho2ReadCurArc(arcUuid,userId);
		// An existing row for this user and document ends the call before any other query runs.
		if(isReadArcEcho){
			return;
		}else{
			DataService dataService = this.getDataService();
			//获取arcName
			if(userId != null && userId.trim().length()>0){
				String hql1 = "from office.archive.document.ArchiveInsInfo where uuid = '"+arcUuid+"'";
				DataObject dataObj = (DataObject)this.getDataService().queryObject(hql1, null);
				if(dataObj != null){
					String arcName = dataObj.getString("archiveName");
					if(arcName != null && arcName.trim().length()>0){
						if(arcUuid != null && arcUuid.trim().length()>0){
							// The count is taken before the insert.
							int num = getRecentReadNum(userId);
							//记录新阅读的信息之前首先判断数据是否超过9条，如果存在9条以上的数据，
							//就删除最先阅读的数据
							if(num>9){//判断是否大于9条
								// With ten or more rows, the oldest (count minus 9) are removed,
								// so the insert brings the total back to ten. Example: 12 rows
								// lose 3, leaving 9, then 10 after the insert.
								List<DataObject> allReadArchiveList = getAllReadArchive(userId);
								if(allReadArchiveList != null && allReadArchiveList.size()>0){
									List<DataObject> needDelList = new ArrayList<DataObject>();
									// getAllReadArchive sorts by ascending cOrder, so the first
									// entries are the oldest.
									for(int i = 0;i<num-9;i++){
										needDelList.add(allReadArchiveList.get(i));
									}
									dataService.deleteBatch(needDelList);
								}
								
							}
							//记录到最近阅读历史表中
							int index = getNextIndex(userId);//索引
							// The new row takes the next cOrder for this user, which places it
							// last as the newest.
							DataObject data = CommonServiceHelper.createDataObject("office.archive.document.RecentRead");
							data.set("arcUuid", arcUuid);
							data.set("arcName",arcName);
							data.set("userId", userId);
							data.set("cOrder", index);
							data.set("date",new Timestamp(new Date().getTime()));
							dataService.save(data);
						}
					}
				}
				
			}
		}
	}
	/**
	 * Returns true when this user already has a recent-read row for this document.
	 */
	private Boolean IsEcho2ReadCurArc(String arcUuid, String userId) {
		boolean isEcho = false;
		String hql = "from office.archive.document.RecentRead where arcUuid='"+arcUuid+"' and userId='"+userId+"'";
		DataService dataService = this.getDataService();
		DataObject data = (DataObject)dataService.queryObject(hql, null);
		if(data != null){
			isEcho = true;
		}else{
			isEcho  = false;
		}
		return isEcho;
	}


	/**
	 * Returns the user's highest recent-read cOrder plus one, or 0 when there are none.
	 */
	private int getNextIndex(String userId) {
		DataService dataService = this.getDataService();
		int index = 0;
		String hql1 = "select max(cOrder) from office.archive.document.RecentRead where userId = '"
				+ userId + "'";
		Object obj = dataService.queryObject(hql1, null);
		if (obj != null) {
			index = Integer.valueOf(String.valueOf(obj)) + 1;
		}
		return index;
	}
	/**
	 * Ascending cOrder puts the oldest reads first, which the trimming in recordReadInfo depends
	 * on.
	 */
	private List<DataObject> getAllReadArchive(String userId) {
		DataService dataService = this.getDataService();
		//获取阅读记录，最先阅读的排在前面
		List<DataObject> dataList = dataService.queryList("from office.archive.document.RecentRead where userId = '"+userId+
				"' order by cOrder asc", null);
		return dataList;
	}


	/**
	 * Deletes recent-read rows whose arcUuid is in the comma-separated list. The delete has no
	 * userId condition. Returns true when at least one row was removed.
	 */
	public boolean deleteSelectedRecentReadRecord(String ids) {
		boolean flag = false;
		DataService dataService = this.getDataService();
		StringBuffer condition = new StringBuffer();
		if(ids != null && ids.trim().length()>0){
			condition.append("(");
			String[] idArr = ids.split(",");
			if(idArr != null && idArr.length>0){
				for (int i = 0; i < idArr.length; i++) {
					String id = idArr[i];
					condition.append("'");
					condition.append(id);
					condition.append("'");
					if (i < idArr.length - 1) {
						condition.append(",");
					}
				}
			}
			condition.append(")");
			String hql = "delete from office.archive.document.RecentRead where arcUuid in "+condition.toString();
			// The delete count decides the result, so ids that match nothing give false.
			int delete =  dataService.executeDelete(hql, null);
			if(delete != 0){
				flag = true;
			}
		}
		return flag;
	
	}


	/**
	 * Writes a document's stored fields, all as quoted strings, under the uuid parameter. A uuid
	 * that does not load writes "{}". Nothing is written when the uuid is blank.
	 */
	public void queryArchiveInfoByUuid() {
		String uuid = MFormContext.getParameter("uuid");
		if(uuid != null && uuid.trim().length()>0){
			StringBuffer result = new StringBuffer();
			result.append("{");
			String hql = "from office.archive.document.ArchiveInsInfo where uuid = '"+uuid+"'";
			DataService dataService = this.getDataService();
			DataObject data = (DataObject)dataService.queryObject(hql, null);
			// Only a found record fills the object. Otherwise the braces are written with nothing
			// inside.
			if(data != null){
				String  type = data.getString("type");
				String status = data.getString("status");
				String archiveType = data.getString("archiveType");
				String parentId = data.getString("parentId");
				String flowBizId = data.getString("mBizId");
				String mainType = data.getString("mainType");
				String relativeId = data.getString("relativeArcId");
				String subType = data.getString("subType");
				result.append("'type':'"+type+"',");
				result.append("'status':'"+status+"',");
				result.append("'archiveType':'"+archiveType+"',");
				result.append("'parentId':'"+parentId+"',");
				result.append("'flowBizId':'"+flowBizId+"',");
				result.append("'mainType':'"+mainType+"',");
				result.append("'relativeId':'"+relativeId+"',");
				result.append("'subType':'"+subType+"'");
			}
			// The closing brace is added whether or not fields were written.
			result.append("}");
			PrintWriter writer = null;
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			response.setCharacterEncoding(request.getCharacterEncoding());
			try {
				writer = response.getWriter();
				writer.write(result.toString());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * @param uuids 删除具体的操作记录对象(可以有多个)
	 *
	 */
	public void deleteOperateLogs(String uuids) {
		// Deletes OperateArcLog rows whose uuid is in the comma-separated list. Nothing happens
		// for a blank list.
		if(uuids != null && uuids.trim().length()>0){
			String[] uuidArr = uuids.split(",");
			StringBuffer str = new StringBuffer();
			if(uuidArr != null && uuidArr.length>0){
				str.append("(");
				for(int i = 0;i<uuidArr.length;i++){
					str.append("'");
					str.append(uuidArr[i]);
					str.append("'");
					if(i!=uuidArr.length-1){
						str.append(",");
					}
				}
				str.append(")");
				String hql = "delete from office.archive.document.OperateArcLog where uuid in"+str.toString();
				this.getDataService().executeDelete(hql, null);
			}
			
		}
		
	}
	
	/**
	 * 点击时候的文档分享信息
	 */
	public void shareArchive() {
		// Replaces all shares of a document with the grants in the "auth" JSON array. Each grant
		// carries a name, id, type and add, edit and delete flags. {'result':true} is written only
		// when rows were saved, and exceptions are only printed.
		PrintWriter writer = null;
		try {
			MFacesContext context = MFacesContext.getCurrentInstance();
			HttpServletResponse response  = (HttpServletResponse)context.getExternalContext().getResponse();
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			writer = response.getWriter();
			DataService dataService = (DataService)MFormContext.getService("DataService");
			String archiveUuid = request.getParameter("archiveUuid");
			String archiveTypeUuid = request.getParameter("archiveTypeUuid");
			String authData = request.getParameter("auth");
			//清空原有的数据权限
			String hql = "delete from office.archive.document.ShareAuthBO where relativeUuid = '"+escapeSql(archiveUuid)+"'";
			// The old shares are deleted before the new data is read. An empty or missing auth
			// parameter therefore leaves the document with no shares.
			dataService.executeDelete(hql, null);
			if(authData != null && authData.trim().length()>0){
				List<DataObject> list = new ArrayList<DataObject>();
				JSONArray json = JSONArray.fromObject(authData);
				if(json != null && json.size()>0){
					for(int i = 0;i<json.size();i++){
						JSONObject obj = json.getJSONObject(i);
						String authName = obj.getString("authName");
						String authId = obj.getString("authId");
						String authType = obj.getString("authType");
						// authType must parse as an integer. A missing key in a grant throws, and
						// the exception handler below catches it.
						DataObject authObject = CommonServiceHelper.createDataObject("office.archive.document.ShareAuthBO");
						authObject.set("authName", authName);
						authObject.set("authId", authId);
						authObject.set("authType", Integer.valueOf(authType));
						authObject.set("relativeUuid", archiveUuid);
						authObject.set("archiveTypeUuid", archiveTypeUuid);
						//add edit delete
						if(obj.getString("add").equals("false")){
							authObject.set("add", false);
						}else{
							authObject.set("add", true);
						}
						if(obj.getString("edit").equals("false")){
							authObject.set("edit", false);
						}else{
							authObject.set("edit", true);
						}
						if(obj.getString("delete").equals("false")){
							authObject.set("delete", false);
						}else{
							authObject.set("delete", true);
						}
						list.add(authObject);
					}
					// All grants are saved in one batch, then the reply is written. The writer is
					// not closed.
					dataService.saveBatch(list);
					writer.write("{'result':true}");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//获取归档分类权限条件
	public String getAuthCondition() {
		// Returns the library keys that the user has permission rows for, as "('k1','k2')". It
		// returns "" when there are none.
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		List<String> roleIds = user.getTotalRoleIds();
		List<String> depIds = user.getTotalDepIds();
		String hql = "from office.archive.document.documentDetail where userId = '"+userId+"'";
		StringBuffer roleIdStr = new StringBuffer();
		StringBuffer depIdStr = new StringBuffer();
		if(roleIds != null && roleIds.size()>0){
			roleIdStr.append("(");
			for(String roleId:roleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(roleIds.get(roleIds.size()-1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			hql+=" or roleId in "+roleIdStr.toString();
		}
		if(depIds != null && depIds.size()>0){
			depIdStr.append("(");
			for(String depId:depIds){
				depIdStr.append("'");
				depIdStr.append(depId);
				depIdStr.append("'");
				if(!depId.equals(depIds.get(depIds.size()-1))){
					depIdStr.append(",");
				}
			}
			depIdStr.append(")");
			hql+=" or depId in "+depIdStr.toString();
		}
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List<DataObject> authList = dataService.queryList(hql, null);
		StringBuffer str = new StringBuffer();
		// A key is repeated once for each matching row, because rows are not de-duplicated.
		if(authList != null && authList.size()>0){
			str.append("(");
			for(DataObject authObj:authList){
				str.append("'");
				str.append(authObj.getString("mBizId"));
				str.append("'");
				if(!authObj.equals(authList.get(authList.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
		}
		return str.toString();
	}
	
	/**
	 * 加载权限区域的时候
	 * @param id
	 */
	public void editArchiveOnload(Object id){
		// Fills the areaName and areaIds request attributes from a library's DocPower rows before
		// its edit form is shown. The names are joined with "、" and the ids with ";", the same
		// separators saveOrUpdateArchiveLibrary splits on. A null id sets nothing.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		StringBuffer bufferName = new StringBuffer();
		StringBuffer bufferIds = new StringBuffer();
		if(id != null){
			String hql = "from office.archive.document.DocPower where C_M_BIZ_ID = '"+id+"'";
			DataService dataService = getDataService();
			List queryList = dataService.queryList(hql, null);
			if(queryList!=null && queryList.size()>0){
				for(int i = 0;i<queryList.size();i++){
					DataObject data = (DataObject)queryList.get(i);
					bufferName.append(data.getString("areaName"));
					bufferName.append("、");
					bufferIds.append(data.getString("areaIds"));
					bufferIds.append(";");
				}
				// The last separator is dropped. For example "A、B、" becomes "A、B".
				String areaName = bufferName.substring(0, bufferName.length()-1);
				String areaIds = bufferIds.substring(0, bufferIds.length()-1);
				request.setAttribute("areaName", areaName);
				request.setAttribute("areaIds", areaIds);
			}else{
				request.setAttribute("areaName", "");
				request.setAttribute("areaIds", "");
			}
		}
	}
	
}

/*
 * Stores and manages questionnaires: it saves a respondent's answers, keeps the display order of
 * plates, surveys and questions by swapping their cOrder values, deletes records child-first, and
 * publishes or revokes surveys together with their permission and sharing rows and user messages.
 * Each method takes its input from request parameters or MFormContext and does all reads and
 * writes through the DataService looked up from MFormContext, so no state carries over between
 * calls. Permission and sharing targets travel as one string of "id:type" entries joined by ";",
 * which several methods parse the same way. generateCriteria2 builds the permission filter that
 * the two "first plate" lookups use. Several request handlers reply by writing small single-quoted
 * JSON-like text straight to the servlet response.
 */
package com.gallarel.office.investigation.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.TemplateNotExist;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormActionExecutor;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.investigation.common.CommonHelper;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Timestamp;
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

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class InvestigationManagerService implements InvestigationManager{
	/**
	 * 问题题目的回答结果
	 */
	@Override
	public void saveInvestigationQuestion(HttpServletRequest request) {
		// For each question of the survey named by invesInfoId, rows are written to the answer
		// entity. The "type" column on each row records the kind of answer: 0 for a chosen option,
		// 2 for free text, 3 or 4 for a single- or multiple-choice remark, and 5 or 6 for a
		// single- or multiple-choice "other" entry.
		MFUser user = MFormContext.getUser();
        String userId = user.getUserId();
        String userName = user.getUserName();
        String invesInfoId = MFormContext.getParameter("invesInfoId");
        DataService ds = (DataService)MFormContext.getService("DataService");
        String invesName = "comprehensive.survery.surverymodule.SurveryInfoBo";//调查
        String resultName = "comprehensive.survery.surverymodule.InvestigationResultBO";//回答结果
        // voteStyle is read once for the survey. Only text questions use it: they get the
        // respondent's name only when it equals 1.
        Object obj = ds.queryObject("select voteStyle from " + invesName + " where mBizId='" + escapeHql(invesInfoId) + "'", null);
        
        // Questions are read in ascending cOrder, so answer rows are written in the same order the
        // questions are shown.
        String titleHql = "from " + "comprehensive.survery.surverymodule.SueverySubjectInfoBo" + " where invesInfoId='"+escapeHql(invesInfoId)+"'  ORDER BY cOrder asc";
        List<DataObject> titleInfoList = (List<DataObject>)ds.queryList(titleHql, null);
        for (int i = 0; i < titleInfoList.size(); i++) {
        	DataObject titleInfo = titleInfoList.get(i);
            // A fresh answer object is made for every question. For multiple-choice questions it
            // is saved only when the "other" box is ticked.
            DataObject saveObj = DataObjectHelper.getDataObjectOfEntity(resultName);//回答结果的实体类
            String selectType = titleInfo.getString("selectionType");
            String titleId = titleInfo.getString("uuid");
            
            // Single choice. The form field names are built from the question uuid: uuid+"_s"
            // holds the picked option and uuid+"_s_disscus" holds the remark.
            if ("0".equals(selectType)) {
              String value = request.getParameter(titleId + "_s");
              String comment = request.getParameter(titleId + "_s_disscus");
              if ((value != null) && (value.trim().length() > 0)) {
                // "other_s" marks the free-text choice. The typed text becomes a new option row
                // (subjecType 1) for this question, and the answer stores that row's uuid with
                // type 5.
                if ("other_s".equals(value)) {
                	String otherValue = request.getParameter(titleId + "_other_input_s");
                    DataObject newItem = DataObjectHelper.getDataObjectOfEntity("comprehensive.survery.surverymodule.SujectSelectInfoBO");
                    newItem.set("subjectId", titleId);
                    newItem.set("selectContent", otherValue);
                    newItem.set("subjecType", 1);
                    ds.saveOrUpdate(newItem);
                    saveObj.set("type", 5);
                    // The uuid read here is the one the new option row carries after saveOrUpdate,
                    // and that uuid links the answer to the typed text.
                    saveObj.setString("result", newItem.getString("uuid"));
                } else {
                	saveObj.set("type", 0);
                	saveObj.setString("result", value);
                }
              }
             
              // This runs even when no option was picked. In that case a row with the user, date
              // and question is still saved, with result and type left unset.
              saveObj.set("userId", userId);
              saveObj.set("userName", userName);
              saveObj.set("joinDate", new Date());
              saveObj.set("invesInfoId", invesInfoId);
              saveObj.set("invesSubjectId", titleId);
              ds.saveOrUpdate(saveObj);
              
              // A non-blank remark is saved as its own answer row with type 3, apart from the
              // choice row.
              if ((comment != null) && (comment.trim().length() > 0)) {
                    DataObject commentObj = DataObjectHelper.getDataObjectOfEntity(resultName);
                    commentObj.set("result", comment);
                    commentObj.set("type", 3);
                    commentObj.set("userId", userId);
                    commentObj.set("userName", userName);
                    commentObj.set("joinDate", new Date());
                    commentObj.set("invesSubjectId", titleId);
                    commentObj.set("invesInfoId", invesInfoId);
                    ds.saveOrUpdate(commentObj);
                }
            } else if ("1".equals(selectType)) {
              // Multiple choice: every checked option arrives under the repeated uuid+"_m"
              // parameter.
              String[] values = request.getParameterValues(titleId+"_m");
              String otherId = request.getParameter(titleId + "_other_m");
              String comment = request.getParameter(titleId + "_m_disscus");
              // The checked values are joined with ";" here and split again below. For example,
              // ["a","b"] becomes "a;b" and then ["a","b"] again. With nothing checked the text is
              // "", and splitting "" gives [""], so one type-0 row with an empty result is still
              // saved.
              StringBuffer fullValue = new StringBuffer();
              if ((values != null) && (values.length > 0)) {
                for (int k = 0; k < values.length; k++) {
              	  String value = values[k];
              	  fullValue.append(value);
              	  if (k < values.length - 1) {
              		  fullValue.append(";");
              	  }
                }
              }
              
              // The "other" tick arrives in a separate field, uuid+"_other_m". When it is present,
              // the typed text becomes a new option row and a type-6 answer points to it, written
              // in addition to the normal option rows.
              if ((otherId != null) && (otherId.trim().length() > 0) && ("other_m".equals(otherId))) {
           	   String otherValue = request.getParameter(titleId + "_other_input_m");
           	   DataObject newItem = DataObjectHelper.getDataObjectOfEntity("comprehensive.survery.surverymodule.SujectSelectInfoBO");
           	   newItem.set("subjectId", titleId);
           	   newItem.set("selectContent", otherValue);
           	   newItem.set("subjecType", 1);
           	   ds.saveOrUpdate(newItem);
           	   saveObj.set("type", 6);
           	   saveObj.setString("result", newItem.getString("uuid"));
           	   saveObj.set("userId", userId);
           	   saveObj.set("userName", userName);
           	   saveObj.set("joinDate", new Date());
           	   saveObj.set("invesInfoId", invesInfoId);
           	   saveObj.set("invesSubjectId", titleId);
           	   ds.saveOrUpdate(saveObj);
              }
              // One type-0 row is written per value, and the rows go out in a single batch call
              // instead of one save each.
              String[] valueArr = fullValue.toString().split(";");
              List<DataObject> resultList = new ArrayList();
              if((valueArr!=null)&&(valueArr.length>0)){
            	  for (String value : valueArr) {
            		  DataObject resultObj = DataObjectHelper.getDataObjectOfEntity(resultName);
                      resultObj.set("result", value);
                      resultObj.set("type", 0);
                      resultObj.set("userId", userId);
                      resultObj.set("userName", userName);
                      resultObj.set("joinDate", new Date());
                      resultObj.set("invesInfoId", invesInfoId);
                      resultObj.set("invesSubjectId", titleId);
                      resultList.add(resultObj);
                  }
            	  ds.saveOrUpdateBatch(resultList);
              }
             
              // The multiple-choice remark is stored as a type-4 row.
              if ((comment != null) && (comment.trim().length() > 0)) {
                    DataObject commentObj = DataObjectHelper.getDataObjectOfEntity(resultName);
                    commentObj.set("result", comment);
                    commentObj.set("type", 4);
                    commentObj.set("userId", userId);
                    commentObj.set("userName", userName);
                    commentObj.set("joinDate", new Date());
                    commentObj.set("invesSubjectId", titleId);
                    commentObj.set("invesInfoId", invesInfoId);
                    ds.saveOrUpdate(commentObj);
                }
            } else if ("2".equals(selectType)) {
              // Text question: the answer is uuid+"_disscus". A missing or blank answer is stored
              // as "" so a row exists for every text question.
              String value = request.getParameter(titleId + "_disscus");
              if ((value != null) && (value.trim().length() > 0)) {
            	  saveObj.setString("result", value);
              } else {
            	  saveObj.setString("result", "");
              }
              saveObj.set("type", 2);
              // voteStyle is parsed from its string form. When the survey row has none, the name
              // is left off.
              if ((obj != null) && (Integer.valueOf(obj.toString()).intValue() == 1)) {
            	  saveObj.set("userName", user.getUserName());
              }
              saveObj.set("userId", userId);
              saveObj.set("joinDate", new Date());
              saveObj.set("invesInfoId", invesInfoId);
              saveObj.set("invesSubjectId", titleId);
              ds.saveOrUpdate(saveObj);
            }
        }
	}

	/**
	 * Adds a question to the survey named by the invesInfoId parameter. When that parameter is
	 * blank nothing is saved.
	 */
	public void saveOrUpdateSubject(String entityName, DataObject obj) {
		String invesInfoId = MFormContext.getParameter("invesInfoId");
		if((invesInfoId!=null)&&(invesInfoId.trim().length()>0)){
			DataService dataService = (DataService) MFormContext.getService("DataService");
			// The new cOrder is one more than the largest cOrder in the whole entity, not just
			// this survey. For example, a maximum of 7 gives 8, and an empty table gives 0.
			String MaxObjHql = "from "+entityName+" where cOrder=(select max(cOrder) from "+entityName+")";
			DataObject maxObj=(DataObject)dataService.queryObject(MaxObjHql, (HashMap) null);
			int curIndex=0;
			if(maxObj!=null){
				int maxIndex=maxObj.getInt("cOrder");
				curIndex=maxIndex+1;
			}
			obj.set("cOrder", curIndex);
			obj.set("invesInfoId", invesInfoId);
			dataService.save(obj);
		}
		
	}
	
	/**
	 * 更新描述
	 */
	public void updateSubjectDetailInfo(DataObject obj){
		// Updates the given record and replies {'result':true}. When obj is null nothing is
		// updated or written.
		MFacesContext context = MFacesContext.getCurrentInstance();
	    HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
	    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
	    // The response uses the request's character encoding, so the reply comes back in the same
	    // charset the page posted in.
	    response.setCharacterEncoding(request.getCharacterEncoding());
	    PrintWriter out = null;
	    try {
	      out = response.getWriter();
	      if(obj!=null){
	    	  DataService dataService = (DataService) MFormContext.getService("DataService");
	    	  dataService.update(obj);
	    	  out.write("{'result':true}");
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	      out.write("{'result':false}");
	    }
	}

	/**
	 * 调查问卷，问题上移。
	 */
	public void moveUpInvesSubject() {
		// Moves a question up by swapping cOrder with the row named by preUuid. For example, cur 3
		// and pre 2 become cur 2 and pre 3. Both ids must be present, and each row must have a
		// numeric cOrder for Integer.valueOf to parse.
		DataService service = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		if (curUuid != null && preUuid != null) {
			DataObject curObj = service.load("comprehensive.survery.surverymodule.SueverySubjectInfoBo", curUuid);
			// Both orders are read before either row changes. Without that, the second set would
			// copy the value just written.
			String curOrder = curObj.getString("cOrder");
			DataObject preObj = service.load("comprehensive.survery.surverymodule.SueverySubjectInfoBo",
					preUuid);
			String preOrder = preObj.getString("cOrder");
			curObj.set("cOrder", Integer.valueOf(preOrder));
			service.update(curObj);
			preObj.set("cOrder", Integer.valueOf(curOrder));
			service.update(preObj);
		}
	}

	//调查表上移
	public void moveUpInvesInfo() {
		// Same swap for surveys, but blank ids are ignored, and no write happens unless both rows
		// have a non-blank cOrder.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		String curIndex = "";
		String preIndex = "";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if ((curUuid != null) && (curUuid.trim().length() > 0) && (preUuid != null) && (preUuid.trim().length() > 0)) {
			//交换cOrder
			DataObject curObj = dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", curUuid);
			DataObject preObj = dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", preUuid);
			if ((curObj != null) && (curObj.getString("cOrder") != null)) {
				curIndex = curObj.getString("cOrder");
			}
			if ((preObj != null) && (preObj.getString("cOrder") != null)) {
				preIndex = preObj.getString("cOrder");
			}
			if ((curIndex != null) && (curIndex.trim().length() > 0) && (preIndex != null)
					&& (preIndex.trim().length() > 0)) {
				// preObj gets the current index first, then curObj gets the previous one. Each
				// change is sent as its own update.
				preObj.set("cOrder", Integer.valueOf(curIndex));
				dataService.update(preObj);
				curObj.set("cOrder", Integer.valueOf(preIndex));
				dataService.update(curObj);
			}
		}
	}

	//下移调查表
	public void moveDownInvesInfo() {
		// Mirror of moveUpInvesInfo using nextUuid. The current survey takes the next one's cOrder
		// and the two trade places.
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		String curIndex = "";
		String nextIndex = "";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if ((curUuid != null) && (curUuid.trim().length() > 0) && (nextUuid != null) && (nextUuid.trim().length() > 0)) {
			DataObject curObj = dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", curUuid);
			DataObject nextObj = dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", nextUuid);
			if ((curObj != null) && (curObj.getString("cOrder") != null)) {
				curIndex = curObj.getString("cOrder");
			}
			if ((nextObj != null) && (nextObj.getString("cOrder") != null)) {
				nextIndex = nextObj.getString("cOrder");
			}
			if ((curIndex != null) && (curIndex.trim().length() > 0) && (nextIndex != null)
					&& (nextIndex.trim().length() > 0)) {
				nextObj.set("cOrder", Integer.valueOf(curIndex));
				dataService.update(nextObj);
				curObj.set("cOrder", Integer.valueOf(nextIndex));
				dataService.update(curObj);
			}
		}
	}

	//下移调查问卷
	public void moveDownInvesSubject() {
		// Mirror of moveUpInvesSubject: the question swaps cOrder with the one named by nextUuid.
		DataService service = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		if (curUuid != null && nextUuid != null) {
			DataObject curObj = service.load("comprehensive.survery.surverymodule.SueverySubjectInfoBo",
					curUuid);
			String curOrder = curObj.getString("cOrder");
			DataObject nextObj = service.load("comprehensive.survery.surverymodule.SueverySubjectInfoBo",
					nextUuid);
			String nextOrder = nextObj.getString("cOrder");
			curObj.set("cOrder", Integer.valueOf(nextOrder));
			service.update(curObj);
			nextObj.set("cOrder", Integer.valueOf(curOrder));
			service.update(nextObj);
		}
	}
	
	/**
	 * 删除单个调查问题。
	 */
	public void deleteSubject() {
		// Deletes one question with its options. The options go first because they point to the
		// question through subjectId. A blank uuid deletes nothing.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String uuid = MFormContext.getParameter("uuid");
		if ((uuid != null) && (uuid.trim().length() > 0)) {
			String delSubjectOptionHql = "delete from comprehensive.survery.surverymodule.SujectSelectInfoBO  where subjectId = '" +escapeHql(uuid) + "'";
			String delInvesTitleHql = "delete from comprehensive.survery.surverymodule.SueverySubjectInfoBo where uuid = '" + escapeHql(uuid) + "'";
			dataService.executeDelete(delSubjectOptionHql, null);
			dataService.executeDelete(delInvesTitleHql, null);
		}
		
	}

 /** 调查问卷
  * 撤销调查：重置调查状态，删除流程实例、回复和权限信息，并通知相关人员。
  *
  * @param deleteList
  */
@SuppressWarnings({ "rawtypes", "unchecked" })
public void cancelSubject(List deleteList) {
	// Revokes a survey. Only the first element of deleteList is used, and its mBizId is the survey
	// key that every later query filters on.
	DataService dataService = (DataService) MFormContext.getService("DataService");
    if ((deleteList != null) && (deleteList.size() > 0)) {
    	DataObject value = (DataObject)deleteList.get(0);
    	String uuid = value.getString("mBizId");
      
      //更新调查信息的状态和结束调查状态
      String updateInvesTitleHql = "update MO_SURVERY_INFO_BO set C_STATUS = 0,C_IS_OVER_INVES=0 where C_MBIZ_ID ='" + uuid + "'";
      // The status and "over" flags are reset through a plain SQL update on the table columns, not
      // through the entity.
      dataService.executeSql(updateInvesTitleHql, null, null);
      //取消流程
	  DataObject dataObj = (DataObject)dataService.queryObject(" from office.flow.MoFlowBizInfo where uuid ='"+uuid+"'",null); 
	  
	  // When a flow record exists for the survey and has a process instance id, the instance is
	  // terminated first if its status value is 2. It is then deleted together with the flow
	  // record and its tracking rows.
	  if (dataObj != null) {
		    String piid = dataObj.getString("piid");// 获取流程实例ID;
		    MFExecutionService service = this.getExecutionService();
		    if ((piid != null) && (piid.trim().length() > 0)) {
		        ProcessInstance procIns = service.getProcessInsById(piid);
		        if (procIns.getStatus().getValue() == 2) {
		        	service.terminateProcessIns(piid);
		        }
		        
				service.deleteProcessInstance(piid);// 删除流程实例

				// 从业务对象维护表中删掉该记录
				dataService.delete(dataObj);
				// 流程实例删除后从追踪表中删掉该记录
				String deleteHql = "delete from office.flow.TrackInfoBO where mFlowBizId='" + uuid + "'";
				dataService.executeDelete(deleteHql, null);
		    }
	  }
      // Workflow messages, answers, authority rows and archive security rows for the survey are
      // removed with direct SQL, whether or not a process existed.
      dataService.executeSql("delete from wf_ins_message_info where ref_id ='" + uuid + "'",null,null);
      dataService.executeSql("delete from MO_INVESTIGATION_RESULT_BO where C_INVES_INFO_ID ='" + uuid + "'",null,null);
      dataService.executeSql("delete from MO_AUTHORITY_BO where M_BIZ_ID ='" + uuid + "'",null,null);
      dataService.executeSql("delete from MO_Archive_Security where C_M_BIZ_ID ='" + uuid + "'",null,null);
      
      	// The survey row is read after the deletes above, which do not remove it, to get the
      	// audience string and title used for the notice.
      	DataObject obj = (DataObject)dataService.queryObject(" from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId ='"+uuid+"'",null);
		String allIds = obj.getString("publicDepId");
		String surveyName = obj.getString("title");
		//消息人员选定
		String[] secInfoIds = allIds.split(";");
		List userList = new ArrayList();
		java.sql.Connection orgConn = DBHelper.getConnection();
		IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
		
		if (secInfoIds != null && secInfoIds.length > 0) {
		    for (int i = 0; i < secInfoIds.length; i++) {
		        String secInfos = secInfoIds[i];
		        int secType = 1;
		        String ids = "";
		        if (secInfos.contains(":")) {
		            secType = Integer.valueOf(secInfos.split(":")[1]);
		            ids = secInfos.split(":")[0];
		        } else {
		            ids = secInfos;
		        }
		        switch (secType) {
		            case 1:
		                userList.add(ids);
		                break;
		            case 2:
		                List userIds = new ArrayList();
		                // The department id "root" stands for all users: their ids are read from
		                // the user-in-org entity instead of asking the identity store.
		                if(ids.equals("root")){
		                	List<DataObject> users = dataService.queryList("from foundation.org.UserInOrg o", (HashMap)null);
		                	Iterator iter = users.iterator();
		                	while (iter.hasNext()) {
		                    	DataObject user = (DataObject) iter.next();
		                    	String userId = user.getString("userId");
		                    	userIds.add(userId);
		            		}
		                }else{
		                	userIds = orgStore.getUserIdsInDep(ids, orgConn);
		                }
		                userList.addAll(userIds);
		                break;
		            case 3:
		                List userIds2 = orgStore.getUserIdsWithRole(ids, null, orgConn);
		                userList.addAll(userIds2);
		                break;
		            case 4:
		                List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
		                userList.addAll(userIds3);
		                break;
		            default:
		                break;
		        }
		    }
	    
		    // Removes duplicates in place and keeps the first occurrence. It walks j down from the
		    // end so removals don't shift indexes still to be checked. For example, [u1,u2,u1]
		    // becomes [u1,u2].
		    for (int m = 0; m < userList.size() - 1; m++) {
		        for (int j = userList.size() - 1; j > m; j--) {
		            if (userList.get(j).equals(userList.get(m))) {
		                userList.remove(j);
		            }
		        }
		    }
	    
		    // This execution service comes from the session attribute "ExecutionService" via
		    // SessionContextHolder, while the one above comes through getExecutionService from the
		    // faces session map.
		    MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
		    service.getIdentityService().getUserIdAndNameMap(userList);
		    MessageHelper helper = new MessageHelper();
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    sdf.format(new Date());
		    // Every recipient gets the same message with type 7, no link, and a title naming the
		    // revoking user and the survey.
		    String title = MFormContext.getUser().getUserName() + "撤销了调查:" + "《" + surveyName + "》";	    
		    for (Object userId : userList) {
		    	helper.addUserMessage((String) userId, MFormContext.getUser().getUserName(), title, "", title, uuid, 7);
			}
		    return;
		}
    }
}
	
	/** 获得执行服务。
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private MFExecutionService getExecutionService() {
		// Returns the "ExecutionService" attribute from the current faces session, or null if the
		// session has none.
		Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        return (MFExecutionService)map.get("ExecutionService");
	}
	
	/**
	 * Makes a value fit inside a single-quoted query literal: each backslash is doubled, then each
	 * quote. For example, O'Neil\x becomes O''Neil\\x. Null is returned as null.
	 */
	private static String escapeHql(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 调查版块上移。
	 */
	@SuppressWarnings("unchecked")
	public boolean moveUpInvestigationPlate(String uuid, String entityName){
		// "Up" here means swapping with the row that has the smallest cOrder greater than this
		// one, searched across the whole entity. For example, with orders 2, 5 and 9, the row at 2
		// trades with the row at 5. Returns false when the row already holds the maximum.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj=dataService.load(entityName, uuid);
		int curIndex=obj.getInt("cOrder");
		String MaxObjHql="from "+entityName+" where cOrder=(select max(cOrder) from "+entityName+")";
		String NextObjHql="from "+entityName+" where cOrder=(select min(cOrder) from "+entityName+" where cOrder>"+curIndex+")";
			
		DataObject maxObj=(DataObject)dataService.queryObject(MaxObjHql,(HashMap)null);
		int maxIndex=maxObj.getInt("cOrder");
		if(curIndex==maxIndex){
			return false;
		}else{
			DataObject NextObj = (DataObject)dataService.queryObject(NextObjHql,(HashMap)null);
			String nextUuid=NextObj.getString("uuid");
			if((obj!=null)&&(NextObj!=null)){
				int index = obj.getInt("cOrder");
				int nextIndex = NextObj.getInt("cOrder");
				StringBuffer hql=new StringBuffer();
				hql.append("UPDATE "+entityName+" SET cOrder=");
				hql.append(index);
				hql.append(" WHERE uuid='");
				hql.append(nextUuid);
				hql.append("' ");
				
				// The second update runs only when the first one touched exactly one row. The
				// method returns true only after both statements have been issued.
				int result = dataService.executeUpdate(hql.toString(), null);
				if(result==1){
					hql=new StringBuffer();
					hql.append("UPDATE "+entityName+" SET cOrder=");
					hql.append(nextIndex);
					hql.append(" WHERE uuid='");
					hql.append(uuid);
					hql.append("'");
					dataService.executeUpdate(hql.toString(), null);
					return true;
				}else{
					return false;
				}
				
			}
		}
		return false;
	}
	
	/**
	 * 调查上移：调查上移。
	 */
	public void moveUpInvestigation() {
		// Swaps cOrder between two plate rows named by curUuid and preUuid, the same way
		// moveUpInvesSubject does for questions.
		DataService service = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");
		if (curUuid != null && preUuid != null) {
			DataObject curObj = service.load("comprehensive.survery.surverymodule.SurveryColumnBo", curUuid);
			String curOrder = curObj.getString("cOrder");
			DataObject preObj = service.load("comprehensive.survery.surverymodule.SurveryColumnBo",
					preUuid);
			String preOrder = preObj.getString("cOrder");
			curObj.set("cOrder", Integer.valueOf(preOrder));
			service.update(curObj);
			preObj.set("cOrder", Integer.valueOf(curOrder));
			service.update(preObj);
		}
	}
	
	/**
	 * 调查版块下移。
	 */
	@SuppressWarnings("unchecked")
	public boolean moveDownInvestigationPlate(String uuid, String entityName){
		// Mirror of moveUpInvestigationPlate: it swaps with the row that has the largest cOrder
		// below this one, and returns false when the row already holds the minimum.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj=dataService.load(entityName, uuid);
		int curIndex=obj.getInt("cOrder");
		String MinObjHql="from "+entityName+" where cOrder=(select min(cOrder) from "+entityName+")";
		String PreObjHql="from "+entityName+" where cOrder=(select max(cOrder) from "+entityName+" where cOrder<"+curIndex+")";
			
		DataObject MinObj=(DataObject)dataService.queryObject(MinObjHql,(HashMap)null);
		int minIndex=MinObj.getInt("cOrder");
		if(curIndex==minIndex){
			return false;
		}else{
			DataObject preObj = (DataObject)dataService.queryObject(PreObjHql,(HashMap)null);
			String preUuid=preObj.getString("uuid");
			if((obj!=null)&&(preObj!=null)){
				int index = obj.getInt("cOrder");
				int preIndex = preObj.getInt("cOrder");
				StringBuffer hql=new StringBuffer();
				hql.append("UPDATE "+entityName+" SET cOrder=");
				hql.append(index);
				hql.append(" WHERE uuid='");
				hql.append(preUuid);
				hql.append("' ");
				
				// As in the upward move, this row's new order is written only after the
				// neighbour's update reports one row.
				int result=dataService.executeUpdate(hql.toString(), null);
				if(result==1){
					hql=new StringBuffer();
					hql.append("UPDATE "+entityName+" SET cOrder=");
					hql.append(preIndex);
					hql.append(" WHERE uuid='");
					hql.append(uuid);
					hql.append("'");
					dataService.executeUpdate(hql.toString(), null);
					return true;
				}else{
					return false;
				}	
			}
		}
		return false;
	}
	
	/**
	 * 调查下移：调查下移。
	 */
	public void moveDownInvestigation() {
		// Swaps cOrder between the plate rows named by curUuid and nextUuid.
		DataService service = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");
		if (curUuid != null && nextUuid != null) {
			DataObject curObj = service.load("comprehensive.survery.surverymodule.SurveryColumnBo", curUuid);
			String curOrder = curObj.getString("cOrder");
			DataObject nextObj = service.load("comprehensive.survery.surverymodule.SurveryColumnBo",
					nextUuid);
			String nextOrder = nextObj.getString("cOrder");
			curObj.set("cOrder", Integer.valueOf(nextOrder));
			service.update(curObj);
			nextObj.set("cOrder", Integer.valueOf(curOrder));
			service.update(nextObj);
		}
	}
	
	/**
	 * 保存或更新调查版块
	 */
	public void saveOrUpdateInvestigationPlate(String entityName, DataObject obj){
		// The "checkBox001" parameter sets isDepPlate: "1" or "true" means true, and anything
		// else, including a missing value, means false.
		String isDepPlate = MFormContext.getParameter("checkBox001");
		 if(("1".equals(isDepPlate))||("true".equals(isDepPlate)))
		 	obj.set("isDepPlate", true);
		 else
		 	obj.set("isDepPlate", false);
		String optString = MFormContext.getParameter("optString");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String uuid=obj.getString("uuid");
		// optString "1" means edit. The row is updated and all its authority rows are dropped, so
		// the adminId list below replaces them. If adminId is empty, the plate ends up with no
		// authority rows.
		if("1".equals(optString)){
			dataService.update(obj);
			
			String deletehql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='"+uuid+"'";
			dataService.executeDelete(deletehql, (HashMap)null);
		}
		else{
			// For a new plate, cOrder is the current maximum plus one, or 0 when the entity is
			// empty.
			String MaxObjHql="from "+entityName+" where cOrder=(select max(cOrder) from "+entityName+")";
			DataObject maxObj=(DataObject)dataService.queryObject(MaxObjHql,(HashMap)null);
			int curIndex=0;
			if(maxObj!=null){
				int maxIndex=maxObj.getInt("cOrder");
				curIndex=maxIndex+1;
			}
			obj.set("cOrder", curIndex);
			dataService.save(obj);
		}	
		
		// adminId uses the "id:type;..." format. Each entry becomes an AuthorityBO row with
		// mainType 1 that points to this plate's uuid.
		String adminId = MFormContext.getParameter("adminId");
		String id = obj.getString("uuid");
		if ((adminId != null) && (adminId.length() > 0)) {
		     List<DataObject> secDataList = getSecInfoList(id, adminId,1);
		     dataService.saveBatch(secDataList);
		}
	}
	
	/**
	 * 删除调查版块
	 */
	public void deleteInvesPlates(List<DataObject> deleteList) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if ((deleteList != null) && (deleteList.size() > 0)) {
		      // condition is an "in" list of the plate uuids, built by CommonHelper and placed
		      // after "in" in every statement below.
		      String condition = CommonHelper.ListConvert2HqlConditionStr(deleteList, "uuid");
		      String delSubjectOptionHql = "delete from comprehensive.survery.surverymodule.SujectSelectInfoBO  where subjectId in (select uuid from comprehensive.survery.surverymodule.SueverySubjectInfoBo where invesInfoId in (select mBizId from comprehensive.survery.surverymodule.SurveryInfoBo where invesPlateId in " + condition + "))";
		      String delInvesTitleHql = "delete from comprehensive.survery.surverymodule.SueverySubjectInfoBo where invesInfoId in (select mBizId from comprehensive.survery.surverymodule.SurveryInfoBo where invesPlateId in " + condition + ")";
		      String delInvesInfoHql = "delete from comprehensive.survery.surverymodule.SurveryInfoBo where invesPlateId in "+condition;
		      
		      // The plates' surveys are listed before anything is deleted, because their mBizIds
		      // are needed for the sharing and authority cleanup and the surveys are removed
		      // further down.
		      String h1 = "from comprehensive.survery.surverymodule.SurveryInfoBo where invesPlateId in " + condition;
		      List<DataObject> invesInfoList = (List<DataObject>)dataService.queryList(h1, null);
		      String cond = CommonHelper.ListConvert2HqlConditionStr(invesInfoList, "mBizId");
			  
		      String delInvesPlateHql = "delete from comprehensive.survery.surverymodule.SurveryColumnBo where uuid in "+condition;
		      String delInvesAndPlateAuthHql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId in " + condition;
		      // Sharing rows, and authority rows for the plates and their surveys, are deleted
		      // only when the plates have at least one survey. Otherwise the plates' own authority
		      // rows stay.
		      if((cond!=null)&&(cond.trim().length()>0)){
		    	  String delInvesInfoDepAuthHql = "delete from office.archive.document.documentDetail where mBizId in " + cond;
		    	  delInvesAndPlateAuthHql = delInvesAndPlateAuthHql + " or mBizId in "+ cond;
		    	  dataService.executeDelete(delInvesInfoDepAuthHql, null);
		    	  dataService.executeDelete(delInvesAndPlateAuthHql, null);
		      }
		     
		      // Delete order goes child-first: options, questions, surveys, then plates. Each
		      // inner select still finds its parents because the parents are removed later.
		      dataService.executeDelete(delSubjectOptionHql, null);
		      dataService.executeDelete(delInvesTitleHql, null);
		      dataService.executeDelete(delInvesInfoHql, null);
		      dataService.executeDelete(delInvesPlateHql, null);
	    }
	}
	
	Map<String,List<DataObject>> subjectOptionMap = new HashMap<String,List<DataObject>>();
	  /**
	   * Turns an "id:type;..." string into unsaved AuthorityBO rows for the record id, one per
	   * entry. For example, "u1;d2:2;d3,r4:4" gives a user row, a department row, and a
	   * department-plus-role row. An unknown type sets only type, mainType and mBizId.
	   */
	  private List<DataObject> getSecInfoList(String id, String allIds,int mainType)
	  {
	    String[] secInfoIds = allIds.split(";");
	    List<DataObject> dataList = new ArrayList();
	    if ((secInfoIds != null) && (secInfoIds.length > 0))
	    {
	      for (int i = 0; i < secInfoIds.length; i++)
	      {
	        DataObject newObject = CommonServiceHelper.createDataObject("comprehensive.officesupplies.suppliesmodule.AuthorityBO");
	        String secInfos = secInfoIds[i];
	        int secType = 1;
	        String ids = "";
	        if (secInfos.contains(":"))
	        {
	          secType = Integer.valueOf(secInfos.split(":")[1]).intValue();
	          ids = secInfos.split(":")[0];
	        }
	        else
	        {
	          ids = secInfos;
	        }
	        newObject.set("type", Integer.valueOf(secType));
	        newObject.set("mainType", Integer.valueOf(mainType));
	        switch (secType)
	        {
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
	          // For type 4, the id part holds "department,role". The comma splits it, and the
	          // second part must exist or the index fails.
	          newObject.set("depId", ids.split(",")[0]);
	          newObject.set("roleId", ids.split(",")[1]);
	          break;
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
	   * Same parsing as the three-argument version, but it builds sharing rows in the document
	   * detail entity and sets no mainType.
	   */
	  private List<DataObject> getSecInfoList(String id, String allIds)
	  {
	    String[] secInfoIds = allIds.split(";");
	    List<DataObject> dataList = new ArrayList();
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
	          secType = Integer.valueOf(secInfos.split(":")[1]).intValue();
	          ids = secInfos.split(":")[0];
	        }
	        else
	        {
	          ids = secInfos;
	        }
	        newObject.set("type", Integer.valueOf(secType));
	        switch (secType)
	        {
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
	          newObject.set("depId", ids.split(",")[0]);
	          newObject.set("roleId", ids.split(",")[1]);
	          break;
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
	 * Finds the plate with the lowest cOrder that the current user has authority rows for, and
	 * writes its fields as {'uuid':..,'flowId':..,...}. Nothing is written when no plate matches.
	 */
	public void getCurUserHasAuthFirstInvesPlate(){
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		
		StringBuffer hql = new StringBuffer();
		String sql = generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryColumnBo ");
		// generateCriteria2 supplies a plain condition on AuthorityBO column names, and it is
		// placed straight inside the subquery's where clause.
		hql.append("where uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where "+sql+") order by cOrder asc");
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
		if(firstObj!=null){
			String uuid = firstObj.getString("uuid");
			String flowId = firstObj.getString("flowId");
			String isDepPlate = firstObj.getString("isDepPlate");
			String departmentId = firstObj.getString("depId");
			String departmentName = firstObj.getString("depName");
			
		    MFacesContext context = MFacesContext.getCurrentInstance();
		    HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		    response.setCharacterEncoding(request.getCharacterEncoding());
		    PrintWriter out = null;
		    try {
				out = response.getWriter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// uuid goes first without a leading comma, and each later non-blank field adds
			// ",'key':'value'". For example: {'uuid':'p1','flowId':'f1','isDepPlate':'true'}.
			String result = "{";
			if(uuid!=null&&uuid.length()>0){
				result += "'uuid':'"+uuid+"'";
			}
			if(flowId!=null&&flowId.trim().length()>0){
				result += ",'flowId':'"+flowId+"'";
			}
			if(isDepPlate!=null&&isDepPlate.trim().length()>0){
				result += ",'isDepPlate':'"+isDepPlate+"'";
			}
			if(departmentId!=null&&departmentId.trim().length()>0){
				result += ",'depId':'"+departmentId+"'";
			}
			if(departmentName!=null&&departmentName.trim().length()>0){
				result += ",'depName':'"+departmentName+"'";
			}
			
			result += "}";
			out.write(result);
			out.close();
		}
	}
	
	
	public void getCurPlatePdid(){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
	    // Looks up the document template named by templateId and replies {'flag':true,'pdid':..}
	    // when it has a flowUuid, or {'flag':false} otherwise. A blank templateId produces no
	    // reply.
	    String templateId = MFormContext.getParameter("templateId");
	    if((templateId!=null)&&(templateId.trim().length()>0)){
		    MFacesContext context = MFacesContext.getCurrentInstance();
		    HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		    response.setCharacterEncoding(request.getCharacterEncoding());
		    PrintWriter out = null;
		    try {
				out = response.getWriter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String str = "{'flag':false";
			DataObject template = dataService.load("office.document.common.DocTemplateBO", templateId);
			if(template!=null){
				String pdid = template.getString("flowUuid");
				if((pdid!=null)&&(pdid.trim().length()>0)){
					str = "{'flag':true";
					str += ",'pdid':'"+pdid+"'";
				}
			}
			str += "}";
			out.write(str);
			out.close();
		}
	}
	
	
	/**
	 * Saves or publishes a survey. isPublish is parsed as an integer and stored as status, and the
	 * value "1" also starts the publish steps. Without a plate id, from either the parameter or
	 * the form data, nothing after the authority delete happens.
	 */
	public void saveOrUpdateInvestigationInfo(String isPublish) throws Throwable{
		DataObject formData = null;
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel model = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List actions = model.getActions();
		FormEvent saveDataAction = null;
		Iterator iter = actions.iterator();
		// The form's "saveFormData" action, if it has one, runs first, so the entity variables
		// read below already hold the posted values.
		while (iter.hasNext()) {
			FormEvent event = (FormEvent)iter.next();
			if("saveFormData".equals(event.getId())){
				saveDataAction = event;
				break;
			}
		}
		//如果找到保存动作，则先执行保存动作
		if(saveDataAction!=null){
			FormActionExecutor actionExecutor = new FormActionExecutor();
			actionExecutor.execute(saveDataAction);
		}
		//从请求中取表单数据
		{
			DataService dataService = (DataService)MFormContext.getService("DataService");
			List<FormVariable> variables = model.getFormVariables();
			Object data = null;
			// Every form variable whose id ends in "EntityVar" and whose type is "DataObject" is
			// checked. The last one found in the request map wins.
			for(FormVariable variable : variables){
				if(variable.getId().endsWith("EntityVar")&&"DataObject".equals(variable.getType())){
					data = context.getExternalContext().getRequestMap().get(variable.getId());
					if(data!=null&&data instanceof DataObject){
						formData = (DataObject)data;
					}
				}
			}
		}
		
		if(formData!=null){
			//票决方式，为空时默认为0。
			String voteStyle = formData.getString("voteStyle");
			// A missing, blank or literal "null" voteStyle is stored as 0.
			if((voteStyle==null)||(voteStyle.trim().length()==0)||("null".equals(voteStyle))){
				voteStyle="0";
			}
			formData.set("voteStyle", Integer.parseInt(voteStyle));
			MFUser curUser = MFormContext.getUser();
			List depIds = curUser.getDepIds();
			String startDepId=null;
			// The user's first department is taken as the starter department. If the user has
			// none, the name lookup runs with "null" and finds nothing.
			if((depIds!=null)&&(depIds.size()>0)){
				startDepId=(String)depIds.get(0);
			}
			
			DataService ds = (DataService)MFormContext.getService("DataService");
			//删除旧的权限信息
			String entityName = "comprehensive.officesupplies.suppliesmodule.AuthorityBO";
			String dep_entityName="office.archive.document.documentDetail";
			// Old authority rows for this survey are deleted before the new ones are written.
			// Without this, repeated saves would pile up duplicate rows.
			ds.executeDelete("delete from " + entityName + " where mBizId ='" + formData.getString("mBizId") + "'", null);
			
			String invesDesc = MFormContext.getParameter("description");//调查描述
			
			HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
			
			String invesPlateId = MFormContext.getParameter("invesPlateId");
			if((invesPlateId==null)||(invesPlateId.trim().length()==0)){
				invesPlateId = formData.getString("invesPlateId");;
			}
			if((invesPlateId!=null)&&(!invesPlateId.isEmpty())){
				// cOrder is set from CommonHelper.getNextIndex for the plate each time this runs,
				// so saving again also reassigns the order.
				int index = CommonHelper.getNextIndex("invesPlateId", invesPlateId, "comprehensive.survery.surverymodule.SurveryInfoBo");
				formData.set("cOrder",index);
				formData.set("status",Integer.valueOf(isPublish));//设置调查所在的流程环节静态变量status
				
				String publicDepId = formData.getString("publicDepId");
				if("1".equals(isPublish)){
					formData.set("isOverInves",0);//0:调查结束为否;
					// On publish, a colon-free list is marked as all departments. For example,
					// "d1;d2" becomes "d1:2;d2:2". A list that already has type tags is kept as it
					// is.
					if((publicDepId!=null)&&(publicDepId.indexOf(":")<0)){
						publicDepId = publicDepId.replace(";", ":2;") + ":2";
					}
					formData.setString("publicDepId", publicDepId);
				}
				formData.set("startTime", new java.sql.Timestamp(new Date().getTime()));
				formData.set("starterId", curUser.getUserId());
				formData.set("description", invesDesc);
				formData.setString("starterName", curUser.getUserName());
				String getDepName = "select depName from foundation.org.Department where sequenceId='"+startDepId+"'";
				String depName = (String)ds.queryValue(getDepName, null);
				formData.setString("starterDep", depName);
				// The existing row is found by the first property of formData. If it exists, the
				// loaded copy is detached before formData is saved in its place.
				DataObject obj = ds.load("comprehensive.survery.surverymodule.SurveryInfoBo",formData.get(0));
				
				if(obj == null || obj.equals("")){
					ds.saveOrUpdate(formData);
				} else {
					ds.detach(obj);
					ds.saveOrUpdate(formData);
				}
				ds.saveOrUpdate(formData);
				String areaIds = formData.getString("areaId");
				String invesId=formData.getString("mBizId");
				String titleName = formData.getString("title");
				if ((areaIds != null) && (areaIds.trim().length() > 0))
				    {
				      // areaIds becomes authority rows through CommonHelper, tagged with the
				      // publish status and title.
				      List<DataObject> secList = CommonHelper.getSecInfoList(invesId, areaIds,entityName,Integer.valueOf(isPublish).intValue(),titleName);
				      ds.saveBatch(secList);
				    }
				
				 // 信息共享设置
				 String starterId = curUser.getUserId();
				 // publicDepId becomes sharing rows through getDepList. When isPublish is 1, that
				 // call also sends the invitation messages.
				 if((publicDepId!=null)&&(publicDepId.trim().length()>0)){
					  List<DataObject> secList = getDepList(invesId,publicDepId,dep_entityName,Integer.valueOf(isPublish).intValue(),titleName,starterId);
				      ds.saveBatch(secList);
				 }
			}
			
		}
	}
	
	
	/**
	 * Replies {'result':true} when any attachment row has mFlowBizId equal to the survey id, and
	 * {'result':false} otherwise. A blank id gets no reply, but the writer is still closed.
	 */
	public void queryHasFiles(){
		String invesInfoId = MFormContext.getParameter("invesInfoId");
		DataService ds = (DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
	    HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
	    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
	    response.setCharacterEncoding(request.getCharacterEncoding());
	    PrintWriter out = null;
	    try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ((invesInfoId != null) && (invesInfoId.trim().length() > 0)) {
			String hql = "from office.common.attach.FileBO where mFlowBizId = '" + escapeHql(invesInfoId) + "'";
			List list = ds.queryList(hql, null);
			if ((list != null) && (list.size() > 0))
				out.write("{'result':true}");
			else
				out.write("{'result':false}");
	    }
		out.close();
	}
	
	public void getUUID(){
		try {
			// The reply always has a fresh random uuid. When the plate's flow template can be
			// found, it also carries pdid, the latest template's ptid and start activity adid, and
			// plateId.
			String uuid = UUID.randomUUID().toString();
		    MFacesContext context = MFacesContext.getCurrentInstance();
		    HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		    HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		    response.setCharacterEncoding(request.getCharacterEncoding());
		    String result = "{'result':'"+uuid+"'";
		    String invesPlateId = request.getParameter("invesPlateId");
		    DataService dataService = (DataService) MFormContext.getService("DataService");
		    PrintWriter out = response.getWriter();
		    
		    if((invesPlateId!=null)&&(invesPlateId.trim().length()>0)){
			    java.sql.Connection conn = DBHelper.getConnection();
			    TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			    
			    // The template is found through the plate's flowId: the plate's flowId matches the
			    // template's mBizId.
			    String hql = "from office.document.common.DocTemplateBO where mBizId = (select flowId from comprehensive.survery.surverymodule.SurveryColumnBo where uuid='"+escapeHql(invesPlateId)+"')";
			    DataObject docTemp = (DataObject)dataService.queryObject(hql, (HashMap)null);
			    if(docTemp!=null){
			    	String pdid = docTemp.getString("flowUuid");
			    	out = response.getWriter();
				    if((pdid!=null)&&(pdid.trim().length()>0)){
					    result += ",'pdid':'"+pdid+"'";
					    WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);
					    if(process!=null){
						    result+=",'ptid':'"+process.getPTID()+"'";
						    String adid = process.getStartActivityDID();
						    if((adid!=null)&&(adid.trim().length()>0)){
						    	result+=",'adid':'"+adid+"'"; 
						    }
					    }
				    }
				    // plateId is added whenever the template row exists, even when it has no
				    // flowUuid. For example:
				    // {'result':'…','pdid':'p','ptid':'t','adid':'a','plateId':'x'}.
				    result+=",'plateId':'"+invesPlateId+"'";
			    }
		    }
		    
		    result+="}";
		    out.write(result);
		    out.close();
		    return;
		}
		catch (IOException e)
		{
		    // On any of these exceptions the stack trace is printed and nothing is written, so the
		    // caller gets an empty reply.
		    e.printStackTrace();
		}catch (MFFoundationException e){
			e.printStackTrace();
		}catch (TemplateNotExist e){
			e.printStackTrace();
		}
	}
	
	//查询当前版块名字
    public String getCurPlateName() {
		// Returns the plate's name, or "" if it is not found. The plate id comes from
		// invesPlateId, else parentId, else the plate recorded on the survey named by invesInfoId.
		// The text "undefined" counts as absent.
		String plateName = "";
		String invesPlateId = MFormContext.getParameter("invesPlateId");//获取调查版块ID.
		String invesInfoId = MFormContext.getParameter("invesInfoId");//获取调查信息ID.
		if ((invesPlateId == null) || (invesPlateId.trim().length() == 0))
			invesPlateId = MFormContext.getParameter("parentId");
		if ((invesPlateId != null) && (invesPlateId.trim().length() > 0) && (!"undefined".equals(invesPlateId))) {
			DataService ds = (DataService)MFormContext.getService("DataService");
			DataObject invesPlate = ds.load("comprehensive.survery.surverymodule.SurveryColumnBo", invesPlateId);
			if(invesPlate!=null){
				plateName = invesPlate.getString("name");
			}
		}else{	
			DataService ds = (DataService)MFormContext.getService("DataService");
			String Hql = "from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId= '"+escapeHql(invesInfoId)+"'";
			DataObject Obj = (DataObject)ds.queryObject(Hql, (HashMap)null);
			String id = Obj.getString("invesPlateId");
			DataObject invesPlate = ds.load("comprehensive.survery.surverymodule.SurveryColumnBo", id);
			if(invesPlate!=null){
				plateName = invesPlate.getString("name");
			}
		}
		return plateName;
	 }
	
	/**
	 * Attaches each file to the survey with the next cOrder. Each file is saved before the next
	 * maximum is read, so orders run on. For example, an existing maximum of 3 gives 4, 5 and 6.
	 * With no rows the query returns null and numbering starts at 1.
	 */
	public void saveOrUpdateFile(List fileList,String entityName,String invesInfoId){
		if ((fileList != null) && (fileList.size() != 0)) {
			int maxOrder = 0;
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Iterator it = fileList.iterator();
			while (it.hasNext()) {
				DataObject o = (DataObject) it.next();
				String hql = "select max(cOrder) as maxOrder from " + entityName + " where mBizId='"
						+ invesInfoId + "'";
				Object obj = dataService.queryObject(hql, (HashMap) null);// 获取最大cOrder值。
				if (obj != null)
					maxOrder = Integer.parseInt(String.valueOf(obj));
				
				o.setInt("cOrder", maxOrder + 1);// 将cOrder的值+1.
				o.set("createdDate", new Timestamp(System.currentTimeMillis()));// 保存文件创建时间。
				o.set("mBizId", invesInfoId);// 关联附件对应正在编辑的调查信息ID。
				o.set("mainType", 1);
				o.set("creator", MFormContext.getUser().getUserId());
				dataService.save(o);
			}
		}
	}
	
	/**
	 * 删除调查信息。
	 */
	public void deleteInvesInfo(List<DataObject> deleteList) {
		// Removes the listed surveys keyed by mBizId. Options, questions, authority rows and
		// sharing rows go first, and the survey rows last, since the inner selects read questions
		// by survey id.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if ((deleteList != null) && (deleteList.size() > 0)) {
			String condition = CommonHelper.ListConvert2HqlConditionStr(deleteList, "mBizId");
			String delSubjectOptionHql = "delete from comprehensive.survery.surverymodule.SujectSelectInfoBO  where subjectId in (select uuid from comprehensive.survery.surverymodule.SueverySubjectInfoBo where invesInfoId in " + condition + ")";// 删除选项
			String delInvesTitleHql = "delete from comprehensive.survery.surverymodule.SueverySubjectInfoBo where invesInfoId in "+ condition;// 删除子问题
			String delInvesInfoHql = "delete from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId in "+ condition;// 删除调查信息
			String delInvesAndPlateAuthHql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId in " + condition;// 删除权限信息
			String delInvesDepAuthHql = "delete from office.archive.document.documentDetail where mBizId in " + condition;//删除调查信息共享人员
			dataService.executeDelete(delSubjectOptionHql, null);
			dataService.executeDelete(delInvesTitleHql, null);
			dataService.executeDelete(delInvesAndPlateAuthHql, null);
			dataService.executeDelete(delInvesDepAuthHql, null);
			dataService.executeDelete(delInvesInfoHql, null);
		}
	}
	
	/**
	 * 上移调查信息。
	 */
	public boolean moveUpInvestigationInfo(String uuid, String entityName) {
		// Like moveUpInvestigationPlate, but only within the row's own plate and keyed by mBizId
		// instead of uuid. Note the argument order (uuid, entityName), which is the reverse of
		// moveDownInvestigationInfo.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		String invesPlateId = obj.getString("invesPlateId");
		int curIndex = obj.getInt("cOrder");

		String MaxObjHql = "from " + entityName+ " where invesPlateId = '"+invesPlateId+"' and cOrder=(select max(cOrder) from " + entityName+ " where invesPlateId = '"+invesPlateId+"')";
		String NextObjHql = "from " + entityName+ " where invesPlateId = '"+invesPlateId+"' and cOrder=(select min(cOrder) from " + entityName+ " where cOrder>" + curIndex + " and invesPlateId = '"+invesPlateId+"')";// sql获取下一条记录。

		DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql,(HashMap) null);
		int maxIndex = maxObj.getInt("cOrder");
		if (curIndex == maxIndex) {
			return false;
		} else {
			DataObject NextObj = (DataObject) dataService.queryObject(NextObjHql, (HashMap) null);
			String nextUuid = NextObj.getString("mBizId");
			if ((obj != null) && (NextObj != null)) {
				int index = obj.getInt("cOrder");
				int nextIndex = NextObj.getInt("cOrder");
				StringBuffer hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder=");
				hql.append(index);
				hql.append(" WHERE mBizId='");
				hql.append(nextUuid);
				hql.append("' ");

				// The current row's update depends on exactly one neighbour row having changed.
				// Otherwise false is returned and only the neighbour may have moved.
				int result = dataService.executeUpdate(hql.toString(), null);
				if (result == 1) {
					hql = new StringBuffer();
					hql.append("UPDATE " + entityName + " SET cOrder=");
					hql.append(nextIndex);
					hql.append(" WHERE mBizId='");
					hql.append(uuid);
					hql.append("'");
					dataService.executeUpdate(hql.toString(), null);
					return true;
				} else
					return false;
			}
		}
		return false;
	}
	
	/**调查信息下移。
	 */
	public boolean moveDownInvestigationInfo(String entityName, String uuid) {
		// Downward counterpart that takes (entityName, uuid). It swaps with the previous row in
		// the same plate and returns false at the plate's minimum.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject obj = dataService.load(entityName, uuid);
		String invesPlateId = obj.getString("invesPlateId");
		
		int curIndex = obj.getInt("cOrder");
		String MinObjHql = "from " + entityName+ " where invesPlateId = '"+invesPlateId+"' and cOrder=(select min(cOrder) from " + entityName + " where invesPlateId = '"+invesPlateId+"')";
		String PreObjHql = "from " + entityName+ " where invesPlateId = '"+invesPlateId+"' and cOrder=(select max(cOrder) from " + entityName+ " where cOrder<" + curIndex + " and invesPlateId = '"+invesPlateId+"')";// sql获取上一条记录。

		DataObject MinObj = (DataObject) dataService.queryObject(MinObjHql,(HashMap) null);
		int minIndex = MinObj.getInt("cOrder");
		if (curIndex == minIndex)
			return false;
		else {
			DataObject preObj = (DataObject) dataService.queryObject(PreObjHql, (HashMap) null);
			String preUuid = preObj.getString("mBizId");
			if ((obj != null) && (preObj != null)) {
				int index = obj.getInt("cOrder");
				int preIndex = preObj.getInt("cOrder");

				StringBuffer hql = new StringBuffer();
				hql.append("UPDATE " + entityName + " SET cOrder=");
				hql.append(index);
				hql.append(" WHERE mBizId='");
				hql.append(preUuid);
				hql.append("' ");

				int result = dataService.executeUpdate(hql.toString(), null);
				if (result == 1) {
					hql = new StringBuffer();
					hql.append("UPDATE " + entityName + " SET cOrder=");
					hql.append(preIndex);
					hql.append(" WHERE mBizId='");
					hql.append(uuid);
					hql.append("'");
					dataService.executeUpdate(hql.toString(), null);
					return true;
				} else
					return false;
			}
		}
		return false;
	}

	/**保存选项内容。
	 * @param saveList
	 */
	public void saveOrUpdateSelectContent(List saveList) {
		// Replaces every option of the question named by subjectId. Existing options are always
		// deleted, and the given rows are then saved one at a time with subjectId set. An empty or
		// null list just clears the options.
		String subjectId = MFormContext.getParameter("subjectId");
		DataService dataService1 = (DataService) MFormContext.getService("DataService");
		if ((saveList == null) || (saveList.size() == 0)) {
			String deletehql = "delete from comprehensive.survery.surverymodule.SujectSelectInfoBO where subjectId='"
					+ escapeHql(subjectId) + "'";
			dataService1.executeDelete(deletehql, null);
		} else {
			String deletehql = "delete from comprehensive.survery.surverymodule.SujectSelectInfoBO where subjectId='"
					+ escapeHql(subjectId) + "'";
			dataService1.executeDelete(deletehql, null);
			for (int i = 0; i < saveList.size(); i++) {
				DataObject obj = (DataObject) saveList.get(i);
				obj.getString("uuid");
				obj.set("subjectId", subjectId);
				DataService dataService = (DataService) MFormContext.getService("DataService");
				dataService.save(obj);
			}
		}
	}

	/**
	 * 获取查看权限时候的第一个调查任务
	 */
	public String getInvesPlateFirstId() {
		// Same plate query as getCurUserHasAuthFirstInvesPlate, but the full list is read and the
		// uuid of the lowest-cOrder plate is returned. It returns null when the user has authority
		// over no plate.
		StringBuffer hql = new StringBuffer();
		MFUser curUser = MFormContext.getUser();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		String sql = generateCriteria2(curUser);
		
		hql.append("from comprehensive.survery.surverymodule.SurveryColumnBo column ");
		hql.append("where column.uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where " + sql + ") order by column.cOrder asc");
		List<DataObject> list = dataService.queryList(hql.toString(), null);
		DataObject first=null;
		if((list!=null)&&(list.size()>0))
			first =  list.get(0);
		if(first!=null){
			return first.getString("uuid");
		}

		return null;
	}
	
	/**
	 * 生成当前用户的权限查询条件（用户、部门、角色、上级机构、岗位）。
	 */
	  public static String generateCriteria2(MFUser curUser)
			    throws MFFoundationException
			  {
			    // Builds a parenthesised OR condition on AuthorityBO columns in this order: user
			    // (type 1), the org chain, departments (type 2), roles (type 3), and positions
			    // (type 4 with department and role). For example, user u1 in department d1 with
			    // role r1 gives roughly ( ( C_USER_ID ='u1' AND c_type =1 ) OR ( (C_DEP_ID ='d1'
			    // AND c_type =2) ) OR ( (C_ROLE_ID ='r1' AND c_type=3) ) ).
			    String userId = curUser.getUserId();
			    List<String> depIds = curUser.getDepIds();
			    List<String> roleIds = curUser.getRoleIds();
			    List positions = curUser.getPositions();
			    String orgId = curUser.getOrgId();
			    
			    List totalRoleIds = new ArrayList();
			    
			    totalRoleIds.addAll(roleIds);
			    StringBuffer sql = new StringBuffer();
			    

			    sql.append(" ( ( C_USER_ID ='" + userId + "' AND c_type =1");
			    sql.append(" ) ");
			   
			    StringBuffer groupCriteria = new StringBuffer();
			    for (int i = 0; i < depIds.size(); i++)
			    {
			      String depItemId = depIds.get(i);
			      if (groupCriteria.length() > 0) {
			        groupCriteria.append(" OR ");
			      }
			      groupCriteria.append(" ( C_DEP_ID ='" + depItemId + "' AND c_type =2");
			      groupCriteria.append(" ) ");
			    }
			    
			    
			    StringBuffer titleCriteria = new StringBuffer();
			    for (int i = 0; i < totalRoleIds.size(); i++)
			    {
			      String roleItemId = (String)totalRoleIds.get(i);
			      if (titleCriteria.length() > 0) {
			        titleCriteria.append(" OR ");
			      }
			      titleCriteria.append(" ( C_ROLE_ID ='" + roleItemId + "' AND c_type=3");
			      titleCriteria.append(" ) ");
			    }
			 
			    
			    
			    // Org-chain clauses match on c_dep_id alone with no type check. They are appended
			    // before the department, role and position groups.
			    if (orgId != null && orgId.trim().length() > 0)
				      {

						StringBuffer str  = new StringBuffer();
			    	  sql.append(getAllParentOrgId(orgId,str));
				      }
			    
			    StringBuffer positionCriteria = new StringBuffer();
			    for (int i = 0; i < positions.size(); i++)
			    {
			      MFRole mfRole = (MFRole)positions.get(i);
			      if (positionCriteria.length() > 0) {
			        positionCriteria.append(" OR ");
			      }
			      String depItemId = mfRole.getLimitDepId();
			      String roleItemId = mfRole.getRoleId();
			      positionCriteria.append(" ( c_dep_id ='" + depItemId + "' AND c_role_id='" + roleItemId + "' AND c_type =4 ");
			      positionCriteria.append(" ) ");
			    }
			    
			    // Each group is added only when it has at least one entry, so a user with no
			    // departments, roles or positions matches only on the user clause and the org
			    // chain.
			    if (depIds.size() >= 1)
			    {
			      sql.append(" OR ( ");
			      sql.append(groupCriteria.toString());
			      sql.append(" ) ");
			    }
			    
			 
			    
			    if (totalRoleIds.size() >= 1)
			    {
			      sql.append(" OR ( ");
			      sql.append(titleCriteria.toString());
			      sql.append(" ) ");
			    }
			   
			    if (positionCriteria.length() > 0)
			    {
			      sql.append(" OR ( ");
			      sql.append(positionCriteria.toString());
			      sql.append(" ) ");
			    }
			    
			    sql.append(" ) ");
			    return sql.toString();
			  }
	  
	  private static String getAllParentOrgId(String orgId ,StringBuffer str )
	  {
	    // Walks up from orgId through parentId. It adds " OR (c_dep_id='x') " for each department
	    // found and stops at a null parent, the parent "org", or an id with no department row. For
	    // example, o2→o1→org gives the clauses for o2 and o1.
	    String hql = "from foundation.org.Department where sequenceId='" + orgId + "'";
	    DataService dataService = (DataService)MFormContext.getService("DataService");
	    DataObject department = (DataObject)dataService.queryObject(hql, null);
	    if (department != null)
	    {
	      str.append(" OR (c_dep_id='" + orgId + "') ");
	      String parentId = department.getString("parentId");
	      if ((parentId != null) && (!parentId.equals("org")))
	        getAllParentOrgId(parentId, str);
	    }
		return str.toString();
	  }
	  
	  /**
	   * Builds sharing rows for the survey id from an "id:type;..." list and collects the users
	   * each entry covers. Only when publishStatus is 1 are the users deduplicated and sent a
	   * type-4 message linking to the question list. The rows are returned unsaved.
	   */
	  public static List<DataObject> getDepList(String id, String allIds, String entityName, int publishStatus,String titleName,String starterId){
		    String[] secInfoIds = allIds.split(";");
		    List<DataObject> dataList = new ArrayList();
		    List userList = new ArrayList();
			java.sql.Connection orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
			DataService dataService = (DataService)MFormContext.getService("DataService");
			
		    if ((secInfoIds != null) && (secInfoIds.length > 0))
		    {
		      for (int i = 0; i < secInfoIds.length; i++)
		      {
		        DataObject newObject = CommonServiceHelper.createDataObject(entityName);
		        String secInfos = secInfoIds[i];
		        int secType = 1;
		        // The colon test looks at the whole list, not the entry. If no entry anywhere has
		        // a type, every entry defaults to a department (2). Otherwise an untagged entry is
		        // a user (1).
		        if((allIds.toString().indexOf(":"))<0){
		        	secType=2;
		        }
		        String ids = "";
		        if (secInfos.contains(":"))
		        {
		          secType = Integer.valueOf(secInfos.split(":")[1]).intValue();
		          ids = secInfos.split(":")[0];
		        }
		        else
		        {
		          ids = secInfos;
		        }
		        newObject.set("type", secType);
		        switch (secType){
		        case 1: 
		          newObject.set("userId", ids);
		          userList.add(ids);
		          break;
		        case 2: 
		          newObject.set("depId", ids);
		          List userIds = new ArrayList();
                  // As in cancelSubject, "root" stands for every user in the user-in-org entity.
                  if(ids.equals("root")){
	                	List<DataObject> users = dataService.queryList("from foundation.org.UserInOrg o", (HashMap)null);
	                	Iterator iter = users.iterator();
	                	while (iter.hasNext()) {
	                    	DataObject user = (DataObject) iter.next();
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
		          List userIds2 = orgStore.getUserIdsWithRole(ids, null, orgConn);
		          userList.addAll(userIds2);
		          break;
		        case 4: 
			          newObject.set("depId", ids.split(",")[0]);
			          newObject.set("roleId", ids.split(",")[1]);
			          List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
			          userList.addAll(userIds3);
			          break;
		        default: 
		          break;
		        }
		        newObject.set("mBizId", id);
		        dataList.add(newObject);
		      }
		    }
		    if(publishStatus==1){
		        // Same in-place duplicate removal as in cancelSubject, keeping each user's first
		        // appearance so nobody gets the message twice.
		        for (int m = 0; m < userList.size() - 1; m++) {
		            for (int j = userList.size() - 1; j > m; j--) {
		                if (userList.get(j).equals(userList.get(m))) {
		                    userList.remove(j);
		                }
		            }
		        }
	
		        MessageHelper helper = new MessageHelper();
			    FormValue formValue = new FormValue();
		        // The title starts with the top department name from FormValue. The link carries
		        // the survey id and matrix_view_flag=true.
		        String title = formValue.getTopDepName()+ "发起调查 : " + "《"+titleName+"》";
		        StringBuffer url = new StringBuffer();
		        url.append("office/survery/QuestionsList.jsp?");
		        url.append("invesInfoId="+id);
		        url.append("&matrix_view_flag=true");
		        for (Object userId : userList) {
		        	helper.addUserMessage((String) userId, MFormContext.getUser().getUserName(), title,
		                   url.toString(), title, id, 4);
		        }
		        return dataList;
		     }else{
		    	 return dataList;
		     }
		 }
}

/*
 * Loads the task rows for a document-flow query form and turns each one into an
 * office.flow.DocTask data object. loadData hands QueryForm providers to loadDataForQueryForm.
 * That method fetches tasks through the session's execution service, either one page or the whole
 * set, using a condition and order clause rewritten from form field names to column names by
 * convertDO2Col. It then runs two batched lookups over the whole list before convertTask maps each
 * task: authorization item ids per activity template and, for completed lists, the users still
 * holding open tasks in the same process. One database connection is opened for the conversion
 * loop, shared by every convertTask call and closed at the end, and the built list is set as the
 * form's data.
 */
package com.gallarel.office.flow;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.util.Page;
import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.resource.DeadLineInfo;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.context.MFacesContext;

public class DocBizTaskProcessor implements DataProcessor{
  
  /**
   * Supplies the biz task model passed to queryBizTasks by both the paged and the unpaged query.
   */
  DocQueryBizHelper helper = new DocQueryBizHelper();
  
  public void loadData(Object dataProvider) {
    loadData(dataProvider,null);
  }

  /**
   * Providers that are not a QueryForm, including null, are ignored and no data is set.
   */
  public void loadData(Object dataProvider , String condition) {
    if(dataProvider != null && dataProvider instanceof QueryForm){
      QueryForm qf = (QueryForm)dataProvider;
      if(qf.isQueryCached()){
        AppContext.setQueryCachedFlag(true);
      }
      loadDataForQueryForm(qf,condition);
    }
  }
  
  private void loadDataForQueryForm(QueryForm qf , String otherQueryCondition){
    List listData = null;
    // Paging applies only when the form paginates and has not asked for all rows; every other case
    // fetches the full list.
    if (qf.getPagination() && !qf.isQueryAll()) {
      Page page = queryTasksPage(qf);
      if (page != null) {
        listData = page.getDataList();
        // The total is converted through its string form, so a total beyond int range throws
        // NumberFormatException here.
        qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
      } else {
        qf.setTotalCount(0);
      }
    } else {
      listData = queryTasks(qf);
      if(listData != null){
        qf.setTotalCount(listData.size());
        // With query-all, the page size becomes the row count and the page resets to 1, so 37 rows
        // show as page 1 of 1.
        if(qf.isQueryAll()){
          qf.setPerPageCount(listData.size());
          qf.setCurrentPageNumber(1);
        }
      }else{
        qf.setTotalCount(0);
      }
      
    }
    // A failed or empty query still falls through with an empty list, so the form ends up with
    // empty data rather than stale rows.
    if (listData == null) {
      listData = new ArrayList();
    }
    DataService ds = (DataService)MFormContext.getService("DataService");
    ArrayList result = new ArrayList();
    MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
    Map authMap = new HashMap();
    StringBuffer authBuffer = new StringBuffer();
    int count = 0;
    // Builds one OR chain over the tasks' activity template ids, each quoted via escapeSql, so
    // tids a and b'c give activity_tid='a' or activity_tid='b''c'.
    for(int i=0;i<listData.size();i++) {
      DocBizTaskVO t = (DocBizTaskVO)listData.get(i);
      String aTid = t.getAtid();
      if (count>0) {
        authBuffer.append(" or ");
      }
      authBuffer.append(" activity_tid='" +escapeSql(aTid)+ "'");
      count++;
    }
    // With no tasks the lookup is skipped, authMap stays empty and convertTask then stores a null
    // authId.
    if (authBuffer.length()>0) {
      List authIds = ds.querySqlList("select activity_tid,auth_item_id from wf_tmpl_activity where "+authBuffer.toString(),null,null);
        for (int j=0;j<authIds.size();j++) {
          Object[] object = (Object[])authIds.get(j);
          String atid =  object[0]+"";
          String authId = object[1]+"";
          // Rows sharing an activity_tid overwrite one another, so the last row read wins.
          authMap.put(atid, authId);
        }
    }
    // The set removes repeated process ids, so three tasks in two processes add only two
    // process_ins_id terms.
    Set piids = new HashSet();
    for(int i=0;i<listData.size();i++) {
      DocBizTaskVO t = (DocBizTaskVO)listData.get(i);
      piids.add(t.getPiid());
    }
    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("status<>3");
    // piids is empty only when listData is, and then the block below that uses this clause is
    // skipped.
    if(piids != null && piids.size() > 0){
      int count1 = 0;
      strBuffer.append(" and (");
      Iterator it = piids.iterator();
      while(it.hasNext()){
        String piId = (String)it.next();
        if(count1 > 0){
          strBuffer.append(" or ");
        }
        strBuffer.append(" process_ins_id='"+escapeSql(piId)+"'");
        count1++;
      }
      strBuffer.append(" ) ");
    }
    
    if (listData != null && listData.size() > 0) {
      DocBizTaskVO task = (DocBizTaskVO) listData.get(0);
      Connection conn = null;
      try {
        conn = DBHelper.getConnection();
        // The whole list is treated as completed or pending according to the first task's status
        // alone.
        if (task.getStatus().getValue() == 3) {
          Set<String> usersSet = new java.util.HashSet();
          // Only rows outside status 3 from the listed processes come back, and their users are
          // resolved to names in one batch call.
          List undoTasks = ds.querySqlList("select process_ins_id,user_id from wf_ins_task where "+strBuffer.toString(), null, null);
          for (int j=0;j<undoTasks.size();j++) {
            Object[] object = (Object[])undoTasks.get(j);
            String userId = object[1].toString();
            usersSet.add(userId);
          }
          List usersList = new ArrayList();
          usersList.addAll(usersSet);
          Map map = service.getIdentityService().getUserIdAndNameMap(usersList);
          int status =1;
          for (int i = 0; i < listData.size(); i++) {
            DocBizTaskVO t = (DocBizTaskVO) listData.get(i);
            Set<String> set = new HashSet();
            status = 1;
            String displayNames = "";
            
            // Every open-task row is scanned for each task; a user with no name adds nothing to
            // the text but still counts as a match.
            for (int j=0;j<undoTasks.size();j++) {
              Object[] object = (Object[])undoTasks.get(j);
              if (t.getPiid() != null && t.getPiid().equals(object[0])) {
                String userId = object[1].toString();
                String userName = (String)map.get(userId);
                if (userName != null && userName.trim().length()>0) {
                  if (displayNames.length()>0) {
                    displayNames += "、";
                  }
                  displayNames += userName;
                }
                status = 2;
              }
            }
            // When no named user remains, the task shows the fixed 已结束 label instead of a name
            // list.
            if (displayNames.trim().length()==0) {
              displayNames = "已结束";
            }
            String taskId = t.getUuid();
            try {
              // A conversion failure is printed and that task is left out of the result, so the
              // page can hold fewer rows than the total.
              DataObject taskObj = convertTask(t,authMap,conn);
              taskObj.setString("taskUsers", displayNames);
              result.add(taskObj);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          for (int i=0;i<listData.size();i++) {
            try {
              DocBizTaskVO task1 = (DocBizTaskVO) listData.get(i);
              DataObject taskObj = convertTask(task1,authMap,conn);
              // Pending lists always carry an empty holder text.
              taskObj.setString("taskUsers", "");
              result.add(taskObj);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } finally {
        // Closing runs even when conversion throws, and a failure to close is ignored.
        if (conn != null) {
          try {
            conn.close();
          } catch (SQLException e) {
          }
        }
      }
    }
    qf.setData(result);
  }
  
  /**
   * Returns the rows from startRow up to the per-page count; on any exception it prints the error
   * and returns null, which the caller reports as a total of 0.
   */
  private Page queryTasksPage( QueryForm qf) {
    MFExecutionService service = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
    
    int startRow = qf.getStartRowNumber();
    int rowCount = qf.getPerPageCount();
    try {
      String queryStr = getQueryString(qf);
      String orderStr = getOrderString(qf);
      
      Page resultObj = service.queryBizTasks(helper.getBizTaskModel(), queryStr, orderStr, startRow, rowCount);
      
      return resultObj;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Fetches every matching row with no row bounds; an exception is printed and null returned.
   */
  private List queryTasks(QueryForm qf) {
    MFExecutionService service = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

    int startRow = qf.getStartRowNumber();
    int rowCount = qf.getPerPageCount();
    try {
      String queryStr = getQueryString(qf);
      String orderStr = getOrderString(qf);
      
      List resultObj = service.queryBizTasks(helper.getBizTaskModel(), queryStr, orderStr);
      
      return resultObj;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Combines the form's own condition with its advanced filter, so o.status=1 and o.title like
   * 'x%' become (o.status=1) AND ( o.title like 'x%' ) before conversion.
   */
  private String getQueryString(QueryForm qf) {
    QueryFormPrepareBuilder builder = new QueryFormPrepareBuilder(qf);
    builder.createPrepareQueryCondition(MFacesContext.getCurrentInstance());
    String queryStr = builder.assembleQueryConditionForQueryObject();
    String advancedFilter = qf.getAdvancedFilter();
    if(!CommonUtil.isNullOrEmpty(advancedFilter)){
      if(!CommonUtil.isNullOrEmpty(queryStr)){
        queryStr = "(" + queryStr + ") AND ( " + advancedFilter + " ) ";
      }else{
        queryStr = advancedFilter;
      }
    }
    queryStr = convertDO2Col(queryStr);
    return queryStr;
  }
  
  /**
   * Returns null for a blank order so the service applies none; otherwise the converted clause is
   * prefixed with ORDER BY.
   */
  private String getOrderString(QueryForm qf) {
    String orderStr = qf.getOrderString();
    if(orderStr == null || orderStr.trim().length() == 0){
      return null;
    }
    orderStr = convertDO2Col(orderStr);
    orderStr = " ORDER BY " + orderStr;
    return orderStr;
  }
  
  /**
   * Rewrites each o.<field> reference to its column, so o.title like 'x%' becomes C_TITLE like
   * 'x%'. The trailing word boundary stops o.type from matching inside o.typeNo, and the required
   * o. prefix keeps o.subType from matching the type key.
   */
  private String convertDO2Col(String str){
    Iterator iter = columnMapping.keySet().iterator();
    while(iter.hasNext()){
      String key = (String)iter.next();
      String colName = (String)columnMapping.get(key);
      str = str.replaceAll("o\\." + key + "\\b", colName);
    }
    return str;
  }
  
  // Doubles single quotes so a value can sit inside a quoted SQL literal
  private static String escapeSql(String value){
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Field-to-column table for convertDO2Col; starterId and piid are put twice, so the later
   * C_STARTER_ID and C_PIID values are the ones kept.
   */
  private static HashMap columnMapping = new HashMap();
  static{
    columnMapping.put("taskId","TASK_IID");
    columnMapping.put("piid","PROCESS_INS_ID");
    columnMapping.put("ptid","PROCESS_TMPL_ID");
    columnMapping.put("pdid","PROCESS_DEF_ID");
    columnMapping.put("aiid","ACTIVITY_INS_ID");
    columnMapping.put("adid","ACTIVITY_DEF_ID");
    columnMapping.put("processName","PROCESS_NAME");
    columnMapping.put("desc","DESCRIPTION");
    columnMapping.put("activityName","ACTIVITY_NAME");
    columnMapping.put("status","STATUS");
    columnMapping.put("priority","PRIORITY");
    columnMapping.put("starterId","STARTER");
    columnMapping.put("targetUserId","TARGET_USER_ID");
    columnMapping.put("receivedDate","RECEIVED_DATE");
    columnMapping.put("expiredDate","EXPIRED_DATE");
    columnMapping.put("lastModifiedDate","LAST_MODIFIED_DATE");
    columnMapping.put("starterName","STARTER"); 
    columnMapping.put("exAttributeA", "EXATTRIBUTEA");
    columnMapping.put("exAttributeB","EXATTRIBUTEB");
    
    columnMapping.put("exAttributeC","EXATTRIBUTEC");

    columnMapping.put("exAttributeD","EXATTRIBUTED");
    columnMapping.put("exAttributeE","EXATTRIBUTEE");

    columnMapping.put("exAttributeF","EXATTRIBUTEF");

    columnMapping.put("exAttributeG","EXATTRIBUTEG");
    
    columnMapping.put("exAttributeH","EXATTRIBUTEH");
    columnMapping.put("completeType","COMPLETE_TYPE");
    columnMapping.put("targetUserName","TARGET_USER_ID");
    columnMapping.put("owner","OWNER");
    
    columnMapping.put("uuid", "C_UUID");
    columnMapping.put("plateId", "C_PLATE_ID");
    columnMapping.put("secretDegree", "C_SECRET_DEGREE");
    columnMapping.put("emergencyDegree", "C_EMERGENCY_DEGREE");
    columnMapping.put("assignType","ASSIGN_TYPE");
    
    columnMapping.put("title", "C_TITLE");
    columnMapping.put("docNumber", "C_DOC_NUMBER");
    columnMapping.put("internalNumber", "C_INTERNAL_NUMBER");
    columnMapping.put("starterId", "C_STARTER_ID");
    
    columnMapping.put("startTime", "C_START_TIME");
    columnMapping.put("flowStatus", "C_STATUS");
    columnMapping.put("type", "C_TYPE");
    columnMapping.put("subType", "C_SUB_TYPE");
    columnMapping.put("piid", "C_PIID");
    
    columnMapping.put("completeFlag", "C_COMPLETE_FLAG");
    columnMapping.put("deadlineType", "C_DEADLINE_TYPE");
    columnMapping.put("deadlineValue", "C_DEADLINE_VALUE");
    columnMapping.put("expiredTime", "C_EXPIRED_TIME");
    columnMapping.put("starterDepId", "C_STARTER_DEP_ID");
    columnMapping.put("isTrack", "C_IS_TRACK");
    columnMapping.put("textNumber", "C_TEXT_NUMBER");
    columnMapping.put("processExpiredTime", "PROCESS_EXPIRE_TIME");
    columnMapping.put("redTime", "C_RED_TIME");
  }
  
  /**
   * Builds one DocTask data object from a task, copying its fields and deriving authId, a title
   * suffix for forwarded tasks, an overdue flag and a deadline text. The shared connection is used
   * only for the activity template lookup.
   */
  private DataObject convertTask(DocBizTaskVO task,Map authMap,Connection conn) {
    DataService ds = (DataService)MFormContext.getService("DataService");
    DataObject taskDO = DataObjectHelper.getDataObjectOfEntity("office.flow.DocTask");
    String aTid = task.getAtid();
    // The map comes from the batch lookup in loadDataForQueryForm; an atid absent from it yields a
    // null authId.
    String authId = (String)authMap.get(aTid);
    taskDO.setString("authId", authId);
    taskDO.setString("taskId",task.getTaskId());
    taskDO.setString("aiid", task.getAiid());
    taskDO.setString("adid", task.getAdid());
    taskDO.setString("atid", aTid);
    taskDO.setString("pdid", task.getPdid());
    taskDO.setString("ptid", task.getPtid());
    taskDO.setString("exeURL", task.getExeURL());
    taskDO.setString("owner", task.getOwner());
    taskDO.setString("uuid",task.getUuid());    
    taskDO.setString("plateId",task.getPlateId());
    taskDO.setString("secretDegree",task.getSecretDegree());
    taskDO.setString("emergencyDegree",task.getEmergencyDegree());
    taskDO.setInt("assignType",task.getAssignType().getValue());
    // The forwarding user's name is looked up by id and appended to the title in a fixed
    // parenthesized form.
    if(task.getAssignType().getValue() == 3){//转发
    	String fromUser = task.getFromUserId();
        String fromUserName = (String)ds.queryValue("select userName from foundation.org.User where userId='"+escapeSql(fromUser)+"'",null);
    	taskDO.setString("title",task.getTitle()+"(由"+fromUserName+"原发)");
    }else{
    	taskDO.setString("title",task.getTitle());
    }
    taskDO.setString("docNumber",task.getDocNumber());
    taskDO.setString("internalNumber",task.getInternalNumber());
    taskDO.setString("starterId",task.getStarterId());
    if(task.getStartTime() != null){
      
      // Copies the timestamp's millisecond value into a plain Date; a null start time leaves the
      // field unset.
      Date startTime = new Date(task.getStartTime().getTime());
      taskDO.setDate("startTime", startTime);
    }
    taskDO.setString("exAttributeA", task.getExAttributes().getExAttributeA());
    taskDO.setString("exAttributeB", task.getExAttributes().getExAttributeB());
    taskDO.setInt("flowStatus",task.getFlowStatus());
    taskDO.setInt("type",task.getType());
    taskDO.setInt("subType",task.getSubType());
    taskDO.setString("piid", task.getPiid());
    taskDO.setString("completeFlag",task.getCompleteFlag());
    taskDO.setInt("deadlineType",task.getDeadlineType());
    taskDO.setString("deadlineValue",task.getDeadlineValue());
    taskDO.setInt("isTrack",task.getIsTrack());
    taskDO.setString("textNumber", task.getTextNumber());
    if(task.getExpiredTime() != null){
      
      Date expiredTime = new Date(task.getExpiredTime().getTime());
      taskDO.setDate("expiredTime", expiredTime);
    }
   // 是否过期（0-未过期，1-已过期，2-已办未过期）
    Timestamp expriedDate = task.getExpiredDate();
    Timestamp curTime = new Timestamp(System.currentTimeMillis());
    // Pending tasks (status 1 or 2) are overdue when their expiry is before now, and completed
    // ones when their expiry is before their last modification.
    if ((task.getStatusInt() == 1 || task.getStatusInt() == 2) &&  expriedDate!=null && expriedDate.before(curTime)) {
      taskDO.setInt("isExpired",1);//代办任务已经过期
    } else if (task.getStatusInt() == 3 && expriedDate!=null && task.getLastModifiedDate()!=null && expriedDate.before(task.getLastModifiedDate())) {
      taskDO.setInt("isExpired",1);//已办任务过期
    } else {
      // This test holds whether the dates are null or not, so every completed task not flagged 1
      // above gets 2, and only other statuses get 0.
      if (task.getStatusInt() == 3 && (expriedDate==null || task.getLastModifiedDate()==null || ( expriedDate != null && task.getLastModifiedDate()!=null) || expriedDate.after(task.getLastModifiedDate()))) {
        taskDO.setInt("isExpired",2);//已办任务没有过期
      } else {
        taskDO.setInt("isExpired",0);
      }
    }
    // Deadline text defaults to 无 and is replaced only when one of the branches below finds a
    // value.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String deadline = "无";
    if (task.getStatusInt() == 3) {//已办任务
      // Type 4 shows the fixed expiry as a date and minute, and a null expiry keeps the default.
      if (task.getDeadlineType() == 4) {//结束时间
        if (task.getExpiredTime() != null) {
          Date expiredTime = new Date(task.getExpiredTime().getTime());
          deadline = sdf.format(expiredTime);
        }
      } else {//无结束时间
        // Types 1 to 3 pick the unit appended to the stored value, so value 5 with type 2 shows
        // 5天; other types append no unit.
        if (task.getDeadlineValue() != null && task.getDeadlineValue() != "" && task.getDeadlineValue().trim().length()!=0) {
          String deadlineType = "";
          if (task.getDeadlineType() == 1) {
            deadlineType = "小时";
          } else if (task.getDeadlineType() == 2) {
            deadlineType = "天";
          } else if (task.getDeadlineType() == 3) {
            deadlineType = "个月";
          }
          deadline = task.getDeadlineValue()+deadlineType;
        }
      }
    } else {//代办任务
      // Tasks whose activity definition id equals this constant skip the template lookup and keep
      // the default text.
      if(!"432375828421".equals(task.getAdid())){
    	  TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
          try {
            // A failed template lookup is printed and leaves the default deadline text.
            Activity activity = templateQueryStore.getActivityTempl(task.getPtid(),task.getAdid(),conn);
            DeadLineInfo deadLineInfo = activity.getDeadLineInfo();
            if (deadLineInfo != null) {
             
              // Concatenating a null duration gives the text null, which is turned back into a
              // real null so no deadline is shown.
              String value = deadLineInfo.getDurationValue()+"";
              if ("null".equals(value)) {
                value = null;
              }
              String deadlineType = "";
              if (deadLineInfo.getUnitType().getValue() == 1) {//时间单位  1，天，2小时，3分钟
                deadlineType = "天";
              } else if (deadLineInfo.getUnitType().getValue() == 2) {
                deadlineType = "小时";
              } else if (deadLineInfo.getUnitType().getValue() == 3) {
                deadlineType = "分钟";
              }
              // A blank or null duration keeps the default text even when a unit was found.
              if (value != null && value.trim().length()>0) {
                deadline = value+deadlineType;
              }
              
            } else {
              deadline = "无";
            }
            
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
    taskDO.setString("deadline", deadline);
    taskDO.setString("starterName",task.getStarterName());
    taskDO.setDate("lastModifiedDate",task.getLastModifiedDate());
    taskDO.setDate("processExpiredTime", task.getProcessExpiredTime());
    taskDO.setDate("redTime", task.getRedTime());
    taskDO.setDate("completedTime", task.getCompletedTime());
    // completeType is set only when the task has one, so the field is otherwise left unset.
    if(task.getCompleteType() != null){
      taskDO.setInt("completeType",task.getCompleteType().getValue());
    }
    try {
      //部门
      StringBuffer hql2 = new StringBuffer("select depName from foundation.org.Department");
      hql2.append(" where sequenceId='"+task.getStarterDepId()+"'");
    }
    catch (Exception e) {
    }
    return taskDO;
  }
}

/*
 * Handles form-engine actions for notice columns ("plates"), notices and notice templates. Methods
 * read request parameters through MFormContext or the servlet request, then read and write
 * entities through a DataService that each method looks up itself. Revoking publication also tears
 * down the workflow record (MoFlowBizInfo) tied to a notice: its process instance, tracking rows
 * and messages. Visibility rows in documentDetail are rebuilt from an "allIds" parameter on save,
 * and generateCriteria2 matches those rows against the current user's ids to find the first
 * visible column. New rows take cOrder max+1, and the move methods swap two rows' cOrder values.
 * Several methods answer the browser directly with single-quoted JSON-like text.
 */
package com.gallarel.office.notice.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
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
import java.io.Writer;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no state of its own: the DataService, execution service and request are looked up inside
 * the methods from the current form or faces context, so the public methods depend on running
 * within a request.
 */
public class PlateNoticeService {
    
    //设置为置顶
    public void setTop(String entityName) throws ParseException {
        // Pinned rows carry top=0 and unpinned rows top=1, the reverse of a boolean flag;
        // cancelTop, setTop1 and new notices in saveOrUpdatePlateNotice all follow this
        // convention.
        DataService dataService = (DataService)MFormContext.getService("DataService");

       
        // String.split drops trailing empty parts, so "a,b," yields two ids; a value of just ","
        // yields an empty array, getCondition then returns null and no update runs.
        String mBizIds = MFormContext.getParameter("mBizIds");
        if(mBizIds !=null&&mBizIds.length()>0){
            String[] uuidArr = mBizIds.split(",") ;
            String uuidStr = getCondition(uuidArr);
            if(uuidStr !=null){
                // A single bulk update pins every listed row and stamps time, the field that
                // setTop1 later sorts pinned rows by, newest first.
                String hql = "update "+entityName+" set top=0,time=CURRENT_DATE() where mBizId in "+uuidStr;
                dataService.executeUpdate(hql,null);    
            }
        }
    }
    
    
    
    //如果是置顶状态则取消置顶
    public void cancelTop(String entityName) {
        // Mirror of setTop: rows go back to top=1 and their time is cleared, so they leave the
        // time-ordered pinned list that setTop1 reads.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String mBizIds =MFormContext.getParameter("mBizIds");
        if(mBizIds !=null&&mBizIds.length()>0){
            String[] uuidArr = mBizIds.split(",") ;
            String uuidStr = getCondition(uuidArr);
            if(uuidStr !=null){
                String hql = "update "+entityName+" set top=1,time=NULL where mBizId in "+uuidStr;
                dataService.executeUpdate(hql,null);
            }
        }
    }
    
    /** 版面公告T结束页面的列表信息取消流程.*/
    public void cancelPulish(String entityName){
        // Revokes publication for several notices in two phases: one bulk update resets status and
        // pubDate for all ids, then each id is handled on its own to remove its process instance,
        // tracking rows and workflow messages.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String mBizIds =MFormContext.getParameter("mBizIds");
        if(mBizIds !=null && mBizIds.trim().length()>0){
            
            //撤销发布
            String[] uuidArr = mBizIds.split(",") ;
            String uuidStr = getCondition(uuidArr);
            if(uuidStr !=null){  
                // status=0 with a null pubDate is the same unpublished state that cancelOneNotice
                // writes for a single notice.
                String hql= "update "+entityName+" set status=0,pubDate=null where mBizId in "+uuidStr;
                dataService.executeUpdate(hql,null);
            }
            
            
            //撤销流程
            for(int i=0;i<uuidArr.length;i++){
                // The loop reuses the split array, so an id that matched no row in the bulk update
                // is still looked up in the flow table.
                String uuid =uuidArr[i];
               
                //查询删除公告的主信息表
                DataObject dataObj = (DataObject)dataService.queryObject(" from office.flow.MoFlowBizInfo where uuid ='"+quote(uuid)+"'",null);
            
                // An id without a flow record keeps only the status reset from the bulk update
                // above.
                if(dataObj!=null){
                    String piid = dataObj.getString("piid");
                    // The execution service comes from the session attribute "ExecutionService"
                    // through getExecutionService.
                    MFExecutionService service = getExecutionService();
                    
                    // A blank or missing piid means no process was started; in that case the
                    // tracking and message deletes below are skipped as well.
                    if(piid!=null && piid.trim().length()>0){
                        // Any exception while fetching, terminating or deleting the instance is
                        // printed, and the loop moves on to the next id. For that id, piid stays
                        // set and its tracking rows and messages are kept, while the earlier
                        // status reset remains in place.
                        try {
                            ProcessInstance procIns = service.getProcessInsById(piid);
                            
                            // An instance whose status value is 2 is terminated before it is
                            // deleted; instances in any other state are deleted directly.
                            if(procIns.getStatus().getValue()==2){
                                service.terminateProcessIns(piid);
                            }
                            service.deleteProcessInstance(piid);
                            // Clearing piid and saving the record unlinks the flow record from the
                            // deleted instance.
                            dataObj.setString("piid", null);
                            dataService.update(dataObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        
                        //删除追踪意见表记录
                        dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='"+quote(uuid)+"'",null);
                        //删除消息表信息
                        dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+quote(uuid)+"'",null,null);
                    }
                    
                }
            }
        }
        
        // Runs whatever the input was, including when no id was given, and sets the session's
        // mBizId attribute to an empty string.
        MFormContext.setSessionAttribute("mBizId", "");
        
    }

    /**
     * 如果已经发布。将删除改为退回。
     */
    public void cancelOneNotice(String entityName,String mBizId){
        
        // Single-notice counterpart of cancelPulish that also sets flowStatus and sends a message
        // to the process starter. Execution-service calls here are not wrapped in try/catch, so
        // their exceptions reach the caller after the status update has already run.
        DataService dataService = (DataService)MFormContext.getService("DataService");
         //查询删除公告的主信息表
        DataObject mFlowBizInfo = (DataObject)dataService.queryObject(" from office.flow.MoFlowBizInfo where uuid ='"+quote(mBizId)+"'",null);
        
        //将公告状态变为未发布
        String hql= "update "+entityName+" set status=0,pubDate=null where mBizId ='"+quote(mBizId)+"'";
        // The unpublish update runs before the flow record is checked, so a notice without a
        // MoFlowBizInfo row is still reset to status 0.
        dataService.executeUpdate(hql,null);
        
        if(mFlowBizInfo!=null){
            String piid = mFlowBizInfo.getString("piid");
            MFExecutionService service = getExecutionService();
            
            if(piid!=null && piid.trim().length()>0){
                
                // procIns is kept after the instance is deleted because its starter id is read
                // later to address the message.
                ProcessInstance procIns = service.getProcessInsById(piid);
                
                //如果流程未结束 则取消流程
                if(procIns.getStatus().getValue()==2){
                    service.terminateProcessIns(piid);
                }
                
                //删除流程实例
                service.deleteProcessInstance(piid);
              
                
                //将流程关联信息切断
                mFlowBizInfo.setString("piid", null);
                // flowStatus 1 and the cleared piid are written to the same object, so a single
                // update saves both.
                mFlowBizInfo.setInt("flowStatus", 1);
            
                dataService.update(mFlowBizInfo);
                
                //删除追踪意见表记录
                dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='"+quote(mBizId)+"'",null);
                
                //发送列表信息给公告起草人 并告之删除原因;
                String starterId =procIns.getStarter();
                // The message link opens the message view with readMessage=true.
                String url = "foundation/message_infoMessage.action?readMessage=true";
                // The title combines the current user's name with the flow record's title inside
                // 《》 brackets.
                String title = MFormContext.getUser().getUserName()+"退回公告《"+mFlowBizInfo.getString("title")+"》";
                // The reason comes from form field right_inputTextArea001; a missing or blank
                // value becomes "无".
                String comment =MFormContext.getParameter("right_inputTextArea001");
                if(comment==null||comment.trim().length()==0){
                    comment = "无";
                }
                // The body is the title, an instruction line, "\n\r", then the reason, so the
                // starter sees who returned the notice and why.
                String content =title+"  请到公告管理里重新处理.\n\r"+"退回意见："+comment;
               
                MessageHelper messageHelper = new MessageHelper();
                // Arguments in order: recipient starterId, sender name, title, link, body, the
                // notice id as reference, and the constant 1.
                messageHelper.addUserMessage(starterId, MFormContext.getUser().getUserName(), title, url, content, mBizId, 1);
                
            }
           
        }
       
    }
    
    private MFExecutionService getExecutionService() {
        // Reads the service from the faces external context's session map; the public
        // getSecInfoList reaches the same attribute through SessionContextHolder instead.
        Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        return (MFExecutionService) map.get("ExecutionService");
    }
    
    //根据几个uuid拼接查询条件
    private String getCondition(String[] uuidArr){
        // Builds an HQL IN list from ids, quoting each one: ["a","b'c"] becomes ('a','b''c').
        // Returns null for a null or empty array.
        if(uuidArr != null && uuidArr.length > 0){
            StringBuffer str = new StringBuffer();
            str.append("(");
            for(String uuid :uuidArr){
                // A length above 1 means at least one id already follows the opening parenthesis,
                // so every id except the first gets a leading comma.
                if(str.length() > 1){
                    str.append(",");
                }
                str.append("'");
                str.append(quote(uuid));
                str.append("'");
            }
            str.append(")");
            return str.toString();
        }
        return null;    
    }
    
    //转义查询语句中字符串常量的内容
    private static String quote(String value) {
        // Null passes through unchanged. Backslashes are doubled first and then single quotes, so
        // a\b'c becomes a\\b''c for use inside a quoted literal.
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    //置顶为零
    public void setTop1(String entityName) throws ParseException {
        // Pins one row chosen by the uuid parameter, then keeps only the newest count pinned rows,
        // where count is the days field of a newsTemplate row.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        
        String uuid = MFormContext.getParameter("uuid");
        // The row's mBizId is then used as the key of the newsTemplate row that supplies days.
        DataObject  obj = dataService.load(entityName, uuid);

        String mBizId = obj.getString("mBizId");

       
        DataObject  data = dataService.load("office.info.news.newsTemplate", mBizId);
       
        // count limits how many rows stay pinned; with days = 3, only the three most recent pinned
        // rows keep top=0.
        int count = data.getInt("days");
        
        Date time = new Date(); 
        
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String nowTime = time.toLocaleString();     

        // Setting time to now makes this row the newest pinned entry, so it falls within the first
        // count rows of the time-descending queries below.
        obj.set("time", time);
        obj.set("top", 0);
        dataService.update(obj);
      //当前选中显示位置后的公告小于定义的个数时则只更新前几个
       String hql ="from "+entityName+" where top=0 Order By time Desc";
       
        // Offset 0 and limit count return the newest pinned rows; they are saved back with top=0.
        List<DataObject> list = dataService.queryList2(hql, null, 0, count);
        if(list!=null&&list.size()>0){
            for(DataObject datas:list){
                datas.set("top", 0);
                String uuids = datas.getString("uuid");
            }
            dataService.updateBatch(list);
            
        }
        StringBuilder  sb = new StringBuilder();
        // The same ordering and limit, selecting only uuid, yields the list of rows to keep
        // pinned.
        List<String> lis=dataService.queryList2("select uuid from "+entityName+" where top=0 Order By time Desc", null, 0, count);
        
        for(String s:lis){
            // Each id is written as ,'id', and deleteCharAt(0) then drops the leading comma: ids x
            // and y give 'x','y'.
            sb.append(",").append("'").append(s).append("'");
        }
        String str = sb.deleteCharAt(0).toString();
      
        // Every row outside the keep list, pinned or not, is set to top=1. With count 2 and pinned
        // rows A, B, C from newest to oldest, A and B stay pinned and C is unpinned.
        String hql2 = "from "+entityName+" where uuid not in (" + str + ")";
        List<DataObject>   lists=dataService.queryList(hql2.toString(), null);
        if(lists!=null&&lists.size()>0){
            for(DataObject Data:lists){
                Data.set("top", 1);
            }
            dataService.updateBatch(lists);
          
        }
        
       return;
       
    }
    
    //如果是置顶状态则取消置顶
    public void cancel1(String entityName) {
        // Unpins the row named by the uuid request parameter by fetching it through an HQL query
        // on uuid and saving it with top=1.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String uuid = MFormContext.getParameter("uuid");
        DataObject  obj = dataService.load(entityName, uuid);
    
        String Hql ="from "+entityName+" where uuid='"+quote(uuid)+"'";
        
        
        DataObject mData = (DataObject) dataService.queryObject(Hql.toString(), null);
       
        
        mData.set("top", 1);
      
        dataService.update(mData);

    }
    
    public void saveOrUpdateNoticePlate(String entityName, DataObject obj) {
        // The checkbox counts as checked only for "1" or "true"; anything else, including an
        // absent parameter, stores isDepPlate=false.
        String isDepPlate = MFormContext.getParameter("checkBox001");
        
        if("1".equals(isDepPlate) || "true".equals(isDepPlate)){
            obj.set("isDepPlate", true);
        }else{
            obj.set("isDepPlate", false);
        }
        
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String uuid = obj.getString("uuid");
        // A non-empty uuid marks an existing column: it is updated and its documentDetail rows are
        // deleted, even if allIds is empty and nothing replaces them.
        if(uuid != null && uuid.length() > 0){
            dataService.update(obj);
            String deletehql = "delete from office.archive.document.documentDetail where mBizId='"+uuid+"'";
            dataService.executeDelete(deletehql,null);
        }else{
            // A new column gets cOrder one above the current maximum, or 0 when no row exists; a
            // maximum of 7 gives 8.
            String MaxObjHql = "from "+entityName+" where cOrder=(select max(cOrder) from "+entityName +")";
            DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
            int curIndex = 0;
            if(maxObj != null) {
                int maxIndex = maxObj.getInt("cOrder");
                curIndex = maxIndex + 1;
            }
            obj.set("cOrder", curIndex);
            dataService.save(obj);
        }
        String allIds = MFormContext.getParameter("allIds");
        // The uuid is read again after the save step, so the visibility rows use whatever uuid the
        // object holds at that point.
        String id = obj.getString("uuid");
        if(allIds != null && allIds.length() >0){
            // The two-argument getSecInfoList only builds rows; unlike the four-argument overload,
            // it sends no messages.
            List<DataObject> secDataList = getSecInfoList(id,allIds);
            dataService.saveBatch(secDataList);
        }
        
    }
    
    public void save(String entityName,DataObject objs) {
        // Unlike saveOrUpdateNoticePlate, this always deletes and rebuilds the visibility rows; a
        // missing allIds gives an empty list from getSecInfoList.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        saveOrUpdateIndex1(objs,entityName);
        // Read after saveOrUpdateIndex1 so the uuid matches the saved row.
        String uuid = objs.getString("uuid");
        String deletehql = "delete from office.archive.document.documentDetail where mBizId='"+uuid+"'";
        dataService.executeDelete(deletehql,null);
        String allIds = MFormContext.getParameter("allIds");
        
        List<DataObject> secDataList = getSecInfoList(uuid,allIds);
        dataService.saveBatch(secDataList);
    }

    public void saveOrUpdateIndex1(DataObject objs, String entityName) {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String uuid = objs.getString("uuid");
        // A null or empty uuid means a new row that needs a cOrder; otherwise a plain update keeps
        // the existing cOrder.
        if(uuid==null||"".equals(uuid)){
        // The min query only checks whether any row exists; the new index comes from the max. An
        // empty table gives 0, and rows with cOrder 2 and 5 give 6.
        String minObjHql = "from "+entityName+" where cOrder=(select min(cOrder) from "+entityName +")";
        DataObject minObj = (DataObject)dataService.queryObject(minObjHql,null);
        int index;
        if(minObj==null){
            index = 0;
        }else{
            String MaxObjHql = "from "+entityName+" where cOrder=(select max(cOrder) from "+entityName +")";
            DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
            int maxIndex = maxObj.getInt("cOrder");
            index = maxIndex + 1;
        }
          objs.set("cOrder",index);
          dataService.save(objs);
        }else{
            dataService.update(objs);
        }
        
    }
    
    private List<DataObject> getSecInfoList(String id, String allIds) {
        
        // allIds is a ';'-separated list of "id:type" or bare "id" entries, where type defaults to
        // 1. "u1;d1:2;r1:3;d2,r2:4" builds four rows: userId u1, depId d1, roleId r1, and depId d2
        // with roleId r2.
        String[] secInfoIds = allIds == null ? new String[0] : allIds.split(";");
        List<DataObject> dataList = new ArrayList<DataObject>();
        DataObject newObject ;
        if(secInfoIds!=null&&secInfoIds.length>0){
            for(int i=0;i<secInfoIds.length;i++){
                // Blank entries, such as the empty piece between two adjacent separators, are
                // skipped.
                if (secInfoIds[i].trim().length() == 0) {
                    continue;
                }
                newObject=CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
                String secInfos=secInfoIds[i];
                int secType = 1;//只能看
                String ids = "";
                if (secInfos.contains(":")) {
                    // Only the text before and after the first colon is used, so "a:2:x" gives id
                    // a and type 2. A non-numeric type throws NumberFormatException.
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids = secInfos.split(":")[0];
                } else {
                    ids = secInfos;
                }
                newObject.set("type", secType);
                // A type outside 1 to 4 still produces a row, carrying only type and mBizId.
                switch(secType){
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
                        // Type 4 expects "depId,roleId" in the id part; without a comma, index 1
                        // does not exist and an exception is thrown.
                        newObject.set("depId", ids.split(",")[0]);
                        newObject.set("roleId", ids.split(",")[1]);
                        break;
                }
                newObject.set("mBizId", id);
                dataList.add(newObject);
            }
            return dataList;
        }
        return dataList;
    }

    
    public void saveOrUpdateNoticeTemplate(DataObject obj, String entityName) {
        String uuid = obj.getString("uuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        // Same cOrder rule as for columns: an existing row is updated in place, and a new row gets
        // max+1, or 0 in an empty table.
        if(uuid != null && uuid.length() > 0){
            dataService.update(obj);
        }else{
           String MaxObjHql = "from "+entityName+" where cOrder=(select max(cOrder) from "+entityName +")";
           DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
           int curIndex = 0;
           if(maxObj != null) {
               int maxIndex = maxObj.getInt("cOrder");
               curIndex = maxIndex + 1;
           }
            obj.set("cOrder", curIndex);
            dataService.save(obj);
        }
        
    }

    public String getFirstNoticeId() {
        // The user's id, department ids, role ids and positions together decide which
        // documentDetail rows make a column visible.
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getDepIds();
        List<String> roleId = curUser.getRoleIds();
        List<String> position = curUser.getPositions();
        
        StringBuffer hql = new StringBuffer();
        String sql = generateCriteria2(userId,depId,roleId,position);
        hql.append("from office.info.notice.noticeColumn ");
        // Picks the column with the lowest cOrder among columns with status=1 that have at least
        // one documentDetail row matching the user's criteria.
        hql.append("where cOrder = (select min(cOrder) from office.info.notice.noticeColumn where status=1 and uuid in " +
                "(select mBizId from office.archive.document.documentDetail where " 
                + sql + "))"); 
        
        DataService dataService = (DataService)MFormContext.getService("DataService");
        DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
        if(firstObj!=null){
            return firstObj.getString("uuid");
        }
        // When no column matches, the literal "2" is returned instead of null.
        return "2";
    }
    
    /**
     * Runs the same visibility query as getFirstNoticeId but returns the column's flowId, or ""
     * when none matches.
     */
    public String getFirstNoticeFlowId() {
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getDepIds();
        List<String> roleId = curUser.getRoleIds();
        List<String> position = curUser.getPositions();
        
        StringBuffer hql = new StringBuffer();
        String sql = generateCriteria2(userId,depId,roleId,position);
        hql.append("from office.info.notice.noticeColumn ");
        hql.append("where cOrder = (select min(cOrder) from office.info.notice.noticeColumn where status=1 and uuid in " +
                "(select mBizId from office.archive.document.documentDetail where " 
                + sql + "))"); 
        
        DataService dataService = (DataService)MFormContext.getService("DataService");
        DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
        if(firstObj!=null){
            return firstObj.getString("flowId");
        }
        return "";
    }
    
    //公告查询 顶部的通知查询公告的内容
    public String getFirstNoticeTopNum() {
        // Runs the same visibility query again; the result goes only into the response, as topNum
        // through ToolMgr.
        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getDepIds();
        List<String> roleId = curUser.getRoleIds();
        List<String> position = curUser.getPositions();
        
        StringBuffer hql = new StringBuffer();
        String sql = generateCriteria2(userId,depId,roleId,position);
        hql.append("from office.info.notice.noticeColumn ");
        hql.append("where cOrder = (select min(cOrder) from office.info.notice.noticeColumn where status=1 and uuid in " +
                "(select mBizId from office.archive.document.documentDetail where " 
                + sql + "))"); 
        
        DataService dataService = (DataService)MFormContext.getService("DataService");
        DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
        if(firstObj!=null){
            String topNum = firstObj.getString("topNum");
            ToolMgr tool = (ToolMgr) MFormContext.getService("ToolMgr");
            // Sends {'topNum':'…'} only when a column matched; otherwise nothing is written to the
            // response.
            tool.responseJsonData("{'topNum':'"+topNum+"'}");
        }
        
        // Always returns null; callers get the value only from the response body.
        return null;
    }
    
    
    
    
    /**
     * Deletes the columns' documentDetail rows first, then the columns themselves, for a
     * comma-separated list of uuids.
     */
    public void deleteNoticePlateAndAuths(String uuids) {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(uuids != null && uuids.length() > 0){
            String[] uuidArr = uuids.split(",") ;
            String str = getCondition(uuidArr);
            
            String deletehql = "delete from office.archive.document.documentDetail where mBizId in "+str;
            dataService.executeDelete(deletehql,null);
            String hql = "delete from office.info.notice.noticeColumn where uuid in "+str;
            dataService.executeDelete(hql,null);
        }   
    }

    /**
     * Swaps cOrder between the current column and the one above it: cur 5 and pre 4 become cur 4
     * and pre 5. Both ids are required.
     */
    public void moveUpNoticePlate() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String preUuid = request.getParameter("preUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && preUuid != null){
            DataObject curData = dataService.load("office.info.notice.noticeColumn", curUuid);
            DataObject preData = dataService.load("office.info.notice.noticeColumn", preUuid);
            int curIndex = curData.getInt("cOrder");
            int preIndex = preData.getInt("cOrder");
            curData.set("cOrder", preIndex);
            preData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(preData);
        }
    }

    /**
     * Same swap as moveUpNoticePlate, using nextUuid in place of preUuid.
     */
    public void moveDownNoticePlate() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String nextUuid = request.getParameter("nextUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && nextUuid != null){
            DataObject curData = dataService.load("office.info.notice.noticeColumn", curUuid);
            DataObject nextData = dataService.load("office.info.notice.noticeColumn", nextUuid);
            int curIndex = curData.getInt("cOrder");
            int nextIndex = nextData.getInt("cOrder");
            curData.set("cOrder", nextIndex);
            nextData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(nextData);
        }
        
    }

    /**
     * Sets status 2 on the listed columns; getFirstNoticeId and its siblings select only status=1,
     * so stopped columns drop out of them.
     */
    public void stopNewsPlate(String uuids) {
        if(uuids != null && uuids.length() > 0){
            String[] uuidArr = uuids.split(",") ;
            String str = getCondition(uuidArr);
            if(str != null && str.length() > 0){
                String hql = "update from office.info.notice.noticeColumn set status = 2 where uuid in "+str;
                DataService dataService = (DataService)MFormContext.getService("DataService");
                dataService.executeUpdate(hql,null);
            }
        }
    }

    public void saveOrUpdatePlateNotice(DataObject obj, String content,String flag ,String isTempSave) {
        // isTempSave "false" means publish: status 1 and auditDate now. Any other value, including
        // null, stores status 0.
        String uuid = obj.getString("mBizId");
        if(isTempSave!=null && "false".equals(isTempSave)){
            obj.set("status", 1);
            obj.set("auditDate", new Timestamp(new Date().getTime()));
        }else{
            obj.set("status", 0);
        }
        // The title from input001 becomes the notice name and is also passed on as the message
        // title.
        String title = MFormContext.getParameter("input001");
        
        obj.setString("name", title);
        
        
        
        // Content is stored as bytes in the platform default charset, which getNoticeContent also
        // uses to decode it. Null or empty content becomes a zero-length array.
        byte[] c = null;
        if(content != null && content.length() > 0){
            c = content.getBytes();
        }else{
            c = new byte[0];
        }
        obj.set("content", c);
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(flag != null && "update".equals(flag)){
            // The new area is taken from the object and compared with the oldPubArea request
            // parameter after the update.
            String newArea = obj.getString("area");
            //如果是更新 则先更新noticeInfo 然后判断范围是否修改 若修改 则进行判断处理
            dataService.update(obj);
            String oldArea = MFormContext.getParameter("oldPubArea");
            boolean isEcho = isEchoSecurityInfo(oldArea,newArea);
            // Visibility rows are rebuilt, and messages sent, only when the area text changed.
            if(!isEcho){
                uuid = obj.getString("mBizId");
                String allIds = MFormContext.getParameter("allIds");
                int publishStatus = obj.getInt("status");
                List<DataObject> secDataList = saveNoticeArea(allIds , uuid,publishStatus,title);
                if(secDataList!=null&&secDataList.size()>0){
                    dataService.saveBatch(secDataList);
                }
            }
        }else{
            // New notice: cOrder is max+1 over all notices, or 0 when there are none.
            String MaxObjHql = "from office.info.notice.notice where cOrder=(select max(cOrder) from office.info.notice.notice)";
            DataObject maxObj = (DataObject)dataService.queryObject(MaxObjHql,null);
            int curIndex = 0;
            if(maxObj != null) {
                int maxIndex = maxObj.getInt("cOrder");
                curIndex = maxIndex + 1;
            }
            // A missing pubDep is stored as an empty string.
            if(obj.getString("pubDep") == null){
                obj.set("pubDep", "");
            }
            obj.set("cOrder", curIndex);
            // New notices start unpinned (top=1), unread, not yet archived to a position
            // (save2SelectedPosition sets isFilePosition to 1), with pubDate set to now.
            obj.set("top", 1);
            obj.set("readTimes", 0);
            obj.set("isFilePosition", 0);
            obj.set("pubDate", new Timestamp(new Date().getTime()));
            dataService.saveOrUpdate(obj);
            // mBizId is read after saveOrUpdate, so the visibility rows use the value the object
            // holds after saving.
            uuid = obj.getString("mBizId");
            String allIds = MFormContext.getParameter("allIds");
            int publishStatus = obj.getInt("status");
            List<DataObject> secDataList = saveNoticeArea(allIds , uuid,publishStatus,title);
            if(secDataList!=null&&secDataList.size()>0){
                dataService.saveBatch(secDataList);
            }
        }
    }

    private boolean isEchoSecurityInfo(String oldSecurityInfo, String newSecurityInfo) {
        // Two nulls count as equal; one null against any string, even "", counts as changed.
        if(oldSecurityInfo == null && newSecurityInfo == null){
            return true;
        }
        if(oldSecurityInfo != null && newSecurityInfo != null){
            if(oldSecurityInfo.equals(newSecurityInfo)){
                return true;
            }
        }
        return false;
    }

    private List<DataObject> saveNoticeArea(String allIds ,String uuid,int status,String title){
        DataService dataService = (DataService)MFormContext.getService("DataService");
        List<DataObject> secDataList = null;
        // Old visibility rows for the notice are deleted here. The new rows are only built and
        // returned; the caller saves them.
        String deletehql = "delete from office.archive.document.documentDetail where mBizId='" + uuid + "'";
        dataService.executeDelete(deletehql, null);
        if (allIds != null && allIds.length() > 0) {
            secDataList = getSecInfoList(uuid, allIds ,status ,title);
        }else{
            // An empty allIds falls back to CommonUtil.getOrgRootAuthId() as the visibility list.
            secDataList = getSecInfoList(uuid, CommonUtil.getOrgRootAuthId() ,status ,title);
        }
        
        return secDataList;
    }
    public List<DataObject> getSecInfoList(String id, String allIds ,int publishStatus,String titleName) {
        DataService ds=(DataService)MFormContext.getService("DataService");
        // allIds must be non-null. Unlike the private overload, blank entries are not skipped: an
        // empty entry becomes a type-1 row with userId "" and is also added to the recipients.
        String[] secInfoIds = allIds.split(";");
        List<DataObject> dataList = new ArrayList<DataObject>();
        DataObject newObject;
        List userList=new ArrayList();
        // A single organization connection and identity store serve every department and role
        // lookup in the loop.
        Connection orgConn=DBHelper.getConnection();
        IdentityStore orgStore=OrganizationDAO.getOrganizationStore();
        if (secInfoIds != null && secInfoIds.length > 0) {
            for (int i = 0; i < secInfoIds.length; i++) {
                newObject = CommonServiceHelper
                        .createDataObject("office.archive.document.documentDetail");
                String secInfos = secInfoIds[i];
                int secType = 1;// 只能看
                String ids = "";
                if (secInfos.contains(":")) {
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids = secInfos.split(":")[0];
                } else {
                    ids = secInfos;
                }
                newObject.set("type", secType);
                switch (secType) {
                case 1:
                    newObject.set("userId", ids);
                    // userList gathers message recipients from every entry type and may contain
                    // duplicates until the dedup step below.
                    userList.add(ids);
                    break;
                case 2:
                    newObject.set("depId", ids);
                    List userIds=new ArrayList();
                    // The department id "root" expands to every userId in UserInOrg; other
                    // departments are resolved through the identity store.
                    if(ids.equals("root")){
                        List users=ds.queryList("from foundation.org.UserInOrg o", null);
                        Iterator iter=users.iterator();
                        while(iter.hasNext()){
                            DataObject user=(DataObject)iter.next();
                            String userId=user.getString("userId");
                            userIds.add(userId);
                        }
                    }else{
                        userIds=orgStore.getUserIdsInDep(ids, orgConn);
                    }
                    userList.addAll(userIds);
                    break;
                case 3:
                    newObject.set("roleId", ids);
                    List userIds2=orgStore.getUserIdsWithRole(ids, null, orgConn);
                    userList.addAll(userIds2);
                    break;
                case 4:
                    newObject.set("depId", ids.split(",")[0]);
                    newObject.set("roleId", ids.split(",")[1]);
                    // Users holding the given role within the given department.
                    List userIds3=orgStore.getUserIdsInDepAndRole(ids.split(",")[0],ids.split(",")[1], orgConn);
                    userList.addAll(userIds3);
                    break;
                }
                newObject.set("mBizId", id);
                dataList.add(newObject);
            }
        }
        // 向已发布公告用户发送消息
        if(publishStatus == 1){
            // Removes later duplicates while keeping each user's first position: [a,b,a,c,b]
            // becomes [a,b,c]. The inner loop walks backwards, so removals do not shift indexes it
            // has yet to visit.
            for(int m=0;m<userList.size()-1;m++){   
                 for(int j=userList.size()-1;j>m;j--){   
                      if(userList.get(j).equals(userList.get(m))){   
                           userList.remove(j);     
                      }   
                 }   
            }
            // Finds the column whose uuid equals the notice's uuid field; that column's
            // noticeStyle becomes the name parameter in the link.
            String hql = "from office.info.notice.noticeColumn c where c.uuid=(select n.uuid from office.info.notice.notice n where mBizId='"+id+"')"; 
            DataService dataService = (DataService)MFormContext.getService("DataService");
            DataObject noticePlate = (DataObject)dataService.queryObject(hql, null);
            String name=null;
            if(noticePlate!=null){
                name = noticePlate.getString("noticeStyle");
            }
            
            // The execution service is read from the session through SessionContextHolder.
            MFExecutionService service = (MFExecutionService) SessionContextHolder
                    .getSession().getAttribute("ExecutionService");
            Map userMap = service.getIdentityService().getUserIdAndNameMap(userList);
            MessageHelper helper = new MessageHelper();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String createDate = sdf.format(new Date());
            FormValue formValue = new FormValue();
            // The title is the top department name from FormValue followed by the notice title in
            // 《》, and it serves as both message title and body.
            String title = formValue.getTopDepName() + "发起公告 : " + "《"+titleName+"》";
            // Link format: CustomerVelocityServlet?mBizId=…&name=…&type=1&matrix_view_flag=true;
            // name is omitted when no column or style was found.
            StringBuffer url = new StringBuffer();
            url.append("CustomerVelocityServlet?");
            url.append("mBizId=" + id);
            if(name!=null){
                url.append("&name=" + name);
            }
            url.append("&type=" + 1);
            url.append("&matrix_view_flag=" + true);
            // One message per distinct recipient, sent under the current user's name with the
            // notice id as reference.
            for (Object userId : userList) {
                helper.addUserMessage((String) userId, MFormContext.getUser()
                        .getUserName(), title, url.toString(), title, id, 1);
            }
            return dataList;
       }
         
        return dataList;
    }
    
    public String getNoticeContent(String uuid) {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        //考虑到之前的一些公告是 正文编辑器的大字段是新增dataObj的一些字段内容
        String mFlowBizId = uuid;
        String result = "";
        if(mFlowBizId!=""&&mFlowBizId!=null){
            // ProcessDoc is tried first under the same id. When it exists, its content is returned
            // and also set as request attribute htmlContent; if its content is null, "" is
            // returned without trying the notice.
            DataObject dataObj = dataService.load("office.document.common.ProcessDoc", mFlowBizId);
            if(dataObj != null){
                byte[] bytes = dataObj.getBytes("content");
                if(bytes!=null){
                    // Decoded with the platform default charset, the same charset used when
                    // saveOrUpdatePlateNotice encodes content.
                    result = new String(bytes);
                    if(result!=null&&result.length()>0){
                        MFormContext.setRequestAttribute("htmlContent", result);
                    } 
                }
            }else {
                // Fallback for notices without a ProcessDoc: the notice's own content is returned,
                // and the htmlContent attribute is not set.
                String hql = "from office.info.notice.notice where mBizId = '"+quote(uuid)+"'";
                DataObject data = (DataObject)dataService.queryObject(hql, null);
                if(data != null){
                    byte[] bytes = data.getBytes("content");
                    String str = "";
                    if(bytes != null){
                        str = new String(bytes);
                    }
                    return str;
                }
            }
        }
        return result;
    }

    /**
     * Deletes visibility rows first, then the notices, both matched by mBizId from a
     * comma-separated list.
     */
    public void deleteNoticeAndAuths(String uuids) {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(uuids != null && uuids.length() > 0){
            String[] uuidArr = uuids.split(",") ;
            String str = getCondition(uuidArr);
            String deletehql = "delete from office.archive.document.documentDetail where mBizId in "+str;
            dataService.executeDelete(deletehql,null);
            String hql = "delete from office.info.notice.notice where mBizId in "+str;
            dataService.executeDelete(hql,null);
        } 
        
    }

    /**
     * Same cOrder swap as moveUpNoticePlate, applied to notices.
     */
    public void moveUpNotice() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String preUuid = request.getParameter("preUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && preUuid != null){
            DataObject curData = dataService.load("office.info.notice.notice", curUuid);
            DataObject preData = dataService.load("office.info.notice.notice", preUuid);
            int curIndex = curData.getInt("cOrder");
            int preIndex = preData.getInt("cOrder");
            curData.set("cOrder", preIndex);
            preData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(preData);
        }
    }

    /**
     * Same cOrder swap as moveDownNoticePlate, applied to notices.
     */
    public void moveDownNotice() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String nextUuid = request.getParameter("nextUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && nextUuid != null){
            DataObject curData = dataService.load("office.info.notice.notice", curUuid);
            DataObject nextData = dataService.load("office.info.notice.notice", nextUuid);
            int curIndex = curData.getInt("cOrder");
            int nextIndex = nextData.getInt("cOrder");
            curData.set("cOrder", nextIndex);
            nextData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(nextData);
        }
    }

    public void queryNoticeFile(String mBizId) {
        // The literal string "null", as a browser may send it, is treated the same as a missing
        // id.
        if(mBizId!=null && mBizId.length()>0 && !"null".equals(mBizId)){
            DataService dataService = (DataService)MFormContext.getService("DataService");
            // Counts the attachments of the notice; the first list element holds the count.
            String hql = "select count(*) from office.info.notice.NoticeFile where mBizId = '"+quote(mBizId)+"'";
            List list = dataService.queryList(hql,null);
            Object result = null;
            String num = "";
            if(list!=null && list.size()>0){
                result = list.get(0);
                if(result!=null){
                    num = result.toString();
                }
            }
            MFacesContext context = MFacesContext.getCurrentInstance();
            
            HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
            HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
            // The response uses the request's character encoding.
            response.setCharacterEncoding(request.getCharacterEncoding());
            
            Writer writer = null;
            try {
                writer = response.getWriter();
                // Only a count of exactly "0" gives false. An empty result leaves num as "", which
                // is not "0", so the answer is true.
                if("0".equals(num)){
                    writer.write("{'result':'false'}");
                }else{
                    writer.write("{'result':'true'}");
                }
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
    }

    public void saveNoticeLocalFile(List<DataObject> fileList, String parentId) {
        // Nothing is saved without a parent id or without files; otherwise each file is linked by
        // mBizId and stamped with the current time before one batch save.
        if(parentId!=null && !"".equals(parentId)){
            DataService dataService = (DataService)MFormContext.getService("DataService");
            if(fileList!=null 
                    &&fileList.size()>0){
                for(DataObject file : fileList){
                    file.set("mBizId", parentId);
                    file.set("createdDate", new Timestamp(new Date().getTime()));
                }
                dataService.saveBatch(fileList);
            }
        }
        
    }

    /**
     * Builds a bracketed OR of documentDetail conditions: the user (type 1), each department (type
     * 2), each role (type 3) and each position's department plus role (type 4). For user u,
     * departments [d] and no roles or positions it gives " ( ( userId ='u' AND type =1 )  OR  (
     * depId ='d' AND type =2 )  ) ". Every list must be non-null.
     */
    public static String generateCriteria2(String userId,List depId,List roleId,List position) throws MFFoundationException {
        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);
        StringBuffer sql = new StringBuffer();
        sql.append(" ( ( userId ='" + userId + "' AND type =1");
        sql.append(" ) ");
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++) {
            String depid=(String)depId.get(i);
            if (groupCriteria.length() > 0)
                groupCriteria.append(" OR ");
            groupCriteria
                    .append(" ( depId ='" + depid + "' AND type =2" );
            groupCriteria.append(" ) ");
        }
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++) {
           String roleId1= (String)totalRoleIds.get(i);
            if (titleCriteria.length() > 0)
                titleCriteria.append(" OR ");
            titleCriteria
                    .append(" ( roleId ='" + roleId1 + "' AND type=3");
            titleCriteria.append(" ) ");
        }
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++) {
            // Position entries must be MFRole objects; getLimitDepId and getRoleId supply the
            // type-4 pair.
            MFRole postion1=(MFRole)position.get(i);
            if (positionCriteria.length() > 0)
                positionCriteria.append(" OR ");
            positionCriteria
                    .append(" ( depId ='" + postion1.getLimitDepId() 
                            + "' AND roleId='"+postion1.getRoleId() +"' AND type =4 ");
            positionCriteria.append(" ) ");
        }
        // Each group is appended only when non-empty, so no dangling OR is produced.
        if (depId.size() >= 1) {// 有部门
            sql.append(" OR ");
            sql.append(groupCriteria.toString());
        }
        if (totalRoleIds.size() >= 1) {
            sql.append(" OR ");
            sql.append(titleCriteria.toString());
        }
        if(positionCriteria.length()>0){
            sql.append(" OR ");
            sql.append(positionCriteria.toString());
        }
        sql.append(" ) ");
        return sql.toString();
    }
    
    public void getFlowTemplateInfo(){
        DataService dataService = (DataService)MFormContext.getService("DataService");

        // mBizId, when given, names the DocTemplateBO directly; otherwise the flow field of the
        // parent newsTemplate is used.
        String mBizId = MFormContext.getParameter("mBizId");
        String parentId = MFormContext.getParameter("parentId");
        
        MFacesContext context = MFacesContext.getCurrentInstance();
        
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
        response.setCharacterEncoding(request.getCharacterEncoding());
        
        Writer writer = null;
        String formId = null;
        String flowId = null;
        String wordType = null;
        DataObject parent = null;
        if(parentId != null && parentId.trim().length() >0){
            parent = dataService.load("office.info.news.newsTemplate", parentId);
        }
        DataObject data = null;
        String tempId = "";
        if(parent != null){
            tempId = parent.getString("flow");
        }

        if(mBizId != null && mBizId.length() > 0){
            data = dataService.load("office.document.common.DocTemplateBO", mBizId);
        }else if(tempId != null && tempId.trim().length() > 0){
            data = dataService.load("office.document.common.DocTemplateBO", tempId);
        }
        if(data != null){
            formId = data.getString("formUuid");
            flowId = data.getString("flowUuid");
            wordType = data.getString("wordType");
        }
        
        try {
            writer = response.getWriter();
            // A blank formId defaults to CkeditorList. flowId and wordType are written as the text
            // null when no template was found.
            if(formId==null||formId.trim().length()==0){
                formId = "CkeditorList";
            }
            // Writes single-quoted JSON-like text with formId, pdid and wordType.
            writer.write("{'formId':'"+formId+"','pdid':'"+flowId+"','wordType':'"+wordType+"'}");
            writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }

    public void getTemplateId() {
        DataService dataService = (DataService)MFormContext.getService("DataService");

        // Writes the column's flowId, or an empty flowId when it is blank. Nothing is written when
        // parentId is missing or the column is not found.
        String parentId = MFormContext.getParameter("parentId");
        if(parentId != null && parentId.trim().length() > 0){
            DataObject data = dataService.load("office.info.notice.noticeColumn", parentId);
            if(data != null){
                MFacesContext context = MFacesContext.getCurrentInstance();

                HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
                HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
                response.setCharacterEncoding(request.getCharacterEncoding());
                
                Writer writer = null;
                
                try {
                    
                    String flowId = data.getString("flowId");
                    writer = response.getWriter();
                    if(flowId != null && flowId.trim().length() > 0 ){
                        writer.write("{'flowId':'"+flowId+"'}"); 
                    }else{
                        writer.write("{'flowId':''}");
                    }
                    writer.close();
                } catch (IOException e) {
                 e.printStackTrace();
                }
            }
        }
    }
    //设置页面格式
    public void getTemplate() {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        
        // Goes from the notice, to the column named by the notice's uuid field, to the column's
        // noticeStyle. Nothing is written unless every step finds a value and the style is
        // non-blank.
        String mBizId = MFormContext.getParameter("mBizId");
        
        if(mBizId != null && mBizId.trim().length() > 0){
            //先找到版面公告（res0_NoticeBizInfo）信息 再找到版面信息res0_NoticeColumn
            DataObject data = dataService.load("office.info.notice.notice", mBizId);
            if(data != null) {
                String parentId = data.getString("uuid");
                if(parentId != null && parentId.trim().length() > 0 ){
                    DataObject column = dataService.load("office.info.notice.noticeColumn", parentId);
                    if(column != null) {
                        String template = column.getString("noticeStyle");
                        if(template != null && template.trim().length() > 0 ){
                            MFacesContext context = MFacesContext.getCurrentInstance();
                            
                            HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
                            HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
                            response.setCharacterEncoding(request.getCharacterEncoding());
                            
                            Writer writer = null;
                            
                            try {
                                writer = response.getWriter();
                                writer.write("{'name':'"+template+"'}"); 
                                writer.close();
                            } catch (IOException e) {
                             e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void save2SelectedPosition(){
        DataService ds = (DataService)MFormContext.getService("DataService");
        
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        // positionId may name an ArciveType; if none is found, an ArchiveInsInfo with that id is
        // tried.
        String positionId = request.getParameter("positionId");
        String noticeIds = request.getParameter("noticeId");
        
        if(positionId!=null && positionId.trim().length()>0
                && noticeIds!=null && noticeIds.trim().length()>0){
            
            String[] noticeIdArr = noticeIds.split(",");
            // The IN list is used both to load the selected notices and to mark them as archived
            // at the end.
            String condition = getCondition(noticeIdArr);
            
            
            
            DataObject position1 = ds.load("office.archive.document.ArciveType", positionId);
            DataObject position2 = null;
            if(position1 == null){
                position2 = ds.load("office.archive.document.ArchiveInsInfo", positionId);
            }
            List<DataObject> noticeList = ds.queryList("from office.info.notice.notice where mBizId in "+condition,null);
            if(noticeList!=null&&noticeList.size()>0&&(position1 != null||position2 != null)){
                for(DataObject notice : noticeList){
                    
                    //将选中公告归档到管理端
                    String uuid = UUID.randomUUID().toString();
                    
                    // The max cOrder is queried again for every notice, so each new entry gets the
                    // maximum at that moment plus 1; an empty table gives 1.
                    String hql = "select max(cOrder) from office.archive.document.ArchiveInsInfo";
                    Object orderObj =ds.queryObject(hql, null);
                    int index = 0;
                    if(orderObj != null){
                        // The max is parsed from its string form.
                        index = Integer.valueOf(String.valueOf(orderObj));
                    }
                    
                    if(notice != null){
                        if(position1 != null||position2 != null){
                            DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo");
                            data.set("archiveName", notice.getString("name"));
                            data.set("uuid",uuid);
                            data.set("parentId",positionId);
                            data.set("relativeArcId",notice.getString("mBizId"));
                            // The archive entry points back to the notice through relativeArcId
                            // and is filed under positionId with fixed type codes and zeroed
                            // counters.
                            data.set("type",3);
                            data.set("archiveType",3);
                            data.set("status",1);
                            data.set("creatorId",com.gallarel.form.admin.common.utils.CommonUtil.getCurUser());
                            data.set("createDate",new Timestamp(new java.util.Date().getTime()));
                            data.set("downLoadTimes",0);
                            data.set("collectTimes",0);
                            data.set("recTimes",0);
                            data.set("readTimes",0);
                            data.set("deleteFlag",0);
                            data.set("mainType",2);
                            data.set("subType",5);
                            data.set("cOrder",++index);
                            ds.save(data);
                        }
                              
                    }
                }    
                // isFilePosition = 1 marks the notices as archived; new notices start with 0.
                String hql = "update office.info.notice.notice set isFilePosition = 1 where mBizId in "+condition;
                ds.executeUpdate(hql,null);
            }
            ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
            // Answers true or false depending only on whether the position exists, even when no
            // notice matched.
            toolMgr.responseJsonData(String.valueOf(position1 != null||position2 != null));
        }
    }
    
    public void getLookArgs(){
        DataService dataService = (DataService)MFormContext.getService("DataService");

        // Resolves a flow record, then its plateId template, to decide which form opens the
        // record.
        String flowBizId= MFormContext.getParameter("flowBizId");//流程业务id
        
        DataObject flowBizInfo = null;
        
        

        if(flowBizId!=null && flowBizId.length()>0){
            flowBizInfo= dataService.load("office.flow.MoFlowBizInfo", flowBizId);
        }
        DataObject templateInfo = null;
        String formId="";
        int wordType=0;
        
        if(flowBizInfo!=null){
            String templateId= flowBizInfo.getString("plateId");//模板id

            if(templateId!=null && templateId.length()>0){
                templateInfo = dataService.load("office.document.common.DocTemplateBO", templateId);
            
            
            if(templateInfo!=null){
                formId = templateInfo.getString("formUuid");//表单id
                wordType = templateInfo.getInt("wordType");
                
                // A template with isContainForm 1 uses its own formUuid. Otherwise wordType 1 or 2
                // selects WordPage, and any other value selects CkeditorList.
                int isContainForm = templateInfo.getInt("isContainForm");
                wordType = templateInfo.getInt("wordType");
                if(isContainForm==1){
                    String formUuid = templateInfo.getString("formUuid");
                    formId=formUuid;
                }else{
                    if(wordType==1 || wordType==2){ //是否为wordForm
                         
                        formId= "WordPage";
                    }else{
                        formId= "CkeditorList";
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
            // A formId that is null, the text "null" or blank falls back to CkeditorList.
            if(formId==null||"null".equals(formId)||formId.trim().length()==0){
                formId="CkeditorList";
            }
            // plateId and piid are written as they are, so a missing value appears as the text
            // null. A response is written only when the flow record exists.
            String result= "{'plateId':'"+templateId+"','formId':'"+formId+"','piid':'"+piid+"','wordType':'"+wordType+"'}";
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
     * Same cOrder swap as the other move-up methods, applied to notice templates.
     */
    public void moveUpNoticeTemplate() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String preUuid = request.getParameter("preUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && preUuid != null){
            DataObject curData = dataService.load("office.info.notice.template", curUuid);
            DataObject preData = dataService.load("office.info.notice.template", preUuid);
            int curIndex = curData.getInt("cOrder");
            int preIndex = preData.getInt("cOrder");
            curData.set("cOrder", preIndex);
            preData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(preData);
        }
    }



    /**
     * Same cOrder swap as the other move-down methods, applied to notice templates.
     */
    public void moveDownNoticeTemplate() {
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String curUuid = request.getParameter("curUuid");
        String nextUuid = request.getParameter("nextUuid");
        DataService dataService = (DataService)MFormContext.getService("DataService");
        if(curUuid != null && nextUuid != null){
            DataObject curData = dataService.load("office.info.notice.template", curUuid);
            DataObject nextData = dataService.load("office.info.notice.template", nextUuid);
            int curIndex = curData.getInt("cOrder");
            int nextIndex = nextData.getInt("cOrder");
            curData.set("cOrder", nextIndex);
            nextData.set("cOrder", curIndex);
            dataService.update(curData);
            dataService.update(nextData);
        }
        
    }
}

/*
 * Tracks which user is working on a flow instance by keeping an operator id and a millisecond time
 * in that instance's mo_flow_biz_info row. checkStatus tries to claim the row for the current
 * user; it returns the display name of another user who holds a live claim, or null when the
 * caller may proceed. clearCurrentInfo releases the claim of one instance, and
 * clearCurrentInfoOfUser releases every claim of the current user. A claim older than 20 minutes
 * counts as expired and can be taken over.
 */
package com.gallarel.office;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.Task;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程并发处理
 */
public class FlowBizConcurrentHelper {

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escape(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A null result means the caller may proceed, either because the claim was taken or because
     * the CkeditorList form skips the check. Any other result is the holder's display name.
     */
    public static String checkStatus(String piid){
        
        String formId = MFormContext.getParameter("formId");
        if("CkeditorList".equals(formId)){//文档编辑器
            return null;
        }
        
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String userId = MFormContext.getUser().getUserId();
        long curTime = System.currentTimeMillis();
        // 20*60*1000 = 1,200,000 ms, so claims stamped at or before this cutoff are treated as
        // expired.
        long time  = curTime-20*60*1000;
        StringBuffer querySql = new StringBuffer();
        querySql.append("select C_CUR_OP_ID from mo_flow_biz_info ");
        querySql.append("where c_piid='"+escape(piid)+"' ");
        querySql.append("and C_CUR_OP_ID<>'"+escape(userId)+"' ");
        querySql.append("and C_CUR_OP_TIME > "+time+" ");
        // The result is null unless another user has stamped the row after the cutoff.
        String value = (String)dataService.querySqlValue(querySql.toString(), null, null);
        // The original holder is kept even if value is cleared below, so that the update can then
        // take over that holder's claim.
        String holder = value;
        
        MFExecutionService  service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
        
       
        //处理代理
        //可能被代理 
        if(value!=null&&value.trim().length()>0){//当前用户被其他用户代理
            querySql = new StringBuffer();
            querySql.append("select count(*) from wf_ins_task  where  ");
            querySql.append("process_ins_id='"+escape(piid)+"' ");
            querySql.append("and (assign_type = 1 or assign_type = 2  or assign_type = 3) ");
            querySql.append("and (status=1 or status=2) ");
            querySql.append("and user_id='"+escape(value)+"' ");
            
            Object countStr = dataService.querySqlValue(querySql.toString(), null, null); 
            
            // Concatenating with "" covers any numeric result type. A count of 0 means the holder
            // has no task of assign type 1 to 3 in status 1 or 2 on this instance, so the claim is
            // ignored.
            int count = Integer.valueOf(countStr+"");
            if(count==0){//当前用户没有代理其他用户的
                value = null;
            } else {
                String taskId = MFormContext.getParameter("taskId");
                if(taskId!=null&&taskId.trim().length()>0){
                    Task task = service.getTaskById(taskId);
                    // When a taskId is given, a task of assign type 4 or 5 also lets the current
                    // user proceed past the holder.
                    if(task.getAssignType().getValue()==4||task.getAssignType().getValue()==5){//委托和被委托
                        value = null;
                    }
                }
            }
        }
        
        if(value!=null&&value.trim().length()>0){//处理中
            List userIds =new ArrayList();
            userIds.add(value);
            Map map = service.getIdentityService().getUserIdAndNameMap(userIds);
            String userName  = (String)map.get(value);//运营当前表单的用户
            return userName;
        }else{
            //更新操作用户
            StringBuffer updateSql = new StringBuffer();
            // The WHERE clause takes the row only when it is free, already ours, expired, or held
            // by a holder dismissed above. A fresh claim by someone else that lands in between
            // therefore survives.
            updateSql.append("update mo_flow_biz_info set C_CUR_OP_ID='"+escape(userId)+"',C_CUR_OP_TIME="+curTime+" ");
            updateSql.append("where c_piid='"+escape(piid)+"' ");
            updateSql.append("and (C_CUR_OP_ID is null or C_CUR_OP_ID='' or C_CUR_OP_ID='"+escape(userId)+"' ");
            updateSql.append("or C_CUR_OP_TIME is null or C_CUR_OP_TIME <= "+time+" ");
            if(holder!=null&&holder.trim().length()>0){
                updateSql.append("or C_CUR_OP_ID='"+escape(holder)+"' ");
            }
            updateSql.append(") ");
            dataService.executeSql(updateSql.toString(), null, null);
            //确认当前操作用户
            querySql = new StringBuffer();
            querySql.append("select C_CUR_OP_ID from mo_flow_biz_info ");
            querySql.append("where c_piid='"+escape(piid)+"' ");
            // The row is read back because a concurrent claimer may have won. In that case their
            // name is returned instead of null.
            String current = (String)dataService.querySqlValue(querySql.toString(), null, null);
            if(current!=null&&current.trim().length()>0&&!current.equals(userId)){
                List userIds =new ArrayList();
                userIds.add(current);
                Map map = service.getIdentityService().getUserIdAndNameMap(userIds);
                return (String)map.get(current);
            }
        }
        return null;
    }
    
    /**
     * Clears the claim whoever holds it; the empty id and time 0 make the row count as both free
     * and expired.
     */
    public static void clearCurrentInfo(String piid){
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String userId = MFormContext.getUser().getUserId();
        StringBuffer updateSql = new StringBuffer();
        updateSql.append("update mo_flow_biz_info set C_CUR_OP_ID='',C_CUR_OP_TIME=0 ");
        updateSql.append("where c_piid='"+escape(piid)+"' ");
        dataService.executeSql(updateSql.toString(), null, null);
    }
    
    /**
     * Releases every instance the current user holds; it does nothing when there is no logged-in
     * user.
     */
    public static void clearCurrentInfoOfUser(){
        DataService dataService=(DataService)MFormContext.getService("DataService");
        if(MFormContext.getUser()!=null)
        {
            String userId = MFormContext.getUser().getUserId();
            StringBuffer updateSql = new StringBuffer();
            updateSql.append("update mo_flow_biz_info set C_CUR_OP_ID='',C_CUR_OP_TIME=0 ");
            updateSql.append(" where C_CUR_OP_ID='"+escape(userId)+"'");
            dataService.executeSql(updateSql.toString(), null, null);
        }
    }
}

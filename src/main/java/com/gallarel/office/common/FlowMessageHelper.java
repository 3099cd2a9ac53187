/*
 * Sends workflow notification messages to the users who own open tasks of a process, each with a
 * link to the form page that opens that task. Task lists come from filter strings passed to the
 * session's execution service, with ids quoted by escapeLiteral, and link parameters come from the
 * process's flow business record and document template via getURLParam. After messaging new task
 * owners, handleViewItem moves activities bound to two fixed authorization items forward
 * asynchronously and re-enters sendMessage, sharing one set of task ids so no task is messaged
 * twice. Other public methods cover transfer, return and survey audit, notifying the starter where
 * the code does so.
 */
package com.gallarel.office.common;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.service.async.AsyncServiceConstants;
import com.gallarel.engine.service.async.AsyncServiceRequest;
import com.gallarel.engine.service.async.MDBMessageSender;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowMessageHelper {
    /**
     * Reads the execution service stored under the session attribute "ExecutionService" on every
     * call rather than caching it, so each query uses whatever service the current session holds.
     */
    private MFExecutionService getExecutionService() {
        MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute(
                "ExecutionService");
        return service;
    }

    /**
     * Doubles each single quote so the value can sit between single quotes in the filter and query
     * strings below; for example O'Neil becomes O''Neil. Null passes through, and string
     * concatenation then yields the text null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Finds the process of the given task, then returns the tasks of that process for the given
     * activity definition whose status is 1 or 2; the initial empty list is replaced by the query
     * result.
     */
    private List getTasksByAdid(String adid, String taskId) {
        List readyLists = new ArrayList();
        Task task = this.getExecutionService().getTaskById(taskId);
        String piid = task.getPiid();
        String queryStr = "activity_def_id='" + escapeLiteral(adid) +
                "' and process_ins_id ='" + escapeLiteral(piid) + "' and (status=1 or status=2)";
        readyLists = this.getExecutionService().queryTasks(queryStr, null, false);
        return readyLists;
    }

    /**
     * Returns the tasks of the process whose status is 1 or 2, used when the process has just
     * started.
     */
    private List getTasksByPiid(String piid) {
        String filter = " PROCESS_INS_ID='" + escapeLiteral(piid) +
                "' AND (STATUS =1 OR STATUS=2) ";
        return this.getExecutionService().queryTasks(filter, null, false);
    }

    /**
     * Returns the status 1 or 2 tasks of the process received at or after startTime. The timestamp
     * is formatted to whole seconds, so a task received within the same second as startTime, even
     * slightly before it, still matches.
     */
    private List getTasksByFromAiid(String piid, String aiid, Timestamp startTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(startTime);
        String filter = " PROCESS_INS_ID='" + escapeLiteral(piid) +
                "' AND (STATUS =1 OR STATUS=2) AND RECEIVED_DATE >= '" + dateString + "'";
        return getExecutionService().queryTasks(filter, null, false);
    }

    /**
     * Builds the link parameters for a flow business record, looked up first by piid and, if none
     * matches, by uuid with the same key. Type 3 with subType 4 gives isInvest "2"; any other pair
     * gives "1". A blank plateId yields formId CkeditorList and pdid testflow; otherwise the
     * plate's document template decides: isContainForm 1 uses its formUuid, wordType 1 or 2 uses
     * WordPage, anything else CkeditorList, and pdid is its flowUuid. With no template found,
     * formId and pdid stay empty strings.
     */
    private Map<String, String> getURLParam(String mFlowBizId) {
        Map<String, String> map = new HashMap<String, String>();
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String hql = "from office.flow.MoFlowBizInfo where piid='" +
                escapeLiteral(mFlowBizId) + "'";
        DataObject dobj = (DataObject) dataService.queryObject(hql, null);
        if (dobj == null) {
            hql = "from office.flow.MoFlowBizInfo where uuid='" + escapeLiteral(mFlowBizId)
                    + "'";
            dobj = (DataObject) dataService.queryObject(hql, null);
        }
        int type = dobj.getInt("type");
        int subType = dobj.getInt("subType");
        String isInvest = "1";
        if (type == 3 && subType == 4) {
            isInvest = "2";
        }
        String mBizId = dobj.getString("plateId");
        String formId = "";
        String pdid = "";
        int wordType = 0;

        if (mBizId != null && mBizId.trim().length() != 0) {
            String docHql = "from office.document.common.DocTemplateBO where mBizId='" +
                    escapeLiteral(mBizId) + "'";
            DataObject docTemplate = (DataObject) dataService.queryObject(docHql, null);
            if (docTemplate != null) {
                int isContainForm = docTemplate.getInt("isContainForm");
                wordType = docTemplate.getInt("wordType");
                if (isContainForm == 1) {
                    String formUuid = docTemplate.getString("formUuid");
                    formId = formUuid;
                } else if (wordType == 1 || wordType == 2) {
                    formId = "WordPage";
                } else {
                    formId = "CkeditorList";
                }
                pdid = docTemplate.getString("flowUuid");
            }
        } else {
            formId = "CkeditorList";
            pdid = "testflow";
        }
        map.put("pdid", pdid);
        map.put("formId", formId);

        map.put("mBizId", mBizId);
        map.put("isInvest", isInvest);
        // type is returned as a string, so callers test it with "1".equals rather than
        // numerically.
        map.put("type", type + "");
        return map;
    }

    /**
     * Builds a link for the newest open task of fromTask's process, not for fromTask itself: it
     * selects status 1 or 2 tasks whose received date equals the latest received date among such
     * tasks and takes the first, so ties follow query order.
     */
    private String getTaskURLByFromTask(Task fromTask) {
        fromTask.getExAttributes().getExAttributeA();

        String filter = " PROCESS_INS_ID='" + escapeLiteral(fromTask.getPiid()) +
                "' AND (STATUS =1 OR STATUS=2) " +
                "AND RECEIVED_DATE IN (SELECT MAX(RECEIVED_DATE) FROM WF_INS_TASK WHERE PROCESS_INS_ID='" +
                escapeLiteral(fromTask.getPiid()) + "' AND (STATUS=1 OR STATUS=2))";
        List tasks = getExecutionService().queryTasks(filter, null, false);
        Task task = (Task) tasks.get(0);
        return getTaskURL(task);
    }

    /**
     * Builds the relative link that opens a task for work. With isInvest "2" it targets
     * InvesFlowFrame with fixed survey form ids, passing exAttributeA as both mFlowBizId and
     * invesInfoId; otherwise FlowFrame with the template's formId and the request's subType. Both
     * add processType 1 when type is "1" and 2 otherwise, and matrix_view_flag only for assign
     * types 4 and 5.
     */
    private String getTaskURL(Task task) {
        StringBuffer action = new StringBuffer();
        String taskId = task.getTaskId();
        String piid = task.getPiid();
        String pdid = task.getPdid();
        String aiid = task.getAiid();
        String adid = task.getAdid();
        String ptid = task.getPtid();
        int assignType = task.getAssignType().getValue();
        String aTid = task.getAtid();
        // The authorization item of the task's activity template travels in the link as authId.
        ActivityTemplate actIns = getExecutionService().getTemplateService().getActivityTemplateByATID(aTid);
        String authId = actIns.getAuthItemId();

        Map map = getURLParam(piid);
        String mBizId = (String) map.get("mBizId");
        String formId = (String) map.get("formId");
        String isInvest = (String) map.get("isInvest");
        String type = (String) map.get("type");

        // subType comes from the current request parameters, not from the task, so the same task
        // can get different links in different requests.
        String subType = MFormContext.getParameter("subType");

        if ("2".equals(isInvest)) {
            action.append("InvesFlowFrame.rform?");
            action.append("mFlowBizId=");
            action.append(task.getExAttributes().getExAttributeA());
            action.append("&invesInfoId=");
            action.append(task.getExAttributes().getExAttributeA());
            action.append("&isInitLoad=1");
            action.append("&taskURL=");
            action.append(formId);
            action.append("&aiid=");
            action.append(aiid);
            action.append("&taskId=");
            action.append(taskId);
            action.append("&mBizId=");
            action.append(mBizId);
            action.append("&pdid=");
            action.append(pdid);
            action.append("&piid=");
            action.append(piid);
            action.append("&formId=");
            action.append("EditSurveryInfo");
            action.append("&formId2=");
            action.append("EditSurverySubject");
            action.append("&adid=");
            action.append(adid);
            action.append("&assignType=");
            action.append(assignType);
            action.append("&authId=");
            action.append(authId);
            action.append("&ptid=");
            action.append(ptid);
            if ("1".equals(type)) {
                action.append("&processType=1");
            } else {
                action.append("&processType=2");
            }
            if (assignType == 4 || assignType == 5) {
                action.append("&matrix_view_flag=true");
            }
        } else {
            action.append("FlowFrame.rform?");
            action.append("mFlowBizId=");
            action.append(task.getExAttributes().getExAttributeA());
            action.append("&isInitLoad=1");
            action.append("&taskURL=");
            action.append(formId);
            action.append("&aiid=");
            action.append(aiid);
            action.append("&taskId=");
            action.append(taskId);
            action.append("&mBizId=");
            action.append(mBizId);
            action.append("&pdid=");
            action.append(pdid);
            action.append("&piid=");
            action.append(piid);
            action.append("&formId=");
            action.append(formId);
            action.append("&adid=");
            action.append(adid);
            action.append("&assignType=");
            action.append(assignType);
            action.append("&authId=");
            action.append(authId);
            action.append("&subType=");
            action.append(subType);
            action.append("&ptid=");
            action.append(ptid);
            if ("1".equals(type)) {
                action.append("&processType=1");
            } else {
                action.append("&processType=2");
            }
            if (assignType == 4 || assignType == 5) {
                action.append("&matrix_view_flag=true");
            }
        }
        return action.toString();
    }

    /**
     * Builds a read-only link to ViewForm with the same parameters as the FlowFrame branch of
     * getTaskURL, except that matrix_view_flag is always added and the investigation page is never
     * chosen.
     */
    private String getViewTaskURL(Task task) {
        StringBuffer action = new StringBuffer();
        String taskId = task.getTaskId();
        String piid = task.getPiid();
        String pdid = task.getPdid();
        String aiid = task.getAiid();
        String adid = task.getAdid();
        String ptid = task.getPtid();
        int assignType = task.getAssignType().getValue();
        String aTid = task.getAtid();
        ActivityTemplate actIns = getExecutionService().getTemplateService()
                .getActivityTemplateByATID(aTid);
        String authId = actIns.getAuthItemId();

        Map map = getURLParam(piid);
        String mBizId = (String) map.get("mBizId");
        String formId = (String) map.get("formId");
        String isInvest = (String) map.get("isInvest");
        String type = (String) map.get("type");

        String subType = MFormContext.getParameter("subType");
        action.append("ViewForm.rform?");
        action.append("mFlowBizId=");
        action.append(task.getExAttributes().getExAttributeA());
        action.append("&isInitLoad=1");
        action.append("&taskURL=");
        action.append(formId);
        action.append("&aiid=");
        action.append(aiid);
        action.append("&taskId=");
        action.append(taskId);
        action.append("&mBizId=");
        action.append(mBizId);
        action.append("&pdid=");
        action.append(pdid);
        action.append("&piid=");
        action.append(piid);
        action.append("&formId=");
        action.append(formId);
        action.append("&adid=");
        action.append(adid);
        action.append("&assignType=");
        action.append(assignType);
        action.append("&authId=");
        action.append(authId);
        action.append("&subType=");
        action.append(subType);
        action.append("&ptid=");
        action.append(ptid);
        if ("1".equals(type)) {
            action.append("&processType=1");
        } else {
            action.append("&processType=2");
        }
        action.append("&matrix_view_flag=true");
        return action.toString();
    }

    /**
     * Messages the owners of open tasks, then, unless isStart is true, tells the starter that the
     * current user handled the process. With isStart every status 1 or 2 task counts; otherwise
     * only those received since startTime. The starter is skipped when the current user is the
     * starter. The starter's link opens the view form of the first status 3 task they own in the
     * process, or is empty if they own none, and a non-blank attitude is appended to the title.
     */
    public void sendMessage(boolean isStart, ProcessInstance procIns, String piid, String aiid, String title,
            String content, String attitude, Timestamp startTime) {
        // This set is shared with the private sendMessage and its nested calls, so each task is
        // messaged at most once per public call.
        Set sendedTaskIds = new HashSet();

        sendMessage(isStart, piid, aiid, title, content, sendedTaskIds, startTime);
        if (isStart) {
            return;
        }
        /* 给流程发起人发送协同消息 */
        if (MFormContext.getUser().getUserId().equals(procIns.getStarter())) {
            return;
        }
        MessageHelper messageHelper = new MessageHelper();
        String url = "";
        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        Set userIds = new HashSet();
        userIds.add(procIns.getStarter());
        String filter = " PROCESS_INS_ID='" + escapeLiteral(procIns.getPiid()) +
                "' AND (STATUS =3) AND USER_ID='" + escapeLiteral(procIns.getStarter()) + "'";
        List tasks = this.getExecutionService().queryTasks(filter, null, false);
        Task task = null;
        if (tasks.size() > 0) {
            task = (Task) tasks.get(0);
            url = getViewTaskURL(task);
        }
        // Looks up only the starter; the loop keeps the user whose id matches exactly, and no
        // message is sent if the directory returns none.
        List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());
        MFUser user = null;
        Iterator iter = users.iterator();
        while (iter.hasNext()) {
            MFUser obj = (MFUser) iter.next();
            if (obj.getUserId().equals(procIns.getStarter())) {
                user = obj;
                break;
            }
        }
        if (user != null) {
            // The title is rewritten around the current user's name and the original title in
            // angle quotes, and the rewritten text is sent as both title and content.
            title = MFormContext.getUser().getUserName() + "处理了协同" + "《" +
                    title + "》";
            if ((attitude != null) && (attitude.trim().length() > 0)) {
                title = title + "态度：" + attitude;
            }
            messageHelper.addUserMessage(user.getUserId(), MFormContext.getUser().getUserName(), title, url, title,
                    procIns.getPiid(), 3);
        }
    }

    /**
     * Sends one survey audit message to the owner of the first status 1 task of flowPiid, or
     * nothing if there is none. The link targets FlowSurveyAuditPage with mBizId used as
     * invesInfoId, mFlowBizId and mBizId alike, and msubType fixed at 0. Unlike the other senders,
     * the message is keyed by the task id rather than the process id.
     */
    public void sendInvestigationrMessage(String flowPiid, String title, String mBizId) {
        MFExecutionService service = getExecutionService();
        String queryStr = "process_ins_id ='" + escapeLiteral(flowPiid) +
                "' and status = 1";
        List<Task> tasks = service.queryTasks(queryStr, null, false);
        Task task = null;
        if (tasks.size() > 0) {
            task = tasks.get(0);
            String taskId = task.getTaskId();
            String piid = task.getPiid();
            String pdid = task.getPdid();
            String aiid = task.getAiid();
            String adid = task.getAdid();
            String ptid = task.getPtid();
            String userId = task.getUserId();
            int assignType = task.getAssignType().getValue();
            String aTid = task.getAtid();
            ActivityTemplate actIns = getExecutionService().getTemplateService()
                    .getActivityTemplateByATID(aTid);
            String authId = actIns.getAuthItemId();

            Map map = getURLParam(piid);

            String formId = (String) map.get("formId");
            String isInvest = (String) map.get("isInvest");
            String type = (String) map.get("type");

            String subType = MFormContext.getParameter("subType");

            StringBuffer url = new StringBuffer();
            url.append("FlowSurveyAuditPage.rform?");
            url.append("invesInfoId=");
            url.append(mBizId);
            url.append("&mFlowBizId=");
            url.append(mBizId);
            url.append("&isInitLoad=1");
            url.append("&taskURL=");
            url.append(formId);
            url.append("&aiid=");
            url.append(aiid);
            url.append("&ptid=");
            url.append(ptid);
            url.append("&taskId=");
            url.append(taskId);
            url.append("&mBizId=");
            url.append(mBizId);
            url.append("&pdid=");
            url.append(pdid);
            url.append("&piid=");
            url.append(piid);
            url.append("&adid=");
            url.append(adid);
            url.append("&assignType=");
            url.append(assignType);
            url.append("&type=");
            url.append(type);
            url.append("&msubType=0");
            url.append("&authId=");
            url.append(authId);
            if ("1".equals(type)) {
                url.append("&processType=1");
            } else {
                url.append("&processType=2");
            }
            MessageHelper messageHelper = new MessageHelper();
            messageHelper.addUserMessage(userId, MFormContext.getUser().getUserName(), title, url.toString(), title,
                    task.getTaskId(), 3);
        }
    }

    /**
     * Messages each open task's owner once, then hands the newly messaged tasks to handleViewItem,
     * which may call back here. Owners are resolved in one directory lookup for all ids, then
     * matched by a linear scan per task. A task is marked as sent and passed on even when no
     * matching user exists, so later rounds never revisit it.
     */
    private void sendMessage(boolean isStart, String piid, String aiid, String title, String content,
            Set sendedTaskIds, Timestamp startTime) {
        if (sendedTaskIds == null) {
            sendedTaskIds = new HashSet();
        }
        List tasks = null;
        if (isStart) {
            tasks = getTasksByPiid(piid);
        } else {
            tasks = getTasksByFromAiid(piid, aiid, startTime);
        }
        Set userIds = new HashSet();

        if ((tasks != null) && (tasks.size() > 0)) {
            Iterator taskIter = tasks.iterator();
            while (taskIter.hasNext()) {
                Task task = (Task) taskIter.next();
                // Only tasks with a known status other than 3 and a non-blank user id join the
                // directory lookup.
                if ((task.getStatus() != null) && (task.getStatus().getValue() != 3) && (task.getUserId() != null)
                        && (task.getUserId().trim().length() > 0)) {
                    userIds.add(task.getUserId());
                }
            }
        }

        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());

        List newTasks = new ArrayList();
        if ((tasks != null) && (tasks.size() > 0)) {
            Iterator taskIter = tasks.iterator();
            while (taskIter.hasNext()) {
                Task task = (Task) taskIter.next();
                if (sendedTaskIds.contains(task.getTaskId())) {
                    continue;
                }
                if ((task.getStatus() == null) || (task.getStatus().getValue() == 3)) {
                    continue;
                }
                String id = task.getUserId();
                MFUser user = null;
                Iterator iter = users.iterator();
                while (iter.hasNext()) {
                    MFUser obj = (MFUser) iter.next();
                    if (obj.getUserId().equals(id)) {
                        user = obj;
                        break;
                    }
                }
                if (user != null) {
                    MessageHelper messageHelper = new MessageHelper();
                    String url = getTaskURL(task);
                    messageHelper.addUserMessage(user.getUserId(), MFormContext.getUser().getUserName(), title, url,
                            content, task.getTaskId(), 3);
                }
                // Recording the id before handleViewItem runs is what stops its nested calls from
                // messaging this task again.
                sendedTaskIds.add(task.getTaskId());
                newTasks.add(task);
            }
        }
        if (newTasks.size() > 0) {
            handleViewItem(newTasks, piid, title, content, sendedTaskIds);
        }
    }

    /**
     * Among the given tasks, finds distinct activity instances whose activity template carries one
     * of two fixed authorization item ids, and returns if there are none. For those activities it
     * sets their tasks' assign_type to 4 and the activity status to 6, queues a transition request
     * for each, and runs sendMessage again for tasks received from that moment, sharing
     * sendedTaskIds.
     */
    private void handleViewItem(List tasks, String piid, String title, String content, Set sendedTaskIds) {
        String authItemId1 = "4028846f5a6a1a50015a6d9c1f8705e8";
        String authItemId2 = "4028846f596f9ce60159784f153c001a";

        List aiids = new ArrayList();

        StringBuffer querySql = new StringBuffer();

        querySql.append("select distinct(a.activity_ins_id) from wf_ins_activity a, wf_tmpl_activity b where " +
                "a.ACTIVITY_TMPL_ID = b.ACTIVITY_TID " + " and (" + "b.auth_item_id" + "='" +
                authItemId1 + "' or " + "b.auth_item_id" + "='" + authItemId2 + "')" +
                " and ");

        // Repeated aiids are skipped so each activity appears once in the OR list; the list is
        // never empty because the only caller passes at least one task.
        boolean isFirst = true;
        querySql.append(" ( ");
        Iterator iter = tasks.iterator();
        while (iter.hasNext()) {
            Task task = (Task) iter.next();
            String aiid = task.getAiid();
            if (aiids.contains(aiid)) {
                continue;
            }
            aiids.add(aiid);
            if (!isFirst) {
                querySql.append(" or ");
            }
            querySql.append(" a.activity_ins_id='" + escapeLiteral(aiid) + "'");
            isFirst = false;
        }
        querySql.append(" ) ");

        DataService dataService = (DataService) MFormContext.getService("DataService");
        List viewAiidList = dataService.querySqlList(querySql.toString(), null, null);

        if (viewAiidList.size() == 0) {
            return;
        }
        // mNotifyFlag is set on the request only when at least one activity matched.
        MFormContext.setRequestAttribute("mNotifyFlag", "true");
        // Both updates are filled from the same loop, so they always cover the same activities.
        StringBuffer updateAssinTypeSql = new StringBuffer();
        updateAssinTypeSql.append("update wf_ins_task set assign_type = 4 where ");

        StringBuffer updateActInsSql = new StringBuffer();
        updateActInsSql.append("update wf_ins_activity set status = 6 where ");

        isFirst = true;
        Iterator aiidIter = viewAiidList.iterator();
        while (aiidIter.hasNext()) {
            String aiid = (String) aiidIter.next();
            if (!isFirst) {
                updateAssinTypeSql.append(" or ");
                updateActInsSql.append(" or ");
            }
            updateAssinTypeSql.append(" activity_ins_id='" + escapeLiteral(aiid) + "'");
            updateActInsSql.append(" activity_ins_id='" + escapeLiteral(aiid) + "'");
            isFirst = false;
        }
        dataService.executeSql(updateAssinTypeSql.toString(), null, null);
        dataService.executeSql(updateActInsSql.toString(), null, null);

        // Each request goes to the transition queue under the current user and session, naming the
        // ActivityIns module's TransitActivityIns service with the aiid. curTime is taken before
        // the send, and the follow-up sendMessage looks for tasks received at or after it; because
        // the transition runs asynchronously, which tasks exist by then depends on when the queue
        // handles the request.
        for (int i = 0; i < viewAiidList.size(); ++i) {
            String aiid = (String) viewAiidList.get(i);
            Timestamp curTime = new Timestamp(System.currentTimeMillis());
            AsyncServiceRequest newRequest = new AsyncServiceRequest();
            newRequest.setQueueType(AsyncServiceConstants.QUEUE_TRANSITIONQUEUE);
            MFUser curUser = MFormContext.getUser();
            newRequest.setWFUser(curUser);
            MFExecutionService service = getExecutionService();
            newRequest.setSessionId(service.getSessionId());
            newRequest.setModule("ActivityIns");
            newRequest.setService("TransitActivityIns");
            newRequest.setInputParameter("aiid", aiid + "");
            MDBMessageSender.send(newRequest);

            sendMessage(false, piid, aiid, title, content, sendedTaskIds, curTime);
        }
    }

    /**
     * Notifies targetUserId of a transferred task and does nothing when the target is null. The
     * link comes from getTaskURLByFromTask, so it points to the newest open task of the same
     * process, and the message is keyed by the process id.
     */
    public void sendMessage2Transfer(String taskId, String title, String content, String targetUserId) {
        if (targetUserId == null) {
            return;
        }
        Task task = getExecutionService().getTaskById(taskId);

        MessageHelper messageHelper = new MessageHelper();
        String url = getTaskURLByFromTask(task);
        messageHelper.addUserMessage(targetUserId, MFormContext.getUser().getUserName(), title, url, content, task
                .getPiid(), 3);
    }

    /**
     * Notifies the owners of open tasks sharing the given task's process and the activity
     * definition adid. Owners are not de-duplicated, so a user with two such tasks gets two
     * messages, and every link points to the process's newest open task rather than to each user's
     * own task.
     */
    public void sendMessage2AppointGoBack(String taskId, String adid, String title, String content) {
        List tasks = null;
        tasks = getTasksByAdid(adid, taskId);
        Set userIds = new HashSet();

        if ((tasks != null) && (tasks.size() > 0)) {
            Iterator taskIter = tasks.iterator();
            while (taskIter.hasNext()) {
                Task task = (Task) taskIter.next();
                if ((task.getUserId() != null) && (task.getUserId().trim().length() > 0)) {
                    userIds.add(task.getUserId());
                }
            }
        }
        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());

        if ((tasks != null) && (tasks.size() > 0)) {
            Iterator taskIter = tasks.iterator();
            while (taskIter.hasNext()) {
                Task task = (Task) taskIter.next();
                String id = task.getUserId();
                MFUser user = null;
                Iterator iter = users.iterator();
                while (iter.hasNext()) {
                    MFUser obj = (MFUser) iter.next();
                    if (obj.getUserId().equals(id)) {
                        user = obj;
                        break;
                    }
                }
                if (user != null) {
                    MessageHelper messageHelper = new MessageHelper();
                    String url = getTaskURLByFromTask(task);
                    messageHelper.addUserMessage(user.getUserId(), MFormContext.getUser().getUserName(), title, url,
                            content, task.getPiid(), 3);
                }
            }
        }
    }

    /**
     * Handles a return: finds the newest open task of the current task's process, clears
     * EXATTRIBUTEB on every task of that process, and notifies that newest task's owner with a
     * title built from the current user's name and the task description. When no open task exists,
     * nothing happens, not even the clear. The starter is then notified unless the starter is the
     * user just messaged.
     */
    public void sendMessage2GoBack(String taskId, String title, String content) {
        Task curTask = this.getExecutionService().getTaskById(taskId);

        String filter = " PROCESS_INS_ID='" + escapeLiteral(curTask.getPiid()) +
                "' AND (STATUS =1 OR STATUS=2) " +
                "AND RECEIVED_DATE IN (SELECT MAX(RECEIVED_DATE) FROM WF_INS_TASK WHERE PROCESS_INS_ID='" +
                escapeLiteral(curTask.getPiid()) + "' AND (STATUS=1 OR STATUS=2))";
        List tasks = this.getExecutionService().queryTasks(filter, null, false);
        if (tasks.size() == 0) {
            return;
        }
        Task task = (Task) tasks.get(0);

        DataService dataService = (DataService) MFormContext.getService("DataService");
        // This statement binds the process id as a parameter instead of quoting it into the text.
        String sql = "UPDATE WF_INS_TASK SET EXATTRIBUTEB=null WHERE PROCESS_INS_ID=?";
        dataService.executeSql(sql, new Object[] { curTask.getPiid() }, null);

        Set userIds = new HashSet();
        userIds.add(task.getUserId());

        MessageHelper messageHelper = new MessageHelper();
        String url = getTaskURLByFromTask(task);

        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());
        MFUser user = null;
        Iterator iter = users.iterator();
        while (iter.hasNext()) {
            MFUser obj = (MFUser) iter.next();
            if (obj.getUserId().equals(task.getUserId())) {
                user = obj;
                break;
            }
        }
        String goBackTitle = MFormContext.getUser().getUserName() + "退回协同" + "《" +
                task.getDesc() + "》";
        if (user != null) {
            messageHelper.addUserMessage(task.getUserId(), MFormContext.getUser().getUserName(), goBackTitle, url,
                    goBackTitle, task.getPiid(), 3);
        }

        // Passing the already-notified owner keeps the starter from receiving the same return
        // message twice when the starter owns the newest task.
        Set sendedUserIds = new HashSet();
        sendedUserIds.add(task.getUserId());
        sendMessage2Starter(taskId, goBackTitle, goBackTitle, sendedUserIds);
    }

    /**
     * Looks up the starter of the given task's process and sends them the message with an empty
     * link, unless the starter id is null, has no directory entry, or is already in sendedUserIds.
     */
    private void sendMessage2Starter(String taskId, String title, String content, Set sendedUserIds) {
        Task task = getExecutionService().getTaskById(taskId);
        String userId = this.getExecutionService().getProcessInsById(task.getPiid()).getStarter();
        Set userIds = new HashSet();
        userIds.add(userId);
        if (userId != null) {
            MessageHelper messageHelper = new MessageHelper();
            String url = "";
            IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
            List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());
            MFUser user = null;
            Iterator iter = users.iterator();
            while (iter.hasNext()) {
                MFUser obj = (MFUser) iter.next();
                if (obj.getUserId().equals(userId)) {
                    user = obj;
                    break;
                }
            }
            if ((user != null) && (!sendedUserIds.contains(user.getUserId()))) {
                messageHelper.addUserMessage(userId, MFormContext.getUser().getUserName(), title, url, content, task
                        .getPiid(), 3);
            }
        }
    }
}

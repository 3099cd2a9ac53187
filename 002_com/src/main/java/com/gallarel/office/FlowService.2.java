package com.gallarel.office;

import com.google.gson.Gson;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.app.api.BizException;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowService
{

     private static final Log log = LogFactory.getLog("MatrixLogic");

    /**
     * 发送新闻消息
     */
    public void sendNewsMessage(String uuid,String titleName )
    {
        DataService dataService = (DataService)MFormContext.getService("DataService");

       List userList = new ArrayList();
       List userIds=new ArrayList();
       // A user who belongs to several organizations has one row per organization, which is why
       // the ids are de-duplicated below.
       List users=dataService.queryList("from foundation.org.UserInOrg o", null);
       Iterator iter=users.iterator();
       while (iter.hasNext())
        {
                DataObject user=(DataObject) iter.next();
                String userId=user.getString("userId");
                userIds.add(userId);

        }
      userList.addAll(userIds) ;


        // Removes later duplicates and keeps the first occurrence, e.g. [a,b,a,c,b] becomes
        // [a,b,c]. j runs downward, so a removal never shifts an index that is still to be
        // checked.
        for (int m=0;m<userList.size()-1;m++)
           {
            for (int j=userList.size()-1;j>m;j--)
               {
                if (userList.get(j).equals(userList.get(m)))
                    {
                    userList.remove(j);
                    }
                 }
            }

        // The subquery compares with "=", so it must yield at most one uuid for the given mBizId.
        String hql = new StringBuilder("from office.info.news.newsTemplate c ").append(
                                       "where c.uuid=(select n.uuid ").append(
                                               "from office.info.news.News n ").append(
                                                       "where mBizId='").append(escapeLiteral(uuid)).append(
                                                               "')").toString();
        DataObject newPlate = (DataObject) dataService.queryObject(hql, null);
        String name = null;
        if (newPlate != null)
        {
            name = newPlate.getString("newsStyle");
        }

        MFExecutionService service = (MFExecutionService) (SessionContextHolder.
                getSession().
                getAttribute("ExecutionService"));

        service.getIdentityService().getUserIdAndNameMap(userList);

        MessageHelper helper = new MessageHelper();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timeNow = sdf.format(new Date());


        FormValue formValue = new FormValue();
        String title = new StringBuilder(String.valueOf(formValue.getTopDepName())).append(
                "发布新闻 : ").append("《").append(titleName).append("》").toString();


        StringBuffer url = new StringBuffer();

            url.append("CustomerVelocityServlet?");

            url.append(new StringBuilder("mBizId=").append(uuid).toString());

        // The template's newsStyle is sent as the name parameter only when a template was found.
        if (name != null)
        {
            url.append(new StringBuilder("&name=").append(name).toString());;
        }
        url.append("&type=2");
        url.append("&matrix_view_flag=true");


        // Sends one message to each distinct user, with the current user as sender and type 2.
        for (Object userId : userList) {
            helper.addUserMessage((String) userId, MFormContext.getUser().getUserName(), title, url.toString(), title, uuid, 2);
        }


    }


    /**
     * 判断是否有附件
     */
    public Integer queryHasFiles(String invesInfoId)
    {
        DataService ds = (DataService) MFormContext.getService("DataService");
        // A blank id returns 0 without querying. The result is 1 or 0, never null.
        if (invesInfoId != null && invesInfoId.trim().length() > 0)
        {

            String hql = new StringBuilder(
                    "from office.common.attach.FileBO where mFlowBizId = '").
                    append(escapeLiteral(invesInfoId)).append("'").toString();

            List list = ds.queryList(hql, null);
            if (list != null && list.size() > 0)
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 计算当前调查表格是第几道题
     */
    private int getNextIndex(String invesPlateId, String entityName)
    {
        DataService ds = (DataService) MFormContext.getService("DataService");
        if (invesPlateId != null && invesPlateId.trim().length() > 0)
        {
            // Only invesPlateId is escaped. entityName is written into the query as an entity
            // name.
            String hql = new StringBuilder("select count(*) from ").append(
                    entityName).append(" where invesPlateId = '").append(
                    escapeLiteral(invesPlateId)).append("'").toString();
            Object count = ds.queryValue(hql, null);
            if (count != null)
            {
                // Parsing the string form accepts either a Long or an Integer count.
                int num = Integer.valueOf(count.toString());
                return num;
            }
        }
        return 0;
    }
    /**
     * Save the comments for current processing task
     */
    public void saveComment(String piid, String aiid, String adid,
            String actName, String commentInfo, boolean isSubmit, String atti,
            boolean isSelf)
    {
         MFacesContext context = MFacesContext.getCurrentInstance();
         Map paramMap = context.getExternalContext().getRequestParameterMap();

         // Returns before any delete or save when there is no activity instance id.
         if (CommonUtil.isNullOrEmpty(aiid)) return;
        List depIds = MFormContext.getUser().getDepIds();
        String depId = "";
        // Only the first department is used for depName. depName stays empty when the user has
        // none, and can become null when the map has no entry for that id.
        if (depIds != null && depIds.size() > 0)
            depId = (String) depIds.get(0);

        String depName = "";
        if (depId != null && depId.trim().length() > 0)
        {
            MFExecutionService service = getExecutionService();
            Map map = service.getIdentityService().getDepIdAndNameMap(depIds);
            depName = (String) map.get(depId);
        }
        DataService dbService = (DataService) MFormContext.getService("DataService");
        //delete the current user's comments for this activity and the listed ones
        List flowComments= (List)MFormContext.getRequestAttribute("commentObjs");
        String delSql="";
        // With no listed comments, this removes only the current user's comments for this aiid and
        // adid.
        if(flowComments==null || flowComments.size()==0){
            delSql = new StringBuilder(
                    " delete from foundation.flow.Comment where aiid='").append(
                    escapeLiteral(aiid)).append("' and adid='").append(escapeLiteral(adid)).append("' and userId='").append(
                    escapeLiteral(MFormContext.getUser().getUserId())).append("'").toString();

        }else{
            // Builds "adid ='a' or adid ='b' ) ". The ")" added after the loop closes the "(
            // adid=" opened in the statement below, so those two appends must stay paired.
            StringBuffer adidsFilter=new StringBuffer();
            for(int i=0;i<flowComments.size();i++){
                DataObject flowComment=(DataObject)flowComments.get(i);
                if(i>0)
                    adidsFilter.append(" or ");
                adidsFilter.append(" adid ='").append(escapeLiteral(flowComment.getString("adid"))).append("' ");
            }
            adidsFilter.append(") ");
            // Example result: where aiid='x' and ( adid='cur' or adid='a' or adid='b' ) and
            // userId='u'.
            delSql = new StringBuilder(
            " delete from foundation.flow.Comment where aiid='").append(escapeLiteral(aiid))
            .append("' and ( adid='").append(escapeLiteral(adid)).append("' or ").append(adidsFilter)
            .append(" and userId='").append(escapeLiteral(MFormContext.getUser().getUserId()))
            .append("'").toString();

        }
        // The delete runs before the inserts, so the listed comments and the user's own comment
        // are rewritten each time rather than piling up.
        dbService.executeDelete(delSql,null);

        //save other task(opinion) comments
        if(flowComments!=null){
            Iterator iter=flowComments.iterator();
            while(iter.hasNext()){
                DataObject flowComment=(DataObject)iter.next();
                DataObject newComment =
                    DataObjectHelper.getDataObjectOfEntity("foundation.flow.Comment");
                newComment.set("piid", piid);
                newComment.set("aiid", aiid);
                newComment.set("adid", flowComment.getString("adid"));
                newComment.set("taskId",flowComment.getString("taskId"));
                newComment.set("userId", flowComment.getString("userId"));
                newComment.set("userName", flowComment.getString("userName"));
                newComment.set("createdDate", flowComment.get("createdDate"));
                newComment.set("contentValue", flowComment.getString("contentValue"));
                newComment.set("subjectValue", flowComment.getString("subjectValue"));
                newComment.set("type", flowComment.get("type"));
                newComment.set("lastupdateDate", flowComment.get("lastupdateDate"));
                newComment.set("isSubmit", flowComment.get("isSubmit"));
                newComment.set("activityName",  actName);
                newComment.set("depName",  flowComment.get("depName"));
                // Overrides the type copied a few lines above. Copied rows always end as type 1,
                // while the user's own comment below is type 2.
                newComment.setInt("type",  1);
                dbService.saveOrUpdate(newComment);
            }
        }

        //第一次保存意见
       DataObject comment = (DataObject) dbService.queryObject(
                new StringBuilder(" from foundation.flow.Comment where isSubmit<>1 and aiid='").append(
                        escapeLiteral(aiid)).append("' and adid='").append(escapeLiteral(adid)).append("' and userId='").append(
                        escapeLiteral(MFormContext.getUser().getUserId())).append("'").toString(), null);

        boolean isNewComment = false;

        // adid, activityName and createdDate are set only on a new row, so an existing draft keeps
        // its first creation time.
        if (comment == null)
        {
            isNewComment = true;
            comment = DataObjectHelper.getDataObjectOfEntity(
                    "foundation.flow.Comment");
            comment.set("adid", adid);
            comment.set("activityName", actName);
            comment.set("createdDate",
                        new Timestamp(System.currentTimeMillis()));
        }
        comment.set("piid", piid);
        comment.set("aiid", aiid);

        comment.set("lastupdateDate",
                    new Timestamp(System.currentTimeMillis()));
        comment.set("isSubmit", isSubmit? 1:0);
        comment.set("subjectValue", atti);
        comment.set("userId", MFormContext.getUser().getUserId());
        if (isSelf)
            comment.set("userName", MFormContext.getUser().getUserName());
        else
            comment.set("userName", new StringBuilder(String.valueOf(MFormContext.getUser().getUserName())).append("(代)").toString());
        comment.set("contentValue", commentInfo);
        comment.setInt("type",  2);
        comment.set("depName",  depName);

        dbService.saveOrUpdate(comment);

    }

    public void saveTask() throws Throwable
    {

        MFacesContext context = MFacesContext.getCurrentInstance();
        try
        {
            DataService dataService = (DataService) MFormContext.getService("DataService");

            DataObject commentObj = (DataObject) MFormContext.getRequestAttribute("commentObj");
            if (commentObj != null)
            {
                 // The comment object in the request is stored as not submitted.
                 commentObj.set("isSubmit", 0);
                 dataService.saveOrUpdate(commentObj);
            }
              Map paramMap = context.getExternalContext().getRequestParameterMap();
              String mFlowBizId =(String) paramMap.get("mFlowBizId");
              String isMobileRequest =(String) paramMap.get("is_mobile");
              String title =(String) paramMap.get("left_input001");
            String piid =(String) paramMap.get("piid");
            String isTrack = (String) paramMap.get("checkBox001");
            new FlowBizConcurrentHelper();
            FlowBizConcurrentHelper.clearCurrentInfo(piid);

                // Tracking runs only when the checkbox value is exactly "true". Each tracker and
                // piid pair keeps a single record, and on repeat saves only its createDate is
                // refreshed.
                if ("true".equals(isTrack)) {
                    DataObject trackInfo = (DataObject) dataService.queryObject("from office.flow.TrackInfoBO where trackerId='" + escapeLiteral(MFormContext.getUser().getUserId()) + "' and piid ='" + escapeLiteral(piid) + "' ", null);
                    if (trackInfo == null) {
                        DataObject dobj = DataObjectHelper.getDataObjectOfEntity(
                                "office.flow.TrackInfoBO");
                        String uuid = UUID.randomUUID().toString();
                        dobj.set("uuid", uuid);
                        dobj.set("mFlowBizId", mFlowBizId);
                        dobj.set("piid", piid);
                        // trackEvent takes p_title, not the left_input001 value read earlier.
                        title = (String) paramMap.get("p_title");
                        dobj.set("trackEvent", title);
                        dobj.set("trackerId", MFormContext.getUser().getUserId());
                        dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
                        dataService.save(dobj);
                    } else {
                        String uuid = trackInfo.getString("uuid");
                        DataObject dobj = (DataObject) dataService.load("office.flow.TrackInfoBO", uuid);
                        dobj.set("createDate", new Timestamp(System.currentTimeMillis()));;
                        dataService.update(dobj);
                    }
                }

            saveFormData2();

            MFExecutionService service = getExecutionService();
            String taskId = (String) paramMap.get("taskId");
            Task task = service.getTaskById(taskId);
            // The status update and the comment run only when the task id resolves to a task.
            if (task != null)
            {
                String sql = new StringBuilder("update wf_ins_task set EXATTRIBUTEB='2' where TASK_IID='")
                        .append(escapeLiteral(taskId)).append("'").toString();
                dataService.executeSql(sql, null, null);
                String commentInfo = (String) paramMap.get("right_inputTextArea001");
                // A present but empty text area still saves a comment.
                if (commentInfo != null)
                {
                    String attitude = MFormContext.getParameter("radioGroup001");
                    boolean isSelf = true;
                    // assign types 2 and 3 mean the task is handled on someone else's behalf
                    if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2)
                    {
                        isSelf = false;
                    }
                    // isSubmit is false, so saveTask always leaves the comment as a draft.
                    saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo,
                            false, attitude, isSelf);
                }
            }

            context.getExternalContext().getRequestMap().put("result", "true");
        } catch (Exception ex)
        {
            context.getExternalContext().getRequestMap().put("result", "false");
            TraceHelper.logErrorWithStackTrace(log, ex);
            ex.printStackTrace();
        }
    }

    public void addHistoryVersion(DataObject formData, String actName, String mFlowBizId)
    {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        // The same uuid names the history file and becomes the ProcessDoc mBizId, which links the
        // record to its copy.
        String uuid = java.util.UUID.randomUUID().toString();

        {
          //如存在该正文信息，新建一个正文信息历史归档
        String filePath = getFilePath();
        filePath = new StringBuilder(filePath).append("/doc_process/").toString();
        File copyFile = null;
        File file = null;
        if (mFlowBizId != null && mFlowBizId.trim().length() > 0){
           // The body file is expected at <upload path>/doc_process/<mFlowBizId>.doc.
           file = new File(new StringBuilder(filePath).append(mFlowBizId).append(".doc").toString());
            if(file.exists()){
                copyFile = recordHistoryFile(file, uuid);
            }
        }
         // A ProcessDoc record is written only when the body file exists, and only after the copy
         // has been attempted.
         if(file != null && file.exists()){
             DataObject dataObject = CommonServiceHelper.createDataObject("office.document.common.ProcessDoc");

             dataObject.set("mBizId", uuid);
             dataObject.set("hisVerFlag", 1);
             dataObject.set("procInsId", mFlowBizId);
             dataObject.set("procNodeId", actName);
             MFUser curUser = MFormContext.getUser();
             dataObject.set("creatorId", curUser.getUserId());
             dataObject.set("createdDate", new Timestamp(new java.util.Date().getTime()));
             dataObject.set("modifierId", curUser.getUserId());
             dataObject.set("lastModifyDate",new Timestamp(new java.util.Date().getTime()));

             dataService.save(dataObject);
         }

        }
    }

    private File recordHistoryFile(File file, String uuid){
        String filePath = getFilePath();
        filePath = new StringBuilder(filePath).append("/doc_history/").toString();
        File copyFile = new File(filePath);
        if(!copyFile.exists()){
            copyFile.mkdirs();
        }
        File historyFile = new File(new StringBuilder(filePath).append(uuid).append(".doc").toString());
        if(!historyFile.exists()){
            try
            {
                historyFile.createNewFile();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        FileInputStream fis;
        FileOutputStream fos;
        try
        {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(historyFile);
            int read = 0;
            // Copies one byte per read and flushes after each write.
            while((read = fis.read()) != -1)
            {
                fos.write(read);
                fos.flush();
            }
            fos.close();
            fis.close();
        } catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Returns the target file even when the copy threw and was only printed.
        return historyFile;
    }
    /**
     * Doubles every single quote so the value stays one quoted literal inside the query text, e.g.
     * O'Neil becomes O''Neil. A null input returns null, and StringBuilder.append then writes the
     * text "null".
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private String getFilePath()
    {
         String filePath = MFormContext.getFormProperties().getFileUploadPath();
        // replace strips every "$", not just the leading one, e.g. "$/data/upload" becomes
        // "/data/upload".
        if (filePath.startsWith("$"))
        {
            filePath = filePath.replace("$", "");
        }
        return filePath;
    }


    /**
     * Saves the form data and its news and notice records
     */
    public DataObject save() throws Throwable
    {

       MFacesContext context = MFacesContext.getCurrentInstance();


        String hostedInput = MFormContext.getParameter("from");

        DataObject formData = null;

       ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
        MFacesContext fsccontext = MFacesContext.getCurrentInstance();
        Map paramMap = fsccontext.getExternalContext().getRequestParameterMap();


        try
        {

           // On any Exception the result is "false" and null is returned instead of the form data.
           formData=innerSaveFormData(1);

       saveNewsAndNotice(formData,0);

            fsccontext.getExternalContext().getRequestMap().put("result", "true");
        } catch (Exception ex)
        {
            context.getExternalContext().getRequestMap().put("result", "false");
            TraceHelper.logErrorWithStackTrace(log, ex);
            return null;
        }
        return formData;
    }

    private String createProcessIns(DataObject formData) throws BizException
    {
        Timestamp now = new Timestamp(System.currentTimeMillis());

        MFExecutionService service = getExecutionService();

        String mBizId = null;
        //Get the process definition id and current form id
        MFacesContext context = MFacesContext.getCurrentInstance();
        Map paramMap = context.getExternalContext().getRequestParameterMap();
        String pdid = (String) paramMap.get("pdid");
        String ptid = (String) paramMap.get("ptid");


        // mBizId stays null unless the entity declares a uuid property.
        if (formData.getType().getProperty("uuid") != null)
            mBizId = formData.getString("uuid");

        //Process input container
        ReadWriteContainer input = service.getProcessInContainer(pdid);

         //替换流程标题
        String title = formData.getString("title");
        ExpressionHelper helper = (ExpressionHelper) MFormContext.getService("expressionHelper");
        try {
            // Placeholders are converted only when a "{" exists and a "}" appears after the first
            // character. If a step throws, the title keeps the value from the last step that
            // succeeded.
            if (title != null && title.indexOf("{") >= 0 && title.indexOf("}") > 0) {
                Formula tf = new Formula();
                title = tf.convertTextToValue(title, true);
                title = helper.convertFormDataValue(title);
                title = helper.getConditionResult(title);

                // Removes all single quotes left over from expression evaluation.
                title = title.replaceAll("'", "");

                // indexOf > 0 means a token at the very start of the title is not replaced.
                if (title.indexOf("createDate") > 0) {
                    String pattern = "yyyy-MM-dd HH:mm";
                    String dateValue = DateFormator.instance().format(pattern, new Date());

                    title = title.replaceAll("createDate", dateValue);
                }
                if (title.indexOf("createUser") > 0) {
                    String value = MFormContext.getUser().getUserName();
                    title = title.replaceAll("createUser", value);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title is written back even when it is null or unchanged.
        formData.setString("title", title);




        if (input.getMemberNames().contains("mTitle"))
        {
            input.setString("mTitle", formData.getString("title"));
        }

        if (input.getMemberNames().contains("mBizId"))
            input.setString("mBizId", mBizId);

        String owners = (String) paramMap.get("potentialOwners");


        PotentialOwners newOwners = null;

        String piid = null;
        String transitions = null;

        String transitionAndOwnersObject = (String) paramMap.get("transitionAndOwner");

        if (transitionAndOwnersObject != null && transitionAndOwnersObject.trim().length() > 0)
        {
            // Expected shape, e.g. {"t1":"u1,u2","t2":["u3"]}. Gson turns a JSON string into a
            // String and an array into a List. Any other value type leaves that transition with no
            // owners.
            Map<String, Object> transitionAndOwnerIds = (Map) new Gson().fromJson(transitionAndOwnersObject, Map.class);

            Map transitionAndOwners = new HashMap();
            String tranId = "";
            PotentialOwners ownerObj = null;
            Iterator iter = transitionAndOwnerIds.keySet().iterator();
            while (iter.hasNext())
            {
                tranId = (String) iter.next();
                ownerObj = new PotentialOwners();
                Object ownerIds = transitionAndOwnerIds.get((String) tranId);

                if (ownerIds instanceof String)
                {
                    if (ownerIds != null && ownerIds.toString().trim().length() > 0)
                    {
                        // Splits on commas without trimming, so "u1, u2" yields " u2" with a
                        // leading space.
                        String[] owners2 = ("" + ownerIds).split(",");
                        if (owners2.length > 1)
                        {
                            String id = null;
                            for (int n = 0; n < owners2.length; n++)
                            {
                                id = owners2[n];
                                ownerObj.addUser(id);
                            }
                        }
                        else
                        {
                            ownerObj.addUser(ownerIds.toString());
                        }
                    }
                }
                else if (ownerIds instanceof List)
                {
                    if (((List) ownerIds).size() > 0)
                    {

                        List list = (List) ownerIds;
                        String id = null;
                        Iterator iter2 = list.iterator();
                        while (iter2.hasNext())
                        {
                            id = (String) iter2.next();
                            ownerObj.addUser(id);
                        }
                    }
                }
                transitionAndOwners.put(tranId, ownerObj);
            }

            // With several transitions and a ptid, only the transition and owners from the last
            // loop pass are used, not the whole map.
            if (transitionAndOwners.size() > 1)
            {
                //Call create and start processes
                if (ptid == null || ptid.trim().length() <= 0)
                    piid = service.createAndStartProcessInstance(pdid, input, transitionAndOwners);
                else
                    piid = service.createAndStartProcessInstanceByVersion(pdid, ptid, input, tranId, ownerObj);
            }
            else
            {
                // For a single entry, tranId and ownerObj hold that entry. For an empty JSON
                // object they stay "" and null.
                if (ptid != null && ptid.trim().length() > 0)
                    piid = service.createAndStartProcessInstanceByVersion(pdid, ptid, input, tranId, ownerObj);
                else
                    piid = service.createAndStartProcessInstance(pdid, input, tranId, ownerObj);
            }

        }
        else
        {
            // Without a transitionAndOwner parameter, the process starts with a null transition
            // and null owners.
            if (ptid != null && ptid.trim().length() > 0)
                piid = service.createAndStartProcessInstanceByVersion(pdid, ptid, input, transitions, newOwners);
            else
                piid = service.createAndStartProcessInstance(pdid, input, transitions, newOwners);
        }

        MFormContext.setSessionAttribute("mBizId", mBizId);

        // A non-blank errorInfo request attribute, present after the start call, triggers a
        // warning message to the current user.
        String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
        if (errorInfo != null && errorInfo.trim().length() > 0)
        {
            MessageHelper msgHelper = new MessageHelper();
            msgHelper.sendWarnMsgToSelf(new StringBuilder(String.valueOf(formData.getString("title"))).append(" ").append(errorInfo).append(" 请与管理员联系!").toString());
        }

        now = new Timestamp(System.currentTimeMillis());

        // ptid and piid are set only if the entity declares them. formData is not saved here.
        if (formData.getType().getProperty("ptid") != null)
            formData.setString("ptid", ptid);

        if (formData.getType().getProperty("piid") != null)
            formData.setString("piid", piid);
        return piid;
    }

}

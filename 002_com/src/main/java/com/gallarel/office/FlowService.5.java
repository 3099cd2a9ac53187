package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.task.Task;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;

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

public class FlowService {
    /**
     * Dispatches on type: 2 archives, 3 publishes a notice or news item, and 4 starts a survey.
     * Any other type does nothing. Attachments are copied to disk only after the database writes.
     */
    private void saveToArchiveInfo(String parentId, String mFlowBizId,
        int type, int subType, DataObject formData, Task task) {
        
        // Evaluated once before the switch, and used only by the notice and news branches.
        Boolean hasInArchive=isArchiveFile(mFlowBizId);
        String startName="";
        if(task!=null){
            startName=task.getStarterName();
        }
        MFUser curUser = MFormContext.getUser();
        String auditor = curUser.getUserId();
        Timestamp auditDate = new Timestamp(new Date().getTime());
        DataService dataService =
            (DataService)MFormContext.getService("DataService");
        String sql = null;
        String sqlDoc = null;
        String sqlFile = null;
        switch (type) {
        case 2://档案
            // Copies every MO_FILE row of this flow into the archive, with C_RELATIVE set to the
            // flow business id.
            sqlFile =
                    new StringBuilder("insert into MO_ARCHIVE_FILE (C_UUID,C_FILE_NAME,C_FILE_CONTENT,C_FILE_SIZE,C_FILE_TYPE,C_RELATIVE,C_oeder,C_CREATED_DATE,C_RELATIVE_TPE) ").append("select M_FLOW_BIZ_ID,C_FILE_NAME,C_FILE_CONTENT,C_FILE_SIZE,C_FILE_TYPE,'").append(escapeLiteral(mFlowBizId)).append("',C_ORDER,C_CREATED_DATE,C_TYPE from MO_FILE where M_FLOW_BIZ_ID = '").append(escapeLiteral(mFlowBizId)).append("'").toString();
            sqlDoc =
                    new StringBuilder("insert into MO_ARCHIVE_DOC (C_UUID,C_MBIZ_ID,C_CONTENT,C_HIS_VER_FLAG,C_CREATOR_ID,C_CREATE_DATE,C_MODIFOR_ID,C_LAST_MODIFY_DATE) ").append("select C_PROC_INS_UUID,'").append(escapeLiteral(mFlowBizId)).append("',C_CONTENT,C_HIS_VER_FLAG,C_CREATOR_ID,C_CREATED_DATE,C_MODIFIER_ID,C_LAST_MODIFY_DATE from MO_DOC where C_PROC_INS_UUID = '").append(escapeLiteral(mFlowBizId)).append("'").toString();
            // The new record takes the highest existing cOrder plus one, e.g. max 7 gives 8. An
            // empty table gives 0.
            String MaxObjHql="from office.archive.document.ArchiveInsInfo where cOrder=(select max(cOrder) from office.archive.document.ArchiveInsInfo)";
            DataObject maxObj=(DataObject)dataService.queryObject(MaxObjHql, null);
            int curIndex=0;
            if(maxObj!=null){
                int maxIndex=maxObj.getInt("cOrder");
                curIndex=maxIndex+1;
            }
            // The archive record is updated only if it exists, but the file and document copies
            // below run either way.
            DataObject data=dataService.load("office.archive.document.ArchiveInsInfo", mFlowBizId);
            
            if(data!=null){
                data.set("cOrder", curIndex);
                data.set("status", 1);
                data.set("createorName", startName);
                dataService.update(data);
            }
            dataService.executeSql(sqlFile, null, null);
            dataService.executeSql(sqlDoc, null, null);
            copyFile(type, subType, mFlowBizId);
            break;
        case 3://信息发布
            String ckeditorContent = MFormContext.getParameter("ckeditorContent");
            byte[] content = null;
            if (ckeditorContent != null && ckeditorContent.trim().length() > 0) {
                // getBytes uses the platform default charset. Blank editor content leaves content
                // null.
                content = ckeditorContent.getBytes();
            }
            if (subType == 1) {//通知
                String uuid = UUID.randomUUID().toString();
                String orderHql="from office.info.notice.notice where cOrder=(select max(cOrder) from office.info.notice.notice)";
                DataObject orderObj=(DataObject)dataService.queryObject(orderHql, null);
                int index=0;
                if(orderObj!=null){
                    int maxIndex=orderObj.getInt("cOrder");
                    index=maxIndex+1;
                }
               DataObject notice=dataService.load("office.info.notice.notice", mFlowBizId);
                notice.setInt("status", 1);
                notice.setString("auditor", auditor);
                notice.setBytes("content", content);
                notice.setDate("auditDate", auditDate);
                notice.setInt("cOrder", index);
                String read = (String)formData.getString("read");
                if(read!=null&&read.trim().length()>0){
                    notice.setBoolean("read", true);
                }
                // isFilePosition is 1 when isArchiveFile reported the flow as archived, otherwise
                // 0.
                if(hasInArchive){
                    notice.setInt("isFilePosition", 1);
                }else{
                    notice.setInt("isFilePosition", 0);
                }
                dataService.update(notice); 
                // With MySQL's REPLACE INTO, a row whose key already exists is deleted and
                // reinserted instead of raising a duplicate-key error, so rerunning this step does
                // not fail on existing rows.
                sqlFile =
                        new StringBuilder("replace into mo_notice_file (c_uuid,c_file_name,c_file_size,c_file_type,c_content,c_biz_id,c_created_date) ").append("select C_UUID,C_FILE_NAME,C_FILE_SIZE,C_FILE_TYPE,C_FILE_CONTENT,'").append(escapeLiteral(mFlowBizId)).append("',C_CREATED_DATE from MO_FILE where M_FLOW_BIZ_ID = '").append(escapeLiteral(mFlowBizId)).append("'").toString();
                dataService.executeSql(sqlFile, null, null);
                copyFile(type, subType, mFlowBizId);
                break;
            }
            // A subType other than 1 or 2 leaves case 3 without a break.
            if (subType == 2) {//新闻
                String orderHql="from office.info.news.News where cOrder=(select max(cOrder) from office.info.news.News)";
                DataObject orderObj=(DataObject)dataService.queryObject(orderHql, null);
                int index=0;
                if(orderObj!=null){
                    int maxIndex=orderObj.getInt("cOrder");
                    index=maxIndex+1;
                }
               
                String uuid = UUID.randomUUID().toString();
                 DataObject news=dataService.load("office.info.news.News", mFlowBizId);
                 news.setInt("cOrder", index);
                 news.setInt("status", 1);
                 news.setString("auditor", auditor);
                 news.setBytes("content", content);
                 news.setDate("auditDate", auditDate);
                 String read = (String)formData.getString("read");
                 if(read!=null&&read.trim().length()>0){
                     news.setBoolean("recordReadInfo", true);
                 }
                 if(hasInArchive){
                     news.setInt("isFilePosition", 1);
                 }else{
                     news.setInt("isFilePosition", 0);
                 }
                 dataService.update(news); 
                 sqlFile =
                              new StringBuilder("replace into mo_news_image (c_uuid,c_image_name,c_size,c_type,c_mbiz_id) ").append("select C_UUID,C_FILE_NAME,C_FILE_SIZE,C_FILE_TYPE,'").append(escapeLiteral(mFlowBizId)).append("' from MO_FILE where M_FLOW_BIZ_ID = '").append(escapeLiteral(mFlowBizId)).append("'").toString();
                dataService.executeSql(sqlFile, null, null);
                copyFile(type, subType, mFlowBizId);
                break;
            }
            // 其他 subType 继续执行调查问卷的处理
        case 4://调查问卷
            String uuid =formData.getString("uuid");
            String sqlForm = "from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId='"+uuid+"'";
            DataObject invesInfo =(DataObject)dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", uuid);
            if (null != invesInfo) {
                // Starting the survey sets the current time as its start, status 1, and
                // isOverInves 0.
                invesInfo.setDate("startTime", new Date());
                invesInfo.setInt("status", 1);
                
                invesInfo.setInt("isOverInves", 0);
            }
            dataService.saveOrUpdate(invesInfo);
            copyFile(type, subType, mFlowBizId);
            break;
        }
       
    }
    /**
     * Files under <uploadPath>/flow are matched to this flow's attachments by the part of the file
     * name before the first dot. For example, "abc.v2.pdf" is keyed "abc". Names without a dot are
     * skipped. When two files share a key, the one listed later wins.
     */
    private void copyFile(int type, int subType, String flowBizId){
        MFormProperties properties=MFormContext.getFormProperties();
        String originalPath="";
        if(properties!=null){
            String filePath=properties.getFileUploadPath();
            if (filePath != null&&filePath.trim().length()>0) {
                // originalPath is set only when the configured path starts with "$". replace
                // removes every "$", not just the leading one. For example, "$/data/up/" gives
                // originalPath "/data/up/" and a source folder of "/data/up/flow".
                if(filePath.startsWith("$")){
                    filePath=filePath.replace("$", "");
                    originalPath=filePath;
                }
                
                if(filePath.endsWith("/")){
                    filePath=filePath+"flow";
                }else{
                    filePath=filePath+"/flow";
                }  
            }
            Map<String,File> map=new HashMap<String, File>();
            File f=new File(filePath);
            if(f.exists()){
                File[] files=f.listFiles();
                if(files!=null&&files.length>0){
                    for(int i=0;i<files.length;i++){
                        File file=files[i];
                        String fileName=file.getName();
                        if(fileName.indexOf(".")!=-1){
                            fileName=fileName.substring(0, fileName.indexOf("."));
                            map.put(fileName, file);
                        }
                    }
                }
            }
            List<File> copyFiles=new ArrayList<File>();
            if(map!=null&&map.keySet().size()>0){
                String hql=new StringBuilder("from office.common.attach.FileBO where mFlowBizId = '").append(escapeLiteral(flowBizId)).append("'").toString();
                DataService dataService=(DataService)MFormContext.getService("DataService");
                List<DataObject> list=(List<DataObject>)dataService.queryList(hql, null);
                if(list!=null&&list.size()>0){
                    for(DataObject o:list){
                        String uuid=o.getString("uuid");
                        File file=map.get(uuid);
                        if(file!=null){
                            copyFiles.add(file);
                        }
                    }           
                }
            }    
            // Guarantees a trailing slash before the subfolder name is appended. An empty
            // originalPath becomes "/".
            if(!originalPath.endsWith("/")){
                originalPath=originalPath+"/";
            }
           
            // One 1 KB buffer is reused for every file copied.
            byte[] buffer = new byte[1024];    
            int byteread = 0;
            try {
                if(copyFiles != null && copyFiles.size() > 0){
                    for(File file : copyFiles){
                        FileInputStream in = new FileInputStream(file);
                        String name = file.getName();
                        FileOutputStream out = null;
                    
                        // The destination subfolder under originalPath depends on type and
                        // subType: archivefile, notice, news or survey. Missing folders are
                        // created.
                        switch(type){
                        case 2:
                        File fi=new File(originalPath+"archivefile");
                        if(!fi.exists()){
                            fi.mkdirs();
                        }
                        out = new FileOutputStream(originalPath+"archivefile/"+ name);
                        break;    
                        case 3:     
                        {
                            if(subType == 1){
                                File fis=new File(originalPath+"notice");
                                if(!fis.exists()){
                                    fis.mkdirs();
                                }
                                out = new FileOutputStream(originalPath+"notice/"+ name);
                            }else if(subType == 2){
                                File fis=new File(originalPath+"news");
                                if(!fis.exists()){
                                    fis.mkdirs();
                                }
                                out = new FileOutputStream(originalPath+"news/"+ name);
                            }
                            break;
                        }
                        case 4:
                            // 调查问卷
                            {
                               File fis=new File(originalPath+"survey");
                               if(!fis.exists()){
                                   fis.mkdirs();
                               }
                            out = new FileOutputStream(originalPath+"survey/"+ name);
                            }
                            break;
                        }
                        // An IOException while copying one file is printed, and the loop moves on
                        // to the next file. A FileNotFoundException from opening a stream is
                        // caught outside the loop, so it ends copying for all remaining files.
                        try {
                            while ((byteread = in.read(buffer)) != -1) {
                                out.write(buffer, 0, byteread);
                            }
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
          
        }
    }

    private List<DataObject> getSecInfoList(String id, String allIds) {
        // allIds holds ";"-separated entries of the form "ids" or "ids:type", where type defaults
        // to 1. Type 4 expects "dep,role" in ids. For example, "u1;d2:2;d3,r9:4" gives three
        // objects. An empty allIds still yields one object with an empty userId. A non-numeric
        // type throws NumberFormatException.
        String[] secInfoIds = allIds.split(";");

        List<DataObject> dataList = new ArrayList<DataObject>();

        if (secInfoIds != null && secInfoIds.length > 0) {
            for (int i = 0; i < secInfoIds.length; i++) {
                DataObject newObject = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids = "";
                if (secInfos.contains(":")) {
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids = secInfos.split(":")[0];
                } else {
                    ids = secInfos;
                }
                newObject.set("type", secType);
                // A type outside 1 to 4 sets only type and mBizId.
                switch (secType) {
                    case 1 :
                        newObject.set("userId", ids);
                        break;
                    case 2 :
                        newObject.set("depId", ids);
                        break;
                    case 3 :
                        newObject.set("roleId", ids);
                        break;
                    case 4 :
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

    /**
     * Doubles backslashes and single quotes so the value can sit inside a '...' SQL literal, e.g.
     * O'Brien becomes O''Brien. null is returned unchanged, and appending it to a StringBuilder
     * produces the text "null".
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Current local time with minute precision and no seconds.
     */
    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public void saveBizInfo(DataObject bizInfo){
        DataService dataService =
            (DataService)MFormContext.getService("DataService");
        dataService.saveOrUpdate(bizInfo);
    }
    
    public void initialEvent() {
        String mFlowBizId = MFormContext.getParameter("mFlowBizId");
        String taskId = MFormContext.getParameter("taskId");
        String type = MFormContext.getParameter("type");
        String processType = MFormContext.getParameter("processType");
        MFExecutionService service = this.getExecutionService();
        DataService dataService =
            (DataService)MFormContext.getService("DataService");
        // The flag is written only while EXATTRIBUTEB is null or empty, so reopening the task
        // leaves an existing value unchanged.
        String sql=new StringBuilder("update wf_ins_task set EXATTRIBUTEB='1' where TASK_IID='").append(escapeLiteral(taskId)).append("' and  (exattributeb is null or exattributeb='') ").toString();
        dataService.executeSql(sql, null, null);
       
        String startId =
            (String)dataService.queryValue("select starterId from office.flow.MoFlowBizInfo where uuid='" +
                                           escapeLiteral(mFlowBizId) + "'", null);
        List userIds=new ArrayList();
        userIds.add(startId);
        // Resolves the flow starter's display name for the page through the request map.
        Map map=service.getIdentityService().getUserIdAndNameMap(userIds);
        String starterName = (String)map.get(startId);
        MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("starterName",
                                                                                    starterName);
        // actName is published only when a taskId was passed.
        if (taskId != null && taskId.trim().length() > 0) {
            Task task = service.getTaskById(taskId);
            String actName =task.getActivityName();
            MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("actName",
                                                                                        actName);
        }
        String authId =  MFormContext.getParameter("authId");
        String mBizId =  MFormContext.getParameter("mBizId");
        DataObject templ =(DataObject)dataService.queryObject("from office.document.common.DocTemplateBO where mBizId='"+escapeLiteral(mBizId)+"'",null);
        boolean showWord = false;
        int isSupportFlow = 0;
        if(templ != null){
            // Code "33" is offered only when the template has isSupportFlow equal to 1.
            isSupportFlow = (int)templ.getInt("isSupportFlow");
            int wordType = (int)templ.getInt("wordType");
            // showWord is true when the request type is "1" or the template's wordType is 1 or 2.
            // It decides whether code "26" is offered.
            if("1".equals(type) || wordType == 1 || wordType == 2){
                showWord = true;
            }
        }
        StringBuffer hql2 = new StringBuffer("from office.document.support.ProcessAuthorizationGroup where uuid='"+escapeLiteral(authId)+"'");
        DataObject obj2 =  (DataObject)dataService.queryObject(hql2.toString(), null);
        List operationMap=new ArrayList();
        List set = new ArrayList();
        if(obj2 != null){
            String baseCode = obj2.getString("baseCode");
            String advCode = obj2.getString("advCode");
            // The "26" test is a substring search over the whole comma list, not a match on whole
            // codes.
            if(("1".equals(type) || "1".equals(processType))&& baseCode != null&& baseCode.indexOf("26") < 0){
                baseCode = baseCode + ",26";
            }
            if(baseCode != null && baseCode.trim().length() > 0){
                String[] operation = baseCode.split(",");
                for(int i = 0; i < operation.length; i++){
                    set.add(operation[i]);
                }
            }
            if(advCode != null && advCode.trim().length() > 0){
                String[] operation = advCode.split(",");
                for(int j = 0; j < operation.length; j++){
                    set.add(operation[j]);
                }
            }
        }
        // set is a List, so a code present in both baseCode and advCode is kept twice and appears
        // twice in operationStr.
        if(set.size()>0){
            StringBuffer hql7=new StringBuffer("from office.document.support.ProcessOperation");
            Map objsMap=new HashMap();
            hql7.append(" where ");
            boolean isFirst = true;
            Iterator it =set.iterator();
            while(it.hasNext()){
                Object availOperation = it.next();
                if((("26".equals(availOperation) && showWord))
                      || "27".equals(availOperation) || "05".equals(availOperation) || "06".equals(availOperation)
                      || "28".equals(availOperation) || "03".equals(availOperation) || "04".equals(availOperation)
                      || "29".equals(availOperation) || "40".equals(availOperation) || "41".equals(availOperation)
                      || "42".equals(availOperation) || ("33".equals(availOperation) && 1 == isSupportFlow)){
                      if(!isFirst)
                          hql7.append(" or ");
                      hql7.append(" code='"+availOperation+"'");
                      isFirst=false;
                }
            }
             List objsses=dataService.queryList(hql7.toString(), null);
             Iterator iter2=objsses.iterator();
             while(iter2.hasNext()){
                 DataObject obj=(DataObject)iter2.next();
                 String code=obj.getString("code");
                 objsMap.put(code, obj);
             }
             Iterator it1 = set.iterator();
            while(it1.hasNext()){
                Object availOperation = it1.next();
                if((("26".equals(availOperation) && showWord))
                      || "27".equals(availOperation) || "05".equals(availOperation) || "06".equals(availOperation)
                      || "28".equals(availOperation) || "03".equals(availOperation) || "04".equals(availOperation) 
                      || "29".equals(availOperation) || "40".equals(availOperation) || "41".equals(availOperation)
                      || "42".equals(availOperation) || ("33".equals(availOperation) && 1 == isSupportFlow)){
                      DataObject objss=(DataObject)objsMap.get(availOperation);
                      String authorName=objss.getString("name");
                      String image=objss.getString("image");
                      // Each entry has the form "code:name;image", and entries are joined with
                      // commas, e.g. "27:nameA;imgA,05:nameB;imgB".
                      String codeAndName=availOperation+":"+authorName+";"+image;
                      operationMap.add(codeAndName);
                }
            }
        }
        // operationStr is put in the request map only when at least one operation passed the
        // filter.
        if(!operationMap.isEmpty()){
            String operationStr = "";
            Iterator it = operationMap.iterator();
            while(it.hasNext()){
                if(operationStr.length()>0){
                    operationStr = operationStr + ",";
                }
                operationStr = operationStr+(String)it.next();
            }
            MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("operationStr",
                                                                                        operationStr);
        }
    }
    
}

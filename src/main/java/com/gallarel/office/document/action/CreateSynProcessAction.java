/*
 * Spring prototype-scoped action for the document-sending process pages. Its action methods set
 * fields such as mFlowBizId and return a result name. createProcess, createFlowTemplate4Id and
 * createDocProcess mint a new flow id. editFile moves an attachment up or down among its siblings
 * by swapping cOrder values with its neighbour. createDocProcessInForward copies body files whose
 * names start with the current mFlowBizId from doc_process into flow, and saves a FileBO for each
 * under one new flow id. The remaining members are plain properties with getters and setters.
 */
package com.gallarel.office.document.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 发文流程部分action
 */
@Controller("createSynProcessAction")
@Scope("prototype")
public class CreateSynProcessAction extends BaseAction {

    private String formId;
    private String isInitLoad;
    private String mBizId;
    private String pdid;
    private String type;
    private String adid;
    private String authId;
    private String fromportal;
    private String sysType;
    private String baseCode;
    /**
     * Set to a fresh id by the creation methods, and read by createDocProcessInForward as the
     * file-name prefix that marks files belonging to the current flow.
     */
    private String mFlowBizId;
    /**
     * Set to "1" by createProcess.
     */
    private String firstTime;
    private String formId1;
    private String parentId1;
    private String formUuid;
    private String tempCls;
    private String startType;
    private String docType;
    private String iframewindowid;
    /**
     * createProcess reads subType into a local variable of the same name, so this field is not set
     * there.
     */
    private String subType;
    /**
     * Set to the batch's new flow id only when at least one file in doc_process matches the
     * prefix.
     */
    private String newMFlowBizId;

    /**
     * Mints a new mFlowBizId and sets firstTime to "1". It returns "createProcess" when the
     * subType parameter has non-blank text, and "createSynProcess" otherwise; a value of " " trims
     * to empty and so gives "createSynProcess".
     */
    public String createProcess() {
        request.getParameter("templateType");
        mFlowBizId = new FormValue().getUUID();
        firstTime = "1";
        String subType = request.getParameter("subType");
        if (subType != null && subType.trim().length() > 0) {
            return "createProcess";
        } else {
            return "createSynProcess";
        }
    }

    /**
     * The same new id is used for both mFlowBizId and mBizId.
     */
    public String createFlowTemplate4Id() {
        mFlowBizId = new FormValue().getUUID();
        mBizId = mFlowBizId;
        return "createFlowTemplate4Id";
    }

    /**
     * Returns the result name alone and changes no field.
     */
    public String editFlowTemplate4Id() {
        return "editFlowTemplate4Id";
    }
    
    /**
     * Moves a FileBO one place up or down among the rows with the same mFlowBizId and mainType,
     * sorted by cOrder, by swapping order values with its neighbour. For example, with orders
     * 1,2,3, moving the file at 2 up gives it 1 and gives the former first file 2. Both rows are
     * updated and the method returns; if no swap applies, nothing is saved.
     */
    public void editFile(){
        DataService dataService = ((DataService)MFormContext.getService("DataService"));
        String moveDirection = request.getParameter("moveDirection");
        String fileId = request.getParameter("uuid");
        // 转义单引号，防止HQL注入
        String safeFileId = fileId == null ? null : fileId.replace("'", "''");
        String getTheFileOrderHql = "from office.common.attach.FileBO where uuid='"+safeFileId+"'";
        DataObject dataObject = (DataObject) dataService.queryValue(getTheFileOrderHql, null);
        String getAllFileByMflowId = "from office.common.attach.FileBO where mFlowBizId='"+dataObject.getString("mFlowBizId")+"' and mainType='"+dataObject.getInt("mainType")+"' order by cOrder";
        List<DataObject> list = dataService.queryList(getAllFileByMflowId, null);
        if("up".equals(moveDirection)){
            // Nothing is done when the file already holds the lowest order, and this guard also
            // keeps i-1 from reaching -1.
            if(dataObject.getInt("cOrder") != list.get(0).getInt("cOrder")){
                for (int i = 0; i < list.size(); i++) {
                    DataObject file = list.get(i);
                    int cOrder_ = file.getInt("cOrder");
                    int beforeOrder = dataObject.getInt("cOrder");
                    // The match is by cOrder value, not by uuid, so when orders repeat, the first
                    // row with that value is the one swapped.
                    if(cOrder_ == beforeOrder){
                        DataObject afile = list.get(i - 1);
                        file.set("cOrder", afile.get("cOrder"));
                        afile.set("cOrder", cOrder_);
                        dataService.update(file);
                        dataService.update(afile);
                        return;
                    }
                }
            }
        }else if("down".equals(moveDirection)){
            DataObject lastfile = list.get(list.size()-1);
            // The last row holds the highest order, so moving it down does nothing, and this guard
            // keeps i+1 within the list.
            if(dataObject.getInt("cOrder") != lastfile.getInt("cOrder")){
                for (int i = 0; i < list.size(); i++) {
                    DataObject file = list.get(i);
                    int cOrder_ = file.getInt("cOrder");
                    int beforeOrder = dataObject.getInt("cOrder");
                    if(cOrder_ == beforeOrder){
                        DataObject afile = list.get(i + 1);
                        file.set("cOrder", afile.get("cOrder"));
                        afile.set("cOrder", cOrder_);
                        dataService.update(file);
                        dataService.update(afile);
                        return;
                    }
                }
            }
        }
        
    }
    /**
     * 创建正文的公文流程 @return String
     */
    public String createDocProcess() {
        // The id comes from java.util.UUID here rather than FormValue.
        mFlowBizId = UUID.randomUUID().toString();
        return "createProcess";
    }
    /**
     * 将doc_process目录中属于当前流程的正文文件复制到flow目录，并保存为新流程的附件
     */
    public String createDocProcessInForward(){
        // Each file in <upload>/doc_process whose name starts with mFlowBizId is copied to
        // <upload>/flow/<new uuid>.<ext>. A FileBO named after the title parameter plus that
        // extension is saved for it. All copies share one new flow id, and the method always
        // returns "createProcess".
        String title = request.getParameter("title");
        DataService dataService = ((DataService) MFormContext.getService("DataService"));
        // When no upload path is configured this is "", so the directory becomes "/doc_process".
        String filePath = getDocFilePath();
        File processPath = new File(filePath + "/" + "doc_process");
        // A missing directory is created, and a fresh directory lists no files, so nothing is
        // copied.
        if (!processPath.exists()) {
            processPath.mkdirs();
        }
        if(processPath != null){
            File[] listFiles = processPath.listFiles();
            if(listFiles != null && listFiles.length > 0){
                // One flow id is generated per call and shared by every file copied in this batch.
                String flowBizId = UUID.randomUUID().toString();
                for (int i = 0; i < listFiles.length; i++) {
                    File file = listFiles[i];
                    String fileName = file.getName();
                    if (fileName.startsWith(mFlowBizId)) {
                        DataObject fileBO = DataObjectHelper.getDataObjectOfEntity("office.common.attach.FileBO");
                        String uuid = UUID.randomUUID().toString();
                        fileBO.set("uuid", uuid);
                        newMFlowBizId = flowBizId;
                        // The text after the last dot is taken as the extension: "a.docx" gives
                        // "docx", and a name with no dot gives the whole name.
                        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                        
                            // The flow directory is not created here. If it is missing, creating
                            // the file or opening the output stream throws, and the catch below
                            // skips this file.
                            String newFilePath = getDocFilePath() + "/" + "flow" + "/" + uuid + "." + fileType;
                            File newFile = new File(newFilePath);
                            if (!newFile.exists()) {
                                newFile.createNewFile();
                            }

                            FileOutputStream out = new FileOutputStream(newFile);
                            // Copies in 1024-byte chunks until read returns -1.
                            byte[] by = new byte[1024];
                            int len = 0;
                            while ((len = in.read(by)) != -1) {
                                out.write(by, 0, len);
                                out.flush();
                            }
                            out.close();
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            closeQuietly(in);
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            closeQuietly(in);
                            continue;
                        }

                        fileBO.set("fileName", title + "." + fileType);
                        fileBO.set("fileType", fileType);
                        try {
                            // The size is read from the still-open source stream; if that fails,
                            // the error is logged and the record is saved without fileSize.
                            fileBO.set("fileSize", in.getChannel().size());
                        } catch (IOException e) {
                            System.out.println("取文件大小时出错！！！");
                            e.printStackTrace();
                        }
                        fileBO.set("mFlowBizId", newMFlowBizId);
                        fileBO.set("createdDate", new Timestamp(new Date().getTime()));
                        // Every copy gets cOrder 1 and mainType 1.
                        fileBO.set("cOrder", 1);
                        fileBO.set("creator", MFormContext.getUser().getUserId());
                        fileBO.set("mainType", 1);
                        dataService.save(fileBO);
                        try {
                            // The input stream stays open until after the save, because the size
                            // above is read from it.
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        
        return "createProcess";
    }

    /**
     * 获取附件上传路径 @return String
     */
    private static String getDocFilePath() {
        // The configured path has every "$" removed, e.g. "$/data/upload" becomes "/data/upload".
        String filePath = MFormContext.getFormProperties().getFileUploadPath();
        if (filePath == null || filePath.trim().length() == 0) {
            return "";
        }
        filePath = filePath.replace("$", "");
        return filePath;
    }

    /**
     * Does nothing for a null stream and prints any close error.
     */
    private static void closeQuietly(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getIsInitLoad() {
        return isInitLoad;
    }

    public void setIsInitLoad(String isInitLoad) {
        this.isInitLoad = isInitLoad;
    }

    public String getMBizId() {
        return mBizId;
    }

    public void setMBizId(String mBizId) {
        this.mBizId = mBizId;
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getFromportal() {
        return fromportal;
    }

    public void setFromportal(String fromportal) {
        this.fromportal = fromportal;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getBaseCode() {
        return baseCode;
    }

    public void setBaseCode(String baseCode) {
        this.baseCode = baseCode;
    }

    public String getMFlowBizId() {
        return mFlowBizId;
    }

    public void setMFlowBizId(String mFlowBizId) {
        this.mFlowBizId = mFlowBizId;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * A second accessor pair over the same mBizId field that differs only in letter case; both
     * pairs read and write one value.
     */
    public String getmBizId() {
        return mBizId;
    }

    public void setmBizId(String mBizId) {
        this.mBizId = mBizId;
    }

    /**
     * Likewise a second pair for mFlowBizId, sharing the field with getMFlowBizId and
     * setMFlowBizId.
     */
    public String getmFlowBizId() {
        return mFlowBizId;
    }

    public void setmFlowBizId(String mFlowBizId) {
        this.mFlowBizId = mFlowBizId;
    }

    public String getFormId1() {
        return formId1;
    }

    public void setFormId1(String formId1) {
        this.formId1 = formId1;
    }

    public String getParentId1() {
        return parentId1;
    }

    public void setParentId1(String parentId1) {
        this.parentId1 = parentId1;
    }

    public String getFormUuid() {
        return formUuid;
    }

    public void setFormUuid(String formUuid) {
        this.formUuid = formUuid;
    }

    public String getTempCls() {
        return tempCls;
    }

    public void setTempCls(String tempCls) {
        this.tempCls = tempCls;
    }

    public String getStartType() {
        return startType;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getIframewindowid() {
        return iframewindowid;
    }

    public void setIframewindowid(String iframewindowid) {
        this.iframewindowid = iframewindowid;
    }
    
    public String getNewMFlowBizId() {
        return newMFlowBizId;
    }

    public void setNewMFlowBizId(String newMFlowBizId) {
        this.newMFlowBizId = newMFlowBizId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

}

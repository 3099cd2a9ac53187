/*
 * Drives office workflow forms from the current request. It saves the form's entities around a
 * flow record (MoFlowBizInfo), starts process instances, and completes, rejects, withdraws,
 * cancels or terminates tasks, while recording comments, tracking rows, archive entries, news and
 * notice rows and user messages. Inputs come mostly from the request parameter map and from the
 * form model in the request map; results go back through the request attribute "result" or through
 * ToolMgr output. No instance state is kept apart from a static logger, but the session key
 * "mBizId" links the steps: innerSaveFormData clears it, createProcessIns sets it, and
 * createAndStartProcess refuses a second start when it matches mFlowBizId. Starting runs
 * innerSaveFormData, createProcessIns, comments and triggers in that order; submitting saves
 * entities, completes the task, and closes and archives the record once the instance reports
 * status 3.
 */
package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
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

import commonj.sdo.DataObject;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.matrix.faces.context.MFacesContext;
import com.google.gson.Gson;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.app.api.BizException;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.render.util.DateFormator;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.db.TemplateDBStore;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.engine.trigger.BeforeControlHelper;
import com.gallarel.form.engine.trigger.DataAuditHelper;
import com.gallarel.form.engine.trigger.DataTriggerHelper;
import com.gallarel.form.engine.trigger.FlowTriggerHelper;
import com.gallarel.form.engine.trigger.MessageTriggerHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.office.common.FlowMessageHelper;
import com.gallarel.office.common.oplog.AuditInfoHelper;
import javax.matrix.faces.component.MUIComponent;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.api.MFException;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;
import form.MFORMCONTEXT;
import java.math.BigDecimal;
import java.util.Calendar;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.identity.MFPotentialOwner;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import java.io.Writer;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import net.sf.json.JSONArray;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.engine.trigger.FlowFormHelper;
import com.gallarel.office.news.service.PlateNewsService;
import com.gallarel.office.notice.service.PlateNoticeService;
import com.gallarel.api.instance.task.CompleteType;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.service.ServiceManager;
import com.gallarel.engine.service.ServiceRequest;
import com.gallarel.engine.service.ServiceResponse;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.trigger.ExpressionConvertHelper;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.web.engine.util.Base64;

/**
 * Most public methods take no business arguments: they read piid, taskId, mFlowBizId, formId and
 * similar keys from the request parameters, so callers must post those names exactly.
 */
public class FlowService {

    /**
     * The execution service is the one stored in the session under "ExecutionService";
     * sendMessage2, sendNewsMessage, submitTask and delete read the same attribute through
     * SessionContextHolder, and executeComment through MFormContext.
     */
    private MFExecutionService getExecutionService() {
        Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        return (MFExecutionService) map.get("ExecutionService");
    }


    /**
     * Type 1 leaves each entity's mStatus as posted; createAndStartProcess calls innerSaveFormData
     * with 2, which stamps mStatus 2 on the entities before the process starts.
     */
    public DataObject saveFormData() throws Throwable {
        return innerSaveFormData(1);
    }


    /**
     * 对整个表单数据的保存
     */
    @SuppressWarnings("all")
    public DataObject innerSaveFormData(int type) throws Throwable {
        // formData becomes the flow record: the first *FlowBizInfo variable that has a value, or
        // the MoFlowBizInfo built for a survey. It stays null when the form defines its own
        // saveFormData action or when no flow record turns up, and the second pass below is then
        // skipped.
        DataObject formData = null;

        MFacesContext context = MFacesContext.getCurrentInstance();
        Map paramMap = context.getExternalContext().getRequestParameterMap();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);

        List actions = model.getActions();
        FormEvent saveDataAction = null;
        FormEvent postSaveDataAction = null;
        // A saveFormData action in the form model replaces the whole built-in save; a
        // postSaveFormData action runs after either path. When several actions share an id, the
        // last one in the list is used.
        for (Iterator iter = actions.iterator(); iter.hasNext(); ) {
            FormEvent event = (FormEvent) iter.next();
            if ("saveFormData".equals(event.getId())) {
                saveDataAction = event;
            } else if ("postSaveFormData".equals(event.getId())) {
                postSaveDataAction = event;
            }
        }

        // Built-in save: each form variable is dispatched by id suffix and type. The first three
        // branches end in continue and the survey test matches one exact id, so a variable is
        // handled by at most one branch.
        if (saveDataAction == null) {
            DataService dataService = (DataService) MFormContext.getService("DataService");
            List<FormVariable> variables = model.getFormVariables();
            Object data = null;
            for (FormVariable variable : variables) {
                //saveFromData设置isInitLoad=1
                if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType())) {
                    data = context.getExternalContext().getRequestMap().get(variable.getId());
                    // The flow record that a survey made before (the included form's variables come
                    // first) is not saved over by the frame's one.
                    if (data != null && formData == null) {
                        // The record is saved first; p_title and isInitLoad are then set on the
                        // same object, and it is saved again below only when a title has to be
                        // derived.
                        dataService.saveOrUpdate(data);

                        if (data instanceof DataObject) {
                            formData = (DataObject) data;
                            // A non-blank p_title overrides the record's title; isInitLoad is set
                            // to 1 here, while the survey branch writes 0.
                            String title = (String) paramMap.get("p_title");
                            if (title != null && title.trim().length() > 0) {
                                formData.setString("title", title);
                            }
                            formData.setInt("isInitLoad", 1);
                        }

                        // With imgNews true the news image follows the record: if the posted
                        // newsImage has no mBizId, the stored ImageFile with the record's uuid is
                        // reloaded and saved again with a new createDate; otherwise all ImageFile
                        // rows for that uuid are deleted and the posted image is saved in their
                        // place.
                        if (((DataObject) data).getBoolean("imgNews") == true) {
                            String mBizId = formData.getString("uuid");
                            DataObject newsImage = (DataObject) context.getExternalContext()
                                    .getRequestMap().get("newsImage");
                            if (newsImage.get("mBizId") == null) {
                                newsImage = dataService.load("office.info.news.ImageFile", mBizId);
                            } else {
                                // escapeLiteral doubles backslashes and single quotes, so the uuid
                                // stays inside the quoted HQL literal.
                                String hql = "delete from office.info.news.ImageFile where mBizId = '" + escapeLiteral(mBizId) + "'";
                                dataService.executeDelete(hql, null);
                            }
                            if (newsImage != null) {
                                newsImage.set("createDate", new Timestamp(new Date().getTime()));
                                dataService.save(newsImage);
                            }
                        }
                    }
                    continue;
                }


                if (variable.getId().endsWith("AllListVar") && "List".equals(variable.getType())) {

                    // Sub-table lists are written only in phases 4 and 5 of the request; in any
                    // other phase the variable is skipped and its stored rows stay untouched.
                    int curPhase = MFormContext.getPhaseId();
                    if (!(curPhase == 4 || curPhase == 5)) {
                        continue;
                    }
                    model.getViewRoot();
                    String entityId = "";
                    String formVarId = variable.getId();
                    // The entity prefix is the variable id without its suffix, e.g.
                    // "itemRAllListVar" → "item" and "itemAllListVar" → "item". RAllListVar is
                    // tested first; otherwise "itemRAllListVar" would lose only "AllListVar" and
                    // give "itemR".
                    if (formVarId.endsWith("RAllListVar")) {
                        entityId = formVarId.replace("RAllListVar", "");
                    } else if (formVarId.endsWith("AllListVar")) {
                        entityId = formVarId.replace("AllListVar", "");
                    }
                    // The page posts a row count named after the prefix: "itemEditListD_rowCount"
                    // for field-by-field entry or "itemRAllListVar_rowCount" for table entry. A
                    // non-blank value in either means the list was rendered; rows of a section
                    // that was not shown are therefore never deleted.
                    String editListRow = entityId + "EditListD_rowCount";

                    String editListRowVal = MFormContext.getParameter(editListRow);
                    boolean hasRendered = false;
                    if (editListRowVal != null && editListRowVal.trim().length() > 0) {
                        hasRendered = true;// 按字段录入方式,因为DataGrid中的内容合并了
                    } else {
                        String editSectionRow = entityId + "RAllListVar_rowCount";
                        String editSectionRowVal = MFormContext.getParameter(editSectionRow);
                        if (editSectionRowVal != null && editSectionRowVal.trim().length() > 0) {// 表格录入方式
                            hasRendered = true;
                        }

                    }

                    // A rendered list is written as a full replacement: every row with rBizId =
                    // mFlowBizId is deleted, then the posted list is saved, so rows removed on the
                    // page disappear. Without mFlowBizId nothing is deleted and the posted rows
                    // are only saved or updated.
                    if (hasRendered) {
                        String mFlowBizId = (String) paramMap.get("mFlowBizId");
                        if (mFlowBizId != null && mFlowBizId.trim().length() > 0 && formVarId.endsWith("AllListVar")) {
                            String deleteHql = "delete from " + variable.getEntity() + " where rBizId='"
                                    + escapeLiteral(mFlowBizId) + "'";

                            dataService.executeDelete(deleteHql, null);
                        }
                        data = context.getExternalContext().getRequestMap().get(variable.getId());

                        // cOrder is rewritten to each row's list position, 0, 1, 2 …, so stored
                        // order follows posted order; entities without a cOrder property keep
                        // their values. A value that is not a List is not saved at all.
                        if (data instanceof List) {
                            List<DataObject> list = (List<DataObject>) data;
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    DataObject obj = list.get(i);
                                    if (obj.getType().getProperty("cOrder") != null) {
                                        obj.set("cOrder", i);
                                    }
                                }
                            }
                            dataService.saveOrUpdateBatch(list);
                        }
                    }
                    continue;
                }

                // DelListV lists carry rows the page marked for removal; they are deleted in one
                // batch and nothing else is done with them.
                if (variable.getId().endsWith("DelListV")
                        && "List".equals(variable.getType())) {
                    data = context.getExternalContext().getRequestMap().get(variable.getId());
                    if (data instanceof List) {
                        dataService.deleteBatch((List) data);
                    }
                    continue;
                }
                // A survey gets its own MoFlowBizInfo with type 4, keyed by the survey's mBizId,
                // and that record replaces whatever formData held before.
                if ("surveryInfoBoEntityVar".equals(variable.getId()) && "DataObject".equals(variable.getType())) {
                    // starterDepId comes from the user's first department id; a user without
                    // departments gets no starterDepId and no starterDep lookup.
                    MFUser curUser = MFormContext.getUser();
                    List depIds = curUser.getDepIds();
                    String startDepId = null;
                    if (depIds != null && depIds.size() > 0) {
                        startDepId = (String) depIds.get(0);
                    }
                    Object formVarObj = context.getExternalContext().getRequestMap().get(variable.getId());
                    if (formVarObj != null && formVarObj instanceof DataObject) {
                        DataObject surveyInfoObj = (DataObject) formVarObj;
                        // A blank invesPlateId on the survey falls back to the parentId request
                        // parameter, and the resolved value is written back onto the survey
                        // further down.
                        String invesPlateId = surveyInfoObj.getString("invesPlateId");
                        if (invesPlateId == null || invesPlateId.trim().length() == 0) {
                            invesPlateId = (String) paramMap.get("parentId");
                        }
                        // A publicDepId with no ":" at all is department ids, each of which gets ":2",
                        // for example "d01;d02" becomes "d01:2;d02:2". The recipient parsing in
                        // sendMessage2 and sendResearchMessage reads type 2 as a department; the
                        // flow record, which sendResearchMessage is given, holds them typed too.
                        if (surveyInfoObj.getString("publicDepId").indexOf(":") < 0) {
                            surveyInfoObj.set("publicDepId", surveyInfoObj.getString("publicDepId").replace(";", ":2;") + ":2");
                        } else {
                            surveyInfoObj.set("publicDepId", surveyInfoObj.getString("publicDepId"));
                        }
                        // The existing flow record is loaded by the survey's mBizId or created,
                        // then refilled on every save with type 4, completeFlag "0", isTrack
                        // false, isInitLoad 0, flowStatus 1, emergencyDegree "1" and deadlineType
                        // 3. isAttach is 1 when any FileBO row has the survey's mBizId as
                        // mFlowBizId, else 0.
                        if (surveyInfoObj != null) {
                            formData = dataService.load("office.flow.MoFlowBizInfo", surveyInfoObj.getString("mBizId"));
                            if (formData == null) {
                                formData = CommonServiceHelper.createDataObject("office.flow.MoFlowBizInfo");
                            }

                            formData.set("uuid", surveyInfoObj.getString("mBizId"));
                            formData.set("type", 4);
                            formData.set("title", surveyInfoObj.getString("title"));
                            formData.set("plateId", invesPlateId);
                            formData.set("completeFlag", "0");
                            formData.set("isTrack", false);
                            formData.set("isAttach", queryHasFiles(surveyInfoObj.getString("mBizId")));
                            formData.set("isInitLoad", 0);
                            formData.set("createdDate", new Timestamp(new Date().getTime()));
                            formData.set("area", surveyInfoObj.getString("area"));
                            formData.set("areaId", surveyInfoObj.getString("areaId"));
                            formData.set("pubDepName", surveyInfoObj.getString("publicDep"));
                            formData.set("pubDepId", surveyInfoObj.getString("publicDepId"));
                            formData.set("startTime", surveyInfoObj.getDate("startTime"));
                            formData.set("starterId", surveyInfoObj.getString("starterId"));
                            formData.set("flowStatus", 1);
                            formData.set("emergencyDegree", "1");
                            formData.set("deadlineType", 3);
                            if (startDepId != null && startDepId.trim().length() > 0) {
                                formData.set("starterDepId", startDepId);
                                // The department name goes onto the survey as starterDep; the flow
                                // record itself only receives the id.
                                String getDepName = "select depName from foundation.org.Department where sequenceId='" + escapeLiteral(startDepId) + "'";
                                String depName = (String) dataService.queryValue(getDepName, null);
                                surveyInfoObj.setString("starterDep", depName);
                            }
                            dataService.saveOrUpdate(formData);
                        }
                        // 自己保存
                        int index = getNextIndex(invesPlateId, "comprehensive.survery.surverymodule.SurveryInfoBo");
                        surveyInfoObj.setInt("cOrder", index);
                        // Every save here resets startTime to now and status to 2, and writes the
                        // resolved plate id and the current user name as starterName.
                        surveyInfoObj.setDate("startTime", new Timestamp(new Date().getTime()));
                        surveyInfoObj.setInt("status", 2);
                        surveyInfoObj.set("invesPlateId", invesPlateId);
                        surveyInfoObj.setString("starterName", curUser.getUserName());

                        // The survey is saved after its flow record, so the record exists before
                        // authority and department rows refer to the same mBizId.
                        dataService.saveOrUpdate(surveyInfoObj);
                        // 保存部门信息。
                        String mBizId = surveyInfoObj.getString("mBizId");
                        // Authority rows are replaced: every AuthorityBO with the survey's mBizId
                        // is deleted, then CommonHelper.getSecInfoList rebuilds them from the
                        // survey's areaId; nothing is saved when it returns none.
                        String deleteAuthHql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='"
                                + escapeLiteral(mBizId) + "'";
                        dataService.executeDelete(deleteAuthHql, null);

                        String areaIds = surveyInfoObj.getString("areaId");
                        List<DataObject> authList = CommonHelper.getSecInfoList(mBizId, areaIds,
                                "comprehensive.officesupplies.suppliesmodule.AuthorityBO");
                        if (authList != null && authList.size() > 0) {
                            dataService.saveOrUpdateBatch(authList);
                        }

                        // getDepList turns the typed publicDepId into documentDetail rows of type
                        // 2, one per ';' entry, all linked to the survey's mBizId.
                        String authIds = surveyInfoObj.getString("publicDepId");//选择的部门
                        if (authIds != null && authIds.trim().length() > 0) {
                            List<DataObject> secList = getDepList(mBizId, authIds,
                                    "office.archive.document.documentDetail");
                            dataService.saveBatch(secList);
                        }
                    }
                }
            }

            // Second pass, run only once a flow record exists: entity variables are linked to it,
            // attachments noted, editor content stored, and a title derived when none was posted.
            if (formData != null) {
                String title = context.getExternalContext().getRequestParameterMap().get("p_title");
                int isAttach = 0;
                for (FormVariable variable : variables) {
                    // A present *fileVar list only sets isAttach to 1; the files themselves are
                    // not read, and isAttach reaches the record only in the final title step.
                    if (variable.getId().endsWith("fileVar") && "List".equals(variable.getType())) {
                        Object data2 = context.getExternalContext().getRequestMap().get(variable.getId());
                        if (data2 != null && data2 instanceof List) {
                            List files = (ArrayList) data2;
                            isAttach = 1;
                        }
                    } else if (variable.getId().endsWith("EntityVar") && "DataObject".equals(variable.getType())
                            && !"surveryInfoBoEntityVar".equals(variable.getId())) {
                        // Each entity other than the survey is stamped with createUser and
                        // createDate when it has those properties, linked to the record by mBizId
                        // = record uuid, and given the record's subType as its type when both
                        // properties exist.
                        Object data3 = context.getExternalContext().getRequestMap().get(variable.getId());
                        if (data3 instanceof DataObject) {
                            DataObject formData2 = (DataObject) data3;
                            // type 2 (the call from createAndStartProcess) marks the entity with
                            // mStatus 2; with type 1 the posted mStatus is kept.
                            if (type == 2) {
                                ((DataObject) data3).setInt("mStatus", 2);
                            }

                            if (formData2.getType().getProperty("createUser") != null) {
                                formData2.setString("createUser", MFormContext.getUser().getUserId());
                            }
                            if (formData2.getType().getProperty("createDate") != null) {
                                formData2.setDate("createDate", new Timestamp(System.currentTimeMillis()));
                            }
                            formData2.setString("mBizId", formData.getString("uuid"));

                            if (formData.getType().getProperty("subType") != null && formData2.getType().getProperty("type") != null) {
                                formData2.setInt("type", formData.getInt("subType"));
                            }

                            // With no title yet, the entity's title is taken and, unless it
                            // already ends in a parenthesised part, gets "(<user> <yyyy-MM-dd
                            // HH:mm>)" appended, e.g. "Budget" becomes "Budget(<user> <time>)".
                            // Without an entity title the plate's DocTemplateBO name is used the
                            // same way. The result is stored on the record and saved, and stays
                            // set for later entities.
                            if (title == "" || title == null || title.trim().length() == 0) {
                                if (formData2.getType().getProperty("title") != null && formData2.getString("title") != null && formData2.getString("title") != "") {
                                    title = formData2.getString("title");
                                    if (title.indexOf("(") >= 0 && title.endsWith(")")) {

                                    } else {
                                        title = title + "(" + MFormContext.getUser().getUserName() + " " + getDate() + ")";
                                    }
                                } else {
                                    String plateId = formData.getString("plateId");
                                    StringBuffer title0 = new StringBuffer();
                                    String plateName = (String) dataService.queryValue("select templateName from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(plateId) + "'", null);

                                    title0.append(plateName);
                                    title0.append("(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
                                    title = title0.toString();
                                }
                                formData.setString("title", title);
                                dataService.saveOrUpdate(formData);
                            }


                        }
                        // The entity value is handed to saveOrUpdate whether or not it was a
                        // DataObject.
                        dataService.saveOrUpdate(data3);
                    } else if (variable.getId().equals("ckeditor")) {
                        // The ckeditor variable stores the posted ckeditorContent as a ProcessDoc
                        // whose mBizId and procInsId are both the record's uuid, with hisVerFlag
                        // 0; addHistoryVersion writes the hisVerFlag 1 copies. getBytes uses the
                        // platform default charset, the same one getContent decodes with.
                        String ckeditorContent = (String) paramMap.get("ckeditorContent");
                        if (ckeditorContent != null) {
                            DataObject dataObject = DataObjectHelper
                                    .getDataObjectOfEntity("office.document.common.ProcessDoc");
                            dataObject.set("mBizId", formData.getString("uuid"));
                            dataObject.set("procInsId", formData.getString("uuid"));
                            dataObject.set("hisVerFlag", 0);
                            byte[] content = ckeditorContent.getBytes();
                            dataObject.set("content", content);
                            dataObject.set("creatorId", MFormContext.getUser().getUserId());
                            dataObject.set("createdDate", new Timestamp(System.currentTimeMillis()));
                            dataService.saveOrUpdate(dataObject);
                        }
                    }
                }
                // If no title came from the request or from an entity, a default is built and given
                // to a flow record that has no title of its own. When
                // plateId is set it uses the template name reached through SurveryColumnBo;
                // otherwise it uses the "HTML编辑器" label. isAttach is written to formData only on
                // this path.
                if (title == null || title == "" || title.trim().length() == 0) {
                    String plateId = formData.getString("plateId");
                    StringBuffer title0 = new StringBuffer();
                    if (plateId != null && plateId.trim().length() > 0) {
                        String plateName = (String) dataService.queryValue("select templateName from office.document.common.DocTemplateBO where mBizId=(select flowId from comprehensive.survery.surverymodule.SurveryColumnBo where uuid='" + escapeLiteral(plateId) + "')",
                                null);
                        title0.append(plateName);
                        title0.append("(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
                    } else {
                        title0.append("HTML编辑器" + "(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
                    }
                    title = title0.toString();
                    if (formData.getString("title") == null || formData.getString("title").trim().length() == 0) {
                        formData.setString("title", title);
                    }
                    formData.setInt("isAttach", isAttach);
                    dataService.saveOrUpdate(formData);
                }
            }
        } else {
            //引擎自带的Service
            FormActionExecutor actionExecutor = new FormActionExecutor();
            // On this path formData stays null, so callers receive null as the saved record.
            actionExecutor.execute(saveDataAction);
        }
        // The post-save action runs on both paths, after every built-in write.
        if (postSaveDataAction != null) {
            FormActionExecutor actionExecutor = new FormActionExecutor();
            actionExecutor.execute(postSaveDataAction);
        }

        // The session mBizId is cleared on every save through this method; createProcessIns sets
        // it again after a start, and createAndStartProcess compares it with mFlowBizId before
        // saving.
        SessionContextHolder.getSession().removeAttribute("mBizId");
        return formData;
    }


    /**
     * 调查公告发送消息
     *
     * @param id
     * @param allIds
     * @param subType
     */
    public static void sendMessage2(String id, String allIds, int subType, String titleName) {
        // Builds a distinct user list from the recipient string and sends one message per user:
        // subType 1 sends a notice link (CustomerVelocityServlet, type=1, message type 1), subType
        // 0 a survey link (QuestionsList.jsp, message type 4); other subTypes resolve recipients
        // but send nothing. A null allIds returns at once.
        DataService ds = (DataService) MFormContext.getService("DataService");

        if (allIds == null) {
            return;
        }
        // Entries are "id:type" separated by ';': type 1 user (also used when there is no ':'), 2
        // department (the id "root" meaning every UserInOrg row), 3 role, 4 "depId,roleId". E.g.
        // "u1;d01:2;d01,r02:4" yields user u1, all users of d01, and the users of d01 holding role
        // r02.
        String[] secInfoIds = allIds.split(";");
        if (secInfoIds != null && secInfoIds.length > 0) {
            List<String> userList1 = new ArrayList<String>();
            // One database connection and one organisation store serve every department and role
            // lookup in the loop.
            Connection orgConn = DBHelper.getConnection();
            IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
            for (int i = 0; i < secInfoIds.length; i++) {
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids = "";
                if (secInfos.contains(":")) {
                    // A non-numeric type after ':' makes Integer.valueOf throw
                    // NumberFormatException here, whereas sendResearchMessage catches it and keeps
                    // type 1. A numeric type outside 1–4 matches no case and adds nobody.
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids = secInfos.split(":")[0];
                } else {
                    ids = secInfos;
                }
                switch (secType) {
                    case 1:
                        userList1.add(ids);//添加到列表中
                        break;
                    case 2:
                        List userIds = new ArrayList();
                        if (ids.equals("root")) {
                            List<DataObject> users = ds.queryList("from foundation.org.UserInOrg o", null);
                            for (Iterator iter3 = users.iterator(); iter3.hasNext(); ) {
                                DataObject user = (DataObject) iter3.next();
                                String userId = user.getString("userId");
                                userIds.add(userId);
                            }
                        } else {
                            userIds = orgStore.getUserIdsInDep(ids, orgConn);
                        }
                        userList1.addAll(userIds);
                        break;
                    case 3:
                        // Role lookups pass no department, so the ids come from the role alone.
                        List userIds2 = orgStore.getUserIdsWithRole(ids, null, orgConn);
                        userList1.addAll(userIds2);
                        break;
                    case 4:
                        // Type 4 expects an id of the form depId,roleId: the part before the comma
                        // is the department, the part after it the role.
                        List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
                        userList1.addAll(userIds3);
                        break;
                }

            }
            //合并重复项目
            for (int m = 0; m < userList1.size() - 1; m++) {
                for (int j = userList1.size() - 1; j > m; j--) {
                    if (userList1.get(j).equals(userList1.get(m))) {
                        userList1.remove(j);
                    }
                }
            }

            // The service comes from the session, so this static method still needs a request with
            // a logged-in session.
            MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
            Map mapping = service.getIdentityService().getUserIdAndNameMap(userList1);
            MessageHelper helper = new MessageHelper();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.format(new Date());


            StringBuffer url = new StringBuffer();
            FormValue formValue = new FormValue();
            // The link is built once and reused for every recipient; the current user's name is
            // the sender, and the title serves as both subject and content.
            if (subType == 1) {
                // The title reads "<top department>发布公告 : 《<titleName>》", with the department name
                // from FormValue.getTopDepName().
                String title = formValue.getTopDepName() + "发布公告 : " + "《" + titleName + "》" ;//XXX部门发布公告：《XXX》
                url.append("CustomerVelocityServlet?");
                url.append("mBizId=" + id);
                url.append("&type=1");
                for (Object userId2 : userList1) {
                    mapping.get(userId2);
                    helper.addUserMessage((String) userId2, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 1);
                }
            } else if (subType == 0) {
                // Surveys use the same pattern with 发布调查 and a link carrying invesInfoId instead
                // of mBizId.
                String title = formValue.getTopDepName() + "发布调查 : " + "《" + titleName + "》";
                url.append("office/survery/QuestionsList.jsp?");
                url.append("invesInfoId=" + id);
                for (Object userId2 : userList1) {
                    mapping.get(userId2);
                    helper.addUserMessage((String) userId2, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 4);
                }
            }
        }
    }

    /**
     * 调研发送消息
     *
     * @param id
     */
    public void sendResearchMessage(String id, String publicDepId, String titleName) {
        // Same recipient parsing and de-duplication as sendMessage2, except that a non-numeric
        // type is ignored and the entry treated as a user id; every recipient gets the survey link
        // with invesInfoId and message type 4. A null publicDepId returns at once.
        DataService ds = (DataService) MFormContext.getService("DataService");
        if (publicDepId == null) {
            return;
        }
        String[] secInfoIds = publicDepId.split(";");
        if (secInfoIds != null && secInfoIds.length > 0) {
            List<String> userList1 = new ArrayList<String>();
            Connection orgConn = DBHelper.getConnection();
            IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
            for (int i = 0; i < secInfoIds.length; i++) {
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids = "";
                if (secInfos.contains(":")) {// 字符串是否存在
                    // e.g. "d01:x" keeps secType 1, so "d01" is messaged as if it were a user id.
                    try {
                        secType = Integer.valueOf(secInfos.split(":")[1]);//1为人员
                    } catch (Exception e) {

                    }
                    ids = secInfos.split(":")[0];//选中的人
                } else {
                    ids = secInfos;
                }
                switch (secType) {
                    case 1://发送消息给指定的userId人员，
                        userList1.add(ids);//添加到列表中
                        break;
                    case 2:
                        List userIds = new ArrayList();
                        if (ids.equals("root")) {
                            List<DataObject> users = ds.queryList("from foundation.org.UserInOrg o", null);
                            for (Iterator iter3 = users.iterator(); iter3.hasNext(); ) {
                                DataObject user = (DataObject) iter3.next();
                                String userId = user.getString("userId");
                                userIds.add(userId);
                            }
                        } else {
                            userIds = orgStore.getUserIdsInDep(ids, orgConn);
                        }
                        userList1.addAll(userIds);
                        break;
                    case 3:
                        List userIds2 = orgStore.getUserIdsWithRole(ids, null, orgConn);
                        userList1.addAll(userIds2);
                        break;
                    case 4:
                        List userIds3 = orgStore.getUserIdsInDepAndRole(ids.split(",")[0], ids.split(",")[1], orgConn);
                        userList1.addAll(userIds3);
                        break;
                }

            }
            //合并重复项目
            for (int m = 0; m < userList1.size() - 1; m++) {
                for (int j = userList1.size() - 1; j > m; j--) {
                    if (userList1.get(j).equals(userList1.get(m))) {
                        userList1.remove(j);
                    }
                }
            }

            MessageHelper helper = new MessageHelper();
            FormValue formValue = new FormValue();
            // Title "<top department>发布调查 : 《<titleName>》", the same wording sendMessage2 uses for
            // subType 0.
            String title = formValue.getTopDepName() + "发布调查 : " + "《" + titleName + "》" ;
            StringBuffer url = new StringBuffer();
            url.append("office/survery/QuestionsList.jsp?");
            url.append("invesInfoId=" + id);
            for (Object userId2 : userList1) {
                helper.addUserMessage((String) userId2, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 4);
            }
        }
    }



     /**
      * Logger named "MatrixLogic", shared by every error path that calls
      * TraceHelper.logErrorWithStackTrace.
      */
     private static final Log log = LogFactory.getLog("MatrixLogic");

    /**
     * 发送新闻消息
     */
    public void sendNewsMessage(String uuid,String titleName )
    {
        // Every user in UserInOrg receives the news message; the link opens
        // CustomerVelocityServlet with the news mBizId, type=2, matrix_view_flag=true and, when
        // the News row's template has one, its newsStyle as name.
        DataService dataService = (DataService)MFormContext.getService("DataService");

       List userList = new ArrayList();
       List userIds=new ArrayList();
       // A user listed in several organisations appears several times here and once after the
       // de-duplication below.
       List users=dataService.queryList("from foundation.org.UserInOrg o", null);
       Iterator iter=users.iterator();
       while (iter.hasNext())
        {
                DataObject user=(DataObject) iter.next();
                String userId=user.getString("userId");
                userIds.add(userId);

        }
      userList.addAll(userIds) ;


        // Same in-place de-duplication as sendMessage2, keeping first occurrences.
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

        // The subquery picks the newsTemplate whose uuid equals that of the News row with mBizId =
        // uuid; no match leaves name null and the link without a name parameter.
        String hql = "from office.info.news.newsTemplate c " +
                                       "where c.uuid=(select n.uuid " +
                                               "from office.info.news.News n " +
                                                       "where mBizId='" + escapeLiteral(uuid) +
                                                               "')";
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
        String title = formValue.getTopDepName() + "发布新闻 : " + "《" + titleName + "》";


        StringBuffer url = new StringBuffer();

            // e.g.
            // CustomerVelocityServlet?mBizId=<uuid>&name=<style>&type=2&matrix_view_flag=true,
            // where the name part appears only when a template was found.
            url.append("CustomerVelocityServlet?");

            url.append("mBizId=" + uuid);

        if (name != null)
        {
            url.append("&name=" + name);;
        }
        url.append("&type=2");
        url.append("&matrix_view_flag=true");


        // Message type 2 is used for news, against 1 for notices and 4 for surveys in the two
        // methods above.
        for (Object userId : userList) {
            helper.addUserMessage((String) userId, MFormContext.getUser().getUserName(), title, url.toString(), title, uuid, 2);
        }


    }


    /**
     * 判断是否有附件
     */
    public Integer queryHasFiles(String invesInfoId)
    {
        // Returns 1 when at least one FileBO row has mFlowBizId equal to the id, else 0; a null or
        // blank id returns 0 without a query. innerSaveFormData stores the result as the record's
        // isAttach.
        DataService ds = (DataService) MFormContext.getService("DataService");
        if (invesInfoId != null && invesInfoId.trim().length() > 0)
        {

            String hql = "from office.common.attach.FileBO where mFlowBizId = '"
                    + escapeLiteral(invesInfoId) + "'";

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
        // Counts stored rows of entityName with the given invesPlateId. The count's string form is
        // parsed, so any numeric type that prints as a whole number works; a null count or blank
        // plate id gives 0.
        DataService ds = (DataService) MFormContext.getService("DataService");
        if (invesPlateId != null && invesPlateId.trim().length() > 0)
        {
            String hql = "select count(*) from " +
                    entityName + " where invesPlateId = '" +
                    escapeLiteral(invesPlateId) + "'";
            Object count = ds.queryValue(hql, null);
            if (count != null)
            {
                return Integer.valueOf(count.toString());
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
         // Writes the current user's comment for an activity instance, and the order of steps
         // matters: the user's earlier rows for this activity are deleted, comment objects from
         // the request are copied in, and one comment of type 2 is created or refreshed last.
         MFacesContext context = MFacesContext.getCurrentInstance();
         Map paramMap = context.getExternalContext().getRequestParameterMap();

         // Without an activity instance id nothing is written.
         if (CommonUtil.isNullOrEmpty(aiid)) return;
        // depName is looked up from the user's first department id through the identity service; a
        // user without departments gets "".
        List depIds = MFormContext.getUser().getDepIds();
        String depId = "";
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
        // Without extra comment objects only this user's rows for aiid and adid are deleted. With
        // them, rows for aiid whose adid is this one or any listed one go, e.g. adids A1 and A2
        // give "… aiid='x' and ( adid='ad' or  adid ='A1'  or  adid ='A2' )  and userId='u'".
        if(flowComments==null || flowComments.size()==0){
            delSql = " delete from foundation.flow.Comment where aiid='" +
                    escapeLiteral(aiid) + "' and adid='" + escapeLiteral(adid) + "' and userId='" +
                    escapeLiteral(MFormContext.getUser().getUserId()) + "'";

        }else{
            StringBuffer adidsFilter=new StringBuffer();
            for(int i=0;i<flowComments.size();i++){
                DataObject flowComment=(DataObject)flowComments.get(i);
                if(i>0)
                    adidsFilter.append(" or ");
                adidsFilter.append(" adid ='").append(escapeLiteral(flowComment.getString("adid"))).append("' ");
            }
            adidsFilter.append(") ");
            delSql = " delete from foundation.flow.Comment where aiid='" + escapeLiteral(aiid)
            + "' and ( adid='" + escapeLiteral(adid) + "' or " + adidsFilter
            + " and userId='" + escapeLiteral(MFormContext.getUser().getUserId())
            + "'";

        }
        // The delete runs before any insert, so comments copied from the request replace the
        // user's earlier rows for those activities instead of adding to them.
        dbService.executeDelete(delSql,null);

        //save other task(opinion) comments
        if(flowComments!=null){
            // Each posted comment object is copied into a new Comment row on this piid and aiid,
            // keeping its own adid, task, user, dates, texts and depName; activityName is replaced
            // by actName.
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
                // type is copied from the source and then overwritten: copied comments end with
                // type 1, while the user's own comment below is type 2.
                newComment.setInt("type",  1);
                dbService.saveOrUpdate(newComment);
            }
        }

        //第一次保存意见
       DataObject comment = (DataObject) dbService.queryObject(
                " from foundation.flow.Comment where isSubmit<>1 and aiid='" +
                        escapeLiteral(aiid) + "' and adid='" + escapeLiteral(adid) + "' and userId='" +
                        escapeLiteral(MFormContext.getUser().getUserId()) + "'", null);

        // The lookup runs after the delete above, which has already removed this user's rows for
        // the same aiid and adid.
        boolean isNewComment = false;

        // A new comment gets adid, activity name and createdDate; piid, aiid and the remaining
        // fields are written for new and existing comments alike.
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
        // isSubmit is 1 for a submitted comment and 0 for a draft; saveTask passes false, while
        // the submit, reject, transfer and withdraw paths pass true.
        comment.set("isSubmit", isSubmit? 1:0);
        comment.set("subjectValue", atti);
        comment.set("userId", MFormContext.getUser().getUserId());
        // When the task is held for someone else (isSelf false), the acting user's name gets the
        // "(代)" suffix.
        if (isSelf)
            comment.set("userName", MFormContext.getUser().getUserName());
        else
            comment.set("userName", MFormContext.getUser().getUserName() + "(代)");
        comment.set("contentValue", commentInfo);
        comment.setInt("type",  2);
        comment.set("depName",  depName);

        dbService.saveOrUpdate(comment);

    }

    public void saveTask() throws Throwable
    {

        // Saves the current task without completing it: a posted comment object as a draft, an
        // optional tracking row, the form through saveFormData2, the task's EXATTRIBUTEB set to
        // '2', and the comment text as an unsubmitted comment. Sets result "true", or "false" when
        // any Exception is thrown.
        MFacesContext context = MFacesContext.getCurrentInstance();
        try
        {
            DataService dataService = (DataService) MFormContext.getService("DataService");

            DataObject commentObj = (DataObject) MFormContext.getRequestAttribute("commentObj");
            if (commentObj != null)
            {
                 // A comment object from the request is kept as a draft by storing isSubmit 0.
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

                // checkBox001 "true" asks for tracking: one TrackInfoBO per user and piid is
                // created with the p_title parameter as trackEvent, and later saves only refresh
                // its createDate.
                if ("true".equals(isTrack)) {
                    DataObject trackInfo = (DataObject) dataService.queryObject("from office.flow.TrackInfoBO where trackerId='" + escapeLiteral(MFormContext.getUser().getUserId()) + "' and piid ='" + escapeLiteral(piid) + "' ", null);
                    if (trackInfo == null) {
                        DataObject dobj = DataObjectHelper.getDataObjectOfEntity(
                                "office.flow.TrackInfoBO");
                        String uuid = UUID.randomUUID().toString();
                        dobj.set("uuid", uuid);
                        dobj.set("mFlowBizId", mFlowBizId);
                        dobj.set("piid", piid);
                        title = (String) paramMap.get("p_title");
                        dobj.set("trackEvent", title);
                        dobj.set("trackerId", MFormContext.getUser().getUserId());
                        dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
                        dataService.save(dobj);
                    } else {
                        // An existing tracking row is reloaded by its uuid and only createDate
                        // changes, so its original trackEvent stays.
                        String uuid = trackInfo.getString("uuid");
                        DataObject dobj = dataService.load("office.flow.TrackInfoBO", uuid);
                        dobj.set("createDate", new Timestamp(System.currentTimeMillis()));;
                        dataService.update(dobj);
                    }
                }

            // saveFormData2 writes the entities and, when a flow record exists, its sub-lists;
            // unlike innerSaveFormData it does not save the flow record itself.
            saveFormData2();

            MFExecutionService service = getExecutionService();
            String taskId = (String) paramMap.get("taskId");
            // A missing task skips the status flag and the comment, and the method still reports
            // "true".
            Task task = service.getTaskById(taskId);
            if (task != null)
            {
                // EXATTRIBUTEB on wf_ins_task: initialEvent sets '1' only while it is blank, and
                // this save sets '2', which initialEvent then leaves in place.
                String sql = "update wf_ins_task set EXATTRIBUTEB='2' where TASK_IID='"
                        + escapeLiteral(taskId) + "'";
                dataService.executeSql(sql, null, null);
                String commentInfo = (String) paramMap.get("right_inputTextArea001");
                // The comment is saved only when the comment text area was posted; the
                // radioGroup001 value becomes its subject and isSubmit is false.
                if (commentInfo != null)
                {
                    String attitude = MFormContext.getParameter("radioGroup001");
                    boolean isSelf = true;
                    // assign types 2 and 3 mean the task is handled on someone else's behalf
                    if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2)
                    {
                        isSelf = false;
                    }
                    saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo,
                            false, attitude, isSelf);
                }
            }

            context.getExternalContext().getRequestMap().put("result", "true");
        } catch (Exception ex)
        {
            // Any Exception is printed, logged and reported as result "false"; throwables that are
            // not Exceptions propagate.
            context.getExternalContext().getRequestMap().put("result", "false");
            TraceHelper.logErrorWithStackTrace(log, ex);
            ex.printStackTrace();
        }
    }

    public void addHistoryVersion(DataObject formData, String actName, String mFlowBizId)
    {
        // Archives the current Word body: when <upload>/doc_process/<mFlowBizId>.doc exists it is
        // copied to doc_history/<new uuid>.doc, and a ProcessDoc with mBizId = that uuid,
        // hisVerFlag 1, procInsId = mFlowBizId and procNodeId = actName records the version.
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String uuid = java.util.UUID.randomUUID().toString();

        {
          //如存在该正文信息，新建一个正文信息历史归档
        String filePath = getFilePath();
        // e.g. an upload path "/files" gives "/files/doc_process/" and, for record "r1", the
        // source file "/files/doc_process/r1.doc".
        filePath = new StringBuilder(filePath).append("/doc_process/").toString();
        File copyFile = null;
        File file = null;
        // Nothing happens for a blank mFlowBizId or when the source file does not exist.
        if (mFlowBizId != null && mFlowBizId.trim().length() > 0){
           file = new File(new StringBuilder(filePath).append(mFlowBizId).append(".doc").toString());
            if(file.exists()){
                copyFile = recordHistoryFile(file, uuid);
            }
        }
         // recordHistoryFile only prints copy errors, so the row is written whenever the source
         // file exists.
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
        // Creates <upload>/doc_history when missing, creates <uuid>.doc and copies the source into
        // it one byte at a time, flushing after each byte. Errors are printed and the target File
        // is returned in every case.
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
        return historyFile;
    }

    private String getFilePath()
    {
         // When the configured path starts with '$', every '$' in it is removed, e.g.
         // "$/data/files" → "/data/files"; other paths are returned unchanged.
         String filePath = MFormContext.getFormProperties().getFileUploadPath();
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

       // Plain save: innerSaveFormData(1), then saveNewsAndNotice with status 0. On an Exception
       // result is "false" and null is returned; otherwise result is "true" and the flow record is
       // returned.
       MFacesContext context = MFacesContext.getCurrentInstance();


        String hostedInput = MFormContext.getParameter("from");

        DataObject formData = null;

       ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
        MFacesContext fsccontext = MFacesContext.getCurrentInstance();
        Map paramMap = fsccontext.getExternalContext().getRequestParameterMap();


        try
        {

           formData=innerSaveFormData(1);

       // Status 0 writes notice and news rows with c_status 0 and, for notices, a null c_time;
       // createAndStartProcess later rewrites them with status 2.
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
        // Starts the process instance for a saved flow record and returns its piid. The title
        // template is resolved first, mTitle and mBizId go into the process input container, the
        // create call is chosen by the transitionAndOwner JSON and ptid, and afterwards mBizId is
        // put in the session and ptid and piid are written onto formData when it has those
        // properties.
        Timestamp now = new Timestamp(System.currentTimeMillis());

        MFExecutionService service = getExecutionService();

        String mBizId = null;
        //Get the process definition id and current form id
        MFacesContext context = MFacesContext.getCurrentInstance();
        Map paramMap = context.getExternalContext().getRequestParameterMap();
        String pdid = (String) paramMap.get("pdid");
        String ptid = (String) paramMap.get("ptid");


        // mBizId stays null when the record type has no uuid property, and the process input then
        // receives null for mBizId if it declares one.
        if (formData.getType().getProperty("uuid") != null)
            mBizId = formData.getString("uuid");

        //Process input container
        ReadWriteContainer input = service.getProcessInContainer(pdid);

         //替换流程标题
        String title = formData.getString("title");
        ExpressionHelper helper = (ExpressionHelper) MFormContext.getService("expressionHelper");
        try {
            // A title with "{" and "}" is a template: Formula converts the text, ExpressionHelper
            // fills in form values and evaluates conditions, single quotes are removed, and the
            // words createDate and createUser become the current time (yyyy-MM-dd HH:mm) and the
            // user name. On an exception the error is printed and the title keeps whatever was
            // converted so far.
            if (title != null && title.indexOf("{") >= 0 && title.indexOf("}") > 0) {
                Formula tf = new Formula();
                title = tf.convertTextToValue(title, true);
                title = helper.convertFormDataValue(title);
                title = helper.getConditionResult(title);

                title = title.replaceAll("'", "");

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

        // The converted title is written back to the record before it feeds mTitle, so the stored
        // record and the process carry the same text.
        formData.setString("title", title);




        // Only members the process input declares are filled, so processes without mTitle or
        // mBizId start without them.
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

        // transitionAndOwner maps transition ids to owners given as a comma-separated string or a
        // JSON array, e.g. {"t1":"u1,u2","t2":["u3"]} gives t1 → users u1 and u2, t2 → user u3.
        // Gson turns arrays into a List, which the second branch handles.
        if (transitionAndOwnersObject != null && transitionAndOwnersObject.trim().length() > 0)
        {
            Map<String, Object> transitionAndOwnerIds = new Gson().fromJson(transitionAndOwnersObject, Map.class);

            Map transitionAndOwners = new HashMap();
            String tranId = "";
            PotentialOwners ownerObj = null;
            Iterator iter = transitionAndOwnerIds.keySet().iterator();
            while (iter.hasNext())
            {
                tranId = (String) iter.next();
                ownerObj = new PotentialOwners();
                Object ownerIds = transitionAndOwnerIds.get(tranId);

                if (ownerIds instanceof String)
                {
                    if (ownerIds != null && ownerIds.toString().trim().length() > 0)
                    {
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
                // A transition with an empty or missing owner value still enters the map, with an
                // empty PotentialOwners.
                transitionAndOwners.put(tranId, ownerObj);
            }

            // With more than one transition and no ptid the whole map is passed. With a ptid, or
            // with a single transition, the start uses tranId and ownerObj as left by the loop,
            // i.e. the last entry in HashMap iteration order.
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
                if (ptid != null && ptid.trim().length() > 0)
                    piid = service.createAndStartProcessInstanceByVersion(pdid, ptid, input, tranId, ownerObj);
                else
                    piid = service.createAndStartProcessInstance(pdid, input, tranId, ownerObj);
            }

        }
        else
        {
            // Without the JSON the instance starts with a null transition and null owners; a
            // non-blank ptid selects that template version instead of the default one.
            if (ptid != null && ptid.trim().length() > 0)
                piid = service.createAndStartProcessInstanceByVersion(pdid, ptid, input, transitions, newOwners);
            else
                piid = service.createAndStartProcessInstance(pdid, input, transitions, newOwners);
        }

        // createAndStartProcess compares this session value with mFlowBizId and returns early on a
        // match, so one record is not started twice in the same session.
        MFormContext.setSessionAttribute("mBizId", mBizId);

        // A non-blank errorInfo request attribute after the start sends the user a warning with
        // the record title and that text.
        String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
        if (errorInfo != null && errorInfo.trim().length() > 0)
        {
            MessageHelper msgHelper = new MessageHelper();
            msgHelper.sendWarnMsgToSelf(formData.getString("title") + " " + errorInfo + " 请与管理员联系!");
        }

        now = new Timestamp(System.currentTimeMillis());

        // ptid and piid are only set on the object here; the callers save formData afterwards.
        if (formData.getType().getProperty("ptid") != null)
            formData.setString("ptid", ptid);

        if (formData.getType().getProperty("piid") != null)
            formData.setString("piid", piid);
        return piid;
    }


/*
 * 流程相关的公用方法类
 * 
 */


    /**
     * 保存表单数据并发起流程
     * @param newsImage 未使用
     * @throws Throwable
     */
    public void createAndStartNewsProcess(DataObject newsImage) throws Throwable {
        // Saves the form and starts a news or notice flow: save(), createProcessIns, tracking when
        // the record's isTrack is set, flowStatus 2 and piid on the record, the sender's comment
        // from postscript, subType dates, priority, a history version for type 1, and finally one
        // insert into the archive, notice or news table chosen by type.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String parentId = MFormContext.getParameter("parentId");
        // save() reports failures through the result attribute and returns null.
        DataObject formData = save();
        String mBizId = formData.getString("uuid");
        String piid = createProcessIns(formData);

        //标记为跟踪时，保存或更新跟踪信息
        boolean isTrack = false;
        if (formData.getType().getProperty("isTrack") != null) {
            isTrack = formData.getBoolean("isTrack");
            // Tracking keeps one TrackInfoBO per user and piid: created on the first start with
            // the record title as trackEvent; later only createDate is refreshed.
            if (isTrack) {
                DataObject trackInfo = (DataObject)dataService.queryObject("from office.flow.TrackInfoBO where trackerId='"
                    + MFormContext.getUser().getUserId() + "' and piid ='" + piid + "' ", null);
                if (trackInfo == null) {
                    DataObject dobj = DataObjectHelper.getDataObjectOfEntity("office.flow.TrackInfoBO");
                    String uuid = UUID.randomUUID().toString();
                    dobj.set("uuid", uuid);
                    dobj.set("mFlowBizId", mBizId);
                    dobj.set("piid", piid);
                    dobj.set("trackEvent", formData.getString("title"));
                    dobj.set("trackerId", MFormContext.getUser().getUserId());
                    dobj.set("createDate", new java.sql.Timestamp(System.currentTimeMillis()));
                    dataService.save(dobj);
                } else {
                    String uuid = trackInfo.getString("uuid");
                    DataObject dobj = dataService.load("office.flow.TrackInfoBO", uuid);
                    dobj.set("createDate", new java.sql.Timestamp(System.currentTimeMillis()));
                    dataService.update(dobj);
                }
            }
        }

        //更新业务实体的流程信息
        formData.setDate("startTime", new java.sql.Timestamp(new java.util.Date().getTime()));
        dataService.saveOrUpdate(formData);
        // The HQL update writes piid and flowStatus 2 directly, in addition to the saveOrUpdate of
        // the object just above.
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set piid = '" + piid + "',flowStatus=2 where uuid='"
            + mBizId + "'", null);

        //增加“发送”操作的评论
        MFExecutionService service = getExecutionService();
        String queryStr = "process_ins_id ='" + piid + "' and status = 3";
        // The first task in status 3 of the new instance supplies the aiid, adid and activity name
        // under which the sender's comment is stored.
        List<Task> tasks = service.queryTasks(queryStr, null, false);
        String aiid = tasks.get(0).getAiid();
        String adid = tasks.get(0).getAdid();
        String actName = tasks.get(0).getActivityName();
        // postscript on the record is the sender's note; it is saved as a submitted comment with
        // an empty attitude.
        String commentInfo = formData.getString("postscript");
        boolean isSelf = true;
        if (tasks.get(0).getAssignType().getValue() == 3
            || tasks.get(0).getAssignType().getValue() == 2) {
            isSelf = false;
        }
        saveComment(piid, aiid, adid, actName, commentInfo, true, "", isSelf);
        int type = formData.getInt("type");
        int subType = formData.getInt("subType");
        // activityName labels the history version node: subType 1 and 3 give 拟稿, 2 gives 登记,
        // anything else 申请; subType 1 and 3 also set draftDate, subType 2 recordDate.
        String activityName = "申请";
        if (subType == 1) {
            activityName = "拟稿";
            formData.set("draftDate", new java.sql.Timestamp(System.currentTimeMillis()));
        } else if (subType == 2) {
            activityName = "登记";
            formData.set("recordDate", new java.sql.Timestamp(System.currentTimeMillis()));
        } else if (subType == 3) {
            activityName = "拟稿";
            formData.set("draftDate", new java.sql.Timestamp(System.currentTimeMillis()));
        }
        int emergencyDegree = formData.getInt("emergencyDegree");//获取紧急程度
        // Priority is the emergency degree minus one, e.g. degree 3 → 2; degree 1 gives 0, which
        // is not written.
        int priority = (emergencyDegree - 1);//紧急程度转换为流程实例优先级
        if (priority != 0) {//为0不进行设置
            service.updateProcessInsPriority(piid, priority);
        }
        //保存历史版本模块
        if (type == 1) {
            // History versions are made only for type 1 records whose template has isRecHisVersion
            // 1; a failing lookup is logged and the start carries on.
            try {
                int isRecHisVersion = Integer.parseInt(dataService
                    .queryValue(
                        "select isRecHisVersion from office.document.common.DocTemplateBO where mBizId='"
                            + formData.getString("plateId") + "'", null).toString());
                if (isRecHisVersion == 1) {
                    addHistoryVersion(formData, activityName, mBizId);
                }
            } catch (Exception ex) {
                TraceHelper.logErrorWithStackTrace(log, ex);
            }
        }
        String sql = "";
        /**
         *向各模块推送数据
         */
        switch (type) {
        //推送档案实例表
            case 2:
                UUID.randomUUID().toString();
                // Type 2 copies the record into mo_archive_ins_info with its uuid as c_uuid,
                // parentId as C_BIZ_ID and status 2; the join with mo_doc_template supplies the
                // word type.
                sql = "insert into mo_archive_ins_info (c_uuid,c_archive_name,c_creator_id,c_create_date,c_archive_type,C_BIZ_ID,c_status,c_flow_biz_id,c_type) select '"
                    + mBizId
                    + "',a.c_title,a.c_starter_id,a.c_created_date,b.c_word_type,'"
                    + escapeLiteral(parentId)
                    + "',2,a.c_uuid,1 from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                    + mBizId + "'";
                break;
            //公告/新闻 ,推送公告/新闻实例表
            case 3:
                String uuid = UUID.randomUUID().toString();
                MFormContext.getUser().getUserId();
                //公告操作
                if (subType == 1) {
                    // For notices, documentDetail rows are rebuilt from areaId by getSecInfoList
                    // after the old ones are deleted; with no areaId the old rows stay.
                    String areaIds = formData.getString("areaId");
                    if (areaIds != null && areaIds.length() > 0) {
                        String deletehql = "delete from office.archive.document.documentDetail where mBizId='" + escapeLiteral(mBizId)
                            + "'";
                        dataService.executeDelete(deletehql, null);
                        List<DataObject> secDataList = getSecInfoList(mBizId, areaIds);
                        dataService.saveBatch(secDataList);
                    }
                    // Notices and news copy title, starter, dates and publishing fields from
                    // mo_flow_biz_info joined with its template; other subTypes of type 3 and
                    // other types leave sql empty.
                    sql = "insert into mo_notice (c_uuid,c_name,c_status,c_top,c_read_times,c_pub_date,c_m_bizid,c_flow_bizid,c_pub_code,c_pub_dep, c_pub_dep_name,c_print,c_read,c_area,c_publisher) "
                        + " select '"
                        + mBizId
                        + "',a.c_title,2,1,0,a.c_created_date,'"
                        + escapeLiteral(parentId)
                        + "',a.c_uuid,a.c_starter_id,a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_print,a.c_read,c_area,a.c_publisher from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                        + mBizId + "'";
                } else if (subType == 2) {
                    sql = "insert into mo_news (c_uuid,c_name,c_pub_code,c_deploy_time,c_focus,c_mbiz_id,c_status,c_flow_bizid,C_PUBLICER,C_IMG_NEWS,C_PUB_DEP,C_PUB_DEP_NAME,C_KEY_WORD,C_ABSTRACT) "
                        + " select '"
                        + mBizId
                        + "',a.c_title,a.c_starter_id,a.c_created_date,1,'"
                        + escapeLiteral(parentId)
                        + "',2,a.c_uuid,a.c_publisher,a.c_img_news,a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_key_word,a.c_abstract from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                        + mBizId + "'";
                }
                break;
        }
        // Only a non-blank statement is executed, so records of other types end here with no
        // insert.
        if (sql != null && sql.trim().length() > 0)
            dataService.executeSql(sql, null, null);
    }


	
	/**
	 * 创建并启动流程 1、调用数据保存 2、提交任务，并记录流程意见
	 * 
	 * 
	 * @throws Throwable
	 */
	public void createAndStartProcess() throws Throwable
	{
		// Starts a process for the current form and reports through the result attribute, or
		// through ToolMgr.outputData when isFromMobile is "true". Steps: resolve ptid, skip a
		// repeated start, save with type 2, start the instance, record tracking, comment, audit
		// and a message, set priority, document numbers and history version, write news and notice
		// rows, run the form's triggers, and store the expiry and any completion.
		ToolMgr toolMgr;
		Map paramMap;
		String parentId;
		MFExecutionService service;
		String pdid;
		String ptid;
		String sMFlowBizId;
		String sMBizId;
		boolean bl;
		String mFtid;
		DataObject dobj;
		MFacesContext context =null;
		 DataService dataService=(DataService) MFormContext.getService("DataService");	

		// 当前请求上下文
		context = MFacesContext.getCurrentInstance();
        toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		paramMap = context.getExternalContext().getRequestParameterMap();
		String processType = null;
		parentId = (String) paramMap.get("parentId");
		// 获得执行服务的句柄
		service = getExecutionService();
		pdid = (String) paramMap.get("pdid");
		// 获取PTID
		ptid = (String) paramMap.get("ptid");
		// Without a ptid the latest template version of pdid is looked up; when none is found or
		// the lookup fails, result becomes "error1" and nothing is saved.
		if (ptid == null || ptid.trim().length() == 0)
		{
			try
			{
				if (pdid != null && pdid.trim().length() > 0)
				{
					TemplateDBStore templateStore = TemplateDAO
							.getTemplateStore();
					ptid = templateStore.getLatestPTIDByPDID(pdid,
							DBHelper.getConnection());
				}
				if (ptid == null)
				{
					context.getExternalContext().getRequestMap().put("result",
							"error1");
					return;
				}
			}
			catch (Exception e)
			{
				context.getExternalContext().getRequestMap().put("result",
						"error1");
				TraceHelper.logErrorWithStackTrace(log, e);
				return;
			}
		}
		try
		{
			// When the session mBizId set by createProcessIns equals mFlowBizId, this record was
			// already started in this session and the method returns without setting result.
			sMFlowBizId = MFormContext.getParameter("mFlowBizId");
			bl = sMFlowBizId != null
					&& sMFlowBizId.trim().length() > 0;
			if (bl)
			{
				sMBizId =
						(String) MFormContext.getSessionAttribute("mBizId");
				bl = sMBizId != null && sMBizId.equals(sMFlowBizId);
				if (bl)
					return;
			}
			// type 2 stamps mStatus 2 on every entity variable before the instance starts.
			DataObject formData = innerSaveFormData(2);
			String title = formData.getString("title");
			// A request attribute mSubFormFtid, when present and non-blank, is stored as the
			// record's ftid.
			mFtid = (String) MFormContext.getRequestAttribute("mSubFormFtid");
			if (mFtid != null && mFtid.trim().length() > 0)
			{
				formData.setString("ftid", mFtid);
			}
			String mBizId = formData.getString("uuid");
			// 创建流程，并且启动流程
			String piid = createProcessIns(formData);



			// 保存追踪文档信息
			boolean isTrack=true;
			// Tracking is recorded on every start here, whereas createAndStartNewsProcess checks
			// the record's isTrack first.
			if (isTrack)
			{
				String qql = "from office.flow.TrackInfoBO where trackerId='"
				+ escapeLiteral(MFormContext.getUser().getUserId())
				+ "' and piid ='" + escapeLiteral(piid) + "' ";
				DataObject trackInfo = (DataObject)dataService.queryObject(qql, null);
				if(trackInfo == null){
					dobj = DataObjectHelper.getDataObjectOfEntity("office.flow.TrackInfoBO");	
	                String uuid = UUID.randomUUID().toString();
	                dobj.set("uuid", uuid);
					dobj.set("mFlowBizId", mBizId);
					dobj.set("piid", piid);
					// trackEvent takes p_title, falling back to the record title when p_title is
					// blank or still holds "{[", since createProcessIns has already resolved the
					// record's own title.
					title = (String) paramMap.get("p_title");// 从追踪任务上取名称							
					if (title == null || title.trim().length() == 0) {
						title = formData.getString("title");
					}
					if(title != null&&title.indexOf("{[")>=0){
						title = formData.getString("title");
					}
					dobj.set("trackEvent", title);
					dobj.set("trackerId", MFormContext.getUser().getUserId());
					dobj.set("createDate", new Timestamp(
							System.currentTimeMillis()));
					dataService.save(dobj);
				}else{
					// A repeated start for the same user and piid only refreshes createDate of the
					// existing tracking row.
					String uuid = trackInfo.getString("uuid");
					dobj =  dataService.load("office.flow.TrackInfoBO", uuid);
					dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
					dataService.update(dobj);
				}
			}
			formData.setDate("startTime",new Timestamp((new Date()).getTime()));
			dataService.saveOrUpdate(formData);
			// flowStatus 2 and piid are also set by HQL; cancelProcess later puts the record back
			// to flowStatus 1 with an empty piid.
			dataService.executeUpdate("update office.flow.MoFlowBizInfo set piid = '" + escapeLiteral(piid) + "',flowStatus=2 where uuid='"
					+ escapeLiteral(mBizId) + "'", null);

			String queryStr = "process_ins_id =" + "'"
					+ escapeLiteral(piid) + "' and status = 3";
			// The first task in status 3 of the new instance gives the aiid, adid, atid and
			// activity name used for the comment and the audit line.
			List<Task> tasks = service.queryTasks(queryStr, null, false);
			String aiid = tasks.get(0).getAiid();
			String adid = tasks.get(0).getAdid();
			String atid = tasks.get(0).getAtid();
			ActivityTemplate actIns = service.getTemplateService()
					.getActivityTemplateByATID(atid);
			actIns.getAuthItemId();
			// 当前任务名称
			String actName = tasks.get(0).getActivityName();
			String commentInfo = null;// 评论信息
			// 判断客户端
			if(RenderKitUtils.isMobile())
			{
				// 手机端
				commentInfo = MFormContext
						.getParameter("right_inputTextArea001");
			}
			else
			{
				commentInfo = formData.getString("postscript");
			}
			boolean isSelf = true;
			if(tasks.get(0).getAssignType().getValue() == 3||tasks.get(0).getAssignType().getValue() == 2){
				isSelf = false;
			}
			saveComment(piid, aiid, adid, actName, commentInfo, true, "", isSelf);// 保存评论
			AuditInfoHelper ah = new AuditInfoHelper();
			ah.saveAudit("启动" + tasks.get(0).getDesc() + "流程成功");
			
			int type = formData.getInt("type");
			 processType = (String) paramMap.get("processType");
			int subType = formData.getInt("subType");
			String activityName="申请";
			if (type == 1)
			{
				if (subType == 1) {
					activityName="拟稿";
				} else if (subType == 2) {
					activityName="拟稿";
				} else if (subType == 3) {
					activityName="登记";
				}
			}

			FlowMessageHelper helper = new FlowMessageHelper();
			// type为4时发送调研消息，其他类型发送流程消息
			if(type != 4){
				helper.sendMessage(true, null, piid, aiid, formData.getString("title"), formData.getString("title"), null,null);
			}else{
				helper.sendInvestigationrMessage(piid, formData.getString("title"), mBizId);	
			}

			// 设置流程优先级
			int emergencyDegree = formData.getInt("emergencyDegree");

			int priority = emergencyDegree - 1;
			if (priority > 0)
			{
				service.updateProcessInsPriority(piid, priority);
			}

			// 公文流水号处理
			if (type == 1 || "1".equals(processType))
			{
				FormModel model = (FormModel) MFormContext
						.getRequestAttribute(ActionConstants.FORM_MODEL);
				if (model != null)
				{
					MUIComponent docNumberCom = FacesUtils.findComponentById(
							model.getViewRoot(), "docNumber");
					if (docNumberCom != null
							&& RenderKitUtils.canEditableCurrentComponent(
									context, docNumberCom))
					{
						this.generateDocNumber(mBizId, "docNumber", null);
					}
					MUIComponent innerNumberCom = FacesUtils.findComponentById(
							model.getViewRoot(), "internalNumber");
					if (innerNumberCom != null
							&& RenderKitUtils.canEditableCurrentComponent(
									context, innerNumberCom))
					{
						this.generateDocNumber(mBizId, "internalNumber", null);
					}

				}
				
				try
				{
					int isRecHisVersion=Integer.parseInt(dataService.queryValue("select isRecHisVersion from office.document.common.DocTemplateBO where mBizId='"+escapeLiteral(formData.getString("plateId"))+"'",null).toString());
					if(isRecHisVersion==1){
					this.addHistoryVersion(formData, activityName, mBizId);
					}
				}
				catch(Exception e)
				{
					TraceHelper.logErrorWithStackTrace(log, e);
				}
				
				
				
			}
			String sql="";
			MFUser user = MFormContext.getUser();
			user.getUserName();
            //新闻公告
            this.saveNewsAndNotice(formData,2);
			
			//流程激活后，触发动作,
			String formDid=(String)paramMap.get("formId");//获取表单id
			
			if(formDid!=null&&formDid.trim().length()>0){
				FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid);
	            List<FormTrigger> triggers = null;
	            if(subModel !=null){
	                triggers = subModel.getTriggers();
	            }
	            if(triggers!=null&&triggers.size()>0){
	            	boolean isExedBeforeControl=false;//变更事件是否执行标记
	            	for(FormTrigger trigger :triggers)
					{
	      		        //判断触发条件是否成立
	      		        ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
	      		        String firstCondition = trigger.getFirstCondition();
	      		        String firstConditionValue = expressionHelper.getConditionResult(firstCondition);
	      		        Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
	      		        
	      		        //必须满足condition条件后才执行触发动作
	      		        if(!flag){
	      		        	continue;
	      		        }
	      		        
	      		        //流程激活后触发
	        			if(trigger.getStatus()==0&&trigger.getEventPoint()==0 && !"true".equals(trigger.getBeforeControl())&&flag){//流程激活后触发规则
	        				if(trigger.getEventType()==0){//触发流程
	        					FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	        					flowtrigger.dealWith(trigger);
	        					
	        				} else if (trigger.getEventType() == 1) {//触发消息
	        					MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	        					messagetrigger.messageExcute(trigger);

	        				} else if (trigger.getEventType() == 2) {//触发数据
	        					if("add".equals(trigger.getOperateType())){
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.messageExcute(trigger,title);		
	        					} else if ("update".equals(trigger.getOperateType())) {
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.updateMessageExcute(trigger,title);	
	        					} else if("addRepeat".equals(trigger.getOperateType())){
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.addRepeatData(trigger,title);
	        					}
	        				}
	        			}
	        			//流程结束时触发
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==3 && !"true".equals(trigger.getBeforeControl())&&flag){//流程结束时触发规则
	 		        		boolean isProcessEnd=false;
	 		        		ProcessInstance procIns = getExecutionService().getProcessInsById(piid);
	 		        		if(procIns.getStatus().getValue()==3){
	      		        		if(trigger.getEventType()==0){//触发流程
	      		        			FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	      		        			flowtrigger.dealWith(trigger);
	      		        		
	      		        		}
	      		        		else if (trigger.getEventType() == 1) {//触发消息
	      		        			MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	      		        			messagetrigger.messageExcute(trigger);
	      		        			
	      		        		} else if (trigger.getEventType() == 2) {
	      		        			if("add".equals(trigger.getOperateType())){
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.messageExcute(trigger,title);			
	      		        			} else if ("update".equals(trigger.getOperateType())) {
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.updateMessageExcute(trigger,title);	
	      		        			} else if("addRepeat".equals(trigger.getOperateType())){
	      		        				DataTriggerHelper datatrigger = new DataTriggerHelper();
	      		        				datatrigger.addRepeatData(trigger,title);
	      		        			}
	      		        		}
	      		        	}
	        			 }
	        			 //数据插入后触发，数据插入一次，触发一次
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==2){
	        				List<FormVariable> vars = subModel.getFormVariables();
	                		for(FormVariable variable:vars){
	                			if("DataObject".equals(variable.getType())){
	                				DataObject obj = (DataObject)context.getExternalContext().getRequestMap().get(variable.getId());
	                				if(obj.getType().getProperty("mStatus")!=null && obj.getInt("mStatus")==0 && (flag) && ( flag == null ?  false:  flag )){
	                					if(trigger.getEventType()==0){//唤醒流程
	                						FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	                						flowtrigger.dealWith(trigger);
	                						obj.setInt("mStatus", 1);
	                					}
	                					else if (trigger.getEventType() == 1) {//发消息
	                						MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	                						messagetrigger.messageExcute(trigger);
	                						obj.setInt("mStatus", 1);
	                					}else if (trigger.getEventType() == 2) {
	                						if("add".equals(trigger.getOperateType())){
	                							DataTriggerHelper datatrigger = new DataTriggerHelper();
	                							datatrigger.messageExcute(trigger,title);			
	                						} else if ("update".equals(trigger.getOperateType())) {
	                							DataTriggerHelper datatrigger = new DataTriggerHelper();
	                							datatrigger.updateMessageExcute(trigger,title);	
	        		        				} else if("addRepeat".equals(trigger.getOperateType())){
	        		        					DataTriggerHelper datatrigger = new DataTriggerHelper();
	        		        					datatrigger.addRepeatData(trigger,title);
	                						}
                				         obj.setInt("mStatus", 1);
                				         }
	                						
	                				}
	                			}
	                			
	                		}
	        			 }
	        			 
	        			 if(trigger.getStatus()==0&&trigger.getEventPoint()==4){//条件成立时触发
	        				 			 if (flag && flag != null) {
	                		if(trigger.getEventType()==0){//唤醒流程
	            				FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	            				flowtrigger.dealWith(trigger);
	            			}
	            			else if (trigger.getEventType() == 1) {//发消息
	            				MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
	            				messagetrigger.messageExcute(trigger);
	            			}else if (trigger.getEventType() == 2) {
	            				if("add".equals(trigger.getOperateType())){
	            					DataTriggerHelper datatrigger = new DataTriggerHelper();
	            					datatrigger.messageExcute(trigger,title);			
	        					} else if ("update".equals(trigger.getOperateType())) {
	        						DataTriggerHelper datatrigger = new DataTriggerHelper();
	        						datatrigger.updateMessageExcute(trigger,title);	
	        		        	} else if("addRepeat".equals(trigger.getOperateType())){
	        		        					DataTriggerHelper datatrigger = new DataTriggerHelper();
	        		        					datatrigger.addRepeatData(trigger,title);
	            				}
	         				}
	                			
	            		}
	        			 }
	        			 //表单变更前触发规则
	        			 if("true".equals(trigger.getBeforeControl())&&!isExedBeforeControl){
	        				try{
	        					trigger.getTargetFormId();
	        					BeforeControlHelper helper2 = new BeforeControlHelper();
	        					helper2.beforeControlExcute(trigger, title);	
	        				}catch(Exception e){
	        					String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
	        					if(errorInfo != null && errorInfo.trim().length() > 0){
	        						MessageHelper msgHelper = new MessageHelper();
	        						msgHelper.sendWarnMsgToSelf(formData.getString("title") + " " + errorInfo + " 请与管理员联系!");
	        					}
	    					}	
	        			 }
					}
	            }
			}
			
			// 设置流程过期时间
          ProcessInstance proIns = service.getProcessInsById(piid);
          Timestamp expiredTime = proIns.getExpiredDate();
          if(expiredTime != null){
        	  formData.setDate("processExpiredTime", expiredTime);
          }
          if(proIns.getStatus().getValue()==3)
          {
		           formData.set("flowStatus", 3);
		           formData.set("completedTime", new Timestamp(
							System.currentTimeMillis()));
		           dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='"+escapeLiteral(mBizId)+"'", null);
          }
		//触发事件后提交数据表更改
					 DataAuditHelper.executeAudit();
					String isFromMobile1 = MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestParameterMap().get("isFromMobile");
					if(isFromMobile1 !=null && "true".equals(isFromMobile1)){
						toolMgr.outputData("true");    		
	            	}else{
	    				context.getExternalContext().getRequestMap().put("result","true");
	    			}	
					
		}
		catch (Exception e)
		{
			String isFromMobile1 = MFacesContext.getCurrentInstance().getExternalContext()
			.getRequestParameterMap().get("isFromMobile");
			if(isFromMobile1 !=null && "true".equals(isFromMobile1)){
				toolMgr.outputData("false");    		
        	}else{
				context.getExternalContext().getRequestMap().put("result", "false");
			}	
			TraceHelper.logErrorWithStackTrace(log, e);
		   e.printStackTrace();
		}
	}

	
	/**
	 * 归档到平台档案柜中
	 * 
	 * @param templateId 模板id
	 * @param mFlowBizId 流程id
	 * @param mainType 档案类型
	 */
	private void archivingFile(String templateId,String mFlowBizId,int mainType)
	{
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		//找到模板设置信息，是否自动归档
		DataObject template = ds.load("office.document.common.DocTemplateBO", templateId);
		if(template != null)//是否找到模板
		{
			//是否设置自动归档
			String position = template.getString("position");
			if(position != null && position.trim().length() > 0){
				//判断文献自动归档目录是否存在
				DataObject archivePosition = ds.load("office.archive.document.ArchiveInsInfo",position);
				DataObject arcTypePosition = ds.load("office.archive.document.ArciveType",position);
				if(archivePosition != null||arcTypePosition != null)
				{
				    //查找流程的基本信息	
					DataObject flow = ds.load("office.flow.MoFlowBizInfo", mFlowBizId);
					if(flow != null){
						
						String title = flow.getString("title");
						flow.getInt("subType");
						String uuid = UUID.randomUUID().toString();
						//获取档案的最大索引号
						String hql = "select max(cOrder) from office.archive.document.ArchiveInsInfo";
						Object orderObj = ds.queryObject(hql, null);
						int index = 0;
						if(orderObj != null){
							index = Integer.valueOf(String.valueOf(orderObj));
						}
						
						MFUser curUser=MFormContext.getUser();
						String userId= curUser.getUserId();
						DataObject data = CommonServiceHelper.createDataObject("office.archive.document.ArchiveInsInfo");
						data.set("archiveName",title);
						data.set("uuid", uuid);
						data.set("parentId", position);
						data.set("relativeArcId", mFlowBizId);
						data.set("type", 1);
						data.set("archiveType", 3);
						data.set("status", 1);
						data.set("creatorId",userId);
						data.set("createDate", new Timestamp((new Date()).getTime()));
						data.set("downLoadTimes", 0);//下载次数	
						data.set("collectTimes", 0);//收藏次数
						data.set("recTimes",0);//推荐次数
						data.set("readTimes", 0);//阅读次数
						data.set("mainType",2);
						data.set("deleteFlag",0); //0 未删除
						data.set("subType",mainType);//档案分类
						
						//LINK地址
						String piid = MFormContext.getParameter("piid");
						String pdid = MFormContext.getParameter("pdid");
						String adid = MFormContext.getParameter("adid");
						
						//拼接当前档案的LINK参数
						new StringBuilder("&pdid=")
						.append(pdid).append("&adid=").append(adid)
						.append("&piid=").append(piid)
						.toString();
						
						//设置当前档案的顺序
						data.set("cOrder", ++index);//是在所有档案顺序中的序号，不是当前目录中的序号
						ds.save(data);
					}
				}
			}
		}
	}
	

    private void saveToArchiveInfo(String parentId, String mFlowBizId,
        int type, int subType, DataObject formData, Task task) {
        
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
            sqlFile =
                    "insert into MO_ARCHIVE_FILE (C_UUID,C_FILE_NAME,C_FILE_CONTENT,C_FILE_SIZE,C_FILE_TYPE,C_RELATIVE,C_oeder,C_CREATED_DATE,C_RELATIVE_TPE) " + "select M_FLOW_BIZ_ID,C_FILE_NAME,C_FILE_CONTENT,C_FILE_SIZE,C_FILE_TYPE,'" + escapeLiteral(mFlowBizId) + "',C_ORDER,C_CREATED_DATE,C_TYPE from MO_FILE where M_FLOW_BIZ_ID = '" + escapeLiteral(mFlowBizId) + "'";
            sqlDoc =
                    "insert into MO_ARCHIVE_DOC (C_UUID,C_MBIZ_ID,C_CONTENT,C_HIS_VER_FLAG,C_CREATOR_ID,C_CREATE_DATE,C_MODIFOR_ID,C_LAST_MODIFY_DATE) " + "select C_PROC_INS_UUID,'" + escapeLiteral(mFlowBizId) + "',C_CONTENT,C_HIS_VER_FLAG,C_CREATOR_ID,C_CREATED_DATE,C_MODIFIER_ID,C_LAST_MODIFY_DATE from MO_DOC where C_PROC_INS_UUID = '" + escapeLiteral(mFlowBizId) + "'";
            String MaxObjHql="from office.archive.document.ArchiveInsInfo where cOrder=(select max(cOrder) from office.archive.document.ArchiveInsInfo)";
            DataObject maxObj=(DataObject)dataService.queryObject(MaxObjHql, null);
            int curIndex=0;
            if(maxObj!=null){
                int maxIndex=maxObj.getInt("cOrder");
                curIndex=maxIndex+1;
            }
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
                String read = formData.getString("read");
                if(read!=null&&read.trim().length()>0){
                    notice.setBoolean("read", true);
                }
                if(hasInArchive){
                    notice.setInt("isFilePosition", 1);
                }else{
                    notice.setInt("isFilePosition", 0);
                }
                dataService.update(notice); 
                sqlFile =
                        "replace into mo_notice_file (c_uuid,c_file_name,c_file_size,c_file_type,c_content,c_biz_id,c_created_date) " + "select C_UUID,C_FILE_NAME,C_FILE_SIZE,C_FILE_TYPE,C_FILE_CONTENT,'" + escapeLiteral(mFlowBizId) + "',C_CREATED_DATE from MO_FILE where M_FLOW_BIZ_ID = '" + escapeLiteral(mFlowBizId) + "'";
                dataService.executeSql(sqlFile, null, null);
                copyFile(type, subType, mFlowBizId);
                break;
            }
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
                 String read = formData.getString("read");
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
                              "replace into mo_news_image (c_uuid,c_image_name,c_size,c_type,c_mbiz_id) " + "select C_UUID,C_FILE_NAME,C_FILE_SIZE,C_FILE_TYPE,'" + escapeLiteral(mFlowBizId) + "' from MO_FILE where M_FLOW_BIZ_ID = '" + escapeLiteral(mFlowBizId) + "'";
                dataService.executeSql(sqlFile, null, null);
                copyFile(type, subType, mFlowBizId);
                break;
            }
            // 其他 subType 继续执行调查问卷的处理
        case 4://调查问卷
            String uuid =formData.getString("uuid");
            String sqlForm = "from comprehensive.survery.surverymodule.SurveryInfoBo where mBizId='"+uuid+"'";
            DataObject invesInfo =dataService.load("comprehensive.survery.surverymodule.SurveryInfoBo", uuid);
            if (null != invesInfo) {
                invesInfo.setDate("startTime", new Date());
                invesInfo.setInt("status", 1);
                
                invesInfo.setInt("isOverInves", 0);
            }
            dataService.saveOrUpdate(invesInfo);
            copyFile(type, subType, mFlowBizId);
            break;
        }
       
    }
    private void copyFile(int type, int subType, String flowBizId){
        MFormProperties properties=MFormContext.getFormProperties();
        String originalPath="";
        if(properties!=null){
            String filePath=properties.getFileUploadPath();
            if (filePath != null&&filePath.trim().length()>0) {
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
                String hql="from office.common.attach.FileBO where mFlowBizId = '" + escapeLiteral(flowBizId) + "'";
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
            if(!originalPath.endsWith("/")){
                originalPath=originalPath+"/";
            }
           
            byte[] buffer = new byte[1024];    
            int byteread = 0;
            try {
                if(copyFiles != null && copyFiles.size() > 0){
                    for(File file : copyFiles){
                        FileInputStream in = new FileInputStream(file);
                        String name = file.getName();
                        FileOutputStream out = null;
                    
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

    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        return sdf.format(date);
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
        String sql="update wf_ins_task set EXATTRIBUTEB='1' where TASK_IID='" + escapeLiteral(taskId) + "' and  (exattributeb is null or exattributeb='') ";
        dataService.executeSql(sql, null, null);
       
        String startId =
            (String)dataService.queryValue("select starterId from office.flow.MoFlowBizInfo where uuid='" +
                                           escapeLiteral(mFlowBizId) + "'", null);
        List userIds=new ArrayList();
        userIds.add(startId);
        Map map=service.getIdentityService().getUserIdAndNameMap(userIds);
        String starterName = (String)map.get(startId);
        MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("starterName",
                                                                                    starterName);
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
            isSupportFlow = templ.getInt("isSupportFlow");
            int wordType = templ.getInt("wordType");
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
                      String codeAndName=availOperation+":"+authorName+";"+image;
                      operationMap.add(codeAndName);
                }
            }
        }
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
    


	
	/**
	 * 提交当前任务：保存表单数据，完成任务，执行触发器、存档、跟踪及消息通知
	 * 
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	public void submitTask() throws Throwable {
		Timestamp curTime = new Timestamp(System.currentTimeMillis());
		try {
			MFacesContext context = MFacesContext.getCurrentInstance();
			Map paramMap = context.getExternalContext().getRequestParameterMap();
			//退回操作单独处理
			String result = (String) paramMap.get("radioGroup001");
			if (result != null && "3".equals(result)) {
				gobackByReject();
				context.getExternalContext().getRequestMap().put("result",
						"true");
				return;
			}
			DataService dataService = (DataService) MFormContext
					.getService("DataService");

			DataObject commentObj = (DataObject) MFormContext
					.getRequestAttribute("commentObj");
			String parentId = (String) paramMap.get("parentId");
			String mFlowBizId = (String) paramMap.get("mFlowBizId");//获取业务唯一性ID
			String plateId = (String) paramMap.get("plateId");//获取处理单模版ID

			String content = (String) paramMap.get("content");
			String title = (String) paramMap.get("p_title");
			DataObject formData = null;
			FormModel model = (FormModel) context.getExternalContext()
					.getRequestMap().get(ActionConstants.FORM_MODEL);

			List<FormVariable> variables = model.getFormVariables();
			Object data = null;
			String entityName = "";
            DataObject flowBizInfo = null; //流程处理信息实体
			for (FormVariable variable : variables) {
				if(variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType())){
					dataService.flush(entityName);
					entityName = variable.getEntity();
					flowBizInfo = dataService.load(entityName, mFlowBizId);
				}
				else if(variable.getId().equals("surveryInfoBoEntityVar")){
					//保存调查信息表和授权表信息
					Object formVarObj = context.getExternalContext().getRequestMap().get(variable.getId());
					if(formVarObj != null && formVarObj instanceof DataObject){
						DataObject surveyInfoObj = (DataObject) formVarObj;  
						String mBizId = surveyInfoObj.getString("mBizId");
						dataService.saveOrUpdate(surveyInfoObj);
						//删除之前的授权信息
						String deleteAuthHql = "delete from "
		                        + "comprehensive.officesupplies.suppliesmodule.AuthorityBO"
		                        + " where mBizId=?";
						dataService.executeDelete(deleteAuthHql, new Object[] { mBizId });
						String authIds = surveyInfoObj.getString("areaId");//多个授权信息的逗号分隔
						List<DataObject> authList = CommonHelper.getSecInfoList(mBizId,
								authIds, "comprehensive.officesupplies.suppliesmodule.AuthorityBO");
						if(authList != null && authList.size() > 0){
							dataService.saveOrUpdateBatch(authList);
						}
					}
				}
			}
			String viewFlag = MFormContext.getParameter("matrix_view_flag");
			if(flowBizInfo != null &&(viewFlag == null || viewFlag.trim().length() == 0 || "false".equalsIgnoreCase(viewFlag))){		
				for (FormVariable variable : variables) {
					//获取表单中所有的DateObject,更新mBizId属性后保存
            		if (variable.getId().endsWith("EntityVar")
        					&& "DataObject".equals(variable.getType()) && !variable.getId().equals("surveryInfoBoEntityVar")) {
                            
        				data = context.getExternalContext().getRequestMap()
        						.get(variable.getId());
        				if (data != null) {
        					if (data instanceof DataObject) {
        						formData = (DataObject) data;
        					}
							
							//type为1时处理文件编号
							if (flowBizInfo.getInt("type") ==1) {
                            	//获取docNumber所在的组件
								if(model != null){
									MUIComponent docNumberCom = FacesUtils
									.findComponentById(model.getViewRoot(),
											"docNumber");
									//发文字号可编辑时自动生成
									if (docNumberCom != null
											&& RenderKitUtils
													.canEditableCurrentComponent(
															context, docNumberCom)) {
										generateDocNumber(mFlowBizId,
												"docNumber", formData);
									}
									//内部编号可编辑时自动生成
									MUIComponent innerNumberCom = FacesUtils
									.findComponentById(model.getViewRoot(),
											"internalNumber");
                                   
									if (innerNumberCom != null
											&& RenderKitUtils
													.canEditableCurrentComponent(
															context, innerNumberCom)) {
										generateDocNumber(mFlowBizId,
												"internalNumber", formData);
									}
								}
								
								String authId = MFormContext.getParameter("authId");//获取审批授权组ID
								
								StringBuffer authHql = new StringBuffer(); 
								//查询审批授权组
								authHql.append("from ")
								.append("office.document.support.ProcessAuthorizationGroup")
								.append(" where uuid=?").toString();
								
								DataObject authObj = (DataObject) dataService.queryObject(authHql.toString(), new Object[] { authId });
								if(authObj != null){
									String advCode = authObj.getString("advCode");  //审批条件码集合，逗号分隔
									if(advCode != null && advCode.trim().length() > 0){
										String[] advCodes = advCode.split(",");
										for (int i = 0; i < advCodes.length; i++){
											//条件码为38时标记发文日期
											if(!"35".equals(advCodes[i]) && !"36".equals(advCodes[i]) && !"37".equals(advCodes[i])
													&& "38".equals(advCodes[i])){
												formData.set("issueDate", new Timestamp(new Date().getTime()));
											}
										}
									}
								}
                                
							}
							
							String mBizId = formData.getString("mBizId");
							if(mBizId == null || "".equals(mBizId)){
								formData.set("mBizId", mFlowBizId);
							}
							dataService.saveOrUpdate(formData);
							
        				}
        			
        			} 
            		if (variable.getId().endsWith("AllListVar")
        					&& "List".equals(variable.getType()))
            		{
            			
            			//获取当前阶段
            			int curPhase = MFormContext.getPhaseId();

        				if(curPhase == 4 || curPhase == 5){
        					 model.getViewRoot();
        					 String entityId = variable.getEntity().substring(variable.getEntity().lastIndexOf(".") + 1);
        					 String editListRow = entityId + "EditListD_rowCount"; 
        					 String editListRowVal = MFormContext.getParameter(editListRow);
        					 boolean hasRendered = false;//记录当前Section是否渲染
        					 if(editListRowVal != null && editListRowVal.trim().length() > 0){
        						 hasRendered = true;
        					 }
        					 else{
        						 editListRow =  entityId + "REditList_rowCount";
        						 editListRowVal = MFormContext.getParameter(editListRow);	
        						 if(editListRowVal != null && editListRowVal.trim().length() > 0){
            						 hasRendered = true;
            					 }
        					 }
        					 
        					 if(hasRendered){
        						 String formVarId = variable.getId();
        						 //如果mFlowBizId不为空并且只处理AllList情况
        						 if(mFlowBizId != null && mFlowBizId.trim().length() > 0 && formVarId.endsWith("AllListVar")){
        							StringBuilder commonHql = new StringBuilder();
									commonHql.append("delete from ").append(variable.getEntity());
									commonHql.append(" where ").append(
											 "rBizId").append("=?");
									
									dataService.executeDelete(commonHql.toString(),
											new Object[] { mFlowBizId });
        						 }
		            			data = context.getExternalContext().getRequestMap()
				    					.get(variable.getId());
				    				
				    				if(data instanceof List ){
				    					List<DataObject> list = (List)data;
				    					if(list != null && list.size() > 0){
				    						for(int i = 0; i < list.size(); i++){
				    							DataObject obj = list.get(i);
				    							if(obj.getType().getProperty("cOrder") != null){
				    								obj.set("cOrder", i);
				    							}
				    						}
				    					}
				    					dataService.saveOrUpdateBatch(list);
				    				}
        					 }
        				}
        				
        			}else if (variable.getId().endsWith("DelListV")
        					&& "List".equals(variable.getType())
        					) {
        				data = context.getExternalContext().getRequestMap()
    					.get(variable.getId());
				
    					if(data instanceof List ){
    						dataService.deleteBatch((List)data);
    					}
        			}
            		
					if(variable.getId().equals("ckeditor")){
			    		DataObject dataObject = DataObjectHelper.getDataObjectOfEntity("office.document.common.ProcessDoc");
			    	    dataObject.setString("mBizId", mFlowBizId);   
			    	    String ckeditorContent=(String)paramMap.get("ckeditorContent");
			            byte[] bytes = ckeditorContent.getBytes();
			    	    dataObject.set("content", bytes);
			    	    dataObject.set("modifierId", MFormContext.getUser().getUserId());
			    	    dataObject.set("lastModifyDate", new Timestamp(System.currentTimeMillis()));
						dataService.saveOrUpdate(dataObject);
					}
				}
			}

			MFExecutionService service = getExecutionService();

			String formDefId = (String) paramMap.get("formId");
			List<FormTrigger> triggers = new ArrayList<FormTrigger>();
			FormModel subModel = null;
			String pdid = (String) paramMap.get("pdid");
			if (formDefId != null && formDefId.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDefId);

				if (subModel != null) {
					triggers = subModel.getTriggers();
				}
			}

			String taskId = (String) paramMap.get("taskId");
			String piid = (String) paramMap.get("piid");
			String adid = (String) paramMap.get("adid");
			String ptid = (String) paramMap.get("ptid");
			String aiid = (String) paramMap.get("aiid");
			HumanTaskMgr taskMgr = (HumanTaskMgr) MFormContext
					.getService("HumanTaskMgr"); //获取人工任务管理服务

			String transitionId = null; //流转ID
			String owners = null; //下一处理人ID（组或用户）
			String transitionAndOwnersObject = (String) paramMap.get("transitionAndOwner"); //获取提交单据控制页面选择的流程信息
			
			StringBuffer transitionsIds=new StringBuffer();
			if (transitionAndOwnersObject != null && transitionAndOwnersObject.trim().length() > 0) {
				Gson gson = new Gson();
				Map transitionAndOwnerIds = gson.fromJson(transitionAndOwnersObject, Map.class);
				Map transitionAndOwners = new HashMap();
				String tranId = "";
				PotentialOwners ownerObj = null;
				
				Iterator iter = transitionAndOwnerIds.keySet().iterator();
				while (iter.hasNext()) {
					tranId = (String) iter.next();
					
					if(transitionsIds.length()>0){
						transitionsIds.append(";");
					}
					transitionsIds.append(tranId);
					
					ownerObj = new PotentialOwners(); //人员
					Object ownerIds = transitionAndOwnerIds.get(tranId);
					if (ownerIds instanceof String) { //如果类型是字符串
						if (ownerIds != null
								&& ownerIds.toString().trim().length() > 0) {
							if (((String) ownerIds).indexOf(",") > 0) { 
								String[] ids = ((String) ownerIds).split(",");
								for (int i = 0; i < ids.length; i++) {
									String id = ids[i];
									if (id != null && id.trim().length() > 0) {
										ownerObj.addUser(id);
									}
								}
							} else {
								ownerObj.addUser(ownerIds.toString());
							}
						}
					} else if (ownerIds instanceof List) { //如果类型是列表
						if (((List) ownerIds).size() > 0) {
							List list = (List) ownerIds;
							Iterator ownerListIter = list.iterator();
							while (ownerListIter.hasNext()) {
								String id = (String) ownerListIter.next();
								ownerObj.addUser(id); //添加处理人ID
							}
						}
					}
					transitionAndOwners.put(tranId, ownerObj);
				}

				try {
					taskMgr.claimTask(taskId); //将人工任务放入当前人任务列表
					if (transitionAndOwners.size() == 1) {
                        List transitions = service.getAvailableTransitionsOfAct(piid, ptid, adid, null); //获取当前节点可用的流转
						if(transitions.size() != 1){
							String tdid = (String) transitionAndOwners.keySet().iterator().next();
							boolean isInOutTransitions = false;
							Iterator transitionIter = transitions.iterator();
							while(transitionIter.hasNext()){
								BasicAvailableTransition transition = (BasicAvailableTransition) transitionIter.next();
								if(tdid.equals(transition.getTdid())){
									isInOutTransitions = true;
									break;
								}
							}

							if(isInOutTransitions){
								service.completeTask(taskId, tdid, (PotentialOwners) transitionAndOwners
										.get(tdid));
							}else{
								service.completeTask(taskId, transitionAndOwners);
							}
						}else{
							// multiple choice that only has one choice
							PotentialOwners potentialOwners = (PotentialOwners) transitionAndOwners.values().iterator().next();
							service.completeTask(taskId, tranId, potentialOwners);
						}
					} else if(transitionAndOwners.size() > 1){
						service.completeTask(taskId, transitionAndOwners);
					} else {
						service.completeTask(taskId, tranId, ownerObj);
					}
					
					FlowBizConcurrentHelper helper = new FlowBizConcurrentHelper();
					FlowBizConcurrentHelper.clearCurrentInfo(piid);
					
					MessageHelper.deleteMsgsByTaskId(taskId);
					Object info = MFormContext.getRequestAttribute("matrixErrorInfo");
					if ("WF_INVALID_INSTANCE_STATUS".equals(info)) {
						return;
					}

				} catch (MFException e) {
					context.getExternalContext().getRequestMap().put("result", "false");
					TraceHelper.logErrorWithStackTrace(log, e);
					return;
				}
			} else {
				try {
					String dbType = MFORMCONTEXT.getFormProperties().getDbType();

					int status = 0;
					if ("MySql".equalsIgnoreCase(dbType)) {
						status = (Integer) dataService.querySqlValue("select status from wf_ins_task where task_iid=?",
								new Object[] { taskId },null);
					} else {
						BigDecimal big = (BigDecimal) dataService.querySqlValue("select status from wf_ins_task where task_iid=?",
								new Object[] { taskId },null);
						status = com.gallarel.client.foundation.common.CommonUtil.bigDecimalToInt(big);
					}

					if (status == 3) {
						return;
					}

					taskMgr.claimTask(taskId); //添加到任务管理
					service.completeTask(taskId);
					
					FlowBizConcurrentHelper helper = new FlowBizConcurrentHelper();
					FlowBizConcurrentHelper.clearCurrentInfo(piid);
					
					MessageHelper.deleteMsgsByTaskId(taskId);

				} catch (MFException e) {
					context.getExternalContext().getRequestMap().put("result", "false");
					TraceHelper.logErrorWithStackTrace(log, e);
					return;
				}
			}

			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			WorkflowProcess process = templateQueryStore.getProcessTempl(ptid,
					DBHelper.getConnection());

			if (adid.equals(process.getStartActivityDID())
					&& formDefId != null && formDefId.trim().length() > 0) {
				subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDefId);
				if (subModel != null) {
                    triggers = subModel.getTriggers();
					for (FormTrigger trigger : triggers) {
						if("true".equals(trigger.getBeforeControl())){
				    		String targetDataSet =  trigger.getTargetFormId();
				    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
							beforeHelper.beforeControlExcute(trigger,title);
				    	}
					}
				}
			}

			MFExecutionService executionService = (MFExecutionService) SessionContextHolder
					.getSession().getAttribute("ExecutionService");
			ActivityInstance activityIns = executionService
					.getActivityInsById(aiid);
			
			Activity activityTmpl = templateQueryStore.getActivityTempl(activityIns.getPtid(),
					activityIns.getAdid(), DBHelper.getConnection());
			
			//查询当前节点属性
			boolean isViewItem = false;
			String authItemId = activityTmpl.getAuthItemId();
			String authItemId1 = "4028846f5a6a1a50015a6d9c1f8705e8";
			String authItemId2 = "4028846f596f9ce60159784f153c001a";
			if(authItemId1.equals(authItemId) || authItemId2.equals(authItemId)){
				isViewItem = true;
			}
			//节点为审批通过节点时更新审批状态
			if(activityTmpl.isProcessPass()){
				String approveStatus = (String) paramMap.get("radioGroup001");
				if("2".equals(approveStatus)){
					flowBizInfo.set("approveStatus", 1);
				}else if("3".equals(approveStatus)){
					flowBizInfo.set("approveStatus", 0);
				}
			}
			
			
			//单据提交异常时提示当前用户
			String errorInfo = (String) SessionContextHolder.getRequest().getAttribute("errorInfo");
			if(errorInfo != null && errorInfo.trim().length() > 0 ){
				MessageHelper msgHelper = new MessageHelper();
				msgHelper.sendWarnMsgToSelf(title+ " " + errorInfo + " 请与管理员联系!");
			}
			
			
			ProcessInstance proIns = service.getProcessInsById(piid);
			Date startTime = flowBizInfo.getDate("startTime");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);  
			long startMillis = calendar.getTime().getTime();
			String calenderId = "calendar";
			long workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis), new Timestamp(System.currentTimeMillis()));  
			
			Timestamp expiredDate = activityIns.getExpiredDate();
			if(expiredDate != null){//计算处理过期时间
				if(new Timestamp(System.currentTimeMillis()).after(expiredDate)){
					long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, expiredDate, new Timestamp(System.currentTimeMillis()));
					String sql  = "update wf_ins_activity set WORK_DURATION=" + workDuration + ",EXATTRIBUTEH='" + overDuration + "' where ACTIVITY_INS_ID=?";
					dataService.executeSql(sql, new Object[] { aiid }, null );  
				}
			}else{
				String sql  = "update wf_ins_activity set WORK_DURATION=" + workDuration +" where ACTIVITY_INS_ID=?";
				dataService.executeSql(sql, new Object[] { aiid }, null ); 
			}
			
			//存储审核日志
			if(taskId != null && taskId.trim().length() > 0 ){
				Task task = service.getTaskById(taskId);
				AuditInfoHelper ah = new AuditInfoHelper();	
				
				if(transitionsIds!=null && transitionsIds.length() >0){
					ah.saveAudit("提交 " + task.getActivityName() + " " + task.getDesc() + " 任务成功,选择流转:" +transitionsIds);
				}else{
					ah.saveAudit("提交 " + task.getActivityName() + " " + task.getDesc() + " 任务成功");
				}
				
				   
				String commentInfo = (String) paramMap.get("right_inputTextArea001");
				String attitude = (String) paramMap.get("radioGroup001");
				
				boolean isSelf = true;
				if(task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2 ){
					isSelf = false;
				}
				saveComment(task.getPiid(),task.getAiid(),task.getAdid(),task.getActivityName(),commentInfo,true,attitude,isSelf);
					
				
				//判断是否需要存储历史版本
                if(flowBizInfo.getInt("type") == 1){
                	int isRecHisVersion = Integer.parseInt(
                			dataService.queryValue("select isRecHisVersion from office.document.common.DocTemplateBO where mBizId=?",new Object[] { plateId }).toString());
                	if (isRecHisVersion == 1) {
                		addHistoryVersion(flowBizInfo, task.getActivityName(), mFlowBizId);
					}
                }
                
                
			}
			
			String isTrack = (String) paramMap.get("right_checkBox001");
			String isPosition = (String) paramMap.get("right_checkBox002");
			
			//存档判断
			Boolean hasInArchive = isArchiveFile(mFlowBizId);
            int insType = flowBizInfo.getInt("type");
			if(isPosition != null && isPosition.trim().length() > 0 && !hasInArchive){
				archivingFile(plateId, mFlowBizId, insType);
				hasInArchive = true; //存档完毕，不需要另处理存档信息
			}
			
			
			if(isTrack != null && isTrack.trim().length() > 0){
				StringBuilder inBuffer = new StringBuilder();						
			    inBuffer.append("from ").append(
			    		"office.flow.TrackInfoBO");	
			    inBuffer.append(" where ").append(
			    		"trackerId").append("=?")
			    		.append(" and piid =?");
			    DataObject trackInfo = (DataObject) dataService.queryObject(inBuffer.toString(),
			    		new Object[] { MFormContext.getUser().getUserId(), piid });
			    if(trackInfo == null){
			    	DataObject dobj = DataObjectHelper.getDataObjectOfEntity("office.flow.TrackInfoBO");
					String uuid = UUID.randomUUID().toString();
					dobj.set("uuid", uuid);
					dobj.set("mFlowBizId", mFlowBizId);
					dobj.set("piid", piid);
					dobj.set("trackEvent", flowBizInfo.getString("title"));
					dobj.set("trackerId", MFormContext.getUser().getUserId());
					dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
					dataService.save(dobj);
			    }else{
			    	String uuid = trackInfo.getString("uuid");
			    	DataObject dobj = dataService.load("office.flow.TrackInfoBO", uuid);
			    	dobj.set("createDate", new Timestamp(System.currentTimeMillis()));
			    	dataService.update(dobj);
			    }
				
			}
	
		
			
			//流程已完成时的处理
			if (proIns.getStatus().getValue() == 3 && !isViewItem) {
				 //删除功能跟踪
				 dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId=?", new Object[] { mFlowBizId });
				
			    //判断是否需要存档
			    if(!hasInArchive){ //如没有存档信息，才需要另处理存档信息						
					archivingFile(plateId, mFlowBizId, insType);
					hasInArchive = true; //存档完毕，不需要另处理存档信息
				}
				
				//设置处理单状态为已完成				
				flowBizInfo.set("flowStatus", 3);  //流程状态为已完成
				flowBizInfo.set("completedTime", new Timestamp(System.currentTimeMillis())); //设置流程结束时间
				workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis),  
						new Timestamp(System.currentTimeMillis()));
				flowBizInfo.set("workDuration", workDuration);
				//如果流程已过期，则记录流程超时工时
				Date processExpiredTime = flowBizInfo.getDate("processExpiredTime");
				if(processExpiredTime!= null && new Timestamp(System.currentTimeMillis()).after(processExpiredTime)){ 
					calendar.setTime(processExpiredTime);
					long expiredMillis = calendar.getTime().getTime();
					long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(expiredMillis), 
							new Timestamp(System.currentTimeMillis()));
					flowBizInfo.set("overDuration", overDuration);
				}
			    saveBizInfo(flowBizInfo);
				
				int subType = flowBizInfo.getInt("subType");
				Task task = null;
				if(taskId != null && taskId.trim().length() > 0 ){
					task = service.getTaskById(taskId);
				}
				if(insType == 2 || (insType == 3 && (subType == 1 || subType == 2 || subType == 4)) || insType == 4){
					saveToArchiveInfo(parentId, mFlowBizId, insType, subType, flowBizInfo, task);
				}	
				
				if (formData != null) {
					formData.setInt("mStatus", 3);
				}
				//预约车辆的结束处理
				if(flowBizInfo.getInt("type") == 3&&flowBizInfo.getInt("subType") == 3){
					String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='3' where mBizId =?";
					dataService.executeUpdate(hql, new Object[] { mFlowBizId });  
				}
				
				//执行表单触发器
				if(triggers != null && triggers.size() > 0){
			    	
			    	for(FormTrigger trigger : triggers){
			    		
			    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
			    		String firstCondition =  trigger.getFirstCondition();
				    	String firstConditionValue;
						firstConditionValue = expressionHelper.getConditionResult(firstCondition);
						Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
			    		
				    	//条件不满足时跳过
			        	if(!flag){
				    		continue;
				    	}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 3 && !("true".equals(trigger.getBeforeControl()))){
		                    	if(trigger.getEventType() == 1){
		                    		//消息触发
		                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    		messagetrigger.messageExcute(trigger);
		                    		
		                    	}else if(trigger.getEventType() == 0){
		                    		//流程触发
		                    		FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                    		flowtrigger.dealWith(trigger);
		                    		
		                    	}else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    	}
		                    }
			    			
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
			    			//判断表单中所有的DateObject
						    List<FormVariable> vars = subModel.getFormVariables();
						    for (FormVariable variable : vars) {
							    if ("DataObject".equals(variable.getType())) {
							    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
							    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
							    		if(flag && flag != null){
							    			
							    			 if(trigger.getEventType() == 0){
				  	  			                	//流程触发
				  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                                flowtrigger.dealWith(trigger);
					                                obj.setInt("mStatus", 1);
						  		                    
					                            }else if(trigger.getEventType() == 1){
					                            	//消息触发
						                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
						                    		
						                    		messagetrigger.messageExcute(trigger);
						                    		
						                    		obj.setInt("mStatus", 1);
								                    }else if(trigger.getEventType() == 2){
							                    		// 如果是数据操作
							                    		if("add".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.messageExcute(trigger,title);
								                    		
							                    		}
							                    		else if("update".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.updateMessageExcute(trigger,title);
							                    		}
							                    		else if("addRepeat".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.addRepeatData(trigger,title);
							                    		}
							                    		obj.setInt("mStatus", 1);
							                    	}
					  	  			    }
					  	  			}// end if(mStatus == 0)
							    	}//END IF(DataObject)
						    }
			    		}
			    			
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
			    			
				    	    if(trigger.getEventType() == 0){
			                	//流程触发
			                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
	                            flowtrigger.dealWith(trigger);
		  		                    
	                        }else if(trigger.getEventType() == 1){
	                        	//消息触发
		                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    	messagetrigger.messageExcute(trigger);
		                    		
		                    }else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.messageExcute(trigger,title);
		                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    		
		                    }
			    			
			    		}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
			    		    if(!"true".equals(trigger.getBeforeControl())){
			    				if(trigger.getEventType() == 0){
				                	//流程触发
				                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                            flowtrigger.dealWith(trigger);
			  		                    
		                        }else if(trigger.getEventType() == 1){
		                        	//消息触发
			                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    	messagetrigger.messageExcute(trigger);
			                    		
			                    }else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    		
			                    }
			    		    }
			    			}
			    		}
		                
			    		if("true".equals(trigger.getBeforeControl())){
				    		String targetDataSet = trigger.getTargetFormId();
				    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
							beforeHelper.passBeforeControl(trigger,title);
				    	}
			    		
			    	}//end FOR
    			}//end IF(Triggers)
				
				if (flowBizInfo.getInt("type") == 3 && subType == 1) {
					String allIds = flowBizInfo.getString("areaId");
					sendMessage2(mFlowBizId, allIds, subType, title);
					
				} else if ((flowBizInfo.getInt("type") == 4 && subType == 0) || (flowBizInfo.getInt("type") == 3 && subType == 4)) { //调查报告
					String pubDepId = flowBizInfo.getString("pubDepId");
					sendResearchMessage(mFlowBizId, pubDepId, title);
					
				} else if (flowBizInfo.getInt("type") == 3 && subType == 2) { //新闻稿
					sendNewsMessage(mFlowBizId, title);
					
				} else {
					FlowMessageHelper helper = new FlowMessageHelper();
					if (commentObj == null) {
						String commentInfo = (String) paramMap.get("right_inputTextArea001");
						String attitude = (String) paramMap.get("radioGroup001");
						if ("1".equals(attitude)) {
							attitude = "已阅";
						} else if ("2".equals(attitude)) {
							attitude = "同意";
						} else if ("3".equals(attitude)) {
							attitude = "不同意";
						}
						if (attitude == null) {
							attitude = "";
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitude + "附言:"
								+ commentInfo;
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitude, curTime); 
						}
					} else {
						String attitudeText = (String) paramMap
								.get("radioGroup001");
						if ("1".equals(attitudeText)) {
							attitudeText = "已阅";
						} else if ("2".equals(attitudeText)) {
							attitudeText = "同意";
						} else if ("3".equals(attitudeText)) {
							attitudeText = "不同意";
						}
						if (attitudeText == null) {
							attitudeText = "";
						}
						String contentValueText = commentObj
								.getString("contentValue");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitudeText + "附言:"
								+ contentValueText;
						if(task.getAssignTypeInt() != 4){
							helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitudeText, curTime); 
						}
					}
				}

			} else {

				if (taskId != null && taskId.trim().length() > 0) {

					Task task = service.getTaskById(taskId);
					FlowMessageHelper helper = new FlowMessageHelper();
					if (commentObj == null) {
						String commentInfo = (String) paramMap.get("right_inputTextArea001");
						String attitude = (String) paramMap.get("radioGroup001");
						if ("1".equals(attitude)) {
							attitude = "已阅";
						} else if ("2".equals(attitude)) {
							attitude = "同意";
						} else if ("3".equals(attitude)) {
							attitude = "不同意";
						}
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitude + "附言:"
								+ commentInfo;
						
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							if(flowBizInfo.getInt("type") == 4){
								//调查类单据发送调查消息
								helper.sendInvestigationrMessage(piid, title, mFlowBizId); 
							}else{
								helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitude, curTime);
							}
						}  
					} else {
						String attitudeText = (String) paramMap
								.get("radioGroup001");
						if ("1".equals(attitudeText)) {
							attitudeText = "已阅";
						} else if ("2".equals(attitudeText)) {
							attitudeText = "同意";
						} else if ("3".equals(attitudeText)) {
							attitudeText = "不同意";
						}
						String contentValueText = commentObj
								.getString("contentValue");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String now = sdf.format(new Date());
						String messageContent = title + now
								+ MFormContext.getUser().getUserName()
								+ attitudeText + "附言:"
								+ contentValueText;
						//分配类型为4时不发送消息通知
						if(task.getAssignTypeInt() != 4){
							if(flowBizInfo.getInt("type") == 4){
								//调查类单据发送调查消息
								helper.sendInvestigationrMessage(piid, title, mFlowBizId); 
							}else{
								helper.sendMessage(false, proIns, piid, aiid, title, messageContent, attitudeText, curTime);
							}
						}  
					}
					

					if(triggers != null && triggers.size() > 0){
				    	
				    	for(FormTrigger trigger : triggers){
				    		
				    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
				    		String firstCondition =  trigger.getFirstCondition();
					    	String firstConditionValue;
							firstConditionValue = expressionHelper.getConditionResult(firstCondition);
							Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
				    		
					    	//条件不满足时跳过
				        	if(!flag){
					    		continue;
					    	}
					    	
				    	if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
			    			//判断表单中所有的DateObject
						    List<FormVariable> vars = subModel.getFormVariables();
						    for (FormVariable variable : vars) {
							    if ("DataObject".equals(variable.getType())) {
							    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
							    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
							    		if(flag && flag != null){
							    			
							    			 if(trigger.getEventType() == 0){
				  	  			                	//流程触发
				  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                                flowtrigger.dealWith(trigger);
					                                obj.setInt("mStatus", 1);
						  		                    
					                            }else if(trigger.getEventType() == 1){
					                            	//消息触发
						                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
						                    		
						                    		messagetrigger.messageExcute(trigger);
						                    		
						                    		obj.setInt("mStatus", 1);
								                    }else if(trigger.getEventType() == 2){
							                    		// 如果是数据操作
							                    		if("add".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.messageExcute(trigger,title);
								                    		
							                    		}
							                    		else if("update".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.updateMessageExcute(trigger,title);
							                    		}
							                    		else if("addRepeat".equals(trigger.getOperateType())){
								                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
								                    		datatrigger.addRepeatData(trigger,title);
							                    		}
							                    		obj.setInt("mStatus", 1);
							                    	}
					  	  			    }
					  	  			}// end if(mStatus == 0)
							    	}//END IF(DataObject)
						    }
			    		}
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
			    			
				    	    if(trigger.getEventType() == 0){
			                	//流程触发
			                FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
			                flowtrigger.dealWith(trigger);
		  		                    
	                        }else if(trigger.getEventType() == 1){
	                        	//消息触发
	                            MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
		                    	messagetrigger.messageExcute(trigger);
		                    		
		                    }else if(trigger.getEventType() == 2){
		                    		// 如果是数据操作
		                    		if("add".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.messageExcute(trigger,title);
		                    		
		                    		}
		                    		else if("update".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.updateMessageExcute(trigger,title);
		                    		}
		                    		else if("addRepeat".equals(trigger.getOperateType())){
		                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
		                    		datatrigger.addRepeatData(trigger,title);
		                    		}
		                    		
		                    }
			    			
			    		}
			    		
			    		
			    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
			    		    if(!"true".equals(trigger.getBeforeControl())){
			    				if(trigger.getEventType() == 0){
				                	//流程触发
				                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
		                            flowtrigger.dealWith(trigger);
			  		                    
		                        }else if(trigger.getEventType() == 1){
		                        	//消息触发
			                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    	messagetrigger.messageExcute(trigger);
			                    		
			                    }else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.messageExcute(trigger,title);
			                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
			                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
			                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    		
			                    }
			    		    }
			    			}
			    		}
			    		if("true".equals(trigger.getBeforeControl())&& trigger.getEventPoint() == 1){
			    			if(activityTmpl==null ||activityTmpl.isProcessPass() ){
					    		String targetDataSet = trigger.getTargetFormId();
					    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
								beforeHelper.passBeforeControl(trigger,title);
			    			}
				    	}
			    	}//end FOR
		    		
	    		}//end IF(Trigger)
					
				} // end taskId
			}

			// 判断是否已终止
			String mNotifyFlag = (String)MFormContext.getRequestAttribute("mNotifyFlag");
			if("true".equals(mNotifyFlag)){
				
					//流程终止时，将业务信息状态更新为已结束，同时处理归档逻辑
					proIns = service.getProcessInsById(piid);
					if (proIns.getStatus().getValue() == 3) {
						 //删除功能跟踪
						 dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId=?", new Object[] { mFlowBizId });
						if (formData != null) {
							formData.setInt("mStatus", 3);
						}
						if(!hasInArchive){ //如没有存档信息，才需要另处理存档信息						
							archivingFile(plateId, mFlowBizId, insType);
							hasInArchive = true; //存档完毕，不需要另处理存档信息	
						}
						//恢复为已完成状态
					    Object[] args = new Object[2];
					    args[0] = new Timestamp(System.currentTimeMillis());
					    args[1] = flowBizInfo.getString("uuid");
					    String procUpdateHql = "update office.flow.MoFlowBizInfo set flowStatus=3, completedTime=? "
								+ "where uuid=?";
					    dataService.executeUpdate(procUpdateHql, args);
					    workDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(startMillis),  
								new Timestamp(System.currentTimeMillis()));
						flowBizInfo.set("workDuration", workDuration);
						//如果流程已过期，则记录流程超时工时
						Date processExpiredTime = flowBizInfo.getDate("processExpiredTime");
						if(processExpiredTime!= null && new Timestamp(System.currentTimeMillis()).after(processExpiredTime)){ 
							calendar.setTime(processExpiredTime);
							long expiredMillis = calendar.getTime().getTime();
							long overDuration = executionService.getCalendarService().getWorkTimeDuration(calenderId, new Timestamp(expiredMillis), 
									new Timestamp(System.currentTimeMillis()));
							
							String procUpdateHql1 = "update office.flow.MoFlowBizInfo set overDuration=" + overDuration 
							+ " where uuid=?";
							dataService.executeUpdate(procUpdateHql1, new Object[] { flowBizInfo.getString("uuid") });
						}
						int subType = flowBizInfo.getInt("subType");
						Task task = null;
						if(taskId != null && taskId.trim().length() > 0 ){
							task = service.getTaskById(taskId);
						}
						if(insType == 2 || (insType == 3 && (subType == 1 || subType == 2 || subType == 4)) || insType == 4){
							saveToArchiveInfo(parentId, mFlowBizId, insType, subType, flowBizInfo, task);
						}	
						
						if(triggers != null && triggers.size() > 0){
					    	
					    	for(FormTrigger trigger : triggers){
					    		
					    		ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
					    		String firstCondition =  trigger.getFirstCondition();
						    	String firstConditionValue;
								firstConditionValue = expressionHelper.getConditionResult(firstCondition);
								Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
					    		
						    	//条件不满足时跳过
					        	if(!flag){
						    		continue;
						    	}
					    		
				    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 3 && !("true".equals(trigger.getBeforeControl()))){
			                    	
			                    	if(trigger.getEventType() == 1){
			                    		//消息触发
			                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
			                    		messagetrigger.messageExcute(trigger);
			                    		
			                    	}else if(trigger.getEventType() == 0){
			                    		//流程触发
			                    		FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
			                    		flowtrigger.dealWith(trigger);
			                    		
			                    	}else if(trigger.getEventType() == 2){
			                    		// 如果是数据操作
			                    		if("add".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.messageExcute(trigger,title);
				                    		
			                    		}
			                    		else if("update".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.updateMessageExcute(trigger,title);
			                    		}
			                    		else if("addRepeat".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.addRepeatData(trigger,title);
			                    		}
			                    	}
			                    }
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 2){
					    			//判断表单中所有的DateObject
								    List<FormVariable> vars = subModel.getFormVariables();
								    for (FormVariable variable : vars) {
									    if ("DataObject".equals(variable.getType())) {
									    	DataObject obj = (DataObject)(context.getExternalContext().getRequestMap().get(variable.getId()));
									    	if(obj.getType().getProperty("mStatus") != null && obj.getInt("mStatus") == 0){
									    		if(flag && flag != null){
									    			
									    			 if(trigger.getEventType() == 0){
						  	  			                	//流程触发
						  		                            FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
							                                flowtrigger.dealWith(trigger);
							                                obj.setInt("mStatus", 1);
								  		                    
							                            }else if(trigger.getEventType() == 1){
							                            	//消息触发
								                    		MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
								                    		
								                    		messagetrigger.messageExcute(trigger);
								                    		
								                    		obj.setInt("mStatus", 1);
										                    }else if(trigger.getEventType() == 2){
									                    		// 如果是数据操作
									                    		if("add".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.messageExcute(trigger,title);
										                    		
									                    		}
									                    		else if("update".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.updateMessageExcute(trigger,title);
									                    		}
									                    		else if("addRepeat".equals(trigger.getOperateType())){
										                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
										                    		datatrigger.addRepeatData(trigger,title);
									                    		}
									                    		obj.setInt("mStatus", 1);
									                    	}
							  	  			    }
							  	  			}// end if(mStatus == 0)
									    	}//END IF(DataObject)
								    }
					    		}
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 4 && flag && flag != null){
					    			
						    	    if(trigger.getEventType() == 0){
					                	//流程触发
					                FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
					                flowtrigger.dealWith(trigger);
				  		                    
			                        }else if(trigger.getEventType() == 1){
			                        	//消息触发
			                            MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
				                    	messagetrigger.messageExcute(trigger);
				                    		
				                    }else if(trigger.getEventType() == 2){
				                    		// 如果是数据操作
				                    		if("add".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.messageExcute(trigger,title);
				                    		
				                    		}
				                    		else if("update".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.updateMessageExcute(trigger,title);
				                    		}
				                    		else if("addRepeat".equals(trigger.getOperateType())){
				                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
				                    		datatrigger.addRepeatData(trigger,title);
				                    		}
				                    		
				                    }
					    			
					    		}
					    		
					    		if( trigger.getStatus() == 0 && trigger.getEventPoint() == 1 ){
					    			if(activityTmpl==null ||activityTmpl.isProcessPass()){
					    		    if(!"true".equals(trigger.getBeforeControl())){
					    				if(trigger.getEventType() == 0){
						                	//流程触发
						                	FlowTriggerHelper flowtrigger = new FlowTriggerHelper();
				                            flowtrigger.dealWith(trigger);
					  		                    
				                        }else if(trigger.getEventType() == 1){
				                        	//消息触发
					                    	MessageTriggerHelper messagetrigger = new MessageTriggerHelper();
					                    	messagetrigger.messageExcute(trigger);
					                    		
					                    }else if(trigger.getEventType() == 2){
					                    		// 如果是数据操作
					                    		if("add".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.messageExcute(trigger,title);
					                    		
					                    		}
					                    		else if("update".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.updateMessageExcute(trigger,title);
					                    		}
					                    		else if("addRepeat".equals(trigger.getOperateType())){
					                    		DataTriggerHelper datatrigger = new DataTriggerHelper();
					                    		datatrigger.addRepeatData(trigger,title);
					                    		}
					                    		
					                    }
					    		    }
					    			}
					    		}	    		
					    		if("true".equals(trigger.getBeforeControl())){
						    		String targetDataSet = trigger.getTargetFormId();
						    		BeforeControlHelper beforeHelper = new BeforeControlHelper();
									beforeHelper.passBeforeControl(trigger,title);
						    	}
					    		
					    	}
					    }
						if(flowBizInfo.getInt("type") == 3 && subType == 1){
							String allIds = flowBizInfo.getString("areaId");
							sendMessage2(mFlowBizId, allIds, subType, title);
						}
						if((flowBizInfo.getInt("type") == 4 && subType == 0) || (flowBizInfo.getInt("type") == 3 && subType == 4)) { //调查报告
							String pubDepId = flowBizInfo.getString("pubDepId");  //发布机构
							sendResearchMessage(mFlowBizId, pubDepId, title);
						}
				}
			} 
			
			DataAuditHelper.executeAudit();
			context.getExternalContext().getRequestMap().put("result", "true");
			
			Timestamp textEndDate = new Timestamp(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			// 异常记录后直接往上抛
			MFacesContext context = MFacesContext.getCurrentInstance();
			context.getExternalContext().getRequestMap().put("result", "false");
			TraceHelper.logErrorWithStackTrace(log, e);
			throw e;
		}
	}
	

/*
 * Flow-related form data handling: saving and clearing form data, looking up form and
 * flow identifiers, and building the available transitions and potential owners of a flow.
 */

	//将值转义为可放入单引号字符串中的内容
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//判断流程业务数据是否已归档
	private Boolean isArchiveFile(String flowBizId) {
		if(flowBizId != null && flowBizId.trim().length() > 0){
			String hql = "from office.archive.document.ArchiveInsInfo where relativeArcId='"+flowBizId.replace("'", "''")+"'";
			DataService dataService = (DataService)MFormContext.getService("DataService");
			DataObject archiveObj = (DataObject) dataService.queryObject(hql, null);
			if(archiveObj != null){
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public DataObject saveFormData2() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String mFlowBizId=(String)paramMap.get("mFlowBizId");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject mBiz_ExtentionData=null;
		//得到当前表单模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vars = model.getFormVariables();
		Object data = null;
		String mBiz_entityName="";
		DataObject dataOfObject = null;

		for(FormVariable var : vars){
			if(var.getId().endsWith("FlowBizInfo") && "DataObject".equals(var.getType())){
				//加载流程业务数据
				mBiz_entityName=var.getEntity();
				dataOfObject = dataService.load(mBiz_entityName, mFlowBizId);


			}else if(var.getId().endsWith("EntityVar") && "DataObject".equals(var.getType())){
					//业务数据
					Object FormVar_v = context.getExternalContext().getRequestMap().get(var.getId());
					if(FormVar_v!=null&&FormVar_v instanceof DataObject ){
					if(((DataObject)FormVar_v).getType().getProperty("lastModifyUser")!=null){
						((DataObject)FormVar_v).setString("lastModifyUser", MFormContext.getUser().getUserId());
					}
					if(((DataObject)FormVar_v).getType().getProperty("lastModifyDate")!=null){
						((DataObject)FormVar_v).setDate("lastModifyDate", new Timestamp(System.currentTimeMillis()));
					}
					dataService.saveOrUpdate((DataObject)FormVar_v);
				}

			}

		}
		if(dataOfObject != null){
			for(FormVariable var : vars){
				//保存子表的列表
				if(var.getId().endsWith("AllListVar") && "List".equals(var.getType())){
					int curPhase=MFormContext.getPhaseId();
					if(curPhase==4||curPhase==5){
						model.getViewRoot();
						String strEnObj = var.getEntity().substring(var.getEntity().lastIndexOf(".")+1);
						String strAtt = strEnObj+"EditListD_rowCount";
						String strAtt2 = MFormContext.getParameter(strAtt);
						boolean isShow =false;
						if(strAtt2!=null&&strAtt2.trim().length()>0){
							isShow =true;
						}else{
							strAtt = strEnObj+"RAllListVar_rowCount";
							strAtt2 = MFormContext.getParameter(strAtt);
							if(strAtt2!=null&&strAtt2.trim().length()>0){
								isShow =true;
							}
						}
						if(isShow){
							String v_id = var.getId();
							if(mFlowBizId!=null&&!"".equals(mFlowBizId.trim())&&v_id.endsWith("AllListVar")){
								//根据rBizId成批删除子表数据
								String deletehql="delete from "+var.getEntity()+" where rBizId='"+mFlowBizId.replace("'", "''")+"'";
								dataService.executeDelete(deletehql, null);

							}
							//保存子表列表
							data = context.getExternalContext().getRequestMap().get(var.getId());
							if(data instanceof List ){
								List<DataObject> list = (List<DataObject>) data;
								if(list!=null&&list.size()>0){
									for(int i=0;i<list.size();i++){
										DataObject mBiz_Data = list.get(i);
										if(mBiz_Data.getType().getProperty("cOrder")!=null){
											mBiz_Data.set("cOrder", i);
										}
									}
								}
								dataService.saveOrUpdateBatch((List)data);
							}
						}
					}
				}else if(var.getId().endsWith("DelListV") && "List".equals(var.getType())){
					//根据JSON成批删除子表数据
					data = context.getExternalContext().getRequestMap().get(var.getId());
					if (data instanceof List) {
						dataService.deleteBatch((List) data);
					}
				}else if(var.getId().equals("ckeditor")){
					DataObject dataObject = DataObjectHelper.getDataObjectOfEntity("office.document.common.ProcessDoc");
					dataObject.setString("mBizId", mFlowBizId);
					String ckeditorContent = (String)paramMap.get("ckeditorContent");
					byte[] bytes = ckeditorContent.getBytes();
					dataObject.set("content", bytes);
					dataObject.set("modifierId", MFormContext.getUser().getUserId());
					dataObject.set("lastModifyDate", new Timestamp(System.currentTimeMillis()));
					dataService.saveOrUpdate(dataObject);
				}
			}
			return dataOfObject;
		}else{
			return dataOfObject;
		}
	}

	//对象模式清空默认值
	public void clearDefaultInfo() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String mFlowBizId=(String)paramMap.get("mFlowBizId");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject dataOfObject = null;
		//得到当前表单模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vars = model.getFormVariables();
		Object data = null;
		String mBiz_entityName="";

		for(FormVariable var : vars){
			if(var.getId().endsWith("EntityVar") && "DataObject".equals(var.getType())){
				dataOfObject=(DataObject) context.getExternalContext().getRequestMap().get(var.getId());
				break;
			}
		}
		if(dataOfObject != null){
			//当前业务数据申请环节按岗位清除字段不可编辑且默认值
			String taskId = MFormContext.getParameter("adid");
			if(taskId != null && !taskId.startsWith("c_")){
				String formId = RenderKitUtils.getCurFormTid(context);
				FormSecurityInfo info = FormSecurityHelper.getFormSecurityInfo(formId);
				Set scopeItems = FormSecurityHelper.getValidScopeIds(MFacesContext.getCurrentInstance(), info, formId);
				if(scopeItems!= null && scopeItems.size()>0){
					String scopeId = (String)scopeItems.iterator().next();
					String securityHql = "from FormSecurity fssi" +
							" where fssi.scopeUuid = '"+scopeId+"'";
					List<FormSecurity> list = dataService.queryList(securityHql, null);
					Iterator iter = list.iterator();
					while(iter.hasNext()){
						FormSecurity fs = (FormSecurity) iter.next();
						int isBusOper = fs.getIsBusOper();//是否为默认值
						if(isBusOper == 1 && fs.getIsEdit()==0){
							String propId = fs.getComponentId();
							if (dataOfObject.getType().getProperty(propId) != null) {
								dataOfObject.set(propId, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据模板Id获取表单Id，并输出表单及流程信息
	 * @throws Exception
	 */
	public String getFormId(String plateId) throws Exception{
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String atid=(String)paramMap.get("atid");
		String adid=(String)paramMap.get("adid");
		String ptid=(String)paramMap.get("ptid");
		String taskId = (String)paramMap.get("taskId");

		DataService dataService = (DataService)MFormContext.getService("DataService");
		ToolMgr toolmgrService	= (ToolMgr)MFormContext.getService("ToolMgr");

		String formId = "";
		String pdid = "";
		int wordType = 0;
		if(plateId != null && plateId.trim().length()!=0){
			// 根据模板查询到对应的pdid;
			String hql = "from office.document.common.DocTemplateBO where mBizId='"+plateId.replace("'", "''")+"'";
			DataObject object  = (DataObject) dataService.queryObject(hql,null);
			if(object != null){
				int isContainForm = object.getInt("isContainForm");
				wordType = object.getInt("wordType");
				if(isContainForm == 1){
					String formUuid = object.getString("formUuid");
					formId = formUuid;
				}else{
					if(wordType == 1 || wordType == 2){
						//格式word
						formId = "WordPage";
					}else{
						formId = "CkeditorList";
					}
				}
				pdid = object.getString("flowUuid");
			}
		}else{
			formId = "CkeditorList";
			pdid = "defaultFlow";
		}
		Connection conn =  DBHelper.getConnection();
		TemplateMemoryStore templateQueryStore=TemplateDAO.getTemplateQueryStore();
		WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);

		try{
			//流程未启动时取开始环节
			if(ptid==null||ptid.trim().length()==0){
			adid = process.getStartActivityDID();
			// 根据pdid和adid;//查询到对应的tool,然后得出form的表单内容.
			ptid =	process.getPTID();
			}
			Task task = null;
			if(taskId!=null&&taskId.trim().length()>0){
				MFExecutionService executionService=getExecutionService();
				task = executionService.getTaskById(taskId);
			}
			Activity activity = templateQueryStore.getActivityTempl(ptid, adid, conn);
			String appId	= ((Tool) activity.getImplementation()).getDID();
			Application app = process.getApplication(appId);
			if(!"form".equals(app.getLocation())){
				formId = app.getLocation();
			}
			if(task != null){
				//带上任务状态
				String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"',"
						+ "'status':'"+task.getStatusInt()+"','wordType':'"+wordType+"','adid':'"+jsString(adid)+"'}";
				toolmgrService.outputData(json);
			}else{
				String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"','wordType':'"+wordType+"','adid':'"+jsString(adid)+"'}";
				toolmgrService.outputData(json);
			}
		}catch(Exception e){
			ptid	=	 process.getPTID();
			Activity  activity  = templateQueryStore.getActivityTempl(ptid, adid, conn);
			String appId	= ((Tool) activity.getImplementation()).getDID();
			Application app = process.getApplication(appId);
			if(app != null && !"form".equals(app.getLocation())){
				formId = app.getLocation();
			}
			String json = "{'formId':'"+jsString(formId)+"','pdid':'"+jsString(pdid)+"','wordType':'"+wordType+"'}";
			toolmgrService.outputData(json);
		}
		return formId;
	}

	public int hisCount(String mFlowBizId) throws Exception {
		int count=0;

		return count;
	}


	/**
	 * 取得当前表单html内容
	 */
	public String getContent(){

		DataService dataService = (DataService)MFormContext.getService("DataService");
		String mFlowBizId=MFormContext.getParameter("mFlowBizId");
		String result = "";
		if(mFlowBizId!="" && mFlowBizId != null){
			DataObject dataObj = dataService.load("office.document.common.ProcessDoc", mFlowBizId);
			if(dataObj != null){
				byte[] bytes =  dataObj.getBytes("content");
				if(bytes != null){
					result = new String(bytes);
					if(result != null&&result.length()>0){
						MFormContext.setRequestAttribute("htmlContent", result);
					}
				}
			}
		}
		return result;

	}

	//后台跳转前后端交互
	public void initAvailableTransitions(String pdid,String aiid){
		MFExecutionService executionService = getExecutionService();
	if(!(pdid==null||pdid.trim().length()==0)){
		boolean isFlowStartSelect = false;
		if (CommonUtil.isNullOrEmpty(aiid)) {
			isFlowStartSelect = true;
		}

		List transitions = null;
		ActivityInstance actIns = null;
		if (isFlowStartSelect) {// 发起流程
			ProcessData processData = executionService
					.getProcessInitialData(pdid);
			transitions = executionService.getAvailableTransitionsOfStartProc(
					pdid, processData);
		} else {// 完成本次待办

			actIns = executionService.getActivityInsById(aiid);
			if (actIns == null) {
				transitions = new ArrayList();
			} else {
				transitions = executionService.getAvailableTransitionsOfAct(
						actIns.getPiid(), actIns.getPtid(), actIns.getAdid(),
						null);
			}
		}

		List transList = new ArrayList();
		AvailableTransition firstTrans = null;

		StringBuffer allTransitions = new StringBuffer();//待办转出方向的拼装串
		allTransitions.append("[");
		boolean isFirst = true;
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			AvailableTransition transition = (AvailableTransition) it.next();

			StringBuffer str = new StringBuffer();

			if (!isFirst) {
				str.append(",");
			} else {
				firstTrans = transition;
			}
			str.append("{");
			str.append("tdid:'" + transition.getTdid());
			String trName = transition.getName();
			if (trName == null || trName.trim().length() == 0) {

				trName = executionService.getTemplateService().getActivityTemplateByATID(transition.getToActTID()).getName();
				((BasicAvailableTransition) transition).setName(trName);
			}
			str.append("',name:'" + trName);
			str.append("',toActDid:'" + transition.getToActDID());
			str.append("',isSelectRecipientsByUser:"
					+ transition.isSelectPotentialOwners());
			str.append(",isAssignedToAll:" + transition.getIsAssignedToAll());//指派或分发
			str.append(",isMultiRecipients:" + transition.isMultiPotentialOwners());
			str.append("}");
			allTransitions.append(str);

			DataObject transObj = DataObjectHelper
					.getDataObjectOfEntity("foundation.flow.ProcessTransition");
			transObj.setString("tdid", transition.getTdid());
			transObj.setString("name", transition.getName());
			transList.add(transObj);
			isFirst = false;

		}
		allTransitions.append("]");

		if (firstTrans != null) {
			if (firstTrans.isSelectPotentialOwners()) {
				List owners = null;

				if (isFlowStartSelect) {
					owners = getPotentialOwners(pdid, null,
							firstTrans.getToActDID());
				} else {
					if (actIns != null) {
						owners = getPotentialOwners(pdid, actIns,
								firstTrans.getToActDID());
					}
				}

				isFirst = true;
				MFPotentialOwner firstOwner = null;
				List ownerList = new ArrayList();

				if (owners != null && owners.size() > 0) {

					for (Iterator it = owners.iterator(); it.hasNext();) {

						MFPotentialOwner owner = (MFPotentialOwner) it.next();
						if (owner == null) {
							continue;
						}
						if (isFirst) {
							firstOwner = owner;
							isFirst = false;
						}

						DataObject ownerObj = DataObjectHelper
								.getDataObjectOfEntity("foundation.flow.ProcessTransition");
						ownerObj.setString("tdid", owner.getId());
						ownerObj.setString("name", owner.getName());
						ownerList.add(ownerObj);
					}
					if (firstOwner != null) {
						MFacesContext
								.getCurrentInstance()
								.getExternalContext()
								.getRequestMap()
								.put("firstPotentialOwner", firstOwner.getId());
					}
					MFacesContext.getCurrentInstance().getExternalContext()
							.getRequestMap().put("potentialOwners", ownerList);
				}
			}
		}
		MFacesContext.getCurrentInstance().getExternalContext()
				.getRequestMap().put("transitions", transList);
		MFacesContext.getCurrentInstance().getExternalContext()
		.getRequestMap().put("allTransitionsInfo", allTransitions.toString());
	}

	}

	public List getPotentialOwners(String pdid, ActivityInstance actIns,
			String toActDid) {
		MFExecutionService executionService = getExecutionService();
		List owners = null;
		if (actIns == null) {
			String depId = "";
			List depIds = MFormContext.getUser().getDepIds();
			if(depIds!=null && depIds.size() > 0){
				depId = (String)depIds.get(0);
			}
			String level2Dep = "";
			if(depId.trim().length()>5){
				level2Dep = depId.substring(0, 4);
			}else{
				level2Dep = depId;
			}

			ProcessData processDataObj = executionService
					.getProcessInitialData(pdid);
			if(processDataObj.getMemberNames().contains("level2Dep")){
				processDataObj.setString("level2Dep", level2Dep);
			}
			owners = executionService.getPotentialOwnersOfStartProc(pdid, toActDid,
					processDataObj);
		} else {
			owners = executionService.getPotentialOwnersOfAct(actIns.getPiid(),
					actIns.getPtid(), toActDid, null);// 如果是多人处理换成getPotentialOwnersOfTransition
		}
		if(owners!=null && owners.size()>0){
			MFPotentialOwner firstOwner = (MFPotentialOwner)owners.get(0);
			return owners;
		}else{
			return new ArrayList();
		}

	}

	//输出转出方向的处理人
	public void outOwners(String pdid, ActivityInstance actIns, String toActDid)
			throws Exception {
		List list=getPotentialOwners(pdid,actIns,toActDid);

		MFacesContext context = MFacesContext
		.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
		response.setCharacterEncoding(request.getCharacterEncoding());
		Writer writer = response.getWriter();
		JSONArray array=new JSONArray();
		if(list!=null&&list.size()>0){
		for(int i=0;i<list.size();i++){
			Map map=new HashMap();
			MFPotentialOwner owner = (MFPotentialOwner)list.get(i);
			map.put("id", owner.getId());
			map.put("name", owner.getName());
			array.add(map);
		}
			writer.write(array+"");
			writer.close();
		}
	}

	//当前被选中环节的转出方向
	@SuppressWarnings("rawtypes")
	public HashMap getTransitionObj(String transId) throws Exception{
		MFExecutionService executionService = getExecutionService();
				//获取流程定义id和环节实例id
				String pdid = MFormContext.getParameter("pdid");
				String aiid = MFormContext.getParameter("aiid");


		boolean isFlowStartSelect = false;
		if (CommonUtil.isNullOrEmpty(aiid)) {
			isFlowStartSelect = true;
		}

		List transitions = null;
		ActivityInstance actIns = null;
		if (isFlowStartSelect) {// 发起流程
			ProcessData processData = executionService
					.getProcessInitialData(pdid);
			transitions = executionService.getAvailableTransitionsOfStartProc(
					pdid, processData);
		} else {// 完成本次待办

			actIns = executionService.getActivityInsById(aiid);
			if (actIns == null) {
				transitions = new ArrayList();
			} else {
				transitions = executionService.getAvailableTransitionsOfAct(
						actIns.getPiid(), actIns.getPtid(), actIns.getAdid(),
						null);
			}
		}
		ArrayList allTransitions = new ArrayList();
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			AvailableTransition transition = (AvailableTransition) it.next();
			StringBuffer str = new StringBuffer();

			HashMap map = new HashMap();
			map.put("tdid", transition.getTdid());
			String trName = transition.getName();
			if (trName == null || trName.trim().length() == 0) {

				trName="下一步";
				((BasicAvailableTransition) transition).setName(trName);
			}
			map.put("name", trName);
			map.put("toActDid", transition.getToActDID());
			map.put("isSelectRecipientsByUser",transition.isSelectPotentialOwners());
			map.put("isMultiRecipients", transition.isMultiPotentialOwners());
			allTransitions.add(map);

		}
		HashMap transObj=null;
		if(allTransitions!=null){
			for(int i=0;i<allTransitions.size();i++){
				transObj=(HashMap)allTransitions.get(i);
				if(transObj.get("tdid").equals(transId)){
					ToolMgr toolmgrService	= (ToolMgr)MFormContext.getService("ToolMgr");
					String str = "{'isMultiRecipients':'"+transObj.get("isMultiRecipients")+"',"
							+"'toActDid':'"+jsString(transObj.get("toActDid"))+"',"
							+"'name':'"+jsString(transObj.get("name"))+"',"
							+"'isSelectRecipientsByUser':'"+transObj.get("isSelectRecipientsByUser")+"'}";
					toolmgrService.outputData(str);
					return transObj;
				}
			}
		}
		return null;
	}




	public void transferTask() {
		MFacesContext context = MFacesContext.getCurrentInstance();

		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String title = (String) paramMap.get("p_title");
		String taskId = (String) paramMap.get("taskId");
		String targetUserId = (String) paramMap.get("targetUserId");
		
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		if (taskId == null || targetUserId == null) {
			toolMgr.responseJsonData("false");
			return;
		}

		MFExecutionService service = getExecutionService();
		service.transferTask(taskId, targetUserId);
		
		Task task = service.getTaskById(taskId);
		
		FlowBizConcurrentHelper flowBizHelper=new FlowBizConcurrentHelper();
		flowBizHelper.clearCurrentInfo(task.getPiid());

		// 保存到审批意见表
		String commentInfo = (String) paramMap.get("right_inputTextArea001");
		boolean isSelf = true;
		if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2) {
			isSelf = false;
		}
		saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, "5", isSelf);// 待办事宜转交

		AuditInfoHelper ah = new AuditInfoHelper();
		ah.saveAudit("转交" + task.getActivityName() + "任务成功");

		// 发送转交消息
		FlowMessageHelper helper = new FlowMessageHelper();
		helper.sendMessage2Transfer(taskId, title, title, targetUserId);

		toolMgr.responseJsonData("true");
	}

	private boolean isStartNode(String piid, MFExecutionService service) {
		List tasks = service.queryTasks(" PROCESS_INS_ID='" + String.valueOf(piid).replace("'", "''") + "' AND ( STATUS=1 OR STATUS=2)", null, false);
		if (tasks.size() == 0)
			return false;
		Task task = (Task) tasks.get(0);
		task.getAdid();
		String startAdid = service.getTemplateService().getPkgTemplate(task.getPtid()).getWorkflowProcess(task.getPdid())
				.getStartActivityDID();
		if (task.getAdid().equals(startAdid))
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public void cancelProcess() throws Exception {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		try {
			MFExecutionService service = getExecutionService();
			String piid = (String) paramMap.get("piid");
			String uuid = (String) paramMap.get("mFlowBizId");
			String comment = (String) paramMap.get("comment");
			boolean flag = this.withdrawFlag(uuid);
			if (flag) {
				ProcessInstance procIns = service.getProcessInsById(piid);
				if (procIns.getStatus().getValue() == 3) {
					toolMgr.responseJsonData("completed");
					return;
				}
				String plateId = (String) paramMap.get("plateId");
				if (procIns.getStatus().getValue() == 4) {
					toolMgr.responseJsonData("true");
					return;
				}
				DataService dataService = (DataService) MFormContext.getService("DataService");
				boolean isStartNode = isStartNode(piid, service);
				if (isStartNode == false) { // 只有非开始节点才做处理
					String formDid2 = (String) paramMap.get("formId");
					String formId = "";
					boolean isSendAct = false;

					String title = "";
					FormModel subModel = null;
					DataObject mainData = null;
					if (formDid2 != null && formDid2.trim().length() > 0) {
						subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;
						mainData = getMainObj(subModel, uuid);
						if (mainData != null)
							mainData.setInt("mStatus", 4);

						// 调用公文取消后接口,使取消回到初始状态
						if (mainData != null)
							title = mainData.getString("title");

						List<FormTrigger> triggers = subModel.getTriggers();
						for (FormTrigger trigger : triggers) {
							if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
								BeforeControlHelper helper2 = new BeforeControlHelper();
								helper2.unpassBeforeControl(trigger, title);
							}
						}
					} else {
						// 获得模板对应表单或处理页面
						int wordType = 0;
						if (plateId == null || plateId.trim().length() == 0) {
							formId = "CkeditorList";
						}else {
							String hql = "from office.document.common.DocTemplateBO where mBizId='" + plateId.replace("'", "''") + "'";
							DataObject object = (DataObject) dataService.queryObject(hql, null);
							if (object != null) {
								int isContainForm = object.getInt("isContainForm");
								wordType = object.getInt("wordType");
								if (isContainForm == 1) {
									formId = object.getString("formUuid");
								} else if(wordType ==1 | wordType ==2) {
									formId = "WordPage";
								}else{
									formId = "CkeditorList";
								}
							}
						}
						
						if (formId != null && formId.trim().length() > 0) {
							subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel != null) {
								mainData = getMainObj(subModel, uuid);
								if (mainData != null)
									title = mainData.getString("title");
								
								List<FormTrigger> triggers = subModel.getTriggers();
								for (FormTrigger trigger : triggers) {
									if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
										try {
											BeforeControlHelper helper2 = new BeforeControlHelper();
											helper2.unpassListBeforeControl(formId, uuid, trigger, title);
										} catch (Exception e) {
										}
									}
								}
							}
						}

					}
					FlowFormHelper flowFormHelper = new FlowFormHelper();// 清除注册表的映射
					flowFormHelper.clearInMappingItems(subModel, uuid, formId);

				} else {
					String formDid2 = (String) paramMap.get("formId");
					FormModel subModel = null;
					DataObject mainData = null;
					if (formDid2 != null && formDid2.trim().length() > 0) {
						subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;

						mainData = getMainObj(subModel, uuid);
						if (mainData != null)
							mainData.setInt("mStatus", 4);
					}

				}

				service.terminateProcessIns(piid);
				dataService.executeUpdate(
						"update office.flow.MoFlowBizInfo set piid='',processExpiredTime=null,redTime=null,flowStatus=1 where uuid='"
								+ String.valueOf(uuid).replace("'", "''") + "'",
						null);

				FlowBizConcurrentHelper flowBizHelper = new FlowBizConcurrentHelper();
				flowBizHelper.clearCurrentInfo(piid);

				// 给流程中其他人员发送撤销消息
				List tasks = service.getTasksByProcessInsId(piid);
				if (tasks.size() > 0) {
					Task firstTask = (Task) tasks.get(0);
					List userIds = new ArrayList();
					Iterator iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						userIds.add(task.getUserId());
					}
					Map idNamMap = service.getIdentityService().getUserIdAndNameMap(userIds);
					MessageHelper helper = new MessageHelper();
					helper.deleteMsgsByPiid(firstTask.getPiid());

					if (comment == null || "null".equals(comment.trim()))
						comment = "无";
					String title = MFormContext.getUser().getUserName() + "撤销流程 《" + firstTask.getDesc() + "》 说明：" + comment;
					// 给当前人员加撤销消息
					iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						if (MFormContext.getUser().getUserId().equals(task.getUserId()))
							continue;
						userIds.add(task.getUserId());
						helper.addUserMessage(task.getUserId(), (String) idNamMap.get(task.getUserId()), title, "", title,
								"", 1);
					}
				}
				// 清空流转信息表
				dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + String.valueOf(uuid).replace("'", "''") + "'", null);
				service.deleteProcessInstance(piid);
				MFormContext.setSessionAttribute("mBizId", "");
				DataAuditHelper.executeAudit();
				toolMgr.responseJsonData("true");
			} else {
				toolMgr.responseJsonData("disable");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}

	@SuppressWarnings("unchecked")
	private DataObject getMainObj(FormModel model, String uuid) throws MFormException {
		DataObject mainObj = null;
		List<FormVariable> formVars = model.getFormVariables();

		String entityName = "";
		String mainFormVarId = "";

		boolean iscurSub = false;
		String targetVar = "";
		for (FormVariable variable : formVars) {
			if ("DataObject".equals(variable.getType()) && variable.getId().endsWith("EntityVar"))
				entityName = variable.getEntity();
		}

		DataService dataService = (DataService) MFormContext.getService("DataService");

		if (entityName == null || entityName.trim().length() == 0) {
			DataObject flowBizObj = dataService.load("office.flow.MoFlowBizInfo", uuid);
			int type = flowBizObj.getInt("type");
			if (type == 1){ // 类型为1时按公文实例加载
				entityName = "office.document.common.DocInstanceBO";
			}
		}
		if (entityName != null && entityName.trim().length() != 0) {
			mainObj = dataService.load(entityName, uuid);
		} else {
			return null;
		}

		return mainObj;
	}

	@SuppressWarnings("unchecked")
	public void termineProcess() throws Exception {
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();

		String title = "";
		DataObject mainData = null;
		try {
			saveFormData2();

			MFExecutionService service = getExecutionService();
			String piid = (String) paramMap.get("piid");
			String uuid = (String) paramMap.get("mFlowBizId");
			String plateId = (String) paramMap.get("plateId");
			String comment = (String) paramMap.get("comment");
			boolean flag = this.withdrawFlag(uuid);
			if (flag) {
				DataService dataService = (DataService) MFormContext.getService("DataService");

				boolean isStartNode = isStartNode(piid, service);
				if (isStartNode == false) {
					// 只有非开始节点才做处理
					String formDid2 = (String) paramMap.get("formId");
					if (formDid2 != null && formDid2.trim().length() > 0) {
						FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
						if (subModel == null)
							return;

						mainData = getMainObj(subModel, uuid);
						// 调用公文取消后接口,使取消回到初始状态
						if (mainData != null)
							title = mainData.getString("title");

						List<FormTrigger> triggers = subModel.getTriggers();
						for (FormTrigger trigger : triggers) {
							if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
								BeforeControlHelper helper2 = new BeforeControlHelper();
								helper2.unpassBeforeControl(trigger, title);
							}
						}

					} else {
						// 获得模板对应表单或处理页面
						String formId = "";
						int wordType = 0;
						if (plateId == null || plateId.trim().length() == 0) {
							formId = "CkeditorList";
						}else {
							String hql = "from office.document.common.DocTemplateBO where mBizId='" + plateId.replace("'", "''") + "'";
							DataObject object1 = (DataObject) dataService.queryObject(hql, null);
							if (object1 != null) {
								int isContainForm = object1.getInt("isContainForm");
								 wordType = object1.getInt("wordType");
								if (isContainForm == 1) {
									formId = object1.getString("formUuid");
								} else if(wordType ==1 | wordType ==2){
									formId = "WordPage";
								}else{
									formId = "CkeditorList";
								}
							}
						}
						
						if (formId != null && formId.trim().length() > 0) {
							FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel == null)
								return;
							mainData = getMainObj(subModel, uuid);
							if (mainData != null)
								title = mainData.getString("title");
							List<FormTrigger> triggers = subModel.getTriggers();
							for (FormTrigger trigger : triggers) {
								if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
									BeforeControlHelper helper2 = new BeforeControlHelper();
									helper2.unpassListBeforeControl(formId, uuid, trigger, title);
								}
							}
						}
					}
				}

				service.terminateProcessIns(piid);
				dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=6 where uuid='" + String.valueOf(uuid).replace("'", "''") + "'",
						null);

				List tasks = service.getTasksByProcessInsId(piid);
				// 给流程中其他人员发送终止消息
				if (tasks.size() > 0) {
					Task firstTask = (Task) tasks.get(0);
					List userIds = new ArrayList();
					Iterator iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						userIds.add(task.getUserId());
					}
					Map idNamMap = service.getIdentityService().getUserIdAndNameMap(userIds);
					MessageHelper helper = new MessageHelper();
					helper.deleteMsgsByPiid(firstTask.getPiid());

					if (comment == null || "null".equals(comment.trim()))
						comment = "无";
					title = MFormContext.getUser().getUserName() + "终止流程 《" + firstTask.getDesc() + "》 说明：" + comment;
					// 给当前人员加终止消息
					iter = tasks.iterator();
					while (iter.hasNext()) {
						Task task = (Task) iter.next();
						if (MFormContext.getUser().getUserId().equals(task.getUserId()))
							continue;
						userIds.add(task.getUserId());
						helper.addUserMessage(task.getUserId(), (String) idNamMap.get(task.getUserId()), title, "", title,
								"", 1);
					}
				}

				// 清空流转信息表
				dataService.executeDelete("delete from office.flow.TrackInfoBO where mFlowBizId='" + String.valueOf(uuid).replace("'", "''") + "'", null);
				DataAuditHelper.executeAudit();
				toolMgr.responseJsonData("true");
			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}

	public void goback() throws Throwable {
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		String taskId = (String) paramMap.get("taskId");
		String title = (String) paramMap.get("p_title");
		String uuid = (String) paramMap.get("mFlowBizId");

		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> variables = model.getFormVariables();
		DataObject flowBizData = null;
		for (FormVariable variable : variables) {
			if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType()))
				flowBizData = (DataObject) context.getExternalContext().getRequestMap().get(variable.getId());
		}

		try {
			if (taskId != null && taskId.trim().length() > 0) {
				String type = flowBizData.getString("type");
				String subType = flowBizData.getString("subType");

				MFExecutionService service = getExecutionService();
				Task task = service.getTaskById(taskId);

				boolean flag = true;
				if (flag) {
					FlowBizConcurrentHelper flowBizHelper = new FlowBizConcurrentHelper();
					flowBizHelper.clearCurrentInfo(task.getPiid());

					// 保存到审批意见表
					String commentInfo = MFormContext.getParameter("right_inputTextArea001");
					boolean isSelf = true;
					if (task.getAssignType().getValue() == 3 || task.getAssignType().getValue() == 2) {
						isSelf = false;
					}
					saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo,
							true, "4", isSelf);// 待办事宜驳回

					AuditInfoHelper ah = new AuditInfoHelper();
					ah.saveAudit("回退" + task.getActivityName() + "任务成功");

					TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
					Connection conn = DBHelper.getConnection();

					WorkflowProcess process = templateQueryStore.getLatestProcessTempl(task.getPdid(), conn);
					process.getStartActivityDID();

					Activity activity = templateQueryStore.getActivityTempl(task.getAtid(), conn);
					int taskCreationType = activity.getTaskCreationType().getValue();
					if (taskCreationType == 3) {
						String variableName = "m_owners_" + task.getAiid();
						ProcessInstanceStore processStore = ProcessInstanceDAO.getProcessInstanceStore();
						processStore.updateProcessInsVariable(task.getPiid(), variableName, 1, null, conn);
					} else if (taskCreationType == 4) {
						ActivityInstanceStore activityStore = ActivityInstanceDAO.getActivityInstanceStore();
						activityStore.deleteReleTasks(task.getAiid(), task.getUserId(), conn);

					}

					// 通知驳回到发文人的，删除公告或新闻信息。
					if ("3".equals(type) && ("1".equals(subType) || "2".equals(subType))) {
						if ("1".equals(subType)) {
							String entityName = "office.info.notice.notice";
							PlateNoticeService noticeService = new PlateNoticeService();
							noticeService.cancelOneNotice(entityName, flowBizData.getString("uuid"));
						} else if ("2".equals(subType)) {
							PlateNewsService newsService = new PlateNewsService();
							newsService.cancelOneNews("office.info.news.News", flowBizData.getString("uuid"));
						}
						
						new FlowMessageHelper();
						toolMgr.responseJsonData("true");
					} else {
						// 组装驳回消息标题
						title = MFormContext.getUser().getUserName() + "驳回协同<<" + title + ">>";
						if (commentInfo != null && commentInfo.trim().length() > 0) {
							title += " 意见:" + commentInfo;
						}
						service.gobackToStarter(taskId);
						
						FlowMessageHelper helper = new FlowMessageHelper();
						helper.sendMessage2GoBack(taskId, title, title);
						toolMgr.responseJsonData("true");
					}
					boolean isStartNode = true;
					if (isStartNode == true) {
						String formId = (String) paramMap.get("formId");
						FormModel subModel = null;
						DataObject mainData = null;
						if (formId != null && formId.trim().length() > 0) {
							subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (subModel != null) {
								mainData = getMainObj(subModel, uuid);

								List<FormTrigger> triggers = subModel.getTriggers();
								for (FormTrigger trigger : triggers) {
									if ("true".equals(trigger.getBeforeControl())) { // 前置控制触发器做回退
										try {
											BeforeControlHelper helper2 = new BeforeControlHelper();
											helper2.unpassListBeforeControl(formId, uuid, trigger, title);
										} catch (Exception e) {
										}
									}
								}
							}
						}
						FlowFormHelper flowFormHelper = new FlowFormHelper();// 清除注册表的映射
						flowFormHelper.clearFormData(context, subModel, mainData);
						flowFormHelper.clearInMappingItems(subModel, uuid, formId);
						
						DataService dataService = (DataService)MFormContext.getService("DataService");
						StringBuffer hql = new StringBuffer();
						hql.append("update foundation.flow.Comment set isSubmit=2 ");
						hql.append(" where piid='").append(task.getPiid()).append("'");
						dataService.executeUpdate(hql.toString(), null);
					}

				} else {
					toolMgr.responseJsonData("false");
				}
			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}


	
	
    /**
     * 
    * @Title: gobackByReject 
    * @Description:阻回
     */
    @SuppressWarnings({ "unchecked"})
    public void gobackByReject() throws Throwable {
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();
		ToolMgr tool = (ToolMgr) MFormContext.getService("ToolMgr");
		String taskId = (String) param.get("taskId");
		String uuid = null;

		// 扩展属性：流程标题
		String p_title = (String) param.get("p_title");
		uuid = (String)param.get("mFlowBizId");
		
		//获取流转控制业务对象
		FormModel model = (FormModel) ctx.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> vs = model.getFormVariables();
		DataObject template = null;
		for(FormVariable fv : vs){
			if(fv.getId().endsWith("FlowBizInfo") && "DataObject".equals(fv.getType())){
				template = (DataObject) ctx.getExternalContext().getRequestMap().get(fv.getId());
			}
		}
		
		try {
			// 退回表单
			if (taskId != null && taskId.trim().length() > 0) {
				String type = template.getString("type");
				String subType = template.getString("subType");
				MFExecutionService executionService = getExecutionService();
				Task waitHandledTask = executionService.getTaskById(taskId);
				boolean enableFlag = true;

				if (enableFlag) {
					// 清除在编辑态的对象信息
					FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
					concurrenthelper.clearCurrentInfo(waitHandledTask.getPiid());
					
					String commentInfo = MFormContext.getParameter("right_inputTextArea001");
 
					//是否自己办结
					boolean isMine = true;                                                                    
					//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
					if(waitHandledTask.getAssignType().getValue()==3 || waitHandledTask.getAssignType().getValue()==2){
						isMine = false;
					}
					
					// 保存意见
					saveComment(waitHandledTask.getPiid(), waitHandledTask.getAiid(), 
							waitHandledTask.getAdid(), waitHandledTask.getActivityName(), 
							commentInfo, true, "4", isMine);

					// 保存审计信息
					AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
					auditInfoHelper.saveAudit("回退"+waitHandledTask.getActivityName()+"任务成功");
					
					TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
					Connection connection = DBHelper.getConnection();
					WorkflowProcess proc  = mTemplate.getLatestProcessTempl(waitHandledTask.getPdid(),connection);
					proc.getStartActivityDID();
					
					
					//获取已处理对象的处理完成方式
					Activity activityTemplate = mTemplate.getActivityTempl(waitHandledTask.getAtid(),connection);
					int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
					if(creationTypeValue==3){
						String propName = "m_owners_" + waitHandledTask.getAiid();
						// 更新流程实例相关变量
						ProcessInstanceStore processIS = ProcessInstanceDAO.getProcessInstanceStore();
						processIS.updateProcessInsVariable(waitHandledTask.getPiid(), propName, 1, null,connection);
					}else if(creationTypeValue==4){
						// 更新活动实例相关变量
						ActivityInstanceStore activityIS = ActivityInstanceDAO.getActivityInstanceStore();
						activityIS.deleteReleTasks( waitHandledTask.getAiid(), waitHandledTask.getUserId(),connection);
					}
					
					// 发送协办消息
						if ("3".equals(type)&&("1".equals(subType)||"2".equals(subType))) {
							// 通知和新闻
							if("1".equals(subType)) {
								String NOTICE_ENT_NAME = "office.info.notice.notice" ;
								PlateNoticeService pnService= new PlateNoticeService();
								pnService.cancelOneNotice(NOTICE_ENT_NAME, template.getString("uuid"));
							}else if("2".equals(subType)) {
								PlateNewsService pnService= new PlateNewsService();
								pnService.cancelOneNews("office.info.news.News", template.getString("uuid"));
							}
							
							FlowMessageHelper helper = new FlowMessageHelper();
						} else {
							
							p_title = MFormContext.getUser().getUserName()+"驳回协同<<"+p_title+">>";
							if (commentInfo != null
									&& commentInfo.trim().length()>0) {
								p_title += " 意见:" + commentInfo;
							}
							executionService.gobackToStarter(taskId);  
							FlowMessageHelper helper = new FlowMessageHelper();
							helper.sendMessage2GoBack(taskId, p_title,p_title);
						}
					boolean isStartNode = true;
					if (isStartNode) {
						
						String formid = (String)param.get("formId");
						FormModel mdl = null;
						DataObject dataObject = null;
				    	if (formid!=null) {
				    		if(formid.trim().length()>0){
				    			mdl = MFormContext.getExecutionService()
										.getLatestFormModelByFDID(formid);
								if (mdl != null) {
									//调用函数获取表单主对象
									dataObject = getMainObj(mdl,uuid);
									List<FormTrigger> triggers = mdl.getTriggers();
									for (FormTrigger formTrigger : triggers) {
										if("true".equals(formTrigger.getBeforeControl())){
											try {
												BeforeControlHelper helper = new BeforeControlHelper();
												helper.unpassListBeforeControl(formid, uuid, formTrigger, p_title);
											} catch (Exception e) {
											}
										}
									}
								}
				    		}
				    	}
						
						//清除主表单数据
						FlowFormHelper ff = new FlowFormHelper();
						ff.clearFormData(ctx,mdl,dataObject);
						
						// 阻回处理 --> 处理流转控制流转入项中的子表数据
						ff.clearInMappingItems(mdl,uuid,formid);
						
						
						DataService service = (DataService) MFormContext
								.getService("DataService");
						
						StringBuffer sql = new StringBuffer();
						sql.append("update foundation.flow.Comment set isSubmit=2 ");
						sql.append(" where piid='").append(waitHandledTask.getPiid()).append("'");
				    	service.executeUpdate(sql.toString(), null);
					}
				} 
			}
		} catch (Exception e) {
			TraceHelper.logErrorWithStackTrace(log, e);
			throw e;
		}
    }
    /**
     * 
    * @Title: withdrawTask 
    * @Description: 撤回
     */
    @SuppressWarnings("unchecked")
    public void withdrawTask() {
    	// 保存自定义数据
    	saveFormData2();

		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();

		String taskId = (String) param.get("taskId");

		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");

		MFExecutionService executionService = getExecutionService();
		try {

			boolean flag = executionService.isWithdrawEnable(taskId);
			Task task = executionService.getTaskById(taskId);
			boolean fen = withdrawFlag(task.getExAttributes().getExAttributeA());
			if (flag&&fen) {
				CompleteType cType = task.getCompleteType();
				int cTypeValue = cType.getValue();
				if (cTypeValue == 3) {
					executionService.cancelTransferedTask(taskId);
				} else if (cTypeValue == 2) {
					executionService.cancelSubstitutedTask(taskId);
				} else {
					executionService.withdrawTask(taskId);
				}
				
				// 清除在编辑态的对象信息
				FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
				concurrenthelper.clearCurrentInfo(task.getPiid());
				
				String commentInfo = MFormContext.getParameter("comment");
				boolean isMine = true;
				//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
				if(task.getAssignType().getValue()==3 || task.getAssignType().getValue()==2){
					isMine = false;
				}
				saveComment(task.getPiid(), task.getAiid(), 
								task.getAdid(), task.getActivityName(), 
									commentInfo, true, "7", isMine);
				
				// 保存审计信息
				AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
				auditInfoHelper.saveAudit("撤回"+task.getActivityName()+"任务成功");
				toolMgr.responseJsonData("true");

			} else {
				toolMgr.responseJsonData("false");
			}
		} catch (Exception e) {
			toolMgr.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}

    }
    
    /**
	 * @Description: 方法：删除
	 */
    public void deleteById(List<DataObject> select){
    	
    	DataService service = (DataService) MFormContext.getService("DataService");
    	DataObject delOb = null;
    	DataObject delOb2 = null;
    	for(DataObject docObj :  select){
    		delOb = service.load("office.document.common.DocInstanceBO", docObj.getString("uuid"));
    		delOb2 = service.load("office.flow.MoFlowBizInfo", docObj.getString("uuid"));
    		service.delete(delOb);
    		service.delete(delOb2);
    	}
    }
    
    @SuppressWarnings("unchecked")
    public void clearCurrentInfo(){
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
    	Map param = ctx.getExternalContext().getRequestParameterMap();
    	String taskId = (String) param.get("taskId");
    	FlowBizConcurrentHelper concurrent = new FlowBizConcurrentHelper();
    }
    
    
    /**
     * 
    * @Title: appointGoback 
    * @Description: 指定回退
     */
    @SuppressWarnings("unchecked")
    public void appointGoback(){
    	MFExecutionService es = getExecutionService();
    	MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map param = ctx.getExternalContext().getRequestParameterMap();
		
		// 扩展属性：流程标题
		String p_title = (String) param.get("p_title");
    	ToolMgr tool = (ToolMgr)MFormContext.getService("ToolMgr");
    	String taskId = (String)param.get("taskId");
    	String targetAdid = (String)param.get("adid");
		String uuid = null;
		uuid = (String)param.get("mFlowBizId");
		
    	try {
    		Task t = es.getTaskById(taskId);
			// 清除在编辑态的对象信息
			FlowBizConcurrentHelper concurrenthelper = new FlowBizConcurrentHelper();
			concurrenthelper.clearCurrentInfo(t.getPiid());
			
			boolean flag = withdrawFlag(t.getExAttributes().getExAttributeA());

			if (flag) {
				es.gobackTask(taskId, targetAdid);
				
				String commentInfo = MFormContext.getParameter("right_inputTextArea001");

				Connection connection = DBHelper.getConnection();
				TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
				WorkflowProcess proc  = mTemplate.getLatestProcessTempl(t.getPdid(),connection);
				proc.getStartActivityDID();
				//获取已处理对象的处理完成方式
				Activity activityTemplate = mTemplate.getActivityTempl(t.getAtid(),connection);
				int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
				if(creationTypeValue==3){
					String propName = "m_owners_" + t.getAiid();
					// 更新流程实例相关变量
					ProcessInstanceStore processIS = ProcessInstanceDAO.getProcessInstanceStore();
					processIS.updateProcessInsVariable(t.getPiid(), propName, 1, null,connection);
				}else if(creationTypeValue==4){
					// 更新活动实例相关变量
					ActivityInstanceStore activityIS = ActivityInstanceDAO.getActivityInstanceStore();
					activityIS.deleteReleTasks( t.getAiid(), t.getUserId(),connection);
				}
				
				boolean isStartNode = isStartNode(t.getPiid(),es);
				if (isStartNode) {
					
					// 阻回处理 --> 回退至发起节点时处理流转控制的数据
					
					String formId = (String)param.get("formId");
					
					FormModel mdl = null;
					DataObject dataObject = null;
			    	
			    	if(formId!=null){
			    		if(formId.trim().length()>0){
			    			mdl =MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
							if (mdl != null) {
								//调用函数获取表单主对象
								dataObject = getMainObj(mdl,uuid);
								List<FormTrigger> triggers = mdl.getTriggers();
								for (FormTrigger formTrigger : triggers) {
									if("true".equals(formTrigger.getBeforeControl())){
										try {
											BeforeControlHelper helper = new BeforeControlHelper();
											helper.unpassListBeforeControl(formId, uuid, formTrigger, p_title);
										} catch (Exception e) {
										}
									}
								}
							}
			    		}
			    	}
					
					// 处理流转控制流转入项中的子表数据
					FlowFormHelper ff = new FlowFormHelper();
					ff.clearInMappingItems(mdl,uuid,formId);
				}
				
				//保存意见
				boolean isMine = true;                                                                    
				//代办和授权，就是否要在更新工作流是判断经办人和所有者是否为空，默认代办和授权不为空，所以默认为false
				if(t.getAssignType().getValue()==3 || t.getAssignType().getValue()==2){
					isMine = false;
				}
				saveComment(t.getPiid(), t.getAiid(), 
						t.getAdid(), t.getActivityName(), 
						commentInfo, true, "4", isMine);

				// 保存审计信息
				AuditInfoHelper auditInfoHelper=new AuditInfoHelper();
				auditInfoHelper.saveAudit("指定回退"+t.getActivityName()+"任务成功");
				
				// 发送消息信息
				FlowMessageHelper helper = new FlowMessageHelper();
				helper.sendMessage2AppointGoBack(taskId, targetAdid, p_title,p_title);
				
				tool.responseJsonData("true");
			} else {
				tool.responseJsonData("false");
			}
    	} catch (Exception e) {
			tool.responseJsonData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}
    }
    
    /**
	 * @Description: 指定流转初始化
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public void isSelectTransition(){
		DataService  service = (DataService)MFormContext.getService("DataService");
		boolean suc = true;
		if(suc){			  
			String flag = "false";
		   MFExecutionService service2 = getExecutionService();
		   // 获取请求参数
		   MFacesContext ctx = MFacesContext.getCurrentInstance();
		   Map param = ctx.getExternalContext().getRequestParameterMap();
		   String pdid = (String) param.get("pdid");
		   String adid = (String) param.get("adid");
		   String atid = (String) param.get("atid");
		   String piid = (String) param.get("piid");
		   String ptid = (String) param.get("ptid");
		   String taskId = (String) param.get("taskId");
		   
		   if(piid==null){
				// 无流程实例不处理
				return;
		   }
		   boolean showTrue = false;
		   List<AvailableTransition> trans = null;
		   if(piid!=null&&piid.trim().length()>0){
			   MFormContext.setRequestAttribute("taskId", taskId);
			   // 单引号转义，防止注入
			   String sqlstr = "select assign_type from wf_ins_task where task_iid='"
					   + (taskId == null ? "null" : taskId.replace("'", "''")) + "'";
			   Object assignTypeObj = service.querySqlValue(sqlstr, null, null);
			   int assignTypeValue = 0;
			   if (assignTypeObj != null && assignTypeObj instanceof BigDecimal) {
				   assignTypeValue = Integer.valueOf(assignTypeObj + "");
			   }
			   
			   if (assignTypeValue == 4 || assignTypeValue == 5) {
				   
				   ToolMgr tool2 = (ToolMgr) MFormContext.getService("ToolMgr");
					try {
				 	 tool2.outputData(flag);
				    } catch (Exception e) {
						e.printStackTrace();
					}
				   return;
			   }
			   
			   TemplateMemoryStore mTemplate = TemplateDAO.getTemplateQueryStore();
				Activity activityTemplate = null;
				try {
					activityTemplate = mTemplate.getActivityTempl(ptid,adid,DBHelper.getConnection());
				} catch (Exception e) {
					e.printStackTrace();
				}
			   
			    int creationTypeValue = activityTemplate.getTaskCreationType().getValue();
		   		boolean flagSign = false;
				if(creationTypeValue==4){
					String hqlstr = "select count(*) from wf_ins_task where process_ins_id='"+piid.replace("'", "''")+"' and (status=1 or status=2)";
					  Object rJson = service.querySqlValue(hqlstr, null, null);
					  int num = Integer.valueOf(rJson+"");
					  if (num > 1) {
						 flag = "false";
						 flagSign = true;
					  }
				} 
				if(!flagSign){
					MFORMCONTEXT.setRequestAttribute("fromUserId", MFormContext.getUser().getUserId());
					List<AvailableTransition> trans2 = service2.getAllTransitionsOfAct(piid, 
							ptid, 
							adid);
					if(trans2.size()>1){
						showTrue = true;
					}
					
					trans = service2.getAvailableTransitionsOfAct(piid, 
							ptid, 
							adid, 
							null);
					
					if(trans.size()==1){
						AvailableTransition at = trans.get(0); 
						List cans = service2.getPotentialOwnersOfAct(piid, ptid, at.getToActDID(), null);
						if(cans.size()==0){
							String ttid = at.getToActTID();
							ActivityTemplate activityImpl = service2.getTemplateService().getActivityTemplateByATID(ttid);
							String name = activityImpl.getName();
							if("结束".equals(name)){
								//流程结束节点不需要确定可选执办者
								flag = "false";
							}else {
								Activity activityImpl_r = null;
								try {
									activityImpl_r = mTemplate.getActivityTempl(ptid, at.getToActDID(),DBHelper.getConnection());
								} catch (Exception e) {
									e.printStackTrace();
								}
								boolean isReceive = false;
								List multiInsInfos = activityImpl_r.getMultiInsInfos();
								if(multiInsInfos.size()>0){
									isReceive = true;
                                                                          flag = "false";
								}else {
									flag = "true";
									((BasicAvailableTransition)at).setAssignedToAll(true);
								}
								
							}
						}else {
							if(at.getForceType()==0){
								flag = "true";
							}else {
								if((at.isSelectPotentialOwners()&&cans.size()>1) ||at.getIsAssignedToAll()){
									flag = "true";
								}else {
									flag = "false";									
								}
							}
						}
					}else if(trans.size()!=0){
						boolean allForce = true;
						Iterator iter = trans.iterator();
						while(iter.hasNext()){
							AvailableTransition at = (AvailableTransition)iter.next();
							List cans = service2.getPotentialOwnersOfAct(piid, ptid, at.getToActDID(), null);
							if(at.getForceType()==0||cans.size()==0){
								allForce = false;
								break;
							}
						}
						if(allForce){
							flag = "false";
						}else {
							flag = "true";					
						}
					}else{
						flag = "invalidTransition";
						trans = service2.getAllTransitionsOfAct(piid, 
								ptid, 
								adid);
						initPotentialOwners(trans,piid,ptid,pdid,adid);
					}
				}
			}else {
				List<AvailableTransition> trans2 = service2.getAllTransitionsOfStartProc(pdid);
				if(trans2.size()>1){
					showTrue = true;
				}
				
				trans =  service2.getAvailableTransitionsOfStartProc(pdid, null);
				if(trans.size()==1){
					AvailableTransition at = trans.get(0); 
					if(at.getRouteType()==1){
						flag = "true";                          
					}else {
						List cans = service2.getPotentialOwnersOfStartProc(pdid, at.getToActDID(), null);
						if(cans.size()==0){
							String ttid = at.getToActTID();
							ActivityTemplate activityImpl = service2.getTemplateService().getActivityTemplateByATID(ttid);
							String name = activityImpl.getName();
							if("结束".equals(name)){
								//流程结束节点不需要确定可选执办者
								flag = "false";
							}else {
								flag = "true";
								((BasicAvailableTransition)at).setAssignedToAll(true);
							}
						}else {
							if(at.getForceType()==0){
								flag = "true";
							}else {
								if(at.isSelectPotentialOwners()||at.getIsAssignedToAll()){
									flag = "true";
								}else {
									flag = "false";
								}
							}
						}
					}
						
				}else if(trans.size()!=0){
					boolean allForce = true;
					Iterator iter = trans.iterator();
					while(iter.hasNext()){
						AvailableTransition at  = (AvailableTransition) iter.next();
						if(at.getForceType()==0){
							allForce = false;
							break;
						}else {
							if(at.isSelectPotentialOwners()){
								List cans = service2.getPotentialOwnersOfStartProc(pdid, at.getToActDID(), null);
								if(cans.size()==0||cans.size()>1){
									allForce = false;
									break;
								}
							}
						}
					}
					if(allForce){
						flag = "false";
					}else{
						flag = "true";
					}
				}else {
					trans = service2.getAllTransitionsOfStartProc(pdid);
					flag = "invalidTransition";
					initPotentialOwners(trans,piid,ptid,pdid,adid);
				}
			}
			
			if("invalidTransition".equals(flag)){
				Iterator iter = trans.iterator();
				while(iter.hasNext()){
					AvailableTransition at  = (AvailableTransition) iter.next();
					((BasicAvailableTransition)at).setForceType(1);
					((BasicAvailableTransition)at).setConditionFlag(false);
				}
				flag = "true";
			   
			}
			
			ToolMgr tool = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
		 	 tool.outputData(flag);
		    } catch (Exception e) {
				e.printStackTrace();
			}
			
		   // 初始化可选流转
		   if("true".equals(flag)){
		   		initSelectionTransition(service2,trans);
		   }
		   MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("isSelectTransition", flag);
		   MFacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("isMultiOutTransitions", showTrue);
		   
		}else{
			MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("isSelectTransition", "false");
		}
	}


	/**
	 * 初始化参与者
	 * 
	 * @param aryt
	 */
	private void initPotentialOwners(List<AvailableTransition> aryt,
			String piid, String ptid, String pdid, String adid) {
		MFExecutionService service = getExecutionService();
		for (AvailableTransition transuion : aryt) {

			if (piid != null && piid.trim().length() > 0) {
				List potentialOwners = service.getPotentialOwnersOfAct(piid,
						ptid, transuion.getToActDID(), null);
				if (potentialOwners.size() == 0)
					((BasicAvailableTransition) transuion)
							.setAssignedToAll(true);
			} else {
				List potentialOwners = service.getPotentialOwnersOfStartProc(
						pdid, transuion.getToActDID(), null);
				if (potentialOwners.size() == 0)
					((BasicAvailableTransition) transuion)
							.setAssignedToAll(true);
			}
		}
	}

	private String getNextHumanActId(MFExecutionService service, String pdid,
			String piid, String ptid, ActivityTemplate toAct) {
		String toActDid = toAct.getAdid();
		String toActTid = toAct.getAtid();

		/* 出口是条件，先执行条件，获得出口 */
		if (toAct.getActivityType().getValue() == 1) {
			List trans = null;
			if (!CommonUtil.isNullOrEmpty(piid)) {
				trans = service.getAvailableTransitionsOfAct(piid, ptid,
						toAct.getAdid(), null);
				if (trans.size() <= 0)
					return toActDid;
				BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
						.get(0);
				toActDid = rTrans.getToActDID();
				toActTid = rTrans.getToActTID();
			} else {
				ServiceRequest context = new ServiceRequest();
				context.setSessionId(service.getSessionId());
				context.setWFUser(service.getMFUser());
				context.setModule("ProcessTmpl");
				context.setService("GetAvailableTransitionsOfStartProc");
				context.setInputParameter("pdid", pdid);
				context.setInputParameter("adid", toAct.getAdid());
				ServiceManager serviceManager = (ServiceManager) SpringAdapter.getBean("matrixService");
				ServiceResponse r = serviceManager.handleRequest(context);
				trans = (List) r.getReturnData("AvailableTransitions");
				if (trans.size() <= 0)
					return toActDid;

				BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
						.get(0);
				toActDid = rTrans.getToActDID();
				toActTid = rTrans.getToActTID();
			}
		}
		toAct = service.getTemplateService().getActivityTemplateByATID(
				toActTid);
		if (toAct.getActivityType().getValue() == 1
				&& !"结束".equals(toAct.getName())) {
			return getNextHumanActId(service, pdid, piid, ptid, toAct);
		}
		return toActDid;
	}

	private void initSelectionTransition(MFExecutionService service,
			List<AvailableTransition> aryt) {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map paramMap = ctx.getExternalContext().getRequestParameterMap();
		String pdid = (String) paramMap.get("pdid");
		String adid = (String) paramMap.get("adid");
		String piid = (String) paramMap.get("piid");
		String ptid = (String) paramMap.get("ptid");
		String taskId = (String) paramMap.get("taskId");

		List<List<MFPotentialOwner>> ownersList = new ArrayList<List<MFPotentialOwner>>();

		// 分派
		for (AvailableTransition availableTransition : aryt) {
			List<MFPotentialOwner> ownerList = new ArrayList<MFPotentialOwner>();
			if (availableTransition != null) {
				String toActDid2 = availableTransition.getToActDID();
				boolean isSelectPotentialOwners = availableTransition
						.isSelectPotentialOwners();

				ActivityTemplate toAct = service.getTemplateService()
						.getActivityTemplateByATID(
								availableTransition.getToActTID());
				// 有合并，选项类型继承出去
				if ("合并".equals(toAct.getName())
						&& toAct.getActivityType().getValue() == 1) {
					List transitions = service.getAvailableTransitionsOfAct(piid,
							ptid, toAct.getAdid(), null);
					if (transitions.size() > 0) {
						AvailableTransition at = (AvailableTransition) transitions
								.get(0);
						isSelectPotentialOwners = at
								.isSelectPotentialOwners();
					}
				}

				// 判断是否强制选择参与者
				if (isSelectPotentialOwners) {
					if (toAct.getActivityType().getValue() == 1) {
						toActDid2 = getNextHumanActId(service, pdid, piid,
								ptid, toAct);
					}
					List owners = null;
					if (CommonUtil.isNullOrEmpty(piid)) {
						owners = service.getPotentialOwnersOfStartProc(pdid,
								toActDid2, null);
					} else {
						owners = service.getPotentialOwnersOfAct(piid, ptid,
								toActDid2, null);
					}					
					
					if (owners != null
							&& ((owners.size() > 1 && !availableTransition
									.isMultiPotentialOwners())
									|| availableTransition
											.isSelectPotentialOwners() || availableTransition
									.getForceType() == 0)) {
						((BasicAvailableTransition) availableTransition)
								.setSelectPotentialOwners(true);
						for (Iterator it = owners.iterator(); it.hasNext();) {
							MFPotentialOwner ownernew = (MFPotentialOwner) it.next();
							if (ownernew == null)
								continue;
							ownerList.add(ownernew);
						}
						if (owners == null || owners.size() == 0) {
							((BasicAvailableTransition) availableTransition)
									.setAssignedToAll(true);
							((BasicAvailableTransition) availableTransition)
							.setSelectPotentialOwners(true);
						}
						

					}else if (owners != null && owners.size() == 1) {
						MFPotentialOwner owner = (MFPotentialOwner) owners.get(0);
						if (owner == null)
							continue;
						DataObjectHelper.getDataObjectOfEntity("foundation.flow.ProcessTransition");
						ownerList.add(owner);

					} else if (owners == null || owners.size() == 0) {
						((BasicAvailableTransition) availableTransition)
								.setSelectPotentialOwners(true);
						((BasicAvailableTransition) availableTransition)
								.setAssignedToAll(true);
					}
				}
			}
			ownersList.add(ownerList);
		}

		if (aryt != null) {
			ctx.getExternalContext().getSessionMap()
					.put("allTransitionsInfo", ownersList);
			ctx.getExternalContext().getSessionMap()
					.put("transitions", aryt);
		}
		ctx.getExternalContext().getSessionMap().put("curAdid", adid);
	}

	private String getAvailableToAdid(String piid, String ptid, String pdid,
			MFExecutionService service,
			BasicAvailableTransition availableTransition) {
		String toActDid = availableTransition.getToActDID();
		ActivityTemplate toAct = service.getTemplateService()
		.getActivityTemplateByATID(
				availableTransition.getToActTID());
		if (toAct.getActivityType().getValue() == 1) {
			if (!CommonUtil.isNullOrEmpty(piid)) {
				List trans = service.getAvailableTransitionsOfAct(piid, ptid, toActDid,
						null);
				if (trans.size() > 0) {
					BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
							.get(0);
					toActDid = rTrans.getToActDID();		
					toAct = service.getTemplateService().getActivityTemplateByATID(toActDid);
					if (toAct.getActivityType().getValue() == 1) {
						return getAvailableToAdid(piid, ptid, pdid, service,
								rTrans);						
					}
					return toActDid;
				}
				return toActDid;
			} else {
				List trans = service.getAvailableTransitionsOfStartProc(pdid,
						null);
				if (trans.size() > 0) {
					BasicAvailableTransition rTrans = (BasicAvailableTransition) trans
							.get(0);
					toActDid = rTrans.getToActDID();
					toAct = service.getTemplateService().getActivityTemplateByATID(toActDid);
					if (toAct.getActivityType().getValue() == 1) {
						return getAvailableToAdid(piid, ptid, pdid, service,
								rTrans);						
					}
					return toActDid;
				}
				return toActDid;
			}
		}
		return toActDid;
	}
	/**
	 * 
	 * @param selectDatas
	 * @param isFlowOrDoc
	 *            ture:流程删除；false:档案删除
	 */
	public void delete(List<DataObject> selectDatas, boolean isFlowOrDoc) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		for (DataObject obj : selectDatas) {
			String mBizId = obj.getString("uuid");
			// 删除业务实体数据
			DataObject flowObj = dataService.load("office.flow.MoFlowBizInfo",
					obj.getString("uuid"));

			String piid = flowObj.getString("piid");
			// 删除文件
			dataService
					.executeDelete(
							"delete from office.common.attach.FileBO where mFlowBizId = '"
									+ obj.getString("uuid") + "'", null);
			dataService.delete(flowObj);
			// 删除流程实例
			if (piid != null && piid.trim().length() > 0) {
				try {
					MFExecutionService service = (MFExecutionService) SessionContextHolder
							.getSession().getAttribute(
									"ExecutionService");
					service.deleteProcessInstance(piid);
				} catch (Exception kk) {

				}
			}
			// 删除关联表单中的数据
			String plateId = flowObj.getString("plateId");
			DataObject plate = (DataObject) dataService
					.queryObject(
							"from office.document.common.DocTemplateBO where mBizId='"
									+ plateId + "'", null);
			if (plate != null) {
				String formUuid = plate.getString("formUuid");
				FormModel formModel = null;
				try {
					formModel = MFormContext.getExecutionService()
							.getLatestFormModelByFDID(formUuid);
				} catch (MFormException e) {
					e.printStackTrace();
				}
				if (formModel != null) {
					List<FormVariable> formVariables = formModel
							.getFormVariables();
					for (FormVariable formVar : formVariables) {
						String entity = formVar.getEntity();
						String formTye = formVar.getType();
						String formVarId = formVar.getId();
						// 主对象
						if (formTye.equals("DataObject")
								&& formVarId.endsWith("EntityVar")) {
							String delMainHql = "delete from " + entity
									+ " where mBizId='" + mBizId + "' ";
							dataService.executeDelete(delMainHql, null);
							// 字表
						} else if (formTye.equals("List")
								&& formVarId.endsWith("AllListVar")) {
							String delSubHql = "delete from " + entity
									+ " where rBizId='" + mBizId + "' ";
							dataService.executeDelete(delSubHql, null);
						}
					}
				}
			}
			// 删除关联档案
			if (!isFlowOrDoc) {
				DataObject docObj = dataService.load(
						"office.document.common.DocInstanceBO",
						obj.getString("uuid"));
				dataService.delete(docObj);
				dataService.executeDelete("delete from "
						+ "office.document.common.ProcessDoc"
						+ " where procInsId='" + obj.getString("piid") + "'",
						null);
			}
		}
	}

	public void updateContainFile(String mFlowBizId, boolean addFile) {
		MFacesContext ctx = MFacesContext.getCurrentInstance();
		Map paramMap = ctx.getExternalContext().getRequestParameterMap();
		String viewFlag = (String) paramMap.get("matrix_view_flag");
		if ("true".equals(viewFlag)) {
			return;
		}
		if (addFile) {
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			List fileList = dataService.queryList(
					"from office.common.attach.FileBO where mFlowBizId='"
							+ mFlowBizId + "'", null);
			if (!fileList.isEmpty()) {
				dataService
						.executeUpdate(
								"update office.flow.MoFlowBizInfo set isAttach=1 where uuid='"
										+ mFlowBizId + "'", null);
			} else {
				dataService
						.executeUpdate(
								"update office.flow.MoFlowBizInfo set isAttach=0 where uuid='"
										+ mFlowBizId + "'", null);
			}
		}
	}
	
	public void cancelTrack(){
		MFacesContext context = MFacesContext
				.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String[] array = request.getParameterValues("uuid[]");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		for(int i=0;i<array.length;i++){
			DataObject track = loadByUuid(dataService, "office.flow.TrackInfoBO", array[i]);
			if (track != null) {
				dataService.delete(track);
			}
		}
	}
	
	public void getFormIdByBizId(String mFlowBizId) throws Exception {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject obj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", mFlowBizId);
		if (obj == null)
			return;
		String plateId = obj.getString("plateId");
		getFormId(plateId);
	}
	
	/**
	 * 查看相关文档
	 */
	public void lookRelatedDoc1() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String url = "";
		String piid = MFormContext.getParameter("piid");
		String subType = MFormContext.getParameter("subType");
		if (subType != null && subType.length() > 0 && piid != null
				&& piid.length() > 0) {
			if("2".equals(subType)){	
				DataObject archiveInfo = loadByUuid(dataService,
						"office.archive.document.ArchiveInsInfo", piid);
				if (archiveInfo != null) {
					int mainType = archiveInfo.getInt("mainType");
					if (mainType == 2) {
						piid = archiveInfo.getString("relativeArcId");
						url += getLookUrl(piid);
					}else{
						url += getArchiveLookUrlByFlow(archiveInfo);
					}
				}
			}
		}

	}
	
	public void lookRelatedDoc3() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = MFormContext.getParameter("piid");
		String subType = MFormContext.getParameter("subType");
		DataObject archive = dataService.load("office.archive.document.ArchiveInsInfo", piid);
		
		if (archive != null) {
			String relativeId = archive.getString("relativeArcId");
			HttpServletRequest request = (HttpServletRequest) MFacesContext
					.getCurrentInstance().getExternalContext().getRequest();
			String webContextPath = request.getContextPath();
			String url = webContextPath;
			if (subType != null && subType.trim().length() > 0) {
				DataObject dobj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", relativeId);
				if(dobj!=null){
					String flowSubType = dobj.getString("subType");
					if ("3".equals(subType)) {// 流程
						if ("2".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ relativeId + "&type=2";
						} else if ("1".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ relativeId + "&type=1";
						} else {
							url += getLookUrl1(relativeId);
						}
					} else if ("1".equals(subType) || "2".equals(subType)) {
						url += getLookUrl1(relativeId);
					}else if("4".equals(subType) || "5".equals(subType)){
						if("4".equals(subType)){
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ relativeId + "&type=2" ;
						}else{
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ relativeId + "&type=1" ;
						}
					}
				}else{
					if(dobj==null && "4".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
					}else if(dobj==null && "5".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
					}
				}
			}
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
				toolMgr.outputData(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	
	/**
	 * 查看档案相关文档
	 */
	public void lookRelatedDoc2() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = MFormContext.getParameter("piid");
		String subType = MFormContext.getParameter("subType");
			HttpServletRequest request = (HttpServletRequest) MFacesContext
					.getCurrentInstance().getExternalContext().getRequest();
			String webContextPath = request.getContextPath();
			String url = webContextPath;
			if (subType != null && subType.trim().length() > 0) {
				DataObject dobj = loadByUuid(dataService, "office.flow.MoFlowBizInfo", piid);
				if(dobj!=null){
					String flowSubType = dobj.getString("subType");
					if ("3".equals(subType)) {// 流程
						if ("2".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ piid + "&type=2";
						} else if ("1".equals(flowSubType)) {
							url = webContextPath
									+ "/CustomerVelocityServlet?mBizId="
									+ piid + "&type=1";
						} else {
							url += getLookUrl1(piid);
						}
					} else if ("1".equals(subType) || "2".equals(subType)) {
						url += getLookUrl1(piid);
					}else if("4".equals(subType) || "5".equals(subType)){
						if("4".equals(subType)){
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
						}else{
							url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
						}
					}
				}else{
					if(dobj==null && "4".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=2" ;
					}else if(dobj==null && "5".equals(subType)){
						url = webContextPath + "/CustomerVelocityServlet?mBizId="
							+ piid + "&type=1" ;
					}
				}
			}
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			try {
				toolMgr.outputData(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	/**
	 * 查看相关文档，档案调流程
	 */
	public void lookRelatedDoc() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String piid = MFormContext.getParameter("piid");
		String subType = MFormContext.getParameter("subType");
		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		String webContextPath = request.getContextPath();
		String url = webContextPath;
		if("2".equals(subType)){
			DataObject archiveInfo = loadByUuid(dataService,
					"office.archive.document.ArchiveInsInfo", piid);
			if (archiveInfo != null) {
				int mainType = archiveInfo.getInt("mainType");
				if (mainType == 2) {
					piid = archiveInfo.getString("relativeArcId");
					url += getLookUrl(piid);
				}else if(mainType == 1){
					url += getArchiveLookUrlByFlow(archiveInfo);
				}
			}
		}else{
			url += getLookUrl(piid);
		}
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		try {
			toolMgr.outputData(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public String getProcInsRelaURL() {
		String piid = MFormContext.getParameter("piid");
		if (piid != null && piid.trim().length() != 0) {
			return getLookUrl(piid);
		}
		return "";
	}

	private DataObject loadByUuid(DataService dataService, String entity, String uuid) {
		if (uuid == null) {
			return null;
		}
		return dataService.load(entity, uuid);
	}


	
    /**
     * 查看流程详细信息
     * @param piid
     */
    private String getLookUrl1(String piid)
    {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String url = "";
        if (piid != null)
        {
            String hql = "from office.flow.MoFlowBizInfo where uuid=?";
            DataObject dobj = (DataObject) dataService.queryObject(hql, new Object[] { piid });
            if (dobj != null)
            {
                String mFlowBizId = dobj.getString("uuid");
                String plateId = dobj.getString("plateId");
                String formId = "";
                String type = dobj.getString("type");
                String procInsId = dobj.getString("piid");
                String pdid = MFormContext.getParameter("pdid");
                String adid = MFormContext.getParameter("adid");
                int wordType = 0;
                if (plateId == null || plateId.trim().length() == 0)
                {
                    formId = "CkeditorList";
                    pdid = "defaultFlow";
                }
                else
                {
                    String hql2 = "from office.document.common.DocTemplateBO where mBizId='" + plateId + "'";
                    DataObject object = (DataObject) dataService.queryObject(hql2, null);
                    if (object != null)
                    {
                        int isContainForm = object.getInt("isContainForm");
                        wordType = object.getInt("wordType");
                        if (isContainForm == 1)
                        {
                            String formUuid = object.getString("formUuid");
                            formId = formUuid;
                        }
                        else if (wordType==1||wordType==2)
                        {
                            formId = "WordPage";
                        } else 
                        {
                            formId = "CkeditorList";
                        }
                        pdid = object.getString("flowUuid");
                    }
                }
                url = "/ViewForm.rform?formId=" + formId + "&mBizId=" + plateId + "&mFlowBizId=" + mFlowBizId + 
                "&piid=" + procInsId + "&pdid=" + pdid + "&adid=" + adid + 
                "&isInitLoad=1&matrix_view_flag=true&fromResource=" + type;
            }
        }
        return url;
    }
    private String getArchiveLookUrlByFlow(DataObject archiveInfo)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String mBizId = archiveInfo.getString("mBizId");
    	String url = "";
    	if (mBizId == null || mBizId.length() <= 0)
    	{
    		int archiveType = archiveInfo.getInt("archiveType");
    		String formId = "";
    		String archiveUuid = archiveInfo.getString("uuid");
    		String parentId = archiveInfo.getString("parentId");
    		url = getArchiveUrl(archiveType, archiveUuid, parentId);
    	}
    	else
    	{
    		String hql = "from office.flow.MoFlowBizInfo where uuid='" + mBizId + "'";
    		DataObject flowInfo = dataService.load("office.flow.MoFlowBizInfo", mBizId);
    		if (flowInfo != null)
    		{
    			String plateId = flowInfo.getString("plateId");
    			String piid = flowInfo.getString("piid");
    			DataObject templateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
    			if (templateInfo != null)
    			{
    				String formId = templateInfo.getString("formUuid");
    				String flowId = templateInfo.getString("flowUuid");
    				String wordType = templateInfo.getString("wordType");
    				if (formId == null || formId.trim().length() == 0)
    				{
    					formId = "CkeditorList";
    				}
    				url = "/ViewForm.rform?formId=" + formId + "&mFlowBizId=" + mBizId + "&mBizId=" + plateId + "&piid=" + piid + "&pdid=" + flowId + "&wordType="+ wordType +"&matrix_view_flag=true&isInitLoad=1";
    			}
    		}
    		else
    		{
    		    int archiveType = archiveInfo.getInt("archiveType");
                String formId = "";
                String archiveUuid = archiveInfo.getString("uuid");
                String parentId = archiveInfo.getString("parentId");
                url = getArchiveUrl(archiveType, archiveUuid, parentId);
    		}
    	}
    	return url;
    }
    private String getArchiveUrl(int archiveType, String archiveUuid, String parentId)
    {
    	String url = "";
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String formId = "";
    	switch (archiveType)
    	{
    	case (1):
    	case (2):
    	{
    		formId = "ReadOfficePage";
    		break;
    	}
    	case (3):
    	{
    		formId = "HtmlSubForm";
    		break;
    	}
    	case (4):
    	{
    		String hql1 = "from office.archive.document.ArchiveFile where relativeId='" + archiveUuid + "'";
    		DataObject fileArchiveInfo = (DataObject) dataService.queryObject(hql1, null);
    		String fileType = fileArchiveInfo.getString("fileType");
    		if (fileType.contains("doc") || fileType.contains("xls") || fileType.contains("ppt"))
    		{
    			formId = "ReadOfficePage";
    		}
    		else
    		{
    			formId = "ReadFileArchivePage";
    		}
    	    break;
    	}
    	}
    	
    	DataObject archiveTypeInfo = dataService.load("office.archive.document.ArciveType", parentId);
    	String commentAble = "";
    	String isDownLoad = "";
    	if (archiveTypeInfo != null)
    	{
    		commentAble = archiveTypeInfo.getString("openComment");
    		isDownLoad = archiveTypeInfo.getString("downLoad");
    	}
        url = "/ReadArchivePage.rform?formId=" + formId + "&uuid=" + archiveUuid + "&relativeId=" + archiveUuid + "&parentId=" + parentId;
        url += "&saveFlag=read&fileArcType=&viewFlag=true&iframewindowid=MainDialog&commentAble=" + commentAble + "&isDownLoad=" + isDownLoad; 
    	return url;
    }
    private String getLookUrl(String piid)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	String url = "";
    	if (piid != null)
    	{
    		String hql = "from office.flow.MoFlowBizInfo where piid='" + escapeLiteral(piid) + "' or uuid='" + escapeLiteral(piid) + "'";
    		DataObject dobj = (DataObject) dataService.queryObject(hql, null);
    		if (dobj != null)
    		{
        		String mFlowBizId = dobj.getString("uuid");
    			String plateId = dobj.getString("plateId");
    			String adid = dobj.getString("adid");
    			String aiid = dobj.getString("aiid");
    			String type = dobj.getString("type");
    			String formId = "";
    			String pdid = "";
                int wordType = 0;
    			if (plateId == null || plateId.trim().length() == 0)
    			{
    				formId = "CkeditorList";
    				pdid = "defaultFlow";
    			}
    			else
    			{
    				String hql2 = "from office.document.common.DocTemplateBO where mBizId='" + plateId + "'";
    				DataObject object = (DataObject) dataService.queryObject(hql2, null);
    				if (object != null)
    				{
    					int isContainForm = object.getInt("isContainForm");
                        wordType = object.getInt("wordType");
    					if (isContainForm == 1)
    					{
    						String formUuid = object.getString("formUuid");
    						formId = formUuid;
    					}
                        else if (wordType==1||wordType==2)
                        {
                            formId = "WordPage";
                        } else 
                        {
                            formId = "CkeditorList";
                        }
    					pdid = object.getString("flowUuid");
    				}
    			}
    			url = "/ViewForm.rform?formId=" + formId + "&mBizId=" + plateId + "&mFlowBizId=" + mFlowBizId + 
    			"&pdid=" + pdid + "&isInitLoad=1&matrix_view_flag=true&piid=" + piid + "&adid=" + adid + 
    			"&aiid=" + aiid + "&fromResource=" + type;
    		}
    	}
    	return url;
    }
	public void submitTaskForMobile() throws Exception
	{
	    Timestamp curTime = new Timestamp(System.currentTimeMillis());
		try
		{
		    DataService dataService = (DataService) MFormContext.getService("DataService");
			MFacesContext context = MFacesContext.getCurrentInstance();
			Map paramMap = context.getExternalContext().getRequestParameterMap();
		    String parentId = (String)paramMap.get("parentId");
			String mFlowBizId = (String) paramMap.get("mFlowBizId");
			String plateId = (String) paramMap.get("plateId");
	        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
	        List<FormVariable> variables = model.getFormVariables();
	        String entityName = "";
	        DataObject formData2 = null;
	        for (FormVariable variable : variables)
	        {
	            if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType()))
	            {
	            	entityName = variable.getEntity();
	                formData2 = dataService.load(entityName, mFlowBizId);
	            }
	        }
			MFExecutionService service = getExecutionService();
			String taskId = (String) paramMap.get("taskId");
			String piid = (String) paramMap.get("piid");
			String aiid = (String) paramMap.get("aiid");
			String title = (String) paramMap.get("p_title");
		    HumanTaskMgr taskMgr = (HumanTaskMgr)MFormContext.getService("HumanTaskMgr");
			taskMgr.claimTask(taskId);
			taskMgr.completeTask(taskId);
			ProcessInstance proIns = service.getProcessInsById(piid);

			if (proIns.getStatus().getValue() == 3) // 如果流程结束了修改流程状态为结束，并归档到相应表中
		    {
		       formData2.set("flowStatus", 3);
		        saveBizInfo(formData2);
		        // 根据流程类型将数据存入或更新到相应表中
		        int insType = formData2.getInt("type");
		        int subType = formData2.getInt("subType");
		        Task task = null;
		        if (taskId != null && taskId.trim().length() > 0)
		        {
		            task = service.getTaskById(taskId);
		        }
		        archivingFile(plateId, mFlowBizId,insType);
		        if (insType == 2 || insType == 3 && (subType == 1 || subType == 2))
		        {
		            saveToArchiveInfo(parentId,mFlowBizId,insType,subType,formData2,task);
		        }
		    }
			else if (taskId != null && taskId.trim().length() > 0)
			{
			service.getTaskById(taskId);
			FlowMessageHelper helper = new FlowMessageHelper();
			helper.sendMessage(false, proIns, piid, aiid, title, title, null,curTime);
			}
			if (taskId != null && taskId.trim().length() > 0)
			{
				Task task = service.getTaskById(taskId);
				String commentInfo = MFormContext.getParameter("right_inputTextArea001");
				String attitude = MFormContext.getParameter("radioGroup001");
				boolean isSelf = true;
				if (task.getAssignType().getValue() == 3
						|| task.getAssignType().getValue() == 2)
				{
					isSelf = false;
				}
				saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, attitude, isSelf);
			}
		    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		    toolMgr.outputData("true");
		}
		catch (Exception e)
		{
		    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
            toolMgr.outputData("false");
			TraceHelper.logErrorWithStackTrace(log, e);
		}
	}
	public void initalEventForMobile()
	{
	    String plateId = MFormContext.getParameter("mBizId");
	    DataService dataService = (DataService) MFormContext.getService("DataService");
	    StringBuffer title0 = new StringBuffer();
        String title = MFormContext.getParameter("p_title");
        if (title == null || title.trim().length() == 0)
        {
            if (plateId != null && plateId.trim().length() > 0)
            {
                DataObject plateInfo = dataService.load("office.document.common.DocTemplateBO", plateId);
                String plateName = plateInfo != null ? plateInfo.getString("templateName") : null;
                title0.append(plateName);
                title0.append("(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
            }
            else
            {
                title0.append("自由协同" + "(" + MFormContext.getUser().getUserName() + " " + getDate() + ")");
            }
            title = title0.toString();
        }
        MFormContext.setRequestAttribute("p_title", title);// 获得标题

        ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
        try
        {
            String pdid = MFormContext.getParameter("pdid");
            TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
            Connection conn = DBHelper.getConnection();
            WorkflowProcess process = templateQueryStore.getLatestProcessTempl(pdid, conn);
            if(process!=null)
            {
                String adid = process.getStartActivityDID();
                String atid = process.getStartActivityTID();
                String ptid = process.getPTID();
                Activity activity = templateQueryStore.getActivityTempl(ptid,adid, conn);
                String appId = ((Tool)activity.getImplementation()).getDID();
                process.getApplication(appId);
                MFExecutionService service = getExecutionService();
                ActivityTemplate actIns = service.getTemplateService().getActivityTemplateByATID(atid);
                String authId = actIns.getAuthItemId();
                if(adid!=null)MFormContext.setRequestAttribute("adid", adid);
                if(authId!=null)MFormContext.setRequestAttribute("authId", authId);
            }
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
	}
	 /**
     * 根据认证条目获取文号的数据
     */
    public void getBaseCode()
    {
        String authId = MFormContext.getParameter("authId");
        MFacesContext context = MFacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
        response.setCharacterEncoding(request.getCharacterEncoding());
        Writer writer = null;
        try
        {
            writer = response.getWriter();
            if(authId != null && authId.trim().length() > 0)
            {
                DataService dataService = (DataService) MFormContext.getService("DataService");
                DataObject auth = dataService.load("office.document.support.ProcessAuthorizationGroup", authId);
                if (auth != null)
                {
                    String baseCode = auth.getString("baseCode");
                    if (baseCode != null && baseCode.trim().length() > 0)
                    {   
                        writer.write("{'baseCode':'" + baseCode +"'}");
                    }
                }
            }
            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	public void getStartAdidAndAuthId()throws Exception
	{
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		try
		{
			DataService dataService = (DataService) MFormContext.getService("DataService");
            String plateId = MFormContext.getParameter("plateId");
            String formId = "";
            String pdid = MFormContext.getParameter("pdid");
            int wordType = 0;
            if (plateId == null || plateId.trim().length() == 0)
            {
                formId = "CkeditorList";
                pdid = "defaultFlow";
            }
            else
            {
                DataObject object = dataService.load("office.document.common.DocTemplateBO", plateId);
                if (object != null)
                {
                    int isContainForm = object.getInt("isContainForm");
                    wordType = object.getInt("wordType");
                    if (isContainForm == 1)
                    {
                        String formUuid = object.getString("formUuid");
                        formId = formUuid;
                    }
                    else if (wordType==1||wordType==2)
                    {
                        formId = "WordPage";
                    }
                    else if (wordType==3)
                    {
                        formId = "CkeditorList";
                    }
                    pdid = object.getString("flowUuid");
                }
            }
			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			Connection conn = DBHelper.getConnection();
			String ptid = TemplateDAO.getTemplateStore().getLatestPTIDByPDID(pdid, conn);
			if(ptid==null || ptid.trim().length()==0)
			{
			    toolMgr.outputData("error1");
			    return;
			}
			List idsList = dataService.querySqlList("select start_activity_did,start_activity_tid from wf_tmpl_process where process_tid='"+ptid+"'", null, null);
			
			Object[] ids =(Object[]) idsList.get(0);
			String adid = ids[0]+"";
			String atid = ids[1]+"";
			
		    templateQueryStore.getActivityTempl(ptid,adid, conn);
			MFExecutionService service = getExecutionService();
			ActivityTemplate actIns = service.getTemplateService().getActivityTemplateByATID(atid);
			String authId = actIns.getAuthItemId();
			DataObject authObj = dataService.load("office.document.support.ProcessAuthorizationGroup", authId);
			String baseCode = "";
			if (authObj != null)
	        {
	            baseCode = authObj.getString("baseCode");
	        }
			String returnObj = "{'formId':'"+formId+"','pdid':'"+pdid+"','adid':'" + adid + "','authId':'" + authId + "','baseCode':'"+baseCode+"','wordType':'"+wordType+"'}";
			toolMgr.outputData(returnObj);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
	        toolMgr.outputData("error1");
			TraceHelper.logErrorWithStackTrace(log, ex);
		}
	}
	public String getPIID()
	{
	    ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
        try
        {
            String mFlowBizId = MFormContext.getParameter("mFlowBizId");
            DataService dataService = (DataService) MFormContext.getService("DataService");
            DataObject obj = dataService.load("office.flow.MoFlowBizInfo", mFlowBizId);
            String piid = obj.getString("piid");
            toolMgr.outputData(piid);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
        return null;
	}
	/**
	 * 撤销流程
	 */
    public void recall(String entityName, String property, String recallStatus, String propertyValue)
    {
        try 
        {
        	DataService dataService = (DataService) MFormContext.getService("DataService");
        	String hql = "update " + entityName + " set status=" + recallStatus 
        	+ " where " + property + "='" + propertyValue + "' ";
        	dataService.executeUpdate(hql, null);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    public void recallProcess(String propertyValue)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	DataObject obj = dataService.load("office.flow.MoFlowBizInfo", propertyValue);
    	String piid = obj.getString("piid");
    	MFExecutionService service = getExecutionService();
    	service.terminateProcessIns(piid);
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=5 where uuid='" + propertyValue + "'", null);
    }
    public void terminateProcess(String propertyValue)
    {
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	DataObject obj = dataService.load("office.flow.MoFlowBizInfo", propertyValue);
    	String piid = obj.getString("piid");
    	MFExecutionService service = getExecutionService();
    	service.terminateProcessIns(piid);
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set flowStatus=6 where uuid='" + propertyValue + "'", null);
    }


	/*
	 * 批量派发
	 */

	public void batchDeal() {
		String taskIds = MFormContext.getParameter("taskIds");
		String commentInfo = MFormContext.getParameter("right_inputTextArea001");
		String radio = MFormContext.getParameter("radioGroup001");
		MFExecutionService service = this.getExecutionService();
		if (taskIds != null && taskIds.trim().length() > 0) {
			String[] array = taskIds.split(";");
			for (int i = 0; i < array.length; i++) {
				String taskId = array[i];
				Task task = service.getTaskById(taskId);
				List list = service.getAvailableTransitionsOfAct(task.getPiid(), task.getPdid(), task.getAdid(), null);
				if (list.size() == 1) {
					AvailableTransition transition = (AvailableTransition) list.get(0);
					List owners = service.getPotentialOwnersOfAct(task.getPiid(), task.getPtid(), transition.getToActDID(), null);
					owners.size();
				}
				service.claimTask(taskId);
				service.completeTask(taskId);
				String mFlowBizId = task.getExAttributes().getExAttributeA();
				ProcessInstance proIns = service.getProcessInsById(task.getPiid());
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject obj = dataService.load("office.flow.MoFlowBizInfo", mFlowBizId);
				if (proIns.getStatus().getValue() == 3) {
					obj.set("flowStatus", 3);
					obj.set("completedTime", new Timestamp(System.currentTimeMillis()));
					this.saveBizInfo(obj);
					if(obj.getInt("type") == 3 && obj.getInt("subType") == 3){
						String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='3' where mBizId ='" +mFlowBizId+"'";
						dataService.executeUpdate(hql, null);
					}
				}
				boolean isSelf = true;
				if (task.getAssignType().getValue() == 3
						|| task.getAssignType().getValue() == 2) {
					isSelf = false;
				}
				saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task.getActivityName(), commentInfo, true, radio, isSelf);
			
				
				AuditInfoHelper ah = new AuditInfoHelper();
				ah.saveAudit("批处理提交" + task.getActivityName()+"任务成功");
		
			}
		} else {
			return;
		}
	}
	
	
	public void getCustomRelativeArchiveUrl(){
		String mFlowBizId = MFormContext.getParameter("mFlowBizId");
		String piid =  MFormContext.getParameter("piid");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		if(mFlowBizId!=null&&mFlowBizId.trim().length()>0){
				if(piid!=null && piid.trim().length()>0){
					String sql = "select c_sub_type from mo_file where c_main_type=2 and m_flow_biz_id='"+mFlowBizId.replace("'", "''")+"'";
					Object object = dataService.querySqlValue(sql, null,null);
					if(object!=null){
						String subType = object.toString();
						HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
						String webContextPath = request.getContextPath();
						String url =webContextPath ;
						if("2".equals(subType)){
							String arcHql = "from office.archive.document.ArchiveInsInfo where piid='"+piid.replace("'", "''")+"'";
							DataObject archiveInfo = (DataObject) dataService.queryObject(arcHql, null);
							if(archiveInfo!=null){
								int mainType = archiveInfo.getInt("mainType");
								if(mainType ==2){
									piid = archiveInfo.getString("relativeArcId");
									url += this.getLookUrl(piid);
								}else if(mainType==1){
									url += this.getArchiveLookUrlByFlow(archiveInfo);
								}
							}
						}else{
							url+= this.getLookUrl(piid);
						}
						
						try {
							toolMgr.outputData(url);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
		}
		
	}
	/**
	 * 按分号分隔的部门id生成对应实体列表
	 * @param id 业务id
	 * @param allIds 分号分隔的部门id
	 * @param entityName 实体名
	 * @return 实体列表
	 */
	private static List<DataObject> getDepList(String id, String allIds,
			String entityName) {
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject(entityName);
				String ids = secInfoIds[i];
				newObject.set("type", 2);
				newObject.set("depId", ids);
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
			return dataList;
		} else {
			return dataList;
		}
	}

	
	/**
	 * 生成文号
	 * 
	 * @param mBizId
	 *            业务id
	 * @param numberId
	 *            文号字段的id
	 * @param formData
	 *            当前业务数据集
	 */
	private void generateDocNumber(String mBizId, String numberId,
			DataObject formData) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject oldDocIns = (DataObject) dataService.queryObject(
				"from office.document.common.DocInstanceBO where mBizId='"
						+ String.valueOf(mBizId).replace("'", "''") + "'", null);
		dataService.detach(oldDocIns);
		String docValue = MFormContext.getParameter(numberId);
		String sql = "select count(*) from mf_number_def where m_id='"
				+ String.valueOf(docValue).replace("'", "''") + "'";
		String docNumber = "";
		String numberType = "";
		String numberCol = "C_DOC_NUMBER";
		if ("internalNumber".equals(numberId)) {
			numberCol = "C_INTERNAL_NUMBER";
		}
		String numberSql = "select " + numberCol
				+ " from mo_doc_instance where C_UUID='" + String.valueOf(mBizId).replace("'", "''") + "'";
		String numberValue = (String) dataService.querySqlValue(numberSql,
				null, null);
		if (numberValue != null && numberValue.trim().length() != 0) {
			numberType = oldDocIns.getString(numberId + "Type");
			if (numberType != null && numberType.trim().length() != 0) {
				if (docValue != null && docValue.equals(numberType)) {
					return;
				} else {
					Object countObj = dataService.querySqlValue(sql, null, null);
					int count = Integer.valueOf("" + countObj);
					if (count > 0) {
						docNumber = MFormContext.getExecutionService()
								.getNextSeqId(docValue);
						numberType = docValue;
					} else {
						docNumber = docValue;
					}
				}

			} else {
				Object countObj = dataService.querySqlValue(sql, null, null);
				int count = Integer.valueOf("" + countObj);
				if (count > 0) {
					docNumber = MFormContext.getExecutionService().getNextSeqId(
							docValue);
					numberType = docValue;
				} else {
					docNumber = docValue;
				}
			}
		} else {
			Object countObj = dataService.querySqlValue(sql, null, null);
			int count = Integer.valueOf("" + countObj);
			if (count > 0) {
				docNumber = MFormContext.getExecutionService().getNextSeqId(
						docValue);
				numberType = docValue;
			} else {
				docNumber = docValue;
			}
		}

		if (formData != null) {
			formData.set(numberId, docNumber);
			formData.set(numberId + "Type", numberType);
		} else {
			dataService.executeUpdate("update office.document.common.DocInstanceBO set "
					+ numberId
					+ "='"
					+ String.valueOf(docNumber).replace("'", "''")
					+ "',"
					+ numberId
					+ "Type='"
					+ String.valueOf(numberType).replace("'", "''")
					+ "' where mBizId = '" + String.valueOf(mBizId).replace("'", "''") + "'" , null);
		}
	}

	public void executeComment() {
		MFExecutionService service = (MFExecutionService) MFormContext
				.getSessionAttribute("ExecutionService");
		String commentInfo = MFormContext.getParameter("comment");
		String aiid = MFormContext.getParameter("aiid");
		String piid = MFormContext.getParameter("piid");
		String adid = MFormContext.getParameter("adid");
		String taskId = MFormContext.getParameter("taskId");
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List depIds = MFormContext.getUser().getDepIds();
		String depId = "";
		if (depIds != null && depIds.size() > 0) {
			depId = (String) depIds.get(0);
		}
		String depName = "";
		if (depId != null && depId.trim().length() > 0) {
			Map map = service.getIdentityService().getDepIdAndNameMap(depIds);
			depName = (String) map.get(depId);
		}
		try {
			DataObject commentObj = DataObjectHelper
					.getDataObjectOfEntity("foundation.flow.Comment");

			commentObj.set("adid", adid);
			if (taskId != null && taskId.trim().length() > 0) {
				Task task = service.getTaskById(taskId);
				commentObj.set("activityName", task.getActivityName());
			} else {
				ProcessInstance pro = service.getProcessInsById(piid);
				commentObj.set("activityName", pro.getProcessName());
			}
			commentObj.set("createdDate", new Timestamp(System
					.currentTimeMillis()));
			commentObj.set("piid", piid);
			commentObj.set("aiid", aiid);
			commentObj.set("lastupdateDate", new Timestamp(System
					.currentTimeMillis()));
			commentObj.set("isSubmit", 1);
			commentObj.set("subjectValue", "6");
			commentObj.set("userId", MFormContext.getUser().getUserId());
			commentObj.set("userName", MFormContext.getUser().getUserName());
			commentObj.set("contentValue", commentInfo);
			commentObj.setInt("type", 2);
			commentObj.set("depName", depName);
			dataService.saveOrUpdate(commentObj);
			toolMgr.responseJsonData("true");
		} catch (Exception ex) {
			toolMgr.responseJsonData("false");
		}
	}

	public void initalEvent() {
		String authId = MFormContext.getParameter("authId");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		StringBuffer hql2 = new StringBuffer();
		hql2
				.append("from office.document.support.ProcessAuthorizationGroup where uuid='"
						+ String.valueOf(authId).replace("'", "''") + "'");
		DataObject obj2 = (DataObject) dataService
				.queryObject(hql2.toString(), null);

		if (obj2 != null) {
			boolean cancelOpinion = obj2.getBoolean("cancelOpinion");
			if (cancelOpinion) {
				MFacesContext.getCurrentInstance().getExternalContext()
						.getRequestMap().put("cancelOpinion", true);
			} else {
				MFacesContext.getCurrentInstance().getExternalContext()
						.getRequestMap().put("cancelOpinion", false);
			}
		} else {
			MFacesContext.getCurrentInstance().getExternalContext()
					.getRequestMap().put("cancelOpinion", false);
		}
	}

	/**
	 * 判断业务流是否可以撤回
	 * 
	 * @param mBizId 业务id
	 * @return 可以撤回时为true
	 */
	private boolean withdrawFlag(String mBizId) {
		MFacesContext.getCurrentInstance();
		StringBuffer hql = new StringBuffer();
		hql
				.append("select approveStatus from office.flow.MoFlowBizInfo where uuid ='"
						+ String.valueOf(mBizId).replace("'", "''") + "' ");
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Object obj = dataService.queryValue(hql.toString(), null);
		boolean flag = true;
		if (obj != null) {
			flag = false;
		}
		return flag;
	}

	public void isCanWithdraw() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		String mBizId = MFormContext.getParameter("mBizId");
		StringBuffer hql = new StringBuffer();
		hql.append("select approveStatus from office.flow.MoFlowBizInfo where mBizId ='" + String.valueOf(mBizId).replace("'", "''") + "' ");

		DataService dataService = (DataService) MFormContext.getService("DataService");
		Object obj = dataService.queryValue(hql.toString(), null);

		if (obj == null) {
			context.getExternalContext().getRequestMap().put("result", "true");
		} else {
			context.getExternalContext().getRequestMap().put("result", "false");
		}
	}

	public void getQueryFilter() {
		try {
			String targetFormId = MFormContext.getParameter("targetFormId");
			String indexStr = MFormContext.getParameter("index");
			int index = Integer.valueOf(indexStr);
			String formId = MFormContext.getParameter("formId");
			FormModel model = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formId);
			FormModel targetFormModel = null;
			if (targetFormId != null && targetFormId.trim().length() > 0) {
				targetFormModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(targetFormId);
			}
			List list = model.getInMappings();

			List<DataInMapping> selectDataInMapping = new ArrayList<DataInMapping>();
			for (int i = 0; i < list.size(); i++) {
				DataInMapping mapping = (DataInMapping) list.get(i);
				String mappingType = mapping.getMappingType();
				if ("0".equals(mappingType)) {
					selectDataInMapping.add(mapping);
				}
			}
			if (selectDataInMapping.size() == 0) {
				return;
			}

			DataInMapping inMapping = selectDataInMapping
					.get(index);
			if (inMapping == null) {
				return;
			}
			String popupCondtion = inMapping.getPopupCondition();

			if (popupCondtion != null && popupCondtion.trim().length() != 0) {
				if (popupCondtion.indexOf("==") > 0) {
					popupCondtion = popupCondtion.replaceAll("==", "=");
				}
				List<FormVariable> formVars = targetFormModel
						.getFormVariables();
				for (FormVariable formInfo : formVars) {
					FormStore formStore = (FormStore) MFormContext
							.getService("matrixFormStore");
					if (formInfo.getType().equals("DataObject")) {
						List properties = formStore.getEntityPropsByName(formInfo
								.getEntity());
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							String oldValue = "#{" + formInfo.getId() + "."
									+ basicInfo.getMid() + "}";
							int index2 = popupCondtion.indexOf(oldValue);
							while (index2 >= 0) {
								popupCondtion = popupCondtion.substring(0,
										index2)
										+ basicInfo.getMid()
										+ popupCondtion.substring(index2
												+ oldValue.length());
								index2 = popupCondtion.indexOf(oldValue);
							}
						}
					}

				}
				ExpressionConvertHelper helper = new ExpressionConvertHelper();
				popupCondtion = helper.getConditionResult(popupCondtion);
				ToolMgr toolMgr = (ToolMgr) MFormContext
						.getService("ToolMgr");

				if (popupCondtion != null && popupCondtion.trim().length() > 0) {
					popupCondtion = "{" + popupCondtion + "}";
					popupCondtion = Base64.encodeString(popupCondtion);
					// the conditions that this session was given, the only ones that QuerySetDataProcessor applies
					Set issuedConditions = (Set) MFormContext.getSessionAttribute("mQuerySetConditions");
					if (issuedConditions == null) {
						issuedConditions = new HashSet();
						MFormContext.setSessionAttribute("mQuerySetConditions", issuedConditions);
					}
					issuedConditions.add(popupCondtion);
				}

				toolMgr.outputData(popupCondtion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveNewsAndNotice(DataObject formData,int status) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int type = formData.getInt("type");
		int subType = formData.getInt("subType");
		String sql = "";
		String parentId = MFormContext.getParameter("parentId");
		String mBizId = formData.getString("uuid");
		MFUser user = MFormContext.getUser();
		String userName = user.getUserName();
		
		switch (type) {
		case 2:
			UUID uuid2 = UUID.randomUUID();
			sql = "insert into mo_archive_ins_info "
					+ "(c_uuid,c_archive_name,c_creator_id,c_create_date,c_archive_type,C_BIZ_ID,c_status,c_flow_biz_id,c_type,c_delete_flag) "
					+ "select '"
					+ mBizId
					+ "',a.c_title,a.c_starter_id,a.c_created_date,b.c_word_type,'"
					+ String.valueOf(parentId).replace("'", "''")
					+ "',2,a.c_uuid,1,0 from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
					+ mBizId + "'";
			break;
		case 3:
			UUID uuid = UUID.randomUUID();
			if (subType == 1) {
				// 资讯发布
				// 排序字段
				String orderHql = "from office.info.notice.notice where cOrder=(select max(cOrder) from office.info.notice.notice)";
				DataObject orderObj = (DataObject) dataService.queryObject(
						orderHql, null);
				int index = 0;
				if (orderObj != null) {
					int maxIndex = orderObj.getInt("cOrder");
					index = maxIndex + 1;
				}

				String title2 = MFormContext.getParameter("p_title");
				if (title2 != null && title2.trim().length() > 0) {
					formData.setString("title", title2);
					dataService.flush("workflowDS");
				}

				String areaIds = formData.getString("areaId");

				if (areaIds == null || areaIds.trim().length() == 0) {
					areaIds = com.gallarel.client.foundation.common.CommonUtil.getOrgRootAuthId();
				}
				
				if (areaIds != null && areaIds.length() > 0) {
					String deletehql = "delete from office.archive.document.documentDetail where mBizId='" +escapeLiteral(mBizId)+"'";
					dataService.executeDelete(deletehql, null);
					List<DataObject> secDataList = getSecInfoList(mBizId,
							areaIds);
					dataService.saveBatch(secDataList);
				}
				String startTime = "a.c_start_time";
				if(status ==0){
					startTime ="null";
				}
				sql = "insert into mo_notice (c_uuid,c_name,c_status,c_top,c_read_times,c_time,c_pub_date,c_m_bizid,c_flow_bizid,c_pub_code," +
						"c_pub_dep,c_pub_dep_name,c_print,c_read,c_area,c_publisher,c_order,c_pub_name,c_is_file_position) "
						+ " select '"
						+ mBizId
						+ "',a.c_title,"
						+ status
						+ ",1,0," + startTime + ",a.c_created_date,'"
						+ String.valueOf(parentId).replace("'", "''")
						+ "','"
						+ mBizId
						+ "',a.c_starter_id, a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_print,a.c_read,c_area,a.c_publisher,"
						+ index + ",'" + String.valueOf(userName).replace("'", "''") +"',0"
						+ " from mo_flow_biz_info a,mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
						+ mBizId + "'";

				String delSql = "delete from mo_notice where c_uuid='" +mBizId+"'";
				dataService.executeSql(delSql, null, null);
			} else if (subType == 2) {
				// 新闻发布
				// 排序字段
				String orderHql = "from office.info.news.News where cOrder=(select max(cOrder) from office.info.news.News)";
				DataObject orderObj = (DataObject) dataService.queryObject(
						orderHql, null);
				int index = 0;
				if (orderObj != null) {
					int maxIndex = orderObj.getInt("cOrder");
					index = maxIndex + 1;
				}

				String title2 = MFormContext.getParameter("p_title");
				if (title2 != null && title2.trim().length() > 0) {
					formData.setString("title", title2);
					dataService.flush("workflowDS");
				}

				sql = "insert into mo_news (c_uuid,c_name,c_pub_code,c_deploy_time,c_focus,c_mbiz_id,c_status,c_flow_bizid," +
						"C_PUBLICER,C_IMG_NEWS,C_PUB_DEP,C_PUB_DEP_NAME,C_KEY_WORD,C_ABSTRACT,C_ORDER,c_pub_name,c_is_file_position) "
						+ " select '"
						+ mBizId
						+ "',a.c_title,a.c_starter_id,a.c_created_date,1,'"
						+ String.valueOf(parentId).replace("'", "''")
						+ "',"
						+ status
						+ ",a.c_uuid,a.c_publisher,a.c_img_news,a.C_PUB_DEP_ID,a.c_pub_dep_name," +
								"a.c_key_word,a.c_abstract,"
						+ index + ",'" + String.valueOf(userName).replace("'", "''") +"',0"
						+ " from mo_flow_biz_info a,mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
						+ mBizId + "'";
				String delSql = "delete from mo_news where c_uuid='" +mBizId+"'";
				dataService.executeSql(delSql, null, null);
			} else if(subType ==3){//用车申请流程 归档修改车辆申请的状态
				String hql = "update comprehensive.carmanage.carmodule.CarAppBO set status='2' where mBizId ='" +mBizId+"'";
				dataService.executeUpdate(hql, null);
			}else if(subType ==4){
				String mFlowBizId = MFormContext.getParameter("mFlowBizId");
				String hql = "update from comprehensive.survery.surverymodule.SurveryInfoBo set status=1 where mBizId='" +String.valueOf(mFlowBizId).replace("'", "''")+ "'";
				dataService.executeUpdate(hql, null);
				
				String updateFlowHql = "update from office.flow.MoFlowBizInfo set flowStatus = 1 where uuid ='"+String.valueOf(mFlowBizId).replace("'", "''")+"'";
				dataService.executeUpdate(updateFlowHql, null);
			}
			break;
		default:
			break;
		}
		if (sql != null && sql.trim().length() > 0) {
			dataService.flush("workflowDS");
			dataService.executeSql(sql, null, null);
		}
	}


}

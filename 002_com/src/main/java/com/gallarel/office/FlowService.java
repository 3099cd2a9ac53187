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

/**
 * Saves form data for office flow forms and sends notice messages to users picked by user,
 * department or role.
 */
public class FlowService {

    /**
     * Reads the execution service from the JSF session map. The result is null if nothing is
     * stored under "ExecutionService".
     */
    private MFExecutionService getExecutionService() {
        Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        MFExecutionService service = (MFExecutionService) map.get("ExecutionService");
        return service;
    }


    /**
     * Saves with type 1, which leaves entity mStatus untouched.
     */
    public DataObject saveFormData() throws Throwable {
        return innerSaveFormData(1);
    }

    /**
     * Doubles single quotes so a value fits inside a quoted HQL literal: "a'b" becomes "a''b".
     * Null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 对整个表单数据的保存
     */
    @SuppressWarnings("all")
    public DataObject innerSaveFormData(int type) throws Throwable {
        DataObject formData = null;

        MFacesContext context = MFacesContext.getCurrentInstance();
        Map paramMap = context.getExternalContext().getRequestParameterMap();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);

        List actions = model.getActions();
        FormEvent saveDataAction = null;
        FormEvent postSaveDataAction = null;
        // If several events share an id, the last one in the action list wins. Either event may be
        // absent.
        for (Iterator iter = actions.iterator(); iter.hasNext(); ) {
            FormEvent event = (FormEvent) iter.next();
            if ("saveFormData".equals(event.getId())) {
                saveDataAction = event;
            } else if ("postSaveFormData".equals(event.getId())) {
                postSaveDataAction = event;
            }
        }

        // When the model defines a "saveFormData" action, the engine action runs instead of this
        // whole manual save, and formData stays null. "postSaveFormData" runs after either path.
        if (saveDataAction == null) {
            DataService dataService = (DataService) MFormContext.getService("DataService");
            List<FormVariable> variables = model.getFormVariables();
            Object data = null;
            for (FormVariable variable : variables) {
                //saveFromData设置isInitLoad=1
                if (variable.getId().endsWith("FlowBizInfo") && "DataObject".equals(variable.getType())) {
                    data = context.getExternalContext().getRequestMap().get(variable.getId());
                    if (data != null) {
                        dataService.saveOrUpdate(data);

                        if (data instanceof DataObject) {
                            formData = (DataObject) data;
                            String title = (String) paramMap.get("p_title");
                            if (title != null && title.trim().length() > 0) {
                                formData.setString("title", title);
                            }
                            formData.setInt("isInitLoad", 1);
                        }

                        if (((DataObject) data).getBoolean("imgNews") == true) {
                            String mBizId = formData.getString("uuid");
                            DataObject newsImage = (DataObject) context.getExternalContext()
                                    .getRequestMap().get("newsImage");
                            // An image with no mBizId is swapped for the stored ImageFile loaded
                            // by the news uuid. Otherwise every stored ImageFile with this mBizId
                            // is deleted first, so the request's image is the one left after the
                            // save. Either way the saved image gets a fresh createDate.
                            if (newsImage.get("mBizId") == null) {
                                newsImage = dataService.load("office.info.news.ImageFile", mBizId);
                            } else {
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

                    // Lists are processed only when getPhaseId returns 4 or 5. In any other phase
                    // they are skipped.
                    int curPhase = MFormContext.getPhaseId();
                    if (!(curPhase == 4 || curPhase == 5)) {
                        continue;
                    }
                    model.getViewRoot();
                    String entityId = "";
                    String formVarId = variable.getId();
                    // The "R" suffix is tested first because replacing only "AllListVar" in
                    // "orderRAllListVar" would leave "orderR". Both branches give the entity
                    // prefix: "orderRAllListVar" and "orderAllListVar" both become "order".
                    // String.replace removes every occurrence, not just the suffix.
                    if (formVarId.endsWith("RAllListVar")) {
                        entityId = formVarId.replace("RAllListVar", "");
                    } else if (formVarId.endsWith("AllListVar")) {
                        entityId = formVarId.replace("AllListVar", "");
                    }
                    // A list counts as rendered only when a nonblank "<entity>EditListD_rowCount"
                    // or "<entity>RAllListVar_rowCount" parameter was posted. If neither is
                    // present, the stored rows are neither deleted nor resaved.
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

                    if (hasRendered) {
                        String mFlowBizId = (String) paramMap.get("mFlowBizId");
                        // Every stored row whose rBizId equals mFlowBizId is deleted before the
                        // submitted list is saved, so the saved list replaces the whole stored
                        // set. With a blank mFlowBizId nothing is deleted and the rows are only
                        // upserted.
                        if (mFlowBizId != null && mFlowBizId.trim().length() > 0 && formVarId.endsWith("AllListVar")) {
                            String deleteHql = "delete from " + variable.getEntity() + " where rBizId='"
                                    + escapeLiteral(mFlowBizId) + "'";

                            dataService.executeDelete(deleteHql, null);
                        }
                        data = context.getExternalContext().getRequestMap().get(variable.getId());

                        if (data instanceof List) {
                            List<DataObject> list = (List<DataObject>) data;
                            if (list != null && list.size() > 0) {
                                // Each row's cOrder becomes its list position, 0 to n-1, but only
                                // for entity types that have a cOrder property.
                                for (int i = 0; i < list.size(); i++) {
                                    DataObject obj = (DataObject) list.get(i);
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

                // Rows in a "DelListV" list are deleted in one batch.
                if (variable.getId().endsWith("DelListV")
                        && "List".equals(variable.getType())) {
                    data = context.getExternalContext().getRequestMap().get(variable.getId());
                    if (data instanceof List) {
                        dataService.deleteBatch((List) data);
                    }
                    continue;
                }
                // Builds or refreshes the MoFlowBizInfo record for a survey. Its uuid is the
                // survey's mBizId, so loading by that id finds the same record on a later save.
                if ("surveryInfoBoEntityVar".equals(variable.getId()) && "DataObject".equals(variable.getType())) {
                    MFUser curUser = MFormContext.getUser();
                    List depIds = curUser.getDepIds();
                    // The start department is the user's first department id. With none,
                    // starterDepId and starterDep are not set.
                    String startDepId = null;
                    if (depIds != null && depIds.size() > 0) {
                        startDepId = (String) depIds.get(0);
                    }
                    Object formVarObj = context.getExternalContext().getRequestMap().get(variable.getId());
                    if (formVarObj != null && formVarObj instanceof DataObject) {
                        DataObject surveyInfoObj = (DataObject) formVarObj;
                        String invesPlateId = surveyInfoObj.getString("invesPlateId");
                        if (invesPlateId == null || invesPlateId.trim().length() == 0) {
                            // A blank invesPlateId falls back to the "parentId" request parameter.
                            // That value is also stored on the survey below.
                            invesPlateId = (String) paramMap.get("parentId");
                        }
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
                                String getDepName = "select depName from foundation.org.Department where sequenceId='" + escapeLiteral(startDepId) + "'";
                                String depName = (String) dataService.queryValue(getDepName, null);
                                // The department name goes onto the survey object, not the flow
                                // record. It is persisted by the saveOrUpdate of the survey
                                // further down.
                                surveyInfoObj.setString("starterDep", depName);
                            }
                            dataService.save(formData);
                        }
                        // 自己保存
                        int index = getNextIndex(invesPlateId, "comprehensive.survery.surverymodule.SurveryInfoBo");
                        surveyInfoObj.setInt("cOrder", index);
                        surveyInfoObj.setDate("startTime", new Timestamp(new Date().getTime()));
                        surveyInfoObj.setInt("status", 2);
                        surveyInfoObj.set("invesPlateId", invesPlateId);
                        surveyInfoObj.setString("starterName", curUser.getUserName());
                        // A publicDepId with no ":" at all gets ":2" appended, for example "d01"
                        // becomes "d01:2". The recipient parsing in sendMessage2 and
                        // sendResearchMessage reads type 2 as a department.
                        if (surveyInfoObj.getString("publicDepId").indexOf(":") < 0) {
                            surveyInfoObj.set("publicDepId", surveyInfoObj.getString("publicDepId") + ":2");
                        } else {
                            surveyInfoObj.set("publicDepId", surveyInfoObj.getString("publicDepId"));
                        }

                        dataService.saveOrUpdate(surveyInfoObj);
                        // 保存部门信息。
                        String mBizId = surveyInfoObj.getString("mBizId");
                        // Authority rows for this mBizId are deleted and rebuilt from the current
                        // areaId, so they follow the latest area selection.
                        String deleteAuthHql = "delete from comprehensive.officesupplies.suppliesmodule.AuthorityBO where mBizId='"
                                + escapeLiteral(mBizId) + "'";
                        dataService.executeDelete(deleteAuthHql, null);

                        String areaIds = surveyInfoObj.getString("areaId");
                        List<DataObject> authList = CommonHelper.getSecInfoList(mBizId, areaIds,
                                "comprehensive.officesupplies.suppliesmodule.AuthorityBO");
                        if (authList != null && authList.size() > 0) {
                            dataService.saveOrUpdateBatch(authList);
                        }

                        String authIds = surveyInfoObj.getString("publicDepId");//选择的部门
                        if (authIds != null && authIds.trim().length() > 0) {
                            List<DataObject> secList = getDepList(mBizId, authIds,
                                    "office.archive.document.documentDetail");
                            dataService.saveBatch(secList);
                        }
                    }
                }
            }

            // This second pass runs only when the FlowBizInfo branch or the survey branch produced
            // a flow record.
            if (formData != null) {
                String title = (String) context.getExternalContext().getRequestParameterMap().get("p_title");
                int isAttach = 0;
                for (FormVariable variable : variables) {
                    // A fileVar list present in the request map marks the record as having
                    // attachments, even when the list is empty.
                    if (variable.getId().endsWith("fileVar") && "List".equals(variable.getType())) {
                        Object data2 = context.getExternalContext().getRequestMap().get(variable.getId());
                        if (data2 != null && data2 instanceof List) {
                            List files = (ArrayList) data2;
                            isAttach = 1;
                        }
                    } else if (variable.getId().endsWith("EntityVar") && "DataObject".equals(variable.getType())
                            && !"surveryInfoBoEntityVar".equals(variable.getId())) {
                        Object data3 = context.getExternalContext().getRequestMap().get(variable.getId());
                        if (data3 instanceof DataObject) {
                            DataObject formData2 = (DataObject) data3;
                            // Only type 2 sets mStatus to 2. saveFormData passes 1, so the status
                            // is left alone there.
                            if (type == 2) {
                                ((DataObject) data3).setInt("mStatus", 2);
                            }

                            if (formData2.getType().getProperty("createUser") != null) {
                                formData2.setString("createUser", MFormContext.getUser().getUserId());
                            }
                            if (formData2.getType().getProperty("createDate") != null) {
                                formData2.setDate("createDate", new Timestamp(System.currentTimeMillis()));
                            }
                            // Links the entity to the flow record: its mBizId is set to the flow
                            // record's uuid.
                            formData2.setString("mBizId", formData.getString("uuid"));

                            if (formData.getType().getProperty("subType") != null && formData2.getType().getProperty("type") != null) {
                                formData2.setInt("type", formData.getInt("subType"));
                            }

                            // The title is filled only when no nonblank p_title was posted. The
                            // entity's own title is used first. Otherwise the template name looked
                            // up by plateId is used.
                            if (title == "" || title == null || title.trim().length() == 0) {
                                if (formData2.getType().getProperty("title") != null && formData2.getString("title") != null && formData2.getString("title") != "") {
                                    title = formData2.getString("title");
                                    // A title already ending in "(...)" is kept as is, so saving
                                    // again does not stack suffixes. "Report" becomes
                                    // "Report(<user name> <getDate() result>)".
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
                                dataService.saveOrUpdate(data);
                            }


                        }
                        dataService.saveOrUpdate(data3);
                    } else if (variable.getId().equals("ckeditor")) {
                        String ckeditorContent = (String) paramMap.get("ckeditorContent");
                        if (ckeditorContent != null) {
                            DataObject dataObject = DataObjectHelper
                                    .getDataObjectOfEntity("office.document.common.ProcessDoc");
                            dataObject.set("mBizId", formData.getString("uuid"));
                            dataObject.set("procInsId", formData.getString("uuid"));
                            dataObject.set("hisVerFlag", 0);
                            // getBytes() without a charset encodes with the platform default
                            // charset. hisVerFlag 0, mBizId and procInsId all point at the flow
                            // record's uuid.
                            byte[] content = ckeditorContent.getBytes();
                            dataObject.set("content", content);
                            dataObject.set("creatorId", MFormContext.getUser().getUserId());
                            dataObject.set("createdDate", new Timestamp(System.currentTimeMillis()));
                            dataService.saveOrUpdate(dataObject);
                        }
                    }
                }
                // If no title came from the request or from an entity, a default is built. When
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
                    formData.setInt("isAttach", isAttach);
                    dataService.saveOrUpdate(formData);
                }
            }
        } else {
            //引擎自带的Service
            FormActionExecutor actionExecutor = new FormActionExecutor();
            actionExecutor.execute(saveDataAction);
        }
        if (postSaveDataAction != null) {
            FormActionExecutor actionExecutor = new FormActionExecutor();
            actionExecutor.execute(postSaveDataAction);
        }

        // The session's mBizId is cleared on both save paths. An exception thrown earlier skips
        // this line.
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
        DataService ds = (DataService) MFormContext.getService("DataService");

        if (allIds == null) {
            return;
        }
        // Recipients are ";"-separated entries of the form "id:type". Type 1 is a user id, 2 is a
        // department ("root" means every UserInOrg row), 3 is a role, and 4 is "depId,roleId". For
        // example, "u1;d7:2;d7,r3:4" yields u1, the users of d7, and the users of d7 holding r3.
        // An entry without ":" is type 1. Unlisted types add nobody.
        String[] secInfoIds = allIds.split(";");
        if (secInfoIds != null && secInfoIds.length > 0) {
            List<String> userList1 = new ArrayList<String>();
            Connection orgConn = DBHelper.getConnection();
            IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
            for (int i = 0; i < secInfoIds.length; i++) {
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids = "";
                if (secInfos.contains(":")) {
                    // A non-numeric type throws NumberFormatException here. sendResearchMessage
                    // catches the same case and keeps type 1.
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

            // Takes the execution service from the session held by SessionContextHolder rather
            // than the JSF session map.
            MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
            Map mapping = service.getIdentityService().getUserIdAndNameMap(userList1);
            MessageHelper helper = new MessageHelper();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.format(new Date());


            StringBuffer url = new StringBuffer();
            FormValue formValue = new FormValue();
            // subType 1 links to the announcement page and sends message type 1. subType 0 links
            // to the survey question list and sends message type 4. Any other subType sends
            // nothing.
            if (subType == 1) {
                String title = formValue.getTopDepName() + "发布公告 : " + "《" + titleName + "》" ;//XXX部门发布公告：《XXX》
                url.append("CustomerVelocityServlet?");
                url.append("mBizId=" + id);
                url.append("&type=1");
                for (Object userId2 : userList1) {
                    mapping.get(userId2);
                    helper.addUserMessage((String) userId2, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 1);
                }
            } else if (subType == 0) {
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
                    try {
                        // A non-numeric type is ignored here, and the entry is treated as a single
                        // user id.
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
            // Every recipient gets the same survey title and a link to the question list for this
            // id, sent as message type 4.
            String title = formValue.getTopDepName() + "发布调查 : " + "《" + titleName + "》" ;
            StringBuffer url = new StringBuffer();
            url.append("office/survery/QuestionsList.jsp?");
            url.append("invesInfoId=" + id);
            for (Object userId2 : userList1) {
                helper.addUserMessage((String) userId2, MFormContext.getUser().getUserName(), title, url.toString(), title, id, 4);
            }
        }
    }

}

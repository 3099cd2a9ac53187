package com.gallarel.office;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.task.Task;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.util.TraceHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 流程相关的公用方法类
 * 
 */
public class FlowService {

    private static final Log log = LogFactory.getLog("MatrixLogic");

    /**
     * 保存表单数据并发起流程
     * @param newsImage 未使用
     * @throws Throwable
     */
    public void createAndStartNewsProcess(DataObject newsImage) throws Throwable {
        DataService dataService = (DataService)MFormContext.getService("DataService");
        String parentId = MFormContext.getParameter("parentId");
        DataObject formData = save();
        String mBizId = formData.getString("uuid");
        String piid = createProcessIns(formData);

        //标记为跟踪时，保存或更新跟踪信息
        boolean isTrack = false;
        if (formData.getType().getProperty("isTrack") != null) {
            isTrack = formData.getBoolean("isTrack");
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
        dataService.executeUpdate("update office.flow.MoFlowBizInfo set piid = '" + piid + "',flowStatus=2 where uuid='"
            + mBizId + "'", null);

        //增加“发送”操作的评论
        MFExecutionService service = getExecutionService();
        String queryStr = "process_ins_id ='" + piid + "' and status = 3";
        List<Task> tasks = service.queryTasks(queryStr, null, false);
        String aiid = tasks.get(0).getAiid();
        String adid = tasks.get(0).getAdid();
        String actName = tasks.get(0).getActivityName();
        String commentInfo = formData.getString("postscript");
        boolean isSelf = true;
        if (tasks.get(0).getAssignType().getValue() == 3
            || tasks.get(0).getAssignType().getValue() == 2) {
            isSelf = false;
        }
        saveComment(piid, aiid, adid, actName, commentInfo, true, "", isSelf);
        int type = formData.getInt("type");
        int subType = formData.getInt("subType");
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
        int priority = (emergencyDegree - 1);//紧急程度转换为流程实例优先级
        if (priority != 0) {//为0不进行设置
            service.updateProcessInsPriority(piid, priority);
        }
        //保存历史版本模块
        if (type == 1) {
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
                sql = "insert into mo_archive_ins_info (c_uuid,c_archive_name,c_creator_id,c_create_date,c_archive_type,C_BIZ_ID,c_status,c_flow_biz_id,c_type) select '"
                    + mBizId
                    + "',a.c_title,a.c_starter_id,a.c_created_date,b.c_word_type,'"
                    + parentId
                    + "',2,a.c_uuid,1 from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                    + mBizId + "'";
                break;
            //公告/新闻 ,推送公告/新闻实例表
            case 3:
                String uuid = UUID.randomUUID().toString();
                MFormContext.getUser().getUserId();
                //公告操作
                if (subType == 1) {
                    String areaIds = formData.getString("areaId");
                    if (areaIds != null && areaIds.length() > 0) {
                        String deletehql = "delete from office.archive.document.documentDetail where mBizId='" + uuid
                            + "'";
                        dataService.executeDelete(deletehql, null);
                        List<DataObject> secDataList = getSecInfoList(mBizId, areaIds);
                        dataService.saveBatch(secDataList);
                    }
                    sql = "insert into mo_notice (c_uuid,c_name,c_status,c_top,c_read_times,c_pub_date,c_m_bizid,c_flow_bizid,c_pub_code,c_pub_dep, c_pub_dep_name,c_print,c_read,c_area,c_publisher) "
                        + " select '"
                        + mBizId
                        + "',a.c_title,2,1,0,a.c_created_date,'"
                        + parentId
                        + "',a.c_uuid,a.c_starter_id,a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_print,a.c_read,c_area,a.c_publisher from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                        + mBizId + "'";
                } else if (subType == 2) {
                    sql = "insert into mo_news (c_uuid,c_name,c_pub_code,c_deploy_time,c_focus,c_mbiz_id,c_status,c_flow_bizid,C_PUBLICER,C_IMG_NEWS,C_PUB_DEP,C_PUB_DEP_NAME,C_KEY_WORD,C_ABSTRACT) "
                        + " select '"
                        + mBizId
                        + "',a.c_title,a.c_starter_id,a.c_created_date,1,'"
                        + parentId
                        + "',2,a.c_uuid,a.c_publisher,a.c_img_news,a.C_PUB_DEP_ID,a.c_pub_dep_name,a.c_key_word,a.c_abstract from mo_flow_biz_info a join mo_doc_template b where a.c_plate_id=b.c_uuid and a.c_UUID='"
                        + mBizId + "'";
                }
                break;
        }
        if (sql != null && sql.trim().length() > 0)
            dataService.executeSql(sql, null, null);
    }
}

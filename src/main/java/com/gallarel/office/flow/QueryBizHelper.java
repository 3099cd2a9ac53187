/*
 * Builds the query model that links tasks to rows of MO_FLOW_BIZ_INFO and lists the columns to
 * return. It works the same way as DocQueryBizHelper, with a different table and value-object
 * class and a shorter field list. Each call returns a newly built model and list, with the fields
 * in the order they are added.
 */
package com.gallarel.office.flow;

import com.gallarel.api.instance.task.QueryBizField;
import com.gallarel.api.instance.task.QueryBizTaskModel;

import java.util.ArrayList;
import java.util.List;

public class QueryBizHelper {
    public QueryBizTaskModel getBizTaskModel() {

        //----------------------------------------------
        //  业务数据字段配置
        //----------------------------------------------
        QueryBizTaskModel queryModel = new QueryBizTaskModel();
        //业务数据表名称
        queryModel.setBizTableName("MO_FLOW_BIZ_INFO");
        //业务数据Vo类全路径
        queryModel.setBizCls("com.gallarel.office.flow.BizTaskVO");

        //业务表与FGTASK的association字段  用exAttributeA做关联
        queryModel.setAssosiationFilter("t.EXATTRIBUTEA=bo.C_UUID");
        // 字段类型: 1 字符串, 3 整数, 5 时间
        List<QueryBizField> queryBizFields = new ArrayList<QueryBizField>();
        // uuid is the column the filter compares with the task's EXATTRIBUTEA;
        // StartProcessDuration likewise loads its record by the activity's exAttributeA.
        QueryBizField bizField_1 = new QueryBizField("C_UUID","uuid",1);
        queryBizFields.add(bizField_1);
        QueryBizField bizField_2 = new QueryBizField("C_PLATE_ID","plateId",1);
        queryBizFields.add(bizField_2);
        // Unlike DocQueryBizHelper, this list leaves out the secretDegree, docNumber,
        // internalNumber, expiredTime and textNumber mappings.
        QueryBizField bizField4 = new QueryBizField("C_EMERGENCY_DEGREE","emergencyDegree",1);
        queryBizFields.add(bizField4);
        QueryBizField bizField5 = new QueryBizField("C_TITLE","title",1);
        queryBizFields.add(bizField5);
        QueryBizField bizField7 = new QueryBizField("C_STARTER_ID","starterId",1);
        queryBizFields.add(bizField7);
        QueryBizField bizField8 = new QueryBizField("C_START_TIME","startTime",5);
        queryBizFields.add(bizField8);
        QueryBizField bizField11 = new QueryBizField("C_STATUS","flowStatus",3);
        queryBizFields.add(bizField11);
        QueryBizField bizField12 = new QueryBizField("C_TYPE","type",3);
        queryBizFields.add(bizField12);
        QueryBizField bizField13 = new QueryBizField("C_SUB_TYPE","subType",3);
        queryBizFields.add(bizField13);

        QueryBizField bizField16 = new QueryBizField("C_PIID","piid",1);
        queryBizFields.add(bizField16);

        QueryBizField bizField17 = new QueryBizField("C_COMPLETE_FLAG","completeFlag",1);
        queryBizFields.add(bizField17);

        // deadlineType as an integer and deadlineValue as a string are the two inputs
        // StartProcessDuration reads to choose and size the deadline.
        QueryBizField bizField18 = new QueryBizField("C_DEADLINE_TYPE","deadlineType",3);
        queryBizFields.add(bizField18);
        QueryBizField bizField19 = new QueryBizField("C_DEADLINE_VALUE","deadlineValue",1);
        queryBizFields.add(bizField19);
        QueryBizField bizField21 = new QueryBizField("C_STARTER_DEP_ID","starterDepId",1);
        queryBizFields.add(bizField21);
        QueryBizField bizField22 = new QueryBizField("C_IS_TRACK","isTrack",3);
        queryBizFields.add(bizField22);

        // processExpiredTime and redTime hold the deadline and red-line times that
        // StartProcessDuration computes and saves.
        QueryBizField bizField24 = new QueryBizField("PROCESS_EXPIRE_TIME","processExpiredTime",5);
        queryBizFields.add(bizField24);
        QueryBizField bizField25 = new QueryBizField("C_RED_TIME","redTime",5);
        queryBizFields.add(bizField25);
        QueryBizField bizField26 = new QueryBizField("C_COMPLETED_TIME","completedTime",5);
        queryBizFields.add(bizField26);
        queryModel.setQueryBizFields(queryBizFields);

        return queryModel;
    }
}

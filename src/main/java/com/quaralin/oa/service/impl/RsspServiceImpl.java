/*
 * Starts probation-review and contract-renewal workflow processes for employees, records each one
 * in a business table, and writes log rows. Each public entry method finds the HR-assistant user
 * for a role and queries the employees whose relevant date falls in a range. For each employee it
 * starts a process instance with that employee as potential owner, notifies the task holders,
 * inserts a tracking row and logs the outcome. All database work goes through the form framework's
 * DataService, using SQL text built by concatenation, with quotes doubled by escapeSql. A
 * nine-slot String array of ready-made SQL literals carries status from the entry methods into the
 * log inserts.
 */
package com.quaralin.oa.service.impl;

import com.quaralin.oa.service.RsspService;
import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RsspServiceImpl implements RsspService {

    /**
     * Handles contract renewal: one process plus one MB_XQYXB row per employee whose latest
     * contract end date falls in the range. Returns null when the loop and the final mb_log insert
     * both finish. Otherwise it returns the status array.
     */
    @Override
    public String[] rsspContRenewal(String pdid, String pdidMBizId, String roleId, String startDate, String endDate) {
        // Slots: 0 raw pdid, 1 table-name literal or the text null, 2 user id, 3 user name, 4 to 6
        // date literals, 7 status, 8 message. Slots 1 to 8 hold finished SQL literals, quotes
        // included, because the log methods splice them in unquoted.
        String[] result = new String[9];
        result[0] = pdid;
        try {
            // 获取人资助理的id
            List roleUserList = getRsUserId(roleId);
            // A missing role assignment is a failure. It returns at once, so no process is started
            // and nothing is logged.
            if (roleUserList == null || roleUserList.size() == 0) {
                result[1] = "'mf_user_has_role'";
                result[7] = "'失败'";
                result[8] = "'没有人资助理_招聘培训角色'";
                return result;
            }
            // Only the first user holding the role is used. Every process in this run is started
            // and messaged as that user.
            String rsUserId = (String)roleUserList.get(0);
            List userList = getContRenewalUserList(startDate, endDate);
            // An empty employee list counts as success, but the array is returned rather than null
            // and mb_log gets no row.
            if (userList == null || userList.size() == 0) {
                result[1] = "'MB_RYGW0'";
                result[7] = "'成功'";
                result[8] = "'没有需要考核的员工'";
                return result;
            }
            for (int i = 0; i < userList.size(); i++) {
                Object[] objs = (Object[])userList.get(i);
                // The process starts before the table insert. An exception here skips the inner
                // catch and reaches the outer one, which reports a process-start failure.
                createAndStartProcess(pdid,pdidMBizId,rsUserId,(java.lang.String)objs[0],(java.lang.String)objs[1]);
                // objs[8] is gw.m_biz_id from getContRenewalUserList. It becomes insertXqyxb's
                // userId argument, which that method writes into the m_biz_id column.
                try {
                    // 插入劳动合同续签意向表
                    insertXqyxb((java.lang.String)objs[8],(java.lang.String)objs[1],(java.lang.String)objs[2],(java.lang.String)objs[3],(java.lang.String)objs[4],(java.util.Date)objs[5],(java.util.Date)objs[6],(java.util.Date)objs[7]);
                } catch (Exception e) {
                    result[1] = "'MB_XQYXB'";
                    result[7] = "'失败'";
                    result[8] = "'插入劳动合同续签意向表失败" + (java.lang.String)objs[1] + (java.lang.String)objs[0] + "'";
                    // Earlier employees keep their processes and rows. This employee's process has
                    // already been started, and the remaining employees are not processed.
                    return result;
                }
                // 记录插入mb_xqyxblog
                result[1] = "'MB_XQYXB'";
                // Values are escaped and wrapped in quotes here, so that insertXqyxbLog can append
                // them as they are. For example, the user id O'Neil becomes 'O''Neil'.
                result[2] = "'" + escapeSql((java.lang.String)objs[0]) + "'";
                result[3] = "'" + escapeSql((java.lang.String)objs[1]) + "'";
                // A null date becomes the SQL keyword null. Otherwise the Date's toString() text
                // is quoted, without escaping.
                result[4] = (java.util.Date)objs[5] == null ? "null" : "'" + (java.util.Date)objs[5] + "'";
                result[5] = (java.util.Date)objs[6] == null ? "null" : "'" + (java.util.Date)objs[6] + "'";
                result[6] = (java.util.Date)objs[7] == null ? "null" : "'" + (java.util.Date)objs[7] + "'";
                result[7] = "'成功'";
                result[8] = "'插入劳动合同续签意表向成功'";
                // One log row is written per employee. The array is reused, so each row reflects
                // only the current employee.
                insertXqyxbLog(result);
            }
            // After the loop, slots 7 and 8 hold the last employee's status and message. Those are
            // what mb_log records for the whole run.
            insertMbLog("rsspContRenewal", result);
            return null;
        } catch (Exception e) {
            // Catches failures from the role query, employee query, process start, log inserts and
            // mb_log insert. Slots 2 to 6 may still hold the previous employee's values.
            result[1] = "null";
            result[7] = "'失败'";
            result[8] = "'流程启动失败'";
            return result;
        }
    }

    @Override
    public String[] rsspThird(String pdid, String pdidMBizId, String roleId, String startDate, String endDate) {
        String[] result = new String[9];
        result[0] = pdid;
        try {
            // 获取人资助理的id
            List roleUserList = getRsUserId(roleId);
            if (roleUserList == null || roleUserList.size() == 0) {
                result[1] = "'mf_user_has_role'";
                result[7] = "'失败'";
                result[8] = "'没有人资助理_招聘培训角色'";
                return result;
            }
            String rsUserId = (String)roleUserList.get(0);
            List userList = getThirdUserList(startDate, endDate);
            if (userList == null || userList.size() == 0) {
                result[1] = "'MB_RYGW'";
                result[7] = "'成功'";
                result[8] = "'没有需要考核的员工'";
                return result;
            }
            for (int i = 0; i < userList.size(); i++) {
                Object[] objs = (Object[])userList.get(i);
                createAndStartProcess(pdid,pdidMBizId,rsUserId,(java.lang.String)objs[0],(java.lang.String)objs[1]);
                try {
                    // objs[8] and objs[9] are mRYGWfield19 and mRYGWfield20 from the third-month
                    // query. They are passed untyped and stored as text.
                    insertSyqkhgzb((java.lang.String)objs[0],(java.lang.String)objs[1],(java.lang.String)objs[2],(java.lang.String)objs[3],(java.lang.String)objs[4],(java.util.Date)objs[5],(java.util.Date)objs[6],(java.util.Date)objs[7],objs[8],objs[9]);
                } catch (Exception e) {
                    result[1] = "'MB_SYQKHGZB'";
                    result[7] = "'失败'";
                    result[8] = "'插入试用期跟踪表第三个月失败" + (java.lang.String)objs[1] + (java.lang.String)objs[0] + "'";
                    return result;
                }
                // 记录插入mb_syqkhgzblog
                result[1] = "'MB_SYQKHGZB'";
                result[2] = "'" + escapeSql((java.lang.String)objs[0]) + "'";
                result[3] = "'" + escapeSql((java.lang.String)objs[1]) + "'";
                result[4] = (java.util.Date)objs[5] == null ? "null" : "'" + (java.util.Date)objs[5] + "'";
                result[5] = (java.util.Date)objs[6] == null ? "null" : "'" + (java.util.Date)objs[6] + "'";
                result[6] = (java.util.Date)objs[7] == null ? "null" : "'" + (java.util.Date)objs[7] + "'";
                result[7] = "'成功'";
                result[8] = "'插入试用期考核第三个月成功'";
                insertSyqkhgzbLog(result);
            }
            insertMbLog("rsspThird", result);
            return null;
        } catch (Exception e) {
            result[1] = "null";
            result[7] = "'失败'";
            result[8] = "'流程启动失败'";
            return result;
        }
    }

    @Override
    public String[] rsspSecond(String pdid, String pdidMBizId, String roleId, String startDate, String endDate) {
        String[] result = new String[9];
        result[0] = pdid;
        try {
            // 获取人资助理的id
            List roleUserList = getRsUserId(roleId);
            if (roleUserList == null || roleUserList.size() == 0) {
                result[1] = "'mf_user_has_role'";
                result[7] = "'失败'";
                result[8] = "'没有人资助理_招聘培训角色'";
                return result;
            }
            String rsUserId = (String)roleUserList.get(0);
            List userList = getSecondUserList(startDate, endDate);
            if (userList == null || userList.size() == 0) {
                result[1] = "'MB_RYGW'";
                result[7] = "'成功'";
                result[8] = "'没有需要考核的员工'";
                return result;
            }
            for (int i = 0; i < userList.size(); i++) {
                Object[] objs = (Object[])userList.get(i);
                createAndStartProcess(pdid,pdidMBizId,rsUserId,(java.lang.String)objs[0],(java.lang.String)objs[1]);
                try {
                    insertSyqkhb((java.lang.String)objs[0],(java.lang.String)objs[1],(java.lang.String)objs[2],(java.lang.String)objs[3],(java.lang.String)objs[4],(java.util.Date)objs[5],(java.util.Date)objs[6],(java.util.Date)objs[7]);
                } catch (Exception e) {
                    result[1] = "'MB_SYQKHB'";
                    result[7] = "'失败'";
                    result[8] = "'插入试用期跟踪表第二个月失败" + (java.lang.String)objs[1] + (java.lang.String)objs[0] + "'";
                    return result;
                }
                // 记录插入mb_syqkhblog
                result[1] = "'MB_SYQKHB'";
                result[2] = "'" + escapeSql((java.lang.String)objs[0]) + "'";
                result[3] = "'" + escapeSql((java.lang.String)objs[1]) + "'";
                result[4] = (java.util.Date)objs[5] == null ? "null" : "'" + (java.util.Date)objs[5] + "'";
                result[5] = (java.util.Date)objs[6] == null ? "null" : "'" + (java.util.Date)objs[6] + "'";
                result[6] = (java.util.Date)objs[7] == null ? "null" : "'" + (java.util.Date)objs[7] + "'";
                result[7] = "'成功'";
                result[8] = "'插入试用期考核第二个月'";
                insertSyqkhbLog(result);
            }
            insertMbLog("rsspSecond", result);
            return null;
        } catch (Exception e) {
            result[1] = "null";
            result[7] = "'失败'";
            result[8] = "'流程启动失败'";
            return result;
        }
    }

    @Override
    public String[] rsspFirst(String pdid, String pdidMBizId, String roleId, String startDate, String endDate) {
        String[] result = new String[9];
        result[0] = pdid;
        try {
            // 获取人资助理的id
            List roleUserList = getRsUserId(roleId);
            if (roleUserList == null || roleUserList.size() == 0) {
                result[1] = "'mf_user_has_role'";
                result[7] = "'失败'";
                result[8] = "'没有人资助理_招聘培训角色'";
                return result;
            }
            String rsUserId = (String)roleUserList.get(0);
            List userList = getFirstUserList(startDate, endDate);
            if (userList == null || userList.size() == 0) {
                result[1] = "'MB_RYGW'";
                result[7] = "'成功'";
                result[8] = "'没有需要考核的员工'";
                return result;
            }
            for (int i = 0; i < userList.size(); i++) {
                Object[] objs = (Object[])userList.get(i);
                createAndStartProcess(pdid,pdidMBizId,rsUserId,(java.lang.String)objs[0],(java.lang.String)objs[1]);
                try {
                    insertSyqgzb((java.lang.String)objs[0],(java.lang.String)objs[1],(java.lang.String)objs[2],(java.lang.String)objs[3],(java.lang.String)objs[4],(java.util.Date)objs[5],(java.util.Date)objs[6],(java.util.Date)objs[7]);
                } catch (Exception e) {
                    result[1] = "'MB_SYQGZB'";
                    result[7] = "'失败'";
                    result[8] = "'插入试用期跟踪表第一个月失败" + (java.lang.String)objs[1] + (java.lang.String)objs[0] + "'";
                    return result;
                }
                // 记录插入mb_syqgzblog
                result[1] = "'MB_SYQGZB'";
                result[2] = "'" + escapeSql((java.lang.String)objs[0]) + "'";
                result[3] = "'" + escapeSql((java.lang.String)objs[1]) + "'";
                result[4] = (java.util.Date)objs[5] == null ? "null" : "'" + (java.util.Date)objs[5] + "'";
                result[5] = (java.util.Date)objs[6] == null ? "null" : "'" + (java.util.Date)objs[6] + "'";
                result[6] = (java.util.Date)objs[7] == null ? "null" : "'" + (java.util.Date)objs[7] + "'";
                result[7] = "'成功'";
                result[8] = "'插入试用期考核第一个月'";
                insertSyqgzbLog(result);
            }
            insertMbLog("rsspFirst", result);
            return null;
        } catch (Exception e) {
            result[1] = "null";
            result[7] = "'失败'";
            result[8] = "'流程启动失败'";
            return result;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getRsUserId(String roleId) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        //查询人资招聘培训角色的人员
        StringBuffer sql = new StringBuffer();
        sql.append("select u.USER_ID from mf_org_role r ");
        sql.append("left join mf_user_has_role ur on r.ROLE_ID=ur.ROLE_ID ");
        sql.append("left join mf_org_user u on ur.USER_ID = u.USER_ID ");
        sql.append("where r.ROLE_ID='").append(escapeSql(roleId)).append("' ");
        return dataService.querySqlList(sql.toString(), null, null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getFirstUserList(String startDate, String endDate) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        // 获取试用期第一个月的人员
        StringBuffer sql = new StringBuffer();
        // Column order is fixed by the callers: 0 user id, 1 name, 2 dept id, 3 dept, 4
        // mRYGWfield2, 5 mRYGWfield5, 6 mRYGWfield16, 7 mRYGWfield22. Indexes 5 to 7 are cast to
        // Date.
        sql.append("select gw.mRYGWfield1Id,gw.mRYGWfield1,mRYGWfield3Id,mRYGWfield3,mRYGWfield2,mRYGWfield5,mRYGWfield16,mRYGWfield22 from MB_RYGW gw ");
        // The range is half-open, start inclusive and end exclusive. A date equal to endDate
        // belongs to the next run's range. The bounds are compared as string literals.
        sql.append("where mRYGWfield22 >= '").append(escapeSql(startDate)).append("' and mRYGWfield22 < '").append(escapeSql(endDate)).append("' ");
        // Under SQL comparison rules, a row whose mRYGWfield15 is NULL also fails this test and is
        // left out.
        sql.append("and mRYGWfield15 != '离职' ");
        return dataService.querySqlList(sql.toString(), null, null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getSecondUserList(String startDate, String endDate) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        // 获取试用期第二个月的人员
        StringBuffer sql = new StringBuffer();
        // Same shape as the first-month query, but it reads mRYGWfield17 and filters on
        // mRYGWfield23.
        sql.append("select gw.mRYGWfield1Id,gw.mRYGWfield1,mRYGWfield3Id,mRYGWfield3,mRYGWfield2,mRYGWfield5,mRYGWfield17,mRYGWfield23 from MB_RYGW gw ");
        sql.append("where mRYGWfield23 >= '").append(escapeSql(startDate)).append("' and mRYGWfield23 < '").append(escapeSql(endDate)).append("' ");
        sql.append("and mRYGWfield15 != '离职' ");
        return dataService.querySqlList(sql.toString(), null, null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getThirdUserList(String startDate, String endDate) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        // 获取试用期第三个月的人员
        StringBuffer sql = new StringBuffer();
        // Ten columns: the same first six as the other months, then mRYGWfield18, mRYGWfield24,
        // mRYGWfield19 and mRYGWfield20. The last two fill objs[8] and objs[9].
        sql.append("select gw.mRYGWfield1Id,gw.mRYGWfield1,mRYGWfield3Id,mRYGWfield3,mRYGWfield2,mRYGWfield5,mRYGWfield18,mRYGWfield24,mRYGWfield19,mRYGWfield20 from MB_RYGW gw ");
        sql.append("where mRYGWfield24 >= '").append(escapeSql(startDate)).append("' and mRYGWfield24 < '").append(escapeSql(endDate)).append("' ");
        sql.append("and mRYGWfield15 != '离职' ");
        return dataService.querySqlList(sql.toString(), null, null);
    }

    // 劳动合同续签流程获取员工信息
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getContRenewalUserList(String startDate, String endDate) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        StringBuffer sql = new StringBuffer();
        // 查出劳动合同结束日期在给定区间内的人员
        // gw0.srygwfield1:合同开始时间 ，srygwfield2：合同结束时间,gw.m_biz_id:主表MBizId
        sql.append("select gw.mrygwfield1id, gw.mrygwfield1, gw.mrygwfield3id, gw.mrygwfield3, gw.mrygwfield2, gw.mrygwfield5, max(gw0.srygwfield1), max(gw0.srygwfield2),gw.m_biz_id ");
        sql.append("from mb_rygw gw left join mb_rygw0 gw0 on gw.m_biz_id = gw0.r_biz_id ");
        // The filter is on a column of the joined mb_rygw0 table, so employees without a matching
        // mb_rygw0 row drop out despite the left join.
        sql.append("where srygwfield2 >= '").append(escapeSql(startDate)).append("' and srygwfield2 < '").append(escapeSql(endDate)).append("' ");
        sql.append("and mRYGWfield15 != '离职' ");
        // Grouping by employee id gives one row per employee even when several mb_rygw0 rows
        // match.
        sql.append("group by gw.mrygwfield1id order by gw0.srygwfield1 desc ");

        return dataService.querySqlList(sql.toString(),  null ,  null );
    }

    // 创建并启动流程人的流程
    public void createAndStartProcess(String pdid, String pdidMBizId, String rsUserId, String userId, String userName) {
        // One UUID is both the MoFlowBizInfo uuid and the process's mBizId input, which links the
        // two records.
        String uuid = UUID.randomUUID().toString();
        MFExecutionService service = MFExecutionAgent.getExecutionService();
        DataService dataService = (DataService) MFormContext.getService("DataService");
        DataObject flow = DataObjectHelper.getDataObjectOfEntity("office.flow.MoFlowBizInfo");
        // If no DocTemplateBO matches pdidMBizId, docTemplateBO is null and the next line throws.
        // The caller's outer catch then reports a process-start failure.
        DataObject docTemplateBO = (DataObject) dataService.queryObject("from office.document.common.DocTemplateBO where mBizId='" + escapeSql(pdidMBizId) + "'", null);
        // The title is the template name with the employee name and current time in brackets,
        // shaped like Template(Name yyyy-MM-dd HH:mm). It is used as the flow title, the mTitle
        // input and the message text.
        String title = docTemplateBO.getString("templateName") + "(" + userName + " " + getDate() + ")";
        // 向MoFlowBizInfo表中插入流程属性
        flow.set("uuid", uuid);
        flow.set("plateId", pdid);
        flow.set("title", title);
        flow.set("startTime", new Timestamp(System.currentTimeMillis()));
        flow.set("createdDate", new Timestamp(System.currentTimeMillis()));
        flow.set("type", 3);
        flow.set("starterId", rsUserId);
        //以人资助理身份登录
        service.signon(rsUserId,null,null,null);
        String piid;
        try {
        ReadWriteContainer input = service.getProcessInContainer(pdid);
        // Members are set only when the process input declares them, since their presence varies
        // by process definition.
        if(input.getMemberNames().contains("mTitle")) {
            input.setString("mTitle", title);
        }
        if(input.getMemberNames().contains("mBizId")) {
            input.setString("mBizId", uuid);
        }
        //创建流程实例
        PotentialOwners owner = new PotentialOwners();
        // The employee is the sole potential owner added to the new instance.
        owner.addUser(userId);
        piid = service.createAndStartProcessInstance(pdid, input, null, owner);
        } finally {
            service.logoff();
        }
        // The flow record is saved only after the process starts. flowStatus 2 is set together
        // with the piid.
        flow.set("piid", piid);
        flow.set("flowStatus", 2);
        dataService.saveOrUpdate(flow);
        //发消息
        this.sendMessage(true, piid, null, title, title, rsUserId);
    }

    // 插入试用期跟踪表第一个月
    public void insertSyqgzb(String userId, String userName, String deptId, String dept, String gw, Date rzTime, Date khStartTime, Date khEndTime) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MB_SYQGZB ");
        sql.append("(m_biz_id,msyqgzbfield0id,msyqgzbfield0,msyqgzbfield1Id,msyqgzbfield1,msyqgzbfield2,msyqgzbfield5,msyqgzbfield6,msyqgzbfield7) values");
        // Each call writes a fresh random key, so repeated runs over the same range insert further
        // rows for the same employee.
        sql.append("('").append(UUID.randomUUID().toString()).append("','").append(escapeSql(userId)).append("','");
        sql.append(escapeSql(userName)).append("','").append(escapeSql(deptId)).append("','").append(escapeSql(dept)).append("','").append(escapeSql(gw)).append("',");
        // Null dates become SQL null. A null string argument is different: escapeSql returns null,
        // and the buffer appends it inside quotes as the text 'null'.
        sql.append(rzTime == null ? "null," : "'" + rzTime + "',");
        sql.append(khStartTime == null ? "null," : "'" + khStartTime + "',");
        sql.append(khEndTime == null ? "null)" : "'" + khEndTime + "')");
        //执行插入语句
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入试用期跟踪表第二个月
    public void insertSyqkhb(String userId, String userName, String deptId, String dept, String gw, Date rzTime, Date khStartTime, Date khEndTime) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MB_SYQKHB ");
        sql.append("(m_biz_id,msyqgzbfield0Id,msyqgzbfield0,msyqgzbfield1Id,msyqgzbfield1,msyqgzbfield2,msyqgzbfield5,msyqgzbfield6,msyqgzbfield7) values");
        // Same statement as insertSyqgzb except for the target table.
        sql.append("('").append(UUID.randomUUID().toString()).append("','").append(escapeSql(userId)).append("','");
        sql.append(escapeSql(userName)).append("','").append(escapeSql(deptId)).append("','").append(escapeSql(dept)).append("','").append(escapeSql(gw)).append("',");
        sql.append(rzTime == null ? "null," : "'" + rzTime + "',");
        sql.append(khStartTime == null ? "null," : "'" + khStartTime + "',");
        sql.append(khEndTime == null ? "null)" : "'" + khEndTime + "')");
        //执行插入语句
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入试用期跟踪表第三个月
    public void insertSyqkhgzb(String userId, String userName, String deptId, String dept, String gw, Date rzTime, Date khStartTime, Date khEndTime, Object first, Object second) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MB_SYQKHGZB ");
        // Same as the other months plus msyqkhgzbfield11 and msyqkhgzbfield12.
        sql.append("(m_biz_id,msyqgzbfield0Id,msyqgzbfield0,msyqgzbfield1Id,msyqgzbfield1,msyqgzbfield2,msyqgzbfield5,msyqgzbfield6,msyqgzbfield7,msyqkhgzbfield11,msyqkhgzbfield12) values");
        sql.append("('").append(UUID.randomUUID().toString()).append("','").append(escapeSql(userId)).append("','");
        sql.append(escapeSql(userName)).append("','").append(escapeSql(deptId)).append("','").append(escapeSql(dept)).append("','").append(escapeSql(gw)).append("',");
        sql.append(rzTime == null ? "null," : "'" + rzTime + "',");
        sql.append(khStartTime == null ? "null," : "'" + khStartTime + "',");
        sql.append(khEndTime == null ? "null," : "'" + khEndTime + "',");
        // String.valueOf turns a null object into the text null, which is stored quoted. Other
        // objects are stored as their toString() text.
        sql.append("'").append(escapeSql(String.valueOf(first))).append("',");
        sql.append("'").append(escapeSql(String.valueOf(second))).append("')");
        //执行插入语句
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入劳动合同续签意向表
    public void insertXqyxb(String userId, String userName, String deptId, String dept, String gw, Date rzTime, Date htStartTime, Date htEndTime) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MB_XQYXB ");
        sql.append("(m_biz_id,mxqyxbfield0,mxqyxbfield2Id,mxqyxbfield2,mxqyxbfield1,mxqyxbfield3,mxqyxbfield5,mxqyxbfield6) values");
        // No UUID is generated here. The first value, userId, fills m_biz_id, and each later value
        // fills the column in the same position.
        sql.append("('").append(escapeSql(userId)).append("','").append(escapeSql(userName)).append("','").append(escapeSql(deptId)).append("','").append(escapeSql(dept)).append("','").append(escapeSql(gw)).append("',");
        sql.append(rzTime == null ? "null," : "'" + rzTime + "',");
        sql.append(htStartTime == null ? "null," : "'" + htStartTime + "',");
        sql.append(htEndTime == null ? "null)" : "'" + htEndTime + "')");
        //执行插入语句
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入试用期跟踪表第一个月日志
    public void insertSyqgzbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // With no column list, the values must follow the table's column order: key, pdid, slots 1
        // to 8, then the insert time.
        sql.append("insert into mb_syqgzblog values(");
        sql.append("'").append(UUID.randomUUID().toString()).append("',");
        // param[0] is the raw pdid and gets its quotes here.
        sql.append("'").append(param[0]).append("',");
        // Slots 1 to 8 already carry their own quotes or the word null, so they are appended as
        // they are.
        sql.append(param[1]).append(",");
        sql.append(param[2]).append(",");
        sql.append(param[3]).append(",");
        sql.append(param[4]).append(",");
        sql.append(param[5]).append(",");
        sql.append(param[6]).append(",");
        sql.append(param[7]).append(",");
        sql.append(param[8]).append(",");
        sql.append("'").append(nowTime).append("'");
        sql.append(")");
        //执行日志插入SQL
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入试用期跟踪表第二个月日志
    public void insertSyqkhbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same layout as insertSyqgzbLog, written to mb_syqkhblog.
        sql.append("insert into mb_syqkhblog values(");
        sql.append("'").append(UUID.randomUUID().toString()).append("',");
        sql.append("'").append(param[0]).append("',");
        sql.append(param[1]).append(",");
        sql.append(param[2]).append(",");
        sql.append(param[3]).append(",");
        sql.append(param[4]).append(",");
        sql.append(param[5]).append(",");
        sql.append(param[6]).append(",");
        sql.append(param[7]).append(",");
        sql.append(param[8]).append(",");
        sql.append("'").append(nowTime).append("'");
        sql.append(")");
        //执行日志插入SQL
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入试用期跟踪表第三个月日志
    public void insertSyqkhgzbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same layout as insertSyqgzbLog, written to mb_syqkhgzblog.
        sql.append("insert into mb_syqkhgzblog values(");
        sql.append("'").append(UUID.randomUUID().toString()).append("',");
        sql.append("'").append(param[0]).append("',");
        sql.append(param[1]).append(",");
        sql.append(param[2]).append(",");
        sql.append(param[3]).append(",");
        sql.append(param[4]).append(",");
        sql.append(param[5]).append(",");
        sql.append(param[6]).append(",");
        sql.append(param[7]).append(",");
        sql.append(param[8]).append(",");
        sql.append("'").append(nowTime).append("'");
        sql.append(")");
        //执行日志插入SQL
        dataService.executeSql(sql.toString(), null,  null);
    }

    // 插入劳动合同续签意向表日志
    public void insertXqyxbLog(String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        // Same layout as insertSyqgzbLog, written to mb_xqyxblog.
        sql.append("insert into mb_xqyxblog values(");
        sql.append("'").append(UUID.randomUUID().toString()).append("',");
        sql.append("'").append(param[0]).append("',");
        sql.append(param[1]).append(",");
        sql.append(param[2]).append(",");
        sql.append(param[3]).append(",");
        sql.append(param[4]).append(",");
        sql.append(param[5]).append(",");
        sql.append(param[6]).append(",");
        sql.append(param[7]).append(",");
        sql.append(param[8]).append(",");
        sql.append("'").append(nowTime).append("'");
        sql.append(")");
        //执行日志插入SQL
        dataService.executeSql(sql.toString(), null,  null);
    }
    // 插入mb_log日志
    public void insertMbLog(String method, String[] param) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        StringBuffer sql = new StringBuffer();
        sql.append("insert into mb_log values(");
        sql.append("'").append(UUID.randomUUID().toString()).append("',");
        sql.append("'").append(method).append("',");
        sql.append("'RsspServiceImpl',");
        // Slots 7 and 8 are appended unquoted because the caller already wrapped them.
        sql.append(param[7]).append(",");
        sql.append(param[8]).append(",");

        sql.append("'").append(nowTime).append("'");
        sql.append(")");
        //执行日志插入SQL
        dataService.executeSql(sql.toString(), null,  null);
    }

    /**
     * Finds the open tasks of the new process and sends an in-app message to each assigned user.
     * isStart selects between all open tasks and only the most recently received ones.
     */
    public void sendMessage(boolean isStart, String piid, String aiid, String title,
                            String content, String rsUserId) {
        List tasks = null;
        // A separate session is opened as the HR assistant for the task query and closed right
        // after it.
        MFExecutionService service = getExecutionService(rsUserId);
        if(isStart){
            tasks = getTasksByPiid(piid,service);
        }else{
            tasks = getTasksByFromAiid(piid,aiid,service);
        }
        service.logoff();

        //发送消息
        Set userIds = new HashSet();
        // User ids go into a set so that the directory lookup runs once, even when several tasks
        // share a user.
        if(tasks != null && tasks.size()>0){
            Iterator it = tasks.iterator();
            while(it.hasNext()){
                Task task = (Task)it.next();
                // Tasks with no status or with status value 3 are skipped, both here and in the
                // message loop below.
                if(task.getStatus()==null || task.getStatus().getValue() == 3){
                    continue;
                }
                if(task.getUserId()!=null && task.getUserId().trim().length()>0){
                    userIds.add(task.getUserId());
                }
            }
        }
        IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
        List users = orgStore.lookupUsersByIdSet(userIds, DBHelper.getOrgConnection());
        // Each task is matched against the looked-up users by id. Two open tasks for the same user
        // produce two messages.
        if(tasks != null && tasks.size()>0){
            Iterator it = tasks.iterator();
            while(it.hasNext()){
                Task task = (Task)it.next();
                if(task.getStatus()==null || task.getStatus().getValue() == 3){
                    continue;
                }
                String id = task.getUserId();
                MFUser user = null;
                for (Iterator iter = users.iterator(); iter.hasNext();) {
                    MFUser obj = (MFUser)iter.next();
                    if(obj.getUserId().equals(id)){
                        user = obj;
                        break;
                    }
                }

                // Tasks whose user was not found in the directory, including those with a blank
                // user id, get no message.
                if(user!=null){
                    MessageHelper messageHelper = new MessageHelper();
                    String url = "";
                    messageHelper.addUserMessage(user.getUserId(), user.getUserName(), title,
                            url, content, "", 0);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List getTasksByFromAiid(String piid, String aiid,MFExecutionService service){
        //查询该流程实例最近接收的待办任务
        String filter = " PROCESS_INS_ID='" + piid + "' AND (STATUS =1 OR STATUS=2) "
                + "AND RECEIVED_DATE IN (SELECT MAX(RECEIVED_DATE) FROM WF_INS_TASK WHERE PROCESS_INS_ID='" + piid + "' AND (STATUS=1 OR STATUS=2))";
        // Keeps tasks with status 1 or 2 whose received date equals the latest among them. Several
        // tasks sharing that latest date are all returned.
        return service.queryTasks(filter,null, false);
    }
    @SuppressWarnings("unchecked")
    private List getTasksByPiid(String piid,MFExecutionService service){
        // Returns every task with status 1 or 2 for the instance. A freshly started process yields
        // its initial tasks.
        String filter = " PROCESS_INS_ID='" + piid
                + "' AND (STATUS =1 OR STATUS=2) " ;
        return service.queryTasks(filter,null, false);
    }
    /**
     * The caller must call logoff on the returned service once its queries are done.
     */
    private MFExecutionService getExecutionService(String rsUserId){
        MFExecutionService service = MFExecutionAgent.getExecutionService();
        service.signon(rsUserId,null,null,null);
        return service;
    }
    // 获取当前格式化日期时间
    private String getDate(){
        // A new formatter per call produces minute-precision local time, as used in process
        // titles.
        SimpleDateFormat sdf  =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        return sdf.format(date);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote, so it's becomes it''s. Null stays null, which callers append
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

}

/*
 * Computes a deadline and an earlier red-line time for the business record tied to the current
 * activity and saves both on it. The record is loaded by the activity's exAttributeA, and its
 * deadlineType picks the branch. For days or hours, lengths in minutes are added to the current
 * time through the session's calendar service. For months or a fixed date, an end date is taken,
 * and the red line comes from the working days in the ten calendar days before it. Any other type
 * leaves the record unsaved.
 */
package com.gallarel.office.flow.event;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.integration.ComponentContext;
import com.gallarel.api.integration.ComponentProvider;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartProcessDuration implements ComponentProvider {

    @Override
    public void execute(ComponentContext context) throws MFException {
        // 取当前流程
        context.getProcessIns();
        // 取当前节点
        ActivityInstance actIns = context.getActivityIns();
        // 取当前MO库的DataService
        DataService dataService = (DataService) MFormContext.getService("DataService");
        // 根据exAttributeA取发文或收文数据
        String mBizId = actIns.getExAttributes().getExAttributeA();
        // The id is the activity's exAttributeA, the value the query helpers join to C_UUID. Every
        // branch that changes this record saves it back through the same DataService.
        DataObject obj = dataService.load("office.flow.MoFlowBizInfo", mBizId);
        // 取流程期限类型
        int deadlineType = obj.getInt("deadlineType");
        // 取流程期限
        String deadlineValue = obj.getString("deadlineValue");
        // 取当前用户信息
        context.getUser();
        // 取MFExecutionService
        MFExecutionService executionService = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
        // Calendar id passed to every calendar-service call below, so lengths and working-day
        // durations are all measured on that calendar.
        String calenderId = "calendar";// bpm中扩展的mfCalendar
        // 如果流程期限类型为天
        if (deadlineType == 2) {
            // parseInt throws NumberFormatException if deadlineValue is null or not a whole
            // number, which ends execute without saving. A value of 1 or less skips the branch and
            // leaves the record unchanged.
            int days = Integer.parseInt(deadlineValue);
            if (days > 1) {
                // Each day counts as 1441 minutes and the red line is one day shorter. For days =
                // 3, timeValue = 3*1440+3 = 4323 and redValue = 2*1440+2 = 2882, both measured
                // from the current time.
                long timeValue = days * 24 * 60 + days; // 最后期限换算成分钟
                int reddays = days - 1;
                long redValue = reddays * 24 * 60 + reddays; // 红线期限换算成分钟
                Timestamp curTime = new Timestamp(System.currentTimeMillis());// 取当前时间
                // 根据日历取最后期限时间
                Timestamp dueDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, curTime, timeValue);
                Timestamp redDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, curTime, redValue);
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                df.format(dueDate);
                df.format(redDate);
                obj.setDate("processExpiredTime", dueDate);
                obj.setDate("redTime", redDate);
                // 存入主营业务表
                dataService.saveOrUpdate(obj);
            }
        }
        // 如果流程期限类型为小时
        if (deadlineType == 1) {
            int hours = Integer.parseInt(deadlineValue);
            if (hours > 24) {
                // The red line falls 24 hours before the deadline, both counted from now: for
                // hours = 48, timeValue = 2880 and redValue = 1440. Values of 24 or less leave the
                // record unchanged.
                long timeValue = hours * 60; // 最后期限换算成分钟
                int redhours = hours - 24;
                long redValue = redhours * 60; // 红线期限换算成分钟
                Timestamp curTime = new Timestamp(System.currentTimeMillis());// 取当前时间
                // 根据日历取最后期限时间
                Timestamp dueDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, curTime, timeValue);
                Timestamp redDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, curTime, redValue);
                obj.setDate("processExpiredTime", dueDate);
                obj.setDate("redTime", redDate);
                // 存入主营业务表
                dataService.saveOrUpdate(obj);
            }
        }
        // 如果流程期限类型为月
        if (deadlineType == 3) {
            int months = Integer.parseInt(deadlineValue);
            if (months > 1) {
                Date date = obj.getDate("startTime");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date);
                // The deadline is startTime plus the given months by plain calendar arithmetic,
                // not through the work calendar, and it is stored as is. startTime must be set,
                // because Calendar.setTime fails on null.
                cal2.add(Calendar.MONTH, months);// 最后期限设置成开始时间+months个月
                Calendar cal3 = Calendar.getInstance();
                cal3.setTime(cal2.getTime());
                cal3.add(Calendar.DATE, -10);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Working time is measured over the ten calendar days that end at the deadline.
                // Formatting and reparsing through Timestamp.valueOf drops the milliseconds from
                // both ends.
                long daycount = executionService.getCalendarService().getWorkDayDuration(calenderId,
                        Timestamp.valueOf(df.format(cal3.getTime())), Timestamp.valueOf(df.format(cal2.getTime())));
                // daycount is treated as milliseconds and divided into whole days, truncating. For
                // a result of 6 days, reddays = 5 and redValue = 5*1441 = 7205 minutes added to
                // the window's start.
                int days = Integer.parseInt(String.valueOf(Math.abs(daycount / 24 / 3600000)));// 计算时间差天数
                int reddays = 0;
                // The red line is reddays days (of 1441 minutes, as in the day case) counted from the
                // start of that window, not from now. Zero working days leaves reddays at 0, so the red
                // line is the calendar time at zero length from the window's start.
                if (days >= 1) {
                    reddays = days - 1;
                }
                long redValue = reddays * 24 * 60 + reddays; // 红线期限换算成分钟
                Timestamp redStart = Timestamp.valueOf(df.format(cal3.getTime()));// 取最后期限前10天的时间
                // 根据日历取红线期限时间
                Timestamp redDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, redStart,
                        redValue);
                obj.setDate("processExpiredTime", cal2.getTime());
                obj.setDate("redTime", redDate);
                // 存入主营业务表
                dataService.saveOrUpdate(obj);
            }
        }

        // 如果流程期限类型为指定期限
        if (deadlineType == 4) {
            // Uses the same red-line window as the month case, but it ends at the record's own
            // expiredTime, which must not be null. No value check guards this branch, and the
            // deadline saved is expiredTime unchanged.
            Date date = obj.getDate("expiredTime");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Calendar cal3 = Calendar.getInstance();
            cal3.setTime(cal.getTime());
            cal3.add(Calendar.DATE, -10);// 计算出结束时间前10天的时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long daycount = executionService.getCalendarService().getWorkDayDuration(calenderId,
                    Timestamp.valueOf(df.format(cal3.getTime())), Timestamp.valueOf(df.format(cal.getTime())));
            int days = Integer.parseInt(String.valueOf(Math.abs(daycount / 24 / 3600000)));// 计算时间差天数
            int reddays = 0;
            if (days >= 1) {
                reddays = days - 1;
            }
            long redValue = reddays * 24 * 60 + reddays; // 红线期限换算成分钟
            Timestamp redStart = Timestamp.valueOf(df.format(cal3.getTime()));// 取结束时间前10天的时间
            // 根据日历取红线期限时间
            Timestamp redDate = executionService.getCalendarService().getTimeByCalendarAndLength(calenderId, redStart,
                    redValue);
            SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            df2.format(redDate);
            obj.setDate("processExpiredTime", date);
            obj.setDate("redTime", redDate);
            // 存入主营业务表
            dataService.saveOrUpdate(obj);
        }
    }
}

/*
 * Turns the text of a manually triggered message into its final form by replacing placeholders
 * with live values. convertTextToValue first walks the form variables of the current request. It
 * replaces #{variable.property} tokens with property values and rewrites {[子表]label} tokens into
 * [variable.property]. It then replaces bracketed tokens such as [loger_name] and [system_date]
 * with values from getorgVarArray and getdateVarArray. Those two arrays are matched by position to
 * the static name arrays orgVarArrayVal and dateVarArrayVal, so each name and its value must share
 * an index. The other static methods compute week, month, quarter and year boundaries with
 * Calendar and hand them over as yyyy-MM-dd text.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.app.MAppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

/**
 * 手工触发消息内容变量转义处理
 */
public class MessageConvert
{
    /**
     * 组织变量
     */
    private static String[] orgVarArrayVal = new String[] { "loger_name","loger_id","loger_deptId","loger_deptName","loger_orgId","loger_orgName"};
    
    /**
     * 日期变量
     */
    private static String[] dateVarArrayVal = new String[] { "system_date", "system_date_time", "system_time",
        "currentWeek_begin_date", "currentWeek_end_date", "currentMonth_begin_date", "currentMonth_end_date","currentQuarter_begin_date","currentQuarter_end_date","currentYear_begin_date","currentYear_end_date",
        "lastWeek_begin_date", "lastWeek_end_date", "lastMonth_begin_date", "lastMonth_end_date","lastQuarter_begin_date","lastQuarter_end_date","lastYear_begin_date","lastYear_end_date",
        "currentYear","currentMonth","currentDay"};

    /**
     * 系统数据变量
     */
    private static String[] sysDataVarArray = new String[] { "创建时间", "修改时间"};
    
    /**
     * 系统数据变量值
     */
    private static String[] sysDataVarArrayVal = new String[] { "create_date", "modify_date"};

    /**
     * 类型转换，将Date转换成String
     * 
     * @param date
     * @return
     */
    public static String convertDate2String(Date date)
    {
        if (date != null)
        {
            // A new formatter is built on each call and keeps only year, month and day, so any
            // time of day in the input is dropped from the text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        }
        // A null date becomes the empty string, so a boundary that could not be computed makes its
        // placeholder disappear instead of throwing.
        return "";
    }

    /**
     * 本周开始时间
     * 
     * @return
     */
    public static Date getTimesWeekmorning()
    {
        Calendar cal = Calendar.getInstance();
        // Monday must be the first day of the week before DAY_OF_WEEK is set: on a Sunday this
        // resolves to the Monday six days earlier rather than the following day.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Keeps today's date but resets hours, minutes and seconds to midnight before moving to
        // Monday.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // Moves to the Monday of the current Monday-to-Sunday week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.getTime();
    }

    /**
     * 本周结束时间
     * 
     * @return
     */
    public static Date getTimesWeeknight()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getTimesWeekmorning());
        // Six days after this week's Monday is the Sunday that closes the Monday-to-Sunday week.
        cal.add(Calendar.DATE, 6);
        return cal.getTime();
    }

    /**
     * 上周开始时间
     * 
     * @return
     */
    public static Date getlastMonday()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Steps back one full week, then picks the Monday of that week; the time of day is left
        // unchanged, which getdateVarArray ignores because it formats only the date.
        cal.add(Calendar.DATE, -7);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.getTime();
    }

    /**
     * 上周结束时间
     * 
     * @return
     */
    public static Date getlastSunday()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as first day, moving back one week and setting Sunday lands on the Sunday
        // that ends last week, the day before this week's Monday.
        cal.add(Calendar.WEEK_OF_MONTH, -1);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return cal.getTime();
    }

    /**
     * 本月开始时间
     * 
     * @return
     */
    public static Date getTimesMonthmorning()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // Day 1 of the current month, at midnight because of the reset on the previous line.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
        return cal.getTime();
    }

    /**
     * 本月结束时间
     * 
     * @return
     */
    public static Date getTimesMonthnight()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // getActualMaximum gives the real length of the current month, 28 to 31, so February of a
        // leap year ends on the 29th.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        return cal.getTime();
    }

    /**
     * 上个月的第一天
     * 
     * @return
     */
    public static Date getLastMonthStartMorning()
    {
        Calendar cal = Calendar.getInstance();
        // Starts from day 1 of this month; stepping back a month keeps day 1, so no month-length
        // correction is needed here, unlike getLastMonthEndMorning.
        cal.setTime(getTimesMonthmorning());
        cal.add(Calendar.MONTH, -1);
        return cal.getTime();
    }

    /**
     * 判断是否为闰年
     * 
     * @param year
     * @return
     */
    public static boolean leapYear(int year)
    {
        boolean leap;
        // Gregorian rule: divisible by 4, except century years, which must also be divisible by
        // 400; for example 1996 gives true, 1900 false and 2000 true.
        if (year % 4 == 0)
        {
            if (year % 100 == 0)
            {
                if (year % 400 == 0)
                {
                    leap = true;
                }
                else
                {
                    leap = false;
                }
            }
            else
            {
                leap = true;
            }
        }
        else
        {
            leap = false;
        }
        return leap;
    }

    /**
     * 上个月的最后一天
     * 
     * @return
     */
    public static Date getLastMonthEndMorning()
    {
        Calendar cal = Calendar.getInstance();
        // Starts from the last day of this month and steps back one month; Calendar clamps the
        // day, so the 31st of March becomes the 28th or 29th of February, and the checks below set
        // the exact last day anyway.
        cal.setTime(getTimesMonthnight());
        cal.add(Calendar.MONTH, -1);
        // Calendar months are zero-based, so adding 1 gives 1 to 12 for the comparisons below.
        int lastMonth = cal.get(Calendar.MONTH) + 1;
        // The year is read after stepping back, so looking back from January gives December of the
        // previous year, and February's leap test uses the right year.
        int year = cal.get(Calendar.YEAR);
        boolean leap = false;
        // 若上个月为1，3，5，7，8，10，12月，则该月最后一天的日期为31
        if (lastMonth == 1 || lastMonth == 3 || lastMonth == 5 || lastMonth == 7 || lastMonth == 8
            || lastMonth == 10 || lastMonth == 12)
        {
            cal.set(Calendar.DATE, 31);
        }
        if (lastMonth == 4 || lastMonth == 6 || lastMonth == 9 || lastMonth == 11)
        {
            cal.set(Calendar.DATE, 30);
        }
        if (lastMonth == 2)
        {
            leap = leapYear(year);
            if (leap)
            {
                cal.set(Calendar.DATE, 29);
            }
            else
            {
                cal.set(Calendar.DATE, 28);
            }
        }
        return cal.getTime();
    }

    /**
     * 获取本季度开始时间
     * 
     * @return
     */
    public static Date getCurrentQuarterStartTime()
    {
        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH) + 1;
        SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = null;
        try
        {
            // Picks the first month of the quarter containing today: months 1-3 map to January,
            // 4-6 to April, 7-9 to July and 10-12 to October; for example, in August the result is
            // the first of July.
            if (currentMonth >= 1 && currentMonth <= 3)
                c.set(Calendar.MONTH, Calendar.JANUARY);
            else if (currentMonth >= 4 && currentMonth <= 6)
                c.set(Calendar.MONTH, Calendar.APRIL);
            else if (currentMonth >= 7 && currentMonth <= 9)
                c.set(Calendar.MONTH, Calendar.JULY);
            else if (currentMonth >= 10 && currentMonth <= 12)
                c.set(Calendar.MONTH, Calendar.OCTOBER);
            c.set(Calendar.DATE, 1);
            // Formatting to a date string and parsing it back with 00:00:00 gives midnight of that
            // day; if parsing fails, the exception is printed and null is returned.
            now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return now;
    }

    /**
     * 上个季度开始时间
     * 
     * @return
     */
    public static Date getLastQuarterStartTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getCurrentQuarterStartTime());
        // Three months before this quarter's first day is the first day of the previous quarter;
        // for example, the first of January becomes the first of October of the year before.
        cal.add(Calendar.MONTH, -3);

        return cal.getTime();
    }

    /**
     * 获取本季度结束时间
     * 
     * @return
     */
    public static Date getCurrentQuarterEndTime()
    {
        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH) + 1;
        SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = null;
        try
        {
            // Sets the fixed last day of the current quarter: 31 March, 30 June, 30 September or
            // 31 December.
            if (currentMonth >= 1 && currentMonth <= 3)
            {
                c.set(Calendar.MONTH, Calendar.MARCH);
                c.set(Calendar.DATE, 31);
            }
            else if (currentMonth >= 4 && currentMonth <= 6)
            {
                c.set(Calendar.MONTH, Calendar.JUNE);
                c.set(Calendar.DATE, 30);
            }
            else if (currentMonth >= 7 && currentMonth <= 9)
            {
                c.set(Calendar.MONTH, Calendar.SEPTEMBER);
                c.set(Calendar.DATE, 30);
            }
            else if (currentMonth >= 10 && currentMonth <= 12)
            {
                c.set(Calendar.MONTH, Calendar.DECEMBER);
                c.set(Calendar.DATE, 31);
            }
            // The same format-and-parse step as in getCurrentQuarterStartTime gives midnight of
            // the quarter's last day, or null on failure.
            now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return now;
    }

    /**
     * 上个季度结束时间
     * 
     * @return
     */
    public static Date getLastQuarterEndTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getCurrentQuarterEndTime());
        // Going back three months from a quarter end reaches the last month of the previous
        // quarter, but the day may be short: the 30th of June becomes the 30th of March, which the
        // month checks below correct to the 31st.
        cal.add(Calendar.MONTH, -3);
        int lastMonth = cal.get(Calendar.MONTH) + 1;
        // Read after the step back, so from the 31st of March the year is that of the previous
        // December.
        int year = cal.get(Calendar.YEAR);
        boolean leap = false;
        // 若该月为1，3，5，7，8，10，12月，则该月最后一天的日期为31
        if (lastMonth == 1 || lastMonth == 3 || lastMonth == 5 || lastMonth == 7 || lastMonth == 8
            || lastMonth == 10 || lastMonth == 12)
        {
            cal.set(Calendar.DATE, 31);
        }
        if (lastMonth == 4 || lastMonth == 6 || lastMonth == 9 || lastMonth == 11)
        {
            cal.set(Calendar.DATE, 30);
        }
        if (lastMonth == 2)
        {
            leap = leapYear(year);
            if (leap)
            {
                cal.set(Calendar.DATE, 29);
            }
            else
            {
                cal.set(Calendar.DATE, 28);
            }
        }
        return cal.getTime();
    }

    /**
     * 获取本年的开始时间
     * 
     * @return
     */
    public static String getCurrentYearStartTime()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Built as text rather than a Date: the year always runs from 1 January to 31 December, so
        // no Calendar arithmetic is needed.
        return year + "-01" + "-01";
    }

    /**
     * 获取本年的结束时间
     * 
     * @return
     */
    public static String getCurrentYearEndTime()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        return year + "-12" + "-31";
    }

    /**
     * 去年开始时间
     * 
     * @return
     */
    public static String getLastYearStartTime()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int lastyear = year - 1;
        // The previous calendar year, in the same yyyy-MM-dd text form as the other boundaries.
        return lastyear + "-01" + "-01";
    }

    /**
     * 去年结束时间
     * 
     * @return
     */
    public static String getLastYearEndTime()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int lastyear = year - 1;
        return lastyear + "-12" + "-31";
    }

    /**
     * Builds the 22 date values so that entry i replaces the placeholder [dateVarArrayVal[i]] in
     * convertTextToValue. Its order must match the static name array entry by entry.
     */
    public static String[] getdateVarArray()
    {
        // This local array holds values and hides the static field of the same name, which holds
        // the placeholder names.
        String[] dateVarArrayVal = new String[22];
        // Every formatter below reads this one instant, so date, date-time, time, year, month and
        // day agree with each other; month and day come out zero-padded to two digits.
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
        
        SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd");
        
        String nowdate = dateFormat.format(now);
        String nowdate2 = dateFormat2.format(now);
        String nowdate3 = dateFormat3.format(now);
        
        String nowdate4 = dateFormat4.format(now);
        String nowdate5 = dateFormat5.format(now);
        String nowdate6 = dateFormat6.format(now);
        
        String weekstart = MessageConvert.convertDate2String(MessageConvert.getTimesWeekmorning());
        String weekend = MessageConvert.convertDate2String(MessageConvert.getTimesWeeknight());
        String lastweekstart = MessageConvert.convertDate2String(MessageConvert.getlastMonday());
        String lastweekend = MessageConvert.convertDate2String(MessageConvert.getlastSunday());

        String monthstart = MessageConvert.convertDate2String(MessageConvert.getTimesMonthmorning());
        String monthend = MessageConvert.convertDate2String(MessageConvert.getTimesMonthnight());
        String lastmonthstart = MessageConvert
            .convertDate2String(MessageConvert.getLastMonthStartMorning());
        String lastmonthend = MessageConvert
            .convertDate2String(MessageConvert.getLastMonthEndMorning());
        
        String quarterstart = MessageConvert
            .convertDate2String(MessageConvert.getCurrentQuarterStartTime());
        String quarterend = MessageConvert
            .convertDate2String(MessageConvert.getCurrentQuarterEndTime());
        String lastquarterstart = MessageConvert
            .convertDate2String(MessageConvert.getLastQuarterStartTime());
        String lastquarterend = MessageConvert
            .convertDate2String(MessageConvert.getLastQuarterEndTime());
        
        String yearstart = MessageConvert
            .getCurrentYearStartTime();
        String yearend = MessageConvert
            .getCurrentYearEndTime();
        String lastyearstart = MessageConvert
            .getLastYearStartTime();
        String lastyearend = MessageConvert
            .getLastYearEndTime();

        // The order of the indexes is fixed by the static name array: 0-2 are the current date,
        // date-time and time; 3-10 are the start and end of the current week, month, quarter and
        // year; 11-18 are the same for the previous periods; 19-21 are the year, month and day.
        // The local variables above are computed in a different order, so any edit must follow
        // these indexes.
        dateVarArrayVal[0] = nowdate;
        dateVarArrayVal[1] = nowdate2;
        dateVarArrayVal[2] = nowdate3;
        dateVarArrayVal[3] = weekstart;
        dateVarArrayVal[4] = weekend;
        dateVarArrayVal[5] = monthstart;
        dateVarArrayVal[6] = monthend;
        dateVarArrayVal[7] = quarterstart;
        dateVarArrayVal[8] = quarterend;
        dateVarArrayVal[9] = yearstart;
        dateVarArrayVal[10] = yearend;
        dateVarArrayVal[11] = lastweekstart;
        dateVarArrayVal[12] = lastweekend;
        dateVarArrayVal[13] = lastmonthstart;
        dateVarArrayVal[14] = lastmonthend;
        dateVarArrayVal[15] = lastquarterstart;
        dateVarArrayVal[16] = lastquarterend;
        dateVarArrayVal[17] = lastyearstart;
        dateVarArrayVal[18] = lastyearend;
        
        dateVarArrayVal[19] = nowdate4;
        dateVarArrayVal[20] = nowdate5;
        dateVarArrayVal[21] = nowdate6;
        return dateVarArrayVal;
    }
    
    
    /**
     * Joins elements with commas and no spaces, using each element's string form; for example [d1,
     * d2, d3] gives "d1,d2,d3", and a null or empty list gives the empty string.
     */
    public static String listToString(List list){  
        StringBuilder sb = new StringBuilder();  
        if(list !=null &&list.size()>0){
            for (int i=0;i<list.size();i++){
                if(i<list.size()-1){  
                   sb.append(list.get(i)+","); 
                }else{  
                    sb.append(list.get(i)); 
                } 
             } 
         } 
        return sb.toString(); 
    } 

    /**
     * Collects the six login values in the order of orgVarArrayVal: user name, user id,
     * comma-joined department ids, comma-joined department names, org id and org name.
     */
    public static String[] getorgVarArray()
    {
        String orgVarArray[] = new String[6];
        orgVarArray[0]=MFormContext.getUser().getUserName();
        orgVarArray[1]=MFormContext.getUser().getUserId();
        List depIds =MFormContext.getUser().getDepIds();
        orgVarArray[2]=listToString(depIds);
        HashMap map = new HashMap();
        //根据ID查找DepName。
        String hql = "from foundation.org.Department";
        DataService ds = (DataService)MFormContext.getService("DataService");
        // Loads every department in one query into a depId-to-depName map, which then resolves
        // both the user's department names and the org name.
        List hashList=ds.queryList(hql, null);
        for(int i=0;i<hashList.size();i++){
            DataObject obj =(DataObject)hashList.get(i);
            map.put(obj.getString("depId"), obj.getString("depName"));
        }
        List depNames = new ArrayList();
        String depName="";
        String orgName="";
        // The org name is looked up by this id in the department map after the loop.
        orgVarArray[4]= MAppContext.getOrgId();
        // Ids with no entry in the map are skipped, so depNames can be shorter than depIds and the
        // two comma lists need not line up by position.
        for(int j=0;j<depIds.size();j++){
            depName="";
            String depId=depIds.get(j).toString();
            if(map.get(depId) != null){
              depName=map.get(depId).toString();
              depNames.add(depName);
            }
        }
        // The org name is found only when the org id is also a key of the department map;
        // otherwise it stays empty.
        if(map.get(orgVarArray[4]) != null){
            orgName=map.get(orgVarArray[4]).toString();
        }
        orgVarArray[3]=listToString(depNames);
        orgVarArray[5]=orgName;
       return orgVarArray;
    }
    
    
    /**
     * 将变量名转为值
     * 
     * @param condition
     */
    public static String convertTextToValue(String condition)
    {
        // A null condition is returned unchanged, without reading any context.
        if (condition != null)
        {
            try
            {
                // The form model and the variable data come from the current request map, so this
                // must run inside a faces request where ActionConstants.FORM_MODEL has been set.
                MFacesContext context = MFacesContext.getCurrentInstance();
                FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
                FormModel formModel = (FormModel)context.getExternalContext().getRequestMap().get(
                    ActionConstants.FORM_MODEL);
                List<FormVariable> formVars = formModel.getFormVariables();
                for (FormVariable formInfo : formVars)
                {
                    List properties = formStore.getEntityPropsByName(formInfo.getEntity());

                    // DataObject variables are replaced with actual property values. For any other
                    // type, the {[子表]label} form is only rewritten into a [variable.property]
                    // token.
                    if (formInfo.getType().equals("DataObject"))
                    {
                        for (Iterator iter = properties.iterator(); iter.hasNext();)
                        {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
                            String optValue  = formInfo.getId() + "." + basicInfo.getMid();
                            // The variable's data object is looked up in the request map under the
                            // variable id. For example, with variable leaveEntityVar and property
                            // userName, #{leaveEntityVar.userName} becomes that property's text,
                            // or empty text when it is null.
                            DataObject obj = (DataObject)context.getExternalContext().getRequestMap().get(
                                formInfo.getId());
                            Object toreplace = obj.get(basicInfo.getMid());
                            String replaceStr = "#{" + optValue + "}";
                            
                            if(toreplace == null){
                                condition = condition.replace(replaceStr,"");
                            }else{
                                condition = condition.replace(replaceStr, toreplace.toString());
                            }
                        }

                    }
                    else
                    {
                        for (Iterator iter = properties.iterator(); iter.hasNext();)
                        {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
                            String optValue  = formInfo.getId() + "." + basicInfo.getMid();
                            String editorType = basicInfo.getEditorType();
                            String optText = "[子表]" + basicInfo.getName();
                            String reg = "{" + optText + "}";
                            String replaceStr = "[" + optValue + "]";
                            // For example, label Amount with mid amt in variable v turns
                            // {[子表]Amount} into [v.amt]; the token is left in the text and not
                            // resolved to a value.
                            condition = condition.replace(reg, replaceStr);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while resolving form variables is printed and swallowed.
                // Replacements already made are kept, and the org and date steps below still run.
                e.printStackTrace();
            }
            
            //替换组织变量 
            String[] orgVarArray = getorgVarArray();
            // Each [name] token from orgVarArrayVal is replaced by the value at the same index;
            // String.valueOf turns a null value into the text "null".
            for (int i = 0; i < orgVarArray.length; i++)
            {
                String reg = String.valueOf(orgVarArray[i]);
                String replaceStr="[" + orgVarArrayVal[i] + "]";
                condition = condition.replace(replaceStr, reg);
            }
            //替换日期变量
            String[] dateVarArray = getdateVarArray();
            for (int i = 0; i < dateVarArray.length; i++)
            {
                String reg = String.valueOf(dateVarArray[i]);
                // Date tokens pair the static name and the value at the same index, so
                // [system_date] gets dateVarArray[0] and [currentDay] gets dateVarArray[21].
                String replaceStr="[" + dateVarArrayVal[i] + "]";
                condition = condition.replace(replaceStr, reg);
            }
            return  condition;
        }
 
        return condition;
        
    }

}

package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup its own instance, since the methods read the inherited request
 * field.
 */
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction{

    /**
     * 数量统计
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
    public String countIncrease() {
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        //用于转化传过来的时间
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 填充打印数据
        StringBuffer str = new StringBuffer();
        str.append("[");
        try {
            // The start parameter is expected as yyyyMM. For "202403" this parses "20240301000000"
            // and reformats it to "2024-03-01 00:00:00", the layout Timestamp.valueOf requires.
            start=sdf.format(sdfp.parse(start.concat("01000000")));
            Calendar calender = Calendar.getInstance();
            calender.setTime(sdfp.parse(end.concat("01000000")));
            // The end parameter is also yyyyMM and the range must cover the whole month. For
            // "202405" this gives 2024-06-01 00:00, then minus one minute gives 2024-05-31
            // 23:59:00.
            calender.add(Calendar.MONTH, 1);
            calender.add(Calendar.MINUTE, -1);
            end = sdf.format(calender.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed above, start still holds the raw parameter, and Timestamp.valueOf
        // throws IllegalArgumentException for anything not in yyyy-mm-dd hh:mm:ss form.
        Timestamp startTime = Timestamp.valueOf(start);
        Timestamp endTime = Timestamp.valueOf(end);
        StringBuffer sql=new StringBuffer();
        sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info");
        // Both bounds are strict, so a row created exactly at a boundary instant is not counted.
        sql.append(" where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by month(C_CREATE_DATE)");
        Object[] params = new Object[]{
                startTime,
                endTime
              };
            //执行查询，返回list集合
        List list=dataService.querySqlList(sql.toString(), params,null);
        for (int i = 0; i <list.size(); i++) {
            Object[] o = (Object[])list.get(i);
            str.append("{'time':'");
            // Months below 10 are zero-padded, so month 3 becomes "2024-03" and month 11 becomes
            // "2024-11".
            if(Integer.parseInt(o[1].toString())<10)
            	str.append(o[0].toString().concat("-0"+o[1].toString()));
            else
            	str.append(o[0].toString().concat("-"+o[1].toString()));
            str.append("',");
            str.append("'count':'");
            str.append(o[2].toString());
            // The comma is written only between elements, so an empty result produces "[]".
            if(i != list.size()-1){
              str.append("'},");
            }else{
              str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        return "inscreasePrint";
    }

    /**
     * 以图表的形式呈现知识增长趋势
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
    public String chartIncrease(){
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String start=request.getParameter("startTime");
        String end=request.getParameter("endTime");
        //用于转化传过来的时间
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        try {
            start=sdf.format(sdfp.parse(start.concat("01000000")));
            Calendar calender = Calendar.getInstance();
            calender.setTime(sdfp.parse(end.concat("01000000")));
            calender.add(Calendar.MONTH, 1);
            calender.add(Calendar.MINUTE, -1);
            end = sdf.format(calender.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Timestamp startTime = Timestamp.valueOf(start);
        Timestamp endTime = Timestamp.valueOf(end);
        StringBuffer sql=new StringBuffer();
        sql.append("select year(C_CREATE_DATE),month(C_CREATE_DATE),count(C_UUID) from mo_archive_ins_info");
        sql.append(" where C_CREATE_DATE > ? and C_CREATE_DATE < ? group by month(C_CREATE_DATE)");
        Object[] params = new Object[]{
                startTime,
                endTime
              };
            //执行查询，返回list集合
        List list=dataService.querySqlList(sql.toString(), params,null);

        xAxis.append("[");
        series.append("[");
        for (int i = 0; i <list.size(); i++) {
            Object[] o = (Object[])list.get(i);
            xAxis.append("\"");
            if(Integer.parseInt(o[1].toString())<10)
            	xAxis.append(o[0].toString().concat("-0"+o[1].toString()));
            else
            	xAxis.append(o[0].toString().concat("-"+o[1].toString()));
            // Counts are written unquoted so the chart receives numbers.
            series.append(o[2].toString());
            if(i != list.size()-1){
                xAxis.append("\",");
                series.append(",");
            }else{
                xAxis.append("\"");
            }
        }
        xAxis.append("]");
        series.append("]");
        legend.append("['知识增长趋势统计']");
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series", series);
        return "inscreaseChart";
    }

    /**
     * 当前用户登录注销统计
     */
    @SuppressWarnings({ "rawtypes" })
    public String countOnline() throws ParseException {
        DataService dataService=(DataService)MFormContext.getService("DataService");
        String userId=request.getParameter("userId");
        String type=request.getParameter("type");
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 填充打印数据
        StringBuffer str = new StringBuffer();
        str.append("[");
        // An empty or missing userId returns "[]" without running any query.
        if(userId == null || userId.isEmpty()){
            str.append("]");
            request.setAttribute("str", str);
            return "onlinePrint";
        }
        Timestamp startTime;
        Timestamp endTime;
        Object[] params;
        if("0".equals(type)){
            // The milliseconds of the current time are dropped by sdf, so the day runs from
            // 00:00:00 to 23:59:59. Because the queries compare strictly, an entry at exactly
            // either second is left out.
            Calendar c1 = new GregorianCalendar();
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 00);
            c1.set(Calendar.SECOND, 00);
            Timestamp theDayStart=Timestamp.valueOf(sdf.format(c1.getTime()));
            Calendar c2 = new GregorianCalendar();
            c2.set(Calendar.HOUR_OF_DAY, 23);
            c2.set(Calendar.MINUTE, 59);
            c2.set(Calendar.SECOND, 59);
            Timestamp theDayEnd=Timestamp.valueOf(sdf.format(c2.getTime()));
            params = new Object[]{
                    theDayStart,
                    theDayEnd
            };
        } else if("1".equals(type)){
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND,00);
            String theWeekStart = sdf.format(cal.getTime());
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            // The set to SUNDAY lands on the week's first day when the week starts on Sunday, so
            // one week is added. For Wednesday 2024-03-13 this gives Monday 2024-03-11 00:00:00 to
            // Sunday 2024-03-17 00:00:00, and the result depends on the default locale's first day
            // of week.
            cal.add(Calendar.WEEK_OF_YEAR,1);//设置本周的星期天，应该加上一周的日历差值。
            String theWeekEnd = sdf.format(cal.getTime());
            params = new Object[]{
                    Timestamp.valueOf(theWeekStart),
                    Timestamp.valueOf(theWeekEnd)
            };
        } else if("2".equals(type)){
            Calendar ca = Calendar.getInstance();
            // Only the day of month changes here, so the time of day stays the current time. On
            // 2024-03-15 at 14:25:07 the bounds become 2024-03-01 14:25:07 and 2024-03-31
            // 14:25:07.
            ca.set(Calendar.DAY_OF_MONTH, ca.getActualMinimum(Calendar.DAY_OF_MONTH));//setting the day to 1st day of current month
            Timestamp theMonthStart=Timestamp.valueOf(sdf.format(ca.getTime()));
            ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));//setting the day to last day of current month
            Timestamp theMonthEnd=Timestamp.valueOf(sdf.format(ca.getTime()));
            params = new Object[]{
                    theMonthStart,
                    theMonthEnd
            };
        } else {
            String start=request.getParameter("startTime");
            String end=request.getParameter("endTime");
            // The custom range takes plain yyyy-MM-dd dates at midnight, so with the strict
            // comparison nothing on the end date itself is included.
            start+=" 00:00:00";
            end+=" 00:00:00";
            startTime=Timestamp.valueOf(start);
            endTime=Timestamp.valueOf(end);
            params=new Object[]{
                startTime,endTime
            };
        }
        StringBuffer sql_1=new StringBuffer();
        StringBuffer sql_2=new StringBuffer();
        // Logins and logouts are read as two separate ascending lists, and the loop pairs the
        // login at index i with the logout at index i.
        sql_1.append("select C_OPERATION_TIME from mo_audi_info where C_OPERATING_ID=?");
        sql_1.append(" AND C_DESC ='登陆成功' AND C_OPERATION_TIME > ? AND C_OPERATION_TIME < ? ORDER BY C_OPERATION_TIME asc");
        sql_2.append("select C_OPERATION_TIME from mo_audi_info where C_OPERATING_ID=?");
        sql_2.append(" AND C_DESC ='注销成功' AND C_OPERATION_TIME > ? AND C_OPERATION_TIME < ?  ORDER BY C_OPERATION_TIME asc");
        // 用户ID作为第一个绑定参数，后接时间范围
        Object[] userParams = new Object[]{userId, params[0], params[1]};
        String userName=dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?",new Object[]{userId},null).toString();
    	List list_1=dataService.querySqlList(sql_1.toString(), userParams,null);
    	List list_2=dataService.querySqlList(sql_2.toString(), userParams,null);
        for (int i = 0; i <list_2.size(); i++) {
            Object logonTime = list_1.get(i);
            Object logoffTime = list_2.get(i);
        	str.append("{'name':'");
        	// The user name is escaped because it is placed inside a single-quoted JS string in
        	// the view.
        	str.append(jsEscape(userName));
        	str.append("',");
        	str.append("'logonTime':'");
        	str.append(logonTime.toString());
        	str.append("',");
        	str.append("'logoffTime':'");
        	str.append(logoffTime.toString());
        	str.append("',");
        	str.append("'time':'");
            // Timestamp.toString gives e.g. "2024-03-11 08:00:00.0", and sdf.parse reads only the
            // leading pattern, so the ".0" is ignored. A login at 08:00:00 and a logout at
            // 09:30:00 pass 5400000 ms to getTimesub.
            str.append(getTimesub(sdf.parse(logoffTime.toString()).getTime()-sdf.parse(logonTime.toString()).getTime()));
            if(i != list_2.size()-1){
            	str.append("'},");
            }else{
            	str.append("'}");
            }
        }
        str.append("]");
        request.setAttribute("str", str);
        return "onlinePrint";
    }

    	/**
    	 * 统计用户活跃度
    	 */
    	@SuppressWarnings({ "rawtypes", "deprecation" })
    	public String countVitality(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // sdf and sdf1 use the same pattern.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		DataService dataService=(DataService)MFormContext.getService("DataService");
    		String userId=request.getParameter("userId");
    		String type=request.getParameter("type");
    		StringBuilder sql_1=new StringBuilder();
    		StringBuilder sql_2=new StringBuilder();
    		StringBuilder sql_3=new StringBuilder();
    		StringBuilder sql_4=new StringBuilder();
    		StringBuilder sql_5=new StringBuilder();
    		StringBuilder sql_6=new StringBuilder();
    	    StringBuilder str = new StringBuilder();
    	    str.append("[");
    	    // An empty or missing userId returns "[]" before any lookup.
    	    if(userId == null || userId.isEmpty()){
    	        str.append("]");
    	        request.setAttribute("str", str);
    	        return "vitalityPrint";
    	    }
    	    sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ? and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ? and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
    	    sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ? and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    // The department id is looked up first and written into the SQL text, so the
    	    // department queries bind only the two time bounds and take params rather than
    	    // userParams.
    	    sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+"DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString() +"') and C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')"
    	    		+ " and C_COMMENT_DATE > ? and C_COMMENT_DATE < ?");
    	    sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in (select USER_ID FROM mf_user_in_org where "
    	    		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')"
    	    		+ " and  C_CREATE_DATE > ? and C_CREATE_DATE < ?");
    	    String userName=dataService.querySqlValue("select USER_NAME FROM MF_V_USER where USER_ID=?",new Object[]{userId},null).toString();
    	    Timestamp startTime;
    	    Timestamp endTime;
    	    Object[] params=new Object[2];
    	    //如果type为0，则为本周
    	    if("0".equals(type)){
    	      Calendar cal=Calendar.getInstance();
    	      cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    	      cal.set(Calendar.HOUR_OF_DAY, 0);
    	      cal.set(Calendar.MINUTE, 0);
    	      cal.set(Calendar.SECOND,00);
    	      String theWeekStart = sdf1.format(cal.getTime());
    	      cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    	      // Same week arithmetic as in countOnline: start is Monday 00:00:00, end is the
    	      // following Sunday at 00:00:00 under a Sunday-first week.
    	      cal.add(Calendar.WEEK_OF_YEAR,1);//设置本周的星期天，应该加上一周的日历差值。
    	      String theWeekEnd = sdf1.format(cal.getTime());
    	        params = new Object[]{
    	                Timestamp.valueOf(theWeekStart),
    	                Timestamp.valueOf(theWeekEnd)
    	        };
    	    //type为1，则为本月
    	    } else if("1".equals(type)){
    	      Calendar ca = Calendar.getInstance();
    	      ca.set(Calendar.DAY_OF_MONTH, ca.getActualMinimum(Calendar.DAY_OF_MONTH));
    	      Timestamp theMonthStart=Timestamp.valueOf(sdf1.format(ca.getTime()));
    	      ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
    	      Timestamp theMonthEnd=Timestamp.valueOf(sdf1.format(ca.getTime()));
    	        params = new Object[]{
    	                theMonthStart,
    	                theMonthEnd
    	        };
    	    //type为2，则为全部
    	    } else if("2".equals(type)){
    	    	// For the all-time total the six queries are rebuilt without date conditions. The
    	    	// per-user queries then bind only the user id, and the department queries bind
    	    	// nothing.
    	    	sql_1.delete(0, sql_1.length());
    	      sql_2.delete(0, sql_2.length());
    	      sql_3.delete(0, sql_3.length());
    	      sql_4.delete(0, sql_4.length());
    	      sql_5.delete(0, sql_5.length());
    	      sql_6.delete(0, sql_6.length());
    	    	sql_1.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID = ?");
    	        sql_2.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID = ?");
    	        sql_3.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID = ?");
    	        sql_4.append("select count(C_UUID) from mo_archive_ins_info where C_CREATOR_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+"DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString() +"')");
    	        sql_5.append("select count(C_UUID) from MO_ARCHIVE_COMMENT where C_COMMENT_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')");
    	        sql_6.append("select count(C_UUID) from MO_SELF_COLLECT_FILE where C_USER_ID in (select USER_ID FROM mf_user_in_org where "
    	        		+ "DEP_ID='"+dataService.querySqlValue("select DEP_ID FROM mf_user_in_org where USER_ID=?",new Object[]{userId},null).toString()+"')");
    	    } else {
    	      String start=request.getParameter("startTime");
    	        String end=request.getParameter("endTime");
    	        // The startTime and endTime parameters go through the deprecated Date(String)
    	        // parser, which accepts forms such as "2024/03/11" or "Mar 11, 2024". Otherwise it
    	        // throws IllegalArgumentException.
    	        startTime=Timestamp.valueOf(sdf.format(new Date(start)));
    	        endTime=Timestamp.valueOf(sdf.format(new Date(end)));
    	        params=new Object[]{
    	            startTime,endTime
    	        };
    	    }
    	    if("2".equals(type)){
    	      Object[] userParams = new Object[]{userId};
    	      String creatNum=dataService.querySqlValue(sql_1.toString(), userParams,null).toString();
    	      String commNum=dataService.querySqlValue(sql_2.toString(), userParams,null).toString();
    	      String collNum=dataService.querySqlValue(sql_3.toString(), userParams,null).toString();
    	      String depCreatNum=dataService.querySqlValue(sql_4.toString(), null,null).toString();
    	      String depCommNum=dataService.querySqlValue(sql_5.toString(), null,null).toString();
    	      String depCollNum=dataService.querySqlValue(sql_6.toString(), null,null).toString();
    	      str.append("{'name':'"+jsEscape(userName)+"',");
    	      str.append("'creat':'"+creatNum+"',");
    	      str.append("'comment':'"+commNum+"',");
    	      str.append("'collection':'"+collNum+"'},");
    	      str.append("{'name':'本部门平均值',");
    	      // A department count of "0" writes '0' instead of dividing. Otherwise integer
    	      // division truncates, so 3/12 gives 0.
    	      if(!"0".equals(depCreatNum))
    	          str.append("'creat':'"+Integer.parseInt(creatNum)/Integer.parseInt(depCreatNum)+"',");
    	      else
    	          str.append("'creat':'0',");
    	      if(!"0".equals(depCommNum))
    	          str.append("'comment':'"+Integer.parseInt(commNum)/Integer.parseInt(depCommNum)+"',");
    	      else
    	          str.append("'comment':'0',");
    	      if(!"0".equals(depCollNum))
    	          str.append("'collection':'"+Integer.parseInt(collNum)/Integer.parseInt(depCollNum)+"'}");
    	      else
    	          str.append("'collection':'0'}");
    	      
    	    }else{
    	        // 用户ID作为第一个绑定参数，后接时间范围
    	        Object[] userParams = new Object[]{userId, params[0], params[1]};
    	        String creatNum=dataService.querySqlValue(sql_1.toString(), userParams,null).toString();
    	        String commNum=dataService.querySqlValue(sql_2.toString(), userParams,null).toString();
    	        String collNum=dataService.querySqlValue(sql_3.toString(), userParams,null).toString();
    	        String depCreatNum=dataService.querySqlValue(sql_4.toString(), params,null).toString();
    	        String depCommNum=dataService.querySqlValue(sql_5.toString(), params,null).toString();
    	        String depCollNum=dataService.querySqlValue(sql_6.toString(), params,null).toString();
    	        str.append("{'name':'"+jsEscape(userName)+"',");
    	        str.append("'creat':'"+creatNum+"',");
    	        str.append("'comment':'"+commNum+"',");
    	        str.append("'collection':'"+collNum+"'},");
    	        str.append("{'name':'本部门平均值',");
    	        if(!"0".equals(depCreatNum))
    	            str.append("'creat':'"+Integer.parseInt(creatNum)/Integer.parseInt(depCreatNum)+"',");
    	        else
    	            str.append("'creat':'0',");
    	        if(!"0".equals(depCommNum))
    	            str.append("'comment':'"+Integer.parseInt(commNum)/Integer.parseInt(depCommNum)+"',");
    	        else
    	            str.append("'comment':'0',");
    	        if(!"0".equals(depCollNum))
    	            str.append("'collection':'"+Integer.parseInt(collNum)/Integer.parseInt(depCollNum)+"'}");
    	        else
    	            str.append("'collection':'0'}");
    	    }
    	    str.append("]");
    	    request.setAttribute("str", str);
    	    return "vitalityPrint";
    	}

    /**
     * 转义用于JavaScript字符串字面量中的文本
     */
    private static String jsEscape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&' || ch == '/'
                    || ch < 0x20 || (int) ch == 0x2028 || (int) ch == 0x2029) {
                // The %04x format always gives four lower-case hex digits, so each escaped char
                // becomes six characters.
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
}

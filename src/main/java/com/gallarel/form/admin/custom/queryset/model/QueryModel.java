/*
 * Rewrites query-configuration strings between form field references and display labels, and
 * resolves login-user and date variable ids to live values. Each conversion walks the model's form
 * variables, fetches each variable's entity properties from the datasources map, and applies
 * literal String.replace calls property by property, so iteration order decides which property
 * claims a shared key. If the field pass throws, the exception is printed and the partly converted
 * string still goes through the later passes for system variables and fixed record columns.
 * getRelValueType and getRelValueFromId type and evaluate the same ids at run time.
 */
package com.gallarel.form.admin.custom.queryset.model;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the tables that map Chinese variable labels to their ids. It also holds the conversions
 * between field references (form.mid) and display labels such as {[主表]name}, which are built from
 * the form variables and their entity properties.
 */
public class QueryModel {

	//登录用户相关
    public static String[] orgVarArray = {
		"当前用户编码","当前用户名称","当前用户部门编码","当前用户部门名称","当前用户机构编码","当前用户机构名称"
	};

    /**
     * This array is parallel to orgVarArray by index. The conversion loops index both arrays up to
     * orgVarArray.length, so the two arrays must have the same length and order.
     */
    public static String[] orgVarArrayVal = {
		"loger_id","loger_name","loger_deptId","loger_deptName","loger_orgId","loger_orgName"
	};
    //日期变量相关
    public static String[] dateVarArray = {
		"系统日期","系统日期时间","系统时间","本周初日期","本周末日期","本月初日期","本月末日期","本季度初日期","本季度末日期","本年初日期","本年末日期","上周初日期","上周末日期","上月初日期","上月末日期",
    	"上季度初日期","上季度末日期","上年初日期","上年末日期","本年","本月","本日"};
    
    /**
     * This array is parallel to dateVarArray by index (22 entries each). An entry added to one
     * array without the other misaligns every label after it, or throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] dateVarArrayVal = {
		"system_date","system_date_time","system_time","currentWeek_begin_date","currentWeek_end_date","currentMonth_begin_date","currentMonth_end_date","currentQuarter_begin_date",
    	"currentQuarter_end_date","currentYear_begin_date","currentYear_end_date","lastWeek_begin_date","lastWeek_end_date","lastMonth_begin_date","lastMonth_end_date",
    	"lastQuarter_begin_date","lastQuarter_end_date","lastYear_begin_date","lastYear_end_date","currentYear","currentMonth","currentDay"};
    
    /**
     * Label table for the record system dates, exposed through getSysDataVarsList;
     * sysDataVarArrayVal holds the id at the same index.
     */
    public static String[] sysDataVarArray = {"创建时间","修改时间"};
    
    public static String[] sysDataVarArrayVal = {"create_date","modify_date"};
    
    /**
     * These are the date ids that yield numbers (year, month, day) instead of formatted dates.
     */
    public static String[] currentVal={"currentYear","currentMonth","currentDay"};


    /**
     * 获取关系值的类型
     */
    public static String getRelValueType(String id){
		// Date ids outside currentVal are typed as dates, and the three ids in currentVal are
		// typed as numbers. Every other id, including the login-user ids and null, is typed as a
		// string.
		if(Arrays.asList(dateVarArrayVal).contains(id)&&!Arrays.asList(currentVal).contains(id)){
			// For example, system_date and lastQuarter_end_date are typed isDate.
			return "isDate";
		}else if(Arrays.asList(currentVal).contains(id)){
			// For example, currentMonth is typed isNumber, which matches the plain numeric text
			// that getRelValueFromId returns for it.
			return "isNumber";
		}
		// Ids from sysDataVarArrayVal, such as create_date, are not in dateVarArrayVal, so they
		// are typed isString as well.
		return "isString";
	}
    
    /**
     * 需要动态获取值的(日期变量相关等)
     */
    public static String getRelValueFromId(String id){
		// The user and the DataService are fetched on every call, even for date ids that never
		// read them. The login-user branches call methods on user without a null check, so they
		// need a current user in MFormContext.
		MFUser user=MFormContext.getUser();
		DataService ds= (DataService)MFormContext.getService("DataService");
        // calendar and the date-only formats start from this one instant. The quarter branches and
        // the currentYear, currentMonth and currentDay branches reset the calendar to a fresh new
        // Date() instead.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date); 
        // This date-only pattern is used by every branch that returns a date, and system_date_time
        // swaps in a pattern with the time. Creating a new SimpleDateFormat on each call keeps any
        // formatter instance from being shared between threads.
        DateFormat df =  new SimpleDateFormat("yyyy-MM-dd");
        
        // Ids are matched exactly and case-sensitively, with equals called on the constant. A null
        // id therefore matches no branch and is returned as null at the end.
        if ("loger_name".equals(id)) {
			return user.getUserName();
		}else if("loger_id".equals(id)){
			// The user id is returned exactly as getUserId gives it.
			return user.getUserId();
		}else if("loger_deptName".equals(id)){
			// getDepIds returns a raw List, and its first element is cast to String.
			List deps=user.getDepIds();
			String value="";
			if(deps!=null&&deps.size()>0){
				// Only the first department id is used. A user with no departments gets "".
				String deptId =(String) user.getDepIds().get(0);
				// The query selects the dep_name column of the mf_org_dep row whose sequence_id is
				// the department id. The value returned by querySqlValue is cast to String and
				// returned as it is.
				String sql="select dep_name from mf_org_dep where sequence_id='"+deptId+"';";
				value=(String) ds.querySqlValue(sql, null, null);
			}

			return value;
		}else if("loger_deptId".equals(id)){
			// The same first-department rule as loger_deptName applies here, but the id is
			// returned without a query.
			String deptId="";
			if(user.getDepIds()!=null&&user.getDepIds().size()>0){
				deptId= (String) user.getDepIds().get(0);
			}
			return deptId;
		}else if ("loger_orgName".equals(id)) {
			String orgId=user.getOrgId();
			String value="";
			// The organization name is read from the same table as department names, keyed by the
			// org id. A blank org id gives "" and no query.
			if(orgId!=null&&orgId.trim().length()>0){
				String sql="select dep_name from mf_org_dep where sequence_id='"+orgId+"';";
				value=(String) ds.querySqlValue(sql, null, null);
			}
			return value;
		}else if ("loger_orgId".equals(id)) {
			String orgId="";
			// An org id that is null or only whitespace is returned as "".
			if(user.getOrgId()!=null&&user.getOrgId().trim().length()>0){
				orgId=user.getOrgId();
			}
			return orgId;
		}else if("system_date".equals(id)){
			// Formats the instant as year-month-day, with a four-digit year and a two-digit month
			// and day.
			return df.format(date);
		}else if("system_date_time".equals(id)){
			// In SimpleDateFormat, "HH" is the 24-hour hour (00–23).
			df =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(date);
		}else if("system_time".equals(id)){
			// Calendar.HOUR_OF_DAY is the 24-hour field (0–23), and every part is zero-padded to two
			// digits. For example, 21:05:03 is returned as "21:05:03".
			return String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}else if("currentWeek_begin_date".equals(id)){
			// Value 1 is Calendar.SUNDAY. The date is resolved within the current week.
			calendar.set(Calendar.DAY_OF_WEEK,1);
			// Calendar.getInstance uses the default locale, and that locale's first day of week
			// decides which Sunday counts as part of the current week.
			return df.format(calendar.getTime());
		}else if("currentWeek_end_date".equals(id)){
			// The actual maximum of DAY_OF_WEEK is 7 (Calendar.SATURDAY).
			calendar.set(Calendar.DAY_OF_WEEK,calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
			return df.format(calendar.getTime());
		}else if("currentMonth_begin_date".equals(id)){
			// Day 1 exists in every month, so this set cannot roll over into the next month.
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("currentMonth_end_date".equals(id)){
			// getActualMaximum follows the month's real length, so it gives 28 or 29 for February
			// and 30 or 31 for other months.
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			return df.format(calendar.getTime());
		}else if("currentQuarter_begin_date".equals(id)){
			// Re-reading the clock only moves the calendar forward by the time elapsed since date
			// was taken. MONTH is read after that, so the quarter is chosen from the current
			// moment.
			calendar.setTime(new Date());
			// For example, MONTH 7 (August) maps to 6, so the result is the first of July in the
			// current year.
			int month =getQuarterInMonth(calendar.get(Calendar.MONTH),true);
			calendar.set(Calendar.MONTH,month);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("currentQuarter_end_date".equals(id)){
			calendar.setTime(new Date());
			int month =getQuarterInMonth(calendar.get(Calendar.MONTH),false);
			// Day 1 is set before the month so that getActualMaximum resolves a valid date in the
			// target month. Example: on the 31st of May (MONTH 4) the target is 5 (June). Without
			// day 1, the calendar would hold June 31, resolve it to July 1 and return July's
			// maximum of 31, giving the last day of July instead of June.
			calendar.set(Calendar.DAY_OF_MONTH,1);
			calendar.set(Calendar.MONTH,month);
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			return df.format(calendar.getTime());
			
		}else if("currentYear_begin_date".equals(id)){
			// MONTH is zero-based, so 0 is January.
			calendar.set(Calendar.MONTH,0);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("currentYear_end_date".equals(id)){
			// Month 11 is December, which always has 31 days, so the fixed day is valid.
			calendar.set(Calendar.MONTH,11);
			calendar.set(Calendar.DAY_OF_MONTH,31);
			return df.format(calendar.getTime());
		}else if("lastWeek_begin_date".equals(id)){
			// In week 1 this gives week 0, which the lenient Calendar resolves to the last week of
			// the previous year.
			calendar.set(Calendar.WEEK_OF_YEAR,calendar.get(Calendar.WEEK_OF_YEAR) -1);
			// After stepping back one week, the same Sunday-of-the-week rule as
			// currentWeek_begin_date applies.
			calendar.set(Calendar.DAY_OF_WEEK,1);
			return df.format(calendar.getTime());
		}else if("lastWeek_end_date".equals(id)){
			// This moves back one week and then takes the Saturday of that week, the same way
			// currentWeek_end_date does for the current week.
			calendar.set(Calendar.WEEK_OF_YEAR,calendar.get(Calendar.WEEK_OF_YEAR) -1);
			calendar.set(Calendar.DAY_OF_WEEK,calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
			return df.format(calendar.getTime());
		}else if("lastMonth_begin_date".equals(id)){
			// Calendar defers field resolution until getTime. A day of 31 carried over from today
			// therefore cannot push the month forward before DAY_OF_MONTH is set to 1. In January,
			// MONTH becomes -1, which resolves to December of the previous year.
			calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("lastMonth_end_date".equals(id)){
			//本月第0天即上月最后一天
			calendar.set(Calendar.DAY_OF_MONTH,0);
			// The day-0 rule also crosses the year: in January it yields the last day of December
			// of the previous year, because Calendar is lenient by default.
			return df.format(calendar.getTime());
		}else if("lastQuarter_begin_date".equals(id)){
			// Integer division gives the index of the current quarter, and stepping back one
			// quarter gives the previous quarter's first month. MONTH 4 (May) gives (1-1)*3 = 0,
			// which is January. MONTH 0 (January) gives -3, which the lenient Calendar resolves to
			// October of the previous year.
			calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH)/3 -1)*3);
			// Day 1 is set after the month, so the result is always the first day of the quarter,
			// whatever today's day of month is.
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("lastQuarter_end_date".equals(id)){
			calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH)/3 -1)*3 + 2);
			// This uses the same day-1 step as currentQuarter_end_date. Example: on the 31st of
			// August (MONTH 7) the target is (2-1)*3+2 = 5 (June). Setting day 1 keeps June 31
			// from resolving into July before getActualMaximum gives 30.
			calendar.set(Calendar.DAY_OF_MONTH,1);
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DATE));
			return df.format(calendar.getTime());
		}else if("lastYear_begin_date".equals(id)){
			// The year is moved back before month and day are set. Resolution is deferred, so a
			// day of 29 February carried over from today cannot shift the result.
			calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
			// Month and day are then fixed to the first of January of that earlier year.
			calendar.set(Calendar.MONTH,0);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			return df.format(calendar.getTime());
		}else if("lastYear_end_date".equals(id)){
			// As with lastYear_begin_date, only YEAR is stepped back from today's value.
			calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
			calendar.set(Calendar.MONTH,11);
			// The month was just set to December, so the actual maximum here is 31.
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DATE));
			return df.format(calendar.getTime());
		}else if("currentYear".equals(id)){
			calendar.setTime(new Date());
			// Returns the year number as decimal text, which getRelValueType types as isNumber.
			return calendar.get(Calendar.YEAR)+"";
		}else if("currentMonth".equals(id)){
			calendar.setTime(new Date());
			// Calendar.MONTH is zero-based, so one is added and the text returned runs from "1" for
			// January to "12" for December.
			return (calendar.get(Calendar.MONTH)+1)+"";
		}else if("currentDay".equals(id)){
			calendar.setTime(new Date());
			// Returns the day of the month as text without padding, from "1" to "31".
			return calendar.get(Calendar.DAY_OF_MONTH)+"";
		}
		// Unknown ids are returned unchanged, so literal values pass straight through.
		return id;
	}
	
	/**
	 * 根据月份获取季初、季末月份
	 */
	private static int getQuarterInMonth(int month, boolean isQuarterStart) {
		// month is a zero-based Calendar.MONTH value. Example: 7 falls in the 6–8 range, so it
		// gives 6 as the quarter start or 8 as the quarter end. Any value outside 0–8, including
		// negative ones, falls through to the last entry.
		int months[] = { 0, 3, 6, 9 };
		// isQuarterStart selects the table of first months; otherwise the table of last months is
		// used.
		if (!isQuarterStart) {
			months = new int[] { 2, 5, 8, 11 };
		}
		if (month >= 0&& month <= 2) {
			return months[0];
		} else if (month >= 3&& month <= 5) {
			return months[1];
		} else if (month >= 6&& month <= 8) {
			return months[2];
		} else {
			return months[3];
		}
	}
	
	
	/**
	 * 过滤隐藏字段
	 */
	public List<PropertyBasicInfo> filtField(List<PropertyBasicInfo> properties) {
		// The list is modified in place and the same instance is returned. Stepping i back after a
		// removal makes the element that shifted into slot i get checked as well. The list must
		// support remove(), so a fixed-size list such as one from Arrays.asList throws
		// UnsupportedOperationException when a hidden field is found.
		for (int i = 0 ; i < properties.size() ; i++) {
			PropertyBasicInfo basicInfo = properties.get(i);
			// equals is called on the constant, so a property with a null editor type is kept and
			// does not throw.
			if("InputHidden".equals(basicInfo.getEditorType())){
				properties.remove(i);
				i--;
			}
		}
		return properties;
	}

	/**
	 * 把cy.a,cy.b转成{标题a},{标题b}用于显示
	 */
	public static String convertSortText(String condition,FormModel model,Map<String, List> datasources){
		// A null condition is returned as null, and every pass below is skipped.
		if(null!=condition){
	        // The try covers only the field pass. If it throws partway, the replacements already
	        // made stay in condition, and the system-variable and column passes below still run.
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            // With a null model the field pass is skipped, and only the label-to-id and column
	            // passes change the text.
	            if(null!=model){
	    			List<FormVariable> oldFormVars=model.getFormVariables();
	    			// Variables are taken in getFormVariables order. A variable whose getType() is
	    			// null throws at the equals check and ends the field pass through the catch.
	    			for(FormVariable formVar:oldFormVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				// Variables of type "DataObject" get the "[主表]" label prefix, and all
	    				// other variables get "[重复表]".
	    				if(formVar.getType().equals("DataObject")){
	    					// If the property list is null or holds an element that is not a
	    					// PropertyBasicInfo, the code throws and the catch below ends the
	    					// field pass.
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							// uiType 23–26 properties are referenced with an "Id" suffix
	    							// on the mid, for example cy.aId.
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							// Example: variable cy with property mid a gives the reference
	    							// cy.a, or cy.aId when the uiType is 23–26.
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						// The label is the property name behind the [主表] prefix, so two
	    						// properties with the same name produce the same label.
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						// Only references followed by a comma are converted. A condition
	    						// must end with a trailing comma, as in "cy.a,cy.b,", or its last
	    						// item stays unconverted. Each key is consumed when it is
	    						// replaced, so if two properties produce the same key, the first
	    						// one visited decides the label.
	    						String reg = "{"+optText+"},";
	    						// String.replace matches literal text, not a regular expression,
	    						// so the braces and dots need no escaping. Despite its name, reg
	    						// is the replacement text in this direction.
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(replaceStr, reg);
	    						 
	    						 // For uiType 23–26, the plain form.mid reference is also
	    						 // converted to the same label, so both the Id and non-Id forms
	    						 // display identically.
	    						 if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							optText = "[主表]"+basicInfo.getName();
	    		    				type=basicInfo.getEditorType();
	    		    				
	    							reg = "{"+optText+"},";
	    							replaceStr = optValue+",";
	    		    				condition=condition.replace(replaceStr, reg);
	    						}
	    					}
	    				}else{
	    					// Non-DataObject variables go through the same steps with the [重复表]
	    					// prefix, and for uiType 23–26 there is also a [重复节] replacement.
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(replaceStr, reg);
	    						 
	    						 if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							type=basicInfo.getEditorType();
	    							optText = "[重复表]"+basicInfo.getName();
	    							reg = "{"+optText+"},";
	    							replaceStr = optValue+",";
	    		    				condition=condition.replace(replaceStr, reg);
	    		    				
		    						//显示重复节
		    						String optText2 = "[重复节]"+basicInfo.getName();
		    						String reg2 = "{"+optText2+"},";
		    						String replaceStr2 = optValue+",";
		    						 condition=condition.replace(replaceStr2, reg2);
	    						}
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            // A failure is only printed, and the method still returns a string built from
	            // whatever was converted.
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		// Example: [当前用户编码] becomes [loger_id]. Only the bracketed form is matched, so the
	    		// same words without brackets are left alone.
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		// The same index pairing applies to dates, for example [系统日期] → [system_date] and
	    		// [本年] → [currentYear]. The closing bracket keeps [本年] from matching inside
	    		// [本年初日期].
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	        return condition;
		}
		return condition;
	}
	
	/**
	 * 把{标题a},{标题b}转成cy.a,cy.b
	 */
	public static String convertSortValue(String condition,FormModel model,Map<String, List> datasources){
		// This is the reverse of convertSortText. A label followed by a comma becomes the
		// reference followed by a comma, and a label with no comma after it stays a label.
		if(null!=condition){
	        try {
	        	FormContentHelper helper = new FormContentHelper();
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            // With a null model, only the label-to-id and record-label passes run.
	            if(null!=model){
	    			List<FormVariable> newFormVars=model.getFormVariables();
	    			for(FormVariable formVar:newFormVars){
	    				//如果是数据对象
	    				
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							// For uiType 23–26 the label is first rewritten to the Id
	    							// form. Because this replacement runs first and consumes the
	    							// label, {[主表]name}, comes back as cy.aId, and not as cy.a.
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 // Example: with variable cy and an ordinary property a named 标题a,
	    						 // "{[主表]标题a},{[主表]标题b}," becomes "cy.a,{[主表]标题b}," once this
	    						 // property is processed.
	    						 condition=condition.replace(reg, replaceStr);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = formVar.getId()+"."+basicInfo.getMid();
 	    		    				optText = "[主表]"+basicInfo.getName();
 	    		    				type=basicInfo.getEditorType();
 	    		    				
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(reg, replaceStr);
	    						}
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						// Labels for non-DataObject variables are matched only with the
	    						// [重复表] or [重复节] prefix, so a [主表] label is not matched for such a
	    						// variable.
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = formVar.getId()+"."+basicInfo.getMid();
 	    							type=basicInfo.getEditorType();
 	    							optText = "[重复表]"+basicInfo.getName();
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(reg, replaceStr);
 	    		    				
		    						//显示重复节
		    						String optText2 = "[重复节]"+basicInfo.getName();
		    						String reg2 = "{"+optText2+"},";
		    						String replaceStr2 = optValue+",";
		    						 // Labels with the "[重复节]" prefix map back to the same plain
		    						 // reference as the "[重复表]" ones.
		    						 condition=condition.replace(reg2, replaceStr2);
	    						}
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种列名
	    	condition=condition.replace("{[主表]记录创建人}", "createUser");
	    	condition=condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
	    	condition=condition.replace("{[主表]记录创建时间}", "createDate");
	    	condition=condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
	        return condition;
		}
		return condition;
	}
	
	/**
	 * 把a,b(字段名)转成{标题a},{标题b}用于显示
	 */
	public static String convertSortOrderText(String condition,FormModel model,Map<String, List> datasources){
		// This works like convertSortText, but the keys are bare mids without the variable id. For
		// example, "a,b," becomes "{[主表]标题a},{[主表]标题b},", and variables of every type compete for
		// the same bare keys.
		if(null!=condition){
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> oldFormVars=model.getFormVariables();
	    			for(FormVariable formVar:oldFormVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						// Sort-order text holds bare field names without the form id. A
	    						// name shared by several variables is converted by the first
	    						// property that matches, because that replacement consumes it.
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = basicInfo.getMid();
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(replaceStr, reg);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = basicInfo.getMid();
 	    		    				optText = "[主表]"+basicInfo.getName();
 	    		    				type=basicInfo.getEditorType();
 	    		    				
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(replaceStr, reg);
	    						}
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(replaceStr, reg);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = basicInfo.getMid();
 	    							optText = "[重复表]"+basicInfo.getName();
 	    							type=basicInfo.getEditorType();
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(replaceStr, reg);
 	    		    				
		    						//显示重复节
		    						String optText2 = "[重复节]"+basicInfo.getName();
		    						String reg2 = "{"+optText2+"},";
		    						String replaceStr2 = optValue+",";
		    						 condition=condition.replace(replaceStr2, reg2);
	    						}
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	  
	        return condition;
		}
		return condition;
	}
	
	/**
	 * 把{标题a},{标题b}转成a,b(字段名)
	 */
	public static String convertSortOrderValue(String condition,FormModel model,Map<String, List> datasources){
		// This is the reverse of convertSortOrderText. "{[主表]标题a}," becomes "a,", or "aId," when
		// the property's uiType is 23–26.
		if(null!=condition){
			try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> newFormVars=model.getFormVariables();
	    			for(FormVariable formVar:newFormVars){
	    				//如果是数据对象
	    				
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							// For uiType 23–26 the label turns back into the bare Id form,
	    							// such as aId, because this replacement comes before the
	    							// plain-form one.
	    							optValue = basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = basicInfo.getMid();
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = formVar.getId()+"."+basicInfo.getMid();
 	    		    				optText = "[主表]"+basicInfo.getName();
 	    		    				type=basicInfo.getEditorType();
 	    		    				
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(reg, replaceStr);
	    						}
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 
 	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
 	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
 	    							optValue = basicInfo.getMid();
 	    							type=basicInfo.getEditorType();
 	    							optText = "[重复表]"+basicInfo.getName();
 	    							reg = "{"+optText+"},";
 	    							replaceStr = optValue+",";
 	    		    				condition=condition.replace(reg, replaceStr);
 	    		    				
		    						//显示重复节
		    						String optText2 = "[重复节]"+basicInfo.getName();
		    						String reg2 = "{"+optText2+"},";
		    						String replaceStr2 = optValue+",";
		    						 condition=condition.replace(reg2, replaceStr2);
	    						}
	    					}
	    				}
	    			}
	    		}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种列名
	    	condition=condition.replace("{[主表]记录创建人}", "createUser");
	    	condition=condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
	    	condition=condition.replace("{[主表]记录创建时间}", "createDate");
	    	condition=condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
	        
		}
		// A null condition falls through to this single return and comes back as null.
		return condition;
	}
	
	/**
	 * 把{标题a}转成#{cy.a}
	 */
	public static String convertTextToValue(String condition,FormModel model,Map<String, List> datasources){
		// Maps display labels in an expression to #{form.mid} placeholders. There is no comma
		// rule, so a label is found wherever it appears in the text.
		if(null!=condition){
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			// With a null model, only the Formula pass and the record-column replacements
	    			// change the text.
	    			List<FormVariable> formVars=model.getFormVariables();
	    			for(FormVariable formVar:formVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						// The whole label including its braces is matched, so there is no
	    						// trailing-comma rule here. For example, {[主表]标题a} becomes
	    						// #{cy.a}, or #{cy.aId} for uiType 23–26.
	    						String reg = "{"+optText+"}";
	    						String replaceStr = "#{"+optValue+"}";
	    						condition=condition.replace(reg, replaceStr);
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						// The [重复表] label and the [重复节] label of a property both resolve
	    						// to one placeholder, and for uiType 23–26 that placeholder uses
	    						// the Id form.
	    						String optText = "[重复表]"+basicInfo.getName();
	    						String reg = "{"+optText+"}";
	    						String replaceStr = "#{"+optValue+"}";
	    						 condition=condition.replace(reg, replaceStr);
	    						//显示重复节
	    						String optText2 = "[重复节]"+basicInfo.getName();
	    						String reg2 = "{"+optText2+"}";
	    						String replaceStr2 = "#{"+optValue+"}";
	    						 condition=condition.replace(reg2, replaceStr2);
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	    	//转换链接符与日期中文的映射
	    	condition = Formula.convertSysText2Value(condition);
	    	//转换记录创建人、修改人、时间及流程状态
	    	condition=condition.replace("{[主表]记录创建人}", "createUser");
	    	condition=condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
	    	condition=condition.replace("{[主表]记录创建时间}", "createDate");
	    	condition=condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
	    	// The process-status column is mapped only in convertTextToValue and
	    	// convertValueToText.
	    	condition=condition.replace("{[主表]流程状态}", "mStatus");
	        return condition;
		}
		return condition;
	}
	
	
	/**
	 * 把{标题a},{标题b}转成cy.a,cy.b
	 */
	public static String convertText(String condition,FormModel model,Map<String, List> datasources){
		// Performs the same steps as convertSortValue. Labels followed by a comma go back to
		// form.mid references (the Id form for uiType 23–26), bracketed Chinese labels become ids,
		// and record labels become column names.
		if(null!=condition){
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> formVars=model.getFormVariables();
	    			for(FormVariable formVar:formVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 
	    						 if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							optText = "[主表]"+basicInfo.getName();
	    		    				type=basicInfo.getEditorType();
	    		    				
	    							reg = "{"+optText+"},";
	    							replaceStr = optValue+",";
	    		    				condition=condition.replace(reg, replaceStr);
	    						}
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 
	    						 if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								 || 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							type=basicInfo.getEditorType();
	    							optText = "[重复表]"+basicInfo.getName();
	    							reg = "{"+optText+"},";
	    							replaceStr = optValue+",";
	    		    				condition=condition.replace(reg, replaceStr);
	    		    				
		    						//显示重复节
		    						String optText2 = "[重复节]"+basicInfo.getName();
		    						String reg2 = "{"+optText2+"},";
		    						String replaceStr2 = optValue+",";
		    						 condition=condition.replace(reg2, replaceStr2);
	    						}
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("{[主表]记录创建人}", "createUser");
	    	condition=condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
	    	condition=condition.replace("{[主表]记录创建时间}", "createDate");
	    	condition=condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
	        return condition;
		}
		return condition;
	}
	
	/**
	 * 把#{cy.a}转成{标题a}用于显示
	 */
	public static String convertValueToText(String condition,FormModel model,Map<String, List> datasources){
		// This is the inverse of convertTextToValue: #{form.mid} placeholders become {label}, and
		// there is no comma rule.
		if(null!=condition){
	        try {
	        	FormContentHelper helper = new FormContentHelper();
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> formVars=model.getFormVariables();
	    			for(FormVariable formVar:formVars){
	    				//如果是数据对象
	    				
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValueId = null;
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							// optValueId is set only for uiType 23–26. For other uiTypes
	    							// it stays null and is not read.
	    							optValueId = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						// Properties whose mid ends in "Id" produce no label of their own.
	    						// Text such as #{form.xId} is converted only through the uiType
	    						// 23–26 branch of property x, which maps both #{form.xId} and
	    						// #{form.x} to the same label.
	    						if(basicInfo.getMid().endsWith("Id")){
	    							continue;
	    						}
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						// Example: for property a of variable cy named 标题a, #{cy.a}
	    						// becomes {[主表]标题a}. For uiType 23–26, #{cy.aId} becomes the same
	    						// label.
	    						String reg = "{"+optText+"}";
	    						String replaceStr = "#{"+optValue+"}";
	    						
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							String replaceIdStr = "#{"+optValueId+"}";
	    							// The closing brace keeps the two keys apart, because #{cy.a}
	    							// is not contained in #{cy.aId}. The order of these two
	    							// replacements therefore does not change the result.
	    							condition=condition.replace(replaceIdStr, reg);
	    							condition=condition.replace(replaceStr, reg);
	    						}else{
	    							condition=condition.replace(replaceStr, reg);
	    						}
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						if(basicInfo.getMid().endsWith("Id")){
	    							continue;
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						String reg = "{"+optText+"}";
	    						String replaceStr = "#{"+optValue+"}";
	    						
	    						condition=condition.replace(replaceStr, reg);
	    						
	    						String optText2 = "[重复表]"+basicInfo.getName();
	    						String reg2 = "{"+optText2+"}";
	    						String replaceStr2 = "#{"+optValue+"}";
	    						condition=condition.replace(replaceStr2, reg2);
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    	//转换链接符与日期中文的映射
	        condition = Formula.convertSysValue2Text(condition);
	    	
	    	//转换记录创建人、修改人、时间及流程状态
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	    	condition=condition.replace("mStatus", "{[主表]流程状态}");
	    	
	        return condition;
		}
		return condition;
	}
	/**
	 * 把cy.a,cy.b转成{标题a},{标题b}用于显示
	 */
	public static String convertValue(String condition,FormModel model,Map<String, List> datasources){
		// Performs the same steps as convertSortText. References followed by a comma become
		// labels, bracketed Chinese labels become ids, and column names become record labels.
		if(null!=condition){
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
				// With a null model, field references are left as they are and only the
				// system-variable and column passes run.
				if(null!=model){
					List<FormVariable> formVars=model.getFormVariables();
					for(FormVariable formVar:formVars){
						//如果是数据对象
						
						List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
						if(formVar.getType().equals("DataObject")){
							Iterator iter = properties.iterator();
							while (iter.hasNext()) {
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
								String optValue = null;
								if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
										|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
									optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
								}else{
									optValue = formVar.getId()+"."+basicInfo.getMid();
								}
								String optText = "[主表]"+basicInfo.getName();
								String type=basicInfo.getEditorType();
								
								String reg = "{"+optText+"},";
								String replaceStr = optValue+",";
								condition=condition.replace(replaceStr, reg);
								
								if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
										|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
									optValue = formVar.getId()+"."+basicInfo.getMid();
									optText = "[主表]"+basicInfo.getName();
									type=basicInfo.getEditorType();
									
									reg = "{"+optText+"},";
									replaceStr = optValue+",";
									condition=condition.replace(replaceStr, reg);
								}
							}
						}else{
							Iterator iter = properties.iterator();
							while (iter.hasNext()) {
								PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
								String optValue = null;
								if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
										|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
									optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
								}else{
									optValue = formVar.getId()+"."+basicInfo.getMid();
								}
								String type=basicInfo.getEditorType();
								String optText = "[重复表]"+basicInfo.getName();
								
								String reg = "{"+optText+"},";
								String replaceStr = optValue+",";
								condition=condition.replace(replaceStr, reg);
								
								if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
										|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
									optValue = formVar.getId()+"."+basicInfo.getMid();
									type=basicInfo.getEditorType();
									optText = "[重复表]"+basicInfo.getName();
									reg = "{"+optText+"},";
									replaceStr = optValue+",";
									condition=condition.replace(replaceStr, reg);
									
									//显示重复节
									String optText2 = "[重复节]"+basicInfo.getName();
									String reg2 = "{"+optText2+"},";
									String replaceStr2 = optValue+",";
									condition=condition.replace(replaceStr2, reg2);
								}
							}
						}
					}
				}

	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	        
		}
		// There is one return for both cases, so a null condition comes back as null.
		return condition;
	}
	
	/**
	 * 从cy.a:值,cy.b:值中取出字段，转成{标题a},{标题b}用于显示
	 */
	public static String convertUserInputValue(String condition,FormModel model,Map<String, List> datasources){
		if(null!=condition){
	        try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	    			if(null!=model){
	    				List<FormVariable> formVars=model.getFormVariables();
	    				StringBuffer stringBuffer = new StringBuffer();
	    				// The condition is rebuilt from the keys of its key:value pairs, with each
	    				// key followed by a comma so that every key matches the comma-suffixed
	    				// patterns below. For example, "cy.a:1,cy.b:2" becomes "cy.a,cy.b,". A
	    				// condition with no comma, or with a comma only at index 0, leaves the
	    				// buffer empty, so "cy.a:1" alone becomes "". Any segment whose colon is
	    				// missing or at index 0 is dropped, and a value that contains a further
	    				// colon keeps only the text before the first one. This rebuild runs only
	    				// when model is non-null; with a null model the original text goes on to
	    				// the variable passes unchanged.
	    				if(condition.indexOf(",") > 0){
	    					// split drops trailing empty strings, so "cy.a:1,cy.b:2," produces the
	    					// same two pieces as the text without the final comma.
	    					String []showTemp = condition.split(",");
	    					for(int i=0;i<showTemp.length;i++){
	    						String st = showTemp[i];
	    						if (st.indexOf(":") > 0) {
	    							String []showTemp2 = st.split(":");
	    							stringBuffer.append(showTemp2[0]);
	    							stringBuffer.append(",");
								}
	    					}
	    				}
	    				condition = stringBuffer.toString();
	    				// The field pass then runs on the rebuilt key list as convertValue does.
	    				// For DataObject properties, "cy.a,cy.b," becomes "{[主表]标题a},{[主表]标题b},",
	    				// and the input values do not appear in the output.
	    				for(FormVariable formVar:formVars){
	    					//如果是数据对象
	    					List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    					if(formVar.getType().equals("DataObject")){
	    						Iterator iter = properties.iterator();
	    						while (iter.hasNext()) {
	    							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    							String optValue = null;
	    							if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    									|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    								optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    							}else{
	    								optValue = formVar.getId()+"."+basicInfo.getMid();
	    							}
	    							String optText = "[主表]"+basicInfo.getName();
	    							String type=basicInfo.getEditorType();
	    							
	    							String reg = "{"+optText+"},";
	    							String replaceStr = optValue+",";
	    							condition=condition.replace(replaceStr, reg);
	    							
	    							if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    									|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    								optValue = formVar.getId()+"."+basicInfo.getMid();
	    								optText = "[主表]"+basicInfo.getName();
	    								type=basicInfo.getEditorType();
	    								
	    								reg = "{"+optText+"},";
	    								replaceStr = optValue+",";
	    								condition=condition.replace(replaceStr, reg);
	    							}
	    						}
	    					}else{
	    						Iterator iter = properties.iterator();
	    						while (iter.hasNext()) {
	    							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    							String optValue = null;
	    							if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    									|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    								optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    							}else{
	    								optValue = formVar.getId()+"."+basicInfo.getMid();
	    							}
	    							String type=basicInfo.getEditorType();
	    							String optText = "[重复表]"+basicInfo.getName();
	    							
	    							String reg = "{"+optText+"},";
	    							String replaceStr = optValue+",";
	    							condition=condition.replace(replaceStr, reg);
	    							
	    							if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    									|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    								optValue = formVar.getId()+"."+basicInfo.getMid();
	    								type=basicInfo.getEditorType();
	    								optText = "[重复表]"+basicInfo.getName();
	    								reg = "{"+optText+"},";
	    								replaceStr = optValue+",";
	    								condition=condition.replace(replaceStr, reg);
	    								
	    								//显示重复节
	    								String optText2 = "[重复节]"+basicInfo.getName();
	    								String reg2 = "{"+optText2+"},";
	    								String replaceStr2 = optValue+",";
	    								condition=condition.replace(replaceStr2, reg2);
	    							}
	    						}
	    					}
	    				}
	    			}

	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	        
		}
		return condition;
	}
	
	/**
	 * 把cy.a,及cy.a:转成{标题a},及{标题a}:用于显示
	 */
	public static String convertTextCopyQuery(String condition,FormModel model,Map<String, List> datasources){
		// Converts references to labels both as list items, which are followed by a comma, and as
		// keys of key:value pairs, which are followed by a colon. The values after the colons are
		// kept.
		if(null!=condition){
			try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> formVars=model.getFormVariables();
	    			for(FormVariable formVar:formVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						// For uiType 23–26, optValue2 holds the plain form.mid, so both
	    						// the Id form and the plain form convert to the same label.
	    						String optValue2 = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    							optValue2 = formVar.getId()+"."+basicInfo.getMid();
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 // For uiType 23–26 the Id form is replaced first and the plain
	    						 // form second. Both get the same label, and cy.a, is not
	    						 // contained in cy.aId,, so the order does not change the result.
	    						 condition=condition.replace(replaceStr, reg);
	    						 if(optValue2!=null&&optValue2.trim().length()>0){
		    						 replaceStr = optValue2+",";
		    						 condition=condition.replace(replaceStr, reg);
		    					 }
	    						 // Keys followed by a colon are converted as well, so "cy.a:5,"
	    						 // becomes "{[主表]标题a}:5,".
	    						 reg = "{"+optText+"}:";
	    						replaceStr = optValue+":";
	    						// Example: for a uiType 24 property a on cy, "cy.aId:5,cy.a,"
	    						// becomes "cy.aId:5,{[主表]标题a}," after the comma pass. This colon
	    						// pass then makes it "{[主表]标题a}:5,{[主表]标题a},".
	    						condition=condition.replace(replaceStr, reg);
	    						if(optValue2!=null&&optValue2.trim().length()>0){
		    						replaceStr = optValue2+":";
		    						condition=condition.replace(replaceStr, reg);
		    					 }
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						String optValue2 = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
	    							optValue2 = formVar.getId()+"."+basicInfo.getMid();
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						// Non-DataObject variables use the [重复表] prefix, and this method
	    						// produces no [重复节] labels.
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(replaceStr, reg);
	    						 if(optValue2!=null&&optValue2.trim().length()>0){
		    						 replaceStr = optValue2+",";
		    						 condition=condition.replace(replaceStr, reg);
		    					 }
	    						 reg = "{"+optText+"}:";
	    						replaceStr = optValue+":";
	    						condition=condition.replace(replaceStr, reg);
	    						if(optValue2!=null&&optValue2.trim().length()>0){
		    						replaceStr = optValue2+":";
		    						condition=condition.replace(replaceStr, reg);
		    					 }
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("createUser", "{[主表]记录创建人}");
	    	condition=condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
	    	condition=condition.replace("createDate", "{[主表]记录创建时间}");
	    	condition=condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
	        
		}
		return condition;
	}
	/**
	 * 把{标题a},及{标题a}:转成cy.a,及cy.a:
	 */
	public static String convertValueCopyQuery(String condition,FormModel model,Map<String, List> datasources){
		// This is the reverse of convertTextCopyQuery. "{label}," and "{label}:" go back to
		// form.mid references, and the values after the colons are kept.
		if(null!=condition){
			try {
	        	FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	            if(null!=model){
	    			List<FormVariable> oldFormVars=model.getFormVariables();
	    			for(FormVariable formVar:oldFormVars){
	    				//如果是数据对象
	    				List properties= CommonHelper.getEntityProps(formVar.getId(), datasources);
	    				if(formVar.getType().equals("DataObject")){
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						String optValue2 = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							// For every uiType, labels convert back to the plain form.mid
	    							// and never to the form.midId form.
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							optValue2 = formVar.getId()+"."+basicInfo.getMid();
	    						}else{
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							// An empty optValue2 fails the length check below, so an
	    							// ordinary property gets one replacement for each pattern.
	    							optValue2 = "";
	    						}
	    						
	    						String optText = "[主表]"+basicInfo.getName();
	    						String type=basicInfo.getEditorType();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 if(optValue2!=null&&optValue2.trim().length()>0){
		    						 replaceStr = optValue2+",";
		    						 condition=condition.replace(reg, replaceStr);
		    					 }
	    						 // Example: "{[主表]标题a}:5,{[主表]标题a}," becomes "cy.a:5,cy.a,", and
	    						 // this holds for a uiType 23–26 property as well.
	    						 reg = "{"+optText+"}:";
		    						replaceStr = optValue+":";
		    						condition=condition.replace(reg, replaceStr);
		    						if(optValue2!=null&&optValue2.trim().length()>0){
			    						replaceStr = optValue2+":";
			    						condition=condition.replace(reg, replaceStr);
			    					 }
	    					}
	    				}else{
	    					Iterator iter = properties.iterator();
	    					while (iter.hasNext()) {
	    						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
	    						String optValue = null;
	    						String optValue2 = null;
	    						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
	    								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    							optValue2 = formVar.getId()+"."+basicInfo.getMid();
	    						}else{
	    							// Here optValue2 stays null for ordinary uiTypes. The null
	    							// check below treats that the same way as the empty string in
	    							// the DataObject branch.
	    							optValue = formVar.getId()+"."+basicInfo.getMid();
	    						}
	    						String type=basicInfo.getEditorType();
	    						String optText = "[重复表]"+basicInfo.getName();
	    						
	    						String reg = "{"+optText+"},";
	    						String replaceStr = optValue+",";
	    						 condition=condition.replace(reg, replaceStr);
	    						 if(optValue2!=null&&optValue2.trim().length()>0){
		    						 replaceStr = optValue2+",";
		    						 condition=condition.replace(reg, replaceStr);
		    					 }
	    						 reg = "{"+optText+"}:";
		    						replaceStr = optValue+":";
		    						condition=condition.replace(reg, replaceStr);
		    						if(optValue2!=null&&optValue2.trim().length()>0){
			    						replaceStr = optValue2+":";
			    						condition=condition.replace(reg, replaceStr);
			    					 }
	    					}
	    				}
	    			}
	    		}
	        
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //转换登录人有关变量
	    	for(int i=0;i<orgVarArray.length;i++){
	    		String reg = "["+orgVarArray[i]+"]";
	    		String replaceStr = "["+orgVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//种日期变量。
	    	for(int i=0;i<dateVarArray.length;i++){
	    		String reg = "["+dateVarArray[i]+"]";
	    		String replaceStr = "["+dateVarArrayVal[i]+"]";
	    		condition=condition.replace(reg, replaceStr);
	    	}
	    	//转换记录创建人、修改人及时间
	    	condition=condition.replace("{[主表]记录创建人}", "createUser");
	    	condition=condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
	    	condition=condition.replace("{[主表]记录创建时间}", "createDate");
	    	condition=condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
	        
		}
		return condition;
	}
	

	/**
	 * Arrays.asList returns a fixed-size view backed by the static array. Calling set() on the
	 * returned list changes the table for every caller, and add() or remove() throws.
	 */
	public static List<String> getOrgVarsList(){
		return Arrays.asList(orgVarArray);
	}
	
 	/**
 	 * Returns a fixed-size view of dateVarArray, with the same write-through behavior as
 	 * getOrgVarsList.
 	 */
 	public static List<String> getDateVarsList(){
 		return Arrays.asList(dateVarArray);
 	}
 	
 	/**
 	 * Returns a fixed-size view of sysDataVarArray. The ids in sysDataVarArrayVal are not part of
 	 * the returned list.
 	 */
 	public static List<String> getSysDataVarsList(){
 		return Arrays.asList(sysDataVarArray);
 	}
 	

	/**
	 * Fills the caller's map with reference → label entries, for example form.mid (or form.midId
	 * for uiType 23–26) → "[主表]name". A later variable with the same reference overwrites the
	 * earlier entry. If parsing the form or reading properties throws, the exception is printed
	 * and only the variable entries below are added.
	 */
	public static void mapConvert(Map map, String toFid) {
		try {
			FormContentHelper helper = new FormContentHelper();
			FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
			FormModel model = null;
			
			// parseDocument builds a FormModel from the stored form content for toFid. If the
			// lookup or the parse throws, or the model is null so that getFormVariables throws, no
			// field entries are added.
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
			
			
			List<FormVariable> formVars=model.getFormVariables();
			for(FormVariable formVar:formVars){
				// Properties are read from the form store by entity name, not from the datasources
				// map used by the string conversions.
				List properties = formStore.getEntityPropsByName(formVar.getEntity());
				if(formVar.getType().equals("DataObject")){
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
						String optValue = null;
						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
							// For uiType 23–26 only the Id form becomes a key. The plain form.mid
							// is not added, although the string conversions accept both forms.
							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
						}else{
							optValue = formVar.getId()+"."+basicInfo.getMid();
						}
						String type=basicInfo.getEditorType();
						
						String optText = "[主表]"+basicInfo.getName();
						// Example: variable cy with property a named 标题a adds the entry cy.a →
						// [主表]标题a. The value has no braces, unlike the labels the string
						// conversions produce.
						map.put(optValue, optText);
						
					}
				
				}else{
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
						String optValue = null;
						if(23 == basicInfo.getUiType() || 24 == basicInfo.getUiType() 
								|| 25 == basicInfo.getUiType() || 26 == basicInfo.getUiType()){
							optValue = formVar.getId()+"."+basicInfo.getMid()+"Id";
						}else{
							optValue = formVar.getId()+"."+basicInfo.getMid();
						}
						String type=basicInfo.getEditorType();
						// Non-DataObject variables are labeled "[子表]" here, unlike the "[重复表]"
						// prefix used by the string conversions.
						String optText = "[子表]"+basicInfo.getName();
						map.put(optValue, optText);
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
    	//种登录人有关变量
    	for(int i=0;i<orgVarArray.length;i++){
    		// In these entries the key is the bracketed Chinese label and the value is the
    		// bracketed id, which is the reverse of the field entries above.
    		String reg = "["+orgVarArray[i]+"]";
    		String replaceStr = "["+orgVarArrayVal[i]+"]";
    		// Example: [当前用户编码] → [loger_id].
    		map.put(reg, replaceStr);
    	}
		
		//种日期变量
    	for(int i=0;i<dateVarArray.length;i++){
    		String reg = "["+dateVarArray[i]+"]";
    		String replaceStr = "["+dateVarArrayVal[i]+"]";
    		// Date entries pair the same way, for example [本月末日期] → [currentMonth_end_date]. The
    		// sysData tables are not added to the map.
    		map.put(reg, replaceStr);
    	}
	}
	
}

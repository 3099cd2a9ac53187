/*
 * Adds the current quarter's budget figures into department budget detail and main tables, and
 * logs each change. budget() uses getBudgetInfo to load this year's budget rows by department and
 * project, then uses getBudgetDetailInfo to load the matching detail rows for each one. For every
 * detail row it raises that row's amount and balance and writes a log row. It then raises the
 * department's main-table amount and balance and logs again. A shared ten-slot String array
 * carries the department, project, prior amount, added amount and last SQL between these steps
 * into insertBmyslog. Year and quarter are fixed when the instance is created.
 */
package com.quaralin.oa.service.impl;

import com.quaralin.oa.service.DeptBudgetService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 部门预算明细更新
 * 
 *
 */
public class DeptBudgetServiceImpl implements DeptBudgetService {

	/**
	 * These three fields are evaluated once when the instance is created, so an instance kept
	 * across a year or quarter boundary keeps using the old year and quarter in every query and
	 * log row.
	 */
	Timestamp nowTime = new Timestamp(System.currentTimeMillis());
	// 当前年份
	int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	// 当前季度
	int currentSeason = getSeason(new Date());
	
	
	// 测试使用
	public void test(){
	}
	
	
	/**
	 * 业务开始
	 * 
	 */
	@Override
	public String[] budget() {
		
		// Slots used: 4 is the department id, 5 the project, 6 the amount before update, 7 the
		// amount added, 8 the failure flag and 9 the message or last SQL; slots 0 to 3 stay null.
		// The array is returned only on failure, with slot 8 set to 失败.
		String[] result = new String[10];
		
		// 获取项目预算主表信息
		List list = getBudgetInfo();
		
		// 查找表数据
		if(list == null || list.size() == 0){
			// With no budget rows for the current year the run ends at once, with a message naming
			// the year.
			result[8] = "失败";
			result[9] = "未查到" + currentYear + "年" + "预算主表信息";
			return result;
		} else {
			// 遍历项目预算表数据
			for(Iterator its = list.iterator(); its.hasNext();){
				// Each pass handles one department and project budget row; slots 4 and 5 are set
				// first, so both log rows and any failure message name it.
				Object[] o = (Object[]) its.next();
				// o holds the year, department id and project, then the quarter 2, 3 and 4 figures
				// at indexes 3, 4 and 5, in the order getBudgetInfo selects them.
				result[4] = o[1] + "";
				result[5] = o[2] + "";
				
				// 获取项目明细表数据
				List list1 = getBudgetDetailInfo(o[1], o[2]);
				
				// 查找表数据
				if(list1 == null || list1.size() == 0){
					// A budget row with no detail rows stops the whole run, so later departments
					// and projects are not processed.
					result[8] = "失败";
					result[9] = "未查到" + currentYear + "年" + currentSeason + "部门" + o[2] + "项目预算明细表子表信息";
					return result;
				} else {
					// 遍历预算项目记录
					for(Iterator its1 = list1.iterator(); its1.hasNext();){
						// x holds the detail uuid, year, department id, project and current
						// amount, as selected in getBudgetDetailInfo; the update methods read only
						// x[0].
						Object[] x = (Object[]) its1.next();
						
						// 更新mb_bumenyusuanjichubiaodan0预算金额表
						try {
							// 获取存在的预算金额子表预算金额信息
							result[6] = getYusuanjineByKey(x[0]).toString();
							// 更新
							updateDetailYusuanjine(result, o, x);
							
							// 更新mb_bumenyusuanjichubiaodan0预算余额
							updateDetailYusuanyue(result, o, x);
							
						} catch (Exception e) {
							// Any exception from the detail read or either detail update lands
							// here; this includes the case where getYusuanjineByKey yields null,
							// because the toString call on it then throws.
							result[8] = "失败";
							result[9] = currentYear + "年" + currentSeason + "季度" + o[1] + "部门" + o[2] + "项目更新预算金额子表报错";
							return result;
						}
						
						// 更新预算金额子表日志信息
						try {
							// This runs after both detail updates, so result[6] holds the amount
							// read before them, result[7] the quarter figure added, and result[9]
							// the balance update SQL, which ran last.
							insertBmyslog(result, "mb_bumenyusuanjichubiaodan0-部门预算明细表子表", "sbumenyusuanjichubiaodanfield2");
						} catch (Exception e) {
							// A failed detail log insert also stops the run, after this row's
							// detail updates have already executed.
							result[8] = "失败";
							result[9] = currentYear + "年" + currentSeason + "季度" + o[1] + "部门" + o[2] + "项目更新预算金额子表插入日志报错";
							return result;
						}
						
						
						// 更新mb_bumenyusuanjichubiaodan预算金额主表
						try {
							// 获取存在的预算金额主表预算金额信息
							result[6] = getYusuanjineByDept(currentYear, o[1]).toString();
							// 更新
							updateMainYusuanjine(result, o, x);
							
							// 更新mb_bumenyusuanjichubiaodan预算余额
							updateMainYusuanyue(result, o, x);
							
						} catch (Exception e) {
							// Before the main updates, result[6] is re-read from the main table,
							// so the main log row records the department total before this
							// addition.
							result[8] = "失败";
							result[9] = currentYear + "年" + currentSeason + "部门" + o[2] + "项目更新预算金额主表插入日志报错";
							return result;
						}
						
						// 更新预算金额主表日志信息
						try {
							// The main updates and this log run once per detail row. A department
							// with three detail rows for one project therefore gets the quarter
							// figure added to its main row three times, with three main log rows.
							insertBmyslog(result, "mb_bumenyusuanjichubiaodan-部门预算明细表主表", "mbumenyusuanjichubiaodanfield2");
						} catch (Exception e) {
							result[8] = "失败";
							result[9] = currentYear + "年" + currentSeason + "部门" + o[2] + "项目更新预算金额子表插入日志报错";
							return result;
						}
					}
				}
				
			}
		}
		// Reached only when every row went through without error; callers get null, not the array,
		// on success.
		return null;
	}
	
	
	// 获取项目预算主表信息
	public List getBudgetInfo(){
	
		// Returns only rows for the current year, ordered by year, department id and then project
		// descending; each row's six columns feed the o array in budget().
		DataService dataService = (DataService) MFormContext
						.getService("DataService");
 
		StringBuffer sql = new StringBuffer();
		
		sql.append("select bd.mbmystzdfield0,bd.mbmystzdfield1Id,bd0.sbmystzdfield1,bd0.sbmystzdfield5,bd0.sbmystzdfield10,bd0.sbmystzdfield12 ");
		sql.append("from (select m_biz_id,mbmystzdfield0,mbmystzdfield1Id from mb_bmysbd group by mbmystzdfield0,mbmystzdfield1Id) bd ");
		sql.append("right join mb_bmysbd0 bd0 on bd0.r_biz_id=bd.m_biz_id ");
		sql.append("where bd.mbmystzdfield0 = ");
		sql.append("'" + currentYear + "' order by bd.mbmystzdfield0, bd.mbmystzdfield1Id, bd0.sbmystzdfield1 desc");
					
		return dataService.querySqlList(sql.toString(), null, null);
	}
	

	// 获取项目预算明细表信息
	public List getBudgetDetailInfo(Object dept, Object project){
		
		// Narrows detail rows to the current year, the given department and the given project;
		// single quotes in both values are doubled so they stay inside the SQL literals.
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		StringBuffer sql1 = new StringBuffer();
		
		sql1.append("select mxb0.m_uuid, mxb.mbumenyusuanjichubiaodanfield1, mxb.mbumenyusuanjichubiaodanfield0id, mxb0.sbumenyusuanjichubiaodanfield1, mxb0.sbumenyusuanjichubiaodanfield2 ");
		sql1.append("from mb_bumenyusuanjichubiaodan mxb ");
		sql1.append("right join mb_bumenyusuanjichubiaodan0 mxb0 on mxb0.r_biz_id = mxb.m_biz_id ");
		sql1.append("where 1 = 1 and mxb.mbumenyusuanjichubiaodanfield1 = " + "'" + currentYear + "' ");
		sql1.append("and mxb.mbumenyusuanjichubiaodanfield0id = " + "'" + String.valueOf(dept).replace("'", "''") + "' ");
		sql1.append("and mxb0.sbumenyusuanjichubiaodanfield1 = " + "'" + String.valueOf(project).replace("'", "''") + "' ");
		sql1.append("order by mxb.mbumenyusuanjichubiaodanfield1, mxb.mbumenyusuanjichubiaodanfield0id, mxb0.sbumenyusuanjichubiaodanfield1 desc");
			
		return dataService.querySqlList(sql1.toString(), null, null);
	}
	
	
	// 根据主键uuid获取预算金额子表预算金额
	public BigDecimal getYusuanjineByKey(Object o){
		// Reads one detail row's current amount by its uuid; the result is cast to BigDecimal, so
		// any other returned type fails with a ClassCastException.
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		return (BigDecimal) dataService.querySqlValue(
				"select sbumenyusuanjichubiaodanfield2 from mb_bumenyusuanjichubiaodan0 where m_uuid = '" + o + "'".toString(),
				null, null);
	}
	
	
	// 根据部门获取预算金额主表预算金额
	public BigDecimal getYusuanjineByDept(int year, Object o){
		// Reads the department's main-row amount for the given year; budget() calls this before
		// the main updates so the log records the prior total.
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		return (BigDecimal) dataService.querySqlValue(
				"select mbumenyusuanjichubiaodanfield2 from mb_bumenyusuanjichubiaodan where mbumenyusuanjichubiaodanfield1 = '" + year + "' and mbumenyusuanjichubiaodanfield0id = '" + o + "'".toString(),
				null, null);
	}
	
	
	// 更新预算金额子表的预算金额
	public String[] updateDetailYusuanjine(String[] result, Object[] o, Object[] x){
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		StringBuffer sql2 = new StringBuffer();
		
		// The quarter figure is spliced in as a quoted literal, which leaves the database to
		// convert it for the addition.
		sql2.append("update mb_bumenyusuanjichubiaodan0 set sbumenyusuanjichubiaodanfield2 = sbumenyusuanjichubiaodanfield2+'");
		// Quarter 2 adds o[3], quarter 3 adds o[4] and quarter 4 adds o[5]. For example, in
		// quarter 3 with o[4] = 500, a detail amount of 1000 becomes 1500 and result[7] becomes
		// "500".
		if("2".equals(currentSeason + "")){
			sql2.append(o[3] + "' ");
			result[7] = String.valueOf(o[3]);
		} else if("3".equals(currentSeason + "")){
			sql2.append(o[4] + "' ");
			result[7] = String.valueOf(o[4]);
		} else if("4".equals(currentSeason + "")){
			sql2.append(o[5] + "' ");
			result[7] = String.valueOf(o[5]);
		}
		sql2.append("where m_uuid='" + x[0] + "'".toString());
		// The statement is kept in result[9] with single quotes backslash-escaped, and
		// insertBmyslog stores it as the message.
		result[9] = sql2.toString().replace("'", "\\'");
		
		dataService.executeSql(sql2.toString(), null, null);
		
		return result;
	}
	
	
	// 更新预算金额子表的预算余额
	public String[] updateDetailYusuanyue(String[] result, Object[] o, Object[] x){
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		StringBuffer sql2 = new StringBuffer();
		
		// Uses the same quarter selection as updateDetailYusuanjine on the balance column of the
		// same detail row, so amount and balance rise by the same figure.
		sql2.append("update mb_bumenyusuanjichubiaodan0 set sbumenyusuanjichubiaodanfield4 = sbumenyusuanjichubiaodanfield4+'");
		if("2".equals(currentSeason + "")){
			sql2.append(o[3] + "' ");
			result[7] = String.valueOf(o[3]);
		} else if("3".equals(currentSeason + "")){
			sql2.append(o[4] + "' ");
			result[7] = String.valueOf(o[4]);
		} else if("4".equals(currentSeason + "")){
			sql2.append(o[5] + "' ");
			result[7] = String.valueOf(o[5]);
		}
		sql2.append("where m_uuid='" + x[0] + "'".toString());
		// Overwrites the amount-update SQL left in result[9]; this balance statement is what the
		// detail log row records.
		result[9] = sql2.toString().replace("'", "\\'");
		
		dataService.executeSql(sql2.toString(), null, null);
		
		return result;
	}
	
	
	// 更新预算金额主表的预算金额
	public String[] updateMainYusuanjine(String[] result, Object[] o, Object[] x){
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		StringBuffer sql2 = new StringBuffer();
		
		// Matches the main row by current year and department o[1] rather than by uuid, so every
		// main row matching both gets the addition.
		sql2.append("update mb_bumenyusuanjichubiaodan set mbumenyusuanjichubiaodanfield2 = mbumenyusuanjichubiaodanfield2+'");
		if("2".equals(currentSeason + "")){
			sql2.append(o[3] + "' ");
			result[7] = String.valueOf(o[3]);
		} else if("3".equals(currentSeason + "")){
			sql2.append(o[4] + "' ");
			result[7] = String.valueOf(o[4]);
		} else if("4".equals(currentSeason + "")){
			sql2.append(o[5] + "' ");
			result[7] = String.valueOf(o[5]);
		}
		sql2.append("where mbumenyusuanjichubiaodanfield1 = " + "'" + currentYear + "'" + " and mbumenyusuanjichubiaodanfield0id = " + "'" + o[1] + "'");
		result[9] = sql2.toString().replace("'", "\\'");
		
		dataService.executeSql(sql2.toString(), null, null);
		
		return result;
	}
	
	
	// 更新预算金额主表的预算余额
	public String[] updateMainYusuanyue(String[] result, Object[] o, Object[] x){
		DataService dataService = (DataService) MFormContext
						.getService("DataService");

		StringBuffer sql2 = new StringBuffer();
		
		// Balance counterpart of updateMainYusuanjine, with the same quarter selection and row
		// match.
		sql2.append("update mb_bumenyusuanjichubiaodan set mbumenyusuanjichubiaodanfield4 = mbumenyusuanjichubiaodanfield4+'");
		if("2".equals(currentSeason + "")){
			sql2.append(o[3] + "' ");
			result[7] = String.valueOf(o[3]);
		} else if("3".equals(currentSeason + "")){
			sql2.append(o[4] + "' ");
			result[7] = String.valueOf(o[4]);
		} else if("4".equals(currentSeason + "")){
			sql2.append(o[5] + "' ");
			result[7] = String.valueOf(o[5]);
		}
		sql2.append("where mbumenyusuanjichubiaodanfield1 = " + "'" + currentYear + "'" + " and mbumenyusuanjichubiaodanfield0id = " + "'" + o[1] + "'");
		// This main balance statement is the message the main log row stores.
		result[9] = sql2.toString().replace("'", "\\'");
		
		dataService.executeSql(sql2.toString(), null, null);
		
		return result;
	}
	
	
	// 插入日志表
	public void insertBmyslog(String[] result, String table, String field){
		DataService dataService = (DataService) MFormContext
						.getService("DataService");
		
		// Each log row gets a fresh timestamp here rather than the instance field's.
		Timestamp nowTime = new Timestamp(System.currentTimeMillis());
		
		StringBuffer sql3 = new StringBuffer();
		
		// Values are positional: id, table, field, year, quarter, department, project, prior
		// amount, added amount, status, message and time. The list must therefore match
		// mb_bmyslog's column order.
		sql3.append("insert into mb_bmyslog values(");
		sql3.append("'" + UUID.randomUUID().toString() + "'," );
		sql3.append("'" + table + "'," );
		sql3.append("'" + field + "'," );
		sql3.append("'" + currentYear + "'," );
		sql3.append("'" + currentSeason + "'," );
		sql3.append("'" + result[4] + "'," );
		// Quotes are doubled in the project and message to keep them inside their literals. The
		// message's quotes were already backslash-escaped, so each becomes a backslash followed by
		// two quotes.
		sql3.append("'" + String.valueOf(result[5]).replace("'", "''") + "'," );
		sql3.append("'" + result[6] + "'," );
		sql3.append("'" + result[7] + "'," );
		sql3.append("'成功'," );
		sql3.append("'" + String.valueOf(result[9]).replace("'", "''") + "'," );
		sql3.append("'" + nowTime + "'");
		sql3.append(")");
		
		dataService.executeSql(sql3.toString(), null, null);
	
	}
	
	
	/*
	 * 传入当前日期获得当前季度
	 */
	public static int getSeason(Date date) {
		int season = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);

		// Calendar.MONTH is zero-based; a May date, for example, gives MONTH 4 and season 2. Any
		// month outside the twelve cases leaves 0.
		switch (month) {

		// 第一季度
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH:
			season = 1;
			break;

		// 第二季度
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			season = 2;
			break;

		// 第三季度
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
			season = 3;
			break;

		// 第四季度
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER:
			season = 4;
			break;

		default:
			break;
		}
		return season;
	}
	
}

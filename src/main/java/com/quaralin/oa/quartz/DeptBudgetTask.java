/*
 * Runs the department budget job through the service looked up from MFormContext and records the
 * outcome as one mb_log row: a null result is logged as success with an empty detail, and any
 * other result as failure with entry 9 as the detail.
 */
package com.quaralin.oa.quartz;

import com.quaralin.oa.service.DeptBudgetService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.sql.Timestamp;
import java.util.UUID;

public class DeptBudgetTask {
	
	private static DeptBudgetService deptBudgetService =  (DeptBudgetService)MFormContext.getService("deptBudgetService");
	
	public void budget() throws Exception{
		String[] result=deptBudgetService.budget();
		insertLog(result);
	}
	
	public void insertLog(String[] result){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		Timestamp nowTime=new Timestamp(System.currentTimeMillis());
		StringBuffer sql4 = new StringBuffer();
		sql4.append("insert into mb_log values(");
		sql4.append("'"+UUID.randomUUID().toString()+"',");
	    sql4.append("'budget',");
	    sql4.append("'DeptBudgetServiceImpl',");
	    sql4.append("'"+(result==null ? "成功" : "失败")+"',");
	    // Single quotes are doubled so the detail stays inside its SQL string literal; a non-null
	    // result needs at least ten entries.
	    sql4.append("'"+(result==null ? "" : String.valueOf(result[9]).replace("'", "''"))+"',");
	    sql4.append("'"+nowTime+"'");
	    sql4.append(")");
	    dataService.executeSql(sql4.toString(), null, null);
	}
}

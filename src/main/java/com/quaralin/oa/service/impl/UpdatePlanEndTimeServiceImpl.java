/*
 * For each MB_MFORMFLOW028 row, copies into the parent's field45 the field21 value of the one
 * MB_MFORMFLOW0284 child whose field18 equals the parent's field10, then records the outcome in
 * mb_log. The update and the success log run inside one try. Any exception from either is printed
 * and answered with a failure row in mb_log. The method returns null in every case.
 */
package com.quaralin.oa.service.impl;

import com.quaralin.oa.service.UpdatePlanEndTimeService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * 监督评审计划修改
 * 
 *
 */
public class UpdatePlanEndTimeServiceImpl implements UpdatePlanEndTimeService {


	@Override
	public String[] updatePlanEndTime() {

		try{
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
		
			StringBuffer sql2 = new StringBuffer();
			sql2.append("update MB_MFORMFLOW028 a ");
			sql2.append("set a.MMFORMFLOW028FIELD45 = (select SMFORMFLOW028FIELD21 from (select n.r_biz_id,n.SMFORMFLOW028FIELD18,n.SMFORMFLOW028FIELD21 ");
			sql2.append("from MB_MFORMFLOW028 m ");
			sql2.append("right join MB_MFORMFLOW0284 n on n.r_biz_id = m.m_biz_id ");
			sql2.append("order by n.r_biz_id) t ");
			sql2.append("where a.m_biz_id = t.r_biz_id ");
			sql2.append("and a.MMFORMFLOW028FIELD10 = t.SMFORMFLOW028FIELD18) ");
			// Only parents with exactly one matching child are updated. With no match, field45
			// would be set to null; with several, the scalar subquery would return more than one
			// row.
			sql2.append("where (select count(*) from MB_MFORMFLOW0284 c ");
			sql2.append("where c.r_biz_id = a.m_biz_id and c.SMFORMFLOW028FIELD18 = a.MMFORMFLOW028FIELD10) = 1 ");

			dataService.executeSql(sql2.toString(),null, null);
			
			//添加日志表
			Timestamp nowTime = new Timestamp(System.currentTimeMillis());
			StringBuffer sql4 = new StringBuffer();
			// Positional insert of id, method name, class name, status, message and time, matching
			// mb_log's column order; the success row carries an empty message.
			sql4.append("insert into mb_log values(");
			sql4.append("'" + UUID.randomUUID().toString() + "'," );
			sql4.append("'updatePlanEndTime'," );
			sql4.append("'UpdatePlanEndTimeServiceImpl'," );
			sql4.append("'成功'," );
			sql4.append("''," );
			sql4.append("'" + nowTime + "'");
			sql4.append(")");
			dataService.executeSql(sql4.toString(),null, null);
		} catch (Exception e) {
			// If the failure log insert also fails, that exception is not caught and leaves the
			// method.
			e.printStackTrace();
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			
			//添加日志表
			Timestamp nowTime = new Timestamp(System.currentTimeMillis());
			StringBuffer sql4 = new StringBuffer();
			sql4.append("insert into mb_log values(");
			sql4.append("'" + UUID.randomUUID().toString() + "'," );
			sql4.append("'updatePlanEndTime'," );
			sql4.append("'UpdatePlanEndTimeServiceImpl'," );
			sql4.append("'失败'," );
			sql4.append("'updatePlanEndTime报错'," );
			sql4.append("'" + nowTime + "'");
			sql4.append(")");
			dataService.executeSql(sql4.toString(),null, null);
		}
		
		// Returns null both after success and after a logged failure, so callers learn the outcome
		// only from mb_log.
		return null;
	}

}

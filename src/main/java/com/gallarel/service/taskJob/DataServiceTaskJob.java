/*
 * Scheduled cleanup that removes mf_session rows whose EXPIRATION_TIME lies before the current
 * time, running the delete through the DataService from MFormContext.
 */
package com.gallarel.service.taskJob;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class DataServiceTaskJob {

	@Scheduled(cron = "0 30 0 * * ?") // 每天0点30分执行执行
	public void myTestWork() throws IOException, Exception {
		DataService ds = (DataService) MFormContext.getService("DataService");

		System.out.println(123);
		// A millisecond timestamp has three decimals, so dropping the dot yields milliseconds:
		// 12.345 becomes 12345.
		String sql = "delete from mf_session where EXPIRATION_TIME < (select REPLACE(unix_timestamp(current_timestamp(3)),'.',''))";
		ds.executeSql(sql, null, null);

	}

}

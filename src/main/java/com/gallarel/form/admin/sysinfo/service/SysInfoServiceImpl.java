/*
 * Reads and writes the skin column of the SysInfo row keyed by uuid, using the DataService looked
 * up from MFormContext. Values are embedded as quote-escaped SQL literals.
 */
package com.gallarel.form.admin.sysinfo.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SysInfoServiceImpl implements SysInfoService{

	@Override
	public String loadSkinInfo(String uuid) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return (String) dataService.queryValue("select skin from SysInfo where uuid = '"+escapeSqlLiteral(uuid)+"'", null);
	}

	@Override
	public void saveSkinInfo(String uuid, String skin) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// A null skin makes escapeSqlLiteral return null, and the string concatenation then stores
		// the text null inside the quotes.
		dataService.executeUpdate("update SysInfo set skin = '"+escapeSqlLiteral(skin)+"' where uuid = '"+escapeSqlLiteral(uuid)+"'", null);
	}

	// Doubles single quotes so the value cannot leave its SQL string literal
	private String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}

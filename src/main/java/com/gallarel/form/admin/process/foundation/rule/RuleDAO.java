/*
 * Picks the IRuleStore implementation from the database type code in MFSystemProperties. Code 1
 * gives the Oracle store, 2 DB2, 3 Sybase, 4 SQL Server and 5 PointBase; any other code also gives
 * Sybase. Each call builds a fresh instance by reflection and saves it in a static field. If
 * creation fails, the error is logged and the previously saved store is returned, which is null if
 * none was ever created.
 */
package com.gallarel.form.admin.process.foundation.rule;

import com.gallarel.engine.foundation.config.MFSystemProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleDAO {
	
	private static final Log log = LogFactory.getLog("MatrixSQL");

	/**
	 * Holds the most recently created store; it is overwritten on every successful call.
	 */
	private static IRuleStore store;
	
	public static IRuleStore getIRuleStore() {
		
		String clazz = "";
		if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 1) {
			clazz = "com.gallarel.form.admin.process.foundation.rule.OracleRuleStore";
		} else if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 2) {
			clazz = "com.gallarel.form.admin.process.foundation.rule.DB2RuleStore";
		} else if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 4) {
			clazz = "com.gallarel.form.admin.process.foundation.rule.SQLServerRuleStore";
		} else if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 5) {
			clazz = "com.gallarel.form.admin.process.foundation.rule.PointBaseRuleStore";
		} else if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 3) {
			clazz = "com.gallarel.form.admin.process.foundation.rule.SybaseRuleStore";
		} else {
			clazz = "com.gallarel.form.admin.process.foundation.rule.SybaseRuleStore";
		}
		try {
			log.info("Initializing RuleStore: " + clazz);
			// Reflection needs a public no-argument constructor, which each store class declares.
			store = (IRuleStore)Class.forName(clazz).newInstance();
		} catch (Exception e) {
			log.error("*******Failed to initialize RuleStore (" + clazz + ") ",e);
		}
		return store;
	}
	
}

/*
 * Runs native SQL count queries on the WF_CALENDAR table, through the session inherited from
 * BaseDao, to tell whether a calendar id or name is already taken. Each method binds positional
 * parameters, reads the single count value and returns true when it is above zero.
 */
package com.gallarel.form.admin.calendar.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.springframework.stereotype.Repository;

@SuppressWarnings({ "serial", "unchecked" })
@Repository
public class BusinessCalendarDao extends BaseDao {

	private static final Log log = LogFactory.getLog("MatrixLogic");

	/**
	 * 判断日历名称是否存在(可排除指定的日历id)
	 */
	public boolean isExistCalendarName(String calendarId, String calendarName) throws
			Exception {
		if (log.isDebugEnabled()) {
			log.debug("is exist calendar id calendarId#" +
					calendarId);
		}
		String hql = null;
		List params = new ArrayList();
		params.add(0,calendarName);
		StringBuffer hqlBuf = new StringBuffer();
		hqlBuf.append(" SELECT COUNT(calen.CALENDAR_ID) FROM WF_CALENDAR calen WHERE calen.NAME=? ");
		
		// A non-blank id adds parameter 1 and leaves that calendar's own row out of the count, so
		// a calendar that keeps its current name counts 0 and returns false.
		if(calendarId!=null && calendarId.trim().length()>0){
			hqlBuf.append(" AND calen.CALENDAR_ID!=? ");
			params.add(calendarId);
		}
		
		hql = hqlBuf.toString();
		// createSQLQuery runs the text as database SQL, so the names are table columns, not entity
		// properties.
		Query query = getSession().createSQLQuery(hql);
		for (int i = 0; i < params.size(); i++) {
			query.setParameter(i, params.get(i));
		}
		Object countObj = query.uniqueResult();
		// The count is parsed from its text because the numeric type a native COUNT returns
		// depends on the database driver.
		int count = Integer.parseInt(countObj.toString());
		System.out.println("have-----" + countObj.toString());
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 判断日历id是否存在
	 */
	public boolean isExistCalendarId(String calendarId) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("is exist calendar id calendarId#" +
					calendarId);
		}
		String hql = null;
		hql = "SELECT COUNT(calen.CALENDAR_ID) FROM WF_CALENDAR calen WHERE calen.CALENDAR_ID=? ";
		Query query = getSession().createSQLQuery(hql);
		query.setParameter(0, calendarId);
		Object countObj = query.uniqueResult();
		int count = Integer.parseInt(countObj.toString());
		System.out.println("have-----" + countObj.toString());
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * DB2 implementation of the paged rule query; every other store operation comes from
 * AbstractRuleStore. queryRules builds a nested SELECT in which DB2's rownumber() OVER(...)
 * numbers the WF_TMPL_RULE rows that match the filter. The outer query keeps the numbers from
 * start through start + count - 1. A second query counts all matching rows with the same WHERE
 * clause, and both results go into a BasicPage. JDBC failures are logged and rethrown as the
 * unchecked RuleException; the caller's Connection is left open.
 */
package com.gallarel.form.admin.process.foundation.rule;

import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.form.admin.process.model.Rule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description:DB2版本的RuleStore
 */
public class DB2RuleStore extends AbstractRuleStore {

	/**
	 * Shares the "MatrixLogic" log category with the Oracle store.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");

	public DB2RuleStore() {
		super();
	}

	@Override
	public Page queryRules(String filter, String sortFilter, int start, int count, Connection conn) throws RuleException {
		if (log.isDebugEnabled()) {
			log.debug("Query rules. filter is:" + filter + " ,sortFilter is: " + sortFilter + " ,start is:" + start
					+ " ,count is:" + count);
		}
		// A start of 0 passes this check; only negative values are rejected.
		if (start < 0) {
			throw new RuleException("start number must not < 0");
		}

		// A count of zero or less is rejected before any SQL is built.
		if (count <= 0) {
			throw new RuleException("count number must not <= 0");
		}

		int i = 0; // the index of parameters
		List rules = new ArrayList(); // rules list
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement stmtSize = null;
		ResultSet rsSize = null;

		try {
			StringBuffer infoSQL = new StringBuffer();
			StringBuffer whereFilter = new StringBuffer(); // user defined filter
			// string

			infoSQL.append(" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE FROM ");
			infoSQL.append(" ( ");
			// sortFilter goes inside OVER(...), so it must be a complete ORDER BY clause. A null
			// or blank value leaves OVER() empty and the numbering order unspecified.
			String overOrder = ((sortFilter != null) && (!(sortFilter.trim().length() == 0))) ? sortFilter : "";
			infoSQL.append(" SELECT tempRule.M_ID,tempRule.M_NAME,tempRule.M_DESC,tempRule.M_PROCESS_ID,M_TYPE , " + "rownumber() OVER(" + overOrder + ") AS ROW_NEXT FROM WF_TMPL_RULE ");
			infoSQL.append(" tempRule ");

			// filter is appended as raw SQL after WHERE, so it must be a bare condition. A null or
			// blank filter means no WHERE clause. The same text is reused by the count query
			// below, so page rows and total stay consistent.
			if ((filter != null) && (!(filter.trim().length() == 0))) {
				whereFilter.append(" WHERE ");
				whereFilter.append(filter);
			}
			infoSQL.append(whereFilter);

			// The sort text is also appended to the inner SELECT after its WHERE clause.
			if ((sortFilter != null) && (!(sortFilter.trim().length() == 0))) {
				infoSQL.append(" " + sortFilter);
			}

			// ROW_NEXT values begin 1 instand of 0
			infoSQL.append(") AS RULE2 WHERE ROW_NEXT BETWEEN ? and ? ORDER BY ROW_NEXT ");

			i = 0;
			stmt = conn.prepareStatement(infoSQL.toString());
			// The bounds are inclusive. For example, start 11 with count 10 binds 11 and 20,
			// returning up to ten rows.
			stmt.setInt(++i, start);
			stmt.setInt(++i, start + count - 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Rule rule = new Rule();
				i = 0;

				// Columns are read by position, so this order must match the outer SELECT list
				// M_ID, M_NAME, M_DESC, M_PROCESS_ID, M_TYPE.
				String ruleId = rs.getString(++i);
				String ruleName = rs.getString(++i);
				String ruleDesc = rs.getString(++i);
				String processId = rs.getString(++i);
				int type = rs.getInt(++i);

				rule.setId(ruleId);
				rule.setName(ruleName);
				rule.setDesc(ruleDesc);
				rule.setProcessId(processId);
				rule.setType(type);

				rules.add(rule);
			}// end of while of info SQL

			// The total ignores paging and sorting and uses only the WHERE text.
			StringBuffer sqlSize = new StringBuffer();
			sqlSize.append(" SELECT COUNT(*) FROM WF_TMPL_RULE ");
			sqlSize.append(whereFilter.toString());

			stmtSize = conn.prepareStatement(sqlSize.toString());
			rsSize = stmtSize.executeQuery();
			// COUNT(*) without GROUP BY always yields exactly one row, so next() is called once
			// without checking.
			rsSize.next();
			int totalSize = rsSize.getInt(1);
			return new BasicPage(rules, start, count, totalSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Query rules. filter is:" + filter + " ,sortFilter is: " + sortFilter + " ,start is:" + start
					+ " ,count is:" + count, e);
			throw new RuleException("Unable to Query rules. filter is:" + filter + " ,sortFilter is: " + sortFilter + " ,start is:"
					+ start + " ,count is:" + count);
		} finally {
			// Closing happens in order. If any close throws, the remaining resources stay open,
			// and the RuleException raised here replaces the method's return value or pending
			// exception.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (rsSize != null)
					rsSize.close();
				if (stmtSize != null)
					stmtSize.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

}

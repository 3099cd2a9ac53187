/*
 * Stores workflow rules and their ordered rule items in the WF_TMPL_RULE and WF_TMPL_RULE_ITEM
 * tables through plain JDBC, and also lists a process's data fields. Every method works on a
 * Connection supplied by the caller and never commits or rolls back, so transaction boundaries
 * belong to the caller. Each method prepares its own statements, maps rows onto Rule, RuleItem or
 * DataField objects, and closes what it opened in a finally block. SQL failures are logged and
 * rethrown as RuleException. Rule items keep their order through M_INDEX, which create, move up
 * and move down maintain.
 */
package com.gallarel.form.admin.process.foundation.rule;

import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.engine.foundation.domain.DataField;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the rule store with hand-built SQL; the class keeps no per-call state besides the
 * static logger, so everything a method needs comes from its arguments.
 */
public abstract class AbstractRuleStore implements IRuleStore {

	/**
	 * Shared by every method here and registered under a fixed category name rather than the class
	 * name, so logging configuration must target that category.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");

	/**
	 * Returns one page of rules plus the count of all rows matching the filter. filter is raw SQL
	 * placed after WHERE and sortFilter is raw SQL appended as is, so sortFilter must carry its
	 * own ORDER BY keyword and leading space. Rows are read and skipped in Java rather than
	 * limited in SQL.
	 */
	@Override
	public Page queryRules(String filter, String sortFilter, int start, int count, Connection conn)
			throws RuleException {
		Page summaries = null;

		if (log.isDebugEnabled()) {
			log.debug("Query rules. filter is:" + filter + " ,sortFilter is: "
					+ sortFilter + " ,start is:" + start + " ,count is:" + count);
		}

		// A negative start or a count of zero or less is rejected before any SQL runs.
		if (start < 0) {
			throw new RuleException("start number must not < 0");
		}

		if (count <= 0) {
			throw new RuleException("count number must not <= 0");
		}

		List rules = new ArrayList();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		PreparedStatement stmtSize = null;
		ResultSet rsSize = null;

		try {
			StringBuffer infoSQL = new StringBuffer();
			StringBuffer whereFilter = new StringBuffer();

			infoSQL.append(" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE FROM WF_TMPL_RULE ");
			// A null or blank filter leaves whereFilter empty, so every rule is selected; the same
			// whereFilter feeds the count query below, so both queries cover the same rows.
			if ((filter != null) && (filter.trim().length() != 0)) {
				whereFilter.append(" WHERE ");
				whereFilter.append(filter);
			}

			infoSQL.append(whereFilter);
			if ((sortFilter != null) && (sortFilter.trim().length() != 0)) {
				infoSQL.append(sortFilter);
			}

			stmt = conn.prepareStatement(infoSQL.toString());
			rs = stmt.executeQuery();

			// index counts rows from 1; rows below start are skipped, rows below start+count are
			// kept, and the loop stops at the first row past that. E.g. start=3, count=2 skips
			// rows 1 and 2, keeps rows 3 and 4, and stops at row 5 without reading further.
			int index = 0;
			while (rs.next()) {
				index++;
				if (index < start) {
					continue;
				}

				if (index < start + count) {
					Rule rule = new Rule();
					// Columns are read by position with a pre-incremented counter, so this order
					// must match the SELECT list: id, name, desc, process id, type. M_VALUE is not
					// selected, so listed rules carry no value.
					int i = 0;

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
				} else {
					break;
				}

			}

			// The count ignores sortFilter and paging, so totalSize is the number of all matching
			// rules, not the size of this page.
			StringBuffer sqlSize = new StringBuffer();
			sqlSize.append(" SELECT COUNT(*) FROM WF_TMPL_RULE ");
			sqlSize.append(whereFilter.toString());
			stmtSize = conn.prepareStatement(sqlSize.toString());
			rsSize = stmtSize.executeQuery();

			// COUNT(*) without GROUP BY always yields exactly one row, so the result of next() is
			// not checked.
			rsSize.next();
			int totalSize = rsSize.getInt(1);

			// BasicPage receives the requested start and count, not the number of rules actually
			// collected, which can be fewer on the last page.
			summaries = new BasicPage(rules, start, count, totalSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Query rules. filter is:" + filter + " ,sortFilter is: "
					+ sortFilter + " ,start is:" + start + " ,count is:" + count, e);

			throw new RuleException("Unable to Query rules. filter is:" + filter
					+ " ,sortFilter is: " + sortFilter + " ,start is:" + start
					+ " ,count is:" + count);
		} finally {
			// Close failures also surface as RuleException; because this throw sits in finally, it
			// replaces any RuleException already propagating from the catch block.
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (rsSize != null) {
					rsSize.close();
				}

				if (stmtSize != null) {
					stmtSize.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}

		return summaries;
	}

	/**
	 * Runs the same query as the paged variant but returns every matching rule, with no count
	 * query; no match gives an empty list, and the raw-SQL rules for filter and sortFilter are the
	 * same.
	 */
	@Override
	public List queryRules(String filter, String sortFilter, Connection conn) throws RuleException {
		if (log.isDebugEnabled()) {
			log.debug("Query rules. filter is:" + filter + " ,sortFilter is: "
					+ sortFilter);
		}

		List rules = new ArrayList();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		PreparedStatement stmtSize = null;
		ResultSet rsSize = null;

		try {
			StringBuffer infoSQL = new StringBuffer();
			StringBuffer whereFilter = new StringBuffer();

			infoSQL.append(" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE FROM WF_TMPL_RULE ");
			if ((filter != null) && (filter.trim().length() != 0)) {
				whereFilter.append(" WHERE ");
				whereFilter.append(filter);
			}

			infoSQL.append(whereFilter);
			if ((sortFilter != null) && (sortFilter.trim().length() != 0)) {
				infoSQL.append(sortFilter);
			}

			stmt = conn.prepareStatement(infoSQL.toString());
			rs = stmt.executeQuery();

			// Each row becomes a Rule with id, name, desc, process id and type; M_VALUE is not
			// loaded here either.
			while (rs.next()) {
				Rule rule = new Rule();
				int i = 0;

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
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Query rules. filter is:" + filter + " ,sortFilter is: "
					+ sortFilter, e);

			throw new RuleException("Unable to Query rules. filter is:" + filter
					+ " ,sortFilter is: " + sortFilter);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (rsSize != null) {
					rsSize.close();
				}

				if (stmtSize != null) {
					stmtSize.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}

		return rules;
	}

	/**
	 * Inserts one rule with all six columns taken from the object; the caller supplies the id,
	 * since no key is generated here. A null rule is ignored without error.
	 */
	@Override
	public void createRule(Rule rule, Connection conn) throws RuleException {
		if (rule == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Create rule of process . rule's id: " + rule.getId()
					+ " , rule's name: " + rule.getName());
		}

		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();

			sql.append(" INSERT INTO WF_TMPL_RULE(M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE,M_VALUE) VALUES(?,?,?,?,?,?) ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, rule.getId());
			stmt.setString(2, rule.getName());
			stmt.setString(3, rule.getDesc());
			stmt.setString(4, rule.getProcessId());
			stmt.setInt(5, rule.getType());
			stmt.setString(6, rule.getValue());

			stmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Create rule of process . rule's id: " + rule.getId()
					+ " , rule's name: " + rule.getName(), e);
			throw new RuleException("Unable to Create rule of process . rule's id: "
					+ rule.getId() + " , rule's name: " + rule.getName());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Loads a rule with its value by id. A null or blank id returns null, but an id with no
	 * matching row returns the new empty Rule created below, so a null check cannot detect
	 * absence. If several rows matched, the last one's fields would remain.
	 */
	@Override
	public Rule getRuleById(String ruleId, Connection conn) throws RuleException {
		if ((ruleId == null) || (ruleId.trim().length() == 0)) {
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Get rule by rule id. rule's id: " + ruleId);
		}

		Rule rule = new Rule();
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();

			sql.append(" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE,M_VALUE FROM WF_TMPL_RULE WHERE M_ID=? ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ruleId);

			// This ResultSet is not closed explicitly; under JDBC rules it is closed with its
			// statement in the finally block.
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				rule.setId(rs.getString(1));
				rule.setName(rs.getString(2));
				rule.setDesc(rs.getString(3));
				rule.setProcessId(rs.getString(4));
				rule.setType(rs.getInt(5));
				rule.setValue(rs.getString(6));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Get rule by rule id . rule's id: " + ruleId, e);
			throw new RuleException(
					"Unable to Get rule by rule id . rule's id: " + ruleId);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return rule;
	}

	/**
	 * Finds the rule named name in the same process as rule releRuleId: the innermost subquery
	 * gets that rule's process id, the middle one the id of the named rule in that process, and
	 * the outer query loads it. No match returns an empty Rule; a blank releRuleId returns null,
	 * while name is not checked.
	 */
	@Override
	public Rule getRuleByReleIdAndName(String releRuleId, String name, Connection conn) throws RuleException {
		if ((releRuleId == null) || (releRuleId.trim().length() == 0)) {
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Get rule by rele rule id and name. rule's id: " + releRuleId
					+ ", rule's name:" + name);
		}

		Rule rule = new Rule();
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			// M_TYPE is absent from this SELECT, so the returned rule's type is left unset; the
			// positions 1 to 5 read below follow this list.
			sql.append(" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_VALUE FROM WF_TMPL_RULE WHERE M_ID= ");
			sql.append(" (SELECT M_ID FROM WF_TMPL_RULE WHERE M_NAME=? AND M_PROCESS_ID= ");
			sql.append(" (SELECT M_PROCESS_ID FROM WF_TMPL_RULE WHERE M_ID=? )) ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, name);
			stmt.setString(2, releRuleId);

			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				rule.setId(rs.getString(1));
				rule.setName(rs.getString(2));
				rule.setDesc(rs.getString(3));
				rule.setProcessId(rs.getString(4));
				rule.setValue(rs.getString(5));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Get by rele rule id and name. rule's id: " + releRuleId
					+ ", rule's name:" + name, e);
			throw new RuleException("Unable to Get by rele rule id and name. rule's id: "
					+ releRuleId + ", rule's name:" + name);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return rule;
	}

	/**
	 * Overwrites name, desc, process id, type and value of the row whose M_ID equals rule.getId().
	 * A null rule does nothing, and an id with no row updates nothing without error, since the
	 * update count is not checked.
	 */
	@Override
	public void updateRule(Rule rule, Connection conn) throws RuleException {
		if (rule == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Update rule of process . rule's id: " + rule.getId()
					+ " , rule's name: " + rule.getName());
		}

		PreparedStatement stmt = null;

		try {
			StringBuffer sql = new StringBuffer();

			sql.append(" UPDATE WF_TMPL_RULE SET M_NAME=?,M_DESC=?,M_PROCESS_ID=?,M_TYPE=?,M_VALUE=? WHERE M_ID=? ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, rule.getName());
			stmt.setString(2, rule.getDesc());
			stmt.setString(3, rule.getProcessId());
			stmt.setInt(4, rule.getType());
			stmt.setString(5, rule.getValue());
			stmt.setString(6, rule.getId());

			stmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Update rule of process . rule's id: " + rule.getId()
					+ " , rule's name: " + rule.getName(), e);
			throw new RuleException("Unable to Update rule of process . rule's id: "
					+ rule.getId() + " , rule's name: " + rule.getName());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Deletes the listed rules after first deleting all their items, so no WF_TMPL_RULE_ITEM row
	 * keeps the M_RULE_ID of a removed rule. Both deletes run on the caller's connection without a
	 * commit, so whether a failure between them leaves items gone but rules intact depends on the
	 * caller's transaction.
	 */
	@Override
	public void deleteRule(List ruleIds, Connection conn) throws RuleException {
		if ((ruleIds == null) || (ruleIds.size() == 0)) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Delete rules of process . rule's ids: " + ruleIds.toString());
		}

		PreparedStatement stmt = null;
		try {
			deleteRuleItemOfRule(ruleIds, conn);

			StringBuffer sql = new StringBuffer();

			sql.append(" DELETE FROM WF_TMPL_RULE ");
			// One placeholder per id, joined by OR; e.g. three ids give WHERE M_ID=? OR M_ID=? OR
			// M_ID=?. The list must not change between this loop and the binding loop, or
			// placeholders and bound values would differ in number.
			int k = ruleIds.size();
			for (int i = 0; i < k; i++) {
				if (i == 0) {
					sql.append(" WHERE M_ID=? ");
				} else {
					sql.append(" OR M_ID=? ");
				}
			}

			stmt = conn.prepareStatement(sql.toString());

			int j = 0;
			// Each element is bound through toString(), so any object whose string form is a rule
			// id works; a null element throws NullPointerException here, which the SQLException
			// handler does not catch.
			for (Iterator it = ruleIds.iterator(); it.hasNext();) {
				String ruleId = it.next().toString();
				j++;
				stmt.setString(j, ruleId);
			}

			stmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Delete rules of process . rule's ids: " + ruleIds.toString(), e);
			throw new RuleException("Unable to Delete rules of process . rule's ids: "
					+ ruleIds.toString());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Removes every item whose M_RULE_ID is in the list, with the same OR-chained placeholders as
	 * deleteRule; it is called only from deleteRule, before the rules themselves are deleted.
	 */
	private void deleteRuleItemOfRule(List ruleIds, Connection conn) throws RuleException {
		if ((ruleIds == null) || (ruleIds.size() == 0)) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Delete rule item of rule . rule's ids: " + ruleIds.toString());
		}

		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();

			sql.append(" DELETE FROM WF_TMPL_RULE_ITEM ");
			int k = ruleIds.size();
			for (int i = 0; i < k; i++) {
				if (i == 0) {
					sql.append(" WHERE M_RULE_ID=? ");
				} else {
					sql.append(" OR M_RULE_ID=? ");
				}
			}

			stmt = conn.prepareStatement(sql.toString());

			int j = 0;
			for (Iterator it = ruleIds.iterator(); it.hasNext();) {
				String ruleId = it.next().toString();
				j++;
				stmt.setString(j, ruleId);
			}

			stmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Delete rule item of rule . rule's ids: "
					+ ruleIds.toString(), e);
			throw new RuleException("Unable to Delete rule item of rule . rule's ids: "
					+ ruleIds.toString());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Tells whether a rule with this name already exists in the process. A non-blank ruleId
	 * excludes that rule, so a rule keeping its own name is not counted; e.g. name A, process P
	 * and id 7 count rules named A in P other than 7. A null or blank name returns false without
	 * querying.
	 */
	@Override
	public boolean isExistRule(String ruleName, String processDID, String ruleId, Connection conn)
			throws RuleException {
		if ((ruleName == null) || (ruleName.trim().length() == 0)) {
			return false;
		}

		if (log.isDebugEnabled()) {
			log.debug("Count rule . rule's name: " + ruleName + " rule's processId: "
					+ processDID + " rule's id: " + ruleId);
		}

		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();

			sql.append(" SELECT COUNT(*) FROM WF_TMPL_RULE WHERE M_NAME=? AND M_PROCESS_ID=? ");
			// The extra condition and its third binding are added under the same test, keeping
			// placeholders and bindings in step.
			if ((ruleId != null) && (ruleId.trim().length() > 0)) {
				sql.append(" AND M_ID!=? ");
			}

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ruleName);
			stmt.setString(2, processDID);
			if ((ruleId != null) && (ruleId.trim().length() > 0)) {
				stmt.setString(3, ruleId);
			}

			ResultSet rs = stmt.executeQuery();

			int count = 0;

			// COUNT(*) gives a single row; the loop copies it, and any value above zero means a
			// matching rule exists.
			while (rs.next()) {
				count = rs.getInt(1);
			}

			// Returning here still runs the finally block, which closes the statement.
			if (count > 0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Count rule . rule's name: " + ruleName
					+ " rule's processId: " + processDID + " rule's id: " + ruleId,
					e);
			throw new RuleException("Unable to Count rule . rule's name: " + ruleName
					+ " rule's processId: " + processDID + " rule's id: " + ruleId);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Returns a rule's items sorted by M_INDEX ascending, the order that create, move up and move
	 * down maintain. A null or blank id returns null; a rule with no items gives an empty list.
	 */
	@Override
	public List getRuleItemsByRuleId(String ruleId, Connection conn) throws RuleException {
		if ((ruleId == null) || (ruleId.trim().length() == 0)) {
			return null;
		}

		List ruleItems = new ArrayList();

		if (log.isDebugEnabled()) {
			log.debug("Get rule items by rule's id: " + ruleId);
		}

		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();

			sql.append(
					" SELECT M_ITEM_ID,M_LOGIC_TYPE,M_CONDITION,M_RESULT,M_INDEX FROM WF_TMPL_RULE_ITEM WHERE M_RULE_ID=? ORDER BY M_INDEX ASC");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ruleId);

			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				int i = 0;
				RuleItem ruleItem = new RuleItem();
				ruleItem.setItemId(rs.getString(++i));
				ruleItem.setLogicType(rs.getInt(++i));
				ruleItem.setCondition(rs.getString(++i));
				// M_RESULT is stored as an int: 1 maps to true and any other value to false,
				// matching the 1/0 written by createRuleItem and updateRuleItem.
				ruleItem.setResult(rs.getInt(++i) == 1);
				ruleItem.setIndex(rs.getInt(++i));
				// The rule id comes from the argument, not from a column, since the query already
				// filters on it.
				ruleItem.setRuleId(ruleId);

				ruleItems.add(ruleItem);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to Get rule items by rule's id: " + ruleId, e);
			throw new RuleException(
					"Unable to Get rule items by rule's id: " + ruleId);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return ruleItems;
	}

	/**
	 * Appends a new item to a rule. The item's own index is ignored: its position comes from the
	 * rule's current last item, found by selecting the row with the rule's maximum M_INDEX.
	 */
	@Override
	public void createRuleItem(RuleItem ruleItem, Connection conn) throws RuleException {
		if (ruleItem == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Create new RuleItem ruleItem's itemId: #" + ruleItem.getRuleId());
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(
					" SELECT M_INDEX,M_ITEM_ID,M_LOGIC_TYPE FROM WF_TMPL_RULE_ITEM WHERE M_RULE_ID=? AND M_INDEX=(SELECT MAX(M_INDEX) FROM WF_TMPL_RULE_ITEM WHERE M_RULE_ID=? )");

			stmt.setString(1, ruleItem.getRuleId());
			stmt.setString(2, ruleItem.getRuleId());

			// Defaults for a rule with no items: index 0 and type -1 make the new item's index 1
			// below. If several items share the maximum index, the last row read wins.
			int index = 0;
			int maxItemType = -1;
			String maxItemId = null;

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = rs.getInt(1);
				maxItemId = rs.getString(2);
				maxItemType = rs.getInt(3);
			}
			// The select statement is closed before the variable is reused for the insert, so it
			// is not left open; closing it also closes rs.
			stmt.close();

			StringBuffer sql = new StringBuffer();
			sql.append(" INSERT INTO WF_TMPL_RULE_ITEM");
			sql.append("(M_ITEM_ID,M_LOGIC_TYPE,M_CONDITION,M_RESULT,M_INDEX,M_RULE_ID) ");
			sql.append(" VALUES(?,?,?,?,?,?)");

			stmt = conn.prepareStatement(sql.toString());
			int i = 0;
			stmt.setString(++i, ruleItem.getItemId());
			stmt.setInt(++i, ruleItem.getLogicType());
			stmt.setString(++i, ruleItem.getCondition());
			stmt.setInt(++i, ruleItem.isResult() ? 1 : 0);
			// a last item of logic type 3 stays last: the new item takes its index and it moves one down
			if (maxItemType == 3) {
				stmt.setInt(++i, index);
			} else {
				stmt.setInt(++i, index + 1);
			}

			stmt.setString(++i, ruleItem.getRuleId());

			stmt.executeUpdate();

			// The shift runs only when the last item had type 3 and a non-blank id; the insert
			// statement is closed first so the variable can hold the update.
			if ((maxItemType == 3) && (maxItemId != null) && (maxItemId.trim().length() > 0)) {
				stmt.close();
				StringBuffer updateSql = new StringBuffer();
				updateSql.append(" UPDATE WF_TMPL_RULE_ITEM SET M_INDEX=? WHERE M_ITEM_ID=? ");

				stmt = conn.prepareStatement(updateSql.toString());
				stmt.setInt(1, index + 1);
				stmt.setString(2, maxItemId);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to create new RuleItem ruleItem's itemId #"
					+ ruleItem.getItemId(), e);

			throw new RuleException("Unable to create new RuleItem ruleItem's itemId #"
					+ ruleItem.getItemId());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Overwrites every column of the item by its item id, including M_INDEX and M_RULE_ID, so
	 * callers must pass the current index and rule id or the item is moved or attached to another
	 * rule.
	 */
	@Override
	public void updateRuleItem(RuleItem ruleItem, Connection conn) throws RuleException {
		if (ruleItem == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug(
					"Update RuleItem ruleItem's itemId: #" + ruleItem.getRuleId());
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(
					" UPDATE WF_TMPL_RULE_ITEM SET M_LOGIC_TYPE=?,M_CONDITION=?,M_RESULT=?,M_INDEX=?,M_RULE_ID=? ");
			sql.append(" WHERE M_ITEM_ID=? ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, ruleItem.getLogicType());
			stmt.setString(2, ruleItem.getCondition());
			stmt.setInt(3, ruleItem.isResult() ? 1 : 0);
			stmt.setInt(4, ruleItem.getIndex());
			stmt.setString(5, ruleItem.getRuleId());
			stmt.setString(6, ruleItem.getItemId());

			stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to update RuleItem ruleItem's itemId #"
					+ ruleItem.getItemId(), e);
			throw new RuleException("Unable to update RuleItem ruleItem's itemId #"
					+ ruleItem.getItemId());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Deletes one item by id; a null or blank id does nothing. The remaining items keep their
	 * indexes, so gaps can appear, which the MAX and MIN based neighbour queries in the move
	 * methods step over.
	 */
	@Override
	public void deleteRuleItem(String ruleItemId, Connection conn) throws RuleException {
		if ((ruleItemId == null) || (ruleItemId.trim().length() == 0)) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Delete RuleItem ruleItem's itemId: #" + ruleItemId);
		}

		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM WF_TMPL_RULE_ITEM ");
			sql.append(" WHERE M_ITEM_ID=? ");

			stmt = conn.prepareStatement(sql.toString());

			stmt.setString(1, ruleItemId);

			stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to delete RuleItem ruleItem's itemId #" + ruleItemId,
					e);
			throw new RuleException(
					"Unable to delete RuleItem ruleItem's itemId #" + ruleItemId);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Swaps an item with its nearest predecessor in the same rule, found as the item with the
	 * largest M_INDEX below this one, so gaps left by deletes are skipped. Both index and logic
	 * type are swapped, so the logic type stays with the position while condition and result move
	 * with the item.
	 */
	@Override
	public void moveUpRuleItem(String ruleItemId, Connection conn) throws RuleException {
		if (log.isDebugEnabled()) {
			log.debug("MoveUp the ruleItem. ruleItemId: " + ruleItemId);
		}

		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		PreparedStatement stmt4 = null;

		ResultSet rs = null;
		ResultSet rs2 = null;
		try {
			StringBuffer sql1 = new StringBuffer();
			sql1.append(" SELECT M_INDEX,M_RULE_ID,M_LOGIC_TYPE FROM WF_TMPL_RULE_ITEM WHERE M_ITEM_ID=? ");
			stmt = conn.prepareStatement(sql1.toString());
			stmt.setString(1, ruleItemId);
			rs = stmt.executeQuery();

			int index = 0;
			String ruleId = null;
			int type = 0;
			// An unknown ruleItemId leaves ruleId null; the neighbour query then compares
			// M_RULE_ID with NULL, which matches nothing in SQL, and the method returns without
			// change.
			while (rs.next()) {
				index = rs.getInt(1);
				ruleId = rs.getString(2);
				type = rs.getInt(3);
			}

			StringBuffer sql2 = new StringBuffer();
			sql2.append(" SELECT M_ITEM_ID,M_INDEX,M_LOGIC_TYPE FROM WF_TMPL_RULE_ITEM ");
			sql2.append(
					" WHERE M_RULE_ID=? AND M_INDEX=(SELECT MAX(M_INDEX) FROM WF_TMPL_RULE_ITEM WHERE M_RULE_ID=?  AND M_INDEX<? ) ");
			stmt2 = conn.prepareStatement(sql2.toString());
			stmt2.setString(1, ruleId);
			stmt2.setString(2, ruleId);
			stmt2.setInt(3, index);

			rs2 = stmt2.executeQuery();

			String ruleItemId2 = null;
			int index2 = 0;
			int type2 = 0;
			while (rs2.next()) {
				ruleItemId2 = rs2.getString(1);
				index2 = rs2.getInt(2);
				type2 = rs2.getInt(3);
			}

			// No predecessor means the item is already first; nothing is updated, and the finally
			// block still closes the statements.
			if (ruleItemId2 == null) {
				return;
			}

			// E.g. item X at index 2 with type 1 and predecessor Y at index 1 with type 3: after
			// both updates X is at 1 with type 3 and Y at 2 with type 1. The same SQL text is
			// prepared twice, once per row.
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE WF_TMPL_RULE_ITEM");
			sql.append(" SET M_INDEX=?,M_LOGIC_TYPE=? WHERE M_ITEM_ID=?");
			stmt3 = conn.prepareStatement(sql.toString());
			stmt3.setInt(1, index2);
			stmt3.setInt(2, type2);
			stmt3.setString(3, ruleItemId);
			stmt3.executeUpdate();

			stmt4 = conn.prepareStatement(sql.toString());
			stmt4.setInt(1, index);
			stmt4.setInt(2, type);
			stmt4.setString(3, ruleItemId2);
			stmt4.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable moveUp ruleItem. ruleItemId: " + ruleItemId, e);
			throw new RuleException(
					"Unable moveUp ruleItem. ruleItemId#" + ruleItemId);
		} finally {
			try {
				if (rs2 != null) {
					rs2.close();
				}

				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (stmt2 != null) {
					stmt2.close();
				}

				if (stmt3 != null) {
					stmt3.close();
				}

				if (stmt4 != null) {
					stmt4.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Mirrors moveUpRuleItem: the partner is the item with the smallest M_INDEX above this one,
	 * and index and logic type are swapped the same way. An unknown item or the last item leaves
	 * everything unchanged.
	 */
	@Override
	public void moveDownRuleItem(String ruleItemId, Connection conn) throws RuleException {
		if (log.isDebugEnabled()) {
			log.debug("MoveDown the ruleItem. ruleItemId: " + ruleItemId);
		}

		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		PreparedStatement stmt4 = null;

		ResultSet rs = null;
		ResultSet rs2 = null;
		try {
			StringBuffer sql1 = new StringBuffer();
			sql1.append(" SELECT M_INDEX,M_RULE_ID,M_LOGIC_TYPE FROM WF_TMPL_RULE_ITEM WHERE M_ITEM_ID=? ");
			stmt = conn.prepareStatement(sql1.toString());
			stmt.setString(1, ruleItemId);
			rs = stmt.executeQuery();

			int index = 0;
			String ruleId = null;
			int type = 0;
			while (rs.next()) {
				index = rs.getInt(1);
				ruleId = rs.getString(2);
				type = rs.getInt(3);
			}

			StringBuffer sql2 = new StringBuffer();
			sql2.append(" SELECT M_ITEM_ID,M_INDEX,M_LOGIC_TYPE FROM WF_TMPL_RULE_ITEM ");
			sql2.append(
					" WHERE M_RULE_ID=? AND M_INDEX=(SELECT MIN(M_INDEX) FROM WF_TMPL_RULE_ITEM WHERE M_RULE_ID=?  AND M_INDEX>? ) ");
			stmt2 = conn.prepareStatement(sql2.toString());
			stmt2.setString(1, ruleId);
			stmt2.setString(2, ruleId);
			stmt2.setInt(3, index);

			rs2 = stmt2.executeQuery();

			String ruleItemId2 = null;
			int index2 = 0;
			int type2 = 0;
			while (rs2.next()) {
				ruleItemId2 = rs2.getString(1);
				index2 = rs2.getInt(2);
				type2 = rs2.getInt(3);
			}

			if (ruleItemId2 == null) {
				return;
			}

			// E.g. X at index 4 with type 3 and successor Y at 6 with type 1, after a delete left
			// a gap at 5: X ends at 6 with type 1 and Y at 4 with type 3.
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE WF_TMPL_RULE_ITEM");
			sql.append(" SET M_INDEX=?,M_LOGIC_TYPE=? WHERE M_ITEM_ID=?");
			stmt3 = conn.prepareStatement(sql.toString());
			stmt3.setInt(1, index2);
			stmt3.setInt(2, type2);
			stmt3.setString(3, ruleItemId);
			stmt3.executeUpdate();

			stmt4 = conn.prepareStatement(sql.toString());
			stmt4.setInt(1, index);
			stmt4.setInt(2, type);
			stmt4.setString(3, ruleItemId2);
			stmt4.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable moveDown ruleItem. ruleItemId: " + ruleItemId, e);
			throw new RuleException(
					"Unable moveDown ruleItem. ruleItemId#" + ruleItemId);
		} finally {
			try {
				if (rs2 != null) {
					rs2.close();
				}

				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (stmt2 != null) {
					stmt2.close();
				}

				if (stmt3 != null) {
					stmt3.close();
				}

				if (stmt4 != null) {
					stmt4.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
	}

	/**
	 * Lists the data fields of every template row whose PROCESS_DID is pdid, without duplicates
	 * and ordered by member name. A null or blank pdid returns null; no match gives an empty list.
	 */
	@Override
	public List getDataFieldsByPDID(String pdid, Connection conn) throws RuleException {
		if ((pdid == null) || (pdid.trim().length() == 0)) {
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Get DataFields by processPDID pdid: #" + pdid);
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List dataFields = new ArrayList();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(
					" SELECT DISTINCT DF_DID,MEMBER_NAME,DESCRIPTION,BASIC_TYPE FROM WF_TMPL_DATA_FIELD WHERE PROCESS_TID IN ");
			sql.append(" (SELECT PROCESS_TID FROM WF_TMPL_PROCESS WHERE PROCESS_DID=?) ORDER BY MEMBER_NAME ");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, pdid);
			rs = stmt.executeQuery();

			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(2);
				String desc = rs.getString(3);
				int type = rs.getInt(4);
				// Each row maps to DataField(id, name, description, basic type) in SELECT order.
				DataField dataField = new DataField(id, name, desc, type);
				dataFields.add(dataField);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable Get DataFields by processPDID pdid: #" + pdid, e);
			throw new RuleException(
					"Unable Get DataFields by processPDID pdid: #" + pdid);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return dataFields;
	}

	/**
	 * Lists a process's rules with their values. Only Rule.EXPRESSION and Rule.GETVALUE narrow the
	 * query by type; any other ruleType returns every rule of the process. A null or blank pdid
	 * returns null.
	 */
	@Override
	public List getRulesByPDIDAndRuleType(String pdid, int ruleType, Connection conn) {
		if ((pdid == null) || (pdid.trim().length() == 0)) {
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Get Rules by processPDID pdid: #" + pdid + " and ruleType: #"
					+ ruleType);
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List rules = new ArrayList();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(
					" SELECT M_ID,M_NAME,M_DESC,M_PROCESS_ID,M_TYPE,M_VALUE FROM WF_TMPL_RULE WHERE M_PROCESS_ID=? ");
			// The type condition and its binding share the same test, so the second placeholder
			// exists exactly when it is bound.
			if ((ruleType == Rule.EXPRESSION) || (ruleType == Rule.GETVALUE)) {
				sql.append(" AND M_TYPE=? ");
			}

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, pdid);
			if ((ruleType == Rule.EXPRESSION) || (ruleType == Rule.GETVALUE)) {
				stmt.setInt(2, ruleType);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				Rule rule = new Rule();
				int i = 0;

				String ruleId = rs.getString(++i);
				String ruleName = rs.getString(++i);
				String ruleDesc = rs.getString(++i);
				String processId = rs.getString(++i);
				int type = rs.getInt(++i);
				String value = rs.getString(++i);

				rule.setId(ruleId);
				rule.setName(ruleName);
				rule.setDesc(ruleDesc);
				rule.setProcessId(processId);
				rule.setType(type);
				rule.setValue(value);

				rules.add(rule);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable Get Rules by processPDID pdid: #" + pdid
					+ " and ruleType: #" + ruleType, e);
			throw new RuleException("Unable Get Rules by processPDID pdid: #" + pdid
					+ " and ruleType: #" + ruleType);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuleException(e.getMessage());
			}
		}
		return rules;
	}
}

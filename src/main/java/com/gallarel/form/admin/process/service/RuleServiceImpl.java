/*
 * Exposes rule administration as a Spring service that creates, reads, updates and deletes rules
 * and their items, and answers lookups by process definition. Each public method follows the same
 * path: it rejects blank or null input early, gets the store from RuleDAO and a connection from
 * DBHelper, then hands both to one store call. Any exception from that call is printed and
 * rethrown as a RuleException that carries only its message. Rule and item ids are generated here
 * as random UUID strings, not by the store.
 */
package com.gallarel.form.admin.process.service;

import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.process.foundation.rule.IRuleStore;
import com.gallarel.form.admin.process.foundation.rule.RuleDAO;
import com.gallarel.form.admin.process.foundation.rule.RuleException;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Because the annotation sits on the class, every public method runs in a Spring transaction, but
 * only when it is called through the Spring proxy. Calls to private helpers such as initRuleItems
 * are not intercepted.
 */
@Service
@Transactional
public class RuleServiceImpl implements RuleService {
	public RuleServiceImpl() {
	}

	/**
	 * Any id the caller set on the rule is overwritten. The rule row and its two default items are
	 * written on the same connection, rule first.
	 */
	public void createRule(Rule rule) throws RuleException {
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			UUID uuid = UUID.randomUUID();
			// The id must be assigned before initRuleItems runs, because each default item copies
			// rule.getId() as its rule id.
			rule.setId(uuid.toString());
			conn = DBHelper.getConnection();
			ruleStore.createRule(rule, conn);
			List ruleItems = initRuleItems(rule.getId());
			if (ruleItems != null && ruleItems.size() > 0) {
				for (Iterator it = ruleItems.iterator(); it.hasNext();) {
					RuleItem ruleItem = (RuleItem) it.next();
					ruleStore.createRuleItem(ruleItem, conn);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	// Default items of a new rule: an "if" item (logic type 1) and an "else" item (logic type 3)
	private List initRuleItems(String ruleId) {
		// The if item gets condition "true" and result true. The else item gets no condition and
		// result false, so a fresh rule yields true until its items are edited.
		List ruleItems = new ArrayList();
		RuleItem ifItem = new RuleItem();
		UUID uuid = UUID.randomUUID();
		ifItem.setItemId(uuid.toString());
		ifItem.setCondition("true");
		ifItem.setLogicType(1);
		ifItem.setResult(true);
		ifItem.setRuleId(ruleId);
		ruleItems.add(ifItem);
		RuleItem elseItem = new RuleItem();
		uuid = UUID.randomUUID();
		elseItem.setItemId(uuid.toString());
		elseItem.setLogicType(3);
		elseItem.setResult(false);
		elseItem.setRuleId(ruleId);
		ruleItems.add(elseItem);
		return ruleItems;
	}

	public void deleteRule(List ruleIds) throws RuleException {
		// A null or empty list returns at once, without getting a connection.
		if (ruleIds == null || ruleIds.size() == 0) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.deleteRule(ruleIds, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public Page queryRules(String filter, String sortFilter, int start,
			int count) throws RuleException {
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			Page rulePage = null;
			// A negative count means no paging: all matches are fetched and wrapped in one
			// BasicPage. For example, count -1 with 12 matching rules gives a page holding all 12,
			// with 12 passed for both size arguments and start passed through unchanged.
			if (count < 0) {
				List ruleList = ruleStore.queryRules(filter, sortFilter, conn);
				// A null result becomes an empty list so that size() below cannot fail.
				if (ruleList == null) {
					ruleList = new ArrayList();
				}
				rulePage = new BasicPage(ruleList, start, ruleList.size(),
						ruleList.size());
			} else {
				rulePage = ruleStore.queryRules(filter, sortFilter, start,
						count, conn);
			}
			return rulePage;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public Rule getRuleById(String ruleId) throws RuleException {
		// A blank id returns null without a query, so callers cannot tell it apart from a rule
		// that does not exist.
		if (ruleId == null || ruleId.trim().length() == 0) {
			return null;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			return ruleStore.getRuleById(ruleId, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public void updateRule(Rule rule) throws RuleException {
		// A null rule is a silent no-op.
		if (rule == null) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.updateRule(rule, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	/**
	 * Holds the four reserved process-constant names that isExistRule treats as already taken.
	 */
	private List getProcessConstantNames() {
		List constantNames = new ArrayList();
		constantNames.add("流程实例启动人员编码");
		constantNames.add("流程实例编码");
		constantNames.add("活动实例编码");
		constantNames.add("活动实例提交人员编码");
		return constantNames;
	}

	/**
	 * Returns false for a blank name. Returns true for a reserved name without touching the
	 * database. Otherwise the store decides, using processDID and ruleId.
	 */
	public boolean isExistRule(String ruleName, String processDID, String ruleId)
			throws RuleException {
		if (ruleName == null || ruleName.trim().length() == 0) {
			return false;
		}
		//检查是否为系统内置的规则名称
		List constantNames = this.getProcessConstantNames();
		// contains uses equals on the untrimmed name, so a reserved name with surrounding spaces
		// is not caught here and falls through to the store.
		if (constantNames.contains(ruleName)) {
			return true;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			return ruleStore.isExistRule(ruleName, processDID, ruleId, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public List getRuleItemsByRuleId(String ruleId) throws RuleException {
		if (ruleId == null || ruleId.trim().length() == 0) {
			return null;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			List ruleItems = new ArrayList();
			ruleItems = ruleStore.getRuleItemsByRuleId(ruleId, conn);
			// An empty result is returned as null, so callers get null for a blank id and for a
			// rule with no items alike.
			if (ruleItems == null || ruleItems.size() == 0) {
				return null;
			}
			return ruleItems;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	/**
	 * The caller must already have set the rule id. A new UUID item id replaces any existing one.
	 */
	public void createRuleItem(RuleItem ruleItem) throws RuleException {
		if (ruleItem == null) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			UUID uuid = UUID.randomUUID();
			ruleItem.setItemId(uuid.toString());
			ruleStore.createRuleItem(ruleItem, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public void updateRuleItem(RuleItem ruleItem) throws RuleException {
		if (ruleItem == null) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.updateRuleItem(ruleItem, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public void deleteRuleItem(String ruleItemId) throws RuleException {
		if (ruleItemId == null || ruleItemId.trim().length() == 0) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.deleteRuleItem(ruleItemId, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	/**
	 * The store alone decides the order change. A blank id is a no-op.
	 */
	public void moveUpRuleItem(String ruleItemId) throws RuleException {
		if (ruleItemId == null || ruleItemId.trim().length() == 0) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.moveUpRuleItem(ruleItemId, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	/**
	 * Works like moveUpRuleItem, in the other direction. A blank id is a no-op.
	 */
	public void moveDownRuleItem(String ruleItemId) throws RuleException {
		if (ruleItemId == null || ruleItemId.trim().length() == 0) {
			return;
		}
		Connection conn = null;
		IRuleStore ruleStore = RuleDAO.getIRuleStore();
		try {
			conn = DBHelper.getConnection();
			ruleStore.moveDownRuleItem(ruleItemId, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public List getDataFieldsByPDID(String pdid) throws RuleException {
		// A blank pdid returns null. Otherwise the store's list is returned as is, with no
		// conversion from empty to null as in getRuleItemsByRuleId.
		if (pdid == null || pdid.trim().length() == 0) {
			return null;
		}
		Connection conn = null;
		try {
			List dataFields = new ArrayList();
			IRuleStore ruleStore = RuleDAO.getIRuleStore();
			conn = DBHelper.getConnection();
			dataFields = ruleStore.getDataFieldsByPDID(pdid, conn);
			return dataFields;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}

	public List getRulesByPDIDAndRuleType(String pdid, int ruleType)
			throws RuleException {
		// Like getDataFieldsByPDID, a blank pdid returns null. ruleType is passed to the store
		// unchecked.
		if (pdid == null || pdid.trim().length() == 0) {
			return null;
		}
		Connection conn = null;
		try {
			List rules = new ArrayList();
			IRuleStore ruleStore = RuleDAO.getIRuleStore();
			conn = DBHelper.getConnection();
			rules = ruleStore.getRulesByPDIDAndRuleType(pdid, ruleType, conn);
			return rules;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuleException(ee.getMessage());
		}
	}
}

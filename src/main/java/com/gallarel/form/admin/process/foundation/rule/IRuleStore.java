/*
 * Contract for storing rules and their rule items, where each operation works on a Connection the
 * caller passes in. Every method declares RuleException, which is unchecked. RuleDAO picks the
 * implementation by database type. The Oracle and DB2 stores supply their own paged rule query;
 * the rest comes from AbstractRuleStore.
 */
package com.gallarel.form.admin.process.foundation.rule;

import com.gallarel.api.util.Page;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;

import java.sql.Connection;
import java.util.List;

/**
 * 
* @ClassName: IRuleStore 
* @Description: 规则持久层
 */
public interface IRuleStore {
	
	/**
	 * In the DB2 and Oracle stores, filter is a raw SQL condition without WHERE, and sortFilter is
	 * a full ORDER BY clause. Rows are numbered from 1, and the page covers start through start +
	 * count - 1. The result holds that page plus the total match count.
	 */
	public Page queryRules(String filter ,String sortFilter, int start, int count, Connection conn) throws RuleException;
	
	/**
	 * 获取流程的规则
	 */
	public List queryRules(String processId, String filter, Connection conn) throws RuleException;
	
	public void createRule(Rule rule, Connection conn) throws RuleException;
	
	public Rule getRuleById(String ruleId, Connection conn) throws RuleException;
	
	public void updateRule(Rule rule, Connection conn) throws RuleException;
	
	public void deleteRule(List idList, Connection conn) throws RuleException;

	public boolean isExistRule(String processId, String ruleId, String ruleName, Connection conn) throws RuleException;
	
	public List getRuleItemsByRuleId(String ruleId, Connection conn) throws RuleException;
	
	public void createRuleItem(RuleItem ruleItem, Connection conn) throws RuleException;

	public void updateRuleItem(RuleItem ruleItem, Connection conn) throws RuleException;

	public void deleteRuleItem(String ruleItemId, Connection conn) throws RuleException;
	
	public void moveUpRuleItem(String ruleItemId, Connection conn) throws RuleException;
	
	public void moveDownRuleItem(String ruleItemId, Connection conn) throws RuleException;
	
	public List getDataFieldsByPDID(String processDId, Connection conn) throws RuleException;
	
	public Rule getRuleByReleIdAndName(String PDID, String ruleNotUUID, Connection conn) throws RuleException;

	public List getRulesByPDIDAndRuleType(String PDID, int type, Connection conn) throws RuleException;
}

/*
 * Declares the process rule operations: paged rule queries; creating, updating, deleting and
 * fetching rules; checking whether a rule exists for a process definition, name and rule id;
 * listing, creating, updating, deleting and moving a rule's items up or down; and listing a
 * process definition's data fields and its rules of a given type. Every method reports failures
 * through RuleException.
 */
package com.gallarel.form.admin.process.service;

import com.gallarel.api.util.Page;
import com.gallarel.form.admin.process.foundation.rule.RuleException;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;

import java.util.List;

/**
 * 流程规则服务类
 */
public interface RuleService {

	public Page queryRules(String filter, String sortFilter, int startNum, int count)
			throws RuleException;

	public void createRule(Rule rule) throws RuleException;

	public void updateRule(Rule rule) throws RuleException;

	public void deleteRule(List ruleIds) throws RuleException;

	public Rule getRuleById(String ruleId) throws RuleException;

	public boolean isExistRule(String pdid, String name, String ruleId)
			throws RuleException;

	public List getRuleItemsByRuleId(String ruleId) throws RuleException;

	public void createRuleItem(RuleItem ruleItem) throws RuleException;

	public void updateRuleItem(RuleItem ruleItem) throws RuleException;

	public void deleteRuleItem(String ruleItemId) throws RuleException;

	public void moveUpRuleItem(String ruleItemId) throws RuleException;

	public void moveDownRuleItem(String ruleItemId) throws RuleException;

	public List getDataFieldsByPDID(String pdid) throws RuleException;

	public List getRulesByPDIDAndRuleType(String pdid, int type) throws RuleException;
	
}

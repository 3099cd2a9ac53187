/*
 * PointBase rule store that takes all its behaviour from AbstractRuleStore, adding only a
 * no-argument constructor.
 */
package com.gallarel.form.admin.process.foundation.rule;

/**
* @ClassName: PointBaseRuleStore 
* @Description: PointBase版本的RuleStore
 */
public class PointBaseRuleStore extends AbstractRuleStore {

	public PointBaseRuleStore() {
		super();
	}

}

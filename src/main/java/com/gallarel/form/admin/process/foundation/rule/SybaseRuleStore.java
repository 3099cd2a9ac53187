package com.gallarel.form.admin.process.foundation.rule;

/**
* @ClassName: SybaseRuleStore 
* @Description: RuleStore （Sybase版本）
 */
public class SybaseRuleStore extends AbstractRuleStore {

	public SybaseRuleStore() {
		super();
	}

}

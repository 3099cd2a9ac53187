package com.gallarel.form.admin.process.foundation.rule;

/**
 * @ClassName: SQLServerRuleStore 
 * @Description: RuleStore （SQLServer版本）
 */
public class SQLServerRuleStore extends AbstractRuleStore {

    public SQLServerRuleStore() {
        super();
    }
}

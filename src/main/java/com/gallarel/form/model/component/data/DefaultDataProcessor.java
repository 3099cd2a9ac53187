/*
 * Sends both load entry points to the inherited two-argument loadData, passing a null extra
 * condition for loadDate.
 */
package com.gallarel.form.model.component.data;

public class DefaultDataProcessor extends AbstractDataProcessor {

    public void loadDate(Object dataProvider) {
        this.loadData(dataProvider, null);
    }

    public void loadData(Object dataProvider, String otherQueryCondition) {
        super.loadData(dataProvider, otherQueryCondition);
    }

}

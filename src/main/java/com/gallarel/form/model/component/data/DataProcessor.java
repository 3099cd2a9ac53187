/*
 * Contract for filling a data provider, optionally narrowed by an extra condition.
 */
package com.gallarel.form.model.component.data;

public interface DataProcessor {
    public void loadData(Object dataProvider);

    public void loadData(Object dataProvider, String otherQueryCondition);
}

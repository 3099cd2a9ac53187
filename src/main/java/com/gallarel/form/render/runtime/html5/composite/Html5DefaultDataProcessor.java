/*
 * Default HTML5 data processor: the one-argument loadData takes a bean directly and forwards it to
 * the superclass loader with a null condition.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.model.component.data.AbstractHtml5DataProcessor;

public class Html5DefaultDataProcessor extends AbstractHtml5DataProcessor {
    /**
     * 直接传入javaBean
     *
     * @param dataProvider
     */
    public void loadData(Object dataProvider) {
        this.loadData(dataProvider, null);
    }

    @Override
    public void loadData(Object dataProvider, String condition){
        super.loadData(dataProvider, condition);
    }
}

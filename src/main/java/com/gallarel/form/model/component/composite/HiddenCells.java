/*
 * Component for the HiddenCells tag that has no state of its own and only reports a fixed family
 * and tag name.
 */
package com.gallarel.form.model.component.composite;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * 此类对应HiddenCells标签类.
 */
public class HiddenCells extends MUIComponentBase {

    @Override
    public String getFamily() {
        return "matrix.faces.HiddenCells";
    }

    public HiddenCells() {
    }

    @Override
    public String getTagName() {
        return "HiddenCells";
    }
}

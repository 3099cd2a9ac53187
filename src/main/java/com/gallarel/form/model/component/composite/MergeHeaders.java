/*
 * Declares only a family and a tag name, with no attributes or state of its own.
 */
package com.gallarel.form.model.component.composite;

import javax.matrix.faces.component.MUIComponentBase;

public class MergeHeaders extends MUIComponentBase {

    @Override
    public String getFamily() {

        return "matrix.faces.MergeHeaders";

    }

    @Override
    public String getTagName() {

        return "MergeHeaders";

    }

}

package com.gallarel.form.core.web;

import javax.matrix.faces.component.MUIViewRoot;

/**
 * The view root of the program's forms (the "view" tag of a form file).
 */
public class UIViewRoot extends MUIViewRoot {
    private static final long serialVersionUID = 1L;

    public String getTagName() {
        return "view";
    }
}

package com.gallarel.form.core.web;

import javax.matrix.faces.component.MUIViewRoot;

/**
 * The view root of the program's forms (the "view" tag of a form file).
 */
public class UIViewRoot extends MUIViewRoot {
    private static final long serialVersionUID = 1L;

    /** Rendered by the view root renderers of the render factories ("matrix.faces.ViewRoot"). */
    public UIViewRoot() {
        setRendererType("matrix.faces.ViewRoot");
    }

    public String getTagName() {
        return "view";
    }
}

/*
 * Describes a separator line with an optional title. Its four attributes are plain fields, and
 * their getters return the stored values without evaluating any value expression. Both the family
 * and the tag name are "SplitLine".
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.component.MUIOutput;

public class SplitLine extends MUIOutput {

    @MatrixUIAttribute
    private String title;

    @MatrixUIAttribute
    private String style;

    /**
     * Like showLine, this is false until its setter is called.
     */
    @MatrixUIAttribute
    private boolean showTitle;

    @MatrixUIAttribute
    private boolean showLine;
    
    @Override
    public String getFamily() {
        return "SplitLine";
    }

    public String getTagName() {
        return "SplitLine";
    }

    public SplitLine() {
        super();
        setRendererType("matrix.faces.SplitLine");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getStyle() {
        return style;
    }


    public void setStyle(String style) {
        this.style = style;
    }


    public boolean getShowTitle() {
        return showTitle;
    }


    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }


    public boolean getShowLine() {
        return showLine;
    }


    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

}

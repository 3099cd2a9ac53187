package com.gallarel.form.model.component.composite;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

/**
 * Tree node settings with its own state saving; each getter prefers the local field over a bound
 * expression.
 */
public class DataGridNodeType extends MUIComponentBase {

    private static String family = "matrix.faces.DataGridNodeType";

    /**
     * This is the name of the attribute.  It is used to calculate the type <br>
     * of node to be expanded.
     */
    public static final String TYPE_EXP_ATTRIBUTE_NAME = "typeExpression";
    private String             typeExpression;

    public String getTypeExpression() {
        if (typeExpression != null)
            return typeExpression;
        ValueExpression ve = getValueExpression(TYPE_EXP_ATTRIBUTE_NAME);
        if (ve != null)
            return (String)ve.getValue(getFacesContext().getELContext());
        return typeExpression;
    }

    public void setTypeExpression(String typeExpression) {
        this.typeExpression = typeExpression;
    }

    /**
     * This is the icon that will be displayed with the node
     */
    private String icon;

    public String getIcon() {
        if (icon != null)
            return icon;
        ValueExpression ve = getValueExpression("icon");
        if (ve != null)
            return (String)ve.getValue(getFacesContext().getELContext());
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * This is a flag that indicates if this node is a folder
     * or not.  Defaults to true when not set.
     */
    private Boolean isFolder;

    /**
     * Returns null when nothing is set; use isFolder() to get the default.
     */
    public Boolean getIsFolder() {
        if (isFolder != null)
            return isFolder;
        ValueExpression ve = getValueExpression("isFolder");
        if (ve != null)
            return (Boolean)ve.getValue(getFacesContext().getELContext());
        return isFolder;
    }

    public void setIsFolder(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * An unset flag counts as a folder, so a node is a leaf only when the flag is explicitly
     * false.
     */
    public boolean isFolder() {
        Boolean folder = getIsFolder();
        if (folder != null)
            return folder.booleanValue();
        return true;
    }

    @Override
    public String getFamily() {
        return family;
    }

    /**
     * The array last restored or saved; saveState makes a new one each time, so a state already
     * handed out or restored is never written over.
     */
    Object values[];

    @Override
    public void restoreState(MFacesContext context, Object state) {
        // Slot order must match saveState: 0 super state, 1 typeExpression, 2 icon, 3 isFolder.
        values = (Object[])state;
        super.restoreState(context, values[0]);
        setTypeExpression((String)values[1]);
        setIcon((String)values[2]);
        // Restoring through the setters puts the values in the fields, so after a restore they
        // take priority over bound expressions.
        setIsFolder((Boolean)values[3]);
    }

    @Override
    public Object saveState(MFacesContext context) {
        values = new Object[4];
        values[0] = super.saveState(context);
        // Only the raw fields are saved, so values obtained from expressions are evaluated again
        // after a restore rather than stored.
        values[1] = typeExpression;
        values[2] = icon;
        values[3] = isFolder;

        return values;
    }
}

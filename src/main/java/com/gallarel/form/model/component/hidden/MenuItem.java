/*
 * Represents a menu item component whose display and behaviour attributes (title, icon, click
 * handler, link, sub-menu id, condition strings) are plain fields with simple accessors. Those
 * fields persist between requests through a fixed-position Object array that saveState builds and
 * restoreState reads back, so the two methods must agree slot for slot. The three boolean flags
 * are stored by their setters and saved, but their readers evaluate only value-expression bindings
 * through getComponentValue and fall back to a default when nothing is bound. extentionAttribute
 * prefers the stored field and falls back to its binding.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class MenuItem extends MUIComponentBase {

    /**
     * The renderer type differs from the family name.
     */
    private static String renderType = "matrix.faces.TreeMenuItem";
    private static String family = "matrix.faces.MenuItem";
    @MatrixUIAttribute
    private String title;
    @MatrixUIAttribute
    private String keyTitle;
    @MatrixUIAttribute
    private String onClick;
    @MatrixUIAttribute
    private String iconClass;
    @MatrixUIAttribute
    private String customIcon;
    @MatrixUIAttribute
    private Boolean isSeparator;
    @MatrixUIAttribute
	private Boolean enabled;
    @MatrixUIAttribute
	private Boolean checked;
    /**
     * enableIf and checkIf are kept as plain strings; nothing in this class evaluates them.
     */
    @MatrixUIAttribute
	private String enableIf;
    @MatrixUIAttribute
	private String checkIf;
    @MatrixUIAttribute
    private String subMenuId;
    @MatrixUIAttribute
    private String href;
    @MatrixUIAttribute
    private String hrefTarget;

    @MatrixUIAttribute
    private String extentionAttribute;
    /**
     * Overwritten by every save or restore, so it holds only the most recent state array; only
     * saveState and restoreState touch it.
     */
    Object[] values;

    public MenuItem() {
        super();
        // Set once at construction so each instance starts with the tree-menu renderer rather than
        // one named after its family.
        setRendererType(renderType);
    }

    public String getFamily() {
        return family;
    }

    /**
     * Slots must stay in step with saveState: 15 entries, parent state first, with enabled and
     * checked placed after hrefTarget.
     */
    @Override
    public void restoreState(MFacesContext context, Object state) {
        values = ((Object[]) state);
        // Slot 0 must be restored first, because saveState wrote the parent state there. An array
        // with fewer than 15 slots throws once an index past its end is read, and by then the
        // earlier fields have already been overwritten.
        super.restoreState(context, values[0]);
        this.title = (String) values[1];
        this.keyTitle = (String) values[2];
        this.onClick = (String) values[3];
        this.iconClass = (String) values[4];
        this.customIcon = (String) values[5];
        // A Boolean slot holds null when its setter was never called, and the cast passes that
        // null through unchanged.
        this.isSeparator = (Boolean) values[6];
        this.subMenuId = (String) values[7];
        this.href = (String) values[8];
        this.hrefTarget = (String) values[9];
        this.enabled = (Boolean) values[10];
        this.checked = (Boolean) values[11];
        this.enableIf = (String) values[12];
        this.checkIf = (String) values[13];
        this.extentionAttribute = (String) values[14];
    }

    @Override
    public Object saveState(MFacesContext context) {
        // Created anew with 15 slots on each save; adding a field means growing this size and both
        // index lists.
        values = new Object[15];
        // Fields are saved as raw values rather than through the getters, so no binding is
        // evaluated here. For example, an item with only a "checked" binding saves null in slot
        // 11.
        values[0] = super.saveState(context);
        values[1] = this.title;
        values[2] = this.keyTitle;
        values[3] = this.onClick;
        values[4] = this.iconClass;
        values[5] = this.customIcon;
        values[6] = this.isSeparator;
        values[7] = this.subMenuId;
        values[8] = this.href;
        values[9] = this.hrefTarget;
        values[10] = this.enabled;
        values[11] = this.checked;
        values[12] = this.enableIf;
        values[13] = this.checkIf;
        values[14] = this.extentionAttribute;
        return values;
    }

    public String getExtentionAttribute() {
        if (extentionAttribute != null) {
            return extentionAttribute;
        }
        // Consulted only when no value was set directly, so a value from the setter always takes
        // precedence over the binding.
        ValueExpression ve = getValueExpression("extentionAttribute");
        if (ve != null) {
            // The result is cast to String, so a binding that yields any other type throws
            // ClassCastException.
            Object result = ve.getValue(this.getFacesContext().getELContext());
            if(result != null)
                return (String) result;
        }
        // Null here means neither a set value nor a non-null binding exists.
        return extentionAttribute;
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public String getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(String customIcon) {
        this.customIcon = customIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeyTitle() {
        return keyTitle;
    }

    public void setKeyTitle(String keyTitle) {
        this.keyTitle = keyTitle;
    }

    public String getOnClick() {
        return onClick;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHrefTarget() {
        return hrefTarget;
    }

    public void setHrefTarget(String hrefTarget) {
        this.hrefTarget = hrefTarget;
    }

    public String getEnableIf() {
        return enableIf;
    }

    public void setEnableIf(String enableIf) {
        this.enableIf = enableIf;
    }

    public String getCheckIf() {
        return checkIf;
    }

    public void setCheckIf(String checkIf) {
        this.checkIf = checkIf;
    }

    public String getSubMenuId() {
        return subMenuId;
    }

    public void setSubMenuId(String subMenuId) {
        this.subMenuId = subMenuId;
    }

    /**
     * The getter name is spelled differently from the setter and the field, and reads only the
     * binding, so setIsSeparator has no effect on it. Defaults to false.
     */
    public boolean getIsSeperator() {
    	// The cast requires the binding to produce a Boolean; any other non-null type throws
    	// ClassCastException.
    	Object object = getComponentValue("isSeparator");
        return object!=null?((Boolean) object).booleanValue():false;
    }

    public void setIsSeparator(boolean isSeperator) {
        this.isSeparator = Boolean.valueOf(isSeperator);
    }

    /**
     * Ignores the stored enabled field and reads only the binding; unbound means enabled (true).
     */
    public boolean isEnable() {
    	Object object = getComponentValue("enabled");
        return object!=null?((Boolean) object).booleanValue():true;
    }

    public void setEnabled(boolean enable) {
        // Only saveState reads this field back.
        this.enabled = Boolean.valueOf(enable);
    }

    /**
     * Reads only the "checked" binding; defaults to false when unbound.
     */
    public boolean getIsChecked() {
    	Object object = getComponentValue("checked");
        return object!=null?((Boolean) object).booleanValue():false;
    }

    public void setChecked(boolean checked) {
        this.checked = Boolean.valueOf(checked);
    }

    /**
     * Shared by the three boolean readers. It evaluates the binding against the current faces
     * context on every call, so nothing is cached and successive calls can return different
     * results.
     */
    protected Object getComponentValue(String propertyName) {
        ValueExpression expression = getValueExpression(propertyName);
        if (expression != null) {
            return expression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

	@Override
	public String getTagName() {
		// Tag name for this component, independent of both the family and the renderer type
		// strings.
		return "menuItem";
	}
}

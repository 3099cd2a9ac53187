/*
 * Describes how one kind of tree node is shown: type expression, style, icon, text, checked and
 * expandable state, cascade, link and target, menu id and three extra values. Most getters return
 * the stored value when it is non-null and otherwise call TreeUtil.getValueStringByExpression with
 * the attribute's name. typeExpression and href are HTML-entity decoded with htmlparser's
 * Translate.decode. Each read writes the decoded form back to the field, so the stored text
 * changes over repeated calls. idbinding and expandable come back only as stored.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.TreeUtil;

import javax.matrix.faces.component.MUIComponentBase;

import org.htmlparser.util.Translate;

public class DynamicTreeNodeType extends MUIComponentBase {

    /**
     * Static and shared by all instances; getFamily returns it.
     */
    private static String family="matrix.faces.TreeNodeType";
    
    @MatrixUIAttribute(elType="Value")
    private String typeExpression;
    @MatrixUIAttribute
    private String idbinding;
    @MatrixUIAttribute
    private String style;
    @MatrixUIAttribute(elType="Value")
    private String icon;
    @MatrixUIAttribute(elType="Value")
    private String text;
    @MatrixUIAttribute(elType="Value")
    private String checked;
    @MatrixUIAttribute(elType="Value")
    private String expandable;
    @MatrixUIAttribute(elType="Value")
    private String cascade;
    @MatrixUIAttribute(elType="Value")
    private String href;
    @MatrixUIAttribute(elType="Value")
    private String hrefTarget;
    @MatrixUIAttribute(elType="Value")
    private String menuId;

    @MatrixUIAttribute(elType="Value")
    private String extr1;
    @MatrixUIAttribute(elType="Value")
    private String extr2;
    @MatrixUIAttribute(elType="Value")
    private String extr3;
    
    Object[] values;
    
    @Override
    public String getFamily() {
        return family;
    }

    
    public String getIdbinding() {
        return idbinding;
    }

    public void setIdbinding(String idbinding) {
        this.idbinding = idbinding;
    }

    public String getExtr1() {
        if(this.extr1!=null)
            return this.extr1;
        return TreeUtil.getValueStringByExpression("extr1", this);
    }

    public void setExtr1(String extr1) {
        this.extr1 = extr1;
    }

    public String getExtr2() {
        if(this.extr2!=null)
            return this.extr2;
        return TreeUtil.getValueStringByExpression("extr2", this);
    }

    public void setExtr2(String extr2) {
        this.extr2 = extr2;
    }

    public String getExtr3() {
        if(this.extr3!=null)
            return this.extr3;
        return TreeUtil.getValueStringByExpression("extr3", this);
    }

    public void setExtr3(String extr3) {
        this.extr3 = extr3;
    }
    
    /**
     * Decodes HTML entities and stores the result back, so each call decodes the field once more
     * before decoding it again for return; text holding "&amp;lt;" becomes "<" after one call.
     */
    public String getTypeExpression() {
        // Skips decoding when unset, so null comes back unchanged.
        if(this.typeExpression==null)
            return null;
        // Writing back means a second call starts from already-decoded text.
        typeExpression = Translate.decode(typeExpression);
        return Translate.decode(typeExpression);
    }

    public void setTypeExpression(String typeExpression) {
        this.typeExpression = typeExpression;
    }
    
    public String getStyle() {
        if(this.style!=null)
            return this.style;
        return TreeUtil.getValueStringByExpression("style", this);
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getIcon() {
        if(this.icon!=null)
            return this.icon;
        return TreeUtil.getValueStringByExpression("icon", this);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        if(this.text!=null)
            return this.text;
        return TreeUtil.getValueStringByExpression("text", this);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getChecked() {
        if(this.checked!=null)
            return this.checked;
        return TreeUtil.getValueStringByExpression("checked", this);
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    /**
     * Returns only the stored value; there is no lookup by expression.
     */
    public String getExpandable() {
        return expandable;
    }

    public void setExpandable(String expandable) {
        this.expandable = expandable;
    }
    
    public String getCascade() {
        if(this.cascade!=null)
            return this.cascade;
        return TreeUtil.getValueStringByExpression("cascade", this);
    }

    public void setCascade(String cascade) {
        this.cascade = cascade;
    }

    /**
     * A stored href is decoded twice and the first result is kept: "a&amp;amp;b" is stored as
     * "a&amp;b" and returned as "a&b".
     */
    public String getHref() {
        if(this.href!=null){
            this.href = Translate.decode(this.href);
            return Translate.decode(this.href);
        }        
        // A looked-up href is returned without decoding.
        return TreeUtil.getValueStringByExpression("href", this);
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHrefTarget() {
        if(this.hrefTarget!=null)
            return this.hrefTarget;
        return TreeUtil.getValueStringByExpression("hrefTarget", this);
    }

    public void setHrefTarget(String hrefTarget) {
        this.hrefTarget = hrefTarget;
    }
    
    public String getMenuId() {
        if(this.menuId!=null)
            return this.menuId;
        return TreeUtil.getValueStringByExpression("menuId", this);
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    @Override
    public String getTagName() {
        return "DynamicTreeNodeType";
    }
}

/*
 * Holds the attributes of a titled panel component that the renderer registered as
 * "matrix.faces.TitlePanel" draws. Most getters resolve a value in the same order: a non-null
 * local field set by the setter, then a ValueExpression bound under the attribute's name and
 * evaluated in the current EL context, then a fixed default. That default is 0 for the integer
 * margins and mask opacity, false or true depending on the flag, and null for strings and for
 * autoDraw. The Boolean flags share getComponentValue for the expression lookup, while the String
 * and Integer getters call getValueExpression directly. A few getters, among them style, height,
 * bodyColor, bodyStyle, overflow, infoType and headerIconClass, return only the field and never
 * consult an expression. The title is kept with spaces encoded as "&nbsp;" by setTitleValue and
 * decoded again by getTitleValue.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * 自己封装的Panel，及可与dialog一样在页面
 */
public class UITitlePanel extends MUIComponentBase {

    public static final String DIALOG_TYPE_SRC = "src";
    public static final String DIALOG_TYPE_CONTENT = "content";

    /**
     * 设置标题名
     */
    @MatrixUIAttribute
    String title;

    /**
     * 设置内联样式
     */
    @MatrixUIAttribute
    String style;

    /**
     * Exposed only through the plain getOverflow, so whatever the setter stored, or null, is what
     * callers see.
     */
    @MatrixUIAttribute
    String overflow;

    /**
     * 是否自动设置尺寸
     */
    @MatrixUIAttribute
    Boolean autoSize;

    /**
     * 是否自动居中
     */
    @MatrixUIAttribute
    Boolean autoCenter;

    /**
     * 最大化或是最小化操作时是否需要动画
     */
    @MatrixUIAttribute
    Boolean animateMinimize;

    /**
     * 设置body中的背景色
     */
    @MatrixUIAttribute
    String bodyColor;

    /**
     * 中样式,直接设值到body中
     */
    @MatrixUIAttribute
    String bodyStyle;

    /**
     * 是否支持拖动
     */
    @MatrixUIAttribute
    Boolean canDragReposition;

    /**
     * 是否支持改变大小
     */
    @MatrixUIAttribute
    Boolean canDragResize;

    /**
     * 是否显示主体
     */
    @MatrixUIAttribute
    Boolean showBody;

    /**
     * 是否显示关闭按钮
     */
    @MatrixUIAttribute
    Boolean showCloseButton;

    /**
     * 是否显示页脚
     */
    @MatrixUIAttribute
    Boolean showFooter;

    /**
     * 是否显示标题头
     */
    @MatrixUIAttribute
    Boolean showHeader;

    /**
     * 是否显示头部的图标
     */
    @MatrixUIAttribute
    Boolean showHeaderIcon;

    /**
     * 是否显示最大化按钮
     */
    @MatrixUIAttribute
    Boolean showMaximizeButton;

    /**
     * 是否显示最小化按钮
     */
    @MatrixUIAttribute
    Boolean showMinimizeButton;

    /**
     * 是否显示 标题
     */
    @MatrixUIAttribute
    Boolean showTitle;

    /**
     * 是否显示模式窗口
     */
    @MatrixUIAttribute
    Boolean isModal;

    /**
     * Resolved by showModalMask(), which has neither an is nor a get prefix; getShowModalMask
     * delegates to it.
     */
    @MatrixUIAttribute
    Boolean showModalMask;

    /**
     * 自动在页面中显示
     */
    @MatrixUIAttribute
    Boolean autoDraw;

    /**
     * Each margin is an Integer whose getter falls back to 0. An unset margin therefore reads the
     * same as an explicit 0.
     */
    @MatrixUIAttribute
    Integer layoutBottomMargin;

    @MatrixUIAttribute
    Integer layoutLeftMargin;

    /**
     * layoutMargin is stored apart from the four per-side margins, and no getter here derives one
     * from the others.
     */
    @MatrixUIAttribute
    Integer layoutMargin;

    @MatrixUIAttribute
    Integer layoutRightMargin;

    @MatrixUIAttribute
    Integer layoutTopMargin;

    /**
     * Kept as a String rather than an Integer like the margins, and returned unchanged, or null
     * when neither a local value nor an expression exists.
     */
    @MatrixUIAttribute
    String footerHeight;

    /**
     * Both footer flags fall back to false when nothing is set, independent of showFooter.
     */
    @MatrixUIAttribute
    Boolean showFooterSpacer;

    @MatrixUIAttribute
    Boolean showFooterResizer;

    /**
     * 扩展属性
     */
    @MatrixUIAttribute
    String extentionAttribute;

    /**
     * 设置模式对话框中的遮罩style
     */
    @MatrixUIAttribute
    String modalMaskStyle;

    /**
     * An Integer whose getter yields 0 rather than null when unset and unbound.
     */
    @MatrixUIAttribute
    Integer modalMaskOpacity;

    /**
     * 页面路径
     */
    @MatrixUIAttribute
    String src;

    /**
     * 是否为收缩状态显示
     */
    @MatrixUIAttribute
    Boolean isCollapsed;

    /**
     * Read only as a plain field, so a height bound by expression is never seen by getHeight.
     */
    @MatrixUIAttribute
    String height;

    private Object[] values;

    /**
     * 是否为信息面板
     */
    @MatrixUIAttribute
    Boolean isInfoPanel;

    /**
     * 信息面板中的指定 类型
     */
    @MatrixUIAttribute
    String infoType;

    /**
     * Plain field with no expression lookup in its getter.
     */
    @MatrixUIAttribute
    String headerIconClass;


    public UITitlePanel() {
        super();
        // Fixed at construction, so every instance carries this renderer type before any attribute
        // is applied; together with the family from getFamily it identifies how the panel is
        // drawn.
        this.setRendererType("matrix.faces.TitlePanel");
    }

    @Override
    public String getTagName() {
        // The tag name is the constant "TitlePanel", whatever attributes are set.
        return "TitlePanel";
    }

    /**
     * A value set locally wins over a bound expression; with neither, opacity falls back to 0
     * rather than null, so callers always get a number.
     */
    public Integer getModalMaskOpacity() {
        if (this.modalMaskOpacity != null) {
            return this.modalMaskOpacity;
        }
        ValueExpression ve = getValueExpression("modalMaskOpacity");
        if (ve != null) {
            // The cast assumes the expression evaluates to an Integer; any other type fails with
            // ClassCastException.
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setModalMaskOpacity(Integer modalMaskOpacity) {
        this.modalMaskOpacity = modalMaskOpacity;
    }

    /**
     * Same local-then-expression order as the margins, but with no default: the result is null
     * when neither source exists.
     */
    public String getModalMaskStyle() {
        if (this.modalMaskStyle != null) {
            return this.modalMaskStyle;
        }
        ValueExpression ve = getValueExpression("modalMaskStyle");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setModalMaskStyle(String modalMaskStyle) {
        this.modalMaskStyle = modalMaskStyle;
    }

    /**
     * The expression result is cast to String, so a bound value of another type raises
     * ClassCastException instead of being converted.
     */
    public String getExtentionAttribute() {
        if (this.extentionAttribute != null) {
            return this.extentionAttribute;
        }
        ValueExpression ve = getValueExpression("extentionAttribute");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    /**
     * Delegates so that the get form and the is form of this accessor always give the same answer.
     */
    public Boolean getShowFooterResizer() {
        return isShowFooterResizer();
    }

    public Boolean isShowFooterResizer() {
        if (this.showFooterResizer != null) {
            return this.showFooterResizer;
        }
        // An unset attribute with no expression reads as false; a bound value that is not a
        // Boolean fails the cast.
        Object value = getComponentValue("showFooterResizer");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setShowFooterResizer(Boolean showFooterResizer) {
        this.showFooterResizer = showFooterResizer;
    }

    public Boolean getShowFooterSpacer() {
        return isShowFooterSpacer();
    }

    /**
     * Falls back to false, so the spacer is off unless set locally or bound.
     */
    public Boolean isShowFooterSpacer() {
        if (this.showFooterSpacer != null) {
            return this.showFooterSpacer;
        }
        Object value = getComponentValue("showFooterSpacer");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    /**
     * Writes the same field as setShowFooterSpacer, so calling either setter has the same effect.
     */
    public void setShowFooterSpacert(Boolean showFooterSpacer) {
        this.showFooterSpacer = showFooterSpacer;
    }

    public void setShowFooterSpacer(Boolean showFooterSpacer) {
        this.showFooterSpacer = showFooterSpacer;
    }


    /**
     * Returns null rather than a default height when the field is unset and no expression is
     * bound.
     */
    public String getFooterHeight() {
        if (this.footerHeight != null) {
            return this.footerHeight;
        }
        ValueExpression ve = getValueExpression("footerHeight");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setFooterHeight(String footerHeight) {
        this.footerHeight = footerHeight;
    }


    /**
     * Same precedence as the other margins: local value, then bound expression, then 0 when
     * neither is present.
     */
    public Integer getLayoutBottomMargin() {
        if (this.layoutBottomMargin != null) {
            return this.layoutBottomMargin;
        }
        ValueExpression ve = getValueExpression("layoutBottomMargin");
        if (ve != null) {
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setLayoutBottomMargin(Integer layoutBottomMargin) {
        this.layoutBottomMargin = layoutBottomMargin;
    }


    /**
     * With the 0 fallback, a left margin left unset is indistinguishable from one explicitly set
     * to 0.
     */
    public Integer getLayoutLeftMargin() {
        if (this.layoutLeftMargin != null) {
            return this.layoutLeftMargin;
        }
        ValueExpression ve = getValueExpression("layoutLeftMargin");
        if (ve != null) {
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setLayoutLeftMargin(Integer layoutLeftMargin) {
        this.layoutLeftMargin = layoutLeftMargin;
    }


    /**
     * Local value, then bound expression, then 0, as for the per-side margins.
     */
    public Integer getLayoutMargin() {
        if (this.layoutMargin != null) {
            return this.layoutMargin;
        }
        ValueExpression ve = getValueExpression("layoutMargin");
        if (ve != null) {
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setLayoutMargin(Integer layoutMargin) {
        this.layoutMargin = layoutMargin;
    }


    public Integer getLayoutRightMargin() {
        if (this.layoutRightMargin != null) {
            return this.layoutRightMargin;
        }
        ValueExpression ve = getValueExpression("layoutRightMargin");
        if (ve != null) {
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setLayoutRightMargin(Integer layoutRightMargin) {
        this.layoutRightMargin = layoutRightMargin;
    }


    public Integer getLayoutTopMargin() {
        if (this.layoutTopMargin != null) {
            return this.layoutTopMargin;
        }
        ValueExpression ve = getValueExpression("layoutTopMargin");
        if (ve != null) {
            return (Integer) ve.getValue(getFacesContext().getELContext());
        }
        return 0;
    }

    public void setLayoutTopMargin(Integer layoutTopMargin) {
        this.layoutTopMargin = layoutTopMargin;
    }

    @Override
    public String getFamily() {
        // Returns the same family string as UITr.getFamily, so both components report
        // matrix.faces.Layout.
        return "matrix.faces.Layout";
    }

    /**
     * Plain field access: style, height, bodyColor, bodyStyle and overflow are never read from a
     * bound expression.
     */
    public String getStyle() {
        return this.style;
    }

    public void setStyle(String value) {
        this.style = value;
    }

    /**
     * Unlike UITr.getHeight, this never falls back to a bound height expression.
     */
    public String getHeight() {
        return this.height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodyColor() {
        return this.bodyColor;
    }

    public void setBodyColor(String value) {
        this.bodyColor = value;
    }

    public String getBodyStyle() {
        return this.bodyStyle;
    }

    public void setBodyStyle(String value) {
        this.bodyStyle = value;
    }

    public String getOverflow() {
        return this.overflow;
    }

    public void setOverflow(String value) {
        this.overflow = value;
    }

    public String getTitle() {
        // Returns the stored form, which still contains any "&nbsp;" written by setTitleValue;
        // getTitleValue gives the decoded text from the same field.
        if (this.title != null) return this.title;
        ValueExpression ve = getValueExpression("title");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Bean-style get accessor that defers to isAutoSize, so both report the same resolved value.
     */
    public Boolean getAutoSize() {
        return isAutoSize();
    }

    /**
     * Local value first, then the bound expression, then false. The other isX getters follow this
     * order, differing only in their fallback default.
     */
    public Boolean isAutoSize() {
        if (this.autoSize != null) return this.autoSize;
        Object value = getComponentValue("autoSize");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setAutoSize(Boolean value) {
        this.autoSize = value;
    }

    public Boolean getAutoCenter() {
        return isAutoCenter();
    }

    /**
     * Unlike most flags, centering defaults to true when neither a local value nor an expression
     * is present.
     */
    public Boolean isAutoCenter() {
        if (this.autoCenter != null) return this.autoCenter;
        Object value = getComponentValue("autoCenter");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setAutoCenter(Boolean value) {
        this.autoCenter = value;
    }

    public Boolean getAnimateMinimize() {
        return isAnimateMinimize();
    }

    /**
     * Defaults to true, so minimize and maximize animate unless turned off locally or by
     * expression.
     */
    public Boolean isAnimateMinimize() {
        if (this.animateMinimize != null) return this.animateMinimize;
        Object value = getComponentValue("animateMinimize");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setAnimateMinimize(Boolean value) {
        this.animateMinimize = value;
    }

    public Boolean getCanDragReposition() {
        return isCanDragReposition();
    }

    /**
     * The field starts unset, so the bound expression is consulted until a local value is set;
     * with neither, this falls back to false.
     */
    public Boolean isCanDragReposition() {
        if (this.canDragReposition != null) return this.canDragReposition;
        Object value = getComponentValue("canDragReposition");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setCanDragReposition(Boolean value) {
        this.canDragReposition = value;
    }

    public Boolean getCanDragResize() {
        return isCanDragResize();
    }

    /**
     * Falls back to false, so resizing by drag is off unless enabled.
     */
    public Boolean isCanDragResize() {
        if (this.canDragResize != null) return this.canDragResize;
        Object value = getComponentValue("canDragResize");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setCanDragResize(Boolean value) {
        this.canDragResize = value;
    }

    public Boolean getShowBody() {
        return isShowBody();
    }

    /**
     * Body hidden by default: with nothing set this returns false, while the header, title, header
     * icon and the close, maximize and minimize buttons default to true.
     */
    public Boolean isShowBody() {
        if (this.showBody != null) return this.showBody;
        Object value = getComponentValue("showBody");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setShowBody(Boolean value) {
        this.showBody = value;
    }

    /**
     * Returns the raw field, so it yields null when unset and ignores any bound expression, unlike
     * isShowCloseButton, which falls back to true.
     */
    public Boolean getShowCloseButton() {
        return this.showCloseButton;
    }

    /**
     * Falls back to true, so the close button is shown unless disabled.
     */
    public Boolean isShowCloseButton() {
        if (this.showCloseButton != null) return this.showCloseButton;
        Object value = getComponentValue("showCloseButton");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowCloseButton(Boolean value) {
        this.showCloseButton = value;
    }

    public Boolean getShowFooter() {
        return isShowFooter();
    }

    /**
     * Falls back to false; the footer appears only when enabled locally or by expression.
     */
    public Boolean isShowFooter() {
        if (this.showFooter != null) return this.showFooter;
        Object value = getComponentValue("showFooter");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setShowFooter(Boolean value) {
        this.showFooter = value;
    }

    public Boolean getShowHeader() {
        return isShowHeader();
    }

    /**
     * Defaults to true, so the header shows unless turned off.
     */
    public Boolean isShowHeader() {
        if (this.showHeader != null) return this.showHeader;
        Object value = getComponentValue("showHeader");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowHeader(Boolean value) {
        this.showHeader = value;
    }

    public Boolean getShowHeaderIcon() {
        return isShowHeaderIcon();
    }

    /**
     * Defaults to true, like showHeader, but is resolved separately; hiding the header does not
     * change this value.
     */
    public Boolean isShowHeaderIcon() {
        if (this.showHeaderIcon != null) return this.showHeaderIcon;
        Object value = getComponentValue("showHeaderIcon");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowHeaderIcon(Boolean value) {
        this.showHeaderIcon = value;
    }

    public Boolean getShowMaximizeButton() {
        return isShowMaximizeButton();
    }

    /**
     * Both window buttons default to true when neither a local value nor an expression is present.
     */
    public Boolean isShowMaximizeButton() {
        if (this.showMaximizeButton != null) return this.showMaximizeButton;
        Object value = getComponentValue("showMaximizeButton");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowMaximizeButton(Boolean value) {
        this.showMaximizeButton = value;
    }

    public Boolean getShowMinimizeButton() {
        return isShowMinimizeButton();
    }

    public Boolean isShowMinimizeButton() {
        if (this.showMinimizeButton != null) return this.showMinimizeButton;
        Object value = getComponentValue("showMinimizeButton");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowMinimizeButton(Boolean value) {
        this.showMinimizeButton = value;
    }

    public Boolean getShowTitle() {
        return isShowTitle();
    }

    /**
     * Defaults to true; this controls whether the title is shown, separately from the title text
     * itself.
     */
    public Boolean isShowTitle() {
        if (this.showTitle != null) return this.showTitle;
        Object value = getComponentValue("showTitle");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setShowTitle(Boolean value) {
        this.showTitle = value;
    }

    /**
     * The field isModal and the method isModal() share a name, which Java allows because fields
     * and methods live in separate namespaces.
     */
    public Boolean getIsModal() {
        return isModal();
    }

    /**
     * Defaults to true when nothing is set, so a panel is modal unless explicitly turned off.
     */
    public Boolean isModal() {
        if (this.isModal != null) return this.isModal;
        Object value = getComponentValue("isModal");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : true);
    }

    public void setIsModal(Boolean value) {
        this.isModal = value;
    }

    /**
     * The method showModalMask() also shares its field's name; this getter is the bean-style
     * accessor for it.
     */
    public Boolean getShowModalMask() {
        return showModalMask();
    }

    /**
     * Defaults to false, independent of isModal, so a modal panel shows no mask unless this is
     * set.
     */
    public Boolean showModalMask() {
        if (this.showModalMask != null) return this.showModalMask;
        Object value = getComponentValue("showModalMask");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setShowModalMask(Boolean value) {
        this.showModalMask = value;
    }

    public Boolean getAutoDraw() {
        return isAutoDraw();
    }

    /**
     * Unlike the other flags, there is no default: with no local value and no expression this
     * returns null, letting callers tell "unset" from false.
     */
    public Boolean isAutoDraw() {
        if (this.autoDraw != null) return this.autoDraw;
        Object value = getComponentValue("autoDraw");
        if (value == null) {
            return null;
        }
        // Reached only when the expression produced a non-null value; a bound value that is not a
        // Boolean fails the cast here.
        return Boolean.valueOf(((Boolean) value).booleanValue());
    }

    public void setAutoDraw(Boolean value) {
        this.autoDraw = value;
    }

    /**
     * Shared lookup for the boolean getters: evaluates the bound expression for the key in the
     * current EL context, or returns null when no expression is bound.
     */
    protected Object getComponentValue(String key) {
        ValueExpression ve = getValueExpression(key);
        return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
    }

    /**
     * Local path first, then the bound "src" expression, and null when neither is set.
     */
    public String getSrc() {
        if (this.src != null) {
            return this.src;
        }
        ValueExpression ve = getValueExpression("src");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Reads only the local title field, never the bound "title" expression, so a title supplied
     * only by EL yields null here. Both "&nbsp;" and "&amp;nbsp;" become a space, e.g. "A&nbsp;B"
     * and "A&amp;nbsp;B" both give "A B".
     */
    public String getTitleValue() {
        if (title == null) {
            return null;
        }
        String value = title;
        // replaceAll takes a regular expression, but these patterns contain no metacharacters and
        // so match literally. The first pattern cannot match inside "&amp;nbsp;", because there
        // "&" is followed by "amp".
        value = value.replaceAll("&nbsp;", " ");
        value = value.replaceAll("&amp;nbsp;", " ");
        return value;
    }

    /**
     * Inverse of getTitleValue: every plain space is stored as "&nbsp;", e.g. "A B" is kept as
     * "A&nbsp;B". A null title is stored as null without conversion.
     */
    public void setTitleValue(String title) {
        // Null is stored directly. Text that already contains "&nbsp;" keeps it, and getTitleValue
        // later turns it into a space too, so such a title does not come back unchanged.
        if (title != null) {
            title = title.replaceAll(" ", "&nbsp;");
        }
        this.title = title;
    }


    public Boolean getIsCollapsed() {
        return isCollapsed();
    }

    /**
     * Falls back to false, so the panel starts expanded unless set or bound otherwise.
     */
    public Boolean isCollapsed() {
        if (this.isCollapsed != null) {
            return this.isCollapsed;
        }
        Object value = getComponentValue("isCollapsed");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setIsCollapsed(Boolean value) {
        this.isCollapsed = value;
    }


    public Boolean getIsInfoPanel() {
        return isInfoPanel();
    }

    /**
     * Falls back to false. infoType is stored independently and is not checked against this flag.
     */
    public Boolean isInfoPanel() {
        if (this.isInfoPanel != null) {
            return this.isInfoPanel;
        }
        Object value = getComponentValue("isInfoPanel");
        return Boolean.valueOf(value != null ? ((Boolean) value).booleanValue() : false);
    }

    public void setIsInfoPanel(Boolean value) {
        this.isInfoPanel = value;
    }

    /**
     * Returns only the local field; a bound "infoType" expression is not consulted.
     */
    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }


    /**
     * Returns the field only, with null when unset; a bound expression is not consulted.
     */
    public String getHeaderIconClass() {
        return headerIconClass;
    }

    public void setHeaderIconClass(String headerIconClass) {
        this.headerIconClass = headerIconClass;
    }

}

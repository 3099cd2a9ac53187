/*
 * Models a collapsible section with a title, icons and header flags. Most getters first return the
 * value set locally, then evaluate a bound value expression, and otherwise fall back to a default.
 * Boolean flags default to false, except showHeader and rendered, which default to true. saveState
 * and restoreState share a positional array, so a slot index in one must match the same slot in
 * the other. viewURL and isURLPanel are passed through to the first SectionContent child.
 * encodeAll writes nothing when the section sits inside a DataList at design time.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class Section extends AbstractCssComponent {
  
  /**
   * This may hold the stored form that setTitleValue produces, with "&nbsp;" in place of spaces.
   */
  @MatrixUIAttribute(elType="Value")
  String title;
  
  /**
   * This field has no attribute annotation; the annotated "expanded" attribute is mapped onto
   * expandedStr below.
   */
  Boolean expanded;
  
  @MatrixUIAttribute(elType="Value")
  Boolean canCollapse;
  
  @MatrixUIAttribute(elType="Value")
  Boolean canTabToHeader;
  
  @MatrixUIAttribute(elType="Value")
  Boolean hidden;
  
  @MatrixUIAttribute(elType="Value")
  Boolean showHeader;
  
  @MatrixUIAttribute
  private String iconClass;
  
  @MatrixUIAttribute
  private String customIcon;
  
  @MatrixUIAttribute
  String iconAlign;
  
  @MatrixUIAttribute(elType="Value")
  Boolean selected;
  
  @MatrixUIAttribute(elType="Value")
  Boolean rendered;
  
  @MatrixUIAttribute
  String extentionAttribute;
  
  /**
   * Each saveState call replaces this with a fresh array, and restoreState keeps the array it was
   * given.
   */
  private Object[] _values;
  
  /**
   * This is bound under the attribute name "expanded" but is kept apart from the Boolean expanded
   * field; its getter and setter only read and write the string.
   */
  @MatrixUIAttribute(
      attrName = "expanded", 
      elType = "Value"
  )
  private String expandedStr;

  String viewURL;
  
  Boolean isURLPanel;
  
  public String getFamily() {
    return "matrix.faces.Layout";
  }

  public Section() {
    super();
    setRendererType("matrix.faces.Section");
  }

  public String getTagName() {
    return "Section";
  }

  public String getExpandedStr () {
    return expandedStr;
  }
  
  public void setExpandedStr (String value) {
    this.expandedStr = value;
  }

  /**
   * The state must be an array laid out by saveState, with slot 0 holding the superclass state and
   * slots 1 to 12 in the same order as there. A null state throws when slot 0 is read.
   */
  public void restoreState(MFacesContext _context, Object _state) {
    _values = (Object[])_state;
    super.restoreState(_context, _values[0]);
    this.title = (String)_values[1];
    this.expanded = (Boolean)_values[2];
    this.canCollapse = (Boolean)_values[3];
    this.hidden = (Boolean)_values[4];
    this.showHeader = (Boolean)_values[5];
    this.iconClass = (String)_values[6];
    this.customIcon = (String)_values[7];
    this.iconAlign = (String)_values[8];
    this.selected = (Boolean)_values[9];
    this.rendered = (Boolean)_values[10];
    this.canTabToHeader = (Boolean)_values[11];
    this.extentionAttribute = (String)_values[12];
  }

  /**
   * If you add a field here, it needs the same index in restoreState; a mismatch would restore
   * values into the wrong fields, or fail at a cast.
   */
  public Object saveState(MFacesContext _context) {
      // Seventeen slots are allocated, but only slots 0 to 12 are written below.
      _values = new Object[17];
        
        _values[0] = super.saveState(_context);
        _values[1] = this.title;
        _values[2] = this.expanded;
        _values[3] = this.canCollapse;
        _values[4] = this.hidden;
        _values[5] = this.showHeader;
        _values[6] = this.iconClass;
        _values[7] = this.customIcon;
        _values[8] = this.iconAlign;
        _values[9] = this.selected;
        _values[10] = this.rendered;
        _values[11] = this.canTabToHeader;
        _values[12] = this.extentionAttribute;
      return ((Object) (_values));
  }

  /**
   * Once a title is set locally, any bound "title" expression is ignored. With no local value, the
   * expression is evaluated on each call, and null comes back when neither exists.
   */
  public String getTitle() {
    if(title != null) {
      return title;
    }
    ValueExpression _ve = getValueExpression("title");
    if (_ve != null) {
        return (String)_ve.getValue(getFacesContext().getELContext());
    }
    return null;
  }

  public void setTitle(String value) {
    this.title = value;
  }
  

  public String getIconClass() {
    if(iconClass != null) {
      return iconClass;
    }
    ValueExpression _ve = getValueExpression("iconClass");
    if (_ve != null) {
        return (String)_ve.getValue(getFacesContext().getELContext());
    }
    return null;
  }

  public void setIconClass(String iconClass) {
    this.iconClass = iconClass;
  }

  public String getCustomIcon() {
    if(customIcon != null) {
      return customIcon;
    }
    ValueExpression _ve = getValueExpression("customIcon");
    if (_ve != null) {
        return (String)_ve.getValue(getFacesContext().getELContext());
    }
    return null;
  }

  public void setCustomIcon(String customIcon) {
    this.customIcon = customIcon;
  }

  /**
   * isExpanded and getExpanded give the same result. A local value wins; otherwise the "expanded"
   * expression is evaluated. A missing or null value gives false, and a non-Boolean value throws
   * ClassCastException at the cast.
   */
  public boolean isExpanded() {
    if(expanded != null) {
      return expanded;
    }
    Object object = getComponentValue("expanded");
    return object != null ? (Boolean) object : false;
  }

  public boolean getExpanded() {
    if(expanded != null) {
      return expanded;
    }
    Object object = getComponentValue("expanded");
    return object != null ? (Boolean) object : false;
  }
  
  /**
   * After this call the bound expression is no longer consulted, and the value goes into
   * saved-state slot 2.
   */
  public void setExpanded(boolean value) {
    this.expanded = value;
  }

  public boolean getCanCollapse() {
    if(canCollapse != null) {
      return canCollapse;
    }
    Object object = getComponentValue("canCollapse");
    return object != null ? (Boolean) object : false;
  }
  
  public boolean isCanCollapse() {
    if(canCollapse != null) {
      return canCollapse;
    }
    Object object = getComponentValue("canCollapse");
    return object != null ? (Boolean) object : false;
  }
  
  public void setCanCollapse(boolean value) {
    this.canCollapse = value;
  }

  public boolean getCanTabToHeader() {
    if(canTabToHeader != null) {
      return canTabToHeader;
    }
    Object object = getComponentValue("canTabToHeader");
    return object != null ? (Boolean) object : false;
  }
  
  public boolean isCanTabToHeader() {
    if(canTabToHeader != null) {
      return canTabToHeader;
    }
    Object object = getComponentValue("canTabToHeader");
    return object != null ? (Boolean) object : false;
  }
  
  public void setCanTabToHeader(boolean value) {
    this.canTabToHeader = value;
  }

  public boolean getHidden() {
    if(hidden != null) {
      return hidden;
    }
    Object object = getComponentValue("hidden");
    return object != null ? (Boolean) object : false;
  }
  
  public boolean isHidden() {
    if(hidden != null) {
      return hidden;
    }
    Object object = getComponentValue("hidden");
    return object != null ? (Boolean) object : false;
  }
  
  public void setHidden(boolean value) {
    this.hidden = value;
  }

  /**
   * Unlike most flags here, the header is shown by default: with no local value and no expression,
   * the result is true.
   */
  public boolean getShowHeader() {
    if(showHeader != null) {
      return showHeader;
    }
    Object object = getComponentValue("showHeader");
    return object != null ? (Boolean) object : true;
  }
  
  public boolean isShowHeader() {
    if(showHeader != null) {
      return showHeader;
    }
    Object object = getComponentValue("showHeader");
    return object != null ? (Boolean) object : true;
  }
  
  public void setShowHeader(boolean value) {
    this.showHeader = value;
  }

  public boolean isSelected() {
    if(selected != null) {
      return selected;
    }
    Object object = getComponentValue("selected");
    return object != null ? (Boolean) object : false;
  }

  public boolean getSelected() {
    if(selected != null) {
      return selected;
    }
    Object object = getComponentValue("selected");
    return object != null ? (Boolean) object : false;
  }
  
  public void setSelected(boolean value) {
    this.selected = value;
  }

  /**
   * Only the local field is read; no "iconAlign" expression is looked up.
   */
  public String getIconAlign() {
    return iconAlign;
  }

  public void setIconAlign(String value) {
    this.iconAlign = value;
  }

  public boolean getRendered() {
    if(rendered != null) {
      return rendered;
    }
    Object object = getComponentValue("rendered");
    return object != null ? (Boolean) object : true;
  }
  
  /**
   * encodeAll calls this first, so returning false here skips the section and all of its children.
   */
  @Override
  public boolean isRendered() {
    if(rendered != null) {
      return rendered;
    }
    Object object = getComponentValue("rendered");
    return object != null ? (Boolean) object : true;
  }
  
  @Override
  public void setRendered(boolean rendered) {
    this.rendered = rendered;
  }

  /**
   * Evaluated against the current faces context on every call, so a bound value is never cached in
   * the field; null when no expression is bound.
   */
  protected Object getComponentValue(String propertyName) {
      ValueExpression expression = getValueExpression(propertyName);
      if (expression != null) {
          return expression.getValue(getFacesContext().getELContext());
      }

      return null;
  }
  
  /**
   * Children are scanned in order on every call and the first SectionContent wins, so later ones
   * are never reached; null when there is none.
   */
  private SectionContent getContent() {
    List list = this.getChildren();
    Iterator iter = list.iterator();
    Object obj;
    while(iter.hasNext()) {
      obj = iter.next();
      if(obj instanceof SectionContent) {
        return (SectionContent) obj;
      }
    }
    return null;
  }
  // 将共有绑定的属性 在 SectionContent 中获取
  public String getViewURL() {
    // With no SectionContent child the result is null, whatever was passed to setViewURL earlier.
    SectionContent content = getContent();
    if(content != null) {
      return content.getViewURL();
    }
    return null;
  }

  /**
   * The value is silently dropped when no SectionContent child exists yet, so set it after the
   * children are attached.
   */
  public void setViewURL(String value) {
    SectionContent content = getContent();
    if(content != null) {
      content.setViewURL(value);
    }
  }

  /**
   * Without a SectionContent child this is false.
   */
  public boolean getIsURLPanel() {
    SectionContent content = getContent();
    if(content != null) {
      return content.getIsURLPanel();
    }
    return false;
  }

  public void setIsURLPanel(boolean value) {
    SectionContent content = getContent();
    if(content != null) {
      content.setIsURLPanel(value);
    }
  }

  public String getExtentionAttribute() {
    if(extentionAttribute != null){
      return extentionAttribute;
    }
    ValueExpression _ve = getValueExpression("extentionAttribute");
    if (_ve != null) {
        return (String)_ve.getValue(getFacesContext().getELContext());
    }
    return null;
  }

  public void setExtentionAttribute(String extentionAttribute) {
    this.extentionAttribute = extentionAttribute;
  }

/**
 * The steps run in order: encodeBegin, then the children, then encodeEnd. At design time inside a
 * DataList, not even the begin and end markup is written.
 */
@Override
public void encodeAll(MFacesContext context) throws IOException {
  if (!isRendered()) {
    return;
  }
  
  if (context.getViewRoot().isDesignTime() && (getParent() instanceof DataList)) {
    // inside a DataList at design time nothing is rendered
  } else {
  
    this.encodeBegin(context);
    
    if (getRendersChildren()) {
      this.encodeChildren(context);
    } else {
      //render children if we have any
      if (getChildCount() > 0) {
        // Each child's own encodeAll applies that child's rendered check.
        Iterator kids = getChildren().iterator();
        while (kids.hasNext()) {
            // Every child must be an MUIComponent, or this cast throws.
            MUIComponent kid = (MUIComponent) kids.next();
            kid.encodeAll(context);
        }
      }
    }
    
    this.encodeEnd(context);
  }
}

    public String getTitleValue() {
        // Reverses setTitleValue, for example "A&nbsp;B" becomes "A B". The escaped form
        // "&amp;nbsp;" is also turned back into a space.
        if(title == null) {
            return null;
        }
        // Unlike getTitle, only the field is read, so a title supplied only through an expression
        // yields null here.
        String value = title;
        value = value.replaceAll("&nbsp;", " ");
        value = value.replaceAll("&amp;nbsp;", " ");
        return value;
    }
    
    public void setTitleValue(String value) {
        if(value != null) {
            // Every plain space becomes "&nbsp;", for example "A B" is stored as "A&nbsp;B".
            value = value.replaceAll(" ", "&nbsp;");
        }
        // A round trip keeps the spacing: "A  B" with two spaces is stored as "A&nbsp;&nbsp;B" and
        // read back as "A  B". A null value is stored as null.
        this.title = value;
    }

}

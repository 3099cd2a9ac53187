/*
 * Describes an editable form laid out as a table: the bound entity, a page variable name, column
 * count, title, sort and title-panel flags, and style and CSS class settings for the table,
 * labels, values and actions. The constructor sets the renderer type on each new instance. Unset
 * sortItem and titlePanel read as false, and an unset editable reads as true. The form reads its
 * direct children to list EditField cells and their property ids, and it finds or adds the
 * HiddenCells child. Spaces in the title are stored as "&nbsp;" by setTitleValue and turned back
 * by getTitleValue, while getTitle returns the stored form.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;

public class EditForm extends AbstractComposite {

    private static String family="matrix.faces.EditForm";

    @MatrixUIAttribute
    private String entity;
    @MatrixUIAttribute
    private String pageVarName;
    @MatrixUIAttribute
    private Integer colNumber;
    @MatrixUIAttribute
    private Boolean titlePanel;

    
    @MatrixUIAttribute
	private Boolean editable;
    
    @Override
    public String getFamily() {
        return family;
    }

    /**
     * Runs for every instance, so a new form carries its renderer type before any attribute is
     * set.
     */
    public EditForm(){
    	this.setRendererType("matrix.faces.EditForm");
    }
    
    /**
     * Starts false, but setIsUnit accepts null, so getIsUnit can return null.
     */
    @MatrixUIAttribute
	private Boolean isUnit=false;
    
    @MatrixUIAttribute
    private String title;
	
    @MatrixUIAttribute
    private Boolean sortItem;
    
    @MatrixUIAttribute
	private String tableStyle;
    @MatrixUIAttribute
	private String tableClass;

    @MatrixUIAttribute
	private String labelStyle;
    @MatrixUIAttribute
	private String labelClass;

    @MatrixUIAttribute
	private String valueStyle;
    @MatrixUIAttribute
	private String valueClass;


    @MatrixUIAttribute
	private String actionStyle;
    @MatrixUIAttribute
	private String actionClass;
    @MatrixUIAttribute
	private String style;
	
	public Boolean getSortItem() {
        if(sortItem!=null){
            return sortItem;
        }
        return false;
    }

    public void setSortItem(Boolean sortItem) {
        this.sortItem = sortItem;
    }



	@Override
	public String getEntity() {
		return entity;
	}

	@Override
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Integer getColNumber() {
		return colNumber;
	}

	public void setColNumber(Integer colNumber) {
		this.colNumber = colNumber;
	}
	
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public Boolean getTitlePanel() {
        if(titlePanel!=null){
            return titlePanel;
        }
        return false;
    }

    public void setTitlePanel(Boolean titlePanel) {
        this.titlePanel = titlePanel;
    }
    
    /**
     * A null value means editable, the opposite default to sortItem and titlePanel.
     */
    public Boolean getEditable() {
        if(this.editable==null)
            return true;
		return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }
    
    
    public Boolean getIsUnit() {
        return isUnit;
    }

    public void setIsUnit(Boolean value) {
        isUnit = value;
    }
    
	public String getPageVarName() {
		return pageVarName;
	}

	public void setPageVarName(String value) {
		this.pageVarName = value;
	}


	public String getTableStyle() {
		return tableStyle;
	}

	public void setTableStyle(String tableStyle) {
		this.tableStyle = tableStyle;
	}

	public String getTableClass() {
		return tableClass;
	}

	public void setTableClass(String tableClass) {
		this.tableClass = tableClass;
	}

	public String getLabelStyle() {
		return labelStyle;
	}

	public void setLabelStyle(String labelStyle) {
		this.labelStyle = labelStyle;
	}

	/**
	 * With one column the "2" variant label class is swapped for its base class. An unset
	 * colNumber is not treated as one column.
	 */
	public String getLabelClass() {
        if(Integer.valueOf(1).equals(this.getColNumber())&&"maintain_form_label2".equals(labelClass))
            return "maintain_form_label";
		return labelClass;
	}

	public void setLabelClass(String labelClass) {
		this.labelClass = labelClass;
	}

	public String getValueStyle() {
		return valueStyle;
	}

	public void setValueStyle(String valueStyle) {
		this.valueStyle = valueStyle;
	}

	/**
	 * Same one-column swap as getLabelClass, with the same handling of an unset colNumber.
	 */
	public String getValueClass() {
        if(Integer.valueOf(1).equals(this.getColNumber())&&"maintain_form_input2".equals(valueClass))
            return "maintain_form_input";
		return valueClass;
	}

	public void setValueClass(String valueClass) {
		this.valueClass = valueClass;
	}

    /**
     * Looks only at direct children, not nested ones, and keeps them in child order.
     */
    public List getEditFields(){

    	List list = new ArrayList();
    	for(Iterator iter = this.getChildren().iterator();iter.hasNext();){
    		Object obj = iter.next();
    		if(obj instanceof EditField)
    			list.add(obj);
    	}
    	return list;
    }
    
    /**
     * Duplicate ids collapse: fields with ids a, a and b give {a, b}. A field with no id adds a
     * single null.
     */
    public Set getEditFieldKeys(){
    	Set  _keys = new HashSet();
    	
    	for(Iterator iter = this.getChildren().iterator();iter.hasNext();){
    		Object obj = iter.next();
    		if(obj instanceof EditField)
    			_keys.add(((EditField)obj).getPropertyId());
    	}
    	return _keys;
    }

	public void setActionStyle(String actionStyle) {
		this.actionStyle = actionStyle;
	}

	public String getActionStyle() {
		return actionStyle;
	}
	
    @Override
    public void setStyle(String value) {
        this.style = value;
    }

    @Override
    public String getStyle() {
        return style;
    }

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getActionClass() {
		return actionClass;
	}

	@Override
    public String getTagName() {
        return "EditForm";
    }
    
    /**
     * Returns the first HiddenCells child. When there is none, it creates one and appends it, so
     * the first call changes the children and later calls return that same instance.
     */
    @Override
    public HiddenCells getHiddenCells(){
    	HiddenCells hiddenCells = null;
    	for(Iterator iter = this.getChildren().iterator();iter.hasNext();){
    		// Each child is cast to MUIComponent before the check, so a child of any other type
    		// throws ClassCastException.
    		MUIComponent subCom = (MUIComponent)iter.next();
    		if(subCom instanceof HiddenCells){
    			hiddenCells = (HiddenCells)subCom;
    			return hiddenCells;
    		}
    	}
    	hiddenCells = new HiddenCells();
    	this.getChildren().add(hiddenCells);
    	return hiddenCells;
    }
    
    /**
     * Turns both "&nbsp;" and the double-escaped "&amp;nbsp;" back into spaces; "A&nbsp;B" reads
     * as "A B".
     */
    public String getTitleValue(){
    	 String value = title;
    	 if (value == null)
             return null;
         value = value.replaceAll("&nbsp;"," " );
         value = value.replaceAll("&amp;nbsp;"," " );
         return value;
    }
    
    /**
     * Inverse of getTitleValue: spaces are stored as "&nbsp;", so "A B" is kept as "A&nbsp;B".
     */
    public void setTitleValue(String value){
    	 // Null is stored as-is, and getTitle then returns the "&nbsp;" form, not the spaced text.
    	 if(value!=null)
             value = value.replaceAll(" ", "&nbsp;");
         title = value;
    }
}

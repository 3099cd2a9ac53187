/*
 * Combo box input component that sets its renderer type and family and holds its settings as
 * @MatrixUIAttribute fields. catalogId, mask and length come from the field first and from a
 * same-named value expression only when the field is null. The data-source and field-name settings
 * return the field alone, and the Boolean flags return false when unset.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractComboBox;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;

/**
 * The <code>ComboBox</code> define a combobox field 
 * 
 */

public class ComboBox extends AbstractComboBox {
	
	public ComboBox() {
		super();
		this.setRendererType("matrix.faces.ComboBox");
	}

    public String getFamily() {
    	return "matrix.faces.SmartClientInput";
    }
    
    /**
     * Returns "comboBox" when CommonUtil.isMatrixFormType() reports true and "ComboBox" otherwise.
     */
    public String getTagName(){
		if(CommonUtil.isMatrixFormType()){
			return "comboBox";
		}
		return "ComboBox";
	}
    
    
    /**
     * id for dependence with which catalog
     */
	@MatrixUIAttribute
	private String catalogId = null;
	
	public String getCatalogId() {
        if (catalogId != null) {
            return catalogId;
        }
        ValueExpression ve = getValueExpression("catalogId");
        if (ve != null) {
        	// A failure while evaluating the expression reaches the caller wrapped in
        	// MFacesException instead of as a bare ELException.
        	try {
        		return (String) ve.getValue(getFacesContext().getELContext());
        	}catch(ELException e){
        		throw new MFacesException(e);
        	}
        } else {
            return null;
        }
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }
    
    
	@MatrixUIAttribute
	private String mask;
	
	public String getMask() {
        if (this.mask != null) {
            return mask;
        }
        ValueExpression ve = getValueExpression("mask");
        if (ve != null)
            return (String)ve.getValue(getFacesContext().getELContext());
        else
            return null;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
    

    /**
     * Max Length of the value input in form.
     */
	@MatrixUIAttribute
	private Integer length;
	
	public Integer getLength() {
		if(this.length != null)
			return this.length;
        ValueExpression ve = getValueExpression("length");
        // The expression must yield an Integer or null; the cast throws ClassCastException for any
        // other type, such as a Long.
        if(ve != null)
            return (Integer)ve.getValue(getFacesContext().getELContext());
        else
            return null;
    }

    public void setLength(Integer length){
        this.length = length;
    }

	private String testData;
	
	public String getTestData() {
		return testData;
	}

	public void setTestData(String testData) {
		this.testData = testData;
	}
	 @MatrixUIAttribute
	 private String dataSourceId;
	 /**
	  * These getters read only the field, with no value-expression fallback, so an EL binding on
	  * dataSourceId, idField, keyField, getDataUrl or processData is not evaluated here.
	  */
	 public String getDataSourceId(){
		return dataSourceId;
	 }
	 public void setDataSourceId(String value){
		dataSourceId=value;
	 }
	@MatrixUIAttribute
	private String idField;
	public String getIdField() {
		return idField;
	}
	public void setIdField(String value) {
		idField=value;
	}
	@MatrixUIAttribute
	private String keyField;
	public String getKeyField() {
		return keyField;
	}
	public void setKeyField(String value) {
		keyField=value;
	}
	@MatrixUIAttribute
	private Boolean isAjaxData;
	 public void setIsAjaxData(Boolean value){
		isAjaxData = value;
	 }
	/**
	 * Returns false instead of null when unset, so callers can unbox the result directly;
	 * getIsEditItem and getIsCrossDomain follow the same rule.
	 */
	public Boolean getIsAjaxData() {
		if(this.isAjaxData != null){
			return this.isAjaxData;
		}
		return false;
	}
	@MatrixUIAttribute
	private Boolean isEditItem;
	 public void setIsEditItem(Boolean value){
		 isEditItem = value;
	 }
	 public Boolean getIsEditItem(){
		if(this.isEditItem != null){
			return this.isEditItem;
		}
		return false;
	 }
	@MatrixUIAttribute
	private String getDataUrl;

	
	@MatrixUIAttribute
	private String processData;
	
	/**
	 * The name is getGetDataUrl because the field itself is called getDataUrl, which gives the
	 * bean property "getDataUrl".
	 */
	public String getGetDataUrl() {
		return getDataUrl;
	}

	public void setGetDataUrl(String getDataUrl) {
		this.getDataUrl = getDataUrl;
	}

	public String getProcessData() {
		return processData;
	}

	public void setProcessData(String processData) {
		this.processData = processData;
	}
	
	/**
	 * 是否可以跨域获取数据
	 */
	@MatrixUIAttribute
	private Boolean isCrossDomain;
	
	public Boolean getIsCrossDomain() {
		if(this.isCrossDomain != null){
			return this.isCrossDomain;
		}
		return false;
	}
	public void setIsCrossDomain(Boolean crossDomain) {
		this.isCrossDomain = crossDomain;
	}
}

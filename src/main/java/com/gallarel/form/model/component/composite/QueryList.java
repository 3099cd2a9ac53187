/*
 * Describes a query-list UI component: it fixes its family and renderer type to one string, holds
 * the display and paging attributes marked with @MatrixUIAttribute, and exposes them through
 * getters that fill in defaults. Most boolean and integer options sit in nullable wrapper fields
 * so an unset value can be told apart from a set one, and the getter then returns a fixed default.
 * The pageEnable, topLocation and bottomLocation getters first try a value expression bound under
 * the attribute name. Query properties such as sqlId, hiddenItemStr, queryFieldsByOrder and entity
 * are forwarded to the object from getQueryForm(), while adQueryDefaultItem, showCustomSetting and
 * showHeaderStr go to getDataGrid(), so those accessors keep no state here.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.event.DataGridListener;
import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;

public class QueryList extends AbstractComposite  {
	/**
	 * Shared by all instances; getFamily returns it and it matches the renderer type set in the
	 * constructor.
	 */
	private static String family = "matrix.faces.QueryList";

	@Override
	public String getFamily() {
		return family;
	}
	/**
	 * Registers the listener through the inherited addFacesListener, adding it to this component's
	 * own list of faces listeners.
	 */
	public void addActionListener(DataGridListener listener) {
		this.addFacesListener(listener);
	}
	/**
	 * Uses the same string as the family, so the renderer is found under one family and type pair.
	 */
	public QueryList() {
		this.setRendererType("matrix.faces.QueryList");
	}

	@Override
	public String getTagName() {
		return "QueryList";
	}
	
	//列表视图---------------------------------------------------
	@MatrixUIAttribute
	private Integer colNumber = 2;
	@MatrixUIAttribute
	private String queryContainerType;


	public Integer getColNumber() {
		return colNumber;
	}

	public void setColNumber(Integer colNumber) {
		this.colNumber = colNumber;
	}

	public String getQueryContainerType() {
		return queryContainerType;
	}

	public void setQueryContainerType(String queryContainerType) {
		this.queryContainerType = queryContainerType;
	}
	
	/**
	 * Each Boolean option is paired with a String field annotated under the same attribute name
	 * with elType Value. The Boolean holds what the boolean setter stored and the String holds the
	 * raw text; the two are stored apart, so setting one never changes the other.
	 */
	private Boolean pageEnable;
	@MatrixUIAttribute(attrName = "pageEnable", elType = "Value")
	private String pageEnableStr;
	private Boolean topLocation;
	@MatrixUIAttribute(attrName = "topLocation", elType = "Value")
	private String topLocationStr;
	private Boolean bottomLocation;
	@MatrixUIAttribute(attrName = "bottomLocation", elType = "Value")
	private String bottomLocationStr;
	/**
	 * Read through getPaginatorPerPageCount, which gives 5 while this is null.
	 */
	@MatrixUIAttribute
	private Integer paginatorPerPageCount;
	private Boolean showGoText;
	@MatrixUIAttribute(attrName = "showGoText", elType = "Value")
	private String showGoTextStr;
	private Boolean showTotalStatus;
	@MatrixUIAttribute(attrName = "showTotalStatus", elType = "Value")
	private String showTotalStatusStr;
	private Boolean showDynamicPaging;
	@MatrixUIAttribute(attrName = "showDynamicPaging", elType = "Value")
	private String showDynamicPagingStr;
	@MatrixUIAttribute
	private Integer dynamicPagingStartNum;
	@MatrixUIAttribute
	private Integer dynamicPagingStep;
	@MatrixUIAttribute
	private Integer dynamicPagingLevel;
	private Boolean showPaging;
	@MatrixUIAttribute(attrName = "showPaging", elType = "Value")
	private String showPagingStr;
	private Boolean showNumberPaging;
	@MatrixUIAttribute(attrName = "showNumberPaging", elType = "Value")
	private String showNumberPagingStr;

	private Boolean showAllData;
	@MatrixUIAttribute(attrName = "showAllData", elType = "Value")
	private String showAllDataStr;
	private Integer perPageCount;
	private Boolean canExpandRecords;
	@MatrixUIAttribute(attrName = "canExpandRecords", elType = "Value")
	private String canExpandRecordsStr;
	private Boolean showRefreshButton;
	@MatrixUIAttribute(attrName = "showRefreshButton", elType = "Value")
	private String showRefreshButtonStr;
	@MatrixUIAttribute
	private String dataType;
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
	private String desc;
	@MatrixUIAttribute
	private String actionStyle;
	@MatrixUIAttribute
	private String actionClass;
	@MatrixUIAttribute
	private String onPageAction;
	public String getPageEnableStr(){
		
		return pageEnableStr;
	}
	public void setPageEnableStr(String value){
		this.pageEnableStr = value;
	}
	public String getTopLocationStr(){
		
		return topLocationStr;
	}
	public void setTopLocationStr(String value){
		this.topLocationStr = value;
	}
	public String getBottomLocationStr(){
		
		return bottomLocationStr;
	}
	public void setBottomLocationStr(String value){
		this.bottomLocationStr = value;
	}
	public String getShowGoTextStr(){
		
		return showGoTextStr;
	}
	public void setShowGoTextStr(String value){
		this.showGoTextStr = value;
	}
	public String getShowTotalStatusStr(){
		
		return showTotalStatusStr;
	}
	public void setShowTotalStatusStr(String value){
		this.showTotalStatusStr = value;
	}
	public String getShowDynamicPagingStr(){
		
		return showDynamicPagingStr;
	}
	public void setShowDynamicPagingStr(String value){
		this.showDynamicPagingStr = value;
	}
	public String getShowPagingStr(){
		
		return showPagingStr;
	}
	public void setShowPagingStr(String value){
		this.showPagingStr = value;
	}
	public String getShowNumberPagingStr(){
		
		return showNumberPagingStr;
	}
	public void setShowNumberPagingStr(String value){
		this.showNumberPagingStr = value;
	}
	public String getShowAllDataStr(){
		
		return showAllDataStr;
	}
	public void setShowAllDataStr(String value){
		this.showAllDataStr = value;
	}
	public String getCanExpandRecordsStr(){
		
		return canExpandRecordsStr;
	}
	public void setCanExpandRecordsStr(String value){
		this.canExpandRecordsStr = value;
	}
	public String getShowRefreshButtonStr(){
		
		return showRefreshButtonStr;
	}
	public void setShowRefreshButtonStr(String value){
		this.showRefreshButtonStr = value;
	}
	/**
	 * Returns true until setShowPaging is called. The setter takes a primitive, so the field can
	 * move from null to a value but never back, and the default only applies to a component whose
	 * setter was never called; the other wrapped getters below follow the same rule.
	 */
	public boolean getShowPaging() {
		if (showPaging != null) {
			return showPaging.booleanValue();
		}
		return true;
	}

	public void setShowPaging(boolean showPaging) {
		this.showPaging = showPaging;
	}
	
	public boolean getShowNumberPaging() {
		if (showNumberPaging != null) {
			return showNumberPaging.booleanValue();
		}
		return true;
	}

	public void setShowNumberPaging(boolean showNumberPaging) {
		this.showNumberPaging = showNumberPaging;
	}

	public boolean getShowRefreshButton() {
		if (showRefreshButton != null) {
			return showRefreshButton.booleanValue();
		}
		return true;
	}

	public void setShowRefreshButton(boolean value) {
		this.showRefreshButton = value;
	}

	public boolean getShowDynamicPaging() {
		if (this.showDynamicPaging != null) {
			return this.showDynamicPaging.booleanValue();
		}
		return true;
	}

	public void setShowDynamicPaging(boolean showDynamicPaging) {
		this.showDynamicPaging = showDynamicPaging;
	}
	
	/**
	 * Falls back to 10 while unset; with the step also falling back to 10 and the level to 5, an
	 * untouched component reports start 10, step 10, level 5.
	 */
	public int getDynamicPagingStartNum() {
		if (dynamicPagingStartNum != null) {
			return dynamicPagingStartNum.intValue();
		}
		return 10;
	}

	public void setDynamicPagingStartNum(int dynamicPagingStartNum) {
		this.dynamicPagingStartNum = dynamicPagingStartNum;
	}

	public int getDynamicPagingStep() {
		if (dynamicPagingStep != null) {
			return dynamicPagingStep.intValue();
		}
		return 10;
	}
	
	public void setDynamicPagingStep(int dynamicPagingStep) {
		this.dynamicPagingStep = dynamicPagingStep;
	}

	public int getDynamicPagingLevel() {
		if (dynamicPagingLevel != null) {
			return dynamicPagingLevel.intValue();
		}
		return 5;
	}

	public void setDynamicPagingLevel(int dynamicPagingLevel) {
		this.dynamicPagingLevel = dynamicPagingLevel;
	}
	
	public int getPaginatorPerPageCount() {
		if (paginatorPerPageCount != null) {
			return paginatorPerPageCount.intValue();
		}
		return 5;
	}

	public void setPaginatorPerPageCount(int paginatorPerPageCount) {
		this.paginatorPerPageCount = paginatorPerPageCount;
	}

	public boolean getShowGoText() {
		if (showGoText != null) {
			return showGoText.booleanValue();
		}
		return true;
	}

	public void setShowGoText(boolean showGoText) {
		this.showGoText = showGoText;
	}
	
	public boolean getShowTotalStatus() {
		if (showTotalStatus != null) {
			return showTotalStatus.booleanValue();
		}
		return true;
	}

	public void setShowTotalStatus(boolean showTotalStatus) {
		this.showTotalStatus = showTotalStatus;
	}
	
	/**
	 * Resolves in three steps: a value stored by setPageEnable wins; otherwise a value expression
	 * bound under pageEnable is evaluated in the current faces context; otherwise true. The result
	 * goes through Boolean.valueOf on its string form, so only text equal to true, ignoring case,
	 * gives true: an expression yielding "yes" or 1 gives false, while one yielding null gives
	 * true. An ELException from evaluation is rethrown wrapped in MFacesException.
	 */
	public boolean getPageEnable() {
		if (this.pageEnable != null) {
			return this.pageEnable.booleanValue();
		}
		ValueExpression ve = this.getValueExpression("pageEnable");
		if (ve != null) {
			try {
				Object obj = ve.getValue(getFacesContext().getELContext());
				if (obj == null) {
					return true;
				}
				return Boolean.valueOf(obj.toString()).booleanValue();
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		}
		return true;
	}

	public void setPageEnable(boolean value) {
		this.pageEnable = value;
	}

	/**
	 * Same three-step lookup as getPageEnable, but each fallback is false, so the result is true
	 * only when set so or bound to text equal to true.
	 */
	public boolean getTopLocation() {
		if (this.topLocation != null) {
			return this.topLocation.booleanValue();
		}
		ValueExpression ve = this.getValueExpression("topLocation");
		if (ve != null) {
			try {
				Object obj = ve.getValue(getFacesContext().getELContext());
				if (obj == null) {
					return false;
				}
				return Boolean.valueOf(obj.toString()).booleanValue();
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		}
		// Without a local value or an expression the default is false, and an expression that
		// yields null gives false too; keep both branches in mind when changing the default.
		return false;
	}

	public void setTopLocation(boolean value) {
		this.topLocation = value;
	}

	/**
	 * Same lookup as getPageEnable with true for both fallbacks; on an unconfigured component this
	 * returns true while getTopLocation returns false.
	 */
	public boolean getBottomLocation() {
		if (this.bottomLocation != null) {
			return this.bottomLocation.booleanValue();
		}
		ValueExpression ve = this.getValueExpression("bottomLocation");
		if (ve != null) {
			try {
				Object obj = ve.getValue(getFacesContext().getELContext());
				if (obj == null) {
					return true;
				}
				return Boolean.valueOf(obj.toString()).booleanValue();
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		}
		return true;
	}

	public void setBottomLocation(boolean value) {
		this.bottomLocation = value;
	}
	
	
	public boolean getShowAllData() {
		if (showAllData != null) {
			return showAllData.booleanValue();
		}
		return true;
	}
	
	public void setShowAllData(boolean showAllData) {
		this.showAllData = showAllData;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String value) {
		this.dataType = value;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getLabelClass() {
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

	public String getValueClass() {
		return valueClass;
	}

	public void setValueClass(String valueClass) {
		this.valueClass = valueClass;
	}

	public void setActionStyle(String actionStyle) {
		this.actionStyle = actionStyle;
	}

	public String getActionStyle() {
		return actionStyle;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getActionClass() {
		return actionClass;
	}

	public String getOnPageAction() {
		return onPageAction;
	}

	public void setOnPageAction(String value) {
		this.onPageAction = value;
	}
	

	/**
	 * Stores nothing on this component: both directions go to the object returned by
	 * getQueryForm(), which is called again on every access.
	 */
	public String getHiddenItemStr() {
		return getQueryForm().getHiddenItemStr();
	}

	public void setHiddenItemStr(String value) {
		getQueryForm().setHiddenItemStr(value);
	}

	
	/**
	 * Starts as true, but the getter returns the wrapper as stored, so after setIsUnit(null)
	 * callers get null rather than a default.
	 */
	@MatrixUIAttribute
	private Boolean isUnit = true;
	private Boolean showLineNumber;
	private Boolean showAllRecords;
	private Boolean canReorderRecords;
	private Boolean canHover;
	private Boolean canResizeLinerNumber;
	private Boolean canExpandMultipleRecords;
	private String adQueryDefaultItem;
	private Boolean showCustomSetting;
	private boolean isQueryFlowForm;
	
	
	public Boolean getIsUnit() {
		return isUnit;
	}
	public void setIsUnit(Boolean value) {
		isUnit = value;
	}
	
	/**
	 * Forwarded like hiddenItemStr; a value written here is read back through the query form, not
	 * kept on this list.
	 */
	public String getSqlId() {
		return getQueryForm().getSqlId();
	}

	public void setSqlId(String value) {
		getQueryForm().setSqlId(value);
	}
    /**
     * Forwarded to the object from getDataGrid() rather than the query form, as are
     * showCustomSetting and showHeaderStr below.
     */
    public String  getAdQueryDefaultItem(){
    	return getDataGrid().getAdQueryDefaultItem();
	}
    public void setAdQueryDefaultItem(String value){
    	getDataGrid().setAdQueryDefaultItem(value);
	}

	public String getQueryFieldsByOrder() {
		return getQueryForm().getQueryFieldsByOrder();
	}
    
    public void setQueryFieldsByOrder(String value){
		getQueryForm().setQueryFieldsByOrder(value);
	}

    public boolean getShowCustomSetting(){
    	return getDataGrid().getShowCustomSetting();
	}
    
    public void setShowCustomSetting(boolean value){
    	getDataGrid().setShowCustomSetting(value);
	}

	/**
	 * Primitive field, so it is false until setQueryFlowForm is called; the accessor pair follows
	 * the bean form for a property named queryFlowForm.
	 */
	public boolean isQueryFlowForm() {
		return isQueryFlowForm;
	}
	public void setQueryFlowForm(boolean isQueryFlowForm) {
		this.isQueryFlowForm = isQueryFlowForm;
	}
	
	private String hiddenItemStr;
    public String getShowHeaderStr(){
    	return getDataGrid().getShowHeaderStr();
	}
    public void setShowHeaderStr(String value){
    	getDataGrid().setShowHeaderStr(value);
	}
	public String showHeaderStr;
	

	/**
	 * Reports the query form's entity, so this composite and its query form always name the same
	 * entity.
	 */
	@Override
	public String getEntity() {
		return getQueryForm().getEntity();
	}
}

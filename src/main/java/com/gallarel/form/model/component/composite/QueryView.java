/*
 * Holds the settings of a query view component: paging, layout styles and tile display. Most
 * options are boxed fields marked @MatrixUIAttribute, and their getters return a built-in default
 * while the field is null. So an unset attribute and an explicit value differ only in the stored
 * field. The hidden-item flag lives on the form returned by getQueryForm. Tile width, height,
 * image prefix and property live on a child DataView that getDataView finds or creates, so reading
 * any of them can add a child component.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.event.DataGridListener;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;

public class QueryView extends AbstractComposite {
	/**
	 * The component family and the renderer type set in the constructor use this same string.
	 */
	private static String family = "matrix.faces.QueryView";
	
	@Override
	public String getFamily() {
		return family;
	}
	
	/**
	 * The listener is registered through addFacesListener, so it receives the events queued on
	 * this component.
	 */
	public void addActionListener(DataGridListener listener) {
		addFacesListener(listener);
	}
	
	public QueryView() {
		super();
		setRendererType("matrix.faces.QueryView");
	}
	
	@Override
	public String getTagName() {
		return "QueryView";
	}
	
	@MatrixUIAttribute
	private Integer colNumber;
	public Integer getColNumber() {
		return colNumber;
	}
	public void setColNumber(Integer colNumber) {
		this.colNumber = colNumber;
	}
	
	// 查询容器类型
	@MatrixUIAttribute
	private String queryContainerType;
	public String getQueryContainerType() {
		return queryContainerType;
	}
	public void setQueryContainerType(String queryContainerType) {
		this.queryContainerType = queryContainerType;
	}

	
	private Boolean pageEnable =true;
	@MatrixUIAttribute
	private Boolean topLocation;
	@MatrixUIAttribute
	private Boolean bottomLocation =true;
	 @MatrixUIAttribute
	 private Integer paginatorPerPageCount;
	 @MatrixUIAttribute
	 private Boolean showGoText;
	 @MatrixUIAttribute
	 private Boolean showTotalStatus;
	 @MatrixUIAttribute
	 private Boolean showDynamicPaging;
	 @MatrixUIAttribute
	 private Integer dynamicPagingStartNum;
	 @MatrixUIAttribute
	 private Integer dynamicPagingStep;
	 @MatrixUIAttribute
	 private Integer dynamicPagingLevel;
	 @MatrixUIAttribute
	 private Boolean showPaging;
	 @MatrixUIAttribute
	 private Boolean showNumberPaging;
	 @MatrixUIAttribute
	 private Boolean showAllData;
	 /**
	  * perPageCount is a plain field with no annotation, getter or default.
	  */
	 private Integer perPageCount;
	 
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
	private String actionStyle;
	@MatrixUIAttribute
	private String actionClass;
	
	@MatrixUIAttribute
	private String onPageAction;
	
	private boolean hiddenItem;
	
	/**
	 * Each boolean getter below returns true while its field is null. Setters take primitives, so
	 * once a value is set the field is never null again.
	 */
	public boolean getShowPaging(){
	    	if(this.showPaging!=null)
	    	{
	    		 return this.showPaging;
	    	}else{
	    		return true;
	    	}
	   }
	    
	    public void setShowPaging(boolean showPaging){
	    	this.showPaging = showPaging;
	    }
	    
	    public boolean getShowNumberPaging(){
	    	if(this.showNumberPaging!=null)
	    	{
	    		 return this.showNumberPaging;
	    	}else{
	    		return true;
	    	}
	       }
	    
	    public void setShowNumberPaging(boolean showNumberPaging){
	    	this.showNumberPaging = showNumberPaging;
	    }
	    
	    
	    
	    
	    public boolean getShowDynamicPaging(){
	    	if(this.showDynamicPaging!=null)
	    	{
	    		 return this.showDynamicPaging;
	    	}else{
	    		return true;
	    	}
	    }
	    
	    public void setShowDynamicPaging(boolean showDynamicPaging){
	    	this.showDynamicPaging = showDynamicPaging;
	    }
	    
	    
	    /**
	     * Unset dynamic paging reads as start 10, step 10 and level 5.
	     */
	    public int getDynamicPagingStartNum(){
	    	if(this.dynamicPagingStartNum!=null)
	    	{
	    		 return this.dynamicPagingStartNum;
	    	}else{
	    		return 10;
	    	}    	
	    }
	    
	    public void setDynamicPagingStartNum(int dynamicPagingStartNum){
	    	this.dynamicPagingStartNum = dynamicPagingStartNum;
	    }
	    
	    
	    public int getDynamicPagingStep(){
	    	if(this.dynamicPagingStep!=null)
	    	{
	    		 return this.dynamicPagingStep;
	    	}else{
	    		return 10;
	    	}    	
	    }
	    
	    
	    public void setDynamicPagingStep(int dynamicPagingStep){
	    	this.dynamicPagingStep = dynamicPagingStep;
	    }
	    
	    public int getDynamicPagingLevel(){
	    	if(this.dynamicPagingLevel!=null)
	    	{
	    		 return this.dynamicPagingLevel;
	    	}else{
	    		return 5;
	    	}    
	    }
	    
	    public void setDynamicPagingLevel(int dynamicPagingLevel){
	    	this.dynamicPagingLevel = dynamicPagingLevel;
	    }
	 
	/**
	 * Reads 5 while unset.
	 */
	public int getPaginatorPerPageCount(){
    	if(this.paginatorPerPageCount!=null)
    	{
    		 return this.paginatorPerPageCount;
    	}else{
    		return 5;
    	}    	
    }
    
    public void setPaginatorPerPageCount(int paginatorPerPageCount){
    	this.paginatorPerPageCount = paginatorPerPageCount;
    }
    
    public boolean getShowGoText(){
    	if(this.showGoText!=null)
    	{
    		 return this.showGoText;
    	}else{
    		return true;
    	}    	
    }
    
    public void setShowGoText(boolean showGoText){
    	this.showGoText = showGoText;
    }
    
    
    public boolean getShowTotalStatus(){
    	if(this.showTotalStatus!=null)
    	{
    		 return this.showTotalStatus;
    	}else{
    		return true;
    	}    	
    }
    
    public void setShowTotalStatus(boolean showTotalStatus){
    	this.showTotalStatus = showTotalStatus;
    }
	 
	
	public boolean getPageEnable(){
    	if(this.pageEnable!=null)
    	{
    		 return this.pageEnable;
    	}else{
    		return true;
    	}
    	
    	
    }
    
    public void setPageEnable(boolean value){
    	this.pageEnable = value;
    }
	
	/**
	 * Unlike the other flags, topLocation reads false while unset.
	 */
	public boolean getTopLocation() {
		if(this.topLocation!=null)
        {
            return this.topLocation;
        }else{
            return false;
        }
	}
	
	public void setTopLocation(boolean value) {
		this.topLocation = value;
	}
	
	public boolean getBottomLocation() {
		if(this.bottomLocation!=null)
        {
            return this.bottomLocation;
        }else{
            return true;
        }
	}
	
	public void setBottomLocation(boolean value) {
		this.bottomLocation = value;
		
	}
	
	public boolean getShowAllData(){
    	if(this.showAllData!=null)
    	{
    		 return this.showAllData;
    	}else{
    		return true;
    	}    	
    }
    
    public void setShowAllData(boolean showAllData){
    	this.showAllData = showAllData;
    }
    
    /**
     * dataType and the style and class accessors below return the stored text unchanged, or null
     * when unset, with no default.
     */
    public String getDataType() {
    	return this.dataType;
    }
    
    public void setDataType(String value) {
    	this.dataType = value;
    }
    
    public String getTableStyle() {
    	return this.tableStyle;
    }
    
    public void setTableStyle(String tableStyle) {
    	this.tableStyle = tableStyle;
    }
    
    public String getTableClass() {
    	return this.tableClass;
    }
    
    public void setTableClass(String tableClass) {
    	this.tableClass = tableClass;
    }
    
    public String getLabelStyle(){
    	return this.labelStyle;
    }
    
    public void setLabelStyle(String labelStyle) {
    	this.labelStyle = labelStyle;
    }
    
    public String getLabelClass() {
    	return this.labelClass;
    }
    
    public void setLabelClass(String labelClass) {
    	this.labelClass = labelClass;
    }
    
    public String getValueStyle() {
    	return this.valueStyle;
    }
    
    public void setValueStyle(String valueStyle) {
    	this.valueStyle = valueStyle;
    }
    
    public String getValueClass() {
    	return this.valueClass;
    }
    
    public void setValueClass(String valueClass) {
    	this.valueClass = valueClass;
    }
    
    public void setActionStyle(String actionStyle) {
    	this.actionStyle = actionStyle;
    }
    
    public String getActionStyle() {
    	return this.actionStyle;
    }
    
    public void setActionClass(String actionClass) {
    	this.actionClass = actionClass;
    }
    
    public String getActionClass() {
    	return this.actionClass;
    }
    
    
    
    /**
     * Returned exactly as set, or null when no action was configured.
     */
    public String getOnPageAction(){
    	return this.onPageAction;
    }
    
    public void setOnPageAction(String value){
    	this.onPageAction = value;
    }
	
    
    /**
     * The flag is read from and written to the query form, not to the hiddenItem field. Both calls
     * need getQueryForm to return a form.
     */
    public boolean getHiddenItem() {
        return this.getQueryForm().getHiddenItem();
    }
    
    public void setHiddenItem(boolean b){
        this.getQueryForm().setHiddenItem(b);
    }
    
    
     //******************** 列举用数据 ********************//
    
    
    @MatrixUIAttribute
	private Boolean isUnit =true;
    
    /**
     * Holds the pageEnable attribute as text, kept separate from the boolean pageEnable field and
     * its default.
     */
    @MatrixUIAttribute(attrName = "pageEnable", elType = "Value")
	private String pageEnableStr;
	
	
	private String tileWidth;
    
    private String tileHeight;
    
    private String imageURLPrefix;
   
    
    private String tileProperty;
    
    
    public Boolean getIsUnit() {
		return this.isUnit;
	}
	
	public void setIsUnit(Boolean value ) {
		this.isUnit = value;
	}
    
    
    // returns the first DataView child, creating and attaching one if none exists
    public DataView getDataView() {
		Iterator iterator = this.getChildren().iterator();
		while (iterator.hasNext()) {
			MUIComponent subCom = (MUIComponent) iterator.next();
			if (subCom instanceof DataView)
				return (DataView) subCom;
		}
		// With no DataView child, a new one is appended to the children. The first tile getter or
		// setter therefore changes the component tree, and later calls reuse that child.
		DataView dataView = new DataView();
    	this.getChildren().add(dataView);
    	return dataView;
    }
    public String getTileWidth() {
    	// Tile values are read from and written to the DataView child, found or created on each
    	// call.
    	DataView dataView = this.getDataView();
    	return dataView.getTileWidth();
    }
    
    public void setTileWidth(String value) {
    	DataView dataView = this.getDataView();
    	dataView.setTileWidth(value);
    }
    
    public String getTileHeight() {
    	DataView dataView = this.getDataView();
    	return dataView.getTileHeight();
    }
    
    
    public void setTileHeight(String value) {
    	DataView dataView = this.getDataView();
    	dataView.setTileHeight(value);
    }
    
    
    public String getImageURLPrefix() {
    	DataView dataView = this.getDataView();
    	return dataView.getImageURLPrefix();
    }
    
    
    public void setImageURLPrefix(String value) {
    	DataView dataView = this.getDataView();
    	dataView.setImageURLPrefix(value);
    }
    
    
    public String getTileProperty() {
    	DataView dataView = this.getDataView();
    	return dataView.getTileProperty();
    }
    
    
    public void setTileProperty(String value) {
    	DataView dataView = this.getDataView();
    	dataView.setTileProperty(value);
    }
    
    
    public String getPageEnableStr()
    {
    	return this.pageEnableStr;
    }
    
    public void setPageEnableStr(String value)
    {
    	this.pageEnableStr =value;
    }

}

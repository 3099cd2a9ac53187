/*
 * Defines an editable list component for forms, built as a composite. It holds styling, relation,
 * ordering and display flags as attributes. Its data and deleted-data variables are not kept in
 * fields of this class: they are read and written through the parent's EL strings, with the `#{ }`
 * wrapper added on write and removed on read. Before normal rendering it asks FormSecurityHelper
 * about the component, keyed by the current form template id and the component id.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.FormSecurityHelper;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;

public class EditList extends AbstractComposite {

	/**
	 * Static, so shared by every instance. The constructor sets the same string as the renderer
	 * type.
	 */
	private static String family = "matrix.faces.EditList";

    @Override
    public String getFamily() {
        return family;
    }
    @MatrixUIAttribute
    private String tableStyle;
    @MatrixUIAttribute
    private String tableClass;
    @MatrixUIAttribute
    private String relationId;
    @MatrixUIAttribute
    private String relationValue;
    @MatrixUIAttribute
    private String orderId;
    @MatrixUIAttribute
    private Boolean userDefinedData;
    @MatrixUIAttribute
    private String actionClass;

    public EditList() {
        setRendererType("matrix.faces.EditList");
    }

    @Override
    public String getTagName() {
        return "EditList";
    }
    
    
    /**
     * These three start as true, but their setters can store null. The isDataList getters turn
     * null into false, while getShowCheckBox and getShowLeftIcon return whatever was stored.
     */
    @MatrixUIAttribute private Boolean isDataList = true;
    @MatrixUIAttribute private Boolean showCheckBox = true;
    @MatrixUIAttribute private Boolean showLeftIcon = true;
    @MatrixUIAttribute private String desc;
    
    /**
     * getListVar/setListVar and getDelListVar/setDelListVar do not touch listVar or delListVar;
     * they go through the parent's all-data and delete-data EL.
     */
    private String listVar;
    
    private String delListVar;
    private Boolean showLineNumber;
    private Boolean showAllRecords;
    private Boolean canReorderRecords;
    private Boolean canHover;
    private Boolean canResizeLinerNumber;
    private Boolean canExpandMultipleRecords;
    
    @MatrixUIAttribute
    private Integer designType;
    
    private String listVariable;
    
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
    
	/**
	 * A null flag reads as false; isUserDefinedData gives the same result.
	 */
	public Boolean getUserDefinedData() {
		if(userDefinedData == null){
			return false;
		}
		return userDefinedData;
	}
	public Boolean isUserDefinedData() {
		if(userDefinedData == null){
			return false;
		}
		return userDefinedData;
	}
	public void setUserDefinedData(Boolean b) {
		userDefinedData = b;
	}
    /**
     * All three getters and both setters work on the single isDataList field, so
     * setDataList(false) is visible through getIsDataList().
     */
    public Boolean getDataList() {
    	if(this.isDataList == null){
    		return false;
    	}
		return isDataList;
	}
	public Boolean getIsDataList() {
		if(this.isDataList == null){
    		return false;
    	}
		return isDataList;
	}
	public Boolean isDataList() {
		if(this.isDataList == null){
    		return false;
    	}
		return isDataList;
	}
	public void setIsDataList(Boolean b) {
		this.isDataList = b;
	}
	public void setDataList(Boolean b) {
		this.isDataList = b;
	}
	public Boolean getShowCheckBox() {
		return showCheckBox;
	}
	public void setShowCheckBox(Boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	public String getTableClass() {
		return tableClass;
	}
	public void setTableClass(String tableClass) {
		this.tableClass = tableClass;
	}
	public String getRelationId() {
		return relationId;
	}
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String _orderId) {
		orderId = _orderId;
	}
	public String getRelationValue() {
		return relationValue;
	}
	public void setRelationValue(String relationValue) {
		this.relationValue = relationValue;
	}
	
	/**
	 * 原数据变量
	 */
	public String getListVar(){
		// If the parent holds "#{bean.rows}", this returns "bean.rows". Null or blank gives null.
		// A value without both wrapper ends comes back unchanged and untrimmed.
		String allDataEL = super.getAllDataEL();
		
		if(allDataEL == null || allDataEL.trim().length() == 0){
			return null;
		}
		
		// The trailing brace is cut first, then the leading two characters. For "#{}" this gives
		// "".
		if(allDataEL.startsWith("#{") && allDataEL.endsWith("}")){
			//去除开头的 #{ 和末尾的 }
			allDataEL = allDataEL.substring(0, allDataEL.length() - 1);
			allDataEL = allDataEL.substring(2);
		}
		
		return allDataEL;
	}
	
	/**
	 * 原数据变量
	 */
	public void setListVar(String value){
		// Input "  bean.rows " is stored as "#{bean.rows}". Null or blank input is passed to the
		// parent unchanged.
		if(value != null && value.trim().length() > 0){
			value = "#{"+value.trim()+"}";
		}
		super.setAllDataEL(value);
	}
	
	/**
	 * 删除数据变量
	 */
	public String getDelListVar(){
		
		// Mirrors getListVar, but reads the parent's delete-data EL.
		String delDataEL = super.getDeleteDataEL();
		
		if(delDataEL == null || delDataEL.trim().length() == 0){
			return null;
		}
		
		if(delDataEL.startsWith("#{") && delDataEL.endsWith("}")){
			//去除开头的 #{ 和末尾的 }
			delDataEL = delDataEL.substring(0, delDataEL.length() - 1);
			delDataEL = delDataEL.substring(2);
		}
		
		return delDataEL;
	}
	
	/**
	 * 删除数据变量
	 */
	public void setDelListVar(String value){
		// Same wrapping as setListVar, written to the parent's delete-data EL.
		if(value != null && value.trim().length() > 0){
			value = "#{"+value.trim()+"}";
		}
		super.setDeleteDataEL(value);
	}
	
	public void setActionClass(String actionClass){
		this.actionClass = actionClass;
	}
	
	public String getActionClass(){
		return actionClass;
	}
	
    public Boolean getShowLeftIcon() {
        return showLeftIcon;
    }
    public void setShowLeftIcon(Boolean showLeftIcon) {
        this.showLeftIcon = showLeftIcon;
    }
    @Override
    public boolean isRendered() {
    	// Rendering is refused here only when a security setting exists for this form and
    	// component and that setting denies rendering. Every other case falls through to the
    	// parent's own check.
    	MFacesContext mcontext = MFacesContext.getCurrentInstance();
    	String pageTId = getCurFormTid(mcontext);
    	String cid = this.getId();
    	if(FormSecurityHelper.isSetSecurity(pageTId, cid)){
    		boolean isRender = 
    				FormSecurityHelper.isRenderedComponent(mcontext, pageTId, cid);
    		
    		if(!isRender){
    			return false;
    		}
    	}
        return super.isRendered();
    }
    /**
     * Uses the context's view root. If that is missing, it uses the view root of the FormModel
     * stored in the request map under ActionConstants.FORM_MODEL. A null context or no root yields
     * null, and isRendered still passes that null on to FormSecurityHelper.
     */
    private static String getCurFormTid(MFacesContext context){
    	MUIViewRoot root = null;
		if(context != null){
			root = context.getViewRoot();
		}
		
		if(context != null && root == null){
			FormModel formModel = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
			if(formModel != null){
				root = formModel.getViewRoot();
			}
		}
		
		if(root != null){
			return root.getFormTId();
		}
		
		return null;
    }
    public void getDataGridId() {
    	this.getDataGrid().getId();
	}
    
	public Integer getDesignType() {
		return designType;
	}
	public void setDesignType(Integer designType) {
		this.designType = designType;
	}
	/**
	 * A plain stored field, separate from the EL-backed value that getListVar returns.
	 */
	public String getListVariable() {
		return listVariable;
	}
	public void setListVariable(String listVariable) {
		this.listVariable = listVariable;
	}
    
}

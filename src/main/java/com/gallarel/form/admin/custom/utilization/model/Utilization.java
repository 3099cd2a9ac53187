/*
 * Holds one configuration record as a mutable JavaBean with no logic beyond plain field access.
 * Most settings are strings, several in pairs such as displayItems and displayItemsVal that are
 * set and read separately, and a group of boolean switches turns single features on or off. Only
 * importFunc starts true; the other booleans start false, cOrder starts at 0, and the object-typed
 * fields, including the Integer isEnable, start null. Accessor names follow bean conventions as
 * written, so callers binding by property name depend on their exact spelling.
 */
package com.gallarel.form.admin.custom.utilization.model;

import java.sql.Timestamp;

/**
 * @description 实用功能model
 */
public class Utilization {
	/**
	 * Identifier read and written through getUuid and setUuid; nothing in this class generates or
	 * checks it.
	 */
	private String uuid;
	private String name;
	/**
	 * Each of displayItems, sortSet and customQueryItem has a matching Val field declared below;
	 * nothing here keeps a field and its Val partner in step, so callers set each one themselves.
	 */
	private String displayItems;
	private String sortSet;
	private String customQueryItem;
	private String displayItemsVal;
	private String sortSetVal;
	private String customQueryItemVal;
	private String mobileDisplayItems;// 手机端显示项
	private String mobileDisplayItemsVal;
	private String authority; // 权限设置
	private String authId; // 权限设置Id
	private String add; // 要新增的表
	private String edit; // 要修改的表
	private String addForm;// 新增启用表单
	private String editForm;// 编辑启用表单
	private String addPower; // 是否设置新增权限
	private String editPower; // 是否设置编辑权限
	private String addPowerName;//新增权限类型
	private String editPowerName;//编辑权限类型
	private String addTitle;// 要新增的表
	private String editTitle;// 要修改的表
	/**
	 * Like the display and sort settings, both condition strings have a Val partner that is stored
	 * and returned independently of the plain field.
	 */
	private String sysQueryCondition;
	private String sysQueryConditionVal;
	private String sysSeniorCondition;//条件配置必填
	private String sysSeniorConditionVal;
	private String catalogId;
	private String formId;
	private boolean lock;
	private boolean del;
	/**
	 * The one switch that defaults to on: a newly constructed object reports import as enabled
	 * until setImportFunc(false) is called.
	 */
	private boolean importFunc = true;
	private boolean export;
	private boolean select;
	private boolean count;
	private boolean print;
	private boolean log;
	private boolean isAdd;//是否开启表单新增
	private boolean isEdit;//是否开启表单编辑
	/**
	 * A java.sql.Timestamp, so it carries fractional seconds as well as date and time; it stays
	 * null until set.
	 */
	private Timestamp lastEdit;
	/**
	 * Primitive int, so a record whose order was never set reads as 0 rather than null.
	 */
	private int cOrder;
	/**
	 * Boxed Integer, so unlike cOrder it can be null when never set; code that unboxes it must
	 * check for null first.
	 */
	private Integer isEnable;// 表单维护树的同步状态
    private String description;
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	
	public String getDisplayItems() {
		return displayItems;
	}

	public void setDisplayItems(String displayItems) {
		this.displayItems = displayItems;
	}

	public String getSortSet() {
		return sortSet;
	}

	public void setSortSet(String sortSet) {
		this.sortSet = sortSet;
	}

	public String getCustomQueryItem() {
		return customQueryItem;
	}

	public void setCustomQueryItem(String customQueryItem) {
		this.customQueryItem = customQueryItem;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getEdit() {
		return edit;
	}

	public void setEdit(String edit) {
		this.edit = edit;
	}

	public String getSysQueryCondition() {
		return sysQueryCondition;
	}

	public void setSysQueryCondition(String sysQueryCondition) {
		this.sysQueryCondition = sysQueryCondition;
	}

	public String getSysSeniorCondition() {
		return sysSeniorCondition;
	}

	public void setSysSeniorCondition(String sysSeniorCondition) {
		this.sysSeniorCondition = sysSeniorCondition;
	}

	public String getSysSeniorConditionVal() {
		return sysSeniorConditionVal;
	}

	public void setSysSeniorConditionVal(String sysSeniorConditionVal) {
		this.sysSeniorConditionVal = sysSeniorConditionVal;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	/**
	 * Returns the same field as isImportFunc, so the flag can be read through either the get or
	 * the is form of the name.
	 */
	public boolean getImportFunc() {
		return importFunc;
	}

	public boolean isImportFunc() {
		return importFunc;
	}

	public void setImportFunc(boolean importFunc) {
		this.importFunc = importFunc;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isCount() {
		return count;
	}

	public void setCount(boolean count) {
		this.count = count;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getDisplayItemsVal() {
		return displayItemsVal;
	}

	public void setDisplayItemsVal(String displayItemsVal) {
		this.displayItemsVal = displayItemsVal;
	}

	public String getSortSetVal() {
		return sortSetVal;
	}

	public void setSortSetVal(String sortSetVal) {
		this.sortSetVal = sortSetVal;
	}

	public String getCustomQueryItemVal() {
		return customQueryItemVal;
	}

	public void setCustomQueryItemVal(String customQueryItemVal) {
		this.customQueryItemVal = customQueryItemVal;
	}

	public String getMobileDisplayItems() {
		return mobileDisplayItems;
	}

	public void setMobileDisplayItems(String mobileDisplayItems) {
		this.mobileDisplayItems = mobileDisplayItems;
	}

	public String getMobileDisplayItemsVal() {
		return mobileDisplayItemsVal;
	}

	public void setMobileDisplayItemsVal(String mobileDisplayItemsVal) {
		this.mobileDisplayItemsVal = mobileDisplayItemsVal;
	}

	public String getSysQueryConditionVal() {
		return sysQueryConditionVal;
	}

	public void setSysQueryConditionVal(String sysQueryConditionVal) {

		this.sysQueryConditionVal = sysQueryConditionVal;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getAddForm() {
		return addForm;
	}

	public void setAddForm(String addForm) {
		this.addForm = addForm;
	}

	public String getEditForm() {
		return editForm;
	}

	public void setEditForm(String editForm) {
		this.editForm = editForm;
	}

	public String getAddTitle() {
		return addTitle;
	}

	public void setAddTitle(String addTitle) {
		this.addTitle = addTitle;
	}

	public String getEditTitle() {
		return editTitle;
	}

	public void setEditTitle(String editTitle) {
		this.editTitle = editTitle;
	}

	public Timestamp getLastEdit() {
		return lastEdit;
	}

	public void setLastEdit(Timestamp lastEdit) {
		this.lastEdit = lastEdit;
	}

	/**
	 * Named with a lower-case c after get and set; keep this spelling, because anything that
	 * refers to the accessor by name uses it exactly as written.
	 */
	public int getcOrder() {
		return cOrder;
	}

	public void setcOrder(int cOrder) {
		this.cOrder = cOrder;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The field is itself called isAdd, so the boolean getter becomes isIsAdd; isIsEdit below
	 * follows the same pattern.
	 */
	public boolean isIsAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isIsEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public String getAddPower() {
		return addPower;
	}

	public void setAddPower(String addPower) {
		this.addPower = addPower;
	}

	public String getEditPower() {
		return editPower;
	}

	public void setEditPower(String editPower) {
		this.editPower = editPower;
	}

	public String getAddPowerName() {
		return addPowerName;
	}

	public void setAddPowerName(String addPowerName) {
		this.addPowerName = addPowerName;
	}

	public String getEditPowerName() {
		return editPowerName;
	}

	public void setEditPowerName(String editPowerName) {
		this.editPowerName = editPowerName;
	}

	public Integer getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(Integer isEnable) {
		this.isEnable = isEnable;
	}

	// 实用功能目录树拖拽排序
	private String temporaryParentId;

	/**
	 * An ordinary string property like the others; the class keeps no link between it and
	 * catalogId.
	 */
	public String getTemporaryParentId() {
		return temporaryParentId;
	}

	public void setTemporaryParentId(String temporaryParentId) {
		this.temporaryParentId = temporaryParentId;
	}
}

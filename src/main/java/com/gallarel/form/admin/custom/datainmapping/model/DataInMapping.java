/*
 * Serializable bean describing one data mapping into a form: a name, a mapping type, a trigger
 * name, the target form's id and name, a list of condition mappings and a list of property
 * mappings, a popup condition string and two boolean switches. The list getters return the stored
 * list itself, so a caller that changes that list changes this object. Serializing the object also
 * needs every DataMapping element in the lists to be serializable.
 */
package com.gallarel.form.admin.custom.datainmapping.model;

import com.gallarel.form.admin.custom.trigger.model.DataMapping;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：数据映射类
 *
 */
public class DataInMapping implements Serializable {
	
	/*映射名*/
	private String name;
	/*映射类型*/
	private String mappingType;
	/*触发名*/
	private String triggerProName;
	/*表单id*/
	private String formId;
	/*表单名称*/
	private String formName;
	/*条件映射*/
	private List<DataMapping> conditionList;	
	/*属性映射*/
	private List<DataMapping> propetyList;
	
	private String popupCondition;
	
	private boolean isViewReleForm;
	
	private boolean isShowDetails;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMappingType() {
		return mappingType;
	}
	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public List<DataMapping> getConditionList() {
		return conditionList;
	}
	public void setConditionList(List<DataMapping> conditionList) {
		this.conditionList = conditionList;
	}
	public List<DataMapping> getPropetyList() {
		return propetyList;
	}
	public void setPropetyList(List<DataMapping> propetyList) {
		this.propetyList = propetyList;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getTriggerProName() {
		return triggerProName;
	}
	public void setTriggerProName(String triggerProName) {
		this.triggerProName = triggerProName;
	}
	public String getPopupCondition() {
		return popupCondition;
	}
	public void setPopupCondition(String popupCondition) {
		this.popupCondition = popupCondition;
	}
	/**
	 * Returns the same field as isViewReleForm(). Under JavaBeans naming, this getter exposes a
	 * property called isViewReleForm, while the is-getter and setViewReleForm expose viewReleForm.
	 */
	public boolean getIsViewReleForm() {
		return isViewReleForm;
	}
	
	public boolean isViewReleForm() {
		return isViewReleForm;
	}
	public void setViewReleForm(boolean isViewReleForm) {
		this.isViewReleForm = isViewReleForm;
	}
	/**
	 * The show-details flag has the same pairing: getIsShowDetails and isShowDetails read one
	 * field.
	 */
	public boolean getIsShowDetails() {
		return isShowDetails;
	}
	public boolean isShowDetails() {
		return isShowDetails;
	}
	public void setShowDetails(boolean isShowDetails) {
		this.isShowDetails = isShowDetails;
	}
	
	
	

}

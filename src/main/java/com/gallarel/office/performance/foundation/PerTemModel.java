/*
 * Carries one template entry: its name and its template, flow and form ids, all held as strings.
 * Equality depends on the template id alone, so list lookups such as contains treat two entries
 * with the same mBizIds as the same template.
 */
package com.gallarel.office.performance.foundation;

public class PerTemModel {
	private String name;//模板名称
	private String mBizIds;//模板id
	private String flowUuids;//流程id
	private String formUuids;//表单id
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getmBizIds() {
		return mBizIds;
	}

	public void setmBizIds(String mBizIds) {
		this.mBizIds = mBizIds;
	}

	public String getFlowUuids() {
		return flowUuids;
	}

	public void setFlowUuids(String flowUuids) {
		this.flowUuids = flowUuids;
	}

	public String getFormUuids() {
		return formUuids;
	}

	public void setFormUuids(String formUuids) {
		this.formUuids = formUuids;
	}

	/**
	 * A reference to the same object matches at once and any object that is not a PerTemModel
	 * never matches. Otherwise only mBizIds is compared, and name, flowUuids and formUuids are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==this){
			return true;
		}
		if(!(obj instanceof PerTemModel)){
			return false;
		}
		PerTemModel other = (PerTemModel)obj;
		return this.mBizIds.equals(other.mBizIds);
	}
	
	

}

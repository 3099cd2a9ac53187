package com.gallarel.form.admin.custom.validation.model;

import java.io.Serializable;

/**
 * 验证器数据类
 */
public class Validation implements Serializable {

	/**
	 * 验证器
	 */
	private String adValidation;
	
	/**
	 * 提示信息
	 */
	private String validAlert;	
	
	/**
	 * 空构造器
	 */
	public Validation() {}
	
	/**
	 * 有参数的构造器
	 * @param adValidation
	 * @param validAlert
	 */
	public Validation(String adValidation, String validAlert) {
		// Either field may be null. The parser leaves a field null when its element is absent, and
		// the serializer skips null or blank values.
		this.adValidation = adValidation;
		this.validAlert = validAlert;
	}

	/**
	 * @return the adValidation
	 */
	public String getAdValidation() {
		return adValidation;
	}

	/**
	 * @param adValidation the adValidation to set
	 */
	public void setAdValidation(String adValidation) {
		this.adValidation = adValidation;
	}

	/**
	 * @return the validAlert
	 */
	public String getValidAlert() {
		return validAlert;
	}

	/**
	 * @param validAlert the validAlert to set
	 */
	public void setValidAlert(String validAlert) {
		this.validAlert = validAlert;
	}	
}

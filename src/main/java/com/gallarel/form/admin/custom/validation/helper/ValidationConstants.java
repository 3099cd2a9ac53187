/*
 * Element names shared by ValidationParser and ValidationsSerializer, so XML that one writes the
 * other reads back.
 */
package com.gallarel.form.admin.custom.validation.helper;

/**
 * 验证器相关的常量
 */
public interface ValidationConstants {

    public static final String DATAS = "Validations";
    
    public static final String DATA = "Validation";
    
    public static final String ADVALIDATION = "adValidation";
    
    public static final String VALIDALERT = "validAlert";
}

/*
 * Ties the base scanner listener's local-file switch to the form properties' isLocalResourceEnable
 * setting, which is read again on every call.
 */
package com.gallarel.form.scanner;

import com.gallarel.form.api.MFormContext;
import com.gallarel.web.listener.MatrixScannerListener;

/**
 * 扫描Entity，Controller服务，取得重要信息，比如Controller映射的表单id
 * */
public class MatrixPlatformScannerListener extends MatrixScannerListener{
	/**
     * 是否启用本地文件检索
     * */
	protected  boolean isLocalResourceEnable(){
	     return MFormContext.getFormProperties().isLocalResourceEnable() ;
	}
	 
	
}

package com.gallarel.form.engine;

/**
 * Shared attribute and parameter names. The fields are public static but not final, so any code
 * can reassign them.
 */
public class FormConstants {
	//session backing bean name for current user.
	public static String MATRIX_USER = "matrix_user";
	public static String MATRIX_DEBUG_INFO = "matrix_debug_info";
	public static String MATRIX_FORM_MODEL = "matrix_form_model";
	//the current user authorization informations
	public static String MATRIX_FORM_SEC_INFOS = "matrix_form_sec_infos";
	//the current form authorization items
	public static String MATRIX_FORM_AUTH_ITEMS = "matrix_form_auth_items";
	//the current form authorization keys
	public static String MATRIX_FORM_AUTH_KEYS = "matrix_form_auth_keys";
	/**
	 * Name of the matrix_form_did key.
	 */
	public static String MATRIX_FORM_DID="matrix_form_did";
	public static String MATRIX_FORM_TID="matrix_form_tid";
	
	//the request attribute name to storage fullPath
	public static String MATRIX_FORM_FULLPATH="matrix_form_fullpath";

	public static String MATRIX_BPM_FORM="matrix_bpm_form";
	public static String MATRIX_FORM_PATH="matrix_form_path";
	
	public static String MATRIX_BPM_PIID="piid";
	
	//prefix add to session bean for each datagrid
	public static String MATRIX_FORM_DATAGRID_PREFIX="matrix_form_datagrid_";
	public static String MATRIX_COMMAND_ID = "matrix_command_id";
	public static String MATRIX_USER_COMMAND_ID = "matrix_user_command";
	public static String MATRIX_SEND_REQUEST = "matrix_send_request";
	
	/**
	 * Storage type codes compared with integer type fields elsewhere.
	 */
	public static int HIBERNATE_TYPE = 1;
	public static int XSD_TYPE=2;
	public static int MYBATIS_TYPE=3;

}

/*
 * Defines integer codes for form UI control types and the matching control names, with getUIType
 * translating a code into its name. The int and String constants are paired only through
 * getUIType's branches. A new control therefore needs a constant of each kind plus a branch there,
 * or its code will translate to null.
 */
package com.gallarel.form.admin.common.utils;

/**
 * 实体界面数据类型
 * 
 */
public class EntityUIType {
	// 普通标签
	public static final int INPUT_INT = 1;
	public static final int INPUT_DATE_INT = 2;
	public static final int INPUT_TIME_INT = 3;
	public static final int NUMBER_SPINNER_INT = 4;
	public static final int COMBOBOX_INT = 5;
	public static final int RADIO_INT = 6;
	public static final int CHECKBOX_INT = 7;
	public static final int RADIO_GROUP_INT = 8;
	public static final int CHECKBOX_GROUP_INT = 9;
	public static final int INPUT_TEXTAREA_INT = 10;
	public static final int LISTBOX_INT = 11;
	public static final int FILE_UPLOAD_INT = 12;
	public static final int PASSWORD_INT = 13;
	public static final int RICHTEXT_INT = 14;
	public static final int IMAGE_INT = 15;
	/**
	 * Codes 16 and 17 have no constant, so getUIType returns null for them.
	 */
	public static final int LABEL_INT = 18;
	public static final int LINK_INT = 19;
	public static final int INPUT_HIDDEN_INT = 20;
	public static final int POPUP_SELECT_DIALOG_INT = 21;// 弹出框
	public static final int MULTI_FILTERING_SELECT_INT = 22;// 多过滤复选框
	// 自定义标签控件
	public static final int SINGLE_SELECT_USER = 23;// 单人选择framedialog
	public static final int MULTI_SELECT_USER = 24;// 多人选择framedialog
	public static final int SINGLE_SELECT_DEP = 25;// 单部门选择framedialog
	public static final int MULTI_SELECT_DEP = 26;// 多部门选择framedialog
	public static final int SINGLE_FILE_UPLOAD = 27;// 单文件上传
	public static final int MULTI_FILE_UPLOAD = 28;// 多文件上传
	public static final int FLOW_COMMENT = 29;// 流程评论
	public static final int BIG_TEXT_AREA = 30;// 大文本框
	public static final int RELATIVE_ARCHIVE = 31; // 相关记录

	/**
	 * These names are what getUIType returns; for example code 1, which EntityPropertyUtil gives
	 * its generated key property, maps to input.
	 */
	public static final String INPUT_STRING = "input";
	public static final String INPUT_DATE_STRING = "inputDate";
	public static final String INPUT_TIME_STRING = "inputTime";
	public static final String NUMBER_SPINNER_STRING = "numberSpinner";
	public static final String COMBOBOX_STRING = "comboBox";
	public static final String RADIO_STRING = "radio";
	public static final String CHECKBOX_STRING = "checkBox";
	public static final String RADIO_GROUP_STRING = "radioGroup";
	public static final String CHECKBOX_GROUP_STRING = "checkBoxGroup";
	public static final String INPUT_TEXTAREA_STRING = "inputTextArea";
	public static final String LISTBOX_STRING = "listBox";
	public static final String FILE_UPLOAD_STRING = "fileUpload";
	public static final String PASSWORD_STRING = "password";
	public static final String RICHTEXT_STRING = "richText";
	public static final String IMAGE_STRING = "image";
	public static final String LABEL_STRING = "label";
	public static final String LINK_STRING = "link";
	public static final String INPUT_HIDDEN_STRING = "inputHidden";
	public static final String POPUP_SELECT_DIALOG_STRING = "popupSelectDialog";
	public static final String MULTI_FILTERING_SELECT_STRING = "multiFilteringSelect";
	public static final String SINGLE_SELECT_USER_STRING = "userSelect";
	public static final String MULTI_SELECT_USER_STRING = "usersSelect";
	public static final String SINGLE_SELECT_DEP_STRING = "depSelect";
	public static final String MULTI_SELECT_DEP_STRING = "depsSelect";
	public static final String SINGLE_FILE_UPLOAD_STRING = "singleFile";
	public static final String MULTI_FILE_UPLOAD_STRING = "multiFile";
	public static final String FLOW_COMMENT_STRING = "flowComment";
	public static final String BIG_TEXT_AREA_STRING = "bigTextArea";
	public static final String RELATIVE_ARCHIVE_STRING = "relativeArchive";

	/**
	 * Compares the code with each constant in ascending order using ==, 29 branches in all (1 to
	 * 15 and 18 to 31); e.g. 22 returns multiFilteringSelect and 31 returns relativeArchive.
	 */
	public static String getUIType(int value) {
		if (value == INPUT_INT) {
			return INPUT_STRING;
		} else if (value == INPUT_DATE_INT) {
			return INPUT_DATE_STRING;
		} else if (value == INPUT_TIME_INT) {
			return INPUT_TIME_STRING;
		} else if (value == NUMBER_SPINNER_INT) {
			return NUMBER_SPINNER_STRING;
		} else if (value == COMBOBOX_INT) {
			return COMBOBOX_STRING;
		} else if (value == RADIO_INT) {
			return RADIO_STRING;
		} else if (value == CHECKBOX_INT) {
			return CHECKBOX_STRING;
		} else if (value == RADIO_GROUP_INT) {
			return RADIO_GROUP_STRING;
		} else if (value == CHECKBOX_GROUP_INT) {
			return CHECKBOX_GROUP_STRING;
		} else if (value == INPUT_TEXTAREA_INT) {
			return INPUT_TEXTAREA_STRING;
		} else if (value == LISTBOX_INT) {
			return LISTBOX_STRING;
		} else if (value == FILE_UPLOAD_INT) {
			return FILE_UPLOAD_STRING;
		} else if (value == PASSWORD_INT) {
			return PASSWORD_STRING;
		} else if (value == RICHTEXT_INT) {
			return RICHTEXT_STRING;
		} else if (value == IMAGE_INT) {
			return IMAGE_STRING;
		} else if (value == LABEL_INT) {
			return LABEL_STRING;
		} else if (value == LINK_INT) {
			return LINK_STRING;
		} else if (value == INPUT_HIDDEN_INT) {
			return INPUT_HIDDEN_STRING;
		} else if (value == POPUP_SELECT_DIALOG_INT) {
			return POPUP_SELECT_DIALOG_STRING;
		} else if (value == MULTI_FILTERING_SELECT_INT) {
			return MULTI_FILTERING_SELECT_STRING;
		} else if (value == SINGLE_SELECT_USER) {
			return SINGLE_SELECT_USER_STRING;
		} else if (value == MULTI_SELECT_USER) {
			return MULTI_SELECT_USER_STRING;
		} else if (value == SINGLE_SELECT_DEP) {
			return SINGLE_SELECT_DEP_STRING;
		} else if (value == MULTI_SELECT_DEP) {
			return MULTI_SELECT_DEP_STRING;
		} else if (value == SINGLE_FILE_UPLOAD) {
			return SINGLE_FILE_UPLOAD_STRING;
		} else if (value == MULTI_FILE_UPLOAD) {
			return MULTI_FILE_UPLOAD_STRING;
		} else if (value == FLOW_COMMENT) {
			return FLOW_COMMENT_STRING;
		} else if (value == BIG_TEXT_AREA) {
			return BIG_TEXT_AREA_STRING;
		} else if (value == RELATIVE_ARCHIVE) {
			return RELATIVE_ARCHIVE_STRING;
		} else {
			return null;
		}
	}
}

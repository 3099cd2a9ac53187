/*
 * Holds two families of int codes that share one number range: value data types (STRING to
 * ANY_SIMPLE_TYPE) and UI editor kinds (TEXT to ASSOCIATEDOC). getUiType and getEditorType
 * translate between editor names and UI codes in both directions. getDataType turns a data type
 * code into a type name through a map filled once at class load. Because the families overlap, a
 * bare number such as 2 means INT or DATE only by context.
 */
package com.gallarel.form.model;

import java.util.HashMap;

public class DataType {

	public static final int STRING = 1;
	public static final int INT = 2;
	public static final int LONG = 3;
	public static final int FLOAT = 4;
	public static final int DOUBLE = 5;
	public static final int BOOLEAN = 6;
	public static final int DATETIME = 7;
	public static final int HEX_BINARY = 8;
	public static final int DECIMAL = 9;
	public static final int ANY_TYPE =13;
	public static final int ANY_SIMPLE_TYPE = 14;

	/**
	 * Maps an editor name to its UI code by exact, case-sensitive comparison. Any name not listed
	 * keeps the default STRING, which equals TEXT (1), so "text" and "Unknown" both yield 1. A
	 * null name throws NullPointerException on the first equals call. For each listed name,
	 * getEditorType(getUiType(name)) returns the same name; for example "Spinner" gives 4, and 4
	 * gives "Spinner".
	 */
	public static int getUiType(String editorType) {
		int uiType = STRING;
		if (editorType.equals("Text")) {
			uiType = TEXT;
		} else if (editorType.equals("DateItem")) {
			uiType = DATE;
		} else if (editorType.equals("TimeItem")) {
			uiType = TIME;
		} else if (editorType.equals("Spinner")) {
			uiType = NUMBER;
		} else if (editorType.equals("ComboBox")) {
			uiType = COMBOBOX;
		} else if (editorType.equals("Radio")) {
			uiType = RADIO;
		} else if (editorType.equals("Checkbox")) {
			uiType = CHECKBOX;
		} else if (editorType.equals("RadioGroup")) {
			uiType = RADIOGROUP;
		} else if (editorType.equals("CheckboxGroup")) {
			uiType = CHECKBOXGROUP;
		} else if (editorType.equals("TextArea")) {
			uiType = TEXTAREA;
		} else if (editorType.equals("ListBox")) {
			uiType = LISTBOX;
		} else if (editorType.equals("FileUpload")) {
			uiType = FILEUPLOAD;
		} else if (editorType.equals("RichText")) {
			uiType = RICHTEXT;
		} else if (editorType.equals("Image")) { // 图片
			uiType = IMAGE;
		} else if (editorType.equals("Link")) {
			uiType = LINK;
		} else if (editorType.equals("InputHidden")) {
			uiType = INPUTHIDDEN;
		} else if (editorType.equals("PopupSelect")) {
			uiType = POPUPSELECT;
		} else if (editorType.equals("MultiFilteringSelect")) {
			uiType = SELECT;
		} else if (editorType.equals("SingleUserSelect")) {
			uiType = USERSELECT;
		} else if (editorType.equals("MultiUserSelect")) {
			uiType = MULTIUSERSELECT;
		} else if (editorType.equals("SingleDepSelect")) {
			uiType = DEPTSELECT;
		} else if (editorType.equals("MultiDepSelect")) {
			uiType = MULTIDEPTSELECT;
		} else if (editorType.equals("singleFile")) {
			uiType = SINGLEFILEUPLOAD;
		} else if (editorType.equals("multiFile")) {
			uiType = MULTIFILEUPLOAD;
		} else if (editorType.equals("FlowComment")) {
			uiType = FLOWCOMMENT;
		} else if (editorType.equals("BigTextArea")) {
			uiType = BIGTEXTAREA;
		} else if (editorType.equals("AssociateDocSelect")) {
			uiType = ASSOCIATEDOC;
		}
		return uiType;
	}

	/**
	 * Inverse of getUiType; any code without a case, such as 0, 13 or 16 to 18, returns the
	 * default "Text".
	 */
	public static String getEditorType(int type) {
		String editorType = "Text";
		switch (type) {
		case TEXT:
			editorType = "Text";
			break;
		case DATE:
			editorType = "DateItem";
			break;
		case TIME:
			editorType = "TimeItem";
			break;
		case NUMBER:
			editorType = "Spinner";
			break;
		case COMBOBOX:
			editorType = "ComboBox";
			break;
		case RADIO:
			editorType = "Radio";
			break;
		case CHECKBOX:
			editorType = "Checkbox";
			break;
		case RADIOGROUP:
			editorType = "RadioGroup";
			break;
		case CHECKBOXGROUP:
			editorType = "CheckboxGroup";
			break;
		case TEXTAREA:
			editorType = "TextArea";
			break;
		case LISTBOX:
			editorType = "ListBox";
			break;
		case FILEUPLOAD:
			editorType = "FileUpload";
			break;
		case RICHTEXT:
			editorType = "RichText";
			break;
		case IMAGE:
			editorType = "Image";
			break;
		case LINK:
			editorType = "Link";
			break;
		case INPUTHIDDEN:
			editorType = "InputHidden";
			break;
		case POPUPSELECT:
			editorType = "PopupSelect";
			break;
		case SELECT:
			editorType = "MultiFilteringSelect";
			break;
		case USERSELECT:
			editorType = "SingleUserSelect";
			break;
		case MULTIUSERSELECT:
			editorType = "MultiUserSelect";
			break;
		case DEPTSELECT:
			editorType = "SingleDepSelect";
			break;
		case MULTIDEPTSELECT:
			editorType = "MultiDepSelect";
			break;
		case SINGLEFILEUPLOAD:
			editorType = "singleFile";
			break;
		case MULTIFILEUPLOAD:
			editorType = "multiFile";
			break;
		case FLOWCOMMENT:
			editorType = "FlowComment";
			break;
		case BIGTEXTAREA:
			editorType = "BigTextArea";
			break;
		case ASSOCIATEDOC:
			editorType = "AssociateDocSelect";
			break;
		}
		return editorType;
	}

	/**
	 * Looks up by boxed Integer, which matches the keys autoboxed in the static block. Codes with
	 * no entry, such as 10 to 12 or a UI-only code like 31, give null rather than a default.
	 */
	public static String getDataType(int type) {
		return (String) dataTypeMap.get(Integer.valueOf(type));
	}

	/**
	 * Raw map from data type code to type name. It is initialized before the static block below
	 * writes into it, since static initializers run in textual order.
	 */
	private static HashMap dataTypeMap = new HashMap();

	/**
	 * UI editor codes; the numbering skips 13 and 16 to 18, so range checks must not assume a
	 * contiguous sequence.
	 */
	public static final int TEXT = 1;
	public static final int DATE = 2;
	public static final int TIME = 3;
	public static final int NUMBER = 4;
	public static final int COMBOBOX = 5; // select
	public static final int RADIO = 6;
	public static final int CHECKBOX = 7;
	public static final int RADIOGROUP = 8;
	public static final int CHECKBOXGROUP = 9;
	public static final int TEXTAREA = 10;
	public static final int LISTBOX = 11;
	public static final int FILEUPLOAD = 12;
	public static final int RICHTEXT = 14;
	public static final int IMAGE = 15; // 图片上传控件
	public static final int LINK = 19; // 超链接控件
	public static final int INPUTHIDDEN = 20; // 隐藏域控件
	public static final int POPUPSELECT = 21;
	public static final int SELECT = 22;// 多选select
	public static final int USERSELECT = 23;// 单个用户
	public static final int MULTIUSERSELECT = 24;// 多用户
	public static final int DEPTSELECT = 25;// 单个部门
	public static final int MULTIDEPTSELECT = 26;// 多部门
	public static final int SINGLEFILEUPLOAD = 27;// 单个文件
	public static final int MULTIFILEUPLOAD = 28;// 多个文件
	public static final int FLOWCOMMENT = 29;// 处理意见控件Textarea
	public static final int BIGTEXTAREA = 30; // 大文本框
	public static final int ASSOCIATEDOC = 31; // 关联文档

	static {
		// Only the value data types get names here; UI codes have no entry, so getDataType is
		// meaningful only for STRING through ANY_SIMPLE_TYPE.
		dataTypeMap.put(DataType.STRING, "string");
		dataTypeMap.put(DataType.INT, "int");
		dataTypeMap.put(DataType.LONG, "long");
		dataTypeMap.put(DataType.FLOAT, "float");
		dataTypeMap.put(DataType.DOUBLE, "double");
		dataTypeMap.put(DataType.BOOLEAN, "boolean");
		dataTypeMap.put(DataType.DATETIME, "dateTime");
		dataTypeMap.put(DataType.HEX_BINARY, "hexBinary");
		dataTypeMap.put(DataType.DECIMAL, "decimal");
		dataTypeMap.put(DataType.ANY_TYPE, "anyType");
		dataTypeMap.put(DataType.ANY_SIMPLE_TYPE, "anySimpleType");
	}

}

/*
 * Holds the message keys for the form renderer's built-in texts: upload-file labels, step-choice
 * dialog titles and a runtime error text. Each key is a fixed name with KEY_PREFIX in front.
 * Because every key starts with matrix, Messages treats them as system keys. It resolves them from
 * the system bundle even when multi-language support is off.
 */
package com.gallarel.form.render.message;

public class MatrixUIMessageConstants {
	/**
	 * Any new prefix must still start with matrix, or Messages stops treating these keys as system
	 * keys.
	 */
	public static final String KEY_PREFIX = "matrix_";

	public static final String RUNTIMEEXCEPTION_PARAMUNFIXED = KEY_PREFIX
			+ "runtimeException_paramUnfixed";

	public static final String UPLOADFILE_ADDBUTTONTITLE = KEY_PREFIX
			+ "uploadFile_addButtonTitle";

	public static final String UPLOADFILE_DELETEBUTTONTITLE = KEY_PREFIX
			+ "uploadFile_deleteButtonTitle";

	public static final String UPLOADFILE_MAXTEXT = KEY_PREFIX
			+ "uploadFile_maxText";

	public static final String UPLOADFILE_UNIT = KEY_PREFIX + "uploadFile_unit";

	public static final String UPLOADFILE_TYPE = KEY_PREFIX + "uploadFile_type";

	public static final String UPLOADFILE_MAX = KEY_PREFIX + "uploadFile_max";

	public static final String UPLOADFILE_NUMTEXT1 = KEY_PREFIX
			+ "uploadFile_numText1";

	public static final String UPLOADFILE_NUMTEXT2 = KEY_PREFIX
			+ "uploadFile_numText2";

	public static final String UPLOADFILE_TYPETEXT1 = KEY_PREFIX
			+ "uploadFile_typeText1";

	public static final String UPLOADFILE_MESSAGE = KEY_PREFIX
			+ "uploadFile_message";

	public static final String STEPCHOOSE_STEPTITLE = KEY_PREFIX
			+ "stepChoose_stepTitle";

	public static final String STEPCHOOSE_PEOPLETITLE = KEY_PREFIX
			+ "stepChoose_peopleTitle";

	public static final String STEPCHOOSE_SELECTBUTTONTITLE = KEY_PREFIX
			+ "stepChoose_selectButtonTitle";

	public static final String STEPCHOOSE_SUBMITBUTTONTITLE = KEY_PREFIX
			+ "stepChoose_submitButtonTitle";

	public static final String STEPCHOOSE_CANCELBUTTONTITLE = KEY_PREFIX
			+ "stepChoose_cancelButtonTitle";

	public static final String STEPCHOOSE_SELECTPEOPLETITLE = KEY_PREFIX
			+ "stepChoose_selectPeopleTitle";
}

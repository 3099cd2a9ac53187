/*
 * String names for the formula XML: the root and per-item element names, the attributes on each
 * item, and the elements and setType attribute of its formulaModel. FormulaParser reads documents
 * and FormulaSerializer writes them using these same names.
 */
package com.gallarel.form.admin.custom.formula.helper;

public class Contents {
	public static final String DATAS = "Formulas";
	public static final String DATA = "Formula";
	public static final String ID = "id";
	public static final String ENTITYNAME = "entityName";
	public static final String PREDEDUCTION = "preDeduction";
	public static final String DEPENDENCYPRO = "dependencyPro";
	public static final String FORMULAMODEL = "formulaModel";
	public static final String SETTYPE = "setType";
	public static final String IF = "if";
	public static final String CONDITION = "condition";
	public static final String RESULT = "result";
	public static final String ELSEIF = "elseIf";
	public static final String ELSE = "else";
	public static final String SETCONTENT = "setContent";

}

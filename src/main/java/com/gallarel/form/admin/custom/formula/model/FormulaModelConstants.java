/*
 * Element names used by FormulaModelParser and FormulaModelSerializer for a standalone
 * formulaModel document.
 */
package com.gallarel.form.admin.custom.formula.model;

public interface FormulaModelConstants {
	String SETTYPE="setType";
	String IF="if";
	String CONDITION="condition";
	String RESULT="result";
	String ELSEIF="elseIf";
	String ELSE="else";
	String SETCONTENT="setContent";
}

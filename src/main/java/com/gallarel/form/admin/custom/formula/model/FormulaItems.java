/*
 * Serializable bean for one formula entry: its id, the preDeduction flag, the dependencyPro value
 * and its FormulaModel, as filled by FormulaParser and written out by FormulaSerializer.
 */
package com.gallarel.form.admin.custom.formula.model;

import java.io.Serializable;

public class FormulaItems implements Serializable {

	private boolean preDeduction;
	/**
	 * FormulaParser sets "1" when the attribute is missing or empty.
	 */
	private String dependencyPro;
	
	public String getDependencyPro() {
		return dependencyPro;
	}

	public void setDependencyPro(String dependencyPro) {
		this.dependencyPro = dependencyPro;
	}

	public boolean isPreDeduction() {
        return preDeduction;
    }

    public void setPreDeduction(boolean preDeduction) {
        this.preDeduction = preDeduction;
    }

    private String id;
    
    /**
     * May be null; FormulaSerializer then writes an empty formulaModel element.
     */
    private FormulaModel formulaModel;
    private String formula;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FormulaModel getFormulaModel() {
        return formulaModel;
    }

    public void setFormulaModel(FormulaModel formulaModel) {
        this.formulaModel = formulaModel;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
    
}

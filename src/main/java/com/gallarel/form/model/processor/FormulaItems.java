/*
 * Holds one formula entry as a plain mutable bean: an id, the formula text, a dependency string
 * and a pre-deduction flag. Each field is private and is read and written only through its getter
 * and setter pair.
 */
package com.gallarel.form.model.processor;

public class FormulaItems {
	private String id;
	private String dependencyPro;
	private String formula;
	private boolean preDeduction;
	
	public String getDependencyPro() {
		return dependencyPro;
	}
	public void setDependencyPro(String dependencyPro) {
		this.dependencyPro = dependencyPro;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public boolean isPreDeduction() {
		return preDeduction;
	}
	public void setPreDeduction(boolean preDeduction) {
		this.preDeduction = preDeduction;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}

/* Stand-in for the workflow engine (not in this repository): Expression, written from its callers. */
package com.gallarel.engine.statistics.model;

public class Expression implements java.io.Serializable {
	private String variableEnglishName;
	private String value;
	private int operator;
	private int logicSymbol;

	public String getVariableEnglishName() {
		return variableEnglishName;
	}

	public void setVariableEnglishName(String variableEnglishName) {
		this.variableEnglishName = variableEnglishName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getLogicSymbol() {
		return logicSymbol;
	}

	public void setLogicSymbol(int logicSymbol) {
		this.logicSymbol = logicSymbol;
	}
}

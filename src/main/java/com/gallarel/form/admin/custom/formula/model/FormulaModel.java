/*
 * Serializable holder for one formula's result setup: a setType code, an ordered list of
 * condition/result pairs and a fallback result.
 */
package com.gallarel.form.admin.custom.formula.model;

import java.io.Serializable;
import java.util.List;

public class FormulaModel implements Serializable {
	
	public FormulaModel(){}
	
	public FormulaModel(String setType,List<IfModel> ifList,String elseResult){
		this.setType=setType;
		this.ifList=ifList;
		this.elseResult=elseResult;
	}

    // "0" - normal set, "1" - advanced (if/elseIf/else) set
    private String setType;
    /**
     * Order matters: the serializers write the first entry as if and the rest as elseIf.
     */
    private List<IfModel> ifList;
    /**
     * Used as the else text when ifList has entries and as the setContent text when it is empty.
     */
    private String elseResult;

    public String getSetType() {
        return setType;
    }
    
    public void setSetType(String setType) {
        this.setType = setType;
    }

    public List<IfModel> getIfList() {
        return ifList;
    }

    public void setIfList(List<IfModel> ifList) {
        this.ifList = ifList;
    }

    public String getElseResult() {
        return elseResult;
    }

    public void setElseResult(String elseResult) {
        this.elseResult = elseResult;
    }

	@Override
	public String toString() {
		return "FormulaModel [elseResult=" + elseResult + ", ifList=" + ifList
				+ ", setType=" + setType + "]";
	}
    
    
}

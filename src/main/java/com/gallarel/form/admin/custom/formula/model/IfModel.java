/*
 * Serializable pair of a condition text and the result text it yields, one per if or elseIf
 * element in the formula XML.
 */
package com.gallarel.form.admin.custom.formula.model;

import java.io.Serializable;

public class IfModel implements Serializable {
	
	public IfModel(){}
	
	public IfModel(String ifCondition,String ifResult){
		this.ifCondition=ifCondition;
		this.ifResult=ifResult;
	}

    /**
     * Both are stored as CDATA content by the serializers.
     */
    private String ifCondition;
    private String ifResult;

    public String getIfCondition() {
        return ifCondition;
    }

    public void setIfCondition(String ifCondition) {
        this.ifCondition = ifCondition;
    }

    public String getIfResult() {
        return ifResult;
    }

    public void setIfResult(String ifResult) {
        this.ifResult = ifResult;
    }
    
    
}

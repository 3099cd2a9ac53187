/*
 * Assignment model that binds a value expression to a target and registers itself with its owner
 * on construction. When no explicit value is set and the owner is an Evaluate, the value falls
 * back to that evaluate's result expression. getConvertedValue then optionally prefixes the
 * expression with the target type for conversion.
 */
package com.gallarel.form.core.pageflow.model;

import org.apache.commons.lang.StringUtils;

public class Assign extends BaseModel {

    private String value;
    private String to;
    private String param;
    private String toType;
    private String initType;
    private AssignOwner parent;

    /**
     * Adds itself to the parent's assign list, so parent must be non-null and return a mutable
     * list.
     */
    public Assign(AssignOwner parent){
        this.parent = parent;
        parent.getAssigns().add(this);
    }

    
    /**
     * 取得值, 如果没有设定, 则从父取得
     * 
     * @return String
     */
    public String getValue() {
        if (value != null)
            return value;

        // With the default scope and var this yields "#{requestScope.result}"; any other owner
        // type leaves the value null.
        if (parent instanceof Evaluate) {
            Evaluate evaluate = (Evaluate) parent;
            return String.format("#{%s.%s}", evaluate.getScope(), evaluate.getVar());
        }
        return value;
    }

    /**
     * 赋值前value经过类型转换后的值
     * @return java.lang.String
     */
    public String getConvertedValue(){
        // Null or empty toType, DataObject and Object all pass the plain value through; the type
        // names compare case-insensitively.
        if(StringUtils.isEmpty(toType) ) {
            return getValue();
        }
        //如果是DataObject 类型，传递对象，而不是el表达式
        if(Evaluate.DATA_OBJECT.equalsIgnoreCase(toType)){
           return getValue();
        }
        else if(Evaluate.OBJECT.equalsIgnoreCase(toType)){
            return getValue();
        }
        
        // Drops the first two characters, assumed to be "#{": value "#{requestScope.result}" with
        // toType "int" becomes "#{int.requestScope.result}".
        String valueExpression = getValue();
        return "#{" + toType + "." + valueExpression.substring(2);
    }

    /**
     * 设定Value
     * 
     * @param value 值
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String assignTo) {
        this.to = assignTo;
    }

    public AssignOwner getParent() {
        return parent;
    }


    @Override
    public String toString() {

        return "Assign[value:" + this.getValue() + ";to:"
                + this.getTo() + "]";
    }


	
	public String getParam() {
		return param;
	}


	
	public void setParam(String param) {
		this.param = param;
	}


	
	public String getToType() {
		return toType;
	}


	
	public void setToType(String toType) {
		this.toType = toType;
	}


	
	public String getInitType() 
	{
		return initType;
	}


	
	public void setInitType(String type) 
	{
		this.initType = type;
	}


}

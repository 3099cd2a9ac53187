/*
 * Models one condition in a sequence of filter expressions: a property, an operator and a value,
 * joined to the condition before it by a logic symbol and wrapped in counted opening and closing
 * parentheses. Each expression stores its own parenthesis counts, so this class does not balance
 * them across a whole sequence.
 */
package com.gallarel.statistic.admin.model;

public class Expression {

    private String  id;           // 表达式id

    private Integer logicSymbol;  // 逻辑关系符号1为并且,且2为或者

    private Integer leftParenthesis; // 左括号个数

    private String  entityProId;  // 模型属性id

    /**
     * The operator is an integer code; this class does not define which codes exist.
     */
    private Integer operator;     // 操作符

    /**
     * Always a String, even when valueType marks an array, a property or a dictionary entry, so a
     * reader must interpret it according to valueType.
     */
    private String  value;        // 关系表达式值（数据字典值为相应表达式值）

    private Integer rightParenthesis; // 右括号个数

    private Integer  valueType;   // 值类型:1为常量，2为常量数组，3为数据属性,4为数据字典

    private String dimensionSubitemId;// 维度项分项id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getLogicSymbol() {
        return logicSymbol;
    }

    public void setLogicSymbol(Integer logicSymbol) {
        this.logicSymbol = logicSymbol;
    }

    public Integer getLeftParenthesis() {
        return leftParenthesis;
    }

    public void setLeftParenthesis(Integer leftParenthesis) {
        this.leftParenthesis = leftParenthesis;
    }

    public String getEntityProId() {
        return entityProId;
    }

    public void setEntityProId(String entityProId) {
        this.entityProId = entityProId;
    }

    public Integer getOperator() {
        return operator;
    }

    public void setOperator(Integer operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getRightParenthesis() {
        return rightParenthesis;
    }

    public void setRightParenthesis(Integer rightParenthesis) {
        this.rightParenthesis = rightParenthesis;
    }

    public Integer getValueType() {
        return valueType;
    }

    public void setValueType(Integer valueType) {
        this.valueType = valueType;
    }

    public String getDimensionSubitemId() {
        return dimensionSubitemId;
    }

    public void setDimensionSubitemId(String dimensionSubitemId) {
        this.dimensionSubitemId = dimensionSubitemId;
    }

}

/*
 * Model of a bean method call attached to an ActionNode, whose result is stored under a scope and
 * var that default to requestScope and result. Its assigns receive that result through
 * Assign.getValue, while the parallel toTypes and initTypes lists describe each call argument.
 * getExpressionWithConverterParams rewrites EL arguments to insert per-argument conversion
 * prefixes. getOperationFullName builds a signature string from the assign count, the method name
 * parsed by regex and the initTypes.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Evaluate extends BaseModel implements AssignOwner {

    /**
     * Scope used by getScope and getVarElExpression when no scope was set.
     */
    public final static String DEFAULT_VAR_SCOPE = "requestScope";

    /**
     * Var name used when none was set; with the default scope the result expression is
     * "#{requestScope.result}".
     */
    public final static String DEFAULT_VAR_VALUE = "result";

    private String expression;

    private String var;

    private String scope;

    private String when;

    private ActionNode actionNode;

    /**
     * These four type names are never used as conversion prefixes; DataObject is also the return
     * type reported for several assigns.
     */
    public final static String DATA_OBJECT = "DataObject";
    
    public final static String OBJECT = "Object";
    
    public final static String LIST = "List";
    public final static String PAGE = "Page";
    
    private List<Assign> assigns = new ArrayList<Assign>();
    
    private List<String> params = new ArrayList<String>();
    
    /**
     * Indexed in step with the comma-separated call arguments; a length mismatch disables
     * conversion.
     */
    private List<String> toTypes = new ArrayList<String>();
    private List<String> initTypes = new ArrayList<String>();
    /**
     * 创建实例.
     * 
     * @param actionNode ActionNode这里指向该Evaluate对应的bean的ActionNode
     */
    public Evaluate(ActionNode actionNode) {
        // Registers with the node's evaluate list, so actionNode must be non-null.
        this.actionNode = actionNode;
        actionNode.getEvaluates().add(this);
    }

    /**
     * Leaves actionNode null and registers nowhere.
     */
    protected Evaluate() {
    }

    /**
     * 取得表达式
     * 
     * @return String
     */
    public String getExpression() {
        return this.expression;
    }

    /**
     * 加了convert的类型转换参数
     * @return
     */
    public String getExpressionWithConverterParams()
    {
    	// expression must contain "(" and ")", since the argument slice below uses their indexes
    	// directly.
    	String prefix = StringUtils.substringBefore(this.expression, "("); 
    	String suffix = StringUtils.substringAfterLast(this.expression, ")"); 
    	String argText = this.expression.substring(this.expression.indexOf("(") + 1, this.expression.lastIndexOf(")"));
    	
    	// Splits on every comma, so a comma inside an argument raises the count and usually
    	// returns the expression unchanged.
    	String[] paras = argText.split(",");
    	// 如果参数化数目和to_type数目不一致，将现实以前的样式
    	int toTypeCount = toTypes.size();
    	if(paras.length != toTypeCount)
    		return this.expression;
    	
    	String _expression = "";
    	int _k = 0;
    	for(String _p:paras)
    	{ 
    		if(StringUtils.isNotEmpty(_expression))
    			_expression = _expression + ",";
    		
    		String toType = toTypes.get(_k); 
    		// An argument is converted only if it starts with "#{" and its toType is non-empty,
    		// has no dot and is not one of the four reserved names.
    		if(_p.startsWith("#{") && StringUtils.isNotEmpty(toType)
    				&& toType.indexOf(".") <0 
    				&& !toType.equalsIgnoreCase(Evaluate.DATA_OBJECT)
    				&& !toType.equalsIgnoreCase(Evaluate.OBJECT)
    				&& !toType.equalsIgnoreCase(Evaluate.LIST)
    				&& !toType.equalsIgnoreCase(Evaluate.PAGE)
    				)
    		{ 
    			 // 如果是el表达式，而且toType有效时，才会进行转换
    			_expression = _expression + String.format("#{%s", toType) + "." + _p.substring(2); 
    		}
    		else
    		{
    			_expression = _expression + _p;
    		}
    		_k++;
    	}
    	// "#{bean.save(#{requestScope.a},#{requestScope.b})}" with toTypes ["int",""] becomes
    	// "#{bean.save(#{int.requestScope.a},#{requestScope.b})}".
    	_expression = prefix + "(" + _expression + ")" + suffix;
    	
    	return _expression;
    }
    
    /**
     * 设定表达式变量
     * @param expression
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * 取得Var, 如果没有定义, 则从默认值取得
     * 
     * @return String
     */
    public String getVar() {
        if (this.var != null)
            return this.var;

        return DEFAULT_VAR_VALUE;
    }

    /**
     * 设定Var
     * 
     * @param var var
     */
    public void setVar(String var) {
        this.var = var;
    }

    /**
     * 取得Scope, 如果没有定义, 则从默认值取得
     * 
     * @return String
     */
    public String getScope() {
        if (this.scope != null)
            return this.scope;

        return DEFAULT_VAR_SCOPE;
    }

    /**
     * 设定Scope
     * 
     * @param scope scope
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    /**
     * 取得赋值对象
     * 
     * @return java.util.List<com.gallarel.form.core.pageflow.model.Assign>
     */
    @Override
    public List<Assign> getAssigns() {
        return this.assigns;
    }

    /**
     * 取得父ActionNode
     * 
     * @return com.gallarel.form.core.pageflow.model.ActionNode
     */
    public ActionNode getActionNode() {
        return this.actionNode;
    }

    /**
     * 取得Var的el表达式
     * 
     * @return String
     */
    public String getVarElExpression() {
        // Uses the defaulting getters, so an unset scope and var give "#{requestScope.result}".
        return "#{" + this.getScope() + "." + this.getVar()
                + "}";
    }
    
    @Override
    public String toString() {

        return "Evaluate[expression:" + this.expression + "scope:"
                + this.scope + "var:" + this.var + "]";
    }

    public List<String> getParams()
    {
    	return this.params;
    }
    
    public List<String> getToTypes() 
    {
		return toTypes;
	}

	public void setToTypes(List<String> toTypes) 
	{
		this.toTypes = toTypes;
	}
	
	public List<String> getInitTypes() {
		return initTypes;
	}

	public void setInitTypes(List<String> types) {
		this.initTypes = types;
	}
	//获取调用该方法需要的参数签名
    public String getOperationFullName() 
	{
		//参数格式 #{bean.methodName(type1,type2,type3)}
		String expression = this.getExpression();

    	String opName = getMethodName(expression);
    	//格式 {returnType} {methodName}({paramInitType1,paramInitType2,...})
    	StringBuffer fullName = new StringBuffer();
    	// More than one assign reports DataObject, exactly one reports its initType (printed as
    	// "null" if unset), and none reports void.
    	if(this.getAssigns()!=null && this.getAssigns().size()>1)
    	{
    		fullName.append(Evaluate.DATA_OBJECT);
    	}else if(this.getAssigns()!=null && this.getAssigns().size()==1)
    	{
    		Assign assign = this.getAssigns().get(0);
    		String returnType = assign.getInitType();
    		fullName.append(returnType);
    	}else
    	{
    		fullName.append("void");
    	}
    	fullName.append(" ");
    	fullName.append(opName);
    	fullName.append("(");
    	
    	// "#{orderService.save(#{requestScope.o})}" with one assign of initType "int" and
    	// initTypes ["Order"] gives "int save(Order)".
    	if(this.getInitTypes()!=null && this.getInitTypes().size()>0)
    	{
    		for(Iterator iter=this.getInitTypes().iterator();iter.hasNext();)
    		{
    			String para = (String)iter.next();
    			fullName.append(para);
    			if(iter.hasNext())
    			{
    				fullName.append(",");
    			}
    		}    	    	    		
    	}
    	fullName.append(")");
    	
    	return fullName.toString();
	}
    
    /**
     * Returns the text between the first dot and the last "(" inside "#{...}", or "" when the
     * pattern does not match.
     */
    public String getMethodName(String expression)
	{ 
    	Matcher m = getMatcher(methodNamePattern, expression);
		if (m.find()) {	
			return m.group(1); 
		}
		return "";
	}
    
    private Matcher getMatcher(Pattern p, String params) {
    	return p.matcher(params);
    }
    
    //#\{\s*.*?\.(.*)\(.*\s*\}
    static Pattern methodNamePattern = Pattern.compile( "#\\{\\s*.*?\\.(.*)\\(.*\\s*\\}" );
}

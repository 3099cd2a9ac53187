/*
 * Resolves names used in expressions to request, session and string helper functions. getFunction
 * walks an if/else-if chain of exact, case-sensitive name matches and builds a new function object
 * for the first match. It throws UnresolvableException when nothing matched. Each call returns a
 * separate instance.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.string.CompareFunction;
import com.gallarel.form.expr.function.impl.string.GetElementOfStrFunction;
import com.gallarel.form.expr.function.impl.string.IsEmptyFunction;
import com.gallarel.form.expr.function.impl.tools.GetRequestAttributeFunction;
import com.gallarel.form.expr.function.impl.tools.GetRequestParameterFunction;
import com.gallarel.form.expr.function.impl.tools.GetSessionAttributeFunction;
import com.gallarel.form.expr.function.impl.tools.SetRequestAttributeFunction;
import com.gallarel.form.expr.function.impl.tools.SetSessionAttributeFunction;

/**
 * 工作流公共方法，包含数学函数，字符串函数以及与request/session等相关方法
 */
public class ToolsFunctionContext extends AbstractFunctionContext {
	public ToolsFunctionContext() {

	}
	//数学相关函数
	public static final String MATH_ADD = "add";
	public static final String MATH_DIVID = "divid";
	public static final String MATH_MULTIPLY = "multiply";
	public static final String MATH_SUBTRACT = "subtract";
	//判断对象是否为空或空字符串
    public static final String MATH_ISNULLOREMPTYOBJECT = "isNullOrEmptyObject";
    public static final String MATH_ISNOTNULLOREMPTYOBJECT = "isNotNullOrEmptyObject";

	//字符串处理函数
	public static final String STRING_COMPARE = "compare";
	public static final String STRING_ISEMPTY = "isEmpty";
	public static final String STRING_GETELEMENTOFSTR="getElementOfStr";
	
    //获取当前日期
    public static final String GET_CURRENT_DATETIME="getCurrentDateTime";
    public static final String GET_YEAR="getYear";
    public static final String GET_MONTH="getMonth";
    public static final String GET_DAY="getDay";
    public static final String GET_HOURS="getHours";
    public static final String GET_MINUTES="getMinutes";
    

	//获取数据列表长度
	public static final String GET_SIZE_OF_LIST = "getSizeOfList";
	//获取列表某值
	public static final String GET_VALUE_OF_LIST="getValueOfList";
	//获取以固定格式分隔的字符的列表长度
	public static final String GET_SIZE_OF_FORMATSTR = "getSizeOfFormatStr";
	//获取列表某值
	public static final String GET_VALUE_OF_FORMATSTR="getValueOfFormatStr";
	//生成工作流相关的Object对象
	public static final String GENERATE_DATAOBJECT="generateDataObject";
	
	//通用控制器函数：获取request、session传递的参数
	public static final String GET_PARAMETER_OF_REQUST="getRequestParameter";
    public static final String GET_ATTRIBUTE_OF_REQUST="getRequestAttribute";
    public static final String GET_ATTRIBUTE_OF_SESSION="getSessionAttribute";
    //request、session设置属性
    public static final String SET_ATTRIBUTE_OF_REQUST="setRequestAttribute";
    public static final String SET_ATTRIBUTE_OF_SESSION="setSessionAttribute";
	/**
	 * 获取BPEL表达式相关函数。
	 * param localName 函数名称.
	 * return 对应的函数.
	 */
	@Override
	public IFunction getFunction(String localName)
			throws UnresolvableException {
		// Stays null unless one branch below matches. Each comparison calls equals on the
		// constant, so a null localName matches nothing and ends in the exception rather than a
		// NullPointerException.
		IFunction function = null;
        // Request and session accessors are tested first. The order affects only which test runs
        // first: every constant tested here is a distinct string, so at most one branch can match.
        if (GET_PARAMETER_OF_REQUST.equals(localName)) {
            // 获取request传递的参数;
        	function = new GetRequestParameterFunction();
        }else if(GET_ATTRIBUTE_OF_REQUST.equals(localName)){
        	//获取request属性值
        	function = new GetRequestAttributeFunction();
        }else if(GET_ATTRIBUTE_OF_SESSION.equals(localName)){
        	//获取session属性值
        	function = new GetSessionAttributeFunction();
        }else if(SET_ATTRIBUTE_OF_REQUST.equals(localName)){
        	//设置request属性值
        	function = new SetRequestAttributeFunction();
        }else if(SET_ATTRIBUTE_OF_SESSION.equals(localName)){
        	//设置session属性值
        	function = new SetSessionAttributeFunction();

        }else if(STRING_COMPARE.equals(localName)){
        	//比较两个字符串是否相等
        	function = new CompareFunction();
        }else if(STRING_ISEMPTY.equals(localName)){//String类型判空函数
        	// Example: "isEmpty" lands here after the six earlier tests fail, while "isempty" in
        	// lower case matches nothing because the comparison is case-sensitive.
        	function = new IsEmptyFunction();
        }else if(STRING_GETELEMENTOFSTR.equals(localName)){//指定格式获取字符串指定元素
        	function = new GetElementOfStrFunction();
        }

        // Any name without a matching branch reaches this throw, with the message built by the
        // inherited formatFunctionNotFoundErrorMsg.
        if (function == null) {
            throw new UnresolvableException(formatFunctionNotFoundErrorMsg(localName));
        }

        // Reached only with a non-null function, so callers never get null back from this method.
        return function;  
	}
}

package com.gallarel.form.admin.custom.helper;
import com.gallarel.extention.SessionContextHolder;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a formula string by replacing each countif, sumif, averif, maxif and minif call with a
 * numeric literal. The literal is computed over the sub-form rows stored as a request attribute
 * under the form name. Each method returns the rewritten string, and a call it cannot resolve
 * stays in the text.
 */
public class ExpressionHelper
{
    /**
     * The request attribute is cast to List<DataObject> without a check. An element of another
     * type fails with ClassCastException only when the loop reaches it.
     */
    @SuppressWarnings("unchecked")
    private String getCountIfVal(String expression)
        throws Exception
    {
        
        // Argument parsing starts methodName.length() + 1 characters after the match, which skips
        // the name and its "(". For "countif(" at index 0, the first argument starts at index 8.
        String methodName = "countif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        // The search restarts from the front after every pass, so a call that was not replaced is
        // found again. In that case only the 15-pass cap ends the loop, and a counted pass need
        // not have replaced anything.
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            int value = 0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                // Trimming lets an argument written as " [form.field] " still pass the bracket
                // test below.
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                // begin is measured from the comma, so 0 would mean "$[" directly follows it. Only
                // offsets of 1 or more are accepted.
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    // sec is relative to the position after the condition. A value below 1 leaves
                    // the call in place for this pass.
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double countValue = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            // split takes a regex, so the dot is escaped. An unescaped "." matches
                            // every character and yields an empty array.
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                // The form name doubles as the request attribute key that holds
                                // that form's rows. "[a.b.c]" splits into three parts and is left
                                // unreplaced.
                                String keyName = names[0];
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                // With no attribute or an empty list nothing is replaced, and the
                                // call text is still present when the pass cap is reached.
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        // The literals "true" and "false" are taken directly, and
                                        // anything else goes to getFlag.
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // Only an explicit false skips the row. A null flag counts
                                        // the row as matching.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            continue;
                                        }
                                        
                                        // countValue is a double, so three matching rows write
                                        // back "3.0", not "3".
                                        countValue += 1;
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + countValue
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + countValue
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The rebuilt expression no longer holds the replaced call, so this finds the next
            // one.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }
    
    /**
     * Parsing matches getCountIfVal. The literal written back is the sum of the named field over
     * the matching rows.
     */
    @SuppressWarnings("unchecked")
    private String getSumIfVal(String expression)
        throws Exception
    {
        
        String methodName = "sumif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double sum = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                // The form name is the request attribute key for that form's rows.
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        // The literals "true" and "false" are taken directly, and
                                        // anything else goes to getFlag.
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // Only an explicit false skips the row. A null flag adds
                                        // the row's value.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        // The field must exist on the row's type. A missing
                                        // property throws FormulaConvertException, which ends the
                                        // whole rewrite, not just this call.
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            // The getter is chosen by the SDO type name of the
                                            // property, and every branch ends with the value held
                                            // as a Double.
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    // Double.valueOf ignores surrounding whitespace.
                                                    // Non-numeric text, or a null string, throws and is
                                                    // counted as 0.
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            // The validator sees each value before it is added. If
                                            // it throws, the sum is never written back.
                                            ValueValidator.validateValue(value);
                                            
                                            // Matching values 2, 3.5 and 4 give "9.5" in place of
                                            // the call. If no row matches, sum stays 0.0 and "0.0"
                                            // is written.
                                            sum += value;
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + sum
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + sum
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The rebuilt expression no longer holds the replaced call, so this finds the next
            // one.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }
    
    /**
     * Parsing matches getSumIfVal. The literal written back is the mean of the named field over
     * the matching rows.
     */
    @SuppressWarnings("unchecked")
    private String getAverIfVal(String expression)
        throws Exception
    {
        
        String methodName = "averif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            // matchNo is the divisor. It counts only rows that pass the condition and carry the
            // field.
            int matchNo = 0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double sum = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                // The form name is the request attribute key for that form's rows.
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        // The literals "true" and "false" are taken directly, and
                                        // anything else goes to getFlag.
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // Only an explicit false skips the row. A null flag counts
                                        // the row toward both sum and matchNo.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        // A missing property throws FormulaConvertException and
                                        // ends the whole rewrite.
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    // Non-numeric text, or a null string, throws and is
                                                    // averaged in as 0. It still raises matchNo.
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            // sum and matchNo are raised together, so both cover
                                            // the same rows.
                                            sum += value;
                                            matchNo++;
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    if (matchNo == 0)
                                    {
                                        // With no matching row the literal "0.00" is written
                                        // instead of dividing, because 0.0 / 0 on doubles would
                                        // give NaN.
                                        expression = expression.substring(0, beginIndex) + "0.00"
                                            + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                                + sec + 1);
                                    }
                                    else
                                    {
                                        // Matching values 2 and 4 give sum 6 and matchNo 2, so
                                        // "3.0" is written back.
                                        expression = expression.substring(0, beginIndex) + sum / matchNo
                                            + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                                + sec + 1);
                                    }
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，没有匹配项，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + "0.00"
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The rebuilt expression no longer holds the replaced call, so this finds the next
            // one.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }
    
    /**
     * Parsing matches getSumIfVal. The literal written back is the largest value of the named
     * field over the matching rows.
     */
    @SuppressWarnings("unchecked")
    private String getMaxIfVal(String expression)
        throws Exception
    {
        
        String methodName = "maxif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            // Stays 0.0 when no row matches or the first argument is not a field, and that value
            // is written back.
            double maxVal = 0.0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                // The form name is the request attribute key for that form's rows.
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    // Collects the values of the matching rows, and the maximum is
                                    // taken after the loop.
                                    List<Double> maxList = new ArrayList<Double>();
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // Only an explicit false skips the row. A null flag lets
                                        // its value into the list.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        // A missing property throws FormulaConvertException and
                                        // ends the whole rewrite.
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    // Non-numeric text, or a null string, enters the
                                                    // list as 0. That 0 can be the maximum when all
                                                    // other values are negative.
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            maxList.add(value);
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 求最大值
                                    if (maxList.size() > 0)
                                    {
                                        // Starting from the first element instead of 0 keeps
                                        // all-negative sets right: -5 and -2 give "-2.0".
                                        maxVal = maxList.get(0);
                                        
                                        for (int iNo = 1; iNo < maxList.size(); iNo++)
                                        {
                                            double temp = maxList.get(iNo).doubleValue();
                                            // The strict comparison keeps the first of equal
                                            // maxima, which does not change the result.
                                            if (temp > maxVal)
                                            {
                                                maxVal = temp;
                                            }
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + maxVal
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + maxVal
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The rebuilt expression no longer holds the replaced call, so this finds the next
            // one.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }
    
    /**
     * Parsing matches getSumIfVal. The literal written back is the smallest value of the named
     * field over the matching rows.
     */
    @SuppressWarnings("unchecked")
    private String getMinIfVal(String expression)
        throws Exception
    {
        
        String methodName = "minif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            // Stays 0.0 when no row matches or the first argument is not a field, and that value
            // is written back.
            double minVal = 0.0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                // The form name is the request attribute key for that form's rows.
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    // Collects the values of the matching rows, and the minimum is
                                    // taken after the loop.
                                    List<Double> maxList = new ArrayList<Double>();
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // Only an explicit false skips the row. A null flag lets
                                        // its value into the list.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        // A missing property throws FormulaConvertException and
                                        // ends the whole rewrite.
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    // Non-numeric text, or a null string, enters the
                                                    // list as 0. That 0 can be the minimum when all
                                                    // other values are positive.
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            maxList.add(value);
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 求最小值
                                    if (maxList.size() > 0)
                                    {
                                        // Starting from the first element instead of 0 keeps
                                        // all-positive sets right: 3, 1 and 4 give "1.0".
                                        minVal = maxList.get(0);
                                        
                                        for (int iNo = 1; iNo < maxList.size(); iNo++)
                                        {
                                            double temp = maxList.get(iNo).doubleValue();
                                            if (temp < minVal)
                                            {
                                                minVal = temp;
                                            }
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + minVal
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + minVal
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The rebuilt expression no longer holds the replaced call, so this finds the next
            // one.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }
}

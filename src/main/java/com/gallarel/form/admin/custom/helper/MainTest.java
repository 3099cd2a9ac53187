/*
 * Formula-rewriting helpers that find a named function call in an expression, compute a value and
 * splice it in place of the call text. getSum uses convertSubRowNumber to put one sub-form row's
 * numeric fields into a bracketed reference, then getCaculateResult evaluates it with JEXL, adding
 * the results over rows held in a request attribute. containStr resolves its first argument
 * against a sub-form DataObject and replaces the call with true or false. main runs
 * ExpressionHelper.getSelectCount on a sample.
 */
package com.gallarel.form.admin.custom.helper;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

public class MainTest {

	public static void main(String[] args) {
		ExpressionHelper helper = new ExpressionHelper();
		
		String selectCount = helper.getSelectCount(" selectCount() ", null);
		
		System.out.println("_______________________________________________________________"+selectCount);
	 
		
		
		System.out.println("_______________________________________________________________");
		System.out.println("_______________________________________________________________");
		System.out.println("_______________________________________________________________");
		
	}
	
	/**
	 * Replaces every getCurActId(...) call, arguments included, with the fixed literal in value;
	 * e.g. x==getCurActId() becomes x=='aaaabbb'.
	 */
	public static String getCurActId(String expression){
		
		String methodName = "getCurActId";
		
		int beginIndex = expression.indexOf(methodName+"(");
		
		String value = "'aaaabbb'";
		
		while(beginIndex >= 0){
		
			String exps = expression.substring(beginIndex + methodName.length() + 1);
			
			// endIndex counts from just after the opening parenthesis, so the splice skips
			// methodName.length()+1+endIndex+1 characters, the whole call. Without a closing
			// parenthesis endIndex is -1, and only the name and parenthesis are cut.
			int endIndex = exps.indexOf(")");
			
			expression = expression.substring(0,beginIndex)+value+
						 expression.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			
			// Rescanning from the start ends because each pass removes one occurrence, and the
			// literal does not contain the name.
			beginIndex = expression.indexOf(methodName+"(");
		}
		
		return expression;
	}
	
	private String getSum(String expression) throws FormulaConvertException {

		String methodName = "sum";

		int beginIndex = expression.indexOf(methodName+"(");

		while (beginIndex >= 0) {
			// Here exps starts at the name itself, so endIndex counts from beginIndex, and the
			// argument is the text between sum( and the first ).
			String exps = expression.substring(beginIndex);

			int endIndex = exps.indexOf(")");
			Double value = 0D;

			double sum = 0D;
			if (endIndex >= 0) {
				String param = expression.substring(beginIndex
						+ methodName.length() + 1, beginIndex + endIndex);

				param = param.trim();

				// Only a bracketed [variable.field] argument is summed, e.g. sum([items.price])
				// adds price over every row in the request attribute items.
				if (param.indexOf("[") == 0 && param.endsWith("]")
						&& param.contains(".")) {
					param = param.substring(1, param.length() - 1);
					String[] strs = param.split("\\.");

					if (strs.length >= 2) {

						List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder
								.getRequest().getAttribute(strs[0]);

						if (subFormObjs != null) {

							for (DataObject obj : subFormObjs) {

								String variableKey = strs[0];

								// Each row's field value is put into the bracketed reference, JEXL
								// evaluates it, and the result's string form is parsed as a Double
								// and added to the total.
								String rowParam = convertSubRowNumber("[" + param + "]", variableKey,
										obj);

								value = Double.valueOf(getCaculateResult(rowParam)
										+ "");

								sum += value;
							}

							// The whole call is replaced by the total, e.g. sum([items.price])*2
							// with prices 3 and 4.5 becomes 7.5*2.
							expression = expression.substring(0, beginIndex)
									+ sum
									+ expression.substring(beginIndex
											+ endIndex + 1);

						}

					}
				}

			}

			ValueValidator.validateValue(value);

			// Searching resumes one character past the last match, so an argument that was not
			// replaced is skipped instead of being found again.
			beginIndex = expression.indexOf(methodName+"(", beginIndex + 1);
		}

		return expression;
	}
	
	/**
	 * For each numeric property (int, long, decimal, double or float, as DataObjectHelper judges
	 * by type name), replaces [variableName.field] with that row's value, or 0 when the value is
	 * null; references to other types stay as text.
	 */
	public String convertSubRowNumber(String text, String variableName, DataObject subObj) {

		// A blank text or the literal text null is returned unchanged, as is any text when the
		// variable or row is missing.
		if (text == null || text.trim().length() == 0
				|| "null".equalsIgnoreCase(text)) {
			return text;
		}
		if (variableName == null || subObj == null) {
			return text;
		}
			MFacesContext.getCurrentInstance();

			if (subObj != null && subObj instanceof DataObject) {
				
				List<Property> properties = subObj.getType().getProperties();
								
				Iterator<Property> it = properties.iterator();
				
				Property property;
				
				String replaceStr;
				
				while(it.hasNext()){
					property = it.next();
					
					replaceStr = "[" + variableName + "."
							+ property.getName() + "]";
					if (DataObjectHelper.isInt(property.getType().getName())
							|| DataObjectHelper.isLong(property.getType()
									.getName())
							|| DataObjectHelper.isDecimal(property.getType()
									.getName())
							|| DataObjectHelper.isDouble(property.getType()
									.getName())
							|| DataObjectHelper.isFloat(property.getType()
									.getName())) {
						if (text.contains(replaceStr)) {
							
							// Only the first occurrence per property is replaced; e.g.
							// [items.qty]*[items.qty] with qty 2 becomes 2*[items.qty].
							int beginIndex = text.indexOf(replaceStr);
							
							int length = replaceStr.length();
							
							Object values = subObj.get(property.getName());
							
							if(values == null){
								values = 0;
							}
							
							text = text.substring(0, beginIndex)
									+ values
									+ text.substring(length
											+ beginIndex);
						}
					}
				}
			}

		return text;
	}
	
	public Object getCaculateResult(String formula) {
		try {


			// Evaluates the formula with JEXL against an empty context, so no named variables are
			// supplied; a null result becomes an empty string.
			JexlEngine jexl = new JexlBuilder().create();// 创建jexl表达式引擎

	        JexlExpression e = jexl.createExpression(formula); // 从一个识别字符串那里装载一个表达式

	        JexlContext jc = new MapContext();//基于底层的Map<String,Object>创建JexlContext

	        Object result = e.evaluate(jc);//基于JexlContext计算一个表达式//执行并取得结果
			
	        if(result == null){
	        	result = "";
	        }
	        
	        return result;
			

		} catch (Exception e) {

			// On failure, a formula that contains +, -, * or / gives an empty string, and any
			// other formula is returned as its own text.
			if (formula != null
					&& (formula.indexOf("+") >= 0 || formula.indexOf("-") >= 0
							|| formula.indexOf("*") >= 0 || formula
							.indexOf("/") >= 0)) {
				return "";
			}
			return formula;
		}

	}
	
	public static String containStr(String expression, DataObject subFormObj)
			throws FormulaConvertException {

		String methodName = "containStr";

		int beginIndex = expression.indexOf(methodName+"(");

		String value = null;
		while (beginIndex >= 0) {
			String exps = expression.substring(beginIndex + methodName.length()
					+ 1);

			int endIndex = exps.indexOf(")");

			if (endIndex >= 0) {
				String param = expression.substring(beginIndex
						+ methodName.length() + 1, beginIndex
						+ methodName.length() + 1 + endIndex);

				param = param.trim();

				// Two comma-separated arguments are used as they are. With more commas the
				// argument is split on single quotes and the first and second quoted pieces are
				// taken, e.g. 'a,b','c' splits into "", "a,b", ",", "c". A single argument throws.
				String[] params = param.split(",");

				String variable = "";

				String subStr = "";

				if (params.length == 2) {

					variable = params[0].trim();

					subStr = params[1].trim();

				} else if (params.length > 2) {
					params = param.split("'");
					variable = params[1].trim();
					subStr = params[3].trim();
				} else {
					throw new FormulaConvertException();
				}

				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}

				if (subStr.startsWith("'") && subStr.endsWith("'")) {
					subStr = subStr.substring(1, subStr.length() - 1);
				}

				String variableVavlue = null;
				// A bracketed [variable.field] first argument is read from the sub-form row and
				// throws if the field is not a property of its type; otherwise, or with no row,
				// the argument is literal text.
				if (subFormObj != null && variable.indexOf("[") == 0
						&& variable.endsWith("]") && variable.contains(".")) {// 只有前后都是[]的时候，才是字段值，否则直接认为是个字符
					String[] strs = variable.substring(1, variable.length() - 1).split("\\.");

					if (strs.length == 2) {

						Property pro = subFormObj.getType().getProperty(strs[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}

						variableVavlue = subFormObj.getString(strs[1]);
					}
				} else {
					variableVavlue = variable;
				}

				// A null field value gives false; an empty subStr matches any non-null value.
				if (variableVavlue != null && variableVavlue.indexOf(subStr) >= 0) {
					value = "true";
				} else {
					value = "false";
				}
			}

			ValueValidator.validateValue(value);

			// Replaces the call through its closing parenthesis with the result, then rescans from
			// the start for the next call.
			expression = expression.substring(0, beginIndex) + value
					+ expression.substring(beginIndex + methodName.length() + 1
							+ endIndex + 1);

			beginIndex = expression.indexOf(methodName+"(");
		}

		return expression;
	}
	
}

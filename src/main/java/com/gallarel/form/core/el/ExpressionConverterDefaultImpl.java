/*
 * Evaluates expression strings by sending whole #{...} expressions to an
 * ElExpressionObjectConverter and other text to a LiteralObjectConverter. Mixed text is split into
 * pieces first. Writes always go to the EL converter.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.core.util.StringUtils;

import java.util.List;

public class ExpressionConverterDefaultImpl implements ExpressionConverter {
	private LiteralObjectConverter literalObjectConverter;
	private ElExpressionObjectConverter elExpressionObjectConverter;
	
	
	protected ExpressionConverterDefaultImpl(LiteralObjectConverter literalObjectConverter,ElExpressionObjectConverter elExpressionObjectConverter){
		this.literalObjectConverter = literalObjectConverter;
		this.elExpressionObjectConverter = elExpressionObjectConverter;
	}


	public ExpressionConverterDefaultImpl() {
		this.literalObjectConverter = new LiteralObjectConverterDefaultImpl();
		this.elExpressionObjectConverter = new ElExpressionObjectConverterDefaultImpl();
	}

	@Override
	public Object getValue(String expression) {
		if(expression == null){
			return null;
		}
		
		// Any string that starts with #{ and ends with }, such as #{a}-#{b}, goes to the EL
		// converter whole.
		if(this.isElExpression(expression)){
			return this.elExpressionObjectConverter.toObject(expression);
		}
		
		List<String> strs = StringUtils.split(expression,"#{", "}");
		
		// With no pieces the text comes back as given, and a single piece keeps its evaluated
		// type. Several pieces are joined as strings, with a null value contributing nothing.
		if(strs.size() == 0){
			return expression;
		}else if(strs.size() == 1){
			return this.getValueOfSingleExpression(strs.get(0));
		}
		
		StringBuilder sb = new StringBuilder();
		
		for(String s : strs){
			Object obj = this.getValueOfSingleExpression(s);
			sb.append(obj == null ? "" : obj.toString());
		}
		
		return sb.toString();
	}
	
	private Object getValueOfSingleExpression(String expression){
		if(this.isElExpression(expression)){
			return this.elExpressionObjectConverter.toObject(expression);
		}else{
			return this.literalObjectConverter.toObject(expression);
		}
	}
	
	@Override
	public void setValue(Object value, String toExpression) {
		Object convertedValue = value;
		
		// The value is passed on unconverted; the literal converter plays no part in writes.
		this.elExpressionObjectConverter.setValue(convertedValue, toExpression);
	}
	
	
	/*
	 * 判断是否是el表达式
	 */
	private boolean isElExpression(String expression){
		if(expression.startsWith("#{") && expression.endsWith("}")){
			return true;
		}
		
		return false;
	}

}

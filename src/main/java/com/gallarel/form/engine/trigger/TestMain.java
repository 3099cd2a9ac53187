/*
 * Evaluates an arithmetic formula with a JEXL engine and prints the result as a BigDecimal. In
 * JEXL the b suffix marks a BigDecimal literal, so the sample 25.00 minus 8.0 prints 17.00.
 */
package com.gallarel.form.engine.trigger;

import java.math.BigDecimal;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

public class TestMain {
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		String formula="25.00b-0.0b-0.0b-0.0b-8.0b";
		Object value=getCaculateResult(formula);
		BigDecimal b = new BigDecimal(value+"");
		System.out.println("========================= the b is:"+b);
	}
	
	
	

    /**
     * Evaluates against an empty context, so only literals can be used; on any failure the formula
     * text itself is returned.
     */
    public static Object getCaculateResult(String formula) {
    	try{
	        JexlContext jc = new MapContext();
	        JexlEngine jexl = new JexlBuilder().create();
	        JexlExpression expression = jexl.createExpression(formula);
	        Object result=expression.evaluate(jc);
	        return result;
    	}catch(Exception e){
    		return formula;
    	}
    }
}

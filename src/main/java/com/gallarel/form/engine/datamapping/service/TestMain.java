/*
 * Standalone check that evaluates one fixed condition string with a default JEXL engine, built
 * without the sandbox FormFormulaHelper uses, and prints the result to standard output. It reads
 * no form data.
 */
package com.gallarel.form.engine.datamapping.service;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

public class TestMain{

	public static void main(String[] args) {
		String condition=" ((('1'!='1' or '1'!='15' or '1'!='20' or '1'!='21' or '1'!='22' or '1'!='24' or '1'!='25') and 49970b>=0b)or(('1'=='1' or '1'=='15' or '1'=='20' or '1'=='21' or '1'=='22' or '1'=='24'  or '1'=='25' )) and true)";

		JexlEngine jexl = new JexlBuilder().create();
		JexlExpression e = jexl.createExpression( condition);
		JexlContext jc = new MapContext();
		// The context is empty, so the string can only use literals.
		Object result = e.evaluate(jc);
		System.out.println(result);		
	
	}



	
}

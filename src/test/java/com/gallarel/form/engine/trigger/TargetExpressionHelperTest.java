/*
 * Exercises TargetExpressionHelper as string rewriting: date, month and modulo calls are replaced
 * by their values, conditions are turned into flags, and numbers are spelled out as numerals and
 * money. The row conditions get their rows from a proxy request whose every getAttribute returns
 * the given list.
 */
package com.gallarel.form.engine.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tuscany.sdo.util.SDOUtil;
import org.junit.Test;

import com.gallarel.extention.SessionContextHolder;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

public class TargetExpressionHelperTest {

	/** One condition runs through the date, month and integer functions of the helper. */
	@Test
	public void conditionFunctionsAreReplacedByTheirValues() throws Exception {
		TargetExpressionHelper helper = new TargetExpressionHelper();
		String result = helper.getSubConditionResult(
				"differDate('2024-03-05','2024-03-01')+month(2013-04-26 00:00:00)+getMod(7,3)", null, null, null, null);
		// differDate gives 4 days from 03-01 to 03-05, month gives 4 for April, and 7 mod 3 comes
		// back as 1.0; the parts stay joined by + as text rather than summed.
		assertEquals("4+4+1.0", result);
	}

	@Test
	public void differDateCountsCalendarDaysWithSign() throws Exception {
		TargetExpressionHelper helper = new TargetExpressionHelper();
		// With the first date earlier, Feb 1 to Mar 3 of 2024 spans 29 plus 2, so 31 days,
		// reported as negative.
		assertEquals("-31", helper.getSubConditionResult("differDate('2024-02-01','2024-03-03')", null, null, null, null));
	}

	@Test
	public void conditionFlags() {
		// An empty condition counts as true, and text that cannot be evaluated, such as 3 +, gives
		// false instead of throwing.
		assertTrue(TargetExpressionHelper.getFlag(""));
		assertFalse(TargetExpressionHelper.getFlag("FALSE"));
		assertTrue(TargetExpressionHelper.getFlag("3 > 2 && 1 == 1"));
		assertFalse(TargetExpressionHelper.getFlag("3 +"));
	}

	@Test
	public void chineseNumeralsAndMoney() {
		// The zero between the ten-thousands and the tens of 10020 is written once, and money text
		// ends with the whole-amount marker even for 0.
		assertEquals("壹万零贰拾", TargetExpressionHelper.NumberToChn("10020"));
		assertEquals("壹拾肆元伍角整", TargetExpressionHelper.NumToMoney("14.50"));
		assertEquals("零元整", TargetExpressionHelper.NumToMoney("0"));
	}

	/** ifAnyRow and ifAllRow, the second not at the start, each become the result over the sub-form's rows. */
	@Test
	public void rowConditionsAreReplacedByTheirResult() throws Exception {
		HelperContext sdo = SDOUtil.createHelperContext();
		sdo.getXSDHelper().define("<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='g3'><complexType name='Item'>"
				+ "<sequence><element name='name' type='string'/></sequence></complexType></schema>");
		DataObject a = sdo.getDataFactory().create("g3", "Item");
		a.set("name", "a");
		DataObject b = sdo.getDataFactory().create("g3", "Item");
		b.set("name", "b");
		// Row a matches, so ifAnyRow becomes true; row b does not, so ifAllRow becomes false; the
		// && between them is kept as text.
		assertEquals("true&&false", formulaWithItems(Arrays.asList(a, b),
				"ifAnyRow([items.name]=='a')&&ifAllRow([items.name]=='a')"));
	}

	/** A row condition over a sub-form without rows is left in place instead of hanging. */
	@Test(timeout = 10000)
	public void rowConditionOverNoRowsEnds() throws Exception {
		// With no rows, ifAnyRow and sumif are left as written, and the timeout fails the test if
		// the replacement keeps looping.
		assertTrue(formulaWithItems(Collections.emptyList(), "ifAnyRow([items.name]=='a')").startsWith("ifAnyRow("));
		assertTrue(formulaWithItems(Collections.emptyList(), "sumif([items.name],$[1==1]$)").startsWith("sumif("));
	}

	private static String formulaWithItems(List<?> items, String formula) throws Exception {
		// The proxy answers every getAttribute with the rows, whatever name the helper asks for,
		// so the test does not depend on the attribute key.
		SessionContextHolder.setRequest((HttpServletRequest) Proxy.newProxyInstance(TargetExpressionHelperTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "getAttribute".equals(method.getName()) ? items : null));
		try {
			return new TargetExpressionHelper().getFormulaResult(formula, null, null, null, null);
		} finally {
			// Clearing the holder keeps the proxy request from being seen by later tests.
			SessionContextHolder.setRequest(null);
		}
	}
}

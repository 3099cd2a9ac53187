package com.gallarel.form.engine.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TargetExpressionHelperTest {

	/** One condition runs through the date, month and integer functions of the helper. */
	@Test
	public void conditionFunctionsAreReplacedByTheirValues() throws Exception {
		TargetExpressionHelper helper = new TargetExpressionHelper();
		String result = helper.getSubConditionResult(
				"differDate('2024-03-05','2024-03-01')+month(2013-04-26 00:00:00)+getMod(7,3)", null, null, null, null);
		assertEquals("4+4+1.0", result);
	}

	@Test
	public void differDateCountsCalendarDaysWithSign() throws Exception {
		TargetExpressionHelper helper = new TargetExpressionHelper();
		assertEquals("-31", helper.getSubConditionResult("differDate('2024-02-01','2024-03-03')", null, null, null, null));
	}

	@Test
	public void conditionFlags() {
		assertTrue(TargetExpressionHelper.getFlag(""));
		assertFalse(TargetExpressionHelper.getFlag("FALSE"));
		assertTrue(TargetExpressionHelper.getFlag("3 > 2 && 1 == 1"));
		assertFalse(TargetExpressionHelper.getFlag("3 +"));
	}

	@Test
	public void chineseNumeralsAndMoney() {
		assertEquals("壹万零贰拾", TargetExpressionHelper.NumberToChn("10020"));
		assertEquals("壹拾肆元伍角整", TargetExpressionHelper.NumToMoney("14.50"));
		assertEquals("零元整", TargetExpressionHelper.NumToMoney("0"));
	}
}

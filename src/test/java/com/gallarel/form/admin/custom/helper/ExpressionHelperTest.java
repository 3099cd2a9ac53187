package com.gallarel.form.admin.custom.helper;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.gallarel.extention.SessionContextHolder;

/**
 * Formula functions of the form's custom settings, as ExpressionHelper rewrites them into values.
 */
public class ExpressionHelperTest {

	@Test
	public void numbersAreWrittenInChineseWithSectionUnitsAndZeros() {
		assertEquals("\u58f9\u4e07\u96f6\u58f9\u62fe", ExpressionHelper.NumberToChn("10010"));
		assertEquals("\u58f9\u4ebf", ExpressionHelper.NumberToChn("100000000"));
		assertEquals("\u53c1\u70b9\u58f9\u8086", ExpressionHelper.NumberToChn("3.14"));
		assertEquals("abc", ExpressionHelper.NumberToChn("abc"));
	}

	@Test
	public void averageCallsBecomeTheirMeanAndBlankArgumentsStillCount() throws Exception {
		ExpressionHelper helper = new ExpressionHelper();
		assertEquals("x=2.33;", helper.average("x=getAver(1,2,4);"));
		assertEquals("2", helper.average("getAver(2,,4)"));
	}

	/** A sub-form with no rows in the request leaves its aver call in place instead of hanging. */
	@Test(timeout = 10000)
	public void averageOfASubFormWithoutRowsEnds() throws Exception {
		SessionContextHolder.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> null));
		try {
			assertEquals("aver(null)>2", new ExpressionHelper().getSubConditionResult("aver([items.qty])>2", null, null));
		} finally {
			SessionContextHolder.setRequest(null);
		}
	}
}

package com.gallarel.form.model.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.faces.context.ExternalContextImpl2;
import com.gallarel.form.faces.context.FacesContextImpl2;
import com.gallarel.form.faces.lifecycle.LifecycleImpl2;
import com.gallarel.form.model.component.basic.InputText;

import java.lang.reflect.Proxy;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server-side checks of a submitted field's value by the validators the designer puts on it. */
public class InputValidatorsTest {

	private MFacesContext context;

	@Before
	public void init() {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		context = new FacesContextImpl2(new ExternalContextImpl2(null, request, null), new LifecycleImpl2());
		context.setViewRoot(new MUIViewRoot());
	}

	/** A precision left blank in the designer (0) takes whole numbers, and zero passes any precision. */
	@Test
	public void precisionTakesWholeNumbersAndZero() {
		PrecisionValidator noDecimals = new PrecisionValidator();
		assertTrue(passes(noDecimals, "12"));
		assertFalse(passes(noDecimals, "12.5"));
		PrecisionValidator twoDecimals = new PrecisionValidator();
		twoDecimals.setPrecision(2);
		assertTrue(passes(twoDecimals, "0"));
		assertTrue(passes(twoDecimals, "3.14"));
	}

	/** An address must be the whole value; text around it is refused. */
	@Test
	public void emailRefusesTextAroundAnAddress() {
		assertTrue(passes(new EmailValidator(), "ann.lee@example.com"));
		assertFalse(passes(new EmailValidator(), "write to ann.lee@example.com today"));
	}

	/** A long range takes whole numbers only. */
	@Test
	public void longRangeRefusesADecimal() {
		LongRangeValidator range = new LongRangeValidator();
		range.setMinValue(1);
		range.setMaxValue(100);
		assertTrue(passes(range, "12"));
		assertFalse(passes(range, "12.5"));
	}

	/** A script expression that compares with a quoted text stays one string in the page's script. */
	@Test
	public void jsExpressionWithAQuotedTextStaysOneScriptString() {
		JSExpressionValidator validator = new JSExpressionValidator();
		validator.setExpression("value != \"none\"");
		InputText input = new InputText();
		input.setId("code");
		assertTrue(validator.renderValidateScript(context, input).contains("condition:\"value != \\\"none\\\"\""));
	}

	/** A script function's check that fails shows the message of a rule of one's own, not another rule's. */
	@Test
	public void jsFunctionCheckShowsTheMessageOfACustomRule() {
		JSFunctionValidator validator = new JSFunctionValidator();
		validator.setFunctionName("checkCode");
		InputText input = new InputText();
		input.setId("code");
		String script = validator.renderValidateScript(context, input);
		assertTrue(script, script.contains("errorMessage:\"code: the value is not valid.\""));
	}

	private boolean passes(MValidator validator, String value) {
		InputText input = new InputText();
		input.setId("amount");
		try {
			validator.validate(context, input, value);
			return true;
		} catch (MValidatorException e) {
			return false;
		}
	}

	@After
	public void release() {
		if (MFacesContext.getCurrentInstance() != null) {
			MFacesContext.getCurrentInstance().release();
		}
	}
}

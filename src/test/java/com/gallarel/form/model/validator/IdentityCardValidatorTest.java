/*
 * Checks the identity number test: an 18-digit number passes only with the right check character,
 * a lowercase x counts as X, a 15-digit number passes without one, and 13 digits fail.
 */
package com.gallarel.form.model.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdentityCardValidatorTest {

	/** 18-digit numbers must carry the check character of their first 17 digits. */
	@Test
	public void checksTheCheckCharacter() {
		assertTrue(IdentityCardValidator.isValidNumber("11010519491231002X"));
		assertTrue(IdentityCardValidator.isValidNumber("11010519491231002x"));
		assertFalse(IdentityCardValidator.isValidNumber("110105194912310021"));
		assertTrue(IdentityCardValidator.isValidNumber("110105491231002"));
		assertFalse(IdentityCardValidator.isValidNumber("1101054912310"));
	}
}

package com.gallarel.form.engine.trigger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WriteBackTriggerTest {

	/** A mapped date is copied as it is by the write-back triggers, and only arithmetic is computed. */
	@Test
	public void writeBackKeepsDatesAndComputesArithmetic() {
		assertEquals("2024-01-05", new FlowTriggerHelper().getCaculateResult("2024-01-05"));
		assertEquals("2024-01-05", new DataTriggerHelper().getCaculateResult("2024-01-05"));
		assertEquals(6, ((Number) new FlowTriggerHelper().getCaculateResult("2*3")).intValue());
	}

	/** A mapped word that is no formula is copied as it is by the pre-control and data triggers, not run as script. */
	@Test
	public void triggersCopyAWordAsItIs() {
		assertEquals("open", new BeforeControlHelper().getCaculateResult("open"));
		assertEquals("open", new DataTriggerHelperCopy().getCaculateResult("open"));
	}
}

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
}

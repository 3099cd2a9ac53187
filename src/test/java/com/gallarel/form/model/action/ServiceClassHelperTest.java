/*
 * Checks the operation list that ServiceClassHelper builds from a service class for the designer.
 * Service overrides Base.find with an MMethod title and adds stamp without one. The test finds
 * both operations by method name and checks the title of the override and the signature string of
 * the other operation.
 */
package com.gallarel.form.model.action;

import static org.junit.Assert.assertEquals;

import com.gallarel.annotation.MMethod;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.Iterator;

import org.junit.Test;

/** The operations that the designer lists for a service class. */
public class ServiceClassHelperTest {

	/**
	 * Declares find without an annotation, so the title can only come from the override in
	 * Service.
	 */
	public static class Base {
		public Timestamp find(DataObject row) {
			return null;
		}
	}

	public static class Service extends Base {
		@MMethod("Find the row")
		public Timestamp find(DataObject row) {
			return null;
		}

		public Timestamp stamp(DataObject row) {
			return null;
		}
	}

	@Test
	public void anOverrideKeepsItsAnnotatedTitleAndTimestampAndDataObjectKeepTheirTypes() {
		Operation find = null, stamp = null;
		// The list is raw, so each element is cast to Operation; if a name appears more than once,
		// the last match wins.
		for (Iterator it = new ServiceClassHelper().cls2Model(Service.class).iterator(); it.hasNext();) {
			Operation op = (Operation) it.next();
			if ("find".equals(op.getMethodName())) find = op;
			if ("stamp".equals(op.getMethodName())) stamp = op;
		}
		assertEquals("Find the row", find.getMethodTitle());
		// Type names are expected in simple form, without packages.
		assertEquals("Timestamp stamp(DataObject)", stamp.toString());
	}
}

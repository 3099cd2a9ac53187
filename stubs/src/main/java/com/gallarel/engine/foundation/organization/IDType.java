/* Stand-in for the workflow engine (not in this repository): IDType, written from its callers. */
package com.gallarel.engine.foundation.organization;

public final class IDType implements java.io.Serializable {
	public static final IDType STRING = new IDType(1);
	public static final IDType INTEGER = new IDType(2);

	private int value;

	private IDType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static IDType valueToType(int value) {
		return value == 2 ? INTEGER : STRING;
	}
}

/* Stand-in for the workflow engine (not in this repository): CompleteType, written from its callers. */
package com.gallarel.api.instance.task;

public final class CompleteType implements java.io.Serializable {
	public static final CompleteType ALL = new CompleteType(1, "All");
	public static final CompleteType ANY = new CompleteType(2, "Any");

	private final int value;
	private final String name;

	private CompleteType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static CompleteType valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return ALL;
		}
		if (value.intValue() == 2) {
			return ANY;
		}
		return null;
	}
}

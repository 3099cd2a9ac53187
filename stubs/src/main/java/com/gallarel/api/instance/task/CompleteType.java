/* Stand-in for the workflow engine (not in this repository): CompleteType, written from its callers. */
package com.gallarel.api.instance.task;

public final class CompleteType implements java.io.Serializable {
	public static final CompleteType NORMAL = new CompleteType(1, "Normal");
	public static final CompleteType SUBSTITUTED = new CompleteType(2, "Substituted");
	public static final CompleteType TRANSFERED = new CompleteType(3, "Transfered");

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
			return NORMAL;
		}
		if (value.intValue() == 2) {
			return SUBSTITUTED;
		}
		if (value.intValue() == 3) {
			return TRANSFERED;
		}
		return null;
	}
}

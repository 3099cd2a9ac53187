/* Stand-in for the workflow engine (not in this repository): SubstituteType, written from its callers. */
package com.gallarel.api.substitute;

public final class SubstituteType implements java.io.Serializable {
	public static final SubstituteType SUBSTITUTE = new SubstituteType(1, "Substitute");
	public static final SubstituteType TRANSFER = new SubstituteType(2, "Transfer");

	private final int value;
	private final String name;

	private SubstituteType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static SubstituteType valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return SUBSTITUTE;
		}
		if (value.intValue() == 2) {
			return TRANSFER;
		}
		return null;
	}
}

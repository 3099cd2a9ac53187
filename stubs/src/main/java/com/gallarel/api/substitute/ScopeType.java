/* Stand-in for the workflow engine (not in this repository): ScopeType, written from its callers. */
package com.gallarel.api.substitute;

public final class ScopeType implements java.io.Serializable {
	public static final ScopeType ALL = new ScopeType(1, "All");
	public static final ScopeType PROCESS = new ScopeType(2, "Process");
	public static final ScopeType ACTIVITY = new ScopeType(3, "Activity");

	private final int value;
	private final String name;

	private ScopeType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static ScopeType valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return ALL;
		}
		if (value.intValue() == 2) {
			return PROCESS;
		}
		if (value.intValue() == 3) {
			return ACTIVITY;
		}
		return null;
	}
}

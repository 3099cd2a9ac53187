/* Stand-in for the workflow engine (not in this repository): AutomationMode, written from its callers. */
package com.gallarel.api.instance.activity;

public final class AutomationMode implements java.io.Serializable {
	public static final AutomationMode AUTOMATIC = new AutomationMode(1, "Automatic");
	public static final AutomationMode MANUAL = new AutomationMode(2, "Manual");

	private final int value;
	private final String name;

	private AutomationMode(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static AutomationMode valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return AUTOMATIC;
		}
		if (value.intValue() == 2) {
			return MANUAL;
		}
		return null;
	}
}

/* Stand-in for the workflow engine (not in this repository): InstanceStatus, written from its callers. */
package com.gallarel.api.instance;

public final class InstanceStatus implements java.io.Serializable {
	public static final InstanceStatus NOT_STARTED = new InstanceStatus(1, "NotStarted");
	public static final InstanceStatus RUNNING = new InstanceStatus(2, "Running");
	public static final InstanceStatus COMPLETED = new InstanceStatus(3, "Completed");
	public static final InstanceStatus SUSPENDED = new InstanceStatus(4, "Suspended");
	public static final InstanceStatus TERMINATED = new InstanceStatus(5, "Terminated");

	private final int value;
	private final String name;

	private InstanceStatus(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static InstanceStatus valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return NOT_STARTED;
		}
		if (value.intValue() == 2) {
			return RUNNING;
		}
		if (value.intValue() == 3) {
			return COMPLETED;
		}
		if (value.intValue() == 4) {
			return SUSPENDED;
		}
		if (value.intValue() == 5) {
			return TERMINATED;
		}
		return null;
	}

	/** The status in the words the console shows. */
	public String toCNStr() {
		switch (value) {
		case 1:
			return "\u672a\u5f00\u59cb";
		case 2:
			return "\u8fd0\u884c";
		case 3:
			return "\u5b8c\u6210";
		case 4:
			return "\u6302\u8d77";
		default:
			return "\u7ec8\u6b62";
		}
	}
}

/* Stand-in for the workflow engine (not in this repository): TaskAssignType, written from its callers. */
package com.gallarel.api.instance.task;

public final class TaskAssignType implements java.io.Serializable {
	public static final TaskAssignType NORMAL = new TaskAssignType(1, "Normal");
	public static final TaskAssignType TRANSFERED = new TaskAssignType(2, "Transfered");
	public static final TaskAssignType SUBSTITUTED = new TaskAssignType(3, "Substituted");
	public static final TaskAssignType ASSIST = new TaskAssignType(4, "Assist");
	public static final TaskAssignType VIEW = new TaskAssignType(5, "View");

	private final int value;
	private final String name;

	private TaskAssignType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static TaskAssignType valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return NORMAL;
		}
		if (value.intValue() == 2) {
			return TRANSFERED;
		}
		if (value.intValue() == 3) {
			return SUBSTITUTED;
		}
		if (value.intValue() == 4) {
			return ASSIST;
		}
		if (value.intValue() == 5) {
			return VIEW;
		}
		return null;
	}
}

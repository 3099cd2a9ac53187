/* Stand-in for the workflow engine (not in this repository): BasicDataType, written from its callers. */
package com.gallarel.api.data;

public final class BasicDataType implements java.io.Serializable {
	public static final BasicDataType STRING = new BasicDataType(1, "STRING");
	public static final BasicDataType FLOAT = new BasicDataType(2, "FLOAT");
	public static final BasicDataType INTEGER = new BasicDataType(3, "INTEGER");
	public static final BasicDataType REFERENCE = new BasicDataType(4, "REFERENCE");
	public static final BasicDataType DATETIME = new BasicDataType(5, "DATETIME");
	public static final BasicDataType BOOLEAN = new BasicDataType(6, "BOOLEAN");
	public static final BasicDataType PERFORMER = new BasicDataType(7, "PERFORMER");

	private final int value;
	private final String name;

	private BasicDataType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static BasicDataType valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return STRING;
		}
		if (value.intValue() == 2) {
			return FLOAT;
		}
		if (value.intValue() == 3) {
			return INTEGER;
		}
		if (value.intValue() == 4) {
			return REFERENCE;
		}
		if (value.intValue() == 5) {
			return DATETIME;
		}
		if (value.intValue() == 6) {
			return BOOLEAN;
		}
		if (value.intValue() == 7) {
			return PERFORMER;
		}
		return null;
	}
}

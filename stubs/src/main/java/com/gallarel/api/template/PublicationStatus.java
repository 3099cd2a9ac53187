/* Stand-in for the workflow engine (not in this repository): PublicationStatus, written from its callers. */
package com.gallarel.api.template;

public final class PublicationStatus implements java.io.Serializable {
	public static final PublicationStatus UNDER_REVISION = new PublicationStatus(1, "UNDER_REVISION");
	public static final PublicationStatus RELEASED = new PublicationStatus(2, "RELEASED");
	public static final PublicationStatus CANCELLED = new PublicationStatus(3, "CANCELLED");

	private final int value;
	private final String name;

	private PublicationStatus(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	public static PublicationStatus valueToType(Integer value) {
		if (value == null) {
			return null;
		}
		if (value.intValue() == 1) {
			return UNDER_REVISION;
		}
		if (value.intValue() == 2) {
			return RELEASED;
		}
		if (value.intValue() == 3) {
			return CANCELLED;
		}
		return null;
	}
}

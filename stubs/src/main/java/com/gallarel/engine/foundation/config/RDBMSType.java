/* Stand-in for the workflow engine (not in this repository): RDBMSType, written from its callers. */
package com.gallarel.engine.foundation.config;

public final class RDBMSType implements java.io.Serializable {
	public static final RDBMSType ORACLE = new RDBMSType(1, "ORACLE");
	public static final RDBMSType DB2 = new RDBMSType(2, "DB2");
	public static final RDBMSType SYBASE = new RDBMSType(3, "SYBASE");
	public static final RDBMSType SQLSERVER = new RDBMSType(4, "SQLSERVER");
	public static final RDBMSType MYSQL = new RDBMSType(7, "MYSQL");

	private final int value;
	private final String name;

	private RDBMSType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}
}

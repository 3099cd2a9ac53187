/* Stand-in for the workflow engine (not in this repository): ReadWriteContainer, written from its callers. */
package com.gallarel.api.data;

import java.util.List;

public interface ReadWriteContainer {
	List getMemberNames();
	int getMemberSize();
	Object get(String name);
	void set(String name, Object value);
	void setString(String name, String value);
	String getString(String name);
	int getType(String name);
}

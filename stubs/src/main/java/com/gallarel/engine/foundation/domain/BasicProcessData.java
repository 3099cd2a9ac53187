/* Stand-in for the workflow engine (not in this repository): BasicProcessData, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.data.BasicDataType;
import com.gallarel.api.data.ProcessData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Process variables by name; the engine stores them with the process instance. */
public class BasicProcessData implements ProcessData, Serializable {
	private final LinkedHashMap values = new LinkedHashMap();
	private String processInstanceId;

	public BasicProcessData() {
	}

	public BasicProcessData(String processInstanceId, Map values) {
		this.processInstanceId = processInstanceId;
		if (values != null) {
			this.values.putAll(values);
		}
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public Map getValues() {
		return values;
	}

	public List getMemberNames() {
		return new ArrayList(values.keySet());
	}

	public int getMemberSize() {
		return values.size();
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public Object getAsActualType(String name) {
		return values.get(name);
	}

	public void setAsActualType(String name, Object value) {
		values.put(name, value);
	}

	/** The BasicDataType value of a member, read off its Java class. */
	public int getType(String name) {
		Object value = values.get(name);
		if (value instanceof Integer || value instanceof Long || value instanceof Short) {
			return BasicDataType.INTEGER.getValue();
		}
		if (value instanceof Number) {
			return BasicDataType.FLOAT.getValue();
		}
		if (value instanceof Date) {
			return BasicDataType.DATETIME.getValue();
		}
		if (value instanceof Boolean) {
			return BasicDataType.BOOLEAN.getValue();
		}
		return BasicDataType.STRING.getValue();
	}
}

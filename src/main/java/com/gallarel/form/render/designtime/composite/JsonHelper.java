/*
 * Turns a string of comma-joined flat JSON objects into a list of string-to-string maps, one map
 * per object.
 */
package com.gallarel.form.render.designtime.composite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class JsonHelper {

	public static List<Map<String, String>> getPropertiesFromJsonString(String jsonString) {
		List<Map<String, String>> properties = new ArrayList<Map<String, String>>();

		// For example, {a:1},{b:2} splits into "{a:1" and "b:2}", and the brace checks restore
		// {a:1} and {b:2}.
		String[] objs = jsonString.split("\\},\\{");
		for (String s : objs) {
			s = s.trim();
			if (!s.startsWith("{")) {
				s = "{" + s;
			}
			if (!s.endsWith("}")) {
				s = s + "}";
			}
			Map<String, String> m = toJsonObjectMap(s);
			properties.add(m);
		}
		return properties;
	}

	private static Map<String, String> toJsonObjectMap(String s) {
		Map<String, String> m = new HashMap<String, String>();
		JSONObject jsonObject = JSONObject.fromObject(s);
		Iterator it = jsonObject.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			// getString stores each value in its string form, so numbers and nested values lose
			// their type.
			m.put(key, jsonObject.getString(key));
		}
		return m;
	}
}

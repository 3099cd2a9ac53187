/*
 * Parses a comma-joined run of flat JSON objects into one map of string values per object, using
 * Json-lib for each piece.
 */
package com.gallarel.form.render.runtime.composite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class JsonHelper {
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> getPropertiesFromJsonString(String jsonString) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Splitting on "},{" removes the braces at each join, and the checks below restore them:
        // {"a":"1"},{"b":"2"} splits into {"a":"1" and "b":"2"}, each rebuilt into a full object.
        String[] objects = jsonString.split("\\},\\{");
        for (String o : objects) {
            o = o.trim();
            if (!o.startsWith("{")) {
                o = "{" + o;
            }
            if (!o.endsWith("}")) {
                o = o + "}";
            }

            Map<String, String> m = toJsonObjectMap(o);
            result.add(m);
        }

        return result;
    }

    private static Map<String, String> toJsonObjectMap(String o) {
        Map<String, String> m = new HashMap<>();
        JSONObject jsonObject = JSONObject.fromObject(o);
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // getString renders every value as text, so numbers and booleans come back as strings.
            String value = jsonObject.getString(key);
            m.put(key, value);
        }
        return m;
    }
}

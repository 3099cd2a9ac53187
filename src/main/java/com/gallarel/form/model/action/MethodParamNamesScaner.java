package com.gallarel.form.model.action;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * Reads the parameter names of a service method, from the class file (debug information or
 * -parameters), so that the inputs of an operation can be named after them.
 */
public class MethodParamNamesScaner {

	private static final ParameterNameDiscoverer DISCOVERER = new DefaultParameterNameDiscoverer();

	/**
	 * The parameter names in order; "arg0", "arg1"... when the class file does not hold them.
	 */
	public static List getParamNames(Method method) {
		String[] names = DISCOVERER.getParameterNames(method);
		if (names != null)
			return new ArrayList<String>(Arrays.asList(names));
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < method.getParameterTypes().length; i++)
			result.add("arg" + i);
		return result;
	}
}

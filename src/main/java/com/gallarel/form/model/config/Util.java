package com.gallarel.form.model.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * dom4j helpers of the form readers: the first child of a name and all children of a name.
 */
public class Util {

	/** The first child element of that name, or null (also for a null element). */
	public static Element child(Element element, String name) {
		return element == null ? null : element.element(name);
	}

	/** The child elements of that name in document order; empty when there are none. */
	public static List<Element> children(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		if (element != null) {
			for (Iterator<?> it = element.elementIterator(name); it.hasNext();) {
				result.add((Element) it.next());
			}
		}
		return result;
	}
}

/* Stand-in for the workflow engine's XML storage: small dom4j helpers that the storage and the
   admin console's serializers share. */
package com.gallarel.template.storage.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public final class Util {

    private Util() {
    }

    /** Appends a new child element of that name and returns it. */
    public static Element addElement(Element parent, String name) {
        return parent.addElement(name);
    }

    /** Sets the attribute; a null value leaves the element without it. */
    public static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.addAttribute(name, value);
        }
    }

    /** The first child element of that name, or null. */
    public static Element child(Element element, String name) {
        return element == null ? null : element.element(name);
    }

    /** The child elements of that name; an empty list when there are none. */
    public static List<Element> children(Element element, String name) {
        List<Element> result = new ArrayList<Element>();
        if (element != null) {
            for (Iterator i = element.elementIterator(name); i.hasNext();) {
                result.add((Element) i.next());
            }
        }
        return result;
    }

    /** The text of the first child element of that name, or null when there is no such child. */
    public static String elementAsString(Element element, String name) {
        Element child = child(element, name);
        return child == null ? null : child.getText();
    }
}

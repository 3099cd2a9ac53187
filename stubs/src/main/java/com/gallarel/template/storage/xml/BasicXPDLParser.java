/* Stand-in for the workflow engine's XML storage: reads back with dom4j the XML that
   BasicXPDLSerializer writes, rebuilding the package and its objects from the "class" attributes. */
package com.gallarel.template.storage.xml;

import com.gallarel.template.object.WorkflowPackage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class BasicXPDLParser implements XPDLParser {

    public WorkflowPackage parse(InputStream input) throws XPDLXMLException, IOException {
        if (input == null) {
            throw new XPDLXMLException("no process package XML to read");
        }
        Document doc;
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = reader.read(input);
        } catch (DocumentException e) {
            throw new XPDLXMLException("process package XML cannot be read: " + e.getMessage(), e);
        } catch (org.xml.sax.SAXException e) {
            throw new XPDLXMLException("process package XML cannot be read: " + e.getMessage(), e);
        }
        Element root = doc.getRootElement();
        if (!BasicXPDLSerializer.ROOT.equals(root.getName())) {
            throw new XPDLXMLException("not a process package: root element " + root.getName());
        }
        try {
            Object pkg = readObject(root);
            if (!(pkg instanceof WorkflowPackage)) {
                throw new XPDLXMLException("not a process package: " + root.attributeValue(BasicXPDLSerializer.CLASS));
            }
            return (WorkflowPackage) pkg;
        } catch (RuntimeException e) {
            throw new XPDLXMLException("process package XML is not valid: " + e.getMessage(), e);
        }
    }

    /** Rebuilds the object that BasicXPDLSerializer.writeObject wrote. */
    public static Object readObject(Element e) {
        String className = e.attributeValue(BasicXPDLSerializer.CLASS);
        if (className == null) {
            throw new IllegalArgumentException("element " + e.getName() + " names no class");
        }
        Object bean;
        try {
            Class c = Class.forName(className);
            if (!c.getName().startsWith("com.gallarel.template.object.")) {
                throw new IllegalArgumentException("class not allowed in a process package: " + className);
            }
            Constructor k = c.getDeclaredConstructor();
            k.setAccessible(true);
            bean = k.newInstance();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalArgumentException("cannot create " + className + ": " + ex, ex);
        }
        for (Field f : BasicXPDLSerializer.fields(bean.getClass())) {
            Object v = null;
            String text = e.attributeValue(f.getName());
            Element child = e.element(f.getName());
            if (text != null) {
                v = fromText(f.getType(), text);
            } else if (child != null) {
                v = readValue(child, f.getType());
            } else {
                continue;
            }
            try {
                f.set(bean, v);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return bean;
    }

    static Object readValue(Element e, Class declared) {
        if (e.attributeValue(BasicXPDLSerializer.CLASS) != null) {
            return readObject(e);
        }
        String kind = e.attributeValue(BasicXPDLSerializer.KIND);
        if ("list".equals(kind)) {
            List list = new ArrayList();
            for (Iterator i = e.elementIterator(); i.hasNext();) {
                list.add(readValue((Element) i.next(), Object.class));
            }
            return list;
        }
        if ("map".equals(kind)) {
            Map map = new LinkedHashMap();
            for (Iterator i = e.elementIterator("entry"); i.hasNext();) {
                Element entry = (Element) i.next();
                Element value = entry.element(BasicXPDLSerializer.VALUE);
                map.put(entry.attributeValue("key"), value == null ? null : readValue(value, Object.class));
            }
            return map;
        }
        String type = e.attributeValue(BasicXPDLSerializer.TYPE);
        if (type != null) {
            try {
                return fromText(Class.forName(type), e.attributeValue(BasicXPDLSerializer.VALUE));
            } catch (ClassNotFoundException ex) {
                throw new IllegalArgumentException("unknown value type " + type, ex);
            }
        }
        throw new IllegalArgumentException("element " + e.getName() + " holds no value");
    }

    static Object fromText(Class t, String s) {
        if (t == String.class || t == Object.class) {
            return s;
        }
        if (t == int.class || t == Integer.class) {
            return Integer.valueOf(s);
        }
        if (t == long.class || t == Long.class) {
            return Long.valueOf(s);
        }
        if (t == boolean.class || t == Boolean.class) {
            return Boolean.valueOf(s);
        }
        if (t == double.class || t == Double.class) {
            return Double.valueOf(s);
        }
        if (t == float.class || t == Float.class) {
            return Float.valueOf(s);
        }
        if (t == short.class || t == Short.class) {
            return Short.valueOf(s);
        }
        if (t == char.class || t == Character.class) {
            return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
        }
        if (t == Timestamp.class) {
            return new Timestamp(Long.parseLong(s));
        }
        if (t == java.sql.Date.class) {
            return new java.sql.Date(Long.parseLong(s));
        }
        if (Date.class.isAssignableFrom(t)) {
            return new Date(Long.parseLong(s));
        }
        if (t.isEnum()) {
            return Enum.valueOf(t, s);
        }
        try {
            Field constant = t.getField(s);
            return constant.get(null);
        } catch (Exception ex) {
            throw new IllegalArgumentException("no constant " + s + " in " + t.getName(), ex);
        }
    }
}

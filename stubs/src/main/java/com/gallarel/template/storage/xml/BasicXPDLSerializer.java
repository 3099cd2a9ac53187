/* Stand-in for the workflow engine's XML storage: writes a process package (and any template object)
   to XML with dom4j. Each object becomes an element whose "class" attribute names its class; plain
   values (text, numbers, flags, dates, type constants) become attributes named after the fields, and
   nested objects, lists and maps become child elements named after the fields. */
package com.gallarel.template.storage.xml;

import com.gallarel.template.object.WorkflowPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class BasicXPDLSerializer {

    public static final String ROOT = "Package";
    static final String CLASS = "class";
    static final String KIND = "kind";
    static final String TYPE = "type";
    static final String VALUE = "value";

    /** The package as a document; encoding names the XML encoding (UTF-8 when blank), version is
     *  written on the root element when given. */
    public Document getDocument(WorkflowPackage pkg, String encoding, String version) {
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding(encoding == null || encoding.trim().length() == 0 ? "UTF-8" : encoding);
        Element root = beanElement(ROOT, pkg);
        if (version != null && version.trim().length() > 0) {
            root.addAttribute("xpdlVersion", version);
        }
        doc.setRootElement(root);
        return doc;
    }

    public void serialize(WorkflowPackage pkg, OutputStream out, String encoding, String version) throws IOException {
        Document doc = getDocument(pkg, encoding, version);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding(doc.getXMLEncoding());
        XMLWriter writer = new XMLWriter(out, format);
        writer.write(doc);
        writer.flush();
    }

    public byte[] toBytes(WorkflowPackage pkg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serialize(pkg, out, "UTF-8", "");
        return out.toByteArray();
    }

    /** Any template object as a detached element (used to copy objects). */
    public static Element writeObject(Object bean) {
        return beanElement("Object", bean);
    }

    static Element beanElement(String tag, Object bean) {
        Element e = DocumentHelper.createElement(tag);
        e.addAttribute(CLASS, bean.getClass().getName());
        for (Field f : fields(bean.getClass())) {
            Object v;
            try {
                v = f.get(bean);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            if (v == null) {
                continue;
            }
            if (isPlain(v)) {
                e.addAttribute(f.getName(), text(v));
            } else {
                e.add(valueElement(f.getName(), v));
            }
        }
        return e;
    }

    static Element valueElement(String tag, Object v) {
        if (v instanceof Collection) {
            Element e = DocumentHelper.createElement(tag);
            e.addAttribute(KIND, "list");
            for (Iterator i = ((Collection) v).iterator(); i.hasNext();) {
                Object item = i.next();
                if (item != null) {
                    e.add(valueElement("item", item));
                }
            }
            return e;
        }
        if (v instanceof Map) {
            Element e = DocumentHelper.createElement(tag);
            e.addAttribute(KIND, "map");
            for (Iterator i = ((Map) v).entrySet().iterator(); i.hasNext();) {
                Map.Entry en = (Map.Entry) i.next();
                if (en.getKey() == null || en.getValue() == null) {
                    continue;
                }
                Element entry = e.addElement("entry");
                entry.addAttribute("key", en.getKey().toString());
                entry.add(valueElement(VALUE, en.getValue()));
            }
            return e;
        }
        if (isPlain(v)) {
            Element e = DocumentHelper.createElement(tag);
            e.addAttribute(TYPE, v.getClass().getName());
            e.addAttribute(VALUE, text(v));
            return e;
        }
        return beanElement(tag, v);
    }

    /** Instance fields kept in the XML: all but static, transient and synthetic ones. */
    static List<Field> fields(Class c) {
        List<Field> result = new ArrayList<Field>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    static boolean isPlain(Object v) {
        return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character
                || v instanceof Date || v instanceof Enum || constantName(v) != null;
    }

    static String text(Object v) {
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        if (v instanceof Enum) {
            return ((Enum) v).name();
        }
        String constant = constantName(v);
        return constant != null ? constant : v.toString();
    }

    /** For a type-safe constant (an instance held by a public static final field of its own class),
     *  the name of that field; else null. */
    static String constantName(Object v) {
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return null;
        }
        for (Field f : v.getClass().getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isFinal(m) && f.getType() == v.getClass()) {
                try {
                    if (f.get(null) == v) {
                        return f.getName();
                    }
                } catch (IllegalAccessException ex) {
                    // not readable: not a constant
                }
            }
        }
        return null;
    }
}

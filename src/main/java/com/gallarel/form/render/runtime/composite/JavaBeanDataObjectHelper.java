/*
 * Maps between plain JavaBeans and the string-keyed data exchanged with the client, using
 * reflection and Commons BeanUtils. getProperties reads a bean's getter values into a map.
 * buildModifiedObjects splits a JSON string into per-object string maps with JsonHelper, and
 * createObjectWithProperties turns each map into a new bean whose class comes from the
 * DataProvider's entity type. isBooleanProperty inspects that same class, and
 * convertValueToJsonString quotes values as single-quoted script literals.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.model.component.composite.DataProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaBeanDataObjectHelper extends DataObjectHandlerHelper {
    private static Log logger = LogFactory.getLog("PageView");
    /**
     * Source of the entity type. The no-argument constructor leaves it null, so create,
     * isBooleanProperty and buildModifiedObjects with non-empty input need the DataProvider
     * constructor.
     */
    private DataProvider dataProvider;

    public JavaBeanDataObjectHelper(DataProvider dp) {
        this.dataProvider = dp;
    }

    public JavaBeanDataObjectHelper() {
    }

    @Override
    public Map<String, Object> getProperties(Object object, List<String> excludePropertyNames) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            for (Method m : object.getClass().getMethods()) {
                if (m.isVarArgs()) {
                    continue;
                }
                if (m.getName().startsWith("is") || m.getName().startsWith("get")) {
                    // Only getters returning String, Integer, int, Date, Float or Double are read.
                    // An "is" method is kept only if it returns one of these, so boolean getters
                    // never reach the map.
                    if (!m.getReturnType().equals(String.class) && !m.getReturnType().equals(Integer.class) && !m.getReturnType().equals(int.class) && !m.getReturnType().equals(Date.class) && !m.getReturnType().equals(Float.class) && !m.getReturnType().equals(Double.class)) {
                        continue;
                    }
                    String key = m.getName();
                    // Derives the key from the method name: getUserName becomes UserName, then
                    // userName after uncapitalize.
                    if (key.startsWith("is")) {
                        key = key.substring(2);
                    } else if (key.startsWith("get")) {
                        key = key.substring(3);
                    }
                    key = StringUtils.uncapitalize(key);
                    try {
                        if (!"clientId".equals(key) && !"containerClientId".equals(key) && !"rowIndexValue".equals(key)) {
                            // invoke passes no arguments, so a matching method that takes
                            // parameters throws here, is reported on stdout and is left out of the
                            // map.
                            result.put(key, m.invoke(object));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("error info:" + key);
                    }
                }
            }
            for (String propertyName : excludePropertyNames) {
                result.remove(propertyName);
            }
            result.remove("class");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Registers the Date converter globally in ConvertUtils on every call, so it affects all later
     * BeanUtils conversions to Date in the process. Access and invocation failures are rethrown
     * unchecked.
     */
    public Object createObjectWithProperties(Map<String, String> properties) {
        ConvertUtils.register(new DataConverter(), Date.class);
        Object obj = create();
        try {
            // populate copies each entry to the bean's matching writable property, converting the
            // string through ConvertUtils, so Date properties go through DataConverter; keys with
            // no matching property are skipped.
            BeanUtils.populate(obj, properties);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("can't populate object of type:" + obj.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("can't populate object of type:" + obj.getClass().getName(), e);
        }
        return obj;
    }


    protected Object create() {
        String entityType = this.dataProvider.getEntityType();
        // Drops the first nine characters, the length of "JavaBean:", without checking them, so
        // "JavaBean:pkg.Order" yields "pkg.Order". A type shorter than the prefix throws before
        // the try block.
        String className = entityType.substring("JavaBean:".length());
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("begin JavaBeanDataObjectHelper.create,the className is :" + className);
            }
            Class<?> c = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; any failure in loading or
            // instantiating is logged and rethrown unchecked.
            return c.newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("can't create object of type:" + className, e);
            }
            throw new RuntimeException("can't create object of type:" + className, e);
        }
    }

    /* (non-Javadoc)
     * @see com.gallarel.form.render.runtime.composite.DataObjectHandlerHelper#isBooleanProperty(java.lang.String)
     */
    @Override
    public boolean isBooleanProperty(String propertyName) {
        boolean result = false;
        try {
            String entityType = this.dataProvider.getEntityType();
            String className = entityType.substring("JavaBean:".length());
            Class<?> c = Class.forName(className);
            Method m = null;
            try {
                // Tries the "is" accessor first, then "get": for "active" it looks up isActive,
                // then getActive. If neither exists, the trace is printed and m stays null, giving
                // false.
                m = c.getMethod("is" + StringUtils.capitalize(propertyName));
            } catch (Exception ex) {
                try {
                    m = c.getMethod("get" + StringUtils.capitalize(propertyName));
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
            if (m != null) {
                // Both the wrapper and the primitive boolean type count; any other return type
                // gives false.
                if (m.getReturnType().equals(Boolean.class) || m.getReturnType().equals(boolean.class)) {
                    result = true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses strings to Date and formats anything else. The pattern uses HH, a 24-hour field.
     */
    public static class DataConverter implements Converter {
        public Object convert(Class type, Object value) {
            if (type.equals(Date.class)) {
                try {
                    // A string not matching the single pattern is logged and rethrown unchecked,
                    // which aborts population of the whole object.
                    return DateUtils.parseDate(value.toString(), new String[]{"yyyy-MM-dd HH:mm:ss"});
                } catch (ParseException e) {
                    String error = "not a correct data string:" + value;
                    if (logger.isErrorEnabled()) {
                        logger.error(error);
                    }
                    throw new RuntimeException(error);
                }
            } else {
                // format accepts a Date or a Number and throws IllegalArgumentException for
                // anything else. A new formatter per call keeps its state out of shared use.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return sdf.format(value);
            }
        }
    }

    @Override
    public List buildModifiedObjects(String modifiedObjectStrings) {
        List result = new ArrayList();
        // Null or empty input gives an empty list without parsing.
        if (StringUtils.isEmpty(modifiedObjectStrings)) {
            return result;
        }
        List<Map<String, String>> jsonObjects = JsonHelper.getPropertiesFromJsonString(modifiedObjectStrings);
        for (Map<String, String> row : jsonObjects) {
            Object obj = this.createObjectWithProperties(row);
            result.add(obj);
        }
        return result;
    }

    @Override
    public String convertValueToJsonString(String columnCode, String value) {
        String result = value;
        if (result == null) {
            result = "''";
        } else {
            // Backslashes are doubled before quotes are escaped, otherwise the backslash added for
            // a quote would itself be doubled: a'b\c becomes 'a\'b\\c', and null becomes ''.
            result = "'" + result.replace("\\", "\\\\").replace("'", "\\'") + "'";
        }
        return result;
    }

}

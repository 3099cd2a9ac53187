/*
 * Reads and builds plain objects by reflection for a data provider whose entity string is the
 * class name. getProperties turns an object's readable accessors into a name-to-value map.
 * buildModifiedObjects parses a JSON string into property maps, and createObjectWithProperties
 * makes one entity instance per map through create and fills it with BeanUtils, using
 * DataConverter for dates. isBooleanProperty inspects the entity class's accessor types. The
 * methods that read the entity need the constructor that takes a provider.
 */
package com.gallarel.form.render.designtime.composite;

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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reflection-based data helper for plain JavaBeans whose class name comes from the data provider's
 * entity.
 */
public class JavaBeanDataObjectHelper extends DataObjectHandlerHelper {

    /**
     * Static, so the nested static DataConverter can log through it too.
     */
    private static Log logger = LogFactory.getLog("PageView");

    /**
     * Null when the no-argument constructor is used; create and isBooleanProperty then cannot
     * resolve a class.
     */
    private DataProvider dataProvider;

    public JavaBeanDataObjectHelper(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public JavaBeanDataObjectHelper() {
    }

    @Override
    public Map<String, Object> getProperties(Object obj, List<String> removes) {
        Map<String, Object> properties = new HashMap<String, Object>();
        try {
            Method[] methods = obj.getClass().getMethods();
            for (Method m : methods) {

                // Only non-varargs is/get methods with one of these six return types are read; for
                // example boolean isOpen() or Long getId() are skipped because primitive boolean
                // and Long are not listed.
                if (!m.isVarArgs() && 
                		(m.getName().startsWith("is") || m.getName().startsWith("get") )
                		&& (
                				m.getReturnType().equals(String.class) || 
                				m.getReturnType().equals(Integer.class) ||
                				m.getReturnType().equals(int.class) ||
                				m.getReturnType().equals(Date.class)
                				||m.getReturnType().equals(Float.class)
                				||m.getReturnType().equals(Double.class)

                		)) {
                    
                	// Key derivation example: "getUserName" loses "get" to give "UserName", then
                	// uncapitalize gives "userName".
                	String key = m.getName();
                    if (key.startsWith("is")) {
                        key = key.substring(2);
                    } else if (key.startsWith("get")) {
                        key = key.substring(3);
                    }
                    key = StringUtils.uncapitalize(key);
                    // A getter that throws ends the loop and the call fails with a
                    // RuntimeException.
                    properties.put(key, m.invoke(obj));
                }
            }
            // removes must not be null; the getters for removed keys have already been invoked by
            // this point, and the keys are only dropped from the map.
            for (String removeKey : removes) {
                properties.remove(removeKey);
            }
            properties.remove("class");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("can't read properties of " + obj.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("can't read properties of " + obj.getClass().getName(), e);
        }
        return properties;
    }

    public Object createObjectWithProperties(Map<String, String> properties) {
        // Registers the Date converter globally in ConvertUtils on every call, for all later
        // BeanUtils conversions too.
        ConvertUtils.register(new DataConverter(), Date.class);
        // The instance is created before population, so a failure in create ends the call before
        // any property is set.
        Object obj = create();
        try {
            BeanUtils.populate(obj, properties);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("can't populate object of type:" + obj.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("can't populate object of type:" + obj.getClass().getName(), e);
        }
        return obj;
    }

    protected Object create() {
        // The entity must be a fully qualified class name that Class.forName can load.
        String className = this.dataProvider.getEntity();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("begin JavaBeanDataObjectHelper.create,the className is :" + className);
            }
            // Needs a public no-arg constructor; any failure is rethrown as RuntimeException.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("can't create object of type:" + className, e);
            }
            throw new RuntimeException("can't create object of type:" + className, e);
        }
    }

    @Override
    public boolean isBooleanProperty(String property) {
        boolean isBoolean = false;
        try {
            String className = this.dataProvider.getEntity();
            Class<?> clazz;
            clazz = Class.forName(className);
            Method m = null;
            try {
                // For "active" this looks for isActive() first and then getActive(); if the class
                // or both accessors are missing, the method returns false after printing the stack
                // trace.
                m = clazz.getMethod("is" + StringUtils.capitalize(property));
            } catch (Exception e) {
                try {
                    m = clazz.getMethod("get" + StringUtils.capitalize(property));
                } catch (Exception innerException) {
                    innerException.printStackTrace();
                }
            }
            if (m != null) {
                if (m.getReturnType().equals(Boolean.class) || m.getReturnType().equals(boolean.class))
                    isBoolean = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return isBoolean;
    }

    /**
     * Registered for Date.class, so BeanUtils calls it with type Date whenever a Date setter is
     * filled from a string.
     */
    public static class DataConverter implements Converter {

        public Object convert(Class type, Object value) {
            // Strings become Dates only in the exact "yyyy-MM-dd HH:mm:ss" form, e.g. "2020-01-02
            // 03:04:05"; anything else throws.
            if (type.equals(Date.class)) {
                try {
                    // value must not be null, since its toString is parsed.
                    return DateUtils.parseDate(value.toString(), new String[] { "yyyy-MM-dd HH:mm:ss" });
                } catch (ParseException e) {

                    String errMsg = "not a correct data string:" + value;
                    if (logger.isErrorEnabled()) {
                        logger.error(errMsg);
                    }
                    throw new RuntimeException(errMsg);
                }
            }
            // For other target types the value is formatted as a date, so a non-date value fails
            // here.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(value);
        }
    }

	/**
	 * Each JSON record becomes a new entity instance, added in the same order as the records.
	 */
	@Override
	public List buildModifiedObjects(String modifiedRecords) {
		List resultList = new ArrayList();
		// Null or empty input yields an empty list, not null.
		if (StringUtils.isEmpty(modifiedRecords))
			return resultList;
		List<Map<String, String>> list = JsonHelper.getPropertiesFromJsonString(modifiedRecords);
		for (Map<String, String> properties : list) {
			Object object = createObjectWithProperties(properties);
			resultList.add(object);
		}
		return resultList;
	}

	/**
	 * propertyName does not change the result; for example it's becomes 'it\'s'.
	 */
	@Override
	public String convertValueToJsonString(String propertyName, String value) {
		// Null becomes '' and the value is escaped for JavaScript and wrapped in single quotes.
		return value == null ? "''" : "'" + StringEscapeUtils.escapeJavaScript(value) + "'";
	}
}

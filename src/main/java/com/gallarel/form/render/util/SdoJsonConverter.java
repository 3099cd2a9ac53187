/*
 * Converts between SDO DataObjects and text for form rendering, in both directions. Inbound,
 * buildModifiedObjects gets property-name to string maps from JsonHelper, and
 * createObjectWithProperties builds one DataObject of the named entity per map, coercing each
 * string to its property's type through the DataObjectHelper type checks. Outbound,
 * convertListToJsonString and convertDataObjectToJsonString walk a DataObject's properties and
 * pass each value through appendJsonData and convertValue. The output is a JavaScript object
 * literal with unquoted keys and new Date(...) calls, not strict JSON. The remaining public
 * methods are standalone helpers, and the static logger is the only state the class holds.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.render.designtime.composite.JsonHelper;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SdoJsonConverter {
    /**
     * Shared by every caller of the class; only isBooleanProperty and convertValueToJsonString
     * write to it.
     */
    private static Log logger = LogFactory.getLog("PageView");

    /**
     * Returns a map of property name to value for a DataObject bean. Properties typed list,
     * commonlist or Object are left out. Nested DataObject values stay as keys mapped to null. The
     * exclusions are removed last, so they win over everything above. A row that is a map (the
     * workflow engine's lists) gives its entries.
     */
    public static Map<String, Object> getProperties(Object bean,
	    List<String> excludePropertyNames) {
	// The map branch copies the row so that removing excluded keys leaves the caller's map
	// unchanged, and it applies no type filtering. In both branches excludePropertyNames must be
	// non-null.
	if (bean instanceof Map) {
	    Map<String, Object> row = new HashMap<String, Object>((Map<String, Object>) bean);
	    row.keySet().removeAll(excludePropertyNames);
	    return row;
	}
	Map<String, Object> result = new HashMap<String, Object>();
	// A bean that is neither a Map nor a DataObject fails here with ClassCastException.
	DataObject d = (DataObject) bean;
	for (Object obj : d.getType().getProperties()) {
	    Property p = (Property) obj;
	    // The type-name checks ignore case, so "LIST" and "object" are skipped as well.
	    if (p.getType().getName().equalsIgnoreCase("list")
		    || p.getType().getName().equalsIgnoreCase("commonlist")
		    || p.getType().getName().equalsIgnoreCase("Object"))
		continue;
	    Object value = d.get(p);
	    if (value instanceof DataObject)
		value = null;
	    result.put(p.getName(), value);
	}
	for (String s : excludePropertyNames) {
	    result.remove(s);
	}
	return result;
    }

    /**
     * Input shorter than three characters, such as "[]" or "{}", returns an empty list without
     * being parsed. Each parsed map becomes one DataObject; maps for an entity that cannot be
     * created are dropped, so an unknown entity yields an empty list.
     */
    public static List buildModifiedObjects(String jsonString, String entity) {
	if (StringUtils.isEmpty(jsonString) || jsonString.length() < 3)
	    return (List) new ArrayList<Object>();
	List<Object> result = new ArrayList<Object>();
	for (Map<String, String> m : JsonHelper
		.getPropertiesFromJsonString(jsonString)) {
	    Object obj = createObjectWithProperties(m, entity);
	    if (obj == null)
		continue;
	    result.add(obj);
	}

	return result;
    }

    /**
     * Returns the first object built from the string, or null when none was built; any further
     * objects are discarded.
     */
    public static DataObject buildModifiedObject(String jsonString,
	    String entity) {
	List list = buildModifiedObjects(jsonString, entity);
	if (list.size() > 0)
	    return (DataObject) list.get(0);
	return null;
    }

    /**
     * Two coercion paths, chosen by the HTML5 flag. Without HTML5, values are coerced like
     * createObjectWithProperties, but number parse errors propagate as NumberFormatException. With
     * HTML5, only properties typed exactly "String" or accepted by isLong are set, and every other
     * property keeps its current value.
     */
    private static Object createObjectWithPropertiesBak(
	    Map<String, String> properties, String entity) {
	DataObject d = DataObjectHelper.getDataObjectOfEntity(entity);
	if (d == null)
	    return null;
	// Read once per call; it needs a current MFacesContext on this thread.
	boolean isH5Flag = RenderKitUtils
		.isHtml5(MFacesContext.getCurrentInstance());
	for (Map.Entry<String, String> entry : properties.entrySet()) {
	    Property p = d.getType().getProperty(entry.getKey());
	    if (p == null)
		continue;
	    Object value = entry.getValue();
	    // The literal text "null" and whitespace-only values are treated as absent and become
	    // null.
	    if (value == null || "null".equals(value)|| "".equals(value.toString().trim())) {
		value = null;
	    }else if (!isH5Flag){
		if (DataObjectHelper.isInt(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0;
			}else{
				value = Integer.valueOf(entry.getValue());
			}
		}else if (DataObjectHelper.isDouble(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0D;
			}else{
				value = Double.valueOf(entry.getValue());
			}
		}else if (DataObjectHelper.isLong(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0L;
			}else{
				value = Long.valueOf(entry.getValue());
			}
		}else if (DataObjectHelper.isBoolean(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = false;
			}else{
				value = Boolean.valueOf(entry.getValue());
			}
		}else if (DataObjectHelper.isFloat(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0F;
			}else{
				value = Float.valueOf(entry.getValue());
			}
		}else if (DataObjectHelper.isDecimal(p.getType().getName()))
			{
				if(value instanceof String&&StringUtils.isEmpty((String) value)){
					value = 0F;
				}else{
					value = new BigDecimal(entry.getValue());
				}
			}
			else if (DataObjectHelper.isDate(p.getType().getName()))
			{
		    
		    try 
		    {	
		    	// A value of exactly 10 characters is read as yyyy-MM-dd with no time shift. A
		    	// longer value has its character at index 10 replaced by a space, so a "T"
		    	// separator becomes " " before the full pattern is applied. A shorter value goes
		    	// to the full pattern unchanged.
		    	if(entry.getValue().length() == 10){
		    		value = (Object)DateFormator.instance().parse("yyyy-MM-dd", entry.getValue());
		    	}else{
		    		String str = entry.getValue();
					if(str.length() > 10){
						
						StringBuffer newValue = new StringBuffer();
						newValue.append(str.substring(0,10));
						newValue.append(" ");
						newValue.append(str.substring(11));
						str = newValue.toString();
					}
					

					Date dateValue = DateFormator.instance().parse("yyyy-MM-dd HH:mm:ss", str);
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateValue);
					// Only values carrying a time are shifted. Calendar.add rolls into the next
					// day, so a parsed 20:00:00 becomes 04:00:00 of the following day.
					cal.add(Calendar.HOUR, 8);
					dateValue = cal.getTime();
					value = dateValue;
		    		}
			} catch (ParseException e) {
			    value = null;
			}
		}
	      }
	    // On the HTML5 path a Long value that is not all digits is set as the string it arrived
	    // as.
	    if (isH5Flag) {
		if ("String".equals(p.getType().getName()))
		{
			d.set(p, value);
		}else if (DataObjectHelper.isLong(p.getType().getName()))
		{
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0L;
			}else if(StringUtils.isNumeric(entry.getValue())){
				value = Long.valueOf(entry.getValue());
			}
			d.set(p, value);
		}
	    } else {
		d.set(p, value);
	    }
	}
	return d;
    }
    
  /**
   * Builds one DataObject of the entity from a name to string map, in the map's iteration order.
   * Parse failures in the number branches are caught and stored as null, so a bad value never
   * aborts the whole object.
   */
  private static Object createObjectWithProperties(Map<String, String> properties, String entity) {
	    DataObject d = DataObjectHelper.getDataObjectOfEntity(entity);
	    if (d == null)
	        return null;
	    	    for (Map.Entry<String, String> entry : properties.entrySet()) {
	      Property p = d.getType().getProperty(entry.getKey());
	      // Keys that are not properties of the entity type are ignored silently.
	      if (p == null)
	        continue;
	      Object value = entry.getValue();
	      if (value == null || "null".equals(value)|| "".equals(value.toString().trim())) {
	        value = null;
	      }else{
			// A number that fails to parse is caught and set as null, like a blank value.
			if (DataObjectHelper.isInt(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = 0;
					}else{
						value = Integer.valueOf(entry.getValue());
					}
				}catch(Exception e){
					value = null;
					
				}
			}else if (DataObjectHelper.isDouble(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = 0D;
					}else{
						value = Double.valueOf(entry.getValue());
					}
				}catch(Exception e){
					value = null;
					
				}
			}else if (DataObjectHelper.isLong(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = 0L;
					}else{
						value = Long.valueOf(entry.getValue());
					}
				}catch(Exception e){
					value = null;
					
				}
			}else if (DataObjectHelper.isBoolean(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = false;
					}else{
						value = Boolean.valueOf(entry.getValue());
					}
				}catch(Exception e){
					
				}
			}else if (DataObjectHelper.isFloat(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = 0F;
					}else{
						value = Float.valueOf(entry.getValue());
					}
				}catch(Exception e){
					value = null;
					
				}
			}else if (DataObjectHelper.isDecimal(p.getType().getName())){
				try {
					if(value instanceof String&&StringUtils.isEmpty((String) value)){
						value = 0F;
					}else{
						value = new BigDecimal(entry.getValue());
					}
				}catch(Exception e){
					value = null;
					
				}
			}else if (DataObjectHelper.isDate(p.getType().getName()))
				
				  try 
				    {	
				    	// Dates use the same rules as the HTML5-aware variant: 10 characters means
				    	// date only, and longer values have index 10 replaced by a space and get 8
				    	// hours added.
				    	if(entry.getValue().length() == 10){
				    		value = (Object)DateFormator.instance().parse("yyyy-MM-dd", entry.getValue());
				    	}else{
				    		String str = entry.getValue();
							if(str.length() > 10){
								
								StringBuffer newValue = new StringBuffer();
								newValue.append(str.substring(0,10));
								newValue.append(" ");
								newValue.append(str.substring(11));
								str = newValue.toString();
							}
							

							Date dateValue = DateFormator.instance().parse("yyyy-MM-dd HH:mm:ss", str);
							
							Calendar cal = Calendar.getInstance();
							cal.setTime(dateValue);
							cal.add(Calendar.HOUR, 8);
							dateValue = cal.getTime();
							value = dateValue;
					    		}
						} catch (ParseException e) {
						    value = null;
			
					    }
			    
		    
	      }
	      // Every recognised key is written, including null for blank input, so a blank field
	      // clears the property instead of leaving its default.
	      d.set(p, value);
	    }
	    return d;
	  }
 
    /**
         * 判断一个属性是不是boolean型
         * @param propertyName
         * @param entity
         * @return 
         */
        public static boolean isBooleanProperty(String propertyName,
        	String entity) {
            // Throws RuntimeException, after logging, when the entity cannot be created or lacks
            // the property. Returns true only for type names "Boolean" or "BooleanObject",
            // ignoring case.
            boolean returnvalue = false;
            DataObject d = null;
            d = DataObjectHelper.getDataObjectOfEntity(entity);
            if (d == null) {
                String info = "get DataObject entity:[" + entity + "] error .";
                if (logger.isErrorEnabled()) {
                    logger.error(info);
                }
                throw new RuntimeException(info);
            }
            Type dataObjectType = d.getType();
            Property property = dataObjectType.getProperty(propertyName);
            if (property == null) {
                String info = "Property '" + propertyName + "' is not exist of entity[" + entity + "].";
                if (logger.isErrorEnabled()) {
                    logger.error(info);
                }
                throw new RuntimeException(info);
            }
    
    
            String type = property.getType().getName();
    
    
            if (("Boolean".equalsIgnoreCase(type)) ||
                    ("BooleanObject".equalsIgnoreCase(type))) {
                return true;
            }
            return returnvalue;
        }

    public static String convertValueToJsonString(String propertyName,
    	String value, String entity) {
        // The default is a single-quoted, JavaScript-escaped literal, and null becomes ''. For a
        // String property, "5" gives '5'.
        String result = (value == null) ? "''" : "'" + StringEscapeUtils.escapeJavaScript(value) + "'";

        DataObject d = null;

        try {
            // Uses the app API DataObjectHelper, not the form util one imported above. An unknown
            // entity ends in an exception inside this try; it is logged and the quoted default is
            // returned.
            d = com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfEntity(entity);
            Type dataObjectType = d.getType();
            if (dataObjectType.getProperty(propertyName) == null) {
                throw new Exception("invalid property:" + propertyName); //no such property.
            }
    		
    		String type = dataObjectType.getProperty(propertyName).getType().getName();
    		// Int and Integer values are returned raw and unquoted, so "5" gives 5, and null or ""
    		// gives 0. Boolean blanks give false.
    		if (("Int".equalsIgnoreCase(type)) || ( "Integer".equalsIgnoreCase(type))) {
    			//set default value to 0
    			result = StringUtils.isEmpty(value) ? "0" : value;
    		} else if ( "Boolean".equalsIgnoreCase(type)) {
    			//set default value to false
    			result = StringUtils.isEmpty(value) ? "false" : value;
    		} 
    	} catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("不能创建DataObject[" + entity + "]", e);
            }
    
        }
        return result;
    }

    /**
     * Produces comma-joined object literals with no surrounding brackets; a null or empty list
     * gives "". Entries that are not DataObjects are skipped. Two objects with a=1 and b="x" give
     * {a:1,b:"x"},{a:1,b:"x"}.
     */
    public static String convertListToJsonString(List dataList) {
		StringBuffer sb = new StringBuffer();
		if (dataList != null) {
			if (dataList.size() > 0) {
				int startNum = 1;
				for (Object obj : dataList) {
					if (!(obj instanceof DataObject)) {
						continue;
					}
					DataObject data = (DataObject) obj;
					if (sb.length() > 0) {
						sb.append(",");
					}

					sb.append("{");

					if (data != null) {
						List<Property> properties = data.getType()
								.getProperties();
						boolean isFirst = true;
						for (Property property : properties) {
							// Only data-type properties are written, so contained or referenced
							// objects and many-valued properties are omitted. Dates reach
							// convertValue as Date and become new Date(...).
							if (!property.getType().isDataType()) {
								continue;
							}
							if (!isFirst) {
								sb.append(",");
							}
							appendJsonData(sb, property.getName(), data
									.get(property));
							isFirst = false;
						}
					}

					sb.append("}");
				}
			}
		}
		return sb.toString();
	}
    
    // 处理Single模式下的DataObject,与List方式处理不同
    public static String convertDataObjectToJsonString(DataObject data) {
    	// Unlike list mode, many-valued properties are kept and rendered as arrays. Date-typed
    	// values become quoted yyyy-MM-dd HH:mm:ss strings. data must be non-null.
    	StringBuffer sb = new StringBuffer();
		sb.append("{");
		List<Property> properties = data.getType().getProperties();
		boolean isFirst = true;
		for (Property property : properties) {
			// A property is skipped only when it is neither a data type nor many-valued, so a
			// single nested DataObject is omitted.
			if (!property.getType().isDataType() && !property.isMany()) {
				continue;
			}
			Object value = data.get(property);
			if (DataObjectHelper.isDate(property.getType().getName())) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				if (value != null) {
					value = format.format(data.get(property));
				}
			}
			if (!isFirst) {
				sb.append(",");
			}
			appendJsonData(sb, property.getName(), value);
			isFirst = false;
		}
		sb.append("}");
		return sb.toString();
    }
    

	private static void appendJsonData(StringBuffer sb, String keyName,
			Object value) {
		// Dots become underscores and the key is written unquoted, so "a.b" is emitted as a_b:.
		keyName = keyName.replace('.', '_');
		sb.append(keyName.trim()
				+ ":"
				+ convertValue(value));
	}

	/**
	 * Renders one value as JavaScript source: null as "", boxed Integer, Long, Float, Double and
	 * Boolean unquoted, and anything else, BigDecimal included, as an escaped double-quoted
	 * string.
	 */
	private static String convertValue(Object value) {

		String valueStr = "\"\"";// default value

		if (value == null) {
			return valueStr;
		}
		if (value instanceof Date) {

			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) value);
			// Calendar.MONTH is zero-based, which matches the JavaScript Date constructor, so
			// March is written as 2. Fields are read in the JVM default time zone.
			valueStr = "new Date("
					+ c.get(Calendar.YEAR)
					+ ","
					+ c.get(Calendar.MONTH)
					+ ","
					+ c.get(Calendar.DATE)
					+ ","
					+ c.get(Calendar.HOUR_OF_DAY)
					+ ","
					+ c.get(Calendar.MINUTE)
					+ ","
					+ c.get(Calendar.SECOND)
					+ ")";

		} else if ((value instanceof Integer)
				|| (value.getClass().equals(Integer.TYPE))
				|| (value instanceof Long)
				|| (value.getClass().equals(Long.TYPE))
				|| (value instanceof Float)
				|| (value.getClass().equals(Float.TYPE))
				|| (value instanceof Double)
				|| (value.getClass().equals(Double.TYPE))
				|| (value instanceof Boolean)
				|| (value.getClass().equals(Boolean.TYPE))) {
			valueStr = String.valueOf(value);
		} else if (value instanceof List) {

			// Null elements are dropped without leaving a gap. Nested DataObjects recurse through
			// single-object mode, and other elements go back through convertValue.
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			List valueList = (List) value;
			boolean first = true;
			if (valueList.size() > 0) {
				Iterator it = valueList.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj != null) {
						if (!first)
							sb.append(",");
						else
							first = false;
						if (obj instanceof DataObject)
							sb.append(convertDataObjectToJsonString((DataObject)obj));
						else 
							sb.append(convertValue(obj));
					}
				}
			}
			sb.append("]");
			valueStr = sb.toString();
		} else {
			String v = value.toString();
    		v= StringEscapeUtils.escapeJavaScript(v);
			valueStr = "\"" + v
					+ "\"";
		}

		return valueStr;
	}

	// =======================Function : 对于通过JSON串找DataObject的属性类型，把属性值转为激活属性类型=============
	//
	// ==========================================================================================================

	/**
	 * 把属性值转为激活属性类型
	 *
	 * @param property ：DataObject property
	 * @param value ： 属性值
	 * @return
	 */
	public static Object convertDataObjectValue(Property property, Object value) {
		// A null property returns the value unchanged. Blank input or the text "null" becomes
		// null.
		String typeName = "";
		if (property != null) {
			typeName = property.getType().getName();
		} else {
			return value;
		}
		if (value == null || "null".equals(value)|| "".equals(value.toString().trim())) {
			value = null;
		} else if (DataObjectHelper.isInt(typeName)) {
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0;
			}else{
				// Number parses are not caught, so bad input throws NumberFormatException to the
				// caller. Decimal and unlisted types are returned unconverted.
				value = Integer.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isDouble(typeName)) {
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0D;
			}else{
				value = Double.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isLong(typeName)) {
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0L;
			}else{
				value = Long.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isBoolean(typeName)) {
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = false;
			}else{
				value = Boolean.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isFloat(typeName)) {
			if(value instanceof String&&StringUtils.isEmpty((String) value)){
				value = 0F;
			}else{
				value = Float.valueOf(value.toString());
			}
		} else if (DataObjectHelper.isDate(typeName)) {
			try {
				// Only the full yyyy-MM-dd HH:mm:ss form is accepted, with no 10-character date
				// handling and no hour shift; a ParseException gives null.
				value = DateFormator.instance().parse("yyyy-MM-dd HH:mm:ss",
						value.toString());
			} catch (ParseException e) {
				value = null;
			}
		}
		return value;
	}
}

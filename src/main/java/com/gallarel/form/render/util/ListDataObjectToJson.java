/*
 * Converts between SDO DataObjects and JSON-like text for the form renderer. Incoming JSON text is
 * split by JsonHelper into one property map per row, and createObjectWithProperties turns each map
 * into a DataObject of a named entity, converting text to the Java type that each SDO property
 * declares. Outgoing, the list and single-object writers emit key/value pairs through
 * appendJsonData and convertValue, which recurse into lists and nested objects. Other static
 * helpers read a bean's simple properties into a map, inspect one property type of an entity, or
 * convert a single value. No state is shared beyond the logger.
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

public class ListDataObjectToJson {

    /**
     * Logs under the composite-component category, which LogConstants maps to PageView.
     */
    private static Log logger = LogFactory.getLog(LogConstants.LOG_UICOMPONENT_COMPOSITE);

    /**
     * 获取数据来源的属性
     * @param bean
     * @param excludePropertyNames
     * @return
     */
    public static Map<String, Object> getProperties(Object bean, List<String> excludePropertyNames ) {
        Map<String, Object> result =  new HashMap<String, Object>();
        DataObject d = (DataObject)bean;
        for(Object obj : d.getType().getProperties()) {
            Property p = (Property)obj;
            // Properties whose type name is list, commonlist or Object (in any case) are left out
            // of the map entirely. Other properties that hold a nested DataObject are kept with a
            // null value, so the map holds only simple values.
            if(p.getType().getName().equalsIgnoreCase("list") ||
                    p.getType().getName().equalsIgnoreCase("commonlist") ||
                    p.getType().getName().equalsIgnoreCase("Object") ) {
                continue;
            }
            Object value = d.get(p);
            if(value instanceof DataObject) {
                value = null;
            }
            result.put(p.getName(), value);
        }
        // Exclusions are applied after the map is built, so a name here removes its entry whatever
        // its type. The list must not be null.
        for(String s : excludePropertyNames) {
            result.remove(s);
        }
        return result;
    }

    /**
     *  构造修改过的对象List
     * @param jsonString
     * @param entity
     * @return
     */
    public static List buildModifiedObjects(String jsonString, String entity){
        // Blank input, or anything shorter than three characters such as the two-character [],
        // yields an empty list without parsing.
        if(StringUtils.isEmpty(jsonString) || jsonString.length() < 3 ){
            return new ArrayList();
        }

        // 循环转换成数据对象
        List<Object> result = new ArrayList<Object>();
        // Each map from JsonHelper becomes one DataObject. When the entity cannot be created the
        // result is null and is dropped, so the list may be shorter than the parsed array.
        for(Map<String, String> m :JsonHelper.getPropertiesFromJsonString(jsonString)){
            Object obj = createObjectWithProperties(m, entity);
            if(obj != null){
                result.add(obj);
            }
        }


        return result;
    }

    private static Object createObjectWithPropertiesBak(Map<String, String> properties, String entity){
        DataObject d = DataObjectHelper.getDataObjectOfEntity(entity);
        if(d == null){
            return null;
        }

        // 判断是不是H5
        boolean isH5Flag = RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance());
        // 构造properties
        for(Map.Entry<String, String> en : properties.entrySet()){
            // 根据属性名称
            Property p = d.getType().getProperty(en.getKey());
            if(p == null){
                continue;
            }
            Object value = en.getValue();

            // 根据JSON的参数置空处理  如果从json里面获取的值为空，则置为null
            if(value == null || "null".equals(value) ||
                    "".equals(value.toString().trim())){
                value = null;
            }
            else{
                if(!isH5Flag){

	                // 数值型处理
	                if(DataObjectHelper.isInt(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = 0;
	                    } else {
		                    value = Integer.valueOf(en.getValue());
	                    }
	                }
	                // 浮点型处理
	                else if(DataObjectHelper.isDouble(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = 0D;
	                    } else {
		                    value = Double.valueOf(en.getValue());
	                    }
	                }
	                // 长整型处理
	                else if(DataObjectHelper.isLong(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = 0L;
	                    } else {
		                    value = Long.valueOf(en.getValue());
	                    }
	                }
	                // 布尔处理
	                else if(DataObjectHelper.isBoolean(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = false;
	                    } else {
		                    value = Boolean.valueOf(en.getValue());
	                    }
	                }
	                // 单精度浮点型处理
	                else if(DataObjectHelper.isFloat(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = 0F;
	                    } else {
		                    value = Float.valueOf(en.getValue());
	                    }
	                }
	                // decimal小数型处理
	                else if(DataObjectHelper.isDecimal(p.getType().getName())){
	                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
		                    value = 0F;
	                    } else {
		                    value = new BigDecimal(en.getValue());
	                    }
	                }
	                // 如果是日期型  日期的模式是yyyy-MM-dd或yyyy-MM-dd HH:mm:ss
	                else if(DataObjectHelper.isDate(p.getType().getName())){
	                    Date dateValue;
	                    try {
	                        if(en.getValue().length() == 10){
	                            dateValue =  DateFormator.instance().parse("yyyy-MM-dd", en.getValue());
	                        }
	                        else{
	                            // 加八小时
	                        	String str =en.getValue();
	                        	if(str.length()>10){
	                        		StringBuffer newValue= new StringBuffer();
	                        		newValue.append(str.substring(0, 10));
	                        		newValue.append(" ");
	                        		newValue.append(str.substring(11));
	                        		str = newValue.toString();
	                        	}
	                            dateValue =  DateFormator.instance().parse("yyyy-MM-dd HH:mm:ss", str);
	                            Calendar cal = Calendar.getInstance();
	                            cal.setTime(dateValue);
	                            cal.add(Calendar.HOUR, 8);
	                            dateValue = cal.getTime();

	                        }
	                        value = dateValue;
	                    } catch (ParseException e) {
	                       value = null;
	                    }
	                }
                }
            }
            if(isH5Flag){
                if("String".equals(p.getType().getName())){
                    d.set(p, value);
                }
                else if(DataObjectHelper.isLong(p.getType().getName())){
                    if(value instanceof String && StringUtils.isEmpty(String.valueOf(value))) {
                        value = 0L;
                    } else if(StringUtils.isNumeric(en.getValue())){
                        value = Long.valueOf(en.getValue());
                    }
                    d.set(p, value);
                }
            }else{
                d.set(p, value);
            }
        }
        return d;
    }

	/**
	 * 根据属性值构造实体的数据对象，并按属性类型转换值
	 * @param properties
	 * @param entity
	 * @return
	 */
	private static Object createObjectWithProperties(Map<String, String> properties, String entity) {
		// Starts from a DataObject of the named entity; if none can be obtained, the whole row is
		// discarded by returning null.
		DataObject d = DataObjectHelper.getDataObjectOfEntity(entity);
		if (d == null) {
			return null;
		}
		for (Map.Entry<String, String> en : properties.entrySet()) {
			Property p = d.getType().getProperty(en.getKey());
			// JSON keys that are not properties of the entity type are ignored rather than
			// rejected.
			if (p == null) {
				continue;
			}
			Object value = en.getValue();
			// Null, blank text and the literal text null all clear the property.
			if(value == null || "null".equals(value) ||
					"".equals(value.toString().trim())){
				value = null;
			}else{

				// 数值型处理
				if (DataObjectHelper.isInt(p.getType().getName())) {
					// Numeric text that fails to parse, such as 12a for an Int property, sets the
					// property to null instead of throwing.
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = 0;
						else
							value = Integer.valueOf(en.getValue());
					} catch (Exception e) {
						value = null;
					}
				}
				// 浮点型处理
				else if (DataObjectHelper.isDouble(p.getType().getName())) {
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = 0D;
						else
							value = Double.valueOf(en.getValue());
					} catch (Exception e) {
						value = null;
					}
				}
				// 长整型处理
				else if (DataObjectHelper.isLong(p.getType().getName())) {
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = 0L;
						else
							value = Long.valueOf(en.getValue());
					} catch (Exception e) {
						value = null;
					}
				}
				// 布尔处理
				else if (DataObjectHelper.isBoolean(p.getType().getName())) {
					// Boolean.valueOf never throws: true in any case gives true, and every other
					// text, such as yes, gives false.
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = false;
						else
							value = Boolean.valueOf(en.getValue());
					} catch (Exception e) {

					}
				}
				// 单精度浮点型处理
				else if (DataObjectHelper.isFloat(p.getType().getName())) {
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = 0F;
						else
							value = Float.valueOf(en.getValue());
					} catch (Exception e) {
						value = null;
					}
				}
				// decimal小数型处理
				else if (DataObjectHelper.isDecimal(p.getType().getName())) {
					// Decimal text is kept exact as a BigDecimal, e.g. 0.10 stays 0.10 with scale
					// 2 rather than becoming a binary double.
					try {
						if (value instanceof String
								&& StringUtils.isEmpty(String.valueOf(value)))
							value = 0F;
						else
							value = new BigDecimal(en.getValue());
					} catch (Exception e) {
						value = null;
					}
				}
				// 如果是日期型 日期的模式是yyyy-MM-dd或yyyy-MM-dd HH:mm:ss
				else if (DataObjectHelper.isDate(p.getType().getName())) {
					Date dateValue;
					try {
						// A 10-character value is treated as a date only and parsed as yyyy-MM-dd
						// with no hour shift. Any other length takes the date-time path.
						if (en.getValue().length() == 10)
							dateValue = DateFormator.instance().parse(
									"yyyy-MM-dd", en.getValue());
						else {
							// 加八小时
							String str = en.getValue();
							// The character at index 10 is replaced by a space, so a value shaped
							// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss before parsing.
							// Values shorter than 10 characters go to the parser unchanged.
							if (str.length() > 10) {
								StringBuffer newValue = new StringBuffer();
								newValue.append(str.substring(0, 10));
								newValue.append(" ");
								newValue.append(str.substring(11));
								str = newValue.toString();
							}
							dateValue = DateFormator.instance().parse(
									"yyyy-MM-dd HH:mm:ss", str);
							// The parsed date-time is moved forward by eight hours, e.g. 03:04:05
							// becomes 11:04:05 on the same day, and the result rolls into the next
							// day when the hour is 16 or later.
							Calendar cal = Calendar.getInstance();
							cal.setTime(dateValue);
							cal.add(Calendar.HOUR, 8);
							dateValue = cal.getTime();

						}
						value = dateValue;
					} catch (ParseException e) {
						value = null;
					}
				}
			}
			// Types matched by none of the checks above receive the raw text unchanged.
			d.set(p, value);
		}
		return d;
	}

    /**
     * Answers whether an entity property has the type name Boolean or BooleanObject, ignoring
     * case. An unknown entity or property is logged and thrown as a RuntimeException rather than
     * answered false.
     */
    public static boolean isBooleanProperty(String propertyName, String entity) {
		DataObject d = null;
		d =  DataObjectHelper.getDataObjectOfEntity(entity);
		if(d == null){
			String info  = "get DataObject entity:[" + entity + "] error .";
    		if(logger.isErrorEnabled()){
    			logger.error(info);
    		}
			throw new RuntimeException(info);
		}
		Type dataObjectType = d.getType();
		Property property = dataObjectType.getProperty(propertyName);
		if(property == null){
			String info  = "Property '" + propertyName + "' is not exist of entity[" + entity + "].";
    		if(logger.isErrorEnabled()){
    			logger.error(info);
    		}

			throw new RuntimeException(info);
		}
		String type = property.getType().getName();
		if("Boolean".equalsIgnoreCase(type) || "BooleanObject".equalsIgnoreCase(type) ){
			return true;
		}
		return false;
	}

    /**
     * Renders one property value as a JavaScript literal. Int or Integer properties give the bare
     * value, or 0 when empty; Boolean gives the bare value, or false when empty; every other type
     * gives the value in single quotes, e.g. abc gives 'abc' and null gives ''.
     */
    public static String convertValueToJsonString(String propertyName, String value, String entity) {
		String result = value == null ? "''" : "'" + value + "'";
		DataObject d = null;
    	// Entity lookup uses the app API DataObjectHelper. Any failure here, including a missing
    	// property, is logged and falls back to the quoted form computed above.
    	try {
    		d =  com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfEntity(entity);
    		Type dataObjectType = d.getType();
    		if(dataObjectType.getProperty(propertyName) == null) {
    			throw new Exception("invalid property:" + propertyName);
    		}
    		String type = dataObjectType.getProperty(propertyName).getType().getName();
    		if("Int".equalsIgnoreCase(type) || "Integer".equalsIgnoreCase(type)){
    			result = StringUtils.isEmpty(value) ? "0" : value;
			}else if("Boolean".equalsIgnoreCase(type) ){
				result = StringUtils.isEmpty(value) ? "false" : value;
			}
		} catch (Exception e) {
			if(logger.isErrorEnabled()){
    			logger.error("不能创建DataObject["+entity+"]",e );
    		}
		}
    	return result;
    }

    /**
     * DataObject类型的对象列表convert为 json string
     * @param dataList
     * @return
     */
    public static String convertListToJsonString(List dataList) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // flag records that at least one object has been written, so commas go only between
        // objects even when non-DataObject entries are skipped. A null or empty list gives [].
        boolean flag = false;
        if (dataList != null && dataList.size() > 0) {
            int startNum = 1;
            for (Object obj : dataList) {
                if (!(obj instanceof DataObject)) {
                    continue;
                }
                DataObject data = (DataObject) obj;

                if (flag) {
                    sb.append(",");
                }
                sb.append("{");
                // Properties with a non-data type are skipped, so nested objects never appear.
                // Dates reach convertValue as Date and come out as new Date(...) expressions.
                List<Property> propertys = data.getType().getProperties();

                boolean isFirst = true;
                for (Property property : propertys) {
                    // 只取 DataType
                    if (!property.getType().isDataType()) {
                        continue;
                    }
                    if (!isFirst) {
                        sb.append(",");
                    }

                    ListDataObjectToJson.appendJsonData(sb, property.getName(), data.get(property));

                    isFirst = false;
                }
                sb.append("}");
                flag = true;
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Writes one DataObject as {...}. Unlike the list writer, it also keeps many-valued
     * properties, whose List values convertValue renders as arrays, with nested objects recursing
     * back here. It formats date properties as yyyy-MM-dd HH:mm:ss text, so they come out quoted
     * instead of as new Date(...).
     */
    public static String convertDataObjectToJsonString(DataObject data) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        List<Property> propertys = data.getType().getProperties();
        boolean isFirst = true;
        for (Property property : propertys) {
            if (!property.getType().isDataType() && !property.isMany()) {
                continue;
            }
            Object value = data.get(property);
            if(DataObjectHelper.isDate(property.getType().getName())){
            	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if(value != null){
                	value = format.format(data.get(property));
                }
            }
            if (!isFirst) {
                sb.append(",");
            }
            ListDataObjectToJson.appendJsonData(sb, property.getName(), value);
            isFirst = false;
        }
        sb.append("}");
        return sb.toString();
    }



    // 追加一个键值对，键名中的点替换为下划线
    private static void appendJsonData(StringBuffer sb, String keyName, Object value) {
    	keyName = keyName.replace('.', '_');
        // The key is trimmed after the dot replacement and wrapped in double quotes, e.g. a key
        // a.b is written as "a_b":value.
        sb.append("\"" + keyName.trim() + "\"" + ":" + convertValue(value));
    }

    /**
     * Turns a Java value into a JavaScript literal: null gives "", a Date gives new Date(...),
     * numbers and booleans are written bare, a List becomes an array, and anything else is escaped
     * with escapeJavaScript and double-quoted.
     */
    private static String convertValue(Object value) {
    	  String valueStr = "\"\"";
          if (value == null) {
              return valueStr;
          }
          if (value instanceof Date) {
              GregorianCalendar c = new GregorianCalendar();
              c.setTime((Date)value);
              // The Calendar fields YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND are
              // passed in that order. MONTH is zero-based, as the JavaScript Date constructor
              // expects, so March is written as 2.
              valueStr = "new Date(" + c.get(1) + "," + c.get(2) + "," + c.get(5) + "," + c.get(11) + "," + c.get(12) + "," + c.get(13) + ")";

          } else if (!(value instanceof Integer) && !value.getClass().equals(Integer.TYPE) && !(value instanceof Long) && !value.getClass().equals(Long.TYPE) && !(value instanceof Float) && !value.getClass().equals(Float.TYPE) && !(value instanceof Double) && !value.getClass().equals(Double.TYPE) && !(value instanceof Boolean) && !value.getClass().equals(Boolean.TYPE)) {
              if (!(value instanceof List)) {
                  String v = StringEscapeUtils.escapeJavaScript(value.toString());
                  valueStr = "\"" + v + "\"";
              } else {
                  StringBuffer sb = new StringBuffer();
                  sb.append("[");
                  List valueList = (List)value;
                  boolean first = true;
                  if (valueList.size() > 0) {
                      Iterator it = valueList.iterator();
                      while (it.hasNext()) {
                          Object obj = it.next();
                          // Null list elements are dropped, and first tracks the comma so that
                          // none is left dangling.
                          if (obj != null) {
                              if (!first) {
                                  sb.append(",");
                              } else {
                                  first = false;
                              }
                              // DataObject elements go through convertDataObjectToJsonString, and
                              // everything else recurses here, so lists may nest to any depth.
                              if (obj instanceof DataObject) {
                                  sb.append(convertDataObjectToJsonString((DataObject) obj));
                              } else {
                                  sb.append(convertValue(obj));
                              }
                          }
                      }
                  }
                  sb.append("]");
                  valueStr = sb.toString();

              }
          } else {
              valueStr = String.valueOf(value);
          }
          return valueStr;

    }

	/**
	 * Converts one value to the Java type of the given property much as createObjectWithProperties
	 * does, but with no decimal branch and no eight-hour shift. Number text that does not parse
	 * throws NumberFormatException to the caller, dates must match yyyy-MM-dd HH:mm:ss exactly,
	 * and a null property returns the value untouched.
	 */
	public static Object convertDataObjectValue(Property property,
			Object value) {
		if (property != null) {
			String typeName = property.getType().getName();
			// 根据JSON的参数置空处理  如果从json里面获取的值为空，则置为null
            if(value == null || "null".equals(value) ||
                    "".equals(value.toString().trim())){
                value = null;
            }
            else{
			// 数值型处理
			if (DataObjectHelper.isInt(typeName)) {
				if (value instanceof String
						&& StringUtils.isEmpty(String.valueOf(value))) {
					value = 0;
				} else {
					// value.toString() lets non-String inputs, such as an Integer for a Long
					// property, be converted as well.
					value = Integer.valueOf(value.toString());
				}
			}
			// 浮点型处理
			else if (DataObjectHelper.isDouble(typeName)) {
				if (value instanceof String
						&& StringUtils.isEmpty(String.valueOf(value))) {
					value = 0D;
				} else {
					value = Double.valueOf(value.toString());
				}
			}
			// 长整型处理
			else if (DataObjectHelper.isLong(typeName)) {
				if (value instanceof String
						&& StringUtils.isEmpty(String.valueOf(value))) {
					value = 0L;
				} else {
					value = Long.valueOf(value.toString());
				}
			}
			// 布尔处理
			else if (DataObjectHelper.isBoolean(typeName)) {
				if (value instanceof String
						&& StringUtils.isEmpty(String.valueOf(value))) {
					value = false;
				} else {
					value = Boolean.valueOf(value.toString());
				}
			}
			// 单精度浮点型处理
			else if (DataObjectHelper.isFloat(typeName)) {
				if (value instanceof String
						&& StringUtils.isEmpty(String.valueOf(value))) {
					value = 0F;
				} else {
					value = Float.valueOf(value.toString());
				}
			}
			// 如果是日期型 日期的模式是yyyy-MM-dd HH:mm:ss
			else if (DataObjectHelper.isDate(typeName)) {
				Date dateValue;
				try {
					dateValue = DateFormator.instance().parse(
							"yyyy-MM-dd HH:mm:ss", value.toString());
					value = dateValue;
				} catch (ParseException e) {
					value = null;
				}
			}
            }
		}

		return value;
	}
}

/*
 * Infers a Java value from literal text: the keywords null, true and false, double-quoted strings,
 * plain numbers, numbers with a type suffix, and dates. Any other text is returned as itself.
 * convert does the parsing for a given target class.
 */
package com.gallarel.form.core.el;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;

public class LiteralObjectConverterDefaultImpl implements LiteralObjectConverter {

    
    @Override
    public Object toObject(String value) {
	if (value == null) {
	    return null;
	}
	// Keyword checks compare trimmed text without regard to case, so TRUE with spaces around it
	// yields Boolean.TRUE; the quote check below does not trim.
	if ("".equals(value.trim())) {
	    return "";
	}
	if ("null".equalsIgnoreCase(value.trim())) {
	    return null;
	}
	if ("true".equalsIgnoreCase(value.trim())) {
	    return true;
	}
	if ("false".equalsIgnoreCase(value.trim())) {
	    return false;
	}
	// Text wrapped in double quotes loses the outer quotes, and each backslash-quote inside it
	// becomes a plain quote.
	if (value.startsWith("\"") && value.endsWith("\"")) {
	    return value.substring(1, value.length() - 1).replace("\\\"","\"");
	}

	
	// True only when NumberUtils accepts the text and its last character is a digit, which
	// excludes type suffixes. So 3.5 becomes Double 3.5 and -7 becomes Integer -7, while an
	// integer beyond int range throws TypeCovertException from convert.
	boolean isPureNumberAndDateFormat = NumberUtils.isNumber(value)
			&& NumberUtils.isNumber(value.substring(value.length() - 1));

	if (isPureNumberAndDateFormat) {
	    if (StringUtils.contains(value, ".")) {
		return convert(Double.class, value);
	    } else {
		return convert(Integer.class, value);
	    }
	} else{
		// Text with a hyphen, whose body without the last character is not a number, is tried as a
		// date in the form yyyy-MM-dd, yyyy-MM-dd HH:mm or yyyy-MM-dd HH:mm:ss. If none of these
		// parses, the text falls through unchanged.
		if (StringUtils.contains(value, "-") && !NumberUtils.isNumber(value.substring(0, value.length() - 1))) {
			Object result = convert(Date.class, value);
			if (result != null) {
			    return result;
			}
		}else{
			// Here one trailing I, D, F or L, in any case, picks the type: -5L becomes Long -5 and
			// 2.5f becomes Float 2.5. Any other suffix leaves the text as a String.
			String lastChar = value.substring(value.length() - 1);
			String trimLastChar = value.substring(0,value.length() - 1);
			
			if(NumberUtils.isNumber(trimLastChar)){
				if (lastChar.equalsIgnoreCase("I")) {
				    return convert(Integer.class, trimLastChar);
				} else if(lastChar.equalsIgnoreCase("D")){
				    return convert(Double.class, trimLastChar);
				} else if(lastChar.equalsIgnoreCase("F")){
					return convert(Float.class, trimLastChar);
				} else if(lastChar.equalsIgnoreCase("L")){
					return convert(Long.class, trimLastChar);
				} 
			}
		}
	}
	
	//将转义的引号转换过来
	value=value.replace("\\\"", "\"");

	return value;
    }
    
   
    /**
     * Dispatches on the target class name. String and Object return the text as given, and blank
     * text for BigDecimal returns null. A Date or Timestamp that matches none of the three
     * patterns also returns null. Number text that does not parse, or a target type not listed,
     * ends in TypeCovertException.
     */
    public static Object convert(Class<?> type, String value) {
	try {
	    if (isSameClass(String.class, type)) {
		return value;
	    }

	    if (isSameClass(Integer.class, type)) {
		return Integer.parseInt(value);
	    }

	    if (isSameClass(int.class, type)) {
		return Integer.parseInt(value);
	    }

	    if (isSameClass(Long.class, type)) {
		return Long.parseLong(value);
	    }

	    if (isSameClass(long.class, type)) {
		return Long.parseLong(value);
	    }

	    if (isSameClass(boolean.class, type)) {
		return Boolean.parseBoolean(value);
	    }

	    if (isSameClass(Boolean.class, type)) {
		return Boolean.parseBoolean(value);
	    }

	    if (isSameClass(Double.class, type)) {
		return Double.parseDouble(value);
	    }

	    if (isSameClass(double.class, type)) {
		return Double.parseDouble(value);
	    }

	    if (isSameClass(Float.class, type)) {
		return Float.parseFloat(value);
	    }

	    if (isSameClass(float.class, type)) {
		return Float.parseFloat(value);
	    }

	    if (BigDecimal.class.getName().equals(type.getName())) {
		if (value == null || value.trim().length() <= 0) {
		    return null;
		}
		return new BigDecimal(value);
	    }

	    if (Timestamp.class.getName().equals(type.getName()) || ("java.sql.Timestamp").equals(type.getName())) {
		Date date = null;
		try {
		    date = DateUtils.parseDate(value, new String[] { "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
			    "yyyy-MM-dd HH:mm:ss" });
		    return new java.sql.Timestamp(date.getTime());
		} catch (Exception e) {
		}
		return null;
	    }

	    if (Date.class.getName().equals(type.getName())) {
		Date date = null;
		try {
		    date = DateUtils.parseDate(value, new String[] { "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
			    "yyyy-MM-dd HH:mm:ss" });
		} catch (Exception e) {
		}

		return date;
	    }

	    if (isSameClass(Object.class, type)) {
		return value;
	    }

	} catch (NumberFormatException e) {
	    throw new TypeCovertException(String.format("[%s]\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd\ufffd\u05b8\ufffd\u02bd,\ufffd\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\ufffd\ufffd[%s]\ufffd\ufffd\ufffd\u0361\ufffd", value, type.getName()));
	}
	throw new TypeCovertException(String.format("\ufffd\ufffd\ufffd\u073d\ufffd[%s]\u05ea\ufffd\ufffd\u03aa[%s]\ufffd\ufffd\ufffd\u0361\ufffd", value, type.getName()));
    }

    

    /**
     * Compares by name, so classes of the same name from different class loaders count as equal.
     */
    private static boolean isSameClass(Class<?> clazz, Class<?> type) {
	return clazz.getName().equals(type.getName());
    }
    
    
    /**
     * Prints \'abc\' and then 'abc', showing replace on escaped single quotes.
     */
    public static void main(String[] args){
    	System.out.println("\\'abc\\'");
    	
    	System.out.println("\\'abc\\'".replace("\\'","'"));
    	
    }
    
}

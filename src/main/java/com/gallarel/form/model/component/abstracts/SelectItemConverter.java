/*
 * Turns beans or SDO DataObjects into MSelectItem key/label pairs by reading two named properties
 * from each element. getExactResult picks a path by the input's shape and passes a Collection or
 * array to the list overloads of converte. Those overloads call the single-object converte for
 * each element, which reads both properties through invokeGetterMethod and turns each one into a
 * string. A property lookup throws AppException with code 325 when an element lacks the property.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.app.api.AppException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class SelectItemConverter {

	public static List<MSelectItem> converte(Collection value, String keyProperty, String labelProperty)
	throws IllegalArgumentException, SecurityException,
	AppException, IllegalAccessException,
	InvocationTargetException, NoSuchMethodException{
		
		List<MSelectItem> result = new ArrayList<MSelectItem>();
		for(Object o : value){
			result.add(converte(o, keyProperty, labelProperty));
		}
		return result;
	}
	
	public static List<MSelectItem> converte(Object[] value, String keyProperty, String labelProperty)
	throws IllegalArgumentException, SecurityException, IllegalAccessException,
	AppException, InvocationTargetException, NoSuchMethodException {
		
		List<MSelectItem> result = new ArrayList<MSelectItem>();
		for(Object o : value){
			result.add(converte(o, keyProperty, labelProperty));
		}
		return result;
	}
	
	public static MSelectItem converte(Object value, String keyProperty, String labelProperty)
	throws IllegalArgumentException, SecurityException, IllegalAccessException,
	AppException, InvocationTargetException, NoSuchMethodException  { 
		// Both property names are checked before value is tested for null, so a blank name throws
		// even for a null element.
		if(keyProperty ==null || "".equals(keyProperty)){
			throw new  RuntimeException("keyProperty is null or empty String!");
		}
		if(labelProperty ==null || "".equals(labelProperty)){
			throw new  RuntimeException("labelProperty is null or empty String!");
		}
		MSelectItem itemResult = null;
		// A null element gives a null item, so the list overloads can return lists that contain
		// null entries.
		if(value != null){
			// Any failure while reading properties, including AppException, is thrown to the caller.
			try{
				Object pkey = invokeGetterMethod(value,keyProperty);
				Object pvalue = invokeGetterMethod(value,labelProperty);
				
				String pkeyValue = null;
				// A null property value becomes an empty string; for example, key 7 with a null
				// label yields the item ("7", "").
				if (pkey == null){
					pkeyValue = "";
				}else{
					pkeyValue = pkey.toString();
				}
				
				String pvalueValue = null;
				if (pvalue == null){
					pvalueValue = "";
				}else{
					pvalueValue = pvalue.toString();
				}
				itemResult = new MSelectItem(pkeyValue, pvalueValue);
			} catch (Exception e) {
				throw e;
			}  
		}
		return itemResult;
	}
	
	@SuppressWarnings("unchecked")
	public static Object getExactResult(Object value, String keyProperty,
			String labelProperty) throws IllegalArgumentException,
			SecurityException, AppException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {

		List<MSelectItem> result = null;
		// A blank key or label property means no conversion: the input comes back as given, not as
		// a list.
		if (keyProperty == null || "".equals(keyProperty)) {
			return value;
		}
		if (labelProperty == null || "".equals(labelProperty)) {
			return value;
		}

		if ((value instanceof Collection)) {
			result = converte((Collection) value, keyProperty, labelProperty);
		} else if ((value instanceof Object[])) {
			result = converte((Object[]) value, keyProperty, labelProperty);
		} else if ((value instanceof DataObject)) {

			// For a DataObject only its first property (index 0) is used, and only when it holds a
			// Collection or an array. Any other content, like any other input type, leaves the
			// result null.
			Object o = ((DataObject) value).get(0);
			if ((o instanceof Collection)) {
				result = converte((Collection) o, keyProperty, labelProperty);
			} else if ((o instanceof Object[])) {
				result = converte((Object[]) o, keyProperty, labelProperty);
			}

		}

		return result;
	}
	
	private static Object invokeGetterMethod(Object o, String property) 
	throws IllegalArgumentException, AppException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		
		// Only the last segment of a dotted path is read, on the element itself; for example,
		// "customer.address.city" becomes "city".
		if (property.indexOf('.') != -1) {
			property = property.substring(property.lastIndexOf('.') + 1);
		}
		
		Object value = "";
		if(o instanceof DataObject){
			Property p = ((DataObject)o).getInstanceProperty(property);
			if(p==null){
				String uri = ((DataObject)o).getType().getURI();
				uri = uri.replace("http://", "");
				uri = uri.replace("/",".");
				uri = uri + "." + ((DataObject)o).getType().getName();
				throw new AppException(325,uri + " not have property : " + property + ".");
			
			}else{
				value = ((DataObject)o).get(property);
			}
		}else{
			// A missing "get" method falls back to the "is" and then the "has" lookup.
			Method getter = findNoArgMethod(o.getClass(), "get" + StringUtils.capitalize(property));
			if(getter == null){
				getter = findNoArgMethod(o.getClass(), "is" + StringUtils.capitalize(property));
			}
			if(getter == null){
				getter = findNoArgMethod(o.getClass(), "has" + StringUtils.capitalize(property));
			}
			if(getter == null){
				throw new AppException(325,o.getClass().getName() + " not have property : " + property + ".");
			}else{
				// A "get" value is read through PropertyUtils; an "is" or "has" value through the getter found above.
				if(getter.getName().startsWith("get")){
					value = PropertyUtils.getProperty(o, property);
				}else{
					value = getter.invoke(o, (Object[]) null);
				}
			}
		}
		
		return value;
	}
	
	/**
	 * getMethod finds only public methods, inherited ones included; a missing method yields null
	 * so the caller can try the next prefix.
	 */
	private static Method findNoArgMethod(Class<?> c, String name) {
		try {
			return c.getMethod(name, (Class[]) null);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	
	public static void main(String[] args){
		try {
			String[] array = new String[10];
			// Prints true, because a String[] passes instanceof Object[], as any array of a
			// reference type does.
			System.out.println(array instanceof Object[]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

/*
 * Lets EL expressions read and write SDO DataObject properties by name. Each method acts only when
 * the base is a DataObject, and marks the property resolved so that later resolvers in the chain
 * are skipped. Other bases are left to those resolvers. Reads return null for declared properties
 * not yet set. Writes turn form strings into the property's declared numeric, boolean or date
 * type, chosen by DataObjectHelper's type-name checks, before setting the value.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.beans.FeatureDescriptor;
import java.text.ParseException;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * used to resolve DataObject
 * @see DataObjectHelper
 */
public class SdoDataObjectElResolver extends ELResolver {

    /**
     * Returns null, so no common property type is reported for any base.
     */
    @Override
	public Class<?> getCommonPropertyType(ELContext context, Object base) {
		return null;
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
		// Returns null, so tools get no list of property descriptors.
		return null;
	}

	@Override
	public Class<?> getType(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		if(base != null && base instanceof DataObject){
			// Only DataObjects are marked resolved; for other bases Object.class is still
			// returned, but resolution is left to later resolvers.
			context.setPropertyResolved(true);
		}
		return Object.class;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		Object result = null;
		if(base != null && base instanceof DataObject){
			DataObject dobject = (DataObject)base;
			context.setPropertyResolved(true);
			// an unset property has no value (not a number's 0), so a new record's component shows its default
			Property p = dobject.getInstanceProperty(property.toString());
			// A property with no instance definition (p null) is read straight through get; a
			// declared one is read only when it is set.
			result = p == null || dobject.isSet(p) ? dobject.get(property.toString()) : null;
		}
		return result;
	}

	@Override
	public boolean isReadOnly(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		// Every property is reported writable, whatever the base.
		return false;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property, Object value) throws NullPointerException, PropertyNotFoundException, PropertyNotWritableException, ELException {
		if(base != null && base instanceof DataObject){
			DataObject dobject = (DataObject)base;
			context.setPropertyResolved(true);
			// Non-string values, such as one already converted, are set as given.
			Object v = value;
			// convert string input to the property's declared type
			if(value instanceof String){
				// The property's declared type name picks the conversion below; strings for any
				// other type are set unchanged.
				Property p = dobject.getInstanceProperty(property.toString());
				if(DataObjectHelper.isInt(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						v = null;
					}else{
						// Malformed digits throw NumberFormatException from the parse, and it is
						// not wrapped in an ELException.
						v = Integer.parseInt(value.toString());
					}
				}else if(DataObjectHelper.isLong(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						v = null;
					}else{
						v = Long.parseLong(value.toString());
					}
				}else if(DataObjectHelper.isDouble(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						v = null;
					}else{
						v = Double.parseDouble(value.toString());
					}
				}else if(DataObjectHelper.isFloat(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						v = null;
					}else{
						v = Float.parseFloat(value.toString());
					}
				}else if(DataObjectHelper.isBoolean(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						// An empty boolean input becomes false rather than null.
						v = false;
					}else{
						// Only text equal to true in any letter case gives true; for example, yes
						// gives false.
						v =  "true".equalsIgnoreCase(value.toString());
					}
				}else if(DataObjectHelper.isDate(p.getType().getName())){
					if(StringUtils.isEmpty((String)value)){
						v = null;
					}else{
						try {
							// Patterns are tried in order, so text holding only a date matches the
							// last one and gets midnight.
							v = DateUtils.parseDate(value.toString(), new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd"});
						} catch (ParseException e) {
							// Unparseable date text becomes an ELException that carries the parse
							// error.
							throw new ELException(e.getMessage(), e);
						}
					}
				}
			}
			// a value the object refuses fails the set; a refused null (a list property, which callers clear with null before they set it) is left
			try{dobject.set(property.toString(), v);}catch(Exception e){ if(v != null){ throw new ELException(e.getMessage(), e); } }
		}

	}

}

/*
 * Picks the data-object helper for a provider's type, "javabean" or "sdo", and throws a
 * RuntimeException for any other type. The abstract methods are the operations that each concrete
 * helper supplies.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.model.component.composite.DataProvider;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DataObjectHandlerHelper {
	private static Log logger = LogFactory.getLog("PageView");
	/**
	 * A null provider fails with a NullPointerException on the first getType call.
	 */
	public static DataObjectHandlerHelper get(DataProvider provider){
		if ("javabean".equals(provider.getType())) {
			return new JavaBeanDataObjectHelper(provider);
		}else if ("sdo".equals(provider.getType())) {
			return new SdoDataObjectHelper(provider);
		}
		// The error is logged before the throw, so the unsupported type name appears in the log
		// even if a caller swallows the exception.
		if(logger.isErrorEnabled())
			logger.error("not support provider type:"+provider.getType());
		throw new RuntimeException("not support provider type:"+provider.getType());
	}
	public abstract Map<String,Object> getProperties(Object bean,List<String> needRemoveProperties);
	public abstract boolean isBooleanProperty(String propertyName);
	public abstract List buildModifiedObjects(String dataListID);
	public abstract String convertValueToJsonString(String  valueId , String value);
}

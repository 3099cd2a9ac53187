/*
 * Abstract access to main-table and sub-table data objects. get chooses a JavaBean or SDO
 * implementation by the provider's type. Callers then use the abstract methods to read properties,
 * test boolean properties, build modified objects for an entity and convert values to JSON
 * strings.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.model.component.composite.DataProvider;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 正文（主表、子表的数据对象）的帮助类
 */
public abstract class DataObjectHandlerHelper {
	private static Log logger = LogFactory.getLog("PageView");

	/**
	 * Only "javabean" and "sdo" are accepted. Any other type, including null, is logged at error
	 * level and then throws a RuntimeException.
	 */
	public static DataObjectHandlerHelper get(DataProvider provider) {
		if ("javabean".equals(provider.getType())) {
			return new JavaBeanDataObjectHelper(provider);
		} else if ("sdo".equals(provider.getType())) {
			return new SdoDataObjectHelper(provider);
		}
		if(logger.isErrorEnabled()){
			logger.error("not support provider type:"+provider.getType());
		}
		throw new RuntimeException("not support provider type:"
				+ provider.getType());
	}

	public abstract Map<String, Object> getProperties(Object dataObject,
			List<String> propertyNames);

	public abstract boolean isBooleanProperty(String propertyName);

	public abstract List buildModifiedObjects(String entityName);

	public abstract String convertValueToJsonString(String propertyName,
			String value);

}

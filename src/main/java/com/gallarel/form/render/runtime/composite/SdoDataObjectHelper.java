/*
 * Provides the data-object operations for SDO entities by passing each call to SdoJsonConverter,
 * and adds the DataProvider's entity to every call except getProperties.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.render.util.SdoJsonConverter;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SdoDataObjectHelper extends DataObjectHandlerHelper {
	private static Log logger = LogFactory.getLog("PageView");
	/**
	 * Set once by the constructor. isBooleanProperty, buildModifiedObjects and
	 * convertValueToJsonString read its entity on each call, so a null provider fails there while
	 * getProperties still works.
	 */
	private DataProvider dataProvider;

	public SdoDataObjectHelper(DataProvider dp){
		this.dataProvider=dp;
	}
	@Override
	public Map<String, Object> getProperties(Object dataObject,List<String> excludePropertyNames) {
		return SdoJsonConverter.getProperties(dataObject,excludePropertyNames);
	}

	@Override
	public boolean isBooleanProperty(String propertyName) {
		return SdoJsonConverter.isBooleanProperty(propertyName,this.dataProvider.getEntity());
	}

	@Override
	public List buildModifiedObjects(String modifiedObjectStrings) {
		return SdoJsonConverter.buildModifiedObjects(modifiedObjectStrings, this.dataProvider.getEntity());
	}

	@Override
	public String convertValueToJsonString(String columnCode, String value) {
		return SdoJsonConverter.convertValueToJsonString(columnCode,value,this.dataProvider.getEntity());
	}
}

/*
 * Adapts the DataObjectHandlerHelper hooks to SdoJsonConverter by forwarding each call. Every call
 * except getProperties also passes the held DataProvider's entity; getProperties works from the
 * object and the removal list alone.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.render.util.SdoJsonConverter;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SdoDataObjectHelper extends DataObjectHandlerHelper {

	private static Log logger = LogFactory.getLog("PageView");
	/**
	 * The entity is read through getEntity on each call rather than cached, so each call uses
	 * whatever entity the provider returns at that moment.
	 */
	private DataProvider dataProvider;

	public SdoDataObjectHelper(DataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	@Override
	public Map<String, Object> getProperties(Object obj, List<String> removes) {
		return SdoJsonConverter.getProperties(obj, removes);
	}

	@Override
	public boolean isBooleanProperty(String property) {
		return SdoJsonConverter.isBooleanProperty(property, this.dataProvider.getEntity());
	}

	@Override
	public List buildModifiedObjects(String modifiedRecords) {
		return SdoJsonConverter.buildModifiedObjects(modifiedRecords, this.dataProvider.getEntity());
	}

	@Override
	public String convertValueToJsonString(String propertyName, String value) {
		return SdoJsonConverter.convertValueToJsonString(propertyName, value, dataProvider.getEntity());
	}

}

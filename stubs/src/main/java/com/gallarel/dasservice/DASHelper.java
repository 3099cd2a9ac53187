// Stand-in for the platform's DAS helper: SDO types from XSD files and a holder object for lists,
// handed on to Tuscany SDO.
package com.gallarel.dasservice;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XSDHelper;

import java.io.InputStream;
import java.util.List;

public class DASHelper {

	private static final String LIST_URI = "http://com/gallarel/dasservice";

	/** Defines the SDO types of an XSD document and returns them. */
	public static List defineType(InputStream xsd) {
		return XSDHelper.INSTANCE.define(xsd, null);
	}

	/** A new DataObject whose many-valued property "list" holds any objects. */
	public static synchronized DataObject getList() {
		Type type = TypeHelper.INSTANCE.getType(LIST_URI, "DataList");
		if (type == null) {
			DataObject td = DataFactory.INSTANCE.create("commonj.sdo", "Type");
			td.set("uri", LIST_URI);
			td.set("name", "DataList");
			DataObject p = td.createDataObject("property");
			p.set("name", "list");
			p.set("type", TypeHelper.INSTANCE.getType("commonj.sdo", "Object"));
			p.setBoolean("many", true);
			type = TypeHelper.INSTANCE.define(td);
		}
		return DataFactory.INSTANCE.create(type);
	}
}

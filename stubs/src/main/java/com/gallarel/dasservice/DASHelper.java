// Stand-in for the platform's DAS helper: SDO types from XSD files and a holder object for lists,
// handed on to Tuscany SDO.
package com.gallarel.dasservice;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XSDHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.tuscany.sdo.api.SDOUtil;

public class DASHelper {

	private static final String LIST_URI = "http://com/gallarel/dasservice";

	/**
	 * Defines the SDO types of an XSD document and returns them. Tuscany defines a namespace from one
	 * document only, so the types of a later document of the same namespace (the entities of one
	 * package) are read apart and added to the namespace one by one.
	 */
	public static synchronized List defineType(InputStream xsd) {
		byte[] content;
		try {
			content = IOUtils.toByteArray(xsd);
		} catch (java.io.IOException e) {
			throw new DASException("unable to read the XSD document", e);
		}
		List types = XSDHelper.INSTANCE.define(new ByteArrayInputStream(content), null);
		if (!types.isEmpty()) {
			return types;
		}
		List definitions = new ArrayList();
		for (Object o : SDOUtil.createHelperContext().getXSDHelper().define(new ByteArrayInputStream(content), null)) {
			Type type = (Type) o;
			if (TypeHelper.INSTANCE.getType(type.getURI(), type.getName()) != null) {
				continue;
			}
			DataObject td = DataFactory.INSTANCE.create("commonj.sdo", "Type");
			td.set("uri", type.getURI());
			td.set("name", type.getName());
			for (Object po : type.getDeclaredProperties()) {
				Property p = (Property) po;
				DataObject pd = td.createDataObject("property");
				pd.set("name", p.getName());
				pd.set("type", TypeHelper.INSTANCE.getType(p.getType().getURI(), p.getType().getName()));
				pd.setBoolean("many", p.isMany());
				pd.setBoolean("containment", p.isContainment());
			}
			definitions.add(td);
		}
		return TypeHelper.INSTANCE.define(definitions);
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

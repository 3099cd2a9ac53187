// Stand-in part of the platform's data service: the DataObjects it makes. Their callers set values as
// text (the data services set every value with toString()), so text given to a number or date property
// is converted to the property's type, as EntityDataConverter.coerce converts values for Hibernate; so is a
// date given to a date-time property, which Tuscany types as text (xsd:dateTime).
package com.gallarel.commonservice.data;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;

import org.apache.tuscany.sdo.impl.DynamicDataObjectImpl;
import org.eclipse.emf.ecore.EClass;

public class TextDataObject extends DynamicDataObjectImpl {

	private TextDataObject(EClass type) {
		super(type);
	}

	/** A new DataObject of the type: one that takes text where the type is a plain data object type of Tuscany's. */
	public static DataObject create(Type type) {
		EClass eClass = (EClass) type;
		if (!eClass.isAbstract() && eClass.getEPackage().getEFactoryInstance() instanceof DynamicDataObjectImpl.FactoryImpl) {
			return new TextDataObject(eClass);
		}
		return DataFactory.INSTANCE.create(type);
	}

	@Override
	public void set(Property property, Object value) {
		if ((value instanceof String || value instanceof java.util.Date) && property.getType().isDataType()) {
			value = EntityDataConverter.coerce(property.getType().getInstanceClass(), value);
		}
		super.set(property, value);
	}
}

// Stand-in part of the platform's data service: the program hands DataObjects of its entities to the
// sessions of its own session factory (applicationContext.xml), which maps its model classes and no
// entities. These Hibernate listeners of that factory write such a DataObject through the data service,
// under the entity that its SDO type names; every other object is left to Hibernate.
package com.gallarel.commonservice.data;

import commonj.sdo.DataObject;

import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultSaveEventListener;
import org.hibernate.event.def.DefaultUpdateEventListener;

public class DataObjectListeners {

	/** Session.save: a DataObject is saved as a new record of its entity. */
	public static class Save extends DefaultSaveEventListener {
		@Override
		public void onSaveOrUpdate(SaveOrUpdateEvent event) {
			if (!written(event, true)) {
				super.onSaveOrUpdate(event);
			}
		}
	}

	/** Session.update: a DataObject updates the record of its entity that its identifier names. */
	public static class Update extends DefaultUpdateEventListener {
		@Override
		public void onSaveOrUpdate(SaveOrUpdateEvent event) {
			if (!written(event, false)) {
				super.onSaveOrUpdate(event);
			}
		}
	}

	/** Saves or updates the event's object through the data service when it is a DataObject; whether it was one. */
	private static boolean written(SaveOrUpdateEvent event, boolean save) {
		if (!(event.getObject() instanceof DataObject)) {
			return false;
		}
		if (save) {
			new DataServiceImpl().save(event.getObject());
		} else {
			new DataServiceImpl().update(event.getObject());
		}
		return true;
	}
}

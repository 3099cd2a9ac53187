/*
 * Holds an entity mode and a tuplizer class name as strings, each starting at a default value.
 */
package com.gallarel.form.entity.models.serialize;

import java.io.Serializable;

/**
 * 描述Hibernate的entity模型
 */
public class Tuplizer implements Serializable {

	private String entity_mode = "dynamic-map";
	private String tuplizerClazz = "com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer";

	public String getEntityMode() {
		// A null set through setEntityMode reads back as dynamic-map while the field itself stays
		// null; getTuplizerClazz falls back in the same way.
		if (entity_mode == null) {
			return "dynamic-map";
		}

		return entity_mode;
	}

	public void setEntityMode(String entry_mode) {
		this.entity_mode = entry_mode;
	}

	public String getTuplizerClazz() {
		if (tuplizerClazz == null) {
			return "com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer";
		}
		return tuplizerClazz;
	}

	public void setTuplizerClazz(String tuplizerClass) {
		this.tuplizerClazz = tuplizerClass;
	}
}

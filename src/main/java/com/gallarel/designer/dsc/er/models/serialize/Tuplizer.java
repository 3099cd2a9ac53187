/*
 * Holds an entity mode and a tuplizer class name, each with a preset default. The getters return
 * that default whenever the field is null, without storing it, so setting null reverts only the
 * value read.
 */
package com.gallarel.designer.dsc.er.models.serialize;

import java.io.Serializable;

public class Tuplizer implements Serializable {

	private String entity_mode = "dynamic-map";

	private String tuplizerClazz = "com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer";

	public String getEntityMode() {
		return entity_mode == null ? "dynamic-map" : entity_mode;
	}

	public void setEntityMode(String entry_mode) {
		this.entity_mode = entry_mode;
	}

	public String getTuplizerClazz() {
		return tuplizerClazz == null ? "com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer"
				: tuplizerClazz;
	}

	public void setTuplizerClazz(String tuplizerClass) {
		this.tuplizerClazz = tuplizerClass;
	}
}

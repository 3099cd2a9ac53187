/*
 * Holds a composite key as two lists: plain key values and key many-to-one references. It also
 * keeps a many-to-one map keyed by name, and a tuplizer whose class is set by its fully qualified
 * name in an instance initializer. XsdClass creates one with fresh empty lists while building a
 * key. It keeps the result only when the key ends with a many-to-one entry or with at least two
 * values.
 */
package com.gallarel.form.entity.models;

import com.gallarel.form.entity.models.serialize.KeyMany2One;
import com.gallarel.form.entity.models.serialize.Tuplizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplexPrimaryKey implements Serializable {
	Tuplizer tuplizer = new Tuplizer();
	{
		tuplizer.setTuplizerClazz("com.gallarel.dataservice.hibernate.DataObjectComponentTuplizer");
	}
	private Map<String, KeyMany2One> km2oMap = new HashMap<String, KeyMany2One>();
	List<ComplexPrimaryKeyValue> list = new ArrayList<ComplexPrimaryKeyValue>();
	List<KeyMany2One> klist = new ArrayList<KeyMany2One>();

	public List<KeyMany2One> getKlist() {
		return klist;
	}

	public void setKlist(List<KeyMany2One> klist) {
		this.klist = klist;
	}

	public List<ComplexPrimaryKeyValue> getList() {
		return list;
	}

	public void setList(List<ComplexPrimaryKeyValue> temp) {
		this.list = temp;
	}

	public Map<String, KeyMany2One> getKm2oMap() {
		return km2oMap;
	}

	public void setKm2oMap(Map<String, KeyMany2One> km2oMap) {
		this.km2oMap = km2oMap;
	}
}

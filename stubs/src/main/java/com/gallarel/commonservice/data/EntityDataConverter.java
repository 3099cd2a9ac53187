// Stand-in part of the platform's data service: turns Hibernate's entity maps (entities mapped by
// entity-name) into SDO DataObjects (Tuscany SDO) and back. The SDO type of entity "a.b.C" is
// {http://a/b}C, as the program's XSD files define it; an entity without one gets a type made from its
// Hibernate mapping.
package com.gallarel.commonservice.data;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.EntityType;

class EntityDataConverter {

	static final String TYPE_KEY = "$type$";

	private final SessionFactory sf;
	private final Map<Object, Object> done = new IdentityHashMap<Object, Object>();

	EntityDataConverter(SessionFactory sf) {
		this.sf = sf;
	}

	static String uriOf(String entityName) {
		int i = entityName.lastIndexOf('.');
		return i <= 0 ? "" : "http://" + entityName.substring(0, i).replace('.', '/');
	}

	static String localOf(String entityName) {
		return entityName.substring(entityName.lastIndexOf('.') + 1);
	}

	static String entityNameOf(Type type) {
		String uri = type.getURI();
		if (uri == null || uri.length() == 0) {
			return type.getName();
		}
		if (uri.startsWith("http://")) {
			uri = uri.substring(7);
		}
		return uri.replace('/', '.').replace(':', '.') + "." + type.getName();
	}

	/** A query result: entity maps become DataObjects, rows of several values are converted value by value. */
	Object out(Object r) {
		if (r instanceof Map && ((Map) r).get(TYPE_KEY) != null) {
			return toDataObject((Map) r);
		}
		if (r instanceof Object[]) {
			Object[] row = (Object[]) r;
			for (int i = 0; i < row.length; i++) {
				row[i] = out(row[i]);
			}
		}
		return r;
	}

	DataObject toDataObject(Map map) {
		Object old = done.get(map);
		if (old != null) {
			return (DataObject) old;
		}
		String entityName = (String) map.get(TYPE_KEY);
		Type type = typeOf(entityName);
		DataObject d = TextDataObject.create(type);
		done.put(map, d);
		for (Object o : type.getProperties()) {
			Property p = (Property) o;
			Object v = map.get(p.getName());
			if (v == null) {
				continue;
			}
			if (p.isMany()) {
				if (!(v instanceof Collection) || p.getType().isDataType()) {
					continue;
				}
				List list = d.getList(p);
				for (Object e : (Collection) v) {
					if (e instanceof Map) {
						list.add(toDataObject((Map) e));
					}
				}
			} else if (v instanceof Map) {
				if (!p.getType().isDataType()) {
					d.set(p, toDataObject((Map) v));
				}
			} else if (p.getType().isDataType()) {
				d.set(p, coerce(p.getType().getInstanceClass(), v));
			}
		}
		return d;
	}

	/** The SDO type of an entity: the one its XSD defined, else one made from the Hibernate mapping. */
	Type typeOf(String entityName) {
		Type type = TypeHelper.INSTANCE.getType(uriOf(entityName), localOf(entityName));
		if (type != null) {
			return type;
		}
		ClassMetadata md = sf.getClassMetadata(entityName);
		if (md == null) {
			throw new IllegalArgumentException("unknown entity: " + entityName);
		}
		synchronized (EntityDataConverter.class) {
			type = TypeHelper.INSTANCE.getType(uriOf(entityName), localOf(entityName));
			if (type != null) {
				return type;
			}
			DataObject td = DataFactory.INSTANCE.create("commonj.sdo", "Type");
			td.set("uri", uriOf(entityName));
			td.set("name", localOf(entityName));
			if (md.getIdentifierPropertyName() != null) {
				addProperty(td, md.getIdentifierPropertyName(), md.getIdentifierType());
			} else if (md.getIdentifierType() instanceof ComponentType) {
				ComponentType key = (ComponentType) md.getIdentifierType();
				for (int i = 0; i < key.getPropertyNames().length; i++) {
					addProperty(td, key.getPropertyNames()[i], key.getSubtypes()[i]);
				}
			}
			String[] names = md.getPropertyNames();
			org.hibernate.type.Type[] types = md.getPropertyTypes();
			for (int i = 0; i < names.length; i++) {
				addProperty(td, names[i], types[i]);
			}
			return TypeHelper.INSTANCE.define(td);
		}
	}

	private static void addProperty(DataObject td, String name, org.hibernate.type.Type ht) {
		DataObject p = td.createDataObject("property");
		p.set("name", name);
		if (ht.isCollectionType()) {
			p.set("type", TypeHelper.INSTANCE.getType("commonj.sdo", "DataObject"));
			p.setBoolean("many", true);
			p.setBoolean("containment", false);
		} else if (ht.isEntityType()) {
			p.set("type", TypeHelper.INSTANCE.getType("commonj.sdo", "DataObject"));
			p.setBoolean("containment", false);
		} else {
			p.set("type", TypeHelper.INSTANCE.getType("commonj.sdo", sdoTypeName(ht.getReturnedClass())));
		}
	}

	private static String sdoTypeName(Class c) {
		if (c == String.class) return "String";
		if (c == Integer.class || c == int.class) return "Int";
		if (c == Long.class || c == long.class) return "Long";
		if (c == Double.class || c == double.class) return "Double";
		if (c == Float.class || c == float.class) return "Float";
		if (c == Short.class || c == short.class) return "Short";
		if (c == Boolean.class || c == boolean.class) return "Boolean";
		if (c == BigDecimal.class) return "Decimal";
		if (c == BigInteger.class) return "Integer";
		if (java.util.Date.class.isAssignableFrom(c)) return "Date";
		if (c == byte[].class) return "Bytes";
		return "Object";
	}

	/** The map Hibernate saves for a DataObject; the entity name comes from the object's SDO type. */
	Map toMap(DataObject d) {
		Object old = done.get(d);
		if (old != null) {
			return (Map) old;
		}
		String entityName = entityNameOf(d.getType());
		ClassMetadata md = sf.getClassMetadata(entityName);
		if (md == null) {
			throw new IllegalArgumentException("unknown entity: " + entityName);
		}
		Map<String, Object> m = new HashMap<String, Object>();
		done.put(d, m);
		m.put(TYPE_KEY, entityName);
		String idName = md.getIdentifierPropertyName();
		if (idName != null && d.getType().getProperty(idName) != null && d.isSet(idName)) {
			m.put(idName, coerce(md.getIdentifierType().getReturnedClass(), d.get(idName)));
		} else if (idName == null && md.getIdentifierType() instanceof ComponentType) {
			// a composite key of properties of the entity itself
			ComponentType key = (ComponentType) md.getIdentifierType();
			for (int i = 0; i < key.getPropertyNames().length; i++) {
				Property p = d.getType().getProperty(key.getPropertyNames()[i]);
				if (p != null && d.isSet(p)) {
					m.put(p.getName(), coerce(key.getSubtypes()[i].getReturnedClass(), d.get(p)));
				}
			}
		}
		String[] names = md.getPropertyNames();
		org.hibernate.type.Type[] types = md.getPropertyTypes();
		for (int i = 0; i < names.length; i++) {
			Property p = d.getType().getProperty(names[i]);
			if (p == null) {
				continue;
			}
			Object v = d.get(p);
			if (types[i] instanceof CollectionType) {
				if (v instanceof Collection) {
					Collection c = Set.class.isAssignableFrom(types[i].getReturnedClass()) ? new HashSet() : new ArrayList();
					for (Object e : (Collection) v) {
						c.add(e instanceof DataObject ? toMap((DataObject) e) : e);
					}
					m.put(names[i], c);
				}
			} else if (types[i] instanceof EntityType) {
				if (v instanceof DataObject) {
					m.put(names[i], toMap((DataObject) v));
				}
			} else {
				m.put(names[i], coerce(types[i].getReturnedClass(), v));
			}
		}
		return m;
	}

	/** The identifier an entity map holds: its id property, or the map of its composite key's values; null when not (fully) given. */
	static Serializable idOf(ClassMetadata md, Map m) {
		if (md.getIdentifierPropertyName() != null) {
			Object id = m.get(md.getIdentifierPropertyName());
			return "".equals(id) ? null : (Serializable) id;
		}
		if (!(md.getIdentifierType() instanceof ComponentType)) {
			return null;
		}
		HashMap<String, Object> key = new HashMap<String, Object>();
		for (String name : ((ComponentType) md.getIdentifierType()).getPropertyNames()) {
			if (m.get(name) == null) {
				return null;
			}
			key.put(name, m.get(name));
		}
		return key;
	}

	/** Converts a plain value to the class asked for, where the two differ. */
	static Object coerce(Class c, Object v) {
		if (v == null || c == null || c.isInstance(v) || c == Object.class) {
			return v;
		}
		if (c.isPrimitive()) {
			c = wrapper(c);
			if (c.isInstance(v)) {
				return v;
			}
		}
		String s = v instanceof java.util.Date ? null : v.toString().trim();
		// a date as the text that a date property reads back below
		if (c == String.class) return v instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) v).getTime()).toString() : v.toString();
		if (v instanceof Boolean && Number.class.isAssignableFrom(c)) {
			s = ((Boolean) v).booleanValue() ? "1" : "0";
		}
		if (java.util.Date.class.isAssignableFrom(c)) {
			long t;
			if (v instanceof java.util.Date) t = ((java.util.Date) v).getTime();
			else if (v instanceof Number) t = ((Number) v).longValue();
			else if (s.length() == 0) return null;
			else t = java.sql.Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s).getTime();
			if (c == java.sql.Timestamp.class) return new java.sql.Timestamp(t);
			if (c == java.sql.Date.class) return new java.sql.Date(t);
			if (c == java.sql.Time.class) return new java.sql.Time(t);
			return new java.util.Date(t);
		}
		if (s == null) {
			return v;
		}
		if (s.length() == 0 && c != Character.class) return null;
		if (c == Integer.class) return Integer.valueOf(new BigDecimal(s).intValue());
		if (c == Long.class) return Long.valueOf(new BigDecimal(s).longValue());
		if (c == Short.class) return Short.valueOf(new BigDecimal(s).shortValue());
		if (c == Byte.class) return Byte.valueOf(new BigDecimal(s).byteValue());
		if (c == Double.class) return Double.valueOf(s);
		if (c == Float.class) return Float.valueOf(s);
		if (c == BigDecimal.class) return new BigDecimal(s);
		if (c == BigInteger.class) return new BigDecimal(s).toBigInteger();
		if (c == Boolean.class) return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
		if (c == Character.class) return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
		return v;
	}

	private static Class wrapper(Class c) {
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		if (c == boolean.class) return Boolean.class;
		return Character.class;
	}
}

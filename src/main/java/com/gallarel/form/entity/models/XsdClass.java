/*
 * Holds one entity definition for the designer: its properties, key definition, cache setting,
 * namespace data and relationship collections. XStream annotations shape the written form,
 * omitting some fields, writing the table name as an attribute and writing properties inline. Key
 * definitions are derived lazily from the properties flagged as primary key. getId builds a simple
 * PrimaryKey when exactly one property is flagged. getCompositeId builds a ComplexPrimaryKey and
 * discards it when it is not a real composite. Each getter builds only while both key fields are
 * null, so once either field is set the other getter does not build. The type conversion methods
 * rename each property's PropertyType in place between XSD and Hibernate naming.
 */
package com.gallarel.form.entity.models;

import com.gallarel.designer.dsc.er.models.AbstractERConnection;
import com.gallarel.designer.dsc.er.models.ReferenceClass;
import com.gallarel.form.entity.models.serialize.Bag;
import com.gallarel.form.entity.models.serialize.KeyMany2One;
import com.gallarel.form.entity.models.serialize.Many2One;
import com.gallarel.form.entity.models.serialize.One2One;
import com.gallarel.form.entity.models.serialize.SerializableHibernateCollection;
import com.gallarel.form.entity.models.serialize.Tuplizer;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.entity.models.utils.IdSerializationConverter;
import com.gallarel.form.entity.models.utils.XSDTypeUtil;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

public class XsdClass extends AbstractBaseModel implements IXsdType {

	
	/**
	 * Null means no caching; getCacheType then reports "none".
	 */
	private CacheDef cache;
	
	private Tuplizer tuplizer = new Tuplizer();
	
	/**
	 * Set explicitly or built by getId; while non-null it stops getCompositeId from building.
	 */
	private PrimaryKey id;
	
	/**
	 * Written under the composite-id alias; built by getCompositeId when no simple id is set.
	 */
	@XStreamAlias(value = "composite-id")
	private ComplexPrimaryKey compositeId;
	

	/**
	 * Cached by getFullName on first use; later changes to name or namespace do not refresh it
	 * unless setFullName resets it to null.
	 */
	protected String fullName;

	@XStreamOmitField
	protected String name;

	@XStreamAsAttribute
	protected String tableName;

	@XStreamOmitField
	protected String desc;

	protected String fileLocation;

	@XStreamOmitField
	protected String namespace;

	protected String targetNamespace;

	protected Map<String, String> namspaces = new HashMap<String, String>();

	@XStreamOmitField
	protected String typeDesc;

	@XStreamOmitField
	protected String typeName;

	/**
	 * Kept as the string "true" rather than a boolean.
	 */
	protected String lazy = "true";

	protected Rectangle constraint;

	/**
	 * LinkedHashSet keeps the insertion order and drops duplicate names.
	 */
	protected Set<String> methodNames = new LinkedHashSet<String>();

	/**
	 * Written as repeated property elements directly inside the class element, with no wrapping
	 * list element.
	 */
	@XStreamImplicit(itemFieldName = "property")
	protected List<Property> properties = new ArrayList<Property>();

	private List<ReferenceClass> references = new ArrayList<ReferenceClass>();

	protected List<AbstractERConnection> sourceConnections = new ArrayList<AbstractERConnection>();

	protected List<AbstractERConnection> targetConnections = new ArrayList<AbstractERConnection>();

	protected List<SerializableHibernateCollection> selfRelationshipBags = new ArrayList<SerializableHibernateCollection>();
	protected List<com.gallarel.form.entity.models.serialize.List> selfRelationshipLists = new ArrayList<com.gallarel.form.entity.models.serialize.List>();

	protected List<Bag> bags = new ArrayList<Bag>();
	protected List<com.gallarel.form.entity.models.serialize.List> lists = new ArrayList<com.gallarel.form.entity.models.serialize.List>();
	protected List<Many2One> many2Ones = new ArrayList<Many2One>();
	protected List<One2One> one2Ones = new ArrayList<One2One>();

	public static final String Model_CONSTRAINT = "model_constraint";
	public static final String Model_SOURCE_CONNECTION = "model_source_connection";
	public static final String Model_TARGET_CONNECTION = "model_target_connection";

	/**
	 * Starts with a default display name and an empty property list; the cache field stays null,
	 * so getCacheType reports "none".
	 */
	public XsdClass() {
		name = "新建实体";
		CacheDef cache = new CacheDef();
		this.properties = new ArrayList<Property>();
	}

	/**
	 * Goes through getProperties, so a null list is first replaced by an empty one.
	 */
	public void removeProperty(Property property) {
		getProperties().remove(property);
	}

	/**
	 * The index must lie between 0 and the list size; otherwise List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addProperty(int index, Property property) {
		getProperties().add(index, property);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces a null list with a new empty one and keeps it, so callers may add to the returned
	 * list.
	 */
	public List<Property> getProperties() {
		if (properties == null) {
			properties = new ArrayList<Property>();
		}
		return properties;
	}

	/**
	 * Names come out in list order, and duplicates are kept.
	 */
	public List<String> getAllPropertyNames() {
		List<String> names = new ArrayList<String>();
		for (Property p : this.properties) {
			names.add(p.getName());
		}
		return names;
	}

	/**
	 * Accepts null; getProperties later replaces it with an empty list.
	 */
	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	public List<SerializableHibernateCollection> getSelfRelationshipBags() {
		return selfRelationshipBags;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * @return the targetNamespace
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}

	/**
	 * @param targetNamespace
	 *            the targetNamespace to set
	 */
	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	/**
	 * @return the namspaces
	 */
	public Map<String, String> getNamspaces() {
		return namspaces;
	}

	/**
	 * @param namspaces
	 *            the namspaces to set
	 */
	public void setNamspaces(Map<String, String> namspaces) {
		this.namspaces = namspaces;
	}

	/**
	 * These property-value methods keep no state: the getters return null or false and the setters
	 * do nothing.
	 */
	public Object getEditableValue() {
		return null;
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value) {

	}

	public String getTypeDesc() {
		return this.desc;
	}

	public String getTypeName() {
		return this.name;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * With only a simple id, copies its bean properties onto a new Property and sets the column
	 * name explicitly; a copy failure is printed, and the partly filled Property is still
	 * returned. With only a composite id, returns its value entries. With neither, returns the
	 * properties flagged as key, in list order. With both set, the list is empty.
	 */
	public List<Property> getPrimaryKeysById() {
		List<Property> properties = new ArrayList<Property>();
		if ((this.id != null)&& (this.compositeId == null)) {
			Property p = new Property();
			try {
				org.apache.commons.beanutils.BeanUtils.copyProperties(p, this.id);
				p.setColumnName(id.getColumnName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			properties.add(p);
		}else if(this.id ==null && this.compositeId != null){
			for(ComplexPrimaryKeyValue p:compositeId.getList()){
				properties.add(p);
			}
			return properties;
		}else if(this.id ==null && this.compositeId == null ){
			for (Property p : this.getProperties()) {
				if (p.isPrimaryKey)
					properties.add(p);
			}
			return properties;
		}
		return properties;
	}

	/**
	 * Builds only while neither key field is set. Zero or several flagged key properties return
	 * null and cache nothing.
	 */
	public PrimaryKey getId() {
		if(this.id ==null && this.compositeId == null ){
			int i=0;
			Property keyProperty = null;
			if(this.properties == null)
				return null;
			for (Property p : this.properties) {
				if (p.isPrimaryKey){
					keyProperty = p;
					i++;
				}
			}
			// e.g. two flagged properties give i = 2 and a null result, leaving that case to
			// getCompositeId.
			if(i != 1)
				return null;
			try{
				this.id = new PrimaryKey();
				// Copies the bean properties of the single flagged property onto the new key.
				BeanUtils.copyProperties(this.id, keyProperty);
				// When the flagged property supplies a key of its own, that key's generator is
				// copied into a fresh generator; a copy failure is printed and the generator keeps
				// its defaults. Otherwise the strategy is set to "assigned".
				if( this.getSimplePkProperty() != null){
					PrimaryKeyGenerator generator = new PrimaryKeyGenerator();
					try {
						BeanUtils.copyProperties(generator, this.getSimplePkProperty().getGenerator());
					} catch (Exception e) {
						e.printStackTrace();
					}
					this.id.setGenerator(generator);
				}else{
					PrimaryKeyGenerator generator = new PrimaryKeyGenerator();
					generator.set_class(PrimaryKeyGenerator.CLASS_VALUES[0]);
					this.id.setGenerator(generator);
				}
				// Any strategy other than "assigned" gets an unsaved value, e.g. "increment" on
				// type "long" gives "0".
				if(!PrimaryKeyGenerator.CLASS_VALUES[0].equals(this.id.getGenerator().get_class())){
					this.id.setUnsaved_value_id(getUnSavedValue(this.id.getType().getName()));
				}
			}catch(Exception e){
				e.printStackTrace();
				this.id = null;
			}
		}
		return id;
	}
	
	/**
	 * Requires a non-null name; compares it ignoring case, so "Integer" gives "0" and "string"
	 * gives null.
	 */
	public String getUnSavedValue(String propertyType){
		if(Arrays.asList("integer","short","long").contains(propertyType.toLowerCase()))
			return "0";
		return null;
	}

	public void setId(PrimaryKey id) {
		this.id = id;
	}

	public String getCacheType(){
		if(cache == null)
			return "none";
		return cache.getUsage();
	}
	
	
	/**
	 * "none" clears the cache. Values that CommonUtil.isNullOrEmpty accepts leave the current
	 * setting unchanged. Any other value replaces the cache with a new CacheDef using that usage.
	 */
	public void setCacheType(String type){
		if("none".equals(type))
			cache = null;
		else if(!CommonUtil.isNullOrEmpty(type)){
			cache = new CacheDef();
			cache.setUsage(type);
		}
	}

	/**
	 * Builds only while neither key field is set. When the build discards the result, the field is
	 * back to null and the next call builds again.
	 */
	public ComplexPrimaryKey getCompositeId() throws IllegalAccessException, InvocationTargetException{
		if(this.compositeId == null && this.id == null){
			buildCompositeIdAndForeignId(this);
		}
		return compositeId;
	}

	/**
	 * Starts a fresh ComplexPrimaryKey with empty lists and passes each flagged key property, in
	 * list order, to IdSerializationConverter.buildCompositePk. If that leaves no many-to-one
	 * entries and fewer than two values, e.g. one plain value, compositeId is reset to null.
	 */
	private void buildCompositeIdAndForeignId(XsdClass xsd)
			throws IllegalAccessException, InvocationTargetException {
		this.compositeId = new ComplexPrimaryKey();
		this.compositeId.setList(new ArrayList<ComplexPrimaryKeyValue>());
		compositeId.setKlist(new ArrayList<KeyMany2One>());
		List<Property> toRemoveProperties = new ArrayList<Property>();
		for (Property p : this.properties) {
			if(p.isPrimaryKey()){
				IdSerializationConverter.buildCompositePk(xsd, p, compositeId);
			}
		}
		removePropertiesForSerialization(toRemoveProperties);
		// a single plain key column is not a composite id
		if(compositeId.getKlist().size() ==0 && compositeId.getList().size() < 2)
			compositeId = null;
	}

	/**
	 * Removes each given property from the field list itself, not from a copy.
	 */
	private void removePropertiesForSerialization(List<Property> toRemoveProperties) {
		for(Property p : toRemoveProperties)
			removePropertyForSerialization(p);
	}

	private void removePropertyForSerialization(Property p) {
		List<Property> ps = this.properties;
		ps.remove(p);
	}

	public void setCompositeId(ComplexPrimaryKey compositeId) {
		this.compositeId = compositeId;
	}
	
	public boolean isComplexKey(){
		int i =0;
		for (Property p : this.properties) {
			if (p.isPrimaryKey)
				i++;
		}
		if(i == 1)
			return true;
		return false;
	}
	
	/**
	 * Throws a plain Exception unless exactly one property is flagged as key, and otherwise
	 * returns that property.
	 */
	public Property getKeyProperty() throws Exception{
		int i =0;
		Property keyProperty =null;
		for (Property p : this.properties) {
			if (p.isPrimaryKey){
				keyProperty = p;
				i++;
			}
		}
		if(i !=1)
			throw new Exception("当前xsd不是单主键");
		return keyProperty;
	}
	
	/**
	 * Removes through the iterator, because removing from the list while looping over it would
	 * throw ConcurrentModificationException.
	 */
	public void removePrimaryKeyProperties(){
		Iterator<Property> it = properties.iterator();
		while(it.hasNext()){
			Property p = it.next();
			if(p.isPrimaryKey)
				it.remove();
		}
	}

	/**
	 * @return the methodNames
	 */
	public Set<String> getMethodNames() {
		return methodNames;
	}

	/**
	 * @param methodNames
	 *            the methodNames to set
	 */
	public void setMethodNames(Set<String> methodNames) {
		this.methodNames = methodNames;
	}

	/**
	 * When the field is null, each call returns a new default Tuplizer without storing it in the
	 * field.
	 */
	public Tuplizer getTuplizer() {
		return tuplizer == null?new Tuplizer():tuplizer;
	}

	/**
	 * Null when caching is off.
	 */
	public CacheDef getCacheDef() {
		return cache;
	}

	/**
	 * Linear search that returns the first property whose column name matches ignoring case, or
	 * null when none matches.
	 */
	public Property getPropertyByColumnName(String name) {

		Property p;
		for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
			p = (Property) iterator.next();
			if (p.getColumnName().equalsIgnoreCase(name))
				return p;
		}

		return null;
	}

	/**
	 * Same search as by column name, but over property names.
	 */
	public Property getPropertyByPropertyName(String name) {

		Property p;
		for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
			p = (Property) iterator.next();
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}

		return null;
	}

	/**
	 * 替换成hibernate类型
	 */
	public void changeXsdType2HibernateType() {
		if (properties == null)
			return;
		for (Property p : properties) {
			PropertyType type = p.getType();
			if(type.getName().indexOf(":") ==-1)
				continue;
			type.setName(XSDTypeUtil.xsdType2HibernateType(type.getName()));
			p.setType(type);
		}
	}

	/**
	 * Skips null names and names already starting with "xsd:". If a conversion throws, the
	 * exception is printed and that property keeps its old type name.
	 */
	public void changeHibernateType2XsdType() {
		if (properties == null)
			return;
		for (Property p : properties) {
			PropertyType type = p.getType();
			try {
				if (type.getName() == null || type.getName().startsWith("xsd:"))
					continue;
				type.setName(XSDTypeUtil.hibernateType2XsdType(type.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			p.setType(type);
		}
	}

	
	/**
	 * Null unless exactly one property is flagged as key; otherwise delegates to that property's
	 * own getSimplePkProperty, scanning the list twice.
	 */
	public PrimaryKey getSimplePkProperty(){
		if(this.getSimplePk() == null)
			return null;
		return this.getSimplePk().getSimplePkProperty();
	}
	
	
	/**
	 * Counts the flagged properties; e.g. two flags give count 2 and a null result, while one flag
	 * returns that property.
	 */
	public Property getSimplePk() {
		int count = 0;
		Property simplePkProperty = null;
		for (Property p : properties) {
			if (!p.isPrimaryKey())
				continue;
			simplePkProperty = p;
			count++;
		}
		if (count == 1)
			return simplePkProperty;
		return null;
	}
	
	public String getFullName(){
		if(fullName == null)
			this.fullName = getPackNameByNameSpace(this.getNamespace()) + "." + this.getName();
		return this.fullName;
	}
	
	/**
	 * Drops everything up to and including the first "://", then turns backslashes and slashes
	 * into dots; e.g. "x\y/z" gives "x.y.z", and a trailing slash leaves a trailing dot.
	 */
	public String getPackNameByNameSpace(String nameSpace){
		if(nameSpace == null)
			return "";
		int schemeEnd = nameSpace.indexOf("://");
		return nameSpace.substring(schemeEnd < 0 ? 0 : schemeEnd + "://".length()).replace('\\', '.').replace('/', '.');
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	/**
	 * Compares type names after their last colon, so "xsd:string" matches "string". Properties
	 * carrying the argument's own name are left out.
	 */
	public List<Property> findMatchedTypePropertiesWithoutSelf(Property argProperty) {
		List<Property> ps = new ArrayList<Property>();
		for (Property p : properties) {
			if (p.getType().getTypeName().equals(argProperty.getType().getTypeName()) && !p.getName().equals(argProperty.getName())) {
				ps.add(p);
			}
		}
		return ps;
	}
	
	/**
	 * Same type match as the method above, but the argument itself is included when it is in the
	 * list.
	 */
	public List<Property> findMatchedTypeProperties(Property argProperty) {
		List<Property> ps = new ArrayList<Property>();
		for (Property p : properties) {
			if (p.getType().getTypeName().equals(argProperty.getType().getTypeName()) ) {
				ps.add(p);
			}
		}
		return ps;
	}

	/**
	 * Returns the same property as getSimplePk, using a collected list instead of a counter.
	 */
	public Property getSimplePkAsProperty() {
		List<Property> ps = new ArrayList<Property>();
		for (Property p : properties) {
			if ( p.isPrimaryKey()) {
				ps.add(p);
			}
		}
		if(ps.size() ==1)
			return ps.get(0);
		return null;
	}

	public String getLazy() {
		return lazy;
	}

	public void setLazy(String lazy) {
		this.lazy = lazy;
	}
	
}

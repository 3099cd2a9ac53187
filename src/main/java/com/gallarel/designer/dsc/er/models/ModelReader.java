/*
 * Loads .ds model files into XsdClassRootModel graphs with XStream. dsFile2XsdRootModel builds a
 * fresh XStream on each call, limits which types it may create, maps the file's element and
 * attribute names (such as many-to-one, composite-id and not-null) onto the model classes, parses
 * the file, records its path on the root and passes the root to
 * ModelAdapter.transformToVisualModel. getDSModelInSubFolders walks the immediate subfolders of a
 * folder, runs that loader on each .ds file found there, returns all XsdClass objects loaded, and
 * fills the caller's map from entity full name to a service name taken from the file name.
 */
package com.gallarel.designer.dsc.er.models;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.entity.models.CacheDef;
import com.gallarel.form.entity.models.ComplexPrimaryKey;
import com.gallarel.form.entity.models.ComplexPrimaryKeyValue;
import com.gallarel.form.entity.models.PrimaryKey;
import com.gallarel.form.entity.models.PrimaryKeyGenerator;
import com.gallarel.form.entity.models.PrimaryKeyGeneratorParam;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.PropertyType;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassReference;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.entity.models.converter.PrimaryKeyGeneratorParamConverter;
import com.gallarel.form.entity.models.serialize.Bag;
import com.gallarel.form.entity.models.serialize.Column;
import com.gallarel.form.entity.models.serialize.Key;
import com.gallarel.form.entity.models.serialize.KeyMany2One;
import com.gallarel.form.entity.models.serialize.List;
import com.gallarel.form.entity.models.serialize.ListIndex;
import com.gallarel.form.entity.models.serialize.Many2Many;
import com.gallarel.form.entity.models.serialize.Many2One;
import com.gallarel.form.entity.models.serialize.One2Many;
import com.gallarel.form.entity.models.serialize.One2One;
import com.gallarel.form.entity.models.serialize.SerializableHibernateCollection;
import com.gallarel.form.entity.models.serialize.Tuplizer;
import com.gallarel.form.entity.models.utils.ModelAdapter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ModelReader {
	/**
	 * A missing or unreadable file raises an IOException, which FileNotFoundException is, and that
	 * is caught below, so the method returns null instead of throwing; XML that XStream cannot
	 * map, or a type the permissions refuse, throws XStream's runtime exception out of here.
	 */
	protected static  XsdClassRootModel  dsFile2XsdRootModel(String fullFileLocation, boolean createPackage) throws FileNotFoundException,IllegalAccessException, InvocationTargetException{
		XsdClassRootModel root  = null;
		File dataServiceConfigFile= new File(fullFileLocation); 		
		XStream xstream=new XStream();
		// NONE must come first. Adding it clears every earlier permission, so from here on only
		// nulls, primitives, arrays, Collection and Map types, the listed value types and classes
		// under com.gallarel can be read. Any other type named in the file makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[]{String.class, Date.class, BigDecimal.class, BigInteger.class});
		xstream.allowTypesByWildcard(new String[]{"com.gallarel.**"});
		// Maps element names to classes: the document root must be hibernate-mapping1 to come back
		// as XsdClassRootModel, and each class, reference and property element becomes an
		// XsdClass, XsdClassReference and Property.
		xstream.alias("hibernate-mapping1", XsdClassRootModel.class);
		xstream.alias("class", XsdClass.class);
		xstream.alias("reference", XsdClassReference.class);
		xstream.alias("property", Property.class);
		xstream.alias("type", PropertyType.class);
		xstream.alias("key-property", ComplexPrimaryKeyValue.class);
		xstream.alias("key-many-to-one", KeyMany2One.class);
		xstream.alias("param", PrimaryKeyGeneratorParam.class);
		
		// Fields listed here are skipped when reading, so elements of these names in the file are
		// ignored and the fields are not filled from it; fileLocation, for one, is set after
		// parsing instead.
		xstream.omitField(AbstractGraphicalBaseModel.class, "listeners");
		xstream.omitField(AbstractGraphicalBaseModel.class, "name");
		xstream.omitField(AbstractGraphicalBaseModel.class, "desc");
		xstream.omitField(XsdClassRootModel.class, "fileLocation");
		xstream.omitField(XsdClassRootModel.class, "xsdPaths");
		xstream.omitField(XsdClassRootModel.class, "packageName");
		xstream.omitField(XsdClass.class, "comment");
		xstream.omitField(XsdClass.class, "sourceConnections");
		xstream.omitField(XsdClass.class, "targetConnections");
		xstream.omitField(XsdClass.class, "references");
		xstream.omitField(XsdClass.class, "methodNames");		
		xstream.omitField(XsdClass.class, "fileLocation");
		xstream.omitField(XsdClassReference.class, "referedClass");
		xstream.omitField(PropertyType.class, "property");
		xstream.omitField(Property.class, "isPrimaryKey");
		xstream.omitField(Property.class, "parentClass");
		xstream.omitField(Property.class, "sourceConnections");
		xstream.omitField(Property.class, "targetConnections");
		xstream.omitField(Property.class, "relColumn");
		xstream.omitField(PrimaryKey.class, "parentClass");
		xstream.omitField(PrimaryKey.class, "relColumn");
		xstream.omitField(ComplexPrimaryKey.class, "km2oMap");
		// Implicit collections have no wrapper element: each class child of the root goes into
		// xsdClasses and each reference child into references, in document order.
		xstream.addImplicitCollection(XsdClassRootModel.class, "xsdClasses", "class",XsdClass.class);
		xstream.addImplicitCollection(XsdClassRootModel.class, "references", "reference",XsdClassReference.class);		
		xstream.addImplicitCollection(XsdClass.class, "properties");
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "list",ComplexPrimaryKeyValue.class);
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "klist",KeyMany2One.class);
		// A bag child of class fills XsdClass.bags, while the same element name inside a reference
		// fills that reference's bags, since implicit collections are bound per owning class.
		xstream.addImplicitCollection(XsdClass.class, "bags", "bag",Bag.class);		
		
		xstream.addImplicitCollection(XsdClassReference.class, "bags", "bag",Bag.class);
		
		xstream.addImplicitCollection(XsdClassReference.class, "lists", "list",List.class);
		
		// Self-relationship bags and lists are stored without item names, so under their class
		// names; "bag" and "list" stay with bags and lists.
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags", Bag.class.getName(),Bag.class);
		xstream.addImplicitCollection(XsdClass.class, "lists", "list",List.class);		
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipLists", List.class.getName(),List.class);
		
		// Key, Many2Many, Many2One and KeyMany2One each gather their bare column children into
		// their own columns list.
		xstream.addImplicitCollection(Key.class, "columns", "column",Column.class);
		xstream.addImplicitCollection(Many2Many.class, "columns", "column",Column.class);
		xstream.addImplicitCollection(XsdClass.class, "one2Ones","one-to-one", One2One.class);		
		xstream.addImplicitCollection(XsdClass.class,"many2Ones", "many-to-one", Many2One.class);
		xstream.addImplicitCollection(Many2One.class, "columns", "column",Column.class);
		xstream.addImplicitCollection(KeyMany2One.class, "columns", "column",Column.class);
		
		// Fields named from here on are read from XML attributes rather than nested elements; with
		// the aliases further down, for example, a class element with table="T_ORDER"
		// entity-name="Order" lazy="true" fills tableName, fullName and lazy.
		xstream.useAttributeFor(XsdClassRootModel.class, "schema");
		xstream.useAttributeFor(XsdClassRootModel.class, "catalog");
		xstream.useAttributeFor(XsdClass.class, "tableName");
		xstream.useAttributeFor(XsdClass.class, "fullName");
		xstream.useAttributeFor(XsdClass.class, "lazy");
		xstream.useAttributeFor(Property.class, "name");
		xstream.useAttributeFor(Property.class, "autoIncrement");		
		xstream.useAttributeFor(Property.class, "columnName");
		xstream.useAttributeFor(Property.class, "length");
		
		xstream.useAttributeFor(Property.class, "precision");	
		xstream.useAttributeFor(Property.class, "scale");
		xstream.useAttributeFor(Property.class, "notNull");		
		xstream.useAttributeFor(PropertyType.class, "name");
		// The _class field is read from an attribute that an aliasField call below renames to
		// class.
		xstream.useAttributeFor(PrimaryKeyGenerator.class, "_class");
		xstream.useAttributeFor(PrimaryKey.class, "column");
		xstream.useAttributeFor(PrimaryKey.class, "length");
		xstream.useAttributeFor(PrimaryKey.class, "name");
		xstream.useAttributeFor(PrimaryKey.class, "autoIncrement");
		xstream.useAttributeFor(PrimaryKey.class, "unsaved_value_id");
		xstream.useAttributeFor(KeyMany2One.class, "name");
		xstream.useAttributeFor(KeyMany2One.class, "classOfKeyMany2One");
		xstream.useAttributeFor(KeyMany2One.class, "entityNameOfKeyMany2One");
		xstream.useAttributeFor(KeyMany2One.class, "lazyOfKeyMany2One");
		xstream.useAttributeFor(KeyMany2One.class, "foreignKeyOfOfKeyMany2One");		
		
		// XStream ties these attribute mappings to the class declaring each field, so they hold
		// for any subclass that inherits these fields.
		xstream.useAttributeFor(SerializableHibernateCollection.class, "name");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "table");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "lazy");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "collection_type");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "cascade");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "inverse");	
		xstream.useAttributeFor(SerializableHibernateCollection.class, "where");
		xstream.useAttributeFor(SerializableHibernateCollection.class, "relatedTable");
		
		xstream.useAttributeFor(CacheDef.class, "usage");
		
		xstream.useAttributeFor(Tuplizer.class, "entity_mode");
		xstream.useAttributeFor(Tuplizer.class, "tuplizerClazz");
		xstream.useAttributeFor(Column.class, "name");
		xstream.useAttributeFor(Column.class, "length");
		xstream.useAttributeFor(Column.class, "not_null");
		xstream.useAttributeFor(Column.class, "othercolumnname");
		xstream.useAttributeFor(Column.class, "columnType");
		xstream.useAttributeFor(Column.class, "desc");
		//自建的关系字段，记录了对应的Property的名字
		xstream.useAttributeFor(Column.class, "propertyName");
		xstream.useAttributeFor(One2One.class, "name");
		xstream.useAttributeFor(One2One.class, "cascade");
		xstream.useAttributeFor(One2One.class, "constrained");
		xstream.useAttributeFor(One2One.class, "classFullName");
		xstream.useAttributeFor(One2One.class, "propertyRef");		
		xstream.useAttributeFor(One2Many.class, "shortName");
		xstream.useAttributeFor(One2Many.class, "classFullName");
		
		xstream.useAttributeFor(Many2One.class, "name");
		xstream.useAttributeFor(Many2One.class, "parentClass");
		xstream.useAttributeFor(Many2One.class, "parentClassFullName");
		xstream.useAttributeFor(Many2One.class, "cascade");		
		xstream.useAttributeFor(Many2One.class, "lazy");
		xstream.useAttributeFor(Many2One.class, "fkname");
		xstream.useAttributeFor(Many2One.class, "update");
		xstream.useAttributeFor(Many2One.class, "insert");
		xstream.useAttributeFor(Many2One.class, "not_found");
		
		xstream.useAttributeFor(Many2Many.class, "many2ManyClass");
		xstream.useAttributeFor(Many2Many.class, "shortName");
		xstream.useAttributeFor(Many2Many.class, "fkname");
		
		xstream.useAttributeFor(Bag.class, "orderBy");
		
		xstream.useAttributeFor(ListIndex.class, "column");
		// aliasField renames the element or attribute for one field of one class, so composite-id
		// fills XsdClass.compositeId and not-null fills Column.not_null.
		xstream.aliasField("composite-id", XsdClass.class, "compositeId");
		
		xstream.aliasField("entity-name", XsdClass.class, "fullName");
		xstream.aliasField("not-null", Column.class, "not_null");		
		// The name class is reused for a different field on One2Many, One2One,
		// PrimaryKeyGenerator, Tuplizer, Many2Many, Many2One and KeyMany2One; each alias is bound
		// to its own class, so the shared name does not collide.
		xstream.aliasField("class", One2Many.class, "classFullName");		
		xstream.aliasField("class", One2One.class, "classFullName");
		xstream.aliasField("property-ref", One2One.class, "propertyRef");		
		xstream.aliasField("many-to-many", SerializableHibernateCollection.class, "many2Many");		
		xstream.aliasField("one-to-many", SerializableHibernateCollection.class, "one2Many");
		xstream.aliasField("class", PrimaryKeyGenerator.class, "_class");
		xstream.aliasField("class", Tuplizer.class, "tuplizerClazz");
		xstream.aliasField("class", Many2Many.class, "many2ManyClass");
		xstream.aliasField("foreign-key", Many2Many.class, "fkname");
		xstream.aliasField("entity-mode", Tuplizer.class, "entity_mode");		
		xstream.aliasField("collection-type", SerializableHibernateCollection.class, "collection_type");
		xstream.aliasField("class", Many2One.class, "parentClassFullName");
		xstream.aliasField("foreign-key", Many2One.class, "fkname");
		xstream.aliasField("not-found", Many2One.class, "not_found");
		xstream.aliasField("table", SerializableHibernateCollection.class, "relatedTable");
		xstream.aliasField("collection-type", SerializableHibernateCollection.class, "collection_type");		
		xstream.aliasField("column", Property.class, "columnName");
		
		xstream.aliasField("list-index", List.class, "list_index");
		
		xstream.aliasField("class", KeyMany2One.class, "classOfKeyMany2One");
		xstream.aliasField("entity-name", KeyMany2One.class, "entityNameOfKeyMany2One");
		xstream.aliasField("lazy", KeyMany2One.class, "lazyOfKeyMany2One");
		xstream.aliasField("foreign-key", KeyMany2One.class, "foreignKeyOfOfKeyMany2One");
		xstream.aliasField("unsaved-value", PrimaryKey.class, "unsaved_value_id");
		
		xstream.aliasField("order-by", Bag.class, "orderBy");
		xstream.aliasAttribute("classss", "class");
		// Class-scoped attribute aliases: on a class element the table attribute fills tableName,
		// and on a property element not-null fills notNull.
		xstream.aliasAttribute(XsdClass.class, "tableName", "table");
		xstream.aliasAttribute(Property.class, "notNull", "not-null");

		// Objects this converter accepts are read by it instead of field by field through
		// reflection.
		xstream.registerConverter(new PrimaryKeyGeneratorParamConverter());
		
		FileInputStream reader = null;
		
		try {
			reader = new FileInputStream(dataServiceConfigFile);
			// The cast throws ClassCastException when the root element maps to any class other
			// than XsdClassRootModel.
			root = (XsdClassRootModel)xstream.fromXML(reader);
			// Closed here and again in finally; a second close on a FileInputStream does nothing,
			// so both paths leave the stream closed.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still runs before this null reaches the caller.
			return null;
		} finally {
			// reader stays null when opening the file failed, so there is nothing to close then.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// fileLocation is omitted from parsing above, so the path of the file just read is stored
		// here.
		root.setFileLocation(fullFileLocation);
		
		ModelAdapter.transformToVisualModel(root);//此环节子节点应对父节点的依赖
		
		return root;
	}
	/**
	 * Only one level is searched: files lying directly in parentFolderLocation, and anything
	 * deeper than its immediate subfolders, are not read. The caller's map receives one entry per
	 * loaded class, from entity full name to service name.
	 */
	public static java.util.List<XsdClass> getDSModelInSubFolders(String parentFolderLocation, Map map){
		java.util.List<XsdClassRootModel> rootModels = new ArrayList<XsdClassRootModel>();
		java.util.List<XsdClass> schemas = new ArrayList<XsdClass>();
		File folder =new File(parentFolderLocation);
		
		// The filter keeps directories only, so plain files in the parent folder never reach the
		// loop.
		File[] subFolders = folder.listFiles(new FileFilter(){
			 public boolean accept(File pathname) { 
				 if(pathname.isDirectory())return true;
				 return false;				 
			 }
		});
	    
		// Both variables carry over between files; serviceName is reassigned only when a file name
		// contains a dot, which every .ds file does.
		String serviceName = null;
	    String entityFullName = null;
		for(File subFolder:subFolders){
			for(File f:subFolder.listFiles()){
				try{
					String fileName=f.getName();
					if(fileName.contains(".")){
						// The service name is the text before the first dot: order.ds gives order
						// and a.b.ds gives a.
						serviceName = fileName.substring(0,fileName.indexOf("."));
					
					}
				
					// Matching is by suffix and case sensitive: order.ds is loaded, while order.DS
					// and order.ds.bak are not.
					if(fileName!=null&& fileName.endsWith(".ds")){
						XsdClassRootModel xsdRootModel=dsFile2XsdRootModel(f.toString(),false);						
						rootModels.add(xsdRootModel);
						// Classes are added before the map is filled, so if a later step fails for
						// this file its classes are still in the returned list.
						schemas.addAll(xsdRootModel.getXsdClasses());
						
						//Set the map to store entityFullName and serviceName
						Iterator iter = xsdRootModel.getXsdClasses().iterator();
						entityFullName = null;

						while (iter.hasNext()){
							XsdClass xsd = (XsdClass)iter.next();
							entityFullName = DCommonUtil.getEntityFullNameByXsd(xsd);
							
							// When two files hold the same entity full name, the file read later
							// overwrites the earlier service name; the order follows listFiles,
							// which guarantees no order.
							map.put(entityFullName, serviceName);
						}
					}				
				}catch(Exception e){
					e.printStackTrace();
				};
			}
		}
		return schemas;
	}
}

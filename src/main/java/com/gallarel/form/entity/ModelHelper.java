/*
 * Converts between XML Schema files and XsdClass models with dom4j, and between an
 * XsdClassRootModel and a mapping-style XML (.ds) file with XStream. Reading a schema runs
 * getDocument, then buildXsdClass, which fills one XsdClass through addXsdClass2Model,
 * addAttributes2Class and getElementDesc; object2xsdDocument runs the other way and feeds
 * object2xsd and saveXsdFile. Writing a .ds file deep-copies the root model, rewrites the copy
 * with transform and serializes it with aliases set up per call; reading one sets up the mirror
 * aliases behind deny-by-default type permissions from allowModelTypes. The folder scanners walk
 * the immediate subfolders of a folder and feed each .xsd or .ds file to these readers.
 */
package com.gallarel.form.entity;

import com.gallarel.form.entity.models.AbstractBaseModel;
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
import com.gallarel.form.entity.models.serialize.Many2Many;
import com.gallarel.form.entity.models.serialize.Many2One;
import com.gallarel.form.entity.models.serialize.One2One;
import com.gallarel.form.entity.models.serialize.Tuplizer;
import com.gallarel.form.entity.models.utils.DeepCopy;
import com.gallarel.form.entity.models.utils.ModelAdapter;
import com.gallarel.form.util.DataObjectHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Holds no fields, so calls share no state; every method is static except test.
 */
public class ModelHelper {

	/**
	 * Translate xsd to Xsd class.
	 * 
	 * @param input
	 * @param fullPath
	 * @return
	 * @throws DocumentException
	 */
	public static XsdClass xsd2Object(InputStream input, String fullPath)
			throws DocumentException {
		// fullPath is not read, only recorded as the model's file location, and may be null, in
		// which case no location is set.
		Document doc = getDocument(input);
		return buildXsdClass(doc, fullPath);
	}

	public static void removeXsd(String fileLocation) {
		// File.delete reports failure only through its boolean result, which is dropped here, so a
		// missing or locked file raises nothing.
		new File(fileLocation).delete();
	}



	/**
	 * 接受一个Document对象作为参数，包含xsd的结构
	 * 
	 * @param doc
	 * @return
	 * @throws DocumentException
	 */
	protected static XsdClass buildXsdClass(Document doc, String fullPath)
			throws DocumentException {
		// Fills one XsdClass from the schema root: target namespace, namespace prefixes, then
		// every top-level complexType; other top-level children such as element or simpleType are
		// passed over.
		Element root = doc.getRootElement();

		XsdClass xsdClass = new XsdClass();

		if (fullPath != null) {
			xsdClass.setFileLocation(fullPath);
		}

		// Attributes are matched by local name, and the loop stops at the first match; with no
		// targetNamespace attribute the class's target namespace is left unset here.
		Iterator<Attribute> itAttr = root.attributeIterator();
		while (itAttr.hasNext()) {
			Attribute attr = itAttr.next();
			if ("targetNamespace".equals(attr.getName())) {
				xsdClass.setTargetNamespace(attr.getValue());
				break;
			}
		}

		// 设置命名空间前缀
		xsdClass.getNamspaces().put(root.getNamespace().getPrefix(),
				root.getNamespace().getURI());

		// 设置命名空间前缀
		Iterator<Namespace> itNs = root.additionalNamespaces().iterator();
		// Additional declarations go into the same map after the root's own namespace, so a
		// declared prefix equal to the root's prefix replaces the URI stored for it.
		while (itNs.hasNext()) {
			Namespace ns = itNs.next();
			xsdClass.getNamspaces().put(ns.getPrefix(), ns.getURI());
		}

		// Each complexType is merged into the same XsdClass: with two complexTypes named A and B,
		// the class ends up named B and its property list holds the elements of both, in document
		// order.
		Iterator<Element> itElem = root.elementIterator();
		while (itElem.hasNext()) {
			Element elem = itElem.next();
			if ("complexType".equals(elem.getName())) {
				addXsdClass2Model(elem, xsdClass);
			} else if ("include".equals(elem.getName())) {
				// TODO:包含子元素的解析，未实现。
			} else if ("import".equals(elem.getName())) {
				// TODO:引用元素的解析，未实现。
			}
		}
		// Returned even when the schema had no complexType, in which case name and properties stay
		// as a new XsdClass has them.
		return xsdClass;
	}

	public static void removeXsdClassFromXml(XsdClass model) {
		// The model's file location must be set, since toString is called on it; as in removeXsd,
		// a failed delete goes unnoticed.
		new File(model.getFileLocation().toString()).delete();
	}

	/**
	 * Add xsd class to current model.
	 * 
	 * @param element
	 * @param xsdClass
	 */
	protected static void addXsdClass2Model(Element element,
			XsdClass xsdClass) {
		// The complexType must carry a name attribute: dom4j returns null for an absent attribute,
		// and getValue then throws NullPointerException.
		xsdClass.setName(element.attribute("name").getValue());
		// With several annotation children the last description wins; several sequence children
		// all append to the same property list.
		Iterator<Element> itElem = element.elementIterator();
		while (itElem.hasNext()) {
			Element elem = itElem.next();
			if (elem.getName().equals("annotation")) {
				String desc = getElementDesc(elem);
				xsdClass.setDesc(desc);
			} else if (elem.getName().equals("sequence")) {
				addAttributes2Class(elem, xsdClass);
			}
		}

	}

	/**
	 * Read document from an input stream.
	 * 
	 * @param input
	 * @return
	 * @throws DocumentException
	 */
	protected static Document getDocument(InputStream input)
			throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// Turning off external general and parameter entities keeps the parser from loading
			// files or URLs named by entity declarations in the schema while it parses.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features; keep its defaults
		}
		// Malformed XML surfaces as a DocumentException to the caller of xsd2Object.
		return reader.read(input);
	}

	private static InputStream getReferenceInput(String fullPath, String location) {
		InputStream input = null;
		// Takes whichever separator occurs last, so mixed paths work: for "C:\dir/sub\a.xsd" the
		// backslash before "a.xsd" wins.
		int index = (fullPath.lastIndexOf('/') > fullPath.lastIndexOf('\\')) ? fullPath
				.lastIndexOf('/')
				: fullPath.lastIndexOf('\\');
		// Keeps the directory part with its trailing separator; with no separator index is -1 and
		// path is empty, so location is resolved against the working directory.
		String path = fullPath.substring(0, index + 1);
		String referenceFilePath = path + location;
		try {
			// The reference file is taken relative to fullPath's folder: fullPath "dir/a.xsd" with
			// location "b.xsd" opens "dir/b.xsd"; if it cannot be opened the trace is printed and
			// null is returned.
			input = new FileInputStream(referenceFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Get element information from annotation element.
	 * 
	 * @param annotationElemement
	 * @return
	 */
	protected static String getElementDesc(Element annotationElemement) {
		// Only the first documentation child of the annotation is read; its text is dom4j's
		// getText of that element.
		Element elem = annotationElemement
				.element("documentation");
		if (elem != null) {
			String value = elem.getText();
			// Everything from the "..//.." marker on is dropped, so "Order header..//..more" gives
			// "Order header"; the check is greater than zero, so a text that starts with the
			// marker is returned whole.
			if (value != null && value.indexOf("..//..") > 0) {
				int index=value.indexOf("..//..");
				value=value.substring(0, index);
				return value;
			}else{
				return elem.getText();
			}
				
		}
		// An annotation without documentation gives an empty string rather than null.
		return "";
	}


	/**
	 * Read the property data for xsd class
	 * 
	 * @param sequenceElement
	 * @param xsdClass
	 */
	protected static void addAttributes2Class(Element sequenceElement,
			XsdClass xsdClass) {
		// Only direct children of the sequence are visited, so elements nested in a choice or
		// inner sequence add no property.
		Iterator<Element> itElem = sequenceElement.elementIterator();
		while (itElem.hasNext()) {
			Element elem = itElem.next();
			if (elem.getName().equals("element")) {// 只对element元素进行操作
				Property property = new Property();
				PropertyType pType = new PropertyType();

				// Each element must have a name attribute, for the same null reason as in
				// addXsdClass2Model.
				property.setName(elem.attribute("name").getValue());
				// An absent or empty attribute gives the defaults maxOccurs "1" and minOccurs "0".
				if (elem.attribute("maxOccurs") != null
						&& !"".equals(elem.attribute("maxOccurs").getValue())) {
					property.setMaxOccurs(elem.attribute("maxOccurs")
							.getValue());
				} else {
					property.setMaxOccurs("1");
				}

				if (elem.attribute("minOccurs") != null
						&& !"".equals(elem.attribute("minOccurs").getValue())) {
					property.setMinOccurs(elem.attribute("minOccurs")
							.getValue());
				} else {
					property.setMinOccurs("0");
				}

				// 处理分别处理element中的type和annotation属性。
				Element annoElem = elem.element("annotation");
				// Without an annotation the property's description is left as Property sets it.
				if (annoElem != null) {
					property.setDesc(getElementDesc(annoElem));
				}

				// A missing type attribute leaves the PropertyType without a name, but the type
				// object is still attached.
				if (elem.attribute("type") != null) {
					pType.setName(elem.attribute("type").getValue());
				}

				// Links property and type both ways and points the property at its class before
				// adding it, in document order, so later code can walk from either side.
				property.setType(pType);
				pType.setProperty(property);
				property.setParentClass(xsdClass);
				xsdClass.getProperties().add(property);
			}
		}
	}

	public static String object2xsd(XsdClass xsdClass) {
		// asXML returns the document as a string with dom4j's default compact output, unlike the
		// pretty-printed UTF-8 of saveXsdFile.
		return object2xsdDocument(xsdClass).asXML();
	}

	/**
	 * Build the xml document of XsdClass
	 * 
	 * @param xsdClass
	 * @return
	 */
	public static Document object2xsdDocument(XsdClass xsdClass) {
		// The prefix is fixed, so every generated element is written as xsd:... whatever prefixes
		// the model's namespace map holds.
		String prefix = "xsd:";
		Document document = DocumentHelper.createDocument();

		Element root = document
				.addElement(prefix + "schema");
		// The class's namespace becomes the default xmlns attribute, and each stored prefix is
		// added as a further namespace declaration on the root.
		root.addAttribute("targetNamespace", xsdClass.getTargetNamespace());
		root.addAttribute("xmlns", xsdClass.getNamespace());
		for (Map.Entry<String, String> ns : xsdClass.getNamspaces().entrySet()) {
			root.additionalNamespaces().add(
					new Namespace(ns.getKey(), ns.getValue()));
		}

		// Always one complexType per document, holding all of the class's properties.
		Element complexType = root.addElement(prefix
				+ "complexType");
		complexType.addAttribute("name", xsdClass.getName());

		// An annotation is emitted only for a non-null, non-empty description; its
		// annotation/documentation shape is the one getElementDesc reads.
		if (xsdClass.getDesc() != null && !"".equals(xsdClass.getDesc())) {
			addDescElement(complexType, xsdClass.getDesc(), prefix);
		}

		Element sequence = complexType.addElement(prefix
				+ "sequence");
		for (Property p : xsdClass.getProperties()) {
			Element elem = sequence.addElement(prefix
					+ "element");
			elem.addAttribute("name", p.getName());

			// Each property must have a type, since getType().getName() is dereferenced.
			elem
					.addAttribute(getTypeStyle(p, xsdClass), p
							.getType().getName());

			// Occurrence attributes are written only when set; properties read by
			// addAttributes2Class always have them, with defaults "1" and "0".
			if (p.getMaxOccurs() != null) {
				elem.addAttribute("maxOccurs", p.getMaxOccurs());
			}
			if (p.getMinOccurs() != null) {
				elem.addAttribute("minOccurs", p.getMinOccurs());
			}
		}
		return document;
	}

	private static String getTypeStyle(Property p, XsdClass xsd) {
		// Returns "type" for every property and class, so each element gets a type attribute.
		return "type";
	}

	private static void addDescElement(Element parent, String text,
			String prefix) {
		// Builds annotation with one documentation child holding the text, under the given prefix.
		Element annotation = parent.addElement(prefix
				+ "annotation");
		Element documentation = annotation
				.addElement(prefix + "documentation");
		documentation.setText(text);
	}
	/**
	 * 保存Xsd文件到输出流
	 * 
	 * @param out
	 * @param xsdClass
	 */
	public static void saveXsdFile(OutputStream out, XsdClass xsdClass) {
		XMLWriter writer = null;
		try {
			// Indented output encoded as UTF-8, the same format serilizable2Xml uses.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(out, format);
			writer.write(object2xsdDocument(xsdClass));
			// Closing the XMLWriter closes its underlying writer and with it out, so the caller
			// cannot write to out afterwards.
			writer.close();
		} catch (IOException ex) {
			// As the designer's ModelUtil.saveXsdFile: the writer is closed and the caller learns
			// that the write failed.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
			// The failure is rethrown unchecked, so callers see no IOException in the signature
			// but still get the cause.
			throw new IllegalStateException("Could not write schema", ex);
		}
	}

	public static void serilizable2Xml(OutputStream out, Document doc)
			throws IOException {

		// Writes any dom4j document, indented and UTF-8 encoded; an IOException goes to the
		// caller, and closing the writer also closes out.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(doc);
		writer.close();
	}

	public static void storeXsdClassRootModel(XsdClassRootModel rootModel) throws Exception {
		// Delegates unchanged; both names write the model to its own file location.
		serializeDsFileRootModel(rootModel);
	}

	public static void serializeDsFileRootModel(XsdClassRootModel rootModel)
			throws Exception {
		// The copy and serialization run into memory first; the target file is opened, and so
		// truncated, only after both succeeded, and its stream is always closed.
		// 复制，然后更改
		XsdClassRootModel copyModel = (XsdClassRootModel) DeepCopy.copy(rootModel);
		copyModel.setXsdClasses(copyModel.getXsdClasses());
		// transform runs on the copy made above, not on rootModel, so the caller's model keeps its
		// classes, names and keys as they were.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	 serializeDsFileRootModel(copyModel, buffer);
		// The target file is the one at rootModel's file location, which must be set.
		FileOutputStream out = new FileOutputStream(new File(rootModel
				.getFileLocation()));
		try {
			buffer.writeTo(out);
		} finally {
			out.close();
		}
	}

	public static void serializeDsFileRootModel(XsdClassRootModel rootModel,
			OutputStream out) throws Exception {
		
		// transform rewrites the model it is given, so this overload changes the caller's object;
		// the one-argument overload passes it a copy.
		transform(rootModel);
		
		// No type permissions are set here because this instance only writes XML and never builds
		// objects from it.
		XStream xstream = new XStream(new DomDriver());

		Writer w = new OutputStreamWriter(out, "UTF-8");
		// The declaration and DOCTYPE are written by hand before toXML, since XStream writes
		// neither; they end up before the root element.
		w.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w
				.append("\n<!DOCTYPE hibernate-mapping1 PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"classpath://hibernate-mapping-3.0.dtd\">\n");
		w.append("\n");

		// Aliases give model classes the element names of the mapping file instead of their Java
		// class names.
		xstream.alias("hibernate-mapping1", XsdClassRootModel.class);
		xstream.useAttributeFor(XsdClassRootModel.class, "autoFlag");
		xstream.alias("class", XsdClass.class);
		xstream.alias("cache", CacheDef.class);
		xstream.alias("property", Property.class);
		xstream.alias("type", PropertyType.class);
		xstream.alias("key-property", ComplexPrimaryKeyValue.class);
		xstream.alias("key-many-to-one", KeyMany2One.class);
		xstream.alias("param", PrimaryKeyGeneratorParam.class);

		// Omitted fields are left out of the file, so a model read back by dsFile2XsdRootModel
		// does not get them from it.
		xstream.omitField(ComplexPrimaryKeyValue.class, "precision");
		xstream.omitField(ComplexPrimaryKeyValue.class, "scale");
		xstream.omitField(AbstractBaseModel.class, "name");
		xstream.omitField(AbstractBaseModel.class, "desc");
		xstream.omitField(XsdClassRootModel.class, "fileLocation");
		xstream.omitField(XsdClassRootModel.class, "namespace");
		xstream.omitField(XsdClassRootModel.class, "xsdPaths");
		xstream.omitField(XsdClassRootModel.class, "packageName");
		xstream.omitField(XsdClassRootModel.class, "datasourceName");
		xstream.omitField(XsdClassRootModel.class, "oldDatasourceName");
		xstream.omitField(XsdClass.class, "sourceConnections");
		xstream.omitField(XsdClass.class, "targetConnections");
		xstream.omitField(XsdClass.class, "references");
		xstream.omitField(XsdClass.class, "methodNames");
		xstream.omitField(XsdClass.class, "namespace");
		xstream.omitField(XsdClass.class, "namspaces");
		xstream.omitField(XsdClass.class, "oldName");
		xstream.omitField(XsdClass.class, "selectListSql");
		xstream.omitField(XsdClass.class, "selectCountSql");
		xstream.omitField(XsdClass.class, "name");
		xstream.omitField(XsdClass.class, "desc");
		xstream.omitField(PropertyType.class, "property");
		xstream.omitField(Property.class, "isPrimaryKey");
		xstream.omitField(Property.class, "simplePkProperty");
		xstream.omitField(Property.class, "parentClass");
		xstream.omitField(Property.class, "sourceConnections");
		xstream.omitField(Property.class, "targetConnections");
		
		xstream.omitField(Property.class, "relColumn");
		xstream.omitField(PrimaryKey.class, "parentClass");
		xstream.omitField(PrimaryKey.class, "relColumn");
		xstream.omitField(ComplexPrimaryKey.class, "km2oMap");

		// Implicit collections write list items directly under their owner, without a wrapper
		// element named after the field.
		xstream.addImplicitCollection(XsdClassRootModel.class, "xsdClasses",
				"class", XsdClass.class);
		xstream.addImplicitCollection(XsdClassRootModel.class, "references",
				"reference", XsdClassReference.class);
		
		xstream.addImplicitCollection(XsdClass.class, "properties");
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "list");
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "klist");
		xstream.addImplicitCollection(XsdClassReference.class, "bags", "bag",
		Bag.class);
		xstream.addImplicitCollection(XsdClassReference.class, "lists", "list",
		List.class);

		xstream.addImplicitCollection(XsdClass.class, "bags", "bag", Bag.class);
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags");
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipLists");
		xstream.addImplicitCollection(XsdClass.class, "lists", "list", List.class);
		xstream.addImplicitCollection(Key.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(Many2Many.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(XsdClass.class, "many2Ones",
				"many-to-one", Many2One.class);

		xstream.addImplicitCollection(Many2One.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(KeyMany2One.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(XsdClass.class, "one2Ones", "one-to-one",
				One2One.class);

		// These fields appear as XML attributes of their owner instead of child elements; they
		// must hold values XStream can write as a single string.
		xstream.useAttributeFor(XsdClassRootModel.class, "schema");
		xstream.useAttributeFor(XsdClassRootModel.class, "catalog");
		xstream.useAttributeFor(XsdClass.class, "fullName");
		xstream.useAttributeFor(XsdClass.class, "tableName");
		xstream.useAttributeFor(XsdClass.class, "lazy");
		xstream.omitField(XsdClass.class, "class");
		xstream.useAttributeFor(Property.class, "name");
		xstream.useAttributeFor(Property.class, "autoIncrement");
		xstream.useAttributeFor(Property.class, "columnName");
		xstream.useAttributeFor(Property.class, "length");
		xstream.useAttributeFor(Property.class, "precision");
		xstream.useAttributeFor(Property.class, "scale");
		xstream.useAttributeFor(Property.class, "notNull");
		xstream.useAttributeFor(PropertyType.class, "name");
		xstream.useAttributeFor(PrimaryKeyGenerator.class, "_class");
		xstream.useAttributeFor(PrimaryKey.class, "column");
		xstream.useAttributeFor(PrimaryKey.class, "length");
		xstream.useAttributeFor(PrimaryKey.class, "name");
		xstream.useAttributeFor(PrimaryKey.class, "autoIncrement");
		xstream.useAttributeFor(PrimaryKey.class, "unsaved_value_id");
		xstream.useAttributeFor(CacheDef.class, "usage");
		xstream.useAttributeFor(Tuplizer.class, "entity_mode");
		xstream.useAttributeFor(Tuplizer.class, "tuplizerClazz");
		xstream.useAttributeFor(Column.class, "name");
		xstream.useAttributeFor(Column.class, "length");
		xstream.useAttributeFor(Column.class, "not_null");
		xstream.useAttributeFor(Column.class, "othercolumnname");
		xstream.useAttributeFor(Column.class, "columnType");
		xstream.useAttributeFor(Column.class, "desc");
		xstream.useAttributeFor(Column.class, "propertyName");

		// Field aliases rename child elements and attributes to the hyphenated names of the
		// mapping format, for example fullName to entity-name.
		xstream.aliasField("composite-id", XsdClass.class, "compositeId");
		xstream.aliasField("entity-name", XsdClass.class, "fullName");
		xstream.aliasField("not-null", Column.class, "not_null");
		xstream
				.aliasField("class", PrimaryKeyGenerator.class, "_class");
		xstream.aliasField("class", Tuplizer.class, "tuplizerClazz");
		xstream.aliasField("entity-mode", Tuplizer.class, "entity_mode");
		xstream.aliasField("column", Property.class, "columnName");
		xstream.aliasField("unsaved-value", PrimaryKey.class,
				"unsaved_value_id");

		// aliasAttribute renames the attribute form of a field, such as tableName written as
		// table.
		xstream.aliasAttribute(XsdClassRootModel.class, "autoFlag",
				"auto-import");
		xstream.aliasAttribute(XsdClass.class, "tableName", "table");
		xstream.aliasAttribute(Property.class, "notNull", "not-null");

		// Generator parameters are written by this converter instead of by XStream's default
		// reflection output.
		xstream.registerConverter(new PrimaryKeyGeneratorParamConverter());

		// Everything goes through w, after the header written above.
		xstream.toXML(rootModel, w);

		// Closing w also closes out; the file overload passes a ByteArrayOutputStream, whose close
		// has no effect.
		w.close();

	}
	/**
	 * 生成文件前，先将其转成hbm的属性对应。
	 * @param rootModel
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static void transform(XsdClassRootModel rootModel)
			throws IllegalAccessException, InvocationTargetException {
		for (XsdClass xsd : rootModel.getXsdClasses()) {
			// Each class first has its XSD types rewritten to Hibernate types, then gets a fully
			// qualified name from its namespace and its own name.
			xsd.changeXsdType2HibernateType();
			// A namespace whose part after the scheme is "form/order" and a class "Bill" give
			// "form.order.Bill"; a null namespace gives ".Bill".
			xsd.setFullName(getPackNameByNameSpace(xsd.getNamespace())+"."+xsd.getName());
			xsd.setCompositeId(null);
			xsd.setId(null);
			 if (xsd.getCompositeId()==null){
				xsd.getId();
			}
			xsd.removePrimaryKeyProperties();
		}
		// Replaces the class list with an ArrayList holding the same classes in the same order.
		java.util.List<XsdClass> xsds = new ArrayList<XsdClass>();
		xsds.addAll(rootModel.getXsdClasses());
		rootModel.setXsdClasses(xsds);
	}
	/**
	 * 包名
	 * 
	 * @param nameSpace
	 * @return
	 */
	public static String getPackNameByNameSpace(String nameSpace) {
		// A null namespace gives an empty string, not null.
		if (nameSpace == null)
			return "";
		// Drops everything up to and including the first "://", then turns slashes and backslashes
		// into dots: a namespace whose rest is "form/order" gives "form.order", and "a\b" with no
		// scheme gives "a.b"; a trailing slash leaves a trailing dot.
		int schemeEnd = nameSpace.indexOf("://");
		return nameSpace.substring(schemeEnd < 0 ? 0 : schemeEnd + "://".length()).replace('\\', '.')
				.replace('/', '.');
	}
	/**
	 * Recover xsd root model from given filePath.
	 * 
	 * @param fullFileLocation
	 * @param isParseReference
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	protected static XsdClassRootModel dsFile2XsdRootModel(
			String fullFileLocation, boolean isParseReference)
			throws FileNotFoundException, IllegalAccessException,
			InvocationTargetException {
		// Reads a .ds file back into a root model with the element names serializeDsFileRootModel
		// writes, then sets its location and runs the visual adapter.
		XsdClassRootModel root = null;
		File dataServiceConfigFile = new File(fullFileLocation);
		XStream xstream = new XStream();
		// Permissions must be in place before fromXML; any class name in the file outside them
		// makes parsing throw.
		allowModelTypes(xstream);

		// Aliases mirror the writer, plus reference for XsdClassReference, so each element name
		// maps back to its model class.
		xstream.alias("hibernate-mapping1", XsdClassRootModel.class);
		xstream.alias("class", XsdClass.class);
		xstream.alias("reference", XsdClassReference.class);
		xstream.alias("property", Property.class);
		xstream.alias("cache", CacheDef.class);		
		xstream.alias("type", PropertyType.class);
		xstream.alias("key-property", ComplexPrimaryKeyValue.class);
		xstream.alias("key-many-to-one", KeyMany2One.class);
		xstream.alias("param", PrimaryKeyGeneratorParam.class);
		// Fields omitted on read are ignored if present in the file and left as the object has
		// them otherwise.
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

		// Implicit collections must match the writer's, or items written without a wrapper would
		// not be collected into the right list.
		xstream.addImplicitCollection(XsdClassRootModel.class, "xsdClasses",
				"class", XsdClass.class);
		xstream.addImplicitCollection(XsdClassRootModel.class, "references",
				"reference", XsdClassReference.class);
		xstream.addImplicitCollection(XsdClass.class, "properties");
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "list",
				ComplexPrimaryKeyValue.class);
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "klist",
		KeyMany2One.class);

		xstream.addImplicitCollection(XsdClass.class, "bags", "bag", Bag.class);
		xstream.addImplicitCollection(XsdClassReference.class, "bags", "bag",
		Bag.class);
		xstream.addImplicitCollection(XsdClassReference.class, "lists", "list",
		List.class);
		// Self-relationship bags and lists are stored without item names, so under their class
		// names; "bag" and "list" stay with bags and lists.
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags", Bag.class.getName(),
		Bag.class);
		xstream.addImplicitCollection(XsdClass.class, "lists", "list", List.class);
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags", List.class.getName(),
				List.class);
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipLists", List.class.getName(),
				List.class);
		xstream.addImplicitCollection(Key.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(Many2Many.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(XsdClass.class, "one2Ones", "one-to-one",
				One2One.class);
		xstream.addImplicitCollection(XsdClass.class, "many2Ones",
				"many-to-one", Many2One.class);

		xstream.addImplicitCollection(Many2One.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(KeyMany2One.class, "columns", "column",
				Column.class);

		// Attribute mappings repeat the writer's and add the KeyMany2One attributes, which are
		// read from attributes such as class, entity-name, lazy and foreign-key.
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
		xstream.useAttributeFor(CacheDef.class, "usage");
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
		xstream
				.useAttributeFor(KeyMany2One.class,
						"foreignKeyOfOfKeyMany2One");
		xstream.useAttributeFor(CacheDef.class, "usage");
		xstream.useAttributeFor(Tuplizer.class, "entity_mode");
		xstream.useAttributeFor(Tuplizer.class, "tuplizerClazz");
		xstream.useAttributeFor(Column.class, "name");
		xstream.useAttributeFor(Column.class, "length");
		xstream.useAttributeFor(Column.class, "not_null");
		xstream.useAttributeFor(Column.class, "othercolumnname");
		xstream.useAttributeFor(Column.class, "columnType");
		xstream.useAttributeFor(Column.class, "desc");
		xstream.useAttributeFor(Column.class, "propertyName");

		// Field aliases undo the writer's renaming, plus KeyMany2One's and Bag's order-by.
		xstream.aliasField("composite-id", XsdClass.class, "compositeId");
		xstream.aliasField("entity-name", XsdClass.class, "fullName");
		xstream.aliasField("not-null", Column.class, "not_null");
		xstream
				.aliasField("class", PrimaryKeyGenerator.class, "_class");
		xstream.aliasField("class", Tuplizer.class, "tuplizerClazz");
		xstream.aliasField("entity-mode", Tuplizer.class, "entity_mode");
		xstream.aliasField("column", Property.class, "columnName");
		xstream.aliasField("class", KeyMany2One.class,
				"classOfKeyMany2One");
		xstream.aliasField("entity-name", KeyMany2One.class,
				"entityNameOfKeyMany2One");
		xstream.aliasField("lazy", KeyMany2One.class,
				"lazyOfKeyMany2One");
		xstream.aliasField("foreign-key", KeyMany2One.class,
				"foreignKeyOfOfKeyMany2One");
		xstream.aliasField("unsaved-value", PrimaryKey.class,
				"unsaved_value_id");
		xstream.aliasField("order-by", Bag.class, "orderBy"); 

		xstream.aliasAttribute("classss", "class");
		xstream.aliasAttribute(XsdClass.class, "tableName", "table");
		xstream.aliasAttribute(Property.class, "notNull", "not-null");

		// The same converter as on write, so generator parameters are read in the form they were
		// written.
		xstream.registerConverter(new PrimaryKeyGeneratorParamConverter());
		// Only an IOException leads to a null return.
		try (FileInputStream reader = new FileInputStream(dataServiceConfigFile)) {
		// A missing file throws FileNotFoundException, an IOException, so it also returns null;
		// parse errors from XStream are unchecked and reach the caller.
		root = (XsdClassRootModel) xstream.fromXML(reader);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The location is set from the argument because fileLocation is never taken from the file.
		root.setFileLocation(fullFileLocation);

		// Turns the loaded model into the form the visual editor expects before it is returned.
		ModelAdapter.transformToVisualModel(root);

		return root;
	}
	public static XsdClassRootModel dsFile2XsdRootModel(
			InputStream inputStream, boolean isParseReference)
			throws FileNotFoundException, IllegalAccessException,
			InvocationTargetException {
		XsdClassRootModel root = null;
		// Builds the same XStream setup as the file overload, with the same permissions, aliases
		// and mappings.
		XStream xstream = new XStream();
		allowModelTypes(xstream);

		xstream.alias("hibernate-mapping1", XsdClassRootModel.class);
		xstream.alias("class", XsdClass.class);
		xstream.alias("reference", XsdClassReference.class);
		xstream.alias("property", Property.class);
		xstream.alias("cache", CacheDef.class);		
		xstream.alias("type", PropertyType.class);
		xstream.alias("key-property", ComplexPrimaryKeyValue.class);
		xstream.alias("key-many-to-one", KeyMany2One.class);
		xstream.alias("param", PrimaryKeyGeneratorParam.class);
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

		xstream.addImplicitCollection(XsdClassRootModel.class, "xsdClasses",
				"class", XsdClass.class);
		xstream.addImplicitCollection(XsdClassRootModel.class, "references",
				"reference", XsdClassReference.class);
		xstream.addImplicitCollection(XsdClass.class, "properties");
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "list",
				ComplexPrimaryKeyValue.class);
		xstream.addImplicitCollection(ComplexPrimaryKey.class, "klist",
		KeyMany2One.class);

		xstream.addImplicitCollection(XsdClass.class, "bags", "bag", Bag.class);
		xstream.addImplicitCollection(XsdClassReference.class, "bags", "bag",
		Bag.class);
		xstream.addImplicitCollection(XsdClassReference.class, "lists", "list",
		List.class);
		// Self-relationship bags and lists are stored without item names, so under their class
		// names; "bag" and "list" stay with bags and lists.
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags", Bag.class.getName(),
		Bag.class);
		xstream.addImplicitCollection(XsdClass.class, "lists", "list", List.class);
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipBags", List.class.getName(),
				List.class);
		xstream.addImplicitCollection(XsdClass.class, "selfRelationshipLists", List.class.getName(),
				List.class);
		xstream.addImplicitCollection(Key.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(Many2Many.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(XsdClass.class, "one2Ones", "one-to-one",
				One2One.class);
		xstream.addImplicitCollection(XsdClass.class, "many2Ones",
				"many-to-one", Many2One.class);

		xstream.addImplicitCollection(Many2One.class, "columns", "column",
				Column.class);
		xstream.addImplicitCollection(KeyMany2One.class, "columns", "column",
				Column.class);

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
		xstream.useAttributeFor(CacheDef.class, "usage");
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
		xstream
				.useAttributeFor(KeyMany2One.class,
						"foreignKeyOfOfKeyMany2One");
		xstream.useAttributeFor(CacheDef.class, "usage");
		xstream.useAttributeFor(Tuplizer.class, "entity_mode");
		xstream.useAttributeFor(Tuplizer.class, "tuplizerClazz");
		xstream.useAttributeFor(Column.class, "name");
		xstream.useAttributeFor(Column.class, "length");
		xstream.useAttributeFor(Column.class, "not_null");
		xstream.useAttributeFor(Column.class, "othercolumnname");
		xstream.useAttributeFor(Column.class, "columnType");
		xstream.useAttributeFor(Column.class, "desc");
		xstream.useAttributeFor(Column.class, "propertyName");

		xstream.aliasField("composite-id", XsdClass.class, "compositeId");
		xstream.aliasField("entity-name", XsdClass.class, "fullName");
		xstream.aliasField("not-null", Column.class, "not_null");
		xstream
				.aliasField("class", PrimaryKeyGenerator.class, "_class");
		xstream.aliasField("class", Tuplizer.class, "tuplizerClazz");
		xstream.aliasField("entity-mode", Tuplizer.class, "entity_mode");
		xstream.aliasField("column", Property.class, "columnName");
		xstream.aliasField("class", KeyMany2One.class,
				"classOfKeyMany2One");
		xstream.aliasField("entity-name", KeyMany2One.class,
				"entityNameOfKeyMany2One");
		xstream.aliasField("lazy", KeyMany2One.class,
				"lazyOfKeyMany2One");
		xstream.aliasField("foreign-key", KeyMany2One.class,
				"foreignKeyOfOfKeyMany2One");
		xstream.aliasField("unsaved-value", PrimaryKey.class,
				"unsaved_value_id");
		xstream.aliasField("order-by", Bag.class, "orderBy"); 

		xstream.aliasAttribute("classss", "class");
		xstream.aliasAttribute(XsdClass.class, "tableName", "table");
		xstream.aliasAttribute(Property.class, "notNull", "not-null");

		xstream.registerConverter(new PrimaryKeyGeneratorParamConverter());
		try {
		// The stream is closed here only after fromXML returns; an IOException from close gives
		// null.
		root = (XsdClassRootModel) xstream.fromXML(inputStream);
		inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Unlike the file overload, the result gets no file location and no ModelAdapter
		// transform.
		return root;
	}

	private static void allowModelTypes(XStream xstream) {
		// Deny-by-default: with NoTypePermission.NONE first, only the null, primitive, listed and
		// com.gallarel.form types allowed below can be built from the XML; any other class name in
		// the input makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		// Null values and primitive types, with their wrappers, may be built from the XML.
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, java.util.Date.class,
				java.math.BigDecimal.class, java.math.BigInteger.class });
		// Any Collection or Map implementation named in the XML is allowed, so model lists and
		// maps of any concrete class can be rebuilt.
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Bag.class);
		// The double-star wildcard matches every class in com.gallarel.form and all its
		// sub-packages, so the model classes need no separate allow entries.
		xstream.allowTypesByWildcard(new String[] { "com.gallarel.form.**" });
	}

	public static String getUnSavedValue(String propertyType) {
		// Matches ignoring case: "Integer" or "LONG" give "0", "string" gives null; a null
		// argument throws NullPointerException on toLowerCase.
		java.util.List<String> types = Arrays.asList(new String[] { "integer",
				"short", "long" });
		if (types.contains(propertyType.toLowerCase()))
			return "0";
		return null;
	}

	/**
	 * Get xsd schemas from specified folder.
	 */
	static public java.util.List<XsdClass> getSchemasInSubFolders(
			String parentFolderLocation) {
		// Scans only one level: files directly in each immediate subfolder; files in the parent
		// itself and in deeper folders are not read.
		java.util.List<XsdClass> schemas = new ArrayList<XsdClass>();
		File folder = new File(parentFolderLocation);
		File[] subFolders = folder
				.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						if (pathname.isDirectory())
							return true;
						return false;
					}

				});

		// parentFolderLocation must name a readable directory, and so must each subfolder, since
		// listFiles returns null otherwise and the loop cannot iterate null.
		for (File subFolder : subFolders) {
			for (File f : subFolder.listFiles()) {

				try {
					String fileName = f.getName();
					if (fileName == null)
						continue;
					// The extension match is case-sensitive, so "a.XSD" is skipped.
					if (fileName.endsWith(".xsd")) {
						// The stream is closed after parsing, as in the refresh overload.
						InputStream xsdIn = new FileInputStream(f);
						try {
							XsdClass schema = ModelHelper.xsd2Object(xsdIn,
									f.toString());
							schemas.add(schema);
						} finally {
							try {
								xsdIn.close();
							} catch (Exception e) {
							}
						}
					}
				} catch (FileNotFoundException e) {
					// A file that cannot be opened or parsed is reported and skipped; the scan
					// goes on with the next file.
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}

			}
		}

		return schemas;
	}

	/**
	 * Get the xsd classes of the ds files in the sub folders of specified folder.
	 */
	static public java.util.List<XsdClass> getDSModelInSubFolders(
			String parentFolderLocation) {
		// Returns the classes of all .ds files in the immediate subfolders, flattened into one
		// list in file order.
		java.util.List<XsdClassRootModel> rootModels = new ArrayList<XsdClassRootModel>();
		java.util.List<XsdClass> schemas = new ArrayList<XsdClass>();
		File folder = new File(parentFolderLocation);
		File[] subFolders = folder
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname.isDirectory())
							return true;
						return false;
					}

				});

		for (File subFolder : subFolders) {
			for (File f : subFolder.listFiles()) {

				try {
					String fileName = f.getName();
					if (fileName == null)
						continue;
					// Each .ds file is read with the file overload, so its classes come with a
					// file location and the visual transform applied.
					if (fileName.endsWith(".ds")) {
						XsdClassRootModel xsdRootModel = dsFile2XsdRootModel(f
								.toString(), false);
						rootModels.add(xsdRootModel);
						schemas.addAll(xsdRootModel.getXsdClasses());
					}
				} catch (Exception e) {
					// Any failure, including a null model from an unreadable file that then fails
					// on getXsdClasses, is printed and skips only that file.
					e.printStackTrace();
					continue;
				}

			}
		}

		return schemas;
	}

	public XsdClassRootModel test() {
		 // Reads one fixed .ds path and returns its model, or null after printing any exception.
		 File f=new File("d:\\upfile\\BillTestItemQueryDataView.ds");
		 try{
		XsdClassRootModel xsdRootModel = dsFile2XsdRootModel(f
				.toString(), false);
		return xsdRootModel;
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		 return null;
	}
	/**
	 * Get xsd schemas from specified folder.
	 */
	static public java.util.List<XsdClass> getSchemasInSubFolders(
			String parentFolderLocation, boolean isRefresh) {
		// Same scan as the one-argument overload, but with the refresh step below before each file
		// is parsed.
		java.util.List schemas = new ArrayList<XsdClass>();
		File folder = new File(parentFolderLocation);
		File[] subFolders = folder
				.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}

				});

		for (File subFolder : subFolders) {
			for (File f : subFolder.listFiles()) {

				try {
					String fileName = f.getName();
					if (fileName == null)
						continue;
					if (fileName.endsWith(".xsd")) {
						InputStream xsdIn = null;
						try {
							xsdIn = new FileInputStream(f);
							// With isRefresh the first stream goes to DataObjectHelper.defineType,
							// whose exceptions other than the two caught below reach the caller.
							if (isRefresh) {

								DataObjectHelper.defineType(xsdIn);
							}
							FileInputStream xsdIn2 = null;
							try {
								// A second, fresh stream is opened for parsing because the first
								// one may already be read by defineType; both streams are closed
								// in the finally blocks.
								xsdIn2 = new FileInputStream(f);
								XsdClass schema = ModelHelper.xsd2Object(xsdIn2, f
										.toString());
								schemas.add(schema);
							} finally {
								if (xsdIn2 != null) {
									try {
										xsdIn2.close();
									} catch (Exception e) {
									}
								}
							}
						} finally {
							if (xsdIn != null) {
								try {
									xsdIn.close();
								} catch (Exception e) {
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}

			}
		}

		return schemas;
	}

}

/*
 * Converts between schema XML and the Schema model using dom4j. Reading goes through xsd2Object,
 * getDocument and buildSchema. buildSchema fills the namespace map, turns the complexType into a
 * MainClass through addMainClass2Schema and addAttributes2Class, and, when asked, loads each
 * include or import file one level deep as a ReferenceClass. Writing goes through
 * object2xsdDocument, which emits includes or imports, the complexType and one element per
 * property; saveXsdFile pretty-prints that document as UTF-8. Description and comment share one
 * documentation text, joined by the ..//.. marker with line breaks and tabs escaped as _r_, _t_
 * and _n_, so the reading and writing sides must keep that encoding in step.
 */
package com.gallarel.designer.sca.xsd.util;

import com.gallarel.designer.sca.xsd.common.Constants;
import com.gallarel.designer.sca.xsd.models.BaseClass;
import com.gallarel.designer.sca.xsd.models.MainClass;
import com.gallarel.designer.sca.xsd.models.Property;
import com.gallarel.designer.sca.xsd.models.PropertyType;
import com.gallarel.designer.sca.xsd.models.ReferenceClass;
import com.gallarel.designer.sca.xsd.models.Schema;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class ModelUtil {

	/**
	 * Parses the stream into a Schema. With includeReference true, fullPath must be the file's
	 * path, because referenced files are resolved against its directory.
	 */
	public static Schema xsd2Object(InputStream input, String fullPath,
			boolean includeReference) throws DocumentException {
		Schema schema = null;
		Document doc = getDocument(input);
		schema = buildSchema(doc, fullPath, includeReference);
		return schema;
	}

	/**
	 * Parses without a path and without loading referenced files, so the reference class list
	 * stays empty.
	 */
	public static Schema xsd2Object(InputStream input)
			throws DocumentException {
		Document doc = getDocument(input);
		return buildSchema(doc, null, false);
	}

	protected static Document getDocument(InputStream input)
			throws DocumentException {
		SAXReader reader = new SAXReader();
		// 不解析外部实体和外部DTD
		try {
			// Turns off external general and parameter entities and external DTD loading before
			// reading; a parser that rejects a feature makes the read fail with DocumentException
			// instead of going on.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(input);
	}

	@SuppressWarnings("unchecked")
	protected static Schema buildSchema(Document doc, String fullPath,
			boolean includeReference) throws DocumentException {
		Element root = doc.getRootElement();// xsd:schema节点
		Schema schema = new Schema();
		if (fullPath != null) {
			schema.setFileLocation(fullPath);
		}

		// Only targetNamespace is read from the root attributes, and it stays null when absent.
		Iterator<Attribute> itAttr = root.attributeIterator();
		while (itAttr.hasNext()) {
			Attribute attr = itAttr.next();
			if ("targetNamespace".equals(attr.getName())) {
				schema.setTargetNamespace(attr.getValue());
				break;
			}
		}
		
		// 将xsd中主命名空间加入
		schema.getNamspaces().put(root.getNamespace().getPrefix(),
				root.getNamespace().getURI());
		// 将xsd中其它命名空间加入
		for (Iterator<Namespace> itNs = root.additionalNamespaces().iterator(); itNs
				.hasNext();) {
			// Each declared prefix maps to its URI; these are the prefixes that property types are
			// resolved against later.
			Namespace ns = itNs.next();
			schema.getNamspaces().put(ns.getPrefix(), ns.getURI());
		}

		for (Iterator<Element> itElem = root.elementIterator(); itElem
				.hasNext();) {
			Element elem = itElem.next();
			// A complexType becomes the main class; if more than one appears, each call replaces
			// the previous one, so the last wins.
			if ("complexType".equals(elem.getName())) {
				addMainClass2Schema(elem, schema);
			} else if ("include".equals(elem.getName())
					|| "import".equals(elem.getName())) {
				// Referenced files are parsed with includeReference false, so only one level of
				// include or import is loaded and their own references are ignored.
				if (includeReference) {
					String location = elem.attribute("schemaLocation")
							.getValue();
					String referenceFileName = replaceFileName(fullPath,
							location);
					InputStream referenceInput = getReferenceInput(referenceFileName);
					// getReferenceInput reports a missing file by returning null, which is turned
					// into DocumentException here.
					if (referenceInput == null) {
						throw new DocumentException("Referenced schema file not found: "
								+ referenceFileName);
					}
					Schema rSchema;
					try {
						rSchema = xsd2Object(referenceInput,
								referenceFileName, false);
					} finally {
						// The referenced stream is closed in finally even when parsing fails; a
						// failure to close is ignored.
						try {
							referenceInput.close();
						} catch (IOException e) {
						}
					}
					// The referenced file contributes only its main class, which becomes the
					// ReferenceClass; the schemaLocation text is kept as written for output.
					ReferenceClass rc = new ReferenceClass(rSchema
							.getMainClass());
					rc.setSchemaLocation(location);
					schema.getReferenceClasses().add(rc);
				}
			}
		}

		if (includeReference) {
			connectPropertyAndReferenceClass(schema);
		}

		return schema;
	}

	private static InputStream getReferenceInput(String referenceFilePath) {
		InputStream input = null;
		try {
			input = new FileInputStream(referenceFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Keeps the directory part of fullPath, with backslashes turned into slashes, and appends
	 * location. Example: C:\a\main.xsd and ref.xsd give C:/a/ref.xsd; a fullPath with no slash
	 * gives location alone.
	 */
	private static String replaceFileName(String fullPath, String location) {
		fullPath = fullPath.replace('\\', '/');
		int index = fullPath.lastIndexOf("/");
		String path = fullPath.substring(0, index + 1);
		return path + location;
	}

	/**
	 * The complexType must carry a name attribute. Namespace and schema are set after the children
	 * are read, with the namespace taken from the schema's targetNamespace.
	 */
	protected static void addMainClass2Schema(Element element, Schema schema) {
		MainClass mc = new MainClass();
		mc.setName(element.attribute(Constants.PROPERTY_TYPE_NAME).getValue());
		for (Iterator<Element> itElem = element.elementIterator(); itElem
				.hasNext();) {
			Element elem = itElem.next();
			if (elem.getName().equals("annotation")) {
				String value = getElementDesc(elem);
				if(value != null && value.trim().length()>0){
					// Splits the documentation text on the six-character ..//.. marker: text
					// before it is desc and text after it is comment. Example: Order..//..a_n_b
					// gives desc Order and comment a, newline, b. A leading marker gives a comment
					// only, and no marker gives a desc only.
					int index = value.indexOf("..//..");
					String desc = null;
					String comment = null;
					if(index>0){
						desc = value.substring(0, index);
						comment = value.substring(index+6);						
					}else{
						if(index==0){
							comment = value.substring(6);							
						}else{
							desc = value;
						}						
					}
					mc.setDesc(desc);
					if(comment!=null){
						// Undoes the escaping that object2xsdDocument applies, turning _r_, _t_
						// and _n_ back into carriage return, tab and newline.
						comment = comment.replaceAll("_r_", "\r");
						comment = comment.replaceAll("_t_", "\t");
						comment = comment.replaceAll("_n_", "\n");
					}					
					mc.setComment(comment);
				}
			} else if (elem.getName().equals("sequence")) {
				addAttributes2Class(elem, mc);
			}
		}
		mc.setNamespace(schema.getTargetNamespace());
		mc.setSchema(schema);
		schema.setMainClass(mc);
	}

	/**
	 * Returns the documentation text, or an empty string when there is none, which callers treat
	 * as no annotation.
	 */
	protected static String getElementDesc(Element annotationElemement) {
		Element elem = annotationElemement
				.element("documentation");
		if (elem != null) {
			return elem.getText();
		} else {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	protected static void addAttributes2Class(Element sequenceElement,
			BaseClass baseClass) {
		for (Iterator<Element> itElem = sequenceElement.elementIterator(); itElem
				.hasNext();) {
			Element elem = itElem.next();
			// Only element children count, and each must carry a name attribute.
			if (elem.getName().equals("element")) {
				Property property = new Property();
				PropertyType pType = new PropertyType();
				property.setName(elem.attribute(Constants.PROPERTY_TYPE_NAME)
						.getValue());
				// A missing or empty maxOccurs is stored as 1, and a missing or empty minOccurs as
				// 0, so both bounds are set after parsing.
				if (elem.attribute("maxOccurs") != null
						&& !"".equals(elem
								.attribute("maxOccurs").getValue())) {
					property.setMaxOccurs(elem.attribute(
							"maxOccurs")
							.getValue());
				} else {
					property
							.setMaxOccurs("1");
				}
				if (elem.attribute("minOccurs") != null
						&& !"".equals(elem
								.attribute("minOccurs").getValue())) {
					property.setMinOccurs(elem.attribute(
							"minOccurs")
							.getValue());
				} else {
					property
							.setMinOccurs("0");
				}
				Element annoElem = elem
						.element("annotation");
				if (annoElem != null) {
					String value = getElementDesc(annoElem);
					if(value != null && value.trim().length()>0){
						int index = value.indexOf("..//..");
						String desc = null;
						String comment = null;
						if(index>0){
							desc = value.substring(0, index);
							comment = value.substring(index+6);						
						}else{
							if(index==0){
								comment = value.substring(6);							
							}else{
								desc = value;
							}						
						}
						// Property.setDesc calls equals on its argument, so a comment-only
						// annotation, which leaves desc null, skips the call.
						if (desc != null) {
							property.setDesc(desc);
						}
						if(comment!=null){
							comment = comment.replaceAll("_r_", "\r");
							comment = comment.replaceAll("_t_", "\t");
							comment = comment.replaceAll("_n_", "\n");
						}
						property.setComment(comment);
					}
				}
				// The type comes from the type attribute, else from ref, else it defaults to
				// xsd:anyType.
				String typeValue = "xsd:anyType";
				if (elem.attribute(Constants.PROPERTY_TYPE_TYPE) != null
						|| elem.attribute("ref") != null) {
					typeValue = elem.attribute(Constants.PROPERTY_TYPE_TYPE) == null ? elem
							.attribute("ref").getValue()
							: elem.attribute(Constants.PROPERTY_TYPE_TYPE)
									.getValue();
				}
				pType.setName(typeValue);

				property.setType(pType);
				// Links property and type both ways, then attaches the property to its class in
				// sequence order.
				pType.setProperty(property);
				property.setParentClass(baseClass);
				baseClass.getProperties().add(property);
			}
		}
	}

	
	public static String object2xsd(Schema schema) {
		Document doc = object2xsdDocument(schema);
		return doc.asXML();
	}
	
	public static Document object2xsdDocument(Schema schema) {
		// Output always uses the xsd: prefix for schema elements, whatever prefix the source file
		// used.
		String prefix = "xsd:";
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement(prefix + "schema");
		root.addAttribute("targetNamespace", schema.getTargetNamespace());

		for (Map.Entry<String, String> ns : schema.getNamspaces().entrySet()) {
			root.additionalNamespaces().add(
					new Namespace(ns.getKey(), ns.getValue()));
		}

		// A reference class whose schema shares this target namespace is written as include; any
		// other is written as import with its namespace.
		for (ReferenceClass rc : schema.getReferenceClasses()) {
			if (rc.getSchema().getTargetNamespace().equals(
					schema.getTargetNamespace())) {
				Element include = root.addElement(prefix + "include");
				include.addAttribute("schemaLocation", rc.getSchemaLocation());
			} else {
				Element imp = root.addElement(prefix + "import");
				imp.addAttribute("schemaLocation", rc.getSchemaLocation());
				imp.addAttribute("namespace", rc.getSchema()
						.getTargetNamespace());
			}
		}

		Element complexType = root.addElement(prefix + "complexType");
		complexType.addAttribute(Constants.PROPERTY_TYPE_NAME, schema
				.getMainClass().getName());
		String desc = schema.getMainClass().getDesc();
		String comment = schema.getMainClass().getComment();
		if (desc == null) {
			desc = "";
		}else{
			desc = desc.trim();
		}
		if (comment == null) {
			comment = "";
		}
		
		// Escapes carriage return, tab and newline so the comment fits inside the single
		// documentation text; reading reverses this.
		comment = comment.replaceAll("\r", "_r_");
		comment = comment.replaceAll("\t", "_t_");
		comment = comment.replaceAll("\n", "_n_");
		// An annotation is written only when desc or comment is non-blank. Example: desc Order
		// with comment a, newline, b gives Order..//..a_n_b; the comment alone gives ..//..a_n_b.
		if((desc != null && desc.trim().length()>0) || (comment!=null && comment.trim().length()>0)){
			String value = null;
			if(desc!=null && desc.trim().length()>0 && comment != null && comment.trim().length()>0){
				value = desc+"..//.."+comment;
			}else{
				if(desc!=null && desc.trim().length()>0){
					value = desc;
				}else{
					value = "..//.."+comment;
				}
			} 			
			addDescElement(complexType,value,prefix);
		}
		// The sequence comes after the annotation, and its elements follow the order of the
		// property list.
		Element sequence = complexType.addElement(prefix + "sequence");

		for (Property p : schema.getMainClass().getProperties()) {
			Element elem = sequence.addElement(prefix + "element");
			elem.addAttribute(Constants.PROPERTY_TYPE_NAME, p.getName());
			elem.addAttribute(Constants.PROPERTY_TYPE_TYPE, p.getType()
					.getName());
			// Occurrence bounds are written only when they are set.
			if (p.getMaxOccurs() != null) {
				elem.addAttribute("maxOccurs", p.getMaxOccurs());
			}
			if (p.getMinOccurs() != null) {
				elem.addAttribute("minOccurs", p.getMinOccurs());
			}
			desc = p.getDesc();
			if(desc == null){
				desc = "";
			}else{
				desc = desc.trim();
			}
			comment = p.getComment();
			if(comment == null){
				comment = "";
			}
			
			comment = comment.replaceAll("\r", "_r_");
			comment = comment.replaceAll("\t", "_t_");
			comment = comment.replaceAll("\n", "_n_");			
			
			if((desc != null && !"".equals(desc)) || (comment!=null && comment.trim().length()>0)){
				String value = null;
				if(desc!=null && desc.trim().length()>0 && comment != null && comment.trim().length()>0){
					value = desc+"..//.."+comment;
				}else{
					if(comment==null || comment.trim().length()==0){
						value = desc;
					}else{
						value = "..//.."+comment;
					}
				} 				
				addDescElement(elem,value,prefix);				
			}
		}

		return document;
	}

	private static void addDescElement(Element parent,String text,String prefix){
		Element annotation = parent.addElement(prefix
				+ "annotation");
		Element documentation = annotation.addElement(prefix
				+ "documentation");
		documentation.setText(text);
	}
	public static void connectPropertyAndReferenceClass(Schema schema) {
		for (Iterator<Property> it = schema.getMainClass().getProperties()
				.iterator(); it.hasNext();) {
			Property property = it.next();
			if (property.getType().getName().equals(schema.getTypeName())
					|| !property.getType().getNamespace().equals(
							schema.getMainClass().getNamespace())
					|| property.getType().getTypeName().equals(
							schema.getMainClass().getName())) {
				continue;
			}
		}
	}

	/**
	 * Pretty-prints the document as UTF-8 to out; an IOException closes the writer and is rethrown
	 * as IllegalStateException.
	 */
	public static void saveXsdFile(OutputStream out, Schema xsd) {
		XMLWriter writer = null;
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(out, format);
			writer.write(ModelUtil.object2xsdDocument(xsd));
			writer.close();
		} catch (IOException e) {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
			throw new IllegalStateException("Could not write schema", e);
		}
	}
}

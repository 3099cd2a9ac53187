/*
 * Converts between a Spring-style beans XML file, its ".dt" design-time companion, and a Composite
 * of Components. Reading goes through xml2Sca: the beans file yields one Component per bean
 * element, then the companion is parsed into the dtinfos list, which fillDesignTimeInfo matches to
 * components by name, so buildDesignTimeInfo has to run before fillDesignTimeInfo. Writing goes
 * the other way: sca2XmlDocument edits the existing beans file in place or, if it cannot be read,
 * builds a new one, and sca2DtXmlDocument writes the companion from each component's design-time
 * info. The constructor's path fixes both files for the life of the instance.
 */
package com.alnerex.designer.sca.assemble.util;

import com.alnerex.designer.sca.assemble.model.BaseImplementation;
import com.alnerex.designer.sca.assemble.model.Component;
import com.alnerex.designer.sca.assemble.model.ComponentDesignTimeInfo;
import com.alnerex.designer.sca.assemble.model.Composite;
import com.alnerex.designer.sca.assemble.model.DesignTimeInfoService;
import com.alnerex.designer.sca.assemble.model.JavaImplementation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ScaModelUtil {
	/**
	 * Directory part of the path including its trailing slash; joined with fileName it opens the
	 * beans file, and with ".dt" appended as well, its companion.
	 */
	private String fileLocation;
	private String compositeTag = "composite";
	private String beanTag = "bean";
	private String implementation = "implementation";
	private String compositeImplementation = this.implementation + "."
			+ this.compositeTag;

	@SuppressWarnings("unused")
	private String target = "target";
	private String fileName;

	/**
	 * Backslashes become slashes and the path splits after the last slash, so
	 * "work\app\orders.xml" gives directory "work/app/" and name "orders.xml"; with no slash,
	 * lastIndexOf gives -1, the directory part is empty and the whole string is the name.
	 */
	public ScaModelUtil(String fileFullLocation) {
		fileFullLocation = fileFullLocation.replace("\\", "/");
		int index = fileFullLocation.lastIndexOf("/");
		this.fileLocation = fileFullLocation.substring(0, index + 1);
		this.fileName = fileFullLocation.substring(index + 1);
	}

	@SuppressWarnings("unused")
	private String getCompositePath() {
		int index = this.fileLocation.indexOf("/src/");
		return this.fileLocation.substring(index + 1);
	}

	public Composite xml2Sca() throws DocumentException {
		Composite composite = new Composite();
		return xml2Sca(composite);
	}

	/**
	 * Reads the beans file and its ".dt" companion. Any failure, including a missing or unreadable
	 * companion file, reaches the caller as a DocumentException.
	 */
	public Composite xml2Sca(Composite composite) throws DocumentException {
		// Returning null from the resolver leaves entity resolution to the parser's default
		// handling.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return null;
			}
		});
		try {
			// keep external entities out of the parsed files
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			File file = new File(this.fileLocation + this.fileName);
			Document document = reader.read(file);
			Element root = document.getRootElement();
			SAXReader saxReader = new SAXReader();
			// The companion file is opened as a raw stream and decoded as UTF-8, and the finally
			// block closes the stream even when parsing fails.
			FileInputStream in = new FileInputStream(this.fileLocation
					+ this.fileName + ".dt");
			Document documentDt;
			try {
				Reader dtReader = new InputStreamReader(in, "utf-8");
				saxReader = new SAXReader();
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentDt = saxReader.read(dtReader);
			} finally {
				in.close();
			}
			Element rootDt = documentDt.getRootElement();
			// File names shorter than 14 characters throw StringIndexOutOfBoundsException, which
			// the catch below hands on as a DocumentException.
			String compositeName = this.fileName.substring(0, this.fileName
					.length() - 14);

			// The composite name is the file name minus its last 14 characters, so a 20-character
			// file name keeps its first 6.
			composite.setName(compositeName);
			buildCompositeChildren(composite, root);
			assembleComponent(composite, root);

			// buildDesignTimeInfo fills dtinfos, which fillDesignTimeInfo then walks; both follow
			// buildCompositeChildren because the matching needs the components already in the
			// composite.
			buildDesignTimeInfo(rootDt);
			fillDesignTimeInfo(composite, rootDt);
		} catch (DocumentException e) {
			throw e;
		} catch (Exception e) {
			throw new DocumentException(e);
		}
		return composite;
	}

	/**
	 * For each named entry, sets the display name, the design-time info (position, type,
	 * interface and description) and the interface on the component with that name, matched
	 * case-insensitively. Entries with no matching component are skipped.
	 */
	protected void fillDesignTimeInfo(Composite composite, Element rootDt) {
		rootDt.elementIterator(this.beanTag);
		// Walks the dtinfos list that buildDesignTimeInfo filled; if nothing was built first,
		// there is nothing to apply.
		for (DesignTimeInfo dtinfo : dtinfos) {
			String compName = dtinfo.getName();
			if (compName == null)
				continue;
			DesignTimeInfoService dts = null;
			dts = composite.getCompositeChild(compName);
			// getCompositeChild delegates to getComponent, so dts and component are the same
			// Component when the name matches; the interface goes both into the new design-time
			// info and onto the component itself.
			Component component = composite.getComponent(compName);
			if (dts != null) {
				dts.setDisplayName(dtinfo.getDiaplayName());
				ComponentDesignTimeInfo info = new ComponentDesignTimeInfo();
				info.x = dtinfo.getX();
				info.y = dtinfo.getY();
				info.setType(dtinfo.getType());
				info.setExtInterface(dtinfo.getExtInterface());
				info.setDescription(dtinfo.getDescription());
				dts.setDesignTimeInfo(info);
				if (component != null) {
					component.setExtInterface(dtinfo.extInterface);
				}
				
			}
		}
	}
	/**
	 * Parsed companion entries for this instance; buildDesignTimeInfo only appends to it and
	 * nothing here clears it.
	 */
	private List<DesignTimeInfo> dtinfos = new ArrayList<DesignTimeInfo>();

	private DesignTimeInfo getDesignTimeInfo(String name) {
		DesignTimeInfo info = null;
		for (DesignTimeInfo dtinfo : dtinfos) {
			if (dtinfo.getName().equals(name)) {
				info = dtinfo;
				break;
			}
		}
		return info;
	}

	/**
	 * Turns each bean element of the companion root into a DesignTimeInfo; name, display-name,
	 * type, interface and the description child's text are optional, but x and y are required
	 * integers.
	 */
	private void buildDesignTimeInfo(Element rootDt) {
		Iterator<Element> eComponents = rootDt.elementIterator(this.beanTag);

		while (eComponents.hasNext()) {
			Element element = eComponents.next();
			DesignTimeInfo info = new DesignTimeInfo();
			if (element.attribute("name") != null) {
				info.name = element.attribute("name").getValue();
			}
			// A missing x or y makes attribute return null and getValue throw
			// NullPointerException, and a non-numeric value throws NumberFormatException; xml2Sca
			// hands either on as a DocumentException.
			info.x = Integer.parseInt(element.attribute("x").getValue());
			info.y = Integer.parseInt(element.attribute("y").getValue());
			if (element.attribute("display-name") != null) {
				info.diaplayName = element.attribute("display-name").getValue();
			}
			if (element.attribute("type") != null) {
				info.type = element.attributeValue("type");
			}
			if (element.attribute("interface") != null) {
				info.extInterface = element.attributeValue("interface");
			}
			if (element.element("description") != null) {
				Element elemDesc = element.element("description");
				info.description = elemDesc.getText();
			}
			dtinfos.add(info);
		}
	}

	@SuppressWarnings("unused")
	private class DesignTimeInfo {
		String name;
		int x;
		int y;
		String diaplayName;
		String type;
		String description;
		String extInterface;

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDiaplayName() {
			return this.diaplayName;
		}

		public void setDiaplayName(String diaplayName) {
			this.diaplayName = diaplayName;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getX() {
			return this.x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return this.y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}
		public String getExtInterface() {
			return extInterface;
		}

		public void setExtInterface(String extInterface) {
			this.extInterface = extInterface;
		}
		
	}

	protected void assembleComponent(Composite composite, Element root)
			throws DocumentException {
		Iterator<Element> eComponents = root.elementIterator(this.beanTag);
		while (eComponents.hasNext()) {
			Element element = eComponents.next();
			Component component = null;
			if (element.attribute("id") != null) {
				component = composite.getComponent(element.attribute("id")
						.getValue());
			}
		}
	}

	/**
	 * Copies targetNamespace and name from the root when present, then records the root's own
	 * namespace and each additional declaration by prefix; a later declaration with a prefix
	 * already seen overwrites its URI in the insertion-ordered map.
	 */
	@SuppressWarnings("unused")
	protected void buildComposite(Composite composite, Element root) {
		if (root.attribute("targetNamespace") != null) {
			composite.setTargetNamespace(root.attribute("targetNamespace")
					.getValue());
		}
		if (root.attribute("name") != null) {
			composite.setName(root.attribute("name").getValue());
		}
		if (root.getNamespace() != null) {
			composite.getNamespaces().put(root.getNamespace().getPrefix(),
					root.getNamespace().getURI());
		}
		Iterator itNs = root.additionalNamespaces().iterator();
		while (itNs.hasNext()) {
			Namespace ns = (Namespace) itNs.next();
			composite.getNamespaces().put(ns.getPrefix(), ns.getURI());
		}
	}

	/**
	 * Components are appended straight to the list from getComponents, bypassing the sorter used
	 * by Composite.addChildren, so they keep document order; each also gets a back-reference to
	 * the composite.
	 */
	protected void buildCompositeChildren(Composite composite, Element root) {
		Iterator<Element> eComponents = root.elementIterator("bean");
		while (eComponents.hasNext()) {
			Element eComponent = eComponents.next();
			Component component = buildComponent(eComponent);
			component.setComposite(composite);
			composite.getComponents().add(component);
		}

		Iterator<Element> eComponents2 = root.elementIterator("bean");
		while (eComponents2.hasNext()) {
			Element element = eComponents2.next();
		}
	}

	/**
	 * The id becomes the component name, and a class attribute always yields a JavaImplementation
	 * holding the class name as its source value. A parent is kept only when it is not blank after
	 * trimming, and absent attributes leave the component as created.
	 */
	protected Component buildComponent(Element eComponent) {
		Component component = new Component();
		if (eComponent.attribute("id") != null) {
			component.setName(eComponent.attribute("id").getValue());
		}
		if (eComponent.attribute("class") != null) {
			String className = eComponent.attribute("class").getValue();
			BaseImplementation bi = null;
			bi = new JavaImplementation();
			bi.setSourceValue(className);
			bi.setComponent(component);
			component.setImplementation(bi);
		}
		if (eComponent.attribute("parent") != null) {
			String parentValue = eComponent.attribute("parent").getValue();
			if ((parentValue != null) && (parentValue.trim().length() > 0)) {
				component.setParent(parentValue);
			}
		}

		return component;
	}

	/**
	 * Any exception is printed and an empty string is returned instead of the XML.
	 */
	public String sca2Xml(Composite composite) {
		try {
			Document document = sca2XmlDocument(composite);
			return document.asXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public Document sca2XmlDocument(Composite composite) {
		// The resolver serves the Spring beans DTD public id from the classpath resource
		// "/spring-beans.dtd", so that DTD is read locally; any other id returns null and falls
		// back to default resolution.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				if ("-//SPRING//DTD BEAN//EN".equals(publicId)) {
					InputStream in = getClass().getResourceAsStream(
							"/spring-beans.dtd");
					return new InputSource(in);
				}
				return null;
			}
		});
		Document document = null;
		try {
			// keep external entities out of the parsed file
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = reader.read(new File(this.fileLocation + this.fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A read failure is only printed and leaves document null, which selects this branch: it
		// writes a beans root with the namespace declarations and a schemaLocation pairing each
		// namespace with its schema, then one bean per component in list order.
		if (document == null) {
			document = DocumentHelper.createDocument();
			document.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					if ("-//SPRING//DTD BEAN//EN".equals(publicId)) {
						InputStream in = getClass().getResourceAsStream(
								"/spring-beans.dtd");
						return new InputSource(in);
					}
					return null;
				}
			});
			Element root = document.addElement("beans");
			root.addAttribute("xmlns",
					"http://www.springframework.org/schema/beans");
			root.addAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			root.addAttribute("xmlns:jaxws",
					"http://cxf.apache.org/jaxws");
			root.addAttribute("xmlns:jaxrs",
					"http://cxf.apache.org/jaxrs");
			StringBuffer uriValue = new StringBuffer();
			uriValue.append("http://www.springframework.org/schema/beans");
			uriValue
					.append(" http://www.springframework.org/schema/beans/spring-beans.xsd");
			uriValue.append(" http://cxf.apache.org/jaxws");
			uriValue.append(" http://cxf.apache.org/schemas/jaxws.xsd");
			uriValue.append(" http://cxf.apache.org/jaxrs");
			uriValue.append(" http://cxf.apache.org/schemas/jaxrs.xsd");
			root.addAttribute("xsi:schemaLocation", uriValue.toString());
			List<Component> components = composite.getComponents();
			for (Component c : components) {
				Element eComponent = root.addElement(this.beanTag);
				// Each component needs an implementation, since its source value becomes the class
				// attribute.
				eComponent.addAttribute("id", c.getName());
				eComponent.addAttribute("class", c.getImplementation()
						.getSourceValue());
				// Only the text after the parent's last dot is written, so "x.y.BaseDao" becomes
				// "BaseDao"; a parent without a dot is written as it is.
				String parent = c.getParent();
				if ((parent != null) && (parent.trim().length() > 0)) {
					int index = parent.trim().lastIndexOf(".");
					if (index >= 0) {
						parent = parent.trim().substring(index + 1);
					}
					eComponent.addAttribute("parent", parent);
				}
			}
		} else {
			// For a file that was read, this branch edits the parsed document in place: it tidies
			// default values, applies deletions and updates by bean id, appends new components and
			// removes server elements.
			Element root = document.getRootElement();
			// drop root attributes that only restate the defaults
			try{
				Attribute attr= root.attribute("default-lazy-init");
				if(attr!=null && "false".equals(attr.getValue())){
					root.remove(attr);
				}
				attr= root.attribute("default-autowire");
				if(attr!=null && "no".equals(attr.getValue())){
					root.remove(attr);
				}
				attr= root.attribute("default-dependency-check");
				if(attr!=null && "none".equals(attr.getValue())){
					root.remove(attr);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			Set delComponentIds = composite.getDeleteComponentIds();
			Map updateComponents = composite.getUpdateComponents();
			Iterator<Element> eComponents = root.elementIterator("bean");
			while (eComponents.hasNext()) {
				Element eComponent = eComponents.next();
				// The lazy-init, autowire and dependency-check attributes are removed from a bean
				// when their value is the literal "default".
				Attribute attr = eComponent.attribute("lazy-init");
				if (attr != null) {
					if ("default".equals(attr.getValue())) {
						eComponent.remove(attr);
					}
				}
				
				attr = eComponent.attribute("autowire");
				if (attr != null) {
					if ("default".equals(attr.getValue())) {
						eComponent.remove(attr);
					}
				}				
				attr = eComponent.attribute("dependency-check");
				if (attr != null) {
					if ("default".equals(attr.getValue())) {
						eComponent.remove(attr);
					}
				}
				String id = null;
				if (eComponent.attribute("id") != null) {
					id = eComponent.attribute("id").getValue();
				}
				// Deletions and updates are keyed by the bean's id attribute; beans without an id
				// are skipped by both.
				if ((id != null) && (delComponentIds.contains(id))) {
					root.remove(eComponent);
				}
				// Each non-blank value from the updated component (parent, abstract, singleton,
				// lazy-init, autowire, init-method) is written onto the bean element; null or
				// blank values are not written.
				if ((id != null) && (updateComponents.keySet().contains(id))) {
					Component component = (Component) updateComponents.get(id);
					String parentValue = component.getParent();
					if ((parentValue != null)
							&& (parentValue.trim().length() > 0)) {
						eComponent.addAttribute("parent", parentValue);
					}
					String abstractValue = component.getAbstractValue();
					if ((abstractValue != null)
							&& (abstractValue.trim().length() > 0)) {
						eComponent.addAttribute("abstract", abstractValue);
					}
					String singletonValue = component.getSingletonValue();
					if ((singletonValue != null)
							&& (singletonValue.trim().length() > 0)) {
						eComponent.addAttribute("singleton", singletonValue);
					}
					String lazyInitValue = component.getLazyInitValue();
					if ((lazyInitValue != null)
							&& (lazyInitValue.trim().length() > 0)) {
						eComponent.addAttribute("lazy-init", lazyInitValue);
					}
					String autowireValue = component.getAutowireValue();
					if ((autowireValue != null)
							&& (autowireValue.trim().length() > 0)) {
						eComponent.addAttribute("autowire", autowireValue);
					}
					String initMethodValue = component.getInitMethodValue();
					if ((initMethodValue != null)
							&& (initMethodValue.trim().length() > 0)) {
						eComponent.addAttribute("init-method", initMethodValue);
					}

					// Under an updated bean, each property with a non-blank name that holds either
					// a ref child with a bean attribute or a value child is removed from the
					// element.
					Iterator<Element> propertyComponents = eComponent
							.elementIterator("property");
					while (propertyComponents.hasNext()) {
						Element subComponent = propertyComponents.next();
						Element refEle = subComponent.element("ref");
						if ((refEle != null)
								&& (refEle.attribute("bean") != null)) {
							String proName = subComponent.attribute("name")
									.getValue();
							if ((proName != null)
									&& (proName.trim().length() > 0)) {
								eComponent.remove(subComponent);
							}
						}
						Element valueEle = subComponent.element("value");
						if (valueEle != null) {
							String proName = subComponent.attribute("name")
									.getValue();
							if ((proName != null)
									&& (proName.trim().length() > 0)) {
								eComponent.remove(subComponent);
							}
						}
					}
				}
			}
			// Components from getNewComponents are appended after the existing beans, with the
			// same class and parent handling as in the fresh branch.
			List<Component> newComponents = composite.getNewComponents();

			for (Component c : newComponents) {
				Element eComponent = root.addElement(this.beanTag);
				eComponent.addAttribute("id", c.getName());
				eComponent.addAttribute("class", c.getImplementation()
						.getSourceValue());
				String parent = c.getParent();
				if ((parent != null) && (parent.trim().length() > 0)) {
					int index = parent.trim().lastIndexOf(".");
					if (index >= 0) {
						parent = parent.substring(index + 1);
					}
					eComponent.addAttribute("parent", parent);
				}
			}
			Namespace ns = new Namespace("jaxws",
					"http://cxf.apache.org/jaxws");
			new QName("server", ns);
			// Any direct child whose local name is "server", compared ignoring case, is removed
			// whatever its namespace prefix.
			Iterator<Element> serverComponents = root.elements().iterator();
			while (serverComponents.hasNext()) {
				Element serverComponent = serverComponents.next();
				String name = serverComponent.getName();
				if ("server".equalsIgnoreCase(name)) {
					root.remove(serverComponent);
				}
			}

		}
		composite.resetComponentsState();
		return document;
	}

	private Namespace getDefaultNamespace(Element root) {
		Namespace ns = null;
		Iterator itns = root.additionalNamespaces().iterator();
		while (itns.hasNext()) {
			Namespace s = (Namespace) itns.next();
			if (s.getPrefix().equals("")) {
				ns = s;
			}
		}
		return ns;
	}

	/**
	 * Strips each xmlns="" followed by one whitespace character from the serialized text, so <bean
	 * xmlns="" name="a"> becomes <bean name="a">.
	 */
	public String sca2DtXml(Composite composite) {
		Document document = sca2DtXmlDocument(composite);
		return document.asXML().replaceAll("xmlns=\"\"\\s", "");
	}

	/**
	 * Writes one bean element per component in list order, using the attribute names that
	 * buildDesignTimeInfo reads back, so an x of 120 is written as "120" and parsed again by
	 * Integer.parseInt. Every component must have design-time info set, since x, y and type are
	 * read without a null check; interface is written only when non-empty and description only
	 * when non-null.
	 */
	public Document sca2DtXmlDocument(Composite composite) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement(this.compositeTag);

		// This local list shadows the dtinfos field, which is left unchanged here.
		List<DesignTimeInfoService> dtinfos = new ArrayList<DesignTimeInfoService>();
		dtinfos.addAll(composite.getComponents());
		for (DesignTimeInfoService c : dtinfos) {
			Element eComponent = root.addElement(this.beanTag);
			eComponent.addAttribute("name", c.getName());
			if (c.getDisplayName() != null) {
				eComponent.addAttribute("display-name", c.getDisplayName());
			}
			eComponent.addAttribute("x", c.getDesignTimeInfo().x + "");
			eComponent.addAttribute("y", c.getDesignTimeInfo().y + "");
			eComponent.addAttribute("type", c.getDesignTimeInfo().getType());
			if(StringUtils.isNotEmpty(c.getDesignTimeInfo().getExtInterface())){
				eComponent.addAttribute("interface", c.getDesignTimeInfo().getExtInterface());
			}
			if(c.getDesignTimeInfo().getDescription()!=null){
				Element e= eComponent.addElement("description");
				e.setText(c.getDesignTimeInfo().getDescription());
			}
		}
		return document;
	}
}

// Stand-in for the platform's Hibernate DAS service (not served by any registry). It keeps the entity
// mapping documents (.ds / .dasconf files: Hibernate mapping documents whose classes are named by
// entity-name), with the program's mapping files of its model classes (*.hbm.xml), and hands the work
// on to Hibernate 3.6 over MariaDB: one session factory over all of them, tables created or updated
// by hbm2ddl. The database settings come from the settings
// file (DataSourceSettings).
package com.gallarel.dasservice;

import com.gallarel.commonservice.data.DataSourceSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FormHibernateDASService implements DASService {

	static final FormHibernateDASService INSTANCE = new FormHibernateDASService();

	private static final String DOCTYPE = "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" "
			+ "\"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">";

	/** Mapping documents by the entity names they map, in the order they came. */
	private static final Map<String, Document> MAPPINGS = new LinkedHashMap<String, Document>();
	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();
	private static Properties settings;
	private static SessionFactory sessionFactory;
	private static Configuration configuration;
	private static boolean dirty = true;
	/** The documents that a session factory left out: Hibernate cannot bind them. */
	private static final Set<Document> LEFT_OUT = new HashSet<Document>();

	/** The type names that the console writes in its documents (the module and content import) and Hibernate does not know, with Hibernate's names. */
	private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

	static {
		TYPE_NAMES.put("Integer", "integer");
		TYPE_NAMES.put("Long", "long");
		TYPE_NAMES.put("number", "big_decimal");
	}

	/** The program's mapping files of its model classes (*.hbm.xml on the class path), as Spring's session factory has them. */
	private static final List<Document> CLASS_MAPPINGS = new ArrayList<Document>();

	static {
		for (String mapping : PlatformEntities.MAPPINGS) {
			addMapping(parse(mapping));
		}
		try {
			Resource[] files = new PathMatchingResourcePatternResolver(FormHibernateDASService.class.getClassLoader())
					.getResources("classpath*:com/**/*.hbm.xml");
			for (Resource file : files) {
				InputStream in = file.getInputStream();
				try {
					for (Document doc : split(read(in))) {
						if (loadable(doc)) {
							CLASS_MAPPINGS.add(doc);
						}
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Document parse(String xml) {
		return read(new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	/** The database settings of the settings file (db.driver, db.url, db.user, db.password, db.dialect). */
	public static Properties getSettings() {
		return DataSourceSettings.load();
	}

	public void addConfigureFile(InputStream in) {
		if (in == null) {
			throw new DASException("no mapping document given", null);
		}
		addMapping(read(in));
	}

	public void addConfigureFile(String path) {
		try {
			InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
			if (in == null && new File(path).exists()) {
				in = new FileInputStream(path);
			}
			if (in == null) {
				throw new DASException("mapping document not found: " + path, null);
			}
			try {
				addConfigureFile(in);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new DASException("unable to read " + path, e);
		}
	}

	/** Adds a mapping document given as bytes (the content of a .ds file). */
	public static void addMapping(byte[] content) {
		addMapping(read(new ByteArrayInputStream(content)));
	}

	/** Parses a .ds document: the DTD is not fetched, the platform's root is turned into a plain Hibernate one and its
	 * tuplizers (of the class and of its composite key) are dropped. */
	static Document read(InputStream in) {
		try {
			SAXReader reader = new SAXReader();
			reader.setValidation(false);
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = reader.read(in);
			Element root = doc.getRootElement();
			root.setName("hibernate-mapping");
			for (Object tuplizer : doc.selectNodes("//tuplizer")) {
				((Element) tuplizer).detach();
			}
			for (Object type : doc.selectNodes("//@type | //type/@name")) {
				Attribute name = (Attribute) type;
				if (TYPE_NAMES.containsKey(name.getValue())) {
					name.setValue(TYPE_NAMES.get(name.getValue()));
				}
			}
			return doc;
		} catch (Exception e) {
			throw new DASException("invalid mapping document", e);
		}
	}

	/** A document per class it maps (the rest of the document stays with the first), so that one class that cannot be had leaves the others in. */
	private static List<Document> split(Document doc) {
		List<Document> docs = new ArrayList<Document>();
		Element root = doc.getRootElement();
		List classes = root.elements("class");
		for (int i = 1; i < classes.size(); i++) {
			Element cls = (Element) classes.get(i);
			root.remove(cls);
			Document one = DocumentHelper.createDocument();
			Element copy = one.addElement(root.getName());
			copy.setAttributes(new ArrayList(root.attributes()));
			copy.add(cls);
			docs.add(one);
		}
		docs.add(0, doc);
		return docs;
	}

	/** Whether the model classes a document names are there. */
	private static boolean loadable(Document doc) {
		for (Iterator it = doc.getRootElement().elements("class").iterator(); it.hasNext();) {
			String name = ((Element) it.next()).attributeValue("name");
			try {
				if (name != null) {
					Class.forName(name, false, FormHibernateDASService.class.getClassLoader());
				}
			} catch (Throwable e) {
				System.out.println("entity mapping left out, its class is missing: " + name);
				return false;
			}
		}
		return true;
	}

	/** The entity and class names a document maps, each followed by ';'. */
	private static String names(Document doc) {
		StringBuilder key = new StringBuilder();
		for (Iterator it = doc.getRootElement().elements().iterator(); it.hasNext();) {
			Element cls = (Element) it.next();
			String name = cls.attributeValue("entity-name");
			if (name == null) {
				name = cls.attributeValue("name");
			}
			if (name != null) {
				key.append(name).append(';');
			}
		}
		return key.toString();
	}

	static synchronized void addMapping(Document doc) {
		StringBuilder key = new StringBuilder(names(doc));
		if (key.length() == 0) {
			key.append("#").append(MAPPINGS.size());
		}
		for (Iterator<String> it = MAPPINGS.keySet().iterator(); it.hasNext();) {
			String old = it.next();
			for (String name : key.toString().split(";")) {
				if (old.indexOf(name + ";") == 0 || old.indexOf(";" + name + ";") >= 0) {
					it.remove();
					break;
				}
			}
		}
		MAPPINGS.put(key.toString(), doc);
		dirty = true;
	}

	/** The session factory is built again on its next use, over all documents added so far. */
	public void instantiate() {
		synchronized (FormHibernateDASService.class) {
			dirty = true;
		}
	}

	/** A Hibernate configuration with this machine's database settings and no mappings. */
	static Configuration newConfiguration() {
		Properties p = getSettings();
		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.connection.driver_class", p.getProperty("db.driver"));
		cfg.setProperty("hibernate.connection.url", p.getProperty("db.url"));
		cfg.setProperty("hibernate.connection.username", p.getProperty("db.user"));
		cfg.setProperty("hibernate.connection.password", p.getProperty("db.password"));
		cfg.setProperty("hibernate.connection.pool_size", "10");
		String dialect = p.getProperty("db.dialect");
		cfg.setProperty("hibernate.dialect", dialect == null || dialect.length() == 0 ? "org.hibernate.dialect.MySQL5InnoDBDialect" : dialect);
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		return cfg;
	}

	/** Adds a .ds document and returns a configuration over it and all the others (its associations may name them)
	 * but those that the session factory left out. */
	public static synchronized Configuration configurationOf(byte[] ds) throws Exception {
		getSessionFactory();
		Document added = read(new ByteArrayInputStream(ds));
		addMapping(added);
		Configuration cfg = newConfiguration();
		for (Document doc : MAPPINGS.values()) {
			if (doc != added && LEFT_OUT.contains(doc)) {
				continue;
			}
			try {
				add(cfg, doc);
			} catch (Exception e) {
				if (doc == added) {
					throw e;
				}
				System.out.println("invalid entity mapping: " + e.getMessage());
			}
		}
		return cfg;
	}

	/** Adds a document checked against Hibernate's DTD; one that the DTD refuses (the designer writes
	 * elements of its own, such as desc) is added unchecked, Hibernate passing over what it does not know. */
	static void add(Configuration cfg, Document doc) throws Exception {
		try {
			cfg.addInputStream(new ByteArrayInputStream((DOCTYPE + doc.getRootElement().asXML()).getBytes("UTF-8")));
		} catch (org.hibernate.InvalidMappingException invalid) {
			cfg.addDocument(new org.dom4j.io.DOMWriter().write(doc));
		}
	}

	/** A configuration over these mapping documents; one that cannot be read is left out. */
	private static Configuration build(List<Document> docs) {
		Configuration cfg = newConfiguration();
		for (Document doc : docs) {
			try {
				add(cfg, doc);
			} catch (Exception ex) {
				System.out.println("invalid entity mapping: " + ex.getMessage());
			}
		}
		return cfg;
	}

	/**
	 * The documents that Hibernate can bind together, found one by one (twice, for documents that
	 * name entities of later ones); the others are reported and left out.
	 */
	private static List<Document> usable(List<Document> docs) {
		List<Document> good = new ArrayList<Document>();
		List<Document> left = new ArrayList<Document>(docs);
		for (int pass = 0; pass < 2; pass++) {
			for (Iterator<Document> it = left.iterator(); it.hasNext();) {
				Document doc = it.next();
				List<Document> trial = new ArrayList<Document>(good);
				trial.add(doc);
				try {
					build(trial).buildMappings();
					good.add(doc);
					it.remove();
				} catch (RuntimeException e) {
					if (pass == 1) {
						LEFT_OUT.add(doc);
						System.out.println("entity mapping left out: " + names(doc) + " " + e.getMessage());
					}
				}
			}
		}
		return good;
	}

	public static synchronized SessionFactory getSessionFactory() {
		if (dirty || sessionFactory == null) {
			List<Document> docs = new ArrayList<Document>(CLASS_MAPPINGS);
			docs.addAll(MAPPINGS.values());
			docs.removeAll(LEFT_OUT);
			Configuration cfg = build(docs);
			SessionFactory built;
			try {
				try {
					built = cfg.buildSessionFactory();
				} catch (RuntimeException refused) {
					System.out.println("the entity mappings are refused, looking for the ones at fault: " + refused.getMessage());
					cfg = build(usable(docs));
					built = cfg.buildSessionFactory();
				}
			} catch (RuntimeException e) {
				if (sessionFactory == null) {
					throw new DASException("the entity mappings are refused: " + e.getMessage(), e);
				}
				// the mappings as they were before keep serving
				System.out.println("the entity mappings are refused, the previous ones stay: " + e.getMessage());
				dirty = false;
				return sessionFactory;
			}
			if (sessionFactory != null) {
				sessionFactory.close();
			}
			sessionFactory = built;
			configuration = cfg;
			dirty = false;
		}
		return sessionFactory;
	}

	/** The configuration the current session factory was built from: it maps every entity added. */
	public Configuration getConfiguration(String entityName) {
		synchronized (FormHibernateDASService.class) {
			getSessionFactory();
			return configuration;
		}
	}

	/** The session of this thread, opened on first use and again after the factory was rebuilt. */
	public Session getSession() {
		SessionFactory sf = getSessionFactory();
		Session s = SESSION.get();
		if (s == null || !s.isOpen() || s.getSessionFactory() != sf) {
			if (s != null && s.isOpen()) {
				s.close();
			}
			s = sf.openSession();
			SESSION.set(s);
		}
		return s;
	}

	public void flush(String dsName) {
		Session s = SESSION.get();
		if (s != null && s.isOpen()) {
			s.flush();
		}
	}

	public void detach(Object entity) {
		Session s = SESSION.get();
		if (s != null && s.isOpen() && entity != null && s.contains(entity)) {
			s.evict(entity);
		}
	}
}

package com.gallarel.form.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.designer.dsc.er.models.ModelReader;
import com.gallarel.form.entity.models.PrimaryKeyGenerator;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.PropertyType;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.entity.models.serialize.Bag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ModelHelperTest {

	private static final String XSD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://office/order\">"
			+ "<xsd:complexType name=\"Order\">"
			+ "<xsd:annotation><xsd:documentation>订单..//..note</xsd:documentation></xsd:annotation>"
			+ "<xsd:sequence>"
			+ "<xsd:element name=\"id\" type=\"xsd:string\" minOccurs=\"1\"/>"
			+ "<xsd:element name=\"amount\" type=\"xsd:double\"/>"
			+ "</xsd:sequence></xsd:complexType></xsd:schema>";

	/** Reading an XSD gives the class, its properties with types and occurrence defaults. */
	@Test
	public void readsXsdIntoXsdClass() throws Exception {
		XsdClass xsd = ModelHelper.xsd2Object(new ByteArrayInputStream(XSD.getBytes("UTF-8")), "/tmp/order.xsd");
		assertEquals("Order", xsd.getName());
		assertEquals("订单", xsd.getDesc());
		assertEquals("http://office/order", xsd.getTargetNamespace());
		assertEquals(2, xsd.getProperties().size());
		Property amount = xsd.getPropertyByPropertyName("amount");
		assertEquals("xsd:double", amount.getType().getName());
		assertEquals("0", amount.getMinOccurs());
		assertEquals("1", amount.getMaxOccurs());
		assertTrue(ModelHelper.object2xsd(xsd).contains("name=\"amount\""));
	}

	/**
	 * A class with one key property is written as a mapping with an id and read back with the key
	 * again among its properties, its generator and the other properties kept.
	 */
	@Test
	public void dsFileRoundTripKeepsSingleKey() throws Exception {
		File file = File.createTempFile("p3model", ".ds");
		XsdClassRootModel root = orderModel(file);
		XsdClass xsd = root.getXsdClasses().get(0);
		xsd.getProperties().add(property("title", "TITLE", "xsd:string", false));

		ModelHelper.storeXsdClassRootModel(root);
		// the stored model itself is left unchanged
		assertEquals(2, xsd.getProperties().size());

		XsdClassRootModel read = ModelHelper.dsFile2XsdRootModel(file.getAbsolutePath(), false);
		XsdClass back = read.getXsdClasses().get(0);
		assertEquals("office.order.Order", back.getFullName());
		assertEquals("T_ORDER", back.getTableName());
		Property key = back.getSimplePk();
		assertNotNull(key);
		assertEquals("ID", key.getColumnName());
		assertEquals(PrimaryKeyGenerator.CLASS_VALUES[0], key.getSimplePkProperty().getGenerator().get_class());
		assertNull(back.getPropertyByPropertyName("title").getSimplePkProperty());
		assertEquals(2, back.getProperties().size());
	}

	/** A store that fails while the model is serialized leaves the file as it was stored before. */
	@Test
	public void failedStoreKeepsStoredFile() throws Exception {
		File file = File.createTempFile("g5model", ".ds");
		XsdClassRootModel root = orderModel(file);
		XsdClass xsd = root.getXsdClasses().get(0);
		ModelHelper.storeXsdClassRootModel(root);

		// a property without a type stops the conversion to the mapping's types
		xsd.getProperties().add(property("title", "TITLE", null, false));
		xsd.getPropertyByPropertyName("title").setType(null);
		try {
			ModelHelper.storeXsdClassRootModel(root);
		} catch (Exception expected) {
		}

		XsdClassRootModel read = ModelHelper.dsFile2XsdRootModel(file.getAbsolutePath(), false);
		assertEquals("T_ORDER", read.getXsdClasses().get(0).getTableName());
	}

	/**
	 * The designer's reader keeps a class's bag and list apart from its self-relationship bag,
	 * which the store writes under its class name.
	 */
	@Test
	public void designerReaderKeepsListsApartFromSelfRelationshipBags() throws Exception {
		File folder = File.createTempFile("h5models", "");
		folder.delete();
		File file = new File(new File(folder, "office"), "order.ds");
		file.getParentFile().mkdirs();
		XsdClassRootModel root = orderModel(file);
		Bag self = new Bag();
		self.setName("orders");
		root.getXsdClasses().get(0).getSelfRelationshipBags().add(self);
		ModelHelper.storeXsdClassRootModel(root);
		String ds = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(ds.replace("</class>", "<bag><name>lines</name></bag><list><name>items</name></list></class>").getBytes("UTF-8"));
		out.close();

		List<XsdClass> read = ModelReader.getDSModelInSubFolders(folder.getAbsolutePath(), new HashMap());
		assertEquals(1, read.size());
		assertEquals(1, read.get(0).getSelfRelationshipBags().size());
		assertEquals("orders", read.get(0).getSelfRelationshipBags().get(0).getName());
	}

	/**
	 * A class's bag, list and self-relationship bag, as the store writes them, are read back into
	 * the same collections, by the file reader and by the stream reader that the entity import uses.
	 */
	@Test
	public void dsFileRoundTripKeepsBagsListsAndSelfRelationshipBags() throws Exception {
		File file = File.createTempFile("h7model", ".ds");
		XsdClassRootModel root = orderModel(file);
		XsdClass xsd = root.getXsdClasses().get(0);
		Bag bag = new Bag();
		bag.setName("lines");
		collection(xsd, "bags").add(bag);
		com.gallarel.form.entity.models.serialize.List list = new com.gallarel.form.entity.models.serialize.List();
		list.setName("items");
		collection(xsd, "lists").add(list);
		Bag self = new Bag();
		self.setName("orders");
		xsd.getSelfRelationshipBags().add(self);
		ModelHelper.storeXsdClassRootModel(root);

		XsdClass[] reads = { ModelHelper.dsFile2XsdRootModel(file.getAbsolutePath(), false).getXsdClasses().get(0),
				ModelHelper.dsFile2XsdRootModel(new java.io.FileInputStream(file), false).getXsdClasses().get(0) };
		for (XsdClass back : reads) {
			assertEquals("lines", ((Bag) collection(back, "bags").get(0)).getName());
			assertEquals("items", ((com.gallarel.form.entity.models.serialize.List) collection(back, "lists").get(0)).getName());
			assertEquals("orders", back.getSelfRelationshipBags().get(0).getName());
			assertEquals(1, back.getSelfRelationshipBags().size());
		}
	}

	/** The class's collection field of that name, which has no getter. */
	private static List collection(XsdClass xsd, String field) throws Exception {
		java.lang.reflect.Field f = XsdClass.class.getDeclaredField(field);
		f.setAccessible(true);
		return (List) f.get(xsd);
	}

	/** A model stored in the file, with the class Order of table T_ORDER and its key id. */
	private static XsdClassRootModel orderModel(File file) {
		file.deleteOnExit();
		XsdClassRootModel root = new XsdClassRootModel();
		root.setFileLocation(file.getAbsolutePath());
		XsdClass xsd = new XsdClass();
		xsd.setName("Order");
		xsd.setNamespace("http://office/order");
		xsd.setTableName("T_ORDER");
		xsd.getProperties().add(property("id", "ID", "xsd:long", true));
		root.getXsdClasses().add(xsd);
		return root;
	}

	private static Property property(String name, String column, String type, boolean key) {
		Property p = new Property();
		p.setName(name);
		p.setColumnName(column);
		p.setType(new PropertyType(type));
		p.setPrimaryKey(key);
		return p;
	}
}

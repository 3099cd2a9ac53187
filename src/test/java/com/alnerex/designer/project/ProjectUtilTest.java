/*
 * JUnit tests that write XML into temporary files and folders, then read them back through
 * ProjectUtil and the composite model to check what gets built. write creates a temporary file
 * holding the given text as UTF-8. composite reuses a temporary file name as a folder so that each
 * composite and its design-time companion sit alone. The files made are marked for deletion when
 * the JVM exits.
 */
package com.alnerex.designer.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.IBaseInfoModel;
import com.alnerex.designer.project.model.ObjectDefinition;
import com.alnerex.designer.sca.assemble.model.Component;
import com.alnerex.designer.sca.assemble.model.Composite;
import com.alnerex.designer.sca.assemble.util.ScaModelUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.dom4j.DocumentException;
import org.junit.Test;

public class ProjectUtilTest {

	private static File write(String text) throws Exception {
		File f = File.createTempFile("project", ".xml");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** A composite file "order_composite.xml" of these beans in a folder of its own, with this design-time companion unless null. */
	private static String composite(String beans, String dt) throws Exception {
		// A temporary file is created only to reserve a unique name; deleting it and calling
		// mkdirs turns that name into a folder.
		File folder = write("");
		folder.delete();
		folder.mkdirs();
		folder.deleteOnExit();
		File file = new File(folder, "order_composite.xml");
		// The beans are written to a temporary file first, then moved to the fixed name
		// order_composite.xml in the new folder.
		write(beans).renameTo(file);
		file.deleteOnExit();
		if (dt != null) {
			// The design-time companion is the composite's file name with .dt appended, in the
			// same folder.
			File dtFile = new File(folder, "order_composite.xml.dt");
			write(dt).renameTo(dtFile);
			dtFile.deleteOnExit();
		}
		return file.getPath();
	}

	@Test
	public void objectDefinitionReadsTypeNameNamespaceAndDocumentation() throws Exception {
		File xsd = write("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:orders'>"
				+ "<xsd:complexType name='Order'><xsd:annotation><xsd:documentation>An order</xsd:documentation>"
				+ "</xsd:annotation></xsd:complexType></xsd:schema>");
		ObjectDefinition def = ProjectUtil.buildObjectDefinition(xsd.getPath());
		assertEquals("Order", def.getName());
		assertEquals("urn:orders", def.getTargetNamespace());
		// The schema's documentation text serves as the display name.
		assertEquals("An order", def.getDisplayName());
		assertEquals(xsd.getPath(), def.getFullPath());
	}

	/** The objects node of a component lists the object definitions in the component's folder. */
	@Test
	public void objectsOfAComponentAreReadFromItsFolder() throws Exception {
		// As in composite(), a freed temporary file name becomes the folder, and mkdirs on the
		// child folder creates it as well.
		final File compositeFolder = write("");
		compositeFolder.delete();
		File objectFolder = new File(compositeFolder, "order");
		objectFolder.mkdirs();
		File xsd = new File(objectFolder, "OrderBO.xsd");
		write("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'><xsd:complexType name='OrderBO'/></xsd:schema>").renameTo(xsd);
		objectFolder.deleteOnExit();
		xsd.deleteOnExit();
		Composite composite = new Composite();
		// Overriding getFullFilePath points the composite at the temporary folder; the component
		// named Order is expected to find its objects in the folder order.
		composite.setCompositeInfo(new CompositeInfo(null) {
			public String getFullFilePath() {
				return compositeFolder.getPath();
			}
		});
		Component component = new Component();
		component.setName("Order");
		component.setComposite(composite);
		IBaseInfoModel[] objects = component.getObjectsDefinition().getChildren();
		assertEquals(1, objects.length);
		assertEquals("OrderBO", objects[0].getName());
	}

	@Test
	public void malformedInterfaceFileGivesNull() throws Exception {
		// An unclosed root element cannot be parsed, and buildInterfaceDefinition is expected to
		// return null rather than throw.
		assertNull(ProjectUtil.buildInterfaceDefinition(write("<wsdl:definitions").getPath()));
	}

	@Test(expected = DocumentException.class)
	public void compositeWhoseDesignTimeFileIsMissingIsNotBuilt() throws Exception {
		// With no .dt file beside it, building the composite must throw DocumentException.
		ProjectUtil.buildComposite(composite("<beans><bean id='orderService' class='a.OrderServiceImpl'/></beans>", null));
	}

	/** A composite read and its design-time file written again keep each component's place, type and description. */
	@Test
	public void designTimeFileWrittenFromAReadCompositeKeepsItsComponents() throws Exception {
		String bean = "<bean name=\"orderService\" display-name=\"Orders\" x=\"40\" y=\"60\" type=\"spring\"><description>Takes orders</description></bean>";
		String path = composite("<beans><bean id='orderService' class='a.OrderServiceImpl'/></beans>", "<composite>" + bean + "</composite>");
		// The composite is built from both files and its design-time XML is written again; the
		// original bean element must appear in it verbatim, attributes in the same order.
		String dt = new ScaModelUtil(path).sca2DtXml(ProjectUtil.buildComposite(path));
		assertTrue(dt, dt.contains(bean));
	}
}

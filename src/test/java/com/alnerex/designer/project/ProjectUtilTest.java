package com.alnerex.designer.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnerex.designer.project.model.ObjectDefinition;

import java.io.File;
import java.io.FileOutputStream;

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

	@Test
	public void objectDefinitionReadsTypeNameNamespaceAndDocumentation() throws Exception {
		File xsd = write("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:orders'>"
				+ "<xsd:complexType name='Order'><xsd:annotation><xsd:documentation>An order</xsd:documentation>"
				+ "</xsd:annotation></xsd:complexType></xsd:schema>");
		ObjectDefinition def = ProjectUtil.buildObjectDefinition(xsd.getPath());
		assertEquals("Order", def.getName());
		assertEquals("urn:orders", def.getTargetNamespace());
		assertEquals("An order", def.getDisplayName());
		assertEquals(xsd.getPath(), def.getFullPath());
	}

	@Test
	public void malformedInterfaceFileGivesNull() throws Exception {
		assertNull(ProjectUtil.buildInterfaceDefinition(write("<wsdl:definitions").getPath()));
	}
}

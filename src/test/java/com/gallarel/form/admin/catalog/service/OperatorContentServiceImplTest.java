/*
 * Feeds one property element to parseUploadEntityXml under a properties root whose type attribute
 * picks how much of it is read back. For entityObject the mid, column, type, length and flags are
 * expected. For queryObject the name is kept and the length stays null.
 */
package com.gallarel.form.admin.catalog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * Importing catalog content: the entity property file of a module is read back into properties.
 */
public class OperatorContentServiceImplTest {
	/**
	 * As the assertions expect, the text "abc" in type comes back as 1, isKey's "TRUE" reads as
	 * true and isCol's "1" reads as false.
	 */
	private static final String PROPS = "<property mid=\"title\"><name>Title</name><colName>C_TITLE</colName>"
			+ "<type>abc</type><length>200</length><uiType>3</uiType><isKey>TRUE</isKey><isCol>1</isCol></property>";

	/**
	 * The type argument becomes the root's type attribute, which selects the branch of the parse.
	 */
	private List<EntityProperty> parse(String type) throws Exception {
		return new OperatorContentServiceImpl().parseUploadEntityXml(
				DocumentHelper.parseText("<properties type=\"" + type + "\">" + PROPS + "</properties>"));
	}

	@Test
	public void entityObjectPropertiesKeepSizesAndFlags() throws Exception {
		EntityProperty p = parse("entityObject").get(0);
		assertEquals("title", p.getMid());
		assertEquals("C_TITLE", p.getColName());
		assertEquals(Integer.valueOf(1), p.getType());
		assertEquals(Integer.valueOf(200), p.getLength());
		assertTrue(p.getIsKey());
		assertEquals(false, p.getIsCol());
	}

	@Test
	public void queryObjectPropertiesKeepOnlyNameAndColumn() throws Exception {
		EntityProperty p = parse("queryObject").get(0);
		assertEquals("Title", p.getName());
		assertNull(p.getLength());
	}
}

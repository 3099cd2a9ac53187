/*
 * Converts an EntityInfo and a list of EntityProperty into an XsdClass with EntityHelper, and
 * checks how the key properties shape the id. One key gives a simple id whose generator carries
 * the key strategy, two keys give a composite id, and keys without a type still convert. The
 * helpers entity and prop build the inputs with fixed names and a column type of 1.
 */
package com.gallarel.form.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.entity.models.XsdClass;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EntityHelperTest {

	/** One key with the "sequence" strategy gives an id whose generator names the sequence. */
	@Test
	public void singleKeyGetsGeneratorWithSequence() throws Exception {
		EntityInfo info = entity("sequence");
		// The sequence name becomes the name of the generator's param.
		info.setSequenceName("SEQ_ORDER");
		List props = new ArrayList();
		props.add(prop("id", "M_ID", true));
		props.add(prop("title", "M_TITLE", false));

		XsdClass xsd = new EntityHelper().convertXsdClass(info, props, false);

		assertEquals("http://office/order", xsd.getTargetNamespace());
		assertEquals("M_ID", xsd.getId().getColumnName());
		assertEquals("sequence", xsd.getId().getGenerator().get_class());
		assertEquals("SEQ_ORDER", xsd.getId().getGenerator().getParam().getName());
		assertTrue(xsd.getPropertyByPropertyName("id").isPrimaryKey());
		// The key property stays in the property list beside title, so there are two.
		assertEquals(2, xsd.getProperties().size());
	}

	/** Two keys make a composite id and no generator. */
	@Test
	public void twoKeysMakeCompositeId() throws Exception {
		List props = new ArrayList();
		props.add(prop("a", "M_A", true));
		props.add(prop("b", "M_B", true));

		XsdClass xsd = new EntityHelper().convertXsdClass(entity("assigned"), props, false);

		// With two keys there is no simple primary key, and both keys go to the composite id list.
		assertNull(xsd.getSimplePk());
		assertEquals(2, xsd.getCompositeId().getList().size());
	}

	/** A key whose type is not set converts, single or composite, its type left without a name. */
	@Test
	public void keysWithoutTypeAreConverted() throws Exception {
		List props = new ArrayList();
		props.add(prop("a", "M_A", true));
		((EntityProperty) props.get(0)).setType(null);

		// A single untyped key still converts, and its type object has a null name rather than
		// failing.
		XsdClass single = new EntityHelper().convertXsdClass(entity("assigned"), props, false);
		assertNull(single.getPropertyByPropertyName("a").getType().getName());

		// Adding a second key to the same list turns the same input into a composite id, whose
		// first entry keeps the null type name.
		props.add(prop("b", "M_B", true));
		XsdClass composite = new EntityHelper().convertXsdClass(entity("assigned"), props, true);
		assertNull(composite.getCompositeId().getList().get(0).getType().getName());
	}

	/**
	 * Sets the full class name that the namespace is derived from, together with the mid and the
	 * key strategy.
	 */
	private static EntityInfo entity(String strategy) {
		EntityInfo info = new EntityInfo();
		info.setEntity("office.order.Order");
		info.setMid("Order");
		info.setKeyStrategy(strategy);
		return info;
	}

	/**
	 * Every prop is a column of type 1, and key decides whether it counts toward the id.
	 */
	private static EntityProperty prop(String mid, String col, boolean key) {
		EntityProperty p = new EntityProperty();
		p.setMid(mid);
		p.setColName(col);
		p.setType(1);
		p.setIsKey(key);
		p.setIsCol(true);
		return p;
	}
}

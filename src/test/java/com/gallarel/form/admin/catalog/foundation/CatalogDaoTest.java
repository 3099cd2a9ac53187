package com.gallarel.form.admin.catalog.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.AdminDb;
import com.gallarel.form.api.MFormContext;

import java.util.List;

import org.junit.Test;

/**
 * The console's catalog tree: components are appended under their parent in index order, and a
 * name may not repeat among siblings of the same type.
 */
public class CatalogDaoTest {
	private final CatalogDao dao = AdminDb.dao(new CatalogDao());

	private static CatalogInfo form(String parent, String name) {
		CatalogInfo c = new CatalogInfo();
		c.setParentUuid(parent);
		c.setName(name);
		c.setMid(parent + "_" + name);
		c.setType(14);
		c.setTenantId(MFormContext.getTenantId());
		return c;
	}

	@Test
	public void componentsAreAppendedInIndexOrderAndNamesCheckedAmongSiblings() {
		final String parent = "p8module_" + System.nanoTime();
		final List[] children = new List[1];
		final boolean[] repeat = new boolean[2];
		AdminDb.inTx(new Runnable() {
			public void run() {
				dao.addComponent(form(parent, "second"), parent);
				dao.addComponent(form(parent, "first"), parent);
			}
		});
		AdminDb.inTx(new Runnable() {
			public void run() {
				children[0] = dao.getSubCatalog(parent);
				repeat[0] = dao.validateNameIsRepeat(form(parent, "first"));
				repeat[1] = dao.validateNameIsRepeat(form(parent, "third"));
			}
		});
		assertEquals(2, children[0].size());
		assertEquals("second", ((CatalogInfo) children[0].get(0)).getName());
		assertEquals(1, ((CatalogInfo) children[0].get(1)).getIndex());
		assertTrue(repeat[0]);
		assertFalse(repeat[1]);
	}
}

/*
 * Checks the catalog DAO against the test database in three transactions. The first saves a module
 * row and adds two form components under it. The second reads the children back and asks whether
 * two names repeat. The third deletes the module even if a step failed. Results leave the
 * anonymous Runnables through one-element arrays and are asserted only after that cleanup, so a
 * failed check still leaves no rows behind.
 */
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
	/**
	 * Bound to the one session factory that AdminDb builds and shares.
	 */
	private final CatalogDao dao = AdminDb.dao(new CatalogDao());

	private static CatalogInfo form(String parent, String name) {
		CatalogInfo c = new CatalogInfo();
		c.setParentUuid(parent);
		c.setName(name);
		// The mid joins parent and name, so the module, with a null parent, gets a mid starting
		// with "null_".
		c.setMid(parent + "_" + name);
		c.setType(14);
		c.setTenantId(MFormContext.getTenantId());
		return c;
	}

	@Test
	public void componentsAreAppendedInIndexOrderAndNamesCheckedAmongSiblings() {
		final String[] parent = new String[1];
		final List[] children = new List[1];
		final boolean[] repeat = new boolean[2];
		AdminDb.inTx(new Runnable() {
			public void run() {
				// The nanoTime suffix keeps the module's name unique from run to run.
				CatalogInfo module = form(null, "p8module_" + System.nanoTime());
				module.setType(2);
				dao.getSession().save(module);
				parent[0] = module.getUuid();
				// "second" is added before "first", and the assertions expect it first with the
				// later one at index 1, so children come back in the order they were added, not by
				// name.
				dao.addComponent(form(parent[0], "second"), parent[0]);
				dao.addComponent(form(parent[0], "first"), parent[0]);
			}
		});
		try {
			AdminDb.inTx(new Runnable() {
				public void run() {
					children[0] = dao.getSubCatalog(parent[0]);
					repeat[0] = dao.validateNameIsRepeat(form(parent[0], "first"));
					repeat[1] = dao.validateNameIsRepeat(form(parent[0], "third"));
				}
			});
		} finally {
			AdminDb.inTx(new Runnable() {
				public void run() {
					dao.deleteCatalog(parent[0]);
				}
			});
		}
		assertEquals(2, children[0].size());
		assertEquals("second", ((CatalogInfo) children[0].get(0)).getName());
		assertEquals(1, ((CatalogInfo) children[0].get(1)).getIndex());
		assertTrue(repeat[0]);
		assertFalse(repeat[1]);
	}
}

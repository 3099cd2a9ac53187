/*
 * Saves two references of one form that share a value but differ in type. A second transaction
 * then finds them by value and entity type and deletes them by form id. AdminDb.dao gives the DAO
 * its database access, and inTx runs each block in a transaction.
 */
package com.gallarel.form.admin.refactor.foundation;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.admin.common.foundation.AdminDb;
import com.gallarel.form.admin.refactor.model.FormRefInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The refactoring references of a form, kept in MariaDB through the console's mapping.
 */
public class FormRefInfoDaoTest {
	private final FormRefInfoDao dao = AdminDb.dao(new FormRefInfoDao());

	private static FormRefInfo ref(String formId, String value, int type) {
		FormRefInfo ref = new FormRefInfo();
		ref.setFormId(formId);
		ref.setFormUuid(formId + "-uuid");
		ref.setRefValue(value);
		ref.setRefType(type);
		return ref;
	}

	@Test
	public void savedReferencesAreFoundByValueAndTypeAndDeletedByForm() {
		final String form = "p8test_" + System.nanoTime();
		AdminDb.inTx(new Runnable() {
			public void run() {
				dao.saveBatch(Arrays.asList(ref(form, form + "_tbl", FormRefInfo.ENTITY_REF_TYPE),
						ref(form, form + "_tbl", FormRefInfo.FORM_REF_TYPE)));
			}
		});
		// The found lists leave the anonymous class through an array, since it can only capture
		// final variables. Finding one entry shows the type filter, and an empty second list shows
		// the delete took effect within the same transaction.
		final List[] found = new List[2];
		AdminDb.inTx(new Runnable() {
			public void run() {
				found[0] = dao.getRefsByValueAndType(form + "_tbl", FormRefInfo.ENTITY_REF_TYPE);
				dao.deleteByFormId(form);
				found[1] = dao.getRefsByValueAndType(form + "_tbl", FormRefInfo.ENTITY_REF_TYPE);
			}
		});
		assertEquals(1, found[0].size());
		assertEquals(form + "-uuid", ((FormRefInfo) found[0].get(0)).getFormUuid());
		assertEquals(0, found[1].size());
	}
}

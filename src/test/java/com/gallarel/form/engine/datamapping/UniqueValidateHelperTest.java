/*
 * Checks UniqueValidateHelper on a list variable with a two-field union key. It uses an SDO type
 * defined on the fly, and swaps in an empty Spring context that is put back in finally.
 */
package com.gallarel.form.engine.datamapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.tuscany.sdo.util.SDOUtil;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * The sub-table's unique check: rows are told apart by the values of all the unique fields.
 */
public class UniqueValidateHelperTest {

	@Test
	public void subRowsWhoseFieldsDifferAreUniqueEvenWhenTheirJoinedTextIsEqual() throws Exception {
		// The current context is kept so that the finally block can restore it after the empty one
		// has been used.
		ApplicationContext before = MFormContext.getApplicationContext();
		MFormContext.setApplicationContext(new StaticApplicationContext());
		try {
			HelperContext sdo = SDOUtil.createHelperContext();
			// Defines the type Row, with string fields a and b in namespace g8, so that row() can
			// create instances of it.
			sdo.getXSDHelper().define("<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='g8'><complexType name='Row'>"
					+ "<sequence><element name='a' type='string'/><element name='b' type='string'/></sequence></complexType></schema>");
			FormVariable rows = new FormVariable();
			rows.setId("rows");
			rows.setType("List");
			FormModel model = new FormModel();
			model.setFormVariables(Collections.singletonList(rows));
			// The union key names the fields a and b of the list variable rows, so uniqueness is
			// judged on the pair.
			model.setUnionPK("[rows.a],[rows.b]");
			Map data = new HashMap();
			// The rows ab|c and a|bc join to the same text abc but differ field by field, so no
			// duplicate is reported, which the helper signals with an empty string.
			data.put("rows", Arrays.asList(row(sdo, "ab", "c"), row(sdo, "a", "bc")));
			assertEquals("", new UniqueValidateHelper().validateUniqueWithParam(model, data, null));
			// Two rows a|bc match on both fields, so a non-empty message comes back.
			data.put("rows", Arrays.asList(row(sdo, "a", "bc"), row(sdo, "a", "bc")));
			assertNotEquals("", new UniqueValidateHelper().validateUniqueWithParam(model, data, null));
		} finally {
			// the tests after this one in the same run use the program's context again
			MFormContext.setApplicationContext(before);
		}
	}

	/**
	 * Creates a Row from the helper context that the schema was defined in; another context would
	 * not know the type g8 Row.
	 */
	private static DataObject row(HelperContext sdo, String a, String b) {
		DataObject row = sdo.getDataFactory().create("g8", "Row");
		row.set("a", a);
		row.set("b", b);
		return row;
	}
}

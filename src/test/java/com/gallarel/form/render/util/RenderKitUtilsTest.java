/*
 * Checks the static helpers that renderers use to read sizes and positions from a component's
 * style attribute, to turn select values into labels or a JSON map, and to make ids and strings
 * fit for generated script.
 */
package com.gallarel.form.render.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallarel.form.model.component.basic.InputText;

import java.util.Arrays;
import java.util.List;

import javax.matrix.faces.model.MSelectItem;

import org.junit.Test;

public class RenderKitUtilsTest {

	@Test
	public void styleValuesAndSizes() {
		InputText text = new InputText();
		// The style keys are matched regardless of case, so Width is found when asking for width,
		// and spaces after the semicolons are allowed.
		text.getAttributes().put("style", "position:absolute; Width: 120px;left:10px;top:20px");
		assertEquals("120px", RenderKitUtils.getComponentStyleAttr(text, "width"));
		assertNull(RenderKitUtils.getComponentStyleAttr(text, "height"));
		// A pixel size loses its unit and becomes a bare number, while a percentage is kept as a
		// quoted string.
		assertEquals("120", RenderKitUtils.convertSizeValue("120px"));
		assertEquals("'100%'", RenderKitUtils.convertSizeValue("100%"));
		assertEquals(",width:120", RenderKitUtils.getFormItemSize(text, "width"));
		// Only left and top are rendered, each with a leading comma; position and width are left
		// out.
		assertEquals(",left:10,top:20", RenderKitUtils.renderComponentPositionProperty(text));
	}

	@Test
	public void selectedValuesShowTheirLabels() {
		List<MSelectItem> items = Arrays.asList(new MSelectItem("1", "one"), new MSelectItem("2", "two"));
		// A value with no matching item, here 3, is shown as itself.
		assertEquals("one;two;3", RenderKitUtils.convertToTextString(new String[] { "1", "2", "3" }, items, ";"));
		assertEquals("{\"1\":\"one\",\"2\":\"two\"}", RenderKitUtils.convertItemsToValueMap(items));
	}

	@Test
	public void scriptIdsAndEscapes() {
		assertEquals("form0_name_1", RenderKitUtils.getMatrixComponentID("form0:name-1"));
		assertEquals("a\\\"b\\'c\\n", RenderKitUtils.convertSpecialCharacter("a\"b'c\n"));
		assertEquals(true, RenderKitUtils.checkCondition(" "));
		assertEquals(false, RenderKitUtils.checkCondition("1 > 2"));
	}
}

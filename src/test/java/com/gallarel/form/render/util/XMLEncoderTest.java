/*
 * Checks that XMLEncoder escapes the five XML special characters and escapes an existing entity
 * again, so decoding restores the script exactly, and that decode passes plain text and null
 * through.
 */
package com.gallarel.form.render.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XMLEncoderTest {

	@Test
	public void definitionTextRoundTrips() {
		String script = "if(a<b && c>\"d\"){x='&amp;';}";
		String encoded = XMLEncoder.encode(script);
		assertEquals("if(a&lt;b &amp;&amp; c&gt;&quot;d&quot;){x=&apos;&amp;amp;&apos;;}", encoded);
		assertEquals(script, XMLEncoder.decode(encoded));
		assertEquals("plain text", XMLEncoder.decode("plain text"));
		assertNull(XMLEncoder.decode(null));
	}
}

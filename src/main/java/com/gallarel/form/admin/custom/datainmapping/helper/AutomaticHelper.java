/*
 * Loads key/value pairs from the classpath file context_constant.xml into Automatic objects. The
 * file is parsed with dom4j, and each Item child of the root becomes one Automatic. A missing or
 * empty key or value attribute leaves that field unset, but the entry is still added, so the list
 * has one element per Item in document order. The stream is closed whether parsing succeeds or
 * not.
 */
package com.gallarel.form.admin.custom.datainmapping.helper;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.datainmapping.model.Automatic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AutomaticHelper {

	public AutomaticHelper() {
	}

	private String xPression;

	public String getXPression() {
		return xPression;
	}

	public List<Automatic> parse() throws IOException, MFFoundationException {
		// Resolved through the thread's context class loader; a missing resource gives null, which
		// is why the finally block checks before closing.
		InputStream in = ClassUtils.getResourceAsStream("context_constant.xml");
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			document = saxReader.read(in);
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures are rethrown as IOException with the original cause attached.
			throw new IOException(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}

		Element rootEle = document.getRootElement();
		List<Automatic> data = new ArrayList<Automatic>();
		List elements = rootEle.elements(Contents.ITEM);
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			Automatic am = new Automatic();
			String key = element.attributeValue("key");
			String value = element.attributeValue("value");
			// An absent or empty attribute skips the setter, leaving the Automatic's default for
			// that field.
			if (key != null && !key.isEmpty() && key.length() > 0) {
				am.setKey(key);
			}
			if (value != null && !value.isEmpty() && value.length() > 0) {
				am.setValue(value);
			}
			data.add(am);
		}
		return data;
	}
}

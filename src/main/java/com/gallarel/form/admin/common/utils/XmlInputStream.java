/*
 * Wraps another stream and forwards only the single-byte read. Bulk reads fall back to
 * InputStream's byte-by-byte defaults, and close leaves the wrapped stream open.
 */
package com.gallarel.form.admin.common.utils;

import java.io.IOException;
import java.io.InputStream;

public class XmlInputStream extends java.io.InputStream {

	InputStream inputStream = null;

	public XmlInputStream(InputStream is) {
		this.inputStream = is;
	}

	@Override
	public int read() throws IOException {
		return inputStream.read();
	}
}

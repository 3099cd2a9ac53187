/*
 * Collects debug text per session. Entries are appended to a StringResponseWriter2 stored under
 * the MATRIX_DEBUG_INFO session attribute, which is created on first use, and getContent reads
 * that text back. Every logging method returns at once while isLogEnable is false. initWriter
 * replaces the buffer with an empty one, and clearLogInfo removes it, so the next write starts a
 * new buffer.
 */
package com.gallarel.form.api;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.core.util.StringPrintWriter;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.renderkit.html_basic.StringResponseWriter2;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class MDebugger {

	/**
	 * Reuses the session's writer, or stores a new one, so every call in the same session appends
	 * to one buffer.
	 */
	private static StringResponseWriter2 getWriter() {
		StringResponseWriter2 writer = (StringResponseWriter2) SessionContextHolder.getSession()
				.getAttribute(FormConstants.MATRIX_DEBUG_INFO);

		if (writer == null) {
			writer = new StringResponseWriter2();

			SessionContextHolder.getSession().setAttribute(FormConstants.MATRIX_DEBUG_INFO, writer);
		}

		return writer;
	}

	public static String getContent() {
		StringResponseWriter2 writer = getWriter();

		return writer.getContent();
	}

	public static void initWriter() {
		StringResponseWriter2 writer = new StringResponseWriter2();

		SessionContextHolder.getSession().setAttribute(FormConstants.MATRIX_DEBUG_INFO, writer);
	}

	public static void debug(String info) {
		if (!MDebugger.isLogEnable()) {
			return;
		}

		StringResponseWriter2 writer = getWriter();

		try {
			Timestamp curTime = new Timestamp(System.currentTimeMillis());

			// Each entry starts with a tab and a newline, then the level, then the timestamp with
			// no space before it, then ": " and the message.
			writer.write("\t\nDEBUG" + curTime + ": " + info);
		} catch (IOException e) {
			// If the write fails, the stack trace goes to standard error and the entry is lost.
			e.printStackTrace();
		}
	}

	public static void info(String info) {
		if (!MDebugger.isLogEnable()) {
			return;
		}

		StringResponseWriter2 writer = getWriter();

		try {
			Timestamp curTime = new Timestamp(System.currentTimeMillis());

			writer.write("\t\nINFO" + curTime + ": " + info);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void error(String info) {
		if (!MDebugger.isLogEnable()) {
			return;
		}

		StringResponseWriter2 writer = getWriter();

		try {
			Timestamp curTime = new Timestamp(System.currentTimeMillis());

			writer.write("\t\nERROR" + curTime + ": " + info);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void logException(Throwable th) {
		if (!MDebugger.isLogEnable()) {
			return;
		}

		// Writes the stack trace as an ERROR entry. error checks isLogEnable again.
		MDebugger.error(getStackTrace(th));
	}

	private static String getStackTrace(Throwable th) {
		// StringPrintWriter collects the printStackTrace output so it can be returned as a String.
		StringPrintWriter w = new StringPrintWriter();

		th.printStackTrace(w);

		return w.getString();
	}

	/** As the settings say (userDebugEnable of matrix-form.xml): when off, every logging method writes nothing. */
	public static boolean isLogEnable() {
		return MFormContext.getFormProperties().isUserDebugEnable();
	}

	public static void clearLogInfo() {
		// After the attribute is set to null, getWriter finds no writer and creates an empty one
		// on its next call.
		SessionContextHolder.getSession().setAttribute(
				FormConstants.MATRIX_DEBUG_INFO, null);
	}

	/**
	 * Writes one entry without a level, timestamp or leading newline. For an SDO DataObject the
	 * entry lists each property's name and type, for example "{  property
	 * name=title,type=String,value=abc}". A List is written only as "java.util.List", and any
	 * other object is written with toString.
	 */
	public static void outputInterDataLog(Object dataObject) {
		if (!MDebugger.isLogEnable()) {
			return;
		}

		if (dataObject == null) {
			return;
		}

		StringBuffer logInfo = new StringBuffer();

		if (dataObject instanceof DataObject) {
			logInfo.append("{");

			List properties = ((DataObject) dataObject).getType()
					.getProperties();

			Iterator iter = properties.iterator();

			while (iter.hasNext()) {
				Property property = (Property) iter.next();

				String typeName = property.getType().getName();

				logInfo.append("  property name=");
				logInfo.append(property.getName());
				logInfo.append(",type=");
				logInfo.append(property.getType().getName());

				// Values are left out for properties whose type name is "object" or "list",
				// compared ignoring case.
				if (!typeName.equalsIgnoreCase("object")) {
					if (!typeName.equalsIgnoreCase("list")) {
						logInfo.append(",value=");

						Object value = ((DataObject) dataObject).get(property);
						logInfo.append(value);
					}
				}
			}

			logInfo.append("}");
		} else if (dataObject instanceof java.util.List) {
			logInfo.append("java.util.List");
		} else {
			logInfo.append(dataObject.toString());
		}

		try {
			// Here a write failure is ignored without any output.
			MDebugger.getWriter().write(logInfo.toString());
		} catch (IOException e) {
		}
	}
}

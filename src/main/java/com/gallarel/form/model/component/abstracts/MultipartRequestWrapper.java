/*
 * Parses a multipart request once, in the constructor, and splits its parts into text form fields,
 * gathered as string arrays by field name, and uploaded files, kept by field name. The parameter
 * getters answer from the parsed fields first and fall back to the wrapped request, so
 * query-string parameters stay visible. getParameterMap merges both sources, and a parsed field
 * wins when a name appears in both. isMultipart lets a caller test the content type before
 * building the wrapper.
 */
package com.gallarel.form.model.component.abstracts;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart (file upload) request: the form fields are read as request parameters and the
 * uploaded files are kept as FileItems by field name.
 */
public class MultipartRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * The LinkedHashMap keeps upload order, and a second file under the same field name replaces
	 * the first, so only the last file for each field is kept.
	 */
	private final Map<String, FileItem> fileItems = new LinkedHashMap<String, FileItem>();

	private final Map<String, String[]> parameters = new HashMap<String, String[]>();

	public MultipartRequestWrapper(HttpServletRequest request) throws FileUploadException {
		super(request);
		// Field text is decoded with the request's character encoding, or UTF-8 when none is set;
		// an unsupported encoding falls back to the item's default decoding in the catch below.
		String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
		Map<String, List<String>> values = new HashMap<String, List<String>>();
		// parseRequest reads the request body, so the parts are available only through this
		// wrapper afterwards.
		List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
		for (FileItem item : items) {
			if (item.isFormField()) {
				// Repeated fields add to one list in arrival order; two "tag" parts "a" and "b"
				// give getParameterValues("tag") = {"a","b"}.
				List<String> list = values.get(item.getFieldName());
				if (list == null) {
					list = new ArrayList<String>();
					values.put(item.getFieldName(), list);
				}
				try {
					list.add(item.getString(encoding));
				} catch (UnsupportedEncodingException e) {
					list.add(item.getString());
				}
			} else {
				fileItems.put(item.getFieldName(), item);
			}
		}
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			parameters.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
	}

	public static boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	/** The uploaded files by field name. */
	public Map getFileItems() {
		// Returns the live map, so a caller's changes also show through getFileItem.
		return fileItems;
	}

	public FileItem getFileItem(String fieldName) {
		return fileItems.get(fieldName);
	}

	@Override
	public String getParameter(String name) {
		String[] v = parameters.get(name);
		// Each list is created together with its first value, so a parsed entry holds at least one
		// value.
		if (v != null)
			return v.length > 0 ? v[0] : null;
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] v = parameters.get(name);
		return v != null ? v : super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// The wrapped map is copied and then overlaid: with "id" in both the query string and a
		// form field, the form field's values are returned.
		Map<String, String[]> map = new HashMap<String, String[]>(super.getParameterMap());
		map.putAll(parameters);
		return map;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}

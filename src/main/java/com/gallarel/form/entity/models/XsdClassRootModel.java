/*
 * Holds the root of a mapping model: a list of XsdClass entries plus references, XSD paths, and
 * naming, schema and package settings, which XStream writes as the root element with each class
 * and reference as a repeated element. Classes are added through addChild, which turns away a
 * class whose name matches an existing one when case is ignored. Lookups by name, full name or
 * description use the same case-insensitive scan and return the first match. Fields marked
 * XStreamOmitField, such as the name, display name, data source names and file location, live only
 * in memory and are not written or read back.
 */
package com.gallarel.form.entity.models;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * When XStream processes annotations, the root element is written as hibernate-mapping1.
 */
@XStreamAlias("hibernate-mapping1")
public class XsdClassRootModel extends AbstractBaseModel implements Serializable {

	/**
	 * Kept as the string "false" rather than a boolean; it has no XStreamOmitField, so it is
	 * written out with the model.
	 */
	private String autoFlag="false";
	
	public String getAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(String autoFlag) {
		this.autoFlag = autoFlag;
	}

	public XsdClassRootModel() {
		xsdClasses = new ArrayList<XsdClass>();
		xsdPaths = new ArrayList<String>();
	}

	@XStreamOmitField
	private String name;

	@XStreamOmitField
	private String displayName;

	@XStreamOmitField
	private String datasourceName;

	@XStreamOmitField
	private String oldDatasourceName;

	/**
	 * Written as one class element per entry, with no wrapping element around the list.
	 */
	@XStreamImplicit(itemFieldName = "class")
	private List<XsdClass> xsdClasses = new ArrayList<XsdClass>();

	/**
	 * Likewise written as repeated reference elements directly under the root.
	 */
	@XStreamImplicit(itemFieldName = "reference")
	private List<XsdClassReference> references = new ArrayList<XsdClassReference>();

	@XStreamOmitField
	private String fileLocation;

	private List<String> xsdPaths = new ArrayList<String>();

	@XStreamOmitField
	private boolean enableXsdName = false;
	@XStreamOmitField
	private boolean enableXsdColumnName = false;
	@XStreamOmitField
	private boolean enableXsdDisplayName = false;
	@XStreamOmitField
	private boolean enableXsdAllPropertyName = false;

	private String schema;

	private String catalog;

	/**
	 * Unlike the four omitted flags above, this one is saved with the model.
	 */
	private boolean enableXsdTypeName = false;

	private String packageName;

	private String description;

	public static final String P_MODE = "p_mode";
	public static final String P_CHILDREN = "p_children";
	public static final String PROPERTY_DISPLAY = "property_display";
	public static final String PROPERTY_DISPLAY2 = "property_display2";

	public void init() {
	}

	public List<XsdClass> getXsdClasses() {
		if (xsdClasses == null) {
			xsdClasses = new ArrayList<XsdClass>();
		}
		return xsdClasses;
	}

	public void setXsdClasses(List<XsdClass> xsdClasses) {
		this.xsdClasses = xsdClasses;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public List<String> getXsdPaths() {
		// When the field is null, a fresh empty list is returned without being stored, so items
		// added to it are not kept.
		if (xsdPaths == null) {
			return new ArrayList<String>();
		}
		return xsdPaths;
	}

	public void setXsdPaths(Object buildXsdPaths) {

	}

	/**
	 * Adds the given element as a child.
	 */
	public void addChild(XsdClass model) {
		// Duplicates are found through getXsdClassByName, which ignores case: if a class named
		// Order is present, adding one named ORDER leaves the list unchanged.
		if (getXsdClassByName(model.getName()) == null) {
			xsdClasses.add(model);
		}
	}

	/**
	 * Removes the given element as a child.
	 */
	public void removeChild(XsdClass model) {
		xsdClasses.remove(model);
	}

	public List getChildren() {
		return xsdClasses;
	}

	public Object getEditableValue() {
		return null;
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value) {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public XsdClass getXsdClassByName(String xsdName) {
		// Returns the first class whose name equals xsdName when case is ignored; a null xsdName
		// matches nothing and yields null.
		for (XsdClass xsd : getXsdClasses()) {
			if (xsd.name.equalsIgnoreCase(xsdName)) {
				return xsd;
			}
		}
		return null;
	}

	public XsdClass getXsdClassByFullName(String xsdFullName) {
		for (XsdClass xsd : xsdClasses) {
			if (xsd.fullName.equalsIgnoreCase(xsdFullName)) {
				return xsd;
			}
		}
		return null;
	}

	public XsdClass getXsdClassByDesc(String xsdDesc) {
		for (XsdClass xsd : xsdClasses) {
			if (xsd.desc.equalsIgnoreCase(xsdDesc)) {
				return xsd;
			}
		}
		return null;
	}

	/**
	 * Builds a new list in the same order as xsdClasses, so changing it does not change the model.
	 */
	public List<String> getXsdClassNames() {
		ArrayList<String> result = new ArrayList<String>();
		for (XsdClass xsd : xsdClasses) {
			result.add(xsd.getName());
		}
		return result;
	}

	public boolean isEnableXsdTypeName() {
		return enableXsdTypeName;
	}

	public void setEnableXsdTypeName(boolean enableXsdTypeName) {
		this.enableXsdTypeName = enableXsdTypeName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	public String getOldDatasourceName() {
		return oldDatasourceName;
	}

	public void setOldDatasourceName(String oldDatasourceName) {
		this.oldDatasourceName = oldDatasourceName;
	}
}

/*
 * Models one component of a composite. It derives Java file, package and folder names from its own
 * name, and holds its implementation, its design-time info and a lazily created ObjectsDefinition
 * for its XSD objects. Most derived names join the composite's class path with the lowercased or
 * capitalized component name, so getComposite must be non-null before they are called. Equality is
 * defined by the component name together with its composite's name. String settings such as
 * abstract, singleton and init method are stored as given, with no parsing here.
 */
package com.alnerex.designer.sca.assemble.model;

import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.InterfaceDefinition;
import com.alnerex.designer.project.model.ObjectsDefinition;
import com.alnerex.designer.sca.assemble.common.Constants;

import org.dom4j.DocumentException;

public class Component extends BaseComponent implements DesignTimeInfoService {
	
	/**
	 * Free-text description of the component, separate from the description inside
	 * ComponentDesignTimeInfo and from the display name.
	 */
	private String desc;
	
    private static final long serialVersionUID = -1114090123985705476L;

    public boolean isAppointType(final String type) {
        if (type == null) {
            return false;
        }
        // Requires design-time info to be set. A null type returns false before that info is read.
        if (type.equals(this.getDesignTimeInfo().getType())) {
            return true;
        }
        return false;
    }

    public String getParent() {
        return this.parent;
    }

    public void setParent(final String parent) {
        this.parent = parent;
    }

    public Composite getComposite() {
        return this.composite;
    }

    public void setComposite(final Composite composite) {
        this.composite = composite;
    }

    public BaseImplementation getImplementation() {
        return this.implementation;
    }

    public void setImplementation(final BaseImplementation implementation) {
        this.implementation = implementation;
    }

    private BaseImplementation implementation;

    private Composite composite;

    private String parent;

    public String getObjectFolderName() {
        // The lowercased name is the folder that ObjectsDefinition scans for .xsd files.
        return this.getLowerName();
    }

    public String getJavaFileName() {
        return this.getCapitalizedName()
                + Constants.COMPONENT_JAVA_SUFFIX;
    }

    public String getJavaImplFileName() {
        return this.getCapitalizedName()
                + Constants.COMPONENT_JAVAIMPL_SUFFIX;
    }

    @Override
    public boolean equals(final Object obj) {
        // The type check comes first, so null gives false. The identity check then lets a
        // component with a null name equal itself, while two different instances with null names
        // never compare equal.
        if (!(obj instanceof Component)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        final Component c = (Component) obj;
        if (c.getName() == null || this.getName() == null) {
            return false;
        }
        // Both components need a composite with a non-null name for this comparison.
        if (c.name.equals(this.name)
                && c.getComposite().getName().equals(this.getComposite().getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name only. This stays consistent with equals, since equal components share a
        // name.
        return this.name == null ? 0 : this.name.hashCode();
    }

    @Override
    protected void addIncludeName() {
        super.addIncludeName();
    }

    public String getEditorId() {
        return "";
    }

    public static String getNameForSelfSerivceName(final String serviceName) {
        return null;
    }

    public String getDetailDisplay() {
        return null;
    }

    private ComponentDesignTimeInfo designTimeInfo;

    @Override
    public ComponentDesignTimeInfo getDesignTimeInfo() {
        return this.designTimeInfo;
    }

    @Override
    public void setDesignTimeInfo(final ComponentDesignTimeInfo designTimeInfo) {
        this.designTimeInfo = designTimeInfo;
    }

    public Object [] loadInteraceAndObjects() {
        return null;
    }

    transient InterfaceDefinition interfaceDefinition = null;
    private transient ObjectsDefinition od = null;
    /**
     * These hold the same values as ObjectsDefinition.OBJECT_PATH_SUFFIX and
     * Constants.COMPONENT_JAVAIMPL_SUFFIX; getJavaImplFileName reads the Constants one.
     */
    public static final String OBJECT_FOLDER_SUFFIX = "object";
    public static final String COMPONENT_JAVAIMPL_SUFFIX = "Impl.java";

    public synchronized ObjectsDefinition getObjectsDefinition()
            throws DocumentException {
        // Built once and cached; synchronized, so concurrent callers share one instance. The field
        // is transient, so it is rebuilt on the next call after deserialization. Children are not
        // loaded here, only on the definition's first non-lazy getChildren.
        if (this.od == null) {
            final CompositeInfo compInfo = this.getComposite().getCompositeInfo();
            this.od = new ObjectsDefinition(compInfo, this);
            this.od.setComponent(this);
            final String objectFolderName = this.getObjectFolderName();
            this.od.setName(objectFolderName);
            this.od.setDisplayName(ObjectsDefinition.OBJECTS_DISPLAYNAME);
        }
        return this.od;
    }

    /**
     * Package-private flags with package-private accessors, reachable only from this package.
     */
    boolean interfaceFlag = false;
    boolean objectFlage = false;

    void setInterfaceFlag(final boolean flag) {
        this.interfaceFlag = flag;
    }

    boolean getInterfaceFlag() {
        return this.interfaceFlag;
    }

    boolean isObjectFlage() {
        return this.objectFlage;
    }

    void setObjectFlage(final boolean objectFlage) {
        this.objectFlage = objectFlage;
    }

    public boolean isDataServiceComponent() {
        return false;
    }

    public String getPackageNamespace() {
        return "http://" + this.getLocationNamespace();
    }

    public String getLocationNamespace() {
        return null;
    }

    public String getPackageName() {
        // With composite class path a.b and name OrderFlow, this gives a.b.orderflow.
        // getQualifyName then gives a.b.orderflow.OrderFlow, and getClassPath adds .java.
        return this.getComposite().getClassPath()
                + "."
                + this.getLowerName();
    }

    public String getFullPackageName() {
        return this.getComposite().getFullClassPath()
                + "."
                + this.getLowerName();
    }

    @Override
    public String getClassPath() {
        return this.getQualifyName()
                + Constants.COMPONENT_JAVA_SUFFIX;
    }
    
    public String getFullClassPath() {
        return this.getFullQualifyName()
                + Constants.COMPONENT_JAVA_SUFFIX;
    }

    public String getFullQualifyName() {
        return this.getFullPackageName()
                + "."
                + this.getCapitalizedName();
    }
    
    // Folder path of the component's package, derived from its qualified name.
    public String getCurrentPath(){
        String path = getFullQualifyName();
        // replaceAll takes a regex, so the dot sits in a character class to match literally. For
        // x.y.orderflow.OrderFlow the path becomes x/y/orderflow/OrderFlow, and cutting the last
        // segment leaves x/y/orderflow. A path with no slash gives index -1, and substring then
        // throws.
        path = path.replaceAll("[.]", "/");
        int index = path.lastIndexOf("/");
        path = path.substring(0,index);
        return path;
    }
    

    public String getQualifyName() {
        return this.getPackageName()
                + "."
                + this.getCapitalizedName();
    }

    private String extInterface;

    public String getExtInterface() {
        return this.extInterface;
    }

    public void setExtInterface(final String extInterface) {
        this.extInterface = extInterface;
    }

    public boolean isExtInterface() {
        // Whitespace-only values count as absent.
        if (this.extInterface != null && this.extInterface.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Kept as strings, separate from the boolean autowire inherited from BaseComponent; setting
     * one does not change the other.
     */
    private String abstractValue;
    private String singletonValue;
    private String lazyInitValue;
    private String autowireValue;
    private String initMethodValue;

    public String getAbstractValue() {
        return this.abstractValue;
    }

    public void setAbstractValue(final String abstractValue) {
        this.abstractValue = abstractValue;
    }

    public String getSingletonValue() {
        return this.singletonValue;
    }

    public void setSingletonValue(final String singletonValue) {
        this.singletonValue = singletonValue;
    }

    public String getLazyInitValue() {
        return this.lazyInitValue;
    }

    public void setLazyInitValue(final String lazyInitValue) {
        this.lazyInitValue = lazyInitValue;
    }

    public String getAutowireValue() {
        return this.autowireValue;
    }

    public void setAutowireValue(final String autowireValue) {
        this.autowireValue = autowireValue;
    }

    public String getInitMethodValue() {
        return this.initMethodValue;
    }

    public void setInitMethodValue(final String initMethodValue) {
        this.initMethodValue = initMethodValue;
    }

    private String parentCls;

    public String getParentCls() {
        return this.parentCls;
    }

    public void setParentCls(final String parentCls) {
        this.parentCls = parentCls;
    }

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
    
    
}

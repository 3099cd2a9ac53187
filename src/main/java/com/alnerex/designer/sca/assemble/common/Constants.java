/*
 * Shared string keys for the assembly model: type names for interfaces, implementations, bindings
 * and components, plus fixed name prefixes, property-change event names, action ids, file suffixes
 * and folder names. Fields declared in an interface are implicitly public, static and final, so
 * callers and implementers read these as compile-time constants.
 */
package com.alnerex.designer.sca.assemble.common;

public interface Constants {
    /**
     * The value "java" is shared by interface, implementation and component types, so a bare
     * string cannot tell these kinds apart. Compare against the constant of the kind being
     * checked.
     */
    public static String INTERFACE_TYPE_JAVA = "java";
    public static String INTERFACE_TYPE_WSDL = "wsdl";

    public static String FIXED_SERVICE_PREFIX = "m_js_";
    public static String FIXED_PARTERNNAME_PREFIX = "m_m_";
    public static String REFERENCE_COMPOSITE_NAMESPACE_QNAME = "m";

    public static String FIXED_REFERENCE_COMPONENT_PREFIX = "m_rc_";
    public static String FIXED_COMPONENT_REFERENCE_PREFIX = "m_cr_";

    public static String IMPLEMENTATION_TYPE_JAVA = "java";
    public static String IMPLEMENTATION_TYPE_COMPOSITE = "composite";
    /**
     * Each implementation type has a matching source key. BaseImplementation.createImplementation
     * accepts only IMPLEMENTATION_TYPE_JAVA and throws for the composite and bpel types.
     */
    public static String IMPLEMENTATION_SOURCE_KEY_COMPOSITE = "name";
    public static String IMPLEMENTATION_SOURCE_KEY_JAVA = "class";
    public static String IMPLEMENTATION_TYPE_BPEL = "bpel";
    public static String IMPLEMENTATION_SOURCE_KEY_BPEL = "process";

    /**
     * Both interface kinds use the same key, "interface".
     */
    public static String INTERFACE_URI_KEY_JAVA = "interface";
    public static String INTERFACE_URI_KEY_WSDL = "interface";

    public static String BINDING_TYPE_JMS = "jms";
    public static String BINDING_TYPE_WS = "ws";
    
    /**
     * This value contains a space and differs from BINDING_TYPE_WS, so the two never compare
     * equal.
     */
    public static String BINGING_TYPE_WEBSERVICE = "web service";

    public static String COMPONENT_TYPE_JAVA = "java";
    public static String COMPONENT_TYPE_SERVICE = "service";
    public static String COMPONENT_TYPE_REFERENCE = "reference";

    public static String COMPONENT_TYPE_HUMAN = "human";
    public static String COMPONENT_TYPE_DATASERVICE = "data service";
    public static String COMPONENT_TYPE_INTEGRATION = "integration";
    public static String COMPONENT_TYPE_LOGIC = "logic";

    /**
     * Property-change names are full phrases; some end with a period and some do not. Listeners
     * must match them through these constants, not through retyped literals.
     */
    public static String PROPERTY_CHANGE_COMPONENT_ABSTRACT = "component abstract changed.";
    public static String PROPERTY_CHANGE_COMPONENT_INITMETHOD = "component initMethod changed.";
    public static String PROPERTY_CHANGE_COMPONENT_AUTOWIRE = "component autowire changed.";
    public static String PROPERTY_CHANGE_COMPONENT_LAZYINIT = "component lazyInit changed.";
    public static String PROPERTY_CHANGE_COMPONENT_SINGLETON = "component singleton changed.";
    public static String PROPERTY_CHANGE_COMPONENT_DISPLAY_NAME = "component display name changed.";

    public static String PROPERTY_CHANGE_COMPOSITE_TARGETNAMESPACE = "composite target namespace changed.";

    public static String PROPERTY_CHANGE_SERVICE_DISPLAY_NAME = "service display name changed";

    public static String ACTION_ID_GENJAVA = "generate java interface and implementation";
    public static int DESC_TEXTAREA_HEIGHT = 60;

    public static String PROPERTY_CHANGE_COMPONENT_PROPERTIES = "component properties changes.";

    public static String PROPERTY_CHANGE_SERVICE_BINDING_TYPE = "service binding type changed";
    public static String PROPERTY_CHANGE_WSBINDING_URI = "ws binding uri change";
    public static String PROPERTY_CHANGE_WSBINDING_TYPE = "ws binding type change";

    public static String PROPERTY_CHANGE_JMSBINDING_INITFACTORY = "jms binding initial factory changed.";
    public static String PROPERTY_CHANGE_JMSBINDING_JNDIURL = "jms binding jndi url changed";
    public static String PROPERTY_CHANGE_JMSBINDING_CONNFACTORY_NAME = "jms binding conn factory name";

    public static String PROPERTY_CHANGE_JMSBINDING_DEST_NAME = "jms binding destination name changed.";
    public static String PROPERTY_CHANGE_JMSBINDING_DEST_TYPE = "jms binding destination type changed.";

    public static String PROPERTY_CHANGE_JMSBINDING_HEADER_TYPE = "jms binding header type changed";
    public static String PROPERTY_CHANGE_JMSBINDING_HEADER_CORRID = "jms binding header corrid changed";
    public static String PROPERTY_CHANGE_JMSBINDING_HEADER_DELIVERY = "jms binding header delivery type changed";

    public static String PROPERTY_CHANGE_JMSBINDING_HEADER_TIMELIVE = "jms binding header time to live changed.";
    public static String PROPERTY_CHANGE_JMSBINDING_HEADER_PRIORITY = "jms binding header priority changed.";
    public static String PROPERTY_CHANGE_REFERENCE_DISPLAY_NAME = "reference display name changed.";

    public static String PROPERTY_CHANGE_SERVICE_POLICYSETS = "policy sets changed";
    public static String ACTION_ID_PUBLISHSERVICE = "Public service";
    public static String ACTION_ID_DELETEService = "delete service";
    public static String SUFFIX_SERVICE = "Service";
    /**
     * These two action ids have two spaces between words, so hand-typed text with one space will
     * not match.
     */
    public static String ACTION_ID_OPENIMPL = "open  implement";
    public static String ACTION_ID_OPENFACE = "open  interface";
    
    public static String INTEGRATION_SUFFIX = ".bpel";
    public static String HUMAN_SUFFIX = ".hbpel";
    public static String POLICYSET_SUFFIX = ".xml";
    /**
     * ObjectsDefinition.initChildren compares file names against the literal ".xsd", which equals
     * this value.
     */
    public static String XSD_SUFFIX = ".xsd";
    public static String LOGIC_SUFFIX = ".lbpel";
    
    public static String COMPOSITE_SUFFIX = "_composite.xml";
    /**
     * Built from COMPOSITE_SUFFIX, so its value is "_composite.xml.dt".
     */
    public static String COMPOSITE_DT_SUFFIX = COMPOSITE_SUFFIX+".dt";
    public static String COMPONENT_DS_SUFFIX = ".ds";
    
    /**
     * Component builds its Java file names from these: a component named orderFlow gives
     * OrderFlow.java and OrderFlowImpl.java.
     */
    public static String COMPONENT_JAVA_SUFFIX = ".java";
    public static String COMPONENT_JAVAIMPL_SUFFIX = "Impl.java";
    
    public static String FLOWCHARTPLUGIN_ID = "com.alnerex.ui";
    
    /**
     * Folder names. FIXED_JAVA_FOLDER has the same value, "java", as the type constants above.
     */
    public static String FIXED_PAGEBEAN_FOLDER = "backbean";
    public static String FIXED_PAGEFLOW_FOLDER = "pageflow";
    public static String FIXED_JAVA_FOLDER = "java";
   
}

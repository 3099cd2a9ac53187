/*
 * Holds shared string constants for the expression layer: namespace URIs for the function
 * prefixes, the expression language identifier, yes and no attribute values, element and attribute
 * names of process definitions, and standard XML URIs. Every member is a public static final
 * String, so the compiler copies each value into any class that reads it, and a changed value only
 * reaches classes that are rebuilt.
 */
package com.gallarel.form.expr;

/**
 * 公式BPWS Namespace
 */
public class BPELConstants {

    //~ Static fields/initializers =====================================================================================

    public static final String M_NAMESPACE_URI =
        "http://www.matrix-endpoints.com/2004/06/bpel/extensions/";

    /**
     * AbstractExecutor.resolvePrefixToNamespace returns this URI for both the "bpws" prefix and
     * the "bpel" prefix, so two prefixes share one namespace.
     */
    public static final String BPWS_NAMESPACE_URI = "http://schemas.xmlsoap.org/ws/2003/03/business-process/";
	/**
	 * These five URIs are what resolvePrefixToNamespace returns for the prefixes "workflow",
	 * "org", "tools", "db" and "date"; any other prefix resolves to null. A new function namespace
	 * therefore needs both a constant here and a branch there.
	 */
	public static final String WORKFLOW_NAMESPACE_URI = "http://www.huachuangpower.com/workflow";
	public static final String ORG_NAMESPACE_URI = "http://www.huachuangpower.com/org";
	public static final String TOOLS_NAMESPACE_URI = "http://www.huachuangpower.com/tools";
	public static final String DB_NAMESPACE_URI = "http://www.huachuangpower.com/db";
	public static final String DATE_NAMESPACE_URI = "http://www.huachuangpower.com/date";    
    /**
     * Holds the same string as W3C_XML_SCHEMA further down; the two are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final String DEFAULT_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";

    public static final String EXPRESSION_LANGUAGE = "xpath1.0";

    /**
     * Lowercase literal values for boolean-style attributes; a case-sensitive equals check will
     * not match other spellings such as "Yes".
     */
    public static final String ATTR_NO = "no";
	
	public static final String ATTR_YES = "yes";
	
	//
	// Tag names
	//
	public static final String TAG_ASSIGN = "assign";
	
	/**
	 * Holds the same "onMessage" string as TAG_ON_MESSAGE further down, so either name gives an
	 * equal value.
	 */
	public static final String TAG_ONMESSAGE = "onMessage"; 
	
	public static final String TAG_EMPTY = "empty";
	
	public static final String TAG_FLOW = "flow";
	
	public static final String TAG_INVOKE = "invoke";
	
	public static final String TAG_PICK = "pick";
	
	public static final String TAG_REPLY = "reply";
	public static final String TAG_RECEIVE = "receive";
	
	public static final String TAG_SEQUENCE = "sequence";
	
	public static final String TAG_IF = "if";
	
	public static final String TAG_TERMINATE = "terminate";
	
	public static final String TAG_THROW = "throw";
	
	public static final String TAG_RETHROW = "rethrow";
	
	public static final String TAG_WAIT = "wait";
	
	public static final String TAG_WHILE = "while";
	public static final String TAG_VALIDATE = "validate";
	
	public static final String TAG_FOREACH = "forEach";
	
	/**
	 * Tag names from here through "notification" sit next to the standard activity names.
	 */
	public static final String TAG_HUMANTASK = "humanTask";
	
	public static final String TAG_COMPETITION = "competition";
	public static final String TAG_SUBPROCESS = "subProcess";
	public static final String TAG_INNERPROCESS = "innerProcess";
	public static final String TAG_NOTIFICATION = "notification";
	
	public static final String TAG_EXIT = "exit";

	/**
	 * Unlike the other tag names this one begins with an uppercase letter, so it does not equal
	 * "javaSnippet" under a case-sensitive comparison.
	 */
	public static final String TAG_JAVASNIPPET = "JavaSnippet";

	public static final String TAG_PROCESS = "process";
	public static final String TAG_TARGET_NAMESPACE = "targetNamespace";
	public static final String TAG_QUERY_LANGUAGE = "queryLanguage";
	public static final String TAG_EXPRESSION_LANGUAGE = "expressionLanguage";
	public static final String TAG_SUPPRESS_JOIN_FAILURE = "suppressJoinFailure";
	public static final String TAG_ENABLE_INSTANCE_COMPENSATION = "enableInstanceCompensation";
	public static final String TAG_ABSTRACT_PROCESS = "abstractProcess";
	
	public static final String TAG_PARTNER_LINK = "partnerLink";
	public static final String TAG_PARTNER_LINK_TYPE = "partnerLinkType";
	public static final String TAG_MY_ROLE = "myRole";
	public static final String TAG_PARTNER_ROLE = "partnerRole";
	public static final String TAG_PARTNERS = "partners";
	public static final String TAG_PARTNER = "partner";
	
	public static final String TAG_VARIABLE = "variable";
	public static final String TAG_MESSAGE_TYPE = "messageType";
	public static final String TAG_TYPE = "type";
	public static final String TAG_ELEMENT = "element";
	
	public static final String TAG_CORRELATION = "correlation";
	public static final String TAG_CORRELATIONS = "correlations";
	public static final String TAG_CORRELATION_SETS = "correlationSets";
	public static final String TAG_CORRELATION_SET = "correlationSet";
	
	public static final String TAG_FAULT_HANDLERS = "faultHandlers";
	public static final String TAG_EVENT_HANDLERS = "eventHandlers";
	public static final String TAG_VARIABLES = "variables";
	public static final String TAG_PARTNER_LINKS = "partnerLinks";
	public static final String TAG_PROPERTIES = "properties";
	
	/**
	 * Same value as TAG_ONMESSAGE above; changing only one of them makes the two names give
	 * different strings.
	 */
	public static final String TAG_ON_MESSAGE = "onMessage";
	public static final String TAG_ON_EVENT = "onEvent";
	public static final String TAG_ON_ALARM = "onAlarm";
	public static final String TAG_FAULT_VARIABLE = "faultVariable";
	public static final String TAG_FAULT_NAME = "faultName";
	
	public static final String TAG_MODEL_VERSION = "modelVersion";

	public static final String TAG_SET = "set";
	
	public static final String TAG_INITIATE = "initiate";
	public static final String TAG_PATTERN = "pattern";
	
	public static final String TAG_CREATE_INSTANCE = "createInstance";

	public static final String TAG_VARIABLE_ACCESS_SERIALIZABLE = "variableAccessSerializable";
	
	public static final String TAG_CATCH = "catch";
	public static final String TAG_CATCH_ALL = "catchAll";
	public static final String TAG_COMPENSATION_HANDLER = "compensationHandler";
	
	public static final String TAG_INPUT_VARIABLE = "inputVariable";
	public static final String TAG_OUTPUT_VARIABLE = "outputVariable";
	
	public static final String TAG_CASE = "case";
	public static final String TAG_OTHERWISE = "otherwise";
	public static final String TAG_CONDITION = "condition";
   	public static final String TAG_FOR = "for";
   	public static final String TAG_UNTIL = "until";
   	
  	/**
  	 * Names used with the forEach construct for its counter variable, parallel flag, and start and
  	 * final counter values.
  	 */
  	public static final String TAG_FOREACH_COUNTERNAME = "counterName";
  	public static final String TAG_FOREACH_PARALLEL = "parallel";
  	public static final String TAG_FOREACH_STARTCOUNTER = "startCounterValue";
  	public static final String TAG_FOREACH_FINALCOUNTER = "finalCounterValue";
	
 	public static final String TAG_LINK_NAME = "linkName";
	public static final String TAG_COPY = "copy";
	public static final String TAG_TARGET = "target";
	public static final String TAG_SOURCE = "source";
	public static final String TAG_TRANSITION_CONDITION = "transitionCondition";
	public static final String TAG_FROM = "from";
	public static final String TAG_TO = "to";
	
	//
	// Further tag and attribute names
	//
	public static final String TAG_PART = "part";
	public static final String TAG_QUERY = "query";
	public static final String TAG_ENDPOINT_REFERENCE = "endpointReference";    
	public static final String TAG_PROPERTY = "property";
	public static final String TAG_EXPRESSION = "expression";
	public static final String TAG_OPAQUE = "opaque";
	public static final String TAG_SCOPE = "scope";

	public static final String TAG_JOIN_CONDITION = "joinCondition";
	/**
	 * Same "suppressJoinFailure" string as TAG_SUPPRESS_JOIN_FAILURE above; the two names are
	 * interchangeable only while both values stay equal.
	 */
	public static final String TAG_SUPPRESS_FAILURE = "suppressJoinFailure";
	
	public static final String TAG_NAME = "name";
	public static final String TAG_COMPENSATE = "compensate";
	
	/**
	 * Compensation variants that sit alongside the plain TAG_COMPENSATE name, each a separate
	 * literal string.
	 */
	public static final String TAG_COMPENSATESCOPE = "compensateScope";
	public static final String TAG_COMPENSATESUBPROCESS = "compensateSubProcess";
	public static final String TAG_COMPENSATEINLINEPROCESS = "compensateInlineProcess";
	
	public static final String TAG_REPEATEVERY = "repeatEvery";
	public static final String TAG_REPEATUNTIL = "repeatUntil";
	public static final String TAG_LINKS = "links";
	public static final String TAG_LINK = "link";
	
	public static final String TAG_PORT_TYPE = "portType";
	public static final String TAG_OPERATION = "operation";
	
	//
	// URI's
	//
	public static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Standard namespace URIs for XML Schema instance attributes, for xmlns declarations, and for
	 * WS-Addressing and WS-Policy.
	 */
	public static final String W3C_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String W3C_XMLNS = "http://www.w3.org/2000/xmlns/";
	public static final String WSA_NAMESPACE_URI = "http://schemas.xmlsoap.org/ws/2003/03/addressing";
	public static final String WSP_NAMESPACE_URI = "http://schemas.xmlsoap.org/ws/2002/12/policy";
	
	/**
	 * Plain identifier strings rather than URIs, unlike the constants above them.
	 */
	public static final String USER_INFO = "matrixUser";
	public static final String LOGON_INFO_ID = "matrix_logon_info_id";
}

/*
 * Converts a page flow between XML and an object model in both directions using dom4j. build
 * parses the stream and copies the root's attributes onto a PageFlow. It then builds one node per
 * recognised child element, along with the transitions, evaluates, assigns and init-page vars
 * beneath it. Attribute values reach bean properties by reflection, after the hyphenated XML name
 * is converted to a field name. Because a transition may point at a node declared later, target
 * ids are gathered in a map while parsing and turned into node references only after every child
 * is read. store walks the model the other way, writing each node type under its tag and escaping
 * CR, tab and LF as _r_, _t_ and _n_ so both directions mirror each other.
 */
package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.exception.CofnigFileParseException;
import com.gallarel.form.core.pageflow.model.ActionNode;
import com.gallarel.form.core.pageflow.model.Assign;
import com.gallarel.form.core.pageflow.model.AssignOwner;
import com.gallarel.form.core.pageflow.model.BaseModel;
import com.gallarel.form.core.pageflow.model.BaseNode;
import com.gallarel.form.core.pageflow.model.Evaluate;
import com.gallarel.form.core.pageflow.model.FlowNode;
import com.gallarel.form.core.pageflow.model.InitPageVar;
import com.gallarel.form.core.pageflow.model.PageFlow;
import com.gallarel.form.core.pageflow.model.PageNode;
import com.gallarel.form.core.pageflow.model.ResponseActionNode;
import com.gallarel.form.core.pageflow.model.StartNode;
import com.gallarel.form.core.pageflow.model.Transition;
import com.gallarel.form.core.pageflow.model.TransitionOwner;
import com.gallarel.form.core.util.Dom4jUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageFlowXmlBuilderDom4jImpl implements PageFlowXmlBuilder {

	private static final String ATTR_NAME_PARAMS = "params";
	
	private static final String ATTR_NAME_PARAM = "param";
	
	private static final String ATTR_NAME_INIT_TYPE = "initType";
	private static final String ATTR_NAME_INIT_TYPES = "initTypes";
	private static final String ATTR_NAME_TO_TYPE = "toType";
	private static final String ATTR_NAME_TO_TYPES = "toTypes";

	private static final String ATTR_NAME_ACTION_SOURCE_ID = "action-source-id";

	private static final String ATTR_NAME_VALUE = "value";

	private static final String TAG_NAME_EVALUATE = "evaluate";

	private static final String TAG_NAME_FLOW = "flow";

	private static final String ATTR_NAME_FLOW = "flow";

	private static final String ATTR_NAME_TO = "to";

	private static final String ATTR_ON_EXCEPTION = "on-exception";
	
	private static final String ATTR_UNIT_TRANSACTION = "unitTransaction";

	private static final String TAG_NAME_ASSIGN = "assign";

	private static final String TAG_NAME_INITPAGEVARS = "InitPageVars";

	private static final String TAG_NAME_INITPAGEVAR = "InitPageVar";

	private static final String ATTR_NAME_BEAN = "bean";

	private static final String ATTR_NAME_URL = "url";

	private static final String ATTR_NAME_PARA = "paraName";

	private static final String ATTR_ABSTRACT_FLOW_PATH = "abstractPath";

	private static final String ATTR_ERROR_PAGE = "errorPage";

	private static final String ATTR_NAME_VAR = "var";

	private static final String ATTR_NAME_EXPRESSION = "expression";

	private static final String ATTR_VALUE_TRUE = "true";

	private static final String ATTR_NAME_REDIRECT = "redirect";

	private static final String ATTR_NAME_WHEN = "when";

	private static final String TAG_NAME_TRANSITION = "transition";

	private static final String TAG_NAME_FLOW_NODE = "flow-node";

	private static final String TAG_NAME_PAGE_NODE = "page-node";

	private static final String TAG_NAME_ACTION_NODE = "action-node";

	private static final String TAG_NAME_RESPONSE_NODE = "response-node";

	private static final String TAG_NAME_START_NODE = "start-node";

	private static final String ATTR_NAME_DISPLAY_NAME = "display-name";

	private static final String ATTR_NAME_DESC = "desc";

	private static final String ATTR_NAME_ID = "id";

	private static final String ATTR_NAME_SCOPE = "scope";

	private static final String ATTR_NAME_ACTION_SOURCE_VALUE = "action-source-value";

	private static final String ATTR_NAME_NAME = "name";

	private static final String ATTR_NAME_TYPE = "type";
	

	
	private Log logger=LogFactory.getLog(this.getClass());

	@Override
	public PageFlow build(InputStream input)  {
				
		Element elemPageFlow = Dom4jUtils.getDocument(input).getRootElement();

		PageFlow pageFlow = new PageFlow();

		// id,display-name,desc
		setBaseAttribute(elemPageFlow, pageFlow);
		setAttribute(elemPageFlow, ATTR_ABSTRACT_FLOW_PATH, pageFlow);

		setAttribute(elemPageFlow, ATTR_ERROR_PAGE, pageFlow);
		
		// The guard skips the toString call and the formatting entirely when debug logging is off.
		if(logger.isDebugEnabled())
		{
			logger.debug(String.format("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd%s\ufffd\ufffd", pageFlow.toString()));
		}

		
		

		// 用来保存此次建设中每个transition到哪个节点id，最后整个配置文件全部读入后在设置节点引用
		Map<Transition, String> transitionTo = new HashMap<Transition, String>();
		// Only direct children of the root are visited, in document order, and elements with any
		// other tag name are ignored without error.
		for (Object objectPageFlow : elemPageFlow.elements()) {

			Element elemNode = (Element) objectPageFlow;

			if (TAG_NAME_START_NODE.equals(elemNode.getName())) {
				buildStartNode(pageFlow, elemNode, transitionTo);
			} else if (TAG_NAME_ACTION_NODE.equals(elemNode.getName())) {
				buildActionNode(pageFlow, elemNode, transitionTo);
			}else if (TAG_NAME_RESPONSE_NODE.equals(elemNode.getName())) {
				buildResponseNode(pageFlow, elemNode, transitionTo);
			}  else if (TAG_NAME_PAGE_NODE.equals(elemNode.getName())) {

				buildPageNode(pageFlow, elemNode, transitionTo);

			} else if (TAG_NAME_FLOW_NODE.equals(elemNode.getName())) {

				buildFlowNode(pageFlow, elemNode, transitionTo);

			}
		}

		// 最后根据transition上记录的id来设置节点引用
		wireTransitionAndNode(pageFlow, transitionTo);

		return pageFlow;
	}

	/**
	 * Transitions are read before the evaluate children. Each Evaluate is constructed with the
	 * node as its owner and is not otherwise added to the node here.
	 */
	private void buildActionNode(PageFlow pageFlow, Element elemNode,
			Map<Transition, String> transitionTo)
			 {

		ActionNode node = new ActionNode(pageFlow);
		buildBaseNode(pageFlow, elemNode, node);

		buildAllTransitions(elemNode, node, transitionTo);
		// 读取动作执行语句（操作栈和变量）
		for (Object objectEvaluate : elemNode
				.elements(TAG_NAME_EVALUATE)) {

			Element elemEvaluate = (Element) objectEvaluate;
			Evaluate evaluate = new Evaluate(node);
			setBaseAttribute(elemEvaluate, evaluate);
			setAttribute(elemEvaluate, ATTR_NAME_EXPRESSION, evaluate);

			setAttribute(elemEvaluate, ATTR_NAME_VAR, evaluate);

			setAttribute(elemEvaluate, ATTR_NAME_SCOPE, evaluate);
			
			setAttribute(elemEvaluate, ATTR_NAME_WHEN, evaluate);
			
			// The three list attributes are split on commas with no trimming, so "a, b" yields "a"
			// and " b". An absent or empty attribute leaves the list as it was, and split drops
			// trailing empty pieces.
			String value = elemEvaluate.attributeValue(ATTR_NAME_PARAMS);
			if (StringUtils.isNotEmpty(value)) {
				for (String each : value.split(",")) {
					evaluate.getParams().add(each);
				}
			}
			value = elemEvaluate
					.attributeValue(ATTR_NAME_TO_TYPES);
			if (StringUtils.isNotEmpty(value)) {
				for (String each : value.split(",")) {
					evaluate.getToTypes().add(each);
				}
			}
			value = elemEvaluate
					.attributeValue(ATTR_NAME_INIT_TYPES);
			if (StringUtils.isNotEmpty(value)) {
				for (String each : value.split(",")) {
					evaluate.getInitTypes().add(each);
				}
			}
			buildAllAssigns(elemEvaluate, evaluate);

		}

	}
	/**
	 * A response node carries only the base attributes, its transitions and the paraName
	 * attribute.
	 */
	private void buildResponseNode(PageFlow pageFlow, Element elemNode,
			Map<Transition, String> transitionTo) {
		ResponseActionNode node = new ResponseActionNode(pageFlow);
		buildBaseNode(pageFlow, elemNode, node);

		buildAllTransitions(elemNode, node, transitionTo);
		
		setAttribute(elemNode, ATTR_NAME_PARA, node);
	}

	/**
	 * Only to, value, param, toType and initType are read for each assign child. Each Assign gets
	 * its owner through the constructor, and nothing else links it here.
	 */
	private void buildAllAssigns(Element parentElement,
			AssignOwner parent)
			 {
		for (Object objectAssign : parentElement
				.elements(TAG_NAME_ASSIGN)) {
			Element elemAssign = (Element) objectAssign;
			Assign assign = new Assign(parent);
			setAttribute(elemAssign, ATTR_NAME_TO, assign);
			setAttribute(elemAssign, ATTR_NAME_VALUE, assign);
			setAttribute(elemAssign,ATTR_NAME_PARAM, assign);
			setAttribute(elemAssign,ATTR_NAME_TO_TYPE, assign);
			setAttribute(elemAssign,ATTR_NAME_INIT_TYPE, assign);
		}
	}

	/**
	 * Only the first InitPageVars child is read; later InitPageVars elements are ignored. Unlike
	 * assigns, each var is added explicitly to the transition's list.
	 */
	private void buildInitPageVars(Element parentElement,
			Transition transition) {
		if (parentElement.elements(TAG_NAME_INITPAGEVARS).size() > 0) {
			Element initPageVars = (Element) parentElement
					.elements(TAG_NAME_INITPAGEVARS).get(0);

			for (Object ele : initPageVars
					.elements(TAG_NAME_INITPAGEVAR)) {
				Element elemInitPageVar = (Element) ele;
				InitPageVar initPageVar = new InitPageVar();
				setAttribute(elemInitPageVar, ATTR_NAME_NAME, initPageVar);
				setAttribute(elemInitPageVar, ATTR_NAME_TYPE, initPageVar);
				transition.getInitPageVars().add(initPageVar);
			}
		}
	}

	/**
	 * Used by all five node types and shared with buildTransition through the same transitionTo
	 * map, which collects target ids for the later wiring step.
	 */
	private void buildAllTransitions(Element parentElemNode,
			TransitionOwner parent,
			Map<Transition, String> transitionTo)
			{
		for (Object objectTransition : parentElemNode
				.elements(TAG_NAME_TRANSITION)) {
			buildTransition(parent, (Element) objectTransition, transitionTo);

		}
	}

	/**
	 * Copies id, desc and display-name onto the node.
	 */
	private void buildBaseNode(PageFlow pageFlow, Element elemNode,
			BaseNode node) {
		setBaseAttribute(elemNode, node);
	}

	private void buildFlowNode(PageFlow pageFlow, Element elemNode,
			Map<Transition, String> transitionTo)
			 {

		FlowNode node = new FlowNode(pageFlow);
		buildBaseNode(pageFlow, elemNode, node);
		setAttribute(elemNode, ATTR_NAME_FLOW, node);
		buildAllTransitions(elemNode, node, transitionTo);

	}

	/**
	 * Reads type, bean and url on top of the base attributes, then the transitions.
	 */
	private void buildPageNode(PageFlow pageFlow, Element elemNode,
			Map<Transition, String> transitionTo)
			 {

		PageNode node = new PageNode(pageFlow);
		buildBaseNode(pageFlow, elemNode, node);
		setAttribute(elemNode, ATTR_NAME_TYPE, node);
		setAttribute(elemNode, ATTR_NAME_BEAN, node);
		setAttribute(elemNode, ATTR_NAME_URL, node);
		
		buildAllTransitions(elemNode, node, transitionTo);
	}

	private void buildStartNode(PageFlow pageFlow, Element elemNode,
			Map<Transition, String> transitionTo)
			 {
		StartNode node = new StartNode(pageFlow);
		buildBaseNode(pageFlow, elemNode, node);
		
		buildAllTransitions(elemNode, node, transitionTo);
		
	}

	/**
	 * Each transition takes its owner through the constructor, and its target is not resolved
	 * here. The target id is parked in transitionTo so that targets declared later in the file
	 * still resolve.
	 */
	private void buildTransition(TransitionOwner transitional,
			Element elemTransition,
			Map<Transition, String> transitionTo)
			{
		Transition transition = new Transition(transitional);
		setBaseAttribute(elemTransition, transition);
		setAttribute(elemTransition, ATTR_NAME_WHEN, transition);
		// The trimmed value must equal "true" exactly, so "TRUE" or "yes" gives false.
		if (elemTransition.attribute(ATTR_NAME_REDIRECT) != null) {
			String redirect = elemTransition
					.attributeValue(ATTR_NAME_REDIRECT).trim();
			transition.setRedirect(stringToBoolean(redirect));
		}
		if (elemTransition
				.attribute(ATTR_NAME_ACTION_SOURCE_ID) != null) {
			transition
					.setActionSourceId(elemTransition
							.attributeValue(ATTR_NAME_ACTION_SOURCE_ID));
		}

		if (elemTransition
				.attribute(ATTR_NAME_ACTION_SOURCE_VALUE) != null) {
			transition.setActionSourceValue(elemTransition
					.attributeValue(ATTR_NAME_ACTION_SOURCE_VALUE));
		}
		
		// This check ignores case and does not trim, unlike redirect. Any other value present sets
		// false.
		if (elemTransition
				.attribute(ATTR_UNIT_TRANSACTION) != null) {
			if("true".equalsIgnoreCase(elemTransition
					.attributeValue(ATTR_UNIT_TRANSACTION))){
				transition.setUnitTransaction(true);
			}else{
				transition.setUnitTransaction(false);
			}
		}
		if (elemTransition
				.attribute(ATTR_ON_EXCEPTION) != null) {
			transition.setOnException(elemTransition
					.attributeValue(ATTR_ON_EXCEPTION));
		}
		// A transition without a to attribute is never put in the map, so wiring leaves its target
		// untouched.
		if (elemTransition.attribute(ATTR_NAME_TO) != null) {
			transitionTo.put(transition, elemTransition
					.attributeValue(ATTR_NAME_TO).trim());
		}

		// 读取变量
		buildInitPageVars(elemTransition, transition);

		buildAllAssigns(elemTransition, transition);
	}
	
	
	/**
	 * 将属性赋值到指定Bean的指定属性
	 * @param element
	 * @param attributeName  属性名，为xml的属性名，多个英文单词用-隔开，与bean属性名互转
	 * @param toObject
	 */
	private void setAttribute(Element element,String attributeName,Object toObject)
	{
		setAttribute(element,attributeName, toObject, xmlAttributeNameToObjectFieldName(attributeName));
	}
	
	/**
	 * 将属性赋值到指定Bean的指定属性 
	 * @param element
	 * @param attributeName   属性名，为xml的属性名，多个英文单词用-隔开，与bean属性名互转
	 * @param toObject
	 * @param fieldName
	 */
	private void setAttribute(Element element,String attributeName,Object toObject,String fieldName)
	{
		// When the attribute is absent, the bean is not touched and its property keeps whatever
		// default it had.
		if (element.attribute(attributeName) == null) {
			return;
		}
		try {
			// The value is trimmed before unescaping, so real whitespace at the ends is lost but
			// escaped line breaks survive. For example " a_n_ " becomes "a" followed by a newline.
			// Any literal _n_, _t_ or _r_ in the text is also turned into its control character.
			String value = element.attributeValue(attributeName).trim();
			if (value != null) {
				
				value = value.replaceAll("_r_", "\r");
				value = value.replaceAll("_t_", "\t");
				value = value.replaceAll("_n_", "\n");
			}
			// BeanUtils converts the string to the property's type. A failure is rethrown as
			// CofnigFileParseException, which is unchecked because no caller declares it.
			BeanUtils.setProperty(toObject, fieldName, value);
		} catch (Exception e) {
			throw new CofnigFileParseException("\ufffd\ufffd\ufffd\ufffd\ufffd"
					+ toObject + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + fieldName + "\ufffd\ufffd\u05b5\u02b1\ufffd\ufffd\ud863", e);
		}
	}

	
	private void setBaseAttribute(Element element, BaseModel toModel) {
		
		setAttribute(element,ATTR_NAME_ID, toModel);
		setAttribute(element,ATTR_NAME_DESC, toModel);
		setAttribute(element,ATTR_NAME_DISPLAY_NAME,  toModel);
		
	}

	

	/**
	 * Matches exactly and is case-sensitive, with null giving false.
	 */
	private boolean stringToBoolean(String str) {
		if (ATTR_VALUE_TRUE.equals(str))
			return true;
		return false;
	}

	/**
	 * Runs only after every node exists, so each stored id is looked up against the full node set.
	 * Whatever getNodeById returns, including for an unknown id, is stored as the target as is.
	 */
	private void wireTransitionAndNode(PageFlow pageFlow,
			Map<Transition, String> transitionTo) {
		// 在全部读入后为节点加上相应的next
		Iterator<Entry<Transition, String>> iterator = transitionTo.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Transition, String> entry = iterator.next();
			entry.getKey().setTo(pageFlow.getNodeById(entry.getValue()));
		}
	}

	private String xmlAttributeNameToObjectFieldName(String xmlAttributeName) {
		return com.gallarel.form.core.util.StringUtils.hyphenNameToCamalName(xmlAttributeName);
	}

	@Override
	public void store(PageFlow pageFlow, OutputStream output)  throws IOException {

		Dom4jUtils.storeDocumentWithUtf8PrettyPrint(pageFlowToDocument(pageFlow), output);
	}

	/**
	 * The root is always written as "flow", while build accepts a root of any name.
	 */
	protected Document pageFlowToDocument(PageFlow pageFlow) {
		Document document = DocumentHelper.createDocument();
		Element elemPageFlow = document.addElement(TAG_NAME_FLOW);

		setBaseAttribute(pageFlow, elemPageFlow);
		addAttribute(pageFlow, ATTR_ABSTRACT_FLOW_PATH, elemPageFlow);

		addAttribute(pageFlow, ATTR_ERROR_PAGE, elemPageFlow);

		// Nodes matching none of these types are skipped and not written.
		for (BaseNode node : pageFlow.getNodes()) {
			if (node instanceof StartNode) {
				addStartNodeElement(elemPageFlow, node);
			} else if (node instanceof ActionNode) {
				addActionNodeElement(elemPageFlow, node);
			}else if(node instanceof ResponseActionNode){
				addResponseActionNodeElement(elemPageFlow, node);
			} else if (node instanceof PageNode) {
				addPageNodeElement(elemPageFlow, node);
			} else if (node instanceof FlowNode) {
				addFlowNodeElement(elemPageFlow, node);
			}
		}
		return document;
	}

	private void addFlowNodeElement(Element elemPageFlow, BaseNode node) {
		FlowNode flowNode = (FlowNode) node;
		Element elemFlowNode = addSubElementWithBaseAttribute(elemPageFlow,
				TAG_NAME_FLOW_NODE, flowNode);
		addAttribute(flowNode, ATTR_NAME_FLOW , elemFlowNode);
		addAllTransitionElement(flowNode, elemFlowNode);
	}

	private void addPageNodeElement(Element elemPageFlow, BaseNode node) {
		PageNode pageNode = (PageNode) node;
		Element elemPageNode = addSubElementWithBaseAttribute(elemPageFlow,
				TAG_NAME_PAGE_NODE, pageNode);
		addAttribute(pageNode, ATTR_NAME_BEAN , elemPageNode);
		addAttribute(pageNode, ATTR_NAME_TYPE , elemPageNode);
		addAttribute(pageNode, ATTR_NAME_URL , elemPageNode);
		addAllTransitionElement(pageNode, elemPageNode);
	}

	private void addActionNodeElement(Element elemPageFlow, BaseNode node) {
		ActionNode actionNode = (ActionNode) node;
		Element elemActionNode = addSubElementWithBaseAttribute(elemPageFlow,
				TAG_NAME_ACTION_NODE, actionNode);
		for (Evaluate evaluate : actionNode.getEvaluates()) {
			Element elemEvaluate = addSubElementWithBaseAttribute(
					elemActionNode, TAG_NAME_EVALUATE, evaluate);
			addAttribute(evaluate, ATTR_NAME_EXPRESSION, elemEvaluate);
			addAttribute(evaluate, ATTR_NAME_VAR, elemEvaluate);
			addAttribute(evaluate, ATTR_NAME_SCOPE, elemEvaluate);
			addAttribute(evaluate, ATTR_NAME_WHEN, elemEvaluate);
			
			// The list is joined with commas, for example ["a","b"] becomes "a,b". An empty list
			// writes no attribute, which the read side turns back into an untouched list.
			String value = "";
			for (String each : evaluate.getParams() ) {
				if(StringUtils.isNotEmpty(value))
					value+=",";
				value+=each;
			}
			if(StringUtils.isNotEmpty(value)){
				elemEvaluate.addAttribute(ATTR_NAME_PARAMS, value);
			}
			value = "";
			for (String each : evaluate.getToTypes() ) {
				if(StringUtils.isNotEmpty(value))
					value+=",";
				value+=each;
			}
			if(StringUtils.isNotEmpty(value)){
				elemEvaluate.addAttribute(ATTR_NAME_TO_TYPES, value);
			}
			value = "";
			for (String each : evaluate.getInitTypes() ) {
				if(StringUtils.isNotEmpty(value))
					value+=",";
				value+=each;
			}
			if(StringUtils.isNotEmpty(value)){
				elemEvaluate.addAttribute(ATTR_NAME_INIT_TYPES, value);
			}
			addAllAssignElement(evaluate, elemEvaluate);
		}
		addAllTransitionElement(actionNode, elemActionNode);
	}

	private void addResponseActionNodeElement(Element elemPageFlow, BaseNode node) {
		ResponseActionNode actionNode = (ResponseActionNode) node;
		Element elemActionNode = addSubElementWithBaseAttribute(elemPageFlow,
				TAG_NAME_RESPONSE_NODE, actionNode);
		addAttribute(actionNode, ATTR_NAME_PARA, elemActionNode);
		
		addAllTransitionElement(actionNode, elemActionNode);
	}
	private void addStartNodeElement(Element elemPageFlow, BaseNode node) {
		StartNode startNode = (StartNode) node;
		Element elemStartNode = addSubElementWithBaseAttribute(elemPageFlow,
				TAG_NAME_START_NODE, startNode);

		addAllTransitionElement(startNode, elemStartNode);
	}

	/**
	 * Writes id, display-name and desc through addSubElementWithBaseAttribute, then the five
	 * assign attributes.
	 */
	private void addAllAssignElement(
			AssignOwner assignOwner, Element elemEvaluate) {
		for (Assign assign : assignOwner.getAssigns()) {
			Element elemAssign = addSubElementWithBaseAttribute(elemEvaluate,
					TAG_NAME_ASSIGN, assign);
			addAttribute(assign, ATTR_NAME_VALUE, elemAssign);
			addAttribute(assign, ATTR_NAME_TO, elemAssign);
			addAttribute(assign, ATTR_NAME_PARAM, elemAssign);
			addAttribute(assign, ATTR_NAME_TO_TYPE, elemAssign);
			addAttribute(assign, ATTR_NAME_INIT_TYPE, elemAssign);
		}
	}

	private void addInitPageVarsElement(
			Transition transition, Element element) {
		// The InitPageVars wrapper is written only when there is at least one var. This matches
		// build, which reads only the first such wrapper.
		if (transition.getInitPageVars() != null
				&& transition.getInitPageVars().size() > 0) {
			Element elemInitPageVars = element
					.addElement(TAG_NAME_INITPAGEVARS);
			for ( InitPageVar initPageVar : transition
					.getInitPageVars()) {
				Element elemInitPageVar = elemInitPageVars
						.addElement(TAG_NAME_INITPAGEVAR);
				addAttribute(initPageVar, ATTR_NAME_NAME, elemInitPageVar);
				addAttribute(initPageVar, ATTR_NAME_TYPE, elemInitPageVar);
			}
		}
	}

	private void addAllTransitionElement(
			TransitionOwner transitionOwner, Element elemTransitionOwner) {
		for ( Transition transition : transitionOwner.getTransitions()) {
			Element elemTransition = addSubElementWithBaseAttribute(
					elemTransitionOwner, TAG_NAME_TRANSITION, transition);
			// The target is written by its id, and build resolves it back through the same id. A
			// missing target or id omits the attribute.
			if (transition.getTo() != null && transition.getTo().getId() != null) {

				elemTransition.addAttribute(ATTR_NAME_TO, transition.getTo()
						.getId());
			}
			addAttribute(transition, ATTR_NAME_WHEN, elemTransition);
			// Written as the string form of the property, and build reads it back as true only for
			// the exact text "true".
			addAttribute(transition, ATTR_NAME_REDIRECT, elemTransition);
			addAttribute(transition, ATTR_NAME_ACTION_SOURCE_ID,
					elemTransition);
			addAttribute(transition, ATTR_NAME_ACTION_SOURCE_VALUE,
					elemTransition);
			addAttribute(transition, ATTR_ON_EXCEPTION,
					elemTransition);
			// Written only when true; on reading, a missing attribute leaves the transition's
			// default unchanged.
			if (transition.isUnitTransaction()) {
				elemTransition.addAttribute(ATTR_UNIT_TRANSACTION,
					"true");
			}
			
			addInitPageVarsElement(transition, elemTransition);
			addAllAssignElement(transition, elemTransition);
		}
	}

	private Element addSubElementWithBaseAttribute(Element element,
			String subElementName, BaseModel subModel) {
		Element subElement = element.addElement(subElementName);
		setBaseAttribute(subModel, subElement);
		return subElement;
	}

	/**
	 * This overload copies model to element, the reverse of the Element-first overload used by
	 * build.
	 */
	private void setBaseAttribute(BaseModel model, Element toElement) {
		addAttribute(model, ATTR_NAME_ID, toElement);
		addAttribute(model, ATTR_NAME_DISPLAY_NAME, toElement);
		addAttribute(model, ATTR_NAME_DESC, toElement);
	}

	/**
	 * 将指定对象的属性转给元素属性
	 * @param object
	 * @param fieldName
	 * @param toElement
	 * @param attributeName
	 */
	private void addAttribute(Object object,String fieldName,Element toElement,String attributeName)
	{
		// A null property omits the attribute entirely. CR, tab and LF are escaped so they survive
		// as single-line attributes, for example "x\ny" becomes "x_n_y", which setAttribute
		// decodes again on reading.
		try {
			if (BeanUtils.getProperty(object,fieldName) != null) {
				String value = BeanUtils.getProperty(object,
						fieldName);
				if (value != null) {
					value = value.replaceAll("\r", "_r_");
					value = value.replaceAll("\t", "_t_");
					value = value.replaceAll("\n", "_n_");
				}
				toElement.addAttribute(attributeName,
						value);
			}
		} catch (Exception e) {
			// Any reflection failure is wrapped with the element and attribute name.
			throw new CofnigFileParseException("\ufffd\ufffd\u052a\ufffd\ufffd"
					+ toElement + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + attributeName + "\ufffd\ufffd\u05b5\u02b1\ufffd\ufffd\ud863", e);
		}
	}
	/**
	 * 将指定对象的属性转给元素属性
	 * @param object
	 * @param xmlAttributeName
	 * @param toElement
	 */
	private void addAttribute(Object object,String xmlAttributeName,Element toElement)
	{
		// The XML name is converted to a bean field name for the lookup but kept unchanged as the
		// written attribute name.
		addAttribute(object, xmlAttributeNameToObjectFieldName(xmlAttributeName), toElement, xmlAttributeName);
	}
}

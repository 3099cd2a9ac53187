/*
 * Converts process rules, rule items and resource lists to and from small dom4j XML documents.
 * Each serialize method builds a root element with one child element per list entry, copies bean
 * properties into attributes, and writes the tree to the caller's stream with XMLWriter. Each
 * parse method reads one document and rebuilds a single bean from the attributes of its root
 * element, so parsing yields one bean per stream while serializing writes a whole list. Instances
 * hold no state; only the static logger is shared.
 */
package com.gallarel.form.admin.process.helper;

import com.gallarel.engine.foundation.domain.DataField;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class RuleItemHelper {
	/**
	 * Logs under the fixed category name given here rather than this class's name, so output
	 * follows whatever configuration that category has.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");

	/**
	 * Writes a Rules element with one Rule child per entry, and an empty list gives just the bare
	 * root. Each entry is cast to Rule, so any other type throws. That exception, a null list or
	 * an I/O error is logged and not rethrown, so the caller gets no signal and the stream may
	 * hold partial or no output.
	 */
	public void serializeRules(List rules, OutputStream out) {
		try {
			log.debug("Serialize rule been called..");
			Document document = DocumentHelper.createDocument();
			Element rulesEle = document.addElement("Rules");
			for (Iterator iter = rules.iterator(); iter.hasNext();) {
				Rule rule = (Rule) iter.next();
				Element ruleEle = rulesEle.addElement("Rule");
				ruleEle.addAttribute("Id", rule.getId());
				ruleEle.addAttribute("Name", rule.getName());
				// Appending "" turns the type into its text form, e.g. 2 becomes "2", which
				// parseRule reads back with Integer.parseInt.
				ruleEle.addAttribute("Type", rule.getType() + "");
				ruleEle.addAttribute("Description", rule.getDesc());
				ruleEle.addAttribute("Value", rule.getValue());
				
				ruleEle.addAttribute("ProcessId", rule.getProcessId());
			}

			// Closing the writer also closes the caller's stream, so nothing more can be written
			// to it after this call.
			XMLWriter output = new XMLWriter(out);
			output.write(document);
			output.close();
			log.debug("Serialize rule end..................");
		} catch (Exception ee) {
			log.error(ee);
			if (log.isDebugEnabled()) {
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a Rule from the root element's attributes without checking the root's name. Absent
	 * text attributes become null fields. Type must be integer text: a missing or non-numeric Type
	 * makes Integer.parseInt throw NumberFormatException, which is not wrapped.
	 */
	public Rule parseRule(InputStream in) throws IOException {
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = saxReader.read(in);
		} catch (Exception e) {
			e.printStackTrace();
			// This IOException constructor takes only a message, so initCause attaches the parser
			// error. The cast is needed because initCause returns Throwable.
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}
		// The document is non-null here, because every read failure above leaves through the
		// throw.
		Element rootEle = document.getRootElement();
		Rule rule = new Rule();
		String id = rootEle.attributeValue("Id");
		String name = rootEle.attributeValue("Name");
		int type = Integer.parseInt(rootEle.attributeValue("Type"));
		String desc = rootEle.attributeValue("Description");
		String value = rootEle.attributeValue("Value");
		
		String processId = rootEle.attributeValue("ProcessId");
		rule.setId(id);
		rule.setName(name);
		rule.setType(type);
		rule.setDesc(desc);
		rule.setValue(value);
		
		rule.setProcessId(processId);
		return rule;
	}

	/**
	 * Same layout as serializeRules, one RuleItem child under a RuleItems root. Unlike the other
	 * two serializers, a failure is logged and then rethrown wrapped in RuntimeException.
	 */
	public void serializeRuleItem(List ruleItems, OutputStream out) {
		try {
			log.debug("Serialize rule item been called..");
			Document document = DocumentHelper.createDocument();
			Element ruleItemsEle = document.addElement("RuleItems");
			for (Iterator iter = ruleItems.iterator(); iter.hasNext();) {
				RuleItem ruleItem = (RuleItem) iter.next();
				Element ruleItemEle = ruleItemsEle.addElement("RuleItem");
				ruleItemEle.addAttribute("Id", ruleItem.getItemId());
				ruleItemEle.addAttribute("Type", ruleItem.getLogicType() + "");
				ruleItemEle.addAttribute("Condition", ruleItem.getCondition());
				// The boolean is written as "true" or "false". parseRuleItem accepts only the
				// exact text "true", so "TRUE" or a missing attribute reads back as false.
				ruleItemEle.addAttribute("Result", ruleItem.isResult() + "");
				ruleItemEle.addAttribute("Index", ruleItem.getIndex() + "");
			}

			XMLWriter output = new XMLWriter(out);
			output.write(document);
			output.close();
			log.debug("Serialize rule item end..................");
		} catch (Exception ee) {
			log.error(ee);
			if (log.isDebugEnabled()) {
				ee.printStackTrace();
			}
			throw new RuntimeException(ee);
		}
	}
	
	/**
	 * Builds one RuleItem from the root element's attributes. Type and Index are both required
	 * integers, and either one missing or non-numeric throws NumberFormatException.
	 */
	public RuleItem parseRuleItem(InputStream in) throws IOException {
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = saxReader.read(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}
		Element rootEle = document.getRootElement();
		RuleItem ruleItem = new RuleItem();
		String itemId = rootEle.attributeValue("Id");
		int type = Integer.parseInt(rootEle.attributeValue("Type"));
		String condition = rootEle.attributeValue("Condition");
		String resultStr = rootEle.attributeValue("Result");
		int index = Integer.parseInt(rootEle.attributeValue("Index"));
		
		ruleItem.setItemId(itemId);
		ruleItem.setLogicType(type);
		ruleItem.setCondition(condition);
		// Comparing against the literal keeps a missing Result (null) from throwing and makes it
		// false.
		ruleItem.setResult("true".equals(resultStr));
		ruleItem.setIndex(index);
		return ruleItem;
	}

	/**
	 * Accepts a mixed list: DataField entries become DataField elements and Rule entries become
	 * Rule elements with only Id, Name, Description and Type, without Value or ProcessId. Entries
	 * of any other type are skipped without notice, and errors are logged and not rethrown.
	 */
	public void serializeResources(List resources, OutputStream out) {
		try {
			log.debug("Serialize resources been called..");
			Document document = DocumentHelper.createDocument();
			Element dataFieldsEle = document.addElement("Resources");
			for (Iterator iter = resources.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof DataField) {
					DataField dataField = (DataField) obj;
					Element dataFieldEle = dataFieldsEle
							.addElement("DataField");
					dataFieldEle.addAttribute("Id", dataField.getId());
					dataFieldEle.addAttribute("Name", dataField.getName());
					dataFieldEle.addAttribute("Description", dataField.getDesc());
					dataFieldEle.addAttribute("Type", dataField.getType() + "");
				} else if (obj instanceof Rule) {
					Rule rule = (Rule) obj;
					Element ruleEle = dataFieldsEle.addElement("Rule");
					ruleEle.addAttribute("Id", rule.getId());
					ruleEle.addAttribute("Name", rule.getName());
					ruleEle.addAttribute("Description", rule.getDesc());
					ruleEle.addAttribute("Type", rule.getType() + "");
				}
			}

			XMLWriter output = new XMLWriter(out);
			output.write(document);
			output.close();
			log.debug("Serialize dataField end..................");
		} catch (Exception ee) {
			log.error(ee);
			if (log.isDebugEnabled()) {
				ee.printStackTrace();
			}
		}
	}

}

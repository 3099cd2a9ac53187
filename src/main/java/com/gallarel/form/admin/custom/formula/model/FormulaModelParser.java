/*
 * Reads a standalone formulaModel document, as written by FormulaModelSerializer, into a
 * FormulaModel and prints it to standard output. The text of the setType child selects between
 * reading a single setContent result and reading an if/elseIf/else chain.
 */
package com.gallarel.form.admin.custom.formula.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FormulaModelParser implements FormulaModelConstants{

	/**
	 * Returns nothing; the built model is only printed. A rejected parser feature is wrapped in a
	 * DocumentException, the same exception type as a read failure.
	 */
	public void parse(InputStream in) throws DocumentException {
		SAXReader saxReader = new SAXReader();
		// no external entities or DTDs are resolved
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		Document document;
		document = saxReader.read(in);
		Element rootElement = document.getRootElement();

		// setType here is the text of a child element, not an attribute as in the Formula
		// document.
		Element setTypeElement = rootElement.element(SETTYPE);

		String setType = null;
		String elseResult = null;
		List<IfModel> ifList;
		ifList = new ArrayList<IfModel>();
		// Only the exact text normalSet gives setType "0" and requires a setContent child. Any
		// other text gives "1" and requires an if with condition and result, plus an else.
		if ("normalSet".equals(setTypeElement.getText())) {
			 setType = "0";

			Element setConditionElement = rootElement.element(SETCONTENT);
            elseResult=(String)setConditionElement.getData();
		} else {
			setType = "1";

			Element ifElement = rootElement.element(IF);
			Element conditionElement = ifElement.element(CONDITION);
			Element resultElement = ifElement.element(RESULT);
			String ifCondition = (String) conditionElement.getData();
			String ifResult = (String) resultElement.getData();
			IfModel ifModel = new IfModel(ifCondition, ifResult);
			ifList.add(ifModel);

			// elseIf siblings follow the if entry in document order.
			List<Element> elseIfElements = rootElement.elements(ELSEIF);
			if (elseIfElements != null && elseIfElements.size() > 0) {
				for (Element elseIfElement : elseIfElements) {
					conditionElement = elseIfElement.element(CONDITION);
					resultElement = elseIfElement.element(RESULT);
					ifCondition = (String) conditionElement.getData();
					ifResult = (String) resultElement.getData();
					ifModel = new IfModel(ifCondition, ifResult);
					ifList.add(ifModel);
				}
			}
			
			Element esleElement=rootElement.element(ELSE);
			elseResult=(String)esleElement.getData();
		}
		
		FormulaModel formulaModel=new FormulaModel(setType, ifList, elseResult);
		System.out.println(formulaModel);

	}

}

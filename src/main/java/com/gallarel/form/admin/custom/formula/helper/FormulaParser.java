/*
 * Reads a formula XML document into a list of FormulaItems, one per Formula element under the
 * root. parse builds a dom4j document from a stream and hands its root to parseItems. parseItems
 * fills each item's id, dependencyPro and preDeduction from attributes, and builds its
 * FormulaModel from the formulaModel child. The setType attribute picks the layout: missing or
 * normalSet reads one result text, and any other value reads an if, optional elseIf and else
 * chain.
 */
package com.gallarel.form.admin.custom.formula.helper;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FormulaParser {

	private String xPression;

	public String getXPression() {
		return xPression;
	}

	/**
	 * Any read failure, including a malformed document or a rejected parser feature, is printed
	 * and rethrown as an IOException carrying the cause, so document is non-null once the try
	 * completes.
	 */
	public List<FormulaItems> parse(InputStream in) throws IOException,
			MFFoundationException {
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			// no external entities or DTDs are resolved
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = saxReader.read(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Unable to read formula document: " + e.getMessage(), e);
		}

		Element rootEle = document.getRootElement();
		return parseItems(rootEle);
	}

	/**
	 * A null root gives an empty list. Formula children are handled in document order, and each
	 * one must have a formulaModel child, which FormulaSerializer always writes, even for items
	 * with no model.
	 */
	public List<FormulaItems> parseItems(Element rootEle) {
		List<FormulaItems> data = new ArrayList();
		if (rootEle == null) {
			return data;
		}
		List elements = rootEle.elements(Contents.DATA);
		FormulaItems formulaItem;
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Element element = (Element) iter.next();
			formulaItem = new FormulaItems();
			String id = element.attributeValue(Contents.ID);
			String dependencyPro = element
					.attributeValue(Contents.DEPENDENCYPRO);
			String preDeduction = element.attributeValue(Contents.PREDEDUCTION);
			formulaItem.setId(id);
			if (dependencyPro == null || dependencyPro.isEmpty()) {
				formulaItem.setDependencyPro("1");
			} else {
				formulaItem.setDependencyPro(dependencyPro);
			}

			// Only the exact text "true" sets the flag; "TRUE", "yes" or a missing attribute all
			// give false.
			if ("true".equals(preDeduction)) {
				formulaItem.setPreDeduction(true);
			} else {
				formulaItem.setPreDeduction(false);
			}

			Element formulaModelElement = element
					.element(Contents.FORMULAMODEL);

			List<IfModel> ifList;
			ifList = new ArrayList<IfModel>();
			String setType = null;
			String elseResult = null;
			// No setType attribute gives setType "0" with elseResult taken from setContent, left
			// null if that element is absent. This is what a serialized item with no model reads
			// back as.
			if (formulaModelElement.attributeValue(Contents.SETTYPE) == null) {
				setType = "0";
				Element setConditionElement = formulaModelElement
						.element(Contents.SETCONTENT);
				if (setConditionElement != null) {
					elseResult = (String) setConditionElement.getData();
				}

				FormulaModel fmodel = new FormulaModel();
				fmodel.setElseResult(elseResult);
				fmodel.setSetType(setType);
				formulaItem.setFormulaModel(fmodel);
			} else if ("normalSet".equals(formulaModelElement
					.attributeValue(Contents.SETTYPE))) {
				// FormulaSerializer writes a normal set that keeps an ifList with if/elseIf/else
				// children and no setContent; its result is then the else child.
				setType = "0";
				Element setConditionElement = formulaModelElement
						.element(Contents.SETCONTENT);
				// The ifList and its conditions are not read back in this branch, so a normal set
				// written with conditions returns with only its else text and a null ifList.
				if (setConditionElement == null) {
					setConditionElement = formulaModelElement.element(Contents.ELSE);
				}
				elseResult = (String) setConditionElement.getData();

				FormulaModel fmodel = new FormulaModel();
				fmodel.setElseResult(elseResult);
				fmodel.setSetType(setType);
				formulaItem.setFormulaModel(fmodel);
			} else {
				// Any other setType, such as advancedSet, gives "1". Without an if element the
				// model keeps an empty ifList and a null elseResult; each if and elseIf read needs
				// both condition and result children.
				setType = "1";
				Element ifElement = formulaModelElement.element(Contents.IF);
				if (ifElement != null) {
					Element conditionElement = ifElement
							.element(Contents.CONDITION);
					Element resultElement = ifElement.element(Contents.RESULT);
					String ifCondition = (String) conditionElement.getData();
					String ifResult = (String) resultElement.getData();
					IfModel ifModel = new IfModel(ifCondition, ifResult);
					ifList.add(ifModel);

					// elseIf elements are siblings of if under formulaModel and are appended in
					// document order after the if entry; for example, an if plus two elseIf
					// elements gives an ifList of three.
					List<Element> elseIfElements = formulaModelElement
							.elements(Contents.ELSEIF);
					if (elseIfElements != null && elseIfElements.size() > 0) {
						for (Element elseIfElement : elseIfElements) {
							conditionElement = elseIfElement
									.element(Contents.CONDITION);
							resultElement = elseIfElement
									.element(Contents.RESULT);
							ifCondition = (String) conditionElement.getData();
							ifResult = (String) resultElement.getData();
							ifModel = new IfModel(ifCondition, ifResult);
							ifList.add(ifModel);
						}
					}

					Element esleElement = formulaModelElement
							.element(Contents.ELSE);
					elseResult = (String) esleElement.getData();
				}

				FormulaModel formulaModel = new FormulaModel(setType, ifList,
						elseResult);
				formulaItem.setFormulaModel(formulaModel);
			}

			data.add(formulaItem);
		}
		return data;
	}

}

/*
 * Writes a list of FormulaItems, as the formula XML document that FormulaParser reads, into the
 * file named by fileName in UTF-8. serialize creates the root, lets writeFormulas add one Formula
 * element per item, then writes and closes the file. Each item's FormulaModel becomes a
 * formulaModel child whose setType attribute and children depend on the model's setType and
 * ifList.
 */
package com.gallarel.form.admin.custom.formula.helper;

import com.gallarel.client.designerhelper.OrganizationConstants;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.template.storage.xml.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;

public class FormulaSerializer implements OrganizationConstants {

	String fileName = "E:/testXML.xml";

	public void serialize(List<FormulaItems> formulaList) throws IOException {
		Document document = DocumentHelper.createDocument();
		document.addElement(Contents.DATAS);
		Element rootEle = document.getRootElement();

		// A null or empty list still writes a document holding just the empty root element.
		if (formulaList != null && formulaList.size() > 0) {
			writeFormulas(formulaList, rootEle);
		}
		XMLWriter output = new XMLWriter(new OutputStreamWriter(
				new FileOutputStream(new File(fileName)), "UTF-8"));
		output.write(document);
		output.close();

	}

	/**
	 * The list must hold only FormulaItems, since each element is cast as it comes out of the
	 * iterator.
	 */
	public void writeFormulas(List formulaList, Element parent) {
		FormulaItems formulaItem;
		Element conditionElement, resultElement, elseElement, setContentElement;
		IfModel ifModel;
		DefaultCDATA cdata, conditionCdata, resultCdata;

		for (Iterator iter = formulaList.iterator(); iter.hasNext();) {
			formulaItem = (FormulaItems) iter.next();

			// formula
			Element formulaElement = Util.addElement(parent, Contents.DATA);
			Util.setAttribute(formulaElement, Contents.ID, formulaItem.getId());

			if (formulaItem.isPreDeduction()) {
				Util.setAttribute(formulaElement, Contents.PREDEDUCTION,
						"true");
			} else {
				Util.setAttribute(formulaElement, Contents.PREDEDUCTION,
						"false");
			}

			Util.setAttribute(formulaElement, Contents.DEPENDENCYPRO,
					formulaItem.getDependencyPro());

			// formulaModel is added before the null check, so an item without a model still gets
			// an empty formulaModel element. FormulaParser reads that back as setType "0" with a
			// null elseResult.
			Element formulaModelElement = Util.addElement(formulaElement,
					Contents.FORMULAMODEL);

			// formulaModel
			if (formulaItem.getFormulaModel() == null) {
				continue;
			}

			String setType = formulaItem.getFormulaModel().getSetType();

			// Null, blank or "0" is labelled normalSet and any other value advancedSet; the label
			// is chosen independently of whether ifList has entries.
			if (setType == null || setType.trim().length() == 0) {
				Util.setAttribute(formulaModelElement, Contents.SETTYPE,
						"normalSet");
			} else {
				if ("0".equals(setType)) {
					Util.setAttribute(formulaModelElement, Contents.SETTYPE,
							"normalSet");
				} else {
					Util.setAttribute(formulaModelElement, Contents.SETTYPE,
							"advancedSet");
				}
			}

			List<IfModel> ifModels = formulaItem.getFormulaModel().getIfList();
			// With entries, the first becomes if and each later one an elseIf sibling, followed by
			// one else holding elseResult; for example, three entries give if, elseIf, elseIf,
			// else.
			if (ifModels != null && ifModels.size() > 0) {
				int i = 0;
				for (Iterator iterIf = ifModels.iterator(); iterIf.hasNext(); i++) {

					ifModel = (IfModel) iterIf.next();
					if (i == 0) {
						Element ifElement = Util.addElement(formulaModelElement,
								Contents.IF);
						conditionElement = Util.addElement(ifElement,
								Contents.CONDITION);
						resultElement = Util.addElement(ifElement,
								Contents.RESULT);

						conditionCdata = new DefaultCDATA(
								ifModel.getIfCondition());

						resultCdata = new DefaultCDATA(ifModel.getIfResult());

						conditionElement.add(conditionCdata);
						resultElement.add(resultCdata);
					} else {
						Element esleIfElement = Util.addElement(
								formulaModelElement, Contents.ELSEIF);

						conditionElement = Util.addElement(esleIfElement,
								Contents.CONDITION);
						resultElement = Util.addElement(esleIfElement,
								Contents.RESULT);

						conditionCdata = new DefaultCDATA(
								ifModel.getIfCondition());
						resultCdata = new DefaultCDATA(ifModel.getIfResult());

						conditionElement.add(conditionCdata);
						resultElement.add(resultCdata);
					}

				}

				elseElement = Util.addElement(formulaModelElement,
						Contents.ELSE);
				cdata = new DefaultCDATA(
						formulaItem.getFormulaModel().getElseResult());
				elseElement.add(cdata);
			} else {
				// An empty or null ifList writes elseResult as setContent instead, the element
				// FormulaParser reads for a normal set.
				setContentElement = Util.addElement(formulaModelElement,
						Contents.SETCONTENT);
				cdata = new DefaultCDATA(formulaItem.getFormulaModel()
						.getElseResult());
				setContentElement.add(cdata);
			}
		}

	}

}

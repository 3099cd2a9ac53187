/*
 * Writes one FormulaModel to a stream as a formulaModel document that FormulaModelParser reads.
 * serialize creates the root and, for a non-null model, writeFormulaModel adds a setType element
 * and then either an if/elseIf/else chain or a single setContent element, chosen by whether ifList
 * has entries. The document is then written and the writer closed.
 */
package com.gallarel.form.admin.custom.formula.model;

import com.gallarel.template.storage.xml.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;

public class FormulaModelSerializer implements FormulaModelConstants{

	public void serialize(FormulaModel formulaModel, OutputStream out)
			throws IOException {
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement("formulaModel");
		// A null model yields an empty formulaModel root with no setType child.
		if (formulaModel != null) {
			writeFormulaModel(formulaModel, rootElement);
		}

		XMLWriter output = new XMLWriter(out);
		output.write(document);
		output.close();

	}
	
	
	/**
	 * The model's own setType field is not read; only ifList and elseResult reach the output.
	 */
	protected void writeFormulaModel(FormulaModel formulaModel, Element parent) {
		Element setTypeElement = Util.addElement(parent,SETTYPE);
		IfModel ifModel;
		DefaultCDATA cdata, conditionCdata, resultCdata;
		Element conditionElement,resultElement,elseElement,setContentElement;
		// The label follows the layout written below: a non-empty ifList writes advancedSet,
		// otherwise normalSet.
		List<IfModel> ifModels=formulaModel.getIfList();
		if(ifModels == null || ifModels.isEmpty()){
			setTypeElement.addText("normalSet");
		}else{
			setTypeElement.addText("advancedSet");
		}
		
		// The first entry becomes if and later entries become elseIf siblings under parent,
		// followed by one else with elseResult; for example, two entries give if, elseIf, else.
		if (ifModels != null && ifModels.size() > 0) {
			int i = 0;
			for (Iterator iterIf = ifModels.iterator(); iterIf.hasNext(); i++) {
				ifModel = (IfModel) iterIf.next();
				if (i == 0) {
					Element ifElement = Util.addElement(parent,IF);
					conditionElement = Util.addElement(ifElement, CONDITION);
					resultElement = Util.addElement(ifElement, RESULT);
					conditionCdata = new DefaultCDATA(ifModel.getIfCondition());
					resultCdata = new DefaultCDATA(ifModel.getIfResult());
					conditionElement.add(conditionCdata);
					resultElement.add(resultCdata);
				} else {
					Element esleIfElement = Util.addElement(
							parent, ELSEIF);
					conditionElement = Util.addElement(esleIfElement, CONDITION);
					resultElement = Util.addElement(esleIfElement,RESULT);
					conditionCdata = new DefaultCDATA(ifModel.getIfCondition());
					resultCdata = new DefaultCDATA(ifModel.getIfResult());

					conditionElement.add(conditionCdata);
					resultElement.add(resultCdata);
				}
			}

			elseElement = Util.addElement(parent, ELSE);
			cdata = new DefaultCDATA(formulaModel.getElseResult());
			elseElement.add(cdata);
		} else {
			// With no entries, elseResult is written as setContent, matching the normalSet label.
			setContentElement = Util.addElement(parent,SETCONTENT);
			cdata = new DefaultCDATA(formulaModel.getElseResult());
			setContentElement.add(cdata);
		}

	}

}

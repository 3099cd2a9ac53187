/*
 * Writes Validation lists as XML in the layout ValidationParser reads back: a Validations root
 * with one Validation element per item, each holding its expression and alert as CDATA children.
 */
package com.gallarel.form.admin.custom.validation.helper;

import com.gallarel.form.admin.custom.validation.model.Validation;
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

/**
 * 验证器配置文件的序列化
 */
public class ValidationsSerializer implements ValidationConstants {
    
    public void serialize(List validationList, OutputStream out) throws IOException {
        Document document = DocumentHelper.createDocument();
        Element rootElement = document.addElement(ValidationConstants.DATAS);

        // A null or empty list still writes a document holding only the empty root element.
        if (validationList != null && validationList.size() > 0) {           
            writeValidations(validationList, rootElement);
        }
        XMLWriter output = new XMLWriter(out);
        output.write(document);
        output.close();
    }

    public void writeValidations(List triggerList, Element parent){
        Iterator iterator = triggerList.iterator();
        while (iterator.hasNext()) {
        	// Each item must be a Validation; any other type fails the cast with
        	// ClassCastException.
        	Validation validation = (Validation) iterator.next();
            Element validationElement = Util.addElement(parent, DATA);
            String adValidation = validation.getAdValidation();
            // A null or blank field gets no child element, so reading the XML back leaves that
            // field null; an alert of "  " is dropped entirely.
            if (adValidation != null && adValidation.trim().length() > 0) {            	
            	Element adValidEle = validationElement.addElement(
        				ValidationConstants.ADVALIDATION);
        		// CDATA keeps characters such as < and & in an expression as written, without
        		// entity escaping.
        		DefaultCDATA adValidCdata = new DefaultCDATA(adValidation);
        		adValidEle.add(adValidCdata);
            }
            String validAlert = validation.getValidAlert();
            if (validAlert != null && validAlert.trim().length() > 0) {
            	Element validAlertEle = validationElement.addElement(
        				ValidationConstants.VALIDALERT);
        		DefaultCDATA validAlertCdata = new DefaultCDATA(validAlert);
        		validAlertEle.add(validAlertCdata);
            }           
        }
    }
}

/*
 * Reads validator XML into Validation objects. The stream overload parses the text into a dom4j
 * document and passes its root to the element overload, which turns each Validation child into one
 * object in document order.
 */
package com.gallarel.form.admin.custom.validation.helper;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.validation.model.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 对验证器配置文件进行解析并将解析结果转化成Validation数据
 */
public class ValidationParser {
	
	private String xPression;

	/**
	 * @return the xPression
	 */
	public String getXPression() {
		return xPression;
	}
	
	public List<Validation> parse(InputStream in) throws IOException,
			MFFoundationException {
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Also skips fetching any external DTD named in a DOCTYPE, so parsing reads nothing
			// beyond the given stream.
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = saxReader.read(in);			
		} catch (Exception e) {
			// Any parser failure, including a feature the SAX implementation rejects, is rethrown
			// as IOException with the original cause kept.
			throw new IOException("Failed to parse validation XML: " + e.getMessage(), e);
		}
		Element rootEle = document.getRootElement();
		return parse(rootEle);
	}
	
	public List<Validation> parse(Element rootEle) {
		List<Validation> data = new ArrayList<Validation>();
		// A null root yields an empty list instead of an exception.
		if(rootEle == null) {
			return data;
		}
		List elements = rootEle.elements(ValidationConstants.DATA);
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			Validation validation = new Validation();
			// A missing child leaves its field null, so a Validation element with no children
			// still yields an object; element() reads only the first child of that name.
			Element adValidElement = element.element(ValidationConstants.ADVALIDATION);
			if(adValidElement != null) {
				validation.setAdValidation(adValidElement.getText());
			}
			Element validAlertElement = element.element(ValidationConstants.VALIDALERT);
			if(validAlertElement != null) {
				validation.setValidAlert(validAlertElement.getText());
			}
			data.add(validation);
		}
		return data;
	}
	
}

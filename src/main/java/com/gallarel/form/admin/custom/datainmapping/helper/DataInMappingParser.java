/*
 * Reads data-in mapping XML into DataInMapping objects. The stream overload parses with DOCTYPE
 * declarations disallowed, then hands the root to the element overload. That overload walks each
 * DataInMapping child, copying its name, form id and trigger property. It turns the type word into
 * a numeric code and collects the Conditions and Propeties Item pairs as DataMapping lists. It
 * also reads the popup condition text and the two boolean flags. The format mirrors
 * DataInMappingSerializer's output.
 */
package com.gallarel.form.admin.custom.datainmapping.helper;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DataInMappingParser {

	public DataInMappingParser() {
	}

	private String xPression;
	
	public String getXPression() {
		return xPression;
	}

	public List<DataInMapping> parse(InputStream in) throws IOException, MFFoundationException {
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			// 禁止DOCTYPE，防止外部实体注入
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = saxReader.read(in);
		} catch (Exception e) {
			// All parse errors, including a rejected DOCTYPE, surface as IOException wrapping the
			// cause.
			throw new IOException(e);
		}
		
		Element rootEle = document.getRootElement();
		
		return parse(rootEle);
	}
	
	public List<DataInMapping> parse(Element rootEle) {
		List<DataInMapping> data = new ArrayList<DataInMapping>(); //返回的数据结构
		
		// A null root yields an empty list rather than null.
		if(rootEle == null) {
			return data;
		}
		
		List elements = rootEle.elements(Contents.DATA);
		
		Iterator iter = elements.iterator(); 
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			
			DataInMapping dataInMapping = new DataInMapping();
			/************************************解析映射项*************************************/
			String name = element.attributeValue(Contents.NAME);
			String mappingType = element.attributeValue(Contents.TYPE);
			String formId = element.attributeValue(Contents.FORMID);
			String triggerProName = element.attributeValue(Contents.TRRIGER);
			// A missing or empty attribute leaves the trigger property name unset.
			if(triggerProName != null && !triggerProName.isEmpty() && triggerProName.length() > 0) {
				dataInMapping.setTriggerProName(triggerProName);
			}
			
			dataInMapping.setName(name);
			// "popup" maps to "0" and "select" to "1". Anything else, including a missing type,
			// maps to "2", which the serializer writes back as "system".
			if("popup".equals(mappingType)) {
				dataInMapping.setMappingType("0");
			}else if("select".equals(mappingType)){
				dataInMapping.setMappingType("1");
			}else {
				dataInMapping.setMappingType("2");
			}
			dataInMapping.setFormId(formId);
			
			/************************************解析查询条件项*************************************/
			Element conditionEle = element.element(Contents.CONDITION);
			List<DataMapping> condition = new ArrayList<DataMapping>();
			// Without a Conditions element the list stays empty, never null. Items lacking fromId
			// or toId get null fields.
			if(conditionEle != null) {
				List conditionItems = conditionEle.elements(Contents.ITEM);
				Iterator cIter = conditionItems.iterator();
				while(cIter.hasNext()) {
					Element cItem = (Element) cIter.next();
					DataMapping con = new DataMapping();
					String fromId = cItem.attributeValue(Contents.FROMID);
					String toId = cItem.attributeValue(Contents.TOID);
					con.setFromId(fromId);
					con.setToId(toId);
					condition.add(con);
				}
			}
			
			
			/************************************属性信息项*************************************/
			Element pElements = element.element(Contents.PROPERTY);
			// Same as the conditions: an absent Propeties element gives an empty list.
			List<DataMapping> propety = new ArrayList<DataMapping>();
			if(pElements != null) {
				List pEles = pElements.elements(Contents.ITEM);
				Iterator pIter = pEles.iterator();
				while(pIter.hasNext()) {
					Element pItem = (Element) pIter.next();
					DataMapping pro = new DataMapping();
					String fromId = pItem.attributeValue(Contents.FROMID);
					String toId = pItem.attributeValue(Contents.TOID);
					pro.setFromId(fromId);
					pro.setToId(toId);
					propety.add(pro);
				}
				
			}
			dataInMapping.setConditionList(condition);
			dataInMapping.setPropetyList(propety);
			
			
			Element popupConditionEle = element.element(Contents.POPUPCONDITION);
			if(popupConditionEle != null) {
				// The serializer stores this inside CDATA, and getText returns the enclosed text
				// without the CDATA markers.
				String popupCondition = popupConditionEle.getText();
				dataInMapping.setPopupCondition(popupCondition);
			}
			
			
			String isViewReleForm = element.attributeValue(Contents.ISVIEWRELEFORM);
			// Only a case-insensitive "true" sets the flag, so "TRUE" counts but an absent or
			// other value leaves the object's default.
			if("true".equalsIgnoreCase(isViewReleForm)) {
				dataInMapping.setViewReleForm(true);
			}
			
			String isShowDetails = element.attributeValue(Contents.ISSHOWDETAILS);
			if("true".equalsIgnoreCase(isShowDetails)) {
				dataInMapping.setShowDetails(true);
			}
			
			
			data.add(dataInMapping);
		}
		return data;
	}


}

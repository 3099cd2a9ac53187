/*
 * Turns a list of DataInMapping objects into a DataInMappings XML document and writes it to the
 * path held in fileName. Each mapping becomes one DataInMapping element carrying its name, type
 * word, form id and two boolean flags written as "true" or "false". A trigger property name is
 * added for popup mappings only. Optional children are a CDATA popup condition and the Conditions
 * and Propeties lists, each entry written as an Item with fromId and toId. writeInMappings and
 * writeDataMapping can also fill any parent element, so callers can embed the same structure
 * elsewhere. The output is the format DataInMappingParser reads back.
 */
package com.gallarel.form.admin.custom.datainmapping.helper;

import com.gallarel.client.designerhelper.OrganizationConstants;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.template.storage.xml.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;

public class DataInMappingSerializer implements OrganizationConstants {

	/**
	 * serialize always writes to this fixed path; FileOutputStream replaces any existing file
	 * there.
	 */
	String fileName = "E:/saveXML.xml";
	public void serialize(List<DataInMapping> dataInMappingList) throws IOException {
		Document document = DocumentHelper.createDocument();
		document.addElement("DataInMappings");
		
		Element rootEle = document.getRootElement();
		
		// A null or empty list still writes a document holding just the empty root.
		if(dataInMappingList != null && dataInMappingList.size() > 0) {
			writeInMappings(dataInMappingList, rootEle);
		}
		

		XMLWriter output = new XMLWriter(new FileOutputStream(new File(fileName))); 
		output.write(document); 
		output.close();
	}
	
	/**
	 * The raw List is cast element by element, so any entry that is not a DataInMapping throws
	 * ClassCastException.
	 */
	public void writeInMappings(List dataInMappingList, Element parent) {
		Iterator iter = dataInMappingList.iterator();
		while(iter.hasNext()) {
			DataInMapping dataInMapp = (DataInMapping) iter.next();
			Element dataInMappingElement = Util.addElement(parent, "DataInMapping");
			
			Util.setAttribute(dataInMappingElement, Contents.NAME, dataInMapp.getName());
			// This reverses the parser's codes: "0" becomes popup, "1" becomes select, and
			// anything else, including null, becomes system.
			if("0".equals(dataInMapp.getMappingType())) {
				Util.setAttribute(dataInMappingElement, Contents.TYPE, "popup");
			}else if("1".equals(dataInMapp.getMappingType())){
				Util.setAttribute(dataInMappingElement, Contents.TYPE, "select");
			}else {
			    Util.setAttribute(dataInMappingElement, Contents.TYPE, "system");
			}
			Util.setAttribute(dataInMappingElement, Contents.FORMID, dataInMapp.getFormId());
			
			// The trigger name is written only for popup mappings, so it is lost on a round trip
			// for the other types.
			if("0".equals(dataInMapp.getMappingType())) {
				Util.setAttribute(dataInMappingElement, Contents.TRRIGER, dataInMapp.getTriggerProName());
			}
			
			// A blank or whitespace-only condition is omitted. Otherwise the untrimmed text goes
			// into CDATA, so characters such as < need no escaping.
			if(dataInMapp.getPopupCondition() != null && dataInMapp.getPopupCondition().trim().length() > 0) {
				Element popupConditionEle = dataInMappingElement.addElement(Contents.POPUPCONDITION);
				DefaultCDATA conditionCdata = new DefaultCDATA(dataInMapp.getPopupCondition());
				popupConditionEle.add(conditionCdata);
			}
			
			// Both flags are written explicitly, so the parser always finds an attribute to test.
			if(dataInMapp.getIsViewReleForm()) {
				Util.setAttribute(dataInMappingElement, Contents.ISVIEWRELEFORM, "true");
			}else {
				Util.setAttribute(dataInMappingElement, Contents.ISVIEWRELEFORM, "false");
			}
			
			if(dataInMapp.getIsShowDetails()) {
				Util.setAttribute(dataInMappingElement, Contents.ISSHOWDETAILS, "true");
			}else {
				Util.setAttribute(dataInMappingElement, Contents.ISSHOWDETAILS, "false");
			}
			
			List<DataMapping> conditionList = dataInMapp.getConditionList();
			// Empty lists write no element, and the parser turns a missing element back into an
			// empty list, so the round trip is unchanged.
			if(conditionList != null && conditionList.size() > 0) {
				Element conditionElement = Util.addElement(dataInMappingElement, Contents.CONDITION);
				writeDataMapping(conditionList, conditionElement);
			}
			
			List<DataMapping> propetyList = dataInMapp.getPropetyList();
			if(propetyList != null && propetyList.size() > 0) {
				Element propetyElement = Util.addElement(dataInMappingElement, Contents.PROPERTY);
				writeDataMapping(propetyList, propetyElement);
			}
		}
	}

	/**
	 * <Item fromId="属性A" toId="属性B"/>
	 * 写conditionList与propetyList项
	 * @param dataMappingList
	 * @param parent
	 */
	protected void  writeDataMapping(List dataMappingList, Element parent) {
		// Entries are written in list order, one Item per DataMapping.
		Iterator iter = dataMappingList.iterator();
		while(iter.hasNext()) {
			DataMapping dataMapp = (DataMapping) iter.next();
			Element dataMappingElement = Util.addElement(parent, "Item");
			Util.setAttribute(dataMappingElement, Contents.FROMID, dataMapp.getFromId());
			Util.setAttribute(dataMappingElement, Contents.TOID, dataMapp.getToId());
		}
	}
}

/*
 * Converts entity property lists to pretty-printed UTF-8 XML with an MEntity root and parses such
 * uploaded XML back into EntityProperty objects. writePropListToXml writes the common child
 * elements for every property, and adds the length, precision, UI and flag elements only when the
 * entity type is "entityObject". parseUploadEntityXml reads the root's type attribute and hands
 * the property elements to getEntityObjectProperties. That method applies the same type rule on
 * the way back and falls back to defaults for missing or non-numeric values. isInteger gates every
 * Integer.parseInt call, so bad numeric text never throws there.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class EntityUtil {

	/**
	 * 获取默认的数据源名称
	 * @return
	 */
	public static String getDefaultDsName() {
		// The data source name comes from the form properties held by MFormContext.
		return MFormContext.getFormProperties().getDSName();
	}
	
	
	/**
	 * 将属性列表写到xml中去，并返回字节码
	 * @param properties
	 * @return
	 */
	public static byte[] writePropListToXml(List<EntityProperty> properties,String entityType) throws IOException{
		// Null values for colName, relatedObject, length, precision and defaultValue are written
		// as empty text. When read back, an empty length or precision fails isInteger and stays
		// unset.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("MEntity");
		root.addAttribute("type", entityType);
		Element propElement = null;
		for (EntityProperty prop : properties) {
			// Each property becomes one property element, identified by its mid attribute.
			propElement = root.addElement("property").addAttribute("mid", prop.getMid()); 
				propElement.addElement("name").addText(prop.getName());
				propElement.addElement("colName").addText(prop.getColName()!=null?prop.getColName():"");
				propElement.addElement("type").addText(prop.getType().toString());
				propElement.addElement("relatedObject").addText(prop.getProEntityUuid()!=null?prop.getProEntityUuid():"");
				//如果是实体类型
				if ("entityObject".equals(entityType)) {
					//ui组件
					propElement.addElement("uiType").addText(prop.getUiType().toString());
					// A null length or precision is written as "", which the parser treats the
					// same as a missing value.
					propElement.addElement("length").addText(prop.getLength()!=null?prop.getLength().toString():"");
					propElement.addElement("precision").addText(prop.getPrecision()!=null?prop.getPrecision().toString():"");
					propElement.addElement("defaultValue").addText(prop.getDefaultValue()!=null?prop.getDefaultValue():"");
					//是否必填
					propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
					propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
					propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
				}
				propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
				propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());
		}
		// The document is pretty-printed into a StringWriter. Closing the writer flushes it before
		// toString, and the text is then encoded explicitly as UTF-8.
		StringWriter out =new StringWriter();
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out,outputFormat);
		writer.write(document);
		writer.close();
		return out.toString().getBytes("utf-8");
	}
	
	/**
	 * 转换xml文件为实体
	 * @param input
	 * @return
	 */
	public static List<EntityProperty> parseUploadEntityXml(InputStream input) {
		List<EntityProperty> props=null;
		SAXReader reader=new SAXReader();
		//禁止解析外部实体
		try {
			// If the parser rejects one of these features, the SAXException is only printed and
			// parsing still goes ahead.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document=null;
		try {
			document = reader.read(input);
		} catch (DocumentException e1) {
			e1.printStackTrace();
			// Malformed input surfaces as an IllegalArgumentException with the parser error
			// attached, so the code below never sees a null document.
			throw new IllegalArgumentException("Uploaded entity file is not well-formed XML", e1);
		} 
		Element root = document.getRootElement();
		// The root's type attribute decides whether the entityObject-only fields are read for each
		// property.
		String entityType = root.attribute("type").getValue();
		@SuppressWarnings("unchecked")
		List<Element> properties = root.elements("property");
		props = getEntityObjectProperties(properties, entityType);
		return props;
	}

	/**
	 * 获取自定义实体属性信息
	 * @param properties
	 * @return
	 */
	private static List<EntityProperty> getEntityObjectProperties(List<Element> properties,String entityType) {
		// The output keeps the XML element order, minus any property that is skipped.
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		for (Element prop : properties) {
			entityProperty = new EntityProperty();
			/*********************属性的公用部分-start*********************/
			String mid = prop.attributeValue("mid");//属性id
			String colName = prop.elementTextTrim("colName");//列名
			//特殊处理BIZID，在阶段4时不复制过去
			if (CommonUtil.getCurPhase()==4 ) {
				if ("mBizId".equals(mid)&& "M_BIZ_ID".equals(colName)) {
					continue;
				}
			} 
			String name = prop.elementTextTrim("name");//属性名称
			String type = prop.elementTextTrim("type");//属性类型
			String proEntityUuid = null;
			// relatedObject is read only when the type text is exactly "13". For any other type,
			// proEntityUuid stays unset even if the element has content.
			if ("13".equals(type)) {
				proEntityUuid = prop.elementTextTrim("relatedObject");
				//服务实体id
				entityProperty.setProEntityUuid(proEntityUuid);
			}
			/*********************属性的公用部分-end*********************/
			/*********************数据库数据类型的自定义实体部分-start*********************/
			String length = prop.elementTextTrim("length");//长度
			String precision = prop.elementTextTrim("precision");//精度			
			/*********************数据库数据类型的自定义实体部分-end*********************/
			/*********************UI的自定义实体部分-start*********************/			
			String uiType = prop.elementTextTrim("uiType");//页面控件
			String defaultValue = prop.elementTextTrim("defaultValue");//默认值
			String isRequired = prop.elementTextTrim("isRequired");//是否必填			
			String isKey = prop.elementTextTrim("isKey");//是否是主键			
			String isCol = prop.elementTextTrim("isCol");//是否是列
			/*********************UI的自定义实体部分-end*********************/
			entityProperty.setMid(mid);
			entityProperty.setName(name);
			entityProperty.setColName(colName);
			// Non-digit type text falls back to 1: "abc", "-1" or a missing element all give 1,
			// while "007" gives 7.
			if(isInteger(type)){//数据库数据类型
				entityProperty.setType(Integer.parseInt(type));
			}else{
				entityProperty.setType(1);//默认类型
			}
			// isSystemCol and enabled are written for every type; a missing one keeps its default.
			String isSystemCol = prop.elementTextTrim("isSystemCol");
			String enabled = prop.elementTextTrim("enabled");
			if (isSystemCol != null) {
				entityProperty.setIsSystemCol(Boolean.parseBoolean(isSystemCol));
			}
			if (enabled != null) {
				entityProperty.setEnabled(Boolean.parseBoolean(enabled));
			}
			// For entityObject, missing booleans become false and a missing defaultValue becomes
			// "". A missing or non-numeric uiType becomes 1, and non-numeric length and precision
			// are left unset.
			if ("entityObject".equals(entityType)) {
				if(isInteger(length)){
					entityProperty.setLength(Integer.parseInt(length));			
				}
				if(isInteger(precision)){
					entityProperty.setPrecision(Integer.parseInt(precision));
				}
				if(isInteger(uiType)){//ui类型
					entityProperty.setUiType(Integer.parseInt(uiType));
				}else{
					entityProperty.setUiType(1);//默认UI类型
				}
				entityProperty.setDefaultValue(defaultValue!=null?defaultValue:"");
				entityProperty.setIsCol(isCol!=null?Boolean.parseBoolean(isCol):false);
				entityProperty.setIsKey(isKey!=null?Boolean.parseBoolean(isKey):false);
				//是否必填
				entityProperty.setIsRequired(isRequired!=null?Boolean.parseBoolean(isRequired):false);
			}
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;
	}
	
	/**
	 * 判断字符串是否是整数
	 */
	private static boolean isInteger(String intStr) {
		// Null or blank text is rejected. Otherwise only strings made entirely of ASCII digits
		// pass, so "-5" and "5a" return false.
		if (intStr == null || intStr.trim().length() == 0) {
			return false;
		}
		return intStr.matches("^[0-9]+$");
	}
}

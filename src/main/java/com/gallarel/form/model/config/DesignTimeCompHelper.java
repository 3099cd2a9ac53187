/*
 * Converts design-time component trees to and from dom4j XML. genElement and genElementContent
 * write a component's annotated fields, custom HTML attributes, children, command events, inner
 * HTML, validators and test data, recursing through children; parseElement reverses this by asking
 * UIComponentFactory for a component by element name. genDocument and parseDocument wrap a view
 * root in a "view" element and also copy the root's own attributes. convertActions reuses a
 * write-then-read round trip under a different element name to swap buttons between command-button
 * and toolbar-item form.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.UIHtmlEle;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.render.util.XMLEncoder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.validator.MValidator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultCDATA;

/**
 * 设计时组件帮助类
 *
 */
public class DesignTimeCompHelper extends AbstractCompHelper {
	
	public static Element genElement(MUIComponent component,Element parentEle) {
		// The tag name becomes the element name so that parseElement can later look the component
		// up by it again.
		String comName = component.getTagName();
		// Writes a component as a child element of parentEle named after the component's tag name,
		// then fills it in.
		Element ele = parentEle.addElement(comName);
		return genElementContent(component,ele);
	}
	
	public static Element genElement(MUIComponent component,String comName) {
	
		// The element is created under a fresh "view" document so it can be written and read back
		// alone.
		Document document = DocumentHelper.createDocument();
		Element parentEle = document.addElement("view");
		Element ele = parentEle.addElement(comName);
		return genElementContent(component,ele);
	}
	
	/**
	 * Serialises annotated fields, custom HTML attributes, children, validators and test data into
	 * ele. Each annotated field is read through its getter; null values are skipped and a failing
	 * getter only skips that field.
	 */
	public static Element genElementContent(MUIComponent component,Element ele) {
		
		Class clazz = component.getClass();
		// Attribute order in the output follows the iteration order of the returned field map, not
		// declaration order.
		Map fieldsMap = getAllFields(clazz);
		List fields = new ArrayList();
		fields.addAll(fieldsMap.values());
		
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			Field field = (Field) iter.next();
			if (field.isAnnotationPresent(MatrixUIAttribute.class)) {
				MatrixUIAttribute attribute = field.getAnnotation(MatrixUIAttribute.class);
				String attrName = field.getName();
				Class attrType = field.getType();
				String attrValue = ele.attributeValue(attrName);
				// Builds the getter name from the field name, e.g. field "styleClass" gives
				// "getStyleClass"; a field without such a getter is skipped silently.
				String capitalName =  attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
				Method method = getGetMethod(clazz, "get" + capitalName);
				if (method != null) {
					try {
						Object value = method.invoke(component);
						if (value != null) {
							// A non-blank attrName on the annotation overrides the field name as
							// the XML attribute name.
							if (attribute.attrName() != null && attribute.attrName().trim().length() > 0) {
								attrName = attribute.attrName();
							}
							
							// The value is turned into text by string concatenation, e.g. an
							// Integer 5 becomes "5", then XML-encoded; parseElement decodes it
							// with XMLEncoder.decode before converting it back to the field type.
							String valueStr = XMLEncoder.encode(value + "");
							
							ele.setAttributeValue(attrName, valueStr);
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		
		// Each map value is cast to String, so a non-String value in the attribute map throws a
		// ClassCastException here; these values are not XML-encoded.
		if (component instanceof UIHtmlEle) {//设置自定义属性
			UIHtmlEle htmlEle = (UIHtmlEle) component;
			Map map = htmlEle.getAttributes();
			Iterator i = map.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				String value = (String)map.get(key);
				ele.addAttribute(key, value);
			}
		}
		
		// Only MUIComponent children are written, each by a recursive genElement under this
		// element; other child objects are skipped.
		List childs = component.getChildren();
		if (childs != null) {
			Iterator ite = childs.iterator();
			while (ite.hasNext()) {
				Object obj = ite.next();
				
				if(obj instanceof MUIComponent) {
					MUIComponent subComponent = (MUIComponent)obj;
					Element subEle = genElement(subComponent, ele);
					
					if (subComponent instanceof MUICommand) {//命令事件
						FormEvent action = ((MUICommand)subComponent).getFormEvent(); 
						if (action != null) {
							// The command's form event is written into the child's own element,
							// where parseElement reads it back with FormActionHelper.parseAction.
							FormActionHelper.genAction(action, subEle);
						}
					}
					
					if (subComponent instanceof InnerHtml) {//内容
						// The contents are wrapped in CDATA so markup inside them is kept as text
						// rather than parsed as child elements.
						DefaultCDATA jsCdata = new DefaultCDATA(((InnerHtml)subComponent).getContents());
						subEle.add(jsCdata);
					}
				} 	
			}
		}
		
		if (component instanceof MUIInput) {//设置校验器
			MValidator[] validators = ((MUIInput)component).getValidators();
			if (validators != null && validators.length > 0) {
				for (int i = 0; i < validators.length; i++) {
					// Each validator is appended to this element; parseElement recognises such
					// children as type 2 and re-adds them to the input.
					genValidator(validators[i], ele);
				}
			}
		} 
		
		// Query forms and trees always get a testData element; data sources get one only for
		// non-blank data.
		if (component instanceof QueryForm) {//查询表单需设置测试数据
			String testData = ((QueryForm)component).getTestData();
			Element testDataEle = ele.addElement("testData");
			DefaultCDATA testCdata = new DefaultCDATA(testData);
			testDataEle.add(testCdata);
		}  else if (component instanceof Tree) {
			String testData = ((Tree)component).getTestData();
			Element testDataEle = ele.addElement("testData");
			DefaultCDATA testCdata = new DefaultCDATA(testData);
			testDataEle.add(testCdata);
		} else if (component instanceof DataSource) {
			String testData = ((DataSource)component).getTestData();
			if (testData != null && testData.trim().length() > 0) {
				Element testDataEle = ele.addElement("testData");
				DefaultCDATA testCdata = new DefaultCDATA(testData);
				testDataEle.add(testCdata);
			}
		}
		
		return ele;
	}
		
	/**
	 * Inverse of genElementContent: builds a component from the element name and reads annotated
	 * fields back. Returns null for unknown names, and unknown child elements are skipped.
	 */
	public static MUIComponent parseElement(Element ele) {
		
		String name = ele.getName();
		// The element name alone picks the component class, so an element written by genElement
		// with an unknown tag is dropped together with its whole subtree.
		MUIComponent component =  UIComponentFactory.getComponentByName(name);
		
		if (component == null) {
			return null;
		}
		
		if (component instanceof UIHtmlEle) {
			
			UIHtmlEle uiCom = (UIHtmlEle) component;
			
			String tagName = ele.getName();
			// Storing the tag name lets genElement write this HTML element back under the same
			// name.
			uiCom.setTagName(tagName);
			
			List attributes = ele.attributes(); 
			Iterator iter = attributes.iterator();
			while(iter.hasNext()){
				Attribute attribute = (Attribute)iter.next();
				String attrName = attribute.getName();
				String attrValue = attribute.getValue();
				// Blank attribute values are ignored, so the component keeps its own default for
				// them.
				if (attrValue != null && attrValue.trim().length() > 0) {
					uiCom.setEleAttribute(attrName, attrValue);
				}
			}
			
		} else {//组件属性
			
			Class clazz = component.getClass();
			Map fieldsMap = getAllFields(clazz);
			List fields = new ArrayList();
			fields.addAll(fieldsMap.values());
			
			Iterator iter = fields.iterator();
			while (iter.hasNext()) {
				Field field = (Field) iter.next();
				if (field.isAnnotationPresent(MatrixUIAttribute.class)) {
					MatrixUIAttribute attribute = field.getAnnotation(MatrixUIAttribute.class);
					String attrName = field.getName();
					Class attrType = field.getType();
					String attrValue = null; 
					if (attribute.attrName() != null && attribute.attrName().length() > 0) {
						String propAttrName = attribute.attrName();
						attrValue = ele.attributeValue(propAttrName);
					} else {
						attrValue = ele.attributeValue(attrName);
					}
					if (attrValue != null && attrValue.trim().length() > 0) {
						attrValue = XMLEncoder.decode(attrValue);
						// The decoded text is converted to the field's declared type, and both the
						// raw text and the converted value go to setActualValue.
						Object value = convertValue(attrValue, attrType);
						setActualValue(component,attrType,attrName,attrValue,value);
					}
				}
			}
		}
		if (component == null) {
			return null;
		}

		List childs = ele.elements();
		Iterator childIter = childs.iterator();
		
		while(childIter.hasNext()){
			Element child = (Element) childIter.next();
			String eleName = child.getName();
			// Children whose name maps to any other type, such as the testData element, are
			// ignored by this loop and handled below.
			int type = getEleType(eleName);
			// Type 1 children are nested components; type 2 children are validators added to this
			// component, which is cast as an input.
			if (type == 1) { 
				// Recursion builds the child subtree first; a null result skips the child and its
				// event and content handling.
				MUIComponent childCom = parseElement(child);
				 if (childCom == null) {
					 continue;
				 }
				((component.getChildren())).add(childCom);
				if (childCom instanceof MUICommand) {//命令事件
					// The form event is parsed from the same child element that described the
					// command, matching FormActionHelper.genAction on the write side.
					FormEvent action = FormActionHelper.parseAction(child);
					if (action != null) {
						((MUICommand)childCom).setFormEvent(action);
					}
				}
				
				if (childCom instanceof InnerHtml) {//内容
					String content = child.getText();
					((InnerHtml)childCom).setContents(content);
				}
				
			} else if (type == 2) {
				// The cast assumes that only input components have validator children; a validator
				// under any other component throws a ClassCastException.
				MValidator validator = parseValidator(child);
				((MUIInput)component).addValidator(validator);
			}
		}
		
		if (component instanceof QueryForm) {//查询表单测试数据
			// A missing testData element sets the test data to null, replacing any default the
			// component had.
			Element testDataEle = Util.child(ele, "testData");
			String testData = null;
			if (testDataEle != null) {
				testData = testDataEle.getText();
			}
			((QueryForm)component).setTestData(testData);
		} else if (component instanceof Tree) {
			Element testDataEle = Util.child(ele, "testData");
			String testData = null;
			if (testDataEle != null) {
				testData = testDataEle.getText();
			}
			((Tree)component).setTestData(testData);
		} else if (component instanceof DataSource) {
			Element testDataEle = Util.child(ele, "testData");
			String testData = null;
			if (testDataEle != null) {
				testData = testDataEle.getText();
			}
			((DataSource)component).setTestData(testData);
		}
		
		return component;
	}
		
	public static Document genDocument(MUIComponent root) {
		// The root element is always named "view", the same name genElement(component, String)
		// uses for its scratch document.
		Document document = DocumentHelper.createDocument();
		Element rootEle = document.addElement("view");
		genViewRootContent(rootEle, root);
		return document;
	}
	
	public static void genViewRootContent(Element rootEle, MUIComponent root) {
		
		MUIViewRoot viewRoot = (MUIViewRoot)root;
		rootEle.setAttributeValue("viewId", viewRoot.getViewId());
		rootEle.setAttributeValue("onLoad", viewRoot.getOnLoad());
		rootEle.setAttributeValue("style", viewRoot.getStyle());
		rootEle.setAttributeValue("styleClass", viewRoot.getStyleClass());
		// Booleans are written as "true" or "false", the exact strings parseViewRootContent
		// compares against when reading them back.
		rootEle.setAttributeValue("isLoading", String.valueOf(viewRoot.getIsLoading()));
		rootEle.setAttributeValue("enableForm", String.valueOf(viewRoot.getEnableForm()));
		
		List childs = root.getChildren();
		Iterator iter = childs.iterator();
		while(iter.hasNext()){
			MUIComponent component = (MUIComponent)iter.next();
			// Each top-level child is written directly under the view element.
			genElement(component,rootEle);
		}
	}
	
	public static MUIViewRoot parseDocument(InputStream in) {
		
		MUIViewRoot viewRoot = null;
		
		try {
			// External entities and external DTD loading are turned off before reading, so the
			// document cannot pull in outside content. Any parse failure is printed and null is
			// returned.
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(in);
			Element rootEle = document.getRootElement();
			viewRoot = parseViewRootContent(rootEle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return viewRoot;
	}
	
	public static MUIViewRoot  parseViewRootContent(Element rootEle) {
		
		MUIViewRoot viewRoot = null;
		// The cast requires the root element's name to produce a MUIViewRoot from the factory; the
		// root attributes below are then applied again, each only when present and non-blank.
		viewRoot = (MUIViewRoot)parseElement(rootEle);
		
		String onLoad = rootEle.attributeValue("onLoad");
		if (onLoad != null && onLoad.trim().length() > 0) {
			viewRoot.setOnLoad(onLoad);
		}
			
		String viewId = rootEle.attributeValue("viewId");
		if (viewId != null && viewId.trim().length() > 0) {
			viewRoot.setViewId(viewId);
		}
		
		String isLoading = rootEle.attributeValue("isLoading");
		// isLoading is changed only for the exact strings "true" or "false"; any other value
		// leaves the default.
		if (isLoading != null && "false".equals(isLoading)) {
			viewRoot.setIsLoading(false);
		}
		
		if (isLoading != null && "true".equals(isLoading)) {
			viewRoot.setIsLoading(true);
		}
		
		String enableForm = rootEle.attributeValue("enableForm");
		// enableForm can only be switched off here; a value of "true" or anything else leaves the
		// component's default.
		if (enableForm != null && "false".equals(enableForm)) {
			viewRoot.setEnableForm(false);
		}
		
		String style = rootEle.attributeValue("style");
		if (style != null && style.trim().length() > 0) {
			viewRoot.setStyle(style);
		}
		
		String styleClass = rootEle.attributeValue("styleClass");
		if (styleClass != null && styleClass.trim().length() > 0) {
			viewRoot.setStyleClass(styleClass);
		}
		
		return viewRoot;
	}
	
	/**
	 * 值列表的EditList里的按钮需重新设置子节点名称
	 * 
	 * @param queryList
	 */
	public static void convertActions(QueryList queryList) {
		
		ActionButtons actionButtons = queryList.getActionButtons();
		// A "table" container turns ToolBarItem children into components read back from a "button"
		// element; any other container turns CommandButton children into components read back from
		// a "toolBarItem" element.
		String containerType = queryList.getQueryContainerType();
		if ("table".equals(containerType)) { 
			List list = actionButtons.getChildren();
			HashMap map = new HashMap();
			for (int i = 0; i < list.size(); i++) {
				Object child = list.get(i);
				if (child instanceof ToolBarItem) {
					// Serialising the child under the target name and parsing it back creates a
					// component of the other kind that carries over the attributes both kinds
					// read.
					Element ele = genElement((MUIComponent)child, "button");
					MUIComponent button = parseElement(ele);
					// Replacements are collected by index and applied after the loop, so the list
					// is not changed while it is being walked by position.
					map.put(i, button);
				} 
			}

			if (map.size() > 0) {
				Iterator iter = map.keySet().iterator();
				while(iter.hasNext()) {
					int key = ((Integer)iter.next()).intValue();
					MUIComponent button = (MUIComponent)map.get(key);
					// Removing and re-adding at the same index keeps list size and order, so the
					// stored indexes stay valid for every replacement.
					actionButtons.getChildren().remove(key);
					actionButtons.getChildren().add(key, button);
				}
			}
			
			queryList.getActionButtons();
			// The action class is switched only when it still holds the toolbar class name, so a
			// custom class is kept.
			if ("query_form_toolbar".equals(queryList.getActionClass())) { 
				queryList.setActionClass("query_form_command");
			}
			
		} else { 
			List list = actionButtons.getChildren();
			HashMap map = new HashMap();
			for (int i = 0; i < list.size(); i++) {
				Object child = list.get(i);
				if (child instanceof CommandButton) {
					// Mirror of the table branch: command buttons are rebuilt as toolbar items
					// through the same round trip.
					Element ele = genElement((MUIComponent)child, "toolBarItem");
					MUIComponent button = parseElement(ele);
					map.put(i, button);
				} 
			}

			if (map.size() > 0) {
				Iterator iter = map.keySet().iterator();
				while(iter.hasNext()) {
					int key = ((Integer)iter.next()).intValue();
					MUIComponent button = (MUIComponent)map.get(key);
					actionButtons.getChildren().remove(key);
					actionButtons.getChildren().add(key, button);
				}
			}
			queryList.getActionButtons();
			// The command class name is switched back to the toolbar class name, and any other
			// value is left untouched.
			if ("query_form_command".equals(queryList.getActionClass())) { 
				queryList.setActionClass("query_form_toolbar");
			}
		}
	}
}

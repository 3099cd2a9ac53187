/*
 * Turns form XML into a component tree and back. parseDocument reads the XML with external
 * entities and external DTD loading turned off and hands the root element to parseViewRootContent,
 * which builds the tree through the recursive parseElement and then applies the view-root
 * settings. genViewRootContent and genElement write the tree back in the same shape, using the
 * same XML names on both sides so that a written view parses back. Field discovery, value
 * conversion and validators come from AbstractCompHelper.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.basic.UIHtmlEle;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.render.util.XMLEncoder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultCDATA;

/**
 * 运行时组件帮助类: reads and writes the view of a form for the runtime. Unlike the design-time
 * helper, an attribute holding an expression ("#{...}") is also bound to the component as a value
 * expression under its attribute name (not a custom component's, which stay text), a literal
 * given through a string twin (attrName) also sets the property it names, and a bound expression
 * is written back as its expression string instead of its current value.
 */
public class RunTimeCompHelper extends AbstractCompHelper {

	/**
	 * Any failure, such as malformed XML or a root that is not a view root, is printed and gives
	 * null, so callers must check for null.
	 */
	public static MUIViewRoot parseDocument(MFacesContext context, InputStream in) {
		MUIViewRoot viewRoot = null;
		try {
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(in);
			viewRoot = parseViewRootContent(context, document.getRootElement());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewRoot;
	}

	public static MUIViewRoot parseViewRootContent(MFacesContext context, Element rootEle) {
		// The root is parsed like any other element; an unknown root tag gives null here, and a
		// root that is not a view root fails the cast.
		MUIViewRoot viewRoot = (MUIViewRoot) parseElement(context, rootEle);
		if (viewRoot == null)
			return null;
		// Root settings are applied only when non-blank, so a blank attribute keeps the view
		// root's default.
		String onLoad = rootEle.attributeValue("onLoad");
		if (onLoad != null && onLoad.trim().length() > 0)
			viewRoot.setOnLoad(onLoad);
		String viewId = rootEle.attributeValue("viewId");
		if (viewId != null && viewId.trim().length() > 0)
			viewRoot.setViewId(viewId);
		// Only the exact strings "true" and "false" change isLoading; "TRUE" or any other value
		// keeps the default.
		String isLoading = rootEle.attributeValue("isLoading");
		if ("false".equals(isLoading))
			viewRoot.setIsLoading(false);
		if ("true".equals(isLoading))
			viewRoot.setIsLoading(true);
		// enableForm can only be switched off here; "true" or an absent attribute keeps the
		// default.
		if ("false".equals(rootEle.attributeValue("enableForm")))
			viewRoot.setEnableForm(false);
		String style = rootEle.attributeValue("style");
		if (style != null && style.trim().length() > 0)
			viewRoot.setStyle(style);
		String styleClass = rootEle.attributeValue("styleClass");
		if (styleClass != null && styleClass.trim().length() > 0)
			viewRoot.setStyleClass(styleClass);
		return viewRoot;
	}

	/**
	 * Builds the component named by the element, sets its attributes (expressions as value
	 * expressions), then its children, actions, contents, validators and test data. Unknown
	 * element names give null and are skipped by the caller.
	 */
	public static MUIComponent parseElement(MFacesContext context, Element ele) {
		MUIComponent component = UIComponentFactory.getComponentByName(ele.getName());
		if (component == null)
			return null;
		// HTML elements copy every non-blank XML attribute as it stands, with no decoding and no
		// expression binding.
		if (component instanceof UIHtmlEle) {
			UIHtmlEle uiCom = (UIHtmlEle) component;
			uiCom.setTagName(ele.getName());
			for (Iterator iter = ele.attributes().iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String attrValue = attribute.getValue();
				if (attrValue != null && attrValue.trim().length() > 0)
					uiCom.setEleAttribute(attribute.getName(), attrValue);
			}
		} else {
			Map fieldsMap = getAllFields(component.getClass());
			for (Iterator iter = fieldsMap.values().iterator(); iter.hasNext();) {
				Field field = (Field) iter.next();
				if (!field.isAnnotationPresent(MatrixUIAttribute.class))
					continue;
				// The XML name is the annotation's attrName when it is set, otherwise the field
				// name.
				String xmlName = getXmlName(field);
				String attrValue = ele.attributeValue(xmlName);
				if (attrValue == null || attrValue.trim().length() == 0)
					continue;
				attrValue = XMLEncoder.decode(attrValue);
				// Any text containing "#{" counts as an expression, so "Hello #{user.name}" is
				// bound as a whole. Without a context, or on a CustomComponent, the text is stored
				// as a literal.
				if (context != null && attrValue.indexOf("#{") >= 0 && !(component instanceof CustomComponent)) {
					// an expression is kept as the binding alone: a local value would hide it
					ValueExpression ve = context.getApplication().getExpressionFactory()
							.createValueExpression(context.getELContext(), attrValue, Object.class);
					// The binding goes under the XML name: DataTableHack's valueStr (attrName
					// "value") given "#{bean.rows}" is bound as "value", and valueStr itself stays
					// null.
					component.setValueExpression(xmlName, ve);
					continue;
				}
				// The literal goes into the field under its own name, with the field's type passed
				// for conversion.
				setActualValue(component, field.getType(), field.getName(), attrValue, null);
				// For QueryCondition, validStr has attrName "valid" and a field named "valid"
				// exists, so "false" sets both validStr and valid, the latter converted with the
				// field's Boolean type.
				if (!xmlName.equals(field.getName()) && fieldsMap.get(xmlName) != null) {
					// a string twin (xxxStr) also sets the property it stands for
					setActualValue(component, ((Field) fieldsMap.get(xmlName)).getType(), xmlName, attrValue, null);
				}
			}
		}
		for (Iterator childIter = ele.elements().iterator(); childIter.hasNext();) {
			Element child = (Element) childIter.next();
			// Child elements of type 1 become components and those of type 2 become validators;
			// elements of any other type, such as testData, are not handled in this loop.
			int type = getEleType(child.getName());
			if (type == 1) {
				MUIComponent childCom = parseElement(context, child);
				// An unknown child tag is dropped together with its whole subtree.
				if (childCom == null)
					continue;
				component.getChildren().add(childCom);
				if (childCom instanceof MUICommand) {//命令事件
					// A command takes its event from its own element, and an InnerHtml takes the
					// element's text as its contents.
					FormEvent action = FormActionHelper.parseAction(child);
					if (action != null)
						((MUICommand) childCom).setFormEvent(action);
				}
				if (childCom instanceof InnerHtml) {//内容
					((InnerHtml) childCom).setContents(child.getText());
				}
			} else if (type == 2 && component instanceof MUIInput) {
				((MUIInput) component).addValidator(parseValidator(child));
			}
		}
		// The test data comes from a "testData" child element and is set to null on the three
		// supporting types when that element is absent.
		String testData = null;
		Element testDataEle = Util.child(ele, "testData");
		if (testDataEle != null)
			testData = testDataEle.getText();
		if (component instanceof QueryForm) {
			((QueryForm) component).setTestData(testData);
		} else if (component instanceof Tree) {
			((Tree) component).setTestData(testData);
		} else if (component instanceof DataSource) {
			((DataSource) component).setTestData(testData);
		}
		return component;
	}

	public static void genViewRootContent(Element rootEle, MUIViewRoot viewRoot) {
		// A null view root writes nothing.
		if (viewRoot == null)
			return;
		setAttribute(rootEle, "viewId", viewRoot.getViewId());
		setAttribute(rootEle, "onLoad", viewRoot.getOnLoad());
		setAttribute(rootEle, "style", viewRoot.getStyle());
		setAttribute(rootEle, "styleClass", viewRoot.getStyleClass());
		// These two are always written, because String.valueOf never returns null, whereas
		// setAttribute skips the other settings when they are blank.
		setAttribute(rootEle, "isLoading", String.valueOf(viewRoot.getIsLoading()));
		setAttribute(rootEle, "enableForm", String.valueOf(viewRoot.getEnableForm()));
		for (Iterator iter = viewRoot.getChildren().iterator(); iter.hasNext();) {
			genElement((MUIComponent) iter.next(), rootEle);
		}
	}

	/**
	 * Writes the component as a child element named by its tag: each annotated attribute as its
	 * bound expression or else its local value, then children, actions, contents, validators and
	 * test data.
	 */
	public static Element genElement(MUIComponent component, Element parentEle) {
		// The element is added to the parent before its attributes are set, so the child order
		// follows the component order.
		Element ele = parentEle.addElement(component.getTagName());
		if (component instanceof UIHtmlEle) {
			Map map = ((UIHtmlEle) component).getAttributes();
			for (Iterator i = map.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				// HTML attributes are written as they are, without encoding, mirroring the read
				// side.
				ele.addAttribute(key, (String) map.get(key));
			}
		} else {
			Map fieldsMap = getAllFields(component.getClass());
			for (Iterator iter = fieldsMap.values().iterator(); iter.hasNext();) {
				Field field = (Field) iter.next();
				if (!field.isAnnotationPresent(MatrixUIAttribute.class))
					continue;
				String xmlName = getXmlName(field);
				// A binding wins over the field, so valueStr bound as "value" writes
				// value="#{bean.rows}" rather than the rows themselves.
				ValueExpression ve = component.getValueExpression(xmlName);
				Object value = null;
				if (ve != null) {
					value = ve.getExpressionString();
				} else {
					try {
						// setAccessible reaches private fields; a field that still cannot be read
						// is skipped silently.
						field.setAccessible(true);
						value = field.get(component);
					} catch (Exception e) {
						continue;
					}
				}
				// Values are turned into text by concatenation (an Integer 4 becomes "4") and then
				// encoded; null fields write no attribute.
				if (value != null)
					ele.setAttributeValue(xmlName, XMLEncoder.encode(value + ""));
			}
		}
		List childs = component.getChildren();
		if (childs != null) {
			for (Iterator ite = childs.iterator(); ite.hasNext();) {
				Object obj = ite.next();
				// Children that are not components are skipped.
				if (!(obj instanceof MUIComponent))
					continue;
				MUIComponent subComponent = (MUIComponent) obj;
				Element subEle = genElement(subComponent, ele);
				if (subComponent instanceof MUICommand) {//命令事件
					FormEvent action = ((MUICommand) subComponent).getFormEvent();
					if (action != null)
						FormActionHelper.genAction(action, subEle);
				}
				if (subComponent instanceof InnerHtml) {//内容
					// The contents go into a CDATA section, and parseElement reads them back with
					// getText.
					subEle.add(new DefaultCDATA(((InnerHtml) subComponent).getContents()));
				}
			}
		}
		if (component instanceof MUIInput) {//设置校验器
			MValidator[] validators = ((MUIInput) component).getValidators();
			if (validators != null) {
				for (int i = 0; i < validators.length; i++)
					genValidator(validators[i], ele);
			}
		}
		String testData = null;
		if (component instanceof QueryForm) {
			testData = ((QueryForm) component).getTestData();
		} else if (component instanceof Tree) {
			testData = ((Tree) component).getTestData();
		} else if (component instanceof DataSource) {
			testData = ((DataSource) component).getTestData();
		}
		// Test data is written only when non-blank, as a CDATA child named "testData", which
		// parseElement looks for.
		if (testData != null && testData.trim().length() > 0)
			ele.addElement("testData").add(new DefaultCDATA(testData));
		return ele;
	}

	private static String getXmlName(Field field) {
		MatrixUIAttribute attribute = field.getAnnotation(MatrixUIAttribute.class);
		// A non-blank attrName wins; both reading and writing use this, so the XML attribute names
		// match in both directions.
		if (attribute.attrName() != null && attribute.attrName().trim().length() > 0)
			return attribute.attrName();
		return field.getName();
	}

	private static void setAttribute(Element ele, String name, String value) {
		// Blank values are not written, so an unset root setting produces no attribute.
		if (value != null && value.trim().length() > 0)
			ele.setAttributeValue(name, value);
	}
}

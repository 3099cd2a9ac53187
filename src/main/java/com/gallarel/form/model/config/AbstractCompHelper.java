/*
 * Reflection helpers that move attribute values between XML elements and objects. Fields carrying
 * MatrixUIAttribute decide which attributes are read or written, and convertValue turns text into
 * the field's type. Values are applied through set methods and read through get methods, both
 * found by name up the class chain. parseValidator builds a validator from an element,
 * genValidator writes one back as a child element, parseTransitions turns transition elements into
 * Transition objects, and setActualValue sets one converted attribute on a component. Failed
 * setter calls are swallowed and leave the target unchanged.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.Transition;
import com.gallarel.form.model.validator.ValidatorFactory;
import com.gallarel.form.render.util.XMLEncoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;

import org.dom4j.Element;

/**
 * 功能：解析组件XML抽象类 <br>
 */
public abstract class AbstractCompHelper{
	
	/**
	 * Collects declared fields of any visibility from the class and every superclass up to Object.
	 * Because of the containsKey check, a subclass field hides a same-named superclass field, so
	 * the map holds one Field per name.
	 */
	protected static Map getAllFields(Class clazz){
		HashMap fm = new HashMap();
		Field f[]=  clazz.getDeclaredFields();
		for(int i=0;i<f.length;i++){
			Field field = f[i];
			fm.put(field.getName(), field);
		}
		while(clazz.getSuperclass()!=null){
			clazz = clazz.getSuperclass();
			f=  clazz.getDeclaredFields();
			for(int i=0;i<f.length;i++){
				Field field = f[i];
				if(!fm.containsKey(field.getName())){
					fm.put(field.getName(), field);
				}
			}
		}
		return fm;
	}
	
	/**
	 * 根据类型转换映射值
	 * 
	 * @param value
	 * @return Object
	 */
	protected static Object convertValue(String value, Class type) {
		String typeStr = type.toString();
		// A primitive type prints as its bare name, such as int, while a wrapper prints as class
		// java.lang.Integer, so both tests are needed. Only true in any letter case gives true;
		// yes, 1 or null give false.
		if(Boolean.class.equals(type)||"boolean".equals(typeStr)){
			if ("true".equalsIgnoreCase(value)) {
				return true;
			} else {
				return false;
			}
		}else if(Integer.class.equals(type)||"int".equals(typeStr)){
			try{
				// For example, 12 gives 12, while 12px or a value with a leading space is not
				// parsed.
				return Integer.valueOf(value);
			}catch (Exception e) {
				// Unparsable or null numeric text falls back to 0. This is an Integer 0 here, and
				// the double and long branches return a zero of their own type.
				return 0;
			}
		}else if(Double.class.equals(type)||"double".equals(typeStr)){
			try{
				return Double.valueOf(value);
			}catch (Exception e) {
				return 0d;
			}
		}else if(Long.class.equals(type)||"long".equals(typeStr)){
			try{
				return Long.valueOf(value);
			}catch (Exception e) {
				return 0L;
			}
		}else{
			// Every other type, String or not, gets the XML-decoded text back as a String.
			value = XMLEncoder.decode(value);
		}
		return value;
	}
	
	/**
	 * 获取GET方法
	 * @param cls
	 * @param methodName
	 * @return Method
	 */
	protected static Method getGetMethod(Class cls,String methodName){
		// Only zero-argument methods with the given name qualify, and their return type must be
		// String, Object, or Boolean, Integer, Double or Long in boxed or primitive form. The
		// class itself is searched before each superclass in turn, so a subclass getter takes
		// precedence. The result is null when nothing qualifies.
		Method opMethod = null;
		Method[] methods = cls.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName.toString())) {
				if(method.getParameterTypes().length!=0){
					continue;
				}
				if (String.class.equals(method
						.getReturnType())
						|| Boolean.class.equals(method
								.getReturnType())
						|| "boolean".equals(method
								.getReturnType().toString()) 
						|| Integer.class.equals(method
								.getReturnType())
						|| "int".equals(method
								.getReturnType().toString())
						|| Double.class.equals(method
									.getReturnType())
						|| "double".equals(method
									.getReturnType().toString())
						|| Long.class.equals(method
										.getReturnType())
						|| "long".equals(method
										.getReturnType().toString())
						|| Object.class.equals(method
								.getReturnType())) {
					opMethod = method;
					break;
				}
			}
		}
		while(opMethod==null&&cls.getSuperclass()!=null){
			cls = cls.getSuperclass();
			methods = cls.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getName().equals(methodName.toString())) {
					if(method.getParameterTypes().length!=0){
						continue;
					}
					if (String.class.equals(method
							.getReturnType())
							|| Boolean.class.equals(method
									.getReturnType())
							|| "boolean".equals(method
									.getReturnType().toString()) 
							|| Integer.class.equals(method
									.getReturnType())
							|| "int".equals(method
									.getReturnType().toString())
							|| Double.class.equals(method
										.getReturnType())
							|| "double".equals(method
										.getReturnType().toString())
							|| Long.class.equals(method
											.getReturnType())
							|| "long".equals(method
											.getReturnType().toString())
							|| Object.class.equals(method
									.getReturnType())) {
						opMethod = method;
						break;
					}
				}
			}
		}
		return opMethod;
	}
	
	/**
	 * 获取SET方法
	 * @param cls
	 * @param methodName
	 * @return Method
	 */
	protected static Method getSetMethod(Class cls,String methodName){
		// Takes the first method of that name with exactly one parameter, of any type, searching
		// the class before its superclasses. Among overloads in one class, the pick follows
		// getDeclaredMethods order, which Java does not specify. The result is null when nothing
		// matches.
		Method opMethod = null;
		Method[] methods = cls.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName.toString())) {
				if(method.getParameterTypes().length!=1){
					continue;
				}
				opMethod = method;
				break;
			}
		}
		while(opMethod==null&&cls.getSuperclass()!=null){
			cls = cls.getSuperclass();
			methods = cls.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getName().equals(methodName.toString())) {
					if(method.getParameterTypes().length!=1){
						continue;
					}
					opMethod = method;
					break;
				}
			}
		}
		return opMethod;
	}
	
	/**
	 * 根据元素名称得到元素类型
	 * @param string
	 * @return int
	 */
	protected static int getEleType(String string) {
		// For example, LengthValidator gives 2 and transitions gives 1; the suffix test is
		// case-sensitive.
		if(string.endsWith("Validator")){
			return 2;//validator
		}
		return 1;
	}
	
	protected static List parseTransitions(MFacesContext context,
			MUICommand mUICommand, Element ele) {
		// Returns an empty list, never null, when there is no transitions child. Otherwise there
		// is one Transition per transition child, in the order Util.children yields them.
		List transitions = new ArrayList();
		Element transitionsEle = Util.child(ele, "transitions");
		if (transitionsEle != null) {
			List transitionEles = Util.children(transitionsEle, "transition");
			Iterator iter = transitionEles.iterator();
			while (iter.hasNext()) {
				Element transitionEle = (Element) iter.next();
				String target = XMLEncoder.decode(transitionEle
						.attributeValue("target"));
				String type = XMLEncoder.decode(transitionEle
						.attributeValue("type"));
				String targetType = XMLEncoder.decode(transitionEle
						.attributeValue("targetType"));
				String condition = XMLEncoder.decode(transitionEle
						.attributeValue("condition"));
				String conditionType = XMLEncoder.decode(transitionEle
						.attributeValue("conditionType"));
				String description=XMLEncoder.decode(transitionEle.getText());
				Transition transition = new Transition();
				transition.setType(type);
				transition.setTargetType(targetType);
				transition.setCondition(condition);
				transition.setTarget(target);
				transition.setConditionType(conditionType);
				transitions.add(transition);
			}
			return transitions;
		} else {
			return transitions;
		}
	}
	
	/**
	 * 根据验证规则得到验证对象
	 * @param ele 验证规则元素
	 */
	protected static MValidator parseValidator(
			Element ele) {
		// The element name selects the validator, and the factory must return one for that name
		// because getClass is called on the result directly.
		String name = ele.getName();
		MValidator validator = ValidatorFactory
				.getValidatorByName(name);
		Class clazz = validator.getClass();
		Map fieldsMap = getAllFields(clazz);
		List fields = new ArrayList();
		fields.addAll(fieldsMap.values());
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			Field field = (Field) iter.next();
			if (field.isAnnotationPresent(MatrixUIAttribute.class)) {
				MatrixUIAttribute attribute = field
						.getAnnotation(MatrixUIAttribute.class);
				String attrName = field.getName();
				Class attrType = field.getType();
				// A non-empty attrName on the annotation renames the XML attribute. If the class
				// also has a field with that name, that field's type drives conversion. For
				// example, a String field annotated attrName showResizeBar beside a Boolean
				// showResizeBar field is read as a Boolean and applied through setShowResizeBar.
				if (attribute.attrName() != null
						&& attribute.attrName().length() > 0) {
					attrName = attribute.attrName();
					Field newField = (Field) fieldsMap
							.get(attrName);
					if (newField != null) {
						attrType = newField.getType();
					}
				}
				String attrValue = ele.attributeValue(attrName);
				// Missing or blank attributes are skipped, so the validator keeps its own default
				// for them.
				if (attrValue != null
						&& attrValue.trim().length() > 0) {
					Object value = convertValue(attrValue,
							attrType);
					// Capitalizes the first letter to build the setter name, so maxLength becomes
					// setMaxLength.
					attrName = new StringBuilder()
							.append(attrName.substring(0,
									1).toUpperCase())
							.append(attrName.substring(1))
							.toString();
					Method method = getSetMethod(clazz,
							"set" + attrName);
					if (method == null) {
						continue;
					}
					// A setter that throws or rejects the value is ignored, and the next field is
					// processed.
					try {
						method.invoke(validator,
								new Object[] { value });
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		return validator;
	}
	
	/**
	 * 生成验证标签
	 * @param validator 验证对象
	 * @param parentEle 组件标签
	 */
	public static void genValidator(MValidator validator,Element parentEle){
		// The child element takes the validator's simple class name, so a.b.RangeValidator gives
		// RangeValidator, which is the name parseValidator later passes to ValidatorFactory.
		String name = validator.getClass().getName();
		int index = name.lastIndexOf(".");
		name = name.substring(index + 1);
		Element ele = parentEle.addElement(name);
		Class clazz = validator.getClass();
		Map fieldsMap = getAllFields(clazz);
		List fields = new ArrayList();
		fields.addAll(fieldsMap.values());
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			Field field = (Field) iter.next();
			if (field.isAnnotationPresent(MatrixUIAttribute.class)) {
				MatrixUIAttribute attribute = field
					.getAnnotation(MatrixUIAttribute.class);
				String attrName = field.getName();
				Class attrType = field.getType();
				String attrValue=ele.attributeValue(attrName);
					// The getter is found from the field name, while the written attribute uses
					// the annotation's attrName. A renamed field is therefore read through its own
					// getter but written under the renamed attribute, and parseValidator applies
					// that attribute through the setter of the renamed name.
					String getterName = new StringBuilder()
							.append(attrName.substring(0,
									1).toUpperCase())
							.append(attrName.substring(1))
							.toString();
					Method method = getGetMethod(clazz,
							"get" + getterName);
					if (method == null) {
						continue;
					}
					try {
						
						Object value = method.invoke(validator);
						// Null values produce no attribute. Attributes appear in HashMap iteration
						// order, not field declaration order.
						if(value==null){
							continue;
						}
						if(attribute.attrName()!=null&&attribute.attrName().trim().length()>0){
							attrName = attribute.attrName();
						}
						ele.setAttributeValue(attrName, value.toString());
					} catch (Exception e) {
						continue;
					}
			}
		}
	}
	
	/**
	 * Converts attrValue to attrType and passes the result to the component's set method for the
	 * capitalized name. If no one-argument setter exists or the call throws, the component is left
	 * unchanged.
	 */
	protected static void setActualValue(MUIComponent component, Class attrType,  String attrName,
			String attrValue, Object value) {
		
		Class clazz = component.getClass();
		value = AbstractCompHelper.convertValue(
				attrValue, 
				attrType);
		attrName = new StringBuilder()
				.append(attrName.substring(0,
						1).toUpperCase())
				.append(attrName.substring(1))
				.toString();
		Method method = AbstractCompHelper
				.getSetMethod(clazz, "set"
						+ attrName);
		if (method != null) {
			try {
				method.invoke(component, new Object[] {
						value  });
			} catch (Exception e) {
				;
			}
		}
	}
}

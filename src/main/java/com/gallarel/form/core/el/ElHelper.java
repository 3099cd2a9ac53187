/*
 * Works out the Java type an EL value expression yields, and finds the page bean of the current
 * view. The page bean id is the last path segment of the view id, without any query or extension.
 * When the expression cannot report its own type, getElExpressionObjectType evaluates the part
 * before the last dot. If that fails, it retries with the current page bean id prefixed, then
 * reads the property's type by reflection.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.core.page.BasePage;
import com.gallarel.form.core.util.ReflectUtils;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

public class ElHelper {
	
	/**
	 * 获取EL表达式的返回类型
	 * @param expression
	 * @return
	 */
	public static Class getElExpressionObjectType(ValueExpression expression){
		if(expression == null)
			return null;
		Class result = null;
		MFacesContext facesContext = MFacesContext.getCurrentInstance();  
		ELContext context = facesContext.getELContext();  
		Class c = expression.getType(context); 
		// The fallback runs only when EL reports no type or just Object. For example, "#{a.b.c}"
		// splits into the owner expression "#{a.b}" and the property "c".
		if(c == null || c.equals(Object.class)){
			//取出字符串中的pageBean的id标示作为pageBean的表达式，在EL表达式中使之可用
			String pageBeanExpression = getPageBeanExpression(expression.getExpressionString());
			String property = getProperty(expression.getExpressionString());
			Object obj = parseElExpression(facesContext,pageBeanExpression);
			boolean addPageBeanPrefix = false;
			//如果EL表达式为只带Id标示的，需加当前pageBean前缀
			if(obj == null){
				// With view id "/forms/order.xhtml", the retry for "#{x}" evaluates "#{order}",
				// and the retry for "#{a.b.c}" evaluates "#{order.a.b}".
				if(pageBeanExpression.indexOf(".") < 0){
					pageBeanExpression = "#{"+getCurrentPageBeanId(facesContext)+"}";
				}else{
					pageBeanExpression = "#{"+getCurrentPageBeanId(facesContext)+"."+StringUtils.substringAfter(pageBeanExpression, "#{");
				}
				obj = parseElExpression(facesContext,pageBeanExpression);
				if (obj != null) {
					addPageBeanPrefix = true;
				}
			}
			// A name that resolves neither way is treated as String.
			if(obj == null){//如果不符合上面两种情况，应该是未定义的变量名，在子pageBean中缺省的情况，一律按String类型处理
				return String.class;
			}
			
			//需要考虑两种情况
			//带点号的EL表达式，返回类型从前缀表达式对应对象中的属性类型中获取
			//不带点号的EL表达式，返回类型需要从自定义变量对象中获取类型
			if(expression.getExpressionString().indexOf(".") < 0 && addPageBeanPrefix == false){
				return obj.getClass();
			}
			
			try {
				result = ReflectUtils.getType(obj, property);
			} catch (NoSuchFieldException e) {
				// A property with no matching field gives a null type rather than an exception.
				result = null;
			}
			return result;
		}
		return c;
	}

	/**
	 * 提取变量名
	 * @param expression 形如"#{pageBeanId.var}"或"#{var}"
	 * @return
	 */
	static String getProperty(String expression){
		// A dotless "#{x}" gives "x"; otherwise the text after the last dot, up to "}", is taken.
		if(expression.indexOf(".") < 0){
			return   StringUtils.substringBefore(StringUtils.substringAfter(expression, "#{"), "}");
		}
		String property = StringUtils.substringAfterLast(expression, ".");
		property = StringUtils.substringBefore(property, "}");
		return property;
	}
	
	static String getPageBeanExpression(String expression){
		// Without a dot the whole expression is the owner, so getProperty and this method return
		// the same name for "#{x}".
		if(expression.indexOf(".") < 0)
			return expression;
		String pageBeanExpression = StringUtils.substringBeforeLast(expression, ".")+ "}";
		return pageBeanExpression;
	}
	
	private static Object parseElExpression(MFacesContext facesContext,String pageBeanExpression){
		Object obj = null;
		// Any evaluation exception becomes null, so callers cannot tell a failure from a null
		// value.
		try {
			obj = facesContext.getApplication().evaluateExpressionGet(facesContext, pageBeanExpression, Object.class);
			return obj;
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
	
	public static BasePage getCurrentPageBean(MFacesContext facesContext) {
		String str = null;
		Object result = null;
		// Without a view root there is no page to resolve, so null is returned instead of an
		// exception.
		if (facesContext.getViewRoot() == null)
			return null;

		str = getCurrentPageBeanId(facesContext);

		// The id is evaluated only when it is shaped like a Java identifier; an id such as
		// "order-form" skips evaluation and ends in the exception below.
		if (str != null && str.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
			str = "#{" + str + "}";
			try {
				result = facesContext.getApplication().evaluateExpressionGet(facesContext, str, Object.class);
			} catch (Exception e) {
				result = null;
			}
		}

		if (result == null)
			throw new RuntimeException(str + " is not a back bean.");

		// A resolved bean that is not a BasePage yields null, unlike an unresolved one, which
		// throws.
		if (!(result instanceof BasePage))
			return null;

		return ((BasePage) result);
	}

	private static String getCurrentPageBeanId(MFacesContext facesContext) {
		// Example: "/forms/order.xhtml?x=1" loses its query, keeps "order.xhtml" after the last
		// slash, and returns "order".
		String viewId = facesContext.getViewRoot().getViewId();
		String path = viewId;
		if (viewId.indexOf("?") > 0) {
			path = StringUtils.substringBefore(viewId, "?");
		}
		String str = StringUtils.substringAfterLast(path, "/");
		str = StringUtils.substringBefore(str, ".");
		return str;
	}
	
	public static void main(String[] args) {
		String s0 = "";
		System.out.println("exp0:"+getPageBeanExpression(s0));
		System.out.println(""+getProperty(s0));
		String s = "";
		System.out.println("exp1:"+getPageBeanExpression(s));
		System.out.println(""+getProperty(s));
	}
}

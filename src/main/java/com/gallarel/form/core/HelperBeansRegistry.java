/*
 * Lazily creates one shared instance each of the expression converter, page-flow XML builder, EL
 * method-expression escaper and page-flow engine, keeps them in static fields, and returns the
 * same instance on every later call. The page-flow engine is built from a class-path resource, and
 * it reuses the converter that getExpressionConverter hands out.
 */
package com.gallarel.form.core;

import com.gallarel.form.core.el.ElMethodExpressionEscaper;
import com.gallarel.form.core.el.ElMethodExpressionEscaperBase64Impl;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.el.ExpressionConverterDefaultImpl;
import com.gallarel.form.core.pageflow.PageFlowContainerSimpleConfigImpl;
import com.gallarel.form.core.pageflow.PageFlowEngine;
import com.gallarel.form.core.pageflow.PageFlowEngineJsfImpl;
import com.gallarel.form.core.pageflow.PageFlowXmlBuilder;
import com.gallarel.form.core.pageflow.PageFlowXmlBuilderDom4jImpl;

/**
 * 辅助工具类注册
 */
public class HelperBeansRegistry {

	/**
	 * Class-path resource name that getPageFlowEngine opens through this class's class loader.
	 */
	public static final String PAGE_FLOW_LIST = "pageflows.txt";

	/**
	 * Each of these four fields stays null until its getter first runs, and no shown code resets
	 * them afterwards.
	 */
	private static PageFlowXmlBuilder pageFlowXmlBuilder;
	private static ElMethodExpressionEscaper elMethodExpressionEscaper;
	private static PageFlowEngine pageFlowEngine;
	private static ExpressionConverter expressionConverter;
	
	public static ExpressionConverter getExpressionConverter() {
		if(expressionConverter == null) {
			expressionConverter = new ExpressionConverterDefaultImpl();
		}
		return expressionConverter;
	}
	
	public static PageFlowXmlBuilder getPageFlowXmlBuilder() {
		if (pageFlowXmlBuilder == null) {
			pageFlowXmlBuilder = new PageFlowXmlBuilderDom4jImpl();
		}
		return pageFlowXmlBuilder;
	}
	
	public static ElMethodExpressionEscaper getElMethodExpressionEscaper() {
		if (elMethodExpressionEscaper == null) {
			elMethodExpressionEscaper = new ElMethodExpressionEscaperBase64Impl();
		}
		return elMethodExpressionEscaper;
	}
	

	/**
	 * The engine over the flows that the class-path list PAGE_FLOW_LIST names, one flow file a line.
	 */
	public static PageFlowEngine getPageFlowEngine() {
		if (pageFlowEngine == null) {
			// Going through getExpressionConverter, rather than constructing a new converter,
			// makes the engine share the registry's single converter. The resource stream is
			// opened only on this first call.
			pageFlowEngine = new PageFlowEngineJsfImpl(new PageFlowContainerSimpleConfigImpl(
					HelperBeansRegistry.class.getClassLoader().getResourceAsStream(PAGE_FLOW_LIST)),
					getExpressionConverter());
		}
		return pageFlowEngine;
	}
}

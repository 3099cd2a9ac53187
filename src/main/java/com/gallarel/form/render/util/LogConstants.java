/*
 * Names the commons-logging categories used by rendering components. The three general categories
 * share the value PageView, so composite, basic and layout components log to one logger, while
 * each specific component gets its own category name.
 */
package com.gallarel.form.render.util;

public interface LogConstants {
	/**
	 * 组件Log的分类
	 */
	public static final String LOG_UICOMPONENT_COMPOSITE="PageView";
	public static final String LOG_UICOMPONENT_BASIC="PageView";
	public static final String LOG_UICOMPONENT_LAYOUT="PageView";
	
	public static final String LOG_UICOMPONENT_BASIC_COMMANDBUTTON="uicomponent_basic_commandbutton";
	public static final String LOG_UICOMPONENT_COMPOSITE_QUERYFORM="uicomponent_composite_queryform";
	public static final String LOG_UICOMPONENT_COMPOSITE_QUERYFIELD="uicomponent_composite_queryfield";
	public static final String LOG_UICOMPONENT_COMPOSITE_TREE="uicomponent_composite_tree";
	public static final String LOG_UICOMPONENT_FLOW_STATISTICSGRAPH="uicomponent_flow_statisticsgraph";
	public static final String LOG_UICOMPONENT_GRAPHICS_LINE="uicomponent_graphics_line";
}

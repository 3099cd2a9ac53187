package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * 创建工具栏分隔符组件的Action类
 */
public class ToolBarSeperatorAction extends AbstractComponentAction {

}

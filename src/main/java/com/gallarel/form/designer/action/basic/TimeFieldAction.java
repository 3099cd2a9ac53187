package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * 创建日历选择组件的Action类
 */
public class TimeFieldAction extends AbstractComponentAction {
}

package com.gallarel.form.designer.action.composite;

/**
 * 组合组件的Action，管理composite model
 *
 */
public class DataViewAction extends CompositeAction
{
}

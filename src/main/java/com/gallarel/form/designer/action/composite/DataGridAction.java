package com.gallarel.form.designer.action.composite;

/**
 * 数据表格的编辑ACTION。
 * 
 * 
 */
public class DataGridAction extends CompositeAction {
}

package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换对象
 *
 */
public class PointBaseDBFunctionAdapterImpl extends AbstractDBFunctionAdapter {

}

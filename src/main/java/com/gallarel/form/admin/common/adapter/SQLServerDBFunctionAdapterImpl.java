/*
 * SQL Server keeps the inherited quoted date literal unchanged.
 */
package com.gallarel.form.admin.common.adapter;

public class SQLServerDBFunctionAdapterImpl extends CommonDBFunctionAdapterImpl {

}

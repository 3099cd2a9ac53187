/*
 * PointBase keeps the inherited quoted date literal unchanged.
 */
package com.gallarel.form.admin.common.adapter;

public class PointBaseDBFunctionAdapterImpl extends CommonDBFunctionAdapterImpl {

}

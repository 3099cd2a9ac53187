/*
 * Fills a static list once and hands it out on every later call. getValues checks the shared field
 * under the class lock and calls initIconValues only while the field is null. initIconValues
 * appends one MCode data object per icon.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the fixed list of editor icon choices as code data objects with an id and a display
 * name.
 */
public class IconUtils {

	/**
	 * Null until the first getValues call. After that, every caller gets this same ArrayList, so a
	 * change made by one caller is seen by all later callers.
	 */
	private static List values;

	/**
	 * The list is built lazily on first call and then shared by all callers. The method is
	 * synchronized, so concurrent first calls build the list only once.
	 */
	public static synchronized List getValues() {
		if (values == null) {
			values = new ArrayList();
			// The field is assigned before it is filled. If filling throws, later calls find it
			// non-null and return the list only as far as it got.
			initIconValues(values);
		}
		return values;
	}

	/**
	 * Entries appear in display order. The last entry has an empty id and stands for the undefined
	 * choice.
	 */
	private static void initIconValues(List values) {
		// Each entry asks DataObjectHelper for a new data object of this entity. Setting id and
		// name on one reused object would leave every list slot pointing to the same values.
		String entityName = "com.gallarel.form.model.MCode";
		DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconAdd");
		dataObj.setString("name", "添加");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconEdit");
		dataObj.setString("name", "编辑");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconRemove");
		dataObj.setString("name", "删除");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconSave");
		dataObj.setString("name", "保存");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconSubmit");
		dataObj.setString("name", "提交");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconUp");
		dataObj.setString("name", "上移");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconDown");
		dataObj.setString("name", "下移");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconExit");
		dataObj.setString("name", "返回");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconExport");
		dataObj.setString("name", "导出");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconQuery");
		dataObj.setString("name", "查询");
		values.add(dataObj);

		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconQueryAdvance");
		dataObj.setString("name", "高级查询");
		values.add(dataObj);
		
		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconExcute");
		dataObj.setString("name", "执行");
		values.add(dataObj);
		
		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconTransfer");
		dataObj.setString("name", "转交");
		values.add(dataObj);
		
		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconComment");
		dataObj.setString("name", "意见");
		values.add(dataObj);
		
		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "EditorIconMonitor");
		dataObj.setString("name", "监控");
		values.add(dataObj);
		
		// New icons should be added above this block so the undefined choice stays last. The list
		// would then grow from sixteen entries to seventeen.
		dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("id", "");
		dataObj.setString("name", "未定义");
		values.add(dataObj);
	}

}

/*
 * Turns a data-in mapping into a pick dialog for a form input. getDataInMapping builds one mapping
 * with fixed form, trigger and property values. getComponentDataMappingById reads the current
 * FormModel from the request map under ActionConstants.FORM_MODEL. When the input's id matches the
 * trigger property, it splits each target into variable and property and sorts the targets into
 * main-form fields (DataObject variables) and grid cells (List variables). From these it builds a
 * callback script, adds the dialog to the view's form0 component and sets the input's onclick to
 * open it; getDataGrid repeats only the sorting step, and both need a current MFacesContext.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Holds no fields, so each call depends only on its arguments and the current faces context.
 */
public class DataMappingHelper {

	/**
	 * Each call builds a new mapping with one entry, from MyAppTestEntityVar.mfield3 to
	 * MyAppTest0AllListVar.field0, with MyAppTestEntityVar.mfield0 as trigger and mapping type
	 * "0".
	 */
	public DataInMapping getDataInMapping() {
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("ZsdTest");
		datainmapping.setMappingType("0");

		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		DataMapping map = new DataMapping();
		map.setFromId("MyAppTestEntityVar.mfield3");
		map.setToId("MyAppTest0AllListVar.field0");

		datainmapping.setPropetyList(propetyList);
		datainmapping.setTriggerProName("MyAppTestEntityVar.mfield0");

		propetyList.add(map);
		// The list is set again after its entry is added, so the returned mapping carries the
		// one-entry list even if the setter keeps its own copy.
		datainmapping.setPropetyList(propetyList);

		return datainmapping;

	}

	/**
	 * Runs the same target sorting as getComponentDataMappingById, working on the mapping from
	 * getDataInMapping because the parameter is reassigned before use.
	 */
	public void getDataGrid(DataInMapping mapping) {
		mapping = this.getDataInMapping();
		List<DataMapping> propetyList = mapping.getPropetyList();

		MFacesContext context = MFacesContext.getCurrentInstance();

		// 获取到表单设计模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		// 获取当前表单中所有的表单变量列表
		List<FormVariable> formVars = model.getFormVariables();
		boolean containSubform = false;
		List gridproperty = new ArrayList();
		for (int i = 0; i < propetyList.size(); i++) {
			DataMapping dataMap = propetyList.get(i);
			String fromId = dataMap.getFromId();
			String toToId = dataMap.getToId();
			// The target is split on a literal dot, since the regex dot is escaped:
			// MyAppTest0AllListVar.field0 gives variable MyAppTest0AllListVar and property field0,
			// and a target with no dot makes to[1] throw ArrayIndexOutOfBoundsException.
			String[] to = toToId.split("\\.");
			String toId = to[0];
			String toId1 = to[1];
			String toEntityName = "";
			boolean isMain = false;
			// 首先明确哪些id是属于主表，哪些属于子表
			for (FormVariable variable : formVars) {
				if (toId.equals(variable.getId()) && "List".equals(variable.getType())) {
					toEntityName = variable.getEntity();
					isMain = false;
					containSubform = true;
					// For a List variable the property id must name a DataCell in the current
					// view, and the cell's grandparent id is taken as the grid id.
					DataCell cell = (DataCell) FacesUtils.findComponentById(
							MFacesContext.getCurrentInstance().getViewRoot(), toId1);

					String gridId = cell.getParent().getParent().getId();
					HashMap hashmap = new HashMap();
					hashmap.put("gridId", gridId);
					hashmap.put("propertyId", toId1);
					gridproperty.add(hashmap);
				}

				// Only the first part of the target is compared with the variable id; the type
				// then picks grid cell or main-form field, and a variable of any other type
				// matches neither branch.
				if (toId.equals(variable.getId()) && "DataObject".equals(variable.getType())) {
					toEntityName = variable.getEntity();
					isMain = true;

				}

			}

		}

	}

	/**
	 * For an input whose id matches the trigger property, builds and registers a pick dialog and
	 * wires the input's click to it; the mapping list holds only the result of getDataInMapping,
	 * so at most one dialog is built per call.
	 */
	public void getComponentDataMappingById(MUIInput input) {
		String id = input.getId();
		MFacesContext context = MFacesContext.getCurrentInstance();

		// 获取到表单设计模型
		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		// 获取当前表单中所有的表单变量列表
		List<FormVariable> formVars1 = model.getFormVariables();
		boolean containSubform = false;
		List gridproperty = new ArrayList();
		List<DataInMapping> list = new ArrayList<DataInMapping>();
		DataInMapping dataInMapping = this.getDataInMapping();
		list.add(dataInMapping);

		List<FormVariable> formVars = model.getFormVariables();

		for (int i = 0; i < list.size(); i++) {
			DataInMapping mapping = list.get(i);
			// With the fixed trigger MyAppTestEntityVar.mfield0 the part after the first dot is
			// mfield0, so only an input with that id gets a dialog; a name with no dot gives
			// indexOf -1, and the whole name is compared.
			String triggerProName = mapping.getTriggerProName();

			// The input id has no dot, so it is compared with the part of the trigger name after
			// the first dot.
			if (id.equals(triggerProName.substring(triggerProName.indexOf('.') + 1))) {
				String mappingType = mapping.getMappingType();
				String formId = mapping.getFormId();
				List<DataMapping> propetyList = mapping.getPropetyList();
				/********** 创建模态对话框 **********/
				Dialog dialog = new Dialog();
				/********** 默认设置 **********/
				// footer
				dialog.setShowFooter(false);
				// 自适应窗口大小
				dialog.setAutoSize(false);
				// 显示模态遮罩
				dialog.setShowModalMask(false);
				// 布局属性
				dialog.setLayoutTopMargin(0);
				// 允许拖拽
				dialog.setCanDragReposition(false);
				// 模态遮罩透明度
				dialog.setModalMaskOpacity(0);
				// 显示标题
				dialog.setShowTitle(true);
				// 动态最小化
				dialog.setAnimateMinimize(true);
				// 允许窗口大小改变
				dialog.setCanDragResize(false);
				// 布局属性
				dialog.setLayoutBottomMargin(0);
				// 显示body
				dialog.setShowBody(false);
				// 布局属性
				dialog.setLayoutLeftMargin(0);
				// 不显示最小化按钮
				dialog.setShowMinimizeButton(false);
				// 布局属性
				dialog.setLayoutMargin(0);
				/********** 自定义设置 **********/
				// 窗口ID
				dialog.setId(id + "Dialog");
				// 窗口标题
				dialog.setTitle("请选择");
				// 属性
				dialog.setName(id + "Dialog");
				// 布局属性
				dialog.setLayoutRightMargin(0);
				// 窗口模式
				dialog.setIsModal(true);
				// 显示最大化按钮
				dialog.setShowMaximizeButton(false);
				// 自动居中
				dialog.setAutoCenter(true);
				// 显示标题图标
				dialog.setShowHeaderIcon(true);
				// 显示header
				dialog.setShowHeader(true);
				// 设置对话框的视图
				String src = "/query/query_getQueryList.action?formId=" + formId;
				// With form id ZsdTest the dialog loads
				// /query/query_getQueryList.action?formId=ZsdTest.
				dialog.setSrc(src);
				/********** 设置回调 **********/
				// 窗口关闭时执行的回调
				CallbackDialog callback = new CallbackDialog();
				StringBuffer callJS = new StringBuffer();
				// The script starts as a brace block and is later wrapped as (function(){...})(),
				// so its var declarations stay inside that function.
				callJS.append("{");
				boolean hasSubform = false;
				// qchgrid collects each distinct grid id once, in first-seen order, and its index
				// n later names that grid's script variables; mainproperty collects the properties
				// of DataObject targets.
				List qchgrid = new ArrayList();
				List mainproperty = new ArrayList();
				for (int j = 0; j < propetyList.size(); j++) {
					DataMapping dataMap = propetyList.get(j);
					String fromId = dataMap.getFromId();
					String toToId = dataMap.getToId();
					String[] to = toToId.split("\\.");
					String toId = to[0];
					String toId1 = to[1];
					String toEntityName = "";
					boolean isMain = false;
					// 首先明确哪些id是属于主表，哪些属于子表
					for (FormVariable variable : formVars) {
						if (toId.equals(variable.getId()) && "List".equals(variable.getType())) {
							toEntityName = variable.getEntity();
							isMain = false;
							containSubform = true;
							hasSubform = true;
							// The cell is searched in the faces context's view root, while the
							// form0 lookup further down uses the model's view root.
							DataCell cell = (DataCell) FacesUtils.findComponentById(context.getViewRoot(), toId1);
							String gridId = cell.getParent().getParent().getId();
							HashMap hashmap = new HashMap();
							hashmap.put("gridId", gridId);
							hashmap.put("propertyId", toId1);
							gridproperty.add(hashmap);
						}

						if (toId.equals(variable.getId()) && "DataObject".equals(variable.getType())) {
							toEntityName = variable.getEntity();
							isMain = true;
							mainproperty.add(toId1);
							
							
						}

					}
				}

			// hasSubform is set when a mapping targets a list variable; otherwise only this branch
			// runs and the grid script below is not emitted.
			if (hasSubform == false) {
			//一个主表属性
				for (int idx = 0; idx < mainproperty.size(); idx++) {
					// Each call ends with a semicolon, so two or more properties give separate
					// statements.
					callJS.append("Matrix.setFormItemValue('"+mainproperty.get(idx) + "','1');");
				}
				
				
			} else{
				// Main-form properties are written first, as in the branch above, before any grid
				// script.
				for (int idx = 0; idx < mainproperty.size(); idx++) {
					callJS.append("Matrix.setFormItemValue('"+mainproperty.get(idx) + "','1');");
				}
				
				
				//主属性和子表行属性
					for (int k = 0; k < gridproperty.size(); k++) {
						HashMap hashmap = (HashMap) gridproperty.get(k);
						Object gridId = hashmap.get("gridId");
						if (qchgrid == null || qchgrid.size() == 0) {
							qchgrid.add(gridId);
						}

						else {
							// A grid id is added only when it is not stored yet, so the list holds
							// no copies.
							for (int m = 0; m < qchgrid.size(); m++) {
								if (!qchgrid.contains(gridId)) {
									qchgrid.add(gridId);
								}

							}
						}
					}
					for (int n = 0; n < qchgrid.size(); n++) {
						Object qchgridId = qchgrid.get(n);
						// For grid id g1 at index 0 this emits var grid0 =
						// Matrix.getMatrixComponentById('g1');var data0 = grid0.getData();var
						// items0 = [];for(var i=0;i<data0.length;i++){ and each index gets its own
						// names, so several grids can share one function.
						callJS.append("var grid" + n + " = Matrix.getMatrixComponentById(" + "'" + qchgridId + "');");
						callJS.append("var data" + n + " = grid" + n + ".getData();");
						callJS.append("var items" + n + " = " + "[];");
						callJS.append("for(var i=0;i<data" + n + ".length;i++){");
						// 模拟行号
						for (int h = 0; h < gridproperty.size(); h++) {
							HashMap hashmap = (HashMap) gridproperty.get(h);
							Object gridId = hashmap.get("gridId");
							Object propertyId = hashmap.get("propertyId");
							// Only properties whose stored grid id equals this grid's id are
							// written into its rows.
							if (qchgridId.equals(gridId)) {
								callJS.append("data" + n + "[i]." + propertyId + " = 12;");
								// Pushes into "items" + n, the array declared for this grid.
								callJS.append("items" + n + ".push(" + "data" + n + "[i]" + ");");

							}
						}
						// Closes the row loop; the grid then receives the collected items array in
						// place of its old data.
						callJS.append("}");
						callJS.append("grid" + n + ".setData(items" + n + ");");

					}
			}

				// Closes the brace opened before the loops, so callJS is one complete block.
				callJS.append("}");

				// 此处的方法是固定的

				if (propetyList != null && propetyList.size() > 0) {
					// The method is set only for a non-empty property list; a single main property
					// p with no grid targets yields
					// (function(){Matrix.setFormItemValue('p','1');})().
					callback.setMethod("(function()" + callJS.toString() + ")()");
				}
				// The callback joins the dialog, and the dialog joins the view under "form0" in a
				// Dialogs wrapper, so the window that the click opens is rendered.
				dialog.getChildren().add(callback);
				Dialogs dialogs = new Dialogs();
				dialogs.getChildren().add(dialog);
				// When no form0 component exists, the dialog is not added to the view, yet the
				// onclick below is still set.
				Form form = (Form) FacesUtils.findComponentById(model.getViewRoot(), "form0");
				if (form != null) {
					form.getChildren().add(dialogs);
				}

				StringBuffer openJS = new StringBuffer();
				openJS.append("{");
				// For input id name the script is {Matrix.showWindow('nameDialog');}.
				openJS.append("Matrix.showWindow('" + id + "Dialog');");
				openJS.append("}");
				// The onclick is the brace block alone, which opens the dialog by the id set above.
				input.setOnclick(openJS.toString());

			}
		}

	}

}

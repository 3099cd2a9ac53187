/*
 * Turns select-type data-in mappings into selection dialogs on the page. For each mapping it finds
 * the component whose id follows the dot in the trigger property name, then attaches a dialog that
 * loads a query list for the mapping's form id, plus a callback that copies fields of the chosen
 * record, data, into form items or grid rows. A DataCell gets a new PopupSelectDialog child and
 * the PopupSelect editor, an existing PopupSelectDialog is reconfigured in place, and any other
 * MUIInput gets a Dialog that is stored in the model's dialogs and opened by its onclick. Whether
 * a mapping targets a sub-table depends on whether the variable named before the dot of a from id
 * has type "List" among the model's form variables. Ids are read as "variable.field", and only the
 * first two parts are used.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.CallbackValue;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

@SuppressWarnings({ "unused", "rawtypes", "unchecked", "deprecation" })
public class DataMappingExcuter {
	// Builds a fixed sample of type "0" whose trigger is "MyAppTest0AllListVar.field1". It reads
	// nothing from the request and is not called by dataMappingConvert.
	public DataInMapping getDataInMapping() {
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("0");

		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		DataMapping map = new DataMapping();
		map.setFromId("MyAppTestEntityVar.mfield3");
		map.setToId("TestForm1230AllListVar.field0");
		datainmapping.setPropetyList(propetyList);
		datainmapping.setTriggerProName("MyAppTest0AllListVar.field1");
		propetyList.add(map);

		datainmapping.setPropetyList(propetyList);
		return datainmapping;
	}

	// Needs a FORM_MODEL entry in the request map; its form variables decide the sub-table cases,
	// and the input case adds dialogs to it. Each mapping is handled on its own, so two mappings
	// with the same trigger component each add their own dialog or callback.
	public void dataMappingConvert(List<DataInMapping> list) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel model0 = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars1 = model0.getFormVariables();
		for (int i = 0; i < list.size(); i++) {
			DataInMapping mapping = list.get(i);
			String triggerProName = mapping.getTriggerProName();
			// 取触发属性名中点号后的组件id
			String[] proName = triggerProName.split("\\.");
			// The trigger name must contain a dot: "MyAppTest0AllListVar.field1" gives the
			// component id "field1". A name without a dot throws ArrayIndexOutOfBoundsException,
			// and a null name throws NullPointerException.
			String id = proName[1];
			// The component is looked up in the current view root. When none is found, every
			// instanceof test below fails, the flag stays 0 and the mapping is skipped.
			MUIComponent component = FacesUtils.findComponentById(MFacesContext
					.getCurrentInstance().getViewRoot(), id);
			// 按组件类型确定处理方式
			int isFlag = 0;
			if (component instanceof DataCell) {
				isFlag = 1;
			}
			if (isFlag != 1) {
				if (component instanceof MUIInput) {
					isFlag = 2;
				}
			}
			// This test comes last, so a PopupSelectDialog gets flag 3 even if it also matched one
			// of the tests above.
			if (component instanceof PopupSelectDialog) {
				isFlag = 3;
			}
			/**
			 * 组件是DataCell
			 */
			if (isFlag == 1) {
				String formId = mapping.getFormId();

				List<DataMapping> propetyList = mapping.getPropetyList();
				DataCell com1 = (DataCell) component;
				// The cell's grandparent must be a DataGrid, or this cast throws
				// ClassCastException.
				DataGrid dataGrid = (DataGrid) com1.getParent().getParent();
				boolean containSubform1 = false;

				// For a cell with id "field0", the new dialog's id and name are
				// "field0popupDialog".
				String popDialogId = id + "popupDialog";
				PopupSelectDialog dialog = new PopupSelectDialog();
				dialog.setId(popDialogId);
				dialog.setName(popDialogId);

				dialog.setCanEdit(true);
				dialog.setDisabled(false);
				dialog.setShowModalMask(false);
				dialog.setCanDragReposition(false);
				dialog.setRequired(false);
				dialog.setCanDragResize(false);
				dialog.setIsModal(true);
				dialog.setTitle("请选择");
				dialog.setStyle("width:90%;height:90%;");
				// With form id "TestForm123", the dialog loads
				// "/query/query_getQueryList.action?formId=TestForm123"; the id is appended
				// without encoding.
				String src = "/query/query_getQueryList.action?formId="
						+ formId;
				dialog.setSrc(src);

				// Marks the mapping as a sub-table one when any from id names, before its dot, a
				// form variable of type "List"; a from id with no matching variable does not
				// count.
				for (int j = 0; j < propetyList.size(); j++) {
					DataMapping dataMap = propetyList.get(j);
					String fromToId = dataMap.getFromId();
					String[] from = fromToId.split("\\.");
					String fromId = from[0];
					for (FormVariable variable : formVars1) {
						if (fromId.equals(variable.getId())) {
							if ("List".equals(variable.getType())) {
								containSubform1 = true;
							}
						}

					}
				}
				if (!containSubform1) {
					CallbackDialog callback = new CallbackDialog();
					StringBuffer callJS = new StringBuffer();
					callJS.append("{");
					/**
					 * 非子表
					 */

					for (int k = 0; k < propetyList.size(); k++) {
						DataMapping dataMap2 = propetyList.get(k);
						String toToId2 = dataMap2.getToId();
						String[] toId2 = toToId2.split("\\.");
						String propertyId = toId2[1];

						String fromToId = dataMap2.getFromId();
						String[] from = fromToId.split("\\.");
						String fromId1 = from[1];
						// Each pair writes one form item. From "MyAppTestEntityVar.mfield3" and to
						// "TestForm1230AllListVar.field0" give
						// "Matrix.setFormItemValue('mfield3',data['field0']);", so the item is
						// named by the from id and its value comes from the selected record's
						// field named in the to id.
						callJS.append("Matrix.setFormItemValue('" + fromId1
								+ "',data['" + propertyId + "']);");
					}
					callJS.append("}");

					// The same wrapped script, "(function(){...})()", is given both to the
					// callback and to the dialog's onPostClose.
					callback.setMethod("(function()" + callJS.toString()
							+ ")()");
					dialog.getChildren().add(callback);
					dialog.setOnPostClose("(function()" + callJS.toString()
							+ ")()");

					com1.getChildren().add(dialog);
					com1.setEditor("PopupSelect");

					com1.setCanEdit(true);
				} else {
					// For a sub-table, the dialog gets CallbackValue children instead of script.
					// Each child has to set to the from id's field and from set to the to id's
					// field, and its id and name are "call" plus that field plus its index, for
					// example "callmfield30".
					CallbackDialog calldialog = new CallbackDialog();
					/**
					 * 子表
					 */
					List<CallbackValue> callvalue = new ArrayList<CallbackValue>();
					for (int k = 0; k < propetyList.size(); k++) {
						DataMapping dataMap2 = propetyList.get(k);
						String fromToId2 = dataMap2.getFromId();
						String toToId2 = dataMap2.getToId();
						String[] toId2 = toToId2.split("\\.");
						String[] fromId2 = fromToId2.split("\\.");
						String propertyId = fromId2[1];
						String selectPropertyId = toId2[1];
						CallbackValue value = new CallbackValue();
						value.setTo(propertyId);
						value.setFrom(selectPropertyId);
						value.setId("call" + propertyId + k);
						value.setName("call" + propertyId + k);
						callvalue.add(value);
					}
					if (callvalue != null && callvalue.size() > 0) {
						for (CallbackValue call : callvalue) {
							calldialog.getChildren().add(call);
						}
					}
					dialog.getChildren().add(calldialog);
					com1.getChildren().add(dialog);
					com1.setEditor("PopupSelect");
					com1.setCanEdit(true);

				}
			} else {
				// An existing PopupSelectDialog keeps its own id and children. It is reconfigured
				// and gets one more CallbackDialog, built as in the non-sub-table cell case and
				// with no check for "List" variables.
				if (isFlag == 3) {
					String formId = mapping.getFormId();
					List<DataMapping> propetyList = mapping.getPropetyList();
					String popDialogId = id + "popupDialog";
					PopupSelectDialog dialog = (PopupSelectDialog) component;
					dialog.setCanEdit(true);
					dialog.setDisabled(false);
					dialog.setShowModalMask(false);
					dialog.setCanDragReposition(false);
					dialog.setRequired(false);
					dialog.setCanDragResize(false);
					dialog.setIsModal(true);
					dialog.setTitle("请选择");
					dialog.setStyle("width:90%;height:90%;");
					String src = "/query/query_getQueryList.action?formId="
							+ formId;
					dialog.setSrc(src);
					CallbackDialog callback = new CallbackDialog();
					StringBuffer callJS = new StringBuffer();
					callJS.append("{");
					for (int k = 0; k < propetyList.size(); k++) {
						DataMapping dataMap2 = propetyList.get(k);
						String toToId2 = dataMap2.getToId();
						String[] toId2 = toToId2.split("\\.");
						String propertyId = toId2[1];

						String fromToId = dataMap2.getFromId();
						String[] from = fromToId.split("\\.");
						String fromId1 = from[1];
						callJS.append("Matrix.setFormItemValue('" + fromId1
								+ "',data['" + propertyId + "']);");
					}
					callJS.append("}");
					callback.setMethod("(function()" + callJS.toString()
							+ ")()");
					dialog.getChildren().add(callback);
					dialog.setOnPostClose("(function()" + callJS.toString()
							+ ")()");
				} else {
					if (isFlag == 2) {
						// Any other input gets a separate Dialog whose id and name are the
						// component id plus "Dialog"; the input's onclick opens it.
						MUIInput com1 = (MUIInput) component;
						String formId = mapping.getFormId();
						List<DataMapping> propetyList = mapping
								.getPropetyList();
						Dialog dialog = new Dialog();
						dialog.setShowFooter(false);
						dialog.setAutoSize(false);
						dialog.setShowModalMask(false);
						dialog.setLayoutTopMargin(0);
						dialog.setCanDragReposition(false);
						dialog.setModalMaskOpacity(0);
						dialog.setShowTitle(true);
						dialog.setAnimateMinimize(true);
						dialog.setCanDragResize(false);
						dialog.setLayoutBottomMargin(0);
						dialog.setShowBody(false);
						dialog.setLayoutLeftMargin(0);
						dialog.setShowMinimizeButton(false);
						dialog.setLayoutMargin(0);
						dialog.setId(id + "Dialog");
						dialog.setTitle("请选择");
						dialog.setName(id + "Dialog");
						dialog.setIsModal(true);
						dialog.setShowMaximizeButton(false);
						dialog.setAutoCenter(true);
						dialog.setShowHeaderIcon(true);
						dialog.setShowHeader(true);
						dialog.setLayoutRightMargin(0);
						dialog.setStyle("width:90%;height:90%;");
						String src = "/query/query_getQueryList.action?formId="
								+ formId;
						dialog.setSrc(src);
						CallbackDialog callback = new CallbackDialog();
						StringBuffer callJS = new StringBuffer();
						callJS.append("{");
						boolean containSubform1 = false;
						List gridproperty = new ArrayList();
						List mainproperty = new ArrayList();
						// Sorts the mappings by the type of the variable before the from id's dot.
						// A "List" variable adds a map of grid id, from field and to field to
						// gridproperty, a "DataObject" variable adds the from field to
						// mainproperty, and other or unknown variables add nothing.
						for (int j = 0; j < propetyList.size(); j++) {
							DataMapping dataMap = propetyList.get(j);
							String fromToId = dataMap.getFromId();
							String toToId = dataMap.getToId();
							String[] toId = toToId.split("\\.");
							String toId1 = toId[1];
							String[] from = fromToId.split("\\.");
							String fromId = from[0];
							String fromId1 = from[1];
							boolean isMain = false;
							for (FormVariable variable : formVars1) {
								if (fromId.equals(variable.getId())) {
									if ("List".equals(variable.getType())) {
										isMain = false;
										containSubform1 = true;
										String gridId = variable.getId();
										HashMap hashmap = new HashMap();
										hashmap.put("gridId", gridId);
										hashmap.put("propertyId", fromId1);
										hashmap.put("selectProperty", toId1);
										gridproperty.add(hashmap);
									}
									if ("DataObject".equals(variable.getType())) {
										isMain = true;
										mainproperty.add(fromId1);
									}
								}

							}

						}
						// With no "List" variable, every mapping becomes a setFormItemValue call,
						// as in the cell case, whatever its variable's type.
						if (!containSubform1) {
							for (int k = 0; k < propetyList.size(); k++) {
								DataMapping dataMap2 = propetyList.get(k);
								String toToId2 = dataMap2.getToId();
								String[] toId2 = toToId2.split("\\.");
								String propertyId = toId2[1];

								String fromToId = dataMap2.getFromId();
								String[] from = fromToId.split("\\.");
								String fromId1 = from[1];
								callJS.append("Matrix.setFormItemValue('"
										+ fromId1 + "',data['" + propertyId
										+ "']);");
							}
						} else {
							// With sub-tables present, only mappings whose from field is listed in
							// mainproperty are written as form items, and a field listed twice
							// produces its call twice.
							for (int j1 = 0; j1 < mainproperty.size(); j1++) {
								Object mainId = mainproperty.get(j1);
								for (int k = 0; k < propetyList.size(); k++) {
									DataMapping dataMap2 = propetyList.get(k);
									String toToId2 = dataMap2.getToId();
									String[] toId2 = toToId2.split("\\.");
									String propertyId = toId2[1];

									String fromToId = dataMap2.getFromId();
									String[] from = fromToId.split("\\.");
									String fromId1 = from[1];
									if (fromId1.equals(mainId)) {
										callJS.append("Matrix.setFormItemValue('"
												+ fromId1
												+ "',data['"
												+ propertyId
												+ "']);");
									}
								}
							}
							// 去重后的子表id
							List qchgrid = new ArrayList();
							// Keeps the distinct grid ids in the order first seen, so each grid
							// gets one block of script.
							for (int k = 0; k < gridproperty.size(); k++) {
								HashMap hashmap = (HashMap) gridproperty.get(k);
								Object gridId = hashmap.get("gridId");
								if (qchgrid == null || qchgrid.size() == 0) {
									qchgrid.add(gridId);
								} else if (!qchgrid.contains(gridId)) {
									qchgrid.add(gridId);
								}
							}
							// For grid n, the script names the grid "grid"+n, writes the mapped
							// values into each row in edit and saves the edits. It then sets the
							// mapped columns on every row of the grid's data and reloads the grid
							// with setData. For example, grid "MyAppTest0AllListVar" with from
							// field "field0" and to field "field1" gives
							// "grid0.setEditValue(editRowNum,'field0',data['field1']);".
							for (int n = 0; n < qchgrid.size(); n++) {
								Object qchgridId = qchgrid.get(n);
								callJS.append("var grid" + n
										+ " = Matrix.getMatrixComponentById(" + "'" + qchgridId + "'"
										+ ");");
								callJS.append("var editRowNums = grid" + n
										+ ".getAllEditRows();");
								callJS.append("if(editRowNums!=null&&editRowNums.length>0){");
								callJS.append("for(var j = 0;j<editRowNums.length;j++){");
								callJS.append("var editRowNum = editRowNums[j];");
								callJS.append("if(editRowNum!=null)");
								for (int h = 0; h < gridproperty.size(); h++) {
									HashMap hashmap = (HashMap) gridproperty
											.get(h);
									Object gridId = hashmap.get("gridId");
									Object propertyId = hashmap
											.get("propertyId");
									Object selectProperty = hashmap
											.get("selectProperty");
									if (qchgridId.equals(gridId)) {
										callJS.append("grid" + n
												+ ".setEditValue(editRowNum,'"
												+ propertyId + "'" + ","
												+ "data['" + selectProperty
												+ "']" + ");");
									}
								}
								callJS.append("}");
								callJS.append("}");
								callJS.append("grid" + n + ".saveAllEdits();");
								callJS.append("var data" + n + " = grid" + n
										+ ".getData();");
								callJS.append("var items" + n + " = [];");
								callJS.append("for(var i=0;i<data" + n
										+ ".length;i++){");
								for (int h = 0; h < gridproperty.size(); h++) {
									HashMap hashmap = (HashMap) gridproperty
											.get(h);
									Object gridId = hashmap.get("gridId");
									Object propertyId = hashmap
											.get("propertyId");
									Object selectProperty = hashmap
											.get("selectProperty");
									// Each mapped column of this grid is set on the row; the row
									// itself is pushed into items once before setData.
									if (qchgridId.equals(gridId)) {
										// With the same grid and fields, this gives
										// "data0[i].field0 = data['field1'];".
										callJS.append("data" + n + "[i]."
												+ propertyId + " = " + "data["
												+ "'" + selectProperty + "'"
												+ "];");
									}
								}
								callJS.append("items" + n + ".push(data"
										+ n + "[i]);");
								callJS.append("}");
								callJS.append("grid" + n + ".setData(items"
										+ n + ");");
							}
						}
						callJS.append("}");
						// With no property mappings, the callback is left without a method, but it
						// is still added to the dialog.
						if (propetyList != null && propetyList.size() > 0) {
							callback.setMethod("(function()"
									+ callJS.toString() + ")()");
						}
						StringBuffer openJS = new StringBuffer();
						String dialogid = id + "Dialog";
						openJS.append("Matrix.showWindow('" + dialogid + "'" + ");");
						dialog.getChildren().add(callback);
						// The dialog is wrapped in a new Dialogs holder, which goes into the
						// model's dialog list. It also goes into the component "form0" when that
						// is found in the model's view root; a found component that is not a Form
						// makes the cast throw.
						List dialogsList = model0.getDialogs();
						Dialogs dialogs = new Dialogs();
						dialogs.getChildren().add(dialog);
						dialogsList.add(dialogs);
						Form form = (Form) FacesUtils
								.findComponentById(model0.getViewRoot(),
										"form0");
						if (form != null) {
							// 将对话框放入表单中
							form.getChildren().add(dialogs);
						}
						model0.setDialogs(dialogsList);
						// For id "field1", clicking the input runs
						// "Matrix.showWindow('field1Dialog');", which matches the id given to the
						// dialog above.
						com1.setOnclick(openJS.toString());
					}
				}
			}
		}
	}
}

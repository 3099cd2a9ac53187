/*
 * Turns a data grid cell into a popup-select editor for departments or users. Each of the four
 * methods builds a modal PopupSelectDialog that loads a selection page, and gives it an OpenDialog
 * holding one fixed parameter and a CallbackDialog holding two CallbackValues. It hangs the dialog
 * under the cell and adds a HiddenCell to every HiddenCells child of the grid. One callback copies
 * the chosen ids into a field that the hidden cell binds by property name. The other copies the
 * chosen names into the cell itself. The methods differ only in the page address and these two
 * field names.
 */
package com.gallarel.form.model.convert;

import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.CallbackValue;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 添加部门\用户选择组件的转换类
 *
 */
public class ConvertSelect {
    
    /**
     * Builds the multiple-department variant: the page /common/deptsSelect.jsp returns depIds and
     * depNames. Calling this twice on one cell appends a second dialog whose ids are the same as
     * the first.
     */
    @SuppressWarnings("unchecked")
	public void convert(DataCell cell,DataGrid dataGrid) {
        String cellId = cell.getId();
        // Every id is derived from the cell id, so each cell needs a unique id to keep the
        // generated ids apart. For a cell id "dept" this gives "deptpopupDialog", "opendeptDialog"
        // and "opendeptparam", then "calldept01", "calldept02" and "hiddendept" below.
        String popDialogId = cellId + "popupDialog";
        String dialogId = "open" + cellId + "Dialog";
        String paramId = "open" + cellId+ "param";
        PopupSelectDialog dialog = new PopupSelectDialog();
        dialog.setId(popDialogId);
        dialog.setName(popDialogId);
        dialog.setCanEdit(true);
        dialog.setDisabled(false);
        dialog.setShowModalMask(false);
        dialog.setCanDragReposition(false);
        dialog.setRequired(false);
        dialog.setCanDragResize(false);
        // The dialog is modal while showModalMask is false, so it blocks input without drawing a
        // mask. It also stays at a fixed position and size.
        dialog.setIsModal(true);
        dialog.setTitle("请选择");
        dialog.setSrc("/common/deptsSelect.jsp");

        CallbackDialog calldialog = new CallbackDialog();
        CallbackValue value1 = new CallbackValue();
        // The target "depIds" must equal the property name given to the hidden cell further down.
        // The ids only reach the hidden cell if both strings are changed together.
        value1.setTo("depIds");
        value1.setFrom("depIds");
        value1.setId("call" + cellId + "01");
        value1.setName("call" + cellId + "01");
        CallbackValue value2 = new CallbackValue();
        // This callback targets the cell's own id, so the visible cell receives the display names
        // while the ids go to the hidden field.
        value2.setTo(cellId);
        value2.setFrom("depNames");
        value2.setId("call" + cellId + "02");
        value2.setName("call" + cellId + "02");

        // The callbacks are added in id order, 01 then 02, which matches the numeric suffixes set
        // above.
        calldialog.getChildren().add(value1);
        calldialog.getChildren().add(value2);

        OpenDialog openDialog = new OpenDialog();
        openDialog.setId(dialogId);
        openDialog.setName(dialogId);
        OpenParam openParam = new OpenParam();
        openParam.setParam(paramId);
        openParam.setId(paramId);
        openParam.setName(paramId);
        // The parameter value is always "1". Its parameter name, id and name all share the derived
        // paramId.
        openParam.setValue("1");
        openDialog.getChildren().add(openParam);

        // The OpenDialog is added before the CallbackDialog, so the dialog's children list them in
        // that order.
        dialog.getChildren().add(openDialog);
        dialog.getChildren().add(calldialog);

        // The dialog becomes a child of the cell, not of the grid. Each conversion therefore stays
        // local to its own cell.
        cell.getChildren().add(dialog);

        HiddenCell hideCell = new HiddenCell();
        String hideCellId = "hidden" + cellId;
        hideCell.setId(hideCellId);
        hideCell.setName(hideCellId);
        hideCell.setPropertyName("depIds");
        List<MUIComponent> list = dataGrid.getChildren();
        // The same HiddenCell instance is added to each HiddenCells child found. If the grid has
        // no HiddenCells child, no hidden field is added, but the dialog is still attached and the
        // editor is still set.
        for (int i = 0; i < list.size(); i++) {
            MUIComponent cells = list.get(i);
            if (cells instanceof HiddenCells) {
                HiddenCells hidecells = (HiddenCells) cells;
                hidecells.getChildren().add(hideCell);
            }
        }
        // Switching the editor to "PopupSelect" and making the cell editable is what links the
        // cell to the dialog built above.
        cell.setEditor("PopupSelect");
        cell.setCanEdit(true);        
    }
    
    /**
     * Builds the single-department variant with the same structure as convert. Only the page
     * (/select/dept_queryDeptInfoList.action) and the singular field names depId and depName
     * differ.
     */
    @SuppressWarnings("unchecked")
	public void convertSingleDep(DataCell cell,DataGrid dataGrid) {
        String cellId = cell.getId();
        String popDialogId = cellId + "popupDialog";
        String dialogId = "open" + cellId + "Dialog";
        String paramId = "open" + cellId+ "param";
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
        dialog.setSrc("/select/dept_queryDeptInfoList.action");

        CallbackDialog calldialog = new CallbackDialog();
        CallbackValue value1 = new CallbackValue();
        // "depId" here must match the hidden cell's property name set below.
        value1.setTo("depId");
        value1.setFrom("depId");
        value1.setId("call" + cellId + "01");
        value1.setName("call" + cellId + "01");
        CallbackValue value2 = new CallbackValue();
        value2.setTo(cellId);
        value2.setFrom("depName");
        value2.setId("call" + cellId + "02");
        value2.setName("call" + cellId + "02");

        calldialog.getChildren().add(value1);
        calldialog.getChildren().add(value2);

        OpenDialog openDialog = new OpenDialog();
        openDialog.setId(dialogId);
        openDialog.setName(dialogId);
        OpenParam openParam = new OpenParam();
        openParam.setParam(paramId);
        openParam.setId(paramId);
        openParam.setName(paramId);
        openParam.setValue("1");
        openDialog.getChildren().add(openParam);

        dialog.getChildren().add(openDialog);
        dialog.getChildren().add(calldialog);

        cell.getChildren().add(dialog);

        HiddenCell hideCell = new HiddenCell();
        String hideCellId = "hidden" + cellId;
        hideCell.setId(hideCellId);
        hideCell.setName(hideCellId);
        // This must stay equal to value1's target "depId".
        hideCell.setPropertyName("depId");
        List<MUIComponent> list = dataGrid.getChildren();
        for (int i = 0; i < list.size(); i++) {
            MUIComponent cells = list.get(i);
            if (cells instanceof HiddenCells) {
                HiddenCells hidecells = (HiddenCells) cells;
                hidecells.getChildren().add(hideCell);
            }
        }
        cell.setEditor("PopupSelect");
        cell.setCanEdit(true);       
    }
    
    /**
     * Builds the single-user variant with the same structure. The page is
     * /select/user_queryUserInfoList.action, the ids go to userId and the names come from
     * userName.
     */
    @SuppressWarnings("unchecked")
	public void convertSingleUser(DataCell cell,DataGrid dataGrid) {
        String cellId = cell.getId();
        String popDialogId = cellId + "popupDialog";
        String dialogId = "open" + cellId + "Dialog";
        String paramId = "open" + cellId+ "param";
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
        dialog.setSrc("/select/user_queryUserInfoList.action");

        CallbackDialog calldialog = new CallbackDialog();
        CallbackValue value1 = new CallbackValue();
        value1.setTo("userId");
        value1.setFrom("userId");
        value1.setId("call" + cellId + "01");
        value1.setName("call" + cellId + "01");
        CallbackValue value2 = new CallbackValue();
        value2.setTo(cellId);
        value2.setFrom("userName");
        value2.setId("call" + cellId + "02");
        value2.setName("call" + cellId + "02");

        calldialog.getChildren().add(value1);
        calldialog.getChildren().add(value2);

        OpenDialog openDialog = new OpenDialog();
        openDialog.setId(dialogId);
        openDialog.setName(dialogId);
        OpenParam openParam = new OpenParam();
        openParam.setParam(paramId);
        openParam.setId(paramId);
        openParam.setName(paramId);
        openParam.setValue("1");
        openDialog.getChildren().add(openParam);

        dialog.getChildren().add(openDialog);
        dialog.getChildren().add(calldialog);

        cell.getChildren().add(dialog);

        HiddenCell hideCell = new HiddenCell();
        String hideCellId = "hidden" + cellId;
        hideCell.setId(hideCellId);
        hideCell.setName(hideCellId);
        // This must stay equal to value1's target "userId".
        hideCell.setPropertyName("userId");
        List<MUIComponent> list = dataGrid.getChildren();
        for (int i = 0; i < list.size(); i++) {
            MUIComponent cells = list.get(i);
            if (cells instanceof HiddenCells) {
                HiddenCells hidecells = (HiddenCells) cells;
                hidecells.getChildren().add(hideCell);
            }
        }
        cell.setEditor("PopupSelect");
        cell.setCanEdit(true);        
    }
    
    /**
     * Builds the multiple-user variant with the same structure. The page is
     * /common/usersSelect.jsp, the ids go to userIds and the names come from userNames.
     */
    @SuppressWarnings("unchecked")
	public void convertMutilUser(DataCell cell,DataGrid dataGrid) {
        String cellId = cell.getId();
        String popDialogId = cellId + "popupDialog";
        String dialogId = "open" + cellId + "Dialog";
        String paramId = "open" + cellId+ "param";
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
        dialog.setSrc("/common/usersSelect.jsp");

        CallbackDialog calldialog = new CallbackDialog();
        CallbackValue value1 = new CallbackValue();
        value1.setTo("userIds");
        value1.setFrom("userIds");
        value1.setId("call" + cellId + "01");
        value1.setName("call" + cellId + "01");
        CallbackValue value2 = new CallbackValue();
        value2.setTo(cellId);
        value2.setFrom("userNames");
        value2.setId("call" + cellId + "02");
        value2.setName("call" + cellId + "02");

        calldialog.getChildren().add(value1);
        calldialog.getChildren().add(value2);

        OpenDialog openDialog = new OpenDialog();
        openDialog.setId(dialogId);
        openDialog.setName(dialogId);
        OpenParam openParam = new OpenParam();
        openParam.setParam(paramId);
        openParam.setId(paramId);
        openParam.setName(paramId);
        openParam.setValue("1");
        openDialog.getChildren().add(openParam);

        dialog.getChildren().add(openDialog);
        dialog.getChildren().add(calldialog);

        cell.getChildren().add(dialog);

        HiddenCell hideCell = new HiddenCell();
        String hideCellId = "hidden" + cellId;
        hideCell.setId(hideCellId);
        hideCell.setName(hideCellId);
        // This must stay equal to value1's target "userIds".
        hideCell.setPropertyName("userIds");
        List<MUIComponent> list = dataGrid.getChildren();
        for (int i = 0; i < list.size(); i++) {
            MUIComponent cells = list.get(i);
            if (cells instanceof HiddenCells) {
                HiddenCells hidecells = (HiddenCells) cells;
                hidecells.getChildren().add(hideCell);
            }
        }
        cell.setEditor("PopupSelect");
        cell.setCanEdit(true);       
    }
}

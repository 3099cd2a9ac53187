/*
 * Rebuilds a designed sub-table (an EditList holding a QueryForm, a DataGrid and optional
 * ActionButtons) into a renderable structure: a toolbar and a table layout whose first row holds
 * column headers and whose body is a DataList repeating one template row per record. The public
 * convert entry points find the grid parts, read request flags to decide on row checkboxes and
 * view mode, and collect the columns denied by permission checks. createTable and createDataList
 * then build the header row and the row template from the same DataRow cells, so column order and
 * hidden columns stay aligned between them. In HTML5 rendering, buildJsonField also publishes a
 * JSON-like field list of the grid's cells into the request map. The EditList's original children
 * are replaced at the end, so every helper that searches them must run before that point.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.CommandLink;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.runtime.html5.composite.DataGridRenderHelper;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

/**
 * 
 * 子表设计格式：EditList包含QueryForm,DataGrid
 * 
 * 展现形式：<br>
 * EditList包含DataList,DataList的父容器是UITd
 * 
 * @ClassName DataListTableBuilder
 * 
 */
public class DataListTableBuilder {
    /**
     * @param isDesignTime
     * @param editList
     * @return
     */
    public static MUIComponent convert(boolean isDesignTime, EditList editList) {
        //获取EditList中的DataGrid
        DataGrid dataGrid = (DataGrid) editList.findComponentByType(editList, "DataGrid");
        // The DataGrid is looked up by type name anywhere under the EditList; only when one is
        // found does its all-data EL become the EditList's list variable, and conversion then
        // always renders content.
        if (dataGrid != null) {
            //保存EditList在DataGrid的集合变量名
            editList.setListVariable(dataGrid.getAllDataEL());
        }
        // Delegates with isRendContent fixed to true, so the DataList body is always built from
        // this entry point.
        return convert(editList, true, isDesignTime);
    }

    /**
     * Returns null and leaves the EditList untouched when the QueryForm or DataGrid is missing or
     * the grid has no children; otherwise it mutates the EditList in place and returns it.
     */
    public static MUIComponent convert(EditList editList, boolean isRendContent, boolean isDesignTime) {
        //要求:EditList 必须包含DataGrid、QueryForm
        QueryForm queryForm = null;
        DataGrid dataGrid = null;
        ActionButtons buttons = null;
        // Only direct children are scanned, and a later child of the same type overwrites an
        // earlier one, so the last QueryForm, DataGrid or ActionButtons wins.
        List children = editList.getChildren();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            MUIComponent component = (MUIComponent) iter.next();
            if (component instanceof QueryForm) {
                queryForm = (QueryForm) component;
            } else if (component instanceof DataGrid) {
                dataGrid = (DataGrid) component;
            } else if (component instanceof ActionButtons) {
                buttons = (ActionButtons) component;
            }
        }
        // Both checks return before any child is cleared, so a rejected EditList keeps its
        // designed children.
        if (queryForm == null || dataGrid == null) {
            return null;
        }
        List dataCells = dataGrid.getChildren();
        queryForm.getChildren();
        // A grid with no children at all, not even a DataRow or HiddenCells, is treated as
        // unconvertible.
        if (dataCells == null || dataCells.size() <= 0) {
            return null;
        }
        MFacesContext context = MFacesContext.getCurrentInstance();
        // The checkbox flag is settled in three steps: the isRenderCheckBox request parameter,
        // then forced to "true" under HTML5, then turned off whenever ShowCheckBox is false. For
        // example, HTML5 with ShowCheckBox false gives no checkbox, while a non-HTML5 request
        // without the parameter also gives none.
        String renderCheckBox = context.getExternalContext().getRequestParameterMap().get("isRenderCheckBox");
        /** 获取当前阶段 */
        int phase = CommonUtil.getCurPhase();
        // The phase value drives the toolbar decision below and is overridden to 4 whenever the
        // conversion runs at design time.
        if (isDesignTime) {
            //设计时阶段
            phase = 4;
        }
        if (RenderKitUtils.isHtml5(context)) {
            //HTML5下始终渲染CheckBox,是否显示由EditList的ShowCheckBox决定
            renderCheckBox = "true";
        }
        String matrix_view_flag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
        boolean isView = false;
        boolean isRenderCheckBox = false;
        // Only the exact lowercase string "true" enables the checkbox; any other value or a
        // missing parameter leaves it off.
        if ("true".equals(renderCheckBox)) {
            isRenderCheckBox = true;
        }
        //是否显示每行的CheckBox
        if (!editList.getShowCheckBox()) {
            isRenderCheckBox = false;
        }
        // View mode comes from the matrix_view_flag request parameter; it only changes whether
        // body cells get click handlers in createDataList.
        if (matrix_view_flag != null && "true".equals(matrix_view_flag)) {
            isView = true;
        }
        //不渲染的列Id
        Set<String> hiddenCellIds = new HashSet<String>();
        //创建数据隐藏域的集合
        Map<String, DataCell> map = getHiddenComponentMap(editList, hiddenCellIds);
        //创建Table
        UITableLayout table = createTable(editList, isRenderCheckBox, map, hiddenCellIds, isDesignTime);
        // When content is rendered, the DataList is added after the header row built by
        // createTable, giving the table the order header row, then data rows.
        if (isRendContent) {
            DataList dataList = createDataList(editList, isRenderCheckBox, isView, map, hiddenCellIds, isDesignTime);
            table.getChildren().add(dataList);
            // The field list is keyed by the DataList id plus "_fields", e.g. an EditList "el1"
            // yields DataList id "el1D" and request key "el1D_fields".
            if (RenderKitUtils.isHtml5(context)) {
                String fields = buildJsonField(context, dataGrid);
                context.getExternalContext().getRequestMap()
                        .put(dataList.getId() + "_fields", fields);
            }
        }
        // Clearing must come after createTable, createDataList and getHiddenComponentMap, because
        // each of them finds the DataGrid by searching these children; the buttons reference was
        // captured earlier so its children can still be moved into the toolbar.
        editList.getChildren().clear();
        //HTML5或渲染阶段才创建工具栏
        if (RenderKitUtils.isHtml5(context) || phase == 3) {
            // The toolbar is added before the table, so it renders above the headers.
            ToolBar toolbar = createToolBar(editList, buttons);
            editList.getChildren().add(toolbar);
        }
        editList.getChildren().add(table);
        // When the EditList sits in a table cell, that cell gets the sub-table style class and, if
        // it already has a non-blank style without vertical-align, top alignment is appended; a
        // blank or null style is written back unchanged.
        MUIComponent component = editList.getParent();
        if (component != null && component instanceof UITd) {
            UITd containTd = (UITd) component;
            String style = containTd.getStyle();
            if (style != null && style.trim().length() > 0 && !style.contains("vertical-align")) {
                style = style + ";vertical-align:top;";
            }
            containTd.setStyle(style);
            containTd.setStyleClass("subtableCellStyle");
        }

        // The same EditList instance is returned, now holding only the optional toolbar and the
        // table.
        return editList;
    }

    //数据实体属性集合
    private static List<EntityProperty> properties = new ArrayList<EntityProperty>();

    //字段类型
    private final static String FIELD_TYPE = "type";

    /**
     * JSON key that appendEditorType writes for the editor kind of each property cell.
     */
    private final static String EDITOR_TYPE = "editorType";

    //字符类型
    private final static String FIELD_TYPE_TEXT = "text";

    //布尔类型
    private final static String FIELD_TYPE_BOOLEAN = "boolean";

    //整型类型
    private final static String FIELD_TYPE_INTEGER = "integer";

    //浮点型类型
    private final static String FIELD_TYPE_FLOAT = "float";

    //日期类型
    private final static String FIELD_TYPE_DATE = "date";

    //日期时间类型
    private final static String FIELD_TYPE_DATETIME = "date";

    //时间类型
    private final static String FIELD_TYPE_TIME = "time";

    private final static String DEFAULT_COL_PREFIX = "col";

    /**
     * 创建工具栏
     */
    private static ToolBar createToolBar(EditList editList, ActionButtons buttons) {
        // The toolbar id is the EditList id plus "_tb"; with no ActionButtons it is still created,
        // just empty.
        ToolBar toolbar = new ToolBar();
        toolbar.setStyleClass("datalist-tools");
        toolbar.setId(editList.getId() + "_tb");
        if (buttons != null) {
            // The button components are added to the toolbar; they come from the ActionButtons
            // that the caller read before clearing the EditList's children.
            toolbar.getChildren().addAll(buttons.getChildren());
        }
        return toolbar;
    }

    /**
     * 创建数据列表
     * 
     * @param editList
     * @return
     */
    private static DataList createDataList(EditList editList, boolean isRenderCheckBox, boolean isView,
            Map<String, DataCell> map, Set<String> hiddenCellIds, boolean isDesignTime) {
        // Builds the repeating DataList: its value is the grid's all-data EL, each row is exposed
        // as rowData with index rowIndex, and its single UITr child is the template rendered per
        // record.
        MFacesContext context = MFacesContext.getCurrentInstance();
        //1、获取子表数据节点
        String entity = editList.getEntity();
        //定义
        DataList dataList = new DataList();
        // Relation id, relation value, order id and name are carried over from the EditList so the
        // DataList can bind to the same parent record.
        dataList.setRelationId(editList.getRelationId());
        dataList.setRelationValue(editList.getRelationValue());
        dataList.setOrderId(editList.getOrderId());
        dataList.setName(editList.getName());
        // "rowData" and "rowIndex" are the names every EL built below relies on, e.g.
        // "#{rowData.amount}" and "#{rowIndex+1}"; renaming them here breaks those expressions.
        dataList.setVar("rowData");
        dataList.setRowIndexVar("rowIndex");
        //子表的数据list名字在EditList的Id后面添加D以区分
        dataList.setId(editList.getId() + "D");
        dataList.setEditList(true);
        dataList.setEntityType(entity);
        // The value expression is built from editList.getDataGrid(), not from the DataGrid found
        // in the children below.
        ValueExpression ve =
                context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(),
                        editList.getDataGrid().getAllDataEL(), Object.class);
        dataList.setValueExpression("value", ve);

        //2、根据子表的数据节点信息，创建子表的内容信息
        UITr contentTr = new UITr();
        List children = editList.getChildren();
        //获取dataGrid
        DataGrid dataGrid = null;

        // The first DataGrid child is used; the EditList children must not have been cleared yet.
        if (children != null && children.size() > 0) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof DataGrid) {
                    dataGrid = (DataGrid) obj;
                    break;
                }
            }
        }

        //获取DataGrid下的dataRow
        DataRow dataRow = null;
        //获取隐藏节点容器，hiddenCells
        HiddenCells hiddenCells = null;
        // In the grid, the last DataRow and last HiddenCells child found are the ones used.
        if (dataGrid != null) {
            List list = dataGrid.getChildren();
            if (list != null && list.size() > 0) {
                for (Iterator it = list.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof DataRow) {
                        dataRow = (DataRow) obj;
                    } else if (obj instanceof HiddenCells) {
                        hiddenCells = (HiddenCells) obj;
                    }
                }
            }
        }

        // Without a DataRow the template row gets no checkbox, number or data cells, only hidden
        // fields and the UUID field.
        if (dataRow != null) {
            List dataCells = dataRow.getChildren();
            //创建CheckBox
            if (isRenderCheckBox) {
                //创建CheckBox所在的td
                UITd btnTd = new UITd();
                // The checkbox column is fixed at 30px, matching the header checkbox cell built in
                // createTable.
                StringBuffer styleBuffer = new StringBuffer();
                styleBuffer.append("width:30px");
                btnTd.setStyle(styleBuffer.toString());
                //给创建的UITd设置styleClass
                btnTd.setStyleClass("subtableCellStyle");
                CheckBox checkBox = new CheckBox();
                checkBox.setDisabled(false);
                checkBox.setId(editList.getId() + "_trCheckBox");
                // The onchange script that records the EditList id and entity is attached only
                // outside HTML5 and when the phase is not 3.
                int phase = CommonUtil.getCurPhase();
                if (!RenderKitUtils.isHtml5(context) && phase != 3) {
                    checkBox.setOnchange("Matrix.recordEditListId('" + editList.getId()
                            + "','" + editList.getEntity() + "')");
                }
                checkBox.setStyleClass(editList.getId() + "-trCheckBox");
                btnTd.getChildren().add(checkBox);
                // Inserted at index 0; if a line-number cell follows it is also inserted at index
                // 0, so the final order is number cell, checkbox cell, then data cells, the same
                // order createTable gives the header.
                contentTr.getChildren().add(0, btnTd);
            }
            //如果显示行号
            if (!isDesignTime) {
                // Line numbers are skipped at design time, mirroring the header, which also adds
                // its number cell only outside design time.
                if (editList.getShowLineNumber()) {
                    UITd blankTd = new UITd();
                    blankTd.setStyleClass("subtableNumberStyle");
                    OutputLabel label = new OutputLabel();
                    String id = editList.getId() + "_number";
                    label.setId(id);
                    ValueExpression numberVe =
                            context.getApplication().getExpressionFactory()
                                    .createValueExpression(context.getELContext(), "#{rowIndex+1}", Object.class);
                    label.setValueExpression("value", numberVe);
                    blankTd.getChildren().add(label);
                    // The label shows the zero-based rowIndex plus one, so the first record
                    // displays 1.
                    contentTr.getChildren().add(0, blankTd);
                }
            }
            // Each DataCell becomes either a hidden input or a visible td; children of other types
            // are skipped here.
            if (dataCells != null && dataCells.size() > 0) {
                for (Iterator it = dataCells.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof DataCell) {
                        DataCell cell = (DataCell) obj;
                        String id = cell.getId();
                        //判断是否需要隐藏
                        DataCell hiddenDataCell = map.get(id);
                        // Cells keyed in the map get no td at all, just a hidden input, and
                        // createTable likewise gives them no header td, which keeps header and
                        // body column counts equal.
                        if (hiddenDataCell != null) {
                            //创建隐藏域
                            InputHidden input = DataTypeBuilder.getInputHiddenField(cell);
                            contentTr.getChildren().add(input);
                        } else {
                            //创建td
                            UITd td = new UITd();
                            // A click handler is attached when the request is non-HTML5 and either
                            // not AJAX or showing checkboxes, or when the phase is 5 or 3, or 4
                            // outside view mode.
                            int phase = CommonUtil.getCurPhase();
                            if (((!AjaxUtils.isAjaxRequest(context) || isRenderCheckBox) && !RenderKitUtils.isHtml5(context))
                                    || phase == 5 || phase == 3 || (phase == 4 && !isView)) {
                                // The grid's all-data EL is trimmed and, when longer than three
                                // characters, loses its first two and last three characters; the
                                // result is passed as the grid argument of the row click scripts.
                                String dataVar = dataGrid.getAllDataEL();
                                if (dataVar != null && dataVar.trim().length() > 3) {
                                    dataVar = dataVar.trim().substring(2, dataVar.trim().length() - 3);
                                }
                                // This drops the final character of the DataList id, i.e. the "D"
                                // added above. "el1D" becomes "el1", the base for the "_Add"
                                // and "_Delete" permission keys.
                                String dataListId = dataList.getId().substring(0, dataList.getId().trim().length() - 1);
                                // Add and delete permissions are checked under the base id plus
                                // "_Add" and "_Delete", e.g. "el1_Add" and "el1_Delete".
                                boolean canAdd =
                                        RenderKitUtils.isRenderEditListFunction(context, dataListId + "_Add");
                                boolean canDel =
                                        RenderKitUtils.isRenderEditListFunction(context, dataListId + "_Delete");
                                // The view flag is read again here, so even when the phase
                                // condition above allows it, view mode adds no click handler.
                                String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
                                if (!"true".equalsIgnoreCase(viewFlag)) {
                                    // With the left icon shown the click script also offers add
                                    // and delete buttons as permitted; without it both flags are
                                    // false and the click only selects the row.
                                    if (editList.getShowLeftIcon()) {
                                        setMouseEvent(dataList, td, dataVar, context, canAdd, canDel); //设置点击行为，展现添加、删除功能按钮
                                    } else {
                                        setMouseEvent(dataList, td, dataVar, context, false, false); //设置点击行为，选中当前行
                                    }
                                }
                            }
                            // Every visible data td shares the same class and left alignment; only
                            // the style differs below.
                            td.setStyleClass("subtableCellStyle");
                            td.setAlign("left");
                            // Columns denied by permission still get a td, with zero width and
                            // display:none, so positions match the hidden header td built in
                            // createTable.
                            if (hiddenCellIds.contains(cell.getId())) {
                                StringBuffer styleBuffer = new StringBuffer();
                                styleBuffer.append("width:0px");
                                styleBuffer.append(";display:none;");
                                td.setStyle(styleBuffer.toString());
                            } else {
                                // A designer style that mentions width is used as is, without the
                                // 35px height the other branch adds.
                                if (cell.getStyle() != null && cell.getStyle().trim().length() > 0
                                        && cell.getStyle().contains("width")) {
                                    StringBuffer styleBuffer = new StringBuffer();
                                    //调用属性编辑面板中设置的样式
                                    td.setStyle(cell.getStyle()
                                            + styleBuffer.toString());
                                } else {
                                    StringBuffer styleBuffer = new StringBuffer();
                                    // The width is recomputed for every cell but has the same
                                    // value each time, e.g. four visible columns without checkbox
                                    // give "25.0%", set as "width:25.0%".
                                    String width = calculateWidth(dataCells, map, isRenderCheckBox, isDesignTime);
                                    styleBuffer.append(";height:35px;");
                                    styleBuffer.append("width:" + width);
                                    td.setStyle(styleBuffer.toString());
                                }
                            }

                            // The cell's property name is the key for finding entity property
                            // metadata to pass to the control builders.
                            String propertyName = cell.getPropertyName();

                            // Looks up the property in the shared static list; a null result is
                            // passed on to createComponent as is.
                            EntityProperty property = getPropertyByProName(properties, propertyName);
                            //创建控件
                            if (!isDesignTime) {
                                // At design time the td stays empty; controls are built only at
                                // run time, bound through the "rowData" row variable.
                                createComponent(td, cell, property, dataList.getId(), "rowData");
                            }
                            // The td is appended after any inserted number and checkbox cells, so
                            // data columns keep their DataRow order.
                            contentTr.getChildren().add(td);
                        }
                    }
                }
            }
        }
        //创建hiddenCell
        if (hiddenCells != null) {
            // HiddenCell children of the grid's HiddenCells become hidden inputs appended after
            // all data cells.
            List hiddens = hiddenCells.getChildren();
            if (hiddens != null && hiddens.size() > 0) {
                for (Iterator it = hiddens.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof HiddenCell) {
                        HiddenCell hidden = (HiddenCell) obj;
                        // The input reuses the HiddenCell id, uses its property name as the field
                        // name and its name as the title.
                        InputHidden input = new InputHidden();
                        input.setId(hidden.getId());
                        input.setName(hidden.getPropertyName());
                        input.setTitle(hidden.getName());
                        // Binds the hidden input to the current row's property and applies any
                        // default value.
                        setComponentValue(input, hidden);
                        contentTr.getChildren().add(input);
                    }
                }
            }
        }
        //创建UUID输出隐藏域
        String editListId = editList.getId();
        // The UUID hidden field for this EditList is appended last, after all data and hidden
        // cells.
        InputHidden input = DataTypeBuilder.getHiddenCellUUID(editListId);
        contentTr.getChildren().add(input);

        // The template row is the only child of the DataList; it is repeated once per record in
        // the data list value.
        dataList.getChildren().add(contentTr);
        return dataList;
    }

    /**
     * @param comp
     * @param cell
     */
    private static void setComponentValue(MUIComponent comp, HiddenCell cell) {
        // The value is bound to "#{rowData.<property>}", so each repeated row reads its own
        // record, e.g. property "id" gives "#{rowData.id}".
        MFacesContext context = MFacesContext.getCurrentInstance();
        ValueExpression ve =
                context.getApplication().getExpressionFactory()
                        .createValueExpression(context.getELContext(),
                                "#{rowData." + cell.getPropertyName() + "}", Object.class);
        comp.setValueExpression("value", ve);
        // A null or blank default leaves no default; one starting with "#{" becomes a defaultValue
        // expression, any other text is set literally.
        if (cell.getDefaultValue() != null && cell.getDefaultValue().trim().length() > 0) {
            // The literal branch casts to InputHidden, so this method expects an InputHidden,
            // which is what createDataList passes.
            if (cell.getDefaultValue().startsWith("#{")) {
                ValueExpression defaultVe =
                        context.getApplication().getExpressionFactory()
                                .createValueExpression(context.getELContext(), cell.getDefaultValue(), Object.class);
                comp.setValueExpression("defaultValue", defaultVe);
            } else {
                ((InputHidden) comp).setDefaultValue(cell.getDefaultValue());
            }
        }
    }

    /**
     * 
     * @param properties
     * @param propertyName
     * @return
     */
    private static EntityProperty getPropertyByProName(List<EntityProperty> properties, String propertyName) {
        // Returns null for an empty or null list or a null or blank name; otherwise the first
        // property whose mid equals the name wins.
        if ((properties != null) && (properties.size() > 0) && (propertyName != null) && (propertyName.trim().length() > 0)) {
            Iterator iterator = properties.iterator();
            while (iterator.hasNext()) {
                EntityProperty property = (EntityProperty) iterator.next();
                // The comparison is exact and case-sensitive against getMid, not against any
                // display name.
                if (propertyName.equals(property.getMid())) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * 设置单元格的点击动作
     * 
     * @param dataList
     * @param btnTd
     * @param gridId
     */
    private static void setMouseEvent(DataList dataList, UITd btnTd, String gridId, MFacesContext context,
            boolean canAdd, boolean canDel) {
        // Returns without setting anything when the matrix_view_flag form parameter is "true", so
        // view mode never gets a click handler from here.
        if ("true".equals(MFormContext.getParameter("matrix_view_flag")))
            return;
        String dataListId = dataList.getId();
        ValueExpression ve = null;
        // With neither permission the td only selects its row; e.g. DataList "el1D" and grid
        // argument "g" give "setSelectRow(this,'el1D','#{rowIndex}','g');".
        if (canAdd == false && canDel == false) {
            String onmouseover =
                    "setSelectRow(this,'" + dataListId + "',"
                            + "'#{rowIndex}'" + ",'" + gridId //主要用于获取dataGrid中的GridId
                            + "');";
            ve =
                    context.getApplication().getExpressionFactory()
                            .createValueExpression(context.getELContext(), onmouseover, Object.class);
            btnTd.setValueExpression("onclick", ve);
        } else {
            // With either permission the booleans are written as script literals, e.g. canAdd true
            // and canDel false give
            // "showPlusAndReduceButton(this,'el1D','#{rowIndex}','g',true,false);", with
            // #{rowIndex} evaluated per row.
            String onmouseover =
                    "showPlusAndReduceButton(this,'" + dataListId + "',"
                            + "'#{rowIndex}'" + ",'" + gridId + "'," + canAdd
                            + "," + canDel + ");";
            ve =
                    context.getApplication().getExpressionFactory()
                            .createValueExpression(context.getELContext(), onmouseover, Object.class);
            btnTd.setValueExpression("onclick", ve);
        }
    }

    /**
     * 根据子表的数据节点信息，创建子表的标题信息
     * 
     * @param editList
     * @return
     */
    private static UITableLayout createTable(EditList editList, boolean isRenderCheckBox, Map<String, DataCell> map,
            Set<String> hiddenCellIds, boolean isDesignTime) {
        MFacesContext.getCurrentInstance();
        // Builds the table and its header row only; createDataList's rows are added to this table
        // by the caller.
        UITableLayout table = new UITableLayout();
        table.setId(editList.getId() + "-table");
        //设置样式
        table.setStyleClass("subtableStyle");
        //创建Tr标签
        UITr headTr = new UITr();
        // The header row is 98% wide at design time and 100% at run time, both 40px high.
        if (isDesignTime) {
            headTr.setStyle("width:98%;height: 40px;");
        } else {
            headTr.setStyle("width:100%;height: 40px;");
        }
        List children = editList.getChildren();
        String width = "100%";
        //获取dataGrid
        DataGrid dataGrid = null;
        // The first DataGrid child and then its first DataRow supply the header cells; the
        // EditList children must still be in place.
        if (children != null && children.size() > 0) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof DataGrid) {
                    dataGrid = (DataGrid) obj;
                    break;
                }
            }
        }
        //获取DataGrid下的dataRow
        DataRow dataRow = null;
        if (dataGrid != null) {
            List list = dataGrid.getChildren();
            if (list != null && list.size() > 0) {
                for (Iterator it = list.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof DataRow) {
                        dataRow = (DataRow) obj;
                        break;
                    }
                }
            }
        }
        // Without a DataRow or cells the table holds just an empty header row.
        if (dataRow != null) {
            List dataCells = dataRow.getChildren();
            if (dataCells != null && dataCells.size() > 0) {
                // The header checkbox has id EditList id plus "_headCheckBox" and calls
                // Matrix.setCheckBoxChecked with that id and the entity when changed.
                if (isRenderCheckBox) {
                    //创建Td
                    UITd blankTd = new UITd();
                    StringBuffer styleBuffer = new StringBuffer();
                    styleBuffer.append("width:30px");
                    blankTd.setStyle(styleBuffer.toString());
                    blankTd.setStyleClass("subtableHeadStyle");
                    String id = null;
                    CheckBox checkBox = new CheckBox();
                    checkBox.setDisabled(false);
                    id = editList.getId() + "_headCheckBox";
                    checkBox.setId(id);
                    checkBox.setOnchange("Matrix.setCheckBoxChecked('" + id + "','"
                            + editList.getEntity() + "');");
                    blankTd.getChildren().add(checkBox);
                    // As in createDataList, the checkbox cell goes to index 0 and a line-number
                    // cell added next pushes it to index 1.
                    headTr.getChildren().add(0, blankTd);
                }
                // The number header cell is a blank 30px cell, shown under the same rule as the
                // body's number cells.
                if (editList.getShowLineNumber() && !isDesignTime) {
                    UITd blankTd = new UITd();
                    blankTd.setStyle("width:30px");
                    blankTd.setStyleClass("subtableNumberStyle");
                    headTr.getChildren().add(0, blankTd);
                }
                // One width is computed for all visible headers; the body cells use the same
                // formula, so headers and data columns line up.
                width = calculateWidth(dataCells, map, isRenderCheckBox, isDesignTime);
                for (Iterator it = dataCells.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof DataCell) {
                        DataCell cell = (DataCell) obj;
                        String id = cell.getId();
                        //判断是否需要隐藏
                        DataCell hiddenDataCell = map.get(id);
                        // Map-keyed cells get no header cell, matching the hidden inputs that
                        // replace them in the body.
                        if (hiddenDataCell == null) {
                            //创建Td
                            UITd td = new UITd();
                            td.setStyleClass("subtableHeadStyle");
                            // A column failing the permission check keeps a hidden header cell,
                            // matching the hidden data cell in createDataList.
                            if (hiddenCellIds.contains(cell.getId())) {
                                StringBuffer styleBuffer = new StringBuffer();
                                styleBuffer.append(";width:0px");
                                styleBuffer.append(";display:none;");
                                td.setStyle(styleBuffer.toString());
                            } else {
                                // A designer style that mentions width is kept and 35px height
                                // appended; other cells get the computed width and 35px height.
                                if (cell.getStyle() != null && cell.getStyle().trim().length() > 0
                                        && cell.getStyle().contains("width")) {
                                    StringBuffer styleBuffer = new StringBuffer();
                                    styleBuffer.append(";height:35px;");
                                    td.setStyle(cell.getStyle() + styleBuffer.toString());
                                } else {
                                    StringBuffer styleBuffer = new StringBuffer();
                                    styleBuffer.append(";height:35px;");
                                    styleBuffer.append("width:" + width + ";");
                                    td.setStyle(styleBuffer.toString());
                                }
                            }
                            // The header label shows the cell's title text.
                            OutputLabel label = new OutputLabel();
                            label.setValue(cell.getTitle());
                            String cellStyle = "";
                            if (cellStyle != null && cellStyle.trim().length() > 0
                                    && cellStyle.indexOf("white-space:nowrap") >= 0) {
                                cellStyle = cellStyle.replace("white-space:nowrap", "");
                            }
                            if (cellStyle == null) {
                                cellStyle = "";
                            }
                            // Header labels are always centered and allowed to wrap.
                            cellStyle = cellStyle + ";text-align:center;white-space: normal;";
                            label.setStyle(cellStyle); //标题居中
                            td.getChildren().add(label);
                            headTr.getChildren().add(td);
                        }
                    }
                }
            }
        }
        // The table's only child at this point is the header row.
        table.getChildren().add(headTr);
        return table;
    }

    /**
     * 计算每个显示列的百分比宽度
     * 
     * @param dataCells
     * @param map
     * @param isRenderCheckBox
     * @param isDesignTime
     * @return
     */
    private static String calculateWidth(List dataCells, Map<String, DataCell> map, boolean isRenderCheckBox,
            boolean isDesignTime) {
        // The checkbox column takes 3% of the width, so visible columns share 97% instead of 100%.
        double n = 1.0;
        if (isRenderCheckBox) {
            n = 0.97;
        }
        String width = null;
        int showFieldNumber = 0;
        // Every child of the list is cast to DataCell, so any other child type here makes the cast
        // fail.
        if (dataCells != null && dataCells.size() > 0) {
            for (Iterator it = dataCells.iterator(); it.hasNext();) {
                // Only cells not keyed in the map are counted; columns hidden by permission are
                // still counted because they keep a td.
                DataCell cell = (DataCell) it.next();
                String id = cell.getId();
                //判断是否需要隐藏
                DataCell hiddenCell = map.get(id);
                if (hiddenCell == null) {
                    showFieldNumber++;
                }
            }
            // With no counted columns the width stays null.
            if (showFieldNumber != 0) {
                if (isDesignTime) {
                    // At design time each share loses two percentage points, e.g. four columns
                    // without checkbox give 25.0 minus 2, i.e. "23.0%".
                    width = ((n / showFieldNumber) * 100 - 2) + "%";
                } else {
                    width = (n / showFieldNumber) * 100 + "%";
                }
            }
            return width;
        }
        return width;
    }

    /**
     * 根据编辑器类型创建单元格中的控件
     * 
     * @param td
     * @param cell
     * @param property
     * @param dataListId
     * @param rowVar
     */
    private static void createComponent(UITd td, DataCell cell, EntityProperty property, String dataListId, String rowVar) {
        // Nothing is added when the cell or td is null; otherwise the cell's editor name picks
        // which builder creates the control.
        if ((cell != null) && (td != null)) {
            MFacesContext context = MFacesContext.getCurrentInstance();
            // Editor names are compared exactly and case-sensitively, so "Checkbox" and
            // "CheckboxGroup" must match that spelling.
            String componentType = cell.getEditor();
            if ("Text".equals(componentType)) {
                InputText inputText = DataTypeBuilder.getInputText(cell, property);
                //处理分和角分的精度（要设置精度）
                if ("decimal".equals(cell.getPropertyType())) {
                    // A "decimal" property type makes the text box handle values as BigDecimal;
                    // the spinner branch below does the same.
                    inputText.setIsBigDecimal(true);
                }
                td.getChildren().add(inputText);
            } else if ("DateItem".equals(componentType)) {
                DateTextBox date = DataTypeBuilder.getDateTextBox(cell);
                td.getChildren().add(date);
            } else if ("TimeItem".equals(componentType)) {
                TimeField timeField = DataTypeBuilder.getTimeField(cell);
                td.getChildren().add(timeField);
            } else if ("Spinner".equals(componentType)) {
                NumberSpinner spinner = DataTypeBuilder.getNumberSpinner(cell, property);
                //处理分和角分的精度（要设置精度）
                if ("decimal".equals(cell.getPropertyType())) {
                    spinner.setIsBigDecimal(true);
                }
                td.getChildren().add(spinner);
            } else if ("ComboBox".equals(componentType)) {
                ComboBox comboBox = DataTypeBuilder.getComboBox(cell);
                td.getChildren().add(comboBox);
            } else if ("MultiFilteringSelect".equals(componentType)) {
                MultiFilteringSelect mfs = DataTypeBuilder.getMultiFilteringSelect(cell);
                td.getChildren().add(mfs);
            } else if ("PopupSelect".equals(componentType)) {
                PopupSelectDialog pop = DataTypeBuilder.getPopupSelectDialog(cell);
                // A null popup select from the builder is skipped, leaving the td empty.
                if (pop != null) {
                    td.getChildren().add(pop);
                }
            } else if ("TextArea".equals(componentType)) {
                InputTextArea textArea = DataTypeBuilder.getInputTextArea(cell);
                td.getChildren().add(textArea);
            } else if ("ListBox".equals(componentType)) {
                ListBox listBox = DataTypeBuilder.getListBox(cell);
                td.getChildren().add(listBox);
            } else if ("Radio".equals(componentType)) {
                Radio radio = DataTypeBuilder.getRadio(cell);
                td.getChildren().add(radio);
            } else if ("RadioGroup".equals(componentType)) {
                RadioGroup radioGroup = DataTypeBuilder.getRadioGroup(cell);
                td.getChildren().add(radioGroup);
            } else if ("Checkbox".equals(componentType)) {
                CheckBox checkBox = DataTypeBuilder.getCheckBox(cell);
                td.getChildren().add(checkBox);
            } else if ("CheckboxGroup".equals(componentType)) {
                CheckBoxGroup checkBoxGroup = DataTypeBuilder.getCheckBoxGroup(cell);
                td.getChildren().add(checkBoxGroup);
            } else if ("SingleUserSelect".equals(componentType)) {
                // User, department and related-document selectors receive the row variable name,
                // while the file upload builders receive the DataList id.
                CustomComponent selecUser = DataTypeBuilder.getSingleUserSelect(cell, rowVar);
                td.getChildren().add(selecUser);
            } else if ("MultiUserSelect".equals(componentType)) {
                CustomComponent selecUsers = DataTypeBuilder.getMultiUserSelect(cell, rowVar);
                td.getChildren().add(selecUsers);
            } else if ("SingleDepSelect".equals(componentType)) {
                CustomComponent selecDep = DataTypeBuilder.getSingleDepSelect(cell, rowVar);
                td.getChildren().add(selecDep);
            } else if ("MultiDepSelect".equals(componentType)) {
                CustomComponent selecDeps = DataTypeBuilder.getMultiDepSelect(cell, rowVar);
                td.getChildren().add(selecDeps);
            } else if ("relativeArchive".equals(componentType) || "AssociateDocSelect".equals(componentType)) {
                CustomComponent releDoc = DataTypeBuilder.getReleDoc(cell, rowVar);
                td.getChildren().add(releDoc);
            } else if ("singleFile".equals(componentType)) {
                CustomComponent singleFile = DataTypeBuilder.getSingleFileUpload(cell, dataListId);
                td.getChildren().add(singleFile);
            } else if ("multiFile".equals(componentType)) {
                CustomComponent multiFile = DataTypeBuilder.getMultiFileUpload(cell, dataListId);
                td.getChildren().add(multiFile);
            } else {
                /* 获取DataCellDisplayType */
                List children = cell.getChildren();
                // Any other editor name falls back to the cell's DataCellDisplayType children,
                // each becoming a link, text label or image.
                Iterator iter = children.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof DataCellDisplayType) {
                        DataCellDisplayType displayType = (DataCellDisplayType) obj;
                        String value = displayType.getValue();
                        String name = displayType.getName();
                        String id = displayType.getId();
                        String link = displayType.getLink();
                        String alt = displayType.getAlt();
                        String type = displayType.getType();
                        MUIComponent component = null;
                        // Links get id, title and href; text labels get id and name; both image
                        // kinds get id, alt, url and src set the same way.
                        if ("link_type".equals(type)) {
                            component = new CommandLink();
                            ((CommandLink) component).setId(id);
                            ((CommandLink) component).setTitle(name);
                            ((CommandLink) component).setHref(link);
                        } else if ("text_type".equals(type)) {
                            component = new OutputLabel();
                            ((MUIComponentBase) component).setId(id);
                            ((MUIComponentBase) component).setName(name);
                        } else if ("picture_type".equals(type)) {
                            component = new Image();
                            ((Image) component).setId(id);
                            ((Image) component).setAlt(alt);
                            ((Image) component).setUrl(link);
                            ((Image) component).setSrc(value);
                        } else if ("picture_link_type".equals(type)) {
                            component = new Image();
                            ((Image) component).setId(id);
                            ((Image) component).setAlt(alt);
                            ((Image) component).setUrl(link);
                            ((Image) component).setSrc(value);
                        }
                        /** 如果在子表中,则需要处理明细权限问题 */
                        if ((dataListId != null) && dataListId.endsWith("D")) {
                            // The list variable is the DataList id without its "D" plus
                            // "AllListVar", e.g. "el1D" gives "el1AllListVar".
                            String listVar = dataListId.trim();
                            listVar = listVar.substring(0, listVar.length() - 1) + "AllListVar";
                            // A non-null operation condition for the component becomes its
                            // rendered expression after being rewritten to read the current row.
                            String adCondition = FormSecurityHelper.getOperationCondition(context, ((MUIComponentBase) component).getId());
                            if (adCondition != null) {
                                // "[listVar." is replaced as plain text, so "[listVar.name]" reads the row's name.
                                adCondition = adCondition.replace("[" + listVar + ".", "#{rowData.");
                                // Every closing bracket becomes a closing brace, so
                                // "[el1AllListVar.amount]>0" ends as "#{rowData.amount}>0".
                                adCondition = adCondition.replaceAll("\\]", "}");
                                ((MUIComponentBase) component).setRenderedStr(adCondition);
                            }
                        }
                        //设置显示值
                        if ((value != null) && (value.trim().length() > 0)) {
                            // A non-blank display value becomes a value expression, but images do
                            // not receive it since their value was already set as src.
                            ValueExpression ve =
                                    context.getApplication().getExpressionFactory()
                                            .createValueExpression(context.getELContext(), value, Object.class);
                            if (!(component instanceof Image)) {
                                ((MUIComponentBase) component).setValueExpression("value", ve);
                            }
                        }
                        // Each display type child adds its component to the same td in child
                        // order.
                        td.getChildren().add(component);
                    }
                }
            }
        }
    }

    /**
     * 获取隐藏域组件处理函数，不渲染的列Id放入hiddenColIds
     * 
     * @param editList
     * @param hiddenColIds
     * @return
     */
    private static Map<String, DataCell> getHiddenComponentMap(EditList editList, Set<String> hiddenColIds) {
        //隐藏的组件
        Map<String, DataCell> map = new HashMap<String, DataCell>();
        // Walks the first DataGrid's first DataRow and puts the id of each DataCell that fails the
        // render permission check into hiddenColIds; callers pass a fresh set.
        MFacesContext context = MFacesContext.getCurrentInstance();
        List children = editList.getChildren();
        //获取dataGrid
        DataGrid dataGrid = null;
        // Must run before the EditList's children are cleared, since it finds the grid among them.
        if (children != null && children.size() > 0) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof DataGrid) {
                    dataGrid = (DataGrid) obj;
                    break;
                }
            }
        }
        //获取DataGrid下的dataRow
        DataRow dataRow = null;
        if (dataGrid != null) {
            List list = dataGrid.getChildren();
            if (list != null && list.size() > 0) {
                for (Iterator it = list.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof DataRow) {
                        dataRow = (DataRow) obj;
                        break;
                    }
                }
            }
        }
        // Without a DataRow nothing is collected and the map comes back empty.
        if (dataRow == null) {
            return map;
        }
        List dataCells = dataRow.getChildren();
        if (dataCells != null && dataCells.size() > 0) {
            //获取权限
            for (Iterator it = dataCells.iterator(); it.hasNext();) {
                DataCell dataCell = null;
                Object obj = it.next();
                if (obj instanceof DataCell) {
                    dataCell = (DataCell) obj;
                    // Denied columns keep a display:none td in both the header and the body.
                    Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, dataCell);
                    if (!rendered.booleanValue()) {
                        hiddenColIds.add(dataCell.getId());
                    }
                }
            }
            return map;
        }
        return map;
    }

    /**
     * 显示所有的字段列
     * 
     * @param context
     * @param dataGrid
     * @return
     */
    public static String buildJsonField(MFacesContext context, DataGrid dataGrid) {
        // Produces a bracketed list of brace objects with unquoted keys, e.g.
        // [{title:"Name",id:"f:c1",propName:"name",editorType:'Text',type:'text'}], for the client
        // grid.
        StringBuilder fieldsStr = new StringBuilder(50000);
        new DataGridRenderHelper();
        //获取子表的所有字段
        List<DataCell> allDataCell = DataGridRenderHelper.getAllDataCellOfDataGrid(dataGrid);
        // Data cells come first, then hidden cells; the counter restarts at 1 for the hidden
        // cells.
        int i = 1;
        if (allDataCell != null && allDataCell.size() > 0) {
            i = 1;
            for (DataCell dc : allDataCell) {
                // Cells failing the render permission check are left out of the list entirely.
                if (!RenderKitUtils.isRenderCurrentComponent(context, dc)) {
                    continue;
                }
                //字段之间以,分隔
                if (fieldsStr.length() > 0) {
                    // A comma is added before any entry once the builder is non-empty, so hidden
                    // cell entries join the data cell entries with no gap.
                    fieldsStr.append(",");
                }
                appendJsonField(context, dataGrid, fieldsStr, dc, i);
                i++;
            }
        }
        // Hidden cells add only title, id and property name, without editor or field type.
        List<HiddenCell> hiddenCells = DataGridRenderHelper.getAllHiddenCellOfDataGrid(dataGrid);
        i = 1;
        if (hiddenCells != null && hiddenCells.size() > 0) {
            for (HiddenCell dc : hiddenCells) {
                if (!RenderKitUtils.isRenderCurrentComponent(context, dc)) {
                    continue;
                }
                //字段之间以,分隔
                if (fieldsStr.length() > 0) {
                    fieldsStr.append(",");
                }
                appendJsonField(context, dataGrid, fieldsStr, dc, i);
                i++;
            }
        }
        // With no permitted cells the result is "[]".
        return "[" + fieldsStr.toString() + "]";
    }

    /**
     * Writes title, client id and property name, then editor and field type only when the cell is
     * a property.
     */
    private static void appendJsonField(MFacesContext context, DataGrid dataGrid, StringBuilder stringBuilder,
            DataCell dc, int index) {
        stringBuilder.append("{");
        String title = dc.getTitle();
        // The title is resolved as a message resource key before being written inside double
        // quotes.
        title = Messages.getResourceString(title);
        // An empty title is sent as "&nbsp;", so the client header cell is not left blank.
        if (FacesUtils.isEmpty(title)) {
            title = "&nbsp;";
        }
        // Client ids are resolved through the context, so they carry the naming container prefixes
        // the rendered inputs use.
        stringBuilder.append("title:\"").append(title).append("\"");
        stringBuilder.append(",").append("id:\"").append(dc.getClientId(context)).append("\"");
        stringBuilder.append(",").append("propName:\"").append(dc.getPropertyName()).append("\"");
        // Editor type is written before field type, so each property entry ends with editorType
        // then type.
        boolean isProperty = dc.isProperty();
        if (isProperty) {
            appendEditorType(context, dataGrid, stringBuilder, dc);
            appendFieldType(context, dataGrid, stringBuilder, dc);
        }
        stringBuilder.append("}");
    }

    /**
     * Hidden cell entry: uses the cell name as the title, with the same "&nbsp;" fallback as data
     * cells.
     */
    private static void appendJsonField(MFacesContext context, DataGrid dataGrid, StringBuilder stringBuilder,
            HiddenCell dc, int index) {
        stringBuilder.append("{");
        String title = dc.getName();
        title = Messages.getResourceString(title);
        if (FacesUtils.isEmpty(title)) {
            title = "&nbsp;";
        }
        stringBuilder.append("title:\"").append(title).append("\"");
        stringBuilder.append(",").append("id:\"").append(dc.getClientId(context)).append("\"");
        stringBuilder.append(",").append("propName:\"").append(dc.getPropertyName()).append("\"");
        stringBuilder.append("}");
    }

    /**
     * @param context
     * @param stringBuilder
     * @param dc
     */
    private static void appendFieldType(MFacesContext context, DataGrid dataGrid, StringBuilder stringBuilder, DataCell dc) {
        // Maps the property type case-insensitively: boolean gives 'boolean', date and datetime
        // give 'date', number gives 'float', and anything else, including null, gives 'text'.
        boolean isBooleanPropertye = false;
        if (isBooleanPropertye || FIELD_TYPE_BOOLEAN.equalsIgnoreCase(dc.getPropertyType())) {
            // Each branch appends a type key with a single-quoted value, e.g. ",type:'boolean'".
            stringBuilder.append(",").append(FIELD_TYPE).append(":").append("'").append(FIELD_TYPE_BOOLEAN).append("'");
        } else if (FIELD_TYPE_DATE.equalsIgnoreCase(dc.getPropertyType())) {
            //日期类型
            stringBuilder.append(",").append(FIELD_TYPE).append(":").append("'").append(FIELD_TYPE_DATE).append("'");
        } else if ("datetime".equalsIgnoreCase(dc.getPropertyType())) {
            //日期时间类型按日期处理
            stringBuilder.append(",").append(FIELD_TYPE).append(":").append("'").append(FIELD_TYPE_DATE).append("'");
        } else if ("number".equalsIgnoreCase(dc.getPropertyType())) {
            //数字类型
            stringBuilder.append(",").append(FIELD_TYPE).append(":").append("'").append(FIELD_TYPE_FLOAT).append("'");
        } else {
            //其它默认为text类型
            stringBuilder.append(",").append(FIELD_TYPE).append(":").append("'").append(FIELD_TYPE_TEXT).append("'");
        }
    }

    /**
     * 添加编辑构件类型
     * 
     * @param context
     * @param dataGrid
     * @param stringBuilder
     * @param dc
     */
    private static void appendEditorType(MFacesContext context, DataGrid dataGrid, StringBuilder stringBuilder, DataCell dc) {
        // ComboBox maps to 'select', MultiFilteringSelect to 'select' with multiple:true, the four
        // user and department selectors to 'Text', and any other non-blank editor is written as
        // is.
        if (dc.isProperty()) {
            String editor = dc.getEditor();
            // The editor name match is exact and case-sensitive.
            if ("ComboBox".equals(editor)) {
                stringBuilder.append(",").append(EDITOR_TYPE).append(":'select'");
            } else if ("MultiFilteringSelect".equals(editor)) {
                stringBuilder.append(",").append(EDITOR_TYPE).append(":'select'");
                stringBuilder.append(",multiple:true");
            } else if ("SingleUserSelect".equals(editor) || "MultiUserSelect".equals(editor)
                    || "SingleDepSelect".equals(editor) || "MultiDepSelect".equals(editor)) {
                stringBuilder.append(",").append(EDITOR_TYPE).append(":'Text'");
            } else if (editor != null && editor.trim().length() > 0) {
                // A null or blank editor adds no editorType key, so the entry carries only its
                // field type.
                stringBuilder.append("," + EDITOR_TYPE + ":'" + editor
                        + "'");
            }
        }
    }
}

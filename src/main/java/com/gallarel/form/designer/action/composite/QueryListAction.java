/*
 * Builds the designer's query-list composite, a QueryList holding a query form, a data grid and
 * action buttons, and stores it in the session under COMPOSITE_MODEL for later edit requests.
 * create() first tries to copy the structure from an XML template parsed into a view tree. After
 * that it gives the template's parts fresh ids and links the grid to the form. If the template
 * resource cannot be found, it assembles an equivalent default structure in code.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

public class QueryListAction extends CompositeAction {
    
    /**
     * Depth-first search of the component tree for the first QueryList child. On reaching a
     * non-QueryList child that has children, it returns whatever the search inside that child
     * yields, even null. It returns null when the list is exhausted.
     */
    private QueryList getQueryList(MUIComponent com) {
        List list = com.getChildren();
        MUIComponent subCom;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            subCom = (MUIComponent) iter.next();
            if (subCom instanceof QueryList) {
                return (QueryList) subCom;
            }
            if (subCom.getChildCount() > 0) {
                return getQueryList(subCom);
            }
        }
        return null;
    }
    
    /**
     * Returns the session-stored composite. The initial new QueryList() is kept only in the branch
     * where no template resource was found.
     */
    public MUIComponent create() {
        QueryList queryList = new QueryList();
        String initFile = "template/querylist-template.xml";
        FormContentHelper helper = new FormContentHelper();
        // The template is looked up through the thread's context class loader first. The fallback
        // Class.getResourceAsStream resolves this relative name against this class's package.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        
        InputStream ins = loader.getResourceAsStream(initFile);
        if (ins == null) {
            ins = getClass().getResourceAsStream(initFile);
        }
        if (ins != null) {
            try {
                FormModel formModel = helper.parseDocument(ins, true);
                MUIViewRoot viewRoot = formModel.getViewRoot();
                // The parsed template is searched for its QueryList, which replaces the freshly
                // constructed instance.
                queryList = this.getQueryList(viewRoot);
            } catch (Exception e) {
                System.out
                        .println("Error parse document for create QueryList , init file is:#"
                                + initFile);
                e.printStackTrace();
            }
            
            this.initBasicInfo(queryList);
            String id = this.getRequest().getParameter("id");
            String vueDesign = this.getRequest().getParameter("vueDesign");
            // The id and name are taken from the request only when vueDesign is exactly "true"; a
            // missing parameter leaves them as set by initBasicInfo.
            if("true".equals(vueDesign)){
                queryList.setId(id);
                queryList.setName(id);
            }
            
            //设置actionbuttons的id
            ActionButtons actionButtons = queryList.getActionButtons();
            this.initBasicInfo(actionButtons);
            List buttons = actionButtons.getChildren();
            // Each button's id becomes its tag name followed by the number ComponentUtil allocates
            // for that tag within the action buttons and session, so template ids are not reused.
            for (Iterator iter = buttons.iterator(); iter.hasNext();) {
                MUICommand mUICommand = (MUICommand) iter.next();
                String numberStr = ComponentUtil.getNewComponentNumber(this
                        .getRequest().getSession(), actionButtons, mUICommand
                        .getTagName());
                mUICommand.setId(mUICommand.getTagName() + numberStr);
            }
            //初始化id使用
            ComponentUtil.initTotalComponentIdsOfSession(queryList, false);
            // Detaches the composite from the template's parsed view root.
            queryList.setParent(null);
            
            QueryForm queryForm = queryList.getQueryForm();
            this.initBasicInfo(queryForm);
            DataRow dataRow = queryList.getDataRow();
            if (dataRow != null) {
                this.initBasicInfo(dataRow);
            }
            HiddenCells hiddenCells = queryList.getHiddenCells();
            if (hiddenCells != null) {
                this.initBasicInfo(hiddenCells);
            }
            
            DataGrid dataGrid = queryList.getDataGrid();
            this.initBasicInfo(dataGrid);
            // The grid reads its data from the query form, so its provider is set to the form's
            // id.
            if (dataGrid != null && queryForm != null) {
                dataGrid.setDataProvider(queryForm.getId());
                if (queryList.getActionButtons() != null) {
                    List children = queryList.getActionButtons().getChildren();
                    for (Iterator iter = children.iterator(); iter.hasNext();) {
                        MUICommand command = (MUICommand) iter.next();
                        String onclick = command.getOnclick();
                        if (onclick != null) {
                            // Template button scripts refer to the grid as 'DataGrid001'; each
                            // quoted occurrence is rewritten to the grid's real id, e.g.
                            // 'DataGrid001' becomes 'DataGrid005' when the grid's id is
                            // DataGrid005.
                            onclick = onclick.replaceAll("'DataGrid001'", "'"
                                    + dataGrid.getId() + "'");
                            command.setOnclick(onclick);
                        }
                    }
                }
            }
        } else {
            // Default structure when no template resource exists: the QueryList holds a QueryForm
            // followed by a DataGrid, which in turn holds a DataRow and HiddenCells.
            this.initBasicInfo(queryList);
            queryList.setActionClass("query_form_command");
            queryList.setTableClass("query_form_content");
            queryList.setLabelClass("query_form_label2");
            queryList.setValueClass("query_form_input2");
            queryList.setPageEnable(true);
            queryList.setQueryContainerType("toolbar");
            queryList.setColNumber(2);

            QueryForm queryForm = new QueryForm();
            queryForm.setAutoLoadData(true);
            this.initBasicInfo(queryForm);
            queryList.getChildren().add(queryForm);

            DataGrid dataGrid = new DataGrid();
            this.initBasicInfo(dataGrid);
            dataGrid.setStyle("width:100%;height:100%;");
            dataGrid.setAutoFetchData(true);
            dataGrid.setCanEdit(true);
            dataGrid.setSelectionType("single");
            dataGrid.setType("sdo");
            // initBasicInfo has already run on queryForm, so its id is available here as the
            // grid's data provider.
            dataGrid.setDataProvider(queryForm.getId());
            dataGrid.setShowLineNumber(true);

            DataRow dataRow = new DataRow();
            this.initBasicInfo(dataRow);

            HiddenCells hiddenCells = new HiddenCells();
            this.initBasicInfo(hiddenCells);

            dataGrid.getChildren().add(dataRow);
            dataGrid.getChildren().add(hiddenCells);

            queryList.getChildren().add(dataGrid);
        }

        // Later tree and node actions read the composite being designed from this session key.
        this.getRequest().getSession().setAttribute(
                ActionConstants.COMPOSITE_MODEL, queryList);
        return queryList;
    }

}

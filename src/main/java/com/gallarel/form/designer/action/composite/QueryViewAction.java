/*
 * Builds the designer's query-view composite, a QueryView with a query form and a data display,
 * and stores it in the session under COMPOSITE_MODEL. It first looks for an XML template, parses
 * it and extracts the QueryView from it. It then registers the QueryView's component ids with the
 * session and points the grid at the form. Without a template it assembles a default form plus
 * DataView in code.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

public class QueryViewAction extends CompositeAction {


    /**
     * Depth-first search for the first QueryView child. When a non-QueryView child has children,
     * the result of searching that child is returned directly, even null.
     */
    private QueryView getQueryView(MUIComponent com) {
        List list = com.getChildren();
        MUIComponent subCom;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            subCom = (MUIComponent) iter.next();
            if (subCom instanceof QueryView) {
                return (QueryView) subCom;
            }
            if (subCom.getChildCount() > 0) {
                return getQueryView(subCom);
            }
        }
        return null;
    }

    public MUIComponent create() {
        QueryView queryView = new QueryView();
        String initFile = "template/queryview-template.xml";
        FormContentHelper helper = new FormContentHelper();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        // The context class loader is tried first. The class-relative lookup then resolves the
        // name against this class's package.
        InputStream ins = loader.getResourceAsStream(initFile);
        if (ins == null) {
            ins = getClass().getResourceAsStream(initFile);
        }
        if (ins != null) {
            try {
                FormModel formModel = helper.parseDocument(ins, true);
                MUIViewRoot viewRoot = formModel.getViewRoot();
                queryView = this.getQueryView(viewRoot);
            } catch (Exception e) {
                System.out
                        .println("Error parse document for create QueryView , init file is:#"
                                + initFile);
                e.printStackTrace();
            }

            // The extracted view is detached from the parsed root before its ids are registered.
            // The unit flag decides how initTotalComponentIdsOfSession treats the ids.
            queryView.setParent(null);
            ComponentUtil.initTotalComponentIdsOfSession(queryView, queryView
                    .getIsUnit().booleanValue());
            
            QueryForm queryForm = queryView.getQueryForm();
            DataGrid dataGrid = queryView.getDataGrid();
            // Both parts must exist before the grid is bound to the form's id.
            if (dataGrid != null && queryForm != null) {
                dataGrid.setDataProvider(queryForm.getId());
                if (queryView.getActionButtons() != null) {
                    List children = queryView.getActionButtons().getChildren();
                    for (Iterator iter = children.iterator(); iter.hasNext();) {
                        MUICommand command = (MUICommand) iter.next();
                        String onclick = command.getOnclick();
                        if (onclick != null) {
                            // Button scripts naming the template grid 'DataGrid001' are rewritten
                            // to use the actual grid id.
                            onclick = onclick.replaceAll("'DataGrid001'", "'"
                                    + dataGrid.getId() + "'");
                            command.setOnclick(onclick);
                        }
                    }
                }
            }
            // On the template path, basic info is applied only to the QueryView itself, after its
            // children have been wired.
            this.initBasicInfo(queryView);
        } else {
            this.initBasicInfo(queryView);
            queryView.setActionClass("query_form_command");
            queryView.setTableClass("query_form_content");
            queryView.setLabelClass("query_form_label2");
            queryView.setValueClass("query_form_input2");
            queryView.setPageEnable(true);
            queryView.setQueryContainerType("toolbar");
            queryView.setColNumber(2);

            QueryForm queryForm = new QueryForm();
            queryForm.setAutoLoadData(true);
            this.initBasicInfo(queryForm);
            queryView.getChildren().add(queryForm);

            // The code-built default uses a DataView rather than a DataGrid and omits the grid's
            // edit and line-number settings.
            DataView dataView = new DataView();
            this.initBasicInfo(dataView);
            dataView.setStyle("width:100%;height:100%;");
            dataView.setAutoFetchData(true);
            dataView.setSelectionType("single");
            dataView.setType("sdo");
            // The form's id exists here because initBasicInfo(queryForm) ran first.
            dataView.setDataProvider(queryForm.getId());

            DataRow dataRow = new DataRow();
            this.initBasicInfo(dataRow);

            HiddenCells hiddenCells = new HiddenCells();
            this.initBasicInfo(hiddenCells);

            dataView.getChildren().add(dataRow);
            dataView.getChildren().add(hiddenCells);

            queryView.getChildren().add(dataView);
        }

        this.getRequest().getSession().setAttribute(
                ActionConstants.COMPOSITE_MODEL, queryView);
        return queryView;
    }
}

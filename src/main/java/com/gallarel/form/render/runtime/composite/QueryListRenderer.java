/*
 * Renders a drop-down menu of the current user's saved queries for the form being shown, after the
 * base layout output of BasicLayoutRenderer. encodeBegin reads the form model, query definition id
 * and data grid id from request attributes, and loads the saved query rows through DataService. It
 * writes the menu HTML to the response writer and the show and hide script to the separate script
 * writer. Each item calls Matrix client functions to run, delete or edit a saved query, and a last
 * item opens the editor for a new one.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class QueryListRenderer extends BasicLayoutRenderer {

    @Override
    protected String getLocalName() {
        return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
                component);
        if (!rendered) {
            return;
        }
        // Layout markup from the superclass is written before the checks below, so it still
        // appears when the menu is skipped.
        super.encodeBegin(context, component);
        FormModel formModel = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
        String queryListDefId = (String) MFormContext.getRequestAttribute("m_queryDefId");
        String dataGridId = (String) MFormContext.getRequestAttribute("m_dataGridId");

        if (AjaxUtils.isAjaxRequest(context)) {
            if (logger.isDebugEnabled()) {
                logger.debug("begin DataGrid ajax "
                        + "encodeBegin");
            }
            // During an Ajax request the menu is rebuilt only when this component is the one being
            // refreshed.
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }
        }

        // Without a query definition id or a form model there is nothing to list, so only the
        // layout markup is written.
        if (queryListDefId == null || queryListDefId.trim().length() <= 0 || formModel == null) {
            return;
        }
        DataService dataService = (DataService) MFormContext.getService("DataService");

        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();

        StringBuffer componentHtml = new StringBuffer();

        // The outer container hides the menu on mouse-out, while the toggle icon and the list both
        // show it on mouse-over, keeping it open as the pointer moves from icon to list.
        componentHtml.append("<div style=\"position: absolute;right: 170px;top: 20px;\" onmouseout=\"hideDownTab();\">");
        componentHtml.append("<div class=\"mobile-nav-taggle\" onmouseover=\"showDownTab();\"><span><i class=\"fa fa-bars\"></i></span></div>");

        String formId = formModel.getId();
        String userId = MFormContext.getUser().getUserId();

        // Rows are limited to queries the current user created for this form, bound as parameters.
        // Each row is cast below as id then name, both strings.
        List<Object[]> objects = dataService.querySqlList("select M_UUID,M_NAME from MF_TMPL_QUERY where M_FORM_ID = ? and M_CREATE_USER = ?", new Object[]{formId, userId}, null);

        String dataGridIdArg = toJsAttributeValue(dataGridId);
        String formIdArg = toJsAttributeValue(formId);
        String queryListDefIdArg = toJsAttributeValue(queryListDefId);

        componentHtml.append("<div id=\"c_downTab\" class=\"down-tab\" onmouseover=\"showDownTab();\" style=\"display:none;z-index:999999;position:fixed;width:150px;top: 55px;right: 25px;background:#fff;box-shadow:2px 2px 5px rgba(185,185,185,.3);\">");
        componentHtml.append("<ul class=\"down-tabs\">");
        for (Object[] object : objects) {
            String uuid = (String) object[0];
            String name = (String) object[1];
            String uuidArg = toJsAttributeValue(uuid);
            // The id and the visible name are only HTML-escaped, since they do not sit inside
            // script text.
            componentHtml.append("<li id=\"" + StringEscapeUtils.escapeHtml(uuid) + "\" class=\"item-pane\" style=\"height: 36px;line-height: 36px;font-size: 12px;padding-left: 10px;cursor:pointer;\" onclick=\"Matrix.executeQueryInfo('" + uuidArg + "','" + dataGridIdArg + "');\">" + StringEscapeUtils.escapeHtml(name));
            componentHtml.append("<span class=\"item-icon\" style=\"display: none;float: right;padding-right: 10px;font-size:16px;color: #f56c6c;\" title=\"删除\" onclick=\"Matrix.deleteQueryInfo('" + uuidArg + "');\"><i class=\"fa fa-trash\"></i></span>");
            componentHtml.append("<span class=\"item-icon\" style=\"display: none;float: right;padding-right: 7px;padding-top: 1px;font-size:16px;\" onclick=\"Matrix.openQueryListSet('update','" + uuidArg + "','" + dataGridIdArg + "','" + formIdArg + "','" + queryListDefIdArg + "');\"><i class=\"fa fa-edit\" title=\"编辑\"></i></span>");
            componentHtml.append("</li>");
        }
        // The create item passes 'add' and an empty query id, where the edit icon passes 'update'
        // and the row's id.
        componentHtml.append("<li id=\"c_createQuerySet\" class=\"item-pane\" style=\"height: 36px;line-height: 36px;font-size: 12px;padding-left: 10px;cursor:pointer;border-bottom:0px;\" onclick=\"Matrix.openQueryListSet('add','','" + dataGridIdArg + "','" + formIdArg + "','" + queryListDefIdArg + "');\">新建</li>");
        componentHtml.append("</ul>");
        componentHtml.append("</div>");
        componentHtml.append("</div>");

        writer.write(componentHtml.toString());

        StringBuffer componentJS = new StringBuffer();
        // Defines global functions for the mouse handlers above; they find the menu by its fixed
        // id c_downTab.
        componentJS.append("<script>");
        componentJS.append("function showDownTab(){");
        componentJS.append("document.getElementById('c_downTab').style.display='block';");
        componentJS.append("}");
        componentJS.append("function hideDownTab(){");
        componentJS.append("document.getElementById('c_downTab').style.display='none';");
        componentJS.append("}");
        componentJS.append("</script>");
        jsWriter.write(componentJS.toString());

    }

    /**
     * Escapes for JavaScript first and HTML second, because the browser decodes the attribute
     * before running the script: a " becomes \" and then \&quot;, which the attribute turns back
     * into \" inside the single-quoted string.
     */
    private static String toJsAttributeValue(String value) {
        return StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(value));
    }

    protected String getAddTagName() {
        return "div";
    }

    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        if (logger.isDebugEnabled()) {
            logger.debug("begin call " + this.getClass().getName() + " method decode");
        }

    }

    /**
     * <p>
     * Return the escaped client identifier of the component.
     * </p>
     */
    private String getClientId(MUIComponent component, MFacesContext context) {

        return FacesUtils.getEscapedClientId(component, context);

    }

}

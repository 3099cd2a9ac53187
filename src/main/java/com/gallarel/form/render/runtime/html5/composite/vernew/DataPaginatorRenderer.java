/*
 * Renders a data paginator tied to a data grid and turns a submitted page request back into an
 * event. The page figures (current page, page count and total) are read from the DataProvider
 * behind the paginator's grid component; pageCount and currentPage give 0 when no grid is
 * attached. Private builders produce HTML and script text: a separator image, a call to a
 * configured client render function, and a per-page-size selector whose options come from
 * getDynamicPagingValueMap. On postback, decode queues a PaginateEvent for the invoke-application
 * phase when the paginator's page parameter is present in the request.
 */
package com.gallarel.form.render.runtime.html5.composite.vernew;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.event.PaginateEvent;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormResourceHelper;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPaginatorRenderer extends HtmlBasicRenderer2 {

    static private Log logger = LogFactory.getLog("PageView");

    public DataPaginatorRenderer() {
        super();
    }

    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        // Returns early when the component is not to be rendered in the current request; a
        // paginator with no grid component also stops here.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if (!rendered) {
            return;
        }

        DataPaginator paginator = (DataPaginator) component;
        if (paginator.getDataGridComponent() == null) {
            return;
        }
        context.getResponseWriter();

        AjaxUtils.isAjaxRequest(context);
    }

    /**
     * The skin path, with its {0} placeholder, is passed unchanged to
     * FormResourceHelper.getSkinResource, and the result becomes the img src inside a span styled
     * as a separator.
     */
    private String getSeparator(MFacesContext context, DataPaginator paginator) {
        StringBuffer sb = new StringBuffer();
        sb.append("<span class='paginator_separator'>");
        String src =
                FormResourceHelper.getInstance()
                        .getSkinResource("isomorphic/skins/{0}/images/ToolStrip/separator.png");
        sb.append("<img src=\"" + src + "\" border=\"0\"/>");
        sb.append("</span>");
        return sb.toString();
    }

    /**
     * Builds one script statement calling the configured client function with, in order, the
     * quoted client id, current page, page count, per-page count, quoted grid name and total
     * count, e.g. fn('form:pg',2,5,10,'grid1',45); the client function must take its arguments in
     * that order.
     */
    private String getCustomRenderFunction(MFacesContext context, DataPaginator paginator) {
        String renderFun = paginator.getRenderFunction();
        StringBuffer result = new StringBuffer();
        result.append(renderFun + "(");
        result.append("'" + paginator.getClientId(context) + "'");
        result.append("," + currentPage(paginator));
        result.append("," + pageCount(paginator));
        result.append("," + paginator.getPaginatorPerPageCount());
        result.append(",'" + paginator.getDataGrid() + "'");
        result.append("," + totalCount(paginator));
        result.append(");");
        return result.toString();
    }

    /**
     * Returns an empty string unless dynamic paging is enabled; otherwise it emits a placeholder
     * span and a script that creates a select item in it, adds it to the form proxy and makes each
     * change call Matrix.dynamicPagingDataGridData with the grid, the paginator's client id and
     * the chosen size.
     */
    private String getDynamicPagingJS(MFacesContext context, DataPaginator paginator) {
        StringBuffer resultJS = new StringBuffer();
        boolean showDynamicPaging = paginator.isShowDynamicPaging();
        if (showDynamicPaging) {
            String clientId = paginator.getClientId(context);
            String formProxyId = RenderKitUtils.getFormProxyId(paginator, context);
            String dynamicPagingId = paginator.getDataGrid() + "_" + clientId
                    + "_dynamic_perpage_count";
            // A client id can contain colons, which are not allowed in a script variable name, so
            // grid1_form:pg_dynamic_perpage_count becomes grid1_form_pg_dynamic_perpage_count.
            String dynamicPagingVar = dynamicPagingId.replace(':', '_');
            String dynamicPagingID = RenderKitUtils.getMatrixComponentID(dynamicPagingId);
            resultJS.append("<span");
            resultJS.append(" id=\""
                    + RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
            resultJS.append(" eventProxy=\"" + formProxyId + "\"");
            resultJS.append(" class=\"matrixInline\"");
            resultJS.append("></span>");
            resultJS.append("<script>");
            resultJS.append("var " + dynamicPagingVar + "=");
            resultJS.append("isc.SelectItem.create({");
            resultJS.append("ID:\"" + dynamicPagingID + "\"");
            resultJS.append(",name:\"" + dynamicPagingId + "\"");
            resultJS.append(",paginator:\"" + clientId + "\"");
            resultJS.append(",editorType:\"SelectItem\"");
            resultJS.append(",width:80");
            resultJS.append(",displayId:\""
                    + RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
            // The selector starts on key 0, the prompt entry that the value map puts first
            // whenever level is above zero.
            resultJS.append(",value:\"0\"");
            int start = paginator.getDynamicPagingStartNum();
            int step = paginator.getDynamicPagingStep();
            int level = paginator.getDynamicPagingLevel();
            String valueMap =
                    getDynamicPagingValueMap(start, step, level, paginator.isShowAllData());
            resultJS.append(",valueMap:" + valueMap);

            resultJS.append("});");
            // Adds the select item to the form proxy whose id is also written as the span's
            // eventProxy attribute.
            resultJS.append(formProxyId + ".addField(" + dynamicPagingVar + ");");
            resultJS.append(dynamicPagingID + ".observe(");
            resultJS.append(dynamicPagingID);
            resultJS.append(",");
            resultJS.append("\"changed\"");
            resultJS.append(",");
            resultJS.append("\"Matrix.dynamicPagingDataGridData('"
                    + paginator.getDataGrid()
                    + "','"
                    + clientId
                    + "',"
                    + dynamicPagingID
                    + ".getValue())\");");
            resultJS.append("</script>");
        }
        return resultJS.toString();
    }

    /**
     * 此处是不是应该从国际化配置中读取，放到value中？
     */
    private String getDynamicPagingValueMap(int start, int step, int level, boolean showAllData) {
        // Builds an object literal with level entries: the first pass adds the prompt key 0 and
        // the start size, and later passes add start + i * step. With start 10, step 10 and level
        // 3 the keys are 0, 10, 20 and 30; showAllData adds key -1, and its leading comma is
        // dropped when level is 0 or less, giving {'-1':...} then, or {} without it.
        StringBuffer valueMap = new StringBuffer();
        valueMap.append("{");
        for (int i = 0; i < level; i++) {
            if (i == 0) {
                valueMap.append("'0':'每页记录'");
                valueMap.append(",'" + start + "':" + "'每页" + start + "条'");
            }
            else {
                valueMap.append(",");
                valueMap.append("'" + (start + i * step) + "':" + "'每页"
                        + (start + i * step) + "条'");
            }
        }
        if (showAllData) {
            if (level <= 0) {
                valueMap.append("'-1':'全部数据'");
            }
            else {
                valueMap.append(",'-1':'全部数据'");
            }
        }
        valueMap.append("}");
        return valueMap.toString();
    }

    /**
     * Computes the rounded-up quotient of total over per-page count with integer math: total 45
     * and per-page 10 give 45 % 10 = 5, so last is 1 and the result is 4 + 1 = 5, while total 40
     * gives exactly 4. A per-page count of 0 or less is treated as one page holding everything,
     * and no grid gives 0.
     */
    public int pageCount(DataPaginator paginator) {
        int last = 0;
        int mod = 0;
        if (paginator.getDataGridComponent() == null) {
            return 0;
        }
        if (((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                .getPerPageCount() > 0) {
            mod = ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                    .getTotalCount()
                    % ((DataProvider) paginator.getDataGridComponent()
                            .getDataProviderComponent()).getPerPageCount();
            if (mod > 0) {
                last = 1;
            }
            return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                    .getTotalCount()
                    / ((DataProvider) paginator.getDataGridComponent()
                            .getDataProviderComponent()).getPerPageCount() + last;
        }
        else {
            return 1;
        }

    }

    /**
     * Reads the total directly from the grid's data provider, without the missing-grid check that
     * pageCount and currentPage make.
     */
    public int totalCount(DataPaginator paginator) {
        return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                .getTotalCount();
    }

    /**
     * Returns the provider's current page number unchanged, or 0 when no grid is attached.
     */
    public int currentPage(DataPaginator paginator) {
        if (paginator.getDataGridComponent() == null) {
            return 0;
        }
        return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                .getCurrentPageNumber();
    }

    /**
     * Nothing is written when the paginator ends.
     */
    public void encodeEnd(MFacesContext context, MUIComponent component) {

    }

    public void decode(MFacesContext context, MUIComponent component) {
        Map<String, String> requestParameterMap =
                context.getExternalContext().getRequestParameterMap();
        DataPaginator paginator = (DataPaginator) component;
        component.getClientId(context);
        // The parameter name comes from PaginateEvent.getPageKey for this context and paginator,
        // so the client must post the page under that same key.
        String pageString =
                requestParameterMap.get(PaginateEvent.getPageKey(context, paginator));
        // Only the presence of the parameter decides; its value is logged, and the queued event
        // carries just the paginator.
        if (pageString != null) {
            if (logger.isDebugEnabled())
                logger.debug("add a pagenate event:" + pageString);
            PaginateEvent event = new PaginateEvent(paginator);
            // The phase is set so the event is delivered in the invoke-application phase rather
            // than straight away.
            event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
            paginator.queueEvent(event);

        }

    }
}

/*
 * Renders a paging bar for a linked data grid and turns a posted page request back into a paginate
 * event. On a full request, encodeBegin writes one outer span holding these groups in order: first
 * and previous buttons, a "go" box, next and last buttons, a refresh placeholder, an optional
 * per-page select built by script, and a status placeholder. Facets named first, previous, next,
 * last, goPrefix and goSuffix replace the default images or text when they are present. pageCount,
 * currentPage and totalCount read page figures from the grid's data provider. decode queues a
 * PaginateEvent when the page parameter is posted.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.util.FacesUtils;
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
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MPhaseId;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPaginatorRenderer extends HtmlBasicRenderer2 {

    private static Log  logger = LogFactory.getLog("PageView");



    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        // Nothing is written when the render helper reports that this component is not rendered in
        // the current pass.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if (!rendered) {
            return;
        }
        DataPaginator paginator = (DataPaginator) component;
        // Without a linked grid component there is nothing to page, so the bar is not written at
        // all.
        if (paginator.getDataGridComponent() == null) {
            return;
        }

        MResponseWriter writer = context.getResponseWriter();
        // Markup is written only on a full request. On an ajax request this method returns without
        // writing anything, and encodeEnd writes nothing either.
        if (!AjaxUtils.isAjaxRequest(context)) {
            String clientId = paginator.getClientId(context);
            MUIComponent first = getFacet(paginator, "first");
            MUIComponent last = getFacet(paginator, "last");
            MUIComponent previous = getFacet(paginator, "previous");
            MUIComponent next = getFacet(paginator, "next");
            ServletContext servletContext = (ServletContext) context.getExternalContext()
                .getContext();
            String contextPath = servletContext.getContextPath();
            // Default button images are found under the web application's context path. For
            // example, a context path of "/app" gives
            // "/app/matrix/resource/images/paginator/first.gif".
            String imgFolder = contextPath + "/matrix/resource/images/paginator/";
            writer.startElement("span", paginator);
            writer.writeAttribute("id", clientId, "id");
            writer.writeAttribute("class", "paginator", "class");

            // The isShowPaging flag controls two blocks: first and previous here, and next and
            // last further down. These sit on either side of the go box.
            if (paginator.isShowPaging()) {
                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":first", "id");
                writer.writeAttribute("class", "paginator_first", "class");

                if (first != null) {
                    encodeRecursive(context, first);
                } else {
                    // The fallback image is written as raw markup. Its id is the clientId plus
                    // "_fI" (and "_pI", "_nI", "_lI" for the other buttons), while the enclosing
                    // span uses a ":first"-style suffix.
                    writer.write("<img id=\"" + paginator.getClientId(context)
                                 + "_fI\" src=\"" + imgFolder + "first.gif\" border=\"0\"/>");
                }

                writer.endElement("span");

                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":previous", "id");
                writer.writeAttribute("class", "paginator_previous", "class");

                if (previous != null) {
                    encodeRecursive(context, previous);
                } else {
                    writer.write("<img id=\"" + paginator.getClientId(context)
                                 + "_pI\" src=\"" + imgFolder + "pre.gif\" border=\"0\"/>");
                }

                writer.endElement("span");
                // Each group that is shown ends with a separator image, so several groups give
                // several separators.
                writer.write(getSeparator(context, paginator));
            }

            if (paginator.isShowGoText()) {
                // These default texts are written unescaped, as literal HTML, when the goPrefix or
                // goSuffix facet is absent.
                String goPrefix = "<span class=\"go_prefix\">第</span>";
                String goSuffix = "<span class=\"go_suffix\">页</span>";

                MUIComponent goPrefixFacet = getFacet(paginator, "goPrefix");
                MUIComponent goSuffixFacet = getFacet(paginator, "goSuffix");

                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":go", "id");
                writer.writeAttribute("class", "paginator_go", "class");

                if (goPrefixFacet != null) {
                    encodeRecursive(context, goPrefixFacet);
                } else {
                    writer.write(goPrefix);
                }

                // The goText span is written empty here, with only its id and class.
                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":goText", "id");
                writer.writeAttribute("class", "paginator_go_text", "class");
                writer.endElement("span");

                if (goSuffixFacet != null) {
                    encodeRecursive(context, goSuffixFacet);
                } else {
                    writer.write(goSuffix);
                }
                writer.endElement("span");

                writer.write(getSeparator(context, paginator));
            }

            if (paginator.isShowPaging()) {

                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":next", "id");
                writer.writeAttribute("class", "paginator_next", "class");

                if (next != null) {
                    encodeRecursive(context, next);
                } else {
                    writer.write("<img id=\"" + paginator.getClientId(context)
                                 + "_nI\" src=\"" + imgFolder + "next.gif\" border=\"0\"/>");
                }

                writer.endElement("span");

                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":last", "id");
                writer.writeAttribute("class", "paginator_last", "class");

                if (last != null) {
                    encodeRecursive(context, last);
                } else {
                    writer.write("<img id=\"" + paginator.getClientId(context)
                                 + "_lI\" src=\"" + imgFolder + "last.gif\" border=\"0\"/>");
                }

                writer.endElement("span");

                // The paginator_clean span has no id and no content. It only closes the next and
                // last group before the separator.
                writer.startElement("span", paginator);
                writer.writeAttribute("class", "paginator_clean", "class");

                writer.endElement("span");

                writer.write(getSeparator(context, paginator));
            }

            // The refresh span is an empty placeholder identified by clientId plus ":refresh".
            if (paginator.isShowRefreshButton()) {
                writer.startElement("span", paginator);
                writer.writeAttribute("id", paginator.getClientId(context) + ":refresh", "id");
                writer.writeAttribute("class", "paginator_refresh", "class");

                writer.endElement("span");
            }
            
            boolean showDynamicPaging = paginator.isShowDynamicPaging();
            if(showDynamicPaging){
            	// Two non-breaking spaces put a gap before the per-page select span and script
            	// that follow.
            	writer.write("<span>&nbsp;&nbsp;</span>");
            	String dynamicPagingJS = getDynamicPagingJS(context, paginator);
            	if (!FacesUtils.isEmpty(dynamicPagingJS)) {
					writer.write(dynamicPagingJS);
				}
            }

            // The status span is written empty, with id clientId plus ":status".
            if (paginator.isShowTotalStatus()) {
                String totalStatusId = paginator.getClientId(context) + ":status";

                writer.startElement("span", paginator);
                writer.writeAttribute("id", totalStatusId, "id");
                writer.writeAttribute("class", "paginator_status", "class");
                writer.endElement("span");
            }

            // This closes the outer span opened with the paginator's clientId at the start of the
            // full-render path.
            writer.endElement("span");
        }
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) {

    }

    /**
     * The returned markup wraps a skin image in a paginator_separator span. The image path keeps a
     * "{0}" placeholder that is passed to getSkinResource.
     */
    private String getSeparator(MFacesContext context, DataPaginator paginator) {
        StringBuffer sb = new StringBuffer();
        sb.append("<span class='paginator_separator'>");
        final FormResourceHelper formResourceHelper = FormResourceHelper.getInstance();
        String src = formResourceHelper.getSkinResource("isomorphic/skins/{0}/images/ToolStrip/separator.png");
        sb.append("<img src=\"" + src + "\" border=\"0\"/>");
        sb.append("</span>");

        return sb.toString();
    }

    /**
     * Builds a call string of the form renderFunction('clientId', currentPage, pageCount,
     * perPageCount, 'dataGrid', totalCount). For example: myRender('f:pager',2,5,10,'grid1',47);.
     * totalCount reads the grid without a null check, so a linked grid is required here.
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
     * Builds the placeholder span and script for the per-page count select item,
     * including the observer that reloads the data grid when the selection changes.
     * 
     * @param context
     * @param paginator
     * @return
     */
    private String getDynamicPagingJS(MFacesContext context, DataPaginator paginator) {
    	StringBuffer resultJS = new StringBuffer();
    	
    	boolean showDynamicPaging = paginator.isShowDynamicPaging();
    	if(showDynamicPaging){
    		String clientId = paginator.getClientId(context);
    		String formProxyId = RenderKitUtils.getFormProxyId(paginator, context);
    		// The select's name joins the grid name, the client id and a suffix. For example, grid
    		// "grid1" and clientId "f:pager" give "grid1_f:pager_dynamic_perpage_count". The
    		// script variable swaps each ':' for '_', giving
    		// "grid1_f_pager_dynamic_perpage_count", because a colon cannot appear in a script
    		// identifier.
    		String dynamicPagingId = paginator.getDataGrid()+ "_" + clientId+ "_dynamic_perpage_count";
    		String dynamicPagingVar = dynamicPagingId.replace(':', '_');
    		String dynamicPagingID = RenderKitUtils.getMatrixComponentID(dynamicPagingId);
    		
    		// The placeholder span carries the component's display id and an eventProxy attribute
    		// naming the form proxy, which the select is added to below.
    		resultJS.append("<span");
    		resultJS.append(" id=\"" + RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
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
    		resultJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
    		// The starting value "0" matches the prompt entry that getDynamicPagingValueMap puts
    		// first whenever level is at least 1.
    		resultJS.append(",value:\"0\"");
    		int start = paginator.getDynamicPagingStartNum();
    		int step = paginator.getDynamicPagingStep();
    		int level = paginator.getDynamicPagingLevel();
    		String valueMap = getDynamicPagingValueMap(start, step, level, paginator.isShowAllData());
    		resultJS.append(",valueMap:" + valueMap);
    		resultJS.append("});"); 
    		
    		// After the field is registered with the form proxy, its "changed" observer calls
    		// Matrix.dynamicPagingDataGridData. The call passes the grid name, the paginator
    		// clientId and the newly selected value.
    		resultJS.append(formProxyId + ".addField(" + dynamicPagingVar + ");");
    		
    		resultJS.append(dynamicPagingID + ".observe(");
    		resultJS.append(dynamicPagingID);
    		resultJS.append(",");
    		resultJS.append("\"changed\"");
    		resultJS.append(",");
    		
    		resultJS.append("\"Matrix.dynamicPagingDataGridData('" + paginator.getDataGrid() + "','" + clientId  + "'," +dynamicPagingID + ".getValue())\"" + ");");
    		resultJS.append("</script>");
    	}
        
        return resultJS.toString();
    }
    
    /**
     * Builds a script object literal of page sizes. The first pass writes the prompt entry '0' and
     * then the start value; each later pass i writes start + i*step. For example, start 10, step
     * 10, level 3 with showAll gives
     * {'0':'每页记录','10':'每页10条','20':'每页20条','30':'每页30条','-1':'全部数据'}. A level of 0 gives {}
     * without showAll, or just the '-1' entry with it.
     */
    private String getDynamicPagingValueMap(int start, int step, int level, boolean isShowAllData){
    	StringBuffer valueMap = new StringBuffer();
    	valueMap.append("{");
    	
    	boolean first = true;
    	for(int i = 0; i< level; i++){
    		
    		if(first){
    			first = false;
    			valueMap.append("'0':'每页记录'");
    			valueMap.append(",'" + start + "':" + "'每页" + start + "条'");
    		}else{
    			valueMap.append(",");
    			valueMap.append("'" + (start + i * step) + "':" + "'每页" + (start + i * step) + "条'");
    		}
    	}
    	
    	if(isShowAllData){
    		// When the loop wrote nothing, the first flag is still true, so the '-1' entry is
    		// written without a leading comma.
    		if(first){
    			valueMap.append("'-1':'全部数据'");
    		}else{
    			valueMap.append(",'-1':'全部数据'");
    		}
    	}
    	
    	valueMap.append("}");
    	return valueMap.toString();
    }

    /**
     * The result is the total divided by the page size, rounded up. For example, 47 records at 10
     * per page: 47/10 is 4, and the remainder 7 adds one page, giving 5. A total of 0 gives 0
     * pages. A page size of zero or less returns 1, and a missing grid returns 0.
     */
    public int pageCount(DataPaginator paginator) {
        int last = 0;
        int mod = 0;
        if (paginator.getDataGridComponent() == null) {
            return 0;
        }
        int perPageCount = ((DataProvider) paginator.getDataGridComponent()
            .getDataProviderComponent()).getPerPageCount();
        // The page size is checked before dividing, so the modulo and the division below never
        // divide by zero.
        if (perPageCount > 0) {
            mod = ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                .getTotalCount()
                  % ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                      .getPerPageCount();
            if (mod > 0) {
                last = 1;
            }

            return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
                .getTotalCount()
                   / ((DataProvider) paginator.getDataGridComponent()
                       .getDataProviderComponent()).getPerPageCount() + last;
        }

        return 1;
    }

    public int totalCount(DataPaginator paginator) {
        return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
            .getTotalCount();
    }

    /**
     * Returns the provider's current page number unchanged, or 0 when no grid is linked.
     */
    public int currentPage(DataPaginator paginator) {
        if (paginator.getDataGridComponent() == null) {
            return 0;
        }
        return ((DataProvider) paginator.getDataGridComponent().getDataProviderComponent())
            .getCurrentPageNumber();
    }

    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        Map<String, String> requestParameterMap = context.getExternalContext()
            .getRequestParameterMap();
        DataPaginator paginator = (DataPaginator) component;
        component.getClientId(context);
        // The page parameter's name comes from PaginateEvent.getPageKey. Any posted value, even an
        // empty string, queues an event, and the value itself is not copied onto the event here.
        String pageString = requestParameterMap.get(PaginateEvent.getPageKey(context, paginator));

        if (pageString != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("add a pagenate event:" + pageString);
            }
            PaginateEvent event = new PaginateEvent(paginator);
            // The event is deferred to the invoke-application phase, so its listeners run after
            // the earlier phases of the request have finished.
            event.setPhaseId(MPhaseId.INVOKE_APPLICATION);

            paginator.queueEvent(event);

        }

    }
}

/*
 * Renders a paging bar for a data grid and turns a submitted page parameter into a paginate event.
 * Every page figure is read from the grid's data provider, reached through the paginator's data
 * grid component, so the counting methods return 0 or stop early when no grid is attached. The
 * private builders return HTML and script strings: a separator image, a call to a configured
 * client render function, and an isc.SelectItem for choosing rows per page.
 */
package com.gallarel.form.render.runtime.html5.composite;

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
	private static Log logger = LogFactory.getLog("PageView");

	public void encodeBegin(MFacesContext context,
			MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
       if(!rendered){
			return;
		}
		//判断是否存在关联的HtmlDataGrid
		DataPaginator paginator = (DataPaginator) component;
		// Without a linked data grid there is nothing to page, so rendering stops here.
		if (paginator.getDataGridComponent() == null) {
			return;
		}

		context.getResponseWriter();

        AjaxUtils.isAjaxRequest(context);


	}

	private String getSeparator(MFacesContext context,
			DataPaginator paginator) {
		// The result is an inline span wrapping the skin's separator image, such as <span
		// class='paginator_separator'><img src="..." border="0"/></span>.
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='paginator_separator'>");
		String src = FormResourceHelper.getInstance().getSkinResource(
				"isomorphic/skins/{0}/images/ToolStrip/separator.png");
		sb.append("<img src=\"" + src + "\" border=\"0\"/>");
		sb.append("</span>");
		return sb.toString();
	}

	private String getCustomRenderFunction(MFacesContext context,
			DataPaginator paginator) {
		// Builds a JavaScript call to the paginator's render function with client id, current
		// page, page count, rows per page, grid id and total rows, in that order. For example,
		// render function pg with 23 rows at 10 per page on page 1 gives
		// pg('cid',1,3,10,'grid',23);.
		String renderFun = paginator.getRenderFunction();
		StringBuffer result = new StringBuffer();
		result.append(renderFun + "(");
		result.append("'" + paginator.getClientId(context) + "'");
		result.append("," + this.currentPage(paginator));
		result.append("," + this.pageCount(paginator));
		result.append("," + paginator.getPaginatorPerPageCount());
		result.append(",'" + paginator.getDataGrid() + "'");
		result.append("," + this.totalCount(paginator));
		result.append(");");
		return result.toString();
	}

	private String getDynamicPagingJS(MFacesContext context,
			DataPaginator paginator) {
		//在分页条后面增加动态分页控件
		StringBuffer resultJS = new StringBuffer();
		// With dynamic paging off the method returns an empty string, so callers can append it
		// unconditionally.
		boolean showDynamicPaging = paginator.isShowDynamicPaging();
		if(showDynamicPaging){
			String clientId = paginator.getClientId(context);
			String formProxyId = RenderKitUtils.getFormProxyId(paginator, context);

			// The id joins the grid id and the paginator client id, so each paginator gets its own
			// selector even when several share one grid.
			String dynamicPagingId = paginator.getDataGrid() + "_" + clientId + "_dynamic_perpage_count";
			// Colons are not legal in a JavaScript identifier, so they become underscores in the
			// var name, while the original id is kept for name.
			String dynamicPagingVar = dynamicPagingId.replace(':', '_');
			String dynamicPagingID = RenderKitUtils.getMatrixComponentID(dynamicPagingId);

			resultJS.append("<span");
			resultJS.append(" id=\"" +RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
			resultJS.append(" eventProxy=\"" + formProxyId +"\"");
			resultJS.append(" class=\"matrixInline\"");
			resultJS.append("></span>");

			resultJS.append("<script>");
			resultJS.append("var " + dynamicPagingVar + "=");
			resultJS.append("isc.SelectItem.create({");
			resultJS.append("ID:\"" + dynamicPagingID + "\"");
			resultJS.append(",name:\"" + dynamicPagingId + "\"");
			resultJS.append(",paginator:\"" +clientId + "\"");
			resultJS.append(",editorType:\"SelectItem\"");
			resultJS.append(",width:80");
			resultJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(dynamicPagingId) + "\"");
			resultJS.append(",value:\"0\"");
			int start = paginator.getDynamicPagingStartNum();
			int step = paginator.getDynamicPagingStep();
			int level = paginator.getDynamicPagingLevel();
			String valueMap = getDynamicPagingValueMap(start,step,level,paginator.isShowAllData());
			resultJS.append(",valueMap:" + valueMap);
			resultJS.append("});");
			resultJS.append(formProxyId + ".addField(" + dynamicPagingVar +");");

			// On every change the selected value (0, a page size, or -1 for all data) is sent with
			// the grid and paginator ids to Matrix.dynamicPagingDataGridData.
			resultJS.append(dynamicPagingID + ".observe(");
			resultJS.append(dynamicPagingID);
			resultJS.append(",");
			resultJS.append("\"changed\"");
			resultJS.append(",");
			resultJS.append("\""
					+ "Matrix.dynamicPagingDataGridData('"+paginator.getDataGrid()+"','"
					+ clientId + "',"
					+ dynamicPagingID+ ".getValue()"
					+ ")");
			resultJS.append("\");");
			resultJS.append("</script>");
		}
		return resultJS.toString();
	}

	/**
	 * Builds the selector's value map as a JavaScript object literal. The first pass writes the
	 * '0' prompt entry plus start, and later passes write start+i*step. So start=10, step=10,
	 * level=3 gives keys '0', '10', '20', '30'. isShowAllData appends '-1' for all data, and the
	 * first flag keeps the comma off when level is 0.
	 */
	private String getDynamicPagingValueMap(int start,int step,int level,boolean isShowAllData){
		StringBuffer valueMap = new StringBuffer();
		valueMap.append("{");
		boolean first = true;
		for(int i = 0; i < level;i++){
			if(first){
				first = false;
				valueMap.append("'0':'每页记录'");
				valueMap.append(",'" + start + "':" + "'每页"+start+"条'");
			}else{
				valueMap.append(",");
				valueMap.append("'" + (start+i*step) + "':" + "'每页"+(start+i*step)+"条'");
			}
		}
		if(isShowAllData){
			if(first){
				valueMap.append( "'-1':'全部数据'");
			}else{
				valueMap.append( ",'-1':'全部数据'");
			}
		}
		valueMap.append("}");
		return valueMap.toString();
	}

	/**
	 * Rounds the division up. For 23 rows at 10 per page, mod is 3, so last is 1 and the result is
	 * 23/10+1 = 3; 20 rows give exactly 2. A per-page count of 0 or less means one page, and a
	 * missing grid means 0.
	 */
	public int pageCount(DataPaginator paginator) {
		int last = 0;
		int mod = 0;
		if (paginator.getDataGridComponent() == null) {
			return 0;
		}
		int perPageCount = ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent()).getPerPageCount();
		if (perPageCount > 0) {
			mod = ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
					.getTotalCount()
					% ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
							.getPerPageCount();
			if (mod > 0) {
				last = 1;
			}
			return ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
					.getTotalCount()
					/ ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
							.getPerPageCount() + last;
		}
		return 1;
	}

	/**
	 * There is no grid null check here, so the paginator must have a data grid component.
	 */
	public int totalCount(DataPaginator paginator) {
		return ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
				.getTotalCount();
	}

	public int currentPage(DataPaginator paginator) {
		if (paginator.getDataGridComponent() == null) {
			return 0;
		}
		return ((DataProvider)paginator.getDataGridComponent().getDataProviderComponent())
				.getCurrentPageNumber();
	}

	public void encodeEnd(MFacesContext context,
			MUIComponent component) {

	}

	public void decode(MFacesContext context, MUIComponent component) {
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		DataPaginator paginator = (DataPaginator) component;
		component.getClientId(context);
		// Only the presence of the page parameter matters; its value is logged but not passed to
		// the event.
		String pageString = requestParameterMap.get(PaginateEvent.getPageKey(context, paginator));
		if (pageString != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("add a pagenate event:" + pageString);
			}
			PaginateEvent event = 	new PaginateEvent(paginator);
			// The event is queued for INVOKE_APPLICATION, so listeners run in that phase rather
			// than during decode.
			event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
			paginator.queueEvent(event);
		}
	}
}

/*
 * Renders a data paginator at design time as a JavaScript snippet that creates a client-side
 * paginator widget. The widget's contents are an HTML string of paging controls, and the snippet
 * can add a per-page select field before attaching the widget to its visible parent at its visible
 * index. encodeBegin builds that HTML by joining the render helpers' output in a fixed
 * left-to-right order, and each helper returns an empty string when its flag on the paginator is
 * off. pageCount, totalCount and currentPage read figures from the data provider of the
 * paginator's data grid. decode turns a page request parameter into a queued paginate event, and
 * encodeEnd writes nothing.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;
import com.gallarel.form.model.component.basic.InnerHtml;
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
	private static Log logger = LogFactory.getLog("PageView");
	public DataPaginatorRenderer(){
		super();
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// The cast assumes only DataPaginator components reach this renderer; any other type fails
		// here with a ClassCastException.
		DataPaginator paginator = (DataPaginator) component;
		MResponseWriter writer = context.getResponseWriter();

		String clientId = paginator.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDPaginator.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		// Sizing uses the InnerHtml editor type's defaults rather than a paginator-specific type,
		// since the widget's body is just an HTML string.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				component, InnerHtml.EDITOR_TYPE, "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				component, InnerHtml.EDITOR_TYPE, "height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);

		// Every attribute in the HTML uses single quotes, so the markup can sit inside the
		// double-quoted contents literal without ending it.
		StringBuffer paginatorContents = new StringBuffer();
		paginatorContents.append("<span");
		paginatorContents.append(" id='" + clientId + "'");
		paginatorContents.append(" class='paginator'");
		paginatorContents.append(">");

		// The order gives first/previous, page input, next/last, refresh, per-page placeholder,
		// then total status; reordering these calls reorders the controls on screen.
		paginatorContents.append(renderPaging(context, paginator, "first"));
		paginatorContents.append(renderGoText(context, paginator));
		paginatorContents.append(renderPaging(context, paginator, "last"));
		paginatorContents.append(renderRefreshButton(context, paginator));
		boolean showDynamicPaging = paginator.isShowDynamicPaging();
		if (showDynamicPaging) {
			paginatorContents.append(renderDynamicPaging(context, paginator));
		}
		paginatorContents.append(renderTotalStatus(context, paginator));

		paginatorContents.append("</span>");
		// An absolutely positioned, empty div sits after the control span and covers the whole
		// widget at z-index 0.
		paginatorContents.append("<div style='z-index:0;position:absolute;top:0;left:0;width:100%;height:100%;overflow:hidden;'></div>");

		componentJS.append(",contents:\"" + paginatorContents.toString()
				+ "\"");
		componentJS.append("});");

		// The select field is created only when the same flag that produced the placeholder span
		// in renderDynamicPaging is set, so the two always appear together.
		if (showDynamicPaging) {
			String dynamicPagingId = clientId + "_dynamic_perpage_count";
			// A JavaScript variable name cannot contain ':', so for example
			// "f:pager_dynamic_perpage_count" becomes "f_pager_dynamic_perpage_count".
			String dynamicPagingVar = dynamicPagingId.replace(':', '_');
			String dynamicPagingID = RenderKitUtils
					.getMatrixComponentID(dynamicPagingId);
			componentJS.append("var " + dynamicPagingVar + "=");
			componentJS.append("isc.SelectItem.create({");
			componentJS.append("ID:\"" + dynamicPagingID + "\"");
			componentJS.append(",id:\"" + dynamicPagingId + "\"");
			componentJS.append(",name:\"" + dynamicPagingId + "\"");
			componentJS.append(",paginator:\"" + clientId + "\"");
			componentJS.append(",editorType:\"SelectItem\"");
			componentJS.append(",canFocus:false");
			componentJS.append(",position:'relative'");
			componentJS
					.append(",width:isc.ComboBoxItem.getPrototype().width,height:isc.ComboBoxItem.getPrototype().height");
			// The display id is computed from the same dynamicPagingId as the placeholder span's
			// id in renderDynamicPaging, so both refer to the same element id.
			componentJS.append(",displayId:\""
					+ RenderKitUtils.getComponentDisplayId(dynamicPagingId)
					+ "\"");

			// The initial value "0" matches the only key in the value map below, so the select
			// shows that single prompt entry.
			componentJS.append(",value:\"" + 0 + "\"");

			String valueMap = "{'0':'请选择每页记录数'}";
			componentJS.append(",valueMap:" + valueMap);

			componentJS.append("});");
			// The field is added to the designer form, and the paginator widget then points at it
			// through its component property.
			componentJS.append("isc.MH.form.addField(" + dynamicPagingVar
					+ ");");
			componentJS.append(itemID + ".component=" + dynamicPagingID + ";");
		}
		// The parent ID and index are computed after the snippet body is built, and the
		// addComponent call is appended last so the widgets exist before registration.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
				context, component);

		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
				component);

		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID
				+ "," + index + ");");
		writer.write(componentJS.toString());
	}

	/**
	 * The external context must be a ServletContext or the cast fails; a context path of "/app"
	 * yields "/app/matrix/resource/images/paginator/".
	 */
	private String getImgFolder(MFacesContext context) {
		ServletContext servletContext = (ServletContext) context
				.getExternalContext().getContext();
		String contextPath = servletContext.getContextPath();
		String imgFolder = contextPath + "/matrix/resource/images/paginator/";

		return imgFolder;
	}

	/**
	 * Only "first" and "last" produce markup; any other type, or showPaging off, yields an empty
	 * string.
	 */
	private String renderPaging(MFacesContext context,
			DataPaginator paginator, String type) {
		StringBuffer pagingSB = new StringBuffer();
		String clientId = paginator.getClientId(context);
		String imgFolder = getImgFolder(context);

		boolean showPaging = paginator.isShowPaging();
		if (showPaging) {
			if ("first".equals(type)) {
				pagingSB.append("<span");
				// The span ids append ":first", ":previous", ":next" and ":last" to the client id,
				// while each image id uses a short suffix such as "_fI".
				pagingSB.append(" id='" + clientId + ":first'");
				pagingSB.append(" class='paginator_first'");
				pagingSB.append(">");
				pagingSB.append("<img id='" + clientId + "_fI' " + "src='"
						+ imgFolder + "first.gif' border='0'/>");
				pagingSB.append("</span>");

				pagingSB.append("<span");
				pagingSB.append(" id='" + clientId + ":previous'");
				pagingSB.append(" class='paginator_previous'");
				pagingSB.append(">");
				pagingSB.append("<img id='" + clientId + "_pI' " + "src='"
						+ imgFolder + "pre.gif' border='0'/>");
				pagingSB.append("</span>");

				// Each group ends with its own separator, so turning a group off also removes its
				// separator.
				pagingSB.append(getSeparator(context, paginator));
			} else if ("last".equals(type)) {
				pagingSB.append("<span");
				pagingSB.append(" id='" + clientId + ":next'");
				pagingSB.append(" class='paginator_next'");
				pagingSB.append(">");
				pagingSB.append("<img id='" + clientId + "_nI' " + "src='"
						+ imgFolder + "next.gif' border='0'/>");
				pagingSB.append("</span>");

				pagingSB.append("<span");
				pagingSB.append(" id='" + clientId + ":last'");
				pagingSB.append(" class='paginator_last'");
				pagingSB.append(">");
				pagingSB.append("<img id='" + clientId + "_lI' " + "src='"
						+ imgFolder + "last.gif' border='0'/>");
				pagingSB.append("</span>");

				pagingSB.append(getSeparator(context, paginator));
			}
		}
		return pagingSB.toString();
	}

	/**
	 * The result depends only on the skin resource path, so every separator in one paginator gets
	 * the same image.
	 */
	private String getSeparator(MFacesContext context, DataPaginator paginator) {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='paginator_separator'>");
		String src = FormResourceHelper.getInstance().getSkinResource(
				"isomorphic/skins/{0}/images/ToolStrip/separator.png");
		sb.append("<img src='" + src + "' border='0'/>");
		sb.append("</span>");
		return sb.toString();
	}

	/**
	 * Produces a text input between prefix and suffix labels, with id clientId + "_goInput",
	 * followed by a separator, when showGoText is set.
	 */
	private String renderGoText(MFacesContext context, DataPaginator paginator) {
		StringBuffer goTextSB = new StringBuffer();
		String clientId = paginator.getClientId(context);
		boolean showGoText = paginator.isShowGoText();
		if (showGoText) {
			String goPrefix = "<span class='go_prefix'>" + "第"
					+ "</span>";
			String goSuffix = "<span class='go_suffix'>" + "页"
					+ "</span>";

			goTextSB.append("<span");
			goTextSB.append(" id='" + clientId + ":go'");
			goTextSB.append(" class='paginator_go'");
			goTextSB.append(">");
			goTextSB.append(goPrefix);
			goTextSB.append("<span");
			goTextSB.append(" id='" + clientId + ":goText'");
			goTextSB.append(" class='paginator_go_text'");
			goTextSB.append(">");
			goTextSB.append("<input type='text' id='" + clientId + "_goInput'>");
			goTextSB.append("</span>");
			goTextSB.append(goSuffix);
			goTextSB.append("</span>");

			goTextSB.append(getSeparator(context, paginator));
		}
		return goTextSB.toString();
	}

	/**
	 * The refresh span has no trailing separator, unlike the paging and go-text groups.
	 */
	private String renderRefreshButton(MFacesContext context,
			DataPaginator paginator) {
		StringBuffer refreshSB = new StringBuffer();
		boolean showRefreshButton = paginator.isShowRefreshButton();
		if (showRefreshButton) {
			refreshSB.append("<span ");
			refreshSB.append(" id='" + paginator.getClientId(context)
					+ ":refresh' class='paginator_refresh'>");
			String src = FormResourceHelper.getInstance().getSkinResource(
					"isomorphic/skins/{0}/images/matrix/actions/refresh.png");
			refreshSB.append("<img src='" + src + "'/>");
			refreshSB.append("</span>");
		}
		return refreshSB.toString();
	}

	/**
	 * Writes only an empty inline span whose id is the select field's display id; the field itself
	 * is created in the JavaScript part of encodeBegin.
	 */
	private String renderDynamicPaging(MFacesContext context,
			DataPaginator paginator) {
		StringBuffer dynamicPagingSB = new StringBuffer();
		String clientId = paginator.getClientId(context);
		String dynamicPagingId = clientId + "_dynamic_perpage_count";

		boolean showDynamicPaging = paginator.isShowDynamicPaging();
		if (showDynamicPaging) {
			dynamicPagingSB.append("<span>&nbsp;&nbsp;</span>");
			dynamicPagingSB.append("<span style='margin-top: 2px'");
			dynamicPagingSB
					.append(" id='"
							+ RenderKitUtils
									.getComponentDisplayId(dynamicPagingId)
							+ "'");
			dynamicPagingSB.append(" class='matrixInline'");
			dynamicPagingSB.append("></span>");
		}
		return dynamicPagingSB.toString();
	}

	/**
	 * The status text is a fixed template with blank spaces where counts would go; no actual
	 * totals are inserted at design time.
	 */
	private String renderTotalStatus(MFacesContext context,
			DataPaginator paginator) {
		StringBuffer totalStatusSB = new StringBuffer();
		String clientId = paginator.getClientId(context);
		boolean showTotalStatus = paginator.isShowTotalStatus();
		if (showTotalStatus) {
			totalStatusSB.append("<span");
			totalStatusSB.append(" id='" + clientId + ":status'");
			totalStatusSB.append(" class='paginator_status'");
			totalStatusSB.append(">");
			totalStatusSB
					.append("共&nbsp;&nbsp;条记录&nbsp;&nbsp;当前第&nbsp;&nbsp;页");
			totalStatusSB.append("</span>");
		}
		return totalStatusSB.toString();
	}

	/**
	 * Builds a call such as fn('id',1,3,10,'grid',25); with the current page, page count, per-page
	 * count, grid and total count as arguments.
	 */
	private String getCustomRenderFunction(MFacesContext context,
			DataPaginator paginator) {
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
	 * Builds a JavaScript object literal of per-page choices. For start 10, step 10, level 3 and
	 * isShowAllData set, it yields keys '0', '10', '20', '30' and '-1'.
	 */
	private String getDynamicPagingValueMap(int start, int step, int level,
			boolean isShowAllData) {
		StringBuffer valueMap = new StringBuffer();
		valueMap.append("{");

		boolean first = true;
		// The first pass writes both the '0' prompt and the start entry; later passes add start +
		// i*step, so i=1 gives start+step.
		for (int i = 0; i < level; i++) {
			if (first) {
				first = false;

				valueMap.append("'0':'" + "请选择每页记录数" + "'");
				valueMap.append(",'" + start + "':" + "'每页" + start + "条'");
				continue;
			}

			valueMap.append(",");
			valueMap.append("'" + (start + i * step) + "':" + "'每页"
					+ (start + i * step) + "条'");
		}
		// If level is 0 the loop never runs and first stays true, so '-1' is written without a
		// leading comma; with showAll also off the result is "{}".
		if (isShowAllData) {
			if (first) {
				valueMap.append("'-1':" + "'全部数据'");
			} else {
				valueMap.append(",'-1':" + "'全部数据'");
			}
		}
		valueMap.append("}");
		return valueMap.toString();
	}

	/**
	 * Rounds up by adding one page when a remainder exists: total 25 with 10 per page gives
	 * 25/10=2, remainder 5, so 3 pages.
	 */
	public int pageCount(DataPaginator paginator) {
		int last = 0;
		int mod = 0;
		int perPageCount = ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getPerPageCount();
		// A per-page count of zero or less is treated as a single page, which also avoids dividing
		// by zero.
		if (perPageCount > 0) {
			mod = ((DataProvider) paginator.getDataGridComponent()
					.getDataProviderComponent()).getTotalCount()
					% ((DataProvider) paginator.getDataGridComponent()
							.getDataProviderComponent()).getPerPageCount();
			if (mod > 0) {
				last = 1;
			}
			return ((DataProvider) paginator.getDataGridComponent()
					.getDataProviderComponent()).getTotalCount()
					/ ((DataProvider) paginator.getDataGridComponent()
							.getDataProviderComponent()).getPerPageCount()
					+ last;
		} else {
			return 1;
		}
	}

	/**
	 * The grid's provider is cast to DataProvider, so a grid with a different provider type fails
	 * here with a ClassCastException.
	 */
	public int totalCount(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getTotalCount();
	}

	public int currentPage(DataPaginator paginator) {
		return ((DataProvider) paginator.getDataGridComponent()
				.getDataProviderComponent()).getCurrentPageNumber();
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) {
	}

	/**
	 * Only whether the page parameter exists matters here; its value is only logged, not stored on
	 * the event.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		DataPaginator paginator = (DataPaginator) component;
		component.getClientId(context);
		// The parameter name comes from PaginateEvent.getPageKey, which ties the request key to
		// this paginator.
		String pageString = requestParameterMap.get(PaginateEvent.getPageKey(
				context, paginator));
		if (pageString != null) {
			if(logger.isDebugEnabled()){
				logger.debug("add a pagenate event:" + pageString);
			}
			PaginateEvent event = new PaginateEvent(paginator);
			// The event is set to INVOKE_APPLICATION, so paging is handled in the application
			// phase rather than during decoding.
			event.setPhaseId(MPhaseId.INVOKE_APPLICATION);
			paginator.queueEvent(event);
		}

	}
}

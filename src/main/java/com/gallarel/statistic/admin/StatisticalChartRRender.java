/*
 * Renders a statistics diagram component as either an ECharts chart or a bootstrap-table table.
 * Both are filled from a StatisticsResultModel that the StatisticsManagerService computes for the
 * diagram id held in the component's propertyA. encodeBegin delegates to html5Code, which on a
 * full render writes the container element to the response writer and the setup script to the JS
 * writer through drawingChart or drawingTable. On an Ajax refresh of this component, it writes
 * only a script that reloads the existing chart or table, relying on the `<id>_Chart` variable and
 * `<id>_tab` element made by the full render.
 */
package com.gallarel.statistic.admin;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.statistic.admin.service.StatisticsManager;
import com.gallarel.statistic.admin.util.DiagramEnum;
import com.gallarel.statistic.admin.util.StatisticsHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatisticalChartRRender extends BaseRenderer{

    private static final Log log = LogFactory.getLog("MatrixClient");
    /**
     * The service is looked up once per renderer instance, at construction, through MFormContext.
     */
    StatisticsManager statisticsManagerService = (StatisticsManager) MFormContext
            .getService("StatisticsManagerService");

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        html5Code(context,component);
    }

    @Override
    public void decode(MFacesContext context, MUIComponent component) {

    }

    private void html5Code(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter jsWriter = context.getJsWriter();
        CustomComponent customComponent=(CustomComponent)component;
        String itemID=component.getId();
        MFormContext.getParameter("matrix_view_flag");
        String statisticsDiagramId=customComponent.getPropertyA();
        // When the service returns null, nothing is written, on both full and Ajax renders.
        StatisticsResultModel sResult=statisticsManagerService.calculateStatisticsDiagramResult(statisticsDiagramId,0);
        if(sResult ==null){
            return;
        }
        StringBuffer componentJs=new StringBuffer();
        //获取ajax请求状态,局部刷新 start
        if (AjaxUtils.isAjaxRequest(context)){
            // During an Ajax request, only the component being refreshed writes output; any other
            // component returns without writing.
            if (RenderKitUtils.isRefreshCurrentComponent(context, component)){	//刷新当前控件
                RenderKitUtils.writeAjaxStart(jsWriter);
                // The refresh script must match what the full render created: a table reloads its
                // rows into `<id>_tab`, and a chart calls setOption on the global `<id>_Chart`
                // declared by drawingChart.
                if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() == sResult.getChartType()){
                    componentJs.append("$('#" + itemID + "_tab').bootstrapTable('load',");
                    componentJs.append("{\"rows\":");
                    componentJs.append(sResult.getRowsStr());
                    componentJs.append("});");
                }else{
                    componentJs.append(itemID + "_Chart.setOption({" );
                    // convertReslut2Json yields a bare list of option members, so it is wrapped in
                    // braces here but appended straight into the option literal in drawingChart.
                    componentJs.append(StatisticsHelper.getInstance().convertReslut2Json(sResult));
                    componentJs.append("}");
                    componentJs.append(");");
                }

                jsWriter.write(componentJs.toString());
                RenderKitUtils.writeAjaxEnd(jsWriter);
                return;
            }
            return;
        }

        MResponseWriter writer = context.getResponseWriter();
        String style = customComponent.getStyle();

        RenderKitUtils.canEditableCurrentComponent(context, component);

        StringBuffer componentHtml=new StringBuffer();

        // Chart container: when the style lacks a width or a height, 600px and 400px defaults are
        // written ahead of the style text. For example, a style of "height:300px;" yields "
        // width:600px;height:300px;".
        if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() != sResult.getChartType()){
            componentHtml.append("<div id='"+itemID+"_div' ");
            componentHtml.append(" style='");
            String width= RenderKitUtils.getComponentStyleAttr(null,style,"width") ;
            if(CommonUtil.isNullOrEmpty(width)){
                componentHtml.append(" width:600px;");
            }

            String heignt= RenderKitUtils.getComponentStyleAttr(null,style,"height");
            if(CommonUtil.isNullOrEmpty(heignt)){
                componentHtml.append(" height:400px;");
            }

            if(!CommonUtil.isNullOrEmpty(style)){
                componentHtml.append(style);
            }

            componentHtml.append("'></div>");
        }else{
            componentHtml.append("<table");
            componentHtml.append(" id=\""+ itemID +"_tab\"");
            componentHtml.append(" style='");
            RenderKitUtils.getComponentStyleAttr(null,style,"width") ;

            String heignt= RenderKitUtils.getComponentStyleAttr(null,style,"height");
            // Table container: height defaults to 100% when the style has none. width:100% is
            // written after the style text, so under the CSS cascade it overrides a width given in
            // the style.
            if(CommonUtil.isNullOrEmpty(heignt)){
                componentHtml.append(" height:100%;");
            }

            if(!CommonUtil.isNullOrEmpty(style)){

                componentHtml.append(style);
            }
            componentHtml.append(" width:100%;");
            componentHtml.append("'>");
            componentHtml.append("</table>");
        }

        // The container markup goes to the response writer and the script to the separate JS
        // writer; the scripts find the container by its id plus the _div or _tab suffix.
        writer.write(componentHtml.toString());
        //ECharts初始化和绑定数据start
        if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() == sResult.getChartType()){//表格
            drawingTable(componentJs,sResult,customComponent);
        }else{//其他图形都绘制
            drawingChart(componentJs,sResult,customComponent);
        }


        jsWriter.write(componentJs.toString());


    }

    /**
     * Declares global `<id>_Chart` and `<id>_option` variables, so the Ajax path in html5Code can
     * later call `<id>_Chart.setOption` on the same chart instance.
     */
    private void drawingChart(StringBuffer componentJs,StatisticsResultModel sResult,CustomComponent customComponent){
        String itemID=customComponent.getId();
        String name=customComponent.getPropertyB();
        componentJs.append("<script>");
        componentJs.append("var " + itemID + "_Chart = echarts.init(document.getElementById('" + itemID + "_div'));");

        componentJs.append("var " + itemID + "_option = {");
        //标题开始
        componentJs.append("title: {");
        // The name is inserted between single quotes, escaped as a JavaScript string.
        componentJs.append("text: '"+ StringEscapeUtils.escapeJavaScript(name) +"',");
        componentJs.append("x: 'center'");
        componentJs.append("},");
        // colorStyle picks a ten-colour palette: 1, 2 and 3 select their own lists, and every
        // other value, including 0, uses the default palette.
        switch (sResult != null ? sResult.getColorStyle() : 0) {
            case 1:
                componentJs.append("color: [ '#63B2EE','#F8CB7F','#76DA91','#F89588','#7CD6CF','#9192AB','#7898E1','#EFA666','#EDDD86','#9987CE']," );
                break;
            case 2:
                componentJs.append("color: [ '#C1232B','#B5C334','#FCCE10','#E87C25','#27727B','#FE8463','#9BCA63','#FAD860','#F3A43B','#60C0DD'],");
                break;
            case 3:
                componentJs.append("color: [ '#00a6ef','#005297','#0debf','#a7e2e9','#3f81be','#cd8e2','#365373','#00c4af','#c1daf0','#6259a8d']," );
                break;
            default:
                componentJs.append( "color: [ '#FF8400','#FFE05A','#FCCE10','#00CCAD','#FFA700','#00B1CC','#5E58D5','#1AE685','#F9CE3A','#25756C']," );
        }

        // containLabel makes the percentage grid margins include the axis labels, so labels stay
        // inside the container.
        componentJs.append("grid: {");
        componentJs.append("left: '3%',");
        componentJs.append(" right: '3%',");
        componentJs.append( " bottom: '4%',");
        componentJs.append("containLabel: true");
        componentJs.append( " },");


        // The generated fragment follows the grid member and its trailing comma directly, so it
        // must begin with a member; the brace appended next closes the option object.
        componentJs.append( StatisticsHelper.getInstance().convertReslut2Json(sResult));
        componentJs.append( "};");
        componentJs.append( itemID + "_Chart.setOption(" + itemID + "_option);");

        componentJs.append( "</script>");
    }

    /**
     * Builds the bootstrap-table setup plus the "<id>_mergeCells" and setTDStyle helpers that
     * onPostBody calls after each render.
     */
    private void drawingTable(StringBuffer componentJs,StatisticsResultModel sResult,CustomComponent customComponent){
        String itemID=customComponent.getId();
        componentJs.append("<script>");
        componentJs.append("$(document).ready(function() {");
        componentJs.append("   $(\"#" + itemID + "_tab");
        componentJs.append("\").bootstrapTable({  ");


        componentJs.append( " classes: 'table table-hover',");
        componentJs.append( " method: \"post\",");

        // The table is created empty and then filled by the 'load' call after construction, the
        // same call the Ajax refresh uses to replace its rows.
        componentJs.append( " data: [],");
        componentJs.append( " showToggle: false,");
        //控制排序、搜索字符串、头部
        componentJs.append("  showHeader: true,");
        componentJs.append( " sortable:false,");
        componentJs.append(" striped: true  ");

        componentJs.append(" ,pagination: false ");
        componentJs.append(",pageSize:10");
        componentJs.append(" ,pageNumber:1, ");
        componentJs.append( " pageList: [10, 25, 50, 100],");
        componentJs.append( "search: false,");
        componentJs.append( " sidePagination: \"server\",");
        componentJs.append( " clickToSelect: true, ");
        componentJs.append( " formatLoadingMessage: function () { return '请稍等，正在加载中...';  },");
        componentJs.append( " formatNoMatches: function () { return '无符合条件的记录';},");

        componentJs.append( "showExport: true, ");
        componentJs.append( " exportDataType: \"basic\",");
        componentJs.append( " queryParamsType : \"limit\",");

        // Column definitions come from convertColumns2Json; their property names are the fields
        // that the merge calls below pass to `<id>_mergeCells`.
        componentJs.append("columns: "+ StatisticsHelper.getInstance().convertColumns2Json(sResult) +",");

        componentJs.append("onPostBody: function (data) {debugger ;");
        // Each column whose rowspan is exactly 1 gets a merge call for its property name. Equal
        // adjacent values in that column then collapse into one cell after every body render,
        // while columns with any other rowspan stay unmerged.
        for(DataCell dc :sResult.getColumns()){
            if(dc.getRowspan() ==1){
                componentJs.append(itemID + "_mergeCells(data,'" + dc.getPropertyName() + "'" +");");
            }
        }
        componentJs.append("},");


        componentJs.append("singleSelect:true");
        componentJs.append(" });");
        componentJs.append("$('#" + itemID + "_tab').bootstrapTable('load',");
        componentJs.append("{\"rows\":");
        // getRowsStr is inserted verbatim as the rows value, so it has to be a JavaScript array
        // literal.
        componentJs.append(sResult.getRowsStr());
        componentJs.append("});");
        componentJs.append("});");
        componentJs.append("</script>");

        componentJs.append("<script>");
        // Walks the rows once, tracking the start index and length of the current run of equal
        // fieldName values, and merges the finished run whenever the value changes. For values A,
        // A, B: at i=2 the run at index 0 with rowspan 2 is merged, and because i=2 is also the
        // last row, the run at index 2 with rowspan 1 is merged as well.
        componentJs.append("function " + itemID + "_mergeCells(data, fieldName) {");
        componentJs.append("debugger;var rows = data;");
        componentJs.append("var rowspan = 0;");
        componentJs.append("var index = 0;");
        componentJs.append("var tempRow;");
        componentJs.append("$.each(rows, function(i, row) {");
        componentJs.append("if (i == 0) {");
        componentJs.append("tempRow = row[fieldName];");
        componentJs.append("rowspan = 1;");
        componentJs.append("index = i;");
        componentJs.append("} else {");
        componentJs.append("if (tempRow == row[fieldName]) {");
        componentJs.append("rowspan++;");
        componentJs.append("} else {");
        componentJs.append("$('#" + itemID + "_tab').bootstrapTable('mergeCells', {");
        componentJs.append("index : index,");
        componentJs.append("field : fieldName,");
        componentJs.append("colspan : 1,");
        componentJs.append("rowspan : rowspan");
        componentJs.append("});");
        componentJs.append("setTDStyle(");
        componentJs.append(" {");
        componentJs.append("index : index,");
        componentJs.append("field : fieldName,");
        componentJs.append("colspan : 1,");
        componentJs.append("rowspan : rowspan");
        componentJs.append("},'" + itemID + "_tab" + "');");
        componentJs.append("tempRow = row[fieldName];");
        componentJs.append("rowspan = 1;");
        componentJs.append("index = i;");
        componentJs.append("}");
        // The last-row check sits inside the non-first branch, so a single-row table merges
        // nothing; with no rows, $.each never runs the callback.
        componentJs.append("if (i == (rows.length - 1)) {");
        componentJs.append("$('#" + itemID + "_tab').bootstrapTable('mergeCells', {");
        componentJs.append("index : index,");
        componentJs.append("field : fieldName,");
        componentJs.append("colspan : 1,");
        componentJs.append("rowspan : rowspan");
        componentJs.append("});");
        componentJs.append("setTDStyle(");
        componentJs.append(" {");
        componentJs.append("index : index,");
        componentJs.append("field : fieldName,");
        componentJs.append("colspan : 1,");
        componentJs.append("rowspan : rowspan");
        componentJs.append("},'" + itemID + "_tab" + "');");
        componentJs.append("}");
        componentJs.append("}");
        componentJs.append("})");
        componentJs.append("}");

        // Finds a run's first cell by row index and by the field's position among the visible
        // fields, then centres it vertically. The name has no id prefix, so each table's script
        // defines the same global function again.
        componentJs.append(" function setTDStyle(options,id) {");
        componentJs.append("var row = options.index,");
        componentJs.append(" col = $.inArray(options.field, $('#'+id).bootstrapTable('getVisibleFields')),");
        componentJs.append(" rowspan = options.rowspan || 1,");
        componentJs.append("colspan = options.colspan || 1,");
        componentJs.append("i, j,");
        componentJs.append(" $tr =  $('#'+id).find('tbody').find('tr'),");
        componentJs.append("$td;");
        componentJs.append("$td = $tr.eq(row).find('>td').eq(col);");
        componentJs.append("$td.css('vertical-align', 'middle');");
        componentJs.append("};");
        componentJs.append("</script>");

    }

}

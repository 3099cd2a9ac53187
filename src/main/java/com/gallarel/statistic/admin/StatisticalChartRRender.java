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

/**
 * Renders a statistics diagram as an ECharts chart or a bootstrap-table grid, choosing by the
 * result's chart type.
 */
public class StatisticalChartRRender extends BaseRenderer{

    private static final Log log = LogFactory.getLog("MatrixClient");
    /**
     * Service is looked up once per renderer instance when the instance is created.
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

    /**
     * Chart data is computed with 0 as the second argument; a null result renders nothing at all,
     * not even the container element.
     */
    private void html5Code(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter jsWriter = context.getJsWriter();
        CustomComponent customComponent=(CustomComponent)component;
        String itemID=component.getId();
        MFormContext.getParameter("matrix_view_flag");
        String statisticsDiagramId=customComponent.getPropertyA();
        StatisticsResultModel sResult=statisticsManagerService.calculateStatisticsDiagramResult(statisticsDiagramId,0);
        if(sResult ==null){
            return;
        }
        StringBuffer compoentJs=new StringBuffer();
        //获取ajax请求状态,局部刷新 start
        if (AjaxUtils.isAjaxRequest(context)){
            // On an Ajax refresh only new data is pushed into the existing chart or table, which
            // the full render must already have created under the same ids.
            if (RenderKitUtils.isRefreshCurrentComponent(context, component)){	//刷新当前控件
                RenderKitUtils.writeAjaxStart(jsWriter);
                if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() == sResult.getChartType()){
                    compoentJs.append("$('#" + itemID + "_tab').bootstrapTable('load',");
                    compoentJs.append("{\"rows\":");
                    compoentJs.append(sResult.getRowsStr());
                    compoentJs.append("});");
                }else{
                    // The refresh script depends on the global variable "<id>_Chart" declared by
                    // drawingChart.
                    compoentJs.append(itemID + "_Chart.setOption({" );
                    compoentJs.append(StatisticsHelper.getInstance().convertReslut2Json(sResult));
                    compoentJs.append("}");
                    compoentJs.append(");");
                }

                jsWriter.write(compoentJs.toString());
                RenderKitUtils.writeAjaxEnd(jsWriter);
                return;
            }
            // Ajax requests aimed at other components write nothing for this one.
            return;
        }

        MResponseWriter writer = context.getResponseWriter();
        String style = customComponent.getStyle();

        RenderKitUtils.canEditableCurrentComponent(context, component);

        StringBuffer compoentHtml=new StringBuffer();

        // Charts need a sized div for echarts.init; 600px by 400px is used when the style sets no
        // width or height.
        if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() != sResult.getChartType()){
            compoentHtml.append("<div id='"+itemID+"_div' ");
            compoentHtml.append(" style='");
            String width= RenderKitUtils.getComponentStyleAttr(null,style,"width") ;
            if(CommonUtil.isNullOrEmpty(width)){
                compoentHtml.append(" width:600px;");
            }

            String heignt= RenderKitUtils.getComponentStyleAttr(null,style,"height");
            if(CommonUtil.isNullOrEmpty(heignt)){
                compoentHtml.append(" height:400px;");
            }

            // The custom style is appended after the defaults, so its own width or height
            // declarations come later in the attribute.
            if(!CommonUtil.isNullOrEmpty(style)){
                compoentHtml.append(style);
            }

            compoentHtml.append("'></div>");
        }else{
            compoentHtml.append("<table");
            compoentHtml.append(" id=\""+ itemID +"_tab\"");
            compoentHtml.append(" style='");
            // Tables always end with width:100%, appended after the custom style, so a custom
            // width is overridden.
            RenderKitUtils.getComponentStyleAttr(null,style,"width") ;

            String heignt= RenderKitUtils.getComponentStyleAttr(null,style,"height");
            if(CommonUtil.isNullOrEmpty(heignt)){
                compoentHtml.append(" height:100%;");
            }

            if(!CommonUtil.isNullOrEmpty(style)){

                compoentHtml.append(style);
            }
            compoentHtml.append(" width:100%;");
            compoentHtml.append("'>");
            compoentHtml.append("</table>");
        }

        // The markup is written before the script so the element exists when the init script runs.
        writer.write(compoentHtml.toString());
        //ECharts初始化和绑定数据start
        if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue() == sResult.getChartType()){//表格
            drawingTable(compoentJs,sResult,customComponent);
        }else{//其他图形都绘制
            drawingChart(compoentJs,sResult,customComponent);
        }


        jsWriter.write(compoentJs.toString());


    }

    /**
     * Declares global "<id>_Chart" and "<id>_option" variables; the component id must therefore be
     * a valid JavaScript identifier.
     */
    private void drawingChart(StringBuffer compoentJs,StatisticsResultModel sResult,CustomComponent customComponent){
        String itemID=customComponent.getId();
        String name=customComponent.getPropertyB();
        compoentJs.append("<script>");
        compoentJs.append("var " + itemID + "_Chart = echarts.init(document.getElementById('" + itemID + "_div'));");

        compoentJs.append("var " + itemID + "_option = {");
        //标题开始
        compoentJs.append("title: {");
        // The name is inserted between single quotes, escaped as a JavaScript string.
        compoentJs.append("text: '"+ StringEscapeUtils.escapeJavaScript(name) +"',");
        compoentJs.append("x: 'center'");
        compoentJs.append("},");
        // Colour style 1 to 3 picks a fixed palette; any other value, or a null result, uses the
        // default palette.
        switch (sResult != null ? sResult.getColorStyle() : 0) {
            case 1:
                compoentJs.append("color: [ '#63B2EE','#F8CB7F','#76DA91','#F89588','#7CD6CF','#9192AB','#7898E1','#EFA666','#EDDD86','#9987CE']," );
                break;
            case 2:
                compoentJs.append("color: [ '#C1232B','#B5C334','#FCCE10','#E87C25','#27727B','#FE8463','#9BCA63','#FAD860','#F3A43B','#60C0DD'],");
                break;
            case 3:
                compoentJs.append("color: [ '#00a6ef','#005297','#0debf','#a7e2e9','#3f81be','#cd8e2','#365373','#00c4af','#c1daf0','#6259a8d']," );
                break;
            default:
                compoentJs.append( "color: [ '#FF8400','#FFE05A','#FCCE10','#00CCAD','#FFA700','#00B1CC','#5E58D5','#1AE685','#F9CE3A','#25756C']," );
        }

        compoentJs.append("grid: {");
        compoentJs.append("left: '3%',");
        compoentJs.append(" right: '3%',");
        compoentJs.append( " bottom: '4%',");
        compoentJs.append("containLabel: true");
        compoentJs.append( " },");


        // The helper output is appended directly after the grid entry, so it has to be a run of
        // object properties.
        compoentJs.append( StatisticsHelper.getInstance().convertReslut2Json(sResult));
        compoentJs.append( "};");
        compoentJs.append( itemID + "_Chart.setOption(" + itemID + "_option);");

        compoentJs.append( "</script>");
    }

    /**
     * Builds the bootstrap-table setup plus the "<id>_mergeCells" and setTDStyle helpers that
     * onPostBody calls after each render.
     */
    private void drawingTable(StringBuffer compoentJs,StatisticsResultModel sResult,CustomComponent customComponent){
        String itemID=customComponent.getId();
        compoentJs.append("<script>");
        compoentJs.append("$(document).ready(function() {");
        compoentJs.append("   $(\"#" + itemID + "_tab");
        compoentJs.append("\").bootstrapTable({  ");


        compoentJs.append( " classes: 'table table-hover',");
        compoentJs.append( " method: \"post\",");

        // The table starts empty and is filled by the 'load' call below, the same call the Ajax
        // refresh repeats.
        compoentJs.append( " data: [],");
        compoentJs.append( " showToggle: false,");
        //控制排序、搜索字符串、头部
        compoentJs.append("  showHeader: true,");
        compoentJs.append( " sortable:false,");
        compoentJs.append(" striped: true  ");

        compoentJs.append(" ,pagination: false ");
        compoentJs.append(",pageSize:10");
        compoentJs.append(" ,pageNumber:1, ");
        compoentJs.append( " pageList: [10, 25, 50, 100],");
        compoentJs.append( "search: false,");
        compoentJs.append( " sidePagination: \"server\",");
        compoentJs.append( " clickToSelect: true, ");
        compoentJs.append( " formatLoadingMessage: function () { return '请稍等，正在加载中...';  },");
        compoentJs.append( " formatNoMatches: function () { return '无符合条件的记录';},");

        compoentJs.append( "showExport: true, ");
        compoentJs.append( " exportDataType: \"basic\",");
        compoentJs.append( " queryParamsType : \"limit\",");

        compoentJs.append("columns: "+ StatisticsHelper.getInstance().convertColumns2Json(sResult) +",");

        compoentJs.append("onPostBody: function (data) {debugger ;");
        for(DataCell dc :sResult.getColumns()){
            // Only columns with a rowspan of 1 get vertical merging of equal adjacent values.
            if(dc.getRowspan() ==1){
                compoentJs.append(itemID + "_mergeCells(data,'" + dc.getPropertyName() + "'" +");");
            }
        }
        compoentJs.append("},");


        compoentJs.append("singleSelect:true");
        compoentJs.append(" });");
        compoentJs.append("$('#" + itemID + "_tab').bootstrapTable('load',");
        compoentJs.append("{\"rows\":");
        compoentJs.append(sResult.getRowsStr());
        compoentJs.append("});");
        compoentJs.append("});");
        compoentJs.append("</script>");

        compoentJs.append("<script>");
        // Groups consecutive rows with an equal value in the field. For values A, A, B it merges
        // rows 0 to 1 (rowspan 2) and then row 2 alone when the last row is reached.
        compoentJs.append("function " + itemID + "_mergeCells(data, fieldName) {");
        compoentJs.append("debugger;var rows = data;");
        compoentJs.append("var rowspan = 0;");
        compoentJs.append("var index = 0;");
        compoentJs.append("var tempRow;");
        compoentJs.append("$.each(rows, function(i, row) {");
        compoentJs.append("if (i == 0) {");
        compoentJs.append("tempRow = row[fieldName];");
        compoentJs.append("rowspan = 1;");
        compoentJs.append("index = i;");
        compoentJs.append("} else {");
        compoentJs.append("if (tempRow == row[fieldName]) {");
        compoentJs.append("rowspan++;");
        compoentJs.append("} else {");
        compoentJs.append("$('#" + itemID + "_tab').bootstrapTable('mergeCells', {");
        compoentJs.append("index : index,");
        compoentJs.append("field : fieldName,");
        compoentJs.append("colspan : 1,");
        compoentJs.append("rowspan : rowspan");
        compoentJs.append("});");
        compoentJs.append("setTDStyle(");
        compoentJs.append(" {");
        compoentJs.append("index : index,");
        compoentJs.append("field : fieldName,");
        compoentJs.append("colspan : 1,");
        compoentJs.append("rowspan : rowspan");
        compoentJs.append("},'" + itemID + "_tab" + "');");
        compoentJs.append("tempRow = row[fieldName];");
        compoentJs.append("rowspan = 1;");
        compoentJs.append("index = i;");
        compoentJs.append("}");
        compoentJs.append("if (i == (rows.length - 1)) {");
        compoentJs.append("$('#" + itemID + "_tab').bootstrapTable('mergeCells', {");
        compoentJs.append("index : index,");
        compoentJs.append("field : fieldName,");
        compoentJs.append("colspan : 1,");
        compoentJs.append("rowspan : rowspan");
        compoentJs.append("});");
        compoentJs.append("setTDStyle(");
        compoentJs.append(" {");
        compoentJs.append("index : index,");
        compoentJs.append("field : fieldName,");
        compoentJs.append("colspan : 1,");
        compoentJs.append("rowspan : rowspan");
        compoentJs.append("},'" + itemID + "_tab" + "');");
        compoentJs.append("}");
        compoentJs.append("}");
        compoentJs.append("})");
        compoentJs.append("}");

        // Vertically centres the first cell of a merged block; the column index is counted over
        // the visible fields only.
        compoentJs.append(" function setTDStyle(options,id) {");
        compoentJs.append("var row = options.index,");
        compoentJs.append(" col = $.inArray(options.field, $('#'+id).bootstrapTable('getVisibleFields')),");
        compoentJs.append(" rowspan = options.rowspan || 1,");
        compoentJs.append("colspan = options.colspan || 1,");
        compoentJs.append("i, j,");
        compoentJs.append(" $tr =  $('#'+id).find('tbody').find('tr'),");
        compoentJs.append("$td;");
        compoentJs.append("$td = $tr.eq(row).find('>td').eq(col);");
        compoentJs.append("$td.css('vertical-align', 'middle');");
        compoentJs.append("};");
        compoentJs.append("</script>");

    }

}

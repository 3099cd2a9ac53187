/*
 * Renders a statistics diagram component as an ECharts chart. encodeBegin loads the diagram
 * definition from the StatisticsManager bean and picks one dimension by the diagramIndex request
 * parameter. It then computes that dimension's results, filtered by expressions that
 * handleConditions builds from request parameters named after the indicator's variables. On a full
 * request it writes a div whose id is the diagram id, followed by a script that loads ECharts
 * through require and builds an option object from the legend, axis and series fragments. On an
 * Ajax request it writes only a script that replaces the first series of that option and redraws.
 * The generated scripts assign myChart and option without var, so both are page globals, and the
 * Ajax script depends on them.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.statistics.StatisticsResultModel;
import com.gallarel.engine.statistics.model.Dimension;
import com.gallarel.engine.statistics.model.DimensionItem;
import com.gallarel.engine.statistics.model.Expression;
import com.gallarel.engine.statistics.model.StatisticsDiagram;
import com.gallarel.engine.statistics.model.StatisticsIndicator;
import com.gallarel.engine.statistics.model.Variable;
import com.gallarel.engine.statistics.service.StatisticsManager;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.Diagram;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class DiagramRender extends HtmlBasicRenderer2{

	/**
	 * Returns without writing anything when the component is not to be rendered or when
	 * diagramIndex names no existing dimension; otherwise everything is built into one buffer and
	 * written in a single call at the end.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (context == null)
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		if (component == null)
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if (!rendered) {
			return;
		}
		Diagram diagramModel = (Diagram)component;
		String diagramId = diagramModel.getDiagramId();
		String type = diagramModel.getType();
		

		//查询条件
		String conditions =context.getExternalContext().getRequestParameterMap().get("diagramConditions");
		
		// Zero-based position of the dimension to chart.
		String index = context.getExternalContext().getRequestParameterMap().get("diagramIndex");
		
		MFExecutionService execution = (MFExecutionService) SpringAdapter.getBean("matrixExecutionService");
		MFUser mfUser = execution.getMFUser();
		
		// A missing or blank index means the first dimension; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int intIndex = 0;
		if(index!=null && index.trim().length()>0){
			intIndex = Integer.parseInt(index);
		}
		
		StatisticsManager statisticsManager = (StatisticsManager)SpringAdapter.getBean("matrixStatistic");
		// The diagram's dimensions, indicator, id and name drive all the output below.
		StatisticsDiagram diagram = statisticsManager.getStatisticsDiagram(diagramId);
		
		
		//处理查询条件
		LinkedHashSet<Expression> conditionSet = handleConditions(context,diagram);
		

		// Walks the dimensions to the one at intIndex; for example, intIndex 2 skips two and takes
		// the third. An index past the end leaves currentDimension null.
		int i = 0;
		Dimension currentDimension = null;
		
		for(Iterator iter = diagram.getDimensions().iterator();iter.hasNext();)
		{
			if(intIndex == i)
			{
				currentDimension = ((Dimension)iter.next());
				break;
			}
			else
			{
				iter.next();
			}
			i++;
		}
		
		
		// Nothing is written when no dimension matched, which includes a diagram with no
		// dimensions.
		if(currentDimension==null){
			return;
		}
		
		// The key order of this map gives the x-axis categories, and its flattened lists give the
		// series values.
		Map resultMap = statisticsManager.calculateStatisticsDiagramResult(mfUser, diagramId, intIndex, conditionSet);

		//生成图表
    	StringBuffer chartSB = new StringBuffer();
    	// The Ajax script works only against a chart already on the page from a full render,
    	// because it reads and changes the global option and myChart.
    	if(AjaxUtils.isAjaxRequest(context)){//如果是ajax请求  只通过ajax返回chart的数据
    		String data = getSeriesData(context, diagramModel.getType(),currentDimension,resultMap);
    		chartSB.append("option.series[0] = ");
    		chartSB.append(data);
    		chartSB.append(";myChart.setOption(option);");
    	}else{
    		// 图表主要部分配置json字串的生成 
    		String xAxis = getXAxis(currentDimension,resultMap);
    		// Both axes are built for every chart type, but renderPieChart leaves them out of the
    		// option.
    		String yAxis = getYAxis(diagram);
    		String series = getSeries(context, diagramModel.getType(),currentDimension,resultMap);
        	String diagramName = diagram.getName();
        	
        	// The div id is the diagram id, which each render method passes to
        	// document.getElementById; the name attribute carries the component id.
        	chartSB.append("<div id='");
        	chartSB.append(diagram.getId());
        	chartSB.append("' name='");
        	chartSB.append(diagramModel.getId());
        	chartSB.append("' ");
        	String style = diagramModel.getStyle();
        	if(style!=null){
        		chartSB.append("style='");
        		chartSB.append(style);
        		chartSB.append("' ");
        	}
    		chartSB.append("></div>");
        	
        	chartSB.append("<script>");
    		String chartType = diagramModel.getType();
    		if("line".equals(chartType)){
    			chartSB.append(renderLineChart(context, diagram,currentDimension,xAxis, yAxis, series));
    		}else if("bar".equals(chartType)){
    			chartSB.append(renderBarChart(context, diagram,currentDimension,xAxis, yAxis, series));
    		}else if("pie".equals(chartType)){
    			chartSB.append(renderPieChart(context, diagram,currentDimension,xAxis, yAxis, series));
    		}else{
    			// Any type other than line, bar or pie is drawn with the line-chart script, while
    			// the series still carries the configured type string.
    			chartSB.append(renderLineChart(context, diagram,currentDimension,xAxis, yAxis, series));
    		}
    		chartSB.append("</script>");
    	}
		
		
		MResponseWriter writer = context.getResponseWriter();
		writer.write(chartSB.toString());
	}
	
	/**
	 * Configures require to load echarts modules from resource/js, then an anonymous callback
	 * initialises the chart in the div and sets the option. The toolbox shows only the magicType
	 * switcher, which lets the user move between line, bar, stacked and tiled views.
	 */
	private String renderLineChart(MFacesContext context, StatisticsDiagram diagram, Dimension currentDimension, String xAxis, String yAxis, String series){
		StringBuffer chartSB = new StringBuffer();
		String divName = diagram.getId();
		
		chartSB.append("require.config({");
		chartSB.append("paths: {");
		chartSB.append("echarts: 'resource/js'");
		chartSB.append("}");
		chartSB.append("});");
	
		chartSB.append("require(['echarts','echarts/chart/line'],");
		chartSB.append(" function(ec){");
		
		chartSB.append(" myChart =ec.init(document.getElementById('"+divName+"'));");
		chartSB.append("option={");
		
		//title
		String name = diagram.getName();
		// A null name leaves out the title entry; its trailing comma is always followed by the
		// legend.
		if(name!=null){
			chartSB.append("title:{text:'"+escapeScriptString(name)+"'},");
		}
		//legend
		String legendData = getLegendData(currentDimension);
		// Legend labels come from the dimension's items, not from the result keys.
		chartSB.append("legend:{data:["+legendData+"]}");
		
		//tooltip
		chartSB.append(",tooltip:{trigger:'axis'}");
		
		//toolbox
		chartSB.append(",toolbox: {");
		chartSB.append("show : true,");
		chartSB.append("feature : {");
		chartSB.append("mark : {show: false},");
		chartSB.append("dataView : {show: false, readOnly: false},");//数据视图是用来展示图表的数据并随后可修改和刷新图表。
		chartSB.append("magicType : {show: true, type: ['line', 'bar', 'stack', 'tiled']},");
		chartSB.append("restore : {show: false},");
		chartSB.append("saveAsImage : {show: false}");
		chartSB.append("}");
		chartSB.append("}");
		//xAxis
		chartSB.append(","+xAxis);
		//yAxis
		chartSB.append(","+yAxis);
		//series
		chartSB.append(","+series);
	
		chartSB.append("};");
		chartSB.append("myChart.setOption(option);");
		chartSB.append("}" );
		chartSB.append(");");
		return chartSB.toString();
	}
	
	/**
	 * Joins item names as quoted, escaped JavaScript strings in the Set's iteration order; for
	 * example, items A and B give 'A','B'. An empty item set gives an empty string and so an empty
	 * legend array.
	 */
	private String getLegendData(Dimension currentDimension){
		Set items = currentDimension.getItems();
		// isOne is true only before the first item, so no leading comma is written.
		boolean isOne = true;
		StringBuffer legendData = new StringBuffer();
		for(Iterator iter = items.iterator(); iter.hasNext();)
		{
			DimensionItem item = (DimensionItem) iter.next();
			if(!isOne)
			{
				legendData.append(",");
			}
			legendData.append("'");
			legendData.append(escapeScriptString(item.getName()));
			legendData.append("'");
			isOne = false;
		}
		return legendData.toString();
	}
	
	/**
	 * Same structure as renderLineChart but with no require.config and no toolbox; it also redraws
	 * the chart whenever the window is resized.
	 */
	private String renderBarChart(MFacesContext context, StatisticsDiagram diagram, Dimension currentDimension, String xAxis, String yAxis, String series){
		StringBuffer chartSB = new StringBuffer();
		String divName = diagram.getId();
		// The callback name is built from the component ID that RenderKitUtils derives from the
		// diagram id.
		String fName = "callbackFun_"+RenderKitUtils.getMatrixComponentID(divName);
		chartSB.append("require(['echarts','echarts/chart/bar','echarts/chart/line'],"+fName+");");
		// This is a function declaration in the same script, so JavaScript hoists it and the name
		// is already defined when the require call above runs.
		chartSB.append(" function "+fName+"(ec){");
		
		chartSB.append(" myChart=ec.init(document.getElementById('"+divName+"'));");
		chartSB.append("window.onresize = myChart.resize;");
		chartSB.append("option={");
		
		//title
		String name = diagram.getName();
		if(name!=null){
			chartSB.append("title:{text:'"+escapeScriptString(name)+"'},");
		}
		//legend
		String legendData = getLegendData(currentDimension);
		chartSB.append("legend:{data:["+legendData+"]}");
		
		//tooltip
		chartSB.append(",tooltip:{trigger:'axis'}");
		//xAxis
		chartSB.append(","+xAxis);
		//yAxis
		chartSB.append(","+yAxis);
		//series
		chartSB.append(","+series);
	
		chartSB.append("};");
		chartSB.append("myChart.setOption(option);");
		chartSB.append("}" );
		return chartSB.toString();
	}
	
	/**
	 * Same structure as renderBarChart but loads only the pie module and writes no axes; its xAxis
	 * and yAxis arguments go unused.
	 */
	private String renderPieChart(MFacesContext context, StatisticsDiagram diagram, Dimension currentDimension, String xAxis, String yAxis, String series){
		StringBuffer chartSB = new StringBuffer();
		String divName = diagram.getId();
		String fName = "callbackFun_"+RenderKitUtils.getMatrixComponentID(divName);
		chartSB.append("require(['echarts','echarts/chart/pie'],"+fName+");");
		chartSB.append(" function "+fName+"(ec){");
		chartSB.append(" myChart=ec.init(document.getElementById('"+divName+"'));");
		chartSB.append("window.onresize = myChart.resize;");
		chartSB.append("option={");
		
		//title
		String name = diagram.getName();
		if(name!=null){
			chartSB.append("title:{text:'"+escapeScriptString(name)+"'},");
		}
		//legend
		String legendData = getLegendData(currentDimension);
		chartSB.append("legend:{data:["+legendData+"]}");
		
		//tooltip
		chartSB.append(",tooltip:{trigger:'axis'}");
		//series
		chartSB.append(","+series);
	
		chartSB.append("};");
		chartSB.append("myChart.setOption(option);");
		chartSB.append("}" );
		return chartSB.toString();
	}
	
	/**
	 * Builds a category x-axis from the result keys in map iteration order, quoting and escaping
	 * each one and skipping null or blank keys. For example, keys A, a single space and B give
	 * data:['A','B']. With boundaryGap false the first and last points sit on the axis edges.
	 */
	private String getXAxis(Dimension diagram,Map resultMap){
		StringBuffer xAxis = new StringBuffer();
		String tp  = diagram.getId();
		String title = diagram.getName();
		xAxis.append("xAxis:[{");
		xAxis.append("type:'category'");
		xAxis.append(",boundaryGap:false");
		StringBuffer data = new StringBuffer();
		xAxis.append(",data:[");
		int seriesIndex = 0;
		
		for(Iterator iter = resultMap.keySet().iterator(); iter.hasNext();)
		{
			Object keyObj = iter.next();
			if(keyObj==null || keyObj.toString().trim().length()<=0){
				continue;
			}
			
			// seriesIndex counts written keys, not visited ones, so a skipped first key causes no
			// leading comma.
			if(seriesIndex>0){
				data.append(",");
			}
			data.append("'");
			data.append(escapeScriptString(keyObj.toString()));
			data.append("'");
			seriesIndex++;
		}
		

		xAxis.append(data);
		
		xAxis.append("]");
		xAxis.append("}]");
		return xAxis.toString();
	}

	/**
	 * Value axis with split areas shown, labelled with the indicator's name.
	 */
	private String getYAxis(StatisticsDiagram diagram){
		StringBuffer yAxis = new StringBuffer();
		yAxis.append("yAxis:{");
		yAxis.append("type:'value'");
		yAxis.append(",splitArea:{show:true},");
		yAxis.append("name:'"+escapeScriptString(diagram.getIndicator().getName())+"'");
		yAxis.append("}");
		return yAxis.toString();
	}
	
	/**
	 * Wraps getSeriesData in series:[...]; the Ajax path uses getSeriesData alone as the value of
	 * option.series[0].
	 */
	private String getSeries(MFacesContext context,String chartType,Dimension currentDimension,Map resultMap){
		StringBuffer series = new StringBuffer();
		series.append("series:[");
		series.append(getSeriesData(context, chartType,currentDimension,resultMap));
		series.append("]");
		return series.toString();
	}
	
	/**
	 * Emits one series object named after the dimension, with type set to chartType and the
	 * flattened result values as data. Values are written raw, not quoted, so each result must be
	 * a JavaScript literal for the script to parse; for example, results 3 and 7.5 give
	 * data:[3,7.5].
	 */
	private String getSeriesData(MFacesContext context,String chartType,Dimension currentDimension,Map resultMap){
		StringBuilder series = new StringBuilder();
		//series:
		//每一个系列通过 type 决定自己的图表类型。
		if("pie".equals(chartType)){
			series.append("{");
			series.append("name:'"+escapeScriptString(currentDimension.getName())+"'");
			series.append(",type:'"+chartType+"'");
			
			// The pie starts at 90 degrees, is centred horizontally 200 pixels down, and is drawn
			// as a ring between radii 80 and 120.
			series.append(",startAngle:90");
			series.append(",center:['50%', 200]");
			series.append(",radius:[80, 120]");
			// Labels sit inside the ring and show the formatter's fourth argument, converted to a
			// number and rounded to a whole value; for example, 33.6 shows as 34 %. Label lines
			// are hidden.
			series.append(",itemStyle:{normal:{label:{position:'inner',formatter:function(a,b,c,d){return (d - 0).toFixed(0) + ' %'}},labelLine:{show:false}}}");
			
			
			StringBuffer data = new StringBuffer();
			int seriesIndex=0;
			// Values come in the flattened key order that getXAxis also walks.
			List allResultModels = getAllResultModel(resultMap);
			for(Iterator resultIt = allResultModels.iterator() ; resultIt.hasNext();){
				StatisticsResultModel frm = (StatisticsResultModel)resultIt.next();
				String value = frm.getResult();
				if(seriesIndex>0){
					data.append(",");
				}
				data.append(value);
				seriesIndex++;
			}
			series.append(",data:["+data.toString());
			series.append("]}");
		}else{
			// Line and bar charts share this series shape, and chartType is inserted into it as
			// given.
			StringBuffer data = new StringBuffer();
			int seriesIndex=0;
			List allResultModels = getAllResultModel(resultMap);
			for(Iterator resultIt = allResultModels.iterator() ; resultIt.hasNext();){
				StatisticsResultModel frm = (StatisticsResultModel)resultIt.next();
				String value = frm.getResult();
				
				if(seriesIndex>0){
					data.append(",");
				}
				data.append(value);
				seriesIndex++;
			}
			
			series.append("{");
			series.append("name:'"+escapeScriptString(currentDimension.getName())+"'");
			series.append(",type:'"+chartType+"'");
			series.append(",data:["+data.toString()+"]");
			series.append("}");
		}
		return series.toString();
	}
	
	/**
	 * Flattens every list in the map into one list, keeping key iteration order and each list's
	 * own order; for example, {A:[r1], B:[r2,r3]} gives [r1,r2,r3]. A null or empty map gives an
	 * empty list.
	 */
	private List getAllResultModel(Map<String,List> resultMap){
		List results = new ArrayList();
		
		if(resultMap!=null){
			Set keys = resultMap.keySet();
			if(keys!=null && keys.size()>0){
				
				for(Iterator it = keys.iterator();it.hasNext();){
					Object key = it.next();
					List rs = resultMap.get(key);
					results.addAll(rs);
				}
				return results;
			}else{
				return results;
			}
		}else{
			return results;
		}
	}
	
	
	
	private String escapeScriptString(Object value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == (char)0x2028 || c == (char)0x2029){
				// %04x always gives at least four lowercase hex digits, and every char fits in
				// four because a char is at most 0xFFFF.
				sb.append(String.format("\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Turns request parameters named after the indicator's variables into expressions, in variable
	 * order. It returns an empty set when the indicator has no dynamic condition. Any exception is
	 * printed, and the expressions built so far are still returned.
	 */
	private LinkedHashSet handleConditions(MFacesContext context, StatisticsDiagram diagram){
		LinkedHashSet conditions = new LinkedHashSet();
		//处理查询条件
		try{
		
			StatisticsIndicator indicator = diagram.getIndicator();
			if(indicator.getDynamicCondition()==null || indicator.getDynamicCondition().isEmpty()){
				return conditions;
			}
			
			Map<String,String> tempConditionMap = new HashMap<String,String>();
			
			
			Expression e = null;
			for(Iterator it = indicator.getVariables().iterator(); it.hasNext();)
			{
				Variable v = (Variable)it.next();
				
				//如果是区间变量
				if(v.getType().intValue()==2 || v.getType().intValue()==3 ){
					// Variables of type 2 or 3 read an optional range from <englishName>_start and
					// <englishName>_end, and each bound that is present adds its own expression.
					String upperLimit =  context.getExternalContext().getRequestParameterMap().get(v.getEnglishName()+"_end");
					String lowerLimit =  context.getExternalContext().getRequestParameterMap().get(v.getEnglishName()+"_start");
					
					// Blank values and the literal text null count as absent.
					if(upperLimit!=null && !upperLimit.trim().equals("") && !upperLimit.trim().equals("null") ){
						e = new Expression();
						e.setVariableEnglishName(v.getEnglishName());
						e.setOperator(5);
						e.setValue(upperLimit);
						// For type 3 the bound gets " 00:00:00" appended.
						if(v.getType().intValue()==3){
							e.setValue(upperLimit+" 00:00:00");
						}else{
							e.setValue(upperLimit);
						}
						
						// Every expression after the first in the set carries logic symbol 1; the
						// first one is left without it.
						if(!conditions.isEmpty())
						{
							e.setLogicSymbol(1);
						}
						conditions.add(e);
					}
					if(lowerLimit!=null && !lowerLimit.trim().equals("") && !lowerLimit.trim().equals("null") ){
						e = new Expression();
						e.setVariableEnglishName(v.getEnglishName());
						e.setOperator(2);
						if(v.getType().intValue()==3){
							e.setValue(lowerLimit+" 00:00:00");
						}else{
							e.setValue(lowerLimit);
						}
						if(!conditions.isEmpty())
						{
							e.setLogicSymbol(1);
						}
						conditions.add(e);
					}
					
				}else{
					// Other types read the parameter named exactly like the variable and use
					// operator 6 with the value wrapped in percent signs; for example, abc becomes
					// %abc%.
					String value =  context.getExternalContext().getRequestParameterMap().get(v.getEnglishName());
					if(value!=null && !value.trim().equals("") && !value.trim().equals("null") ){
						e = new Expression();
						e.setVariableEnglishName(v.getEnglishName());
						e.setOperator(6);
						e.setValue("%"+value+"%");
						
						if(!conditions.isEmpty())
						{
							e.setLogicSymbol(1);
						}
						conditions.add(e);
					}
				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}
		return conditions;
	}

}

/*
 * Computes chart and table data for a statistics diagram by generating one SQL query per measure
 * and shaping the result rows into legend, series, axis, indicator and row objects.
 * calculateStatisticsDiagramResult loads the diagram and its variables through statsStore and
 * selects one dimension. changeDimensionItemSetup then turns numeric and date items into bucketed
 * items whose conditions come from generateExpression. handleDimension builds the select list,
 * GROUP BY and outer filter from those items. Each public method wraps its database work in
 * initConnection and closeConnection, which act only when the transaction is not local.
 * getSQLFunction picks the SQL dialect again on every call.
 */
package com.gallarel.statistic.admin.service.impl;

import com.gallarel.api.MFException;
import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.statistics.sql.DB2SQLFunction;
import com.gallarel.engine.statistics.sql.OracleSQLFunction;
import com.gallarel.engine.statistics.sql.SQLFunction;
import com.gallarel.engine.statistics.sql.SQLServerSQLFunction;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.render.util.MCodeInfoContainer;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.statistic.admin.StatisticsResultModel;
import com.gallarel.statistic.admin.StatisticsVars;
import com.gallarel.statistic.admin.echarts.Indicator;
import com.gallarel.statistic.admin.echarts.Legend;
import com.gallarel.statistic.admin.echarts.RadarData;
import com.gallarel.statistic.admin.echarts.Series;
import com.gallarel.statistic.admin.echarts.SeriesData;
import com.gallarel.statistic.admin.echarts.XAxis;
import com.gallarel.statistic.admin.foundation.AbstractStatisticsStore;
import com.gallarel.statistic.admin.foundation.IStatisticsStore;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Expression;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.Variable;
import com.gallarel.statistic.admin.service.StatisticsManager;
import com.gallarel.statistic.admin.sql.MYSQLFunction;
import com.gallarel.statistic.admin.util.DiagramEnum;
import com.gallarel.statistic.admin.util.StatisticsHelper;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatisticsManagerImpl implements StatisticsManager{

	/**
	 * Every read and query in this class goes through this store, using the connection returned by
	 * DBHelper.getConnection().
	 */
	private IStatisticsStore statsStore = new AbstractStatisticsStore();
	private final static  Log log = LogFactory.getLog("MatrixStatistic");
	/**
	 * Looked up from the Spring context when the object is constructed. Only convertDataCodeMap
	 * uses it, to read custom code lists.
	 */
	DataService dbService = (DataService)SpringAdapter.getBean("DataService");
	
	/**
	 * Any exception, checked or unchecked, is rethrown as MFException 601. Because the connection
	 * is closed in finally, a non-local connection is released even when the lookup fails.
	 */
	@Override
	@SuppressWarnings("finally")
	public StatisticsDiagram getStatisticsDiagram(String id)
			throws MFException {
		try{
			initConnection();
			Connection conn = DBHelper.getConnection();
			return statsStore.getStatisticsDiagram(id, conn);
		}catch (Exception e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			throw new MFException(601,"数据库操作不正确");
		}finally{
			closeConnection();
		}
	}

	/**
	 * dimensionIndex is a zero-based position in the diagram's dimension set. The method returns
	 * null when the diagram is missing, has no variables, or the chosen dimension has no items,
	 * and it throws MFException 601 when the index is out of range. Only MFFoundationException is
	 * rewrapped here; MFException from helpers passes through unchanged, and the connection is
	 * closed in every case.
	 */
	@Override
	@SuppressWarnings("finally")
	public StatisticsResultModel calculateStatisticsDiagramResult(
			String modelId,int dimensionIndex) throws MFException
	{
		log.info("StatisticsService.calculateStatisticsResult开始执行统计modelId="+modelId);
		try{
			initConnection();
			Connection conn = DBHelper.getConnection();
			StatisticsDiagram sm = statsStore.getStatisticsDiagram(modelId, conn);
			if(sm==null)return null;
			//预先需要知道有哪些变量
			Map<String,Variable> variablesMap = new HashMap<String,Variable>();
			String mainTable="";
			Map<String,String> subTableMap=new HashMap<String,String>();
			// Variables from tables other than the diagram's main table are put in subTableMap,
			// keyed and valued by table name. Each of those tables later becomes one LEFT JOIN.
			List<Variable> variables = statsStore.getVariableOfDiagramId(modelId, conn);
			if(variables==null||variables.size()==0)return null;

			Iterator<Variable> it = variables.iterator();
			while(it.hasNext()){//将所有的变量存入variablesMap
				Variable o = it.next();
				variablesMap.put(o.getProperty(), o);
				o.getProperty();
				// mainTable stays empty unless at least one variable of the diagram lives in the
				// main table.
				if(sm.getMainTable().equals(o.getTableName())){
					mainTable=o.getTableName();
				}else{
					subTableMap.put(o.getTableName(), o.getTableName());
				}
			}
			// When no variable of the diagram comes from the main table, all columns of that table
			// are added. The FROM clause can then still start from the main table, and measure and
			// dimension lookups in variablesMap can find those columns.
			if(CommonUtil.isNullOrEmpty(mainTable)){//如果主表变量未选中，则加上
				mainTable=sm.getMainTable();

				List<Variable> mainTableVariables = statsStore.getVariableOfMainTable(mainTable, conn);
				it = mainTableVariables.iterator();
				while(it.hasNext()){//将所有的变量存入variablesMap
					Variable o = it.next();
					variablesMap.put(o.getProperty(), o);
				}
				variables.addAll(mainTableVariables);
			}

			//处理维度
			//取第dimensionIndex个维度
			Dimension currentDimension=null;
			// Advances the iterator until it reaches position dimensionIndex. For example, index 2
			// over three dimensions skips two and takes the third, while index 3 runs off the end
			// and leaves currentDimension null.
			int index=0;
			Iterator<Dimension> it1 = sm.getDimensions().iterator();
			while(it1.hasNext()){
				if(dimensionIndex==index){
					currentDimension=it1.next();
					break;
				}else{
					it1.next();
					index++;
				}
			}
			if(currentDimension==null){
				throw new MFException(601,"非法的范围索引");
			}
			if(currentDimension.getDimensionItems()==null||currentDimension.getDimensionItems().size()==0){
				return null;
			}
			//处理范围中的范围项,将日期和数字的范围项转换
			log.info("处理范围中的范围项,将日期和数字的范围项转换");
			// The set is created empty and passed on as is. changeDimensionItemSetup therefore
			// finds no limits in it: numeric items get ten fixed-width buckets starting at 0 plus
			// one open-ended bucket, and date items get the default window for their interval.
			Set<Expression> conditions = new LinkedHashSet<Expression>();
			// Changes the items in place, replacing general numeric and date items with advanced
			// items that carry generated subitems. The set that is returned is the same set that
			// was passed in.
			Set<DimensionItem> dimensionItems = changeDimensionItemSetup(currentDimension.getDimensionItems(), conditions, variablesMap);
			StringBuffer sqlConditions = new StringBuffer();
			// The static filter comes from the diagram's expressionsId. The dynamic condition is
			// joined with AND only when expressionsId is non-empty, so when only a dynamic
			// condition exists it appears alone.
			sqlConditions.append(StatisticsHelper.getInstance().convertSqlStr(sm.getExpressionsId(), variables));
			//对于动态条件的处理方式
	 		String dynamicCondititon= StatisticsHelper.getInstance().convertDynamicConditionSql(sm.getDynamicCondititonId(), variablesMap);
			if(!CommonUtil.isNullOrEmpty(dynamicCondititon)){
				if(!CommonUtil.isNullOrEmpty(sm.getExpressionsId())){
					sqlConditions.append(" ").append("AND").append(" ");
				}
				sqlConditions.append(dynamicCondititon);
			}
 
			// The returned map is untyped, so the keys read below must match the names that
			// handleDimension puts in it. count is the number of dimension columns, which puts the
			// measure value at column index count of every result row.
			Map returnValues = handleDimension(dimensionItems, variablesMap, conn);
			StringBuffer returnResult  = (StringBuffer)returnValues.get("returnResult");
			int count = (Integer)returnValues.get("count");
			StringBuffer groupBy  = (StringBuffer)returnValues.get("groupBy");
			StringBuffer conditionssql  = (StringBuffer)returnValues.get("conditionssql");
			Map<String,DimensionItem> dimensionMap  = (Map)returnValues.get("dimensionMap");
			Map<String,Map> keywordMap  = (Map)returnValues.get("keywordMap");
			//开始处理测量值
			log.info("开始处理测量值");
			//测量值处理
			StatisticsResultModel statisticsResult = new StatisticsResultModel();
			// When the diagram leaves them unset, the chart type defaults to 0 and the color style
			// to 1.
			statisticsResult.setChartType(sm.getType()!=null?sm.getType().intValue():0);
			statisticsResult.setColorStyle(sm.getColorStyle()!=null?sm.getColorStyle().intValue():1);
			List<Measure> measures = statsStore.getMeasuresOfDiagramId(modelId, conn);
			List<String> legendList = new ArrayList<String>();
			List<Series> seriesList = new  ArrayList<Series>();
			List<XAxis> xAxisList = new  ArrayList<XAxis>();
			List<Indicator>indicatorList=new ArrayList<Indicator>();
			Legend legend = new Legend();
			List<DataCell> columsList = new ArrayList<DataCell>();
			List<DataCell> measureList = new ArrayList<DataCell>();
			List<RadarData> radarDataList = new ArrayList<RadarData>();
			JSONArray rows = new JSONArray();
			LinkedHashMap<String, JSONObject> rowMap = new LinkedHashMap<String, JSONObject>();
			LinkedHashMap<String, String[]> scatterMap = new LinkedHashMap<String, String[]>();
			DecimalFormat df = new DecimalFormat("0.00");
			// Zero-based index of the current measure. It is used as the slot of that measure in
			// each scatter array.
			int i=-1;
			// For every measure that has a unit, collects a snippet of the form "case 'Name' :
			// unit='kg'; break;". The concatenation of these snippets is returned as the tooltip
			// unit text.
			StringBuilder uniotStr=new StringBuilder();
			for(Measure m:measures){
				i++;
				StringBuffer currentSQL = new StringBuffer();
				XAxis xAxis = new XAxis();
				Series series = new Series();
				series.setType(DiagramEnum.getChartTypeStr(sm.getType()!=null?sm.getType().intValue():0));
				DataCell dc = new DataCell();
				// A unit is shown in the header, so a measure "Weight" with unit "kg" gets the
				// title "Weight (kg)".
				if(m.getResultUnit()!=null&&!m.getResultUnit().trim().equals("")){
					dc.setTitle(m.getName()+" ("+m.getResultUnit()+")");
				}else{
					dc.setTitle(m.getName());
				}
				
				dc.setPropertyName(m.getEntityProId());
				measureList.add(dc);
				StringBuffer sql = new StringBuffer("");
				StringBuffer filedSql = new StringBuffer();
				filedSql.append(returnResult);
				// The measure's column must be present in variablesMap. Otherwise v is null and
				// the next line fails.
				Variable v = variablesMap.get(m.getEntityProId());
				String measureField = v.getColName();
				// The select list holds the dimension expressions from handleDimension, then the
				// aggregate of the measure column under the alias measure_alias.
				if(filedSql.length()!=0){
					filedSql.append(",");
				}
				if(m.getComputeWay().intValue()==StatisticsVars.compute_way_count){
					filedSql.append(this.getSQLFunction().count(measureField));
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_average){
					filedSql.append(this.getSQLFunction().average(measureField));
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_sum){
					filedSql.append(this.getSQLFunction().sum(measureField));
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_percent){//占比
					if(v.getType().intValue()==2){
						filedSql.append(this.getSQLFunction().sum(measureField));
					}else{
						filedSql.append(this.getSQLFunction().count(measureField));
					}
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_max){
					filedSql.append(this.getSQLFunction().max(measureField));
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_min){
					filedSql.append(this.getSQLFunction().min(measureField));
				}else if(m.getComputeWay().intValue()==StatisticsVars.compute_way_value){
					filedSql.append(measureField);
				}else{
					filedSql.append(measureField);
				}
				filedSql.append(" ");
				filedSql.append(StatisticsVars.measure_alias);
				// Query shape: select <dims>, <agg> alias from main LEFT JOIN subs where 1=1 [and
				// org filter] [and conditions] [group by ...]. The "where 1=1" lets every optional
				// part start with " and ".
				currentSQL.append("select ");
				currentSQL.append(filedSql);
				currentSQL.append(" from ");
				currentSQL.append(getDataSourceSql(mainTable,subTableMap));
				currentSQL.append(" where 1=1");
				// When groups are enabled, every joined table is limited to the current
				// organisation id.
				if(MAppProperties.getInstance().isGroupEnable()){
					currentSQL.append(" and ");
					currentSQL.append(getOrgEqSql(mainTable,subTableMap));
				}
				if(sqlConditions!=null&&sqlConditions.length()>0){
					currentSQL.append(" and ");
					currentSQL.append(sqlConditions);
				}
				// GROUP BY is added only when there are dimension columns. In value mode the raw
				// measure must be grouped too. On Oracle (RDBMS type 1) the column itself is
				// grouped, because Oracle does not accept select aliases in GROUP BY; other
				// dialects use the alias.
				if(groupBy.length()!=0){
					currentSQL.append(" group by ");
					currentSQL.append(groupBy);
					if(m.getComputeWay().intValue()==StatisticsVars.compute_way_value){
						if(MFSystemProperties.getInstance().getRDBMSType().getValue()==1){//Oracle
							currentSQL.append(" , "+measureField);
						}else{
							currentSQL.append(" , "+StatisticsVars.measure_alias);
						}
					}
				}
				// Advanced items add a filter on their aliases. An alias cannot be referenced in
				// the WHERE clause of the same select, so the query is wrapped and filtered in an
				// outer select instead.
				if(conditionssql.length()!=0){
					sql.append("SELECT * FROM ( ");
					sql.append(currentSQL);
					sql.append(" )  tmp WHERE ").append(conditionssql);
				}else{
					sql = currentSQL;
				}

				// Each row holds the dimension values at indexes 0 to count-1 and the measure
				// value at index count.
				List<Object[]> result = statsStore.executeSQL(sql.toString(), conn);
				List<String> xAxisData =  new ArrayList<String>();;
				List dataList = new ArrayList();
				List radarList = new ArrayList();
				//用于散点图数据
				String[] scatterArr=new String[measures.size()+1];
				//开始处理结果
				log.info("开始处理结果");
				if(m.getResultUnit()!=null&&!m.getResultUnit().trim().equals("")){
					uniotStr.append( "case '" + m.getName() + "' :" + " unit='"
							+ m.getResultUnit() + "'; break;");
				}
				legendList.add(m.getName());
				RadarData radarData = new RadarData();
				if(result!=null&&result.size()>0){
					double sum=0;
					// The share denominator is the sum of all non-null measure values. For
					// example, rows 20, 30 and 50 give a sum of 100 and become 0.2, 0.3 and 0.5.
					// An all-zero result divides by zero and yields NaN.
					if(m.getComputeWay().intValue()==StatisticsVars.compute_way_percent){
						for(Object[] os:result){
							if(os[count]!=null){
								sum+=new Double(os[count].toString());
							}
						}
					}
					
					// One engine and one empty context are created per measure. The formula can
					// only use the value substituted into it.
					JexlContext jc = new MapContext();
					JexlEngine jexl = new JexlBuilder().create();
					for(Object[] os: result){
						// The dimension values of a row are joined with no separator into
						// dimensionkey, which identifies the table row and the chart category for
						// every measure. For example, "North" and "2020年" become "North2020年".
						StringBuffer dimensionkey = new  StringBuffer();
						Set<Expression> resultconditions = new LinkedHashSet<Expression>();
						JSONObject tmpObj=new JSONObject();
						for(int j=0;j<count;j++){
							// keywordMap has an entry only for general items and maps a stored
							// code to its label. Advanced items already return their subitem name
							// as the value.
							Map map = keywordMap.get(StatisticsVars.dimension_item_alias+j);
							DimensionItem di = dimensionMap.get(StatisticsVars.dimension_item_alias+j);
							String key = "";
							if(os[j]!=null){
								key = os[j].toString();
							}
							if(di.getSetupMode().intValue()==StatisticsVars.dimension_item_setup_mode_general){
								Expression e = new Expression();
								e.setEntityProId(di.getEntityProId());
								e.setOperator(StatisticsVars.operator_equal);
								e.setValue(key);
								if(!resultconditions.isEmpty()){
									e.setLogicSymbol(StatisticsVars.logic_symbol_and);
								}
								resultconditions.add(e);
							}else{//范围方式
								Expression e = new Expression();
								if(!resultconditions.isEmpty()){
									e.setLogicSymbol(StatisticsVars.logic_symbol_and);
								}
								e.setLeftParenthesis(StatisticsVars.left_parentheis_yes);
								resultconditions.add(e);
								e = new Expression();
								e.setRightParenthesis(StatisticsVars.right_parentheis_yes);
								resultconditions.add(e);
							}
							// The code is translated before it is added to the key. For example, a
							// stored "1" with the mapping 1→"Male" contributes "Male".
							if(map!=null&&map.get(key)!=null){
								key=map.get(key).toString();
							}
							dimensionkey.append(key);
							// The dimension column headers are added once only, on the first row
							// of the first measure.
							if(m==measures.get(0)&&os==result.get(0)){
								DataCell dimensionitemDC = new DataCell();
								dimensionitemDC.setTitle(di.getName());
								dimensionitemDC.setPropertyName(di.getEntityProId()+"_di");
								dimensionitemDC.setRowspan(1);
								columsList.add(dimensionitemDC);
							}
							// Dimension values are stored in the row JSON under entityProId +
							// "_di", which is the same name the column header uses as its property
							// name.
							tmpObj.accumulate(di.getEntityProId()+"_di", key);
						}
						// A null or empty measure value counts as "0".
						String result1 =  "0";
						if(os[count]!=null&&!os[count].toString().equals("")){
							result1 =  os[count].toString();
						}
						//计算各个维度下的合,计算本维度下的占比
						if(m.getComputeWay().intValue()==StatisticsVars.compute_way_percent){
							result1=String.valueOf(new Double(result1)/sum);
						}
						///////////////////////////////////////////
						//计算表达式，如果设置了。
						///////////////////////////////////////////
						if(m.getResultComputeFormula()!=null&&!m.getResultComputeFormula().trim().equals("")){
							// Each occurrence of result_substitute is replaced with the value
							// text, and JEXL then evaluates the result. For example, with
							// substitute token T, the formula "T*100" and the value 0.25 give
							// 25.0.
							JexlExpression e = jexl.createExpression(replace(m.getResultComputeFormula(),
									StatisticsVars.result_substitute, result1));
							result1=e.evaluate(jc)+"";
						}
						///////////////////////////////////////////
						//格式化
						///////////////////////////////////////////
						if(m.getResultFormat()!=null&&!m.getResultFormat().trim().equals("")){
							// The measure's own DecimalFormat pattern takes priority. Otherwise a
							// numeric (uiType 4) measure gets "0.00", so 0.333 becomes "0.33". A
							// value that is not a number makes new Double throw.
							result1=new DecimalFormat(m.getResultFormat()).format(new Double(result1));
						}else if(variablesMap.get(m.getEntityProId()).getUiType().intValue()==4){
							result1=df.format(new Double(result1));
						}
						if(m.getResultUnit()!=null&&!m.getResultUnit().trim().equals("")){
							
						}
						
						if(currentDimension!=null&&currentDimension.getIsRestrainCondition()!=1){
							
						}
						
						// The first measure that produces a key creates the row, which already
						// holds the dimension values. Later measures add their value under their
						// own entityProId to that same row, and the tmpObj built for them is left
						// unused.
						if(rowMap.get(dimensionkey.toString())!=null){
							rowMap.get(dimensionkey.toString()).accumulate(m.getEntityProId(), result1);
						}else{
							tmpObj.accumulate(m.getEntityProId(),result1);
							rowMap.put(dimensionkey.toString(), tmpObj);
						}
						// Scatter charts get one array per dimension key, with measure i in slot i
						// and the key in the last slot.
						if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()==sm.getType().intValue()){
							if(scatterMap.get(dimensionkey.toString())!=null){
								scatterMap.get(dimensionkey.toString())[i]=result1;
							}else{
								scatterArr=new String[measures.size()+1];//放在最后一个放Xvalue，即是维度值
								scatterArr[i]=result1;
								scatterArr[measures.size()]=dimensionkey.toString();
								scatterMap.put(dimensionkey.toString(), scatterArr);
							}

						}
						series.setName(m.getName());
						// Radar and scatter charts collect plain values here, and the series is
						// built after the loop. Other charts get one name/value point per row.
						if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()==sm.getType().intValue()||DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()==sm.getType().intValue()){
							radarList.add(result1);
							radarData.setName(m.getName());
						}else{
							SeriesData seriesData = new SeriesData();
							seriesData.setValue(result1);
							seriesData.setName(dimensionkey.toString());
							dataList.add(seriesData);
						}
						// The radar axes (indicators) come only from the rows of the first
						// measure.
						if(m==measures.get(0)){
							Indicator indicator=new Indicator();
							indicator.setName(dimensionkey.toString());
							indicatorList.add(indicator);
						}

						xAxisData.add(dimensionkey.toString());
					}
					// The axis data is filled for every measure, but only the first measure's axis
					// is added to xAxisList.
					xAxis.setData(xAxisData);
					if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()!=sm.getType().intValue()&&DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()!=sm.getType().intValue()){
						series.setData(dataList);
					}
				}
				
				// A radar chart gets one RadarData per measure, and each holds that measure's
				// values in row order.
				if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()==sm.getType().intValue()){
					radarData.setValue(radarList);
					radarDataList.add(radarData);
				}
				if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()!=sm.getType().intValue()&&DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()!=sm.getType().intValue()){
					seriesList.add(series);
				}
				
				if(m==measures.get(0)){
					xAxisList.add(xAxis);
				}
				// Set again on every pass with the same list, so the legend ends up naming all
				// measures in order.
				legend.setData(legendList);
			}
			
			// Radar and scatter charts get a single series that holds the data of every measure.
			if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()==sm.getType().intValue()){
				Series series = new Series();
				series.setType(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getText());
				series.setData(radarDataList);
				seriesList.add(series);
			}
			
			if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()==sm.getType().intValue()){
				Series series = new Series();
				series.setType(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getText());
				series.setData(new ArrayList<String[]>(scatterMap.values()));
				seriesList.add(series);
			}
			
			// Rows keep the order in which each dimension key first appeared, because rowMap is a
			// LinkedHashMap.
			Iterator it2 = rowMap.entrySet().iterator();
			while(it2.hasNext()){
				Map.Entry entry = (Map.Entry) it2.next();  
				rows.add(entry.getValue());
			}
		
			
			
			statisticsResult.setTotal(rowMap.size());
			
			statisticsResult.setLegend(legend);
			statisticsResult.setSeries(seriesList);
			statisticsResult.setxAxis(xAxisList);
			statisticsResult.setIndicator(indicatorList);
		
			// The table columns list the dimension headers first, then one header per measure.
			columsList.addAll(measureList);
			statisticsResult.setColumns(columsList);
			statisticsResult.setRowsStr(rows.toString());
			statisticsResult.setTooltipUnit(uniotStr.toString());

			log.info("StatisticsService.calculateStatisticsResult结束执行统计modelId="+modelId);
			return statisticsResult;
		}catch (MFFoundationException e) {
			e.printStackTrace();
			throw new MFException(601,"数据库操作不正确");
		}finally{
			closeConnection();
		}
	}
	
	/**
	 * Assigns each item, in iteration order, the alias dimension_item_alias+count. General items
	 * select table.column, and advanced items select a CASE expression built from their subitems.
	 * For example, a general item on T.C followed by an advanced item gives "T.C alias0,CASE…
	 * alias1" with GROUP BY "alias0,alias1" outside Oracle. The method also records the
	 * alias-to-item map, the code-label maps and the outer filter.
	 */
	@SuppressWarnings("unchecked")
	private Map handleDimension(Set<DimensionItem> items,Map variablesMap,Connection conn){
		HashMap returnValues = new HashMap();
		int count = 0;
		StringBuffer returnResult = new StringBuffer();
		StringBuffer groupBy = new StringBuffer();
		Map<String,DimensionItem> dimensionMap = new HashMap<String,DimensionItem>();
		Map<String,Map> keywordMap = new HashMap<String,Map>();
		StringBuffer conditionssql = new StringBuffer();
		Map keywordvaluesMap = new HashMap();
		log.info("开始处理范围项");
		if(items!=null&&!items.isEmpty()){
			for(DimensionItem di:items){
				// Advanced items may have no matching variable, but general items need one for
				// their column and data code.
				Variable v = (Variable)variablesMap.get(di.getEntityProId());
				dimensionMap.put(StatisticsVars.dimension_item_alias+count, di);
				if(di.getSetupMode().intValue()==StatisticsVars.dimension_item_setup_mode_general){
					keywordvaluesMap = new HashMap();
					// Loads the code-to-label map for the variable's data code. When the code list
					// cannot be found, the map stays empty and raw values are shown.
					convertDataCodeMap(StatisticsHelper.getInstance().extractCodeId(v.getDataCode()),keywordvaluesMap);
					keywordMap.put(StatisticsVars.dimension_item_alias+count, keywordvaluesMap);
					if(returnResult.length()!=0){returnResult.append(",");}
					returnResult.append(v.getTableName()+"."+v.getColName());
					returnResult.append(" ");
					returnResult.append(StatisticsVars.dimension_item_alias+count);
					if(groupBy.length()!=0){groupBy.append(",");}
					if(MFSystemProperties.getInstance().getRDBMSType().getValue()==1){//Oracle
						groupBy.append(v.getTableName()+"."+v.getColName());
					}else{
						groupBy.append(StatisticsVars.dimension_item_alias+count);
					}
				}else if(di.getSetupMode().intValue()==StatisticsVars.dimension_item_setup_mode_advanced){
					if(returnResult.length()!=0){returnResult.append(",");}
					String str = "";
					if(di.getDimensionSubitems()!=null && di.getDimensionSubitems().size()>0){
						//下面将subitem转成一个sql语句了
						str = new String(parseDimensionSubitemsToSQLExpression(di.getDimensionSubitems(), variablesMap));
						returnResult.append(str);
					}
					returnResult.append(" ");
					returnResult.append(StatisticsVars.dimension_item_alias+count);
					if(groupBy.length()!=0){groupBy.append(",");}
					// On Oracle the whole CASE expression is repeated in GROUP BY; other dialects
					// group by the alias.
					if(MFSystemProperties.getInstance().getRDBMSType().getValue()==1){//Oracle
						groupBy.append(str);
					}else{
						groupBy.append(StatisticsVars.dimension_item_alias+count);
					}
					// Rows whose bucket label equals dimension_item_advanced_others are dropped in
					// the outer query. This filter is added only when the item's variable is
					// known.
					if(v!=null){
						if(conditionssql.length()!=0){
							conditionssql.append(" and ");
						}
						conditionssql.append(StatisticsVars.dimension_item_alias+count);
						conditionssql.append(this.getSQLFunction().unequal());
						conditionssql.append("'");
						conditionssql.append(StatisticsVars.dimension_item_advanced_others);
						conditionssql.append("'");
					}
		        }
				// Incremented for every item, so the aliases stay aligned with the item positions
				// used when the result rows are read.
				count++;
			}
		}
		returnValues.put("count", count);
		returnValues.put("dimensionMap", dimensionMap);
		returnValues.put("keywordMap", keywordMap);
		returnValues.put("returnResult", returnResult);
		returnValues.put("groupBy", groupBy);
		returnValues.put("conditionssql", conditionssql);
		return returnValues;
	}
	
	/**
	 * Turns one Expression into a SQL fragment: an optional " and "/" or ", an optional "(", and,
	 * when v is given, the comparison wrapped in its own parentheses by recursive calls with a
	 * null v that emit only a parenthesis. An optional ")" follows. For example, logic and,
	 * operator gt and value 10 on the numeric column AMT give " and (AMT>10)".
	 */
	@SuppressWarnings("deprecation")
	private String generateExpression(Expression e,Variable v) throws MFException{
		StringBuffer sb = new StringBuffer();
		// Dynamic values are written as given, with no date parsing, quoting or wildcard
		// conversion.
		boolean isDynamicValue=false;
		if(e!=null&&e.getValueType()!=null){
			isDynamicValue=(e.getValueType().intValue()==StatisticsVars.expression_value_type_dynamic);
		}
		if(e.getLogicSymbol()!=null){
			if(e.getLogicSymbol().intValue() == StatisticsVars.logic_symbol_and){
				sb.append(" and ");
			}else if(e.getLogicSymbol().intValue() == StatisticsVars.logic_symbol_or){
				sb.append(" or ");
			}
		}
		if(e.getLeftParenthesis()!=null
				&&e.getLeftParenthesis().intValue()==StatisticsVars.left_parentheis_yes){
			sb.append("(");
		}
		if(v!=null){
			Expression e1 = new Expression();
			e1.setLeftParenthesis(StatisticsVars.left_parentheis_yes);
			Expression e2 = new Expression();
			e2.setRightParenthesis(StatisticsVars.right_parentheis_yes);
			sb.append(this.generateExpression(e1,null));
			//日期类型变量
			if(v.getUiType().intValue()==2
					||(v.getUiType().intValue()==20
							&&v.getType().intValue()==7)){
				sb.append(v.getColName());
				// On date columns the le operator is written as "<". Below, le and gt also move
				// the date forward one day. For example, "<= 2020-01-05" is written as "<
				// 2020-01-06 00:00:00", which covers the whole of 2020-01-05.
				if(e.getOperator().intValue()==StatisticsVars.operator_equal){
					sb.append("=");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_ge){
					sb.append(">=");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_gt){
					sb.append(">");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_le){
					sb.append("<");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_lt){
					sb.append("<");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_unequal){
					sb.append(this.getSQLFunction().unequal());
				}
				try {
					if(e.getOperator().intValue()==StatisticsVars.operator_null){
						sb.append(this.getSQLFunction().isNull());
					}else if(e.getOperator().intValue()==StatisticsVars.operator_notnull){
						sb.append(this.getSQLFunction().isNotNull());
					}
					else if(e.getValue()!= null
								&&e.getValue().trim().equals("")==false){
						// A static value other than "0" is parsed as yyyy-MM-dd HH:mm:ss, and a
						// date-only value of up to 10 characters gets " 00:00:00" added first. It
						// is then written through the dialect's toDate. An empty value compares
						// against the current time, and "0" or a dynamic value is written raw.
						if(!isDynamicValue
								&&"0".equals(e.getValue())==false){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateValue = e.getValue();
							if(dateValue.trim().length()<=10){
								dateValue+=" 00:00:00";
							}
							Calendar c = Calendar.getInstance();
							Date date = sdf.parse(dateValue);
							c.setTime(date);
							if(e.getOperator().intValue()==StatisticsVars.operator_gt){
								c.add(Calendar.DATE,1);
							}else if(e.getOperator().intValue()==StatisticsVars.operator_le){
								c.add(Calendar.DATE,1);
							}
							sb.append(this.getSQLFunction().toDate(sdf.format(c.getTime())));

						}else{
							sb.append(e.getValue());
						}
					}else{
						sb.append(this.getSQLFunction().getCurrentTime());
					}
				} catch (ParseException e3) {
					if(log.isDebugEnabled()){
						e3.printStackTrace();
					}
					log.error("变量"+v.getProperty()+"条件中值不是日期型(yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss)");
					throw new MFException(602,"变量"+v.getProperty()+"条件中值不是日期型(yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss)",e3);
				}
			}else if(v.getUiType().intValue()==4){//数字类型变量
				sb.append(v.getColName());
				if(e.getOperator().intValue()==StatisticsVars.operator_equal){
					sb.append("=");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_ge){
					sb.append(">=");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_gt){
					sb.append(">");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_le){
					sb.append("<=");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_lt){
					sb.append("<");
				}else if(e.getOperator().intValue()==StatisticsVars.operator_unequal){
					sb.append(this.getSQLFunction().unequal());
				}
				if(e.getOperator().intValue()==StatisticsVars.operator_null){
					sb.append(this.getSQLFunction().isNull());
				}else if(e.getOperator().intValue()==StatisticsVars.operator_notnull){
					sb.append(this.getSQLFunction().isNotNull());
				}else if(e.getValue()!= null&&e.getValue().trim().equals("")==false){
					sb.append(e.getValue());
				}else{
					sb.append("0");
				}
			}else{
				
				
				String value = replace(e.getValue(),
						StatisticsVars.comma_substitute, StatisticsVars.special_char);
				String[] values = value.split(",");
				if(values.length>0){
					sb.append("(");
					for(int i=0;i<values.length;i++){
						values[i] = replace(values[i], StatisticsVars.special_char, ",");
						if(values[i]==null){
							values[i]="";
						}
						
						if(i!=0){
							sb.append(" or ");
						}
						sb.append(v.getColName());
						if(e.getOperator().intValue()==StatisticsVars.operator_equal){
							sb.append("=");
						}else if(e.getOperator().intValue()==StatisticsVars.operator_like){
							sb.append(" like ");
							if(!isDynamicValue){
								values[i] = replace(values[i], StatisticsVars.one_char_wildcard,
										this.getSQLFunction().getOneCharWildCard());
								values[i] = replace(values[i], StatisticsVars.wildcard,
										this.getSQLFunction().getWildCard());
							}
						}else if(e.getOperator().intValue()==StatisticsVars.operator_unequal){
							sb.append(this.getSQLFunction().unequal());
						}
						if(e.getOperator().intValue()==StatisticsVars.operator_null){
							sb.append(this.getSQLFunction().isNull());
						}else if(e.getOperator().intValue()==StatisticsVars.operator_notnull){
							sb.append(this.getSQLFunction().isNotNull());
						}else{
							if(!isDynamicValue){
								sb.append("'");
								sb.append(escapeLiteral(values[i]));
								sb.append("'");
							}else{
								//动态数
								sb.append(values[i]);
							}
						}
					}
					
					sb.append(")");
				}
			}
			sb.append(this.generateExpression(e2,null));
		}
		if(e.getRightParenthesis()!=null
				&&e.getRightParenthesis().intValue()==StatisticsVars.right_parentheis_yes){
			sb.append(")");
		}
		return sb.toString();
	}
	
	/**
	 * Only general-mode items on numeric (uiType 4) or date variables are changed. Each gets a
	 * fresh set of DimensionSubitems and is switched to advanced mode, so that handleDimension
	 * emits a CASE for it. Items of any other kind, and items without a variable, are left
	 * untouched. The conditions are first grouped by entityProId so that the limits for each
	 * variable can be looked up.
	 */
	private Set<DimensionItem> changeDimensionItemSetup(Set<DimensionItem> dimensionItems,Set<Expression> conditions,Map<String,Variable> variablesMap) throws MFException{
		//处理范围项中的条件项，将条件项按变量分组
		Map<String,List<Expression>> expressionMap = new HashMap<String,List<Expression>>();
		if(conditions!=null&&!conditions.isEmpty()){
			Iterator<Expression> it = conditions.iterator();
			while(it.hasNext()){
				Expression e = it.next();
				List<Expression> list = expressionMap.get(e.getEntityProId());
				if(list==null){
					list = new ArrayList<Expression>();
					expressionMap.put(e.getEntityProId(), list);
				}
				list.add(e);
			}
		}
		//遍历所有范围项
		Iterator<DimensionItem> it = dimensionItems.iterator();
		while(it.hasNext()){
			DimensionItem item = it.next();
			if(item.getSetupMode().intValue()==StatisticsVars.dimension_item_setup_mode_general){//只考察选择值方式的范围项
				Variable v = variablesMap.get(item.getEntityProId());
				if(v!=null){
					if(v.getUiType().intValue()==4){//数字类型的范围项
						//list为范围项中的所有条件表达式，将范围值折叠
						List<Expression> list =expressionMap.get(v.getProperty());
						// The lower limit is the smallest ge/gt value and the upper limit is the
						// largest le/lt value. A lower limit still at -1 means none was given and
						// becomes 0, and an upper limit of 0 means there is no upper limit.
						double currentValue,lowerlimit = -1D, upperlimit = 0D;
						if(list!=null&&list.size()>0){
							Iterator<Expression> it1 = list.iterator();
							while(it1.hasNext()){
								Expression e = it1.next();
								currentValue = new Double(e.getValue());
								if(e.getOperator()==StatisticsVars.operator_le
										||e.getOperator()==StatisticsVars.operator_lt){//<= 或 <
									if(currentValue>upperlimit){
										upperlimit=currentValue;
									}
								}
								if(e.getOperator()==StatisticsVars.operator_ge
										||e.getOperator()==StatisticsVars.operator_gt){//>= 或 >
									if(lowerlimit==-1D){
										lowerlimit=currentValue;
									}
									if(currentValue<lowerlimit){
										lowerlimit=currentValue;
									}
								}
							}
						}
						if(lowerlimit==-1L){
							lowerlimit=0D;
						}
						LinkedHashSet<DimensionSubitem> subitems = new LinkedHashSet<DimensionSubitem>();
						item.setDimensionSubitems(subitems);
						// With no upper limit, ten buckets of width numberInterval are made from
						// the lower limit, plus one open bucket above them. For example, lower 0
						// and interval 100 give "0.0-100.0" … "900.0-1000.0", then "1000.0以上" with
						// the condition > 1000.0.
						if(upperlimit==0){
							//说明创建无限大范围
							int count=10;
							for(int i=0;i<count;i++){
								DimensionSubitem subitem = new DimensionSubitem();
								LinkedHashSet<Expression> subitemexpressions = new LinkedHashSet<Expression>();
								StringBuffer name = new StringBuffer();
								Expression upperExpression= new Expression();
								Expression lowerExpression= new Expression();
								lowerExpression.setEntityProId(item.getEntityProId());
								lowerExpression.setOperator(StatisticsVars.operator_gt);
								lowerExpression.setValue(lowerlimit+"");
								name.append(lowerlimit+"");
								lowerlimit+=item.getNumberInterval();
								upperExpression.setEntityProId(item.getEntityProId());
								upperExpression.setOperator(StatisticsVars.operator_le);
								upperExpression.setValue(lowerlimit+"");
								upperExpression.setLogicSymbol(StatisticsVars.logic_symbol_and);
								name.append("-"+lowerlimit);
								subitem.setName(name.toString());
								subitemexpressions.add(lowerExpression);
								subitemexpressions.add(upperExpression);
								StringBuilder stringBuilder = new StringBuilder("");
								stringBuilder.append(this.generateExpression(lowerExpression,v));
								stringBuilder.append(this.generateExpression(upperExpression,v));
								subitem.setSubitemConditionId(stringBuilder.toString());
								subitems.add(subitem);
							}
							{
								DimensionSubitem subitem = new DimensionSubitem();
								LinkedHashSet<Expression> subitemexpressions = new LinkedHashSet<Expression>();
								subitem.setName(lowerlimit+"以上");
								Expression lowerExpression= new Expression();
								lowerExpression.setEntityProId(item.getEntityProId());
								lowerExpression.setOperator(StatisticsVars.operator_gt);
								lowerExpression.setValue(lowerlimit+"");
								subitemexpressions.add(lowerExpression);
								StringBuilder stringBuilder = new StringBuilder("");
								stringBuilder.append(this.generateExpression(lowerExpression,v));
								subitem.setSubitemConditionId(stringBuilder.toString());
								subitems.add(subitem);
							}
						}else{
							// A lower limit above the upper limit is rejected with MFException
							// 602.
							if(lowerlimit>upperlimit){
								throw new MFException(602,"变量"+v.getProperty()+"条件不对");
							}
							// Steps by numberInterval, which must be positive or the loop never
							// ends, and clips the last bucket to the upper limit. For example, 0
							// to 250 with interval 100 gives "0.0-100.0", "100.0-200.0" and
							// "200.0-250.0".
							while(lowerlimit<=upperlimit){//构造范围项，将多个范围项构造成一个范围项
								DimensionSubitem subitem = new DimensionSubitem();
								LinkedHashSet<Expression> subitemexpressions = new LinkedHashSet<Expression>();
								StringBuffer name = new StringBuffer();
								Expression upperExpression= new Expression();
								Expression lowerExpression= new Expression();
								lowerExpression.setEntityProId(item.getEntityProId());
								lowerExpression.setOperator(StatisticsVars.operator_gt);
								lowerExpression.setValue(lowerlimit+"");
								name.append(lowerlimit+"");
								lowerlimit+=item.getNumberInterval();
								upperExpression.setLogicSymbol(StatisticsVars.logic_symbol_and);
								upperExpression.setEntityProId(item.getEntityProId());
								upperExpression.setOperator(StatisticsVars.operator_le);
								if(lowerlimit>=upperlimit){
									upperExpression.setValue(upperlimit+"");
									name.append("-"+upperlimit);
								}else{
									upperExpression.setValue(lowerlimit+"");
									name.append("-"+lowerlimit);
								}
								subitem.setName(name.toString());
								StringBuilder stringBuilder = new StringBuilder("");
								Iterator<Expression> it2 = subitemexpressions.iterator();
								while(it2.hasNext()){
									Expression e1 = it2.next();
									stringBuilder.append(this.generateExpression(e1,v));
								}
								subitems.add(subitem);
							}
						}
						item.setSetupMode(StatisticsVars.dimension_item_setup_mode_advanced);
					}else if(v.getUiType().intValue()==2
							||(v.getUiType().intValue()==20
									&&v.getType().intValue()==7)){//日期类型的范围项

						// Date limits are parsed as yyyy-MM-dd. The le/lt values set the upper
						// limit and the ge/gt values set the lower limit. Values for le and gt are
						// moved forward by one hour minus one second before they are compared.
						List<Expression> list =expressionMap.get(v.getProperty());
						Date currentValue = null, lowerlimit = null, upperlimit = null;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						if(list!=null&&list.size()>0){
							Iterator<Expression> it1 = list.iterator();
							while(it1.hasNext()){
								Expression e = it1.next();
								try {
									currentValue = sdf.parse(e.getValue());
								} catch (ParseException e1) {
									if(log.isDebugEnabled()){
										e1.printStackTrace();
									}
									throw new MFException(602,"变量"+v.getProperty()+"条件中值不是日期型(yyyy-MM-dd)",e1);
								}
								if(e.getOperator()==StatisticsVars.operator_le
										||e.getOperator()==StatisticsVars.operator_lt){//<= 或 <
									if(upperlimit==null){
										upperlimit=currentValue;
									}
									if(e.getOperator()==StatisticsVars.operator_le){
										currentValue.setTime(currentValue.getTime()+3600000-1000);
									}
									if(currentValue.after(upperlimit)){
										upperlimit=currentValue;
									}
								}
								if(e.getOperator()==StatisticsVars.operator_ge
										||e.getOperator()==StatisticsVars.operator_gt){//>= 或 >
									if(lowerlimit==null){
										lowerlimit=currentValue;
									}
									if(e.getOperator()==StatisticsVars.operator_gt){
										currentValue.setTime(currentValue.getTime()+3600000-1000);
									}
									if(currentValue.before(lowerlimit)){
										lowerlimit=currentValue;
									}
								}
							}
						}
						item.setSetupMode(StatisticsVars.dimension_item_setup_mode_advanced);
						LinkedHashSet<DimensionSubitem> subitems = new LinkedHashSet<DimensionSubitem>();
						item.setDimensionSubitems(subitems);
						// When no upper limit is given, the current time is used.
						if(upperlimit==null){
							upperlimit=new Date();
						}
						// When no lower limit is given, the window start is derived from the
						// interval. Everything before that start is then collected into one "…及以前"
						// subitem with the condition "< start".
						if(lowerlimit==null){
							//说明创建无限大范围
							DimensionSubitem subitem = new DimensionSubitem();
							LinkedHashSet<Expression> subitemexpressions = new LinkedHashSet<Expression>();
							StringBuffer name = new StringBuffer();
							Expression upperExpression= new Expression();
							upperExpression.setEntityProId(item.getEntityProId());
							upperExpression.setOperator(StatisticsVars.operator_lt);
							subitemexpressions.add(upperExpression);
							// Yearly: the window starts on January 1 of the current year minus 9,
							// which gives ten yearly buckets. For current year Y, the earlier
							// bucket is named "(Y-10)年及以前".
							if(item.getDateInterval().intValue()==StatisticsVars.date_interval_year){//年
								sdf.applyPattern("yyyy");
								Integer year = new Integer(  sdf.format(upperlimit));
								year = year-9;
								sdf.applyPattern("yyyy-MM-dd");
								try {
									lowerlimit = sdf.parse(year+"-01-01");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								name.append((year-1)+"年及以前");
								upperExpression.setLogicSymbol(StatisticsVars.logic_symbol_none);
								
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_quarter){//季度
								sdf.applyPattern("yyyy");
								Integer year = new Integer( sdf.format(upperlimit));
								sdf.applyPattern("MM");
								Integer month = new Integer(  sdf.format(upperlimit));
								// Quarterly: the window starts at the first quarter start two or
								// three years back, about nine quarters before the current one.
								// The label names the quarter just before the start; a start month
								// of 1 gives "(year-1)年4季度".
								if(month<4){
									year = year-3;
									month = 10;
								}else if(month<7){
									year = year-2;
									month = 1;
								}else if(month<10){
									year = year-2;
									month = 4;
								}else if(month<13){
									year = year-2;
									month = 7;
								}
								sdf.applyPattern("yyyy-MM-dd");
								try {
									lowerlimit = sdf.parse(year+"-"+("0"+month).replaceFirst("010", "10")+"-01");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								name.append((year-(month/3>0?0:1))+"年"+(month/3>0?month/3:4)+"季度及以前");
								upperExpression.setLogicSymbol(StatisticsVars.logic_symbol_none);
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_month){//月
								sdf.applyPattern("yyyy");
								Integer year = new Integer(  sdf.format(upperlimit));
								sdf.applyPattern("MM");
								Integer month = new Integer(  sdf.format(upperlimit));
								// Monthly: the window starts on the first day of the month after
								// the current month, one year back, which gives twelve monthly
								// buckets.
								if(month==12){
									year = year;
								}else{
									year = year-1;
								}
								if(month==12){
									month = 1;
								}else{
									month=month+1;
								}
								sdf.applyPattern("yyyy-MM-dd");
								try {
									lowerlimit = sdf.parse(year+"-"+(month>9?month:("0"+month))+"-01");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								name.append((month==12?year:(year-1))+"年"+(month==1?12:(month-1))+"月及以前");
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_week){//周
								Calendar c  =  Calendar.getInstance();
								c.setTime(upperlimit);
								// DAY_OF_WEEK is remapped so that Monday is 1 and Sunday is 7.
								// Going back (dayofweek-1)+63 days lands on the Monday nine weeks
								// earlier, which gives ten weekly buckets.
								int dayofweek = c.get(Calendar.DAY_OF_WEEK);
								if(dayofweek == Calendar.SUNDAY){
									dayofweek = 7;
								}else{
									dayofweek--;
								}
								c.add(Calendar.DAY_OF_MONTH, -(dayofweek-1+9*7));// 回退9周
								sdf.applyPattern("yyyy年MM月dd日");
								lowerlimit=c.getTime();
								c.add(Calendar.DAY_OF_MONTH, -1);
								name.append((sdf.format(c.getTime()))+"及以前");
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_day){//日
								Calendar c  =  Calendar.getInstance();
								c.setTime(upperlimit);
								// Daily: the window starts 29 days back, which gives thirty daily
								// buckets including today.
								c.add(Calendar.DAY_OF_MONTH, -(28+1));// 回退29天
								sdf.applyPattern("yyyy年MM月dd日");
								lowerlimit=c.getTime();
								c.add(Calendar.DAY_OF_MONTH, -1);
								name.append((sdf.format(c.getTime()))+"及以前");
							}else{

								// Custom interval: ten blocks of dayCount days end today, and the
								// start is set to midnight. A missing dayCount raises MFException
								// 602.
								Calendar c  =  Calendar.getInstance();
								c.setTime(upperlimit);
								if(item.getDayCount()==null){
									throw new MFException(602,"变量"+v.getProperty()+"作为范围项时时间隔值有问题)");
								}
								int daycount=item.getDayCount();
								c.add(Calendar.DAY_OF_MONTH, -daycount*10+1);
								sdf.applyPattern("yyyy年MM月dd日");
								c.set(Calendar.HOUR_OF_DAY, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								c.set(Calendar.MILLISECOND, 0);
								lowerlimit=c.getTime();
								c.add(Calendar.DAY_OF_MONTH, -1);
								name.append((sdf.format(c.getTime()))+"及以前");
							}
							sdf.applyPattern("yyyy-MM-dd");
							upperExpression.setValue(sdf.format(lowerlimit));
							subitem.setSubitemConditionId(this.generateExpression(upperExpression, v));
							subitem.setName(name.toString());
							subitems.add(subitem);
						}
						
						// A lower limit after the upper limit is rejected with MFException 602.
						if(lowerlimit.after(upperlimit)){
							throw new MFException(602,"变量"+v.getProperty()+"条件不对");
						}
						// Each bucket is [lowerlimit, upperDate), written with ge and lt.
						// upperDate is the start of the next period, and each pass begins where
						// the previous one ended.
						while(lowerlimit.before(upperlimit)){
							DimensionSubitem subitem = new DimensionSubitem();
							LinkedHashSet<Expression> subitemexpressions = new LinkedHashSet<Expression>();
							StringBuffer name = new StringBuffer();
							Expression lowerExpression= new Expression();
							lowerExpression.setEntityProId(item.getEntityProId());
							lowerExpression.setOperator(StatisticsVars.operator_ge);
							sdf.applyPattern("yyyy-MM-dd");
							lowerExpression.setValue(sdf.format(lowerlimit));
							Expression upperExpression= new Expression();
							upperExpression.setLogicSymbol(StatisticsVars.logic_symbol_and);
							upperExpression.setEntityProId(item.getEntityProId());
							upperExpression.setOperator(StatisticsVars.operator_lt);
							Calendar c  =  Calendar.getInstance();
							Date upperDate = new Date();
							c.setTime(lowerlimit);
							// Yearly: the bucket ends on January 1 of the next year.
							if(item.getDateInterval().intValue()==StatisticsVars.date_interval_year){//年
								sdf.applyPattern("yyyy");
								name.append((sdf.format(lowerlimit) )+"年");
								c.add(Calendar.YEAR, 1);
								c.set(Calendar.MONTH,Calendar.JANUARY);
								c.set(Calendar.DATE,1);
								upperDate=c.getTime();
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_quarter){//季度
								sdf.applyPattern("yyyy");
								Integer year = new Integer( sdf.format(lowerlimit));
								sdf.applyPattern("MM");
								Integer month = new Integer(  sdf.format(lowerlimit));
								name.append(year);
								// Quarterly: the bucket ends at the start of the next quarter, and
								// December rolls over to January of the next year. The label names
								// the quarter of the bucket, so an end month of 4 gives "年1季度".
								if(month<4){
									month = 4;
								}else if(month<7){
									month = 7;
								}else if(month<10){
									month = 10;
								}else if(month<13){
									year = year+1;
									month = 1;
								}
								sdf.applyPattern("yyyy-MM-dd");
								try {
									upperDate = sdf.parse(year+"-"+("0"+month).replaceFirst("010", "10")+"-01");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								name.append("年"+(month/3>0?month/3:4 )+"季度");
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_month){//月
								sdf.applyPattern("yyyy");
								name.append(sdf.format(lowerlimit)+"年");
								sdf.applyPattern("MM");
								name.append(sdf.format(lowerlimit)+"月");
								c.add(Calendar.MONTH, 1);
								c.set(Calendar.DATE,1);
								upperDate=c.getTime();
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_week){//周
								// Weekly: the bucket ends on the next Monday, 8 - dayofweek days
								// ahead. The label shows the start date and the day before the
								// end.
								int dayofweek = c.get(Calendar.DAY_OF_WEEK);
								if(dayofweek == Calendar.SUNDAY){
									dayofweek = 7;
								}else{
									dayofweek--;
								}
								sdf.applyPattern("yyyy年MM月dd日");
								name.append(sdf.format(lowerlimit));
								c.add(Calendar.DAY_OF_MONTH, 8-dayofweek);
								upperDate=c.getTime();
								if(upperlimit.before(upperDate)){
									upperDate=upperlimit;
									c.setTime(upperlimit);
									c.add(Calendar.DAY_OF_MONTH, 1);
									upperDate=c.getTime();
								}
								c.add(Calendar.DAY_OF_MONTH, -1);
								name.append("-");
								name.append(sdf.format(c.getTime()));
								
							}else if(item.getDateInterval().intValue()==StatisticsVars.date_interval_day){//日
								sdf.applyPattern("yyyy年MM月dd日");
								name.append(sdf.format(c.getTime()));
								c.add(Calendar.DAY_OF_MONTH, 1);
								upperDate=c.getTime();
							}else{
								// Custom: the bucket spans dayCount days and is cut off at the day
								// after the upper limit. The label shows its first and last day.
								if(item.getDayCount()==null){
									throw new MFException(602,"变量"+v.getProperty()+"作为范围项时时间隔值有问题)");
								}
								sdf.applyPattern("yyyy年MM月dd日");
								int daycount=item.getDayCount();
								name.append(sdf.format(c.getTime()));
								c.add(Calendar.DAY_OF_MONTH, daycount);
								if(upperlimit.before(c.getTime())){
									c.setTime(upperlimit);
									c.add(Calendar.DAY_OF_MONTH, 1);
								}
								c.add(Calendar.DAY_OF_MONTH, -1);
								name.append("-");
								name.append(sdf.format(c.getTime()));
								c.add(Calendar.DAY_OF_MONTH, 1);
								upperDate=c.getTime();
							}
							// A bucket that would pass the upper limit ends on the day after it,
							// so the last bucket still includes the day of the upper limit.
							if(upperlimit.before(upperDate)){
								upperDate=upperlimit;
								c.setTime(upperlimit);
								c.add(Calendar.DAY_OF_MONTH, 1);
								upperDate=c.getTime();
							}else{
								c.add(Calendar.DAY_OF_MONTH, -1);
							}
							sdf.applyPattern("yyyy-MM-dd");
							upperExpression.setValue(sdf.format(upperDate));
							subitem.setName(name.toString());
							subitemexpressions.add(lowerExpression);
							subitemexpressions.add(upperExpression);
							StringBuilder stringBuilder = new StringBuilder("");
							Iterator<Expression> it2 = subitemexpressions.iterator();
							while(it2.hasNext()){
								Expression e1 = it2.next();
								stringBuilder.append(this.generateExpression(e1,v));
							}
							subitem.setSubitemConditionId(stringBuilder.toString());
							subitems.add(subitem);
							lowerlimit=upperDate;
						}
					}
				}
		    }
		}
		
		return dimensionItems;
	}
	
	/**
	 * Each subitem's condition is converted against all variables and paired with the subitem's
	 * name as its result, keeping the set order. The dialect then builds a CASE from these pairs,
	 * and in SQL CASE the first matching WHEN wins.
	 */
	private String parseDimensionSubitemsToSQLExpression(Set<DimensionSubitem> subitems,Map<String,Variable> variablesMap)throws MFException {
		StringBuffer sb = new StringBuffer();
		List<String> expressionlist = new ArrayList<String>();
		List<String> expressionResultList = new ArrayList<String>();
		List<Variable> varables = new ArrayList<Variable>(variablesMap.values());
		for(DimensionSubitem ds:subitems){
			expressionResultList.add(ds.getName());
			expressionlist.add(StatisticsHelper.getInstance().convertSqlStr(ds.getSubitemConditionId(), varables));
		}
		sb.append(this.getSQLFunction().sqlcase(expressionlist,expressionResultList));
		return sb.toString();
	}
	
	/**
	 * Returns a new dialect object on each call: Oracle for type 1, DB2 for 2, MySQL for 7, and
	 * SQL Server for any other value.
	 */
	private SQLFunction getSQLFunction(){
		int rdbmsType = MFSystemProperties.getInstance().getRDBMSType().getValue();
		if(rdbmsType==1){//Oracle
			return new OracleSQLFunction();
		}else if(rdbmsType==2){//DB2
				return new DB2SQLFunction();
		}else if (rdbmsType == 7) {
			return new MYSQLFunction();
		}else {
			return new SQLServerSQLFunction();
		}
	}
	
	/**
	 * Doubles each single quote, so "it's" becomes "it''s". On MySQL, backslashes are doubled
	 * first, so "a\b" becomes "a\\b".
	 */
	private String escapeLiteral(String value) {
		String escaped = value;
		if (MFSystemProperties.getInstance().getRDBMSType().getValue() == 7) {//MySQL
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
	
	/**
	 * reg is compiled as a regular expression, and a match is replaced only when its text is
	 * identical to reg. When reg is the same String object as the literal "?" or "*" (== compares
	 * references), the pattern becomes any punctuation character. The replacement goes through
	 * appendReplacement, so "$" and "\" in it have special meaning.
	 */
	private String replace(String source, String reg, String replacement) {
		String reg1 = "";
		reg1 = reg;
		if (reg == "?" || reg == "*") {
			reg = "\\p{Punct}";
		}

		// 通过正则表达式来匹配你想要的字符串
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(source); // 获得匹配器对象
		StringBuffer sbr = new StringBuffer(); // 用来装载匹配结果
		// 使用find()方法查找第一个匹配的对象

		while (m.find()) {
			if (m.group().equals(reg1)) {
				m.appendReplacement(sbr, replacement);
			}

			// 使用find()方法查找下一个匹配对象
		}

		m.appendTail(sbr); // 最后调用appendTail()方法将最后一次匹配后剩余的字符串加到sbr

		return sbr.toString();
	}
	
	/**
	 * Renders an Expression without a column name: logic word, "(", operator, value, ")". For
	 * example, logic and, ge and "5" give " and >=5".
	 */
	private String expressionToCondition(Expression e){
		StringBuffer sb = new StringBuffer();
		if(e.getLogicSymbol()!=null){
			if(e.getLogicSymbol().intValue() == StatisticsVars.logic_symbol_and){
				sb.append(" and ");
			}else if(e.getLogicSymbol().intValue() == StatisticsVars.logic_symbol_or){
				sb.append(" or ");
			}
		}
		if(e.getLeftParenthesis()!=null&&
				e.getLeftParenthesis()==StatisticsVars.left_parentheis_yes){
			sb.append("(");
		}
		if(e.getOperator()!=null){
			if(e.getOperator().intValue() == StatisticsVars.operator_equal){
				sb.append("=");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_ge){
				sb.append(">=");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_gt){
				sb.append(">");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_le){
				sb.append("<=");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_lt){
				sb.append("<");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_like){
				sb.append("like");
			}else if(e.getOperator().intValue() == StatisticsVars.operator_unequal){
				sb.append(this.getSQLFunction().unequal());
			}else if(e.getOperator().intValue() == StatisticsVars.operator_null){
				sb.append(this.getSQLFunction().isNull());
			}else if(e.getOperator().intValue() == StatisticsVars.operator_notnull){
				sb.append(this.getSQLFunction().isNotNull());
			}
		}
		if(e.getValue()!=null&&!e.getValue().equals("")){
			sb.append(e.getValue());
		}
		if(e.getRightParenthesis()!=null&&
				e.getRightParenthesis()==StatisticsVars.right_parentheis_yes){
			sb.append(")");
		}
		return sb.toString();
	}
	
	/**
	 * Parses text such as "and (A>=5)": the first "and" or "or" found anywhere sets the logic, "("
	 * moves the start past it, and ")" sets the end. From the inner text "A>=5", the longest
	 * operator string found is kept, giving ge with the value "5". Text with no operator returns
	 * an expression without an operator or value.
	 */
	private Expression conditionToExpression(String condition){
		condition=condition.trim();
		char[] cs = condition.toCharArray();
		int startPosition = 0, endPostion = cs.length;
		Expression e = new Expression();
		if(condition.indexOf("and")!=-1){
			startPosition = condition.indexOf("and")+4;
			e.setLogicSymbol(StatisticsVars.logic_symbol_and);
		}else if(condition.indexOf("or")!=-1){
			startPosition = condition.indexOf("or")+3;
			e.setLogicSymbol(StatisticsVars.logic_symbol_or);
		}
		if(condition.indexOf("(")!=-1){
			startPosition = condition.indexOf("(")+1;
			e.setLeftParenthesis(StatisticsVars.left_parentheis_yes);
		}
		if(condition.indexOf(")")!=-1){
			endPostion = condition.indexOf(")");
			e.setRightParenthesis(StatisticsVars.right_parentheis_yes);
		}
		if(endPostion!=-1&&(endPostion-startPosition)<=0){
			return e;
		}else{
			String equals = String.copyValueOf(cs, startPosition, (endPostion-startPosition));
			String key = null;
			Integer o;
			for(Iterator<Integer> it=StatisticsVars.operator.keySet().iterator();it.hasNext();){
				o = it.next();
				if(equals.indexOf(StatisticsVars.operator.get(o))!=-1){
					if(key!=null
							&&StatisticsVars.operator.get(o).length()>key.length()){
						key = StatisticsVars.operator.get(o);
						e.setOperator(o);
					}else if(key==null){
						key = StatisticsVars.operator.get(o);
						e.setOperator(o);
					}
				}
			}
			if(key!=null){
				e.setValue(String.copyValueOf(equals.toCharArray(), equals.indexOf(key)+key.length(), equals.length()-equals.indexOf(key)-key.length()).trim());
			}
			return e;
		}
	}
	
	//如果当前使用非本地事务，则在统计之前，之后都要创建连接和释放连接
	private void initConnection(){
		// These connection calls take effect only when the transaction is not local.
		boolean b = MFSystemProperties.getInstance().isLocalTX();
		if(!b){
			DBHelper.initConnection();
		}
	}
	
	private void closeConnection(){
		boolean b = MFSystemProperties.getInstance().isLocalTX();
		if(!b){
			DBHelper.closeConnection();
		}
	}
	
	/**
	 * Produces "<schema>MAIN MAIN LEFT JOIN <schema>SUB SUB on SUB.R_BIZ_ID=MAIN.M_BIZ_ID", with
	 * one join per sub table. The schema is placed directly before the table name with nothing
	 * between them, so any separator must be part of the configured value.
	 */
	private String getDataSourceSql(String mainTable,Map subTableMap){
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" ").append(getSchema()).append(mainTable).append(" ").append(mainTable);
		Iterator ite = subTableMap.entrySet().iterator();
		Map.Entry entry=null;
		while(ite.hasNext()){
			entry=(Map.Entry)ite.next();
			sqlBuffer.append(" LEFT JOIN ").append(getSchema()).append(entry.getKey()).append(" ").append(entry.getKey()).append(" ").append("on").append(" ").
				append(entry.getKey()).append(".").append("R_BIZ_ID=").append(mainTable).append(".").append("M_BIZ_ID");
		}
		return sqlBuffer.toString();
	}
	
	/**
	 * Compares the main table's M_ORG_ID and each sub table's ORG_ID with the current organisation
	 * id, written as a quoted literal.
	 */
	private String getOrgEqSql(String mainTable,Map subTableMap){
		String value = MAppContext.getOrgId();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" ").append(mainTable).append(".").append("M_ORG_ID ").append("='").append(value).append("'");
		Iterator ite = subTableMap.entrySet().iterator();
		Map.Entry entry=null;
		while(ite.hasNext()){
			entry=(Map.Entry)ite.next();
			sqlBuffer.append(" AND").append(" ").append(entry.getKey()).append(".").append("ORG_ID ").append("='").append(value).append("'");
		}
		return sqlBuffer.toString();
	}

	/**
	 * Fills map with code value → label. A catalog of type 2 reads its child codes, using the id
	 * and name fields. Any other catalog looks up its custom code definition and queries the
	 * configured entity with its filter, using the configured value and label fields. A filter
	 * without a leading "where " or "WHERE " gets " where " added. An empty id, an unknown catalog
	 * or a missing custom definition leaves the map unchanged.
	 */
	private void convertDataCodeMap(String catalogId,Map map){
		if (CommonUtil.isNullOrEmpty(catalogId))
			return;
		List selectItems = new ArrayList();
			String[] params = new String[1];
			params[0] = catalogId;
			MCodeInfoContainer container = MCodeInfoContainer.getInstance();
			DataObject code = container.getMCodeById(catalogId);
			String filter = "";
			String entity = "";
			String itemLable = "name";
			String itemValue = "id";
			if(code==null){
				return;
			}
			// catalog
			int type = code.getInt("type");

			if (type == 2) {
				selectItems = container.getMCodesByParentId(catalogId);
			} else {
				Object[] paras = { code.getString("uuid")};
				List items = dbService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID=?", paras);
				// custom
				DataObject cusItem = (items != null && !items.isEmpty()) ? (DataObject) items.get(0) : null;
				if (cusItem != null) {
					filter = cusItem.getString("filter");
					if (filter != null && filter.trim().length() > 0
							&& !filter.startsWith("where ")
							&& !filter.startsWith("WHERE ")) {
						filter = " where " + filter.trim();
					}
					entity = cusItem.getString("entity");
					itemLable = cusItem.getString("itemLable");
					itemValue = cusItem.getString("itemValue");

					selectItems = dbService.queryList(" from " + entity + " "
							+ filter, null);
				}
			}
			
			Iterator iter = selectItems.iterator();
			while (iter.hasNext()) {
				DataObject itemDO = (DataObject) iter.next();
				map.put(itemDO.getString(itemValue), itemDO.getString(itemLable));
			}
	}
	
	/**
	 * Reads the diagram's variables on a connection that is opened and released around the call,
	 * the same way as the statistics methods.
	 */
	@Override
	public List<Variable> getVariableListOfDiagramId(String modelId){
		initConnection();
		try{
			Connection conn = DBHelper.getConnection();
			return this.statsStore.getVariableOfDiagramId(modelId, conn);
		}finally{
			closeConnection();
		}
	}
	
	@Override
	public List<Variable> getVariableOfMainTable(String mainTable){
		initConnection();
		try{
			Connection conn = DBHelper.getConnection();
			return this.statsStore.getVariableOfMainTable(mainTable, conn);
		}finally{
			closeConnection();
		}
	}
	/**
	 * Returns the configured schema, or an empty string when the schema is null or blank, so the
	 * table names are then used without a prefix.
	 */
	protected String getSchema(){
 		String schema = MFSystemProperties.getInstance().getSchema();
 		if(schema!=null&&schema.trim().length()>0){
 			return schema;
 		}else{
 			return "";
 		}
 	}

}

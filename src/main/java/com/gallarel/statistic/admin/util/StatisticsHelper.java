/*
 * Turns statistics definitions and request input into SQL text and client-side chart markup.
 * convertSqlStr rewrites a saved query condition into column-level SQL. convertDynamicConditionSql
 * builds AND-joined conditions from request parameters through getQueryFieldValue, which escapes
 * and types each value and picks the database dialect via getSQLFunction. convertReslut2Json and
 * convertColumns2Json render a StatisticsResultModel as chart option and table column literals,
 * and callers reach all of these through the shared getInstance object.
 */
package com.gallarel.statistic.admin.util;

import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.statistic.admin.foundation.AbstractStatisticsStore;
import com.gallarel.statistic.admin.foundation.IStatisticsStore;
import com.gallarel.engine.statistics.sql.DB2SQLFunction;
import com.gallarel.engine.statistics.sql.OracleSQLFunction;
import com.gallarel.engine.statistics.sql.SQLFunction;
import com.gallarel.engine.statistics.sql.SQLServerSQLFunction;
import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.QueryFormPrepareBuilder;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.custom.datalist.DataGridComponentUtil;
import com.gallarel.statistic.admin.StatisticsResultModel;
import com.gallarel.statistic.admin.model.Variable;
import com.gallarel.statistic.admin.sql.MYSQLFunction;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatisticsHelper {

	private static StatisticsHelper helper;
	private static Map tableMap;
	private static IStatisticsStore statsStore = new AbstractStatisticsStore();
	private final static Log log = LogFactory.getLog("MatrixStatistic");

	private StatisticsHelper() {
	}

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static StatisticsHelper getInstance() {
		if (helper == null) {
			helper = new StatisticsHelper();
		}
		return helper;
	}

	/**
	 * Rewrites a saved condition into SQL. Each variable's placeholders become its column name,
	 * system field names become their M_ columns, and system values are resolved by
	 * ExpressionHelper. For example, a variable with entity id E1, property dept and uiType 25
	 * turns "#{E1EntityVar.deptId}" into its column name plus "ID". A null or blank condition
	 * skips all of this and gets only the final "==" to "=" step.
	 */
	public String convertSqlStr(String sysQueryConditionVal,List<Variable> variables) {
		if(sysQueryConditionVal!=null && sysQueryConditionVal.trim().length()>0){
			//转换角色、部门、用户
			sysQueryConditionVal = DataGridComponentUtil.converId1Name(sysQueryConditionVal, "dep");
			sysQueryConditionVal = DataGridComponentUtil.converId1Name(sysQueryConditionVal, "role");
			sysQueryConditionVal = DataGridComponentUtil.converId1Name(sysQueryConditionVal, "user");


			for (Iterator iter = variables.iterator(); iter.hasNext();) {
				Variable variable = (Variable) iter.next();
				String name = variable.getName();
				String id = variable.getProperty();
				String colname=variable.getColName();
				Integer uiType = variable.getUiType();
				// Variables of uiType 20 get no placeholder substitution at all.
				if(uiType.intValue()==20 ){
					continue;
				}
				// 用户、部门选择类型使用ID列
				if(23==uiType.intValue() || 24==uiType.intValue() 
					|| 25==uiType.intValue() || 26==uiType.intValue() ){
				
				// User and department selectors (uiType 23 to 26) keep the chosen ID in a separate
				// column, so both the placeholder key and the column name get an ID suffix.
				id = id + "Id";
				colname=colname+"ID";
				}
				
				// 转换实体变量
				String enName = "#{" + variable.getEntityId() + "EntityVar." + id + "}";
				// The same column replaces the EntityVar, RAllListVar and AllListVar forms of the
				// placeholder.
				sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, enName, colname);
				enName =  "#{" + variable.getEntityId() + "RAllListVar." + id + "}";
				sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, enName, colname);
				enName =  "#{" + variable.getEntityId() + "AllListVar." + id + "}";
				sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, enName, colname);
				// 转换集合变量
				if("隶属部门".equals(name)){
					// A variable named 隶属部门 is matched in the condition text under the label 所属部门.
					name="所属部门";
				}
				String cnName = "{[主表]" + name + "}";
				sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, cnName, colname);
			}
	        sysQueryConditionVal = DataGridComponentUtil.convertComboTypeValue(sysQueryConditionVal);
			// System field names are renamed only after the placeholder pass, because placeholders
			// such as #{E1EntityVar.createUser} contain the same text and would no longer match.
			// mBizId, lockUser, cOrder and orgId are not renamed here.
			sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, DiagramEnum.SYS_FILED_7, "M_STATUS");
			sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, DiagramEnum.SYS_FILED_2, "M_CREATEUSER");
			sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, DiagramEnum.SYS_FILED_3, "M_LASTMODIFYUSER");
			sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, DiagramEnum.SYS_FILED_4, "M_CREATEDATE");
			sysQueryConditionVal = CommonUtil.replaceAll(sysQueryConditionVal, DiagramEnum.SYS_FILED_5, "M_LASTMODIFYDATE");
			ExpressionHelper helper=new ExpressionHelper();
			try {
				// A failed conversion is logged and rethrown unchecked, so the caller never
				// receives a partly converted condition.
				sysQueryConditionVal = helper.getSystemValue(sysQueryConditionVal);
			} catch (FormulaConvertException e) {
				log.error("Failed to convert system value in query condition", e);
				throw new IllegalStateException("Failed to convert system value in query condition", e);
			}
		}

		// Applied in every case, including null or blank input.
		return CommonUtil.replaceAll(sysQueryConditionVal, "==", "=");
	}

	/**
	 * Builds the body of a chart option object without its outer braces: tooltip, legend, axes and
	 * series, plus a radar block for radar charts. A null model gives the empty string.
	 */
	public String convertReslut2Json(StatisticsResultModel statisticsresult) {
		StringBuffer strBuffer = new StringBuffer("");
		StringBuffer radarBuffer = new StringBuffer("");
		if(statisticsresult!=null ){


		      // Radar charts get a plain tooltip and a radar block. radarBuffer stays empty for
		      // other types and is spliced in just before series.
		      if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()==statisticsresult.getChartType().intValue()){

			       //雷达图
		    	  strBuffer.append("tooltip : {show: true},");
		    	  radarBuffer.append("radar: { name: {textStyle: { color: '#fff',backgroundColor: '#999',borderRadius: 3,padding: [3, 5]}},");
		    	  radarBuffer.append("indicator:").append(JSONArray.fromObject(statisticsresult.getIndicator()).toString());
		    	  radarBuffer.append(" },");

		      }else {
		    	//其他图形
		    	//浮动提示框
		 		strBuffer.append("tooltip : {")
		 		.append("show: true,")
		 		.append("axisPointer: {")
		 		.append("type: 'cross',")
		 		.append("label: {")
		 		.append("backgroundColor: '#6a7985'")
		 		.append("}")
		 		.append("},");


		 		// The generated formatter wraps a single params object into an array, then lists
		 		// each series with its value and a unit chosen by series name.
		 		strBuffer.append("formatter:function(params) {");
		 		strBuffer.append("if(Object.prototype.toString.call(params)!='[object Array]'){");
		 		strBuffer.append("params=[params];");
		 		strBuffer.append("}");
		 		strBuffer.append("var relVal = params[0].name;");

		 		strBuffer.append("for (var i = 0, l = params.length; i < l; i++) {");
		 		strBuffer.append("var unit='';");
		 		strBuffer.append("switch (params[i].seriesName) {");

		 		// getTooltipUnit must supply JavaScript case clauses, since they are inserted
		 		// directly before the default branch of the switch.
		 		strBuffer.append(statisticsresult.getTooltipUnit());

		 		strBuffer.append("default:");
		 		strBuffer.append("unit = '';");
		 		strBuffer.append("}");
		 		strBuffer.append("relVal += '<br/>' + params[i].marker");
		 		strBuffer.append("+ params[i].seriesName + ' : '");
		 		strBuffer.append("+ params[i].value + unit;");
		 		strBuffer.append("}");
		 		strBuffer.append("return relVal;");
		 		strBuffer.append("}");
		 		strBuffer.append("},");

		      }
			strBuffer.append("legend:").append(JSONObject.fromObject(statisticsresult.getLegend()).toString()).append(",");
			// Pie, radar and funnel charts get no axes. Horizontal bars put the categories on the
			// y axis with a value x axis, scatter uses two scaled value axes, and every other type
			// puts the categories on x.
			if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_PIE.getValue()==statisticsresult.getChartType().intValue()
					|| DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_RADAR.getValue()==statisticsresult.getChartType().intValue()
					|| DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_FUNNEL.getValue()==statisticsresult.getChartType().intValue()){
				// 饼图、雷达图、漏斗图不需要坐标轴
			}else if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_BAR_HORIZONTAL.getValue()==statisticsresult.getChartType().intValue()){
				strBuffer.append("xAxis: [{type : 'value'}],");
				strBuffer.append("yAxis:").append(JSONArray.fromObject(statisticsresult.getxAxis()).toString()).append(",");

			}else if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_SCATTER.getValue()==statisticsresult.getChartType().intValue()){
				strBuffer.append("xAxis: {scale: true},");
				strBuffer.append("yAxis:{scale: true},");
			}
			else {
				strBuffer.append("yAxis: [{type : 'value'}],");
				strBuffer.append("xAxis:").append(JSONArray.fromObject(statisticsresult.getxAxis()).toString()).append(",");
			}
		
			
			strBuffer.append(radarBuffer);
			strBuffer.append("series:").append(JSONArray.fromObject(statisticsresult.getSeries()).toString());

		}
		return strBuffer.toString();

	}


	/**
	 * 取得编辑器类型
	 * @param v
	 * @return
	 */
	public String getEditorType(Variable v){
		// The creator and modifier fields are checked by property name before uiType, so they
		// always get userSelect, and the creation and modification dates always get date. A null
		// variable or an unlisted uiType falls back to input.
		if(v!=null){
			if(v.getProperty().equals(DiagramEnum.SYS_FILED_2)||v.getProperty().equals(DiagramEnum.SYS_FILED_3)){
				return "userSelect";
			}
			if(v.getProperty().equals(DiagramEnum.SYS_FILED_4)||v.getProperty().equals(DiagramEnum.SYS_FILED_5)){
				return "date";
			}

			if(v.getUiType().intValue()==1){
				return "input";
			}
			if(v.getUiType().intValue()==2){
				return "date";
			}
			if(v.getUiType().intValue()==4){
				return "number";
			}
			if(v.getUiType().intValue()==5){
				return "select";
			}
			if(v.getUiType().intValue()==23){
				return "userSelect";
			}
			if(v.getUiType().intValue()==25){
				return "depSelect";
			}
			if(v.getUiType().intValue()==24){
				return "usersSelect";
			}
			if(v.getUiType().intValue()==26){
				return "depsSelect";
			}

		}

		return "input";
	}

	/**
	 * Returns the text between the first "(" and the first ")", e.g. "name(42)" gives "42". The
	 * string must contain ")" after "(", and null or empty input is returned unchanged.
	 */
	public String extractCodeId(String str) {
		if (!CommonUtil.isNullOrEmpty(str)) {
			str = str.substring(str.indexOf("(")+1,str.indexOf(")"));
		}
		return str;
	}

	 /**
	    * 将动态查询条件参数转换为SQL字符串
	    * @param condValue 查询条件参数值
	    * @param variablesMap 变量集合
	    * @return String SQL字符串
	    */
	   public String convertDynamicConditionSql(String condValue, Map<String, Variable> variablesMap){
	       // Example: "mm.price:gt,mm.name" reads the request values for price and name. If price
	       // is 5 and name is empty, the result is the price column, operatorMap's entry for gt
	       // and '5', and the name entry is skipped. A key without "." is used whole as the
	       // property.
	       StringBuffer sql = new StringBuffer("");
	       if(condValue != null && condValue.trim().length() > 0){
	           //1、将条件参数以","分割
	           String[] valueArr = condValue.split(",");
	           //2、循环遍历全部参数串
	           for(int i=0; i<valueArr.length; i++){
	               String value = valueArr[i];
	               //3、如果等于空，则跳过
	               if(value==null || value.trim().length() == 0){
	                   continue;
	               }
	               //4、以":"（冒号）分割
	               String[] values = value.split(":");
	               if (values.length >= 1) {
	                   //5、获取第一个值还是条件键
	                   String condKey = values[0];
	                   //6、得到变量的属性名
	                   String property = condKey.substring(condKey.indexOf(".")+1);
	                   //7、获取某个变量
	                   Variable variable = variablesMap.get(property);
	                   //8、如果变量不为空，则继续执行
	                   if (variable != null) {
	                       //9、默认运算符为"equal"
	                       String  operator = null;
	                       // An entry with more than one colon gets no operator here and falls
	                       // back to equal.
	                       if(values.length == 2){
	                           operator = values[1];
	                       }
	                       if(StringUtils.isEmpty(operator)){
	                           operator = "equal";
	                       }
	                       //10、获取查询域的字段的值
	                       QueryField qf = new QueryField();
	                       Object val = this.getQueryFieldValue(variable, operator);
	                       
	                       // A missing or empty request value, or a type that matches no
	                       // conversion, yields null and drops this condition.
	                       if(val==null){
	                    	   continue;
	                       }
	                       
	                       
	                       //11、如果变量不等于空，则加入查询语句
	                       if(val != null && variable != null){
	                           //11.1、若不等于空，则以"AND"拼接
	                           if(sql.length() > 0){
	                               // No space is needed after "and" because each fragment starts
	                               // with one.
	                               sql.append("and");
	                           }
	                           //11.2、拼接变量名、运算符等SQL片断
	                           sql.append(" ").append(variable.getColName()).append(" ").append(QueryFormPrepareBuilder.operatorMap.get(operator)).append(" ");
	                           //11.3、如果是时间类型的，需要转换
	                           if(DataObjectHelper.isType(DataType.getDsTypeValue(variable.getType()), new String[]{"timestamp","date"})){
	                               // Date values are already SQL conversion expressions built by
	                               // toDate, so they go in unquoted; all other values are quoted.
	                               sql.append(val);
	                           }else{
	                               sql.append("'").append(val).append("' ");
	                           }
	                       }
	                   }
	               }
	           }
	       }
	       return sql.toString();
	   }

	 /**
	    * 需要做数据类型转换
	    * @param variable
	    * @param operator
	    */
	   public Object getQueryFieldValue(Variable variable, String operator){
	       //1、从request中获取值
	       String value = "";
	       // The creator and modifier fields are read from the companion "<property>Id" request
	       // parameter instead of the property itself.
	       if("createUser".equals(variable.getProperty()) || "lastModifyUser".equals(variable.getProperty())){
	           value = MFormContext.getParameter(variable.getProperty() + "Id");
	       }else{
	           value = MFormContext.getParameter(variable.getProperty());
	       }
	       // 转义单引号（MySQL下同时转义反斜杠），防止SQL注入
	       if(value != null){
	           // MySQL treats backslash as an escape inside string literals, so it is doubled
	           // there. Every dialect then doubles single quotes, e.g. O'Brien becomes O''Brien.
	           if(getSQLFunction() instanceof MYSQLFunction){
	               value = value.replace("\\", "\\\\");
	           }
	           value = value.replace("'", "''");
	       }

	       //2、数据类型转换
	       String queryConditionItemType = DataType.getDsTypeValue(variable.getType());
	       Object rightValue = null;
	       //3、如果不为空，则视情况而定数据类型的转换
	       if(!CommonUtil.isNullOrEmpty(value)){
	           if(DataObjectHelper.isType(queryConditionItemType, new String[]{"string"})){//是字符串类型
	               rightValue = value;
	           }else{//是其他类型
	               //日期控件的值转换为日期函数
	            	if(variable.getUiType().intValue()==2){	            	    
						return getSQLFunction().toDate(value);
	            	}
		           if(DataObjectHelper.isDouble(queryConditionItemType)){
		               rightValue = Double.valueOf(value.toString());
		           }else if(DataObjectHelper.isLong(queryConditionItemType)){
		               rightValue = Long.valueOf(value.toString());
		           }else if(DataObjectHelper.isFloat(queryConditionItemType)){
		               rightValue = Float.valueOf(value.toString());
		           }else if(DataObjectHelper.isDecimal(queryConditionItemType)){
		               // Decimals are parsed through Double, e.g. "0.1" gives BigDecimal 0.1,
		               // taken from the double's string form.
		               rightValue = BigDecimal.valueOf(new Double(value + ""));
		           }else if(DataObjectHelper.isBoolean(queryConditionItemType)){
		               rightValue = Boolean.valueOf(value.toString());
		           }else if(DataObjectHelper.isInt(queryConditionItemType)){
		               rightValue = Integer.valueOf(value.toString());
		           }else if(DataObjectHelper.isType(queryConditionItemType, new String[]{"timestamp","date"})){
		               //时间类型下的两种时间类型
		            	return getSQLFunction().toDate(value);
	              }
	           }
	       }
	       // Null when the value is empty or its type matches none of the branches.
	       return rightValue;
	   }




	   /**
	    * Builds a JavaScript array literal of table columns, one object per DataCell with its
	    * localized title and its property name as field. The keys are unquoted, so this is not
	    * strict JSON. A null model or an empty column list gives "[]".
	    */
	   public String convertColumns2Json(StatisticsResultModel statisticsresult) {
		   StringBuilder stringBuilder = new StringBuilder();
		   if(statisticsresult!=null ){
		   if(statisticsresult.getColumns().size()>0){
			   for (DataCell dc : statisticsresult.getColumns()) {
				   
				   if(stringBuilder.length()>0){
					   stringBuilder.append(",");
				   }
				   stringBuilder.append("{");
	                //资源化
				   String title = dc.getTitle();
				   title = Messages.getResourceString(title);                
				   // A blank localized title becomes &nbsp;, so the header cell still renders.
				   if(FacesUtils.isEmpty(title)){
					   title = "&nbsp;";
				   }

				   stringBuilder.append("title:\"").append(title).append("\"");
				   stringBuilder.append(",field:\"").append(dc.getPropertyName()).append("\",");
				   stringBuilder.append("sortable : true,");
				   stringBuilder.append("clickToSelect : true,");
				   stringBuilder.append("editorType : \"Text\",");
				   stringBuilder.append("type : \"text\"");

				   stringBuilder.append("}");
			   }
		   }
		   }


		   return "["+stringBuilder.toString()+"]";
	   }

	  private SQLFunction getSQLFunction(){
			// Returns a new dialect object on each call: type 1 gives Oracle, 2 DB2, 7 MySQL, and
			// any other value SQL Server.
			int rdbmsType = MFSystemProperties.getInstance().getRDBMSType().getValue();
		        if(rdbmsType==1){
		        	return new OracleSQLFunction();
		        }else if(rdbmsType==2){
		    	   return new DB2SQLFunction();

		        }else if(rdbmsType==7){
		    	   return new MYSQLFunction();
		        } else {
                   return new SQLServerSQLFunction();
		        }

	  }



}

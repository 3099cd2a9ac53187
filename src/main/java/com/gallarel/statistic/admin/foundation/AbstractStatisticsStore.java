/*
 * Loads statistics diagram configuration from database tables over a JDBC connection that the
 * caller supplies, and runs ad hoc queries on it. getStatisticsDiagram builds the full diagram
 * tree by calling getDimensionsOfDiagram, which calls getDimensionItemsOfDimension, which calls
 * getDimensionSubItemsOfItem. Each of these issues one query per parent row. Every table name is
 * prefixed through getSchema. The connection is never closed here: each method closes only the
 * statements and result sets it opened, and SQL failures surface as MFFoundationException.
 */
package com.gallarel.statistic.admin.foundation;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.Variable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance fields, so every method depends only on its arguments, the configured schema
 * and the shared static logger.
 */
public class AbstractStatisticsStore implements IStatisticsStore{

	private static final Log log = LogFactory.getLog(AbstractStatisticsStore.class);
	
	/**
	 * Returns the configured schema with a trailing dot so it can be concatenated straight before
	 * a table name, e.g. schema "STAT" gives "STAT.MS_DIMENSION"; an unset or whitespace-only
	 * schema yields no prefix, leaving table names unqualified.
	 */
	protected String getSchema(){
		MFSystemProperties prop = MFSystemProperties.getInstance();
		String schema = prop.getSchema();
		if(schema!=null&& schema.trim().length()>0){
			return schema+".";}
		
		return "";
	}
	
	/**
	 * Looks up one diagram row by ID and attaches its dimension tree. It returns null when no row
	 * matches, and if several rows match, each overwrites model and the last one is returned. Any
	 * failure, including one from the nested dimension loaders, is rethrown wrapped in
	 * MFFoundationException.
	 */
	@Override
	public StatisticsDiagram getStatisticsDiagram(String diaramId, Connection conn)  {
		StatisticsDiagram model = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			log.info("get Statistics Diagram Model been called, the id#" + diaramId);
			StringBuffer sql = new StringBuffer();

			sql.append(" SELECT ID, NAME, ALIAS, DESCRIPTION,LAST_MODIFIED_DATE, "
							+ " IS_REFRESH, DURATION_TIME, EXPRESSIONS, "
							+ " EXPRESSIONS_ID, DYNAMIC_CONDITITON, "
							+ " DYNAMIC_CONDITITON_ID, TYPE,COLOR_STYLE,MAIN_TABLE FROM "+this.getSchema()+"MS_STATISTICS_DIAGRAM WHERE ID=? ");
			
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, diaramId);
			if (log.isDebugEnabled()) {
				log.debug(sql.toString());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				model = new StatisticsDiagram();

				String id = rs.getString(1);
				String name = rs.getString(2);
				String alias = rs.getString(3);
				String desc = rs.getString(4);
				Date lastModifiedDate = rs.getTimestamp(5);
				
				int isRefresh = rs.getInt(6);
				int durationTime = rs.getInt(7);
				String expressions = rs.getString(8);
				String expressionsId = rs.getString(9);
				String dynamicCondition = rs.getString(10);
				String dynamicConditionId = rs.getString(11);
				
				// JDBC getInt returns 0 for SQL NULL, so type and colorStyle become 0 rather than
				// null when the columns are empty.
				Integer type = rs.getInt(12);
				Integer colorStyle= rs.getInt(13);
				String mainTable=rs.getString(14);
				
				model.setId(id);model.setName(name);model.setAlias(alias);
				model.setDescription(desc);
				model.setLastModifiedDate(lastModifiedDate);
				model.setIsRefresh(isRefresh);
				model.setDurationTime(durationTime);
				model.setExpressions(expressions);
				model.setExpressionsId(expressionsId);
				model.setDynamicCondititon(dynamicCondition);
				model.setDynamicCondititonId(dynamicConditionId);
				model.setType(type);
				model.setColorStyle(colorStyle);
				model.setMainTable(mainTable);
				
				
				// This call runs the nested dimension, item and subitem queries on the same
				// connection. Copying into a LinkedHashSet keeps the query order and drops entries
				// that Dimension.equals treats as duplicates.
				List dimensions = this.getDimensionsOfDiagram(id,conn);				
				LinkedHashSet dimensionsSet= new LinkedHashSet();
				
				dimensionsSet.addAll(dimensions);
				model.setDimensions(dimensionsSet);
			}
		} catch (Exception e) {
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.error("error at get Statistics Diagram Model been called, the id#" + diaramId+e.getStackTrace());
			throw new MFFoundationException(e);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				
			}
		}
		return model;
	}
	/**
	 * Returns the dimensions whose DIAGRAM_ID equals the argument, each carrying its items, or an
	 * empty list when there are none. One item query runs per dimension row.
	 */
	public List getDimensionsOfDiagram(String diagramId, Connection conn) throws MFFoundationException{
		if(log.isDebugEnabled()){			
				log.debug("get measures of diagram #"+diagramId);			
		}
		PreparedStatement stmt =null;
		ResultSet rs = null;
		try{			
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ID, NAME, IS_RESTRAIN_CONDITION, DIAGRAM_ID FROM "+this.getSchema()+"MS_DIMENSION ");
			sql.append(" WHERE DIAGRAM_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(log.isDebugEnabled()){
				log.debug(sql.toString());
			}
			
			stmt.setString(1, diagramId);
			rs = stmt.executeQuery();
			int i =0;
			List dimensions = new ArrayList();
			Dimension dimension =null;
			while (rs.next()) {
				// The counter is reset per row so that ++i reads columns 1 to 4 in select-list
				// order; any new column must be added to the SELECT and to these reads at the same
				// position.
				i=0;
				dimension = new Dimension();
				String id = rs.getString(++i);				
		        String name = rs.getString(++i);				
				int isRestrain = rs.getInt(++i);
				// The parameter is overwritten with the stored DIAGRAM_ID, so both the value set
				// on the dimension and any later log message use the column value.
				diagramId = rs.getString(++i);
				
				dimension.setId(id);
				dimension.setName(name);
				dimension.setIsRestrainCondition(isRestrain);
				dimension.setDiagramId(diagramId);	
				
				List items = this.getDimensionItemsOfDimension(id,conn);
				dimension.setDimensionItems(new LinkedHashSet(items));
				dimensions.add(dimension);
			}
		
			return dimensions;
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal("Unable to get measures of diagram #"+diagramId,e);
			throw new MFFoundationException("Unable to get measures of diagram #"+diagramId);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * 得到维度项目列表
	 * @param dimensionId
	 * @param conn
	 * @return
	 */
	public List getDimensionItemsOfDimension(String dimensionId, Connection conn) throws MFFoundationException {
		// Loads the items of one dimension, attaches each item's subitems and returns them in
		// item_index order, or an empty list.
		if(log.isDebugEnabled()){			
			log.debug("get dimension items of dimensionId #"+dimensionId);			
		}
		PreparedStatement stmt =null;
		ResultSet rs = null;
		try{
			//get items
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ID,NAME,IS_STATISTICS_ITEM,SETUP_MODE,ENTITY_PRO_ID, ");
			sql.append(" NUMBER_INTERVAL,DATE_INTERVAL,DAY_COUNT,DIMENSION_ID");
			// The ORDER BY fixes item order, and the caller's LinkedHashSet preserves it.
			sql.append(" FROM "+this.getSchema()+"MS_DIMENSION_ITEM WHERE DIMENSION_ID = ?  ORDER BY item_index");
			
			stmt = conn.prepareStatement(sql.toString());			
			if(log.isDebugEnabled()){
				log.debug(sql.toString());
			}
			
			stmt.setString(1, dimensionId);
			rs = stmt.executeQuery();
			int i =0;
			List items = new ArrayList();
			DimensionItem item = null;
			while (rs.next()) {
				i = 0;
				item = new DimensionItem();
				String id = rs.getString(++i);
				String name = rs.getString(++i);
				int isStatsItem = rs.getInt(++i);
				int setupMode = rs.getInt(++i);
				String entityProId = rs.getString(++i);
				// NULL interval or day-count columns read as 0 through getDouble and getInt.
				double numberInterval = rs.getDouble(++i);
				int dateInterval = rs.getInt(++i);
				int dayNumber = rs.getInt(++i);				
				// The ninth column is read only to keep the positional reads aligned. The item's
				// dimension ID is taken from the parameter, which equals the column value because
				// of the WHERE clause.
				rs.getString(++i);
				
				item.setId(id);
				item.setName(name);
				item.setIsStatisticsItem(isStatsItem);
				item.setSetupMode(setupMode);				
				item.setNumberInterval(numberInterval);
				item.setDateInterval(dateInterval);
				item.setDayCount(dayNumber);
				item.setDimensionId(dimensionId);
				item.setEntityProId(entityProId);

				// One subitem query runs per item, so a dimension with 5 items costs 5 extra round
				// trips.
				List subItems = this.getDimensionSubItemsOfItem(id,conn);
				item.setDimensionSubitems(new LinkedHashSet(subItems));
				items.add(item);
			}
			return items;
		}catch(SQLException e){
			log.fatal("Unable to get dimension items of dimensionId #"+dimensionId, e);
			e.printStackTrace();
			throw new MFFoundationException("Unable to get dimension items of dimensionId #"+dimensionId);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				
			}
		}
		
	}
	/**
	 * 取得维度项下的子项
	 * @param itemId
	 * @param conn
	 * @return
	 */
	public List getDimensionSubItemsOfItem(String itemId,Connection conn) throws MFFoundationException {
		if(log.isDebugEnabled()){			
			log.debug("get dimension sub items of item #"+itemId);			
		}
		PreparedStatement stmt =null;
		ResultSet rs = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT MDS.ID,MDS.NAME,MDS.DIMENSION_ITEM_ID,MDS.SUBITEM_CONDITION,MDS.SUBITEM_CONDITION_ID ");
			sql.append(" FROM "+this.getSchema()+"MS_DIMENSION_SUBITEM MDS  ");
			sql.append("  WHERE MDS.DIMENSION_ITEM_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(log.isDebugEnabled()){
				log.debug(sql.toString());
			}
			
			stmt.setString(1, itemId);
			rs = stmt.executeQuery();
			int i =0;
			String repeatId="";
			// Rows are merged by subitem ID. A repeated ID reuses the same object, and the later
			// row's values overwrite the earlier ones, so rows (A,"x") and (A,"y") yield one
			// subitem A named "y". The returned list follows HashMap order, not query order.
			Map map = new HashMap();
			DimensionSubitem item = null;
			 while(rs.next()){
				i =0;
				String id = rs.getString(++i);
				if(map.get(id)==null){					
					item = new DimensionSubitem();
					map.put(id,item);
				}else{
					item = (DimensionSubitem)map.get(id);
				}				
				String name = rs.getString(++i);;
				String dimensionItemId = rs.getString(++i);
				String condition = rs.getString(++i);
				String conditionId = rs.getString(++i);							
				
				item.setId(id);
				item.setName(name);
				item.setDimensionItemId (dimensionItemId);
				item.setSubitemCondition(condition);
				item.setSubitemConditionId(conditionId);
			
				i++;
			}
			return new ArrayList( map.values());			
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal("Unable to get dimension sub items of item #"+itemId, e);
			throw new MFFoundationException("Unable to get dimension sub items of item #"+itemId);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}	
	/**
	 * Runs the given SQL text as a query with no bind parameters and returns one Object[] per row,
	 * with values from getObject. The list is empty when there are no rows. The text must be a
	 * statement that executeQuery accepts.
	 */
	@Override
	public List executeSQL(String sql,Connection conn) throws MFFoundationException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			log.info("StatisticsStore.executeSQL(String sql)开始执行。 sql="+sql);		
			
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();

			ResultSetMetaData rsData = rs.getMetaData();
			int count = rsData.getColumnCount();
			List result = new ArrayList();
			Object[] objs;
			while(rs.next()){
				// A fresh array per row keeps stored rows independent; with 3 columns, objs[0] to
				// objs[2] hold columns 1 to 3.
				objs = new Object[count];
				for(int i=0;i<count;i++){
					Object value = rs.getObject(i+1);
					objs[i] = value;
				}
				result.add(objs);
			}
			log.info("StatisticsStore.executeSQL(String sql)开始执行。 sql="+sql);
			return result;
		}catch(Exception e){
			log.error("StatisticsStore.executeSQL(String sql)执行异常。 sql="+sql);			
			e.printStackTrace();
			throw new MFFoundationException(e);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				
			}
		}
	}	
	
	/**
	 * Reads by ALIAS from the WF_STATS_DIAGRAM table, not the table used by getStatisticsDiagram.
	 * It fills only the basic fields, including the published flag, and loads no dimensions.
	 */
	@Override
	public StatisticsDiagram getDiagramByEnglishName(String englishName, Connection conn)  throws MFFoundationException{
		StatisticsDiagram result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			log.info("StatisticsStore.getModelByEnglishName(englishName)开始执行。"
							+ "englishName=" + englishName);
			StringBuffer sql = new StringBuffer();

			sql.append(" SELECT ID, ALIAS, NAME, DESCRIPTION, ISPUBLISHED,ISREFRESH,DURATION_TIME FROM "+this.getSchema()+"WF_STATS_DIAGRAM WHERE ALIAS=? ");
			
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, englishName);
			if (log.isDebugEnabled()) {
				log.debug(sql.toString());
			}

			rs = stmt.executeQuery();
			List models = new ArrayList();
			StatisticsDiagram model = null;
			while (rs.next()) {
				model = new StatisticsDiagram();

				String id = rs.getString(1);
				String alias = rs.getString(2);
				String name = rs.getString(3);
				String desc = rs.getString(4);
				int isPublished = rs.getInt(5);
				
				int isRefresh = rs.getInt(6);
				int durationTime = rs.getInt(7);
				
				model.setId(id);
				model.setAlias(alias);
				model.setName(name);
				model.setDescription(desc);
				model.setIsPublished(isPublished);
				model.setIsRefresh(isRefresh);
				model.setDurationTime(durationTime);
				
				models.add(model);
			}
			// With several matches, the first row in database order is returned, since the query
			// has no ORDER BY; with none, result stays null.
			if(models!=null && !models.isEmpty()){
				result = (StatisticsDiagram)models.get(0);
			}
			log.info("StatisticsStore.getModelByEnglishName(englishName)结束执行。");
		} catch (Exception e) {
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.error("StatisticsStore.getModelByEnglishName(englishName)"
							+ "调用出现异常。" + "englishName=" + englishName+" "+e.getStackTrace());
			throw new MFFoundationException(e);
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				
			}
		}
		return result;
	}

	
	/**
	 * Returns the measures linked to a diagram through the link table. A null or blank ID returns
	 * an empty list without querying.
	 */
	@Override
	public List getMeasuresOfDiagramId(String modelId, Connection conn) {
		PreparedStatement stmt =null;
		ResultSet rs = null;
		List<Measure> measures = new ArrayList<Measure>();
		try{
			log.info("StatisticsStore.getMeasuresOfDiagramId(modelId,conn)开始执行。"
					+"modelId=" + modelId );	
			if(modelId!=null && modelId.trim().length()>0){
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT mm.ID,NAME,mm.ENTITY_PRO_ID,mm.TABLE_NAME,mm.COMPUTE_WAY,mm.RESULT_COMPUTE_FORMULA,mm.RESULT_FORMAT,mm.RESULT_UNIT ");
				// The WHERE condition on mdm discards rows where the LEFT JOIN found no link, so
				// only measures attached to this diagram are returned.
				sql.append( " FROM " + this.getSchema()+ "MS_MEASURE mm LEFT JOIN "+ this.getSchema()+ " MS_DIAGRAM_MEASURE mdm on mdm.MEASURE_ID=mm.ID WHERE mdm.DIAGRAM_ID=? ");
		
				if (log.isDebugEnabled()) {
					log.debug(sql.toString());
				}
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, modelId);
				rs = stmt.executeQuery();
				Measure measure;
				int i=0;
				while (rs.next()) {
					measure = new Measure();
					i=0;
					measure.setId(rs.getString(++i));
					measure.setName(rs.getString(++i));
					measure.setEntityProId(rs.getString(++i));
					measure.setTableName(rs.getString(++i));
					measure.setComputeWay(rs.getInt(++i));
					measure.setResultComputeFormula(rs.getString(++i));
					measure.setResultFormat(rs.getString(++i));
					measure.setResultUnit(rs.getString(++i));
					measures.add(measure);
				}
			}
			return measures;			
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.error("StatisticsStore.getMeasuresOfDiagramId(modelId,conn)"
					+ "调用出现异常。" + "modelId=" + modelId+e.getStackTrace());
			throw new MFFoundationException(e);
		}finally{
			try{
				if(stmt!=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
			}catch(Exception e){
				
			}
		}
	}

	
	/**
	 * Works in two phases. First it collects the UUIDs of the entities behind the diagram's
	 * measures and dimension items, then it loads every property of those entities whose M_TYPE is
	 * '1'. The result is an empty list when the ID is blank or no entity UUID is found.
	 */
	@Override
	public List getVariableOfDiagramId(String modelId, Connection conn) {
		PreparedStatement stmt =null;
		ResultSet rs = null;		
		List<Variable> variables = new ArrayList<Variable>();
		try{
			log.info("StatisticsStore.getMeasuresOfDiagramId(modelId,conn)开始执行。"
					+"modelId=" + modelId );	
			
			// Used as a set: key and value are the same UUID, so an entity reached through several
			// measures or items is bound only once.
			Map<String ,String> entityMap = new HashMap<String, String>();
			
			if(modelId!=null && modelId.trim().length()>0){
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT MEP.M_ENTITY_UUID,MEP2.M_ENTITY_UUID ");
				sql.append(" FROM "+this.getSchema()+"MS_STATISTICS_DIAGRAM MSD LEFT JOIN "+this.getSchema()+"MS_DIAGRAM_MEASURE MDM ON MDM.DIAGRAM_ID = MSD.ID");
				sql.append(" LEFT JOIN "+this.getSchema()+"MS_MEASURE MM ON   MM.ID=MDM.MEASURE_ID");
				sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY ME ON   ME.M_TABLE_NAME=MM.TABLE_NAME");
				sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY_PROPERTY MEP ON MEP.M_MID=MM.ENTITY_PRO_ID  AND MEP.M_ENTITY_UUID=ME.M_UUID");
		
				// Joining dimensions and items onto the measure rows produces one row per
				// measure-item combination, which is why the UUIDs are deduplicated rather than
				// listed.
				sql.append(" LEFT JOIN "+this.getSchema()+"MS_DIMENSION MD ON MD.DIAGRAM_ID=MSD.ID LEFT JOIN "+this.getSchema()+"MS_DIMENSION_ITEM MDI ON MDI.DIMENSION_ID=MD.ID");
				sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY ME2 ON   ME2.M_TABLE_NAME=MDI.TABLE_NAME");
				sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY_PROPERTY MEP2 ON MEP2.M_MID=MDI.ENTITY_PRO_ID  AND MEP2.M_ENTITY_UUID=ME2.M_UUID");
				
				sql.append("  WHERE MDM.DIAGRAM_ID=?");
				log.debug(sql.toString());
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, modelId);
				rs = stmt.executeQuery();
				int i=0;
				String entity;
				Variable v;
				while (rs.next()) {
					v = new  Variable();
					
					entity = rs.getString(1);	
					// Each LEFT JOIN can leave a column null when no entity or property matches,
					// so only values that pass CommonUtil.isNullOrEmpty are kept. For example,
					// rows (E1,E2) and (E1,null) give {E1,E2}.
					if(!CommonUtil.isNullOrEmpty(entity)){
						entityMap.put(entity, entity);
					}
					entity = rs.getString(2);	
					if(!CommonUtil.isNullOrEmpty(entity)){
						entityMap.put(entity, entity);
					}
				}
				StringBuffer paramSql = new StringBuffer();
				if(entityMap!=null && entityMap.size()>0){
					// one bind placeholder per collected entity uuid
					for(String key:entityMap.keySet()){
						if(paramSql.length()>0) paramSql.append(",");
						paramSql.append("?");
					}

					// The buffer is reused for the second query. The first result set and
					// statement are closed before stmt and rs are reassigned, so the finally block
					// closes the second pair.
					sql.setLength(0);
					// Columns are read by position, so the ninth column, M_OPTIONS, goes to
					// dataCode whatever alias it carries.
					sql.append("SELECT MEP.M_UUID,MEP.M_NAME,MEP.M_MID,MEP.M_COL_NAME,MEP.M_TYPE,MEP.M_UI_TYPE,ME.M_TABLE_NAME,ME.M_ID,MEP.M_OPTIONS ENTITY_ID ");
					sql.append(" FROM "+this.getSchema()+"MF_TMPL_ENTITY ME ");
					sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY_PROPERTY MEP ON MEP.M_ENTITY_UUID=ME.M_UUID WHERE ME.M_UUID IN (");
					sql.append(paramSql.toString()).append(") AND  ME.M_TYPE='1'");
					rs.close();
					stmt.close();
					stmt = conn.prepareStatement(sql.toString());
					int paramIndex = 0;
					// Both loops walk the same unchanged key set, so the number of bound values
					// equals the number of placeholders. For example, {E1,E2} binds positions 1
					// and 2 for "?,?".
					for(String key:entityMap.keySet()){
						stmt.setString(++paramIndex, key);
					}
					rs = stmt.executeQuery();
		
					Variable variable;
					while (rs.next()) {
						variable = new Variable();
						i=0;
						variable.setId(rs.getString(++i));
						variable.setName(rs.getString(++i));
						variable.setProperty(rs.getString(++i));
						variable.setColName(rs.getString(++i));
						variable.setType(rs.getInt(++i));
						variable.setUiType(rs.getInt(++i));
						variable.setTableName(rs.getString(++i));
						variable.setEntityId(rs.getString(++i));
						variable.setDataCode(rs.getString(++i));					
						variables.add(variable);
					}
				}
			}
			return variables;			
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.error("StatisticsStore.getVariableOfDiagramId( modelId,  conn)"
					+ "调用出现异常。" + "modelId=" + modelId+e.getStackTrace()
					);
			throw new MFFoundationException(e);
		}finally{
			try{
				// Close failures are swallowed so that they never replace the returned list or the
				// exception already being thrown.
				if(stmt!=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Single-query variant of the second phase above. It selects the properties of type '1'
	 * entities by their table name instead of by UUID and uses the same positional column mapping.
	 * A null or blank table name returns an empty list.
	 */
	@Override
	public List getVariableOfMainTable(String mainTable, Connection conn) {
		PreparedStatement stmt =null;
		ResultSet rs = null;		
		List<Variable> variables = new ArrayList<Variable>();
		try{
			log.info("StatisticsStore.getVariableOfMainTable(mainTable,conn)开始执行。"
					+"mainTable=" + mainTable );	
			
			Map<String ,String> entityMap = new HashMap<String, String>();
			
			if(mainTable!=null && mainTable.trim().length()>0){
				StringBuffer sql = new StringBuffer();

				sql.append("SELECT MEP.M_UUID,MEP.M_NAME,MEP.M_MID,MEP.M_COL_NAME,MEP.M_TYPE,MEP.M_UI_TYPE,ME.M_TABLE_NAME,ME.M_ID,MEP.M_OPTIONS ENTITY_ID ");
				sql.append(" FROM "+this.getSchema()+"MF_TMPL_ENTITY ME ");
				// Because of the LEFT JOIN, an entity with no properties still yields one row
				// whose property columns are null, producing a Variable with null ID and name and
				// 0 type.
				sql.append(" LEFT JOIN "+this.getSchema()+"MF_TMPL_ENTITY_PROPERTY MEP ON MEP.M_ENTITY_UUID=ME.M_UUID WHERE ME.M_TABLE_NAME =? AND  ME.M_TYPE='1'");
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, mainTable);
				rs = stmt.executeQuery();
	
				Variable variable;
				int i=0;
				while (rs.next()) {
					variable = new Variable();
					i=0;
					variable.setId(rs.getString(++i));
					variable.setName(rs.getString(++i));
					variable.setProperty(rs.getString(++i));
					variable.setColName(rs.getString(++i));
					variable.setType(rs.getInt(++i));
					variable.setUiType(rs.getInt(++i));
					variable.setTableName(rs.getString(++i));
					variable.setEntityId(rs.getString(++i));
					variable.setDataCode(rs.getString(++i));					
					variables.add(variable);
				}				
			}
			return variables;			
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.error("StatisticsStore.getVariableOfMainTable( mainTable,  conn)"
					+ "调用出现异常。" + "mainTable=" + mainTable+e.getStackTrace()
					);
			throw new MFFoundationException(e);
		}finally{
			try{
				if(stmt!=null){
					stmt.close();
				}
				if(rs!=null){
					rs.close();
				}
			}catch(Exception e){
				
			}
		}
	}
}

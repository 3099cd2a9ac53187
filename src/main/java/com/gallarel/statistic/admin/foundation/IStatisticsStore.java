package com.gallarel.statistic.admin.foundation;

import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.Variable;

import java.sql.Connection;
import java.util.List;

public interface IStatisticsStore {
	/**
	 * 获取统计模型对象
	 * @param mBizId
	 * @param con
	 * @return
	 */
	public StatisticsDiagram getStatisticsDiagram(String mBizId,Connection con);
	
	/**
	 * 获取统计图
	 * @param englishName
	 * @param con
	 * @return
	 */
	public StatisticsDiagram getDiagramByEnglishName ( String englishName,Connection con );
	
	/**
	 * 根据统计图ID查询维度list
	 * @param diagramId
	 * @param con
	 * @return
	 */
	public List<Variable> getVariableOfDiagramId(String diagramId, Connection con);
	
	/**
	 * 根据统计图ID查询度量list
	 * @param diagramId
	 * @param con
	 * @return
	 */
	public List<Measure> getMeasuresOfDiagramId(String diagramId, Connection con);
	
	/**
	 * 执行sql语句
	 * @param sql
	 * @param con
	 * @return
	 */
	public List executeSQL(String sql, Connection con);
	
	public List<Variable> getVariableOfMainTable(String tableName, Connection con);
	
}

/*
 * Declares how a statistics diagram is loaded and its result computed for a time section, and how
 * the variables tied to a diagram or to its main table are listed.
 */
package com.gallarel.statistic.admin.service;

import com.gallarel.api.MFException;
import com.gallarel.statistic.admin.StatisticsResultModel;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.Variable;

import java.util.List;

public interface StatisticsManager {
    
    public StatisticsDiagram getStatisticsDiagram(String diagramId) throws MFException;

    public StatisticsResultModel calculateStatisticsDiagramResult(String diagramId, int timeSection) throws MFException;

    List<Variable> getVariableListOfDiagramId(String diagramId);

    List<Variable> getVariableOfMainTable(String diagramId);
}

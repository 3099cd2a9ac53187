/* Stand-in for the workflow engine (not in this repository): StatisticsManager, written from its callers. */
package com.gallarel.engine.statistics.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.statistics.model.Expression;
import com.gallarel.engine.statistics.model.StatisticsDiagram;
import java.util.LinkedHashSet;
import java.util.Map;

public interface StatisticsManager {
	StatisticsDiagram getStatisticsDiagram(String diagramId) throws MFException;
	Map calculateStatisticsDiagramResult(MFUser user, String diagramId, int dimensionIndex, LinkedHashSet<Expression> conditions) throws MFException;
}

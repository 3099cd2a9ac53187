/* Stand-in for the workflow engine (not in this repository): StatisticsManagerImpl, the bean "matrixStatistic"
   that the diagram component (DiagramRender) looks up, written from its callers. It reads a diagram that the
   statistics console designed (MS_STATISTICS_DIAGRAM, MS_DIMENSION*, MS_MEASURE through the statistics module's
   store) and counts the rows of the diagram's main table, grouped by the items of one dimension. */
package com.gallarel.engine.statistics.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.statistics.StatisticsResultModel;
import com.gallarel.engine.statistics.StatisticsVars;
import com.gallarel.engine.statistics.foundation.AbstractStatisticsStore;
import com.gallarel.engine.statistics.model.Dimension;
import com.gallarel.engine.statistics.model.DimensionItem;
import com.gallarel.engine.statistics.model.Expression;
import com.gallarel.engine.statistics.model.StatisticsDiagram;
import com.gallarel.engine.statistics.model.StatisticsIndicator;
import com.gallarel.engine.statistics.model.Variable;
import com.gallarel.engine.statistics.sql.AbstractSQLFunction;
import com.gallarel.engine.statistics.sql.SQLFunction;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.util.StatisticsHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("matrixStatistic")
public class StatisticsManagerImpl implements StatisticsManager {
	private final AbstractStatisticsStore store = new AbstractStatisticsStore();
	private final SQLFunction sql = new AbstractSQLFunction() {
	};

	public StatisticsDiagram getStatisticsDiagram(String diagramId) throws MFException {
		Connection conn = JdbcSupport.open();
		try {
			com.gallarel.statistic.admin.model.StatisticsDiagram sm = diagram(diagramId, conn);
			StatisticsDiagram d = new StatisticsDiagram();
			d.setId(sm.getId());
			d.setName(sm.getName());
			StatisticsIndicator indicator = new StatisticsIndicator();
			Measure m = measure(diagramId, conn);
			if (m != null) {
				indicator.setId(m.getId());
				indicator.setName(m.getName());
			}
			List variables = new ArrayList();
			for (Iterator it = variables(sm, conn).iterator(); it.hasNext();) {
				variables.add(toVariable((com.gallarel.statistic.admin.model.Variable) it.next()));
			}
			indicator.setVariables(variables);
			String dynamic = sm.getDynamicCondititonId();
			indicator.setDynamicCondition(dynamic == null || dynamic.trim().length() == 0 ? new ArrayList() : Collections.singletonList(dynamic));
			d.setIndicator(indicator);
			List dimensions = new ArrayList();
			if (sm.getDimensions() != null) {
				for (Iterator it = sm.getDimensions().iterator(); it.hasNext();) {
					dimensions.add(toDimension((com.gallarel.statistic.admin.model.Dimension) it.next()));
				}
			}
			d.setDimensions(dimensions);
			return d;
		} finally {
			JdbcSupport.close(conn);
		}
	}

	/**
	 * The measure of the diagram's first measure over its main table, per value of the dimension's items: keys are
	 * the item values (joined by " "), each with one result named after the measure.
	 */
	public Map calculateStatisticsDiagramResult(MFUser user, String diagramId, int dimensionIndex, LinkedHashSet<Expression> conditions)
			throws MFException {
		Connection conn = JdbcSupport.open();
		try {
			com.gallarel.statistic.admin.model.StatisticsDiagram sm = diagram(diagramId, conn);
			List variables = variables(sm, conn);
			Map<String, com.gallarel.statistic.admin.model.Variable> byProperty = new LinkedHashMap<String, com.gallarel.statistic.admin.model.Variable>();
			for (Iterator it = variables.iterator(); it.hasNext();) {
				com.gallarel.statistic.admin.model.Variable v = (com.gallarel.statistic.admin.model.Variable) it.next();
				byProperty.put(v.getProperty(), v);
			}
			com.gallarel.statistic.admin.model.Dimension dimension = null;
			Iterator dims = sm.getDimensions() == null ? Collections.emptyList().iterator() : sm.getDimensions().iterator();
			for (int i = 0; dims.hasNext(); i++) {
				Object d = dims.next();
				if (i == dimensionIndex) {
					dimension = (com.gallarel.statistic.admin.model.Dimension) d;
				}
			}
			Measure m = measure(diagramId, conn);
			if (dimension == null || m == null) {
				throw new MFException(601, "diagram " + diagramId + " has no dimension " + dimensionIndex + " or no measure");
			}
			List<String> groups = new ArrayList<String>();
			if (dimension.getDimensionItems() != null) {
				for (Iterator it = dimension.getDimensionItems().iterator(); it.hasNext();) {
					String g = group((com.gallarel.statistic.admin.model.DimensionItem) it.next(), byProperty, variables);
					if (g != null) {
						groups.add(g);
					}
				}
			}
			com.gallarel.statistic.admin.model.Variable mv = byProperty.get(m.getEntityProId());
			String column = mv == null ? "*" : mv.getColName();
			int way = m.getComputeWay() == null ? 1 : m.getComputeWay().intValue();
			String value = way == 2 ? sql.sum(column) : way == 4 ? sql.average(column) : way == 5 ? sql.max(column) : way == 6 ? sql.min(column)
					: sql.count(column);
			StringBuilder q = new StringBuilder("SELECT ");
			for (int i = 0; i < groups.size(); i++) {
				q.append(groups.get(i)).append(" G").append(i).append(", ");
			}
			q.append(value).append(" V FROM ").append(sm.getMainTable()).append(" WHERE 1=1");
			String fixed = StatisticsHelper.getInstance().convertSqlStr(sm.getExpressionsId(), variables);
			if (fixed != null && fixed.trim().length() > 0) {
				q.append(" AND (").append(fixed).append(")");
			}
			List<Object> params = new ArrayList<Object>();
			q.append(conditions(conditions, variables, params));
			if (!groups.isEmpty()) {
				q.append(" GROUP BY ");
				for (int i = 0; i < groups.size(); i++) {
					q.append(i == 0 ? "" : ", ").append(groups.get(i));
				}
			}
			Map<String, List> result = new LinkedHashMap<String, List>();
			for (Map<String, Object> row : JdbcSupport.query(conn, q.toString(), params.toArray())) {
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < groups.size(); i++) {
					Object g = row.get("G" + i);
					key.append(i == 0 ? "" : " ").append(g == null ? "" : g);
				}
				StatisticsResultModel r = new StatisticsResultModel();
				r.setName(m.getName());
				Object v = row.get("V");
				r.setResult(v == null ? "0" : v.toString());
				List list = result.get(key.toString());
				if (list == null) {
					result.put(key.toString(), list = new ArrayList());
				}
				list.add(r);
			}
			return result;
		} finally {
			JdbcSupport.close(conn);
		}
	}

	private com.gallarel.statistic.admin.model.StatisticsDiagram diagram(String diagramId, Connection conn) throws MFException {
		com.gallarel.statistic.admin.model.StatisticsDiagram sm = store.getStatisticsDiagram(diagramId, conn);
		if (sm == null) {
			throw new MFFoundationException("statistics diagram does not exist: " + diagramId);
		}
		return sm;
	}

	private Measure measure(String diagramId, Connection conn) {
		List measures = store.getMeasuresOfDiagramId(diagramId, conn);
		return measures == null || measures.isEmpty() ? null : (Measure) measures.get(0);
	}

	/** The diagram's variables with those of its main table. */
	private List variables(com.gallarel.statistic.admin.model.StatisticsDiagram sm, Connection conn) {
		List variables = new ArrayList();
		List own = store.getVariableOfDiagramId(sm.getId(), conn);
		if (own != null) {
			variables.addAll(own);
		}
		List main = sm.getMainTable() == null ? null : store.getVariableOfMainTable(sm.getMainTable(), conn);
		if (main != null) {
			variables.addAll(main);
		}
		return variables;
	}

	/** The column of an item set up by value; for an item of ranges, a CASE naming the subitem whose condition holds. */
	private String group(com.gallarel.statistic.admin.model.DimensionItem item, Map<String, com.gallarel.statistic.admin.model.Variable> byProperty,
			List variables) {
		if (item.getSetupMode() != null && item.getSetupMode().intValue() == 1 || item.getDimensionSubitems() == null
				|| item.getDimensionSubitems().isEmpty()) {
			com.gallarel.statistic.admin.model.Variable v = byProperty.get(item.getEntityProId());
			return v == null ? null : v.getColName();
		}
		List<String> when = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (Iterator it = item.getDimensionSubitems().iterator(); it.hasNext();) {
			DimensionSubitem s = (DimensionSubitem) it.next();
			when.add(StatisticsHelper.getInstance().convertSqlStr(s.getSubitemConditionId(), variables));
			names.add(s.getName() == null ? "" : s.getName().replace("'", "''"));
		}
		return sql.sqlcase(when, names);
	}

	/** The conditions of the request, on the columns of the variables that they name; values are parameters. */
	private String conditions(LinkedHashSet<Expression> conditions, List variables, List<Object> params) {
		StringBuilder where = new StringBuilder();
		if (conditions == null) {
			return "";
		}
		for (Expression e : conditions) {
			if (e == null) {
				continue;
			}
			String column = null;
			for (Iterator it = variables.iterator(); it.hasNext() && column == null;) {
				com.gallarel.statistic.admin.model.Variable v = (com.gallarel.statistic.admin.model.Variable) it.next();
				if (v.getProperty() != null && v.getProperty().equals(e.getVariableEnglishName())) {
					column = v.getColName();
				}
			}
			String op = StatisticsVars.operator.get(e.getOperator());
			if (column == null || op == null) {
				continue;
			}
			where.append(where.length() == 0 || e.getLogicSymbol() != StatisticsVars.logic_symbol_or ? " AND " : " OR ").append(column).append(' ')
					.append(op);
			if (e.getOperator() != StatisticsVars.operator_null && e.getOperator() != StatisticsVars.operator_notnull) {
				where.append(" ?");
				params.add(e.getValue());
			}
		}
		return where.toString();
	}

	private static Variable toVariable(com.gallarel.statistic.admin.model.Variable a) {
		Variable v = new Variable();
		v.setId(a.getId());
		v.setName(a.getName());
		v.setEnglishName(a.getProperty());
		v.setProperty(a.getProperty());
		v.setType(a.getType());
		v.setUiType(a.getUiType() == null ? 0 : a.getUiType().intValue());
		v.setColName(a.getColName());
		v.setTableName(a.getTableName());
		v.setEntityId(a.getEntityId());
		v.setDataCode(a.getDataCode());
		return v;
	}

	private static Dimension toDimension(com.gallarel.statistic.admin.model.Dimension a) {
		Dimension d = new Dimension();
		d.setId(a.getId());
		d.setName(a.getName());
		d.setDescription(a.getDescription());
		d.setDiagramId(a.getDiagramId());
		d.setIsRestrainCondition(a.getIsRestrainCondition() == null ? 0 : a.getIsRestrainCondition().intValue());
		LinkedHashSet items = new LinkedHashSet();
		if (a.getDimensionItems() != null) {
			for (Iterator it = a.getDimensionItems().iterator(); it.hasNext();) {
				com.gallarel.statistic.admin.model.DimensionItem ai = (com.gallarel.statistic.admin.model.DimensionItem) it.next();
				DimensionItem i = new DimensionItem();
				i.setId(ai.getId());
				i.setName(ai.getName());
				items.add(i);
			}
		}
		d.setDimensionItems(items);
		return d;
	}
}

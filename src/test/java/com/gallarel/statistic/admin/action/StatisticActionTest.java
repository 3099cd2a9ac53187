/*
 * Checks the statistics console through the running program. One form is created and published for
 * the whole class. Each test then builds a statistic model of that form, with dimension items and
 * a sub-item, and checks the tables after saving conditions or deleting the model. RUN goes into
 * every name, and the helpers read ids back from the tables by those names.
 */
package com.gallarel.statistic.admin.action;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The statistics console's models (StatisticAction, as the running program joins it): the conditions they store on
 * the record's system fields, and their deletion with their dimension's items and sub-items.
 */
public class StatisticActionTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * A condition on the record's last-modified system field, in the console's bracket notation.
	 * The tests expect it to be stored with the field name lastModifyDate.
	 */
	private static final String LAST_MODIFIED = "{[主表]记录最后修改时间} > '2020-01-01'";
	/** The code of a published form of this run. */
	private static String form;

	@BeforeClass
	public static void publishedForm() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule("sa" + RUN, "");
		form = "sa" + RUN + "f";
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form
				+ "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + form + "&name=" + form);
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid="
				+ value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'") + "&state=1");
	}

	/** A new model of the form, whose dimension has a sub-item in the first of its items: the ids of model and sub-item. */
	private static String[] model(String name, int items) throws Exception {
		RunningProgram.request("/statistic/statistic_createStatisticModel.action", "templateId=" + name + "&formId=" + form
				+ "&type=1&description=d&name=" + name);
		// Diagram and dimension ids are read back by name, and value returns the first row, so
		// names must be unique to the run.
		String diagram = value("select ID from MS_STATISTICS_DIAGRAM where NAME = '" + name + "'");
		String dimension = value("select ID from MS_DIMENSION where DIAGRAM_ID = '" + diagram + "'");
		String first = null;
		for (int i = 0; i < items; i++) {
			String item = UUID.randomUUID().toString();
			RunningProgram.request("/statistic/statistic_createOrUpdateDimensionItem.action", "type=add&setupMode=2&isStatisticsItem=1"
					+ "&entityProType=1&entityProId=title&tableName=T&name=" + name + "i" + i + "&id=" + item + "&dimensionId=" + dimension);
			// Only the first item's id is kept, so the sub-item always goes into item 0.
			first = first == null ? item : first;
		}
		String subitem = UUID.randomUUID().toString();
		RunningProgram.request("/statistic/statistic_saveOrUpdateDimensionSubitem.action", "type=add&description=&name=" + name + "s&id="
				+ subitem + "&dimensionItemId=" + first);
		// Index 0 is the diagram id and index 1 the sub-item id.
		return new String[] { diagram, subitem };
	}

	private static String count(String sql, String diagram) throws Exception {
		// The table expression must alias the dimension table as d, because the filter uses
		// d.DIAGRAM_ID.
		return value("select count(*) from " + sql + " where d.DIAGRAM_ID = '" + diagram + "'");
	}

	@Test
	public void conditionsOnTheLastModifyDateAreStoredAsThatField() throws Exception {
		String[] model = model("sac" + RUN, 1);
		RunningProgram.request("/statistic/statistic_saveSubitemCondition.action", "type=edit&subitemCondition=c&selectSubitemId="
				+ model[1] + "&formId=" + form + "&subitemConditionId=" + URLEncoder.encode(LAST_MODIFIED, "UTF-8"));
		// The bracketed field must come back stored as the field name, with the operator and date
		// unchanged.
		assertEquals("lastModifyDate > '2020-01-01'", value("select SUBITEM_CONDITION_ID from MS_DIMENSION_SUBITEM where ID = '" + model[1] + "'"));
		RunningProgram.request("/statistic/statistic_saveStatisticDiagram.action", "diagramId=" + model[0] + "&formId=" + form
				+ "&name=sac" + RUN + "&alias=a&description=d&type=2&colorStyle=1&isEnable=1&measureIds=&expressions=e&expressionsId="
				+ URLEncoder.encode(LAST_MODIFIED, "UTF-8") + "&dynamicCondititon=v&dynamicCondititonId="
				+ URLEncoder.encode("{[主表]记录最后修改时间},", "UTF-8"));
		assertEquals("lastModifyDate > '2020-01-01'", value("select EXPRESSIONS_ID from MS_STATISTICS_DIAGRAM where ID = '" + model[0] + "'"));
		// The trailing comma of the dynamic condition is kept, so the field followed by a comma is
		// stored as "lastModifyDate,".
		assertEquals("lastModifyDate,", value("select DYNAMIC_CONDITITON_ID from MS_STATISTICS_DIAGRAM where ID = '" + model[0] + "'"));
	}

	@Test
	public void aModelIsDeletedWithTheItemsOfItsDimensionAndTheirSubItems() throws Exception {
		// Two items are created, so the deletion has to reach more than one item.
		String diagram = model("sad" + RUN, 2)[0];
		assertEquals("true", RunningProgram.request("/statistic/statistic_deleteStatistic.action?diagramId=" + diagram, null));
		assertEquals("0", count("MS_DIMENSION d", diagram));
		assertEquals("0", count("MS_DIMENSION_ITEM i join MS_DIMENSION d on i.DIMENSION_ID = d.ID", diagram));
		// Sub-items are counted by name because their items are gone too, and a join on them would
		// find nothing to count.
		assertEquals("0", value("select count(*) from MS_DIMENSION_SUBITEM where NAME = 'sad" + RUN + "s'"));
	}
}

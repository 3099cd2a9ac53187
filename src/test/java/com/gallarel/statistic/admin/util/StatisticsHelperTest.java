/*
 * Builds a one-series result model by hand and checks the text that
 * StatisticsHelper.convertReslut2Json writes for it. A horizontal bar chart gets a value x axis
 * and the categories on the y axis, a pie chart gets no axis at all, and null gives an empty
 * string. The checks look for literal fragments, so spacing and key order inside those fragments
 * matter.
 */
package com.gallarel.statistic.admin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.statistic.admin.StatisticsResultModel;
import com.gallarel.statistic.admin.echarts.Legend;
import com.gallarel.statistic.admin.echarts.Series;
import com.gallarel.statistic.admin.echarts.SeriesData;
import com.gallarel.statistic.admin.echarts.XAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The chart options that a computed statistics result is written as. */
public class StatisticsHelperTest {

	/**
	 * Both the chart type value and the series type text come from the same enum constant. The
	 * model has one legend entry, two categories ("north" and "south") and one data point, "north"
	 * with the string value "3".
	 */
	private StatisticsResultModel result(DiagramEnum.CHARTTYPE.CHART_TYPE type) {
		StatisticsResultModel model = new StatisticsResultModel();
		model.setChartType(type.getValue());
		model.setTooltipUnit("");
		Legend legend = new Legend();
		legend.setData(Arrays.asList("amount"));
		model.setLegend(legend);
		XAxis axis = new XAxis();
		axis.setData(Arrays.asList("north", "south"));
		model.setxAxis(Arrays.asList(axis));
		Series series = new Series();
		series.setType(type.getText());
		series.setName("amount");
		List data = new ArrayList();
		SeriesData d = new SeriesData();
		d.setName("north");
		d.setValue("3");
		data.add(d);
		series.setData(data);
		model.setSeries(Arrays.asList(series));
		return model;
	}

	@Test
	public void horizontalBarPutsCategoriesOnTheYAxis() {
		String json = StatisticsHelper.getInstance().convertReslut2Json(result(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_BAR_HORIZONTAL));
		// The fragment includes the exact spacing of "type : 'value'", so any whitespace change in
		// the helper's output breaks this check; passing json as the message prints the whole
		// output on failure.
		assertTrue(json, json.contains("xAxis: [{type : 'value'}],yAxis:[{\"data\":[\"north\",\"south\"]}]"));
		assertTrue(json, json.contains("legend:{\"data\":[\"amount\"]}"));
		assertTrue(json, json.contains("\"value\":\"3\""));
	}

	@Test
	public void pieHasNoAxes() {
		String json = StatisticsHelper.getInstance().convertReslut2Json(result(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_PIE));
		// "Axis" matches both "xAxis" and "yAxis", so this one check rules out either axis.
		assertFalse(json, json.contains("Axis"));
		assertEquals("", StatisticsHelper.getInstance().convertReslut2Json(null));
	}
}

/*
 * Carries the outcome of one statistics diagram computation as a plain mutable bean: chart
 * settings and ECharts-style option parts alongside the table columns and a rows string. Callers
 * fill it through setters, which store the given list objects directly without copying or checking
 * them, so the getters return those same lists.
 */
package com.gallarel.statistic.admin;

import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.statistic.admin.echarts.Indicator;
import com.gallarel.statistic.admin.echarts.Legend;
import com.gallarel.statistic.admin.echarts.Series;
import com.gallarel.statistic.admin.echarts.XAxis;
import java.util.List;

/**
 * Result of computing a statistics diagram: chart options (legend, series, axes, indicators) and the table form (columns and rows as JSON).
 */
public class StatisticsResultModel {

    private Integer chartType;
    private Integer colorStyle;
    /**
     * A primitive int, so an unset total reads as 0, while the Integer fields chartType and
     * colorStyle read as null until set.
     */
    private int total;
    private Legend legend;
    private List<Series> series;
    private List<XAxis> xAxis;
    private List<Indicator> indicator;
    private List<DataCell> columns;
    /**
     * Rows are held as one string rather than as objects, unlike the typed DataCell columns above,
     * so its format is fixed by whoever builds it.
     */
    private String rowsStr;
    private String tooltipUnit;

    public Integer getChartType() {
        return chartType;
    }

    public void setChartType(Integer chartType) {
        this.chartType = chartType;
    }

    public Integer getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(Integer colorStyle) {
        this.colorStyle = colorStyle;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    /**
     * The lowercase x keeps the bean property name xAxis under JavaBeans rules; a getter named
     * getXAxis would expose it as XAxis, since two leading capitals are not decapitalized.
     */
    public List<XAxis> getxAxis() {
        return xAxis;
    }

    public void setxAxis(List<XAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public List<Indicator> getIndicator() {
        return indicator;
    }

    public void setIndicator(List<Indicator> indicator) {
        this.indicator = indicator;
    }

    public List<DataCell> getColumns() {
        return columns;
    }

    public void setColumns(List<DataCell> columns) {
        this.columns = columns;
    }

    public String getRowsStr() {
        return rowsStr;
    }

    public void setRowsStr(String rowsStr) {
        this.rowsStr = rowsStr;
    }

    public String getTooltipUnit() {
        return tooltipUnit;
    }

    public void setTooltipUnit(String tooltipUnit) {
        this.tooltipUnit = tooltipUnit;
    }

}

/*
 * Pairs a display name with its value, both held as strings, so a numeric value must already be
 * text when it is set.
 */
package com.gallarel.statistic.admin.echarts;

/**
 * One named value of a chart series.
 */
public class SeriesData {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

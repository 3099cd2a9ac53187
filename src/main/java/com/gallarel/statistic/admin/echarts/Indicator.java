package com.gallarel.statistic.admin.echarts;

/**
 * Radar chart indicator, written to the chart options as JSON.
 */
public class Indicator {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

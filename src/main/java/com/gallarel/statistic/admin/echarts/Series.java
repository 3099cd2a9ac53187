package com.gallarel.statistic.admin.echarts;

import java.util.List;

/**
 * Chart series: chart type, name and data (SeriesData, RadarData or scatter points), written to the chart options as JSON.
 */
public class Series {

    private String type;
    private String name;
    private List data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

}

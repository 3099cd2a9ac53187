package com.gallarel.statistic.admin.echarts;

import java.util.List;

/**
 * Chart legend: the measure names, written to the chart options as JSON.
 */
public class Legend {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

}

package com.gallarel.statistic.admin.echarts;

import java.util.List;

/**
 * Chart category axis: the dimension keys, written to the chart options as JSON.
 */
public class XAxis {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

}

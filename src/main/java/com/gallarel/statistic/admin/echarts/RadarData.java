package com.gallarel.statistic.admin.echarts;

import java.util.List;

/**
 * One measure of a radar chart: its name and the values per dimension key.
 */
public class RadarData {

    private String name;
    private List value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getValue() {
        return value;
    }

    public void setValue(List value) {
        this.value = value;
    }

}

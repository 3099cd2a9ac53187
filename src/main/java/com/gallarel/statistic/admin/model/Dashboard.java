package com.gallarel.statistic.admin.model;

/**
 * A dashboard, the statistics model of type 2 of a template (StatisticsType.mBizId names it); StatisticDao
 * reads its name by HQL.
 */
public class Dashboard {

    private String id;
    private String name;    // 仪表盘名称
}

/* Stand-in for the workflow engine (not in this repository): StatisticsVars, written from its callers. */
package com.gallarel.engine.statistics;

/** The statistics constants, as the statistics module defines them. */
public abstract class StatisticsVars extends com.gallarel.statistic.admin.StatisticsVars {
}

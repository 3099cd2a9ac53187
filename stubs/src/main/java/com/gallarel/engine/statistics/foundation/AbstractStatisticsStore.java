/* Stand-in for the workflow engine (not in this repository): AbstractStatisticsStore, written from its callers. */
package com.gallarel.engine.statistics.foundation;

/** The statistics module's store. */
public class AbstractStatisticsStore extends com.gallarel.statistic.admin.foundation.AbstractStatisticsStore implements IStatisticsStore {
}

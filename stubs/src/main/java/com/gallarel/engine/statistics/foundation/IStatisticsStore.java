/* Stand-in for the workflow engine (not in this repository): IStatisticsStore, written from its callers. */
package com.gallarel.engine.statistics.foundation;

/** The statistics module's store. */
public interface IStatisticsStore extends com.gallarel.statistic.admin.foundation.IStatisticsStore {
}

/*
 * Declares the admin operations for statistics: listing and creating statistic models and
 * diagrams; reading, validating, saving, ordering and deleting measures, dimensions, dimension
 * items and subitems; and looking up entity properties and table names. The interface fixes only
 * the signatures, and implementations decide what its many String results mean.
 */
package com.gallarel.statistic.admin.service;

import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.StatisticsType;

import java.util.List;

public interface StatisticService {

    public List<StatisticsType> getStatisicList(String templateId);

    public String getStatisticName(String mBizId, int type);

    public String validataStatisticModel(String name);

    public String createStatisticModel(String alias, String name, int type, String templateId, String description,
                                       String formId);

    public String createDimension(String temId);

    public String deleteStatistic(String temId);

    public StatisticsDiagram getDiagramModel(String dataId);

    public List<StatisticsDiagram> getDiagramByTemId(String templateId);

    public String updateDiagiam(StatisticsDiagram diagramModel);

    /**
     * From here on each method is marked public abstract, which Java already implies for an
     * interface method without a body, so removing these modifiers leaves the contract unchanged.
     */
    public abstract void saveMeasureDiagram(String measureIds, String diagramId);

    public abstract List<Measure> getMeasureByDiagramId(String diagramId);

    public abstract List<Measure> getMeasureList(String filter, String formId);

    /**
     * Only the object and the String type argument are passed, so the implementation must choose
     * between saving and updating from these two values.
     */
    public abstract void saveOrUpdateMeasure(Measure measure, String type);

    public abstract String validataMeasureName(String name, String id, String formId);

    public abstract String getTableNameByMid(String formId);

    public abstract Measure queryMeasure(String id);

    public abstract String validataMeasureUse(String ids);

    public abstract void deleteMeasure(String ids);

    public abstract EntityProperty getEntityProById(String id);

    public abstract String getTableName(String entity);

    public abstract List<EntityProperty> getEntityProIdList(String formId, String filter);

    public abstract List<Dimension> getDimensionList(String filter, String formId);

    public abstract Dimension queryDimension(String id);

    public abstract String validataDimensionName(String name, String id);

    public abstract String saveOrUpdateDimension(Dimension dimension, String type);

    public abstract void deleteDimension(String ids);

    /**
     * The signature does not say whether the returned items have their dimensionSubitems set
     * filled; check the implementation before relying on it.
     */
    public abstract List<DimensionItem> getDimensionItemList(String dimensionId);

    public abstract DimensionItem queryDimensionItem(String id);

    public abstract String validataDimensionItemName(String name, String id, String dimensionId);

    public abstract String saveOrUpdateDimensionItem(DimensionItem dimensionItem, String type);

    public abstract String updateDimensionItemIndex(String dimensionItemIds);

    public abstract void deleteDimensionItem(String ids);

    public abstract DimensionSubitem queryDimensionSubitem(String id);

    public abstract String validataDimensionSubitemName(String name, String id);

    public abstract String saveOrUpdateDimensionSubitem(DimensionSubitem dimensionSubitem, String type);

    public abstract String deleteDimensionSubitem(String ids);

    public abstract List<DimensionSubitem> getDimensionSubitemList(String dimensionItemId);

    /**
     * Takes two subitem uuids rather than an index, so any reordering is expressed relative to
     * those two subitems.
     */
    public abstract void moveDimensionSubitem(String lastUuid, String nextUuid);

    public abstract String getLatestFTIDByFDID(String fdid);

}

/*
 * Service layer for statistic diagrams and their measures, dimensions, dimension items and
 * subitems, plus lookups of form entity properties and table names. Every method passes its
 * arguments unchanged and in the same order to the injected StatisticDao, and returns the DAO's
 * result untouched. All querying, validation and persistence therefore happens in the DAO. The
 * class-level @Transactional wraps each public call made through the Spring proxy in a
 * transaction, so a multi-step DAO save or delete commits or rolls back as one unit. The only
 * state here is the DAO reference.
 */
package com.gallarel.statistic.admin.service;

import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.statistic.admin.foundation.StatisticDao;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.StatisticsType;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * With default settings, each public method joins a caller's existing transaction or starts a new
 * one (propagation REQUIRED). Rollback happens on unchecked exceptions only, and no method is
 * marked read-only.
 */
@Service
@Transactional
public class StatisticServiceImpl implements StatisticService {

    /**
     * Injected by the explicit bean name "statisticDao" rather than by type. If the DAO bean is
     * renamed, context startup fails because no bean has this name. The field is package-private
     * and never null-checked.
     */
    @Resource(name = "statisticDao")
    StatisticDao statisticDao;

    @Override
    public List<StatisticsType> getStatisicList(String templateId) {
        return statisticDao.getStatisicList(templateId);
    }

    @Override
    public String getStatisticName(String mBizId, int type) {
        return statisticDao.getStatisticName(mBizId, type);
    }

    @Override
    public String validataStatisticModel(String name) {
        return statisticDao.validataStatisticModel(name);
    }

    /**
     * Five of these six arguments are Strings and are forwarded by position, so swapping two of
     * them still compiles but sends the wrong values to the DAO.
     */
    @Override
    public String createStatisticModel(String alias, String name, int type, String templateId, String description,
                                       String formId) {
        return statisticDao.createStatisticModel(alias, name, type, templateId, description, formId);
    }

    /**
     * Names differ from the interface (temId) but it is the same diagram id by position.
     */
    @Override
    public String createDimension(String diagramId) {
        return statisticDao.createDefaultDimension(diagramId);
    }

    @Override
    public String deleteStatistic(String diagramId) {
        return statisticDao.deleteStatistic(diagramId);
    }

    @Override
    public StatisticsDiagram getDiagramModel(String mBizId) {
        return statisticDao.getDiagramModel(mBizId);
    }

    @Override
    public List<StatisticsDiagram> getDiagramByTemId(String templateId) {
        return statisticDao.getDiagramByTemId(templateId);
    }

    @Override
    public String updateDiagiam(StatisticsDiagram diagramModel) {
        return statisticDao.updateDiagiam(diagramModel);
    }

    /**
     * measureIds arrives as one String holding all ids. Its format is interpreted only by the DAO,
     * not split or checked here.
     */
    @Override
    public void saveMeasureDiagram(String measureIds, String diagramId) {
        statisticDao.saveMeasureDiagram(measureIds, diagramId);
    }

    /**
     * Raw List return still satisfies the generic List<Measure> in the interface, but without type
     * checking.
     */
    @Override
    public List getMeasureByDiagramId(String diagramId) {
        return statisticDao.getMeasureByDiagramId(diagramId);
    }

    /**
     * Second parameter is named templateId here and formId in the interface; both are passed
     * through by position.
     */
    @Override
    public List<Measure> getMeasureList(String filter, String templateId) {
        return statisticDao.getMeasureList(filter, templateId);
    }

    /**
     * The type string is forwarded without inspection, so any value reaches the DAO unchanged.
     */
    @Override
    public void saveOrUpdateMeasure(Measure measure, String type) {
        statisticDao.saveOrUpdateMeasure(measure, type);
    }

    /**
     * Checks the name against others in the same template; passing the id lets a record keep its
     * own name.
     */
    @Override
    public String validataMeasureName(String name, String id, String templateId) {
        return statisticDao.validataMeasureName(name, id, templateId);
    }

    @Override
    public String getTableNameByMid(String formId) {
        return statisticDao.getTableNameByMid(formId);
    }

    @Override
    public Measure queryMeasure(String id) {
        return statisticDao.queryMeasure(id);
    }

    /**
     * The usage check and deleteMeasure are separate service calls, each in its own transaction. A
     * caller that checks usage and then deletes gets no atomicity across the two unless it opens
     * an enclosing transaction.
     */
    @Override
    public String validataMeasureUse(String ids) {
        return statisticDao.validataMeasureUse(ids);
    }

    @Override
    public void deleteMeasure(String ids) {
        statisticDao.deleteMeasure(ids);
    }

    /**
     * This entity-property lookup and the table-name lookups below still run inside the class-wide
     * transaction even though they only read.
     */
    @Override
    public EntityProperty getEntityProById(String id) {
        return statisticDao.getEntityProById(id);
    }

    @Override
    public String getTableName(String entity) {
        return statisticDao.getTableName(entity);
    }

    @Override
    public List<EntityProperty> getEntityProIdList(String formId, String filter) {
        return statisticDao.getEntityProIdList(formId, filter);
    }

    @Override
    public List<Dimension> getDimensionList(String filter, String diagramId) {
        return statisticDao.getDimensionList(filter, diagramId);
    }

    @Override
    public Dimension queryDimension(String id) {
        return statisticDao.queryDimension(id);
    }

    @Override
    public String validataDimensionName(String name, String id) {
        return statisticDao.validataDimensionName(name, id);
    }

    /**
     * Unlike saveOrUpdateMeasure, which is void, this save returns the DAO's String result to the
     * caller.
     */
    @Override
    public String saveOrUpdateDimension(Dimension dimension, String type) {
        return statisticDao.saveOrUpdateDimension(dimension, type);
    }

    @Override
    public void deleteDimension(String ids) {
        statisticDao.deleteDimension(ids);
    }

    @Override
    public List<DimensionItem> getDimensionItemList(String dimensionId) {
        return statisticDao.getDimensionItemList(dimensionId);
    }

    @Override
    public DimensionItem queryDimensionItem(String id) {
        return statisticDao.queryDimensionItem(id);
    }

    /**
     * Name uniqueness is checked only within the given dimension.
     */
    @Override
    public String validataDimensionItemName(String name, String id, String dimensionId) {
        return statisticDao.validataDimensionItemName(name, id, dimensionId);
    }

    @Override
    public String saveOrUpdateDimensionItem(DimensionItem dimensionItem, String type) {
        return statisticDao.saveOrUpdateDimensionItem(dimensionItem, type);
    }

    /**
     * All item ids travel in a single String. How they are parsed and which order becomes the
     * index is decided entirely by the DAO.
     */
    @Override
    public String updateDimensionItemIndex(String dimensionItemIds) {
        return statisticDao.updateDimensionItemIndex(dimensionItemIds);
    }

    @Override
    public void deleteDimensionItem(String ids) {
        statisticDao.deleteDimensionItem(ids);
    }

    /**
     * The subitem methods mirror the dimension-item ones, but name validation here takes no parent
     * id.
     */
    @Override
    public DimensionSubitem queryDimensionSubitem(String id) {
        return statisticDao.queryDimensionSubitem(id);
    }

    @Override
    public String validataDimensionSubitemName(String name, String id) {
        return statisticDao.validataDimensionSubitemName(name, id);
    }

    @Override
    public String saveOrUpdateDimensionSubitem(DimensionSubitem dimensionSubitem, String type) {
        return statisticDao.saveOrUpdateDimensionSubitem(dimensionSubitem, type);
    }

    /**
     * Unlike the other deletes, this one returns a status flag from the DAO.
     */
    @Override
    public String deleteDimensionSubitem(String ids) {
        return statisticDao.deleteDimensionSubitem(ids);
    }

    @Override
    public List<DimensionSubitem> getDimensionSubitemList(String dimensionItemId) {
        return statisticDao.getDimensionSubitemList(dimensionItemId);
    }

    /**
     * Order matters: lastUuid and nextUuid are passed to the DAO in this order.
     */
    @Override
    public void moveDimensionSubitem(String lastUuid, String nextUuid) {
        statisticDao.moveDimensionSubitem(lastUuid, nextUuid);
    }

    /**
     * A plain read that still runs under the class-level transaction, since no readOnly flag is
     * set on it.
     */
    @Override
    public String getLatestFTIDByFDID(String fdid) {
        return statisticDao.getLatestFTIDByFDID(fdid);
    }

}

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

@Service
@Transactional
public class StatisticServiceImpl implements StatisticService {

    @Resource(name = "statisticDao")
    StatisticDao statisticDao;

    @Override
    public List<StatisticsType> getStatisicList(String templateId) {
        List<StatisticsType> list = statisticDao.getStatisicList(templateId);
        return list;
    }

    @Override
    public String getStatisticName(String mBizId, int type) {
        String name = statisticDao.getStatisticName(mBizId, type);
        return name;
    }

    @Override
    public String validataStatisticModel(String name) {
        String flag = statisticDao.validataStatisticModel(name);
        return flag;
    }

    @Override
    public String createStatisticModel(String alias, String name, int type, String templateId, String description,
                                       String formId) {
        String id = statisticDao.createStatisticModel(alias, name, type, templateId, description, formId);
        return id;
    }

    /**
     * Names differ from the interface (temId) but it is the same diagram id by position.
     */
    @Override
    public String createDimension(String diagramId) {
        String dimensionId = statisticDao.createDefaultDimension(diagramId);
        return dimensionId;
    }

    @Override
    public String deleteStatistic(String diagramId) {
        String flag = statisticDao.deleteStatistic(diagramId);
        return flag;
    }

    @Override
    public StatisticsDiagram getDiagramModel(String mBizId) {
        StatisticsDiagram diagramModel = statisticDao.getDiagramModel(mBizId);
        return diagramModel;
    }

    @Override
    public List<StatisticsDiagram> getDiagramByTemId(String templateId) {
        List<StatisticsDiagram> list = statisticDao.getDiagramByTemId(templateId);
        return list;
    }

    @Override
    public String updateDiagiam(StatisticsDiagram diagramModel) {
        String flag = statisticDao.updateDiagiam(diagramModel);
        return flag;
    }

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
        List list = statisticDao.getMeasureByDiagramId(diagramId);
        return list;
    }

    /**
     * Second parameter is named templateId here and formId in the interface; both are passed
     * through by position.
     */
    @Override
    public List<Measure> getMeasureList(String filter, String templateId) {
        List<Measure> list = statisticDao.getMeasureList(filter, templateId);
        return list;
    }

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
        String flag = statisticDao.validataMeasureName(name, id, templateId);
        return flag;
    }

    @Override
    public String getTableNameByMid(String formId) {
        String tableName = statisticDao.getTableNameByMid(formId);
        return tableName;
    }

    @Override
    public Measure queryMeasure(String id) {
        Measure measure = statisticDao.queryMeasure(id);
        return measure;
    }

    @Override
    public String validataMeasureUse(String ids) {
        String flag = statisticDao.validataMeasureUse(ids);
        return flag;
    }

    @Override
    public void deleteMeasure(String ids) {
        statisticDao.deleteMeasure(ids);
    }

    @Override
    public EntityProperty getEntityProById(String id) {
        EntityProperty entityProperty = statisticDao.getEntityProById(id);
        return entityProperty;
    }

    @Override
    public String getTableName(String entity) {
        String name = statisticDao.getTableName(entity);
        return name;
    }

    @Override
    public List<EntityProperty> getEntityProIdList(String formId, String filter) {
        List<EntityProperty> list = statisticDao.getEntityProIdList(formId, filter);
        return list;
    }

    @Override
    public List<Dimension> getDimensionList(String filter, String diagramId) {
        List<Dimension> dimensionList = statisticDao.getDimensionList(filter, diagramId);
        return dimensionList;
    }

    @Override
    public Dimension queryDimension(String id) {
        Dimension dimension = statisticDao.queryDimension(id);
        return dimension;
    }

    @Override
    public String validataDimensionName(String name, String id) {
        String flag = statisticDao.validataDimensionName(name, id);
        return flag;
    }

    @Override
    public String saveOrUpdateDimension(Dimension dimension, String type) {
        String flag = statisticDao.saveOrUpdateDimension(dimension, type);
        return flag;
    }

    @Override
    public void deleteDimension(String ids) {
        statisticDao.deleteDimension(ids);
    }

    @Override
    public List<DimensionItem> getDimensionItemList(String dimensionId) {
        List<DimensionItem> list = statisticDao.getDimensionItemList(dimensionId);
        return list;
    }

    @Override
    public DimensionItem queryDimensionItem(String id) {
        DimensionItem dimensionItem = statisticDao.queryDimensionItem(id);
        return dimensionItem;
    }

    /**
     * Name uniqueness is checked only within the given dimension.
     */
    @Override
    public String validataDimensionItemName(String name, String id, String dimensionId) {
        String flag = statisticDao.validataDimensionItemName(name, id, dimensionId);
        return flag;
    }

    @Override
    public String saveOrUpdateDimensionItem(DimensionItem dimensionItem, String type) {
        String flag = statisticDao.saveOrUpdateDimensionItem(dimensionItem, type);
        return flag;
    }

    @Override
    public String updateDimensionItemIndex(String dimensionItemIds) {
        String flag = statisticDao.updateDimensionItemIndex(dimensionItemIds);
        return flag;
    }

    @Override
    public void deleteDimensionItem(String ids) {
        statisticDao.deleteDimensionItem(ids);
    }

    @Override
    public DimensionSubitem queryDimensionSubitem(String id) {
        DimensionSubitem dimensionSubitem = statisticDao.queryDimensionSubitem(id);
        return dimensionSubitem;
    }

    @Override
    public String validataDimensionSubitemName(String name, String id) {
        String flag = statisticDao.validataDimensionSubitemName(name, id);
        return flag;
    }

    @Override
    public String saveOrUpdateDimensionSubitem(DimensionSubitem dimensionSubitem, String type) {
        String flag = statisticDao.saveOrUpdateDimensionSubitem(dimensionSubitem, type);
        return flag;
    }

    /**
     * Unlike the other deletes, this one returns a status flag from the DAO.
     */
    @Override
    public String deleteDimensionSubitem(String ids) {
        String flag = statisticDao.deleteDimensionSubitem(ids);
        return flag;
    }

    @Override
    public List<DimensionSubitem> getDimensionSubitemList(String dimensionItemId) {
        List<DimensionSubitem> list = statisticDao.getDimensionSubitemList(dimensionItemId);
        return list;
    }

    /**
     * Order matters: lastUuid and nextUuid are passed to the DAO in this order.
     */
    @Override
    public void moveDimensionSubitem(String lastUuid, String nextUuid) {
        statisticDao.moveDimensionSubitem(lastUuid, nextUuid);
    }

    @Override
    public String getLatestFTIDByFDID(String fdid) {
        String ftid = statisticDao.getLatestFTIDByFDID(fdid);
        return ftid;
    }

}

/*
 * Reads table metadata from the configured data sources and turns chosen tables into catalog
 * nodes, entities and entity properties. Each metadata method looks its DataSource up by name
 * through MFormContext, opens one JDBC connection, reads through ImportHelper and passes the
 * connection to importEntityInfoDao.closeConnection in a finally block. An import takes three
 * calls in this order. importSelectedTables creates the catalog nodes and entities and fills the
 * caller's table-to-entity-uuid map. importEntityColumn reads that map to save column properties
 * and returns which entities have a primary key, and synTables uses both maps to sync property
 * content.
 */
package com.gallarel.form.admin.entity.service;

import com.gallarel.designer.dsc.er.models.TableModel;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.foundation.ImportEntityInfoDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.entity.importdb.DatabaseInfo;
import com.gallarel.form.entity.importdb.ImportHelper;
import com.gallarel.form.entity.table.ColumnModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs inside a Spring transaction, so the DAO writes made during one call
 * share that transaction.
 */
@Service
@Transactional
public class ImportEntityInfoServiceImpl implements ImportEntityInfoService {
    /**
     * Within this class this DAO is used only to close JDBC connections.
     */
    @Resource
    ImportEntityInfoDao importEntityInfoDao;
    @Resource
    CatalogDao          catalogDao;
    @Resource
    EntityInfoDao       entityInfoDao;
    @Resource
    EntityPropertyDao   entityPropertyDao;
    @Resource
    EntityContentDao    entityContentDao;

    /**
     * The default data source name always comes first, followed by any extra names in their
     * configured order; with no extra names the list holds only the default.
     */
    public List<String> getAllDsNameList() {
        List<String> allDsNameList = new ArrayList();
        String defaultDsName = getDefaultDsName();
        allDsNameList.add(defaultDsName);
        List exDsNames = MFormContext.getFormProperties().getExtDSNames();
        if ((exDsNames != null) && (exDsNames.size() > 0)) {
            for (Object obj : exDsNames) {
                // The configured list is raw, so each element is cast to String here.
                allDsNameList.add((String) obj);
            }
            return allDsNameList;
        }
        return allDsNameList;
    }

    public String getDefaultDsName() {
        return MFormContext.getFormProperties().getDSName();
    }

    /**
     * Returns null instead of throwing when one of the caught exceptions occurs. closeConnection
     * is called even when getConnection failed and conn is still null.
     */
    public List<String> getDsSchemas(String dsName) {
        Connection conn = null;

        List<String> schemas = null;
        DatabaseInfo dbInfo = null;
        try {
            DataSource ds = (DataSource) MFormContext.getService(dsName);
            conn = ds.getConnection();
            dbInfo = new DatabaseInfo(conn);
            schemas = dbInfo.getDataBaseSchemas();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return schemas;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return schemas;
        } catch (SQLException e) {
            e.printStackTrace();
            return schemas;
        } finally {
            this.importEntityInfoDao.closeConnection(conn);
        }
        return schemas;
    }

    /**
     * When isGetAll is true, nameFilter is ignored and null is passed as the filter; an
     * SQLException makes the method return null.
     */
    public List<String> getDsTables(String dsName, String schemaName, boolean isGetAll, String nameFilter) {
        Connection conn = null;
        List<String> tableNames = null;

        try {
            DataSource ds = (DataSource) MFormContext.getService(dsName);
            conn = ds.getConnection();

            ImportHelper helper = new ImportHelper();
            if (isGetAll) {
                tableNames = helper.loadTableNamesByFilter(conn, schemaName, null);

            } else {
                tableNames = helper.loadTableNamesByFilter(conn, schemaName, nameFilter);

            }
        } catch (SQLException e) {
            e.printStackTrace();
            return tableNames;
        } finally {
            this.importEntityInfoDao.closeConnection(conn);
        }

        return tableNames;
    }

    /**
     * Returns true only when some selected table's catalog path already exists for the current
     * tenant, and then nothing is written. Returns false for a null or empty list, after an
     * SQLException, and after a normal import. tableNamesAndEntityUuid is an output map that
     * receives the new entity uuid for each imported table.
     */
    public boolean importSelectedTables(List<String> tableNames, boolean isNeedMap, Map<String, String> tableNameMap,
            String parentUuid, String dsName, String schemaName, String nodeUrl,
            Map<String, String> tableNamesAndEntityUuid) {
        if ((tableNames == null) || (tableNames.size() == 0)) {
            return false;
        }

        boolean isExistRepeat = false;
        boolean isExistPKey = false;
        Connection conn = null;// 数据库连接
        ImportHelper helper = new ImportHelper();

        DataSource ds = (DataSource) MFormContext.getService(dsName);
        try {
            // getFullPath is given an empty name, so its result ends with a dot; dropping
            // everything up to the first dot removes the top node's mid. Example: root "app" above
            // module "hr" gives "app.hr.", then "hr.", and a table code "Employee" gives the path
            // "hr.Employee".
            String moduleFullPath = getFullPath(parentUuid, "");
            moduleFullPath = moduleFullPath.substring(moduleFullPath.indexOf(".") + 1);

            TableModel curTable = null;// 当前选择的表
            conn = ds.getConnection();
            // 检查是否存在重名情况
            for (String tableName : tableNames) {
                curTable = helper.loadTableModel(conn, schemaName, tableName);

                String tcode = tableName;
                // The code must be derived the same way in both passes, so the path checked here
                // is the one later stored in subItems and entity. With mapping, a table missing
                // from tableNameMap gives a null code.
                if (isNeedMap) {
                    tcode = tableNameMap.get(tableName);
                } else {
                    tcode = CommonUtil.toUpperCaseIndexChar(tcode);
                }

                // 如果已经导入此实体，则终止导入
                CatalogInfo preComp = catalogDao
                        .getEntityNodeBySubItem(moduleFullPath + tcode, CommonUtil.getCurTenantId());
                if (preComp != null) {
                    isExistRepeat = true;
                    return isExistRepeat;
                }
            }
            for (String tableName : tableNames) {
                curTable = helper.loadTableModel(conn, schemaName, tableName);

                // Tables that ImportHelper cannot load are skipped and get no entry in
                // tableNamesAndEntityUuid, so the later steps never see them.
                if (curTable == null) {
                    continue;
                }

                String tcode = tableName;
                if (isNeedMap) {
                    tcode = tableNameMap.get(tableName);
                } else {
                    tcode = CommonUtil.toUpperCaseIndexChar(tcode);
                }
                CatalogInfo catalogInfo = new CatalogInfo();
                int entityType = 1;
                String descMsg = "导入实体";
                catalogInfo.setMid(tcode);
                catalogInfo.setName(tcode);
                catalogInfo.setType(16);// 实体节点类型
                catalogInfo.setComType(Integer.toString(entityType));
                catalogInfo.setCreatedDate(CommonUtil.getCurTimestamp());
                catalogInfo.setCreatedUser(CommonUtil.getCurUser());
                catalogInfo.setTenantId(CommonUtil.getCurTenantId());
                catalogInfo.setDesc(descMsg);
                catalogInfo.setIsPublic(1);
                catalogInfo.setPhase(CommonUtil.getCurPhase());
                // Same path string that the duplicate check looks up, so a second import of this
                // table is rejected.
                catalogInfo.setSubItems(moduleFullPath + tcode);
                this.catalogDao.addComponent(catalogInfo, parentUuid);
                // 再保存实体

                EntityInfo entityInfo = new EntityInfo();
                entityInfo.setMid(tcode);
                entityInfo.setName(tcode);
                entityInfo.setTableName(tableName);
                entityInfo.setKeyStrategy("uuid.hex");
                entityInfo.setCacheType("none");
                entityInfo.setPhase(CommonUtil.getCurPhase());
                entityInfo.setType(1);
                entityInfo.setTenantId(CommonUtil.getCurTenantId());
                entityInfo.setCreatedDate(CommonUtil.getCurTimestamp());
                entityInfo.setCreatedUser(CommonUtil.getCurUser());
                entityInfo.setEntity(moduleFullPath + tcode);
                entityInfo.setState(1);
                // Store type is 2 when local resources are enabled and 1 otherwise.
                entityInfo.setStoreType(MFormContext.getFormProperties().isLocalResourceEnable() ? 2 : 1);

                this.entityInfoDao.addEntity(entityInfo);
                // The uuid is read back from entityInfo after addEntity and recorded per table
                // name for importEntityColumn.
                String entityUuid = entityInfo.getUuid();
                tableNamesAndEntityUuid.put(tableName, entityUuid);
            }
            // Flushes the session so the pending catalog and entity inserts reach the database
            // before the method returns.
            this.entityInfoDao.getSession().flush();
        } catch (SQLException e) {
            e.printStackTrace();
            return isExistRepeat;
        } finally {
            this.importEntityInfoDao.closeConnection(conn);
        }
        return isExistRepeat;
    }

    /**
     * 导入各表的字段为实体属性，返回实体uuid与是否存在主键的对应关系
     */
    public Map<String, Boolean> importEntityColumn(Map<String, String> tableNamesAndEntityUuid, String dsName,
            String schemaName, String nodeUrl) {
        // Uses a fresh connection for each table. After closing it, conn is reset to null, so a
        // failed getConnection for the next table does not close the previous connection a second
        // time.
        Set<String> tableNames = tableNamesAndEntityUuid.keySet();
        // 存放实体uuid和实体对应的表中是否存在主键的关系
        Map<String, Boolean> isExistPKeyMap = new HashMap();

        DataSource ds = (DataSource) MFormContext.getService(dsName);
        ImportHelper helper = new ImportHelper();
        TableModel curTable = null;
        Connection conn = null;

        boolean isExistPKey = false;
        for (String tableName : tableNames) {
            String entityUuid = tableNamesAndEntityUuid.get(tableName);
            try {
                conn = ds.getConnection();
                curTable = helper.loadTableModel(conn, schemaName, tableName);

                // The continue still runs the finally block, so the connection is closed; such a
                // table gets no entry in the returned map.
                if (curTable == null) {
                    continue;
                }
                ColumnModel[] columnModels = curTable.getColumns();
                // The node url for a table is nodeUrl followed by the table name, the same
                // concatenation synTables uses.
                isExistPKey = importEntityColumns(columnModels, entityUuid, nodeUrl + tableName);
                isExistPKeyMap.put(entityUuid, Boolean.valueOf(isExistPKey));
                // 如果表中不存在主键，将实体设置为禁用状态
                if (!isExistPKey) {
                    EntityInfo entityInfo = this.entityInfoDao.getEntityByUuid(entityUuid);
                    entityInfo.setState(Integer.valueOf(0));
                }
            } catch (SQLException e) {
                // An SQLException affects only the current table; it is printed and the loop moves
                // on, leaving that uuid out of the map.
                e.printStackTrace();
            } finally {
                this.importEntityInfoDao.closeConnection(conn);
                conn = null;
            }
        }
        return isExistPKeyMap;
    }

    /**
     * Must run after importEntityColumn, whose returned map decides which entities are synced.
     * Only entities whose table had a primary key get their property content synced.
     */
    public void synTables(Map<String, String> tableNamesAndEntityUuid, Map<String, Boolean> isExistPKeyMap,
            String nodeUrl) {
        Set<String> tableNames = tableNamesAndEntityUuid.keySet();
        for (String tableName : tableNames) {
            String entityUuid = tableNamesAndEntityUuid.get(tableName);
            Boolean isExistPKey = isExistPKeyMap.get(entityUuid);

            if (isExistPKey.booleanValue()) {
                EntityPropertyUtil epUtil = new EntityPropertyUtil();
                epUtil.synPropsContent(entityUuid, this.entityContentDao, false, nodeUrl + tableName);
            }
        }
    }

    /**
     * Returns an empty list for a blank table name, for a table ImportHelper cannot load, or after
     * an SQLException. The name is uppercased and no schema is passed. The properties are neither
     * bound to an entity uuid nor saved.
     */
    public List<EntityProperty> getTableColumns(String dsName, String tableName) {
        List<EntityProperty> epList = new ArrayList();
        if ((tableName == null) || (tableName.trim().length() == 0)) {
            return epList;
        }

        Connection connection = null;// 数据库连接
        ImportHelper helper = new ImportHelper();
        try {
            DataSource ds = (DataSource) MFormContext.getService(dsName);
            connection = ds.getConnection();

            // 根据表名生成TableModel
            TableModel table = helper.loadTableModel(connection, null, tableName.toUpperCase());
            if (table != null) {
                ColumnModel[] columnModels = table.getColumns();
                epList = columnModel2EntityProps(columnModels);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.importEntityInfoDao.closeConnection(connection);
        }
        return epList;
    }

    /**
     * 导入实体属性，返回表中是否存在主键
     */
    private boolean importEntityColumns(ColumnModel[] columnModels, String entityUuid, String nodeUrl) {
        // An empty column array returns false without saving anything.
        if ((columnModels == null) || (columnModels.length == 0)) {
            return false;
        }

        boolean isExistKey = false;
        EntityPropertyUtil epUtil = new EntityPropertyUtil();
        List<EntityProperty> entityPropList = null;

        entityPropList = columnModel2EntityProps(columnModels);

        // Each property gets the entity uuid and its position in column order as its index; for
        // example, the third column gets index 2. The result is true if at least one column is a
        // primary key.
        for (int i = 0; i < entityPropList.size(); i++) {
            EntityProperty ep = entityPropList.get(i);
            ep.setEntityUuid(entityUuid);
            ep.setIndex(i);

            if (ep.getIsKey()) {
                isExistKey = true;
            }
        }
        // All properties of the entity are saved in a single call, after every index has been
        // assigned.
        epUtil.saveProperties(entityUuid, entityPropList, 1, this.entityInfoDao, this.entityContentDao,
                this.entityPropertyDao, nodeUrl);
        return isExistKey;
    }

    private List<EntityProperty> columnModel2EntityProps(ColumnModel[] columnModels) {
        List<EntityProperty> epList = new ArrayList();
        if ((columnModels == null) || (columnModels.length <= 0)) {
            return epList;
        }

        EntityProperty entityProperty = null;
        ColumnModel curColumn = null;
        String pcode = null;
        String pName = null;
        String typeStr = null;
        int type = -1;
        for (int i = 0; i < columnModels.length; i++) {
            curColumn = columnModels[i];
            pcode = curColumn.getColumnCode();
            // The property code is the column code passed through CommonUtil.removeDelimiter with
            // "_". A null column name falls back to this converted code.
            pcode = CommonUtil.removeDelimiter(pcode, "_", false);
            pName = curColumn.getColumnName();
            if (pName != null) {
                pName = CommonUtil.removeDelimiter(pName, "_", false);
            } else {
                pName = pcode;
            }
            typeStr = curColumn.getColumnType().getName();
            // Keeps only the text after the first colon of the type name, or the whole name when
            // there is none, because indexOf then returns -1 and substring(0) is used. Example:
            // "p:text" becomes "text".
            typeStr = typeStr.substring(typeStr.indexOf(":") + 1);
            type = DataType.getXsdIntTypeValue(typeStr);
            entityProperty = new EntityProperty();
            entityProperty.setMid(pcode);
            entityProperty.setName(pName);
            // colName keeps the raw column code, while mid and name hold the converted form.
            entityProperty.setColName(curColumn.getColumnCode());
            entityProperty.setType(Integer.valueOf(type));
            entityProperty.setIsCol(Boolean.valueOf(true));
            // A column size of -1 leaves the length unset.
            if (curColumn.getSize() != -1) {
                entityProperty.setLength(Integer.valueOf(curColumn.getSize()));
            }
            entityProperty.setIsKey(Boolean.valueOf(curColumn.isPrimaryKey()));
            entityProperty.setIsRequired(Boolean.valueOf(curColumn.isNotNull()));
            entityProperty.setIsSystemCol(Boolean.valueOf(false));
            entityProperty.setCreatedDate(CommonUtil.getCurTimestamp());
            entityProperty.setCreatedUser(CommonUtil.getCurUser());
            entityProperty.setPhase(CommonUtil.getCurPhase());
            // The UI type follows the numeric data type: 10 gives 3, 7 gives 2, and any other
            // value gives 1.
            if (type == 10) {
                entityProperty.setUiType(Integer.valueOf(3));
            } else if (type == 7) {
                entityProperty.setUiType(Integer.valueOf(2));
            } else {
                entityProperty.setUiType(Integer.valueOf(1));
            }
            epList.add(entityProperty);
        }
        return epList;
    }

    /**
     * Builds a dotted path by prefixing each ancestor's mid, walking up through parentUuid. It
     * stops at the first node whose type is zero or less or whose mid is "commonservice", and that
     * node's mid is still included. Example: "hr" under root "app" with an empty name gives
     * "app.hr.".
     */
    private String getFullPath(String parentId, String entityName) {
        CatalogInfo catalogNode = this.catalogDao.getCatalogByUuid(parentId);
        String nodeId = catalogNode.getMid();
        entityName = nodeId + "." + entityName;
        int type = catalogNode.getType();
        if ((type <= 0) || ("commonservice".equals(nodeId))) {
            return entityName.trim();
        }
        String pid = catalogNode.getParentUuid();
        entityName = getFullPath(pid, entityName);
        return entityName.trim();
    }

    public ImportEntityInfoDao getImportEntityInfoDao() {
        return this.importEntityInfoDao;
    }

    public void setImportEntityInfoDao(ImportEntityInfoDao importEntityInfoDao) {
        this.importEntityInfoDao = importEntityInfoDao;
    }
}

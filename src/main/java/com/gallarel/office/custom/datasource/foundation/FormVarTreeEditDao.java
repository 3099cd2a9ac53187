/*
 * Maintains the catalog tree, entity definitions, entity properties and entity contents that back
 * form variables, and also checks and drops physical database tables. Catalog rows are located by
 * parent uuid, mid and a numeric type (14, 16 or 1 in these queries), and type-16 rows are tied to
 * entities through their subItems text. Deletions run child-first: properties and contents go
 * before the entity info row, and catalog rows that point at the entity path are removed as well.
 * Record writes use the Hibernate session from BaseDao, while table checks and drops use the
 * DataService from MFormContext or a JDBC connection's metadata.
 */
package com.gallarel.office.custom.datasource.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.FormHibernateDASService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormVariable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository
public class FormVarTreeEditDao extends BaseDao {

    /**
     * Finds the type-14 catalog row whose mid equals the given id.
     */
    public CatalogInfo getFormCatalogInfoByFdid(String fdid) {
        String hql = "from CatalogInfo where mid=? and type=?";
        List parms = new ArrayList();
        parms.add(0, fdid);
        parms.add(1,14);
        return (CatalogInfo) queryHql(hql, parms);
    }

    /**
     * Persists the entity with save and returns the uuid it carries afterwards; a null argument
     * saves nothing and yields an empty string rather than null.
     */
    public String saveOrUpdateEntityInfo(EntityInfo entityObject) {
        String uuid = "";
        if (entityObject != null) {
           getSession().save(entityObject);
            uuid =entityObject.getUuid();
        }
        return uuid;
    }

    /**
     * Loads the type-16 children of the given catalog, then keeps only those whose subItems text
     * contains that catalog's mid, removing the rest from the same list in place.
     */
    public List<CatalogInfo> queryFormVarsFromCatalog(CatalogInfo formCata) {
        String parentUuid = formCata.getUuid();
        String mid = formCata.getMid();
        String hql = "from CatalogInfo where parentUuid=? and type=?";
        List params = new ArrayList();
        params.add(0, parentUuid);
        params.add(1, 16);

        List<CatalogInfo> catalogList = queryListHql(hql, params);
        if (catalogList != null && catalogList.size() > 0) {
            for (int i = 0; i < catalogList.size(); i++) {
                CatalogInfo catalog=catalogList.get(i);
                if(!catalog.getSubItems().contains(mid)){
                    // Stepping i back after a removal makes the next pass look at the element that
                    // just shifted into position i; for example, removing index 2 of [a,b,c,d]
                    // moves d to index 2, which would otherwise be skipped.
                    catalogList.remove(i);
                    i--;
                }
            }
            return catalogList;
        }
        return catalogList;

    }

    /**
     * Returns the children of the given catalog uuid, of any type, whose subItems text contains
     * ftid. The iterator's remove keeps the loop from skipping elements while the list shrinks.
     */
    public List<CatalogInfo> getSubCatalogsByUUID(String entityId, String ftid) {
        String hql = "from CatalogInfo where parentUuid=?";
        List params = new ArrayList();
        params.add(0, entityId);
        List<CatalogInfo> catalogList = queryListHql(hql, params);
        if (catalogList != null && catalogList.size() > 0) {
            for (Iterator<CatalogInfo> it = catalogList.iterator(); it.hasNext(); ) {
                CatalogInfo catalog = it.next();
                String entity = catalog.getSubItems();
                if (!entity.contains(ftid)) {
                    it.remove();
                }
            }
            return catalogList;
        }
        return catalogList;
    }

    /**
     * Resolves a catalog uuid to its entity info by matching the entity's mid against that catalog
     * row's mid; the result is null when nothing matches.
     */
    public EntityInfo getEntityInfoByCatalogUuid(String entityId) {
        String hql = "from EntityInfo ei where ei.mid=(select mid from CatalogInfo ci where ci.uuid=?)";
        List params = new ArrayList();
        params.add(entityId);
        EntityInfo entityInfo = (EntityInfo) queryHql(hql, params);
        String uuid = null;
        if (entityInfo != null) {
          return entityInfo;
        } else {
            return  null;
        }
    }

    /**
     * Looks up the type-16 catalog row whose subItems equals the entity path exactly, unlike the
     * contains checks used by the list filters above.
     */
    public CatalogInfo getCatalogInfoByEntityPath(String entity) {
        String hql = "from CatalogInfo ci where ci.subItems=? and type=?";
        List params = new ArrayList();
        params.add(0, entity);
        params.add(1, 16);
        CatalogInfo catalogInfo = (CatalogInfo) queryHql(hql, params);
        if (catalogInfo != null) {
            return catalogInfo;
        }
        return null;
    }

    /**
     * Returns false without touching the database when entityInfo is null or entityId is null or
     * blank; otherwise it runs the three deletes and returns true.
     */
    public Boolean deleteFormVar(EntityInfo entityInfo,String entityId){
        if(entityInfo==null||entityId==null||entityId.trim().length()<=0){
            return false;
        }
        String entityInfoUuid=entityInfo.getUuid();
        String entity=entityInfo.getEntity();
        String delProHql="delete from EntityProperty where entityUuid=?";
        String delCataHql="delete from CatalogInfo where subItems=? and type=?";
        String delEntHql="delete from EntityInfo where uuid = ?";
        List params=new ArrayList();
        params.add(0,entityInfoUuid);
        // Properties go first so that no property rows are left pointing at the entity uuid once
        // it is gone; the same single-parameter list then serves the entity delete.
        updateHql(delProHql,params);
        updateHql(delEntHql,params);
        // The list is cleared and refilled because the catalog delete binds the entity path and
        // type 16 instead of the uuid.
        params.clear();
        params.add(0,entity);
        params.add(1,16);
        updateHql(delCataHql,params);
        return true;
    }

    /**
     * Finds the type-1 catalog row that shares the given row's mid and returns that row's children
     * ordered by index; a null catalog yields null.
     */
    public List<CatalogInfo> getSubCatalog(CatalogInfo catalogInfo, boolean isNeedCommon) {
        if(catalogInfo==null){
            return null;
        }
        String mid=catalogInfo.getMid();
        String hql = "from CatalogInfo ci where ci.parentUuid = (select c.uuid from CatalogInfo c where c.mid=? and c.type=?) order by ci.index asc";
        List params=new ArrayList();
        params.add(0,mid);
        params.add(1,1);
        return queryListHql(hql,params);
    }

    public CatalogInfo getCatalogInfo(String parentNodeId) {
        String hql="from CatalogInfo where mid = ?";
        List params=new ArrayList();
        params.add(0,parentNodeId);
        return (CatalogInfo)queryHql(hql,params);
    }

    /**
     * Loads the entity's properties with the given system-column flag in index order. It returns a
     * new list that leaves out those whose mid is uuid or mBizId, and the list is empty rather
     * than null when nothing matches.
     */
    public List<EntityProperty> getPropertiesByEntityId(String entityUuid,boolean isSystemCol) {
        List<EntityProperty> entityProps=null;
        String hql="from EntityProperty ep where ep.entityUuid = ? and ep.isSystemCol = ? order by index asc ";
        List params =new ArrayList();
        params.add(0,entityUuid);
        params.add(1,isSystemCol);
        entityProps=queryListHql(hql,params);

        List<EntityProperty> properties = new ArrayList<>();
        if (entityProps != null && entityProps.size() > 0) {
            for (EntityProperty entityProp : entityProps) {
                String id = entityProp.getMid();
                if ("uuid".equals(id) || "mBizId".equals(id)) {
                    continue; // skip the two fields
                }
                properties.add(entityProp);
            }
            return properties;
        }
        return properties;
    }

    /**
     * Fetches every property of the entity with this path, system columns included, by resolving
     * the entity uuid in a subquery.
     */
    public List<EntityProperty> getEntityPropListByFullName(String entityPath) {
        List<EntityProperty> list=new ArrayList<EntityProperty>();
        String hql="from EntityProperty ep where ep.entityUuid=(select uuid from EntityInfo ei where ei.entity=?)";
        List params=new ArrayList();
        params.add(0,entityPath);
        list=queryListHql(hql,params);
        return list;
    }

    /**
     * Looks for an existing catalog row with the same mid and parent uuid as root. It returns that
     * row's uuid, or an empty string rather than null when there is none.
     */
    public String hasCurCatalogNode(CatalogInfo root){
        String mid=root.getMid();
        String parentUuid=root.getParentUuid();
        String hql="from CatalogInfo where mid = ? and parentUuid = ?";
        List params=new ArrayList();
        params.add(0,mid);
        params.add(1,parentUuid);
        CatalogInfo catalog=(CatalogInfo)queryHql(hql,params);
        if(catalog!=null){
            return catalog.getUuid();
        }else{
            return "";
        }
    }

    /**
     * Saves root as a new row and flushes the session so the insert reaches the database before
     * later queries in the same session. Returns root's uuid, or null for a null root.
     */
    public String saveCurCatalogNode(CatalogInfo root) {
        if(root!=null){
          getSession().save(root);
            getSession().flush();
        }
        return root != null ? root.getUuid() : null;
    }

    /**
     * For each form variable, removes the type-16 catalog rows under the given parent uuid that
     * point at its entity path. Except for the excluded ids and entity below, it then deletes that
     * entity's properties, contents and info row.
     */
    public void deleteOldEntity(List<FormVariable> formVars, String uuid, CatalogInfo root, Map<String, List> map) {
        for (FormVariable formVar : formVars) {
            String entity1 = formVar.getEntity();
            String hql = "delete from CatalogInfo where parentUuid = ? and type=? and subItems = ?";
            List params = new ArrayList();
            params.add(0, uuid);
            params.add(1, 16);
            params.add(2, entity1);
            updateHql(hql, params);
            //删除下面该表单变量所关联的实体元和实体属性
            String formVarId = formVar.getId();
            // Variables matching these checks lose only their catalog rows, and their entity
            // definitions stay. The form variable id must not be null, since endsWith is called on
            // it.
            if ("editEntityVar".equals(formVarId) || formVarId.endsWith("REFEntityVar") ||  "office.document.common.DocTemplateBO".equals(entity1)) {
                continue;
            }
            List<EntityProperty> entityPeorpertys = new ArrayList<EntityProperty>();
            String hql1 = "from EntityInfo where entity =?";
            List params1 = new ArrayList();
            params1.add(formVar.getEntity());

            EntityInfo entityObj = (EntityInfo) queryHql(hql1, params1);
            // Properties and contents are removed before the entity info row they reference; if no
            // entity has this path, nothing more is deleted for this variable.
            if (entityObj != null) {
                String hql2 = "delete from EntityProperty where entityUuid =?";
                List params2 = new ArrayList();
                params2.add(entityObj.getUuid());
                updateHql(hql2, params2);

                String hql3="delete from EntityContent where entityUuid = ?";
                updateHql(hql3, params2);

                String hql4="delete from EntityInfo where uuid = ?";
                List params4 = new ArrayList();
                params4.add(entityObj.getUuid());
                updateHql(hql4,params4);
            }
        }
    }

    /**
     * Replaces all properties of the entity by deleting the existing rows first and then saving
     * each given property. A null or empty list therefore leaves the entity with no properties.
     */
    public void saveOrUpdateFormVarPros(List<EntityProperty> properties, String entityInfoUuid) {
        String hql1="delete from EntityProperty where entityUuid = ?";
        List params=new ArrayList();
        params.add(entityInfoUuid);
        updateHql(hql1,params);
        if(properties!=null&&properties.size()>0){
            for(EntityProperty pro:properties){
               getSession().save(pro);
            }

        }else{
            return;
        }
    }

    /**
     * Finds the child of the given parent uuid that has the given mid, or null.
     */
    public CatalogInfo getOldCatalog(String uuid, String mid) {
        String hql=" from CatalogInfo where parentUuid = ? and mid = ?";
        List params=new ArrayList();
        params.add(0,uuid);
        params.add(1,mid);
        return (CatalogInfo)queryHql(hql,params);
    }

    public EntityInfo getEntityInfo(String entity) {
        String hql=" from EntityInfo where entity=?";
        List params=new ArrayList();
        params.add(0,entity);
        return (EntityInfo)queryHql(hql,params);
    }

    /**
     * Saves a fresh copy of each property attached to entityUuid, copying fields one by one so the
     * given objects themselves are not saved. Each copy's publication date and user are set to the
     * current time and user.
     */
    public void saveProperties(List<EntityProperty> list, String entityUuid) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        for(EntityProperty var:list){
            List parms = new ArrayList();
            EntityProperty newPro=new EntityProperty();
            newPro.setEntityUuid(entityUuid);
            newPro.setCalculate(var.getCalculate());
            newPro.setColName(var.getColName());
            newPro.setCreatedDate(var.getCreatedDate());
            newPro.setCreatedUser(var.getCreatedUser());
            newPro.setDefaultValue(var.getDefaultValue());
            newPro.setDesc(var.getDesc());
            newPro.setDisplayFormat(var.getDisplayFormat());
            newPro.setEnabled(var.getEnabled());
            newPro.setEntityType(var.getEntityType());
            newPro.setIndex(var.getIndex());
            newPro.setIsCol(var.getIsCol());
            newPro.setIsKey(var.getIsKey());
            newPro.setIsRequired(var.getIsRequired());
            newPro.setIsSystemCol(var.getIsSystemCol());
            newPro.setLength(var.getLength());
            newPro.setMid(var.getMid());
            newPro.setOptions(var.getOptions());
            newPro.setName(var.getName());
            newPro.setPhase(var.getPhase());
            newPro.setPrecision(var.getPrecision());
            newPro.setProEntityName(var.getProEntityName());
            newPro.setProEntityUuid(var.getProEntityUuid());
            newPro.setState(var.getState());
            newPro.setType(var.getType());
            newPro.setUiExtType(var.getUiExtType());
            newPro.setUiType(var.getUiType());
            // Replaces the phase copied from the source property with the current phase.
            newPro.setPhase(CommonUtil.getCurPhase());
            newPro.setPublishedDate(new Timestamp(new Date().getTime()));
            newPro.setPublishedUser(CommonUtil.getCurUser());
            getSession().save(newPro);

        }
    }

    public void saveOrUpdateEntityContent(EntityContent entityContent) {
        getSession().save(entityContent);

    }

    /**
     * Computes the next free index among the children of uuid that have the given type, as the
     * current maximum plus one. For example, indices 0, 1 and 4 give 5, and no children give 0.
     */
    public int getCurIndex(String uuid, int type) {
        String hql="select max(index) from CatalogInfo where uuid in (select ci.uuid from CatalogInfo ci where ci.parentUuid=? and ci.type=?)";
        List params=new ArrayList();
        params.add(0,uuid);
        params.add(1,type);
        Object obj=queryHql(hql,params);
        int index=0;
        if(obj!=null){
            index=Integer.valueOf(obj.toString())+1;
        }
        return index;
    }

    /**
     * Returns the properties of the entity that matches both mid and entity path.
     */
    public List<EntityProperty> getEntityProperties(String mid, String entity) {
        String hql="from EntityProperty where entityUuid=(select uuid from EntityInfo where mid=? and entity=?)";
        List params=new ArrayList();
        params.add(0,mid);
        params.add(1,entity);
        return queryListHql(hql,params);
    }

    /**
     * Drops the named table through DataService, with the name concatenated into the statement;
     * any exception, such as a missing table, is ignored.
     */
    public void handleDBTable(String tableName) {
        String hql="DROP TABLE "+tableName;
        DataService dataService = (DataService) MFormContext.getService("DataService");
        try{
            dataService.executeSql(hql,null,null);
        }catch (Exception e){

        }

    }
    //判断是否存在数据
    public boolean IsContainDataInTable(String tableName) {
        // Counts the rows in the named table. A failed query is treated as containing data and
        // returns true, and a null result returns false. Otherwise a count of 0 gives false and a
        // count of 3 gives true.
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String hql="select count(*) from "+tableName;
        boolean flag=false;
        Object obj=null;
        try{
            obj= dataService.querySqlValue(hql,null, null);
        }catch(Exception e){
            return true;
        }

        if(obj!=null){
            int num=Integer.valueOf(obj.toString());
            if(num>0){
                flag=true;
            }
        }

        return flag;
    }

    /**
     * Asks JDBC metadata whether an object of type TABLE named tableName exists in the configured
     * schema, and any exception gives false. The null catalog means the catalog is not used to
     * narrow the search, and tableName acts as a pattern, so _ and % match as wildcards.
     */
    public boolean IsContainTableInDB(String tableName) {

        DataService dataService = (DataService) MFormContext.getService("DataService");

        FormHibernateDASService service=new FormHibernateDASService();
        Session session=service.getSession();
        Connection conn=session.connection();
        boolean flag=false;
        try{
            DatabaseMetaData metaData=conn.getMetaData();
            String schema= MFSystemProperties.getInstance().getSchema();
            ResultSet rs=metaData.getTables(null,schema,tableName,new String[]{"TABLE"});
            if (rs.next()) {
                flag=true;
            } else {
                flag=false;
            }
        }catch(Exception e){
            flag=false;
        }

        return flag;
    }

    /**
     * Fetches the catalog row with this uuid, or null.
     */
    public CatalogInfo getParentCatalogInfo(String parentUuid) {
        String hql="from CatalogInfo where uuid = ?";
        List params=new ArrayList();
        params.add(0,parentUuid);
        return (CatalogInfo)queryHql(hql,params);
    }

    /**
     * Lists the type-16 children of the given catalog in index order.
     */
    public List<CatalogInfo> getSubEntityInfo(CatalogInfo formCataInfo) {
        String catalogUuid=formCataInfo.getUuid();
        String hql="from CatalogInfo where parentUuid=? and type=? order by index asc";
        List params=new ArrayList();
        params.add(0,catalogUuid);
        params.add(1,16);
        return queryListHql(hql,params);
    }

    public CatalogInfo getSubCatalogInfo(String entityId) {
        String hql="from CatalogInfo where uuid=?";
        List params=new ArrayList();
        params.add(0,entityId);
        return (CatalogInfo)queryHql(hql,params);
    }

    /**
     * Returns the uuid of the entity with this path, or null when no entity matches.
     */
    public String getEntityInfoUuid(String entity) {
        String hql="from EntityInfo where entity = ?";
        List params=new ArrayList();
        params.add(0,entity);
        EntityInfo entityInfo=(EntityInfo)queryHql(hql,params);
        if(entityInfo!=null){
            return entityInfo.getUuid();
        }else{
            return null;
        }
    }
}

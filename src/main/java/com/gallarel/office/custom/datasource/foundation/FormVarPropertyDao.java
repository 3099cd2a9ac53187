/*
 * Reads and writes entity property records through HQL queries and the Hibernate session inherited
 * from BaseDao. Callers can look up a property by uuid, compute the next free index for a new
 * property, find the neighbour above or below a given index, and update two properties together
 * when reordering them. Callers can also resolve an entity path to its uuid and delete a single
 * property.
 */
package com.gallarel.office.custom.datasource.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FormVarPropertyDao extends BaseDao{
    public EntityProperty getEntityPropertyByUUID(String uuid){
        String hql="from EntityProperty where uuid=?";
        List parms=new ArrayList();
        parms.add(0,uuid);
        return (EntityProperty)queryHql(hql,parms);
    }
    public void update(EntityProperty property){
        getSession().update(property);
    }
    /**
     * Returns one more than the highest index among the entity's properties, or 0 when it has
     * none; for example, indices 0, 1 and 2 give 3.
     */
    public int getNextIndex(String entityUuid){
        String sql="select max(index) from EntityProperty ep where ep.entityUuid=?";
        List parms=new ArrayList();
        parms.add(entityUuid);
        Object obj=queryHql(sql,parms);
        int index=0;
        if(obj!=null){
            index=Integer.valueOf(obj.toString())+1;
        }
        return index;
    }
    public void save(EntityProperty entityPro){
        getSession().save(entityPro);
    }

    public String getEntityInfoUUID(String entity) {
        String hql="from EntityInfo ei where ei.entity=?";
        List params=new ArrayList();
        params.add(entity);
        EntityInfo entityInfo=(EntityInfo)queryHql(hql,params);
        String uuid=null;
        if(entityInfo!=null){
            uuid=entityInfo.getUuid();
        }
        return uuid;
    }

    /**
     * Finds the neighbour for a move within the same entity. For moveUp it is the property with
     * the largest index below the given index, and for moveDown the one with the smallest index
     * above it. moveFlag must be non-null and one of these two values. The result is null when
     * there is no neighbour, such as when moving the first property up.
     */
    public EntityProperty getBeforeProperty(String entityInfoUuid, int index, String moveFlag) {
        String hql=null;
        if(moveFlag.equals("moveUp")){
            hql="from EntityProperty where entityUuid=? and index=(select max(index) from EntityProperty where entityUuid=? and index<?)";
        }else if(moveFlag.equals("moveDown")){
            hql="from EntityProperty where entityUuid=? and index=(select min(index) from EntityProperty where entityUuid=? and index>?)";
        }
        List params=new ArrayList();
        // The entity uuid is bound twice because it appears in both the outer query and the
        // subquery.
        params.add(0,entityInfoUuid);
        params.add(1,entityInfoUuid);
        params.add(2,index);
        EntityProperty beforePro=(EntityProperty)queryHql(hql,params);
        if(beforePro!=null){
            return beforePro;
        }else{
            return  null;
        }
    }

    /**
     * Updates both properties in the same session, so a caller can save two swapped indexes
     * together.
     */
    public void update(EntityProperty entityPro, EntityProperty beforePro) {
        getSession().update(entityPro);
         getSession().update(beforePro);
    }

    /**
     * Deletes the single property whose own uuid equals the argument.
     */
    public void deleteProperty(String entityId) {
        String hql="delete from EntityProperty where uuid=?";
        List params=new ArrayList();
        params.add(0,entityId);
        updateHql(hql,params);
    }
}

/*
 * Manages vehicle records kept in a user-chosen order by an integer cOrder column, together with
 * their CarSecurity access rows, using the DataService fetched from MFormContext on each call.
 * moveUp and moveDown swap a record's cOrder with the record holding the next higher or next lower
 * cOrder, using two HQL updates. The save methods either update an existing record or append a new
 * one after the current highest cOrder. saveOrUpdate also carries a changed carNo over to
 * application and maintenance records and rebuilds the CarSecurity rows from the adminId request
 * parameter. Entity names placed in queries are first checked by checkEntityName, and string
 * values are escaped by quote.
 */
package com.gallarel.office.car.service;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class CarService {

    /**
     * Swaps this record's cOrder with the record holding the smallest cOrder greater than its own,
     * moving it one step toward the end of the ordering. Example: with orders 1, 3 and 5 and this
     * record at 3, the neighbour becomes 3, this record becomes 5, and the result is true.
     */
    public boolean moveUp(String uuid, String entityName) {
        DataObject obj1;
        String MaxObjHql, NextObjHql;
        int curIndex, index, preIndex, maxIndex;
        StringBuffer hql;
        DataObject maxObj;

        DataService dataService = (DataService) MFormContext.getService("DataService");
        // The name is validated before it is concatenated into either query string.
        checkEntityName(entityName);
        obj1 = dataService.load(entityName, uuid);
        curIndex = obj1.getInt("cOrder");
        // MaxObjHql finds the record with the table-wide maximum cOrder. NextObjHql finds the
        // record whose cOrder is the minimum above curIndex, which is the immediate successor even
        // when the orders have gaps.
        MaxObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName + ")";
        NextObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + " where cOrder>" +
                     curIndex + ")";

        maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
        maxIndex = maxObj.getInt("cOrder");
        // The record is already last, so there is nothing above it to swap with.
        if (curIndex == maxIndex) {
            return false;
        }

        //查询obj1的后一条的对象信息
        DataObject NextObj = (DataObject) dataService.queryObject(NextObjHql, null);

        String nextUuid = (NextObj.getString("uuid"));

        if (obj1 != null && NextObj != null) {
            index = obj1.getInt("cOrder");
            preIndex = NextObj.getInt("cOrder");

            hql = new StringBuffer();
            hql.append("UPDATE " + entityName + " SET cOrder=");
            hql.append(index);
            hql.append(" WHERE uuid='");
            hql.append(quote(nextUuid));
            hql.append("' ");
            // The neighbour is updated first. The current record is updated only when exactly one
            // row changed, so a first update matching zero or several rows leads to no second
            // update and a false result.
            int result = dataService.executeUpdate(hql.toString(), null);
            if (result == 1) {
                hql = new StringBuffer();
                hql.append("UPDATE " + entityName + " SET cOrder=");
                hql.append(preIndex);
                hql.append(" WHERE uuid='");
                hql.append(quote(uuid));
                hql.append("'");
                // The return value does not depend on this second result; true follows once the
                // first update touched one row.
                result = dataService.executeUpdate(hql.toString(), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of moveUp: swaps cOrder with the record holding the largest cOrder below its own, and
     * returns false when this record already has the minimum. Example: with orders 2, 4 and 7 and
     * this record at 4, the neighbour at 2 becomes 4 and this record becomes 2.
     */
    public boolean moveDown(String uuid, String entityName) {
        DataObject obj1;
        String MinObjHql, PreObjHql;
        int curIndex, index, preIndex, minIndex;
        StringBuffer hql;

        DataObject MinObj, preObj;
        String preUuid;

        DataService dataService = (DataService) MFormContext.getService("DataService");
        checkEntityName(entityName);
        obj1 = dataService.load(entityName, uuid);
        curIndex = obj1.getInt("cOrder");
        MinObjHql = "from " + entityName + " where cOrder=(select min(cOrder) from " + entityName + ")";
        // PreObjHql picks the immediate predecessor, which is the maximum cOrder strictly below
        // curIndex.
        PreObjHql = "from " + entityName + " where cOrder=(select max(cOrder) from " + entityName +
                    " where cOrder<" + curIndex + ")";

        MinObj = (DataObject) dataService.queryObject(MinObjHql, null);
        minIndex = MinObj.getInt("cOrder");
        if (curIndex == minIndex) {
            return false;
        }

        preObj = (DataObject) dataService.queryObject(PreObjHql, null);
        preUuid = preObj.getString("uuid");
        if (obj1 != null && preObj != null) {
            index = obj1.getInt("cOrder");
            preIndex = preObj.getInt("cOrder");

            hql = new StringBuffer();
            hql.append("UPDATE " + entityName + " SET cOrder=");
            hql.append(index);
            hql.append(" WHERE uuid='");
            hql.append(quote(preUuid));
            hql.append("' ");
            // The same order of updates as in moveUp applies: first the neighbour, then this
            // record only if exactly one row was affected.
            int result = dataService.executeUpdate(hql.toString(), null);
            if (result == 1) {
                hql = new StringBuffer();
                hql.append("UPDATE " + entityName + " SET cOrder=");
                hql.append(preIndex);
                hql.append(" WHERE uuid='");
                hql.append(quote(uuid));
                hql.append("'");
                result = dataService.executeUpdate(hql.toString(), null);
                return true;
            }
        }
        return false;

    }

    /**
     * The request parameter optString decides the action. A value of "1" updates obj as it is; any
     * other value, including null, inserts it. An inserted record gets a cOrder one past the
     * current maximum, or 0 when the table is empty and maxObj is null. Example: a maximum of 7
     * gives the new record 8.
     */
    public void saveOrUpdate1(String entityName, DataObject obj) {
        System.out.println("--------------");
        String optString = MFormContext.getParameter("optString");
        System.out.println(optString);
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String uuid = obj.getString("uuid");
        if ("1".equals(optString)) {
            dataService.update(obj);
        } else {
            checkEntityName(entityName);
            String MaxObjHql = "from " + entityName +
                               " where cOrder=(select max(cOrder) from " + entityName + ")";
            DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
            int curIndex=0;
            if (maxObj!=null)
            {
                int maxIndex = maxObj.getInt("cOrder");
                curIndex = maxIndex+1;
            }

            obj.set("cOrder", curIndex);
            dataService.save(obj);
        }

    }

    /**
     * Carries a carNo rename over to CarAppBO and CarMaintainBO rows, matching them by the old
     * carNo value. This runs only when obj is non-null and its carNo differs from oldCarNo.
     * oldCarNo is dereferenced in that case, so it must not be null.
     */
    private void updateCarNo(DataObject obj, DataService dataService, String oldCarNo) {
        if (obj != null) {
            String newCarNo = obj.getString("carNo");
            if (!oldCarNo.equals(newCarNo)) {
                String appHql = "update comprehensive.carmanage.carmodule.CarAppBO set carNo = '" +
                                quote(newCarNo) + "' where carNo='" + quote(oldCarNo) + "'";
                String repairHql =
                        "update comprehensive.carmanage.carmodule.CarMaintainBO set carNo = '" +
                        quote(newCarNo) + "' where carNo='" + quote(oldCarNo) + "'";
                dataService.executeUpdate(appHql, null);
                dataService.executeUpdate(repairHql, null);
            }
        }
    }

    /**
     * Uses the same update-or-insert choice as saveOrUpdate1. In the update branch, the carNo
     * cascade runs and the existing CarSecurity rows for the uuid are deleted, so the rows added
     * below replace the old ones rather than adding to them.
     */
    public void saveOrUpdate(String entityName, DataObject obj, String oldCarNo) {
        System.out.println("--------------");
        String optString = MFormContext.getParameter("optString");
        DataService dataService = (DataService) MFormContext.getService("DataService");
        String uuid = obj.getString("uuid");
        System.out.println("uuid:" + uuid + ",optstring:" + optString);
        if ("1".equals(optString)) {
            // Runs before update(obj), comparing the new carNo held in obj with the oldCarNo
            // supplied by the caller.
            updateCarNo(obj, dataService, oldCarNo);
            dataService.update(obj);
            String deletehql =
                    "delete from comprehensive.carmanage.carmodule.CarSecurity where mBizId='" +
                    quote(uuid) + "'";
            dataService.executeDelete(deletehql, null);
        } else {
            checkEntityName(entityName);
            String MaxObjHql = "from " + entityName +
                               " where cOrder=(select max(cOrder) from " + entityName + ")";
            DataObject maxObj = (DataObject) dataService.queryObject(MaxObjHql, null);
            int curIndex=0;
            if (maxObj!=null)
            {
                int maxIndex = maxObj.getInt("cOrder");
                curIndex = maxIndex+1;
            }
            obj.set("cOrder", curIndex);
            dataService.save(obj);
        }

        // adminId is a comma-separated list of user ids. Example: "u1,u2" yields two CarSecurity
        // rows with mBizId set to uuid and userId set to u1 and u2. A null or empty adminId adds
        // no rows. The uuid used here was read from obj before any save.
        String adminId = MFormContext.getParameter("adminId");
        if (adminId != null && adminId.length() > 0) {
            List secDataList = new ArrayList();
            DataObject newObject;
            String[] secInfoIds = adminId.split(",");
            for (int i = 0; i < secInfoIds.length; i++) {
                newObject =
                        CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.CarSecurity");
                newObject.set("mBizId", uuid);
                newObject.set("userId", secInfoIds[i]);
                secDataList.add(newObject);
            }
            dataService.saveBatch(secDataList);
        }
    }


    /**
     * Builds one AuthorityBO object per ';'-separated entry of allIds, each tagged with mainType
     * and mBizId. Example: "u7;d1,r2:4" gives a type-1 object with userId u7 and a type-4 object
     * with depId d1 and roleId r2.
     */
    private List<DataObject> getSecInfoList(String id, String allIds, int mainType) {
        String[] secInfoIds = allIds.split(";");
        List<DataObject> dataList = new ArrayList<DataObject>();
        if (secInfoIds != null && secInfoIds.length > 0) {
            for (int i = 0; i < secInfoIds.length; i++) {
                DataObject newObject =
                    CommonServiceHelper.createDataObject("comprehensive.officesupplies.suppliesmodule.AuthorityBO");
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids = "";
                // An entry has the form "ids:type". A non-numeric type throws
                // NumberFormatException. An entry without a colon keeps type 1 and uses the whole
                // entry as ids.
                if (secInfos.contains(":")) {
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids = secInfos.split(":")[0];
                } else {
                    ids = secInfos;
                }

                newObject.set("type", secType);
                newObject.set("mainType", mainType);
                // Type 1 sets userId, 2 sets depId, 3 sets roleId, and 4 expects "depId,roleId". A
                // type outside 1 to 4 leaves every id field unset, but the object is still added
                // to the list.
                switch(secType){
                    case 1:
                        newObject.set("userId",ids);
                        break;
                    case 2:
                        newObject.set("depId",ids);
                        break;
                    case 3:
                        newObject.set("roleId",ids);
                        break;
                    case 4:
                        newObject.set("depId",ids.split(",")[0]);
                        newObject.set("roleId",ids.split(",")[1]);
                        break;
                }
                newObject.set("mBizId", id);
                dataList.add(newObject);
            }
            return dataList;
        }
        return dataList;
    }

    /**
     * Replaces the CarSecurity rows of uuid with one row per comma-separated user id in allIds.
     * The delete is skipped when uuid is null or empty, but the inserts still use that uuid. A
     * null or empty allIds leaves the record with no rows.
     */
    public void saveOrUpdateCarSecurity(String allIds, String uuid) {
        DataService dataService = (DataService) MFormContext.getService("DataService");

        if (uuid != null && uuid.length() > 0) {
            String deletehql =
                    "delete from comprehensive.carmanage.carmodule.CarSecurity where mBizId='" +
                    quote(uuid) + "'";
            dataService.executeDelete(deletehql, null);
        }

        if (allIds != null && allIds.length() > 0) {
            List<DataObject> dataList = new ArrayList<DataObject>();
            DataObject newObject;
            String[] secInfoIds = allIds.split(",");
            for (int i = 0; i < secInfoIds.length; i++) {
                newObject =
                        CommonServiceHelper.createDataObject("comprehensive.carmanage.carmodule.CarSecurity");
                newObject.set("mBizId", uuid);
                newObject.set("userId", secInfoIds[i]);
                dataList.add(newObject);
            }
            dataService.saveBatch(dataList);
        }
    }

    /**
     * For each DataObject in the list, deletes the CarSecurity rows whose mBizId equals that
     * object's uuid. A null or empty list returns before any delete.
     */
    public void deleteSecurity(List list) {
        DataService dataService = (DataService) MFormContext.getService("DataService");
        if (list == null || list.size() == 0) {
            return;
        }
        DataObject obj;
        String uuid;
        for (int i = 0; i < list.size(); i++) {
            obj = (DataObject) list.get(i);
            uuid = obj.getString("uuid");
            String deletehql =
                "delete from comprehensive.carmanage.carmodule.CarSecurity where mBizId='" +
                quote(uuid) + "'";
            dataService.executeDelete(deletehql, null);
        }
    }

    /**
     * Doubles single quotes so a value stays inside a '...' literal; for example, O'Neil becomes
     * O''Neil. String.valueOf turns null into the text "null".
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Entity names are concatenated into HQL without quotes. They must start with a letter or
     * underscore, followed only by letters, digits, underscores or dots.
     * "comprehensive.carmanage.carmodule.CarSecurity" passes; a name containing spaces or quotes
     * throws IllegalArgumentException before any query runs.
     */
    private static void checkEntityName(String entityName) {
        if (entityName == null || !entityName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid entity name: " + entityName);
        }
    }
}

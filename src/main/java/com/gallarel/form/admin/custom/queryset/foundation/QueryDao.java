/*
 * Stores query settings (QuerySetInfo) together with their Options rows and their Auth access
 * rows, and answers lookups on them through BaseDao helpers and one native SQL query. Options
 * belong to a query through mBizId and Auth rows through queryId, and both hold the query's uuid.
 * addCode and update write Auth rows parsed from the authId string after the query itself is
 * written, and delete removes options, then Auth rows, then the query. copyOption duplicates one
 * owner's options under another owner id. Access-filtered listings build their Auth subquery with
 * generateCriteria2 from the user held in MFormContext.
 */
package com.gallarel.form.admin.custom.queryset.foundation;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.custom.queryset.model.Auth;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * Registered under the bean name QueryDao; all database work goes through the session and HQL
 * helpers of BaseDao.
 */
@Repository("QueryDao")
public class QueryDao extends BaseDao {
    /**
     * Returns m_ftid from a row for formId whose m_published_date equals the latest published date
     * among that form's state-1 rows. The named parameter formId binds both of its occurrences.
     * When several rows share that date, the first one returned is used. No match, or a failure
     * that is printed and swallowed, gives null.
     */
    public String getFtId(String formId) {
        String ftId = null;
        try {
            String sql = "select m_ftid from mf_tmpl_form where m_id=:formId and  m_published_date = "
                    + "(select max(m_published_date) from mf_tmpl_form where m_id=:formId and m_state = 1)";
            List result = getSession().createSQLQuery(sql).setParameter("formId", formId).list();
            if (result != null && !result.isEmpty()) {
                ftId = (String) result.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ftId;
    }

    /**
     * 批量赋值数据
     *
     * @param mBizId
     * @param uuid
     */
    public void copyOption(String mBizId, String uuid) {
        // Copies each Options row of mBizId into a new row owned by uuid, field by field with the
        // identifier left unset, and leaves the source rows untouched. The saves go to the current
        // session and are not flushed here.
        Session session = getSession();
        List<Options> list = this.getOptionById(mBizId);
        for (int i = 0; i < list.size(); i++) {

            Options op = list.get(i);
            Options newOp = new Options();
            newOp.setCodeId(op.getCodeId());
            newOp.setDataType(op.getDataType());
            newOp.setEdType(op.getEdType());
            newOp.setEnType(op.getEnType());
            newOp.setFormId(op.getFormId());
            newOp.setOptions(op.getOptions());
            newOp.setName(op.getName());
            newOp.setStyle(op.getStyle());
            newOp.setWidth(op.getWidth());
            newOp.setmBizId(uuid);
            newOp.setType(op.getType());
            session.save(newOp);
        }


    }

    /**
     * 获取UUID
     *
     * @return
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Removes only the owner's options of the given type, whereas delete removes all of the
     * owner's options.
     */
    public void deleteOp(String mBizId, int type) {
        String ophql = "delete from Options where mBizId=? and type=?";
        List params = new ArrayList();
        params.add(0, mBizId);
        params.add(1, type);
        updateHql(ophql, params);
    }

    public List<Options> getOptionById(String mBizId) {
        String hql = "from Options where mBizId = ?";
        List params = new ArrayList();
        params.add(0, mBizId);
        return queryListHql(hql, params);
    }

    public List<Options> getOptionById(String mBizId, int type) {
        String hql = "from Options where mBizId = ? and type = ?";
        List params = new ArrayList();
        params.add(0, mBizId);
        params.add(1, type);
        return queryListHql(hql, params);
    }

    /**
     * Save failures are printed and swallowed, so the caller is never told; a null session only
     * prints a message.
     */
    public void addOptions(Options op) {
        Session session = getSession();
        try {
            if (session == null) {
                System.out.println("session为空");
            } else {
                session.save(op);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Handles errors the same way as addOptions and writes no Auth rows, unlike addCode, which
     * also parses authId.
     */
    public void addQuery(QuerySetInfo ql) {
        Session session = getSession();
        try {
            if (session == null) {
                System.out.println("session为空");
            } else {
                session.save(ql);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Replaces the query's access list: deletes every Auth row for the uuid, updates the query,
     * then recreates Auth rows from authId. A null or empty authId leaves the query with no Auth
     * rows. Failures, including a malformed authId, are rethrown unchecked after printing.
     */
    public void update(QuerySetInfo queryObject) {

        Session session = getSession();
        String uuid = queryObject.getUuid();
        String deletehql = "delete from Auth where queryId=?";

        try {
            if (session == null) {
                System.out.println("session为空");
            } else {

                List params = new ArrayList();
                params.add(uuid);
                // The delete must run before saveSecInfoList; without it the new rows would be
                // added alongside the old ones and grants would pile up as duplicates.
                updateHql(deletehql, params);
                session.update(queryObject);

                String id = queryObject.getUuid();

                String authId = queryObject.getAuthId();

                if (authId != null && authId.length() > 0) {
                    saveSecInfoList(id, authId);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Child rows go first (options by mBizId, then Auth by queryId) and the query row last; one
     * parameter list holding the uuid serves all three statements.
     */
    public void delete(String uuid) {
        String ophql = "delete from Options where mBizId=?";
        String hql = "delete from QuerySetInfo where uuid=?";
        String deletehql = "delete from Auth where queryId=?";
        List params = new ArrayList();
        params.add(uuid);
        updateHql(ophql, params);
        updateHql(deletehql, params);
        updateHql(hql, params);
    }

    /**
     * 根据UUID获取查询设置
     *
     * @param uuid
     * @return
     */
    @SuppressWarnings("unchecked")
    public QuerySetInfo getListById(String uuid) {

        QuerySetInfo catalogNode = null;
        // load may return a proxy without querying, so a missing uuid only fails once a field is
        // read.
        catalogNode = (QuerySetInfo) getSession().load(QuerySetInfo.class, uuid);
        return catalogNode;
    }

    /**
     * Lists the queries of one catalog in corder order, the same column whose maximum getIndex
     * reads.
     */
    public List<QuerySetInfo> getAllList(String catalogId) {

        String hql = "from QuerySetInfo where catalogId = ? order by corder";
        List params = new ArrayList();
        params.add(0, catalogId);
        return queryListHql(hql, params);
    }


    public List<QuerySetInfo> getSubCatalogListByParentUuid(String uuid) {
        String hql = "from QuerySetInfo where parentId = ? order by corder";
        List params = new ArrayList();
        params.add(0, uuid);
        return queryListHql(hql, params);
    }


    /**
     * Saves the query, then reads its uuid to key the Auth rows built from authId. Any failure,
     * including a malformed authId entry, is rethrown unchecked.
     */
    public void addCode(QuerySetInfo dataObject) {

        Session session = getSession();
        try {

            session.save(dataObject);
            String id = dataObject.getUuid();

            String authId = dataObject.getAuthId();

            if (authId != null && authId.length() > 0) {
                saveSecInfoList(id, authId);
            }
        } catch (Exception e) {

            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Updates one query and leaves its Auth rows untouched; failures are printed only and not
     * rethrown.
     */
    public void updateBatch(QuerySetInfo list) {
        Session session = getSession();
        try {
            session.update(list);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Failures are printed and swallowed; because load may defer the database hit, a missing uuid
     * can surface later, on first field access.
     */
    public QuerySetInfo getCodeById(String uuid) {

        QuerySetInfo node = null;
        try {

            node = (QuerySetInfo) getSession().load(QuerySetInfo.class, uuid);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return node;

    }

    /**
     * The parent value is fixed at 1 and bound as an Integer, and results are ordered by index,
     * not corder.
     */
    public List<QuerySetInfo> getCodesByParentId() {
        String hql = "from QuerySetInfo where parentId=? order by index";
        List param = new ArrayList();
        param.add(0, 1);
        return queryListHql(hql, param);
    }


    /**
     * Works like CatalogDao.getAuthCodesByParentId but over QuerySetInfo: only children of
     * parentId that have an Auth row matching the current user's id, departments, roles or
     * positions.
     */
    public List<QuerySetInfo> getAuthCodesByParentId(String parentId) {

        MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getDepIds();
        List<String> roleId = curUser.getRoleIds();
        List<String> position = curUser.getPositions();

        String sql = this.generateCriteria2(userId, depId, roleId, position);

        String hql = "from QuerySetInfo where parentId=? and uuid in (select queryId from Auth where " + sql + ") order by index";

        List param = new ArrayList();
        param.add(0, parentId);
        return queryListHql(hql, param);
    }

    /**
     * Looks for other queries in the tenant that already use this query's name. A non-blank uuid
     * excludes the record itself, so an edit does not clash with its own name. An empty list means
     * the name is free.
     */
    @SuppressWarnings("deprecation")
    public List getCodeByIdAndTId(QuerySetInfo queryList) {

        String uuid = queryList.getUuid();
        String hql = null;
        DataService ds = (DataService) CommonServiceHelper.getService("DataService");

        Object params[] = new Object[2];

        if ((uuid != null) && (uuid.trim().length() > 0)) {
            params = new Object[3];
            hql = "from QuerySetInfo mc where queryName=? and tenantId=? and uuid!= ? ";
            params[2] = uuid;
        } else {
            params = new Object[2];
            hql = "from QuerySetInfo where queryName=? and tenantId=?";
        }

        params[0] = queryList.getQueryName();
        List codes = ds.queryList(hql, params);

        return codes;
    }


    /**
     * Uses the same entry format as the CatalogDao version. Example: u1;d1:2;d2,r2:4 saves a type
     * 1 row with userId u1, a type 2 row with depId d1, and a type 4 row with depId d2 and roleId
     * r2, all with queryId set to id.
     */
    private void saveSecInfoList(String id, String allIds) {
        Session session = getSession();
        String[] secInfoIds = allIds.split(";");
        List<String> ids = new ArrayList<String>();
        if (secInfoIds != null && secInfoIds.length > 0) {
            for (int i = 0; i < secInfoIds.length; i++) {
                Auth auth = new Auth();
                String secInfos = secInfoIds[i];
                int secType = 1;
                String ids1 = "";
                if (secInfos.contains(":")) {
                    secType = Integer.valueOf(secInfos.split(":")[1]);
                    ids1 = secInfos.split(":")[0];
                } else {
                    ids1 = secInfos;
                }

                auth.setType(secType);
                switch (secType) {
                    case 1://用户

                        auth.setUserId(ids1);
                        break;
                    case 2://组
                        auth.setDepId(ids1);
                        break;
                    case 3://头衔
                        auth.setRoleId(ids1);
                        break;
                    case 4://职位
                        auth.setDepId(ids1.split(",")[0]);
                        // A type 4 entry without a comma throws here, and the exception reaches
                        // addCode or update, which rethrow it unchecked.
                        auth.setRoleId(ids1.split(",")[1]);
                        break;
                }

                auth.setQueryId(id);
                session.save(auth);
            }
        }

    }

    /**
     * Static, though called through this. Example: userId u1, departments d1 and d2, and no roles
     * or positions give (( userId='u1' AND type=1 ) OR (( depId='d1' AND type=2 ) OR ( depId='d2'
     * AND type=2 ))). Each group is joined with OR only when its list is non-empty.
     */
    public static String generateCriteria2(String userId, List depId,
                                           List roleId, List position) throws MFFoundationException {

        List totalRoleIds = new ArrayList();
        totalRoleIds.addAll(roleId);

        StringBuffer sql = new StringBuffer();
        sql.append(" ( ( userId ='").append(quote(userId)).append("' AND type =1");
        sql.append(" ) ");

        //用户所属的群租安全。达到群组安全列表目的
        StringBuffer groupCriteria = new StringBuffer();
        for (int i = 0; i < depId.size(); i++) {
            if (groupCriteria.length() > 0) {
                groupCriteria.append(" OR ");
            }
            groupCriteria.append(" ( depId ='").append(quote(depId.get(i))).append("' AND type =2");
            groupCriteria.append(" ) ");
        }

        //用户所属的头衔安全。达到头衔安全列表目的
        StringBuffer titleCriteria = new StringBuffer();
        for (int i = 0; i < totalRoleIds.size(); i++) {
            if (titleCriteria.length() > 0) {
                titleCriteria.append(" OR ");
            }
            titleCriteria.append(" ( roleId ='").append(quote(totalRoleIds.get(i))).append("' AND type=3");
            titleCriteria.append(" ) ");
        }

        //用户所属的职位安全。达到职位安全列表目的
        StringBuffer positionCriteria = new StringBuffer();
        for (int i = 0; i < position.size(); i++) {
            if (positionCriteria.length() > 0) {
                positionCriteria.append(" OR ");
            }
            // Each position is cast to MFRole and contributes a department-and-role pair that
            // matches type 4 rows, the same pairing saveSecInfoList writes.
            MFRole mfRole = (MFRole) position.get(i);
            positionCriteria.append(" ( depId ='").append(quote(mfRole.getLimitDepId())).append("' AND roleId='").append(quote(mfRole.getRoleId())).append("' AND type =4 ");
            positionCriteria.append(" ) ");
        }

        if (depId.size() >= 1) {
            sql.append(" OR ( ");
            sql.append(groupCriteria.toString());
            sql.append(" ) ");
        }

        if (totalRoleIds.size() >= 1) {
            sql.append(" OR ( ");
            sql.append(titleCriteria.toString());
            sql.append(" ) ");
        }

        if (positionCriteria.length() > 0) {
            sql.append(" OR ( ");
            sql.append(positionCriteria.toString());
            sql.append(" ) ");
        }

        sql.append(" ) ");
        return sql.toString();
    }

    /**
     * Doubles single quotes the same way as in CatalogDao; a null becomes the text null, so a null
     * userId is compared with the literal 'null'.
     */
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * True when at least one FormInfo row for formId has state 1; only whether rows exist matters,
     * and the returned ftid values are ignored.
     */
    public boolean queryHasPublishVersion(String formId) {

        String sql = "select ftid from FormInfo where mid=? and state=?";
        List params = new ArrayList();
        params.add(0, formId);
        params.add(1, 1);
        List result = queryListHql(sql, params);
        if (result != null && result.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the highest corder in the catalog. The cast assumes corder maps to Integer. With no
     * queries in the catalog the SQL aggregate is null, so a caller computing the next position
     * must handle null first.
     */
    public Integer getIndex(String catalogId) {

        String getMaxIndex = "select max(corder) from QuerySetInfo where catalogId=?";
        List params = new ArrayList();
        params.add(0, catalogId);
        return (Integer) queryHql(getMaxIndex, params);
    }

    /**
     * True when no query in the catalog already has this name, and false on any match. Unlike
     * getCodeByIdAndTId, it neither excludes the current record nor looks at the tenant, so an
     * edit that keeps its own name gets false.
     */
    public boolean validateName(String catalogId, String name) {
        boolean flag = true;

        String hql = "from QuerySetInfo where catalogId = ? and queryName = ?";
        List params = new ArrayList();
        params.add(0, catalogId);
        params.add(1, name);
        List<Utilization> dataList = queryListHql(hql, params);

        int size = dataList.size();
        if (size > 0) {
            flag = false;
        }
        return flag;

    }
}

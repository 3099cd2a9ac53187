/*
 * Adds a process entry to the process tree table WF_TMPL_PROCESS_TREE, making sure a fixed folder
 * row with id "mfroot" exists first. createProcessInBPMTree counts the rows whose M_ID is
 * "mfroot". If there are none, it inserts that folder (type 0, parent "root") before inserting the
 * process row (type 1) under it. insertProcessCatalog does both inserts. It gives each new row the
 * next sibling position under its parent, then runs a native INSERT. Both methods use the same
 * Session from getSession(), so the folder insert and the process insert run in whatever
 * transaction that session carries.
 */
package com.gallarel.form.admin.process.foundation;

import com.gallarel.engine.foundation.domain.ProcessCatalog;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("processDao")
public class ProcessDao extends BaseDao {

    @SuppressWarnings("deprecation")
    public void createProcessInBPMTree(CatalogInfo processNode) {
        ProcessCatalog processTmpl = null;
        Session session = this.getSession();
        // Despite the variable name, this is native SQL run through createSQLQuery, so table and
        // column names are database names, not mapped entities.
        String hql = "select count(wtpt.M_PARENT_ID) from WF_TMPL_PROCESS_TREE wtpt where wtpt.M_ID = ?";
        Query query = session.createSQLQuery(hql);
        query.setParameter(0, "mfroot");
        Object result = query.uniqueResult();
        // Parsing through toString accepts whatever numeric type the driver returns for COUNT,
        // such as BigDecimal or Integer.
        Integer count = Integer.parseInt(result.toString());
        // The folder must exist before the process row below, because that row always names
        // "mfroot" as its parent.
        if (count == 0) {
            processTmpl = new ProcessCatalog();
            processTmpl.setId("mfroot");
            processTmpl.setName("表单流程");
            processTmpl.setDesc("表单流程目录");
            processTmpl.setType(0);
            processTmpl.setParentId("root");
            processTmpl.setPublic(true);
            this.insertProcessCatalog(processTmpl);
        }
        // Each process row gets id from the catalog uuid and M_PROCESS_ID from its mid. The folder
        // row never sets a process id, so its M_PROCESS_ID is whatever getProcessId returns by
        // default.
        processTmpl = new ProcessCatalog();
        processTmpl.setId(processNode.getUuid());
        processTmpl.setProcessId(processNode.getMid());
        processTmpl.setName(processNode.getName());
        processTmpl.setDesc(processNode.getDesc());
        processTmpl.setType(1);
        processTmpl.setParentId("mfroot");
        processTmpl.setPublic(true);
        this.insertProcessCatalog(processTmpl);
    }

    @SuppressWarnings({ "rawtypes", "deprecation" })
    private void insertProcessCatalog(ProcessCatalog processTmpl) {
        // Sibling order is scoped to the parent: only rows sharing M_PARENT_ID are considered when
        // picking the next index.
        String indexHql = "SELECT MAX(M_INDEX) FROM WF_TMPL_PROCESS_TREE WHERE M_PARENT_ID=?";
        StringBuffer insertHql = new StringBuffer();
        insertHql.append(" INSERT INTO WF_TMPL_PROCESS_TREE");
        insertHql.append("(M_ID,M_NAME,M_DESC,M_TYPE,M_INDEX,M_PROCESS_ID,M_PARENT_ID,M_IS_PUBLIC)");
        insertHql.append(" VALUES(?,?,?,?,?,?,?,?)");
        Session session = this.getSession();
        Query indexQuery = session.createSQLQuery(indexHql);
        indexQuery.setString(0, processTmpl.getParentId());
        Object obj = indexQuery.uniqueResult();
        // The cast assumes the driver maps M_INDEX to Short. A null result means the parent has no
        // children yet.
        Short maxIndex = (Short) obj;
        maxIndex = maxIndex == null ? -1 : maxIndex;
        // The new row gets max + 1, so the first child gets 0 (-1 + 1). With siblings at 0, 1 and
        // 2 the new row gets 3. The value is also written back into processTmpl before the insert
        // reads it.
        processTmpl.setIndex(maxIndex + 1);
        Query insertQuery = session.createSQLQuery(insertHql.toString());
        // Parameter positions 0 to 7 follow the column order in the INSERT column list above.
        insertQuery.setString(0, processTmpl.getId());
        insertQuery.setString(1, processTmpl.getName());
        insertQuery.setString(2, processTmpl.getDesc());
        insertQuery.setInteger(3, processTmpl.getType());
        insertQuery.setInteger(4, processTmpl.getIndex());
        insertQuery.setString(5, processTmpl.getProcessId());
        insertQuery.setString(6, processTmpl.getParentId());
        // The boolean flag is stored as 1 or 0 in M_IS_PUBLIC.
        insertQuery.setInteger(7, processTmpl.isPublic() ? 1 : 0);
        insertQuery.executeUpdate();
    }
}

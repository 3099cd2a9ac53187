package com.gallarel.office.document.common.template.service;

import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** 
 * Template import and export services, including the lookup of the latest form template identifier
 * for a given form definition identifier and the database schema prefix used in queries.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {

    private static final Log log = LogFactory.getLog("MatrixLogic");

    private static final Log sqlLog = LogFactory.getLog("MatrixSQL");


    /**
     * Returns the M_FTID of the highest M_VERSION row for the current tenant and fdid.
     */
    public String getLatestFTIDByFDID(String fdid) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("get form tid for fdid#").append(fdid).toString());
        }
        if (fdid == null) {
            throw new MFFoundationException("fdid must not be null when get form tid");
        }
        Connection conn = DBHelper.getConnection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            StringBuffer sql = new StringBuffer();
            // getSchema() yields either an empty string or a name ending in a dot, so no separator
            // is added before the table name.
            sql.append(new StringBuilder("SELECT M_FTID FROM ").append(this.getSchema()).append("MF_TMPL_FORM WHERE ").toString()); //$NON-NLS-1$
            sql.append(" M_TENANT_ID=? AND M_ID = ? "); //$NON-NLS-1$
            sql.append(new StringBuilder( " AND M_VERSION = (SELECT MAX(M_VERSION) FROM "  //$NON-NLS-1$
                    ).append(this.getSchema()).append("MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )").toString()); //$NON-NLS-1$
            stmt = conn.prepareStatement(sql.toString());
            if (sqlLog.isDebugEnabled()) {
                sqlLog.debug(sql.toString());
            }
            stmt.setString(1, MFormContext.getTenantId());
            stmt.setString(2, fdid);
            // Parameters 3 and 4 fill the MAX(M_VERSION) subquery, so tenant and fdid must be
            // bound again in that same order.
            stmt.setString(3, MFormContext.getTenantId());
            stmt.setString(4, fdid);
            rset = stmt.executeQuery();
            String ftid = null;
            // If several rows share the highest version, the last one read wins; with no row, null
            // is returned.
            while (rset.next()) {
                ftid = rset.getString(1);
            }
            return ftid;
        }catch(SQLException e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            log.fatal(new StringBuilder("Unable to get form tid for fdid#").append(fdid).toString(), e);
            // The caller's exception carries only the message; the SQLException cause goes to the
            // fatal log entry.
            throw new MFFoundationException(new StringBuilder("Unable to get form tid for fdid#").append(fdid).toString());
        }finally{
            try {
                if(rset != null) rset.close();
                if(stmt != null) stmt.close();
            }catch(SQLException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * <b>功能描述：获取数据库schema</b>
     */
    protected String getSchema() {
        MFormProperties formProperties = MFormContext.getFormProperties();
        String schema = formProperties.getSchema();
        // A blank or whitespace-only schema leaves tables unqualified; otherwise the untrimmed
        // value gets a dot, e.g. "APP" becomes "APP.".
        if (schema != null && schema.trim().length() > 0) {
            return new StringBuilder(schema).append(".").toString(); //$NON-NLS-1$
        } else {
            return ""; //$NON-NLS-1$
        }
    }



}

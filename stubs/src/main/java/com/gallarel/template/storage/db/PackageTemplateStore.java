/* Stand-in for the workflow engine's database storage: keeps process packages in MariaDB through JDBC.
   A package is stored whole as its XML (wf_tmpl_package.PACKAGE_XML, written by BasicXPDLSerializer),
   and its processes, activities and data fields get one row each in wf_tmpl_process, wf_tmpl_activity
   and wf_tmpl_data_field, the tables that the program's own SQL reads. */
package com.gallarel.template.storage.db;

import com.gallarel.commonservice.data.DataSourceSettings;

import com.gallarel.api.template.PublicationStatus;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PackageTemplateStore {

    /** Prefix of the template ids of packages customised for one running instance. */
    public static final String CUSTOM_PREFIX = "c_";

    private static int sequence;

    /** Stores the package under a new template id (or replaces the stored one when it has an id);
     *  returns the template id of its (first) process. */
    public String uploadTemplate(WorkflowPackage pkg, String userId, Connection conn) throws WFTmplException {
        return uploadTemplate(false, pkg, userId, conn);
    }

    /** As above; a custom package (changed for one running instance) gets an id starting "c_". */
    public String uploadTemplate(boolean isCustom, WorkflowPackage pkg, String userId, Connection conn)
            throws WFTmplException {
        if (pkg == null || pkg.getWorkflowProcesses().isEmpty()) {
            throw new WFTmplException("a process package needs at least one process");
        }
        boolean own = conn == null;
        try {
            if (own) {
                conn = openConnection();
            }
            String pkgTid = pkg.getPkgTID();
            if (pkgTid == null || pkgTid.trim().length() == 0) {
                pkgTid = (isCustom ? CUSTOM_PREFIX : "") + nextId();
            } else {
                deletePackage(pkgTid, conn);
            }
            pkg.setPkgTID(pkgTid);
            // the processes are filed under their own ids, as the designer files them
            List processes = new ArrayList(pkg.getWorkflowProcesses().values());
            pkg.getWorkflowProcesses().clear();
            for (Object p : processes) {
                pkg.getWorkflowProcesses().put(((WorkflowProcess) p).getId(), p);
            }
            String firstPtid = null;
            int n = 0;
            for (Iterator i = pkg.getWorkflowProcesses().values().iterator(); i.hasNext(); n++) {
                WorkflowProcess process = (WorkflowProcess) i.next();
                String ptid = n == 0 ? pkgTid : pkgTid + "_" + n;
                process.setPTID(ptid);
                process.setPackageTID(pkgTid);
                for (Object a : allActivities(process)) {
                    Activity act = (Activity) a;
                    act.setPTID(ptid);
                    act.setATID(ptid + "_" + act.getId());
                }
                Activity start = process.getActivity(process.getStartActivityDID());
                process.setStartActivityTID(start == null ? null : start.getATID());
                if (firstPtid == null) {
                    firstPtid = ptid;
                }
            }
            insertPackage(pkg, userId, conn);
            for (Iterator i = pkg.getWorkflowProcesses().values().iterator(); i.hasNext();) {
                insertProcess(pkg, (WorkflowProcess) i.next(), conn);
            }
            return firstPtid;
        } catch (SQLException e) {
            throw new WFTmplException("cannot store process package " + pkg.getId() + ": " + e.getMessage(), e);
        } catch (java.io.IOException e) {
            throw new WFTmplException("cannot write process package " + pkg.getId() + ": " + e.getMessage(), e);
        } finally {
            if (own) {
                close(conn);
            }
        }
    }

    /** The stored package of that template id, or null. */
    public WorkflowPackage loadPackage(String pkgTid, Connection conn) throws WFTmplException {
        boolean own = conn == null;
        try {
            if (own) {
                conn = openConnection();
            }
            PreparedStatement ps = conn.prepareStatement("SELECT PACKAGE_XML, PUBLICATION_STATUS FROM WF_TMPL_PACKAGE WHERE PACKAGE_TID = ?");
            try {
                ps.setString(1, pkgTid);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                String xml = rs.getString(1);
                InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                WorkflowPackage pkg = new BasicXPDLParser().parse(in);
                pkg.setPkgTID(pkgTid);
                int status = rs.getInt(2);
                if (!rs.wasNull()) {
                    // the status column is changed in place when a package is published or withdrawn; the package
                    // carries it as its header does, and by its name, as the designer sets both when it publishes
                    PublicationStatus publication = PublicationStatus.valueToType(status);
                    pkg.getRedefinableHeader().setPublicationStatus(publication);
                    pkg.setPublicationStatus(publication == null ? null : publication.toString());
                    for (Iterator i = pkg.getWorkflowProcesses().values().iterator(); i.hasNext();) {
                        ((WorkflowProcess) i.next()).getRedefinableHeader().setPublicationStatus(publication);
                    }
                }
                return pkg;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new WFTmplException("cannot read process package " + pkgTid + ": " + e.getMessage(), e);
        } catch (com.gallarel.template.storage.xml.XPDLXMLException e) {
            throw new WFTmplException("stored process package " + pkgTid + " is not valid: " + e.getMessage(), e);
        } catch (java.io.IOException e) {
            throw new WFTmplException("cannot read process package " + pkgTid + ": " + e.getMessage(), e);
        } finally {
            if (own) {
                close(conn);
            }
        }
    }

    /** The stored process of that process template id, or null. */
    public WorkflowProcess loadProcess(String ptid, Connection conn) throws WFTmplException {
        boolean own = conn == null;
        try {
            if (own) {
                conn = openConnection();
            }
            String pkgTid = null;
            PreparedStatement ps = conn.prepareStatement("SELECT PACKAGE_TID FROM WF_TMPL_PROCESS WHERE PROCESS_TID = ?");
            try {
                ps.setString(1, ptid);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    pkgTid = rs.getString(1);
                }
            } finally {
                ps.close();
            }
            WorkflowPackage pkg = pkgTid == null ? null : loadPackage(pkgTid, conn);
            if (pkg != null) {
                for (Iterator i = pkg.getWorkflowProcesses().values().iterator(); i.hasNext();) {
                    WorkflowProcess p = (WorkflowProcess) i.next();
                    if (ptid.equals(p.getPTID())) {
                        return p;
                    }
                }
            }
            return null;
        } catch (SQLException e) {
            throw new WFTmplException("cannot read process " + ptid + ": " + e.getMessage(), e);
        } finally {
            if (own) {
                close(conn);
            }
        }
    }

    private void insertPackage(WorkflowPackage pkg, String userId, Connection conn)
            throws SQLException, java.io.IOException {
        BasicRedefinableHeader rh = pkg.getRedefinableHeader();
        String xml = new String(new BasicXPDLSerializer().toBytes(pkg), StandardCharsets.UTF_8);
        PreparedStatement ps = conn.prepareStatement("INSERT INTO WF_TMPL_PACKAGE (PACKAGE_TID, PACKAGE_DID,"
                + " PACKAGE_NAME, RH_VERSION, RH_AUTHOR, PUBLICATION_STATUS, IS_TEMPLATE, PH_CREATED, PKG_STATUS,"
                + " PKG_SUBMIT_TIME, PKG_SUBMIT_USER_ID, PKG_SUBMIT_USER_NAME, PKG_OWNER, UPLOAD_USER_ID, UPLOAD_TIME,"
                + " PACKAGE_XML, RH_PUB_STATUS) VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            Date created = pkg.getPackageHeader() == null ? null : pkg.getPackageHeader().getCreated();
            ps.setString(1, pkg.getPkgTID());
            ps.setString(2, pkg.getId());
            ps.setString(3, pkg.getName());
            ps.setString(4, rh == null ? null : rh.getVersion());
            ps.setString(5, rh == null ? null : rh.getAuthor());
            if (rh != null && rh.getPublicationStatus() != null) {
                ps.setInt(6, rh.getPublicationStatus().getValue());
            } else {
                ps.setNull(6, java.sql.Types.INTEGER);
            }
            ps.setTimestamp(7, new Timestamp(created == null ? System.currentTimeMillis() : created.getTime()));
            ps.setInt(8, pkg.getStatus());
            ps.setTimestamp(9, pkg.getSubmitTime());
            ps.setString(10, pkg.getSubmitUserId());
            ps.setString(11, pkg.getSubmitUserName());
            ps.setString(12, pkg.getOwner());
            ps.setString(13, userId);
            ps.setTimestamp(14, new Timestamp(System.currentTimeMillis()));
            ps.setString(15, xml);
            ps.setString(16, rh == null || rh.getPublicationStatus() == null ? null : rh.getPublicationStatus().toString());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private void insertProcess(WorkflowPackage pkg, WorkflowProcess process, Connection conn) throws SQLException {
        // the package's status is the one the designer sets when it publishes
        BasicRedefinableHeader rh = pkg.getRedefinableHeader() != null && pkg.getRedefinableHeader().getPublicationStatus() != null
                ? pkg.getRedefinableHeader() : process.getRedefinableHeader();
        PreparedStatement ps = conn.prepareStatement("INSERT INTO WF_TMPL_PROCESS (PROCESS_TID, PROCESS_DID,"
                + " PROCESS_NAME, PROCESS_DESCRIPTION, PACKAGE_TID, PACKAGE_DID, IS_TEMPLATE, PUBLICATION_STATUS,"
                + " START_ACTIVITY_DID, START_ACTIVITY_TID, VALID_FROM, VALID_TO, PUBLISH_DATE) VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?)");
        try {
            ps.setString(1, process.getPTID());
            ps.setString(2, process.getId());
            ps.setString(3, process.getName());
            ps.setString(4, process.getDescription());
            ps.setString(5, pkg.getPkgTID());
            ps.setString(6, pkg.getId());
            if (rh != null && rh.getPublicationStatus() != null) {
                ps.setInt(7, rh.getPublicationStatus().getValue());
            } else {
                ps.setNull(7, java.sql.Types.INTEGER);
            }
            ps.setString(8, process.getStartActivityDID());
            ps.setString(9, process.getStartActivityTID());
            Date from = process.getProcessHeader() == null ? null : process.getProcessHeader().getValidFrom();
            Date to = process.getProcessHeader() == null ? null : process.getProcessHeader().getValidTo();
            ps.setTimestamp(10, from == null ? null : new Timestamp(from.getTime()));
            ps.setTimestamp(11, to == null ? null : new Timestamp(to.getTime()));
            // the template is published to the engine when it is stored, whatever its status: the latest one of a
            // process is the one stored last (SceneDao)
            ps.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        ps = conn.prepareStatement("INSERT INTO WF_TMPL_ACTIVITY (ACTIVITY_TID, ACTIVITY_DID, ACTIVITY_NAME,"
                + " ACTIVITY_TYPE, PROCESS_TID, PACKAGE_TID, AUTH_ITEM_ID, AUTH_ITEM_NAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            for (Object a : allActivities(process)) {
                Activity act = (Activity) a;
                ps.setString(1, act.getATID());
                ps.setString(2, act.getId());
                ps.setString(3, act.getName());
                ps.setInt(4, act.getActivityType() == null ? 0 : act.getActivityType().getValue());
                ps.setString(5, process.getPTID());
                ps.setString(6, pkg.getPkgTID());
                ps.setString(7, act.getAuthItemId());
                ps.setString(8, act.getAuthItemName());
                ps.executeUpdate();
            }
        } finally {
            ps.close();
        }
        ps = conn.prepareStatement("INSERT INTO WF_TMPL_DATA_FIELD (PROCESS_TID, DF_DID, MEMBER_NAME, DESCRIPTION,"
                + " BASIC_TYPE) VALUES (?, ?, ?, ?, ?)");
        try {
            for (Object o : process.getDataFields()) {
                DataField f = (DataField) o;
                ps.setString(1, process.getPTID());
                ps.setString(2, f.getId());
                ps.setString(3, f.getName());
                ps.setString(4, f.getDescription());
                ps.setString(5, f.getType());
                ps.executeUpdate();
            }
        } finally {
            ps.close();
        }
    }

    private void deletePackage(String pkgTid, Connection conn) throws SQLException {
        String[] sqls = {
            "DELETE FROM WF_TMPL_DATA_FIELD WHERE PROCESS_TID IN (SELECT PROCESS_TID FROM WF_TMPL_PROCESS WHERE PACKAGE_TID = ?)",
            "DELETE FROM WF_TMPL_ACTIVITY WHERE PACKAGE_TID = ?",
            "DELETE FROM WF_TMPL_PROCESS WHERE PACKAGE_TID = ?",
            "DELETE FROM WF_TMPL_PACKAGE WHERE PACKAGE_TID = ?" };
        for (String sql : sqls) {
            PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setString(1, pkgTid);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    /** The process's activities, those of its inner activity sets and its activity templates. */
    private static List allActivities(WorkflowProcess process) {
        List result = new ArrayList(process.getActivities());
        for (Object s : process.getActivitySets()) {
            result.addAll(((ActivitySet) s).getActivities());
        }
        result.addAll(process.getActivityTemplates());
        return result;
    }

    /** Template ids grow with time, so the greatest id of a process is its latest version. */
    private static synchronized String nextId() {
        sequence = (sequence + 1) % 1000;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%03d", sequence);
    }

    /** A connection from the settings file, for callers that hand in none. */
    static Connection openConnection() throws SQLException {
        return DataSourceSettings.getConnection();
    }

    private static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // nothing more to do with a connection that will not close
            }
        }
    }
}

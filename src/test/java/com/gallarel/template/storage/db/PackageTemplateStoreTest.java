package com.gallarel.template.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallarel.api.template.PublicationStatus;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.SamplePackages;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs MariaDB as the settings name it, with the tables of the program's schema.sql. */
public class PackageTemplateStoreTest {

    private Connection conn;
    private final String pdid = "t-" + UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void open() throws Exception {
        conn = PackageTemplateStore.openConnection();
        InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql");
        String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Statement st = conn.createStatement();
        for (String sql : schema.split(";")) {
            int i = sql.toUpperCase().indexOf("CREATE TABLE IF NOT EXISTS WF_TMPL_");
            if (i >= 0) {
                st.execute(sql.substring(i));
            }
        }
        st.close();
    }

    @After
    public void close() throws Exception {
        PreparedStatement ps = conn.prepareStatement("SELECT PACKAGE_TID FROM WF_TMPL_PACKAGE WHERE PACKAGE_DID = ?");
        ps.setString(1, pdid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            for (String t : new String[] {"WF_TMPL_ACTIVITY", "WF_TMPL_PROCESS", "WF_TMPL_PACKAGE"}) {
                PreparedStatement d = conn.prepareStatement("DELETE FROM " + t + " WHERE PACKAGE_TID = ?");
                d.setString(1, rs.getString(1));
                d.executeUpdate();
            }
            PreparedStatement d = conn.prepareStatement("DELETE FROM WF_TMPL_DATA_FIELD WHERE PROCESS_TID = ?");
            d.setString(1, rs.getString(1));
            d.executeUpdate();
        }
        conn.close();
    }

    private int count(String sql, String arg) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, arg);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /** Saving a designed process stores it under a new template id that the engine reads back. */
    @Test
    public void uploadedPackageIsReadBackByItsProcessTemplateId() throws Exception {
        WorkflowPackage pkg = SamplePackages.startTaskEnd(pdid);
        String ptid = StoreFactory.getTemplateStore().uploadTemplate(pkg, "u1", conn);

        assertEquals(pkg.getPkgTID(), ptid);
        assertEquals(3, count("SELECT COUNT(*) FROM WF_TMPL_ACTIVITY WHERE PROCESS_TID = ?", ptid));
        assertEquals(1, count("SELECT COUNT(*) FROM WF_TMPL_DATA_FIELD WHERE PROCESS_TID = ?", ptid));
        assertEquals(1, count("SELECT COUNT(*) FROM WF_TMPL_PROCESS WHERE START_ACTIVITY_DID = 's1' AND PROCESS_TID = ?", ptid));
        WorkflowProcess p = StoreFactory.getTemplateStore().loadProcess(ptid, conn);
        assertEquals(pdid, p.getId());
        assertEquals(ptid, p.getPackageTID());
        assertEquals(ptid + "_a1", p.getActivity("a1").getATID());
        assertEquals(ptid + "_s1", p.getStartActivityTID());
    }

    @Test
    public void customPackageIdsStartWithCAndAStoredPackageIsReplaced() throws Exception {
        WorkflowPackage custom = SamplePackages.startTaskEnd(pdid);
        String cptid = StoreFactory.getTemplateStore().uploadTemplate(true, custom, "u1", conn);
        assertTrue(cptid, cptid.startsWith("c_"));

        WorkflowPackage pkg = SamplePackages.startTaskEnd(pdid);
        String ptid = StoreFactory.getTemplateStore().uploadTemplate(pkg, "u1", conn);
        pkg.getWorkflowProcess(pdid).removeActivity("a1");
        assertEquals(ptid, StoreFactory.getTemplateStore().uploadTemplate(pkg, "u1", conn));
        assertEquals(1, count("SELECT COUNT(*) FROM WF_TMPL_PROCESS WHERE PROCESS_TID = ?", ptid));
        assertEquals(2, count("SELECT COUNT(*) FROM WF_TMPL_ACTIVITY WHERE PROCESS_TID = ?", ptid));
    }

    /** Released packages are the ones the console lists as published (RH_PUB_STATUS, PUBLISH_DATE). */
    @Test
    public void onlyAReleasedPackageIsPublishedOnUpload() throws Exception {
        WorkflowPackage draft = SamplePackages.startTaskEnd(pdid);
        String draftTid = StoreFactory.getTemplateStore().uploadTemplate(draft, "u1", conn);
        WorkflowPackage released = SamplePackages.startTaskEnd(pdid);
        released.getRedefinableHeader().setPublicationStatus(PublicationStatus.RELEASED);
        String releasedTid = StoreFactory.getTemplateStore().uploadTemplate(released, "u1", conn);

        String published = "SELECT COUNT(*) FROM WF_TMPL_PROCESS p, WF_TMPL_PACKAGE k WHERE p.PACKAGE_TID = k.PACKAGE_TID"
                + " AND k.RH_PUB_STATUS = 'RELEASED' AND p.PUBLISH_DATE IS NOT NULL AND p.PROCESS_TID = ?";
        assertEquals(0, count(published, draftTid));
        assertEquals(1, count(published, releasedTid));
        assertTrue(releasedTid.compareTo(draftTid) > 0);
    }

    @Test
    public void packageWithoutProcessIsRefused() throws Exception {
        try {
            StoreFactory.getTemplateStore().uploadTemplate(new WorkflowPackage(pdid, "empty"), "u1", conn);
            fail("stored a package without process");
        } catch (WFTmplException expected) {
            assertEquals(0, count("SELECT COUNT(*) FROM WF_TMPL_PACKAGE WHERE PACKAGE_DID = ?", pdid));
        }
    }
}

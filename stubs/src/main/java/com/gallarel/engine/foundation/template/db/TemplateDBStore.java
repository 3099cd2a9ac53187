/* Stand-in for the workflow engine (not in this repository): TemplateDBStore, reads the process templates that
   the package store (com.gallarel.template.storage.db) keeps in WF_TMPL_*. */
package com.gallarel.engine.foundation.template.db;

import com.gallarel.api.template.PublicationStatus;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.template.TemplateNotExist;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.db.StoreFactory;

import java.sql.Connection;

public class TemplateDBStore {
	public WorkflowProcess getProcessTempl(String ptid, Connection conn) throws MFFoundationException {
		WorkflowProcess process;
		try {
			process = StoreFactory.getTemplateStore().loadProcess(ptid, conn);
		} catch (Exception e) {
			throw new MFFoundationException("Unable to load process template " + ptid, e);
		}
		if (process == null) {
			throw new TemplateNotExist("process template does not exist: " + ptid);
		}
		return process;
	}

	public WorkflowPackage getPackageTempl(String pkgTid, Connection conn) throws MFFoundationException {
		WorkflowPackage pkg;
		try {
			pkg = StoreFactory.getTemplateStore().loadPackage(pkgTid, conn);
		} catch (Exception e) {
			throw new MFFoundationException("Unable to load package template " + pkgTid, e);
		}
		if (pkg == null) {
			throw new TemplateNotExist("package template does not exist: " + pkgTid);
		}
		return pkg;
	}

	/** The process template of that definition id last published, released ones first. */
	public String getLatestPTIDByPDID(String pdid, Connection conn) throws MFFoundationException {
		return (String) JdbcSupport.value(conn, "SELECT p.PROCESS_TID FROM WF_TMPL_PROCESS p, WF_TMPL_PACKAGE k"
				+ " WHERE p.PACKAGE_TID = k.PACKAGE_TID AND p.PROCESS_DID = ?"
				+ " ORDER BY CASE WHEN k.PUBLICATION_STATUS = ? THEN 0 ELSE 1 END, k.UPLOAD_TIME DESC", pdid,
				PublicationStatus.RELEASED.getValue());
	}

	/** Takes a package out of publication: it goes back under revision. */
	public void cancelPublishedPackageModel(String userId, String pkgTid, Connection conn) throws MFFoundationException {
		int status = PublicationStatus.UNDER_REVISION.getValue();
		JdbcSupport.update(conn, "UPDATE WF_TMPL_PACKAGE SET PUBLICATION_STATUS = ?, PKG_SUBMIT_USER_ID = ? WHERE PACKAGE_TID = ?", status, userId, pkgTid);
		JdbcSupport.update(conn, "UPDATE WF_TMPL_PROCESS SET PUBLICATION_STATUS = ? WHERE PACKAGE_TID = ?", status, pkgTid);
	}

	/** Deletes a package that no process instance names: one that instances run on stays, as they reference it. */
	public void deletePackageByPtid(String pkgTid, Connection conn) throws MFFoundationException {
		if (JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_PROCESS WHERE PACKAGE_TMPL_ID = ?", pkgTid) > 0) {
			return;
		}
		JdbcSupport.update(conn, "DELETE FROM WF_TMPL_DATA_FIELD WHERE PROCESS_TID IN (SELECT PROCESS_TID FROM WF_TMPL_PROCESS WHERE PACKAGE_TID = ?)", pkgTid);
		JdbcSupport.update(conn, "DELETE FROM WF_TMPL_ACTIVITY WHERE PACKAGE_TID = ?", pkgTid);
		JdbcSupport.update(conn, "DELETE FROM WF_TMPL_PROCESS WHERE PACKAGE_TID = ?", pkgTid);
		JdbcSupport.update(conn, "DELETE FROM WF_TMPL_PACKAGE WHERE PACKAGE_TID = ?", pkgTid);
	}
}

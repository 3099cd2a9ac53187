/* Stand-in for the workflow engine (not in this repository): the template service over the package store. */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.MFTemplateService;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.domain.ActivityTmplVO;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.TemplateNotExist;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.db.StoreFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateServiceImpl implements MFTemplateService {
	private final MFUser user;

	public TemplateServiceImpl(MFUser user) {
		this.user = user;
	}

	public WorkflowPackage getPkgTemplate(final String pkgTid) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<WorkflowPackage>() {
			public WorkflowPackage run(Connection conn) throws Exception {
				return TemplateDAO.getTemplateStore().getPackageTempl(pkgTid, conn);
			}
		});
	}

	/** Stores a changed package again under its template id. */
	public void checkInPkgTemplate(final WorkflowPackage pkg) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				StoreFactory.getTemplateStore().uploadTemplate(pkg, user == null ? null : user.getUserId(), conn);
				return null;
			}
		});
	}

	/** Packages matching a condition on WF_TMPL_PACKAGE columns, in the given order. */
	public List queryPkgTemplates(final String filter, final String sortFilter) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				String sql = "SELECT * FROM WF_TMPL_PACKAGE" + (filter == null || filter.trim().length() == 0 ? "" : " WHERE " + filter)
						+ (sortFilter == null ? "" : " " + sortFilter);
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, sql)) {
					PkgTemplateKeyInfoVO vo = new PkgTemplateKeyInfoVO();
					vo.setPkgTid((String) row.get("PACKAGE_TID"));
					vo.setPkgDid((String) row.get("PACKAGE_DID"));
					vo.setPkgName((String) row.get("PACKAGE_NAME"));
					vo.setVersion((String) row.get("RH_VERSION"));
					Object status = row.get("PUBLICATION_STATUS");
					vo.setPublicationStatus(status == null ? PublicationStatus.UNDER_REVISION
							: PublicationStatus.valueToType(ProcessInstanceStore.intValue(status)));
					vo.setStatus(ProcessInstanceStore.intValue(row.get("PKG_STATUS")));
					vo.setSubmitTime(ProcessInstanceStore.time(row.get("PKG_SUBMIT_TIME")));
					vo.setCreatedTime(ProcessInstanceStore.time(row.get("UPLOAD_TIME")));
					vo.setSubmitorName((String) row.get("PKG_SUBMIT_USER_NAME"));
					vo.setOwnerName((String) row.get("PKG_OWNER"));
					result.add(vo);
				}
				return result;
			}
		});
	}

	public void cancelPublishedStatus(final String pkgTid) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TemplateDAO.getTemplateStore().cancelPublishedPackageModel(user == null ? null : user.getUserId(), pkgTid, conn);
				return null;
			}
		});
	}

	public void deletePkgTemplateByTID(final String pkgTid) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TemplateDAO.getTemplateStore().deletePackageByPtid(pkgTid, conn);
				return null;
			}
		});
	}

	public void deletePkgTemplatesOfSameDID(final String pkgDid) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT PACKAGE_TID FROM WF_TMPL_PACKAGE WHERE PACKAGE_DID = ?", pkgDid)) {
					TemplateDAO.getTemplateStore().deletePackageByPtid((String) row.get("PACKAGE_TID"), conn);
				}
				return null;
			}
		});
	}

	public WorkflowProcess getLatestProcessTemplateByDID(final String pdid) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<WorkflowProcess>() {
			public WorkflowProcess run(Connection conn) throws Exception {
				return TemplateDAO.getTemplateQueryStore().getLatestProcessTempl(pdid, conn);
			}
		});
	}

	public ActivityTemplate getActivityTemplateByATID(String atid) throws MFException {
		List list = activities("ACTIVITY_TID = ?", atid);
		if (list.isEmpty()) {
			throw new TemplateNotExist("activity template does not exist: " + atid);
		}
		return (ActivityTemplate) list.get(0);
	}

	public List getActivityTmplsByPTID(String ptid) throws MFException {
		return activities("PROCESS_TID = ?", ptid);
	}

	/** The activities of the latest template of a process definition. */
	public List getActivityTmplsByPDID(final String pdid) throws MFException {
		String ptid = BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<String>() {
			public String run(Connection conn) throws Exception {
				return TemplateDAO.getTemplateStore().getLatestPTIDByPDID(pdid, conn);
			}
		});
		return ptid == null ? new ArrayList() : getActivityTmplsByPTID(ptid);
	}

	private List activities(final String where, final String value) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT * FROM WF_TMPL_ACTIVITY WHERE " + where, value)) {
					ActivityTmplVO vo = new ActivityTmplVO();
					vo.setAtid((String) row.get("ACTIVITY_TID"));
					vo.setAdid((String) row.get("ACTIVITY_DID"));
					vo.setPtid((String) row.get("PROCESS_TID"));
					vo.setName((String) row.get("ACTIVITY_NAME"));
					vo.setActivityType(ActivityType.valueToType(ProcessInstanceStore.intValue(row.get("ACTIVITY_TYPE"))));
					vo.setAuthItemId((String) row.get("AUTH_ITEM_ID"));
					result.add(vo);
				}
				return result;
			}
		});
	}
}

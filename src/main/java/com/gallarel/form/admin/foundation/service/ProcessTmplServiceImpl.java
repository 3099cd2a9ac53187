/*
 * Builds data for process-template pickers. Activities come from the execution service's template
 * service and are filtered in memory. Tree and node lookups open a JDBC connection from DBHelper,
 * pass it to ProcessTmplDao and close it in a finally block. A JSONBuilder then writes the
 * returned ProcessCatalog records into the same StringWriter that the method wraps with
 * CommonUtil's tree start and end text.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.domain.ActivityTmplVO;
import com.gallarel.engine.foundation.domain.ProcessCatalog;
import com.gallarel.engine.foundation.processtmpl.ProcessTmplException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.foundation.foundation.ProcessTmplDao;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.util.JSONBuilder;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessTmplServiceImpl implements ProcessTmplService {

	/**
	 * Bound by bean name, so the Spring bean must be registered as processTmplDao.
	 */
	@Resource(name = "processTmplDao")
	ProcessTmplDao processTmplDao;

	@Override
	public List getWorkFlowActivitys(MFExecutionService service,
			String processDid) {
		// Returns a new list, empty rather than null when the template service finds nothing for
		// processDid; matching activities keep the service's order.
		List list = service.getTemplateService().getActivityTmplsByPDID(
				processDid);
		List wfActivityList = new ArrayList();
		if (null != list && list.size() > 0) {
			ActivityTmplVO atvo = null;
			for (int i = 0; i < list.size(); i++) {
				atvo = (ActivityTmplVO) list.get(i);
				// activity type 3, skipping ids with the "c_" prefix
				if (atvo.getActivityType().getValue() == 3
						&& !atvo.getAtid().startsWith("c_")) {
					wfActivityList.add(atvo);
				}
			}
			return wfActivityList;
		} else
			return wfActivityList;
	}

	@Override
	public String getProcessNodeJSonStrById(String id) {
		Connection conn = null;
		String parentId = null;
		ProcessCatalog processTmpl = null;
		try {
			// Any failure loading the node, including getting the connection, is printed and
			// rethrown as ProcessTmplException with the original message; the finally block closes
			// the connection either way, and a close failure is only printed.
			conn = DBHelper.getConnection();
			processTmpl = processTmplDao.getProcessNodeById(id, conn);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new ProcessTmplException(ee.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// JSON is built after the connection is closed, from the returned object alone. The items
		// brackets are appended by hand, so a missing node gives {"items":[]} and a found one
		// gives a single folder object, e.g.
		// {"items":[{"id":"n1","text":"Forms","type":0,"parentId":"p1","isFolder":true}]}.
		StringWriter sw = new StringWriter();
		sw.append(CommonUtil.getTreeJsonStart());
		sw.append("{\"items\":[");
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		if (processTmpl != null) {
			parentId = processTmpl.getParentId();
			jsonbuilder = jsonbuilder.object();
			jsonbuilder = jsonbuilder.key("id").value(processTmpl.getId());
			jsonbuilder = jsonbuilder.key("text").value(processTmpl.getName());
			jsonbuilder = jsonbuilder.key("type").value(processTmpl.getType());
			// A node with no parent omits the parentId key instead of writing null.
			if (parentId != null) {
				jsonbuilder = jsonbuilder.key("parentId").value(parentId);
			}
			jsonbuilder = jsonbuilder.key("isFolder").value(true);
			jsonbuilder = jsonbuilder.endObject();
		}
		sw.append("]}");
		sw.append(CommonUtil.getTreeJsonEnd());
		return sw.toString();
	}

	public String getProcessTmplTreeJsonStr(String processTmplId, MFUser user)
			throws ProcessTmplException {
		// A null or blank id returns an empty string rather than an empty tree.
		if (processTmplId == null || processTmplId.trim().length() == 0) {
			return "";
		}
		String userId = user.getUserId();
		List roleIds = user.getRoleIds();
		List depIds = user.getTotalDepIds();
		boolean isAdmin = false;
		// The user counts as administrator only when their role ids include the system-admin id
		// from MFSystemProperties; a null role list or unset setting leaves them non-admin.
		String sysAdmin = MFSystemProperties.getInstance().getSystemAdmin();
		if (roleIds != null && sysAdmin != null && roleIds.contains(sysAdmin)) {
			isAdmin = true;
		}
		Connection conn = null;
		try {
			conn = DBHelper.getConnection();
			List processTmpls = new ArrayList();

			// Administrators get every template under the given id; other users get only what the
			// DAO permits for their user id, roles and full department list.
			if (isAdmin) {
				processTmpls = processTmplDao.getAllSubProcTmpls(processTmplId,
						conn);
			} else {
				processTmpls = processTmplDao.getAllSubProcTmplsOfAuth(
						processTmplId, userId, roleIds, depIds, conn);
			}
			String parentId = null;
			StringWriter sw = new StringWriter();
			sw.append(CommonUtil.getTreeJsonStart());
			sw.append("{\"items\":");
			JSONBuilder jsonbuilder = new JSONBuilder(sw);
			jsonbuilder = jsonbuilder.array();
			// Two passes put all folders before all entries whatever the DAO order: DAO order
			// [entry A, folder B, entry C] becomes items [B, A, C]. Records of any other type
			// appear in neither pass.
			if (processTmpls != null && processTmpls.size() > 0) {
				ProcessCatalog processTmpl = null;
				// folders (type 0) first
				Iterator iter = processTmpls.iterator();
				while (iter.hasNext()) {
					processTmpl = (ProcessCatalog) iter.next();
					if (processTmpl.getType() != 0) {
						continue;
					}
					parentId = processTmpl.getParentId();
					jsonbuilder = jsonbuilder.object();
					jsonbuilder = jsonbuilder.key("id")
							.value(processTmpl.getId());
					jsonbuilder = jsonbuilder.key("pdid").value(
							processTmpl.getProcessId());
					jsonbuilder = jsonbuilder.key("text").value(
							processTmpl.getName());
					jsonbuilder = jsonbuilder.key("type").value(
							processTmpl.getType());
					if (parentId != null) {
						jsonbuilder = jsonbuilder.key("parentId").value(
								parentId);
					}
					jsonbuilder = jsonbuilder.key("isFolder").value(true);
					jsonbuilder = jsonbuilder.endObject();
				}
				// then the entries (type 1)
				iter = processTmpls.iterator();
				while (iter.hasNext()) {
					processTmpl = (ProcessCatalog) iter.next();
					if (processTmpl.getType() != 1) {
						continue;
					}
					// Entries carry no parentId key and always have isFolder false.
					jsonbuilder = jsonbuilder.object();
					jsonbuilder = jsonbuilder.key("id")
							.value(processTmpl.getId());
					jsonbuilder = jsonbuilder.key("pdid").value(
							processTmpl.getProcessId());
					jsonbuilder = jsonbuilder.key("text").value(
							processTmpl.getName());
					jsonbuilder = jsonbuilder.key("isFolder").value(false);
					jsonbuilder = jsonbuilder.key("type").value(
							processTmpl.getType());
					jsonbuilder = jsonbuilder.endObject();
				}
			}
			jsonbuilder = jsonbuilder.endArray();
			sw.append("}");
			sw.append(CommonUtil.getTreeJsonEnd());
			return sw.toString();
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new ProcessTmplException(ee.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public CatalogInfo getCatalogInfo(String rootEntityId, String rootMid) {
		return processTmplDao.getCatalogInfo(rootEntityId, rootMid);
	}
	
}

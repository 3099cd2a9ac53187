/*
 * Spring transactional service that manages workflow package templates through the execution
 * service's template service and the template store. Listing hides every package whose package_tid
 * begins with "c_" by adding a subquery to the caller's filter. Copying and creating both set
 * owner, submitter, timestamps and UNDER_REVISION status, clear the template ids, stamp a version
 * from getVersionNumber, upload the package through the store on a new connection, and return the
 * package's template id as it stands after the upload. Creation starts from a bundled XML template
 * chosen by the current phase and takes its name from the catalog entry found through catalogDao.
 */
package com.gallarel.form.admin.process.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;
import com.gallarel.template.storage.xml.BasicXPDLParser;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessServiceImpl implements ProcessService {
	/**
	 * Injected by the bean name "catalogDao". It can also be replaced through setCatalogDao.
	 */
	@Resource(name = "catalogDao")
	CatalogDao catalogDao;

	/**
	 * Builds a SQL condition that excludes ids starting with "c_", using SUBSTR for Oracle and
	 * LEFT for other databases. It ANDs the condition onto a non-blank caller filter, or uses it
	 * alone when the filter is null or blank. For example, "status = 1" becomes "status = 1 and
	 * (package_tid not in (...))". The caller's filter is joined in as raw SQL text.
	 */
	@Override
	public List queryPkgTemplates(String filter, String sortFilter,MFExecutionService service) {
		List tmpls = new ArrayList();
		if (filter != null && filter.trim().length() > 0) {
			// The database type match ignores case, so "oracle" and "ORACLE" both select the
			// SUBSTR form.
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				
				filter = filter + " and (package_tid not in (select package_tid from wf_tmpl_package where"
					+ " SUBSTR(package_tid,0,2) = 'c_' ))";
			}else{
				filter += " and (package_tid not in (select package_tid from wf_tmpl_package where"
					+ " left(package_tid,2) = 'c_' ))";
			}
			
		} else {
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				filter = " package_tid not in (select package_tid from wf_tmpl_package where"
					+ " SUBSTR(package_tid,0,2) = 'c_' )";
			}else{
				filter = " package_tid not in (select package_tid from wf_tmpl_package where"
					+ " left(package_tid,2) = 'c_' )";
			}
			
		}		
		tmpls = service.getTemplateService().queryPkgTemplates(filter, sortFilter);
		
		return tmpls;
	}

	/**
	 * Loads the source package and turns it into a new under-revision copy owned by the current
	 * user. The package must hold at least one process, otherwise next() throws
	 * NoSuchElementException.
	 */
	@Override
	public String copyProcessTmpl(String pkgTid, MFExecutionService service)
			throws Exception {
		WorkflowPackage pkg = service.getTemplateService().getPkgTemplate(pkgTid);
		//modify package template
		pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
		pkg.getPackageHeader().setCreated(new Timestamp(System.currentTimeMillis()));
		MFUser user = service.getMFUser();
		pkg.setSubmitUserId(user.getUserId());
		pkg.setSubmitUserName(user.getUserName());
		pkg.setSubmitTime(new Timestamp(System.currentTimeMillis()));
		// The package and process template ids are both cleared, so the copy carries none of the
		// source's ids. The id returned at the end is whatever the package holds after
		// uploadTemplate.
		pkg.setPkgTID(null);
		pkg.setStatus(1);
		pkg.setOwner(user.getUserId());
		pkg.getRedefinableHeader().setAuthor(user.getUserName());
		pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
		pkg.setPublicationStatus(PublicationStatus.UNDER_REVISION.toString());
		//modify process template
		HashMap processes = pkg.getWorkflowProcesses();
		// Only the first process the map yields is edited, and any others keep their ids, dates
		// and versions.
		WorkflowProcess process = (WorkflowProcess) processes.values().iterator()
				.next();
		//set the valid from or valid to to null
		process.getProcessHeader().setValidFrom(null);
		process.getProcessHeader().setValidTo(null);
		process.setPTID(null);	
		process.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
		// The lookup key is the process id, matched against PACKAGE_DID. If its newest version is
		// "3.0", the copy becomes "4.0"; with no earlier rows it becomes "1.0".
		pkg.getRedefinableHeader().setVersion(getVersionNumber(process.getId()) + ".0");
		// the designer shows and saves the process's version as the package's
		process.getRedefinableHeader().setVersion(pkg.getRedefinableHeader().getVersion());
		//save the process
			Connection conn =  DBHelper.getConnection();
			PackageTemplateStore store = StoreFactory.getTemplateStore();
			store.uploadTemplate(pkg, service.getMFUser().getUserId(), conn);
			
		return pkg.getPkgTID();
	}
	

	/**
	 * Takes the package name from the catalog entry for processDid, or "newProcess" when there is
	 * none. The entry's sub-items value becomes the form location in phase 4. The chosen XML
	 * template is parsed, stamped with the user, time, status and the next version, uploaded, and
	 * the resulting template id is returned.
	 */
	@Override
	public String createProcessTmpl(String processDid,
			MFExecutionService service,String tempCls) throws Exception {
		String processName = "newProcess";
		BasicXPDLParser parser = new BasicXPDLParser();
		String reFormId = null;
		CatalogInfo catalogInfo = catalogDao.getCompByMidAndType(
				processDid, 17, CommonUtil.getCurTenantId());
		if (catalogInfo != null) {
			processName = catalogInfo.getName();
		}
		reFormId = catalogInfo != null ? catalogInfo.getSubItems() : null;

		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		InputStream input = null;

		try {
			WorkflowPackage pkg;
			// Phase 4 selects BusinessFlow.xml and every other phase selects InitFlow.xml. The
			// phase also controls the two phase-4 blocks below.
			int curPhase = CommonUtil.getCurPhase();
			if (curPhase == 4){
				input = classLoader
					.getResourceAsStream("template/BusinessFlow.xml");	
			}
			else{
				input = classLoader
				.getResourceAsStream("template/InitFlow.xml");
			}
			pkg = parser.parse(input);
			pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
			// The package id and, further down, the process id are both set to processDid, which
			// is the key getVersionNumber looks up.
			pkg.setId(processDid);
			pkg.getPackageHeader().setCreated(new Timestamp(System.currentTimeMillis()));
			MFUser user = service.getMFUser();
			pkg.setSubmitUserId(user.getUserId());
			pkg.setSubmitUserName(user.getUserName());
			pkg.setSubmitTime(new Timestamp(System.currentTimeMillis()));
			pkg.setPkgTID(null);
			pkg.setOwner(user.getUserId());
			pkg.setName(processName);
			pkg.getRedefinableHeader().setAuthor(user.getUserName());
			pkg.getRedefinableHeader().setVersion(getVersionNumber(processDid) + ".0");
			
			// Assigns an auth item to a fixed activity id from the template, choosing the
			// alternate item when tempCls is "1". It then points the first application at the
			// catalog form and types it as FORM.
			if(curPhase == 4){
				String id =(String) pkg.getWorkflowProcesses().keySet().iterator().next();
				WorkflowProcess process = ((WorkflowProcess)pkg.getWorkflowProcesses().get(id));
				Activity activity = process.getActivity("432375828421");
				String authItemId = "402881e950a3ba910150a3e264a20031";
				if (tempCls != null && "1".equals(tempCls)){
					authItemId = "4028846f596f9ce60159784f91e1001b";
				}
				activity.setAuthItemId(authItemId);
				List list = pkg.getApplications();
				BasicApplication app = (BasicApplication) list.get(0);
				app.setLocation(reFormId);
				app.setFormName("表单");
				// reFormId is null when there is no catalog entry or the entry has no sub-items.
				// In that case the location just set is replaced with "form".
				if(reFormId == null){
					app.setLocation("form");
				}
				app.setApplicationType(ApplicationType.FORM);
			}

			

			// keySet() and values() of the same HashMap iterate in the same order, so this is the
			// same process edited in the phase-4 block above.
			HashMap processes = pkg.getWorkflowProcesses();

			WorkflowProcess process = (WorkflowProcess) processes.values()
					.iterator().next();

			process.setId(processDid);
			process.setPTID(null);
			process.setName(processName);
			process.setIncludeStartNode(true);
			// The process version is kept equal to the package version, as copyProcessTmpl also
			// does.
			process.getRedefinableHeader().setVersion(pkg.getRedefinableHeader().getVersion());
			
			//默认开启各环节的操作权限
			if(curPhase == 4){
				List list = process.getActivityTemplates();
				Iterator iter = list.iterator();
				while(iter.hasNext()){
					Activity activity = (Activity)iter.next();
					activity.setTransferEnable(true);
					activity.setWithdrawEnable(true);
					activity.setGobackEnable(true);
					activity.setSubstituteEnable(true);
					activity.setJumpEnable(true);
					activity.setViewEnable(true);
					activity.setAssistEnable(true);
				}
				// The list's elements were changed in place, and it is set back here. The cast
				// requires the runtime list to be an ArrayList, otherwise it throws
				// ClassCastException.
				process.setActivityTemplates((ArrayList)list);
			}
			Connection conn = null;
			try {
				conn = DBHelper.getConnection();
				PackageTemplateStore store = StoreFactory.getTemplateStore();
				store.uploadTemplate(pkg, service.getMFUser().getUserId(), conn);
			} catch (WFTmplException e) {
				throw e;
			}
			return pkg.getPkgTID();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// getResourceAsStream returns null when the template is not on the classpath, so the
			// stream may be null here.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}


	@Override
	public String createProcessBPMNTmpl(String processDid, InputStream input,
			MFExecutionService service) throws Exception {
		
		return null;
	}
	
	
	/**
	 * Finds the RH_VERSION rows of non-template packages with this PACKAGE_DID, newest by
	 * PH_CREATED first. It takes only the first row, cuts it at the first dot, parses the integer
	 * and adds one. For example, "3.0" gives 4 and "12" gives 13. With no rows or a blank version
	 * it returns 1. The newest-created row is used even if an older row holds a larger number, and
	 * a non-numeric part throws NumberFormatException.
	 */
	public int getVersionNumber(String pdid){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// escape quotes so the id cannot break out of the SQL literal
		String safePdid = pdid == null ? null : pdid.replace("'", "''");
		List versionList = dataService.querySqlList("select RH_VERSION from wf_tmpl_package where IS_TEMPLATE = 0 and PACKAGE_DID = '" +
				safePdid + "' ORDER BY PH_CREATED DESC", null, null);
		int version = 1;
		if(versionList != null && versionList.size() > 0){
			String maxVersion = (String) versionList.get(0);
			if(maxVersion != null && maxVersion.trim().length() > 0){
				// The cut happens only when the dot is past the first character, so a value such
				// as ".5" reaches Integer.valueOf uncut.
				if(maxVersion.indexOf(".") > 0)maxVersion = maxVersion.substring(0,maxVersion.indexOf("."));
				version = Integer.valueOf(maxVersion);
				++version;
			}
		}
		return version;
		
	}

	public void synCreateBPMProcessTmpl() {
	}

	public CatalogDao getCatalogDao() {
		return catalogDao;
	}

	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}


	@Override
	public void deleteProcessTmpl(String processTmplId,
			MFExecutionService service) {
		service.getTemplateService().deletePkgTemplateByTID(processTmplId);
	}


	/**
	 * The activity id map is passed through unchanged to the execution service, which performs the
	 * upgrade.
	 */
	@Override
	public void upgradePkgTmpl(String upgradePkgTmplId,
			String upgradeTargetPkgTmplId, Map adidMap,
			MFExecutionService service) {
		service.upgradeProcessTemplate(upgradePkgTmplId, upgradeTargetPkgTmplId, adidMap);		
	}


	@Override
	public void cancelPublishedStatus(String processTID,
			MFExecutionService service) {
		// A null or blank template id is ignored without notice, and the template service is not
		// called.
		if(processTID != null && processTID.trim().length() > 0){
			service.getTemplateService().cancelPublishedStatus(processTID);
		}
		
	}


	@Override
	public Page queryRules(String filter, String sortFilter, int startNum,
			int count, MFExecutionService service) {
		return null;
	}
}

/* Stand-in for the workflow engine (not in this repository): MFTemplateService, written from its callers. */
package com.gallarel.api.template;

import com.gallarel.api.MFException;
import com.gallarel.api.template.activity.ActivityTemplate;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;

import java.util.List;

public interface MFTemplateService {
	WorkflowPackage getPkgTemplate(String pkgTid) throws MFException;

	void checkInPkgTemplate(WorkflowPackage pkg) throws MFException;

	List queryPkgTemplates(String filter, String sortFilter) throws MFException;

	void cancelPublishedStatus(String pkgTid) throws MFException;

	void deletePkgTemplateByTID(String pkgTid) throws MFException;

	void deletePkgTemplatesOfSameDID(String pkgDid) throws MFException;

	WorkflowProcess getLatestProcessTemplateByDID(String pdid) throws MFException;

	ActivityTemplate getActivityTemplateByATID(String atid) throws MFException;

	List getActivityTmplsByPTID(String ptid) throws MFException;

	List getActivityTmplsByPDID(String pdid) throws MFException;
}

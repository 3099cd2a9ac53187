/*
 * Serves admin requests for workflow process templates: it lists a process's templates as JSON or
 * into a data grid, creates, copies, imports, deletes and unpublishes templates, prepares and runs
 * migration between template versions, and transfers one user's tasks to another. Each public
 * method reads request parameters and either writes text to the response and returns null, or sets
 * request attributes and returns a view name. Listing methods build SQL condition and ORDER BY
 * text for ProcessService.queryPkgTemplates, then render the returned PkgTemplateKeyInfoVO list
 * with one of two private converters. The fields processId and pkgTid carry state within one
 * instance: create, copy and import store the new template id in pkgTid, and the selection queries
 * read processId from the field rather than from the request.
 */
package com.gallarel.form.admin.process.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 流程模板Action
 */
@Controller
@Scope("prototype")
public class ProcessAction extends BaseAction {
	@Resource
	ProcessService processService;
	// form model processId
	String processId = null;
	// form model pkgTid
	String pkgTid = null;

	/**
	 * Only read and written through getReFormId and setReFormId here.
	 */
	String reFormId;
	
	/**
	 * 查询流程模板列表，以json输出
	 */
	public void queryProcessList(){
		// This local variable shadows the field, and only the request parameter is consulted; when
		// it is missing or blank nothing is written to the response.
		String processId = request.getParameter("processId");
		if(processId != null && processId.trim().length() > 0){
			
			// IS_TEMPLATE=0 with PACKAGE_DID limits rows to the packages of one process
			// definition; escapeSql doubles single quotes, so a'b is sent as a''b.
			String filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='" + escapeSql(processId) + "') ";
			String sortFilter = " ORDER BY PH_CREATED DESC ";
			List processTmpls = processService.queryPkgTemplates(filter, sortFilter,getMFExecutionService());
			String tmpls=converProcessTmplHtml5Json(processTmpls);
			PrintWriter out=null;
			// A failure to get the writer is only printed, which leaves the response body empty.
			try {
				out = response.getWriter();
				
				out.write(tmpls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds {"total":"","rows":[...]} with quoted keys; total is always an empty string. Null
	 * elements are skipped, and isFirst puts commas only between emitted rows, so a list [null, A,
	 * B] gives rows [{A},{B}] with no leading comma.
	 */
	private String converProcessTmplHtml5Json(List processTmpls) {
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append("\"total\":");
		result.append("\"\"");
		result.append(",");
		result.append("\"rows\":[");
		if (processTmpls != null && processTmpls.size() > 0) {
			String name, version;
			// Minute precision here; converProcessTmplJson formats with seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String trStyle = "";
			boolean isFirst = true;
			for (Iterator ite = processTmpls.iterator(); ite.hasNext();) {
				PkgTemplateKeyInfoVO pkg = (PkgTemplateKeyInfoVO) ite.next();
				if (pkg != null) {
					if (!isFirst) {
						result.append(",");
					} else {
						isFirst = false;
					}
					result.append("{");
					String pkgTid = pkg.getPkgTid();
					// pkgTid and version go in unescaped; only name, owner and submitter pass
					// through escapeJson.
					result.append("\"pkgTid\":\"" + pkgTid + "\"");
					name = pkg.getPkgName();
					result.append(",\"PACKAGE_NAME\":\"" + escapeJson(name) + "\"");
					version = pkg.getVersion();
					result.append(",\"RH_VERSION\":\"" + version + "\"");
					// The time keys are omitted when their value is null, unlike PKG_SUBMIT_ID,
					// which is always present.
					if (pkg.getCreatedTime() != null) {
						String submitTime = df.format(pkg.getCreatedTime());
						result.append(",\"CREATED_TIME\":\"" + submitTime
								+ "\"");
					}
					if (pkg.getSubmitTime() != null) {
						String submitTime = df.format(pkg.getSubmitTime());
						result.append(",\"PKG_SUBMIT_TIME\":\"" + submitTime
								+ "\"");
					}
					// A status value of 1 is labelled unpublished; any other value is labelled
					// published.
					int status = pkg.getPublicationStatus().getValue();
					result.append(",\"status\":" + status);
					String statusStr = "发布";
					if (1 == status) {
						statusStr = "未发布";
					}
					result.append(",\"RH_PUB_STATUS\":\"" + statusStr + "\"");
					String owner = pkg.getOwnerName();
					// A blank owner falls back to the name of the user in MFormContext, so every
					// row carries PACKAGE_OWNER.
					if (owner != null && owner.trim().length() > 0) {
						result.append(",\"PACKAGE_OWNER\":\"" + escapeJson(owner) + "\"");
					} else {
						MFUser curUser = MFormContext.getUser();
						String userName = curUser.getUserName();
						result.append(",\"PACKAGE_OWNER\":\"" + escapeJson(userName) + "\"");
					}
					String sumitUser = pkg.getSubmitorName();
					if (sumitUser != null && sumitUser.trim().length() > 0) {
						result.append(",\"PKG_SUBMIT_ID\":\"" + escapeJson(sumitUser)
								+ "\"");
					} else {
						result.append(",\"PKG_SUBMIT_ID\":\"\"");
					}

					result.append("}");
				}
			}
		}
		result.append("]}");
		return result.toString();
	}
	
	/**
	 * Prints the textArea parameter to standard output and returns null, so no view is rendered.
	 */
	public String processNewVersionResult(){
		String textArea = request.getParameter("textArea");
		System.out.println(textArea);
		return null;
	}
	/**
	 * Only passes iframewindowid through to the processNewV view.
	 */
	public String processNewVersion(){
		String iframewindowid = request
		.getParameter("iframewindowid");
		request.setAttribute("iframewindowid", iframewindowid);
		return "processNewV";
	}
	/**
	 * 进入流程迁移页面
	 * @return
	 */
	public String processMigrationPkgTmplId(){
		//流程定义id和目标定义id
		String upgradePkgTmplId = request.getParameter("upgradePkgTmplId");
		// Both ids name package templates whose activity lists are loaded below; the source is
		// migrated from and the target migrated to.
		String upgradeTargetPkgTmplId = request.getParameter("upgradeTargetPkgTmplId");
		// isNewProcess时processId从request属性中获取，否则从请求参数中获取
		if("true".equals(request.getAttribute("isNewProcess"))){
			// Unlike the listing methods, this assigns the processId field, not a local.
			processId=(String) request.getAttribute("processId");
		}else{
			processId = request.getParameter("processId");
		}
		// The engine service is taken from the session attribute ExecutionService instead of
		// getMFExecutionService(); if that attribute is absent, the next line throws
		// NullPointerException.
		MFExecutionService service=(MFExecutionService) request.getSession().getAttribute("ExecutionService");
		List listPkg=service.getTemplateService().getActivityTmplsByPTID(upgradePkgTmplId);
		List listTaget=service.getTemplateService().getActivityTmplsByPTID(upgradeTargetPkgTmplId);
		
		//将listPkg中的 并发活动 合并活动 开始活动 结束活动 剔除
		List newlistPkg=new ArrayList();
		// The filter relies on each activity object's toString returning its name. The same four
		// names are removed from both lists, so the migration page pairs only ordinary activities.
		for (int i =0;i<listPkg.size();i++) {
			Object object = listPkg.get(i);
			String actName=object.toString();
			if(!"并发".equals(actName)&&!"合并".equals(actName)&&!"开始".equals(actName)
					&&!"结束".equals(actName)){
				newlistPkg.add(object);
			}
		}
		List newlistTaget=new ArrayList();
		for (int i =0;i<listTaget.size();i++) {
			Object object = listTaget.get(i);
			String actName=object.toString();
			if(!"并发".equals(actName)&&!"合并".equals(actName)&&!"开始".equals(actName)
					&&!"结束".equals(actName)){
				newlistTaget.add(object);
			}
		}
		
		String processType = request.getParameter("processType");
		if(null != processType && processType.trim().length() > 0){
			request.setAttribute("processType", processType);
		}
		// The view processMigration reads the filtered lists under the attribute names listPkg and
		// listTaget.
		request.setAttribute("listPkg", newlistPkg);
		request.setAttribute("listTaget", newlistTaget);
		//流程定义id和目标定义id
		request.setAttribute("upgradePkgTmplId", upgradePkgTmplId);
		request.setAttribute("upgradeTargetPkgTmplId",upgradeTargetPkgTmplId);
		
		//###iframe
		String iframewindowid = request
				.getParameter("iframewindowid");
		request.setAttribute("iframewindowid", iframewindowid);
		
		return "processMigration";
	}
	/**
	 * 获取工作流信息
	 * 
	 * @return
	 */
	public String queryPkgTemplates() {
		
		// Honours the isNewProcess attribute like processMigrationPkgTmplId. When the id is blank
		// the query is skipped, and only processType and iframewindowid are forwarded to
		// processList.
		String processId = null;
			if("true".equals(request.getAttribute("isNewProcess"))){
				processId=(String) request.getAttribute("processId");
			}else{
				processId = request.getParameter("processId");
			}
		if (processId != null && processId.trim().length() > 0) {
			String dataGridId = request.getParameter("dataGridId");
			// getDataGridSortFilter comes from BaseAction; a non-blank result is prefixed with
			// ORDER BY, otherwise rows sort by newest submission first.
			String sortFilter = getDataGridSortFilter(dataGridId);

			String filter = "";
			filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='"
					+ escapeSql(processId) + "') ";

			if (null != sortFilter && sortFilter.trim().length() > 0) {
				sortFilter = " ORDER BY " + sortFilter;
			} else {
				sortFilter = " ORDER BY PKG_SUBMIT_TIME DESC ";
			}
			try{
				List processTmpls = processService.queryPkgTemplates(filter, sortFilter,getMFExecutionService());
				String tmpls=converProcessTmplJson(processTmpls);
				// For Ajax the body is a script calling setData on the grid component, wrapped by
				// CommonUtil's start and end text. dataGridId goes through escapeJs because it
				// sits inside a single-quoted string, so grid a'b becomes a\'b. Returning null
				// renders no view.
				if (isAjaxRequest()) {
					StringBuffer resultSB = new StringBuffer();
					resultSB.append(CommonUtil.writeAjaxStart());
					resultSB.append("Matrix.getMatrixComponentById('").append(escapeJs(dataGridId))
							.append("').setData(");
					resultSB.append(tmpls);
					resultSB.append(");");
					resultSB.append(CommonUtil.writeAjaxEnd());
					response.getWriter().write(resultSB.toString());
					return null;
				}else{
					// For a normal request the JSON text is left as pkgTmpls for the processList
					// view.
					request.setAttribute("pkgTmpls", tmpls);
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				// The exception message is exposed as a one-element list under ActionError; Ajax
				// callers get an empty body instead of the error view.
				List<String> errors = new ArrayList<String>();
				errors.add(ee.getMessage());
				request.setAttribute("ActionError", errors);
				if (isAjaxRequest()) {
					return null;
				}
				// 进入错误页面
				return "error";
			}
		}
		String processType = request.getParameter("processType");
		if(null != processType && processType.trim().length() > 0){
			request.setAttribute("processType", processType);
		}
		//###iframe
		String iframewindowid = request
		.getParameter("iframewindowid");
		request.setAttribute("iframewindowid", iframewindowid);
		return "processList";
	}

	/**
	 * 创建工作流模板
	 * 
	 * @return
	 */
	public String createProcessTmpl() {

		String processDid = request.getParameter("processId");
		String tempCls = request.getParameter("tempCls");
		
		try {
			// The new template id is kept in the pkgTid field, and designProcess then redirects
			// the browser to the designer for it.
			pkgTid = processService.createProcessTmpl(processDid,getMFExecutionService(),tempCls);
		} catch (Exception e) {
			e.printStackTrace();
			// 需要跳转到错误页面
			return "error";
		}

		return designProcess(pkgTid);
	}
	/**
	 * 创建工作流模板(h5)
	 * 
	 */
	public String h5CreateProcessTmpl() {
		// Same creation as createProcessTmpl, but it answers with JSON instead of redirecting.
		DataService  dataService = (DataService)MFormContext.getService("DataService");
		String processDid = request.getParameter("processId");
		String tempCls = request.getParameter("tempCls");
		try {
			pkgTid = processService.createProcessTmpl(processDid, getMFExecutionService(), tempCls);
		} catch (Exception e) {
			e.printStackTrace();
			// 需要跳转到错误页面
			return "error";
		}
		// Reads back the version of the package just created so the client gets {"ptid":...,
		// "version":...}.
		String version = (String)dataService.querySqlValue("select RH_VERSION from wf_tmpl_package" +
				" where PACKAGE_TID = '"+pkgTid+"'", null, null);
		StringBuffer result = new StringBuffer();
		
		result.append("{\"ptid\":\"" + pkgTid + "\"");
		result.append(",\"version\":\"" + version +"\"}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.write(result.toString());
		out.close();
		return null;
	}

	/**
	 * 导入bpm流程文件图纸
	 * 
	 * @return
	 */
	public String importBPMN() {
		request.getContextPath();
		InputStream input = null;
		String iframewindowid = null; 
		// Multipart form fields are decoded as UTF-8 and collected here, because the upload parser
		// consumes the request body.
		Map<String, String> formFieldMap=new HashMap<String, String>();
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		try {
			List<FileItem> items = upload.parseRequest(request);
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				FileItem fileItem = (FileItem) iterator.next();
				if(fileItem.isFormField()) {
					String fieldName=fileItem.getFieldName();
					String fieldValue=fileItem.getString("utf-8");
					formFieldMap.put(fieldName, fieldValue);
				} else {
					// With several file parts, input ends as the stream of the last one.
					input=fileItem.getInputStream();
				}
			}
			iframewindowid = formFieldMap.get("iframewindowid");
			request.setAttribute("iframewindowid", iframewindowid);
			String processDid = request.getParameter("processId");
			pkgTid = processService.createProcessBPMNTmpl(processDid, input,
					getMFExecutionService());
			// The result text uses single-quoted keys. Success sets importResult and failure sets
			// importState, and the importBPMN view is returned in both cases.
			String result="{'result':true,'pkgTid':'"+pkgTid+"'}";
			request.setAttribute("importResult", result);
		} catch (Exception e) {
			String result="{'result':false}";
			request.setAttribute("importState", result);
			e.printStackTrace();
		}finally{
			// The uploaded stream is closed whether creation succeeded or threw.
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return"importBPMN";
	}

	/**
	 * 复制工作流模板
	 * 
	 * @return
	 */
	public String copyProcessTmpl() {
		// The local pkgTid is the source template; this.pkgTid receives the id of the copy, which
		// designProcess then opens.
		String pkgTid = request.getParameter("pkgTid");
		try {
			this.pkgTid = processService.copyProcessTmpl(pkgTid,getMFExecutionService());
		} catch (Exception e) {
			e.printStackTrace();
			// 需要跳转到错误页面
			return "error";
		}

		return designProcess(this.pkgTid);
	}
	/**
	 * 复制工作流模板(h5)
	 * 
	 */
	public String h5CopyProcessTmpl() {
		DataService  dataService = (DataService)MFormContext.getService("DataService");
		String pkgTid = request.getParameter("pkgTid");
		try {
			this.pkgTid = processService.copyProcessTmpl(pkgTid,getMFExecutionService());
		} catch (Exception e) {
			e.printStackTrace();
			// 需要跳转到错误页面
			return "error";
		}
		// Reads back the copy's version for the JSON reply, as h5CreateProcessTmpl does.
		String version = (String)dataService.querySqlValue("select RH_VERSION from wf_tmpl_package" +
				" where PACKAGE_TID = '"+this.pkgTid+"'", null, null);
		StringBuffer result = new StringBuffer();
		
		result.append("{\"ptid\":\"" + this.pkgTid + "\"");
		result.append(",\"version\":\"" + version +"\"}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.write(result.toString());
		out.close();
		return null;
	}
	/**
	 * 设计工作流模板
	 * 
	 * @return
	 */
	public String designProcess(String ptid) {
		String processType = request.getParameter("processType");
		String pdid = request.getParameter("pdid");
		// pdid is used both as pdid and as containerId. Values are concatenated without URL
		// encoding, and a missing parameter appears as the text null in the URL.
		String url = request.getContextPath()+"/editor/flowdesigner.jsp?pdid=" + pdid +"&ptid="+ptid+"&containerType=process&containerId=" + pdid+"&mode=flow&initFlag=true&processType="+processType;
		try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设计工作流程
	 * 
	 * @return
	 */
	public String designProcess() {
		String processType = request.getParameter("processType");
		String pdid = request.getParameter("pdid");
		// Same redirect as designProcess(String), but the template id comes from the pkgTid
		// request parameter.
		String ptid = request.getParameter("pkgTid");
		String url = request.getContextPath()+"/editor/flowdesigner.jsp?pdid=" + pdid +"&ptid="+ptid+"&containerType=process&containerId=" + pdid+"&mode=flow&initFlag=true&processType="+processType;
		try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除流程模板
	 * 
	 * @return
	 */
	public String deleteProcessTmpl() {
		String pkgTid = request.getParameter("pkgTid");
		try {
			// A blank id skips the service and answers false; a successful delete answers true.
			if (pkgTid != null && pkgTid.trim().length() != 0) {
				processService.deleteProcessTmpl(pkgTid,getMFExecutionService());
				response.getWriter().write("true");
			}else{
				response.getWriter().write("false");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			List<String> errors = new ArrayList<String>();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			// 进入错误页面
			return "error";
		}
		return null;
	}
	/**
	 * 获取选中的流程模板信息(h5)
	 * 
	 * @return
	 */
	public String h5QuerySelectedPkgTemplates() {
		request.getParameter("processId");
		String upgradePkgTmplId = request.getParameter("upgradePkgTmplId");
		String filter = "";
		// Uses the processId field, not the parameter read just above. The opening parenthesis
		// stays unclosed until the final append.
		filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='"
				+ escapeSql(this.processId) + "' ";
		// 已经发布的
		filter = new StringBuilder(filter)
				.append(" AND RH_PUB_STATUS='")
				.append(PublicationStatus.RELEASED.toString()).append("' ")
				.toString();
		// 不包括正在选择迁移的
		if (null != upgradePkgTmplId && upgradePkgTmplId.trim().length() > 0) {
			// Example with field P1 and upgradePkgTmplId T1: the final filter is (IS_TEMPLATE=0
			// AND PACKAGE_DID='P1' AND RH_PUB_STATUS=<released text> AND PACKAGE_TID!='T1'), which
			// excludes the template being migrated.
			filter = new StringBuilder(filter).append(
					" AND PACKAGE_TID!='" + escapeSql(upgradePkgTmplId) + "' ").toString();
		}
		filter = new StringBuilder(filter).append(" ) ").toString();

		String dataGridId = request.getParameter("dataGridId");
		String sortFilter = getDataGridSortFilter(dataGridId);

		if (null != sortFilter && sortFilter.trim().length() > 0) {
			sortFilter = " ORDER BY " + sortFilter;
		} else {
			sortFilter = " ORDER BY PKG_SUBMIT_TIME DESC ";
		}
		try {
			List pkgTmpls = processService.queryPkgTemplates(filter,
					sortFilter, getMFExecutionService());
			String tmpls = converProcessTmplJson(pkgTmpls);
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			// converProcessTmplJson's output is placed under the single key rows of the reply
			// object.
			jsonObject.put("rows", tmpls);
			out.write(jsonObject.toString());
			out.close();
		} catch (Exception ee) {
			ee.printStackTrace();
			List<String> errors = new ArrayList<String>();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			if (isAjaxRequest()) {
				return null;
			}
			// 进入错误页面
			return "error";
		}
		return null;
	}
	/**
	 * 获取选中的流程模板信息
	 * 
	 * @return
	 */
	public String querySelectedPkgTemplates() {
		// A blank processId field skips the query entirely and shows tmplSelected.
		if (processId == null || processId.trim().length() == 0) {
			// 无需要修改的流程模板
			return "tmplSelected";
		}
		String upgradePkgTmplId = request.getParameter("upgradePkgTmplId");
		String filter = "";
		filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='"
				+ escapeSql(processId) + "' ";
		// 已经发布的
		filter = new StringBuilder(filter)
				.append(" AND RH_PUB_STATUS='")
				.append(PublicationStatus.RELEASED.toString()).append("' ")
				.toString();
		// 不包括正在选择迁移的
		if (null != upgradePkgTmplId && upgradePkgTmplId.trim().length() > 0) {
			filter = new StringBuilder(filter).append(
					" AND PACKAGE_TID!='" + escapeSql(upgradePkgTmplId) + "' ").toString();
		}
		filter = new StringBuilder(filter).append(" ) ").toString();

		String dataGridId = request.getParameter("dataGridId");
		String sortFilter = getDataGridSortFilter(dataGridId);

		if (null != sortFilter && sortFilter.trim().length() > 0) {
			sortFilter = " ORDER BY " + sortFilter;
		} else {
			sortFilter = " ORDER BY PKG_SUBMIT_TIME DESC ";
		}
		try {
			List pkgTmpls = processService.queryPkgTemplates(filter,
					sortFilter, getMFExecutionService());
			String tmpls = converProcessTmplJson(pkgTmpls);
			// After the Ajax script is written, execution still continues below and returns
			// h5SelectProcess, unlike queryPkgTemplates, which returns null.
			if (isAjaxRequest()) {
				StringBuffer resultSB = new StringBuffer();
				resultSB.append(CommonUtil.writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('")
						.append(escapeJs(dataGridId)).append("').setData(");
				resultSB.append(tmpls);
				resultSB.append(");");
				resultSB.append(CommonUtil.writeAjaxEnd());
				response.getWriter().write(resultSB.toString());
			} else {
				request.setAttribute("pkgTmpls", tmpls);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			List<String> errors = new ArrayList<String>();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			if (isAjaxRequest()) {
				return null;
			}
			// 进入错误页面
			return "error";
		}
		String iframewindowid = request.getParameter("iframewindowid");
		request.setAttribute("iframewindowid", iframewindowid);
		String selection = request.getParameter("selection");
		request.setAttribute("selection", selection);
		request.setAttribute("upgradePkgTmplId", upgradePkgTmplId);
		return "h5SelectProcess";
	}
	/**
	 * 升级流程模板，按oldIdN/newIdN参数收集活动对应关系
	 * 
	 * @return
	 */
	public String upgradePkgTmpl() {
		// 获取页面参数
		Map map = new HashMap();
		// 以请求参数个数作为循环上限
		Map parameterMap = request.getParameterMap();
		// The parameter count only caps how many pairs are read, starting at index 1; the loop
		// stops at the first index where both are missing. Example: oldId1=A, newId1=B, oldId2=C,
		// newId2=D plus the two upgrade ids gives six parameters; i=3 breaks, leaving {A=B, C=D}.
		for (int i = 1; i <= parameterMap.size(); i++) {
			String tempOld = request.getParameter("oldId" + i);
			String tempNew = request.getParameter("newId" + i);
			if (tempOld == null && tempNew == null) {
				break;
			}
			// A pair with one side missing maps to or from null, and a repeated old id overwrites
			// the earlier mapping.
			map.put(tempOld, tempNew);
		}
		String upgradePkgTmplId = request.getParameter("upgradePkgTmplId");
		String upgradeTargetPkgTmplId = request
				.getParameter("upgradeTargetPkgTmplId");
		// Writes true only when both ids are non-blank and the upgrade succeeds. Blank ids produce
		// an empty body, and an exception produces false.
		try {
			if (null != upgradePkgTmplId
					&& upgradePkgTmplId.trim().length() > 0
					&& null != upgradeTargetPkgTmplId
					&& upgradeTargetPkgTmplId.trim().length() > 0) {
				processService.upgradePkgTmpl(upgradePkgTmplId,
						upgradeTargetPkgTmplId, map, getMFExecutionService());
				response.getWriter().write("true");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			try {
				response.getWriter().write("false");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 取消发布状态
	 * 
	 * @return
	 */
	public String cancelPublishedStatus() {
		try {
			// Nothing is written when the id is blank.
			String processTID = request.getParameter("selectedTmplTID");//得到流程包模板的ID
			if (processTID != null && processTID.trim().length() > 0) {
				processService.cancelPublishedStatus( processTID,getMFExecutionService());
				
				//获得服务对象
				DataService dataService = (DataService) MFormContext
			    .getService("DataService");		
				//查询该流程模板下的流程实例
				String sql = "select PROCESS_INS_ID from wf_ins_process where process_tmpl_id='" + escapeSql(processTID) + "'";
				// After unpublishing, every process instance of this template is looked up so that
				// its form-side business rows can be removed.
				java.util.List list = dataService.querySqlList(sql, null, null);
				if(list != null && list.size() > 0){
					 //循环删除在form包中MoFlowBizInfo中与流程关联的数据
					for(int i=0; i<list.size(); i++){
						// One delete runs per instance, using each list element's toString as the
						// piid.
						dataService.executeDelete("delete from office.flow.MoFlowBizInfo where piid='"+list.get(i)+"'", null);
					}
				}
				response.getWriter().write("true");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			try {
				response.getWriter().write("false");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same mapping as converProcessTmplHtml5Json, but it returns a bare array with unquoted keys,
	 * formats times to the second and has no CREATED_TIME. queryPkgTemplates and both selection
	 * queries use it.
	 */
	private String converProcessTmplJson(List processTmpls) {
		StringBuffer result = new StringBuffer();
		result.append("[");
		if (processTmpls != null && processTmpls.size() > 0) {
			String name, version;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String trStyle = "";
			boolean isFirst = true;
			for (Iterator ite = processTmpls.iterator(); ite.hasNext();) {
				PkgTemplateKeyInfoVO pkg = (PkgTemplateKeyInfoVO) ite.next();
				if (pkg != null) {
					if (!isFirst) {
						result.append(",");
					} else {
						isFirst = false;
					}
					result.append("{");
					String pkgTid = pkg.getPkgTid();
					result.append("pkgTid:\"" + pkgTid + "\"");
					name = pkg.getPkgName();
					result.append(",PACKAGE_NAME:\"" + escapeJson(name) + "\"");
					version = pkg.getVersion();
					result.append(",RH_VERSION:\"" + version + "\"");
					if (pkg.getSubmitTime() != null) {
						String submitTime = df.format(pkg.getSubmitTime());
						result.append(",PKG_SUBMIT_TIME:\"" + submitTime
								+ "\"");
					}
					int status = pkg.getPublicationStatus().getValue();
					result.append(",status:" + status);
					String statusStr = "发布";
					if (1 == status) {
						statusStr = "未发布";
					}
					result.append(",RH_PUB_STATUS:\"" + statusStr + "\"");
					String owner = pkg.getOwnerName();
					if (owner != null && owner.trim().length() > 0) {
						result.append(",PACKAGE_OWNER:\"" + escapeJson(owner) + "\"");
					} else {
						MFUser curUser = MFormContext.getUser();
						String userName = curUser.getUserName();
						result.append(",PACKAGE_OWNER:\"" + escapeJson(userName) + "\"");
					}
					String sumitUser = pkg.getSubmitorName();
					if (sumitUser != null && sumitUser.trim().length() > 0) {
						result.append(",PKG_SUBMIT_ID:\"" + escapeJson(sumitUser) + "\"");
					} else {
						result.append(",PKG_SUBMIT_ID:\"\"");
					}

					result.append("}");
				}
			}
		}
		result.append("]");
		return result.toString();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Null passes through; concatenated into SQL it becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// 转义JSON字符串中的反斜杠和双引号
	private static String escapeJson(String value) {
		// Backslashes are doubled first, so the escapes added for quotes are not doubled again:
		// a"b\ becomes a\"b\\.
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// 转义脚本字符串中的特殊字符
	private static String escapeJs(String value) {
		// Backslash goes first for the same reason as in escapeJson. < becomes \x3C so the value
		// cannot end an enclosing script element, and line breaks become \n and \r so the string
		// literal stays on one line.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("<", "\\x3C").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public String transferTasks(){
		String transferUserId = request.getParameter("transferUserId");
		String transferTargetUserId = request.getParameter("transferTargetUserId");
		
		MFExecutionService service=(MFExecutionService) request.getSession().getAttribute("ExecutionService");
		// All tasks move before any message is sent; the session attribute must hold the engine
		// service, as in processMigrationPkgTmplId.
		service.transferAllTasks(transferUserId, transferTargetUserId);
		List userList = new ArrayList();
		userList.add(transferTargetUserId);
		List transferUserList=new ArrayList();
		transferUserList.add(transferUserId);
		Map mapping=service.getIdentityService().getUserIdAndNameMap(transferUserList);		
		// If the name map has no entry for the source user, the title starts with the text null.
		String transferUserName=(String)mapping.get(transferUserId);
		String title=transferUserName+"的任务转交给你~!";
		MessageHelper helper = new MessageHelper();
		// userList only ever holds the target user, so exactly one message is sent, from the
		// current user's name.
		for(Object userId:userList){
			helper.addUserMessage((String)userId,MFormContext.getUser().getUserName(),
					title,"",title,"",0);
		}
		return null;
	}

	// get/set methods
	public ProcessService getProcessService() {
		return processService;
	}

	public void setProcessService(ProcessService processService) {
		this.processService = processService;
	}

	public String getProcessId() {
		return processId;
	}

	/**
	 * This field, not the request parameter, is what querySelectedPkgTemplates and
	 * h5QuerySelectedPkgTemplates filter on.
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getPkgTid() {
		return pkgTid;
	}

	/**
	 * Create, copy and import overwrite this value with the id of the template they produce.
	 */
	public void setPkgTid(String pkgTid) {
		this.pkgTid = pkgTid;
	}

	public String getReFormId() {
		return reFormId;
	}

	public void setReFormId(String reFormId) {
		this.reFormId = reFormId;
	}
}

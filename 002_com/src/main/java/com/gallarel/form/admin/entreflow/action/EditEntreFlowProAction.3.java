package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.action.SecurityUtil;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.admin.security.service.FormSecurityService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Transition;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup its own instance, because the actions work through the request
 * and response held on inherited fields.
 */
@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {

	@Resource
	FormInfoService formInfoService;

	@Resource
	FormSecScopeService formSecScopeService;

	@Resource
	FormSecScopeItemService scopeItemService;

	@Resource
	FormSecurityService formSecurityService;

	/**
	 * 加载XPDL中各个元素的基本信息
	 */
	public void loadBasicInfoByType() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String type = request.getParameter("type");
		String processdid = request.getParameter("processdid");
		String containerType = request.getParameter("containerType");
		String containerId = request.getParameter("containerId");

		StringBuffer result = new StringBuffer();
		result.append("{");

		// A missing or blank type means the process itself is being read. An unknown type, or an
		// element that is not found, returns an empty object {}.
		if (type != null && type.trim().length() > 0) {
			// 如果是手工环节、自动环节、分组子流程、子流程，站位环节，开始节点，结束节点，分支环节，聚合环节
			if ("HumanTask".equals(type) || "AutomaticAct".equals(type)
					|| "BlockAct".equals(type) || "SubflowAct".equals(type)
					|| "StartAct".equals(type) || "StopAct".equals(type)
					|| "ConditionAct".equals(type) || "SplitAct".equals(type)
					|| "JoinAct".equals(type)) {
				String activityId = request.getParameter("activityId");
				Activity activity = this.getCopyActivity();
				if (activity != null) {
					String code = activity.getId();
					String name = activity.getName();
					String desc = activity.getDescription();
					if (desc == null || desc.trim().length() == 0) {
						desc = "";
					}

					int priority = activity.getPriority();

					String authId = activity.getAuthItemId();
					String authName = activity.getAuthItemName();
					// The group name is looked up only when the activity has an id but no stored
					// name. An id with no match leaves authName null, and it is then blanked
					// below.
					if ((authName == null || authName.trim().length() == 0)
							&& authId != null && authId.trim().length() > 0) {
						// 转义单引号，避免拼接查询语句时被注入
						authName = (String) dataService
								.queryValue(
										"select groupName from office.document.support.ProcessAuthorizationGroup where uuid = '"
												+ authId.replace("'", "''") + "'", null);
					}
					if (authId == null || authId.trim().length() == 0) {
						authId = "";
					}
					if (authName == null || authName.trim().length() == 0) {
						authName = "";
					}

					result.append("\"code\":\"" + toJsonText(code) + "\",");
					result.append("\"name\":\"" + toJsonText(name) + "\",");
					result.append("\"desc\":\"" + toJsonText(desc) + "\",");
					// The priority is an int and is sent quoted as a string, the same as the other
					// fields.
					result.append("\"priority\":\"" + priority + "\",");
					result.append("\"authId\":\"" + toJsonText(authId) + "\",");
					result.append("\"authName\":\"" + toJsonText(authName) + "\"");
				}
			}
			// 如果是连接线
			else if ("Connector".equals(type)) {
				String transitionId = request.getParameter("transitionId");
				WorkflowPackage model = this.getWorkflowPackage();
				if (model != null && processdid != null
						&& processdid.trim().length() > 0) {
					WorkflowProcess process = model
							.getWorkflowProcess(processdid);
					if (process != null && transitionId != null
							&& transitionId.trim().length() > 0) {
						Transition transitionLine = this.getTransition(process,
								transitionId, containerId);
						if (transitionLine != null) {
							String code = transitionLine.getId();
							String name = transitionLine.getName();
							String desc = transitionLine.getDescription();
							if (desc == null || desc.trim().length() == 0) {
								desc = "";
							}
							result.append("\"code\":\"" + toJsonText(code) + "\",");
							result.append("\"name\":\"" + toJsonText(name) + "\",");
							result.append("\"desc\":\"" + toJsonText(desc) + "\"");
						}
					}
				}
			}
			// 如果是泳道
			else if ("Container".equals(type)) {
				String swimlineId = request.getParameter("swimlineId");
				WorkflowPackage model = this.getWorkflowPackage();
				if (model != null && processdid != null
						&& processdid.trim().length() > 0) {
					WorkflowProcess process = model
							.getWorkflowProcess(processdid);
					if (process != null && swimlineId != null
							&& swimlineId.trim().length() > 0) {
						Swimline swimLine = this.getSwimline();
						if (swimLine != null) {
							String code = swimLine.getId();
							String name = swimLine.getName();
							String desc = swimLine.getDescription();
							if (desc == null || desc.trim().length() == 0) {
								desc = "";
							}
							result.append("\"code\":\"" + toJsonText(code) + "\",");
							result.append("\"name\":\"" + toJsonText(name) + "\",");
							result.append("\"desc\":\"" + toJsonText(desc) + "\"");
						}
					}
				}
			}
		}
		// 如果是流程基本信息
		else {
			// Process-level fields come from the copy returned by getCopyProcess, while element
			// branches use getWorkflowPackage.
			WorkflowPackage model = this.getModel();
			if (model != null) {
				WorkflowProcess process = this.getCopyProcess(model);

				String processCode = process.getId();
				String processName = process.getName();
				String processDesc = process.getDescription();
				if (processDesc == null || processDesc.trim().length() == 0) {
					processDesc = "";
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				int processPriority = process.getProcessHeader().getPriority();
				String author = process.getRedefinableHeader().getAuthor();
				String version = process.getRedefinableHeader().getVersion();
				Date fromDate = process.getProcessHeader().getValidFrom();
				Date toDate = process.getProcessHeader().getValidTo();
				String fromStr = "";
				if (fromDate != null) {
					fromStr = sdf.format(fromDate);
				}
				String toStr = "";
				if (toDate != null) {
					toStr = sdf.format(toDate);
				}

				result.append("\"processCode\":\"" + toJsonText(processCode) + "\",");
				result.append("\"processName\":\"" + toJsonText(processName) + "\",");
				result.append("\"processDesc\":\"" + toJsonText(processDesc) + "\",");
				result.append("\"processPriority\":\"" + processPriority
						+ "\",");
				result.append("\"author\":\"" + toJsonText(author) + "\",");
				result.append("\"version\":\"" + toJsonText(version) + "\",");
				// Dates are formatted as yyyy-MM-dd, which holds only digits and hyphens, so they
				// are appended without escaping. A missing date is sent as an empty string.
				result.append("\"fromStr\":\"" + fromStr + "\",");
				result.append("\"toStr\":\"" + toStr + "\"");
			}
		}

		result.append("}");
		// Write failures are only logged, so the client may receive an empty or partial body.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新XPDL中各个元素的基本信息
	 */
	public void updateBasicInfoByType() {
		String type = request.getParameter("type");
		String processdid = request.getParameter("processdid");
		String containerType = request.getParameter("containerType");
		String containerId = request.getParameter("containerId");
		String elementName = request.getParameter("elementName");
		String elementValue = request.getParameter("elementValue");

		StringBuffer result = new StringBuffer();
		result.append("{");

		// Nothing is changed unless elementName is given, and the reply is then {}. Only name
		// edits add fields to the reply, so the client can relabel the element.
		if (elementName != null && elementName.trim().length() > 0) {
			if (type != null && type.trim().length() > 0) {
				// 如果是手工环节、自动环节、分组子流程、子流程，站位环节，开始节点，结束节点，分支环节，聚合环节
				if ("HumanTask".equals(type) || "AutomaticAct".equals(type)
						|| "BlockAct".equals(type)
						|| "SubflowAct".equals(type)
						|| "StartAct".equals(type) || "StopAct".equals(type)
						|| "ConditionAct".equals(type)
						|| "SplitAct".equals(type) || "JoinAct".equals(type)) {
					Activity activity = this.getCopyActivity();
					if (activity != null) {
						if ("name".equals(elementName)) { // 修改名称
							activity.setName(elementValue);
							String activityId = request
									.getParameter("activityId");
							result.append("\"actId\":\"" + toJsonText(activityId) + "\",");
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// The reply carries the name after convertActName, not the raw
								// input. A blank name is sent back as an empty string.
								result.append("\"newName\":\""
										+ toJsonText(String.valueOf(convertActName(elementValue))) + "\"");
							} else {
								result.append("\"newName\":\"\"");
							}
						} else if ("desc".equals(elementName)) { // 修改描述
							// A blank description is stored as an empty string rather than null,
							// matching how it is read back.
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								activity.setDescription(elementValue);
							} else {
								activity.setDescription("");
							}
						}
						else if ("priority".equals(elementName)){
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// A non-numeric value throws NumberFormatException out of the
								// action and leaves the priority as it was. A blank value resets
								// it to 0.
								activity.setPriority(Integer.valueOf(elementValue));
							}else{
								activity.setPriority(0);
							}
						}
						else if("authName".equals(elementName)){
							// authId is taken directly from the request and stored alongside the
							// name, so a request that omits it clears the stored id.
							String authId=request.getParameter("authId");
							activity.setAuthItemId(authId);
							activity.setAuthItemName(elementValue);
						}
					}
				}
				// 如果是连接线
				else if ("Connector".equals(type)) {
					String transitionId = request.getParameter("transitionId");
					WorkflowPackage model = this.getWorkflowPackage();
					if (model != null && processdid != null
							&& processdid.trim().length() > 0) {
						WorkflowProcess process = model
								.getWorkflowProcess(processdid);
						if (process != null && transitionId != null
								&& transitionId.trim().length() > 0) {
							Transition transitionLine = this.getTransition(
									process, transitionId, containerId);
							if (transitionLine != null) {
								if ("name".equals(elementName)) { // 修改名称
									transitionLine.setName(elementValue);
									result.append("\"transitionId\":\""
											+ toJsonText(transitionId) + "\",");
									result.append("\"newName\":\""
											+ toJsonText(elementValue) + "\"");
								} else if ("desc".equals(elementName)) { // 修改描述
									if (elementValue != null
											&& elementValue.trim().length() > 0)
										transitionLine
												.setDescription(elementValue);
									else {
										transitionLine.setDescription("");
									}
								}
							}
						}
					}
				}
				// 如果是泳道
				else if ("Container".equals(type)) {
					String swimlineId = request.getParameter("swimlineId");
					WorkflowPackage model = this.getWorkflowPackage();
					if (model != null && processdid != null
							&& processdid.trim().length() > 0) {
						WorkflowProcess process = model
								.getWorkflowProcess(processdid);
						if (process != null && swimlineId != null
								&& swimlineId.trim().length() > 0) {
							Swimline swimLine = this.getSwimline();
							if (swimLine != null) {
								if ("name".equals(elementName)) { // 修改名称
									swimLine.setName(elementValue);
									result.append("\"swimlineId\":\"" + toJsonText(swimlineId)
											+ "\",");
									result.append("\"newName\":\"" + toJsonText(elementValue)
											+ "\"");
								} else if ("desc".equals(elementName)) { // 修改描述
									if (elementValue != null
											&& elementValue.trim().length() > 0)
										swimLine.setDescription(elementValue);
									else {
										swimLine.setDescription("");
									}
								}
							}
						}
					}
				}
			}
			// 如果是流程基本信息
			else {
				// A new formatter is created for each call because SimpleDateFormat is not
				// thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				WorkflowPackage model = this.getModel();
				if (model != null) {
					WorkflowProcess process = this.getCopyProcess(model);
					if (process != null) {
						if ("processName".equals(elementName)) { // 修改名称
							process.setName(elementValue);
						} else if ("processDesc".equals(elementName)) { // 修改描述
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								process.setDescription(elementValue);
							} else {
								process.setDescription("");
							}
						} else if ("processPriority".equals(elementName)) {
							BasicProcessHeader basicProcessHeader = (BasicProcessHeader) process
									.getProcessHeader();
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								basicProcessHeader.setPriority(Integer
										.valueOf(elementValue));
							} else {
								basicProcessHeader.setPriority(0);
							}
							process.setProcessHeader(basicProcessHeader);
						} else if ("author".equals(elementName)) {
							BasicRedefinableHeader basicRedefinableHeader = (BasicRedefinableHeader) process
									.getRedefinableHeader();
							basicRedefinableHeader.setAuthor(elementValue);
							process.setRedefinableHeader(basicRedefinableHeader);
						} else if ("version".equals(elementName)) {
							BasicRedefinableHeader basicRedefinableHeader = (BasicRedefinableHeader) process
									.getRedefinableHeader();
							basicRedefinableHeader.setVersion(elementValue);
							process.setRedefinableHeader(basicRedefinableHeader);
						} else if ("fromDate".equals(elementName)) {
							Date fromDate = null;
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// SimpleDateFormat is lenient by default, so an out-of-range month
								// such as 13 rolls into the next year rather than failing. The
								// value is kept as a Timestamp at local midnight.
								try {
									fromDate = new Timestamp(sdf.parse(
											elementValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							BasicProcessHeader basicProcessHeader = (BasicProcessHeader) process
									.getProcessHeader();
							basicProcessHeader.setValidFrom(fromDate);
							process.setProcessHeader(basicProcessHeader);
						} else if ("toDate".equals(elementName)) {
							Date toDate = null;
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								try {
									toDate = new Timestamp(sdf.parse(
											elementValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							BasicProcessHeader basicProcessHeader = (BasicProcessHeader) process
									.getProcessHeader();
							basicProcessHeader.setValidTo(toDate);
							process.setProcessHeader(basicProcessHeader);
						}
					}
				}
			}
		}
		result.append("}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将文本转换为JSON字符串内容
	 */
	private static String toJsonText(String value) {
		// A null value yields the text null, which callers wrap in quotes, so the client receives
		// the string "null" rather than a JSON null.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '<':
			case '>':
			case '&':
			case '\'':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 获取安全域中的控制信息
	 */
	public String loadSecScope() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String activityId = request.getParameter("activityId");
		String scopeName = request.getParameter("scopeName");

		if (scopeName != null) {
			scopeName = ChineseUtill.toChinese(scopeName);
		}

		String pdid = "";
		String pdName = "";
		WorkflowPackage model = this.getModel();
		if (model != null) {
			WorkflowProcess process = this.getCopyProcess(model);
			if (process != null) {
				pdid = process.getId();
				pdName = process.getName();
			}
		}
		String formId = request.getParameter("formId");
		// 转义单引号，避免拼接查询语句时被注入
		String safeFormId = formId == null ? null : formId.replace("'", "''");
		// This resolves the uuid of the highest version of the form whose mid equals formId.
		// Quotes are doubled just as in the group-name lookup.
		String formUuid = (String) dataService
				.queryValue(
						"select uuid from FormInfo where mid='"
								+ safeFormId
								+ "' and version= (select max(version) from FormInfo where mid='"
								+ safeFormId + "')", null);
		String modulePath = "";
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formUuid);
		secFileInfo.setModulePath(modulePath);
		Integer storeType = this.formInfoService.getStoreTypeByUuid(formUuid);

		List securityList = null;
		SecFileInfo secInfo = new SecFileInfo();
		secInfo.setFormId(formUuid);
		secInfo.setModulePath(modulePath);
		boolean hasScopeItem = false;
		boolean isExist = false;
		// 判断安全域中是否存在安全域项
		List<FormSecurityScope> scopes = this.formSecScopeService
				.getSecScopeListByFid(secFileInfo, storeType);

		if (scopes != null && scopes.size() > 0) {
			for (FormSecurityScope formSecurityScope : scopes) {
				String scopeUuid = formSecurityScope.getUuid();
				// secFileInfo is reused as the lookup key and its scope name is overwritten on
				// every pass. secInfo is kept apart so that only the chosen scope ends up in the
				// request attribute.
				secFileInfo.setScopeName(scopeUuid);
				// 根据安全域的UUID，获取安全域中的安全域项
				List<FormSecurityScopeItem> scopeItems = this.scopeItemService
						.getSecScopeItemsBySUuid(secFileInfo, storeType);
				if (scopeItems != null && scopeItems.size() > 0) {
					for (Iterator<FormSecurityScopeItem> iterator2 = scopeItems
							.iterator(); iterator2.hasNext();) {
						FormSecurityScopeItem formSecurityScopeItem = iterator2
								.next();
						String processId = formSecurityScopeItem.getPdId();
						String adid = formSecurityScopeItem.getAdId();
						// 存在环节信息
						if (activityId.equals(adid)) {
							hasScopeItem = true;
							if (processId.equals(pdid)) {
								isExist = true;
								break;
							}
						}
					}
				}
				// 存在安全域项、就不应该添加了
				if (hasScopeItem && isExist) {
					// 将scopeUuid传入secInfo中
					secInfo.setScopeName(scopeUuid);
					securityList = this.formSecurityService
							.getSecurityList(secInfo); // 总览信息
					break;
				}

				// 环节已存在但属于其他流程，在该安全域下再添加安全域项
				if (hasScopeItem && !isExist) {
					// The scope name is passed as the item's activity name.
					addSecScopeItem(formUuid, activityId, scopeName, pdid,
							pdName, scopeUuid, storeType);

					// 将最新的scopeUuid传入secInfo中
					secInfo.setScopeName(scopeUuid);
					securityList = this.formSecurityService
							.getSecurityList(secInfo); // 总览信息
					break;
				}
			}
		}
		// 不存在安全域项，添加安全域项与相关内容
		if (!hasScopeItem) {
			// 添加安全控制范围信息
			String newScopeUuid = addSecScope(formUuid, modulePath, scopeName,
					storeType);
			// 添加安全控制项信息
			addSecScopeItem(formUuid, activityId, scopeName, pdid, pdName,
					newScopeUuid, storeType);

			// 将最新的scopeUuid传入secInfo中
			secInfo.setScopeName(newScopeUuid);
			securityList = this.formSecurityService.getSecurityList(secInfo); // 总览信息
		}

		request.setAttribute("scopeName", scopeName);
		request.setAttribute("data", securityList);
		request.setAttribute("securityScope", secInfo);
		request.setAttribute("phase", 4);
		// 加载表单中的安全范围
		return "getSecurityList";
	}

	/**
	 * 发布资源并添加安全控制范围
	 */
	public String addSecScope(String formUuid, String modulePath,
			String scopeName, Integer storeType) {
		SecFileInfo sec = new SecFileInfo();
		sec.setFormId(formUuid);
		sec.setModulePath(modulePath);
		sec.setScopeName(scopeName);
		FormSecurityScope fss = new FormSecurityScope();
		fss.setName(scopeName);
		fss.setDesc(modulePath);
		fss.setFormUuid(formUuid); // 表单中的UUID
		String path = modulePath;
		// Resources are published before the scope is saved, and the uuid returned by the save is
		// what the new items must reference.
		SecurityUtil.restPublish(this.formInfoService, formUuid, path);
		String newScopeUuid = this.formSecScopeService.saveSecScopeBasic(fss,
				sec, storeType);
		return newScopeUuid;
	}

	/**
	 * 添加安全控制项以及预先发布安全控制范围
	 */
	public String addSecScopeItem(String formUuid, String adid,
			String adName, String pdid, String pdName, String scopeUuid,
			Integer storeType) {
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formUuid);
		// The module path comes from the form's entity path, not from the empty path used when the
		// scope was created.
		String modulePath = FormPathContent.getInstance().getEntityFromPath(
				formUuid);
		secFileInfo.setModulePath(modulePath);
		secFileInfo.setScopeName(adName);
		// 資源發布
		SecurityUtil.restPublish(this.formInfoService, formUuid, modulePath);
		FormSecurityScopeItem securityScopeItem = new FormSecurityScopeItem();
		securityScopeItem.setAdId(adid);
		securityScopeItem.setAdName(adName);
		securityScopeItem.setPdId(pdid);
		securityScopeItem.setPdName(pdName);
		securityScopeItem.setScopeUuid(scopeUuid);
		securityScopeItem.setType(5);
		String newScopeItemUuid = this.scopeItemService.addSecScopeItem(
				securityScopeItem, secFileInfo, storeType);
		return newScopeItemUuid;
	}
}

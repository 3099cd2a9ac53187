/*
 * Handles web requests for the business rules of a process: creating, loading, updating,
 * name-checking and deleting rules, listing them page by page, and editing each rule's items
 * through one command-driven entry point. Input arrives either through fields with setters
 * (ruleId, ruleName, processId, ruleType, dataGridId) or is read directly from the request, and
 * every change is passed to the injected RuleService. Create, update and delete end by calling
 * queryRules, so the caller gets the refreshed list. Exceptions are printed, stored as a
 * one-element list under the ActionError request attribute, and mapped to the ERROR result.
 */
package com.gallarel.form.admin.process.action;

import com.gallarel.api.util.Page;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.process.foundation.rule.RuleException;
import com.gallarel.form.admin.process.helper.RuleItemHelper;
import com.gallarel.form.admin.process.model.Rule;
import com.gallarel.form.admin.process.model.RuleItem;
import com.gallarel.form.admin.process.service.RuleService;
import com.opensymphony.xwork2.ActionContext;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 定义业务规则
 */
@Controller
@Scope("prototype")
public class RuleAction extends BaseAction {

	@Resource
	RuleService ruleService;

	private String ruleId;// 业务规则ID

	private String ruleName;// 业务规则名称

	private String ruleDesc;// 业务规则描述

	private String processId;// 流程ID

	private int ruleType;// 业务规则类型

	private String delRuleIds;

	private String message;

	private String dataGridId;

	/**
	 * Paging state starts at page 1 with 10 rows per page; queryRules first overwrites it from
	 * request parameters and then from the Page the service returns.
	 */
	private int curPageNum = 1;

	private int totalPageNum = 1;

	private int pageSize = 10;

	private Long totalSize;
	/**
	 * 页面载入
	 */
	public String loadcreateRulePage() {
		// The edit view gets an empty rule that already carries the current process ID.
		Rule rule = new Rule();
		rule.setProcessId(processId);
		request.setAttribute("rule", rule);
		return "editRule";
	}

	/**
	 * 创建业务规则
	 */
	public String createRule() {
		// 校验规则合理性
		if (!validateRule())
			return ERROR;

		// Reached only after validation passes. The rule is built from the field values, including
		// the supplied ID.
		Rule rule = new Rule();
		rule.setId(this.ruleId);
		rule.setName(this.ruleName);
		rule.setDesc(this.ruleDesc);
		rule.setProcessId(this.processId);
		rule.setType(this.ruleType);

		try {

			ruleService.createRule(rule);
			return queryRules();
		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}

	}

	/**
	 * 载入业务规则，用于修改业务规则
	 */
	public String getRule() {
		try {
			Rule rule = ruleService.getRuleById(ruleId);
			ActionContext.getContext();
			request.setAttribute("rule", rule);
			return "editRule";

		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}

	}

	/**
	 * 修改业务规则
	 */
	public String updateRule() {
		// 验证规则合理性
		if (!validateRule())
			return ERROR;

		try {
			Rule rule = new Rule();
			rule.setId(this.ruleId);
			rule.setName(this.ruleName);
			rule.setDesc(this.ruleDesc);
			rule.setProcessId(this.processId);
			rule.setType(this.ruleType);
			ruleService.updateRule(rule);
			return queryRules();
		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}

	}

	/**
	 * 检查规则重名
	 */
	public String checkRuleName() {
		try {
			// Reads the values directly from the request rather than from the fields, and
			// URL-decodes the name as UTF-8 only when it is not blank.
			String vRuleId = request.getParameter("ruleId");
			String vRuleName = request.getParameter("ruleName");
			String vProcessDID = request.getParameter("processId");
			if (vRuleName != null && vRuleName.trim().length() > 0)
				vRuleName = URLDecoder.decode(vRuleName, "UTF-8");
			// The response body is "true" only when a rule with this name already exists for the
			// process; otherwise nothing is written. NONE is returned because the answer has
			// already been written.
			boolean isExist = ruleService.isExistRule(vRuleName, vProcessDID, vRuleId);
			// 输出
			if (isExist)
				response.getWriter().print("true");
			// 结束流程
			return NONE;

		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}
	}

	/**
	 * 查询规则
	 */
	public String queryRules() {
		try {
			StringBuffer filter = new StringBuffer();
			int start = 1;
			String filterStr = "";
			String sortStr = " ORDER BY M_NAME ";
			String sortFilter = "";
			String queryName = request.getParameter("query_rule_name");
			String queryDesc = request.getParameter("query_rule_desc");
			// Current page and page size come from grid-specific parameter names. A non-numeric
			// value throws NumberFormatException, which the catch below turns into ERROR.
			String curPageNumStr = request.getParameter("DataPaginator1_page");
			String pageSizeStr = request.getParameter(dataGridId + "_DataPaginator1_dynamic_perpage_count");

			if (curPageNumStr != null && curPageNumStr.length() > 0) {
				curPageNum = Integer.parseInt(curPageNumStr.trim());
			}

			if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
				pageSize = Integer.parseInt(pageSizeStr.trim());
			}
			// Converts the page number into a 1-based start row: page 3 with 10 rows per page
			// gives (3 - 1) * 10 + 1 = 21.
			start = ((curPageNum - 1) * pageSize) + 1;

			if (StringUtils.isNotEmpty(processId)) {
				filter.append(" M_PROCESS_ID='" + escapeSqlLiteral(processId) + "' ");
			} else {
				// Without a process ID no query runs, and the list view is returned with none of
				// the data attributes set.
				return "ruleList";
			}

			// M_NAME
			if (StringUtils.isNotEmpty(queryName)) {
				// appendAndStr joins this condition to the process filter. Every user value is
				// quoted through escapeSqlLiteral before it goes into the LIKE pattern.
				appendAndStr(filter);
				filter.append(" M_NAME LIKE '%" + escapeSqlLiteral(queryName.trim()) + "%' ");
			}

			// M_DESC
			if (StringUtils.isNotEmpty(queryDesc)) {
				appendAndStr(filter);
				filter.append(" M_DESC LIKE '%" + escapeSqlLiteral(queryDesc.trim()) + "%' ");
			}

			// Because a process ID is required above, the filter is never empty at this point; it
			// is wrapped in parentheses as a single condition.
			if (filter.length() > 0)
				filterStr = " ( " + filter.toString() + " ) ";
			// A sort column chosen in the grid replaces the default ordering by M_NAME.
			sortFilter = getDataGridSortFilter(dataGridId);

			if (sortFilter != null && sortFilter.trim().length() > 0)
				sortStr = " order by " + sortFilter + " ";

			Page rulePage = ruleService.queryRules(filterStr, sortStr, start, pageSize);
			// The values from the returned Page replace the request-derived ones, so the view
			// shows the page and size the service actually used.
			curPageNum = rulePage.getCurrentPageNumber();
			totalPageNum = rulePage.getTotalPageNumber();
			pageSize = rulePage.getPageSize();
			totalSize = rulePage.getTotalSize();
			List ruleList = rulePage.getDataList();
			String roleListJson = convertRuleListToJson(ruleList);
			if (!isAjaxRequest()) {
				request.setAttribute("insListData", roleListJson);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return "ruleList";
			} else {
				PrintWriter out = response.getWriter();
				StringBuffer resultSB = new StringBuffer();
				// The grid ID is escaped for JavaScript because it is placed inside single-quoted
				// string literals in the generated script.
				String jsGridId = StringEscapeUtils.escapeJavaScript(dataGridId);
				resultSB.append(CommonUtil.writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('" + jsGridId + "').setData(");
				resultSB.append(roleListJson);
				resultSB.append(");");
				// Both paginators, above and below the grid, are filled with the same numbers.
				resultSB.append("Matrix.fillDataPaginator('DataPaginator0'," + curPageNum + "," + totalPageNum + ","
						+ pageSize + ",'" + jsGridId + "'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('DataPaginator1'," + curPageNum + "," + totalPageNum + ","
						+ pageSize + ",'" + jsGridId + "'," + totalSize + ");");
				resultSB.append(CommonUtil.writeAjaxEnd());
				out.write(resultSB.toString());
				// Returning null means no view is rendered; the script written above is the whole
				// response.
				return null;
			}

		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}

	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote so that it stays inside the SQL literal, e.g. it's becomes
		// it''s. A null value would throw, so callers pass only non-empty strings.
		return value.replace("'", "''");
	}

	/**
	 * 删除规则
	 */
	public String deleteRule() {
		String deleteIds = request.getParameter("deleteIds");
		// When the parameter yields no IDs, nothing is deleted, but the list is still refreshed
		// below.
		List ruleIdList = CommonUtil.convertStrToList(deleteIds);
		if (ruleIdList != null && ruleIdList.size() != 0) {
			try {
				ruleService.deleteRule(ruleIdList);

				return queryRules();
			} catch (Exception ee) {
				ee.printStackTrace();
				List errors = new ArrayList();
				errors.add(ee.getMessage());
				request.setAttribute("ActionError", errors);
				return ERROR;
			}
		}
		return queryRules();
	}

	/**
	 * 按照command更新规则内容
	 */
	public String updateRuleContent() {
		ActionContext.getContext();
		String command = request.getParameter("command");
		// This local ruleId comes from the request and shadows the field of the same name. An
		// unknown or missing command matches no branch, and the method returns NONE with an empty
		// response.
		String ruleId = request.getParameter("ruleId");
		RuleItemHelper ruleItemHelper = new RuleItemHelper();
		try {
			// 获取规则项列表
			if ("query".equals(command)) {
				List ruleItems = ruleService.getRuleItemsByRuleId(ruleId);
				if (ruleItems != null && ruleItems.size() > 0) {
					// Nothing is written when the rule has no items, so the client receives an
					// empty body.
					ruleItemHelper.serializeRuleItem(ruleItems, response.getOutputStream());
				}
				// 创建规则项
			} else if ("create".equals(command)) {
				// The item is parsed from the request body, and the rule ID from the query
				// parameter is set on it before saving.
				RuleItem ruleItem = ruleItemHelper.parseRuleItem(request.getInputStream());
				ruleItem.setRuleId(ruleId);
				ruleService.createRuleItem(ruleItem);
				// 修改规则项
			} else if ("update".equals(command)) {
				RuleItem ruleItem = ruleItemHelper.parseRuleItem(request.getInputStream());
				ruleItem.setRuleId(ruleId);
				ruleService.updateRuleItem(ruleItem);
				// 删除规则项
			} else if ("delete".equals(command)) {
				String ruleItemId = request.getParameter("ruleItemId");
				ruleService.deleteRuleItem(ruleItemId);
				// 前移
			} else if ("moveUp".equals(command)) {
				String ruleItemId = request.getParameter("ruleItemId");
				ruleService.moveUpRuleItem(ruleItemId);
				// 后移
			} else if ("moveDown".equals(command)) {
				String ruleItemId = request.getParameter("ruleItemId");
				ruleService.moveDownRuleItem(ruleItemId);
				// 获取资源列表
			} else if ("getResources".equals(command)) {
				List resources = new ArrayList();
				String pdid = request.getParameter("pdid");
				List dataFields = ruleService.getDataFieldsByPDID(pdid);
				if (dataFields != null && dataFields.size() > 0) {
					resources.addAll(dataFields);
				}
				String ruleTypeValue = request.getParameter("ruleType");
				// Resources are always the process's data fields. For an expression rule, the
				// process's GETVALUE rules are added as well, compared by the type's string form.
				if (ruleTypeValue != null && ruleTypeValue.equals(Rule.EXPRESSION + "")) {
					List rules = ruleService.getRulesByPDIDAndRuleType(pdid, Rule.GETVALUE);
					if (rules != null && rules.size() > 0) {
						resources.addAll(rules);
					}
				}
				ruleItemHelper.serializeResources(resources, response.getOutputStream());
				// 获取规则对象
			} else if ("getRuleById".equals(command)) {
				Rule rule = ruleService.getRuleById(ruleId);
				List rules = new ArrayList();
				rules.add(rule);
				ruleItemHelper.serializeRules(rules, response.getOutputStream());
				// 修改规则内容
			} else if ("updateRule".equals(command)) {
				InputStream input = null;
				try {
					input = request.getInputStream();
					// Outcomes are reported as "true" or "false" in the body instead of through
					// ERROR. The input stream is closed in finally in either case.
					Rule rule = ruleItemHelper.parseRule(input);
					ruleService.updateRule(rule);
					// 返回执行结果
					response.getWriter().write("true");
					response.getWriter().flush();
					response.getWriter().close();
				} catch (Exception e) {
					response.getWriter().write("false");
					response.getWriter().flush();
					response.getWriter().close();
				} finally {
					if (input != null) {
						input.close();
					}
				}
			}
			return NONE;
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return ERROR;
		}
	}

	/**
	 * 校验规则
	 */
	private boolean validateRule() {
		// A blank name is reported without querying the service. A RuleException during the
		// duplicate check is only printed, so validation then passes. On failure, message holds
		// the list's string form, e.g. "[first error]", and ActionError is not set.
		boolean allRight = false;
		List errors = new ArrayList();
		// ruleName不能为空
		if (this.ruleName == null || this.ruleName.trim().length() == 0) {
			errors.add("规则名称不能为空！");
		}
		// ruleName不能重复
		else {
			try {
				boolean isExistName = ruleService.isExistRule(this.ruleName, this.processId, this.ruleId);
				if (isExistName) {
					errors.add("规则名称已存在！");
				}

			} catch (RuleException e) {

				e.printStackTrace();
			}
		}

		// 检查错误信息
		if (errors != null && errors.size() > 0) {
			this.message = errors.toString();

		} else {
			allRight = true;
		}

		return allRight;

	}

	/**
	 * Builds a JavaScript array literal rather than strict JSON, because the keys are unquoted.
	 * Name and description are escaped for JavaScript. Type 1 is labelled with the rule-items
	 * action and type 2 with the edit action. An empty or null list gives "[]".
	 */
	private String convertRuleListToJson(List ruleList) {
		StringBuffer dataStr = new StringBuffer();
		String operation = null;
		dataStr.append("[");

		if (ruleList != null && ruleList.size() > 0) {
			for (int i = 0; i < ruleList.size(); i++) {
				Rule rule = (Rule) ruleList.get(i);
				if (i != 0)
					dataStr.append(",");
				int roleType = rule.getType();
				if (roleType == 1) {
					operation = "规则项";
				} else if (roleType == 2) {
					operation = "修改";
				}
				
				dataStr.append("{M_NAME:\"" + StringEscapeUtils.escapeJavaScript(rule.getName()) + "\",");
				dataStr.append("M_TYPE:" + roleType + ",");
				dataStr.append("M_DESC:\"" + StringEscapeUtils.escapeJavaScript(rule.getDesc()) + "\",");
				dataStr.append("operation:\"" + operation + "\",");
				dataStr.append("processId:\"" + rule.getProcessId() + "\",");
				dataStr.append("ruleId:\"" + rule.getId() + "\"}");
			}
		}
		dataStr.append("]");

		return dataStr.toString();
	}

	/**
	 * The ruleId set here is what getRule, createRule, updateRule and validateRule read;
	 * checkRuleName and updateRuleContent take theirs from the request instead.
	 */
	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDelRuleIds() {
		return delRuleIds;
	}

	public void setDelRuleIds(String delRuleIds) {
		this.delRuleIds = delRuleIds;
	}

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	public RuleService getRuleService() {
		return ruleService;
	}

	public void setRuleService(RuleService ruleService) {
		this.ruleService = ruleService;
	}

	public String getDataGridId() {
		return dataGridId;
	}

	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

}

<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>业务规则</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(processId)}"/>
<form action="${ctx}/process/rule_queryRules.action" method="post">流程编码 <input name="processId" value="${pdid}">
名称 <input name="query_rule_name"> 描述 <input name="query_rule_desc"> 页 <input name="DataPaginator1_page" size="3" value="${curPageNum}"> <button>查询</button></form>
<c:if test="${not empty pdid}">
<h1>流程 ${pdid} 的业务规则</h1>
<p>第 ${curPageNum} / ${totalPageNum} 页，共 ${totalSize} 条</p>
<table id="rules" border="1"></table>
<pre id="data" hidden><c:out value="${insListData}"/></pre>
<p><a href="${ctx}/process/rule_loadcreateRulePage.action?processId=${pdid}">新建规则</a>
 <a href="${ctx}/process/process_queryPkgTemplates.action?processId=${pdid}">流程模板</a></p>
<form action="${ctx}/process/rule_deleteRule.action" method="post"><input type="hidden" name="processId" value="${pdid}">
删除（编码，逗号分隔）<input name="deleteIds"> <button>删除</button></form>
<script>
rowsTable('rules', document.getElementById('data').textContent, [['ruleId', '编码'], ['M_NAME', '名称'], ['M_TYPE', '类型'],
	['M_DESC', '描述']], function (r) {
	return '<a href="${ctx}/process/rule_getRule.action?processId=${pdid}&ruleId=' + q(r.ruleId) + '">修改</a> '
		+ '<a href="${ctx}/process/rule_updateRuleContent.action?command=query&ruleId=' + q(r.ruleId) + '">规则项</a>';
});
</script>
</c:if>
</body></html>

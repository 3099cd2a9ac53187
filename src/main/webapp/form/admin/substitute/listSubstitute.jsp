<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>委托</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">控制台</a></p>
<h1>我的委托</h1>
<form action="${ctx}/substitute/substitute_querySubstituteItems.action" method="post">
范围 <select name="searchScopeType"><option value="">全部</option><option value="1">所有任务</option><option value="2">流程</option><option value="3">活动</option></select>
方式 <select name="searchSubstituteType"><option value="">全部</option><option value="1">委托</option><option value="2">转交</option></select>
有效 <input name="searchStartDate" placeholder="2026-01-01"> 至 <input name="searchEndDate" placeholder="2026-12-31">
事项 <input name="searchItem"> <button>查询</button></form>
<table id="rows" border="1"></table>
<pre id="data" hidden><c:out value="${subsListData}"/></pre>
<p><a href="${ctx}/substitute/substitute_loadSaveSubsPage.action">新建委托</a></p>
<form action="${ctx}/substitute/substitute_deleteSubstituteItems.action" method="post">删除（编码，逗号分隔）<input name="ids"> <button>删除</button></form>
<script>
rowsTable('rows', document.getElementById('data').textContent, [['id', '编码'], ['subsItem', '事项'],
	['SCOPE_TYPE', '范围'], ['SUBSTITUTE_TYPE', '方式'], ['VALID_FROM', '从'], ['VALID_TO', '到']], function (r) {
	return '<a href="${ctx}/substitute/substitute_getSubstituteItem.action?id=' + q(r.id) + '">修改</a>';
});
</script>
</body></html>

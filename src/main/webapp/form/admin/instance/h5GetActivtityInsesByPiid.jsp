<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>活动实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<h1>流程实例 ${fn:escapeXml(param.piid)} 的活动实例</h1>
<table id="acts" border="1"></table>
<pre id="data" hidden><c:out value="${actityInsData}"/></pre>
<script>
rowsTable('acts', document.getElementById('data').textContent, [['aiid', '实例'], ['acName', '名称'], ['acType', '类型'],
	['acStatus', '状态'], ['acDesc', '描述']], function (r) {
	var a = 'aiid=' + q(r.aiid);
	return '<a href="${ctx}/instance/activityInstance_loadActInsDetailMain.action?detailType=activityIns&' + a + '">详细</a> '
		+ '<a href="${ctx}/instance/activityInstance_queryTasks.action?' + a + '">任务</a>';
});
</script>
</body></html>

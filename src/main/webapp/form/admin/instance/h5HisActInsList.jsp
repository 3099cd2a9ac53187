<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>历史活动实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(processDID)}"/>
<h1>流程 ${pdid} 的历史活动实例</h1>
<table id="acts" border="1"></table>
<p><a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=${pdid}">流程 ${pdid}</a></p>
<script>
loadRows('acts', '${ctx}/instance/activityInstance_h5QueryHistoryActivityInses.action?offset=0&limit=100&processDID=${pdid}', [['ACTIVITY_INS_ID', '实例'], ['ACTIVITY_NAME', '名称'],
	['STATUS', '状态'], ['RECEIVED_DATE', '开始'], ['COMPLETED_DATE', '完成'], ['PROCESS_INS_ID', '流程实例']], function (r) {
	return '<a href="${ctx}/instance/activityInstance_loadActInsDetailMain.action?detailType=history&aiid=' + q(r.ACTIVITY_INS_ID) + '">详细</a>';
});
</script>
</body></html>

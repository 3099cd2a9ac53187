<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>历史流程实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(param.processDID)}"/>
<h1>流程 ${pdid} 的历史实例</h1>
<table id="inses" border="1"></table>
<p><a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=${pdid}">流程 ${pdid}</a></p>
<script>
loadRows('inses', '${ctx}/instance/processInstance_h5QueryHistoryProcessInses.action?offset=0&limit=100&processDID=${pdid}', [['PROCESS_INS_ID', '实例'], ['DESCRIPTION', '描述'],
	['STATUS', '状态'], ['STARTED_DATE', '开始'], ['COMPLETED_DATE', '完成']], function (r) {
	return '<a href="${ctx}/instance/processInstance_getHistoryProcessInsById.action?piid=' + q(r.PROCESS_INS_ID) + '">详细</a> '
		+ '<a href="${ctx}/instance/processInstance_getProcessInsHisoryVar.action?piid=' + q(r.PROCESS_INS_ID) + '">变量</a>';
});
</script>
</body></html>

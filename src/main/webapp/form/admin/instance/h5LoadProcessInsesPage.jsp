<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(processDID)}"/>
<h1>流程 ${pdid} 运行中的实例</h1>
<form>
<input type="hidden" name="processDID" value="${pdid}">实例编码 <input name="queryPiid" value="${fn:escapeXml(param.queryPiid)}"> 描述 <input name="queryDesc" value="${fn:escapeXml(param.queryDesc)}"> <button>查询</button></form>
<table id="inses" border="1"></table>
<form action="${ctx}/instance/processInstance_terminateProcessIns.action" method="post"><input type="hidden" name="processDID" value="${pdid}">
实例编码（逗号分隔）<input name="piids"> <button>终止</button> <button formaction="${ctx}/instance/processInstance_deleteProcessIns.action">删除</button></form>
<form action="${ctx}/instance/processInstance_upgradeProcessIns.action" method="post"><input type="hidden" name="processDID" value="${pdid}">实例 <input name="piid"> 升级到模板 <input name="targetPtid"> <button>升级</button></form>
<p><a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=${pdid}">流程 ${pdid}</a></p>
<script>
loadRows('inses', '${ctx}/instance/processInstance_h5QueryProcessInses.action?offset=0&limit=100&processDID=${pdid}&queryPiid=' + q('${fn:escapeXml(param.queryPiid)}')
	+ '&queryDesc=' + q('${fn:escapeXml(param.queryDesc)}'), [['PROCESS_INS_ID', '实例'], ['DESCRIPTION', '描述'],
	['STATUS', '状态'], ['PRIORITY', '优先级'], ['STARTED_DATE', '开始'], ['EXPIRED_DATE', '过期'], ['PROCESS_TMPL_ID', '模板']], function (r) {
	var p = 'piid=' + q(r.PROCESS_INS_ID) + '&processDID=${pdid}';
	return '<a href="${ctx}/instance/processInstance_loadProcInsDetailMainPage.action?detailType=processIns&' + p + '">详细</a> '
		+ '<a href="${ctx}/instance/processInstance_getActivtityInsesByPiid.action?' + p + '">活动</a> '
		+ '<a href="${ctx}/instance/processInstance_suspendRefreshto.action?' + p + '">挂起</a> '
		+ '<a href="${ctx}/instance/processInstance_resumeRefreshto.action?' + p + '">恢复</a> '
		+ '<a href="${ctx}/instance/processInstance_processInsPriorityRefreshto.action?priority=' + q(r.PRIORITY) + '&' + p + '">优先级</a> '
		+ '<a href="${ctx}/editor/flowdesigner.jsp?mode=custom&initFlag=true&pdid=${pdid}&ptid=' + q(r.PROCESS_TMPL_ID) + '&piid=' + q(r.PROCESS_INS_ID) + '">流程图</a>';
});
</script>
</body></html>

<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程模板</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">控制台</a></p>
<c:set var="pdid" value="${fn:escapeXml(processId)}"/>
<form action="${ctx}/process/process_queryPkgTemplates.action">流程编码 <input name="processId" value="${pdid}"> <button>模板</button></form>
<c:if test="${not empty pdid}">
<h1>流程 ${pdid} 的模板</h1>
<table id="tmpls" border="1"></table>
<pre id="data" hidden><c:out value="${pkgTmpls}"/></pre>
<p><a href="${ctx}/process/process_createProcessTmpl.action?processId=${pdid}&pdid=${pdid}&processType=${fn:escapeXml(processType)}">新建模板</a>
 <a href="${ctx}/form/admin/process/importBPMN.jsp?processId=${pdid}">导入 BPMN</a>
 <a href="${ctx}/process/rule_queryRules.action?processId=${pdid}">业务规则</a>
 <a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=${pdid}">流程实例</a>
 <a href="${ctx}/form/admin/process/processMonitor.jsp?pdid=${pdid}">流程监控</a></p>
<script>
rowsTable('tmpls', document.getElementById('data').textContent, [['pkgTid', '模板'], ['PACKAGE_NAME', '名称'],
	['RH_VERSION', '版本'], ['RH_PUB_STATUS', '状态'], ['PACKAGE_OWNER', '所有者'], ['PKG_SUBMIT_TIME', '提交时间']], function (r) {
	var t = q(r.pkgTid), p = '&pdid=${pdid}&processType=${fn:escapeXml(processType)}';
	return '<a href="${ctx}/process/process_designProcess.action?pkgTid=' + t + p + '">设计</a> '
		+ '<a href="${ctx}/process/process_copyProcessTmpl.action?pkgTid=' + t + p + '">复制</a> '
		+ '<a href="${ctx}/process/process_deleteProcessTmpl.action?pkgTid=' + t + '" target="answer">删除</a> '
		+ '<a href="${ctx}/process/process_cancelPublishedStatus.action?selectedTmplTID=' + t + '" target="answer">取消发布</a> '
		+ '<a href="${ctx}/process/process_querySelectedPkgTemplates.action?processId=${pdid}&upgradePkgTmplId=' + t + '">迁移实例</a>';
});
</script>
</c:if>
<p><a href="${ctx}/process/process_processNewVersion.action">新版本说明</a></p>
<form action="${ctx}/process/process_transferTasks.action" method="post" target="answer">转交全部任务：从用户 <input name="transferUserId"> 给用户 <input name="transferTargetUserId"> <button>转交</button></form>
<iframe name="answer"></iframe>
</body></html>

<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>选择目标模板</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<c:set var="pdid" value="${fn:escapeXml(processId)}"/>
<h1>流程 ${pdid}：把模板 ${fn:escapeXml(upgradePkgTmplId)} 的实例迁移到</h1>
<table id="tmpls" border="1"></table>
<pre id="data" hidden><c:out value="${pkgTmpls}"/></pre>
<p><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${pdid}">流程模板</a></p>
<script>
rowsTable('tmpls', document.getElementById('data').textContent, [['pkgTid', '模板'], ['PACKAGE_NAME', '名称'],
	['RH_VERSION', '版本'], ['PKG_SUBMIT_TIME', '提交时间']], function (r) {
	return '<a href="${ctx}/process/process_processMigrationPkgTmplId.action?processId=${pdid}&upgradePkgTmplId=${fn:escapeXml(upgradePkgTmplId)}&upgradeTargetPkgTmplId=' + q(r.pkgTid) + '">选择</a>';
});
</script>
</body></html>

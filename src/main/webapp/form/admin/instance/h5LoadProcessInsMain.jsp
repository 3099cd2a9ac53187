<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title>
<%@ include file="/form/admin/process/rows.jspf"%></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">控制台</a></p>
<h1>流程实例</h1>
<form action="${ctx}/instance/processInstance_loadTabsPage.action">流程编码 <input name="processDID"> <button>打开</button></form>
<h2>目录 ${fn:escapeXml(empty param.root ? 'root' : param.root)}</h2>
<table id="nodes" border="1"></table>
<script>
loadRows('nodes', '${ctx}/instance/processInstance_treeShow.action?componentType=17&root=${empty param.root ? 'root' : fn:escapeXml(param.root)}',
	[['id', '编码'], ['text', '名称'], ['processDID', '流程']], function (r) {
	return r.processDID ? '<a href="${ctx}/instance/processInstance_loadTabsPage.action?processDID=' + q(r.processDID) + '">实例</a>'
		: '<a href="${ctx}/instance/processInstance_loadProcessInsMain.action?root=' + q(r.id) + '">展开</a>';
});
</script>
</body></html>

<%-- The choice of a role from the tree of role catalogs (the utility role action answers a catalog's children). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Choose a role</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Choose a role</h1>
<p><a href="${ctx}/admin/utility/roleSelected_queryRoles.action">As a list</a></p>
<p>Chosen: <output id="chosen"></output></p>
<ul id="tree"></ul>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
function treeUrl(n) {
	return '${ctx}/admin/utility/roleSelected_getSubRulesForTree.action?mulSelectFlag=${mulSelectFlag}&data='
		+ encodeURIComponent(JSON.stringify({node: {objectId: n.objectId}}));
}
treeFill(document.getElementById('tree'), [{name: 'Roles', objectId: 'RoleCatalog_##_root', isFolder: true}]);
</script>
</body></html>

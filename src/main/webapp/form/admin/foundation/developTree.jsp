<%-- The development phase: the modules of the local project (the common tree action of this phase), with the
     pages of their business objects. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Development</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Development: modules and their business objects</h1>
<ul id="tree"></ul>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
function treeUrl(n) {
	n.parentId = n.parentId || (n.up && n.up.id);
	return '${ctx}/foundation/commonTree_getCommonTree.action?componentType=16&actionType=loadchildren&data='
		+ encodeURIComponent(JSON.stringify({currentNode: n}));
}
function treeLinks(n, li) {
	if (n.type == 16) li.insertAdjacentHTML('beforeend', ' <a href="${ctx}/entity/dEntityInfo_getBObjectMainPage.action?entityType='
		+ encodeURIComponent(n.comType) + '&entityPath=' + encodeURIComponent(n.proEntityType)
		+ '&moduleClsPath=' + encodeURIComponent(n.up.entityPath || n.up.id) + '">Open</a>');
}
treeOpen(document.getElementById('tree'), {id: 'RootTreeNode', entityId: 'RootTreeNode', type: 0});
</script>
</body></html>

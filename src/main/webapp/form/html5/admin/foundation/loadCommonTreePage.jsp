<%-- The Html5 choice of a catalog node (the Html5 common tree action, a level at a time). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Choose a catalog node</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Choose a catalog node</h1>
<p>Chosen: <output id="chosen"></output></p>
<ul id="tree"></ul>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
function treeUrl(n) {
	return '${ctx}/foundation/html5CommonTree_getCommonTree.action?componentType=${componentType}&root=' + encodeURIComponent(n.id)
		+ (n.type == null ? '' : '&nodeType=' + n.type);
}
treeOpen(document.getElementById('tree'), {id: '0'});
</script>
</body></html>

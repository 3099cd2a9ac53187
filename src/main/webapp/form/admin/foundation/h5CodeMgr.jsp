<%-- The code tables: the tree that the code action answers a level at a time, with the code pages of each node. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Code tables</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Code tables</h1>
<ul id="tree"></ul>
<%@ include file="/form/admin/foundation/data.jspf"%>
<script>
var code = '${ctx}/code/code_';
function treeUrl(n) {
	return code + 'h5LoadCodeTree.action?root=' + encodeURIComponent(n.id);
}
function treeLinks(n, li) {
	var id = encodeURIComponent(n.id), a = function (text, url) { return ' <a href="' + code + url + '">' + text + '</a>'; };
	li.insertAdjacentHTML('beforeend', n.type == 1
		? a('Add catalog', 'loadAddCodePage.action?type=1&parentUUID=' + id) + a('Add code table', 'loadAddCodePage.action?type=2&parentUUID=' + id)
			+ a('Edit', 'loadUpdateCodePage.action?type=1&uuid=' + id)
		: a('Items', 'getCodeBasicItem.action?parentUUID=' + id) + a('Add item', 'loadSaveBasicItemPage.action?parentUUID=' + id)
			+ a('Edit', 'loadUpdateCodePage.action?type=' + n.type + '&uuid=' + id));
}
treeOpen(document.getElementById('tree'), {id: 'root'});
</script>
</body></html>

<%-- A folder of code tables (codeNode, type 1): adding one under codeNode.parentUUID, or an existing
     folder (codeNode.uuid) with its folders and code tables (code_h5LoadCodeTree). h5SaveSubCatalog
     includes this page. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:choose><c:when test="${empty requestScope.codeNode.uuid}"><jsp:include page="/form/admin/code/h5SaveCodeTypeTab.jsp"/></c:when><c:otherwise>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.codeNode}"/>
<title>Code tables ${fn:escapeXml(node.name)}</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a>
<c:if test="${not empty node.parentUUID}"> · <a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${node.parentUUID}&type=1">Parent folder</a></c:if></p>
<h1>Code tables: ${fn:escapeXml(node.name)}</h1>
<form id="folder">
<p><label>Code <input name="id" value="${fn:escapeXml(node.id)}"></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(node.desc)}"></label></p>
<p><button type="submit">Save</button> <span id="answer"></span></p>
</form>
<ul id="children"></ul>
<p><a href="${ctx}/code/code_loadAddCodePage.action?parentUUID=${node.uuid}&type=1">Add a folder</a>
 · <a href="${ctx}/code/code_loadAddCodePage.action?parentUUID=${node.uuid}&type=2">Add a code table</a>
 · <a href="${ctx}/code/code_loadAddCodePage.action?parentUUID=${node.uuid}&type=3">Add a custom code table</a>
<c:if test="${node.uuid != 'root'}"> · <a href="${ctx}/code/code_deleteCode.action?entityId=${node.uuid}&type=1&parentNodeId=${node.parentUUID}">Delete</a></c:if></p>
<script>
document.getElementById('folder').onsubmit = function () {
	var body = new URLSearchParams(new FormData(this));
	body.append('uuid', '${node.uuid}');
	body.append('type', 1);
	fetch('${ctx}/code/code_updateCode.action', {method: 'POST', body: body})
		.then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('answer').textContent = text.indexOf('true') >= 0 ? 'Saved.' : text; });
	return false;
};
fetch('${ctx}/code/code_h5LoadCodeTree.action?root=${node.uuid}')
	.then(function (r) { return r.json(); })
	.then(function (nodes) {
		if ('${node.uuid}' == 'root') nodes = nodes[0].children || [];
		nodes.forEach(function (child) {
			var li = document.createElement('li'), a = document.createElement('a');
			a.href = '${ctx}/code/code_loadUpdateCodePage.action?uuid=' + child.id + '&type=' + child.type;
			a.textContent = child.text + ' (' + child.mId + ')';
			li.appendChild(a);
			li.appendChild(document.createTextNode({'1': ' folder', '2': ' code table', '3': ' custom code table'}[child.type] || ''));
			document.getElementById('children').appendChild(li);
		});
	});
</script>
</body>
</html>
</c:otherwise></c:choose>

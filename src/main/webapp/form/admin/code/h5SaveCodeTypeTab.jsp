<%-- Adding a folder of code tables (codeNode.type 1), a code table (2) or a custom code table (3) under
     codeNode.parentUUID; the code and the name are checked first (code_validateCodeId). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.codeNode}"/>
<c:set var="kind" value="${node.type == 1 ? 'folder of code tables' : node.type == 3 ? 'custom code table' : 'code table'}"/>
<title>Add a ${kind}</title>
</head>
<body>
<p><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${node.parentUUID}&type=1">Back to the folder</a></p>
<h1>Add a ${kind}</h1>
<form method="post" action="${ctx}/code/code_addCode.action" id="code">
<input type="hidden" name="type" value="${node.type}">
<input type="hidden" name="parentNodeId" value="${node.parentUUID}">
<p><label>Code <input name="id"></label></p>
<p><label>Name <input name="name"></label></p>
<p><label>Description <input name="desc"></label></p>
<c:if test="${node.type != 1}"><p><label><input type="checkbox" name="isEnable" value="1" checked> In use</label></p></c:if>
<p><button type="submit">Add</button> <span id="answer"></span></p>
</form>
<script>
document.getElementById('code').onsubmit = function () {
	var form = this;
	fetch('${ctx}/code/code_validateCodeId.action', {method: 'POST', body: new URLSearchParams(
			{id: form.elements.id.value, name: form.elements.name.value, type: '${node.type}', parentUUID: '${node.parentUUID}'})})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			if (text.indexOf("'message':false") >= 0) document.getElementById('answer').textContent = 'The code is taken.';
			else if (text.indexOf("'sign':false") >= 0) document.getElementById('answer').textContent = 'The name is taken.';
			else form.submit();
		});
	return false;
};
</script>
</body>
</html>

<%-- An item of a code table (codeNode, type 4): adding one to codeNode.parentUUID (dialogType "save",
     code_addBasicItem) or changing one ("update", code_updateBasicItem, code_deleteCodeItem); the code and
     the name are checked first within the table (code_validateCodeId). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.codeNode}"/>
<c:set var="update" value="${requestScope.dialogType == 'update'}"/>
<title>${update ? 'Item' : 'Add an item'}</title>
</head>
<body>
<c:set var="table" value="${ctx}/code/code_loadUpdateCodePage.action?uuid=${node.parentUUID}&type=2"/>
<p><a href="${table}">Back to the code table</a></p>
<h1>${update ? 'Item' : 'Add an item'}</h1>
<form id="item">
<p><label>Code <input name="id" value="${fn:escapeXml(node.id)}"></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>In use <select name="isEnable"><option value="1">yes</option><option value="0" ${update && node.isEnable == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button> <c:if test="${update}"><button type="button" id="delete">Delete</button></c:if> <span id="answer"></span></p>
</form>
<script>
function call(method, body) {
	fetch('${ctx}/code/code_' + method + '.action', {method: 'POST', body: body})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			if (text.indexOf('true') >= 0) location.href = '${table}';
			else document.getElementById('answer').textContent = 'Not saved: ' + text;
		});
}
document.getElementById('item').onsubmit = function () {
	var body = new URLSearchParams(new FormData(this));
	body.append('uuid', '${node.uuid}');
	body.append('parentUUID', '${node.parentUUID}');
	body.append('type', 4);
	fetch('${ctx}/code/code_validateCodeId.action', {method: 'POST', body: body})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			if (text.indexOf("'message':false") >= 0) document.getElementById('answer').textContent = 'The code is taken.';
			else if (text.indexOf("'sign':false") >= 0) document.getElementById('answer').textContent = 'The name is taken.';
			else call('${update}' == 'true' ? 'updateBasicItem' : 'addBasicItem', body);
		});
	return false;
};
if (document.getElementById('delete')) document.getElementById('delete').onclick = function () {
	call('deleteCodeItem', new URLSearchParams({uuid: '${node.uuid}'}));
};
</script>
</body>
</html>

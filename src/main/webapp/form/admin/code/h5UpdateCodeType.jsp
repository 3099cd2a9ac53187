<%-- A code table (codeNode, type 2, or 3 a custom one): its details, saved through code_updateCode, and
     its items (code_h5GetCodeBasicItem). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.codeNode}"/>
<title>Code table ${fn:escapeXml(node.name)}</title>
</head>
<body>
<p><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${node.parentUUID}&type=1">Back to the folder</a></p>
<h1>${node.type == 3 ? 'Custom code table' : 'Code table'} ${fn:escapeXml(node.name)} (${fn:escapeXml(node.id)})</h1>
<form method="post" action="${ctx}/code/code_updateCode.action">
<input type="hidden" name="uuid" value="${node.uuid}">
<input type="hidden" name="type" value="${node.type}">
<p><label>Code <input name="id" value="${fn:escapeXml(node.id)}"></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(node.desc)}"></label></p>
<p><label>In use <select name="isEnable"><option value="1">yes</option><option value="0" ${node.isEnable == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button>
 <a href="${ctx}/code/code_deleteCode.action?entityId=${node.uuid}&type=${node.type}&parentNodeId=${node.parentUUID}">Delete</a></p>
</form>
<c:choose>
<c:when test="${node.type == 3}"><p><a href="${ctx}/code/customCode_loadSavePage.action?codeUUID=${node.uuid}">Where its items come from</a></p></c:when>
<c:otherwise>
<h2>Items</h2>
<table><thead><tr><th>Code</th><th>Name</th><th>In use</th><th></th></tr></thead><tbody id="items"></tbody></table>
<p><a href="${ctx}/code/code_loadSaveBasicItemPage.action?parentUUID=${node.uuid}">Add an item</a></p>
<script>
fetch('${ctx}/code/code_h5GetCodeBasicItem.action?uuid=${node.uuid}')
	.then(function (r) { return r.json(); })
	.then(function (answer) {
		answer.rows.forEach(function (item) {
			var tr = document.createElement('tr'), td = document.createElement('td'), a = document.createElement('a');
			[item.id, item.name, item.isEnable == 1 ? 'yes' : 'no'].forEach(function (value) {
				var cell = document.createElement('td');
				cell.textContent = value;
				tr.appendChild(cell);
			});
			a.href = '${ctx}/code/code_loadUpdateCodeBasicItem.action?uuid=' + item.uuid;
			a.textContent = 'Change';
			td.appendChild(a);
			tr.appendChild(td);
			document.getElementById('items').appendChild(tr);
		});
	});
</script>
</c:otherwise>
</c:choose>
</body>
</html>

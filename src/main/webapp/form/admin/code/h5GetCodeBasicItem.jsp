<%-- The items of a code table (data). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Items</title>
</head>
<body>
<p><a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=${parentUUID}&type=2">The code table</a></p>
<h1>Items</h1>
<table><thead><tr><th>Code</th><th>Name</th><th>In use</th><th></th></tr></thead><tbody>
<c:forEach var="item" items="${requestScope.data}">
<tr><td>${fn:escapeXml(item.id)}</td><td>${fn:escapeXml(item.name)}</td><td>${item.isEnable == 1 ? 'yes' : 'no'}</td>
<td><a href="${ctx}/code/code_loadUpdateCodeBasicItem.action?uuid=${item.uuid}">Change</a></td></tr>
</c:forEach>
</tbody></table>
<p><a href="${ctx}/code/code_loadSaveBasicItemPage.action?parentUUID=${parentUUID}">Add an item</a></p>
</body>
</html>

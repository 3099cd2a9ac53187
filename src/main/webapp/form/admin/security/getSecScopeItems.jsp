<%-- The members of a security scope (securityScopeItem: formId, scopeName = the scope's uuid): users,
     departments, roles, departments with a role, flow activities. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="info" value="${requestScope.securityScopeItem}"/>
<title>Members of the scope</title>
</head>
<body>
<p><a href="${ctx}/security/formSecScope_getSecScopeList.action?formUuid=${info.formId}">Back to the scopes</a></p>
<h1>Members of the scope</h1>
<table>
<thead><tr><th>Kind</th><th>Member</th><th>Description</th><th></th></tr></thead>
<tbody>
<c:forEach var="item" items="${requestScope.data}">
<tr><td>${item.type == 1 ? 'user' : item.type == 2 ? 'department' : item.type == 3 ? 'role' : item.type == 4 ? 'role in a department' : 'flow activity'}</td>
<td><c:choose><c:when test="${item.type == 1}">${fn:escapeXml(item.userName)}</c:when>
<c:when test="${item.type == 2}">${fn:escapeXml(item.depName)}</c:when><c:when test="${item.type == 3}">${fn:escapeXml(item.roleName)}</c:when>
<c:when test="${item.type == 4}">${fn:escapeXml(item.depName)} / ${fn:escapeXml(item.roleName)}</c:when>
<c:otherwise>${fn:escapeXml(item.pdName)} / ${fn:escapeXml(item.adName)}</c:otherwise></c:choose></td>
<td>${fn:escapeXml(item.desc)}</td>
<td><a href="${ctx}/security/formSecScopeItem_loadUpdateScopeItemPage.action?uuid=${item.uuid}&formUuid=${info.formId}&scopeUuid=${info.scopeName}">Change</a>
 <a href="#" data-uuid="${item.uuid}">Delete</a></td></tr>
</c:forEach>
</tbody>
</table>
<p><a href="${ctx}/security/formSecScopeItem_loadAddScopeItemPage.action?formUuid=${info.formId}&scopeUuid=${info.scopeName}">Add a member</a></p>
<script>
document.querySelectorAll('a[data-uuid]').forEach(function (a) {
	a.onclick = function () {
		fetch('${ctx}/security/formSecScopeItem_deleteSecScopeItem.action', {method: 'POST',
				body: new URLSearchParams({uuid: a.dataset.uuid, formUuid: '${info.formId}', scopeUuid: '${info.scopeName}'})})
			.then(function () { location.reload(); });
		return false;
	};
});
</script>
</body>
</html>

<%-- The security scopes of a form version (formUuid): each scope's members and permissions, adding,
     renaming, copying and deleting a scope. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Security scopes</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Security scopes of the form version ${fn:escapeXml(formUuid)}</h1>
<table>
<thead><tr><th>Scope</th><th>Description</th><th></th></tr></thead>
<tbody>
<c:forEach var="scope" items="${requestScope.data}">
<c:url var="edit" value="/security/formSecScope_loadUpdateSecScopeBasic.action"><c:param name="uuid" value="${scope.uuid}"/>
<c:param name="scopeName" value="${scope.name}"/><c:param name="formUuid" value="${formUuid}"/></c:url>
<tr><td>${fn:escapeXml(scope.name)}</td><td>${fn:escapeXml(scope.desc)}</td>
<td><a href="${ctx}/security/formSecScopeItem_getSecScopeItems.action?formUuid=${formUuid}&scopeUuid=${scope.uuid}">Members</a>
 <a href="${ctx}/security/formSecurity_getSecurityList.action?formUuid=${formUuid}&scopeUuid=${scope.uuid}">Permissions</a>
 <a href="${edit}">Rename</a>
 <a href="#" data-call="copySecurityScope" data-uuid="${scope.uuid}" data-name="${fn:escapeXml(scope.name)}">Copy</a>
 <a href="#" data-call="deleteSecScopeBasic" data-uuid="${scope.uuid}">Delete</a></td></tr>
</c:forEach>
</tbody>
</table>
<p><a href="${ctx}/security/formSecScope_loadSecScopeBasicPage.action?formUuid=${formUuid}">Add a scope</a></p>
<p id="answer"></p>
<script>
document.querySelectorAll('a[data-call]').forEach(function (a) {
	a.onclick = function () {
		fetch('${ctx}/security/formSecScope_' + a.dataset.call + '.action', {method: 'POST',
				body: new URLSearchParams({formUuid: '${formUuid}', uuid: a.dataset.uuid, scopeName: a.dataset.name || ''})})
			.then(function (r) { return r.text(); })
			.then(function (text) { document.getElementById('answer').textContent = text; location.reload(); });
		return false;
	};
});
</script>
</body>
</html>

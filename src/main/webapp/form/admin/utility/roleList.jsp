<%-- The roles found by id and name (rolePage, ten a page), to choose one. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Choose a role</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Choose a role</h1>
<form method="get" action="${ctx}/admin/utility/roleSelected_queryRoles.action">
<p>Id <input name="query_role_id" value="${fn:escapeXml(param.query_role_id)}"> name <input name="query_role_name" value="${fn:escapeXml(param.query_role_name)}">
	sorted by <select name="query_role_sort_col"><option value="ROLE_ID">id</option>
	<option value="ROLE_NAME" ${param.query_role_sort_col == 'ROLE_NAME' ? 'selected' : ''}>name</option></select>
	page <input name="query_role_pg" value="${rolePage.currentPageNumber}" size="3"> of ${rolePage.totalPageNumber} <button>Find</button></p>
</form>
<p>Chosen: <output id="chosen"></output></p>
<table>
<tr><th>Id</th><th>Name</th><th></th></tr>
<c:forEach var="role" items="${rolePage.dataList}">
<tr><td>${fn:escapeXml(role.roleId)}</td><td>${fn:escapeXml(role.roleName)}</td>
	<td><button onclick="document.getElementById('chosen').textContent = this.value" value="${fn:escapeXml(role.roleName)} = ${fn:escapeXml(role.roleId)}">Choose</button></td></tr>
</c:forEach>
</table>
<p>${rolePage.totalSize} roles.</p>
</body></html>

<%-- The settings of a development-phase business object (entityInfo; none when its schema is not found). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Settings</title></head>
<body>
<h1>Settings of ${fn:escapeXml(entityPath)}</h1>
<c:if test="${empty entityInfo}"><p>No schema of the module has this name.</p></c:if>
<c:if test="${not empty entityInfo}"><table>
<tr><th>Code</th><td>${fn:escapeXml(entityInfo.mid)}</td></tr>
<tr><th>Name</th><td>${fn:escapeXml(entityInfo.name)}</td></tr>
<tr><th>Full name</th><td>${fn:escapeXml(entityInfo.entity)}</td></tr>
<tr><th>Table</th><td>${fn:escapeXml(entityInfo.tableName)}</td></tr>
</table></c:if>
<p><a href="${ctx}/foundation/menu_forward.action?command=development">Development</a></p>
</body></html>

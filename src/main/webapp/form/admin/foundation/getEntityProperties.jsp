<%-- The properties of an entity (entityId: its full name), to choose one. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Properties</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Properties of ${fn:escapeXml(entityId)}</h1>
<p>Chosen: <output id="chosen"></output></p>
<table>
<tr><th>Property</th><th>Name</th><th>Column</th><th>Type</th><th></th></tr>
<c:forEach var="property" items="${data}">
<tr><td>${fn:escapeXml(property.mid)}</td><td>${fn:escapeXml(property.name)}</td><td>${fn:escapeXml(property.colName)}</td><td>${property.type}</td>
	<td><button onclick="document.getElementById('chosen').textContent = this.value" value="${fn:escapeXml(property.name)} = ${fn:escapeXml(property.mid)}">Choose</button></td></tr>
</c:forEach>
</table>
</body></html>

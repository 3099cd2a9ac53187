<%-- A catalog node was deleted. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Deleted</title>
</head>
<body>
<h1>${empty statusMessage ? 'Deleted' : fn:escapeXml(statusMessage)}: done</h1>
<p><c:if test="${not empty parentId}"><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentId}">Back</a> · </c:if>
<a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>

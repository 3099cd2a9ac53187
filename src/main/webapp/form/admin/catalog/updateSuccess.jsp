<%-- A catalog node was saved. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Saved</title>
</head>
<body>
<h1>${empty statusMessage ? 'Saved' : fn:escapeXml(statusMessage)}: done</h1>
<p>${fn:escapeXml(name)} (${fn:escapeXml(mid)})</p>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${uuid}">Back</a>
 · <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>

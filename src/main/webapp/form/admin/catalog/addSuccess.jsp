<%-- A catalog, module or component was added under parentId. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Added</title>
</head>
<body>
<h1>${empty statusMessage ? 'Added' : fn:escapeXml(statusMessage)}: done</h1>
<p>${fn:escapeXml(name)} (${fn:escapeXml(mid)})</p>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentId}">Back to where it was added</a>
 · <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>

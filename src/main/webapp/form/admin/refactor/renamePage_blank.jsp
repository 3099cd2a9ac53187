<%-- A code was renamed (msg "true"). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Renamed</title>
</head>
<body>
<h1>${requestScope.msg == 'true' ? 'Renamed' : 'Not renamed'}</h1>
<p>${fn:escapeXml(srcCompId)} is ${fn:escapeXml(newCompId)} now.</p>
<p><a href="${ctx}/refactor/refactor_loadCallbackPage.action?isUpdated=${requestScope.msg}">Done</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${uuid}">Back to it</a></p>
</body>
</html>

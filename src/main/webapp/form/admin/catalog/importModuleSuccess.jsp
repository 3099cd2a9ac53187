<%-- The end of importing a module or a catalog: imported under the catalog uuid, or refused
     (statusMessage: the file's module or catalog does not belong there). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Import</title>
</head>
<body>
<h1>${empty requestScope.statusMessage ? 'Imported' : 'Not imported'}</h1>
<c:if test="${not empty requestScope.statusMessage}"><p>${fn:escapeXml(requestScope.statusMessage)}</p></c:if>
<p><c:if test="${not empty requestScope.uuid}"><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${requestScope.uuid}">Back to the catalog</a> · </c:if>
<a href="javascript:history.back()">Back</a> · <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>

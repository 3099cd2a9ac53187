<%-- A flow (processId) was added to a module as the catalog node entityId: on to its process templates. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Flow ${fn:escapeXml(requestScope.processId)}</title>
</head>
<body>
<h1>Flow ${fn:escapeXml(requestScope.processId)} added</h1>
<p><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${fn:escapeXml(requestScope.processId)}&processType=${fn:escapeXml(requestScope.processType)}">Its process templates</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${entityId}">The flow in its module</a>
 · <a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${parentId}">The module</a></p>
</body>
</html>

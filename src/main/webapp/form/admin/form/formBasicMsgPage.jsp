<%-- The details of a form (catalogNode, its full path entity), saved as its catalog node
     (html5FormBasicMsgPage includes this page). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.catalogNode}"/>
<title>Form ${fn:escapeXml(node.name)}</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${node.uuid}">The form in its module</a></p>
<h1>Form ${fn:escapeXml(node.name)} (${fn:escapeXml(requestScope.entity)})</h1>
<form method="post" action="${ctx}/catalog/catalog_updateCatalogNode.action">
<input type="hidden" name="uuid" value="${node.uuid}">
<input type="hidden" name="mid" value="${fn:escapeXml(node.mid)}">
<input type="hidden" name="type" value="14">
<input type="hidden" name="parentUuid" value="${node.parentUuid}">
<input type="hidden" name="index" value="${node.index}">
<input type="hidden" name="phase" value="${node.phase}">
<input type="hidden" name="comType" value="${node.comType}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(node.createdUser)}">
<s:hidden name="createdDate" value="%{#request.catalogNode.createdDate}"/>
<input type="hidden" name="tenantId" value="${node.tenantId}">
<input type="hidden" name="isPublic" value="${node.isPublic}">
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(node.desc)}"></label></p>
<p><button type="submit">Save</button></p>
</form>
</body>
</html>

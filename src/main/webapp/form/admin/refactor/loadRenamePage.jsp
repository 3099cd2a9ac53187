<%-- Renaming the code of a component (catalogNode: uuid, type, its code, the path of a business object),
     again with idEchoMessage when the new code is taken. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.catalogNode}"/>
<title>Rename ${fn:escapeXml(node.mid)}</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${node.uuid}">Back</a></p>
<h1>Rename the code ${fn:escapeXml(node.mid)}</h1>
<c:if test="${not empty requestScope.idEchoMessage}"><p><strong>${requestScope.idEchoMessage}</strong></p></c:if>
<form method="post" action="${ctx}/refactor/refactor_reNameComponentId.action">
<input type="hidden" name="uuid" value="${node.uuid}">
<input type="hidden" name="cType" value="${node.type}">
<input type="hidden" name="srcCompId" value="${fn:escapeXml(node.mid)}">
<input type="hidden" name="srcEntityPath" value="${fn:escapeXml(node.subItems)}">
<p><label>New code <input name="newCompId" value="${fn:escapeXml(requestScope.newCompId)}"></label></p>
<p><button type="submit">Rename</button></p>
</form>
</body>
</html>

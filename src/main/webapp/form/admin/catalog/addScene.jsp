<%-- A scene, first step: its code, name and template scene; adding one to the module
     catalogNode.parentUuid, or its details (actionType "update", from the scene node or
     scene_preLoadSceneBasicMsg, which includes this page). Then its business object, form, flow and
     security. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="node" value="${requestScope.catalogNode}"/>
<c:set var="update" value="${requestScope.actionType == 'update'}"/>
<title>${update ? 'Scene' : 'Add a scene'}</title>
</head>
<body>
<p><a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=${node.parentUuid}">Back to the module</a></p>
<h1>${update ? 'Scene' : 'Add a scene'} ${fn:escapeXml(node.name)}</h1>
<c:if test="${not empty idEchoMessage}"><p><strong>${idEchoMessage}</strong></p></c:if>
<c:if test="${not empty nameEchoMessage}"><p><strong>${nameEchoMessage}</strong></p></c:if>
<form method="post" action="${ctx}/catalog/${update ? 'catalog_updateCatalogNode' : 'catalog_addComponent'}.action">
<input type="hidden" name="type" value="18">
<input type="hidden" name="comType" value="${node.comType}">
<input type="hidden" name="parentId" value="${node.parentUuid}">
<input type="hidden" name="parentUuid" value="${node.parentUuid}">
<input type="hidden" name="parentNodeId" value="${fn:escapeXml(requestScope.parentNodeId)}">
<input type="hidden" name="actionType" value="${requestScope.actionType}">
<c:if test="${update}">
<input type="hidden" name="uuid" value="${node.uuid}">
<input type="hidden" name="index" value="${node.index}">
<input type="hidden" name="phase" value="${node.phase}">
<input type="hidden" name="tenantId" value="${node.tenantId}">
<input type="hidden" name="createdUser" value="${fn:escapeXml(node.createdUser)}">
<s:hidden name="createdDate" value="%{#request.catalogNode.createdDate}"/>
</c:if>
<p><label>Code <input name="mid" value="${fn:escapeXml(node.mid)}" ${update ? 'readonly' : ''}></label></p>
<p><label>Name <input name="name" value="${fn:escapeXml(node.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(node.desc)}"></label></p>
<p><label>Public <select name="isPublic"><option value="1">yes</option><option value="0" ${node.isPublic == 0 ? 'selected' : ''}>no</option></select></label></p>
<c:if test="${not update}"><p><label>Uuid of a scene to start from <input name="tmplSceneUuid"></label></p></c:if>
<p><button type="submit">${update ? 'Save and go on' : 'Add and go on'}</button></p>
</form>
<c:if test="${update}"><p><a href="${ctx}/catalog/catalog_deleteCatalog.action?type=18&entityId=${node.uuid}&parentId=${node.parentUuid}">Delete</a></p></c:if>
</body>
</html>

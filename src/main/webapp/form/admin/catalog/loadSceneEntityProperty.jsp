<%-- A scene, second step: its business object (entityInfo) and the properties it holds; then its form
     (scene_preLoadSceneEntity includes this page). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="info" value="${requestScope.entityInfo}"/>
<title>Scene ${fn:escapeXml(sceneId)}: business object</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Scene ${fn:escapeXml(sceneId)}: its business object ${fn:escapeXml(info.entity)}</h1>
<c:url var="properties" value="/entity/entityProperty_loadEntityProPage.action">
<c:param name="entityUuid" value="${info.uuid}"/><c:param name="entityType" value="${info.type}"/>
<c:param name="mid0" value="${info.mid}"/><c:param name="phase" value="${info.phase}"/>
<c:param name="createdUser" value="${info.createdUser}"/><c:param name="entity" value="${info.entity}"/>
</c:url>
<ol>
<li><a href="${ctx}/scene/scene_preLoadSceneBasicMsg.action?sceneId=${sceneId}">Its code and name</a></li>
<li><a href="${properties}">The properties of its business object</a></li>
<li><a href="${ctx}/scene/scene_loadSceneFormDesigner.action?sceneId=${sceneId}&parentId=${parentId}">Next: its form</a></li>
</ol>
</body>
</html>
